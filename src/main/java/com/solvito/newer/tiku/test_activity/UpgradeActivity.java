/*
 * Checks for a newer app version on a worker thread and then enables the upgrade button. The
 * thread stores the fetched UpdateInfo in the info field and posts message 0 when it is non-null,
 * or 1 when it is null or the fetch throws. handler1 then installs the button's click listener.
 * The listener for message 0 compares the server version code with the installed one and may open
 * the update dialog, whose update action starts UpdateService with the download URL and version
 * code.
 */
package com.solvito.newer.tiku.test_activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.solvito.tiku.activity.BaseActivity;
import com.solvito.tiku.ExamApplication;
import com.solvito.newer.tiku.login.UpdateDialog;
import com.solvito.tiku.info.UpdateInfo;
import com.solvito.tiku.service.UpdateService;
import com.solvito.tiku.util.UpdateManager;
import com.solvito.tiku.view.MyToast;
import com.solvito.wantiku.R;

/**检查升级*/
public class UpgradeActivity extends BaseActivity{

	private TextView upgrade_btn;
	private UpdateInfo info;
	/**
	 * Created while the activity is being constructed, so handleMessage runs on that thread's
	 * looper rather than on the worker thread that posts to it.
	 */
	Handler handler1 = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			// info is assigned before message 0 is sent, so the click handlers below read the
			// fetched value.
			case 0:
				//获取到升级信息--->更新view
				upgrade_btn.setClickable(true);
				upgrade_btn.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						if(isNeedUpdate()){
							onClickVersion();
						}else{
							MyToast.show(UpgradeActivity.this, "已是最新版本", 1);
						}
					}
				});
				break;
			// Covers both a null result and an exception while fetching. The button becomes
			// clickable but never offers an upgrade.
			case 1:
				upgrade_btn.setClickable(true);
				upgrade_btn.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						MyToast.show(UpgradeActivity.this, "暂时无法升级", 1);
					}
				});
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.new_activity_upgrade);
		getIntent().getStringExtra("title"); 
		setTitle("活动详情");
		initView();
		// The update lookup runs off the UI thread, and every outcome ends in exactly one message
		// to handler1.
		new Thread(){
			public void run() {
				try{
					UpdateManager updateManager = new UpdateManager(UpgradeActivity.this);
					info = updateManager.getUpDateInfo();
					if(info!=null){
						handler1.sendEmptyMessage(0);
					}else{
						handler1.sendEmptyMessage(1);
					}
				}catch(Exception e){
					e.printStackTrace();
					handler1.sendEmptyMessage(1);
				}
			};
		}.start();
	}

	/**获得控件实例*/
	private void initView() {
		upgrade_btn = (TextView) findViewById(R.id.upgrade_btn);
		// Clicks do nothing until the worker posts a result.
		upgrade_btn.setClickable(false);
	}

	/**显示升级对话框*/
	private void showUpdateDialog() {
		UpdateDialog updateDialog = new UpdateDialog(this,info.getDescription());
		updateDialog.setListener(new UpdateDialog.Listener() {
			public void update() {
				// Without mounted external storage, only a toast is shown and the service is not
				// started.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
	    			Intent intent=new Intent(UpgradeActivity.this,UpdateService.class);
	    			intent.putExtra("downloadUrl", info.getUrl());
	    			intent.putExtra("versioncode", info.getVersionCode());
	    			startService(intent);
	    		}else{
	    			MyToast.show(UpgradeActivity.this, "SD卡不可用，请插入SD卡", 1000);
	    		}
			}
				
		});
		updateDialog.show();
	}

	/**判断是否需要更新*/
	private boolean isNeedUpdate() {
		boolean flag = false;
		
		// Null info yields false, so no dialog is offered.
		if(info!=null){
			int serverVersion = info.getVersionCode();
			// Strictly greater: server 12 against installed 11 gives true, while 11 against 11
			// gives false.
			if (serverVersion>getVersion()) {
				flag = true;
			}
		}
		
		return flag;
	}

	/**获得版本号*/
	private int getVersion() {
		// If the package lookup fails, 0 is returned, so any positive server version counts as
		// newer.
		int versionCode = 0;
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(),0);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return versionCode;
	}
	
	private void onClickVersion(){
		MyToast.show(UpgradeActivity.this, "正在检查版本", 0);
		if(isNeedUpdate()){
			// While the application-wide isUpdate flag is set, only a toast is shown instead of
			// the dialog.
			if(ExamApplication.isUpdate){
				MyToast.show(UpgradeActivity.this, "正在升级中...", 1000);	
			}else{
				showUpdateDialog();
			}
		}else{
			MyToast.show(UpgradeActivity.this, "已是最新版本", 0);
		}
		
	}

}
