/*
 * Loads an answer sheet for a paper named by a scanned code, lets the user pick options for each
 * question, and posts the answers as JSON. initData checks the '@'-separated result extra and
 * starts PaperRunnable on a worker thread. That runnable fills list, strTag and userExamId, then
 * signals mHandler, which either refreshes AnswerAdapter or, when the server reports the paper
 * finished, opens the report screen. AnswerAdapter writes each question's choices into strTag at
 * the same index as list. The commit button turns list and strTag into JSON in getJSONResult and
 * passes it to SubmitPapersRunnable, whose result reaches submitHandlerPapers on the main thread.
 */
package com.solvito.tiku.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.AnswerSheet;
import com.solvito.tiku.json.SubmitPapersParser;
import com.solvito.tiku.util.HttpUtil;
import com.solvito.tiku.util.IntentUtil;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;
import com.solvito.tiku.view.MyToast;
import com.solvito.zhaobiao.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitPaperActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Message codes that PaperRunnable sends to mHandler; they must differ from each other so the
	 * switch routes them correctly.
	 */
	private static  final int SUCCESS = 0x333;
	private static  final int FAILED = 0x444;
	private static final int FINISHED = 0x555;
	private  ListView listView = null;
	private  LayoutInflater inflater = null;
	private   int paperId;
	private   int subjectId;
	private   AnswerAdapter adapter;
	private   int userId;
	private   int examType;	
	/**
	 * Filled by PaperRunnable.parse from UserExamPaperId and used in the report bundle and the
	 * submit URL.
	 */
	private   int userExamId;
	/**
	 * Selected options per question, indexed like list, where null means nothing is chosen. A
	 * single-choice entry holds one option; a multi-choice entry holds each option followed by a
	 * comma, such as "A,C,".
	 */
	private   String [] strTag = null;
	private  MyDialog mMyDialog;
	private   CheckedTextView mCheckedLeft;
	private   CheckedTextView mTitleBar;
	private   Button mBtnCommit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submit_paper);
		findViewById();
		initView();
		initData();
	}

	private void findViewById() {
		
		mCheckedLeft = (CheckedTextView) findViewById(R.id.checked_left);
		mTitleBar = (CheckedTextView) findViewById(R.id.title_bar);
		mBtnCommit = (Button) findViewById(R.id.btn_commit);
		
		listView  = (ListView) findViewById(R.id.list_view);
	}

	private void initView() {
		mMyDialog = new MyDialog(this, R.style.dialog, true);
		mMyDialog.setTextTip(getString(R.string.tip_areaexam_loading));
		
		mCheckedLeft.setOnClickListener(this);
		mBtnCommit.setOnClickListener(this);
		
		mTitleBar.setText(getString(R.string.submit_exercise_title));
	}
	
	private void initData() {
		Intent intent=null;
		String strResult="";
		// list must be non-null before setAdapter, because AnswerAdapter.getCount calls
		// list.size(); it stays empty, showing no rows, until the download succeeds.
		list = new ArrayList<AnswerSheet>();
		inflater = getLayoutInflater();
		
		intent=getIntent();
		
		strResult=intent.getStringExtra("result");
		
		//SubjectId@UserId@PaperId@ModuleId@WorkModeId
		adapter=new AnswerAdapter();
		listView.setAdapter(adapter);
		// Expects exactly five fields. For example, "12@34@56@566@2" gives subjectId 12, userId
		// 34, paperId 56, module 566 and examType 2; any other field count or module value closes
		// the screen.
		String[]strArray=strResult.split("@");
		if(strArray.length==5&&"566".equals(strArray[3]))//答卷
		{
			// Rejects a code issued for a user other than the one logged in.
			if(ExamApplication.getAccountInfo().userId!=Integer.parseInt(strArray[1]))
			{
				MyToast.show(getApplicationContext(), "用户不同", Toast.LENGTH_LONG);
				finish();
			}
			else{
				mMyDialog.show();
				subjectId=Integer.parseInt(strArray[0]);
				userId=Integer.parseInt(strArray[1]);
				paperId=Integer.parseInt(strArray[2]);
				examType=Integer.parseInt(strArray[4]);
				// Arguments are passed in user, paper, subject order to match the PaperRunnable
				// constructor.
				Utils.executeTask(new PaperRunnable(Integer.parseInt(strArray[1]),Integer.parseInt(strArray[2]),Integer.parseInt(strArray[0]) ));
			}
		
		}	else
		{
			MyToast.show(getApplicationContext(), "扫描的二维码类型不符", Toast.LENGTH_LONG);
			finish();
		}
			

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checked_left:
			onBackTopPressed();
			break;
		case R.id.btn_commit:
			getJSONResult(list,strTag);
			break;
		default:
			break;
		}
	}
	/**
	 * Builds {"Answers":{"AnswerList":[...]}} with one entry per question in list order, pairing
	 * list.get(i) with strTag[i], then starts the upload. onClick ignores the returned string, and
	 * any exception is printed and nothing is submitted.
	 */
	private String getJSONResult(List<AnswerSheet> list,String[]strTag){
		JSONArray jarr = null;
		String jsonReturn = "";
		JSONObject jobj = new JSONObject();
		JSONObject jobj1= null;
		try {
			jarr = new JSONArray();
			jobj1 = new JSONObject();
			AnswerSheet as = new AnswerSheet();
			
			// If list is still the empty initial list, the loop is skipped and an empty AnswerList
			// is sent.
			for(int i=0;i<list.size();i++){
				as=list.get(i);
				
				JSONObject jobj0 = new JSONObject();
				jobj0.put("QuestionId", as.questionId);
				jobj0.put("AnswerDuration", 0);
				String str=strTag[i];
				// An unanswered question is sent with empty Options.
				if(str==null)
					str="";
				// Drops the trailing comma of a multi-choice value, so "A,C," becomes "A,C"; a
				// single-choice value such as "B" has no comma and is kept as is.
				if(str.contains(","))
					str=str.substring(0,str.length()-1);
				jobj0.put("Options", str);
				jarr.put(jobj0);
			}

			JSONObject jobj3 = new JSONObject();
			jobj3.put("AnswerList", jarr);
			jobj.put("Answers", jobj3);			
			
			jsonReturn = jobj.toString();
			
			mMyDialog.show();
			// The subject id comes from the account, not from the scanned code; the last argument,
			// 1, becomes IsSavePaper in the submit URL.
			Utils.executeTask(new SubmitPapersRunnable(jsonReturn, ExamApplication.getAccountInfo().subjectId+ "", userExamId + "",userId,paperId,1));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonReturn;
	}
	/**
	 * Questions of the sheet, replaced as a whole by PaperRunnable on its worker thread and read
	 * by the adapter only after SUCCESS reaches the main thread.
	 */
	private  List<AnswerSheet> list = null;
	/**
	 * Downloads the answer sheet on a worker thread and reports back only through mHandler, so all
	 * view changes happen on the main thread.
	 */
	class PaperRunnable implements Runnable{
		int userid,paperid,subjectid;


		public PaperRunnable(int userid, int paperid,int subjectid) {
			this.userid = userid;
			this.paperid = paperid;
			this.subjectid=subjectid;
		}

		@Override
		public void run() {
			String Md5=Utils.buildSecureCode("QUestionsAnswerSheet");
			String url = getExerciseURL(Md5);
			try {
				
				HttpDownload download = new HttpDownload(url);
				List<AnswerSheet> list1 =null;
				list1= parse(download.getContent());
				// A null result from parse means the paper is already finished, so the report is
				// opened instead of the sheet.
				if(list1==null){
					mHandler.sendEmptyMessage(FINISHED);
				}else{
					list =list1;
					// strTag is reallocated to the new list size, so each question starts
					// unanswered and the indexes stay aligned with list.
					strTag=new String[list.size()];
					mHandler.sendEmptyMessage(SUCCESS);
				}
			} catch (Exception e) {
				mHandler.sendEmptyMessage(FAILED);
				e.printStackTrace();
			}
		}


		private String getExerciseURL(String md5) {
			// Fills the url_paper_card format with the subject, user and paper ids in that order,
			// then appends the secure code.
			String url = String.format(getString(R.string.url_paper_card),subjectid,userid,paperid);
			url+=md5;
			return url;
		}

		private List<AnswerSheet> parse(String content) throws JSONException {

			 List<AnswerSheet> listCache = new ArrayList<AnswerSheet>();
			JSONArray jArr = new JSONObject(content).getJSONObject("QUestionsAnswerSheetResult").getJSONArray("QuestionsEntityList");
			// userExamId is stored even when the paper is finished, because the report bundle
			// needs it.
			userExamId=new JSONObject(content).getJSONObject("QUestionsAnswerSheetResult").getInt("UserExamPaperId");
			// An IsFinished value of 1 returns null whatever the question entries hold.
			if(new JSONObject(content).getJSONObject("QUestionsAnswerSheetResult").getInt("IsFinished")==1)
			{
				listCache=null;
			}else
			{
			for(int i=0;i<jArr.length();i++){
				AnswerSheet as = new AnswerSheet();
				JSONObject jobj = jArr.getJSONObject(i);
				as.orderNumber=jobj.getInt("OrderNumber");
				as.questionId=jobj.getInt("QuestionId");
				as.questionTypeId=jobj.getInt("QuestionTypeId");
				as.questionContentKeyValue=jobj.getString("QuestionContentKeyValue");
				
				listCache.add(as);
			  }
			}
			return listCache;
		}
	}
	/**
	 * Created while the activity is constructed on the main thread, so its messages are handled
	 * there.
	 */
	private final Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUCCESS:
				mMyDialog.dismiss();
				adapter.notifyDataSetChanged();
				break;
			case FAILED:
				mMyDialog.dismiss();
				MyToast.show(getApplicationContext(), "获取失败", Toast.LENGTH_SHORT);
				break;
			// Opens the report for an already finished paper, using the same bundle keys as a
			// successful submit, then closes this screen.
			case FINISHED:
				Bundle bunlde=new Bundle();
				bunlde.putInt("ExamType", 2);
                bunlde.putString("PaperID", paperId+"");
                bunlde.putString("SubjectID", ExamApplication.getAccountInfo().subjectId+"");
                bunlde.putString("ParseMark", "PaperResult");
                bunlde.putString("UserExamPaperId", userExamId+"");
                bunlde.putString("DisplayTitle", getResources().getString(R.string.mokao));
                
                IntentUtil.startPapersReportActivity(SubmitPaperActivity.this, bunlde);
				finish();
				break;
			}
		};
	};

	/**
	 * One row per question. getItem returns only the position, and answers live in strTag rather
	 * than in the AnswerSheet objects; holder is a single adapter field reused by every getView
	 * call.
	 */
	private final class AnswerAdapter extends BaseAdapter {ViewHolder holder = null;

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) { return position; }

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final AnswerSheet as = list.get(position);
		// Rows are recycled: a new row is inflated and its ten buttons are cached in a ViewHolder
		// tag, while a recycled row reuses that tag.
		if(convertView==null){
			convertView = inflater.inflate(R.layout.answercard, null);
			holder=new ViewHolder();
			holder.tv_OrderNumber = (TextView) convertView.findViewById(R.id.tv_order);	
			holder.ll_Single = (LinearLayout) convertView.findViewById(R.id.ll_single);
			holder.ll_Double = (LinearLayout) convertView.findViewById(R.id.ll_double);
			holder.btns = new Button[10];
			holder.btns[0] = (Button) convertView.findViewById(R.id.rb1);
			holder.btns[1] = (Button) convertView.findViewById(R.id.rb2);
			holder.btns[2] = (Button) convertView.findViewById(R.id.rb3);
			holder.btns[3] = (Button) convertView.findViewById(R.id.rb4);
			holder.btns[4] = (Button) convertView.findViewById(R.id.rb5);
			holder.btns[5] = (Button) convertView.findViewById(R.id.rb6);
			holder.btns[6] = (Button) convertView.findViewById(R.id.rb7);
			holder.btns[7] = (Button) convertView.findViewById(R.id.rb8);
			holder.btns[8] = (Button) convertView.findViewById(R.id.rb9);
			holder.btns[9] = (Button) convertView.findViewById(R.id.rb10);
			convertView.setTag(holder);
			}
		else{
			holder= (ViewHolder) convertView.getTag();
		}
		holder.tv_OrderNumber.setText(as.orderNumber+"");
		// Turns the array-like text into option labels by stripping brackets and quotes, so
		// ["A","B","C"] becomes A, B and C. The labels must not exceed the ten entries of btns.
		final String [] split=as.questionContentKeyValue.replace("[", "").replace("]", "").replace("\"", "").split(",");
		// Rows with more than five options show the second row of buttons.
		if(split.length<= 5){
			holder.ll_Double.setVisibility(View.GONE);
		}else{
			holder.ll_Double.setVisibility(View.VISIBLE);
		}
		// All buttons are hidden first, because a recycled row may still show the options of a
		// longer question.
		for(int i=0;i< 10;i++){
			holder.btns[i].setVisibility(View.GONE);
		}
		// Type 10 takes the single-choice path; every other type is treated as multiple choice.
		if(as.questionTypeId==10)
		{
			for(int i=0;i<split.length;i++)
			{
				holder.btns[i].setVisibility(View.GONE);
				// Only the option equal to the stored answer is drawn as checked.
				if(split[i].equals(strTag[position]))
				{
					holder.btns[i].setBackgroundResource(R.drawable.option_btn_single_checked);
				}else{
					holder.btns[i].setBackgroundResource(R.drawable.option_btn_single_normal);
				}
			}
			for(int i=0;i< split.length;i++){
				holder.btns[i].setVisibility(View.VISIBLE);
				holder.btns[i].setText(split[i]);
				final int index;
				index=i;
				holder.btns[i].setOnClickListener(new View.OnClickListener() {
	
					@Override
					public void onClick(View v) {
						v.setBackgroundResource(R.drawable.option_btn_single_checked);//单选组件
						// Replaces the previous single choice; the refresh redraws the row so the
						// old button loses its checked look.
						strTag[position]=split[index];
						adapter.notifyDataSetChanged();
					}
				});
			}
			
		}else
		{
			for(int i=0;i<split.length;i++)
			{
				holder.btns[i].setVisibility(View.GONE);
				// Matching the option plus a comma tests membership in the stored list; for
				// example, "A,C," checks A and C.
				if(strTag[position]!=null&&strTag[position].contains((split[i]+",")))
				{
					holder.btns[i].setBackgroundResource(R.drawable.option_btn_multi_checked);
				}else{
					holder.btns[i].setBackgroundResource(R.drawable.option_btn_multi_normal);
				}
			}
			for(int i=0;i< split.length;i++){
				holder.btns[i].setVisibility(View.VISIBLE);
				final int index;
				index=i;
				holder.btns[i].setOnClickListener(new View.OnClickListener() {
	
					@Override
					public void onClick(View v) {
						// Toggles the option. From null, tapping B gives "B,"; with "A,", tapping
						// C gives "A,C,", and tapping A again removes "A," to leave "C,".
						if(strTag[position]==null)
						{
							strTag[position]=split[index]+",";
							v.setBackgroundResource(R.drawable.option_btn_multi_checked);//多选组组件
						}
						else if(strTag[position]!=null&&strTag[position].contains((split[index])))
						{
							strTag[position]=strTag[position].replace((split[index]+","), "");
							v.setBackgroundResource(R.drawable.option_btn_multi_normal);
							
						}else if(strTag[position]!=null&&!strTag[position].contains((split[index])))
						{
							strTag[position]=strTag[position]+split[index]+",";
							v.setBackgroundResource(R.drawable.option_btn_multi_checked);//多选组组件
						}
						adapter.notifyDataSetChanged();
					}
				});
				
				holder.btns[i].setText(split[i]);
			}
		}


		
		return convertView;
	}
  }
	class ViewHolder {
		TextView tv_OrderNumber;
		LinearLayout ll_Single;
		LinearLayout ll_Double;
		Button[] btns;
	}
    
	class SubmitAnswerRunnable implements Runnable{
		int userID;
		int shijuanID;
		

		public SubmitAnswerRunnable(int userID,int shijuanID) {
			this.userID=userID;
			this.shijuanID=shijuanID;
		}
		
		@Override
		public void run() {
		}
		
	}
	
	/**
	 * Posts the answer JSON on a worker thread and reports through submitHandlerPapers with
	 * Submit_Sucess or Submit_Erro.
	 */
	class SubmitPapersRunnable implements Runnable{
		String strJeson;
		String strSubjectID;
		String UserExamPaperId;
		int userID;
		int paperID;
		int IsSavePaper;
		

		public SubmitPapersRunnable(String strJeson, String strSubjectID,String UserExamPaperId,int userID,int paperID,int IsSavePaper) {
			this.strJeson = strJeson;
			this.strSubjectID = strSubjectID;
			this.UserExamPaperId=UserExamPaperId;
			this.userID=userID;
			this.paperID=paperID;
			this.IsSavePaper=IsSavePaper;
		}
		
		@Override
		public void run() {
			
			String Md5=Utils.buildSecureCode("GetArticleList");
			String url = buildSubmitPapersURL(Md5);
			try {
				// The body is sent as UTF-8 and SubmitPapersParser judges success from the
				// response; both a false result and any exception count as failure.
				String jsonForScore = HttpUtil.postGetString(url, strJeson,"UTF-8");
				boolean isSaveSuccess = SubmitPapersParser.parse(jsonForScore);
				if(!isSaveSuccess){
					submitHandlerPapers.sendEmptyMessage(Submit_Erro);
				}else{
					submitHandlerPapers.sendEmptyMessage(Submit_Sucess);
				}
				
			} catch (Exception e) {
				submitHandlerPapers.sendEmptyMessage(Submit_Erro);
				e.printStackTrace();
			}
	
		}

		private String buildSubmitPapersURL(String md5) {
			// Fills url_submit_papers with the subject, user, paper, user-exam-paper id and save
			// flag in that order, then appends the secure code.
			String url = String.format(getString(R.string.url_submit_papers),strSubjectID,userID,paperID,UserExamPaperId,IsSavePaper);
			url += md5;
			return url;
		}
	}
	
	/**
	 * Message codes for submitHandlerPapers, kept separate from the codes mHandler handles.
	 */
	final int Submit_Sucess=0x88;
	final int Submit_Erro=0x99;
	Handler submitHandlerPapers = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			
			//试卷
			case Submit_Sucess:
				// On success the dialog is closed, the report screen is opened with the paper and
				// user-exam ids, and this screen is finished.
				mMyDialog.cancel();
				Bundle bunlde=new Bundle();
				bunlde.putInt("ExamType", 2);
                bunlde.putString("PaperID", paperId+"");
                bunlde.putString("SubjectID", ExamApplication.getAccountInfo().subjectId+"");
                bunlde.putString("ParseMark", "PaperResult");
                bunlde.putString("UserExamPaperId", userExamId+"");
                bunlde.putString("DisplayTitle", getResources().getString(R.string.mokao));
                
                IntentUtil.startPapersReportActivity(SubmitPaperActivity.this, bunlde);
				
				MyToast.show(
					SubmitPaperActivity.this,
					getString(R.string.submit_success),
					Toast.LENGTH_LONG);

				finish();
				break;
			// On failure the screen stays open with the answers still in strTag, so the user can
			// press commit again.
			case Submit_Erro:
				mMyDialog.cancel();
				MyToast.show(SubmitPaperActivity.this,
						getString(R.string.collect_failed), Toast.LENGTH_LONG);
				break;
			
			default:
				break;
			}
		};
	};	
}
