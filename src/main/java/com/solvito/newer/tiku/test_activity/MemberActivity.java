/*
 * Shows the member centre. show starts it with a VipReportType extra, and initWidget sets the
 * title, the back button and the status view. initData then reports the entry type to
 * MobclickAgent, asks the service for the VIP status and writes the result into mStatus.
 * BaseActivity runs initWidget before initData, which mStatus relies on.
 */
package com.solvito.newer.tiku.test_activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.solvito.newer.tiku.bean.VipUserStatus;
import com.solvito.newer.tiku.group_book.base.BaseActivity;
import com.solvito.newer.tiku.util.NetWorkUtils;
import com.solvito.wantiku.R;
import com.umeng.analytics.MobclickAgent;

/**
 * The member page: shows whether the user's VIP membership runs. VipReportType tells which
 * entry opened it (counted as an event).
 */
public class MemberActivity extends BaseActivity {
	public static final String VIP_REPORT_TYPE = "VipReportType";

	private TextView mStatus;

	public static void show(Context context, int vipReportType) {
		Intent intent = new Intent(context, MemberActivity.class);
		intent.putExtra(VIP_REPORT_TYPE, vipReportType);
		context.startActivity(intent);
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_member;
	}

	@Override
	protected void initWidget() {
		super.initWidget();
		((TextView) findViewById(R.id.text_title)).setText("会员中心");
		findViewById(R.id.image_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mStatus = (TextView) findViewById(R.id.text_vip_status);
	}

	@Override
	protected void initData() {
		super.initData();
		// The entry type is sent as a string attribute of the VipPageShow event; an intent without
		// the extra reports 0.
		MobclickAgent.onEvent(this, "VipPageShow", String.valueOf(getIntent().getIntExtra(VIP_REPORT_TYPE, 0)));
		mStatus.setText("正在查询会员状态...");
		NetWorkUtils.getInstance().context(this).updateUserVipStatue(new NetWorkUtils.Callback<VipUserStatus>() {
			@Override
			public void success(VipUserStatus data) {
				// Only IsValid 1 counts as a running membership; any other value shows the
				// not-a-member text.
				mStatus.setText(data.getIsValid() == 1 ? "会员有效期至 " + data.getEndTime() : "您还不是会员");
			}

			@Override
			public void failed(String failedReason) {
				mStatus.setText("会员状态查询失败");
			}
		});
	}
}
