/*
 * Invite-style membership prompt. Its single button opens the membership screen with the current
 * report type, 4 unless setVipReportType changes it, and then dismisses. Touching outside also
 * closes it.
 */
package com.solvito.newer.tiku.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.solvito.newer.tiku.test_activity.MemberActivity;
import com.solvito.wantiku.R;

public class VipInviteDialog extends Dialog implements View.OnClickListener{
    private Context mContext;
    Button mButtonGo;

    /**
     * Report type sent to the membership screen; 4 by default.
     */
    private int VipReportType=4;

    public VipInviteDialog(Context context) {
        super(context, R.style.gAlertDialogTheme);
        mContext=context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.dialog_vip_invite, null);
        this.setContentView(contentView);
        initView(contentView);
    }

    /**
     * Theme-only constructor: no layout or click handler is set, so mButtonGo stays null.
     */
    public VipInviteDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setVipReportType(int VipReportType) {
        this.VipReportType = VipReportType;
    }

    private void initView(View contentView) {
        this.setCanceledOnTouchOutside(true);
        mButtonGo=(Button) contentView.findViewById(R.id.button_go);
        mButtonGo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_go:
                // The stored context is cast to Activity, so this dialog must be built from one.
                MemberActivity.show((Activity)mContext, VipReportType);
                dismiss();
                break;
        }
    }
}
