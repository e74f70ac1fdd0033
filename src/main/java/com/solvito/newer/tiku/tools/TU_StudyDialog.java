/*
 * Full-screen login prompt dialog that shows itself as soon as it is constructed. The constructor
 * sets up the window and layout, initView fills in the title and up to four benefit lines
 * according to type, and onClick handles the close, login/register and study-data buttons. The
 * flag field, set only through the six-argument constructor, decides whether the user can dismiss
 * the dialog. With flag 1 it stays open until the close button is tapped, which also calls the
 * Listener's finish1.
 */
package com.solvito.newer.tiku.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solvito.newer.tiku.colorUi.widget.ColorTextView;
import com.solvito.tiku.activity.LoginPhoneActivity;
import com.solvito.newer.tiku.test_activity.WxStudyInfoActivity;
import com.solvito.wantiku.R;
import com.umeng.analytics.MobclickAgent;

public class TU_StudyDialog extends Dialog implements View.OnClickListener {
    private ImageView mClose;
    private ColorTextView mTitle;
    private LinearLayout layout1;
    private LinearLayout layout2;
    private LinearLayout layout3;
    private LinearLayout layout4;
    private ColorTextView text1;
    private ColorTextView text2;
    private ColorTextView text3;
    private ColorTextView text4;
    private Context mContext;
    /**
     * The value -1 is kept when the type is not replaced, and initView sends every type other than
     * 1 to 4 to the default text set.
     */
    private int type = -1;
    /**
     * Only the value 1 changes behaviour; the four-argument constructor leaves it at -1, which
     * acts like any other non-1 value.
     */
    private int flag = -1;
    private Listener listener;
    /**
     * Passed unchanged, together with statisticsType2, as extras to the login screen when
     * login/register is tapped.
     */
    private int statisticsType1;
    private int statisticsType2;


    private ColorTextView login_regist;
    private ColorTextView get_study_data;

    /**
     * Shorter form with no listener and flag -1, so back or an outside tap cancels the dialog and
     * every button dismisses it.
     */
    public TU_StudyDialog(Context context, int type, int statisticsType1, int statisticsType2) {
        super(context, R.style.upgrade_dialog);
        this.mContext = context;
        this.type = type;
        this.statisticsType1 = statisticsType1;
        this.statisticsType2 = statisticsType2;
        // requestWindowFeature has to come before setContentView, as Android requires for window
        // features; after that the window is stretched to fill the screen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setLayout(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        setContentView(R.layout.view_tu_study_dialog);
        setCanceledOnTouchOutside(true);
        initView();
        // Because the dialog shows itself here, callers only need to create it, as
        // TouristManager.showDialogNew does.
        show();
    }

