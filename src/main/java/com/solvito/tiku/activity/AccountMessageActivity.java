/*
 * Displays the account's user name and lets one button toggle between showing it in a TextView and
 * editing it in an EditText.
 */
package com.solvito.tiku.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.util.ConfigExam;
import com.solvito.zhaobiao.R;

// 用户账户信息Activity
public class AccountMessageActivity extends BaseActivity implements View.OnClickListener {
	/** 返回键 */
	private CheckedTextView mCheckedLeft;
	/** 标题 */
	private CheckedTextView mTitleBar;
	private EditText mEtAccountName;
	private Button mBtnChange;
	private TextView mTvAcountName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (ConfigExam.bNightMode) {
			setContentView(R.layout.activity_account_msg_night);
		} else {
			setContentView(R.layout.activity_account_msg);
		}
		findViewById();
		initView();
	}

	private void findViewById() {
		mCheckedLeft = (CheckedTextView) findViewById(R.id.checked_left);
		mTitleBar = (CheckedTextView) findViewById(R.id.title_bar);
		mEtAccountName = (EditText) findViewById(R.id.et_acount_name);
		mBtnChange = (Button) findViewById(R.id.btn_account_change);
		mTvAcountName = (TextView) findViewById(R.id.tv_acount_name);
	}

	private void initView() {
		mCheckedLeft.setOnClickListener(this);
		mTitleBar.setText(getString(R.string.user_center_account_info));
		// The name is read once from the application's account info at creation and set nowhere
		// else in this class.
		mTvAcountName.setText(ExamApplication.getAccountInfo().userName);
		mBtnChange.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_account_change:
			// The mode is inferred from the TextView's visibility and the two views are always
			// swapped together. The button reads finish while editing and change otherwise. The
			// EditText's text is never read here.
			if (mTvAcountName.getVisibility() == View.VISIBLE) {
				mTvAcountName.setVisibility(View.GONE);
				mEtAccountName.setVisibility(View.VISIBLE);
				mBtnChange.setText(getResources().getString(R.string.finish));
			} else {
				mTvAcountName.setVisibility(View.VISIBLE);
				mEtAccountName.setVisibility(View.GONE);
				mBtnChange.setText(getResources().getString(R.string.change));
			}
			break;

		case R.id.checked_left:
			onBackTopPressed();
			break;
		}
	}

}
