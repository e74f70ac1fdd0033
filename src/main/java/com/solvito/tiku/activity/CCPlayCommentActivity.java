/*
 * Plays one question's explanation video in a DWMediaPlayer drawn on a SurfaceView, with the
 * question text above it and a status line below. onCreate configures the player from the
 * PaperXiaoTiInfo extra, ties the prepared and error listeners to the tip text, attaches the
 * surface once it exists and then starts preparing in the background. Playback begins only after
 * the player reports prepared. onDestroy releases the player and sets the InfoManager player
 * callback flag to true.
 */
package com.solvito.tiku.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.bokecc.sdk.mobile.play.DWMediaPlayer;
import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.info.PaperXiaoTiInfo;
import com.solvito.tiku.util.InfoManager;
import com.solvito.zhaobiao.R;

/**
 * Plays the video explanation (CC video id Vid) of one question ("PaperXiaoTiInfo") under the
 * question's text. When the video cannot be loaded a message says so. Leaving the screen tells
 * the analysis screen (InfoManager) to refresh its video state.
 */
public class CCPlayCommentActivity extends BaseActivity implements View.OnClickListener {
	private DWMediaPlayer mPlayer;
	private TextView mTvTip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_comment);
		PaperXiaoTiInfo info = (PaperXiaoTiInfo) getIntent().getExtras().getSerializable("PaperXiaoTiInfo");
		findViewById(R.id.play_back).setOnClickListener(this);
		// an evaluation (PersonalEvaluationActivity) passes no question text
		if (info.getFormatContent() != null)
			((TextView) findViewById(R.id.tv_play_question)).setText(Html.fromHtml(info.getFormatContent()));
		mTvTip = (TextView) findViewById(R.id.tv_play_tip);
		mTvTip.setText("视频加载中…");

		mPlayer = new DWMediaPlayer();
		// The video is requested by the question's Vid, with the signed-in user's id turned into a
		// string.
		mPlayer.setVideoPlayInfo(info.getVid(), String.valueOf(ExamApplication.getAccountInfo().userId), "", this);
		mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Playback starts here rather than in onCreate, because the player is ready only
				// after asynchronous preparation finishes.
				mTvTip.setText("");
				mp.start();
			}
		});
		mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				mTvTip.setText("视频加载失败，请稍后重试");
				// Returning true marks the error as handled, so MediaPlayer does not go on to call
				// an OnCompletionListener.
				return true;
			}
		});
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.play_surface);
		surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// The display can only be set once the surface exists, which is why it happens in
				// this callback and not in onCreate.
				mPlayer.setDisplay(holder);
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
			}
		});
		// This is called last, after both listeners are attached, so neither the prepared nor the
		// error callback can be missed.
		mPlayer.prepareAsync();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.play_back) {
			onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// The player is released whenever the screen goes away, whether through the back button or
		// any other exit.
		mPlayer.release();
		InfoManager.getInstance().setPlayyerCallback(true);
		super.onDestroy();
	}
}
