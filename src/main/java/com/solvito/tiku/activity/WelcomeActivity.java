/*
 * Shows a splash screen, then after DURATION_TIME sends the user on based on flags in shared
 * preferences. A non-empty "isLogin_2.0" value with a valid account leads to the tutorial, the
 * main screen or profile completion. A non-empty "isLogin" value starts an automatic login using
 * the last stored user, run on a worker thread whose result is posted to mHandler. Otherwise the
 * tutorial or the login screen opens. Every path that can open the tutorial first sets
 * "FirstLogin4", so the tutorial is shown only once.
 */
package com.solvito.tiku.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.db.ExamORM;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.AccountInfo;
import com.solvito.tiku.json.LoginParser;
import com.solvito.tiku.util.IntentUtil;
import com.solvito.tiku.util.MySharedPreferences;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;
import com.solvito.tiku.view.MyToast;
import com.solvito.zhaobiao.R;

import java.io.UnsupportedEncodingException;

public class WelcomeActivity extends BaseActivity {
	/**
	 * 欢迎界面停留时长（毫秒）
	 */
	private static final long DURATION_TIME = 2000l;
	private MyDialog mMyDialog;

	/**
	 * What codes sent by LoginRunnable and handled by mHandler.
	 */
	private final int LOGIN_SUCCESS = 819;
	private final int LOGIN_FAILED = 1092;

	/**
	 * Runs on the main thread. On success it stores the account in the application, opens profile
	 * completion and clears "isLogin", so the next launch does not take the auto-login branch. On
	 * failure it shows a toast, then opens the tutorial once and the login screen after that.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOGIN_SUCCESS:// 自动登录成功
				ExamApplication.setAccountInfo((AccountInfo) msg.obj);
				IntentUtil.startPerfectUserInfoActivity(WelcomeActivity.this);
				MySharedPreferences.getMySharedPreferences(WelcomeActivity.this).setValue("isLogin", "");
				WelcomeActivity.this.finish();
				break;
			case LOGIN_FAILED:
				MyToast.show(WelcomeActivity.this,"重新登录失败", Toast.LENGTH_LONG);
				if (!MySharedPreferences.getMySharedPreferences(WelcomeActivity.this).getbooleanValue("FirstLogin4",
						false)) {
					MySharedPreferences.getMySharedPreferences(WelcomeActivity.this).setbooleanValue("FirstLogin4",
							true);
					IntentUtil.startTutorialActivity(WelcomeActivity.this);
				} else {
					IntentUtil.startLoginActivity(WelcomeActivity.this);
				}

				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		// Posts the routing to the main thread after the splash delay.
		Handler handler = new Handler();
		ExamApplication.initPageName("");
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				/*
				 * 启动Activity
				 */
				if (!"".equals(MySharedPreferences.getMySharedPreferences(WelcomeActivity.this).getValue(
						"isLogin_2.0", "")) && ExamApplication.getAccountInfo() != null
						&& ExamApplication.getAccountInfo().userId != -1) {
					/*
					 * 判断是否第一次登陆 如果第一次登录则跳转到新手引导页面
					 */
					if (!MySharedPreferences.getMySharedPreferences(WelcomeActivity.this).getbooleanValue("FirstLogin4",
							false)) {
						MySharedPreferences.getMySharedPreferences(WelcomeActivity.this).setbooleanValue("FirstLogin4",
								true);
						IntentUtil.startTutorialActivity(WelcomeActivity.this);
					} else {
						/*
						 * 判断用户信息是否完善，如果没有完善则不引导到主界面
						 */
						boolean b = MySharedPreferences.getMySharedPreferences(WelcomeActivity.this).getbooleanValue(
								"UserMsgComplete" + ExamApplication.getAccountInfo().userId, false);
						if (b) {
							IntentUtil.startMainActivity(WelcomeActivity.this);
						} else {
							IntentUtil.startPerfectUserInfoActivity(WelcomeActivity.this);
						}
					}

				} else if (!"".equals(MySharedPreferences.getMySharedPreferences(WelcomeActivity.this).getValue(
						"isLogin", ""))) {
					// 要自动登录
					login();
				} else {
					if (!MySharedPreferences.getMySharedPreferences(WelcomeActivity.this).getbooleanValue(
							"FirstLogin4", false)) {
						MySharedPreferences.getMySharedPreferences(WelcomeActivity.this).setbooleanValue("FirstLogin4",
								true);
						IntentUtil.startTutorialActivity(WelcomeActivity.this);
					} else {
						IntentUtil.startLoginActivity(WelcomeActivity.this); // 跳转到登陆界面
					}

				}
				/* 结束掉欢迎的Activity */
				WelcomeActivity.this.finish();
			}
		}, DURATION_TIME);
	}

	/**
	 * 自动登录
	 */
	protected void login() {
		// When no stored user exists, this falls back to the same tutorial-or-login choice as the
		// not-logged-in path.
		AccountInfo accountInfo = ExamORM.getInstance(this).queryLastUser();
		if (accountInfo != null) {
			String userName = accountInfo.userName;
			String userPassWord = accountInfo.password;
			Utils.executeTask(new LoginRunnable(userName, userPassWord));
		} else {
			if (!MySharedPreferences.getMySharedPreferences(this).getbooleanValue("FirstLogin4", false)) {
				MySharedPreferences.getMySharedPreferences(this).setbooleanValue("FirstLogin4", true);
				IntentUtil.startTutorialActivity(this);
			} else {
				IntentUtil.startLoginActivity(this); // 跳转到登陆界面
			}

		}
	}

	/**
	 * 登录的线程
	 */
	class LoginRunnable implements java.lang.Runnable {
		private String userName;
		private String userPassword;
		private AccountInfo account;

		public LoginRunnable(String userName, String userPassword) {
			this.userName = userName;
			this.userPassword = userPassword;
			account = new AccountInfo();
			account.userName = userName;
			account.password = userPassword;
		}

		@Override
		public void run() {
			// A parser result of null and any exception thrown along the way both send
			// LOGIN_FAILED, so the handler always gets exactly one message.
			Message msg = new Message();
			try {
				/*
				 * 生成接口校验码
				 */
				String Md5 = Utils.buildSecureCode("Login");
				String url = getLoginInfoURL(Md5);
				HttpDownload downloader = new HttpDownload(url);
				AccountInfo accountCace = LoginParser.parse(downloader.getContent(), userPassword);
				// 登陆失败
				if (accountCace == null) {
					msg.what = LOGIN_FAILED;
					mHandler.sendMessage(msg);
				} else {
					msg.what = LOGIN_SUCCESS;
					msg.obj = accountCace;
					mHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				msg.what = LOGIN_FAILED;
				mHandler.sendMessage(msg);
			}
		}

		/**
		 * 获取登陆接口的URL为了 验证登录，获取用户数据
		 * 
		 * @param md5
		 *            校验码
		 * @throws UnsupportedEncodingException
		 *             编码异常
		 */
		private String getLoginInfoURL(String md5) throws UnsupportedEncodingException {
			// The url_login format string is filled with the user name first and the password
			// second, then passed through Utils.getURL.
			String url = String.format(getString(R.string.url_login), userName, userPassword);
			return Utils.getURL(url);
		}
	}
}
