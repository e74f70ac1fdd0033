/*
 * Checks that CouponAcitvity loads its WebView with the coupon page URL, built from
 * SubjectParentId 12 and the registered mobile set on ExamApplication. It also checks that
 * fetching that URL with HttpDownload returns a page naming the coupon.
 */
package com.solvito.tiku.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.ExamApplication;
import com.solvito.zhaobiao.R;

import examserver.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CouponAcitvityTest {

	@Test
	public void loadsTheCouponPageOfTheSignedInMobile() throws Exception {
		StandIn.start();
		// Set before the screen is built, because the URL is read right after setup with no
		// waiting.
		ExamApplication.setRegMobile("13800000000");
		CouponAcitvity screen = Robolectric.buildActivity(CouponAcitvity.class).setup().get();
		String url = shadowOf((WebView) screen.findViewById(R.id.webView_success)).getLastLoadedUrl();
		assertEquals("http://api.exam.example/profile/coupon?SubjectParentId=12&Mobile=13800000000", url);
		// The page the screen loads lists that account's coupon.
		assertTrue(new HttpDownload(url).getContent().contains("题库VIP立减券"));
	}
}
