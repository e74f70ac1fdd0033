package com.solvito.tiku.util;

import com.solvito.tiku.activity.PersonalEvaluationActivity;
import com.solvito.tiku.activity.PersonalInfoActivity;
import com.solvito.tiku.activity.PersonalTalkActivity;
import com.solvito.tiku.activity.SendTopicActivity;
import com.solvito.tiku.community.BadgeActivity;
import com.solvito.tiku.chapter.ChapterActivity;
import com.solvito.tiku.chapter.ChapterBuyActivity;
import com.solvito.tiku.activity.AboutActivity;
import com.solvito.tiku.activity.AccountMessageActivity;
import com.solvito.tiku.activity.AppRecommmedActivity;
import com.solvito.tiku.activity.RankActivity;
import com.solvito.tiku.activity.WebviewActivity;
import com.solvito.tiku.alarm.AlarmListActivity;
import com.solvito.tiku.activity.AnalysisFeedBackActivity;
import com.solvito.tiku.activity.PaperFeedBackActivity;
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

	public static void startRetrievePasswordActivity(Context context) {
		context.startActivity(new Intent(context, RetrievePasswordActivity.class));
	}

	public static void startSubmitAnserActivity(Context context, Bundle bundle) {
		Intent intent = new Intent(context, SubmitAnswerActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	public static void startResetPasswordActivity(Context context, Bundle bundle) {
		Intent intent = new Intent(context, ResetPasswordActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	public static void startPhonePswResetVercodeActivity(Context context) {
		context.startActivity(new Intent(context, PhonePswResetVercodeActivity.class));
	}

	public static void startPhonePswResetActivity(Context context) {
		context.startActivity(new Intent(context, PasswordResetActivity.class));
	}

	public static void startAsyncBookAcitvity(Context context, Bundle bundle) {
		Intent intent = new Intent(context, SyncBookActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	public static void startHighFrequencyActivity(Context context, Bundle bundle) {
		Intent intent = new Intent(context, HighFrequencyFragmentActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	public static void startMipacaActivity(Context context) {
		context.startActivity(new Intent(context, MipacaActivity.class));
	}

	public static void startGetFavorActivity(Context context, String startTag) {
		context.startActivity(new Intent(context, CollectActivity.class));
	}

	public static void startNoteTopicActivity(Context context, String startTag) {
		context.startActivity(new Intent(context, NoteTopicActivity.class));
	}

	public static void startErrorActivity(Context context, Bundle bundle) {
		Intent intent = new Intent(context, ErrorActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	public static void startPaperFeedBackActivity(Context context, Bundle bundle) {
		Intent intent = new Intent(context, PaperFeedBackActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	public static void startAnalysisFeedBackActivity(Context context, Bundle bundle) {
		Intent intent = new Intent(context, AnalysisFeedBackActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/** Shows the picture of "previewURL" full screen, in the gallery. */
	public static void startPreviewPictureActivity(Context context, Bundle bundle) {
		Intent intent = new Intent(context, com.solvito.tiku.activity.GalleryActivity.class);
		java.util.ArrayList<String> paths = new java.util.ArrayList<String>();
		paths.add(bundle.getString("previewURL"));
		intent.putStringArrayListExtra("paths", paths);
		intent.putExtra("index", 0);
		intent.putExtra("canDelete", false);
		context.startActivity(intent);
	}

	public static void startWebViewActivity(Context context, Bundle bundle) {
		Intent intent = new Intent(context, WebviewActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	public static void startRecommendActivity(Context context) {
		Intent intent = new Intent(context, WebviewActivity.class);
		intent.putExtra("Type", "Recommend");
		context.startActivity(intent);
	}

	public static void startAppRecommmedActivity(Context context) {
		context.startActivity(new Intent(context, AppRecommmedActivity.class));
	}

	public static void startAboutActivity(Context context) {
		context.startActivity(new Intent(context, AboutActivity.class));
	}

	public static void startAccountMessageAcivity(Context context) {
		context.startActivity(new Intent(context, AccountMessageActivity.class));
	}

	public static void startAlarmListActivity(Context context) {
		context.startActivity(new Intent(context, AlarmListActivity.class));
	}

	public static void startRankActivity(Context context) {
		context.startActivity(new Intent(context, RankActivity.class));
	}

	/**
	 * The chapter course screen (videos and handouts), as "考点串讲" of the purchase list opens it.
	 */
	public static void startChapterActivity(Context context) {
		Intent intent = new Intent(context, ChapterActivity.class);
		context.startActivity(intent);
	}

	/**
	 * The bought chapter courses; index 0 opens the video tab, 1 the handout tab.
	 */
	public static void startChapterBuyActivity(Context context, int index) {
		Intent intent = new Intent(context, ChapterBuyActivity.class);
		intent.putExtra("index", index);
		context.startActivity(intent);
	}

	/** The user's profile: portrait, nickname, gender and password. */
	public static void startPersonalInfoActivity(Context context) {
		context.startActivity(new Intent(context, PersonalInfoActivity.class));
	}

	/** The user's evaluations of video analyses. */
	public static void startPersonalEvaluationActivity(Context context) {
		context.startActivity(new Intent(context, PersonalEvaluationActivity.class));
	}

	/** The dialog under an answer: the bundle holds ReplyId, AskId, UserId (the asker), AskState and ReplyUserId. */
	public static void startPersonalTalkActivity(Context context, Bundle bundle) {
		Intent intent = new Intent(context, PersonalTalkActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/** Writes a new post in the topic with the id topicId. */
	public static void startSendTopicActivity(Context context, String topicId) {
		Intent intent = new Intent(context, SendTopicActivity.class);
		intent.putExtra("id", topicId);
		context.startActivity(intent);
	}

	/** The badges of the user with the id userId. */
	public static void startBadgeActivity(Context context, int userId) {
		Intent intent = new Intent(context, BadgeActivity.class);
		intent.putExtra("UserID", userId);
		context.startActivity(intent);
	}
}
