package com.solvito.newer.tiku.tools;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.solvito.newer.tiku.inter.OnDialogListener;
import com.solvito.wantiku.R;

/**
 * A message dialog, shown as soon as it is built: an optional title, the message and one button
 * (type 1: buttons[0], reported as onLeftButton) or two (type 2: buttons[0] left, buttons[1]
 * right). A button closes it; with cancelable, a touch outside or back closes it too and reports
 * onOutCancel.
 */
public class DialogUtils extends Dialog implements View.OnClickListener {
	private final OnDialogListener listener;
	private final TextView mLeft;
	private final TextView mRight;

	/**
	 * Same as the full constructor, with no title.
	 */
	public DialogUtils(Context context, int type, String msg, String[] buttons, boolean cancelable,
			OnDialogListener listener) {
		this(context, type, msg, null, buttons, cancelable, listener);
	}

	public DialogUtils(Context context, int type, String msg, String title, String[] buttons,
			boolean cancelable, OnDialogListener listener) {
		// Builds the dialog and shows it at the end, so the caller gets it already on screen.
		super(context, R.style.dialog);
		this.listener = listener;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_newer_message);
		TextView titleView = (TextView) findViewById(R.id.text_dialog_title);
		// A null or empty title hides the title row.
		if (TextUtils.isEmpty(title))
			titleView.setVisibility(View.GONE);
		else
			titleView.setText(title);
		((TextView) findViewById(R.id.text_dialog_msg)).setText(msg);
		mLeft = (TextView) findViewById(R.id.btn_dialog_left);
		mRight = (TextView) findViewById(R.id.btn_dialog_right);
		// BUTTONS needs at least one entry, and two when TYPE is 2. Any type other than 2 gives a
		// single button.
		mLeft.setText(buttons[0]);
		mLeft.setOnClickListener(this);
		if (type == 2) {
			mRight.setText(buttons[1]);
			mRight.setOnClickListener(this);
		} else {
			mRight.setVisibility(View.GONE);
		}
		setCancelable(cancelable);
		setCanceledOnTouchOutside(cancelable);
		// Reports only a back press or an outside touch, and only when cancelable. A button closes
		// with dismiss, which does not cancel.
		setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (DialogUtils.this.listener != null)
					DialogUtils.this.listener.onOutCancel();
			}
		});
		show();
	}

	@Override
	public void onClick(View v) {
		// The dialog is closed before the listener hears of the click.
		dismiss();
		if (listener == null)
			return;
		// Only mLeft is reported as left; any other clicked view is reported as right.
		if (v == mLeft)
			listener.onLeftButton();
		else
			listener.onRightButton();
	}

	/** Right button's text colour from the theme attribute attrId. */
	public void setPostiveTextColor(int attrId) {
		setColor(mRight, attrId);
	}

	private void setColor(TextView view, int attrId) {
		TypedValue value = new TypedValue();
		// The colour changes only when the attribute resolves to a colour int; anything else
		// leaves the text colour as it was.
		if (getContext().getTheme().resolveAttribute(attrId, value, true)
				&& value.type >= TypedValue.TYPE_FIRST_COLOR_INT
				&& value.type <= TypedValue.TYPE_LAST_COLOR_INT)
			view.setTextColor(value.data);
	}
}
