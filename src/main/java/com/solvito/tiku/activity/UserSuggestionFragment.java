/*
 * Shows a feedback screen where the user picks one of five ratings, can type feedback and contact
 * text, and submits them to a server on a background thread. Worker threads report back only
 * through mHandler, whose SUCCESS, FALSE and QQSUCESS messages dismiss the progress dialog, show
 * toasts, or display and cache a QQ group number. Setup runs in onActivityCreated, after
 * onCreateView has inflated mainView, because every widget is looked up from that view. A cached
 * group number from shared preferences is shown first and replaced when the background lookup
 * succeeds.
 */
package com.solvito.tiku.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solvito.tiku.config.VersionConfig;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.util.HttpUtil;
import com.solvito.tiku.util.MySharedPreferences;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;
import com.solvito.tiku.view.MyToast;
import com.solvito.zhaobiao.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSuggestionFragment extends Fragment{
	private EditText mEtYijian;
	private RadioGroup rg;
	private RadioButton rb1,rb2,rb3,rb4,rb5;
	private String feedback="";
	static final int SUCCESS = 0x11;
	static final int FALSE = 0x22;
	static final int QQSUCESS = 0x33;
	private MyDialog mMyDialog;
	private EditText mEtLianxi;
	private int score;
	private TextView mTxSuggest,mTextQQ;
	private View mainView;
	/**
	 * Receives results posted by worker threads and applies them to the views; the QQSUCESS case
	 * checks getActivity() because the lookup can finish after the fragment is detached.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUCCESS:
				mMyDialog.dismiss();
				MyToast.show(getActivity(), "反馈成功", 0);
				// The flag passed to loadData is true only when the feedback text is non-blank
				// after trimming, so "  " gives false.
				boolean bRedPoint = true; 
				if (mEtYijian.getText().toString().trim().equals("")) {
					bRedPoint = false;
				}
				((SuggestionActivity)getActivity()).loadData(bRedPoint);
				break;
			case FALSE:
				mMyDialog.dismiss();
				MyToast.show(getActivity(), "提交失败", 0);
				break;
				
			case QQSUCESS:
				if (getActivity() == null) {
					break;
				}
				// msg.obj holds the QQ string set by QQGroupRunnable; saving it under "QQ_Group"
				// lets initView show it on the next visit before the network answers.
				String strQQ = msg.obj.toString();
				MySharedPreferences.getMySharedPreferences(getActivity()).setValue("QQ_Group", strQQ);
				mTextQQ.setText("QQ交流群："+strQQ);
				break;
			}
		}
	};
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must run first: initView and addEditextListener use the fields it fills from mainView.
		findViewById();
		initView();
		initData();
		addEditextListener();
	}

	private void addEditextListener() {
		mEtYijian
				.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						// Only warns and never trims the text, so at 500 or more characters every
						// further change shows the toast again.
						if(s.length()>=500){
							MyToast.show(getActivity(), "最多500字", 1000);
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					public void afterTextChanged(Editable s) {
					}

				});

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null parent, layout parameters from the container are not applied to the root
		// view.
		mainView = inflater.inflate(R.layout.activity_suggestion, null);
		return mainView;
	}
	
	private void findViewById() {
		mTxSuggest = (TextView) mainView.findViewById(R.id.suggest_submit1);
		mTextQQ = (TextView) mainView.findViewById(R.id.text_QQ);
		rb1 = (RadioButton) mainView.findViewById(R.id.rb1);
		rb2 = (RadioButton) mainView.findViewById(R.id.rb2);
		rb3 = (RadioButton) mainView.findViewById(R.id.rb3);
		rb4 = (RadioButton) mainView.findViewById(R.id.rb4);
		rb5 = (RadioButton) mainView.findViewById(R.id.rb5);
		mEtYijian = (EditText) mainView.findViewById(R.id.et_yijian);
		mEtLianxi = (EditText) mainView.findViewById(R.id.et_lianxi);
		rg = (RadioGroup) mainView.findViewById(R.id.rg);
		// Tapping ll_tucao toggles both text fields through tuCao.
		mainView.findViewById(R.id.ll_tucao).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tuCao(v);
			}
		});
	}

	private void initView() {
		if (mTxSuggest.getVisibility() != View.VISIBLE) {
			mTxSuggest.setVisibility(View.VISIBLE);
		}
		mTxSuggest.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				submit();
			}
		});

		
		mMyDialog = new MyDialog(getActivity(), R.style.dialog, true);
		mMyDialog.setTextTip("正在提交...");
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Choosing rb5 shows both fields; other choices change nothing, so fields stay
				// visible once shown.
				switch (checkedId) {
				case R.id.rb5:
					mEtYijian.setVisibility(View.VISIBLE);
					mEtLianxi.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}
		});
		// An empty result means nothing is cached, and the label keeps its layout text.
		String strQQGroup = MySharedPreferences.getMySharedPreferences(getActivity()).getValue("QQ_Group", "");
		if(!strQQGroup.equals("")){
			mTextQQ.setText("QQ交流群："+strQQGroup);
		}
	}

	private void initData() {
		Utils.executeTask(new QQGroupRunnable());
	}

	//吐槽一个

	public void tuCao(View view){
		// Any state other than GONE, including INVISIBLE, makes this tap hide both fields.
		if(mEtYijian.getVisibility()==View.GONE){
			mEtYijian.setVisibility(View.VISIBLE);
			mEtLianxi.setVisibility(View.VISIBLE);
			
		}else{
			mEtYijian.setVisibility(View.GONE);
			mEtLianxi.setVisibility(View.GONE);
		}
	}
	
	//提交
	public void submit() {
		mMyDialog.show();
		MobclickAgent.onEvent(getActivity(), "SettingFeedBack");
		// The default of 10 covers the case where no button is checked; rb1 to rb5 map to 10, 5,
		// 1, -5, -10, so rb4 posts "-5".
		score=10;
		if(rb1.isChecked()){
			score=10;
		}else if(rb2.isChecked()){
			score=5;
		}else if(rb3.isChecked()){
			score=1;
		}else if(rb4.isChecked()){
			score=-5;
		}else if(rb5.isChecked()){
			score=-10;
		}
		// The request runs off the main thread, and its outcome reaches the UI only as a mHandler
		// message.
		new Thread() {
			public void run() {
				try {
					// Sends the feedback text, an empty second argument, the score as a string,
					// the contact text and the endpoint from resources.
					String backContent =  Utils.PostFeedBackInfo(mEtYijian.getText().toString(),"",score+"",mEtLianxi.getText().toString(),getResources().getString(R.string.url_Community_add_Feedback));
					JSONObject jsonObject = new JSONObject(backContent);
					// Success needs MsgCode to be exactly 1; any other code or a JSON parse
					// failure sends FALSE.
					if (jsonObject.getInt("MsgCode")==1) {
						mHandler.sendEmptyMessage(SUCCESS);
					}else{
						mHandler.sendEmptyMessage(FALSE);
					}	
				} catch (JSONException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(FALSE);
				}
			};
		}.start();
	}
	// 根据具体的subjectid填写
			class SuggestionRunnable implements Runnable {
				String mFeedBack;
				int mUserId;
				int mSubjectId;

				public SuggestionRunnable(String feedback, int subjectid,
						int userid) {
					mFeedBack = feedback;
					mUserId = userid;
					mSubjectId = subjectid;
				}

				@Override
				public void run() {
					// The secure code is appended to the URL built from the subject and user ids;
					// note the constructor takes subjectid before userid.
					String Md5 = Utils.buildSecureCode("Feedback");
					String url = getExerciseURL(Md5);
					try {

						String jsonForScore = HttpUtil.postGetString(url, mFeedBack,"UTF-8");
						JSONObject jsonObject = new JSONObject(jsonForScore);
						// Success only when FeedbackResult.S is the string "1"; any exception,
						// including network errors, also sends FALSE.
						if (jsonObject.getJSONObject("FeedbackResult").getString("S")
								.equals("1")) {
							mHandler.sendEmptyMessage(SUCCESS);
						} else {
							mHandler.sendEmptyMessage(FALSE);
						}
					} catch (Exception e) {
						mHandler.sendEmptyMessage(FALSE);
						e.printStackTrace();
					}
				}

				private String getExerciseURL(String md5) {
					// Fills url_feedback with the subject id, then the user id, and appends the
					// secure code.
					return String.format(getString(R.string.url_feedback),
							mSubjectId, mUserId)
							+ md5;
				}

			}

	class QQGroupRunnable implements Runnable {

		public QQGroupRunnable() {
			
		}
		

		@Override
		public void run() {
			String Md5 = Utils.buildSecureCode("GetArticleList");
			String url = getQQURL(Md5);
			try {
				HttpDownload download = new HttpDownload(url);

				JSONObject jsonObject = new JSONObject(download.getContent())
						.getJSONObject("GetFeedBackContactResult");
				// optString yields "" when S is missing, so a failed lookup sends no message and
				// the cached group stays on screen.
				if (jsonObject.optString("S").equals("1")) {	
					Message msg = new Message();
					msg.what = QQSUCESS;
					msg.obj = jsonObject.optString("QQ");
					mHandler.sendMessage(msg);
				} 

			} catch (Exception e) {

				// Errors are only logged; no message is sent, so the screen keeps whatever group
				// was cached.
				e.printStackTrace();
			}
		}

		private String getQQURL(String md5) {
			// Fills url_feed_backcontact with the activity's subject parent and appends the secure
			// code built for "GetArticleList".
			return new StringBuilder().append(
					String.format(getString(R.string.url_feed_backcontact),
							VersionConfig.getSubjectParent(getActivity())))
					.append(md5).toString();
		}
	}



}
