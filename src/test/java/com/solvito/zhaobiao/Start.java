package com.solvito.zhaobiao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.activity.LoginPhoneActivity;

import examserver.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The program's start (README): the stand-in, the seeded account's sign-in, then the launcher; it
 * prints the screen the splash routes to with its visible texts and writes target/start.png.
 * Run with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		StandIn.start();
		// The tutorial was seen at the first start; then the seeded account signed in.
		ExamApplication.setTutorial(false);
		// The sign-in below must match an account that the server was seeded with.
		LoginPhoneActivity login = Robolectric.buildActivity(LoginPhoneActivity.class).setup().get();
		((EditText) login.findViewById(R.id.Edit_UserName)).setText("13800000000");
		((EditText) login.findViewById(R.id.Edit_password)).setText("demo123");
		login.findViewById(R.id.btn_login).performClick();
		// If sign-in never finishes, this returns after 10 s and the run goes on signed out.
		settle(() -> login.isFinishing(), 10000);

		WelcomePhoneActivity splash = Robolectric.buildActivity(WelcomePhoneActivity.class).setup().get();
		// The splash routes after its delay; 2000 ms matches WelcomePhoneActivityTest.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		// This is null if the splash has not routed yet, and the next line then throws.
		Intent next = shadowOf(splash).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		Activity landed = Robolectric.buildActivity(screen, next).setup().get();
		// The condition is never true, so this always waits the full 3 s for worker threads to
		// fill the screen.
		settle(() -> false, 3000);

		System.out.println("Landed on: " + screen.getName());
		StringBuilder texts = new StringBuilder();
		collectTexts(landed.getWindow().getDecorView(), texts);
		System.out.println("Visible texts:" + texts);
		View decor = landed.getWindow().getDecorView();
		// createBitmap throws on a zero width or height, so each side is at least 1.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and opening it fails if target does not
		// exist.
		File png = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	/** Runs the main looper until the condition holds or the time is up, letting worker threads answer. */
	private static void settle(java.util.function.BooleanSupplier done, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		// The condition is checked before each wait, so one that already holds returns at once.
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void collectTexts(View view, StringBuilder texts) {
		// An INVISIBLE or GONE view hides its whole subtree, so its children are not visited.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.append("\n  ").append(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
	}
}
