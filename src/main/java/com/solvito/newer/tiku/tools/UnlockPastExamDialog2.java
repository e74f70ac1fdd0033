/*
 * Shows a full-screen fallback prompt, which UnlockPastExamDialog1 opens when verification fails.
 * It logs the same analytics events as that dialog, and its single button opens
 * AddPastExamWeixinChapterActivity.
 */
package com.solvito.newer.tiku.tools;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.solvito.tiku.util.WeChatStatisticsUtils;
import com.solvito.wantiku.R;
import com.umeng.analytics.MobclickAgent;

public class UnlockPastExamDialog2 extends Dialog implements android.view.View.OnClickListener{

	private Context mContext;
	private RelativeLayout btn_add_wenxin;
	
	public UnlockPastExamDialog2(Context context) {
		super(context,R.style.upgrade_dialog);
		
		mContext=context;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setLayout(-1, -1);
		setContentView(R.layout.view_unlock2_dialog);
		setCanceledOnTouchOutside(true);
		
		initView();
		MobclickAgent.onEvent(context, "verify_study_play");
		WeChatStatisticsUtils.getInstence().execute(mContext, 4, 1);
		// The dialog shows itself during construction, so creating an instance is enough to
		// display it.
		show();
	}

	private void initView() {
		btn_add_wenxin=(RelativeLayout) findViewById(R.id.btn_add_weixin);
		btn_add_wenxin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the button is given this listener in initView.
		switch (v.getId()) {
		case R.id.btn_add_weixin:
			MobclickAgent.onEvent(mContext, "verify_add_weixin");
			WeChatStatisticsUtils.getInstence().execute(mContext, 4, 2);
			Intent intent = new Intent(mContext,
					AddPastExamWeixinChapterActivity.class);
			mContext.startActivity(intent);
			break;

		default:
			break;
		}
	}

	
	
}
