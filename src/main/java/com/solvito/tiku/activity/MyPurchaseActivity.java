/*
 * Shows the user's purchases as a tree list for the sync type saved under SyncShuaTi_Index, and
 * reloads it on every resume. onCreate binds views, reads the Type extra and builds the dialogs;
 * onResume then calls initData, which shows the loading dialog and runs SpacialExamRunnalbe as a
 * background task. The runnable downloads JSON from a URL chosen by mSynTypeValue, parses it and
 * posts a message to mHandler, which refills the shared mList on the main thread and either builds
 * the adapter or shows the empty view. A response equal to the previous one only closes the
 * dialog, and onActivityResult marks entries as bought after a purchase screen returns.
 */
package com.solvito.tiku.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.adapter.MyPurchaseTreeViewAdapter;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.PaperInfo;
import com.solvito.tiku.info.TreeElementInfo;
import com.solvito.tiku.json.MyPurchaseExamParser;
import com.solvito.tiku.util.ConfigExam;
import com.solvito.tiku.util.IntentUtil;
import com.solvito.tiku.util.MySharedPreferences;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.HintDialog;
import com.solvito.tiku.view.MyDialog;
import com.solvito.zhaobiao.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的购买
 * 
 */
public class MyPurchaseActivity extends BaseActivity implements
		View.OnClickListener {
	private CheckedTextView mCheckedLeft;
	private CheckedTextView mTitleBar;
	private ListView mMyListView;
	private MyPurchaseTreeViewAdapter mTreeViewAdapter;

	private MySharedPreferences mMySharedPreferences;

	private MyDialog mMyDialog;
	
	private HintDialog mHintDialog;

	/**
	 * Set from the Type extra in initView (1 gives true, 0 gives false) and passed to every
	 * adapter this screen builds.
	 */
	private boolean mType = false;

	private int mUserID;

	private int mSubjectID;
	private AnimationDrawable background;
	private ImageView mIvLoading;
	private View mTitleLayout;

	private LinearLayout mEmpty;
	private TextView mEmptyDip;
	private String mPurchaseName;
	/**
	 * Shared by mHandler and onActivityResult, both on the main thread; it is created in initData
	 * before the first download is started.
	 */
	private List<TreeElementInfo> mList;
	private List<PaperInfo> mListPapers ;
	/**
	 * Sprint node built by CreateTreeListByPapers; SUECESS inserts it at the head of mList only
	 * while mTreePostion is 1.
	 */
	private TreeElementInfo mSpecialFirstInfo;
	/**
	 * Starts at 0 and becomes 1 once SUECESS_PAPER receives a non-empty paper list; it is also
	 * passed to the parser on the background thread.
	 */
	private int mTreePostion;
	/**
	 * Compared against ShuaTi, ZhiNeng and JieXi to pick the download URL; any other value leaves
	 * the URL empty.
	 */
	private int mSynTypeValue; //0: 同步教材 1：能力拓展 2:习题同步

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mypurchase);

		findViewById();

		initView();

		initPopupView();
		
		// Must run before onResume, because the URL built by SpacialExamRunnalbe reads
		// mSynTypeValue.
		initModle();

	}

	private void initModle() {	
		mSynTypeValue = MySharedPreferences.getMySharedPreferences(this).getIntValue("SyncShuaTi_Index", 0);
	} 

	@Override
	protected void onStart() {
		super.onStart();
		// The static night flag is read on each onStart, so a change made on another screen
		// applies when the user comes back.
		if (ConfigExam.bNightMode) {
			showBlackBg();
		} else {
			showWhiteBg();
		}
		
		// The adapter exists only after a SUECESS with a non-empty list; its mode is reset and its
		// rows redrawn.
		if(mTreeViewAdapter != null){
			mTreeViewAdapter.resetMode();
			mTreeViewAdapter.notifyDataSetChanged();
		}
	}

	private void showBlackBg() {
		mCheckedLeft.setCompoundDrawablesWithIntrinsicBounds(getResources()
				.getDrawable(R.drawable.back_night),
				null, null, null);
		findViewById(R.id.container_root).setBackgroundResource(R.color.yj_mainbg_night);
		findViewById(R.id.view_divider).setBackgroundResource(R.color.yj_linebg_night);
		mTitleBar.setTextColor(getResources().getColor(R.color.yj_black_papers_night));
		mTitleLayout.setBackgroundResource(R.color.yj_titlebg_night);
	}

	private void showWhiteBg() {
		mCheckedLeft.setCompoundDrawablesWithIntrinsicBounds(getResources()
				.getDrawable(R.drawable.back),
				null, null, null);
		findViewById(R.id.container_root).setBackgroundResource(R.color.yj_mainbg_light);
		findViewById(R.id.view_divider).setBackgroundResource(R.color.yj_linebg_light);
		mTitleBar.setTextColor(getResources().getColor(R.color.yj_black_one));
		mTitleLayout.setBackgroundResource(R.color.yj_titlebg_light);
	}

	private void initPopupView() {
		mMyDialog = new MyDialog(this, R.style.dialog, true);
		mMyDialog.setTextTip(getString(R.string.tip_areaexam_loading));
		
		  mHintDialog = new HintDialog(this,R.style.dialog);
          mHintDialog.setCancelable(true);
          mHintDialog.setCanceledOnTouchOutside(true);
		
	}

	private void findViewById() {
		mCheckedLeft = (CheckedTextView) findViewById(R.id.checked_left);
		mTitleBar = (CheckedTextView) findViewById(R.id.title_bar);
		mMyListView = (ListView) findViewById(R.id.detail_list);
		mTitleLayout = findViewById(R.id.title_layout);
		mIvLoading = (ImageView)findViewById(R.id.iv_loading);
		// The loading drawable is chosen once here, while onStart recolours the rest; the cast
		// below needs the chosen drawable to be an animation.
		if(ConfigExam.bNightMode ){
			mIvLoading.setBackgroundResource(R.drawable.loading_night);
		}else{
			mIvLoading.setBackgroundResource(R.drawable.loading);
		}
		background = (AnimationDrawable) mIvLoading.getBackground();	
		mEmpty = (LinearLayout) findViewById(R.id.personal_empty);
		mEmptyDip = (TextView) findViewById(R.id.EmptyDip);
		
		// Opens the sync-book screen with the current subject, then finishes so that Back does not
		// return to this list.
		findViewById(R.id.btn_go).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
                bundle.putInt("SubjectID", ExamApplication.getAccountInfo().subjectId);
                bundle.putString("DisplayTitle","教材同步");
                MobclickAgent.onEvent(MyPurchaseActivity.this, "V2_5_SyncBook");
            	IntentUtil.startAsyncBookAcitvity(MyPurchaseActivity.this,bundle);
            	overridePendingTransition(R.anim.animation_right_in,
            	R.anim.animation);
            	finish();
			}
			
		});
	}

	private void initView() {
		mMySharedPreferences = MySharedPreferences
				.getMySharedPreferences(this);
		mCheckedLeft.setOnClickListener(this);
		// getInt returns 0 when Type is absent; any value other than 0 or 1 finishes the activity,
		// and finishing inside onCreate skips onStart and onResume, so no download runs.
		int temp = getIntent().getExtras().getInt("Type");
		if (temp == 1) {
			mType = true;

		} else if (temp == 0) {
			mType = false;
		} else {
			finish();
		}
		mTitleBar.setText("教材同步");
	}

	private void initData() {
		mSubjectID = ExamApplication.getAccountInfo().subjectId;
		mUserID = ExamApplication.getAccountInfo().userId;
		// The tree list is made once and kept, since SUECESS clears it before refilling; the paper
		// list is made fresh on every call.
		if (mList == null) {
			mList = new ArrayList<TreeElementInfo>();
		}
		mListPapers = new ArrayList<PaperInfo>();
		mMyDialog.show();
		// The download runs off the main thread; its results reach the views only through messages
		// to mHandler.
		Utils.executeTask(new SpacialExamRunnalbe(mSubjectID, mUserID));	
	}

	@Override
	protected void onResume() {
		// Runs on every resume, including the return from a purchase screen, so the list is
		// fetched again each time.
		initData();
		super.onResume();
	}
	/**
	 * Last response body seen by SpacialExamRunnalbe, written and compared on the background
	 * thread to skip parsing an unchanged reply.
	 */
	private String oldJson="";
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Example: the parser returns 3 nodes and mTreePostion is 1, so mList ends with 4
			// entries and the sprint node at index 0.
			case SUECESS:
				mMyDialog.dismiss();
				background.stop();
				mIvLoading.setVisibility(View.GONE);
				// A null list is handled like an empty one.
				List<TreeElementInfo> SpecialFirstList = (List<TreeElementInfo>) msg.obj;
				mList.clear();
				if (SpecialFirstList != null) {
					mList.addAll( SpecialFirstList);
				}
				if(mTreePostion == 1)
					mList.add(0,mSpecialFirstInfo);
				// A new adapter is built on each success; an empty result hides the list and shows
				// the empty panel instead.
				if (mList.size() != 0) {
			        mTreeViewAdapter = new MyPurchaseTreeViewAdapter(MyPurchaseActivity.this, R.layout.adapter_mypurchase_item,  mList , mType, mSynTypeValue);
					mMyListView.setAdapter(mTreeViewAdapter);
				}else {
					mEmpty.setVisibility(View.VISIBLE);
					mMyListView.setVisibility(View.GONE);
				}
				break;
			// Leaves mList and any existing adapter as they were.
			case FAILED:
				background.stop();
				mIvLoading.setVisibility(View.GONE);
				mMyDialog.dismiss();
				break;
				
			// The dialog stays open here; the SpacialExamRunnalbe started below posts the message
			// that closes it.
			case SUECESS_PAPER:
				background.stop();
				mIvLoading.setVisibility(View.GONE);
				List<PaperInfo> list = (List<PaperInfo>) msg.obj;
				if(list!=null&&list.size()>0){
					mTreePostion = 1;
					mListPapers.addAll(list);
					CreateTreeListByPapers(mListPapers,mList);
				}
				Utils.executeTask(new SpacialExamRunnalbe(mSubjectID, mUserID));
				
				break;
			case FAILED_PAPER:
				background.stop();
				mIvLoading.setVisibility(View.GONE);
				mMyDialog.dismiss();
				break;
			// Posted when the response matches oldJson, so the current list and adapter are kept.
			case RESUME_OVER:
				mMyDialog.dismiss();
				break;
			default:
				break;
			}
		}
	};

	private Handler mTreePostionHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Makes one level-1 "考前冲刺" node and one level-2 child per paper, carrying the paper's name and
	 * id, the loop index as position, and a parent link; for example, 2 papers give children at
	 * positions 0 and 1.
	 */
	protected void CreateTreeListByPapers(List<PaperInfo> ListPapers,List<TreeElementInfo> treeList) {
	
		mSpecialFirstInfo = new TreeElementInfo();
		mSpecialFirstInfo.setExamSiteName("考前冲刺");
		mSpecialFirstInfo.setExpanded(false);
		mSpecialFirstInfo.setPosition(0);
		mSpecialFirstInfo.setSiteLevel(1);
		mSpecialFirstInfo.setLevel(1);
		mSpecialFirstInfo.setHasChild(true);
		mSpecialFirstInfo.setLastSibling(true);
		mSpecialFirstInfo.setSprintFirst(true);
		mSpecialFirstInfo.setSprint(true);
		// 制造第二层数据
		List<TreeElementInfo> specialSecondList = new ArrayList<TreeElementInfo>();
		for (int i = 0; i < ListPapers.size(); i++) {
			PaperInfo paperInfo = ListPapers.get(i);
			TreeElementInfo SpecialSecondInfo = new TreeElementInfo();
			SpecialSecondInfo.setSiteLevel(2);
			SpecialSecondInfo.setLevel(2);
			SpecialSecondInfo.setExamSiteName(paperInfo.getPaperName());
			SpecialSecondInfo.setExpanded(false);
			SpecialSecondInfo.setPosition(i);
			SpecialSecondInfo.setExamSiteId(paperInfo.getPaperId());
			SpecialSecondInfo.setSprint(true);
			SpecialSecondInfo.setHasChild(false);
			SpecialSecondInfo.setLastSibling(true);
			SpecialSecondInfo.setParent(mSpecialFirstInfo);
			specialSecondList.add(SpecialSecondInfo);

		}
		mSpecialFirstInfo.setChildList(specialSecondList);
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
	 * Fetches the sprint paper list for the current account from url_mypurchase_shoot, parses it
	 * with parsePaper, and posts SUECESS_PAPER with the list, or FAILED_PAPER when parsing returns
	 * null or any exception is thrown.
	 */
	class GetPurchaseRunnalbe implements Runnable {

		int UserID;
		public GetPurchaseRunnalbe(int userID) {
			this.UserID = userID;
		}
		@Override
		public void run() {
			String url = getSpacialExamURL();
			try {
				HttpDownload downloader = new HttpDownload(url);
				MyPurchaseExamParser spacialExamInfoParser = new MyPurchaseExamParser(
						"ExamSprintList");
				Log.d("exam8", "url_shoot+" + url);
				Log.d("exam8", "result_shoot+" + downloader.getContent());
				String newJson = downloader.getContent();
				HashMap<String, Object> hashMap = spacialExamInfoParser
						.parsePaper(newJson);
				if (hashMap == null) {
					mHandler.sendEmptyMessage(FAILED_PAPER);
				} else {
					List<PaperInfo> SpecialFirstList = (List<PaperInfo>) hashMap.get("MyPurchaseList");
					Message msg = new Message();
					msg.what = SUECESS_PAPER;
					msg.obj = SpecialFirstList;
					mHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				mHandler.sendEmptyMessage(FAILED_PAPER);
				e.printStackTrace();
			}

		}

		private String getSpacialExamURL() {
			String url = String.format(getString(R.string.url_mypurchase_shoot),
					ExamApplication.getAccountInfo().userId);
			return url;
		}

	};

	/**
	 * Fetches the purchase tree and posts SUECESS, FAILED or RESUME_OVER to mHandler.
	 */
	class SpacialExamRunnalbe implements Runnable {

		int SubjectID, UserID;

		public SpacialExamRunnalbe(int SubjectID, int userID) {
			this.SubjectID = SubjectID;
			this.UserID = userID;
		}

		@Override
		public void run() {
			String url = getSpacialExamURL();
			try {
				HttpDownload downloader = new HttpDownload(url);
				MyPurchaseExamParser spacialExamInfoParser = new MyPurchaseExamParser(
						"MyPurchaseList");
				Log.d("exam8", "url+" + url);
				Log.d("exam8", "result+" + downloader.getContent());
				String newJson = downloader.getContent();
				// An unchanged body skips parsing and rebuilding; oldJson is updated only when the
				// body differs.
				if(newJson.equals(oldJson)){
					mHandler.sendEmptyMessage(RESUME_OVER);
				}else{
					oldJson = newJson;
					HashMap<String, Object> hashMap = spacialExamInfoParser
							.parse(newJson,mTreePostion);
					if (hashMap == null) {
						mHandler.sendEmptyMessage(FAILED);
					} else {
						List<TreeElementInfo> SpecialFirstList = (List<TreeElementInfo>) hashMap.get("MyPurchaseList");
						Message msg = new Message();
						msg.what = SUECESS;
						msg.obj = SpecialFirstList;
						mHandler.sendMessage(msg);
					}
				}
			} catch (Exception e) {
				mHandler.sendEmptyMessage(FAILED);
				e.printStackTrace();
			}

		}

		/**
		 * The user id and subject id come from the current account info, not from the constructor
		 * fields; each template takes the user id first and the subject id second.
		 */
		private String getSpacialExamURL() {
			String url = "";
			if (mSynTypeValue == ShuaTi) {
				url = String.format(getString(R.string.url_mypurchase_book),
						ExamApplication.getAccountInfo().userId,
						ExamApplication.getAccountInfo().subjectId);
			} else if (mSynTypeValue == ZhiNeng) {
				url = String.format(
						getString(R.string.url_mypurchase_capacity),
						ExamApplication.getAccountInfo().userId,
						ExamApplication.getAccountInfo().subjectId);
			}else if (mSynTypeValue == JieXi) {
				url = String.format(
						getString(R.string.url_mypurchase_synBook_Jiexie),
						ExamApplication.getAccountInfo().userId,
						ExamApplication.getAccountInfo().subjectId);
			}
			return url;
		}

	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 273 with RESULT_OK updates buy states.
		if((requestCode == 273  && resultCode == RESULT_OK)){
			// "all" defaults to true when absent; true marks only the entries whose ExamSiteId
			// matches the returned id (for example 12), while false marks every entry. Only the
			// top-level entries of mList are checked.
			if(data.getBooleanExtra("all",true)){
				int intExtra = data.getIntExtra("ExamSiteId", -1);
				for (int i = 0; i < mList.size(); i++) {
					int examSiteId = mList.get(i).ExamSiteId;
					if(examSiteId == intExtra){
						mList.get(i).BuyState = 1;
					}
				}
			}else{
				for (int i = 0; i < mList.size(); i++) {
					mList.get(i).BuyState = 1;
				}
			}
			// Hands the updated list and the current sync type back to the adapter, then redraws
			// it.
			mTreeViewAdapter.setList(mList,mSynTypeValue);
			mTreeViewAdapter.notifyDataSetChanged();
		}
		
	}

	/**
	 * Sync-type values matched against mSynTypeValue in getSpacialExamURL.
	 */
	private final int ShuaTi = 0, ZhiNeng = 1 ,JieXi = 2;

	/**
	 * Message codes handled by mHandler; they are posted from the background runnables.
	 */
	private final int SUECESS = 0x111, FAILED = 0x222,SUECESS_PAPER = 0x333,
			FAILED_PAPER = 0x444,RESUME_OVER = 0x555;

}
