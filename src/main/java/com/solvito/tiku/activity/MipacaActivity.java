package com.solvito.tiku.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.solvito.zhaobiao.R;

import qrscan.QrCamera;

/**
 * The QR-score scan screen: the camera preview decodes the code on a paper; a web address is
 * opened to show the score, any other text is shown as it is. The help button opens
 * ScanHelpActivity.
 */
public class MipacaActivity extends BaseActivity implements View.OnClickListener, QrCamera.Callback {
	private QrCamera mCamera;
	private TextView mTvResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mipaca);
		CheckedTextView checkedLeft = (CheckedTextView) findViewById(R.id.checked_left);
		CheckedTextView titleBar = (CheckedTextView) findViewById(R.id.title_bar);
		Button help = (Button) findViewById(R.id.btn_scan_help);
		mTvResult = (TextView) findViewById(R.id.tv_scan_result);
		titleBar.setText(getString(R.string.scan_title));
		checkedLeft.setOnClickListener(this);
		help.setOnClickListener(this);
		mCamera = new QrCamera();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The camera is opened on every resume and closed on every pause, so it is held only while
		// the screen is visible.
		mCamera.open(this, this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mCamera.close();
	}

	@Override
	public void onDecoded(String text) {
		mTvResult.setText(text);
		if (text.startsWith("http://") || text.startsWith("https://")) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(text)));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checked_left:
			onBackTopPressed();
			break;
		case R.id.btn_scan_help:
			startActivity(new Intent(this, ScanHelpActivity.class));
			break;
		}
	}
}
