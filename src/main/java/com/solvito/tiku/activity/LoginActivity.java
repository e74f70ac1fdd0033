/*
 * Runs a login screen with two tabs, login and register, plus third-party sign-in through the
 * Tencent QQ SDK and through Frontia for Sina Weibo, Renren and Baidu. Each action checks its
 * input on the UI thread, shows mMyDialog, then runs a Runnable through Utils.executeTask that
 * builds a request URL, downloads the reply, parses it and posts a Message to mHandler. The
 * handler dismisses the dialog and then either stores the AccountInfo and opens the next screen,
 * or shows a toast. The "UserMsgComplete"+userId preference decides between the main screen and
 * the profile-completion screen. When that flag is unset, UserMsgResultRunnable asks the server
 * first and records the answer before success is posted.
 */
package com.solvito.tiku.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.FrontiaUser;
import com.baidu.frontia.api.FrontiaAuthorization;
import com.baidu.frontia.api.FrontiaAuthorizationListener;
import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.config.VersionConfig;
import com.solvito.tiku.db.ExamORM;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.AccountInfo;
import com.solvito.tiku.json.LoginParser;
import com.solvito.tiku.json.QQLoginParser;
import com.solvito.tiku.json.RegisterParser;
import com.solvito.tiku.util.DialogUtil;
import com.solvito.tiku.util.IntentUtil;
import com.solvito.tiku.util.MySharedPreferences;
import com.solvito.tiku.util.TripleDES;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;
import com.solvito.tiku.view.MyToast;
import com.solvito.zhaobiao.R;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so the single switch in onClick handles every tappable view
 * that initView registers.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private ExamORM mExamORM;
	private ExamORM mExamORMRegister;
	/**
	 * User name of the account already held by ExamApplication, or "" when there is none; initView
	 * prefills the account field only when it is non-empty.
	 */
	private String mUserNameCache;
	private EditText mEtUserName;
	private EditText mEtUserPassWord;
	private Button mBtnLogin;
	private TextView mRetrievePassWord;
	private ImageView mLoginSina;
	private ImageView mLoginQQ;
	private ImageView mLoginRenRen;
	private ImageView mLoginBaidu;
	private Context mContext;
	/**
	 * Created in initMemeber only when the device is offline or not on Wi-Fi; otherwise it stays
	 * null.
	 */
	private Dialog mDialog = null; // 显示网络状态对话框

	private Button mBtnLoginItem;
	private Button mBtnRegisterItem;

	// Login
	private View mViewLogin;
	// Register
	private View mViewRegister;
	private EditText mEditAccount;
	private EditText mEditPassword;
	private EditText mEditPasswordConfirm;
	private Button mBtnRegister;
	private TextView mTextLicence;

	// input
	private LinearLayout mLinAccount;
	private LinearLayout mLinPassword;
	private LinearLayout mLinRegisterAccount;
	private LinearLayout mLinRegisterPassword;
	private LinearLayout mLinRegisterpasswordConfirm;
	private ScrollView mContainerContent;

	/**
	 * SUCESS and FAILED are posted by registration, and FAILED also by a third-party login the
	 * server rejects. LOGIN_SUCCESS and LOGIN_FAILED come from password and third-party login.
	 * QQ_LOGIN_SUCCESS carries the raw QQ profile JSON.
	 */
	private final int SUCESS = 0x111;
	private final int FAILED = 0x222;
	private final int LOGIN_SUCCESS = 0x333;
	private final int LOGIN_FAILED = 0x444;
	private final int QQ_LOGIN_SUCCESS = 0x555;

	/**
	 * Result of QQLoginParser.parse: index 0 is passed to ThridLoginRunnable as the user name and
	 * index 1 as the user id.
	 */
	private String[] string;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The views must be looked up before initMemeber and initView, because initView prefills
		// mEtUserName and attaches listeners. mMyDialog is created last, still before any click
		// can reach a handler that shows it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mContext = this;
		// mQQAuth is static, so each onCreate replaces it; updateUserInfo checks its session after
		// QQ login, while mTencent drives the login itself and receives onActivityResult.
		mQQAuth = QQAuth.createInstance("101032511", mContext);
		mTencent= Tencent.createInstance("101032511", mContext);
		
		// Frontia is initialised before getAuthorization is called, and that authorization object
		// serves all three non-QQ logins.
		Frontia.init(this.getApplicationContext(),VersionConfig.getBaiDuKey(this));
		mAuthorization = Frontia.getAuthorization();
		
		findViewById();
		initMemeber();
		initView();
		initPopupView();
	}

	/**
	 * One progress dialog is shared by login, registration and third-party login; callers reset
	 * its tip text before each show.
	 */
	private MyDialog mMyDialog;

	private FrontiaAuthorization mAuthorization;

	private void initPopupView() {
		// Starts with the generic logging-in tip; later callers overwrite it with their own text.
		mMyDialog = new MyDialog(this, R.style.dialog);
		mMyDialog.setTextTip(getString(R.string.tip_logining));
	}

	/**
	 * 初始化控件
	 */
	private void findViewById() {
		mEtUserName = (EditText) findViewById(R.id.edit_account);
		mEtUserPassWord = (EditText) findViewById(R.id.edit_password);
		mBtnLogin = (Button) findViewById(R.id.btn_login);
		mRetrievePassWord = (TextView) findViewById(R.id.text_retrieve_password);

		mLoginSina = (ImageView) findViewById(R.id.login_sina);
		mLoginQQ = (ImageView) findViewById(R.id.login_qq);
		mLoginRenRen = (ImageView) findViewById(R.id.login_renren);
		mLoginBaidu = (ImageView) findViewById(R.id.login_baidu);

		mBtnLoginItem = (Button) findViewById(R.id.btn_login_item);
		mBtnRegisterItem = (Button) findViewById(R.id.btn_register_item);
		mViewLogin = findViewById(R.id.include_login);
		mViewRegister = findViewById(R.id.include_register);
		mEditAccount = (EditText) findViewById(R.id.edit_register_account);
		mEditPassword = (EditText) findViewById(R.id.edit_register_password);
		mEditPasswordConfirm = (EditText) findViewById(R.id.edit_registerpassword_confirm);
		mBtnRegister = (Button) findViewById(R.id.btn_register);
		mTextLicence = (TextView) findViewById(R.id.text_licence);

		mLinAccount = (LinearLayout) findViewById(R.id.lin_account);
		mLinPassword = (LinearLayout) findViewById(R.id.lin_password);
		mLinRegisterAccount = (LinearLayout) findViewById(R.id.lin_register_account);
		mLinRegisterPassword = (LinearLayout) findViewById(R.id.lin_register_password);
		mLinRegisterpasswordConfirm = (LinearLayout) findViewById(R.id.lin_registerpassword_confirm);
		mContainerContent = (ScrollView) findViewById(R.id.container_content);
	}

	/**
	 * 初始化变量
	 */
	private void initMemeber() {
		mExamORMRegister = ExamORM.getInstance(this);
		mExamORM = ExamORM.getInstance(this);
		AccountInfo accout = ExamApplication.getAccountInfo();
		if (null != accout)
			mUserNameCache = accout.userName;
		else
			mUserNameCache = "";

		// Shown without blocking the screen; the user can still fill in the form behind it.
		mDialog = getNetworkDialog();
		if (null != mDialog)
			mDialog.show();

	}

	/**
	 * 设置界面
	 */
	private void initView() {
		if (!mUserNameCache.equals("")) {
			mEtUserName.setText(mUserNameCache);
			// Puts the cursor after the prefilled name, so typing continues at its end.
			mEtUserName.setSelection(mEtUserName.getText().toString().length());
		}

		mRetrievePassWord.setOnClickListener(this);
		mBtnLogin.setOnClickListener(this);
		mLoginBaidu.setOnClickListener(this);
		mLoginSina.setOnClickListener(this);
		mLoginQQ.setOnClickListener(this);
		mLoginRenRen.setOnClickListener(this);

		mBtnLoginItem.setOnClickListener(this);
		mBtnRegisterItem.setOnClickListener(this);

		mBtnRegister.setOnClickListener(this);
		mTextLicence.setOnClickListener(this);

		mLinAccount.setOnClickListener(this);
		mLinPassword.setOnClickListener(this);
		mLinRegisterAccount.setOnClickListener(this);
		mLinRegisterPassword.setOnClickListener(this);
		mLinRegisterpasswordConfirm.setOnClickListener(this);

	}

	/**
	 * 网络状态对话框，当网络不可行和是3G、2G网络时显示。
	 */
	private Dialog getNetworkDialog() {
		// Returns null on Wi-Fi. It returns the error dialog when there is no connection, and the
		// mobile-network dialog for any connected type other than "WIFI", compared
		// case-insensitively.
		Dialog dialog = null;
		if (!Utils.isNetConnected(this)) {
			dialog = DialogUtil.buildNetworkErrorDialog(this);
		} else if (!"WIFI".equalsIgnoreCase(Utils.getNetworkType(this))) {
			dialog = DialogUtil.build3G_2GDialog(this);
		}
		return dialog;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// The two tab buttons swap their white and blue colours and toggle which of the two
		// included layouts is visible; the form contents are kept when switching.
		case R.id.btn_login_item:
			mBtnLoginItem.setTextColor(Color.parseColor("#FFFFFF"));
			mBtnLoginItem.setBackgroundColor(Color.parseColor("#1C85FF"));
			mBtnRegisterItem.setTextColor(Color.parseColor("#1C85FF"));
			mBtnRegisterItem.setBackgroundColor(Color.parseColor("#FFFFFF"));
			mViewLogin.setVisibility(View.VISIBLE);
			mViewRegister.setVisibility(View.GONE);
			break;
		case R.id.btn_register_item:
			mBtnLoginItem.setTextColor(Color.parseColor("#1C85FF"));
			mBtnLoginItem.setBackgroundColor(Color.parseColor("#FFFFFF"));
			mBtnRegisterItem.setTextColor(Color.parseColor("#FFFFFF"));
			mBtnRegisterItem.setBackgroundColor(Color.parseColor("#1C85FF"));
			mViewLogin.setVisibility(View.GONE);
			mViewRegister.setVisibility(View.VISIBLE);
			break;

		// The row containers forward taps to their EditText via Utils.setEditFocuse, together with
		// the scroll view, so tapping anywhere on a row reaches the field.
		case R.id.lin_account:
			Utils.setEditFocuse(mContainerContent, mEtUserName);
			break;
		case R.id.lin_password:
			Utils.setEditFocuse(mContainerContent, mEtUserPassWord);
			break;
		case R.id.btn_login:
			login();
			break;
		case R.id.text_retrieve_password:
			retrievePassword();
			break;

		case R.id.login_qq:
			startLogin(LoginType.QQ);
			break;
		case R.id.login_sina:
			startLogin(LoginType.Sina);
			break;
		case R.id.login_renren:
			startLogin(LoginType.Renren);
			break;
		case R.id.login_baidu:
			startLogin(LoginType.Baidu);
			break;

		case R.id.lin_register_account:
			Utils.setEditFocuse(mContainerContent, mEditAccount);
			break;
		case R.id.lin_register_password:
			Utils.setEditFocuse(mContainerContent, mEditPassword);
			break;
		case R.id.lin_registerpassword_confirm:
			Utils.setEditFocuse(mContainerContent, mEditPasswordConfirm);
			break;
		case R.id.btn_register:
			onBtnRegister();
			break;
		// Opens the bundled registration agreement from the app assets in the web view screen.
		case R.id.text_licence:
			Bundle bundle = new Bundle();
			bundle.putString("Type", "Manual");
			bundle.putString("Url", "file:///android_asset/reg_protocal.html");
			IntentUtil.startWebViewActivity(this, bundle);
			break;
		}
	}

	public static QQAuth mQQAuth;
	private UserInfo mInfo;
	private Tencent mTencent;

	/**
	 * 处理第三方登陆
	 * 
	 * @param type
	 */
	private void startLogin(LoginType type) {
		// Every branch records a MobclickAgent event before authorizing. QQ takes two callbacks:
		// login, then updateUserInfo, then mHandler, then ThridLoginRunnable. The Frontia branches
		// call sendSuccessMsg straight from onSuccess. Cancelling does nothing, so no dialog or
		// toast appears.
		switch (type) {
		case QQ:
			MobclickAgent.onEvent(LoginActivity.this, "LOGIN_QQ");
			IUiListener listener = new BaseUiListener() {
				@Override
				protected void doComplete(JSONObject values) {
					updateUserInfo();
				}
			};
	        // The listener's doComplete fires only after a completed login; errors and cancels
	        // reach BaseUiListener's empty methods.
	        mTencent.login(LoginActivity.this, "all", listener);			
			
			break;
		case Sina:
			MobclickAgent.onEvent(LoginActivity.this, "LOGIN_SINA");
			mAuthorization
					.authorize(this,
							FrontiaAuthorization.MediaType.SINAWEIBO.toString(),
							new FrontiaAuthorizationListener.AuthorizationListener() {
								@Override
								public void onSuccess(FrontiaUser result) {
									String info = "social id: "+ result.getId() +
											"\ntoken: "+ result.getAccessToken() +
											"\nexpired: "+ result.getExpiresIn();
									if(null != result) {
										// The type string is later sent to the server as InfoType
										// and included in the signed string.
										sendSuccessMsg(result,"sina");
									}
								}

								@Override
								public void onFailure(int errCode, String errMsg) {
									sendFailMsg();
								}

								@Override
								public void onCancel() {
								}
							});
			break;
		case Renren:
			MobclickAgent.onEvent(LoginActivity.this, "LOGIN_RR");
			mAuthorization
					.authorize(this,
							FrontiaAuthorization.MediaType.RENREN.toString(),
							new FrontiaAuthorizationListener.AuthorizationListener() {
								@Override
								public void onSuccess(FrontiaUser result) {
									String info = "social id: "+ result.getId() +
											"\ntoken: "+ result.getAccessToken() +
											"\nexpired: "+ result.getExpiresIn();
									if(null != result) {											
										// Same path as Sina, with "renren" as the InfoType.
										sendSuccessMsg(result,"renren");
									}
								}

								@Override
								public void onFailure(int errCode, String errMsg) {
									sendFailMsg();
								}

								@Override
								public void onCancel() {
								}
							});
			break;
		case Baidu:
			MobclickAgent.onEvent(LoginActivity.this, "LOGIN_BAIDU");
			mAuthorization
					.authorize(this,
							FrontiaAuthorization.MediaType.BAIDU.toString(),
							new FrontiaAuthorizationListener.AuthorizationListener() {
								@Override
								public void onSuccess(FrontiaUser result) {
									String info = "social id: "+ result.getId() +
											"\nexpired: "+ result.getExpiresIn();
									if(null != result) {											
										// Same path as Sina, with "baidu" as the InfoType.
										sendSuccessMsg(result,"baidu");
									}
									Log.d("Exam8", "BaiduLoginSuccess:"+info);
								}

								@Override
								public void onFailure(int errCode, String errMsg) {
									sendFailMsg();
								}

								@Override
								public void onCancel() {
								}
							});
			break;
		default:
			break;
		}
	}

    /**
     * Casts the SDK response to JSONObject and hands it to doComplete, which the QQ login branch
     * overrides. Errors and cancels are ignored, so the user sees no message for them.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            doComplete((JSONObject)response);
        }

        protected void doComplete(JSONObject values) {

        }

        @Override
        public void onError(UiError e) {
        }

        @Override
        public void onCancel() {
        }
    }	
	
	
	/**
	 * Does nothing unless mQQAuth holds a valid session. Otherwise it fetches the QQ profile
	 * asynchronously and posts the raw response to mHandler as QQ_LOGIN_SUCCESS, where it is
	 * parsed and the dialog is shown.
	 */
	private void updateUserInfo() {
		if (mQQAuth != null && mQQAuth.isSessionValid()) {
			IUiListener listener = new IUiListener() {

				@Override
				public void onError(UiError e) {

				}

				@Override
				public void onComplete(final Object response) {
					Message msg = new Message();
					msg.obj = response;
					msg.what = QQ_LOGIN_SUCCESS;
					mHandler.sendMessage(msg);
				}

				@Override
				public void onCancel() {

				}

			};
			mInfo = new UserInfo(this, mQQAuth.getQQToken());
			mInfo.getUserInfo(listener);

		}
	}	
	
	/**
	 * Called from a Frontia success callback. It takes the media user id and display name, shows
	 * the progress dialog and starts the server-side login for that account type.
	 */
	public void sendSuccessMsg(FrontiaUser result,String type) {
		try {
			String userId = result.getMediaUserId();
			String userName = result.getName();
			mMyDialog.setTextTip("正在登录");
			mMyDialog.show();
			Utils.executeTask(new ThridLoginRunnable(userName, userId,type));
		} catch (NumberFormatException e) {

			e.printStackTrace();
		}
	}

	/**
	 * The handler dismisses the dialog and toasts either the no-network message or the generic
	 * login failure, depending on connectivity at that moment.
	 */
	public void sendFailMsg() {
		Message msg = new Message();
		msg.what = LOGIN_FAILED;
		mHandler.sendMessage(msg);
	}

	/**
	 * Checks run in order and only the first failure is toasted. The account and password each
	 * need at least 6 characters after trimming, so "abc12" (5 characters) shows tip_account. Only
	 * when every check passes does the request start.
	 */
	private void onBtnRegister() {
		String strAcount = mEditAccount.getText().toString().trim();
		String strPassword = mEditPassword.getText().toString().trim();
		String strPasswordConfirm = mEditPasswordConfirm.getText().toString()
				.trim();

		if (strAcount.equals("")) {
			MyToast.show(this,
					getString(R.string.tip_account_regist_empty),
					Toast.LENGTH_SHORT);
		} else if (strAcount.length() < 6) {
			MyToast.show(this, getString(R.string.tip_account),
					Toast.LENGTH_SHORT);
		} else if (strPassword.equals("")) {
			MyToast.show(this,
					getString(R.string.tip_password_empty),
					Toast.LENGTH_SHORT);
		} else if (strPassword.length() < 6) {
			MyToast.show(this, getString(R.string.tip_password),
					Toast.LENGTH_SHORT);
		} else if (strPasswordConfirm.equals("")) {
			MyToast.show(this,
					getString(R.string.tip_password_confirm_empty),
					Toast.LENGTH_SHORT);
		} else if (!strPassword.equals(strPasswordConfirm)) {
			MyToast.show(this,
					getString(R.string.tip_password_inconformity),
					Toast.LENGTH_SHORT);
		} else {
			mMyDialog.setTextTip("正在注册");
			mMyDialog.show();
			Utils.executeTask(new RegistEmailRunnable(strAcount, strPassword));
		}

	}

	/**
	 * 登录时用的到数据
	 */
	enum LoginType {
		Baidu, Sina, QQ, Renren
	}

	/**
	 * 处理找回密码
	 */
	private void retrievePassword() {

		IntentUtil.startRetrievePasswordActivity(this);

	}

	/**
	 * 处理登陆
	 */
	private void login() {

		String userName = mEtUserName.getText().toString().trim();
		String userPassWord = mEtUserPassWord.getText().toString().trim();

		if (verifyLogin(userName, userPassWord)) {
			mMyDialog.setTextTip("正在登录");
			mMyDialog.show();
			Utils.executeTask(new LoginRunnable(userName, userPassWord));
		}
	}

	/**
	 * Built as a field, so it is bound to the thread that creates the activity, the main thread.
	 * Every background Runnable reports through it, which keeps dialog and navigation work on the
	 * UI thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Registration success. It stores the account globally, then opens the main screen and
			// sets "isLogin_2.0" if this user's profile is marked complete, or the
			// profile-completion screen otherwise. The activity finishes in both cases.
			case SUCESS:
				mMyDialog.dismiss();
				ExamApplication.setAccountInfo((AccountInfo) msg.obj);
				
				boolean isUserMsgComplete = MySharedPreferences.getMySharedPreferences(LoginActivity.this).getbooleanValue("UserMsgComplete" + ExamApplication.getAccountInfo().userId, false);
				if (isUserMsgComplete) {
					MySharedPreferences.getMySharedPreferences(LoginActivity.this).setValue("isLogin_2.0", "true");
					IntentUtil.startMainActivity(LoginActivity.this);
				} else {
					IntentUtil.startPerfectUserInfoActivity(LoginActivity.this);
				}
				finish();
				break;
			case FAILED:
				mMyDialog.dismiss();
				if (!Utils.isNetConnected(LoginActivity.this))
					MyToast.show(LoginActivity.this, R.string.no_net_work_message, Toast.LENGTH_SHORT);
				else {
					// Shown only while connected; the text comes from RegisterParser.getError().
					MyToast.show(LoginActivity.this,RegisterParser.getError(),Toast.LENGTH_SHORT);
				}
				break;
			// Same routing as SUCESS. For password and third-party logins, UserMsgResultRunnable
			// may have written the completeness flag just before this message arrived.
			case LOGIN_SUCCESS:
				mMyDialog.dismiss();
				ExamApplication.setAccountInfo((AccountInfo) msg.obj);
				boolean isUserMsgComplete2 = MySharedPreferences.getMySharedPreferences(LoginActivity.this).getbooleanValue("UserMsgComplete" + ExamApplication.getAccountInfo().userId, false);
				if (isUserMsgComplete2) {
					MySharedPreferences.getMySharedPreferences(LoginActivity.this).setValue("isLogin_2.0", "true");
					IntentUtil.startMainActivity(LoginActivity.this);
				} else {
					IntentUtil.startPerfectUserInfoActivity(LoginActivity.this);
				}
				finish();
				break;
			case LOGIN_FAILED:
				mMyDialog.dismiss();
				if (!Utils.isNetConnected(LoginActivity.this))
					MyToast.show(LoginActivity.this, R.string.no_net_work_message, Toast.LENGTH_SHORT);
				else
					MyToast.show(LoginActivity.this,getString(R.string.login_failed),Toast.LENGTH_SHORT);

				break;
			case QQ_LOGIN_SUCCESS:
				// If the parser returns null, nothing happens: no dialog and no toast.
				JSONObject response = (JSONObject) msg.obj;
				string = QQLoginParser.parse(response);
				try {
					if (null != string) {
						mMyDialog.setTextTip("正在登录");
						mMyDialog.show();
						Utils.executeTask(new ThridLoginRunnable(string[0],string[1],"qq"));
					}
				} catch (Exception e) {

					e.printStackTrace();
				}

				break;

			default:
				break;
			}
		};
	};

	/**
	 * Signs the request by MD5-hashing a fixed prefix joined with "$InfoLogin$", name, id and
	 * type, each followed by "$". For name "Tom", id "123" and type "qq" the tail is
	 * "$InfoLogin$Tom$123$qq$". The query string is URL-encoded, encrypted with
	 * TripleDES.keyEncrypt and placed into the url_regesit format.
	 */
	class ThridLoginRunnable implements Runnable {
		private AccountInfo account;
		private String userName;
		private String userId;
		private String type;

		public ThridLoginRunnable(String userName,String userId,String type) {
			this.userName = userName;
			this.userId = userId;
			this.type = type;
		}

		@Override
		public void run() {
			Message msg = new Message();
			try {
				StringBuilder para = new StringBuilder();
				para.append("exam8(566)_android").append("$InfoLogin$")
						.append(userName.trim()).append("$").append(userId.trim())
						.append("$").append(type.trim()).append("$");
				String md5str = Utils.md5EncryptStr(para.toString(), true);

				StringBuilder prefix = new StringBuilder();
				prefix.append("Md5str=").append(md5str)
						.append("&Action=InfoLoginV2").append("&UserName=").append(userName.trim())
						.append("&InfoID=").append(userId)
						.append("&InfoType=").append(type.trim());
				
				String url = String.format(getString(R.string.url_regesit),
						TripleDES.keyEncrypt(URLEncoder.encode(prefix.toString())));
				
				Log.d("exam8","+url+" + url);
				
				HttpDownload downloader = new HttpDownload(url);
				account = RegisterParser.parseThirdLogin(downloader.getContent(),"");
				
				// A null parse gives FAILED, which toasts the RegisterParser error. Otherwise the
				// nickname is replaced by the third-party name. Any exception, such as a network
				// or encoding error, gives LOGIN_FAILED instead.
				if (account == null) {
					msg.what = FAILED;
					mHandler.sendMessage(msg);
				} else {
					account.nickName = userName;
					boolean isUserMsgComplete = MySharedPreferences.getMySharedPreferences(mContext)
							.getbooleanValue("UserMsgComplete" + account.userId, false);
					if (isUserMsgComplete) {
						msg.what = LOGIN_SUCCESS;
						msg.obj = account;
						mHandler.sendMessage(msg);
					} else {
						// The nested task posts LOGIN_SUCCESS itself once the completeness check
						// finishes, so this branch sends nothing.
						Utils.executeTask(new UserMsgResultRunnable(account));
					}
				}
			} catch (Exception e) {
				msg.what = LOGIN_FAILED;
				mHandler.sendMessage(msg);
			}

		}
	}

	/**
	 * Hashes the password with Utils.md5EncryptStr in the constructor. The hash is sent as both
	 * PassWord and PwdConfirm, appears twice in the signed string and is passed to
	 * RegisterParser.parse. The AccountInfo built here is replaced by the parse result in run.
	 */
	class RegistEmailRunnable implements Runnable {
		private AccountInfo account;
		private String userName;
		private String userPassword;

		public RegistEmailRunnable(String userName, String userPassword) {
			this.userName = userName;
			this.userPassword = Utils.md5EncryptStr(userPassword, false);
			account = new AccountInfo();
			account.userName = userName;
			account.password = Utils.md5EncryptStr(userPassword, false);
		}

		@Override
		public void run() {
			Message msg = new Message();
			try {
				StringBuilder para = new StringBuilder();
				para.append("exam8(566)_android").append("$Reg$")
						.append(userName.trim()).append("$").append(userPassword.trim())
						.append("$").append(userPassword.trim()).append("$");
				String md5str = Utils.md5EncryptStr(para.toString(), true);

				StringBuilder prefix = new StringBuilder();
				prefix.append("Md5str=").append(md5str)
						.append("&Action=Reg").append("&UserName=").append(userName.trim())
						.append("&PassWord=").append(userPassword.trim())
						.append("&PwdConfirm=").append(userPassword.trim());
				
				
				String url = String.format(getString(R.string.url_regesit),
						TripleDES.keyEncrypt(URLEncoder.encode(prefix.toString())));
				HttpDownload downloader = new HttpDownload(url);
				
				account = RegisterParser.parse(downloader.getContent(),userPassword);
				
				// A null parse or any exception posts FAILED; success carries the parsed account
				// to the handler as SUCESS.
				if (account == null) {
					msg.what = FAILED;
					mHandler.sendMessage(msg);
				} else {
					msg.what = SUCESS;
					msg.obj = account;
					mHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				msg.what = FAILED;
				mHandler.sendMessage(msg);
			}

		}
	}

	/**
	 * 登录线程
	 * 
	 */
	class LoginRunnable implements Runnable {
		private String userName;
		private String userPassword;
		private AccountInfo account;

		public LoginRunnable(String userName, String userPassword) {
			this.userName = userName;
			this.userPassword = Utils.md5EncryptStr(userPassword, false);
			account = new AccountInfo();
			account.userName = userName;
			account.password = Utils.md5EncryptStr(userPassword, false);
		}

		@Override
		public void run() {
			Message msg = new Message();
			try {
				String Md5 = Utils.buildSecureCode("Login");
				String url = getLoginInfoURL(Md5);
				HttpDownload downloader = new HttpDownload(url);
				String content = downloader.getContent();
				final AccountInfo accountCace = LoginParser.parse(content,userPassword);

				if (accountCace == null) {
					msg.what = LOGIN_FAILED;
					mHandler.sendMessage(msg);
				} else {
					// If the completeness flag is already stored, success is posted at once;
					// otherwise UserMsgResultRunnable refreshes the flag and posts success itself.
					boolean isUserMsgComplete = MySharedPreferences.getMySharedPreferences(mContext)
							.getbooleanValue("UserMsgComplete" + accountCace.userId, false);
					if (isUserMsgComplete) {
						msg.what = LOGIN_SUCCESS;
						msg.obj = accountCace;
						mHandler.sendMessage(msg);
					} else {
						Utils.executeTask(new UserMsgResultRunnable(accountCace));
					}
				}
			} catch (Exception e) {
				msg.what = LOGIN_FAILED;
				mHandler.sendMessage(msg);
			}

		}

		/**
		 * 获取登录URL地址
		 */
		private String getLoginInfoURL(String Md5)
				throws UnsupportedEncodingException {
			// Overwrites the userName field with its encoded form, so "a b" becomes "a+b" in the
			// URL and in the log line below.
			userName = URLEncoder.encode(userName, "UTF-8");
			String url = String.format(
					getString(R.string.url_login),
					userName,
					userPassword);
			Log.d("exam8","userName = "+userName);
			return url;
		}
	}

	/**
	 * 校验登录输入
	 */
	private boolean verifyLogin(String userName, String userPassWord) {
		// Returns true only when both trimmed fields are non-empty; the first empty one produces a
		// toast.
		boolean flag = false;
		if (userName.equals("")) {
			MyToast.show(this, getString(R.string.tip_account_empty),
					Toast.LENGTH_SHORT);
		} else if (userPassWord.equals("")) {
			MyToast.show(this, getString(R.string.tip_password_empty),
					Toast.LENGTH_SHORT);
		} else {
			flag = true;
		}
		return flag;
	}

	/*
	 * 获取完成用户信息后，获取成功信息
	 */
	class UserMsgResultRunnable implements Runnable {
		AccountInfo accountInfo;

		public UserMsgResultRunnable(AccountInfo accountInfo) {
			this.accountInfo = accountInfo;
		}

		@Override
		public void run() {
			String url;
			try {
				url = getUserMsgResultURL();
				HttpDownload httpDownload = new HttpDownload(url);
				JSONObject jsonObject = new JSONObject(
						httpDownload.getContent());
				String NickName = jsonObject.optString("NickName");
				MySharedPreferences.getMySharedPreferences(mContext).setValue(
						"NickName" + accountInfo.userId, NickName);
				String MsgCode = jsonObject.optString("MsgCode");
				if ("-12".equals(MsgCode)) {
					MySharedPreferences.getMySharedPreferences(mContext)
							.setbooleanValue(
									"UserMsgComplete" + accountInfo.userId,
									true);
				} else {
					MySharedPreferences.getMySharedPreferences(mContext)
							.setbooleanValue(
									"UserMsgComplete" + accountInfo.userId,
									false);
				}
			} catch (Exception e) {

			}
			Message msg = new Message();
			msg.what = LOGIN_SUCCESS;
			msg.obj = accountInfo;
			mHandler.sendMessage(msg);
		}

		/**
		 * 查询用户信息完成情况的URL
		 */
		private String getUserMsgResultURL() {
			return String.format(
					getString(R.string.url_user_msg_result),
					Integer.valueOf(VersionConfig.getSubjectParent(LoginActivity.this)),
					Integer.valueOf(accountInfo.userId));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results to Frontia when it exists, and always to mTencent, so their pending
		// authorization listeners receive the outcome.
		if (null != mAuthorization)
			mAuthorization.onActivityResult(requestCode, resultCode, data);
		mTencent.onActivityResult(requestCode, resultCode, data);
	}

}
