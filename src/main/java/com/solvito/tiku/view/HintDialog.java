package com.solvito.tiku.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.solvito.tiku.util.ConfigExam;
import com.solvito.zhaobiao.R;

/**
 * 首次使用提示: shows one hint picture (by default the swipe left/right hint); a tap on the
 * picture closes it.
 */
public class HintDialog extends Dialog {

	private ImageView mImageView;

	/**
	 * Content is set in the constructor, so setImageView works before show().
	 */
	public HintDialog(Context context, int theme) {
		super(context, theme);
		// Must come before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_hint_dialog);
		initView();
	}

	/**
	 * As UpgradeDialog: isNightMode is not read; the layout follows ConfigExam.bNightMode at
	 * construction time.
	 */
	public HintDialog(Context context, int theme, boolean isNightMode) {
		super(context, theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (ConfigExam.bNightMode) {
			setContentView(R.layout.view_hint_dialog_night);
		} else {
			setContentView(R.layout.view_hint_dialog);
		}
		initView();
	}

	private void initView() {
		mImageView = (ImageView) findViewById(R.id.iv_hint);
		mImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * Replaces the default hint picture from the layout.
	 */
	public void setImageView(int resId) {
		mImageView.setImageResource(resId);
	}

}
