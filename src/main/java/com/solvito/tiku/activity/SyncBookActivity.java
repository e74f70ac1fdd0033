/*
 * Shows a three-tab screen of textbook-synced exam trees, with tab indexes 0, 1 and 2. Each tab
 * has its own list, adapter, ListView, cached server response and handler message code. At start
 * it parses any cached response for each tab right away, then runs three downloads that replace
 * both the cache and the list. Every result goes through mHandler on the UI thread. There, the
 * tree rows that were expanded at the last onStop are expanded again, and the selected tab is
 * re-applied. The selected tab index is kept in bShuaTi and saved to preferences, so the same tab
 * opens next time.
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
import com.solvito.tiku.adapter.SyncBookTreeViewAdapter;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.TreeElementInfo;
import com.solvito.tiku.json.SpacialExamInfoParser;
import com.solvito.tiku.util.ConfigExam;
import com.solvito.tiku.util.MySharedPreferences;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.HintDialog;
import com.solvito.tiku.view.MyDialog;
import com.solvito.zhaobiao.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Handles clicks from the back button, the settings toggle, the tip image and the reload button
 * through the shared onClick below.
 */
public class SyncBookActivity extends BaseActivity implements View.OnClickListener{
	private CheckedTextView mCheckedLeft;
	private CheckedTextView mTitleBar;
	private View mTitleLayout;
	private ListView mShuaTiListView;
	private ListView mZhiNengListView;
	private ListView mJieXiListView;
	private SyncBookTreeViewAdapter mShuaTiViewAdapter;
	private SyncBookTreeViewAdapter mZhiNengViewAdapter;
	private SyncBookTreeViewAdapter mJieXiViewAdapter;
	private List<TreeElementInfo> 				mListZhiNeng;
	private List<TreeElementInfo> 				mListShuaTi;
	private List<TreeElementInfo> 				mListJieXi;
	private ImageView mIvLoading;
	private AnimationDrawable background;
	private MyDialog mMyDialog;
	private LinearLayout mLinearLastPosition;
	private TextView 					mTvName;
	private TextView 					mTvPlay;
	private Button						mBtnZhiNeng;
	private Button						mBtnShuaTi;
	private Button						mBtnJieXi;
	private View						mInclude;
	private TextView					mTvLineShuaTi;
	private TextView					mTvLineZhiNeng;
	private TextView					mTvLineJieXi;
	/**
	 * Index of the visible tab: 0, 1 or 2. The select methods set it, the two theme methods read
	 * it, and initData restores it from "SyncShuaTi_Index".
	 */
	int 								bShuaTi = 0;
	private View						mIncludeNetwork;
	/**
	 * Raw cached server responses for tabs 1, 0 and 2, in that order. An empty string means no
	 * cache exists for that tab.
	 */
	private String valueCapactiy = "";
	private String valueShuati = "";
	private String valueJiexi = "";
	private MySharedPreferences mMySharedPreferences;
	private TextView					mTvSetting;
	private ImageView					mTipSyncBookIm;
	private Button						mReLoading;
	private HintDialog					mHintDialog;
	/**
	 * Exam site id of the "continue last study" entry for each tab. Zero hides the resume bar in
	 * the matching select method, and the id is passed to beginExam when play is tapped.
	 */
	private int iShuaTi;
	private int iZhiNeng;
	private int iJieXi;
	/**
	 * Display names shown in the resume bar next to the matching id above.
	 */
	private String strShuaTi = "";
	private String strZhiNeng = "";
	private String strJieXi = "";
	/**
	 * Message codes for mHandler. SUECESS and FAILED are also compared against requestCode in
	 * onActivityResult.
	 */
	private final int SUECESS = 0x111;
	private final int SUECESS_ZHINENG = 0x333;
	private final int JIEXI_SUECESS = 0x444;
	private final int FAILED = 0x222;		
	/**
	 * Created with the no-argument Handler constructor on the activity's main thread, so it binds
	 * to the main Looper. Worker runnables can therefore post lists here and the views are touched
	 * only on the UI thread.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUECESS:					
				{
					List<TreeElementInfo> 	SpecialFirstList;
					// Any successful result hides the network-error panel, the loading dialog and
					// the spinner, even if the other two tabs are still loading.
					mIncludeNetwork.setVisibility(View.GONE);
					mMyDialog.dismiss();
					background.stop();
					mIvLoading.setVisibility(View.GONE);	
					SpecialFirstList = (List<TreeElementInfo>) msg.obj;
					// An empty tree for the visible tab hides the list and shows the empty notice.
					// The shared list area follows the tree of the tab that is showing.
					if((bShuaTi == 0 ? SpecialFirstList : bShuaTi == 1 ? mListZhiNeng : mListJieXi).size()==0){
						findViewById(R.id.ll_list).setVisibility(View.GONE);
						findViewById(R.id.ll_emptynotify).setVisibility(View.VISIBLE);
					} else{
						findViewById(R.id.ll_list).setVisibility(View.VISIBLE);
						findViewById(R.id.ll_emptynotify).setVisibility(View.GONE);
					}
					
					// Clears the same list instance the adapter was built with and refills it, so
					// the adapter keeps pointing at the current data.
					mListShuaTi.clear();
					mListShuaTi.addAll(SpecialFirstList);
					
					// Restores the expanded rows saved by onStop, for example "0;3". Indexes are
					// applied in ascending order, the same order in which they were recorded on
					// the flattened list. Expanding row 0 first inserts its children, so index 3
					// then refers to the same row it did when saved.
					String str = MySharedPreferences.getMySharedPreferences(SyncBookActivity.this).getValue("sync_state", "");
					if(!"".equals(str)){
						String[] arr = str.split(";");
						for(int i=0;i<arr.length;i++){
							// Only the expansion call is inside the try. The parse of each saved
							// entry happens before it.
							int m = Integer.parseInt(arr[i]);
							try {
								notifyExapanded(mListShuaTi,m);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					
					
					// The second argument is the tab index the adapter was created with, 0 here.
					mShuaTiViewAdapter.setList(mListShuaTi,0);
					mShuaTiViewAdapter.notifyDataSetChanged();
					// Re-running the select method for the current tab redraws the underline,
					// colors and resume bar. This matters because the ids and names may have
					// changed with this result.
					if(bShuaTi == 0){
						selectShuaTi();
					} else if(bShuaTi == 1){
						selectZhiNeng();
					} else if(bShuaTi == 2){
						selectJieXi();
					}		
				}
				break;
			case SUECESS_ZHINENG:
				{
					List<TreeElementInfo> 	SpecialFirstList;
					mIncludeNetwork.setVisibility(View.GONE);
					mMyDialog.dismiss();
					background.stop();
					mIvLoading.setVisibility(View.GONE);	
					// The tip image is shown only once: the first tab-1 or tab-2 result after the
					// flag is absent turns it on and stores false.
					boolean Is_Sepecial_First = mMySharedPreferences.getbooleanValue("Is_Sepecial_First", true);
					if(Is_Sepecial_First){
						mTipSyncBookIm.setVisibility(View.VISIBLE);
						mMySharedPreferences.setbooleanValue("Is_Sepecial_First", false);
					}
					SpecialFirstList = (List<TreeElementInfo>) msg.obj;
					// Checks the list of whichever tab is visible. For example, with bShuaTi 0
					// this tests mListShuaTi even though the message carries the tab-1 tree.
					if((bShuaTi == 0 ? mListShuaTi : bShuaTi == 1 ? SpecialFirstList : mListJieXi).size()==0){
						findViewById(R.id.ll_list).setVisibility(View.GONE);
						findViewById(R.id.ll_emptynotify).setVisibility(View.VISIBLE);
					} else{
						findViewById(R.id.ll_list).setVisibility(View.VISIBLE);
						findViewById(R.id.ll_emptynotify).setVisibility(View.GONE);
					}
					
					mListZhiNeng.clear();
					mListZhiNeng.addAll(SpecialFirstList);
					
					// Tab 1 stores its expanded rows under "sync_state1".
					String str = MySharedPreferences.getMySharedPreferences(SyncBookActivity.this).getValue("sync_state1", "");
					if(!"".equals(str)){
						String[] arr = str.split(";");
						for(int i=0;i<arr.length;i++){
							int m = Integer.parseInt(arr[i]);
							try {
								notifyExapanded(mListZhiNeng,m);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					
					
					mZhiNengViewAdapter.setList(mListZhiNeng,1);
					mZhiNengViewAdapter.notifyDataSetChanged();			
					if(bShuaTi == 0){
						selectShuaTi();
					} else if(bShuaTi == 1){
						selectZhiNeng();
					} else if(bShuaTi == 2){
						selectJieXi();
					}		
				}
				break;
			case JIEXI_SUECESS:
				{
					List<TreeElementInfo> 	SpecialFirstList;
					mIncludeNetwork.setVisibility(View.GONE);
					mMyDialog.dismiss();
					background.stop();
					mIvLoading.setVisibility(View.GONE);	
					boolean Is_Sepecial_First = mMySharedPreferences.getbooleanValue("Is_Sepecial_First", true);
					if(Is_Sepecial_First){
						mTipSyncBookIm.setVisibility(View.VISIBLE);
						mMySharedPreferences.setbooleanValue("Is_Sepecial_First", false);
					}
					SpecialFirstList = (List<TreeElementInfo>) msg.obj;
					if((bShuaTi == 0 ? mListShuaTi : bShuaTi == 1 ? mListZhiNeng : SpecialFirstList).size()==0){
						findViewById(R.id.ll_list).setVisibility(View.GONE);
						findViewById(R.id.ll_emptynotify).setVisibility(View.VISIBLE);
					} else{
						findViewById(R.id.ll_list).setVisibility(View.VISIBLE);
						findViewById(R.id.ll_emptynotify).setVisibility(View.GONE);
					}
					
					mListJieXi.clear();
					mListJieXi.addAll(SpecialFirstList);
					
					// Tab 2 stores its expanded rows under "sync_state2".
					String str = MySharedPreferences.getMySharedPreferences(SyncBookActivity.this).getValue("sync_state2", "");
					if(!"".equals(str)){
						String[] arr = str.split(";");
						for(int i=0;i<arr.length;i++){
							int m = Integer.parseInt(arr[i]);
							try {
								notifyExapanded(mListJieXi,m);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					
					
					mJieXiViewAdapter.setList(mListJieXi,2);
					mJieXiViewAdapter.notifyDataSetChanged();			
					if(bShuaTi == 0){
						selectShuaTi();
					} else if(bShuaTi == 1){
						selectZhiNeng();
					} else if(bShuaTi == 2){
						selectJieXi();
					}		
				}
				break;
			// FAILED can come from a failed cache parse or from any of the three downloads. It
			// stops the loading state in every case.
			case FAILED:
				background.stop();
				mIvLoading.setVisibility(View.GONE);
				mMyDialog.dismiss();
				// The network-error panel appears only when the tab-0 list holds nothing, so rows
				// already shown stay visible.
				if(mListShuaTi.size()==0){
					mIncludeNetwork.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	};
	
	@Override
	protected void onStop() {
		super.onStop();
		// One builder per tab collects the positions of expanded rows in the adapter's flattened
		// list.
		StringBuilder sb = new StringBuilder("");
		StringBuilder sheng = new StringBuilder("");
		StringBuilder ping = new StringBuilder("");
		// Returns early if onCreate has not yet created the adapters or their lists, so nothing is
		// written in that case.
		if(mShuaTiViewAdapter==null || mZhiNengViewAdapter==null||mJieXiViewAdapter==null
				||mShuaTiViewAdapter.treeElementList==null || mZhiNengViewAdapter.treeElementList==null
				||mJieXiViewAdapter.treeElementList==null){
			return;
		}
		// Records positions in ascending order. The handler replays them in this order to rebuild
		// the same flattened tree.
		for(int i=0;i<mShuaTiViewAdapter.treeElementList.size();i++){
			boolean flag = mShuaTiViewAdapter.treeElementList.get(i).isExpanded();
			if(flag){
				sb.append(i).append(";");
			}
		}
		for(int m = 0;m<mZhiNengViewAdapter.treeElementList.size();m++){
			boolean flag = mZhiNengViewAdapter.treeElementList.get(m).isExpanded();
			if(flag){
				sheng.append(m).append(";");
			}
		}
		for(int n = 0;n<mJieXiViewAdapter.treeElementList.size();n++){
			boolean flag = mJieXiViewAdapter.treeElementList.get(n).isExpanded();
			if(flag){
				ping.append(n).append(";");
			}
		}
		String expandedState = sb.toString();
		// Drops the trailing separator. For example, "0;3;" becomes "0;3" and "0;" becomes "0". An
		// empty builder stays "", which the handler skips.
		if(expandedState.length()>1){
			expandedState = expandedState.substring(0, expandedState.length()-1);
		}
		String expandedState1 = sheng.toString();
		if(expandedState1.length()>1){
			expandedState1 = expandedState1.substring(0, expandedState1.length()-1);
		}
		String expandedState2 = ping.toString();
		if(expandedState2.length()>1){
			expandedState2 = expandedState2.substring(0, expandedState2.length()-1);
		}
		// Overwrites all three keys on every stop, so a tab with nothing expanded saves "".
		MySharedPreferences.getMySharedPreferences(this).setValue("sync_state",expandedState);
		MySharedPreferences.getMySharedPreferences(this).setValue("sync_state1",expandedState1);
		MySharedPreferences.getMySharedPreferences(this).setValue("sync_state2",expandedState2);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync_book);
        // The order matters. findViewById sets up the views and the loading animation, initView
        // sets mMySharedPreferences, and initPopupView creates mMyDialog. initData needs all
        // three.
        findViewById();
        initView(); 
        initPopupView();
        initData();
    }
	
	@Override
	protected void onStart() {
		super.onStart();
		// Re-applies the theme each time the screen becomes visible, then asks all three lists to
		// rebind their rows.
		if (ConfigExam.bNightMode) {			
			showBlackBg();
		}else {
			showWhiteBg();
		}
        mShuaTiViewAdapter.notifyDataSetChanged();
        mZhiNengViewAdapter.notifyDataSetChanged();
        mJieXiViewAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Night palette. The selected tab gets the lighter text and the blue underline, and the other
	 * two get dimmer text and black underlines. The choice depends on bShuaTi, so callers must set
	 * it first.
	 */
	private void showBlackBg(){
		mTitleBar.setTextColor(this.getResources().getColor(R.color.yj_black_papers_night));
		
		mTitleLayout.setBackgroundResource(R.color.yj_titlebg_night);
		Drawable draw= getResources().getDrawable(R.drawable.selector_bar_home_night);
		mCheckedLeft.setCompoundDrawablesWithIntrinsicBounds(draw, null, null, null);
		findViewById(R.id.titleline).setBackgroundResource(R.color.yj_linebg_night);
		findViewById(R.id.container_root).setBackgroundResource(R.color.yj_mainbg_night);
		if(bShuaTi == 0){
			mBtnShuaTi.setTextColor(Color.parseColor("#999999"));
			mBtnZhiNeng.setTextColor(Color.parseColor("#61666b"));
			mBtnJieXi.setTextColor(Color.parseColor("#61666b"));
			mTvLineShuaTi.setBackgroundColor(Color.parseColor("#2d65b8"));
			mTvLineZhiNeng.setBackgroundColor(Color.parseColor("#000000"));
			mTvLineJieXi.setBackgroundColor(Color.parseColor("#000000"));
		} else if(bShuaTi == 1){
			mBtnShuaTi.setTextColor(Color.parseColor("#61666b"));
			mBtnJieXi.setTextColor(Color.parseColor("#61666b"));
			mBtnZhiNeng.setTextColor(Color.parseColor("#999999"));
			mTvLineShuaTi.setBackgroundColor(Color.parseColor("#000000"));
			mTvLineJieXi.setBackgroundColor(Color.parseColor("#000000"));
			mTvLineZhiNeng.setBackgroundColor(Color.parseColor("#2d65b8"));
		} else if(bShuaTi == 2){
			mBtnJieXi.setTextColor(Color.parseColor("#999999"));
			mTvLineJieXi.setBackgroundColor(Color.parseColor("#2d65b8"));
			mBtnShuaTi.setTextColor(Color.parseColor("#61666b"));
			mBtnZhiNeng.setTextColor(Color.parseColor("#61666b"));
			mTvLineShuaTi.setBackgroundColor(Color.parseColor("#000000"));
			mTvLineZhiNeng.setBackgroundColor(Color.parseColor("#000000"));
		}
		mTvSetting.setTextColor(Color.parseColor("#8793a6"));
	}
	
