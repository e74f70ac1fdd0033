package com.solvito.tiku.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.ProviceInfo;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;
import com.solvito.tiku.view.MyToast;
import com.solvito.zhaobiao.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择考区（报考地）：列出各省份，点选后保存到 ExamApplication 并以结果码 100 返回。
 * 调用者可用 "areaId" 传入当前考区，列表中打勾显示。
 */
public class SelectAreaActivity extends BaseActivity {
	private ListView mLvArea;
	private LayoutInflater mInflater;
	private List<ProviceInfo> mAreaList = new ArrayList<ProviceInfo>();
	private AreaAdapter mAreaAdapter;
	private MyDialog mMyDialog;
	private int mAreaId;
	private final int Success = 111;
	private final int Failed = 222;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mMyDialog.dismiss();
			if (msg.what == Success) {
				mAreaList.clear();
				mAreaList.addAll((List<ProviceInfo>) msg.obj);
				mAreaAdapter.notifyDataSetChanged();
			} else {
				MyToast.show(SelectAreaActivity.this, "考区列表加载失败", Toast.LENGTH_SHORT);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_area);
		mAreaId = getIntent().getIntExtra("areaId", ExamApplication.getProvinceID());
		mInflater = getLayoutInflater();
		mLvArea = (ListView) findViewById(R.id.lv_area);
		mAreaAdapter = new AreaAdapter();
		mLvArea.setAdapter(mAreaAdapter);
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackTopPressed();
			}
		});
		mLvArea.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ProviceInfo area = mAreaList.get(position);
				ExamApplication.setProvinceID(area.ProvinceID);
				ExamApplication.setProvince(area.Province);
				ExamApplication.setExamAreaId(area.ProvinceID);
				// 只选到省级考区，清除之前选的城市
				ExamApplication.setCityID(0);
				ExamApplication.setCityName("");
				setResult(100);
				finish();
				overridePendingTransition(R.anim.animation, R.anim.animation_right_out);
			}
		});
		mMyDialog = new MyDialog(this, R.style.dialog);
		mMyDialog.setTextTip("正在获取考区");
		mMyDialog.show();
		Utils.executeTask(new AreaRunnable());
	}

	class AreaRunnable implements Runnable {
		@Override
		public void run() {
			try {
				String content = new HttpDownload(getString(R.string.url_province_city_list)).getContent();
				JSONObject jsonObject = new JSONObject(content);
				if (jsonObject.optInt("MsgCode") != 1) {
					mHandler.sendEmptyMessage(Failed);
					return;
				}
				JSONArray jsonArray = jsonObject.getJSONArray("AreaModels");
				List<ProviceInfo> list = new ArrayList<ProviceInfo>();
				for (int i = 0; i < jsonArray.length(); i++) {
					ProviceInfo area = new ProviceInfo();
					area.Province = jsonArray.getJSONObject(i).optString("Province");
					area.ProvinceID = jsonArray.getJSONObject(i).optInt("ProvinceID");
					list.add(area);
				}
				Message msg = new Message();
				msg.what = Success;
				msg.obj = list;
				mHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(Failed);
			}
		}
	}

	class AreaAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mAreaList.size();
		}

		@Override
		public Object getItem(int position) {
			return mAreaList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return mAreaList.get(position).ProvinceID;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.view_select_examitem, null);
			}
			ProviceInfo area = mAreaList.get(position);
			((TextView) convertView.findViewById(R.id.tv_select)).setText(area.Province);
			((ImageView) convertView.findViewById(R.id.iv_select))
					.setVisibility(area.ProvinceID == mAreaId ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
