/*
 * Shows the user's exam years as a grid of check boxes and sends the checked years back to the
 * server. onCreate picks a day or night layout, initView finds the views and builds the dialog,
 * and execute wires the listeners, sets up the adapter and starts GetAllExamsRunnable through
 * Utils.executeTask. That runnable replaces the list field with parsed rows and posts SUCCESS or
 * FAILED to mHandler, which redraws the grid. Each row is a map whose "IsSelect" value the check
 * boxes flip in place. The submit button joins the checked "Year" values and hands them to
 * UpLoadMyExamsRunnable, whose result comes back through the same handler.
 */
package com.solvito.tiku.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.util.ConfigExam;
import com.solvito.tiku.util.HttpUtil;
import com.solvito.tiku.util.IntentUtil;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;
import com.solvito.tiku.view.MyToast;
import com.solvito.zhaobiao.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class SelectExamYearActivity extends BaseActivity{
	private LayoutInflater inflater;
	private Button mBtnSubmit;
	private GridView mLvExams;
	private MyDialog mMyDialog;
    private int currentIndex = -1;
	/**
	 * Each entry holds "Year" and "IsSelect" as strings, with "1" meaning checked;
	 * GetAllExamsRunnable replaces the whole list, and ExamAdapter reads this field on each count
	 * and bind.
	 */
	private List<HashMap<String, String>> list = null ; // 考试年份列表

    /**
     * handleMessage tests these codes in an if-else chain, so all four must stay distinct or the
     * earlier branch would take both messages.
     */
    public int SUCCESS = 0x00000011;
    public int FAILED = 0x00000022;
    private int UPLOAD_SUCCESS = 0x00000033;
    private int UPLOAD_FAILED = 0x00000044;
	private ExamAdapter examAdapter;
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Each message dismisses the progress dialog first, the upload results included.
			mMyDialog.dismiss();
			if(msg.what == SUCCESS){
				// With a missing or zero "areaId" extra the search is skipped; otherwise
				// currentIndex becomes the first row whose "areaid" text equals that number.
				int year = getIntent().getIntExtra("areaId", 0);
        if(year!=0){
            for(int i=0;i<list.size();i++){
                String temp = list.get(i).get("areaid");
                if(temp.equals(year+"")){
                    currentIndex = i;
                    break;
                }
            }
        }

				// The adapter reads the list field directly, so this redraw shows the list the
				// runnable has just assigned.
				examAdapter.notifyDataSetChanged();
			}else if(msg.what == FAILED){
				MyToast.show(getApplicationContext(), "获取失败", Toast.LENGTH_SHORT);
			}
			else if(msg.what == UPLOAD_SUCCESS)
			{
				// When opened with a "profile" extra, the activity returns result 100 and slides
				// out; otherwise it opens the main screen and closes itself.
				if (getIntent().hasExtra("profile")) {
					SelectExamYearActivity.this.setResult(100);
					finish();
					overridePendingTransition(R.anim.animation,R.anim.animation_right_out);
				} else {
					IntentUtil.startMainActivity(SelectExamYearActivity.this);
					finish();
				}
			}
			else if(msg.what == UPLOAD_FAILED)
			{
				MyToast.show(getApplicationContext(), "提交失败", Toast.LENGTH_SHORT);
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        if (ConfigExam.bNightMode)
        {
            setContentView(R.layout.activity_selectctfw_night);
        }
        else
        {
            setContentView(R.layout.activity_selectctfw);
        }
        initView();
		execute();
	}

	private void execute() {
	    TextView tvBack = (TextView) findViewById(R.id.text_back_top);
        tvBack.setClickable(true);
        tvBack.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                onBackTopPressed();
                
            }
        });

		mBtnSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds a comma-separated string of checked years: with rows 2019 (checked), 2020
				// and 2021 (checked), the loop gives "2019,2021," and the trailing comma is then
				// cut.
				if (list.size() != 0) {
					boolean isSelect = false;
					String result = "";
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).get("IsSelect").equals("1")) {
							result = result + list.get(i).get("Year") + ",";
							isSelect = true;
						}
					}

					if (!isSelect) {
						MyToast.show(getApplicationContext(), "没有选择任何考试年份", Toast.LENGTH_SHORT);
					} else {
						// isSelect being true means at least one "Year," was appended, so the
						// string is never empty when its last character is cut.
						result = result.substring(0, result.length() - 1);
						Utils.executeTask(new UpLoadMyExamsRunnable(result));
					}
				} else {
					MyToast.show(getApplicationContext(), "没有任何考试年份", Toast.LENGTH_SHORT);
				}
			}
		});

		// The list is created before the adapter, so getCount sees an empty list rather than null
		// until the download replaces it.
		list = new ArrayList<HashMap<String, String>>();
		inflater = getLayoutInflater();
		examAdapter = new ExamAdapter();
		mLvExams.setAdapter(examAdapter);
		mLvExams.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Only records the tapped position; the check state itself is flipped by each
				// check box's own listener set in getView.
				currentIndex = arg2;
				examAdapter.notifyDataSetChanged();
			}
		});
		mMyDialog.setTextTip("正在获取所有出题年份");
		mMyDialog.show();
		Utils.executeTask(new GetAllExamsRunnable());
	}

	private void initView() {
		mBtnSubmit = (Button) findViewById(R.id.suggest_submit);
		mLvExams = (GridView) findViewById(R.id.lv_selectexam);
		mMyDialog	= new MyDialog(this,R.style.dialog);
	}
	/**
	 * 
	 * @Description 解析获取的所有考试年份列表
	 * @param content
	 */
	public List<HashMap<String, String>> parser(String content) {
		// The local list shadows the field. On a JSONException, such as a missing "YearList",
		// "Year" or "IsSelect", the rows parsed so far are returned, so the result can be empty or
		// partial.
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		try {
			JSONObject jobj = new JSONObject(content);
			JSONArray jarr = jobj.getJSONArray("YearList");

			for (int i = 0; i < jarr.length(); i++) {
				JSONObject job = jarr.getJSONObject(i);
				HashMap<String, String> title = new HashMap<String, String>();
                // 考试年份id
				title.put("Year", job.getInt("Year") + "");
				title.put("IsSelect", job.getInt("IsSelect") +"");
				list.add(title);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}
	@Override
	public void onBackPressed() {
		// Finishes directly with the slide-out animation instead of the default back handling.
		finish();
		overridePendingTransition(R.anim.animation,R.anim.animation_right_out);
	}
	
	 /**
	  * Binds each row of list to one check box; the checked state is set from the row's "IsSelect"
	  * value on every bind, so a recycled view never keeps an old row's state.
	  */
	 private final class ExamAdapter extends BaseAdapter{

		ViewHolder holder = null;
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Returns the position itself, not the row map.
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View convertView, ViewGroup arg2) {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.view_select_ctfwitem, null);
				holder.cb_Rel = (CheckBox) convertView.findViewById(R.id.cb_rel);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

            final HashMap<String,String> hashMap = list.get(arg0);
            // Text is dark on the day layout and light on the night one.
            if(!ConfigExam.bNightMode)
            {
                holder.cb_Rel.setTextColor(Color.parseColor("#111111"));
            }
            else
            {
                holder.cb_Rel.setTextColor(Color.parseColor("#EEEEEE"));
            }
			holder.cb_Rel.setText(hashMap.get("Year")+"");
			if (hashMap.get("IsSelect").equals("1")) {
				holder.cb_Rel.setChecked(true);
			} else {
				holder.cb_Rel.setChecked(false);
			}

			// A new listener is set on each bind and captures this row's map, so a tap toggles
			// "IsSelect" between "1" and "0" inside list itself, where the submit button later
			// reads it.
			holder.cb_Rel.setOnClickListener(new OnClickListener() {
				@SuppressLint("NewApi")
                @Override
				public void onClick(View v) {
					if (hashMap.get("IsSelect").equals("1")) {
						hashMap.put("IsSelect", "0");
						holder.cb_Rel.setChecked(false);
					} else {
						hashMap.put("IsSelect","1");
						holder.cb_Rel.setChecked(true);
					}
					notifyDataSetChanged();
				}
			});
			return convertView;
		}
	}
	 class ViewHolder {
		CheckBox cb_Rel;
	}

	class GetAllExamsRunnable implements Runnable {

		public GetAllExamsRunnable() {
		}

		private String getExerciseCountURL() {
			// The URL resource is a format pattern filled with the signed-in user's id.
			return String.format(SelectExamYearActivity.this.getString(R.string.url_chuti_year),ExamApplication.getAccountInfo().userId);
		}

		@Override
		public void run() {
			String url = getExerciseCountURL();
			try {

			    // 获取用户所有考试年份
				HttpDownload download = new HttpDownload(url);
				// If the download or parse throws, the handler gets FAILED and list keeps its
				// earlier contents.
				list = parser(download.getContent());
				mHandler.sendEmptyMessage(SUCCESS);

			} catch (Exception e) {
				mHandler.sendEmptyMessage(FAILED);
				e.printStackTrace();
			} 
		}
	}
	class UpLoadMyExamsRunnable implements Runnable{
		private String result;
		
		public UpLoadMyExamsRunnable(String result){
			this.result = result;
		}
		private String getExerciseCountURL(String md5code) {
			return SelectExamYearActivity.this.getString(R.string.url_upload_examrange);
		}

		@Override
		public void run() {
			String md5code = Utils.buildSecureCode("GK_EditExamRange");
			String url = getExerciseCountURL(md5code);
			try {

				// Posts two key/value pairs, UserId and UserSelectYear, the latter being the
				// comma-joined years from the submit button.
				List<HashMap<String, String>> listValues = new ArrayList<HashMap<String, String>>();
				HashMap<String, String> params1 = new HashMap<String, String>();
				HashMap<String, String> params2 = new HashMap<String, String>();
				params1.put("key", "UserId");
				params1.put("value", ExamApplication.getAccountInfo().userId + "");
				params2.put("key", "UserSelectYear");
				params2.put("value", result);
				listValues.add(params1);
				listValues.add(params2);
				String doc = HttpUtil.post(url, listValues);
	
				// 解析返回json结果
				JSONObject jobj = new JSONObject(doc);
				// Only a MsgCode of "1" counts as saved; any other code, or an exception in the
				// request or parsing, posts UPLOAD_FAILED.
				String MsgCode = jobj.getString("MsgCode");
				if(MsgCode.equals("1")){
					mHandler.sendEmptyMessage(UPLOAD_SUCCESS);
				}else{
					mHandler.sendEmptyMessage(UPLOAD_FAILED);
				}

			} catch (Exception e) {
				mHandler.sendEmptyMessage(UPLOAD_FAILED);
				e.printStackTrace();
			}
		}
		
	}

}
