/*
 * Shows a list of simulation exam papers for the current account's subject and handles opening or
 * buying them. initData clears the list and starts ExamSprintRunnable on a worker task. The
 * runnable downloads JSON, fills the purchase fields and a list of ExamSprintInfo, then posts
 * Sucess or Failed to mHandler. The handler updates the list, buy button and notice views on the
 * UI thread. orderState, remainNumber and price decide whether a row click opens a paper or shows
 * a toast, and a successful purchase result triggers a fresh load.
 */
package com.solvito.tiku.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.config.VersionConfig;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.ExamSprintInfo;
import com.solvito.tiku.util.ConfigExam;
import com.solvito.tiku.util.IntentUtil;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;
import com.solvito.tiku.view.MyListView;
import com.solvito.tiku.view.MyToast;
import com.solvito.zhaobiao.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles the clicks on the back view, the buy button and the reload button through the switch in
 * onClick.
 */
public class SimulationPaperActivity extends BaseActivity implements View.OnClickListener{
	private MyListView mSubjectListView; 
	private List<ExamSprintInfo> mList; 
	private ExamPrintAdapter mExamPrintAdapter ; 
	private Button mBtnBuy; 
	private CheckedTextView mCheckedLeft,mTitleBar; 
	/**
	 * This flag is public and static, and this class only reads and resets it in onResume: 0 marks
	 * the last opened paper as unfinished, and 1 adds one to its finish count.
	 */
	public static int SimulationPaperState = -1; 
	private Button mReLoading;
	private ExamSprintInfo mExamSprintInfo;
	private int view_width;
	/**
	 * Starts at -1, like the other numeric fields below; they keep -1 until a successful response
	 * overwrites them. Handler and click code treat orderState -1 as nothing loaded yet.
	 */
	private int currentPosition = -1; 
	private View mIncludeNetwork; 
	private MyDialog mMyDialog; 
	/**
	 * Written by ExamSprintRunnable on the worker task and read by mHandler after the Sucess
	 * message arrives, so they are only valid once that message is handled.
	 */
	private int totalNumber = -1;
	private int remainNumber = -1;
	private int orderState = -1;
	private double price = -1;
	private String tipUrl = null;
	private String explan = "";
	private String expireDesc = "";
	private String strHtml;
	private ImageView mIvTip;
	private TextView mTvCount;
	/**
	 * Overwritten each time a row is bound in getView, so they hold the dates of the last bound
	 * row; the buy button only proceeds when both are non-null.
	 */
	private Date beginDate;
	private Date endDate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exam_simulation);

		// The screen width in pixels is stored so UrlCallBack can scale the tip image to the full
		// width.
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		view_width = mDisplayMetrics.widthPixels;
		findViewById();
		initView();
		initData();
		onItemClickListener(); 

	}

	/**
	 * Takes no arguments, so the findViewById(int) calls inside resolve to the Activity overload,
	 * not back to this method.
	 */
	private void findViewById(){
		mMyDialog = new MyDialog(this, R.style.dialog,true);  
		mMyDialog.setTextTip("正在加载,请稍后...");  
		
		mTvCount = (TextView) findViewById(R.id.tip_outdata);
		mCheckedLeft = (CheckedTextView) findViewById(R.id.checked_left);
		mTitleBar = (CheckedTextView) findViewById(R.id.title_bar) ; 
		mSubjectListView = (MyListView) findViewById(R.id.subject_list_view); 
		mBtnBuy = (Button) findViewById(R.id.btn_test_buy); 
		mIvTip = (ImageView) findViewById(R.id.iv_tip);
		// Requires launch extras containing DisplayTitle; getExtras() returning null would throw
		// here.
		mTitleBar.setText(getIntent().getExtras().getString("DisplayTitle"));
		((TextView)findViewById(R.id.frequency_test_dip)).setText(getIntent().getExtras().getString("DisplayTitle"));
		
		// With the "buy" extra set, the count text is cleared and later replaced by the expiry
		// text in mHandler.
		if(getIntent().getBooleanExtra("buy", false)){
			mTvCount.setText(" ");
		}else{
			if(orderState == 1){
				mTvCount.setVisibility(View.GONE);
	
			}else{
				mTvCount.setVisibility(View.VISIBLE);
			}
		}
		
		// The network error view is hidden on success and shown on failure by mHandler; its reload
		// button calls onReloading.
		mIncludeNetwork = findViewById(R.id.include_network);
		mReLoading = (Button) findViewById(R.id.reLoading);
		mReLoading.setOnClickListener(this);
	}
	

	@Override
	protected void onStart() {
		// The night or light colours are reapplied on every start, so a mode change made while
		// this screen was stopped shows up when it returns.
		if(ConfigExam.bNightMode){
			this.findViewById(R.id.include).setBackgroundResource(R.color.yj_titlebg_night);
			mCheckedLeft.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.back_night), null, null, null);
			findViewById(R.id.iv_loading).setBackgroundResource(R.drawable.loading_night);
			mTitleBar.setTextColor(getResources().getColor(R.color.yj_black_papers_night));
			findViewById(R.id.view_divider).setBackgroundResource(R.color.yj_linebg_night);
			findViewById(R.id.rl_layout).setBackgroundResource(R.color.yj_mainbg_night);
			findViewById(R.id.totallayout).setBackgroundResource(android.R.color.transparent);
			((TextView)findViewById(R.id.frequency_test_dip)).setTextColor(Color.parseColor("#CCCCCC"));
			((TextView)findViewById(R.id.tip_outdata)).setTextColor(Color.parseColor("#666666"));
			findViewById(R.id.divider).setBackgroundResource(R.color.yj_linebg_night);
			findViewById(R.id.divider1).setBackgroundResource(R.color.yj_linebg_night);
			mSubjectListView.setDivider(this.getResources().getDrawable(R.color.yj_linebg_night));
			mSubjectListView.setDividerHeight(1);
			mSubjectListView.setBackgroundResource(R.color.yj_mainbg_night);
			findViewById(R.id.ll_content).setBackgroundResource(R.color.yj_mainbg_night);
		}else{
			this.findViewById(R.id.include).setBackgroundResource(R.color.yj_titlebg_light);
			mCheckedLeft.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.back), null, null, null);
			findViewById(R.id.iv_loading).setBackgroundResource(R.drawable.loading);
			mTitleBar.setTextColor(getResources().getColor(R.color.yj_black_one));
			findViewById(R.id.view_divider).setBackgroundResource(R.color.yj_linebg_light);
			findViewById(R.id.rl_layout).setBackgroundResource(R.color.yj_white_one);
			findViewById(R.id.totallayout).setBackgroundResource(R.color.yj_white_one);
			((TextView)findViewById(R.id.frequency_test_dip)).setTextColor(Color.parseColor("#525252"));
			((TextView)findViewById(R.id.tip_outdata)).setTextColor(Color.parseColor("#a09f9f"));
			findViewById(R.id.divider).setBackgroundResource(R.color.yj_white_three);
			findViewById(R.id.divider1).setBackgroundResource(R.color.yj_linebg_light);
			mSubjectListView.setDivider(this.getResources().getDrawable(R.color.yj_linebg_light));
			mSubjectListView.setDividerHeight(1);
			mSubjectListView.setBackgroundResource(R.color.yj_mainbg_light);
			findViewById(R.id.ll_content).setBackgroundResource(R.color.yj_mainbg_light);
		}
		// Rows read ConfigExam.bNightMode in getView, so a refresh recolours their titles.
		if(mExamPrintAdapter != null)
			mExamPrintAdapter.notifyDataSetChanged();
		Utils.refeshBackView(this, mCheckedLeft);
		super.onStart();
	}
	private void initView(){
		mCheckedLeft.setOnClickListener(this);
		mBtnBuy.setOnClickListener(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// mExamSprintInfo is only set when a paper is opened, so nothing changes on the first
		// resume. Example: FinishCount 2 with state 1 becomes 3 with UnFinishCount 0, and the row
		// shows the done label. The flag is then reset to -1 so the same update is not applied
		// twice.
		if(mExamSprintInfo != null){
			if(SimulationPaperState == 0){
				mExamSprintInfo.setUnFinishCount(1); 
				mExamPrintAdapter.notifyDataSetChanged(); 
			}else if(SimulationPaperState == 1){
				int finishCount = mExamSprintInfo.getFinishCount()+1; 
				mExamSprintInfo.setUnFinishCount(0); 
				mExamSprintInfo.setFinishCount(finishCount);  ;
				mExamPrintAdapter.notifyDataSetChanged(); 
			}

			SimulationPaperState = -1; 
		}
	}
	@Override
	protected void onDestroy() {
		ExamApplication.homeState = false;
		
		super.onDestroy();
	}

	/**
	 *初始化ListView条目事件
	 */
	private void onItemClickListener(){
		mSubjectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1,
						int postion, long arg3) {

				// Not bought (0) shows one of two toasts, chosen by whether remainNumber is 0;
				// still loading (-1) ignores the click. Any other state opens the paper.
				if(orderState == 0){
					if(remainNumber == 0){
						MyToast.show(getApplicationContext(), "已售罄", Toast.LENGTH_SHORT);
					}else{
						MyToast.show(getApplicationContext(), "请先购买", Toast.LENGTH_SHORT);
					}
					return;
				}
				
				if(orderState == -1){
					return;
				}
				// Remembered so onResume can update this row's counts when the paper screen
				// finishes.
				mExamSprintInfo = mList.get(postion);
				
				Bundle bundle = new Bundle();
				bundle.putInt("SubjectID",
						ExamApplication.getAccountInfo().subjectId);
				bundle.putInt("PaperId", mExamSprintInfo.getPaperId());
				bundle.putString("DisplayTitle", "全真模考");
				bundle.putInt("ExamType", 29);
				bundle.putString("ParseMark", "PaperResult");
				// In analysis mode the int SubjectID is replaced by a String under the same key,
				// and a String PaperID is added next to the int PaperId.
				if(!VersionConfig.getPapersLoadedState()){
					bundle.putBoolean("AnalysisModle", true);
					bundle.putString("SubjectID",ExamApplication.getAccountInfo().subjectId +"");
					bundle.putString("PaperID",mExamSprintInfo.getPaperId() +"");
					IntentUtil.startDisplayAnalysisActivity(SimulationPaperActivity.this, bundle);
				}else{
					IntentUtil.startDisplayPapersAcitvity(SimulationPaperActivity.this, bundle);
				}
			}
		});
	}
	/**
	 * A new empty list and adapter are created on every call, including reloads, so rows from an
	 * earlier load disappear until the new response arrives.
	 */
	private void initData() {
		mList = new ArrayList<ExamSprintInfo>();
		mExamPrintAdapter = new ExamPrintAdapter();
		mSubjectListView.setAdapter(mExamPrintAdapter); 
		mMyDialog.show(); 
		Utils.executeTask(new ExamSprintRunnable());
	}
	
	class ExamSprintRunnable implements Runnable{
		@Override
		public void run() {
			// Stays null on failure; the Sucess message carries it as msg.obj.
			List<ExamSprintInfo> listCache = null;
			String url = getExamSprintURL();
			HttpDownload httpDownload = null;
			Message msg = null;
			try {
				httpDownload = new HttpDownload(url);
				String content = httpDownload.getContent();
				JSONObject jsonObject = new JSONObject(content);
				
				// Anything other than MsgCode 1 reports Failed. A missing key read with getInt,
				// getString or getDouble throws, and the catch also reports Failed.
				if(1 == jsonObject.optInt("MsgCode")){
					totalNumber = jsonObject.getInt("LimitCount");
					remainNumber = jsonObject.getInt("RemainCount");
					orderState = jsonObject.getInt("OrderState");
					explan = jsonObject.getString("Explan");
					expireDesc = jsonObject.getString("ExpireDesc");
					price = jsonObject.getDouble("Price");
					
					// A price under 0.0001 counts as free and is treated as owned: Price 0.0
					// forces orderState to 1, so rows open without buying.
					if(price < 0.0001){
						orderState = 1;
					}
					tipUrl = jsonObject.getString("TipUrl");
					strHtml = jsonObject.getString("StrHtml");
					// optJSONArray gives null when "Papers" is missing; the loop then throws and
					// the catch path reports Failed.
					JSONArray jsonArray = jsonObject.optJSONArray("Papers");
					listCache = new ArrayList<ExamSprintInfo>();
					for(int i =0;i<jsonArray.length();i++){
						ExamSprintInfo examSprintInfo = new ExamSprintInfo();
						JSONObject jsonObjectPaers  = jsonArray.getJSONObject(i);
						examSprintInfo.setAreaId(jsonObjectPaers.optInt("AreaId"));  
						examSprintInfo.setAverage(jsonObjectPaers.optInt("Average"));
						examSprintInfo.setDifficultyFactor(jsonObjectPaers.optString("DifficultyFactor")); 
						examSprintInfo.setExamDuration(jsonObjectPaers.optString("ExamDuration")); 
						examSprintInfo.setExamUserCount(jsonObjectPaers.optInt("ExamUserCount")); 
						examSprintInfo.setFinishCount(jsonObjectPaers.optInt("FinishCount"));
						examSprintInfo.setIsGenerate(jsonObjectPaers.optInt("IsGenerate")); 
						examSprintInfo.setIsRecommend(jsonObjectPaers.optInt("IsRecommend")); 
						examSprintInfo.setPaperId(jsonObjectPaers.optInt("PaperId")); 
						examSprintInfo.setPrice(jsonObjectPaers.optInt("Price"));
						examSprintInfo.setQuestionsCount(jsonObjectPaers.optInt("QuestionsCount"));
						// IsNew is only set when present, so missing entries keep ExamSprintInfo's
						// default; getView shows the tag only when it equals 1.
						if(jsonObjectPaers.has("IsNew")){
							examSprintInfo.setIsNew(jsonObjectPaers.optInt("IsNew"));
						}
						examSprintInfo.setScore(jsonObjectPaers.optString("Score")); 
						examSprintInfo.setSubjectId(jsonObjectPaers.optInt("SubjectId"));
						examSprintInfo.setUnFinishCount(jsonObjectPaers.optInt("UnFinishCount"));  
						examSprintInfo.setPaperName(jsonObjectPaers.optString("PaperName"));  
						examSprintInfo.setOrderState(jsonObjectPaers.optInt("OrderState"));  
						examSprintInfo.setExamPaperType(jsonObjectPaers.optInt("ExamPaperType"));  
						examSprintInfo.setBeginTime(jsonObjectPaers.optString("ShowDateFormat"));
						examSprintInfo.setEndTime(jsonObjectPaers.optString("ExpireDateFormat"));
						listCache.add(examSprintInfo);
						}
					// The list is handed to the UI thread in the message instead of changing mList
					// here, so the adapter's data only changes on the UI thread.
					msg = new Message();
					msg.what = Sucess;
					msg.obj = listCache;
					mHandler.sendMessage(msg);
				}
				else{
					mHandler.sendEmptyMessage(Failed);
				}
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(Failed);
			}
		}
		private String getExamSprintURL(){
			// The string resource is a format pattern filled with the account's userId and then
			// subjectId, in that order.
			String url = String
					.format(getString(R.string.url_exam_simulation),
							ExamApplication.getAccountInfo().userId,
							ExamApplication.getAccountInfo().subjectId);
			return url;
		}
	}
	private final int Sucess = 0X111;
	private final int Failed = 0X222;
	/**
	 * Created as a field with the no-argument constructor, so it is bound to the thread that
	 * builds the activity and handles messages there.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case Sucess:
				mMyDialog.dismiss(); 
				mIncludeNetwork.setVisibility(View.GONE); 
				List<ExamSprintInfo> mExamSprintList = (List<ExamSprintInfo>) msg.obj; 
				// An empty or null list hides the ll_list container and leaves mList as it was.
				if (mExamSprintList == null || mExamSprintList.size() == 0) { 
					findViewById(R.id.ll_list).setVisibility(View.GONE);
				} else {
					mList.clear();
					mList.addAll(mExamSprintList);
					mExamPrintAdapter.notifyDataSetChanged();
					findViewById(R.id.ll_list).setVisibility(View.VISIBLE);
				}
				
				// The StrHtml notice is only rendered when LimitCount was loaded and the screen is
				// not in buy mode.
				if(totalNumber == -1 || getIntent().getBooleanExtra("buy", false)){
					
				}else {
					if(strHtml != null){
						mTvCount.setVisibility(View.GONE);
						String temp = strHtml;			
						mTvCount.setText(Html.fromHtml(temp));
					}
				}
				
				// The buy button only shows when not bought. With remainNumber 0 it gets the gray
				// background for the current mode, stops taking clicks and shows the text set
				// here.
				if(orderState == 0){
					mBtnBuy.setVisibility(View.VISIBLE);
					if(remainNumber == 0){
						if(ConfigExam.bNightMode){
							mBtnBuy.setBackgroundResource(R.drawable.selector_button_grayround_night);
						}else{
							mBtnBuy.setBackgroundResource(R.drawable.selector_button_grayround);
						}
						
						mBtnBuy.setClickable(false);
						mBtnBuy.setText("已售罄");
					}
				}else{
					mBtnBuy.setVisibility(View.INVISIBLE);
				}
				
				// These visibility steps run in order and later ones override earlier ones: owned
				// hides the count, totallayout and divider; buy mode then forces the count
				// visible.
				if(orderState == 1){
					mTvCount.setVisibility(View.GONE);
					findViewById(R.id.totallayout).setVisibility(View.GONE);
					findViewById(R.id.divider).setVisibility(View.GONE);
				}else{
					mTvCount.setVisibility(View.VISIBLE);
					findViewById(R.id.totallayout).setVisibility(View.VISIBLE);
					findViewById(R.id.divider).setVisibility(View.VISIBLE);
				}
				
				if(getIntent().getBooleanExtra("buy", false)){
					mTvCount.setVisibility(View.VISIBLE);
				}
				
				if(tipUrl != null){
					UrlCallBack(mIvTip, tipUrl);
				}
				
				// In buy mode the count shows "有效期至：" plus ExpireDesc, and the final visibility
				// step below is skipped.
				if(getIntent().getBooleanExtra("buy", false)){
					String temp = "有效期至：" + expireDesc;
					mTvCount.setText(temp);
					return;
				}
				if(orderState == 1){
					mTvCount.setVisibility(View.GONE);
				}else{
					mTvCount.setVisibility(View.VISIBLE);
				}
				
				break;
			case Failed:
				mMyDialog.dismiss(); 
				mIncludeNetwork.setVisibility(View.VISIBLE); 
				MyToast.show(SimulationPaperActivity.this, "全真模考列表加载失败", Toast.LENGTH_LONG);
				break;
			}
		};
	};
	
	class ViewHolder {
		TextView TvTitle;  // 标题
		TextView TvCheckedTextDone;  //  已完成/未完成
		TextView TextDifficulty  ;   // 难度
		TextView TextExamUserCount;   // 人已考数
		TextView TvExcise;
	}
	/**
	 * Backed directly by mList, so changes to mList only reach the list after
	 * notifyDataSetChanged.
	 */
	class ExamPrintAdapter extends BaseAdapter {
		public int getCount() {
			return mList.size();
		}

		public Object getItem(int position) {
			return mList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder; 
			final ExamSprintInfo examSprintInfo = mList.get(position);
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(SimulationPaperActivity.this).inflate(R.layout.adapter_simulation_item, null);
				holder.TvTitle = (TextView) convertView.findViewById(R.id.text_title);
				holder.TextDifficulty = (TextView) convertView.findViewById(R.id.text_difficulty);
				holder.TextExamUserCount = (TextView) convertView.findViewById(R.id.text_examusercount);
				holder.TvExcise = (TextView) convertView.findViewById(R.id.tv_excise);
				holder.TvCheckedTextDone = (TextView) convertView.findViewById(R.id.checked_text_done);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Example: FinishCount 3 and UnFinishCount 0 shows the already-done text with 3. Any
			// UnFinishCount above 0 shows not_done. Both 0 hides the label but keeps its space.
			int FinishCount = examSprintInfo.getFinishCount();
			int UnFinishCount = examSprintInfo.getUnFinishCount();
			String strAlreadyDone = String.format(getString(R.string.already_done_number), FinishCount);
			holder.TvCheckedTextDone.setVisibility(View.VISIBLE);
			if (FinishCount + UnFinishCount == 0){
				holder.TvCheckedTextDone.setVisibility(View.INVISIBLE);
			}else if (UnFinishCount > 0) {
				holder.TvCheckedTextDone.setText(getString(R.string.not_done));
			} else {
				holder.TvCheckedTextDone.setText(strAlreadyDone);
			}
			// The practice icon and, in light mode, the title colour follow orderState; in night
			// mode the title colour is left unchanged.
			if(orderState == 1){
				Drawable right = getResources().getDrawable(R.drawable.btn_practice_normal);
				holder.TvExcise.setCompoundDrawablesWithIntrinsicBounds(null, null, right, null);
				if(!ConfigExam.bNightMode)
					holder.TvTitle.setTextColor(getResources().getColor(R.color.yj_black_three));
			}else{
				Drawable right = getResources().getDrawable(R.drawable.btn_practice_normal_disable);
				holder.TvExcise.setCompoundDrawablesWithIntrinsicBounds(null, null, right, null);
				if(!ConfigExam.bNightMode)
					holder.TvTitle.setTextColor(getResources().getColor(R.color.yj_gray_one));
			}
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			
			// A parse failure is only logged. The fields then keep their earlier values, and a
			// failed end date also skips parsing the begin date.
			try {
				endDate = sdf.parse(examSprintInfo.getEndTime());
				beginDate = sdf.parse(examSprintInfo.getBeginTime());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			
			
			String strDifficulty = "难度:"+ examSprintInfo.getDifficultyFactor(); 
			String str = "";
			// A new paper's title starts with the "最新" tag: the img source is the tag's drawable
			// id, which imageGetter parses back; the text goes through ToDBC before Html.fromHtml.
			if(examSprintInfo.getIsNew() == 1)
				str = "<img src='" + R.drawable.zuixin_tag + "'/>";
				String strTitle =  str +examSprintInfo.getPaperName();
				holder.TvTitle.setText(
						Html.fromHtml(Utils.ToDBC(strTitle), imageGetter, null));
			holder.TextDifficulty.setText(strDifficulty);
			holder.TextExamUserCount.setText(examSprintInfo.getExamUserCount()+"人已做");
			// Uses the same gating and bundle as the list item click, but takes the row's own item
			// instead of looking it up by position.
			holder.TvExcise.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {    
				if(orderState == 0){
					if(remainNumber == 0){
						MyToast.show(getApplicationContext(), "已售罄", Toast.LENGTH_SHORT);
					}else{
						MyToast.show(getApplicationContext(), "请先购买", Toast.LENGTH_SHORT);
					}
					return;
				}
				if(orderState == -1){
					return;
				}
				mExamSprintInfo = examSprintInfo;
				
				Bundle bundle = new Bundle();
				bundle.putInt("SubjectID",
						ExamApplication.getAccountInfo().subjectId);
				bundle.putInt("PaperId", mExamSprintInfo.getPaperId()); 
				bundle.putString("DisplayTitle", "全真模考");
				bundle.putInt("ExamType", 29);
				bundle.putString("ParseMark", "PaperResult");
				if(!VersionConfig.getPapersLoadedState()){
					bundle.putBoolean("AnalysisModle", true);
					bundle.putString("SubjectID",ExamApplication.getAccountInfo().subjectId +"");
					bundle.putString("PaperID",mExamSprintInfo.getPaperId() +"");
					IntentUtil.startDisplayAnalysisActivity(SimulationPaperActivity.this, bundle);
				}else{
					IntentUtil.startDisplayPapersAcitvity(SimulationPaperActivity.this, bundle);
				}
				}
			});
			return convertView;
		}
	}
	
	/**
	 * Loads tipUrl with the shared image loader and, once the bitmap arrives, shows the image view
	 * sized to the screen width. The cancelled, failed and started callbacks do nothing.
	 */
	private void UrlCallBack(final ImageView imageview, String RL){
		ExamApplication.imageLoader.loadImage(tipUrl,
				Utils.optionsnull,
				new ImageLoadingListener() {
					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
						
					}

					@Override
					public void onLoadingComplete(
							String arg0, View arg1,
							Bitmap map) {
						if (map != null) {
							int bitmap_width = map.getWidth();
							int bitmap_height = map.getHeight();// 获得图片的高宽
							int view_width1 = view_width;
							// The height keeps the bitmap's aspect ratio at full screen width: a
							// 720×240 bitmap on a 1080-pixel screen gives 1080*240/720 = 360.
							int view_height = (int) ((float) (view_width1 * bitmap_height) / bitmap_width);
							// 按控件宽度等比缩放得到高度
							imageview.setVisibility(View.VISIBLE);
							ViewGroup.LayoutParams linearParams = mIvTip
									.getLayoutParams();
							linearParams.width = view_width1;
							linearParams.height = view_height;
							Drawable background = new BitmapDrawable(map);
							background.setBounds(new Rect(0, 0, view_width1,
									view_height));
							// 设置控件的背景和宽高。
							imageview.setBackgroundDrawable(background);
							imageview.setLayoutParams(linearParams);
						}

					}
					@Override
					public void onLoadingFailed(String arg0, View arg1,
							FailReason arg2) {
						
					}
					@Override
					public void onLoadingStarted(String arg0, View arg1) {
						
					}
				});
	}
	
	/**
	 * Returns 1 as soon as any item has OrderState 1, and 0 for an empty list or when none do.
	 */
	private int getOrderPaperState(){
		for(int i = 0; i < mList.size(); i++){
			ExamSprintInfo mInfo = mList.get(i);
			if(mInfo.getOrderState() == 1){
				return 1;
			}
		}
		return 0;
	}

	/**
	 * Wraps the number in a red font tag and zero-pads values under 10: 7 gives "07", and 12 gives
	 * "12".
	 */
	public String getStr(long diffSeconds) {
		String str = "";
		if (diffSeconds < 10) {
			str = "<font color='#FF0000'>0" + diffSeconds + "</font>";
		} else {
			str = "<font color='#FF0000'>" + diffSeconds + "</font>";
		}

		return str;
	}
	
	/**
	 * Turns an img source back into a drawable resource id with Integer.parseInt; the only img tag
	 * built in this class holds R.drawable.zuixin_tag. The drawable's bounds are set to its
	 * intrinsic size so Html can lay it out inline.
	 */
	Html.ImageGetter imageGetter = new Html.ImageGetter() {

		public Drawable getDrawable(String source) {
			int id = Integer.parseInt(source);
			

			Drawable drawable = getResources().getDrawable(id);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());

			return drawable;
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checked_left:
			onBackTopPressed();
			break;
		case R.id.btn_test_buy:
			// A remainNumber of 0 shows a toast and stops here, before the list is checked.
			if(remainNumber == 0){
				MyToast.show(getApplicationContext(), "已售罄", Toast.LENGTH_SHORT);
				return;
			}
			if(mList == null || mList.size() == 0){
				return;
			}
			
			Intent intent = new Intent(SimulationPaperActivity.this, SecurePayInfoActivity.class);
			intent.putExtra("Price", price);
			// The purchase uses the first paper's id, so a non-empty list is needed first.
			intent.putExtra("PaperId", mList.get(0).getPaperId());
			intent.putExtra("Explan", explan);
			intent.putExtra("ExpireDesc", expireDesc);
			intent.putExtra("ItemType", 1);
			
			// The dialog is only started once getView has parsed both dates; the duration runs
			// from today to the end date of the last bound row.
			if(endDate != null && beginDate != null){
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
				intent.putExtra("duration", sdf.format(new Date())+" 至 "+sdf.format(endDate));
				intent.putExtra("currentExamName", getIntent().getExtras().getString("currentExamName"));
				// Sucess doubles as the request code, so onActivityResult can recognise this
				// purchase result.
				startActivityForResult(intent, Sucess);
				overridePendingTransition(R.anim.animation_right_in,R.anim.animation);
			}
			
			
			break;
		case R.id.reLoading:
			onReloading();
			break;
		default:
			break;
		}
	}

	/**
	 * Hides the error view and runs the same load as onCreate, with the loading dialog shown
	 * again.
	 */
	private void onReloading() {
		mIncludeNetwork.setVisibility(View.GONE);
		initData();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On a successful purchase, one is taken off remainNumber, the list is reloaded, the
		// screen is marked as owned right away and the buy button is hidden before the new
		// response arrives.
		if(requestCode == Sucess && resultCode == RESULT_OK){
			remainNumber -= 1;
			Utils.executeTask(new ExamSprintRunnable());
			orderState = 1;
			if(orderState == 1){
				mTvCount.setVisibility(View.GONE);
				
			}else{
				mTvCount.setVisibility(View.VISIBLE);
			}
			
			this.mBtnBuy.setVisibility(View.INVISIBLE);
			mExamPrintAdapter.notifyDataSetChanged();
		}
	}
}
