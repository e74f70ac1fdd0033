/*
 * Shows a full-screen prompt for unlocking past exams and, on request, checks the unlock with a
 * server. unLockSucess passes a VerifyRunnable to Utils.executeTask. The runnable reads MsgCode
 * from the unlock URL and posts SUCESS or FAILED to mHandler. Success sets the app-wide
 * ExamApplication.IsPastExamLock flag, calls the Listener and shows a toast. Failure opens
 * UnlockPastExamDialog2.
 */
package com.solvito.newer.tiku.tools;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.tiku.ExamApplication;
import com.solvito.newer.tiku.test_activity.MemberActivity;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.util.WeChatStatisticsUtils;
import com.solvito.wantiku.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class UnlockPastExamDialog1 extends Dialog implements
		android.view.View.OnClickListener {
	private static final int SUCESS = 1;
	private static final int FAILED = 2;
	private Context mContext;
	private RelativeLayout btn_add_wenxin;
	private boolean mFreeUnlock;
	private Listener listerner;
	private TextView mVipFreeLock;

	public UnlockPastExamDialog1(Context context, boolean freeUnlock) {
		this(context);
		mFreeUnlock = freeUnlock;
		// The one-argument constructor has already run initView and shown the dialog while
		// mFreeUnlock was still false, so initView runs again here to apply the flag to the
		// free-unlock link.
		initView();
	}

	/**
	 * It is built without an explicit Looper, so it binds to the looper of the thread that
	 * constructs the dialog. VerifyRunnable therefore reports through messages instead of touching
	 * views itself.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUCESS:
				ExamApplication.IsPastExamLock = 1;
				if (listerner != null) {
					listerner.refresh();
				}
				Toast toast = new Toast(getContext());
				toast.setGravity(Gravity.CENTER, 0, 0);
				LayoutInflater layoutInflater = LayoutInflater
						.from(getContext());
				View toastRoot = layoutInflater.inflate(R.layout.toast_view,
						null);
				TextView message = (TextView) toastRoot
						.findViewById(R.id.tv_message_toast);
				message.setText("解锁成功");
				toast.setView(toastRoot);
				toast.setDuration(Toast.LENGTH_LONG);
				toast.show();
				break;
			case FAILED:
				// The follow-up dialog goes into a static ExamApplication field, which makes it
				// reachable app-wide.
				ExamApplication.unlockPastExamDialog2 = new UnlockPastExamDialog2(
						mContext);
				ExamApplication.unlockPastExamDialog2.show();
				break;
			default:
				break;
			}
		}

	};

	public UnlockPastExamDialog1(Context context) {
		super(context, R.style.upgrade_dialog);

		mContext = context;

		// This must come before setContentView, because Android rejects window features requested
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// -1 is MATCH_PARENT, so the window fills the screen in both directions.
		getWindow().setLayout(-1, -1);
		setContentView(R.layout.view_unlock_pastexam1_dialog);
		setCanceledOnTouchOutside(true);

		initView();
		MobclickAgent.onEvent(context, "verify_study_play");
		WeChatStatisticsUtils.getInstence().execute(mContext, 4, 1);
		show();
	}

	private void initView() {
		btn_add_wenxin = (RelativeLayout) findViewById(R.id.btn_add_weixin);
		btn_add_wenxin.setOnClickListener(this);
		mVipFreeLock = (TextView) findViewById(R.id.text_vip_free_lock);
		// When the flag is false, the link is hidden and gets no listener, so its onClick case
		// cannot fire.
		if (mFreeUnlock) {
			mVipFreeLock.setVisibility(View.VISIBLE);
			mVipFreeLock.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			mVipFreeLock.setOnClickListener(this);
		} else {
			mVipFreeLock.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add_weixin:
			MobclickAgent.onEvent(mContext, "verify_add_weixin");
			WeChatStatisticsUtils.getInstence().execute(mContext, 4, 2);
			Intent intent = new Intent(mContext,
					AddPastExamWeixinChapterActivity.class);
			mContext.startActivity(intent);
			break;
		case R.id.text_vip_free_lock:
			MemberActivity.show(mContext, 10);
			dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * The outcome is not returned. It arrives later as a SUCESS or FAILED message handled by
	 * mHandler.
	 */
	public void unLockSucess() {
		Utils.executeTask(new VerifyRunnable());
	}

	public void setListener(Listener listener) {
		this.listerner = listener;
	}

	class VerifyRunnable implements Runnable {

		@Override
		public void run() {
			String host = mContext.getString(R.string.url_UnlockPapers);
			try {
				HttpDownload mHttp = new HttpDownload(host);
				String Content = mHttp.getContent();
				JSONObject jsonObject = new JSONObject(Content);
				// optInt gives 0 when MsgCode is missing or not numeric, so {"MsgCode":0} and {}
				// both send FAILED. Only 1 counts as unlocked.
				int msgCode = jsonObject.optInt("MsgCode");
				if (msgCode == 1) {
					mHandler.sendEmptyMessage(SUCESS);
				} else {
					mHandler.sendEmptyMessage(FAILED);
				}

			} catch (Exception e) {
				// A failed download or JSON parse also ends in FAILED, so the user still gets the
				// fallback dialog.
				e.printStackTrace();
				mHandler.sendEmptyMessage(FAILED);
			}
		}

	}

	/**
	 * refresh is called only on SUCESS, after IsPastExamLock has been set to 1.
	 */
	public static interface Listener {
		public void refresh();
	}
}
