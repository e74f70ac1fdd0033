/*
 * Shows two lists for the signed-in user and subject, one from FreqRealList (HighFrequencyType 0)
 * and one from FreqErrorList (HighFrequencyType 1), and lets the user buy access or start
 * practising an item. onCreateView inflates the layout, and onActivityCreated then binds views,
 * sets up preferences and calls initData. initData first renders any cached JSON, then starts two
 * background runnables that download fresh JSON, overwrite the shared purchase-state fields and
 * post parsed lists to mHandler, which rebuilds the adapters on its looper thread. The
 * purchase-state ints (0, 1, -1) drive the header tip and button in refreshTest/refreshError, the
 * row colours in the adapter, and whether a row's practice button opens DisplayPapersActivity. Buy
 * buttons use request code 273 and practice uses 546; onActivityResult handles both.
 */
package com.solvito.tiku.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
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
 * Every view field below is null until onCreateView and findViewById have run, so any method that
 * touches views needs onActivityCreated to have completed first.
 */
public class HighFrequencyFragment extends Fragment implements View.OnClickListener {
	// 获取缓存数据时先要实例化sharedPreferences
	private MySharedPreferences mMySharedPreferences;
	// 缓存数据
	private String mValueHighFrequencyTest;
	/**
	 * Raw JSON of the last successful error-list download, read back from preferences. initData
	 * compares it with the default it passed to getValue, so when nothing is cached the cache
	 * parse is skipped.
	 */
	private String mValueHighFrequencyErro;
	// 二级标题
	private TextView mFrequencyTestDip;
	private TextView mTipOutdata;
	private TextView mFrequencyErroDip;
	private TextView mTipErroOutdata;
	// 按钮
	private Button mBtnTestBuy;
	private Button mBtnErroBuy;
	// 列表
	private RelativeLayout mHightFrequencyTestRe;
	private ListView mHightFrequencyTestList;
	private HightFrequencyListAdapter mFrequencyTestAdapter;
	private List<HighFrequencyInfo> mFrequencyTestList;
	// 高频错题
	private RelativeLayout mHightFrequencyErroRe;
	private ListView mHightFrequencyErroList;
	private HightFrequencyListAdapter mFrequencyErroAdapter;
	private List<HighFrequencyInfo> mFrequencyErroList;

	// "高频真题"购买后的过期时间
	private String mHighFrequencyTestData = "2014.10.1";
	// "高频错题"购买后的过期时间
	private String mHighFrequencyErroData = "2014.10.10";
	// 高频真题是否购买状态
	private int mHighFrequencyTest;
	// 高频错题是否购买状态
	private int mHighFrequencyErro;
	// 高频考点分割线
	private TextView mTestLine;
	private TextView mErroLine;
	private TextView mTestLineFirst;
	private TextView mErroLineFirst;
	/**
	 * Network-error panel. The Failed message shows it when either list is still empty, and a
	 * Success message or onReloading hides it again.
	 */
	private View mIncludeNetwork;
	private Button mReLoading;
	/**
	 * Loading dialog created anew on each initData call and shown before the downloads start. The
	 * Success_Test and Failed branches of mHandler dismiss it.
	 */
	private MyDialog mMyDialog;

	/**
	 * Root view returned from onCreateView. findViewById looks up every header, list and line view
	 * under it.
	 */
	private View mainView;
	/**
	 * Kept from onCreateView so that HightFrequencyListAdapter.getView can inflate its rows with
	 * the same inflater.
	 */
	private LayoutInflater mInflater;
	private Activity mActivity;
	// 高频考点购买价格
	private Double mFreqPriceTest;
	private Double mFreqPriceErro;
	/**
	 * Taken from the hosting activity's intent. When false, the purchased state (1) hides the buy
	 * button and the expiry tip instead of offering renewal.
	 */
	private boolean mMyBuy;
	/**
	 * Order matters here: findViewById needs mainView, and initView must create
	 * mMySharedPreferences before initData reads the cache from it.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
		findViewById();
		initView();
		initData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		// Inflated without a parent; the framework attaches the returned view to the fragment's
		// container itself.
		mainView = inflater
				.inflate(R.layout.activity_hight_frequency, null);
		return mainView;
	}

	/**
	 * Runs both on first creation and on each reload. It rebuilds the dialog and both backing
	 * lists, shows the cache at once, then starts the network refresh.
	 */
	private void initData() {
		// 设置自定义dialog（进度条,防止点击其他地方消失）
		mMyDialog = new MyDialog(mActivity, R.style.dialog, true);
		mMyDialog.setTextTip("正在加载数据");
		mFrequencyTestList = new ArrayList<HighFrequencyInfo>();
		mFrequencyErroList = new ArrayList<HighFrequencyInfo>();
		// A missing "MyBuy" extra reads as false from getBoolean.
		mMyBuy = mActivity.getIntent().getExtras().getBoolean("MyBuy");
		// Cache keys join userId, subjectId and a suffix with "#$$#". For example, userId 12 and
		// subjectId 3 give "12#$$#3#$$#HighFrequencyActivity_Test", so each user and subject keeps
		// its own cache.
		mValueHighFrequencyTest = mMySharedPreferences.getValue(
				ExamApplication.getAccountInfo().userId + "#$$#"
						+ ExamApplication.getAccountInfo().subjectId + "#$$#"
						+ "HighFrequencyActivity_Test", "");
		mValueHighFrequencyErro = mMySharedPreferences.getValue(
				ExamApplication.getAccountInfo().userId + "#$$#"
						+ ExamApplication.getAccountInfo().subjectId + "#$$#"
						+ "HighFrequencyActivity_Erro", "");
		// The cache is rendered before the download so that lists appear at once. Its messages are
		// posted to the handler and are handled only after initData returns.
		if (!mValueHighFrequencyTest.equals("")) {
			showTestCache(mValueHighFrequencyTest);
		}
		if (!mValueHighFrequencyErro.equals("")) {
			showErroCache(mValueHighFrequencyErro);
		}
		// Both runnables go through Utils.executeTask and may finish in either order. Each one
		// posts only its own success message, or Failed.
		mMyDialog.show();
		Utils.executeTask(new HighFrequencyTestRunnable());
		Utils.executeTask(new HighFrequencyErroRunnable());
	}