    public TU_StudyDialog(Context context, int type, int statisticsType1, int statisticsType2, int flag, Listener listener) {
        super(context, R.style.upgrade_dialog);
        this.mContext = context;
        this.type = type;
        this.flag = flag;
        // With flag 1, neither back nor an outside tap closes the dialog, so the close button is
        // the only way out and finish1 is reached from there.
        if (flag == 1) {
            setCanceledOnTouchOutside(false);
            setCancelable(false);
        } else
            setCanceledOnTouchOutside(true);
        this.statisticsType1 = statisticsType1;
        this.statisticsType2 = statisticsType2;
        this.listener = listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setLayout(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        setContentView(R.layout.view_tu_study_dialog);

        initView();
        show();
    }

    private void initView() {
        mClose = (ImageView) findViewById(R.id.close);
        mClose.setOnClickListener(this);
        mTitle = (ColorTextView) findViewById(R.id.title);
        layout1 = (LinearLayout) findViewById(R.id.layout1);
        layout2 = (LinearLayout) findViewById(R.id.layout2);
        layout3 = (LinearLayout) findViewById(R.id.layout3);
        layout4 = (LinearLayout) findViewById(R.id.layout4);

        text1 = (ColorTextView) findViewById(R.id.text1);
        text2 = (ColorTextView) findViewById(R.id.text2);
        text3 = (ColorTextView) findViewById(R.id.text3);
        text4 = (ColorTextView) findViewById(R.id.text4);
        // Types 1, 2 and 4 keep all four lines and differ in title or first line, type 3 hides
        // layout3 and layout4 and fills two lines, and any other value, including -1, uses the
        // default four lines. Example: TouristManager.TYPE_VIEDO (2) passed through showDialogNew
        // selects case 2.
        switch (type) {
            case 1:
                mTitle.setText("请登录后开始做题");
                layout3.setVisibility(View.VISIBLE);
                layout4.setVisibility(View.VISIBLE);
                text1.setText("同步做题足迹");
                text2.setText("更新学习进度");
                text3.setText("记录成长轨迹");
                text4.setText("新人专享红包");
                break;
            case 2:
                mTitle.setText("请登录后开始学习");
                layout3.setVisibility(View.VISIBLE);
                layout4.setVisibility(View.VISIBLE);
                text1.setText("同步做题足迹");
                text2.setText("更新学习进度");
                text3.setText("记录成长轨迹");
                text4.setText("新人专享红包");
                break;
            case 3:
                mTitle.setText("章节课试听结束!");
                layout3.setVisibility(View.GONE);
                layout4.setVisibility(View.GONE);
                text1.setText("试听章节，全部解锁；");
                text2.setText("新人福利，专享红包。");
                break;
            case 4:
                mTitle.setText("请登录后开始学习");
                layout3.setVisibility(View.VISIBLE);
                layout4.setVisibility(View.VISIBLE);
                text1.setText("精彩直播提醒");
                text2.setText("更新学习进度");
                text3.setText("记录成长轨迹");
                text4.setText("新人专享红包");
                break;
            default:
                mTitle.setText("登录后您可以得到");
                layout3.setVisibility(View.VISIBLE);
                layout4.setVisibility(View.VISIBLE);
                text1.setText("试听章节，全部解锁；");
                text2.setText("真题模考，免费练习；");
                text3.setText("精彩直播，实时提醒；");
                text4.setText("新人福利，专享红包。");
                break;
        }
        login_regist = (ColorTextView) findViewById(R.id.login_regist);
        get_study_data = (ColorTextView) findViewById(R.id.get_study_data);
        login_regist.setOnClickListener(this);
        get_study_data.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                // dismiss runs before finish1, so the dialog is already closing when the listener
                // reacts; listener is null when the four-argument constructor was used, hence the
                // check.
                if (flag == 1) {
                    dismiss();
                    if (listener != null) {
                        listener.finish1();
                    }
                } else {
                    dismiss();
                }

                break;
            case R.id.login_regist:
                MobclickAgent.onEvent(mContext, "dialog_login_regist");
                goToLogin(mContext, statisticsType1, statisticsType2);
                // With flag 1 the dialog is left open underneath the login screen instead of being
                // dismissed.
                if (flag != 1)
                    dismiss();
                break;
            case R.id.get_study_data:
                MobclickAgent.onEvent(mContext, "dialog_get_data");
                // The cast requires the dialog's context to be an Activity.
                WxStudyInfoActivity.show((Activity) mContext);
                if (flag != 1)
                    dismiss();
                break;
        }

    }


    /**
     * Works the same as TouristManager.goToLogin. The context must be an Activity, because of the
     * cast that sets the slide-in transition after startActivity.
     */
    public void goToLogin(Context mContext, int statisticsType1, int statisticsType2) {
        Intent intent = new Intent(mContext, LoginPhoneActivity.class);
        intent.putExtra("statisticsType1", statisticsType1);
        intent.putExtra("statisticsType2", statisticsType2);
        mContext.startActivity(intent);
        ((Activity) mContext).overridePendingTransition(R.anim.animation_right_in,
                R.anim.animation);
    }


    private void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void finish1();
    }

}
