/*
 * Builds a titleless dialog from dialog_wx_loading that a touch outside it does not close.
 */
package com.solvito.newer.tiku.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.solvito.wantiku.R;

/**
 * Shown while WeChat is being opened: "正在打开微信...".
 */
public class WxLoadingDialog extends Dialog {

	public WxLoadingDialog(Context context) {
		super(context, R.style.dialog);
		// The no-title feature must be requested before setContentView, because Android rejects
		// the request once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_wx_loading);
		setCanceledOnTouchOutside(false);
	}
}
