/*
 * Shows the detail of one system message passed in the launching intent under "msg". Depending on
 * its type, it offers a link to the related question or conversation, and it can delete the
 * message. onCreate reads the notice, then wires the views, and then starts background tasks on
 * Utils.executeTask. One task fetches the full message for display; the other, started only when
 * the notice is unread, marks it read. Each task builds its request URL from the account's userId
 * and notice.ID, and checks the response's "MsgCode" for "1" as success. It posts view changes
 * back with runOnUiThread.
 */
package com.solvito.tiku.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.CheckedTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.tiku.ExamApplication;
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

public class NewsInfoActivity extends BaseActivity implements OnClickListener {

	private CheckedTextView mCheckedLeft;
	private CheckedTextView mCheckedTitleBar;
	private TextView mTvDelete;
	private MyDialog mMyDialog;
	private int RESULT_DELETE = 34;
	/**
	 * Filled by TotalNotifyMesssge on its worker thread, then read on the UI thread by the
	 * runnable it posts afterwards.
	 */
	final AppNotice appNotice = new AppNotice();
	private TextView mTvGoToSee;
	private WebView webView;
	/**
	 * The notice this screen shows. Every URL builder and the link handler read it, so it must be
	 * set before findViewById() runs.
	 */
	private AppNotice notice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (ConfigExam.bNightMode) {
			setContentView(R.layout.activity_notifyinfo_night);
		} else {
		
		setContentView(R.layout.activity_notifyinfo);
		}

		// This must come before findViewById(), which reads notice.type to set the link's
		// visibility.
		notice = (AppNotice) getIntent().getExtras().get("msg");
		findViewById();
		initView();
		mMyDialog = new MyDialog(this, R.style.dialog, true);
		mMyDialog.setTextTip(getString(R.string.delete_data));
		// This runs after findViewById(), so its rule decides the link's final visibility: type 0
		// hides it and any other type shows it.
		if (notice.type == 0) {
			mTvGoToSee.setVisibility(View.GONE);
		} else {
			mTvGoToSee.setVisibility(View.VISIBLE);
		}

