/*
 * Hosts a web page for a scratch-card event and connects it to native screens. onCreate binds the
 * views, builds the page URL from the "LuckyURL" extra and sets up the WebView. The WebView
 * exposes a JavaScript object whose OnAndroidCallback passes op codes to mHandler. The handler
 * stores each code in currentTag and closes the page or opens the rank, explanation, prize,
 * red-packet, exam, follow or share flow. When the activity starts again, onStart reads currentTag
 * to decide whether to reload the page, either at once or after a server check; sharing downloads
 * an image on a background task and hands it to ShareUtils on the UI thread.
 */
package com.solvito.tiku.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.Toast;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.util.IntentUtil;
import com.solvito.tiku.util.ShareUtils;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;
import com.solvito.tiku.view.MyToast;
import com.solvito.zhaobiao.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.InputStream;
import java.util.Date;

import org.json.JSONObject;

/**
 * 刮刮乐活动页面
 */
public class LuckyEventActivity extends FragmentActivity implements
		View.OnClickListener {

	private CheckedTextView mTitleBar;

	/** 刮刮乐总页面 */
	private WebView webViewSuccess;

	private ImageView mProgressBarLoading;// 滚动条动画

	private AnimationDrawable mProgressBg;// 滚动条加载
	/**
	 * Registered with the WebView under the name "LuckyEventActivity"; it holds no state and only
	 * forwards op codes to mHandler.
	 */
	private Object AndroidCallback;

	private CheckedTextView checkZhenti;

	private View mTitleLayout;
	private CheckedTextView mCheckedShare;// 分享
	private String contentStr;// 分享的内容
	private MyDialog mShereDialog;
	private String appStr;

	private ImageView mIvLoading;
	private AnimationDrawable background;
	/**
	 * Set to 0 until the page sends its first code and never reset afterwards, so onStart acts on
	 * the same code at every later start until a new code arrives.
	 */
	private int currentTag = 0;// 刮刮乐点击的标识:100关闭;200查看排行榜

	/**
	 * Built on the thread that constructs the activity, so codes sent from the JavaScript bridge
	 * thread are handled there, where views and other activities may be touched.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Stored before the switch, so codes with no case still replace the previous tag that
			// onStart checks.
			currentTag = msg.what;
			switch (msg.what) {
			case 100: { // 关闭页面
				finish();

				overridePendingTransition(R.anim.animation,
						R.anim.animation_right_out);

				break;
			}
			case 200: { // 排行榜按钮点击事件
				MobclickAgent.onEvent(LuckyEventActivity.this, "LuckyRank");
				Intent intentRank = new Intent(LuckyEventActivity.this,
						LuckyRankActivity.class);
				// Request code 2457 lets onActivityResult close this page when the rank screen
				// returns RESULT_OK.
				startActivityForResult(intentRank, 2457);

				overridePendingTransition(R.anim.animation_right_in,
						R.anim.animation);
				break;
			}
			// Opens the event explanation through the shared web view screen, using Type
			// "QuestionTag".
			case 300: {

				MobclickAgent.onEvent(LuckyEventActivity.this,
						"lucky_Explain");
				Bundle bdHuoDong = new Bundle();
				bdHuoDong.putString("Type", "QuestionTag");
				IntentUtil.startWebViewActivity(LuckyEventActivity.this, bdHuoDong);

				break;
			}

			// 统计引用数
			case 400: {
				// Only records an analytics count; nothing changes on screen.
				Log.v("luckyCout", "luckyCout");
				MobclickAgent.onEvent(LuckyEventActivity.this, "luckyCout");
				break;
			}
			case 501: {// 我的奖品
				Bundle bdMyBonus = new Bundle();
				bdMyBonus.putBoolean("bIsMyBonus", true);
				bdMyBonus.putInt("userid", 0);
				bdMyBonus.putInt("tag", 0);
				IntentUtil.startBonusRecordActivity(LuckyEventActivity.this, bdMyBonus);
				break;
			}

			// Opens the personal center with "luckycode" 501; when the user comes back, onStart
			// reloads the page because currentTag is then 502.
			case 502: {// 红包

				Intent mIntent = new Intent();

				mIntent.setClass(LuckyEventActivity.this, PersonalCenterActivity.class);
				mIntent.putExtra("number", 0);
				mIntent.putExtra("fromlucky", true);
				mIntent.putExtra("luckycode", 501);
				startActivity(mIntent);

				overridePendingTransition(R.anim.animation_right_in,
						R.anim.animation);

				break;
			}

			case 503: {// 分享

				String shareImageUrl = "http://api.exam.example/api/rank/shareScratchIndexImg";

				// The literal URL always passes this check, so the dialog shows and the download
				// task starts; the flow matches the share button in onClick, without its analytics
				// event.
				if (shareImageUrl != null && !"".equals(shareImageUrl)) {

					LuckyEventActivity.this.mShereDialog.show();
					Utils.executeTask(new GetRankRunnable(shareImageUrl));

				} else {

					MyToast.show(getApplicationContext(), "分享失败", Toast.LENGTH_SHORT);

				}
				break;
			}

			case 504: {// 进入真题或专项考试
				Bundle bundle1 = new Bundle();
				bundle1.putInt("SubjectID", ExamApplication.getAccountInfo().subjectId);
				bundle1.putString("DisplayTitle", ExamApplication.LuckyWorkName);
				// hasSpecial picks the special exam screen over the past-paper screen; both get
				// the account's subject ID and LuckyWorkName as title, and on return onStart
				// reloads because of tag 504.
				if (ExamApplication.hasSpecial) {
					IntentUtil.startSpacialExamActivity(LuckyEventActivity.this, bundle1);
				} else {
					IntentUtil.startPastExamActivity(LuckyEventActivity.this, bundle1);
				}
				break;
			}
			case 505: {// 关注微信
				// Shares a follow invitation with a bundled image; on return, onStart asks the
				// server whether the page should reload.
				new ShareUtils(LuckyEventActivity.this, "万题库--考试通关大杀器！",
						BitmapFactory.decodeResource(getResources(), R.drawable.wantiku_weixin), "http://t.cn/Rw4zvrY", "请点击这里↘ 关注万题库！", false).share();
				break;
			}
			default:
				break;
			}
		};

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_luckyevent);
		// Must run first, because initloadURL and webviewSetting use the webViewSuccess field it
		// fills.
		findViewById();
		initView();
		initData();
		initloadURL();
		webviewSetting();

	}

	// 组合URL
	private void initloadURL() {

		// Parameters are appended with "&", so the extra must already carry a query string; a
		// missing extra turns into the text "null" at the start of the URL.
		String url = getIntent().getStringExtra("LuckyURL");

		Date date = new Date();
		// The cast keeps only the low 32 bits of the millisecond clock, so the value can be
		// negative, but it still changes between loads and gives each request a different URL.
		int time = (int) date.getTime();

		// Example: "page?id=1" becomes "page?id=1&ver=1.8&time=123456".
		url = url + "&ver=" + "1.8" + "&time=" + time;
		webViewSuccess.loadUrl(url);
	}

	private void webviewSetting() {
		WebSettings webSettings = webViewSuccess.getSettings();
		// 支持JavaScript
		webSettings.setJavaScriptEnabled(true);

		// 插件

		webSettings.setPluginsEnabled(true);

		// 不使用缓存，只从网络获取数据
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		// 不可以自动获得焦点
		webSettings.setNeedInitialFocus(false);
		webViewSuccess.setFocusable(false);

		// 清除缓存数据
		webViewSuccess.clearCache(true);

		webViewSuccess.setWebViewClient(new MyWebViewClient());
		webViewSuccess.setWebChromeClient(new MyWebChromeClient());

		// The JavascriptInterface annotation lets page scripts call this method; those calls
		// arrive off the main thread, which is why they pass through mHandler.
		AndroidCallback = new Object() {
			@android.webkit.JavascriptInterface
			public void OnAndroidCallback(int opCode) {
				mHandler.sendEmptyMessage(opCode);

			}
		};

		// Page scripts call it as LuckyEventActivity.OnAndroidCallback(code).
		webViewSuccess.addJavascriptInterface(AndroidCallback,
				"LuckyEventActivity");
	}

	private void findViewById() {

		mTitleBar = (CheckedTextView) findViewById(R.id.title_bar);
		mTitleLayout = findViewById(R.id.title_layout);

		checkZhenti = (CheckedTextView) findViewById(R.id.checked_left);
		checkZhenti.setOnClickListener(this);

		// webView编辑
		webViewSuccess = (WebView) findViewById(R.id.webView_success);
		mProgressBarLoading = (ImageView) findViewById(R.id.iv_loading);// 查找控件
		mProgressBg = (AnimationDrawable) mProgressBarLoading.getBackground();
		mIvLoading = (ImageView) findViewById(R.id.iv_loading);
		mCheckedShare = (CheckedTextView) findViewById(R.id.checked_share);
		mCheckedShare.setOnClickListener(this);

		mIvLoading.setBackgroundResource(R.drawable.loading);
		background = (AnimationDrawable) mIvLoading.getBackground();

	}

	private void initView() {

		// Shown while the share image downloads; GetRankRunnable dismisses it on success and on
		// failure.
		mShereDialog = new MyDialog(this, R.style.dialog);
		mShereDialog.setTextTip("正在生成图片");
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Applies the day colours and the share and back icons again on each start.
		showWhiteBg();
		setMode();

		// After the follow flow, the server reports through MsgCode whether the page must refresh;
		// 1 reloads it on the UI thread, and any failure is only printed.
		if (currentTag == 505) {

			// 请求接口，MsgCode为1时刷新页面

			Utils.executeTask(new Runnable() {

				@Override
				public void run() {

					try {
						JSONObject jsObject = null;
						HttpDownload mHttpDownload = new HttpDownload(getResources()
								.getString(R.string.url_guanzhu_weixin));
						String jsonStr = mHttpDownload.getContent();
						jsObject = new JSONObject(jsonStr);
						if (jsObject.getInt("MsgCode") == 1) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									webViewSuccess.reload();
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});

		}

		// Same check for the share flow against its own URL, while a return from 502 or 504
		// reloads at once without a request.
		if (currentTag == 503) {

			// 请求接口，MsgCode为1时刷新页面

			Utils.executeTask(new Runnable() {

				@Override
				public void run() {

					try {
						JSONObject jsObject = null;
						HttpDownload mHttpDownload = new HttpDownload(getResources()
								.getString(R.string.url_lucky_share));
						String jsonStr = mHttpDownload.getContent();
						jsObject = new JSONObject(jsonStr);
						if (jsObject.getInt("MsgCode") == 1) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									webViewSuccess.reload();
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});

		} else if (currentTag == 502 || currentTag == 504) {
			webViewSuccess.reload();
		}

	}

	/**
	 * 换肤设置
	 */
	@SuppressWarnings("deprecation")
	private void setMode() {

		Drawable drawable = getResources().getDrawable(R.drawable.selector_button_share);
		mCheckedShare.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
		Utils.refeshBackView(this, checkZhenti);

	}

	/**
	 * 夜间模式下设置
	 */
	@SuppressWarnings("deprecation")
	private void showBlackBg() {
		mTitleBar.setTextColor(getResources().getColor(R.color.yj_black_papers_night));

		mTitleLayout.setBackgroundResource(R.color.yj_titlebg_night);

		Drawable drawable = getResources().getDrawable(R.drawable.back_night);
		checkZhenti.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

		findViewById(R.id.container_root).setBackgroundResource(R.color.yj_mainbg_night);

		findViewById(R.id.view_divider).setBackgroundResource(R.color.yj_linebg_night);

	}

	/**
	 * 日间模式下设置 1.返回按钮 2.标题 3.背景
	 */
	@SuppressWarnings("deprecation")
	private void showWhiteBg() {

		Drawable drawable = getResources().getDrawable(R.drawable.back);
		checkZhenti.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		mTitleBar.setTextColor(getResources().getColor(R.color.yj_black_one));

		mTitleLayout.setBackgroundResource(R.color.yj_titlebg_light);

		findViewById(R.id.container_root).setBackgroundResource(R.color.yj_mainbg_light);

		findViewById(R.id.view_divider).setBackgroundResource(R.color.yj_linebg_light);

	}

	// 初始化数据
	private void initData() {
		// Text sent with the downloaded image through ShareUtils.
		contentStr = "做个题也能中奖真是醉了！\n万题库带你轻松通关" + getString(R.string.app_paper) + "~";
		appStr = getResources().getString(R.string.app_name);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checked_left: {
			// Same as system back, but counted under its own analytics event.
			onBackTopPressed();
			break;
		}

		case R.id.checked_share: {
			MobclickAgent.onEvent(LuckyEventActivity.this, "ShareLuckyActivity");

			String shareImageUrl = "http://api.exam.example/api/rank/shareScratchIndexImg";

			if (shareImageUrl != null && !"".equals(shareImageUrl)) {
				mShereDialog.show();
				Utils.executeTask(new GetRankRunnable(shareImageUrl));

			} else {
				MyToast.show(getApplicationContext(), "分享失败", Toast.LENGTH_SHORT);
			}
			break;
		}
		default:
			break;
		}

	}

	public void onBackTopPressed() {
		MobclickAgent.onEvent(LuckyEventActivity.this, "BackTop");
		finish();
		overridePendingTransition(R.anim.animation, R.anim.animation_right_out);

	}

	@Override
	public void onBackPressed() {
		MobclickAgent.onEvent(LuckyEventActivity.this, "BackEvent");
		finish();
		overridePendingTransition(R.anim.animation, R.anim.animation_right_out);

	}

	/** ----------------------------------与umeng相关的设置 */

	@Override
	protected void onPause() {
		// umeng统计方法
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		// umeng
		super.onResume();
		MobclickAgent.onResume(this);
	}

	// 分享到社交平台的授权回调
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 排行榜页返回成功时关闭本页
		if (requestCode == 2457 && resultCode == RESULT_OK) {

			finish();
		}

		// Runs even after finish(), so the share library can complete social sign-in results for
		// its own request codes.
		UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);

		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/** 分享图片 */
	class GetRankRunnable implements Runnable {
		/**
		 * Each share creates a new runnable, so every task holds its own bitmap.
		 */
		private Bitmap bitmap;

		String tag;

		public GetRankRunnable(String tag) {

			this.tag = tag;
		}

		@Override
		public void run() {
			String urlPath = tag;
			InputStream inStream = null;

			try {
				HttpDownload httpDownload = new HttpDownload();
				inStream = httpDownload.getInputStreamFromURL(urlPath);
				if (bitmap != null) {
					bitmap.recycle();
				}
				// decodeStream returns null when the data is not a decodable image; the UI
				// callback then shows a failure toast instead of sharing.
				bitmap = BitmapFactory.decodeStream(inStream);
				// The dialog and ShareUtils are driven from the main thread, since this task runs
				// through Utils.executeTask.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						mShereDialog.dismiss();
						if (bitmap != null) {
							ShareUtils shareBaseUtil = new ShareUtils(LuckyEventActivity.this,
									contentStr, bitmap, null, null);
							shareBaseUtil.share();
						} else {
							MyToast.show(getApplicationContext(), "分享失败", Toast.LENGTH_SHORT);
						}

					}
				});

			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						mShereDialog.dismiss();
						MyToast.show(getApplicationContext(), "分享失败", Toast.LENGTH_SHORT);

					}
				});
			}
		}
	}

	/**
	 * webViewChrome配置
	 */
	class MyWebChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

			MyToast.show(getApplicationContext(), message, Toast.LENGTH_LONG);
			result.confirm();
			return true;
		}

	}

	// 浏览器配置
	public class MyWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {

			// 页面加载完成，隐藏加载动画
			webViewSuccess.setVisibility(View.VISIBLE);
			mProgressBarLoading.setVisibility(View.GONE);
			mProgressBg.stop();

			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			// 页面开始加载，显示加载动画
			super.onPageStarted(view, url, favicon);
			mProgressBarLoading.setVisibility(View.VISIBLE);
			mProgressBg.start();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// On a load error only the loading animation is hidden; the WebView's visibility is
			// left as it was.
			super.onReceivedError(view, errorCode, description, failingUrl);

			mProgressBarLoading.setVisibility(View.GONE);
			mProgressBg.stop();
		}

	}

}
