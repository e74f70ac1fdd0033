/*
 * Shows a course's chapter tree in a list, with a header of total and completed study time and a
 * round progress bar, loaded from a server on a background task. StandardReportRunnable downloads
 * and parses the chapter JSON, fills progress, ChapterInfo and location, then posts Success or
 * Failed to handler, which fills mList and the adapter on the UI thread. bDownload, set by init
 * before the views are built, decides whether the header and footer appear and whether the tree is
 * auto-expanded to the current course. The fragment also binds the download service and passes its
 * binder to the adapter. It can build an ordered list of DownloadInfo items starting from a given
 * course.
 */
package com.solvito.tiku.chapter;

import android.content.ComponentName;
import android.content.Context;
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

public class ChapterVedioFragment1 extends Fragment implements View.OnClickListener {
	private View mainView;
	private LayoutInflater inflater;
	private View mRlHead;
	private TextView mTvChapterOver, mTvChapterName, mTvChapterAll;
	private ListView mMyListView;
	private Button mReLoading;
	private StandardReportInfo mStandardReportInfo;
	private RoundProgressBar mRoundProgressBar3;
	private List<TreeElementInfo> mList;
	private ChapterTreeViewAdapter mTreeViewAdapter;
	private LinearLayout mDataEmptyLin;
	private View mViewNetworkErro;
	private MyDialog mMyDialog;
	private ImageView mImDataEmptyDip;
	private MySharedPreferences mMySharedPreferences;
	private int mSubjecId, mUserID;
	
	/**
	 * Message codes posted by StandardReportRunnable and handled in handler.
	 */
	private final int Success = 0x111;// 成功
	private final int Failed = 0x222;// 失败
	private final int SHOT = 0x333;
	private LinearLayout ll_bottom;
	protected List<TreeElementInfo> treeElementList0;

