/*
 * Shows the user's daily study reminders as a list and lets them add, edit, enable or disable, and
 * delete them. The rows come from ExamApplication.listAlarm, which initView makes the activity's
 * list point at. The wheel dialog adds or edits entries, each row's switch toggles isAlarm, and
 * the long-press dialog removes an entry. After each change the whole list is written to
 * preferences under "alarm" as comma-joined "Hour:Minute:isAlarm:state" entries, and notifyAlarm
 * refreshes the empty-state image and the adapter. Only a newly added reminder is also posted to
 * the server through AlarmMsgRunnable.
 */
package com.solvito.tiku.alarm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.activity.BaseActivity;
import com.solvito.tiku.info.TimerAlarm;
import com.solvito.tiku.util.HttpUtil;
import com.solvito.tiku.util.MySharedPreferences;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyToast;
import com.solvito.tiku.view.SwitchButton;
import com.solvito.zhaobiao.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class AlarmListActivity extends BaseActivity implements OnClickListener{

	private ImageView mImageAlarmEmpty;
	private CheckedTextView mCheckLeft;
	private TextView mAlarmAdd;
	private ListView mAlarmList;
	private LayoutInflater inflater;
	private AlarmAdapter alarmAdapter;
	private CheckedTextView mTitleBar;
	private boolean bgreed,bsure;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_list);
		// The layout must be set before findViewById looks up the views, and those views must
		// exist before initView wires listeners and the adapter.
		findViewById();
		initView();
	}
	
	private void findViewById() {
		inflater = getLayoutInflater();
		mCheckLeft = (CheckedTextView) findViewById(R.id.checked_left);
		mTitleBar = (CheckedTextView) findViewById(R.id.title_bar);
		mAlarmAdd = (TextView) findViewById(R.id.alarm_add);
		mAlarmList = (ListView) findViewById(R.id.lv_alarm);
		mImageAlarmEmpty = (ImageView) findViewById(R.id.image_alarm_empty);
	}
	
	private void initView() {
		mCheckLeft.setOnClickListener(this);
		mAlarmAdd.setOnClickListener(this);
		mTitleBar.setText("每日答题提醒");
		// list is set before the adapter is attached because getCount reads list.size(). From here
		// list refers to the same object as ExamApplication.listAlarm, so a change through either
		// reference affects the same entries.
		list = ExamApplication.listAlarm;
		alarmAdapter = new AlarmAdapter();
		mAlarmList.setAdapter(alarmAdapter);
		notifyAlarm();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checked_left:
			onBackTopPressed();
			break;
		case R.id.alarm_add:
			onAlarmAddClick();
			break;
		default:
			break;
		}
	}
	
	private void onAlarmAddClick() {
		// Reminders are capped at 100: once the count is exactly 100, an error dialog replaces the
		// picker and nothing is added.
		if(list.size()==100){
			AlarmErroDialog alarmErroDialog = new AlarmErroDialog(
					AlarmListActivity.this, R.style.dialog);
			alarmErroDialog.show();
			return;
		}
		AlarmWheelDialog alarmWheelDialog = new AlarmWheelDialog(
				AlarmListActivity.this, R.style.dialog);
		// A new reminder starts on the ring option at the current hour and minute. No TimerAlarm
		// is passed, so confirming the dialog appends a new entry.
		alarmWheelDialog.show();
		alarmWheelDialog.SetBtnState(true);
		alarmWheelDialog.setHour(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
		alarmWheelDialog.setMins(Calendar.getInstance().get(Calendar.MINUTE));
	}
	
	protected void notifyAlarm() {
		// The empty-state image is shown only for a non-null, empty list; a null list hides it.
		if(list != null && list.size() == 0){
			mImageAlarmEmpty.setVisibility(View.VISIBLE);
		}else{
			mImageAlarmEmpty.setVisibility(View.GONE);
		}
		alarmAdapter.notifyDataSetChanged();
	}

	/**
	 * Read by the adapter and changed by the switch listener, AlarmWheelDialog and CancelDialog.
	 */
	private List<TimerAlarm> list = null;
	private final class AlarmAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the row position itself, not the TimerAlarm; the row code looks up
			// list.get(position) directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Recycled rows keep their ViewHolder in the tag, so the three child views are looked
			// up only when a row is first inflated.
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_alarm, null);
				viewHolder.mAlarmState = (TextView) convertView.findViewById(R.id.tv_alarmstate);
				viewHolder.mTextTime = (TextView) convertView.findViewById(R.id.tv_alarmtime);
				viewHolder.mSwitchButton = (SwitchButton) convertView.findViewById(R.id.sb_alarm);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final TimerAlarm timerAlarm = list.get(position);
			// Enabled reminders are drawn in black and disabled ones in grey. state picks the
			// label: true means ring and false means vibrate.
			if(timerAlarm.isAlarm){
				viewHolder.mAlarmState.setTextColor(Color.parseColor("#000000"));
				viewHolder.mTextTime.setTextColor(Color.parseColor("#000000"));
			}else{
				viewHolder.mAlarmState.setTextColor(Color.parseColor("#a0a0a0"));
				viewHolder.mTextTime.setTextColor(Color.parseColor("#a0a0a0"));
			}
			if(timerAlarm.state){
				viewHolder.mAlarmState.setText("每日 闹铃");
			}else{
				viewHolder.mAlarmState.setText("每日 震动");
			}
			// This getString is the adapter's zero-padding helper, not the Activity's resource
			// lookup, so hour 9 and minute 5 show as "09:05".
			viewHolder.mTextTime.setText(getString(timerAlarm.Hour)+":"+getString(timerAlarm.Minute));
			// The listener is cleared before setChecked. Otherwise a recycled row's old listener,
			// which captured an earlier position, would fire and write this row's value into
			// another reminder.
			viewHolder.mSwitchButton.setOnCheckedChangeListener(null);
			viewHolder.mSwitchButton.setChecked(timerAlarm.isAlarm);
			
			viewHolder.mSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Sets isAlarm on the tapped reminder, then rebuilds the stored string. A row
					// exists, so the list is not empty and cutting the last character only drops
					// the trailing comma. For 7:30 ring enabled and 21:05 vibrate disabled, the
					// value is "7:30:true:true,21:5:false:false", with unpadded numbers.
					list.get(position).isAlarm = isChecked;
					ExamApplication.listAlarm.get(position).isAlarm = isChecked;
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < list.size(); i++) {
						sb.append(list.get(i).Hour+":"+list.get(i).Minute+":"+list.get(i).isAlarm+":"+list.get(i).state+",");
					}
					String str=sb.toString().substring(0, sb.toString().length()-1);
					MySharedPreferences.getMySharedPreferences(AlarmListActivity.this).setValue("alarm",str);
					// Redraws the rows so the text color follows the new isAlarm value.
					notifyDataSetChanged();
				}
			});
			
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens the picker preset to this reminder. setTimerAlarm makes the positive
					// button edit this object in place instead of appending a new one.
					TimerAlarm timerAlarm = list.get(position);
					AlarmWheelDialog alarmWheelDialog = new AlarmWheelDialog(
							AlarmListActivity.this, R.style.dialog);
					alarmWheelDialog.show();
					alarmWheelDialog.SetBtnState(timerAlarm.state);
					alarmWheelDialog.setHour(timerAlarm.Hour);
					alarmWheelDialog.setMins(timerAlarm.Minute);
					alarmWheelDialog.setTimerAlarm(timerAlarm);
				}
			});
			
			convertView.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					CancelDialog cancelDialog = new CancelDialog(
							AlarmListActivity.this, position);
					cancelDialog.show();
					// Returning true consumes the long press, so the row's click handler does not
					// also open the edit dialog.
					return true;
				}
			});
			return convertView;
		}
		
		private String getString(int i) {
			return i<10?"0"+i:i+"";
		}
		
	}
	
	class ViewHolder{
		TextView mAlarmState;
		SwitchButton mSwitchButton;
		TextView mTextTime;
	}
	
	/**
	 * Sends a newly added reminder's time and its ring or vibrate mode to the server as two
	 * key/value maps.
	 */
	class AlarmMsgRunnable implements Runnable{

		String ClockTime;
		/**
		 * 0 means ring and 1 means vibrate, as set by AlarmWheelDialog.
		 */
		int IsShock;
		
		public AlarmMsgRunnable(String time, int Shock) {
			this.ClockTime = time;
			this.IsShock = Shock;
		}
		
		@Override
		public void run() {
			List<HashMap<String, String>> maPlist = new ArrayList<HashMap<String, String>>();
			HashMap<String, String> mapTime = new HashMap<String, String>();
			mapTime.put("key", "ClockTime");
			mapTime.put("value", this.ClockTime);
			HashMap<String, String> mapShock = new HashMap<String, String>();
			mapShock.put("key", "IsShock");
			mapShock.put("value", this.IsShock+"");
			maPlist.add(mapTime);
			maPlist.add(mapShock);
			try {
				// The URL comes from the Activity's string resource. Any failure is only printed,
				// so the reminder stays saved locally even when the post fails.
				HttpUtil.post(getString(R.string.url_alarm_msg),maPlist);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Hour and minute picker with ring and vibrate buttons. bValue holds the chosen mode (true
	 * means ring), and timerAlarm, when set, is the entry being edited.
	 */
	class AlarmWheelDialog extends Dialog implements android.view.View.OnClickListener {

		private WheelView hour;
		private WheelView mins;

		private TextView btnNegative;
		private TextView btnPositive;
		private Button btn_ling;
		private Button btn_zhendong;
		
		private TimerAlarm timerAlarm = null;

		private boolean bValue;

		public AlarmWheelDialog(Context context, int theme) {
			super(context, theme);
			// The no-title feature is requested before setContentView because Android rejects
			// window features once content is set.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.view_time_wheel_dialog);
			setCanceledOnTouchOutside(false);
			this.findViewById();
			this.inittimeWheelDialog();
		}

		public void SetBtnState(boolean b) {
			bValue = b;
			if (bValue) {
				// 选中闹铃
				btn_ling.setBackgroundResource(R.drawable.naoling_select);
				btn_zhendong.setBackgroundResource(R.drawable.zhendong_normal);
			} else {
				// 选中震动
				btn_ling.setBackgroundResource(R.drawable.naoling_normal);
				btn_zhendong.setBackgroundResource(R.drawable.zhendong_select);
			}
		}

		private void findViewById() {
			this.hour = (WheelView) findViewById(R.id.hour);
			this.mins = (WheelView) findViewById(R.id.mins);
			this.btnNegative = (TextView) findViewById(R.id.btn_negative);
			this.btnPositive = (TextView) findViewById(R.id.btn_positive);
			this.btn_ling = (Button) findViewById(R.id.btn_ling);
			this.btn_zhendong = (Button) findViewById(R.id.btn_zhendong);

			this.btnNegative.setOnClickListener(this);
			this.btnPositive.setOnClickListener(this);
			this.btn_ling.setOnClickListener(this);
			this.btn_zhendong.setOnClickListener(this);
		}

		private void inittimeWheelDialog() {
			int TextSize = 60;
			// Text size is 60 and doubles to 120 on displays at least 1080 pixels wide.
			if (getWindowManager().getDefaultDisplay().getWidth() >= 1080) {
				TextSize = TextSize * 2;
			}
			// Both wheels start at 0, so an item's index equals the hour or minute it shows.
			// setHour, setMins and getCurrentItem rely on this.
			hour.setAdapter(new NumericWheelAdapter(0, 23));
			hour.setLabel("");
			hour.TEXT_SIZE = TextSize;
			hour.setVisibleItems(3);
			hour.setCyclic(true);

			mins.setAdapter(new NumericWheelAdapter(0, 59));
			mins.setLabel("");
			mins.TEXT_SIZE = TextSize;
			mins.setCyclic(true);
			mins.setVisibleItems(3);
		}

		public void setHour(int hour) {
			this.hour.setCurrentItem(hour);
		}

		public void setMins(int mins) {
			this.mins.setCurrentItem(mins);
		}
		
		public void setTimerAlarm(TimerAlarm timerAlarm){
			this.timerAlarm = timerAlarm;
			// Only the mode flag is copied here; the button backgrounds come from SetBtnState,
			// which the row click handler calls with the same state.
			bValue = timerAlarm.state;
		}

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_ling:// 点击闹铃
				// The buttons are repainted only when the mode actually changes; tapping the
				// already selected button does nothing.
				if (!bValue) {
					bValue = true;
					// 选中闹铃
					btn_ling.setBackgroundResource(R.drawable.naoling_select);
					btn_zhendong.setBackgroundResource(R.drawable.zhendong_normal);
				}
				break;
			case R.id.btn_zhendong:
				if (bValue) {
					bValue = false;
					// 选中震动
					btn_ling.setBackgroundResource(R.drawable.naoling_normal);
					btn_zhendong.setBackgroundResource(R.drawable.zhendong_select);
				}
				break;
			case R.id.btn_positive:
				TimerAlarm tAlarm=new TimerAlarm();
				// With no timerAlarm, a new enabled entry is appended. Otherwise the edited entry
				// is overwritten and re-enabled, even if it had been switched off.
				if(timerAlarm==null){
					tAlarm.Hour = this.hour.getCurrentItem();
					tAlarm.Minute = this.mins.getCurrentItem();
					tAlarm.isAlarm = true;
					tAlarm.state = bValue;
					list.add(tAlarm);	
				} else {
					timerAlarm.Hour = this.hour.getCurrentItem();
					timerAlarm.Minute = this.mins.getCurrentItem();
					timerAlarm.isAlarm = true;
					timerAlarm.state = bValue;
				}
				// Sorts with TimerAlarm's natural ordering before saving, so the stored string and
				// the redrawn rows follow that order.
				Collections.sort(list);
				ExamApplication.listAlarm = list ;
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < list.size(); i++) {
					sb.append(list.get(i).Hour+":"+list.get(i).Minute+":"+list.get(i).isAlarm+":"+list.get(i).state+",");
				}
				// The list holds at least the entry just added or edited, so removing the last
				// character only drops the trailing comma.
				String str=sb.toString().substring(0, sb.toString().length()-1);
				MySharedPreferences.getMySharedPreferences(AlarmListActivity.this).setValue("alarm",str);
				notifyAlarm();
				// Only additions are sent to the server. The time is zero-padded, so 7:05 is sent
				// as "07:05", and IsShock is 0 for ring and 1 for vibrate.
				if(timerAlarm==null){
					MyToast.show(AlarmListActivity.this, "提醒添加成功", 1);
					String ClockTime = getFormat(tAlarm.Hour)+":"+getFormat(tAlarm.Minute);
					int IsShock = bValue?0:1;
					Utils.executeTask(new AlarmMsgRunnable(ClockTime, IsShock));
				} else {
					MyToast.show(AlarmListActivity.this, "提醒修改成功", 1);
				}
				this.dismiss();
				break;
			case R.id.btn_negative:
				this.dismiss();
				break;
			default:
				break;
			}

		}
	}
	
	/**
	 * Confirmation dialog that deletes the reminder at the position captured when its row was
	 * bound.
	 */
	class CancelDialog extends Dialog implements android.view.View.OnClickListener{
		private Activity content;
		private int position;
		private TextView tvTextTitle;
		private TextView bntNegative;
		private TextView bntPositive;
		
		public CancelDialog(Activity context,int postion) {
			super(context, R.style.upgrade_dialog);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// The dialog window is stretched to fill the whole screen.
			getWindow().setLayout(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			setContentView(R.layout.view_cancel_dialog);
			setCanceledOnTouchOutside(false);
			this.content = context;
			this.position = postion;
			this.findViewById();
		}
	
		private void findViewById() {
			this.bntNegative = (TextView) findViewById(R.id.btn_negative);
			this.bntPositive = (TextView) findViewById(R.id.btn_positive);
			this.tvTextTitle = (TextView) findViewById(R.id.text_title);

			this.bntNegative.setOnClickListener(this);
			this.bntPositive.setOnClickListener(this);
			tvTextTitle
					.setText("确定要移除学习提醒么？\n" + "o(>﹏<)o");
			bntNegative.setText("取消");
			bntPositive.setText("确定");
		}

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_positive:
				list.remove(position);
				ExamApplication.listAlarm = list ;
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < list.size(); i++) {
					sb.append(list.get(i).Hour+":"+list.get(i).Minute+":"+list.get(i).isAlarm+":"+list.get(i).state+",");
				}
				String str=sb.toString();
				// After the last reminder is deleted the string is empty, so the trim is skipped
				// and an empty value is stored.
				if(str.length()>1){
					str=str.substring(0, str.length()-1);
				}				
				MySharedPreferences.getMySharedPreferences(AlarmListActivity.this).setValue("alarm",str);
				notifyAlarm();
				MyToast.show(AlarmListActivity.this, "提醒删除成功", 0);
				this.dismiss();
				break;
			case R.id.btn_negative:
				this.dismiss();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Same zero padding as the adapter's helper; used for the time posted to the server.
	 */
	private String getFormat(int num) {
		return num<10?"0"+num:num+"";
	}

	
	/**
	 * Shown instead of the picker once 100 reminders exist. Its only button dismisses it, and a
	 * touch outside the dialog also closes it.
	 */
	class AlarmErroDialog extends Dialog implements android.view.View.OnClickListener{

		private TextView btnPositive;
	
		public AlarmErroDialog(Context context, int theme) {
			super(context, theme);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.view_erro_alarm);
			setCanceledOnTouchOutside(true);
			this.findViewById();
		}
	
		private void findViewById() {
			this.btnPositive = (TextView) findViewById(R.id.btn_positive);
			this.btnPositive.setOnClickListener(this);
		}
	
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_positive:
				this.dismiss();			
				break;
			default:
				break;
			}
		}
	}
}
