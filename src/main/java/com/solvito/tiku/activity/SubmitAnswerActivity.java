/*
 * Shows a security question passed in by the launching screen and checks the user's typed answer
 * against the server. OnClickNext rejects an empty answer, then shows the sending dialog and hands
 * a QuestionRunnable to Utils.executeTask. The runnable signs, encodes and encrypts the request,
 * then downloads and parses the reply. It posts SUCESS or FAILED to mHandler, which dismisses the
 * dialog. On success the reset-password screen opens with the user name and answer; on failure the
 * parser's error is shown.
 */
package com.solvito.tiku.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.json.SubmitAnswerParser;
import com.solvito.tiku.util.IntentUtil;
import com.solvito.tiku.util.TripleDES;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;
import com.solvito.tiku.view.MyToast;
import com.solvito.zhaobiao.R;

import java.net.URLEncoder;

public class SubmitAnswerActivity extends BaseActivity implements View.OnClickListener {
	private CheckedTextView mCheckedLeft;
	private Button mBtnNext;
	private TextView mTvQuestion;
	private EditText mAccountAnswer;
	private LinearLayout mLinAccountAnswer;
	private RelativeLayout mContainMain;
	private String mUserName;
	private MyDialog mMyDialog;


	/**
	 * Message codes the worker posts to mHandler; only their being distinct matters.
	 */
	private final int SUCESS = 0x111;
	private final int FAILED = 0x222;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submit_answer);
		findViewById();
		initView();
		initData();
        initPopupView();
	}

	@Override
	protected void onDestroy() {
		mMyDialog.dismiss();
		super.onDestroy();
	}

    private void initPopupView() {
        mMyDialog = new MyDialog(this, R.style.dialog, true);
        mMyDialog.setTextTip(getString(R.string.tip_sending));
    }

	private void findViewById() {
		mCheckedLeft = (CheckedTextView) findViewById(R.id.checked_left);
		mBtnNext = (Button) findViewById(R.id.btn_next);
		mTvQuestion = (TextView) findViewById(R.id.Tv_Question);
		mAccountAnswer = (EditText) findViewById(R.id.account_answer);
		CheckedTextView titleBar = (CheckedTextView) findViewById(R.id.title_bar);
		titleBar.setText("忘记密码");
		mAccountAnswer.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence text, int start, int before,
									  int count) {
				// An empty field aligns its hint to the left, and any typed text is centered.
				if (text.length() == 0){
					mAccountAnswer.setGravity(Gravity.LEFT);
				} else {
					mAccountAnswer.setGravity(Gravity.CENTER);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence text, int start,
										  int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});
		mContainMain = (RelativeLayout) findViewById(R.id.contain_main);
		mLinAccountAnswer = (LinearLayout) findViewById(R.id.lin_account_answer);
	}

	private void initView() {
		mCheckedLeft.setOnClickListener(this);
		mBtnNext.setOnClickListener(this);
		// Tapping the row around the field gives the field focus through Utils.setEditFocuse.
		mLinAccountAnswer.setOnClickListener(this);
	}

	private void initData() {
		// The question and user name come from the launching intent's extras; mUserName is later
		// sent with the answer and forwarded on success.
		Bundle bundle = getIntent().getExtras();
		String question = bundle.getString("Question");
		mTvQuestion.setText(question);
		mUserName = bundle.getString("UserName");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.checked_left:
				onBackTopPressed();
				break;
			case R.id.lin_account_answer:
				Utils.setEditFocuse(mContainMain, mAccountAnswer);
				break;
			case R.id.btn_next:
				OnClickNext();
				break;
			default:
				break;
		}
	}

	private void OnClickNext() {

		// Trimming makes whitespace-only input count as empty, so "  " shows the toast without
		// sending a request.
		String strQuestion = mAccountAnswer.getText().toString().trim();
		if (strQuestion.equals("")) {
			MyToast.show(this, getString(R.string.tip_answer_empty), Toast.LENGTH_SHORT);
		} else {
			mMyDialog.show();
			Utils.executeTask(new QuestionRunnable(strQuestion, mUserName));
		}


	}

	/**
	 * Created during construction on the UI thread, so handleMessage runs on that thread and may
	 * touch the dialog and views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case SUCESS:
					mMyDialog.dismiss();
					// When the activity is already finishing, the dialog is closed but no new
					// screen is started.
					if (isFinishing()) {
						break;
					}
					Bundle bundle = new Bundle();
					bundle.putString("userName", mUserName);
					// Reads the answer back from the field, trimmed the same way as when it was
					// sent.
					bundle.putString("answer", mAccountAnswer.getText().toString()
							.trim());
					IntentUtil.startResetPasswordActivity(SubmitAnswerActivity.this, bundle);
					finish();

					break;
				case FAILED:
					mMyDialog.dismiss();
					// The toast text is whatever SubmitAnswerParser.getError returns.
					MyToast.show(SubmitAnswerActivity.this, SubmitAnswerParser.getError(),Toast.LENGTH_SHORT);
					break;
				default:
					break;
			}
		}
	};


	/**
	 * Runs off the UI thread and holds the answer and user name captured at click time, so it
	 * never reads the views.
	 */
	class QuestionRunnable implements Runnable {
		String question;
		String userName;

		public QuestionRunnable(String question, String userName) {
			this.question = question;
			this.userName = userName;
		}

		@Override
		public void run() {
			Message msg = new Message();
			try {
				StringBuilder para = new StringBuilder();
				// The hash input joins a fixed client tag, the action name, the trimmed user name
				// and the trimmed answer with "$" separators.
				para.append("exam8(566)_android")
						.append("$CheckAnswer$").append(userName.trim()).append("$")
						.append(question.trim());
				String md5str = Utils.md5EncryptStr(para.toString(), true);

				StringBuilder prefix = new StringBuilder();
				// The query repeats the action, user name and answer in plain form beside the
				// hash. The whole string is URL-encoded, passed through TripleDES.keyEncrypt and
				// substituted into the url_regesit format.
				prefix.append("Md5str=").append(md5str)
						.append("&Action=CheckAnswer").append("&UserName=")
						.append(userName.trim()).append("&Answer=")
						.append(question.trim());
				String url = String.format(getString(R.string.url_regesit),
						TripleDES.keyEncrypt(URLEncoder.encode(prefix
								.toString())));
				HttpDownload downloader = new HttpDownload(url);
				boolean bSubmitAnswer = SubmitAnswerParser.parse(downloader
						.getContent());
				// A reply that the parser rejects is reported like any other failure.
				if (bSubmitAnswer == false) {
					msg.what = FAILED;
					mHandler.sendMessage(msg);
				} else {
					msg.what = SUCESS;
					mHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				// Any exception, such as a network or parsing error, also posts FAILED, so the
				// handler still closes the dialog.
				msg.what = FAILED;
				mHandler.sendMessage(msg);
			}
		}
	}
}
