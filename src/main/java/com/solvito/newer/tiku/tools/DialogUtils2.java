package com.solvito.newer.tiku.tools;

import android.content.Context;

import com.solvito.newer.tiku.inter.OnDialogListener;

/**
 * A one-button message dialog, shown as soon as it is built: the button reports onLeftButton;
 * with cancelable, closing it from outside reports onOutCancel.
 */
public class DialogUtils2 extends DialogUtils {

	public DialogUtils2(Context context, String msg, String button, boolean cancelable,
			OnDialogListener listener) {
		super(context, 1, msg, new String[] { button }, cancelable, listener);
	}
}
