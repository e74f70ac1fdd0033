/*
 * Posts a picture on a new thread and reports the outcome through a Handler on the main looper.
 * begin runs on the caller's thread before the upload starts. Later, on the main thread, the
 * listener gets either error or complete.
 */
package com.solvito.tiku.img;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.util.HttpClientUtil;
import com.solvito.zhaobiao.R;

import java.io.File;

/**
 * Posts a picture to url_upload_img as a multipart form (UserId, Type, extFormat and the file
 * ImageFile1) on a worker thread, and reports back on the main thread.
 */
public class ImgUpLoader implements ImgInterface {

	@Override
	public void imgUpLoad(final String type, final String path, final ImageView view, final ImgListener listener) {
		// The address is read on the calling thread from the view's resources, before the worker
		// starts.
		final String url = view.getContext().getString(R.string.url_upload_img);
		final Handler handler = new Handler(Looper.getMainLooper());
		listener.begin();
		new Thread() {
			@Override
			public void run() {
				String result = null;
				try {
					HttpClientUtil httpClient = new HttpClientUtil();
					HttpClientUtil.MultipartForm form = httpClient.new MultipartForm();
					form.setAction(url);
					form.addNormalField("UserId", ExamApplication.getAccountInfo().userId + "");
					form.addNormalField("Type", type);
					form.addNormalField("extFormat", "jpg");
					form.addFileField("ImageFile1", new File(path));
					// Any exception in these steps leaves result null, and the main thread treats
					// that as a failed upload.
					result = HttpClientUtil.submitForm(form);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The anonymous Runnable can only capture a final variable, so result is copied
				// here.
				final String answer = result;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (answer == null) {
							listener.error("上传失败");
							return;
						}
						// The view shows the local file at path, not a copy from the server.
						view.setImageBitmap(BitmapFactory.decodeFile(path));
						listener.complete(answer, path);
					}
				});
			}
		}.start();
	}
}
