/*
 * Starts the app's screens with explicit intents, each method naming one target class. Most
 * methods either start the screen bare or copy every entry of the caller's bundle into the intent
 * with putExtras, so the screen receives exactly the keys the caller put in. Four methods build
 * their extras here: the gallery, the recommend page, the purchase list and the forum page. No
 * method adds FLAG_ACTIVITY_NEW_TASK, so Android expects the context to be an Activity rather than
 * the application context. All but one start without waiting for a result.
 */
package com.solvito.tiku.util;

import android.app.Activity;
import com.solvito.tiku.activity.AnswerCartActivity;
import com.solvito.tiku.activity.BigDataActivity;
import com.solvito.tiku.activity.BonusRecordActivity;
import com.solvito.tiku.activity.CapacityReportActivity;
import com.solvito.tiku.activity.CollectTwoActivity;
import com.solvito.tiku.activity.DisplayAnalysisActivity;
import com.solvito.tiku.activity.DisplayPapersActivity;
import com.solvito.tiku.activity.ErroExerciseRedoActivity;
import com.solvito.tiku.activity.ExamSprintActivity;
import com.solvito.tiku.activity.ExerciseActivity;
import com.solvito.tiku.activity.ExerciseHistoryActivity;
import com.solvito.tiku.activity.LoginActivity;
import com.solvito.tiku.activity.LoginPhoneActivity;
import com.solvito.tiku.activity.LoginPreAcitivity;
import com.solvito.tiku.activity.LuckyEventActivity;
import com.solvito.tiku.activity.MainActivity;
import com.solvito.tiku.activity.MyPurchaseListActivity;
import com.solvito.tiku.activity.NoteEditAcitvity;
import com.solvito.tiku.activity.NoteTwoTopicActivity;
import com.solvito.tiku.activity.PapersReportActivity;
import com.solvito.tiku.activity.PastExamActivity;
import com.solvito.tiku.activity.PastExamTwoActivity;
import com.solvito.tiku.activity.PerfectUserInfoActivity;
import com.solvito.tiku.activity.PhoneBindingActivity;
import com.solvito.tiku.activity.PhoneBindingSuccessActivity;
import com.solvito.tiku.activity.PhoneInforUpdateAcivity;
import com.solvito.tiku.activity.RealPapersActivity;
import com.solvito.tiku.activity.RegistUserInfoActivity;
import com.solvito.tiku.activity.RegistUserInfoMergeActivity;
import com.solvito.tiku.activity.SearchSubjectActivity;
import com.solvito.tiku.activity.SimulationPaperActivity;
import com.solvito.tiku.activity.SpacialExamActivity;
import com.solvito.tiku.activity.StandardReportAcitvity;
import com.solvito.tiku.activity.SuggestionActivity;
import com.solvito.tiku.activity.TutorialActivity;
import com.solvito.tiku.activity.UpScoreActivity;
import com.solvito.tiku.activity.PersonalEvaluationActivity;
import com.solvito.tiku.activity.PersonalInfoActivity;
import com.solvito.tiku.activity.AboutActivity;
import com.solvito.tiku.activity.AccountMessageActivity;
import com.solvito.tiku.activity.AppRecommmedActivity;
import com.solvito.tiku.activity.RankActivity;
import com.solvito.tiku.activity.WebviewActivity;
import com.solvito.tiku.alarm.AlarmListActivity;
import com.solvito.tiku.activity.CollectActivity;
import com.solvito.tiku.activity.ErrorActivity;
import com.solvito.tiku.activity.NoteTopicActivity;
import com.solvito.tiku.activity.HighFrequencyFragmentActivity;
import com.solvito.tiku.activity.MipacaActivity;
import com.solvito.tiku.activity.SyncBookActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import com.solvito.tiku.activity.PasswordResetActivity;
import com.solvito.tiku.activity.PhonePswResetVercodeActivity;
import com.solvito.tiku.activity.ResetPasswordActivity;
import com.solvito.tiku.activity.RetrievePasswordActivity;
import com.solvito.tiku.activity.SubmitAnswerActivity;

