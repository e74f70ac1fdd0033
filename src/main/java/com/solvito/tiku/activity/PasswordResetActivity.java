package com.solvito.tiku.activity;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.util.HttpUtil;
import com.solvito.zhaobiao.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Sets the new password of the mobile whose code PhonePswResetVercodeActivity checked: the form,
 * checks and messages of ResetPasswordActivity, sent with that mobile and the MobileContext that
 * the check stored. On success the reset screens close, back to the sign-in.
 */
public class PasswordResetActivity extends ResetPasswordActivity
{
	@Override
	protected void initData() {
		// Nothing comes with the intent: the mobile and its MobileContext are in ExamApplication.
	}

	@Override
	protected Runnable resetTask(final String strPassword) {
		return new Runnable() {
			@Override
			public void run() {
				List<HashMap<String, String>> maPlist = new ArrayList<HashMap<String, String>>();
				HashMap<String, String> MobileMap = new HashMap<String, String>();
				MobileMap.put("key", "Mobile");
				MobileMap.put("value", ExamApplication.getRegMobile());
				HashMap<String, String> MobileContextMap = new HashMap<String, String>();
				MobileContextMap.put("key", "MobileContext");
				MobileContextMap.put("value", ExamApplication.getMobileContext());
				HashMap<String, String> PasswordMap = new HashMap<String, String>();
				PasswordMap.put("key", "NewPassword");
				PasswordMap.put("value", strPassword.trim());
				maPlist.add(MobileMap);
				maPlist.add(MobileContextMap);
				maPlist.add(PasswordMap);
				try {
					String result = HttpUtil.post(getString(R.string.url_phone_reset_password), maPlist);
					JSONObject jsonObject = new JSONObject(result);
					mHandler.sendEmptyMessage(jsonObject.optInt("MsgCode") == 1 ? SUCCESS : FAILED);
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(FAILED);
				}
			}
		};
	}
}
