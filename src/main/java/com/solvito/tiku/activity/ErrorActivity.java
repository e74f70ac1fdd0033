/*
 * Shows the user's wrong-answer collection in three tabs, each with its own server endpoint, cache
 * key in MySharedPreferences and list field. onCreate binds the views, wires the clicks, builds
 * the loading dialog and then calls initData. initData picks a branch from currentTag: with no
 * cached text it shows the modal dialog, otherwise it parses the cached text at once and runs a
 * small spinner. In both cases it starts a background Runnable through Utils.executeTask. Each
 * Runnable downloads, parses, stores the raw text under its tab's key and posts a result code to
 * mHandler, which changes views on the main thread only if currentTag still names the tab that
 * asked. Tab switches go through onClick, doChange and setMode, which restyle the header and
 * reload.
 */
package com.solvito.tiku.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.adapter.ErrorTreeViewAdapter;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.NoteTreeElementInfo;
import com.solvito.tiku.json.ErrorTextBookParser;
import com.solvito.tiku.json.NoteTopicParser;
import com.solvito.tiku.util.ConfigExam;
import com.solvito.tiku.util.MySharedPreferences;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;
import com.solvito.zhaobiao.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 错题集
 */
public class ErrorActivity extends BaseActivity implements View.OnClickListener {
	private TextView mEmptyDip;
	private LinearLayout mEmpty;
	private CheckedTextView mTitleBar;
	private Button mZhentiBtn;
	private Button mJiaocaiBtn;
	private Button mMoniBtn;

	private MyDialog mMyDialog;

	private TextView mJiaocaiLine;
	private TextView mMoniLine;

	private ListView mListView;
	private ImageView mIvLoading;

	/**
	 * Frame animation taken from mIvLoading's background after the day or night drawable is set.
	 * initData restarts it while a refresh runs over cached data, and the handler's success and
	 * failure branches stop it.
	 */
	private AnimationDrawable background;
	/**
	 * Rows last shown for each tab. Each is replaced by a fresh list on that tab's success message
	 * and is null until the first one. The failure branches check it to choose between the retry
	 * panel and the old list.
	 */
	private List<NoteTreeElementInfo> mListZhenti;
	private List<NoteTreeElementInfo> mListJiaocai;
	private List<NoteTreeElementInfo> mListMoni;
	/**
	 * Holds the per-tab cache, keyed as userId, subjectId and a tab suffix joined by "#$$#".
	 */
	private MySharedPreferences mMySharedPreferences;
	/**
	 * Raw cached response text for each tab, read in initData. An empty string means nothing is
	 * cached, which makes initData block with the dialog instead of showing old data.
	 */
	private String valueZhenti = "";
	private String valueJiaocai = "";
	private String valueMoni = "";

	private CheckedTextView checkZhenti;
	private TextView mHeaderLineJiaocai;
	private TextView mHeaderLineZhenti;
	/** 点击按钮下的那一条白线 */
	private TextView mHeaderLineMoni;
	/**
	 * Selected tab: 0 for 真题, 1 for 教材, 2 for 模考. initData, setMode, doChange and every
	 * list-touching handler branch read it, so a result arriving for a tab the user has left
	 * changes nothing on screen.
	 */
	private int currentTag = 0;
	/** 没有网络或在加载的情况 */
	private View mIncludeNetwork;
	private Button mReLoading;
	private View mTitleLayout;

	/**
	 * Message codes posted to mHandler. The success codes carry the parsed list in msg.obj, and
	 * the failure codes carry no payload.
	 */
	private final int SUECESS = 0x111;
	private final int FAILED = 0x222;

	private final int SUECESS_TEXT = 0x333;
	private final int FAILED_TEXT = 0x444;

	private final int SUECESS2 = 0x555;
	private final int SUECESS_TEXT2 = 0x666;

	private final int SUCCESS_MONI = 0x777;
	private final int FAILED_MONI = 0x888;

	private final int SUCCESS_MONI2 = 0x999;

