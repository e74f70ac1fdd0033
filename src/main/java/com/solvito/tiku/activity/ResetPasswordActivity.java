/*
 * Lets the user set a new password for the user name and security answer passed in the launching
 * Intent, then sends a reset request and reports the result. onCreate binds the views, builds the
 * "sending" dialog and reads the extras in initData. A valid confirm shows the dialog and hands
 * the Runnable from resetTask to Utils.executeTask. That Runnable builds an MD5-signed,
 * TripleDES-encrypted request URL, parses the reply and posts SUCCESS or FAILED to mHandler.
 * mHandler dismisses the dialog, shows a toast and, on success, finishes every activity registered
 * with ActivityLogoutUtils.
 */
package com.solvito.tiku.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.json.SubmitAnswerParser;
import com.solvito.tiku.util.ActivityLogoutUtils;
import com.solvito.tiku.util.TripleDES;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;
import com.solvito.tiku.view.MyToast;
import com.solvito.zhaobiao.R;

import java.net.URLEncoder;

public class ResetPasswordActivity extends BaseActivity implements
		OnClickListener {

	private CheckedTextView mTitleBar, mCheckedLeft;
	private EditText mResetPasswordReset, mResetPasswordConfirm;
	private Button mBtnConfirm;
	private RelativeLayout mContain_main;
	private LinearLayout mLinResetPasswordReset, mLinResetPasswordConfirm;
	private String mUserName;
	private String mAnswer;
	private MyDialog mMyDialog;
	/**
	 * Message codes that the request Runnable posts and mHandler matches; they are protected so
	 * subclasses can post the same codes.
	 */
	protected final int SUCCESS = 0x111;
	protected final int FAILED = 0x222;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retrieve_modify_password);
		findViewById();
		initView();
		initPopupView();
		initData();
		// Registering here is what lets finishAll in the success branch close this screen along
		// with the others; onDestroy unregisters it.
		ActivityLogoutUtils.getInstance().putActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityLogoutUtils.getInstance().remove(this);
	}

	private void initPopupView() {
		mMyDialog = new MyDialog(this, R.style.dialog);
		mMyDialog.setTextTip(getString(R.string.tip_sending));
	}

	private void findViewById() {
		mTitleBar = (CheckedTextView) findViewById(R.id.title_bar);
		mResetPasswordReset = (EditText) findViewById(R.id.et_reset_password_reset);
		mResetPasswordConfirm = (EditText) findViewById(R.id.et_reset_password_confirm);
		// Each watcher left-aligns its field while it is empty and centres the text once at least
		// one character is typed.
		mResetPasswordReset.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() == 0) {
					mResetPasswordReset.setGravity(Gravity.LEFT);
				} else {
					mResetPasswordReset.setGravity(Gravity.CENTER);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		mResetPasswordConfirm.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() == 0) {
					mResetPasswordConfirm.setGravity(Gravity.LEFT);
				} else {
					mResetPasswordConfirm.setGravity(Gravity.CENTER);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		mCheckedLeft = (CheckedTextView) findViewById(R.id.checked_left);
		mBtnConfirm = (Button) findViewById(R.id.btn_confirm);
		mContain_main = (RelativeLayout) findViewById(R.id.contain_main);
		mLinResetPasswordReset = (LinearLayout) findViewById(R.id.lin_reset_password_reset);
		mLinResetPasswordConfirm = (LinearLayout) findViewById(R.id.lin_reset_password_confirm);
	}

	private void initView() {
		mTitleBar.setText(getString(R.string.register_password_title));
		mCheckedLeft.setOnClickListener(this);
		mBtnConfirm.setOnClickListener(this);
		mLinResetPasswordReset.setOnClickListener(this);
		mLinResetPasswordConfirm.setOnClickListener(this);
	}

	/**
	 * Precondition: the Intent must carry extras with "userName" and "answer", because the request
	 * trims both values.
	 */
	protected void initData() {
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		mUserName = extras.getString("userName");
		mAnswer = extras.getString("answer");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checked_left:
			this.onBackTopPressed();
			break;
		case R.id.lin_reset_password_reset:
			Utils.setEditFocuse(mContain_main, mResetPasswordReset);
			break;
		case R.id.lin_reset_password_confirm:
			Utils.setEditFocuse(mContain_main, mResetPasswordConfirm);
			break;
		case R.id.btn_confirm:
			OnClickConfirm();
			break;
		}
	}

	/**
	 * Checks run in order on trimmed text, and only the first failing one shows a toast. For
	 * example, "abc12" (5 characters) gives the too-short toast even when the confirm field is
	 * empty. "  abcdef  " trims to 6 characters and passes.
	 */
	private void OnClickConfirm() {
		String strPasswordReset = mResetPasswordReset.getText().toString()
				.trim();
		String strPasswordConfir = mResetPasswordConfirm.getText().toString()
				.trim();
		if (strPasswordReset.equals("")) {
			MyToast.show(this, getString(R.string.tip_password_empty),
					Toast.LENGTH_SHORT);
		} else if (strPasswordReset.length() < 6) {
			MyToast.show(this, getString(R.string.tip_password_too_little),
					Toast.LENGTH_SHORT);
		} else if (strPasswordConfir.equals("")) {
			MyToast.show(this, getString(R.string.tip_reset_password_empty),
					Toast.LENGTH_SHORT);
		} else if (!(strPasswordReset.equals(strPasswordConfir))) {
			MyToast.show(this, getString(R.string.tip_password_inconformity),
					Toast.LENGTH_SHORT);
		} else {
			// The dialog is shown before the task is queued; only mHandler dismisses it, so every
			// path in the Runnable must post a message.
			mMyDialog.show();
			Utils.executeTask(resetTask(strPasswordReset));
		}
	}

	/** The request that sets the new password; PasswordResetActivity sends its own. */
	protected Runnable resetTask(String strPassword) {
		return new ResetPasswordRunnable(strPassword);
	}

	/**
	 * The Handler is created while the activity is constructed, so it uses that thread's looper;
	 * results from the Runnable are handled there.
	 */
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUCCESS:
				mMyDialog.dismiss();
				MyToast.show(ResetPasswordActivity.this, getString(R.string.tip_reset_password_success),
						 Toast.LENGTH_SHORT);
				// finishAll closes every registered activity, including this one, so the reset
				// flow ends entirely.
				ActivityLogoutUtils.getInstance().finishAll();
				break;
			case FAILED:
				mMyDialog.dismiss();
				MyToast.show(ResetPasswordActivity.this, "密码重置失败，请重试",
						 Toast.LENGTH_SHORT);
				break;
			}
		}
	};
	class ResetPasswordRunnable implements Runnable {
		String strPassword;

		public ResetPasswordRunnable(String strPassword) {
			super();
			this.strPassword = strPassword;
		}

		@Override
		public void run() {
			try {
				// The signature input joins a fixed tag, the action name, the user name, the
				// answer and the new password with "$". Utils.md5EncryptStr then hashes it.
				StringBuilder para = new StringBuilder();
				para.append("exam8(566)_android").append("$ResetPass$")
						.append(mUserName.trim()).append("$")
						.append(mAnswer.trim()).append("$")
						.append(strPassword.trim());
				String md5str = Utils.md5EncryptStr(para.toString(), true);
				StringBuilder prefix = new StringBuilder();
				prefix.append("Md5str=").append(md5str).append("&Action=")
						.append("ResetPass").append("&UserName=")
						.append(mUserName.trim()).append("&NewPassword=")
						.append(strPassword.trim()).append("&Answer=")
						.append(mAnswer.trim());
				// The query string is URL-encoded, then encrypted with TripleDES.keyEncrypt, and
				// the result is placed into the url_regesit format string.
				String url = String.format(
						getString(R.string.url_regesit),
						TripleDES.keyEncrypt(URLEncoder.encode(prefix.toString())));
				HttpDownload downloader = new HttpDownload(url);

				// SubmitAnswerParser.parse returns a boolean; false is treated the same as a
				// thrown exception.
				boolean bSubmitAnswer = SubmitAnswerParser.parse(downloader.getContent());
				if(!bSubmitAnswer){
					mHandler.sendEmptyMessage(FAILED);
				}else{
					mHandler.sendEmptyMessage(SUCCESS);
				}
			} catch (Exception e) {
				// Any exception, whether from the network, the parser or a null extra, still posts
				// FAILED, so the dialog is always dismissed.
				mHandler.sendEmptyMessage(FAILED);
			}
		}
	}
}
