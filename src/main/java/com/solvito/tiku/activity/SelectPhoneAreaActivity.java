/*
 * Lets the user pick a province and then a city from a list fetched from the server, storing the
 * choice in ExamApplication. onCreate finds the views, builds the dialog and adapters, starts the
 * load and then wires the list taps. The task run through Utils.executeTask reads the cached
 * response first, falls back to the network when there is none, parses provinces with their cities
 * and posts the result to mHanlder, which fills mProviceInfoList. Tapping a province fills
 * mCityInfos and shows the city list; tapping a city saves it, returns result 100 and closes.
 */
package com.solvito.tiku.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.CityInfo;
import com.solvito.tiku.info.ProviceInfo;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;
import com.solvito.tiku.view.MyToast;
import com.solvito.zhaobiao.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectPhoneAreaActivity extends BaseActivity implements
		OnClickListener {
	private TextView mTvBack;
	private ListView mLvProvice, mLvCity;
	private LayoutInflater mInflater;
	/**
	 * Both lists are filled in place with clear and addAll, so the adapters keep reading the same
	 * instances.
	 */
	private List<ProviceInfo> mProviceInfoList;
	private List<CityInfo> mCityInfos;
	private CityAdapter mCityAdapter;
	private ProviceAdapter mProviceAdapter;
	private MyDialog mMyDialog;
	/**
	 * Codes for mHanlder; Success carries the parsed province list in msg.obj.
	 */
	private final int Success = 111;
	private final int Failed = 222;
	private Handler mHanlder = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case Success:
					mMyDialog.dismiss();
					// A null or empty list is treated like a failure, so the old contents stay and
					// the error toast is shown.
					List<ProviceInfo> listProvice = (List<ProviceInfo>) msg.obj;
					if (listProvice != null && listProvice.size() != 0) {
						mProviceInfoList.clear();
						mProviceInfoList.addAll(listProvice);
						mProviceAdapter.notifyDataSetChanged();
					} else {
						MyToast.show(SelectPhoneAreaActivity.this, "省级列表加载失败",
								Toast.LENGTH_SHORT);
					}
					break;
				case Failed:
					mMyDialog.dismiss();
					MyToast.show(SelectPhoneAreaActivity.this, "省级列表加载失败",
							Toast.LENGTH_SHORT);
					break;

				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_area_phone);
		// The views must be found before initView sets adapters on them, and initView must run
		// before execute, which uses the dialog and the list fields.
		findViewById();
		initView();
		execute();
		onListViewClick();
	}

	private void onListViewClick() {
		mLvProvice.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The city list becomes visible on the first province tap and stays so; from then
				// on ProviceAdapter marks the chosen province by background instead of the check
				// image.
				if (mLvCity.getVisibility() == View.GONE) {
					mLvCity.setVisibility(View.VISIBLE);
				}
				mCityInfos.clear();
				mCityInfos.addAll(mProviceInfoList.get(arg2).cityList);
				mCityAdapter.notifyDataSetChanged();
				// The province is saved at once, before any city is picked; the redraw then moves
				// the highlight to this row.
				ExamApplication.setProvinceID(mProviceInfoList.get(arg2).ProvinceID);
				ExamApplication.setProvince(mProviceInfoList.get(arg2).Province);
				mProviceAdapter.notifyDataSetChanged();
			}
		});

		mLvCity.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// City id and name are stored in ExamApplication, and result 100 tells the caller
				// that a city was chosen.
				ExamApplication.setCityID(mCityInfos.get(arg2).CityID);
				ExamApplication.setCityName(mCityInfos.get(arg2).City);
				mCityAdapter.notifyDataSetChanged();
				SelectPhoneAreaActivity.this.setResult(100);
				finish();
				overridePendingTransition(R.anim.animation, R.anim.animation_right_out);
			}
		});

	}

	/**
	 * Takes no arguments, so the findViewById(int) calls inside still reach the Activity method
	 * rather than this one.
	 */
	private void findViewById() {
		mTvBack = (TextView) findViewById(R.id.title_back);
		mLvProvice = (ListView) findViewById(R.id.lv_provice);
		mLvCity = (ListView) findViewById(R.id.lv_city);
	}

	private void initView() {
		mTvBack.setOnClickListener(this);
		mMyDialog = new MyDialog(this, R.style.dialog);
		mInflater = getLayoutInflater();
		mProviceInfoList = new ArrayList<ProviceInfo>();
		mCityInfos = new ArrayList<CityInfo>();
		mCityAdapter = new CityAdapter();
		mProviceAdapter = new ProviceAdapter();
		mLvProvice.setAdapter(mProviceAdapter);
		mLvCity.setAdapter(mCityAdapter);
	}

	private void execute() {
		mMyDialog.setTextTip("正在获取考区");
		mMyDialog.show();
		Utils.executeTask(new Runnable() {
			@Override
			public void run() {
				String url = getAreaList();
				try {
					HttpDownload httpDownload = new HttpDownload(url);
					// An empty string means nothing is cached; the HttpDownload above is built
					// either way, but its getContent is called at most once per run, either here
					// or in the refresh below.
					String strDownloadContent = ExamApplication.getPhoneAreaContent();
					// bFromNetwork 为 true 表示没有缓存、内容刚从网络获取
					boolean bFromNetwork = false;
					// With no cache the content is fetched now, so bFromNetwork true means it came
					// from the network and must not be fetched a second time below.
					if (strDownloadContent.equals("")) {
						bFromNetwork = true;
						strDownloadContent = httpDownload.getContent();
					}
					JSONObject jsonObject = new JSONObject(strDownloadContent);
					List<ProviceInfo> proviceInfoList = new ArrayList<ProviceInfo>();
					// Any MsgCode other than 1 posts Failed; with a cache the refresh below still
					// runs, and without one the fresh fetch is not repeated below.
					if (jsonObject.optInt("MsgCode") == 1) {
						// Each province object needs a "CityList" array; getJSONArray throws if it
						// is absent, which ends the task through the catch with Failed.
						JSONArray jsonArray = jsonObject.getJSONArray("AreaModels");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonProvice = jsonArray.getJSONObject(i);
							ProviceInfo proviceInfo = new ProviceInfo();
							// optString and optInt give an empty name or 0 for a missing field
							// instead of throwing.
							proviceInfo.Province = jsonProvice.optString("Province");
							proviceInfo.ProvinceID = jsonProvice.optInt("ProvinceID");
							JSONArray jsonArryCity = jsonProvice.getJSONArray("CityList");
							List<CityInfo> cityInfosList = new ArrayList<CityInfo>();
							for (int j = 0; j < jsonArryCity.length(); j++) {
								JSONObject jsonCity = jsonArryCity.getJSONObject(j);
								CityInfo cityInfo = new CityInfo();
								cityInfo.City = jsonCity.optString("City");
								cityInfo.CityID = jsonCity.optInt("CityID");
								cityInfosList.add(cityInfo);
							}
							proviceInfo.cityList = cityInfosList;
							proviceInfoList.add(proviceInfo);
						}
						Message msg = new Message();
						msg.what = Success;
						msg.obj = proviceInfoList;
						mHanlder.sendMessage(msg);
						// The content is cached only after a MsgCode of 1, so a failed response
						// never replaces the stored one.
						ExamApplication.setPhoneAreaContent(strDownloadContent);
					} else {
						mHanlder.sendEmptyMessage(Failed);
					}
					// 使用了缓存时再从网络获取以刷新缓存
					if (!bFromNetwork) {
						strDownloadContent = httpDownload.getContent();
						JSONObject jsonObjectCache = new JSONObject(strDownloadContent);
						if (jsonObjectCache.optInt("MsgCode") == 1) {
							ExamApplication.setPhoneAreaContent(strDownloadContent);
						}
					}

				} catch (Exception e) {
					// Any exception from the request or from parsing dismisses the dialog and
					// shows the failure toast through the handler.
					mHanlder.sendEmptyMessage(Failed);
					e.printStackTrace();
					Log.v("Exam8Exception", "exception = " + e.toString());
				}
			}

			private String getAreaList() {
				return SelectPhoneAreaActivity.this
						.getString(R.string.url_province_city_list);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_back:
				onBackTopPressed();
				break;

			default:
				break;
		}
	}

	/**
	 * City rows show the check image only on the row whose CityID matches the city stored in
	 * ExamApplication.
	 */
	class CityAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mCityInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return mCityInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.view_select_examitem,
						null);
			}
			// The view is reused as is, so the check image visibility is set on every bind to
			// clear a recycled row's old state.
			CityInfo cityInfo = mCityInfos.get(position);
			RelativeLayout layout = (RelativeLayout) convertView
					.findViewById(R.id.re_main);
			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.iv_select);
			TextView textView = (TextView) convertView
					.findViewById(R.id.tv_select);
			textView.setText(cityInfo.City);
			if (cityInfo.CityID == ExamApplication.getCityID()) {
				imageView.setVisibility(View.VISIBLE);
			} else {
				imageView.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	class ProviceAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mProviceInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return mProviceInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the ProvinceID as the row id, unlike CityAdapter, which uses the position.
			return mProviceInfoList.get(position).ProvinceID;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.view_select_examitem,
						null);
			}

			RelativeLayout re = (RelativeLayout) convertView
					.findViewById(R.id.re_main);
			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.iv_select);
			TextView textView = (TextView) convertView
					.findViewById(R.id.tv_select);
			ProviceInfo proviceInfo = mProviceInfoList.get(position);
			textView.setText(proviceInfo.Province);

			// Before any province is tapped, the stored province is marked with the check image,
			// as in the city list.
			if (proviceInfo.ProvinceID == ExamApplication.getProvinceID()) {
				imageView.setVisibility(View.VISIBLE);
			} else {
				imageView.setVisibility(View.GONE);
			}
			// Once the city list is shown, the check image is hidden on every row, the stored
			// province gets a light background and the rest use the selector drawable.
			if (mLvCity.getVisibility() == View.VISIBLE) {
				imageView.setVisibility(View.GONE);
				if (proviceInfo.ProvinceID == ExamApplication.getProvinceID()) {
					re.setBackgroundColor(Color.parseColor("#eaf4fe"));
				} else {
					re.setBackgroundResource(R.drawable.item_selector_area);
				}
			}

			return convertView;
		}
	}
}
