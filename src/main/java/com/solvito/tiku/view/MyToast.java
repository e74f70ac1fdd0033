package com.solvito.tiku.view;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示信息: short toast messages shown by text or by string resource.
 */
public class MyToast {

	/**
	 * duration is passed to Toast as is; callers here pass 0, Toast.LENGTH_SHORT.
	 */
	public static void show(Context context, CharSequence text, int duration) {
		Toast.makeText(context, text, duration).show();
	}

	public static void show(Context context, int resId, int duration) {
		Toast.makeText(context, resId, duration).show();
	}

}
