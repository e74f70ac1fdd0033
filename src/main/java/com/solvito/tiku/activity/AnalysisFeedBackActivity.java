/*
 * Lets a user report a problem with one question's answer or analysis: a feedback type picked from
 * five radio buttons plus free text. Submitting shows a progress dialog and runs FeedBackRunnable
 * on a worker. It posts the question id, type and text to the feedback URL, then returns to the UI
 * thread to close the dialog and toast the outcome.
 */
package com.solvito.tiku.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.RadioButton;

import com.solvito.tiku.util.HttpUtil;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;
import com.solvito.tiku.view.MyToast;
import com.solvito.zhaobiao.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class AnalysisFeedBackActivity extends BaseActivity implements View.OnClickListener {

	private CheckedTextView mLeft;
	private CheckedTextView mTitleBar;
	private Button mBtnSubmit;
	private RadioButton rb1, rb2, rb3, rb4, rb5;
	private EditText mEtYiJian;
	private MyDialog mMyDialog;
	private int mQuestionID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_analysisi_feedback);
		findViewById();
		initView();
		addEditextListener();
	}

	private void addEditextListener() {
		mEtYiJian.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only warns once the text reaches 499 characters; it does not trim the input, and
				// the toast repeats on every change past that length.
				if (s.length() >= 499) {
					MyToast.show(AnalysisFeedBackActivity.this, "最多500字", 1000);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	private void findViewById() {
		mLeft = (CheckedTextView) findViewById(R.id.checked_left);
		mTitleBar = (CheckedTextView) findViewById(R.id.title_bar);
		mBtnSubmit = (Button) findViewById(R.id.btn_submit);
		rb1 = (RadioButton) findViewById(R.id.rb1);
		rb2 = (RadioButton) findViewById(R.id.rb2);
		rb3 = (RadioButton) findViewById(R.id.rb3);
		rb4 = (RadioButton) findViewById(R.id.rb4);
		rb5 = (RadioButton) findViewById(R.id.rb5);
		mEtYiJian = (EditText) findViewById(R.id.et_yijian);
		mTitleBar.setText("答案与解析反馈");
	}

	private void initView() {
		mLeft.setOnClickListener(this);
		mBtnSubmit.setOnClickListener(this);
		mMyDialog = new MyDialog(this, R.style.dialog, true);
		mMyDialog.setTextTip("正在保存");
		// -1 marks a missing QuestionId extra and is sent to the server as "-1".
		mQuestionID = getIntent().getIntExtra("QuestionId", -1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checked_left:
			onBackTopPressed();
			break;
		case R.id.btn_submit:
			onBtnSubmit();
			break;
		}
	}

	private void onBtnSubmit() {
		mMyDialog.show();
		Utils.executeTask(new FeedBackRunnable());
	}

	class FeedBackRunnable implements Runnable {

		@Override
		public void run() {
			List<HashMap<String, String>> maPlist = new ArrayList<HashMap<String, String>>();
			// The type defaults to 1, so with no button checked the report counts as type 1;
			// otherwise the first checked button in order rb1 to rb5 decides it.
			int FBType = 1;
			if (rb1.isChecked()) {
				FBType = 1;
			} else if (rb2.isChecked()) {
				FBType = 2;
			} else if (rb3.isChecked()) {
				FBType = 3;
			} else if (rb4.isChecked()) {
				FBType = 4;
			} else if (rb5.isChecked()) {
				FBType = 5;
			}
			String FBContent = mEtYiJian.getText().toString();

			// Each form field is a separate map holding its name under key and its content under
			// value. For example, question 42 with type 3 gives the list QuestionId=42, FBType=3,
			// FBContent=text, in that order.
			HashMap<String, String> QuestionIdMap = new HashMap<String, String>();
			QuestionIdMap.put("key", "QuestionId");
			QuestionIdMap.put("value", mQuestionID + "");
			HashMap<String, String> FBTypeMap = new HashMap<String, String>();
			FBTypeMap.put("key", "FBType");
			FBTypeMap.put("value", FBType + "");
			HashMap<String, String> FBContentMap = new HashMap<String, String>();
			FBContentMap.put("key", "FBContent");
			FBContentMap.put("value", FBContent + "");
			maPlist.add(QuestionIdMap);
			maPlist.add(FBTypeMap);
			maPlist.add(FBContentMap);
			Log.v("AnalysisFeedBack", "QuestionId = " + mQuestionID);
			Log.v("AnalysisFeedBack", "FBType = " + FBType);
			Log.v("AnalysisFeedBack", "FBContent = " + FBContent);

			try {
				// Any network or JSON failure jumps to the catch below, which closes the dialog
				// without showing a toast.
				String result = HttpUtil.post(
						getString(R.string.url_paper_feedback), maPlist);
				final JSONObject jsonObject = new JSONObject(result);

				AnalysisFeedBackActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mMyDialog.dismiss();
						// A success toast is shown only when MsgCode is 1; otherwise a failure
						// toast is shown.
						if (jsonObject.optInt("MsgCode") == 1) {
							MyToast.show(AnalysisFeedBackActivity.this, "提交成功", 1000);
						} else {
							MyToast.show(AnalysisFeedBackActivity.this, "提交失败", 1000);
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();

				// The dialog is dismissed on the UI thread here too, so it does not stay open
				// after a failed request.
				AnalysisFeedBackActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mMyDialog.dismiss();
					}
				});
			}
		}
	}
}
