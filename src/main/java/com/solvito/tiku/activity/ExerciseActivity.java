/*
 * Shows a practice hub: a paged list of unfinished practice papers from a web service, plus
 * counters for errors, favourites, history, notes and purchased questions, each header row opening
 * another screen through IntentUtil. Each onResume calls initData, which rebuilds the main-thread
 * Handler, the row list and its adapter, paints any first-page and counter JSON cached in
 * MySharedPreferences, and starts three Runnables through Utils.executeTask. Those Runnables fetch
 * JSON, write results into shared fields such as listCache and the counts, and post message codes
 * that the Handler turns into view updates and the end of the loading state. Scrolling to the end
 * of the list fetches the next page, and the buy button on a toll paper opens a payment screen
 * whose result unlocks matching rows in place. Theme colours follow ConfigExam.bNightMode and are
 * applied in onStart and in each getView call.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.AccountInfo;
import com.solvito.tiku.info.ExamPagerEntity;
import com.solvito.tiku.info.NavigationInfo;
import com.solvito.tiku.util.ConfigExam;
import com.solvito.tiku.util.IntentUtil;
import com.solvito.tiku.util.MySharedPreferences;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.HintDialog;
import com.solvito.tiku.view.MyDialog;
import com.solvito.tiku.view.MyListView;
import com.solvito.zhaobiao.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the back button and the header rows, and as its own scroll
 * listener for paging the list.
 */
public class ExerciseActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener
{
    public static final String TAG = "Exercise";

    private List<NavigationInfo> mNavigationInfoList;

    /**
     * First visible list position, refreshed by onScroll on every scroll frame.
     */
    private int mFirstItem;
    /**
     * Load-more footer row; shown while a later page is fetched and hidden again by every list
     * outcome in the Handler.
     */
    private View mFootView;
    private View mExerciseBg;
    private TextView mTvItemUserBuy;
    private TextView mTvItemNote;
    private TextView mTvItemCollect;
    private TextView mTvItemHistory;
    private TextView mTvItemError;
    private TextView mTvItemEwm;
    private TextView mTvItemErrorReExercise;
    private View mTitleLayout;
    private CheckedTextView mCheckedItemUserBuy;
    private CheckedTextView mCheckedItemNote;
    private CheckedTextView mCheckedItemCollect;
    private CheckedTextView mCheckedItemHistory;
    private CheckedTextView mCheckedItemError;
    private CheckedTextView mCheckedItemErrorReExercise;
    private CheckedTextView mCheckedItemEwm;
    private CheckedTextView mTitleBar;
    private MyListView mCustomListView;
    private View mItemUserBuyLayout;
    private View mItemNoteLayout;
    private View mItemCollectLayout;
    private View mItemHistoryLayout;
    private View mItemErrorReExerciseLayout;
    private View mItemErrorLayout;
    private View mItemEwmLayout;
    private CheckedTextView mCheckedLeft;
    private ImageView mIvLoading;
    /**
     * Message codes the worker Runnables post to mHandler: SUCCESS and FAILED end a list load,
     * SUCCESS_COUNT shows the counters, and SUCCESS_PURCHASE_COUNT shows the bought-question count
     * before ending the loading state.
     */
    private final int SUCCESS = 0X333;
    private final int FAILED = 0X444;
    private final int SUCCESS_COUNT = 0X555;
    private final int SUCCESS_PURCHASE_COUNT = 0X666;
    private final int FAILED_PURCHASE_COUNT = 0X777;
    private int allExerciseNum;
    private int notOverExerciseNum;
    /**
     * Counter values written either by GetCountRunnable on its worker thread or by showCache from
     * the cached reply, then shown with unit suffixes.
     */
    private int errorCount = 0;
    private int favorCount = 0;
    private int historyCount = 0;
    private int remarkCount = 0;
    /**
     * Bought-question count written by GetPurchaseCountRunnable just before it posts
     * SUCCESS_PURCHASE_COUNT.
     */
    private int purchaseCount = 0;

    /**
     * Banner that shows totalCount through the note_notover format string after each list outcome.
     */
    private TextView mTvNotTag = null;

    /**
     * Rows shown by ExerciseAdapter, which reads this field on every call, so assigning a new list
     * object changes what it displays after the next notifyDataSetChanged.
     */
    private List<ExamPagerEntity> listAll;
    /**
     * Last page produced by parser, handed from a worker thread to the Handler through this field;
     * null when the reply's S flag is "0".
     */
    private List<ExamPagerEntity> listCache;
    private ExerciseAdapter adapter = null;
    private LayoutInflater inflater = null;

