/*
 * Follows the lucky-event flow from the home screen. MainActivity's request fills
 * ExamApplication.mLuckyUrl, and then the event icon opens LuckyEventActivity. Its WebView page is
 * fetched over HTTP to learn the number each link passes to the page's JavaScript bridge. The test
 * then calls that bridge method directly for each label and checks the screen each call starts:
 * the rank list, the explanation web page and the prize records, whose single row and nickname are
 * read once they load.
 */
package com.solvito.tiku.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.info.AccountInfo;
import com.solvito.zhaobiao.R;

import examserver.StandIn;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LuckyEventActivityTest {

	/**
	 * Polls in 20 ms steps and idles the main looper after each sleep, so that callbacks posted by
	 * finished requests run; it gives up without an error after ten seconds.
	 */
	private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** What a WebView gets for the address it loaded (Robolectric's WebView fetches nothing). */
	private static String fetch(WebView web) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		// A non-200 answer fails here, so a page that could not be served is not mistaken for one
		// without links.
		assertEquals(200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/** Taps the page's link LABEL: runs its call of the screen's JavaScript bridge; the screen it opens. */
	private static Intent tap(LuckyEventActivity event, Map<String, Integer> links, String label) throws Exception {
		// This is the object the screen registered under the name LuckyEventActivity, the same
		// name the page's hrefs call.
		Object bridge = shadowOf((WebView) event.findViewById(R.id.webView_success)).getJavascriptInterface("LuckyEventActivity");
		Method call = bridge.getClass().getMethod("OnAndroidCallback", int.class);
		// setAccessible lets the reflective call succeed even if the bridge's class is not public.
		call.setAccessible(true);
		call.invoke(bridge, links.get(label));
		// Idling runs whatever the callback posted to the main thread before the started intent is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(event).getNextStartedActivity();
	}

	@Test
	public void theLuckyPageOpensTheRankTheWalletOfTheUserAndTheExplanation() throws Exception {
		StandIn.start();
		AccountInfo account = new AccountInfo();
		account.userId = 10001;
		account.userName = "demo";
		account.subjectId = 5661;
		ExamApplication.setAccountInfo(account);
		ExamApplication.setLogined(true);

		// From the home screen: 幸运活动, once the service has named the event's page.
		ExamApplication.mLuckyUrl = null;
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		idleUntil(() -> ExamApplication.mLuckyUrl != null && !ExamApplication.mLuckyUrl.isEmpty());
		home.findViewById(R.id.main_icon_xyhd_bt).performClick();
		LuckyEventActivity event = Robolectric.buildActivity(LuckyEventActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();

		Map<String, Integer> links = new HashMap<String, Integer>();
		// Group 1 captures the number passed to OnAndroidCallback and group 2 the link text, so
		// the map goes from label to number; a label missing from the page makes links.get return
		// null, and the reflective call with an int parameter then fails.
		Matcher m = Pattern.compile("href=\"javascript:LuckyEventActivity\\.OnAndroidCallback\\((\\d+)\\)\">([^<]+)</a>")
				.matcher(fetch((WebView) event.findViewById(R.id.webView_success)));
		while (m.find())
			links.put(m.group(2), Integer.valueOf(m.group(1)));

		assertEquals(LuckyRankActivity.class.getName(), tap(event, links, "排行榜").getComponent().getClassName());

		WebviewActivity explain = Robolectric.buildActivity(WebviewActivity.class, tap(event, links, "说明")).setup().get();
		assertEquals("等级及财富值说明", ((TextView) explain.findViewById(R.id.title_text)).getText().toString());
		fetch((WebView) explain.findViewById(R.id.webview));

		BonusRecordActivity wallet = Robolectric.buildActivity(BonusRecordActivity.class, tap(event, links, "我的奖品")).setup().get();
		ListView prizes = (ListView) wallet.findViewById(R.id.list_bonus);
		// The wait ends at the first row; the exact count of one is asserted right after.
		idleUntil(() -> prizes.getAdapter().getCount() > 0);
		assertEquals(1, prizes.getAdapter().getCount());
		View row = prizes.getAdapter().getView(0, null, prizes);
		assertEquals("2.50", ((TextView) row.findViewById(R.id.bonus_tv_money)).getText().toString());
		assertEquals("2026-12-08", ((TextView) row.findViewById(R.id.bonus_tv_time)).getText().toString());
		assertEquals("演示考生", ((TextView) wallet.findViewById(R.id.record_nickname)).getText().toString());
	}
}
