/*
 * Shows the discussion thread under one reply to a question, lets the asker or that reply's author
 * post text and an optional photo into it, and lets the asker adopt the reply. Page 1 of the
 * thread is fetched in the background from onCreate. Older pages are fetched when the user drags
 * down at the top of the list, and they are inserted above the rows already shown. The worker
 * runnables send their results to mTalkHandler, which changes mTalkList and the adapter on the
 * main thread. Paging depends on shared fields: mPageIndex, mPageCount, isLoad and mLoadingMore. A
 * new post is sent as a multipart form, and on success it is appended locally without fetching the
 * thread again.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.img.ImgUpLoader;
import com.solvito.tiku.info.PersonalQuizInfo;
import com.solvito.tiku.util.ConfigExam;
import com.solvito.tiku.util.HttpClientUtil;
import com.solvito.tiku.util.HttpUtil;
import com.solvito.tiku.util.IntentUtil;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;
import com.solvito.tiku.view.MyToast;
import com.solvito.zhaobiao.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalTalkActivity extends BaseActivity implements View.OnClickListener,AbsListView.OnScrollListener{
  
    private MyPersonalTalkAdapter mAdapter;
	private CheckedTextView mCheckedLeft;
	private CheckedTextView mCheckedTitleBar;
	private ListView mListView;
	private List<PersonalQuizInfo> mTalkList;
	/**
	 * Holds the page most recently parsed by GetAllTalkRunnable, which sends this same list object
	 * to the handler in msg.obj; it is null after a failed parse.
	 */
	private List<PersonalQuizInfo> mTalkListCur;
	private Context mContext;
	
	private LayoutInflater mInflater;
	
	/**
	 * One-based page number. refreshLoadMoreList increments it before a fetch, the parser
	 * overwrites it with the server's Pager.PageIndex, and NextFailed decrements it.
	 */
	private int mPageIndex = 1;
	/**
	 * Total page count from the server's Pager; no older page is requested once mPageIndex reaches
	 * it.
	 */
	private int mPageCount;
	/**
	 * First visible position from onScroll. Position 0 is the load_more header, so 0 means the
	 * list is at its top.
	 */
	private int mFirstItem;
	private int mLastItem;
	/**
	 * mAskId is sent only with the adopt request. mReplyId identifies the thread in the list,
	 * adopt and post requests.
	 */
	private int mAskId;
	private int mReplyUserId;
	private int mReplyId;
	private int mUserId; //记录AskerId
	/**
	 * An ask state of 1 means a reply has been adopted; this value is returned to the caller in
	 * onPressBack.
	 */
	private int mAskState;
	
	/**
	 * Set by a short downward drag in the touch listener and cleared when a fetch starts, so each
	 * older page needs a new drag.
	 */
	private boolean isLoad;
	/**
	 * Set while an older page is loading and cleared by both NextSuccess and NextFailed, so that
	 * scroll events during the fetch start no second load.
	 */
	private boolean mLoadingMore = false;
	private TextView mAcceptButton;
	/**
	 * Although it is inflated from load_more, this view is added as the list header, so its
	 * progress row appears above the oldest entries where older pages are inserted.
	 */
	private View mFootView;
	private RelativeLayout mBottomLayout;
	private TextView mResButton;
	private ImageView mPhotoButton;

	private MyDialog mMyDialog;
	private ImageView mIvPhoto = null;
	private EditText mEtContent = null;
	private TextView mBtnSubmit = null;
	
	/**
	 * File URI of the image attached to the next post, or null when none is attached. It is
	 * cleared after a successful post or by the delete option.
	 */
	private String currentPath = null;
	private int SELECT_PHOTO = 0x111;
	private int TAKE_PHOTO = 0x222;
	protected int SHOW_PICTURE = 0x333;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		if (ConfigExam.bNightMode) {
			setContentView(R.layout.activity_quiz_list_night);
		}else {
			setContentView(R.layout.activity_quiz_list);
		}
		// The starting intent must carry extras; Bundle.getInt yields 0 for any key that is
		// missing.
		mReplyId = this.getIntent().getExtras().getInt("ReplyId");
		mAskId = this.getIntent().getExtras().getInt("AskId");	
		mUserId= this.getIntent().getExtras().getInt("UserId");	// 记录AskerId
		mAskState = this.getIntent().getExtras().getInt("AskState");
		mReplyUserId = this.getIntent().getExtras().getInt("ReplyUserId"); //当前的回复人Id
		findViewById(R.id.personal_top_myquiz_source_item).setVisibility(View.GONE);
		findViewById();
		initView();
		initListener();
		
		// The initial fetch runs with mPageIndex 1, so its result arrives at the handler as
		// CurrentSuccess or CurrentFailed.
		Utils.executeTask(new GetAllTalkRunnable());
		// Runs after initView, which shows the adopt button to the asker; this call also hides the
		// button when the question is already adopted.
		RefreshAcceptUI();
	}
	
	
	/**
	 * Binds the views. mResButton and mBtnSubmit are the same view, and so are mPhotoButton and
	 * mIvPhoto, so each of these views gets the activity as its click listener.
	 */
	private void findViewById(){
		  mCheckedLeft    = (CheckedTextView) findViewById(R.id.checked_left);
		  mCheckedTitleBar=(CheckedTextView) findViewById(R.id.title_bar);
		  mListView       =(ListView) findViewById(R.id.personal_quiz_list);
		  mAcceptButton   = (TextView) findViewById(R.id.suggest_submit); // 采纳回复的按钮
		  mBottomLayout   = (RelativeLayout) findViewById(R.id.personal_quiz_bottom_bar); 
		  mResButton = (TextView) findViewById(R.id.personal_quiz_bar_button);
		  mPhotoButton = (ImageView) findViewById(R.id.personal_quiz_bar_photo);
		  mIvPhoto = (ImageView) findViewById(R.id.personal_quiz_bar_photo);
		  mEtContent = (EditText) findViewById(R.id.personal_quiz_bar_edit);
		  mBtnSubmit = (TextView) findViewById(R.id.personal_quiz_bar_button);
		  mBtnSubmit.setOnClickListener(this);
		  mIvPhoto.setOnClickListener(this);
		  
		  //如果是自己提得问题就释放出来
		  if(mUserId != ExamApplication.getAccountInfo().userId)
		  {
			  if(ExamApplication.getAccountInfo().userId == mReplyUserId)
			  {
				  mBottomLayout.setVisibility(View.VISIBLE);
			  }
			  else
			  {
				  mBottomLayout.setVisibility(View.GONE);
			  }
		  }else{
			  mBottomLayout.setVisibility(View.VISIBLE);
		  }
		  
	}
	private void initView(){
		mCheckedTitleBar.setText("讨论");
		mTalkList = new ArrayList<PersonalQuizInfo>();
		mTalkListCur = new ArrayList<PersonalQuizInfo>();
		mInflater=getLayoutInflater();
	    mFootView = LayoutInflater.from(this).inflate(R.layout.load_more,  
                null);
		mAdapter=new MyPersonalTalkAdapter();
		if (mUserId == ExamApplication.getAccountInfo().userId) {
			mAcceptButton.setVisibility(View.VISIBLE);
			mAcceptButton.setText("采纳");
		}else {
			mAcceptButton.setVisibility(View.GONE);
		}
		
		mListView.setOnScrollListener(this);
		// Records the Y position on touch-down. On each move, a downward drag of 1 to 119 pixels
		// sets isLoad: 119/3 is 39, which passes, while 120/3 is 40, which fails. Because move
		// events arrive step by step, a longer drag sets isLoad on its early moves. Returning
		// false leaves normal list scrolling intact.
		mListView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) { 
                case MotionEvent.ACTION_DOWN: 
                    startY = (int) event.getY(); 
                    break; 
                case MotionEvent.ACTION_MOVE: 
                    int endY = (int) event.getY(); 
                    int distanceY =endY - startY;

                    if (distanceY /3 < 40 && distanceY > 0) { 
                    	// 加载更多数据
                    	Log.d("exam9", "滑动监听");
                    	isLoad = true;
                    } 
                    break; 
                case MotionEvent.ACTION_UP: 
                    break; 
                default: 
                    break; 
            } 
			return false;
			}
		});
		// addHeaderView is called before setAdapter, which older Android versions require.
		mListView.addHeaderView(mFootView);
		mListView.setAdapter(mAdapter);
	}
	private void initListener(){
		mCheckedLeft.setOnClickListener(this);
		mAcceptButton.setOnClickListener(this);
		mResButton.setOnClickListener(this);
		mPhotoButton.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.checked_left:
			onPressBack();
			break;
		case R.id.personal_quiz_bar_photo:
			getPhoto();
			break;
		case R.id.personal_quiz_bar_button:	//回复按钮
			uploadQuestion();
			break;
		case R.id.suggest_submit:   //采纳按钮
			Utils.executeTask(new AdoptAnswerRunnable());
			break;
		}
	}
	
	/**
	 * Hands the possibly updated ask state back to the caller with result code 100, so the caller
	 * can see an adoption made here.
	 */
	private void onPressBack() {
		Intent intent = new Intent();
		intent.putExtra("AskState", mAskState);
		setResult(100, intent);
		finish();
		overridePendingTransition(R.anim.animation, R.anim.animation_right_out);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				onPressBack();
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/*刷新采纳回答UI**/
	private void RefreshAcceptUI()
	{
		  if(mAskState == 1)
		  {
			   mAcceptButton.setVisibility(View.GONE);
		  }
		  else if(mUserId != ExamApplication.getAccountInfo().userId)
		  {
			  mAcceptButton.setVisibility(View.GONE);
		  }
		  else
		  {
			  mAcceptButton.setVisibility(View.VISIBLE);
			  mAcceptButton.setText("采纳");
		  }
	}
	/**
	 * 解析讨论内容
	 */
	public List<PersonalQuizInfo> parserTalkList(String content) {
		List<PersonalQuizInfo> pastExamInfoList = new ArrayList<PersonalQuizInfo>();
		if (TextUtils.isEmpty(content)) {
			return null;
		}
		try {
			JSONObject jsonObject = new JSONObject(content);
			String state = jsonObject.optString("MsgCode");
			if ("1".equals(state)) {
				JSONObject jsonObjectPage = jsonObject.getJSONObject("Pager");
				mPageIndex = jsonObjectPage.optInt("PageIndex");
				mPageCount = jsonObjectPage.optInt("PageCount");
				JSONArray jsonArray = jsonObject.getJSONArray("Replys");
				pastExamInfoList = new ArrayList<PersonalQuizInfo>();
				int len = jsonArray.length();
				for (int i = 0; i < len; i++) {
					JSONObject jsonobj = jsonArray.getJSONObject(i);
					PersonalQuizInfo quizInfo = new PersonalQuizInfo();
					quizInfo.replyId = jsonobj.optInt("ReplyId");
					quizInfo.userId = jsonobj.optInt("UserId");
					quizInfo.nick = jsonobj.optString("NickName");
					quizInfo.faceUrl = jsonobj.optString("Portrait");
					quizInfo.userExpValue = jsonobj.optInt("UserExpValue");
					quizInfo.isAccept = jsonobj.optInt("IsAccept");
					quizInfo.replyContent = jsonobj.optString("ReplyContent");
					quizInfo.replyDialogCount = jsonobj.optInt("ReplyDialogCount");
					quizInfo.createDate = jsonobj.optString("CreateDate");
					quizInfo.createDateFormat = jsonobj.optString("CreateDateFormat");
					
					JSONArray imageArray = jsonobj.optJSONArray("ImageList");
					List<String> imageList = new ArrayList<String>();
					// optJSONArray returns null when ImageList is absent; such a reply has no
					// images.
					int lens = imageArray == null ? 0 : imageArray.length();
					for (int j = 0; j < lens; j++) {
						String imageobj = imageArray.optString(j);
						imageList.add(imageobj);
					}
					quizInfo.imageList.addAll(imageList);
					pastExamInfoList.add(quizInfo);					
				}
			} else {
				return null;
			}
		} catch (JSONException e) {
			return null;
		}
		return pastExamInfoList;
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE) {
			if (mPageIndex < mPageCount) { 
				if (isLoad && mFirstItem ==0 && !mLoadingMore) {
					refreshLoadMoreList();
				}
			}
		}
	}
	/**
	 * The increment comes first so that the runnable builds its URL with the new page number.
	 */
	private void refreshLoadMoreList(){
		mLoadingMore = true;
		mPageIndex++;
		mFootView.setVisibility(View.VISIBLE);
		Utils.executeTask(new GetAllTalkRunnable());
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		mLastItem = firstVisibleItem + visibleItemCount;
		mFirstItem=firstVisibleItem;
	}
			// 回复按钮
	private void uploadQuestion() {

		if(mEtContent.getText().toString().trim().equals("") && currentPath == null){
			MyToast.show(getApplicationContext(), "数据不能为空", 0);
			return;
		}
		mMyDialog = new MyDialog(PersonalTalkActivity.this, R.style.dialog, true);
		mMyDialog.setTextTip("正在提交");
		mMyDialog.show();

		uploadImg(currentPath, mIvPhoto);
	}
	/**
	 * With no image it posts text only. Otherwise it decodes the image through the shared image
	 * loader and uploads a compressed copy.
	 */
	private void uploadImg(final String path, ImageView mIvView) {
		new ImgUpLoader();
		if(path == null){
			upload(null);
			return;
		}
		ExamApplication.imageLoader.loadImage(path, Utils.options, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {}
			
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				mMyDialog.dismiss();
				MyToast.show(getApplicationContext(), "提交失败", 0);
			}
			
			// The chosen image is recompressed into a timestamped file under Exam8 on external
			// storage before upload; if loading is cancelled, upload is never called and the
			// progress dialog stays open.
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Exam8", 
						DateFormat.format("yyyy-MM-dd-hh-mm-ss",
								new Date()) + ".jpg");
				Utils.compressBmpToFile(loadedImage, file);
				upload(file);
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {}
		});
	}
	/**
	 * Fetches whatever page mPageIndex holds at run time. The URL format receives the current user
	 * id, that page and mReplyId.
	 */
	class GetAllTalkRunnable implements Runnable {
		public GetAllTalkRunnable() {
		}
		private String getQuizListURL() {
			return String.format(getString(R.string.url_get_talk_list),
					ExamApplication.getAccountInfo().userId,
					mPageIndex,
					mReplyId);
		}
		
		public void run() {
			String url = getQuizListURL();
			try {
				HttpDownload download = new HttpDownload(url);
				// Cleared at the start of the fetch, so a drag must happen again before the next
				// older page can load.
				isLoad = false;
				// mTalkListCur is replaced by the parser's result on the next line, so it may be
				// null here after a failed earlier parse.
				if (mTalkListCur != null)
					mTalkListCur.clear();
				mTalkListCur = parserTalkList(download.getContent());
				Message msg = new Message();

				// This check uses mPageIndex after the parse, so the server's Pager value decides
				// between the first-page and older-page messages.
				if (mPageIndex == 1) {
					if (mTalkListCur != null) {
						msg.obj = mTalkListCur;
						msg.what = CurrentSuccess;
						mTalkHandler.sendMessage(msg);
					} else {
						msg.what = CurrentFailed;
						mTalkHandler.sendMessage(msg);
					}
				}else {
					if (mTalkListCur != null) {
						msg.obj = mTalkListCur;
						msg.what = NextSuccess;
						mTalkHandler.sendMessage(msg);
					}
					else{
						msg.what = NextFailed;
						mTalkHandler.sendMessage(msg);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Network and other errors still send the matching failure code, so on older pages
				// mLoadingMore is reset and mPageIndex is rolled back.
				mTalkHandler.sendEmptyMessage(mPageIndex == 1 ? CurrentFailed : NextFailed);
			}

		}
	}
	
	/**用户采纳回复**/
	class AdoptAnswerRunnable implements Runnable{
		public AdoptAnswerRunnable(){
		}
		private String getQuizListURL() {
			return String.format(getString(R.string.url_adopt_answer));
		}
		
		public void run() {
			String url = getQuizListURL();
			try {
				
				// Each map is one form field, holding the field name under "key" and its text
				// under "value".
				List<HashMap<String,String>> list = new ArrayList<HashMap<String,String>>();
				HashMap<String,String> map1 = new HashMap<String,String>();
				map1.put("key", "UserId");
				map1.put("value", String.valueOf(ExamApplication.getAccountInfo().userId));
				HashMap<String,String> map2 = new HashMap<String,String>();
				map2.put("key", "AskId");
				map2.put("value", String.valueOf(mAskId));
				HashMap<String,String> map3 = new HashMap<String,String>();
				map3.put("key", "ReplyId");
				map3.put("value", String.valueOf(mReplyId));
				list.add(map1);
				list.add(map2);
				list.add(map3);
				String returnData = HttpUtil.post(url,list);
				Message msg = new Message();
				Log.v("exam8", "Content = " + returnData);
				// A response that is not JSON throws here and is swallowed by the catch below.
				JSONObject jsonobj = new JSONObject(returnData);
				String state = jsonobj.optString("MsgCode");
				if("1".equals(state))
				{
					msg.what = AdoptSuccess;
					mTalkHandler.sendMessage(msg);
				}
				else
				{
					msg.what = AdoptFailed;
					mTalkHandler.sendMessage(msg);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	private final int CurrentSuccess = 0x11;
	private final int CurrentFailed = 0x22;
	private final int NextSuccess = 0x33;
	private final int NextFailed = 0x44;
	private final int AdoptSuccess = 0x55;
	private final int AdoptFailed = 0x66;
	/**
	 * This handler is created during field initialization on the main thread, so handleMessage
	 * runs there and may touch mTalkList and the views.
	 */
	private Handler mTalkHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case AdoptSuccess:
				MyToast.show(mContext,"采纳回答成功",1);
				// Marks the question as adopted locally, so the button is hidden and the caller
				// receives state 1.
				mAskState = 1;
				RefreshAcceptUI();
				break;
			case AdoptFailed:
				MyToast.show(mContext,"采纳回答失败",1);
				break;
				
			case CurrentSuccess:
				Log.d("exam8", "Handler收到成功消息！！！");
				// In the shown code page 1 is requested only from onCreate, while mTalkList is
				// still empty, so adding to the list here fills it for the first time.
				mAdapter = new MyPersonalTalkAdapter();
				mListView.setAdapter(mAdapter);
			
				mTalkList.addAll((List<PersonalQuizInfo>) msg.obj);
				mListView.setSelection(mListView.getBottom());
				mAdapter.notifyDataSetChanged();
				break;
			case CurrentFailed:
				MyToast.show(mContext, "数据加载失败", 1);
				break;
			case NextSuccess:
				mLoadingMore = false;
				// Older entries are inserted at index 0 so that they appear above the rows already
				// loaded.
				mTalkList.addAll(0,(List<PersonalQuizInfo>) msg.obj);
				Log.d("exam8", "加载第" +mPageIndex+ "页数据成功+list总大小"+mTalkList.size());
				mFootView.setVisibility(View.GONE);
				mAdapter.notifyDataSetChanged();
				break;
			case NextFailed:
				mLoadingMore = false;
				mFootView.setVisibility(View.GONE);
				Log.d("exam8", "加载第" +mPageIndex+ "页数据失败");
				// Back to the last loaded page, so the next pull asks for the failed page again.
				mPageIndex--;
				break;
			}
		}
	};
	
	/**
	 * One row per mTalkList entry; the load_more header is added by ListView and is not counted
	 * here.
	 */
	class MyPersonalTalkAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mTalkList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		  @Override  
	      public View getView(final int position, View convertView, ViewGroup parent) {  
			  ViewHolder holder = null; 
			  PersonalQuizInfo info = mTalkList.get(position);
		      if (convertView == null) {  
		          convertView = mInflater.inflate(R.layout.view_personal_talk_item, null);  
		          holder = new ViewHolder();
		          holder.mNickFace = (ImageView) convertView.findViewById(R.id.tv_personal_talk_face);
		          holder.mContent = (TextView) convertView.findViewById(R.id.tv_personal_talk_content_text);
		          holder.mImage = (ImageView) convertView.findViewById(R.id.tv_personal_talk_content_image);
		          holder.mLayout = (LinearLayout) convertView.findViewById(R.id.tv_personal_talk_content);
		          convertView.setTag(holder);
		      }else {
		          holder = (ViewHolder) convertView.getTag();
		     }
		      
		      // Recycled rows keep the previous row's avatar and visibility, so both are reset
		      // before the branch below.
		      holder.mNickFace.setVisibility(View.VISIBLE);
		      holder.mNickFace.setImageResource(R.drawable.user_default_photo);
		      // 数据赋值
		      if(info.userId == ExamApplication.getAccountInfo().userId)
		      {
		    	  holder.mNickFace.setVisibility(View.INVISIBLE);
		    	  if(ConfigExam.bNightMode)
		    	  {
		    		  holder.mLayout.setBackgroundResource(R.drawable.personal_talk_own_night);
		    	  }
		    	  else
		    	  {
		    		  holder.mLayout.setBackgroundResource(R.drawable.personal_talk_own);
		    	  }
		    	 
		      }
		      else
		      {
		    	  holder.mNickFace.setVisibility(View.VISIBLE);
		    	  ExamApplication.getInstance();
				  ExamApplication.imageLoader.displayImage(info.faceUrl, holder.mNickFace,Utils.optionshead);
		    	  
		    	  if(ConfigExam.bNightMode)
		    	  {
		    		  holder.mLayout.setBackgroundResource(R.drawable.personal_my_evaluation_item_back_night);
		    	  }
		    	  else
				  {
		    		  holder.mLayout.setBackgroundResource(R.drawable.personal_my_evaluation_item_back);
				  }
		      }
		      
		      // Parsed entries get "" from optString when ReplyContent is missing, and local
		      // entries take it from the edit text, so an empty message hides the text view.
		      if(info.replyContent.trim().equals(""))
		      {
		    	  holder.mContent.setVisibility(View.GONE);
		      }
		      else
		      {
		    	  holder.mContent.setVisibility(View.VISIBLE);
		    	  holder.mContent.setText(info.replyContent);
		      }
		     
		      if(!ConfigExam.bNightMode)
		      {
		    	  holder.mContent.setTextColor(getResources().getColor(R.color.yj_black_one));
		      }
		      else
		      {
		    	  holder.mContent.setTextColor(getResources().getColor(R.color.yj_gray_one));
		      }
		      Log.d("exam8", position+"图片size+"+ mTalkList.get(position).imageList.size());
		      if(mTalkList.get(position).imageList.size() != 0){
		    	  ExamApplication.getInstance();
		    	  ExamApplication.imageLoader.displayImage(mTalkList.get(position).imageList.get(0), holder.mImage,Utils.options);
		    	  holder.mImage.setVisibility(View.VISIBLE);
		      }else {
		    	  holder.mImage.setVisibility(View.GONE);
		      }
		      holder.mImage.setClickable(true);
		      // Opens a preview of the first image. Rows without an image have the view GONE, so
		      // for them the click cannot happen.
		      holder.mImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Bundle bundle = new Bundle();
					bundle.putString("previewURL", mTalkList.get(position).imageList.get(0));
					IntentUtil.startPreviewPictureActivity(PersonalTalkActivity.this,bundle);
				}
			});
		      
		      
			return convertView;
		  }
		
	}
	
	class ViewHolder {
		ImageView mNickFace;
		TextView mContent;
		ImageView mImage;
		LinearLayout mLayout;
    }
	/**
	 * Y position of the latest touch-down, shared between the ACTION_DOWN and ACTION_MOVE cases of
	 * the list's touch listener.
	 */
	private int startY;
    /**
     * Sends the multipart post on an AsyncTask. The form always includes extFormat, UserId,
     * ReplyId and the trimmed text, and it includes ImageFile1 only when a file was prepared. Any
     * exception leaves the result null, which executeData reports as a failure.
     */
    public void upload(final File file) {
		new AsyncTask<Object, Integer, String>() {
			@Override
			protected String doInBackground(Object... arg0) {
				String result = null;
				try {
					HttpClientUtil httpClient = new HttpClientUtil();
					HttpClientUtil.MultipartForm form = httpClient.new MultipartForm();
					form.setAction(getString(R.string.url_ask_dialog));
					if(file != null)
						form.addFileField("ImageFile1", file);
					form.addNormalField("extFormat", "jpg");
					form.addNormalField("UserId", ExamApplication.getAccountInfo().userId + "");
					form.addNormalField("ReplyId", mReplyId+"");
					form.addNormalField("ReplyContent", mEtContent.getText().toString().trim());
					result = HttpClientUtil.submitForm(form);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				executeData(result);
			}
		}.execute();
	}
    
    /**
     * Runs on the UI thread after the post. It always closes the progress dialog first. When
     * MsgCode is 1, it appends a local entry built from the attached image and the text, so the
     * message appears without fetching the thread again, then resets the input. A missing MsgCode
     * throws and is reported as a failure.
     */
    protected void executeData(String result) {
		mMyDialog.dismiss();
		if (result == null) {
			MyToast.show(getApplicationContext(), "提交失败", 0);
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(result);
			int msgCode = jsonObject.getInt("MsgCode");
			if(msgCode == 1)
			{
				MyToast.show(getApplicationContext(), "提交成功", 0);
				mIvPhoto.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.photo_bg));
				PersonalQuizInfo info = new PersonalQuizInfo();
				if(currentPath != null)
					info.imageList.add(currentPath);
				info.replyContent = mEtContent.getText().toString();
				info.userId = ExamApplication.getAccountInfo().userId;
				mTalkList.add(info);
				mAdapter.notifyDataSetChanged();
				mEtContent.setText("");
				currentPath = null;
			}else {
				MyToast.show(getApplicationContext(), "提交失败", 0);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			MyToast.show(getApplicationContext(), "提交失败", 0);
		}
	}

    /**
     * Index 0 takes a photo and index 1 picks one from the gallery. The third option, which
     * removes the attached image, is offered only when an image is already attached.
     */
    public void getPhoto() {
    	if(currentPath == null){
    		new AlertDialog.Builder(this).setItems(new String[]{"拍照", "从相册选取"}, new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface arg0, int arg1) {
    				if(arg1 == 1){
    					selectPic();
    				}else{
    					takePic();
    				}
    				
    				arg0.dismiss();
    			}
    		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface arg0, int arg1) {
    				arg0.dismiss();
    			}
    		}).show();
    	}else{
    		new AlertDialog.Builder(this).setItems(new String[]{"拍照", "从相册选取", "删除该图片"}, new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface arg0, int arg1) {
    				if(arg1 == 1){
    					selectPic();
    				}else if(arg1 == 0){
    					takePic();
    				}else if(arg1 == 2){
    					currentPath = null;
    					mIvPhoto.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.photo_bg));
    				}
    				
    				arg0.dismiss();
    			}
    		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface arg0, int arg1) {
    				arg0.dismiss();
    			}
    		}).show();
    	}
		
	}
	private File realFile;

	/**
	 * Creates the Exam8 folder if it is missing and asks the camera to write to a timestamped
	 * file. realFile is kept so that onActivityResult can find the photo.
	 */
	protected void takePic() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File dir = new File(Environment.getExternalStorageDirectory()+"/Exam8");
			if(!dir.exists())
				dir.mkdir();
			realFile = new File(dir, DateFormat.format("yyyy-MM-dd-hh-mm-ss", new Date())+".jpg");
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(realFile));
			startActivityForResult(intent, TAKE_PHOTO);
		}else{
			MyToast.show(this, "SD卡不可用", 1);
		}
	}

	protected void selectPic() {
		Intent i = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(i, SELECT_PHOTO);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SELECT_PHOTO && resultCode == RESULT_OK && data != null) {
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(selectedImage,filePathColumn, null, null, null);
			if (cursor == null)
				return;
			String picturePath;
			try {
				if (!cursor.moveToFirst())
					return;
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				// The media store path is turned into a file URI for the image loader.
				picturePath = "file:///" + cursor.getString(columnIndex);
			} finally {
				cursor.close();
			}
			currentPath = picturePath;
    		ExamApplication.imageLoader.displayImage(picturePath, mIvPhoto,Utils.options);
		}else if (requestCode == TAKE_PHOTO && resultCode == RESULT_OK) {
			// With EXTRA_OUTPUT set the camera result carries no image, so the path comes from
			// realFile.
			if(realFile != null){
				String picturePath = "file:///" + realFile.getAbsolutePath();
				currentPath = picturePath;
	    		ExamApplication.imageLoader.displayImage(picturePath, mIvPhoto,Utils.options);
			}
		}else if(resultCode == RESULT_OK && requestCode == SHOW_PICTURE){
			ArrayList<String> stringArrayListExtra = data.getStringArrayListExtra("paths");
			if(stringArrayListExtra.size() == 0){
				currentPath = null;
				mIvPhoto.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.photo_bg));
			}else{
				currentPath = stringArrayListExtra.get(0);
			}
			
		}
	}
    
}
