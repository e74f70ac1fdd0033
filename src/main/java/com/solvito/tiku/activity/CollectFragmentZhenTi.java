/*
 * Shows the user's collected exam questions as a paged list, filled first from a JSON reply cached
 * in shared preferences and then from the server. Each onResume resets paging and starts a
 * SpacialExamRunnalbe through Utils.executeTask. That runnable raises currentPage0, downloads and
 * parses the reply with parserCollect, and posts SUECESS (replace the list and cache page 1),
 * SUECESS2 (append) or FAILED to mHandler. Only the handler changes views: it switches between the
 * list and the empty panel and detaches the load-more footer. Scrolling to the last row while idle
 * re-adds the footer and fetches the next page while fewer than Pager.TotalSum items are held.
 */
package com.solvito.tiku.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.CollectItem;
import com.solvito.tiku.util.ConfigExam;
import com.solvito.tiku.util.IntentUtil;
import com.solvito.tiku.util.MySharedPreferences;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;
import com.solvito.tiku.view.SubjectListView;
import com.solvito.zhaobiao.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectFragmentZhenTi extends Fragment implements AbsListView.OnScrollListener {

	/**
	 * Replaced by a new list on SUECESS and extended in place on SUECESS2; the adapter is handed
	 * this same object after each change.
	 */
	private List<CollectItem> mListData;
	private MySharedPreferences mMySharedPreferences;
	/**
	 * Message codes for mHandler: SUECESS replaces the list, SUECESS2 appends a later page, FAILED
	 * only restores the views.
	 */
	private final int SUECESS = 0x111;
	private final int FAILED = 0x222;
	private final int SUECESS2 = 0x555;
	private MyDialog mMyDialog;
	private CollectAdapter collectAdapter;
	private LinearLayout mEmpty;
	private TextView mEmptyDip;
	private SubjectListView mListView;
	private int mFirstItem;
	/**
	 * One past the index of the last visible row, set by onScroll and read by
	 * onScrollStateChanged.
	 */
	private int mLastItem;
	private View mFootView;
	private String valueData = "";
	private Pager pager = null;
	private Activity mainActivity;
	private View mainView;
	private LayoutInflater inflater;
	/**
	 * Page most recently requested: 0 after initData, raised in getFavorURL before each download
	 * and stepped back when a page above 1 fails.
	 */
	public int currentPage0;

	/**
	 * Bound to the looper of the thread that constructs the fragment. Each path dismisses the
	 * loading dialog; the non-empty success paths and FAILED also hide and detach the footer.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			List<CollectItem> SpecialFirstList;
			switch (msg.what) {
			case SUECESS:
				mMyDialog.dismiss();
				SpecialFirstList = (List<CollectItem>) msg.obj;
				// A fresh list, so a null result from a failed parse becomes empty and shows the
				// empty panel.
				mListData = new ArrayList<CollectItem>();
				if (SpecialFirstList != null) {
					mListData.addAll(SpecialFirstList);
				}
				if (mListData.size() == 0) {
					mEmpty.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
					break;
				}
				mEmpty.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				collectAdapter.setList(mListData);
				collectAdapter.notifyDataSetChanged();
				mFootView.setVisibility(View.GONE);
				mListView.removeFooterView(mFootView);
				break;
			case FAILED:
				mMyDialog.dismiss();
				// Leaves already shown items, such as cached ones, in place and falls back to the
				// empty panel only when nothing has loaded.
				if (mListData == null || mListData.size() == 0) {
					mEmpty.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				} else {
					mEmpty.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
				}
				mListView.removeFooterView(mFootView);
				mFootView.setVisibility(View.GONE);
				
				break;
			case SUECESS2:
				mMyDialog.dismiss();
				SpecialFirstList = (List<CollectItem>) msg.obj;
				if (SpecialFirstList != null) {
					// Relies on mListData already holding the earlier pages, set in findViewById
					// and on every SUECESS.
					mListData.addAll(SpecialFirstList);
				}
				if (mListData.size() == 0) {
					mEmpty.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
					break;
				}
				mEmpty.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				collectAdapter.setList(mListData);
				collectAdapter.notifyDataSetChanged();
				mFootView.setVisibility(View.GONE);
				mListView.removeFooterView(mFootView);
				break;
			}
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mainActivity = getActivity();
		// findViewById must run before initView, which adds the footer to mListView, and the
		// dialog must exist before onResume's initData shows it.
		findViewById();
		initView();
		initPopupView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
									   Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.activity_error_collectiontwo, null);
		// Kept because CollectAdapter.getView inflates its rows with it.
		this.inflater = inflater;
		return mainView;
	}

	private void initPopupView() {
		mMyDialog = new MyDialog(mainActivity, R.style.dialog, true);
		mMyDialog.setTextTip(this.getString(R.string.tip_areaexam_loading));
	}

	public void onStart() {
		super.onStart();
		if (ConfigExam.bNightMode) {
			mainView.findViewById(R.id.container_root).setBackgroundResource(
					R.color.yj_mainbg_night);
		} else {
			mainView.findViewById(R.id.container_root).setBackgroundResource(
					R.color.yj_mainbg_light);
		}
	}

	private void findViewById() {
		mListView = (SubjectListView) mainView.findViewById(R.id.detail_list);
		mEmpty = (LinearLayout) mainView.findViewById(R.id.personal_empty);
		mEmptyDip = (TextView) mainView.findViewById(R.id.EmptyDip);
		mEmptyDip.setText("暂无收藏");
		mMySharedPreferences = MySharedPreferences
				.getMySharedPreferences(mainActivity);
		collectAdapter = new CollectAdapter();
		mListData = new ArrayList<CollectItem>();
		mListView.setOnScrollListener(this);
		mListView.setAdapter(collectAdapter);
	}

	private void initView() {
		mFootView = LayoutInflater.from(mainActivity).inflate(
				R.layout.load_more, null);
		// The list starts with the footer attached; the handler detaches it after a load and
		// onScrollStateChanged adds it back.
		mListView.addFooterView(mFootView);
	}

	private void initData() {
		// A new Pager and page 0 on every call, so each resume restarts at page 1; TotalSum stays
		// 0 until a reply or the cache is parsed, which blocks load-more meanwhile.
		pager = new Pager();
		currentPage0 = 0;
		// Cache key example: user 42 and subject 7 give "42#$$#7#$$#CollectActivityZhentiTwo", the
		// same key the runnable writes page 1 under.
		valueData = mMySharedPreferences.getValue(ExamApplication
				.getAccountInfo().userId
				+ "#$$#"
				+ ExamApplication.getAccountInfo().subjectId
				+ "#$$#"
				+ "CollectActivityZhentiTwo", "");
		// With no cache the loading dialog covers the fetch; with a cache the stored first page
		// shows at once and the fetch then replaces it.
		if ("".equals(valueData)) {
			mMyDialog.show();
			
			Utils.executeTask(new SpacialExamRunnalbe(ExamApplication.getAccountInfo().subjectId, ExamApplication.getAccountInfo().userId));
		} else {
			showCacheZhenti(valueData);
			
			Utils.executeTask(new SpacialExamRunnalbe(ExamApplication.getAccountInfo().subjectId, ExamApplication.getAccountInfo().userId));
		}
	}

	private void showCacheZhenti(String value) {
		// Parses on the calling thread and posts SUECESS, so cached and downloaded first pages
		// share one display path; parsing also fills pager from the cached reply.
		List<CollectItem> SpecialFirstList = parserCollect(value);
		Message msg = new Message();
		msg.what = SUECESS;
		msg.obj = SpecialFirstList;
		mHandler.sendMessage(msg);
	}

	/**
	 * Parses the FavorList entries and Pager totals. On any JSON error null is returned and pager
	 * keeps its previous values, so a bad reply yields null rather than an exception.
	 */
	private List<CollectItem> parserCollect(String value) {
		List<CollectItem> listCC = new ArrayList<CollectItem>();
		try {
			

			JSONArray jArr = new JSONObject(value).getJSONArray("FavorList");


			// Every element needs QuestionId, PaperId, PaperName and OrderNumber; one missing key
			// makes the whole call return null.
			for (int i = 0; i < jArr.length(); i++) {
				CollectItem cItem = new CollectItem();
				cItem.QuestionId = jArr.getJSONObject(i).getInt("QuestionId");
				cItem.PaperId = jArr.getJSONObject(i).getInt("PaperId");
				cItem.PaperName = jArr.getJSONObject(i).getString("PaperName");
				cItem.OrderNumber = jArr.getJSONObject(i).getInt("OrderNumber");
				listCC.add(cItem);
			}
			
			// The text is parsed a second time for Pager; without it null is returned even though
			// the items were read.
			JSONObject jObj = new JSONObject(value).getJSONObject("Pager");

			pager.PageIndex = jObj.getInt("PageIndex");
			pager.PageCount = jObj.getInt("PageCount");
			pager.TotalSum = jObj.getInt("TotalSum");

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return listCC;
	}

	@Override
	public void onResume() {
		// initData runs on every resume, so coming back to the fragment reloads from page 1.
		initData();
		super.onResume();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		mLastItem = firstVisibleItem + visibleItemCount;
		mFirstItem = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// Fires when the last data row is the last visible row. SubjectListView's header is row 0
		// and the footer is removed after each load, so that is firstVisibleItem +
		// visibleItemCount - 1 equal to the data count. Example: 10 items, first visible 4,
		// visible count 7 gives 11 - 1 = 10.
		if ((mLastItem - 1) == mListData.size()
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// Example: TotalSum 25 with 20 items held requests the next page; at 25 items nothing
			// more is fetched.
			if (mListData.size() < pager.TotalSum) {
				mListView.addFooterView(mFootView);
				refreshLoadMoreList();
			}
		}
	}

	private void refreshLoadMoreList() {
		mFootView.setVisibility(View.VISIBLE);
		
		Utils.executeTask(new SpacialExamRunnalbe(ExamApplication.getAccountInfo().subjectId, ExamApplication.getAccountInfo().userId));
	}

	public class CollectAdapter extends BaseAdapter {
		/**
		 * Overwritten on each getView call and used only within that call.
		 */
		ViewHolder holder;
		List<CollectItem> mList = null;

		public CollectAdapter() {
			mList = new ArrayList<CollectItem>();
		}

		public void setList(List<CollectItem> list) {
			mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the CollectItem.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.view_collect_two, null);
				holder = new ViewHolder();
				holder.mTvImage = (TextView) convertView.findViewById(R.id.tv_look);
				holder.mTvPaperName = (TextView) convertView
						.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			CollectItem cItem = mList.get(position);
			// OrderNumber 5 and PaperName "X" render as "(第5题)X".
			holder.mTvPaperName.setText("(第" + cItem.OrderNumber + "题)"
					+ cItem.PaperName);
			// A new listener per bind captures this row's position and reads mList at click time.
			holder.mTvImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CollectItem collectItem = mList.get(position);
					Bundle bundle = new Bundle();
					bundle.putInt("SubjectID", ExamApplication.getAccountInfo().subjectId);
					bundle.putInt("PaperId", collectItem.PaperId);
					bundle.putString("DisplayTitle",
							getString(R.string.tip_past_exam_title));
					bundle.putInt("ExamType", 2);
					bundle.putString("ParseMark", "PaperResult");
					bundle.putInt("QuestionID", collectItem.QuestionId);
					bundle.putString("SubjectID", ExamApplication.getAccountInfo().subjectId + "");
					bundle.putString("PaperID", collectItem.PaperId + "");

					// AnalysisModle is added only when Utils.getCurrentSubjectId() returns 1.
					if (Utils.getCurrentSubjectId() == 1) {
						bundle.putBoolean("AnalysisModle", true);
					}

					IntentUtil.startDisplayAnalysisActivity(mainActivity,
							bundle);
				}
			});
			return convertView;
		}
	}

	/**
	 * Totals from the last parsed reply; TotalSum bounds load-more in onScrollStateChanged.
	 */
	class Pager {
		public int PageCount;
		public int PageIndex;
		public int TotalSum;

	}

	/**
	 * Fetches one page for the given subject and user; which page comes from the shared
	 * currentPage0, not from a constructor argument.
	 */
	class SpacialExamRunnalbe implements Runnable {

		int SubjectID;
		int UserID;

		public SpacialExamRunnalbe(int subjectID, int userID) {
			SubjectID = subjectID;
			UserID = userID;
		}

		@Override
		public void run() {

			// getString and the resources need an attached Activity, so the request is skipped
			// once the fragment is detached.
			if(!isAdded()){
				return;
			}
			String Md5 = Utils.buildSecureCode("GetFavor");
			String url = getFavorURL(Md5);
			HttpDownload downloader;
			try {
				downloader = new HttpDownload(url);
				String content = downloader.getContent();
				List<CollectItem> SpecialFirstList = parserCollect(content);
				if (SpecialFirstList == null) {
					// Only pages above 1 are stepped back; page 1 stays, and the next onResume
					// resets the count anyway.
					if (currentPage0 > 1) currentPage0--;
					mHandler.sendEmptyMessage(FAILED);
					return;
				}
				Message msg = new Message();
				// Only the first page is written to the cache and replaces the list; later pages
				// are appended by SUECESS2. initData resets currentPage0, so a later onResume
				// fetches page 1 again.
				if (currentPage0 == 1) {
					mMySharedPreferences.setValue(ExamApplication
							.getAccountInfo().userId
							+ "#$$#"
							+ ExamApplication.getAccountInfo().subjectId
							+ "#$$#" + "CollectActivityZhentiTwo", content);
					msg.what = SUECESS;
					msg.obj = SpecialFirstList;
					mHandler.sendMessage(msg);
				} else {
					msg.what = SUECESS2;
					msg.obj = SpecialFirstList;
					mHandler.sendMessage(msg);
				}

			} catch (Exception e) {
				// A failed later page steps currentPage0 back, so the next scroll asks for it again.
				if (currentPage0 > 1) currentPage0--;
				mHandler.sendEmptyMessage(FAILED);
				e.printStackTrace();
			}
		}

		private String getFavorURL(String Md5) {
			// Raised before the isAdded check, so the counter moves even when an empty URL is
			// returned. Example: the first request after initData asks for page 1 and the next
			// load-more for page 2.
			currentPage0++;
			if(!isAdded()){
				return "";
			}
			// Fills R.string.url_favor_two with the user id, the subject id, the literal 1, the
			// page number and the literal 10, in that order.
			return String.format(
					getString(R.string.url_favor_two), UserID,
					SubjectID, 1, currentPage0, 10);
		}
	}

	class ViewHolder {
		TextView mTvPaperName;
		TextView mTvImage;
	}

}
