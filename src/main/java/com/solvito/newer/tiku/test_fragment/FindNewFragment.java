/*
 * Builds the discovery screen: onCreateView inflates the layout, wires most buttons to the
 * fragment's own onClick switch, and then lets ButterKnife bind the daka card, its container and
 * detail text, and the VIP-center button. onActivityCreated runs after the view exists and loads
 * the community-entry config (a cached copy first, then a network refresh), fills in the exam
 * countdown, and fills the daka summary from HomeActivity. Each onResume starts background checks
 * whose results reach the UI through runOnUiThread or mHandler. IsResultVisible carries the
 * score-query status from one check into the decision to fetch the red point. Most click actions
 * record a MobclickAgent event and pass through TouristManager with a ClickListener callback.
 */
package com.solvito.newer.tiku.test_fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.solvito.newer.tiku.BaseFragment;
import com.solvito.tiku.ExamApplication;
import com.solvito.newer.tiku.scoreinquire.ScoreInquireActivity;
import com.solvito.newer.tiku.test_activity.AlarmListActivity;
import com.solvito.newer.tiku.test_activity.AppRecommmedActivity;
import com.solvito.newer.tiku.test_activity.CouponAcitvity;
import com.solvito.newer.tiku.test_activity.HomeActivity;
import com.solvito.newer.tiku.test_activity.MemberActivity;
import com.solvito.newer.tiku.test_activity.MicrocommunityActivity;
import com.solvito.newer.tiku.test_activity.TestGodActivity;
import com.solvito.newer.tiku.test_activity.WebviewActivityTest;
import com.solvito.newer.tiku.test_activity.WxStudyInfoActivity;
import com.solvito.newer.tiku.tools.TouristManager;
import com.solvito.newer.tiku.wanneng.WanNengHomeActivity;
import com.solvito.newer.tiku.wanneng.WanNengSearchActivity;
import com.solvito.tiku.config.VersionConfig;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.live.vod.LiveVodMainActivity;
import com.solvito.tiku.util.IntentUtil;
import com.solvito.tiku.util.LogUtil;
import com.solvito.tiku.util.MySharedPreferences;
import com.solvito.tiku.util.Utils;
import com.solvito.wantiku.R;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发现页面类
 *
 */
