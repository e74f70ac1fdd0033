/*
 * Shows a purchased course's chapter tree in a list with a header of study-time progress and a
 * clickable footer. A Runnable on a worker thread downloads and parses the chapter data, then
 * hands the results to the UI thread through a Handler. The mode stored in bDownload by init
 * decides three things: whether the header is shown, whether the data comes from
 * ExamApplication.treeElementChapter instead of the network, and what the failure view shows.
 * onActivityCreated builds the views, the dialog, the adapter and the service binding in a fixed
 * order, and the download binder reaches the adapter whenever the connection completes.
 */
package com.solvito.tiku.chapter;

import android.app.Service;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.chapter.download.DownloadChapterService;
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

/**
 * 已购课程视频的页面
 */
public class ChapterBuyVedioFragment extends Fragment implements OnClickListener
{
	private String value = "";
	private ListView mMyListView;
	private int mSubjecId;
	private int mUserID;
	private List<TreeElementInfo> mList;
	private MyDialog mMyDialog;
	private StandardReportInfo mStandardReportInfo;
	private MySharedPreferences mMySharedPreferences;
	private LinearLayout mDataEmptyLin;
	private View mainView;
	private LayoutInflater inflater;
	private RoundProgressBar mRoundProgressBar3;
	private View mRlHead;
	/**
	 * Mode from init: 0 by default, 1 for "load", 2 for "vedio", 3 for "jiangyi"; it only affects
	 * the views if set before onActivityCreated runs.
	 */
	private int bDownload;
	private ChapterBuyTreeViewAdapter1 mTreeViewAdapter;
	
