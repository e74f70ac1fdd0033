// Stand-in for the device camera with its QR decoder (a device, not served here): the preview
// decodes nothing unless a test set the next code, which it then reports once on the main thread.
package qrscan;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class QrCamera {
	public interface Callback {
		void onDecoded(String text);
	}

	private static String sNextCode;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Callback mCallback;

	/** Test hook: the next opened preview decodes this text. */
	public static void setNextCode(String text) {
		sNextCode = text;
	}

	/** Starts the preview; a decoded code goes to CALLBACK until close(). */
	public void open(Context context, Callback callback) {
		mCallback = callback;
		final String code = sNextCode;
		sNextCode = null;
		if (code == null)
			return;
		mHandler.post(new Runnable() {
			public void run() {
				if (mCallback != null)
					mCallback.onDecoded(code);
			}
		});
	}

	public void close() {
		mCallback = null;
		mHandler.removeCallbacksAndMessages(null);
	}
}
