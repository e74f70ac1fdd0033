package com.solvito.tiku.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyToast;
import com.solvito.zhaobiao.R;

import java.text.DecimalFormat;

import org.json.JSONObject;

/**
 * Buying a paper set (extras Price, PaperId, ItemType, Explan, ExpireDesc, duration,
 * currentExamName, and from the other version DisplayTitle and SaleDiscount). Shows the item and
 * its price; paying asks the exam service for the item's payment state, and only a completed
 * payment returns RESULT_OK. An unpaid answer leaves the screen open.
 */
public class SecurePayInfoActivity extends BaseActivity implements View.OnClickListener {
	private static final int PAID = 1;
	private static final int UNPAID = 2;
	private static final int FAILED = 3;

	private int mItemType;
	private String mPaperId;
	private TextView mTvPayMsg;
	private Button mBtnPay;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mBtnPay.setEnabled(true);
			switch (msg.what) {
			case PAID:
				setResult(RESULT_OK);
				finish();
				break;
			case UNPAID:
				mTvPayMsg.setText((String) msg.obj);
				MyToast.show(SecurePayInfoActivity.this, (String) msg.obj, 0);
				break;
			case FAILED:
				MyToast.show(SecurePayInfoActivity.this, getString(R.string.no_net_work_message), 0);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_secure_pay_info);
		Bundle extras = getIntent().getExtras();
		mItemType = extras.getInt("ItemType");
		mPaperId = String.valueOf(extras.get("PaperId"));
		((CheckedTextView) findViewById(R.id.title_bar)).setText(getString(R.string.pay_title));
		findViewById(R.id.checked_left).setOnClickListener(this);

		String name = extras.getString("DisplayTitle");
		if (TextUtils.isEmpty(name))
			name = extras.getString("currentExamName");
		String item = name == null ? "" : name;
		if (!TextUtils.isEmpty(extras.getString("Explan")))
			item += (item.isEmpty() ? "" : "\n") + extras.getString("Explan");
		((TextView) findViewById(R.id.tv_pay_item)).setText(item);

		String price = money(extras.get("Price"));
		if (extras.containsKey("SaleDiscount"))
			price = getString(R.string.pay_sale_price, money(extras.get("SaleDiscount")), price);
		else
			price = getString(R.string.pay_price, price);
		((TextView) findViewById(R.id.tv_pay_price)).setText(price);

		String duration = getString(R.string.pay_duration, extras.getString("duration"));
		if (!TextUtils.isEmpty(extras.getString("ExpireDesc")))
			duration += "\n" + extras.getString("ExpireDesc");
		((TextView) findViewById(R.id.tv_pay_duration)).setText(duration);

		mTvPayMsg = (TextView) findViewById(R.id.tv_pay_msg);
		mBtnPay = (Button) findViewById(R.id.btn_pay);
		mBtnPay.setOnClickListener(this);
	}

	/** 98.0 as "98", 9.9 as "9.9". */
	private static String money(Object value) {
		if (value instanceof Number)
			return new DecimalFormat("0.##").format(((Number) value).doubleValue());
		return String.valueOf(value);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checked_left:
			onBackTopPressed();
			break;
		case R.id.btn_pay:
			mBtnPay.setEnabled(false);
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
				String url = String.format(getString(R.string.url_pay_item_state), userId, mItemType, mPaperId);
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
