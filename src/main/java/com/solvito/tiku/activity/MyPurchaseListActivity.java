/*
 * Shows the modules the current user has bought for the active subject, and opens the matching
 * screen when a row is tapped. onCreate picks the day or night layout and binds the views.
 * initData then shows a loading dialog and starts two background tasks: one fetches and parses the
 * purchase list and posts the result to mQuizHandler, and the other fills the chapter row with
 * total course time or lecture count. When the list comes back empty, BuyMenusRunnable looks up a
 * buy menu that decides whether the go button appears and what it opens. The "title" extra decides
 * whether the chapter row or the empty placeholder can show.
 */
package com.solvito.tiku.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.chapter.ChapterActivity;
import com.solvito.tiku.chapter.ChapterBuyActivity;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.BuyMenusInfo;
import com.solvito.tiku.info.PurchaseListInfo;
import com.solvito.tiku.json.BuyMenusInfoParse;
import com.solvito.tiku.util.ConfigExam;
import com.solvito.tiku.util.IntentUtil;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;
import com.solvito.tiku.view.SubjectListView;
import com.solvito.zhaobiao.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPurchaseListActivity extends BaseActivity implements OnClickListener {
	private CheckedTextView mCheckedLeft;
	private CheckedTextView mTitleBar;
	private String mTitleText = "";
	private SubjectListView mListView;
	private LayoutInflater mInflater;
	private MyPurchaseListAdapter mAdapter;
	private List<PurchaseListInfo> mList;
	private LinearLayout mLinearLayout;
	private Button mBottonGo;
	/**
	 * Written on a worker thread by BuyMenusRunnable and read by onClick for the go button; null
	 * until a menu with item type 20 is found.
	 */
	public BuyMenusInfo bminfo;
	private MyDialog mMyDialog;
	private TextView mTvChapter;
	/**
	 * 0 when the chapter row shows course time and 1 when it shows lecture count; sent as "index"
	 * to ChapterBuyActivity and stays 0 if neither value is usable.
	 */
	private int tagIndex = 0;
	private LinearLayout mLinearChapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both layouts must contain every view id looked up in findViewById.
		if (!ConfigExam.bNightMode) {
			setContentView(R.layout.activity_mypurchaselist);
		} else {
			setContentView(R.layout.activity_mypurchaselist_night);
		}
		
		// Order matters: initView uses mLinearChapter from findViewById and creates mList,
		// mAdapter and the dialog, which initData and the task results rely on.
		findViewById();
		initView();
		initListener();
		initData();
	}

	@Override
	public void onClick(View v) {
		if (v == mCheckedLeft) {
			finish();
		} else if (v == mBottonGo) {
			// bminfo stays null until BuyMenusRunnable finds a menu, and the button is only made
			// visible in that case.
			if (bminfo != null) {
				Bundle bundle = new Bundle();
				bundle.putInt("SubjectID", ExamApplication.getAccountInfo().subjectId);
				bundle.putString("DisplayTitle", bminfo.getItemName());
				// Item ids not listed here start nothing, yet the transition and finish below
				// still run.
				switch (bminfo.getItemId()) {
				case 210:	//模拟试卷				
					IntentUtil.startSimulationPaperActivity(this, bundle);
					break;
					
				case 213:	//考点串讲
					startActivity(new Intent(this, ChapterActivity.class));
					overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
					break;
					
				case 207:	//冲刺密卷
					IntentUtil.startExamSprintAcitvity(this, bundle);					
					break;
					
				case 208:	//必考考点
					IntentUtil.startHighFrequencyActivity(this, bundle);					
					break;
					
				case 211:	//提分密卷
					IntentUtil.startUpScoreActivity(this, bundle);					
					break;
					
				case 206:
					IntentUtil.startAsyncBookAcitvity(this, bundle);
					break;
				}
				
				overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
				this.finish();
			}
		}
	}

	private void findViewById() {
		mCheckedLeft = (CheckedTextView) findViewById(R.id.checked_left);
		mTitleBar = (CheckedTextView) findViewById(R.id.title_bar);
		mListView = (SubjectListView) findViewById(R.id.listview);
		mLinearLayout = (LinearLayout) findViewById(R.id.personal_empty);
		mBottonGo = (Button) findViewById(R.id.btn_go);
		mLinearChapter = (LinearLayout) findViewById(R.id.lin_exam_layout);
		mTvChapter = (TextView) findViewById(R.id.tv_text_time);
		mLinearChapter.setClickable(true);
		// tagIndex is set by a background task, so a tap before that task finishes sends 0.
		mLinearChapter.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MyPurchaseListActivity.this,ChapterBuyActivity.class);
				intent.putExtra("index",tagIndex);
				startActivity(intent);
				overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
			}
		});
		
		
	}

	private void initListener() {
		mCheckedLeft.setOnClickListener(this);
		mBottonGo.setOnClickListener(this);
	}

	private void initView() {
		// The activity must be started with an extras Bundle, since getExtras() is dereferenced
		// directly.
		if (getIntent().getExtras().containsKey("title")) {
			mTitleText = getIntent().getExtras().getString("title");
		} else {
			// Without a "title" extra the default title is used and the chapter row is shown.
			mTitleText = "我的购买";
			mLinearChapter.setVisibility(View.VISIBLE);
		}
		mTitleBar.setText(mTitleText);

		mInflater = getLayoutInflater();
		mAdapter = new MyPurchaseListAdapter();
		mList = new ArrayList<PurchaseListInfo>();
		mMyDialog = new MyDialog(this, R.style.dialog, true);
		mMyDialog.setTextTip("正在加载数据");
	}

	private void initData() {
		// The dialog is dismissed by mQuizHandler, or by BuyMenusRunnable when the list is empty;
		// the second task below never touches it.
		mMyDialog.show();
		Utils.executeTask(new GetPurchaseListRunnable());
		Utils.executeTask(new GetPurchaseListRunnable1());
	}	
	
	class GetPurchaseListRunnable implements Runnable {

		public GetPurchaseListRunnable() {
		}

		private String getQuizListURL() {
			// The template's format specifiers must take subjectId first and userId second.
			String url = String.format(getString(R.string.url_get_purchase_list), ExamApplication.getAccountInfo().subjectId, ExamApplication.getAccountInfo().userId);
			return url;
		}

		@Override
		public void run() {
			String url = getQuizListURL();
			try {
				HttpDownload download = new HttpDownload(url);
				String content = download.getContent();
				Log.v("exam8", "Content = " + content);
				List<PurchaseListInfo> mListTemp = parserList(content);
				Message msg = new Message();
				// parserList returns null for an empty body, invalid JSON, a missing "Modules"
				// array or a MsgCode other than "1"; all of these take the failure path.
				if (mListTemp == null) {
					msg.what = Failed;
					mQuizHandler.sendEmptyMessage(Failed);
				}
				else{
					msg.what = Success;
					msg.obj = mListTemp;
					mQuizHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				mQuizHandler.sendEmptyMessage(Failed);
				e.printStackTrace();
			}
		}
	}
	private final int Success = 0x11;
	private final int Failed = 0x22;
	/**
	 * Created during field initialisation on the main thread, so handleMessage runs where views
	 * may be changed.
	 */
	private Handler mQuizHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Success:
				// Each success replaces the whole list instead of appending to it.
				mList.clear();
				mList.addAll((List<PurchaseListInfo>) msg.obj);
				mListView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				// A non-empty list closes the dialog here. An empty one hides the list and leaves
				// the dialog open until BuyMenusRunnable dismisses it.
				if (mList != null && mList.size() != 0) {
					mMyDialog.dismiss();
				} else {
					mListView.setVisibility(View.GONE);
					// The empty placeholder only appears when a "title" extra was passed.
					if (getIntent().getExtras().containsKey("title")) {
						mLinearLayout.setVisibility(View.VISIBLE);
					}
					Utils.executeTask(new BuyMenusRunnable());
				}
				break;
			// On failure no buy-menu lookup runs, so the go button keeps the visibility set in the
			// layout.
			case Failed:
				mMyDialog.dismiss();
				mListView.setVisibility(View.GONE);
				if (getIntent().getExtras().containsKey("title")) {
					mLinearLayout.setVisibility(View.VISIBLE);
				}
				break;
			}
		}

	};

	/**
	 * Parses {"MsgCode":"1","Modules":[...]} into PurchaseListInfo items. optString turns a
	 * numeric 1 into "1", so both forms pass. An empty "Modules" array gives an empty list, which
	 * the handler treats as success with nothing to show.
	 */
	public List<PurchaseListInfo> parserList(String returnData) {
		List<PurchaseListInfo> pastExamInfoList = null;
		if (TextUtils.isEmpty(returnData)) {
			return null;
		}
		try {
			JSONObject jsonObject = new JSONObject(returnData);
			if ("1".equals(jsonObject.optString("MsgCode"))) {
				JSONArray jsonArray = jsonObject.getJSONArray("Modules");
				pastExamInfoList = new ArrayList<PurchaseListInfo>();
				int len = jsonArray.length();
				for (int i = 0; i < len; i++) {
					JSONObject jsonobj = jsonArray.getJSONObject(i);
					PurchaseListInfo info = new PurchaseListInfo();
					// Missing fields fall back to 0 or "" through optInt and optString.
					info.moduleType = jsonobj.optInt("ModuleType");
					info.moduleName = jsonobj.optString("ModuleName");
					info.questionCount = jsonobj.optInt("QuestionCount");
					pastExamInfoList.add(info);
				}
			}
		} catch (JSONException e) {
			return null;
		}
		return pastExamInfoList;
	}

	/**
	 * Reads the activity's mList directly; getItem returns the position rather than the row's
	 * data.
	 */
	private class MyPurchaseListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final PurchaseListInfo info = mList.get(position);
			Log.d("exam8", "info" + info.moduleName);
			ViewHolder holder = null;
			// Rows are inflated only when no recycled view is given, and the ViewHolder tag saves
			// repeated findViewById calls.
			if (convertView == null) {
				if (!ConfigExam.bNightMode) {
					convertView = mInflater.inflate(R.layout.view_purchase_item, null);
				} else {
					convertView = mInflater.inflate(R.layout.view_purchase_item_night, null);
				}
				holder = new ViewHolder();
				holder.mLayout = (LinearLayout) convertView.findViewById(R.id.lin_exam_layout);
				holder.mText = (TextView) convertView.findViewById(R.id.tv_text);
				holder.mTextNumber = (TextView) convertView.findViewById(R.id.tv_text_number);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.mText.setText(info.moduleName);
			// For example, 25 questions displays as "25道".
			holder.mTextNumber.setText(String.valueOf(info.questionCount) + "道");
			// The listener is set again on every bind, so a recycled row opens the module it
			// currently shows.
			holder.mLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// Module types 1 to 5 each open their own screen with their own extra: "Type"
					// for 1, "MyBuy" for 2, and "buy" for 3 to 5. Any other type does nothing.
					switch (info.moduleType) {
					case 1:
						Intent intent1 = new Intent(MyPurchaseListActivity.this, MyPurchaseActivity.class);
						bundle.putInt("Type", 1);
						intent1.putExtras(bundle);
						startActivity(intent1);
						overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
						break;

					case 2://必考考点
						Intent intent2 = new Intent(MyPurchaseListActivity.this, HighFrequencyBuyActivity.class);
						bundle.putBoolean("MyBuy", true);
						intent2.putExtras(bundle);
						startActivity(intent2);
						overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
						break;

					case 3:// 冲刺密卷
						Intent intent3 = new Intent(MyPurchaseListActivity.this, ExamSprintActivity.class);
						intent3.putExtra("buy", true);
						startActivity(intent3);
						overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
						break;

					case 4:// 模拟试卷
						Intent intent4 = new Intent(MyPurchaseListActivity.this, SimulationPaperActivity.class);
						intent4.putExtra("buy", true);
						startActivity(intent4);
						overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
						break;

					case 5:// 提分密券
						Intent intent5 = new Intent(MyPurchaseListActivity.this, UpScoreActivity.class);
						intent5.putExtra("buy", true);
						startActivity(intent5);
						overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
						break;

					}
				}
			});

			return convertView;
		}

	}

	class ViewHolder {
		LinearLayout mLayout;
		TextView mText;
		TextView mTextNumber;
	}

	class BuyMenusRunnable implements Runnable{

		@Override
		public void run() {
			String URL = getBuyMenusUrl();
			try {
				HttpDownload downloader = new HttpDownload(URL);
				BuyMenusInfoParse buyMenusInfoParse = new BuyMenusInfoParse();
				List<BuyMenusInfo> buyMenusInfoList = buyMenusInfoParse.parser(downloader.getContent());
				// Reset before the search. With no break, the last menu with item type 20 wins.
				bminfo = null;
				for (int i = 0; i < buyMenusInfoList.size(); i++) {
					if (buyMenusInfoList.get(i).getItemType() == 20) {
						bminfo = buyMenusInfoList.get(i);
					}
				}
				// Results go back through runOnUiThread, and every branch closes the loading
				// dialog.
				if (bminfo == null) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mBottonGo.setVisibility(View.GONE);
							mMyDialog.dismiss();
						}
					});
					return;
				}
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mBottonGo.setVisibility(View.VISIBLE);
						mMyDialog.dismiss();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mBottonGo.setVisibility(View.GONE);
						mMyDialog.dismiss();
					}
				});
			}
		}

		private String getBuyMenusUrl() {
			// Only subjectId fills this template.
			String URL = String.format(getString(R.string.url_buy_menus), ExamApplication.getAccountInfo().subjectId);
			return URL;
		}
	}
	
	class GetPurchaseListRunnable1 implements Runnable {

		public GetPurchaseListRunnable1() {
		}

		private String getQuizListURL() {
			// A fixed URL with no account values substituted.
			String url = getString(R.string.url_get_purchase_list1);
			return url;
		}

		@Override
		public void run() {
			String url = getQuizListURL();
			try {
				HttpDownload download = new HttpDownload(url);
				String content = download.getContent();
				Log.v("exam8", "Content1 = " + content);
				JSONObject jobj = new JSONObject(content);
				// A missing MsgCode makes getInt throw. The catch below then leaves the chapter
				// row unchanged.
				if( jobj.getInt("MsgCode") == 1){
					final String time = jobj.getString("TotalCourseDurationLen");
					final String num = jobj.getString("TotalLectureCount");
					// Course time is preferred, and lecture count is the fallback. "0时0分", "" and
					// "null" mean no value: for example, time "0时0分" with num "3个" sets tagIndex
					// to 1 and shows "3个".
					if( !time.equals("0时0分") && !time.equals("") && !time.equals("null") ){
						// Written on the worker thread; read later by the chapter row's click
						// listener.
						tagIndex = 0;
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								mTvChapter.setText(time);
							}
						});
						
					}else{
						if( !num.equals("0个") && !num.equals("") && !num.equals("null") ){
							tagIndex = 1;
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									mTvChapter.setText(num);
								}
							});
						}
					}
				}
				
			} catch (Exception e) {
				// Failures are only logged, and the chapter text keeps its layout default.
				e.printStackTrace();
			}
		}
	}
	
}
