/*
 * Follow-up unlock dialog that UnlockDialog1 opens when the server check fails. It shows itself on
 * construction and offers only the button to AddWeixinChapterActivity. unLockSucess marks the
 * unlock locally without any network call: it sets ExamApplication.IsLock to 1, calls the
 * Listener's refresh if one is set, and shows a toast.
 */
package com.solvito.newer.tiku.tools;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.RelativeLayout;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.util.WeChatStatisticsUtils;
import com.solvito.tiku.view.MyToast;
import com.solvito.wantiku.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 听课解锁弹窗
 */
public class UnlockDialog2 extends Dialog implements View.OnClickListener {
    private Context mContext;
    private RelativeLayout btn_add_wenxin;

    public UnlockDialog2(Context context) {
        super(context, R.style.upgrade_dialog);
        mContext = context;
        // The window feature must be requested before setContentView, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setLayout(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        setContentView(R.layout.view_unlock2_dialog);
        setCanceledOnTouchOutside(true);
        initView();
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
        btn_add_wenxin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_weixin:
                MobclickAgent.onEvent(mContext, "verify_add_weixin");
                WeChatStatisticsUtils.getInstence().execute(mContext, 5, 2);
                Intent intent = new Intent(mContext, AddWeixinChapterActivity.class);
                // The dialog stays open after the launch, so it is still there when the user
                // returns.
                mContext.startActivity(intent);
                break;

        }
    }

    public interface Listener {
        void refresh();
    }


    public void unLockSucess() {
        ExamApplication.IsLock = 1;
        if (listerner != null) {
            listerner.refresh();
        }
        MyToast.show(mContext, "解锁成功", 1000);
    }
}
