package com.solvito.tiku.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyToast;
import com.solvito.zhaobiao.R;

import org.json.JSONObject;

/**
 * Buying an exam site's textbook questions (extra ExamSiteId). Paying asks the exam service for the
 * site's payment state; only a completed payment sets RESULT_OK with ExamSiteId and "all"
 * true, as the lists' onActivityResult reads them. An unpaid answer leaves the screen open.
 */
public class SecurePayInfo2Activity extends BaseActivity implements View.OnClickListener {
	private static final int PAID = 1;
	private static final int UNPAID = 2;
	private static final int FAILED = 3;

	private int mExamSiteId;
	private TextView mTvPayMsg;
	private Button mBtnPay;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mBtnPay.setEnabled(true);
			switch (msg.what) {
			case PAID:
				Intent data = new Intent();
				data.putExtra("ExamSiteId", mExamSiteId);
				data.putExtra("all", true);
				setResult(RESULT_OK, data);
				finish();
				break;
			case UNPAID:
				mTvPayMsg.setText((String) msg.obj);
				MyToast.show(SecurePayInfo2Activity.this, (String) msg.obj, 0);
				break;
			case FAILED:
				MyToast.show(SecurePayInfo2Activity.this, getString(R.string.no_net_work_message), 0);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_secure_pay);
		mExamSiteId = getIntent().getIntExtra("ExamSiteId", -1);
		((CheckedTextView) findViewById(R.id.title_bar)).setText(getString(R.string.pay_title));
		findViewById(R.id.checked_left).setOnClickListener(this);
		mTvPayMsg = (TextView) findViewById(R.id.tv_pay_msg);
		mBtnPay = (Button) findViewById(R.id.btn_pay);
		mBtnPay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checked_left:
			onBackTopPressed();
			break;
		case R.id.btn_pay:
			mBtnPay.setEnabled(false);
			Utils.executeTask(new PayStateRunnable(ExamApplication.getAccountInfo().userId, mExamSiteId));
			break;
		}
	}

	/** Asks the service whether the user's payment for the site has gone through. */
	class PayStateRunnable implements Runnable {
		int userId;
		int examSiteId;

		PayStateRunnable(int userId, int examSiteId) {
			this.userId = userId;
			this.examSiteId = examSiteId;
		}

		@Override
		public void run() {
			try {
				String url = String.format(getString(R.string.url_site_pay_state), userId, examSiteId);
				JSONObject o = new JSONObject(new HttpDownload(url).getContent());
				if (o.optInt("Paid") == 1)
					mHandler.sendEmptyMessage(PAID);
				else
					mHandler.obtainMessage(UNPAID, o.optString("Msg", getString(R.string.pay_unpaid))).sendToTarget();
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(FAILED);
			}
		}
	}
}
