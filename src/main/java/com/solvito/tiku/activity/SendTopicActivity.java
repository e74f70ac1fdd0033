/*
 * Runs a screen for composing a topic post: a title capped at 40 characters, body text, and an
 * optional audio clip and image that arrive through the SendTopicView callbacks. Audio preview is
 * handed to MusicPlayService. Play, pause and stop go out as broadcasts, and the inner receiver
 * writes the service's reported state back into isPlaying, which play(), stop() and the touch
 * callback all read. The receiver is registered in onStart and unregistered in onStop, so onCreate
 * must build it first. Saving uploads the post on a worker thread and returns RESULT_OK on
 * success, while leaving with a clip or image attached asks for confirmation.
 */
package com.solvito.tiku.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.info.AddPostInfo;
import com.solvito.tiku.inter.MyTouch;
import com.solvito.tiku.service.MusicPlayService;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;
import com.solvito.tiku.view.MyToast;
import com.solvito.tiku.view.SendTopicView;
import com.solvito.tiku.view.VadioView;
import com.solvito.zhaobiao.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SendTopicActivity extends FragmentActivity implements View.OnClickListener{
	private CheckedTextView mCheckedLeft,mCheckedSave,mTitleBar;
	private EditText mEditContent,mEditText;
	private SendTopicView sendTopicView;
	private ArrayList<View> listViews;
	private MyDialog mMyDialog,myDialog;
	private InputMethodManager inputMethodManager;
	private CancelDialog mCancelDialog;
	/**
	 * Path of the recorded clip that is uploaded as the voice file; setDataSource also overwrites
	 * it.
	 */
	private String orginPath;
	private LayoutInflater inflater;
	
	private InnerReceiver receiver;
	private IntentFilter filter;
	/**
	 * Playback state shared with the receiver: -1 means stopped or nothing loaded, 0 paused, 1
	 * playing. play() flips between 0 and 1 itself, but the move from -1 to 1 only happens when
	 * the service reports PLAY_STATE 1.
	 */
	public int isPlaying = -1;
	/**
	 * Path currently loaded into the player, which setDataSource compares against to decide
	 * whether a new path needs a stop first.
	 */
	private String currentMusicPath;
	protected VadioView vadio;
	protected int recodeTime;
	protected String imgUrl;
	private String mStrNoteContent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_edit);
		// Views must be looked up before initView attaches listeners, and initData must create the
		// receiver and filter before onStart registers them.
		findViewById();
		initView();
		initData();
		initPopupView();
		initEditLisener();
	}
	@Override
	protected void onStart() {
		super.onStart();
		registerReceiver(receiver, filter);
	}
	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(receiver);
		// Stops a playing or paused preview so the service does not keep playing after the screen
		// is hidden.
		if(isPlaying != -1){
			if(vadio != null){
				vadio.RefreshVadioView(VadioView.STATE_STOPPED);
			}
			stop();
		}
	}
		
	private void initPopupView() {
		mMyDialog = new MyDialog(this, R.style.dialog, true);
		mMyDialog.setTextTip(getString(R.string.tip_save));
	}

	private void findViewById() {
		mCheckedLeft = (CheckedTextView)findViewById(R.id.checked_left);
		mCheckedSave = (CheckedTextView)findViewById(R.id.checked_save);
		mEditContent = (EditText)findViewById(R.id.edit_content);
		mEditText = (EditText)findViewById(R.id.edit_title);
		mTitleBar = (CheckedTextView)findViewById(R.id.title_bar);
		sendTopicView = (SendTopicView)findViewById(R.id.sendtopicview);
		
		listViews = new ArrayList<View>();
		listViews.add(mCheckedSave);
		listViews.add(mEditContent);
		listViews.add(mEditText);
		// The touch callback toggles preview. With no clip, or while playing, it stops; otherwise
		// it marks the view as loading and plays the clip.
		sendTopicView.initView(this, new MyTouch(){
			@Override
			public void down(VadioView vadio,String orginPath) {
				if((orginPath == null || isPlaying == 1)){
					vadio.RefreshVadioView(VadioView.STATE_STOPPED);
					setDataSource(null);
					// Stopping the clip keeps it for the post; a null path (clip dropped) clears it.
					SendTopicActivity.this.orginPath = orginPath;
					stop();
				}else{
					SendTopicActivity.this.vadio = vadio;
					vadio.RefreshVadioView(VadioView.STATE_LOADING);
					if(isPlaying == -1){
						//播放
						setDataSource(orginPath);
						play();
					}else{
						//停止后重新播放
						stop();
						setDataSource(orginPath);
						play();
					}
				}
			}
			@Override
			public void sendAudio(String orginPath){
				SendTopicActivity.this.orginPath = orginPath;
			}
			@Override
			public void sendTime(VadioView vadio,int time){
				// The recording length is kept for the upload's audio length and is also shown on
				// the clip view.
				SendTopicActivity.this.vadio = vadio;
				SendTopicActivity.this.recodeTime = time;
				SendTopicActivity.this.vadio.setVadioTime(time);
			}
			@Override
			public void setImgUrl(String imgUrl) {
				SendTopicActivity.this.imgUrl = imgUrl;
			}
			
		}, null, "", "",listViews);
	}

	private void initView() {
		mCheckedLeft.setOnClickListener(this);
		mCheckedSave.setOnClickListener(this);
	}
	private void initData() {
		
		myDialog = new MyDialog(this, R.style.dialog);
		
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		Intent service = new Intent(this,MusicPlayService.class);
		startService(service);
		receiver = new InnerReceiver();
		filter = new IntentFilter();
		filter.addAction("com.solvito.tiku.action.CURRENT_MUSIC_CHANGED");
		filter.addAction("com.solvito.tiku.action.PLAY_UPDATE_PROGRESS");
		filter.addAction("com.solvito.tiku.action.PLAY_STATE");
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	private void initEditLisener() {
		mEditText.addTextChangedListener(watcher);
		// The 40-character cap here is the same limit at which the watcher warns.
		mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(40)});
	}
	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String strCount = getString(R.string.note_text_count);
			String strCountTip = String.format(strCount, s.length());
			// Because the filter blocks longer input, this toast fires on every change that leaves
			// the title at exactly 40 characters.
			if(s.length() >= 40){
				MyToast.show(getApplicationContext(), "已达到最大字数", 0);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.checked_left:
			onBackPressed();
			break;
		case R.id.checked_save:{
			// A title made only of spaces counts as empty; the content field is not checked at
			// all.
			if(mEditText.getText().toString().trim().equals("")){
				MyToast.show(getApplicationContext(), "标题不能为空", 0);
			}else{
				myDialog.setTextTip("正在上传，请稍后");
				myDialog.show();
				
				final AddPostInfo addPostInfo = new AddPostInfo();
				addPostInfo.setAudioLen(recodeTime);
				// A missing image or clip is sent as an empty string rather than null.
				addPostInfo.setImageFile(imgUrl == null? "":imgUrl);
				addPostInfo.setNickName(ExamApplication.getAccountInfo().nickName);
				addPostInfo.setPostTitle(mEditText.getText().toString());
				// Expects the launching intent to carry the topic id as a decimal string under
				// "id"; Integer.parseInt throws if it is absent or not numeric.
				addPostInfo.setTopicId(Integer.parseInt(getIntent().getStringExtra("id")));
				addPostInfo.setTopicSummary(mEditContent.getText().toString());
				addPostInfo.setVoiceFile(orginPath == null?"":orginPath);
				new Thread(){
					@Override
					public void run() {
						// The network post runs off the main thread, and its result is handled
						// back on the UI thread, where the dialog can be dismissed and finish()
						// called.
						final String content = Utils.PostAddPostInfo(addPostInfo,getResources().getString(R.string.url_Community_add_Post),"post");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								myDialog.dismiss();
								try {
									JSONObject mJson = new JSONObject(content);
									// Only MsgCode 1 counts as success. Any other code, or a reply
									// that does not parse as JSON, shows the failure toast and
									// keeps the screen open for another try.
									if(mJson.getInt("MsgCode") == 1){
										MyToast.show(getApplicationContext(), "发帖成功", 0);
										setResult(RESULT_OK);
										finish();
										overridePendingTransition(R.anim.animation,R.anim.animation_right_out);
									}else{
										MyToast.show(getApplicationContext(), "发帖失败", 0);
									}
								} catch (JSONException e) {
									MyToast.show(getApplicationContext(), "发帖失败", 0);
									e.printStackTrace();
								}
							}
						});
						
					};
				}.start();
			}
		}
			break;
		}
	}


	@Override
	public void onBackPressed() {
		// Back first closes the SendTopicView panel if it is open, before any exit logic runs.
		if(sendTopicView.hasShow){
			sendTopicView.closeView();
		}else{
			// Only an attached clip or image triggers the discard prompt; a typed title or body
			// alone exits directly.
			if ((orginPath == null && imgUrl == null)) {
				MobclickAgent.onEvent(this, "BackEvent");
				Utils.hideSoftInputFromWindow(SendTopicActivity.this);
				finish();
				overridePendingTransition(R.anim.animation,R.anim.animation_right_out);
			}else{
				mCancelDialog = new CancelDialog(this);
				mCancelDialog.setCancelable(false);
				mCancelDialog.show();
			}
		}
	}
	
	/**
	 * Receives the service's broadcasts only between onStart and onStop, and mirrors the reported
	 * play state into isPlaying and the current clip view.
	 */
	private class InnerReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("com.solvito.tiku.action.CURRENT_MUSIC_CHANGED".equals(action)){
				int secondaryProgress = intent.getIntExtra("secondaryProgress", 0);
			}else if("com.solvito.tiku.action.PLAY_UPDATE_PROGRESS".equals(action)){
				int currentProgress = intent.getIntExtra("currentProgress", 0);
			}else if("com.solvito.tiku.action.PLAY_STATE".equals(action)){
				// A missing playState defaults to 3, which matches no branch and leaves the state
				// unchanged; 1, 2 and 4 map to playing, paused and stopped.
				int finalState = intent.getIntExtra("playState", 3);
				if(finalState == 1){
					isPlaying = 1;
					if(vadio != null)
						vadio.RefreshVadioView(VadioView.STATE_PLAYING);
				}else if(finalState == 2){
					isPlaying = 0;
				}else if(finalState == 4){
					isPlaying = -1;
					if(vadio != null)
						vadio.RefreshVadioView(VadioView.STATE_STOPPED);
				}
			}
		}
	}
	/**
	 * Resets only the local state to stopped; nothing is sent to the service.
	 */
	public void initMediaState(){
		isPlaying = -1;
	}
	//播放语音
	protected void play() {
		Intent intent  = new Intent();
		// From -1, a new PLAY names currentMusicPath. From 1, a PAUSE is sent, and from 0 a resume
		// PLAY without newmedia; both of these update isPlaying at once.
		if(isPlaying == -1){
			intent.putExtra("newmedia", true);
			intent.putExtra("newmediapath", currentMusicPath);
			intent.putExtra("fromanaly", false);
			intent.setAction("com.solvito.tiku.action.PLAY");
		}else if(isPlaying == 1 ){
			isPlaying = 0;
			intent.setAction("com.solvito.tiku.action.PAUSE");
		}else if(isPlaying == 0){//暂停
			isPlaying = 1;
			intent.putExtra("newmedia", false);
			intent.setAction("com.solvito.tiku.action.PLAY");
		}
		sendBroadcast(intent);
	}
	
	//停止播放
	private void stop() {
		Intent intent;
		intent = new Intent("com.solvito.tiku.action.STOP");
		sendBroadcast(intent);
		// isPlaying is reset right away rather than waiting for the service to report state 4.
		isPlaying = -1;
	}
	
	public void setDataSource(String path) {
		orginPath = path;
		// Null, empty and the literal text "null" all mean no clip, so the loaded path is cleared
		// and playback stopped. A different path replaces the loaded one after a stop, while the
		// same path leaves the player untouched.
		if(path == null || path.equals("") || path.equals("null")){
			currentMusicPath = null;
			stop();
		}else{
			if(!path.equals(currentMusicPath)){
				currentMusicPath = path;
				stop();
			}
		}
	}
	/**
	 * Full-screen prompt asking whether to discard the draft. Outside touches are ignored, and the
	 * activity also disables back-key cancel, so only the two buttons close it.
	 */
	class CancelDialog extends Dialog implements View.OnClickListener{
		TextView tvNegative,tvPositive;
		private TextView tvTitle;
		Activity content;

		public CancelDialog(Activity context) {
			super(context,R.style.upgrade_dialog);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
			setContentView(R.layout.view_cancel_dialog);
			setCanceledOnTouchOutside(false);
			this.content = context;
			findViewById();
		}
		private void findViewById(){
			tvNegative = (TextView)findViewById(R.id.btn_negative);
			tvPositive = (TextView)findViewById(R.id.btn_positive);
			tvTitle = (TextView)findViewById(R.id.text_title);
			tvNegative.setOnClickListener(this);
			tvPositive.setOnClickListener(this);
			tvTitle.setText("确定放弃当前输入吗？");
		}

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.btn_positive:	
				dismiss();
				Utils.hideSoftInputFromWindow(SendTopicActivity.this);
				// On confirm, the activity finishes and any active preview is stopped, so no clip
				// keeps playing after leaving.
				finish();
				if(isPlaying != -1){
					stop();
				}
				overridePendingTransition(R.anim.animation,R.anim.animation_right_out);
				break;
			case R.id.btn_negative:
				dismiss();
				break;
			}
		}
		
	}
}
