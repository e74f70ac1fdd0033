/*
 * Full-screen dialog that offers a make-up mock exam. The caller sets paper id, exam id and
 * begin/end times through chained setters before the user taps go. goMakeup then opens the paper
 * directly once the begin time has passed, or the countdown screen before it. In both cases it
 * finishes the hosting Activity. Cancel only dismisses.
 */
package com.solvito.newer.tiku.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.solvito.tiku.ExamApplication;
import com.solvito.newer.tiku.test_activity.MokaoCountDownActivity;
import com.solvito.tiku.util.IntentUtil;
import com.solvito.wantiku.R;
import com.umeng.analytics.MobclickAgent;

public class VipGoExamDialog extends Dialog {
    private Context mContext;
    /**
     * mBeginDate is compared in seconds against the clock; mEndDate is only forwarded to the
     * countdown screen.
     */
    private long mEndDate;
    private long mBeginDate;

    private Button mButtonGoExam;
    private Button mButtonCancel;
    private int mExamFightId;
    private int mPaperId;
    private String mVipDesc;



    public VipGoExamDialog(Context context, String vipDesc) {
        this(context);
        mVipDesc=vipDesc;
    }

    public VipGoExamDialog(@NonNull Context context) {
        super(context,R.style.upgrade_dialog);
        mContext=context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setLayout(-1, -1);
        setContentView(R.layout.view_vip_go_exam_dialog);
        this.setCanceledOnTouchOutside(true);
        initView();
    }

    private void initView() {
        mButtonGoExam=(Button)findViewById(R.id.button_go_exam);
        mButtonGoExam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goMakeup();
            }
        });
        mButtonCancel=(Button)findViewById(R.id.button_cancel);
        mButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Each setter returns this so calls can be chained after construction.
     */
    public VipGoExamDialog setPaperId(int paperId) {
        this.mPaperId = paperId;
        return this;
    }

    public VipGoExamDialog setBeginDate(long beginDate) {
        this.mBeginDate = beginDate;
        return this;
    }

    public VipGoExamDialog setEndDate(long endDate) {
        this.mEndDate = endDate;
        return this;
    }

    public VipGoExamDialog setExamFightId(int mExamFightId) {
        this.mExamFightId = mExamFightId;
        return this;
    }

    private void goMakeup() {
        // Records the tap as an analytics event before choosing the destination.
        MobclickAgent.onEvent(mContext, "join_makeup_exam");
        // Epoch seconds; e.g. begin 1000 and now 1001 opens the paper, while now 1000 or earlier
        // opens the countdown.
        long currentTime = System.currentTimeMillis() / 1000;
        if (currentTime - mBeginDate > 0)
        {
            // The previous exam id is saved before being overwritten, and the makeup flag is set;
            // all three are application-wide static fields.
            ExamApplication.ExamFightIDMakeUpBK = ExamApplication.ExamFightID;
            ExamApplication.ExamFightID = mExamFightId;
            ExamApplication.isMakeupMock = true;
            // The paper screen gets the current subject, this paper id, a fixed exam type and the
            // makeup flag.
            Bundle bundle = new Bundle();
            bundle.putInt("SubjectID", ExamApplication.getSubjectID());
            bundle.putString("DisplayTitle", "模考大赛");
            bundle.putInt("PaperId", mPaperId);
            bundle.putInt("ExamType", 37);
            bundle.putString("ParseMark", "PaperResult");
            bundle.putBoolean("makeup", true);
            IntentUtil.startDisplayPapersAcitvity(mContext, bundle);

        }
        else
        {
            // Before the begin time the countdown screen gets both ids, both times and the makeup
            // flag.
            Intent intent = new Intent();
            intent.setClass(mContext, MokaoCountDownActivity.class);
            intent.putExtra("ExamFightID", mExamFightId);
            intent.putExtra("PaperId", mPaperId);
            intent.putExtra("BeginDate", mBeginDate);
            intent.putExtra("EndDate", mEndDate);
            intent.putExtra("makeup", true);
            mContext.startActivity(intent);
        }
        // Only an Activity context can be finished; with any other context the new screen still
        // opens, but nothing is closed and this dialog is not dismissed.
        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            activity.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
            activity.finish();
        }
    }
}
