/*
 * Shows a user's wrong-answer lists in three tabs, selected by currentTag: 0 (mZhentiBtn), 1
 * (mJiaocaiBtn) and 2 (mMoniBtn). For the active tab, initData reads a cached server response from
 * MySharedPreferences and draws it at once, then starts a worker Runnable that downloads a fresh
 * copy, stores it back in the cache and reports to mHandler on the UI thread. mHandler rebuilds
 * the ErrorRedoTreeViewAdapter only when the download differs from the cache and the tab is still
 * active. Tab taps go through doChange and setMode, which restyle the header and reload.
 * onActivityResult marks items as bought or retries the current download.
 */
package com.solvito.tiku.activity;

import android.app.Activity;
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
import com.solvito.tiku.adapter.ErrorRedoTreeViewAdapter;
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

/**
 * 错题练习
 */
public class ErroExerciseRedoActivity extends BaseActivity implements View.OnClickListener {

    private CheckedTextView mTitleBar;
    private ListView mListView;

    private TextView mJiaocaiLine;
    private TextView mMoniLine;

    private Button mZhentiBtn;
    private Button mJiaocaiBtn;
    private Button mMoniBtn;
    private View mTitleLayout;
    /**
     * Back control in the title bar: onClick routes R.id.checked_left to onBackTopPressed, and
     * showWhiteBg/showBlackBg set its left drawable for the theme.
     */
    private CheckedTextView checkZhenti;
    /**
     * Raw cached response for tab 0, read in initData. An empty string is the getValue default and
     * means nothing is cached yet. SpacialExamRunnalbe compares the downloaded text to this field
     * to decide whether the list must be redrawn.
     */
    private String valueZhenti = "";
    private String valueJiaocai = "";
    private String valueMoni = "";
    /**
     * One list per tab. Each stays null until that tab's first success message. The FAILED cases
     * check them to choose between keeping the list visible and showing the network error view.
     * onActivityResult edits mListJiaocai in place.
     */
    private List<NoteTreeElementInfo> mListZhenti;
    private List<NoteTreeElementInfo> mListJiaocai;
    private List<NoteTreeElementInfo> mListMoni;
    /**
     * Replaced on every success message that carries data, so it always belongs to the tab that
     * was drawn last. onResume and onActivityResult act on whatever adapter is current.
     */
    private ErrorRedoTreeViewAdapter mTreeViewAdapter;

    /**
     * Empty-state panel, shown when a success message carries no items.
     */
    private LinearLayout mEmpty;
    private TextView mEmptyDip;

    /**
     * mMyDialog blocks the screen when there is no cache to show. mIvLoading with its
     * AnimationDrawable marks a background refresh running on top of cached data.
     */
    private MyDialog mMyDialog;
    private ImageView mIvLoading;
    private AnimationDrawable background;

    /**
     * Network error view, shown only when a download fails and the tab has nothing to display. Its
     * mReLoading button runs onReLoading.
     */
    private View mIncludeNetwork;

    /**
     * Handler message codes, three per tab: success with a new list, failure, and "unchanged"
     * (SUECESS2, SUECESS_TEXT2, SUCCESS_MONI2). The unchanged codes only stop the loading
     * indicators, because the cached list is already on screen.
     */
    private static final int SUECESS = 273;
    private static final int FAILED = 546;

    private static final int SUCCESS_TEXT = 819;
    private static final int FAILED_TEXT = 1092;
    private static final int SUECESS2 = 1365;
    private static final int SUECESS_TEXT2 = 1638;

    private static final int SUCCESS_MONI = 1911;
    private static final int FAILED_MONI = 2184;
    private static final int SUCCESS_MONI2 = 2457;

    /**
     * Active tab: 0, 1 or 2. Success messages for any other tab are dropped by mHandler. setMode
     * and doChange style the header from this value.
     */
    private int currentTag = 0;

    private Button mReLoading;
    private MySharedPreferences mMySharedPreferences;

