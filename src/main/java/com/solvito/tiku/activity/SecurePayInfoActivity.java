package com.solvito.tiku.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.solvito.zhaobiao.R;

import java.text.DecimalFormat;

/**
 * Buying a paper set (extras Price, PaperId, ItemType, Explan, ExpireDesc, duration,
 * currentExamName, and from the other version DisplayTitle and SaleDiscount). Shows the item and
 * its price; paying asks the exam service for the item's payment state, and only a completed
 * payment returns RESULT_OK. An unpaid answer leaves the screen open.
 */
public class SecurePayInfoActivity extends SecurePayBaseActivity {
	private int mItemType;
	private String mPaperId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		mItemType = extras.getInt("ItemType");
		// Read with get so that either a number or a string extra works, e.g. 42 and "42" both
		// give "42".
		mPaperId = String.valueOf(extras.get("PaperId"));
		setPayContentView(R.layout.activity_secure_pay_info);

		// DisplayTitle is preferred. Without it currentExamName is used, and without that an empty
		// text.
		String name = extras.getString("DisplayTitle");
		if (TextUtils.isEmpty(name))
			name = extras.getString("currentExamName");
		String item = name == null ? "" : name;
		if (!TextUtils.isEmpty(extras.getString("Explan")))
			item += (item.isEmpty() ? "" : "\n") + extras.getString("Explan");
		((TextView) findViewById(R.id.tv_pay_item)).setText(item);

		String price = money(extras.get("Price"));
		// With SaleDiscount, the sale price and the original price both go into pay_sale_price, in
		// that order.
		if (extras.containsKey("SaleDiscount"))
			price = getString(R.string.pay_sale_price, money(extras.get("SaleDiscount")), price);
		else
			price = getString(R.string.pay_price, price);
		((TextView) findViewById(R.id.tv_pay_price)).setText(price);

		String duration = getString(R.string.pay_duration, extras.getString("duration"));
		if (!TextUtils.isEmpty(extras.getString("ExpireDesc")))
			duration += "\n" + extras.getString("ExpireDesc");
		((TextView) findViewById(R.id.tv_pay_duration)).setText(duration);
	}

	/** 98.0 as "98", 9.9 as "9.9". */
	private static String money(Object value) {
		if (value instanceof Number)
			return new DecimalFormat("0.##").format(((Number) value).doubleValue());
		// A value that is not a number, such as the string "98.00", is shown unchanged.
		return String.valueOf(value);
	}

	@Override
	protected String payStateUrl(int userId) {
		// The url takes the user id, then the item type, then the paper id.
		return String.format(getString(R.string.url_pay_item_state), userId, mItemType, mPaperId);
	}

	@Override
	protected void onPaid() {
		setResult(RESULT_OK);
		finish();
	}
}
