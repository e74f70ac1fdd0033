/*
 * Chapter-listening unlock dialog that shows itself when constructed. It offers a button that
 * opens AddWeixinChapterActivity and, when freeUnlock is true, an underlined link to the
 * membership screen. unLockSucess checks the unlock with the server from a Runnable and hands the
 * outcome to mHandler. On success mHandler sets ExamApplication.IsLock to 1, calls the Listener's
 * refresh and shows a toast; on failure it opens UnlockDialog2.
 */
package com.solvito.newer.tiku.tools;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvito.tiku.ExamApplication;
import com.solvito.newer.tiku.test_activity.MemberActivity;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.util.WeChatStatisticsUtils;
import com.solvito.tiku.view.MyToast;
import com.solvito.wantiku.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 听课解锁弹窗
 */
public class UnlockDialog1 extends Dialog implements View.OnClickListener {
    private static final int SUCESS = 1;
    private static final int FAILED = 2;
    private Context mContext;
    private RelativeLayout btn_add_wenxin;
    private boolean mFreeUnlock;
    private TextView mVipFreeLock;

    /**
     * this(context) already runs init, which calls initView while mFreeUnlock is still false and
     * so hides the link. initView runs again after the flag is set, so the link appears when
     * freeUnlock is true.
     */
    public UnlockDialog1(Context context, boolean freeUnlock) {
        this(context);
        mFreeUnlock = freeUnlock;
        initView();
    }

    public UnlockDialog1(Context context) {
        super(context, R.style.upgrade_dialog);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setLayout(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        setContentView(R.layout.view_unlock1_dialog);
        setCanceledOnTouchOutside(true);
        initView();
        // UnlockDialog2 sends the same analytics pair when it opens, and both dialogs send the (5,
        // 2) pair from their add button.
        MobclickAgent.onEvent(context, "verify_study_play");
        WeChatStatisticsUtils.getInstence().execute(mContext, 5, 1);
        show();
    }

    private Listener listerner;

    public void setListener(Listener listerner) {
        this.listerner = listerner;

    }

    private void initView() {
        btn_add_wenxin = (RelativeLayout) findViewById(R.id.btn_add_weixin);
        mVipFreeLock = (TextView) findViewById(R.id.text_vip_free_lock);
        if (mFreeUnlock) {
            mVipFreeLock.setVisibility(View.VISIBLE);
            mVipFreeLock.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            mVipFreeLock.setOnClickListener(this);
        } else {
            mVipFreeLock.setVisibility(View.GONE);
        }
        btn_add_wenxin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The dialog is not dismissed, so it is still open when the user comes back from the
            // launched screen.
            case R.id.btn_add_weixin:
                MobclickAgent.onEvent(mContext, "verify_add_weixin");
                WeChatStatisticsUtils.getInstence().execute(mContext, 5, 2);
                Intent intent = new Intent(mContext, AddWeixinChapterActivity.class);
                mContext.startActivity(intent);
                break;
            // Reachable only when freeUnlock made the link clickable; opens the membership screen
            // with TouristManager.TYPE_VIPBUY (10) and closes this dialog.
            case R.id.text_vip_free_lock:
                MemberActivity.show(mContext, TouristManager.TYPE_VIPBUY);
                dismiss();
                break;
        }
    }

    public interface Listener {
        void refresh();
    }

    /**
     * Returns at once; the result arrives later through mHandler.
     */
    public void unLockSucess() {
        Utils.executeTask(new VerifyRunnable());
    }

    class VerifyRunnable implements Runnable {
        @Override
        public void run() {
            // Any MsgCode other than 1 is reported as FAILED. That includes a missing field, which
            // optInt reads as 0, and any exception from the download or the JSON parsing.
            String UnlockChapterNewUrl = mContext.getString(R.string.url_UnlockChapterNew);
            try {
                HttpDownload httpDownload = new HttpDownload(
                        UnlockChapterNewUrl);
                String content = httpDownload.getContent();
                JSONObject jsob = new JSONObject(content);
                int msgCode = jsob.optInt("MsgCode");
                if (msgCode == 1) {
                    mHandler.sendEmptyMessage(SUCESS);
                } else {
                    mHandler.sendEmptyMessage(FAILED);
                }
            } catch (Exception e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(FAILED);
            }
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the dialog, so the UI
     * work below runs there rather than on the thread running VerifyRunnable.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SUCESS:
                    // IsLock is global state shared through ExamApplication; it is set before
                    // refresh, so the listener already sees the unlocked value.
                    ExamApplication.IsLock = 1;
                    if (listerner != null) {
                        listerner.refresh();
                    }
                    MyToast.show(mContext, "解锁成功", 1000);
                    break;
                case FAILED:
                    // The new dialog is kept in ExamApplication.unlockDialog2 so that later code
                    // can call its unLockSucess; its constructor has already shown it.
                    ExamApplication.unlockDialog2 = new UnlockDialog2(mContext);
                    ExamApplication.unlockDialog2.show();
                    break;
            }
        }
    };
}