	private TextView tv_name, tv_play;
	private String value = "";
	/**
	 * Mode set by init from a type string: 0 by default, 1 for "load", 2 for "vedio", 3 for
	 * "jiangyi", 4 for "download". It must be set before onActivityCreated, because findviewById
	 * and initData read it.
	 */
	private int bDownload;
	private DownloadChapterService.DownloadBinder binder;
	// 定义一个ServiceConnection对象
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.i("service disconnected", name + "");
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			binder = (DownloadChapterService.DownloadBinder) service;
			if (mTreeViewAdapter != null)
				mTreeViewAdapter.setChapterBinder(binder);
		}
	};

	private Intent service;
	private CourseProgress progress;
	/**
	 * Order matters: views must be found before initData wires them and shows the dialog, and
	 * initData creates the adapter before initBinder tries to hand it the binder.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		findviewById();
		initPopupView();
		initData();
		initBinder();
	}

	private void initBinder() {
		service = new Intent(getActivity(), DownloadChapterService.class);
		getActivity().bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
		// Here binder is usually still null, because bindService returns before onServiceConnected
		// runs; the callback sets it later.
		if (mTreeViewAdapter != null)
			mTreeViewAdapter.setChapterBinder(binder);
	}

	/**
	 * Releases the binding made in initBinder when the fragment is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (serviceConnection != null) {
			getActivity().unbindService(serviceConnection);
		}
	}

	/**
	 * Keeps the inflater so findviewById can inflate the header layout later.
	 */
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
		mRlHead = inflater.inflate(R.layout.fragment_chapter_head, null);
		mTvChapterName = (TextView) mRlHead.findViewById(R.id.chapter_tv_name);
		mTvChapterOver = (TextView) mRlHead.findViewById(R.id.chapter_tv_over);
		mTvChapterAll = (TextView) mRlHead.findViewById(R.id.chapter_tv_all);
		mMyListView = (ListView) mainView
				.findViewById(R.id.capacity_report_exam_content_list);
		mRoundProgressBar3 = (RoundProgressBar) mRlHead
				.findViewById(R.id.roundProgressBar3);
		mMyListView.setFocusable(false);
		mDataEmptyLin = (LinearLayout) mainView
				.findViewById(R.id.data_empty_lin);
		mViewNetworkErro = mainView.findViewById(R.id.include_network);
		mReLoading = (Button) mainView.findViewById(R.id.reLoading);
		mImDataEmptyDip = (ImageView) mainView
				.findViewById(R.id.im_data_empty_dip);

		// The footer is created in every mode, but only handler's Success branch adds it to the
		// list, and only when bDownload is 0.
		footerView=new TextView(getActivity());
		// The header with the progress ring is shown only in mode 0. It is added here, before
		// initData calls setAdapter.
		if (bDownload == 0){

		mMyListView.addHeaderView(mRlHead);

		}
		footerView.setPadding(20, 20, 20, 20);
		footerView.setTextColor(Color.parseColor("#B4B4B4"));
		footerView.setGravity(Gravity.CENTER);
		footerView.setBackgroundColor(Color.parseColor("#EEEEEE"));
		footerView.setClickable(true);
		// Clicking the footer opens OnLineTimeActivity with type 0 and slides it in from the
		// right.
		footerView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(),OnLineTimeActivity.class);
				intent.putExtra("type", 0);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.animation_right_in, R.anim.animation);	
			}
		});
		
		ll_bottom = (LinearLayout) mainView.findViewById(R.id.ll_bottom);
		tv_name = (TextView) mainView.findViewById(R.id.tv_name);
		tv_play = (TextView) mainView.findViewById(R.id.tv_play);

	}

	private void initData() {
		mMySharedPreferences = MySharedPreferences
				.getMySharedPreferences(getActivity());
		mSubjecId = ExamApplication.getAccountInfo().subjectId;
		mUserID = ExamApplication.getAccountInfo().userId;
		location=new CurrentLocation();
		mReLoading.setOnClickListener(this);
		mList = new ArrayList<TreeElementInfo>();
		// The dialog stays up until handler receives Success or Failed, both of which dismiss it.
		mMyDialog.show();
		Utils.executeTask(new StandardReportRunnable(mSubjecId, mUserID));
		mTreeViewAdapter = new ChapterTreeViewAdapter(getActivity(),
				R.layout.adapter_syncbook_item, mList, bDownload,true);
		mMyListView.setAdapter(mTreeViewAdapter);
		progress = new CourseProgress();
		mTvChapterName.setText(ExamApplication.currentExamName);
	}

	/**
	 * Worker that fetches and parses the chapter report off the UI thread. It writes progress,
	 * ChapterInfo, mStandardReportInfo and location before posting Success, so handler reads them
	 * only after they are set.
	 */
	class StandardReportRunnable implements Runnable {
		int SubjectId, UserId;

		public StandardReportRunnable(int SubjectId, int UserId) {
			this.SubjectId = SubjectId;
			this.UserId = UserId;
		}

		@Override
		public void run() {
			String url = getStandardReportURL();
			try {
				HttpDownload downloader = new HttpDownload(url);
				StandardReportParser standardReportParser = new StandardReportParser();

				
				String content = downloader.getContent();
				HashMap<String, Object> result = standardReportParser
						.parserDownloadCapter(content, bDownload==1);
				// A null parse result, a failed download or any JSON error, such as a missing
				// CourseProgress object, all end in Failed.
				if (result == null) {
					handler.sendEmptyMessage(Failed);
				} else {
					List<TreeElementInfo> SpecialFirstList = (List<TreeElementInfo>) result
							.get("SpecialFirstList");
					
					String jField = "CourseProgress";
					// Each progress field is read from a fresh parse of the same content. The
					// duration values feed the progress ring and the format strings feed the
					// header text.
					progress.TotalCourseDuration=new JSONObject(content).getJSONObject(jField).getLong("TotalCourseDuration");
					progress.TotalCourseDurationFormat=new JSONObject(content).getJSONObject(jField).getString("TotalCourseDurationFormart");
					progress.UserTotalCourseDuration=new JSONObject(content).getJSONObject(jField).getLong("UserTotalCourseDuration");
					progress.UserTotalCourseDurationFormat=new JSONObject(content).getJSONObject(jField).getString("UserTotalCourseDurationFormart");
					ChapterInfo=new JSONObject(content).getString("ChapterInfo");
					// Called for its effect on location, which handler later uses to expand and
					// scroll to the current course.
					getBuyState(ExamApplication.positionChapter, SpecialFirstList);
							
					mStandardReportInfo = (StandardReportInfo) result
							.get("StandardReportInfo");
					System.currentTimeMillis();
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
		/**
		 * Searches up to three levels of the tree for courseId, depth first. Each match overwrites
		 * location, so when no match is bought the last match wins. The first match whose buy
		 * state is 1 returns true at once. A third-level match records only the path of its
		 * second-level parent, for example "0,2" for any element under child 2 of top item 0,
		 * because handler expands at most two levels.
		 */
		protected boolean getBuyState(int courseId,List<TreeElementInfo> treeList){
			TreeElementInfo element;
			boolean buy=false;
			for(int i=0;i<treeList.size();i++){
				element=treeList.get(i);
				if(courseId==element.getChapterCourseId()){
					location.index=i+""; //第一级目录
					location.courseid=courseId;
					if(element.getBuyState()==1){
						return true;
					}
				}
				List<TreeElementInfo> secTreeList=element.getChildList();
				if(secTreeList==null||secTreeList.size()==0)continue;
				for(int j=0;j<secTreeList.size();j++){
					TreeElementInfo subElement=secTreeList.get(j);
					if(courseId==subElement.getChapterCourseId()){
						location.index=i+","+j;
						location.courseid=courseId;
						if(subElement.getBuyState()==1){
							return true;
						}
					}
					List<TreeElementInfo> thrTreeList=subElement.getChildList();
					if(thrTreeList==null||thrTreeList.size()==0){
						continue;
					}
					for(int k=0;k<thrTreeList.size();k++){
						TreeElementInfo thrElement=thrTreeList.get(k);
						if(courseId==thrElement.getChapterCourseId()){
							location.index=i+","+j;
							location.courseid=courseId;
							if(thrElement.getBuyState()==1){
								return true;
							}
						}
					}
				}
			}
			return buy;
		}
		/**
		 * Fills the chapter-video URL template from resources with the fixed argument "1".
		 */
		private String getStandardReportURL() {
			return String.format(
					getString(R.string.url_chapter_vedio),
					"1");
		}
	}

	/**
	 * Created with the no-argument constructor on the fragment's thread, so messages from the
	 * worker are handled on that thread's looper, where views may be touched.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Success:
				mMyDialog.dismiss();
				List<TreeElementInfo> SpecialFirstList = (List<TreeElementInfo>) msg.obj;
				// Keeps a separate copy of the top-level items. getListDownloadInfo walks this
				// list, which does not change when expansion inserts children into mList.
				treeElementList0=new ArrayList<TreeElementInfo>();
				for(int i=0;i<SpecialFirstList.size();i++){
					treeElementList0.add(SpecialFirstList.get(i));
				}
				mList.clear();
				mList.addAll(SpecialFirstList);
				// Only modes 2 and 3 auto-expand to the course recorded by getBuyState.
				if ((bDownload == 2 || bDownload == 3) && location != null) {
					if(!location.index.equals("")){
						// Worked example: index "2,1" first expands top item 2, whose children are
						// inserted right after it at 3, 4 and so on. The second part gets shift
						// 2+1 = 3, so position 1+3 = 4 is expanded, which is child 1 of item 2.
						String[] idx=location.index.split(",");
						for(int i=0;i<idx.length;i++){
							int index=Integer.parseInt(idx[i]);
							int shift=0;
							if(i==1){
								shift=Integer.parseInt(idx[0])+1;
							}
							notifyExapanded(mList, index+shift);
						}
					}
					// The loop has no break, so when several rows share the exam site id, the last
					// one is selected.
					for (int i=0; i<mList.size(); i++) {
						if (mList.get(i).getExamSiteId()==ExamApplication.examidchapter) {
							mMyListView.setSelection(i);
						}
					}

				}
				mTreeViewAdapter.setList(mList, bDownload,true);
				mTreeViewAdapter.notifyDataSetChanged();
				mViewNetworkErro.setVisibility(View.GONE);
				mMyListView.setVisibility(View.VISIBLE);
				mTvChapterAll.setText("总学时："
						+ progress.TotalCourseDurationFormat);
				mTvChapterOver.setText("已    学："
						+ progress.UserTotalCourseDurationFormat);
				// The ring is updated only when the total, cast to int, is above 1; otherwise it
				// keeps its previous max and progress.
				if((int)progress.TotalCourseDuration>1){

					mRoundProgressBar3.setMax((int)progress.TotalCourseDuration);
					mRoundProgressBar3.setProgress((int)progress.UserTotalCourseDuration);
				}
				// A ChapterInfo ending with 完成 is shown as plain, non-clickable text. Any other
				// non-empty value gets a colored link text appended and lets the footer open the
				// online-time screen. An empty value leaves the footer as it was.
				if (ChapterInfo.endsWith("完成")) {
					if (bDownload == 0) {
						// hasFooter stops a reload from adding the same footer view a second time.
						if(!hasFooter){
							mMyListView.addFooterView(footerView);
							hasFooter=true;
						}
						footerView.setText(ChapterInfo);

					}
					footerView.setClickable(false);
				} else {
					if(!"".equals(ChapterInfo)){
						if (bDownload == 0) {
							if(!hasFooter){
								mMyListView.addFooterView(footerView);
								hasFooter=true;
							}
							footerView.setText(Html.fromHtml((ChapterInfo + "        <font color='#157efb'>上线时间  ></font>")));

						}
						footerView.setClickable(true);
					}
				}
				break;
			case Failed:
				// If an earlier load already filled the list, the old rows stay visible and only
				// the dialog is dismissed.
				if (mList == null || mList.size() == 0) {
					mViewNetworkErro.setVisibility(View.VISIBLE);
					mMyListView.setVisibility(View.GONE);
					if (bDownload == 2 || bDownload == 3) {
						mImDataEmptyDip.setVisibility(View.GONE);
					} else {
						mImDataEmptyDip.setVisibility(View.VISIBLE);
					}
				}
				mMyDialog.dismiss();
				break;
			}
		}

	};
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reLoading:
			onReLoading();
			break;
		}
	}

	/**
	 * Unlike refreshLoad, this hides the error view and shows the loading dialog before starting a
	 * new fetch.
	 */
	private void onReLoading() {
		mViewNetworkErro.setVisibility(View.GONE);
		mMyDialog.show();
		Utils.executeTask(new StandardReportRunnable(mSubjecId, mUserID));
	}

	protected boolean hasFooter;
	private TextView footerView;
	CurrentLocation location = null;
	public String ChapterInfo="";
	/**
	 * Expected to be called before the fragment's views are built. An unknown or null type falls
	 * back to mode 0.
	 */
	public void init(String type) {
		if ("load".equals(type)) {
			bDownload = 1;
		}else if("vedio".equals(type)){
			bDownload = 2;
		} else if("jiangyi".equals(type)){
			bDownload = 3;
		} else if("download".equals(type)){
			bDownload = 4;
		}else{
			bDownload = 0;
		}
	}

	public void refreshVideoAdapter(){
		mTreeViewAdapter.notifyDataSetChanged();
	}
	

	/**
	 * Starts a new fetch without showing the dialog; the result still goes through handler.
	 */
	public void refreshLoad() {
		Utils.executeTask(new StandardReportRunnable(mSubjecId, mUserID));
	}


	/**
	 * Builds the download list for courseId from treeElementList0, so it needs a successful load
	 * first. Walking the tree in order, nothing is added until the course is found. From that
	 * element on, every later element in the same top-level group is added at all levels, and the
	 * walk stops at the next top-level item that does not match. A top-level match whose guide
	 * flag is 1 returns just that one item.
	 */
	protected ArrayList<DownloadInfo> getListDownloadInfo(int courseId) {
		ArrayList<DownloadInfo> downLoadArray = new ArrayList<DownloadInfo>();
		DownloadInfo dd = new DownloadInfo();
		// 先根据courseid说找到该一级目录
		int index = 0;
		boolean bHas = false;
		for (index = 0; index < treeElementList0.size(); index++) {

			if (courseId == treeElementList0
					.get(index).getChapterCourseId()) {
				if(treeElementList0.get(index).getIsGuide()==1){
					 dd = new DownloadInfo(
								treeElementList0.get(index)
										.getVideoId(),
								treeElementList0.get(index)
										.getChapterCourseId(),
								treeElementList0.get(index)
										.getLectureId(),
								treeElementList0.get(index)
										.getLectureURL(),
								treeElementList0.get(index)
										.getExamSiteName(),
								treeElementList0.get(index)
								        .getExamSiteId(),
								getParentSiteId(treeElementList0
										.get(index)),ExamApplication
										.getSubjectID()
						);
					 downLoadArray.add(dd);
					 return downLoadArray;
				}
				bHas = true;
				 dd = new DownloadInfo(
							treeElementList0.get(index)
									.getVideoId(),
							treeElementList0.get(index)
									.getChapterCourseId(),
							treeElementList0.get(index)
									.getLectureId(),
							treeElementList0.get(index)
									.getLectureURL(),
							treeElementList0.get(index)
									.getExamSiteName(),
							treeElementList0.get(index)
							        .getExamSiteId(),
							getParentSiteId(treeElementList0
									.get(index)),ExamApplication
									.getSubjectID()
					);
				downLoadArray.add(dd);
			} else {
				// Reaching a non-matching top-level item after a match ends the group. Before any
				// match, the walk just moves on to that item's children.
				if (bHas) {
					return downLoadArray;
				} else {
					bHas = false;
				}
			}

			// 遍历二级目录
			List<TreeElementInfo> secTreeList = treeElementList0
					.get(index).getChildList();
			if (secTreeList == null || secTreeList.size() == 0)
				continue;
			// Once bHas is true, each child after the matching one is added too, followed by its
			// own children.
			for (int m = 0; m < secTreeList.size(); m++) {

				if (courseId == secTreeList
						.get(m).getChapterCourseId()) {
					bHas = true;
				}
				 dd = new DownloadInfo(
							secTreeList.get(m).getVideoId(),
							secTreeList.get(m)
									.getChapterCourseId(),
							secTreeList.get(m).getLectureId(),
							secTreeList.get(m)
									.getLectureURL(),
							secTreeList.get(m)
									.getExamSiteName(),
							secTreeList.get(m)
									.getExamSiteId(),
							getParentSiteId(secTreeList
									.get(m)),ExamApplication
									.getSubjectID()
					);
			if (bHas) {
				downLoadArray.add(dd);
			}

				// 遍历三级目录
				List<TreeElementInfo> thrTreeList = secTreeList
						.get(m).getChildList();
				if (thrTreeList == null || thrTreeList.size() == 0)
					continue;
				// A match at the third level starts collection there, so its later siblings and
				// the following second-level items of the same group are added.
				for (int p = 0; p < thrTreeList.size(); p++) {

					if (courseId == thrTreeList
							.get(p).getChapterCourseId()) {
						bHas = true;
					}
					 dd = new DownloadInfo(
								thrTreeList
										.get(p).getVideoId(),
								thrTreeList.get(p)
										.getChapterCourseId(),
								thrTreeList.get(p).getLectureId(),
								thrTreeList.get(p)
										.getLectureURL(),
								thrTreeList.get(p)
										.getExamSiteName(),
								thrTreeList.get(p)
										.getExamSiteId(),
								getParentSiteId(thrTreeList
										.get(p)),ExamApplication
										.getSubjectID()
						);
				if (bHas) {
					downLoadArray.add(dd);
				}
				} // 遍历三级目录结束
			} // 遍历二级目录结束
		} // 遍历一级目录结束
		return downLoadArray;

	}

	// 返回所属一级目录的id
	private int getParentSiteId(TreeElementInfo treeElement) {
		// Climbs at most two parent links. For a top-level, second-level or third-level element it
		// returns the exam site id of the top-level ancestor, or of the element itself. A deeper
		// element would get its grandparent's id.
		if (treeElement.getParent() == null) {
			return treeElement.getExamSiteId();
		} else if (treeElement.getParent().getParent() == null) {
			return treeElement.getParent().getExamSiteId();
		} else {
			return treeElement.getParent().getParent().getExamSiteId();
		}
	}
	
	/**
	 * Toggles the row at position in the flat list treeList. A position out of range, or a row
	 * without children, is ignored. Collapsing removes the rows right after it whose level is
	 * greater than its own. Expanding inserts its direct children, one level deeper, right after
	 * it. Either way, the rows after it are renumbered to match their list index.
	 */
	public void notifyExapanded(List<TreeElementInfo> treeList,
			int position) {
		if (treeList.size() <= position
				|| !treeList.get(position).isHasChild()) {

		} else {
			if (treeList.get(position).isExpanded()) { // 如果是展开状态就收缩起来
				treeList.get(position).setExpanded(false);

				TreeElementInfo element = treeList.get(position);
				ArrayList<TreeElementInfo> temp = new ArrayList<TreeElementInfo>();

				int i = position + 1;
				// 这个for循环是用来遍历是否要移除子节点的
				for (; i < treeList.size(); i++) {
					if (element.getLevel() < treeList.get(i).getLevel())
						temp.add(treeList.get(i));
					else
						break;
				}
				// 从列表中移除temp中的子节点
				treeList.removeAll(temp);
				for (i = position + 1; i < treeList.size(); i++) {
					treeList.get(i).setPosition(i);
				}
			} else {

				TreeElementInfo parent = treeList.get(position);
				parent.setExpanded(true);
				// 得到子节点的等级
				int level = parent.getLevel() + 1;
				ArrayList<TreeElementInfo> temp = (ArrayList<TreeElementInfo>) parent
						.getChildList();
				// 如果子节点集合不为空的话，循环将所有子节点插入list中
				if (temp != null) {
					for (int i = 0; i < temp.size(); i++) {
						TreeElementInfo element = temp.get(i);
						// Children are inserted collapsed, so grandchildren appear only when a
						// child is expanded in turn.
						element.setLevel(level);
						element.setExpanded(false);
						treeList.add(position + i + 1, element);
					}
					for (int i = position + 1; i < treeList.size(); i++) {
						treeList.get(i).setPosition(i);
					}
				}

			}

		}

	}
	/**
	 * Refreshes the adapter rows without reloading data, the same as refreshVideoAdapter.
	 */
	public void notifyDataChanged(){
		mTreeViewAdapter.notifyDataSetChanged();
	}
}
