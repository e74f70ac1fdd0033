/*
 * Shows a course's chapter tree in one of four modes (chapters, downloading, video, lecture
 * notes), with the mode chosen by init before the views are built. onActivityCreated builds the
 * views and adapter, binds the download service and gives its binder to the adapter. onStart runs
 * StandardReportRunnable, which downloads and parses the tree and study progress and passes the
 * result to handler. handler fills mList, which the adapter shares, restores the expanded rows
 * saved in onStop, and updates the progress ring and footer. When the response names a
 * last-studied course, a bottom bar opens the player with the DownloadInfo list from
 * getListDownloadInfo.
 */
package com.solvito.tiku.chapter;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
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
import com.solvito.tiku.chapter.download.DownloadInfo;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.CurrentLocation;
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

public class ChapterVedioFragment extends Fragment implements OnClickListener {
	private View mainView;
	private LayoutInflater inflater;
	private View mRlHead;
	private TextView mTvChapterName, mTvChapterOver, mTvChapterAll;
	
	private int bDownload;//界面类型：0 章节，1 下载中，2 视频，3 讲义
	private ListView mMyListView;
	private LinearLayout mDataEmptyLin;
	private View mViewNetworkErro;
	private Button mReLoading;
	private RoundProgressBar mRoundProgressBar3;
	private List<TreeElementInfo> mList;
	private ChapterTreeViewAdapter mTreeViewAdapter;
	private TextView footerView;
	private LinearLayout ll_bottom;
	private TextView tv_name, tv_play;


	private StandardReportInfo mStandardReportInfo;
	private MySharedPreferences mMySharedPreferences;
	CurrentLocation location = null;

	private int mSubjecId, mUserID;
	private final int Success = 0x111;// 成功
	private final int Failed = 0x222;// 失败
	private final int SHOT=0x333;
	private MyDialog mMyDialog;
	private CourseProgress progress;
	private ImageView mImDataEmptyDip;

	/**
	 * Set once the footer is attached, so later Success messages from refetches on each onStart or
	 * reload do not add footerView to the list a second time.
	 */
	protected boolean hasFooter;

	@Override
	public void onStart() {
		super.onStart();
		Log.v("CCPlayChapterTest", "ChapterVadioFragment onStart :: ");
		// Video mode fetches the tree only once and afterwards just redraws rows, so download
		// state changes show up; every other mode refetches the report on each start.
		if (bDownload != 2)
			Utils.executeTask(new StandardReportRunnable(mSubjecId, mUserID));
		else if(mTreeViewAdapter!=null)
			mTreeViewAdapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		findviewById();
		initPopupView();
		initData();
		initBinder();
		
	}

