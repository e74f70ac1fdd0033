package com.solvito.newer.tiku.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.solvito.newer.tiku.test_activity.MemberActivity;
import com.solvito.wantiku.R;

/**
 * Told to a user without VIP who opens a zone's course or handout: "开通会员" opens the member
 * page, "取消" closes.
 */
public class VipZoneDialog extends Dialog {

	/**
	 * context should be an Activity, because the member page is started from it without a new-task
	 * flag.
	 */
	public VipZoneDialog(final Context context) {
		super(context, R.style.dialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_vip_zone);
		findViewById(R.id.btn_vip_zone_open).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the member page starts, so it is not left open
				// behind it.
				dismiss();
				// 10: opened from a VIP purchase prompt (TouristManager.TYPE_VIPBUY).
				MemberActivity.show(context, 10);
			}
		});
		findViewById(R.id.btn_vip_zone_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
