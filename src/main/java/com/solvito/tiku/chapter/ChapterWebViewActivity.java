/*
 * Shows a swipeable series of chapter handout pages, one WebView per entry of a DownloadInfo list
 * passed in the launching Intent, and keeps a start button and a stop button in step with the
 * selected page. onCreate reads the list and the selected siteId, then starts a background
 * buy-state query and a per-handout read-state query, whose replies are applied on the UI thread
 * to mIsBuy and to the buttons' enabled state. The start button either opens a payment screen
 * (request code 273, whose OK result re-runs the buy query) or opens the video player with the
 * list from the current entry onward. The stop button and back navigation both post a read record
 * through readOver, with SaveType "1" or "2".
 */
package com.solvito.tiku.chapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.activity.BaseActivity;
import com.solvito.tiku.activity.SecurePayInfo2Activity;
import com.solvito.tiku.chapter.download.DownloadInfo;
import com.solvito.tiku.chapter.util.DataSetHandout;
import com.solvito.tiku.chapter.util.DataSetVadio;
import com.solvito.tiku.chapter.util.MediaUtil;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.util.ConfigExam;
import com.solvito.tiku.util.HttpUtil;
import com.solvito.tiku.util.MySharedPreferences;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.HintDialog;
import com.solvito.tiku.view.MyDialog;
import com.solvito.tiku.view.MyToast;
import com.solvito.zhaobiao.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChapterWebViewActivity extends BaseActivity {
	private ViewPager mViewPager = null;
	/**
	 * Set once in doReceiver from the Intent; every page, title, button check and server request
	 * indexes into it through currentIndex.
	 */
	private ArrayList<DownloadInfo> list;
	/**
	 * Starts at 0, is moved to the entry matching siteId, and then follows onPageSelected;
	 * background tasks read it when they run, so they use whichever page is selected at that
	 * moment.
	 */
	private int currentIndex = 0;// 滑动到当前页面
	private TextView mTitleBack;
	private TextView mTitleText;
	private ChapterAdapter mChapterAdapter;
	private String siteId;
	private MySharedPreferences mMySharedPreferences;
	private boolean mIsFirstSingleLogin;
	private HintDialog mHintDialog;
	/**
	 * Stays -1 until a buy query returns MsgCode 1; while it is -1, onPageSelected enables the
	 * start button from the local video download state instead.
	 */
	private int mIsBuy = -1;// 0：未购买。1：已购买。
	private ImageView mIvLoading;
	private MyDialog mMyDialog;

	private AnimationDrawable background;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 273 is the request code passed to startActivityForResult by the start button, so a
		// successful return from the payment screen refreshes mIsBuy.
		if (requestCode == 273
				&& resultCode == RESULT_OK) {
			loadBuyState();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chapterwebview);
		// 判断是否夜间模式
		mIvLoading = (ImageView) findViewById(R.id.iv_loading);
		if (ConfigExam.bNightMode) {
			mIvLoading.setBackgroundResource(R.drawable.loading_night);
		} else {
			mIvLoading.setBackgroundResource(R.drawable.loading);
		}
		// 设置Loading的背景Drawable为动画Drawable
		background = (AnimationDrawable) mIvLoading.getBackground();

		mMyDialog = new MyDialog(ChapterWebViewActivity.this, R.style.dialog,
				true);
		mMyDialog.setTextTip(getString(R.string.tip_areaexam_loading));
		// initView must run before doReceiver, because doReceiver uses mViewPager and mTitleText,
		// which initView looks up.
		initView();
		doReceiver();
		mMySharedPreferences = MySharedPreferences
				.getMySharedPreferences(this);
		mIsFirstSingleLogin = mMySharedPreferences.getbooleanValue(
				"LoginWebViewFirst", true);

		// Asynchronous: its reply or fallback can change the start button after the synchronous
		// check below has set it.
		loadBuyState();

		// The start button is enabled only when the entry's videoId is neither "" nor "0"; a null
		// videoId would throw here.
		if (!list.get(currentIndex).getVideoId().equals("")
				&& !list.get(currentIndex).getVideoId().equals("0")) {
			findViewById(R.id.btn_all_start).setEnabled(true);
		} else {
			findViewById(R.id.btn_all_start).setEnabled(false);
		}

		findViewById(R.id.title_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});

		// The reply decides whether the stop button starts enabled for the first shown handout.
		hasRead(list.get(currentIndex).getHandoutId());

		mHintDialog = new HintDialog(ChapterWebViewActivity.this,
				R.style.dialog);
		// 按返回键关闭对话框
		mHintDialog.setCancelable(true);
		// 点击空白处关闭对话框
		mHintDialog.setCanceledOnTouchOutside(true);
		// 第一次进入，显示左右滑动提示
		if (mIsFirstSingleLogin) {
			mHintDialog.setImageView(R.drawable.left_right_switch);
			mHintDialog.show();
			// The flag is cleared right after the hint is shown, so the swipe hint appears only on
			// the first visit.
			mMySharedPreferences.setbooleanValue("LoginWebViewFirst", false);
		}
	}

	/**
	 * Formats url_chapter_buyvedio with the siteId extra and fetches it on a worker thread;
	 * MsgCode 1 copies IsBuy into mIsBuy on the UI thread, and any other code leaves mIsBuy as it
	 * was.
	 */
	private void loadBuyState() {
		Utils.executeTask(new Runnable() {
			@Override
			public void run() {
				String url = String.format(
						ChapterWebViewActivity.this
								.getString(R.string.url_chapter_buyvedio),
						getIntent().getStringExtra("siteId"));
				try {
					HttpDownload httpDownload = new HttpDownload(url);
					String content = httpDownload.getContent();
					final JSONObject jsonObject = new JSONObject(content);

					// jsonObject is final so the UI runnable can read IsBuy; a missing IsBuy only
					// prints a trace and mIsBuy is unchanged.
					if (jsonObject.getInt("MsgCode") == 1) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									int isBuy = jsonObject.getInt("IsBuy");
									mIsBuy = isBuy;
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					}

				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// On any network or parse failure, the start button is enabled only if
							// the current entry's video download state equals 400.
							int isDownloaded = (DataSetVadio
									.getDownloadStateById(list.get(
											currentIndex)
											.getVideoId()) == 400) ? 1
									: 0;
							if (isDownloaded == 0) {
								findViewById(R.id.btn_all_start)
										.setEnabled(false);
							} else if (isDownloaded == 1) {
								findViewById(R.id.btn_all_start)
										.setEnabled(true);
							}
						}
					});
				}
			}
		});
	}

	/**
	 * Formats url_chapter_read with the handout id; with MsgCode 1, IsRead 0 enables the stop
	 * button and IsRead 1 disables it, while other values leave it unchanged and errors are only
	 * printed.
	 */
	public void hasRead(final String courseid) {
		Utils.executeTask(new Runnable() {
			@Override
			public void run() {
				String url = String
						.format(ChapterWebViewActivity.this
								.getString(R.string.url_chapter_read),
								courseid);
				try {
					HttpDownload httpDownload = new HttpDownload(url);
					String content = httpDownload.getContent();
					final JSONObject jsonObject = new JSONObject(content);

					if (jsonObject.getInt("MsgCode") == 1) {
						runOnUiThread(new Runnable() {
							public void run() {
								try {
									int isRead = jsonObject.getInt("IsRead");
									if (isRead == 0) {
										findViewById(R.id.btn_all_stop)
												.setEnabled(true);
									} else if (isRead == 1) {
										findViewById(R.id.btn_all_stop)
												.setEnabled(false);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Requires both the list and the siteId extras, since a null for either throws here. With no
	 * matching entry, currentIndex stays 0. With duplicates, the last match wins: siteIds 11, 12,
	 * 12 and siteId "12" give index 2.
	 */
	private void doReceiver() {
		list = getIntent().getParcelableArrayListExtra("CCDownloadInfoList");
		siteId = getIntent().getStringExtra("siteId");
		for (int i = 0; i < list.size(); i++) {
			// getSiteId() + "" turns the id into text so it can be compared with the String extra.
			if (siteId.equals(list.get(i).getSiteId() + "")) {
				currentIndex = i;
			}
		}
		mTitleText.setText("章节课");
		// Overwrites the text set on the previous line, so the entry name is what shows.
		mTitleText.setText(list.get(currentIndex).getName());
		mChapterAdapter = new ChapterAdapter();
		mViewPager.setAdapter(mChapterAdapter);
		// Keeps up to five pages on each side of the current one attached, so their WebViews are
		// not rebuilt and reloaded on nearby swipes.
		mViewPager.setOffscreenPageLimit(5);
		mViewPager.setCurrentItem(currentIndex);

	}

	private void initView() {
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mTitleBack = (TextView) findViewById(R.id.title_back);
		mTitleText = (TextView) findViewById(R.id.title_text);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override

			public void onPageSelected(int position) {
				// The bounds check guards every list access below against a position past the
				// list's end.
				currentIndex = position;
				if (currentIndex < list.size()) {

					if (!list.get(currentIndex).getVideoId().equals("")
							&& !list.get(currentIndex).getVideoId().equals("0")) {
						findViewById(R.id.btn_all_start).setEnabled(true);
					} else {
						findViewById(R.id.btn_all_start).setEnabled(false);
					}
					// The title and the static ExamApplication.examidchapter1 follow the newly
					// shown entry.
					mTitleText.setText(list.get(currentIndex).getName());
					// 在左右滑动之后更新id
					ExamApplication.examidchapter1 = list.get(currentIndex)
							.getSiteId();
					// Each swipe re-queries the read state, so the stop button reflects the
					// handout now on screen.
					hasRead(list.get(currentIndex).getHandoutId());
					// While the buy state is unknown, only a video whose download state is 400
					// enables the start button, overriding the videoId check above.
					if (mIsBuy == -1) {
						int isDownloaded = (DataSetVadio
								.getDownloadStateById(list.get(currentIndex)
										.getVideoId()) == 400) ? 1 : 0;
						if (isDownloaded == 0) {
							findViewById(R.id.btn_all_start).setEnabled(false);
						} else if (isDownloaded == 1) {
							findViewById(R.id.btn_all_start).setEnabled(true);
						}
					}
				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		findViewById(R.id.btn_all_stop).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						readOver("1");
					}
				});
		findViewById(R.id.btn_all_start).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Only an explicit 0 sends the user to payment, and an entry named "前导课"
						// is exempt; -1 and 1 both go on to playback.
						if (mIsBuy == 0
								&& !"前导课".equals(list.get(currentIndex)
										.getName())) {
							final Intent intent = new Intent(
									ChapterWebViewActivity.this,
									SecurePayInfo2Activity.class);

							intent.putExtra("ExamSiteId",
									list.get(currentIndex)
											.getParentSiteId());
							intent.putExtra("chapterType", true);
							startActivityForResult(intent,
									273);
							overridePendingTransition(
									R.anim.animation_right_in, R.anim.animation);
							// Returning here keeps the same click from also starting the player.
							return;
						}

						Intent intent = new Intent();
						intent.setClass(ChapterWebViewActivity.this,
								CCPlayChapterActivity.class);
						intent.putExtra("jiangyi", true);
						// Copies the entries from currentIndex to the end: with 5 entries and
						// currentIndex 2, the player gets entries 2, 3 and 4.
						ArrayList<DownloadInfo> listCache = new ArrayList<DownloadInfo>();
						for (int i = currentIndex; i < list.size(); i++) {
							listCache.add(list.get(i));
						}
						// Records the current chapter course id and site id in ExamApplication
						// statics before the player is launched.
						ExamApplication.positionChapter = (list
								.get(currentIndex).getChapterCourseId());
						ExamApplication.examidchapter = (list.get(currentIndex)
								.getSiteId());
						intent.putParcelableArrayListExtra("CCDownloadInfoList",
								listCache);
						startActivity(intent);
					}
				});
	}

	/**
	 * 点已读完按钮或返回时提交阅读记录到服务器
	 */
	protected void readOver(final String SaveType) {
		// Runs on a worker thread and posts six key/value maps, in this fixed order, through
		// HttpUtil.post. LearnDurationLen is always "0" and HistoryType is always "2". MsgCode 1
		// disables the stop button, and any exception shows a network-check toast.
		Utils.executeTask(new Runnable() {
			@Override
			public void run() {
				final String url = getString(R.string.url_chapter_uploadhistory);
				final List<HashMap<String, String>> listParams = new ArrayList<HashMap<String, String>>();
				final HashMap<String, String> map1 = new HashMap<String, String>();
				final HashMap<String, String> map2 = new HashMap<String, String>();
				final HashMap<String, String> map3 = new HashMap<String, String>();
				final HashMap<String, String> map4 = new HashMap<String, String>();
				final HashMap<String, String> map5 = new HashMap<String, String>();
				final HashMap<String, String> map6 = new HashMap<String, String>();
				map1.put("key", "ChapterCourseSiteId");
				// The list is read at currentIndex when the task runs, not when readOver was
				// called, so a swipe in between changes which entry is recorded.
				map1.put("value",list.get(currentIndex).getSiteId()+ "");
				map2.put("key", "ChapterCourseId");
				map2.put("value",list.get(currentIndex).getChapterCourseId() + "");
				map3.put("key", "LearnDurationLen");
				map3.put("value", "0");
				map4.put("key", "ChapterLectureId");
				map4.put("value",list.get(currentIndex).getHandoutId() + "");
				map5.put("key", "HistoryType");
				map5.put("value", "2");
				map6.put("key", "SaveType");
				map6.put("value", SaveType);
				listParams.add(map1);
				listParams.add(map2);
				listParams.add(map3);
				listParams.add(map4);
				listParams.add(map5);
				listParams.add(map6);

				try {
					String post = HttpUtil.post(url, listParams);
					final JSONObject jsonObject = new JSONObject(post);
					int msgCode = jsonObject.getInt("MsgCode");
					if (msgCode == 1) {
						runOnUiThread(new Runnable() {
							public void run() {
								findViewById(R.id.btn_all_stop).setEnabled(
										false);
							}
						});
					}
				} catch (Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							MyToast.show(ChapterWebViewActivity.this,
									"请检查网络连接", Toast.LENGTH_SHORT);
						}
					});
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// The post is only queued, and finish follows without waiting for its reply.
		readOver("2");
		finish();
		overridePendingTransition(R.anim.animation,
				R.anim.animation_right_out);
	}

	/**
	 * Builds one page per list entry, and the page object is the WebView itself, which is why
	 * isViewFromObject compares by identity.
	 */
	class ChapterAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A new WebView is built each time a page is instantiated; destroyItem only removes it
			// from the container.
			WebView mWebView = new WebView(ChapterWebViewActivity.this);
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.getSettings().setDisplayZoomControls(false);
			// 可支持放大缩小图片
			mWebView.getSettings().setSupportZoom(true);
			// 可支持多点触摸
			mWebView.getSettings().setBuiltInZoomControls(true);
			mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
			mWebView.getSettings().setNeedInitialFocus(false);
			// 设置屏幕适配
			mWebView.getSettings().setLayoutAlgorithm(
					WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
			mWebView.getSettings().setUseWideViewPort(true);
			mWebView.getSettings().setLoadWithOverviewMode(true);
			// 设置可以保存密码
			mWebView.getSettings().setSavePassword(true);
			// 设置可以保存表格数据
			mWebView.getSettings().setSaveFormData(true);
			// 打开本地DOM存储
			mWebView.getSettings().setDomStorageEnabled(true);

			mWebView.requestFocus();
			mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			mWebView.setFocusable(false);
			mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
			mWebView.setFocusableInTouchMode(true);
			mWebView.setScrollbarFadingEnabled(true);
			mWebView.setSaveEnabled(true);

			mWebView.setDownloadListener(new DownloadListener() {
				@SuppressLint("NewApi")
				@Override
				public void onDownloadStart(String url, String userAgent,
						String contentDisposition, String mimetype,
						long contentLength) {
					// Only http and https download URLs are handed to an ACTION_VIEW Intent; null
					// or other schemes are ignored.
					if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse(url)));
					}
				}
			});
			mWebView.setWebViewClient(new WebViewClient() {
				// 如果页面中链接，如果希望点击链接继续在当前browser中响应
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Loads the clicked link in the same WebView and returns true to mark the
					// navigation as handled.
					view.loadUrl(url);
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
				}

				@Override
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
				}

				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description,
							failingUrl);
				}
			});

			String url = list.get(position).getHandoutURL();
			// 讲义已下载时加载本地文件
			int isDownloaded = (DataSetHandout.getDownloadStateById(list.get(
					position).getHandoutId()) == 400) ? 1 : 0;
			if (isDownloaded == 1) {
				url = "file://"
						+ MediaUtil.getHandoutFile(
								list.get(position).getHandoutId())
								.getAbsolutePath();
			}
			mWebView.loadUrl(url);
			container.addView(mWebView);
			return mWebView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
