/*
 * Runs the app's settings screen: it finds and wires the settings rows, paints them in night or
 * day colours, and sends most clicks through a single onClick switch. On creation it starts
 * background tasks that fetch the downloadable papers for each subject, the user's exam area, the
 * audio URL list and a reply count. Each task reports back through a Handler or runOnUiThread, so
 * views change only on the UI thread. Paper downloads run as PaperDownloadJson tasks whose
 * completions drive DownloadDialog. Audio downloads are left to AudioDownloadService and watched
 * by a once-per-second polling thread that feeds DownloadAudioDialog.
 */
package com.solvito.tiku.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.chapter.download.ChapterDownloadActivity;
import com.solvito.tiku.config.VersionConfig;
import com.solvito.tiku.db.ExamORM;
import com.solvito.tiku.http.AudioDownloadService;
import com.solvito.tiku.http.AudioFileUtils;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.http.ThreadPoolWrap;
import com.solvito.tiku.info.PaperDownloadIdInfo;
import com.solvito.tiku.info.SlidingMenuEaxmListInfo;
import com.solvito.tiku.info.TimerAlarm;
import com.solvito.tiku.json.PaperIdDownloadParser;
import com.solvito.tiku.util.ActivityLogoutUtils;
import com.solvito.tiku.util.ConfigExam;
import com.solvito.tiku.util.FileUtils;
import com.solvito.tiku.util.IntentUtil;
import com.solvito.tiku.util.MySharedPreferences;
import com.solvito.tiku.util.StaticMemberUtils;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;
import com.solvito.tiku.view.MyToast;
import com.solvito.tiku.view.SwitchButton;
import com.solvito.tiku.view.UpgradeDialog;
import com.solvito.zhaobiao.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself with ActivityLogoutUtils in onCreate and removes itself in onDestroy, so the
 * logout branch of onClick can finish every registered screen at once.
 */
public class ProfileActivity extends BaseActivity implements View.OnClickListener {
	private TextView mCellVersion;// 当前版本
	private Button mbtnLogout; // 退出登陆
	private CheckedTextView mbtnSuggestion;// 用户反馈
	private LinearLayout mLinearSuggestion;

	private Button mbtnAppRec;// 应用推荐
	private Button mbtnForum;// 讨论
	private Button mbtnAbout; // 关于
	private Button mBtnChapter;// 章节练习
	private Button mbtnAppGood;
	private Button mbtnAppRecommend;// 推荐好友
	private Button mbtnRemovecache;// 清楚缓存
	private View mCellVersionLayout;// 当前版本布局
	private View mNotificationLayout;// 信息布局
	/**
	 * Audio download button; the audio handler makes it visible once the URL list arrives, and
	 * restAudioBtnSate keeps its label in step with the download state.
	 */
	private TextView mTvAudioDownload;

	private View mCellOfflineLayout;
	private View mLinAlarmLayout;// 闹钟
	private CheckedTextView mCheckedCellOffline;

	private TextView mTvpaperDownload;// 试卷下载按钮
	private TextView mTVPaperDownloadHint;// 试卷提示文本
	private View mContainerThemeLayout;// 多皮肤布局
	/**
	 * Night-mode switch; findViewById sets its first position from the "NightMode" preference, and
	 * its listener in checkSwitch writes that preference back.
	 */
	private SwitchButton mCheckedTextTheme;
	private TextView mTvUserCenterThreme;

	private Button mbtnUserCenterAccount;
	private TextView mBtnNotifyNumber;// 信息

	/**
	 * Fallback for the "NightMode" preference when the user has never set it, so the switch starts
	 * off.
	 */
	private boolean isNightModeDefault = false;
	private TextView mTvUserCurrentVersition, mTvTitleLine;
	private String contentStr;
	private String appStr;

	private CheckedTextView mCheckedTitleBar, mCheckedLeft;

	private View mTitleLayout, mWindowLayout;
	/**
	 * Unread notification count shown on mBtnNotifyNumber; it comes from the launching intent, is
	 * replaced by the result of NotificationMessageActivity, and is handed back to the caller in
	 * onBackPressed.
	 */
	private int messageUnread = 0;
	private ImageView mImageView = null;

	/**
	 * True from the moment a paper download starts until setTextDownload reaches 100% or the user
	 * cancels; while it is set, the clear-cache button is refused because the download tasks are
	 * still inserting into ExamORM.
	 */
	private boolean bIsdownLoading = false;

	/**
	 * Static, so it outlives this activity instance: true after the user chose to keep a running
	 * audio download going in the background. While it is true, a quality change does not pause
	 * the service before swapping its URL list.
	 */
	private static boolean mbIsDownloadBackground = false;
	private AudioCancelDialog mAudioCancelDialog;
	private PapersCancelDialog mCancelDialog;
	private MyDialog mMyDialog;
	private UpgradeDialog mUpgradeDialog;

	private LinearLayout mLinearAudioLayout;
	/**
	 * Working audio URL list for the selected quality: the service downloads it and progress is
	 * counted against it; a quality change refills it from getDownloadSwitch(mAudioAllOriginal).
	 */
	private List<String> mAudioAllUrlList = new ArrayList<String>();
	/**
	 * Full URL list as received from the server; it is only ever appended to, and every quality
	 * switch, per-quality state check and old-file migration starts from it.
	 */
	private List<String> mAudioAllOriginal = new ArrayList<String>();
	/**
	 * Message codes for audioFileHandler only; PaperDownloadJsonhandler reads its own codes, so
	 * equal values on the two handlers are kept apart by the handler they are sent to.
	 */
	private final static int AudioUrlSucess = 0x666;
	private final static int AudioUrlFaild = 0x555;
	private int mAudioTotalSize;
	private TextView mTextAudioDownloadHint;

	/**
	 * Receives the result of AudioUrlRunnable on the UI thread. On success the URLs are appended
	 * to both audio lists, the audio button is shown and labelled, and file migration starts.
	 */
	private Handler audioFileHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case AudioUrlSucess:
				List<String> audioUrlList = (List<String>) msg.obj;
				mAudioAllUrlList.addAll(audioUrlList);
				mAudioAllOriginal.addAll(audioUrlList);
                // The hint is shown only when the listening view is enabled, the same rule
                // initView applies to the whole audio row.
                if(VersionConfig.getListenerViewState(ProfileActivity.this)){
                	mTextAudioDownloadHint.setVisibility(View.VISIBLE);
				}             
				mTvAudioDownload.setVisibility(View.VISIBLE);

				// Must run after both lists are filled, since the button state is computed from
				// mAudioAllOriginal.
				restAudioBtnSate(mAudioAllOriginal);
				// Migration also walks mAudioAllOriginal, so it too has to start after the lists
				// are filled.
				audioCopyFileNormal();

				break;
			case AudioUrlFaild:

