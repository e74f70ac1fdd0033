/*
 * Shows the mobile number being bound; the bind button then makes two server posts in turn before
 * opening the main screen. BindingRunable posts the number and its context, and mHandler receives
 * the response's MsgCode, where 1 starts PerfectAreaRunable. That second task posts user id,
 * province, city, comma-joined subject IDs and subject level, and turns a MsgCode of 1 into
 * Success. On Success the handler marks the user logged in and opens the main activity; any other
 * code dismisses the progress dialog and shows a failure toast. Back and the left title button
 * open a confirmation dialog instead of leaving directly.
 */
package com.solvito.tiku.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.info.SlidingMenuEaxmListInfo;
import com.solvito.tiku.util.ConfigExam;
import com.solvito.tiku.util.HttpUtil;
import com.solvito.tiku.util.IntentUtil;
import com.solvito.tiku.util.StaticMemberUtils;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;
import com.solvito.tiku.view.MyToast;
import com.solvito.zhaobiao.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class PhoneBindingSuccessActivity extends BaseActivity implements
		View.OnClickListener {
	// 手机绑定成功
	private CheckedTextView mCheckedLeft;
	private CheckedTextView mTitleBar;
	private Button mBtnBinding;
	private TextView mUserName;
	private BangdingBackDialog mBangdingBackDialog;
	private MyDialog mMyDialog;
	/**
	 * Handler code for final success; PerfectAreaRunable converts its server MsgCode of 1 into
	 * this value because a raw 1 already means "first step done" in the handler.
	 */
	private final int Success = 0x111;

	/**
	 * Created on the main thread, so it is bound to the main looper and handleMessage runs there;
	 * msg.what carries either a forwarded server MsgCode, Success, or -1.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// MsgCode 1 from the binding post; the progress dialog stays open while the profile
			// post runs.
			case 1:
				Utils.executeTask(new PerfectAreaRunable());
				break;
			case Success: // 获取成功
				mMyDialog.dismiss();
				ExamApplication.setLogined(true);
				IntentUtil.startMainActivity(PhoneBindingSuccessActivity.this);

				break;
			// Reached by -1 from exceptions, 0 when MsgCode is absent (optInt default), and any
			// other server code.
			default:// 获取失败
				mMyDialog.dismiss();
				MyToast.show(PhoneBindingSuccessActivity.this, "手机号绑定失败!", 0);
				break;
			}
		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_binding_success);
		findViewById();
		initView();

	}

	private void findViewById() {
		mCheckedLeft = (CheckedTextView) findViewById(R.id.checked_left);
		mTitleBar = (CheckedTextView) findViewById(R.id.title_bar);
		mBtnBinding = (Button) findViewById(R.id.btn_binding);
		mUserName = (TextView) findViewById(R.id.phone);
	}

	private void initView() {
		mCheckedLeft.setOnClickListener(this);
		mBtnBinding.setOnClickListener(this);
		mTitleBar.setText("绑定手机号");
		// Both dialogs are built once here and reused, so onClick and onBackPressed rely on
		// initView having run in onCreate.
		mBangdingBackDialog = new BangdingBackDialog(PhoneBindingSuccessActivity.this,R.style.dialog);
		mMyDialog = new MyDialog(PhoneBindingSuccessActivity.this, R.style.dialog);
		mMyDialog.setTextTip("正在绑定");
		// The same stored number is what BindingRunable sends under the Mobile key.
		mUserName.setText(ExamApplication.getRegMobile());
	}

	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checked_left:
			mBangdingBackDialog.show();
			break;
		case R.id.btn_binding:
			onBtnBinding();
			break;
		default:
			break;
		}
	}
	
	
	@Override
	public void onBackPressed() {
		// super is not called, so Back never finishes the activity by itself; only the dialog's
		// positive button does.
		mBangdingBackDialog.show();
	}
	
	private void onBtnBinding (){
		// Shown before the task starts and dismissed only by the handler's Success or default
		// branch.
		mMyDialog.show();
		Utils.executeTask(new BindingRunable());
	}
	
	
	/**
	 * Leave-confirmation dialog that outside touches cannot cancel; Cancel just closes it,
	 * positive shows a toast and finishes the activity.
	 */
	class BangdingBackDialog extends Dialog implements View.OnClickListener
	{
        private TextView btnPositive;
        private TextView btnCancel;
        public BangdingBackDialog(Context context, int theme) {
                super(context, theme);
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                this.setContentView(R.layout.view_banding_back_dialog);
                this.setCanceledOnTouchOutside(false);
                findViewById();
        }
        
        private void findViewById() {
        	btnPositive = (TextView) findViewById(R.id.btn_positive);
            btnCancel = (TextView) findViewById(R.id.btn_cancel);
            btnPositive.setOnClickListener(this);
            btnCancel.setOnClickListener(this);
        }
        
        public void onClick(View v)
	         {
	             switch (v.getId())
	             {
		             case R.id.btn_cancel:
		                 dismiss();
		                 break;
		             case R.id.btn_positive:
		            	 MyToast.show(PhoneBindingSuccessActivity.this, "重新注册", 0);
		            	 // finish() only schedules the teardown, so dismiss() on the next line
		            	 // still runs on this dialog.
		            	 PhoneBindingSuccessActivity.this.finish();
		                 dismiss();
		                 break;
		             default:
		                 break;
	             }
	         }
	}
	
	class BindingRunable implements Runnable {

		/**
		 * Posts Mobile and MobileContext as key/value pairs and forwards the response's MsgCode
		 * unchanged as the message code; any exception, such as a non-JSON response, sends -1.
		 */
		@Override
		public void run() {
			List<HashMap<String, String>> maPlist = new ArrayList<HashMap<String, String>>();
			HashMap<String, String> RegMobileMap= new HashMap<String, String>();
			RegMobileMap.put("key", "Mobile");
			RegMobileMap.put("value", ExamApplication.getRegMobile());
			HashMap<String, String> MobileContextMap= new HashMap<String, String>();
			MobileContextMap.put("key", "MobileContext");
			MobileContextMap.put("value", ExamApplication.getMobileContext());
			maPlist.add(RegMobileMap);
			maPlist.add(MobileContextMap);
			try {
				String result = HttpUtil.post(
						getString(R.string.url_bindding_phone), maPlist);
				JSONObject jsonObject = new JSONObject(result);
				mHandler.sendEmptyMessage(jsonObject.optInt("MsgCode"));
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(-1);
			}
		}

	}

	/**
	 * 提交用户的地区和考试科目信息
	 */
	class PerfectAreaRunable implements Runnable {

		public PerfectAreaRunable() {
			super();
		}

		@Override
		public void run() {

			Message mGet = new Message();
			String examSubjects = "";

			// 获取考试科目
			List<SlidingMenuEaxmListInfo> slidingMenuEaxmList = StaticMemberUtils
					.geSlidingMenuExamList();

			// Builds examSubjects as comma-joined subject IDs, e.g. IDs 12 and 35 give "12,35"; a
			// null or empty list leaves it "", and no comma follows the last index.
			if (slidingMenuEaxmList != null) {
				for (int i = 0; i < slidingMenuEaxmList.size(); i++) {
					SlidingMenuEaxmListInfo slidingMenuEaxmListInfo = StaticMemberUtils
							.geSlidingMenuExamList().get(i);
					examSubjects += slidingMenuEaxmListInfo.getSubjectID();
					if (i != StaticMemberUtils.geSlidingMenuExamList().size() - 1) {
						examSubjects += ",";
					}
				}
			}
			// The province goes out under the EnterAreaId key and the city under CityID.
			int EnterAreaId = ExamApplication.getProvinceID();
			int CityID = ExamApplication.getCityID();
			List<HashMap<String, String>> maPlist = new ArrayList<HashMap<String, String>>();
			HashMap<String, String> UserIDMap = new HashMap<String, String>();
			UserIDMap.put("key", "UserId");
			UserIDMap.put("value", ExamApplication.getAccountInfo().userId + "");
			HashMap<String, String> EnterAreaIdMap = new HashMap<String, String>();
			EnterAreaIdMap.put("key", "EnterAreaId");
			EnterAreaIdMap.put("value", EnterAreaId + "");
			HashMap<String, String> CityIDMap = new HashMap<String, String>();
			CityIDMap.put("key", "CityID");
			CityIDMap.put("value", CityID + "");
			HashMap<String, String> ExamSubjectsMap = new HashMap<String, String>();
			ExamSubjectsMap.put("key", "ExamSubjects");
			ExamSubjectsMap.put("value", examSubjects + "");
			HashMap<String, String> ExamSubjectLevelMap = new HashMap<String, String>();
			ExamSubjectLevelMap.put("key", "SubjectLevel");
			ExamSubjectLevelMap.put("value", ConfigExam.subject_exam_level + "");
			maPlist.add(CityIDMap);
			maPlist.add(EnterAreaIdMap);
			maPlist.add(ExamSubjectsMap);
			maPlist.add(UserIDMap);
			maPlist.add(ExamSubjectLevelMap);
			try {
				String result = HttpUtil
						.post(getString(R.string.url_user_msg_ok), maPlist);
				JSONObject jsonObject = new JSONObject(result);
				// getInt throws when MsgCode is missing or not numeric, which the catch turns into
				// -1; success is sent as Success rather than 1 so the handler does not start this
				// task again.
				if (jsonObject.getInt("MsgCode") == 1) {
					mHandler.sendEmptyMessage(Success);
				} else {
					mHandler.sendEmptyMessage(jsonObject.optInt("MsgCode"));
				}

			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(-1);
			}
		}
	}
}
