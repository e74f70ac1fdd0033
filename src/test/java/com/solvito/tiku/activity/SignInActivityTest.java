/*
 * Tests SignInActivity's daily sign-in against the service brought up by StandIn.start(). signedIn
 * puts a new store account into ExamApplication. ask reads profile endpoints as JSON through
 * HttpDownload, and kv builds the key/value maps that HttpUtil.post takes as form fields. The
 * first test signs once and checks the button state and the service's counts. It then reopens the
 * screen and checks that a second sign the same day is refused. The second test uses an unknown
 * user id and checks the failure toast and the visible views.
 */
package com.solvito.tiku.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.AccountInfo;
import com.solvito.tiku.util.HttpUtil;
import com.solvito.zhaobiao.R;

import examserver.Account;
import examserver.StandIn;

import java.util.Arrays;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {

	private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static Account signedIn(String name) {
		Account a = StandIn.start().store().addAccount(name);
		AccountInfo info = new AccountInfo();
		info.userId = a.userId;
		info.userName = a.userName;
		ExamApplication.setAccountInfo(info);
		return a;
	}

	private static JSONObject ask(String path) throws Exception {
		return new JSONObject(new HttpDownload("http://api.exam.example/profile/" + path).getContent());
	}

	@Test
	public void signsTodayOnceAndTheDayCounts() throws Exception {
		Account a = signedIn("signuser01");
		SignInActivity screen = Robolectric.buildActivity(SignInActivity.class).setup().get();
		Button sign = (Button) screen.findViewById(R.id.btn_sign);
		// Reads the private field signInfo by reflection, which becomes non-null once the sign
		// status has loaded. Checking the button label earlier could see its starting text.
		idleUntil(() -> ReflectionHelpers.getField(screen, "signInfo") != null);
		assertEquals("签到", sign.getText().toString());

		sign.performClick();
		idleUntil(() -> "已签到".equals(sign.getText().toString()));
		assertEquals("已签到", sign.getText().toString());
		assertFalse(sign.isEnabled());
		// A single sign must show at both endpoints: SignNum counts one day and IsSign reports 1.
		assertEquals(1, ask("sign/info?UserId=" + a.userId).getJSONObject("UserSign").getInt("SignNum"));
		assertEquals(1, ask("sign/is?UserId=" + a.userId).getInt("IsSign"));

		// Opened again the same day: already signed, and a second sign-in is refused.
		SignInActivity again = Robolectric.buildActivity(SignInActivity.class).setup().get();
		// The new instance loads the status again, so its disabled button reflects state kept by
		// the service, not by the first screen.
		Button sign2 = (Button) again.findViewById(R.id.btn_sign);
		idleUntil(() -> "已签到".equals(sign2.getText().toString()));
		assertFalse(sign2.isEnabled());
		// Posting directly with SignNum 2 for the same user the same day is expected to be refused
		// with MsgCode 0.
		assertEquals(0, new JSONObject(HttpUtil.post("http://api.exam.example/profile/sign/post",
				Arrays.asList(kv("UserId", "" + a.userId), kv("SignNum", "2")))).getInt("MsgCode"));
	}

	/**
	 * Each map is one form field, with its name under "key" and its value under "value".
	 */
	private static HashMap<String, String> kv(String k, String v) {
		HashMap<String, String> m = new HashMap<String, String>();
		m.put("key", k);
		m.put("value", v);
		return m;
	}

	@Test
	public void anUnknownAccountGetsNoSignInDays() throws Exception {
		StandIn.start();
		AccountInfo info = new AccountInfo();
		// An id that was never added to the store, so loading the sign info fails.
		info.userId = 99999;
		ExamApplication.setAccountInfo(info);
		SignInActivity screen = Robolectric.buildActivity(SignInActivity.class).setup().get();
		idleUntil(() -> "获取签到信息失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("获取签到信息失败", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.include_network).getVisibility());
		// Re_lin stays gone while include_network is shown.
		assertEquals(View.GONE, screen.findViewById(R.id.Re_lin).getVisibility());
	}
}