    /**
     * Built with the no-argument Handler constructor while the activity is created on the main
     * thread, so it uses the main looper. Messages posted by the worker Runnables are therefore
     * handled on the UI thread, where views may be touched.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SUCCESS_MONI:
                    // A download started for one tab may finish after the user has switched tabs.
                    // The guard keeps that late result from replacing the list now shown.
                    if (currentTag == 2) {
                        mMyDialog.dismiss();
                        mIncludeNetwork.setVisibility(View.GONE);
                        background.stop();
                        mIvLoading.setVisibility(View.GONE);
                        List<NoteTreeElementInfo> firstList = (List<NoteTreeElementInfo>) msg.obj;
                        // The payload is copied into a fresh list, so a null payload from the
                        // parser becomes an empty list and shows the empty panel rather than
                        // failing.
                        mListMoni = new ArrayList<NoteTreeElementInfo>();

                        if (firstList != null) {
                            mListMoni.addAll(firstList);
                        }
                        if (mListMoni.size() == 0) {
                            mEmpty.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                        } else {
                            mEmpty.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                            // The last argument is the tab index (2 here), which tells the adapter
                            // which kind of list it holds.
                            mTreeViewAdapter = new ErrorRedoTreeViewAdapter(ErroExerciseRedoActivity.this, R.layout.adapter_erro_redo_exitem,
                                    mListMoni, 2);
                            mListView.setAdapter(mTreeViewAdapter);
                        }
                    }
                    break;
                // Unlike the success case, failure is not gated by currentTag. A late failure for
                // another tab still stops the indicators, and it can show the network view if that
                // tab's list is empty.
                case FAILED_MONI:
                    background.stop();
                    mIvLoading.setVisibility(View.GONE);
                    mMyDialog.dismiss();
                    mEmpty.setVisibility(View.GONE);

                    // With earlier data for this tab still held, the list stays visible after a
                    // failed refresh. Only a tab with no data falls back to the network error
                    // view.
                    if (mListMoni == null || mListMoni.size() == 0) {
                        mIncludeNetwork.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                    } else {
                        mListView.setVisibility(View.VISIBLE);
                    }
                    break;

                case SUECESS:
                    if (currentTag == 0) {
                        mMyDialog.dismiss();
                        mIncludeNetwork.setVisibility(View.GONE);
                        background.stop();
                        mIvLoading.setVisibility(View.GONE);
                        // Same flow as SUCCESS_MONI but for tab 0, with the adapter built in mode
                        // 0.
                        List<NoteTreeElementInfo> SpecialFirstList = (List<NoteTreeElementInfo>) msg.obj;
                        mListZhenti = new ArrayList<NoteTreeElementInfo>();

                        if (SpecialFirstList != null) {
                            mListZhenti.addAll(SpecialFirstList);
                        }
                        if (mListZhenti.size() == 0) {
                            mEmpty.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                        } else {
                            mEmpty.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                            mTreeViewAdapter = new ErrorRedoTreeViewAdapter(ErroExerciseRedoActivity.this, R.layout.adapter_erro_redo_exitem,
                                    mListZhenti, 0);
                            mListView.setAdapter(mTreeViewAdapter);
                        }
                    }
                    break;
                case FAILED:
                    background.stop();
                    mIvLoading.setVisibility(View.GONE);
                    mMyDialog.dismiss();
                    mEmpty.setVisibility(View.GONE);
                    // Tab 0 failure: keeps existing mListZhenti on screen, or shows the network
                    // error view when there is none.
                    if (mListZhenti == null || mListZhenti.size() == 0) {
                        mIncludeNetwork.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                    } else {
                        mListView.setVisibility(View.VISIBLE);
                    }
                    break;
                // Tab 1 success, gated on currentTag == 1. The adapter is built in mode 1 over
                // mListJiaocai.
                case SUCCESS_TEXT:
                    if (currentTag == 1) {
                        mMyDialog.dismiss();
                        mIncludeNetwork.setVisibility(View.GONE);
                        background.stop();
                        mIvLoading.setVisibility(View.GONE);
                        List<NoteTreeElementInfo> firstList = (List<NoteTreeElementInfo>) msg.obj;
                        mListJiaocai = new ArrayList<NoteTreeElementInfo>();

                        if (firstList != null) {
                            mListJiaocai.addAll(firstList);
                        }
                        if (mListJiaocai.size() == 0) {
                            mEmpty.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                        } else {
                            mEmpty.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                            mTreeViewAdapter = new ErrorRedoTreeViewAdapter(ErroExerciseRedoActivity.this, R.layout.adapter_erro_redo_exitem,
                                    mListJiaocai, 1);
                            mListView.setAdapter(mTreeViewAdapter);
                        }
                    }
                    break;
                case FAILED_TEXT:
                    background.stop();
                    mIvLoading.setVisibility(View.GONE);
                    mMyDialog.dismiss();
                    mEmpty.setVisibility(View.GONE);
                    if (mListJiaocai == null || mListJiaocai.size() == 0) {
                        mIncludeNetwork.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                    } else {
                        mListView.setVisibility(View.VISIBLE);
                    }
                    break;
                // The download equalled the cached text, so the cached list drawn earlier stands.
                // Only the indicators and the network view are cleared.
                case SUECESS2:
                    background.stop();
                    mIvLoading.setVisibility(View.GONE);
                    mMyDialog.dismiss();
                    mIncludeNetwork.setVisibility(View.GONE);
                    break;

                // Unlike SUECESS2 and SUCCESS_MONI2, this case leaves mIncludeNetwork as it is.
                case SUECESS_TEXT2:
                    background.stop();
                    mIvLoading.setVisibility(View.GONE);
                    mMyDialog.dismiss();
                    break;
                case SUCCESS_MONI2:
                    mIncludeNetwork.setVisibility(View.GONE);
                    background.stop();
                    mIvLoading.setVisibility(View.GONE);
                    mMyDialog.dismiss();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters here. findViewById fills the view fields every later step uses, and
        // initPopupView creates mMyDialog before initData may call show() on it.
        setContentView(R.layout.activity_error_collection);
        findViewById();
        initListener();
        initView();
        initPopupView();
        initData();
    }

    private void initListener() {
        mZhentiBtn.setOnClickListener(this);
        mJiaocaiBtn.setOnClickListener(this);
        mMoniBtn.setOnClickListener(this);
    }

    private void initPopupView() {
        mMyDialog = new MyDialog(this, R.style.dialog, true);
        mMyDialog.setTextTip(getString(R.string.tip_areaexam_loading));
    }

    /**
     * A no-argument overload beside Activity.findViewById(int). The calls inside it resolve to the
     * inherited int version, so there is no recursion.
     */
    private void findViewById() {
        // title bar
        mTitleBar = (CheckedTextView) findViewById(R.id.title_bar);
        mListView = (ListView) findViewById(R.id.detail_list);
        mTitleLayout = findViewById(R.id.title_layout);
        checkZhenti = (CheckedTextView) findViewById(R.id.checked_left);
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
        mEmptyDip.setText("暂无错题");

        mIvLoading = (ImageView) findViewById(R.id.iv_loading);
        // The drawable must be set before getBackground is cast to AnimationDrawable. Both
        // resources are expected to be animation lists, or the cast at the next step throws.
        if (ConfigExam.bNightMode) {
            mIvLoading.setBackgroundResource(R.drawable.loading_night);
        } else {
            mIvLoading.setBackgroundResource(R.drawable.loading);
        }
        background = (AnimationDrawable) mIvLoading.getBackground();
        mMySharedPreferences = MySharedPreferences.getMySharedPreferences(this);
        mIncludeNetwork = findViewById(R.id.include_network);
        mReLoading = (Button) findViewById(R.id.reLoading);

    }

