/*
 * Builds a titleless dialog from dialog_update, puts the description into text_update_desc and
 * wires its two buttons. The update action goes through the optional Listener given to
 * setListener.
 */
package com.solvito.newer.tiku.login;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.solvito.wantiku.R;

/**
 * Offers a new app version: shows its description; "立即更新" calls the listener's update and
 * closes, "以后再说" only closes.
 */
public class UpdateDialog extends Dialog {

	public interface Listener {
		void update();
	}

	/**
	 * May stay null; the update button then only closes the dialog.
	 */
	private Listener listener;

	public UpdateDialog(Context context, String description) {
		super(context, R.style.dialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_update);
		((TextView) findViewById(R.id.text_update_desc)).setText(description);
		findViewById(R.id.btn_update_now).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes before update runs, so the listener works with the dialog
				// already dismissed.
				dismiss();
				if (listener != null)
					listener.update();
			}
		});
		findViewById(R.id.btn_update_later).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}
}
