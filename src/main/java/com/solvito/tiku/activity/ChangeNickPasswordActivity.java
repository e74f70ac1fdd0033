/*
 * Runs one screen that either changes the signed-in user's nickname or changes their password,
 * chosen by the launching intent's "type" extra. Setup picks a day or night layout, shows only the
 * inputs for the chosen mode, and wires clear buttons that show only while their field has text.
 * Submit checks the input on the UI thread, shows a progress dialog and hands a Runnable to
 * Utils.executeTask. The nickname task posts key/value fields to a URL from resources. The
 * password task builds an MD5-signed query, encrypts it with TripleDES and fetches it. Each task
 * reports back through runOnUiThread, where the dialog is dismissed and, when MsgCode is 1, the
 * cached AccountInfo is updated and the screen finishes.
 */
package com.solvito.tiku.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.AccountInfo;
import com.solvito.tiku.util.ActivityLogoutUtils;
import com.solvito.tiku.util.ConfigExam;
import com.solvito.tiku.util.HttpUtil;
import com.solvito.tiku.util.TripleDES;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;
import com.solvito.tiku.view.MyToast;
import com.solvito.zhaobiao.R;
import com.umeng.analytics.MobclickAgent;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeNickPasswordActivity extends BaseActivity implements View.OnClickListener{

	private EditText mNickInput;
	private EditText mNickInputNew;//新密码
	private EditText mNickInputNew2;//再次输入新密码
	private EditText mNickInputOld;//当前密码
	private ImageView mNickDelete;
	private ImageView mNickDeleteOld;
	private ImageView mNickDeleteNew;
	private ImageView mNickDeleteNew2;
	private MyDialog mMyDialog;
	private CheckedTextView mCheckedLeft;
	private CheckedTextView mCheckedTitleBar;
	private TextView mTvLine,mTvLineOld,mTvLineNew,mTvLineNew2;
	/**
	 * True in nickname mode; set once in findViewById from the intent extra and read by onClick to
	 * pick which submit path runs.
	 */
	boolean bNick=false;
	private TextView mTvSubmit;
	private TextView mTvAccount;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both layouts must define the same view ids, because findViewById looks them up no matter
		// which layout was inflated.
		if (ConfigExam.bNightMode){
			setContentView(R.layout.activity_nickpassword_night);
		}else{
			setContentView(R.layout.activity_nickpassword);
		}
		// The dialog is shown on each accepted submit and dismissed on every success, failure and
		// exception path of the two tasks.
		mMyDialog=new MyDialog(this, R.style.dialog);
		mMyDialog.setTextTip("正在修改");
		// Must run before initView, which attaches listeners to the views this call assigns.
		findViewById();
		initView();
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
		// The "type" extra must be present, since equals is called on it directly; any value other
		// than "nick" selects password mode.
		if (getIntent().getStringExtra("type").equals("nick")) {
			mCheckedTitleBar.setText("修改昵称");
			bNick=true;
		} else {
			mCheckedTitleBar.setText("修改密码");
			bNick=false;
		}
		mTvSubmit = (TextView) findViewById(R.id.suggest_submit);
		mTvSubmit.setVisibility(View.VISIBLE);
		mTvSubmit.setOnClickListener(this);
		mTvAccount = (TextView) findViewById(R.id.tv_account);
		// The account label is filled from the cached account info but is only left visible in
		// password mode.
		mTvAccount.setText("账户:"+ExamApplication.getAccountInfo().userName);
		mNickDelete = (ImageView) findViewById(R.id.image_delete_all);
		mNickInput = (EditText) findViewById(R.id.edit_text);
		mTvLine = (TextView) findViewById(R.id.title_line);

		mNickDeleteOld = (ImageView) findViewById(R.id.image_delete_all_oldpwd);
		mNickInputOld = (EditText) findViewById(R.id.edit_text_oldpwd);
		mTvLineOld = (TextView) findViewById(R.id.title_line_oldpwd);

		mNickDeleteNew = (ImageView) findViewById(R.id.image_delete_all_newpwd);
		mNickInputNew = (EditText) findViewById(R.id.edit_text_newpwd);
		mTvLineNew = (TextView) findViewById(R.id.title_line_newpwd);

		mNickDeleteNew2 = (ImageView) findViewById(R.id.image_delete_all_newpwd2);
		mNickInputNew2 = (EditText) findViewById(R.id.edit_text_newpwd2);
		mTvLineNew2 = (TextView) findViewById(R.id.title_line_newpwd2);
		// The same extra is checked again to set visibility: nickname mode hides the three
		// password rows and the account label, and password mode hides the whole ll_nick
		// container.
		if (getIntent().getStringExtra("type").equals("nick")) {
			mNickInput.setVisibility(View.VISIBLE);
			mTvLine.setVisibility(View.VISIBLE);

			mNickInputOld.setVisibility(View.GONE);
			mTvLineOld.setVisibility(View.GONE);

			mNickInputNew.setVisibility(View.GONE);
			mTvLineNew.setVisibility(View.GONE);

			mNickInputNew2.setVisibility(View.GONE);
			mTvLineNew2.setVisibility(View.GONE);
			mTvAccount.setVisibility(View.GONE);

		}else{
			LinearLayout ll = (LinearLayout) findViewById(R.id.ll_nick);
			ll.setVisibility(View.GONE);
			mTvAccount.setVisibility(View.VISIBLE);

			mNickInput.setVisibility(View.GONE);
			mTvLine.setVisibility(View.GONE);

			mNickInputOld.setVisibility(View.VISIBLE);
			mTvLineOld.setVisibility(View.VISIBLE);

			mNickInputNew.setVisibility(View.VISIBLE);
			mTvLineNew.setVisibility(View.VISIBLE);

			mNickInputNew2.setVisibility(View.VISIBLE);
			mTvLineNew2.setVisibility(View.VISIBLE);

		}

	}

	public void initView() {
		// Each watcher sets its clear icon to INVISIBLE rather than GONE when the field is empty,
		// so the icon keeps its layout space.
		mNickInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
									  int arg3) {
				if (arg0.length() == 0) {
					mNickDelete.setVisibility(View.INVISIBLE);
				} else {
					mNickDelete.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
										  int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});
		mNickDelete.setOnClickListener(this);
		mCheckedLeft.setOnClickListener(this);
		// The clear icons get the same gray close drawable; their click is handled by onClick,
		// which empties the matching field.
		mNickDelete.setBackgroundResource(R.drawable.colse_gray);

		//当前密码
		mNickInputOld.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
									  int arg3) {
				if (arg0.length() == 0) {
					mNickDeleteOld.setVisibility(View.INVISIBLE);
				} else {
					mNickDeleteOld.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
										  int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});
		mNickDeleteOld.setOnClickListener(this);
		mCheckedLeft.setOnClickListener(this);
		mNickDeleteOld.setBackgroundResource(R.drawable.colse_gray);


		//新密码
		mNickInputNew.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
									  int arg3) {
				if (arg0.length() == 0) {
					mNickDeleteNew.setVisibility(View.INVISIBLE);
				} else {
					mNickDeleteNew.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
										  int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});
		mNickDeleteNew.setOnClickListener(this);
		mCheckedLeft.setOnClickListener(this);
		mNickDeleteNew.setBackgroundResource(R.drawable.colse_gray);

		//再次输入新密码
		mNickInputNew2.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
									  int arg3) {
				if (arg0.length() == 0) {
					mNickDeleteNew2.setVisibility(View.INVISIBLE);
				} else {
					mNickDeleteNew2.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
										  int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});
		mNickDeleteNew2.setOnClickListener(this);
		mCheckedLeft.setOnClickListener(this);
		mNickDeleteNew2.setBackgroundResource(R.drawable.colse_gray);

	}

	/**
	 * One listener serves the back button, the four clear icons and submit, dispatched by view id.
	 */
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
			case R.id.checked_left:
				onBackTopPressed();
				break;
			case R.id.image_delete_all:
				mNickInput.setText("");
				break;
			case R.id.image_delete_all_oldpwd:
				mNickInputOld.setText("");
				break;
			case R.id.image_delete_all_newpwd:
				mNickInputNew.setText("");
				break;
			case R.id.image_delete_all_newpwd2:
				mNickInputNew2.setText("");
				break;
			case R.id.suggest_submit:
				if (bNick){
					// Only the trimmed text is validated, so "  abc  " counts as 3 characters and
					// is rejected.
					String trim = mNickInput.getText().toString().trim();
					if ("".equals(trim)){
						MyToast.show(getApplicationContext(),"昵称不能为空",Toast.LENGTH_SHORT);
					}else if (trim.length() >= 4 && trim.length() <= 16  ){
						mMyDialog.show();
						Utils.executeTask(new ChangeNickName());
					}else{
						MyToast.show(getApplicationContext(),"4~16个字符",Toast.LENGTH_SHORT);
					}
				}else{

					onBtnRegister();
				}

				break;
			default:
				break;
		}
	}

	/**
	 * Runs the checks in a fixed order and shows only the first failing message: old empty, new
	 * empty, new shorter than 6, confirm empty, then new and confirm differing. For example, old
	 * "x1", new "abc12" stops at the length check, since 5 < 6. The old password is only checked
	 * for being non-empty. Only when all checks pass does it show the dialog and start the task.
	 */
	private void onBtnRegister() {
		String strAcount = ExamApplication.getAccountInfo().userName;
		String strPassword = mNickInputNew.getText().toString().trim();
		String strPasswordConfirm = mNickInputNew2.getText().toString().trim();
		String strPasswordOld = mNickInputOld.getText().toString().trim();
		if(strPasswordOld.equals("")){
			MyToast.show(this, getString(R.string.tip_password_empty_old),Toast.LENGTH_SHORT);
		}else
		if(strPassword.equals("")){
			MyToast.show(this, getString(R.string.tip_password_empty_new),Toast.LENGTH_SHORT);
		}else if(strPassword.length()<6){
			MyToast.show(this, getString(R.string.tip_password),Toast.LENGTH_SHORT);
		}else if(strPasswordConfirm.equals("")){
			MyToast.show(this, getString(R.string.tip_password_empty_confirm),Toast.LENGTH_SHORT);
		}else if(!strPassword.equals(strPasswordConfirm)){
			MyToast.show(this, getString(R.string.tip_password_inconformity),Toast.LENGTH_SHORT);
		}else{
			mMyDialog.show();
			Utils.executeTask(new RegistEmailRunnable(strAcount, strPassword,strPasswordOld));
		}
	}
	/**
	 * Reads mNickInput when it runs rather than capturing the value at submit time.
	 */
	class ChangeNickName implements  Runnable{


		public ChangeNickName() {
		}

		@Override
		public void run() {
			final String url = buildSubmitPapersURL();

			// Each request field is a map with "key" and "value" entries, and the list is passed
			// to HttpUtil.post.
			final List<HashMap<String, String>> params = new ArrayList<HashMap<String, String>>();

			final HashMap<String, String> stPublicKey = new HashMap<String, String>();
			stPublicKey.put("key", "UserId");
			stPublicKey.put("value", ExamApplication.getAccountInfo().userId + "");
			final HashMap<String, String> stShortKey = new HashMap<String, String>();
			stShortKey.put("key", "NickName");
			stShortKey.put("value", mNickInput.getText()+"");

			params.add(stShortKey);
			params.add(stPublicKey);
			try {
				// Missing MsgCode, non-JSON bodies and request failures all throw and fall through
				// to the generic failure handler below.
				final String jsonForScore = HttpUtil.post(url, params);
				final JSONObject jobj = new JSONObject(jsonForScore);
				final int iValue = jobj.getInt("MsgCode");
				if (1 == iValue) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mMyDialog.dismiss();
							// Updates the cached account and stores it back, then returns
							// RESULT_OK so the caller can refresh the shown nickname.
							AccountInfo mAccoutInfo = ExamApplication.getAccountInfo();
							mAccoutInfo.nickName = mNickInput.getText()+"";
							ExamApplication.setAccountInfo(mAccoutInfo);
							setResult(RESULT_OK);
							MyToast.show(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT);
							finish();
							overridePendingTransition(R.anim.animation,
									R.anim.animation_right_out);


						}
					});
				} else {

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mMyDialog.dismiss();
							String sMsgValue = "修改失败";
							try {
								// If the reply has no "Msg", the default failure text is shown
								// instead.
								sMsgValue = jobj.getString("Msg");
							} catch (JSONException e) {
								e.printStackTrace();
							}

							MyToast.show(getApplicationContext(), sMsgValue, Toast.LENGTH_SHORT);

						}
					});
				}

			} catch (Exception e) {

				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mMyDialog.dismiss();
						MyToast.show(getApplicationContext(), "修改失败", Toast.LENGTH_SHORT);
					}
				});

			}

		}

		/**
		 * String.format is given no arguments, so the resource text is returned unchanged except
		 * for format escapes such as %%.
		 */
		private String buildSubmitPapersURL() {
			return String
					.format(getString(R.string.url_changenickname));
		}
	}

	/**
	 * Gets the user name and the new and old passwords from onBclick time as constructor
	 * arguments, so run never reads the EditTexts.
	 */
	class RegistEmailRunnable implements Runnable {



		private String userName;
		private String userPassword;
		private String strPasswordOld;
		private AccountInfo account;

		public RegistEmailRunnable(String userName, String userPassword, String strPasswordOld) {
			this.userName = userName;
			this.userPassword = userPassword;
			this.strPasswordOld = strPasswordOld;
		}

		@Override
		public void run() {

			Message msg = new Message();



			try {

				StringBuilder para = new StringBuilder();
				// The signature input is a fixed prefix, "$Reg$", the user name and the new
				// password twice, all joined and ended by "$". For user "amy" and password
				// "secret1" the part after the prefix is "$Reg$amy$secret1$secret1$".
				para.append("MD5_SALT_PLACEHOLDER")
						.append("$Reg$")
						.append(userName.trim())
						.append("$")
						.append(userPassword.trim())
						.append("$")
						.append(userPassword.trim()).append("$");
				String md5str = Utils.md5EncryptStr(para.toString(), true);
				StringBuilder prefix = new StringBuilder();
				// PwdConfirm repeats the new password, since onBtnRegister has already checked
				// that both entries match.
				prefix.append("Md5str=")
						.append(md5str)
						.append("&Action=ModifyPass").append("&UserName=")
						.append(userName.trim()).append("&Password=")
						.append(userPassword.trim())

						.append("&OldPassword=")
						.append(strPasswordOld.trim())

						.append("&PwdConfirm=")
						.append(userPassword.trim());
				// The whole query is URL-encoded first and then encrypted with
				// TripleDES.keyEncrypt, and the result fills the url_regesit format.
				String url = String.format(
						getString(R.string.url_regesit),
						TripleDES.keyEncrypt(URLEncoder.encode(prefix
								.toString())));

				HttpDownload downloader = new HttpDownload(url);
				// The response body is URL-decoded as GBK before it is parsed as JSON.
				final String returnData = URLDecoder.decode(
						downloader.getContent(), "GBK");
				JSONObject jobj = new JSONObject(returnData);
				int result = jobj.getInt("MsgCode");
				if (result == 1) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {

							MyToast.show(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT);
							AccountInfo account = ExamApplication.getAccountInfo();
							// The cached password is stored through the same keyEncrypt call used
							// for the query, applied to the trimmed new password.
							account.password = TripleDES.keyEncrypt(userPassword
									.trim());
							mMyDialog.dismiss();
							ExamApplication.setAccountInfo(account);
							finish();
							overridePendingTransition(R.anim.animation, R.anim.animation_right_out);

						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mMyDialog.dismiss();
							String sMsgValue = "修改失败";
							try {
								// Parses returnData again because the outer jobj is not final and
								// so cannot be used inside this anonymous class.
								JSONObject jobj = new JSONObject(returnData);
								sMsgValue = jobj.getString("Msg");
							} catch (JSONException e) {
								e.printStackTrace();
							}

							MyToast.show(getApplicationContext(), sMsgValue, Toast.LENGTH_SHORT);

						}
					});
				}

			} catch (Exception e) {
				// Any exception, whether from the network, decoding or JSON parsing, ends up here
				// and shows the same network-check message.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mMyDialog.dismiss();
						MyToast.show(getApplicationContext(), "修改失败,请检查网络连接", Toast.LENGTH_SHORT);
					}
				});


			}

		}

	}
}
