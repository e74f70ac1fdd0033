/*
 * Shows the signed-in user's own questions as a paged list: a worker task downloads one page of
 * JSON, parses it into PersonalQuizInfo rows and posts them to a UI-thread Handler. That Handler
 * either replaces the list for page 1 or appends later pages. Scrolling to the end asks for the
 * next page while more remain. Tapping a row opens its detail screen. A row's buy button opens a
 * payment screen, and a successful result clears the paid flag on every row with the same exam
 * site and subject.
 */
package com.solvito.tiku.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

public class PersonalQuizActivity extends BaseActivity implements OnClickListener,
OnScrollListener
{
	/**
	 * One-based page the next request asks for. refreshLoadMoreList raises it, a failed next page
	 * lowers it, and every successful parse overwrites it with the server's PageIndex.
	 */
	private int mPageIndex = 1;//当前页
	private int mCondition = 0;
	/**
	 * PageCount from the server's Pager. Load-more only runs while mPageIndex is below it, so it
	 * stays 0 until a first page arrives and nothing can trigger a load-more before that.
	 */
	private int mPageTotalCount = 0;//总页数
	/**
	 * Lets only one next-page request run at a time. refreshLoadMoreList sets it and the
	 * NextSuccess and NextFailed branches clear it.
	 */
	private boolean mLoadingMore = false;
	private Context mContext;
	private CheckedTextView mCheckedLeft;
	private CheckedTextView mCheckedTitleBar;
	private SubjectListView mListView;
	private MyPersonalQuizAdapter mAdapter;
	private List<PersonalQuizInfo> mQuizList;
	private LayoutInflater mInflater;
	private LinearLayout mEmptyLayout;
	private View mFootView;
	private TextView mEmptyDip;

	//ViewItemClick to Check PageView if is the last Item 
	private int mLastItem;
	private int mFirstItem;

	//getQuizList
	private final int CurrentSuccess = 0x11;
	private final int CurrentFailed = 0x22;
	private final int NextSuccess = 0x33;
	private final int NextFailed = 0x44;
	
	/**当前选中的一条记录*/
	protected PersonalQuizInfo currentPersonalQuizInfo;

	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mContext=this;
        if (ConfigExam.bNightMode) {
        	setContentView(R.layout.activity_quiz_list_night);
		}else{
			setContentView(R.layout.activity_quiz_list);
		}
        // The layout must be set before these lookups, and initView must attach the adapter before
        // initData starts the first load that fills it.
        findViewById();
		initView();
		initListener();
		initData();
		
    }
	
	private void initData(){
		// Shows the list's refresh state, which onRefreshComplete ends when page 1 succeeds or
		// fails, then loads page mPageIndex, which is still 1 here, off the UI thread.
		mListView.pullRefreshGoing();
		Utils.executeTask(new GetAllQuizRunnable());
	}
	
	private void findViewById() {
		mCheckedLeft = (CheckedTextView) findViewById(R.id.checked_left);
		mCheckedTitleBar = (CheckedTextView) findViewById(R.id.title_bar);
		mListView=(SubjectListView) findViewById(R.id.personal_quiz_list);
		mEmptyLayout=(LinearLayout) findViewById(R.id.personal_empty);
		mFootView = LayoutInflater.from(this).inflate(R.layout.load_more,null);
		mEmptyDip = (TextView) findViewById(R.id.EmptyDip);
		mEmptyDip.setText("暂无提问");
	}
	
	private void initView(){
		mCheckedTitleBar.setText(R.string.personal_my_quiz);
		mQuizList=new ArrayList<PersonalQuizInfo>();
		mInflater=getLayoutInflater();
		mListView.setOnScrollListener(this);
		// The footer is added before setAdapter because older Android versions reject
		// addFooterView afterwards.
		mListView.addFooterView(mFootView);
		mAdapter=new MyPersonalQuizAdapter();
		mQuizList=new ArrayList<PersonalQuizInfo>();
		mListView.setAdapter(mAdapter);
	}
	private void initListener() {
		mCheckedLeft.setOnClickListener(this);
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
	                long zid) {
				// Click positions are one ahead of mQuizList indexes, with the footer after the
				// items. With 3 items, positions 1 to 3 map to indexes 0 to 2, and positions 0 and
				// 4 are ignored.
				if (position < 1 || position > mQuizList.size()) {
					return;
				}
				Intent intent = new Intent();
                // The detail screen gets the ask id, owner id, nickname and solved state of the
                // tapped row.
                intent.setClass(mContext,PersonalQuizDetailActivity.class);
                intent.putExtra("AskId", mQuizList.get(position-1).askId);
                intent.putExtra("UserId", mQuizList.get(position-1).userId);
                intent.putExtra("Nick", mQuizList.get(position-1).nick);
                intent.putExtra("askState", mQuizList.get(position-1).askState);
                startActivity(intent);
                PersonalQuizActivity.this
                .overridePendingTransition(R.anim.animation_right_in,R.anim.animation);
			}
		});
	}
    @Override
    public void onClick(View v)
    {
	switch(v.getId()){
	    case R.id.checked_left:
		onBackTopPressed();
		break;	    
	    default:
		break;
	}
    }

    /**
     * Created while the activity is constructed on the UI thread, so handleMessage runs there and
     * may touch the views and mQuizList.
     */
    private Handler mQuizHandler = new Handler() {			
    	public void handleMessage(android.os.Message msg) {
    		super.handleMessage(msg);
    		switch(msg.what){
    		case CurrentSuccess:
    			// A page-1 result replaces the whole list, which also covers a repeated first
    			// load. An empty result shows the empty layout.
    			mListView.onRefreshComplete();
    			mQuizList.clear();
    			mQuizList.addAll((List<PersonalQuizInfo>)msg.obj);		
    			mAdapter.notifyDataSetChanged();
    			if(mQuizList.size()==0){
    				mEmptyLayout.setVisibility(View.VISIBLE);
    			}
    			break;
    		case CurrentFailed:
    			mListView.onRefreshComplete();
    			mEmptyLayout.setVisibility(View.VISIBLE);
    			MyToast.show(mContext,"数据加载失败", Toast.LENGTH_LONG);
    			break;
    		case NextSuccess:
    			// The footer is shown while a next page loads and hidden when that page
    			// succeeds or fails.
    			mFootView.setVisibility(View.GONE);
    			mLoadingMore = false;
    			mQuizList.addAll((List<PersonalQuizInfo>)msg.obj);
    			mAdapter.notifyDataSetChanged();
    			break;
    		case NextFailed:
    			mFootView.setVisibility(View.GONE);
    			mLoadingMore = false;
    			// Back to the last loaded page, so the next scroll asks for the failed page again.
    			mPageIndex--;
    			MyToast.show(mContext,"数据加载失败", Toast.LENGTH_LONG);
    			break;
    		default:
    			break;
    	}
    	}
    	};
    private void refreshLoadMoreList()
	{
		// The flag and page are set before the task starts because the runnable reads mPageIndex
		// when it builds its URL.
		mLoadingMore = true;
		mPageIndex++;
		mFootView.setVisibility(View.VISIBLE);
		Utils.executeTask(new GetAllQuizRunnable());
	}
    
    /**
     * Turns one response body into rows. It returns null for empty input, for a MsgCode other than
     * "1" and for any JSONException, so a single malformed ask fails the whole page.
     */
    public List<PersonalQuizInfo> parserQuizList(String returnData)
	{
		JSONObject jsonObject;
		PersonalQuizInfo jsonPersonalQuiz;
		List<PersonalQuizInfo> pastExamInfoList;
		if (TextUtils.isEmpty(returnData))
		{
			return null;
		}
		
		try
		{
			jsonObject = new JSONObject(returnData);
			String msgCode = jsonObject.optString("MsgCode");
			
			if("1".equals(msgCode)){

				//获取总页码
				JSONObject jsonObjectPage = jsonObject.getJSONObject("Pager");
				// Paging state is overwritten here on the worker thread. For example, PageIndex 2
				// and PageCount 5 mean three more pages can still be loaded.
				mPageIndex = jsonObjectPage.optInt("PageIndex");
				mPageTotalCount = jsonObjectPage.optInt("PageCount");
				JSONArray jsonArray = jsonObject.getJSONArray("Asks");

			pastExamInfoList = new ArrayList<PersonalQuizInfo>();
			int len = jsonArray.length();
			for (int i = 0; i < len; ++i)
			{
				JSONObject jsonobj = jsonArray.getJSONObject(i);
				jsonPersonalQuiz = new PersonalQuizInfo();
				jsonPersonalQuiz.nick = jsonobj.optString("NickName");
				// Fields missing from an ask become 0 or an empty string through optInt and
				// optString rather than failing.
				jsonPersonalQuiz.askId = jsonobj.optInt("AskId");
				jsonPersonalQuiz.questionId = jsonobj.optInt("QuestionId");
				jsonPersonalQuiz.userId = jsonobj.optInt("UserId");
				jsonPersonalQuiz.faceUrl = jsonobj.optString("Portrait");
				jsonPersonalQuiz.rewardScore = jsonobj.optInt("RewardScore");
				jsonPersonalQuiz.userScore = jsonobj.optInt("UserScore");
				jsonPersonalQuiz.userExpValueFormat = jsonobj.optString("UserExpValueFormat");
				jsonPersonalQuiz.askContent = jsonobj.optString("AskContent");
				jsonPersonalQuiz.askState = jsonobj.optInt("AskState");
				jsonPersonalQuiz.replyCount = jsonobj.optInt("ReplyCount");
				jsonPersonalQuiz.createDate = jsonobj.optString("CreateDate");
				jsonPersonalQuiz.createDateFormat = jsonobj.optString("CreateDateFormat");
				
				//imageURLlist部分
					JSONArray imageArray = jsonobj.optJSONArray("ImageList");
					List<String> imageList = new ArrayList<String>();
					// optJSONArray returns null when "ImageList" is absent or not an array, so an
					// ask without it gets no images.
					int lens = imageArray == null ? 0 : imageArray.length();
					for (int j= 0;j<lens;++j){
						String imageobj = imageArray.optString(j);
						imageList.add(imageobj);	
					}
				jsonPersonalQuiz.imageList.addAll(imageList);
				
				// getJSONObject throws when ChapterInfo is absent, which sends the whole page down
				// the JSONException path.
				JSONObject JSONObjectChapterInfo=jsonobj.getJSONObject("ChapterInfo");
				jsonPersonalQuiz.IsToll=JSONObjectChapterInfo.optInt("IsToll");
				jsonPersonalQuiz.ExamSiteId=JSONObjectChapterInfo.optInt("ExamSiteId");
				jsonPersonalQuiz.SubjectId=JSONObjectChapterInfo.optInt("SubjectId");
				pastExamInfoList.add(jsonPersonalQuiz);
			}

		} else{
			pastExamInfoList = null;
		}
		}
		catch (JSONException e)
		{
			pastExamInfoList = null;
		}

		return pastExamInfoList;
		
	}
    
	/**
	 * Renders mQuizList directly, so the Handler must call notifyDataSetChanged after each change
	 * to it.
	 */
	class MyPersonalQuizAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return mQuizList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mQuizList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			 final PersonalQuizInfo personalQuizInfo = mQuizList.get(position);
			// Rows are recycled: a new row is inflated in the day or night layout and its views
			// are cached in a ViewHolder tag. A recycled row reuses that holder, so the code below
			// sets every view again.
			if (convertView == null)
			{
				
				if (ConfigExam.bNightMode) {
					convertView=mInflater.inflate(R.layout.view_personal_quiz_item_night, null);
				} else {
					convertView=mInflater.inflate(R.layout.view_personal_quiz_item, null);
				}
				holder = new ViewHolder();
				holder.mTime = (TextView) convertView.findViewById(R.id.tv_personal_quiz_time);
				holder.mContent = (TextView) convertView
						.findViewById(R.id.tv_personal_quiz_content);
				holder.mIsDone = (TextView) convertView
						.findViewById(R.id.tv_personal_quiz_isdone);
				holder.mResponseNum = (TextView) convertView
						.findViewById(R.id.tv_personal_quiz_response_num);
				holder.mDividerLine=(TextView)convertView.findViewById(R.id.tv_personal_quiz_line);
				holder.mLayout = (RelativeLayout) convertView.findViewById(R.id.personal_quiz_item);			
				holder.mContentImage = (ImageView) convertView.findViewById(R.id.tv_personal_quiz_content_image);
				holder.mLinBuyService=(LinearLayout) convertView.findViewById(R.id.lin_buy_service);
				holder.mBtnBuyService=(Button) convertView.findViewById(R.id.btn_buy_service);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			// For example, replyCount 3 gives "3 个回答".
			holder.mResponseNum.setText(
					new StringBuilder(String.valueOf(mQuizList.get(position).replyCount))
							.append(" 个回答").toString());

			holder.mTime.setText(mQuizList.get(position).createDateFormat);
			// Content that is only whitespace hides the text view. Both branches set visibility so
			// a recycled row does not keep the last row's state.
			if("".equals(mQuizList.get(position).askContent.trim()))
			{
				holder.mContent.setVisibility(View.GONE);
			}else{
				holder.mContent.setVisibility(View.VISIBLE);
				holder.mContent.setText(mQuizList.get(position).askContent);
			}
			// askState 1 shows the solved label and style. Any other value shows the pending label
			// and style, and night mode picks its own drawables and colors.
			if(1 == mQuizList.get(position).askState)
			{
				holder.mIsDone.setText("已解决");
				if (ConfigExam.bNightMode) {
					holder.mLayout.setBackgroundResource(R.drawable.personnal_quiz_solved_night);
					holder.mIsDone.setTextColor(Color.parseColor("#21a72b"));
					holder.mDividerLine.setBackgroundColor(Color.parseColor("#293b36"));
				}else{
					holder.mLayout.setBackgroundResource(R.drawable.personal_quiz_solved);
					holder.mIsDone.setTextColor(getResources().getColor(R.color.yj_gray_five));
					holder.mDividerLine.setBackgroundColor(getResources()
							.getColor(R.color.yj_gray_eight));
				}
					
			}
			else
			{
				holder.mIsDone.setText("待解决");
				if (ConfigExam.bNightMode) {
					holder.mLayout.setBackgroundResource(R.drawable.personnal_quiz_unsolved_night);
					holder.mIsDone.setTextColor(Color.parseColor("#006ae8"));
					holder.mDividerLine.setBackgroundColor(Color.parseColor("#2f363b"));
				} else{
					holder.mLayout.setBackgroundResource(R.drawable.personal_quiz_unsolved);
					holder.mIsDone.setTextColor(getResources()
							.getColor(R.color.yj_gray_six));
					holder.mDividerLine.setBackgroundColor(getResources()
							.getColor(R.color.yj_gray_seven));
				}
			}

			// Only the first image URL is shown. A row with no images hides the image view.
			if(personalQuizInfo.imageList==null||personalQuizInfo.imageList.size()==0){
				holder.mContentImage.setVisibility(View.GONE);
			}else{
				holder.mContentImage.setVisibility(View.VISIBLE);
				if(!"".equals(mQuizList.get(position).imageList.get(0))){
					ExamApplication.getInstance();
					ExamApplication.imageLoader.displayImage(personalQuizInfo.imageList.get(0), holder.mContentImage, Utils.options);
				}
			}
			
			// A nonzero IsToll shows the buy row, and onActivityResult sets it to 0 after a
			// purchase to hide it again.
			if(personalQuizInfo.IsToll==0){
				holder.mLinBuyService.setVisibility(View.GONE);
			}else{
				holder.mLinBuyService.setVisibility(View.VISIBLE);
			}
			
			holder.mContentImage.setClickable(true);
			// Listeners are set on every bind so they act on this row rather than on a row the
			// view was recycled from. The image click previews the first image URL.
			holder.mContentImage.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Bundle bundle = new Bundle();
					bundle.putString("previewURL",mQuizList.get(position).imageList.get(0));
					IntentUtil.startPreviewPictureActivity(PersonalQuizActivity.this,bundle);
				}
			});
			
			holder.mBtnBuyService.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(PersonalQuizActivity.this,
							SecurePayInfo2Activity.class);
					// Remembered so onActivityResult can find the rows this purchase unlocks.
					currentPersonalQuizInfo = personalQuizInfo;
					intent.putExtra("ExamSiteId", personalQuizInfo.ExamSiteId);
					intent.putExtra("subjectId", personalQuizInfo
							.SubjectId);
					// Request code 0x111 is the one onActivityResult checks.
					startActivityForResult(intent, 0x111);
					PersonalQuizActivity.this.overridePendingTransition(
							R.anim.animation_right_in,
							R.anim.animation);
				}
			});

			return convertView;
		}

	}

	class ViewHolder
	{
		TextView mTime, mContent, mIsDone, mResponseNum,mDividerLine;
		ImageView mContentImage;
		Button mBtnBuyService;
		LinearLayout mLinBuyService;
		RelativeLayout mLayout;
	}

	class GetAllQuizRunnable implements Runnable
	{
	    public GetAllQuizRunnable()
	    {

        }

        private String getQuizListURL()
        {
            // The URL is formatted from the string resource with the account's userId and the
            // mPageIndex current when the task runs.
            return String.format(getString(R.string.url_get_myquiz_list),
            		ExamApplication.getAccountInfo().userId,mPageIndex);
        }

        @Override
        public void run()
        {

            String url = getQuizListURL();
            HttpDownload download;
    		List<PersonalQuizInfo> QuizListCurrent;
    		try
    		{
    			download = new HttpDownload(url);
    			
    			Log.v("exam8", "Content = "+download.getContent());
    			QuizListCurrent = parserQuizList(download.getContent());
    			Message msg = new Message();
    			// A successful parse has already replaced mPageIndex with the server's PageIndex,
    			// so this choice follows the server's page number.
    			if(mPageIndex == 1)
    			{
    				msg.what = CurrentSuccess;
    			}else
    			{
    				msg.what = NextSuccess;
    			}
    			if (QuizListCurrent != null)
    			{
    				msg.obj = QuizListCurrent;
    				mQuizHandler.sendMessage(msg);
    			} else
    			{
    				// A null parse result, from empty content, a MsgCode other than "1" or a JSON
    				// error, is reported as CurrentFailed on page 1 and NextFailed on later pages.
    				mQuizHandler.sendEmptyMessage(mPageIndex == 1 ? CurrentFailed : NextFailed);
    			}
    		
    		} catch (Exception e)
    		{
    			// Network or other exceptions are reported with the same page-based failure code
    			// as a null parse.
    			mQuizHandler.sendEmptyMessage(mPageIndex == 1 ? CurrentFailed : NextFailed);
    			e.printStackTrace();
    		}
        	
        	
        }

    }
	
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// mLastItem counts the positions through the last visible one, including the row before
		// the items and the footer. With 10 items, mLastItem reaches 12 when the footer is
		// visible, and 12 - 2 equals the size, so load-more starts once scrolling stops.
		if ((mLastItem - 2) == mQuizList.size() && scrollState == OnScrollListener.SCROLL_STATE_IDLE) 
		 {
			if (!mLoadingMore && mPageIndex < mPageTotalCount) {
				refreshLoadMoreList();
			}
		 }
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Recorded on every scroll so onScrollStateChanged can test the position when the list
		// goes idle.
		mLastItem = firstVisibleItem + visibleItemCount;
		mFirstItem = firstVisibleItem;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/**服务包购买完成*/
		if (requestCode == 0x111 && resultCode == RESULT_OK) {
			for (int i = 0; i < mQuizList.size(); i++) {
				if(mQuizList.get(i).ExamSiteId==currentPersonalQuizInfo.ExamSiteId&&mQuizList.get(i).SubjectId==currentPersonalQuizInfo.SubjectId){
					mQuizList.get(i).IsToll=0;
					mAdapter.notifyDataSetChanged();
				}
			}
		}

	}
}
