/*
 * Hub screen for the signed-in user: it shows the display name and an unread-notice badge and
 * sends each row to another screen. The unread count goes round in a loop. It arrives as the
 * "number" extra, is replaced by the notification screen's result (request NOTIFY) and is written
 * back under "number" when the screen is left. openMyBonus serves both the prizes row and the
 * "fromlucky"/"luckycode" start path, so the bonus record screen can open straight on top of this
 * one.
 */
package com.solvito.tiku.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.info.AccountInfo;
import com.solvito.tiku.util.IntentUtil;
import com.solvito.zhaobiao.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 个人中心: the signed-in user's own pages (profile, notices, sign-in, evaluations, prizes,
 * community messages). Started with the unread notice count as "number" and hands the count
 * back the same way; "fromlucky" with a "luckycode" opens that entry at once (501: my prizes).
 */
public class PersonalCenterActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code that onActivityResult checks before reading the updated count.
	 */
	private static final int NOTIFY = 1;
	/**
	 * The only luckycode that opens another screen; any other code just shows this screen.
	 */
	private static final int LUCKY_MY_BONUS = 501;

	private CheckedTextView mCheckedLeft;
	private CheckedTextView mTitleBar;
	private TextView mTvName;
	private TextView mBtnNotifyNumber;
	private int messageUnread = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_center);
		mCheckedLeft = (CheckedTextView) findViewById(R.id.checked_left);
		mTitleBar = (CheckedTextView) findViewById(R.id.title_bar);
		mTvName = (TextView) findViewById(R.id.tv_personal_name);
		mBtnNotifyNumber = (TextView) findViewById(R.id.notify_number);
		mTitleBar.setText(getString(R.string.left_personal_center));
		mCheckedLeft.setOnClickListener(this);
		findViewById(R.id.personal_info_tv).setOnClickListener(this);
		findViewById(R.id.personal_notify_rl).setOnClickListener(this);
		findViewById(R.id.personal_sign_tv).setOnClickListener(this);
		findViewById(R.id.personal_evaluation_tv).setOnClickListener(this);
		findViewById(R.id.personal_bonus_tv).setOnClickListener(this);
		findViewById(R.id.personal_message_tv).setOnClickListener(this);

		AccountInfo accountInfo = ExamApplication.getAccountInfo();
		// The name falls back to userName when nickName is null or empty. With no account, the
		// name stays as the layout sets it.
		if (accountInfo != null) {
			mTvName.setText(accountInfo.nickName == null || "".equals(accountInfo.nickName) ? accountInfo.userName
					: accountInfo.nickName);
		}
		// The count defaults to 0, which hides the badge.
		messageUnread = getIntent().getIntExtra("number", 0);
		showNotifyNumber();

		// This runs after the screen is fully set up, so the bonus screen opens on top of it and
		// back returns here.
		if (getIntent().getBooleanExtra("fromlucky", false)
				&& getIntent().getIntExtra("luckycode", 0) == LUCKY_MY_BONUS) {
			openMyBonus();
		}
	}

	private void showNotifyNumber() {
		// Zero hides the badge; any other count is shown as its digits, e.g. 3 shows "3".
		if (messageUnread == 0) {
			mBtnNotifyNumber.setVisibility(View.GONE);
		} else {
			mBtnNotifyNumber.setVisibility(View.VISIBLE);
			mBtnNotifyNumber.setText(messageUnread + "");
		}
	}

	private void openMyBonus() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("bIsMyBonus", true);
		bundle.putInt("userid", 0);
		bundle.putInt("tag", 0);
		IntentUtil.startBonusRecordActivity(this, bundle);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checked_left:
			onBackPressed();
			break;
		case R.id.personal_info_tv:
			IntentUtil.startPersonalInfoActivity(this);
			break;
		case R.id.personal_notify_rl:
			Intent intent = new Intent(this, NotificationMessageActivity.class);
			intent.putExtra("Flag", "0");
			// Started for a result so the notice screen can hand back its new unread count.
			startActivityForResult(intent, NOTIFY);
			overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
			break;
		case R.id.personal_sign_tv:
			MobclickAgent.onEvent(this, "V2_MainActivitySignIn");
			startActivity(new Intent(this, SignInActivity.class));
			break;
		case R.id.personal_evaluation_tv:
			IntentUtil.startPersonalEvaluationActivity(this);
			break;
		case R.id.personal_bonus_tv:
			openMyBonus();
			break;
		case R.id.personal_message_tv:
			startActivity(new Intent(this, MessageCenterActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result without data keeps the old count, while data that lacks "number" resets it to
		// 0.
		if (requestCode == NOTIFY && data != null) {
			messageUnread = data.getIntExtra("number", 0);
			showNotifyNumber();
		}
	}

	@Override
	public void onBackPressed() {
		// The starting intent is reused as the result, so its other extras go back along with the
		// updated "number".
		Intent intent = getIntent();
		intent.putExtra("number", messageUnread);
		setResult(RESULT_OK, intent);
		finish();
		overridePendingTransition(R.anim.animation, R.anim.animation_right_out);
	}
}