    private void initView() {
        mTitleBar.setText("错题练习");
        mZhentiBtn.setText("真题错题");
        mJiaocaiBtn.setText("教材错题");
        mMoniBtn.setText("模考错题");
        mReLoading.setOnClickListener(this);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so a change of ConfigExam.bNightMode made on another screen is
        // applied when the user returns.
        if (ConfigExam.bNightMode) {
            showBlackBg();
        } else {
            showWhiteBg();
        }
        setMode();
    }

    /**
     * Styles the three tab buttons from ConfigExam.bNightMode and currentTag. In day mode the
     * active tab gets text #666666 and a #0d79ff header line, the others #999999 and #D4D4D4.
     * Night mode uses the reverse text shades with #2d65b8 against #000000. A currentTag outside
     * 0..2 sets only the shared backgrounds.
     */
    private void setMode() {
        if (!ConfigExam.bNightMode) {
            mJiaocaiLine.setBackgroundColor(Color.parseColor("#CCCCCC"));
            mMoniLine.setBackgroundColor(Color.parseColor("#CCCCCC"));

            mZhentiBtn.setBackgroundColor(Color.parseColor("#F7F7F7"));
            mJiaocaiBtn.setBackgroundColor(Color.parseColor("#F7F7F7"));
            mMoniBtn.setBackgroundColor(Color.parseColor("#F7F7F7"));
            if (currentTag == 0) {
                mZhentiBtn.setTextColor(Color.parseColor("#666666"));
                mJiaocaiBtn.setTextColor(Color.parseColor("#999999"));
                mMoniBtn.setTextColor(Color.parseColor("#999999"));

                mHeaderLineZhenti.setBackgroundColor(Color.parseColor("#0d79ff"));
                mHeaderLineJiaocai.setBackgroundColor(Color.parseColor("#D4D4D4"));
                mHeaderLineMoni.setBackgroundColor(Color.parseColor("#D4D4D4"));
            } else if (currentTag == 1) {
                mZhentiBtn.setTextColor(Color.parseColor("#999999"));
                mMoniBtn.setTextColor(Color.parseColor("#999999"));
                mJiaocaiBtn.setTextColor(Color.parseColor("#666666"));

                mHeaderLineZhenti.setBackgroundColor(Color.parseColor("#D4D4D4"));
                mHeaderLineMoni.setBackgroundColor(Color.parseColor("#D4D4D4"));
                mHeaderLineJiaocai.setBackgroundColor(Color.parseColor("#0d79ff"));
            } else if (currentTag == 2) {
                mZhentiBtn.setTextColor(Color.parseColor("#999999"));
                mJiaocaiBtn.setTextColor(Color.parseColor("#999999"));
                mMoniBtn.setTextColor(Color.parseColor("#666666"));

                mHeaderLineZhenti.setBackgroundColor(Color.parseColor("#D4D4D4"));
                mHeaderLineJiaocai.setBackgroundColor(Color.parseColor("#D4D4D4"));
                mHeaderLineMoni.setBackgroundColor(Color.parseColor("#0d79ff"));
            }
        } else {
            mJiaocaiLine.setBackgroundColor(Color.parseColor("#000000"));
            mMoniLine.setBackgroundColor(Color.parseColor("#000000"));

            mZhentiBtn.setBackgroundColor(Color.parseColor("#20282f"));
            mJiaocaiBtn.setBackgroundColor(Color.parseColor("#20282f"));
            mMoniBtn.setBackgroundColor(Color.parseColor("#20282f"));

            if (currentTag == 0) {
                mZhentiBtn.setTextColor(Color.parseColor("#999999"));
                mJiaocaiBtn.setTextColor(Color.parseColor("#666666"));
                mMoniBtn.setTextColor(Color.parseColor("#666666"));

                mHeaderLineZhenti.setBackgroundColor(Color.parseColor("#2d65b8"));
                mHeaderLineJiaocai.setBackgroundColor(Color.parseColor("#000000"));
                mHeaderLineMoni.setBackgroundColor(Color.parseColor("#000000"));
            } else if (currentTag == 1) {
                mZhentiBtn.setTextColor(Color.parseColor("#666666"));
                mMoniBtn.setTextColor(Color.parseColor("#666666"));
                mJiaocaiBtn.setTextColor(Color.parseColor("#999999"));

                mHeaderLineZhenti.setBackgroundColor(Color.parseColor("#000000"));
                mHeaderLineMoni.setBackgroundColor(Color.parseColor("#000000"));
                mHeaderLineJiaocai.setBackgroundColor(Color.parseColor("#2d65b8"));
            } else if (currentTag == 2) {
                mZhentiBtn.setTextColor(Color.parseColor("#666666"));
                mJiaocaiBtn.setTextColor(Color.parseColor("#666666"));
                mMoniBtn.setTextColor(Color.parseColor("#999999"));

                mHeaderLineZhenti.setBackgroundColor(Color.parseColor("#000000"));
                mHeaderLineJiaocai.setBackgroundColor(Color.parseColor("#000000"));
                mHeaderLineMoni.setBackgroundColor(Color.parseColor("#2d65b8"));
            }
        }
        Utils.refeshBackView(this, checkZhenti);
    }

