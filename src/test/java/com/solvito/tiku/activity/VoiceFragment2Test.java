/*
 * Runs VoiceFragment2 inside a plain FragmentActivity. init hands it a CustomViewPager, a MyTouch
 * that logs its callbacks, an ImageView and one page view, all before the fragment is attached.
 * Two taps in a row on the press view make a recording too short to keep. The test checks the
 * state field, the page lock, the hint text and the hidden views after each tap. It also checks
 * that a toast appeared and that sendAudio is never called.
 */
package com.solvito.tiku.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvito.tiku.inter.MyTouch;
import com.solvito.tiku.view.CustomViewPager;
import com.solvito.tiku.view.VadioView;
import com.solvito.zhaobiao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Recording a voice reply: a tap starts recording, a second tap stops it; a too short one is dropped. */
@RunWith(RobolectricTestRunner.class)
public class VoiceFragment2Test {

	@Test
	public void tooShortRecordingIsDroppedAndPagesUnlocked() {
		FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
		final List<String> calls = new ArrayList<String>();
		ArrayList<View> pages = new ArrayList<View>();
		pages.add(new View(activity));
		ImageView red = new ImageView(activity);
		// The ImageView starts hidden, so the later check shows that a dropped recording leaves it
		// hidden.
		red.setVisibility(View.GONE);
		VoiceFragment2 fragment = new VoiceFragment2();
		fragment.init(new CustomViewPager(activity), new MyTouch() {
			@Override
			public void down() {
				calls.add("down");
			}

			@Override
			public void sendAudio(String path) {
				calls.add("audio " + path);
			}
		}, red, pages);
		// commitNow attaches the fragment at once, so getView returns its view on the lines that
		// follow.
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		shadowOf(Looper.getMainLooper()).idle();

		View press = fragment.getView().findViewById(R.id.press);
		press.performClick();
		// The first tap sets RECODE_STATE to RECORD_ING and disables the page views handed to
		// init.
		assertEquals(fragment.RECORD_ING, fragment.RECODE_STATE);
		assertFalse(pages.get(0).isEnabled());
		assertEquals("正在录音", ((TextView) fragment.getView().findViewById(R.id.tv_info)).getText().toString());

		press.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The second tap sets RECODE_STATE back to 0 and enables the pages again.
		assertEquals(0, fragment.RECODE_STATE);
		assertTrue(pages.get(0).isEnabled());
		assertEquals("点击录音", ((TextView) fragment.getView().findViewById(R.id.tv_info)).getText().toString());
		assertEquals(View.GONE, fragment.getView().findViewById(R.id.ll_vadio).getVisibility());
		assertEquals(View.GONE, red.getVisibility());
		assertTrue(ShadowToast.getLatestToast() != null);
		// down is logged once per tap, and no "audio" entry appears, so the short recording was
		// never sent.
		assertEquals("[down, down]", calls.toString());
		assertTrue(fragment.getView().findViewById(R.id.community_vadio) instanceof VadioView);
	}
}
