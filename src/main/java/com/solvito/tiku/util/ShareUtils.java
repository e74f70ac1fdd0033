package com.solvito.tiku.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.config.VersionConfig;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Shares a text, optionally with a picture and a link, through the apps on the device that take
 * shared content (ACTION_SEND), and web pages straight to WeChat.
 */
public class ShareUtils {
	private Activity activity;
	private String content;
	private Bitmap bitmap;
	private String url;
	private String title;
	private boolean showChooser;

	/** url and title may be null. The system's app chooser is always shown. */
	public ShareUtils(Activity activity, String content, Bitmap bitmap, String url, String title) {
		// Defaults to showing the chooser.
		this(activity, content, bitmap, url, title, true);
	}

	/**
	 * With showChooser false the share goes to the app the user chose as default, when there is
	 * one, without asking.
	 */
	public ShareUtils(Activity activity, String content, Bitmap bitmap, String url, String title,
			boolean showChooser) {
		this.activity = activity;
		this.content = content;
		this.bitmap = bitmap;
		this.url = url;
		this.title = title;
		this.showChooser = showChooser;
	}

	/** Registers the app with WeChat, so that shares to WeChat are accepted. */
	public void configPlatforms() {
		// The third share id is the one both WeChat calls register with.
		String appId = VersionConfig.getShareIds()[2];
		WXAPIFactory.createWXAPI(activity, appId, true).registerApp(appId);
	}

	public void share() {
		// A null content is sent as empty text, and the link follows after one space.
		String text = content == null ? "" : content;
		if (url != null)
			text = text + " " + url;
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		if (title != null)
			intent.putExtra(Intent.EXTRA_SUBJECT, title);
		String imageUri = null;
		// insertImage stores the bitmap in the device's picture gallery and returns its address,
		// or null when that fails.
		if (bitmap != null)
			imageUri = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap,
					title == null ? "share" : title, text);
		// Without a stored picture the share falls back to plain text.
		if (imageUri != null) {
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUri));
		} else {
			intent.setType("text/plain");
		}
		// The chooser is titled with the title, or with a fixed text when there is none.
		if (showChooser)
			activity.startActivity(Intent.createChooser(intent, title == null ? "分享" : title));
		else
			activity.startActivity(intent);
	}

	/**
	 * Sends a web page to WeChat: scene 0 to a chat, 1 to the moments timeline (WeChat's scene
	 * codes). The bitmap, when given, is the page's thumbnail. Nothing happens when WeChat is not
	 * installed.
	 */
	public static void wechatShare(int scene, String webUrl, String title, String description,
			Bitmap bitmap) {
		String appId = VersionConfig.getShareIds()[2];
		// Uses the application context, so this static method needs no activity.
		IWXAPI api = WXAPIFactory.createWXAPI(ExamApplication.getInstance(), appId, true);
		// Registers on every call, so it works even when configPlatforms never ran.
		api.registerApp(appId);
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = webUrl;
		WXMediaMessage message = new WXMediaMessage(webpage);
		message.title = title;
		message.description = description;
		if (bitmap != null) {
			// WeChat takes thumbnails of at most 32 KB.
			message.setThumbImage(Bitmap.createScaledBitmap(bitmap, 120, 120, true));
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The time in the transaction keeps requests sent one after another apart.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = message;
		req.scene = scene;
		api.sendReq(req);
	}
}
