/*
 * Tests the WeChat study-info form against the count the service reports through sendCount. A
 * submitted WeChat id must raise that count by one and swap in SubmitWxSuccessFragment, while an
 * empty id must only show a toast and send nothing.
 */
package com.solvito.newer.tiku.test_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solvito.newer.tiku.test_fragment.SubmitWxSuccessFragment;
import com.solvito.wantiku.R;

import examserver.StandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class WxStudyInfoActivityTest {

	/** The form shows how many took the materials; a WeChat id is saved and the success page follows. */
	@Test
	public void savesTheWeChatIdAndShowsTheSuccessPage() throws Exception {
		StandIn.start();
		// Read before the activity starts, so the screen's count and the later check compare
		// against the same starting value.
		int before = sendCount();
		WxStudyInfoActivity activity = Robolectric.buildActivity(WxStudyInfoActivity.class).setup().get();
		TextView count = (TextView) activity.findViewById(R.id.people_num1);
		// Waits for both asynchronous answers: the count text and the teacher line becoming
		// visible.
		VipAreaDetailActivityTest.waitUntil(() -> count.getText().length() > 0
				&& activity.findViewById(R.id.teacher_info).getVisibility() == View.VISIBLE);
		assertEquals(String.valueOf(before), count.getText().toString());
		assertEquals("老师微信号“zhaobiao_teacher”", ((TextView) activity.findViewById(R.id.teacher_info)).getText().toString());

		((EditText) activity.findViewById(R.id.edit_wx_account)).setText("reader_2026");
		// After submitting, the container must be replaced by the success fragment, whose back
		// button is then found.
		activity.findViewById(R.id.button_submit_wx).performClick();
		VipAreaDetailActivityTest.waitUntil(() -> activity.getSupportFragmentManager()
				.findFragmentById(R.id.layout_container) instanceof SubmitWxSuccessFragment);

		assertNotNull(activity.findViewById(R.id.button_wx_success_back));
		// The saved WeChat id raised the service count by exactly one.
		assertEquals(before + 1, sendCount());
	}

	/** Without a WeChat id nothing is sent and the form asks for one. */
	@Test
	public void asksForTheWeChatIdWhenEmpty() throws Exception {
		StandIn.start();
		int before = sendCount();
		WxStudyInfoActivity activity = Robolectric.buildActivity(WxStudyInfoActivity.class).setup().get();
		// Submitting with the field still empty.
		activity.findViewById(R.id.button_submit_wx).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请输入微信号", ShadowToast.getTextOfLatestToast());
		// No request reached the service: the count is unchanged and the form is still shown.
		assertEquals(before, sendCount());
		assertNotNull(activity.findViewById(R.id.button_submit_wx));
	}

	/**
	 * Reads the whole body (the "\A" delimiter makes next() return everything), then parses the
	 * SendCount field, which the service sends as a string, into an int.
	 */
	private static int sendCount() throws Exception {
		InputStream in = new URL("http://api.exam.example/newer/studyinfo/count").openStream();
		String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return Integer.parseInt(new JSONObject(body).getString("SendCount"));
	}
}
