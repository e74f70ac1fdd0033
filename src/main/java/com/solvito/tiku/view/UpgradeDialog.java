/*
 * Wraps a title-less dialog that shows one text message set through setTextTip, and touching
 * outside it does not dismiss it.
 */
package com.solvito.tiku.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.solvito.tiku.util.ConfigExam;
import com.solvito.zhaobiao.R;

/**
 * 版本升级弹窗
 */
public class UpgradeDialog extends Dialog {

	private TextView mTextView;

	public UpgradeDialog(Context context, int theme) {
		super(context, theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_tip_msg);
		setCanceledOnTouchOutside(false);
		mTextView = (TextView) findViewById(R.id.tv_tip_msg);
	}

	public UpgradeDialog(Context context, int theme, boolean isNightMode) {
		super(context, theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
				// The night layout is chosen from the global ConfigExam.bNightMode flag at
				// construction. Both layouts must contain tv_tip_msg for setTextTip to work.
				if(ConfigExam.bNightMode){
		setContentView(R.layout.dialog_tip_msg_night);}else{
		setContentView(R.layout.dialog_tip_msg);}
		
		setCanceledOnTouchOutside(false);
		mTextView = (TextView) findViewById(R.id.tv_tip_msg);
	}

	public void setTextTip(String text) {
		mTextView.setText(text);
	}

}
