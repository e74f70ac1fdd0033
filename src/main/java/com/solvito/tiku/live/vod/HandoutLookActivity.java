package com.solvito.tiku.live.vod;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.solvito.zhaobiao.R;

/**
 * Shows a course handout: the lecture PDF (LecturePdfUrl) or else the handout page
 * (HandloutUrl), under the title Tittle.
 */
public class HandoutLookActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_handout_look);
		((TextView) findViewById(R.id.text_title)).setText(getIntent().getStringExtra("Tittle"));
		findViewById(R.id.image_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String url = getIntent().getStringExtra("LecturePdfUrl");
		if (TextUtils.isEmpty(url))
			url = getIntent().getStringExtra("HandloutUrl");
		WebView webView = (WebView) findViewById(R.id.webview_handout);
		webView.setWebViewClient(new WebViewClient());
		// A WebView does not show a PDF but reports it as a download: the device's viewer opens it.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength) {
				if (url != null && (url.startsWith("http://") || url.startsWith("https://")))
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		});
		webView.getSettings().setBuiltInZoomControls(true);
		if (!TextUtils.isEmpty(url))
			webView.loadUrl(url);
	}
}
