/*
 * Signs a user in, either with a phone number or user name plus password, or through third-party
 * authorization: Baidu, Sina Weibo and Renren go through Frontia, and QQ goes through the Tencent
 * SDK. Each network call runs as a Runnable handed to Utils.executeTask. Its result goes back as a
 * Message to mHandler, whose code 1 starts UpdateUserInfo. UpdateUserInfo then posts to
 * mUpdateUserInfoHandler, which opens registration, phone verification or the main screen. The
 * progress dialog mMyDialog stays open across these stages and is dismissed by whichever handler
 * branch ends the flow. Account data is written into ExamApplication before the status check,
 * which reads the stored userId.
 */
package com.solvito.tiku.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.FrontiaUser;
import com.baidu.frontia.api.FrontiaAuthorization;
import com.baidu.frontia.api.FrontiaAuthorizationListener;
import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.config.VersionConfig;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.AccountInfo;
import com.solvito.tiku.json.QQLoginParser;
import com.solvito.tiku.util.HttpUtil;
import com.solvito.tiku.util.IntentUtil;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered in initView as the click listener for the back button, login button, register and
 * reset links, the four provider icons and the clear icon.
 */
public class LoginPhoneActivity extends BaseActivity implements View.OnClickListener{
	
	private CheckedTextView mCheckedLeft;
	private CheckedTextView mTitleBar;
	private EditText mEditUserName;
	private EditText mEditPassword;
	private Button mBtnLogin;
	private TextView mRegistPhone;
	private TextView mResetPassword;
	private ImageView mImagePasswordShow;
	
	private ImageView mLoginQQ;
	private ImageView mLoginBaidu;
	private ImageView mLoginRenRen;
	private ImageView mLoginSina;
	/**
	 * Obtained from Frontia only after Frontia.init in onCreate; it also needs the forwarded
	 * onActivityResult calls for its listeners to fire.
	 */
	private FrontiaAuthorization mAuthorization; //百度用户类
	
	private LoginErroDialog mLoginErroDialog;
	
	private MyDialog mMyDialog;
	private Tencent mTencent ; //qq类
	private UserInfo mInfo;
	
	/**
	 * Static, and checked by updateUserInfo for a valid session before the QQ profile is fetched.
	 */
	public static QQAuth mQQAuth;// qq
	
	/**
	 * Holds the array from QQLoginParser.parse; element 0 is passed on as the display name and
	 * element 1 as the account id.
	 */
	private String [] string = null;
	
