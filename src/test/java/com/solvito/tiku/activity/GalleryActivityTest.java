/*
 * Exercises the picture gallery as other screens open it through intent extras: a "paths" list, a
 * starting "index" and a "canDelete" flag. The first test deletes the shown picture and checks
 * that going back finishes with RESULT_OK and returns the remaining paths. The second checks that
 * without the flag the delete control is hidden.
 */
package com.solvito.tiku.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.solvito.zhaobiao.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

	@Test
	public void deletingANotePictureReturnsTheOthers() {
		// As the note screen opens it: the note's pictures, the tapped one's index, deletable.
		ArrayList<String> paths = new ArrayList<String>(Arrays.asList(
				"http://api.exam.example/img/note/1.png", "http://api.exam.example/img/note/2.png",
				"http://api.exam.example/img/note/3.png"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class)
				.putExtra("index", 1).putStringArrayListExtra("paths", paths).putExtra("canDelete", true);
		GalleryActivity screen = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
		// Index 1 is the second of three pictures, so the counter reads 2/3: position plus one
		// over the list size.
		assertEquals(1, ((ViewPager) screen.findViewById(R.id.gallery_pager)).getCurrentItem());
		assertEquals("2/3", ((TextView) screen.findViewById(R.id.tv_gallery_index)).getText().toString());

		screen.findViewById(R.id.gallery_delete).performClick();
		// With the middle entry gone two pictures remain and the counter still shows the second
		// position, now of two.
		assertEquals("2/2", ((TextView) screen.findViewById(R.id.tv_gallery_index)).getText().toString());
		screen.findViewById(R.id.gallery_back).performClick();

		// Back finishes the screen and carries the shortened list as its result, which is how the
		// caller learns which picture was removed.
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(Arrays.asList("http://api.exam.example/img/note/1.png", "http://api.exam.example/img/note/3.png"),
				shadowOf(screen).getResultIntent().getStringArrayListExtra("paths"));
	}

	@Test
	public void aPreviewCannotDelete() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class)
				.putStringArrayListExtra("paths", new ArrayList<String>(Arrays.asList("http://api.exam.example/img/a.png")))
				.putExtra("canDelete", false);
		GalleryActivity screen = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
		// canDelete false hides the delete control entirely (GONE), so it takes no space in the
		// layout.
		assertEquals(View.GONE, screen.findViewById(R.id.gallery_delete).getVisibility());
		assertEquals("1/1", ((TextView) screen.findViewById(R.id.tv_gallery_index)).getText().toString());
	}
}
