/*
 * Dialog that shows one badge's name and level at once, then fills in its group title, description
 * and up to three group icons fetched from the server. The caller constructs it, calls initView
 * with the list entry, then calls initData with user and badge ids, then calls show. initData
 * starts BadgeLevelRunable, which downloads and parses the detail, stores the results in
 * mBadgeInfo and mBadgeLevelInfo, and posts a code to mHandler. On success the handler hides the
 * progress bar, reveals the bottom section and calls refreshBadgeDialog to overwrite the views
 * with the fetched data.
 */
package com.solvito.tiku.community;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.BadgeInfo;
import com.solvito.tiku.info.BadgeLevelInfo;
import com.solvito.tiku.json.CommunityBadgeLevelParser;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyToast;
import com.solvito.zhaobiao.R;

import java.util.HashMap;

public class BadgeDialog extends Dialog implements View.OnClickListener{
	
	private ImageView imBadgeClose;
	private ImageView imIcon;
	private ImageView imBadgeOne;
	private ImageView imBadgeTwo;
	private ImageView imBadgeThree;
	private TextView badgeTitle;
	private TextView badgeContent;
	private TextView tvDisplayName;
	private TextView tvLevel;
	private LinearLayout linBadgeButtom;
	private ProgressBar mProgressLoading;

	private Context mContext;
	/**
	 * Written on the worker thread and read on the main thread by refreshBadgeDialog; the Success
	 * message is posted only after both are assigned.
	 */
	private BadgeInfo mBadgeInfo;
	private BadgeLevelInfo mBadgeLevelInfo;
	
	private final int Success = 0x111;
	private final int Failed = 0x222;
	
	public BadgeDialog(Context context, int theme) {
		super(context, theme);
		// The no-title feature has to be requested before setContentView, which Android enforces,
		// and the view lookups only work after the layout is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.view_badge_dialog);
		mContext = context;
	    findViewById();
	}
	
	private void findViewById() {
		imBadgeClose = (ImageView) findViewById(R.id.badge_close);
		imBadgeClose.setOnClickListener(this);
		imIcon = (ImageView)findViewById(R.id.icon);
		imBadgeOne = (ImageView)findViewById(R.id.im_badge_one);
		imBadgeTwo = (ImageView)findViewById(R.id.im_badge_two);
		imBadgeThree = (ImageView)findViewById(R.id.im_badge_three);
		badgeTitle = (TextView)findViewById(R.id.badge_title);
		badgeContent = (TextView)findViewById(R.id.badge_content);
		tvDisplayName = (TextView)findViewById(R.id.tv_display_name);
		tvLevel = (TextView)findViewById(R.id.tv_level);
		linBadgeButtom = (LinearLayout)findViewById(R.id.lin_badge_buttom);
		
		mProgressLoading = (ProgressBar) findViewById(R.id.progress_loading);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.badge_close:
			this.dismiss();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Fills name and level from the list entry so something is visible while the detail request
	 * runs; a null entry leaves the layout's defaults.
	 */
	public void initView(BadgeInfo badgeInfo) {
		if(badgeInfo != null){
			if(!badgeInfo.getBadgeUrl().equals("")){
			}
			tvDisplayName.setText(badgeInfo.getBadgeName());
			tvLevel.setText("LV"+badgeInfo.getBadgeLevel());
		}
	}
	
	/**
	 * Parameters arrive as user then badge, but the runnable takes badge then user, so the call
	 * passes them in swapped order.
	 */
	public void initData(int UserID,int BadgeId) {
		Utils.executeTask(new BadgeLevelRunable(BadgeId,UserID));
	}
	
	class BadgeLevelRunable implements Runnable{
		
		int BadgeId;
		int UserId; 
		
		
		public BadgeLevelRunable(int badgeId, int userId) {
			super();
			BadgeId = badgeId;
			UserId = userId;
		}


		@Override
		public void run() {
			String badeDetialUrl = getDetialUrl();
			Log.v("BadgeDialog", "badeDetialUrl = "+ badeDetialUrl);
			try {
				HttpDownload httpDownload = new HttpDownload(badeDetialUrl);
				String content = httpDownload.getContent();
				Log.v("BadgeDialog", "content = "+ content);
				CommunityBadgeLevelParser communityBadgeLevelParser = new CommunityBadgeLevelParser();
				// A null map from the parser counts as failure; download or parse exceptions go to
				// the catch and post the same code.
				HashMap<String, Object> hashMap = communityBadgeLevelParser.parser(content);
				if (hashMap == null) {
					
					mHandler.sendEmptyMessage(Failed);
				}else{
					mBadgeInfo = (BadgeInfo) hashMap.get("BadgeInfo");
					mBadgeLevelInfo = (BadgeLevelInfo) hashMap.get("BadgeLevelInfo");
					mHandler.sendEmptyMessage(Success);
				}
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(Failed);
			}
		}
		
		
		private String getDetialUrl(){
			// The pattern gets the badge id first and the user id second, so badge 7 for user 12
			// fills the two placeholders with 7 then 12.
			return String.format(mContext.getString(R.string.url_community_badge_level),BadgeId,UserId);
		}
		
	}
	
	/**
	 * Built while the dialog is constructed in the activity's item click callback on the main
	 * thread, so the view updates in handleMessage happen there.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case Success:
				mProgressLoading.setVisibility(View.GONE);
				linBadgeButtom.setVisibility(View.VISIBLE);
				refreshBadgeDialog();
				break;
			// On failure the progress bar is hidden but the bottom section is not made visible, so
			// only the name and level from initView remain.
			case Failed:
				mProgressLoading.setVisibility(View.GONE);
				MyToast.show(mContext, "徽章等级详情信息加载失败", 1000);
				break;
			}
		}
	};

	protected void refreshBadgeDialog() {
		if(mBadgeInfo != null){
			// An empty URL string means there is no icon, so no load is started; the same check
			// guards each of the three group icons.
			if(!mBadgeInfo.getBadgeUrl().equals("")){
				ExamApplication.imageLoader.displayImage(mBadgeInfo.getBadgeUrl(), imIcon);
			}
			tvDisplayName.setText(mBadgeInfo.getBadgeName());
			tvLevel.setText("LV"+mBadgeInfo.getBadgeLevel());
		}
		
		// Either object may be absent from the parser's map, so each block is checked and applied
		// on its own.
		if(mBadgeLevelInfo != null){
			badgeTitle.setText(mBadgeLevelInfo.getBadgeGroupName());
			badgeContent.setText(mBadgeLevelInfo.getBadgeGroupIntro());
			if(!mBadgeLevelInfo.getBadgeGroupIcon1().equals("")){
				ExamApplication.imageLoader.displayImage(mBadgeLevelInfo.getBadgeGroupIcon1(), imBadgeOne);
			}
			if(!mBadgeLevelInfo.getBadgeGroupIcon2().equals("")){
				ExamApplication.imageLoader.displayImage(mBadgeLevelInfo.getBadgeGroupIcon2(), imBadgeTwo);
			}
			if(!mBadgeLevelInfo.getBadgeGroupIcon3().equals("")){
				ExamApplication.imageLoader.displayImage(mBadgeLevelInfo.getBadgeGroupIcon3(), imBadgeThree);
			}
		}
	}

}
