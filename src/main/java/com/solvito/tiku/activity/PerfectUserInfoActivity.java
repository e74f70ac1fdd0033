/*
 * Collects a user's profile (a nickname of 4 to 16 characters, an exam area and exam subjects) and
 * submits it to the server. onCreate binds the views, pre-fills and locks a nickname already saved
 * for this account, and shows or hides the exam section depending on
 * VersionConfig.getSelectExamState(). The area and subject rows open picker screens for a result,
 * and onActivityResult reads the choice back from application state and preferences rather than
 * from the returned Intent. Submitting runs postUserMsgRunnable on a worker thread, which reports
 * to mHandlerPostUser; on success the handler saves login flags and opens the main screen.
 */
package com.solvito.tiku.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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

/****
 * 完善用户信息
 * 
 */

public class PerfectUserInfoActivity extends BaseActivity implements OnClickListener {

	private LinearLayout mLinExamArea;
	private LinearLayout mLinExamSubject;
	private LinearLayout mLinExamLevel;
	private TextView mTvExamArea;
	private TextView mTvExamSubject;
	private TextView mTvExamLevel;
	private Button mBtnComplete;
	private LinearLayout mLinExam;
	private CheckedTextView mCheckedLeft;

	

	private MyDialog mMyDialog;
	private TextView mSuggestSubmit;

	/** 成功 */
	private final int SUCCESS = 0x111;
	/** 失敗 */
	private final int FAILED = 0x222;

	private EditText mEditNick;

