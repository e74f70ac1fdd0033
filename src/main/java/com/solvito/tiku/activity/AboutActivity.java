/*
 * Shows the about screen: contact lines rendered from HTML string resources, a QQ group line, and
 * links that open web pages. On creation it picks a day or night layout and binds views, then
 * starts two background requests. The first checks whether the registered mobile exists and, if it
 * does, tags this device through JPush. The second fetches the QQ group number, passes it to
 * mHandler, and caches it under QQ_Group so a later launch can show it before the request returns.
 */
package com.solvito.tiku.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.config.VersionConfig;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.util.ConfigExam;
import com.solvito.tiku.util.IntentUtil;
import com.solvito.tiku.util.MySharedPreferences;
import com.solvito.tiku.util.Utils;
import com.solvito.zhaobiao.R;

import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * 关于我们 Activity
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

	private CheckedTextView mCheckedLeft;

	private CheckedTextView mTitleBar;

	private TextView mTextQQ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (ConfigExam.bNightMode) {
			setContentView(R.layout.activity_about_night);
		} else {
			setContentView(R.layout.activity_about);
		}
		// Views must be bound before initView sets their text and listeners, and before initData's
		// result can reach mTextQQ.
		findViewById();
		initView();
		initData();
		setJpushTag();
	}

	private void setJpushTag() {
		final String url;
		url = String
				.format(getString(R.string.url_jpush_name), ExamApplication.getRegMobile());
		Log.v("JpushTag", "url = " + url);
		new Thread() {
			public void run() {
				super.run();
				try {
					HttpDownload httpDownload = new HttpDownload(url);
					String httpContent = httpDownload.getContent();
					JSONObject jsonObject = new JSONObject(httpContent);
					Log.v("JpushTag", "httpContent = " + httpContent);
					// Both MsgCode and Exist must equal 1; any other response, or a network or
					// JSON error caught below, leaves the device's tags unchanged.
					if (jsonObject.optInt("MsgCode") == 1) {
						if (jsonObject.optInt("Exist") == 1) {
							// The JPush call is posted back to the UI thread with a one-element
							// tag set; its callback only logs the result code.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Set<String> tagSet = new LinkedHashSet<String>();
									tagSet.add("白名单");
									JPushInterface.setAliasAndTags(getApplicationContext(),
											null, tagSet, new TagAliasCallback() {

												@Override
												public void gotResult(int arg0,
														String arg1, Set<String> arg2) {
													Log.v("JpushTag", "arg0 = " + arg0);
												}
											});
								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void findViewById() {
		mCheckedLeft = (CheckedTextView) findViewById(R.id.checked_left);
		mTitleBar = (CheckedTextView) findViewById(R.id.title_bar);
		mTextQQ = (TextView) findViewById(R.id.text_QQ);
	}

	private void initView() {
		mCheckedLeft.setOnClickListener(this);
		mTitleBar.setText(getText(R.string.user_about));
		TextView textPhoneNum = (TextView) findViewById(R.id.text_phone_number);
		textPhoneNum.setText(Html.fromHtml(getResources().getString(R.string.about_tel)));
		TextView textNetPage = (TextView) findViewById(R.id.text_netpage);
		textNetPage.setText(Html.fromHtml(getResources().getString(R.string.about_netpage)));
		TextView textWeibo = (TextView) findViewById(R.id.text_weibo);
		textWeibo.setText(Html.fromHtml(getResources().getString(R.string.about_weibo)));

		// Shows the cached group number first; the empty default means nothing is cached, so the
		// line keeps its layout text.
		String strQQGroup = MySharedPreferences.getMySharedPreferences(AboutActivity.this)
				.getValue("QQ_Group", "");

		if (!strQQGroup.equals("")) {
			mTextQQ.setText("QQ交流群：" + strQQGroup);
		}
	}

	private void initData() {
		Utils.executeTask(new QQGroupRunnable());
	}

	/**
	 * Message code shared by QQGroupRunnable and mHandler; only messages with this what update the
	 * QQ line.
	 */
	private final int Sucess = 273;

	/**
	 * Built as a field while the activity is created, so handleMessage runs on that thread and can
	 * touch mTextQQ; it also stores the value that initView shows next time.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Sucess:
				String strQQ = msg.obj.toString();
				MySharedPreferences.getMySharedPreferences(AboutActivity.this).setValue(
						"QQ_Group", strQQ);

				mTextQQ.setText("QQ交流群：" + strQQ);
			default:
				break;
			}
		};
	};

	class QQGroupRunnable implements Runnable {

		/**
		 * Runs on Utils.executeTask's thread; the QQ string is sent to mHandler only when the
		 * GetFeedBackContactResult object's S field is "1", and on failure the cached value stays.
		 */
		public void run() {
			String Md5 = Utils.buildSecureCode("GetArticleList");
			String url = getQQURL(Md5);
			try {
				HttpDownload download = new HttpDownload(url);
				JSONObject jsonObject = new JSONObject(download.getContent())
						.getJSONObject("GetFeedBackContactResult");
				if (jsonObject.optString("S").equals("1")) {
					Message msg = new Message();
					msg.what = Sucess;
					msg.obj = jsonObject.optString("QQ");
					mHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Formats the subject parent into the URL template, then appends the secure code at the
		 * very end.
		 */
		private String getQQURL(String Md5) {
			return String.format(getString(R.string.url_feed_backcontact),
					VersionConfig.getSubjectParent(AboutActivity.this))
					+ Md5;
		}
	}

	/**
	 * Fires a VIEW intent for a fixed web address so whichever app handles it opens the page, then
	 * plays the slide-in transition; openWeibo does the same for its own address.
	 */
	public void openNetPage(View view) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse("http://www.exam-site.example");
		intent.setData(content_url);
		startActivity(intent);
		overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
	}

	public void openWeibo(View view) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse("http://weibo.com/examsite");
		intent.setData(content_url);
		startActivity(intent);
		overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checked_left:
			onBackTopPressed();
			break;
		}
	}

	public void yingyong(View view) {
		IntentUtil.startRecommendActivity(AboutActivity.this);
	}
}