    private Handler mHandler;// 主handler处理流程
    private boolean mbNextPage = true;// 获取下一页的任务在执行时设置为false,执行完成后为true
    private int currentPage = 1;// 默认显示第一页
    /**
     * Total unfinished papers and page count from the last parsed reply; totalPage caps paging in
     * onScrollStateChanged.
     */
    private int totalCount = 0;
    private int totalPage;
    private HintDialog mHintDialog;
    /**
     * Frame animation behind mIvLoading, taken from the background chosen in findViewById; stopped
     * by each Handler case that ends a load.
     */
    private AnimationDrawable background;
    private MySharedPreferences mMySharedPreferences;
    /**
     * Cached JSON bodies read in initData: value holds the first unfinished-exercise page and
     * value1 the counter reply; both must be non-empty for the cache to be painted.
     */
    private String value = "";
    private String value1 = "";
    private String value2 = "";
    private String valuePurchase = "";
    /**
     * Passed to the note, favourite and redo screens from onClick; it keeps its empty initial
     * value in this class.
     */
    private String startTag = "";
    /**
     * Blocking loading dialog shown only when no cache exists; dismissed by the SUCCESS, FAILED
     * and purchase-count cases.
     */
    private MyDialog mMyDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Views are bound before initView attaches listeners to them; the list data and its
        // adapter are created later, in onResume.
        setContentView(R.layout.activity_exercise);
        findViewById();
        initView();
        initPopupView();
    }

    private void initPopupView()
    {
        // Prepares the loading dialog without showing it; initData shows it when there is no
        // cache.
        mMyDialog = new MyDialog(this, R.style.dialog, true);
        mMyDialog.setTextTip(getString(R.string.tip_areaexam_loading));
    }

    @Override
    public void onResume()
    {
        // Everything is reloaded on each return to this screen, so counters and the list reflect
        // work done in the screens opened from here.
        super.onResume();
        initData();
    }

    private void initData()
    {
        // The hint dialog with the erweima image appears only while the isTwoWeiMa flag is true,
        // which is also its default when unset; the flag is cleared right away so later resumes
        // skip it.
        mMySharedPreferences = MySharedPreferences.getMySharedPreferences(this);
        if (mMySharedPreferences.getbooleanValue("isTwoWeiMa", true))
        {
            mHintDialog = new HintDialog(this, R.style.dialog, true);
            mHintDialog.setCancelable(true);
            mHintDialog.setCanceledOnTouchOutside(true);
            mHintDialog.setImageView(R.drawable.erweima);
            mHintDialog.show();

            mMySharedPreferences.setbooleanValue("isTwoWeiMa", false);
        }

        // Created on the main thread during onResume, so the no-argument Handler constructor binds
        // it to the main looper and every view update posted by the worker Runnables runs there.
        mHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                switch (msg.what)
                {
                    case SUCCESS_PURCHASE_COUNT:
                        mTvItemUserBuy.setText(purchaseCount + "道");
                        // 继续执行下面的结束加载状态
                    case FAILED_PURCHASE_COUNT:
                    case FAILED:
                        // Failures, and a purchase-count reply falling through from above, end the
                        // list loading state the same way: banner refreshed from the current
                        // totalCount, footer hidden, paging re-enabled, dialog dismissed and
                        // animation stopped.
                        mTvNotTag.setVisibility(View.VISIBLE);
                        mTvNotTag.setText(String.format(getResources().getString(R.string.note_notover), totalCount + ""));
                        mFootView.setVisibility(View.GONE);
                        mbNextPage = true;
                        mMyDialog.dismiss();
                        background.stop();
                        mIvLoading.setVisibility(View.GONE);
                        break;
                    // arg1 is 1 only for a first-page load, which replaces all rows, including any
                    // painted from the cache; later pages append. With 20 rows shown and page 2
                    // returning 20 papers, listAll grows to 40.
                    case SUCCESS:
                        mTvNotTag.setVisibility(View.VISIBLE);
                        mTvNotTag.setText(String.format(getResources().getString(R.string.note_notover), totalCount + ""));
                        if (listCache != null)
                        {
                            if (msg.arg1 == 1)
                            {
                                listAll.clear();
                            }
                            listAll.addAll(listCache);
                        }

                        // Redraws with the new rows here on the main thread; the worker only fills
                        // listCache and never touches the adapter.
                        adapter.notifyDataSetChanged();

                        mFootView.setVisibility(View.GONE);
                        mbNextPage = true;
                        mMyDialog.dismiss();
                        background.stop();
                        mIvLoading.setVisibility(View.GONE);
                        break;
                    // The error count fills both the error row and the redo row. This case leaves
                    // mMyDialog open, since only the list and purchase cases dismiss it.
                    case SUCCESS_COUNT:
                        mTvItemCollect.setText(favorCount + "道");
                        mTvItemError.setText(errorCount + "道");
                        mTvItemErrorReExercise.setText(errorCount + "道");
                        mTvItemHistory.setText(historyCount + "次");
                        mTvItemNote.setText(remarkCount + "道");
                        background.stop();
                        mIvLoading.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }

        };

        listAll = new ArrayList<ExamPagerEntity>();
        inflater = getLayoutInflater();
        // A new adapter is attached on each resume; it reaches the rows through the listAll field
        // rather than holding its own copy.
        adapter = new ExerciseAdapter();
        mCustomListView.setAdapter(adapter);

        // Opens the tapped paper; the footer was added as non-selectable, so clicks arrive for
        // paper rows.
        mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Ignores clicks that come before any page has been loaded.
                if (listAll == null || listAll.size() == 0)
                {
                    return;
                }
                ExamPagerEntity examPagerEntity = listAll.get(position);
                Bundle bundle = new Bundle();
                bundle.putInt("SubjectID", ExamApplication.getAccountInfo().subjectId);
                // pagerId must be a decimal integer string; Integer.parseInt throws
                // NumberFormatException otherwise.
                bundle.putInt("PaperId", Integer.parseInt(examPagerEntity.pagerId));
                String nameString = examPagerEntity.pagerName;

                // Maps IsGenerate to the exam type passed on: "0" gives 2, "1" gives 1, "2" gives
                // 3, and "3" or any other value leaves 0. isGenerate must be non-null, since
                // equals is called on it.
                int examType = 0;
                if (examPagerEntity.isGenerate.equals("0"))
                {
                    examType = 2;
                }
                else if (examPagerEntity.isGenerate.equals("1"))
                {
                    examType = 1;
                }
                else if (examPagerEntity.isGenerate.equals("2"))
                {
                    examType = 3;
                }
                else if (examPagerEntity.isGenerate.equals("3"))
                {
                    examType = 0;
                }
                // A paper type of 10 or 20 overrides that mapping with 17 or 16, so a paper with
                // IsGenerate "1" and ExamPaperType 20 opens with type 16.
                if (examPagerEntity.ExamPaperType == 10)
                {
                    examType = 17;
                    nameString = examPagerEntity.pagerName;
                }
                if (examPagerEntity.ExamPaperType == 20)
                {
                    examType = 16;
                    nameString = examPagerEntity.pagerName;
                }

                bundle.putInt("ExamType", examType);
                bundle.putBoolean("IsExercise", true);
                bundle.putString("ParseMark", "PaperResult");
                // The title goes both into the shared AccountInfo and into the bundle before the
                // paper screen starts.
                AccountInfo accountInfo = ExamApplication.getAccountInfo();
                accountInfo.displayTitle = nameString;
                ExamApplication.setAccountInfo(accountInfo);
                bundle.putString("DisplayTitle", nameString);
                IntentUtil.startDisplayPapersAcitvity(ExerciseActivity.this, bundle);
            }
        });

        // Cache keys join userId, subjectId and a screen suffix with the #$$# separator, so each
        // user and subject keeps its own cached page and counters; ExerciseRunnable and
        // GetCountRunnable write the same keys.
        value = mMySharedPreferences.getValue(ExamApplication.getAccountInfo().userId + "#$$#" + ExamApplication.getAccountInfo().subjectId + "#$$#"
                + "ExerciseActivity", "");
        value1 = mMySharedPreferences.getValue(ExamApplication.getAccountInfo().userId + "#$$#" + ExamApplication.getAccountInfo().subjectId + "#$$#"
                + "ExerciseActivity1", "");
        listAll = new ArrayList<ExamPagerEntity>();
        // Paging restarts from page 1 on every resume.
        currentPage = 1;
        // The purchased-questions row appears only when the application-wide buyState flag is set.
        if (ExamApplication.buyState)
        {
            mItemUserBuyLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            mItemUserBuyLayout.setVisibility(View.GONE);
        }

        // With both caches present, the cached page and counters are painted at once and only the
        // small loading animation runs while fresh data loads; without them the modal dialog
        // covers the screen until a list outcome arrives.
        if (!"".equals(value) && !"".equals(value1))
        {

            mIvLoading.setVisibility(View.VISIBLE);
            // Stopping first restarts the animation even if it is already running, since start
            // alone leaves a running AnimationDrawable untouched.
            background.stop();
            background.start();
            showCache(value, value1);
            Utils.executeTask(new ExerciseRunnable());
            Utils.executeTask(new GetCountRunnable());
        }
        else
        {
            mMyDialog.show();
            Utils.executeTask(new ExerciseRunnable());
            Utils.executeTask(new GetCountRunnable());
        }
        // The purchase count is fetched whatever the cache state and whether or not buyState shows
        // its row.
        Utils.executeTask(new GetPurchaseCountRunnable());
    }

    private void showCache(String value, String value1)
    {

        // Paints the cached first page and counters synchronously. parser also sets totalPage and
        // totalCount from the cached reply, so paging limits exist before the network reply. A
        // JSONException aborts the rest: if it comes from the counter part, the list is already
        // shown and the old counter texts stay.
        try
        {
            listCache = parser(value);
            mTvNotTag.setVisibility(View.VISIBLE);
            mTvNotTag.setText(String.format(getResources().getString(R.string.note_notover), totalCount + ""));
            if (listCache != null)
            {
                // Appends to the fresh listAll made in initData; the first-page network reply
                // later replaces these rows because it carries arg1 1.
                listAll.addAll(listCache);
            }

            adapter.notifyDataSetChanged();

            mFootView.setVisibility(View.GONE);
            mbNextPage = true;

            // value1 must hold a GetMyExeciseHistoryResult object with all four integer fields, or
            // the JSONException skips the remaining counter updates.
            errorCount = (new JSONObject(value1)).getJSONObject("GetMyExeciseHistoryResult").getInt("ErrorCount");
            favorCount = (new JSONObject(value1)).getJSONObject("GetMyExeciseHistoryResult").getInt("FavorCount");
            historyCount = (new JSONObject(value1)).getJSONObject("GetMyExeciseHistoryResult").getInt("HistoryCount");
            remarkCount = (new JSONObject(value1)).getJSONObject("GetMyExeciseHistoryResult").getInt("RemarkCount");

            mTvItemCollect.setText(favorCount + "道");
            mTvItemError.setText(errorCount + "道");
            mTvItemErrorReExercise.setText(errorCount + "道");
            mTvItemHistory.setText(historyCount + "次");
            mTvItemNote.setText(remarkCount + "道");

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    private void findViewById()
    {
        // Looks up every view this screen uses, through a no-argument overload of the Activity
        // method of the same name; it must run before initView and the theme methods, which
        // dereference these fields.
        mCheckedLeft = (CheckedTextView) findViewById(R.id.checked_left);
        mTitleBar = (CheckedTextView) findViewById(R.id.title_bar);

        mItemUserBuyLayout = findViewById(R.id.item_user_buy_layout);
        mItemNoteLayout = findViewById(R.id.item_note_layout);
        mItemCollectLayout = findViewById(R.id.item_collect_layout);
        mItemHistoryLayout = findViewById(R.id.item_history_layout);
        mItemErrorLayout = findViewById(R.id.item_error_layout);
        mItemErrorReExerciseLayout = findViewById(R.id.item_error_reExercise_layout);
        mItemEwmLayout = findViewById(R.id.item_ewm_layout);
        mTitleLayout = findViewById(R.id.title_layout);

        mTvNotTag = (TextView) findViewById(R.id.tv_nottag);

        mCheckedItemUserBuy = (CheckedTextView) findViewById(R.id.checked_item_user_buy);
        mCheckedItemNote = (CheckedTextView) findViewById(R.id.checked_item_note);
        mCheckedItemCollect = (CheckedTextView) findViewById(R.id.checked_item_collect);
        mCheckedItemHistory = (CheckedTextView) findViewById(R.id.checked_item_history);
        mCheckedItemError = (CheckedTextView) findViewById(R.id.checked_item_error);
        mCheckedItemErrorReExercise = (CheckedTextView) findViewById(R.id.checked_item_error_reExercise);
        mCheckedItemEwm = (CheckedTextView) findViewById(R.id.checked_item_ewm);

        mExerciseBg = findViewById(R.id.exercise_bg);

        mTvItemUserBuy = (TextView) findViewById(R.id.tv_item_user_buy);
        mTvItemNote = (TextView) findViewById(R.id.tv_item_note);
        mTvItemCollect = (TextView) findViewById(R.id.tv_item_collect);
        mTvItemHistory = (TextView) findViewById(R.id.tv_item_history);
        mTvItemError = (TextView) findViewById(R.id.tv_item_error);
        mTvItemErrorReExercise = (TextView) findViewById(R.id.tv_item_error_reExercise);
        mTvItemEwm = (TextView) findViewById(R.id.tv_item_ewm);

        mIvLoading = (ImageView) findViewById(R.id.iv_loading);
        // The loading drawable is picked once at creation from the theme; storing it as an
        // AnimationDrawable requires both resources to be frame animations, or the cast throws
        // ClassCastException.
        if (ConfigExam.bNightMode)
        {
            mIvLoading.setBackgroundResource(R.drawable.loading_night);
        }
        else
        {
            mIvLoading.setBackgroundResource(R.drawable.loading);
        }
        background = (AnimationDrawable) mIvLoading.getBackground();
    }

    private void initView()
    {

        // Inflated without a parent; it is attached only through addFooterView below.
        mFootView = LayoutInflater.from(this).inflate(R.layout.load_more, null);
        mCustomListView = (MyListView) findViewById(R.id.lv_execise_history);
        mCustomListView.setFocusable(false);
        // Scroll callbacks drive paging through onScroll and onScrollStateChanged.
        mCustomListView.setOnScrollListener(this);

        // The footer carries no data and is not selectable, so item clicks on it are not
        // delivered.
        mCustomListView.addFooterView(mFootView, null, false);

        // This Activity handles the back button and all seven header rows in onClick.
        mCheckedLeft.setOnClickListener(this);
        mItemHistoryLayout.setOnClickListener(this);
        mItemErrorLayout.setOnClickListener(this);
        mItemErrorReExerciseLayout.setOnClickListener(this);
        mItemEwmLayout.setOnClickListener(this);
        mItemNoteLayout.setOnClickListener(this);
        mItemUserBuyLayout.setOnClickListener(this);
        mItemCollectLayout.setOnClickListener(this);

        mTitleBar.setText(getString(R.string.tip_exercise));

    }

    /**
     * 晚间模式
     * 
     */
    private void showBlackBg()
    {

        // Recolours the background, title, header rows, icons, arrows and divider lines for night
        // mode; most changes have a day counterpart in showWhiteBg, so a new view needs updating
        // in both.
        mExerciseBg.setBackgroundResource(R.color.yj_mainbg_night);
        mTitleLayout.setBackgroundResource(R.color.yj_titlebg_night);
        Drawable mDrawable = getResources().getDrawable(R.drawable.selector_bar_home_night);
        mCheckedLeft.setCompoundDrawablesWithIntrinsicBounds(mDrawable, null, null, null);
        findViewById(R.id.titleline).setBackgroundResource(R.color.yj_linebg_night);

        mTitleBar.setTextColor(getResources().getColor(R.color.yj_black_papers_night));

        Drawable mDrawableUserBuy = getResources().getDrawable(R.drawable.selector_excise_mypurchase_night);
        mCheckedItemUserBuy.setCompoundDrawablesWithIntrinsicBounds(mDrawableUserBuy, null, null, null);

        Drawable mDrawableNote = getResources().getDrawable(R.drawable.selector_excise_note_night);
        mCheckedItemNote.setCompoundDrawablesWithIntrinsicBounds(mDrawableNote, null, null, null);

        Drawable mDrawableCollect = getResources().getDrawable(R.drawable.selector_excise_collect_night);
        mCheckedItemCollect.setCompoundDrawablesWithIntrinsicBounds(mDrawableCollect, null, null, null);

        Drawable mDrawableError = getResources().getDrawable(R.drawable.selector_excise_error_night);
        mCheckedItemError.setCompoundDrawablesWithIntrinsicBounds(mDrawableError, null, null, null);

        Drawable mDrawableErrorRedo = getResources().getDrawable(R.drawable.erro_redo_night);
        mCheckedItemErrorReExercise.setCompoundDrawablesWithIntrinsicBounds(mDrawableErrorRedo, null, null, null);

        Drawable mDrawableHistory = getResources().getDrawable(R.drawable.selector_excise_histroy_night);
        mCheckedItemHistory.setCompoundDrawablesWithIntrinsicBounds(mDrawableHistory, null, null, null);

        Drawable mDrawableEwm = getResources().getDrawable(R.drawable.excise_ewm_night);
        mCheckedItemEwm.setCompoundDrawablesWithIntrinsicBounds(mDrawableEwm, null, null, null);

        mTvItemCollect.setTextColor(getResources().getColor(R.color.yj_gray_two));
        mCheckedItemCollect.setTextColor(getResources().getColor(R.color.yj_gray_two));
        mTvItemNote.setTextColor(getResources().getColor(R.color.yj_gray_two));
        mTvItemUserBuy.setTextColor(getResources().getColor(R.color.yj_gray_two));
        mCheckedItemNote.setTextColor(getResources().getColor(R.color.yj_gray_two));
        mCheckedItemUserBuy.setTextColor(getResources().getColor(R.color.yj_gray_two));
        mTvItemError.setTextColor(getResources().getColor(R.color.yj_gray_two));
        mTvItemErrorReExercise.setTextColor(getResources().getColor(R.color.yj_gray_two));
        mTvItemEwm.setTextColor(getResources().getColor(R.color.yj_gray_two));
        mCheckedItemError.setTextColor(getResources().getColor(R.color.yj_gray_two));
        mCheckedItemErrorReExercise.setTextColor(getResources().getColor(R.color.yj_gray_two));
        mCheckedItemEwm.setTextColor(getResources().getColor(R.color.yj_gray_two));
        mTvItemHistory.setTextColor(getResources().getColor(R.color.yj_gray_two));
        mCheckedItemHistory.setTextColor(getResources().getColor(R.color.yj_gray_two));

        Drawable mDrawableArrow = getResources().getDrawable(R.drawable.arrow_right_night);
        mTvItemError.setCompoundDrawablesWithIntrinsicBounds(null, null, mDrawableArrow, null);
        mTvItemErrorReExercise.setCompoundDrawablesWithIntrinsicBounds(null, null, mDrawableArrow, null);
        mTvItemNote.setCompoundDrawablesWithIntrinsicBounds(null, null, mDrawableArrow, null);
        mTvItemUserBuy.setCompoundDrawablesWithIntrinsicBounds(null, null, mDrawableArrow, null);
        mTvItemHistory.setCompoundDrawablesWithIntrinsicBounds(null, null, mDrawableArrow, null);
        mTvItemCollect.setCompoundDrawablesWithIntrinsicBounds(null, null, mDrawableArrow, null);
        Drawable mDrawableEwmArrow = getResources().getDrawable(R.drawable.excise_ewm_right_night);
        mTvItemEwm.setCompoundDrawablesWithIntrinsicBounds(null, null, mDrawableEwmArrow, null);

        mItemUserBuyLayout.setBackgroundResource(R.drawable.selector_yj_night_one);
        mItemNoteLayout.setBackgroundResource(R.drawable.selector_yj_night_one);
        mItemCollectLayout.setBackgroundResource(R.drawable.selector_yj_night_one);
        mItemHistoryLayout.setBackgroundResource(R.drawable.selector_yj_night_one);
        mItemErrorLayout.setBackgroundResource(R.drawable.selector_yj_night_one);
        mItemErrorReExerciseLayout.setBackgroundResource(R.drawable.selector_yj_night_one);
        mItemEwmLayout.setBackgroundResource(R.drawable.selector_yj_night_one);
        mTvNotTag.setBackgroundResource(R.color.yj_titlebg_night);
        mTvNotTag.setTextColor(Color.parseColor("#4c84d6"));

        // The divider comes from a colour resource; the height is set again after it because
        // setDivider resets the divider height to the drawable's intrinsic height.
        mCustomListView.setDivider(getResources().getDrawable(R.color.yj_linebg_night));
        mCustomListView.setDividerHeight(1);
        findViewById(R.id.line_user_buy).setBackgroundResource(R.color.yj_line_night_color);
        findViewById(R.id.line1).setBackgroundResource(R.color.yj_line_night_color);
        findViewById(R.id.line2).setBackgroundResource(R.color.yj_line_night_color);
        findViewById(R.id.line3).setBackgroundResource(R.color.yj_line_night_color);
        findViewById(R.id.line4).setBackgroundResource(R.color.yj_line_night_color);
        findViewById(R.id.line5).setBackgroundResource(R.color.yj_line_night_color);
        findViewById(R.id.line_ewm).setBackgroundResource(R.color.yj_line_night_color);
        findViewById(R.id.line45).setBackgroundResource(R.color.yj_line_night_color);
        findViewById(R.id.line6).setBackgroundResource(R.color.yj_line_night_color);
    }

    /**
     * Day counterpart of showBlackBg, restoring light backgrounds, icons, arrows, text colours and
     * divider lines.
     */
    private void showWhiteBg()
    {
        mTvNotTag.setTextColor(Color.parseColor("#007dff"));
        mExerciseBg.setBackgroundResource(R.color.yj_mainbg_light);
        mTitleLayout.setBackgroundResource(R.color.yj_titlebg_light);
        Drawable mDrawable = getResources().getDrawable(R.drawable.selector_bar_home);
        mCheckedLeft.setCompoundDrawablesWithIntrinsicBounds(mDrawable, null, null, null);
        findViewById(R.id.titleline).setBackgroundResource(R.color.yj_linebg_light);

        mTitleBar.setTextColor(getResources().getColor(R.color.yj_black_one));

        mItemUserBuyLayout.setBackgroundResource(R.drawable.selector_yj_white_one);
        mItemNoteLayout.setBackgroundResource(R.drawable.selector_yj_white_one);
        mItemCollectLayout.setBackgroundResource(R.drawable.selector_yj_white_one);
        mItemHistoryLayout.setBackgroundResource(R.drawable.selector_yj_white_one);
        mItemErrorLayout.setBackgroundResource(R.drawable.selector_yj_white_one);
        mItemErrorReExerciseLayout.setBackgroundResource(R.drawable.selector_yj_white_one);
        mItemEwmLayout.setBackgroundResource(R.drawable.selector_yj_white_one);
        Drawable mDrawableUserBuy = getResources().getDrawable(R.drawable.selector_excise_mypurchase);
        mCheckedItemUserBuy.setCompoundDrawablesWithIntrinsicBounds(mDrawableUserBuy, null, null, null);

        Drawable mDrawableNote = getResources().getDrawable(R.drawable.selector_excise_note);
        mCheckedItemNote.setCompoundDrawablesWithIntrinsicBounds(mDrawableNote, null, null, null);

        Drawable mDrawableCollect = getResources().getDrawable(R.drawable.selector_excise_collect);
        mCheckedItemCollect.setCompoundDrawablesWithIntrinsicBounds(mDrawableCollect, null, null, null);

        Drawable mDrawableError = getResources().getDrawable(R.drawable.selector_excise_error);
        mCheckedItemError.setCompoundDrawablesWithIntrinsicBounds(mDrawableError, null, null, null);

        Drawable mDrawableErrorRedo = getResources().getDrawable(R.drawable.erro_redo_day);
        mCheckedItemErrorReExercise.setCompoundDrawablesWithIntrinsicBounds(mDrawableErrorRedo, null, null, null);

        Drawable mDrawableEwm = getResources().getDrawable(R.drawable.excise_ewm);
        mCheckedItemEwm.setCompoundDrawablesWithIntrinsicBounds(mDrawableEwm, null, null, null);

        Drawable mDrawableHistory = getResources().getDrawable(R.drawable.selector_excise_histroy);
        mCheckedItemHistory.setCompoundDrawablesWithIntrinsicBounds(mDrawableHistory, null, null, null);

        Drawable mDrawableArrow = getResources().getDrawable(R.drawable.forward);
        mTvItemError.setCompoundDrawablesWithIntrinsicBounds(null, null, mDrawableArrow, null);
        mTvItemNote.setCompoundDrawablesWithIntrinsicBounds(null, null, mDrawableArrow, null);
        mTvItemUserBuy.setCompoundDrawablesWithIntrinsicBounds(null, null, mDrawableArrow, null);
        mTvItemHistory.setCompoundDrawablesWithIntrinsicBounds(null, null, mDrawableArrow, null);
        mTvItemCollect.setCompoundDrawablesWithIntrinsicBounds(null, null, mDrawableArrow, null);

        mTvItemCollect.setTextColor(getResources().getColor(R.color.yj_black_three));
        mCheckedItemCollect.setTextColor(getResources().getColor(R.color.yj_black_three));
        mTvItemNote.setTextColor(getResources().getColor(R.color.yj_black_three));
        mCheckedItemNote.setTextColor(getResources().getColor(R.color.yj_black_three));
        mCheckedItemUserBuy.setTextColor(getResources().getColor(R.color.yj_black_three));
        mTvItemError.setTextColor(getResources().getColor(R.color.yj_black_three));
        mTvItemErrorReExercise.setTextColor(getResources().getColor(R.color.yj_black_three));
        mTvItemEwm.setTextColor(getResources().getColor(R.color.yj_black_three));
        mCheckedItemError.setTextColor(getResources().getColor(R.color.yj_black_three));
        mCheckedItemErrorReExercise.setTextColor(getResources().getColor(R.color.yj_black_three));
        mCheckedItemEwm.setTextColor(getResources().getColor(R.color.yj_black_three));
        mTvItemHistory.setTextColor(getResources().getColor(R.color.yj_black_three));
        mCheckedItemHistory.setTextColor(getResources().getColor(R.color.yj_black_three));
        mTvNotTag.setBackgroundResource(R.color.yj_titlebg_light);

        mCustomListView.setDivider(getResources().getDrawable(R.color.yj_linebg_light));
        mCustomListView.setDividerHeight(1);
        findViewById(R.id.line_user_buy).setBackgroundResource(R.color.yj_linebg_light);
        findViewById(R.id.line1).setBackgroundResource(R.color.yj_linebg_light);
        findViewById(R.id.line2).setBackgroundResource(R.color.yj_linebg_light);
        findViewById(R.id.line3).setBackgroundResource(R.color.yj_linebg_light);
        findViewById(R.id.line4).setBackgroundResource(R.color.yj_linebg_light);
        findViewById(R.id.line5).setBackgroundResource(R.color.yj_linebg_light);
        findViewById(R.id.line_ewm).setBackgroundResource(R.color.yj_linebg_light);
        findViewById(R.id.line45).setBackgroundResource(R.color.yj_linebg_light);
        findViewById(R.id.line6).setBackgroundResource(R.color.yj_linebg_light);

    }

    /**
     * Row whose buy button was pressed last; onActivityResult matches purchased papers against its
     * chapter site id and subject id.
     */
    private ExamPagerEntity paperEntity;

    @Override
    protected void onStart()
    {
        // onStart runs before onResume, so on the first start adapter is still null and only the
        // theme is applied; on later starts existing rows are redrawn, picking their colours from
        // ConfigExam.bNightMode in getView.
        super.onStart();
        if (adapter != null)
        {
            adapter.notifyDataSetChanged();
        }

        if (ConfigExam.bNightMode)
        {
            showBlackBg();
        }
        else
        {
            showWhiteBg();
        }
    }

    @Override
    public void onClick(View v)
    {
        // Routes the back button and the header rows; every header row records an analytics event
        // through MobclickAgent before opening its screen.
        switch (v.getId())
        {
            case R.id.checked_left:
                onBackTopPressed();
                break;
            case R.id.item_user_buy_layout:
                MobclickAgent.onEvent(this, "V2_5_MyBuy_Excise");
                IntentUtil.startMyPurchaseActivity(this, "已购买的题目");
                break;
            case R.id.item_note_layout:
                MobclickAgent.onEvent(this, "ExerciseNote");
                // Subject id 1 opens the alternative note screen and any other subject the
                // standard one; the favourites row below follows the same rule.
                if (Utils.getCurrentSubjectId() == 1)
                {
                    IntentUtil.startNoteTopicTwoActivity(this, startTag);
                }
                else
                {
                    IntentUtil.startNoteTopicActivity(this, startTag);
                }

                break;
            case R.id.item_collect_layout:
                MobclickAgent.onEvent(this, "ExerciseCollect");
                if (Utils.getCurrentSubjectId() == 1)
                {
                    IntentUtil.startGetFavorTwoActivity(this, startTag);
                }
                else
                {
                    IntentUtil.startGetFavorActivity(this, startTag);
                }
                break;
            case R.id.item_history_layout:
                MobclickAgent.onEvent(this, "ExerciseHistroy");
                IntentUtil.startExerciseHistoryActivity(this, "");
                break;
            case R.id.item_error_layout:
                MobclickAgent.onEvent(this, "ExerciseError");
                IntentUtil.startErrorActivity(this, new Bundle());
                break;
            case R.id.item_error_reExercise_layout:
                MobclickAgent.onEvent(this, "ExerciseErrorRedo");
                IntentUtil.startErroExerciseRedoActivity(this, startTag);
                break;
            case R.id.item_ewm_layout:
                MobclickAgent.onEvent(this, "QrScore");
                IntentUtil.startMipacaActivity(this);
                break;
            default:
                break;
        }

    }

    /**
     * Parses one GetUnfinishedExeciseResult reply. An S value of "0" yields null, which callers
     * treat as failure; otherwise totalPage and totalCount are overwritten as a side effect and
     * each array entry becomes one ExamPagerEntity. A missing required key throws JSONException,
     * so one bad entry discards the whole page.
     */
    public List<ExamPagerEntity> parser(String content) throws JSONException
    {
        JSONObject jobj1 = new JSONObject(content).getJSONObject("GetUnfinishedExeciseResult");
        if ("0".equals(jobj1.getString("S")))
        {
            return null;
        }
        else
        {
            // These fields are shared with the main thread, which reads them in the Handler and in
            // onScrollStateChanged.
            totalPage = jobj1.getInt("PageCount");
            totalCount = jobj1.getInt("ExeciseCount");
            List<ExamPagerEntity> arraylist = new ArrayList<ExamPagerEntity>();
            JSONArray jarr = jobj1.getJSONArray("TKUserExamPaperEntityList");
            for (int i = 0; i < jarr.length(); i++)
            {
                ExamPagerEntity ep = new ExamPagerEntity();
                JSONObject jobj = jarr.getJSONObject(i);
                ep.pagerId = jobj.getString("PaperId");
                ep.pagerName = jobj.getString("PaperName");
                ep.userExamPagerId = jobj.getString("UserExamPaperId");
                ep.isState = jobj.getString("IsState");
                ep.userScore = jobj.getString("UserScore");
                ep.isGenerate = jobj.getString("IsGenerate");
                ep.ExamPaperType = jobj.getInt("ExamPaperType");
                ep.lastQuestionNumber = jobj.getString("LastQuestionNumber");
                ep.tkUserAnswerEntityList = jobj.getString("TkUserAnswerEntityList");
                ep.totalQuestionsCount = jobj.getString("TotalQuestionsCount");
                ep.rightQuestionsCount = jobj.getString("RightQuestionsCount");
                // Keeps only the text before the first space of CreateDateStr; a value with no
                // space is kept whole.
                ep.createDateStr = jobj.getString("CreateDateStr").split(" ")[0];
                ep.userQuestionCount = jobj.getString("UserQuestionCount");

                // ChapterInfo is optional; without it the three chapter fields keep whatever
                // values ExamPagerEntity starts with, and IsToll then decides in getView whether
                // the buy button shows.
                if (jobj.has("ChapterInfo"))
                {
                    JSONObject jsonChapterInfo = jobj.getJSONObject("ChapterInfo");
                    ep.ChapterExamSiteId = jsonChapterInfo.getInt("ChapterExamSiteId");
                    ep.IsToll = jsonChapterInfo.getInt("IsToll");
                    ep.SubjectId = jsonChapterInfo.getInt("SubjectId");
                }

                arraylist.add(ep);
            }
            return arraylist;
        }

    }

    // 未完成练习列表适配器
    private class ExerciseAdapter extends BaseAdapter
    {
        /**
         * Row count is read from listAll on each call, so it follows both appends and a replaced
         * list.
         */
        @Override
        public int getCount()
        {
            return listAll.size();
        }

        /**
         * Returns the position rather than the entity; the item click listener reads the paper
         * from listAll directly.
         */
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

        /**
         * Binds one paper row, reusing convertView when given. Colours, visibility and the click
         * listener are set on every call because a recycled row still carries the state of the
         * paper it showed before.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {

            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.exercise_un_item, null);
            }
            final ExamPagerEntity examPagerEntity = listAll.get(position);
            TextView mTvName = (TextView) convertView.findViewById(R.id.tv_PaperName);
            TextView mTvTime = (TextView) convertView.findViewById(R.id.tv_time);
            TextView mTvNum = (TextView) convertView.findViewById(R.id.tv_exercisenum);
            TextView mTvNum1 = (TextView) convertView.findViewById(R.id.tv_exercisenum1);

            TextView mTvForward = (TextView) convertView.findViewById(R.id.tv_forward);

            TextView mTvBuyOutdataDip = (TextView) convertView.findViewById(R.id.buy_outdata_dip);
            Button mBtnBuy = (Button) convertView.findViewById(R.id.btn_buy);

            // Day colours are set first, then overwritten below for whichever theme is active.
            mTvName.setTextColor(getResources().getColor(R.color.yj_black_three));
            mTvTime.setTextColor(getResources().getColor(R.color.yj_black_three));
            mTvNum.setTextColor(getResources().getColor(R.color.yj_black_three));
            mTvNum1.setTextColor(getResources().getColor(R.color.yj_black_three));

            if (ConfigExam.bNightMode)
            {
                mTvName.setTextColor(getResources().getColor(R.color.yj_gray_two));
                mTvTime.setTextColor(Color.parseColor("#61666b"));
                mTvNum.setTextColor(Color.parseColor("#61666b"));
                mTvNum1.setTextColor(Color.parseColor("#61666b"));

                mTvForward.setBackgroundResource(R.drawable.arrow_right_night);
                mBtnBuy.setTextColor(Color.parseColor("#cccccc"));
                mBtnBuy.setBackgroundResource(R.drawable.selector_button_yellowround_night);
                mTvBuyOutdataDip.setTextColor(Color.parseColor("#cc0000"));
            }
            else
            {
                mTvName.setTextColor(getResources().getColor(R.color.yj_black_three));
                mTvTime.setTextColor(Color.parseColor("#A0A0A0"));
                mTvNum.setTextColor(Color.parseColor("#A0A0A0"));
                mTvNum1.setTextColor(Color.parseColor("#A0A0A0"));

                mTvForward.setBackgroundResource(R.drawable.forward);
                mBtnBuy.setTextColor(Color.parseColor("#ffffff"));
                mBtnBuy.setBackgroundResource(R.drawable.selector_button_yellowround);
                mTvBuyOutdataDip.setTextColor(Color.parseColor("#ff4444"));
            }
            mTvName.setText(examPagerEntity.pagerName);
            mTvTime.setText(examPagerEntity.createDateStr);
            // Answered and total question counts go into the two execise_numcontinue format
            // strings.
            mTvNum.setText(String.format(getResources().getString(R.string.execise_numcontinue), examPagerEntity.userQuestionCount));
            mTvNum1.setText(String.format(getResources().getString(R.string.execise_numcontinue1), examPagerEntity.totalQuestionsCount));

            if (examPagerEntity.IsToll == 0)// 不要钱
            {
                // IsToll 0 shows the forward arrow; any other value shows the buy_outdata_dip text
                // and the buy button instead.
                mTvBuyOutdataDip.setVisibility(View.GONE);
                mBtnBuy.setVisibility(View.GONE);
                mTvForward.setVisibility(View.VISIBLE);
            }
            else
            // 要钱
            {

                mTvBuyOutdataDip.setVisibility(View.VISIBLE);
                mBtnBuy.setVisibility(View.VISIBLE);
                mTvForward.setVisibility(View.GONE);
            }
            // The listener captures this row's entity; a click records it in paperEntity so
            // onActivityResult knows which paper was bought, then opens the payment screen with
            // its chapter site and subject ids under request code 273.
            mBtnBuy.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    MobclickAgent.onEvent(ExerciseActivity.this, "V2_5_BuyStart");
                    paperEntity = examPagerEntity;
                    Intent intent1 = new Intent(ExerciseActivity.this, SecurePayInfo2Activity.class);
                    intent1.putExtra("ExamSiteId", examPagerEntity.ChapterExamSiteId);
                    intent1.putExtra("subjectId", examPagerEntity.SubjectId);
                    startActivityForResult(intent1, 273);
                    overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
                }
            });
            return convertView;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // Records one past the last visible position on every scroll frame, counting the footer
        // and any other list rows; onScrollStateChanged reads it once scrolling stops.
        mLastItem = firstVisibleItem + visibleItemCount;
        mFirstItem = firstVisibleItem;
    }

    private int mLastItem;

    // 滚动事件
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {

        // Loads more only when scrolling has stopped and firstVisibleItem + visibleItemCount
        // equals listAll.size() + 2; with 20 papers loaded, a visible range ending at 22 triggers
        // it.
        if (mLastItem - 2 == listAll.size() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
        {
            // mbNextPage blocks a second request while one is running, and currentPage < totalPage
            // stops at the last page, so on page 3 of 3 nothing more loads.
            if (mbNextPage && currentPage < totalPage)
            {
                refreshLoadMoreList();
            }
        }
    }

    /**
     * 上拉刷新列表
     */
    private void refreshLoadMoreList()
    {
        // Shows the footer, advances the page and closes the gate before the fetch starts; the
        // Handler reopens mbNextPage on both success and failure.
        mFootView.setVisibility(View.VISIBLE);
        currentPage++;
        mbNextPage = false;
        Utils.executeTask(new ExerciseRunnable("more", currentPage));
    }

    // 获取未完成练习列表
    class ExerciseRunnable implements Runnable
    {

        /**
         * Page to request, copied from the outer currentPage when the Runnable is built, so later
         * changes to the outer field do not affect a running fetch.
         */
        public int currentPage = 1;
        /**
         * True for a first-page load: its reply is cached and the Handler replaces rows instead of
         * appending.
         */
        public boolean tagFirst = true;

        public ExerciseRunnable()
        {
        }

        /**
         * Builds a load for a later page, which appends rows and is not cached.
         */
        public ExerciseRunnable(String loadType, int currentPage)
        {
            tagFirst = false;
            this.currentPage = currentPage;
        }

        private String getExerciseURL(String md5, int index)
        {
            // Fills the url_no_exercise format with subject id, user id and page index, then
            // appends the security code string.
            String url = String.format(getString(R.string.url_no_exercise), ExamApplication.getAccountInfo().subjectId,
                    ExamApplication.getAccountInfo().userId, index);
            url += md5;
            return url;
        }

        @Override
        public void run()
        {
            // Utils.buildSecureCode receives the service method name, and its result is appended
            // to the URL.
            String Md5 = Utils.buildSecureCode("GetUnfinishedExecise");
            String url = getExerciseURL(Md5, currentPage);
            try
            {
                HttpDownload download = new HttpDownload(url);

                // Runs on the worker thread and writes the shared listCache field that the Handler
                // reads after the message arrives.
                listCache = parser(download.getContent());

                Message msg = new Message();
                // arg1 tells the SUCCESS case whether to clear listAll before adding the page.
                msg.arg1 = 0;
                if (tagFirst)
                {
                    msg.arg1 = 1;
                }

                if (listCache == null)
                {
                    // A reply with S "0" posts FAILED, which ends loading without changing the
                    // rows.
                    mHandler.sendEmptyMessage(FAILED);
                }
                else
                {
                    if (tagFirst)// 只缓存第一页
                    {
                        // The raw reply is stored so showCache can parse it again with parser on
                        // the next resume.
                        mMySharedPreferences.setValue(ExamApplication.getAccountInfo().userId + "#$$#"
                                + ExamApplication.getAccountInfo().subjectId + "#$$#" + "ExerciseActivity", download.getContent());
                    }
                    msg.what = SUCCESS;
                    mHandler.sendMessage(msg);
                }
            }
            catch (Exception e)
            {
                // Network or parse errors also end loading through FAILED; rows already shown
                // stay.
                mHandler.sendEmptyMessage(FAILED);
                e.printStackTrace();
            }
        }
    }

    // 获取练习统计数
    class GetCountRunnable implements Runnable
    {
        public GetCountRunnable()
        {
        }

        private String getExerciseCountURL(String md5)
        {
            // Fills url_excise_count with subject id and user id and appends the security code.
            String url = String.format(getString(R.string.url_excise_count), ExamApplication.getAccountInfo().subjectId, ExamApplication.getAccountInfo().userId);
            url += md5;
            return url;
        }

        @Override
        public void run()
        {
            String Md5 = Utils.buildSecureCode("GetMyExeciseHistory");
            String url = getExerciseCountURL(Md5);
            try
            {
                HttpDownload download = new HttpDownload(url);

                // All four counters come from the same reply; a missing key jumps to the catch
                // before the cache is written or SUCCESS_COUNT is posted.
                errorCount = (new JSONObject(download.getContent())).getJSONObject("GetMyExeciseHistoryResult").getInt("ErrorCount");
                favorCount = (new JSONObject(download.getContent())).getJSONObject("GetMyExeciseHistoryResult").getInt("FavorCount");
                historyCount = (new JSONObject(download.getContent()))
                        .getJSONObject("GetMyExeciseHistoryResult").getInt("HistoryCount");
                remarkCount = (new JSONObject(download.getContent())).getJSONObject("GetMyExeciseHistoryResult").getInt("RemarkCount");

                // The raw reply is cached under the ExerciseActivity1 suffix, which showCache
                // reads as value1.
                mMySharedPreferences.setValue(ExamApplication.getAccountInfo().userId + "#$$#"
                        + ExamApplication.getAccountInfo().subjectId + "#$$#" + "ExerciseActivity1",
                        download.getContent());
                mHandler.sendEmptyMessage(SUCCESS_COUNT);
            }
            catch (Exception e)
            {
                // Failure posts FAILED, the list failure code, so it also hides the footer,
                // re-enables paging and dismisses the dialog.
                mHandler.sendEmptyMessage(FAILED);
                e.printStackTrace();
            }
        }
    }

    // 获取购买题数
    class GetPurchaseCountRunnable implements Runnable
    {
        public GetPurchaseCountRunnable()
        {
        }

        private String getExerciseCountURL()
        {
            // Fills url_purchase_count with user id then subject id, the reverse of the other two
            // URLs, and appends no security code.
            String url = String.format(getString(R.string.url_purchase_count), ExamApplication.getAccountInfo().userId,
                    ExamApplication.getAccountInfo().subjectId);
            return url;
        }

        @Override
        public void run()
        {
            String url = getExerciseCountURL();
            try
            {
                HttpDownload download = new HttpDownload(url);
                // Logs the URL and the full reply at debug level.
                Log.d("exam8", "url+" + url + ",content+" + download.getContent());

                // Expects a top-level integer MyBuyQuestions field; anything else throws and ends
                // in the catch.
                purchaseCount = (new JSONObject(download.getContent()).getInt("MyBuyQuestions"));
                mHandler.sendEmptyMessage(SUCCESS_PURCHASE_COUNT);
            }
            catch (Exception e)
            {
                // Failure posts FAILED, ending the list loading state like the other failures.
                mHandler.sendEmptyMessage(FAILED);
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only request code 273 with RESULT_OK counts, and data must then be non-null. An all
        // extra of true unlocks every row; otherwise rows whose ChapterExamSiteId and SubjectId
        // both match paperEntity are unlocked, so several papers from one chapter change together.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 273 && resultCode == RESULT_OK)
        {
            boolean bAll = data.getBooleanExtra("all", false);
            if (bAll)
            {
                for (int i = 0; i < listAll.size(); i++)
                {
                    // Setting IsToll to 0 makes getView show the forward arrow instead of the buy
                    // button on the next redraw.
                    listAll.get(i).IsToll = 0;
                    adapter.notifyDataSetChanged();
                }
            }
            else
            {
                for (int i = 0; i < listAll.size(); i++)
                {
                    if (listAll.get(i).ChapterExamSiteId == paperEntity.ChapterExamSiteId && listAll.get(i).SubjectId == paperEntity.SubjectId)
                    {
                        listAll.get(i).IsToll = 0;
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

    }
}
