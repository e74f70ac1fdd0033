/*
 * Shows how to unlock content by adding a head teacher on WeChat. onCreate sets the title, a
 * loading tip and the copy button, then fetches the teacher for getHeadMasterType on a worker
 * thread and hands the parsed record, or null on any failure, to showHeadMaster on the UI thread.
 * That method stores the record and shows either an error tip or the teacher's name and WeChat id,
 * enabling the button. Subclasses change only the title and the type.
 */
package com.solvito.newer.tiku.tools;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.HeadMasterInfo;
import com.solvito.tiku.json.HeadMasterParser;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyToast;
import com.solvito.wantiku.R;

/**
 * How to unlock the chapter courses: add the head teacher on WeChat. Shows the teacher's WeChat
 * id; the button copies it and opens WeChat.
 */
public class AddWeixinChapterActivity extends Activity {
	/**
	 * Set only by showHeadMaster; copyAndOpenWeixin reads weChat from it.
	 */
	private HeadMasterInfo mHeadMaster;
	private TextView mTip;
	private Button mCopyOpen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_weixin_chapter);
		((TextView) findViewById(R.id.text_title)).setText(getTitleText());
		findViewById(R.id.image_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTip = (TextView) findViewById(R.id.text_weixin_tip);
		mTip.setText("正在获取老师微信号...");
		mCopyOpen = (Button) findViewById(R.id.button_copy_open_weixin);
		mCopyOpen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				copyAndOpenWeixin();
			}
		});
		// The type is formatted into the url_GetHeadMaster template, so a subclass returning
		// another type asks the service for another teacher.
		final String url = String.format(getString(R.string.url_GetHeadMaster), getHeadMasterType());
		Utils.executeTask(new Runnable() {
			@Override
			public void run() {
				HeadMasterInfo info = null;
				try {
					info = HeadMasterParser.parse(new HttpDownload(url).getContent());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The UI runnable needs a final copy. Any exception from the download or the
				// parsing leaves it null.
				final HeadMasterInfo result = info;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showHeadMaster(result);
					}
				});
			}
		});
	}

	/** The screen's title. */
	protected String getTitleText() {
		return "解锁章节课程";
	}

	/** Which unlock the teacher is asked for (the service's head-teacher type). */
	protected String getHeadMasterType() {
		return "5";
	}

	private void showHeadMaster(HeadMasterInfo info) {
		mHeadMaster = info;
		// A masterId of 0 counts as a failed request: the tip says the id cannot be fetched, and
		// the button is not enabled here.
		if (info == null || info.masterId == 0) {
			mTip.setText("暂时无法获取老师微信号，请稍后再试");
			return;
		}
		mTip.setText("添加班主任" + info.masterName + "的微信号“" + info.weChat + "”，发送“解锁”，老师通过后回到这里即可解锁。");
		mCopyOpen.setEnabled(true);
	}

	private void copyAndOpenWeixin() {
		ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setText(mHeadMaster.weChat);
		// The launch intent is null when no WeChat package is installed, and then only the copy
		// happens, with a long toast saying so.
		Intent weixin = getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
		if (weixin == null) {
			MyToast.show(this, "微信号已复制，检查是否安装微信", Toast.LENGTH_LONG);
			return;
		}
		startActivity(weixin);
	}
}
