package com.solvito.tiku.activity;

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
 * Stand-in for the payment service (billing is not rebuilt here): it takes no payment, it only
 * asks the exam service whether the item is paid, which answers unpaid unless a test marked it.
 * The pay screens' common part: the title bar, back, and the pay button, which asks the exam service
 * for the payment state at the subclass's url. A completed payment calls onPaid; an unpaid answer
 * shows the service's message and leaves the screen open.
 */
public abstract class SecurePayBaseActivity extends BaseActivity implements View.OnClickListener {
	private static final int PAID = 1;
	private static final int UNPAID = 2;
	private static final int FAILED = 3;

	private TextView mTvPayMsg;
	private Button mBtnPay;

	/**
	 * Created with the activity on the main thread, so handleMessage runs on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The pay button is re-enabled for every outcome, including PAID.
			mBtnPay.setEnabled(true);
			switch (msg.what) {
			case PAID:
				onPaid();
				break;
			case UNPAID:
				mTvPayMsg.setText((String) msg.obj);
				MyToast.show(SecurePayBaseActivity.this, (String) msg.obj, 0);
				break;
			case FAILED:
				MyToast.show(SecurePayBaseActivity.this, getString(R.string.no_net_work_message), 0);
				break;
			}
		}
	};

	/** Sets the layout and wires its title bar, back, payment message and pay button. */
	protected void setPayContentView(int layoutResId) {
		// Subclasses must call this in onCreate. The click handler and the Handler use the views
		// set here.
		setContentView(layoutResId);
		((CheckedTextView) findViewById(R.id.title_bar)).setText(getString(R.string.pay_title));
		findViewById(R.id.checked_left).setOnClickListener(this);
		mTvPayMsg = (TextView) findViewById(R.id.tv_pay_msg);
		mBtnPay = (Button) findViewById(R.id.btn_pay);
		mBtnPay.setOnClickListener(this);
	}

	/** The payment-state url of the item for this user. */
	protected abstract String payStateUrl(int userId);

	/** The payment has gone through: set the result and finish. */
	protected abstract void onPaid();

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checked_left:
			onBackTopPressed();
			break;
		case R.id.btn_pay:
			// The button stays disabled until the answer arrives, so one tap sends one request.
			mBtnPay.setEnabled(false);
			// The user id is read on the UI thread, and a signed-in account is needed.
			Utils.executeTask(new PayStateRunnable(ExamApplication.getAccountInfo().userId));
			break;
		}
	}

	/** Asks the service whether the user's payment for the item has gone through. */
	class PayStateRunnable implements Runnable {
		int userId;

		PayStateRunnable(int userId) {
			this.userId = userId;
		}

		@Override
		public void run() {
			try {
				JSONObject o = new JSONObject(new HttpDownload(payStateUrl(userId)).getContent());
				// Only Paid equal to 1 counts as paid. A missing field reads as 0, which counts as
				// unpaid.
				if (o.optInt("Paid") == 1)
					mHandler.sendEmptyMessage(PAID);
				else
					mHandler.obtainMessage(UNPAID, o.optString("Msg", getString(R.string.pay_unpaid))).sendToTarget();
			} catch (Exception e) {
				e.printStackTrace();
				// A network error or a body that is not JSON shows the no-network toast and leaves
				// the payment message unchanged.
				mHandler.sendEmptyMessage(FAILED);
			}
		}
	}
}
