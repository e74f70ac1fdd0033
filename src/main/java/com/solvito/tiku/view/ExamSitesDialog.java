/*
 * Keeps the knowledge-point text and the frequency rating in fields, so callers may set them
 * before the dialog is shown. onCreate finds the views and wires the button to dismiss, and
 * onStart copies the stored values into the views.
 */
package com.solvito.tiku.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.solvito.zhaobiao.R;

/**
 * Shows the knowledge-point path of a question ("法律>招标>...") and how often it is examined
 * (as stars); a tap on the button closes it.
 */
public class ExamSitesDialog extends Dialog {
	private TextView mTvKaoDian;
	private RatingBar mRatingBar;
	/**
	 * Empty rather than null, so onStart shows blank text when no path was given.
	 */
	private String mKaoDianText = "";
	private int mRating;

	public ExamSitesDialog(Context context) {
		super(context, R.style.dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_exam_sites_dialog);
		mTvKaoDian = (TextView) findViewById(R.id.tv_kaodian);
		mRatingBar = (RatingBar) findViewById(R.id.rb_frequency);
		findViewById(R.id.btn_know).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		mTvKaoDian.setText(mKaoDianText);
		mRatingBar.setRating(mRating);
	}

	public void setKaoDianText(String text) {
		mKaoDianText = text;
		// Before onCreate the view is still null, so the value is only stored here and applied in
		// onStart.
		if (mTvKaoDian != null) {
			mTvKaoDian.setText(text);
		}
	}

	public void setRating(int rating) {
		mRating = rating;
		if (mRatingBar != null) {
			mRatingBar.setRating(rating);
		}
	}
}
