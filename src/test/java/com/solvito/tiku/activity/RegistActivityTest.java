package com.solvito.tiku.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvito.tiku.util.IntentUtil;
import com.solvito.tiku.util.StaticMemberUtils;
import com.solvito.zhaobiao.R;
import com.solvito.zhaobiao.WelcomePhoneActivity;

import examserver.Account;
import examserver.StandIn;
import examserver.Store;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RegistActivityTest {

	/** Runs the main looper until the condition holds (10 s at most). */
	private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The intent with which FROM started SCREEN. */
	private static Intent started(Activity from, Class<?> screen) throws InterruptedException {
		idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The screen FROM started, opened with the intent it passed. */
	private static <T extends Activity> T next(Activity from, Class<T> screen) throws InterruptedException {
		return Robolectric.buildActivity(screen, started(from, screen)).setup().get();
	}

	/** Hands the result of the picker that FROM started for one back to FROM. */
	private static void returned(Activity from, Activity picker) {
		// The picker's own intent is passed as the request, so the request code that FROM used
		// when starting it is matched.
		shadowOf(from).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/**
	 * Opens the exam picker through clickView and picks the second level's first subject. Leaving
	 * by the back button is what hands the choice back.
	 */
	private static void chooseExam(Activity from, int clickView) throws InterruptedException {
		from.findViewById(clickView).performClick();
		SelectExamLevelActivity exam = next(from, SelectExamLevelActivity.class);
		ExpandableListView list = (ExpandableListView) exam.findViewById(R.id.expandable_list);
		idleUntil(() -> list.getExpandableListAdapter() != null);
		assertNotNull(list.getExpandableListAdapter());
		if (!list.isGroupExpanded(1)) { // a choice made before shows its level open
			// the second level's first subject: group 0 and group 1 rows, then its children
			list.expandGroup(1);
			list.performItemClick(null, 2, 0);
		}
		exam.findViewById(R.id.title_back).performClick();
		returned(from, exam);
	}

	@Test
	public void aNewUserRegistersFromTheLauncherAndSignsInAgain() throws Exception {
		Store store = StandIn.start().store();
		StaticMemberUtils.clearlistChoice(); // a fresh process has no exam choice in memory
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // as on a device: declared screens only
		WelcomePhoneActivity splash = Robolectric.buildActivity(WelcomePhoneActivity.class).setup().get();
		// Advances the clock 2 s so the splash runs its delayed start of the tutorial.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		TutorialActivity tutorial = next(splash, TutorialActivity.class);
		ViewPager pager = (ViewPager) tutorial.findViewById(R.id.tutorial_pager);
		// The start button is used from the tutorial's last page.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		tutorial.findViewById(R.id.tutorial_start).performClick();
		LoginPreAcitivity entry = next(tutorial, LoginPreAcitivity.class);

		// 注册: the exam and the area, then 完成
		entry.findViewById(R.id.regiset_pre).performClick();
		RegistUserInfoActivity info = next(entry, RegistUserInfoActivity.class);
		chooseExam(info, R.id.lin_exam);
		assertEquals("招标采购从业人员", ((TextView) info.findViewById(R.id.Text_Exam)).getText().toString());
		info.findViewById(R.id.lin_Area).performClick();
		SelectPhoneAreaActivity area = next(info, SelectPhoneAreaActivity.class);
		ListView provinces = (ListView) area.findViewById(R.id.lv_provice);
		idleUntil(() -> provinces.getAdapter().getCount() > 0);
		// Province 2 and city 1 give 广东 深圳 here and the ids 3 and 302 checked after registration.
		// This depends on the order of the service's area list.
		shadowOf(provinces).performItemClick(2);
		shadowOf((ListView) area.findViewById(R.id.lv_city)).performItemClick(1);
		returned(info, area);
		assertEquals("广东 深圳", ((TextView) info.findViewById(R.id.Text_Area)).getText().toString());
		info.findViewById(R.id.btn_Regist).performClick();

		// the phone, the code sent to it and a password: the new account lands on the home screen
		RegistActivity regist = next(info, RegistActivity.class);
		((EditText) regist.findViewById(R.id.Edit_phone)).setText("13912345678");
		regist.findViewById(R.id.btn_verification_code).performClick();
		idleUntil(() -> store.lastSms("13912345678") != null);
		Matcher code = Pattern.compile("\\d{6}").matcher(store.lastSms("13912345678"));
		// The find result is not checked. If the text holds no six-digit run, group() throws and
		// the test fails here.
		code.find();
		((EditText) regist.findViewById(R.id.Edit_verification_code)).setText(code.group());
		((EditText) regist.findViewById(R.id.Edit_password)).setText("mypass88");
		regist.findViewById(R.id.btn_Regist).performClick();
		started(regist, MainActivity.class);
		// The phone number becomes the account's user name.
		Account a = store.accountByName("13912345678");
		assertEquals("5671", a.examSubjects);
		assertEquals(5670, a.subjectLevel);
		assertEquals(3, a.enterAreaId);
		assertEquals(302, a.cityId);

		// signing in again from the entry screen
		entry.findViewById(R.id.login_pre).performClick();
		LoginPhoneActivity login = next(entry, LoginPhoneActivity.class);
		((EditText) login.findViewById(R.id.Edit_UserName)).setText("13912345678");
		((EditText) login.findViewById(R.id.Edit_password)).setText("mypass88");
		login.findViewById(R.id.btn_login).performClick();
		started(login, MainActivity.class);

		// completing the profile (as after a new account's third-party sign-in) keeps its area
		IntentUtil.startPerfectUserInfoActivity(login);
		PerfectUserInfoActivity perfect = next(login, PerfectUserInfoActivity.class);
		((EditText) perfect.findViewById(R.id.edit_nick_name)).setText("新考生001");
		perfect.findViewById(R.id.lin_exam_area).performClick();
		SelectAreaActivity examArea = next(perfect, SelectAreaActivity.class);
		ListView areas = (ListView) examArea.findViewById(R.id.lv_area);
		idleUntil(() -> areas.getAdapter().getCount() > 0);
		// The first exam area is the one whose id, 1, is asserted at the end.
		shadowOf(areas).performItemClick(0);
		returned(perfect, examArea);
		// The exam chosen during registration keeps its level open, so this pass only goes back
		// without clicking.
		chooseExam(perfect, R.id.lin_exam_subject);
		perfect.findViewById(R.id.btn_complete).performClick();
		started(perfect, MainActivity.class);
		// `a` is the account the service updated, so the profile's area shows here directly.
		assertEquals(1, a.enterAreaId);
	}
}
