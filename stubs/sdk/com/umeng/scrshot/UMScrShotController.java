// Stand-in for the unserved Umeng screenshot SDK: holds the listener type that receives a screenshot.
package com.umeng.scrshot;

import android.graphics.Bitmap;

public class UMScrShotController {

	public interface OnScreenshotListener {
		void onComplete(Bitmap bmp);
	}
}