	private TextView mTipTextNick;
	private CheckedTextView mCheckedTitleBar;





	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_perfect_user_info);
		findViewById();
		initView();
		editListener();

	}
	/**
	 * Validates the nickname live on every edit: a length from 4 to 16 clears the hint, and
	 * anything else, such as "abc" (3 characters), shows it. onComplete repeats the same 4 to 16
	 * rule, so a change to the range must be made in both places.
	 */
	private void editListener(){
		mEditNick.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (mEditNick.getText().toString().length() >= 4
						&& mEditNick.getText().toString().length() <= 16) {
					mTipTextNick.setText("");
				} else {
					mTipTextNick.setText("请输入4-16个字符");
				}
			}

			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			@Override public void afterTextChanged(Editable s) { }
		});
	}

	

	private void findViewById(){
		mCheckedLeft = (CheckedTextView) findViewById(R.id.checked_left);
		mCheckedTitleBar = (CheckedTextView) findViewById(R.id.title_bar);
		mBtnComplete = (Button) findViewById(R.id.btn_complete);
		mEditNick = (EditText) findViewById(R.id.edit_nick_name);
		mTipTextNick = (TextView) findViewById(R.id.tip_text_nick);
		mTvExamArea = (TextView) findViewById(R.id.tv_exam_area);
		mTvExamSubject = (TextView) findViewById(R.id.tv_exam_subject);
		mSuggestSubmit = (TextView) findViewById(R.id.suggest_submit);
		mLinExamArea = (LinearLayout) findViewById(R.id.lin_exam_area);
		mLinExamSubject = (LinearLayout) findViewById(R.id.lin_exam_subject);
		mLinExam = (LinearLayout) findViewById(R.id.lin_exam);

		// The key is "NickName" followed by the user id, so each account keeps its own nickname;
		// the empty default means no nickname has been saved yet.
		String NickName = MySharedPreferences.getMySharedPreferences(this).getValue("NickName"+ ExamApplication.getAccountInfo().userId, "");

		//已有昵称则使用该昵称且不可修改
		if (!NickName.equals("")){
			mEditNick.setText(NickName);
			mEditNick.setSelection(NickName.length());
			mEditNick.setEnabled(false);
			mEditNick.setTextColor(Color.parseColor("#ffCCCCCC"));
		}


		// When this returns true the exam section is hidden, and onComplete then skips its subject
		// check.
		if (VersionConfig.getSelectExamState()){
			mLinExam.setVisibility(View.GONE);
		}else {

			mLinExam.setVisibility(View.VISIBLE);
		}
	}

	private void initView(){
		mCheckedLeft.setOnClickListener(this);
		mBtnComplete.setOnClickListener(this);
		mSuggestSubmit.setOnClickListener(this);
		mLinExamArea.setOnClickListener(this);
		mLinExamSubject.setOnClickListener(this);
		// Hiding the back arrow leaves the title bar with no way back, while suggest_submit
		// becomes a second submit control.
		mSuggestSubmit.setVisibility(View.VISIBLE);
		mCheckedLeft.setVisibility(View.INVISIBLE);
		mCheckedTitleBar.setText("完善信息");

		// One dialog serves as the progress indicator: onComplete shows it and mHandlerPostUser
		// dismisses it on both outcomes.
		mMyDialog = new MyDialog(this, R.style.dialog);
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.checked_left: // 标题栏返回键
			onBackTopPressed();
			break;
		case R.id.lin_exam_area:
			// Request code 100 must match resultCode 100 in onActivityResult; the current province
			// ID is passed along as "areaId".
			Intent intent1 = new Intent(this, SelectAreaActivity.class);
			intent1.putExtra("profile",true);
			int areaId = ExamApplication.getProvinceID();
			intent1.putExtra("areaId",areaId );
			startActivityForResult(intent1, 100);
			overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
			break;

		case R.id.lin_exam_subject:
			// In double-level mode the level picker is used, otherwise the single exam picker;
			// either one is started with request code 200.
			Intent intent2 = new Intent(this, SelectExamLevelActivity.class);
			if (!VersionConfig.getIsDoubleLevel(this)){
				intent2 = new Intent(this, SelectExamActivity.class);
			}
			intent2.putExtra("personalCenter",false);
			int subjectId = MySharedPreferences.getMySharedPreferences(this).getIntValue("subjectId", 0);
			intent2.putExtra("subjectId",subjectId);
			startActivityForResult(intent2, 200);
			overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
			break;
		case R.id.btn_complete:

			onComplete();
			break;
			
		// Both submit controls take the same validation and upload path.
		case R.id.suggest_submit:
			onComplete();
			break;

			
		default:
			break;
		}
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A result is used only when the picker's result code equals the request code, for example
		// 100/100. A picker that finishes with RESULT_OK (-1) is ignored.
		if(resultCode==100&&requestCode==100){
			String areaName = ExamApplication.getProvince();
			mTvExamArea.setText(areaName);
		}else if (resultCode==200&&requestCode==200){
			String examName = MySharedPreferences.getMySharedPreferences(this).getValue("LevelName","");
			// Single-level mode shows only the placeholder "已选择", which is still enough to pass
			// onComplete's "请选择" check.
			if (VersionConfig.getIsDoubleLevel(this)){
				mTvExamSubject.setText(examName);
			}else {
				mTvExamSubject.setText("已选择");
			}
		}else if(resultCode==300&&requestCode==300){
			String levelName = ConfigExam.subject_exam_level_name;
			mTvExamLevel.setText(levelName);
		}
	}
	
	private void onComplete(){
		// Checks run in order: nickname length, then area text, then subject text. The dialog is
		// shown and the upload started only when all of them pass.
		if (mEditNick.getText().toString().length() >= 4 && mEditNick.getText().toString().length() <= 16) {
			//判空
			if(mTvExamArea.getText().toString().trim().equals("请选择")){
				MyToast.show(this, "请选择报考地", Toast.LENGTH_SHORT);
			}else if(mTvExamSubject.getText().toString().trim().equals("请选择") && !VersionConfig.getSelectExamState()){
				MyToast.show(this, "请选择考试科目", Toast.LENGTH_SHORT);
			}else{
				mMyDialog.setTextTip("正在提交信息");
				mMyDialog.show();
				// The HTTP call runs off the main thread, and its result returns only through
				// mHandlerPostUser.
				Utils.executeTask(new postUserMsgRunnable());
				
			}
		} else {
			MyToast.show(this, "请输入4-16个字符", Toast.LENGTH_SHORT);

		}
	}
	
	
	/**
	 * 提交用户个人信息
	 */
	class postUserMsgRunnable implements Runnable{
		@Override
		public void run() {
			Message msg = new Message();
			List<HashMap<String, String>> maPlist;
			// Builds a comma-separated list of subject IDs, so IDs 3, 7 and 12 become "3,7,12". A
			// null list leaves the string empty, and a comma is added after every entry except the
			// last.
			String examSubjects = "";
			//把科目列表拼成逗号分隔的字符串传接口
			List<SlidingMenuEaxmListInfo> slidingMenuEaxmList = StaticMemberUtils.geSlidingMenuExamList();
			if (slidingMenuEaxmList != null){
				for (int i = 0; i < slidingMenuEaxmList.size(); i++) {
					SlidingMenuEaxmListInfo slidingMenuEaxmListInfo = StaticMemberUtils.geSlidingMenuExamList().get(i);
					examSubjects += slidingMenuEaxmListInfo.getSubjectID();
					if (i != StaticMemberUtils.geSlidingMenuExamList().size() - 1) {
						examSubjects += ",";
					}
				}
			}
			// The area ID comes from the per-user preference "AreaID"+userId with a default of 0,
			// not from the text shown in mTvExamArea.
			int EnterAreaId = MySharedPreferences.getMySharedPreferences(PerfectUserInfoActivity.this).getIntValue("AreaID"+ ExamApplication.getAccountInfo().userId, 0);//报考地Id
			// Each parameter is a map with a "key" entry and a "value" entry, added in this order:
			// nickname, area, subjects, user id, level.
			maPlist = new ArrayList<HashMap<String, String>>();
			HashMap<String, String> UserIDMap = new HashMap<String, String>();
			UserIDMap.put("key", "UserId");
			UserIDMap.put("value", ExamApplication.getAccountInfo().userId + "");
			
			HashMap<String, String> NickNameMap = new HashMap<String, String>();
			NickNameMap.put("key", "NickName");
			NickNameMap.put("value", mEditNick.getText().toString());
			
			HashMap<String, String> EnterAreaIdMap = new HashMap<String, String>();
			EnterAreaIdMap.put("key", "EnterAreaId");
			EnterAreaIdMap.put("value", EnterAreaId +"");
			
			HashMap<String, String> ExamSubjectsMap = new HashMap<String, String>();
			ExamSubjectsMap.put("key", "ExamSubjects");
			ExamSubjectsMap.put("value", examSubjects + "");
			
			HashMap<String, String> ExamSubjectLevelMap = new HashMap<String, String>();
			ExamSubjectLevelMap.put("key", "SubjectLevel");
			ExamSubjectLevelMap.put("value", ConfigExam.subject_exam_level + "");//用户选择的级别Id
			maPlist.add(NickNameMap);
			maPlist.add(EnterAreaIdMap);
			maPlist.add(ExamSubjectsMap);
			maPlist.add(UserIDMap);
			maPlist.add(ExamSubjectLevelMap);
			// Any exception ends in FAILED with the generic "服务器异常" text, whether it comes from
			// the network, a response that is not JSON, or a missing MsgCode.
			try {
				String result = HttpUtil.post(getString(R.string.url_user_msg_ok), maPlist);

				JSONObject jsonObject = new JSONObject(result);
				// A MsgCode of 1 means success; any other code sends the server's "Msg" text on to
				// the handler for display.
				if (jsonObject.getInt("MsgCode") == 1){ //提交完成成功

					msg.what = SUCCESS;
					mHandlerPostUser.sendMessage(msg);
				} else { 
					msg.what = FAILED;
					msg.obj = jsonObject.getString("Msg");
					mHandlerPostUser.sendMessage(msg);

				}

			} catch (Exception e) {
				e.printStackTrace();
				msg.what = FAILED;
				msg.obj = "服务器异常";
				mHandlerPostUser.sendMessage(msg);
			}
		}
		
	}
	
	/**
	 * 用户提交个人信息的异步操作
	 */
	Handler mHandlerPostUser = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUCCESS:
				mMyDialog.dismiss();
				// Both flags are saved before the main screen starts: "isLogin_2.0", plus a
				// per-user "UserMsgComplete" marker so this account's profile counts as complete.
				MySharedPreferences.getMySharedPreferences(PerfectUserInfoActivity.this).setValue("isLogin_2.0", "true");
				MySharedPreferences.getMySharedPreferences(PerfectUserInfoActivity.this).setbooleanValue("UserMsgComplete"+ExamApplication.getAccountInfo().userId, true);
				IntentUtil.startMainActivity(PerfectUserInfoActivity.this);//跳转首页

				
				break;
			case FAILED:
				mMyDialog.dismiss();
				String failedMsg = msg.obj.toString();

				MyToast.show(PerfectUserInfoActivity.this, failedMsg , Toast.LENGTH_SHORT);
				// Only this exact server text also puts the message under the nickname field;
				// every other failure appears only as a toast.
				if (msg.obj.toString().equals("该昵称已经存在")){
					mTipTextNick.setText("该昵称已经存在");
				}
				break;
			}
		}
	};

	
	

	


}
