/*
 * Shows one question with its paged replies, lets a viewer post a text or image reply, and lets
 * the asker adopt one reply. onCreate reads the AskId, UserId and Nick extras and binds the views,
 * then initData runs GetQuizDetailRunnable on a worker. That runnable builds the page URL, parses
 * the body with parserQuizList into the shared hashMap and posts a code to mQuizHandler, which
 * fills mQuizList, the header and the adapter on the UI thread. Scrolling to the end loads the
 * next page through refreshLoadMoreList. A reply goes getPhoto, then onActivityResult sets
 * currentPath, then uploadQuestion, uploadImg and upload, then executeData, which puts the new
 * reply at the top. The worker writes mPageIndext, mPageTotalCount and mAskState during parsing,
 * and the handler reads them later.
 */
package com.solvito.tiku.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.img.ImgUpLoader;
import com.solvito.tiku.info.PersonalQuestionSourceInfo;
import com.solvito.tiku.info.PersonalQuizInfo;
import com.solvito.tiku.util.ConfigExam;
import com.solvito.tiku.util.HttpClientUtil;
import com.solvito.tiku.util.HttpUtil;
import com.solvito.tiku.util.IntentUtil;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;
import com.solvito.tiku.view.MyToast;
import com.solvito.tiku.view.SubjectListView;
import com.solvito.zhaobiao.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener for the header and bottom-bar views and OnScrollListener so that list
 * scrolling drives next-page loading.
 */
public class PersonalQuizDetailActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener 
{
	private Context mContext;
	private LayoutInflater mInflater;
	
	/**
	 * Page that GetQuizDetailRunnable requests, counted from 1. It is incremented before a
	 * load-more, overwritten from the server's Pager.PageIndex while parsing, and decremented on
	 * NextFailed; its value after parsing picks CurrentSuccess or NextSuccess.
	 */
	private int mPageIndext = 1;
	private int mCondition = 0;
	/**
	 * Set from Pager.PageCount. Load-more runs only while mPageIndext is below this value, so no
	 * next page is requested before the first response arrives.
	 */
	private int mPageTotalCount = 0;
	/**
	 * True while a next-page request is running, so scroll events cannot start a second one; set
	 * in refreshLoadMoreList and cleared by NextSuccess or NextFailed.
	 */
	private boolean mLoadingMore = false;
	
	/**
	 * User id of the asker, taken from the extras. It is compared with the logged-in account to
	 * decide whether the reply bar and the adopt controls appear.
	 */
	private int mUserId;
	
	private CheckedTextView mCheckedTitleBar;
	private CheckedTextView mCheckedLeft;
	
	private SubjectListView mListView;
	
	private MyPersonalQuizDetailAdapter mAdapter;
	
	private View mFootView;
	
	/**
	 * The Ask part of the last page-1 response, replaced on each CurrentSuccess; it may become
	 * null when the response had no Ask, which refreshTopItem checks for.
	 */
	private PersonalQuizInfo mOwnInfo;
	private PersonalQuestionSourceInfo mSourceInfo;
	
	/**
	 * Replies backing the adapter; adapter position n is element n. It is cleared on a page-1
	 * success, appended for later pages, and given the user's own new reply at index 0.
	 */
	private List<PersonalQuizInfo> mQuizList;
	/**
	 * Reply last opened in PersonalTalkActivity; onActivityResult marks it accepted when that
	 * screen returns a changed AskState.
	 */
	private PersonalQuizInfo mPersonalQuizInfo;
	
	private LinearLayout mListviewTopItem;
	private RelativeLayout mListviewBottomItem;
	
	private LinearLayout mEmptyLayout;
	
	private TextView mReward;
	private TextView mAskContent;
	private TextView mAskTime;
	
	private TextView mAskSubject;
	private TextView mAskTopic;
	
	private RelativeLayout mBottomLayout;
	
	private ImageView mAskContentImage;
	
	private LinearLayout mSourceLayout;
	
	private String mNick;
	/**
	 * Result of the latest parse. The worker writes it, and the handler reads this field, not
	 * msg.obj, when the message arrives.
	 */
	private HashMap<String, Object> hashMap;
	
	private int mFirstItem;
	/**
	 * One past the index of the last visible row as reported by onScroll. It counts the header and
	 * footer rows, which is why onScrollStateChanged subtracts 2.
	 */
	private int mLastItem;
	
	private MyDialog mMyDialog;
	
	private ImageView mIvPhoto = null;
	private EditText mEtContent = null;
	private TextView mBtnSubmit = null;
	private String currentPath = null;
	
	private int SELECT_PHOTO = 273;// 相册选择返回码
	private int TAKE_PHOTO = 546; // 拍照返回码
	
	protected int SHOW_PICTURE = 819;
	
	/**
	 * AskState of the question. A value of 1 disables adopting and hides the bottom bar of every
	 * reply that is not accepted.
	 */
	private int mAskState;
	private int mAskId;
	
	/**
	 * Distinct what codes for mQuizHandler: the Current pair reports page 1, the Next pair reports
	 * later pages and the Adopt pair reports the adopt request.
	 */
	private static final int CurrentSuccess = 17;
	private static final int CurrentFailed = 34;
	private static final int NextSuccess = 51;
	private static final int NextFailed = 68;
	private static final int AdoptSuccess = 85;
	private static final int AdoptFailed = 102;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.mContext = this;

		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Picks the day or night layout. Both must define the same ids, because findViewById looks
		// up a single set.
		if(ConfigExam.bNightMode){
			setContentView(R.layout.activity_quiz_list_night);
		}else{
			setContentView(R.layout.activity_quiz_list);
		}
		
