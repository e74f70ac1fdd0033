/*
 * Runs a post search from the search dialog over the community topic screen and follows a result
 * into the post screen. It checks the reply author and that both the post and a reply take praise;
 * a second test taps the list's no-more-data footer. Helpers build TopicActivity for topic 1,
 * unwrap PullToRefreshListView to its inner ListView, and poll the main looper with idleUntil.
 */
package com.solvito.tiku.community;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.activity.TopicActivity;
import com.solvito.tiku.info.AccountInfo;
import com.solvito.tiku.info.CommunityBaseInfo;
import com.solvito.tiku.inter.MyTouch;
import com.solvito.zhaobiao.R;

import examserver.StandIn;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PostSearchDialogTest {

	private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static ListView rows(PullToRefreshListView list) {
		// Positions on the returned ListView include its header and footer rows, which is why the
		// tests offset by getHeaderViewsCount and getFooterViewsCount.
		return list.getRefreshableView();
	}

	private static TopicActivity topic() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicActivity.class)
				.putExtra("id", "1").putExtra("name", "招标师");
		return Robolectric.buildActivity(TopicActivity.class, intent).setup().get();
	}

	/** Searches the posts from the search dialog over the community screen; the rows of its result list. */
	private static ListView search(TopicActivity topic, String word) {
		// The dialog needs a MyTouch, so an empty anonymous implementation is passed.
		PostSearchDialog search = new PostSearchDialog(topic, new MyTouch() {
		});
		search.show();
		((EditText) search.findViewById(R.id.edit_text)).setText(word);
		// The typed word is searched after the btn_cancel click; results arrive later, so callers
		// wait on the returned list.
		search.findViewById(R.id.btn_cancel).performClick();
		return rows((PullToRefreshListView) search.findViewById(R.id.list));
	}

	@Test
	public void aSearchResultOpensItsPostWhichTakesPraiseAndNamesItsRepliesAuthors() throws Exception {
		StandIn.start();
		AccountInfo account = new AccountInfo();
		account.userId = 10001;
		account.userName = "demo";
		ExamApplication.setAccountInfo(account);

		// The search dialog over the community screen (no screen opens it; the program opens the
		// forum as a web page).
		TopicActivity topic = topic();
		ListView results = search(topic, "经验");
		// The first result sits right after the header rows; the wait ends once the adapter has
		// more rows than headers plus footers, that is, at least one result.
		int first = results.getHeaderViewsCount();
		idleUntil(() -> results.getAdapter().getCount() > first + results.getFooterViewsCount());
		results.performItemClick(results.getAdapter().getView(first, null, results), first, 0);

		Intent opened = shadowOf(topic).getNextStartedActivity();
		assertEquals(PostDetailActivity.class.getName(), opened.getComponent().getClassName());
		// The result row carries its CommunityBaseInfo in the intent; post id 1 is expected for
		// the first result for 经验.
		assertEquals(1, ((CommunityBaseInfo) opened.getSerializableExtra("CommunityBaseInfo")).getPostId());
		PostDetailActivity post = Robolectric.buildActivity(PostDetailActivity.class, opened).setup().get();

		// The reply of 演示考生 to 备考达人 names its author.
		ListView replies = rows((PullToRefreshListView) post.findViewById(R.id.list));
		// As in the results, the first reply's position equals the header count; the post itself
		// is the last header, at firstReply - 1.
		int firstReply = replies.getHeaderViewsCount();
		idleUntil(() -> replies.getAdapter().getCount() > firstReply + replies.getFooterViewsCount());
		View reply = replies.getAdapter().getView(firstReply, null, replies);
		assertEquals("演示考生", ((TextView) reply.findViewById(R.id.nickName)).getText().toString());

		// 赞 on the post, the last header row above the replies.
		replies.getAdapter().getView(firstReply - 1, null, replies).findViewById(R.id.praise).performClick();
		idleUntil(() -> "已点赞".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("已点赞", ShadowToast.getTextOfLatestToast());

		// 赞 on the reply.
		ShadowToast.reset();
		// The toast record was reset just above, so any toast seen now comes from praising the
		// reply.
		reply.findViewById(R.id.post_Approve).performClick();
		idleUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("已点赞", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tappingTheNoMoreDataFooterOpensNothing() throws Exception {
		StandIn.start();
		AccountInfo account = new AccountInfo();
		account.userId = 10001;
		ExamApplication.setAccountInfo(account);
		TopicActivity topic = topic();
		ListView results = search(topic, "经验");
		idleUntil(() -> results.getFooterViewsCount() > 0);

		// Every result is loaded, so the "没有更多数据" row closes the list; a tap on it opens nothing.
		int footer = results.getAdapter().getCount() - 1;
		// The footer is at the adapter's last position, count - 1; clearing earlier starts means
		// only a start caused by this tap would be returned.
		shadowOf(topic).clearNextStartedActivities();
		results.performItemClick(results.getAdapter().getView(footer, null, results), footer, 0);
		assertEquals(null, shadowOf(topic).getNextStartedActivity());
	}
}
