/*
 * Robolectric tests of BannerFragment's paged topic grid. The fragment is added to a
 * FragmentActivity and given ten topics and two indicator dots through initBannerData. Its
 * ViewPager pages are then read back through the child fragments. With eight topics a page, ten
 * topics make two pages. The first test advances the virtual clock two seconds to see the
 * automatic turn; the second recreates the host and gives the topics again.
 */
package com.solvito.tiku.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvito.tiku.json.Topics;
import com.solvito.zhaobiao.R;

import examserver.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BannerFragmentTest {

	@Test
	public void showsItsTopicsEightAPageAndTurnsToTheNextPage() throws Exception {
		StandIn.start();
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		BannerFragment banner = new BannerFragment();
		// commitNow attaches the fragment at once, so its view exists before initBannerData is
		// called.
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, banner).commitNow();
		List<Topics> topics = topics();
		ImageView[] dots = { new ImageView(activity), new ImageView(activity) };
		banner.initBannerData(topics, dots);
		// idle runs the page setup that was posted, without moving the looper clock, so the
		// automatic turn has not happened yet.
		shadowOf(Looper.getMainLooper()).idle();

		ViewPager pager = (ViewPager) banner.getView().findViewById(R.id.viewPager1);
		assertEquals("[专题1, 专题2, 专题3, 专题4, 专题5, 专题6, 专题7, 专题8]", titles(banner, pager.getCurrentItem()));
		// While page 0 is current, its dot carries guide_unselect. After the turn the two dots
		// swap, as the asserts below show.
		assertEquals(R.drawable.guide_unselect, shadowOf(dots[0].getDrawable()).getCreatedFromResId());

		// the banner turns by itself after two seconds: the next page holds the rest
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		// Ten topics at eight a page: page 1 holds only topics 9 and 10.
		assertEquals("[专题9, 专题10]", titles(banner, pager.getCurrentItem()));
		assertEquals(R.drawable.guide_unselect, shadowOf(dots[1].getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.guide_select, shadowOf(dots[0].getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aRecreatedHostShowsTheBannerTopicsAgain() throws Exception {
		StandIn.start();
		ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
		BannerFragment banner = new BannerFragment();
		host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, banner).commitNow();
		banner.initBannerData(topics(), new ImageView[] { new ImageView(host.get()), new ImageView(host.get()) });
		shadowOf(Looper.getMainLooper()).idle();

		// rotated: the banner and its pages come back, and the host gives the banner its topics again
		host.recreate();
		// After recreate, the fragment manager restores a new BannerFragment instance. It is
		// looked up again by its container id, because the old reference no longer belongs to the
		// host.
		banner = (BannerFragment) host.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
		banner.initBannerData(topics(), new ImageView[] { new ImageView(host.get()), new ImageView(host.get()) });
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = (ViewPager) banner.getView().findViewById(R.id.viewPager1);
		assertEquals("[专题1, 专题2, 专题3, 专题4, 专题5, 专题6, 专题7, 专题8]", titles(banner, pager.getCurrentItem()));
	}

	/** Ten topics, 专题1 to 专题10, each with its picture on the stand-in. */
	private static List<Topics> topics() {
		List<Topics> topics = new ArrayList<Topics>();
		for (int i = 1; i <= 10; i++) {
			Topics t = new Topics();
			t.title = "专题" + i;
			t.imageUrl = "http://api.exam.example/img/topic/" + i + ".png";
			topics.add(t);
		}
		return topics;
	}

	private static String titles(BannerFragment banner, int position) {
		// Pages are found by the tag FragmentPagerAdapter gives each page fragment:
		// android:switcher, the pager id, then the position.
		Fragment page = banner.getChildFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewPager1 + ":" + position);
		GridView grid = (GridView) page.getView().findViewById(R.id.grid_topics);
		List<String> shown = new ArrayList<String>();
		// Only cells the grid has created as children are read, so the list shows what is actually
		// laid out on that page.
		for (int i = 0; i < grid.getChildCount(); i++)
			shown.add(((TextView) grid.getChildAt(i).findViewById(R.id.topic_title)).getText().toString());
		return shown.toString();
	}
}
