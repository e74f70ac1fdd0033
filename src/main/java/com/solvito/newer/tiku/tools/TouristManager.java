/*
 * Lets a logged-in account go ahead with an action and steers a tourist account toward logging in.
 * Each onClick variant checks ExamApplication.getAccountInfo().isTourist. Non-tourists always get
 * the ClickListener callback, while tourists are handled according to the static mProgramme: sent
 * to LoginPhoneActivity, shown TU_StudyDialog, or let through. The goTo methods start the login or
 * registration screen with the two statistics values as extras, and the TYPE_ constants are the
 * type values passed on to the dialogs.
 */
package com.solvito.newer.tiku.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.solvito.tiku.ExamApplication;
import com.solvito.newer.tiku.inter.OnDialogListener;
import com.solvito.tiku.activity.LoginPhoneActivity;
import com.solvito.tiku.activity.LoginPreAcitivity;
import com.solvito.wantiku.R;
import com.umeng.analytics.MobclickAgent;

public class TouristManager {
    /**
     * Shared mutable mode read by every call, starting as PROGRAMME_TYPE_1; any value other than 1
     * or 2 makes tourist clicks do nothing at all.
     */
    public static int mProgramme = 1;
    public static int mTotalExerciseNum = 0;
    public static int mTotalVideoNum = 0;
    public static int mTotalLectureNum = 0;
    public static int mTotalLiveNum = 0;
    public static int mExerciseNum = 0;
    public static int mVideoNum = 0;
    public static int mLectureNum = 0;
    public static int mLiveNum = 0;

    public static final int PROGRAMME_TYPE_1 = 1;
    public static final int PROGRAMME_TYPE_2 = 2;

    /**
     * Example: a tourist in programme 2 calling onClick with isShowDialog true and TYPE_EXERCISE
     * builds TU_StudyDialog with type 5, which falls into its default text set.
     */
    public static final int TYPE_OTHER = 0;
    public static final int TYPE_STUDY = 1;
    public static final int TYPE_VIEDO = 2;
    public static final int TYPE_FIND = 3;
    public static final int TYPE_MINE = 4;
    public static final int TYPE_EXERCISE = 5;
    public static final int TYPE_ZHANGVIDEO = 6;
    public static final int TYPE_ZHANGJIANGYI = 7;
    public static final int TYPE_PUBLICVIDEO = 8;
    public static final int TYPE_PUBLICVIDEOIN= 9;
    public static final int TYPE_VIPBUY= 10;
    public static final int TYPE_BANNER = 11;
    public static final int TYPE_XIAONENG = 12;

    /**
     * @param mContext
     * @param isShowDialog 是否显示弹窗
     * @param listener     回调
     */
    public static void onClick(Context mContext, int statisticsType1, int statisticsType2, boolean isShowDialog, String msg, ClickListener listener, final int type) {
        // A tourist in programme 1 is sent to the login screen, and a tourist in programme 2 gets
        // TU_StudyDialog when isShowDialog is true and the listener otherwise; a non-tourist
        // always gets the listener.
        if (ExamApplication.getAccountInfo().isTourist) {
            if (mProgramme == PROGRAMME_TYPE_1) {
                goToLogin(mContext, statisticsType1, statisticsType2);
            } else if (mProgramme == PROGRAMME_TYPE_2) {
                if (isShowDialog) {
                    showDialogNew(mContext,type,statisticsType1,statisticsType2);
                } else {
                    listener.onClick();
                }
            }
        } else {
            listener.onClick();
        }
    }

    /**
     * Supplies a default message and delegates to the seven-argument form.
     */
    public static void onClick(Context mContext, int statisticsType1, int statisticsType2, boolean isShowDialog, ClickListener listener, int type) {
        String msg = "为保存你的学习数据，请登录/注册。";
        onClick(mContext, statisticsType1, statisticsType2, isShowDialog, msg, listener,type);
    }

    /**
     * Both programme branches open the login screen, so with this overload a tourist never reaches
     * the listener.
     */
    public static void onClick(Context mContext, int statisticsType1, int statisticsType2, ClickListener listener) {
        if (ExamApplication.getAccountInfo().isTourist) {
            if (mProgramme == PROGRAMME_TYPE_1) {
                goToLogin(mContext, statisticsType1, statisticsType2);
            } else if (mProgramme == PROGRAMME_TYPE_2) {
                goToLogin(mContext, statisticsType1, statisticsType2);
            }
        } else {
            listener.onClick();
        }
    }
    /**
     * Unlike the overload above, a tourist in programme 2 is let through to the listener, and only
     * programme 1 forces login.
     */
    public static void onClick1(Context mContext, int statisticsType1, int statisticsType2, ClickListener listener) {
        if (ExamApplication.getAccountInfo().isTourist) {
            if (mProgramme == PROGRAMME_TYPE_1) {
                goToLogin(mContext, statisticsType1, statisticsType2);
            } else if (mProgramme == PROGRAMME_TYPE_2) {
                listener.onClick();
            }
        } else {
            listener.onClick();
        }
    }


    /**
     * The context must be an Activity, because the cast after startActivity sets the slide-in
     * animation.
     */
    public static void goToLogin(Context mContext, int statisticsType1, int statisticsType2) {
        Intent intent = new Intent(mContext, LoginPhoneActivity.class);
        intent.putExtra("statisticsType1", statisticsType1);
        intent.putExtra("statisticsType2", statisticsType2);
        mContext.startActivity(intent);
        ((Activity) mContext).overridePendingTransition(R.anim.animation_right_in,
                R.anim.animation);
    }

    /**
     * Same steps as goToLogin, but opens LoginPreAcitivity.
     */
    public static void goToRegist(Context mContext,int statisticsType1,int statisticsType2) {
        Intent intent = new Intent(mContext, LoginPreAcitivity.class);
        intent.putExtra("statisticsType1", statisticsType1);
        intent.putExtra("statisticsType2", statisticsType2);
        mContext.startActivity(intent);
        ((Activity) mContext).overridePendingTransition(R.anim.animation_right_in,
                R.anim.animation);
    }

    /**
     * The left-button callback is empty and the right one opens the login screen; an analytics
     * event is logged each time the prompt is built.
     */
    public static void showDialog(final Context mContext,final int statisticsType1,final int statisticsType2,String msg) {
        new DialogUtils(mContext, 2, msg, new String[]{"取消", "登录/注册"},
                false, new OnDialogListener() {
            @Override
            public void onLeftButton() {

            }

            @Override
            public void onRightButton() {
                goToLogin(mContext, statisticsType1, statisticsType2);
            }
        }).setPostiveTextColor(R.attr.new_wenzi_cheng);
        MobclickAgent.onEvent(ExamApplication.getInstance(), "LoginDialogShow");
    }

    /**
     * Constructing TU_StudyDialog is enough, because its constructor shows it.
     */
    public static void showDialogNew(Context mContext,int type,int statisticsType1,int statisticsType2){
        new TU_StudyDialog(mContext, type, statisticsType1, statisticsType2);
    }

    public interface ClickListener {
        public void onClick();
    }


}
