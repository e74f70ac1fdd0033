/*
 * Tests the profile screen's gender change and portrait upload. signedIn() adds a StandIn account
 * and puts an AccountInfo with gender 1 into ExamApplication, which the screen reads on open and
 * updates after a server reply. For the portrait, the test acts as the gallery, camera and crop
 * apps. It takes each started intent, writes a small JPEG to the EXTRA_OUTPUT path the screen
 * asked for, and delivers RESULT_OK. The screen then uploads the file and records the returned
 * address both in the server account and in the shared info. The camera case recreates the
 * activity between steps.
 */
package com.solvito.tiku.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.RadioButton;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.info.AccountInfo;
import com.solvito.zhaobiao.R;

import examserver.Account;
import examserver.StandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PersonalInfoActivityTest {

	/**
	 * Same polling helper: stops when the condition holds or after ten seconds, without failing.
	 */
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
		info.nickName = "资料用户";
		// Gender 1 shows as rb_male checked on open; after choosing female, the shared info holds
		// 0.
		info.userGender = 1;
		ExamApplication.setAccountInfo(info);
		return a;
	}

	private static Activity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalInfoActivity.class);
		return Robolectric.buildActivity(PersonalInfoActivity.class, intent).setup().get();
	}

	@Test
	public void changesTheGender() throws Exception {
		signedIn("gender01");
		Activity screen = open();
		assertTrue(((RadioButton) screen.findViewById(R.id.rb_male)).isChecked());
		screen.findViewById(R.id.rb_female).performClick();
		// The change goes to the server, and the toast comes from its reply, hence the wait.
		idleUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ExamApplication.getAccountInfo().userGender);
	}

	@Test
	public void uploadsAPictureFromTheGalleryAsThePortrait() throws Exception {
		Account a = signedIn("portrait01");
		Activity screen = open();
		screen.findViewById(R.id.container_head_layout).performClick();
		// getLatestDialog returns the choice dialog that the head-layout click just showed.
		AlertDialog choice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		shadowOf(choice).clickOnItem(1); // 从相册选取
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// the gallery writes the cropped picture where the screen asked
		File out = new File(((Uri) pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The parent folder may not exist yet in the test file system.
		out.getParentFile().mkdirs();
		FileOutputStream stream = new FileOutputStream(out);
		// An 8x8 bitmap compressed as JPEG at quality 90 gives a small but valid image file for
		// the upload.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, stream);
		stream.close();
		// receiveResult matches the recorded intent to its request code, so onActivityResult gets
		// the right code without the test knowing it.
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent());
		idleUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));

		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		// The upload updates the server-side account's portrait, and the app must copy the same
		// value into picUrl.
		assertTrue(a.portrait.startsWith("http://api.exam.example/community/img/"));
		assertEquals(a.portrait, ExamApplication.getAccountInfo().picUrl);
		screen.onBackPressed();
		// After an upload, leaving with back sets RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
	}

	@Test
	public void uploadsACameraPictureAfterTheScreenIsRecreated() throws Exception {
		Account a = signedIn("portrait02");
		// Set before setup() so the screen sees the mounted state from its first lifecycle call.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<PersonalInfoActivity> controller = Robolectric.buildActivity(PersonalInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PersonalInfoActivity.class)).setup();
		controller.get().findViewById(R.id.container_head_layout).performClick();
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0); // 拍照
		ShadowActivity.IntentForResult capture = shadowOf(controller.get()).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		// Kept to check that the crop request, started by a recreated instance, still points at
		// the same photo.
		Uri photo = (Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// the system drops the screen while the camera is open
		controller.recreate();
		// The new instance never started the capture itself, so the result is delivered with the
		// original request code via callOnActivityResult rather than receiveResult.
		shadowOf(controller.get()).callOnActivityResult(capture.requestCode, Activity.RESULT_OK, new Intent());
		ShadowActivity.IntentForResult crop = shadowOf(controller.get()).getNextStartedActivityForResult();
		assertEquals(photo, crop.intent.getData());
		File out = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		out.getParentFile().mkdirs();
		FileOutputStream stream = new FileOutputStream(out);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, stream);
		stream.close();
		// and again while the crop is open
		controller.recreate();
		shadowOf(controller.get()).callOnActivityResult(crop.requestCode, Activity.RESULT_OK, new Intent());
		idleUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));

		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		assertEquals(a.portrait, ExamApplication.getAccountInfo().picUrl);
	}
}
