/*
 * Mock-exam membership prompt whose only button opens the membership screen with the fixed report
 * type 13 and then closes the dialog; touching outside also closes it.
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

public class VipMKDialog extends Dialog implements View.OnClickListener{
	private Context mContext;
    Button mButtonGo;
    
    public VipMKDialog(Context context) {
        super(context, R.style.gAlertDialogTheme);
        mContext=context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.dialog_vip_mokao, null);
        this.setContentView(contentView);
        initView(contentView);
    }

    /**
     * Theme-only constructor: no layout is inflated and mButtonGo stays null.
     */
    public VipMKDialog(Context context, int theme) {
        super(context, theme);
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
	            	// Requires an Activity context for the cast; the report type is fixed here,
	            	// unlike the setter-driven type in the invite and online dialogs.
	            	MemberActivity.show((Activity)mContext, 13);
	            	dismiss();
	                break;
	        }
	    }
}