		// webView is assigned here, before the fetch task starts, because that task's posted UI
		// runnable loads the message HTML into it.
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);// 设置支持javascript脚本
		webView.setBackgroundColor(Color.WHITE);
		webView.setVerticalScrollBarEnabled(false);
		webView.setVerticalFadingEdgeEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");// 设置默认为utf-8
		// The mark-read request is sent only when IsRead is 0; an already read notice skips it.
		if (notice.IsRead == 0) {
			Utils.executeTask(new TotalNotifyRead());
		}
		Utils.executeTask(new TotalNotifyMesssge());
	};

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
		mCheckedTitleBar.setText("消息");
		mTvGoToSee = (TextView) findViewById(R.id.tv_gotosee);

		// Only types 1, 2 and 3 have a destination in the click handler below.
		if ((notice.type == 1) || (notice.type == 2)
				|| (notice.type == 3)) {
			mTvGoToSee.setVisibility(View.VISIBLE);
		} else {
			mTvGoToSee.setVisibility(View.GONE);
		}

		// 下划线
		mTvGoToSee.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mTvGoToSee.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Any type other than 1, 2 or 3 falls through the switch, and the click does
				// nothing.
				switch (notice.type) {

				// Type 1 opens the question detail as the signed-in user, passing the account's
				// own userId and nickName.
				case 1:
				    Intent intent = new Intent();
                    intent.setClass(NewsInfoActivity.this,
                            PersonalQuizDetailActivity.class);
                    intent.putExtra("AskId", notice.AskId); // 问题id
                    intent.putExtra("UserId",
                            ExamApplication.getAccountInfo().userId); // 个人id
                    intent.putExtra("Nick",
                            ExamApplication.getAccountInfo().nickName);
                    startActivity(intent);
                    overridePendingTransition(R.anim.animation_right_in,
                            R.anim.animation);
					break;

				// Type 2 opens the same question detail with an empty UserId and the notice's
				// NickName instead of the account's.
				case 2:
				    intent = new Intent();
                    intent.setClass(NewsInfoActivity.this,
                            PersonalQuizDetailActivity.class);
                    intent.putExtra("AskId", notice.AskId); // 问题id
                    intent.putExtra("UserId", ""); // 个人id
                    intent.putExtra("Nick", notice.NickName);
                    startActivity(intent);
                    overridePendingTransition(R.anim.animation_right_in,
                            R.anim.animation);
					break;
				// Type 3 opens the conversation, passing both AskId and ReplyId along with the
				// account's userId.
				case 3:
                    intent = new Intent();
                    intent.setClass(NewsInfoActivity.this,
                            PersonalTalkActivity.class);
                    intent.putExtra("AskId", notice.AskId); // 问题id
                    intent.putExtra("ReplyId", notice.ReplyId);
                    intent.putExtra("UserId",
                            ExamApplication.getAccountInfo().userId); // 个人id
                    startActivity(intent);
                    overridePendingTransition(R.anim.animation_right_in,
                            R.anim.animation);
					break;
				}
			}
		});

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
		// 删除
		case R.id.notify_delete:
			// 删除信息
			mMyDialog.show();
			// The delete request runs off the UI thread while the dialog stays up. Each outcome
			// handled below dismisses it, including a network or JSON exception, which also
			// shows the failure message.
			Utils.executeTask(new TotalNotify());
			break;

		default:
			break;
		}

	}

	@Override
	public void onBackTopPressed() {
		MobclickAgent.onEvent(this, "BackTop");
		this.setResult(111); // 设置了ResultCode
		finish();
		this.overridePendingTransition(R.anim.animation,
				R.anim.animation_right_out);
	}

	@Override
	public void onBackPressed() {
		MobclickAgent.onEvent(this, "BackEvent");
		this.setResult(111); // 设置了ResultCode
		finish();
		this.overridePendingTransition(R.anim.animation,
				R.anim.animation_right_out);
	}

	/**
	 * Sends the delete request for this notice. On MsgCode "1" it closes the dialog and finishes
	 * with RESULT_OK; any other code, or an exception, runs deleteFailed.
	 */
	class TotalNotify implements Runnable {
		public TotalNotify() {

		}

		@Override
		public void run() {
			String URL = getPaperAllFastList();
			try {
				HttpDownload downloader = new HttpDownload(URL);
				String strContent = new JSONObject(downloader.getContent())
						.getString("MsgCode");

				if ("1".equals(strContent)) {
					runOnUiThread(new Runnable() {

						public void run() {
							mMyDialog.dismiss();
							NewsInfoActivity.this
									.setResult(RESULT_OK, getIntent());
							finish();
							NewsInfoActivity.this.overridePendingTransition(
									R.anim.animation,
									R.anim.animation_right_out);
						}
					});
				} else {
					// 删除失败提示
					runOnUiThread(deleteFailed);

				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(deleteFailed);

			}
		}

		/**
		 * Shared by the failure branch and the catch block, so both dismiss the dialog and show
		 * the same toast.
		 */
		private final Runnable deleteFailed = new Runnable() {

			public void run() {
				mMyDialog.dismiss();
				MyToast.show(getApplicationContext(), "删除失败",
						Toast.LENGTH_SHORT);
			}
		};

		private String getPaperAllFastList() {

			// The delete URL template is filled with userId, then notice.ID, in that order.
			return String.format(
					getString(R.string.url_deletesystemsginfo),
					ExamApplication.getAccountInfo().userId, notice.ID);
		}

	}
	/**
	 * Fetches the full message by notice.ID. On MsgCode "1" it copies the SysMsgDetail fields into
	 * appNotice and shows the title, time and HTML body. On any other code, or on a parse or
	 * network exception, the views are left as they are.
	 */
	class TotalNotifyMesssge implements Runnable {
		public TotalNotifyMesssge() {

		}

		@Override
		public void run() {
			String URL = getTotalNotify();
			try {
				HttpDownload downloader = new HttpDownload(URL);
				String strContent = downloader.getContent();
				JSONObject jsonObject = new JSONObject(strContent);
				String flag = jsonObject.getString("MsgCode");

				if ("1".equals(flag)) {
					// jsonObject is reassigned to the nested detail object, so the getString and
					// getInt calls below read from that object, not from the top-level response.
					jsonObject = jsonObject.getJSONObject("SysMsgDetail");
					appNotice.CreateTime = jsonObject.getString("CreateTimeFormat");
					appNotice.ID = jsonObject.getInt("SysMsgId");
					appNotice.Message = jsonObject.getString("MsgContent");
					appNotice.MsgName = jsonObject.getString("MsgTitle");
					
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							((TextView) findViewById(R.id.msgname)).setText(appNotice.MsgName);
							((TextView) findViewById(R.id.createtime)).setText( appNotice.CreateTime);
							// The body is loaded as HTML text, with UTF-8 encoding and empty base
							// and history URLs, rather than fetched from a link.
							webView.loadDataWithBaseURL("",appNotice.Message, "text/html", "UTF-8", "");
							
						}
						
						});

				}

			} catch (Exception e) {
				e.printStackTrace();

			}
		}

		private String getTotalNotify() {
			return String.format(
					getString(R.string.url_getsystemsginfo),
					ExamApplication.getAccountInfo().userId, notice.ID);
		}
	}

	/**
	 * Tells the server this notice has been read. The result only matters for logging: on success
	 * it posts an empty runnable, and failures are printed and otherwise ignored.
	 */
	class TotalNotifyRead implements Runnable {
		public TotalNotifyRead() {

		}

		@Override
		public void run() {
			String URL = getPaperAllFastList();
			try {
				HttpDownload downloader = new HttpDownload(URL);
				String strContent = new JSONObject(downloader.getContent())
						.getString("MsgCode");

				if ("1".equals(strContent)) {
					runOnUiThread(new Runnable() {

						public void run() {
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();

			}
		}

		private String getPaperAllFastList() {

			// This uses the update-state URL template, with the same userId, notice.ID argument
			// order as the delete and fetch requests.
			return String.format(
					getString(R.string.url_updatesystemsgstate),
					ExamApplication.getAccountInfo().userId, notice.ID);
		}

	}
}
