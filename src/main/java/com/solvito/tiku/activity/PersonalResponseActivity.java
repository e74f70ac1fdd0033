/*
 * Shows the signed-in user's answers to questions as a paged list, with pull-refresh on the first
 * page and load-more on later ones. onCreate picks the day or night layout, wires the views, then
 * runs GetAllResponseRunnable on a worker. The worker downloads one page, parses it with
 * parserQuizList and posts a message code to mResponseHandler, which replaces or extends
 * mListTotal and refreshes the adapter. Reaching the footer when scrolling stops asks for the next
 * page, and mLoadingMore blocks overlapping requests. The buy-service button starts the payment
 * screen for a result, and a paid result clears the toll flag on matching rows.
 */
package com.solvito.tiku.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.PersonalQuizInfo;
import com.solvito.tiku.util.ConfigExam;
import com.solvito.tiku.util.IntentUtil;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyToast;
import com.solvito.tiku.view.SubjectListView;
import com.solvito.zhaobiao.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalResponseActivity extends BaseActivity implements View.OnClickListener,AbsListView.OnScrollListener{

	private SubjectListView mListView;
	private CheckedTextView mCheckedLeft,mCheckedTitleBar;
	private Context mContext;
	private LayoutInflater mInflater;
	/**分页加载更多时显示的View*/
	private View mFootView;
	private List<PersonalQuizInfo> mListTotal;
	private MyPersonalResponseAdapter mAdapter;
	/**
	 * One-based page to request; the worker reads it, parserQuizList overwrites it with the
	 * server's PageIndex, and the handler may step it back after a failed load-more.
	 */
	private int mPageIndext = 1;
	private int mCondition = 0;
	private LinearLayout mEmptyLayout;
	private TextView mEmptyDip;
	/**
	 * Stays 0 until the first page is parsed, so no load-more can start before then.
	 */
	private int mPageTotalCount = 0;
	/**
	 * True from the start of a load-more until its success or failure reaches the handler.
	 */
	private boolean mLoadingMore = false;
	/**
	 * Row whose buy button was last pressed; onActivityResult matches other rows against it.
	 */
	protected PersonalQuizInfo currentPersonalQuizInfo;
	
	/**
	 * The four message codes are 17, 34, 51 and 68, all different, so the handler can tell them
	 * apart.
	 */
	private final int CurrentSuccess = 17;
	private final int CurrentFailed = CurrentSuccess * 2;
	
	private final int NextSuccess = CurrentSuccess * 3;
	private final int NextFailed = CurrentSuccess * 4;
	
	/**
	 * mLastItem is one past the last visible adapter position, as computed in onScroll.
	 */
	private int mLastItem,mFirstItem;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = PersonalResponseActivity.this;
		
		if (ConfigExam.bNightMode)
			setContentView(R.layout.activity_quiz_list_night);
		else
			setContentView(R.layout.activity_quiz_list);
		
		findViewById();
		initView();
		initListener();
		initData();
	}

	private void initData() {
		// Puts the list into its refreshing state; CurrentSuccess and CurrentFailed end it with
		// onRefreshComplete.
		mListView.pullRefreshGoing();
		Utils.executeTask(new GetAllResponseRunnable());
	}

	private void findViewById(){
		mCheckedLeft = (CheckedTextView) findViewById(R.id.checked_left);
		mCheckedTitleBar = (CheckedTextView) findViewById(R.id.title_bar);
		mListView = (SubjectListView) findViewById(R.id.personal_quiz_list);
		// The load-more footer; only refreshLoadMoreList and the NextSuccess and NextFailed cases
		// change its visibility.
		mFootView = LayoutInflater.from(this).inflate(R.layout.load_more, null);
		mEmptyLayout = (LinearLayout) findViewById(R.id.personal_empty);
		mEmptyDip = (TextView) findViewById(R.id.EmptyDip);
		mEmptyDip.setText("暂无回答");
	}
	
	private void initView(){
		mCheckedTitleBar.setText(R.string.personal_my_response);
		mListTotal = new ArrayList<PersonalQuizInfo>();
		mInflater = getLayoutInflater();
		// The footer is added before setAdapter, the order some platform versions require for
		// footers.
		mListView.addFooterView(mFootView);
		mAdapter = new MyPersonalResponseAdapter();
		mListTotal = new ArrayList<PersonalQuizInfo>();
		mListView.setAdapter(mAdapter);
	}
	
	private void initListener(){
		mCheckedLeft.setOnClickListener(this);
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the list's refresh header, so rows are read at position - 1; rows
				// outside the list, such as the load-more footer, are ignored.
				if (position < 1 || position > mListTotal.size())
					return;
				Intent intent = new Intent();
				intent.setClass(mContext, PersonalQuizDetailActivity.class);
				intent.putExtra("AskId", mListTotal.get(position - 1).askId);
				intent.putExtra("UserId", mListTotal.get(position - 1).userId);
				intent.putExtra("Nick", mListTotal.get(position - 1).nick);
				
				startActivity(intent);
				overridePendingTransition(R.anim.animation_right_in,R.anim.animation);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checked_left:
			onBackTopPressed();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Moves to the next page before the fetch; if that fetch fails, NextFailed steps the page
	 * back.
	 */
	private void refreshLoadMoreList(){
		mLoadingMore = true;
		mPageIndext ++;
		mFootView.setVisibility(View.VISIBLE);
		Utils.executeTask(new GetAllResponseRunnable());
	}
	
	class GetAllResponseRunnable implements Runnable{
		public GetAllResponseRunnable(){
			
		}
		private String getQuizListURL(){
			// Fills the URL template with the account's userId and the current page number.
			return String.format(((PersonalResponseActivity.this.getString(R.string.url_get_myresponse_list))), ExamApplication.getAccountInfo().userId, mPageIndext);
		}
		
		@Override
		public void run() {
			String url = getQuizListURL();
			try {
				HttpDownload download = new HttpDownload(url);
				Log.v("exam8", "Content = " + download.getContent());
				// parserQuizList runs before the page check below, so the chosen code follows the
				// page the server reported.
				List<PersonalQuizInfo> listCurrent = parserQuizList(download.getContent());
				Message msg = new Message();
				// Page 1 means the list is replaced, and any later page means rows are appended.
				if (mPageIndext == 1)
					msg.what = CurrentSuccess;
				else 
					msg.what = NextSuccess;
				// A null list means empty content, a MsgCode other than "1", or malformed JSON.
				if (listCurrent != null) {
					msg.obj = listCurrent;
					mResponseHandler.sendMessage(msg);
				} else {
					// A null result is reported as CurrentFailed on page 1 and NextFailed on later
					// pages.
					mResponseHandler.sendEmptyMessage(mPageIndext == 1 ? CurrentFailed : NextFailed);
				}
			} catch (Exception e) {
				// Network and other runtime errors get the same failure codes as a null parse
				// result.
				mResponseHandler.sendEmptyMessage(mPageIndext == 1 ? CurrentFailed : NextFailed);
				e.printStackTrace();
			}
		}
	}
	
	//解析回答列表
	public List<PersonalQuizInfo> parserQuizList(String returnData) throws JSONException{
		// Empty or null content is treated as a failed load, not as an empty page.
		if(TextUtils.isEmpty(returnData)){
			return null;
		}
		try{
			JSONObject jsonObject = new JSONObject(returnData);
			// Only a MsgCode of exactly "1" counts as success; any other or missing code yields
			// null.
			if(!"1".equals(jsonObject.optString("MsgCode")))
				return null;
			// Pager, Asks and each item's QuestionSource, MyReply and ChapterInfo are read with
			// getJSONObject or getJSONArray, so if any is missing the JSONException is caught
			// below and the whole page is dropped as null.
			JSONObject jsonObjectPage = jsonObject.getJSONObject("Pager");
			// Paging state comes from the server; a missing PageCount reads as 0, which stops any
			// further load-more.
			mPageIndext = jsonObjectPage.optInt("PageIndex");
			mPageTotalCount = jsonObjectPage.optInt("PageCount");
			JSONArray jsonArray = jsonObject.getJSONArray("Asks");
			List<PersonalQuizInfo> pastExamInfoList=null;
			pastExamInfoList = new ArrayList<PersonalQuizInfo>();
			int len=jsonArray.length();
			for(int i=0;i<len;i++){
				JSONObject jsonobj = jsonArray.getJSONObject(i);
				PersonalQuizInfo quizInfo = new PersonalQuizInfo();
				quizInfo.nick = jsonobj.optString("NickName");
				quizInfo.askId = jsonobj.optInt("AskId");
				quizInfo.questionId = jsonobj.optInt("QuestionId");
				quizInfo.userId = jsonobj.optInt("UserId");
				quizInfo.replyCount = jsonobj.optInt("ReplyCount");
				quizInfo.faceUrl = jsonobj.optString("Portrait");
				quizInfo.rewardScore = jsonobj.optInt("RewardScore");
				quizInfo.userExpValueFormat = jsonobj.optString("UserExpValueFormat");
				quizInfo.askState = jsonobj.optInt("AskState");
				quizInfo.askContent = jsonobj.optString("AskContent");
				quizInfo.createDateFormat = jsonobj.optString("CreateDateFormat");
				
				//列表图片
				JSONArray imageArray = jsonobj.optJSONArray("ImageList");
				List<String> imageList = new ArrayList<String>();
				int lens = imageArray == null ? 0 : imageArray.length();
				for(int j = 0;j < lens;j ++){
					String imageobj = imageArray.optString(j);
					imageList.add(imageobj);
				}
				quizInfo.imageList.addAll(imageList);
				
				JSONObject mySourceObj = jsonobj.getJSONObject("QuestionSource");
				quizInfo.mSourceInfo.subjectId = mySourceObj.optInt("SubjectId");
				quizInfo.mSourceInfo.paperId = mySourceObj.optInt("PaperId");
				quizInfo.mSourceInfo.questionId = mySourceObj.optInt("QuestionId");
				quizInfo.mSourceInfo.orderNumber = mySourceObj.optInt("OrderNumber");
				quizInfo.mSourceInfo.subjectName = mySourceObj.optString("SubjectName");
				quizInfo.mSourceInfo.paperName = mySourceObj.optString("PaperName");
				
				JSONObject myReplyObj = jsonobj.getJSONObject("MyReply");
				quizInfo.mReplyInfo.replyId = myReplyObj.optInt("ReplyId");
				quizInfo.mReplyInfo.userId = myReplyObj.optInt("UserId");
				quizInfo.mReplyInfo.nick = myReplyObj.optString("NickName");
				quizInfo.mReplyInfo.faceUrl = myReplyObj.optString("Portrait");
				quizInfo.mReplyInfo.userExpValueFormat = myReplyObj.optString("UserExpValueFormat");
				quizInfo.mReplyInfo.isAccept = myReplyObj.optInt("IsAccept");
				quizInfo.mReplyInfo.replyContent = myReplyObj.optString("ReplyContent");
				quizInfo.mReplyInfo.replyDialogCount = myReplyObj.optInt("ReplyDialogCount");
				quizInfo.mReplyInfo.createDateFormat = myReplyObj.optString("CreateDateFormat");
				
				//答疑列表图片
				JSONArray imageArrayS = myReplyObj.optJSONArray("ImageList");
				List<String> imageListS = new ArrayList<String>();
				lens = imageArrayS == null ? 0 : imageArrayS.length();
				for(int k = 0;k < lens;k ++){
					String imageobj = imageArrayS.optString(k);
					imageListS.add(imageobj);
				}
				quizInfo.mReplyInfo.imageList.addAll(imageListS);
				
				// ChapterInfo
				JSONObject JsonObjectChapterInfo = jsonobj.getJSONObject("ChapterInfo");
				
				// A nonzero IsToll makes the adapter show the buy-service row for this item.
				quizInfo.IsToll = JsonObjectChapterInfo.optInt("IsToll");
				
				quizInfo.ExamSiteId = JsonObjectChapterInfo.optInt("ExamSiteId");
				quizInfo.SubjectId = JsonObjectChapterInfo.optInt("SubjectId");
				
				pastExamInfoList.add(quizInfo);
			}
			return pastExamInfoList;
		} catch (JSONException e) {
			return null;
		}
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so every message is handled
	 * there and the list views can be touched safely.
	 */
	private Handler mResponseHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CurrentSuccess:
				mListView.onRefreshComplete();
				// Clear and then add, so a refresh replaces the rows instead of appending them.
				mListTotal.clear();
				mListTotal.addAll((List<PersonalQuizInfo>)msg.obj);
				mAdapter.notifyDataSetChanged();
				// The empty-state view is shown only when page 1 comes back with no rows.
				if (mListTotal.size() == 0) {
					mEmptyLayout.setVisibility(View.VISIBLE);
				}
				break;
			case CurrentFailed:
				mListView.onRefreshComplete();
				// A failed first page shows the empty-state view as well as the error toast.
				mEmptyLayout.setVisibility(View.VISIBLE);
				MyToast.show(mContext, "数据加载失败", Toast.LENGTH_LONG);
				break;
			case NextSuccess:
				mLoadingMore = false;
				mFootView.setVisibility(View.GONE);
				// Later pages are added after the rows already loaded.
				mListTotal.addAll((List<PersonalQuizInfo>)msg.obj);
				mAdapter.notifyDataSetChanged();
				break;
			case NextFailed:
				mLoadingMore = false;
				// Back to the last loaded page, so the next scroll asks for the failed page again.
				mPageIndext --;
				mFootView.setVisibility(View.GONE);
				MyToast.show(mContext, "数据加载失败", Toast.LENGTH_LONG);
				break;
			default:
				break;
			}
		}
	};
	
	class MyPersonalResponseAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Counts only data rows; the header and footer the ListView adds are outside this
			// adapter.
			return mListTotal.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the row data; callers read mListTotal directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			// Captured as final so the buy-button listener below uses this row's data.
			final PersonalQuizInfo info = mListTotal.get(position);
			ViewHolder holder;
			if (convertView == null) { // 如果不可复用
				if (ConfigExam.bNightMode) 
					convertView = mInflater.inflate(R.layout.view_personal_response_item_night, null);
				else
					convertView = mInflater.inflate(R.layout.view_personal_response_item, null);
	
				holder = new ViewHolder();
				
				holder.mTime = (TextView) convertView
						.findViewById(R.id.tv_personal_response_time);
				holder.mContent = (TextView) convertView
						.findViewById(R.id.tv_personal_response_content);
				holder.mSource = (TextView) convertView
						.findViewById(R.id.tv_personal_response_source);
				holder.mFace = (ImageView) convertView
						.findViewById(R.id.tv_personal_response_face);
				holder.mNick = (TextView) convertView
						.findViewById(R.id.tv_personal_response_nick);
				holder.mTotalNum = (TextView) convertView
						.findViewById(R.id.tv_personal_response_number);
				holder.mMyContent = (TextView) convertView
						.findViewById(R.id.tv_personal_response_my_content);
				holder.mMyTime = (TextView) convertView
						.findViewById(R.id.tv_personal_response_my_time);
				holder.mContentImage = (ImageView) convertView
						.findViewById(R.id.tv_personal_response_content_image);
				holder.mLinBuyService = (LinearLayout) convertView
						.findViewById(R.id.lin_buy_service);
				holder.mBtnBuyService = (Button) convertView
						.findViewById(R.id.btn_buy_service);
				// Holding the looked-up child views in the tag lets recycled rows skip
				// findViewById.
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.mTime.setText(mListTotal.get(position).createDateFormat);
			// Question text that is blank after trimming hides the text view instead of showing an
			// empty line.
			if(!mListTotal.get(position).askContent.trim().equals("")){
				holder.mContent.setText(mListTotal.get(position).askContent);
				holder.mContent.setVisibility(View.VISIBLE);
			}else{
				holder.mContent.setVisibility(View.GONE);
			}
			// Builds the source label from the paper name and question number, for example paper
			// "A" and orderNumber 5 give "A第5题".
			holder.mSource.setText(new StringBuilder(String.valueOf(mListTotal.get(position).mSourceInfo.paperName)).append("第").append(mListTotal.get(position).mSourceInfo.orderNumber).append("题").toString());
			
			ExamApplication.getInstance();
			ExamApplication.imageLoader.displayImage(mListTotal.get(position).faceUrl, holder.mFace, Utils.optionshead);

			holder.mNick.setText(mListTotal.get(position).nick);
			holder.mTotalNum.setText(new StringBuilder(String.valueOf(mListTotal.get(position).mReplyInfo.replyDialogCount)).toString());
			holder.mMyContent.setText(mListTotal.get(position).mReplyInfo.replyContent);
			holder.mMyTime.setText(mListTotal.get(position).mReplyInfo.createDateFormat);
			
			// Only the first image of the question is shown; with no images the view is hidden, so
			// it cannot be clicked.
			if(mListTotal.get(position).imageList == null || mListTotal.get(position).imageList.size() == 0){
				holder.mContentImage.setVisibility(View.GONE);
			}else{
			if(!"".equals(mListTotal.get(position).imageList.get(0))){
				ExamApplication.getInstance();
				ExamApplication.imageLoader.displayImage(mListTotal.get(position).imageList.get(0), holder.mContentImage,Utils.options);
			}
			holder.mContentImage.setVisibility(View.VISIBLE);
			}
			
				holder.mContentImage.setClickable(true);
				// Tapping the image opens a preview of the same first image, passed as
				// "previewURL".
				holder.mContentImage.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Bundle bundle = new Bundle();
						bundle.putString("previewURL",
								mListTotal.get(position).imageList.get(0));
						IntentUtil.startPreviewPictureActivity(
								PersonalResponseActivity.this,
								bundle);
					}
				});
			// The buy-service row is set on every bind so a recycled row does not keep another
			// row's state.
			if (info.IsToll == 0) {
				holder.mLinBuyService.setVisibility(View.GONE);
			} else {
				holder.mLinBuyService.setVisibility(View.VISIBLE);
			}
			holder.mBtnBuyService.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(PersonalResponseActivity.this,SecurePayInfo2Activity.class);	
					// Remembers the row so onActivityResult knows which exam site and subject were
					// bought.
					currentPersonalQuizInfo = info;
					intent.putExtra("ExamSiteId", info.ExamSiteId);
					intent.putExtra("subjectId", info.SubjectId);
					// Request code 0x111 is 273 in decimal, the value onActivityResult checks.
					startActivityForResult(intent, 0x111);		
					overridePendingTransition(R.anim.animation_right_in,R.anim.animation);
				}

			});
			return convertView;
		}
		
	}
	
	class ViewHolder {
		TextView mTime,mContent, mSource,mNick,mTotalNum,mMyContent,mMyTime;
		ImageView mFace,mContentImage;
		LinearLayout mLinBuyService;
		Button mBtnBuyService;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Counting the header and footer, the footer is in view when mLastItem minus 2 equals the
		// row count; with 10 rows, first visible 4 and 8 visible, mLastItem is 12 and 12 - 2 = 10.
		if((mLastItem - 2) == mListTotal.size() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
			// Loads only while more pages remain, for example page 2 of 3 loads page 3, while page
			// 3 of 3 stops.
			if(!mLoadingMore && mPageIndext < mPageTotalCount){
				refreshLoadMoreList();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		mLastItem = firstVisibleItem + visibleItemCount;
		mFirstItem = firstVisibleItem;
	}
	
	//加载购买服务返回结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the payment screen started with 0x111 (273) changes rows.
		if (requestCode == 273 && resultCode == RESULT_OK) {
			for (int i=0;i<mListTotal.size();i++) {
				// Every row with the same exam site and subject is unlocked, not only the row
				// whose button was pressed.
				if (mListTotal.get(i).ExamSiteId == currentPersonalQuizInfo.ExamSiteId && mListTotal.get(i).SubjectId == currentPersonalQuizInfo.SubjectId) {
					mListTotal.get(i).IsToll = 0;
					mAdapter.notifyDataSetChanged();
				}
			}
			return;
		}
	}
}
