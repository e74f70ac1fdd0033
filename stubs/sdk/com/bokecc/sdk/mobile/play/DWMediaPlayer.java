// Stand-in for the unserved Bokecc (CC video) SDK: a MediaPlayer that plays local video files; online CC videos cannot be resolved here and report an error.
package com.bokecc.sdk.mobile.play;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

public class DWMediaPlayer extends MediaPlayer {
	private boolean mOnlineVideo;
	private OnErrorListener mErrorListener;

	/** The DRM layer is not modelled: local files are played directly, so the port is not needed. */
	public void setDRMServerPort(int port) {
	}

	/** Names an online CC video; with no CC service it cannot be fetched, and prepareAsync() reports an error. */
	public void setVideoPlayInfo(String videoId, String userId, String apiKey, Context context) {
		mOnlineVideo = true;
	}

	/** Plays a downloaded video file. */
	public void setDRMVideoPath(String path, Context context) throws IOException {
		mOnlineVideo = false;
		setDataSource(path);
	}

	@Override
	public void setOnErrorListener(OnErrorListener listener) {
		mErrorListener = listener;
		super.setOnErrorListener(listener);
	}

	@Override
	public void prepareAsync() {
		if (!mOnlineVideo) {
			super.prepareAsync();
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				if (mErrorListener != null) {
					mErrorListener.onError(DWMediaPlayer.this, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
				}
			}
		});
	}
}
