/*
 * Shows the current subject's chapter tree in a ListView, and fetches it again on a background
 * task every time the fragment starts. StandardReportRunnable downloads and parses the JSON, reads
 * the latest course history and the lecture counts, and posts Success or Failed to the handler.
 * The handler rebuilds the shared list, replays the saved expansion state and updates the header,
 * progress ring and footer. bDownload is set through init and chooses the mode: mode 0 adds the
 * header, resume bar and footer and persists expanded chapters, while modes 2 and 3 ask the parser
 * to filter. The fragment binds DownloadHandoutService from onActivityCreated until onDestroy, and
 * the adapter receives the binder once the service connects.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.chapter.download.DownloadHandoutService;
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

public class ChapterHandoutFragment extends Fragment implements OnClickListener {

	private View mainView;
	private ListView mMyListView;
	private View mViewNetworkErro;
	private LinearLayout mDataEmptyLin;
	private Button mReLoading;
	private View mRlHead;
	private LayoutInflater inflater;
	private RoundProgressBar mRoundProgressBar3;
	private TextView mTvChapterName;
	private TextView mTvChapterOver;
	private TextView mTvChapterAll;
	private ChapterTreeViewAdapter mTreeViewAdapter;
	private StandardReportInfo mStandardReportInfo;
	protected ArrayList<TreeElementInfo> treeElementList0;
	private List<TreeElementInfo> mList;
	private MySharedPreferences mMySharedPreferences;
	/**
	 * Mode chosen by init: 0 for the default tree, 1, 2 or 3 for the other types. It must be set
	 * before onActivityCreated, because findviewById reads it to decide whether to add the header.
	 */
	private int bDownload;
	private int mSubjecId;
	private int mUserID;
	/**
	 * The handler can run many times (onStart, reload, refreshLoad), so this flag keeps the footer
	 * from being added to the ListView more than once.
	 */
	protected boolean hasFooter;
	private MyDialog mMyDialog;
	private ImageView mImDataEmptyDip;
	private TextView footerView;
	/**
	 * getBuyState fills this with the index path of the last-studied lecture, and the Success
	 * branch copies its courseid into ExamApplication.examidchapter1.
	 */
	public CurrentLocation location;
	private LinearLayout ll_bottom;
	private TextView tv_name;
	private TextView tv_play;
	/**
	 * Stays null until onServiceConnected runs.
	 */
	private DownloadHandoutService.DownloadBinder binder;
	private Intent service;
	/**
	 * Holds the lecture counts "TotalLectureCount" and "UserTotalLectureCount" read from
	 * "LectureProgress", despite the field names.
	 */
	private CourseProgress progress;

	public ChapterHandoutFragment() {
		super();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Persist the positions of expanded chapters as a ';'-separated list
		StringBuilder sb = new StringBuilder("");
		boolean flag = false;
		if (mTreeViewAdapter != null && mTreeViewAdapter.treeElementList != null) {
			for (int i = 0; i < mTreeViewAdapter.treeElementList.size(); i++) {
				flag = mTreeViewAdapter.treeElementList.get(i).isExpanded();
				if (flag) {
					sb.append(i).append(";");
				}
			}
			String state = sb.toString();
			// Removes the trailing ';'. For example, with positions 0 and 3 expanded, "0;3;"
			// becomes "0;3". When nothing is expanded the string stays empty. The indexes point
			// into the flattened list, so replaying them in ascending order inserts the children
			// exactly where they were when saved.
			if (state.length() > 1) {
				state = state.substring(0, state.length() - 1);
			}
			// Only mode 0 persists the state, which matches the handler: it restores the state
			// only in mode 0.
			if (bDownload == 0)
				MySharedPreferences.getMySharedPreferences(getActivity()).setValue("chapter_state_handout", state);

		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		findviewById();
		initPopupView();
		initData();
		initBinder();

	}

	@Override
	public void onStart() {
		super.onStart();
		// The list is fetched again on every start. Only initData and onReLoading show the loading
		// dialog, so a later start refreshes without it.
		Utils.executeTask(new StandardReportRunnable(mSubjecId, mUserID));

	}

	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.i("service disconnected", name + "");
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast requires the service's onBind to return a DownloadBinder.
			binder = (DownloadHandoutService.DownloadBinder) service;
			if (mTreeViewAdapter != null)
				mTreeViewAdapter.setHandoutBinder(binder);
		}
	};

	private void initBinder() {
		service = new Intent(getActivity(), DownloadHandoutService.class);
		getActivity().bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
		// bindService connects asynchronously, so binder is normally still null here; the
		// connection callback also hands it to the adapter once connected.
		if (mTreeViewAdapter != null)
			mTreeViewAdapter.setHandoutBinder(binder);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The connection field is set once when the object is created and never cleared, so this
		// unbind always runs and pairs with the bindService in initBinder.
		if (serviceConnection != null)
			getActivity().unbindService(serviceConnection);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Keeps the inflater, because findviewById uses it to inflate the list header.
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
		mTvChapterName = ((TextView) mRlHead.findViewById(R.id.chapter_tv_name));
		mTvChapterOver = ((TextView) mRlHead.findViewById(R.id.chapter_tv_over));
		mTvChapterAll = ((TextView) mRlHead.findViewById(R.id.chapter_tv_all));
		mMyListView = ((ListView) mainView.findViewById(R.id.capacity_report_exam_content_list));
		mRoundProgressBar3 = ((RoundProgressBar) mRlHead.findViewById(R.id.roundProgressBar3));

		mMyListView.setFocusable(false);
		mDataEmptyLin = ((LinearLayout) mainView.findViewById(R.id.data_empty_lin));
		mViewNetworkErro = mainView.findViewById(R.id.include_network);
		mReLoading = ((Button) mainView.findViewById(R.id.reLoading));
		mImDataEmptyDip = ((ImageView) mainView.findViewById(R.id.im_data_empty_dip));

		footerView = new TextView(getActivity());
		// The header is added only in mode 0, and this runs before initData attaches the adapter.
		if (bDownload == 0)
			mMyListView.addHeaderView(mRlHead);
		footerView.setPadding(20, 20, 20, 20);
		footerView.setTextColor(Color.parseColor("#B4B4B4"));
		footerView.setGravity(Gravity.CENTER);
		footerView.setBackgroundColor(Color.parseColor("#EEEEEE"));
		footerView.setClickable(true);
		// The footer opens OnLineTimeActivity with type 1. The Success branch switches its
		// clickability depending on ChapterInfo.
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), OnLineTimeActivity.class);
				intent.putExtra("type", 1);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
			}
		});
		ll_bottom = (LinearLayout) mainView.findViewById(R.id.ll_bottom);
		tv_name = (TextView) mainView.findViewById(R.id.tv_name);
		tv_play = (TextView) mainView.findViewById(R.id.tv_play);
		tv_play.setCompoundDrawablesWithIntrinsicBounds(null, null,
				getResources().getDrawable(R.drawable.chapter_look), null);

	}

	private void initData() {
		mMySharedPreferences = MySharedPreferences.getMySharedPreferences(getActivity());
		// These ids feed every StandardReportRunnable this fragment creates.
		mSubjecId = ExamApplication.getAccountInfo().subjectId;
		mUserID = ExamApplication.getAccountInfo().userId;
		mMyDialog.show();
		mReLoading.setOnClickListener(this);
		mMyDialog.show();
		// The adapter holds this exact list object. The Success branch clears and refills it in
		// place instead of replacing it.
		mList = new ArrayList<TreeElementInfo>();
		location = new CurrentLocation();
		mTreeViewAdapter = new ChapterTreeViewAdapter(getActivity(), R.layout.adapter_syncbook_item, mList, bDownload,
				false);
		mMyListView.setAdapter(mTreeViewAdapter);
		progress = new CourseProgress();
		mTvChapterName.setText(ExamApplication.currentExamName);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reLoading:
			onReLoading();
			break;
		default:
			break;
		}
	}

	private void onReLoading() {
		// Hides the error view and shows the dialog again before the new fetch.
		mViewNetworkErro.setVisibility(View.GONE);
		mMyDialog.show();
		Utils.executeTask(new StandardReportRunnable(mSubjecId, mUserID));
	}

	/**
	 * Maps "load" to 1, "vedio" to 2 and "jiangyi" to 3. Any other value, including null, gives
	 * mode 0.
	 */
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
	 * Redraws the rows without fetching anything.
	 */
	public void refreshVideoAdapter() {
		mTreeViewAdapter.notifyDataSetChanged();
	}

	/**
	 * Fetches again without showing the loading dialog.
	 */
	public void refreshLoad() {
		Utils.executeTask(new StandardReportRunnable(mSubjecId, mUserID));
	}

	class StandardReportRunnable implements Runnable {
		int SubjectId;
		int UserId;

		public StandardReportRunnable(int subjectId, int userId) {
			this.SubjectId = subjectId;
			this.UserId = userId;
		}

		@Override
		public void run() {
			// Does nothing if the fragment is no longer attached, because getString and
			// getActivity need an attached fragment.
			if (isAdded()) {
				String url = getStandardReportURL();
				try {
					HttpDownload downloader = new HttpDownload(url);
					StandardReportParser standardReportParser = new StandardReportParser();
					String content = downloader.getContent();
					// The second argument is true only in modes 2 and 3 (已下载): only queued or downloaded courses.
					HashMap<String, Object> hashMap = standardReportParser.parserDownloadCapter(content, bDownload == 2 || bDownload == 3);
					// A null result from the parser is reported as a failed load.
					if (hashMap == null) {
						handler.sendEmptyMessage(Failed);
					} else {
						final List<TreeElementInfo> SpecialFirstList = (List<TreeElementInfo>) hashMap
								.get("SpecialFirstList");
						// A missing or malformed "LastestCourseHistory" only skips the resume bar.
						// The outer work still goes on.
						try {
							final int siteid = new JSONObject(content).getJSONObject("LastestCourseHistory").getInt(
									"ChapterCourseSiteId");
							final int courseid = new JSONObject(content).getJSONObject("LastestCourseHistory").getInt(
									"ChapterCourseId");
							String strname = new JSONObject(content).getJSONObject("LastestCourseHistory").getString(
									"AllCourseSiteName");
							// Drops the first and last characters, removes the quotes and turns
							// commas into separators. For example, ["A","B"] becomes "A","B", then
							// A,B, then A  >  B.
							strname = strname.substring(1, strname.length() - 1);
							strname = strname.replaceAll("\"", "").replaceAll(",", "  >  ");
							final String name = strname;
							// A siteid of 0 means there is no history to resume. The bar is shown
							// only in mode 0.
							if (siteid != 0 && bDownload == 0) {
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {

										ll_bottom.setVisibility(View.VISIBLE);
										// Besides returning the purchase state, this call also
										// fills location for the handler.
										boolean bEnable = getBuyState(siteid, courseid, SpecialFirstList);
										tv_play.setEnabled(bEnable);
										ll_bottom.setEnabled(bEnable);
										if (bEnable) {
											tv_play.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources()
													.getDrawable(R.drawable.chapter_look), null);
											tv_name.setText(Html
													.fromHtml("<font color='#157efb'>继续上次学习:    </font>" + name));
										} else {
											tv_play.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources()
													.getDrawable(R.drawable.chapter_look_disable), null);
											tv_name.setText(Html
													.fromHtml("<font color='#999999'>继续上次学习:" + name + "     </font>"));
										}
										// Opens the web view with the DownloadInfo entries of the
										// chapter that contains courseid, using request code 546.
										ll_bottom.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View arg0) {
												Intent intent = new Intent(getActivity(),
														ChapterWebViewActivity.class);
												ArrayList<DownloadInfo> downloadInfoList = getListDownloadInfo(courseid);
												intent.putParcelableArrayListExtra("CCDownloadInfoList",
														downloadInfoList);
												intent.putExtra("siteId", siteid + "");
												getActivity().startActivityForResult(intent, 546);
												getActivity().overridePendingTransition(R.anim.animation_right_in,
														R.anim.animation);
											}
										});
									}
								});
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						mStandardReportInfo = (StandardReportInfo) hashMap.get("StandardReportInfo");
						// These reads sit outside the inner try, so a missing "LectureProgress" or
						// "ChapterInfo" jumps to the outer catch. That sends Failed even though
						// the tree parsed.
						progress.TotalCourseDuration = new JSONObject(content).getJSONObject("LectureProgress").getLong(
								"TotalLectureCount");
						progress.UserTotalCourseDuration = new JSONObject(content)
								.getJSONObject("LectureProgress")
								.getLong("UserTotalLectureCount");
						// Written on the worker thread and read by the handler only after the
						// Success message below.
						ChapterInfo = new JSONObject(content).getString("ChapterInfo");
						System.currentTimeMillis();
						Message msg = new Message();
						msg.what = Success;
						// Hands the parsed top-level list to the UI thread.
						msg.obj = SpecialFirstList;
						handler.sendMessage(msg);
					}

				} catch (Exception e) {
					handler.sendEmptyMessage(Failed);
					e.printStackTrace();
				}
			}

		}

		// Records the location of the lecture and reports whether it has been bought
		protected boolean getBuyState(final int examid, final int chapterCourseId,
				final List<TreeElementInfo> treeElementList0) {
			// Searches up to three tree levels depth-first for the lecture id. On every match it
			// sets location.index to "" for the top level, "i" for the second and "i,j" for the
			// third, and sets courseid to examid; a later match overwrites earlier ones. The
			// search stops at the first match whose buyState is 1. For example, a bought lecture
			// at child 1 of chapter 2 gives index "2" and true.
			boolean bought = false;
			outloop: for (int i = 0; i < treeElementList0.size(); i++) {
				if (chapterCourseId == treeElementList0.get(i).getLectureId()) {
					location.index = "";
					location.courseid = examid;
					if (treeElementList0.get(i).getBuyState() == 1) {
						bought = true;
						break outloop;
					}
				}
				List<TreeElementInfo> treeElementList1 = treeElementList0.get(i).getChildList();
				if (null != treeElementList1 && treeElementList1.size() != 0) {
					for (int j = 0; j < treeElementList1.size(); j++) {
						if (chapterCourseId == treeElementList1.get(j).getLectureId()) {
							location.index = new StringBuilder(String.valueOf(i)).toString();
							location.courseid = examid;
							if (treeElementList1.get(j).getBuyState() == 1) {
								bought = true;
								break outloop;
							}
						}
						List<TreeElementInfo> treeElementList2 = treeElementList1.get(j).getChildList();
						if (null != treeElementList2 && treeElementList2.size() != 0) {
							for (int n = 0; n < treeElementList2.size(); n++) {
								if (chapterCourseId == treeElementList2.get(n).getLectureId()) {
									location.index = new StringBuilder(String.valueOf(i)).append(",").append(j)
											.toString();
									location.courseid = examid;
									if (treeElementList2.get(n).getBuyState() == 1) {
										bought = true;
										break outloop;
									}
								}
							}
						}
					}
				}
			}
			return bought;
		}

		private String getStandardReportURL() {
			// The URL comes from a string resource with "2" filled into its format.
			return String.format(getString(R.string.url_chapter_vedio), "2");
		}
	}

	/**
	 * The what codes for the handler messages.
	 */
	private final int Success = 273;
	private final int Failed = 546;
	private final int SHOT = 819;
	/**
	 * Footer text from the response. The footer is updated only when this is non-empty.
	 */
	protected String ChapterInfo = "";

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Failed: {
				// The error view appears only when nothing has been loaded yet, so a failed
				// refresh keeps the list that is already shown. Mode 2 also hides the empty image.
				if (mList == null || mList.size() == 0) {
					mViewNetworkErro.setVisibility(View.VISIBLE);
					mMyListView.setVisibility(View.GONE);
					if (bDownload == 2) {
						mImDataEmptyDip.setVisibility(View.GONE);
					} else {
						mImDataEmptyDip.setVisibility(View.VISIBLE);
					}
				}
				mMyDialog.dismiss();
				break;
			}
			case Success: {
				mMyDialog.dismiss();
				List<TreeElementInfo> SpecialFirstList = (List<TreeElementInfo>) msg.obj;
				mMyListView.setVisibility(View.VISIBLE);
				// A separate copy of the top-level elements. getListDownloadInfo walks it, and it
				// does not change when expansion inserts children into mList.
				treeElementList0 = new ArrayList<TreeElementInfo>();
				for (int i = 0; i < SpecialFirstList.size(); i++) {
					treeElementList0.add(SpecialFirstList.get(i));
				}

				mList.clear();
				mList.addAll(SpecialFirstList);

				if (bDownload == 0) {
					String chapterState = MySharedPreferences.getMySharedPreferences(getActivity()).getValue(
							"chapter_state_handout", "");
					if (location != null)
						ExamApplication.examidchapter1 = location.courseid;
					if (!"".equals(chapterState)) {
						String[] split = chapterState.split(";");
						for (int i = 0; i < split.length; i++) {
							// Each saved index is replayed in order. notifyExapanded ignores any
							// index that is past the end of the list.
							int position = Integer.parseInt(split[i]);
							notifyExapanded(mList, position);
						}
					}
				}
				mTreeViewAdapter.setList(mList, bDownload, false);
				mTreeViewAdapter.notifyDataSetChanged();
				mViewNetworkErro.setVisibility(View.GONE);
				mTvChapterAll.setText("总知识点：" + progress.TotalCourseDuration + "个");
				mTvChapterOver.setText("已        学：" + progress.UserTotalCourseDuration + "个");
				// The ring is updated only when the total is above 1. With 0 or 1 it keeps its
				// previous max and progress.
				if ((int) progress.TotalCourseDuration > 1) {
					mRoundProgressBar3.setMax((int) progress.TotalCourseDuration);
					mRoundProgressBar3.setProgress((int) progress.UserTotalCourseDuration);
				}
				// Text ending in 完成 is shown as plain, non-clickable text. Any other non-empty
				// text gets the blue link and stays clickable.
				if (ChapterInfo.endsWith("完成")) {
					if (bDownload == 0)// 只在讲义有添加尾部
					{
						if (!hasFooter) {
							mMyListView.addFooterView(footerView);
							hasFooter = true;
						}
						footerView.setText(ChapterInfo);
					}
					footerView.setClickable(false);
				} else if (!"".equals(ChapterInfo)) {
					if (bDownload == 0)// 只在讲义有添加尾部
					{
						if (!hasFooter) {
							mMyListView.addFooterView(footerView);
							hasFooter = true;
						}
						footerView.setText(Html.fromHtml(ChapterInfo + "        <font color='#157efb'>上线时间  ></font>"));
					}
					footerView.setClickable(true);
				}
			}
			}

		}
	};

	/**
	 * For each top-level chapter, clears the result and collects that chapter and all its
	 * descendants, flattened up to three levels. It stops after the chapter that contains
	 * chapterCourseId. If nothing matches, the result holds the last chapter's entries; if
	 * treeElementList0 is empty, it is empty. treeElementList0 must already be set by a Success
	 * message.
	 */
	protected ArrayList<DownloadInfo> getListDownloadInfo(int chapterCourseId) {
		ArrayList<DownloadInfo> downloadInfoList = new ArrayList<DownloadInfo>();
		new DownloadInfo();
		for (int i = 0; i < treeElementList0.size(); i++) {
			final int m0 = i;
			// This clear at the start of each chapter is why only the matching chapter's entries
			// remain.
			downloadInfoList.clear();
			boolean found = false;
			if (chapterCourseId == treeElementList0.get(m0).getLectureId()) {
				found = true;
			}
			DownloadInfo download = new DownloadInfo(treeElementList0.get(m0).getVideoId(), treeElementList0.get(m0)
					.getChapterCourseId(), treeElementList0.get(m0).getLectureId(), treeElementList0.get(m0)
					.getLectureURL(), treeElementList0.get(m0).getExamSiteName(), treeElementList0.get(m0)
					.getExamSiteId(), getParentSiteId(treeElementList0.get(m0)), ExamApplication.getSubjectID());
			downloadInfoList.add(download);
			List<TreeElementInfo> treeElementList1 = treeElementList0.get(i).getChildList();
			if (null != treeElementList1 && treeElementList1.size() != 0) {
				for (int j = 0; j < treeElementList1.size(); j++) {
					final int m1 = j;
					if (chapterCourseId == treeElementList1.get(m1).getLectureId()) {
						found = true;
					}
					DownloadInfo download1 = new DownloadInfo(treeElementList1.get(m1).getVideoId(), treeElementList1
							.get(m1).getChapterCourseId(), treeElementList1.get(m1).getLectureId(), treeElementList1
							.get(m1).getLectureURL(), treeElementList1.get(m1).getExamSiteName(), treeElementList1
							.get(m1).getExamSiteId(), getParentSiteId(treeElementList1.get(m1)), ExamApplication
							.getSubjectID());
					downloadInfoList.add(download1);
					List<TreeElementInfo> treeElementList2 = treeElementList1.get(j).getChildList();
					if (null != treeElementList2 && treeElementList2.size() != 0) {
						for (int n = 0; n < treeElementList2.size(); n++) {
							final int m2 = n;
							if (chapterCourseId == treeElementList2.get(m2).getLectureId()) {
								found = true;
							}
							DownloadInfo download2 = new DownloadInfo(treeElementList2.get(m2).getVideoId(),
									treeElementList2.get(m2).getChapterCourseId(), treeElementList2.get(m2)
											.getLectureId(), treeElementList2.get(m2).getLectureURL(), treeElementList2
											.get(m2).getExamSiteName(), treeElementList2.get(m2).getExamSiteId(),
									getParentSiteId(treeElementList2.get(m2)), ExamApplication.getSubjectID());
							downloadInfoList.add(download2);
						}
					}
				}
			}
			// The break comes only after the whole chapter is collected, so siblings of the match
			// are included too.
			if (found) {
				break;
			}
		}
		return downloadInfoList;
	}

	private int getParentSiteId(TreeElementInfo treeElementInfo) {
		// Returns the site id of the topmost ancestor within two levels: the element's own id if
		// it has no parent, the parent's id if the parent is a root, otherwise the grandparent's
		// id.
		return (treeElementInfo.getParent() == null) ? treeElementInfo.getExamSiteId()
				: (treeElementInfo.getParent().getParent() == null) ? treeElementInfo.getParent().getExamSiteId()
						: treeElementInfo.getParent().getParent().getExamSiteId();
	}

	public void notifyExapanded(List<TreeElementInfo> treeElementList, int position) {
		// Toggles the element at position in the flattened list. A position past the end does
		// nothing.
		if (treeElementList.size() > position) {
			if (treeElementList.get(position).isExpanded()) {
				treeElementList.get(position).setExpanded(false);
				TreeElementInfo element = treeElementList.get(position);
				// Collapsing removes the following rows whose level is deeper than this element's,
				// which are its visible descendants, then renumbers the positions after it.
				int nextPositon = position + 1;
				ArrayList<TreeElementInfo> temp = new ArrayList<TreeElementInfo>();
				while (nextPositon < treeElementList.size() && element.getLevel() < treeElementList.get(nextPositon)
						.getLevel()) {
					temp.add(treeElementList.get(nextPositon));
					nextPositon++;
				}
				treeElementList.removeAll(temp);
				for (int i = position + 1; i < treeElementList.size(); i++) {
					treeElementList.get(i).setPosition(i);
				}
			} else {
				// Expanding inserts only the direct children right after the element, at level+1
				// and collapsed, then renumbers. For example, [A, B] with A's children a1 and a2
				// becomes [A, a1, a2, B], with positions 1 to 3 updated.
				TreeElementInfo obj = treeElementList.get(position);
				obj.setExpanded(true);
				int level = obj.getLevel();
				int nextLevel = level + 1;
				ArrayList<TreeElementInfo> tempList = (ArrayList<TreeElementInfo>) obj.getChildList();
				for (int i = 0; i < tempList.size(); i++) {
					TreeElementInfo element = tempList.get(i);
					element.setLevel(nextLevel);
					element.setExpanded(false);
					treeElementList.add(position + i + 1, element);
				}
				for (int i = position + 1; i < treeElementList.size(); i++) {
					treeElementList.get(i).setPosition(i);
				}
			}

		}
	}

}
