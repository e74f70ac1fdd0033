/*
 * Shows the current user's system messages in a list. onCreate builds the views and, when online,
 * runs TotalNotify on a background task. TotalNotify downloads and parses the message array, then
 * hands the parsed items to the UI thread, which adds them to the shared list and refreshes the
 * adapter. Tapping an item opens a detail screen for a result, and onActivityResult removes or
 * marks that item. The delete button confirms through CancelDialog, whose positive button runs
 * TotalNotifyDelAll to clear the messages on the server and then locally; both back paths store
 * the unread count in the shared AccountInfo before finishing.
 */
package com.solvito.tiku.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.AccountInfo;
import com.solvito.tiku.info.AppNotice;
import com.solvito.tiku.util.ActivityLogoutUtils;
import com.solvito.tiku.util.ConfigExam;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;
import com.solvito.tiku.view.MyToast;
import com.solvito.zhaobiao.R;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsMessageActivity extends BaseActivity implements
		View.OnClickListener {
	private LayoutInflater inflater = null;
	private AppAdapter adapter = null;
	private List<AppNotice> list = null;
	private CheckedTextView mCheckedLeft, mCheckedTitleBar;
	private TextView mTvDelete;
	private ListView listView;
	private MyDialog mMyDialog;
	private Object mFlag;
	/**
	 * Request code shared by both detail screens; onActivityResult ignores results that carry any
	 * other code.
	 */
	protected int TO_INFO = 17;
	/**
	 * Position of the most recently opened item, -1 until the first tap; the result-code-111
	 * branch indexes list with it.
	 */
	private int startId = -1;
	private CancelDialog mCancelDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The same night-mode flag also picks the row and dialog layouts, so each pair of layouts
		// must keep the same view ids.
		if (ConfigExam.bNightMode) {
			setContentView(R.layout.activity_notify_night);
		} else {
			setContentView(R.layout.activity_notify);
		}
		findViewById();
		initView();
		// One progress dialog serves both loading and deleting; its tip text is reset before each
		// show.
		mMyDialog = new MyDialog(this, R.style.dialog, true);
		mMyDialog.setTextTip(getString(R.string.delete_data));
		mCancelDialog = new CancelDialog(this);
		mCancelDialog.setCancelable(false);
		// The list and adapter exist before any download starts, because getCount, onClick and the
		// back handlers all read list.
		list = new ArrayList<AppNotice>();
		inflater = getLayoutInflater();
		adapter = new AppAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AppNotice info = list.get(position);
				// Type 100 opens SuggestionActivity and is marked read at tap time. Any other type
				// opens NewsInfoActivity and stays unread until that screen returns result code
				// 111.
				if (info.type == 100) {
					Intent intent = new Intent(NewsMessageActivity.this,
							SuggestionActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("msg", (Serializable) list.get(position));
					intent.putExtras(mBundle);
					startId = position;
					startActivityForResult(intent, TO_INFO);
					overridePendingTransition(R.anim.animation_right_in,
							R.anim.animation);
					list.get(startId).IsRead = 1;
					adapter.notifyDataSetChanged();
				} else {
					Intent intent = new Intent(NewsMessageActivity.this,
							NewsInfoActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("msg", (Serializable) list.get(position));
					intent.putExtras(mBundle);
					startId = position;
					startActivityForResult(intent, TO_INFO);
					overridePendingTransition(R.anim.animation_right_in,
							R.anim.animation);
				}
			}
		});
		// When offline, the download never starts, so list stays empty and the delete button only
		// shows a toast.
		if (!Utils.isNetConnected(this)) { // 无网络
			MyToast.show(this, R.string.no_net_work_message, 0);
			findViewById(R.id.ll_emptynotify).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.tv_notify)).setText("无网络连接");
		} else {
			mMyDialog.show();
			mMyDialog.setTextTip(getResources().getString(
					R.string.tip_areaexam_loading));
			// TotalNotify downloads in its own run and only touches list and views inside runOnUiThread.
			Utils.executeTask(new TotalNotify());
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

	/**
	 * 获取界面控件id
	 */
	private void findViewById() {
		mCheckedLeft = (CheckedTextView) findViewById(R.id.checked_left);
		mCheckedTitleBar = (CheckedTextView) findViewById(R.id.title_bar);
		listView = (ListView) findViewById(R.id.lv_list);
		mTvDelete = (TextView) findViewById(R.id.notify_delete);
		mCheckedTitleBar.setText("消息");
	}

	/**
	 * 初始化界面的的监听事件
	 */
	public void initView() {
		mCheckedLeft.setOnClickListener(this);
		mTvDelete.setVisibility(View.VISIBLE);
		mTvDelete.setOnClickListener(this);
	}

	/**
	 * 界面点击监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checked_left:
			onBackTopPressed();
			break;
		case R.id.notify_delete:
			// Confirmation is offered only when there is something to clear.
			if (list.size() == 0) {
				MyToast.show(getApplicationContext(), "没有任何消息", 0);
			} else {
				mCancelDialog.show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackTopPressed() {
		MobclickAgent.onEvent(this, "BackTop");
		getIntent();
		// Counts items with IsRead == 0 and stores the count in the application-wide AccountInfo.
		// For example, five items of which two are read store msg_number 3.
		int ret = 0;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).IsRead == 0)
				ret++;
		}
		AccountInfo accountInfo = ExamApplication.getAccountInfo();
		accountInfo.msg_number = ret;
		ExamApplication.setAccountInfo(accountInfo);
		finish();
		overridePendingTransition(R.anim.animation,
				R.anim.animation_right_out);
	}

	@Override
	public void onBackPressed() {
		MobclickAgent.onEvent(this, "BackEvent");
		getIntent();
		// Same count and store as onBackTopPressed; change both together.
		int ret = 0;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).IsRead == 0)
				ret++;
		}
		AccountInfo accountInfo = ExamApplication.getAccountInfo();
		accountInfo.msg_number = ret;
		ExamApplication.setAccountInfo(accountInfo);
		finish();
		overridePendingTransition(R.anim.animation,
				R.anim.animation_right_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK removes the list element equal to the returned "msg" extra. Per
		// List.remove(Object) that match uses equals, and the list is unchanged if nothing
		// matches. The empty panel is then shown or hidden to suit the new size.
		if (requestCode == TO_INFO && resultCode == Activity.RESULT_OK) {
			list.remove(data.getExtras().get("msg"));
			if (list.size() == 0) {
				findViewById(R.id.ll_emptynotify).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.tv_notify)).setText("暂无消息");
			} else {
				findViewById(R.id.ll_emptynotify).setVisibility(View.GONE);
			}
			adapter.notifyDataSetChanged();
		} else if (requestCode == TO_INFO && resultCode == 111) {
			// Result code 111 keeps the item but marks the one at startId as read so its unread
			// icon disappears.
			list.get(startId).IsRead = 1;
			adapter.notifyDataSetChanged();
		}
	}

	private class AppAdapter extends BaseAdapter {
		/**
		 * The holder field is reassigned on every getView call, so it is only meaningful within a
		 * single call.
		 */
		ViewHolder holder = null;

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the AppNotice; the click listener reads list
			// directly instead of using getItem.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AppNotice app = list.get(position);
			// Rows are inflated only when no recycled view is given; child views are cached in a
			// ViewHolder stored as the view's tag.
			if (convertView == null) {
				if (ConfigExam.bNightMode) {
					convertView = inflater.inflate(R.layout.view_notify_night,
							null);
				} else {
					convertView = inflater.inflate(R.layout.view_notify, null);
				}
				holder = new ViewHolder();
				holder.iv_Icon = (ImageView) convertView
						.findViewById(R.id.iv_icon);
				holder.tv_Title = (TextView) convertView
						.findViewById(R.id.tv_app);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_Title.setText(app.MsgName);
			// An IsRead value of 0 shows the unread icon. INVISIBLE, unlike GONE, keeps the icon's
			// space so titles stay aligned.
			if (app.IsRead == 0) {
				holder.iv_Icon.setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.tv_notify)).setText("暂无消息");
			}else{
				holder.iv_Icon.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
	}

	class ViewHolder {
		ImageView iv_Icon;
		TextView tv_Title;
	}

	// 获取所有消息 TotalNotify
	class TotalNotify implements Runnable {
		public TotalNotify() {
		}

		@Override
		public void run() {
			String URL;
			// The request URL comes from a string resource formatted with the current userId.
			URL = getPaperAllFastList();
			try {
				HttpDownload downloader = new HttpDownload(URL);
				JSONArray jarr = (new JSONObject(downloader.getContent()))
						.getJSONArray("SysMsgList");
				// Items are parsed into a local list first, so the shared list is only changed on
				// the UI thread.
				final List<AppNotice> loaded = new ArrayList<AppNotice>();
				for (int i = 0; i < jarr.length(); i++) {
					JSONObject jobj = jarr.getJSONObject(i);
					AppNotice app = new AppNotice();
					app.ID = jobj.getInt("SysMsgId");
					app.IsRead = jobj.getInt("MsgState");
					app.MsgName = jobj.getString("MsgTitle");
					// MsgPara holds a nested JSON string. An empty string skips it, and each key
					// is read only if present, so any missing field keeps AppNotice's default.
					String string = jobj.getString("MsgPara");
					if (!"".equals(string)) {
						JSONObject jobj1 = new JSONObject(string);
						if(jobj1.has("type")){
							app.type = jobj1.getInt("type");
						}
						if(jobj1.has("AskId")){
							app.AskId = jobj1.getInt("AskId");
						}
						if(jobj1.has("ReplyId")){
							app.ReplyId = jobj1.getInt("ReplyId");
						}
						if(jobj1.has("NickName")){
							app.NickName = jobj1.getString("NickName");
						}
					}
					loaded.add(app);
				}
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mMyDialog.dismiss();
						// Appends to whatever list already holds, then picks the empty panel or
						// the list based on the combined size.
						list.addAll(loaded);
						if (list.size() == 0) {
							findViewById(R.id.ll_emptynotify).setVisibility(
									View.VISIBLE);
							((TextView) findViewById(R.id.tv_notify))
									.setText("暂无消息");
						} else {
							findViewById(R.id.ll_emptynotify).setVisibility(
									View.GONE);
						}
						adapter.notifyDataSetChanged();
					}
				});
			} catch (Exception e) {
				// Any network or JSON failure only dismisses the progress dialog; list and the
				// empty panel are left as they were.
				e.printStackTrace();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mMyDialog.dismiss();
					}
				});

			}

		}

		private String getPaperAllFastList() {
			return String.format(getString(R.string.url_getsystemsg),
										ExamApplication.getAccountInfo().userId);
		}
	}
	class TotalNotifyDelAll implements Runnable {
		public TotalNotifyDelAll() {
		}

		@Override
		public void run() {
			String URL;
			URL = getPaperAllFastList();
			try {
				HttpDownload downloader = new HttpDownload(URL);
				// MsgCode 1 counts as success; any other value only dismisses the dialog and shows
				// a failure toast.
				int msgCode = (new JSONObject(downloader.getContent()))
						.getInt("MsgCode");
				if(msgCode == 1){ //删除成功
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							mMyDialog.dismiss();
							// The local list is cleared only after the server reports success, so
							// a failed request leaves the messages on screen.
							list.clear();
							adapter.notifyDataSetChanged();
							if (list.size() == 0) {
								findViewById(R.id.ll_emptynotify).setVisibility(
										View.VISIBLE);
								((TextView) findViewById(R.id.tv_notify))
								.setText("暂无消息");
							} else {
								findViewById(R.id.ll_emptynotify).setVisibility(
										View.GONE);
							}
							overridePendingTransition(R.anim.animation,
									R.anim.animation_right_out); 
						}	
					});
				}else {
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

		private String getPaperAllFastList() {
			// Builds its URL from a different string resource than TotalNotify, formatted with the
			// same userId.
			return String.format(getString(R.string.url_clearsystemsg),
					ExamApplication.getAccountInfo().userId);
		}
	}
	
	/**
	 * Full-screen confirmation dialog for clearing all messages; it reads the activity's mMyDialog
	 * and mCancelDialog fields directly.
	 */
	class CancelDialog extends Dialog implements View.OnClickListener {

		TextView tvNegative, tvPositive;
		Activity content;

		public CancelDialog(Activity context) {
			super(context, R.style.upgrade_dialog);
			requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题
			getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			if (ConfigExam.bNightMode) {
				setContentView(R.layout.view_cancel_dialog_night);
			} else {
				setContentView(R.layout.view_cancel_dialog);
			}
			((TextView) findViewById(R.id.text_title)).setText("确定要清空消息？");
			// Together with setCancelable(false) in onCreate, outside taps and the back key cannot
			// close it, so only the two buttons dismiss it.
			setCanceledOnTouchOutside(false);
			content = context;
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
				// The progress dialog is shown before the confirmation is dismissed and the task
				// starts; TotalNotifyDelAll's UI callbacks dismiss it again.
				mMyDialog.show();
				mMyDialog.setTextTip(getResources().getString(
						R.string.delete_data));
				mCancelDialog.dismiss();
				Utils.executeTask(new TotalNotifyDelAll());
				break;
			case R.id.btn_negative:
				mCancelDialog.dismiss();
				break;
			}
		}
	}
}
