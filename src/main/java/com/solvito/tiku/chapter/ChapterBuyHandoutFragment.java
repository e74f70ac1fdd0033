/*
 * Shows a chapter tree of lectures with a header of learning progress and a clickable footer,
 * loading the data on a worker thread. The worker downloads and parses one JSON report, stores the
 * counts and chapter text in fields, and posts the tree list to a main-thread handler that fills
 * the shared list and updates the views. Alongside, the fragment binds to DownloadHandoutService
 * and hands its binder to the adapter once connected. init(type) must be called before
 * onActivityCreated, because the mode it sets decides whether the header is added and how the
 * adapter is built.
 */
package com.solvito.tiku.chapter;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.chapter.download.DownloadHandoutService;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.StandardReportInfo;
import com.solvito.tiku.info.TreeElementInfo;
import com.solvito.tiku.json.CourseProgress;
import com.solvito.tiku.json.StandardReportParser;
import com.solvito.tiku.util.MySharedPreferences;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;
import com.solvito.zhaobiao.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ChapterBuyHandoutFragment extends Fragment implements
		OnClickListener {
	/**
	 * Set only through init(type), which maps "load", "vedio" and "jiangyi" to 1, 2 and 3 and
	 * anything else, including null, to 0.
	 */
	private int bDownload;// 0 默认 1 下载讲义 2 查看视频 3 查看讲义

	private View mainView;
	private ListView mMyListView;

	private List<TreeElementInfo> mList;

	private LinearLayout mDataEmptyLin;

	private StandardReportInfo mStandardReportInfo;
	private MySharedPreferences mMySharedPreferences;

	private MyDialog mMyDialog;

	private ChapterBuyTreeViewAdapter1 mTreeViewAdapter;

	private Button mReLoading;

	private View mViewNetworkErro;
	private TextView mTvChapterName;
	private TextView mTvChapterAll;
	private TextView mTvChapterOver;

	private int mSubjecId;

	private int mUserID;

	/**
	 * Saved by onCreateView so findviewById can inflate the header later with the same inflater.
	 */
	private LayoutInflater inflater;

	private RoundProgressBar mRoundProgressBar3;

	private View mRlHead;

	/**
	 * Written by the worker thread before it posts Success and read by the handler afterwards, so
	 * the message send orders the two accesses.
	 */
	private CourseProgress progress;

	private TextView footerView;

	/**
	 * Stays null until onServiceConnected runs.
	 */
	private DownloadHandoutService.DownloadBinder binder;
	private String value = "";

	private Intent service;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Order matters: views need mainView and inflater, initData shows the dialog built by
		// initPopupView, and initBinder needs the adapter created in initData.
		findviewById();
		initPopupView();
		initData();
		initBinder();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Redraws the rows whenever the fragment starts again, so state changed while it was
		// hidden shows up.
		if (mTreeViewAdapter != null) {
			mTreeViewAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The binder is still null right after bindService because the connection arrives
	 * asynchronously, so the adapter receives null here and the connection callback hands it
	 * to the adapter once connected.
	 */
	private void initBinder() {

		service = new Intent(getActivity(), DownloadHandoutService.class);
		getActivity().bindService(service, serviceConnection,
				Activity.BIND_AUTO_CREATE);
		if (mTreeViewAdapter != null) {
			mTreeViewAdapter.setHandoutBinder(binder);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The connection is assigned at declaration, so this pairs with the bindService call in
		// initBinder.
		if (serviceConnection != null) {
			getActivity().unbindService(serviceConnection);
		}
	}

	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.i("service disconnected", name + "");

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast throws ClassCastException unless the service returns a
			// DownloadHandoutService.DownloadBinder.
			binder = (DownloadHandoutService.DownloadBinder) service;
			if (mTreeViewAdapter != null)
				mTreeViewAdapter.setHandoutBinder(binder);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mainView = inflater.inflate(R.layout.fragment_chapter, null);
		this.inflater = inflater;
		return mainView;
	}

	private void initPopupView() {

		mMyDialog = new MyDialog(getActivity(), R.style.dialog, true);

		mMyDialog.setTextTip("正在加载数据");

	}

	private void findviewById() {

		// The header is inflated on its own because it is added to the list rather than to
		// mainView.
		mRlHead  = inflater.inflate(R.layout.fragment_chapter_head, null);

		mTvChapterName = (TextView) mRlHead
				.findViewById(R.id.chapter_tv_name);
		mTvChapterOver = (TextView) mRlHead
				.findViewById(R.id.chapter_tv_over);
		mTvChapterAll = (TextView) mRlHead.findViewById(R.id.chapter_tv_all);
		mMyListView = (ListView) mainView
				.findViewById(R.id.capacity_report_exam_content_list);
		mRoundProgressBar3 = (RoundProgressBar) mRlHead
				.findViewById(R.id.roundProgressBar3);
		mMyListView.setFocusable(false);
		mDataEmptyLin = (LinearLayout) mainView.findViewById(R.id.data_empty_lin);
		mViewNetworkErro = mainView.findViewById(R.id.include_network);
		mReLoading = (Button) mainView.findViewById(R.id.reLoading);

		footerView = new TextView(getActivity());

		// Only the default mode gets the progress header; the footer is added in every mode.
		if (bDownload == 0) {

			mMyListView.addHeaderView(mRlHead);

		}
		mMyListView.addFooterView(footerView);
		footerView.setPadding(20, 20, 20, 20);
		footerView.setTextColor(Color.parseColor("#B4B4B4"));
		footerView.setGravity(Gravity.CENTER);
		footerView.setBackgroundColor(Color.parseColor("#EEEEEE"));

		// Clickability is switched again by the handler depending on the chapter text.
		footerView.setClickable(true);
		footerView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(),
						OnLineTimeActivity.class);
				intent.putExtra("type", 1);
				startActivity(intent);
				getActivity().overridePendingTransition(
						R.anim.animation_right_in, R.anim.animation);
			}
		});

	}

	private void initData() {
		mMySharedPreferences = MySharedPreferences
				.getMySharedPreferences(getActivity());

		mSubjecId = ExamApplication.getAccountInfo().subjectId;
		mUserID = ExamApplication.getAccountInfo().userId;

		// The dialog is dismissed by the handler on both Success and Failed.
		mMyDialog.show();

		Utils.executeTask(new StandardReportRunnable(mSubjecId, mUserID));

		mReLoading.setOnClickListener(this);
		mList = new ArrayList<TreeElementInfo>();

		// The adapter holds mList itself, so the handler clears and refills this same instance
		// instead of replacing it.
		mTreeViewAdapter = new ChapterBuyTreeViewAdapter1(getActivity(),
				R.layout.adapter_syncbook_item, mList, bDownload, false);

		mMyListView.setAdapter(mTreeViewAdapter);

		progress = new CourseProgress();

		mTvChapterName.setText(ExamApplication.currentExamName);
	}

	class StandardReportRunnable implements Runnable {

		/**
		 * Stored, but run builds its URL only from the resource string and the fixed "2".
		 */
		int SubjectId;
		int UserId;
		public StandardReportRunnable(int subjectId, int userId) {
			SubjectId = subjectId;
			UserId = userId;
		}

		@Override
		public void run() {

			// A null parse result, a network error or a missing JSON key all end as a Failed
			// message, so the dialog is always dismissed.
			String url = getStandardReportURL();

			try {
				HttpDownload downloader = new HttpDownload(url);
				StandardReportParser standardReportParser = new StandardReportParser();

				String content = downloader.getContent();

				HashMap<String, Object> hashMap = standardReportParser
						.parserCapter(content, true);

				if (hashMap == null) {

					handler.sendEmptyMessage(Failed);

				} else {
					mStandardReportInfo = (StandardReportInfo) hashMap
							.get("StandardReportInfo");

					// The fields hold lecture counts despite their names;
					// {"LectureProgress":{"TotalLectureCount":40,"UserTotalLectureCount":12}}
					// gives 40 and 12.
					progress.TotalCourseDuration = new JSONObject(content)
							.getJSONObject("LectureProgress")
							.getLong("TotalLectureCount");

					progress.UserTotalCourseDuration = new JSONObject(content)
							.getJSONObject("LectureProgress")
							.getLong("UserTotalLectureCount");
					
					ChapterInfo = new JSONObject(content)
					.getString("ChapterInfo");

					List<TreeElementInfo> SpecialFirstList = (List<TreeElementInfo>) hashMap
							.get("SpecialFirstList");

					long TimeStamp = System.currentTimeMillis();

					Message msg = new Message();
					msg.what = Success;
					msg.obj = SpecialFirstList;

					handler.sendMessage(msg);

				}

			} catch (Exception e) {

				handler.sendEmptyMessage(Failed);
				e.printStackTrace();

			}

		}

		private String getStandardReportURL() {
			// The resource is a format pattern, and "2" fills its first placeholder.
			return String.format(getString(R.string.url_chapter_vedio),			
					"2");
		}

	}

	/**
	 * Message codes that the handler switches on; a message with any other code is ignored.
	 */
	private final int Success = 0X111;
	private final int Failed = 0X222;
	private final int SHOT = 0X333;
	protected String ChapterInfo = "";

	/**
	 * Bound to the looper of the thread that constructs the fragment, so handleMessage touches
	 * views on that thread.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The worker may finish after the fragment is detached, when views and getActivity can
			// no longer be used.
			if (!isAdded()) {
				return;
			}
			switch (msg.what) {
			case Success: {

				mMyDialog.dismiss();

				List<TreeElementInfo> SpecialFirstList = (List<TreeElementInfo>) msg.obj;
				mList.clear();
				mList.addAll(SpecialFirstList);

				mTreeViewAdapter.setList(mList, bDownload, false);

				mTreeViewAdapter.notifyDataSetChanged();

				mViewNetworkErro.setVisibility(View.GONE);
				mTvChapterAll.setText("总知识点：" + progress.TotalCourseDuration
						+ "个");

				mTvChapterOver.setText("已        学："
						+ progress.UserTotalCourseDuration + "个");
				// The bar is left untouched for totals of 0 or 1; with 40 total and 12 done it
				// gets max 40 and progress 12. The int casts truncate counts above the int range.
				if ((int) progress.TotalCourseDuration > 1) {
					mRoundProgressBar3
							.setMax((int) progress.TotalCourseDuration);
					mRoundProgressBar3
							.setProgress((int) progress.UserTotalCourseDuration);
				}
				// A chapter text ending in "完成" is shown as is with the footer inert; any other
				// text gets the online-time label and opens OnLineTimeActivity on click.
				if(ChapterInfo.endsWith("完成")){
					footerView.setClickable(false);
					footerView.setText(ChapterInfo);
				}else{
					footerView.setClickable(true);
					footerView.setText(ChapterInfo + "    上线时间");
				}
				
			}
				break;
			case Failed:
				// After a failed refresh the rows already loaded stay visible, and the error view
				// appears only if nothing was ever loaded.
				if (mList == null || mList.size() == 0) {
					mViewNetworkErro.setVisibility(View.VISIBLE);
				}
				mMyDialog.dismiss();
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.reLoading: {
			onReLoading();
		}
			break;

		}
	}

	/**
	 * Runs the same request as the first load, so a retry after Failed goes through the identical
	 * success and failure paths.
	 */
	private void onReLoading() {
		mViewNetworkErro.setVisibility(View.GONE);
		mMyDialog.show();
		Utils.executeTask(new StandardReportRunnable(mSubjecId, mUserID));
	}

	public void init(String type) {
		if ("load".equals(type)) {
			bDownload = 1;
		} else if ("vedio".equals(type)) {
			bDownload = 2;
		} else if ("jiangyi".equals(type)) {
			bDownload = 3;
		} else {
			bDownload = 0;
		}
	}

	/**
	 * Needs onActivityCreated to have run, since the adapter is created in initData.
	 */
	public void refreshVideoAdapter() {
		mTreeViewAdapter.notifyDataSetChanged();
	}

	/**
	 * Reloads without showing the dialog; Success still calls dismiss, which has nothing to close
	 * here.
	 */
	public void refreshLoad() {

		Utils.executeTask(new StandardReportRunnable(mSubjecId, mUserID));
	}

}
