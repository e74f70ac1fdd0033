/*
 * Shows two lists of high-frequency practice sets, one of real exam questions and one of wrong
 * questions, with each set's buy state, expiry and progress, and opens purchase or practice
 * screens from them. initData starts HighFrequencyTestRunnable and HighFrequencyErroRunnable as
 * background tasks. Each one downloads JSON, writes buy state, price and expiry into the
 * activity's fields, and posts a parsed HighFrequencyInfo list to mHandler. mHandler then builds a
 * HightFrequencyListAdapter and calls refreshTest or refreshError. mGaoPinIndex, read on each
 * load, picks the URLs, exam types and target screens. onActivityResult updates buy state after
 * payment and reloads both lists after practice.
 */
package com.solvito.tiku.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.HighFrequencyInfo;
import com.solvito.tiku.info.TreeElementInfo;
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

/**
 * 功 能： 高频考点Activity
 */
public class HighFrequencyBuyActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Row containers of the two sections. mHandler sets each one VISIBLE only after its request
	 * returns a nonempty list, and refreshModle recolors both for night or day mode.
	 */
	private RelativeLayout mHightFrequencyTestRe;
	private RelativeLayout mHightFrequencyErroRe;

	/** 高频练习,内容列表 */
	private ListView mHightFrequencyTestList;
	/** 高频错题练习,内容列表 */
	private ListView mHightFrequencyErroList;
	/**
	 * Description labels of the two sections; refreshModle only sets their text color.
	 */
	private TextView mFrequencyTestDip;
	/**
	 * Expiry tip of the real-question section: hidden in state 0, grey with the date in state 1,
	 * red in state -1. mTipErroOutdata plays the same role for wrong questions.
	 */
	private TextView mTipOutdata;
	private TextView mFrequencyErroDip;
	private TextView mTipErroOutdata;
	/**
	 * Buy buttons. onClick sends 80001 or 80002 as ExamSiteId to the payment screen, and
	 * refreshTest or refreshError sets their text and visibility.
	 */
	private Button mBtnTestBuy;
	private Button mBtnErroBuy;
	/**
	 * Back control in the title bar; its click goes through onClick to onBackTopPressed.
	 */
	private CheckedTextView mCheckedLeft;
	private CheckedTextView mTitleBar;
	private TextView mTestLine;
	private TextView mErroLine;
	/**
	 * Spinner image whose AnimationDrawable background is started when practice returns and
	 * stopped by every handler case.
	 */
	private ImageView mIvLoading;
	private RelativeLayout mRlTitle;

	/**
	 * Buy states taken from the server's BuyState. 0 and -1 render rows dimmed and 1 enables
	 * practice. The runnables force 1 when the price is zero or less, and onActivityResult sets 1
	 * after a successful payment.
	 */
	private int mHighFrequencyErro;
	private int mHighFrequencyTest;
	/**
	 * Prices taken from FreqPrice. A value of exactly 0 hides the matching buy button in
	 * refreshError or refreshTest.
	 */
	private double mFreqPriceErro;
	private double mFreqPriceTest;
	/**
	 * Both adapters are null until a successful nonempty load and are recreated by mHandler on
	 * each load. onActivityResult calls notifyDataSetChanged on them so rows repaint with a new
	 * buy state.
	 */
	private HightFrequencyListAdapter mFrequencyTestAdapter;
	private HightFrequencyListAdapter mFrequencyErroAdapter;
	/**
	 * Loading dialog, recreated by every initData call and dismissed by the Success_Test and
	 * Failed cases.
	 */
	private MyDialog mMyDialog;

	/**
	 * 真题高频适配集合
	 */
	private List<HighFrequencyInfo> mFrequencyTestList;
	/**
	 * 错题高频适配集合
	 */
	private List<HighFrequencyInfo> mFrequencyErroList;
	private MySharedPreferences mMySharedPreferences;
	/**
	 * Value of the MyBuy extra. When false, a section in state 1 or -1 hides its buy button, and
	 * in state 1 also its tip, before the price check runs.
	 */
	private boolean mMyBuy;
	private TextView mTestLineFirst;
	private TextView mErroLineFirst;
	/**
	 * 画圆的加载提示动画
	 */
	private AnimationDrawable background;
	/**
	 * Network error panel, shown by the Failed case. Its reLoading button hides the panel and
	 * restarts both requests.
	 */
	private View mIncludeNetwork;
	private Button mReLoading;

  /**
  * 提示Dialog
  */
  private CancelDialog mCancelDialog;

	/**
	 * findViewById must run before initView and initData because both use the view fields.
	 * initData then shows the loading dialog and starts the two requests.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hightbuy_frequency);
		findViewById();
		initView();
		initData();
	}

	/**
	 * LayoutInflater
	 */
	private LayoutInflater mInflater;
	// 真题高频收费有效时间
	private String mHighFrequencyTestData = "2014.10.1";
	// 错题高频收费有效时间
	private String mHighFrequencyErroData = "2014.10.10";
	/**
	 * Mode read from the preferences key GAOPIN_Index, default 0. Value 0 selects the practice
	 * URLs, exam types 25 and 24, and DisplayPapersActivity. Any other value selects the analysis
	 * URLs, types 28 and 27, and DisplayAnalysisActivity in the row click. CancelDialog tests this
	 * value against 2 instead.
	 */
	private int mGaoPinIndex;

	/**
	 * 加载数据
	 */
	private void initData() {

		// initData runs again on every reload, so the inflater, the dialog and both lists are
		// rebuilt each time. The inflater must exist before any adapter inflates a row, and that
		// happens only after a handler success.
		mInflater = LayoutInflater.from(this);
		mMyDialog = new MyDialog(this, R.style.dialog, true);
		mMyDialog.setTextTip("正在加载数据");
		mFrequencyTestList = new ArrayList<HighFrequencyInfo>();
		mFrequencyErroList = new ArrayList<HighFrequencyInfo>();
		// Requires the launching intent to carry extras. A missing MyBuy key reads as false.
		mMyBuy = getIntent().getExtras().getBoolean("MyBuy");
		mGaoPinIndex = MySharedPreferences.getMySharedPreferences(this).getIntValue("GAOPIN_Index", 0);
		// The dialog is shown before the requests start, so it covers the screen until
		// Success_Test or Failed dismisses it.
		mMyDialog.show();
		// The two requests run independently and may finish in either order. Each one posts its
		// own message code.
		Utils.executeTask(new HighFrequencyTestRunnable());
		Utils.executeTask(new HighFrequencyErroRunnable());
		
	}

	/**
	 * Looks up every view of the layout and picks the loading animation for night or day mode. The
	 * background must be set before getBackground is cast to AnimationDrawable below.
	 */
	private void findViewById() {
		mHightFrequencyTestRe = (RelativeLayout) findViewById(R.id.hight_frequency_test_re);
		mHightFrequencyErroRe = (RelativeLayout) findViewById(R.id.hight_frequency_erro_re);

		mFrequencyTestDip = (TextView) findViewById(R.id.frequency_test_dip);
		mTipOutdata = (TextView) findViewById(R.id.tip_outdata);
		mFrequencyErroDip = (TextView) findViewById(R.id.frequency_erro_dip);
		mTipErroOutdata = (TextView) findViewById(R.id.tip_erro_outdata);
		mBtnTestBuy = (Button) findViewById(R.id.btn_test_buy);
		mBtnErroBuy = (Button) findViewById(R.id.btn_erro_buy);
		mHightFrequencyTestList = (ListView) findViewById(R.id.hight_frequency_test_list);
		mHightFrequencyErroList = (ListView) findViewById(R.id.hight_frequency_erro_list);
		mCheckedLeft = (CheckedTextView) findViewById(R.id.checked_left);
		mTitleBar = (CheckedTextView) findViewById(R.id.title_bar);
		mTestLine = (TextView) findViewById(R.id.test_line);
		mErroLine =(TextView) findViewById(R.id.erro_line);
		mIvLoading = (ImageView) findViewById(R.id.iv_loading);
		mRlTitle = (RelativeLayout) findViewById(R.id.title_layout);
		
		mTestLineFirst = (TextView) findViewById(R.id.test_line_first);
		mErroLineFirst = (TextView) findViewById(R.id.erro_line_first);
		if (ConfigExam.bNightMode) {
			mIvLoading.setBackgroundResource(R.drawable.loading_night);
		} else {
			mIvLoading.setBackgroundResource(R.drawable.loading);
		}
		// The cast holds only if the chosen loading drawable is an animation list. Later start and
		// stop calls act on this object.
		background = (AnimationDrawable) mIvLoading .getBackground();
		
		mIncludeNetwork = findViewById(R.id.include_network);
		mReLoading = (Button) findViewById(R.id.reLoading);
		
	}

	/**
	 * Routes every click to onClick and sets the title text. The preferences object kept here is
	 * not the one initData reads GAOPIN_Index from.
	 */
	private void initView() {
		mMySharedPreferences = MySharedPreferences
				.getMySharedPreferences(this);
		mBtnTestBuy.setOnClickListener(this);
		mBtnErroBuy.setOnClickListener(this);
		mCheckedLeft.setOnClickListener(this);
		mTitleBar.setText("高频TA妹");
		mReLoading.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		// Reapplies colors and both buy sections on every resume, so the page follows
		// ConfigExam.bNightMode as it is at that moment.
		refreshModle();
		super.onResume();
	}

	/**
	 * Sets day or night colors on the page, title and section views, then reruns refreshError and
	 * refreshTest. Those two must run last because in states 1 and -1 they set the tip colors
	 * again, replacing the ones set here.
	 */
	private void refreshModle() {
		if (!ConfigExam.bNightMode) {
			findViewById(R.id.ll_content).setBackgroundResource(
					R.color.yj_mainbg_light);
			((TextView) findViewById(R.id.view_divider))
					.setBackgroundResource(R.color.yj_linebg_light);
			mHightFrequencyTestRe.setBackgroundColor(Color.parseColor("#ffffff"));
			mHightFrequencyErroRe.setBackgroundColor(Color.parseColor("#ffffff"));
			mFrequencyTestDip.setTextColor(Color.parseColor("#525252"));
			mTipOutdata.setTextColor(Color.parseColor("#ff0000"));
			mFrequencyErroDip.setTextColor(Color.parseColor("#525252"));
			mTipErroOutdata.setTextColor(Color.parseColor("#ff0000"));
			mBtnTestBuy.setBackgroundResource(R.drawable.selector_button_yellowround);
			mBtnErroBuy.setBackgroundResource(R.drawable.selector_button_yellowround);
			mTestLine.setBackgroundColor(Color.parseColor("#e8e8e8"));
			mErroLine.setBackgroundColor(Color.parseColor("#e8e8e8"));
			mRlTitle.setBackgroundColor(Color.parseColor("#FFFFFF"));
			
			mTitleBar.setTextColor(Color.parseColor("#000000"));
			mCheckedLeft.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.back), null,null, null);
			
			mTestLineFirst.setBackgroundColor(Color.parseColor("#cccccc"));
			mErroLineFirst.setBackgroundColor(Color.parseColor("#cccccc"));
		} else {
			findViewById(R.id.ll_content).setBackgroundResource(
					R.color.yj_mainbg_night);
			((TextView) findViewById(R.id.view_divider))
					.setBackgroundResource(R.color.yj_linebg_night);
			mHightFrequencyTestRe.setBackgroundColor(Color.parseColor("#2A343D"));
			mHightFrequencyErroRe.setBackgroundColor(Color.parseColor("#2A343D"));
			mFrequencyTestDip.setTextColor(Color.parseColor("#B8B8B8"));
			mTipOutdata.setTextColor(Color.parseColor("#CC0000"));
			mFrequencyErroDip.setTextColor(Color.parseColor("#b8b8b8"));
			mTipErroOutdata.setTextColor(Color.parseColor("#CC0000"));
			mBtnTestBuy.setBackgroundResource(R.drawable.selector_button_yellowround_night);
			mBtnErroBuy.setBackgroundResource(R.drawable.selector_button_yellowround_night);
			mTestLine.setBackgroundColor(Color.parseColor("#1c242a"));
			mErroLine.setBackgroundColor(Color.parseColor("#1c242a"));
			mRlTitle.setBackgroundColor(Color.parseColor("#36414B"));
			mTitleBar.setTextColor(Color.parseColor("#d4d4d4"));
			mCheckedLeft.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.back_night), null,
					null, null);
			
			mTestLineFirst.setBackgroundColor(Color.parseColor("#182026"));
			mErroLineFirst.setBackgroundColor(Color.parseColor("#182026"));
		}
		
		refreshError();
		refreshTest();
	}

	@Override
	public void onClick(View v) {
		// Both buy buttons open SecurePayInfo2Activity with request code 273, which
		// onActivityResult handles. Only ExamSiteId tells the two purchases apart.
		Intent intent;
		switch (v.getId()) {
		case R.id.checked_left:
			onBackTopPressed();
			break;
		// 购买真题高频
		case R.id.btn_test_buy:
			MobclickAgent.onEvent(HighFrequencyBuyActivity.this, "V2_5_HighFrequency_testbuy");
			intent = new Intent(this, SecurePayInfo2Activity.class);
			// onActivityResult compares the returned ExamSiteId with this same value to decide
			// which section became bought.
			intent.putExtra("ExamSiteId", 80001);
			intent.putExtra("type", "high");
			startActivityForResult(intent, 273);
			overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
			break;
		// 购买错题高频
		case R.id.btn_erro_buy:
			MobclickAgent.onEvent(HighFrequencyBuyActivity.this, "V2_5_HighFrequency_errobuy");
			intent = new Intent(this, SecurePayInfo2Activity.class);
			// 80002 marks the wrong-question purchase in the same way.
			intent.putExtra("ExamSiteId", 80002);
			intent.putExtra("type", "high");
			startActivityForResult(intent, 273);
			overridePendingTransition(R.anim.animation_right_in,R.anim.animation);
			break;
		//重新加载
		case R.id.reLoading:
			onReLoading();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 重新加载
	 */
	private void onReLoading() {
		// Hides the error panel and runs initData again. That rebuilds the lists and the dialog
		// and fires both requests again.
		mIncludeNetwork.setVisibility(View.GONE);
		initData();
	}

	/**
	 * 刷新高频错题部分
	 */
	private void refreshError() {
		// Maps mHighFrequencyErro to the tip and the button. State 0 shows 购买 with no tip. State 1
		// shows the grey expiry date and 续费. State -1 shows the tip in red with 续费 and keeps the
		// tip's existing text. Any other value changes neither.
		if (mHighFrequencyErro == 0) {
			mTipErroOutdata.setVisibility(View.GONE);
			mBtnErroBuy.setText("购买");
		} else if (mHighFrequencyErro == 1) {
			// 显示有效期
			mTipErroOutdata.setVisibility(View.VISIBLE);
			if (ConfigExam.bNightMode) {
				mTipErroOutdata.setTextColor(Color.parseColor("#61666B"));
			} else {
				mTipErroOutdata.setTextColor(Color.parseColor("#A0A0A0"));
			}
			mTipErroOutdata.setText("有效日期：" + mHighFrequencyErroData);
			// When not opened as MyBuy, a bought section hides both its button and its tip. The
			// button's visibility is decided again by the price check below.
			if (!mMyBuy) {
				mBtnErroBuy.setVisibility(View.GONE);
				mTipErroOutdata.setVisibility(View.GONE);
			}
			mBtnErroBuy.setText("续费");
		} else if (mHighFrequencyErro == -1) {
			mTipErroOutdata.setVisibility(View.VISIBLE);
			if (ConfigExam.bNightMode) {
				mTipErroOutdata.setTextColor(Color.parseColor("#CC0000"));
			} else {
				mTipErroOutdata.setTextColor(Color.parseColor("#ff0000"));
			}
			if (!mMyBuy) {
				mBtnErroBuy.setVisibility(View.GONE);
			}
			mBtnErroBuy.setText("续费");
		}

		// This check runs last, so it alone decides the button's visibility: price 0 hides it, and
		// any other price shows it even if a branch above hid it. Before the first load, state and
		// price are both 0, so the tip and the button start hidden.
		if (mFreqPriceErro == 0) {
			mBtnErroBuy.setVisibility(View.GONE);
		} else {
			mBtnErroBuy.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 刷新高频真题部分
	 */
	private void refreshTest() {
		// Same mapping as refreshError, applied to mHighFrequencyTest, mTipOutdata, mBtnTestBuy
		// and mHighFrequencyTestData.
		if (mHighFrequencyTest == 0) {
			mTipOutdata.setVisibility(View.GONE);
			mBtnTestBuy.setText("购买");
		} else if (mHighFrequencyTest == 1) {
			//显示有效期
			mTipOutdata.setVisibility(View.VISIBLE);
			if (ConfigExam.bNightMode) {
				mTipOutdata.setTextColor(Color.parseColor("#61666B"));
			} else {
				mTipOutdata.setTextColor(Color.parseColor("#A0A0A0"));
			}
			mTipOutdata.setText("有效日期：" + mHighFrequencyTestData);
			if (!mMyBuy) {
				mBtnTestBuy.setVisibility(View.GONE);
				mTipOutdata.setVisibility(View.GONE);
			}
			mBtnTestBuy.setText("续费");
		} else if (mHighFrequencyTest == -1) {
			mTipOutdata.setVisibility(View.VISIBLE);
			if (ConfigExam.bNightMode) {
				mTipOutdata.setTextColor(Color.parseColor("#CC0000"));
			} else {
				mTipOutdata.setTextColor(Color.parseColor("#ff0000"));
			}
			if (!mMyBuy) {
				mBtnTestBuy.setVisibility(View.GONE);
			}
			mBtnTestBuy.setText("续费");
		}

		// Example: FreqPrice 0 forces state 1 in the runnable, so the date tip shows and this line
		// hides the button. FreqPrice 98.0 with state 0 shows 购买.
		if (mFreqPriceTest == 0) {
			mBtnTestBuy.setVisibility(View.GONE);
		} else {
			mBtnTestBuy.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 错题购买和真题购买回调，以及做题返回后重新加载
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes 273 and 819 are payment results. Codes 1092 and 546 are returns from the analysis
		// and practice screens started by the rows and by CancelDialog.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 273
				|| requestCode == 819) {
			if (resultCode == RESULT_OK) {
				// A missing all extra counts as true. When true, only the section whose ExamSiteId
				// came back is marked bought; when false, both sections are.
				boolean all = data.getBooleanExtra("all", true);
				if (all) {
					int ExamSiteID = data.getIntExtra("ExamSiteId", -1);
					if (ExamSiteID == 80001) {
						mHighFrequencyTest = 1;
						refreshTest();
						// Requires the adapter to exist, which holds only after a successful
						// nonempty load. Notifying makes getView repaint the rows with the new
						// state.
						mFrequencyTestAdapter.notifyDataSetChanged();
					} else if (ExamSiteID == 80002) {
						mHighFrequencyErro = 1;
						refreshError();
						mFrequencyErroAdapter.notifyDataSetChanged();
					}
				} else {
					// all false marks both sections bought and repaints both lists.
					mHighFrequencyTest = 1;
					mHighFrequencyErro = 1;
					refreshTest();
					refreshError();
					mFrequencyErroAdapter.notifyDataSetChanged();
					mFrequencyTestAdapter.notifyDataSetChanged();
				}
			}
		} else if (requestCode == 1092
				|| requestCode == 546) {
			if (resultCode == RESULT_OK) {
				int userId = ExamApplication.getAccountInfo().userId;
				int subjectId = ExamApplication.getAccountInfo().subjectId;

				// Progress counts change during practice, so both lists are fetched again. The
				// spinner shows meanwhile, and every handler case stops it.
				mIvLoading.setVisibility(View.VISIBLE);
				background.start();
				Utils.executeTask(new HighFrequencyTestRunnable());
				Utils.executeTask(new HighFrequencyErroRunnable());
			}
		}
	}

	/**
	 * Adapter used by both lists. Each row's HighFrequencyType decides whether it reads the
	 * real-question or the wrong-question buy state, and its practice view opens a session for
	 * that row.
	 */
	class HightFrequencyListAdapter extends BaseAdapter {

		/**
		 * Caches a row's child views in the convertView tag so that recycled rows skip the
		 * lookups.
		 */
		class ViewHolder {
			TextView tvName;
			TextView tvPractice;
			TextView tvQuantity;
			ProgressBar prNumberPrgoress;
			TextView tvLine;
			RelativeLayout rlayout;
		}

		/**
		 * Holds the list reference passed in. getCount, getItem and the click handler all read it
		 * directly.
		 */
		private List<HighFrequencyInfo> frequencyList;

		/**
		 * Replaces the list reference only; the caller must call notifyDataSetChanged for the rows
		 * to change.
		 */
		public void setFrequencyList(List<HighFrequencyInfo> frequencyList) {
			this.frequencyList = frequencyList;
		}

		public HightFrequencyListAdapter(List<HighFrequencyInfo> frequencyList) {
			this.frequencyList = frequencyList;
		}

		@Override
		public int getCount() {
			return frequencyList.size();
		}

		@Override
		public Object getItem(int position) {
			return frequencyList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, because rows carry no stable id of their own.
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;

			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.adapter_highfrequency_item,null);
				viewHolder.tvName = (TextView) convertView.findViewById(R.id.caption);
				viewHolder.tvPractice = (TextView) convertView.findViewById(R.id.btn_practice);
				viewHolder.tvQuantity = (TextView) convertView.findViewById(R.id.quantity);
				viewHolder.prNumberPrgoress = (ProgressBar) convertView.findViewById(R.id.progress);
				viewHolder.tvLine = (TextView) convertView.findViewById(R.id.line4);
				viewHolder.rlayout = (RelativeLayout) convertView.findViewById(R.id.fram_control);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Runs on each bind, recycled rows included, so a theme change takes effect as rows
			// rebind.
			showBg(viewHolder);

			final HighFrequencyInfo highFrequencyInfo = frequencyList.get(position);

			int userTotalQuestions = highFrequencyInfo.UserTotalCount; // 已练习题数
			final int totalQuestions = highFrequencyInfo.TotalNumber; // 高频题数
			// The tv_quantity format receives the done count first, then the total.
			String strQuantity = String.format(
					getString(R.string.tv_quantity), userTotalQuestions,
					totalQuestions);
			viewHolder.tvQuantity.setText(strQuantity);
			viewHolder.tvName.setText(highFrequencyInfo.FrequencyName);
			// Percentage done; Math.max avoids division by zero. Example: 12 of 40 gives 1200 / 40
			// = 30, and 0 of 0 gives 0 / 1 = 0. Integer division truncates, so 1 of 3 shows 33.
			viewHolder.prNumberPrgoress.setProgress(userTotalQuestions * 100/ Math.max(totalQuestions, 1)); // 完成的百分比

			// Type 0 rows follow mHighFrequencyTest. States 0 and -1 use the same dimmed name
			// color and icons, and state 1 uses the normal ones. In night mode with mGaoPinIndex
			// other than 0, the icon is error_look_button in every state, so only the name color
			// differs.
			if (highFrequencyInfo.HighFrequencyType == 0) {

				if (mHighFrequencyTest == 0) {
					if (ConfigExam.bNightMode) {
						viewHolder.tvName.setTextColor(Color.parseColor("#414344"));
						if(mGaoPinIndex == 0){
							viewHolder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null,
									null,getResources().getDrawable(R.drawable.btn_parctice_normal_night), null);
						}else{
							viewHolder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null,
									null,getResources().getDrawable(R.drawable.error_look_button), null);
						}
					} else {
						viewHolder.tvName.setTextColor(Color.parseColor("#cccccc"));	
						if(mGaoPinIndex == 0){
							viewHolder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null,
									null,getResources().getDrawable(R.drawable.btn_practice_normal_disable), null);
						}else{
							viewHolder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null,
									null,getResources().getDrawable(R.drawable.error_look_button_fail), null);
						}
					}

				} else if (mHighFrequencyTest == 1) {
					if (ConfigExam.bNightMode) {
						viewHolder.tvName.setTextColor(Color.parseColor("#B8B8B8"));
						if(mGaoPinIndex == 0){
							viewHolder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null,
									null,getResources().getDrawable(R.drawable.btn_practice_normal), null);
						}else{
							viewHolder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null,
									null,getResources().getDrawable(R.drawable.error_look_button), null);
						}
					} else {
						viewHolder.tvName.setTextColor(Color.parseColor("#525252"));
						if(mGaoPinIndex == 0){
							viewHolder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null,
									null,getResources().getDrawable(R.drawable.btn_practice_normal), null);
						}else{
							viewHolder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null,
									null,getResources().getDrawable(R.drawable.error_look_button), null);
						}
					}
				} else if (mHighFrequencyTest == -1) {
					if (ConfigExam.bNightMode) {
						viewHolder.tvName.setTextColor(Color.parseColor("#414344"));
						if(mGaoPinIndex == 0){
							viewHolder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null,
									null,getResources().getDrawable(R.drawable.btn_parctice_normal_night), null);
						}else{
							viewHolder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null,
									null,getResources().getDrawable(R.drawable.error_look_button), null);
						}
					} else {
						viewHolder.tvName.setTextColor(Color.parseColor("#cccccc"));
						if(mGaoPinIndex == 0){
							viewHolder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null,
									null,getResources().getDrawable(R.drawable.btn_practice_normal_disable), null);
						}else{
							viewHolder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null,
									null,getResources().getDrawable(R.drawable.error_look_button_fail), null);
						}
					}
				}
			} else if (highFrequencyInfo.HighFrequencyType == 1) {
				// Type 1 rows apply the same color and icon table, keyed on mHighFrequencyErro.
				if (mHighFrequencyErro == 0) {
					if ( ConfigExam.bNightMode) {
						viewHolder.tvName.setTextColor(Color.parseColor("#414344"));
						if(mGaoPinIndex == 0){
							viewHolder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null,
									null,getResources().getDrawable(R.drawable.btn_parctice_normal_night), null);
						}else{
							viewHolder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null,
									null,getResources().getDrawable(R.drawable.error_look_button), null);
						}
					} else {
						viewHolder.tvName.setTextColor(Color.parseColor("#cccccc"));
					
						if(mGaoPinIndex == 0){
							viewHolder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null,
								null,getResources().getDrawable(R.drawable.btn_practice_normal_disable), null);
						}else{
							viewHolder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null,
									null,getResources().getDrawable(R.drawable.error_look_button_fail), null);
								}
					}
				} else if (mHighFrequencyErro == 1) {
					
					if (ConfigExam.bNightMode) {
						viewHolder.tvName.setTextColor(Color.parseColor("#B8B8B8"));
						if(mGaoPinIndex == 0){
							viewHolder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null,
									null,getResources().getDrawable(R.drawable.btn_practice_normal), null);
						}else{
							viewHolder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null,
									null,getResources().getDrawable(R.drawable.error_look_button), null);
						}
					} else {
						viewHolder.tvName.setTextColor(Color.parseColor("#525252"));
						
						if(mGaoPinIndex == 0){
							viewHolder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null,
									null,getResources().getDrawable(R.drawable.btn_practice_normal), null);
						}else{
							viewHolder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null,
									null,getResources().getDrawable(R.drawable.error_look_button), null);
						}
					}
				} else if (mHighFrequencyErro == -1) {
					
					if (ConfigExam.bNightMode) {
						viewHolder.tvName.setTextColor(Color.parseColor("#414344"));
						
						if(mGaoPinIndex == 0){
							viewHolder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null,
									null,getResources().getDrawable(R.drawable.btn_parctice_normal_night), null);
						}else{
							viewHolder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null,
									null,getResources().getDrawable(R.drawable.error_look_button), null);
						}
					} else {
						viewHolder.tvName.setTextColor(Color.parseColor("#cccccc"));
						if(mGaoPinIndex == 0){
							viewHolder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null,
									null,getResources().getDrawable(R.drawable.btn_practice_normal_disable), null);
						}else{
							viewHolder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null,
									null,getResources().getDrawable(R.drawable.error_look_button_fail), null);
						}

					}
				}
			}


			// On a tap, the handler first rebuilds the global tree list from every row of this
			// list. If the section is bought and the row has questions, it compares remaining =
			// TotalNumber - UserTotalCount against 0 and 15 to choose a dialog or a direct launch.
			// Otherwise it shows a toast.
			viewHolder.tvPractice.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					 // mGaoPinIndex 0 launches DisplayPapersActivity with request 546 and exam
					 // type 25 or 24. Any other value launches DisplayAnalysisActivity with
					 // request 1092 and type 28 or 27.
					 if(mGaoPinIndex == 0){
					// 高频考点做题
					if (highFrequencyInfo.HighFrequencyType == 0) {
						// Replaced on every tap before the purchase check, so even a refused tap
						// overwrites the global list. It gets one entry per row, in list order,
						// with the row's Type as the exam site id.
						ExamApplication.treeElementList0 = new ArrayList<TreeElementInfo>();
						for (int i = 0; i < frequencyList
								.size(); i++) {
							TreeElementInfo arg01 = new TreeElementInfo();
							arg01.setBuyState(1);
							arg01.setLevel(1);
							arg01.setPosition(i);
							arg01.setHasChild(false);
							arg01.setLastSibling(false);
							arg01.setChildList(null);
							arg01.setTotalQuestions(frequencyList
									.get(i).TotalNumber);
							arg01.setUserTotalQuestions(frequencyList
									.get(i).UserTotalCount);
							arg01.setExamSiteId(frequencyList
									.get(i).Type);

							arg01.setExamSiteName("高频考点");

							ExamApplication.treeElementList0
									.add(arg01);
						}
						// treeElementList and treeElementList0 end up as the same list object.
						ExamApplication.treeElementList = ExamApplication.treeElementList0;
						// Practice is allowed only in state 1 and only when the row's TotalNumber
						// is not 0.
						if (mHighFrequencyTest == 1	&& highFrequencyInfo.TotalNumber != 0) {
							int totalQuestions = highFrequencyInfo.TotalNumber;// 总题数
							int totalRecords = highFrequencyInfo.UserTotalCount;// 已做题数
							// Nothing is left, so CancelDialog opens with bOver true and offers a
							// restart. Example: 40 of 40 done gives 0.
							if ((totalQuestions - totalRecords) == 0) {
								mCancelDialog = new CancelDialog(true, 0,highFrequencyInfo,25);
								mCancelDialog.show();
								return;
							}
							// Example: 40 total and 30 done gives 10, so the reminder dialog shows
							// 10 and its positive button starts the session. A negative difference
							// also lands here.
							if ((totalQuestions - totalRecords) <= 15) {// 剩余题数不超过15道，弹出提示
								mCancelDialog = new CancelDialog(false,(totalQuestions - totalRecords),highFrequencyInfo,25);
								mCancelDialog.show();
								return;
							}
							// More than 15 left, so the session launches directly. IsReset 0
							// continues from where the user stopped.
							Bundle bundle = new Bundle();
							bundle.putInt("SubjectID", ExamApplication.getAccountInfo().subjectId);
							bundle.putString("DisplayTitle", "高频考点");
							bundle.putString("ParseMark", "");
							bundle.putInt("HighFrequencyType",highFrequencyInfo.Type);
							bundle.putInt("ExamType", 25);
							bundle.putInt("IsReset", 0);
							// Globals read by the practice screen: the remaining count, the total,
							// the set's Type as the current id, and tag reset to 0.
							ExamApplication.shengYuTiShu = totalQuestions - totalRecords;// 设置答题的时候用的剩余题数的信息
							ExamApplication.oldShengYuTiShu = totalQuestions;
							ExamApplication.currentId0 = highFrequencyInfo.Type;
							ExamApplication.currentId = highFrequencyInfo.Type;
							ExamApplication.tag = 0;
							Intent intent = new Intent(HighFrequencyBuyActivity.this, DisplayPapersActivity.class);
							intent.putExtras(bundle);
							// Request 546 returns to onActivityResult, which reloads both lists on
							// RESULT_OK.
							startActivityForResult(intent,546);
							overridePendingTransition(R.anim.animation_right_in,R.anim.animation);
						}else {
							// Not bought, or no questions. A zero total gets its own message;
							// otherwise the not-bought message shows.
							if (highFrequencyInfo.TotalNumber == 0) {
								MyToast.show(HighFrequencyBuyActivity.this,"高频考点,总题数为0,暂不能出题~",Toast.LENGTH_LONG);
							} else {
								MyToast.show(HighFrequencyBuyActivity.this, "亲,未购买~",Toast.LENGTH_LONG);
							}
						}
					} else if (highFrequencyInfo.HighFrequencyType == 1) {
						// Same flow for wrong-question rows, using exam type 24 and the
						// wrong-question labels.
						ExamApplication.treeElementList0 = new ArrayList<TreeElementInfo>();
						for (int i = 0; i < frequencyList
								.size(); i++) {
							TreeElementInfo arg0 = new TreeElementInfo();
							arg0.setBuyState(1);
							arg0.setLevel(1);
							arg0.setPosition(i);
							arg0.setHasChild(false);
							arg0.setLastSibling(false);
							arg0.setChildList(null);
							arg0.setTotalQuestions(frequencyList
									.get(i).TotalNumber);
							arg0.setUserTotalQuestions(frequencyList
									.get(i).UserTotalCount);
							arg0.setExamSiteId(frequencyList
									.get(i).Type);

							arg0.setExamSiteName("高频错题");

							ExamApplication.treeElementList0
									.add(arg0);
						}
						ExamApplication.treeElementList = ExamApplication.treeElementList0;
						// Gated on mHighFrequencyErro, since these rows belong to the
						// wrong-question section.
						if (mHighFrequencyErro == 1	&& highFrequencyInfo.TotalNumber != 0) {
							int totalQuestions = highFrequencyInfo.TotalNumber;// 总题数
							int totalRecords = highFrequencyInfo.UserTotalCount;// 已做题数
							if ((totalQuestions - totalRecords) == 0) {
								mCancelDialog = new CancelDialog(true, 0,highFrequencyInfo,24);
								mCancelDialog.show();
								return;
							}
							if ((totalQuestions - totalRecords) <= 15) {// 剩余题数不超过15道，弹出提示
								mCancelDialog = new CancelDialog(false,(totalQuestions - totalRecords),highFrequencyInfo,24);
								mCancelDialog.show();
								return;
							}
							Bundle bundle = new Bundle();
							bundle.putInt("SubjectID", ExamApplication.getAccountInfo().subjectId);
							bundle.putString("DisplayTitle", "高频错题");
							bundle.putString("ParseMark", "");
							bundle.putInt("HighFrequencyType",highFrequencyInfo.Type);
							bundle.putInt("ExamType", 24);
							bundle.putInt("IsReset", 0);
							ExamApplication.shengYuTiShu = totalQuestions - totalRecords;// 设置答题的时候用的剩余题数的信息
							ExamApplication.oldShengYuTiShu = totalQuestions;
							ExamApplication.currentId0 = highFrequencyInfo.Type;
							ExamApplication.currentId = highFrequencyInfo.Type;
							ExamApplication.tag = 0;
							Intent intent = new Intent(HighFrequencyBuyActivity.this, DisplayPapersActivity.class);
							intent.putExtras(bundle);
							startActivityForResult(intent,546);
							overridePendingTransition(R.anim.animation_right_in,R.anim.animation);
						}else {
							if (highFrequencyInfo.TotalNumber == 0) {
								MyToast.show(HighFrequencyBuyActivity.this,"高频错题,总题数为0,暂不能出题~",Toast.LENGTH_LONG);
							} else {
								MyToast.show(HighFrequencyBuyActivity.this, "亲,未购买~",Toast.LENGTH_LONG);
							}
						}
					}
					 }else{
						// 高频考点做题
							if (highFrequencyInfo.HighFrequencyType == 0) {
								ExamApplication.treeElementList0 = new ArrayList<TreeElementInfo>();
								for (int i = 0; i < frequencyList.size(); i++) {
									TreeElementInfo arg01 = new TreeElementInfo();
									arg01.setBuyState(1);
									arg01.setLevel(1);
									arg01.setPosition(i);
									arg01.setHasChild(false);
									arg01.setLastSibling(false);
									arg01.setChildList(null);
									arg01.setTotalQuestions(frequencyList
											.get(i).TotalNumber);
									arg01.setUserTotalQuestions(frequencyList
											.get(i).UserTotalCount);
									arg01.setExamSiteId(frequencyList
											.get(i).Type);

									arg01.setExamSiteName("高频考点");

									ExamApplication.treeElementList0
											.add(arg01);
								}
								ExamApplication.treeElementList = ExamApplication.treeElementList0;
								// The thresholds are the same as in practice mode: 0 left opens
								// the restart dialog, 1 to 15 opens the reminder, and more
								// launches directly.
								if (mHighFrequencyTest == 1	&& highFrequencyInfo.TotalNumber != 0) {
									int totalQuestions = highFrequencyInfo.TotalNumber;// 总题数
									int totalRecords = highFrequencyInfo.UserTotalCount;// 已做题数
									if ((totalQuestions - totalRecords) == 0) {
										mCancelDialog = new CancelDialog(true, 0,highFrequencyInfo,28);
										mCancelDialog.show();
										return;
									}
									if ((totalQuestions - totalRecords) <= 15) {// 剩余题数不超过15道，弹出提示
										mCancelDialog = new CancelDialog(false,(totalQuestions - totalRecords),highFrequencyInfo,28);
										mCancelDialog.show();
										return;
									}
									Bundle bundle = new Bundle();
									// SubjectID is put as a String in this mode, unlike the int
									// put in practice mode.
									bundle.putString("SubjectID", ExamApplication.getAccountInfo().subjectId +"");
									bundle.putString("DisplayTitle", "高频考点");
									bundle.putString("ParseMark", "");
									bundle.putInt("HighFrequencyType",highFrequencyInfo.Type);
									bundle.putInt("ExamType", 28);
									bundle.putInt("IsReset", 0);
									// The AnalysisModle flag is put only on analysis launches.
									bundle.putBoolean("AnalysisModle", true);
									ExamApplication.shengYuTiShu = totalQuestions - totalRecords;// 设置答题的时候用的剩余题数的信息
									ExamApplication.oldShengYuTiShu = totalQuestions;
									ExamApplication.currentId0 = highFrequencyInfo.Type;
									ExamApplication.currentId = highFrequencyInfo.Type;
									ExamApplication.tag = 0;
									Intent intent = new Intent(HighFrequencyBuyActivity.this, DisplayAnalysisActivity.class);
									intent.putExtras(bundle);
									// Request 1092 also makes onActivityResult reload both lists
									// on RESULT_OK.
									startActivityForResult(intent,1092);
									overridePendingTransition(R.anim.animation_right_in,R.anim.animation);
								}else {
									if (highFrequencyInfo.TotalNumber == 0) {
										MyToast.show(HighFrequencyBuyActivity.this,"高频考点,总题数为0,暂不能出题~",Toast.LENGTH_LONG);
									} else {
										MyToast.show(HighFrequencyBuyActivity.this, "亲,未购买~",Toast.LENGTH_LONG);
									}
								}
							} else if (highFrequencyInfo.HighFrequencyType == 1) {
								// Wrong-question rows in analysis mode use exam type 27.
								ExamApplication.treeElementList0 = new ArrayList<TreeElementInfo>();
								for (int i = 0; i < frequencyList.size(); i++) {
									TreeElementInfo arg0 = new TreeElementInfo();
									arg0.setBuyState(1);
									arg0.setLevel(1);
									arg0.setPosition(i);
									arg0.setHasChild(false);
									arg0.setLastSibling(false);
									arg0.setChildList(null);
									arg0.setTotalQuestions(frequencyList
											.get(i).TotalNumber);
									arg0.setUserTotalQuestions(frequencyList
											.get(i).UserTotalCount);
									arg0.setExamSiteId(frequencyList
											.get(i).Type);

									arg0.setExamSiteName("高频错题");

									ExamApplication.treeElementList0
											.add(arg0);
								}
								ExamApplication.treeElementList = ExamApplication.treeElementList0;
								if (mHighFrequencyErro == 1	&& highFrequencyInfo.TotalNumber != 0) {
									int totalQuestions = highFrequencyInfo.TotalNumber;// 总题数
									int totalRecords = highFrequencyInfo.UserTotalCount;// 已做题数
									if ((totalQuestions - totalRecords) == 0) {
										mCancelDialog = new CancelDialog(true, 0,highFrequencyInfo,27);
										mCancelDialog.show();
										return;
									}
									if ((totalQuestions - totalRecords) <= 15) {// 剩余题数不超过15道，弹出提示
										mCancelDialog = new CancelDialog(false,(totalQuestions - totalRecords),highFrequencyInfo,27);
										mCancelDialog.show();
										return;
									}
									Bundle bundle = new Bundle();
									// String SubjectID and AnalysisModle true, matching the
									// real-question analysis launch above.
									bundle.putString("SubjectID", ExamApplication.getAccountInfo().subjectId +"");
									bundle.putString("DisplayTitle", "高频错题");
									bundle.putString("ParseMark", "");
									bundle.putInt("HighFrequencyType",highFrequencyInfo.Type);
									bundle.putInt("ExamType", 27);
									bundle.putInt("IsReset", 0);
									bundle.putBoolean("AnalysisModle", true);
									ExamApplication.shengYuTiShu = totalQuestions - totalRecords;// 设置答题的时候用的剩余题数的信息
									ExamApplication.oldShengYuTiShu = totalQuestions;
									ExamApplication.currentId0 = highFrequencyInfo.Type;
									ExamApplication.currentId = highFrequencyInfo.Type;
									ExamApplication.tag = 0;
									Intent intent = new Intent(HighFrequencyBuyActivity.this, DisplayAnalysisActivity.class);
									intent.putExtras(bundle);
									startActivityForResult(intent,1092);
									overridePendingTransition(R.anim.animation_right_in,R.anim.animation);
								}else {
									if (highFrequencyInfo.TotalNumber == 0) {
										MyToast.show(HighFrequencyBuyActivity.this,"高频错题,总题数为0,暂不能出题~",Toast.LENGTH_LONG);
									} else {
										MyToast.show(HighFrequencyBuyActivity.this, "亲,未购买~",Toast.LENGTH_LONG);
									}
								}
							}
					 }
			
				}
			});

			return convertView;
		}

		/**
		 * Applies night or day backgrounds to the row, the divider and the progress bar, including
		 * the progress drawable. A recycled row drawn under the other theme is fully repainted
		 * this way.
		 */
		private void showBg(ViewHolder viewHolder) {
			if (ConfigExam.bNightMode) {
				viewHolder.rlayout.setBackgroundResource(R.color.yj_mainbg_night);
				viewHolder.tvLine.setBackgroundResource(R.color.yj_linebg_night);
				viewHolder.prNumberPrgoress.setBackgroundResource(R.drawable.progress_content_night);
				viewHolder.prNumberPrgoress.setProgressDrawable(getResources().getDrawable(R.drawable.layer_list_bg_answer_progress_night));
			} else {
				viewHolder.rlayout.setBackgroundResource(R.color.yj_mainbg_light);
				viewHolder.tvLine.setBackgroundResource(R.color.yj_linebg_light);
				viewHolder.prNumberPrgoress.setBackgroundResource(R.drawable.bg_answer_progress);
				viewHolder.prNumberPrgoress.setProgressDrawable(getResources().getDrawable(R.drawable.layer_list_bg_answer_progress));
			}

		}

	}

	/**
	 * Runs off the main thread and downloads the real-question list. It writes buy state, price
	 * and expiry straight into the activity's fields, then posts Success_Test with the parsed
	 * list. It posts Failed when MsgCode is not 1 or when anything throws.
	 */
	class HighFrequencyTestRunnable implements Runnable {
		@Override
		public void run() {
			String strURL = getFrequencyTestUrl();
			try {
				HttpDownload httpDownload = new HttpDownload(strURL);
				String strResult = httpDownload.getContent();
				JSONObject jsonObject = new JSONObject(strResult);
				int msgCode = jsonObject.optInt("MsgCode");
				// Only MsgCode 1 counts as success. A missing MsgCode reads as 0 and falls through
				// to Failed.
				if (msgCode == 1) {
					// These fields are written before the message is sent, so the handler's
					// refreshTest sees the new values.
					mHighFrequencyTestData = jsonObject.optString("ExpireDate");
					mHighFrequencyTest = jsonObject.optInt("BuyState");
					mFreqPriceTest = jsonObject.optDouble("FreqPrice");
					// A price of zero or less is treated as bought. Example: FreqPrice 0 sets
					// state 1, and refreshTest later hides the buy button.
					if(mFreqPriceTest <= 0){
						mHighFrequencyTest = 1;
					}
					// getJSONArray throws if FreqRealList is missing. That lands in the catch and
					// posts Failed.
					JSONArray jsonArray = jsonObject.getJSONArray("FreqRealList");

					List<HighFrequencyInfo> frequencyErroList = new ArrayList<HighFrequencyInfo>();
					for (int i = 0; i < jsonArray.length(); i++) {
						HighFrequencyInfo highFrequencyInfo= new HighFrequencyInfo();
						JSONObject ErrorListObject = jsonArray.getJSONObject(i);
						highFrequencyInfo.FrequencyName = ErrorListObject.optString("FrequencyName");
						highFrequencyInfo.TotalNumber = ErrorListObject.optInt("TotalCount");
						highFrequencyInfo.UserTotalCount =ErrorListObject.optInt("UserTotalCount");
						// ExamFrequency becomes Type, the id used for launches and for the tree
						// list. HighFrequencyType 0 marks these rows for the real-question
						// branches of getView.
						highFrequencyInfo.Type =ErrorListObject.optInt("ExamFrequency");
						highFrequencyInfo.HighFrequencyType = 0;
						frequencyErroList.add(highFrequencyInfo);
					}
					
					Message msg = new Message();
					msg.obj = frequencyErroList;
					msg.what = Success_Test;
					mHandler.sendMessage(msg);
				} else {
					mHandler.sendEmptyMessage(Failed);
				}
			} catch (Exception e) {
                     e.printStackTrace();
			       mHandler.sendEmptyMessage(Failed);
			}

		}

		/**
		 * The URL template takes userId and then subjectId. mGaoPinIndex 0 picks the practice
		 * template, and any other value picks the analysis one.
		 */
		private String getFrequencyTestUrl() {
			String strURL = "";
			if(mGaoPinIndex == 0){
			strURL = String.format(getString(R.string.url_hight_frequency_real_buy_list),
					ExamApplication.getAccountInfo().userId,
					ExamApplication.getAccountInfo().subjectId);
			}else{
				strURL = String.format(getString(R.string.url_hight_frequency_real_anaysis_buy_list),
						ExamApplication.getAccountInfo().userId,
						ExamApplication.getAccountInfo().subjectId);
			}

			return strURL;
		}

	}

	/**
	 * Same flow for the wrong-question list, using the keys FreqErrorList, ErrorName, ErrorCount
	 * and ErrorType, and posting Success_Erro.
	 */
	class HighFrequencyErroRunnable implements Runnable {

		@Override
		public void run() {
			String strURL = getFrequencyErroUrl();
			try {
				HttpDownload httpDownload = new HttpDownload(strURL);
				String strResult = httpDownload.getContent();
				JSONObject jsonObject = new JSONObject(strResult);
				int msgCode = jsonObject.optInt("MsgCode");
				if (msgCode == 1) {
					mHighFrequencyErroData = jsonObject
							.optString("ExpireDate");
					mHighFrequencyErro = jsonObject.optInt("BuyState");
					mFreqPriceErro = jsonObject.optDouble("FreqPrice");
					// A price of zero or less forces state 1, as for real questions.
					if(mFreqPriceErro <= 0){
						mHighFrequencyErro = 1;
					}
					// A missing FreqErrorList throws and ends in Failed.
					JSONArray jsonArray = jsonObject
							.getJSONArray("FreqErrorList");

					List<HighFrequencyInfo> frequencyErroList = new ArrayList<HighFrequencyInfo>();
					for (int i = 0; i < jsonArray.length(); i++) {
						HighFrequencyInfo highFrequencyInfo = new HighFrequencyInfo();
						JSONObject ErrorListObject = jsonArray
								.getJSONObject(i);
						highFrequencyInfo.FrequencyName = ErrorListObject.optString("ErrorName");
						highFrequencyInfo.TotalNumber = ErrorListObject.optInt("ErrorCount");
						highFrequencyInfo.UserTotalCount = ErrorListObject.optInt("UserTotalCount");
						highFrequencyInfo.Type = ErrorListObject.optInt("ErrorType");
						// HighFrequencyType 1 routes these rows to mHighFrequencyErro and to the
						// wrong-question exam types.
						highFrequencyInfo.HighFrequencyType = 1;
						frequencyErroList.add(highFrequencyInfo);
					}
					Message msg = new Message();
					msg.obj = frequencyErroList;
					msg.what = Success_Erro;
					mHandler.sendMessage(msg);
				} else {
					mHandler.sendEmptyMessage(Failed);
				}
			} catch (Exception e) {
                    e.printStackTrace();
			       mHandler.sendEmptyMessage(Failed);
			}

		}

		/**
		 * Same choice as getFrequencyTestUrl, using the wrong-question templates.
		 */
		private String getFrequencyErroUrl() {
			String strURL = "";
			if(mGaoPinIndex ==0){
			strURL = String.format(
					getString(R.string.url_hight_frequency_erro_buy_list),
					ExamApplication.getAccountInfo().userId,
					ExamApplication.getAccountInfo().subjectId);
			}else{
				strURL = String.format(
						getString(R.string.url_hight_frequency_erro_anaysis_buy_list),
						ExamApplication.getAccountInfo().userId,
						ExamApplication.getAccountInfo().subjectId);
			}
			return strURL;
		}

	}

	/**
	 * Message codes shared by both runnables and mHandler.
	 */
	private final int Success_Test = 1;
	private final int Success_Erro = 2;
	private final int Failed = 3;

	/**
	 * Created with the activity on the main thread, so handleMessage runs there. Every view update
	 * from the runnables passes through it.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			List<HighFrequencyInfo> highFrequencyInfoList= null;
			switch (msg.what) {
			// On real-question success it dismisses the dialog and hides the error panel and
			// spinner. It shows the section only when the list is nonempty; an empty or null list
			// leaves the old adapter and section as they were.
			case Success_Test:
				mMyDialog.dismiss();
				mIncludeNetwork.setVisibility(View.GONE);
				background.stop();
				mIvLoading.setVisibility(View.GONE);
				highFrequencyInfoList = (List<HighFrequencyInfo>) msg.obj;
				if (highFrequencyInfoList != null&& highFrequencyInfoList.size() != 0) {
					mFrequencyTestList.clear();
					mFrequencyTestList.addAll(highFrequencyInfoList);
					// A new adapter is built on each load over the same refilled list.
					mFrequencyTestAdapter = new HightFrequencyListAdapter(
							mFrequencyTestList);
					mHightFrequencyTestList.setAdapter(mFrequencyTestAdapter);
					mTestLine.setVisibility(View.VISIBLE);
					mHightFrequencyTestRe.setVisibility(View.VISIBLE);
					refreshTest();
				}
				break;
			// Wrong-question success does the same for its own section but leaves mMyDialog
			// showing. Success_Test or Failed dismisses it.
			case Success_Erro:
				mIncludeNetwork.setVisibility(View.GONE);
				background.stop();
				mIvLoading.setVisibility(View.GONE);
				highFrequencyInfoList = (List<HighFrequencyInfo>) msg.obj;
				if (highFrequencyInfoList != null&& highFrequencyInfoList.size() != 0) {
					mFrequencyErroList.clear();
					mFrequencyErroList.addAll(highFrequencyInfoList);
					mFrequencyErroAdapter = new HightFrequencyListAdapter(
							mFrequencyErroList);
					mHightFrequencyErroList
							.setAdapter(mFrequencyErroAdapter);
					mErroLine.setVisibility(View.VISIBLE);
					mHightFrequencyErroRe.setVisibility(View.VISIBLE);
					refreshError();
				}
				break;
			// Either request failing shows the error panel, even if the other request succeeded.
			case Failed:
				mIncludeNetwork.setVisibility(View.VISIBLE);
				mMyDialog.dismiss();
				background.stop();
				mIvLoading.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}

	};
	
	/**
	 * Prompt shown before a session when 0 to 15 questions remain. bOver selects either the
	 * finished text with a restart button or the remaining-count text with a continue button.
	 * highfrequencyTest holds the exam type (25, 24, 28 or 27) passed on to the launched screen.
	 */
	class CancelDialog extends Dialog implements View.OnClickListener {

	    TextView tvNegative;// 取消键
	    TextView tvPositive;// 确定键
	    /**
	     * True when the set is fully done; it decides both the dialog text and whether the launch
	     * resets progress.
	     */
	    boolean bOver = false;
	    /**
	     * Remaining question count shown in the reminder text; it is 0 when bOver is true.
	     */
	    int number = 0;
	    HighFrequencyInfo highFrequencyInfo;
	    /**
	     * Exam type of the row that opened the dialog; it also picks the title passed to the
	     * launched screen.
	     */
	    int highfrequencyTest;

	    public CancelDialog(boolean tag,int number,HighFrequencyInfo treeElement,int highfrequencyTest) {
			super(HighFrequencyBuyActivity.this, R.style.upgrade_dialog);
			// requestWindowFeature must be called before setContentView, or Android throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			this.highfrequencyTest = highfrequencyTest;
			this.bOver = tag;
			this.number = number;
			highFrequencyInfo = treeElement;
			if(ConfigExam.bNightMode){
				setContentView(R.layout.view_cancel_dialog_night);
			}else{
				setContentView(R.layout.view_cancel_dialog);
			}
		
			TextView tv_Title = (TextView) findViewById(R.id.text_title);
			TextView btn_cacel   = (TextView) findViewById(R.id.btn_negative);
			TextView btn_ok = (TextView) findViewById(R.id.btn_positive);

			if (tag) {
			    tv_Title.setText("恭喜您：本章节已经做完，\n距离成功又进了一步！");  
				btn_cacel.setText("取消");
				btn_ok.setText("再刷一次");
			} else {				
				// Html.fromHtml lets the count render in the font color given in the markup.
				tv_Title.setText(Html.fromHtml("提醒您：还剩  <font color='#ff8800'>"+number+" </font>道题<br>马上达到终点，加油！"));	
				btn_cacel.setText("取消");
				btn_ok.setText("继续做题");
			}
			// Touches outside the dialog do not close it.
			setCanceledOnTouchOutside(false);
			// Looks up the same two buttons again and routes their clicks to onClick below.
			findViewById();
		}

		private void findViewById() {
			tvNegative = (TextView) findViewById(R.id.btn_negative);
			tvPositive = (TextView) findViewById(R.id.btn_positive);
			tvNegative.setOnClickListener(this);
			tvPositive.setOnClickListener(this);
		}

		/**
		 * Both buttons dismiss through mCancelDialog, the activity field that holds this dialog
		 * because it is assigned just before show.
		 */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_negative:
				mCancelDialog.dismiss();
				break;
			case R.id.btn_positive:
				mCancelDialog.dismiss();
				 // The target here is chosen by mGaoPinIndex != 2, not by the == 0 test used in
				 // the row click. Any value other than 2 launches DisplayPapersActivity with
				 // request 546.
				 if(mGaoPinIndex != 2){
				// Restart: IsReset 1, and shengYuTiShu is set to the full TotalNumber. Example: 40
				// done of 40 starts again with 40 remaining.
				if(bOver){
					Bundle bundle = new Bundle();
					bundle.putInt("SubjectID", ExamApplication.getAccountInfo().subjectId);
					// Only exam type 25 gets the real-question title; every other type gets the
					// wrong-question title.
					if(highfrequencyTest == 25){
					bundle.putString("DisplayTitle", "高频考点");
					}else{
					bundle.putString("DisplayTitle", "高频错题");	
					}
					bundle.putString("ParseMark", "");
					bundle.putInt("HighFrequencyType",highFrequencyInfo.Type);
					bundle.putInt("ExamType", highfrequencyTest);
					bundle.putInt("IsReset", 1);
					ExamApplication.shengYuTiShu = highFrequencyInfo.TotalNumber;// 设置答题的时候用的剩余题数的信息
					ExamApplication.oldShengYuTiShu = highFrequencyInfo.TotalNumber;
					ExamApplication.currentId0 = highFrequencyInfo.Type;
					ExamApplication.currentId = highFrequencyInfo.Type;
					ExamApplication.tag = 0;
					Intent intent = new Intent(HighFrequencyBuyActivity.this, DisplayPapersActivity.class);
					intent.putExtras(bundle);
					startActivityForResult(intent,546);
					overridePendingTransition(R.anim.animation_right_in,R.anim.animation);
				}else{
					Bundle bundle = new Bundle();
					bundle.putInt("SubjectID", ExamApplication.getAccountInfo().subjectId);
					if(highfrequencyTest == 25){
					bundle.putString("DisplayTitle", "高频考点");
					}else{
					bundle.putString("DisplayTitle", "高频错题");	
					}
					bundle.putString("ParseMark", "");
					bundle.putInt("HighFrequencyType",highFrequencyInfo.Type);
					bundle.putInt("ExamType", highfrequencyTest);
					bundle.putInt("IsReset", 0);
					ExamApplication.shengYuTiShu = highFrequencyInfo.TotalNumber - highFrequencyInfo.UserTotalCount;// 设置答题的时候用的剩余题数的信息
					ExamApplication.oldShengYuTiShu = highFrequencyInfo.TotalNumber;
					ExamApplication.currentId0 = highFrequencyInfo.Type;
					ExamApplication.currentId = highFrequencyInfo.Type;
					ExamApplication.tag = 0;
					Intent intent = new Intent(HighFrequencyBuyActivity.this, DisplayPapersActivity.class);
					intent.putExtras(bundle);
					startActivityForResult(intent,546);
					overridePendingTransition(R.anim.animation_right_in,R.anim.animation);
				}
				 }else{
						if(bOver){
							Bundle bundle = new Bundle();
							bundle.putString("SubjectID", ExamApplication.getAccountInfo().subjectId +"");
							if(highfrequencyTest == 28){
							bundle.putString("DisplayTitle", "高频考点");
							}else{
							bundle.putString("DisplayTitle", "高频错题");	
							}
							bundle.putString("ParseMark", "");
							bundle.putInt("HighFrequencyType",highFrequencyInfo.Type);
							bundle.putInt("ExamType", highfrequencyTest);
							bundle.putInt("IsReset", 1);
							bundle.putBoolean("AnalysisModle", true);
							// Restart in analysis mode likewise counts every question as
							// remaining.
							ExamApplication.shengYuTiShu = highFrequencyInfo.TotalNumber;// 设置答题的时候用的剩余题数的信息
							ExamApplication.oldShengYuTiShu = highFrequencyInfo.TotalNumber;
							ExamApplication.currentId0 = highFrequencyInfo.Type;
							ExamApplication.currentId = highFrequencyInfo.Type;
							ExamApplication.tag = 0;
							Intent intent = new Intent(HighFrequencyBuyActivity.this, DisplayAnalysisActivity.class);
							intent.putExtras(bundle);
							startActivityForResult(intent,1092);
							overridePendingTransition(R.anim.animation_right_in,R.anim.animation);
						}else{
							Bundle bundle = new Bundle();
							bundle.putString("SubjectID", ExamApplication.getAccountInfo().subjectId +"");
							if(highfrequencyTest == 28){
							bundle.putString("DisplayTitle", "高频考点");
							}else{
							bundle.putString("DisplayTitle", "高频错题");	
							}
							bundle.putString("ParseMark", "");
							bundle.putInt("HighFrequencyType",highFrequencyInfo.Type);
							bundle.putInt("ExamType", highfrequencyTest);
							bundle.putInt("IsReset", 0);
							bundle.putBoolean("AnalysisModle", true);
							// Continue in analysis mode passes the questions not yet done, as in
							// the practice branch.
							ExamApplication.shengYuTiShu = highFrequencyInfo.TotalNumber - highFrequencyInfo.UserTotalCount;// 设置答题的时候用的剩余题数的信息
							ExamApplication.oldShengYuTiShu = highFrequencyInfo.TotalNumber;
							ExamApplication.currentId0 = highFrequencyInfo.Type;
							ExamApplication.currentId = highFrequencyInfo.Type;
							ExamApplication.tag = 0;
							Intent intent = new Intent(HighFrequencyBuyActivity.this, DisplayAnalysisActivity.class);
							intent.putExtras(bundle);
							startActivityForResult(intent,1092);
							overridePendingTransition(R.anim.animation_right_in,R.anim.animation);
						}
				 }
				break;
			default:
				break;
			}
		}
	}

}
