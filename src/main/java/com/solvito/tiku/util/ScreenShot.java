package com.solvito.tiku.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

/**
 * Pictures of a screen for sharing: a view drawn into a bitmap, and that bitmap with a
 * thumbnail (the app's QR code) added below it.
 */
public class ScreenShot {

	/** The view as laid out, drawn on white. */
	public static Bitmap convertViewToBitmap(View view) {
		// createBitmap rejects a zero size, so a view not laid out yet gives a 1×1 picture.
		int width = Math.max(view.getWidth(), 1);
		int height = Math.max(view.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// White first, or the view's transparent parts would stay transparent in the shared
		// picture.
		canvas.drawColor(Color.WHITE);
		view.draw(canvas);
		return bitmap;
	}

	/** The picture with the thumbnail centred under it, on white. */
	public static Bitmap mergeThumbnailBitmap(Bitmap picture, Bitmap thumbnail) {
		int width = Math.max(picture.getWidth(), thumbnail.getWidth());
		int height = picture.getHeight() + thumbnail.getHeight();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		canvas.drawBitmap(picture, 0, 0, null);
		// A 600-wide picture and a 200-wide thumbnail put the thumbnail at x 200, just below the
		// picture.
		canvas.drawBitmap(thumbnail, (width - thumbnail.getWidth()) / 2f, picture.getHeight(), null);
		return bitmap;
	}
}
