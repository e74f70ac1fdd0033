/*
 * Lets the user enter a phone number, request an SMS verification code and submit the number with
 * the code for checking. A background thread ticks once a second and drives a 60-second countdown
 * on the code button whenever mStartContDown is false. Server replies are posted to two
 * main-thread handlers: mHandler for the code request and mPhoneRegistHandler for the check. A
 * ContentObserver on the SMS provider reads the newest recent message and fills in its first
 * six-digit run. Text watchers on both fields keep the buttons' enabled states in step with the
 * input.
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
import android.widget.Toast;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.http.HttpDownload;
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

/**
 * 手机号验证设置界面
 * 
 * 侦听短信，自动获取短信验证码
 *
 */

public class PhoneBindingActivity extends BaseActivity implements View.OnClickListener{
	
	private EditText	mEditPhone;
	private EditText 	mEditVerCode;
	private CheckedTextView mCheckedLeft;
	private CheckedTextView   mTitleBar;
	private ImageView	 mImageDelPhone;
	private Button		 mBtnRegist;
	private Button		 mBtnVerCode;
	private RegistErroDialog mRegistErroDialog;
	private PhoneRegistdeDialog mPhoneRegistdeDialog;
	private MyDialog    mMyDialog;
	/**
	 * Keeps the countdown thread's loop alive; onDestroy clears it, so the thread ends after its
	 * current one-second sleep.
	 */
	private boolean 	mTimer = true;
	private SmsObserver smsObserver;
	