	/**
	 * bindService connects asynchronously, so binder is normally still null here;
	 * onServiceConnected hands the real binder to the adapter once it arrives.
	 */
	private void initBinder() {
		service = new Intent(this.getActivity(), DownloadChapterService.class);
		this.getActivity().bindService(service, serviceConnection,this.getActivity().BIND_AUTO_CREATE);
		if (mTreeViewAdapter != null) {
			mTreeViewAdapter.setChapterBinder(binder);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		//记录展开项的position，以";"分隔保存
		StringBuilder sb = new StringBuilder("");
		if(mTreeViewAdapter != null && mTreeViewAdapter.treeElementList != null){
			for (int i = 0; i < mTreeViewAdapter.treeElementList.size(); i++) {
				boolean isExpaned = mTreeViewAdapter.treeElementList.get(i) .isExpanded();
				if(isExpaned){
					sb.append(i).append(";");
				}
			}
			String store = sb.toString();
			// Drops the trailing separator, so "0;" becomes "0". An empty builder stays empty, so
			// nothing is restored next time.
			if(store.length() > 1){
				store = store.substring(0,store.length() - 1);
			}
			if(bDownload == 0){
				MySharedPreferences.getMySharedPreferences(getActivity()).setValue("chapter_state", store);
			}

		}
		
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (serviceConnection != null) {
			this.getActivity().unbindService(serviceConnection);
		}
	}

	private String value = "";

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

	/**
	 * Runs before initData, so the header is attached before setAdapter is called, which older
	 * ListView versions require. It reads bDownload, so init must already have run.
	 */
	private void findviewById() {

		mRlHead = inflater.inflate(R.layout.fragment_chapter_head, null);
		mTvChapterName = (TextView) mRlHead.findViewById(R.id.chapter_tv_name);
		mTvChapterOver = (TextView) mRlHead.findViewById(R.id.chapter_tv_over);
		mTvChapterAll = (TextView) mRlHead.findViewById(R.id.chapter_tv_all);
		mMyListView = (ListView) mainView
				.findViewById(R.id.capacity_report_exam_content_list);

		mRoundProgressBar3 = (RoundProgressBar) mRlHead
				.findViewById(R.id.roundProgressBar3);
		mMyListView.setFocusable(false);
		mDataEmptyLin = (LinearLayout) mainView.findViewById(R.id.data_empty_lin);
		mViewNetworkErro = mainView.findViewById(R.id.include_network);
		mReLoading = (Button) mainView.findViewById(R.id.reLoading);
		mImDataEmptyDip = (ImageView) mainView.findViewById(R.id.im_data_empty_dip);
		
		
		footerView = new TextView(getActivity());
		if (bDownload == 0) {
			mMyListView.addHeaderView(mRlHead);	
		}
		footerView.setPadding(20, 20, 20, 20);
		footerView.setTextColor(Color.parseColor("#B4B4B4"));
		footerView.setGravity(Gravity.CENTER);
		footerView.setBackgroundColor(Color.parseColor("#EEEEEE"));
		footerView.setClickable(true);

		// The footer acts as a link to OnLineTimeActivity only while handler has left it
		// clickable.
		footerView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(),
						OnLineTimeActivity.class);
				intent.putExtra("type", 0);
				startActivity(intent);
				getActivity()
						.overridePendingTransition(R.anim.animation_right_in,
								R.anim.animation);
			}
		});
		

		ll_bottom = (LinearLayout) mainView.findViewById(R.id.ll_bottom);
		tv_name = (TextView) mainView.findViewById(R.id.tv_name);
		tv_play = (TextView) mainView.findViewById(R.id.tv_play);

	}

	/**
	 * Reads the subject and user ids that every later fetch uses. It also shows the loading
	 * dialog, which handler dismisses on both success and failure.
	 */
	private void initData() {
		mMySharedPreferences = MySharedPreferences
				.getMySharedPreferences(this.getActivity());
		mSubjecId = ExamApplication.getAccountInfo().subjectId;
		mUserID = ExamApplication.getAccountInfo().userId;
		location = new CurrentLocation();
		mReLoading.setOnClickListener(this);

		mList = new ArrayList<TreeElementInfo>();
		mMyDialog.show();
		
		// The adapter starts with the empty mList. handler later fills that same list object in
		// place.
		mTreeViewAdapter =  new ChapterTreeViewAdapter(getActivity(), R.layout.adapter_syncbook_item, mList,bDownload,true);
		
		mMyListView.setAdapter(mTreeViewAdapter);
		
		progress = new CourseProgress();
		mTvChapterName.setText(ExamApplication.currentExamName);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 重新加载事件
		case R.id.reLoading:
			onReLoading();
			break;
		}

	}

	private void onReLoading() {
		mViewNetworkErro.setVisibility(View.GONE);
		mMyDialog.show();
		Utils.executeTask(new StandardReportRunnable( mSubjecId, mUserID));

	}

	
	/**
	 * Sets the mode consumed by findviewById, initData and the runnable, so it must be called
	 * before onActivityCreated. Any other string, including null, selects chapter mode.
	 */
	public void init(String type) {
		if (("load").equals(type)) {
			bDownload = 1;

		} else if (("vedio").equals(type)) {
			bDownload = 2;
		} else if (("jiangyi").equals(type)) {
			bDownload = 3;

		} else {
			bDownload = 0;
		}		
	}
	
	/**
	 * Only redraws the rows. It needs onActivityCreated to have created the adapter first.
	 */
	public void refreshVideoAdapter(){
		
		mTreeViewAdapter.notifyDataSetChanged();
	}

	/**
	 * Refetches the tree without showing the dialog or hiding the error view.
	 */
	public void refreshLoad() {
		Utils.executeTask(new StandardReportRunnable( mSubjecId, mUserID));

	}

	/**
	 * Holds a separate copy of the top-level rows from the last successful fetch. It stays null
	 * until then and is walked by getListDownloadInfo.
	 */
	protected List<TreeElementInfo> treeElementList0;
	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.i("service disconnected", name + "");
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Arrives on the main thread once binding completes. It replaces the null binder that
			// initBinder may have passed earlier.
			binder = (DownloadChapterService.DownloadBinder) service;
			if (mTreeViewAdapter != null) {
				mTreeViewAdapter.setChapterBinder(binder);
			}

		}
	};

	private DownloadChapterService.DownloadBinder binder;
	private Intent service;

	/**
	 * Walks the tree depth-first and returns the matching row plus every row after it up to the
	 * end of its top-level chapter. For example, with chapter A holding a1 (children g1, g2) and
	 * a2, then B, searching g2 gives [g2, a2]. No match gives an empty list.
	 */
	protected ArrayList<DownloadInfo> getListDownloadInfo(int ChapterCourseId) {

		boolean found = false;
		ArrayList<DownloadInfo> downloadInfoList = new ArrayList<DownloadInfo>();

		DownloadInfo download = new DownloadInfo();


		for (int i = 0; i < treeElementList0.size(); i++) {
			if (ChapterCourseId == treeElementList0.get(i).getChapterCourseId()) {

				// A top-level match with isGuide 1 is returned alone, without the rows that follow
				// it.
				if (treeElementList0.get(i).getIsGuide() == 1) {
					download = new DownloadInfo(treeElementList0.get(i)
							.getVideoId(), treeElementList0.get(i)
							.getChapterCourseId(), treeElementList0.get(i)
							.getLectureId(), treeElementList0.get(i)
							.getLectureURL(), treeElementList0.get(i)
							.getExamSiteName(), treeElementList0.get(i)
							.getExamSiteId(),
							getParentSiteId(treeElementList0.get(i)),  ExamApplication.getSubjectID());
					downloadInfoList.add(download);
					return downloadInfoList;
				}
				found = true;
				download = new DownloadInfo(treeElementList0.get(i)
						.getVideoId(), treeElementList0.get(i)
						.getChapterCourseId(), treeElementList0.get(i)
						.getLectureId(), treeElementList0.get(i)
						.getLectureURL(), treeElementList0.get(i)
						.getExamSiteName(), treeElementList0.get(i)
						.getExamSiteId(),
						getParentSiteId(treeElementList0.get(i)), ExamApplication.getSubjectID());
				downloadInfoList.add(download);
			} else if (found) {
				return downloadInfoList;
			} else {
				found = false;

			}

			List<TreeElementInfo> treeElementList1 = treeElementList0.get(i)
					.getChildList();
			if (treeElementList1 != null && treeElementList1.size() != 0) {
				for (int j = 0; j < treeElementList1.size(); j++) {
					if (ChapterCourseId == treeElementList1.get(j)
							.getChapterCourseId()) {
						found = true;
					}

					download = new DownloadInfo(treeElementList1.get(j)
							.getVideoId(), treeElementList1.get(j)
							.getChapterCourseId(), treeElementList1.get(j)
							.getLectureId(), treeElementList1.get(j)
							.getLectureURL(), treeElementList1.get(j)
							.getExamSiteName(), treeElementList1.get(j)
							.getExamSiteId(), getParentSiteId(treeElementList1
							.get(j)), ExamApplication.getSubjectID());
					// found stays true for the rest of this chapter, so every later child and
					// grandchild is appended.
					if (found)
						downloadInfoList.add(download);

					List<TreeElementInfo> treeElementList2 = treeElementList1.get(j).getChildList();
					if (treeElementList2 != null && treeElementList2.size() != 0) {
						for (int s = 0; s < treeElementList2.size(); s++) {
							if (ChapterCourseId == treeElementList2.get(s).getChapterCourseId()) {
								found = true;
							}
							download = new DownloadInfo(treeElementList2.get(s).getVideoId(), treeElementList2.get(s).getChapterCourseId(), treeElementList2
									.get(s).getLectureId(), 
									treeElementList2.get(s).getLectureURL(), treeElementList2.get(s).getExamSiteName(), treeElementList2.get(s).getExamSiteId(),
									getParentSiteId( treeElementList2.get(s)),ExamApplication.getSubjectID());
							if (found) {
								downloadInfoList.add(download);
							}

						}
					}
				}
			}

		}

		return downloadInfoList;
	}

	/**
	 * Returns the exam site id of the node's top-level ancestor, or of the node itself if it is
	 * top-level. It looks up at most two levels.
	 */
	private int getParentSiteId(TreeElementInfo treeElementInfo) {
		if (treeElementInfo.getParent() == null) {
			return treeElementInfo.getExamSiteId();
		} else if (treeElementInfo.getParent().getParent() == null) {
			return treeElementInfo.getParent().getExamSiteId();

		} else
			return treeElementInfo.getParent().getParent().getExamSiteId();
	}

	/**
	 * Fetches and parses the chapter report. Views are never touched directly here; results go
	 * through handler messages or runOnUiThread.
	 */
	class StandardReportRunnable implements Runnable {
		int SubjectId, UserId;

		public StandardReportRunnable(int subjectId, int userId) {
			this.SubjectId = subjectId;
			this.UserId = userId;

		}

		@Override
		public void run() {
			// getString below needs an attached fragment, so a detached fragment quits without
			// sending any message.
			if (!isAdded()) {
				return;
			}
			String url = getStandardReportURL();

			try {
				HttpDownload downloader = new HttpDownload(url);
				StandardReportParser standardReportParser = new StandardReportParser();
				String content = downloader.getContent();
				
				HashMap<String, Object> hashMap = standardReportParser
						.parserDownloadCapter(content, bDownload==2 || bDownload==3);
				if (hashMap == null) {
					handler.sendEmptyMessage(Failed);
				} else {
					final List<TreeElementInfo> SpecialFirstList = (List<TreeElementInfo>) hashMap
							.get("SpecialFirstList");

					// Missing CourseProgress keys throw JSONException, which the outer catch turns
					// into a Failed message.
					progress.TotalCourseDuration = new JSONObject(content)
							.getJSONObject("CourseProgress").getLong(
									"TotalCourseDuration");
					progress.TotalCourseDurationFormat = new JSONObject(content)
							.getJSONObject("CourseProgress").getString(
									"TotalCourseDurationFormart");
					;
					progress.UserTotalCourseDuration = new JSONObject(content)
							.getJSONObject("CourseProgress").getLong(
									"UserTotalCourseDuration");
					progress.UserTotalCourseDurationFormat = new JSONObject(
							content).getJSONObject("CourseProgress")
							.getString("UserTotalCourseDurationFormart");
					
					ChapterInfo = new JSONObject(content)
							.getString("ChapterInfo");

					
					// The last-course history is optional. Any error here is only logged, so the
					// fetch can still succeed without the bottom bar.
					try {
						final int siteid = new JSONObject(content)
								.getJSONObject("LastestCourseHistory").getInt(
										"ChapterCourseSiteId");
						final int courseid = new JSONObject(content)
								.getJSONObject("LastestCourseHistory").getInt(
										"ChapterCourseId");
						String strname = new JSONObject(content)
								.getJSONObject("LastestCourseHistory")
								.getString("AllCourseSiteName");

						// Strips the outer brackets and quotes and joins the names with arrows.
						// For example, ["A","B"] becomes A  >  B.
						strname = strname.substring(1, strname.length() - 1);
						strname = strname.replaceAll("\"", "");
						strname = strname.replaceAll(",", "  >  ");

						final String name = strname;

						// A site id of 0 means there is no history, and the bar appears only in
						// chapter mode.
						if (siteid != 0 && bDownload == 0 ) {
							ChapterVedioFragment.this.getActivity().runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									ExamApplication.positionChapter = courseid;
									ExamApplication.examidchapter = siteid;

									ll_bottom.setVisibility(View.VISIBLE);
									// Also records the course's position in location, which
									// handler later reads.
									boolean bEnable = getBuyState(siteid, courseid, SpecialFirstList);
									tv_play.setEnabled(bEnable);
									ll_bottom.setEnabled(bEnable);
									if (bEnable) {
										tv_play.setCompoundDrawablesWithIntrinsicBounds(
												null, null, getResources().getDrawable(R.drawable.chapter_play), null);
										
										tv_name.setText(Html.fromHtml("<font color='#157efb'>"+ "继续上次学习：    "+ "</font>"+ name));				
									} else {
										tv_play.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.chapter_play_disable), null);
										tv_name.setText(Html.fromHtml("<font color='#999999'>" + "继续上次学习："
												+ name + "</font>"));

									}
										// The listener is set in every case; when ll_bottom is
										// disabled, taps on it do not trigger the click.
										ll_bottom.setOnClickListener(new OnClickListener() {
											
											@Override
											public void onClick(View arg0) {
												
												Intent intent = new Intent();
												intent.setClass(ChapterVedioFragment.this.getActivity(), CCPlayChapterActivity.class);
												// Passes the chosen clip and those after it in its
												// chapter to the player.
												ArrayList<DownloadInfo> downloadInfoList = getListDownloadInfo( courseid);
												intent.putParcelableArrayListExtra("CCDownloadInfoList", downloadInfoList);
												intent.putExtra("jiangyi",true);
												ChapterVedioFragment.this.getActivity().startActivity(intent);
											}
										});
										
										}
								
							});
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					
					mStandardReportInfo = (StandardReportInfo) hashMap
							.get("StandardReportInfo");
					System.currentTimeMillis();
					
					// 获取成功
					final Message msg = new Message();
					msg.what = Success;
					msg.obj = SpecialFirstList;
					handler.sendMessage(msg);

				}
			} catch (Exception e) {
				handler.sendEmptyMessage(Failed);
				e.printStackTrace();
			}

		}

		/**
		 * Searches three levels for the course id. It sets location.index to the match's ancestor
		 * path ("" for top level, "i" for a child, "i,j" for a grandchild, e.g. "2,0") and returns
		 * true at the first bought match. If no match is bought, it returns false.
		 */
		protected boolean getBuyState(final int examid, final int chapterCourseId,
				List<TreeElementInfo> treeElementList0) {

			boolean found = false;

			for (int i = 0; i < treeElementList0.size(); i++) {
				if (chapterCourseId == treeElementList0.get(i).getChapterCourseId()) {
					location.index = "";
					location.courseid = examid;

					if (treeElementList0.get(i).getBuyState() == 1)
						return true;
				}

				List<TreeElementInfo> treeElementList1 = treeElementList0.get(i)
						.getChildList();
				if (treeElementList1 != null && treeElementList1.size() != 0) {
					for (int j = 0; j < treeElementList1.size(); j++) {
						if (chapterCourseId == treeElementList1.get(j)
								.getChapterCourseId()) {
							location.index = i + "";
							location.courseid = examid;
							if (treeElementList1.get(j).getBuyState() == 1)
								return true;
						}
						List<TreeElementInfo> treeElementList2 = treeElementList1.get(j).getChildList();
						if (treeElementList2 != null && treeElementList2.size() != 0) {
							for ( int s = 0; s < treeElementList2.size(); s ++) {
								if (chapterCourseId == treeElementList2.get(s).getChapterCourseId()) {
									location.index = i + "," + j;
									location.courseid = examid;
									if (treeElementList2.get(s).getBuyState() == 1)
										return true;
								}
							}
						}
						

					}
				}

			}
			return found;
		}

		/**
		 * Builds the request URL from a string resource, with "1" formatted into it.
		 */
		private String getStandardReportURL() {
			return String.format(getString(R.string.url_chapter_vedio),"1");
		}
	}

	/**
	 * Receives the runnable's Success and Failed messages and updates the views.
	 */
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Success:
				
				mMyDialog.dismiss();
				@SuppressWarnings("unchecked")
				List<TreeElementInfo> SpecialFirstList = (List<TreeElementInfo>) msg.obj;
				// A separate copy, so that expanding rows, which inserts children into mList,
				// leaves the top-level list walked by getListDownloadInfo unchanged.
				treeElementList0 = new ArrayList<TreeElementInfo>();
				for (int i = 0; i < SpecialFirstList.size(); i++) {
					treeElementList0.add(SpecialFirstList.get(i));
				}
				
				mList.clear();
				mList.addAll(SpecialFirstList);
				// 恢复上次保存的展开状态
				if(bDownload == 0){
					String store = MySharedPreferences.getMySharedPreferences(getActivity()).getValue("chapter_state","");
					 if(location!=null)
					 {
						   // Copies the site id that getBuyState stored, if it has run.
						   ExamApplication.examidchapter=location.courseid;
					 }
					if(!"".equals(store)){
						String states[] = store.split(";");
						// Expanding in ascending order rebuilds the saved layout, because
						// expanding a row only shifts rows after it, and the later saved indexes
						// already count those inserted rows.
						for (int j = 0 ; j< states.length ; j++){
							int position = Integer.parseInt(states[j]);
							notifyExapanded(mList,position);
						}
					}
				}
				
		
				mTreeViewAdapter.setList(mList, bDownload, true);
				mTreeViewAdapter.notifyDataSetChanged();
				mViewNetworkErro.setVisibility(View.GONE);
				mMyListView.setVisibility(View.VISIBLE);
				
				mTvChapterAll.setText("总学时：" + progress.TotalCourseDurationFormat);
				mTvChapterOver.setText("已    学：" + progress.UserTotalCourseDurationFormat);
				// The ring is set only when the total duration exceeds 1. Both durations are cast
				// from long to int.
				if ((int) progress.TotalCourseDuration > 1) {
					mRoundProgressBar3.setMax((int) progress.TotalCourseDuration);
					mRoundProgressBar3.setProgress((int) progress.UserTotalCourseDuration);

				}

				
				// A finished chapter gets plain, non-clickable footer text. Otherwise, any
				// non-empty text gets a link label and stays clickable. The footer is attached
				// only in chapter mode.
				if (ChapterInfo.endsWith("完成")) {
					if (bDownload == 0) {
						if(!hasFooter)
						{
							mMyListView.addFooterView(footerView);
							hasFooter = true;
						}
						footerView.setText(ChapterInfo);
					}
					footerView.setClickable(false);

				} else {
					if (!"".equals(ChapterInfo)) {
						if (bDownload == 0) {
							if(!hasFooter)
							{
								mMyListView.addFooterView(footerView);
								hasFooter = true;
							}
							footerView.setText(Html.fromHtml(ChapterInfo
									+ "        <font color='#157efb'>" + "上线时间  >" + "</font>"));
						}
						footerView.setClickable(true);
					}

				}

				break;
			case Failed: // 获取失败

				// The error view appears only when nothing has loaded yet, so a failed refresh
				// keeps the previous tree on screen. The empty-state picture is hidden in video
				// and lecture modes.
				if (mList == null || mList.size() == 0) 
				{
					mViewNetworkErro.setVisibility(View.VISIBLE);
					mMyListView.setVisibility(View.GONE);
					if (bDownload == 3 || bDownload == 2) {
						mImDataEmptyDip.setVisibility(View.GONE);
					} else {
						mImDataEmptyDip.setVisibility(View.VISIBLE);
					}
				}
				mMyDialog.dismiss();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Filled by the runnable from the response and used by handler for the footer text.
	 */
	public String ChapterInfo = "";
	/**
	 * Toggles one row of the flattened list. Collapsing removes the following rows with a deeper
	 * level, and expanding inserts the child list at level+1 with each child collapsed. For
	 * example, expanding A in [A, B] gives [A, a1, a2, B] and renumbers positions 1 to 3. A
	 * position beyond the list is ignored.
	 */
	public void notifyExapanded(List<TreeElementInfo> treeElementList,int position) {
		if (treeElementList.size() <= position) {
			return;
		}

		if (treeElementList.get(position).isExpanded()) {
			// 删除数据
			treeElementList.get(position).setExpanded(false);
			TreeElementInfo element = treeElementList.get(position);
			ArrayList<TreeElementInfo> temp = new ArrayList<TreeElementInfo>();
			// Stops at the first row whose level is not deeper, so only this row's own subtree is
			// removed.
			for (int i = position + 1; i < treeElementList.size()
					&& element.getLevel() < treeElementList.get(i).getLevel(); i++) {
				temp.add(treeElementList.get(i));
			}
			treeElementList.removeAll(temp);
			for (int i = position + 1; i < treeElementList.size(); i++) {
				treeElementList.get(i).setPosition(i);
			}
			return;
		} else {
			TreeElementInfo obj = treeElementList.get(position);
			obj.setExpanded(true);
			int des = obj.getLevel() + 1;
			ArrayList<TreeElementInfo> temp = (ArrayList<TreeElementInfo>) obj.getChildList();
			TreeElementInfo tree;
			for (int i = 0; i < temp.size(); i++) {
				tree = temp.get(i);
				tree.setLevel(des);
				tree.setExpanded(false);
				treeElementList.add(position + i + 1, tree);
			}
		}

		// Rows after the insert point have moved, so their stored positions are rewritten to match
		// their new indexes.
		for (int i = position + 1; i < treeElementList.size(); i++) {
			treeElementList.get(i).setPosition(i);
		}
	}
	/**
	 * Redraws the rows. It needs the adapter created in initData.
	 */
	public void notifyDataChanged(){
		mTreeViewAdapter.notifyDataSetChanged();
	}
}
