/*
 * Shows the signed-in user's notes in three tabs (Zhenti, Jiaocai, Moni), each fetched from its
 * own server endpoint and cached as raw JSON in shared preferences under a key built from user id,
 * subject id and tab. initData reads currentTag, renders any cached JSON at once and still starts
 * a background runnable to refresh it; both paths post a Message to mHandler. mHandler builds a
 * NoteTreeViewAdapter for the ListView or shows the empty or network-error panel. Tab clicks
 * change currentTag, restyle the tab strip and reload, while ConfigExam.bNightMode chooses day or
 * night colors on each onStart.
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

/**
 * Activity that listens to its own clicks. It keeps one note list per tab, but the ListView only
 * ever shows the tab selected by currentTag.
 */
public class NoteTopicActivity extends BaseActivity implements View.OnClickListener {

    private CheckedTextView mTitleBar;
    private ListView mListView;
    private NoteTreeViewAdapter mTreeViewAdapter;
    /**
     * Last rendered list for each tab, replaced on each success message. The FAILED handlers check
     * these to decide between keeping the list on screen and showing the network-error panel.
     */
    private List<NoteTreeElementInfo> mListZhenti;
    private List<NoteTreeElementInfo> mListJiaocai;
    private List<NoteTreeElementInfo> mListMoni;

    /**
     * Cached JSON read for each tab in initData. An empty string means nothing is cached yet,
     * which switches initData to the blocking dialog.
     */
    private String valueZhenti = "";
    private String valueJiaocai = "";
    private String valueMoni = "";

    private CheckedTextView checkZhenti;
    private View mTitleLayout;
    private TextView mJiaocaiLine, mMoniLine;
    private Button mZhentiBtn, mJiaocaiBtn, mMoniBtn, mReLoading;

    /**
     * Selected tab: 0 is Zhenti, 1 is Jiaocai, 2 is Moni. setMode, doChange, initData and the
     * success handlers all branch on it.
     */
    private int currentTag = 0;

    private TextView mHeaderLineZhenti, mHeaderLineJiaocai, mHeaderLineMoni;
    private LinearLayout mEmpty;
    private TextView mEmptyDip;
    /**
     * Frame animation taken from mIvLoading's background. It shows a network refresh that runs
     * while cached data is already on screen.
     */
    private AnimationDrawable background;
    private ImageView mIvLoading;
    /**
     * Modal loading dialog, used only when a tab has no cache to show yet.
     */
    private MyDialog mMyDialog;
    /**
     * Network-error panel holding the reLoading button. It is shown only when a fetch fails and
     * the tab has no list to fall back on.
     */
    private View mIncludeNetwork;
    private MySharedPreferences mMySharedPreferences;

    /**
     * Order matters here. findViewById fills the view fields and mMySharedPreferences, which
     * initListener and initView use, and initPopupView creates mMyDialog before initData may call
     * show() on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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

    /**
     * Builds the dialog initData shows when a tab has no cached data. The third constructor
     * argument is passed as given.
     */
    private void initPopupView() {
        mMyDialog = new MyDialog(this, R.style.dialog, true);
        mMyDialog.setTextTip(getString(R.string.tip_areaexam_loading));
    }

    /**
     * Looks up every view once and keeps it in a field. It also attaches the back handler to
     * checked_left and picks the loading animation for the current theme.
     */
    private void findViewById() {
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
        mEmptyDip.setText("暂无笔记");
        mIvLoading = (ImageView) findViewById(R.id.iv_loading);
        // Only the loading animation is themed here. Everything else is recolored on each onStart.
        if (ConfigExam.bNightMode) {
            mIvLoading.setBackgroundResource(R.drawable.loading_night);
        } else {
            mIvLoading.setBackgroundResource(R.drawable.loading);
        }
        // The cast needs the loading drawables to be animation resources, or this throws
        // ClassCastException.
        background = (AnimationDrawable) mIvLoading.getBackground();
        mMySharedPreferences = MySharedPreferences.getMySharedPreferences(this);
        mIncludeNetwork = findViewById(R.id.include_network);
        mReLoading = (Button) findViewById(R.id.reLoading);
    }

    /**
     * Sets the fixed title and tab labels, and wires the reload button that lies inside the
     * network-error panel.
     */
    private void initView() {
        mTitleBar.setText(getString(R.string.exercise_profile_note_title));
        mZhentiBtn.setText("真题笔记");
        mJiaocaiBtn.setText("教材笔记");
        mMoniBtn.setText("模考笔记");
        mReLoading.setOnClickListener(this);
    }