    @Override
    protected void onDestroy() {
        // Clears the application-wide homeState flag before the framework tears the activity down.
        ExamApplication.homeState = false;
        super.onDestroy();
    }

    // 日间模式
    private void showWhiteBg() {
        Drawable right = getResources().getDrawable(R.drawable.back);
        checkZhenti.setCompoundDrawablesWithIntrinsicBounds(right, null, null, null);
        mTitleBar.setTextColor(getResources().getColor(R.color.yj_black_one));
        mTitleLayout.setBackgroundResource(R.color.yj_titlebg_light);
        findViewById(R.id.container_root).setBackgroundResource(R.color.yj_mainbg_light);
        findViewById(R.id.view_divider).setBackgroundResource(R.color.yj_linebg_light);
    }

    // 夜间模式
    private void showBlackBg() {
        mTitleBar.setTextColor(getResources().getColor(R.color.yj_black_papers_night));
        mTitleLayout.setBackgroundResource(R.color.yj_titlebg_night);
        Drawable right = getResources().getDrawable(R.drawable.back_night);
        checkZhenti.setCompoundDrawablesWithIntrinsicBounds(right, null, null, null);
        findViewById(R.id.container_root).setBackgroundResource(R.color.yj_mainbg_night);
        findViewById(R.id.view_divider).setBackgroundResource(R.color.yj_linebg_night);
    }

