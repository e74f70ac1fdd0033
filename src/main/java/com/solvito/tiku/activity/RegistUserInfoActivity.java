/*
 * Collects the user's area and exam choice through picker activities started for a result, enables
 * the Next button only when the required choices are present, then either moves on to the next
 * screen or submits the choices. onClickNext reads the launching intent's "phoneUpdate" extra.
 * When it is false, NextPhoneUpdate opens PhoneBindingActivity or RegistActivity, chosen by the
 * "HintPassword" extra. When it is true, a progress dialog is shown and perfectMsg hands
 * postUserMsgRunnable to Utils.executeTask. That runnable posts UpdateUserInfoSuccess or
 * UpdateUserInfoFailed back to mHandler, and success marks the user logged in and starts the main
 * activity. VersionConfig flags decide whether the exam row is shown and which area and exam
 * pickers are used.
 */
package com.solvito.tiku.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.config.VersionConfig;
import com.solvito.tiku.info.SlidingMenuEaxmListInfo;
import com.solvito.tiku.util.ConfigExam;
import com.solvito.tiku.util.HttpUtil;
import com.solvito.tiku.util.IntentUtil;
import com.solvito.tiku.util.MySharedPreferences;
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
 * 注册第一步，选择考试和地区
 */
public class RegistUserInfoActivity extends BaseActivity implements View.OnClickListener {

	private TextView mTextArea;// 地区
	private TextView mTextExam;// 考试

	private Button mBtnRegist;// 注册按钮
	private LinearLayout mLinArea;// 地区
	private LinearLayout mLinExam;// 考试

	private CheckedTextView mCheckedLeft;// 返回按钮
	private CheckedTextView mTitleBar; // 标题

	private TextView mTvAreaTip;
	private TextView mTextLine;// 考试分割线
	private MyDialog mMyDialog;