    /**
     * Reapplies the theme on every start, not only on creation, so a night-mode change made in
     * another screen shows up when the user returns here.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (ConfigExam.bNightMode) {
            showBlackBg();
        } else {
            showWhiteBg();
        }
        setMode();
    }

    /**
     * Colors the tab strip for the current theme and currentTag. In day mode the selected tab gets
     * text #666666 and header line #0d79ff, and the others get #999999 and #D4D4D4. In night mode
     * the selected tab gets text #999999 and line #2d65b8, and the others get #666666 and #000000.
     * Any currentTag other than 0, 1 or 2 leaves text and header colors unchanged.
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
    }

    /**
     * Night styling for the title bar, back arrow, page root and divider. container_root and
     * view_divider are looked up by id on each call because they have no fields.
     */
    private void showBlackBg() {
        mTitleBar.setTextColor(getResources().getColor(R.color.yj_black_papers_night));
        mTitleLayout.setBackgroundResource(R.color.yj_titlebg_night);
        Drawable drawable = getResources().getDrawable(R.drawable.back_night);
        checkZhenti.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        findViewById(R.id.container_root).setBackgroundResource(R.color.yj_mainbg_night);
        findViewById(R.id.view_divider).setBackgroundResource(R.color.yj_linebg_night);
    }

    /**
     * Day counterpart of showBlackBg, setting the same five views to light resources.
     */
    private void showWhiteBg() {
        Drawable drawable = getResources().getDrawable(R.drawable.back);
        checkZhenti.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        mTitleBar.setTextColor(getResources().getColor(R.color.yj_black_one));
        mTitleLayout.setBackgroundResource(R.color.yj_titlebg_light);
        findViewById(R.id.container_root).setBackgroundResource(R.color.yj_mainbg_light);
        findViewById(R.id.view_divider).setBackgroundResource(R.color.yj_linebg_light);
    }