		// getExtras() is used without a null check; int extras that are absent read as 0.
		mAskId = getIntent().getExtras().getInt("AskId");
		mUserId = getIntent().getExtras().getInt("UserId");
		mNick = getIntent().getExtras().getString("Nick");
		
		// Order matters: views must be bound before initView uses them, and initView creates
		// mQuizList before initData clears it.
		findViewById();
		
		initView();
		initListener();
		initData();
	}
	
	/**
	 * Resets to page 1, empties the list and shows the refresh indicator, then fetches off the UI
	 * thread; the result returns as CurrentSuccess or CurrentFailed.
	 */
	private void initData()
	{
		mPageIndext = 1;
		mQuizList.clear();
		mListView.pullRefreshGoing();
		
		Utils.executeTask(new GetQuizDetailRunnable());
	}
	
		
	
	/**
	 * A no-argument overload beside Activity.findViewById(int); the calls inside it resolve to the
	 * int version.
	 */
	private void findViewById()
	{
		mIvPhoto = (ImageView) findViewById(R.id.personal_quiz_bar_photo);
		mEtContent = (EditText) findViewById(R.id.personal_quiz_bar_edit);
		mBtnSubmit = (TextView) findViewById(R.id.personal_quiz_bar_button);
		mBtnSubmit.setOnClickListener(this);
		mIvPhoto.setOnClickListener(this);
		
		
		mListviewTopItem = (LinearLayout) findViewById(R.id.personal_listview_top_item);
		// Uses the same id as mBottomLayout, so both fields point at one view; its final
		// visibility is set by the user check in initView.
		mListviewBottomItem = (RelativeLayout) findViewById(R.id.personal_quiz_bottom_bar);
		
		mCheckedLeft = (CheckedTextView) findViewById(R.id.checked_left);
		mCheckedTitleBar = (CheckedTextView) findViewById(R.id.title_bar);
		
		mListView = (SubjectListView) findViewById(R.id.personal_quiz_list);
		mReward = (TextView) findViewById(R.id.personal_top_myquiz_reward);
		mAskContent = (TextView) findViewById(R.id.personal_top_myquiz_content);
		mAskTime = (TextView) findViewById(R.id.personal_top_myquiz_time);
		mAskSubject = (TextView) findViewById(R.id.personal_top_source_subject);
		mAskTopic = (TextView) findViewById(R.id.personal_top_source_topic);
		// Inflated without a parent and added to the list in initView; load-more shows it and the
		// Next handlers hide it.
		mFootView = LayoutInflater.from(this).inflate(R.layout.load_more, null);
		mBottomLayout = (RelativeLayout) findViewById(R.id.personal_quiz_bottom_bar);
		
		mEmptyLayout = (LinearLayout) findViewById(R.id.personal_empty);
		
		mAskContentImage = (ImageView) findViewById(R.id.personal_top_myquiz_content_image);
		mSourceLayout = (LinearLayout) findViewById(R.id.personal_top_myquiz_source_item);
	}
	
	private void initView()
	{
		// The title stays blank until refreshTopItem sets it from the loaded data.
		mCheckedTitleBar.setText("");
		
		// The question header stays hidden until the first successful load.
		mListviewTopItem.setVisibility(View.GONE);
		mListviewBottomItem.setVisibility(View.GONE);
		mSourceInfo = new PersonalQuestionSourceInfo();
		mOwnInfo = new PersonalQuizInfo();
		
		mQuizList = new ArrayList<PersonalQuizInfo>();
		hashMap = new HashMap<String, Object>();
		mListView.setOnScrollListener(this);
		// The footer is added before setAdapter, which older ListView versions require.
		mListView.addFooterView(mFootView);
		
		mAdapter = new MyPersonalQuizDetailAdapter();
		mQuizList = new ArrayList<PersonalQuizInfo>();
		
		mListView.setAdapter(mAdapter);
		
		// Only viewers other than the asker get the reply bar, so the asker cannot reply to their
		// own question here.
		if (mUserId == ExamApplication.getAccountInfo().userId)
		{
			mBottomLayout.setVisibility(View.GONE);
		}
		else
		{
			mBottomLayout.setVisibility(View.VISIBLE);
		}
	}
	
	private void initListener()
	{
		mCheckedLeft.setOnClickListener(this);
		mSourceLayout.setOnClickListener(this);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				
				
				// Position 0 is the pull-to-refresh header of SubjectListView, so list positions
				// are shifted by one against mQuizList; rows outside the list, such as the footer, are ignored.
				if (position < 1 || position > mQuizList.size())
				{
					return;
				}
				mPersonalQuizInfo = mQuizList.get(position - 1);
				// Opens the conversation for this reply. Request code 100 pairs with result code
				// 100 in onActivityResult, and AskState is passed so that screen can report a
				// change back.
				Intent intent = new Intent();
				intent.setClass(mContext, PersonalTalkActivity.class);
				intent.putExtra("AskId", mOwnInfo.askId);
				intent.putExtra("ReplyId", mPersonalQuizInfo.replyId);
				intent.putExtra("UserId", mUserId);
				intent.putExtra("AskState", mAskState);
				intent.putExtra("ReplyUserId", mPersonalQuizInfo.userId);
				startActivityForResult(intent, 100);
				overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
			}
		});
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.checked_left:
				onBackPressed();
				break;
			// This click only records an analytics event.
			case R.id.personal_top_myquiz_source_item:
				MobclickAgent.onEvent(mContext, "V2_PersonalQuizDetailSource");
				break;
				
			case R.id.personal_quiz_bar_photo:
				getPhoto();
				break;
				
			// Records the event, then validates and submits the reply.
			case R.id.personal_quiz_bar_button:
				MobclickAgent.onEvent(mContext, "V2_PersonalQuizDetailReply");
				uploadQuestion();
				break;
				
			default:
				break;
		}
	}
	
	private void goToPapersDetail()
	{
		Bundle bundle = new Bundle();
		bundle.putString("SubjectID", "" + ExamApplication.getAccountInfo().subjectId);
		bundle.putInt("ExamType", 15);
		bundle.putString("ParseMark", "GetSearchQuestionInfoResult");
		bundle.putInt("QuestionID", mOwnInfo.questionId);
		bundle.putString("DisplayTitle", "查看原题");
		bundle.putBoolean("QuizDetail", true);
		IntentUtil.startDisplayAnalysisActivity(PersonalQuizDetailActivity.this, bundle);
	}
	
	private void refreshLoadMoreList()
	{
		mLoadingMore = true;
		mPageIndext++;
		mFootView.setVisibility(View.VISIBLE);
		Utils.executeTask(new GetQuizDetailRunnable());
	}
	
	/**
	 * Fills the header from mOwnInfo and mSourceInfo. Both are null-checked, because parsing
	 * leaves out a key when the server sends null for it.
	 */
	private void refreshTopItem()
	{
		if (mSourceInfo != null && mOwnInfo != null)
		{
			// Empty question text hides its view; this method never makes it visible again.
			if (mOwnInfo.askContent.equals(""))
			{
				mAskContent.setVisibility(View.GONE);
			}
			
			mAskContent.setText(mOwnInfo.askContent);
			mAskTime.setText(mOwnInfo.createDateFormat);
			mAskSubject.setText(mSourceInfo.subjectName);
			// The title says it is the user's own question when the Nick extra equals the account
			// nickname; otherwise the nick is put in front.
			if (mNick.equals(ExamApplication.getAccountInfo().nickName))
			{
				mCheckedTitleBar.setText("我的提问");
			}
			else
			{
				mCheckedTitleBar.setText(mNick + "的提问");
			}
			// Only the first image is shown. A blank first entry leaves the view as it is, and an
			// empty or missing list hides it.
			if(mOwnInfo.imageList != null && mOwnInfo.imageList.size() != 0)
			{
				if (!"".equals(mOwnInfo.imageList.get(0)))
				{
					ExamApplication.getInstance();
					ExamApplication.imageLoader.displayImage(mOwnInfo.imageList.get(0), mAskContentImage, Utils.options);
				}
			}
			else
			{
				mAskContentImage.setVisibility(View.GONE);
			}
			
			mAskContentImage.setClickable(true);
			// Tapping the header image opens a preview of the first image URL.
			mAskContentImage.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					Bundle bundle = new Bundle();
					bundle.putString("previewURL", mOwnInfo.imageList.get(0));
					IntentUtil.startPreviewPictureActivity(PersonalQuizDetailActivity.this, bundle);
				}
			});
			
			// Shows the paper name followed by the question's order number.
			mAskTopic.setText(mSourceInfo.paperName + "  第" + mSourceInfo.orderNumber + "题");
			
			// A reward of 0 hides the badge; any other reward gets a background chosen by
			// Utils.getRewardDrawable.
			if (mOwnInfo.rewardScore == 0)
			{
				mReward.setVisibility(View.GONE);
			}
			else
			{
				mReward.setVisibility(View.VISIBLE);
				mReward.setBackgroundResource(Utils.getRewardDrawable(mOwnInfo.rewardScore));
			}
		}
		
	}
	
	/**
	 * Returns a map with the keys "QuestionSource", "Ask" and "Replys", or null for an empty body,
	 * a MsgCode other than "1" or any JSONException. As side effects it sets mAskState,
	 * mPageIndext and mPageTotalCount on the calling worker thread. For example,
	 * {"MsgCode":"1","QuestionSource":null,"Ask":{...},"Pager":{"PageIndex":2,"PageCount":5},"Replys":[...]}
	 * gives a map without QuestionSource, mPageIndext 2 and mPageTotalCount 5.
	 */
	public HashMap<String, Object> parserQuizList(String returnData)
	{
		HashMap<String, Object> quizMap = null;
		
		if (TextUtils.isEmpty(returnData))
		{
			
			return null;
		}
		else
		{
			try
			{
				JSONObject jsonObject = new JSONObject(returnData);
				if ("1".equals(jsonObject.optString("MsgCode")))
				{
					quizMap = new HashMap<String, Object>();
					// org.json's getString turns a JSON null into the text "null", so that case
					// skips the source. A missing key throws, and then the whole parse returns
					// null.
					if (!jsonObject.getString("QuestionSource").equals("null"))
					{
						JSONObject jsonObjectSource = jsonObject.getJSONObject("QuestionSource");
						PersonalQuestionSourceInfo sourceInfo = new PersonalQuestionSourceInfo();
						
						sourceInfo.subjectId = jsonObjectSource.optInt("SubjectId");
						sourceInfo.paperId = jsonObjectSource.optInt("PaperId");
						sourceInfo.questionId = jsonObjectSource.optInt("QuestionId");
						sourceInfo.orderNumber = jsonObjectSource.optInt("OrderNumber");
						sourceInfo.subjectName = jsonObjectSource.optString("SubjectName");
						sourceInfo.paperName = jsonObjectSource.optString("PaperName");
						quizMap.put("QuestionSource", sourceInfo);
					}
					
					if (!jsonObject.getString("Ask").equals("null"))
					{
						JSONObject jsonObjectAsk = jsonObject.getJSONObject("Ask");
						PersonalQuizInfo info = new PersonalQuizInfo();
						
						info.nick = jsonObjectAsk.optString("NickName");
						info.askId = jsonObjectAsk.optInt("AskId");
						info.questionId = jsonObjectAsk.optInt("QuestionId");
						info.userId = jsonObjectAsk.optInt("UserId");
						
						info.faceUrl = jsonObjectAsk.optString("Portrait");
						
						info.rewardScore = jsonObjectAsk.optInt("RewardScore");
						info.replyCount = jsonObjectAsk.optInt("replyCount");
						info.userExpValueFormat = jsonObjectAsk.optString("UserExpValueFormat");
						info.askContent = jsonObjectAsk.optString("AskContent");
						
						info.askState = jsonObjectAsk.optInt("AskState");
						info.createDateFormat = jsonObjectAsk.optString("CreateDateFormat");
						
						// Ask images are copied in server order; only the first is shown later.
						JSONArray images = jsonObjectAsk.optJSONArray("ImageList");
						List<String> imageListAsk = new ArrayList<String>();
						// optJSONArray returns null for a missing ImageList; such an Ask has no
						// images.
						for (int j = 0; images != null && j < images.length(); j++)
						{
							String imageobj = images.getString(j);
							imageListAsk.add(imageobj);
						}
						info.imageList.addAll(imageListAsk);
						// mAskState is set here during parsing, before the handler has taken in
						// the rest of the result.
						mAskState = info.askState;
						quizMap.put("Ask", info);
					}
					
					// Pager and Replys are required: getJSONObject and getJSONArray throw when
					// either is missing, which makes the result null.
					JSONObject jsonObjectPage = jsonObject.getJSONObject("Pager");
					mPageIndext = jsonObjectPage.optInt("PageIndex");
					mPageTotalCount = jsonObjectPage.optInt("PageCount");
					
					JSONArray jsonArray = jsonObject.getJSONArray("Replys");
					ArrayList<PersonalQuizInfo> pastExamInfoList = new ArrayList<PersonalQuizInfo>();
					int len = jsonArray.length();
					// Replies keep the order the server sent; each one carries its own accept flag
					// and image list.
					for (int i = 0; i < len; i++)
					{
						JSONObject jsonobj = jsonArray.getJSONObject(i);
						
						PersonalQuizInfo quizInfo = new PersonalQuizInfo();
						quizInfo.nick = jsonobj.optString("NickName");
						quizInfo.replyId = jsonobj.optInt("ReplyId");
						quizInfo.userId = jsonobj.optInt("UserId");
						quizInfo.faceUrl = jsonobj.optString("Portrait");
						quizInfo.userExpValueFormat = jsonobj.optString("UserExpValueFormat");
						quizInfo.isAccept = jsonobj.optInt("IsAccept");
						quizInfo.replyContent = jsonobj.optString("ReplyContent");
						quizInfo.replyDialogCount = jsonobj.optInt("ReplyDialogCount");
						quizInfo.createDateFormat = jsonobj.optString("CreateDateFormat");
						
						JSONArray imageArray = jsonobj.optJSONArray("ImageList");
						List<String> imageList = new ArrayList<String>();
						for (int j = 0; imageArray != null && j < imageArray.length(); j++)
						{
							String imageobj = imageArray.getString(j);
							imageList.add(imageobj);
						}
						quizInfo.imageList.addAll(imageList);
						pastExamInfoList.add(quizInfo);
					}
					quizMap.put("Replys", pastExamInfoList);
				}
				else
				{
					return null;
				}
			}
			catch (JSONException e)
			{
				return null;
			}
			
		}
		return quizMap;
	}
	
	/**
	 * Runs on a worker through Utils.executeTask; every result reaches the UI through
	 * mQuizHandler.
	 */
	class GetQuizDetailRunnable implements Runnable
	{
		
		public GetQuizDetailRunnable()
		{
			super();
		}
		
		private String getQuizListURL()
		{
			// The URL resource must take three arguments in this order: account user id, page and
			// ask id.
			return String.format(getString(R.string.url_get_quiz_detail), ExamApplication.getAccountInfo().userId, mPageIndext, mAskId);
		}
		
		@Override
		public void run()
		{
			String url = getQuizListURL();
			
			try
			{
				HttpDownload download = new HttpDownload(url);
				Log.v("exam8", "Content = " + download.getContent());
				hashMap = parserQuizList(download.getContent());
				
				// A null map (empty body, MsgCode other than "1", or bad JSON) is reported as a
				// failure, so the refresh indicator or footer is cleared in that case.
				if (hashMap != null)
				{
					Message msg = new Message();
					// mPageIndext has already been overwritten by parsing here, so the server's
					// PageIndex decides. A request for page 2 that returns PageIndex 1 is treated
					// as CurrentSuccess and replaces the list.
					if (mPageIndext == 1)
					{
						msg.what = CurrentSuccess;
					}
					else
					{
						msg.what = NextSuccess;
					}
					
					if (mQuizList != null)
					{
						msg.obj = hashMap;
						mQuizHandler.sendMessage(msg);
					}
					else
					{
						mQuizHandler.sendEmptyMessage(CurrentFailed);
					}
				}
				else
				{
					mQuizHandler.sendEmptyMessage(mPageIndext == 1 ? CurrentFailed : NextFailed);
				}
			}
			catch (Exception e)
			{
				// Any exception is reported as CurrentFailed on page 1 and NextFailed on later
				// pages, so a failed later page keeps the list and clears the footer.
				mQuizHandler.sendEmptyMessage(mPageIndext == 1 ? CurrentFailed : NextFailed);
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		// Loads more when scrolling stops on the last row, nothing is running and pages remain.
		// With 10 replies the rows are header, 10 replies and footer; when the footer is visible
		// mLastItem is 12, and 12 - 2 = 10 equals the list size.
		if (((mLastItem - 2) == mQuizList.size()) && (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) && !mLoadingMore && mPageIndext < mPageTotalCount)
		{
			refreshLoadMoreList();
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		mLastItem = firstVisibleItem + visibleItemCount;
		mFirstItem = firstVisibleItem;
	}
	
	/**
	 * Rows mirror mQuizList. getItem returns the position, not the reply object.
	 */
	class MyPersonalQuizDetailAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return mQuizList.size();
		}
		
		@Override
		public Object getItem(int position)
		{
			return position;
		}
		
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// info is used for the accept state; the other fields are read through
			// mQuizList.get(position).
			final PersonalQuizInfo info = mQuizList.get(position);
			
			ViewHolder holder = null;
			// New rows are inflated in the current day or night style; recycled rows keep the
			// layout they were first inflated with.
			if (convertView == null)
			{
				if(ConfigExam.bNightMode){
					convertView = mInflater.inflate(R.layout.view_personal_quiz_detail_item_night, null);
				}else{
					convertView = mInflater.inflate(R.layout.view_personal_quiz_detail_item, null);
				}
				
				holder = new ViewHolder();
				
				holder.mNick = (TextView) convertView.findViewById(R.id.tv_personal_quiz_detail_nick);
				holder.mTime = (TextView) convertView.findViewById(R.id.tv_personal_quiz_detail_time);
				holder.mContent = (TextView) convertView.findViewById(R.id.tv_personal_quiz_detail_content);
				holder.mAcceptText1 = (TextView) convertView.findViewById(R.id.tv_personal_quiz_detail_accept_text1);
				holder.mAcceptText2 = (TextView) convertView.findViewById(R.id.tv_personal_quiz_detail_accept_text2);
				holder.mAcceptImage1 = (TextView) convertView.findViewById(R.id.tv_personal_quiz_detail_accept_image1);
				holder.mAcceptImage2 = (TextView) convertView.findViewById(R.id.tv_personal_quiz_detail_accept_image2);
				holder.mFace = (ImageView) convertView.findViewById(R.id.tv_personal_quiz_detail_face);
				holder.mLevel = (ImageView) convertView.findViewById(R.id.tv_personal_quiz_detail_level);
				holder.mItemBottom = (RelativeLayout) convertView.findViewById(R.id.tv_personal_quiz_detail_item_bottom);
				holder.mContentImage = (ImageView) convertView.findViewById(R.id.tv_personal_quiz_detail_content_image);
				
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.mNick.setText(mQuizList.get(position).nick);
			holder.mTime.setText(mQuizList.get(position).createDateFormat);
			
			// The level icon is chosen from the formatted experience text.
			holder.mLevel.setImageResource(Utils.getDrawable(mQuizList.get(position).userExpValueFormat));
			
			ExamApplication.getInstance();
			ExamApplication.imageLoader.displayImage(mQuizList.get(position).faceUrl, holder.mFace, Utils.optionshead);
			
			// Only the first reply image is shown; a reply without images hides the image view.
			if(mQuizList.get(position).imageList.size() != 0)
			{
				holder.mContentImage.setVisibility(View.VISIBLE);
				ExamApplication.getInstance();
				ExamApplication.imageLoader.displayImage(mQuizList.get(position).imageList.get(0), holder.mContentImage, Utils.options);
			}
			else
			{
				holder.mContentImage.setVisibility(View.GONE);
			}
	
			
			holder.mContentImage.setClickable(true);
			// The preview listener is set even when the image is hidden; a tap previews the
			// reply's first image.
			holder.mContentImage.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					Bundle bundle = new Bundle();
					bundle.putString("previewURL", mQuizList.get(position).imageList.get(0));
					IntentUtil.startPreviewPictureActivity(PersonalQuizDetailActivity.this, bundle);
				}
			});
			
			// Blank reply text clears the recycled view's previous text.
			if (!"".equals(mQuizList.get(position).replyContent.trim()))
			{
				holder.mContent.setText(mQuizList.get(position).replyContent);
			}
			else
			{
				holder.mContent.setText("");
			}
			
			// The asker sees the bottom bar with the adopt controls.
			if (mUserId == ExamApplication.getAccountInfo().userId)
			{
				holder.mItemBottom.setVisibility(View.VISIBLE);
				
				// An accepted reply shows the accepted marker and the greyed text; any other reply
				// shows the adopt button instead.
				if (info.isAccept == 1)
				{
					holder.mAcceptText2.setText("已采纳");
					holder.mAcceptImage2.setVisibility(View.GONE);
					holder.mAcceptText2.setTextColor(getResources().getColor(R.color.yj_gray_ten));
					holder.mAcceptImage1.setVisibility(View.VISIBLE);
					holder.mAcceptText1.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.mAcceptText2.setText("采纳");
					holder.mAcceptImage2.setVisibility(View.VISIBLE);
					holder.mAcceptText2.setTextColor(getResources().getColor(R.color.yj_gray_nine));
					holder.mAcceptImage1.setVisibility(View.GONE);
					holder.mAcceptText1.setVisibility(View.GONE);
				}
				
				// Once the question is closed (state 1), replies that are not accepted lose their
				// bottom bar, so only the adopted reply keeps its marker.
				if ((mAskState == 1) && (info.isAccept == 0))
				{
					holder.mItemBottom.setVisibility(View.GONE);
				}
				else
				{
					holder.mItemBottom.setVisibility(View.VISIBLE);
				}
				
				// The adopt text is disabled after the question closes, so no further adopt can
				// start from it.
				if (mAskState == 1)
				{
					holder.mAcceptText2.setEnabled(false);
				}
				else
				{
					holder.mAcceptText2.setEnabled(true);
				}
				
				// Rebound on every getView. isAccept is checked again at click time, so an already
				// accepted reply sends no request.
				holder.mAcceptText2.setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						
						if (mQuizList.get(position).isAccept == 0)
						{
							MobclickAgent.onEvent(mContext, "V2_PersonalQuizDetailAdopt");
							// The reply object itself is passed so AdoptSuccess can set its
							// isAccept in place.
							Utils.executeTask(new AdoptAnswerRunnable(mOwnInfo.askId, mQuizList.get(position)));
						}
					}
				});
			}
			else// 非提问者查看时只显示采纳标记
			{
				if (info.isAccept == 1)
				{
					holder.mAcceptImage1.setVisibility(View.VISIBLE);
					holder.mAcceptText1.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.mAcceptImage1.setVisibility(View.GONE);
					holder.mAcceptText1.setVisibility(View.GONE);
				}
				holder.mItemBottom.setVisibility(View.GONE);
			}
			
			return convertView;
		}
	}
	
	/**
	 * Holds the row subviews for reuse; both accept "image" views are TextViews.
	 */
	class ViewHolder
	{
		TextView mNick, mTime, mContent, mAcceptText1, mAcceptImage1, mAcceptText2, mAcceptImage2;
		RelativeLayout mItemBottom;
		ImageView mFace;
		ImageView mLevel;
		ImageView mContentImage;
	}
	
	/**
	 * Posts UserId, AskId and ReplyId to the adopt URL; the reply id is copied when the runnable
	 * is built.
	 */
	class AdoptAnswerRunnable implements Runnable
	{
		private PersonalQuizInfo personalQuizInfo;
		private int askId;
		private int replyId;
		
		public AdoptAnswerRunnable(int askId, PersonalQuizInfo personalQuizInfo)
		{
			super();
			this.personalQuizInfo = personalQuizInfo;
			this.askId = askId;
			this.replyId = personalQuizInfo.replyId;
		}
		
		private String getQuizListURL()
		{
			return String.format(getString(R.string.url_adopt_answer));
		}
		
		@Override
		public void run()
		{
			String url = getQuizListURL();
			
			try
			{
				// Each field is a map with "key" and "value" entries, in the list form passed to
				// HttpUtil.post.
				List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
				
				HashMap<String, String> map1 = new HashMap<String, String>();
				map1.put("key", "UserId");
				map1.put("value", String.valueOf(ExamApplication.getAccountInfo().userId));
				
				HashMap<String, String> map2 = new HashMap<String, String>();
				map2.put("key", "AskId");
				map2.put("value", String.valueOf(askId));
				
				HashMap<String, String> map3 = new HashMap<String, String>();
				map3.put("key", "ReplyId");
				map3.put("value", String.valueOf(replyId));
				
				list.add(map1);
				list.add(map2);
				list.add(map3);
				
				String returnData = HttpUtil.post(url, list);
				Message msg = new Message();
				Log.v("exam8", "Content = " + returnData);
				// Success needs MsgCode "1". Any exception, including an unparsable body, is only
				// printed, and no message is sent, so the user sees no result.
				if ("1".equals(new JSONObject(returnData).optString("MsgCode")))
				{
					msg.what = AdoptSuccess;
					msg.obj = personalQuizInfo;
					mQuizHandler.sendMessage(msg);
				}
				else
				{
					msg.what = AdoptFailed;
					mQuizHandler.sendMessage(msg);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Created at field initialisation on the main thread, so handleMessage runs on the UI thread;
	 * every list and header change happens here.
	 */
	private Handler mQuizHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			
				case CurrentSuccess:
					
					mListView.onRefreshComplete();
					
					Log.d("exam8", "Handler收到成功消息！！！");
					
					// A page-1 success replaces the whole list.
					mQuizList.clear();
					
					mQuizList.addAll((List<PersonalQuizInfo>) hashMap.get("Replys"));
					mOwnInfo = (PersonalQuizInfo) hashMap.get("Ask");
					mSourceInfo = (PersonalQuestionSourceInfo) hashMap.get("QuestionSource");
					
					mListviewTopItem.setVisibility(View.VISIBLE);
					
					refreshTopItem();
					mAdapter.notifyDataSetChanged();
					break;
				
				// A page-1 failure hides the header and shows the empty layout.
				case CurrentFailed:
					mListView.onRefreshComplete();
					mListviewTopItem.setVisibility(View.GONE);
					mEmptyLayout.setVisibility(View.VISIBLE);
					
					MyToast.show(mContext, "数据加载失败", Toast.LENGTH_LONG);
					break;
				
				case NextSuccess:
					// Clears the in-flight flag so the next scroll can request the following page.
					mLoadingMore = false;
					mFootView.setVisibility(View.GONE);
					mQuizList.addAll((List<PersonalQuizInfo>) hashMap.get("Replys"));
					mAdapter.notifyDataSetChanged();
					break;
				
				case NextFailed:
					mLoadingMore = false;
					// Back to the last loaded page, so the next scroll asks for the failed page again.
					mPageIndext--;
					mFootView.setVisibility(View.GONE);
					MyToast.show(mContext, "数据加载失败", Toast.LENGTH_LONG);
					break;
					
				case AdoptSuccess:
					
					MyToast.show(mContext, "采纳回答成功", Toast.LENGTH_LONG);
					PersonalQuizInfo personalQuizInfo = (PersonalQuizInfo) msg.obj;
					// The object is changed in place and mAskState is set to 1, so the redraw
					// hides the adopt controls on the other replies.
					personalQuizInfo.isAccept = 1;
					mAskState = 1;
					mAdapter.notifyDataSetChanged();
					break;
				
				case AdoptFailed:
					MyToast.show(mContext, "采纳回答失败", Toast.LENGTH_LONG);
					break;
				
				default:
					break;
			}
		}
	};
	
	private void uploadQuestion()
	{
		// A reply needs text or an image; the progress dialog shown next is dismissed in
		// executeData or in onLoadingFailed.
		if (mEtContent.getText().toString().trim().equals("") && currentPath == null)
		{
			MyToast.show(getApplicationContext(), "数据不能为空", Toast.LENGTH_SHORT);
		}
		else
		{
			mMyDialog = new MyDialog(PersonalQuizDetailActivity.this, R.style.dialog, true);
			mMyDialog.setTextTip("正在提交");
			mMyDialog.show();
			
			uploadImg(currentPath, mIvPhoto);
		}
	}
	
	/**
	 * Without an image this goes straight to upload(null). Otherwise the image is loaded,
	 * compressed into a jpg under Exam8 on external storage named by the current time, and that
	 * file is uploaded.
	 */
	private void uploadImg(String path, ImageView mIvView)
	{
		ImgUpLoader imgloader = new ImgUpLoader();
		if (path == null)
		{
			upload(null);
		}
		else
		{
			ExamApplication.imageLoader.loadImage(path, Utils.options, new ImageLoadingListener()
			{
				@Override
				public void onLoadingStarted(String imageUri, View view)
				{
					
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason)
				{
					// An image that fails to load ends the submit here; upload is never called.
					mMyDialog.dismiss();
					MyToast.show(getApplicationContext(), "提交失败", Toast.LENGTH_SHORT);
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
				{
					File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Exam8", DateFormat.format("yyyy-MM-dd-hh-mm-ss", new Date()) + ".jpg");
					Utils.compressBmpToFile(loadedImage, file);
					upload(file);
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view)
				{
					
				}
			});
		}
	}
	
	/**
	 * Sends a multipart form to the reply URL. ImageFile1 is added only with a file, while
	 * extFormat, UserId, AskId and trimmed ReplyContent are always sent. Any exception yields
	 * null, and executeData handles the result on the UI thread.
	 */
	public void upload(final File file)
	{
		AsyncTask<Object, Integer, String> task = new AsyncTask<Object, Integer, String>()
		{
			@Override
			protected String doInBackground(Object... arg0)
			{
				String result = null;
				try
				{
					HttpClientUtil httpClient = new HttpClientUtil();
					HttpClientUtil.MultipartForm form = httpClient.new MultipartForm();
					form.setAction(getString(R.string.url_ask_reply));
					if (file != null)
					{
						form.addFileField("ImageFile1", file);
					}
					
					form.addNormalField("extFormat", "jpg");
					form.addNormalField("UserId", ExamApplication.getAccountInfo().userId + "");
					form.addNormalField("AskId", mAskId + "");
					
					form.addNormalField("ReplyContent", mEtContent.getText().toString().trim());
					
					result = HttpClientUtil.submitForm(form);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					result = null;
				}
				return result;
			}
			
			@Override
			protected void onCancelled()
			{
				super.onCancelled();
			}
			
			@Override
			protected void onPostExecute(String result)
			{
				super.onPostExecute(result);
				
				executeData(result);
			}
		};
		task.execute();
	}
	
	/**
	 * On MsgCode 1 it builds a local reply from the account details and the returned ReplyId and
	 * inserts it at index 0, so it shows at the top without a reload. A missing MsgCode or ReplyId
	 * throws and counts as a failure.
	 */
	protected void executeData(String result)
	{
		mMyDialog.dismiss();
		if (result == null)
		{
			MyToast.show(getApplicationContext(), "提交失败", Toast.LENGTH_SHORT);
		}
		else
		{
			try
			{
				JSONObject jobj = new JSONObject(result);
				if (jobj.getInt("MsgCode") == 1)
				{
					MyToast.show(getApplicationContext(), "提交成功", Toast.LENGTH_SHORT);
					
					PersonalQuizInfo info = new PersonalQuizInfo();
					info.userId = ExamApplication.getAccountInfo().userId;
					info.faceUrl = ExamApplication.getAccountInfo().picUrl;
					info.nick = ExamApplication.getAccountInfo().nickName;
					info.userExpValueFormat = ExamApplication.getAccountInfo().level_name;
					// The stored text is not trimmed, while the posted text is.
					info.replyContent = mEtContent.getText().toString();
					info.askId = mAskId;
					info.askState = 0;
					info.replyId = jobj.getInt("ReplyId");
					if (currentPath != null)
					{
						// The local copy points at the local file URI, not at a server image URL.
						info.imageList.add(currentPath);
					}
					info.createDateFormat = "10秒前";
					
					mQuizList.add(0,info);
					mAdapter.notifyDataSetChanged();
					
					// Clears the input and the pending image so the next reply starts empty.
					mEtContent.setText("");
					currentPath = null;
					
					mIvPhoto.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.photo_bg));
				}
				else
				{
					MyToast.show(getApplicationContext(), "提交失败", Toast.LENGTH_SHORT);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				MyToast.show(getApplicationContext(), "提交失败", Toast.LENGTH_SHORT);
			}
		}
	}
	
	/**
	 * Options map to index 0 camera, 1 gallery and 2 remove. The remove option appears only when
	 * an image is pending, and in the first dialog every index except 1 opens the camera.
	 */
	public void getPhoto()
	{
		if (currentPath == null)
		{
			new AlertDialog.Builder(PersonalQuizDetailActivity.this).setItems(new String[]
			{
					"拍照", "从相册选取"
			}, new DialogInterface.OnClickListener()
			{
				
				public void onClick(DialogInterface arg0, int arg1)
				{
					if (arg1 == 1)
					{
						selectPic();
					}
					else
					{
						takePic();
					}
					arg0.dismiss();
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener()
			{
				
				@Override
				public void onClick(DialogInterface arg0, int arg1)
				{
					arg0.dismiss();
				}
			}).show();
		}
		else
		{
			new AlertDialog.Builder(PersonalQuizDetailActivity.this).setItems(new String[]
			{
					"拍照", "从相册选取", "删除该图片"
			}, new DialogInterface.OnClickListener()
			{
				
				public void onClick(DialogInterface arg0, int arg1)
				{
					if (arg1 == 1)
					{
						selectPic();
					}
					else if (arg1 == 0)
					{
						takePic();
					}
					else if (arg1 == 2)
					{
						currentPath = null;
						mIvPhoto.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.photo_bg));
					}
					arg0.dismiss();
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener()
			{
				
				@Override
				public void onClick(DialogInterface arg0, int arg1)
				{
					arg0.dismiss();
				}
			}).show();
		}
		
	}
	
	protected void takePic()
	{
		// realFile is set before the camera starts so the TAKE_PHOTO result knows where the
		// picture was written; the Exam8 folder is created if it is missing.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))// 判断sd卡是否可用
		{
			File file = new File(Environment.getExternalStorageDirectory() + "/Exam8");
			
			if (!file.exists())
			{
				file.mkdir();
			}
			realFile = new File(file, DateFormat.format("yyyy-MM-dd-hh-mm-ss", new Date()) + ".jpg");
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(realFile));
			
			startActivityForResult(intent, TAKE_PHOTO);
			
		}
		else
		{
			MyToast.show(PersonalQuizDetailActivity.this, "SD卡不可用", Toast.LENGTH_LONG);
		}
	}
	
	private File realFile;
	
	protected void selectPic()
	{
		Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(i, SELECT_PHOTO);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SELECT_PHOTO && resultCode == RESULT_OK && null != data)
		{
			Uri selectedImage = data.getData();
			String[] filePathColumn =
			{
				MediaStore.Images.Media.DATA
			};
			
			Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
			if (cursor == null)
			{
				return;
			}
			String picturePath;
			try
			{
				if (!cursor.moveToFirst())
				{
					return;
				}
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				picturePath = "file:///" + cursor.getString(columnIndex);
			}
			finally
			{
				cursor.close();
			}
			currentPath = picturePath;
			
			ExamApplication.imageLoader.displayImage(picturePath, mIvPhoto, Utils.options);
		}
		else if (requestCode == TAKE_PHOTO && resultCode == RESULT_OK)
		{
			if (realFile != null)
			{
				String picturePath = "file:///" + realFile.getAbsolutePath();
				currentPath = picturePath;
				
				ExamApplication.imageLoader.displayImage(picturePath, mIvPhoto, Utils.options);
			}
		}
		else if (resultCode == RESULT_OK && requestCode == SHOW_PICTURE)
		{
			ArrayList<String> listData = data.getStringArrayListExtra("paths");
			if (listData.size() == 0)
			{
				currentPath = null;
				mIvPhoto.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.photo_bg));
			}
			else
			{
				currentPath = listData.get(0);
			}
		}
		else if (resultCode == 100 && requestCode == 100)
		{
			if (mAskState != data.getIntExtra("AskState", -1))
			{
				mPersonalQuizInfo.isAccept = 1;
				mAskState = data.getIntExtra("AskState", -1);
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
}
