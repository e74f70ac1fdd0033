package com.solvito.tiku.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.activity.WebviewActivity;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.AdIntentType;
import com.solvito.tiku.info.AddPostInfo;
import com.solvito.tiku.info.PaperAnswerCartInfo;
import com.solvito.tiku.info.PaperInfo;
import com.solvito.tiku.info.PaperQuestionKeyValueInfo;
import com.solvito.tiku.info.PaperXiaoTiInfo;
import com.solvito.tiku.info.PapersAnalysisUserAnswerInfo;
import com.solvito.zhaobiao.R;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers shared by the screens: background tasks, network state, request signing, the answer
 * card and answer submission of the open paper, formatting, and small view chores.
 */
public class Utils {
	/** Client name that the request signatures are built with. */
	private static final String SECURE_KEY = "exam8(566)_android";

	/**
	 * Cached pool: each task starts at once on an idle thread or a new one, with no bound and no
	 * set order.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool();

	/** States of a question on the answer card (PaperAnswerCartInfo.answerState). */
	private static final int CART_UNANSWERED = 0;
	private static final int CART_ANSWERED = 1;
	private static final int CART_RIGHT = 2;
	private static final int CART_WRONG = 3;

	/** Pictures in lists and posts. */
	public static DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
			.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	/** User portraits, drawn round. */
	public static DisplayImageOptions optionshead = new DisplayImageOptions.Builder().cacheInMemory(true)
			.cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(360)).build();
	/** User portraits of the newer screens, with rounded corners. */
	public static DisplayImageOptions optionNewHead = new DisplayImageOptions.Builder().cacheInMemory(true)
			.cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(12)).build();
	/** Badges, small and often repeated. */
	public static DisplayImageOptions Badgeoptions = new DisplayImageOptions.Builder().cacheInMemory(true)
			.cacheOnDisk(true).build();
	/** Pictures that are only loaded into a listener, so they are not kept in memory. */
	public static DisplayImageOptions optionsnull = new DisplayImageOptions.Builder().cacheOnDisk(true).build();
	/** Pictures of community posts, with rounded corners. */
	public static DisplayImageOptions optionsCommunity = new DisplayImageOptions.Builder().cacheInMemory(true)
			.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(8))
			.build();
	/** Advert pictures, which change often, so they are not kept on disk. */
	public static DisplayImageOptions optionAd = new DisplayImageOptions.Builder().cacheInMemory(true).build();

	/** Runs the task on the shared pool of worker threads. */
	public static void executeTask(Runnable runnable) {
		executor.execute(runnable);
	}

	public static void sleep(long millis) {
		try {
			// An interrupt is only logged. The thread's interrupted flag stays cleared, so callers
			// do not see it.
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The signature that goes at the end of a request address: "&SecureCode=" and the upper-case
	 * MD5 of the client name and the service method the request calls.
	 */
	public static String buildSecureCode(String method) {
		// The signed text is the client name, "$", the method, "$". Changing any part changes
		// every signature.
		return "&SecureCode=" + md5EncryptStr(SECURE_KEY + "$" + method + "$", true);
	}

	/** MD5 of the UTF-8 text as 32 hex digits, upper case or lower case. */
	public static String md5EncryptStr(String str, boolean upperCase) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff gives 0 to 255, so each byte is exactly two digits, e.g. 10 gives "0a"
				// or "0A".
				hex.append(String.format(upperCase ? "%02X" : "%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Percent-encodes the characters of an address that may not stand in it as they are (spaces
	 * and non-ASCII text such as Chinese search words or names), leaving the rest as it is.
	 */
	public static String getURL(String url) {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			// Spaces become %20, not the "+" that URLEncoder would give.
			if (c == ' ') {
				result.append("%20");
			} else if (c > 0x7f) {
				try {
					result.append(URLEncoder.encode(String.valueOf(c), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					throw new IllegalStateException(e);
				}
			} else {
				result.append(c);
			}
		}
		return result.toString();
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, which gives 5.
		return (int) (dpValue * scale + 0.5f);
	}

	public static boolean isNetConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A network that exists but is not connected yet counts as offline.
		return info != null && info.isConnected();
	}

	/** Type name of the active network, such as "WIFI" or "MOBILE"; "" when there is none. */
	public static String getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected())
			return "";
		return info.getTypeName();
	}

	/** Gives the back button of a title bar the arrow of the current day or night mode. */
	public static void refeshBackView(Context context, TextView backView) {
		Drawable drawable = context.getResources().getDrawable(
				ConfigExam.bNightMode ? R.drawable.back_night : R.drawable.back);
		backView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
	}

	/** Moves the focus into the text field and opens the keyboard for it. */
	public static void setEditFocuse(View container, EditText editText) {
		// Focusable first, since requestFocus does nothing on a view that cannot take focus.
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		editText.setSelection(editText.getText().length());
		InputMethodManager imm = (InputMethodManager) container.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void hideSoftInputFromWindow(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view == null)
			view = activity.getWindow().getDecorView();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/** The subject the user practises (1 is the essay subject, which has no statistics). */
	public static int getCurrentSubjectId() {
		return ExamApplication.getSubjectID();
	}

	/** The area picked last, province and city. */
	public static String getAreaName() {
		String city = ExamApplication.getCityName();
		// TextUtils.isEmpty covers both null and "".
		if (TextUtils.isEmpty(city))
			return ExamApplication.getProvince();
		return ExamApplication.getProvince() + " " + city;
	}

	/** Mainland mobile number: 11 digits starting with 1 and 3 to 9. */
	public static boolean isMobile(String mobile) {
		// matches needs the whole string to fit, so spaces or a +86 prefix fail.
		return mobile != null && mobile.matches("1[3-9]\\d{9}");
	}

	/** Nick names that are mobile numbers are shown with the middle four digits hidden. */
	public static String formatNickName(String nickName) {
		if (nickName == null)
			return "";
		if (isMobile(nickName))
			return nickName.substring(0, 3) + "****" + nickName.substring(7);
		return nickName;
	}

	/** Client version of a post as shown under it, e.g. "V2.3". */
	public static String formatVersion(String version) {
		if (TextUtils.isEmpty(version))
			return "";
		return "V" + version;
	}

	/** Text size in sp for the size step chosen on the paper screens (0 small, 1 middle, 2 large). */
	public static float getTypeFaceSize(int sizeMode) {
		// Any other step, unknown ones included, gets the small size.
		switch (sizeMode) {
		case 1:
			return 18;
		case 2:
			return 20;
		default:
			return 16;
		}
	}

	/** Scale of question pictures for the size step, matching getTypeFaceSize. */
	public static float getPicFaceSize(int sizeMode) {
		// 16 sp is scale 1, so step 2 gives 20 / 16 = 1.25.
		return getTypeFaceSize(sizeMode) / 16;
	}

	/** Scale of question pictures for the screen width, pictures being made for 480 pixels. */
	public static float getPicSizeByScreen(int screenWidth) {
		// A 720-pixel screen gives 1.5.
		return screenWidth / 480f;
	}

	public static String getStrQuestionTyple(int questionTypeId) {
		switch (questionTypeId) {
		case 10:
			return "单选题";
		case 20:
			return "多选题";
		case 35:
			return "不定项选择题";
		case 50:
			return "主观题";
		// An unknown type id gives "".
		default:
			return "";
		}
	}

	/** Seconds counted, as "HH:mm:ss". */
	public static String timeUtil(String seconds) {
		// A non-number throws NumberFormatException. Hours are not wrapped: 90061 gives 25:01:01.
		int total = Integer.parseInt(seconds);
		return String.format("%02d:%02d:%02d", total / 3600, total / 60 % 60, total % 60);
	}

	/** Length in milliseconds of an audio clip from start to end, both "minutes:seconds". */
	public static int getMills(String start, String end) {
		return toMills(end) - toMills(start);
	}

	private static int toMills(String time) {
		String[] parts = time.split(":");
		// "2:05" is 125,000 ms. A text without ":" throws, and an end before the start gives a
		// negative length.
		return (Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1])) * 1000;
	}

	/** A date written in the format, in milliseconds since 1970; 0 when it does not parse. */
	public static long date2TimeStamp2(String date, String format) {
		try {
			// Parsed in the device's default locale and time zone. Only a ParseException gives 0;
			// a bad pattern throws.
			return new SimpleDateFormat(format).parse(date).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/** Byte count for display, e.g. "1.50G", "320.00M", "12.00K", "100B". */
	public static String blockSizeFormat(long size) {
		// 1024L keeps the product out of int overflow. 1,610,612,736 gives "1.50G". The decimal
		// separator follows the default locale.
		if (size >= 1024L * 1024 * 1024)
			return String.format("%.2fG", size / (1024f * 1024 * 1024));
		if (size >= 1024L * 1024)
			return String.format("%.2fM", size / (1024f * 1024));
		if (size >= 1024)
			return String.format("%.2fK", size / 1024f);
		return size + "B";
	}

	/** Turns full-width characters into their half-width forms (the full-width space into a space). */
	public static String ToDBC(String input) {
		if (input == null)
			return null;
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == '\u3000') {
				c[i] = ' ';
			} else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
				c[i] = (char) (c[i] - 0xFEE0);
			}
		}
		return new String(c);
	}

	/** Value of a meta-data entry of the application in the manifest; null when absent. */
	public static String getMetaValue(Context context, String metaKey) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// Any value type is turned into text, e.g. an integer gives its digits.
			if (info.metaData == null || info.metaData.get(metaKey) == null)
				return null;
			return String.valueOf(info.metaData.get(metaKey));
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** Version name of the app, as shown to the user. */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** Version code of the app, as sent to the server. */
	public static int getVersionNumber(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * Address other apps may open the file with, through the app's FileProvider (authority: the
	 * package name + ".fileprovider").
	 */
	public static Uri getUriForFile(Context context, File file) {
		// The authority and the file's folder must match a provider in the manifest, or
		// FileProvider throws IllegalArgumentException.
		return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
	}

	/** Writes the picture as JPEG, lowering the quality until it is at most 300 KB (or 20%). */
	public static void compressBmpToFile(Bitmap bmp, File file) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Steps of 10 from 100: at most 8 tries, stopping at 20 even above 300 KB. The size counts
		// whole KB, so 307,500 bytes (300 KB) passes.
		while (baos.toByteArray().length / 1024 > 300 && quality > 20) {
			baos.reset();
			quality -= 10;
			bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		try {
			// Missing folders are created first.
			file.getParentFile().mkdirs();
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(baos.toByteArray());
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Downloads a picture; null when it cannot be loaded. Network work, so off the main thread. */
	public static Bitmap getBitMBitmap(String url) {
		try {
			// The stream is closed whether decoding works or not. Data that is no picture also
			// decodes to null.
			InputStream in = new HttpDownload().getInputStreamFromURL(url);
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The app's QR code picture that shared screenshots carry. */
	public static Bitmap getQRCodeImage(Context context) {
		Drawable drawable = context.getResources().getDrawable(R.drawable.share_qrcode);
		// Sized by the drawable's intrinsic size for the current density.
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/** Level icon for a level text such as "Lv3": the number in it picks the icon, 1 to 6. */
	public static int getDrawable(String levelFormat) {
		int[] icons = { R.drawable.user_level_1, R.drawable.user_level_2, R.drawable.user_level_3,
				R.drawable.user_level_4, R.drawable.user_level_5, R.drawable.user_level_6 };
		// Non-digits are dropped: "Lv3" gives 3, "Lv12" gives 12 and so icon 6. More than two
		// digits means the top level, which also keeps parseInt from overflowing.
		String digits = levelFormat == null ? "" : levelFormat.replaceAll("\\D", "");
		int level = 1;
		if (digits.length() > 0)
			level = digits.length() > 2 ? icons.length : Integer.parseInt(digits);
		// Clamped to 1..6, so "Lv0", null or a text without digits gives icon 1.
		return icons[Math.max(1, Math.min(level, icons.length)) - 1];
	}

	/** Reward mark of a question by its reward points: up to 10, up to 50, more. */
	public static int getRewardDrawable(int rewardScore) {
		// Bounds are inclusive: 10 is small, 11 to 50 is middle, 51 and up is large.
		if (rewardScore <= 10)
			return R.drawable.reward_small;
		if (rewardScore <= 50)
			return R.drawable.reward_middle;
		return R.drawable.reward_large;
	}

	/** Free bytes on the external storage. */
	public static long getAvailSdcardDir() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Long counts keep large storage from overflowing.
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}

	/** Bytes of the chapter videos downloaded in full, from the download table of DataSetVadio. */
	public static long getDownloadSizeBySql() {
		File dbFile = ExamApplication.getInstance().getDatabasePath("vadio_download.db");
		// Checked first, since opening a missing file read-only fails instead of creating it.
		if (!dbFile.exists())
			return 0;
		SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try {
			// chapterSize is in KB.
			Cursor cursor = db.rawQuery("SELECT SUM(chapterSize) FROM downloadinfo WHERE status = ?",
					new String[] { "400" });
			try {
				// SUM over no rows is NULL, which getDouble reads as 0. KB times 1024 gives bytes,
				// e.g. 2048.5 KB is 2,097,664.
				return cursor.moveToFirst() ? (long) (cursor.getDouble(0) * 1024) : 0;
			} finally {
				cursor.close();
			}
		} finally {
			db.close();
		}
	}

	/** Checks for a newer version of the app, offering it in a dialog when there is one. */
	public static void MonitorVision(final Activity activity) {
		// Auto popup is off, so the listener decides, and a finishing activity gets no dialog.
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				// 0: a newer version exists.
				if (updateStatus == 0 && !activity.isFinishing())
					UmengUpdateAgent.showUpdateDialog(activity, updateInfo);
			}
		});
		UmengUpdateAgent.update(activity);
	}

	/** Opens the address of an advert in the web page screen. */
	public static void startActivityFromAd(Activity activity, int adType, AdIntentType adIntentType) {
		// Source 1: the home bar.
		startActivityFromAd(activity, adType, adIntentType, 1);
	}

	/**
	 * Opens the address of an advert in the web page screen. Every advert type is a web page here;
	 * source tells where the advert was tapped (1 home bar, 2 home dialog).
	 */
	public static void startActivityFromAd(Context context, int adType, AdIntentType adIntentType, int source) {
		Intent intent = new Intent(context, WebviewActivity.class);
		intent.putExtra("Type", "Ad");
		intent.putExtra("Url", adIntentType.adUrl);
		intent.putExtra("Title", adIntentType.displayTitle);
		// Starting from a context that is no activity needs a new task.
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/* ---------- practice counter for the rating prompt ---------- */

	private static String countKey() {
		// Keyed by user id, so each account on the device counts on its own.
		return ExamApplication.getAccountInfo().userId + "CountIncrease";
	}

	/** Counts one more submitted paper of the user. */
	public static void CountIncrease() {
		MySharedPreferences preferences = MySharedPreferences.getMySharedPreferences(ExamApplication.getInstance());
		// Counts are only added here and reset to 0 by clearPraiseNumber.
		preferences.setIntValue(countKey(), preferences.getIntValue(countKey(), 0) + 1);
	}

	/** Whether the user has submitted at least interval papers since the counter was cleared. */
	public static boolean praiseDialog(int interval) {
		return MySharedPreferences.getMySharedPreferences(ExamApplication.getInstance()).getIntValue(
				countKey(), 0) >= interval;
	}

	public static void clearPraiseNumber() {
		MySharedPreferences.getMySharedPreferences(ExamApplication.getInstance()).setIntValue(countKey(), 0);
	}

	/* ---------- the open paper ---------- */

	/** Drops the paper held in StaticMemberUtils, so the next paper screen loads afresh. */
	public static void ClearPapersCache() {
		StaticMemberUtils.setPaperXiaoTiInfoList(null);
		StaticMemberUtils.setPaperMap(null);
	}

	private static boolean isQuestion(PaperXiaoTiInfo info) {
		// Answer card and description pages are not questions. They never count, are never
		// submitted and never appear on the card.
		return !info.isIsAnswerCart() && !info.isIsDeDescription();
	}

	private static String getUserAnswer(PaperXiaoTiInfo info, Map<String, Object> paperMap) {
		// User answers are stored under the question id as text.
		Object answer = paperMap.get(info.getQuestionId() + "");
		return answer == null ? "" : answer.toString();
	}

	/** Whether a question of the paper is still unanswered (the user is then asked to confirm). */
	public static boolean checkPaperAnswer(List<PaperXiaoTiInfo> list, Map<String, Object> paperMap) {
		for (PaperXiaoTiInfo info : list) {
			if (isQuestion(info) && getUserAnswer(info, paperMap).length() == 0)
				return true;
		}
		return false;
	}

	/**
	 * The answers of the paper as submitted: {"Answers":{"AnswerList":[{"QuestionId":..,
	 * "AnswerDuration":seconds,"Options":"A,C"}, ...]}}, one entry per question, "" for an
	 * unanswered one.
	 */
	@SuppressWarnings("unchecked")
	public static String getSubmitPapersJeson(List<PaperXiaoTiInfo> list, Map<String, Object> paperMap) {
		JSONArray answerList = new JSONArray();
		try {
			for (PaperXiaoTiInfo info : list) {
				if (!isQuestion(info))
					continue;
				String answer = getUserAnswer(info, paperMap);
				// The options are joined in their order on the page.
				List<PaperQuestionKeyValueInfo> keys = (List<PaperQuestionKeyValueInfo>) paperMap.get("key_value"
						+ info.toString());
				if (keys != null && answer.length() > 0) {
					StringBuilder options = new StringBuilder();
					for (PaperQuestionKeyValueInfo key : keys) {
						// Every option key found anywhere in the stored answer is taken: "CA" with
						// options A to D gives "A,C". Without an option list the answer is sent as
						// stored.
						if (answer.indexOf(key.getKey()) != -1) {
							if (options.length() > 0)
								options.append(',');
							options.append(key.getKey());
						}
					}
					answer = options.toString();
				}
				Object duration = paperMap.get("questions_time" + info.getQuestionId());
				JSONObject item = new JSONObject();
				item.put("QuestionId", info.getQuestionId());
				// Seconds spent on the question; 0 when none were recorded.
				item.put("AnswerDuration", duration == null ? 0 : duration);
				item.put("Options", answer);
				answerList.put(item);
			}
			JSONObject answers = new JSONObject();
			answers.put("AnswerList", answerList);
			JSONObject result = new JSONObject();
			result.put("Answers", answers);
			return result.toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static boolean isSectioned(int examType) {
		return examType == 1 || examType == 2 || examType == 16 || examType == 29 || examType == 35;
	}

	/**
	 * Fills the answer card: parentList gets the group names in order and cartMap each group's
	 * questions. Past and mock papers (exam types 1, 2, 16, 29, 35) are grouped by their sections,
	 * other practice is one group named "". Each question is answered or unanswered.
	 */
	public static void initPaperAnswerCartMember(List<PaperXiaoTiInfo> list, List<String> parentList,
			Map<String, List<PaperAnswerCartInfo>> cartMap, Map<String, Object> paperMap, int examType) {
		initCart(list, parentList, cartMap, paperMap, examType, false);
	}

	/**
	 * As initPaperAnswerCartMember, but each question is right, wrong or unanswered, by the
	 * user's answers that the analysis loaded.
	 */
	public static void initPaperAnalysisCartMember(List<PaperXiaoTiInfo> list, List<String> parentList,
			Map<String, List<PaperAnswerCartInfo>> cartMap, Map<String, Object> paperMap, int examType) {
		initCart(list, parentList, cartMap, paperMap, examType, true);
	}

	private static void initCart(List<PaperXiaoTiInfo> list, List<String> parentList,
			Map<String, List<PaperAnswerCartInfo>> cartMap, Map<String, Object> paperMap, int examType,
			boolean analysis) {
		for (PaperXiaoTiInfo info : list) {
			if (!isQuestion(info))
				continue;
			// A question without a short title falls into the "" group, even in a sectioned paper.
			String group = isSectioned(examType) && info.getShortTitle() != null ? info.getShortTitle() : "";
			List<PaperAnswerCartInfo> groupList = cartMap.get(group);
			// Groups keep the order of their first question, and parentList gets each name once.
			// The maps are added to, not cleared.
			if (groupList == null) {
				groupList = new ArrayList<PaperAnswerCartInfo>();
				cartMap.put(group, groupList);
				parentList.add(group);
			}
			PaperAnswerCartInfo cartInfo = new PaperAnswerCartInfo();
			cartInfo.qustionId = info.getQuestionId();
			cartInfo.orderNumber = info.getOrderNumber();
			if (analysis) {
				PapersAnalysisUserAnswerInfo userAnswer = (PapersAnalysisUserAnswerInfo) paperMap
						.get("analysis__UserAnswer" + info.getRealQuestionId());
				if (userAnswer == null || TextUtils.isEmpty(userAnswer.getUserAnswer()))
					cartInfo.answerState = CART_UNANSWERED;
				else
					cartInfo.answerState = userAnswer.getIsState() == 0 ? CART_WRONG : CART_RIGHT;
			} else {
				cartInfo.answerState = getUserAnswer(info, paperMap).length() == 0 ? CART_UNANSWERED
						: CART_ANSWERED;
			}
			groupList.add(cartInfo);
		}
	}

	/** Whether every question of a report's answer card was answered right. */
	public static boolean isAllRight(List<PaperAnswerCartInfo> list) {
		// An empty list counts as all right.
		for (PaperAnswerCartInfo info : list) {
			if (info.answerState != CART_RIGHT)
				return false;
		}
		return true;
	}

	/**
	 * How many questions of the set are left after the paper just done: the count left before it
	 * (ExamApplication.shengYuTiShu) less the questions of the open paper, not below 0. A count
	 * below 0 means unknown and is returned as it is.
	 */
	public static int getRemainQuestion(int remainBefore) {
		if (remainBefore < 0)
			return remainBefore;
		int done = 0;
		List<PaperXiaoTiInfo> list = StaticMemberUtils.getPaperXiaoTiInfoList();
		if (list != null) {
			for (PaperXiaoTiInfo info : list) {
				if (isQuestion(info))
					done++;
			}
		}
		// 30 left before and 40 questions done gives 0.
		return Math.max(0, remainBefore - done);
	}

	/** Whether the user opened the analysis of a question in the analysis mode of the open paper. */
	public static boolean ScanQuestionState() {
		Map<String, Object> paperMap = StaticMemberUtils.getPaperMap();
		if (paperMap == null)
			return false;
		for (String key : paperMap.keySet()) {
			// Analysis-mode keys are "analysis_modle" followed by the question id.
			if (key.startsWith("analysis_modle"))
				return true;
		}
		return false;
	}

	/**
	 * Saves, as progress (not as a submitted paper), which questions of the open paper the user
	 * viewed in the analysis mode: each such question goes with the answer "z" in the form of
	 * getSubmitPapersJeson. Then sends handler 136 when saved, 153 when not.
	 */
	public static void submitAnalysisPapers(final Handler handler, final Activity activity) {
		// The map is read now, on the caller's thread. If it is null, the task fails and sends
		// 153.
		final Map<String, Object> paperMap = StaticMemberUtils.getPaperMap();
		executeTask(new Runnable() {

			@Override
			public void run() {
				try {
					JSONArray answerList = new JSONArray();
					for (String key : paperMap.keySet()) {
						if (key.startsWith("analysis_modle")) {
							JSONObject item = new JSONObject();
							// A key suffix that is not a number fails the whole save with 153.
							item.put("QuestionId", Integer.parseInt(key.substring("analysis_modle".length())));
							item.put("AnswerDuration", 0);
							item.put("Options", paperMap.get(key).toString());
							answerList.put(item);
						}
					}
					JSONObject answers = new JSONObject();
					answers.put("AnswerList", answerList);
					JSONObject json = new JSONObject();
					json.put("Answers", answers);

					PaperInfo paperInfo = (PaperInfo) paperMap.get("paperInfo");
					Object userExamPaperId = paperMap.get("UserExamPaperId");
					// Save flag 0: progress, the paper stays open.
					String url = String.format(activity.getString(R.string.url_submit_papers),
							paperMap.get("SubjectID").toString(), ExamApplication.getAccountInfo().userId,
							paperInfo.getPaperId(), userExamPaperId == null ? "0" : userExamPaperId.toString(), 0)
							+ buildSecureCode("GetArticleList");
					String result = HttpUtil.postGetString(url, json.toString(), "UTF-8");
					JSONObject saveResult = new JSONObject(result).getJSONObject("SaveUserPaperResult");
					// 136 only when S is "1"; optString also reads a number 1 as "1".
					handler.sendEmptyMessage("1".equals(saveResult.optString("S")) ? 136 : 153);
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure, whether network, JSON or a missing entry, reports 153.
					handler.sendEmptyMessage(153);
				}
			}
		});
	}

	/**
	 * The note of a question as the note service takes it: {"QuestionId", "UserId", "SubjectId",
	 * "NoteContent", "DelIds" (ids of pictures removed, comma separated), "UploadIds" (ids of
	 * pictures kept)}.
	 */
	public static String getNoteJeson(int realQuestionId, String noteContent, String delIds, String uploadIds) {
		try {
			JSONObject json = new JSONObject();
			json.put("QuestionId", realQuestionId);
			json.put("UserId", ExamApplication.getAccountInfo().userId);
			json.put("SubjectId", ExamApplication.getAccountInfo().subjectId);
			json.put("NoteContent", noteContent);
			json.put("DelIds", delIds);
			json.put("UploadIds", uploadIds);
			return json.toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/* ---------- community uploads ---------- */

	/**
	 * Posts a community post ("post") or a reply ("reply") with its picture and voice files, as a
	 * multipart form. Returns the reply of the server, or "" when the request failed.
	 */
	public static String PostAddPostInfo(AddPostInfo info, String url, String type) {
		// Linked maps send the fields in the order they are put.
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("UserId", ExamApplication.getAccountInfo().userId + "");
		fields.put("SubjectId", ExamApplication.getAccountInfo().subjectId + "");
		fields.put("TopicId", info.getTopicId() + "");
		fields.put("NickName", info.getNickName());
		fields.put("PostTitle", info.getPostTitle());
		fields.put("TopicSummary", info.getTopicSummary());
		fields.put("AudioLen", info.getAudioLen() + "");
		if ("reply".equals(type)) {
			fields.put("ReplyUserId", info.getReplyUserId());
			fields.put("ReplyUserNickName", info.getReplyUserNickName());
		}
		Map<String, String> files = new LinkedHashMap<String, String>();
		files.put("ImageFile", info.getImageFile());
		files.put("VoiceFile", info.getVoiceFile());
		return postMultipart(url, fields, files);
	}

	/**
	 * Posts the user's feedback (text, an optional picture file, the score given and a contact),
	 * as a multipart form. Returns the reply of the server, or "" when the request failed.
	 */
	public static String PostFeedBackInfo(String content, String imageFile, String score, String contact, String url) {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("UserId", ExamApplication.getAccountInfo().userId + "");
		fields.put("SubjectId", ExamApplication.getAccountInfo().subjectId + "");
		fields.put("Content", content);
		fields.put("Score", score);
		fields.put("Contact", contact);
		Map<String, String> files = new LinkedHashMap<String, String>();
		files.put("ImageFile", imageFile);
		return postMultipart(url, fields, files);
	}

	/** Fields as text parts; files by path, left out when the path is empty or missing. */
	private static String postMultipart(String url, Map<String, String> fields, Map<String, String> files) {
		HttpClientUtil.MultipartForm form = new HttpClientUtil().new MultipartForm();
		form.setAction(url);
		for (Map.Entry<String, String> field : fields.entrySet())
			form.addNormalField(field.getKey(), field.getValue());
		for (Map.Entry<String, String> file : files.entrySet()) {
			// A path that names no existing file is left out, so the post goes without it.
			if (!TextUtils.isEmpty(file.getValue()) && new File(file.getValue()).isFile())
				form.addFileField(file.getKey(), new File(file.getValue()));
		}
		try {
			return HttpClientUtil.submitForm(form);
		} catch (IOException e) {
			e.printStackTrace();
			// A failed request gives "", not an exception.
			return "";
		}
	}
}
