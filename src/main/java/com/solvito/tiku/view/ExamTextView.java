/*
 * Renders HTML with Html.fromHtml and asks getImage for each <img> source. A picture not yet in
 * the shared static cache is returned as null, so nothing is drawn, and download fetches it on a
 * worker thread. After a successful decode the bitmap is cached, and the main-thread handler
 * re-runs setText with the same HTML so fromHtml now finds the image. The cache is shared by every
 * instance and guarded by synchronizing on it.
 */
package com.solvito.tiku.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.util.Utils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * A TextView for question text in HTML with <img> tags: the text shows at once, each picture
 * when it has been downloaded. init(context) must be called before setText(String).
 */
public class ExamTextView extends TextView {
	/**
	 * Keyed by the image source string; this class only adds entries and never removes them.
	 */
	private static final Map<String, Bitmap> sImages = new HashMap<String, Bitmap>();

	private Context mContext;
	private Handler mHandler;
	private String mHtml;

	public ExamTextView(Context context) {
		super(context);
	}

	public ExamTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExamTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void init(Context context) {
		mContext = context;
		mHandler = new Handler(Looper.getMainLooper());
	}

	public void setText(String html) {
		mHtml = html;
		super.setText(Html.fromHtml(html == null ? "" : html, new Html.ImageGetter() {

			@Override
			public Drawable getDrawable(String source) {
				return getImage(source);
			}
		}, null));
	}

	private Drawable getImage(final String source) {
		Bitmap bitmap;
		synchronized (sImages) {
			bitmap = sImages.get(source);
		}
		if (bitmap == null) {
			download(source);
			return null;
		}
		BitmapDrawable drawable = new BitmapDrawable(mContext.getResources(), bitmap);
		// pictures at their density-independent size, no wider than the view
		int width = Utils.dip2px(mContext, bitmap.getWidth());
		int height = Utils.dip2px(mContext, bitmap.getHeight());
		// Example: if dip2px gives width 400 and height 300 and max is 300, height becomes
		// 300*300/400 = 225 and width 300. Before layout, max is 0 or less and no scaling is done.
		int max = getWidth() - getPaddingLeft() - getPaddingRight();
		if (max > 0 && width > max) {
			height = height * max / width;
			width = max;
		}
		drawable.setBounds(0, 0, width, height);
		return drawable;
	}

	private void download(final String source) {
		// Captures the text at request time, so the callback can tell whether the view has since
		// moved on to other HTML.
		final String html = mHtml;
		Utils.executeTask(new Runnable() {

			@Override
			public void run() {
				try {
					InputStream in = new HttpDownload().getInputStreamFromURL(source);
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					if (bitmap == null)
						return;
					synchronized (sImages) {
						sImages.put(source, bitmap);
					}
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							// only if the view still shows the same text
							if (html != null && html.equals(mHtml))
								setText(html);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