    /**
     * Loads the tab selected by currentTag. It is called on create, on tab change and from the
     * reload button, so it must not assume a fresh screen.
     */
    private void initData() {
        // startTag must be non-null, because contains() is called on it directly.
        String stringExtra = ExamApplication.startTag;

        // Matching includes the surrounding commas, so a token only matches as a whole item. For
        // example ",3000," does not contain ",300,". With startTag ",300,306," the Zhenti and
        // Jiaocai containers stay and rl_moni is hidden.
        if (!stringExtra.contains(",300,")) {
            findViewById(R.id.rl_zhenti).setVisibility(View.GONE);
        }
        if (!stringExtra.contains(",306,")) {
            findViewById(R.id.rl_jiaocai).setVisibility(View.GONE);
        }
        if (!stringExtra.contains(",310,")) {
            findViewById(R.id.rl_moni).setVisibility(View.GONE);
        }
        // error_real_text_item stays visible if either ",306," or ",310," is present, and is
        // hidden only when both are absent.
        if (!stringExtra.contains(",306,") && !stringExtra.contains(",310,")) {
            findViewById(R.id.error_real_text_item).setVisibility(View.GONE);
        }

        if (currentTag == 0) {
            // Cache key is userId#$$#subjectId#$$#suffix. For user 12 and subject 5 this gives
            // "12#$$#5#$$#NoteTopicActivityZhenti", so each account and subject keeps its own
            // cache.
            valueZhenti = mMySharedPreferences.getValue(ExamApplication.getAccountInfo().userId + "#$$#" + ExamApplication.getAccountInfo().subjectId + "#$$#" + "NoteTopicActivityZhenti", "");
            // With no cache the blocking dialog covers the screen until mHandler gets a success or
            // failure message for this tab.
            if ("".equals(valueZhenti)) {
                mMyDialog.show();
                Utils.executeTask(new SpacialExamRunnalbe(ExamApplication.getAccountInfo().subjectId, ExamApplication
                        .getAccountInfo().userId));
            } else {
                // With a cache, the cached list is rendered through the same handler path as a
                // network reply. A network refresh then still runs, and its result replaces the
                // list on success.
                showCacheZhenti(valueZhenti);
                mIvLoading.setVisibility(View.VISIBLE);
                // AnimationDrawable.start() has no effect while the animation is already running.
                // Stopping first restarts it from its first frame.
                background.stop();
                background.start();
                Utils.executeTask(new SpacialExamRunnalbe(ExamApplication.getAccountInfo().subjectId, ExamApplication
                        .getAccountInfo().userId));
            }
        } else if (currentTag == 1) {
            // Same cache-or-dialog pattern as tab 0, with the Jiaocai cache key and
            // GetTextBookRunnalbe.
            valueJiaocai = mMySharedPreferences.getValue(ExamApplication.getAccountInfo().userId + "#$$#" + ExamApplication.getAccountInfo().subjectId + "#$$#" + "NoteTopicActivityJiaocai", "");
            if ("".equals(valueJiaocai)) {
                try {
                    mMyDialog.show();
                    Utils.executeTask(new GetTextBookRunnalbe(ExamApplication.getAccountInfo().subjectId,
                            ExamApplication.getAccountInfo().userId));
                } catch (Exception e) {
                    mMyDialog.dismiss();
                }
            } else {
                Log.d("exam8", "显示right的cache：" + valueJiaocai);
                showCacheJiaocai(valueJiaocai);
                mIvLoading.setVisibility(View.VISIBLE);
                background.stop();
                background.start();
                Utils.executeTask(new GetTextBookRunnalbe(ExamApplication.getAccountInfo().subjectId,
                        ExamApplication.getAccountInfo().userId));
            }
        } else if (currentTag == 2) {
            // Same pattern again for tab 2, using the Moni cache key and GetMoniRunnalbe.
            valueMoni = mMySharedPreferences.getValue(ExamApplication.getAccountInfo().userId + "#$$#" + ExamApplication.getAccountInfo().subjectId + "#$$#" + "NoteTopicActivityMoni", "");
            if ("".equals(valueMoni)) {
                try {
                    mMyDialog.show();
                    Utils.executeTask(new GetMoniRunnalbe(ExamApplication.getAccountInfo().subjectId,
                            ExamApplication.getAccountInfo().userId));
                } catch (Exception e) {
                    mMyDialog.dismiss();
                }
            } else {
                Log.d("exam8", "显示right的cache：" + valueMoni);
                showCacheMoni(valueMoni);
                mIvLoading.setVisibility(View.VISIBLE);
                background.stop();
                background.start();
                Utils.executeTask(new GetMoniRunnalbe(ExamApplication.getAccountInfo().subjectId,
                        ExamApplication.getAccountInfo().userId));
            }
        }
    }