/**
 * Opens the app's screens: one start method a screen, with the extras that the screen reads.
 */
public class IntentUtil {

	/**
	 * Starts RetrievePasswordActivity with an intent that carries no extras.
	 */
	public static void startRetrievePasswordActivity(Context context) {
		context.startActivity(new Intent(context, RetrievePasswordActivity.class));
	}

	/**
	 * putExtras copies every entry of bundle into the intent, so SubmitAnswerActivity receives the
	 * caller's keys unchanged. Nothing is added or renamed here.
	 */
	public static void startSubmitAnserActivity(Context context, Bundle bundle) {
		Intent intent = new Intent(context, SubmitAnswerActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/**
	 * The bundle reaches ResetPasswordActivity as it is; the caller decides which keys it holds.
	 */
	public static void startResetPasswordActivity(Context context, Bundle bundle) {
		Intent intent = new Intent(context, ResetPasswordActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/**
	 * Starts PhonePswResetVercodeActivity with no extras.
	 */
	public static void startPhonePswResetVercodeActivity(Context context) {
		context.startActivity(new Intent(context, PhonePswResetVercodeActivity.class));
	}

	/**
	 * Opens PasswordResetActivity, a different class from the ResetPasswordActivity that
	 * startResetPasswordActivity opens, and passes no extras.
	 */
	public static void startPhonePswResetActivity(Context context) {
		context.startActivity(new Intent(context, PasswordResetActivity.class));
	}

	/**
	 * Opens SyncBookActivity with every entry of the caller's bundle.
	 */
	public static void startAsyncBookAcitvity(Context context, Bundle bundle) {
		Intent intent = new Intent(context, SyncBookActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/**
	 * HighFrequencyFragmentActivity gets the caller's bundle as its extras.
	 */
	public static void startHighFrequencyActivity(Context context, Bundle bundle) {
		Intent intent = new Intent(context, HighFrequencyFragmentActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/**
	 * Starts MipacaActivity with no extras.
	 */
	public static void startMipacaActivity(Context context) {
		context.startActivity(new Intent(context, MipacaActivity.class));
	}

	/**
	 * Opens CollectActivity with no extras.
	 */
	public static void startGetFavorActivity(Context context, String startTag) {
		context.startActivity(new Intent(context, CollectActivity.class));
	}

	/**
	 * Opens NoteTopicActivity with no extras.
	 */
	public static void startNoteTopicActivity(Context context, String startTag) {
		context.startActivity(new Intent(context, NoteTopicActivity.class));
	}

	/**
	 * ErrorActivity gets the caller's bundle as its extras.
	 */
	public static void startErrorActivity(Context context, Bundle bundle) {
		Intent intent = new Intent(context, ErrorActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/** Shows the picture of "previewURL" full screen, in the gallery. */
	public static void startPreviewPictureActivity(Context context, Bundle bundle) {
		// The gallery takes a list of paths and a start index. The single URL therefore becomes a
		// one-item list shown from index 0, with deleting turned off. A bundle without previewURL
		// puts null into the list, because getString returns null for a missing key.
		Intent intent = new Intent(context, com.solvito.tiku.activity.GalleryActivity.class);
		java.util.ArrayList<String> paths = new java.util.ArrayList<String>();
		paths.add(bundle.getString("previewURL"));
		intent.putStringArrayListExtra("paths", paths);
		intent.putExtra("index", 0);
		intent.putExtra("canDelete", false);
		context.startActivity(intent);
	}

	/**
	 * WebviewActivity gets the caller's bundle as it is. startRecommendActivity and
	 * startWeiSheQuActivity open the same screen but set Type themselves.
	 */
	public static void startWebViewActivity(Context context, Bundle bundle) {
		Intent intent = new Intent(context, WebviewActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	public static void startRecommendActivity(Context context) {
		// The only extra is Type set to "Recommend". Unlike startWeiSheQuActivity, no Url extra is
		// set here.
		Intent intent = new Intent(context, WebviewActivity.class);
		intent.putExtra("Type", "Recommend");
		context.startActivity(intent);
	}

	public static void startAppRecommmedActivity(Context context) {
		// Starts AppRecommmedActivity with no extras; it is a separate screen from the
		// WebviewActivity opened by startRecommendActivity.
		context.startActivity(new Intent(context, AppRecommmedActivity.class));
	}

	public static void startAboutActivity(Context context) {
		// Starts AboutActivity with no extras.
		context.startActivity(new Intent(context, AboutActivity.class));
	}

	public static void startAccountMessageAcivity(Context context) {
		// Starts AccountMessageActivity with no extras.
		context.startActivity(new Intent(context, AccountMessageActivity.class));
	}

	public static void startAlarmListActivity(Context context) {
		// AlarmListActivity lives in the alarm package rather than the activity package; it is
		// started with no extras.
		context.startActivity(new Intent(context, AlarmListActivity.class));
	}

	public static void startRankActivity(Context context) {
		// Starts RankActivity with no extras.
		context.startActivity(new Intent(context, RankActivity.class));
	}

	/** The user's profile: portrait, nickname, gender and password. */
	public static void startPersonalInfoActivity(Context context) {
		context.startActivity(new Intent(context, PersonalInfoActivity.class));
	}

	/** The user's evaluations of video analyses. */
	public static void startPersonalEvaluationActivity(Context context) {
		context.startActivity(new Intent(context, PersonalEvaluationActivity.class));
	}

	/** The home screen. */
	public static void startMainActivity(Context context) {
		// Starts MainActivity with no extras and no intent flags.
		context.startActivity(new Intent(context, MainActivity.class));
	}

	/** The first-run tutorial. */
	public static void startTutorialActivity(Context context) {
		context.startActivity(new Intent(context, TutorialActivity.class));
	}

	/** The entry screen: sign in or register. */
	public static void startLoginPreActivity(Context context) {
		context.startActivity(new Intent(context, LoginPreAcitivity.class));
	}

	/**
	 * Starts LoginActivity with no extras.
	 */
	public static void startLoginActivity(Context context) {
		context.startActivity(new Intent(context, LoginActivity.class));
	}

	/**
	 * Starts LoginPhoneActivity with no extras.
	 */
	public static void startLoginPhoneActivity(Context context) {
		context.startActivity(new Intent(context, LoginPhoneActivity.class));
	}

	/**
	 * Starts PerfectUserInfoActivity with no extras.
	 */
	public static void startPerfectUserInfoActivity(Context context) {
		context.startActivity(new Intent(context, PerfectUserInfoActivity.class));
	}

	/** The bundle holds HintPassword and, after a phone login, phoneUpdate. */
	public static void startRegistUserInfoActivity(Context context, Bundle bundle) {
		// The whole bundle is copied, so any keys beyond HintPassword and phoneUpdate pass through
		// as well.
		Intent intent = new Intent(context, RegistUserInfoActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/** The bundle holds HintPassword and, after a phone login, phoneUpdate. */
	public static void startRegistUserInfoMergeActivity(Context context, Bundle bundle) {
		Intent intent = new Intent(context, RegistUserInfoMergeActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/** The bundle holds phoneUpdate. */
	public static void startPhoneInforUpdateAcivity(Context context, Bundle bundle) {
		// As with the other bundle methods, every key is copied, not only phoneUpdate.
		Intent intent = new Intent(context, PhoneInforUpdateAcivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/**
	 * Starts PhoneBindingActivity with no extras.
	 */
	public static void startPhoneBindingActivity(Context context) {
		context.startActivity(new Intent(context, PhoneBindingActivity.class));
	}

	/**
	 * Starts PhoneBindingSuccessActivity with no extras.
	 */
	public static void startPhoneBindingSuccessActivity(Context context) {
		context.startActivity(new Intent(context, PhoneBindingSuccessActivity.class));
	}

	/** The suggestions screen (its tabs are UserSuggestionFragment and UserSuggestion2Fragment). */
	public static void startUserSuggestionActivity(Context context) {
		context.startActivity(new Intent(context, SuggestionActivity.class));
	}

	/** The past papers of the subject: SubjectID and DisplayTitle. */
	public static void startPastExamActivity(Context context, Bundle bundle) {
		// The bundle is copied whole, so keys other than SubjectID and DisplayTitle reach
		// PastExamActivity too.
		Intent intent = new Intent(context, PastExamActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/** The real papers by province ("真题模考"); the bundle (SubjectID, DisplayTitle) goes along. */
	public static void startRealPastExamActivity(Context context, Bundle bundle) {
		// Opens RealPapersActivity, not PastExamActivity, even though the method name speaks of a
		// past exam.
		Intent intent = new Intent(context, RealPapersActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/** A province's past papers: SubjectID, DisplayTitle, bAll and AreaID. */
	public static void startPastExamTwoActivity(Context context, Bundle bundle) {
		// Every key of the bundle, including bAll and AreaID, reaches PastExamTwoActivity
		// unchanged.
		Intent intent = new Intent(context, PastExamTwoActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/** Answering a paper; the bundle holds SubjectID, PaperId, ExamType, ParseMark, DisplayTitle and the like. */
	public static void startDisplayPapersAcitvity(Context context, Bundle bundle) {
		// Starts the paper without asking for a result. When the caller must learn that the paper
		// screen has closed, use startDisplayPapersForAcitvity instead.
		Intent intent = new Intent(context, DisplayPapersActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/** Answering a paper for a result: request code 546, on which the caller reloads its lists. */
	public static void startDisplayPapersForAcitvity(Activity activity, Bundle bundle) {
		Intent intent = new Intent(activity, DisplayPapersActivity.class);
		intent.putExtras(bundle);
		// The caller's onActivityResult must check for 546. The result comes back only because an
		// Activity, not a plain Context, starts the screen.
		activity.startActivityForResult(intent, 546);
	}

	public static void startDisplayAnalysisActivity(Context context, Bundle bundle) {
		// DisplayAnalysisActivity gets the caller's bundle as its extras.
		Intent intent = new Intent(context, DisplayAnalysisActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/** The answer card: ExamType, SourcePName and ClassType. */
	public static void startAnserCartActivity(Context context, Bundle bundle) {
		// Every key of the bundle reaches AnswerCartActivity, not only the three listed.
		Intent intent = new Intent(context, AnswerCartActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/** A paper's report: ExamType, ExamSiteId, PaperID, SubjectID, ParseMark, UserExamPaperId, DisplayTitle, IsExercise. */
	public static void startPapersReportActivity(Context context, Bundle bundle) {
		// PapersReportActivity receives the bundle as given; keys missing from it are simply
		// absent in the intent.
		Intent intent = new Intent(context, PapersReportActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	public static void startCapacityReportActivity(Context context, Bundle bundle) {
		// CapacityReportActivity gets the caller's bundle as its extras.
		Intent intent = new Intent(context, CapacityReportActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/** The ability report of the subject: SubjectID, DisplayTitle, ExamType. */
	public static void startStandardReportAcitvity(Context context, Bundle bundle) {
		// StandardReportAcitvity receives the whole bundle.
		Intent intent = new Intent(context, StandardReportAcitvity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/** Writing or editing the note of a question. */
	public static void startNoteEditAcitvity(Context context, Bundle bundle) {
		// NoteEditAcitvity receives whichever keys the caller put into the bundle.
		Intent intent = new Intent(context, NoteEditAcitvity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	public static void startExerciseActivity(Context context) {
		// Starts ExerciseActivity with no extras.
		context.startActivity(new Intent(context, ExerciseActivity.class));
	}

	public static void startExerciseHistoryActivity(Context context, String tag) {
		// Starts ExerciseHistoryActivity with no extras.
		context.startActivity(new Intent(context, ExerciseHistoryActivity.class));
	}

	public static void startSpacialExamActivity(Context context, Bundle bundle) {
		// SpacialExamActivity gets the caller's bundle as its extras.
		Intent intent = new Intent(context, SpacialExamActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	public static void startExamSprintAcitvity(Context context, Bundle bundle) {
		// ExamSprintActivity gets the caller's bundle as its extras.
		Intent intent = new Intent(context, ExamSprintActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/**
	 * Starts SearchSubjectActivity with no extras.
	 */
	public static void startSearchSubjectActivity(Context context) {
		context.startActivity(new Intent(context, SearchSubjectActivity.class));
	}

	/** The mock papers: SubjectID, DisplayTitle. */
	public static void startSimulationPaperActivity(Context context, Bundle bundle) {
		// The whole bundle is copied, so SimulationPaperActivity sees every key the caller set.
		Intent intent = new Intent(context, SimulationPaperActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	public static void startBigDataActivity(Context context, Bundle bundle) {
		// BigDataActivity gets the caller's bundle as its extras.
		Intent intent = new Intent(context, BigDataActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	public static void startUpScoreActivity(Context context, Bundle bundle) {
		// UpScoreActivity gets the caller's bundle as its extras.
		Intent intent = new Intent(context, UpScoreActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/** The wrong-answer practice ("错题练习"). */
	public static void startErrorExerciseAcitvity(Context context, Bundle bundle) {
		// Opens ErroExerciseRedoActivity with the caller's bundle. startErroExerciseRedoActivity
		// opens the same screen with no extras.
		Intent intent = new Intent(context, ErroExerciseRedoActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	public static void startErroExerciseRedoActivity(Context context, String startTag) {
		// Opens the same screen as startErrorExerciseAcitvity, but without extras.
		context.startActivity(new Intent(context, ErroExerciseRedoActivity.class));
	}

	public static void startGetFavorTwoActivity(Context context, String startTag) {
		// Opens CollectTwoActivity with no extras.
		context.startActivity(new Intent(context, CollectTwoActivity.class));
	}

	public static void startNoteTopicTwoActivity(Context context, String startTag) {
		// Opens NoteTwoTopicActivity with no extras.
		context.startActivity(new Intent(context, NoteTwoTopicActivity.class));
	}

	/** The questions bought, titled with title. */
	public static void startMyPurchaseActivity(Context context, String title) {
		Intent intent = new Intent(context, MyPurchaseListActivity.class);
		// The title arrives as the string extra "title"; a null title is stored as a null extra.
		intent.putExtra("title", title);
		context.startActivity(intent);
	}

	/** The lucky-draw page: LuckyURL. */
	public static void startLuckyEventActivity(Context context, Bundle bundle) {
		// LuckyEventActivity receives the whole bundle, not only LuckyURL.
		Intent intent = new Intent(context, LuckyEventActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/** The prizes: bIsMyBonus, userid and tag. */
	public static void startBonusRecordActivity(Context context, Bundle bundle) {
		// BonusRecordActivity receives every key of the bundle, including bIsMyBonus, userid and
		// tag.
		Intent intent = new Intent(context, BonusRecordActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/** The micro-community, a web page (SheQuURL) shown as the forum. */
	public static void startWeiSheQuActivity(Context context, Bundle bundle) {
		// Only SheQuURL is taken from the bundle and passed on as Url, alongside Type "Forum";
		// every other key of the bundle is dropped. A bundle without SheQuURL leaves Url null.
		Intent intent = new Intent(context, WebviewActivity.class);
		intent.putExtra("Type", "Forum");
		intent.putExtra("Url", bundle.getString("SheQuURL"));
		context.startActivity(intent);
	}
}
