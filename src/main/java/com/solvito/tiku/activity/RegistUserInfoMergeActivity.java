/*
 * Lets a user pick an exam subject from a list that a worker thread downloads, pick an exam area,
 * and then either go on to registration or send the choices to a server. onCreate binds the views
 * and sets their visibility from VersionConfig flags and the "UserCenter" extra. It then shows a
 * loading dialog and starts ExamListRunnable, whose results reach the UI thread through mHandler.
 * Tapping a row makes it the single selection in mExamList and, unless select-exam state is on,
 * opens a second-level picker under request code 200; the area row opens a picker under request
 * code 100. RefreshRegistBtn enables the next button only when the area text is non-blank and some
 * row is selected, and mHandler turns upload outcomes into navigation or toasts.
 */
package com.solvito.tiku.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.config.VersionConfig;
import com.solvito.tiku.http.HttpDownload;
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is the click listener for the area row, the exam row, the back button and the next
 * button, and onClick dispatches on the view id.
 */
public class RegistUserInfoMergeActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * mLinArea opens the area picker; mLinExam opens the exam picker and is hidden in select-exam
	 * state.
	 */
	private LinearLayout mLinArea,
						 mLinExam;//专业模块
	private CheckedTextView mCheckedLeft,
							mTitleBar;
	/**
	 * Its enabled state and background are kept in step with the current choices by
	 * RefreshRegistBtn.
	 */
	private Button mBtnRegist;
	/**
	 * A blank trimmed text here means no area has been chosen yet; both RefreshRegistBtn and
	 * onBackPressed test for that.
	 */
	private TextView mTextArea;//考区
	private TextView mTvAreaTip;//电话归属地和工作院的地区
	private TextView mTextExam;//用于显示考试
	private TextView mTextLine;//专业模块中的分割线
	private ListView mListExam;//考试科目列表
	private TextView mExplainTip;
	
	private ExamListAdapter mExamListAdapter; //专业模块的适配器
	/**
	 * Filled by ExamListRunnable and read by the adapter; the select flags on its items are the
	 * only record of which exam row is chosen.
	 */
	private List<SlidingMenuEaxmListInfo> mExamList; //专业的ListItem试题
	/**
	 * One dialog is reused for both loading and submitting, and each handler branch that ends a
	 * task dismisses it.
	 */
	private MyDialog mMyDialog;
	
	/**
	 * initView must run before initData, because initView creates mMyDialog and initData calls
	 * setTextTip and show on it straight away.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_user_info_merge);
		findViewById();
		initView();
		initData();
		onListItemClick();
	}
	
	private void findViewById() {
		mLinArea = (LinearLayout) findViewById(R.id.lin_Area);
		mLinExam = (LinearLayout) findViewById(R.id.lin_exam);
		mCheckedLeft = (CheckedTextView) findViewById(R.id.checked_left);
		mTitleBar = (CheckedTextView) findViewById(R.id.title_bar);
		mBtnRegist = (Button) findViewById(R.id.btn_Regist);
		mTextArea = (TextView) findViewById(R.id.Text_Area);
		mTvAreaTip = (TextView) findViewById(R.id.tv_area_tip);
		//专业模块
		mTextExam = (TextView) findViewById(R.id.Text_Exam);
		mTextLine = (TextView) findViewById(R.id.line);
		mListExam = (ListView) findViewById(R.id.list_exam);
		mExplainTip = (TextView) findViewById(R.id.explain_tip);
	}
	
	private void initView(){
		mLinArea.setOnClickListener(this);
		mLinExam.setOnClickListener(this);
		mCheckedLeft.setOnClickListener(this);
		mBtnRegist.setOnClickListener(this);
		mTitleBar.setText("选择考试");
		
		String explainTip = "<font color='#999999'>登录后可以在</font><font color='#2D83FF'>个人中心</font><font color='#999999'>里进行修改</font>";
		mExplainTip.setText(Html.fromHtml(explainTip));
		
		mMyDialog = new MyDialog(this, R.style.dialog);
		
		//选择专业的地方
		if(VersionConfig.getSelectExamState()){
			mTextLine.setVisibility(View.GONE);
			mLinExam.setVisibility(View.GONE);
		}
		
		if(VersionConfig.getGWyuanState()){
			mTvAreaTip.setText("选择考区");
			mTextArea.setText("请选择考区");
		}
		
		//兼容个人中心
		Log.v("RegistUserInofActivity", "UserCenter = "+getIntent().hasExtra("UserCenter"));
		// When opened from the personal center, the area row, dividers, hint and next button are
		// hidden; leaving through back then triggers the uploads in onBackPressed.
		if(getIntent().hasExtra("UserCenter")){
			findViewById(R.id.line1).setVisibility(View.GONE);
			findViewById(R.id.line2).setVisibility(View.GONE);
			mExplainTip.setVisibility(View.GONE);
			mLinArea.setVisibility(View.GONE);
			mBtnRegist.setVisibility(View.GONE);
		}
	}
	
	/**
	 * mExamList starts empty and the adapter is only attached on Exam_Success, so the list shows
	 * nothing until the download finishes.
	 */
	private void initData() {
		mMyDialog.setTextTip("正在加载");
		
		mExamList= new ArrayList<SlidingMenuEaxmListInfo>();
		mExamListAdapter = new ExamListAdapter();
		mMyDialog.show();
		//开启线程向服务器查询列表信息
		Utils.executeTask( new ExamListRunnable());
	}
	
	private void onListItemClick(){
		mListExam.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				 // position indexes mExamList directly, because the adapter serves rows from the
				 // same list in the same order.
				 SlidingMenuEaxmListInfo slidingMenuEaxmListInfo =  mExamList.get(position);
				 VersionConfig.setPageName(slidingMenuEaxmListInfo.getSubjectID());
				 Log.v("VersionConfig", "packageName = "+VersionConfig.packageName+ ", pageName = "+slidingMenuEaxmListInfo.getExamName());
				 ExamApplication.setMergerExamName(slidingMenuEaxmListInfo.getExamName());
				 // Single-level mode only moves the check mark to the tapped row and refreshes the
				 // button, without opening another screen.
				 if(VersionConfig.getSelectExamState()){
					//兼容只跳转一级界面
					 clearSlelect();
					 slidingMenuEaxmListInfo.setSelect(true);
					 mExamListAdapter.notifyDataSetChanged();
					 RefreshRegistBtn();
				 }else{
					 // Tapping a row other than the selected one clears the stored sub-choices
					 // through StaticMemberUtils; tapping the already selected row keeps them.
					 if(!slidingMenuEaxmListInfo.isSelect()){
						//如果点击的专业没有被选择，清除之前的选择
						 StaticMemberUtils.clearlistChoice();						
					 }
					 
					 //改变选择图标
					 clearSlelect();
					 slidingMenuEaxmListInfo.setSelect(true);
					 mExamListAdapter.notifyDataSetChanged();
					 RefreshRegistBtn();
					 
					 //跳转到 二级界面
					//专业带层次分类
					 Intent intent2 = new Intent(RegistUserInfoMergeActivity.this, SelectExamLevelActivity.class);
					 //专业不带层次分类
					 if(!VersionConfig.getIsDoubleLevel(RegistUserInfoMergeActivity.this)){
						 intent2 = new Intent(RegistUserInfoMergeActivity.this, SelectExamActivity.class);
					 }
				     intent2.putExtra("personalCenter", false);
				     // The stored subjectId is passed on, and it is 0 when nothing has been saved
				     // yet.
				     int subjectId= MySharedPreferences.getMySharedPreferences(RegistUserInfoMergeActivity.this)
									.getIntValue("subjectId", 0);
				     intent2.putExtra("subjectId", subjectId);
				     // Request code 200 pairs with result code 200 in onActivityResult, which then
				     // updates the exam text.
				     startActivityForResult(intent2, 200);
				     overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
				 }
			}
		});
	}
	
	/**
	 * 清楚所有Item的选择效果；
	 */
	protected void clearSlelect() {
		// Clears every flag so that callers can set exactly one row afterwards, which keeps at
		// most one exam selected.
		for(int i = 0; i < mExamList.size(); i++){
			mExamList.get(i).setSelect(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checked_left:
			onBackPressed();
			break;
		case R.id.lin_exam:
			//专业带层次分类
			 Intent intent2 = new Intent(this, SelectExamLevelActivity.class);
			 //专业不带层次分类
			 if(!VersionConfig.getIsDoubleLevel(this)){
				 intent2 = new Intent(this, SelectExamActivity.class);
			 }
		     intent2.putExtra("personalCenter", false);
		     int subjectId= MySharedPreferences.getMySharedPreferences(this)
							.getIntValue("subjectId", 0);
		     intent2.putExtra("subjectId", subjectId);
		     startActivityForResult(intent2, 200);
		     overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
			break;
		case R.id.btn_Regist:
			onClickNext();
			break;
		case R.id.lin_Area:
			// The GWyuan flag decides whether the exam-area picker or the phone-area picker opens;
			// both are started under request code 100.
			Intent intent=null;
			if(VersionConfig.getGWyuanState()){
				intent = new Intent(this, SelectAreaActivity.class);
			}else{
				 intent = new Intent(this, SelectPhoneAreaActivity.class);
			}
		    intent.putExtra("profile", true);
			startActivityForResult(intent, 100);
			overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the static choice list here means the next time this screen opens it starts
		// with no sub-choices left over.
		StaticMemberUtils.clearlistChoice();
	}
	
	@Override
	public void onBackPressed() {
		// Closes directly when nothing has been chosen (no selected row and a blank area) or when
		// opened from the personal center. Otherwise it asks first. For example, an area chosen
		// but no exam gives false || false, so the dialog shows.
		if ((!isSelectExam()&&mTextArea.getText().toString().trim().equals(""))||getIntent().hasExtra("UserCenter")) {
			// Result code 200 is handed back to whichever screen started this one.
			setResult(200);
			finish();
			overridePendingTransition(R.anim.animation, R.anim.animation_right_out);
			//个人中心的话，点返回的时候就需要做更改
			if(getIntent().hasExtra("UserCenter")){
				// finish() only schedules teardown, so the code continues and, in select-exam
				// state, starts both personal-center uploads through Utils.executeTask.
				if(VersionConfig.getSelectExamState()){
					Utils.executeTask(new updateAllSelectExam());
					Utils.executeTask(new updataSubjectExam());
				}	
			}
		}else{
			BackDialog backDialog = new BackDialog(this, R.style.dialog);
			backDialog.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes must match (100/100 for the area, 200/200 for the exam); any other pair is
		// ignored.
		if(resultCode==100&&requestCode==100 ){
			// The area name comes from Utils rather than from the returned intent.
			String areaName = Utils.getAreaName();
			mTextArea.setText(areaName);
			RefreshRegistBtn();
		}else if(resultCode==200&&requestCode==200){
			String examName = MySharedPreferences.getMySharedPreferences(this)
							.getValue("LevelName", "");
			// Double-level mode shows the stored "LevelName"; otherwise a generic "selected" label
			// is shown.
			if(VersionConfig.getIsDoubleLevel(this)){
				mTextExam.setText(examName);
			}else{
				mTextExam.setText("已选择");
			}
			RefreshRegistBtn();
		}
	}
	
	/**
	 * For example, area "X" plus one selected row enables the button with selector_btn_login; a
	 * blank area disables it with click_unenable.
	 */
	private void RefreshRegistBtn(){
		if (!mTextArea.getText().toString().trim().equals("") && isSelectExam()) {
			mBtnRegist.setEnabled(true);
			mBtnRegist.setBackgroundResource(R.drawable.selector_btn_login);
		} else {
			mBtnRegist.setEnabled(false);
			mBtnRegist.setBackgroundResource(R.drawable.click_unenable);
		}
	}
	
	/**
	 * Scans for the first selected row and returns true at once; an empty list returns false.
	 */
	private boolean isSelectExam(){
		for(int i = 0; i < mExamList.size(); i++){
			SlidingMenuEaxmListInfo slidingMenuEaxmListInfo = mExamList.get(i);
			if(slidingMenuEaxmListInfo.isSelect()){
				return true;
			}
		}
		
		return false;
	}

	/**
	 * The message codes are distinct, so the handler's switch can tell them apart; any other what
	 * value falls to the default branch, which reports a submit failure.
	 */
	private static final int NextPhoneUpdate = 0x111, perfectMsg = 0x333;
	private final  int Exam_Success = 0x990,
					   Exam_Erro = 0x999;
	private final	int UpdateUserInfoSuccess = 0x444,
						UpdateUserInfoFailed = 0x555;
	
	/**
	 * 处理考试列表加载、用户信息提交和下一步跳转的结果
	 */
	private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case NextPhoneUpdate:
                	mMyDialog.dismiss();
                    Intent intent;
                    // The "HintPassword" extra chooses phone binding when true and registration
                    // otherwise.
                    if (getIntent().getExtras().getBoolean("HintPassword")) {
                        intent = new Intent(RegistUserInfoMergeActivity.this, PhoneBindingActivity.class);
                    } else {
                        intent = new Intent(RegistUserInfoMergeActivity.this, RegistActivity.class);
                    }
                    startActivity(intent);
                    overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
                    break;
                // The upload is started from the handler, so it begins only after onClickNext has
                // shown the submitting dialog and returned.
                case perfectMsg:
                		Utils.executeTask(new postUserMsgRunnable());
                    break;
                // On success the user is marked as logged in and the main screen opens.
                case UpdateUserInfoSuccess:
                	mMyDialog.dismiss();
                	ExamApplication.setLogined(true);
        			IntentUtil.startMainActivity(RegistUserInfoMergeActivity.this);
                    break;
                case UpdateUserInfoFailed:
                	mMyDialog.dismiss();
                    MyToast.show(RegistUserInfoMergeActivity.this, "数据提交失败！", Toast.LENGTH_SHORT);
                    break;
                // The adapter is attached only now that the worker has filled mExamList, and it is
                // then told to redraw.
                case Exam_Success:
                	mMyDialog.dismiss();
					mListExam.setAdapter(mExamListAdapter);
					mExamListAdapter.notifyDataSetChanged();
					break;
				case Exam_Erro:
					mMyDialog.dismiss();
					MyToast.show(RegistUserInfoMergeActivity.this, "数据加载失败！", Toast.LENGTH_SHORT);
					break;
                default:
                	mMyDialog.dismiss();
                    MyToast.show(RegistUserInfoMergeActivity.this, "数据提交失败！", Toast.LENGTH_SHORT);
                    break;
            }
        }
    };
    
    /**
     * 点击下一步：需要更新时将专业信息等提交至服务器，否则跳转到注册或绑定手机界面
     */
    private void onClickNext() {
    	// phoneUpdate defaults to false, in which case the code only navigates; true sends the
    	// user's choices to the server first.
    	boolean phoneUpdate = getIntent().getBooleanExtra("phoneUpdate",false);
    	
    	if(!phoneUpdate){
    		//不需要更新，跳转到注册或绑定手机界面
    		mHandler.sendEmptyMessage(NextPhoneUpdate);
    	}else{
    		//电话号码更新
    		mMyDialog.setTextTip("正在提交信息");
			mMyDialog.show(); 
			mHandler.sendEmptyMessage(perfectMsg);
    	}
		
		
	}
	/**
	 *  离开界面时的对话框
	 */
	class BackDialog extends Dialog implements View.OnClickListener {
		private TextView btnPositive,
					     btnCancel,
					     btnTextContent;
	
		public BackDialog(Context context, int theme) {
			super(context, theme);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.view_banding_back_dialog);
			// Touches outside the dialog are ignored, so the user has to pick one of the two
			// buttons.
			this.setCanceledOnTouchOutside(false);
			findViewById();
		}
	
		private void findViewById() {
			btnPositive = (TextView) findViewById(R.id.btn_positive);
			btnCancel = (TextView) findViewById(R.id.btn_cancel);
			btnTextContent = (TextView) findViewById(R.id.text_Content);
			
			btnPositive.setOnClickListener(this);
			btnCancel.setOnClickListener(this);
			btnPositive.setTextColor(Color.parseColor("#b3b3b3"));
			btnPositive.setText("重新开始");
			btnCancel.setText("继续完成");
			btnTextContent.setText("是否放弃所有已选内容\n重新开始？");
		}
	
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_positive:
				RegistUserInfoMergeActivity.this.finish();
				dismiss();
				break;
			case R.id.btn_cancel:
				dismiss();
				break;
			}
		}
	}
	
	
	/**
	 * Serves rows straight from mExamList, and each item id equals the row position.
	 */
	class ExamListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mExamList.size();
		}

		@Override
		public Object getItem(int position) {
			return mExamList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// A recycled convertView is reused and only a null one is inflated; the icon, text and
			// arrow are reset on every call because recycled rows keep their old state.
			if(convertView == null){
				convertView =  getLayoutInflater().inflate(R.layout.view_select_examitem, null);
			}
			ImageView mIvIcon = (ImageView) convertView.findViewById(R.id.iv_select);
			TextView mTvSelect = (TextView) convertView.findViewById(R.id.tv_select);
			mTvSelect.setTextSize(15);
			SlidingMenuEaxmListInfo slidingMenuEaxmListInfo = mExamList.get(position);
			mTvSelect.setText(slidingMenuEaxmListInfo.getExamName());
			// INVISIBLE rather than GONE keeps the icon's space, so row text stays aligned whether
			// or not a row is selected.
			if(slidingMenuEaxmListInfo.isSelect()){
				mIvIcon.setVisibility(View.VISIBLE);
			}else{
				mIvIcon.setVisibility(View.INVISIBLE);
			}
			
			//设置专业后边的箭头样式；
			if(slidingMenuEaxmListInfo.getSubjectID() == 454){
				mTvSelect.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}else{
				Drawable drawable = getResources().getDrawable(R.drawable.forward);
				mTvSelect.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
			}
			
			return convertView;
		}
	}
	
	/**
	 * 提交用户省份和专业的Runnable
	 */
	class postUserMsgRunnable implements Runnable{

		@Override
		public void run() {
			
			//用户选择的所有考试，如果选择多个，那么在每个id后边添加‘，’隔离
			String examSubjects ="";
			//拼接所选的考试id
			List<SlidingMenuEaxmListInfo> slidingMenuEaxmList = StaticMemberUtils.geSlidingMenuExamList();
			// The ids are joined with commas, so ids 3, 7 and 9 give "3,7,9"; a null or empty list
			// leaves the string as "".
			if( slidingMenuEaxmList != null ){
				for(int i=0; i<slidingMenuEaxmList.size(); i++){
					 SlidingMenuEaxmListInfo slidingMenuEaxmListInfo = StaticMemberUtils.geSlidingMenuExamList().get(i);
					 examSubjects = examSubjects + slidingMenuEaxmListInfo.getSubjectID();
					 if( i != StaticMemberUtils.geSlidingMenuExamList().size() -1){
						 examSubjects = examSubjects + ",";
					 }
				}
			}
			//用户选中的区域的id
			int EnterAreaId = ExamApplication.getProvinceID();
			int CityID=ExamApplication.getCityID();
			
			// Each map carries one parameter as a "key" entry and a "value" entry, and they are
			// added in the order CityID, EnterAreaId, ExamSubjects, UserId, SubjectLevel.
			List<HashMap<String, String>> maPlist = new ArrayList<HashMap<String, String>>();
			
			HashMap<String, String> UserIDMap = new HashMap<String, String>();
			UserIDMap.put("key", "UserId");
			UserIDMap.put("value", ExamApplication.getAccountInfo().userId+"");
			
			HashMap<String, String> EnterAreaIdMap = new HashMap<String, String>();
			EnterAreaIdMap.put("key", "EnterAreaId");
			EnterAreaIdMap.put("value", EnterAreaId+"");
			
			HashMap<String, String> CityIDMap = new HashMap<String, String>();
			CityIDMap.put("key", "CityID");
			CityIDMap.put("value", CityID+"");
			
			HashMap<String, String> ExamSubjectsMap = new HashMap<String, String>();
			ExamSubjectsMap.put("key", "ExamSubjects");
			ExamSubjectsMap.put("value", examSubjects+"");
			
			//考试层次
			HashMap<String, String> ExamSubjectLevelMap = new HashMap<String, String>();
			ExamSubjectLevelMap.put("key", "SubjectLevel");
			ExamSubjectLevelMap.put("value", ConfigExam.subject_exam_level+"");
			
			maPlist.add(CityIDMap);
			maPlist.add(EnterAreaIdMap);
			maPlist.add(ExamSubjectsMap);
			maPlist.add(UserIDMap);
			maPlist.add(ExamSubjectLevelMap);
			
			try {
				String result = HttpUtil.post(getString(R.string.url_user_msg_ok), maPlist);
				JSONObject jsonObject = new JSONObject(result);
				// Only MsgCode 1 counts as success; any other code, a network error or a JSON
				// parse error sends UpdateUserInfoFailed.
				if(jsonObject.getInt("MsgCode") == 1){
					mHandler.sendEmptyMessage(UpdateUserInfoSuccess);
				}else{
					mHandler.sendEmptyMessage(UpdateUserInfoFailed);
				}
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(UpdateUserInfoFailed);
			}
		}
	}
	
	/**
	 * 个人中心提交考试科目的Runnable
	 */
	class updataSubjectExam implements Runnable{

		@Override
		public void run() {
			List<HashMap<String, String>> listMap = new ArrayList<HashMap<String, String>>();
			
			HashMap<String, String> userIDMap = new HashMap<String, String>();
			userIDMap.put("key", "UserId");
			userIDMap.put("value", ExamApplication.getAccountInfo().userId+"");
			
			String examSubjects ="0";
			
			HashMap<String, String> LocationIdMap = new HashMap<String, String>();
			LocationIdMap.put("key", "SubjectIds");
			LocationIdMap.put("value", examSubjects);
			listMap.add(userIDMap);
			listMap.add(LocationIdMap);
			
			try {
				HttpUtil.post(getString(R.string.url_updata_subject), listMap);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 个人中心获取用户所有已选考试并缓存的Runnable
	 */
	class updateAllSelectExam implements Runnable{

		@Override
		public void run() {
			String url = getAllSlectExamURL();
			HttpDownload httpDownload;
			try {
				httpDownload = new HttpDownload(url);
				String content = httpDownload.getContent();
				JSONObject obj = new JSONObject(content);
				int msgCode = obj.getInt("MsgCode");
				if(msgCode == 1){
					MySharedPreferences.getMySharedPreferences(RegistUserInfoMergeActivity.this)
										.setValue(ExamApplication.getAccountInfo().userId+"", content);
				}
			} catch (Exception e) {
			}
		}
		
		private String getAllSlectExamURL(){
			 // The URL template is filled with the subject parent first and the user id second.
			 return String.format(getString(R.string.url_slidingmenu_subject), VersionConfig.getSubjectParent(RegistUserInfoMergeActivity.this),ExamApplication.getAccountInfo().userId);
		}
	}
	
	/**
	 * 加载数据线程；
	 *
	 */
	class ExamListRunnable implements Runnable{
		@Override
		public void run() {
			try {
				HttpDownload http = new HttpDownload(getString(R.string.url_user_parent_subject));
				String content = http.getContent();
				JSONObject jsonObject = new JSONObject( content);
				// When MsgCode is not 1, Exam_Erro is sent, so the loading dialog closes and
				// the list stays empty.
				if( 1 == jsonObject.optInt("MsgCode")){
					JSONArray jsonArray = jsonObject.getJSONArray("SubjectEntities");
					for( int i =0 ; i< jsonArray.length(); i++){
						JSONObject jsonObjectInfo = jsonArray.getJSONObject(i);
						SlidingMenuEaxmListInfo slidingMenuEaxmListInfo = new SlidingMenuEaxmListInfo();
						slidingMenuEaxmListInfo.setExamName(jsonObjectInfo.optString("SubjectName"));
						slidingMenuEaxmListInfo.setSubjectID(jsonObjectInfo.optInt("SubjectId"));
						
						// IsSelect 1 preselects the row, so an earlier choice shows its check mark
						// and counts for isSelectExam at once.
						if(jsonObjectInfo.optInt("IsSelect") == 1){
							slidingMenuEaxmListInfo.setSelect(true);
						}
						
						mExamList.add(slidingMenuEaxmListInfo);
					}
					mHandler.sendEmptyMessage(Exam_Success);
				}else{
					mHandler.sendEmptyMessage(Exam_Erro);
				}
			} catch (Exception e) {
				// Network and JSON errors also send Exam_Erro; any rows added before the error
				// stay in mExamList, but the adapter is not attached.
				mHandler.sendEmptyMessage(Exam_Erro);
				e.printStackTrace();
			}
		}
	}
}
