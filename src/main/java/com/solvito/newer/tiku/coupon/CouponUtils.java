/*
 * Turns a coupon tap into navigation, and a coupon-activity id into either a phone-login detour or
 * the coupon fetch screen. useCouponPage switches on the coupon's application scope. Scope 1
 * checks the current subject against the coupon's bound subjects, then opens the course list or
 * one course detail. Scope 3 starts one of five practice screens by type code. Scope 2, unmatched
 * type codes and any other scope end on the home study tab. Subject mismatches only raise a long
 * toast through showSwitch and start nothing.
 */
package com.solvito.newer.tiku.coupon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.solvito.tiku.ExamApplication;
import com.solvito.newer.tiku.coupon.model.Coupon;
import com.solvito.tiku.activity.LoginPhoneActivity;
import com.solvito.newer.tiku.test_activity.HomeActivity;
import com.solvito.tiku.info.AccountInfo;
import com.solvito.tiku.live.vod.AllLiveVodInfo;
import com.solvito.tiku.live.vod.LiveCourseDetailActivity;
import com.solvito.tiku.live.vod.LiveVodMainActivity;
import com.solvito.tiku.util.IntentUtil;
import com.solvito.tiku.view.MyToast;
import com.solvito.wantiku.R;

/**
 * Stateless static helpers; each public method needs a live Activity to start screens from and to
 * apply the slide-in transition.
 */
public class CouponUtils {

    /**
     * 点击使用券跳转到指定页面
     */
    public static void useCouponPage(Activity activity, Coupon coupon) {

        // Scope values handled are 1, 2 and 3; any other value goes to the default branch.
        int applicationScope = coupon.getApplicationScope();
        Intent intent = null;
        switch (applicationScope) {
            //课程
            case 1:
                //未绑定科目 跳录播
                if (coupon.getApplySubjectIdList() == null ||
                        coupon.getApplySubjectIdList().size() == 0) {
                    // With no bound subject list the course list opens without any subject check,
                    // and the return matters: the checks below call contains on that list, which
                    // may be null here.
                    intent = new Intent();
                    intent.setClass(activity, LiveVodMainActivity.class);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
                    return;
                }
                // The parent subject must equal the app's current one unless the coupon's parent
                // id is 0, which skips this test; e.g. coupon parent 5 with app parent 7 shows the
                // prompt and opens nothing.
                if (coupon.getSubjectParentId() != ExamApplication.subjectParentId && coupon.getSubjectParentId() != 0) {
                    showSwitch(activity, "请将科目切换到'" + coupon.getSubjectParentName() + "'后查看");
                } else if (!coupon.getApplySubjectIdList().contains(ExamApplication.getAccountInfo().subjectId)) {
                    // Reached when the parent matches but the account's current subjectId is not
                    // in the coupon's list; the user must switch subjects themselves.
                    showSwitch(activity, "请将切换到指定科目后查看");
                } else {

                    // A courseId of 0 or below means no specific course, so the general list opens
                    // instead of a detail page.
                    if (coupon.getCourseId() <= 0) {
                        intent = new Intent();
                        intent.setClass(activity, LiveVodMainActivity.class);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);

                    } else {

                        // The detail screen is handed an AllLiveVodInfo carrying only the course
                        // id, converted to a string, e.g. 123 becomes "123".
                        AllLiveVodInfo allLiveVodInfo = new AllLiveVodInfo();
                        allLiveVodInfo.setWebcastCourseId(coupon.getCourseId() + "");
                        intent = new Intent();
                        intent.setClass(activity, LiveCourseDetailActivity.class);
                        Bundle extras = new Bundle();
                        extras.putSerializable("AllLiveVodInfo", allLiveVodInfo);
                        intent.putExtras(extras);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);

                    }
                }

                break;
            case 2:
                // Only type 2 selects study tab type 2; 0, 1 and every other value give type 1.
                int applicationTypeKe = coupon.getApplicationTypeKe();
                if (applicationTypeKe == 0) {
                    HomeActivity.showHomeStudyWithType(activity, 0, 1);
                } else if (applicationTypeKe == 1) {
                    HomeActivity.showHomeStudyWithType(activity, 0, 1);
                } else if (applicationTypeKe == 2) {
                    HomeActivity.showHomeStudyWithType(activity, 0, 2);
                } else {
                    HomeActivity.showHomeStudyWithType(activity, 0, 1);
                }
                break;
            //刷题
            case 3:
                // Every practice screen gets the account's current subject id plus a display
                // title; the codes checked are 1, 2, 4, 8 and 16, and any other value, e.g. 3,
                // falls back to the home study tab.
                AccountInfo accountInfo = ExamApplication.getAccountInfo();
                int applicationTypeTi = coupon.getApplicationTypeTi();
                Bundle bundle = new Bundle();
                bundle.putInt("SubjectID", accountInfo.subjectId);
                if (applicationTypeTi == 1) {
                    bundle.putString("DisplayTitle", "高频数据");
                    IntentUtil.startHighFrequencyActivity(activity, bundle);
                } else if (applicationTypeTi == 2) {
                    bundle.putString("DisplayTitle", "精品三套卷");
                    IntentUtil.startLastNPaperActivity(activity, bundle);
                } else if (applicationTypeTi == 4) {
                    bundle.putString("DisplayTitle", "提分密卷");
                    IntentUtil.startUpScoreActivity(activity, bundle);
                } else if (applicationTypeTi == 8) {
                    bundle.putString("DisplayTitle", "阅后即焚");
                    IntentUtil.startExamSprintAcitvity(activity, bundle);
                } else if (applicationTypeTi == 16) {
                    bundle.putString("DisplayTitle", "教材强化练习");
                    IntentUtil.startAsyncBookAcitvity(activity, bundle);
                } else {
                    HomeActivity.showHomeStudyWithType(activity, 0, 1);

                }
                break;
            default:
                // Unknown scopes, e.g. 0, land on home study type 1.
                HomeActivity.showHomeStudyWithType(activity, 0, 1);
        }

    }

    /**
     * 点击开通
     *
     * @param couponActivityId 券活动id
     */
    public static void showCouponFetchActivity(Activity activity, String couponActivityId) {
        // A null or empty id is ignored and no screen opens.
        if (TextUtils.isEmpty(couponActivityId)) {
            return;
        }
        try {
            // A non-numeric id throws NumberFormatException, caught below, so nothing is opened.
            int activityId = Integer.parseInt(couponActivityId);
            AccountInfo accountInfo = ExamApplication.getAccountInfo();
            if (accountInfo.isTourist) {
                //没有绑定手机
                //先去绑定手机，然后显示红包页
                ExamApplication.getInstance().setOpenCouponPage(true);
                // The login screen is started with no extras; the pending coupon page travels only
                // through this application-level flag and id.
                ExamApplication.getInstance().setCouponActivityId(activityId);
                Intent intent = new Intent(activity, LoginPhoneActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);

            } else {
                // A bound account skips login and goes straight to the fetch screen with the
                // parsed id.
                CouponFetchActivity.show(activity, activityId);
            }


        } catch (Exception e) {
            // Any exception in this block is only logged, under a fixed tag whatever the caller.
            Log.e("StudyFragment Error", e.getMessage());
        }
    }

    /**
     * Shared prompt for subject mismatches, shown as a long toast.
     */
    private static void showSwitch(Context context, String message) {
        MyToast.show(context, message, Toast.LENGTH_LONG);
    }

}
