/*
 * Shows three switchable tree lists, ShuaTi, ZhiNeng and JieXi, each with its own TreeViewAdapter
 * and ListView, under one title bar with a day or night colour scheme. On create it binds the
 * views, builds the dialogs and adapters, restores the last tab index from preferences and renders
 * any cached JSON for the current user and subject. It then starts three background runnables that
 * download, parse, cache and post each list to mHandler. On the main thread the handler refills
 * the matching list in place, replays the saved expansion indexes and reselects the current tab so
 * colours and the resume bar stay in step. onStop records which rows are expanded so the next load
 * can restore them, and the tab index bShuaTi is read by the select methods, the colour methods
 * and the play button alike.
 */
package com.solvito.tiku.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.adapter.TreeViewAdapter;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.TreeElementInfo;
import com.solvito.tiku.json.SpacialExamInfoParser;
import com.solvito.tiku.util.ConfigExam;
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
 * Serves as the click listener for the back arrow, the settings toggle, the tip image and the
 * reload button, which initView registers; the three tab buttons and the play text use anonymous
 * listeners set in findViewById.
 */
public class SpacialExamActivity extends BaseActivity implements
		View.OnClickListener {

	private Button mBtnShuaTi;

	private Button mBtnZhiNeng;
	private Button mBtnJieXi;
	private Button mReLoading;

	private boolean zhinengType;

	private CheckedTextView mCheckedLeft;

	private ListView mShuaTiListView;
	private ListView mZhiNengListView;
	private ListView mJieXiListView;
	
	
	private LinearLayout mLinearLastPosition;

	private int mUserId;

	private int mSubjectID;

	private MySharedPreferences mMySharedPreferences;

	private CheckedTextView mTitleBar;

	private View mTitleLayout;

	private ImageView mIvLoading;

	private AnimationDrawable background;

	private TextView mTvPlay;

	private TextView mTvSetting;

	private View mInclude;

	private ImageView mTipSyncBookIm;
	
	private TextView mTvLineShuaTi;
	private TextView mTvLineZhiNeng;
	private TextView mTvLineJieXi;
	
	private TextView mTvName;
	
	/**
	 * Current tab: 0 for ShuaTi, 1 for ZhiNeng, 2 for JieXi. It is saved under "SpacShuaTi_Index"
	 * by each select method and read back in initData; any other value matches no branch, so no
	 * tab is selected or coloured.
	 */
	int bShuaTi = 0;
	
    private HintDialog mHintDialog;
    private TreeViewAdapter mShuaTiViewAdapter;
    private TreeViewAdapter mZhiNengViewAdapter;
    private TreeViewAdapter mJieXiViewAdapter;

    /**
     * These three lists are handed to the adapters in initData and are later cleared and refilled
     * in place by mHandler, so adapter and activity share the same instances.
     */
    private List<TreeElementInfo> mListZhiNeng;
    private List<TreeElementInfo> mListShuaTi;
    private List<TreeElementInfo> mListJieXi;
    
    /**
     * ExamSiteName from the parsed response of each list, appended after the resume prefix in
     * mTvName when that tab is selected.
     */
    private String strShuaTi = "";
    private String strZhiNeng = "";
    private String strJieXi = "";
    
    /**
     * ExamSiteId from the parsed response of each list; a value of 0 keeps the resume bar hidden,
     * and otherwise it is passed to beginExam when mTvPlay is clicked.
     */
    private int iShuaTi;
    private int iZhiNeng;
    private int iJieXi;
    private MyDialog mMyDialog;
    
    /**
     * Raw cached responses read in initData from keys of the form userId#$$#subjectId#$$#suffix;
     * an empty string means nothing has been cached for that list yet.
     */
    private String valueCapactiy = "";
    private String valueShuati = "";
    private String valueJieXi = "";
    /**
     * Error panel with the reLoading button; FAILED shows it and every success case hides it.
     */
    private View mViewNetworkErro;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findViewById must run before initView and initData because both dereference the bound
        // views, and initPopupView must run before initData because initData may call
        // mMyDialog.show().
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_syncspac_book);
        findViewById();
        initView();
        initPopupView();
        // initData creates the three adapters, which onStart relies on when it calls
        // notifyDataSetChanged.
        initData();
    }

    private void initPopupView() {
        mMyDialog = new MyDialog(this, R.style.dialog, true);
        // The loading dialog is shown in initData only when the current tab has no cache, and
        // again by onReLoading; every handler case dismisses it.
        mMyDialog.setTextTip(getString(R.string.tip_areaexam_loading));

        mHintDialog = new HintDialog(this, R.style.dialog);
        mHintDialog.setCancelable(true);
        mHintDialog.setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The night flag is read again each time the activity becomes visible, so a change made
        // while it was stopped is applied to the title bar, tabs and background.
        if (ConfigExam.bNightMode) {
            showBlackBg();
        } else {
            showWhiteBg();
        }
        // Redraws all three lists so that rows the adapters draw pick up the current colour
        // scheme.
        mShuaTiViewAdapter.notifyDataSetChanged();
        mZhiNengViewAdapter.notifyDataSetChanged();
        mJieXiViewAdapter.notifyDataSetChanged();
    }
    
    private void showBlackBg() {

        // 顶部

        mTitleBar.setTextColor(getResources().getColor(
                R.color.yj_black_papers_night));
        mTitleLayout.setBackgroundResource(R.color.yj_titlebg_night);
        Drawable rightDrawable = getResources().getDrawable(
                R.drawable.selector_bar_home_night);
        mCheckedLeft.setCompoundDrawablesWithIntrinsicBounds(rightDrawable, null,
                null, null);

        findViewById(R.id.titleline).setBackgroundResource(
                R.color.yj_linebg_night);

        findViewById(R.id.container_root).setBackgroundResource(
                R.color.yj_mainbg_night);
        
        // bShuaTi picks which tab gets the highlighted text and accent underline, while the other
        // two tabs get dimmed text and a black underline; this must run after bShuaTi is updated.
        if(bShuaTi == 0){
        	mBtnShuaTi.setTextColor(Color.parseColor("#999999"));
        	mBtnZhiNeng.setTextColor(Color.parseColor("#61666b"));
        	mBtnJieXi.setTextColor(Color.parseColor("#61666b"));
        	
        	mTvLineShuaTi.setBackgroundColor(Color.parseColor("#2d65b8"));
        	mTvLineZhiNeng.setBackgroundColor(Color.parseColor("#000000"));
        	mTvLineJieXi.setBackgroundColor(Color.parseColor("#000000"));
        	
        }else if(bShuaTi == 1) {
        	mBtnShuaTi.setTextColor(Color.parseColor("#61666b"));
        	mBtnJieXi.setTextColor(Color.parseColor("#61666b"));
        	mBtnZhiNeng.setTextColor(Color.parseColor("#999999"));
        	
        	mTvLineShuaTi.setBackgroundColor(Color.parseColor("#000000"));
        	mTvLineJieXi.setBackgroundColor(Color.parseColor("#000000"));
        	mTvLineZhiNeng.setBackgroundColor(Color.parseColor("#2d65b8"));
        	
        }else if (bShuaTi == 2) {
        	
        	mBtnJieXi.setTextColor(Color.parseColor("#999999"));
        	mTvLineJieXi.setBackgroundColor(Color.parseColor("#2d65b8"));
        	
        	mBtnShuaTi.setTextColor(Color.parseColor("#61666b"));
        	mBtnZhiNeng.setTextColor(Color.parseColor("#61666b"));
        	mTvLineShuaTi.setBackgroundColor(Color.parseColor("#000000"));
        	
        	mTvLineZhiNeng.setBackgroundColor(Color.parseColor("#000000"));
		}
        // The settings label gets its own colour, independent of the selected tab.
        mTvSetting.setTextColor(Color.parseColor("#8793a6"));
    }
    
    private void showWhiteBg() {

        mTitleBar.setTextColor(getResources().getColor(R.color.yj_black_one));
        mTitleLayout.setBackgroundResource(R.color.yj_titlebg_light);
        Drawable rightDrawable = getResources().getDrawable(
                R.drawable.selector_bar_home);
        mCheckedLeft.setCompoundDrawablesWithIntrinsicBounds(rightDrawable, null,
                null, null);
        findViewById(R.id.titleline).setBackgroundResource(
                R.color.yj_linebg_light);
        findViewById(R.id.container_root).setBackgroundResource(
                R.color.yj_mainbg_light);
        // Day counterpart of showBlackBg: the selected tab has #666666 text and a #0d79ff
        // underline, and the other tabs have #999999 text and a #D4D4D4 underline.
        if(bShuaTi == 0){
        	mBtnShuaTi.setTextColor(Color.parseColor("#666666"));
        	mBtnZhiNeng.setTextColor(Color.parseColor("#999999"));
        	mBtnJieXi.setTextColor(Color.parseColor("#999999"));
        	
        	mTvLineShuaTi.setBackgroundColor(Color.parseColor("#0d79ff"));
        	mTvLineZhiNeng.setBackgroundColor(Color.parseColor("#D4D4D4"));
        	mTvLineJieXi.setBackgroundColor(Color.parseColor("#D4D4D4"));
        }else if(bShuaTi == 1) {
        	mTvLineShuaTi.setBackgroundColor(Color.parseColor("#D4D4D4"));
        	mTvLineJieXi.setBackgroundColor(Color.parseColor("#D4D4D4"));
        	mTvLineZhiNeng.setBackgroundColor(Color.parseColor("#0d79ff"));
        	mBtnShuaTi.setTextColor(Color.parseColor("#999999"));
        	mBtnZhiNeng.setTextColor(Color.parseColor("#666666"));
        	mBtnJieXi.setTextColor(Color.parseColor("#999999"));
        }else if (bShuaTi == 2) {
        	mTvLineJieXi.setBackgroundColor(Color.parseColor("#0d79ff"));
        	mBtnJieXi.setTextColor(Color.parseColor("#666666"));
        	mTvLineShuaTi.setBackgroundColor(Color.parseColor("#D4D4D4"));
        	mTvLineZhiNeng.setBackgroundColor(Color.parseColor("#D4D4D4"));
        	mBtnShuaTi.setTextColor(Color.parseColor("#999999"));
        	mBtnZhiNeng.setTextColor(Color.parseColor("#999999"));
		}
        mTvSetting.setTextColor(Color.parseColor("#0D79FF"));
    }
    
    /**
     * Overloads Activity.findViewById(int) with a no-argument helper that binds every view field,
     * except mTvSetting which initView binds, and attaches the tab and play listeners.
     */
    private void findViewById() {
        mTipSyncBookIm = (ImageView) findViewById(R.id.tip_sync_book_im);
        mCheckedLeft = (CheckedTextView) findViewById(R.id.checked_left);
        mTitleBar = (CheckedTextView) findViewById(R.id.title_bar);
        mShuaTiListView = (ListView) findViewById(R.id.detail_list_shuati);
        mZhiNengListView = (ListView) findViewById(R.id.detail_list_zhineng);
        mJieXiListView = (ListView) findViewById(R.id.detail_list_jiexi);
        mTitleLayout = findViewById(R.id.title_layout);
        mIvLoading = (ImageView) findViewById(R.id.iv_loading);
        mLinearLastPosition = (LinearLayout) findViewById(R.id.ll_bottom);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvPlay = (TextView) findViewById(R.id.tv_play);
        // Starts an exam on the adapter of the visible tab, passing the tab index and the
        // ExamSiteId saved for that tab; for example, with bShuaTi 1 it calls
        // mZhiNengViewAdapter.beginExam(1, iZhiNeng).
        mTvPlay.setOnClickListener(new View.OnClickListener() {
        	  @Override
              public void onClick(View v) {
                  if (bShuaTi == 0) {
                	  mShuaTiViewAdapter.beginExam(bShuaTi,iShuaTi);

                  } else if (bShuaTi == 1) {
                	  mZhiNengViewAdapter.beginExam(bShuaTi,iZhiNeng);
                  }else if (bShuaTi == 2) {
					mJieXiViewAdapter.beginExam(bShuaTi,iJieXi);
				}
              }
        });
        // The loading drawable is chosen by the night flag only here, so it keeps the scheme that
        // was active when the activity was created.
        if (ConfigExam.bNightMode) {
            mIvLoading.setBackgroundResource(R.drawable.loading_night);
        } else {
            mIvLoading.setBackgroundResource(R.drawable.loading);
        }
        // Taken after the background resource is set so it refers to the animation drawable that
        // the start and stop calls in initData, the handler and onActivityResult control.
        background = (AnimationDrawable) mIvLoading.getBackground();
        mBtnShuaTi = (Button) findViewById(R.id.btn_shuati);
        mBtnZhiNeng = (Button) findViewById(R.id.btn_zhineng);
        mBtnJieXi = (Button) findViewById(R.id.btn_jiexi);
        mInclude = findViewById(R.id.inclue_layout);
        mTvLineShuaTi = (TextView) findViewById(R.id.line_shuati);
        mTvLineZhiNeng = (TextView) findViewById(R.id.line_zhineng);
        mTvLineJieXi = (TextView) findViewById(R.id.line_jiexi);
        // Each tab button only calls its select method, which persists the choice, swaps the
        // visible ListView and repaints the tab colours.
        mBtnShuaTi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectShuaTi();

            }
        });
        mBtnZhiNeng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectZhiNeng();
            }
        });
        
        mBtnJieXi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectJieXi();
            }
        });
        mViewNetworkErro = findViewById(R.id.include_network);
        mReLoading = (Button) findViewById(R.id.reLoading);
    }

    protected void selectShuaTi() {
    	// The resume bar is hidden first and shown again below only when this tab has a nonzero
    	// ExamSiteId, so switching tabs never leaves another tab's resume text visible.
    	mLinearLastPosition.setVisibility(View.GONE);
    	
    	// Storing the index here lets initData reopen this tab on the next launch.
    	MySharedPreferences.getMySharedPreferences(this).setIntValue("SpacShuaTi_Index",0);
        
        ViewGroup.LayoutParams mLayoutParams = 
        		mTvLineShuaTi.getLayoutParams();
        // LayoutParams heights are in pixels: the selected underline becomes 6 px thick and the
        // other two become 1 px.
        mLayoutParams.height = 6;
        mTvLineShuaTi.setLayoutParams(mLayoutParams);
        
        ViewGroup.LayoutParams mLayoutParams1 = 
        		mTvLineZhiNeng.getLayoutParams();
        mLayoutParams1.height = 1;
        mTvLineZhiNeng.setLayoutParams(mLayoutParams1);
        
        ViewGroup.LayoutParams mLayoutParams2 = 
        		mTvLineJieXi.getLayoutParams();
        mLayoutParams2.height = 1;
        mTvLineJieXi.setLayoutParams(mLayoutParams2);
        
        // Only one of the three ListViews is visible at a time, and the visible one matches
        // bShuaTi.
        mShuaTiListView.setVisibility(View.VISIBLE);
        mZhiNengListView.setVisibility(View.GONE);
        mJieXiListView.setVisibility(View.GONE);
        
    	mTvPlay.setCompoundDrawablesWithIntrinsicBounds(null,
    			null,getResources().getDrawable(R.drawable.btn_practice_normal), null);
    	
    	
    	// Set before the colour methods below, because they read bShuaTi to decide which tab to
    	// highlight.
    	bShuaTi = 0;
    	// With iShuaTi 0, for example before any response has been parsed, the bar stays hidden.
    	if (iShuaTi != 0) {
    		mLinearLastPosition.setVisibility(View.VISIBLE);
    		mTvName.setText(Html.fromHtml("<font color='#157efb'>继续上次学习：    </font>" +
    				strShuaTi));
		}
    	 // Repaints every tab so that the colours match the new selection in the active scheme.
    	 if (ConfigExam.bNightMode) {
    		 showBlackBg();
         }else{
        	 showWhiteBg();
         }
	}

	protected void selectZhiNeng() {
		
    	// Same steps as selectShuaTi, with index 1 saved and the ZhiNeng list, underline and
    	// resume data used instead.
    	MySharedPreferences.getMySharedPreferences(this).setIntValue("SpacShuaTi_Index",1);
    	mLinearLastPosition.setVisibility(View.GONE);
    	ViewGroup.LayoutParams mLayoutParams = 
        		mTvLineZhiNeng.getLayoutParams();
        mLayoutParams.height = 6;
        mTvLineZhiNeng.setLayoutParams(mLayoutParams);
        
        ViewGroup.LayoutParams mLayoutParams1 = 
        		mTvLineShuaTi.getLayoutParams();
        mLayoutParams1.height = 1;
        mTvLineShuaTi.setLayoutParams(mLayoutParams1);
        
        ViewGroup.LayoutParams mLayoutParams2 = 
        		mTvLineJieXi.getLayoutParams();
        mLayoutParams2.height = 1;
        mTvLineJieXi.setLayoutParams(mLayoutParams2);
        mShuaTiListView.setVisibility(View.GONE);
        mZhiNengListView.setVisibility(View.VISIBLE);
        mJieXiListView.setVisibility(View.GONE);
    	// bShuaTi is updated before the colour methods run, as in selectShuaTi.
    	bShuaTi = 1;
    	mTvPlay.setCompoundDrawablesWithIntrinsicBounds(null,
    			null,getResources().getDrawable(R.drawable.btn_practice_normal), null);
    	// iZhiNeng and strZhiNeng come from the ZhiNeng response, either cached or downloaded.
    	if (iZhiNeng != 0) {
    		mLinearLastPosition.setVisibility(View.VISIBLE);
    		mTvName.setText(Html.fromHtml("<font color='#157efb'>继续上次学习：    </font>" +
    				strZhiNeng));
		}
    	 if (ConfigExam.bNightMode) {
    		 showBlackBg();
         }else{
        	 showWhiteBg();
         }
	}
	
	protected void selectJieXi() {
		
    	// Saves index 2, which initData later maps to selectJieXi.
    	MySharedPreferences.getMySharedPreferences(this).setIntValue("SpacShuaTi_Index",2);
        
      ViewGroup.LayoutParams mLayoutParams = 
      		mTvLineJieXi.getLayoutParams();
      mLayoutParams.height = 6;
      mTvLineJieXi.setLayoutParams(mLayoutParams);
      mLinearLastPosition.setVisibility(View.GONE);
      ViewGroup.LayoutParams mLayoutParams1 = 
      		mTvLineZhiNeng.getLayoutParams();
      mLayoutParams1.height = 1;
      mTvLineZhiNeng.setLayoutParams(mLayoutParams1);
  
      ViewGroup.LayoutParams mLayoutParams2 = 
      		mTvLineShuaTi.getLayoutParams();
      mLayoutParams2.height = 1;
      mTvLineShuaTi.setLayoutParams(mLayoutParams2);
      mShuaTiListView.setVisibility(View.GONE);
      mZhiNengListView.setVisibility(View.GONE);
      mJieXiListView.setVisibility(View.VISIBLE);
      // Unlike the other two tabs, JieXi shows the error_look_button drawable on the play text.
      mTvPlay.setCompoundDrawablesWithIntrinsicBounds(null,null,getResources().getDrawable(R.drawable.error_look_button), null);
      if (iJieXi != 0) {
  		mLinearLastPosition.setVisibility(View.VISIBLE);
  		mTvName.setText(Html.fromHtml("<font color='#157efb'>继续上次学习：    </font>" +
  				strJieXi));
		}
    	// Set after the resume bar logic but still before the colour methods, which is the only
    	// ordering they need.
    	bShuaTi = 2;
    	 if (ConfigExam.bNightMode) {
    		 showBlackBg();
         }else{
        	 showWhiteBg();
         }
	}

	/**
     * 初始化控件
     */
    private void initView() {
        // Kept as a field because the handler and the runnables read and write cache values and
        // flags through it.
        mMySharedPreferences = MySharedPreferences.getMySharedPreferences(this);
        mCheckedLeft.setOnClickListener(this);
        mTitleBar.setText("专项智能练习");
        // mTvSetting is bound here rather than in findViewById, so nothing may touch it before
        // initView runs.
        mTvSetting = (TextView) findViewById(R.id.tv_setting);
        mTvSetting.setOnClickListener(this);
        mTipSyncBookIm.setOnClickListener(this);
        mReLoading.setOnClickListener(this);
    }
    
    /**
     * 初始化数据
     */
    private void initData() {
        // The subject and user ids are copied into fields so that onReLoading can restart the same
        // requests later.
        int SubjectID = ExamApplication.getAccountInfo().subjectId;
        int UserID = ExamApplication.getAccountInfo().userId;
        mSubjectID = SubjectID;
        mUserId = UserID;
        mListZhiNeng = new ArrayList<TreeElementInfo>();
        mListShuaTi = new ArrayList<TreeElementInfo>();
        mListJieXi = new ArrayList<TreeElementInfo>();
        // Every adapter gets its own list instance and type constant, so refilling one list never
        // changes another tab.
        mShuaTiViewAdapter = new TreeViewAdapter(this, R.layout.adapter_category_item, mListShuaTi, true,TreeViewAdapter.ShuaTi);
        mZhiNengViewAdapter = new TreeViewAdapter(this, R.layout.adapter_category_item, mListZhiNeng, true,TreeViewAdapter.ZhiNeng);
        // The JieXi adapter starts on mListJieXi; setList points it at that list again in the
        // SUECESS_JIEXI case.
        mJieXiViewAdapter = new TreeViewAdapter(this, R.layout.adapter_category_item, mListJieXi, true,TreeViewAdapter.JieXi);
        
        mShuaTiListView.setAdapter(mShuaTiViewAdapter);
        mZhiNengListView.setAdapter(mZhiNengViewAdapter);
        mJieXiListView.setAdapter(mJieXiViewAdapter);
        // This visibility setup is provisional; the select call at the end of initData replaces it
        // according to the saved tab index.
        mShuaTiListView.setVisibility(View.GONE);
        mZhiNengListView.setVisibility(View.VISIBLE);
        mJieXiListView.setVisibility(View.GONE);
        
        // Defaults to 0, the ShuaTi tab, when no index has been saved.
        bShuaTi = MySharedPreferences.getMySharedPreferences(this).getIntValue("SpacShuaTi_Index",0);
        // Cache keys join userId, subjectId and a per-list suffix with "#$$#", so each account and
        // subject keeps separate cached responses.
        valueCapactiy = mMySharedPreferences.getValue(
				ExamApplication.getAccountInfo().userId+"#$$#"+ExamApplication.getAccountInfo().subjectId+"#$$#"+"SpacialExamActivity_capacity", "");
		valueShuati = mMySharedPreferences.getValue(
				ExamApplication.getAccountInfo().userId+"#$$#"+ExamApplication.getAccountInfo().subjectId+"#$$#"+"SpacialExamActivity_shuati", "");
		
		valueJieXi = mMySharedPreferences.getValue(
				ExamApplication.getAccountInfo().userId+"#$$#"+ExamApplication.getAccountInfo().subjectId+"#$$#"+"SpacialExamActivity_Jiexi", "");
		
		// The blocking dialog appears only when the tab about to be shown has no cache; with a
		// cache the user sees the old list and only the small loading animation while the download
		// runs.
		if((bShuaTi == 0 && valueShuati.equals("")) || 
				(bShuaTi == 1 && valueCapactiy.equals(""))
				|| (bShuaTi == 2 && valueJieXi.equals(""))){
			mMyDialog.show();
		}
        
        // Each cache method parses at once but only posts a message to mHandler, so the list is
        // filled after initData returns; that message also stops this animation and hides
        // mIvLoading.
        if(!valueCapactiy.equals("")){
        	showCapactiyCache(valueCapactiy);
			mIvLoading.setVisibility(View.VISIBLE);
			background.stop();
			background.start();
        }
		if(!valueShuati.equals("")){
			showShuatiCache(valueShuati);
			mIvLoading.setVisibility(View.VISIBLE);
			background.stop();
			background.start();
		}
		if(!valueJieXi.equals("")){
			showJiexiCache(valueJieXi);
			mIvLoading.setVisibility(View.VISIBLE);
			background.stop();
			background.start();
		}
		
        // All three downloads run every time, even when caches exist, so the cached lists are
        // later replaced by fresh data through the same handler cases.
        Utils.executeTask(new SpacialExamRunnalbe(SubjectID, UserID));
        Utils.executeTask(new SpacialExamRunnalbe1(SubjectID, UserID));
        Utils.executeTask(new SpacialExamRunnalbe2(SubjectID, UserID));
        // Applies the restored tab: its ListView, underline, resume bar and colours.
        if (bShuaTi == 0) {
        	selectShuaTi();
		}else if (bShuaTi == 1) {
			selectZhiNeng();
		}else if (bShuaTi == 2) {
			selectJieXi();
		}		
    }
    
    
    @Override
    public void onStop() {
        super.onStop();
        StringBuilder sb = new StringBuilder("");
        StringBuilder sb1 = new StringBuilder("");
        StringBuilder sb2 = new StringBuilder("");
        // Nothing is saved if any adapter or its list is missing, so the previous expansion
        // strings stay in preferences.
        if (mShuaTiViewAdapter == null || mZhiNengViewAdapter == null || mJieXiViewAdapter == null
        		||mShuaTiViewAdapter.treeElementList == null
        		|| mZhiNengViewAdapter.treeElementList == null
        		|| mJieXiViewAdapter.treeElementList ==null) {
            return;
        }
        // Records the positions of expanded rows in the flattened list, which includes any
        // children shown under expanded rows.
        for (int i = 0; i < mShuaTiViewAdapter.treeElementList.size(); i++) {
            boolean b = mShuaTiViewAdapter.treeElementList.get(i).isExpanded();
            if (b) {
                sb.append(i).append(";");
            }
        }
        for (int i = 0; i < mZhiNengViewAdapter.treeElementList.size(); i++) {
        	boolean b = mZhiNengViewAdapter.treeElementList.get(i).isExpanded();
        	if (b) {
            	sb1.append(i).append(";");
        	}
        }
        for (int i = 0; i < mJieXiViewAdapter.treeElementList.size(); i++) {
        	boolean b = mJieXiViewAdapter.treeElementList.get(i).isExpanded();
        	if (b) {
            	sb2.append(i).append(";");
        	}
        }
        
        // Removes the trailing separator: expanded rows 0 and 3 give "0;3;", which becomes "0;3".
        // Any nonempty result is at least two characters, so no entry is lost, and no expanded
        // rows give "".
        String expandedState = sb.toString();
        if (expandedState.length() > 1)
            expandedState = expandedState.substring(0,
                    expandedState.length() - 1);
        
        String expandedState1 = sb1.toString();
        if (expandedState1.length() > 1)
            expandedState1 = expandedState1.substring(0,
            		expandedState1.length() - 1);
        
        String expandedState2 = sb2.toString();
        if (expandedState2.length() > 1)
            expandedState2 = expandedState2.substring(0,
            		expandedState2.length() - 1);
        
        // These keys are read back by the SUECESS, SUECESS_ZHINENG and SUECESS_JIEXI cases, so one
        // key belongs to each list.
        MySharedPreferences.getMySharedPreferences(this).setValue("spacial_state",expandedState);
        MySharedPreferences.getMySharedPreferences(this).setValue("spacial_state1",expandedState1);
        MySharedPreferences.getMySharedPreferences(this).setValue("spacial_state2",expandedState2);
    }
    
    /**
     * Distinct message codes that tell mHandler which list a result belongs to; FAILED carries no
     * list.
     */
    private final int SUECESS = 0x111;
    private final int SUECESS_ZHINENG = 0x333;
    private final int SUECESS_JIEXI = 0x444;
    private final int FAILED = 0x222;
    /**
     * Created with the no-argument constructor during activity construction, so it uses the main
     * thread's Looper and all view and list updates from the runnables happen on the UI thread.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SUECESS:
                    //更新列表数据
                    mViewNetworkErro.setVisibility(View.GONE);
                    mMyDialog.dismiss();
                    background.stop();
                    mIvLoading.setVisibility(View.GONE);
                    // The message object is the SpecialFirstList parsed from the cached or
                    // downloaded ShuaTi response.
                    List<TreeElementInfo> SpecialFirstList = (List<TreeElementInfo>)msg.obj;
                    // The list is refilled in place because mShuaTiViewAdapter holds this same
                    // list instance.
                    mListShuaTi.clear();
                    mListShuaTi.addAll(SpecialFirstList);
                    
                    // Saved positions are replayed in ascending order, so every expansion inserts
                    // children before later indexes are reached; for "0;3", row 0 expands first
                    // and index 3 then refers to the list as it was when it was saved.
                    String shuati = MySharedPreferences.getMySharedPreferences(SpacialExamActivity.this).getValue("spacial_state", "");
                    if(!"".equals(shuati)) {
                        String[] split = shuati.split(";");
                        for (int i = 0; i < split.length; i++) {
                            int position = Integer.parseInt(split[i]);
                            try {
                                notifyExapanded(mListShuaTi,position);
                            } catch (Exception e) {
                            	e.printStackTrace();
                            }
                        }
                    }
 
                    // Points the adapter at the refilled list and redraws it.
                    mShuaTiViewAdapter.setList(mListShuaTi,TreeViewAdapter.ShuaTi);
                    mShuaTiViewAdapter.notifyDataSetChanged();
                    // Reselecting the current tab refreshes the resume bar, because strShuaTi and
                    // iShuaTi may have been set just before this message was sent.
                    if(bShuaTi == 0) {
                    	selectShuaTi();
                    } else if(bShuaTi == 1) {
                    	selectZhiNeng();
                    }else if(bShuaTi == 2) {
                    	selectJieXi();
                    }
                    break;
                    
                case SUECESS_ZHINENG:
                	 //更新列表数据
                    mViewNetworkErro.setVisibility(View.GONE);
                    mMyDialog.dismiss();
                    background.stop();
                    mIvLoading.setVisibility(View.GONE);
                    // The tip image appears on the first ZhiNeng or JieXi success for this
                    // install, and the flag is then set to false so it does not appear again.
                    if (mMySharedPreferences.getbooleanValue(
            				"Is_Sepecial_First", true)) {
                		mTipSyncBookIm.setVisibility(View.VISIBLE);
            			mMySharedPreferences.setbooleanValue("Is_Sepecial_First",
            					false);
            		}
                    List<TreeElementInfo> SpecialFirstList1 = (List<TreeElementInfo>)msg.obj;
                    mListZhiNeng.addAll(SpecialFirstList1);
                    // Clearing before the final addAll leaves the list with exactly the new
                    // elements.
                    mListZhiNeng.clear();
                    mListZhiNeng.addAll(SpecialFirstList1);
                    // Replays the ZhiNeng expansion string saved in onStop, in the same way as the
                    // ShuaTi case.
                    String zhineng = MySharedPreferences.getMySharedPreferences(SpacialExamActivity.this).getValue("spacial_state1", "");
                    if(!"".equals(zhineng)) {
                        String[] split = zhineng.split(";");
                        for (int i = 0; i < split.length; i++) {
                            int position = Integer.parseInt(split[i]);
                            try {
                                notifyExapanded(mListZhiNeng,position);
                            } catch (Exception e) {
                            }
                        }
                    }
 
                    // Refreshes the ZhiNeng adapter, then reselects the current tab so that its
                    // resume bar uses the new iZhiNeng and strZhiNeng.
                    mZhiNengViewAdapter.setList(mListZhiNeng,TreeViewAdapter.ZhiNeng);
                    mZhiNengViewAdapter.notifyDataSetChanged();
                    
                    if(bShuaTi == 0) {
                    	selectShuaTi();
                    } else if(bShuaTi == 1) {
                    	selectZhiNeng();
                    }else if(bShuaTi == 2) {
                    	selectJieXi();
                    }
                	break;
                case SUECESS_JIEXI:
                	//更新列表数据
                   	            mViewNetworkErro.setVisibility(View.GONE);
                              mMyDialog.dismiss();
                              background.stop();
                              mIvLoading.setVisibility(View.GONE);
                              // Shares the "Is_Sepecial_First" flag with the ZhiNeng case, so
                              // whichever list succeeds first shows the tip.
                              if (mMySharedPreferences.getbooleanValue(
                       				"Is_Sepecial_First", true)) {
                           		mTipSyncBookIm.setVisibility(View.VISIBLE);
                       			mMySharedPreferences.setbooleanValue("Is_Sepecial_First",
                       					false);
                       		}
                               List<TreeElementInfo> SpecialFirstList2 = (List<TreeElementInfo>)msg.obj;
                               mListJieXi.addAll(SpecialFirstList2);
                               
                               // Clearing before the final addAll leaves exactly the new JieXi
                               // elements.
                               mListJieXi.clear();
                               mListJieXi.addAll(SpecialFirstList2);
                               String jiexi = MySharedPreferences.getMySharedPreferences(SpacialExamActivity.this).getValue("spacial_state2", "");
                               if(!"".equals(jiexi)) {
                                   String[] split = jiexi.split(";");
                                   for (int i = 0; i < split.length; i++) {
                                       int position = Integer.parseInt(split[i]);
                                       try {
                                    	   notifyExapanded(mListJieXi,position);
                                       } catch (Exception e) {
                                       	e.printStackTrace();
                                       }
                                   }
                               }
                
                               // In this case setList points the adapter at mListJieXi again, the
                               // same instance it was given at construction.
                               mJieXiViewAdapter.setList(mListJieXi,TreeViewAdapter.JieXi);
                               mJieXiViewAdapter.notifyDataSetChanged();
                               
                               if(bShuaTi == 0) {
                               	selectShuaTi();
                               } else if(bShuaTi == 1) {
                               	selectZhiNeng();
                               }else if(bShuaTi == 2) {
                               	selectJieXi();
                               }

                	break;
                // Any of the three runnables or two of the cache methods can post this, so the
                // dialog and loading animation are cleared even while other lists are still
                // loading.
                case FAILED:
                    
                		background.stop();
                    mIvLoading.setVisibility(View.GONE);
                    mMyDialog.dismiss();
                    
                    // The error panel is shown only when both the ShuaTi and ZhiNeng lists are
                    // empty; the JieXi list does not affect it.
                    if ((mListShuaTi == null || mListShuaTi.size() == 0)
            				&& (mListZhiNeng == null || mListZhiNeng.size() == 0)) {
            			mViewNetworkErro.setVisibility(View.VISIBLE);
            		} else {
            			mViewNetworkErro.setVisibility(View.GONE);
            		}
                	 
                	break;
                default:
                    break;
            }
        };
    };
    
    /***
     * 展开或收起指定位置的节点
     *
     * @param position
     */
    public void notifyExapanded(List<TreeElementInfo> listG, int position) {
        if (listG.size() <= position) {
            return;
        }
        // Collapsing removes every following element whose level is deeper than this row, stopping
        // at the first one at the same or a shallower level, so nested children of expanded
        // children are removed too.
        if (listG.get(position).isExpanded()) {
            listG.get(position).setExpanded(false);

            // 隐藏子元素
            TreeElementInfo bookChapterInfo = listG.get(position);
            List<TreeElementInfo> temp = new ArrayList<TreeElementInfo>();
            int i;
            for (i = position + 1; i < listG.size(); i++) {
                if (bookChapterInfo.getLevel() < listG.get(i).getLevel()) {
                    temp.add(listG.get(i));
                } else {
                    break;
                }
            }
            // Example: collapsing A in [A(0), a1(1), a2(1), B(0)] gathers a1 and a2, leaving [A,
            // B], and the loop below renumbers B to position 1.
            listG.removeAll(temp);
            // 为后面的元素重置position值
            for (i = position + 1; i < listG.size(); i++) {
                listG.get(i).setPosition(i);
            }
        } else {
            // 展开子元素
            TreeElementInfo temp = listG.get(position);
            List<TreeElementInfo> list = temp.getChildList();
            // A row with a null child list is not marked expanded and nothing is inserted, but the
            // renumbering below still runs.
            if (list != null) {
                temp.setExpanded(true);
                // Children are given their parent's level plus one, which the collapse branch
                // compares to find where the subtree ends.
                int lev = temp.getLevel();
                lev++;
                for (int i = 0; i < list.size(); i++) {
                    TreeElementInfo datas = list.get(i);
                    datas.setLevel(lev);
                    datas.setExpanded(false);// 展开时将所有的孩子置为关闭状态
                    // Inserts the children directly after the parent in order: expanding A in [A,
                    // B] with children a1 and a2 gives [A, a1, a2, B].
                    listG.add(position + i + 1, datas);
                }
            }
            // 为后面的元素重置position值
            for (int i = position + 1; i < listG.size(); i++) {
                listG.get(i).setPosition(i);
            }
        }
    }

    /**
     * 加载刷题列表
     */
    class SpacialExamRunnalbe implements Runnable {
        int SubjectID;
        int UserID;
        public SpacialExamRunnalbe(int subjectID, int userID) {
            this.SubjectID = subjectID;
            this.UserID = userID;
        }
        public void run() {
            // The code from buildSecureCode is passed to getSpacialExamURL, but this URL is built
            // only from the format string with the user and subject ids.
            String Md5 = Utils.buildSecureCode("GetSpecialIntelligenceTree");
            String url = getSpacialExamURL(Md5);
            try {
                HttpDownload downloader = new HttpDownload(url);
                SpacialExamInfoParser spacialExamInfoParser = new SpacialExamInfoParser();
                    	// The ShuaTi response is parsed with parserS, the same parser
                    	// showShuatiCache uses for the cached copy.
                    	HashMap<String, Object> hashMap = spacialExamInfoParser
                    			.parserS(downloader.getContent());
                    	// A null map means the response could not be parsed; the failure path is
                    	// taken and the cache is left unchanged.
                    	if (hashMap == null) {
                    		mHandler.sendEmptyMessage(FAILED);
                    	} else{
        						// These fields are written on the worker thread before the message
        						// is sent, and selectShuaTi reads them on the UI thread when the
        						// SUECESS case runs.
        						strShuaTi = (String) hashMap.get("ExamSiteName");
        						// If ExamSiteId is absent, unboxing null throws, the catch posts
        						// FAILED and the list is not sent.
        						iShuaTi = (Integer) hashMap.get("ExamSiteId");
        						List<TreeElementInfo> SpecialFirstList = 
                						(List<TreeElementInfo>)hashMap.get("SpecialFirstList");
                				Message msg = new Message();
                            msg.what = SUECESS;
                            // The raw response is cached only after parsing succeeds, so
                            // initData's next run can show it before the network answers.
                            mMySharedPreferences.setValue(ExamApplication
            						.getAccountInfo().userId
            						+ "#$$#"
            						+ ExamApplication.getAccountInfo().subjectId
            						+ "#$$#" + "SpacialExamActivity_shuati",
            						downloader.getContent());
                            msg.obj = SpecialFirstList;
                            mHandler.sendMessage(msg);
					}
            } catch (Exception e) {
                // Download, parse, cast and storage errors all end here, which clears the loading
                // UI through the FAILED case.
                mHandler.sendEmptyMessage(FAILED);
                e.printStackTrace();
            }
        }
        private String getSpacialExamURL(String md5) {
            // The format arguments are the user id and then the subject id.
            return String.format(getString(R.string.url_spacial_exam_shuati),
                    UserID, SubjectID);
        }
    }
    
    /**
     * 加载智能练习列表
     */
    class SpacialExamRunnalbe1 implements Runnable {
        int SubjectID;
        int UserID;
        public SpacialExamRunnalbe1(int subjectID, int userID) {
            this.SubjectID = subjectID;
            this.UserID = userID;
        }
        public void run() {
            String Md5 = Utils.buildSecureCode("GetSpecialIntelligenceTree");
            String url = getSpacialExamURL(Md5);
            try {
                HttpDownload downloader = new HttpDownload(url);
                SpacialExamInfoParser spacialExamInfoParser = new SpacialExamInfoParser();
                // The content is kept in a local variable for the parser; storing it below calls
                // getContent again.
                String content = downloader.getContent();
                HashMap<String, Object> hashMap = spacialExamInfoParser
                        .parser(content);
                if (hashMap == null) {
                    mHandler.sendEmptyMessage(FAILED);
                } else {
                    strZhiNeng = (String) hashMap.get("ExamSiteName");
                    iZhiNeng = (Integer) hashMap.get("ExamSiteId");
                    List<TreeElementInfo> SpecialFirstList = 
                            (List<TreeElementInfo>)hashMap.get("SpecialFirstList");
                    // Stored under the "_capacity" suffix that initData reads into valueCapactiy.
                    mMySharedPreferences.setValue(ExamApplication
                            .getAccountInfo().userId
                            + "#$$#"
                            + ExamApplication.getAccountInfo().subjectId
                            + "#$$#" + "SpacialExamActivity_capacity",
                            downloader.getContent());
                    Message msg = new Message();
                    msg.what = SUECESS_ZHINENG;
                    msg.obj = SpecialFirstList;
                    mHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                mHandler.sendEmptyMessage(FAILED);
                e.printStackTrace();
            }
        }
        private String getSpacialExamURL(String md5) {
            String url = 
            		String.format(getString(R.string.url_spacial_exam),
                    SubjectID, UserID);
            url += md5;
            return url;
        }
    }
    
    /**
     * 加载解析列表
     */
    class SpacialExamRunnalbe2 implements Runnable {
        int SubjectID;
        int UserID;
        public SpacialExamRunnalbe2(int subjectID, int userID) {
            this.SubjectID = subjectID;
            this.UserID = userID;
        }
        public void run() {
            String Md5 = Utils.buildSecureCode("GetSpecialIntelligenceTree");
            String url = getSpacialExamURL(Md5);
            try {
                HttpDownload downloader = new HttpDownload(url);
                SpacialExamInfoParser spacialExamInfoParser = new SpacialExamInfoParser();
                String content = downloader.getContent();
                // Writes the raw JieXi response to standard output before parsing.
                System.out.println("spck:"+content);
                HashMap<String, Object> hashMap = spacialExamInfoParser
                        .parserAsyncShuaTi(content);
                if (hashMap == null) {
                    mHandler.sendEmptyMessage(FAILED);
                } else {
                    strJieXi = (String) hashMap.get("ExamSiteName");
                    iJieXi = (Integer) hashMap.get("ExamSiteId");
                    List<TreeElementInfo> SpecialFirstList = 
                            (List<TreeElementInfo>)hashMap.get("SpecialFirstList");
                    // Stored under the "_Jiexi" suffix that initData reads into valueJieXi.
                    mMySharedPreferences.setValue(ExamApplication
                            .getAccountInfo().userId
                            + "#$$#"
                            + ExamApplication.getAccountInfo().subjectId
                            + "#$$#" + "SpacialExamActivity_Jiexi",
                            downloader.getContent());
                    Message msg = new Message();
                    msg.what = SUECESS_JIEXI;
                    msg.obj = SpecialFirstList;
                    mHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                mHandler.sendEmptyMessage(FAILED);
                e.printStackTrace();
            }
        }
        private String getSpacialExamURL(String md5) {
            // The format arguments are the user id and then the subject id, as in the ShuaTi
            // runnable.
            return String.format(getString(R.string.url_spacial_exam_jiexi),
                    UserID, SubjectID);
        }
    }

    /**
     * Runs on the UI thread from initData, so the list is posted to mHandler rather than applied
     * directly and goes through the same SUECESS path as a download.
     */
    private void showShuatiCache(String content) {
		SpacialExamInfoParser spacialExamInfoParser = new SpacialExamInfoParser();
		HashMap<String, Object> hashMap = spacialExamInfoParser
				.parserS(content);
		if (hashMap == null) {
			mHandler.sendEmptyMessage(FAILED);
		} else {
			// Unlike the network path, a response without ExamSiteId keeps the earlier strShuaTi
			// and iShuaTi values instead of failing.
			if (hashMap.containsKey("ExamSiteId")) {
				strShuaTi = (String) hashMap.get("ExamSiteName");
				iShuaTi = (Integer) hashMap.get("ExamSiteId");
			}
			List<TreeElementInfo> SpecialFirstList = (List<TreeElementInfo>) hashMap
					.get("SpecialFirstList");
			Message msg = new Message();
			msg.what = SUECESS;
			msg.obj = SpecialFirstList;
			mHandler.sendMessage(msg);
		}
	}
    
    
    /**
     * Cached JieXi counterpart of showShuatiCache, posting SUECESS_JIEXI.
     */
    private void showJiexiCache(String content) {
		SpacialExamInfoParser spacialExamInfoParser = new SpacialExamInfoParser();
		HashMap<String, Object> hashMap = spacialExamInfoParser
				.parserAsyncShuaTi(content);
		if (hashMap == null) {
			mHandler.sendEmptyMessage(FAILED);
		} else {
			// The earlier JieXi name and id are kept when the cached response has no ExamSiteId.
			if (hashMap.containsKey("ExamSiteId")) {
				strJieXi = (String) hashMap.get("ExamSiteName");
				iJieXi = (Integer) hashMap.get("ExamSiteId");
			}
			List<TreeElementInfo> SpecialFirstList = (List<TreeElementInfo>) hashMap
					.get("SpecialFirstList");
			Message msg = new Message();
			msg.what = SUECESS_JIEXI;
			msg.obj = SpecialFirstList;
			mHandler.sendMessage(msg);
		}
	}
    
    /**
     * Cached ZhiNeng counterpart; it uses the map returned by parser without a null check and
     * posts SUECESS_ZHINENG.
     */
    private void showCapactiyCache(String content) {
    	SpacialExamInfoParser spacialExamInfoParser = new SpacialExamInfoParser();
    	HashMap<String, Object> hashMap = spacialExamInfoParser
    			.parser(content);
    		if (hashMap.containsKey("ExamSiteId")) {
				strZhiNeng = (String) hashMap.get("ExamSiteName");
				iZhiNeng = (Integer) hashMap.get("ExamSiteId");
			}
    		List<TreeElementInfo> SpecialFirstList = 
    				(List<TreeElementInfo>)hashMap.get("SpecialFirstList");
           
            Message msg = new Message();
            msg.what = SUECESS_ZHINENG;
            msg.obj = SpecialFirstList;
            mHandler.sendMessage(msg);
}

	@Override
	protected void onResume() {
		super.onResume();
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.checked_left:
            	onBackTopPressed();
                break;
            case R.id.tv_setting:
            	// Each click toggles the included settings panel and swaps the arrow drawable: xia
            	// while the panel is hidden, up while it is shown.
            	if (mInclude.getVisibility() == View.VISIBLE) {
					mInclude.setVisibility(View.GONE);
					mTvSetting.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.xia), null);
				}else{
					mInclude.setVisibility(View.VISIBLE);
					mTvSetting.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.up), null);
				}
                break;
            case R.id.tip_sync_book_im:

            	// Hides the tip image that the first ZhiNeng or JieXi success displayed.
            	mTipSyncBookIm.setVisibility(View.GONE);
                break;
            case R.id.reLoading://重新加载
                onReLoading();
                break;
            default:
                break;
        }
    }
    
    /***
     * 重新加载视图
     */
    private void onReLoading() {
    	// Hides the error panel and shows the blocking dialog, then repeats all three downloads
    	// with the ids saved in initData.
    	mViewNetworkErro.setVisibility(View.GONE);
    	mMyDialog.show();
	    Utils.executeTask(new SpacialExamRunnalbe(mSubjectID, mUserId));
	    Utils.executeTask(new SpacialExamRunnalbe1(mSubjectID, mUserId));
	    Utils.executeTask(new SpacialExamRunnalbe2(mSubjectID, mUserId));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 546 with RESULT_OK reloads; it reads fresh ids from the account and
        // restarts the loading animation and all three downloads without the dialog.
        if (requestCode == 546 && resultCode == RESULT_OK) {
            int SubjectID = ExamApplication.getAccountInfo().subjectId;
            int UserID = ExamApplication.getAccountInfo().userId;
            mIvLoading.setVisibility(View.VISIBLE);
            background.start();
            Utils.executeTask(new SpacialExamRunnalbe(SubjectID, UserID));
            Utils.executeTask(new SpacialExamRunnalbe1(SubjectID, UserID));
            Utils.executeTask(new SpacialExamRunnalbe2(SubjectID, UserID));
        }
    }

    @Override
    public void onBackTopPressed() {
        // Records a "BackTop" event through MobclickAgent before leaving.
        MobclickAgent.onEvent(this, "BackTop");
        // An empty "isMainLive" value makes this screen start MainActivity before it finishes;
        // otherwise it only finishes.
        if("".equals(MySharedPreferences.getMySharedPreferences(this).getValue("isMainLive", ""))){
        	Intent intent = new Intent();
        	intent.setClass(getApplicationContext(),MainActivity.class);
        	startActivity(intent);
        }
       finish();
       overridePendingTransition(R.anim.animation,
               R.anim.animation_right_out);
    }

    @Override
    public void onBackPressed() {
        // Same steps as onBackTopPressed, but the analytics event is named "BackEvent".
        MobclickAgent.onEvent(this, "BackEvent");
        if("".equals(MySharedPreferences.getMySharedPreferences(this).getValue("isMainLive", ""))){
        	Intent intent = new Intent();
        	intent.setClass(getApplicationContext(),MainActivity.class);
        	startActivity(intent);
        }
       finish();
       overridePendingTransition(R.anim.animation,
               R.anim.animation_right_out);
    }
	
}
