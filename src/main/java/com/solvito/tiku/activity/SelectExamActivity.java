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

import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.SlidingMenuEaxmListInfo;
import com.solvito.tiku.util.StaticMemberUtils;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;
import com.solvito.tiku.view.MyToast;
import com.solvito.zhaobiao.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择考试科目（单级）：列出本考试的科目，可多选；返回时把选中的科目存入 StaticMemberUtils，
 * 以结果码 200 返回。调用者用 "subjectId" 传入当前科目，它预先选中。
 */
public class SelectExamActivity extends BaseActivity {
	private ListView mListExam;
	private LayoutInflater mInflater;
	private List<SlidingMenuEaxmListInfo> mExamList = new ArrayList<SlidingMenuEaxmListInfo>();
	private ExamAdapter mExamAdapter;
	private MyDialog mMyDialog;
	private int mSubjectId;
	private final int Success = 111;
	private final int Failed = 222;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mMyDialog.dismiss();
			if (msg.what == Success) {
				mExamList.clear();
				mExamList.addAll((List<SlidingMenuEaxmListInfo>) msg.obj);
				mExamAdapter.notifyDataSetChanged();
			} else {
				MyToast.show(SelectExamActivity.this, "考试科目加载失败", Toast.LENGTH_SHORT);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_exam);
		mSubjectId = getIntent().getIntExtra("subjectId", 0);
		mInflater = getLayoutInflater();
		mListExam = (ListView) findViewById(R.id.list_exam);
		mExamAdapter = new ExamAdapter();
		mListExam.setAdapter(mExamAdapter);
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		mListExam.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SlidingMenuEaxmListInfo info = mExamList.get(position);
				info.setSelect(!info.isSelect());
				mExamAdapter.notifyDataSetChanged();
			}
		});
		mMyDialog = new MyDialog(this, R.style.dialog);
		mMyDialog.setTextTip("正在获取考试科目");
		mMyDialog.show();
		Utils.executeTask(new ExamRunnable());
	}

	@Override
	public void onBackPressed() {
		submit();
	}

	/** 没有加载到科目时直接返回；否则至少要选一门，选中的科目存入 StaticMemberUtils 后返回 200。 */
	private void submit() {
		if (mExamList.isEmpty()) {
			onBackTopPressed();
			return;
		}
		List<SlidingMenuEaxmListInfo> selected = new ArrayList<SlidingMenuEaxmListInfo>();
		for (SlidingMenuEaxmListInfo info : mExamList) {
			if (info.isSelect()) {
				selected.add(info);
			}
		}
		if (selected.isEmpty()) {
			MyToast.show(this, "你没有选择任何考试,至少选择一门考试", Toast.LENGTH_SHORT);
			return;
		}
		StaticMemberUtils.setSlidingMenuExamList(selected);
		setResult(200);
		finish();
		overridePendingTransition(R.anim.animation, R.anim.animation_right_out);
	}

	class ExamRunnable implements Runnable {
		@Override
		public void run() {
			try {
				String content = new HttpDownload(getString(R.string.url_user_parent_subject)).getContent();
				JSONObject jsonObject = new JSONObject(content);
				if (jsonObject.optInt("MsgCode") != 1) {
					mHandler.sendEmptyMessage(Failed);
					return;
				}
				JSONArray jsonArray = jsonObject.getJSONArray("SubjectEntities");
				List<SlidingMenuEaxmListInfo> list = new ArrayList<SlidingMenuEaxmListInfo>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject json = jsonArray.getJSONObject(i);
					SlidingMenuEaxmListInfo info = new SlidingMenuEaxmListInfo();
					info.setExamName(json.optString("SubjectName"));
					info.setSubjectID(json.optInt("SubjectId"));
					info.setSelect(json.optInt("IsSelect") == 1 || info.getSubjectID() == mSubjectId);
					list.add(info);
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

	class ExamAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mExamList.size();
		}

		@Override
		public Object getItem(int position) {
			return mExamList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return mExamList.get(position).getSubjectID();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.view_select_examitem, null);
			}
			SlidingMenuEaxmListInfo info = mExamList.get(position);
			((TextView) convertView.findViewById(R.id.tv_select)).setText(info.getExamName());
			((ImageView) convertView.findViewById(R.id.iv_select))
					.setVisibility(info.isSelect() ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