    /**
     * Hides each tab section whose code is absent from ExamApplication.startTag, then loads data
     * for currentTag. For example, startTag ",300,306," contains ",300," and ",306," but not
     * ",310,", so only rl_moni is hidden. error_real_text_item is hidden only when both ",306,"
     * and ",310," are missing. The leading and trailing commas in each pattern stop one code from
     * matching inside a longer one.
     */
    private void initData() {
        String startTag = ExamApplication.startTag;
        if (!startTag.contains(",300,")) {
            findViewById(R.id.rl_zhenti).setVisibility(View.GONE);
        }
        if (!startTag.contains(",306,")) {
            findViewById(R.id.rl_jiaocai).setVisibility(View.GONE);
        }
        if (!startTag.contains(",310,")) {
            findViewById(R.id.rl_moni).setVisibility(View.GONE);
        }
        if (!startTag.contains(",306,") && !startTag.contains(",310,")) {
            findViewById(R.id.error_real_text_item).setVisibility(View.GONE);
        }
        if (currentTag == 0) {
            // Cache key format is userId#$$#subjectId#$$#suffix. For userId 12 and subjectId 5 it
            // becomes "12#$$#5#$$#ErrorRedoActivityZhenti", so each user and subject pair has its
            // own cache per tab.
            valueZhenti = mMySharedPreferences.getValue(ExamApplication.getAccountInfo().userId + "#$$#" + ExamApplication.getAccountInfo().subjectId
                    + "#$$#" + "ErrorRedoActivityZhenti", "");
            // With no cache there is nothing to draw, so the blocking dialog covers the screen
            // until mHandler dismisses it on success or failure.
            if ("".equals(valueZhenti)) {
                mMyDialog.show();
                Utils.executeTask(new SpacialExamRunnalbe(ExamApplication.getAccountInfo().subjectId, ExamApplication.getAccountInfo().userId));
            } else {
                // showCacheZhenti only posts a message, so the cached list is drawn after initData
                // returns. stop() before start() restarts the animation from its first frame, and
                // the fresh download is started regardless.
                showCacheZhenti(valueZhenti);
                mIvLoading.setVisibility(View.VISIBLE);
                background.stop();
                background.start();
                Utils.executeTask(new SpacialExamRunnalbe(ExamApplication.getAccountInfo().subjectId, ExamApplication.getAccountInfo().userId));
            }
        } else if (currentTag == 1) {
            valueJiaocai = mMySharedPreferences.getValue(ExamApplication.getAccountInfo().userId + "#$$#" + ExamApplication.getAccountInfo().subjectId
                    + "#$$#" + "ErrorRedoActivityJiaocai", "");
            if ("".equals(valueJiaocai)) {
                // If submitting the task throws, the dialog is dismissed so the screen is not left
                // blocked.
                try {
                    mMyDialog.show();
                    Utils.executeTask(new GetTextBookRunnalbe(ExamApplication.getAccountInfo().subjectId, ExamApplication.getAccountInfo().userId));
                } catch (Exception e) {
                    mMyDialog.dismiss();
                }
            } else {
                // Cached path for tab 1, the same pattern as tab 0: draw the cache via a posted
                // message, show the spinner and refetch.
                Log.d("exam8", "显示right的cache：" + valueJiaocai);
                showCacheJiaocai(valueJiaocai);
                mIvLoading.setVisibility(View.VISIBLE);
                background.stop();
                background.start();
                Utils.executeTask(new GetTextBookRunnalbe(ExamApplication.getAccountInfo().subjectId, ExamApplication.getAccountInfo().userId));
            }
        } else if (currentTag == 2) {
            valueMoni = mMySharedPreferences.getValue(ExamApplication.getAccountInfo().userId + "#$$#" + ExamApplication.getAccountInfo().subjectId + "#$$#"
                    + "ErrorRedoActivityMoni", "");
            if ("".equals(valueMoni)) {
                try {
                    mMyDialog.show();
                    Utils.executeTask(new GetMoniRunnalbe(ExamApplication.getAccountInfo().subjectId, ExamApplication.getAccountInfo().userId));
                } catch (Exception e) {
                    mMyDialog.dismiss();
                }
            } else {
                Log.d("exam8", "显示right的cache：" + valueMoni);
                showCacheMoni(valueMoni);
                mIvLoading.setVisibility(View.VISIBLE);
                background.stop();
                background.start();
                Utils.executeTask(new GetMoniRunnalbe(ExamApplication.getAccountInfo().subjectId, ExamApplication.getAccountInfo().userId));
            }
        }

    }

    /**
     * Downloads tab 0's error list through Utils.executeTask and reports back only through
     * mHandler messages. It never touches views itself. SubjectID and UserID are captured when the
     * task is created and go into the url_error format string.
     */
    class SpacialExamRunnalbe implements Runnable {
        int SubjectID;
        int UserID;

        public SpacialExamRunnalbe(int SubjectID, int UserID) {
            this.SubjectID = SubjectID;
            this.UserID = UserID;
        }

