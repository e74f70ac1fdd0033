/*
 * Shows the user's saved questions in three tabs, indexed 0, 1 and 2 by currentTag, and caches
 * each tab's raw server response in MySharedPreferences under a per-user, per-subject key.
 * initData reads the current tab's cache: if there is one, it renders it at once and refreshes
 * behind a spinning image; if not, it shows a blocking dialog while it fetches. Background
 * runnables and the cache readers both post results to mHandler. Its success branches rebuild the
 * list only while that tab is still selected, and its failure branches show the no-network panel
 * when that tab holds no data. Tab taps set currentTag, restyle the header and reload; onStart
 * applies day or night colors from ConfigExam.bNightMode.
 */
package com.solvito.tiku.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.adapter.NoteTreeViewAdapter;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.NoteTreeElementInfo;
import com.solvito.tiku.json.ErrorTextBookParser;
import com.solvito.tiku.json.NoteTopicParser;
import com.solvito.tiku.util.ConfigExam;
import com.solvito.tiku.util.MySharedPreferences;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;
import com.solvito.zhaobiao.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CollectActivity extends BaseActivity implements View.OnClickListener
{


    /**
     * Back control in the title bar: its click goes to onBackTopPressed, and the show*Bg methods
     * swap its left drawable between day and night artwork.
     */
    private CheckedTextView checkZhenti;
    /**
     * 标题
     */
    private CheckedTextView mTitleBar;
    private ListView mListView;
    
    /**
     * Container made visible when a tab's list loads but has no items; its tip text is set to
     * "暂无收藏" in findViewById.
     */
    private LinearLayout mEmpty;
    /**
     * tip txt
     */
    private TextView mEmptyDip;
    
    /**
     * Title bar container whose background color is switched by showBlackBg and showWhiteBg.
     */
    private View mTitleLayout;
    /**
     * 真题TEXTView
     */
    private Button mZhentiBtn;
    /**
     * 教材TextView
     */
    private Button mJiaocaiBtn;
    /**
     * 模考TextView
     */
    private Button mMoniBtn;
    /**
     * 真题底部
     */
    private TextView mHeaderLineZhenti;
    /**
     * 教材底部
     */
    private TextView mHeaderLineJiaocai;
    /**
     * 模考底部
     */
    private TextView mHeaderLineMoni;
    /**
     * 加载的图片
     */
    private ImageView mIvLoading;
    /**
     * 没网络
     */
    private View mIncludeNetwork;
    /**
     * button刷新
     */
    private Button mReLoading;
    /**
     * 加载dialog
     */
    private MyDialog mMyDialog;
    /**
     * 动画
     */
    private AnimationDrawable background;
    /**
     * 缓存
     */
    private MySharedPreferences mMySharedPreferences;

    /**
     * Raw cached response strings read in initData for each tab; an empty string means nothing is
     * cached, which selects the blocking dialog path instead of showing the cache first.
     */
    private String valueZhenti = "";
    private String valueJiaocai = "";
    /**
     * 模考
     */
    private String valueMoni = "";
    
    /**
     * 真题列表
     */
    private List<NoteTreeElementInfo> mListZhenti;
    /**
     * 教材列表
     */
    private List<NoteTreeElementInfo> mListJiaocai;
    /**
     * 模考列表
     */
    private List<NoteTreeElementInfo> mListMoni;
    /**
     * 列表的adapter
     */
    private NoteTreeViewAdapter mTreeViewAdapter;
    /**
     * 当前的tag
     */
    private int currentTag = 0;
    
    /**
     * 教材线
     */
    private TextView mJiaocaiLine;
    /**
     * 模考线
     */
    private TextView mMoniLine;

    /**
     * what codes for mHandler: the SUECESS* codes carry a parsed list in msg.obj, while the
     * FAILED* codes are sent empty. Each tab has its own pair, so the handler can tell which tab a
     * result belongs to.
     */
    private final int SUECESS = 0x111;
    private final int FAILED = 0x222;
    private final int SUECESS_TEXT = 0x333;
    private final int SUECESS_MONI = 0x777;
    private final int FAILED_TEXT = 0x444;
    private final int FAILED_MONI = 0x888;

    private final int SUECESS2 = 0x555;
    private final int SUECESS_TEXT2 = 0x666;
    private final int SUECESS_MONI2 = 0x999;


    /**
     * the handler to set the ui
     */
    private Handler mHandler = new Handler()
    {
        // Runs on the looper of the thread that built this handler, which is the one that
        // constructed the activity. The runnables therefore hand results over as messages instead
        // of touching views from their own thread.
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {

                /**布局网络请求**/
                case SUECESS://真题
                    // The result is dropped when the user has moved to another tab, including the
                    // dialog dismissal; the tab now selected has started its own request and its
                    // own result closes the dialog. Example: tap the textbook tab while the exam
                    // fetch is still running, and the later SUECESS arrives with currentTag 1 and
                    // is ignored.
                    if(currentTag == 0){
                        mMyDialog.dismiss();
                        mIncludeNetwork.setVisibility(View.GONE);
                        // Stops the spinner that initData starts when it shows cached data before
                        // the network refresh.
                        background.stop();
                        mIvLoading.setVisibility(View.GONE);
                        List<NoteTreeElementInfo> SpecialFirstList = (List<NoteTreeElementInfo>) msg.obj;
                        
                        // Copies into a fresh list so that a null list from the parser becomes an
                        // empty list and reaches the empty-view branch below.
                        mListZhenti = new ArrayList<NoteTreeElementInfo>();
                        if(SpecialFirstList != null)
                        {
                            mListZhenti.addAll(SpecialFirstList);
                        }
                        if(mListZhenti.size() == 0)
                        {
                            mEmpty.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                        }
                        else
                        {
                            mEmpty.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                            // A new adapter is built on every success, with the tab index and
                            // "collect" passed in, so onResume and onActivityResult always act on
                            // the adapter of the most recent result.
                            mTreeViewAdapter = new NoteTreeViewAdapter(CollectActivity.this, R.layout.adapter_notetopic_item, mListZhenti, 0,"collect");
                            mListView.setAdapter(mTreeViewAdapter);
                        }
                    }
                    break;
                case SUECESS_TEXT://教材
                    if(currentTag == 1){
                        mMyDialog.dismiss();
                        mIncludeNetwork.setVisibility(View.GONE);
                        background.stop();
                        mIvLoading.setVisibility(View.GONE);
                        List<NoteTreeElementInfo> SpecialFirstList = (List<NoteTreeElementInfo>) msg.obj;
                        
                        mListJiaocai = new ArrayList<NoteTreeElementInfo>();
                        if(SpecialFirstList != null)
                        {
                            mListJiaocai.addAll(SpecialFirstList);
                        }
                        if(mListJiaocai.size() == 0)
                        {
                            mEmpty.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                        }
                        else
                        {
                            mEmpty.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                            mTreeViewAdapter = new NoteTreeViewAdapter(CollectActivity.this, R.layout.adapter_notetopic_item, mListJiaocai, 1,"collect");
                            mListView.setAdapter(mTreeViewAdapter);
                        }
                    }
                    break;
                case SUECESS_MONI://模考
                    if(currentTag == 2){
                        mMyDialog.dismiss();
                        mIncludeNetwork.setVisibility(View.GONE);
                        background.stop();
                        mIvLoading.setVisibility(View.GONE);
                        List<NoteTreeElementInfo> SpecialFirstList = (List<NoteTreeElementInfo>) msg.obj;

                        mListMoni = new ArrayList<NoteTreeElementInfo>();
                        if(SpecialFirstList != null)
                        {
                            mListMoni.addAll(SpecialFirstList);
                        }
                        if(mListMoni.size() == 0)
                        {
                            mEmpty.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                        }
                        else
                        {
                            mEmpty.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                            mTreeViewAdapter = new NoteTreeViewAdapter(CollectActivity.this, R.layout.adapter_notetopic_item, mListMoni, 2,"collect");
                            mListView.setAdapter(mTreeViewAdapter);
                        }
                    }
                    break;

                    /**网络失败**/
                case FAILED:
                    mMyDialog.dismiss();
                    background.stop();
                    mIvLoading.setVisibility(View.GONE);
                    mEmpty.setVisibility(View.GONE);
                    if(mListZhenti == null || mListZhenti.size() == 0)
                    {
                        mIncludeNetwork.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                    }
                    else
                    {
                        mListView.setVisibility(View.VISIBLE);
                    }

                    break;

                case FAILED_TEXT://教材
                    background.stop();
                    mIvLoading.setVisibility(View.GONE);
                    mMyDialog.dismiss();
                    mEmpty.setVisibility(View.GONE);
                    if(mListJiaocai == null || mListJiaocai.size() == 0)
                    {
                        mIncludeNetwork.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                    }
                    else
                    {
                        mListView.setVisibility(View.VISIBLE);
                    }

                    break;
                case FAILED_MONI://模考
                    background.stop();
                    mIvLoading.setVisibility(View.GONE);
                    mMyDialog.dismiss();
                    mEmpty.setVisibility(View.GONE);
                    if(mListMoni == null || mListMoni.size() == 0)
                    {
                        mIncludeNetwork.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                    }
                    else
                    {
                        mListView.setVisibility(View.VISIBLE);
                    }

                    break;

                // Handled by the same teardown as the success branches, but without touching the
                // list.
                case SUECESS_TEXT2:
                    background.stop();
                    mIvLoading.setVisibility(View.GONE);
                    mIncludeNetwork.setVisibility(View.GONE);
                    mMyDialog.dismiss();
                    break;

                case SUECESS_MONI2://模考
                    background.stop();
                    mIvLoading.setVisibility(View.GONE);
                    mMyDialog.dismiss();
                    mIncludeNetwork.setVisibility(View.GONE);
                    break;

                default:
                    break;
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The order matters: findViewById fills the fields that initListener, initView and the
        // mode methods use, and initPopupView must create mMyDialog before initData may call show
        // on it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error_collection);
        findViewById();
        initListener();
        initView();
        initPopupView();
        initData();
    }
    

    /**
     * 初始化监听
     */
    private void initListener()
    {
        mZhentiBtn.setOnClickListener(this);
        mJiaocaiBtn.setOnClickListener(this);
        mMoniBtn.setOnClickListener(this);
    }
    
    /**
     * 初始化dialog
     */
    private void initPopupView()
    {
        // The dialog is only created here; initData shows it when no cache exists, and each
        // handler branch except the two bare teardown ones dismisses it.
        mMyDialog = new MyDialog(this,R.style.dialog,true);
        mMyDialog.setTextTip(getString(R.string.tip_areaexam_loading));
    }
    
    /**
     * 初始化布局
     */
    private void findViewById()
    {
        mTitleBar = (CheckedTextView) findViewById(R.id.title_bar);
        mListView = (ListView) findViewById(R.id.detail_list);
        mTitleLayout = findViewById(R.id.title_layout);
        checkZhenti = (CheckedTextView) findViewById(R.id.checked_left);
        // The back control shares this activity's onClick with the tab buttons, and onClick tells
        // them apart by view id.
        checkZhenti.setOnClickListener(this);

        mJiaocaiLine = (TextView) findViewById(R.id.line_jiaocai);
        mMoniLine = (TextView) findViewById(R.id.line_moni);



        mZhentiBtn = (Button) findViewById(R.id.btn_zhenti);
        mJiaocaiBtn = (Button) findViewById(R.id.btn_jiaocai);
        mMoniBtn = (Button) findViewById(R.id.btn_moni);
        mHeaderLineZhenti = (TextView) findViewById(R.id.tv_zhenti);
        mHeaderLineJiaocai = (TextView) findViewById(R.id.tv_jiocai);
        mHeaderLineMoni = (TextView) findViewById(R.id.tv_moni);
        
        mEmpty = (LinearLayout) findViewById(R.id.personal_empty);
        mEmptyDip = (TextView) findViewById(R.id.EmptyDip);
        // Sets the empty-state text once, since every tab shares the same empty view.
        mEmptyDip.setText("暂无收藏");
        mIvLoading = (ImageView) findViewById(R.id.iv_loading);

        // The loading drawable is picked once, at creation, so a mode change made later does not
        // alter the spinner artwork until the activity is created again.
        if(ConfigExam.bNightMode)
        {
            mIvLoading.setBackgroundResource(R.drawable.loading_night);
        }
        else
        {
            mIvLoading.setBackgroundResource(R.drawable.loading);
        }
        
        // Read after setBackgroundResource so the animation belongs to the chosen drawable; the
        // cast requires both loading drawables to be animation drawables, or it throws
        // ClassCastException.
        background = (AnimationDrawable) mIvLoading.getBackground();

        mMySharedPreferences = MySharedPreferences.getMySharedPreferences(this);
        mIncludeNetwork = findViewById(R.id.include_network);
        mReLoading = (Button) findViewById(R.id.reLoading);
    }

    /**
     * 初始化布局
     */
    private void initView(){
        mTitleBar.setText(getString(R.string.collect));
        mZhentiBtn.setText("真题收藏");
        mJiaocaiBtn.setText("教材收藏");
        mMoniBtn.setText("模考收藏");

        // The reload button sits inside the no-network panel and routes through onClick to
        // onReLoading.
        mReLoading.setOnClickListener(this);

    }
    
    @Override
    protected void onStart()
    {
        // Mode is applied on every start, not only at creation, so a day/night switch made while
        // this activity was hidden shows when the user comes back.
        super.onStart();
        if (ConfigExam.bNightMode)
        {
            showBlackBg();
        }
        else
        {
            showWhiteBg();
        }
        /**修改模式**/
        setMode();
    }

    /**
     * Colors the three tab buttons and their underline bars for the current mode, highlighting the
     * one that matches currentTag; it must run after currentTag changes, as doChange does.
     */
    private void setMode(){

        if (!ConfigExam.bNightMode)	{//白天模式

            mJiaocaiLine.setBackgroundColor(Color.parseColor("#CCCCCC"));
            mMoniLine.setBackgroundColor(Color.parseColor("#CCCCCC"));
            mZhentiBtn.setBackgroundColor(Color.parseColor("#F7F7F7"));
            mJiaocaiBtn.setBackgroundColor(Color.parseColor("#F7F7F7"));
            mMoniBtn.setBackgroundColor(Color.parseColor("#F7F7F7"));

            // Day mode: the selected tab gets darker text (#666666) and a blue underline
            // (#0d79ff); the others get lighter text (#999999) and gray underlines (#D4D4D4).
            if(currentTag == 0){
                mZhentiBtn.setTextColor(Color.parseColor("#666666"));
                mJiaocaiBtn.setTextColor(Color.parseColor("#999999"));
                mMoniBtn.setTextColor(Color.parseColor("#999999"));

                mHeaderLineZhenti.setBackgroundColor(Color.parseColor("#0d79ff"));
                mHeaderLineJiaocai.setBackgroundColor(Color.parseColor("#D4D4D4"));
                mHeaderLineMoni.setBackgroundColor(Color.parseColor("#D4D4D4"));
            }else if(currentTag == 1){
                mZhentiBtn.setTextColor(Color.parseColor("#999999"));
                mMoniBtn.setTextColor(Color.parseColor("#999999"));
                mJiaocaiBtn.setTextColor(Color.parseColor("#666666"));

                mHeaderLineZhenti.setBackgroundColor(Color.parseColor("#D4D4D4"));
                mHeaderLineMoni.setBackgroundColor(Color.parseColor("#D4D4D4"));
                mHeaderLineJiaocai.setBackgroundColor(Color.parseColor("#0d79ff"));
            }else if(currentTag == 2){
                mZhentiBtn.setTextColor(Color.parseColor("#999999"));
                mJiaocaiBtn.setTextColor(Color.parseColor("#999999"));
                mMoniBtn.setTextColor(Color.parseColor("#666666"));

                mHeaderLineZhenti.setBackgroundColor(Color.parseColor("#D4D4D4"));
                mHeaderLineJiaocai.setBackgroundColor(Color.parseColor("#D4D4D4"));
                mHeaderLineMoni.setBackgroundColor(Color.parseColor("#0d79ff"));
            }
        }else{//黑夜模式

            mJiaocaiLine.setBackgroundColor(Color.parseColor("#000000"));
            mMoniLine.setBackgroundColor(Color.parseColor("#000000"));
            mZhentiBtn.setBackgroundColor(Color.parseColor("#20282f"));
            mJiaocaiBtn.setBackgroundColor(Color.parseColor("#20282f"));
            mMoniBtn.setBackgroundColor(Color.parseColor("#20282f"));

            // Night mode swaps the text shades, so the selected tab uses #999999 and the others
            // #666666 on the dark #20282f background, and the selected underline is #2d65b8
            // against black ones.
            if(currentTag == 0){
                mZhentiBtn.setTextColor(Color.parseColor("#999999"));
                mJiaocaiBtn.setTextColor(Color.parseColor("#666666"));
                mMoniBtn.setTextColor(Color.parseColor("#666666"));

                mHeaderLineZhenti.setBackgroundColor(Color.parseColor("#2d65b8"));
                mHeaderLineJiaocai.setBackgroundColor(Color.parseColor("#000000"));
                mHeaderLineMoni.setBackgroundColor(Color.parseColor("#000000"));
            }else if(currentTag == 1){
                mZhentiBtn.setTextColor(Color.parseColor("#666666"));
                mMoniBtn.setTextColor(Color.parseColor("#666666"));
                mJiaocaiBtn.setTextColor(Color.parseColor("#999999"));

                mHeaderLineZhenti.setBackgroundColor(Color.parseColor("#000000"));
                mHeaderLineMoni.setBackgroundColor(Color.parseColor("#000000"));
                mHeaderLineJiaocai.setBackgroundColor(Color.parseColor("#2d65b8"));
            }else if(currentTag == 2){
                mZhentiBtn.setTextColor(Color.parseColor("#666666"));
                mJiaocaiBtn.setTextColor(Color.parseColor("#666666"));
                mMoniBtn.setTextColor(Color.parseColor("#999999"));

                mHeaderLineZhenti.setBackgroundColor(Color.parseColor("#000000"));
                mHeaderLineJiaocai.setBackgroundColor(Color.parseColor("#000000"));
                mHeaderLineMoni.setBackgroundColor(Color.parseColor("#2d65b8"));
            }
        }
    }
    
    /**
     * 切换为黑夜模式
     */
    private void showBlackBg()
    {
        // Changes only the title bar, back icon, root background and divider; the tab colors are
        // left to setMode, which onStart calls next.
        mTitleBar.setTextColor(getResources().getColor(R.color.yj_black_papers_night));
        mTitleLayout.setBackgroundResource(R.color.yj_titlebg_night);
        Drawable drawable = getResources().getDrawable(R.drawable.back_night); 
        checkZhenti.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        findViewById(R.id.container_root).setBackgroundResource(R.color.yj_mainbg_night);
        findViewById(R.id.view_divider).setBackgroundResource(R.color.yj_linebg_night);
    }
    
    /**
     * 切换为白天模式
     */
    private void showWhiteBg()
    {
        Drawable drawable = getResources().getDrawable(R.drawable.back); 
        checkZhenti.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        mTitleBar.setTextColor(getResources().getColor(R.color.yj_black_one));
        mTitleLayout.setBackgroundResource(R.color.yj_titlebg_light);
        findViewById(R.id.container_root).setBackgroundResource(R.color.yj_mainbg_light);
        findViewById(R.id.view_divider).setBackgroundResource(R.color.yj_linebg_light);
    }
    
    /**
     * 初始数据
     */
    private void initData()
    {
        // startTag is searched for comma-wrapped codes, and each tab row whose code is missing is
        // hidden. The commas keep partial matches out: ",300," does not match inside ",3001,".
        String stringExtra = ExamApplication.startTag;//判断有哪些栏目
        if(!stringExtra.contains(",300,") ){//没有真题
            findViewById(R.id.rl_zhenti).setVisibility(View.GONE);
        }
        if(!stringExtra.contains(",306,") ){//没有教材
            findViewById(R.id.rl_jiaocai).setVisibility(View.GONE);
        }

        if(!stringExtra.contains(",310,") ){//没有模考
            findViewById(R.id.rl_moni).setVisibility(View.GONE);
        }

        // The row named error_real_text_item is hidden only when both the ",306," and the ",310,"
        // codes are absent.
        if(!stringExtra.contains(",306,") && !stringExtra.contains(",310,")){//没有教材模考
            findViewById(R.id.error_real_text_item).setVisibility(View.GONE);
        }

        /**
         * 真题数据请求
         */
        if(currentTag == 0){

            // Cache key is userId, "#$$#", subjectId, "#$$#" and a tab suffix. With userId 42 and
            // subjectId 7 it reads "42#$$#7#$$#CollectActivityZhenti", so each account and subject
            // has its own cache.
            valueZhenti = mMySharedPreferences.getValue(
                    ExamApplication.getAccountInfo().userId+"#$$#"+ExamApplication.getAccountInfo().subjectId+"#$$#"+"CollectActivityZhenti", "");//缓存
            if("".equals(valueZhenti))
            {
                mMyDialog.show();
                Utils.executeTask(new SpacialExamRunnalbe(ExamApplication.getAccountInfo().subjectId,ExamApplication.getAccountInfo().userId));
            }
            else
            {
                // With a cache, the list appears at once, the spinner replaces the blocking
                // dialog, and the runnable then refreshes the data and overwrites the cache.
                showCacheZhenti(valueZhenti);
                mIvLoading.setVisibility(View.VISIBLE);
                // AnimationDrawable.start does nothing while the animation is already running, so
                // stopping first makes it restart from its first frame on every reload.
                background.stop();
                background.start();
                Utils.executeTask(new SpacialExamRunnalbe(ExamApplication.getAccountInfo().subjectId,ExamApplication.getAccountInfo().userId));
            }

        }else if(currentTag == 1){

            valueJiaocai = mMySharedPreferences.getValue(
                    ExamApplication.getAccountInfo().userId+"#$$#"+ExamApplication.getAccountInfo().subjectId+"#$$#"+"CollectActivityJiaocai", "");//缓存
            if("".equals(valueJiaocai))
            {
                // If showing the dialog or submitting the task throws, the dialog is dismissed at
                // once instead of being left open.
                try
                {
                    mMyDialog.show();
                    Utils.executeTask(new GetTextBookRunnalbe(ExamApplication.getAccountInfo().subjectId,ExamApplication.getAccountInfo().userId));
                }
                catch (Exception e)
                {
                    mMyDialog.dismiss();
                }
            }
            else
            {
                Log.d("exam8","显示right的cache："+valueJiaocai);
                showCacheJiaocai(valueJiaocai);
                mIvLoading.setVisibility(View.VISIBLE);
                background.stop();
                background.start();
                Utils.executeTask(new GetTextBookRunnalbe(ExamApplication.getAccountInfo().subjectId,ExamApplication.getAccountInfo().userId));
            }

        }else if(currentTag == 2){

            valueMoni = mMySharedPreferences.getValue(
                    ExamApplication.getAccountInfo().userId+"#$$#"+ExamApplication.getAccountInfo().subjectId+"#$$#"+"CollectActivityMoni", "");//缓存
            if("".equals(valueMoni))
            {
                try
                {
                    mMyDialog.show();
                    Utils.executeTask(new GetMoniRunnalbe(ExamApplication.getAccountInfo().subjectId,ExamApplication.getAccountInfo().userId));
                }
                catch (Exception e)
                {
                    mMyDialog.dismiss();
                }
            }
            else
            {
                Log.d("exam8","显示right的cache："+valueMoni);
                showCacheMoni(valueMoni);
                mIvLoading.setVisibility(View.VISIBLE);
                background.stop();
                background.start();
                Utils.executeTask(new GetMoniRunnalbe(ExamApplication.getAccountInfo().subjectId,ExamApplication.getAccountInfo().userId));
            }

        }
    }
    
    /**
     * 显示真题Cache	
     * @param value
     */
    private void showCacheZhenti(String value)
    {
        // Uses the same parser configuration as SpacialExamRunnalbe, so cached and freshly
        // downloaded content are parsed in the same way.
        NoteTopicParser spacialExamInfoParser = new NoteTopicParser("GetFavorResult","FavorEntityList");
        HashMap<String, Object> hashMap = spacialExamInfoParser .parserCollect(value);
        if(hashMap == null)
        {
            mHandler.sendEmptyMessage(FAILED);
        }
        else
        {
            // The result goes through mHandler instead of updating views here, so cached data
            // passes the same currentTag check and view switching as network data. The map key
            // must match the one the parser fills.
            List<NoteTreeElementInfo> SpecialFirstList = (List<NoteTreeElementInfo>) hashMap.get("SpecialFirstList");
            Message msg = new Message();
            msg.what = SUECESS;
            msg.obj = SpecialFirstList;
            mHandler.sendMessage(msg);
        }
    }
    
    /**
     * 显示教材Cache	
     * @param value
     */
    private void showCacheJiaocai(String value)
    {
        // The textbook and mock-exam caches share ErrorTextBookParser with the "FavorList" root
        // and read the list from its "ErrorTextBook" entry; only the message codes differ.
        ErrorTextBookParser parser = new ErrorTextBookParser("FavorList");
        HashMap<String, Object> hashMap = parser.parse(value);

        if(hashMap == null)
        {
            mHandler.sendEmptyMessage(FAILED_TEXT);
        }
        else
        {
            List<NoteTreeElementInfo> SpecialFirstList = (List<NoteTreeElementInfo>) hashMap.get("ErrorTextBook");
            Message msg = new Message();
            msg.what = SUECESS_TEXT;
            msg.obj = SpecialFirstList;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * 显示模考Cache
     * @param value
     */
    private void showCacheMoni(String value)
    {
        ErrorTextBookParser parser = new ErrorTextBookParser("FavorList");
        HashMap<String, Object> hashMap = parser.parse(value);

        if(hashMap == null)
        {
            mHandler.sendEmptyMessage(FAILED_MONI);
        }
        else
        {
            List<NoteTreeElementInfo> SpecialFirstList = (List<NoteTreeElementInfo>) hashMap.get("ErrorTextBook");
            Message msg = new Message();
            msg.what = SUECESS_MONI;
            msg.obj = SpecialFirstList;
            mHandler.sendMessage(msg);
        }
    }



    /**
     * 获得真题收藏数据
     */
    class SpacialExamRunnalbe implements Runnable 
    {
        /**
         * IDs are captured when the task is created and used only to build the URL; the cache key
         * is built from the account info read when the response is written.
         */
        int SubjectID;
        int UserID;

        public SpacialExamRunnalbe(int subjectID, int userID)
        {
            super();
            SubjectID = subjectID;
            UserID = userID;
        }
        
        public void run()
        {
            // A security code built for "GetFavor" is appended to this tab's URL only; the other
            // two requests send no such code.
            String Md5 = Utils.buildSecureCode("GetFavor");
            String url = getFavorURL(Md5);
            try
            {
                /**真的网络请求**/
                HttpDownload downloader = new HttpDownload(url);
                NoteTopicParser spacialExamInfoParser = new NoteTopicParser("GetFavorResult","FavorEntityList");
                String content = downloader.getContent();
                // A null map counts as a failure, in the same way as any exception thrown by the
                // download or the parse.
                HashMap<String, Object> hashMap = spacialExamInfoParser .parserCollect(content);
                if(hashMap == null)
                {
                    mHandler.sendEmptyMessage(FAILED);
                }
                else
                {
                    List<NoteTreeElementInfo> SpecialFirstList = (List<NoteTreeElementInfo>) hashMap.get("SpecialFirstList");

                    Message msg = new Message();
                    // The raw response is cached only after it parses to a non-null map, so a
                    // response the parser rejects never replaces a good cache; the key matches the
                    // one initData reads.
                    mMySharedPreferences.setValue(
                            ExamApplication.getAccountInfo().userId+"#$$#"+ExamApplication.getAccountInfo().subjectId+"#$$#"+"CollectActivityZhenti", content);
                    msg.what = SUECESS;
                    msg.obj = SpecialFirstList;
                    mHandler.sendMessage(msg);
                }
            }
            catch (Exception e)
            {
                mHandler.sendEmptyMessage(FAILED);
                e.printStackTrace();
            }
        }
        
        /**
         * 拼接真题请求URL
         * @param md5 校验码
         * @return
         */
        private String getFavorURL(String md5)
        {
            // url_favor's first two placeholders receive SubjectID and then UserID, and the
            // security code is concatenated after the formatted string.
            return String.format(getString(R.string.url_favor),
                    SubjectID,
                    UserID) + md5;
        }
        
    }
    
    /**
     * 获得教材数据
     */
    class GetTextBookRunnalbe implements Runnable 
    {
        int SubjectID;
        int UserID;
        
        public GetTextBookRunnalbe(int subjectID, int userID)
        {
            super();
            SubjectID = subjectID;
            UserID = userID;
        }


        public void run()
        {
            String url = getTextBookURL();
            try
            {
                /**网络请求**/
                HttpDownload downloader = new HttpDownload(url);
                ErrorTextBookParser parser = new ErrorTextBookParser("FavorList");
                String content = downloader.getContent();
                HashMap<String, Object> hashMap = parser.parse(content);
                
                if(hashMap == null)
                {
                    mHandler.sendEmptyMessage(FAILED_TEXT);
                }
                else
                {
                    // Result list taken from the parser's "ErrorTextBook" entry and posted under
                    // SUECESS_TEXT; a null list there reaches the empty view through the handler's
                    // copy step.
                    List<NoteTreeElementInfo> list   = (List<NoteTreeElementInfo>) hashMap.get("ErrorTextBook");

                    Message msg = new Message();
                    mMySharedPreferences.setValue(
                            ExamApplication.getAccountInfo().userId+"#$$#"+ExamApplication.getAccountInfo().subjectId+"#$$#"+"CollectActivityJiaocai", content);
                    msg.what = SUECESS_TEXT;
                    msg.obj = list;
                    mHandler.sendMessage(msg);
                }
            }
            catch (Exception e)
            {
                mHandler.sendEmptyMessage(FAILED_TEXT);
                e.printStackTrace();
            }
        }
        
        private String getTextBookURL()
        {
            // Fills url_collect_textbook with SubjectID and then UserID, and appends nothing
            // further.
            return String.format(getString(R.string.url_collect_textbook),
                    SubjectID,
                    UserID);
        }
    }

    /**
     * 获得模考数据
     */
    class GetMoniRunnalbe implements Runnable
    {
        int SubjectID;
        int UserID;

        public GetMoniRunnalbe(int subjectID, int userID)
        {
            super();
            SubjectID = subjectID;
            UserID = userID;
        }


        public void run()
        {
            // The method name is shared with the textbook task, but this one formats the
            // url_collect_moni resource.
            String url = getTextBookURL();
            try
            {
                /**网络请求**/
                HttpDownload downloader = new HttpDownload(url);
                ErrorTextBookParser parser = new ErrorTextBookParser("FavorList");
                String content = downloader.getContent();
                HashMap<String, Object> hashMap = parser.parse(content);

                if(hashMap == null)
                {
                    mHandler.sendEmptyMessage(FAILED_MONI);
                }
                else
                {
                    List<NoteTreeElementInfo> list = (List<NoteTreeElementInfo>) hashMap.get("ErrorTextBook");

                    Message msg = new Message();
                    // Stored under the "CollectActivityMoni" suffix, which only the currentTag ==
                    // 2 branch of initData reads back.
                    mMySharedPreferences.setValue(
                            ExamApplication.getAccountInfo().userId+"#$$#"+ExamApplication.getAccountInfo().subjectId+"#$$#"+"CollectActivityMoni", content);
                    msg.what = SUECESS_MONI;
                    msg.obj = list;
                    mHandler.sendMessage(msg);
                }
            }
            catch (Exception e)
            {
                mHandler.sendEmptyMessage(FAILED_MONI);
                e.printStackTrace();
            }
        }

        private String getTextBookURL()
        {
            // Filled with SubjectID and then UserID, in the same way as the textbook URL.
            return String.format(getString(R.string.url_collect_moni),
                    SubjectID,
                    UserID);
        }
    }

    @Override
    public void onClick(View v)
    {
        
        switch (v.getId())
        {
            /**返回**/
            case R.id.checked_left:
                onBackTopPressed();
                break;
            case R.id.btn_zhenti://真题专题
                // A tap on the tab already selected does nothing. currentTag is set before
                // doChange because setMode and initData both read it.
                if(currentTag != 0){
                    currentTag = 0;
                    doChange(0);
                }
                break;
            case R.id.btn_jiaocai://教材
                if(currentTag != 1){
                    currentTag = 1;
                    doChange(1);
                }
                break;
            case R.id.btn_moni://模考
                if(currentTag != 2){
                    currentTag = 2;
                    doChange(2);
                }
                break;
            case R.id.reLoading: //刷新
                onReLoading();
                break;
        }
        
    }

    /**
     * Hides the no-network panel and reruns initData for the tab now selected, which takes the
     * cache path again if the earlier failure left a cache.
     */
    private void onReLoading() {
        mIncludeNetwork.setVisibility(View.GONE);
        initData();
    }

    /**
     * setMode recolors the header for the new currentTag, and then the selected underline is set
     * to 7 pixels and the other two to 2. For example, tag 1 gives heights 2, 7 and 2 for the
     * exam, textbook and mock-exam bars.
     */
    private void doChange(int tag){
        /**修改底部和每个颜色**/
        setMode();

        if(tag == 0){//真题

            ViewGroup.LayoutParams pZhenti = mHeaderLineZhenti.getLayoutParams();
            pZhenti.height = 7;
            mHeaderLineZhenti.setLayoutParams(pZhenti);

            ViewGroup.LayoutParams pJiaocai = mHeaderLineJiaocai.getLayoutParams();
            pJiaocai.height = 2;
            mHeaderLineJiaocai.setLayoutParams(pJiaocai);

            ViewGroup.LayoutParams pMoni = mHeaderLineMoni.getLayoutParams();
            pMoni.height = 2;
            mHeaderLineMoni.setLayoutParams(pMoni);

        }else if(tag == 1){//教材

            ViewGroup.LayoutParams pZhenti = mHeaderLineZhenti.getLayoutParams();
            pZhenti.height = 2;
            mHeaderLineZhenti.setLayoutParams(pZhenti);

            ViewGroup.LayoutParams pMoni = mHeaderLineMoni.getLayoutParams();
            pMoni.height = 2;
            mHeaderLineMoni.setLayoutParams(pMoni);

            ViewGroup.LayoutParams pJiaocai = mHeaderLineJiaocai.getLayoutParams();
            pJiaocai.height = 7;
            mHeaderLineJiaocai.setLayoutParams(pJiaocai);

        }else if(tag == 2){//模考

            ViewGroup.LayoutParams pZhenti = mHeaderLineZhenti.getLayoutParams();
            pZhenti.height = 2;
            mHeaderLineZhenti.setLayoutParams(pZhenti);

            ViewGroup.LayoutParams pJiaocao = mHeaderLineJiaocai.getLayoutParams();
            pJiaocao.height = 2;
            mHeaderLineJiaocai.setLayoutParams(pJiaocao);


            ViewGroup.LayoutParams pMoni = mHeaderLineMoni.getLayoutParams();
            pMoni.height = 7;
            mHeaderLineMoni.setLayoutParams(pMoni);

        }


        // The no-network panel from the previous tab is hidden before initData loads the new tab,
        // so it does not remain while the new data loads.
        mIncludeNetwork.setVisibility(View.GONE);
        initData();

    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        
        // Adapter exists only after a successful result; when it does, each resume calls resetMode
        // and then redraws the rows.
        if(mTreeViewAdapter != null){
            mTreeViewAdapter.resetMode();
            mTreeViewAdapter.notifyDataSetChanged();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on the textbook list and the current adapter, so both must already be set by a
        // textbook success before this request code returns.
        if(requestCode == 0x111 && resultCode == RESULT_OK){
            // With "all" true, or missing, only the items whose ExamSiteId equals the returned id
            // are marked BuyState 1. Example: id 5 with items [3, 5, 5] marks the second and
            // third. Otherwise every item is marked.
            boolean isBuyAll = data.getBooleanExtra("all", true);
            if (isBuyAll) {
                int ExamSiteId = data.getIntExtra("ExamSiteId", -1);

                for (int i = 0; i < mListJiaocai.size(); ++i) {
                    int id = mListJiaocai.get(i).ExamSiteId;
                    if (id == ExamSiteId) {
                        mListJiaocai.get(i).BuyState = 1;
                    }
                }
            } else {
                for (int i = 0; i < mListJiaocai.size(); ++i) {
                    mListJiaocai.get(i).BuyState = 1;

                }
            }
            // The updated textbook list is pushed into whichever adapter was built last and then
            // redrawn.
            mTreeViewAdapter.setList(mListJiaocai, true);
            mTreeViewAdapter.notifyDataSetChanged();

        }
    }


}