public class FindNewFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Found with findViewById in onCreateView and valid only while that inflated view is alive.
     */
    private Button btn_search, btn_lucky, btn_recommend, btn_app_extension, btn_kaoshen, btn_alarm, btn_community, btn_examtime, btn_vip;
    private Button mBtnWxStudyInfo;
    private View mainView;
    private RelativeLayout layout_result_inquiry;
    private TextView red_point;
    /**
     * Starts true and is changed only on the UI thread by StatusConfigRunnable; onResume requests
     * the red-point status only while it is true.
     */
    private boolean IsResultVisible = true;
    /**
     * Set in onActivityCreated; background runnables and click callbacks use it, so it is null
     * before that callback.
     */
    private Activity mainActity;
    /**
     * Message codes for mHandler: SUCCESS shows red_point and FAILED hides it; any other what
     * value leaves it unchanged.
     */
    public int SUCCESS = 0x0011;
    public int FAILED = 0x0022;
    private View line_m;
    private LayoutInflater inflater;
    /**
     * Filled by ButterKnife.inject at the end of onCreateView, so these four fields are null
     * before that point and are not set by findViewById.
     */
    @InjectView(R.id.card_daka)
    CardView mDakaCard;
    @InjectView(R.id.rl_daka_container)
    RelativeLayout mDakaContainer;
    @InjectView(R.id.tv_daka_detail)
    TextView mDakaDetail;
    @InjectView(R.id.btn_vip_center)
    Button mButtonVipCenter;

    /**
     * Created with the no-argument constructor, so it handles messages on the looper of the thread
     * that builds the fragment; the worker in IsGetUserCheckScoreInfoRunnable posts here instead
     * of touching red_point itself.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == SUCCESS) {
                red_point.setVisibility(View.VISIBLE);
            } else if (msg.what == FAILED) {
                red_point.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires the host to be a HomeActivity; the view fields used below were set in
        // onCreateView, which runs before this callback.
        mainActity = (HomeActivity) getActivity();
        initLuckyShow();
        // The stored exam date is keyed by ExamTime_ followed by VersionConfig.getSubjectParent();
        // a missing value reaches getShengYuDays as an empty string.
        btn_examtime.setText("距考试倒计时" + HomeActivity.getShengYuDays(MySharedPreferences.getMySharedPreferences(mainActity).getValue("ExamTime_" + VersionConfig.getSubjectParent(), "")) + "天");
        refreshDakaView(mainActity);
    }

    /**
     * Does nothing unless the activity is a HomeActivity and the fragment is attached. An empty
     * dakaData map hides both the container and the line_m divider.
     */
    public void refreshDakaView(Activity mainActity) {
        if (mainActity instanceof HomeActivity && isAdded()) {
            HomeActivity homeActivity = (HomeActivity) mainActity;
            Map<String, Integer> dakaData = homeActivity.dakaData;
            if (dakaData.size() > 0) {
                mDakaContainer.setVisibility(View.VISIBLE);
                line_m.setVisibility(View.VISIBLE);
                // String.valueOf receives an Integer here, so a missing key yields the text "null"
                // (length 4), and the span offsets below follow that length.
                String TotalJoinCount = String.valueOf(dakaData.get("TotalJoinCount"));
                String TodayCheckInCount = String.valueOf(dakaData.get("TodayCheckInCount"));
                SpannableString dakaString = new SpannableString("共有 " + TotalJoinCount + " 人参加\n今日 " + TodayCheckInCount + " 人打卡");
                ForegroundColorSpan joinInColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.new_head_bg));
                // The prefix "共有 " is three chars, so the first count spans [3, 3 + n); with
                // TotalJoinCount "120" that is 3 to 6.
                dakaString.setSpan(joinInColorSpan, 3, TotalJoinCount.length() + 3, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                ForegroundColorSpan todayColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.new_head_bg));
                // The text between the counts (a space, 人参加, a newline, 今日 and a space) is eight
                // chars, so the second count starts at 3 + n + 8 = n + 11; with "120" and "45" it
                // spans 14 to 16.
                dakaString.setSpan(todayColorSpan, TotalJoinCount.length() + 11, TotalJoinCount.length() + 11 + TodayCheckInCount.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                mDakaDetail.setText(dakaString);
            } else {
                mDakaContainer.setVisibility(View.GONE);
                line_m.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so no container applies layout params from the root element.
        mainView = inflater.inflate(R.layout.new_fragment_find, null);
        this.inflater = inflater;
        btn_search = (Button) mainView.findViewById(R.id.btn_search);
        btn_recommend = (Button) mainView.findViewById(R.id.btn_recommend);
        btn_community = (Button) mainView.findViewById(R.id.btn_community);
        btn_kaoshen = (Button) mainView.findViewById(R.id.btn_kaoshen);
        btn_vip = (Button) mainView.findViewById(R.id.btn_vip);
        layout_result_inquiry = (RelativeLayout) mainView.findViewById(R.id.layout_result_inquiry);
        red_point = (TextView) mainView.findViewById(R.id.red_point);
        line_m = mainView.findViewById(R.id.line_m);
        btn_alarm = (Button) mainView.findViewById(R.id.btn_alarm);
        btn_examtime = (Button) mainView.findViewById(R.id.btn_examtime);
        btn_lucky = (Button) mainView.findViewById(R.id.btn_lucky);
        btn_app_extension = (Button) mainView.findViewById(R.id.btn_app_extension);
        mBtnWxStudyInfo = (Button) mainView.findViewById(R.id.btn_get_wx_study_info);
        // Each button wired here routes to onClick below by view id; the daka card and the
        // VIP-center button get their listeners from ButterKnife instead.
        mBtnWxStudyInfo.setOnClickListener(this);
        btn_search.setOnClickListener(this);
        btn_recommend.setOnClickListener(this);
        btn_community.setOnClickListener(this);
        btn_app_extension.setOnClickListener(this);
        btn_alarm.setOnClickListener(this);
        btn_examtime.setOnClickListener(this);
        btn_lucky.setOnClickListener(this);
        btn_kaoshen.setOnClickListener(this);
        btn_vip.setOnClickListener(this);

        layout_result_inquiry.setOnClickListener(this);
        // Can run before ButterKnife.inject because it only uses btn_app_extension, which
        // findViewById has already set.
        disallowAppExtensionMarkets();
        // Must stay before the return: refreshDakaView and refreshVipView dereference the fields
        // it injects.
        ButterKnife.inject(this, mainView);
        return mainView;
    }

    /**
     * Hides the app-extension button when the UMENG_CHANNEL meta value matches one of the listed
     * channel names, ignoring case; a missing value leaves the button visible.
     */
    private void disallowAppExtensionMarkets() {
        String appMarket = Utils.getMetaValue(getContext(), "UMENG_CHANNEL");
        String[] disallowAppExtensionMarkets = new String[]{"Vivo", "near", "Oppo"};
        if (appMarket != null) {
            for (String disallowMarket : disallowAppExtensionMarkets) {
                if (appMarket.equalsIgnoreCase(disallowMarket)) {
                    btn_app_extension.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Launches a WeChat mini program page with the current subject and area as query parameters;
     * the injector binds it to the daka card.
     */
    @OnClick(R.id.card_daka)
    public void dakaMiniProgram() {
        MobclickAgent.onEvent(mainActity, "v3_find_daka");
        // Area values depend on the subject parent: 432 sends the province id and "0", 715 sends 0
        // and the ShiYeDW area id, and any other id keeps 0 and "0".
        int UserAreaId = 0;
        String shiyedanwei = "0";
        if (ExamApplication.subjectParentId == 432) {
            UserAreaId = ExamApplication.getProvinceID();
            shiyedanwei = "0";
        } else if (ExamApplication.subjectParentId == 715) {
            UserAreaId = 0;
            shiyedanwei = ExamApplication.getShiYeDWAreID();
        }
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        String APP_ID = VersionConfig.getShareIds()[2];
        // The third entry of VersionConfig.getShareIds() is used as the WeChat app id.
        IWXAPI api = WXAPIFactory.createWXAPI(getContext(), APP_ID);

        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "gh_000000000000"; // 填小程序原始id
        // Parameters are appended after IsShare=1 in a fixed order; the Token pair appears only
        // for non-tourist accounts, e.g.
        // ...?IsShare=1&Token=...&SubjectParentId=432&SubjectLevel=...
        String path = "packageClock/pages/clockThemeList/clockThemeList?IsShare=1";

        // The same tourist flag decides below whether the log line needs the token masked.
        if (!ExamApplication.getAccountInfo().isTourist) {
            path += "&Token=" + ExamApplication.Token;
        }
        path += "&SubjectParentId=" + ExamApplication.subjectParentId;
        path += "&SubjectLevel=" + ExamApplication.getSubjectLevel();
        path += "&SubjectId=" + ExamApplication.getSubjectID();
        path += "&SubjectParentName=" + ExamApplication.subjectParentName;
        path += "&SubjectName=" + ExamApplication.getExamSubjectName();
        path += "&UserAreaId=" + UserAreaId;
        path += "&InstitutionAreaId=" + shiyedanwei;
        // 日志中不输出 Token
        LogUtil.print("FindNewFragment ", ExamApplication.getAccountInfo().isTourist ? path
                : path.replace("&Token=" + ExamApplication.Token, "&Token=***"));
        // 拉起小程序页面的可带参路径
        req.path = path;

        // 可选打开 开发版，体验版和正式版
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        api.sendReq(req);

        // After the request is sent, hides the welfare badge on the host HomeActivity.
        if (mainActity instanceof HomeActivity) {
            ((HomeActivity) mainActity).setFuliBadgeVisible(View.GONE, true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both checks go through Utils.executeTask; StatusConfigRunnable updates IsResultVisible
        // and the score-query entry on the UI thread.
        Utils.executeTask(new StatusConfigRunnable());
        // Reads the flag as the last applied status update left it, or true if none has been
        // applied yet.
        if (IsResultVisible) {
            Utils.executeTask(new IsGetUserCheckScoreInfoRunnable());
        }
        // Runs directly on the UI thread on each resume, with no network call.
        refreshVipView();
    }

    /**
     * Parses the cached JSON under guagua_<subjectParentId> at once on the calling thread, then a
     * background download replaces it. The cache is written only after the fresh content parses
     * without throwing, so a bad response keeps the old copy.
     */
    private void initLuckyShow() {
        String value = MySharedPreferences.getMySharedPreferences(mainActity).getValue("guagua_"
                + ExamApplication.subjectParentId, "");
        if (!"".equals(value)) {
            try {
                parserGuaGua(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Utils.executeTask(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpDownload httpDownload = new HttpDownload(getLuckyShowURL());
                    String strContent = httpDownload.getContent();
                    parserGuaGua(strContent);
                    // 保存到 SharedPreferences 中
                    MySharedPreferences.getMySharedPreferences(mainActity).setValue("guagua_"
                            + ExamApplication.subjectParentId, strContent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            private String getLuckyShowURL() {
                // getString needs an attached fragment; a failure here lands in the catch above,
                // and nothing is cached.
                return getString(R.string.url_lucky_funcs);
            }
        });
    }

    /**
     * Only a MsgCode of 1 is read. Each Funcs entry with FuncType 200 posts a UI update that shows
     * btn_community and stores its FuncHref as the tag, so with several such entries the last
     * posted href wins. With no such entry, or with another MsgCode, the button is hidden directly
     * on the calling thread.
     */
    protected void parserGuaGua(String strContent) throws Exception {
        System.out.println("shequ:" + strContent);
        boolean has200 = false;
        // Malformed JSON or a missing Funcs array throws to the caller; both callers catch the
        // exception and print it.
        final JSONObject jsonObject = new JSONObject(strContent);
        if (jsonObject.optInt("MsgCode") == 1) {
            JSONArray jsonArray = jsonObject.getJSONArray("Funcs");
            for (int i = 0; i < jsonArray.length(); i++) {
                final JSONObject jsonFuncs = jsonArray.getJSONObject(i);
                if (jsonFuncs.optInt("FuncType") == 200) {
                    has200 = true;
                    // mainActity must already be set, which onActivityCreated does before it calls
                    // initLuckyShow.
                    mainActity.runOnUiThread(new Runnable() {
                        public void run() {
                            btn_community.setVisibility(View.VISIBLE);
                            btn_community.setTag(jsonFuncs.optString("FuncHref"));
                        }
                    });
                }
            }
        }
        if (!has200) {
            btn_community.setVisibility(View.GONE);
        }
    }

    /**
     * Dispatches by view id for the views registered in onCreateView; ids without a case are
     * ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_examtime:
                // Most cases hand the real action to TouristManager as a ClickListener. The
                // numeric and boolean arguments are passed through as they stand, and the search,
                // recommend and lucky cases also pass a login prompt.
                TouristManager.onClick(getActivity(), 3, 0, false, new TouristManager.ClickListener() {
                            @Override
                            public void onClick() {
                                MobclickAgent.onEvent(mainActity, "V3_btn_examtime");
                                // 显示时间
                                ((HomeActivity) mainActity).showDateDialog(true, MySharedPreferences.getMySharedPreferences(mainActity).getValue("ExamTime_" + VersionConfig.getSubjectParent(), ""), btn_examtime);
                            }
                        }
                        , -1);

                break;
            case R.id.btn_alarm:
                TouristManager.onClick(getActivity(), 3, 0, false, new TouristManager.ClickListener() {
                            @Override
                            public void onClick() {
                                MobclickAgent.onEvent(mainActity, "V3_btn_alarm");
                                startActivity(new Intent(mainActity, AlarmListActivity.class));
                            }
                        }
                        , -1);
                break;

            // Score query opens directly, without the TouristManager gate.
            case R.id.layout_result_inquiry:
                MobclickAgent.onEvent(getActivity(), "score_query_entry");
                ScoreInquireActivity.show(getActivity());
                break;
            case R.id.btn_search:
                TouristManager.onClick(getActivity(), 3, 0, true, "登录/注册后即可搜索题目。", new TouristManager.ClickListener() {
                            @Override
                            public void onClick() {
                                MobclickAgent.onEvent(getActivity(), "V3_TopicSearch");
                                startActivity(new Intent(mainActity, WanNengSearchActivity.class));
                            }
                        }
                        , -1);
                break;
            case R.id.btn_vip:
                // An empty sMingtianUrl opens live VOD through the gate; otherwise a web view
                // opens directly with source w_a_dvb.
                if (TextUtils.isEmpty(ExamApplication.sMingtianUrl)) {
                    TouristManager.onClick(getActivity(), 2, 8, false, new TouristManager.ClickListener() {
                                @Override
                                public void onClick() {
                                    MobclickAgent.onEvent(getActivity(), "V3_live_btn_openvip");
                                    startActivity(new Intent(getActivity(), LiveVodMainActivity.class));
                                }
                            }
                            , -1);
                } else {
                    Intent intent = new Intent(getActivity(), WebviewActivityTest.class);
                    intent.putExtra("source", "w_a_dvb");
                    startActivity(intent);
                }

                break;
            // Opens directly, like the score query, and only records the event.
            case R.id.btn_get_wx_study_info:
                MobclickAgent.onEvent(getActivity(), "find_get_study_data");
                WxStudyInfoActivity.show(getActivity());
                break;
            case R.id.btn_recommend:
                TouristManager.onClick(getActivity(), 3, 0, true, "登录/注册后即可参与有奖活动。", new TouristManager.ClickListener() {
                    @Override
                    public void onClick() {
                        MobclickAgent.onEvent(getActivity(), "V3_SettingRecommendMine");
                        startActivity(new Intent(mainActity, CouponAcitvity.class));
                    }
                }, -1);
                break;
            case R.id.btn_lucky:
                TouristManager.onClick(getActivity(), 3, 0, true, "登录/注册后即可参与幸运活动。", new TouristManager.ClickListener() {
                    @Override
                    public void onClick() {
                        MobclickAgent.onEvent(mainActity, "V3_XYEvent");
                        Bundle Luckybundle = new Bundle();
                        // The URL is read from btn_lucky's tag and cast to String; a null tag
                        // passes null.
                        Luckybundle.putString("LuckyURL", (String) btn_lucky.getTag());
                        IntentUtil.startLuckyEventActivity(mainActity, Luckybundle);
                    }
                }, -1);
                break;
            case R.id.btn_kaoshen:
                TouristManager.onClick(getActivity(), 3, 0, false, new TouristManager.ClickListener() {
                            @Override
                            public void onClick() {
                                MobclickAgent.onEvent(mainActity, "btn_findNew_kaoshen");
                                startActivity(new Intent(mainActity, TestGodActivity.class));
                            }
                        }
                        , -1);
                break;
            case R.id.btn_app_extension:
                TouristManager.onClick(getActivity(), 3, 0, false, new TouristManager.ClickListener() {
                            @Override
                            public void onClick() {
                                MobclickAgent.onEvent(mainActity, "V3_btn_app_extension");
                                startActivity(new Intent(mainActity, AppRecommmedActivity.class));
                            }
                        }
                        , -1);
                break;
            case R.id.btn_community:
                TouristManager.onClick(getActivity(), 3, 0, false, new TouristManager.ClickListener() {
                    @Override
                    public void onClick() {
                        MobclickAgent.onEvent(mainActity, "V3_XYWeiSheQu");
                        Bundle SheQubundle = new Bundle();
                        // Uses the FuncHref tag stored by parserGuaGua.
                        SheQubundle.putString("SheQuURL", (String) btn_community.getTag());
                        Intent intent = new Intent(mainActity,
                                MicrocommunityActivity.class);
                        intent.putExtras(SheQubundle);
                        mainActity.startActivity(intent);
                        // The slide animation is applied right after startActivity, which
                        // overridePendingTransition requires to take effect.
                        mainActity.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
                    }
                }, -1);
                break;
        }
    }

    /**
     * 刷新考试时间
     */
    public void refresh() {
        // Updates the countdown only once the view exists and the fragment is attached. The
        // package name picks which activity computes the days, and other package names leave the
        // text unchanged.
        if (btn_examtime != null && isAdded()) {
            String packageName = Utils.getPackageName();
            if ("wannengku".equalsIgnoreCase(packageName)) {
                btn_examtime.setText("距考试倒计时" + WanNengHomeActivity.getShengYuDays(MySharedPreferences.getMySharedPreferences(mainActity).getValue("ExamTime_" + VersionConfig.getSubjectParent(), "")) + "天");
            } else if ("wantiku".equalsIgnoreCase(packageName)) {
                btn_examtime.setText("距考试倒计时" + HomeActivity.getShengYuDays(MySharedPreferences.getMySharedPreferences(mainActity).getValue("ExamTime_" + VersionConfig.getSubjectParent(), "")) + "天");
            }
        }
        // Also reloads the community-entry config, independently of the countdown check.
        if (isAdded()) {
            initLuckyShow();
        }
    }

    /**
     * Shows the VIP-center button only when VipPrivilege and its getPris() list both exist and the
     * list is non-empty; when the fragment is detached, it does nothing.
     */
    public void refreshVipView() {
        if (isAdded()) {
            if (ExamApplication.VipPrivilege != null && ExamApplication.VipPrivilege.getPris() != null && ExamApplication.VipPrivilege.getPris().size() != 0) {
                mButtonVipCenter.setVisibility(View.VISIBLE);
            } else {
                mButtonVipCenter.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opens MemberActivity with argument 1; the injector binds this to btn_vip_center.
     */
    @OnClick(R.id.btn_vip_center)
    void GoToVipCenter() {
        MemberActivity.show(getActivity(), 1);
    }

    // 发现-查分红点
    class IsGetUserCheckScoreInfoRunnable implements Runnable {
        /**
         * Reads the url_IsGetUserCheckScoreInfo string; getString needs the fragment attached,
         * which run checks first.
         */
        private String getExerciseCountURL() {
            return getString(R.string.url_IsGetUserCheckScoreInfo);
        }

        @Override
        public void run() {
            // Skips the request if the fragment is detached. Only S == 1 with Data == 1 sends
            // SUCCESS; any other response, a parse error or a download failure sends FAILED, which
            // hides the red point.
            if (isAdded()) {
                String url = getExerciseCountURL();
                try {
                    HttpDownload download = new HttpDownload(url);
                    String content = download.getContent();
                    JSONObject jsonObject = new JSONObject(content);
                    if (jsonObject.optInt("S") == 1) {
                        int data = jsonObject.optInt("Data");
                        if (data == 1) {
                            mHandler.sendEmptyMessage(SUCCESS);
                        } else {
                            mHandler.sendEmptyMessage(FAILED);
                        }
                    } else {
                        mHandler.sendEmptyMessage(FAILED);
                    }
                } catch (Exception e) {
                    mHandler.sendEmptyMessage(FAILED);
                    e.printStackTrace();
                }
            }
        }
    }

    // 发现-查分
    class StatusConfigRunnable implements Runnable {
        private String getExerciseCountURL() {
            // Reads the url_StatusConfig string; like the other runnable, it is called only after
            // the isAdded check.
            return getString(R.string.url_StatusConfig);
        }

        @Override
        public void run() {
            // Only S == 1 with Data == 1 shows the score-query entry and sets IsResultVisible;
            // every other outcome hides the entry and clears the flag. The flag is written inside
            // runOnUiThread, the same thread on which onResume reads it.
            if (isAdded()) {
                String url = getExerciseCountURL();
                try {
                    HttpDownload download = new HttpDownload(url);
                    String content = download.getContent();
                    JSONObject jsonObject = new JSONObject(content);
                    if (jsonObject.optInt("S") == 1) {
                        int data = jsonObject.optInt("Data");
                        if (data == 1) {
                            getActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    IsResultVisible = true;
                                    layout_result_inquiry.setVisibility(View.VISIBLE);
                                }
                            });
                        } else {
                            getActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    IsResultVisible = false;
                                    layout_result_inquiry.setVisibility(View.GONE);
                                }
                            });
                        }
                    } else {
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                IsResultVisible = false;
                                layout_result_inquiry.setVisibility(View.GONE);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Re-reads the activity and posts the update only if the fragment is still
                    // attached to one.
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                IsResultVisible = false;
                                layout_result_inquiry.setVisibility(View.GONE);
                            }
                        });
                    }
                    e.printStackTrace();
                }
            }
        }
    }
}