	/**
	 * Parses a cached error-list response the same way HighFrequencyErroRunnable parses a live
	 * one, mapping ErrorName, ErrorCount, UserTotalCount and ErrorType onto HighFrequencyInfo. It
	 * does not read FreqPrice.
	 */
	private void showErroCache(String valueErro) {
		try {
			JSONObject jsonObject = new JSONObject(valueErro);
			// Only MsgCode 1 is rendered; any other code leaves the state fields and lists
			// untouched. ExpireDate and BuyState update the header fields before the list is
			// posted.
			if (jsonObject.optInt("MsgCode") == 1) {
				mHighFrequencyErroData = jsonObject
						.optString("ExpireDate");
				mHighFrequencyErro = jsonObject.optInt("BuyState");
				JSONArray jsonArray = jsonObject
						.getJSONArray("FreqErrorList");
				List<HighFrequencyInfo> frequencyErroList = new ArrayList<HighFrequencyInfo>();
				for (int i = 0; i < jsonArray.length(); i++) {
					HighFrequencyInfo highFrequencyInfo = new HighFrequencyInfo();
					JSONObject ErrorListObject = jsonArray.getJSONObject(i);
					highFrequencyInfo.FrequencyName = ErrorListObject
							.optString("ErrorName");
					highFrequencyInfo.TotalNumber = ErrorListObject
							.optInt("ErrorCount");
					highFrequencyInfo.UserTotalCount = ErrorListObject
							.optInt("UserTotalCount");
					highFrequencyInfo.Type = ErrorListObject
							.optInt("ErrorType");
					// 高频错题
					highFrequencyInfo.HighFrequencyType = 1;
					frequencyErroList.add(highFrequencyInfo);
				}
				// 发送数据
				Message msg = new Message();
				msg.obj = frequencyErroList;
				msg.what = Success_Erro;
				mHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Test-list twin of showErroCache, reading FreqRealList with FrequencyName, TotalCount and
	 * ExamFrequency. A parse exception here also posts Failed, which can show the network panel
	 * while both lists are still empty.
	 */
	private void showTestCache(String valueTest) {
		try {
			JSONObject jsonObject = new JSONObject(valueTest);
			// MsgCode 1 is the only response accepted. ExpireDate feeds the "有效日期" tip and
			// BuyState feeds refreshTest.
			if (jsonObject.optInt("MsgCode") == 1) {
				mHighFrequencyTestData = jsonObject
						.optString("ExpireDate");
				mHighFrequencyTest = jsonObject.optInt("BuyState");
				JSONArray jsonArray = jsonObject
						.getJSONArray("FreqRealList");
				List<HighFrequencyInfo> frequencyErroList = new ArrayList<HighFrequencyInfo>();
				for (int i = 0; i < jsonArray.length(); i++) {
					HighFrequencyInfo highFrequencyInfo = new HighFrequencyInfo();
					JSONObject ErrorListObject = jsonArray.getJSONObject(i);
					highFrequencyInfo.FrequencyName = ErrorListObject
							.optString("FrequencyName");
					highFrequencyInfo.TotalNumber = ErrorListObject
							.optInt("TotalCount");
					highFrequencyInfo.UserTotalCount = ErrorListObject
							.optInt("UserTotalCount");
					highFrequencyInfo.Type = ErrorListObject
							.optInt("ExamFrequency");
					// 高频真题
					highFrequencyInfo.HighFrequencyType = 0;
					frequencyErroList.add(highFrequencyInfo);
				}
				// 发送数据
				Message msg = new Message();
				msg.obj = frequencyErroList;
				msg.what = Success_Test;
				mHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(Failed);
		}
	}

	/**
	 * Resolves every view against mainView, so it must run after onCreateView. Only the reload
	 * button gets its listener here; initView wires the two buy buttons.
	 */
	private void findViewById() {
		mHightFrequencyTestRe = (RelativeLayout) mainView
				.findViewById(R.id.hight_frequency_test_re);
		mHightFrequencyErroRe = (RelativeLayout) mainView
				.findViewById(R.id.hight_frequency_erro_re);
		mFrequencyTestDip = (TextView) mainView
				.findViewById(R.id.frequency_test_dip);
		mTipOutdata = (TextView) mainView.findViewById(R.id.tip_outdata);
		mFrequencyErroDip = (TextView) mainView
				.findViewById(R.id.frequency_erro_dip);
		mTipErroOutdata = (TextView) mainView.findViewById(R.id.tip_erro_outdata);
		mBtnTestBuy = (Button) mainView.findViewById(R.id.btn_test_buy);
		mBtnErroBuy = (Button) mainView.findViewById(R.id.btn_erro_buy);
		mHightFrequencyTestList = (ListView) mainView
				.findViewById(R.id.hight_frequency_test_list);
		mHightFrequencyErroList = (ListView) mainView
				.findViewById(R.id.hight_frequency_erro_list);
		mTestLine = (TextView) mainView.findViewById(R.id.test_line);
		mErroLine = (TextView) mainView.findViewById(R.id.erro_line);
		mTestLineFirst = (TextView) mainView.findViewById(R.id.test_line_first);
		mErroLineFirst = (TextView) mainView.findViewById(R.id.erro_line_first);
		mIncludeNetwork = mainView.findViewById(R.id.include_network);
		mReLoading = (Button) mainView.findViewById(R.id.reLoading);
		// Reload is handled by this fragment's onClick, which calls onReloading.
		mReLoading.setOnClickListener(this);
	}

	/**
	 * Re-applies the day or night colours on each resume and re-binds the visible rows, so a mode
	 * change made elsewhere shows up when the user returns. The adapters are null until the first
	 * successful load.
	 */
	@Override
	public void onResume() {
		refreshModle();
		if (mFrequencyTestAdapter != null) {
			mFrequencyTestAdapter.notifyDataSetChanged();
		}
		if (mFrequencyErroAdapter != null) {
			mFrequencyErroAdapter.notifyDataSetChanged();
		}
		// 友盟
		MobclickAgent.onResume(getActivity());
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// 友盟
		MobclickAgent.onPause(getActivity());
	}

	/**
	 * Applies the base colours for ConfigExam.bNightMode to both headers, buttons and divider
	 * lines.
	 */
	private void refreshModle() {
		if (!ConfigExam.bNightMode) { // 白天模式
			mHightFrequencyTestRe.setBackgroundColor(Color.parseColor("#ffffff"));
			mHightFrequencyErroRe.setBackgroundColor(Color.parseColor("#ffffff"));
			mFrequencyTestDip.setTextColor(Color.parseColor("#525252"));
			mTipOutdata.setTextColor(Color.parseColor("#ff0000"));
			mFrequencyErroDip.setTextColor(Color.parseColor("#525252"));
			mTipErroOutdata.setTextColor(Color.parseColor("#ff0000"));
			mBtnTestBuy
					.setBackgroundResource(R.drawable.selector_button_yellowround);
			mBtnErroBuy
					.setBackgroundResource(R.drawable.selector_button_yellowround);
			mTestLine.setBackgroundColor(Color.parseColor("#e8e8e8"));
			mErroLine.setBackgroundColor(Color.parseColor("#e8e8e8"));
			mTestLineFirst.setBackgroundColor(Color.parseColor("#cccccc"));
			mErroLineFirst.setBackgroundColor(Color.parseColor("#cccccc"));
		} else {
			mHightFrequencyTestRe.setBackgroundColor(Color.parseColor("#2A343D"));
			mHightFrequencyErroRe.setBackgroundColor(Color.parseColor("#2A343D"));
			mFrequencyTestDip.setTextColor(Color.parseColor("#B8B8B8"));
			mTipOutdata.setTextColor(Color.parseColor("#CC0000"));
			mFrequencyErroDip.setTextColor(Color.parseColor("#b8b8b8"));
			mTipErroOutdata.setTextColor(Color.parseColor("#CC0000"));
			mBtnTestBuy
					.setBackgroundResource(R.drawable.selector_button_yellowround_night);
			mBtnErroBuy
					.setBackgroundResource(R.drawable.selector_button_yellowround_night);
			mTestLine.setBackgroundColor(Color.parseColor("#1c242a"));
			mErroLine.setBackgroundColor(Color.parseColor("#1c242a"));
			mTestLineFirst.setBackgroundColor(Color.parseColor("#182026"));
			mErroLineFirst.setBackgroundColor(Color.parseColor("#182026"));
		}
		// Runs last because the state-specific tip colours and visibility set in
		// refreshError/refreshTest must override the generic tip colour set above.
		refreshError();
		refreshTest();
	}

	/**
	 * Must run before initData, which reads the cache through mMySharedPreferences.
	 */
	private void initView() {
		// 初始化sharedPreferences数据
		mMySharedPreferences = MySharedPreferences.getMySharedPreferences(mActivity);
		mBtnTestBuy.setOnClickListener(this);
		mBtnErroBuy.setOnClickListener(this);
	}

	// 捕获按键事件
	@Override
	public void onClick(View v) {
		// Both buy buttons open the same payment screen and differ only in the ExamSiteId extra
		// and the analytics event name.
		switch (v.getId()) {
		// 高频真题购买
		case R.id.btn_test_buy:
			// 自定义事件 统计到友盟平台
			MobclickAgent.onEvent(mActivity, "V2_5_HighFrequency_testbuy");
			Intent intent_test_buy = new Intent(mActivity,
					SecurePayInfo2Activity.class);
			// This ExamSiteId is read back from the result intent in onActivityResult to decide
			// which list became purchased.
			intent_test_buy.putExtra("ExamSiteId", 80001);
			intent_test_buy.putExtra("type", "high");
			// Started from the activity, so whether onActivityResult here sees request 273 depends
			// on the activity passing the result on.
			mActivity.startActivityForResult(intent_test_buy, 273);
			mActivity.overridePendingTransition(R.anim.animation_right_in,
					R.anim.animation);
			break;
		// 高频错题续费
		case R.id.btn_erro_buy:
			// 自定义事件 统计到友盟平台
			MobclickAgent.onEvent(mActivity, "V2_5_HighFrequency_errobuy");
			Intent intent_erro_renew = new Intent(mActivity,
					SecurePayInfo2Activity.class);
			intent_erro_renew.putExtra("ExamSiteId", 80002);
			intent_erro_renew.putExtra("type", "high");
			mActivity.startActivityForResult(intent_erro_renew, 273);
			mActivity.overridePendingTransition(R.anim.animation_right_in,
					R.anim.animation);
			break;
		// The reload button sits inside the mIncludeNetwork panel.
		case R.id.reLoading:
			onReloading();
			break;
		default:
			break;
		}

	}

	/**
	 * Hides the error panel and repeats the whole initData sequence: a new dialog, cleared lists,
	 * cache render and two fresh downloads.
	 */
	private void onReloading() {
		mIncludeNetwork.setVisibility(View.GONE);
		initData();
	}

	/*
	 * 高频错题界面更新
	 */
	private void refreshError() {
		/*
		 * 未购买
		 */
		if (mHighFrequencyErro == 0) {
			// State 0 hides the tip and offers "购买". Any state other than 0, 1 or -1 changes
			// nothing in this header.
			mTipErroOutdata.setVisibility(View.GONE);
			mBtnErroBuy.setText("购买");
			/*
			 * 未过期
			 */
		} else if (mHighFrequencyErro == 1) {
			// State 1 shows the expiry date in a muted colour. With mMyBuy false the button and
			// tip are hidden, although the text is still set to "续费".
			mTipErroOutdata.setVisibility(View.VISIBLE);
			if (ConfigExam.bNightMode) {
				mTipErroOutdata.setTextColor(Color.parseColor("#61666B"));
			} else {
				mTipErroOutdata.setTextColor(Color.parseColor("#A0A0A0"));
			}
			mTipErroOutdata.setText("有效日期：" + mHighFrequencyErroData);
			if (!mMyBuy) {
				mBtnErroBuy.setVisibility(View.GONE);
				mTipErroOutdata.setVisibility(View.GONE);
			}
			mBtnErroBuy.setText("续费");
			/*
			 * 已过期
			 */
		} else if (mHighFrequencyErro == -1) {
			// State -1 shows the tip in the alert colour for the current mode and keeps its
			// existing text, since this branch sets none.
			mTipErroOutdata.setVisibility(View.VISIBLE);
			if (ConfigExam.bNightMode) {
				mTipErroOutdata.setTextColor(Color.parseColor("#CC0000"));
			} else {
				mTipErroOutdata.setTextColor(Color.parseColor("#ff0000"));
			}
			mBtnErroBuy.setText("续费");
		}
	}

	/*
	 * 高频真题界面更新
	 */
	private void refreshTest() {
		/*
		 * 未购买
		 */
		if (mHighFrequencyTest == 0) {
			// Mirrors refreshError for the test header, using mHighFrequencyTest and
			// mHighFrequencyTestData.
			mTipOutdata.setVisibility(View.GONE);
			mBtnTestBuy.setText("购买");
			/*
			 * 未过期
			 */
		} else if (mHighFrequencyTest == 1) {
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
			/*
			 * 已过期
			 */
		} else if (mHighFrequencyTest == -1) {
			mTipOutdata.setVisibility(View.VISIBLE);
			if (ConfigExam.bNightMode) {
				mTipOutdata.setTextColor(Color.parseColor("#CC0000"));
			} else {
				mTipOutdata.setTextColor(Color.parseColor("#ff0000"));
			}
			mBtnTestBuy.setText("续费");
		}
	}

	/*
	 * 接收界面传回的数据
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		/*
		 * 在线购买成功后的回执（高频 章节 密押 全部）
		 */
		if (requestCode == 273
				&& resultCode == Activity.RESULT_OK) {
			// "all" defaults to true when absent. True means a single purchase identified by
			// ExamSiteId; false marks both lists as bought.
			boolean all = data.getBooleanExtra("all", true);
			if (all) {
				// Example: a result with all=true and ExamSiteId 80001 sets only
				// mHighFrequencyTest to 1, while 80002 sets only mHighFrequencyErro. Any other id,
				// or the -1 default, changes nothing.
				int extra = data.getIntExtra("ExamSiteId", -1);
				if (extra == 80001) {
					mHighFrequencyTest = 1;
					refreshTest();
					if (mFrequencyTestAdapter != null) {
						mFrequencyTestAdapter.notifyDataSetChanged();
					}
				} else if (extra == 80002) {
					mHighFrequencyErro = 1;
					refreshError();
					if (mFrequencyErroAdapter != null) {
						mFrequencyErroAdapter.notifyDataSetChanged();
					}
				}
			} else {
				// Both states become 1 locally without a new download, so expiry dates stay as
				// last loaded until the next refresh.
				mHighFrequencyTest = 1;
				mHighFrequencyErro = 1;
				refreshTest();
				refreshError();
				if (mFrequencyErroAdapter != null) {
					mFrequencyErroAdapter.notifyDataSetChanged();
				}
				if (mFrequencyTestAdapter != null) {
					mFrequencyTestAdapter.notifyDataSetChanged();
				}
			}

			/*
			 * 做题返回界面后处理缓存
			 */
		} else if (requestCode == 546
				&& resultCode == Activity.RESULT_OK) {
			// Returning from practice with RESULT_OK downloads both lists again, so the done
			// counts and the cache reflect the questions just answered.
			int subjectId = ExamApplication.getAccountInfo().subjectId;
			int userId = ExamApplication.getAccountInfo().userId;
			// 刷新高频考试考点
			Utils.executeTask(new HighFrequencyTestRunnable());
			// 刷新高频错题
			Utils.executeTask(new HighFrequencyErroRunnable());
		}
	}

	// 展示加载高频列表的结果
	private final int Success_Test = 1, Success_Erro = 2, Failed = 3;
	/**
	 * Created without a looper argument, so it runs on the thread that constructs the fragment.
	 * Worker runnables post here because adapters and views must only be changed on that thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			List<HighFrequencyInfo> highFrequencyInfoListTest;
			List<HighFrequencyInfo> highFrequencyInfoList;
			switch (msg.what) {
			case Success_Test:
				// Only Success_Test and Failed dismiss the loading dialog.
				mMyDialog.dismiss();
				mIncludeNetwork.setVisibility(View.GONE);
				// msg.obj is always a List<HighFrequencyInfo> built by showTestCache or
				// HighFrequencyTestRunnable, so the cast holds.
				highFrequencyInfoListTest = (List<HighFrequencyInfo>) msg.obj;
				// An empty test list keeps the previously shown rows and leaves the section's
				// visibility unchanged.
				if (highFrequencyInfoListTest != null
						&& highFrequencyInfoListTest.size() != 0) {
					mFrequencyTestList.clear();
					mFrequencyTestList.addAll(highFrequencyInfoListTest);
					// The adapter shares mFrequencyTestList itself, so later clear() or addAll()
					// calls on that list change what it shows once notified.
					mFrequencyTestAdapter = new HightFrequencyListAdapter(mFrequencyTestList);
					mHightFrequencyTestList.setAdapter(mFrequencyTestAdapter);
					mTestLine.setVisibility(View.VISIBLE);
					mHightFrequencyTestRe.setVisibility(View.VISIBLE);
					refreshTest();
				}
				break;
			case Success_Erro:
				// The erro list is cleared before the null or empty check, so an empty result
				// leaves the old adapter, once notified, showing an empty list.
				mFrequencyErroList.clear();
				if (mFrequencyErroAdapter != null) {
					mFrequencyErroAdapter.notifyDataSetChanged();
				}
				mIncludeNetwork.setVisibility(View.GONE);
				highFrequencyInfoList = (List<HighFrequencyInfo>) msg.obj;
				if (highFrequencyInfoList != null
						&& highFrequencyInfoList.size() != 0) {
					// The adapter wraps the same mFrequencyErroList that was cleared above, and
					// refreshError then applies the newly downloaded state to the header.
					mFrequencyErroList.addAll(highFrequencyInfoList);
					mFrequencyErroAdapter = new HightFrequencyListAdapter(
							mFrequencyErroList);
					mHightFrequencyErroList.setAdapter(mFrequencyErroAdapter);
					mErroLine.setVisibility(View.VISIBLE);
					mHightFrequencyErroRe.setVisibility(View.VISIBLE);
					refreshError();
				}
				break;
			case Failed:
				mMyDialog.dismiss();
				// The panel appears if either list is empty. For example, if the test list loaded
				// but the error list has never loaded, a failure still shows it.
				if ((mFrequencyTestList != null && mFrequencyTestList.size() == 0)
						|| (mFrequencyErroList != null && mFrequencyErroList
								.size() == 0)) {
					mIncludeNetwork.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}

		}
	};
	// 高频考点列表
	private String getFrequencyTestUrl() {
		// The string resource is a format pattern filled with userId and then subjectId. getString
		// needs the fragment attached, which the runnables check before calling it.
		String url = String.format(
				getString(R.string.url_hight_frequency_real_list),
				ExamApplication.getAccountInfo().userId,
				ExamApplication.getAccountInfo().subjectId);
		return url;
	}

	/**
	 * Runs off the main thread. It writes mHighFrequencyTestData, mHighFrequencyTest and
	 * mFreqPriceTest directly, and the main thread reads those fields later when the Success
	 * message arrives.
	 */
	class HighFrequencyTestRunnable implements Runnable {
		@Override
		public void run() {
			// getString and getResources need an attached fragment, so a runnable that starts
			// after detach does nothing and posts no message.
			if (!isAdded()) {
				return;
			}
			String url = getFrequencyTestUrl();
			HttpDownload httpDownload;
			List<HighFrequencyInfo> frequencyErroList = null;
			try {
				httpDownload = new HttpDownload(url);
				// Any network or JSON failure jumps to the catch block, posts Failed and leaves
				// the cache as it was.
				String content = httpDownload.getContent();
				JSONObject jsonObject = new JSONObject(content);
				if (jsonObject.optInt("MsgCode") == 1) {
					mHighFrequencyTestData = jsonObject
							.optString("ExpireDate");
					mHighFrequencyTest = jsonObject.optInt("BuyState");
					// Example: FreqPrice 0 with BuyState 0 ends as state 1, so a free item is
					// treated as purchased and can be practised.
					mFreqPriceTest = jsonObject.optDouble("FreqPrice");
					if (mFreqPriceTest <= 0) {
						mHighFrequencyTest = 1;
					}
					JSONArray jsonArray = jsonObject
							.getJSONArray("FreqRealList");
					frequencyErroList = new ArrayList<HighFrequencyInfo>();
					for (int i = 0; i < jsonArray.length(); i++) {
						HighFrequencyInfo highFrequencyInfo = new HighFrequencyInfo();
						JSONObject ErrorListObject = jsonArray.getJSONObject(i);
						highFrequencyInfo.FrequencyName = ErrorListObject
								.optString("FrequencyName");
						highFrequencyInfo.TotalNumber = ErrorListObject
								.optInt("TotalCount");
						highFrequencyInfo.UserTotalCount = ErrorListObject
								.optInt("UserTotalCount");
						highFrequencyInfo.Type = ErrorListObject
								.optInt("ExamFrequency");
						// 高频真题
						highFrequencyInfo.HighFrequencyType = 0;
						frequencyErroList.add(highFrequencyInfo);
					}
					// 缓存数据
					mMySharedPreferences.setValue(
							ExamApplication.getAccountInfo().userId
									+ "#$$#"
									+ ExamApplication.getAccountInfo().subjectId
									+ "#$$#" + "HighFrequencyActivity_Test",
							content);
					// 发送数据
					Message msg = new Message();
					// The raw response was cached above only after the whole array parsed, so a
					// malformed reply never replaces a good cache.
					msg.obj = frequencyErroList;
					msg.what = Success_Test;
					mHandler.sendMessage(msg);
				} else {
					// A response whose MsgCode is not 1 is treated the same as a network failure.
					mHandler.sendEmptyMessage(Failed);
				}

			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(Failed);
				return;
			}
		}
	}

	// 高频错题列表
	private String getFrequencyErroUrl() {
		String url = String
				.format(getString(R.string.url_hight_frequency_erro_list),
						ExamApplication.getAccountInfo().userId,
						ExamApplication.getAccountInfo().subjectId);
		return url;
	}

	/**
	 * Error-list twin of HighFrequencyTestRunnable: it reads FreqErrorList, writes the Erro fields
	 * and posts Success_Erro.
	 */
	class HighFrequencyErroRunnable implements Runnable {
		@Override
		public void run() {
			if (!isAdded()) {
				return;
			}
			String url = getFrequencyErroUrl();
			HttpDownload httpDownload;
			List<HighFrequencyInfo> frequencyErroList = null;
			try {
				httpDownload = new HttpDownload(url);
				String content = httpDownload.getContent();
				JSONObject jsonObject = new JSONObject(content);

				if (jsonObject.optInt("MsgCode") == 1) {
					mHighFrequencyErroData = jsonObject
							.optString("ExpireDate");
					mHighFrequencyErro = jsonObject.optInt("BuyState");
					// The same price rule as the test list: zero or less forces mHighFrequencyErro
					// to 1.
					mFreqPriceErro = jsonObject.optDouble("FreqPrice");
					if (mFreqPriceErro <= 0) {
						mHighFrequencyErro = 1;
					}
					JSONArray jsonArray = jsonObject
							.getJSONArray("FreqErrorList");
					frequencyErroList = new ArrayList<HighFrequencyInfo>();
					for (int i = 0; i < jsonArray.length(); i++) {
						HighFrequencyInfo highFrequencyInfo = new HighFrequencyInfo();
						JSONObject ErrorListObject = jsonArray.getJSONObject(i);
						highFrequencyInfo.FrequencyName = ErrorListObject
								.optString("ErrorName");
						highFrequencyInfo.TotalNumber = ErrorListObject
								.optInt("ErrorCount");
						highFrequencyInfo.UserTotalCount = ErrorListObject
								.optInt("UserTotalCount");
						highFrequencyInfo.Type = ErrorListObject
								.optInt("ErrorType");
						// 高频错题
						highFrequencyInfo.HighFrequencyType = 1;
						frequencyErroList.add(highFrequencyInfo);
					}
					// 缓存数据
					mMySharedPreferences.setValue(ExamApplication
							.getAccountInfo().userId
							+ "#$$#"
							+ ExamApplication.getAccountInfo().subjectId
							+ "#$$#" + "HighFrequencyActivity_Erro", content);
					// 发送数据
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
				return;
			}
		}
	}

	/**
	 * One class serves both lists. Each row carries HighFrequencyType, which picks which
	 * purchase-state field colours it and which exam type its practice button starts.
	 */
	class HightFrequencyListAdapter extends BaseAdapter {
		private List<HighFrequencyInfo> frequencyList;

		/**
		 * Replaces the backing list without notifying. Callers must call notifyDataSetChanged
		 * afterwards.
		 */
		public void setFrequencyList(List<HighFrequencyInfo> frequencyList) {
			this.frequencyList = frequencyList;
		}

		public HightFrequencyListAdapter(List<HighFrequencyInfo> frequencyList) {
			this.frequencyList = frequencyList;
		}

		@Override
		public int getCount() {
			// Reflects the shared list's current size, so it changes as soon as the fragment
			// clears or refills that list.
			return frequencyList.size();
		}

		@Override
		public Object getItem(int position) {
			return frequencyList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled through the ViewHolder stored as the view's tag, so every colour,
		 * drawable and listener is set again on each bind to overwrite what the previous item
		 * left.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.adapter_highfrequency_item, null);
				viewHolder.tvName = (TextView) convertView
						.findViewById(R.id.caption);
				viewHolder.tvPractice = (TextView) convertView
						.findViewById(R.id.btn_practice);
				viewHolder.tvQuantity = (TextView) convertView
						.findViewById(R.id.quantity);
				viewHolder.prNumberPrgoress = (ProgressBar) convertView
						.findViewById(R.id.progress);
				viewHolder.tvLine = (TextView) convertView
						.findViewById(R.id.line4);
				viewHolder.rlayout = (RelativeLayout) convertView
						.findViewById(R.id.fram_control);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The row background and progress drawables follow the current day or night mode
			// before item data is bound.
			showBg(viewHolder);
			// 获取对应的高频考点的详细信息
			final HighFrequencyInfo highFrequencyInfo = frequencyList
					.get(position);
			// 已做题数和总的题数
			int userTotalQuestions = highFrequencyInfo.UserTotalCount;
			// Kept final so that the click listener below compares against the total seen at bind
			// time.
			final int totalQuestions = highFrequencyInfo.TotalNumber;
			if (isAdded()) {
				String strQuantity = String.format(
						getString(R.string.tv_quantity), userTotalQuestions,
						totalQuestions);
				viewHolder.tvQuantity.setText(strQuantity);
			}
			viewHolder.tvName.setText(highFrequencyInfo.FrequencyName);// 给名称控件赋值
			// Percent done uses integer division with the total clamped to at least 1. For
			// example, 7 of 20 gives 35, and a total of 0 divides by 1 instead of zero.
			viewHolder
					.prNumberPrgoress
					.setProgress(userTotalQuestions * 100
							/ Math.max(totalQuestions, 1));
			// States 0 and -1 both dim the name and show the disabled practice icon for the
			// current mode; only state 1 shows the normal icon. Any other state leaves the
			// recycled row's previous styling.
			if (highFrequencyInfo.HighFrequencyType == 0) {
				// 高频真题
				if (mHighFrequencyTest == 0) {
					if (ConfigExam.bNightMode) {
						viewHolder.tvName.setTextColor(Color
								.parseColor("#414344"));
						if (isAdded()) {
							viewHolder.tvPractice
									.setCompoundDrawablesWithIntrinsicBounds(
											null,
											null,
											getResources()
													.getDrawable(
															R.drawable.btn_parctice_normal_night),
											null);
						}
					} else {
						viewHolder.tvName.setTextColor(Color
								.parseColor("#cccccc"));
						if (isAdded()) {
							viewHolder.tvPractice
									.setCompoundDrawablesWithIntrinsicBounds(
											null,
											null,
											getResources()
													.getDrawable(
															R.drawable.btn_practice_normal_disable),
											null);
						}
					}
				} else if (mHighFrequencyTest == 1) {
					if (ConfigExam.bNightMode) {
						viewHolder.tvName.setTextColor(Color
								.parseColor("#B8B8B8"));
						if (isAdded()) {
							viewHolder.tvPractice
									.setCompoundDrawablesWithIntrinsicBounds(
											null,
											null,
											getResources().getDrawable(
													R.drawable.btn_practice_normal),
											null);
						}
					} else {
						viewHolder.tvName.setTextColor(Color
								.parseColor("#525252"));
						if (isAdded()) {
							viewHolder.tvPractice
									.setCompoundDrawablesWithIntrinsicBounds(
											null,
											null,
											getResources().getDrawable(
													R.drawable.btn_practice_normal),
											null);
						}
					}
				} else if (mHighFrequencyTest == -1) {
					if (ConfigExam.bNightMode) {
						viewHolder.tvName.setTextColor(Color
								.parseColor("#414344"));
						if (isAdded()) {
							viewHolder.tvPractice
									.setCompoundDrawablesWithIntrinsicBounds(
											null,
											null,
											getResources()
													.getDrawable(
															R.drawable.btn_parctice_normal_night),
											null);
						}
					} else {
						viewHolder.tvName.setTextColor(Color
								.parseColor("#cccccc"));
						if (isAdded()) {
							viewHolder.tvPractice
									.setCompoundDrawablesWithIntrinsicBounds(
											null,
											null,
											getResources()
													.getDrawable(
															R.drawable.btn_practice_normal_disable),
											null);
						}
					}
				}
			} else if (highFrequencyInfo.HighFrequencyType == 1) {
				// 高频错题
				if (mHighFrequencyErro == 0) {
					if (ConfigExam.bNightMode) {
						viewHolder.tvName.setTextColor(Color
								.parseColor("#414344"));
						if (isAdded()) {
							viewHolder.tvPractice
									.setCompoundDrawablesWithIntrinsicBounds(
											null,
											null,
											getResources()
													.getDrawable(
															R.drawable.btn_parctice_normal_night),
											null);
						}
					} else {
						viewHolder.tvName.setTextColor(Color
								.parseColor("#cccccc"));
						if (isAdded()) {
							viewHolder.tvPractice
									.setCompoundDrawablesWithIntrinsicBounds(
											null,
											null,
											getResources()
													.getDrawable(
															R.drawable.btn_practice_normal_disable),
											null);
						}
					}
				} else if (mHighFrequencyErro == 1) {
					if (ConfigExam.bNightMode) {
						viewHolder.tvName.setTextColor(Color
								.parseColor("#B8B8B8"));
						if (isAdded()) {
							viewHolder.tvPractice
									.setCompoundDrawablesWithIntrinsicBounds(
											null,
											null,
											getResources().getDrawable(
													R.drawable.btn_practice_normal),
											null);
						}
					} else {
						viewHolder.tvName.setTextColor(Color
								.parseColor("#525252"));
						if (isAdded()) {
							viewHolder.tvPractice
									.setCompoundDrawablesWithIntrinsicBounds(
											null,
											null,
											getResources().getDrawable(
													R.drawable.btn_practice_normal),
											null);
						}
					}
				} else if (mHighFrequencyErro == -1) {
					if (ConfigExam.bNightMode) {
						viewHolder.tvName.setTextColor(Color
								.parseColor("#414344"));
						if (isAdded()) {
							viewHolder.tvPractice
									.setCompoundDrawablesWithIntrinsicBounds(
											null,
											null,
											getResources()
													.getDrawable(
															R.drawable.btn_parctice_normal_night),
											null);
						}
					} else {
						viewHolder.tvName.setTextColor(Color
								.parseColor("#cccccc"));
						if (isAdded()) {
							viewHolder.tvPractice
									.setCompoundDrawablesWithIntrinsicBounds(
											null,
											null,
											getResources()
													.getDrawable(
															R.drawable.btn_practice_normal_disable),
											null);
						}
					}
				}
			}
			// A new listener is set on every bind, capturing this row's item so that a recycled
			// view never opens the wrong item.
			viewHolder.tvPractice.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (highFrequencyInfo.HighFrequencyType == 0) {
						// 高频考点
						ExamApplication.treeElementList0 = new ArrayList<TreeElementInfo>();
						for (int i = 0; i < frequencyList.size(); i++) {
							TreeElementInfo treeElementInfo = new TreeElementInfo();
							treeElementInfo.setBuyState(1);
							treeElementInfo.setLevel(1);
							treeElementInfo.setPosition(i);
							treeElementInfo.setHasChild(false);
							treeElementInfo.setLastSibling(false);
							treeElementInfo.setChildList(null);
							treeElementInfo
									.setTotalQuestions(frequencyList.get(i).TotalNumber);
							treeElementInfo
									.setUserTotalQuestions(frequencyList.get(i).UserTotalCount);
							treeElementInfo
									.setExamSiteId(frequencyList.get(i).Type);
							treeElementInfo.setExamSiteName("高频考点");
							ExamApplication.treeElementList0
									.add(treeElementInfo);
						}
						// treeElementList is set to the same list object as treeElementList0.
						ExamApplication.treeElementList = ExamApplication.treeElementList0;

						// 已购买且总题数不为0才能练习
						if (mHighFrequencyTest == 1
								&& highFrequencyInfo.TotalNumber != 0) {
							// Practice opens only when the state is 1 and the total is non-zero.
							// What happens then depends on the remaining count, total minus done.
							int i = highFrequencyInfo.TotalNumber;
							int userTotalQuestions = highFrequencyInfo.UserTotalCount;
							// No questions remain: the dialog offers "再刷一次", which restarts with
							// IsReset 1.
							if ((totalQuestions - userTotalQuestions) == 0) {
								mCancelDialog = new CancelDialog(true, 0,
										highFrequencyInfo, 25);
								mCancelDialog.show();
							}else if ((totalQuestions - userTotalQuestions) <= 15) {
								mCancelDialog = new CancelDialog(false, totalQuestions
										- userTotalQuestions, highFrequencyInfo, 25);
								mCancelDialog.show();
							} else {
								
								// More than 15 remain: practice starts straight away. For example,
								// 40 total and 20 done sets shengYuTiShu to 20 and oldShengYuTiShu
								// to 40.
								Bundle bundle = new Bundle();
								// 使用 Bundle 携带数据
								bundle.putInt("SubjectID",
										ExamApplication.getAccountInfo().subjectId);
								bundle.putString("DisplayTitle", "高频考点");
								bundle.putString("ParseMark", "");
								bundle.putInt("HighFrequencyType",
										highFrequencyInfo.Type);
								bundle.putInt("ExamType", 25);
								bundle.putInt("IsReset", 0);
								// 做题界面开始需要的数据
								ExamApplication.shengYuTiShu = totalQuestions
										- userTotalQuestions;
								// These ExamApplication fields are shared globals that
								// DisplayPapersActivity relies on, so they must be set before the
								// intent starts.
								ExamApplication.oldShengYuTiShu = totalQuestions;
								ExamApplication.currentId0 = highFrequencyInfo.Type;
								ExamApplication.currentId = highFrequencyInfo.Type;
								ExamApplication.tag = 0;
								// 新的准备工作后 刷新 出题界面
								
								Intent intent = new Intent(mActivity,
										DisplayPapersActivity.class);
								intent.putExtras(bundle);
								mActivity.startActivityForResult(
										intent,
										546);
								mActivity.overridePendingTransition(
										R.anim.animation_right_in,
										R.anim.animation);
							}

						} else {
							// A zero total takes priority in the message over the purchase state.
							if (highFrequencyInfo.TotalNumber == 0) {
								MyToast.show(mActivity,
										"高频考点,总题数为0,暂不能出题~", Toast.LENGTH_LONG);
							} else {
								MyToast.show(mActivity, "亲,未购买~",
										Toast.LENGTH_LONG);
							}
						}
					} else if (highFrequencyInfo.HighFrequencyType == 1) {
						// 高频错题
						ExamApplication.treeElementList0 = new ArrayList<TreeElementInfo>();
						// The same flow as the test branch, but it checks mHighFrequencyErro and
						// uses ExamType 24 with the title "高频错题".
						for (int i = 0; i < frequencyList.size(); i++) {
							TreeElementInfo treeElementInfo = new TreeElementInfo();
							treeElementInfo.setBuyState(1);
							treeElementInfo.setLevel(1);
							treeElementInfo.setPosition(i);
							treeElementInfo.setHasChild(false);
							treeElementInfo.setLastSibling(false);
							treeElementInfo.setChildList(null);
							treeElementInfo
									.setTotalQuestions(frequencyList.get(i).TotalNumber);
							treeElementInfo
									.setUserTotalQuestions(frequencyList.get(i).UserTotalCount);
							treeElementInfo
									.setExamSiteId(frequencyList.get(i).Type);
							treeElementInfo.setExamSiteName("高频错题");
							ExamApplication.treeElementList0
									.add(treeElementInfo);
						}
						ExamApplication.treeElementList = ExamApplication.treeElementList0;
						// 已购买且总题数不为0才能练习
						if (mHighFrequencyErro == 1
								&& highFrequencyInfo.TotalNumber != 0) {
							int i = highFrequencyInfo.TotalNumber;
							int userTotalQuestions = highFrequencyInfo.UserTotalCount;
							// The thresholds match the test branch: 0 remaining leads to the
							// finished dialog, 1 to 15 to the reminder dialog, and more opens
							// practice directly.
							if ((totalQuestions - userTotalQuestions) == 0) {
								mCancelDialog = new CancelDialog(true, 0,
										highFrequencyInfo, 24);
								mCancelDialog.show();
							}else if (totalQuestions - userTotalQuestions <= 15) {
								mCancelDialog = new CancelDialog(false, totalQuestions
										- userTotalQuestions, highFrequencyInfo, 24);
								mCancelDialog.show();
							} else {
								Bundle bundle = new Bundle();
								// 使用 Bundle 携带数据
								bundle.putInt("SubjectID",
										ExamApplication.getAccountInfo().subjectId);
								bundle.putString("DisplayTitle", "高频错题");
								bundle.putString("ParseMark", "");
								bundle.putInt("HighFrequencyType",
										highFrequencyInfo.Type);
								// ExamType 24 is also passed to CancelDialog, which uses anything
								// other than 25 to choose the "高频错题" title.
								bundle.putInt("ExamType", 24);
								bundle.putInt("IsReset", 0);
								// 做题界面开始需要的数据
								ExamApplication.shengYuTiShu = totalQuestions
										- userTotalQuestions;
								ExamApplication.oldShengYuTiShu = totalQuestions;
								ExamApplication.currentId0 = highFrequencyInfo.Type;
								ExamApplication.currentId = highFrequencyInfo.Type;
								ExamApplication.tag = 0;
								Intent intent = new Intent(mActivity,
										DisplayPapersActivity.class);
								intent.putExtras(bundle);
								mActivity.startActivityForResult(
										intent,
										546);
								mActivity.overridePendingTransition(
										R.anim.animation_right_in,
										R.anim.animation);
							}
						} else {
							if (highFrequencyInfo.TotalNumber == 0) {
								MyToast.show(mActivity,
										"高频错题,总题数为0,暂不能出题~", Toast.LENGTH_LONG);
							} else {
								MyToast.show(mActivity, "亲,未购买~",
										Toast.LENGTH_LONG);
							}
						}
					}
				}
			});
			return convertView;
		}

		/**
		 * Called for every bind, because a recycled row may have been styled under the other mode.
		 * The progress drawable is set only while attached, since getResources needs it.
		 */
		private void showBg(ViewHolder viewHolder) { // 设置背景颜色
			if (ConfigExam.bNightMode)// 夜间模式
			{
				viewHolder.rlayout.setBackgroundResource(R.color.yj_mainbg_night);
				viewHolder.tvLine.setBackgroundResource(R.color.yj_linebg_night);
				viewHolder
						.prNumberPrgoress
						.setBackgroundResource(R.drawable.progress_content_night);
				if (isAdded()) {
					viewHolder.prNumberPrgoress
							.setProgressDrawable(getResources()
									.getDrawable(
											R.drawable.layer_list_bg_answer_progress_night));
				}
			} else {
				viewHolder.rlayout.setBackgroundResource(R.color.yj_mainbg_light);
				viewHolder.tvLine.setBackgroundResource(R.color.yj_linebg_light);
				viewHolder.prNumberPrgoress
						.setBackgroundResource(R.drawable.bg_answer_progress);
				if (isAdded()) {
					viewHolder.prNumberPrgoress
							.setProgressDrawable(getResources()
									.getDrawable(
											R.drawable.layer_list_bg_answer_progress));
				}
			}

		}

		/**
		 * Caches the row's child views so that recycled rows skip the findViewById lookups.
		 */
		class ViewHolder {
			ProgressBar prNumberPrgoress;
			TextView tvName, tvQuantity, tvPractice, tvLine;
			RelativeLayout rlayout;
		}

	}

