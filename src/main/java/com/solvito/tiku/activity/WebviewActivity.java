/*
 * Shows either a single web page or a list of other recommended apps, depending on the "Type"
 * extra it is started with. onCreate picks the day or night layout and loading animation and
 * stores this app's package name in a static field. It then calls initView to configure the
 * WebView and list, initEvent to build the main-thread handler, and doReceiver to read the "Type"
 * and "Url" extras and choose what to show. For the app list, XML cached in shared preferences is
 * parsed and shown at once while RequestAppRunnable fetches fresh XML on a worker thread, caches
 * it and posts the parsed list to the handler. getAppRecommendInfos is the one parser for both
 * cached and downloaded XML, and it leaves out the entry whose package name equals this app's.
 */
package com.solvito.tiku.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.config.VersionConfig;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.AppRecommendInfo;
import com.solvito.tiku.util.ConfigExam;
import com.solvito.tiku.util.MySharedPreferences;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;
import com.solvito.tiku.view.MyToast;
import com.solvito.zhaobiao.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 此项目所有的WebView
 */
public class WebviewActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Load Data from Server Success
	 */
	private static final int SUCCESS = 0x0111;
	/**
	 * Load Data from Server Fail
	 */
	private static final int FAIL = 0x0222;

	/**
	 * Static so that the static parser can read it to skip this app's own entry; it is set in
	 * onCreate and stays empty if the package lookup fails.
	 */
	private static String packageName = "";

	private TextView mTitleBack;
	private TextView mTitleText;
	private WebView mWebView;
	private String type;
	private String url;
	/**
	 * Replaced as a whole by showCache and by the handler, never edited in place; the adapter
	 * reads this field on every call, so each replacement must be followed by notifyDataSetChanged
	 * on the main thread.
	 */
	private List<AppRecommendInfo> listInfos = null;
	private AppAdapter adapter = null;
	private ListView listView;
	private LayoutInflater inflater = null;
	/**
	 * Built in initEvent; RequestAppRunnable posts its result here from a worker thread, so it
	 * must exist before doReceiver starts a request.
	 */
	private Handler handler = null;
	/**
	 * Cached recommendation XML for the current user and subject; an empty string means nothing is
	 * cached yet.
	 */
	private String value = "";
	private MySharedPreferences mMySharedPreferences;
	private MyDialog mMyDialog;
	/**
	 * 加载的图标
	 */
	private ImageView mIvLoading;
	/**
	 * 加载动画
	 */
	private AnimationDrawable background;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (ConfigExam.bNightMode) {
			setContentView(R.layout.activity_webview_night);
		} else {
			setContentView(R.layout.activity_webview);
		}
		try {
			// 获取包名，判断是否给推荐应用
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			packageName = info.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		mIvLoading = (ImageView) findViewById(R.id.iv_loading);
		if (ConfigExam.bNightMode) {
			mIvLoading.setBackgroundResource(R.drawable.loading_night);
		} else {
			mIvLoading.setBackgroundResource(R.drawable.loading);
		}
		// The cast requires the background just set to be an AnimationDrawable, otherwise it
		// throws ClassCastException here.
		background = (AnimationDrawable) mIvLoading.getBackground();
		mMyDialog = new MyDialog(WebviewActivity.this, R.style.dialog, true);
		mMyDialog.setTextTip(getString(R.string.tip_areaexam_loading));

		mMySharedPreferences = MySharedPreferences.getMySharedPreferences(this);
		// The order matters: initView finds the views that the other two use, and initEvent
		// creates the handler before doReceiver can start a worker that posts to it.
		initView();
		initEvent();
		doReceiver();
	}

	private void doReceiver() {
		// A null or empty type matches no branch below, so the screen stays blank apart from the
		// default WebView setup.
		type = getIntent().getStringExtra("Type");
		// 待加载的页面URL
		url = getIntent().getStringExtra("Url");
		listInfos = new ArrayList<AppRecommendInfo>();
		adapter = new AppAdapter();
		listView.setAdapter(adapter);

		// When the package is not installed, getLaunchIntentForPackage yields a null intent and
		// starting it throws, so the catch block opens the entry's download URL with an outside
		// activity instead.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// 跳转到应用
					Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(
							listInfos.get(position).packageName);
					startActivity(LaunchIntent);

				} catch (Exception e) {
					// 未安装时跳转到浏览器下载（不是在自己应用内下载）
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse(listInfos.get(position).downloadURL);
					intent.setData(content_url);
					startActivity(intent);

				}

			}
		});

		// Money, Forum, Manual and UseProtocal load only a non-empty URL, while Ad and BigData
		// load the URL as given and keep the layout's default title.
		if (type != null && !"".equals(type)) {
			if ("Money".equals(type)) {
				mTitleText.setText("支付宝网页支付");
				if (url != null && !"".equals(url)) {
					mWebView.loadUrl(url);
					mWebView.getSettings().setJavaScriptEnabled(true);
				}
			} else if ("Forum".equals(type)) {
				mTitleText.setText(getResources().getString(R.string.title_content_name));
				if (url != null && !"".equals(url)) {
					mWebView.loadUrl(url);
					mWebView.getSettings().setJavaScriptEnabled(true);
				}
			} else if ("Manual".equals(type)) {
				mTitleText.setText(getResources().getString(R.string.register_licence_right));
				if (url != null && !"".equals(url)) {
					mWebView.loadUrl(url);
					mWebView.getSettings().setJavaScriptEnabled(true);
					mWebView.getSettings().setTextSize(WebSettings.TextSize.LARGER);
				}
			} else if ("UseProtocal".equals(type)) {
				mTitleText.setText("使用规则");
				if (url != null && !"".equals(url)) {
					mWebView.loadUrl(url);
					mWebView.getSettings().setJavaScriptEnabled(true);
					mWebView.getSettings().setTextSize(WebSettings.TextSize.LARGER);
				}
			} else if ("Recommend".equals(type)) {
				mTitleText.setText(getResources().getString(R.string.user_center_app_recommendations));
				mWebView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				// The key joins userId, subjectId and a fixed suffix, so each user and subject
				// pair keeps its own cache; RequestAppRunnable.run writes under the same key.
				value = mMySharedPreferences.getValue(ExamApplication.getAccountInfo().userId + "#$$#"
						+ ExamApplication.getAccountInfo().subjectId + "#$$#" + "WebViewActivity", "");
				// With no cache, the blocking dialog is shown until the first response. With a
				// cache, the cached list appears at once and only the small spinner runs while the
				// list is refreshed.
				if ("".equals(value)) {
					mMyDialog.show();
					Utils.executeTask(new RequestAppRunnable(getResources().getString(R.string.url_recommend)));
				} else {
					showCache(value);
					mIvLoading.setVisibility(View.VISIBLE);
					// AnimationDrawable.start has no effect while the animation is running, so
					// stopping it first makes it restart from the first frame.
					background.stop();
					background.start();
					Utils.executeTask(new RequestAppRunnable(getResources().getString(R.string.url_recommend)));
				}
			} else if ("QuestionTag".equals(type)) {
				mTitleText.setText("等级及财富值说明");
				mWebView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				// This branch ignores the "Url" extra and takes its page address from
				// VersionConfig.
				mWebView.loadUrl(VersionConfig.getDengjiURL(this));
			}else if ("Ad".equals(type)) {
				mWebView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				Log.d("exam8", "adURL+"+url );
				mWebView.loadUrl(url);
			}else if ("BigData".equals(type)) {
				mWebView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				Log.d("exam8", "adURL+"+url);
				mWebView.loadUrl(url);
			} else if ("ExamSprint".equals(type)) {
				mTitleText.setText(getIntent().getStringExtra("Title"));
				mWebView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				Log.d("exam8", "adURL+"+url);
				mWebView.loadUrl(url);
			}

		}
	}

	/**
	 * Turns the cached string back into a UTF-8 byte stream so that the same parser used for
	 * network data can read it. If parsing throws, the exception is only printed and listInfos
	 * keeps its previous (initially empty) list.
	 */
	private void showCache(String value) {
		try {
			InputStream in = new ByteArrayInputStream(value.getBytes("UTF-8"));
			List<AppRecommendInfo> infos = getAppRecommendInfos(in);
			listInfos = infos;
			adapter.notifyDataSetChanged();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void initEvent() {
		mTitleBack.setOnClickListener(this);
		// Created on the main thread, so handleMessage runs there and may touch views. Both
		// loading indicators are cleared on any outcome. On FAIL only a toast is shown, so a
		// cached list already on screen stays visible.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				mMyDialog.dismiss();
				background.stop();
				mIvLoading.setVisibility(View.GONE);
				if (msg.what == SUCCESS) {
					listInfos = (List<AppRecommendInfo>) msg.obj;
					adapter.notifyDataSetChanged();
				} else {
					MyToast.show(getApplicationContext(), "获取失败", Toast.LENGTH_SHORT);
				}

			}
		};
	}

	private Handler handlerSysmsgExplain = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

		}

	};

	private void initView() {
		mTitleBack = (TextView) findViewById(R.id.title_back);
		mTitleText = (TextView) findViewById(R.id.title_text);
		mWebView = (WebView) findViewById(R.id.webview);
		// 设置webview支持JavaScript
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSupportZoom(false);// 不支持缩放
		mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		mWebView.getSettings().setNeedInitialFocus(false);// 清除焦点
		mWebView.getSettings().setBuiltInZoomControls(false);// 不支持触屏缩放
		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);// 重新布局,适应手机屏幕
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setSavePassword(true);// 设置保存密码
		mWebView.getSettings().setSaveFormData(true);// 设置保存表单数据
		mWebView.getSettings().setDomStorageEnabled(true);// 设置开启 DOM storage API
															// 功能
		mWebView.requestFocus();
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.setFocusable(false);
		mWebView.getSettings().setDefaultFontSize(12);// 设置字体大小
		mWebView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
		mWebView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength) {
				// 交给系统浏览器下载
				if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}

			}
		});
		mWebView.setFocusableInTouchMode(true);
		mWebView.setScrollbarFadingEnabled(true);
		mWebView.setSaveEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
			

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mIvLoading.setVisibility(View.GONE);
				background.stop();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				mIvLoading.setVisibility(View.VISIBLE);
				background.start();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);

			}

		});
		// The list and the inflater must be ready before doReceiver attaches the adapter and
		// getView inflates rows.
		listView = (ListView) findViewById(R.id.lv_list);
		inflater = getLayoutInflater();
	}

	/**
	 * 根据给用户推荐其他应用的出自数据解析App信息
	 * 
	 * @param inputStream
	 * @return
	 * @throws Exception
	 */
	public static List<AppRecommendInfo> getAppRecommendInfos(InputStream inputStream) throws Exception {

		// infos is created at START_DOCUMENT. Appinfo is non-null only between an App start tag
		// and its end tag, so child tags outside an App are ignored. For example, an App element
		// with first attribute "7" and children AppName "X" and PackageName "p" yields appId "7",
		// appName "X" and packageName "p".
		List<AppRecommendInfo> infos = null;
		AppRecommendInfo Appinfo = null;
		// 使用Pull解析器解析数据
		// 获取解析器
		XmlPullParser parser = Xml.newPullParser();
		// 设置解析输入流以及解析的内容编码
		parser.setInput(inputStream, "UTF-8");
		// 指向事件头部
		int eventType = parser.getEventType(); // 产生一个事件
		while (eventType != XmlPullParser.END_DOCUMENT) { // 持续解析直到文档结束
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				infos = new ArrayList<AppRecommendInfo>();
				break;
			case XmlPullParser.START_TAG: // 标签开头
				if ("App".equals(parser.getName())) {
					Appinfo = new AppRecommendInfo();
					// Takes the first attribute of the App tag by position, whatever its name.
					Appinfo.appId = parser.getAttributeValue(0);
				}
				if (Appinfo != null) {
					if ("AppName".equals(parser.getName())) {
						Appinfo.appName = parser.nextText();
					} else if ("AppSize".equals(parser.getName())) {
						Appinfo.appSize = parser.nextText();
					} else if ("AppIconURL".equals(parser.getName())) {
						Appinfo.appIconURL = parser.nextText();
					} else if ("Version".equals(parser.getName())) {
						Appinfo.version = parser.nextText();
					} else if ("DownloadURL".equals(parser.getName())) {
						Appinfo.downloadURL = parser.nextText();
					} else if ("PackageName".equals(parser.getName())) {
						Appinfo.packageName = parser.nextText();
					}
				}
				break;
			case XmlPullParser.END_TAG: // 标签结尾
				// On the closing App tag the entry is added unless its package equals this app's,
				// and Appinfo is reset so that later stray child tags are not attached to it.
				if ("App".equals(parser.getName())) {
					// 不推荐本应用
					if (Appinfo.packageName.equals(packageName)) {

					} else {
						infos.add(Appinfo);
					}
					Appinfo = null;
				}
				break;
			default:
				break;
			}

			// 继续下一个事件
			eventType = parser.next();
		}

		return infos;
	}

	@Override
	public void onClick(View v) {
		if (v == mTitleBack) {
			onBackTopPressed();
		}
	}

	/**
	 * Reads the outer listInfos on every call, so replacing that field and calling
	 * notifyDataSetChanged is enough to refresh the list; getItem returns the position, not the
	 * info object.
	 */
	private class AppAdapter extends BaseAdapter {
		/**
		 * Shared across calls and reassigned at the start of each getView, so it is meaningful
		 * only within a single call.
		 */
		ViewHolder holder = null;

		@Override
		public int getCount() {
			return listInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only new rows are inflated and tagged with a holder; recycled rows carry their
			// holder in the tag. The day or night layout is chosen when a row is inflated.
			if (convertView == null) {
				if (ConfigExam.bNightMode) {
					convertView = inflater.inflate(R.layout.view_app_night, null);
				} else {
					convertView = inflater.inflate(R.layout.view_app, null);
				}

				holder = new ViewHolder();
				holder.iv_Icon = (ImageView) convertView.findViewById(R.id.iv_icon);
				holder.tv_Title = (TextView) convertView.findViewById(R.id.tv_app);
				holder.tv_Version = (TextView) convertView.findViewById(R.id.tv_version);
				holder.tv_Size = (TextView) convertView.findViewById(R.id.tv_size);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			AppRecommendInfo appRecommendInfo = listInfos.get(position);
			ExamApplication.imageLoader.displayImage(appRecommendInfo.appIconURL, holder.iv_Icon, Utils.options);
			holder.tv_Title.setText(appRecommendInfo.appName);
			holder.tv_Size.setText("软件大小: " + appRecommendInfo.appSize);
			holder.tv_Version.setText("版本信息: " + appRecommendInfo.version);
			return convertView;
		}
	}

	/**
	 * Runs on a worker thread through Utils.executeTask. It fetches the content once as a string
	 * for the cache and again as a stream for parsing. The cache is written only after parsing
	 * succeeds, so a response that fails to parse leaves the old cache in place and sends FAIL.
	 */
	class RequestAppRunnable implements Runnable {
		String url = null;

		public RequestAppRunnable(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			try {

				HttpDownload downloader = new HttpDownload(url);
				String str = downloader.getContent();

				InputStream in = downloader.getInputStreamFromURL(url);
				List<AppRecommendInfo> infos = getAppRecommendInfos(in);
				mMySharedPreferences.setValue(ExamApplication.getAccountInfo().userId + "#$$#"
						+ ExamApplication.getAccountInfo().subjectId + "#$$#" + "WebViewActivity", str);
				// The parsed list travels in msg.obj, and the handler casts it back to
				// List<AppRecommendInfo>.
				handler.obtainMessage(SUCCESS, infos).sendToTarget();

			} catch (Exception e) {
				handler.sendEmptyMessage(FAIL);
				e.printStackTrace();
			}
		}
	}

	class ViewHolder {
		ImageView iv_Icon;
		TextView tv_Title;
		TextView tv_Version;
		TextView tv_Size;
	}

}
