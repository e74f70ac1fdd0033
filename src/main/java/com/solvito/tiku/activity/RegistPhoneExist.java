/*
 * Shows the current account's name and portrait, binds the registration mobile number to that
 * account, then submits the chosen exam subjects and area before opening the main screen. The bind
 * button shows a progress dialog and hands BindingRunable to Utils.executeTask. Its server MsgCode
 * is posted to mHandler, where 1 starts postUserMsgRunnable, and that runnable posts
 * UpdateUserInfoSuccess or -1 back. The handler marks the user logged in and starts the main
 * activity on success, and shows a failure toast on anything else. Back and the title-bar button
 * only show a confirm dialog whose positive button finishes the activity.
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
import android.widget.ImageView;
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

/**
 * 此Activity 为注册帐号时，手机号已被注册时需要绑定手机号的界面
 */
public class RegistPhoneExist extends BaseActivity implements View.OnClickListener {

	private BangdingBackDialog mBangdingBackDialog;// 绑定提示dialog
	private MyDialog mMyDialog;
	private CheckedTextView mCheckedLeft;// 返回Btn
	private CheckedTextView mTitleBar; // 标题
	private Button mBtnBinding;// 绑定Btn
	private ImageView mImageUserHead;
	private TextView mUserName;// 用户名

	/**
	 * Kept apart from 1, the bind-success code, so one handler can tell the two stages apart; any
	 * other code, including 0 or -1, falls to the failure branch.
	 */
	private final int UpdateUserInfoSuccess = 273;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_phone_exist);
		findViewById();
		initView();
	}

	private void findViewById() {
		mCheckedLeft = (CheckedTextView) findViewById(R.id.checked_left);
		mTitleBar = (CheckedTextView) findViewById(R.id.title_bar);
		mBtnBinding = (Button) findViewById(R.id.btn_binding);
		mImageUserHead = (ImageView) findViewById(R.id.image_user_head);
		mUserName = (TextView) findViewById(R.id.userName);
	}

	private void initView() {

		mCheckedLeft.setOnClickListener(this);
		mBtnBinding.setOnClickListener(this);
		mTitleBar.setText("立即登录");
		mBangdingBackDialog = new BangdingBackDialog(this, R.style.dialog);
		mMyDialog = new MyDialog(this, R.style.dialog);
		mMyDialog.setTextTip("正在绑定");
		// getAccountInfo() is dereferenced directly, so an account must already be set when this
		// screen is created.
		mUserName.setText(ExamApplication.getAccountInfo().userName);
		ExamApplication.imageLoader.displayImage(ExamApplication.getPortrait(), mImageUserHead, Utils.optionshead);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checked_left:
			mBangdingBackDialog.show();
			break;

		case R.id.btn_binding:// 绑定
			onBtnBinding();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back never closes the screen directly; leaving happens only through the dialog's
		// positive button, which calls finish().
		mBangdingBackDialog.show();
		return;
	}

	/**
	 * A no-argument Handler binds to the looper of the thread that builds the activity, so results
	 * posted from the background runnables are handled where the views and dialogs may be touched.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UpdateUserInfoSuccess:
				mMyDialog.dismiss();
				ExamApplication.setLogined(true);
				IntentUtil.startMainActivity(RegistPhoneExist.this);
				break;
			// The progress dialog stays up here because the second request follows; it is
			// dismissed only in the other two branches.
			case 1:// 绑定成功，提交用户信息
				Utils.executeTask(new postUserMsgRunnable());
				break;
			// Reached by server codes other than 1 and 273 and by the -1 both runnables post on
			// exceptions.
			default:
				mMyDialog.dismiss();
				MyToast.show(RegistPhoneExist.this, "手机号绑定失败!", 0);
				break;
			}
		}

	};

	// 绑定
	private void onBtnBinding() {
		mMyDialog.show();
		Utils.executeTask(new BindingRunable());
	}

	/**
	 * 绑定/重试
	 */
	class BindingRunable implements Runnable {

		@Override
		public void run() {
			// Each request field is sent as a map holding a "key" entry and a "value" entry,
			// collected in a list for HttpUtil.post.
			List<HashMap<String, String>> maPlist = new ArrayList<HashMap<String, String>>();
			HashMap<String, String> RegMobileMap = new HashMap<String, String>();
			RegMobileMap.put("key", "Mobile");
			RegMobileMap.put("value", ExamApplication.getRegMobile());

			HashMap<String, String> MobileContextMap = new HashMap<String, String>();
			MobileContextMap.put("key", "MobileContext");
			MobileContextMap.put("value", ExamApplication.getMobileContext());
			maPlist.add(RegMobileMap);
			maPlist.add(MobileContextMap);
			try {
				String result = HttpUtil.post(getString(R.string.url_bindding_phone), maPlist);
				JSONObject jsonObject = new JSONObject(result);
				// optInt yields 0 when MsgCode is missing or not numeric, so such a reply takes
				// the handler's failure branch, just as an exception sends -1.
				mHandler.sendEmptyMessage(jsonObject.optInt("MsgCode"));
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(-1);
			}

		}

	}

	/**
	 * 提交选择的考试和地区
	 */
	class postUserMsgRunnable implements Runnable {
		public postUserMsgRunnable() {
		}

		@Override
		public void run() {
			Message msg = new Message();
			// Builds a comma-separated list of subject IDs, with no comma after the last; for IDs
			// 3, 7 and 12 it becomes "3,7,12", and a null or empty list leaves it "".
			String examSubjects = "";

			List<SlidingMenuEaxmListInfo> slidingMenuEaxmList = StaticMemberUtils.geSlidingMenuExamList();
			if (slidingMenuEaxmList != null) {
				for (int i = 0; i < slidingMenuEaxmList.size(); i++) {

					SlidingMenuEaxmListInfo slidingMenuEaxmListInfo = StaticMemberUtils.geSlidingMenuExamList().get(i);
					examSubjects += slidingMenuEaxmListInfo.getSubjectID();
					if (i != StaticMemberUtils.geSlidingMenuExamList().size() - 1) {
						examSubjects += ",";
					}
				}
			}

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

			// The five fields are sent in this order: city, province, subjects, user, level.
			maPlist.add(CityIDMap);
			maPlist.add(EnterAreaIdMap);
			maPlist.add(ExamSubjectsMap);
			maPlist.add(UserIDMap);
			maPlist.add(ExamSubjectLevelMap);
			try {
				String result = HttpUtil.post(getString(R.string.url_user_msg_ok), maPlist);
				JSONObject jsonObject = new JSONObject(result);
				// getInt throws when MsgCode is missing, which the catch turns into -1; only
				// exactly 1 counts as success.
				if (jsonObject.getInt("MsgCode") == 1) {
					// 发送登录成功消息
					mHandler.sendEmptyMessage(UpdateUserInfoSuccess);

				} else {
					mHandler.sendEmptyMessage(-1);
				}
	
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(-1);
			}
		}
	}

	/**
	 * 提示绑定的dialog
	 * 
	 */
	class BangdingBackDialog extends Dialog implements android.view.View.OnClickListener {
		private TextView btnPositive;
		private TextView btnCancel;

		/**
		 * Built once in initView and reused on every show; it has no title and touches outside its
		 * window do not close it, so the user picks one of its two buttons.
		 */
		public BangdingBackDialog(Context context, int theme) {
			super(context, theme);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.view_banding_back_dialog);
			setCanceledOnTouchOutside(false);
			findViewById();

		}

		private void findViewById() {
			btnPositive = (TextView) findViewById(R.id.btn_positive);
			btnCancel = (TextView) findViewById(R.id.btn_cancel);
			btnPositive.setOnClickListener(this);
			btnCancel.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_cancel:
				dismiss();
				break;

			// Finishes the whole activity, not only the dialog, sending the user back to the
			// screen below it.
			case R.id.btn_positive:
				MyToast.show(RegistPhoneExist.this, "重新注册", 0);
				finish();
				dismiss();
				break;

			default:
				break;
			}

		}

	}

}
