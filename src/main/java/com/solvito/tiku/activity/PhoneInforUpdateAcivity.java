/*
 * Lets a user choose a region and submit it before entering the main screen. Tapping the area row
 * opens one of two area pickers, picked by VersionConfig.getGWyuanState(), and a matching result
 * shows the chosen name and enables the submit button. Submitting either routes to phone binding,
 * when the launching intent lacks a true phoneUpdate extra, or posts the saved province and city
 * ids via PerfectAreaRunable. Both paths report through mHandler, which navigates onward or
 * dismisses the progress dialog with an error toast.
 */
package com.solvito.tiku.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.config.VersionConfig;
import com.solvito.tiku.util.HttpUtil;
import com.solvito.tiku.util.IntentUtil;
import com.solvito.tiku.util.MySharedPreferences;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;
import com.solvito.tiku.view.MyToast;
import com.solvito.zhaobiao.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class PhoneInforUpdateAcivity extends BaseActivity implements
		View.OnClickListener {

	
	private CheckedTextView mCheckedLeft;
	private CheckedTextView mTitleBar;
	private RelativeLayout mLinUpdate;
	private ImageView mImageUpdateShow;
	private Button mBtnRegist;
	private TextView mTextAreaUpdate,mTvAreaTip;
	private MyDialog mMyDialog;

	/**
	 * Private handler codes; PerfectAreaRunable forwards other server MsgCode values raw, and they
	 * land in default unless they equal one of these.
	 */
	private static final int NextPhoneUpdate = 0x111;
	private static final int NextMain= 0x222;

	private static final int perfectMsg = 0x333;

	/**
	 * Created on the main thread, so handleMessage runs on the main looper and may touch the
	 * dialog and start activities.
	 */
	private Handler mHandler=new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			
			case NextPhoneUpdate:  //跳转到绑定手机界面
				mMyDialog.dismiss();
				IntentUtil.startPhoneBindingActivity(PhoneInforUpdateAcivity.this);
				break;
			case NextMain:			//跳转到主界面
				mMyDialog.dismiss();
				ExamApplication.setLogined(true);
				IntentUtil.startMainActivity(PhoneInforUpdateAcivity.this);
				break;
			// The progress dialog stays shown until NextMain or the default branch dismisses it.
			case perfectMsg:		//提交地区信息
				Utils.executeTask(new PerfectAreaRunable());
				break;
				
			// Reached by -1 from exceptions, 0 for a missing MsgCode, or any other server code.
			default:
				mMyDialog.dismiss();
				MyToast.show(PhoneInforUpdateAcivity.this, "提交数据异常！", 0);
				break;
			}
		}
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_info_update);
		findViewById();
		initView();
	}

	private void findViewById() {
		mCheckedLeft = (CheckedTextView) findViewById(R.id.checked_left);
		mTitleBar = (CheckedTextView) findViewById(R.id.title_bar);
		mLinUpdate=(RelativeLayout) findViewById(R.id.lin_area_update);
		mImageUpdateShow=(ImageView) findViewById(R.id.image_update_show);
		mBtnRegist=(Button) findViewById(R.id.btn_Regist);
		mTextAreaUpdate=(TextView) findViewById(R.id.Text_area_update);
		mTvAreaTip=(TextView) findViewById(R.id.tv_area_tip);
	}

	private void initView() {
		mCheckedLeft.setOnClickListener(this);
		mLinUpdate.setOnClickListener(this);
		mBtnRegist.setOnClickListener(this);
		mTitleBar.setText("更新信息");
		mMyDialog = new MyDialog(this, R.style.dialog);
		mMyDialog.setTextTip("正在提交信息");
		if(VersionConfig.getGWyuanState()){
			mTvAreaTip.setText("选择考区");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checked_left:
			// The left title button behaves exactly like the system Back key.
			onBackPressed();
			break;
		case R.id.btn_Regist:
			OnBtnRegist();
			break;
		case R.id.lin_area_update:
			
			Intent intent;
			if(VersionConfig.getGWyuanState()){
				intent=new Intent(PhoneInforUpdateAcivity.this, SelectAreaActivity.class);
			}else{
				intent=new Intent(PhoneInforUpdateAcivity.this, SelectPhoneAreaActivity.class);
			}
			// Request code 100 is checked in onActivityResult, where the picker must also return
			// result code 100 for the choice to be used.
			startActivityForResult(intent, 100);
			overridePendingTransition(R.anim.animation_right_in,
		    		  R.anim.animation);

			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Both codes must be 100; a cancelled or differently coded result leaves the label and
		// button unchanged.
		if(resultCode==100&&requestCode==100){
			// The displayed name comes from Utils.getAreaName(); the returned intent is not read.
			String areaName = Utils.getAreaName();
			mTextAreaUpdate.setText(areaName);
			mImageUpdateShow.setVisibility(View.GONE);
			mBtnRegist.setEnabled(true);
			mBtnRegist
					.setBackgroundResource(R.drawable.selector_btn_login);
		}
	}
	
	private void OnBtnRegist()
	{
		// A missing extra counts as false, so a launch without phoneUpdate=true always goes to
		// phone binding without posting anything.
		boolean phoneUpdate = getIntent().getBooleanExtra("phoneUpdate", false);
		if(!phoneUpdate)
		{
			mHandler.sendEmptyMessage(NextPhoneUpdate);
		}else{
			mMyDialog.show();
			// Starts the upload through the handler, whose perfectMsg branch hands
			// PerfectAreaRunable to Utils.executeTask.
			mHandler.sendEmptyMessage(perfectMsg);

		}
	}
	/**
	 * 提交用户选择的省份和城市
	 */
	class PerfectAreaRunable implements Runnable{

		@Override
		public void run() {
			List<HashMap<String, String>> maPlist = new ArrayList<HashMap<String, String>>();
			// Both ids come from shared preferences with -1 as default, so an unset choice is
			// posted as "-1"; the province is sent under the LocationId key.
			int LocationId = MySharedPreferences.getMySharedPreferences(PhoneInforUpdateAcivity.this).getIntValue("ProvinceID", -1);
			int CityID = MySharedPreferences.getMySharedPreferences(PhoneInforUpdateAcivity.this).getIntValue("CityID", -1);
			
			HashMap<String, String> LocationIdMap = new HashMap<String, String>();
			LocationIdMap.put("key", "LocationId");
			LocationIdMap.put("value", LocationId + "");
			HashMap<String, String> CityIDMap = new HashMap<String, String>();
			CityIDMap.put("key", "CityID");
			CityIDMap.put("value", CityID + "");
			maPlist.add(LocationIdMap);
			maPlist.add(CityIDMap);
			try {
				String result= HttpUtil.post(
						getString(R.string.url_updata_area),
						maPlist);
				
				JSONObject jsonObject = new JSONObject(result);
				// MsgCode 1 means success; a missing MsgCode yields 0 and falls to the handler's
				// default branch.
				if(jsonObject.optInt("MsgCode")==1)		
				{
					mHandler.sendEmptyMessage(NextMain);
				}else{ 
					mHandler.sendEmptyMessage(jsonObject.optInt("MsgCode"));
				}

			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(-1);
			}
		}
		
	}
}