	/**
	 * Day palette, with the same selection rule as showBlackBg.
	 */
	private void showWhiteBg(){
		mTitleBar.setTextColor(this.getResources().getColor(R.color.yj_black_one));
		mTitleLayout.setBackgroundResource(R.color.yj_titlebg_light);
		Drawable draw = getResources().getDrawable(R.drawable.selector_bar_home);
		mCheckedLeft.setCompoundDrawablesWithIntrinsicBounds(draw, null, null, null);
		findViewById(R.id.titleline).setBackgroundResource(R.color.yj_linebg_light);
		findViewById(R.id.container_root).setBackgroundResource(R.color.yj_mainbg_light);
		if(bShuaTi == 0){
			mBtnShuaTi.setTextColor(Color.parseColor("#666666"));
			mBtnZhiNeng.setTextColor(Color.parseColor("#999999"));
			mBtnJieXi.setTextColor(Color.parseColor("#999999"));
			mTvLineShuaTi.setBackgroundColor(Color.parseColor("#0d79ff"));
			mTvLineZhiNeng.setBackgroundColor(Color.parseColor("#D4D4D4"));
			mTvLineJieXi.setBackgroundColor(Color.parseColor("#D4D4D4"));
		} else if(bShuaTi == 1){
			mTvLineShuaTi.setBackgroundColor(Color.parseColor("#D4D4D4"));
			mTvLineJieXi.setBackgroundColor(Color.parseColor("#D4D4D4"));
			mTvLineZhiNeng.setBackgroundColor(Color.parseColor("#0d79ff"));
			mBtnShuaTi.setTextColor(Color.parseColor("#999999"));
			mBtnZhiNeng.setTextColor(Color.parseColor("#666666"));
			mBtnJieXi.setTextColor(Color.parseColor("#999999"));
		} else if(bShuaTi == 2){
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
	 * Builds the loading dialog that initData shows when the chosen tab has no cache, and a
	 * cancelable hint dialog.
	 */
	private void initPopupView(){
		mMyDialog = new MyDialog(this, R.style.dialog,true);
		mMyDialog.setTextTip(getString(R.string.tip_areaexam_loading));
		mHintDialog = new HintDialog(this, R.style.dialog);
		mHintDialog.setCancelable(true);
		mHintDialog.setCanceledOnTouchOutside(true);
	}
	
	/**
	 * A private no-argument helper. It overloads Activity.findViewById(int), which it calls to
	 * fetch each view.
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
		// Starts the exam for the visible tab. It passes the tab index and that tab's resume site
		// id to its adapter.
		mTvPlay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(bShuaTi == 0){
					mShuaTiViewAdapter.beginExam(bShuaTi,iShuaTi);
				} else if(bShuaTi == 1){
					mZhiNengViewAdapter.beginExam(bShuaTi,iZhiNeng);	
				} else if(bShuaTi == 2){
					mJieXiViewAdapter.beginExam(bShuaTi,iJieXi);
				}
			}
		});		
		// The night or day loading animation is chosen once, here. It is cast to
		// AnimationDrawable, which initData and the handler start and stop.
		if (ConfigExam.bNightMode) {
			mIvLoading.setBackgroundResource(R.drawable.loading_night);
		}else {
			mIvLoading.setBackgroundResource(R.drawable.loading);
		}
		background = (AnimationDrawable)mIvLoading.getBackground();
		mBtnShuaTi = (Button) findViewById(R.id.btn_shuati);
		mBtnZhiNeng = (Button) findViewById(R.id.btn_zhineng);
		mBtnJieXi = (Button) findViewById(R.id.btn_jiexi);
		mInclude = findViewById(R.id.inclue_layout);
		mTvLineShuaTi = (TextView) findViewById(R.id.line_shuati);
		mTvLineZhiNeng = (TextView) findViewById(R.id.line_zhineng);
		mTvLineJieXi = (TextView) findViewById(R.id.line_jiexi);
		mIncludeNetwork = findViewById(R.id.include_network);
		mReLoading = (Button) findViewById(R.id.reLoading);
		mReLoading.setOnClickListener(this);
		// Each tab button only switches the visible list. It does not reload data.
		mBtnShuaTi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				selectShuaTi();
			}
		});
		mBtnZhiNeng.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				selectZhiNeng();
			}
		});
		mBtnJieXi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				selectJieXi();
			}
		});
	}
	
	/**
	 * Switches to tab 1 and saves index 1 so the next launch opens this tab.
	 */
	protected void selectZhiNeng() {
		MySharedPreferences.getMySharedPreferences(this).setIntValue("SyncShuaTi_Index", 1);
		mLinearLastPosition.setVisibility(View.GONE);
		// Heights are raw pixel values. The selected underline is 6 and the others are 1.
		ViewGroup.LayoutParams params = mTvLineZhiNeng.getLayoutParams();
		params.height = 6;
		mTvLineZhiNeng.setLayoutParams(params);
		ViewGroup.LayoutParams params2 = mTvLineShuaTi.getLayoutParams();
		params2.height = 1;
		mTvLineShuaTi.setLayoutParams(params2);
		ViewGroup.LayoutParams params3 = mTvLineJieXi.getLayoutParams();
		params3.height = 1;
		mTvLineJieXi.setLayoutParams(params3);
		mShuaTiListView.setVisibility(View.GONE);
		mZhiNengListView.setVisibility(View.VISIBLE);
		mJieXiListView.setVisibility(View.GONE);
		mTvPlay.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.btn_practice_normal), null);		
		// The resume bar stays hidden when no resume id has been parsed for this tab.
		if(iZhiNeng!=0){
			mLinearLastPosition.setVisibility(View.VISIBLE);					
			mTvName.setText(Html.fromHtml("<font color='#157efb'>继续上次学习："+"    </font>"+strZhiNeng));
		}
		// Set before the theme call, because showBlackBg and showWhiteBg read bShuaTi to choose
		// which tab to highlight.
		bShuaTi = 1;
		if (ConfigExam.bNightMode) {	
			showBlackBg();
		}else {
			showWhiteBg();
		}
	}
	