	/**
	 * Null until onServiceConnected runs; the adapter must cope with a null binder until then.
	 */
	private DownloadChapterService.DownloadBinder binder;
	private TextView footerView;
	private Button mReLoading;
	private View mViewNetworkErro;
	private ImageView mImDataEmptyDip;
	
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.i("service disconnected", ""+name);
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The adapter normally exists already, because initData runs before initBinder starts
			// the bind; the null check covers a connection arriving before that.
			binder = (DownloadChapterService.DownloadBinder)service;
			if(mTreeViewAdapter!=null)
			{
				mTreeViewAdapter.setChapterBinder(binder);
			}
		}
	};
	
	private Intent service;
	

	@Override
	public void onStart() {
		super.onStart();
		// Redraws the rows each time the fragment starts again, so the rows show changes made
		// while it was stopped.
		if(mTreeViewAdapter!=null)
		{
			mTreeViewAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The order matters: initData uses the dialog and views made by the first two calls, and
		// initBinder passes the binder to the adapter that initData creates.
		findviewById();
		initPopupView();
		initData();
		initBinder();
	}
	
	/**
	 * The service binds asynchronously, so binder is still null here on the first bind; the
	 * adapter receives whatever value binder holds at this moment, and a later onServiceConnected
	 * passes the new binder on.
	 */
	private void initBinder()
	{
		service = new Intent(getActivity(), DownloadChapterService.class);
		getActivity().bindService(service, serviceConnection, Service.BIND_AUTO_CREATE);

		if(mTreeViewAdapter!=null)
		{
			mTreeViewAdapter.setChapterBinder(binder);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the binding made in initBinder.
		if (serviceConnection != null)
			getActivity().unbindService(serviceConnection);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflater is kept so that findviewById can inflate the separate header layout later.
		mainView = inflater.inflate(R.layout.fragment_chapter, null);
		this.inflater = inflater;
		return mainView;
	}

	private void initPopupView() {
		mMyDialog = new MyDialog(getActivity(), R.style.dialog, true);
		mMyDialog.setTextTip("正在加载数据");
	}

	private void findviewById() {
		// The header comes from its own layout because it is added to the ListView as a header
		// view, not found inside mainView.
		mRlHead = inflater.inflate(R.layout.fragment_chapter_head, null);
		mTvChapterName = (TextView) mRlHead.findViewById(R.id.chapter_tv_name);
		mTvChapterOver = (TextView) mRlHead.findViewById(R.id.chapter_tv_over);
		mTvChapterAll = (TextView) mRlHead.findViewById(R.id.chapter_tv_all);
		mMyListView = (ListView) mainView.findViewById(R.id.capacity_report_exam_content_list); // 列表
		mRoundProgressBar3 = (RoundProgressBar) mRlHead.findViewById(R.id.roundProgressBar3);
		mMyListView.setFocusable(false); // 设置获取不到listview焦点，默认选择消失
		mDataEmptyLin = (LinearLayout) mainView.findViewById(R.id.data_empty_lin);
		mViewNetworkErro = mainView.findViewById(R.id.include_network);
		mReLoading = (Button) mainView.findViewById(R.id.reLoading);
		mImDataEmptyDip = (ImageView) mainView.findViewById(R.id.im_data_empty_dip);
		footerView = new TextView(getActivity());
		// This footer text is replaced by ChapterInfo after a successful load.
		footerView.setText("更新至45讲/全80讲 上线时间>");
		// The header appears only in mode 0; it is added here, before initData calls setAdapter,
		// as older ListView versions require.
		if (bDownload == 0) {
			mMyListView.addHeaderView(mRlHead);
		} 
		mMyListView.addFooterView(footerView);
		footerView.setPadding(20, 20, 20, 20);
		footerView.setTextColor(Color.parseColor("#B4B4B4"));
		footerView.setGravity(Gravity.CENTER);
		footerView.setBackgroundColor(Color.parseColor("#EEEEEE"));
		footerView.setClickable(true);
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), OnLineTimeActivity.class);
				intent.putExtra("type", 0);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
			}
		});
	}

	private void initData() {
		mMySharedPreferences = MySharedPreferences.getMySharedPreferences(getActivity());
		mSubjecId = ExamApplication.getAccountInfo().subjectId;
		mUserID = ExamApplication.getAccountInfo().userId;
		mReLoading.setOnClickListener(this);
		mList = new ArrayList<TreeElementInfo>();
		// Mode 2 uses the shared application list directly, with no dialog and no network request;
		// the adapter then holds that same list object.
		if(bDownload==2)
		{
			mList = ExamApplication.treeElementChapter;
		}
		else
		{
			mMyDialog.show();
			Utils.executeTask(new StandardReportRunnable(mSubjecId, mUserID));
		}
		
		// The adapter gets mList by reference, so the clear and addAll in the Success handler
		// change the data it shows.
		mTreeViewAdapter = new ChapterBuyTreeViewAdapter1(getActivity(), R.layout.adapter_syncbook_item, mList,bDownload,true);
		mMyListView.setAdapter(mTreeViewAdapter);
		// progress receives durations written by the worker thread and read by the Success
		// handler.
		progress = new CourseProgress();
		mTvChapterName.setText(ExamApplication.currentExamName);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reLoading:
			onReLoading();
			break;
		}
	}

	private TextView mTvChapterName;
	private TextView mTvChapterOver;
	private TextView mTvChapterAll;
	private CourseProgress progress;

	/** 重新加载数据 **/
	private void onReLoading() {
		mViewNetworkErro.setVisibility(View.GONE);
		mMyDialog.show();
		Utils.executeTask(new StandardReportRunnable(mSubjecId, mUserID));
	}

	/**
	 * Any other value, including null, selects mode 0.
	 */
	public void init(String value) {
		if ("load".equals(value)) {
			bDownload = 1;
		} else if ("vedio".equals(value)) {
			bDownload = 2;
		}
		else if ("jiangyi".equals(value)) {
			bDownload = 3;
		}
		else {
			bDownload = 0;
		}
	}
	
	
	public void refreshVideoAdapter()
	{
		// Only valid after initData has created the adapter.
		mTreeViewAdapter.notifyDataSetChanged();
	}
	
	
	public void refreshLoad()
	{
		// Reloads without showing the dialog; both handler branches dismiss it anyway.
		Utils.executeTask(new StandardReportRunnable(mSubjecId, mUserID));
	}

	/**
	 * Message codes that the Runnable sends and the Handler switches on.
	 */
	private final int Success = 0x111;
	private final int Failed = 0x222;

	/** 标准报告信息加载 **/
	class StandardReportRunnable implements Runnable {
		int SubjectId;
		int UserId;

		public StandardReportRunnable(int subjectId, int userId) {
			this.SubjectId = subjectId;
			this.UserId = userId;
		}

		@Override
		public void run() {
			String url = getStandardReportURL();
			try {
				HttpDownload downloader = new HttpDownload(url);
				StandardReportParser standardReportParser = new StandardReportParser();

				String content = downloader.getContent();
				// A null result from the parser, or any exception from the download, parse or
				// missing JSON key, ends in a Failed message.
				HashMap<String, Object> parsed = standardReportParser.parserCapter(content, true);

				if (parsed == null) {
					handler.sendEmptyMessage(Failed);
				} else {
					// The course progress fields are read straight from the raw JSON, each call
					// re-parsing the whole content.
					progress.TotalCourseDuration = new JSONObject(content).getJSONObject("CourseProgress").getLong("TotalCourseDuration");
					progress.TotalCourseDurationFormat = new JSONObject(content).getJSONObject("CourseProgress").getString("TotalCourseDurationFormart");
					progress.UserTotalCourseDuration = new JSONObject(content).getJSONObject("CourseProgress").getLong("UserTotalCourseDuration");
					progress.UserTotalCourseDurationFormat = new JSONObject(content).getJSONObject("CourseProgress").getString("UserTotalCourseDurationFormart");
					// Written on the worker thread and read by the Handler after the Success
					// message arrives.
					ChapterInfo = new JSONObject(content).getString("ChapterInfo");
					mStandardReportInfo = (StandardReportInfo) parsed.get("StandardReportInfo");
					List<TreeElementInfo> SpecialFirstList = (List<TreeElementInfo>) parsed.get("SpecialFirstList");

					long time3 = System.currentTimeMillis();
					Message msg = new Message();
					msg.what = Success;
					msg.obj = SpecialFirstList;
					// The Handler was created when the fragment was constructed, so it runs
					// handleMessage on that thread's looper, normally the UI thread.
					handler.sendMessage(msg);

				}
			} catch (Exception e) {
				handler.sendEmptyMessage(Failed);
				e.printStackTrace();
			}
		}

		private String getStandardReportURL() {
			return String.format(getString(R.string.url_chapter_vedio), "1");
		}
	}

	private final int SHOT = 0x333;
	public String ChapterInfo = "";
	/**
	 * The fragment's views are only touched here and in the lifecycle methods, never from the
	 * worker thread.
	 */
	Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case Success:
				mMyDialog.dismiss();
				List<TreeElementInfo> SpecialFirstList = (List<TreeElementInfo>) msg.obj;
				// The list is cleared and refilled in place rather than replaced, because the
				// adapter keeps the same list object.
				mList.clear();
				mList.addAll(SpecialFirstList);
				mTreeViewAdapter.setList(mList,bDownload,true);
				mTreeViewAdapter.notifyDataSetChanged();
				mViewNetworkErro.setVisibility(View.GONE);
				mMyListView.setVisibility(View.VISIBLE);
				
				mTvChapterAll.setText("总学时：" + progress.TotalCourseDurationFormat);
				mTvChapterOver.setText("已    学：" + progress.UserTotalCourseDurationFormat);

				// Progress is set only when the total exceeds 1, after the cast to int. For
				// example, a total of 3600 and a user value of 1800 fill half the ring. With a
				// total of 0 or 1, the bar keeps its earlier values.
				if ((int) progress.TotalCourseDuration > 1)
				{
					mRoundProgressBar3.setMax((int) progress.TotalCourseDuration);
					mRoundProgressBar3.setProgress((int) progress.UserTotalCourseDuration);
				}
				// Text ending in "完成" is shown unchanged and the footer stops responding to
				// clicks. Any other text gets the online-time suffix and stays clickable.
				if(ChapterInfo.endsWith("完成"))
				{
					footerView.setClickable(false);
					footerView.setText(ChapterInfo);
				}
				else
				{
					footerView.setClickable(true);
					footerView.setText(ChapterInfo+"    上线时间");
				}
				
				break;
			case Failed:
				// A failed refresh keeps an already filled list on screen; the network error view
				// replaces the list only when no data was ever loaded.
				if (mList == null || mList.size() == 0)
				{
					mViewNetworkErro.setVisibility(View.VISIBLE);
					mMyListView.setVisibility(View.GONE);
					
					// In mode 2 the empty-data image is hidden as well.
					if(bDownload==2)
					{
						mImDataEmptyDip.setVisibility(View.GONE);
					}
				}
				mMyDialog.dismiss();
				break;
		
			// SHOT is accepted but does nothing.
			case SHOT:
				break;
			}
		};
	};
}