				// A failure changes nothing on screen and leaves both audio lists as they were.
				break;
			}
		};
	};

	/**
	 * Obtained from AudioDownloadService.getInstances() only when audio is enabled; the dialog
	 * code that calls it assumes audioDownloadService() has already run.
	 */
	private AudioDownloadService mAudioDownloadService;
	/**
	 * Keeps the polling thread in audioDownloadService() alive; onDestroy clears it so the loop
	 * ends within about a second.
	 */
	private boolean mMonitor;

	/**
	 * Order matters: views are looked up before initView wires listeners, initMember creates the
	 * paper lists before initData clears and fills them, and the audio fetch and polling start
	 * only when audio is enabled.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		contentStr = getResources().getString(R.string.share_text);
		appStr = getResources().getString(R.string.app_name);

		findViewById();
		initView();
		initMember();
		initData();
		checkSwitch();
		dealMessage();
		if (VersionConfig.getAudioState()) {
			audioUrlData();
			audioDownloadService();
		}
		// Registered so that logout from this screen can finish it together with every other
		// registered activity.
		ActivityLogoutUtils.getInstance().putActivity(this);
		// Fetches the exam area ID that PaperDownloadJson stores with each downloaded paper.
		Utils.executeTask(new AreaSubjectRunnable());
	}

	/**
	 * The reply count is fetched again every time the screen becomes visible, so the suggestion
	 * badge is refreshed on each return to this screen.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Utils.executeTask(new GetNumberRunnable());
	}

	/**
	 * On a plain thread, for each URL in mAudioAllOriginal, copies the file at its old path into
	 * the new directory and then deletes the old file; AudioFileUtils decides both locations. The
	 * copy comes first, so the old file is removed only after copyFile returns.
	 */
	private void audioCopyFileNormal() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < mAudioAllOriginal.size(); i++) {
					String strUrl = mAudioAllOriginal.get(i);
					String pathOld = AudioFileUtils.getInstances()
							.getAudioOldFilePath(strUrl);
					String destDir = AudioFileUtils.getInstances()
							.getAudioNewDir(strUrl);
					FileUtils.copyFile(pathOld, destDir, true);
					AudioFileUtils.getInstances().deleteAudioOldFilePath(strUrl);
				}
			}
		}).start();
	}

	/**
	 * Fetches the audio URL list on the shared executor; the result arrives in audioFileHandler.
	 */
	private void audioUrlData() {
		Utils.executeTask(new AudioUrlRunnable());
	}

	/**
	 * Labels the settings-screen audio button from the overall state of the list that
	 * getDownloadSwitch derives from mAudioAllOriginal. State 0 gives "continue", 3 gives
	 * "download", 1 shows the name of the chosen quality, and any other state leaves the label as
	 * it was. It is called from the audio handler and from the polling thread every second.
	 */
	protected void restAudioBtnSate(List<String> audioUrlList) {
		int AudioBtnState = AudioFileUtils.getInstances().getAudioDownloadState(
				AudioFileUtils.getInstances().getDownloadSwitch(
						mAudioAllOriginal));
		if (AudioBtnState == 0) {
			mTvAudioDownload.setText("继续");
		} else if (AudioBtnState == 3) {
			mTvAudioDownload.setText("下载");

		} else if (AudioBtnState == 1) {
			// Per-user quality preference, default 2; the same 0/1/2 mapping is used in initData,
			// refeshView and the radio listener.
			int audioCheck = MySharedPreferences
					.getMySharedPreferences(ProfileActivity.this).getIntValue(
							"AudioDownload"
									+ ExamApplication.getAccountInfo().userId,
							2);
			String strAudioState = "";
			switch (audioCheck) {
			case 0:
				strAudioState = "超清";
				break;
			case 1:
				strAudioState = "高清";
				break;
			case 2:
				strAudioState = "流畅";
				break;
			default:
				break;
			}
			mTvAudioDownload.setText(strAudioState);
		}
	}

	/**
	 * Requires the launching intent to carry an extras bundle; without the "number" key the count
	 * is 0 and the badge is hidden.
	 */
	private void dealMessage() {
		messageUnread = getIntent().getExtras().getInt("number", 0);
		if (messageUnread == 0) {
			// Called from onCreate on the UI thread, so runOnUiThread runs the block at once
			// rather than posting it.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mBtnNotifyNumber.setVisibility(View.GONE);
				}
			});
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mBtnNotifyNumber.setVisibility(View.VISIBLE);
					mBtnNotifyNumber.setText(messageUnread + "");
				}
			});
		}
	}

	/**
	 * Starts one PaperAllFastList per subject and records in mSlidingMenuTotal how many results
	 * PaperAllFastListHandler must see before it refreshes the download hint. With the GWyuan flag
	 * only the account's own subject is fetched; otherwise each sliding-menu entry gets its own
	 * task.
	 */
	private void initData() {
		// Both must be reset before the tasks start, because the handler compares its count with
		// mSlidingMenuTotal and appends to mPaperIdList.
		mCallBackSlidingMenu = 0;
		mPaperIdList.clear();
		if (VersionConfig.getGWyuanState()) {
			Utils.executeTask(new PaperAllFastList(ExamApplication
					.getAccountInfo().subjectId));
			// Setting the total after starting the task still works: the handler runs on this same
			// UI thread, so no result can be counted before initData returns.
			mSlidingMenuTotal = 1;

		} else {
			List<SlidingMenuEaxmListInfo> slidingMenuEaxmListInfoList = StaticMemberUtils
					.geSlidingMenuExamList();

			// With a null sliding-menu list no task starts and mSlidingMenuTotal keeps its
			// previous value (0 on the first run), so nothing here leads to a hint refresh.
			if (slidingMenuEaxmListInfoList != null) {
				mSlidingMenuTotal = slidingMenuEaxmListInfoList.size();
				for (int i = 0; i < mSlidingMenuTotal; i++) {
					SlidingMenuEaxmListInfo slidingMenuEaxmListInfo = slidingMenuEaxmListInfoList
							.get(i);
					Utils.executeTask(new PaperAllFastList(
							slidingMenuEaxmListInfo.getSubjectID()));
				}
			}
		}

		/*** 切换音频质量 ******/
		int audioCheck = MySharedPreferences
				.getMySharedPreferences(ProfileActivity.this).getIntValue(
						"AudioDownload"
								+ ExamApplication.getAccountInfo().userId, 2);
		// Stored values 0, 1 and 2 select the large, middle and normal audio roots; any other
		// value leaves Audioroot unchanged.
		switch (audioCheck) {
		case 0:
			ConfigExam.Audioroot = "large";
			break;
		case 1:
			ConfigExam.Audioroot = "middle";
			break;
		case 2:
			ConfigExam.Audioroot = "normal";
			break;
		default:
			break;
		}

	}

	/**
	 * Walking the list in order, picks the first enabled alarm whose minute of the day is at or
	 * after now; if there is none, the first enabled alarm. Example: alarms 07:30 and 22:00 at
	 * 21:00 (1260). 07:30 (450) is earlier, so it is kept as fallback; 22:00 (1320) is later, so
	 * it wins and the loop stops, giving "22:00". At 23:00 neither is later and the fallback gives
	 * "07:30". With no enabled alarm the "not enabled" text is returned.
	 */
	private String getTimerString() {
		int editHour = -1;
		int editMinute = -1;

		System.out.println("alarm1：" + ExamApplication.listAlarm.size());
		for (int i = 0; i < ExamApplication.listAlarm.size(); i++) {
			TimerAlarm timerAlarm = ExamApplication.listAlarm.get(i);
			if (timerAlarm.isAlarm) {
				int AlarmTime = 60 * timerAlarm.Hour + timerAlarm.Minute;
				int currentTime = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)*60 + Calendar.getInstance().get(Calendar.MINUTE);
				if(AlarmTime >= currentTime){
					editHour = timerAlarm.Hour;
					editMinute = timerAlarm.Minute;
					break;
				}
				// Only the first enabled alarm becomes the fallback, because later ones find
				// editHour already set.
				if (editHour == -1) {
					editHour = timerAlarm.Hour;
					editMinute = timerAlarm.Minute;
				}
			}
		}
		if (editHour == -1) {
			return "未开启";
		}
		return getIntString(editHour) + ":" + getIntString(editMinute);
	}

	/**
	 * Zero-pads to two digits: 7 becomes "07", while 30 stays "30".
	 */
	private String getIntString(int timerAlarm) {
		if (timerAlarm < 10) {
			return ("0" + timerAlarm);
		} else {
			return timerAlarm + "";
		}
	}

	/**
	 * Toggling the switch stores the choice, updates the global ConfigExam.bNightMode that all
	 * theming code reads, and repaints the screen through resetMode.
	 */
	private void checkSwitch() {
		mCheckedTextTheme
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						MySharedPreferences.getMySharedPreferences(
								ProfileActivity.this).setbooleanValue(
								"NightMode", isChecked);
						ConfigExam.bNightMode = isChecked;

						resetMode();
					}
				});
	}

	private void initPopupView() {
		mMyDialog = new MyDialog(this, R.style.dialog, true);
		mMyDialog.setTextTip(getString(R.string.tip_download_paperId));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityLogoutUtils.getInstance().remove(this);
		// Stops the audio polling loop; without this the thread would keep posting dialog updates
		// after the activity is destroyed.
		mMonitor = false;
	}

	/**
	 * Looks up every view this screen touches, sets the switch from the stored preference, hides
	 * the chapter button unless ExamApplication.bShowChapter is set, and paints the screen in the
	 * current mode. Painting needs the looked-up fields, so it runs last.
	 */
	private void findViewById() {
		mTitleLayout = findViewById(R.id.title_layout);
		mWindowLayout = findViewById(R.id.view_window);
		mTvTitleLine = (TextView) findViewById(R.id.titleline);
		mCheckedLeft = (CheckedTextView) findViewById(R.id.checked_left);
		mCheckedTitleBar = (CheckedTextView) findViewById(R.id.title_bar);
		mbtnUserCenterAccount = ((Button) findViewById(R.id.btn_user_center_account));
		mCellOfflineLayout = findViewById(R.id.cell_offline_layout);
		mCheckedCellOffline = (CheckedTextView) findViewById(R.id.checked_cell_offline);
		mTvpaperDownload = (TextView) findViewById(R.id.tv_paper_download);
		mTvAudioDownload = (TextView) findViewById(R.id.tv_audio_download);

		mTVPaperDownloadHint = (TextView) findViewById(R.id.text_paper_download_hint);
		mContainerThemeLayout = findViewById(R.id.container_theme_layout);
		mTvUserCenterThreme = (TextView) findViewById(R.id.tv_user_center_threme);
		mCheckedTextTheme = (SwitchButton) findViewById(R.id.checked_text_theme);

		mCheckedTextTheme
				.setChecked(MySharedPreferences.getMySharedPreferences(this)
						.getbooleanValue("NightMode", isNightModeDefault));
		mbtnSuggestion = (CheckedTextView) findViewById(R.id.btn_suggestion);
		mLinearSuggestion = (LinearLayout) findViewById(R.id.lin_suggestion_layout);

		mbtnForum = (Button) findViewById(R.id.btn_forum);
		mbtnAbout = (Button) findViewById(R.id.btn_about);
		mBtnChapter = (Button) findViewById(R.id.btn_chapter);
		mCellVersionLayout = findViewById(R.id.cell_version_layout);
		mNotificationLayout = findViewById(R.id.container_notification_layout);
		mLinAlarmLayout = findViewById(R.id.lin_alarm_layout);

		mbtnRemovecache = (Button) findViewById(R.id.btn_remove_cache);
		mTvUserCurrentVersition = (TextView) findViewById(R.id.tv_user_current_versition);
		mCellVersion = (TextView) findViewById(R.id.cell_version);
		mbtnAppRec = (Button) findViewById(R.id.btn_app_rec);
		mbtnAppRecommend = (Button) findViewById(R.id.btn_app_recommend);
		mbtnAppGood = (Button) findViewById(R.id.btn_app_good);
		mbtnLogout = (Button) findViewById(R.id.btn_logout);
		mBtnNotifyNumber = (TextView) findViewById(R.id.notify_number);
		mTextAudioDownloadHint = (TextView) findViewById(R.id.text_audio_download_hint);
        mLinearAudioLayout = (LinearLayout)findViewById(R.id.audio_layout);

		mBtnChapter.setVisibility(ExamApplication.bShowChapter ? View.VISIBLE
				: View.GONE);
		// The colours follow ConfigExam.bNightMode, while the switch position above follows the
		// "NightMode" preference; the listener in checkSwitch sets both together on each toggle.
		if (ConfigExam.bNightMode) {
			settingNightBg();
		} else {
			settingWhiteBg();
		}
	}

	/**
	 * Repaints every row, divider, text colour and arrow icon for night mode. settingWhiteBg sets
	 * the same views to day values, so a view added to one method needs its counterpart in the
	 * other, or switching modes would leave it in the old colours.
	 */
	private void settingNightBg() {
		mTitleLayout.setBackgroundResource(R.color.yj_titlebg_night);
		mWindowLayout.setBackgroundResource(R.color.yj_mainbg_night);
		mTvTitleLine.setBackgroundResource(R.color.yj_linebg_night);
		Drawable drawable = getResources().getDrawable(
				R.drawable.selector_bar_home_night);
		mCheckedLeft.setCompoundDrawablesWithIntrinsicBounds(drawable, null,
				null, null);
		mCheckedTitleBar.setTextColor(getResources().getColor(
				R.color.yj_black_papers_night));

		mbtnAppRec.setBackgroundResource(R.drawable.selector_yj_night_one);
		mbtnAppRecommend
				.setBackgroundResource(R.drawable.selector_yj_night_one);
		mLinearSuggestion
				.setBackgroundResource(R.drawable.selector_yj_night_one);
		mbtnAppGood.setBackgroundResource(R.drawable.selector_yj_night_one);
		mbtnForum.setBackgroundResource(R.drawable.selector_yj_night_one);
		mbtnAbout.setBackgroundResource(R.drawable.selector_yj_night_one);
		mBtnChapter.setBackgroundResource(R.drawable.selector_yj_night_one);
		mbtnUserCenterAccount
				.setBackgroundResource(R.drawable.selector_yj_night_one);
		mbtnRemovecache.setBackgroundResource(R.drawable.selector_yj_night_one);
		mCellOfflineLayout
				.setBackgroundResource(R.drawable.selector_yj_night_one);
		mLinAlarmLayout.setBackgroundResource(R.drawable.selector_yj_night_one);
		mContainerThemeLayout
				.setBackgroundResource(R.drawable.selector_yj_night_one);
		mCellVersionLayout
				.setBackgroundResource(R.drawable.selector_yj_night_one);
		mNotificationLayout
				.setBackgroundResource(R.drawable.selector_yj_night_one);
        findViewById(R.id.audio_layout_bg).setBackgroundResource(R.drawable.selector_yj_night_one);
		findViewById(R.id.line1).setBackgroundResource(R.color.yj_line_night_color);
		findViewById(R.id.line2).setBackgroundResource(R.color.yj_line_night_color);
		findViewById(R.id.line3).setBackgroundResource(R.color.yj_line_night_color);
		findViewById(R.id.line4).setBackgroundResource(R.color.yj_line_night_color);
		findViewById(R.id.line5).setBackgroundResource(R.color.yj_line_night_color);
		findViewById(R.id.line6).setBackgroundResource(R.color.yj_line_night_color);
		findViewById(R.id.line7).setBackgroundResource(R.color.yj_line_night_color);
		findViewById(R.id.line8).setBackgroundResource(R.color.yj_line_night_color);
		findViewById(R.id.line_audio_top).setBackgroundResource(R.color.yj_line_night_color);
		findViewById(R.id.line_audio_buttom).setBackgroundResource(R.color.yj_line_night_color);
		findViewById(R.id.line_alarm).setBackgroundResource(R.color.yj_line_night_color);
		findViewById(R.id.line_good1).setBackgroundResource(R.color.yj_line_night_color);
		findViewById(R.id.line_good2).setBackgroundResource(R.color.yj_line_night_color);
		findViewById(R.id.line_good11).setBackgroundResource(R.color.yj_line_night_color);
		findViewById(R.id.line_chapter).setBackgroundResource(R.color.yj_line_night_color);
		findViewById(R.id.line9).setBackgroundResource(R.color.yj_line_night_color);
		findViewById(R.id.line21).setBackgroundResource(R.color.yj_line_night_color);
		findViewById(R.id.line10).setBackgroundResource(R.color.yj_line_night_color);
		findViewById(R.id.line11).setBackgroundResource(R.color.yj_line_night_color);
		findViewById(R.id.line12).setBackgroundResource(R.color.yj_line_night_color);
		findViewById(R.id.line13).setBackgroundResource(R.drawable.selector_yj_night_one);
		findViewById(R.id.line14).setBackgroundResource(R.drawable.selector_yj_night_one);
		findViewById(R.id.line15).setBackgroundResource(R.drawable.selector_yj_night_one);
		
		findViewById(R.id.line16).setBackgroundResource(R.color.yj_line_night_color);
		findViewById(R.id.layout_line).setBackgroundResource(R.color.yj_line_night_color);
		findViewById(R.id.audio_dip).setBackgroundResource(R.drawable.selector_yj_night_one);

		((TextView)findViewById(R.id.audio_dip)).setTextColor(getResources().getColor(
				R.color.yj_black_text_night));
		mbtnUserCenterAccount.setTextColor(getResources().getColor(
				R.color.yj_black_text_night));
		((TextView)findViewById(R.id.notify_name)).setTextColor(getResources().getColor(
				R.color.yj_black_text_night));
		mCheckedCellOffline.setTextColor(getResources().getColor(
				R.color.yj_black_text_night));
		((TextView) findViewById(R.id.checked_alarm)).setTextColor(getResources()
				.getColor(R.color.yj_black_text_night));
		mTvUserCenterThreme.setTextColor(getResources().getColor(
				R.color.yj_black_text_night));
		mbtnForum.setTextColor(getResources().getColor(
				R.color.yj_black_text_night));
		mbtnAbout.setTextColor(getResources().getColor(
				R.color.yj_black_text_night));
		mBtnChapter.setTextColor(getResources().getColor(
				R.color.yj_black_text_night));
		mbtnRemovecache.setTextColor(getResources().getColor(
				R.color.yj_black_text_night));

		mTvUserCurrentVersition.setTextColor(getResources().getColor(
				R.color.yj_black_text_night));
		mbtnAppRec.setTextColor(getResources().getColor(
				R.color.yj_black_text_night));
		mbtnAppRecommend.setTextColor(getResources().getColor(
				R.color.yj_black_text_night));
		mbtnSuggestion.setTextColor(getResources().getColor(
				R.color.yj_black_text_night));
		mbtnAppGood.setTextColor(getResources().getColor(
				R.color.yj_black_text_night));

		mTVPaperDownloadHint.setTextColor(Color.parseColor("#61666b"));
		mbtnLogout.setTextColor(getResources().getColor(R.color.yj_gray_four));
		mbtnLogout.setBackgroundResource(R.drawable.selector_button_red_shape_night);
		mTvpaperDownload.setTextColor(getResources().getColor(
                R.color.yj_gray_one));
		((TextView) findViewById(R.id.tv_audio_download)).setTextColor(getResources()
				.getColor(R.color.yj_gray_one));
		((TextView)findViewById(R.id.audio_dip)).setTextColor(getResources().getColor(
				R.color.yj_black_text_night));
		
		Drawable drawable1 = getResources().getDrawable(
				R.drawable.arrow_right_night);
		mbtnUserCenterAccount.setCompoundDrawablesWithIntrinsicBounds(null,
				null, drawable1, null);
		((TextView) findViewById(R.id.notify_forward)).setBackgroundResource(R.drawable.arrow_right_night);
		mbtnAppRec.setCompoundDrawablesWithIntrinsicBounds(null, null,
				drawable1, null);
		mbtnAppRecommend.setCompoundDrawablesWithIntrinsicBounds(null, null,
				drawable1, null);
		((TextView) findViewById(R.id.tv_suggestion)).setCompoundDrawablesWithIntrinsicBounds(null, null,
				drawable1, null);
		((TextView) findViewById(R.id.tv_alarm_select)).setCompoundDrawablesWithIntrinsicBounds(null, null,
				drawable1, null);
		mbtnAppGood.setCompoundDrawablesWithIntrinsicBounds(null, null,
				drawable1, null);
		mbtnAbout.setCompoundDrawablesWithIntrinsicBounds(null, null,
				drawable1, null);
		mBtnChapter.setCompoundDrawablesWithIntrinsicBounds(null, null,
				drawable1, null);

		mTvpaperDownload.setBackgroundResource(R.drawable.selector_button_blueround_night);
		findViewById(R.id.tv_audio_download).setBackgroundResource(R.drawable.selector_button_blueround_night);

	}

	/**
	 * Day-mode counterpart of settingNightBg; both run on start and on every toggle, so each must
	 * set every property the other changes.
	 */
	private void settingWhiteBg() {
		mTitleLayout.setBackgroundResource(R.color.yj_titlebg_light);

		mWindowLayout.setBackgroundResource(R.color.yj_mainbg_light);
		mTvTitleLine.setBackgroundResource(R.color.yj_linebg_light);
		Drawable drawable = getResources().getDrawable(
				R.drawable.selector_bar_home);
		mCheckedLeft.setCompoundDrawablesWithIntrinsicBounds(drawable, null,
				null, null);
		mCheckedTitleBar.setTextColor(getResources().getColor(
				R.color.yj_black_one));
		mbtnAppRec.setBackgroundResource(R.drawable.selector_yj_white_one);
		mbtnAppRecommend.setBackgroundResource(R.drawable.selector_yj_white_one);
		mLinearSuggestion
				.setBackgroundResource(R.drawable.selector_yj_white_one);
		mbtnAppGood.setBackgroundResource(R.drawable.selector_yj_white_one);
		mbtnForum.setBackgroundResource(R.drawable.selector_yj_white_one);
		mbtnAbout.setBackgroundResource(R.drawable.selector_yj_white_one);
		mBtnChapter.setBackgroundResource(R.drawable.selector_yj_white_one);
		mbtnUserCenterAccount
				.setBackgroundResource(R.drawable.selector_yj_white_one);
		mbtnRemovecache.setBackgroundResource(R.drawable.selector_yj_white_one);
		mCellOfflineLayout
				.setBackgroundResource(R.drawable.selector_yj_white_one);
		mLinAlarmLayout.setBackgroundResource(R.drawable.selector_yj_white_one);
		mContainerThemeLayout
				.setBackgroundResource(R.drawable.selector_yj_white_one);
		mCellVersionLayout
				.setBackgroundResource(R.drawable.selector_yj_white_one);
		mNotificationLayout
				.setBackgroundResource(R.drawable.selector_yj_white_one);
		findViewById(R.id.audio_layout_bg).setBackgroundResource(R.drawable.selector_yj_white_one);
		findViewById(R.id.line1).setBackgroundResource(R.color.yj_linebg_light);
		findViewById(R.id.line2).setBackgroundResource(R.color.yj_linebg_light);
		findViewById(R.id.line3).setBackgroundResource(R.color.yj_linebg_light);
		findViewById(R.id.line4).setBackgroundResource(R.color.yj_linebg_light);
		findViewById(R.id.line5).setBackgroundResource(R.color.yj_linebg_light);
		findViewById(R.id.line6).setBackgroundResource(R.color.yj_linebg_light);
		findViewById(R.id.line7).setBackgroundResource(R.color.yj_linebg_light);
		findViewById(R.id.line_alarm).setBackgroundResource(R.color.yj_linebg_light);
		findViewById(R.id.line8).setBackgroundResource(R.color.yj_linebg_light);
		findViewById(R.id.line_audio_top).setBackgroundResource(R.color.yj_linebg_light);
		findViewById(R.id.line_audio_buttom).setBackgroundResource(R.color.yj_linebg_light);
		findViewById(R.id.line_good1).setBackgroundResource(R.color.yj_linebg_light);
		findViewById(R.id.line_good2).setBackgroundResource(R.color.yj_linebg_light);
		findViewById(R.id.line_good11).setBackgroundResource(R.color.yj_linebg_light);
		findViewById(R.id.line_chapter).setBackgroundResource(R.color.yj_linebg_light);
		findViewById(R.id.line9).setBackgroundResource(R.color.yj_linebg_light);
		findViewById(R.id.line21).setBackgroundResource(R.color.yj_linebg_light);
		findViewById(R.id.line10).setBackgroundResource(R.color.yj_linebg_light);
		findViewById(R.id.line11).setBackgroundResource(R.color.yj_linebg_light);
		findViewById(R.id.line12).setBackgroundResource(R.color.yj_linebg_light);
		findViewById(R.id.line13).setBackgroundResource(R.drawable.selector_yj_white_one);
		findViewById(R.id.line14).setBackgroundResource(R.drawable.selector_yj_white_one);
		findViewById(R.id.line15).setBackgroundResource(R.drawable.selector_yj_white_one);
		
		findViewById(R.id.line16).setBackgroundResource(R.color.yj_linebg_light);
		findViewById(R.id.layout_line).setBackgroundResource(R.color.yj_linebg_light);
		((TextView) findViewById(R.id.audio_dip)).setTextColor(getResources().getColor(
				R.color.yj_black_two));
		findViewById(R.id.audio_dip).setBackgroundResource(R.drawable.selector_yj_white_one);
		mbtnUserCenterAccount.setTextColor(getResources().getColor(
				R.color.yj_black_two));
		((TextView) findViewById(R.id.notify_name)).setTextColor(getResources().getColor(
				R.color.yj_black_two));
		mCheckedCellOffline.setTextColor(getResources().getColor(
				R.color.yj_black_two));
		((TextView) findViewById(R.id.checked_alarm)).setTextColor(getResources().getColor(
				R.color.yj_black_two));
		mTvUserCenterThreme.setTextColor(getResources().getColor(
				R.color.yj_black_two));
		mbtnSuggestion.setTextColor(getResources().getColor(
				R.color.yj_black_two));
		mbtnForum.setTextColor(getResources().getColor(R.color.yj_black_two));
		mbtnAbout.setTextColor(getResources().getColor(R.color.yj_black_two));
		mBtnChapter
				.setTextColor(getResources().getColor(R.color.yj_black_two));
		mbtnRemovecache.setTextColor(getResources().getColor(
				R.color.yj_black_two));

		mTvUserCurrentVersition.setTextColor(getResources().getColor(
				R.color.yj_black_two));
		mbtnAppRec
				.setTextColor(getResources().getColor(R.color.yj_black_two));
		mbtnAppRecommend.setTextColor(getResources().getColor(
				R.color.yj_black_two));
		mbtnSuggestion.setTextColor(getResources().getColor(
				R.color.yj_black_two));
		mbtnAppGood
				.setTextColor(getResources().getColor(R.color.yj_black_two));
		mTVPaperDownloadHint.setTextColor(getResources().getColor(
				R.color.yj_gray_one));

		mbtnLogout.setTextColor(getResources().getColor(R.color.yj_white_one));
		mTvpaperDownload.setTextColor(getResources().getColor(
				R.color.yj_white_one));
		((TextView)findViewById(R.id.tv_audio_download)).setTextColor(getResources().getColor(
				R.color.yj_white_one));
		
		mbtnLogout.setBackgroundResource(R.drawable.selector_button_red_shape);
		Drawable drawable1 = getResources().getDrawable(R.drawable.forward);
		mbtnUserCenterAccount.setCompoundDrawablesWithIntrinsicBounds(null,
				null, drawable1, null);
		((TextView) findViewById(R.id.notify_forward)).setBackgroundResource(R.drawable.forward);
		mbtnAppRec.setCompoundDrawablesWithIntrinsicBounds(null, null,
				drawable1, null);
		mbtnAppRecommend.setCompoundDrawablesWithIntrinsicBounds(null, null,
				drawable1, null);
		((TextView) findViewById(R.id.tv_suggestion)).setCompoundDrawablesWithIntrinsicBounds(null, null,
				drawable1, null);
		((TextView) findViewById(R.id.tv_alarm_select)).setCompoundDrawablesWithIntrinsicBounds(null, null,
				drawable1, null);
		mbtnAppGood.setCompoundDrawablesWithIntrinsicBounds(null, null,
				drawable1, null);

		mbtnAbout.setCompoundDrawablesWithIntrinsicBounds(null, null,
				drawable1, null);
		mBtnChapter.setCompoundDrawablesWithIntrinsicBounds(null, null,
				drawable1, null);

		mTvpaperDownload
				.setBackgroundResource(R.drawable.selector_button_blueround);
		findViewById(R.id.tv_audio_download)
		.setBackgroundResource(R.drawable.selector_button_blueround);

	}

	private void settingBg() {
	}

	/**
	 * Creates the dialogs and wires the shared click listener. DownloadDialog picks its layout
	 * from ConfigExam.bNightMode when it is built, so it keeps the mode that was current when this
	 * screen opened.
	 */
	public void initView() {
		mDownloadDialog = new DownloadDialog(this, R.style.upgrade_dialog);

		mUpgradeDialog = new UpgradeDialog(this, R.style.upgrade_dialog, true);
		mUpgradeDialog.setTextTip(getString(R.string.tip_updating));

		mDownloadDialog = new DownloadDialog(this, R.style.upgrade_dialog);
        
		mDownlaodAudioDialog = new DownloadAudioDialog(this,
				R.style.upgrade_dialog);

		mbtnLogout.setOnClickListener(this);
		mbtnUserCenterAccount.setOnClickListener(this);
		mCheckedLeft.setOnClickListener(this);
		mbtnSuggestion.setOnClickListener(this);
		mLinearSuggestion.setOnClickListener(this);
		mbtnForum.setOnClickListener(this);
		mbtnAbout.setOnClickListener(this);
		mBtnChapter.setOnClickListener(this);
		mbtnRemovecache.setOnClickListener(this);
		mbtnAppRec.setOnClickListener(this);
		mbtnAppRecommend.setOnClickListener(this);
		mbtnAppGood.setOnClickListener(this);
		mCellVersionLayout.setOnClickListener(this);
		mNotificationLayout.setOnClickListener(this);
		mLinAlarmLayout.setOnClickListener(this);
		mTvpaperDownload.setOnClickListener(this);
		mTvAudioDownload.setOnClickListener(this);

		mCheckedTitleBar
				.setText(getResources().getString(R.string.setting));

		// The version name fills the placeholder in the string resource's format pattern.
		mTvUserCurrentVersition.setText(String.format(
				getString(R.string.user_current_versition),
				Utils.getVersionName(this)));

		// The audio row and its hint are shown only when the listening view is enabled in
		// VersionConfig.
		if(!VersionConfig.getListenerViewState(ProfileActivity.this)){
			mLinearAudioLayout.setVisibility(View.GONE);
			mTextAudioDownloadHint.setVisibility(View.GONE);
		}
		else{
			mLinearAudioLayout.setVisibility(View.VISIBLE);
			mTextAudioDownloadHint.setVisibility(View.VISIBLE);
		}
		

	}

	/**
	 * Must run before initData, which clears mPaperIdList, and before any paper download, which
	 * fills mPaperDownloadJsonList.
	 */
	private void initMember() {
		mPaperIdList = new ArrayList<PaperDownloadIdInfo>();
		mPaperDownloadJsonList = new ArrayList<PaperDownloadJson>();
	}

	/**
	 * The alarm label is rebuilt on every resume, so it is current again after returning from the
	 * alarm list screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Utils.refeshBackView(this, mCheckedLeft);
		((TextView) findViewById(R.id.tv_alarm_select)).setText(getTimerString());
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	// 切换模式
	private void resetMode() {

		// Runs after the switch flips: it logs the event, sets the switch to the global flag,
		// repaints the screen and rebuilds the upgrade dialog after the mode change.
		MobclickAgent.onEvent(this, "ModeSwitch");

		mCheckedTextTheme.setChecked(ConfigExam.bNightMode);

		if (ConfigExam.bNightMode) {
			settingNightBg();
		} else {
			settingWhiteBg();
		}
		mUpgradeDialog = new UpgradeDialog(this, R.style.upgrade_dialog, true);
		mUpgradeDialog.setTextTip(getResources().getString(
				R.string.tip_updating));
		Utils.refeshBackView(this, mCheckedLeft);
	}

	/**
	 * Dispatches each click registered in initView by view ID; several branches log a
	 * MobclickAgent event before acting.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checked_left:
			onBackTopPressed();
			break;
		case R.id.container_notification_layout:

			// Opened for a result so onActivityResult can read back the new unread count under the
			// NOTIFY request code.
			Intent intent = new Intent(this, NotificationMessageActivity.class);
			intent.putExtra("Flag", "0");
			startActivityForResult(intent, NOTIFY);
			overridePendingTransition(R.anim.animation_right_in,
					R.anim.animation);

			break;

		case R.id.btn_user_center_account:
			onClickUserCenter();
			break;

		
		case R.id.btn_app_good:
			// 好评
			MobclickAgent.onEvent(this, "SettingAppGood");
			onClickAppGood();
			break;
		case R.id.lin_suggestion_layout:

			onClickSuggestion();
			break;
		case R.id.btn_app_recommend:   //推荐好友
			MobclickAgent.onEvent(this, "SettingRecommendMine");
		    Intent intentCoupon = new Intent(this,CouponAcitvity.class);
		    startActivity(intentCoupon);
		    overridePendingTransition(R.anim.animation_right_in,
						R.anim.animation);
			break;
		case R.id.lin_alarm_layout://闹钟
			MobclickAgent.onEvent(this, "SettingAlarm");
			IntentUtil.startAlarmListActivity(this);
			break;
		case R.id.tv_paper_download://下载
			MobclickAgent.onEvent(this, "SettingPaper");
			startPapersDownload();
			break;
		case R.id.tv_audio_download:
			// The overall state of the working list picks the branch; states 0, 3 and 1 all open
			// the audio dialog and set its radio buttons to the stored quality, and any other
			// state leaves the dialog closed.
			int AudioBtnState = AudioFileUtils.getInstances()
					.getAudioDownloadState(mAudioAllUrlList);
			if (AudioBtnState == 0) {
				mDownlaodAudioDialog.show();

				mDownlaodAudioDialog.refeshView();

			} else if (AudioBtnState == 3) {
				mDownlaodAudioDialog.show();

				mDownlaodAudioDialog.refeshView();

			} else if (AudioBtnState == 1) {
				mDownlaodAudioDialog.show();
				mDownlaodAudioDialog.refeshView();

			}

			break;
		case R.id.btn_chapter:// 章节练习
			Intent IntentChapteDownload = new Intent(ProfileActivity.this,
					ChapterDownloadActivity.class);
			startActivity(IntentChapteDownload);
			break;
		case R.id.btn_forum://交流
			MobclickAgent.onEvent(this, "SettingBBS");
			onClickForum();
			break;
		case R.id.btn_remove_cache://清除缓存
			MobclickAgent.onEvent(this, "SettingCache");
			// Refused while a paper download runs, because the download tasks are still inserting
			// papers into ExamORM.
			if (bIsdownLoading) {
				MyToast.show(this, "试卷正在下载,稍后操作!", Toast.LENGTH_LONG);
			} else {
				

				final List<PaperDownloadIdInfo> dbPaperList = ExamORM
						.getInstance(ProfileActivity.this).queryAllPapers();
				// When no papers are stored the confirmation is skipped and the toast reports the
				// cache as already cleared.
				int downloadCounted = dbPaperList.size();
				if (downloadCounted == 0) {
					MyToast.show(this, "缓存已经被清除",
							Toast.LENGTH_SHORT);
				} else {
					// A new dialog is built on each click, so it picks up the current night-mode
					// layout.
					mCancelDialog = new PapersCancelDialog(this);
					mCancelDialog.show();
				}
			}
			break;
		case R.id.cell_version_layout:
			MobclickAgent.onEvent(this, "SettingVersion");

			onClickVersion();
			break;
		
		case R.id.btn_app_rec:
			onClickAppRec();
			break;
		case R.id.btn_about:
			onClickAbout();
			break;
		case R.id.btn_logout://退出登陆
			// Logout sets the stored exam level to -1 in both the global and the preference,
			// clears the login state and user ID, opens the phone login screen, and finishes every
			// activity registered with ActivityLogoutUtils, this one included.
			ConfigExam.subject_exam_level = -1;
			MySharedPreferences
			.getMySharedPreferences(ProfileActivity.this)
			.setIntValue("LevelID", -1);
			ExamApplication.setLogined(false);
			ExamApplication.ClearUserId();
			IntentUtil.startLoginPhoneActivity(this);

			ActivityLogoutUtils.getInstance().finishAll();
			break;

		default:
			break;
		}

	}

	/**
	 * Opens the app's own store page through a market: URI built from the package name; NEW_TASK
	 * starts the store in its own task.
	 */
	private void onClickAppGood() {
		Uri uri = Uri.parse("market://details?id=" + getPackageName());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * Returns the current unread count to the caller by reusing the launching intent as the
	 * result, then plays the slide-out animation.
	 */
	@Override
	public void onBackPressed() {

		Intent intent = getIntent();
		intent.putExtra("number", messageUnread);
		setResult(RESULT_OK, intent);
		finish();
		overridePendingTransition(R.anim.animation, R.anim.animation_right_out);
	}

	/**
	 * Updates the badge after the notification screen returns; the social-login block at the end
	 * runs for every request code, not only NOTIFY.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == NOTIFY) {
			// data must not be null here, so the notification screen has to set a result intent.
			messageUnread = data.getIntExtra("number", 0);
			
			if (messageUnread == 0) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mBtnNotifyNumber.setVisibility(View.GONE);
					}
				});
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mBtnNotifyNumber.setVisibility(View.VISIBLE);
						mBtnNotifyNumber.setText(messageUnread + "");
					}
				});
			}
		}
		// 使用SSO授权必须添加如下代码
		UMSsoHandler ssoHandler = UMServiceFactory.getUMSocialService(
				"com.umeng.share").getConfig()
				.getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Request code for the notification screen; PaperFastSuccess has the same value, but that one
	 * is a Handler message code, so the two are never compared with each other.
	 */
	private int NOTIFY = 0x111;

	/**
	 * Built once in initView and reused for every paper download, so its cancelState carries over
	 * from one click to the next.
	 */
	private DownloadDialog mDownloadDialog;
	private DownloadAudioDialog mDownlaodAudioDialog;

	/**
	 * Shows the progress dialog. New work is queued only when the last run was cancelled or none
	 * has started (cancelState true): then one PaperDownloadJson task goes out for each listed
	 * paper not yet in the database. After the user sent a download to the background, cancelState
	 * is false and a click just reopens the dialog over the running tasks.
	 */
	protected void startPapersDownload() {
		bIsdownLoading = true;
		mDownloadDialog.show();
		mDownloadDialog.resetView();
		Log.v("DownloadDialogState", "DownloadDialogState = "
				+ mDownloadDialog.getCancelState());
		if (mDownloadDialog.getCancelState()) {

			List<PaperDownloadIdInfo> PaperIdListCach = new ArrayList<PaperDownloadIdInfo>();
			List<PaperDownloadIdInfo> DBPaperIdList = ExamORM.getInstance(
					ProfileActivity.this).queryAllPapers();
			// List.contains relies on PaperDownloadIdInfo.equals to match a listed paper against a
			// stored one.
			for (int i = 0; i < mPaperIdList.size(); i++) {
				PaperDownloadIdInfo paperDownloadIdInfo = mPaperIdList.get(i);
				if (!DBPaperIdList.contains(paperDownloadIdInfo)) {
					PaperIdListCach.add(paperDownloadIdInfo);
				}
			}
			// Progress counts only the papers still missing: with 50 listed and 20 stored, the bar
			// runs from 0 to 30.
			mDownloadDialog.setMaxProgress(PaperIdListCach.size());
			mPaperDowanloadTotal = PaperIdListCach.size();
			mPaperDownloadProgress = 0;
			mDownloadDialog.setTextDownload(mPaperDownloadProgress,
					mPaperDowanloadTotal);
			mDownloadDialog.setCurrentProgress(mPaperDownloadProgress);
			// With nothing missing, max and progress are both 0, so setCurrentProgress above has
			// already switched to the finished panel; the failure message then only advances the
			// counter.
			if (PaperIdListCach.size() == 0) {
				PaperDownloadJsonhandler.sendEmptyMessage(PaperDownloadFailed);
				return;
			} else {
				mPaperDownloadJsonList.clear();
				for (int i = 0; i < PaperIdListCach.size(); i++) {
					PaperDownloadIdInfo paperDownloadIdInfo = PaperIdListCach
							.get(i);
					PaperDownloadJson paperDownloadJson = new PaperDownloadJson(
							paperDownloadIdInfo.getSubjectId(),
							paperDownloadIdInfo.getPaperId());
					Utils.executeTask(paperDownloadJson);
					// Kept so the cancel button can withdraw these tasks from the thread pool.
					mPaperDownloadJsonList.add(paperDownloadJson);
				}
			}
		}
	}

	/**
	 * Shows the download button and hint and estimates sizes at 200 KB per paper. With 50 listed
	 * and 20 stored, the hint gets getFileSize(10,240,000) as total and getFileSize(4,096,000) as
	 * done, and the cache button shows the latter.
	 */
	protected void RefreshDownLoadText() {
		int downloadTotalCount;
		mTvpaperDownload.setVisibility(View.VISIBLE);
		mTVPaperDownloadHint.setVisibility(View.VISIBLE);

		final List<PaperDownloadIdInfo> dbPaperList = ExamORM.getInstance(
				ProfileActivity.this).queryAllPapers();
		int downloadCounted = dbPaperList.size();
		downloadTotalCount = mPaperIdList.size();

		// A long, so the int counts are widened before multiplying and large counts cannot
		// overflow int.
		long downloadSize = 200 * 1024;
		String strDownloadText = String.format(
				getString(R.string.text_paper_download_hint),
				FileUtils.getFileSize(downloadTotalCount * downloadSize),
				FileUtils.getFileSize(downloadCounted * downloadSize));
		mTVPaperDownloadHint.setText(strDownloadText);
		String strCache = String.format(getString(R.string.remove_cache),
				FileUtils.getFileSize(downloadCounted * downloadSize));
		mbtnRemovecache.setText(strCache);

		// Equal counts mean everything is stored; this also holds when both are 0, so an empty
		// paper list shows as complete with the button disabled.
		if (downloadCounted == downloadTotalCount) {
			mTvpaperDownload.setText(getString(R.string.download_complete));

			mTvpaperDownload.setEnabled(false);
		} else if (downloadCounted == 0) {
			mTvpaperDownload.setEnabled(true);
			mTvpaperDownload.setText(getString(R.string.download));

		} else {
			mTvpaperDownload.setEnabled(true);
			mTvpaperDownload.setText(getString(R.string.download_continue));
		}
	}

	/**
	 * Full-screen, untitled confirmation for clearing all stored papers; touches outside do not
	 * dismiss it.
	 */
	class PapersCancelDialog extends Dialog implements
			android.view.View.OnClickListener {
		TextView tvNegative;
		TextView tvPositive;
		Activity content;

		public PapersCancelDialog(Activity context) {
			super(context, R.style.upgrade_dialog);
			// The title feature has to be requested before setContentView; the framework rejects
			// the request once content has been added.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setLayout(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			if (ConfigExam.bNightMode) {
				setContentView(R.layout.view_cancel_dialog_night);
			} else {
				setContentView(R.layout.view_cancel_dialog);
			}
			((TextView) findViewById(R.id.text_title)).setText("您确定清除所有缓存数据吗？");
			setCanceledOnTouchOutside(false);
			content = context;
			findViewById();

		}

		/**
		 * Shadows the activity's lookup: inside the dialog it searches the dialog's own content
		 * view, so it must run after setContentView.
		 */
		private void findViewById() {
			tvNegative = (TextView) findViewById(R.id.btn_negative);
			tvPositive = (TextView) findViewById(R.id.btn_positive);

			tvNegative.setOnClickListener(this);
			tvPositive.setOnClickListener(this);

		}

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.btn_positive:// 清除缓存
				mCancelDialog.dismiss();
				// After clearing, cancelState goes back to true so the next download click queues
				// every paper again, and the hint and cache size are recomputed from the now empty
				// store.
				ExamORM.getInstance(ProfileActivity.this).clearCache();
				MyToast.show(ProfileActivity.this, "清除缓存成功",
						Toast.LENGTH_SHORT);
				mDownloadDialog.setCancelState(true);
				RefreshDownLoadText();
				break;
			case R.id.btn_negative:

				mCancelDialog.dismiss();
				break;

			default:
				break;
			}

		}
	}

	/**
	 * Same confirmation pattern as PapersCancelDialog, but the positive button deletes the whole
	 * audio directory through AudioFileUtils.
	 */
	class AudioCancelDialog extends Dialog implements
	android.view.View.OnClickListener {
TextView tvNegative;
TextView tvPositive;
Activity content;

public AudioCancelDialog(Activity context) {
	super(context, R.style.upgrade_dialog);
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	getWindow().setLayout(LayoutParams.MATCH_PARENT,
			LayoutParams.MATCH_PARENT);
	if (ConfigExam.bNightMode) {
		setContentView(R.layout.view_cancel_dialog_night);
	} else {
		setContentView(R.layout.view_cancel_dialog);
	}
	((TextView) findViewById(R.id.text_title)).setText("您确定删除音频文件吗？");
	setCanceledOnTouchOutside(false);
	content = context;
	findViewById();

}

private void findViewById() {
	tvNegative = (TextView) findViewById(R.id.btn_negative);
	tvPositive = (TextView) findViewById(R.id.btn_positive);

	tvNegative.setOnClickListener(this);
	tvPositive.setOnClickListener(this);

}

@Override
public void onClick(View v) {

	switch (v.getId()) {
	case R.id.btn_positive:// 删除音频
		mAudioCancelDialog.dismiss();
		MyToast.show(ProfileActivity.this, "音频文件删除完毕",
				Toast.LENGTH_SHORT);
		AudioFileUtils.getInstances().deleteAudioDir();
		break;
	case R.id.btn_negative:
		mAudioCancelDialog.dismiss();
		break;

	default:
		break;
	}

}
}

	// 用户账户
	private void onClickUserCenter() {
		IntentUtil.startAccountMessageAcivity(this);
	}

	// 消息
	private void onClickMessage() {
		Intent intent = new Intent(this, NotificationMessageActivity.class);
		intent.putExtra("Flag", "0");
		startActivityForResult(intent, NOTIFY);
		overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
	}

	// 建议咨询
	private void onClickSuggestion() {

		IntentUtil.startUserSuggestionActivity(this);

	}

	// 论坛
	private void onClickForum() {
		// The web view screen reads the type and the URL from this bundle; the URL comes from a
		// string resource.
		Bundle bundle = new Bundle();
		bundle.putString("Type", "Forum");
		bundle.putString("Url", getResources().getString(R.string.url_forum));
		IntentUtil.startWebViewActivity(this, bundle);
	}

	private void onClickAbout() {
		IntentUtil.startAboutActivity(this);
	}

	private void onClickAppRec() {
		IntentUtil.startAppRecommmedActivity(this);
	}

	private void onClickVersion() {

		// The waiting dialog stays up until the listener below receives one of the statuses it
		// handles.
		mUpgradeDialog.show();
		// Checks on any network, not only Wi-Fi; auto-popup is switched off so the listener
		// decides whether the update dialog appears.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				// Status 0 hands the response to the library's own update dialog; 1, 2 and 3 close
				// the waiting dialog and show a toast. Any other status leaves the waiting dialog
				// open.
				switch (updateStatus) {
				case 0: // has update
					mUpgradeDialog.dismiss();
					UmengUpdateAgent.showUpdateDialog(ProfileActivity.this,
							updateInfo);
					break;
				case 1: // has no update
					mUpgradeDialog.dismiss();
					MyToast.show(ProfileActivity.this, "已是最新版本",
							Toast.LENGTH_SHORT);
					break;
				case 2: // none wifi
					mUpgradeDialog.dismiss();
					MyToast.show(ProfileActivity.this, "没有wifi连接， 只在wifi下更新",
							Toast.LENGTH_SHORT);
					break;
				case 3: // time out
					mUpgradeDialog.dismiss();
					MyToast.show(ProfileActivity.this, "已是最新版本",
							Toast.LENGTH_SHORT);
					break;
				}

			}

		});

	}

	/**
	 * Fetches the suggestion reply count in the background and puts a badge icon on the suggestion
	 * entry when the count is above zero.
	 */
	class GetNumberRunnable implements Runnable {
		public GetNumberRunnable() {
		}

		@Override
		public void run() {
			String url = getTextBookURL();
			try {
				HttpDownload downloader = new HttpDownload(url);
				String content = downloader.getContent();
				JSONObject jsonObject = new JSONObject(content);
				// When MsgCode is not 1, the field count keeps its previous value and the badge is
				// drawn from that.
				if (jsonObject.getInt("MsgCode") == 1) {
					count = jsonObject.getInt("ReplyCount");
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (count > 0) {

							mbtnSuggestion.setCompoundDrawablesWithIntrinsicBounds(
									null,
									null,
									getResources().getDrawable(
											R.drawable.msg_tag), null);
						} else {
							mbtnSuggestion
									.setCompoundDrawablesWithIntrinsicBounds(
											null, null, null, null);
						}
					}
				});
			} catch (Exception e) {
				// On any failure the badge is left as it was.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

					}
				});
				e.printStackTrace();

			}
		}

		private String getTextBookURL() {
			// The resource string is used as its own format pattern, with no arguments.
			return String.format(getString(R.string.url_recommed_count));
		}

	}

	/**
	 * Last reply count from the server; written on a worker thread and read in the block posted to
	 * the UI thread.
	 */
	public int count;

	/**
	 * Progress dialog for paper downloads. The positive button hides it and leaves the tasks
	 * running; the negative button withdraws the queued tasks and allows a fresh start.
	 */
	class DownloadDialog extends Dialog implements View.OnClickListener {
		TextView btnNegative;
		TextView btnPositive;
		TextView textDownload;
		TextView textDownloadTip;
		ProgressBar progressBar;
		LinearLayout linDownloading;
		LinearLayout linContainer;
		LinearLayout linDownloadedOk;
		TextView btnDownloadedOk;

		/**
		 * Starts true so the first click queues tasks; the positive button sets it false and the
		 * negative button sets it true again.
		 */
		boolean cancelState = true;

		public boolean getCancelState() {
			return cancelState;
		}

		public void setCancelState(boolean cancelState) {
			this.cancelState = cancelState;
		}

		public DownloadDialog(Context context, int theme) {
			super(context, theme);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			if (ConfigExam.bNightMode) {
				setContentView(R.layout.view_downlaod_dialog_night);
			} else {
				setContentView(R.layout.view_downlaod_dialog);
		
			}
			setCanceledOnTouchOutside(false);
			findViewById();
		}

		private void findViewById() {
			textDownloadTip = (TextView) findViewById(R.id.text_download_tip);
			textDownload = (TextView) findViewById(R.id.text_download);
			btnNegative = (TextView) findViewById(R.id.btn_negative);
			btnPositive = (TextView) findViewById(R.id.btn_positive);
			progressBar = (ProgressBar) findViewById(R.id.progress);

			linDownloading = (LinearLayout) findViewById(R.id.lin_downloading);
			linDownloadedOk = (LinearLayout) findViewById(R.id.lin_downloaded_ok);
			btnDownloadedOk = (TextView) findViewById(R.id.btn_downloaded_ok);

			linContainer = (LinearLayout) findViewById(R.id.container_info);

			btnNegative.setOnClickListener(this);
			btnPositive.setOnClickListener(this);
			btnDownloadedOk.setOnClickListener(this);

		}

		public void setMaxProgress(int maxProgress) {
			progressBar.setMax(maxProgress);
		}

		/**
		 * Each step also refreshes the settings-screen hint, and the dialog swaps to the finished
		 * panel once progress equals the bar's max.
		 */
		public void setCurrentProgress(int CurrentProgress) {
			progressBar.setProgress(CurrentProgress);
			RefreshDownLoadText();
			if (CurrentProgress == progressBar.getMax()) {

				linDownloading.setVisibility(View.GONE);
				linDownloadedOk.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Brings back the progress panel, because a finished earlier run leaves the completed
		 * panel showing.
		 */
		public void resetView() {
			linDownloading.setVisibility(View.VISIBLE);
			linDownloadedOk.setVisibility(View.GONE);
		}

		/**
		 * Integer percentage against the larger of the two counts, at least 1: 3 of 8 gives 300/8
		 * = 37%, 0 of 0 gives 0%, and a done count above the total gives 100%. At exactly 100% the
		 * text reads finished and bIsdownLoading is cleared, which allows cache clearing again.
		 */
		public void setTextDownload(int downloading, int download) {
			int maxNumber = Math.max(1,
					downloading >= download ? downloading : download);
			int percent = downloading * 100 / maxNumber;
			String textDownloadProgress = String.format(
					getString(R.string.text_download_audio_percent), percent
							+ "%");
			if (percent == 100) {
				textDownload.setText("下载完成");
				bIsdownLoading = false;
			} else {
				textDownload.setText(textDownloadProgress);
			}
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_positive:
				cancelState = false;
				dismiss();
				break;
			case R.id.btn_negative:
				bIsdownLoading = false;
				cancelState = true;

				// Each task queued in this run is handed to the shared pool's removeTask before
				// the dialog closes.
				for (int i = 0; i < mPaperDownloadJsonList.size(); i++) {
					ThreadPoolWrap.getThreadPool().removeTask(
							mPaperDownloadJsonList.get(i));
				}
				dismiss();
				break;
			case R.id.btn_downloaded_ok:
				dismiss();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Audio download dialog with a quality picker. Neither the back key nor a touch outside closes
	 * it, so its two buttons are the only way out; the polling thread pushes the service state
	 * into it every second.
	 */
	class DownloadAudioDialog extends Dialog implements View.OnClickListener {
		TextView btnNegative;
		TextView btnPositive;
		TextView textDownload;
		TextView textDownloadTip;
		ProgressBar progressBar;
		LinearLayout linDownloading;

		RadioGroup radioGroup;
		RadioButton radioButtonLarge, radioButonMiddle, radioButtonNormal;

		boolean cancelState = true;

		public boolean getCancelState() {
			return cancelState;
		}

		public void setCancelState(boolean cancelState) {
			this.cancelState = cancelState;
		}

		public DownloadAudioDialog(Context context, int theme) {
			super(context, theme);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			if (ConfigExam.bNightMode) {
				setContentView(R.layout.view_downlaod_audio_dialog);
			} else {
				setContentView(R.layout.view_downlaod_audio_dialog);
			}
			setCanceledOnTouchOutside(false);
			setCancelable(false);
			findViewById();
		}

		private void findViewById() {
			textDownloadTip = (TextView) findViewById(R.id.text_download_tip);
			textDownload = (TextView) findViewById(R.id.text_download);
			btnNegative = (TextView) findViewById(R.id.btn_negative);
			btnPositive = (TextView) findViewById(R.id.btn_positive);
			progressBar = (ProgressBar) findViewById(R.id.progress);
			linDownloading = (LinearLayout) findViewById(R.id.lin_downloading);

			radioGroup = (RadioGroup) findViewById(R.id.radioGoup);
			radioButtonLarge = (RadioButton) findViewById(R.id.radio_large);
			radioButonMiddle = (RadioButton) findViewById(R.id.radio_middle);
			radioButtonNormal = (RadioButton) findViewById(R.id.radio_normal);

			btnNegative.setOnClickListener(this);
			btnPositive.setOnClickListener(this);
			radioGropOnClick();
		}

		/**
		 * Each quality button stores its index (0 large, 1 middle, 2 normal) for this user, sets
		 * the global audio root, and gives the service the URL list for that quality. The service
		 * is paused first unless a background download is running, and the background flag is then
		 * cleared.
		 */
		private void radioGropOnClick() {
			radioGroup
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(RadioGroup group,
								int checkedId) {
							switch (checkedId) {
							case R.id.radio_large:
								MySharedPreferences
										.getMySharedPreferences(
												ProfileActivity.this)
										.setIntValue(
												"AudioDownload"
														+ ExamApplication
																.getAccountInfo().userId,
												0);

								ConfigExam.Audioroot = "large";

							    // A download the user sent to the background keeps running through
							    // the switch.
							    if(!mbIsDownloadBackground){
							    	mAudioDownloadService.setPause(true);
							    }	

								List<String> audioAllUrlListl = AudioFileUtils
										.getInstances().getDownloadSwitch(
												mAudioAllOriginal);
								mAudioAllUrlList.clear();
								mAudioAllUrlList.addAll(audioAllUrlListl);
								mAudioDownloadService
										.setDownlaodURLList(mAudioAllUrlList);
								mbIsDownloadBackground = false;
								RefreshRadioButton();

								break;
							case R.id.radio_middle:
								MySharedPreferences
										.getMySharedPreferences(
												ProfileActivity.this)
										.setIntValue(
												"AudioDownload"
														+ ExamApplication
																.getAccountInfo().userId,
												1);
								ConfigExam.Audioroot = "middle";
								if(!mbIsDownloadBackground){
								   mAudioDownloadService.setPause(true);
								}
								
								List<String> audioAllUrlListm = AudioFileUtils
										.getInstances().getDownloadSwitch(
												mAudioAllOriginal);
								mAudioAllUrlList.clear();
								mAudioAllUrlList.addAll(audioAllUrlListm);
								mAudioDownloadService
										.setDownlaodURLList(mAudioAllUrlList);
								mbIsDownloadBackground = false;
								RefreshRadioButton();
								break;
							case R.id.radio_normal:
								MySharedPreferences
										.getMySharedPreferences(
												ProfileActivity.this)
										.setIntValue(
												"AudioDownload"
														+ ExamApplication
																.getAccountInfo().userId,
												2);
								ConfigExam.Audioroot = "normal";
								if(!mbIsDownloadBackground){
								  mAudioDownloadService.setPause(true);
								}
								List<String> audioAllUrlListn = AudioFileUtils
										.getInstances().getDownloadSwitch(
												mAudioAllOriginal);
								mAudioAllUrlList.clear();
								mAudioAllUrlList.addAll(audioAllUrlListn);
								mAudioDownloadService
										.setDownlaodURLList(mAudioAllUrlList);
								mbIsDownloadBackground = false;
								RefreshRadioButton();

								break;
							default:
								break;
							}

						}
					});

		}

		public void setMaxProgress(int maxProgress) {
			progressBar.setMax(maxProgress);
		}

		/**
		 * Called every second by the polling thread; besides moving the bar, it relabels the
		 * settings-screen audio button and redraws the radio labels and icons.
		 */
		public void setCurrentProgress(int CurrentProgress) {
			progressBar.setProgress(CurrentProgress);
			restAudioBtnSate(mAudioAllUrlList);
			RefreshRadioButton();
			if (CurrentProgress == progressBar.getMax()) {
				textDownload.setText("下载完成");
			}

		}

		/**
		 * Checks the radio button stored for this user; when that changes the checked button, the
		 * group listener fires and applies that quality again, including the conditional pause.
		 */
		public void refeshView() {
			int audioCheck = MySharedPreferences
					.getMySharedPreferences(ProfileActivity.this).getIntValue(
							"AudioDownload"
									+ ExamApplication.getAccountInfo().userId,
							2);
			switch (audioCheck) {
			case 0:
				radioButtonLarge.setChecked(true);
				break;
			case 1:
				radioButonMiddle.setChecked(true);
				break;
			case 2:
				radioButtonNormal.setChecked(true);
				break;
			default:
				break;
			}
		}

		/**
		 * Relabels the three quality buttons with estimated sizes of 3, 2 and 1 MB per file times
		 * the working-list size, and highlights the checked one in blue: with 10 URLs they read
		 * 30, 20 and 10. It then sets each button's icon from that quality's state over
		 * mAudioAllOriginal, and the checked quality sets the positive button's text.
		 */
		public void RefreshRadioButton() {
			int number = mAudioAllUrlList.size();
			if (radioButtonNormal.isChecked()) {
				radioButtonLarge
						.setText(Html
								.fromHtml("&#160;&#160;<font color=#888888 face=large>超清版</font> <font color=#bfbfbf face=small>"
										+ number * 3 + "Mb/mp3</font>"));
				radioButonMiddle
						.setText(Html
								.fromHtml("&#160;&#160;<font color=#888888 face=large>高清版</font> <font color=#bfbfbf face=small>"
										+ number * 2 + "Mb/mp3</font>"));
				radioButtonNormal
						.setText(Html
								.fromHtml("&#160;&#160;<font color=#3399ff face=large>流畅版</font> <font color=#3399ff face=small>&#160;&#160;"
										+ (number * 1) + "Mb/mp3</font>"));
			} else if (radioButonMiddle.isChecked()) {
				
				radioButtonLarge
				.setText(Html
						.fromHtml("&#160;&#160;<font color=#888888 face=large>超清版</font> <font color=#bfbfbf face=small>"
								+ number * 3 + "Mb/mp3</font>"));
				
				radioButonMiddle
						.setText(Html
								.fromHtml("&#160;&#160;<font color=#3399ff face=large>高清版</font> <font color=#3399ff face=small>"
										+ (number * 2) + "Mb/mp3</font>"));
				
				radioButtonNormal
						.setText(Html
								.fromHtml("&#160;&#160;<font color=#888888 face=large>流畅版</font> <font color=#bfbfbf face=small>&#160;&#160;"
										+ number * 1 + "Mb/mp3</font>"));
		
			} else if (radioButtonLarge.isChecked()) {
		
				radioButtonLarge
						.setText(Html
								.fromHtml("&#160;&#160;<font color=#3399ff face=large>超清版</font> <font color=#3399ff face=small>"
										+ number * 3 + "Mb/mp3</font>"));

				radioButonMiddle
				.setText(Html
						.fromHtml("&#160;&#160;<font color=#888888 face=large>高清版</font> <font color=#bfbfbf face=small>"
								+ number * 2 + "Mb/mp3</font>"));
		
				radioButtonNormal
						.setText(Html
								.fromHtml("&#160;&#160;<font color=#888888 face=large>流畅版</font> <font color=#bfbfbf face=small>&#160;&#160;"
										+ (number * 1) + "Mb/mp3</font>"));
				
		
			}
			
			Drawable drawableDownloading = getResources().getDrawable(R.drawable.downloading_audio);
			Drawable drawableDownloadedChecked = getResources().getDrawable(R.drawable.downloaded_audio_checked);
			Drawable drawableDownloadedUnChecked = getResources().getDrawable(R.drawable.downloaded_audio_uncheck);
			// Quality indexes 2, 1 and 0 match the stored preference values for normal, middle and
			// large.
			int StateNormal = AudioFileUtils.getInstances()
					.getAudioDownloadState(mAudioAllOriginal, 2);

			int StateMiddle = AudioFileUtils.getInstances()
					.getAudioDownloadState(mAudioAllOriginal, 1);

			int Statelarge = AudioFileUtils.getInstances()
					.getAudioDownloadState(mAudioAllOriginal, 0);

			
			// For state 0 on the checked quality: while the service is paused there is no icon and
			// the button reads "download"; while it runs it shows the downloading icon and
			// "background download". State 3 clears the icon. State 1 shows a downloaded icon, and
			// on the checked quality the positive button becomes delete.
			if (StateNormal == 0) {
				if(radioButtonNormal.isChecked()){
					if (mAudioDownloadService.isPause()) {
						radioButtonNormal.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
						btnPositive.setText("下载");
					} else {
						radioButtonNormal.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableDownloading, null);
						btnPositive.setText("后台下载");
					}
				}else{
                   radioButtonNormal.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				}
			   
			} else if (StateNormal == 3) {
				radioButtonNormal.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				if(radioButtonNormal.isChecked()){
					btnPositive.setText("下载");
				}
				
			} else if (StateNormal == 1) {
				if(radioButtonNormal.isChecked()){
					radioButtonNormal.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableDownloadedChecked, null);
					btnPositive.setText("删除");
				}else{
					radioButtonNormal.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableDownloadedUnChecked, null);		
				}	
				
			}

			
			// Same rules as for the normal quality above, applied to the large quality.
			if (Statelarge == 0) {

				if(radioButtonLarge.isChecked()){
					if (mAudioDownloadService.isPause()) {
						radioButtonLarge.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
						btnPositive.setText("下载");
					} else {
						radioButtonLarge.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableDownloading, null);
						btnPositive.setText("后台下载");
					}
				}else{
					radioButtonLarge.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				}
				
			} else if (Statelarge == 3) {
				radioButtonLarge.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				if(radioButtonLarge.isChecked()){
					btnPositive.setText("下载");
				}
				
			} else if (Statelarge == 1) {
				if(radioButtonLarge.isChecked()){
					radioButtonLarge.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableDownloadedChecked, null);
					btnPositive.setText("删除");
				}else{
					radioButtonLarge.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableDownloadedUnChecked, null);		
				}	
				
			}

			
			// Same rules again, applied to the middle quality.
			if (StateMiddle == 0) {

				if(radioButonMiddle.isChecked()){
					if (mAudioDownloadService.isPause()) {
						radioButonMiddle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
						btnPositive.setText("下载");
					} else {
						radioButonMiddle.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableDownloading, null);
						btnPositive.setText("后台下载");
					}
				}else{
					radioButonMiddle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				}
				
			} else if (StateMiddle == 3) {
				radioButonMiddle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				if(radioButonMiddle.isChecked()){
					btnPositive.setText("下载");
				}
				
			} else if (StateMiddle == 1) {
				if(radioButonMiddle.isChecked()){
					radioButonMiddle.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableDownloadedChecked, null);
					btnPositive.setText("删除");
				}else{
					radioButonMiddle.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableDownloadedUnChecked, null);		
				}	
				
			}

		}

		/**
		 * Same percentage rule as the paper dialog (37% for 3 of 8), but while the service is
		 * paused a Wi-Fi reminder replaces the figure.
		 */
		public void setTextDownload(int downloading, int download) {
			int maxNumber = Math.max(1,
					downloading >= download ? downloading : download);
			int percent = downloading * 100 / maxNumber;
			String textDownloadProgress = String.format(
					getString(R.string.text_download_audio_percent), percent
							+ "%");

			if (mAudioDownloadService.isPause()) {
				textDownload.setText("温馨提醒您在Wi-Fi环境下下载");
			} else {
				textDownload.setText(textDownloadProgress);
			}

		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_positive:
				// The state of the working list decides the action: 0 resumes a paused service, or
				// sends a running one to the background and closes; 1 asks before deleting the
				// files; 3 starts the service.
				int StateNormal = AudioFileUtils.getInstances()
						.getAudioDownloadState(mAudioAllUrlList);

				switch (StateNormal) {
				case 0:
					if (mAudioDownloadService.isPause()) {
						mAudioDownloadService.setPause(false);
					} else {
						mbIsDownloadBackground = true;
						this.dismiss();
					}

					break;
				case 1:
					mAudioCancelDialog = new AudioCancelDialog(ProfileActivity.this);
					mAudioCancelDialog.show();
					mbIsDownloadBackground = false;
					break;

				case 3:
					mAudioDownloadService.setPause(false);
					mbIsDownloadBackground = false;
					break;
				default:
					break;
				}

				break;
			case R.id.btn_negative:
				// Cancel pauses the service before closing the dialog.
				mAudioDownloadService.setPause(true);
				cancelState = false;
				dismiss();
				break;
			default:
				break;
			}
		}

	}

	private int mPaperDowanloadTotal;// 试卷下载总数
	private int mPaperDownloadProgress;// 试卷下载进度
	private List<PaperDownloadIdInfo> mPaperIdList;// 试卷ID列表
	/**
	 * Tasks queued by the latest startPapersDownload, kept so the cancel button can withdraw them.
	 */
	private List<PaperDownloadJson> mPaperDownloadJsonList;
	/**
	 * Number of PaperAllFastList results handled so far, success or failure; compared with
	 * mSlidingMenuTotal.
	 */
	private int mCallBackSlidingMenu;
	/**
	 * Number of PaperAllFastList results expected, one for each task initData started.
	 */
	private int mSlidingMenuTotal;
	private final int PaperFastSuccess = 0x111;
	private final int PaperFastFailed = 0x222;

	/**
	 * Fetches the downloadable paper IDs of one subject and posts them to PaperAllFastListHandler;
	 * a null list or any exception is reported as a failure, so the handler's count still
	 * advances.
	 */
	class PaperAllFastList implements Runnable {
		int subjectId;

		public PaperAllFastList(int subjectId) {
			this.subjectId = subjectId;
		}

		public void run() {
			// A secure code built from a fixed action name is appended to the request URL.
			String Md5 = Utils.buildSecureCode("GetArticleList");
			String URL = getPaperAllFastList(Md5);
			try {
				HttpDownload downloader = new HttpDownload(URL);

				PaperIdDownloadParser paperIdDownloadParser = new PaperIdDownloadParser();
				List<PaperDownloadIdInfo> list = (List<PaperDownloadIdInfo>) paperIdDownloadParser
						.parser(downloader.getContent()).get("listPaperId");
				Message msg = new Message();
				msg.obj = list;
				if (list == null) {
					msg.what = PaperFastFailed;
					PaperAllFastListHandler.sendMessage(msg);
				} else {
					msg.what = PaperFastSuccess;
					PaperAllFastListHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				PaperAllFastListHandler.sendEmptyMessage(PaperFastFailed);
				e.printStackTrace();
			}

		}

		/**
		 * subjectId, the user ID and the fixed arguments 1 and 100 fill the resource's format
		 * pattern, and the secure code follows it.
		 */
		private String getPaperAllFastList(String md5) {
			return String.format(getString(R.string.url_paper_download),
					subjectId, ExamApplication.getAccountInfo().userId,
					1, 100)
					+ md5;
		}

	}

	/**
	 * Collects paper ID lists on the UI thread and refreshes the download hint once every started
	 * subject has reported.
	 */
	private Handler PaperAllFastListHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case PaperFastSuccess:
				List<PaperDownloadIdInfo> paperIdListCach = (List<PaperDownloadIdInfo>) msg.obj;
				// Success messages are only sent with a non-null list, so this branch always
				// counts the result.
				if (paperIdListCach != null) {
					mCallBackSlidingMenu++;
					mPaperIdList.addAll(paperIdListCach);
				}

				// Refreshes only when this result is the last one outstanding; if the last one is
				// a failure, the failure branch handles the refresh.
				if (mSlidingMenuTotal == mCallBackSlidingMenu) {
					RefreshDownLoadText();
				}
				break;
			case PaperFastFailed:
				// Failures count toward the total so that the equality check can still be met when
				// some subjects fail. The hint text is refreshed when other subjects loaded papers.
				mCallBackSlidingMenu++;
				if (mSlidingMenuTotal == mCallBackSlidingMenu) {
					// mMyDialog is assigned only in initPopupView, so it may still be null when
					// the last result arrives.
					if (mMyDialog != null) {
						mMyDialog.dismiss();
					}
					if (!mPaperIdList.isEmpty()) {
						RefreshDownLoadText();
					}
				}
				break;

			}

		};
	};

	private final int PaperDownloadSucess = 0x666;
	private final int PaperDownloadFailed = 0x777;

	/**
	 * Downloads one paper's JSON and stores it in ExamORM under the current exam area ID and the
	 * paper ID, then reports success or failure to PaperDownloadJsonhandler.
	 */
	class PaperDownloadJson implements Runnable {
		int subjectId;
		int paperID;

		public PaperDownloadJson(int subjectId, int paperID) {
			this.subjectId = subjectId;
			this.paperID = paperID;
		}

		public void run() {
			String Md5 = Utils.buildSecureCode("GetArticleList");
			String URL = getPaperDownloadURL(Md5);
			try {
				HttpDownload downloader = new HttpDownload(URL);
				String paperJson = downloader.getContent();
				// Read when the task runs, so a paper stored before AreaSubjectRunnable finishes
				// gets whatever area ID ExamApplication held at that moment.
				int AreaID = ExamApplication.getExamAreaId();
				ExamORM.getInstance(ProfileActivity.this).insertExamDownload(
						AreaID, paperID, paperJson);

				PaperDownloadJsonhandler.sendEmptyMessage(PaperDownloadSucess);
			} catch (Exception e) {
				PaperDownloadJsonhandler.sendEmptyMessage(PaperDownloadFailed);
				e.printStackTrace();
			}

		}

		/**
		 * subjectId, the user ID and paperID fill the format pattern, with the secure code
		 * appended.
		 */
		private String getPaperDownloadURL(String Md5) {
			return String.format(getString(R.string.url_past_papers),
					subjectId, ExamApplication.getAccountInfo().userId, paperID)
					+ Md5;
		}

	}

	/**
	 * Counts finished paper tasks on the UI thread; a success advances the count and the dialog,
	 * while a failure advances only mPaperDownloadProgress.
	 */
	private Handler PaperDownloadJsonhandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case PaperDownloadSucess:
				mPaperDownloadProgress++;
				mDownloadDialog.setTextDownload(mPaperDownloadProgress,
						mPaperDowanloadTotal);
				mDownloadDialog.setCurrentProgress(mPaperDownloadProgress);
				break;
			case PaperDownloadFailed:
				mPaperDownloadProgress++;
				break;

			}
		};
	};

	// 音频
	private void audioDownloadService() {
		// Takes the shared service and starts a loop that, once per second while mMonitor is true,
		// posts one UI update: bar max, percentage and position from the downloaded-file count of
		// the working list, plus the settings-screen button label.
		mAudioDownloadService = AudioDownloadService.getInstances();
		mMonitor = true;
		new Thread(new Runnable() {

			@Override
			public void run() {

				while (mMonitor) {
					// Sleeping before each update means the first refresh comes about a second
					// after start, and the loop notices mMonitor turning false within about a
					// second.
					Utils.sleep(1000);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {						
							mDownlaodAudioDialog.setMaxProgress(mAudioAllUrlList
									.size());
							mDownlaodAudioDialog.setTextDownload(
									AudioFileUtils
											.getInstances()
											.getDownlaodedFileCount(
													mAudioAllUrlList),
									mAudioAllUrlList.size());
							mDownlaodAudioDialog.setCurrentProgress(AudioFileUtils
									.getInstances().getDownlaodedFileCount(
											mAudioAllUrlList));
							restAudioBtnSate(mAudioAllUrlList);
						}
					});

				}
			}
		}).start();

	}

	/**
	 * Reads the user's exam location ID and stores it in ExamApplication when MsgCode is 1; other
	 * codes and any error leave the stored ID unchanged.
	 */
	class AreaSubjectRunnable implements Runnable {

		@Override
		public void run() {
			String url = getAreaSubjectURL();
			try {
				HttpDownload httpDownload = new HttpDownload(url);
				String strRueslt = httpDownload.getContent();

				JSONObject jsonObject = new JSONObject(strRueslt);

				if (jsonObject.optInt("MsgCode") == 1) {

					ExamApplication.setExamAreaId(jsonObject.getJSONObject(
							"UserSubjectAndArea").optInt("ExamLocationId"));

				} 

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		private String getAreaSubjectURL() {
			return String.format(getString(R.string.url_area_subject),
					ExamApplication.getAccountInfo().userId);
		}

	}

	/**
	 * Fetches the audio URL list for the account's subject. When S is 1 it stores the reported
	 * total size, collects each entry's AudioUrl in server order and posts them to
	 * audioFileHandler; any other S, or any exception, posts the failure code.
	 */
	class AudioUrlRunnable implements Runnable {

		@Override
		public void run() {
			String downloadUrl = getDownloadUrl();
			try {
				HttpDownload httpDownload = new HttpDownload(downloadUrl);
				String strContent = httpDownload.getContent();
				JSONObject jsonObject = new JSONObject(strContent);
				if (jsonObject.optInt("S") == 1) {
					mAudioTotalSize = jsonObject.optInt("Size");
					List<String> listUrl = new ArrayList<String>();
					JSONArray jsonArray = jsonObject
							.getJSONArray("AudioUrlList");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject1 = jsonArray.getJSONObject(i);
						listUrl.add(jsonObject1.optString("AudioUrl"));
					}

					Message msg = new Message();
					msg.what = AudioUrlSucess;
					msg.obj = listUrl;
					audioFileHandler.sendMessage(msg);
				} else {
					audioFileHandler.sendEmptyMessage(AudioUrlFaild);
				}

			} catch (Exception e) {
				audioFileHandler.sendEmptyMessage(AudioUrlFaild);
				e.printStackTrace();
			}

		}

		private String getDownloadUrl() {
			return String
					.format(getString(R.string.url_download_audio),
							ExamApplication.getAccountInfo().subjectId);
		}

	}
}