	/**
	 * The four message codes (1092, 1365, 273 and 0x333, which is 819) differ, so mHandler's
	 * switch can route each one.
	 */
	private final int UpdateUserInfoSuccess = 1092; // 更新用户信息成功
	private final int UpdateUserInfoFailed = 1365; // 更新用户信息失败
	private static final int NextPhoneUpdate = 273; // 进入下一步页面
	private static final int perfectMsg = 0x333; // 提交用户信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_user_info);
		findViewById();
		initView();
	}

	private void findViewById() {
		mLinArea = (LinearLayout) findViewById(R.id.lin_Area);
		mLinExam = (LinearLayout) findViewById(R.id.lin_exam);

		mCheckedLeft = (CheckedTextView) findViewById(R.id.checked_left);
		mTitleBar = (CheckedTextView) findViewById(R.id.title_bar);

		mBtnRegist = (Button) findViewById(R.id.btn_Regist);
		mTextArea = (TextView) findViewById(R.id.Text_Area);
		mTvAreaTip = (TextView) findViewById(R.id.tv_area_tip);
		mTextExam = (TextView) findViewById(R.id.Text_Exam);
		mTextLine = (TextView) findViewById(R.id.line);
	}

	private void initView() {

		mLinArea.setOnClickListener(this);
		mLinExam.setOnClickListener(this);
		mCheckedLeft.setOnClickListener(this);
		mBtnRegist.setOnClickListener(this);
		mTitleBar.setText("完善信息");
		mMyDialog = new MyDialog(this, R.style.dialog);
		mMyDialog.setTextTip("正在提交信息");

		// With exam selection turned off, the exam row and its divider are hidden, and
		// RefreshRegistBtn then stops requiring exam text.
		if (VersionConfig.getSelectExamState()) {
			mTextLine.setVisibility(View.GONE);
			mLinExam.setVisibility(View.GONE);
		}
		// 该版本下改为选择考区
		if (VersionConfig.getGWyuanState()) {
			mTvAreaTip.setText("选择考区");
			mTextArea.setText("请选择考区");
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.checked_left:
			onBackPressed();
			break;
		case R.id.lin_exam:

			// Starts as SelectExamLevelActivity and is replaced by SelectExamActivity when the
			// double-level option is off.
			Intent examIntent = new Intent(RegistUserInfoActivity.this, SelectExamLevelActivity.class);
			// 是否开通考区考试级别双选功能
			if (!VersionConfig.getIsDoubleLevel(this)) {
				examIntent = new Intent(RegistUserInfoActivity.this, SelectExamActivity.class);
			}
			examIntent.putExtra("personalCenter", false);
			// Passes the stored subjectId along, or 0 when none has been saved.
			int subjectId = MySharedPreferences.getMySharedPreferences(this).getIntValue("subjectId", 0);
			examIntent.putExtra("subjectId", subjectId);
			// Request code 200 is matched in onActivityResult together with a result code of 200.
			startActivityForResult(examIntent, 200);
			overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
			break;

		case R.id.btn_Regist:
			onClickNext();
			break;

		case R.id.lin_Area:
			Intent areaIntent;
			if (VersionConfig.getGWyuanState()) {
				areaIntent = new Intent(RegistUserInfoActivity.this, SelectAreaActivity.class);
			} else {
				areaIntent = new Intent(RegistUserInfoActivity.this, SelectPhoneAreaActivity.class);
			}
			areaIntent.putExtra("profile", true);
			// Request code 100 is matched in onActivityResult together with a result code of 100.
			startActivityForResult(areaIntent, 100);
			overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
			break;

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static choice list in StaticMemberUtils whenever this screen is destroyed.
		StaticMemberUtils.clearlistChoice();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Both the request code and the picker's result code must equal 100 (or 200); a picker
		// that returns RESULT_OK (-1) or is cancelled (0) leaves the labels and the button
		// unchanged.
		if (resultCode == 100 && requestCode == 100) {
			String areaName = Utils.getAreaName();
			mTextArea.setText(areaName);
			RefreshRegistBtn();

		} else if (resultCode == 200 && requestCode == 200) {
			// LevelName defaults to "" and is shown only in double-level mode; otherwise a fixed
			// "selected" label is shown, which is non-blank either way.
			String examName = MySharedPreferences.getMySharedPreferences(this).getValue("LevelName", "");
			if (VersionConfig.getIsDoubleLevel(this)) {
				mTextExam.setText(examName);
			} else {
				mTextExam.setText("已选择");
			}
			RefreshRegistBtn();
		}
	}

	/*
	 * 刷新注册按钮
	 */
	private void RefreshRegistBtn() {

		// Enabled only when the area text is non-blank and, unless exam selection is hidden, the
		// exam text is too. For example, with an area chosen and no exam text, the button is
		// disabled when SelectExamState is false and enabled when it is true.
		if (mTextArea.getText().toString().trim().equals("")
				|| (mTextExam.getText().toString().trim().equals("") && !VersionConfig.getSelectExamState())) {
			mBtnRegist.setEnabled(false);
			mBtnRegist.setBackgroundResource(R.drawable.click_unenable);
		} else {
			mBtnRegist.setEnabled(true);
			mBtnRegist.setBackgroundResource(R.drawable.selector_btn_login);
		}
	}

	/**
	 * 下一步
	 */
	private void onClickNext() {

		// A missing "phoneUpdate" extra reads as false and takes the NextPhoneUpdate path.
		boolean phoneUpdate = getIntent().getBooleanExtra("phoneUpdate", false);
		if (!phoneUpdate) {
			// Even from the click, the step runs through the handler queue, so it happens after
			// onClick returns.
			mHandler.sendEmptyMessage(NextPhoneUpdate);
		} else {
			mMyDialog.show();
			mHandler.sendEmptyMessage(perfectMsg);
		}
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case NextPhoneUpdate:// 此处判断是进入绑定还是注册
				mMyDialog.dismiss();
				Intent intent;
				// getExtras() is dereferenced, so the launching intent must carry extras; a
				// missing "HintPassword" reads as false and opens RegistActivity.
				boolean isBangding = RegistUserInfoActivity.this.getIntent().getExtras().getBoolean("HintPassword");
				if (isBangding) {
					intent = new Intent(RegistUserInfoActivity.this, PhoneBindingActivity.class);
				} else {
					intent = new Intent(RegistUserInfoActivity.this, RegistActivity.class);
				}
				startActivity(intent);
				RegistUserInfoActivity.this.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
				break;
			case UpdateUserInfoSuccess:
				mMyDialog.dismiss();
				ExamApplication.setLogined(true);
				IntentUtil.startMainActivity(RegistUserInfoActivity.this);
				break;
			case UpdateUserInfoFailed:
				mMyDialog.dismiss();
				MyToast.show(RegistUserInfoActivity.this, "数据提交失败！", 0);
				break;
			// The network submit runs through Utils.executeTask rather than in the handler itself.
			case perfectMsg:
				Utils.executeTask(new postUserMsgRunnable());
				break;
			default:
				mMyDialog.dismiss();
				MyToast.show(RegistUserInfoActivity.this, "数据提交失败！", 0);
				break;
			}
		}

	};

	/**
	 * 提交选择的考试和地区
	 */
	class postUserMsgRunnable implements Runnable {
		public postUserMsgRunnable() {
		}

		@Override
		public void run() {
			// Joins the subject IDs with commas, as in "3,7,12"; a null or empty list sends "".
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

			// The fields go out in this order: city, province, subjects, user, level.
			maPlist.add(CityIDMap);
			maPlist.add(EnterAreaIdMap);
			maPlist.add(ExamSubjectsMap);
			maPlist.add(UserIDMap);
			maPlist.add(ExamSubjectLevelMap);
			try {
				String result = HttpUtil.post(getString(R.string.url_user_msg_ok), maPlist);
				JSONObject jsonObject = new JSONObject(result);
				// Only a MsgCode of exactly 1 counts as success; a missing MsgCode makes getInt
				// throw, and the catch reports UpdateUserInfoFailed.
				if (jsonObject.getInt("MsgCode") == 1) {
					// 发送登录成功消息
					mHandler.sendEmptyMessage(UpdateUserInfoSuccess);

				} else {
					mHandler.sendEmptyMessage(UpdateUserInfoFailed);
				}

			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(UpdateUserInfoFailed);
			}
		}

	}
}
