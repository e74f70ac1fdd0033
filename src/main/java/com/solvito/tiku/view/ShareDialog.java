/*
 * Builds a dialog anchored to the bottom of the window with two text rows, share and cancel, both
 * handled by onClick. initDialog stores the question and builds the content, so it has to run
 * before show. When share is tapped, onClick reads the stored question and hands a text of paper
 * name and question to ShareUtils.
 */
package com.solvito.tiku.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvito.tiku.info.PaperXiaoTiInfo;
import com.solvito.tiku.util.ShareUtils;
import com.solvito.tiku.util.Utils;

/**
 * Shares the question on screen: its paper name and text, through the apps that take shared
 * text. The context must be an Activity.
 */
public class ShareDialog extends Dialog implements View.OnClickListener {
	/**
	 * Kept so that onClick can cast it to Activity for ShareUtils; a context that is not an
	 * Activity fails there with a ClassCastException.
	 */
	private final Context mContext;
	private PaperXiaoTiInfo mPaperXiaoTiInfo;
	private TextView mTvShare;
	private TextView mTvCancel;

	public ShareDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	/**
	 * Must be called before the dialog is shown: without it there is no content, and onClick would
	 * read a null question.
	 */
	public void initDialog(PaperXiaoTiInfo paperXiaoTiInfo) {
		mPaperXiaoTiInfo = paperXiaoTiInfo;
		LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		int padding = Utils.dip2px(mContext, 16);
		mTvShare = item("分享这道题", padding);
		mTvCancel = item("取消", padding);
		layout.addView(mTvShare);
		layout.addView(mTvCancel);
		setContentView(layout);
		getWindow().setGravity(Gravity.BOTTOM);
		setCanceledOnTouchOutside(true);
	}

	/**
	 * Each row calls back to this dialog's onClick, which tells the rows apart by identity.
	 */
	private TextView item(String text, int padding) {
		TextView tv = new TextView(mContext);
		tv.setText(text);
		tv.setTextColor(Color.parseColor("#333333"));
		tv.setTextSize(16);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(padding, padding, padding, padding);
		tv.setOnClickListener(this);
		return tv;
	}

	@Override
	public void onClick(View v) {
		// Dismisses first, so both rows close the dialog and only the share row does more.
		dismiss();
		if (v == mTvShare) {
			// fromHtml drops the markup and keeps the visible text; null content becomes an empty
			// question.
			String question = Html.fromHtml(mPaperXiaoTiInfo.getFormatContent() == null ? ""
					: mPaperXiaoTiInfo.getFormatContent()).toString().trim();
			String title = mPaperXiaoTiInfo.getRealPaperName();
			// With paper name "P" and question "Q" this gives "【P】Q"; a null or empty name gives
			// just "Q".
			String content = (title == null || title.length() == 0 ? "" : "【" + title + "】") + question;
			new ShareUtils((Activity) mContext, content, null, null, title).share();
		}
	}
}