        @Override
        public void run() {
            String code = "GetError";
            String securityCode = Utils.buildSecureCode(code);
            String url = getNoteURL(securityCode);
            try {
                HttpDownload downloader = new HttpDownload(url);
                NoteTopicParser spacialExamInfoParser = new NoteTopicParser("GetErrorResult", "ErrorList");
                String content = downloader.getContent();
                HashMap<String, Object> hashMap = spacialExamInfoParser.parser(content);
                Log.d("exam8", "content+" + content);
                // The parser returns null for content it cannot read, which is treated the same as
                // a network failure.
                if (hashMap == null) {
                    mHandler.sendEmptyMessage(FAILED);
                } else {
                    List<NoteTreeElementInfo> SpecialFirstList = (List<NoteTreeElementInfo>) hashMap.get("SpecialFirstList");
                    Message msg = new Message();

                    // The fresh response is cached before the comparison, so the next initData
                    // draws it immediately even if this message is later dropped for a tab switch.
                    mMySharedPreferences.setValue(ExamApplication.getAccountInfo().userId + "#$$#" + ExamApplication.getAccountInfo().subjectId
                            + "#$$#" + "ErrorRedoActivityZhenti", content);
                    msg.what = SUECESS;
                    msg.obj = SpecialFirstList;
                    // valueZhenti holds what initData read from the cache. If the download is
                    // identical, the list already on screen is current, so only SUECESS2 is sent
                    // and the adapter is not rebuilt. With no cache the field is empty and any
                    // non-empty download is sent as new data.
                    if (!content.equals(valueZhenti)) {
                        mHandler.sendMessage(msg);
                    } else {
                        mHandler.sendEmptyMessage(SUECESS2);
                    }
                }
            } catch (Exception e) {
                mHandler.sendEmptyMessage(FAILED);
                e.printStackTrace();
            }
        }

        private String getNoteURL(String securityCode) {
            return String.format(getString(R.string.url_error), SubjectID, UserID);
        }
    }

    /**
     * Tab 1 version of the download task: it uses url_error_textbook, parses with
     * ErrorTextBookParser, takes the list under "ErrorTextBook" and compares against valueJiaocai.
     * Messages are SUCCESS_TEXT, SUECESS_TEXT2 and FAILED_TEXT.
     */
    class GetTextBookRunnalbe implements Runnable {
        int SubjectID;
        int UserID;

        public GetTextBookRunnalbe(int SubjectID, int UserID) {
            this.SubjectID = SubjectID;
            this.UserID = UserID;
        }

        @Override
        public void run() {
            String url = getTextBookURL();
            try {
                HttpDownload downloader = new HttpDownload(url);
                ErrorTextBookParser parser = new ErrorTextBookParser("ErrorList");
                Log.d("exam8", "ErrorTextUrl+" + url);
                Log.d("exam8", "ErrorText+" + downloader.getContent());
                String content = downloader.getContent();
                HashMap<String, Object> hashMap = parser.parse(content);
                if (hashMap == null) {
                    mHandler.sendEmptyMessage(FAILED_TEXT);
                } else {
                    List<NoteTreeElementInfo> list = (List<NoteTreeElementInfo>) hashMap.get("ErrorTextBook");
                    Message msg = new Message();
                    mMySharedPreferences.setValue(ExamApplication.getAccountInfo().userId + "#$$#" + ExamApplication.getAccountInfo().subjectId + "#$$#"
                            + "ErrorRedoActivityJiaocai", content);
                    msg.what = SUCCESS_TEXT;
                    msg.obj = list;
                    // An identical response sends SUECESS_TEXT2, which stops the indicators but
                    // leaves the cached list as drawn.
                    if (!content.equals(valueJiaocai)) {
                        mHandler.sendMessage(msg);
                    } else {
                        mHandler.sendEmptyMessage(SUECESS_TEXT2);
                    }
                }

            } catch (Exception e) {
                mHandler.sendEmptyMessage(FAILED_TEXT);
                e.printStackTrace();
            }
        }

        private String getTextBookURL() {
            return String.format(getString(R.string.url_error_textbook), SubjectID, UserID);
        }
    }

    /**
     * Tab 2 download task. It shares the parser and the "ErrorTextBook" map key with
     * GetTextBookRunnalbe, and differs only by the url_error_moni format, the cache suffix, the
     * valueMoni comparison and the _MONI message codes.
     */
    class GetMoniRunnalbe implements Runnable {
        int SubjectID;
        int UserID;

        public GetMoniRunnalbe(int SubjectID, int UserID) {
            this.SubjectID = SubjectID;
            this.UserID = UserID;
        }

