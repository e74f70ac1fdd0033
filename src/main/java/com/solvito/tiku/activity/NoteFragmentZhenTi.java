/*
 * Shows the user's favorited past-exam questions for the current subject as a paged list. Each
 * page comes from a server, and the raw first-page JSON is cached in shared preferences. At
 * start-up any cached reply is shown at once, and a server request is made either way.
 * SpacialExamRunnalbe builds the URL from currentPage0, parses the reply with parserCollect and
 * posts the result to mHandler. The handler replaces the list for page 1 and appends later pages,
 * switching between the list and the empty view. Scrolling to the end while idle asks for the next
 * page until the row count reaches pager.TotalSum.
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

public class NoteFragmentZhenTi extends Fragment implements AbsListView.OnScrollListener{
	
	private View mainView ;
	private Activity mainActivity ;
	private LayoutInflater inflater;
	private SubjectListView mListView;
	private LinearLayout mEmpty;
	private TextView mEmptyDip;
	private MyDialog mMyDialog = null;
	private CollectAdapter collectAdapter;
	private List<CollectItem> mListData;
	private MySharedPreferences mMySharedPreferences;
	/**
	 * Number of the last page requested. It starts at 0 and getFavorURL raises it before each
	 * request. It is lowered after a failed later page, and a value of 1 marks a replace-and-cache
	 * load.
	 */
	public int currentPage0;
	private View mFootView;
	private int mLastItem, mFirstItem;
	private String valueData = "";
	/**
	 * Totals from the last parsed reply, from the cache or the server. TotalSum caps load-more,
	 * and the field stays null until initData creates it.
	 */
	private Pager pager=null;
	
	/**
	 * Message codes: SUECESS starts a new list, SUECESS2 appends a further page and FAILED keeps
	 * whatever is already shown.
	 */
	private final int SUECESS = 0x111;
	private final int FAILED = 0x222;
	private final int SUECESS2 = 0x555;
	
	/**
	 * A no-argument Handler is bound to the looper of the thread that builds the fragment, so
	 * these view updates run there rather than in the fetching task.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUECESS:
				mMyDialog.dismiss();
				List<CollectItem> SpecialFirstList = (List<CollectItem>) msg.obj;
				// A page-1 result starts a fresh list, so a server page 1 that follows cached rows
				// replaces them instead of duplicating them.
				mListData = new ArrayList<CollectItem>();
				if (SpecialFirstList != null) {
					mListData.addAll(SpecialFirstList);
				}
				if (mListData.size() == 0) {
					mEmpty.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				} else {
					mEmpty.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					// setList keeps this same list object, so the rows that SUECESS2 appends to
					// mListData are the ones the adapter reads.
					collectAdapter.setList(mListData);
					collectAdapter.notifyDataSetChanged();
					mFootView.setVisibility(View.GONE);
					mListView.removeFooterView(mFootView);
				}
				break;
			case FAILED:
				mMyDialog.dismiss();
				// A failed request leaves rows already shown, such as cached ones, visible; the
				// empty view appears only when nothing is loaded.
				if (mListData != null && mListData.size() != 0) {
					mEmpty.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
				} else {
					mEmpty.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				}
				mFootView.setVisibility(View.GONE);
				mListView.removeFooterView(mFootView);
				break;
			case SUECESS2:
				mMyDialog.dismiss();
				List<CollectItem> SpecialFirstList02 = (List<CollectItem>) msg.obj;
				if (SpecialFirstList02 != null) {
					// Appends to the list created by the page-1 load; a null page adds nothing but
					// still updates visibility.
					mListData.addAll(SpecialFirstList02);
				}
				if (mListData.size() == 0) {
					mEmpty.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				} else {
					mEmpty.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					collectAdapter.setList(mListData);
					collectAdapter.notifyDataSetChanged();
					mFootView.setVisibility(View.GONE);
					mListView.removeFooterView(mFootView);
				}
				break;

			}
		}

	};
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Order matters here: the list and adapter exist before the footer is added, and the
		// dialog exists before initData may show it.
		mainActivity = getActivity();
		findViewById();
		initView();
		initPopupView();
		initData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
					Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.activity_error_collectiontwo, null);
		// Kept so CollectAdapter.getView can inflate rows with it.
		this.inflater = inflater;
		return mainView;
	}

	private void initPopupView() {
	   	mMyDialog = new MyDialog(mainActivity, R.style.dialog, true);
	   	mMyDialog.setTextTip(getString(R.string.tip_areaexam_loading));		
	}

	@Override
	public void onStart() {
		super.onStart();

		//设置背景
		if (ConfigExam.bNightMode) {
			mainView.findViewById(R.id.container_root).setBackgroundResource(R.color.yj_mainbg_night);
		} else {
			mainView.findViewById(R.id.container_root).setBackgroundResource(R.color.yj_mainbg_light);
		}
	}

	private void findViewById() {
		mListView = (SubjectListView) mainView
				.findViewById(R.id.detail_list);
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
		mListView.addFooterView(mFootView);
	}

	private void initData() {
		pager = new Pager();
		// The key joins userId, subjectId and a fixed tag with #$$#, so each user and subject pair
		// has its own cached first page.
		valueData = mMySharedPreferences.getValue("" + ExamApplication.getAccountInfo().userId
				+ "#$$#" + ExamApplication.getAccountInfo().subjectId + "#$$#"+"NoteActivityZhentiTwo", "");
		// Without a cache the loading dialog covers the first request; with one, the cached rows
		// show first and the same request refreshes them.
		if ("".equals(valueData)) {
			mMyDialog.show();
			Utils.executeTask(new SpacialExamRunnalbe(
					ExamApplication.getAccountInfo().subjectId, ExamApplication.getAccountInfo().userId));
		} else {
			showCacheZhenti(valueData);
			Utils.executeTask(new SpacialExamRunnalbe(
					ExamApplication.getAccountInfo().subjectId, ExamApplication.getAccountInfo().userId));
		}
	}

	/**
	 * Routes cached data through the handler's SUECESS path, like a server reply. Parsing also
	 * fills pager, so load-more limits hold before the server answers; a parse failure gives a
	 * null list and the empty view.
	 */
	private void showCacheZhenti(String value) {
		List<CollectItem> SpecialFirstList = parserCollect(value);
		Message msg = new Message();
		msg.what = SUECESS;
		msg.obj = SpecialFirstList;
		mHandler.sendMessage(msg);

	}

	/**
	 * Returns null on a JSONException; pager fields are updated only when the "Pager" object
	 * parses, otherwise they keep earlier values.
	 */
	private List<CollectItem> parserCollect(String value) {
		List<CollectItem> listCC = new ArrayList<CollectItem>();
		JSONArray jArr;
		CollectItem cItem;
		try {
			jArr = new JSONObject(value).getJSONArray("FavorList");

			for (int i = 0; i < jArr.length(); i++) {
				cItem = new CollectItem();
				cItem.QuestionId = jArr.getJSONObject(i).getInt("QuestionId");
				cItem.PaperId = jArr.getJSONObject(i).getInt("PaperId");
				cItem.PaperName = jArr.getJSONObject(i).getString("PaperName");
				cItem.OrderNumber = jArr.getJSONObject(i).getInt("OrderNumber");
				listCC.add(cItem);
			}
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
	
	public void onResume() {
		super.onResume();

	}
	
	class ViewHolder {
		TextView mTvImage;
		TextView mTvPaperName;
	}

	public class CollectAdapter extends BaseAdapter {
		ViewHolder holder;
		List<CollectItem> mList = null;

		public CollectAdapter() {
			mList = new ArrayList<CollectItem>();
		}

		public void setList(List<CollectItem> cItem) {
			mList = cItem;
		}

		public int getCount() {
			return mList.size();
		}

		/**
		 * Returns the position, not the CollectItem; getView and the click handler read mList
		 * directly.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled: a new row inflates its views once and stores them in a ViewHolder
		 * tag, and a recycled row reuses that tag.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.view_collect_two,
						null);
				holder = new ViewHolder();
				holder.mTvImage = (TextView) convertView
						.findViewById(R.id.tv_look);
				holder.mTvPaperName = (TextView) convertView
						.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final CollectItem cItem = mList.get(position);
			// The label is the question's order number in parentheses followed by the paper name;
			// for example, OrderNumber 7 reads "(第7题)" before the name.
			holder.mTvPaperName.setText("(第"+cItem.OrderNumber + "题)" + cItem.PaperName);
			
			// The listener is replaced on every bind, so a recycled row opens the item now at its
			// position.
			holder.mTvImage.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					CollectItem collectItem = mList.get(position);

					Bundle bundle = new Bundle();
					bundle.putInt("SubjectID", ExamApplication.getAccountInfo().subjectId);
					bundle.putInt("PaperId", collectItem.PaperId);
					bundle.putString("DisplayTitle",
							getString(R.string.tip_past_exam_title));
					bundle.putInt("ExamType",
							2);
					bundle.putString("ParseMark",
							"PaperResult");
					bundle.putInt("QuestionID",
							collectItem.QuestionId);
					// Bundle keys hold one value, so this String replaces the int stored under
					// SubjectID above.
					bundle.putString("SubjectID", ExamApplication.getAccountInfo().subjectId+"");
					bundle.putString("PaperID",
							collectItem.PaperId + "");
					// AnalysisModle is added only when the current subject id is 1; otherwise the
					// key is absent.
					if(Utils.getCurrentSubjectId()==1){
						bundle.putBoolean("AnalysisModle", true);
					}
					
					IntentUtil.startDisplayAnalysisActivity(mainActivity, bundle);
					
				}
			});
			return convertView;
		}
	}

	// 滚动监听
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// mLastItem is one past the last visible row; for example, first row 5 with 7 rows visible
		// gives 12.
		mLastItem = firstVisibleItem + visibleItemCount;
		mFirstItem = firstVisibleItem;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// mLastItem counts SubjectListView's header row too, and the footer is removed after every
		// load, so the last item being the last visible row means mLastItem - 1 equals the item
		// count, e.g. 10 items plus the header gives mLastItem 11.
		if (mLastItem - 1 == mListData.size()
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// For example, with 10 rows loaded and TotalSum 23 the next page is requested; at 23
			// rows no further request is made.
			if (mListData.size() < pager.TotalSum) {
				// The footer is added back only for a real load, and the handler removes it again
				// after each reply.
				mListView.addFooterView(mFootView);
				refreshLoadMoreList();
			}
		}
	}

	private void refreshLoadMoreList() {
		// The footer serves as the loading indicator until the handler hides and removes it.
		mFootView.setVisibility(View.VISIBLE);
		Utils.executeTask(new SpacialExamRunnalbe(
				ExamApplication.getAccountInfo().subjectId, ExamApplication.getAccountInfo().userId));
	}

	/**
	 * Fetches one page of favorites for the given subject and user and reports the result to
	 * mHandler.
	 */
	class SpacialExamRunnalbe implements Runnable {
		int SubjectID;
		int UserID;

		public SpacialExamRunnalbe(int subjectID, int userID) {
			this.SubjectID = subjectID;
			this.UserID = userID;
		}

		public void run() {
			// getString in getFavorURL needs an attached fragment; returning here also leaves
			// currentPage0 unchanged.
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
				// A null list means the reply did not parse, so it is handled like a failed
				// request.
				if (SpecialFirstList == null) {
					if (currentPage0 > 1) currentPage0--;
					mHandler.sendEmptyMessage(FAILED);
					return;
				}
				Message msg = new Message();
				// Only page 1 rewrites the cache, with the raw reply text, so the cache never
				// holds appended pages.
				if (NoteFragmentZhenTi.this.currentPage0 == 1) {
					mMySharedPreferences.setValue(""+ ExamApplication.getAccountInfo().userId+ "#$$#"
							+ ExamApplication.getAccountInfo().subjectId + "#$$#" + "NoteActivityZhentiTwo", content);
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
		private String getFavorURL(String md5) {
			// The page counter advances before the request is built, so the first request asks for
			// page 1 and each load-more asks for the next page; a failed later page is stepped back
			// in run.
			currentPage0++;
			String params = "";
			if(!isAdded()){
				return params;
			}
			// The url_note_two template takes, in order, the user id, the subject id, the constant
			// 1, the page number just advanced and 10.
			params = String.format(
					getString(R.string.url_note_two),
					UserID, SubjectID, 1, currentPage0, 10);
			return params;
		}

	}

	/**
	 * Paging totals read from the reply's "Pager" object; only TotalSum is read in this file.
	 */
	class Pager {
		public int PageIndex;
		public int PageCount;
		public int TotalSum;
	}

}
