/*
 * Shows one notification passed in the launching Intent under the "msg" extra, and lets the user
 * delete it. onCreate picks a day or night layout, then starts two tasks through
 * Utils.executeTask: TotalNotifyRead reports the notice as read, and TotalNotifyMesssge fetches
 * its full entity and renders the HTML body in a WebView. The delete button shows a dialog and
 * runs TotalNotify, which finishes with RESULT_OK on success, while leaving by back returns 111.
 * All three tasks build their URLs from the shared object field and post UI changes back with
 * runOnUiThread.
 */
package com.solvito.tiku.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckedTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.config.VersionConfig;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.AppNotice;
import com.solvito.tiku.util.ActivityLogoutUtils;
import com.solvito.tiku.util.ConfigExam;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;
import com.solvito.tiku.view.MyToast;
import com.solvito.zhaobiao.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 通知也界面
 */
public class NotificationInfoActivity extends BaseActivity implements
		View.OnClickListener {
	private CheckedTextView mCheckedLeft, mCheckedTitleBar;
	private WebView webView;
	private MyDialog mMyDialog;
	private TextView mTvDelete;
	private AppNotice object;
	private int RESULT_DELETE = 34;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (ConfigExam.bNightMode) {
			setContentView(R.layout.activity_notifyinfo_night);
		} else {
			setContentView(R.layout.activity_notifyinfo);
		}
		findViewById();
		initView();
		// Created before any task starts so that TotalNotify's success and failure paths can
		// dismiss it.
		mMyDialog = new MyDialog(this, R.style.dialog, true);
		mMyDialog.setTextTip(getString(R.string.delete_data));
		// Requires an extras Bundle holding an AppNotice under "msg"; without extras getExtras()
		// returns null and this line throws, and every task below reads object.ID.
		object = (AppNotice) getIntent().getExtras().get("msg");
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setBackgroundColor(0xffffffff);
		webView.setVerticalScrollBarEnabled(false);
		webView.setVerticalFadingEdgeEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		TextView mTvGoToSee = (TextView) findViewById(R.id.tv_gotosee);
		// Only notice types 1, 2 and 3 show tv_gotosee; any other type hides it.
		if (object.type == 1 || object.type == 2 || object.type == 3) {
			mTvGoToSee.setVisibility(View.VISIBLE);
		} else {
			mTvGoToSee.setVisibility(View.GONE);
		}
		Utils.executeTask(new TotalNotifyRead());
		Utils.executeTask(new TotalNotifyMesssge());
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityLogoutUtils.getInstance().remove(this);
	}

	private void findViewById() {
		mCheckedLeft = (CheckedTextView) findViewById(R.id.checked_left);
		mCheckedTitleBar = (CheckedTextView) findViewById(R.id.title_bar);
		mTvDelete = (TextView) findViewById(R.id.notify_delete);
		mCheckedTitleBar.setText("通知");
	}

	public void initView() {
		mCheckedLeft.setOnClickListener(this);
		mTvDelete.setVisibility(View.VISIBLE);
		mTvDelete.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.checked_left:
			onBackTopPressed();
			break;
		// The dialog is shown while the delete request runs; the task dismisses it on both success
		// and failure, including when an exception is thrown.
		case R.id.notify_delete:
			mMyDialog.show();
			Utils.executeTask(new TotalNotify());
			break;
		}
	}

	public void onBackTopPressed() {
		MobclickAgent.onEvent(this, "BackTop");
		// 111 is returned for a plain exit, so a caller can tell it apart from the RESULT_OK sent
		// after a successful delete.
		setResult(111);
		finish();
		overridePendingTransition(R.anim.animation, R.anim.animation_right_out);
	}

	@Override
	public void onBackPressed() {
		MobclickAgent.onEvent(this, "BackEvent");
		setResult(111);
		finish();
		overridePendingTransition(R.anim.animation, R.anim.animation_right_out);
	}

	/**
	 * 删除通知
	 */
	class TotalNotify implements Runnable {

		public TotalNotify() {
			super();
		}

		@Override
		public void run() {
			// The secure code for the operation name is appended to the formatted URL; success
			// means DelAppNoticeByIdResult.S equals "1".
			String Md5 = Utils.buildSecureCode("DelAppNoticeById");
			String URL = getPaperAllFastList(Md5);
			try {
				HttpDownload downloader = new HttpDownload(URL);
				String content = downloader.getContent();
				JSONObject jsonObj = new JSONObject(content);
				JSONObject paperAllFast = jsonObj
						.getJSONObject("DelAppNoticeByIdResult");
				String result = paperAllFast.getString("S");
				if ("1".equals(result)) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mMyDialog.dismiss();
							// Returns the launching Intent itself with RESULT_OK before closing.
							setResult(RESULT_OK, getIntent());
							finish();
							overridePendingTransition(R.anim.animation,
									R.anim.animation_right_out);
						}
					});
				} else {
					runOnUiThread(deleteFailed);
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(deleteFailed);
			}
		}

		/**
		 * Shared by the non-"1" result and the exception path, so both end with the same toast.
		 */
		private final Runnable deleteFailed = new Runnable() {
			@Override
			public void run() {
				mMyDialog.dismiss();
				MyToast.show(getApplicationContext(), "删除失败",
						Toast.LENGTH_SHORT);
			}
		};

		private String getPaperAllFastList(String md5) {
			// Template arguments in order: user id, subject parent and notice ID; the secure code
			// follows the formatted text with no separator.
			String URL = String.format(
					getString(R.string.url_delsingle_download),
					ExamApplication.getAccountInfo().userId,
					VersionConfig.getSubjectParent(NotificationInfoActivity.this),
					object.ID);
			URL += md5;
			return URL;
		}
	}

	/**
	 * Filled on the worker by TotalNotifyMesssge and read by the UI runnable it posts afterwards;
	 * one instance serves the activity's whole lifetime.
	 */
	final AppNotice appNotice = new AppNotice();

	/**
	 * 获取单条通知
	 */
	class TotalNotifyMesssge implements Runnable {

		public TotalNotifyMesssge() {
			super();
		}

		@Override
		public void run() {
			String Md5 = Utils.buildSecureCode("GetAppNotice");
			String URL = getTotalNotify(Md5);
			try {
				HttpDownload downloader = new HttpDownload(URL);
				String strContent = downloader.getContent();
				JSONObject jsonObject = new JSONObject(strContent);
				JSONObject paperAllFast = jsonObject
						.getJSONObject("GetAppNoticeResult");
				String result = paperAllFast.getString("S");
				// Only an S of "1" fills appNotice and updates the screen; any other value or a
				// parse error leaves the title, time and body as the layout had them.
				if ("1".equals(result)) {
					JSONObject jsonarry = paperAllFast.getJSONObject("Entity");

					appNotice.CreateTime = jsonarry.getString("CreateTimeFormat");
					appNotice.ID = jsonarry.getInt("ID");
					appNotice.SubjectId = jsonarry.getInt("SubjectId");
					appNotice.SubjectParentId = jsonarry.getInt("SubjectParentId");
					appNotice.WapUrl = jsonarry.getString("WapUrl");
					appNotice.Message = jsonarry.getString("Message");
					appNotice.MsgName = jsonarry.getString("MsgName");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							((TextView) findViewById(R.id.msgname))
									.setText(appNotice.MsgName);
							((TextView) findViewById(R.id.createtime))
									.setText(appNotice.CreateTime);
							// The body is loaded as UTF-8 HTML, matching the default text encoding
							// set on the WebView in onCreate.
							webView.loadDataWithBaseURL("", appNotice.Message,
									"text/html", "UTF-8", "");
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private String getTotalNotify(String md5) {
			// Only the notice ID is formatted into this template, unlike the read and delete URLs,
			// which also carry the user and subject.
			String URL = String.format(getString(R.string.url_notice_download),
					object.ID);
			URL += md5;
			return URL;
		}
	}

	class TotalNotifyRead implements Runnable {

		public TotalNotifyRead() {
			super();
		}

		@Override
		public void run() {
			String Md5 = Utils.buildSecureCode("UpdateAppNoticeById");
			String URL = getPaperAllFastList(Md5);
			try {
				HttpDownload downloader = new HttpDownload(URL);
				String content = downloader.getContent();
				JSONObject jsonObj = new JSONObject(content);
				JSONObject paperAllFast = jsonObj
						.getJSONObject("UpdateAppNoticeById");
				String result = paperAllFast.getString("S");
				// Nothing visible changes on either outcome; errors are only printed.
				if ("1".equals(result)) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {

						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Same argument order as the delete URL, but with the url_updateread_download template.
		 */
		private String getPaperAllFastList(String md5) {
			String URL = String.format(
					getString(R.string.url_updateread_download),
					ExamApplication.getAccountInfo().userId,
					VersionConfig.getSubjectParent(NotificationInfoActivity.this),
					object.ID);
			URL += md5;
			return URL;
		}
	}
}
