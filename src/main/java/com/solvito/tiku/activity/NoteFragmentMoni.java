/*
 * Shows a paged list of the user's notes in a fragment, filled first from a cached JSON page in
 * shared preferences and then from the server. onActivityCreated binds the views, adds a loading
 * footer, builds the dialog and calls initData. initData shows any cached page and starts
 * SpacialExamRunnalbe. The runnable parses the response into CollectItems and the shared pager,
 * caches page 1, and posts SUECESS, SUECESS2 or FAILED to mHandler. mHandler replaces or extends
 * mListData and switches between the list and the empty view. Scrolling to the end while fewer
 * than TotalSum notes are held fetches another page, and tapping a row opens the analysis screen
 * for that question.
 */
package com.solvito.tiku.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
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

/**
 * Implements OnScrollListener so that it receives mListView's scroll events; findViewById
 * registers it as the listener.
 */
public class NoteFragmentMoni extends Fragment implements OnScrollListener{
	private MyDialog mMyDialog;
	private LinearLayout mEmpty;
	private TextView mEmptyDip;
	private SubjectListView mListView;
	private CollectAdapter collectAdapter;
	private List<CollectItem> mListData;
	private MySharedPreferences mMySharedPreferences;
	/**
	 * Holds the cached JSON of page 1, or "" when nothing is cached for this account and subject.
	 */
	private String valueData = "";

	/**
	 * Created in initData and filled by parserCollect; its TotalSum decides whether scrolling
	 * loads another page.
	 */
	private Pager pager = null;
	class Pager{
		public int PageCount;
		public int PageIndex;
		public int TotalSum;
	}
	
	private View mFootView;
	private int mFirstItem, mLastItem;
	/**
	 * The last page number requested. It starts at 0, and getFavorURL raises it before each
	 * request, so the first request asks for page 1.
	 */
	public int currentPage0;
    private LayoutInflater inflater;
    private View mainView;
    private Activity mainActivity;
     @Override
     public void onActivityCreated(Bundle savedInstanceState) {
    	 super.onActivityCreated(savedInstanceState);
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
     	// Kept for CollectAdapter.getView, which inflates each row with it.
     	this.inflater = inflater;
     	return mainView;
     }
	private void initPopupView(){
		mMyDialog = new MyDialog(mainActivity, R.style.dialog, true);
		mMyDialog.setTextTip(getString(R.string.tip_areaexam_loading));
	}
    @Override
    public void onStart() {
    	super.onStart();
 		// Runs on every start, so a change of night mode takes effect when the user returns to
 		// this screen.
 		if(ConfigExam.bNightMode)
 			this.mainView.findViewById(R.id.container_root).setBackgroundResource(R.color.yj_mainbg_night);
		else
			this.mainView.findViewById(R.id.container_root).setBackgroundResource(R.color.yj_mainbg_light);
    }