        @Override
        public void run() {
            String url = getTextBookURL();
            try {
                HttpDownload downloader = new HttpDownload(url);
                ErrorTextBookParser parser = new ErrorTextBookParser("ErrorList");
                Log.d("exam8", "ErrorTextUrl+" + url);
                Log.d("exam8", "ErrorText+" + downloader.getContent());
                String content = downloader.getContent();
                HashMap<String, Object> hashMap = parser.parse(content);
                if (hashMap == null) {
                    mHandler.sendEmptyMessage(FAILED_MONI);
                } else {
                    List<NoteTreeElementInfo> list = (List<NoteTreeElementInfo>) hashMap.get("ErrorTextBook");
                    Message msg = new Message();
                    mMySharedPreferences.setValue(ExamApplication.getAccountInfo().userId + "#$$#" + ExamApplication.getAccountInfo().subjectId + "#$$#"
                            + "ErrorRedoActivityMoni", content);
                    msg.what = SUCCESS_MONI;
                    msg.obj = list;
                    // Unchanged content leads to SUCCESS_MONI2, which clears the indicators and
                    // the network view only.
                    if (!content.equals(valueMoni)) {
                        mHandler.sendMessage(msg);
                    } else {
                        mHandler.sendEmptyMessage(SUCCESS_MONI2);
                    }
                }
            } catch (Exception e) {
                mHandler.sendEmptyMessage(FAILED_MONI);
                e.printStackTrace();
            }
        }

        private String getTextBookURL() {
            return String.format(getString(R.string.url_error_moni), SubjectID, UserID);
        }
    }

