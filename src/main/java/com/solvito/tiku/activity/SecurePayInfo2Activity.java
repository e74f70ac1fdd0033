package com.solvito.tiku.activity;

import android.content.Intent;
import android.os.Bundle;

import com.solvito.zhaobiao.R;

/**
 * Buying an exam site's textbook questions (extra ExamSiteId). Paying asks the exam service for the
 * site's payment state; only a completed payment sets RESULT_OK with ExamSiteId and "all"
 * true, as the lists' onActivityResult reads them. An unpaid answer leaves the screen open.
 */
public class SecurePayInfo2Activity extends SecurePayBaseActivity {
	private int mExamSiteId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra gives -1, which goes into the url and the result as it is.
		mExamSiteId = getIntent().getIntExtra("ExamSiteId", -1);
		setPayContentView(R.layout.activity_secure_pay);
	}

	@Override
	protected String payStateUrl(int userId) {
		// The url takes the user id first, then the exam site id, e.g. user 12 and site 3 in that
		// order.
		return String.format(getString(R.string.url_site_pay_state), userId, mExamSiteId);
	}

	@Override
	protected void onPaid() {
		Intent data = new Intent();
		data.putExtra("ExamSiteId", mExamSiteId);
		data.putExtra("all", true);
		setResult(RESULT_OK, data);
		finish();
	}
}
