/*
 * Full-screen dialog that shows itself as soon as it is constructed and offers a confirm button
 * plus an optional button for contacting a head master. Confirming calls the listener's
 * onRightButton and closes the dialog, while cancelling with back or an outside touch calls
 * onOutCancel. The contact button closes this dialog, records the tap and copies the master's
 * contact to the clipboard. It then opens a second DialogUtils dialog whose right button launches
 * WeChat or QQ. A third button, which first asks for storage read and write permission, is hidden
 * when the views are bound.
 */
package com.solvito.newer.tiku.tools;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.solvito.alipay.Keys;
import com.solvito.tiku.ExamApplication;
import com.solvito.newer.tiku.inter.OnDialogListener;
import com.solvito.newer.tiku.test_activity.PermissionsActivity;
import com.solvito.tiku.info.HeadMasterInfo;
import com.solvito.tiku.util.MasterIdCountRunnable;
import com.solvito.tiku.util.PermissionsChecker;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.util.WeChatStatisticsUtils;
import com.solvito.tiku.util.XNConfig;
import com.solvito.tiku.view.MyToast;
import com.solvito.wantiku.R;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

public class DialogAnalysisBack extends Dialog implements
		View.OnClickListener {

	private OnDialogListener listener;
	TextView tvPositive;
	TextView tv_xn;
	TextView tv_wx;
	HeadMasterInfo mHeadMasterInfo;
	/**
	 * The constructor casts its Context to Activity, so it must be given an Activity. That
	 * Activity is used for permission checks, starting activities and the follow-up dialogs.
	 */
	Activity content;
	private PermissionsChecker mChecker;

	public DialogAnalysisBack(Context context, HeadMasterInfo headMasterInfo ,OnDialogListener listener) {
		super(context, R.style.upgrade_dialog);
		// requestWindowFeature has to run before setContentView. setLayout makes the window fill
		// the screen.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		setContentView(R.layout.view_analysis_back_dialog);
		setCanceledOnTouchOutside(true);

		// This must be stored before findViewById() runs, because that method reads it to decide
		// the contact button's visibility and text.
		mHeadMasterInfo = headMasterInfo;
		// 绑定界面控件
		findViewById();
		content = (Activity) context;
		mChecker = new PermissionsChecker(content);
		this.listener = listener;
		// Cancelling the dialog fires this listener, but a plain dismiss(), as the buttons use,
		// does not. The listener calls the constructor parameter, which is the same object the
		// field holds.
		setOnCancelListener(new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface arg0) {
				listener.onOutCancel();
			}
		});
		// Because show() is called here, callers only need to construct the dialog.
		show();
	}

	/**
	 * This takes no arguments, so it is a separate overload from Dialog.findViewById(int), which
	 * it calls to bind the three buttons.
	 */
	private void findViewById() {
		tvPositive = (TextView) findViewById(R.id.btn_positive);
		tv_xn = (TextView) findViewById(R.id.tv_xn);
		tv_wx = (TextView) findViewById(R.id.tv_wx);

		tvPositive.setOnClickListener(this);
		tv_xn.setOnClickListener(this);
		tv_wx.setOnClickListener(this);

		tv_xn.setVisibility(View.GONE);

		// With no head master info, or a masterId of 0, the contact button is hidden.
		// showWeiXinDialog depends on this, because it dereferences mHeadMasterInfo without a
		// check.
		if(mHeadMasterInfo == null || mHeadMasterInfo.masterId == 0) {
			tv_wx.setVisibility(View.GONE);
		}

		if(mHeadMasterInfo != null){
			// QQOrWeChat 0 means WeChat, and any other value is treated as a QQ group.
			// showWeiXinDialog uses the same split.
			if(mHeadMasterInfo.QQOrWeChat == 0){
				tv_wx.setText("加微信领资料");
			}else{
				tv_wx.setText("加QQ群领资料");
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_positive:
			listener.onRightButton();
			dismiss();
			break;
		case R.id.tv_xn:
			String[] PERMISSIONS = { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
			//获取读写 SD卡权限
			if (mChecker.lacksPermissions(PERMISSIONS)) {
				// If either permission is missing, this hands off to PermissionsActivity with
				// request code 0 and leaves the dialog open. Only when both are granted does it
				// close the dialog and start the XN activity.
				PermissionsActivity.startActivityForResult(
						content, 0, PERMISSIONS);
			} else {
				dismiss();
				XNConfig.StartXNActivity(content);
			}
			break;
			case R.id.tv_wx:
				// Dismisses first so that the follow-up dialog does not stack over this one.
				dismiss();
				WeChatStatisticsUtils.getInstence().execute(content, 7, 1);
				showWeiXinDialog();
				break;
		default:
			break;
		}
	}

	//放置微信号dialog
	private void showWeiXinDialog() {
		MobclickAgent.onEvent(content, "V4_add_weixin");
		// Records the contact tap with code 1. The open-WeChat path below records code 2 for the
		// same masterId.
		Utils.executeTask(new MasterIdCountRunnable(mHeadMasterInfo.masterId,
				1));
		ClipboardManager cm = (ClipboardManager) content
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// The weChat field is copied in both branches. The messages below tell the user whether a
		// WeChat id or a QQ group was copied.
		cm.setText(mHeadMasterInfo.weChat);
		//如果是微信号则加微信
		if (mHeadMasterInfo.QQOrWeChat == 0) {
			DialogUtils dialogUtils = new DialogUtils(content,
					2, "已经成功复制“" + mHeadMasterInfo.masterName + "“的微信号啦！快去打开微信，加个好友吧！"
					+ mHeadMasterInfo.masterName + "有问必答~", "好棒啊", new String[]{"加过了", "打开微信"},
					true, new OnDialogListener() {
				@Override
				public void onRightButton() {
					WeChatStatisticsUtils.getInstence().execute(content, 7, 2);
					IWXAPI api = WXAPIFactory.createWXAPI(ExamApplication.getInstance(), Keys.APP_ID);
					api.registerApp(Keys.APP_ID);
					// getWXAppSupportAPI reports the support level of the installed WeChat. Below
					// this threshold, only a toast is shown and nothing is launched.
					boolean isPaySupported = api.getWXAppSupportAPI() >= 570425345;
					if (!isPaySupported) {
						MyToast.show(content, "检查是否安装微信", 1);
					} else {
						MobclickAgent.onEvent(content, "V4_open_wexin");
						Utils.executeTask(new MasterIdCountRunnable(
								mHeadMasterInfo.masterId,
								2));
						Intent intent = new Intent();
						ComponentName cmp = new ComponentName(
								"com.tencent.mm",
								"com.tencent.mm.ui.LauncherUI");
						intent.setAction(Intent.ACTION_MAIN);
						intent.addCategory(Intent.CATEGORY_LAUNCHER);
						// FLAG_ACTIVITY_NEW_TASK starts WeChat in its own task, and the explicit
						// component targets its launcher screen.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setComponent(cmp);
						content.startActivity(intent);
					}
				}
			});
			dialogUtils.setPostiveTextColor(R.attr.new_wenzi_cheng);
			dialogUtils.setNegativeTextColor(R.attr.new_wenzi_qian);
		}

		// 如果是QQ群
		else {
			DialogUtils dialogUtils = new DialogUtils(content,
					2, "已经成功复制“" + mHeadMasterInfo.masterName + "“的QQ群啦！快去打开QQ，加入QQ群吧！"
					+ mHeadMasterInfo.masterName + "有问必答~", "好棒啊", new String[]{"加过了", "打开QQ"},
					true, new OnDialogListener() {
				@Override
				public void onRightButton() {
					// QQ is launched only when Utils.isQQClientAvailable reports it as installed.
					// Otherwise a toast asks the user to check.
					if (!Utils.isQQClientAvailable(content)) {
						MyToast.show(content, "检查是否安装QQ", 1);
					} else {
						ComponentName componet = new ComponentName(
								"com.tencent.mobileqq",
								"com.tencent.mobileqq.activity.SplashActivity");
						Intent intent = new Intent();
						intent.setComponent(componet);
						intent.setAction(Intent.ACTION_MAIN);
						intent.addCategory(Intent.CATEGORY_LAUNCHER);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						content.startActivity(intent);
					}
				}
			});
			dialogUtils.setPostiveTextColor(R.attr.new_wenzi_cheng);
			dialogUtils.setNegativeTextColor(R.attr.new_wenzi_qian);
		}
	}

	

}
