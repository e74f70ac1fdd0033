/*
 * Shows the answer card for the paper held in StaticMemberUtils as a grouped list whose groups
 * stay expanded, and submits the answers. When the "ClassType" extra is true it builds the
 * analysis card and hides the submit button. Submitting checks for unanswered questions and asks
 * for confirmation if there are any. It then posts a JSON body on a background task, and that task
 * reports success or error to a main-thread Handler. On success the handler opens a report screen
 * chosen by exam type, may refresh downloaded papers, sets static state flags on two other screens
 * and closes the submit flow.
 */
package com.solvito.tiku.activity;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.adapter.PaperAnswerCartAdapter;
import com.solvito.tiku.info.PaperAnswerCartInfo;
import com.solvito.tiku.info.PaperInfo;
import com.solvito.tiku.info.PaperXiaoTiInfo;
import com.solvito.tiku.util.ActivitySubmitPapersUtils;
import com.solvito.tiku.util.ConfigExam;
import com.solvito.tiku.util.HttpUtil;
import com.solvito.tiku.util.IntentUtil;
import com.solvito.tiku.util.StaticMemberUtils;
import com.solvito.tiku.util.UpdateDownloadPapers;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;
import com.solvito.tiku.view.MyToast;
import com.solvito.zhaobiao.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AnswerCartActivity extends BaseActivity implements View.OnClickListener {
	private CheckedTextView mCheckedLeft;
	private TextView mTvCartName;
	private Button mBtnSubmitCancle;
	private ExpandableListView mExpandableListView = null;
	private PaperAnswerCartAdapter mPaperAnswerCartAdapter = null;
	private String mSourcePName;
	private int mExamType;
	private Button mBtnSubmit;
	private CheckedTextView mTvTitleBar;
	private RelativeLayout mTitleLayout;
	private RelativeLayout mContainerRoot;
	private TextView mViewDivider;
	/**
	 * Colour resource ids chosen by resetMode for night or light mode and applied to the views in
	 * the same call.
	 */
	private int BgTitleLayout;
	private int BgContainerRoot;
	private int TypefaceTitle;
	private int TypefaceCartName;
	private int BgDivder;

	/**
	 * Shown with the submit tip while the request runs; the handler cancels it on both success and
	 * error.
	 */
	private MyDialog mMyDialog;

	/**
	 * Confirmation dialog, shown only when the answer check reports unanswered questions.
	 */
	private SubmitPapersDialog mSubmitPapersDialog;

	/**
	 * Set in submitPapers, so mUserID and mPaperID are only meaningful after a submit;
	 * upateDownloadPapers and getDisplayPapersURL read them after that.
	 */
	private int mUserID;

	private int mPaperID;

	/**
	 * From the "ClassType" extra; Bundle.getBoolean yields false when it is absent, which selects
	 * answering mode.
	 */
	private boolean mbAnalysis;

	private int mSubjectId;

	/**
	 * Written on the background thread from the server reply, then read by the handler after
	 * Submit_Sucess.
	 */
	private int mUserExamPaperID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_answer_cart);
		// Views must be bound first, because initView, resetMode and initData all dereference
		// them.
		findViewById();
		initMemeber();
		initView();
		resetMode(); // 模式选择
		// Runs after initView because it needs mbAnalysis and mExamType read from the intent.
		initData();
		initPopupView();
	}

	/**
	 * Called only from onCreate, so the colours reflect ConfigExam.bNightMode at creation time.
	 */
	private void resetMode() {
		Drawable backLeft = getResources().getDrawable(R.drawable.back);
		if (ConfigExam.bNightMode) {
			backLeft = getResources().getDrawable(R.drawable.back_night);
			BgTitleLayout = R.color.yj_titlebg_night;
			BgContainerRoot = R.color.yj_mainbg_night;
			TypefaceTitle = R.color.yj_black_papers_night;
			BgDivder = R.color.yj_linebg_night;
			TypefaceCartName = R.color.yj_black_papers_night;
			mBtnSubmit.setTextColor(Color.parseColor("#CCCCCC"));
			mBtnSubmit.setBackgroundResource(R.drawable.selector_btn_blue_night);
		} else {
			backLeft = getResources().getDrawable(R.drawable.back);
			BgTitleLayout = R.color.yj_titlebg_light;
			BgContainerRoot = R.color.yj_mainbg_light;
			TypefaceTitle = R.color.yj_black_one;
			BgDivder = R.color.yj_linebg_light;
			TypefaceCartName = R.color.yj_black_one;
			mBtnSubmit.setTextColor(Color.parseColor("#FFFFFF"));
			mBtnSubmit.setBackgroundResource(R.drawable.selector_btn_login);
		}
		// Puts the mode-specific back arrow at the left of the back control, sized to its
		// intrinsic bounds.
		mCheckedLeft.setCompoundDrawablesWithIntrinsicBounds(backLeft, null, null, null);
		mTitleLayout.setBackgroundColor(this.getResources().getColor(BgTitleLayout));
		mContainerRoot.setBackgroundColor(this.getResources().getColor(BgContainerRoot));
		mTvTitleBar.setTextColor(this.getResources().getColor(TypefaceTitle));
		mViewDivider.setBackgroundColor(this.getResources().getColor(BgDivder));
		mTvCartName.setTextColor(this.getResources().getColor(TypefaceCartName));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initPopupView() {
		mMyDialog = new MyDialog(AnswerCartActivity.this, R.style.dialog, true);
		mMyDialog.setTextTip(getString(R.string.tip_submit));
	}

	private void findViewById() {
		mCheckedLeft = (CheckedTextView) findViewById(R.id.checked_left);
		mTvCartName = (TextView) findViewById(R.id.tv_cart_name);
		mBtnSubmitCancle = (Button) findViewById(R.id.btn_submit_cancle);
		mExpandableListView = (ExpandableListView) findViewById(R.id.answer_cart_list);
		mBtnSubmit = (Button) findViewById(R.id.btn_submit);
		mTvTitleBar = (CheckedTextView) findViewById(R.id.title_bar);
		mTitleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		mContainerRoot = (RelativeLayout) findViewById(R.id.container_root);
		mViewDivider = (TextView) findViewById(R.id.view_divider);
	}

	private void initMemeber() {
		mSubmitPapersDialog = new SubmitPapersDialog(this);
	}

	private void initView() {
		mCheckedLeft.setOnClickListener(this);
		mBtnSubmit.setOnClickListener(this);
		mBtnSubmitCancle.setOnClickListener(this);
		// Assumes the intent carries extras; getInt gives 0 for a missing "ExamType".
		Bundle bunlde = getIntent().getExtras();
		mExamType = bunlde.getInt("ExamType");
		mSourcePName = bunlde.getString("SourcePName");
		mbAnalysis = bunlde.getBoolean("ClassType");
		mTvCartName.setText(Utils.ToDBC(mSourcePName));
		if (mbAnalysis) {
			mBtnSubmit.setVisibility(View.GONE);
		}
	}

	/**
	 * The Utils helpers fill the empty parentList (group headers) and paperAnswerCartMap (children
	 * per header) passed in; isAnswerCard tells the adapter which of the two card kinds it shows.
	 */
	private void initData() {
		mTvTitleBar.setText(getResources().getString(R.string.answer_card));
		List<PaperXiaoTiInfo> paperXiaoTiInfoList = StaticMemberUtils.getPaperXiaoTiInfoList();
		HashMap<String, Object> papersHashMap = (HashMap<String, Object>) StaticMemberUtils.getPaperMap();
		List<String> parentList = new ArrayList<String>();
		Map<String, List<PaperAnswerCartInfo>> paperAnswerCartMap = new HashMap<String, List<PaperAnswerCartInfo>>();
		boolean isAnswerCard = false;
		if (mbAnalysis) {
			isAnswerCard = false;
			Utils.initPaperAnalysisCartMember(paperXiaoTiInfoList, parentList, paperAnswerCartMap, papersHashMap,
					mExamType);
		} else {
			isAnswerCard = true;
			Utils.initPaperAnswerCartMember(paperXiaoTiInfoList, parentList, paperAnswerCartMap, papersHashMap,
					mExamType);
		}

		mPaperAnswerCartAdapter = new PaperAnswerCartAdapter(isAnswerCard, parentList, paperAnswerCartMap, mExamType,
				this);

		mExpandableListView.setAdapter(mPaperAnswerCartAdapter);
		// Right after setAdapter every group is collapsed, so getCount equals the number of groups
		// and each one is expanded.
		int group_count = mExpandableListView.getCount();
		for (int i = 0; i < group_count; i++) {
			mExpandableListView.expandGroup(i);
		}
		// Returning true consumes group clicks, so the expanded groups cannot be collapsed by
		// tapping.
		mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});
		mExpandableListView.setSelector(android.R.color.white);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checked_left:
			onBackTopPressed();
			break;
		case R.id.btn_submit:
			// Records a Umeng analytics event named "TestCard" before the check.
			MobclickAgent.onEvent(AnswerCartActivity.this, "TestCard");
			List<PaperXiaoTiInfo> paperXiaoTiInfoList = StaticMemberUtils.getPaperXiaoTiInfoList();
			HashMap<String, Object> papersHashMap = (HashMap<String, Object>) StaticMemberUtils.getPaperMap();
			// A true result shows the confirmation dialog, whose positive button also ends in
			// submitPapers; otherwise the paper is submitted directly.
			boolean bHasUnanswered = Utils.checkPaperAnswer(paperXiaoTiInfoList, papersHashMap);
			if (bHasUnanswered) {
				mSubmitPapersDialog.show();
			} else {
				submitPapers();
			}
			break;
		case R.id.btn_submit_cancle:
			finish();
			break;
		}
	}

	/* 交卷 */
	private void submitPapers() {
		// The shared map must hold "paperInfo" and "SubjectID"; a missing "UserExamPaperId"
		// becomes "0" (e.g. on a first attempt the URL carries 0).
		List<PaperXiaoTiInfo> paperXiaoTiInfoList = StaticMemberUtils.getPaperXiaoTiInfoList();
		HashMap<String, Object> papersHashMap = (HashMap<String, Object>) StaticMemberUtils.getPaperMap();
		String strJeson = Utils.getSubmitPapersJeson(paperXiaoTiInfoList,papersHashMap);
		PaperInfo paperInfo = (PaperInfo) papersHashMap.get("paperInfo");
		String strSubjectID = papersHashMap.get("SubjectID").toString();
		Object userExamPaperId = papersHashMap.get("UserExamPaperId");
		String UserExamPaperId = userExamPaperId == null ? "0" : userExamPaperId.toString();
		mUserID = ExamApplication.getAccountInfo().userId;

		mPaperID = paperInfo.getPaperId();
		int IsSavePaper = 1;
		// Dismisses the confirmation dialog in case this call came from its positive button, then
		// shows the waiting dialog before the task starts.
		mSubmitPapersDialog.dismiss();
		mMyDialog.show();

		Utils.executeTask(new SubmitPapersRunnable(strJeson, strSubjectID, UserExamPaperId, mUserID, mPaperID,
				IsSavePaper));
	}

	/**
	 * Message codes the runnable sends to submitHandlerPapers.
	 */
	public static final int Submit_Sucess = 0x88;
	public static final int Submit_Erro = 0x99;
	/**
	 * Created on the main thread without a Looper argument, so handleMessage runs on the UI thread
	 * and may touch views.
	 */
	Handler submitHandlerPapers = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Submit_Sucess:
				mMyDialog.cancel();
				Bundle bunlde = new Bundle();
				HashMap<String, Object> papersHashMap = (HashMap<String, Object>) StaticMemberUtils.getPaperMap();
				// The report type comes from the map's "ExamType", not from the intent's
				// mExamType.
				int examType = Integer.parseInt(papersHashMap.get("ExamType").toString());
				bunlde.putInt("ExamType", examType);

				bunlde.putString("ExamSiteId", papersHashMap.get("ExamSiteId").toString());
				bunlde.putString("PaperID", papersHashMap.get("PaperID").toString());
				bunlde.putString("SubjectID", papersHashMap.get("SubjectID").toString());
				bunlde.putString("ParseMark", papersHashMap.get("ParseMark").toString());
				bunlde.putString("UserExamPaperId", mUserExamPaperID + "");
				// Note the lowercase "displayTitle" key, which differs from the other keys'
				// casing.
				bunlde.putString("DisplayTitle", getIntent().getExtras().getString("displayTitle"));

				// Types 1, 2, 16, 29 and 35 get the papers report; any other type gets the
				// capacity report, and a nonzero other type also clears ExamApplication.homeState.
				if (examType == 1 || examType == 2 || examType == 16 || examType == 29 || examType == 35) {
					IntentUtil.startPapersReportActivity(AnswerCartActivity.this, bunlde);
				} else {
					IntentUtil.startCapacityReportActivity(AnswerCartActivity.this, bunlde);
					if (examType != 0) {
						ExamApplication.homeState = false;
					}
				}

				// 更新真题
				upateDownloadPapers();

				Utils.CountIncrease();
				MyToast.show(AnswerCartActivity.this, getString(R.string.submit_success), Toast.LENGTH_LONG);
				// Sets static state flags to 1 on the past-exam and simulation screens.
				PastExamActivity.PastExamState = 1;
				SimulationPaperActivity.SimulationPaperState = 1;
				setResult(RESULT_OK);

				// Finishes the activities registered with ActivitySubmitPapersUtils, then this
				// one.
				ActivitySubmitPapersUtils.getInstance().finishAll();
				AnswerCartActivity.this.finish();
				break;
			case Submit_Erro:
				mMyDialog.cancel();
				// Any submit failure, including network or parse errors, ends here with a toast.
				MyToast.show(AnswerCartActivity.this, getString(R.string.collect_failed), Toast.LENGTH_LONG);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Holds its own copies of the submit parameters, so run() reads only these fields, apart from
	 * writing mUserExamPaperID and sending to the handler.
	 */
	class SubmitPapersRunnable implements Runnable {
		String strJeson;
		String strSubjectID;
		String UserExamPaperId;
		int userID;
		int paperID;
		int IsSavePaper;

		public SubmitPapersRunnable(String strJeson, String strSubjectID, String UserExamPaperId, int userID,
				int paperID, int IsSavePaper) {
			this.strJeson = strJeson;
			this.strSubjectID = strSubjectID;
			this.UserExamPaperId = UserExamPaperId;
			this.userID = userID;
			this.paperID = paperID;
			this.IsSavePaper = IsSavePaper;
		}

		@Override
		public void run() {
			// The secure code is appended after the formatted URL by buildSubmitPapersURL.
			String md5 = Utils.buildSecureCode("GetArticleList");
			String url = buildSubmitPapersURL(md5);
			try {
				String submitResult = HttpUtil.postGetString(url, strJeson, "UTF-8");
				JSONObject jsonObject = new JSONObject(submitResult);
				// The reply must contain a "SaveUserPaperResult" object; if it is missing,
				// getJSONObject throws and the catch below reports an error.
				jsonObject = jsonObject.getJSONObject("SaveUserPaperResult");

				// 提交成功与否
				String S = jsonObject.optString("S");
				boolean flag = false;
				if ("1".equals(S)) {
					// If "UserExamPaperId" is missing, getInt throws, so no success message is
					// sent and the catch reports an error.
					mUserExamPaperID = jsonObject.getInt("UserExamPaperId");
					flag = true;
				} else {
					flag = false;
				}

				if (flag == false) {
					submitHandlerPapers.sendEmptyMessage(Submit_Erro);
				} else {
					submitHandlerPapers.sendEmptyMessage(Submit_Sucess);
				}

			} catch (Exception e) {
				// Any exception still sends Submit_Erro, so the waiting dialog is always
				// cancelled.
				submitHandlerPapers.sendEmptyMessage(Submit_Erro);
				e.printStackTrace();
			}
		}

		/**
		 * Fills the format placeholders in order: subject id, user id, paper id, user exam paper
		 * id, save flag; the secure code goes last.
		 */
		private String buildSubmitPapersURL(String md5) {
			return String.format(getString(R.string.url_submit_papers), strSubjectID, userID, paperID,
					UserExamPaperId, IsSavePaper) + md5;
		}

	}

	/**
	 * Full-screen dialog with no title whose layout is picked by night mode when it is built in
	 * onCreate; touches outside do not close it.
	 */
	class SubmitPapersDialog extends Dialog implements android.view.View.OnClickListener {
		TextView tvNegative, tvPositive;

		public SubmitPapersDialog(Activity context) {
			super(context, R.style.upgrade_dialog);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			if (ConfigExam.bNightMode) {
				setContentView(R.layout.view_submit_papers_dialog_night);
			} else {
				setContentView(R.layout.view_submit_papers_dialog);
			}
			setCanceledOnTouchOutside(false);
			findViewById();
		}

		private void findViewById() {
			tvNegative = (TextView) findViewById(R.id.btn_negative);
			tvPositive = (TextView) findViewById(R.id.btn_positive);

			tvNegative.setOnClickListener(this);
			tvPositive.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_positive:
				// submitPapers dismisses this dialog itself before showing the waiting dialog.
				submitPapers();
				break;
			case R.id.btn_negative:
				mSubmitPapersDialog.dismiss();
				break;
			}
		}
	}

	/**
	 * 交卷成功后更新下载的真题
	 */
	protected void upateDownloadPapers() {
		// Only exam type 2 triggers a refresh, using the paper's area id and the mPaperID set
		// during submit.
		String md5 = Utils.buildSecureCode("GetArticleList");
		if (mExamType == 2) {
			String url = getDisplayPapersURL(mExamType, md5);
			PaperInfo paperInfo = (PaperInfo) ((HashMap<String, Object>) StaticMemberUtils.getPaperMap())
					.get("paperInfo");
			Utils.executeTask(new UpdateDownloadPapers(url, paperInfo.getAreaId(), mPaperID, this));
		}
	}

	/**
	 * Uses the account's subjectId rather than the paper's "SubjectID" entry, along with mUserID
	 * and mPaperID from submitPapers.
	 */
	private String getDisplayPapersURL(int ExamType, String md5) {
		return String.format(getString(R.string.url_past_papers),
				ExamApplication.getAccountInfo().subjectId, mUserID, mPaperID)+ md5;
	}

}
