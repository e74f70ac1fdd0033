/*
 * Runs a sign-up screen where the user enters a phone number, a password and an SMS verification
 * code, then registers in two network steps. Asking for a code validates the phone, starts a
 * 60-second button countdown and sends the request on a worker thread. A long-lived timer thread
 * drives that countdown, and the two threads share the mStartContDown and mContDown fields.
 * Registering posts the form, stores the returned account in ExamApplication, then posts the
 * user's chosen exam subjects. Worker threads report back through two Handlers keyed on the
 * server's MsgCode, and any step that fails shows a toast or an error dialog.
 */
package com.solvito.tiku.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.AccountInfo;
import com.solvito.tiku.info.SlidingMenuEaxmListInfo;
import com.solvito.tiku.util.ConfigExam;
import com.solvito.tiku.util.HttpUtil;
import com.solvito.tiku.util.IntentUtil;
import com.solvito.tiku.util.StaticMemberUtils;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;
import com.solvito.tiku.view.MyToast;
import com.solvito.zhaobiao.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 注册页面
 * 
 * @ClassName: RegistActivity
 */
public class RegistActivity extends BaseActivity implements OnClickListener {
	private static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";
	/**
	 * Keeps the countdown thread started by timerSechedule looping; onDestroy clears it so the
	 * loop ends within about one second.
	 */
	private boolean mTimer = true;
	/**
	 * Local message code posted to mHandler when the verification-code request or its JSON parsing
	 * throws, so the handler can show a generic toast instead of reading the empty msg.obj.
	 */
	private final int ExceptionCode = 0x0011;
	private EditText mEditPhone;
	private EditText mEditPassword;
	private EditText mEditVerCode;
	private Button mBtnRegist;
	private Button mBtnVerCode;

	private CheckedTextView mCheckedLeft;
	private CheckedTextView mTitleBar;
	private TextView mTextRegAgreement;// 注册协议

	private ImageView mImageDelPhone;
	private ImageView mImagePsdShow;

	private MyDialog mMyDialog;

