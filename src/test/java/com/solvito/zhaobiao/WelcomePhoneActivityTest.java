/*
 * Checks where WelcomePhoneActivity sends the user after its delay. It opens TutorialActivity on
 * the first run and LoginPreAcitivity after that. It opens MainActivity once ExamApplication marks
 * the tutorial as seen and a user as signed in. routed() advances the main looper by 2000 ms, and
 * the splash must be finishing by then.
 */
package com.solvito.zhaobiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.activity.LoginPreAcitivity;
import com.solvito.tiku.activity.MainActivity;
import com.solvito.tiku.activity.TutorialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WelcomePhoneActivityTest {

	/** Lets the splash wait its time and returns the screen it opened. */
	private static Intent routed(WelcomePhoneActivity splash) {
		// Advances the paused main looper's clock, so posts delayed by up to 2 s run without real
		// waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void opensTheTutorialOnTheFirstRunOnly() {
		WelcomePhoneActivity splash = Robolectric.buildActivity(WelcomePhoneActivity.class).setup().get();
		assertEquals(TutorialActivity.class.getName(), routed(splash).getComponent().getClassName());

		// The second splash routes to the login screen, so the first launch has recorded that the
		// tutorial was shown.
		splash = Robolectric.buildActivity(WelcomePhoneActivity.class).setup().get();
		assertEquals(LoginPreAcitivity.class.getName(), routed(splash).getComponent().getClassName());
	}

	@Test
	public void opensTheHomeScreenForASignedInUser() {
		// Both flags are set before the splash is built, because it routes from them.
		ExamApplication.setTutorial(false);
		ExamApplication.setLogined(true);
		WelcomePhoneActivity splash = Robolectric.buildActivity(WelcomePhoneActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), routed(splash).getComponent().getClassName());
	}
}
