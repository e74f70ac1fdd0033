/*
 * Handles the code-check step of a phone password reset. The user enters a phone number, asks the
 * server for an SMS code, and submits the number and code to be checked before the next reset
 * screen opens. Both network calls run through Utils.executeTask and report back through two
 * Handlers keyed on the server's MsgCode: mHandler for the code request and mPhoneRegistHandler
 * for the check. A thread started in onCreate ticks once a second and drives the resend countdown
 * through mStartContDown and mContDown, which it shares with the UI thread. An SMS
 * ContentObserver, registered in onCreate and unregistered in onDestroy, fills in a six-digit code
 * from recent messages.
 */
package com.solvito.tiku.activity;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.util.ActivityLogoutUtils;
import com.solvito.tiku.util.HttpUtil;
import com.solvito.tiku.util.IntentUtil;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;
import com.solvito.tiku.view.MyToast;
import com.solvito.zhaobiao.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class PhonePswResetVercodeActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText mEditPhone;
	private EditText mEditVerCode;
	private CheckedTextView mCheckedLeft;// 返回键
	private CheckedTextView mTitleBar;
	private ImageView mImageDelPhone;
	private Button mBtnRegist;
	private Button mBtnVerCode;
	/**
	 * Loop condition of the timer thread. It is cleared only in onDestroy, after which the thread
	 * leaves its loop within about one second.
	 */
	private boolean mTimer = true;// 定时器线程控制开关
	private MyDialog mMyDialog;
	private RegistErroDialog mRegistErroDialog;
	private PhoneRegistdeDialog mPhoneRegistdeDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_psw_reset_vercode);
		findViewById();
		initView();
		// The timer thread starts here and stays idle while mStartContDown is true, so it must be
		// running before any countdown is armed.
		timerSechedule();
		eiditInputListener();
		// smsHandler is created on the main thread, so onChange and therefore getSmsFromPhone run
		// on the UI thread, where writing to mEditVerCode is allowed.
		smsObserver = new SmsObserver(this, smsHandler);

		getContentResolver().registerContentObserver(
				Uri.parse("content://sms"), true, smsObserver);
		// Closed with the reset screen once the new password is set (its finishAll).
		ActivityLogoutUtils.getInstance().putActivity(this);

	}

	/**
	 * 读取最近十分钟内的短信，将验证码填入到EditVerCode
	 */
	public void getSmsFromPhone() {
		ContentResolver cr = getContentResolver();
		String[] projection = new String[] { "body" };
		// The cutoff is now minus 600000 ms, joined into the selection as a plain number.
		String where = " date >  "
				+ (System.currentTimeMillis() - 10 * 60 * 1000);
		Cursor cur = cr.query(Uri.parse("content://sms"), projection, where,
				null, "date desc");

		if (cur != null) {
			try {
				// Rows come newest first, so only the latest message in the window is read; older
				// messages are ignored even when the newest one holds no code.
				if (cur.moveToNext()) {

					String body = cur.getString(cur.getColumnIndex("body"));
					// find takes the first run of six digits. A body holding 1234567 yields
					// 123456, and a body with only five digits in a row leaves the field
					// unchanged.
					Pattern pattern = Pattern.compile("\\d{6}");// 6位数字的验证码
					Matcher matcher = pattern.matcher(body);
					if (matcher.find()) {
						String res = matcher.group();
						mEditVerCode.setText(res);
					}
				}
			} finally {
				cur.close();
			}
		}
	}

	private SmsObserver smsObserver;
	/**
	 * Has no handleMessage; it only gives SmsObserver the main looper to deliver onChange on.
	 */
	public Handler smsHandler = new Handler() {

	};

	private void findViewById() {

		mEditPhone = (EditText) this.findViewById(R.id.Edit_phone);
		mEditVerCode = (EditText) this
				.findViewById(R.id.Edit_verification_code);
		mCheckedLeft = (CheckedTextView) this.findViewById(R.id.checked_left);
		mTitleBar = (CheckedTextView) this.findViewById(R.id.title_bar);
		mImageDelPhone = (ImageView) this
				.findViewById(R.id.image_delete_phone);
		mBtnRegist = (Button) this.findViewById(R.id.btn_Regist);
		mBtnVerCode = (Button) this.findViewById(R.id.btn_verification_code);
	}

	private void initView() {
		mCheckedLeft.setOnClickListener(this);
		mImageDelPhone.setOnClickListener(this);
		mBtnRegist.setOnClickListener(this);
		mBtnVerCode.setOnClickListener(this);
		mRegistErroDialog = new RegistErroDialog(this, R.style.dialog);
		mPhoneRegistdeDialog = new PhoneRegistdeDialog(this, R.style.dialog);
		mTitleBar.setText("填写手机号");
		mMyDialog = new MyDialog(this, R.style.dialog);
		mMyDialog.setTextTip("正在提交信息");
	}

	/**
	 * 输入的监听器
	 */
	private void eiditInputListener() {
		mEditPhone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				RefreshRegistBtn();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		mEditVerCode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				RefreshRegistBtn();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mTimer = false;
		getContentResolver().unregisterContentObserver(smsObserver);
		ActivityLogoutUtils.getInstance().remove(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.checked_left:
			onBackPressed();
			break;
		case R.id.image_delete_phone:
			mEditPhone.setText("");
			break;
		case R.id.btn_verification_code:
			onClickBtnVerCode();
			break;
		case R.id.btn_Regist:
			onClickRegist();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * 刷新申请注册按钮和获取验证码按钮的状态
	 */
	private void RefreshRegistBtn() {

		// Submit is enabled only when both fields are non-blank after trimming; the phone format
		// is checked later, in onClickRegist.
		if (mEditPhone.getText().toString().trim().equals("")
				|| mEditVerCode.getText().toString().trim().equals("")) {
			mBtnRegist.setEnabled(false);
			mBtnRegist.setBackgroundResource(R.drawable.click_unenable);
		} else {
			mBtnRegist.setEnabled(true);
			mBtnRegist.setBackgroundResource(R.drawable.selector_btn_login);
		}

		// mStartContDown true means no countdown is running. The code button is therefore enabled
		// only when the phone is non-blank and the timer is idle, so typing during a countdown
		// keeps it disabled.
		if (mEditPhone.getText().toString().trim().equals("")
				|| mStartContDown == false) {
			mBtnVerCode.setEnabled(false);
			mBtnVerCode.setBackgroundResource(R.drawable.click_unenable);
		} else {
			mBtnVerCode.setEnabled(true);
			mBtnVerCode.setBackgroundResource(R.drawable.selector_btn_login);
		}
	}

	/**
	 * 获取验证码按钮点击事件
	 */
	private void onClickBtnVerCode() {

		String strMobile = mEditPhone.getText().toString().trim();
		// An invalid number shows the error dialog and sends nothing; the countdown starts only
		// for a number that Utils.isMobile accepts.
		if (!Utils.isMobile(strMobile)) {
			mRegistErroDialog.setTextContent("你输入的是一个无效的手机号");
			mRegistErroDialog.setTextTip("手机号码错误");
			mRegistErroDialog.show();
		} else {
			// The countdown starts before the request is sent, which blocks repeat taps at once;
			// mHandler undoes it if the request fails.
			StartCountdownVerCode();
			Utils.executeTask(new Runnable() {

				@Override
				public void run() {
					String strUrl = getMobileUrl();
					try {
						HttpDownload httpDownload = new HttpDownload(strUrl);
						String content = httpDownload.getContent();
						JSONObject jsonObject = new JSONObject(content);
						Message msg = new Message();
						// optInt and optString give 0 and an empty string for missing fields
						// instead of throwing, so a reply without MsgCode falls to mHandler's
						// default branch.
						msg.what = jsonObject.optInt("MsgCode");
						msg.obj = jsonObject.optString("Msg");
						mHandler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						// Any failure, such as a network error or a non-JSON body, is reported as
						// ExceptionCode 17 rather than a server code.
						mHandler.sendEmptyMessage(ExceptionCode);
					}

				}

				private String getMobileUrl() {
					// The trimmed phone fills the url resource's format placeholder; the field is
					// read on the worker thread when the task runs, not at the tap.
					return String
							.format(getString(R.string.url_phone_forget_psw_vercode),
									mEditPhone.getText().toString().trim());
				}
			});

		}
	}

	protected void StartCountdownVerCode() {

		// Setting mStartContDown false below arms the timer thread, and resetting mContDown to 60
		// gives every request a full minute.
		mBtnVerCode.setEnabled(false);
		mBtnVerCode.setBackgroundResource(R.drawable.click_unenable);
		mContDown = 60;
		mStartContDown = false;
	}

	/**
	 * True while no countdown runs and false during one; written on the UI thread and read by the
	 * timer thread.
	 */
	private boolean mStartContDown = true;
	/**
	 * Seconds left in the countdown. The timer thread decrements it, and the UI thread displays
	 * and checks it.
	 */
	private int mContDown = 60;

	private void timerSechedule() {

		Thread timerThread = new Thread(new Runnable() {

			@Override
			public void run() {
				while (mTimer) {
					Utils.sleep(1000);
					if (!mStartContDown) {
						// Worked example: from 60 the first tick shows (59)重新获取, and the sixtieth
						// tick reaches 0, which re-enables the button with the plain label.
						mContDown--;
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								mBtnVerCode.setText("(" + mContDown + ")重新获取");
								// Uses <= so that a value already below zero when this runnable
								// runs still ends the countdown.
								if (mContDown <= 0) {
									mStartContDown = true;
									mBtnVerCode.setEnabled(true);
									mBtnVerCode.setText("重新获取");
									mBtnVerCode
											.setBackgroundResource(R.drawable.selector_btn_login);
								}
							}
						});
					}
				}
			}
		});
		timerThread.start();
	}

	private void onClickRegist() {

		String strMobile = mEditPhone.getText().toString().trim();
		if (!Utils.isMobile(strMobile)) {
			mRegistErroDialog.setTextContent("你输入的是一个无效的手机号");
			mRegistErroDialog.setTextTip("手机号码错误");
			mRegistErroDialog.show();
		} else {
			// The progress dialog stays up until mPhoneRegistHandler dismisses it for one of the
			// codes it lists.
			mMyDialog.show();
			Utils.executeTask(new postRegistRunnable());
		}

	}

	class postRegistRunnable implements Runnable {

		@Override
		public void run() {
			// The form is sent as a list of key/value maps, Mobile first and then VerCode.
			List<HashMap<String, String>> maPlist = new ArrayList<HashMap<String, String>>();
			HashMap<String, String> MobileMap = new HashMap<String, String>();
			MobileMap.put("key", "Mobile");
			MobileMap.put("value", mEditPhone.getText().toString().trim()
					+ "");

			HashMap<String, String> VerCodeMap = new HashMap<String, String>();
			VerCodeMap.put("key", "VerCode");
			VerCodeMap.put("value", mEditVerCode.getText().toString().trim()
					+ "");

			maPlist.add(MobileMap);
			maPlist.add(VerCodeMap);
			try {

				String result = HttpUtil.post(
						getString(R.string.url_vercode_check), maPlist);
				JSONObject jsonObject = new JSONObject(result);
				Message msg = new Message();
				// The session values are stored before the message is sent, so they are already
				// set when the handler for code 1 opens the next screen.
				if (jsonObject.optInt("MsgCode") == 1) {
					ExamApplication.setMobileContext(jsonObject
							.optString("MobileContext"));
					ExamApplication.setRegMobile(jsonObject.optString("Mobile"));
				}
				msg.obj = jsonObject.optString("Msg");
				msg.what = jsonObject.optInt("MsgCode");
				mPhoneRegistHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				// -1 marks a local failure, such as a network or parse error, and maps to the
				// generic submit-error toast.
				mPhoneRegistHandler.sendEmptyMessage(-1);
			}
		}
	}

	/**
	 * Reusable error popup: callers set the tip and content text, then call show. Touches outside
	 * do not close it; its positive button dismisses it.
	 */
	class RegistErroDialog extends Dialog implements View.OnClickListener {

		public RegistErroDialog(Context context, int theme) {
			super(context, theme);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.view_regist_erro_dialog);
			setCanceledOnTouchOutside(false);
			findViewById();
		}

		private TextView textContent;
		private TextView btnPositive;
		private TextView textTip;

		private void findViewById() {
			textTip = (TextView) findViewById(R.id.text_tip);
			textContent = (TextView) findViewById(R.id.text_Content);
			btnPositive = (TextView) findViewById(R.id.btn_positive);
			btnPositive.setOnClickListener(this);
		}

		public void setTextTip(String strTip) {
			textTip.setText(strTip);
		}

		public void setTextContent(String strContent) {
			textContent.setText(strContent);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_positive:
				dismiss();
				break;

			default:
				break;
			}
		}

	}

	/**
	 * Two-button popup; both buttons dismiss it, and cancel also shows a toast.
	 */
	class PhoneRegistdeDialog extends Dialog implements View.OnClickListener {

		public PhoneRegistdeDialog(Context context, int theme) {
			super(context, theme);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.view_phone_registed_dialog);
			setCanceledOnTouchOutside(false);
			findViewById();
		}

		private TextView btnPositive;
		private TextView btnCancel;

		private void findViewById() {
			btnPositive = (TextView) findViewById(R.id.btn_positive);
			btnCancel = (TextView) findViewById(R.id.btn_cancel);
			btnPositive.setOnClickListener(this);
			btnCancel.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_cancel:
				dismiss();
				MyToast.show(PhonePswResetVercodeActivity.this, "马上登录", 0);
				break;
			case R.id.btn_positive:
				dismiss();
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Local code for failures in the code-request task, handled in mHandler alongside the server's
	 * MsgCodes.
	 */
	private final int ExceptionCode = 17;
	/**
	 * 获取验证码的处理消息
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// On success the countdown keeps running, so the user must wait before asking again.
			case 1:
				break;
			case ExceptionCode:
				resetVerCodeBtn();
				MyToast.show(PhonePswResetVercodeActivity.this, "数据异常！", 0);
				break;
			default:
				// Any other code counts as a failure: the countdown is cancelled and the server's
				// Msg is shown.
				resetVerCodeBtn();
				MyToast.show(PhonePswResetVercodeActivity.this, msg.obj
						.toString(), 0);
				break;
			}
		}
	};

	/**
	 * Cancels a running countdown by marking it idle; the timer thread then stops decrementing on
	 * its next tick.
	 */
	private void resetVerCodeBtn() {
		mContDown = 60;
		mStartContDown = true;
		mBtnVerCode.setEnabled(true);
		mBtnVerCode.setText("重新获取");
		mBtnVerCode.setBackgroundResource(R.drawable.selector_btn_login);
	}

	/**
	 * 验证码校验的处理消息
	 */
	private Handler mPhoneRegistHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Results can arrive after the user has left, so they are dropped rather than showing
			// dialogs or starting a screen from a finishing activity.
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			case 1:
				mMyDialog.dismiss();
				IntentUtil.startPhonePswResetActivity(PhonePswResetVercodeActivity.this);
				break;
			case 0:
				mMyDialog.dismiss();
				MyToast.show(PhonePswResetVercodeActivity.this,
						msg.obj.toString(), 0);
				break;
			case -1:
				mMyDialog.dismiss();
				MyToast.show(PhonePswResetVercodeActivity.this, "提交数据异常！", 0);
				break;
			case -200:
				mMyDialog.dismiss();
				MyToast.show(PhonePswResetVercodeActivity.this,
						msg.obj.toString(), 0);
				break;
			// Codes -11001 to -11003 all show the error dialog with the server's Msg under the
			// same tip.
			case -11001:
				mMyDialog.dismiss();
				mRegistErroDialog.setTextContent(msg.obj.toString());
				mRegistErroDialog.setTextTip("验证码错误");
				mRegistErroDialog.show();
				break;
			case -11002:
				mMyDialog.dismiss();
				mRegistErroDialog.setTextContent(msg.obj.toString());
				mRegistErroDialog.setTextTip("验证码错误");
				mRegistErroDialog.show();
				break;
			case -11003:
				mMyDialog.dismiss();
				mRegistErroDialog.setTextContent(msg.obj.toString());
				mRegistErroDialog.setTextTip("验证码错误");
				mRegistErroDialog.show();
				break;
			default:
				break;
			}
		}
	};

	class SmsObserver extends ContentObserver {

		public SmsObserver(Context context, Handler handler) {
			super(handler);

		}

		// 当短信发生变化的时候就会执行这个方法
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			getSmsFromPhone();

		}

	}

}
