/*
 * Full-screen, untitled dialog whose unlock button opens the membership screen with report type 11
 * and then closes itself; touching outside also closes it.
 */
package com.solvito.newer.tiku.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;

import com.solvito.newer.tiku.test_activity.MemberActivity;
import com.solvito.wantiku.R;

/**
 * 解锁会员提示对话框
 */
public class UnlockVipDialog extends Dialog {
    private Context mContext;
    private String mVipDesc;
    private View mTextUnlock;

    public UnlockVipDialog(Context context, String vipDesc) {
        // Delegates to the one-argument constructor first, so the view is built before mVipDesc is
        // set.
        this(context);
        mVipDesc=vipDesc;
    }

    public UnlockVipDialog(@NonNull Context context) {
        super(context,R.style.upgrade_dialog);
        mContext=context;
        // The no-title feature has to be requested before setContentView, which is why it comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // -1 is MATCH_PARENT for both width and height, so the window fills the screen.
        getWindow().setLayout(-1, -1);
        setContentView(R.layout.view_vip_unlock_dialog);
        this.setCanceledOnTouchOutside(true);
        initView();
    }

    private void initView() {
        mTextUnlock=findViewById(R.id.btn_unlock_now);

        mTextUnlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MemberActivity.show(mContext, 11);
                dismiss();
            }
        });
    }
}
