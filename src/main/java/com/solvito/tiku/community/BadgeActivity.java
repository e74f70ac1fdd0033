/*
 * Shows a grid of the badges earned by the user whose id arrives in the "UserID" intent extra, and
 * opens a detail dialog for a tapped badge. onCreate binds views, reads the user id, installs the
 * click listener and then starts loading. That order matters because the loader and the click
 * listener use the grid, dialog and id set up before them. BadgeListRunnable is handed to
 * Utils.executeTask, downloads and parses the list, and posts either the list or an error code to
 * mHandler. mHandler replaces mList and refreshes BadgeAdapter, and clicks read mList by position,
 * so they see whichever list was last loaded.
 */
package com.solvito.tiku.community;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.activity.BaseActivity;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.BadgeInfo;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;
import com.solvito.tiku.view.MyToast;
import com.solvito.zhaobiao.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BadgeActivity extends BaseActivity implements View.OnClickListener{
	
	private CheckedTextView mCheckeLeft;
	private CheckedTextView mTitleBar;
	private GridView mGridView;
	/**
	 * Target user of the request; it is -1 when the launching intent has no "UserID" extra, and
	 * that -1 is formatted into the request URL unchanged.
	 */
	private int mUserID;
	private MyDialog mMyDialog;
	
	private List<BadgeInfo> mList;
	private BadgeAdapter mBadgeAdapter;
	
	private BadgeDialog mBadgeDialog;
	
	/**
	 * Message codes shared by BadgeListRunnable and mHandler; they only need to differ from each
	 * other.
	 */
	private final int Success = 0x111;
	private final int Erro = 0x222;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_badge);
		
		findViewById();
		initMember();
		gridViewOnClickItem();
		initData();
	}
	
	private void findViewById() {
		mCheckeLeft = (CheckedTextView) findViewById(R.id.checked_left);
		mTitleBar = (CheckedTextView) findViewById(R.id.title_bar);
		
		mGridView = (GridView) findViewById(R.id.gridview);
		
		mCheckeLeft.setOnClickListener(this);
		mTitleBar.setText("徽章成就");
	}
	
	private void initMember() {
		
		mMyDialog = new MyDialog(this, R.style.dialog, true);
		mMyDialog.setTextTip("正在加载");
		
		mUserID = getIntent().getIntExtra("UserID", -1);
	}
	
	private void initData() {
		mList = new ArrayList<BadgeInfo>();
		mBadgeAdapter = new BadgeAdapter();
		mGridView.setAdapter(mBadgeAdapter);
		
		// The loading dialog stays up until mHandler receives a message with either code, since
		// both branches dismiss it.
		mMyDialog.show();
		Utils.executeTask(new BadgeListRunnable());
	}
	
	
	private void gridViewOnClickItem() {
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int postion,
					long id) {
				
				// The position maps straight into mList because the adapter serves the same list
				// in the same order. A new dialog is built for each tap, given the list entry for
				// an immediate name and level, then given the ids it uses to fetch level details.
				BadgeInfo badgeInfo = mList.get(postion);
				
				mBadgeDialog = new BadgeDialog(BadgeActivity.this,R.style.upgrade_dialog);
				mBadgeDialog.initView(badgeInfo);
				mBadgeDialog.initData(mUserID,badgeInfo.getBadgeId());
				mBadgeDialog.show();
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checked_left:
			onBackPressed();
			break;

		default:
			break;
		}
	}
	
	class BadgeAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder viewHoder;
			if(convertView==null){
				// The holder is stored as the view's tag so that recycled rows skip the
				// findViewById lookups.
				convertView = LayoutInflater.from(BadgeActivity.this).inflate(R.layout.adapter_badge_item,null);
				viewHoder = new ViewHolder();
				viewHoder.ImIcon = (ImageView) convertView.findViewById(R.id.icon);
				viewHoder.TvLevel = (TextView) convertView.findViewById(R.id.tv_level);
				viewHoder.TvDisplayName = (TextView) convertView.findViewById(R.id.tv_display_name);
				
				convertView.setTag(viewHoder);
			}else{
				viewHoder = (ViewHolder) convertView.getTag();
			}
			
			BadgeInfo badgeInfo = mList.get(position);
			// A badge with level 3 shows "LV3"; a missing BadgeLevel field was parsed by optInt as
			// 0 and shows "LV0".
			viewHoder.TvLevel.setText("LV"+badgeInfo.getBadgeLevel());//徽章等级
			viewHoder.TvDisplayName.setText(badgeInfo.getBadgeName());//徽章名称
			// A missing BadgeUrl was parsed by optString as an empty string, and then no image
			// request is made for this row.
			if(!badgeInfo.getBadgeUrl().equals("")){
				ExamApplication.imageLoader.displayImage(badgeInfo.getBadgeUrl(), viewHoder.ImIcon,Utils.options,new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						loadedImage.getWidth();
						loadedImage.getHeight();
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						
					}
				});
			}
			return convertView;
		}
	}
	
	class ViewHolder {
		ImageView ImIcon;
		TextView TvDisplayName;
		TextView TvLevel;
	}
	
	/**
	 * Created on the main thread along with the activity, so handleMessage runs there and is the
	 * only place mList and the views are changed after loading.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case Success:
				
				
				mMyDialog.dismiss();
				List<BadgeInfo> BadgeInfoList = (List<BadgeInfo>) msg.obj;
				// A null list gets the same failure toast as an error; an empty list clears the
				// grid.
				if(BadgeInfoList != null){
					mList.clear();
					mList.addAll(BadgeInfoList);
					mBadgeAdapter.notifyDataSetChanged();
				}else{
					MyToast.show(BadgeActivity.this, "数据加载失败", 10);
				}
				break;
			case Erro:
				
				mMyDialog.dismiss();
				MyToast.show(BadgeActivity.this, "数据加载失败", 10);
				break;
			}
		}
	};
	
	class BadgeListRunnable implements Runnable{

		@Override
		public void run() {
			String badgeUrl = getBadgeListUrl();
			Log.v("BadgeActivity", "badgeUrl = "+ badgeUrl);
			try {
				HttpDownload httpDownload = new HttpDownload(badgeUrl);
				String content = httpDownload.getContent();
				Log.v("BadgeActivity", "content = "+ content);
				JSONObject jsonObject = new JSONObject(content);
				// Only S equal to 1 counts as success; any other value, including a missing S read
				// by optInt as 0, posts the error code.
				if(jsonObject.optInt("S") == 1){
					// getJSONArray throws when BadgeList is absent or not an array. That falls to
					// the catch and posts the error code, just like a download or parse failure.
					JSONArray jsonArray = jsonObject.getJSONArray("BadgeList");
					List<BadgeInfo> list = new ArrayList<BadgeInfo>();
					for(int i=0;i<jsonArray.length();i++){
						JSONObject jsonObjectBadge = jsonArray.getJSONObject(i);
						BadgeInfo badgeInfo = new BadgeInfo();
						badgeInfo.setBadgeId(jsonObjectBadge.optInt("BadgeId"));
						badgeInfo.setBadgeLevel(jsonObjectBadge.optInt("BadgeLevel"));
						badgeInfo.setBadgeName(jsonObjectBadge.optString("BadgeName"));
						badgeInfo.setBadgeUrl(jsonObjectBadge.optString("BadgeUrl"));
						
						list.add(badgeInfo);
					}
					// The list is built fully on this thread and handed over in msg.obj, leaving
					// mList itself untouched here.
					Message msg = new Message();
					msg.what = Success;
					msg.obj = list;
					mHandler.sendMessage(msg);
					
				}else{
					mHandler.sendEmptyMessage(Erro);
				}

			} catch (Exception e) {
				
				mHandler.sendEmptyMessage(Erro);
				e.printStackTrace();
			}
		}
		
		
		private String getBadgeListUrl(){
			// The resource string is a format pattern whose placeholder takes the user id, for
			// example -1 when no extra was given.
			return String.format(getString(R.string.url_community_badge_list),mUserID);
		}
	}
}
