/*
 * Hosts the app's main screen, with a content fragment in the centre and an exam-list fragment in
 * a left sliding menu. onCreate builds the content fragment, loads preferences and account state,
 * starts background checks for pay status and praise settings, schedules a repeating alarm
 * broadcast and starts the DRM server. onStart then builds the left menu once. Choosing an exam
 * calls switchContent, which shows cached menu content and also downloads fresh content on worker
 * threads. Both paths hand their results to the UI thread through mHandler as SUCESS or FAILED
 * messages. Many results go into static fields of ExamApplication and ConfigExam, where other
 * screens read them.
 */
package com.solvito.tiku.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.bokecc.sdk.mobile.drm.DRMServer;
import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.alarm.AlarmReceiver;
import com.solvito.tiku.chapter.util.DataOfflinePlayer;
import com.solvito.tiku.chapter.util.DataSetHandout;
import com.solvito.tiku.chapter.util.DataSetVadio;
import com.solvito.tiku.chapter.util.VideoDateSave;
import com.solvito.tiku.config.VersionConfig;
import com.solvito.tiku.db.ExamORM;
import com.solvito.tiku.fragment.SlidingMenuContentFragment;
import com.solvito.tiku.fragment.SlidingMenuExamListFragment;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.http.NetWorkReceiver;
import com.solvito.tiku.info.AccountInfo;
import com.solvito.tiku.info.BuyMenusInfo;
import com.solvito.tiku.info.SlidingMenuContentInfo;
import com.solvito.tiku.info.SlidingMenuEaxmListInfo;
import com.solvito.tiku.info.TimerAlarm;
import com.solvito.tiku.json.BuyMenusInfoParse;
import com.solvito.tiku.json.LoginParser;
import com.solvito.tiku.json.SlidingMenuContentInfoPare;
import com.solvito.tiku.util.ActivityLogoutUtils;
import com.solvito.tiku.util.BadgeUtil;
import com.solvito.tiku.util.ConfigExam;
import com.solvito.tiku.util.HttpUtil;
import com.solvito.tiku.util.MockBitmapManager;
import com.solvito.tiku.util.MySharedPreferences;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyToast;
import com.solvito.zhaobiao.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends SlidingFragmentActivity {

	/**
	 * Set to the current instance in initMember.
	 */
	public static MainActivity SActivity;

	/**
	 * Assigned in initLeftSlidingMenu, which runs from onStart, so it is null during onCreate;
	 * showFirstDip relies on it being set first.
	 */
	public SlidingMenu sm;
	// 退出程序作判断
	private long mExitTime = 0;

	/**
	 * Started in initDRMServerPort and stopped in onDestroy when non-null.
	 */
	private DRMServer drmServer;

	private SlidingMenuContentFragment mSlidingMenuContetFragment;

	private SlidingMenuExamListFragment mSlidingMenuExamListFragment;

	private ExamORM mExamORM;
	private IntentFilter mIntentFilter;
	/**
	 * Registered in initNetWorkReceiver and unregistered in onDestroy; the two calls must stay
	 * paired.
	 */
	private NetWorkReceiver mNetWorkReceiver;

	/**
	 * Guards onStart so the left menu and the first tip are set up only on the first start, not on
	 * every return from the background.
	 */
	private boolean isFirst = false;

	private PraiseDialog mPraiseDialog;

	/**
	 * Becomes true only when the background task in initPraiseDialog learns the user has not
	 * praised yet, and false again after the positive button.
	 */
	private boolean bPraiseDialog = false;// 是否弹出好评dialog

	/**
	 * The default of 100000 is passed to Utils.praiseDialog until the server's Interval value
	 * replaces it.
	 */
	private int mCountNumber = 100000;// 弹出好评点击多少次

	/**
	 * Set true when the praise dialog is shown and reset in PraiseDialog.dismiss.
	 */
	private boolean bHomeDialog = false;// 保证一次只能弹出一个dialog

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slidingmenu_content);
		// The content fragment must exist before any handler message or lucky-show callback
		// touches mSlidingMenuContetFragment.
		initContentSlidingMenu();
		initMember();
		MonitorVision();
		MonitorPay();
		initNetWorkReceiver();
		ActivityLogoutUtils.getInstance().putActivity(this);
		initMainLiveState();
		// Activities already in the shared list are finished before this one is added.
		if (!ExamApplication.mActivityList.isEmpty()) {
			ExamApplication.finishActivitys();
		}
		ExamApplication.mActivityList.add(this);
		initPraiseDialog();

		/**************** 初始化定时器设置动作处理 *****************/
		startAlarmService();
		initList();

		/******************* 启动DRM验证服务 *****************************/
		initDRMServerPort();
		// Cleared again in onDestroy.
		ExamApplication.bActivityIsAction = true;
	}

	/************** 开启DRM服务 ********************/
	private void initDRMServerPort() {
		// The server's port is published in ExamApplication.drmServerPort for other code to use.
		drmServer = new DRMServer();
		drmServer.start();
		ExamApplication.drmServerPort = drmServer.getPort();
	}

	/**
	 * Starts the push service with the value that Utils.getMetaValue returns for "api_key".
	 */
	public void initBaiduPush() {
		// 百度推送服务注册
		PushManager.startWork(getApplicationContext(), 0, //
				Utils.getMetaValue(MainActivity.this, "api_key"));
	}

	private void initList() {

		// The stored value is a comma-separated list of "hour:minute:isAlarm:state" entries. The
		// default "22:30:true:true" gives one alarm at hour 22, minute 30, with both flags true.
		String value = MySharedPreferences.getMySharedPreferences(MainActivity.this).getValue("alarm",
				"22:30:true:true");

		if (!"".equals(value)) {

			// Clearing first stops a second onCreate in the same process from adding duplicate
			// alarms.
			ExamApplication.listAlarm.clear();

			// Example: "7:00:true:false,22:30:true:true" yields two TimerAlarm objects, the first
			// with Hour 7, Minute 0, isAlarm true, state false. An entry with fewer than four
			// parts or a non-numeric hour throws, and nothing here catches it.
			String[] split = value.split(",");
			for (int i = 0; i < split.length; i++) {
				TimerAlarm tAlarm = new TimerAlarm();
				tAlarm.Hour = Integer.parseInt(split[i].split(":")[0]);
				tAlarm.Minute = Integer.parseInt(split[i].split(":")[1]);
				tAlarm.isAlarm = Boolean.parseBoolean(split[i].split(":")[2]);
				tAlarm.state = Boolean.parseBoolean(split[i].split(":")[3]);
				ExamApplication.listAlarm.add(tAlarm);
			}
		}

		System.out.println("alarm0:" + ExamApplication.listAlarm.size());

		// The default is empty, so listLaterAlarm is left untouched when nothing has been stored.
		value = MySharedPreferences.getMySharedPreferences(MainActivity.this).getValue("alarmlater", "");
		if (!"".equals(value)) {

			ExamApplication.listLaterAlarm.clear();
			String[] split = value.split(",");
			for (int i = 0; i < split.length; i++) {
				TimerAlarm tAlarm = new TimerAlarm();
				tAlarm.Hour = Integer.parseInt(split[i].split(":")[0]);
				tAlarm.Minute = Integer.parseInt(split[i].split(":")[1]);
				tAlarm.isAlarm = Boolean.parseBoolean(split[i].split(":")[2]);
				tAlarm.state = Boolean.parseBoolean(split[i].split(":")[3]);
				ExamApplication.listLaterAlarm.add(tAlarm);
			}
		}
	}

	private void startAlarmService() {

		// RTC with a trigger time of 0 is already in the past, so the first broadcast fires at
		// once and then repeats about every 1000 ms. RTC does not wake the device. Using request
		// code 0 and flags 0 each time yields the same PendingIntent, so a new call replaces the
		// earlier alarm instead of adding a second one.
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent intent = new Intent(this, AlarmReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
		alarmManager.setRepeating(AlarmManager.RTC, 0, 1000, pendingIntent);
	}

	private void showFirstDip() {
		// Asks the content fragment to show its tip only while the sliding menu view is not shown.
		if (!sm.isShown()) {
			mSlidingMenuContetFragment.showFirstDip(false);
		}
	}

	private void initMainLiveState() {
		// The "live" marker is reset to an empty string in onDestroy, so the stored value shows
		// whether the main screen is alive.
		MySharedPreferences.getMySharedPreferences(MainActivity.this).setValue("isMainLive", "live");
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 初始化滑动菜单的内容
		if (!isFirst) {
			// onStart runs on every return from the background; isFirst limits this setup to the
			// first time.
			initLeftSlidingMenu();
			showFirstDip();
			isFirst = true;
		}
	}

	private void initNetWorkReceiver() {
		// Listens for connectivity-change broadcasts only.
		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mNetWorkReceiver = new NetWorkReceiver();
		registerReceiver(mNetWorkReceiver, mIntentFilter);
	}

	private void MonitorVision() {
		// 添加监听
		Utils.MonitorVision(this);
	}

	private void initLuckyShow() {
		// Works in two passes. The cached JSON under "guagua" is parsed first so the buttons can
		// appear at once, and a failure there is only logged. A fresh copy is then downloaded on a
		// worker thread after 200 ms.
		String value = MySharedPreferences.getMySharedPreferences(MainActivity.this).getValue("guagua", "");
		if (!"".equals(value)) {
			try {
				parserGuaGua(value);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		Utils.executeTask(new Runnable() {

			@Override
			public void run() {
				try {
					Utils.sleep(200);
					HttpDownload httpDownload = new HttpDownload(getLuckyShowURL());
					String strContent = httpDownload.getContent();
					parserGuaGua(strContent);
					// The cache is written only after parserGuaGua returns, so a response that is
					// not valid JSON never replaces a good cached copy.
					MySharedPreferences.getMySharedPreferences(MainActivity.this).setValue("guagua", strContent);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			private String getLuckyShowURL() {
				return getString(R.string.url_lucky_funcs);
			}
		});
	}

	/**
	 * Shared between the parsing thread and the UI runnable posted at the end of parserGuaGua, and
	 * reset on each parse.
	 */
	boolean isHas1 = false;
	boolean isHas2 = false;

	/**
	 * May run on the UI thread (cached copy) or on a worker (download), so every fragment update
	 * goes through runOnUiThread. When MsgCode is not 1, only the two flags are reset. Example:
	 * Funcs holding one item with FuncType 100 shows the lucky button, calls doneSheQuBtn, then
	 * sendStatus(false). An empty Funcs calls both done methods, then sendStatus(true).
	 */
	protected void parserGuaGua(String strContent) throws Exception {

		JSONObject jsonObject = new JSONObject(strContent);
		isHas1 = false;
		isHas2 = false;
		if (jsonObject.optInt("MsgCode") == 1) {
			JSONArray jsonArray = jsonObject.getJSONArray("Funcs");

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonFuncs = jsonArray.getJSONObject(i);

				if (jsonFuncs.optInt("FuncType") == 100) {
					isHas1 = true;
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mSlidingMenuContetFragment.showLuckyBtn(jsonFuncs.optString("FuncHref"));
						}
					});
				}

				if (jsonFuncs.optInt("FuncType") == 200) {
					isHas2 = true;
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mSlidingMenuContetFragment.showSheQuBtn(jsonFuncs.optString("FuncHref"));
						}
					});
				}
			}

			// Posted after the loop so it runs after the per-item button updates. It reads the
			// flags when it runs.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (!isHas1) {
						mSlidingMenuContetFragment.doneLuckyBtn();
					}
					if (!isHas2) {
						mSlidingMenuContetFragment.doneSheQuBtn();
					}
					mSlidingMenuContetFragment.sendStatus(!isHas1 && !isHas2);
				}
			});
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The menu key toggles the sliding menu, and the event still passes on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			toggle();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		ExamApplication.bActivityIsAction = false;
		// Saves the data sets that initMember initialised.
		DataSetVadio.saveData();
		DataSetHandout.saveData();

		ExamApplication.mActivityList.remove(this);
		MySharedPreferences.getMySharedPreferences(this).setValue("isMainLive", "");
		ActivityLogoutUtils.getInstance().remove(this);
		unregisterReceiver(mNetWorkReceiver);

		MockBitmapManager.mockBitmapManager = null;
		// The fragments' onDestroy is called directly. Any exception is swallowed so the later
		// cleanup (praise counter, badge, DRM stop) still runs.
		try {
			mSlidingMenuExamListFragment.onDestroy();
			mSlidingMenuContetFragment.onDestroy();
		} catch (Exception e) {
		}

		Utils.clearPraiseNumber();// 每次关闭了这里就清除一下弹
		// The launcher badge is set to the count from ExamApplication.getNOtifyNumber.
		BadgeUtil.setBadgeCount(ExamApplication.getInstance(), ExamApplication.getNOtifyNumber());
		if (drmServer != null)
			drmServer.stop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// This fragment is created in initLeftSlidingMenu from onStart, which runs before
		// onResume.
		mSlidingMenuExamListFragment.refreshLeftList();
		// 弹出好评dialog
		praiseDialogShow();

	}

	private void praiseDialogShow() {

		// The counter key is userId + "CountIncrease", default 0. Counts 1 through 8 each send
		// their own analytics event; 0 and values above 8 send none.
		int count = MySharedPreferences.getMySharedPreferences(ExamApplication.getInstance()).getIntValue(
				ExamApplication.getAccountInfo().userId + "CountIncrease", 0);
		switch (count) {
		case 1:
			MobclickAgent.onEvent(this, "praiseCount1");
			break;
		case 2:
			MobclickAgent.onEvent(this, "praiseCount2");
			break;
		case 3:
			MobclickAgent.onEvent(this, "praiseCount3");
			break;
		case 4:
			MobclickAgent.onEvent(this, "praiseCount4");
			break;
		case 5:
			MobclickAgent.onEvent(this, "praiseCount5");
			break;
		case 6:
			MobclickAgent.onEvent(this, "praiseCount6");
			break;
		case 7:
			MobclickAgent.onEvent(this, "praiseCount7");
			break;
		case 8:
			MobclickAgent.onEvent(this, "praiseCount8");
			break;
		}

		// All three must hold: no dialog already open, Utils.praiseDialog(mCountNumber) returns
		// true, and the server has allowed it. bPraiseDialog stays false until initPraiseDialog's
		// task finishes, so resumes before then show nothing.
		if (!bHomeDialog && Utils.praiseDialog(mCountNumber) && bPraiseDialog) {
			mPraiseDialog = new PraiseDialog(this);
			mPraiseDialog.show();
			bHomeDialog = true;
			MobclickAgent.onEvent(this, "praiseDialogShow");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initLeftSlidingMenu() {
		// 初始化左侧滑动菜单
		sm = getSlidingMenu();
		sm.setMode(SlidingMenu.LEFT);
		sm.setBehindOffsetRes(R.dimen.yj_margin_seven);
		setBehindContentView(R.layout.left_fram);
		sm.setSlidingEnabled(true);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		sm.setShadowWidthRes(R.dimen.yj_margin_one);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBackgroundColor(Color.parseColor("#333333"));
		mSlidingMenuExamListFragment = new SlidingMenuExamListFragment();
		// Places the exam-list fragment in left_frame; onResume and the handler use it afterwards.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.left_frame, mSlidingMenuExamListFragment).commit();

		sm.setOnClosedListener(new SlidingMenu.OnClosedListener() {

			@Override
			public void onClosed() {
			}
		});

	}

	// 初始化内容滑动菜单
	private void initContentSlidingMenu() {
		// Places the content fragment in content_frame; showContent makes the centre view the
		// visible one.
		mSlidingMenuContetFragment = new SlidingMenuContentFragment();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, mSlidingMenuContetFragment).commit();
		getSlidingMenu().showContent();
	}

	private void initMember() {

		// These data sets must be initialised here because onDestroy saves them.
		DataSetVadio.init(this);
		DataSetHandout.init(this);
		DataOfflinePlayer.init(this);
		mExamORM = ExamORM.getInstance(this);
		AccountInfo accountInfo = ExamApplication.getAccountInfo();

		// A missing account only shows a toast, and onCreate continues.
		if (accountInfo == null) {
			MyToast.show(getApplicationContext(), "请退出后然后重新登录", Toast.LENGTH_SHORT);
		}

		ConfigExam.bNightMode = MySharedPreferences.getMySharedPreferences(this).getbooleanValue("NightMode", false);
		// LoginFirst defaults to true, so the first successful menu load opens the menu and shows
		// the tip once.
		ConfigExam.LoginFirst = MySharedPreferences.getMySharedPreferences(this).getbooleanValue("LoginFirst", true);
		SActivity = this;
	}

	public void switchContent(final SlidingMenuEaxmListInfo slidingMenuEaxmListInfo) {
		// Touches the sliding menu and the fragment, so it must be called on the UI thread. It
		// starts two paths: a thread that uses cached content, and a ContentTypeRunnable that
		// downloads fresh content. Both post to mHandler, so the menu can be refreshed twice, in
		// no fixed order.
		getSlidingMenu().showContent();
		mSlidingMenuContetFragment.setExamTitle(slidingMenuEaxmListInfo.getExamName());

		initLuckyShow();

		VideoDateSave.dataSave();

		new Thread() {
			public void run() {
				System.currentTimeMillis();
				MySharedPreferences.getMySharedPreferences(MainActivity.this).setValue("isSlectExam",
						slidingMenuEaxmListInfo.getExamName());
				ExamApplication.currentExamName = slidingMenuEaxmListInfo.getExamName();

				AccountInfo accountInfo = ExamApplication.getAccountInfo();
				// The account's subjectId is updated before initBuyString, which builds its cache
				// key and URL from it.
				accountInfo.subjectId = slidingMenuEaxmListInfo.getSubjectID();
				ExamApplication.setSubjectID(accountInfo.subjectId);
				ExamApplication.setAccountInfo(accountInfo);
				initBuyString();
				// The key is "subjectId:subjectId". It matches what ContentTypeRunnable writes as
				// SubjectID + ":" + ExamTypeID, because both arguments are the subject id here.
				String content = MySharedPreferences.getMySharedPreferences(MainActivity.this).getValue(
						slidingMenuEaxmListInfo.getSubjectID() + ":" + slidingMenuEaxmListInfo.getSubjectID(), "");
				if (!"".equals(content)) {
					SlidingMenuContentInfoPare slidingMenuContentInfoPare = new SlidingMenuContentInfoPare();

					HashMap<String, Object> hashMap = slidingMenuContentInfoPare.parser(content,
							slidingMenuEaxmListInfo.getSubjectID());

					// A null parse result means the cache could not be read, so a further download
					// is queued in addition to the one below.
					if (hashMap == null) {

						Utils.executeTask(new ContentTypeRunnable(slidingMenuEaxmListInfo.getSubjectID(),
								slidingMenuEaxmListInfo.getSubjectID()));
					} else {

						List<SlidingMenuContentInfo> listMockInfoList = (List<SlidingMenuContentInfo>) hashMap
								.get("slidingMenuEaxmList");

						Message msg = new Message();
						if (listMockInfoList == null || listMockInfoList.size() == 0) {
							msg.what = FAILED;
							mHandler.sendMessage(msg);
						} else {
							msg.what = SUCESS;
							msg.obj = listMockInfoList;

							// arg1 stays 0 when "chapter" is absent or false, since Message fields
							// start at 0. It is 1 only when "chapter" is true.
							if (!hashMap.containsKey("chapter")) {
								msg.arg1 = 0;
							} else {
								if ((Boolean) hashMap.get("chapter")) {
									msg.arg1 = 1;
								}
							}

							mHandler.sendMessage(msg);
						}
					}
				}
			}
		}.start();
		Utils.executeTask(new ContentTypeRunnable(slidingMenuEaxmListInfo.getSubjectID(),
				slidingMenuEaxmListInfo.getSubjectID()));

	}

	private final int SUCESS = 0x111;
	private final int FAILED = 0x222;
	/**
	 * Created without a Looper argument while the activity is constructed on the main thread, so
	 * handleMessage runs on the UI thread even when worker threads send to it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case SUCESS:
				List<SlidingMenuContentInfo> listMock = (List<SlidingMenuContentInfo>) msg.obj;
				mSlidingMenuContetFragment.refreshMenuContent(listMock, msg.arg1);
				mSlidingMenuContetFragment.requestAd();
				mSlidingMenuContetFragment.RefreshRightIcon();
				// On the first successful load after login, the flag is saved as false, and then
				// the menu opens and the exam-list tip shows once.
				if (ConfigExam.LoginFirst) {
					MySharedPreferences.getMySharedPreferences(MainActivity.this).setbooleanValue("LoginFirst", false);
					ConfigExam.LoginFirst = false;
					showMenu();
					mSlidingMenuExamListFragment.showFirstDip();
				}

				break;
			case FAILED:
				break;

			default:
				break;
			}

		}
	};

	public void initBuyString() {
		// Cached buy data is read first; an empty cache goes straight to the download. Item type
		// 20 sets buyState true. Each type-30 id is added as ",id,", so ids 5 and 9 give ",5,,9,",
		// and callers can search for ",5,".
		String buyString = MySharedPreferences.getMySharedPreferences(this).getValue(
				"BuyMenuString" + ExamApplication.getAccountInfo().subjectId, "");
		if (!"".equals(buyString)) { // 有缓存的分项购买数据时先解析显示
			try {
				BuyMenusInfoParse buyMenusInfoParse = new BuyMenusInfoParse();
				List<BuyMenusInfo> buyMenusInfoList = buyMenusInfoParse.parser(buyString);
				if (buyMenusInfoList != null) {
					boolean b = false;
					String startTag = "";
					for (int i = 0; i < buyMenusInfoList.size(); i++) {
						BuyMenusInfo buyMenusInfo = buyMenusInfoList.get(i);
						if (buyMenusInfo.getItemType() == 20) {
							b = true;
						}
						if (buyMenusInfo.getItemType() == 30) {
							startTag += "," + buyMenusInfo.getItemId() + ",";
						}
					}
					ExamApplication.buyState = b;
					ExamApplication.startTag = startTag;
				} else {
					// A null parse result returns here, which also skips the refresh download
					// below. A thrown exception is only logged, and the download is still queued.
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Utils.executeTask(new BuyMenusRunnable());// 同时刷新分项购买数据
	}

	class BuyMenusRunnable implements Runnable {
		@Override
		public void run() {
			// Derives buyState and startTag from the server in the same way as initBuyString, on a
			// worker thread. The raw response is cached only when the parse result is non-null.
			String resultString = "";
			String URL = getBuyMenusUrl();
			try {
				HttpDownload downloader = new HttpDownload(URL);
				BuyMenusInfoParse buyMenusInfoParse = new BuyMenusInfoParse();
				resultString = downloader.getContent();
				List<BuyMenusInfo> buyMenusInfoList = buyMenusInfoParse.parser(resultString);
				if (buyMenusInfoList != null) {
					boolean b = false;
					String startTag = "";
					for (int i = 0; i < buyMenusInfoList.size(); i++) {
						BuyMenusInfo buyMenusInfo = buyMenusInfoList.get(i);
						if (buyMenusInfo.getItemType() == 20) {
							b = true;
						}
						if (buyMenusInfo.getItemType() == 30) {
							startTag += "," + buyMenusInfo.getItemId() + ",";
						}
					}
					ExamApplication.buyState = b;
					ExamApplication.startTag = startTag;
					MySharedPreferences.getMySharedPreferences(MainActivity.this).setValue(
							"BuyMenuString" + ExamApplication.getAccountInfo().subjectId, resultString);
				} else {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private String getBuyMenusUrl() {
			// The URL is built from the subjectId that switchContent has just set.
			String URL = String.format(getString(R.string.url_buy_menus), ExamApplication.getAccountInfo().subjectId);
			return URL;
		}
	}

	/**
	 * The raw response is cached before parsing, so even an unparseable response replaces the
	 * cache. Any exception, including a null map from the parser, is logged and no message is
	 * sent.
	 */
	class ContentTypeRunnable implements Runnable {

		int ExamTypeID;
		int SubjectID;

		public ContentTypeRunnable(int ExamTypeID, int SubjectID) {
			this.ExamTypeID = ExamTypeID;
			this.SubjectID = SubjectID;
		}

		@Override
		public void run() {

			String content = "";
			String url = getExamListInfoListURL();

			try {

				HttpDownload downloader = new HttpDownload(url);
				SlidingMenuContentInfoPare slidingMenuContentInfoPare = new SlidingMenuContentInfoPare();
				content = downloader.getContent();
				MySharedPreferences.getMySharedPreferences(MainActivity.this).setValue(
						SubjectID + ":" + ExamTypeID, content);
				HashMap<String, Object> hashMap = slidingMenuContentInfoPare.parser(content, SubjectID);
				List<SlidingMenuContentInfo> listMockInfoList = (List<SlidingMenuContentInfo>) hashMap
						.get("slidingMenuEaxmList");

				Message msg = new Message();
				if (listMockInfoList == null || listMockInfoList.size() == 0) {
					msg.what = FAILED;
					mHandler.sendMessage(msg);
				} else {
					msg.what = SUCESS;
					if (!hashMap.containsKey("chapter")) {
						msg.arg1 = 0;
					} else {
						if ((Boolean) hashMap.get("chapter")) {
							msg.arg1 = 1;
						}
					}

					msg.obj = listMockInfoList;
					mHandler.sendMessage(msg);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private String getExamListInfoListURL() {
			// Only ExamTypeID goes into the URL.
			return String.format(getString(R.string.url_slidingmenu_content), ExamTypeID);
		}
	}

	@Override
	public void onBackPressed() {
		// The first press, or any press more than 2000 ms after the last, shows a toast and
		// records the time. A second press within 2000 ms clears the paper cache and finishes.
		// mExitTime starts at 0, so the first press always gets the toast.
		if ((System.currentTimeMillis() - mExitTime) > 2000) {
			MyToast.show(MainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT);
			mExitTime = System.currentTimeMillis();
		} else {
			// 清除试卷缓存
			Utils.ClearPapersCache();
			finish();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	private void MonitorPay() {
		// Queues the pay-status check that sets ConfigExam.bIsPay.
		Utils.executeTask(new PayRunnable());
	}

	private void loginGetScroe() {
		Utils.executeTask(new LoginRunnable());
	}

	private void initPraiseDialog() {
		// When S is 1, IsPraise 0 allows the dialog, and Interval replaces mCountNumber whatever
		// IsPraise is. Any other S, or any error, keeps the defaults. These fields are written on
		// a worker thread and read in onResume.
		Utils.executeTask(new Runnable() {

			@Override
			public void run() {
				String url = getPraiseUrl();
				try {
					HttpDownload httpDownload = new HttpDownload(url);
					String content = httpDownload.getContent();
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject.getInt("S") == 1) {
						if (jsonObject.getInt("IsPraise") == 0) {
							bPraiseDialog = true;
						}
						mCountNumber = jsonObject.getInt("Interval");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			private String getPraiseUrl() {
				return String.format(getString(R.string.url_user_praise),
						ExamApplication.getAccountInfo().userId);
			}
		});
	}

	class LoginRunnable implements Runnable {

		public LoginRunnable() {
		};

		@Override
		public void run() {
			// Sends the downloaded login response to LoginParser.parse; any exception is dropped
			// silently.
			String content = "";
			try {
				String url = getLoginInfoURL();
				HttpDownload downloader = new HttpDownload(url);
				content = downloader.getContent();
				LoginParser.parse(content);
			} catch (Exception e) {
			}

		}

		private String getLoginInfoURL() throws UnsupportedEncodingException {
			String url = String.format(getString(R.string.url_login),
					ExamApplication.getAccountInfo().userName,
					ExamApplication.getAccountInfo().password);
			// Declares UnsupportedEncodingException because of Utils.getURL, which receives the
			// formatted URL.
			return Utils.getURL(url);
		}

	}

	class PayRunnable implements Runnable {

		@Override
		public void run() {
			// bIsPay is false only when MsgCode is "1" and Upgrade is not 1. Any other MsgCode, or
			// any exception (network, JSON, missing Upgrade), sets it true. optString turns a
			// numeric 1 into "1", so the numeric and string forms both match.
			String Url = getPayUrl();
			try {
				HttpDownload httpDownload = new HttpDownload(Url);
				JSONObject jSONObject = new JSONObject(httpDownload.getContent());
				if ("1".equals(jSONObject.optString("MsgCode"))) {
					int IsPay = jSONObject.getInt("Upgrade");
					if (IsPay == 1) {
						ConfigExam.bIsPay = true;
					} else {
						ConfigExam.bIsPay = false;
					}
				} else {
					ConfigExam.bIsPay = true;
				}
			} catch (Exception e) {
				ConfigExam.bIsPay = true;
			}
		}

		private String getPayUrl() {
			// The URL takes the app version number and VersionConfig's subject parent.
			String url = String.format(getString(R.string.url_pay), Utils.getVersionNumber(MainActivity.this), VersionConfig.getSubjectParent(MainActivity.this));
			return url;
		}
 
	}

	class PraiseDialog extends Dialog implements View.OnClickListener {

		Activity content;

		/**
		 * Fills the whole window (-1 is MATCH_PARENT for both sizes). The night-mode layout is
		 * chosen when the dialog is built. Touching outside does not close it, but the back key
		 * does.
		 */
		public PraiseDialog(Activity context) {
			super(context, R.style.upgrade_dialog);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setLayout(-1, -1);
			if (ConfigExam.bNightMode) {
				setContentView(R.layout.view_praise_dialog_night);
			} else {
				setContentView(R.layout.view_praise_dialog);
			}
			setCanceledOnTouchOutside(false);
			setCancelable(true);
			content = context;
			// This no-argument helper is the dialog's own method; inside it, findViewById(int) is
			// the Dialog lookup.
			findViewById();
		}

		TextView tvNegative;
		TextView tvPositive;

		private void findViewById() {
			tvNegative = (TextView) findViewById(R.id.btn_negative);
			tvPositive = (TextView) findViewById(R.id.btn_positive);

			tvNegative.setOnClickListener(this);
			tvPositive.setOnClickListener(this);

		}

		@Override
		public void onClick(View v) {

			// Positive closes the dialog, opens this package's app-store page as a new task, stops
			// the dialog for the rest of the session and reports the praise. Negative only closes
			// it, so bPraiseDialog stays true and the dialog can return once the counter qualifies
			// again.
			switch (v.getId()) {
			case R.id.btn_positive:
				dismiss();
				MobclickAgent.onEvent(MainActivity.this, "praiseGoing");
				Uri uri = Uri.parse("market://details?id=" + getPackageName());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				bPraiseDialog = false;
				postUserPraise();
				break;

			case R.id.btn_negative:
				dismiss();
				MobclickAgent.onEvent(MainActivity.this, "praiseClose");
				break;
			}

		}

		@Override
		public void dismiss() {

			// Every close path comes here, including back-key cancel, which goes through dismiss.
			// This frees bHomeDialog and resets the praise counter.
			bHomeDialog = false;
			Utils.clearPraiseNumber();
			super.dismiss();
		}
	}

	public void postUserPraise() {

		Utils.executeTask(new Runnable() {

			@Override
			public void run() {
				// HttpUtil.post receives a list of maps, each holding a "key" and a "value" entry.
				// Here there is a single UserId field, and a failure is only logged.
				List<HashMap<String, String>> maPlist = new ArrayList<HashMap<String, String>>();
				HashMap<String, String> UserIDMap = new HashMap<String, String>();
				UserIDMap.put("key", "UserId");
				UserIDMap.put("value", ExamApplication.getAccountInfo().userId + "");
				maPlist.add(UserIDMap);
				try {
					HttpUtil.post(getString(R.string.url_praised_over), maPlist);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 首页广告栏是否有广告，由 SlidingMenuContentFragment 告知
	private boolean bAdv = false;

	/**
	 * Called by SlidingMenuContentFragment to report whether the home banner has an ad.
	 */
	public void setAdv(boolean bAdv) {
		this.bAdv = bAdv;
	}
}