	/**
	 * Reused for every validation and server error; callers set its title and body text before
	 * each show().
	 */
	private RegistErroDialog mRegistErroDialog;
	private PhoneRegistdeDialog mPhoneRegistdeDialog;
	private SMSBroadcastReceiver mSMSBroadcastReceiver;
	/**
	 * Local codes posted only by postUserMsgRunnable to mPhoneRegistHandler, so the handler can
	 * tell the second registration step's outcome from the server codes of the first step.
	 */
	private final int UpdateUserInfoSuccess = 0x0111;
	private final int UpdateUserInfoFailed = 0x0222;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// findViewById must run before initView, because initView attaches listeners to the views
		// it looks up.
		setContentView(R.layout.activity_regist);
		findViewById();
		initView();
		timerSechedule();
		eiditInputListener();
		initSMSBroadcastReceiver();
	}

	/**
	 * 获取短信验证码广播接受器
	 */
	private void initSMSBroadcastReceiver() {
		mSMSBroadcastReceiver = new SMSBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(
				"android.provider.Telephony.SMS_RECEIVED");
		// The highest priority lets this receiver see the SMS broadcast before lower-priority
		// receivers. The filter repeats the ACTION string instead of using the constant.
		intentFilter.setPriority(Integer.MAX_VALUE);
		registerReceiver(mSMSBroadcastReceiver, intentFilter);
		mSMSBroadcastReceiver
				.setOnReceivedMessageListener(new SMSBroadcastReceiver.MessageListener() {
					@Override
					public void onReceived(String message) {
						// Setting the text fires the verification-code TextWatcher, so the
						// register button is re-evaluated as if the user had typed the code.
						mEditVerCode.setText(message);
					}
				});
	}

	private void findViewById() {
		mEditPhone = (EditText) findViewById(R.id.Edit_phone);
		mEditPassword = (EditText) findViewById(R.id.Edit_password);
		mEditVerCode = (EditText) findViewById(R.id.Edit_verification_code);

		mCheckedLeft = (CheckedTextView) findViewById(R.id.checked_left);
		mTitleBar = (CheckedTextView) findViewById(R.id.title_bar);
		mImageDelPhone = (ImageView) findViewById(R.id.image_delete_phone);
		mImagePsdShow = (ImageView) findViewById(R.id.image_password_show);
		mTextRegAgreement = (TextView) findViewById(R.id.text_regiset_agreement);
		mBtnRegist = (Button) findViewById(R.id.btn_Regist);
		mBtnVerCode = (Button) findViewById(R.id.btn_verification_code);

	}

	private void initView() {
		mCheckedLeft.setOnClickListener(this);
		mImageDelPhone.setOnClickListener(this);
		mImagePsdShow.setOnClickListener(this);
		mTextRegAgreement.setOnClickListener(this);
		mBtnRegist.setOnClickListener(this);
		mBtnVerCode.setOnClickListener(this);
		mRegistErroDialog = new RegistErroDialog(this, R.style.dialog);
		mPhoneRegistdeDialog = new PhoneRegistdeDialog(this, R.style.dialog);
		mTitleBar.setText("用户注册");
		mMyDialog = new MyDialog(this, R.style.dialog);
		mMyDialog.setTextTip("正在提交注册");
	}

	/**
	 * 获取输入框字符变化监听
	 */
	private void eiditInputListener() {
		// All three watchers call RefreshRegistBtn on every edit, so the enabled state of both
		// buttons always matches the current field contents.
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

		mEditPassword.addTextChangedListener(new TextWatcher() {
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
		// Pairs with registerReceiver in initSMSBroadcastReceiver. The receiver is registered once
		// in onCreate, so it is unregistered once here.
		unregisterReceiver(mSMSBroadcastReceiver);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checked_left:
			Utils.hideSoftInputFromWindow(RegistActivity.this);
			onBackPressed();
			break;
		case R.id.image_password_show:
			// Compares against the shared singleton instance: when the field is masked, the
			// password is revealed; in any other state it is masked again.
			if (mEditPassword.getTransformationMethod() == PasswordTransformationMethod
					.getInstance()) {
				mEditPassword
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
				// Changing the transformation method moves the cursor, so it is put back after the
				// trimmed text.
				mEditPassword.setSelection(mEditPassword.getText().toString()
						.trim().length());
				mImagePsdShow.setBackgroundResource(R.drawable.password_show);
			} else {
				mEditPassword
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
				mEditPassword.setSelection(mEditPassword.getText().toString()
						.trim().length());
				mImagePsdShow.setBackgroundResource(R.drawable.password_unshow);
			}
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
		case R.id.text_regiset_agreement:
			Bundle bundle = new Bundle();
			bundle.putString("Type", "Manual");
			bundle.putString("Url", "file:///android_asset/reg_protocal.html");
			IntentUtil.startWebViewActivity(RegistActivity.this, bundle);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The register button needs all three trimmed fields to be non-empty. The code button needs a
	 * non-empty phone and no running countdown. For example, phone "138..." with a countdown at 42
	 * keeps the code button disabled even though the phone is filled.
	 */
	private void RefreshRegistBtn() {
		if (mEditPhone.getText().toString().trim().equals("")
				|| mEditPassword.getText().toString().trim().equals("")
				|| mEditVerCode.getText().toString().trim().equals("")) {
			mBtnRegist.setEnabled(false);
			mBtnRegist.setBackgroundResource(R.drawable.click_unenable);
		} else {
			mBtnRegist.setEnabled(true);
			mBtnRegist.setBackgroundResource(R.drawable.selector_btn_login);
		}

		// mStartContDown is true when no countdown is running, so false here means the code button
		// stays disabled.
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
	 * Handles the verification-code response on the UI thread. MsgCode 1 leaves the countdown
	 * running; every other code stops it early so the user can ask again.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				break;
			case -12001:
				resetVerCodeBtn();
				mPhoneRegistdeDialog.show();
				break;
			case ExceptionCode:
				MyToast.show(RegistActivity.this, "数据异常！", Toast.LENGTH_SHORT);
				resetVerCodeBtn();
				break;
			default:
				resetVerCodeBtn();
				// Reads msg.obj, which the request runnable always sets; optString gives "" when
				// "Msg" is missing, so obj is never null on this path.
				MyToast.show(RegistActivity.this, msg.obj.toString(),
						Toast.LENGTH_SHORT);
				break;
			}
		}
	};

	private boolean mStartContDown = true;
	private int mContDown = 60;

	/**
	 * Ends a countdown at once and re-enables the button; the timer thread then sees
	 * mStartContDown true and stops decrementing.
	 */
	private void resetVerCodeBtn() {
		mStartContDown = true;
		mContDown = 60;
		mStartContDown = true;
		mBtnVerCode.setEnabled(true);
		mBtnVerCode.setText("重新获取");
		mBtnVerCode.setBackgroundResource(R.drawable.selector_btn_login);
	}

	private void onClickBtnVerCode() {
		final String strMobile = mEditPhone.getText().toString().trim();
		if (!Utils.isMobile(strMobile)) {
			mRegistErroDialog.setTextContent("你输入的是一个无效的手机号");
			mRegistErroDialog.setTextTip("手机号码错误");
			mRegistErroDialog.show();
		} else {
			// The countdown starts before the request is sent, so the button is already disabled
			// while the network call is in flight and a double tap cannot send two requests.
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
						// optInt returns 0 when MsgCode is absent, which falls into the default
						// branch and shows the server's Msg.
						msg.what = jsonObject.optInt("MsgCode");
						msg.obj = jsonObject.optString("Msg");
						mHandler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(ExceptionCode);
					}
				}

				private String getMobileUrl() {
					// Substitutes the phone number, read again from the field on this worker
					// thread, into the URL template held in resources.
					return String.format(
							getString(R.string.url_phone_vercode), mEditPhone
									.getText().toString().trim());
				}
			});
		}
	}

	/**
	 * Setting mStartContDown to false is what makes the timer thread start counting down from 60.
	 */
	protected void StartCountdownVerCode() {
		mBtnVerCode.setEnabled(false);
		mBtnVerCode.setBackgroundResource(R.drawable.click_unenable);
		mContDown = 60;
		mStartContDown = false;
	}

	/**
	 * A single background thread ticks once per second for the whole life of the activity, but
	 * only changes mContDown while a countdown is active. The decrement happens on this thread;
	 * the button update is posted to the UI thread.
	 */
	private void timerSechedule() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (mTimer) {
					Utils.sleep(1000);
					if (!mStartContDown) {
						mContDown--;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Starting at 60, the first tick shows "(59)"; after 60 ticks
								// mContDown reaches 0 and the same runnable replaces the text with
								// the plain retry label and re-enables the button.
								mBtnVerCode.setText("(" + mContDown + ")重新获取");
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
		}).start();
	}

	private void onClickRegist() {
		final String strMobile = mEditPhone.getText().toString().trim();
		final String strPassword = mEditPassword.getText().toString().trim();

		if (!Utils.isMobile(strMobile)) {
			mRegistErroDialog.setTextContent("你输入的是一个无效的手机号");
			mRegistErroDialog.setTextTip("手机号码错误");
			mRegistErroDialog.show();
		} else if (strPassword.length() < 6 || strPassword.length() > 20) {
			mRegistErroDialog.setTextContent("密码必需由6-20位英文字母.数字或特殊符号组成");
			mRegistErroDialog.setTextTip("密码错误");
			mRegistErroDialog.show();

		} else {
			// The progress dialog stays up until mPhoneRegistHandler dismisses it for the final
			// outcome; on success that happens only after the second, subject-upload step.
			mMyDialog.show();
			Utils.executeTask(new postRegistRunnable());
		}
	}

	/**
	 * Receives results from both registration steps. Server MsgCodes come from postRegistRunnable;
	 * UpdateUserInfoSuccess and UpdateUserInfoFailed come from postUserMsgRunnable; -1 means the
	 * first request threw.
	 */
	private Handler mPhoneRegistHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:// 注册成功
				// Starts step two without dismissing the dialog. postRegistRunnable has already
				// stored the account, so postUserMsgRunnable can read the new userId.
				Utils.executeTask(new postUserMsgRunnable());
				break;
			case -200:
			case 0:
				mMyDialog.dismiss();
				MyToast.show(RegistActivity.this, msg.obj.toString(),
						Toast.LENGTH_SHORT);
				break;
			case UpdateUserInfoSuccess:
				IntentUtil.startMainActivity(RegistActivity.this);
				// Marks the user as logged in only after both the registration and the subject
				// upload succeed.
				ExamApplication.setLogined(true);
				mMyDialog.dismiss();
				break;
			case UpdateUserInfoFailed:
				mMyDialog.dismiss();
				break;
			// For an existing phone, postRegistRunnable has still stored the returned account and
			// token before this screen opens.
			case -12002: {// 手机号已存在
				mMyDialog.dismiss();
				Intent intent = new Intent(RegistActivity.this,
						RegistPhoneExist.class);
				startActivity(intent);
				overridePendingTransition(R.anim.animation_right_in,
						R.anim.animation);
				break;
			}
			case -12001:
				mMyDialog.dismiss();
				mPhoneRegistdeDialog.show();
				break;
			// Codes -11003, -11002 and -11001 all show the server's Msg under the same
			// verification-code-error title.
			case -11003:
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
			case -11001:
				mMyDialog.dismiss();
				mRegistErroDialog.setTextContent(msg.obj.toString());
				mRegistErroDialog.setTextTip("验证码错误");
				mRegistErroDialog.show();
				break;
			case -1:
				mMyDialog.dismiss();
				MyToast.show(RegistActivity.this, "注册异常！", Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Builds the registration form as an ordered list of key/value maps and posts it. The text
	 * fields are read on this worker thread, at the moment the task runs.
	 */
	class postRegistRunnable implements Runnable {
		@Override
		public void run() {
			List<HashMap<String, String>> maPlist = new ArrayList<HashMap<String, String>>();
			HashMap<String, String> UserIDMap = new HashMap<String, String>();
			UserIDMap.put("key", "UserName");
			UserIDMap.put("value", mEditPhone.getText().toString().trim() + "");
			HashMap<String, String> PasswordMap = new HashMap<String, String>();
			PasswordMap.put("key", "Password");
			PasswordMap.put("value", mEditPassword.getText().toString().trim()
					+ "");
			HashMap<String, String> VerCodeMap = new HashMap<String, String>();
			VerCodeMap.put("key", "VerCode");
			VerCodeMap
					.put("value", mEditVerCode.getText().toString().trim() + "");

			HashMap<String, String> IsOAuthMap = new HashMap<String, String>();
			IsOAuthMap.put("key", "IsOAuth");
			// "0" marks a plain phone registration rather than a third-party login.
			IsOAuthMap.put("value", "0");// 是否第三方授权登录
			HashMap<String, String> InfoTypeMap = new HashMap<String, String>();
			InfoTypeMap.put("key", "InfoType");
			InfoTypeMap.put("value", "");

			maPlist.add(UserIDMap);
			maPlist.add(PasswordMap);
			maPlist.add(VerCodeMap);
			maPlist.add(IsOAuthMap);
			maPlist.add(InfoTypeMap);
			try {
				String result = HttpUtil.post(
						getString(R.string.url_Login_RegV2), maPlist);
				JSONObject jsonObject = new JSONObject(result);
				Message msg = new Message();
				// The account, token, mobile context, portrait and registered mobile are stored
				// for both success (1) and phone-already-exists (-12002). This happens before the
				// message is sent, so the handler's next step sees the stored values.
				if (jsonObject.optInt("MsgCode") == 1
						|| jsonObject.optInt("MsgCode") == -12002) {
					AccountInfo accountInfo = new AccountInfo();
					accountInfo.userId = (jsonObject.optInt("UserID"));
					accountInfo.userName = (jsonObject.optString("UserName"));
					accountInfo.password = (jsonObject.optString("Password"));
					ExamApplication
							.setToken(jsonObject.optString("Token") + "");
					ExamApplication.setAccountInfo(accountInfo);
					ExamApplication.setMobileContext(jsonObject
							.optString("MobileContext"));
					ExamApplication
							.setPortrait(jsonObject.optString("Portrait"));
					ExamApplication.setRegMobile(jsonObject
							.optString("RegMobile"));
				}

				msg.obj = jsonObject.optString("Msg");
				msg.what = jsonObject.optInt("MsgCode");
				mPhoneRegistHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				// Network failures and JSON parse failures both end here, and the handler shows a
				// generic registration-error toast for -1.
				mPhoneRegistHandler.sendEmptyMessage(-1);
			}
		}
	}

	/*
	 * 获取用户所选择的考试科目
	 */
	class postUserMsgRunnable implements Runnable {

		public postUserMsgRunnable() {
		}

		public void run() {
			String httpUrl = getString(R.string.url_user_msg_ok);
			Message msg = new Message();
			String examSubjects = "";
			List<SlidingMenuEaxmListInfo> slidingMenuEaxmList = StaticMemberUtils
					.geSlidingMenuExamList();
			if (slidingMenuEaxmList != null) {
				for (int i = 0; i < slidingMenuEaxmList.size(); i++) {
					SlidingMenuEaxmListInfo slidingMenuEaxmListInfo = StaticMemberUtils
							.geSlidingMenuExamList().get(i);
					// Joins subject IDs with commas and no trailing comma, e.g. IDs 3, 7, 12 give
					// "3,7,12". A null or empty list gives "".
					examSubjects += slidingMenuEaxmListInfo.getSubjectID();
					if (i != StaticMemberUtils.geSlidingMenuExamList().size() - 1) {
						examSubjects += ",";
					}
				}
			}

			// Province and city come from values held in ExamApplication; they are sent as-is as
			// EnterAreaId and CityID.
			int EnterAreaId = ExamApplication.getProvinceID();
			int CityID = ExamApplication.getCityID();

			List<HashMap<String, String>> maPlist = new ArrayList<HashMap<String, String>>();
			HashMap<String, String> UserIDMap = new HashMap<String, String>();
			UserIDMap.put("key", "UserId");
			UserIDMap.put("value", ExamApplication.getAccountInfo().userId + "");
			HashMap<String, String> EnterAreaIdMap = new HashMap<String, String>();
			EnterAreaIdMap.put("key", "EnterAreaId");
			EnterAreaIdMap.put("value", EnterAreaId + "");

			HashMap<String, String> CityIDMap = new HashMap<String, String>();
			CityIDMap.put("key", "CityID");
			CityIDMap.put("value", CityID + "");

			HashMap<String, String> ExamSubjectsMap = new HashMap<String, String>();
			ExamSubjectsMap.put("key", "ExamSubjects");
			ExamSubjectsMap.put("value", examSubjects + "");
			HashMap<String, String> ExamSubjectLevelMap = new HashMap<String, String>();
			ExamSubjectLevelMap.put("key", "SubjectLevel");
			ExamSubjectLevelMap.put("value",
					ConfigExam.subject_exam_level + "");

			maPlist.add(CityIDMap);
			maPlist.add(EnterAreaIdMap);
			maPlist.add(ExamSubjectsMap);
			maPlist.add(UserIDMap);
			maPlist.add(ExamSubjectLevelMap);
			try {
				String result = HttpUtil.post(httpUrl, maPlist);
				JSONObject jsonObject = new JSONObject(result);
				// getInt throws when MsgCode is missing or not a number; the catch turns that into
				// UpdateUserInfoFailed, the same as a non-1 code.
				if (jsonObject.getInt("MsgCode") == 1) {
					mPhoneRegistHandler.sendEmptyMessage(UpdateUserInfoSuccess);
				} else {
					mPhoneRegistHandler.sendEmptyMessage(UpdateUserInfoFailed);
				}
			} catch (Exception e) {
				e.printStackTrace();
				mPhoneRegistHandler.sendEmptyMessage(UpdateUserInfoFailed);
			}
		}
	}

	/**
	 * 提示注册失败Dialog
	 * 
	 */
	class RegistErroDialog extends Dialog implements OnClickListener {
		private TextView textTip;
		private TextView textContent;
		private TextView btnPositive;

		public RegistErroDialog(Context context, int theme) {
			super(context, theme);
			// requestWindowFeature has to come before setContentView, or the platform throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.view_regist_erro_dialog);
			// Only the positive button closes the dialog; a tap outside it does nothing.
			setCanceledOnTouchOutside(false);
			findViewById();
		}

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
			}
		}
	}

	/**
	 * 手机号注册提示Dialog
	 * 
	 */
	class PhoneRegistdeDialog extends Dialog implements OnClickListener {
		/**
		 * Shown when the server reports the phone as already registered (-12001) on either
		 * request. The cancel button leads to phone login, and the positive button only closes the
		 * dialog.
		 */
		private TextView btnPositive;
		private TextView btnCancel;

		public PhoneRegistdeDialog(Context context, int theme) {
			super(context, theme);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.view_phone_registed_dialog);
			setCanceledOnTouchOutside(false);
			findViewById();
		}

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
				// Dismisses the dialog first, then opens the phone login screen and leaves this
				// activity in the back stack.
				IntentUtil.startLoginPhoneActivity(RegistActivity.this);
				break;
			case R.id.btn_positive:
				dismiss();
				break;
			default:
				break;
			}
		}
	}

}