	/**
	 * Switches to tab 0 and saves index 0. Its steps mirror selectZhiNeng for the other tab.
	 */
	protected void selectShuaTi() {
		mLinearLastPosition.setVisibility(View.GONE);
		MySharedPreferences.getMySharedPreferences(this).setIntValue("SyncShuaTi_Index", 0);
		ViewGroup.LayoutParams params = mTvLineShuaTi.getLayoutParams();
		params.height = 6;
		mTvLineShuaTi.setLayoutParams(params);
		ViewGroup.LayoutParams params2 = mTvLineZhiNeng.getLayoutParams();
		params2.height = 1;
		mTvLineZhiNeng.setLayoutParams(params2);
		ViewGroup.LayoutParams params3 = mTvLineJieXi.getLayoutParams();
		params3.height = 1;
		mTvLineJieXi.setLayoutParams(params3);
		mShuaTiListView.setVisibility(View.VISIBLE);
		mZhiNengListView.setVisibility(View.GONE);
		mJieXiListView.setVisibility(View.GONE);
		mTvPlay.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.btn_practice_normal), null);		
		bShuaTi = 0;
		if(iShuaTi!=0){
			mLinearLastPosition.setVisibility(View.VISIBLE);					
			mTvName.setText(Html.fromHtml("<font color='#157efb'>继续上次学习："+"    </font>"+strShuaTi));
		}
		if (ConfigExam.bNightMode) {
			showBlackBg();
		}else {
			showWhiteBg();
		}
	}
	
	/**
	 * Switches to tab 2 and saves index 2. Its steps mirror the other select methods.
	 */
	protected void selectJieXi() {
		MySharedPreferences.getMySharedPreferences(this).setIntValue("SyncShuaTi_Index", 2);
		ViewGroup.LayoutParams params = mTvLineJieXi.getLayoutParams();
		params.height = 6;
		mTvLineJieXi.setLayoutParams(params);
		mLinearLastPosition.setVisibility(View.GONE);
		ViewGroup.LayoutParams params2 = mTvLineZhiNeng.getLayoutParams();
		params2.height = 1;
		mTvLineZhiNeng.setLayoutParams(params2);
		ViewGroup.LayoutParams params3 = mTvLineShuaTi.getLayoutParams();
		params3.height = 1;
		mTvLineShuaTi.setLayoutParams(params3);
		mShuaTiListView.setVisibility(View.GONE);
		mZhiNengListView.setVisibility(View.GONE);
		mJieXiListView.setVisibility(View.VISIBLE);
		// Only tab 2 uses this play icon. Tabs 0 and 1 share the practice icon.
		mTvPlay.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.error_look_button), null);		
		if(iJieXi!=0){
			mLinearLastPosition.setVisibility(View.VISIBLE);					
			mTvName.setText(Html.fromHtml("<font color='#157efb'>继续上次学习："+"    </font>"+strJieXi));
		}
		bShuaTi = 2;
		if (ConfigExam.bNightMode) {
			showBlackBg();
		}else {
			showWhiteBg();
		}
	}

	/**
	 * Stores the preferences wrapper that initData, the handler and the runnables use. It then
	 * wires the title, settings and tip clicks.
	 */
	private void initView() {
		mMySharedPreferences = MySharedPreferences.getMySharedPreferences(this);
		mCheckedLeft.setOnClickListener(this);
		mTitleBar.setText("教材同步");
		mTvSetting = (TextView) findViewById(R.id.tv_setting);
		mTvSetting.setOnClickListener(this);
		mTipSyncBookIm.setOnClickListener(this);
		}

    
    /**
     * Also re-run by onReLoadding. Each call creates new lists and adapters and attaches them to
     * the three ListViews.
     */
    private void initData() {    	
		int SubjectID = ExamApplication.getAccountInfo().subjectId;
		int UserID = ExamApplication.getAccountInfo().userId;
		// The lists are built here, not with the fields, so a reload starts from empty trees.
		mListZhiNeng = new ArrayList<TreeElementInfo>();
		mListShuaTi = new ArrayList<TreeElementInfo>();
		mListJieXi = new ArrayList<TreeElementInfo>();
		mShuaTiViewAdapter = new SyncBookTreeViewAdapter(SyncBookActivity.this, R.layout.adapter_syncbook_item, 
				mListShuaTi, true,0);
		mZhiNengViewAdapter = new SyncBookTreeViewAdapter(SyncBookActivity.this, R.layout.adapter_syncbook_item, 
				mListZhiNeng, true,1);
		mJieXiViewAdapter = new SyncBookTreeViewAdapter(SyncBookActivity.this, R.layout.adapter_syncbook_item, 
				mListJieXi, true,2);		
		mShuaTiListView.setAdapter(mShuaTiViewAdapter);	
		mZhiNengListView.setAdapter(mZhiNengViewAdapter);	
		mJieXiListView.setAdapter(mJieXiViewAdapter);	
		
		// Read before the dialog check below, which depends on the saved tab.
		bShuaTi = MySharedPreferences.getMySharedPreferences(this).getIntValue("SyncShuaTi_Index", 0);
		// The cache key joins user id, subject id and a tab suffix. For example, user 12 and
		// subject 5 give "12#$$#5#$$#SyncBookActivity_zhineng".
		valueCapactiy = mMySharedPreferences.getValue(ExamApplication.getAccountInfo().userId+"#$$#"+ExamApplication.getAccountInfo().subjectId+"#$$#"+"SyncBookActivity_zhineng", "");
		valueShuati = mMySharedPreferences.getValue(ExamApplication.getAccountInfo().userId+"#$$#"+ExamApplication.getAccountInfo().subjectId+"#$$#"+"SyncBookActivity_shuati", "");
		valueJiexi = mMySharedPreferences.getValue(ExamApplication.getAccountInfo().userId+"#$$#"+ExamApplication.getAccountInfo().subjectId+"#$$#"+"SyncBookActivity_jiexi", "");
		// The blocking dialog shows only when the tab about to be shown has no cache. Otherwise
		// the cached tree is shown while the download runs.
		if(bShuaTi == 0&&valueShuati.equals("") || bShuaTi == 1&&valueCapactiy.equals("") || bShuaTi == 2&&valueJiexi.equals("")){
			mMyDialog.show();			
		}
		// The cache is parsed here on the UI thread. Its message is queued and handled after
		// initData returns, by which time bShuaTi has been set.
		if(!valueCapactiy.equals("")){
			showCapactiyCache(valueCapactiy);			
			mIvLoading.setVisibility(View.VISIBLE);
			// Stopping before starting restarts the spinner animation, which can already be
			// running from another tab's cache.
			background.stop();
			background.start();
		}
		if(!valueShuati.equals("")){
			showShuatiCache(valueShuati);					
			mIvLoading.setVisibility(View.VISIBLE);
			background.stop();
			background.start();
		}
		if(!valueJiexi.equals("")){
			showJieXiCache(valueJiexi);					
			mIvLoading.setVisibility(View.VISIBLE);
			background.stop();
			background.start();
		}
		// The three requests run independently, and their results may arrive in any order. Each
		// result updates only its own tab's list.
		Utils.executeTask(new SpacialExamRunnalbe(SubjectID,UserID));
		Utils.executeTask(new SpacialExamRunnalbe1());
		Utils.executeTask(new SpacialExamRunnalbe2());
		// Applies the saved tab. A stored value other than 0, 1 or 2 selects none.
		if(bShuaTi == 0){
			selectShuaTi();
		} else if(bShuaTi == 1){
			selectZhiNeng();
		} else if(bShuaTi == 2){
			selectJieXi();
		}
	}
	
	/**
	 * Parses the saved tab-0 response the same way the download does. The resume id and name are
	 * taken only if the parsed map contains "ExamSiteId".
	 */
	@SuppressWarnings("unchecked")
	private void showShuatiCache(String cache) {
		SpacialExamInfoParser spacialExamInfoParser = new SpacialExamInfoParser();
		HashMap<String, Object> hashMap = spacialExamInfoParser.parserAsyncShuaTi(cache);
		if(hashMap == null){
			mHandler.sendEmptyMessage(FAILED);
		} else {
			// Without this key the previous resume id and name are kept.
			if(hashMap.containsKey("ExamSiteId")){
				strShuaTi = (String)hashMap.get("ExamSiteName");
				iShuaTi = (Integer)hashMap.get("ExamSiteId");
			}
			List<TreeElementInfo> SpecialFirstList = (List<TreeElementInfo>)hashMap.get("SpecialFirstList");
			Message msg = new Message();
			msg.what = SUECESS;
			msg.obj = SpecialFirstList;
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Same as showShuatiCache, but for tab 2, so its message is JIEXI_SUECESS.
	 */
	@SuppressWarnings("unchecked")
	private void showJieXiCache(String cache) {
		SpacialExamInfoParser spacialExamInfoParser = new SpacialExamInfoParser();
		HashMap<String, Object> hashMap = spacialExamInfoParser.parserAsyncShuaTi(cache);
		if(hashMap == null){
			mHandler.sendEmptyMessage(FAILED);
		} else {
			if(hashMap.containsKey("ExamSiteId")){
				strJieXi = (String)hashMap.get("ExamSiteName");
				iJieXi = (Integer)hashMap.get("ExamSiteId");
			}
			List<TreeElementInfo> SpecialFirstList = (List<TreeElementInfo>)hashMap.get("SpecialFirstList");
			Message msg = new Message();
			msg.what = JIEXI_SUECESS;
			msg.obj = SpecialFirstList;
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Same as showShuatiCache, but for tab 1. It uses an early return in place of else.
	 */
	@SuppressWarnings("unchecked")
	private void showCapactiyCache(String cache){
		SpacialExamInfoParser spacialExamInfoParser = new SpacialExamInfoParser();
		HashMap<String, Object> hashMap = spacialExamInfoParser.parserAsyncShuaTi(cache);
		if(hashMap == null){
			mHandler.sendEmptyMessage(FAILED);
			return;
		}
		if(hashMap.containsKey("ExamSiteId")){
			strZhiNeng = (String)hashMap.get("ExamSiteName");
			iZhiNeng = (Integer)hashMap.get("ExamSiteId");
		}
		List<TreeElementInfo> SpecialFirstList = (List<TreeElementInfo>)hashMap.get("SpecialFirstList");
		Message msg = new Message();
		msg.what = SUECESS_ZHINENG;
		msg.obj = SpecialFirstList;
		mHandler.sendMessage(msg);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * A single listener for the views that registered this activity.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.checked_left:
				onBackTopPressed();
			break;
		case R.id.tv_setting:	
			// The settings panel toggles between shown and hidden, and its arrow icon follows its
			// state.
			if(mInclude.getVisibility()==View.VISIBLE){
				mInclude.setVisibility(View.GONE);
				mTvSetting.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.xia), null);
			} else{
				mInclude.setVisibility(View.VISIBLE);
				mTvSetting.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.up), null);
			}
			break;
		case R.id.tip_sync_book_im:
			mTipSyncBookIm.setVisibility(View.GONE);
			break;
		case R.id.reLoading:
			onReLoadding();
			break;
		}
	}
	
	/**
	 * Hides the error panel and rebuilds all three tabs from cache and network.
	 */
	private void onReLoadding() {
		mIncludeNetwork.setVisibility(View.GONE);
		initData();
	}
	
	/**
	 * Request codes reuse the message constants. With RESULT_OK, SUECESS updates buy state and
	 * FAILED refetches all three tabs.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == SUECESS && resultCode == RESULT_OK) {
			// Defaults to true when the extra is missing. In that case rows are matched by
			// "ExamSiteId", which defaults to -1.
			if(data.getBooleanExtra("all", true)){
				int ExamSiteId = data.getIntExtra("ExamSiteId", -1);
				// The same site id can appear in more than one tab, so every list is scanned.
				for(int i=0;i<mListShuaTi.size();i++){
					int ExamSiteId2 = mListShuaTi.get(i).ExamSiteId;
					if(ExamSiteId2 == ExamSiteId){
						mListShuaTi.get(i).setBuyState(1);
					}
				}
				for(int i=0;i<mListZhiNeng.size();i++){
					int ExamSiteId2 = mListZhiNeng.get(i).ExamSiteId;
					if(ExamSiteId2 == ExamSiteId){
						mListZhiNeng.get(i).setBuyState(1);
					}
				}
				for(int i=0;i<mListJieXi.size();i++){
					int ExamSiteId2 = mListJieXi.get(i).ExamSiteId;
					if(ExamSiteId2 == ExamSiteId){
						mListJieXi.get(i).setBuyState(1);
					}
				}
			} else{
				// Without a single-site match, every row in all three lists is marked bought.
				for (int i = 0; i < mListShuaTi.size(); i++) {
					mListShuaTi.get(i).setBuyState(1);
				}
				for (int i = 0; i < mListZhiNeng.size(); i++) {
					mListZhiNeng.get(i).setBuyState(1);
				}
				for (int i = 0; i < mListJieXi.size(); i++) {
					mListJieXi.get(i).setBuyState(1);
				}
			}
			// Pushes the updated lists back so all three tabs redraw.
			mShuaTiViewAdapter.setList(mListShuaTi,0);
			mShuaTiViewAdapter.notifyDataSetChanged();
			mZhiNengViewAdapter.setList(mListZhiNeng,1);
			mZhiNengViewAdapter.notifyDataSetChanged();
			mJieXiViewAdapter.setList(mListJieXi,2);
			mJieXiViewAdapter.notifyDataSetChanged();
		} else if(requestCode == FAILED && resultCode == RESULT_OK){
			int SubjectID = ExamApplication.getAccountInfo().subjectId;
			int UserID = ExamApplication.getAccountInfo().userId;
			mIvLoading.setVisibility(View.VISIBLE);
			background.start();
			Utils.executeTask(new SpacialExamRunnalbe(SubjectID,UserID));
			Utils.executeTask(new SpacialExamRunnalbe1());
			Utils.executeTask(new SpacialExamRunnalbe2());
		}
	}
	
	/**
	 * 子节点控制收起加载
	 */
	public void notifyExapanded(List<TreeElementInfo> list, int pos) {

	    // A position at or past the end is ignored. This is how saved indexes that no longer match
	    // the tree are skipped.
	    if (list.size() <= pos) {
	        return;
	    }

	    // Toggles the row: an expanded row collapses, and any other row expands.
	    if (list.get(pos).isExpanded() == true) {

	        list.get(pos).setExpanded(false);
	        
	        TreeElementInfo element = list.get(pos);

	        ArrayList<TreeElementInfo> temp = new ArrayList<TreeElementInfo>();

	        // The descendants form one contiguous run right after the node, each with a deeper
	        // level. For example, a level-0 node at position 2 followed by levels 1, 1, 2, 0
	        // collapses positions 3 to 5.
	        int i = pos + 1;

	        while (i < list.size()
	                   && element.getLevel() < list.get(i).getLevel()) {
	            temp.add(list.get(i));
	            i++;
	        }

	        // Nested rows removed here keep their own expanded flags. Re-expanding resets them to
	        // collapsed, as shown below.
	        list.removeAll(temp);

	       
	        // Positions after the node shift, so each is rewritten to its new index.
	        for (int index = pos + 1; index < list.size(); ++index) {
	            list.get(index).setPosition(index);
	        }
	    } else {
	        /**展开节点*/

	        /**获得当前点击的节点对象*/
	        TreeElementInfo obj = list.get(pos);

	        /**获得点击节点的所有子节点*/
	        ArrayList<TreeElementInfo> tempList = (ArrayList<TreeElementInfo>) obj.getChildList();
	        // A node with a null child list does nothing and is not marked expanded.
	        if (tempList != null) {
	            obj.setExpanded(true);

	            int level = obj.getLevel();
	            ++level;
	            
	            // Children are inserted right after the parent, one level deeper and collapsed.
	            // For example, a level-0 parent at position 1 with two children puts them at
	            // positions 2 and 3 with level 1. Their own children are not added.
	            for (int i = 0; i < tempList.size(); ++i) {
	                tempList.get(i).setLevel(level);
	                tempList.get(i).setExpanded(false);
	                list.add(pos + i + 1, tempList.get(i));
	            }
	        }

	        
	        // Renumbers every row after the parent to its index in the grown list.
	        for (int index = pos + 1; index < list.size(); ++index) {
	            list.get(index).setPosition(index);
	        }
	    }
	}
    
	/**
	 * Downloads the tab-0 tree. On success it caches the raw response, and on any parse or network
	 * failure it reports FAILED.
	 */
	class SpacialExamRunnalbe implements Runnable{
		int SubjectID;
		int UserID;
		public SpacialExamRunnalbe(int subjectID2, int userID2) {
			this.SubjectID = subjectID2;
			this.UserID = userID2;
		}

		@Override
		public void run() {
			String url;
			String Md5 = Utils.buildSecureCode("GetSpecialIntelligenceTree");
			url = getSpacialExamURL(Md5);							
			HttpDownload downloader;
			SpacialExamInfoParser spacialExamInfoParser;
			try {
				downloader = new HttpDownload(url);	
				spacialExamInfoParser = new SpacialExamInfoParser();
				System.out.println("sync："+url);
				// A null map from the parser counts as a failure.
				HashMap<String, Object> hashMap = spacialExamInfoParser.parserAsyncShuaTi(downloader.getContent());
				if(hashMap == null){
					mHandler.sendEmptyMessage(FAILED);
				} else {
					// Unlike the cache path, there is no containsKey check here. If "ExamSiteId"
					// is absent, unboxing the null Integer throws, and the catch reports FAILED.
					strShuaTi = (String)hashMap.get("ExamSiteName");
					iShuaTi = (Integer)hashMap.get("ExamSiteId");
					List<TreeElementInfo> SpecialFirstList = (List<TreeElementInfo>)hashMap.get("SpecialFirstList");
					Message msg = new Message();
					msg.what = SUECESS;
					// Saves the response under the key initData reads, so the next launch can show
					// it before the network answers.
					mMySharedPreferences.setValue(ExamApplication.getAccountInfo().userId+"#$$#"+ExamApplication.getAccountInfo().subjectId+"#$$#"+"SyncBookActivity_shuati", downloader.getContent());
					msg.obj = SpecialFirstList;
					mHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				mHandler.sendEmptyMessage(FAILED);
				e.printStackTrace();
			}
		};
		
		/**
		 * Fills the tab-0 URL template from resources with the current user id and subject id.
		 */
		private String getSpacialExamURL(String md5){
			return String.format(getString(R.string.url_asyncbook_shuati), 
							ExamApplication.getAccountInfo().userId,
							ExamApplication.getAccountInfo().subjectId);
		}
	}
	/**
	 * Downloads the tab-1 tree. It follows the same steps as SpacialExamRunnalbe but sends
	 * SUECESS_ZHINENG and caches under the "_zhineng" suffix.
	 */
	class SpacialExamRunnalbe1 implements Runnable{
		int SubjectID;
		int UserID;
		public SpacialExamRunnalbe1() {
		}

		@Override
		public void run() {
			String url;
			String Md5 = Utils.buildSecureCode("GetSpecialIntelligenceTree");
			url = getSpacialExamURL(Md5);							
			HttpDownload downloader;
			SpacialExamInfoParser spacialExamInfoParser;
			try {
				downloader = new HttpDownload(url);	
				spacialExamInfoParser = new SpacialExamInfoParser();
				System.out.println("sync1："+url);
				HashMap<String, Object> hashMap = spacialExamInfoParser.parserAsyncShuaTi(downloader.getContent());
				if(hashMap == null){
					mHandler.sendEmptyMessage(FAILED);
				} else {
					// Sets tab 1's resume name and id, which selectZhiNeng shows.
					strZhiNeng = (String)hashMap.get("ExamSiteName");
					iZhiNeng = (Integer)hashMap.get("ExamSiteId");
					List<TreeElementInfo> SpecialFirstList = (List<TreeElementInfo>)hashMap.get("SpecialFirstList");
					Message msg = new Message();
					msg.what = SUECESS_ZHINENG;
					mMySharedPreferences.setValue(ExamApplication.getAccountInfo().userId+"#$$#"+ExamApplication.getAccountInfo().subjectId+"#$$#"+"SyncBookActivity_zhineng", downloader.getContent());
					msg.obj = SpecialFirstList;
					mHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				mHandler.sendEmptyMessage(FAILED);
				e.printStackTrace();
			}
		};
		
		private String getSpacialExamURL(String md5){
			return String.format(getString(R.string.url_asyncbook_zhineng), 
							ExamApplication.getAccountInfo().userId,
							ExamApplication.getAccountInfo().subjectId);
		}
	}
	
	/**
	 * Downloads the tab-2 tree. It follows the same steps as SpacialExamRunnalbe but sends
	 * JIEXI_SUECESS and caches under the "_jiexi" suffix.
	 */
	class SpacialExamRunnalbe2 implements Runnable{
		int SubjectID;
		int UserID;
		public SpacialExamRunnalbe2() {	
		}

		@Override
		public void run() {
			String url;
			String Md5 = Utils.buildSecureCode("GetSpecialIntelligenceTree");
			url = getSpacialExamURL(Md5);							
			HttpDownload downloader;
			SpacialExamInfoParser spacialExamInfoParser;
			try {
				downloader = new HttpDownload(url);	
				System.out.println("sync2："+url);
				spacialExamInfoParser = new SpacialExamInfoParser();
				HashMap<String, Object> hashMap = spacialExamInfoParser.parserAsyncShuaTi(downloader.getContent());
				if(hashMap == null){
					mHandler.sendEmptyMessage(FAILED);
				} else {
					strJieXi = (String)hashMap.get("ExamSiteName");
					iJieXi = (Integer)hashMap.get("ExamSiteId");
					List<TreeElementInfo> SpecialFirstList = (List<TreeElementInfo>)hashMap.get("SpecialFirstList");
					Message msg = new Message();
					msg.what = JIEXI_SUECESS;
					mMySharedPreferences.setValue(ExamApplication.getAccountInfo().userId+"#$$#"+ExamApplication.getAccountInfo().subjectId+"#$$#"+"SyncBookActivity_jiexi", downloader.getContent());
					msg.obj = SpecialFirstList;
					mHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				mHandler.sendEmptyMessage(FAILED);
				e.printStackTrace();
			}
		};
		
		/**
		 * Fills the tab-2 URL template with the current user id and subject id.
		 */
		private String getSpacialExamURL(String md5){
			return String.format(getString(R.string.url_asyncbook_jiexi), 
							ExamApplication.getAccountInfo().userId,
							ExamApplication.getAccountInfo().subjectId);
		}
	}
}
