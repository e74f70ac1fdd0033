/*
 * Records a voice clip with a tap-to-start, tap-to-stop button and passes the file path and
 * duration to a MyTouch callback. A tap while not recording builds an AudioRecorder, deletes the
 * old my/voice.amr under external storage, starts recording and launches a thread that every 200
 * ms adds 0.2 s to recodeTime, samples the amplitude and posts to a Handler that swaps the button
 * image and updates the popup timer. Recording ends on a second tap, when the thread reaches
 * MAX_TIME, or through closeView. Each of these stops the recorder, re-enables listViews and
 * either warns that the clip is too short or shows the playback row. RECODE_STATE, recodeTime and
 * voiceValue are shared between the UI thread and that polling thread.
 */
package com.solvito.tiku.activity;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.tiku.community.AudioRecorder;
import com.solvito.tiku.inter.MyTouch;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.CustomViewPager;
import com.solvito.tiku.view.VadioView;
import com.solvito.zhaobiao.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class VoiceFragment2 extends Fragment{
	private int MAX_TIME = 120;    //最长录制时间，单位秒，0为无时间限制
	private int MIX_TIME = 2;     //最短录制时间，单位秒，0为无时间限制
	private int RECORD_NO = 0; //不在录音
	public int RECORD_ING = 1; //正在录音
	private int RECODE_ED = 2;
	/**
	 * Holds RECORD_NO, RECORD_ING or RECODE_ED and starts at 0, which equals RECORD_NO. The click
	 * handlers write it and the loop in ImgThread reads it to decide when to stop.
	 */
	public int RECODE_STATE = 0;
	private float recodeTime = 0; //录音时长，如果录音未开始，则为0
	private double voiceValue = 0.0; //麦克风获取的音量值
	private ImageView dialog_img;
	private MediaPlayer mediaPlayer;
	/**
	 * Stays null until a clip of at least the minimum length ends, then holds the absolute path
	 * from getAmrPath; the re-record button and clear set it back to null.
	 */
	private String path = null;
	public AudioRecorder mRecorder;
	private Button mBtnPress,mBtnRePress;
	private Thread recordThread;
	private PopupWindow popupWindow;
	private TextView mTvPopTime;
	private VadioView mVadio;
	private LinearLayout mLinearVadio;
	private MyTouch myTouch;
	private ImageView mIvRed;
	private TextView mTvInfo;
	public CustomViewPager mViewPager;
	public Button mBtnDirection;
	/**
	 * Views disabled while recording and enabled again on every path that stops recording or fails
	 * to start.
	 */
	private ArrayList<View> listViews;
	
	/**
	 * Supplies the objects the click handlers use. Call it before the user can tap, because the
	 * handlers use these fields without null checks.
	 */
	public void init(CustomViewPager mViewPager,MyTouch myTouch,ImageView mIvRed,ArrayList<View> listViews){
		this.mViewPager = mViewPager;
		this.myTouch = myTouch;
		this.mIvRed = mIvRed;
		this.listViews = listViews;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.item_voice1, null);
		mTvInfo = (TextView) view.findViewById(R.id.tv_info);
		mBtnDirection = (Button) view.findViewById(R.id.direction);
		mBtnPress = (Button) view.findViewById(R.id.press);
		mBtnRePress = (Button) view.findViewById(R.id.repress);
		mBtnRePress.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mLinearVadio.setVisibility(View.GONE);
				mBtnPress.setVisibility(View.VISIBLE);
				mTvInfo.setVisibility(View.VISIBLE);
				mBtnDirection.setVisibility(View.VISIBLE);
				// Clearing the field first means myTouch.down receives null, so the receiver is
				// told there is no clip any more.
				VoiceFragment2.this.path = null;
				myTouch.down(mVadio,path);
				mIvRed.setVisibility(View.GONE);
			}
		});
		mLinearVadio = (LinearLayout) view.findViewById(R.id.ll_vadio);
		mVadio = (VadioView) view.findViewById(R.id.community_vadio);
		mVadio.setVadioTime(100);
		mVadio.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				myTouch.down(mVadio,path);
			}
		});
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		mBtnDirection.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Switches to page 0 only when nothing is recording, so the pager cannot leave
				// this page mid-recording.
				if(mRecorder == null || !(RECODE_STATE == RECORD_ING)){
					mViewPager.setCurrentItem(0);
				}
			}
		});
		recordOnTouchListener();
	}

	//按下语音录制按钮时
	private void recordOnTouchListener(){
		mBtnPress.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Runs on every tap, whether it starts or stops a recording.
				myTouch.down();
					
				if (RECODE_STATE != RECORD_ING) {
					showPopupWindow(mBtnPress);
					for(int i = 0; i < listViews.size();i++){
						listViews.get(i).setEnabled(false);
					}
										
					// Each recording gets a new recorder; the previous one is only replaced, not
					// reused.
					mRecorder = new AudioRecorder("voice"); // 初始化录音对象
					
					// Removes the previous clip at the fixed path before the new recording starts.
					scanOldFile();
					// The state is set before start() so the polling thread started below sees
					// RECORD_ING. If start() throws (a busy microphone throws a RuntimeException),
					// the state and the pages are reset.
					RECODE_STATE = RECORD_ING;
					try {
						mRecorder.start();// 准备并开始录音
					} catch (Exception e) {
						e.printStackTrace();
						RECODE_STATE = RECORD_NO;
						if(popupWindow != null && popupWindow.isShowing()){
							popupWindow.dismiss();
						}
						for(int i = 0; i < listViews.size();i++){
							listViews.get(i).setEnabled(true);
						}
						return;
					}
					mTvInfo.setText("正在录音");
					mythread();
				} else if (RECODE_STATE == RECORD_ING) { //正在录音，结束录音
					if(popupWindow != null && popupWindow.isShowing()){
						popupWindow.dismiss();
					}
					for(int i = 0; i < listViews.size();i++){
						listViews.get(i).setEnabled(true);
					}
					// Restores the idle image, since setDialogImage replaced the background during
					// recording.
					mBtnPress.setBackgroundResource(R.drawable.click_voice_unbegin);
					// Leaving RECORD_ING here, before stop(), ends the while loop in ImgThread and
					// stops it sampling the amplitude.
					RECODE_STATE = RECODE_ED;
					try {
						mRecorder.stop();
						voiceValue = 0.0;
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					// With MIX_TIME 2, a tap after seven ticks (recodeTime about 1.4) shows the
					// warning and returns to RECORD_NO, so the next tap starts a new recording and
					// path keeps its old value.
					if(recodeTime < MIX_TIME) {
						showWarnToast();	
						mTvInfo.setText("点击录音");
						RECODE_STATE = RECORD_NO;
					} else {
						mTvInfo.setText("点击录音");
						Log.v("addPost", "amrPath = "+getAmrPath());
						path = getAmrPath();
						mLinearVadio.setVisibility(View.VISIBLE);
						mBtnPress.setVisibility(View.GONE);
						mTvInfo.setVisibility(View.GONE);
						// The duration is cut to whole seconds: 3.8 is sent as 3.
						myTouch.sendTime(mVadio,(int) recodeTime);
						
						mIvRed.setVisibility(View.VISIBLE);
						mBtnDirection.setVisibility(View.GONE);
						myTouch.sendAudio(path);
					}
					
				}
				
		}});
	}
	
	/**
	 * Deletes the file at the same fixed path that getAmrPath returns. The result of delete() is
	 * ignored.
	 */
	void scanOldFile() {	//删除旧的录音文件
		File file = new File(Environment.getExternalStorageDirectory(),
				"my/voice.amr");		

		if (file.exists())
			file.delete();
	}
	
	/**
	 * Builds the toast's view in code: an image above white 14 sp text, centred on a background
	 * drawable.
	 */
	void showWarnToast() { //录音时间太短时警告框
		Toast toast = new Toast(getActivity());
		LinearLayout linearLayout = new LinearLayout(getActivity());
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setPadding(20, 20, 20, 20);

		// 定义一个ImageView  
		ImageView imageView = new ImageView(getActivity()); 
		imageView.setImageResource(R.drawable.voice_to_short);
		TextView mTv = new TextView(getActivity());
		mTv.setText("时间太短   录音失败");
		mTv.setTextSize(14);
		mTv.setTextColor(Color.WHITE);
		
		linearLayout.addView(imageView);
		linearLayout.addView(mTv);
		linearLayout.setGravity(Gravity.CENTER);//内容居中  
		linearLayout.setBackgroundResource(R.drawable.record_bg);//设置布局的背景  

		toast.setView(linearLayout);// 显示自定义的布局
		toast.setGravity(Gravity.CENTER, 0, 0);// toast在屏幕中间显示

		toast.show();

	}
	
	//获取amr录音文件路径
	private String getAmrPath() { 
		File file = new File(Environment.getExternalStorageDirectory(),"my/voice.amr");
		return (file.getAbsolutePath());
	}
	
	/**
	 * Starts a new thread running ImgThread for each recording. The thread ends when RECODE_STATE
	 * leaves RECORD_ING.
	 */
	void mythread() {
		recordThread = new Thread(ImgThread);
		recordThread.start();
	}

	// 获取话筒音量的线程
	private Runnable ImgThread = new Runnable() {
		public void run() {
			recodeTime = 0.0f;
			// Each pass sleeps 200 ms and adds 0.2, so recodeTime reaches MAX_TIME 120 after
			// roughly 600 passes.
			while (RECODE_STATE == RECORD_ING) {
				// Once the limit is reached, message 0 is sent on every pass without sleeping
				// until the handler changes RECODE_STATE. Later 0 messages do nothing because case
				// 0 checks the state first.
				if (recodeTime >= MAX_TIME && MAX_TIME != 0) {
					imgHandle.sendEmptyMessage(0);
				} else {
					try {
						Thread.sleep(200);
						recodeTime += 0.2;
						// The state may change during the sleep, so it is checked again before the
						// recorder is read.
						if (RECODE_STATE == RECORD_ING) {
							voiceValue = mRecorder.getAmplitude();
							imgHandle.sendEmptyMessage(1);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// Made with no Looper argument as a field initializer, so it uses the Looper of the thread
		// that builds the fragment, and handleMessage runs there, not on recordThread.
		Handler imgHandle = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					if (RECODE_STATE == RECORD_ING) {
						if(popupWindow != null && popupWindow.isShowing()){
							popupWindow.dismiss();
						}
						for(int i = 0; i < listViews.size();i++){
							listViews.get(i).setEnabled(true);
						}
						mBtnPress.setBackgroundResource(R.drawable.click_voice_unbegin);
						RECODE_STATE = RECODE_ED;
						try {
							mRecorder.stop();
							voiceValue = 0.0;
						} catch (IOException e) {
							e.printStackTrace();
						}
						// Case 0 runs only after recodeTime has reached MAX_TIME (120), so with
						// these values this test is false and the clip is kept.
						if(recodeTime < 1) {
							showWarnToast();	
							mTvInfo.setText("点击录音");
							RECODE_STATE = RECORD_NO;
						} else {
							mTvInfo.setText("点击录音");
							Log.v("addPost", "amrPath = "+getAmrPath());
							path = getAmrPath();
							mLinearVadio.setVisibility(View.VISIBLE);
							mBtnPress.setVisibility(View.GONE);
							mBtnDirection.setVisibility(View.GONE);
							myTouch.sendTime(mVadio,(int) recodeTime);
							mTvInfo.setVisibility(View.GONE);
							mIvRed.setVisibility(View.VISIBLE);
							myTouch.sendAudio(path);
						}
					}
					break;
				case 1:
					setDialogImage();
					break;
				default:
					break;

				}
			}
		};
	};

	/**
	 * Turns the last amplitude into one of fourteen button images. For example, 300 selects image
	 * 02. A value exactly on a boundary, such as 400.0, matches no branch, so the previous image
	 * stays.
	 */
	void setDialogImage() {
		if (voiceValue < 200.0) {
			mBtnPress.setBackgroundResource(R.drawable.rrecord_animate_01);
		} else if (voiceValue > 200.0 && voiceValue < 400) {
			mBtnPress.setBackgroundResource(R.drawable.rrecord_animate_02);
		} else if (voiceValue > 400.0 && voiceValue < 800) {
			mBtnPress.setBackgroundResource(R.drawable.rrecord_animate_03);
		} else if (voiceValue > 800.0 && voiceValue < 1600) {
			mBtnPress.setBackgroundResource(R.drawable.rrecord_animate_04);
		} else if (voiceValue > 1600.0 && voiceValue < 3200) {
			mBtnPress.setBackgroundResource(R.drawable.rrecord_animate_05);
		} else if (voiceValue > 3200.0 && voiceValue < 5000) {
			mBtnPress.setBackgroundResource(R.drawable.rrecord_animate_06);
		} else if (voiceValue > 5000.0 && voiceValue < 7000) {
			mBtnPress.setBackgroundResource(R.drawable.rrecord_animate_07);
		} else if (voiceValue > 7000.0 && voiceValue < 10000.0) {
			mBtnPress.setBackgroundResource(R.drawable.rrecord_animate_08);
		} else if (voiceValue > 10000.0 && voiceValue < 14000.0) {
			mBtnPress.setBackgroundResource(R.drawable.rrecord_animate_09);
		} else if (voiceValue > 14000.0 && voiceValue < 17000.0) {
			mBtnPress.setBackgroundResource(R.drawable.rrecord_animate_010);
		} else if (voiceValue > 17000.0 && voiceValue < 20000.0) {
			mBtnPress.setBackgroundResource(R.drawable.rrecord_animate_011);
		} else if (voiceValue > 20000.0 && voiceValue < 24000.0) {
			mBtnPress.setBackgroundResource(R.drawable.rrecord_animate_012);
		} else if (voiceValue > 24000.0 && voiceValue < 28000.0) {
			mBtnPress.setBackgroundResource(R.drawable.rrecord_animate_013);
		} else if (voiceValue > 28000.0 ) {
			mBtnPress.setBackgroundResource(R.drawable.rrecord_animate_014);
		}
		// mTvPopTime is set only once showPopupWindow has run.
		if(mTvPopTime != null) {
			mTvPopTime.setText(timeFormat((int)recodeTime));
		}
		
	}
	
	/**
	 * Splits seconds into minutes and seconds without zero-padding: 75 gives 1'15" and 65 gives
	 * 1'5", while 9 gives 9".
	 */
	private String timeFormat(int vadioTime) {
		int mm = vadioTime / 60;
		int ss = vadioTime % 60;
		String timeFormat = "";
		if(mm > 0){
			timeFormat = mm + "'" + ss + "\"";
		}else{
			timeFormat =  ss + "\"";
		}
		return timeFormat;
	}
	
	/**
	 * Stops a running recording from outside the fragment with the same steps as a second tap, but
	 * without calling myTouch.down(). It does nothing unless a recorder exists and is recording.
	 */
	public void closeView(){
		if (mRecorder != null && RECODE_STATE == RECORD_ING) { //正在录音，结束录音
			if(popupWindow != null && popupWindow.isShowing()){
				popupWindow.dismiss();
			}
			for(int i = 0; i < listViews.size();i++){
				listViews.get(i).setEnabled(true);
			}
			mBtnPress.setBackgroundResource(R.drawable.click_voice_unbegin);
			RECODE_STATE = RECODE_ED;
			try {
				mRecorder.stop();
				voiceValue = 0.0;
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			if(recodeTime < MIX_TIME) {
				showWarnToast();	
				mTvInfo.setText("点击录音");
				RECODE_STATE = RECORD_NO;
			} else {
				mTvInfo.setText("点击录音");
				Log.v("addPost", "amrPath = "+getAmrPath());
				path = getAmrPath();
				mLinearVadio.setVisibility(View.VISIBLE);
				mBtnPress.setVisibility(View.GONE);
				mTvInfo.setVisibility(View.GONE);
				myTouch.sendTime(mVadio,(int) recodeTime);
				mIvRed.setVisibility(View.VISIBLE);
				mBtnDirection.setVisibility(View.GONE);
				myTouch.sendAudio(path);
			}
			
		}
	}
	
	//  显示popupwindow
	private void showPopupWindow(View v) {
		View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_voice_window, null);
		// Sized 64 by 37 dp. It is built focusable and then set to not focusable.
		popupWindow = new PopupWindow(contentView, Utils.dip2px(getActivity(), 64), Utils.dip2px(getActivity(), 37), true);
		mTvPopTime = (TextView)contentView.findViewById(R.id.tv_time);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setFocusable(false);
		
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		
		// Centres the popup above v, with its bottom edge at v's top. For a button at x 100 that
		// is 300 px wide and a 128 px popup, x is 100 + (300 - 128) / 2 = 186.
		popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0] + (v.getWidth() - popupWindow.getWidth())/2, location[1] - popupWindow.getHeight());
	}
	
	/**
	 * Does the same reset as the re-record button, and does nothing before onCreateView has set
	 * mLinearVadio.
	 */
	public void clear(){
		if(mLinearVadio != null){
			mLinearVadio.setVisibility(View.GONE);
			mBtnPress.setVisibility(View.VISIBLE);
			mTvInfo.setVisibility(View.VISIBLE);
			mBtnDirection.setVisibility(View.VISIBLE);
			path = null;
			myTouch.down(mVadio,path);
			mIvRed.setVisibility(View.GONE);
		}
	}
}