	/**
	 * Starts true and is cleared by UpdateUserInfo when StatusList holds -10001; the update
	 * handler passes it on as the "phoneUpdate" extra.
	 */
	private boolean mBphoneUpdate = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_login_phone);
		// Views must be looked up first, because initView and the text watchers dereference these
		// fields.
		findViewById();
		initView();
		eiditInputListener();
		
		mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", this);
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		// Frontia must be initialised before getAuthorization is called on the next line.
		Frontia.init(this.getApplicationContext(), VersionConfig.getBaiDuKey(this));//百度ID
   	    mAuthorization = Frontia.getAuthorization();
	}
	
	
	private void findViewById(){
		mCheckedLeft = (CheckedTextView) findViewById(R.id.checked_left);
		mTitleBar = (CheckedTextView) findViewById(R.id.title_bar);
		mEditUserName = (EditText) findViewById(R.id.Edit_UserName);
		mEditPassword = (EditText) findViewById(R.id.Edit_password);
		mBtnLogin = (Button) findViewById(R.id.btn_login);
	    mRegistPhone = (TextView) findViewById(R.id.regist_phone);
	    mResetPassword = (TextView) findViewById(R.id.reset_password);
	    mImagePasswordShow = (ImageView) findViewById(R.id.image_password_show);
	    
	    mLoginQQ = (ImageView) findViewById(R.id.login_qq);
	    mLoginBaidu = (ImageView) findViewById(R.id.login_baidu);
	    mLoginRenRen = (ImageView) findViewById(R.id.login_renren);
	    mLoginSina = (ImageView) findViewById(R.id.login_sina);
	}
	
	private void initView(){
		mCheckedLeft.setOnClickListener(this);
		mRegistPhone.setOnClickListener(this);
		mResetPassword.setOnClickListener(this);
		mBtnLogin.setOnClickListener(this);
		
		mLoginQQ.setOnClickListener(this);
		mLoginBaidu.setOnClickListener(this);
		mLoginRenRen.setOnClickListener(this);
		mLoginSina.setOnClickListener(this);
		mImagePasswordShow.setOnClickListener(this);
		
		mTitleBar.setText("登录");
		mLoginErroDialog = new LoginErroDialog(this, R.style.dialog);
		mMyDialog = new MyDialog(this, R.style.dialog);
		// Prefills the user name, preferring the registered mobile and falling back to the stored
		// account name, and places the cursor after the last character.
		if (ExamApplication.getAccountInfo() != null) {
			String userName = ExamApplication.getRegMobile();
			if (userName == null || userName.equals("")) {
				userName = ExamApplication.getAccountInfo().userName;
			}
			mEditUserName.setText(userName);
			mEditUserName.setSelection(userName.length());
		}
	}
	
	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; provider icons all go through startLogin.
		switch (v.getId()) {
		case R.id.checked_left:
			// Hides the soft keyboard before leaving, so it does not stay open over the previous
			// screen.
			Utils.hideSoftInputFromWindow(LoginPhoneActivity.this);
			onBackPressed();
			break;
			
		case R.id.btn_login://登录按钮
			Login();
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
			
		case R.id.image_password_show:
			mEditUserName.setText("");
			break;
			
		case R.id.regist_phone:
			Bundle bundle = new Bundle();
        	// A fresh registration gets HintPassword false; after a third-party login the update
        	// handler sends true instead.
        	bundle.putBoolean("HintPassword", false);
        	// The merge state chosen by VersionConfig decides which of the two registration
        	// screens opens.
        	if(VersionConfig.getMergeState(this)){
        		IntentUtil.startRegistUserInfoMergeActivity(this, bundle);
        	}else{
        		IntentUtil.startRegistUserInfoActivity(this, bundle);
        	}
			break;
			
		case R.id.reset_password:
			//跳转重置密码Activity
			IntentUtil.startPhonePswResetVercodeActivity(this);
			break;
		default:
			break;
		}
	}
	
	//第三方登录类型
	 enum LoginType{
		 Baidu,
		 Sina,
		 QQ,
		 Renren
	 }
	 /**
	  * 第三方登陆
	  */
		private void startLogin(LoginType type){
	    	// Each branch logs an analytics event, then starts that provider's authorization.
	    	// Frontia successes go to sendSuccessMsg with a lowercase type tag and failures go to
	    	// sendFailMsg. A cancel does nothing, and since no dialog has been shown yet, the
	    	// screen stays unchanged.
	    	switch (type){
	    	case Baidu:
	    		MobclickAgent.onEvent(LoginPhoneActivity.this, "LOGIN_BAIDU");
	    		mAuthorization.authorize(this, FrontiaAuthorization.MediaType.BAIDU.toString(), new FrontiaAuthorizationListener.AuthorizationListener() {
	                @Override
	                public void onSuccess(FrontiaUser result) {
	                  String log = "social id: " + result.getId() +
	                                 "\nexpired: " + result.getExpiresIn();
	                	if (result != null) {
	                		sendSuccessMsg(result,"baidu");
	                	}
	                  Log.d("Exam8", "BaiduLoginSuccess:"+log); 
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
			case Sina:
				MobclickAgent.onEvent(LoginPhoneActivity.this, "LOGIN_SINA");
				mAuthorization.authorize(this, FrontiaAuthorization.MediaType.SINAWEIBO.toString(),
						new FrontiaAuthorizationListener.AuthorizationListener() {

							@Override
							public void onSuccess(FrontiaUser result) {
								String log = "social id: " + result.getId() + "\ntoken: " + result.getAccessToken() +
		                                 "\nexpired: " + result.getExpiresIn();
			                	if (result != null) {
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
			case QQ:
				MobclickAgent.onEvent(LoginPhoneActivity.this, "LOGIN_QQ");
				// QQ login only authorizes; the profile with the name is then fetched by
				// updateUserInfo once doComplete fires.
				IUiListener listener = new BaseUiListener() {
					@Override
					protected void doComplete(JSONObject values) {
						updateUserInfo();
					}
				};
				// Requests the "all" permission scope from the Tencent SDK.
				mTencent.login(this, "all", listener);
				break;
			case Renren:
				MobclickAgent.onEvent(LoginPhoneActivity.this, "LOGIN_RR");
				mAuthorization.authorize(this, FrontiaAuthorization.MediaType.RENREN.toString(),
						new FrontiaAuthorizationListener.AuthorizationListener() {

							@Override
							public void onSuccess(FrontiaUser result) {
								String log = "social id: " + result.getId() + "\ntoken: " + result.getAccessToken() +
		                                 "\nexpired: " + result.getExpiresIn();
				                	if (result != null) {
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
	
	    	default:
	    		break;
	    	}
	    }
		
	   /**
	    * Adapts IUiListener by casting each response to JSONObject and forwarding it to the
	    * overridable doComplete; errors and cancels are ignored.
	    */
	   private class BaseUiListener implements IUiListener {
			@Override
			public void onComplete(Object response) {
				doComplete((JSONObject)response);
			}
			
			protected void doComplete(JSONObject values){
			}

			@Override
			public void onError(UiError e) {
			}

			@Override
			public void onCancel() {
			}
		};
		
		/**qq获取用户信息，成功后交给mHandler处理
		 */
		private void updateUserInfo() {
			// Without a valid QQ session no request is made and no dialog appears.
			if (mQQAuth != null && mQQAuth.isSessionValid()) {
				IUiListener listener = new IUiListener() {
					@Override
					public void onError(UiError e) {
					}
					@Override
					public void onComplete(final Object response) {
						// The profile response is posted to mHandler as QQ_LOGIN_SUCCESS, so
						// parsing and showing the dialog happen on the handler's thread.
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
		
		/**发送获得的用户信息
		  */
		public void sendSuccessMsg(FrontiaUser result,String type){
			
			try{
				//获得用户信息
				String InfoId = result.getMediaUserId();
				Log.v("infoId", "infoId = " + InfoId);
				String InfoName = result.getName();
				// The dialog is shown before the task starts; it stays up until a handler branch
				// dismisses it.
				mMyDialog.setTextTip("正在登录");
    			mMyDialog.show();
				Utils.executeTask(new ThridLoginRunnable(InfoName,InfoId,type));
    		}catch(NumberFormatException e){
    			e.printStackTrace();
    		}
		}
		
		/**发送登录失败信息
		  */
		public void sendFailMsg(){
			// mHandler turns LOGIN_FAILED into a no-network or a generic failure toast, depending
			// on connectivity at that moment.
			Message msg = new Message();
              msg.what = LOGIN_FAILED;
              mHandler.sendMessage(msg);
		}
		
		/**
	     * 第三方登陆Tencent、百度、新浪、人人
	     *
	     */
	    class ThridLoginRunnable implements Runnable{
	    	private String InfoName; //获取用户信息
	    	private String InfoID;
	    	private String InfoType;
	    	
	    	public ThridLoginRunnable(String InfoName,String InfoID, String type){
	    		this.InfoName = InfoName;
	    		this.InfoID = InfoID;
	    		this.InfoType = type;
	    	}
	    	
			@Override
			public void run() {

				// Builds the form as a list of maps, each holding one "key" and one "value" entry.
				// For a QQ user with id 123 and name Tom, this sends UserName=123, NikeName=Tom,
				// InfoType=qq and IsOAuth=1.
				List<HashMap<String, String>> maPlist = new ArrayList<HashMap<String, String>>();
	
				HashMap<String, String> UserNameMap = new HashMap<String, String>();// 获取用户ID并放入map
				UserNameMap.put("key", "UserName");
				UserNameMap.put("value", InfoID);
				
				// If URL encoding throws, the raw name is sent unchanged.
				String NikeName = InfoName;
				try {
					NikeName = URLEncoder.encode(InfoName, "UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				HashMap<String, String> NikeNameMap = new HashMap<String, String>();// 获取用户名称并放入map,URL编码
				NikeNameMap.put("key", "NikeName");
				NikeNameMap.put("value", NikeName);
				
				HashMap<String, String> InfoTypeMap = new HashMap<String, String>();// 获取标志放入map
				InfoTypeMap.put("key", "InfoType");
				InfoTypeMap.put("value", InfoType);
				
				HashMap<String, String> IsOAuthMap = new HashMap<String, String>();// 获取标志放入map
				IsOAuthMap.put("key", "IsOAuth");
				IsOAuthMap.put("value", "1");
			
				maPlist.add(UserNameMap);
				maPlist.add(NikeNameMap);
				maPlist.add(InfoTypeMap);
				maPlist.add(IsOAuthMap);

				try {
					final String path = HttpUtil.post(getString(R.string.url_Login_RegV2), maPlist);
					
					JSONObject jsonObject = new JSONObject(path);
					Message msg = new Message();
					// On MsgCode 1 the account is stored before the message is posted, so the
					// UpdateUserInfo run that follows can read userId.
					if (jsonObject.optInt("MsgCode") == 1) { // MsgCode：1 登录成功
						AccountInfo accountInfo = new AccountInfo();
						accountInfo.userId = jsonObject.optInt("UserID");
						accountInfo.userName = jsonObject.optString("UserName");
						accountInfo.password = jsonObject.optString("Password");
						ExamApplication.setToken(jsonObject.optString("Token"));
						ExamApplication.setAccountInfo(accountInfo);
						ExamApplication.setMobileContext(jsonObject.optString("MobileContext"));
						ExamApplication.setPortrait(jsonObject.optString("Portrait"));
						ExamApplication.setRegMobile(jsonObject.optString("RegMobile"));
						Log.v("infoId", "userId = " + accountInfo.userId);
						
					}
					// The server's MsgCode becomes the message code: 1 leads mHandler to the
					// status check, and other codes fall to its default branch, which shows the
					// server's Msg text.
					msg.obj = jsonObject.optString("Msg");
					msg.what = jsonObject.optInt("MsgCode");
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					// Network, HTTP or JSON failures all post -1, which shows the generic login
					// error toast.
					mHandler.sendEmptyMessage(-1);
				}
			}
	    }
		
		/***
		 * 获取用户登录是否完善信息的接口
		 * 登录正常，点击登录，调取此接口，完善，跳转，未完善，跳转到未完善提示界面
		 *
		 */
		class UpdateUserInfo implements Runnable {
			
			/**
			 * Runs only after mHandler has received code 1, that is after an account was stored by
			 * one of the login runnables.
			 */
			@Override
			public void run() {
				final String url = getUpdateUserUrl();
				try{
					HttpDownload httpDownload = new HttpDownload(url);
					String strContent = httpDownload.getContent();
					
					JSONObject jsonObject = new JSONObject(strContent);
					Log.v("infoId", "strContent = " + strContent);
					if (jsonObject.optInt("MsgCode") == 1) { // MsgCode：1
							// 完善用户信息，根据StatusList进入完善界面或者进入主界面
							JSONArray jsonArray= jsonObject.getJSONArray("StatusList");
							List<Integer> list = new ArrayList<Integer>();;
							for(int i=0;i<jsonArray.length();i++){
								list.add(jsonArray.getInt(i));
							}																
							// Priority of the routing: -10004 or -10002 leads to registration,
							// then -10003 to phone verification, then -10001 alone to
							// registration. For example, [-10003] opens phone verification,
							// [-10003, -10002] opens registration, and an empty list opens the
							// main screen.
							if (list.contains(-10001) || list.contains(-10002) || list.contains(-10003) || list.contains(-10004)){
								if (list.contains(-10004) || list.contains(-10002)){
									mUpdateUserInfoHandler.sendEmptyMessage(RegistUserInfo);
								}else if (list.contains(-10003)){
									mUpdateUserInfoHandler.sendEmptyMessage(PhoneInfoUpdate);
								}else{
									mUpdateUserInfoHandler.sendEmptyMessage(RegistUserInfo);
								}
							}else{
								mUpdateUserInfoHandler.sendEmptyMessage(1);
							}
							// -10001 also clears mBphoneUpdate, whichever screen was chosen above.
							if (list.contains(-10001)){
								mBphoneUpdate = false;
							}
					}else{
						// A MsgCode other than 1 posts -1, which dismisses the dialog and shows
						// the generic error toast.
						mUpdateUserInfoHandler.sendEmptyMessage(-1);
					}

				}catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(-1);
				}
			}
			private String getUpdateUserUrl(){
				// Substitutes the stored numeric userId into the status URL template.
				return String.format(getString(R.string.url_phone_perfect), ExamApplication.getAccountInfo().userId);
			}
		}
			
	/**
	 * Password login: sends the typed credentials in a GET URL and reports the server's MsgCode to
	 * mHandler.
	 */
	class LoginRunable implements Runnable {
		@Override
		public void run() {
			final String url = getLoginUrl();
			try{
				HttpDownload httpDownload = new HttpDownload(url);
				String strContent = httpDownload.getContent();
				
				JSONObject jsonObject = new JSONObject(strContent);
				
				Message msg = new Message();
				// Stores the same account fields as third-party login, plus the SubjectParentId
				// passed to VersionConfig.setPageName.
				if (jsonObject.optInt("MsgCode") == 1) { // MsgCode：1 登录成功
					
					AccountInfo accountInfo = new AccountInfo();
					accountInfo.userId = jsonObject.optInt("UserID");
					accountInfo.userName = jsonObject.optString("UserName");
					accountInfo.password = jsonObject.optString("Password");
					ExamApplication.setToken(jsonObject.optString("Token"));
					ExamApplication.setAccountInfo(accountInfo);
					ExamApplication.setMobileContext(jsonObject.optString("MobileContext"));
					ExamApplication.setPortrait(jsonObject.optString("Portrait"));
					ExamApplication.setRegMobile(jsonObject.optString("RegMobile"));
					//隶属考试id保存
					VersionConfig.setPageName(jsonObject.optInt("SubjectParentId"));
				}
				msg.what = jsonObject.optInt("MsgCode");
				msg.obj = jsonObject.optString("Msg");
				mHandler.sendMessage(msg);
			}catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(-1);
			}
		}
		
		private String getLoginUrl(){
			// Both fields are trimmed; the name is URL-encoded and the password is MD5-hashed by
			// Utils before both are placed, name first, into the URL template.
			String userPassword = mEditPassword.getText().toString().trim();
			String UserName = mEditUserName.getText().toString().trim();

			try {
				UserName = URLEncoder.encode(UserName, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			userPassword = Utils.md5EncryptStr(userPassword,false);
			
			return String.format(getString(R.string.url_login_phone), UserName, userPassword);
		}
	}
	
	/**
	 * Routing codes for mUpdateUserInfoHandler; it also accepts 1 for the main screen and -1 for
	 * the error toast.
	 */
	private final static int RegistUserInfo = 0x11;
	private final static int PhoneInfoUpdate = 0x22;
	/**
	 * Final stage of every successful login; each branch dismisses the progress dialog before it
	 * navigates or shows a toast.
	 */
	private Handler mUpdateUserInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
			case RegistUserInfo:
				//转到填写信息界面
				mMyDialog.dismiss();
				Bundle bundle = new Bundle();
		    	bundle.putBoolean("HintPassword", true);
		    	// phoneUpdate carries the mBphoneUpdate flag, and HintPassword true marks a
		    	// registration reached after login.
		    	bundle.putBoolean("phoneUpdate", mBphoneUpdate);
		    	if(VersionConfig.getMergeState(LoginPhoneActivity.this)){
		    		IntentUtil.startRegistUserInfoMergeActivity(LoginPhoneActivity.this, bundle);
		    	}else{
		    		IntentUtil.startRegistUserInfoActivity(LoginPhoneActivity.this, bundle);
		    	}
				
				break;
			case PhoneInfoUpdate:
				//转到编辑注册信息界面，验证邮箱或手机
				mMyDialog.dismiss();
				Bundle InfoUpdateBundle = new Bundle();
				InfoUpdateBundle.putBoolean("phoneUpdate", mBphoneUpdate);
				IntentUtil.startPhoneInforUpdateAcivity(LoginPhoneActivity.this, InfoUpdateBundle);
				
				break;
			case 1:
				//转到主界面
				mMyDialog.dismiss();
				// The logged-in flag is set only on this branch, just before the main screen
				// opens.
				ExamApplication.setLogined(true);
				IntentUtil.startMainActivity(LoginPhoneActivity.this);
				break;
			case -1:
				mMyDialog.dismiss();
				MyToast.show(LoginPhoneActivity.this, "登录异常!", 0);
				break;
			default:
				mMyDialog.dismiss();
				MyToast.show(LoginPhoneActivity.this, msg.obj.toString(), 0);
				break;
			}
		}
	};

	/**
	 * Local codes posted to mHandler alongside the server MsgCode values sent by the login
	 * runnables.
	 */
	private final int LOGIN_FAILED = 0x444; //授权登录失败
	private final int QQ_LOGIN_SUCCESS = 0x555; //腾讯登陆成功
	/**
	 * First stage after a login attempt; it takes server MsgCodes and the local codes above.
	 */
	private Handler mHandler = new Handler() {
		
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
			case -1:
				mMyDialog.dismiss();
				MyToast.show(LoginPhoneActivity.this, "登录异常!", 0);
				break;
			case 1:
				// The dialog stays open on code 1 while UpdateUserInfo runs;
				// mUpdateUserInfoHandler dismisses it.
				Utils.executeTask(new UpdateUserInfo());
				break;
			case LOGIN_FAILED://授权登陆失败
				mMyDialog.dismiss();
				if(!Utils.isNetConnected(LoginPhoneActivity.this)){
					MyToast.show(LoginPhoneActivity.this, R.string.no_net_work_message, 0);
				}else{
					MyToast.show(LoginPhoneActivity.this, getString(R.string.login_failed), 0);
				}
				break;
			case QQ_LOGIN_SUCCESS: //qq登陆成功
				JSONObject response = (JSONObject)msg.obj;
				// When parse returns null, nothing further happens and no dialog is shown.
				string = QQLoginParser.parse(response);
				try {
					if(string != null){
						mMyDialog.setTextTip("正在登录");
		    			mMyDialog.show();
						// The tag "qq" is passed as InfoType, matching the lowercase tags of the
						// Frontia providers.
						Utils.executeTask(new ThridLoginRunnable(string[0],string[1],"qq"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default://查看其他错误信息
				mMyDialog.dismiss();
				MyToast.show(LoginPhoneActivity.this, msg.obj.toString(), 0);
				break;
			}
		}
	};
	

	
	 /**
	 *  用户名和密码输入框监听事件
	 */
	private void eiditInputListener(){
		// Both watchers call RefreshLoginBtn on every edit, so the login button follows the
		// current field contents.
		mEditUserName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				RefreshLoginBtn();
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
				RefreshLoginBtn();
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
	
	/**
	 * The button is enabled only when both trimmed fields are non-empty; a password of three
	 * spaces counts as empty. The clear icon is shown only while the trimmed user name has text.
	 */
	protected void RefreshLoginBtn() {
		if (mEditUserName.getText().toString().trim().equals("") || mEditPassword.getText().toString().trim().equals("")) {
			mBtnLogin.setEnabled(false);
			mBtnLogin.setBackgroundResource(R.drawable.click_unenable);
		}else{
			mBtnLogin.setEnabled(true);
			mBtnLogin.setBackgroundResource(R.drawable.selector_btn_login);
		}
		
		if (mEditUserName.getText().toString().trim().equals("")) {
			mImagePasswordShow.setVisibility(View.GONE);
		}else{
			mImagePasswordShow.setVisibility(View.VISIBLE);
		}
	}
	
	
	private void Login() {
		// Accepts trimmed lengths from 6 to 20 inclusive: 5 characters opens the error dialog,
		// while 6 or 20 starts the login.
		int passWordLength = mEditPassword.getText().toString().trim().length();
		if (passWordLength > 20 || passWordLength < 6) {
			// 密码不规范,提示
			mLoginErroDialog.setTextContent("密码必需由6-20位英文字母.数字或特殊符号组成");
			mLoginErroDialog.setTextTip("密码错误");
			mLoginErroDialog.show();
		} else {
			mMyDialog.show();
			mMyDialog.setTextTip("正在登录");
			// LoginRunable reads both fields on its worker thread through getLoginUrl.
			Utils.executeTask(new LoginRunable());
		}
		

	}

	/**
	 * A dialog with a title, a message and one button that dismisses it; touching outside does not
	 * close it.
	 */
	class LoginErroDialog extends Dialog implements View.OnClickListener{

		private TextView textTip;
		private TextView textContent;
		private TextView btnPositive;

		public LoginErroDialog(Context context, int theme) {
			super(context, theme);
			// The no-title feature has to be requested before setContentView, or Android throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.view_regist_erro_dialog);
			setCanceledOnTouchOutside(false);
			findViewById();
		}

		private void findViewById(){
			textTip = (TextView) findViewById(R.id.text_tip);
			textContent = (TextView) findViewById(R.id.text_Content);
			btnPositive = (TextView) findViewById(R.id.btn_positive);
			btnPositive.setOnClickListener(this);
		}
		
		public void setTextTip(String strTip){
			textTip.setText(strTip);
		}
		
		public void setTextContent(String strContent){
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
     * 第三方登陆返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the result to Frontia and to the Tencent SDK so that their pending
        // authorization listeners receive it; Frontia is skipped when its authorization is null.
        super.onActivityResult(requestCode, resultCode, data);
        if (mAuthorization != null) {
            mAuthorization.onActivityResult(requestCode, resultCode, data);
        }
        mTencent.onActivityResult(requestCode, resultCode, data);
    }
}