	/**
	 * Holds the most recently created reminder dialog. Its buttons dismiss it through this field.
	 */
	private CancelDialog mCancelDialog;

	// 自定义做题提醒dialog
	class CancelDialog extends Dialog implements android.view.View.OnClickListener {
		private TextView tvPositive;
		private TextView tvNegative;
		boolean bOver = false;
		int number = 0;
		HighFrequencyInfo highFrequencyInfo;
		int highfrequencyTest;
		/**
		 * tag true means the item is finished and number is then 0; false means number questions
		 * remain. highfrequencyTest is the ExamType to launch, either 25 or 24.
		 */
		public CancelDialog(boolean tag, int number,
				HighFrequencyInfo treeElement, int highfrequencyTest) {
			super(mActivity, R.style.upgrade_dialog);
			// requestWindowFeature must be called before setContentView, or Android rejects it
			// once the content has been added.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setLayout(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			
			this.highfrequencyTest = highfrequencyTest;
			bOver = tag;
			this.number = number;
			this.highFrequencyInfo = treeElement;
			if (ConfigExam.bNightMode) {
				setContentView(R.layout.view_cancel_dialog_night);
			} else {
				setContentView(R.layout.view_cancel_dialog);
			}
			TextView tv_Title = (TextView) findViewById(R.id.text_title);
			TextView btn_cacel = (TextView) findViewById(R.id.btn_negative);
			TextView btn_ok = (TextView) findViewById(R.id.btn_positive);
			if (tag) {
				tv_Title.setText("恭喜您：本部分已经做完，\n距离成功又进了一步！");
				btn_cacel.setText("取消");
				btn_ok.setText("再刷一次");
			} else {
				// The remaining count is put into HTML so that only the number is coloured.
				tv_Title.setText(Html.fromHtml("提醒您：还剩  <font color='#ff8800'>"
						+ number + " </font>道题<br>马上达到终点，加油！"));
				btn_cacel.setText("取消");
				btn_ok.setText("继续做题");
			}
			// Touching outside does not close it, so the user must choose one of the two buttons.
			this.setCanceledOnTouchOutside(false);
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
			case R.id.btn_positive:// 确定
				mCancelDialog.dismiss();
				if (bOver) {
					// 当练习满了的时候 点击“再刷一次”

					Bundle bundle = new Bundle();
					// 使用 Bundle 携带数据
					bundle.putInt("SubjectID",
							ExamApplication.getAccountInfo().subjectId);
					// 25 selects "高频考点"; every other value selects "高频错题".
					if (highfrequencyTest == 25) {
						bundle.putString("DisplayTitle", "高频考点");
					}else {
						bundle.putString("DisplayTitle", "高频错题");
					}
					bundle.putString("ParseMark", "");
					bundle.putInt("HighFrequencyType", highFrequencyInfo.Type);
					bundle.putInt("ExamType", highfrequencyTest);
					// IsReset 1 together with shengYuTiShu equal to the full TotalNumber starts a
					// finished item over from the beginning.
					bundle.putInt("IsReset", 1);
					// 做题界面开始需要的数据
					ExamApplication.shengYuTiShu = highFrequencyInfo.TotalNumber;
					ExamApplication.oldShengYuTiShu = highFrequencyInfo.TotalNumber;
					ExamApplication.currentId0 = highFrequencyInfo.Type;
					ExamApplication.currentId = highFrequencyInfo.Type;
					ExamApplication.tag = 0;
					// 新的准备工作后 刷新 出题界面
					Intent intent = new Intent(mActivity,
							DisplayPapersActivity.class);
					intent.putExtras(bundle);

					mActivity
							.startActivityForResult(
									intent,
									546);
					mActivity.overridePendingTransition(R.anim.animation_right_in,
							R.anim.animation);

				} else {
					Bundle bundle = new Bundle();
					// 使用 Bundle 携带数据
					bundle.putInt("SubjectID",
							ExamApplication.getAccountInfo().subjectId);
					if (highfrequencyTest == 25) {
						bundle.putString("DisplayTitle", "高频考点");
					}else {
						bundle.putString("DisplayTitle", "高频错题");
					}
					bundle.putString("ParseMark", "");
					bundle.putInt("HighFrequencyType", highFrequencyInfo.Type);
					bundle.putInt("ExamType", highfrequencyTest);
					bundle.putInt("IsReset", 0);
					// 做题界面开始需要的数据
					ExamApplication.shengYuTiShu = highFrequencyInfo.TotalNumber
							- highFrequencyInfo.UserTotalCount;
					ExamApplication.oldShengYuTiShu = highFrequencyInfo.TotalNumber;
					ExamApplication.currentId0 = highFrequencyInfo.Type;
					ExamApplication.currentId = highFrequencyInfo.Type;
					ExamApplication.tag = 0;
					// 新的准备工作后 刷新 出题界面
					Intent intent = new Intent(mActivity,
							DisplayPapersActivity.class);
					intent.putExtras(bundle);
					mActivity
							.startActivityForResult(
									intent,
									546);
					mActivity.overridePendingTransition(R.anim.animation_right_in,
							R.anim.animation);
				}
				break;
			case R.id.btn_negative:// 取消
				mCancelDialog.dismiss();
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Adds no behaviour beyond the superclass; neither override touches the handler or the running
	 * tasks.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
