/*
 * Creates an account and makes one community post as that user. It then checks that the badge
 * screen shows three badges, with the posting badge at LV1 and the next at LV0, and that tapping
 * the first opens a dialog with that badge's details. idleUntil is the shared wait: it sleeps 20
 * ms and idles the main looper until its condition holds or 10 seconds pass.
 */
package com.solvito.tiku.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.info.AccountInfo;
import com.solvito.tiku.info.AddPostInfo;
import com.solvito.tiku.util.Utils;
import com.solvito.zhaobiao.R;

import examserver.Account;
import examserver.StandIn;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BadgeActivityTest {

	private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		// Returns without failing on timeout; the assertions after each call report the failure.
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheBadgesEarnedByPostingAndABadgesLevels() throws Exception {
		// The account is added to the store that StandIn.start() returns, and its userId is used
		// for both the AccountInfo and the screen's UserID extra.
		Account a = StandIn.start().store().addAccount("badger01");
		AccountInfo info = new AccountInfo();
		info.userId = a.userId;
		info.nickName = "徽章用户";
		ExamApplication.setAccountInfo(info);
		// one post of the user: the first level of the posting badge
		AddPostInfo post = new AddPostInfo();
		post.setTopicId(1);
		post.setNickName("徽章用户");
		post.setPostTitle("第一帖");
		post.setTopicSummary("");
		post.setImageFile("");
		post.setVoiceFile("");
		// The post is sent before the screen opens, so the badge list already counts it.
		Utils.PostAddPostInfo(post, RuntimeEnvironment.getApplication().getString(R.string.url_Community_add_Post), "post");

		// As MyPostActivity opens it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BadgeActivity.class).putExtra("UserID", a.userId);
		Activity screen = Robolectric.buildActivity(BadgeActivity.class, intent).setup().get();
		final GridView grid = (GridView) screen.findViewById(R.id.gridview);
		idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
		assertEquals(3, grid.getAdapter().getCount());
		View first = grid.getAdapter().getView(0, null, grid);
		assertEquals("发帖达人", text(first, R.id.tv_display_name));
		assertEquals("LV1", text(first, R.id.tv_level));
		assertEquals("LV0", text(grid.getAdapter().getView(1, null, grid), R.id.tv_level));

		// Clicking position 0 with id 0 opens the badge dialog; its content fills in later, so the
		// wait is for a non-empty title.
		grid.performItemClick(first, 0, 0);
		final Dialog dialog = ShadowDialog.getLatestDialog();
		idleUntil(() -> text(dialog.getWindow().getDecorView(), R.id.badge_title).length() > 0);
		View d = dialog.getWindow().getDecorView();
		assertTrue(dialog.isShowing());
		assertEquals("发帖达人", text(d, R.id.badge_title));
		assertTrue(text(d, R.id.badge_content).startsWith("在社区发帖"));
		assertEquals("LV1", text(d, R.id.tv_level));
		// The dialog's bottom bar is expected to be visible for this badge.
		assertEquals(View.VISIBLE, d.findViewById(R.id.lin_badge_buttom).getVisibility());
	}
}
