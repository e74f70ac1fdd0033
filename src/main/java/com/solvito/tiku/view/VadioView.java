package com.solvito.tiku.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvito.tiku.util.Utils;
import com.solvito.zhaobiao.R;

/**
 * A voice clip bar: a play icon and the clip's length, its width growing with the length.
 * RefreshVadioView shows its state: STATE_PLAYING (273), STATE_LOADING (546) or
 * STATE_STOPPED (819).
 */
public class VadioView extends LinearLayout {
	/**
	 * The values are only compared in RefreshVadioView; any other value shows as stopped.
	 */
	public static final int STATE_PLAYING = 273;
	public static final int STATE_LOADING = 546;
	public static final int STATE_STOPPED = 819;

	private ImageView mIvPlay;
	private TextView mTvTime;
	private int mTime;

	public VadioView(Context context) {
		super(context);
		init(context);
	}

	public VadioView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setClickable(true);
		mIvPlay = new ImageView(context);
		mIvPlay.setImageResource(R.drawable.mediacontroller_play);
		addView(mIvPlay, new LayoutParams(Utils.dip2px(context, 20), Utils.dip2px(context, 20)));
		mTvTime = new TextView(context);
		mTvTime.setTextColor(Color.parseColor("#333333"));
		mTvTime.setPadding(Utils.dip2px(context, 6), 0, 0, 0);
		addView(mTvTime);
	}

	/** Shows the length, in seconds, as 1'15" or 42". */
	public void setVadioTime(int time) {
		// mTime is kept so RefreshVadioView can restore the length after the loading "…".
		mTime = time;
		int mm = time / 60;
		int ss = time % 60;
		mTvTime.setText(mm > 0 ? mm + "'" + ss + "\"" : ss + "\"");
	}

	/** Widens the bar with the clip's length: 80dp plus 2dp a second, at most 200dp. */
	public void timeToWidth(int time) {
		// 30s gives 80 + 60 = 140dp; 60s and longer give 200dp; a negative time counts as 0,
		// giving 80dp.
		int dp = Math.min(80 + 2 * Math.max(time, 0), 200);
		// Only a minimum, so a long time label can still make the bar wider.
		setMinimumWidth(Utils.dip2px(getContext(), dp));
		requestLayout();
	}

	public void RefreshVadioView(int state) {
		switch (state) {
		case STATE_PLAYING:
			mIvPlay.setImageResource(R.drawable.mediacontroller_pause);
			setVadioTime(mTime);
			break;
		case STATE_LOADING:
			mIvPlay.setImageResource(R.drawable.mediacontroller_play);
			mTvTime.setText("…");
			break;
		default:
			mIvPlay.setImageResource(R.drawable.mediacontroller_play);
			setVadioTime(mTime);
			break;
		}
	}
}
