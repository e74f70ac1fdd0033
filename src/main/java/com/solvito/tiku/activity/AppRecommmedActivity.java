/*
 * Shows recommended apps in two lists. AppRecommmedRunnble fetches a JSON catalogue and splits its
 * entries into a list for the "职业" group and a list for every other group. It then posts Success
 * or Failed to mHander, which dismisses the loading dialog opened in initData. On Success, mHander
 * binds one AppAdapter to each list. Tapping an app row launches the installed package, or opens
 * the app's download URL if launching throws.
 */
package com.solvito.tiku.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.AppRecommendInfo;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;
import com.solvito.tiku.view.MyToast;
import com.solvito.zhaobiao.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppRecommmedActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView mTitleBack;
	private ListView mAppListDaxue;
	private ListView mAppListZhiye;
	private MyDialog mMyDialog;

	private AppAdapter mAppAdapterZhiye = null;
	/**
	 * Both lists are assigned by the runnable and read by the handler and the click listeners.
	 * They stay null until a load succeeds.
	 */
	private List<AppRecommendInfo> listInfosZhiye = null;
	private List<AppRecommendInfo> listInfos = null;
	private AppAdapter mAppAdapter = null;

	/**
	 * The message codes are 0x111 (273) and, by the shift, 0x222 (546), so the two switch cases
	 * never collide.
	 */
	private final int Success = 0x111;
	private final int Failed = Success << 1;

	private Handler mHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case Success:
					mMyDialog.dismiss();
					// The adapters are created here rather than in onCreate because the lists
					// exist only after the runnable has filled them.
					mAppAdapter = new AppAdapter(listInfos);
					mAppListDaxue.setAdapter(mAppAdapter);
					mAppAdapter.notifyDataSetChanged();
					
					
					mAppAdapterZhiye = new AppAdapter(listInfosZhiye);
					mAppListZhiye.setAdapter(mAppAdapterZhiye);
					mAppAdapterZhiye.notifyDataSetChanged();
					break;
				case Failed:
					mMyDialog.dismiss();
					MyToast.show(AppRecommmedActivity.this, "数据加载失败", 1000);
					break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_recommed);

		// Views must be looked up first, because initView and listViewOnItemClick dereference the
		// fields it sets.
		findViewById();
		initView();
		initData();
		listViewOnItemClick();
	}

	/**
	 * 事件处理
	 */
	private void listViewOnItemClick() {
		mAppListDaxue.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				AppRecommendInfo appRecommendInfo = listInfos.get(position);
				// Rows with a non-empty GroupSubName are group headers, so a tap on one does
				// nothing.
				if (appRecommendInfo.GroupSubName.equals("")) {
					try
					{
						// 当手机上安装相应程序的时候跳转打开程序
						Intent LaunchIntent = getPackageManager()
								.getLaunchIntentForPackage(
										appRecommendInfo.packageName);
						// Any exception thrown while getting or starting the launch intent falls
						// through to the catch, which opens the download URL instead.
						startActivity(LaunchIntent);
					}
					catch ( Exception e )
					{
						// 当手机上没有安装程序的时候, 打开程序的下载地址
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri content_url = Uri.parse(appRecommendInfo.downloadURL);
						intent.setData(content_url);
						startActivity(intent);
					}
				}
			}
		});
		// This mirrors the first listener but indexes listInfosZhiye, which matches the adapter
		// bound to this list.
		mAppListZhiye.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				AppRecommendInfo appRecommendInfo = listInfosZhiye.get(position);
				if (appRecommendInfo.GroupSubName.equals("")) {
					try {
						// 当手机上安装相应程序的时候跳转打开程序
						Intent LaunchIntent = getPackageManager()
								.getLaunchIntentForPackage(
										appRecommendInfo.packageName);
						startActivity(LaunchIntent);
					} catch (Exception e) {
						// 当手机上没有安装程序的时候, 打开程序的下载地址
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri content_url = Uri
								.parse(appRecommendInfo.downloadURL);
						intent.setData(content_url);
						startActivity(intent);
					}
				}
			}
		});
	}

	private void findViewById() {
		mTitleBack = (TextView) findViewById(R.id.title_back);
		mAppListDaxue = (ListView) findViewById(R.id.app_list_daxue);
		mAppListZhiye = (ListView) findViewById(R.id.app_list_zhiye);
	}

	private void initView() {
		mTitleBack.setOnClickListener(this);
	}

	private void initData() {
		mMyDialog = new MyDialog(this, R.style.dialog, true);
		mMyDialog.setTextTip("正在加载");
		mMyDialog.show();

		// The runnable does the network and parsing work, and its outcome reaches the UI only
		// through mHander messages.
		Utils.executeTask(new AppRecommmedRunnble());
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
	 * Draws two kinds of row from one layout. Header rows show only tv_Tip, and app rows show only
	 * the re_app_info block.
	 */
	private class AppAdapter extends BaseAdapter {
		/**
		 * The holder is a shared field, but every getView call reassigns it before use, so only
		 * the current row's holder matters.
		 */
		ViewHolder holder = null;
		List<AppRecommendInfo> listInfosCache = null;

		public AppAdapter(List<AppRecommendInfo> listInfos) {
			listInfosCache = listInfos;
		}

		@Override
		public int getCount() {
			return listInfosCache.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the AppRecommendInfo, so callers read the
			// list directly, as the click listeners do.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.view_app,
						null);
				holder = new ViewHolder();
				holder.iv_Icon = (ImageView) convertView
						.findViewById(R.id.iv_icon);
				holder.tv_Title = (TextView) convertView
						.findViewById(R.id.tv_app);
				holder.tv_Version = (TextView) convertView
						.findViewById(R.id.tv_version);
				holder.tv_Size = (TextView) convertView
						.findViewById(R.id.tv_size);
				holder.tv_Tip = (TextView)convertView.findViewById(R.id.tv_tip);
				holder.re_app_info = (RelativeLayout)convertView.findViewById(R.id.re_app_info);
				convertView.setTag(holder);
			} else {
				// Recycled rows carry their ViewHolder in the tag that was set when they were
				// inflated.
				holder = (ViewHolder) convertView.getTag();
			}

			AppRecommendInfo appRecommendInfo = listInfosCache.get(position);
			// Both branches set the visibility of both views, because a recycled row may last have
			// shown the other kind.
			if(!appRecommendInfo.GroupSubName.equals(""))
			{
				holder.re_app_info.setVisibility(View.GONE);
				holder.tv_Tip.setVisibility(View.VISIBLE);
				holder.tv_Tip.setText(appRecommendInfo.GroupSubName);
			}
			else
			{
				ExamApplication.imageLoader.displayImage(
						appRecommendInfo.appIconURL, holder.iv_Icon,
						Utils.options);
				holder.tv_Title.setText(appRecommendInfo.appName);
				holder.tv_Size.setText("软件大小: " + appRecommendInfo.appSize);
				holder.tv_Version.setText("版本信息: " + appRecommendInfo.version);
				holder.re_app_info.setVisibility(View.VISIBLE);
				holder.tv_Tip.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	class AppRecommmedRunnble implements Runnable {
		@Override
		public void run() {
			String appRecommedUrl = getString(R.string.url_app_recommded);
			try {
				HttpDownload httpDownload = new HttpDownload(appRecommedUrl);
				String httpContent = httpDownload.getContent();
				JSONObject jsonObject = new JSONObject(httpContent);
				// A missing MsgCode makes optInt return 0, so anything other than 1 is treated as
				// a failure.
				if (jsonObject.optInt("MsgCode") == 1) {
					JSONArray jsonArray = jsonObject.getJSONArray("Apps");

					// Fresh lists are built on each run, so repeated loads do not append to old
					// data.
					listInfos = new ArrayList<AppRecommendInfo>();
					listInfosZhiye = new ArrayList<AppRecommendInfo>();
					for (int i = 0; i < jsonArray.length(); i++) {

						JSONObject jsonObjectInfo = jsonArray.getJSONObject(i);

						// 先获取GroupName GroupSubName
						AppRecommendInfo appRecommendInfoGroup = new AppRecommendInfo();
						appRecommendInfoGroup.GroupName = jsonObjectInfo
								.optString("GroupName");
						appRecommendInfoGroup.GroupSubName = jsonObjectInfo
								.optString("GroupSubName");
						// Only "职业" groups get a header row. Headers of other groups are dropped,
						// so listInfos holds only app rows.
						if(appRecommendInfoGroup.GroupName.equals("职业"))
						{
							listInfosZhiye.add(appRecommendInfoGroup);
						}
						// 获取GroupApp数据
						JSONArray jsonObjectChild = jsonObjectInfo
								.getJSONArray("GroupApp");
						for (int j = 0; j < jsonObjectChild.length(); j++) {
							AppRecommendInfo appRecommendInfo = new AppRecommendInfo();
							JSONObject jsonObjectInfoChild = jsonObjectChild
									.getJSONObject(j);
							appRecommendInfo.appIconURL = jsonObjectInfoChild
									.optString("AppIconURL");
							appRecommendInfo.appId = jsonObjectInfoChild
									.optString("AppId");
							appRecommendInfo.appName = jsonObjectInfoChild
									.optString("AppName");
							appRecommendInfo.appSize = jsonObjectInfoChild
									.optString("AppSize");
							appRecommendInfo.downloadURL = jsonObjectInfoChild
									.optString("DownloadURL");
							appRecommendInfo.introduce = jsonObjectInfoChild
									.optString("Introduce");
							appRecommendInfo.packageName = jsonObjectInfoChild
									.optString("PackageName");
							appRecommendInfo.version = jsonObjectInfoChild
									.optString("Version");
							// Empty group fields mark this entry as an app row for the adapter and
							// the click listeners.
							appRecommendInfo.GroupName = "";
							appRecommendInfo.GroupSubName = "";
							Log.v("AppRecommendInfo", "appRecommendInfoGroup.GroupName = " + appRecommendInfoGroup.GroupName);
							// For example, a "职业" group with two apps adds three rows to
							// listInfosZhiye, one header and two apps. Any other group with two
							// apps adds just two rows to listInfos.
							if(appRecommendInfoGroup.GroupName.equals("职业"))
							{
								listInfosZhiye.add(appRecommendInfo);
							}
							else
							{
								listInfos.add(appRecommendInfo);
							}
							
						}
					}
					// Success is sent only after both lists are complete, so the handler never
					// binds a half-built list.
					mHander.sendEmptyMessage(Success);
				} else {
					mHander.sendEmptyMessage(Failed);
				}
			} catch (Exception e) {
				e.printStackTrace();
				mHander.sendEmptyMessage(Failed);
			}
		}
	}

	/**
	 * Caches the row's child views so getView looks them up only once, when a row is inflated.
	 */
	class ViewHolder {
		ImageView iv_Icon;
		TextView tv_Title;
		TextView tv_Version;
		TextView tv_Size;
		TextView tv_Tip;
		RelativeLayout re_app_info;
	}
}