	/**
	 * Adapter for whichever tab last loaded a non-empty list. It is rebuilt on each such success
	 * and stays null until the first one.
	 */
	private ErrorTreeViewAdapter mTreeViewAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.solvito.zhaobiao.R.layout.activity_error_collection);
		// Order matters: initListener and initView use views bound by findViewById. initData needs
		// mMyDialog from initPopupView and mMySharedPreferences from findViewById.
		findViewById();
		initListener();
		initView();
		initPopupView();
		initData();
	}

	@Override
	protected void onDestroy() {
		ExamApplication.homeState = false;
		super.onDestroy();
	}

	private void initListener() {
		mZhentiBtn.setOnClickListener(this);
		mJiaocaiBtn.setOnClickListener(this);
		mMoniBtn.setOnClickListener(this);
	}

	private void initPopupView() {
		mMyDialog = new MyDialog(this, R.style.dialog, true);
		mMyDialog.setTextTip(getString(R.string.tip_areaexam_loading));
	}

	private void findViewById() {
		mTitleBar = (CheckedTextView) findViewById(R.id.title_bar);
		mListView = (ListView) findViewById(R.id.detail_list);
		mTitleLayout = findViewById(R.id.title_layout);
		checkZhenti = (CheckedTextView) findViewById(R.id.checked_left);
		// The back control shares this activity as click listener with the tab buttons; onClick
		// routes its id to onBackTopPressed.
		checkZhenti.setOnClickListener(this);
		mJiaocaiLine = (TextView) findViewById(R.id.line_jiaocai);
		mMoniLine = (TextView) findViewById(R.id.line_moni);
		mZhentiBtn = (Button) findViewById(R.id.btn_zhenti);
		mJiaocaiBtn = (Button) findViewById(R.id.btn_jiaocai);
		mMoniBtn = (Button) findViewById(R.id.btn_moni);
		mHeaderLineZhenti = (TextView) findViewById(R.id.tv_zhenti);
		mHeaderLineJiaocai = (TextView) findViewById(R.id.tv_jiocai);
		mHeaderLineMoni = (TextView) findViewById(R.id.tv_moni);
		mEmpty = (LinearLayout) findViewById(R.id.personal_empty);
		mEmptyDip = (TextView) findViewById(R.id.EmptyDip);
		mEmptyDip.setText("暂无错题");
		mIvLoading = (ImageView) findViewById(R.id.iv_loading);
		// The loading animation resource is chosen from night mode here, at creation only. onStart
		// does not swap it if the mode changes later.
		if (ConfigExam.bNightMode) {
			mIvLoading.setBackgroundResource(R.drawable.loading_night);
		} else {
			mIvLoading.setBackgroundResource(R.drawable.loading);
		}
		// The cast holds only while the chosen drawable resource is a frame animation; any other
		// drawable type makes it throw ClassCastException.
		background = (AnimationDrawable) mIvLoading.getBackground();
		mMySharedPreferences = MySharedPreferences.getMySharedPreferences(ErrorActivity.this);
		mIncludeNetwork = findViewById(R.id.include_network);
		mReLoading = (Button) findViewById(R.id.reLoading);

	}

	private void initView() {
		mTitleBar.setText(getString(R.string.error));
		mZhentiBtn.setText("真题错题");
		mJiaocaiBtn.setText("教材错题");
		mMoniBtn.setText("模考错题");
		mReLoading.setOnClickListener(this);

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, not only at creation, so the colors follow the current value of
		// ConfigExam.bNightMode each time the screen becomes visible.
		if (ConfigExam.bNightMode) {
			showBlackBg();
		} else {
			showWhiteBg();
		}
		setMode();
	}

	private void setMode() {
		// Two palettes share one layout. The active tab's label gets a darker text than the others
		// in day mode and a lighter one in night mode. Its header line gets the mode's accent
		// color while the other two get the neutral color. A currentTag outside 0 to 2 leaves text
		// and line colors as they were.
		if (!ConfigExam.bNightMode) {
			mJiaocaiLine.setBackgroundColor(Color.parseColor("#CCCCCC"));
			mMoniLine.setBackgroundColor(Color.parseColor("#CCCCCC"));
			mZhentiBtn.setBackgroundColor(Color.parseColor("#F7F7F7"));
			mJiaocaiBtn.setBackgroundColor(Color.parseColor("#F7F7F7"));
			mMoniBtn.setBackgroundColor(Color.parseColor("#F7F7F7"));
			if (currentTag == 0) {
				mZhentiBtn.setTextColor(Color.parseColor("#666666"));
				mJiaocaiBtn.setTextColor(Color.parseColor("#999999"));
				mMoniBtn.setTextColor(Color.parseColor("#999999"));

				mHeaderLineZhenti.setBackgroundColor(Color.parseColor("#0d79ff"));
				mHeaderLineJiaocai.setBackgroundColor(Color.parseColor("#D4D4D4"));
				mHeaderLineMoni.setBackgroundColor(Color.parseColor("#D4D4D4"));
			} else if (currentTag == 1) {
				mZhentiBtn.setTextColor(Color.parseColor("#999999"));
				mMoniBtn.setTextColor(Color.parseColor("#999999"));
				mJiaocaiBtn.setTextColor(Color.parseColor("#666666"));

				mHeaderLineZhenti.setBackgroundColor(Color.parseColor("#D4D4D4"));
				mHeaderLineMoni.setBackgroundColor(Color.parseColor("#D4D4D4"));
				mHeaderLineJiaocai.setBackgroundColor(Color.parseColor("#0d79ff"));
			} else if (currentTag == 2) {
				mZhentiBtn.setTextColor(Color.parseColor("#999999"));
				mJiaocaiBtn.setTextColor(Color.parseColor("#999999"));
				mMoniBtn.setTextColor(Color.parseColor("#666666"));

				mHeaderLineZhenti.setBackgroundColor(Color.parseColor("#D4D4D4"));
				mHeaderLineJiaocai.setBackgroundColor(Color.parseColor("#D4D4D4"));
				mHeaderLineMoni.setBackgroundColor(Color.parseColor("#0d79ff"));
			}
		} else {
			mJiaocaiLine.setBackgroundColor(Color.parseColor("#000000"));
			mMoniLine.setBackgroundColor(Color.parseColor("#000000"));
			mZhentiBtn.setBackgroundColor(Color.parseColor("#20282f"));
			mJiaocaiBtn.setBackgroundColor(Color.parseColor("#20282f"));
			mMoniBtn.setBackgroundColor(Color.parseColor("#20282f"));

			if (currentTag == 0) {
				mZhentiBtn.setTextColor(Color.parseColor("#999999"));
				mJiaocaiBtn.setTextColor(Color.parseColor("#666666"));
				mMoniBtn.setTextColor(Color.parseColor("#666666"));

				mHeaderLineZhenti.setBackgroundColor(Color.parseColor("#2d65b8"));
				mHeaderLineJiaocai.setBackgroundColor(Color.parseColor("#000000"));
				mHeaderLineMoni.setBackgroundColor(Color.parseColor("#000000"));
			} else if (currentTag == 1) {
				mZhentiBtn.setTextColor(Color.parseColor("#666666"));
				mMoniBtn.setTextColor(Color.parseColor("#666666"));
				mJiaocaiBtn.setTextColor(Color.parseColor("#999999"));

				mHeaderLineZhenti.setBackgroundColor(Color.parseColor("#000000"));
				mHeaderLineMoni.setBackgroundColor(Color.parseColor("#000000"));
				mHeaderLineJiaocai.setBackgroundColor(Color.parseColor("#2d65b8"));
			} else if (currentTag == 2) {
				mZhentiBtn.setTextColor(Color.parseColor("#666666"));
				mJiaocaiBtn.setTextColor(Color.parseColor("#666666"));
				mMoniBtn.setTextColor(Color.parseColor("#999999"));

				mHeaderLineZhenti.setBackgroundColor(Color.parseColor("#000000"));
				mHeaderLineJiaocai.setBackgroundColor(Color.parseColor("#000000"));
				mHeaderLineMoni.setBackgroundColor(Color.parseColor("#2d65b8"));
			}
		}
		Utils.refeshBackView(this, checkZhenti);

	}

	private void showBlackBg() {
		mTitleBar.setTextColor(getResources().getColor(R.color.yj_black_papers_night));
		mTitleLayout.setBackgroundResource(R.color.yj_titlebg_night);

		Drawable drawable = getResources().getDrawable(R.drawable.back_night);
		checkZhenti.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

		findViewById(R.id.container_root).setBackgroundResource(R.color.yj_mainbg_night);
		findViewById(R.id.view_divider).setBackgroundResource(R.color.yj_linebg_night);
	}

	private void showWhiteBg() {
		Drawable drawable = getResources().getDrawable(R.drawable.back);
		checkZhenti.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		mTitleBar.setTextColor(getResources().getColor(R.color.yj_black_one));
		mTitleLayout.setBackgroundResource(R.color.yj_titlebg_light);

		findViewById(R.id.container_root).setBackgroundResource(R.color.yj_mainbg_light);
		findViewById(R.id.view_divider).setBackgroundResource(R.color.yj_linebg_light);
	}

	private void initData() {
		String startTag = ExamApplication.startTag;
		// A tab is shown only if ExamApplication.startTag contains its code wrapped in commas, so
		// a code cannot match inside a longer number. For example, a startTag of ",300,306," keeps
		// the 真题 and 教材 tabs and hides the 模考 one.
		if (!startTag.contains(",300,")) {
			findViewById(R.id.rl_zhenti).setVisibility(View.GONE);
		}

		if (!startTag.contains(",306,")) {
			findViewById(R.id.rl_jiaocai).setVisibility(View.GONE);
		}

		if (!startTag.contains(",310,")) {
			findViewById(R.id.rl_moni).setVisibility(View.GONE);
		}
		// error_real_text_item is hidden only when neither the 教材 nor the 模考 code is present.
		if (!startTag.contains(",306,") && !startTag.contains(",310,")) {
			findViewById(R.id.error_real_text_item).setVisibility(View.GONE);
		}

		// The key read here is the same one the matching Runnable writes after a successful
		// download, so each user and subject pair has its own cache per tab.
		if (currentTag == 0) {
			valueZhenti = mMySharedPreferences.getValue(ExamApplication.getAccountInfo().userId
					+ "#$$#" + ExamApplication.getAccountInfo().subjectId + "#$$#" + "ErrorActivityZhenti",
					"");
			// Nothing cached: the modal dialog stays up until the handler's success or failure
			// branch for this tab dismisses it.
			if ("".equals(valueZhenti)) {
				mMyDialog.show();
				Utils.executeTask(new SpacialExamRunnalbe(ExamApplication.getAccountInfo().subjectId,
						ExamApplication.getAccountInfo().userId));
			} else { // 显示缓存
				// Cache present: the cached list is posted straight away, and a fresh download
				// still starts. That download's success replaces the list and rewrites the cache,
				// while its failure leaves the cached rows visible.
				showCacheZhenti(valueZhenti);
				mIvLoading.setVisibility(View.VISIBLE);
				// Stopping before starting makes the animation restart from its first frame even
				// if it was already running.
				background.stop();
				background.start();
				Utils.executeTask(new SpacialExamRunnalbe(ExamApplication.getAccountInfo().subjectId,
						ExamApplication.getAccountInfo().userId));
			}
		} else if (currentTag == 1) {
			valueJiaocai = mMySharedPreferences.getValue(ExamApplication.getAccountInfo().userId
					+ "#$$#" + ExamApplication.getAccountInfo().subjectId + "#$$#" + "ErrorActivityJiaocai",
					"");
			if ("".equals(valueJiaocai)) {
				// If starting the task throws, the dialog is dismissed so it does not stay open
				// with no result coming.
				try {
					mMyDialog.show();
					Utils.executeTask(new GetTextBookRunnalbe(ExamApplication.getAccountInfo().subjectId,
							ExamApplication.getAccountInfo().userId));
				} catch (Exception e) {
					mMyDialog.dismiss();
				}
			} else { // 显示缓存
				Log.d("exam8", "显示right的cache：" + valueJiaocai);
				showCacheJiaocai(valueJiaocai);
				mIvLoading.setVisibility(View.VISIBLE);
				background.stop();
				background.start();
				Utils.executeTask(new GetTextBookRunnalbe(ExamApplication.getAccountInfo().subjectId,
						ExamApplication.getAccountInfo().userId));
			}
		} else if (currentTag == 2) {
			valueMoni = mMySharedPreferences.getValue(ExamApplication.getAccountInfo().userId + "#$$#"
					+ ExamApplication.getAccountInfo().subjectId + "#$$#" + "ErrorActivityMoni", "");
			if ("".equals(valueMoni)) {
				try {
					mMyDialog.show();
					Utils.executeTask(new GetMoniRunnalbe(ExamApplication.getAccountInfo().subjectId,
							ExamApplication.getAccountInfo().userId));
				} catch (Exception e) {
					mMyDialog.dismiss();
				}
			} else { // 显示缓存
				showCacheMoni(valueMoni);
				mIvLoading.setVisibility(View.VISIBLE);
				background.stop();
				background.start();
				Utils.executeTask(new GetMoniRunnalbe(ExamApplication.getAccountInfo().subjectId,
						ExamApplication.getAccountInfo().userId));
			}
		}

	}

	private void showCacheZhenti(String value) {
		// Uses the same parser, root names and list key as SpacialExamRunnalbe. Results are posted
		// through mHandler rather than set on views here, so cached and downloaded data reach the
		// screen by one path. The message is handled only after the current initData call returns.
		// A null parse result posts FAILED.
		NoteTopicParser spacialExamInfoParser = new NoteTopicParser("GetErrorResult", "ErrorList");
		HashMap<String, Object> hashMap = spacialExamInfoParser.parser(value);
		if (hashMap == null) {
			mHandler.sendEmptyMessage(FAILED);
		} else {
			List<NoteTreeElementInfo> SpecialFirstList = (List<NoteTreeElementInfo>) hashMap
					.get("SpecialFirstList");
			Message msg = new Message();
			msg.what = SUECESS;
			msg.obj = SpecialFirstList;
			mHandler.sendMessage(msg);
		}
	}

	private void showCacheJiaocai(String value) {
		// Works like showCacheZhenti for the 教材 tab, with ErrorTextBookParser and the
		// "ErrorTextBook" key.
		ErrorTextBookParser parser = new ErrorTextBookParser("ErrorList");
		HashMap<String, Object> hashMap = parser.parse(value);
		if (hashMap == null) {
			mHandler.sendEmptyMessage(FAILED_TEXT);
		} else {
			List<NoteTreeElementInfo> SpecialFirstList = (List<NoteTreeElementInfo>) hashMap
					.get("ErrorTextBook");
			Message msg = new Message();
			msg.what = SUECESS_TEXT;
			msg.obj = SpecialFirstList;
			mHandler.sendMessage(msg);
		}
	}

	private void showCacheMoni(String value) {
		// Reuses the 教材 parser and key. Success is posted as SUCCESS_MONI, so only the 模考 branch
		// of the handler shows it.
		ErrorTextBookParser parser = new ErrorTextBookParser("ErrorList");
		HashMap<String, Object> hashMap = parser.parse(value);
		if (hashMap == null) {
			mHandler.sendEmptyMessage(FAILED_TEXT);
		} else {
			List<NoteTreeElementInfo> SpecialFirstList = (List<NoteTreeElementInfo>) hashMap
					.get("ErrorTextBook");
			Message msg = new Message();
			msg.what = SUCCESS_MONI;
			msg.obj = SpecialFirstList;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void onClick(View v) {
		// Each tab button acts only when the tab actually changes, so tapping the selected tab
		// neither restyles nor reloads it.
		switch (v.getId()) {
		case R.id.checked_left:
			onBackTopPressed();
			break;
		/** 真题错题点击 **/
		case R.id.btn_zhenti:
			if (currentTag != 0) {
				currentTag = 0;
				doChange(currentTag);
				setMode();
			}
			break;
		/** 点击教材错题 */
		case R.id.btn_jiaocai:
			if (currentTag != 1) {
				currentTag = 1;
				doChange(currentTag);
				setMode();
			}
			break;
		/** 模考错题 **/
		case R.id.btn_moni:
			if (currentTag != 2) {
				currentTag = 2;
				doChange(currentTag);
				setMode();
			}
			break;
		/** 点击重新加载 */
		case R.id.reLoading:
			onReLoading();
			break;
		}
	}

	/**
	 * Hides the retry panel and reruns initData for the current tab, which again chooses between
	 * the cache and the blocking dialog.
	 */
	private void onReLoading() {
		mIncludeNetwork.setVisibility(View.GONE);
		initData();
	}

	/**
	 * 切换菜单
	 */
	private void doChange(int tag) {
		// Restyles first, because setMode reads currentTag, which onClick has already updated.
		// Then the selected header line is given a height of 7 pixels and the other two 2 pixels.
		setMode();
		if (tag == 0) {
			// 真题错题
			ViewGroup.LayoutParams parameter = mHeaderLineZhenti.getLayoutParams();
			parameter.height = 7;
			mHeaderLineZhenti.setLayoutParams(parameter);
			ViewGroup.LayoutParams parameter1 = mHeaderLineJiaocai.getLayoutParams();
			parameter1.height = 2;
			mHeaderLineJiaocai.setLayoutParams(parameter1);
			ViewGroup.LayoutParams parameter2 = mHeaderLineMoni.getLayoutParams();
			parameter2.height = 2;
			mHeaderLineMoni.setLayoutParams(parameter2);
		} else if (tag == 1) {
			// 教材错题
			ViewGroup.LayoutParams parameter = mHeaderLineZhenti.getLayoutParams();
			parameter.height = 2;
			mHeaderLineZhenti.setLayoutParams(parameter);
			ViewGroup.LayoutParams parameter1 = mHeaderLineMoni.getLayoutParams();
			parameter1.height = 2;
			mHeaderLineMoni.setLayoutParams(parameter1);
			ViewGroup.LayoutParams parameter2 = mHeaderLineJiaocai.getLayoutParams();
			parameter2.height = 7;
			mHeaderLineJiaocai.setLayoutParams(parameter2);
		} else if (tag == 2) {
			// 模考错题
			ViewGroup.LayoutParams parameter = mHeaderLineZhenti.getLayoutParams();
			parameter.height = 2;
			mHeaderLineZhenti.setLayoutParams(parameter);
			ViewGroup.LayoutParams parameter1 = mHeaderLineJiaocai.getLayoutParams();
			parameter1.height = 2;
			mHeaderLineJiaocai.setLayoutParams(parameter1);
			ViewGroup.LayoutParams parameter2 = mHeaderLineMoni.getLayoutParams();
			parameter2.height = 7;
			mHeaderLineMoni.setLayoutParams(parameter2);
		}
		// Hides any retry panel left from the previous tab before loading. The failure branches
		// only reset this view for the tab that is current when they run.
		mIncludeNetwork.setVisibility(View.GONE);
		initData();
	}


	@Override
	public void onResume() {
		super.onResume();
		// The adapter exists only after some tab has shown a non-empty list; before that, nothing
		// is refreshed on resume.
		if (mTreeViewAdapter != null) {
			mTreeViewAdapter.resetMode();
			mTreeViewAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 回调
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 273 with RESULT_OK is handled, and it always edits mListJiaocai, so it
		// relies on a 教材 load having set that list and mTreeViewAdapter. With "all" true (the
		// default when the extra is absent), only rows whose ExamSiteId equals the "ExamSiteId"
		// extra get BuyState 1; with "all" false, every row does. For example, ExamSiteId 5 with
		// "all" true marks only the rows of site 5.
		if (requestCode == 273 && resultCode == RESULT_OK) {
			boolean bAll = data.getBooleanExtra("all", true);
			if (bAll) {
				int nId = data.getIntExtra("ExamSiteId", -1);
				for (int i = 0; i < mListJiaocai.size(); i++) {
					int nSiteId = mListJiaocai.get(i).ExamSiteId;
					if (nSiteId == nId) {
						mListJiaocai.get(i).BuyState = 1;
					}
				}
			} else {
				for (int i = 0; i < mListJiaocai.size(); i++) {
					mListJiaocai.get(i).BuyState = 1;
				}
			}
			// The edits live only in memory. The cached response text under the 教材 key is not
			// rewritten, so a later cache parse shows the old BuyState.
			mTreeViewAdapter.setList(mListJiaocai, true);
			mTreeViewAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Built with no Looper argument, so it binds to the thread creating the activity, the main
	 * thread. Every view change requested by the Runnables goes through it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Hides the dialog, retry panel and spinner, then copies the payload into a new
			// mListZhenti; a null payload gives an empty list. It then shows either the empty view
			// or a new adapter in mode 0.
			case SUECESS:
				if (currentTag == 0) {
					mMyDialog.dismiss();
					mIncludeNetwork.setVisibility(View.GONE);
					background.stop();
					mIvLoading.setVisibility(View.GONE);
					List<NoteTreeElementInfo> SpecialFirstList = (List<NoteTreeElementInfo>) msg.obj;
					mListZhenti = new ArrayList<NoteTreeElementInfo>();
					if (SpecialFirstList != null) {
						mListZhenti.addAll(SpecialFirstList);
					}
					if (mListZhenti.size() == 0) {
						mEmpty.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
					} else {
						mEmpty.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
						mTreeViewAdapter = new ErrorTreeViewAdapter(ErrorActivity.this,
								R.layout.adapter_error_item, mListZhenti, 0);
						mListView.setAdapter(mTreeViewAdapter);
					}
				}
				break;
			// Failure keeps whatever is on screen: the retry panel appears only when this tab has
			// no rows yet, otherwise the old list stays visible.
			case FAILED:
				if (currentTag == 0) {
					mMyDialog.dismiss();
					background.stop();
					mIvLoading.setVisibility(View.GONE);
					background.stop();
					mEmpty.setVisibility(View.GONE);
					if (mListZhenti == null || mListZhenti.size() == 0) {
						mIncludeNetwork.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
					} else {
						mListView.setVisibility(View.VISIBLE);
					}
				}
				break;
			// 教材错题 的 成功 与 失败
			case SUECESS_TEXT:
				// Mirrors the 真题 success branch with mListJiaocai and adapter mode 1.
				if (currentTag == 1) {
					mMyDialog.dismiss();
					mIncludeNetwork.setVisibility(View.GONE);
					background.stop();
					mIvLoading.setVisibility(View.GONE);
					List<NoteTreeElementInfo> SpecialFirstList = (List<NoteTreeElementInfo>) msg.obj;
					mListJiaocai = new ArrayList<NoteTreeElementInfo>();
					if (SpecialFirstList != null) {
						mListJiaocai.addAll(SpecialFirstList);
					}
					if (mListJiaocai.size() == 0) {
						mEmpty.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
					} else {
						mEmpty.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
						mTreeViewAdapter = new ErrorTreeViewAdapter(ErrorActivity.this,
								R.layout.adapter_error_item, mListJiaocai, 1);
						mListView.setAdapter(mTreeViewAdapter);
					}
				}
				break;
			case FAILED_TEXT:
				// Same rule as FAILED, applied to mListJiaocai.
				if (currentTag == 1) {
					background.stop();
					mIvLoading.setVisibility(View.GONE);
					mMyDialog.dismiss();
					mEmpty.setVisibility(View.GONE);
					if (mListJiaocai == null || mListJiaocai.size() == 0) {
						mIncludeNetwork.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
					} else {
						mListView.setVisibility(View.VISIBLE);
					}
				}
				break;
			case SUECESS2:
				background.stop();
				mIvLoading.setVisibility(View.GONE);
				mMyDialog.dismiss();
				mIncludeNetwork.setVisibility(View.GONE);
				break;
			case FAILED_MONI:
				// Same rule as FAILED, applied to mListMoni.
				if (currentTag == 2) {
					background.stop();
					mIvLoading.setVisibility(View.GONE);
					// 给出提示，是否进行再次加载
					mMyDialog.dismiss();
					mEmpty.setVisibility(View.GONE);
					if (mListMoni == null || mListMoni.size() == 0) {
						mIncludeNetwork.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
					} else {
						mListView.setVisibility(View.VISIBLE);
					}
				}
				break;
			case SUECESS_TEXT2:
				background.stop();
				mIvLoading.setVisibility(View.GONE);
				mMyDialog.dismiss();
				mIncludeNetwork.setVisibility(View.GONE);
				break;
			case SUCCESS_MONI:
				// Mirrors the 真题 success branch with mListMoni and adapter mode 2.
				if (currentTag == 2) {
					mMyDialog.dismiss();
					mIncludeNetwork.setVisibility(View.GONE);
					background.stop();
					mIvLoading.setVisibility(View.GONE);
					List<NoteTreeElementInfo> SpecialFirstList = (List<NoteTreeElementInfo>) msg.obj;
					mListMoni = new ArrayList<NoteTreeElementInfo>();
					if (SpecialFirstList != null) {
						mListMoni.addAll(SpecialFirstList);
					}
					if (mListMoni.size() == 0) {
						mEmpty.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
					} else {
						mEmpty.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
						mTreeViewAdapter = new ErrorTreeViewAdapter(ErrorActivity.this,
								R.layout.adapter_error_item, mListMoni, 2);
						mListView.setAdapter(mTreeViewAdapter);
					}
				}
				break;
			case SUCCESS_MONI2:
				background.stop();
				mIvLoading.setVisibility(View.GONE);
				mMyDialog.dismiss();
				mIncludeNetwork.setVisibility(View.GONE);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 真题错题线程
	 */
	class SpacialExamRunnalbe implements Runnable {
		/**
		 * IDs for the URL template, captured at construction. The cache key written below reads
		 * the account again at write time instead.
		 */
		int SubjectID;
		int UserID;

		public SpacialExamRunnalbe(int subjectId, int userId) {
			SubjectID = subjectId;
			UserID = userId;
		}

		@Override
		public void run() {
			String Md5 = Utils.buildSecureCode("GetError");
			String url = getNoteURL(Md5);
			try {
				// Runs on the executor thread, so it touches only the network, the parser and the
				// preferences. All view work is handed to mHandler.
				HttpDownload downloader = new HttpDownload(url);
				NoteTopicParser spacialExamInfoParser = new NoteTopicParser("GetErrorResult", "ErrorList");
				String content = downloader.getContent();
				HashMap<String, Object> hashMap = spacialExamInfoParser.parser(content);
				// A null parse result and any exception both end in FAILED. The cache is written
				// only after a successful parse, so a response that fails to parse does not
				// replace cached text.
				if (hashMap == null) {
					mHandler.sendEmptyMessage(FAILED);
				} else {
					Log.d("exam8", "ErrorUrl+" + url);
					Log.d("exam8", "ErrorContent+" + content);
					List<NoteTreeElementInfo> SpecialFirstList = (List<NoteTreeElementInfo>) hashMap
							.get("SpecialFirstList");
					Message msg = new Message();
					// Stores the raw response rather than the list, so initData can parse it again
					// on the next visit.
					mMySharedPreferences.setValue(ExamApplication.getAccountInfo().userId + "#$$#"
							+ ExamApplication.getAccountInfo().subjectId + "#$$#" + "ErrorActivityZhenti", content);
					msg.what = SUECESS;
					msg.obj = SpecialFirstList;
					mHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				mHandler.sendEmptyMessage(FAILED);
				e.printStackTrace();
			}
		}

		private String getNoteURL(String md5) {

			// Fills R.string.url_error with the subject ID first and the user ID second.
			return String.format(getString(R.string.url_error), SubjectID, UserID);
		}
	}

	/**
	 * 教材错题线程
	 */
	class GetTextBookRunnalbe implements Runnable {
		int SubjectID;
		int UserID;

		public GetTextBookRunnalbe(int subjectId, int userId) {
			SubjectID = subjectId;
			UserID = userId;
		}

		@Override
		public void run() {
			// Same flow as SpacialExamRunnalbe, but with ErrorTextBookParser, the "ErrorTextBook"
			// key, the 教材 cache key and the SUECESS_TEXT and FAILED_TEXT codes.
			String url = getTextBookURL();
			try {
				HttpDownload downloader = new HttpDownload(url);
				ErrorTextBookParser parser = new ErrorTextBookParser("ErrorList");
				Log.d("exam8", "ErrorTextUrl+" + url);
				Log.d("exam8", "ErrorText+" + downloader.getContent());
				String content = downloader.getContent();
				HashMap<String, Object> hashMap = parser.parse(content);
				if (hashMap == null) {
					mHandler.sendEmptyMessage(FAILED_TEXT);
				} else {
					List<NoteTreeElementInfo> SpecialFirstList = (List<NoteTreeElementInfo>) hashMap
							.get("ErrorTextBook");
					Message msg = new Message();
					mMySharedPreferences.setValue(ExamApplication.getAccountInfo().userId + "#$$#"
							+ ExamApplication.getAccountInfo().subjectId + "#$$#" + "ErrorActivityJiaocai", content);
					msg.what = SUECESS_TEXT;
					msg.obj = SpecialFirstList;
					mHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				mHandler.sendEmptyMessage(FAILED_TEXT);
				e.printStackTrace();
			}
		}

		private String getTextBookURL() {
			// Fills R.string.url_error_textbook with the subject ID first and the user ID second.
			return String.format(getString(R.string.url_error_textbook), SubjectID, UserID);
		}
	}

	/**
	 * 模考错题
	 */
	class GetMoniRunnalbe implements Runnable {
		int SubjectID;
		int UserID;

		public GetMoniRunnalbe(int subjectId, int userId) {
			SubjectID = subjectId;
			UserID = userId;
		}

		@Override
		public void run() {
			// Same flow as GetTextBookRunnalbe, but with the 模考 URL and cache key. Success is
			// posted as SUCCESS_MONI and an exception as FAILED_MONI.
			String url = getTextBookURL();
			try {
				HttpDownload downloader = new HttpDownload(url);
				ErrorTextBookParser parser = new ErrorTextBookParser("ErrorList");
				Log.d("exam8", "ErrorTextUrl+" + url);
				Log.d("exam8", "ErrorText+" + downloader.getContent());
				String content = downloader.getContent();
				HashMap<String, Object> hashMap = parser.parse(content);
				if (hashMap == null) {
					mHandler.sendEmptyMessage(FAILED_TEXT);
				} else {
					List<NoteTreeElementInfo> SpecialFirstList = (List<NoteTreeElementInfo>) hashMap
							.get("ErrorTextBook");
					Message msg = new Message();
					mMySharedPreferences.setValue(ExamApplication.getAccountInfo().userId + "#$$#"
							+ ExamApplication.getAccountInfo().subjectId + "#$$#" + "ErrorActivityMoni", content);
					msg.what = SUCCESS_MONI;
					msg.obj = SpecialFirstList;
					mHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				mHandler.sendEmptyMessage(FAILED_MONI);
				e.printStackTrace();
			}
		}

		private String getTextBookURL() {
			// Fills R.string.url_error_moni with the subject ID first and the user ID second.
			return String.format(getString(R.string.url_error_moni), SubjectID, UserID);
		}
	}

}
