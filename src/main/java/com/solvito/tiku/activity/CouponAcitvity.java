/*
 * Shows the user's coupon page in a WebView and lets that page trigger a share. onCreate binds
 * views and configures the WebView with clients and a JavaScript bridge, then loads a URL built
 * from a string resource, the subject parent and ExamApplication.getRegMobile(). When the page
 * calls OnAndroidCallback, the call moves to the main thread and is checked against the loaded
 * page's host and scheme. Its arguments go into the share fields, and its opCode is sent as a
 * message. The handler downloads the icon off the main thread and then calls
 * ShareUtils.wechatShare back on it.
 */
package com.solvito.tiku.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.config.VersionConfig;
import com.solvito.tiku.util.ShareUtils;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyToast;
import com.solvito.zhaobiao.R;
import com.umeng.analytics.MobclickAgent;

/*********
 * 我的优惠券页面
 */
public class CouponAcitvity extends BaseActivity implements View.OnClickListener {

	private CheckedTextView mCheckedLeft;

	private WebView webViewSuccess;

	/** * 加载网页进度 **/
	private ImageView mProgressBarLoading;
	/**
	 * Shown only from onReceivedError, where it takes the WebView's place.
	 */
	private LinearLayout mLinearEmpty;
	/** * js传递参数 **/
	private Object AndroidCallback;
	/** * 优惠券页面地址 **/
	private String mLoadingUrl;

	/**
	 * webviewSetting must run before initloadURL so the clients and bridge are attached before the
	 * first load; until then mLoadingUrl is null and isCouponPage returns false.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon);
		findViewById();
		initView();
		webviewSetting();
		initloadURL();
	}

	private void findViewById() {
		mCheckedLeft = (CheckedTextView) findViewById(R.id.checked_left);
		webViewSuccess = (WebView) findViewById(R.id.webView_success);
		mProgressBarLoading = (ImageView) findViewById(R.id.iv_loading);
		mLinearEmpty = (LinearLayout) findViewById(R.id.data_empty_lin);
	}

	private void initView() {

		mCheckedLeft.setOnClickListener(this);
	}

	/**
	 * 初始化加载url地址
	 */
	private void initloadURL() {
		// The resource string supplies the format, which the subject parent and the registered
		// mobile value fill in that order; the result is kept in mLoadingUrl as the reference for
		// isCouponPage.
		String loadingUrl = String.format(getString(R.string.url_coupon),
				VersionConfig.getSubjectParent(), ExamApplication.getRegMobile());
		Log.v("loadingUrl", "loadingUrl = " + loadingUrl);
		mLoadingUrl = loadingUrl;
		webViewSuccess.loadUrl(loadingUrl);
	}

	/**
	 * Compares only host and scheme, ignoring case; path, port and query are ignored. Any null
	 * input, or a page on the same host under a different scheme, yields false.
	 */
	private boolean isCouponPage(String url) {
		if (url == null || mLoadingUrl == null) {
			return false;
		}
		Uri page = Uri.parse(url);
		Uri base = Uri.parse(mLoadingUrl);
		return base.getHost() != null && base.getHost().equalsIgnoreCase(page.getHost())
				&& base.getScheme() != null && base.getScheme().equalsIgnoreCase(page.getScheme());
	}

