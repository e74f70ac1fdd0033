package com.solvito.tiku.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.info.AccountInfo;
import com.solvito.tiku.info.PaperXiaoTiInfo;
import com.solvito.tiku.util.IntentUtil;
import com.solvito.tiku.util.StaticMemberUtils;
import com.solvito.zhaobiao.R;

import examserver.Account;
import examserver.CollectionState;
import examserver.ExamServer;
import examserver.PaperEndpoints;
import examserver.Reply;
import examserver.StandIn;
import examserver.Store;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A past paper from the list: answered on the paper screen, turned through the answer sheet,
 * submitted through the submit dialog, and reviewed from the report's 全部解析; a practice paper
 * of a knowledge point; collecting a question.
 */
@RunWith(RobolectricTestRunner.class)
public class DisplayPapersActivityTest {

	/** Runs the main looper (its clock too) until the condition holds, letting the app's threads answer. */
	private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** Runs the main looper's clock on and draws the screen, so delayed steps run and the pager's scrolling ends. */
	private static void idle(Activity activity) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		View decor = activity.getWindow().getDecorView();
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The page the pager shows. */
	private static View shownPage(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == pager.getScrollX())
				return pager.getChildAt(i);
		throw new AssertionError("no page shown");
	}

	/** The shown text view under root whose text contains the words. */
	private static TextView text(View root, String words) {
		if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().contains(words))
			return (TextView) root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = text(((ViewGroup) root).getChildAt(i), words);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Scrolls the view into sight as a user would and checks it is drawn inside its window. */
	private static void assertOnScreen(View view) {
		assertTrue(view.isShown());
		view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
		shadowOf(Looper.getMainLooper()).idle();
		Rect seen = new Rect();
		View window = view.getRootView();
		assertTrue(view.getGlobalVisibleRect(seen));
		assertTrue(seen.height() > 0);
		assertTrue(new Rect(0, 0, window.getWidth(), window.getHeight()).contains(seen));
	}

	@Test
	public void answersAPastPaperSubmitsItAndOpensTheAnalysis() throws Exception {
		Account a = StandIn.start().store().addAccount("paperflow01");
		AccountInfo account = new AccountInfo();
		account.userId = a.userId;
		account.subjectId = 5661;
		ExamApplication.setAccountInfo(account);

		// the past-paper list opens its first paper
		Bundle subject = new Bundle();
		subject.putInt("SubjectID", 5661);
		PastExamActivity list = Robolectric.buildActivity(PastExamActivity.class,
				new Intent().putExtras(subject)).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.detail_list);
		idleUntil(() -> rows.getAdapter() != null
				&& rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount());
		rows.performItemClick(null, 1, 0);
		DisplayPapersActivity paper = Robolectric.buildActivity(DisplayPapersActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		ViewPager pager = (ViewPager) paper.findViewById(R.id.pager);
		idleUntil(() -> pager.getAdapter() != null);
		if (ShadowDialog.getLatestDialog() != null)
			ShadowDialog.getLatestDialog().dismiss(); // the first-use hint

		// past the group's description, the first question's stem and options are on screen
		pager.setCurrentItem(1);
		idle(paper);
		View page = shownPage(pager);
		assertOnScreen(text(page, "依法必须进行招标的项目"));
		LinearLayout options = (LinearLayout) page.findViewById(R.id.lin_list);
		assertEquals(4, options.getChildCount());
		for (int i = 0; i < options.getChildCount(); i++)
			assertOnScreen(options.getChildAt(i));

		// B (wrong); the paper turns to the next question
		options.getChildAt(1).performClick();
		idle(paper);
		assertEquals(2, pager.getCurrentItem());

		// the answer sheet jumps to question 3, a true/false statement with its letters in single-choice circles
		paper.findViewById(R.id.text_answers).performClick();
		AnswerCartActivity sheet = Robolectric.buildActivity(AnswerCartActivity.class,
				shadowOf(paper).getNextStartedActivityForResult().intent).setup().get();
		idle(sheet);
		TextView third = text(sheet.findViewById(R.id.answer_cart_list), "3");
		GridView numbers = (GridView) third.getParent();
		numbers.performItemClick(third, numbers.getPositionForView(third), 0);
		assertTrue(sheet.isFinishing());
		idle(paper);
		page = shownPage(pager);
		assertOnScreen(text(page, "评标委员会成员的名单"));
		options = (LinearLayout) page.findViewById(R.id.lin_list);
		assertNotNull(options.getChildAt(0).findViewById(R.id.tv_choice_key).getBackground());

		// 错误 turns the page; back on it, 正确 replaces that choice and turns it again
		options.getChildAt(1).performClick();
		idle(paper);
		assertEquals(4, pager.getCurrentItem());
		pager.setCurrentItem(3);
		idle(paper);
		options.getChildAt(0).performClick();
		idle(paper);
		assertEquals(4, pager.getCurrentItem());

		// submitted from the sheet, through the dialog that asks about the unanswered questions
		paper.findViewById(R.id.text_answers).performClick();
		sheet = Robolectric.buildActivity(AnswerCartActivity.class,
				shadowOf(paper).getNextStartedActivityForResult().intent).setup().get();
		while (shadowOf(sheet).getNextStartedActivity() != null)
			; // the screens started so far
		sheet.findViewById(R.id.btn_submit).performClick();
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertOnScreen(text(dialog, "确定要交卷吗"));
		assertEquals("交卷", ((TextView) dialog.findViewById(R.id.btn_positive)).getText().toString());
		dialog.findViewById(R.id.btn_positive).performClick();
		AnswerCartActivity submitting = sheet;
		idleUntil(() -> shadowOf(submitting).peekNextStartedActivity() != null);

		// the report's 全部解析 opens the analysis: the question, the user's answer and the right one
		PapersReportActivity report = Robolectric.buildActivity(PapersReportActivity.class,
				shadowOf(sheet).getNextStartedActivity()).setup().get();
		idle(report);
		TextView score = (TextView) report.findViewById(R.id.tv_capactity_right);
		idleUntil(() -> score.length() > 0);
		assertEquals("1", score.getText().toString());
		report.findViewById(R.id.btn_solution_all).performClick();
		DisplayAnalysisActivity analysis = Robolectric.buildActivity(DisplayAnalysisActivity.class,
				shadowOf(report).getNextStartedActivity()).setup().get();
		ViewPager analysed = (ViewPager) analysis.findViewById(R.id.pager);
		idleUntil(() -> analysed.getAdapter() != null);
		idle(analysis);
		page = shownPage(analysed);
		assertOnScreen(text(page, "依法必须进行招标的项目"));
		TextView result = (TextView) page.findViewById(R.id.tv_right_answer_result);
		assertTrue(result.getText().toString().matches(".*正确答案\\s*C.*您的答案\\s*B.*"));
		assertOnScreen(result);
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

	/** The extras with which the 刷题 tab of 专项智能练习 (TreeViewAdapter) opens a site. */
	private static Bundle brushingASite() {
		Bundle bundle = new Bundle();
		bundle.putString("DisplayTitle", "公开招标与邀请招标");
		bundle.putString("ParseMark", "SpecialExercisePaperResult");
		bundle.putInt("IsReset", 0);
		bundle.putInt("ExamType", 22);
		bundle.putInt("SubjectID", 5661);
		bundle.putInt("ExamSiteId", 51110);
		return bundle;
	}

	/** The extras with which PastExamActivity opens past paper 1001. */
	private static Bundle pastPaper() {
		Bundle bundle = new Bundle();
		bundle.putInt("SubjectID", 5661);
		bundle.putInt("PaperId", 1001);
		bundle.putString("DisplayTitle", "历年真题");
		bundle.putInt("ExamType", 2);
		bundle.putString("ParseMark", "PaperResult");
		return bundle;
	}

	@Test
	public void brushingAKnowledgePointOpensAPaperOfQuestions() throws Exception {
		DisplayPapersActivity paper = open(StandIn.start().store().addAccount("paper_brush01"), brushingASite());
		assertEquals("依法必须进行招标的项目，自招标文件开始发出之日起至投标人提交投标文件截止之日止，最短不得少于（ ）日。",
				((TextView) paper.findViewById(R.id.tv_questino_stem_content1)).getText().toString());
		assertEquals("/10", ((TextView) paper.findViewById(R.id.paper_answer_number1)).getText().toString().trim());
	}

	@Test
	public void oneTapOnCollectCollectsTheQuestion() throws Exception {
		Store store = StandIn.start().store();
		Account a = store.addAccount("paper_collect01");
		DisplayPapersActivity paper = open(a, pastPaper());
		// the first page describes the section; the user turns to its first question and lets the screen settle
		((ViewPager) paper.findViewById(R.id.pager)).setCurrentItem(1);
		long settled = System.currentTimeMillis() + 1000;
		idleUntil(() -> System.currentTimeMillis() > settled);

		paper.findViewById(R.id.checked_text_collect).performClick();
		idleUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertNotNull(CollectionState.of(store).find(a.userId, CollectionState.FAVOR, 100101));
	}

	@Test
	public void oneTapOnCollectCollectsAPracticeQuestionWithNoCollectStateYet() throws Exception {
		Store store = StandIn.start().store();
		Account a = store.addAccount("paper_collect02");
		// as the 刷题 tab of 专项智能练习 opens a site: its questions come from more than one paper,
		// and the collect states fetched for the paper cover only the first paper's questions
		DisplayPapersActivity paper = open(a, brushingASite());
		// the last question, the page before the answer sheet
		List<PaperXiaoTiInfo> pages = StaticMemberUtils.getPaperXiaoTiInfoList();
		int last = pages.size() - 2;
		((ViewPager) paper.findViewById(R.id.pager)).setCurrentItem(last);
		long settled = System.currentTimeMillis() + 1000;
		idleUntil(() -> System.currentTimeMillis() > settled);

		paper.findViewById(R.id.checked_text_collect).performClick();
		idleUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertNotNull(CollectionState.of(store).find(a.userId, CollectionState.FAVOR, pages.get(last).getRealQuestionId()));
	}

	@Test
	public void aFailedSaveKeepsThePaperOpenSoTheAnswersCanBeSavedAgain() throws Exception {
		ExamServer server = StandIn.start();
		Account a = server.store().addAccount("paper_save01");
		DisplayPapersActivity paper = open(a, pastPaper());
		ViewPager pager = (ViewPager) paper.findViewById(R.id.pager);
		pager.setCurrentItem(1);
		idle(paper);
		((LinearLayout) shownPage(pager).findViewById(R.id.lin_list)).getChildAt(1).performClick();
		idle(paper);

		// back, 保存 while the server fails the save
		server.on("/paper/submit", req -> Reply.notFound("the save"));
		try {
			paper.onBackPressed();
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
			idleUntil(() -> "保存答题进度失败".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			PaperEndpoints.of(server.store()).routes(server);
		}
		assertEquals("保存答题进度失败", ShadowToast.getTextOfLatestToast());
		assertFalse(paper.isFinishing());

		// back, 保存 again once the server answers: the answer is saved
		paper.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
		idleUntil(paper::isFinishing);
		assertTrue(paper.isFinishing());
		assertEquals("B", PaperEndpoints.of(server.store()).attempts(a.userId).get(0).answers.get(100101));
	}
}