    /**
     * Parses cached Zhenti JSON on the calling thread and posts the result instead of drawing it.
     * Rendering then happens in mHandler's SUECESS case, exactly as for a network reply.
     */
    private void showCacheZhenti(String value) {
        NoteTopicParser spacialExamInfoParser = new NoteTopicParser("GetNoteResult", "NoteList");
        HashMap<String, Object> hashMap = spacialExamInfoParser.parser(value);
        // A null map means the cached text could not be parsed, which is reported as a FAILED
        // message.
        if (hashMap == null) {
            mHandler.sendEmptyMessage(FAILED);
        } else {
            // This parser returns the note list under the "SpecialFirstList" key. The Jiaocai and
            // Moni parsers use "ErrorTextBook" instead.
            List<NoteTreeElementInfo> SpecialFirstList = (List<NoteTreeElementInfo>) hashMap.get("SpecialFirstList");
            Message msg = new Message();
            msg.what = SUECESS;
            msg.obj = SpecialFirstList;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Cached Jiaocai JSON goes through ErrorTextBookParser with the "NoteList" key, and the result
     * is posted as SUECESS_TEXT.
     */
    private void showCacheJiaocai(String value) {
        ErrorTextBookParser parser = new ErrorTextBookParser("NoteList");
        HashMap<String, Object> hashMap = parser.parse(value);
        if (hashMap == null) {
            mHandler.sendEmptyMessage(FAILED_TEXT);
        } else {
            List<NoteTreeElementInfo> SpecialFirstList = (List<NoteTreeElementInfo>) hashMap.get("ErrorTextBook");
            Message msg = new Message();
            msg.what = SUECESS_TEXT;
            msg.obj = SpecialFirstList;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Moni cache uses the same parser and keys as Jiaocai. Only the success code differs, so
     * mHandler routes the result to the Moni branch.
     */
    private void showCacheMoni(String value) {
        ErrorTextBookParser parser = new ErrorTextBookParser("NoteList");
        HashMap<String, Object> hashMap = parser.parse(value);
        if (hashMap == null) {
            mHandler.sendEmptyMessage(FAILED_TEXT);
        } else {
            List<NoteTreeElementInfo> SpecialFirstList = (List<NoteTreeElementInfo>) hashMap.get("ErrorTextBook");
            Message msg = new Message();
            msg.what = SUECESS_MONI;
            msg.obj = SpecialFirstList;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Dispatches the back view, the three tabs and the reload button by view id. Any other id is
     * ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.checked_left:
                onBackTopPressed();
                break;
            case R.id.btn_zhenti:
                // Tapping the tab already selected does nothing, which avoids a second reload of
                // the same data.
                if (currentTag != 0) {
                    // currentTag must be set before doChange, because its setMode and initData
                    // both read it.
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
            default:
                break;
        }
    }

    /**
     * Hides the network-error panel and retries the currently selected tab.
     */
    private void onReLoading() {
        mIncludeNetwork.setVisibility(View.GONE);
        initData();
    }

    /**
     * Switches the visible tab. It recolors the tab strip, resizes the header lines, clears the
     * error panel and loads the new tab's data, from cache first when there is one.
     */
    private void doChange(int tag) {
        setMode();
        if (tag == 0) {
            ViewGroup.LayoutParams pZhenti = mHeaderLineZhenti.getLayoutParams();
            // The selected tab's header line is 7 px tall and the others 2 px. LayoutParams
            // heights are raw pixels, so the look varies with screen density.
            pZhenti.height = 7;
            mHeaderLineZhenti.setLayoutParams(pZhenti);
            ViewGroup.LayoutParams pJiaocai = mHeaderLineJiaocai.getLayoutParams();
            pJiaocai.height = 2;
            mHeaderLineJiaocai.setLayoutParams(pJiaocai);
            ViewGroup.LayoutParams pMoni = mHeaderLineMoni.getLayoutParams();
            pMoni.height = 2;
            mHeaderLineMoni.setLayoutParams(pMoni);
        } else if (tag == 1) {
            ViewGroup.LayoutParams pZhenti = mHeaderLineZhenti.getLayoutParams();
            pZhenti.height = 2;
            mHeaderLineZhenti.setLayoutParams(pZhenti);
            ViewGroup.LayoutParams pMoni = mHeaderLineMoni.getLayoutParams();
            pMoni.height = 2;
            mHeaderLineMoni.setLayoutParams(pMoni);
            ViewGroup.LayoutParams pJiaocai = mHeaderLineJiaocai.getLayoutParams();
            pJiaocai.height = 7;
            mHeaderLineJiaocai.setLayoutParams(pJiaocai);
        } else if (tag == 2) {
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

        // Clears any error panel left from the previous tab before loading, so a failure on one
        // tab does not linger over another.
        mIncludeNetwork.setVisibility(View.GONE);
        initData();
    }

    /**
     * Only refreshes an adapter that already exists. mHandler creates it on the first non-empty
     * load, so nothing happens before that.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mTreeViewAdapter != null) {
            mTreeViewAdapter.resetMode();
            mTreeViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Handles a result for request code 273 with RESULT_OK by setting BuyState to 1 on Jiaocai
     * items and rebinding the list. It needs mListJiaocai and mTreeViewAdapter to be set, which
     * happens in the SUECESS_TEXT case.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 273 && resultCode == RESULT_OK) {
            // A missing "all" extra counts as true. In that branch only items whose ExamSiteId
            // equals the returned ExamSiteId are updated, and the default of -1 matches an item
            // only if its id is -1.
            if (data.getBooleanExtra("all", true)) {
                int intExtra = data.getIntExtra("ExamSiteId", -1);
                for (int i = 0; i < mListJiaocai.size(); i++) {
                    int examSiteId = mListJiaocai.get(i).ExamSiteId;
                    if (examSiteId == intExtra) {
                        mListJiaocai.get(i).BuyState = 1;
                    }
                }
            } else {
                // When "all" is false, every Jiaocai item is set to BuyState 1.
                for (int i = 0; i < mListJiaocai.size(); i++) {
                    mListJiaocai.get(i).BuyState = 1;
                }
            }
            // Hands the updated list back to the adapter and redraws, so the new BuyState values
            // show without reloading from the server.
            mTreeViewAdapter.setList(mListJiaocai, true);
            mTreeViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Message codes for mHandler. The values only need to differ from each other, since they are
     * matched only by the switch below.
     */
    private final int SUECESS = 273;
    private final int FAILED = 546;
    private final int SUECESS_TEXT = 819;
    private final int SUECESS_MONI = 2457;
    private final int FAILED_TEXT = 1092;
    private final int FAILED_MONI = 1911;
    private final int SUECESS2 = 1365;
    private final int SUECESS_TEXT2 = 1638;
    private final int SUECESS_MONI2 = 2184;


    /**
     * Created in a field initializer while the activity is built on the main thread, so it runs
     * handleMessage on the main looper. That makes it the one place where background results touch
     * views.
     */
    @SuppressWarnings("unchecked")
    private Handler mHandler = new Handler() {

        // Each tab has a success case that renders a list and a failure case that falls back to
        // the existing list or the error panel. The ...2 cases only stop the loading indicators.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SUECESS: {
                    // A reply is drawn only if its tab is still selected. A late reply for a tab
                    // the user has already left is ignored in this case.
                    if (currentTag == 0) {
                        mMyDialog.dismiss();
                        mIncludeNetwork.setVisibility(View.GONE);
                        background.stop();
                        mIvLoading.setVisibility(View.GONE);
                        List<NoteTreeElementInfo> SpecialFirstList = (List<NoteTreeElementInfo>) msg.obj;
                        // Copies into a fresh list, and a null result is treated as an empty one,
                        // so mListZhenti is never null after this case runs.
                        mListZhenti = new ArrayList<NoteTreeElementInfo>();
                        if (SpecialFirstList != null)
                            mListZhenti.addAll(SpecialFirstList);
                        // An empty result shows the empty view and returns before any adapter is
                        // built, so the ListView keeps whatever adapter it had but stays hidden.
                        if (mListZhenti.size() == 0) {
                            mEmpty.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                            return;
                        } else {
                            mEmpty.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                        }
                        // A new adapter is built on every success, with tab index 0 and mode
                        // "note". mTreeViewAdapter always points at the adapter of the last tab
                        // that rendered.
                        mTreeViewAdapter = new NoteTreeViewAdapter(NoteTopicActivity.this, R.layout.adapter_notetopic_item,
                                mListZhenti, 0, "note");
                        mListView.setAdapter(mTreeViewAdapter);
                    }
                    break;
                }
                // Only tears down the dialog, the loading animation and the error panel, and
                // leaves the list as it is.
                case SUECESS2: {
                    background.stop();
                    mIvLoading.setVisibility(View.GONE);
                    mMyDialog.dismiss();
                    mIncludeNetwork.setVisibility(View.GONE);
                    break;
                }

                // If cached data is already shown, the list stays visible after a failed refresh.
                // For example, a cached list of 5 notes followed by a network error keeps those 5
                // notes on screen, while a first load with no cache shows the retry panel instead.
                case FAILED: {
                    mMyDialog.dismiss();
                    background.stop();
                    mIvLoading.setVisibility(View.GONE);
                    mEmpty.setVisibility(View.GONE);
                    if (mListZhenti == null || mListZhenti.size() == 0) {
                        mIncludeNetwork.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                    } else
                        mListView.setVisibility(View.VISIBLE);
                    break;
                }
                // Jiaocai counterpart of SUECESS, drawn only while currentTag is 1, with the
                // adapter given tab index 1.
                case SUECESS_TEXT: {
                    if (NoteTopicActivity.this.currentTag == 1) {
                        mMyDialog.dismiss();
                        mIncludeNetwork.setVisibility(View.GONE);
                        background.stop();
                        mIvLoading.setVisibility(View.GONE);
                        List<NoteTreeElementInfo> SpecialFirstList = (List<NoteTreeElementInfo>) msg.obj;
                        mListJiaocai = new ArrayList<NoteTreeElementInfo>();
                        if (SpecialFirstList != null)
                            mListJiaocai.addAll(SpecialFirstList);
                        if (mListJiaocai.size() == 0) {
                            mEmpty.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                            return;
                        } else {
                            mEmpty.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                        }
                        NoteTopicActivity.this.mTreeViewAdapter = new NoteTreeViewAdapter(
                                NoteTopicActivity.this, R.layout.adapter_notetopic_item, mListJiaocai, 1, "note");
                        NoteTopicActivity.this.mListView.setAdapter(mTreeViewAdapter);
                    }
                    break;
                }
                case SUECESS_TEXT2: {
                    background.stop();
                    mIvLoading.setVisibility(View.GONE);
                    mMyDialog.dismiss();
                    mIncludeNetwork.setVisibility(View.GONE);
                    break;
                }
                // Same fallback as FAILED, but it checks mListJiaocai.
                case FAILED_TEXT: {
                    background.stop();
                    mIvLoading.setVisibility(View.GONE);
                    mMyDialog.dismiss();
                    mEmpty.setVisibility(View.GONE);
                    if (mListJiaocai == null || mListJiaocai.size() == 0) {
                        mIncludeNetwork.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                    } else
                        mListView.setVisibility(View.VISIBLE);
                    break;
                }

                // Moni counterpart, drawn only while currentTag is 2, with tab index 2.
                case SUECESS_MONI: {
                    if (NoteTopicActivity.this.currentTag == 2) {
                        mMyDialog.dismiss();
                        mIncludeNetwork.setVisibility(View.GONE);
                        background.stop();
                        mIvLoading.setVisibility(View.GONE);
                        List<NoteTreeElementInfo> SpecialFirstList = (List<NoteTreeElementInfo>) msg.obj;
                        mListMoni = new ArrayList<NoteTreeElementInfo>();
                        if (SpecialFirstList != null)
                            mListMoni.addAll(SpecialFirstList);
                        if (mListMoni.size() == 0) {
                            mEmpty.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                            return;
                        } else {
                            mEmpty.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                        }
                        mTreeViewAdapter = new NoteTreeViewAdapter(
                                NoteTopicActivity.this, R.layout.adapter_notetopic_item, mListMoni, 2, "note");
                        NoteTopicActivity.this.mListView.setAdapter(mTreeViewAdapter);
                    }
                    break;
                }
                // Indicator cleanup only, like SUECESS2.
                case SUECESS_MONI2: {
                    background.stop();
                    mIvLoading.setVisibility(View.GONE);
                    mMyDialog.dismiss();
                    mIncludeNetwork.setVisibility(View.GONE);
                    break;
                }

                // Falls back on mListMoni when it already holds notes, and otherwise shows the
                // retry panel.
                case FAILED_MONI: {
                    background.stop();
                    mIvLoading.setVisibility(View.GONE);
                    mMyDialog.dismiss();
                    mEmpty.setVisibility(View.GONE);
                    if (mListMoni == null || mListMoni.size() == 0) {
                        mIncludeNetwork.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                    } else
                        mListView.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }
    };

    /**
     * Fetches the Zhenti notes for the given subject and user when run by Utils.executeTask. It
     * reports through mHandler only and never touches views directly.
     */
    class SpacialExamRunnalbe implements Runnable {

        int SubjectID;
        int UserID;

        /**
         * The second parameter is stored as UserID.
         */
        public SpacialExamRunnalbe(int SubjectID, int ID) {
            this.SubjectID = SubjectID;
            this.UserID = ID;
        }

        public void run() {
            String Md5 = Utils.buildSecureCode("GetNote");
            String getNoteURL = getNoteURL(Md5);
            try {
                HttpDownload downloader = new HttpDownload(getNoteURL);
                NoteTopicParser spacialExamInfoParser = new NoteTopicParser("GetNoteResult", "NoteList");

                // The raw response is kept so it can be cached as-is and parsed again by
                // showCacheZhenti later.
                String content = downloader.getContent();
                HashMap<String, Object> hashMap = spacialExamInfoParser.parser(content);
                // A null map from the parser is treated like a network error, and the cache is
                // left untouched.
                if (hashMap == null) {
                    mHandler.sendEmptyMessage(FAILED);
                } else {
                    List<NoteTreeElementInfo> SpecialFirstList = (List<NoteTreeElementInfo>) hashMap.get("SpecialFirstList");
                    Message msg = new Message();
                    // Caching only after a successful parse means a bad response never overwrites
                    // good cached data. The key is built from the account in ExamApplication at
                    // this moment, not from this runnable's SubjectID and UserID fields.
                    mMySharedPreferences.setValue(ExamApplication.getAccountInfo().userId + "#$$#" + ExamApplication.getAccountInfo().subjectId + "#$$#" + "NoteTopicActivityZhenti", content);
                    msg.what = SUECESS;
                    msg.obj = SpecialFirstList;
                    mHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                mHandler.sendEmptyMessage(FAILED);
                e.printStackTrace();
            }
        }

        /**
         * Fills the url_note_topic format string with SubjectID and then UserID, so the resource's
         * placeholders must expect those two values in that order.
         */
        private String getNoteURL(String Md5) {
            return String.format(getString(R.string.url_note_topic), SubjectID, UserID);
        }
    }

    /**
     * Fetches Jiaocai notes the same way as SpacialExamRunnalbe, but with ErrorTextBookParser, the
     * Jiaocai cache key and the _TEXT message codes.
     */
    class GetTextBookRunnalbe implements Runnable {

        int SubjectID;
        int UserID;

        public GetTextBookRunnalbe(int SubjectID, int ID) {
            this.SubjectID = SubjectID;
            this.UserID = ID;
        }

        /**
         * Parses the download with the "NoteList" key and reads the list under "ErrorTextBook". It
         * caches only on a successful parse and sends FAILED_TEXT on a null map or any exception.
         */
        @Override
        public void run() {
            String getTextbookURL = getTextBookURL();
            try {
                HttpDownload downloader = new HttpDownload(getTextbookURL);
                ErrorTextBookParser parser = new ErrorTextBookParser("NoteList");
                Log.d("exam8", "ErrorTextUrl+" + getTextbookURL);
                String content = downloader.getContent();
                HashMap<String, Object> hashMap = parser.parse(content);
                if (hashMap == null) {
                    mHandler.sendEmptyMessage(FAILED_TEXT);
                } else {
                    List<NoteTreeElementInfo> SpecialFirstList = (List<NoteTreeElementInfo>) hashMap.get("ErrorTextBook");
                    Message msg = new Message();
                    mMySharedPreferences.setValue(ExamApplication.getAccountInfo().userId + "#$$#" + ExamApplication.getAccountInfo().subjectId + "#$$#" + "NoteTopicActivityJiaocai", content);
                    msg.what = SUECESS_TEXT;
                    msg.obj = SpecialFirstList;
                    mHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                mHandler.sendEmptyMessage(FAILED_TEXT);
                e.printStackTrace();
            }
        }

        /**
         * Formats url_note_textbook with SubjectID and then UserID.
         */
        private String getTextBookURL() {
            return String.format(getString(R.string.url_note_textbook), SubjectID, UserID);
        }
    }

    /**
     * Moni version of the fetch runnable. It differs from GetTextBookRunnalbe only in its URL
     * resource, cache key and the _MONI message codes.
     */
    class GetMoniRunnalbe implements Runnable {

        int SubjectID;
        int UserID;

        public GetMoniRunnalbe(int SubjectID, int ID) {
            this.SubjectID = SubjectID;
            this.UserID = ID;
        }

        /**
         * Parse failures and exceptions both post FAILED_MONI, and only a successful parse updates
         * the Moni cache entry.
         */
        @Override
        public void run() {
            String getTextbookURL = getTextBookURL();
            try {
                HttpDownload downloader = new HttpDownload(getTextbookURL);
                ErrorTextBookParser parser = new ErrorTextBookParser("NoteList");
                Log.d("exam8", "ErrorTextUrl+" + getTextbookURL);
                String content = downloader.getContent();
                HashMap<String, Object> hashMap = parser.parse(content);
                if (hashMap == null) {
                    mHandler.sendEmptyMessage(FAILED_MONI);
                } else {
                    List<NoteTreeElementInfo> SpecialFirstList = (List<NoteTreeElementInfo>) hashMap.get("ErrorTextBook");
                    Message msg = new Message();
                    mMySharedPreferences.setValue(ExamApplication.getAccountInfo().userId + "#$$#" + ExamApplication.getAccountInfo().subjectId + "#$$#" + "NoteTopicActivityMoni", content);
                    msg.what = SUECESS_MONI;
                    msg.obj = SpecialFirstList;
                    mHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                mHandler.sendEmptyMessage(FAILED_MONI);
                e.printStackTrace();
            }
        }

        /**
         * Formats url_note_moni with SubjectID and then UserID.
         */
        private String getTextBookURL() {
            return String.format(getString(R.string.url_note_moni), SubjectID, UserID);
        }
    }

}
