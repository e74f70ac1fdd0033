/*
 * Builds its two TextViews in code rather than from a layout: the type label in a fixed colour,
 * and the content cut to three lines with an ending ellipsis. setMockInfo keeps the info and fills
 * both views.
 */
package com.solvito.tiku.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvito.tiku.info.SearchSubjectInfo;
import com.solvito.tiku.util.ConfigExam;

/**
 * One row of the question search list: the question's type and text. The list's item click
 * reads the question back with getMockInfo.
 */
public class SearchSubjectInfoView extends LinearLayout {
	private SearchSubjectInfo mInfo;
	private TextView mTvType;
	private TextView mTvContent;

	public SearchSubjectInfoView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		// 12 dp converted to pixels by the display density, e.g. 24 px at density 2.0.
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		mTvType = new TextView(context);
		mTvType.setTextColor(Color.parseColor("#0d79ff"));
		mTvContent = new TextView(context);
		mTvContent.setMaxLines(3);
		mTvContent.setEllipsize(TextUtils.TruncateAt.END);
		addView(mTvType);
		addView(mTvContent);
	}

	public void setMockInfo(SearchSubjectInfo info) {
		mInfo = info;
		mTvType.setText("【" + info.getQuestionTypeName() + "】");
		mTvContent.setText(info.getContent());
		// Night mode is read on each bind, so rows bound again after a mode switch take the new
		// colour.
		mTvContent.setTextColor(ConfigExam.bNightMode ? Color.parseColor("#8793a6") : Color.parseColor("#333333"));
	}

	public SearchSubjectInfo getMockInfo() {
		return mInfo;
	}
}
