package com.solvito.tiku.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.solvito.tiku.util.ConfigExam;
import com.solvito.zhaobiao.R;

/**
 * 加载中弹窗: a progress spinner with a tip text. A touch outside does not close it; the back key
 * does unless setCancelable(false) is called.
 */
public class MyDialog extends Dialog {

	private TextView mTextTip;

	public MyDialog(Context context, int theme) {
		super(context, theme);
		// Must come before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_my_dialog);
		setCanceledOnTouchOutside(false);
		mTextTip = (TextView) findViewById(R.id.tv_loading_tip);
	}

	/**
	 * As UpgradeDialog: isNightMode is not read; the layout follows ConfigExam.bNightMode at
	 * construction time.
	 */
	public MyDialog(Context context, int theme, boolean isNightMode) {
		super(context, theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (ConfigExam.bNightMode) {
			setContentView(R.layout.view_my_dialog_night);
		} else {
			setContentView(R.layout.view_my_dialog);
		}
		setCanceledOnTouchOutside(false);
		// Both layouts need tv_loading_tip, or setTextTip fails on a null view.
		mTextTip = (TextView) findViewById(R.id.tv_loading_tip);
	}

	/**
	 * Works before or after show(); the view exists from construction.
	 */
	public void setTextTip(String text) {
		mTextTip.setText(text);
	}

}
