/*
 * Holds process-wide state for the app and starts its services when the process launches: crash
 * handling, the image loader, the alarm lists, the vibrator and push messaging. Most static
 * methods are thin wrappers over MySharedPreferences. They pass the static instance, which
 * onCreate assigns, so they rely on onCreate having run first. getAccountInfo and setAccountInfo
 * move the whole account record between one cached object and the preference keys. The token is
 * cached in a static field and loaded from preferences on first use. Other static fields are plain
 * in-memory slots that reset to their defaults whenever the process restarts.
 */
package com.solvito.tiku;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Vibrator;

import cn.jpush.android.api.JPushInterface;

import com.baidu.frontia.FrontiaApplication;
import com.solvito.tiku.chapter.download.DownloadInfo;
import com.solvito.tiku.config.VersionConfig;
import com.solvito.tiku.info.AccountInfo;
import com.solvito.tiku.info.TimerAlarm;
import com.solvito.tiku.info.TreeElementInfo;
import com.solvito.tiku.util.MySharedPreferences;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ExamApplication extends FrontiaApplication {
	/**
	 * Of the fields from here down, this class reads or writes only imageLoader, accountInfo,
	 * mActivityList, the two alarm lists, mTalarm, HomeKeyState, the two DownloadInfo slots,
	 * mVibrator and Token; the rest are only given defaults here.
	 */
	public static int isSingle = -1;
	public static String Token = "";
	/**
	 * Obtained at class load but unusable for display until initImageLoader passes it a
	 * configuration, which onCreate does.
	 */
	public static ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * One shared object that getAccountInfo refills from preferences on each call and
	 * setAccountInfo replaces.
	 */
	private static AccountInfo accountInfo = null;
	/**
	 * Stays null until onCreate builds the list, so finishActivitys called earlier would throw
	 * NullPointerException.
	 */
	public static List<Activity> mActivityList = null;
	public static int shengYuTiShu = -1;
	public static int oldShengYuTiShu = -1;
	public static List<TreeElementInfo> treeElementChapter = null;
	public static List<TreeElementInfo> treeElementList = null;
	public static int currentId = -1;
	public static List<TreeElementInfo> treeElementList0 = null;
	public static int currentId0 = -1;
	public static int tag = -1;
	public static Intent intent = null;
	public static boolean isAnalysis = false;
	public static boolean buyState = false;
	public static boolean homeState = false;
	public static String startTag = "";
	public static String buyTypeId = "";
	public static List<TimerAlarm> listAlarm = null;
	public static List<TimerAlarm> listLaterAlarm = null;
	public static TimerAlarm mTalarm = null;
	public static boolean HomeKeyState = false;
	public static DownloadInfo priVadioDownloadInfo = null;
	public static DownloadInfo priHandoutDownloadInfo = null;
	public static int examidchapter = 0;
	public static int examidchapter1 = 0;
	public static int drmServerPort = 0;
	public static boolean hasSpecial = false;
	public static boolean bShowChapter = false;
	public static int positionChapter = 0;
	public static boolean bActivityIsAction=true;
     public static String LuckyWorkName;
     public static String mLuckyUrl;
     public static MediaPlayer mediaPlayer;
     public static Vibrator mVibrator;
     public static Activity payChoiceActivity;
	public static boolean isUpdate = false;
	/**
	 * Reuses and mutates the same cached object, so a reference a caller got earlier, or the
	 * object given to setAccountInfo, also sees the refreshed values. Every field is reread from
	 * preferences on each call. Unset keys fall back to -1 for userId and userGender, 0 for the
	 * other ints and "" for strings. For example, after ClearUserId this returns userId -1 while
	 * keeping the stored name and score. subjectId and notify_number share their keys with
	 * getSubjectID/setSubjectID and getNOtifyNumber, so those helpers change what this returns.
	 */
	public static synchronized AccountInfo getAccountInfo() {
		if (accountInfo == null)
			accountInfo = new AccountInfo();
		accountInfo.userId = MySharedPreferences.getMySharedPreferences(instance)
				.getIntValue("userId", -1);
		accountInfo.userName = MySharedPreferences.getMySharedPreferences(instance)
				.getValue("userName", "");
		accountInfo.password = MySharedPreferences.getMySharedPreferences(instance)
				.getValue("password", "");
		accountInfo.picUrl = MySharedPreferences.getMySharedPreferences(instance)
				.getValue("picUrl", "");
		accountInfo.nickName = MySharedPreferences.getMySharedPreferences(instance)
				.getValue("nickName", "");
		accountInfo.province = MySharedPreferences.getMySharedPreferences(instance)
				.getValue("province", "");
		accountInfo.level_groupName = MySharedPreferences.getMySharedPreferences(
				instance).getValue("level_groupName", "");
		accountInfo.level_name = MySharedPreferences.getMySharedPreferences(instance)
				.getValue("level_name", "");
		accountInfo.groupID = MySharedPreferences.getMySharedPreferences(instance)
				.getIntValue("groupID", 0);
		accountInfo.userExp = MySharedPreferences.getMySharedPreferences(instance)
				.getIntValue("userExp", 0);
		accountInfo.userScore = MySharedPreferences.getMySharedPreferences(
				instance).getIntValue("userScore", 0);
		accountInfo.userGender = MySharedPreferences.getMySharedPreferences(instance)
				.getIntValue("userGender", -1);
		accountInfo.level_expcaps = MySharedPreferences.getMySharedPreferences(instance)
				.getIntValue("level_expcaps", 0);
		accountInfo.level_explimit = MySharedPreferences.getMySharedPreferences(
				instance).getIntValue("level_explimit", 0);
		accountInfo.level_number = MySharedPreferences.getMySharedPreferences(instance)
				.getIntValue("level_number", 0);
		accountInfo.notify_number = MySharedPreferences.getMySharedPreferences(instance)
				.getIntValue("notify_number", 0);
		accountInfo.msg_number = MySharedPreferences.getMySharedPreferences(instance)
				.getIntValue("msg_number", 0);
		accountInfo.subjectId = MySharedPreferences.getMySharedPreferences(instance)
				.getIntValue("subject_id", 0);
		accountInfo.displayTitle = MySharedPreferences.getMySharedPreferences(instance)
				.getValue("display_title", "");
		return accountInfo;
	}

	/**
	 * The argument becomes the cached object before any write, and each of its fields is read. It
	 * must therefore be non-null. Keys match those read by getAccountInfo, so a round trip returns
	 * the same values.
	 */
	public static synchronized void setAccountInfo(AccountInfo myaccountinfo) {
		accountInfo = myaccountinfo;
		MySharedPreferences.getMySharedPreferences(instance).setValue("userName",
				accountInfo.userName);
		MySharedPreferences.getMySharedPreferences(instance).setValue("password",
				accountInfo.password);
		MySharedPreferences.getMySharedPreferences(instance).setValue("picUrl",
				accountInfo.picUrl);
		MySharedPreferences.getMySharedPreferences(instance).setValue("nickName",
				accountInfo.nickName);
		MySharedPreferences.getMySharedPreferences(instance).setValue("province",
				accountInfo.province);
		MySharedPreferences.getMySharedPreferences(instance).setValue(
				"level_groupName", accountInfo.level_groupName);
		MySharedPreferences.getMySharedPreferences(instance).setValue("level_name",
				accountInfo.level_name);
		MySharedPreferences.getMySharedPreferences(instance).setIntValue("userId",
				accountInfo.userId);
		MySharedPreferences.getMySharedPreferences(instance).setIntValue("groupID",
				accountInfo.groupID);
		MySharedPreferences.getMySharedPreferences(instance).setIntValue("userExp",
				accountInfo.userExp);
		MySharedPreferences.getMySharedPreferences(instance).setIntValue("userScore",
				accountInfo.userScore);
		MySharedPreferences.getMySharedPreferences(instance).setIntValue(
				"userGender", accountInfo.userGender);
		MySharedPreferences.getMySharedPreferences(instance).setIntValue(
				"level_expcaps", accountInfo.level_expcaps);
		MySharedPreferences.getMySharedPreferences(instance).setIntValue(
				"level_explimit", accountInfo.level_explimit);
		MySharedPreferences.getMySharedPreferences(instance).setIntValue(
				"level_number", accountInfo.level_number);
		MySharedPreferences.getMySharedPreferences(instance).setIntValue(
				"notify_number", accountInfo.notify_number);
		MySharedPreferences.getMySharedPreferences(instance).setIntValue(
				"msg_number", accountInfo.msg_number);
		MySharedPreferences.getMySharedPreferences(instance).setIntValue(
				"subject_id", accountInfo.subjectId);
		MySharedPreferences.getMySharedPreferences(instance).setValue("display_title",
				accountInfo.displayTitle);
	}

	public static int getSubjectID() {
		return MySharedPreferences.getMySharedPreferences(instance).getIntValue(
				"subject_id", 0);
	}

	public static void setSubjectID(int SubjectID) {
		MySharedPreferences.getMySharedPreferences(instance).setIntValue(
				"subject_id", SubjectID);
	}

	/**
	 * Resets only userId to -1, the same value getAccountInfo uses for an unset id. All other
	 * account keys, the token and the login flag stay stored.
	 */
	public static void ClearUserId() {
		MySharedPreferences.getMySharedPreferences(instance).setIntValue("userId", -1);
	}

	/**
	 * Assigned once in onCreate; every preference helper in this class passes it as the context.
	 */
	private static ExamApplication instance;

	public static ExamApplication getInstance() {
		return instance;
	}

	/**
	 * An empty token counts as not yet loaded, so while the stored value is also "" the
	 * preferences are read again on every call.
	 */
	public static String getToken() {
		if ("".equals(Token))
			Token = MySharedPreferences.getMySharedPreferences(instance).getValue(
					"Token", "");
		return Token;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Installed first so it is active during the rest of startup.
		CrashHandler.getInstance().init(this);
		// Set before the lists and services so any static helper called from here on has a
		// context.
		instance = this;
		mActivityList = new ArrayList<Activity>();
		initImageLoader(getApplicationContext());
		listAlarm = new ArrayList<TimerAlarm>();
		listLaterAlarm = new ArrayList<TimerAlarm>();
		mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// Debug logging is switched off before the push SDK is initialized.
		JPushInterface.setDebugMode(false);
		JPushInterface.init(this);

	}

	/**
	 * Calls finish on every tracked activity in list order. The list itself is not cleared here.
	 */
	public static void finishActivitys() {
		for (int i = 0; i < mActivityList.size(); i++) {
			mActivityList.get(i).finish();
		}
	}

	/**
	 * Images are cached on disk under the app's own cache directory at "imageloader/Cache", with
	 * MD5 hashes of the URIs as file names. Five loader threads take queued tasks
	 * last-in-first-out, so the most recent request is loaded first. Decoded bitmaps kept in
	 * memory are bounded to 720 by 1280, and only one size per image URI is held in memory.
	 */
	public static void initImageLoader(Context context) {
		File cacheDir = StorageUtils
				.getOwnCacheDirectory(context, "imageloader/Cache");
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(8)
				.threadPoolSize(5)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCacheFileCount(100)
				.discCache(new UnlimitedDiscCache(cacheDir))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.memoryCacheExtraOptions(720, 1280).build();
		imageLoader.init(config);
	}

	/**
	 * Updates the cached field and the stored value together, so getToken returns this value
	 * without rereading preferences.
	 */
	public static void setToken(String optString) {
		Token = optString;
		MySharedPreferences.getMySharedPreferences(instance)
				.setValue("Token", Token);

	}

	public static void setMobileContext(String MobileContext) {
		MySharedPreferences.getMySharedPreferences(instance).setValue(
				"MobileContext", MobileContext);
	}

	public static String getMobileContext() {
		return MySharedPreferences.getMySharedPreferences(instance).getValue(
				"MobileContext", "");
	}

	public static void setPortrait(String optString) {
		MySharedPreferences.getMySharedPreferences(instance).setValue("Portrait",
				optString);

	}

	public static String getPortrait() {
		return MySharedPreferences.getMySharedPreferences(instance).getValue(
				"Portrait", "");
	}

	public static void setRegMobile(String optString) {
		MySharedPreferences.getMySharedPreferences(instance).setValue("RegMobile",
				optString);
	}

	public static String getRegMobile() {
		return MySharedPreferences.getMySharedPreferences(instance).getValue(
				"RegMobile", "");
	}

	/**
	 * Stored under the key "PhoneLogin"; unset reads as false.
	 */
	public static void setLogined(boolean b) {
		MySharedPreferences.getMySharedPreferences(instance).setbooleanValue(
				"PhoneLogin", b);
	}

	public static boolean getLogined() {
		return MySharedPreferences.getMySharedPreferences(instance).getbooleanValue(
				"PhoneLogin", false);
	}

	public static void setTutorial(boolean b) {
		MySharedPreferences.getMySharedPreferences(instance).setbooleanValue(
				"Tutorial", b);
	}

	/**
	 * Defaults to true, so until setTutorial(false) is stored the tutorial counts as pending.
	 */
	public static boolean getTutorial() {
		return MySharedPreferences.getMySharedPreferences(instance).getbooleanValue(
				"Tutorial", true);
	}

	/**
	 * The location helpers default to 0 for ids and "" for names. Preference keys are
	 * case-sensitive, so "Province" here is a separate entry from the account's "province" key.
	 */
	public static void setCityID(int cityID) {
		MySharedPreferences.getMySharedPreferences(instance).setIntValue("CityID",
				cityID);
	}

	public static void setCityName(String city) {
		MySharedPreferences.getMySharedPreferences(instance).setValue("CityName",
				city);
	}

	public static void setProvinceID(int provinceID) {
		MySharedPreferences.getMySharedPreferences(instance).setIntValue(
				"ProvinceID", provinceID);
	}

	public static void setProvince(String province) {
		MySharedPreferences.getMySharedPreferences(instance).setValue("Province",
				province);
	}

	public static String getProvince() {
		return MySharedPreferences.getMySharedPreferences(instance).getValue(
				"Province", "");
	}

	public static String getCityName() {
		return MySharedPreferences.getMySharedPreferences(instance).getValue(
				"CityName", "");
	}

	public static int getProvinceID() {
		return MySharedPreferences.getMySharedPreferences(instance).getIntValue(
				"ProvinceID", 0);
	}

	public static int getCityID() {
		return MySharedPreferences.getMySharedPreferences(instance).getIntValue(
				"CityID", 0);
	}

	public static void setPhoneAreaContent(String downloadContent) {
		MySharedPreferences.getMySharedPreferences(instance).setValue(
				"PhoneAreaContent", downloadContent);
	}

	public static String getPhoneAreaContent() {
		return MySharedPreferences.getMySharedPreferences(instance).getValue(
				"PhoneAreaContent", "");
	}

	/**
	 * Kept only in memory, unlike most values here, so it is lost when the process ends.
	 */
	public static void settAlarm(TimerAlarm tAlarm) {
		mTalarm = tAlarm;
	}

	public static TimerAlarm getTimerAlarm() {
		return mTalarm;
	}

	public static void setHomeKey(boolean b) {
		HomeKeyState = b;
	}

	/**
	 * Reads the same "notify_number" key that setAccountInfo writes and getAccountInfo loads.
	 */
	public static int getNOtifyNumber() {
		return MySharedPreferences.getMySharedPreferences(instance).getIntValue(
				"notify_number", 0);
	}

	public static void setExamAreaId(int areaId) {
		MySharedPreferences.getMySharedPreferences(instance).setIntValue("AreaID",
				areaId);
	}

	/**
	 * Returns 0 when no area has been stored.
	 */
	public static int getExamAreaId() {
		return MySharedPreferences.getMySharedPreferences(instance).getIntValue(
				"AreaID", 0);
	}

	public static void setMergerExamName(String MergerExamName) {
		MySharedPreferences.getMySharedPreferences(instance).setValue(
				"MergerExamName", MergerExamName);
	}

	public static String getMergerExamName() {
		return MySharedPreferences.getMySharedPreferences(instance)
				.getValue("MergerExamName", "");
	}

	public static String currentExamName;

	/**
	 * When the merge state is off, the argument is ignored and the name is derived from the app's
	 * own package by removing "com.solvito.". For example, "com.solvito.tiku" gives "tiku". The
	 * result goes to VersionConfig.packageName and to preferences, but getPageName reads only the
	 * stored copy.
	 */
	public static void initPageName(String packageName) {
		if (!VersionConfig.getMergeState(instance))
			packageName = instance.getPackageName().replace("com.solvito.", "");
		VersionConfig.packageName = packageName;
		MySharedPreferences.getMySharedPreferences(instance).setValue("packageName",
				packageName);
	}

	public static String getPageName() {
		return MySharedPreferences.getMySharedPreferences(instance).getValue(
				"packageName", "");
	}

	/**
	 * The stored "LevelName" is returned only when the double-level flag is on and the WeiSheng
	 * state is off. Otherwise the fixed label replaces it, whatever is stored.
	 */
	public static String getExamSubjectName() {
		String examSubjectName = MySharedPreferences.getMySharedPreferences(instance)
				.getValue("LevelName", "");
		if (!VersionConfig.getIsDoubleLevel(instance)
				|| VersionConfig.getWeiShengState(instance))
			examSubjectName = "已选择";
		return examSubjectName;
	}

	/**
	 * The video and handout download slots are held only in memory, each starting as null.
	 */
	public static void setVadioPriorityDownload(DownloadInfo downloadInfo) {
		priVadioDownloadInfo = downloadInfo;
	}

	public static DownloadInfo getVadioPriorityDownload() {
		return priVadioDownloadInfo;
	}

	public static void setHandoutPriorityDownload(DownloadInfo downloadInfo) {
		priHandoutDownloadInfo = downloadInfo;
	}

	public static DownloadInfo getHandoutPriorityDownload() {
		return priHandoutDownloadInfo;
	}

	// Read and set by the newer screens (com.solvito.newer.tiku).
	/** 1: the free-materials page sends the user to WeChat after saving the id. */
	public static int ReceiveFreeDocumentType = 0;
	/** 1 once the chapter / past-exam unlock dialogs have unlocked. */
	public static int IsLock = 0;
	/**
	 * Starts at 0, kept separately from IsLock.
	 */
	public static int IsPastExamLock = 0;
	/**
	 * These dialog references start as null; this class never assigns them.
	 */
	public static android.app.Dialog unlockDialog2 = null;
	public static android.app.Dialog unlockPastExamDialog2 = null;
}