	/**
	 * 返回值异常
	 */
	private final int ExceptionCode = 17;
	/**
	 * Receives the parsed MsgCode of the code request in what and its Msg in obj. Every case
	 * except 1 cancels the countdown so the user can ask again at once; code 1 leaves the
	 * countdown running.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			switch (msg.what) {
			case ExceptionCode:
				resetVerCodeBtn();
				MyToast.show(PhoneBindingActivity.this, "数据异常！", Toast.LENGTH_SHORT);
				break;
			// Instead of a toast, shows the dialog telling the user the number is already
			// registered.
			case -12001:
				resetVerCodeBtn();
				mPhoneRegistdeDialog.show();
				break;
			case 1:
				break;
			default:
				resetVerCodeBtn();
				// A reply without MsgCode gives optInt 0, which lands here and shows Msg, possibly
				// an empty string.
				MyToast.show(PhoneBindingActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT);
				break;
			}
		}
	};
	
	/**
	 *<pre>
	 * code:  -1 说明异常  1 说明成功
	 *</pre>
	 */
	private Handler mPhoneRegistHandler = new Handler(){
		// Every branch first dismisses the progress dialog that onClickRegist showed. Code 1 opens
		// the success screen, and -11001 to -11003 show the error dialog with the server text
		// under a wrong-code tip. Code -1 is the local failure sent by postRegistRunnable when the
		// request or parsing throws.
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			switch (msg.what) {
			case -200:
			case 0:
				mMyDialog.dismiss();
				MyToast.show(PhoneBindingActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT);
				break;
			case 1:
				mMyDialog.dismiss();
				IntentUtil.startPhoneBindingSuccessActivity(PhoneBindingActivity.this);
				break;
			case -11001:
			case -11002:
			case -11003:
				mMyDialog.dismiss();
				mRegistErroDialog.setTextContent(msg.obj.toString());
				mRegistErroDialog.setTextTip("验证码错误");
				mRegistErroDialog.show();
				break;
			case -1:
				mMyDialog.dismiss();
				MyToast.show(PhoneBindingActivity.this, "注册异常！", Toast.LENGTH_SHORT);
				break;
			default:
				mMyDialog.dismiss();
				MyToast.show(PhoneBindingActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT);
				break;
			}
		}
	};
	
	
	/**
	 * True while no countdown runs, so the code button may be enabled; mContDown holds the seconds
	 * left.
	 */
	private boolean mStartContDown = true;
	private int mContDown = 60;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_binding);
		findViewById();
		initView();
		// Starts the one countdown thread for this activity; it runs until onDestroy.
		timerSechedule();
		eiditInputListener();
		
		//手机短信侦听
		smsObserver = new SmsObserver(this, smsHandler);    
        getContentResolver().registerContentObserver(Uri.parse("content://sms"),  
                true, smsObserver);
	}
	
	/**
	 * Queries only message bodies newer than ten minutes, newest first, and reads just the first
	 * row. From a body such as "验证码123456" it takes 123456; a longer run like 12345678 still
	 * yields 123456. Setting the text fires the watcher, which refreshes the buttons. No rows
	 * leaves the field unchanged.
	 */
	public void getSmsFromPhone(){
		ContentResolver cr = getContentResolver();  
        String[] projection = new String[] { "body"};  
        // 10 * 60 * 1000 = 600000 ms, so the cutoff is ten minutes before the call.
        String where = " date >  "  
                + (System.currentTimeMillis() - 10 * 60 * 1000);  
        Cursor cur = cr.query(Uri.parse("content://sms"), projection, where, null,  
                "date desc");  
        if (null == cur)  
            return;  
        if (cur.moveToNext()) 
        {    
            String number = cur.getString(cur.getColumnIndex("body"));  
            
            // 从短信内容中提取6位验证码  
            Pattern p = Pattern.compile("\\d{6}");  
            Matcher matcher = p.matcher(number);  
            if(matcher.find()){  
                String res = matcher.group();
                mEditVerCode.setText(res);
            }  
        }
        cur.close();
	}
	
	/**
	 * Overrides nothing; it only supplies the main looper on which the observer's callbacks run.
	 */
	public Handler smsHandler = new Handler() 
	{    
		};
		
	/**
	 * Each change notification from the provider re-reads the newest message.
	 */
	class SmsObserver extends ContentObserver {  
        public SmsObserver(Context context, Handler handler) {  
            super(handler);  
        }  
        @Override  
        public void onChange(boolean selfChange) {  
            super.onChange(selfChange);  
            getSmsFromPhone();  
        }  
    } 
	
	/**
	 * A private no-argument helper, distinct from Activity.findViewById(int). It must run before
	 * initView, which uses these fields.
	 */
	private void findViewById()
	{
		mEditPhone		= (EditText)findViewById(R.id.Edit_phone);
		mEditVerCode	= (EditText)findViewById(R.id.Edit_verification_code);		
		mCheckedLeft	= (CheckedTextView)findViewById(R.id.checked_left);
		mTitleBar		= (CheckedTextView)findViewById(R.id.title_bar);
		mImageDelPhone  = (ImageView)findViewById(R.id.image_delete_phone);
		mBtnRegist		= (Button)findViewById(R.id.btn_Regist);
		mBtnVerCode		= (Button)findViewById(R.id.btn_verification_code);
	}
	
	/**
	 * The dialogs are built once and reused, and the handlers call them, so this must run before
	 * any request can reply.
	 */
	private void initView() 
	{
		mCheckedLeft.setOnClickListener(this);
		mImageDelPhone.setOnClickListener(this);
		mBtnRegist.setOnClickListener(this);
		mBtnVerCode.setOnClickListener(this);
		mRegistErroDialog = new RegistErroDialog(this, R.style.dialog);
		mPhoneRegistdeDialog = new PhoneRegistdeDialog(this, R.style.dialog);
		mTitleBar.setText("手机号验证");
		
		mMyDialog = new MyDialog(this, R.style.dialog);
		mMyDialog.setTextTip("正在提交信息");
		
	}
	
	private void eiditInputListener() 
	{
		//监听电话Edit文本改变事件
		mEditPhone.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
				RefreshRegistBtn();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		//监听电话验证码文本改变事件
		mEditVerCode.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				RefreshRegistBtn();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		mTimer = false;
		getContentResolver().unregisterContentObserver(smsObserver); 
	}
	
	
	/**
	 * 按钮监听事件
	 */
	@Override
	public void onClick(View v) 
	{
		switch (v.getId())
		{
		case R.id.checked_left:
			Utils.hideSoftInputFromWindow(this);
			onBackPressed();
			break;
		case R.id.image_delete_phone:
			// Clearing the text fires the watcher, which disables both buttons.
			mEditPhone.setText("");
			break;
		case R.id.btn_verification_code:
			onClickBtnVerCode();
			break;
		case R.id.btn_Regist:
			onClickRegist();
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) 
	{
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	
	/**
	 * 刷新注册按钮状态
	 */
	private void RefreshRegistBtn()
	{		
		//控制注册按钮是否可用
		if(!mEditPhone.getText().toString().trim().equals(""))
		{
			// The register button needs both fields non-blank after trimming.
			if(!mEditVerCode.getText().toString().trim().equals(""))
			{
				mBtnRegist.setEnabled(true);
				mBtnRegist.setBackgroundResource(R.drawable.selector_btn_login);
			}
			else
			{
				mBtnRegist.setEnabled(false);
				mBtnRegist.setBackgroundResource(R.drawable.click_unenable);
			}
		}
		else
		{
			mBtnRegist.setEnabled(false);
			mBtnRegist.setBackgroundResource(R.drawable.click_unenable);
		}
		
		//控制验证码获取按钮是否可用
		if(!mEditPhone.getText().toString().trim().equals(""))
		{
			// While a countdown runs, the code button stays disabled even with a number entered;
			// the timer thread enables it again at zero.
			if(mStartContDown)
			{
				mBtnVerCode.setEnabled(true);
				mBtnVerCode.setBackgroundResource(R.drawable.selector_btn_login);
			}
			else
			{
				mBtnVerCode.setEnabled(false);
				mBtnVerCode.setBackgroundResource(R.drawable.click_unenable);
			}
		}
		else
		{
			mBtnVerCode.setEnabled(false);
			mBtnVerCode.setBackgroundResource(R.drawable.click_unenable);
		}
	}
	
	private void resetVerCodeBtn()
	{
		mContDown = 60;
		mStartContDown = true;
		mBtnVerCode.setEnabled(true);
		mBtnVerCode.setText("重新获取");
		mBtnVerCode.setBackgroundResource(R.drawable.selector_btn_login);
	}
	
	private void onClickBtnVerCode()
	{
		String strMobile = mEditPhone.getText().toString().trim();
		// An invalid number only shows the error dialog; no countdown starts and no request is
		// sent.
		if(!Utils.isMobile(strMobile))
		{
			mRegistErroDialog.setTextContent("你输入的是一个无效的手机号");
			mRegistErroDialog.setTextTip("手机号码错误");
			mRegistErroDialog.show();
		}
		else
		{
			// The countdown starts before the request, so the button is disabled while it runs;
			// mHandler resets it on any reply but 1.
			StartCountdownVerCode();
			Utils.executeTask(new Runnable(){
				
				@Override
				public void run() {
					String strUrl = getMobileUrl();
					try 
					{
						HttpDownload httpDownload = new HttpDownload(strUrl);
						String content = httpDownload.getContent();
						JSONObject jsonObject = new JSONObject(content);
						Message msg = new Message();
						// Any network or JSON failure skips this and sends ExceptionCode instead.
						msg.what = jsonObject.optInt("MsgCode");
						msg.obj = jsonObject.optString("Msg");
						mHandler.sendMessage(msg);
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
						mHandler.sendEmptyMessage(ExceptionCode);
					}
				}

				private String getMobileUrl() {
					
					// Puts the trimmed number into the url_phone_vercode format string. The field
					// is read here on the worker thread, when the task runs.
					return String.format(getString(R.string.url_phone_vercode), mEditPhone.getText().toString().trim());
				}
			});
		}
	}
	
	/**
	 * Disables the button and arms a fresh 60-second count; the timer thread picks it up on its
	 * next tick.
	 */
	protected void StartCountdownVerCode()
	{
		mBtnVerCode.setEnabled(false);
		mBtnVerCode.setBackgroundResource(R.drawable.click_unenable);
		mContDown = 60;
		mStartContDown = false;
	}
	/**
	 * 验证码按钮60s倒计时
	 */
	private void timerSechedule() 
	{
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Each pass sleeps 1000 ms and, when a countdown is armed, decrements and updates
				// the label on the UI thread. After a click the first tick shows "(59)重新获取", and
				// the sixtieth tick reaches 0.
				while(mTimer)
				{
					Utils.sleep(1000);
					if(!mStartContDown)
					{
						mContDown--;
						runOnUiThread(new Runnable(){
							
							@Override
							public void run() {
								mBtnVerCode.setText("("+mContDown + ")重新获取");
								// At zero the flag goes back to true, so the thread stops counting
								// and the button is enabled with its plain label.
								if(mContDown <= 0)
								{
									mStartContDown = true;
									mBtnVerCode.setEnabled(true);
									mBtnVerCode.setText("重新获取");
									mBtnVerCode.setBackgroundResource(R.drawable.selector_btn_login);
								}
							}
						});
					}
				}
				
			}
		}).start();
	}
	
	/**
	 * 点击手机注册
	 */
	private void onClickRegist()
	{
		String strMobile = mEditPhone.getText().toString().trim();
		if(!Utils.isMobile(strMobile))
		{
			mRegistErroDialog.setTextContent("你输入的是一个无效的手机号");
			mRegistErroDialog.setTextTip("手机号码错误");
			mRegistErroDialog.show();
		}
		else
		{
			// Shown before the task starts; every branch of mPhoneRegistHandler dismisses it.
			mMyDialog.show();
			Utils.executeTask(new postRegistRunnable());
		}
	}
	/**
	 * Sends the trimmed number and code to url_vercode_check as a list of key/value maps through
	 * HttpUtil.post. The reply's MsgCode and Msg go to mPhoneRegistHandler.
	 */
	class postRegistRunnable implements Runnable{

		@Override
		public void run() {
			List<HashMap<String, String>> maPlist = new ArrayList<HashMap<String, String>>();
			HashMap<String, String> MobileMap = new HashMap<String, String>();
			MobileMap.put("key", "Mobile");
			MobileMap.put("value", mEditPhone.getText().toString().trim() + "");
			HashMap<String, String> VerCodeMap = new HashMap<String, String>();
			VerCodeMap.put("key", "VerCode");
			VerCodeMap.put("value", mEditVerCode.getText().toString().trim() + "");
			maPlist.add(MobileMap);
			maPlist.add(VerCodeMap);
			
			try {
				String result = HttpUtil.post(getString(R.string.url_vercode_check), maPlist);
				JSONObject jsonObject = new JSONObject(result);
				
				Message msg = new Message();
				if(jsonObject.optInt("MsgCode") == 1)
				{
					// On code 1, stores MobileContext and Mobile in ExamApplication before the
					// handler opens the success screen.
					ExamApplication.setMobileContext(jsonObject.optString("MobileContext"));
					ExamApplication.setRegMobile(jsonObject.optString("Mobile"));
				}
				msg.obj = jsonObject.optString("Msg");
				msg.what = jsonObject.optInt("MsgCode");
				mPhoneRegistHandler.sendMessage(msg);
			}
			catch (Exception e) 
			{
				e.printStackTrace();
				// Matches the handler's -1 branch, which shows the generic failure toast.
				mPhoneRegistHandler.sendEmptyMessage(-1);
			}
		}
	}

	/**
	 * 手机注册异常弹出框
	 *
	 */
	class RegistErroDialog extends Dialog implements android.view.View.OnClickListener{

		private TextView textTip;
		private TextView textContent;
		private TextView btnPositive;
		
		/**
		 * Android requires requestWindowFeature before setContentView. The dialog can only be
		 * closed with its button, not by touching outside it.
		 */
		public RegistErroDialog(Context context, int theme) {
			super(context, theme);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.view_regist_erro_dialog);
			setCanceledOnTouchOutside(false);
			findViewById();
		}
		
		/**
		 * Wires the OK button, which only dismisses the dialog.
		 */
		private void findViewById()
		{
			textTip = (TextView)findViewById(R.id.text_tip);
			textContent = (TextView)findViewById(R.id.text_Content);
			btnPositive = (TextView)findViewById(R.id.btn_positive);
			btnPositive.setOnClickListener(this);
		}
		
		/**
		 * 设置提醒文本
		 */
		public void setTextTip(String strTip)
		{
			textTip.setText(strTip);
		}
		
		/**
		 * 设置正文文本
		 */
		public void setTextContent(String strContent)
		{
			textContent.setText(strContent);
		}
		
		@Override
		public void onClick(View v) 
		{
			switch(v.getId())
			{
				case R.id.btn_positive:
					this.dismiss();
					break;
			}
		}
	}
	/**
	 * 手机号已注册弹框
	 *
	 */
	class PhoneRegistdeDialog extends Dialog implements android.view.View.OnClickListener{

		private TextView btnPositive;
		private TextView btnCancel;
		/**
		 * Built like RegistErroDialog, but with a layout that has confirm and cancel buttons.
		 */
		public PhoneRegistdeDialog(Context context, int theme) {
			super(context, theme);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.view_phone_registed_dialog);
			setCanceledOnTouchOutside(false);
			findViewById();
		}
		
		private void findViewById()
		{
			btnPositive = (TextView)findViewById(R.id.btn_positive);
			btnCancel = (TextView)findViewById(R.id.btn_cancel);
			btnPositive.setOnClickListener(this);
			btnCancel.setOnClickListener(this);
		}
		
		@Override
		public void onClick(View v) 
		{
			switch(v.getId())
			{
				// Cancel dismisses the dialog and opens the phone login screen; the positive
				// button only dismisses it.
				case R.id.btn_cancel:
					this.dismiss();
					IntentUtil.startLoginPhoneActivity(PhoneBindingActivity.this);
					break;
				case R.id.btn_positive:
					this.dismiss();
					break;
			}
		}
		
	}
}