	private static final int SUECESS = 0x111;
	private static final int FAILED = 0x222;
	private static final int SUECESS2 = 0x555;
	
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUECESS:
				mMyDialog.dismiss();
				List<CollectItem> SpecialFirstList = (List<CollectItem>) msg.obj;
				// SUECESS starts a new list, so a fresh page 1, from the cache or the server,
				// replaces the rows shown before.
				mListData = new ArrayList<CollectItem>();
				if (SpecialFirstList != null){
					mListData.addAll(SpecialFirstList);
				}
				if (mListData.size() == 0) {
					mEmpty.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				} else {
					mEmpty.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					// setList hands the adapter this same list object, so a later addAll in
					// SUECESS2 changes what the adapter reads.
					collectAdapter.setList(mListData);
					collectAdapter.notifyDataSetChanged();
					mFootView.setVisibility(View.GONE);
					// The footer is removed after each page; onScrollStateChanged adds it back
					// before the next fetch.
					mListView.removeFooterView(mFootView);
				}
				break;
			case FAILED:
				mMyDialog.dismiss();
				// A failure keeps whatever is already shown, and the empty view appears only when
				// no notes are held.
				if (mListData == null || mListData.size() == 0) {
					mEmpty.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				} else {
					mEmpty.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
				}
				mFootView.setVisibility(View.GONE);
				mListView.removeFooterView(mFootView);
				break;
			case SUECESS2:
				mMyDialog.dismiss();
				List<CollectItem> SpecialFirstList2 = (List<CollectItem>) msg.obj;
				if (SpecialFirstList2 != null){
					// SUECESS2 appends a later page to the current list. For example, 10 held plus
					// 10 from page 2 gives 20 rows.
					mListData.addAll(SpecialFirstList2);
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
			default:
				break;
			}
		}
	};

	 private void findViewById(){
		 mListView=(SubjectListView) mainView.findViewById(R.id.detail_list);
		 mEmpty = (LinearLayout) mainView.findViewById(R.id.personal_empty);
		 mEmptyDip = (TextView) mainView.findViewById(R.id.EmptyDip);
		 mEmptyDip.setText("暂无笔记");
		 mMySharedPreferences = MySharedPreferences.getMySharedPreferences(mainActivity);
		 collectAdapter = new CollectAdapter();
		 // Starts empty, so the size checks in onScrollStateChanged work before any page arrives.
		 mListData = new ArrayList<CollectItem>();
		 mListView.setOnScrollListener(this);
		 mListView.setAdapter(collectAdapter);
		
	 }

	private void initView(){
		mFootView = LayoutInflater.from(mainActivity).inflate(R.layout.load_more, null);
		// Added at setup and removed by mHandler once the first page or a failure arrives.
		mListView.addFooterView(mFootView);
	}

	private void initData() {
		pager = new Pager();
		// The key joins user id, subject id and a fixed suffix, so each account and subject pair
		// has its own cached page 1.
		valueData = mMySharedPreferences.getValue(ExamApplication.getAccountInfo().userId + "#$$#"
				+ ExamApplication.getAccountInfo().subjectId
				+ "#$$#" + "NoteActivityMoniTwo", "");
			// With no cache the loading dialog is shown. With a cache, the cached page is shown at
			// once and page 1 is still fetched again to refresh it.
			if ("".equals(valueData)){
				mMyDialog.show();
				Utils.executeTask(new SpacialExamRunnalbe(ExamApplication.getAccountInfo().subjectId,ExamApplication.getAccountInfo().userId));
			}else {
				showCacheMoni(valueData);
				Utils.executeTask(new SpacialExamRunnalbe(ExamApplication.getAccountInfo().subjectId,ExamApplication.getAccountInfo().userId));
			}
	}
	private void showCacheMoni(String value2) {
		// Parsing the cache also fills pager, so TotalSum is known before the network reply.
		List<CollectItem> SpecialFirstList = parserCollect(value2);
		Message msg = new Message();
		msg.what = SUECESS;
		msg.obj = SpecialFirstList;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Reads "FavorList" into items and "Pager" into the shared pager. On a JSON error it returns
	 * null, and pager keeps its earlier values if "Pager" was not reached. pager must already
	 * exist, which initData ensures before any call.
	 */
	private List<CollectItem> parserCollect(String value2) {
		List<CollectItem> listCC = new ArrayList<CollectItem>();
			try {
				// Every FavorList entry needs all four keys; one missing key throws, and the whole
				// page yields null.
				JSONArray jArr = new JSONObject(value2).getJSONArray("FavorList");
				for (int i = 0; i < jArr.length(); i++) {
					CollectItem cItem = new CollectItem();
					cItem.QuestionId = jArr.getJSONObject(i).getInt("QuestionId");
					cItem.PaperId = jArr.getJSONObject(i).getInt("PaperId");
					cItem.PaperName = jArr.getJSONObject(i).getString("PaperName");
					cItem.OrderNumber = jArr.getJSONObject(i).getInt("OrderNumber");
					listCC.add(cItem);
				}
				JSONObject jObj = new JSONObject(value2).getJSONObject("Pager");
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
		super.onResume();
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The index just past the last visible row. For example, the first visible at 3 with 8
		// visible gives 11.
		mLastItem = firstVisibleItem + visibleItemCount;
		mFirstItem = firstVisibleItem;
		
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The list's count includes SubjectListView's header row, and the footer is removed once a
		// page is shown, so mLastItem - 1 == mListData.size() means the last note is the last row
		// shown. For example, with 10 notes and the last one on screen, mLastItem is 11. A further
		// page is requested only after scrolling stops and while fewer than TotalSum notes are held.
		if (mLastItem - 1 == mListData.size() && scrollState == OnScrollListener.SCROLL_STATE_IDLE 
				&& mListData.size() < pager.TotalSum) {
			// The footer is added before the request so that the loading row shows while the page
			// loads.
			mListView.addFooterView(mFootView);
			refreshLoadMoreList();
		}
	}
	private void refreshLoadMoreList(){
		mFootView.setVisibility(View.VISIBLE);
		Utils.executeTask(new SpacialExamRunnalbe(ExamApplication.getAccountInfo().subjectId,ExamApplication.getAccountInfo().userId));
	}
	class SpacialExamRunnalbe implements Runnable {
		int SubjectID ;
		int UserID ;
		public SpacialExamRunnalbe(int subjectID,int userID) {
			SubjectID = subjectID;
			UserID = userID;
		}
		@Override
		public void run() {
			// Skips the fetch once the fragment is detached, since getFavorURL calls getString.
			if (!isAdded()) return;
			String  Md5 = Utils.buildSecureCode("GetFavor");
			String url = getFavorURL(Md5);
			try {
				HttpDownload downloader = new HttpDownload(url);
				String content = downloader.getContent();
				List<CollectItem> SpecialFirstList = parserCollect(content);
				if (SpecialFirstList == null) {
					// A response that fails to parse is handled like the exception below and posts
					// FAILED.
					if (currentPage0 > 1) currentPage0--;
					mHandler.sendEmptyMessage(FAILED);
					return;
				}
				Message msg = new Message();
				// Only page 1 is written to the cache and sent as SUECESS, which replaces the
				// list; later pages go out as SUECESS2 and are appended.
				if (currentPage0 == 1) {
					mMySharedPreferences.setValue(ExamApplication.getAccountInfo().userId + "#$$#"
							+ ExamApplication.getAccountInfo().subjectId
							+ "#$$#" + "NoteActivityMoniTwo", content);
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
			// The increment comes first, so each call asks for the page after the last one
			// requested.
			currentPage0++;
			if (!isAdded()) return "";
			// Fills the url_note_two template with the user id, subject id, the current page
			// number and two fixed values.
			return String.format(getString(R.string.url_note_two), UserID, SubjectID, 30, currentPage0, 10);
		}
	}
	
	public class CollectAdapter extends BaseAdapter{
		/**
		 * Starts empty so that getCount works before setList is first called.
		 */
		List<CollectItem> mList = null;
		public CollectAdapter(){
			mList = new ArrayList<CollectItem>();
		}
		public void setList(List<CollectItem> cItem) {
			mList = cItem;
		}
		@Override
		public int getCount() {
			return mList.size();
		}
		@Override
		public Object getItem(int position) {
			// Returns the position rather than the note; code that needs the note reads mList
			// directly.
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		ViewHolder holder;
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Reuses recycled rows, keeping their TextViews in a ViewHolder stored as the view's
			// tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.view_collect_two, null);
				holder = new ViewHolder();
				holder.mTvImage = (TextView) convertView.findViewById(R.id.tv_look);
				holder.mTvPaperName = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			CollectItem cItem = mList.get(position);
			holder.mTvPaperName.setText("(第" + cItem.OrderNumber + "题)" + cItem.PaperName);
			// A new listener is set on each bind. It captures this row's position and reads mList
			// at click time.
			holder.mTvImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CollectItem collectItem = mList.get(position);
					Bundle bundle = new Bundle();
					bundle.putInt("SubjectID", ExamApplication.getAccountInfo().subjectId);
					bundle.putInt("PaperId", collectItem.PaperId);
					bundle.putString("DisplayTitle", "全真模拟");
					bundle.putInt("ExamType", 2);
					bundle.putString("ParseMark", "PaperResult");
					bundle.putInt("QuestionID", collectItem.QuestionId);
					// Bundle keys are unique, so this putString replaces the int stored under
					// "SubjectID" above, and the receiver finds a string there.
					bundle.putString("SubjectID", ExamApplication.getAccountInfo().subjectId + "");
					bundle.putString("PaperID", collectItem.PaperId + "");
					
					// AnalysisModle is added only when the current subject id is 1.
					if(Utils.getCurrentSubjectId() == 1)
						bundle.putBoolean("AnalysisModle", true);
					IntentUtil.startDisplayAnalysisActivity(mainActivity, bundle);
				}
			});
			return convertView;
		}
	}
	/**
	 * Holds a row's two TextViews so that rebinding needs no findViewById calls.
	 */
	class ViewHolder{
		TextView mTvImage;
		TextView mTvPaperName;
	}
}
