package com.solvito.tiku.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.info.AccountInfo;
import com.solvito.tiku.util.IntentUtil;
import com.solvito.zhaobiao.R;

import examserver.Account;
import examserver.CollectionState;
import examserver.StandIn;
import examserver.Store;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DisplayPapersActivityTest {

	/** Runs the main looper until the condition holds (10 s at most). */
	private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Signs a new user in on subject 5661 and opens the paper screen with the caller's extras, once its questions show. */
	private static DisplayPapersActivity open(Account a, Bundle bundle) throws InterruptedException {
		AccountInfo account = new AccountInfo();
		account.userId = a.userId;
		account.subjectId = 5661;
		ExamApplication.setAccountInfo(account);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		IntentUtil.startDisplayPapersAcitvity(host, bundle);
		DisplayPapersActivity paper = Robolectric.buildActivity(DisplayPapersActivity.class,
				shadowOf(host).getNextStartedActivity()).setup().get();
		idleUntil(() -> paper.findViewById(R.id.tv_questino_stem_content1) != null);
		return paper;
	}

	@Test
	public void brushingAKnowledgePointOpensAPaperOfQuestions() throws Exception {
		// as the 刷题 tab of 专项智能练习 (TreeViewAdapter) opens a site
		Bundle bundle = new Bundle();
		bundle.putString("DisplayTitle", "公开招标与邀请招标");
		bundle.putString("ParseMark", "SpecialExercisePaperResult");
		bundle.putInt("IsReset", 0);
		bundle.putInt("ExamType", 22);
		bundle.putInt("SubjectID", 5661);
		bundle.putInt("ExamSiteId", 51110);
		DisplayPapersActivity paper = open(StandIn.start().store().addAccount("paper_brush01"), bundle);
		assertEquals("依法必须进行招标的项目，自招标文件开始发出之日起至投标人提交投标文件截止之日止，最短不得少于（ ）日。",
				((TextView) paper.findViewById(R.id.tv_questino_stem_content1)).getText().toString());
		assertEquals("/10", ((TextView) paper.findViewById(R.id.paper_answer_number1)).getText().toString().trim());
	}

	@Test
	public void oneTapOnCollectCollectsTheQuestion() throws Exception {
		Store store = StandIn.start().store();
		Account a = store.addAccount("paper_collect01");
		// as PastExamActivity opens a past paper
		Bundle bundle = new Bundle();
		bundle.putInt("SubjectID", 5661);
		bundle.putInt("PaperId", 1001);
		bundle.putString("DisplayTitle", "历年真题");
		bundle.putInt("ExamType", 2);
		bundle.putString("ParseMark", "PaperResult");
		DisplayPapersActivity paper = open(a, bundle);
		// the first page describes the section; the user turns to its first question and lets the screen settle
		((ViewPager) paper.findViewById(R.id.pager)).setCurrentItem(1);
		long settled = System.currentTimeMillis() + 1000;
		idleUntil(() -> System.currentTimeMillis() > settled);

		paper.findViewById(R.id.checked_text_collect).performClick();
		idleUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertNotNull(CollectionState.of(store).find(a.userId, CollectionState.FAVOR, 100101));
	}
}
