/*
 * Shows the signed-in user's notices in a list. The notices are fetched from a server on a
 * background thread and then merged into a shared list on the UI thread. onCreate either sends the
 * user to phone login or builds the screen, the progress dialog, the confirm-clear dialog and the
 * adapter, and it starts TotalNotify only when the network is up. Tapping a row opens
 * NotificationInfoActivity for a result, which either removes that notice or marks it read.
 * Clearing all notices goes through CancelDialog and then TotalNotifyDelAll, and back navigation
 * depends on whether a "Flag" extra was supplied.
 */
package com.solvito.tiku.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.config.VersionConfig;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.AccountInfo;
import com.solvito.tiku.info.AppNotice;
import com.solvito.tiku.util.ActivityLogoutUtils;
import com.solvito.tiku.util.ConfigExam;
import com.solvito.tiku.util.MySharedPreferences;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;
import com.solvito.tiku.view.MyToast;
import com.solvito.zhaobiao.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationMessageActivity extends BaseActivity implements OnClickListener {
	private LayoutInflater inflater = null;
	private AppAdapter adapter = null;
	/**
	 * Backing data for the adapter. It is created in onCreate and is changed only in UI callbacks
	 * or inside runOnUiThread blocks, so the adapter never sees a half-updated list.
	 */
	private List<AppNotice> list = null;
	private MyDialog mMyDialog;
	/**
	 * The "Flag" extra from the launching intent. A non-null value lets the screen open without
	 * login and also changes what onBackPressed does.
	 */
	private Object mFlag = null;
	private CheckedTextView mCheckedLeft;
	private CheckedTextView mCheckedTitleBar;
	private ListView listView;
	private TextView mTvDelete;
	private CancelDialog mCancelDialog;
	
	/**
	 * Request code for the detail screen; onActivityResult acts only on results that carry it.
	 */
	protected int TO_INFO = 17;
	
	/**
	 * Position of the last tapped row, used when the detail screen returns 111. It is -1 until a
	 * row is tapped.
	 */
	private int startId = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onEvent(this, "Notification");
		if(getIntent().getExtras() != null)
		{
			mFlag = getIntent().getExtras().get("Flag");
		}
		
		// The screen opens only with a flag or a login. Otherwise it redirects and finishes, and
		// because the else branch is skipped, list, adapter and the dialogs stay null.
		if ((mFlag == null && !ExamApplication.getLogined()))
		{
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), LoginPhoneActivity.class);
			startActivity(intent);
			finish();
		}
		else
		{
			if(ConfigExam.bNightMode){
				setContentView(com.solvito.zhaobiao.R.layout.activity_notify_night);
			}else{
				setContentView(com.solvito.zhaobiao.R.layout.activity_notify);
			}
			findViewById();
			initView();
			
			// One dialog serves as both the loading and the deleting progress indicator; its tip
			// text is swapped before each use.
			mMyDialog = new MyDialog(this, R.style.dialog, true);
			mMyDialog.setTextTip(getString(R.string.delete_data));
			mCancelDialog = new CancelDialog(this);
			mCancelDialog.setCancelable(false);
			
			list = new ArrayList<AppNotice>();
			inflater = getLayoutInflater();
			adapter = new AppAdapter();
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
					Intent intent = new Intent(NotificationMessageActivity.this,NotificationInfoActivity.class);
					Bundle bundle = new Bundle();
					// The tapped notice is passed as a Serializable under "msg", and the detail
					// screen's result is read back under the same key.
					bundle.putSerializable("msg", list.get(arg2));
					intent.putExtras(bundle);
					// Saved before launching so that the 111 result branch knows which row to
					// update.
					startId = arg2;
					startActivityForResult(intent, TO_INFO);
				    overridePendingTransition(R.anim.animation_right_in,R.anim.animation);
				}
			});

			// When offline, the empty panel is shown and no download starts, so the list stays
			// empty.
			if (!Utils.isNetConnected(this)) {
				MyToast.show(this,R.string.no_net_work_message,0);
				findViewById(R.id.ll_emptynotify).setVisibility(View.VISIBLE);
				((TextView)(findViewById(R.id.tv_notify))).setText("无网络连接");
			} else {
				// The dialog is shown before the task starts; TotalNotify dismisses it on both
				// success and failure.
				mMyDialog.show();
				mMyDialog.setTextTip(getResources().getString(R.string.tip_areaexam_loading));
				Utils.executeTask(new TotalNotify());
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityLogoutUtils.getInstance().remove(this);
	}

	private void findViewById() {
		mCheckedLeft = (CheckedTextView) findViewById(R.id.checked_left);
		mCheckedTitleBar = (CheckedTextView) findViewById(R.id.title_bar);
		listView = (ListView)findViewById(R.id.lv_list);
		mTvDelete = (TextView) findViewById(R.id.notify_delete);
		mCheckedTitleBar.setText("通知");
	}

	public void initView(){
		mCheckedLeft.setOnClickListener(this);
		mTvDelete.setVisibility(View.VISIBLE);
		mTvDelete.setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.checked_left:
			onBackPressed();
			break;
		case R.id.notify_delete:
			// With no notices, the confirm dialog is never shown.
			if (list.size() == 0) {
				MyToast.show(getApplicationContext(), "没有任何通知", 0);
			} else {
				mCancelDialog.show();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
    public void onBackPressed()
    {
		// In the flag case, unread notices (IsRead == 0) are counted into the account info. For
		// example, IsRead values 0, 1, 0 give notify_number 2.
		if (mFlag != null)
		{
			MobclickAgent.onEvent(this, "BackEvent");
			Intent intent = getIntent();
			int count = 0;
			for (int i = 0; i < list.size(); i++) 
			{
				if (list.get(i).IsRead == 0) 
				{
					count ++;
				}
			}
			AccountInfo accountInfo = ExamApplication.getAccountInfo();
			accountInfo.notify_number = count;
			ExamApplication.setAccountInfo(accountInfo);
		}
		else
		{
			if (!ExamApplication.getLogined()) 
			{
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), LoginPhoneActivity.class);
				startActivity(intent);
			} 
			else 
			{
				// An empty stored "isMainLive" value starts MainActivity before this screen
				// finishes.
				String flag = MySharedPreferences.getMySharedPreferences(this).getValue("isMainLive", "");
				if ("".equals(flag))
				{
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), MainActivity.class);
					startActivity(intent);
				}
			}
		}
	
		// Every branch reaches this point, closing the screen with the slide-out transition.
		finish();
		overridePendingTransition(R.anim.animation, R.anim.animation_right_out);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == TO_INFO && resultCode == RESULT_OK) {
			// Removes the notice returned under "msg", then shows or hides the empty panel based
			// on the remaining size.
			list.remove(data.getExtras().get("msg"));
			if (list.size() == 0) {
				findViewById(R.id.ll_emptynotify).setVisibility(View.VISIBLE);
				((TextView)(findViewById(R.id.tv_notify))).setText("暂无通知");
			} else {
				findViewById(R.id.ll_emptynotify).setVisibility(View.GONE);
			}
			adapter.notifyDataSetChanged();
		} else if (requestCode == TO_INFO && resultCode == 111) {
			list.get(startId).IsRead = 1;
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Reads the activity's list directly, so every change to list must be followed by
	 * notifyDataSetChanged.
	 */
	private class AppAdapter extends BaseAdapter {
		ViewHolder holder = null;

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View convertView, ViewGroup arg2) {
			AppNotice app = list.get(arg0);
			// A row view is inflated only when no recycled view is offered. The night or day
			// layout is chosen, and the holder is cached in the view's tag.
			if (convertView == null) {
				if(ConfigExam.bNightMode)
					convertView = inflater.inflate(R.layout.view_notify_night, null);
				else
					convertView = inflater.inflate(R.layout.view_notify, null);
				
				holder = new ViewHolder();
				holder.iv_Icon = (ImageView) convertView.findViewById(R.id.iv_icon);
				holder.tv_Title = (TextView) convertView.findViewById(R.id.tv_app);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_Title.setText(app.MsgName);
			// The icon is visible for unread notices and INVISIBLE otherwise, which keeps row
			// alignment unchanged.
			if (app.IsRead == 0) {
				holder.iv_Icon.setVisibility(View.VISIBLE);
				((TextView)(findViewById(R.id.tv_notify))).setText("暂无通知");
			} else {
				holder.iv_Icon.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
	}

	class ViewHolder {
		ImageView iv_Icon;
		TextView tv_Title;
	}
	
	/**
	 * Full-screen confirmation dialog. It cannot be dismissed by back or by an outside touch, so
	 * one of its two buttons must be pressed.
	 */
	class CancelDialog extends Dialog implements android.view.View.OnClickListener {
		TextView tvNegative, tvPositive;
		Activity content;

		public CancelDialog(Activity context) {
			super(context, R.style.upgrade_dialog);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			if(ConfigExam.bNightMode){
				setContentView(R.layout.view_cancel_dialog_night);
			}else{
				setContentView(R.layout.view_cancel_dialog);
			}
			((TextView)findViewById(R.id.text_title)).setText("确定要清空消息？");
			setCanceledOnTouchOutside(false);
			this.content = context;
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
			switch(v.getId()){
			// The progress dialog is shown first, then the confirmation is dismissed, and the
			// delete request runs off the UI thread.
			case R.id.btn_positive:
				mMyDialog.show();
				mMyDialog.setTextTip(getResources().getString(R.string.delete_data));
				mCancelDialog.dismiss();
				Utils.executeTask(new TotalNotifyDelAll());
				break;
			case R.id.btn_negative:
				mCancelDialog.dismiss();
				break;
			default:
				break;
			}
		}
	}
	
	class TotalNotify implements Runnable {
		/**
		 * Fills the resource URL template with the user id and subject parent, then appends the
		 * secure code to the end.
		 */
		private String getPaperAllFastList(String Md5) {
			String URL = String.format(getString(R.string.url_noticelist_download),ExamApplication.getAccountInfo().userId,VersionConfig.getSubjectParent(NotificationMessageActivity.this));
			URL += Md5;
			return URL;
		}

		public void run() {
			// 生成验证串
			String Md5 = Utils.buildSecureCode("GetAppNoticeListV2");
			String URL = getPaperAllFastList(Md5);

			HttpDownload downloader;
			try {
				downloader = new HttpDownload(URL);
				// Expects GetAppNoticeListV2Result.EntityList in the response. A missing key, bad
				// JSON or a network error falls through to the catch block.
				JSONArray jarr = new JSONObject(downloader.getContent()).getJSONObject("GetAppNoticeListV2Result").getJSONArray("EntityList");
				// Rows are parsed into a local list first and only appended to the shared list on
				// the UI thread.
				final List<AppNotice> loaded = new ArrayList<AppNotice>();
				for (int i = 0; i < jarr.length(); i++) {
					JSONObject jobj = jarr.getJSONObject(i);
					AppNotice app = new AppNotice();
					app.ID = jobj.getInt("ID");
					app.IsRead = jobj.getInt("IsRead");
					app.MsgName = jobj.getString("MsgName");
					loaded.add(app);
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mMyDialog.dismiss();
						list.addAll(loaded);
						if (list.size() == 0 ) {
							findViewById(R.id.ll_emptynotify).setVisibility(View.VISIBLE);
							((TextView)(findViewById(R.id.tv_notify))).setText("暂无通知");
						} else {
							findViewById(R.id.ll_emptynotify).setVisibility(View.GONE);
						}
						adapter.notifyDataSetChanged();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				// On failure, only the dialog is dismissed; the list and the empty panel are left
				// as they were.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mMyDialog.dismiss();
					}
				});
			}
		}

	}

	
	class TotalNotifyDelAll implements Runnable {
		private String getPaperAllFastList(String Md5) {
			// Same URL scheme as the list request, but using the delete-all template.
			String URL = String.format(getString(R.string.url_delall_download),ExamApplication.getAccountInfo().userId,VersionConfig.getSubjectParent(NotificationMessageActivity.this));
			URL += Md5;
			return URL;
		}

		public void run() {
			// 生成验证串
			String Md5 = Utils.buildSecureCode("DelAllAppNoticeGK");
			String URL = getPaperAllFastList(Md5);
			HttpDownload downloader;
			try {
				downloader = new HttpDownload(URL);
				JSONObject obj = new JSONObject(downloader.getContent());
				// Only an "S" value of "1" counts as success; any other value shows a failure
				// toast and keeps the list.
				String result = obj.getJSONObject("DelAllAppNoticeResult").getString("S");
				if ("1".equals(result)) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mMyDialog.dismiss();
							// The list is emptied locally only after the server confirms the
							// deletion, and the empty panel is then shown.
							list.clear();
							adapter.notifyDataSetChanged();
							if (list.size() == 0) {
								findViewById(R.id.ll_emptynotify).setVisibility(View.VISIBLE);
								((TextView)(findViewById(R.id.tv_notify))).setText("暂无通知");
							} else {
								findViewById(R.id.ll_emptynotify).setVisibility(View.GONE);
							}
							overridePendingTransition(R.anim.animation, R.anim.animation_right_out);
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mMyDialog.dismiss();
							MyToast.show(getApplicationContext(), "删除失败", 0);
						}
					});
				}
			} catch (Exception e) {
				mMyDialog.dismiss();
				e.printStackTrace();
			}
		}
	}
}