	/**
	 * 
	 * 设置webviewSetting
	 */
	private void webviewSetting() {
		WebSettings webSettings = webViewSuccess.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginsEnabled(true);
		// Together with clearCache(true) below, this makes each load fetch from the network
		// instead of the cache.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setSupportZoom(false);
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setNeedInitialFocus(true);
		// 设置适应屏幕，两者合用
		// 将图片调整到适合WebView的大小
		webSettings.setUseWideViewPort(true);
		// 缩放至屏幕的大小
		webSettings.setLoadWithOverviewMode(true);
		webViewSuccess.requestFocus();
		webViewSuccess.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webViewSuccess.setFocusable(false);
		webViewSuccess.clearCache(true);
		webViewSuccess.setWebViewClient(new MyWebViewClient());
		webViewSuccess.setWebChromeClient(new MyWebChromeClient());

		// Methods marked @JavascriptInterface run on a WebView background thread, so the callback
		// posts to mHandler to reach the main thread, where webViewSuccess.getUrl() may be called
		// before the arguments are stored.
		this.AndroidCallback = new Object() {
			@JavascriptInterface
			public void OnAndroidCallback(final int opCode, final String iconUrl, final String webUrl, final String title, final String descripion) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!isCouponPage(webViewSuccess.getUrl())) {
							return;
						}
						Log.v("OnAndroidCallback", "OnAndroidCallback:" + opCode + ",arguments :" + iconUrl + "," + title + "," + descripion + "," + webUrl);

						CouponAcitvity.this.mIconUrl = iconUrl;
						CouponAcitvity.this.mTitle = title;
						CouponAcitvity.this.mDescripion = descripion;
						CouponAcitvity.this.mWebUrl = webUrl;
						
						Message msg = new Message();
						msg.what = opCode;

						mHandler.sendMessage(msg);
					}
				});

			}
		};

		// Exposes the callback object to page JavaScript under the name CouponAcitvity.
		webViewSuccess.addJavascriptInterface(AndroidCallback, "CouponAcitvity");

	}
	
    /**
     * Share arguments: each bridge callback writes them on the main thread, and the handler's
     * worker thread and UI runnable read them.
     */
    private String mIconUrl;
    private String mTitle;
    private String mDescripion;
    private String mWebUrl;
    private Bitmap mShareBitp = null;

    /**
     * Created with the activity on the main thread, so it uses the main looper. msg.what carries
     * the page's opCode, which is passed unchanged to wechatShare as the share flag. Each message
     * starts a new thread for the icon download, and the share call returns to the UI thread
     * through runOnUiThread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final int flag = msg.what;
            
            // 图标在后台线程下载，分享回到主线程执行
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mShareBitp = Utils.getBitMBitmap(mIconUrl);
                    
                    runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							 ShareUtils.wechatShare(flag, mWebUrl, mTitle, mDescripion, mShareBitp);
						}
					});
                }
            }).start();
        }
    };

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checked_left:
			onBackTopPressed();
			break;

		default:
			break;
		}
	}

	/**
	 * Logs "BackTop" and finishes with the slide-out animation; onBackPressed does the same with
	 * "BackEvent" and without calling super.
	 */
	@Override
	public void onBackTopPressed() {
		Log.v("loadingUrl", "BackTop");
		MobclickAgent.onEvent(this, "BackTop");
		finish();
		overridePendingTransition(R.anim.animation, R.anim.animation_right_out);
	}

	@Override
	public void onBackPressed() {
		MobclickAgent.onEvent(this, "BackEvent");
		Log.v("loadingUrl", "onBackPressed");
		finish();
		overridePendingTransition(R.anim.animation, R.anim.animation_right_out);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public class MyWebViewClient extends WebViewClient {

		/**
		 * The loading image is shown at each page start and hidden again when the page finishes or
		 * an error arrives.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			mProgressBarLoading.setVisibility(View.GONE);
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			mProgressBarLoading.setVisibility(View.VISIBLE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			mProgressBarLoading.setVisibility(View.GONE);
			mLinearEmpty.setVisibility(View.VISIBLE);
			webViewSuccess.setVisibility(View.GONE);
			mProgressBarLoading.setVisibility(View.GONE);
		}
	}

	class MyWebChromeClient extends WebChromeClient {

		/**
		 * Turns JavaScript alerts into long toasts; confirming the result and returning true stops
		 * the WebView's own dialog and lets the page script continue.
		 */
		@Override  
	    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {  
	        MyToast.show(getApplicationContext(), message, Toast.LENGTH_LONG);  
	        result.confirm();  
	        return true;  
	    }  
	}

}