    /**
     * Parses cached text on the UI thread and feeds the result through mHandler, so cached and
     * downloaded lists share one drawing path, currentTag gate included. Unreadable cache produces
     * FAILED, which shows the network view if tab 0 holds nothing yet.
     */
    private void showCacheZhenti(String value) {
        NoteTopicParser spacialExamInfoParser = new NoteTopicParser("GetErrorResult", "ErrorList");

        HashMap<String, Object> hashMap = spacialExamInfoParser.parser(value);
        if (hashMap == null) {
            mHandler.sendEmptyMessage(FAILED);
        } else {
            List<NoteTreeElementInfo> SpecialFirstList = (List<NoteTreeElementInfo>) hashMap.get("SpecialFirstList");
            Message msg = new Message();
            msg.what = SUECESS;
            msg.obj = SpecialFirstList;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Tab 1 cache reader, mirroring showCacheZhenti with ErrorTextBookParser and the
     * "ErrorTextBook" key.
     */
    private void showCacheJiaocai(String value) {
        ErrorTextBookParser parser = new ErrorTextBookParser("ErrorList");

        HashMap<String, Object> hashMap = parser.parse(value);
        if (hashMap == null) {
            mHandler.sendEmptyMessage(FAILED_TEXT);
        } else {
            List<NoteTreeElementInfo> list = (List<NoteTreeElementInfo>) hashMap.get("ErrorTextBook");
            Message msg = new Message();
            msg.what = SUCCESS_TEXT;
            msg.obj = list;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Tab 2 cache reader. It uses the same parser and key as tab 1 but posts the _MONI codes so
     * the result lands in mListMoni.
     */
    private void showCacheMoni(String value) {
        ErrorTextBookParser parser = new ErrorTextBookParser("ErrorList");

        HashMap<String, Object> hashMap = parser.parse(value);
        if (hashMap == null) {
            mHandler.sendEmptyMessage(FAILED_MONI);
        } else {
            List<NoteTreeElementInfo> list = (List<NoteTreeElementInfo>) hashMap.get("ErrorTextBook");
            Message msg = new Message();
            msg.what = SUCCESS_MONI;
            msg.obj = list;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Dispatches taps on the back control, the three tab buttons and the retry button.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.checked_left:
                onBackTopPressed();
                break;
            case R.id.btn_zhenti:
                // Tapping the tab already shown does nothing, so no extra download starts.
                // currentTag must be set before doChange, because doChange and initData read it.
                if (currentTag != 0) {
                    currentTag = 0;

                    doChange(0);

                    setMode();
                }

                break;
            case R.id.btn_jiaocai:
                if (currentTag != 1) {
                    currentTag = 1;

                    doChange(1);

                    setMode();
                }

                break;
            case R.id.btn_moni:
                if (currentTag != 2) {
                    currentTag = 2;

                    doChange(2);

                    setMode();
                }

                break;

            case R.id.reLoading:
                onReLoading();
                break;
        }

    }

    /**
     * Hides the error view, then reruns the full load for the current tab, cache first and then
     * download.
     */
    private void onReLoading() {
        mIncludeNetwork.setVisibility(View.GONE);
        initData();
    }

    /**
     * Marks the chosen tab by thickening its header line. LayoutParams heights are in pixels, so
     * the active line is 7 px and the others 2 px. For example, nCheckID 1 sets mHeaderLineJiaocai
     * to 7 and the other two lines to 2. Any other value changes no heights but still reloads.
     */
    private void doChange(int nCheckID) {
        setMode();
        if (nCheckID == 0) {
            ViewGroup.LayoutParams para1 = mHeaderLineZhenti.getLayoutParams();
            para1.height = 7;
            mHeaderLineZhenti.setLayoutParams(para1);
            ViewGroup.LayoutParams para2 = mHeaderLineJiaocai.getLayoutParams();
            para2.height = 2;
            mHeaderLineJiaocai.setLayoutParams(para2);
            ViewGroup.LayoutParams para3 = mHeaderLineMoni.getLayoutParams();
            para3.height = 2;
            mHeaderLineMoni.setLayoutParams(para3);
        } else if (nCheckID == 1) {
            ViewGroup.LayoutParams para1 = mHeaderLineZhenti.getLayoutParams();
            para1.height = 2;
            mHeaderLineZhenti.setLayoutParams(para1);
            ViewGroup.LayoutParams para3 = mHeaderLineMoni.getLayoutParams();
            para3.height = 2;
            mHeaderLineMoni.setLayoutParams(para3);
            ViewGroup.LayoutParams para2 = mHeaderLineJiaocai.getLayoutParams();
            para2.height = 7;
            mHeaderLineJiaocai.setLayoutParams(para2);

        } else if (nCheckID == 2) {
            ViewGroup.LayoutParams para1 = mHeaderLineZhenti.getLayoutParams();
            para1.height = 2;
            mHeaderLineZhenti.setLayoutParams(para1);
            ViewGroup.LayoutParams para3 = mHeaderLineJiaocai.getLayoutParams();
            para3.height = 2;
            mHeaderLineJiaocai.setLayoutParams(para3);
            ViewGroup.LayoutParams para2 = mHeaderLineMoni.getLayoutParams();
            para2.height = 7;
            mHeaderLineMoni.setLayoutParams(para2);
        }

        // The error view is cleared before initData so the new tab does not inherit the previous
        // tab's error state.
        mIncludeNetwork.setVisibility(View.GONE);
        initData();
    }

    /**
     * Coloured lines under each tab header, set by setMode and resized by doChange.
     */
    private TextView mHeaderLineZhenti;
    private TextView mHeaderLineJiaocai;
    private TextView mHeaderLineMoni;

    /**
     * Lets the adapter re-read its display mode and redraw on return, since the theme or data
     * state may have changed while another screen was on top.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mTreeViewAdapter != null) {
            mTreeViewAdapter.resetMode();
            mTreeViewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 273 && resultCode == Activity.RESULT_OK) {
            // buy success
            // 更新购买状态
            boolean isAll = data.getBooleanExtra("all", true);
            // When "all" is true, only items whose ExamSiteId matches the returned ExamSiteId get
            // BuyState 1. With the default of -1, only items with ExamSiteId -1 would match.
            if (isAll) {
                int ExamSiteID = data.getIntExtra("ExamSiteId", -1);
                for (int i = 0; i < mListJiaocai.size(); i++) {
                    int id = mListJiaocai.get(i).ExamSiteId;
                    if (id == ExamSiteID) {
                        mListJiaocai.get(i).BuyState = 1;
                    }
                }
            } else {
                // When "all" is false, every item in the list is marked bought.
                for (int i = 0; i < mListJiaocai.size(); i++) {
                    mListJiaocai.get(i).BuyState = 1;
                }
            }

            // Hands the updated list back to the adapter and redraws so the bought state appears.
            mTreeViewAdapter.setList(mListJiaocai, true);
            mTreeViewAdapter.notifyDataSetChanged();

        } else if (requestCode == FAILED) {
            // Retries in the background with the spinner but not the dialog. The cache is not
            // re-read, so the task compares against the valueX read by the last initData.
            if (currentTag == 0) {
                mIvLoading.setVisibility(View.VISIBLE);
                background.stop();
                background.start();
                Utils.executeTask(new SpacialExamRunnalbe(ExamApplication.getAccountInfo().subjectId, ExamApplication.getAccountInfo().userId));
            } else if (currentTag == 1) {
                mIvLoading.setVisibility(View.VISIBLE);
                background.stop();
                background.start();
                Utils.executeTask(new GetTextBookRunnalbe(ExamApplication.getAccountInfo().subjectId, ExamApplication.getAccountInfo().userId));
            } else if (currentTag == 2) {
                mIvLoading.setVisibility(View.VISIBLE);
                background.stop();
                background.start();
                Utils.executeTask(new GetMoniRunnalbe(ExamApplication.getAccountInfo().subjectId, ExamApplication.getAccountInfo().userId));
            }
        }
    }
}
