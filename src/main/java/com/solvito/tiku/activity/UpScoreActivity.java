/*
 * Shows a list of premium practice papers and a list of linked web topics, fetched together from
 * one server request, and lets the user buy access or open items. onCreate builds the views and
 * starts ExamSprintRunnable, which parses the JSON response into fields and a paper list, then
 * posts a Sucess or Failed message to mHandler. The handler copies the results into the lists
 * behind the two adapters and sets the buy button, the count text and the tip image from the
 * shared fields. orderState gates every click: -1 until a load succeeds, 0 means not bought, and
 * other values open content. Any activity started with request code Sucess triggers a reload when
 * it returns.
 */
package com.solvito.tiku.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.AdIntentType;
import com.solvito.tiku.info.ExamSprintInfo;
import com.solvito.tiku.util.ConfigExam;
import com.solvito.tiku.util.IntentUtil;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;
import com.solvito.tiku.view.MyListView;
import com.solvito.tiku.view.MyToast;
import com.solvito.zhaobiao.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpScoreActivity extends BaseActivity implements OnClickListener {
    private CheckedTextView mCheckedLeft, mTitleBar;
    private Button mBtnBuy, mReLoading;

    /**
     * Message code for a parsed response. It also doubles as the request code for every
     * startActivityForResult call here, which is how onActivityResult knows to reload.
     */
    private final int Sucess = 0x111;
    private final int Failed = 0x222;
    private TextView mTvCount;
    private ExamPrintAdapter mExamPrintAdapter;
    private List<ExamSprintInfo> mList;
    /**
     * mList2 backs the topic list adapter and is changed only on the UI thread; mList2Cache is
     * rebuilt by the loader thread and copied into mList2 when the success message is handled.
     */
    private List<ExamData> mList2,mList2Cache;
    private ExamAdapter mExamPrintAdapter2;
    private MyListView mSubjectListView, mSubjectListView2;
    /**
     * Filled from LimitCount and RemainCount by the loader. remainNumber of 0 marks the offer as
     * sold out for the buy button.
     */
    public int totalNumber, remainNumber;
    /**
     * -1 means no successful load yet, so paper clicks do nothing. 0 means not bought, which shows
     * a toast and the buy button. Any other value, such as 1, opens papers.
     */
    private int orderState = -1;
    private ExamSprintInfo mExamSprintInfo;
    private double price = -1;
    private MyDialog mMyDialog;
    /**
     * Written by ExamPrintAdapter.getView as rows are bound, so they hold the dates of the last
     * row parsed; the buy handler returns early while either is still null.
     */
    private Date endDate, beginDate;
    public String explan;
    /**
     * Image address for the tip banner. The handler loads it only when it is non-null and
     * non-empty.
     */
    private String tipUrl = null;
    public String expireDesc;
    private ImageView mIvTip;
    /**
     * Screen width in pixels, taken in onCreate; the tip banner is stretched to this width and its
     * height is scaled to match.
     */
    private int view_width;
    /**
     * Link pattern for the tip banner; its placeholders are filled with account fields when the
     * banner is tapped.
     */
    private String tipHref = "";
    private String strHtml;
    private View mViewNetworkErro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upscore);
        // The width is read before any loading starts because UrlCallBack later sizes the banner
        // from view_width.
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(
                mDisplayMetrics);
        view_width = mDisplayMetrics.widthPixels;
        // Order matters: the views must be found before initView attaches listeners and initData
        // sets adapters and shows the dialog.
        findViewById();
        initView();
        initData();
        onItemClickListener();

    }

    /**
     * Overloads Activity.findViewById(int) with a no-argument version; the calls inside that pass
     * an id reach the framework method. It also creates the loading dialog that initData and
     * onReLoading show.
     */
    private void findViewById() {
        mMyDialog = new MyDialog(UpScoreActivity.this, R.style.dialog, true);
        mMyDialog.setTextTip("正在加载,请稍后...");
        mCheckedLeft = (CheckedTextView) findViewById(R.id.checked_left);
        mTitleBar = (CheckedTextView) findViewById(R.id.title_bar);
        mSubjectListView = (MyListView) findViewById(R.id.subject_list_view);
        mSubjectListView2 = (MyListView) findViewById(R.id.subject_list_view2);
        mTvCount = (TextView) findViewById(R.id.tip_outdata);
        mBtnBuy = (Button) findViewById(R.id.btn_test_buy);// 购买
        mIvTip = (ImageView) findViewById(R.id.iv_tip);// 提醒
        mTitleBar.setText("提分密卷");

        // Network error panel with its reload button, shown by the Failed case and hidden again by
        // onReLoading and the Sucess case.
        mViewNetworkErro = findViewById(R.id.include_network);
        mReLoading = (Button) findViewById(R.id.reLoading);
        mReLoading.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        // Reapplies the night or day palette every time the activity becomes visible, so a mode
        // change made in another screen takes effect on return.
        if (ConfigExam.bNightMode) {
            findViewById(R.id.ll_layout).setBackgroundResource(
                    R.color.yj_mainbg_night);
            findViewById(R.id.include).setBackgroundResource(
                    R.color.yj_titlebg_night);
            mCheckedLeft.setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(R.drawable.back_night), null,
                    null, null);
            mTitleBar.setTextColor(getResources().getColor(
                    R.color.yj_black_papers_night));
            mSubjectListView.setDivider(getResources().getDrawable(
                    R.color.yj_linebg_night));
            mSubjectListView.setDividerHeight(1);
            mSubjectListView.setBackgroundResource(R.color.yj_mainbg_night);
            mSubjectListView2.setDivider(getResources().getDrawable(
                    R.color.yj_linebg_night));
            mSubjectListView2.setDividerHeight(1);
            mSubjectListView2.setBackgroundResource(R.color.yj_mainbg_night);
            findViewById(R.id.totallayout).setBackgroundResource(android.R.color.transparent);
            ((TextView) findViewById(R.id.frequency_test_dip))
                    .setTextColor(Color.parseColor("#CCCCCC"));
            ((TextView) findViewById(R.id.tip_outdata)).setTextColor(Color
                    .parseColor("#666666"));
            findViewById(R.id.view_divider).setBackgroundResource(
                    R.color.yj_linebg_night);
            findViewById(R.id.divider).setBackgroundResource(
                    R.color.yj_linebg_night);
            findViewById(R.id.divider12).setBackgroundResource(
                    R.color.yj_linebg_night);
            findViewById(R.id.divider13).setBackgroundResource(
                    R.color.yj_linebg_night);
        } else {
            findViewById(R.id.ll_layout).setBackgroundResource(
                    R.color.yj_mainbg_light);
            findViewById(R.id.include).setBackgroundResource(
                    R.color.yj_titlebg_light);
            mCheckedLeft.setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(R.drawable.back), null,
                    null, null);
            mTitleBar.setTextColor(getResources().getColor(
                    R.color.yj_black_one));
            mSubjectListView.setDivider(getResources().getDrawable(
                    R.color.yj_linebg_light));
            mSubjectListView.setDividerHeight(1);
            mSubjectListView.setBackgroundResource(R.color.yj_mainbg_light);
            mSubjectListView2.setDivider(getResources().getDrawable(
                    R.color.yj_linebg_light));
            mSubjectListView2.setDividerHeight(1);
            mSubjectListView2.setBackgroundResource(R.color.yj_mainbg_light);
            findViewById(R.id.view_divider).setBackgroundResource(
                    R.color.yj_linebg_light);
            findViewById(R.id.totallayout).setBackgroundResource(R.color.yj_white_one);
            ((TextView) findViewById(R.id.frequency_test_dip))
                    .setTextColor(Color.parseColor("#525252"));
            ((TextView) findViewById(R.id.tip_outdata)).setTextColor(Color
                    .parseColor("#a09f9f"));
            findViewById(R.id.divider).setBackgroundResource(
                    R.color.yj_white_three);
            findViewById(R.id.divider12).setBackgroundResource(
                    R.color.yj_white_five);
            findViewById(R.id.divider13).setBackgroundResource(
                    R.color.yj_white_five);
        }
        // Rebinding the paper rows lets getView pick up the title color for the current mode.
        if (mExamPrintAdapter != null) {
            mExamPrintAdapter.notifyDataSetChanged();
        }
        Utils.refeshBackView(UpScoreActivity.this,mCheckedLeft);
        super.onStart();
    }

    private void initView() {
        mCheckedLeft.setOnClickListener(this);
        mBtnBuy.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Assumes initData already created the adapter during onCreate, which always runs first.
        mExamPrintAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // Clears the shared application flag before the activity is torn down.
        ExamApplication.homeState = false;
        super.onDestroy();
    }

    /**
     * Row taps in the paper list follow the same rules as the practice button in ExamPrintAdapter:
     * toast when not bought, no action before a load, otherwise open the paper.
     */
    private void onItemClickListener() {
        mSubjectListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int postion, long id) {
                // Rows tagged "Footer" are skipped so a footer view does not index into mList.
                if (!"Footer".equals(view.getTag())) {
                    if (orderState == 0) {
                        MyToast.show(getApplicationContext(), "请先购买", Toast.LENGTH_SHORT);
                    } else if (orderState != -1) {
                        mExamSprintInfo = mList.get(postion);
                        Bundle bundle = new Bundle();
                        // Extras for the paper screen: the account's subject, the paper id, a
                        // fixed title, exam type 35 and the result mark.
                        bundle.putInt("SubjectID", ExamApplication.getAccountInfo().subjectId);
                        bundle.putInt("PaperId", mExamSprintInfo.getPaperId());
                        bundle.putString("DisplayTitle", "提分密卷");
                        bundle.putInt("ExamType",35);
                        bundle.putString("ParseMark", "PaperResult");
                        IntentUtil.startDisplayPapersAcitvity(UpScoreActivity.this, bundle);
                    }
                }
            }
        });
        // Topic rows open a web page with the row's text as title and its link as URL.
        mSubjectListView2.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int postion, long id) {
                // Only state 0 blocks; any other value, including -1, opens the page.
                if (orderState == 0) {
                    MyToast.show(getApplicationContext(), "请先购买", Toast.LENGTH_SHORT);
                } else {
                    startWeb(mList2.get(postion).nameTag,  mList2.get(postion).urlTag);
                }
            }
        });

    }

    /**
     * Both lists start empty with their adapters attached, so the list views can render before
     * data arrives.
     */
    private void initData() {
        mList = new ArrayList<ExamSprintInfo>();
        mExamPrintAdapter = new ExamPrintAdapter();
        mSubjectListView.setAdapter(mExamPrintAdapter);
        mList2 = new ArrayList<ExamData>();
        mList2Cache = new ArrayList<ExamData>();
        mExamPrintAdapter2 = new ExamAdapter();
        mSubjectListView2.setAdapter(mExamPrintAdapter2);
        // The dialog stays up until the handler gets a Sucess or Failed message, and both cases
        // dismiss it.
        mMyDialog.show();
        // Hands the network load to Utils.executeTask; results come back only through mHandler.
        Utils.executeTask(new ExamSprintRunnable());
    }

    /**
     * Created as a field while the activity is constructed, so it is bound to the main thread and
     * its messages run there, where views may be touched.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Sucess: // 加载成功
                    mMyDialog.dismiss();
                    mViewNetworkErro.setVisibility(View.GONE);
                    // The loader sends a fresh list it built, never null on success, but an empty
                    // one hides the paper list.
                    List<ExamSprintInfo> mExamSprintList = (List<ExamSprintInfo>) msg.obj;
                    if (mExamSprintList == null
                            || mExamSprintList.size() == 0) {
                        mSubjectListView.setVisibility(View.GONE);
                    } else {
                        mSubjectListView.setVisibility(View.VISIBLE);
                    }

                    //广告列表
                    mList2.clear();
                    // The topic list is refreshed from the cache even when there are no papers.
                    mList2.addAll(mList2Cache);
                    mExamPrintAdapter2.notifyDataSetChanged();
                    // With papers, the content area replaces the empty-state panel and mList is
                    // replaced wholesale; with none, only the empty panel is shown.
                    if (mExamSprintList != null
                            && mExamSprintList.size() != 0) {
                        UpScoreActivity.this.findViewById(R.id.lin_empty).setVisibility(View.GONE);
                        UpScoreActivity.this.findViewById(R.id.ll_content).setVisibility(View.VISIBLE);
                        mList.clear();
                        mList.addAll(mExamSprintList);
                        mExamPrintAdapter.notifyDataSetChanged();

                        //广告列表
                        mList2.clear();
                        mList2.addAll(mList2Cache);
                        mExamPrintAdapter2.notifyDataSetChanged();
                    } else {
                        UpScoreActivity.this.findViewById(R.id.lin_empty).setVisibility(View.VISIBLE);
                        UpScoreActivity.this.findViewById(R.id.ll_content).setVisibility(View.GONE);
                    }
                    // Bought users not arriving with the "buy" extra get the count text, total
                    // block and divider hidden.
                    if (orderState == 1
                            && !getIntent()
                            .getBooleanExtra("buy", false)) {
                        mTvCount.setVisibility(View.GONE);
                        findViewById(R.id.totallayout).setVisibility(View.GONE);
                        findViewById(R.id.divider).setVisibility(View.GONE);
                    } else {
                        mTvCount.setVisibility(View.VISIBLE);
                        findViewById(R.id.totallayout).setVisibility(View.VISIBLE);
                        findViewById(R.id.divider).setVisibility(View.VISIBLE);
                    }
                    // When the server supplied StrHtml, the count text is filled from that markup.
                    if (totalNumber != -1
                            && !getIntent()
                            .getBooleanExtra("buy", false)
                            && strHtml != null) {
                        mTvCount.setVisibility(View.GONE);
                        String source = strHtml;
                        mTvCount.setText(Html.fromHtml(source));
                    }

                    // 购买状态
                    if (orderState == 0) {
                        mBtnBuy.setVisibility(View.VISIBLE);
                        // Sold out: the button turns gray for the current mode, stops taking
                        // clicks and shows the sold-out label.
                        if (remainNumber == 0) {
                            if (ConfigExam.bNightMode) {
                                mBtnBuy.setBackgroundResource(R.drawable.selector_button_grayround_night);
                            } else {
                                mBtnBuy.setBackgroundResource(R.drawable.selector_button_grayround);
                            }
                            mBtnBuy.setClickable(false);
                            mBtnBuy.setText("已售罄");
                        }
                    } else {
                        // INVISIBLE rather than GONE, so the button's space in the layout is kept.
                        mBtnBuy.setVisibility(View.INVISIBLE);
                    }

                    // For bought users the count text is replaced by the expiry description.
                    if (orderState == 1) {
                        mTvCount.setVisibility(View.VISIBLE);
                        mTvCount.setText("有效期至：" + expireDesc);
                    } else {
                        mTvCount.setVisibility(View.VISIBLE);
                    }
                    if (getIntent().getBooleanExtra("buy", false)) {
                        mTvCount.setVisibility(View.VISIBLE);
                    }
                    // The banner stays as laid out until its image loads; an empty or missing tip
                    // address skips loading.
                    if (tipUrl != null && !"".equals(tipUrl)) {
                        UrlCallBack(mIvTip, tipUrl);
                    }
                    if (expireDesc != null && !"".equals(expireDesc)) {
                    }
                    break;
                // Failure hides the paper list, shows the reload panel and toasts; the lists keep
                // any earlier data.
                case Failed: // 加载失败
                    mSubjectListView.setVisibility(View.GONE);
                    mViewNetworkErro.setVisibility(View.VISIBLE);
                    mMyDialog.dismiss();
                    MyToast.show(UpScoreActivity.this, "提分密卷列表加载失败", Toast.LENGTH_LONG);
                    break;
            }
        }
    };

    /**
     * Opens the web screen with Type "ExamSprint". Because the request code is Sucess, returning
     * from it reloads the data.
     */
    protected void startWeb(String title, final String url) {
        Intent i = new Intent();
        i.putExtra("Type", "ExamSprint");
        i.putExtra("Title", title);
        i.putExtra("Url", url);
        i.setClass(UpScoreActivity.this, WebviewActivity.class);
        startActivityForResult(i, Sucess);
    }

    /**
     * Loads the banner image through the shared image loader and, once it arrives, sizes it to the
     * screen width and makes it tappable. Only the completion callback acts; start, failure and
     * cancel do nothing.
     */
    private void UrlCallBack(final ImageView imageview, String url) {
        // Reads tipUrl directly.
        ExamApplication.imageLoader.loadImage(tipUrl,
                Utils.optionsnull, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        if (loadedImage != null) {
                            int originalwidth = loadedImage.getWidth();
                            int originalheigth = loadedImage.getHeight();
                            // Keeps the aspect ratio: for a 1080-pixel screen and a 750×300 image,
                            // 1080×300/750 gives a height of 432.
                            int view_heigth = (int)((float)(view_width  *  originalheigth) / originalwidth);

                            imageview.setVisibility(View.VISIBLE);
                            ViewGroup.LayoutParams layoutParams = mIvTip
                                    .getLayoutParams();
                            layoutParams.width = view_width;
                            layoutParams.height = view_heigth;

                            android.graphics.drawable.Drawable drawable = new BitmapDrawable(
                                    loadedImage);
                            // The drawable bounds match the new layout size, so the background
                            // fills the stretched view.
                            drawable.setBounds(new Rect(0, 0, view_width,
                                    view_heigth));
                            imageview.setBackgroundDrawable(drawable);
                            imageview.setLayoutParams(layoutParams);

                            // The click listener is set only after a successful load, so the
                            // banner does nothing before its image appears.
                            mIvTip.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Only users who have not bought, with a tip link containing
                                    // "http", are sent anywhere.
                                    if (orderState != 1
                                            && tipHref != null
                                            && tipHref
                                            .contains("http")) {
                                        AdIntentType type = new AdIntentType();
                                        // MessageFormat fills placeholders {0}, {1} and {2} in
                                        // tipHref with three account fields, in order: subject id,
                                        // user name, then password.
                                        type.adUrl = MessageFormat.format(
                                                tipHref, ExamApplication
                                                        .getAccountInfo().subjectId,
                                                ExamApplication.getAccountInfo().userName,
                                                ExamApplication
                                                        .getAccountInfo().password);
                                        type.displayTitle = ExamApplication
                                                .getAccountInfo().displayTitle;
                                        type.subjectId = ExamApplication
                                                .getAccountInfo().subjectId;
                                        Intent i = new Intent();
                                        i.putExtra("Type", "BigData");
                                        i.putExtra("Url", type.adUrl);
                                        i.setClass(UpScoreActivity.this,
                                                WebviewActivity.class);
                                        // Uses request code Sucess, so closing the web screen
                                        // reloads this one.
                                        startActivityForResult(i, Sucess);
                                        overridePendingTransition(
                                                R.anim.animation_right_in,
                                                R.anim.animation);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
    }

    /**
     * Runs the network fetch and JSON parsing off the UI thread. It writes the scalar fields and
     * mList2Cache directly and passes the paper list in the message; every outcome ends in exactly
     * one message to mHandler.
     */
    class ExamSprintRunnable implements Runnable {
        @Override
        public void run() {
            String url = getExamSprintURL();
            try {
                HttpDownload httpDownload = new HttpDownload(url);
                String str = httpDownload.getContent();
                JSONObject json = new JSONObject(str);
                // Any MsgCode other than 1, including a missing one (optInt gives 0), is treated
                // as failure.
                if (json.optInt("MsgCode") == 1) {
                    // getInt, getDouble and getString throw when a key is missing, and the catch
                    // below turns that into a Failed message.
                    totalNumber = json.getInt("LimitCount");
                    remainNumber = json.getInt("RemainCount");
                    orderState = json.getInt("OrderState");
                    price = json.getDouble("Price");
                    explan = json.getString("Explan");
                    tipHref = json.getString("TipHref");
                    expireDesc = json.getString("ExpireDesc");
                    tipUrl = json.getString("TipUrl");
                    strHtml = json.getString("StrHtml");
                    // optJSONArray gives null when "Papers" is absent; the loop then throws and
                    // the catch reports failure.
                    JSONArray papersJson = json.optJSONArray("Papers");
                    List<ExamSprintInfo> listCache = new ArrayList<ExamSprintInfo>();
                    // Per-paper fields use opt* getters, so a missing field becomes 0 or an empty
                    // string instead of failing the load.
                    for (int i = 0; i < papersJson.length(); i++) {
                        ExamSprintInfo info = new ExamSprintInfo();
                        JSONObject jsonObjectPaers = papersJson
                                .getJSONObject(i);
                        info.setAreaId(jsonObjectPaers
                                .optInt("AreaId"));
                        info.setAverage(jsonObjectPaers
                                .optInt("Average"));
                        info.setDifficultyFactor(jsonObjectPaers
                                .optString("DifficultyFactor"));
                        info.setExamDuration(jsonObjectPaers
                                .optString("ExamDuration"));
                        info.setExamUserCount(jsonObjectPaers
                                .optInt("ExamUserCount"));
                        info.setFinishCount(jsonObjectPaers
                                .optInt("FinishCount"));
                        info.setIsGenerate(jsonObjectPaers
                                .optInt("IsGenerate"));
                        info.setIsRecommend(jsonObjectPaers
                                .optInt("IsRecommend"));
                        info.setPaperId(jsonObjectPaers.optInt("PaperId"));
                        info.setPrice(jsonObjectPaers.optInt("Price"));
                        info.setQuestionsCount(jsonObjectPaers
                                .optInt("QuestionsCount"));
                        info.setScore(jsonObjectPaers.optString("Score"));
                        info.setSubjectId(jsonObjectPaers
                                .optInt("SubjectId"));
                        info.setUnFinishCount(jsonObjectPaers
                                .optInt("UnFinishCount"));
                        info.setPaperName(jsonObjectPaers
                                .optString("PaperName"));
                        info.setOrderState(jsonObjectPaers
                                .optInt("OrderState"));
                        info.setExamPaperType(jsonObjectPaers.optInt("ExamPaperType"));
                        // The display and expiry date strings are stored as begin and end times;
                        // getView later parses them as "yyyy-MM-dd HH:mm:ss".
                        info.setBeginTime(jsonObjectPaers.optString("ShowDateFormat"));
                        info.setEndTime(jsonObjectPaers.optString("ExpireDateFormat"));
                        listCache.add(info);
                    }

                    //广告列表 TopicAds
                    JSONArray array2 = json.optJSONArray("TopicAds");
                    // A new list is assigned, not cleared, so the handler copies from a complete
                    // list. The reference is swapped from this thread and read by the handler.
                    mList2Cache = new ArrayList<ExamData>();
                    for (int i = 0; i < array2.length(); i++) {
                        JSONObject object = array2.getJSONObject(i);
                        ExamData data = new ExamData();
                        data.nameTag = object.getString("TipText");
                        data.urlTag = object.getString("TipHref");
                        mList2Cache.add(data);
                    }

                    // The paper list goes in msg.obj; the handler copies it into mList on the UI
                    // thread.
                    Message msg = new Message();
                    msg.what = Sucess;
                    msg.obj = listCache;
                    mHandler.sendMessage(msg);
                } else {
                    mHandler.sendEmptyMessage(Failed);
                }
            } catch (Exception e) {
                // Any parsing or network exception is logged and reported as a load failure.
                e.printStackTrace();
                mHandler.sendEmptyMessage(Failed);
            }
        }

        /**
         * 获取提分密卷列表URL
         */
        private String getExamSprintURL() {
            String url = String
                    .format(getString(R.string.url_exam_upscore));
            return url;
        }
    }


    /**
     * Returns 1 if any paper in mList has order state 1, otherwise 0, including when the list is
     * empty.
     */
    private int getOrderPaperState() {
        for (int i = 0; i < mList.size(); i++) {
            ExamSprintInfo item = mList.get(i);
            if (item.getOrderState() == 1) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Wraps a number in red font markup, left-padding values under 10 with a zero: 7 gives "07"
     * and 12 gives "12".
     */
    public String getStr(long diff) {
        String text = "";
        if (diff < 10) {
            text = "<font color='#FF0000'>0" + diff + "</font>";
        } else {
            text = "<font color='#FF0000'>" + diff + "</font>";
        }
        return text;
    }

    /**
     * Binds mList to rows showing the paper name and difficulty, with a practice button whose icon
     * and title color depend on orderState.
     */
    class ExamPrintAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // The item is read before the view is reused, and the final reference is captured by
            // the click listener below.
            final ExamSprintInfo examSprintInfo = mList.get(position);
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(UpScoreActivity.this)
                        .inflate(R.layout.adapter_simulation_item, null);
                holder.TvTitle = (TextView) convertView
                        .findViewById(R.id.text_title);
                holder.TextDifficulty = (TextView) convertView
                        .findViewById(R.id.text_difficulty);
                holder.TvExcise = (TextView) convertView
                        .findViewById(R.id.tv_excise);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            examSprintInfo.getFinishCount();
            examSprintInfo.getUnFinishCount();
            // Bought papers get the normal practice icon and dark title; others get the disabled
            // icon and gray title. The title color is changed only in day mode.
            if (orderState == 1) {
                Drawable dra = getResources().getDrawable(
                        R.drawable.btn_practice_normal);
                holder.TvExcise.setCompoundDrawablesWithIntrinsicBounds(null,
                        null, dra, null);
                if (!ConfigExam.bNightMode)
                    holder.TvTitle.setTextColor(getResources().getColor(
                            R.color.yj_black_three));
            } else {
                Drawable dra = getResources().getDrawable(
                        R.drawable.btn_practice_normal_disable);
                holder.TvExcise.setCompoundDrawablesWithIntrinsicBounds(null,
                        null, dra, null);
                if (!ConfigExam.bNightMode)
                    holder.TvTitle.setTextColor(getResources().getColor(
                            R.color.yj_gray_one));
            }
            // Parsing stores into the activity-wide endDate and beginDate. The buy button uses
            // endDate to build its duration text, so it needs at least one row bound. If parsing
            // fails, both keep their previous values.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                endDate = sdf.parse(examSprintInfo.getEndTime());
                beginDate = sdf.parse(examSprintInfo.getBeginTime());
            } catch (ParseException e1) {
                e1.printStackTrace();
            }
            String strDifficulty = "难度:" + examSprintInfo.getDifficultyFactor();
            holder.TvTitle.setText(examSprintInfo.getPaperName());
            holder.TextDifficulty.setText(strDifficulty);
            // The practice button repeats the row-click rules, so a tap on the button and a tap on
            // the row behave the same.
            holder.TvExcise.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                        // Not bought shows the toast; -1, before any successful load, does
                        // nothing.
                        if (orderState == 0) {
                            MyToast.show(getApplicationContext(), "请先购买", Toast.LENGTH_SHORT);
                        } else if (orderState != -1) {
                            mExamSprintInfo = examSprintInfo;
                            Bundle bundle = new Bundle();
                            bundle.putInt("SubjectID", ExamApplication.getAccountInfo().subjectId);
                            bundle.putInt("PaperId", mExamSprintInfo.getPaperId());
                            bundle.putString("DisplayTitle", "提分密卷");
                            bundle.putInt("ExamType",35);
                            bundle.putString("ParseMark", "PaperResult");
                            IntentUtil.startDisplayPapersAcitvity(UpScoreActivity.this, bundle);
                        }

                }
            });
            return convertView;
        }
    }

    /**
     * Caches the paper row's three text views in the row's tag so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView TvExcise, TvTitle, TextDifficulty;
    }

    /**
     * One topic entry: the text shown and the link opened by startWeb.
     */
    class ExamData{
        public String nameTag;
        public String urlTag;
    }

    /**
     * Binds mList2 to topic rows. Icon and title color depend on whether the user has bought
     * (orderState not 0) and on night mode.
     */
    class ExamAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mList2.size();
        }

        @Override
        public Object getItem(int position) {
            return mList2.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder2 holder2;
            final ExamData examSprintInfo = mList2.get(position);
            if (convertView == null) {
                holder2 = new ViewHolder2();
                convertView = LayoutInflater.from(UpScoreActivity.this)
                        .inflate(R.layout.adapter_sprint_item, null);
                holder2.TvTitle = (TextView) convertView
                        .findViewById(R.id.text_title);
                holder2.TvExcise = (TextView) convertView
                        .findViewById(R.id.tv_excise);
                convertView.setTag(holder2);
            } else {
                holder2 = (ViewHolder2) convertView.getTag();
            }
            // Not bought shows a plain arrow; the day mode title turns gray, and the night mode
            // title takes the dark text color.
            if (orderState == 0 ) {
                if(ConfigExam.bNightMode){
                    holder2.TvTitle.setTextColor(getResources().getColor(
                            R.color.yj_black_three));
                    Drawable dra = getResources().getDrawable(
                            R.drawable.arrow_right_night);
                    holder2.TvExcise
                        .setCompoundDrawablesWithIntrinsicBounds(null,
                                null, dra, null);
                }else {
                    Drawable dra = getResources().getDrawable(
                            R.drawable.forward);
                    holder2.TvExcise
                            .setCompoundDrawablesWithIntrinsicBounds(null,
                                    null, dra, null);
                    holder2.TvTitle.setTextColor(getResources().getColor(
                            R.color.yj_gray_one));
                }
            } else {
                // Any state other than 0 gets the highlighted icon and a blue title, in the shade
                // for the current mode.
                if(ConfigExam.bNightMode){
                    String colorSign = "#264d87";
                    holder2.TvTitle.setTextColor(Color.parseColor(colorSign));
                    Drawable dra = getResources().getDrawable(
                            R.drawable.exam_right_night);
                    holder2.TvExcise
                        .setCompoundDrawablesWithIntrinsicBounds(null,
                                null, dra, null);
                }else {
                    Drawable dra = getResources().getDrawable(
                            R.drawable.exam_right_light);
                    holder2.TvExcise
                            .setCompoundDrawablesWithIntrinsicBounds(null,
                                    null, dra, null);
                    String colorSign = "#157efb";
                    holder2.TvTitle.setTextColor(Color.parseColor(colorSign));
                }
            }
            // Only the topic text is bound; the link is read from mList2 in the row-click
            // listener.
            holder2.TvTitle.setText(examSprintInfo.nameTag);

            return convertView;
        }
    }

    class ViewHolder2 {
        TextView TvExcise, TvTitle;
    }

    /**
     * Handles the back arrow, the buy button and the reload button registered in initView and
     * findViewById.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.checked_left:
                onBackTopPressed();
                break;
            case R.id.btn_test_buy:
                // Sold out is checked first, so a zero remaining count only shows the toast and
                // never opens payment.
                if (remainNumber == 0) {// 提分密卷已售罄
                    MyToast.show(getApplicationContext(), "已售罄", Toast.LENGTH_SHORT);
                    break;
                }
                // The payment screen needs a paper id, taken from the first paper, so nothing
                // happens until a list has loaded.
                if (mList == null || mList.size() == 0) {
                    return;
                }
                Intent upgradeIntent = new Intent(UpScoreActivity.this,
                        SecurePayInfoActivity.class);
                upgradeIntent.putExtra("Price", price);
                upgradeIntent.putExtra("PaperId", mList.get(0).getPaperId());
                // ItemType 2 is passed along with the price and the first paper's id to identify
                // this purchase to the payment screen.
                upgradeIntent.putExtra("ItemType", 2);

                upgradeIntent.putExtra("Explan", explan);
                upgradeIntent.putExtra("ExpireDesc", expireDesc);
                // Requires dates parsed by getView; before any row is bound the button silently
                // does nothing.
                if (endDate == null || beginDate == null) {
                    return;
                }
                // The duration runs from today to the last parsed paper's end date, e.g.
                // "2024年01月05日 至 2024年03月31日" style text.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
                upgradeIntent.putExtra("duration",
                        sdf.format(new Date()) + " 至 " + sdf.format(endDate));
                // Forwards the exam name from the intent that started this activity.
                upgradeIntent.putExtra("currentExamName",
                        getIntent().getExtras().getString("currentExamName"));
                // Request code Sucess makes a return from payment reload the list, so the new
                // order state is picked up.
                startActivityForResult(upgradeIntent, Sucess);
                overridePendingTransition(R.anim.animation_right_in,R.anim.animation);
                break;

            case R.id.reLoading:
                onReLoading();
                break;
        }
    }

    /**
     * Hides the error panel and repeats the same load as initData, with the loading dialog shown
     * again.
     */
    private void onReLoading() {
        mViewNetworkErro.setVisibility(View.GONE);
        mMyDialog.show();
        Utils.executeTask(new ExamSprintRunnable());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every screen this activity starts uses request code Sucess, so returning from any of
        // them refetches the data, whatever the result code.
        if (requestCode == Sucess) {
            Utils.executeTask(new ExamSprintRunnable());
        }
    }
}
