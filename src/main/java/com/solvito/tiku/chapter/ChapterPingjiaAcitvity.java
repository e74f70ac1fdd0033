/*
 * Collects four star ratings and a required comment, then posts them with the user id and course
 * id on a background task. The submit button stays disabled until the reply is handled on the UI
 * thread. MsgCode 1 counts as saved. Any other code, a failed request or an unparseable reply
 * shows the failure toast and leaves the screen open for another try.
 */
package com.solvito.tiku.chapter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.RatingBar;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.activity.BaseActivity;
import com.solvito.tiku.util.HttpUtil;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyToast;
import com.solvito.zhaobiao.R;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Rating a chapter course (extra "ChapterCourseId", as text): overall, professional, style and
 * material stars and a comment, posted to url_chapterCourse_saveEvaluation. On success the
 * rating list is told to reload ("PingjiaReceiver") and the screen closes.
 */
public class ChapterPingjiaAcitvity extends BaseActivity implements View.OnClickListener {
	private RatingBar mRatingEvaluation;
	private RatingBar mRatingProfessional;
	private RatingBar mRatingStyle;
	private RatingBar mRatingInformation;
	private EditText mEtContent;
	private Button mBtnSubmit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chapter_pingjia);
		((CheckedTextView) findViewById(R.id.title_bar)).setText("评价课程");
		findViewById(R.id.checked_left).setOnClickListener(this);
		mRatingEvaluation = (RatingBar) findViewById(R.id.rating_comment_result);
		mRatingProfessional = (RatingBar) findViewById(R.id.rating_zyNengli_result);
		mRatingStyle = (RatingBar) findViewById(R.id.rating_ktFengCai_result);
		mRatingInformation = (RatingBar) findViewById(R.id.rating_zlTiGong_result);
		mEtContent = (EditText) findViewById(R.id.comment_content);
		mBtnSubmit = (Button) findViewById(R.id.btn_submit);
		mBtnSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checked_left:
			finish();
			break;
		case R.id.btn_submit:
			// Blank or whitespace-only text stops here, before any request is made.
			final String content = mEtContent.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				MyToast.show(this, "请输入评价内容", 0);
				return;
			}
			// Disabled before the request so repeated taps cannot post the same rating twice. It
			// is enabled again on both outcomes.
			mBtnSubmit.setEnabled(false);
			final List<HashMap<String, String>> params = new ArrayList<HashMap<String, String>>();
			params.add(param("UserId", String.valueOf(ExamApplication.getAccountInfo().userId)));
			// The id is forwarded as the string extra exactly as received; if the extra is absent
			// the value is null.
			params.add(param("ChapterCourseId", getIntent().getStringExtra("ChapterCourseId")));
			// Ratings are truncated to whole stars, so 3.5 is sent as "3".
			params.add(param("EvaluationStar", String.valueOf((int) mRatingEvaluation.getRating())));
			params.add(param("ProfessionalStar", String.valueOf((int) mRatingProfessional.getRating())));
			params.add(param("StyleStar", String.valueOf((int) mRatingStyle.getRating())));
			params.add(param("InformationStar", String.valueOf((int) mRatingInformation.getRating())));
			params.add(param("EvaluationContent", content));
			Utils.executeTask(new Runnable() {
				@Override
				public void run() {
					boolean ok = false;
					try {
						String result = HttpUtil.post(getString(R.string.url_chapterCourse_saveEvaluation), params);
						// optInt gives 0 when MsgCode is missing, so such a reply counts as a
						// failure.
						ok = new JSONObject(result).optInt("MsgCode") == 1;
					} catch (Exception e) {
						e.printStackTrace();
					}
					final boolean saved = ok;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mBtnSubmit.setEnabled(true);
							if (saved) {
								sendBroadcast(new Intent("PingjiaReceiver"));
								MyToast.show(ChapterPingjiaAcitvity.this, "评价成功", 0);
								finish();
							} else {
								MyToast.show(ChapterPingjiaAcitvity.this, "评价失败，请检查网络连接", 0);
							}
						}
					});
				}
			});
			break;
		}
	}

	/**
	 * Each posted field is a map with a "key" entry and a "value" entry, the shape the params list
	 * hands to HttpUtil.post.
	 */
	private static HashMap<String, String> param(String key, String value) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("key", key);
		map.put("value", value);
		return map;
	}
}
