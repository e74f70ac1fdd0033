package com.solvito.tiku.chapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.tiku.chapter.download.DownloadInfo;
import com.solvito.tiku.chapter.util.MediaUtil;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyToast;
import com.solvito.zhaobiao.R;

public class JiangyiFragment extends Fragment {

	private WebView mWebView;
	private ImageView mImDataEmptyDip;
	private View mIncludeNetwork;
	private TextView mTvNotOnline;
	private Button mRelaoding;
	
	/**
	 * Together with curentHeadoutId "0", these defaults mean no handout has been set, and
	 * loadingWebView then shows only mTvNotOnline.
	 */
	private String currentUrl = "";
	private String curentHeadoutId = "0";

	/**
	 * Runs after onCreateView, so every view field is bound by now; a URL stored earlier through
	 * initURl is rendered by the loadingWebView call here.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		webViewClientListener();
		loadingWebView();
	}
	
	// 初始化
	@SuppressWarnings("deprecation")
	private void initView() {
		// Zoom is enabled through pinch and built-in controls while the on-screen zoom buttons
		// stay hidden; the page opens zoomed out to fit the screen width.
		mWebView.getSettings().setDisplayZoomControls(false);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		mWebView.getSettings().setNeedInitialFocus(false);
		mWebView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		mWebView.getSettings().setUseWideViewPort(true);//支持向双击缩放
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setSavePassword(true);
		mWebView.getSettings().setSaveFormData(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.requestFocus();
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.setFocusable(false);
		mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mWebView.setFocusableInTouchMode(true);
		mWebView.setScrollbarFadingEnabled(true);
		mWebView.setSaveEnabled(true);
	}
	
	private void webViewClientListener() {
		
		// 下载监听
		mWebView.setDownloadListener(new DownloadListener() {
			@SuppressLint("NewApi")
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype, long contentLength) {
				// Only http and https links are handed to an external ACTION_VIEW activity;
				// downloads with any other scheme, or a null URL, are ignored.
				if ((url != null) && (url.startsWith("http://") || url.startsWith("https://"))) {
					startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
				}
			}
		});
		mWebView.setWebViewClient(new WebViewClient() {

			/*
			 * 处理webView内容中的超链接点击活动，如果返回值为true则代表主程序或者谁捕获到此事件并处理了，webView内部不处理；
			 * 反之返回false则代表webView自己处理，即自己跳转到目标网页。默认的应该是false。
			 */
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loads every clicked link in this same WebView and returns true, so navigation
				// never leaves the fragment.
				view.loadUrl(url);
				return true;
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
	}
	
	private void loadingWebView() {
		Log.v("DownloadChapterService", "currentUrl： " + currentUrl + ",curentHeadoutId = " + curentHeadoutId + ",MediaUtil.getHandoutFileStuas(curentHeadoutId) = " + MediaUtil.getHandoutFileStuas(curentHeadoutId));
		// Priority order: no handout set, then offline with no local file, then load; a stored
		// local file loads even without a network.
		if (curentHeadoutId.equals("0") || currentUrl  == null || currentUrl.equals("")) {
			mTvNotOnline.setVisibility(View.VISIBLE);
			mIncludeNetwork.setVisibility(View.GONE);
			mWebView.setVisibility(View.GONE);
		}
		else if (!Utils.isNetConnected(getActivity()) && !MediaUtil.getHandoutFileStuas(curentHeadoutId)) {
			// Offline and no local copy, so the network panel with its reload button replaces the
			// WebView.
			mIncludeNetwork.setVisibility(View.VISIBLE);
			mTvNotOnline.setVisibility(View.GONE);
			mWebView.setVisibility(View.GONE);
		}
		else {
			mIncludeNetwork.setVisibility(View.GONE);
			mTvNotOnline.setVisibility(View.GONE);
			mWebView.setVisibility(View.VISIBLE);
			mWebView.loadUrl(currentUrl);
			// JavaScript is switched on after the first loadUrl call, and the setting then stays
			// on for later loads in this WebView.
			mWebView.getSettings().setJavaScriptEnabled(true);
		}
	}
	
	/**
	 * Stores the URL without rendering, so it is safe to call before the views exist. A null
	 * DownloadInfo, or a null or empty resulting URL, leaves the previous values unchanged.
	 */
	public void initURl(DownloadInfo mCurrentDownnloadInfo) {
		if (mCurrentDownnloadInfo == null) {
			Log.v("DownloadChapterService", "loadWebUrl null");
			return;
		}
		
		String loadUrl = mCurrentDownnloadInfo.getHandoutURL();
		if(MediaUtil.getHandoutFileStuas(mCurrentDownnloadInfo.getHandoutId())) {
			loadUrl = "file://" + MediaUtil.getHandoutFile(mCurrentDownnloadInfo.getHandoutId()).getAbsolutePath();
			Log.v("DownloadChapterService", "HandoutURL--ben di:" + loadUrl);
		}
		if (loadUrl == null || loadUrl.equals("")) {
			Log.v("DownloadChapterService", "loadUrl erro");
		}
		else {
			Log.v("DownloadChapterService", "initUrl sucess : " + loadUrl);
			currentUrl = loadUrl;
			curentHeadoutId = mCurrentDownnloadInfo.getHandoutId();
		}
	}
	
	/**
	 * Unlike initURl, stores even a null or empty URL and renders at once. It needs onCreateView
	 * to have run, because loadingWebView touches the view fields.
	 */
	public void loadWebUrl(DownloadInfo mCurrentDownnloadInfo) {
		if (mCurrentDownnloadInfo == null) {
			Log.v("DownloadChapterService", "loadWebUrl null");
			return;
		}
		
		String loadUrl = mCurrentDownnloadInfo.getHandoutURL();
		if(MediaUtil.getHandoutFileStuas(mCurrentDownnloadInfo.getHandoutId())) {
			loadUrl = "file://" + MediaUtil.getHandoutFile(mCurrentDownnloadInfo.getHandoutId()).getAbsolutePath();
			Log.v("DownloadChapterService", "HandoutURL--ben di:" + loadUrl);
		}
		Log.v("DownloadChapterService", "loadUrl :: " + mCurrentDownnloadInfo.getHandoutURL());
		currentUrl = loadUrl;
		curentHeadoutId = mCurrentDownnloadInfo.getHandoutId();
		loadingWebView();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so layout params from the root element of the layout are
		// not applied against the container.
		View view = inflater.inflate(R.layout.activity_jiangyi_webview, null);
		mWebView = (WebView) view.findViewById(R.id.webview);
		mRelaoding = (Button) view.findViewById(R.id.reLoading);
		mImDataEmptyDip = (ImageView) view.findViewById(R.id.im_data_empty_dip);
		mIncludeNetwork = view.findViewById(R.id.include_network);
		mTvNotOnline = (TextView) view.findViewById(R.id.tv_not_online);
		mImDataEmptyDip.setVisibility(View.GONE);
		mRelaoding.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Offline taps only show a toast; online taps re-run loadingWebView, which can
				// still show mTvNotOnline if no handout was set.
				if(!Utils.isNetConnected(getActivity())) {
					MyToast.show(getActivity(), R.string.no_net_work_message, Toast.LENGTH_SHORT);
				} else {
					mIncludeNetwork.setVisibility(View.GONE);
					mTvNotOnline.setVisibility(View.GONE);
					mWebView.setVisibility(View.VISIBLE);
					loadingWebView();
				}
			}
		});
        return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
