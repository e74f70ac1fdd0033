/*
 * Sends a user's question about one exam question to the server and closes on success. The submit
 * button checks the trimmed text, shows a blocking dialog and runs submit as a background task.
 * submit posts the user id, the exam question's RealQuestionId and the text as key/value maps and
 * reads MsgCode from the JSON reply. It then returns to the UI thread to dismiss the dialog and
 * report the result. Only MsgCode 1 sets RESULT_OK and finishes; any other reply or an exception
 * leaves the text in place for another try.
 */
package com.solvito.tiku.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.info.PaperXiaoTiInfo;
import com.solvito.tiku.util.HttpUtil;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;
import com.solvito.tiku.view.MyToast;
import com.solvito.zhaobiao.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Asking a question about an exam question ("data", a PaperXiaoTiInfo): the user types the
 * question and sends it (url_ask_question); after MsgCode 1 the screen closes and the question
 * is in the list of that exam question's asks.
 */
public class MyAskActivity extends BaseActivity implements View.OnClickListener {
	private EditText mEtAsk;
	private MyDialog mMyDialog;
	private PaperXiaoTiInfo mPaperXiaoTiInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_ask);
		mPaperXiaoTiInfo = (PaperXiaoTiInfo) getIntent().getSerializableExtra("data");
		((CheckedTextView) findViewById(R.id.title_bar)).setText("我要提问");
		((TextView) findViewById(R.id.tv_ask_question)).setText(Html.fromHtml(mPaperXiaoTiInfo.getFormatContent()));
		mEtAsk = (EditText) findViewById(R.id.et_ask_content);
		findViewById(R.id.checked_left).setOnClickListener(this);
		((Button) findViewById(R.id.btn_ask_submit)).setOnClickListener(this);
		mMyDialog = new MyDialog(this, R.style.dialog, true);
		mMyDialog.setTextTip("正在提交");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checked_left:
			onBackTopPressed();
			break;
		case R.id.btn_ask_submit:
			// Trimming makes whitespace-only input count as empty, so it is refused before any
			// request is made.
			final String content = mEtAsk.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				MyToast.show(this, "请输入问题内容", 1000);
				return;
			}
			// The dialog is shown before the task starts and is dismissed only in submit's
			// UI-thread block, whichever way the request ends.
			mMyDialog.show();
			Utils.executeTask(new Runnable() {
				@Override
				public void run() {
					submit(content);
				}
			});
			break;
		}
	}

	private void submit(String content) {
		List<HashMap<String, String>> params = new ArrayList<HashMap<String, String>>();
		// Each parameter is a map with "key" and "value" entries, which is the shape passed to
		// HttpUtil.post here.
		params.add(param("UserId", ExamApplication.getAccountInfo().userId + ""));
		params.add(param("RealQuestionId", mPaperXiaoTiInfo.getRealQuestionId() + ""));
		params.add(param("AskContent", content));
		boolean ok;
		try {
			// A missing MsgCode reads as 0 and counts as failure; a network error or a reply that
			// is not JSON throws and lands in the catch below.
			ok = new JSONObject(HttpUtil.post(getString(R.string.url_ask_question), params)).optInt("MsgCode") == 1;
		} catch (Exception e) {
			e.printStackTrace();
			ok = false;
		}
		// The result is copied into a final local so the UI-thread Runnable can read it.
		final boolean success = ok;
		// The dialog and toasts are touched only on the UI thread, because submit runs on a worker
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mMyDialog.dismiss();
				if (success) {
					MyToast.show(MyAskActivity.this, "提问成功", 1000);
					setResult(RESULT_OK);
					finish();
				} else {
					MyToast.show(MyAskActivity.this, "提问失败，请稍后重试", 1000);
				}
			}
		});
	}

	private static HashMap<String, String> param(String key, String value) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("key", key);
		map.put("value", value);
		return map;
	}
}
