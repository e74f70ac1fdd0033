/*
 * Shows two purchasable lists of question groups, one for high-frequency exam points and one for
 * frequently missed questions, each with a buy state, an expiry date and per-row progress. On
 * start it first replays any JSON cached in shared preferences for the current user and subject.
 * It then fetches both lists in two tasks, which save the fresh JSON under the same keys and post
 * the parsed rows to a Handler. The Handler fills the lists, swaps in adapters and updates the buy
 * buttons. The buy state fields are shared by those tasks, the Handler, the adapter rows and
 * onActivityResult, which marks sections as bought after the payment screen returns. A row click
 * either opens the practice screen directly or first shows a confirmation dialog, depending on how
 * many questions are left.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
 * Acts as the click listener for the reload button and the two buy buttons, which it tells apart
 * by view id in onClick.
 */
public class HighFrequencyJieXiFragment extends Fragment implements OnClickListener {
	private View mainView;
	private RelativeLayout mHightFrequencyTestRe;// 高频考点
	private RelativeLayout mHightFrequencyErroRe;// 高频错题
	private TextView mFrequencyTestDip;// 高频考点保留的提示
	private TextView mTipOutdata;// 有效期：
	private TextView mFrequencyErroDip;// 高频错题保留的提示
	private TextView mTipErroOutdata;// 有效期：
	private Button mBtnTestBuy;// 考点的购买按钮
	private Button mBtnErroBuy;// 错题的购买按钮
	private ListView mHightFrequencyTestList;// 考点
	private ListView mHightFrequencyErroList;// 错题
	/**
	 * These four views are divider lines that only get day or night colors; mTestLine and
	 * mErroLine are also made visible once rows arrive.
	 */
	private TextView mTestLine;
	private TextView mErroLine;
	private TextView mTestLineFirst;
	private TextView mErroLineFirst;
	/**
	 * Kept from onCreateView so the adapter can inflate row layouts without asking the activity
	 * again.
	 */
	private LayoutInflater mInflater;
	private Activity mActivity;
	/**
	 * Holds the dialog most recently opened by a row click; the dialog's own buttons dismiss it
	 * through this field rather than through their own instance.
	 */
	private CancelDialog mCancelDialog;

	/**
	 * Created again on each initData call; each adapter is given this same list object, so
	 * clearing and refilling it changes what the bound ListView shows.
	 */
	private List<HighFrequencyInfo> mFrequencyTestList;// 高频考点数据
	private List<HighFrequencyInfo> mFrequencyErroList;// 高频易错数据
	private HightFrequencyListAdapter mFrequencyTestAdapter;
	private HightFrequencyListAdapter mFrequencyErroAdapter;

	/**
	 * Starts at 0 until a cache or server reply sets it; refreshTest, getView and the row click
	 * handler all branch on it.
	 */
	private int mHighFrequencyTest;// 高频考点(1：已购买，0：未购买,-1:购买且过期)
	/**
	 * Placeholder that the "ExpireDate" string from the cache or the server replaces; it is only
	 * written to the tip when the state is 1.
	 */
	private String mHighFrequencyTestData = "2014.10.1";// 有效期：
	private int mHighFrequencyErro;// 高频错题(1：已购买，0：未购买,-1:购买且过期)
	private String mHighFrequencyErroData = "2014.10.10";// 有效期：

	private Button mReLoading;// 重新加载
	private View mIncludeNetwork;// 加载失败的界面
	/**
	 * Filled from "FreqPrice" in the server reply; a price of zero or below forces the matching
	 * state to 1.
	 */
	private Double mFreqPriceErro;
	private Double mFreqPriceTest;
	private MyDialog mMyDialog;

	private MySharedPreferences mMySharedPreferences;
	private String mValueHighFrequencyTest;
	private String mValueHighFrequencyErro;
	/**
	 * Read from the launching intent's "MyBuy" extra; when it is false, a bought section hides
	 * both its renew button and its expiry tip.
	 */
	private boolean mMyBuy;

	/**
	 * What codes for mHandler; both success codes carry a List<HighFrequencyInfo> in obj.
	 */
	private final int Success_Test = 1;// 考点获得数据成功
	private final int Success_Erro = 2;// 错题获得数据成功
	private final int Failed = 3;
	/**
	 * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that constructs the fragment; the tasks post here so that all view changes run on that
	 * thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Success_Test:
				mMyDialog.dismiss();
				mIncludeNetwork.setVisibility(View.GONE);
				@SuppressWarnings("unchecked")
				List<HighFrequencyInfo> highFrequencyInfoListTest = (List<HighFrequencyInfo>) msg.obj;
				// A null or empty list leaves the rows, lines and section visibility untouched, so
				// cached rows stay on screen when the server returns none.
				if (highFrequencyInfoListTest != null && highFrequencyInfoListTest.size() != 0) {
					mFrequencyTestList.clear();
					mFrequencyTestList.addAll(highFrequencyInfoListTest);
					// A new adapter bound to the shared list; refreshTest then reads the buy state
					// that the sender stored in the field before posting.
					mFrequencyTestAdapter = new HightFrequencyListAdapter(mFrequencyTestList);
					mHightFrequencyTestList.setAdapter(mFrequencyTestAdapter);
					mTestLine.setVisibility(View.VISIBLE);
					mHightFrequencyTestRe.setVisibility(View.VISIBLE);
					refreshTest();
				}
				break;

			case Success_Erro:
				// The error list is cleared before the null or empty check. A later empty result
				// therefore empties the shown rows, and the attached adapter is told at once. This
				// case does not dismiss the loading dialog; only Success_Test and Failed do.
				mFrequencyErroList.clear();
				if (mFrequencyErroAdapter != null) {
					mFrequencyErroAdapter.notifyDataSetChanged();
				}
				mIncludeNetwork.setVisibility(View.GONE);
				@SuppressWarnings("unchecked")
				List<HighFrequencyInfo> highFrequencyInfoList = (List<HighFrequencyInfo>) msg.obj;
				if (highFrequencyInfoList != null && highFrequencyInfoList.size() != 0) {
					mFrequencyErroList.addAll(highFrequencyInfoList);
					mFrequencyErroAdapter = new HightFrequencyListAdapter(mFrequencyErroList);
					mHightFrequencyErroList.setAdapter(mFrequencyErroAdapter);
					mErroLine.setVisibility(View.VISIBLE);
					mHightFrequencyErroRe.setVisibility(View.VISIBLE);
					refreshError();
				}
				break;
			case Failed:
				mMyDialog.dismiss();
				// && binds tighter than ||, so the reload view appears when either list is still
				// empty, even if the other list has rows.
				if (mFrequencyTestList != null && mFrequencyTestList.size() == 0 || mFrequencyErroList != null && mFrequencyErroList.size() == 0) {
					mIncludeNetwork.setVisibility(View.VISIBLE);
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
		findViewById();
		initView();
		initData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		// Inflated without a parent and returned so the fragment manager attaches it to the
		// container.
		mainView = inflater.inflate(R.layout.activity_hight_frequency, null);
		return mainView;
	}

	/**
	 * Also run by onReloading, so each call builds a new loading dialog and new empty lists,
	 * re-reads the cache and starts both downloads again.
	 */
	private void initData() {
		mMyDialog = new MyDialog(mActivity, R.style.dialog, true);
		mMyDialog.setTextTip("正在加载数据");
		mFrequencyTestList = new ArrayList<HighFrequencyInfo>();
		mFrequencyErroList = new ArrayList<HighFrequencyInfo>();
		// Reads the boolean from the intent extras; the flag is fixed for the fragment's life.
		mMyBuy = mActivity.getIntent().getExtras().getBoolean("MyBuy");
		// The cache key joins userId, "#$$#", subjectId, "#$$#" and a suffix; for example, user 12
		// and subject 3 give "12#$$#3#$$#HighFrequencyActivity_Test". The tasks write to the same
		// keys, so the next open shows the last good reply. The empty default means nothing is
		// cached yet.
		mValueHighFrequencyTest = mMySharedPreferences.getValue(ExamApplication.getAccountInfo().userId + "#$$#" + ExamApplication.getAccountInfo().subjectId + "#$$#"
				+ "HighFrequencyActivity_Test", "");
		mValueHighFrequencyErro = mMySharedPreferences.getValue(ExamApplication.getAccountInfo().userId + "#$$#" + ExamApplication.getAccountInfo().subjectId + "#$$#"
				+ "HighFrequencyActivity_Erro", "");
		// The cache is only parsed when something was stored; the empty-string default skips it.
		if (!mValueHighFrequencyTest.equals(""))
			showTestCache(mValueHighFrequencyTest);
		if (!mValueHighFrequencyErro.equals(""))
			showErroCache(mValueHighFrequencyErro);
		// Messages from the cache are queued, not handled, so this show() runs first; handling a
		// cached Success_Test then dismisses the dialog before the network reply arrives.
		mMyDialog.show();
		// The two downloads are independent, and their replies may reach the Handler in either
		// order.
		Utils.executeTask(new HighFrequencyTestRunnable());
		Utils.executeTask(new HighFrequencyErroRunnable());
	}

	/**
	 * Parses the same JSON shape that HighFrequencyErroRunnable saves. Unlike that task it does
	 * not read FreqPrice, so the state shown from the cache is the stored BuyState as it is.
	 */
	private void showErroCache(String cacheErro) {
		// 高频错题显示缓存
		try {
			JSONObject jsonObject1 = new JSONObject(cacheErro);
			// A missing or different MsgCode (optInt returns 0 when the key is absent) leaves
			// every field and list unchanged.
			if (jsonObject1.optInt("MsgCode") == 1) {
				mHighFrequencyErroData = jsonObject1.optString("ExpireDate");
				mHighFrequencyErro = jsonObject1.optInt("BuyState");
				// getJSONArray throws when the key is missing or not an array; the catch below
				// only logs that, so no message is posted.
				JSONArray jsonArray1 = jsonObject1.getJSONArray("FreqErrorList");
				int length1 = jsonArray1.length();
				List<HighFrequencyInfo> frequencyErroList = new ArrayList<HighFrequencyInfo>();
				for (int i = 0; i < length1; i++) {
					HighFrequencyInfo highFrequencyInfo = new HighFrequencyInfo();
					JSONObject ErrorListObject = jsonArray1.getJSONObject(i);
					highFrequencyInfo.FrequencyName = ErrorListObject.optString("ErrorName");
					highFrequencyInfo.TotalNumber = ErrorListObject.optInt("ErrorCount");
					highFrequencyInfo.UserTotalCount = ErrorListObject.optInt("UserTotalCount");
					highFrequencyInfo.Type = ErrorListObject.optInt("ErrorType");
					// Type 1 marks an error row; getView and the row click handler use it to pick
					// mHighFrequencyErro and exam type 27.
					highFrequencyInfo.HighFrequencyType = 1;
					frequencyErroList.add(highFrequencyInfo);
				}
				Message msg = new Message();
				msg.obj = frequencyErroList;
				msg.what = Success_Erro;
				mHandler.sendMessage(msg);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Mirrors showErroCache for the exam-point keys, but a parse failure here posts Failed, which
	 * dismisses the dialog and may show the reload view.
	 */
	private void showTestCache(String cacheTest) {
		// 高频考点显示缓存
		try {
			JSONObject jsonObject = new JSONObject(cacheTest);
			if (jsonObject.optInt("MsgCode") == 1) {
				mHighFrequencyTestData = jsonObject.optString("ExpireDate");
				mHighFrequencyTest = jsonObject.optInt("BuyState");
				JSONArray jsonArray = jsonObject.getJSONArray("FreqRealList");
				int length = jsonArray.length();
				List<HighFrequencyInfo> frequencyErroList = new ArrayList<HighFrequencyInfo>();
				for (int i = 0; i < length; i++) {
					HighFrequencyInfo highFrequencyInfo = new HighFrequencyInfo();
					JSONObject ErrorListObject = jsonArray.getJSONObject(i);
					highFrequencyInfo.FrequencyName = ErrorListObject.optString("FrequencyName");
					highFrequencyInfo.TotalNumber = ErrorListObject.optInt("TotalCount");
					highFrequencyInfo.UserTotalCount = ErrorListObject.optInt("UserTotalCount");
					highFrequencyInfo.Type = ErrorListObject.optInt("ExamFrequency");
					// Type 0 marks an exam-point row, which is checked against mHighFrequencyTest
					// and uses exam type 28.
					highFrequencyInfo.HighFrequencyType = 0;
					frequencyErroList.add(highFrequencyInfo);
				}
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
	 * Only the reload button gets its listener here; the two buy buttons are wired in initView.
	 */
	private void findViewById() {
		mHightFrequencyTestRe = (RelativeLayout) mainView.findViewById(R.id.hight_frequency_test_re);
		mHightFrequencyErroRe = (RelativeLayout) mainView.findViewById(R.id.hight_frequency_erro_re);

		mFrequencyTestDip = (TextView) mainView.findViewById(R.id.frequency_test_dip);
		mTipOutdata = (TextView) mainView.findViewById(R.id.tip_outdata);
		mFrequencyErroDip = (TextView) mainView.findViewById(R.id.frequency_erro_dip);
		mTipErroOutdata = (TextView) mainView.findViewById(R.id.tip_erro_outdata);

		mBtnTestBuy = (Button) mainView.findViewById(R.id.btn_test_buy);
		mBtnErroBuy = (Button) mainView.findViewById(R.id.btn_erro_buy);
		mHightFrequencyTestList = (ListView) mainView.findViewById(R.id.hight_frequency_test_list);
		mHightFrequencyErroList = (ListView) mainView.findViewById(R.id.hight_frequency_erro_list);

		mTestLine = (TextView) mainView.findViewById(R.id.test_line);
		mErroLine = (TextView) mainView.findViewById(R.id.erro_line);
		mTestLineFirst = (TextView) mainView.findViewById(R.id.test_line_first);
		mErroLineFirst = (TextView) mainView.findViewById(R.id.erro_line_first);
		mIncludeNetwork = mainView.findViewById(R.id.include_network);
		mReLoading = (Button) mainView.findViewById(R.id.reLoading);
		mReLoading.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		// Colors are applied again on each resume so a night-mode change made elsewhere takes
		// effect. Notifying both adapters makes getView redraw the rows in the current mode.
		refreshModle();
		if (mFrequencyTestAdapter != null) {
			mFrequencyTestAdapter.notifyDataSetChanged();
		}
		if (mFrequencyErroAdapter != null) {
			mFrequencyErroAdapter.notifyDataSetChanged();
		}
		MobclickAgent.onResume(getActivity());
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());
	}

	/**
	 * Chooses day or night colors from ConfigExam.bNightMode. It calls refreshError and
	 * refreshTest last because they set the tip color for states 1 and -1, which overrides the red
	 * set here.
	 */
	private void refreshModle() {
		if (!ConfigExam.bNightMode) {
			// 日间模式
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
			mTestLineFirst.setBackgroundColor(Color.parseColor("#cccccc"));
			mErroLineFirst.setBackgroundColor(Color.parseColor("#cccccc"));

		} else {
			// 夜间模式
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
			mTestLineFirst.setBackgroundColor(Color.parseColor("#182026"));
			mErroLineFirst.setBackgroundColor(Color.parseColor("#182026"));
		}
		refreshError();
		refreshTest();
	}

	private void initView() {
		mMySharedPreferences = MySharedPreferences.getMySharedPreferences(mActivity);
		mBtnTestBuy.setOnClickListener(this);
		mBtnErroBuy.setOnClickListener(this);
	}

	/**
	 * Builds rows for either section. The list reference passed in is stored and not copied, and
	 * each item's HighFrequencyType decides which buy state and exam type apply.
	 */
	class HightFrequencyListAdapter extends BaseAdapter {
		private List<HighFrequencyInfo> frequencyList;

		public HightFrequencyListAdapter(List<HighFrequencyInfo> frequencyList) {
			this.frequencyList = frequencyList;
		}
		
		/**
		 * Only swaps the reference; the caller must call notifyDataSetChanged for the ListView to
		 * redraw.
		 */
		public void setFrequencyList(List<HighFrequencyInfo> frequencyList){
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
			return position;
		}

		/**
		 * Recycles row views through the ViewHolder stored as the view tag, so every bind must
		 * reset each field that depends on the item or the mode.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.adapter_highfrequency_item, null);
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
			// The background is set on every bind because a recycled row may still carry the other
			// mode's colors.
			showBg(viewHolder);
			final HighFrequencyInfo highFrequencyInfo = frequencyList.get(position);
			final int userTotalQuestions = highFrequencyInfo.UserTotalCount;
			final int totalQuestions = highFrequencyInfo.TotalNumber;
			// getString and getResources need the fragment to be attached to its activity; a
			// detached bind keeps whatever quantity text the recycled row had.
			if (isAdded()) {
				String strQuantity = String.format(getString(R.string.tv_quantity), userTotalQuestions, totalQuestions);
				viewHolder.tvQuantity.setText(strQuantity);
			}
			viewHolder.tvName.setText(highFrequencyInfo.FrequencyName);
			// Percentage done, using a divisor of at least 1; for example, 7 of 20 gives 700 / 20
			// = 35, and a total of 0 divides by 1, so 0 done gives 0 instead of a division error.
			viewHolder.prNumberPrgoress.setProgress((userTotalQuestions * 100) / Math.max(totalQuestions, 1));
			// Only the states 0, 1 and -1 set the name color and icon; any other value leaves the
			// colors and icon of the row this view last showed.
			if (highFrequencyInfo.HighFrequencyType == 0) {
				// 高频考点
				if (mHighFrequencyTest == 0) {
					// 未购买高频考点
					if (ConfigExam.bNightMode) {
						viewHolder.tvName.setTextColor(Color.parseColor("#414344"));
						if (isAdded())
							viewHolder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(
									R.drawable.btn_parctice_normal_night), null);
					} else {
						viewHolder.tvName.setTextColor(Color.parseColor("#cccccc"));
						if (isAdded())
							viewHolder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(
									R.drawable.error_look_button_fail), null);

					}
				} else if (mHighFrequencyTest == 1) {
					// 已购买高频考点
					if (ConfigExam.bNightMode) {
						viewHolder.tvName.setTextColor(Color.parseColor("#B8B8B8"));
						if (isAdded())
							viewHolder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(
									R.drawable.error_look_button), null);
					} else {
						viewHolder.tvName.setTextColor(Color.parseColor("#525252"));
						if (isAdded())
							viewHolder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(
									R.drawable.error_look_button), null);
					}
				} else if (mHighFrequencyTest == -1) {
					// 购买且过期高频考点
					if (ConfigExam.bNightMode) {
						viewHolder.tvName.setTextColor(Color.parseColor("#414344"));
						if (isAdded())
							viewHolder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(
									R.drawable.error_look_button), null);
					} else {
						viewHolder.tvName.setTextColor(Color.parseColor("#cccccc"));
						if (isAdded())
							viewHolder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(
									R.drawable.error_look_button_fail), null);
					}
				}
			} else if (highFrequencyInfo.HighFrequencyType == 1) {
				// 高频错题
				if (mHighFrequencyErro == 0) {
					// 未购买高频错题
					if (ConfigExam.bNightMode) {
						viewHolder.tvName.setTextColor(Color.parseColor("#414344"));
						if (isAdded())
							viewHolder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(
									R.drawable.error_look_button), null);
					} else {
						viewHolder.tvName.setTextColor(Color.parseColor("#cccccc"));
						if (isAdded())
							viewHolder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(
									R.drawable.error_look_button_fail), null);
					}
				} else if (mHighFrequencyErro == 1) {
					// 已购买高频错题
					if (ConfigExam.bNightMode) {
						viewHolder.tvName.setTextColor(Color.parseColor("#B8B8B8"));
						if (isAdded())
							viewHolder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(
									R.drawable.error_look_button), null);
					} else {
						viewHolder.tvName.setTextColor(Color.parseColor("#525252"));
						if (isAdded())
							viewHolder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(
									R.drawable.error_look_button), null);
					}
				} else if (mHighFrequencyErro == -1) {
					// 购买且过期高频错题
					if (ConfigExam.bNightMode) {
						viewHolder.tvName.setTextColor(Color.parseColor("#414344"));
						if (isAdded())
							viewHolder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(
									R.drawable.error_look_button), null);
					} else {
						viewHolder.tvName.setTextColor(Color.parseColor("#cccccc"));
						if (isAdded())
							viewHolder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(
									R.drawable.error_look_button_fail), null);
					}
				}
			}
			// A new listener is set on each bind and captures this row's item and counts, so a
			// recycled view never acts on its earlier item.
			viewHolder.tvPractice.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (highFrequencyInfo.HighFrequencyType == 0) {
						// 高频考点
						ExamApplication.treeElementList0 = new ArrayList<TreeElementInfo>();
						for (int i = 0; i < frequencyList.size(); i++) {
							TreeElementInfo treeElement = new TreeElementInfo();
							treeElement.setBuyState(1);
							treeElement.setLevel(1);
							treeElement.setPosition(i);
							treeElement.setHasChild(false);
							treeElement.setLastSibling(false);
							treeElement.setChildList(null);
							treeElement.setTotalQuestions(frequencyList.get(i).TotalNumber);
							treeElement.setUserTotalQuestions(frequencyList.get(i).UserTotalCount);
							treeElement.setExamSiteId(frequencyList.get(i).Type);
							treeElement.setExamSiteName("高频考点");
							ExamApplication.treeElementList0.add(treeElement);
						}
						ExamApplication.treeElementList = ExamApplication.treeElementList0;
						// The row opens only when the section is bought and has questions;
						// remaining = total - done. With 40 and 40 the finished dialog opens. With
						// 40 and 30, 10 remain, so the dialog opens showing 10. With 40 and 10, 30
						// remain, so the analysis screen opens directly with shengYuTiShu 30 and
						// oldShengYuTiShu 40.
						if (mHighFrequencyTest == 1 && highFrequencyInfo.TotalNumber != 0) {
							// 已购买且总题数不等于0
							int i = highFrequencyInfo.TotalNumber;
							int userTotalQuestions = highFrequencyInfo.UserTotalCount;
							if (totalQuestions - userTotalQuestions == 0) {
								// 已经完成对话框
								mCancelDialog = new CancelDialog(true, 0, highFrequencyInfo, 28);
								mCancelDialog.show();
							} else {
								if (totalQuestions - userTotalQuestions <= 15) {
									// 剩余不超过15道题对话框
									mCancelDialog = new CancelDialog(false, totalQuestions - userTotalQuestions, highFrequencyInfo, 28);
									mCancelDialog.show();
								} else {
									// ExamType is 28 for this section and 27 for the error
									// section; CancelDialog compares against 28 to pick its title.
									// IsReset 0 continues where the user stopped.
									Bundle bundle = new Bundle();
									bundle.putString("SubjectID", String.valueOf(ExamApplication.getAccountInfo().subjectId));
									bundle.putString("DisplayTitle", "高频考点");
									bundle.putString("ParseMark", "");
									bundle.putInt("HighFrequencyType", highFrequencyInfo.Type);
									bundle.putInt("ExamType", 28);
									bundle.putInt("IsReset", 0);
									bundle.putBoolean("AnalysisModle", true);
									ExamApplication.shengYuTiShu = totalQuestions - userTotalQuestions;
									ExamApplication.oldShengYuTiShu = totalQuestions;
									ExamApplication.currentId0 = highFrequencyInfo.Type;
									ExamApplication.currentId = highFrequencyInfo.Type;
									ExamApplication.tag = 0;
									Intent intent = new Intent(mActivity, DisplayAnalysisActivity.class);
									intent.putExtras(bundle);
									// Started through the activity, so the result goes to the
									// activity's onActivityResult. This fragment's
									// onActivityResult, which reloads both lists on request code
									// 546, sees it only if the activity passes it on.
									mActivity.startActivityForResult(intent, 546);
									mActivity.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
								}
							}
						} else {
							// When the total is non-zero, states 0 and -1 get the same "not
							// bought" toast. A total of 0 gives the zero-questions toast whatever
							// the state.
							if (highFrequencyInfo.TotalNumber == 0) {
								// 总题数为0
								MyToast.show(mActivity, "高频考点,总题数为0,暂不能出题~", 1);
							} else {
								// 未购买
								MyToast.show(mActivity, "亲,未购买~", 1);
							}
						}
					} else if (highFrequencyInfo.HighFrequencyType == 1) {
						// 高频错题
						ExamApplication.treeElementList0 = new ArrayList<TreeElementInfo>();
						for (int i = 0; i < frequencyList.size(); i++) {
							TreeElementInfo treeElement = new TreeElementInfo();
							treeElement.setBuyState(1);
							treeElement.setLevel(1);
							treeElement.setPosition(i);
							treeElement.setHasChild(false);
							treeElement.setLastSibling(false);
							treeElement.setChildList(null);
							treeElement.setTotalQuestions(frequencyList.get(i).TotalNumber);
							treeElement.setUserTotalQuestions(frequencyList.get(i).UserTotalCount);
							treeElement.setExamSiteId(frequencyList.get(i).Type);
							treeElement.setExamSiteName("高频错题");
							ExamApplication.treeElementList0.add(treeElement);
						}
						ExamApplication.treeElementList = ExamApplication.treeElementList0;
						// Uses the same remaining-count rule as the exam-point branch: 0 left
						// opens the finished dialog, up to 15 left opens the reminder, and more
						// than 15 opens the analysis screen directly.
						if (mHighFrequencyErro == 1 && highFrequencyInfo.TotalNumber != 0) {
							int i = highFrequencyInfo.TotalNumber;
							int userTotalQuestions = highFrequencyInfo.UserTotalCount;
							if (totalQuestions - userTotalQuestions == 0) {
								// 已经完成对话框
								mCancelDialog = new CancelDialog(true, 0, highFrequencyInfo, 27);
								mCancelDialog.show();
							} else {
								if (totalQuestions - userTotalQuestions <= 15) {
									// 剩余不超过15道题对话框
									mCancelDialog = new CancelDialog(false, totalQuestions - userTotalQuestions, highFrequencyInfo, 27);
									mCancelDialog.show();
								} else {
									Bundle bundle = new Bundle();
									bundle.putString("SubjectID", String.valueOf(ExamApplication.getAccountInfo().subjectId));
									bundle.putString("DisplayTitle", "高频错题");
									bundle.putString("ParseMark", "");
									bundle.putInt("HighFrequencyType", highFrequencyInfo.Type);
									bundle.putInt("ExamType", 27);
									bundle.putInt("IsReset", 0);
									bundle.putBoolean("AnalysisModle", true);
									ExamApplication.shengYuTiShu = totalQuestions - userTotalQuestions;
									ExamApplication.oldShengYuTiShu = totalQuestions;
									ExamApplication.currentId0 = highFrequencyInfo.Type;
									ExamApplication.currentId = highFrequencyInfo.Type;
									ExamApplication.tag = 0;
									Intent intent = new Intent(mActivity, DisplayAnalysisActivity.class);
									intent.putExtras(bundle);
									mActivity.startActivityForResult(intent, 546);
									mActivity.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
								}
							}
						} else {
							if (highFrequencyInfo.TotalNumber == 0) {
								// 总题数为0
								MyToast.show(mActivity, "高频错题,总题数为0,暂不能出题~", 1);
							} else {
								// 未购买
								MyToast.show(mActivity, "亲,未购买~", 1);
							}
						}
					}
				}
			});
			return convertView;
		}

		/**
		 * Sets the row, divider and progress bar drawables for the current mode; the progress
		 * drawable needs getResources, so it is skipped when the fragment is detached.
		 */
		private void showBg(ViewHolder viewHolder) {
			if (ConfigExam.bNightMode) {
				viewHolder.rlayout.setBackgroundResource(R.color.yj_mainbg_night);
				viewHolder.tvLine.setBackgroundResource(R.color.yj_linebg_night);
				viewHolder.prNumberPrgoress.setBackgroundResource(R.drawable.progress_content_night);
				if (isAdded())
					viewHolder.prNumberPrgoress.setProgressDrawable(getResources().getDrawable(R.drawable.layer_list_bg_answer_progress_night));
			} else {
				viewHolder.rlayout.setBackgroundResource(R.color.yj_mainbg_light);
				viewHolder.tvLine.setBackgroundResource(R.color.yj_linebg_light);
				viewHolder.prNumberPrgoress.setBackgroundResource(R.drawable.bg_answer_progress);
				if (isAdded())
					viewHolder.prNumberPrgoress.setProgressDrawable(getResources().getDrawable(R.drawable.layer_list_bg_answer_progress));
			}
		}

		/**
		 * Caches the row's child views so recycled rows skip findViewById.
		 */
		class ViewHolder {
			ProgressBar prNumberPrgoress;
			TextView tvName;
			TextView tvQuantity;
			TextView tvLine;
			TextView tvPractice;
			RelativeLayout rlayout;
		}
	}

	/**
	 * Downloads and parses the exam-point list. isAdded is checked only at the start, so
	 * getFrequencyTestUrl can call getString. The buy state and date fields are written from this
	 * task before the message is posted, so the Handler's refreshTest sees them.
	 */
	class HighFrequencyTestRunnable implements Runnable {
		@Override
		public void run() {
			if (isAdded()) {
				String url = getFrequencyTestUrl();
				try {
					HttpDownload httpDownload = new HttpDownload(url);
					String content = httpDownload.getContent();
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject.optInt("MsgCode") == 1) {
						mHighFrequencyTestData = jsonObject.optString("ExpireDate");
						mHighFrequencyTest = jsonObject.optInt("BuyState");
						// optDouble returns NaN for a missing key, and NaN <= 0 is false, so a
						// reply without a price keeps its BuyState. A price of 0 or below marks
						// the section as bought so its rows open.
						mFreqPriceTest = jsonObject.optDouble("FreqPrice");
						if (mFreqPriceTest <= 0) {
							mHighFrequencyTest = 1;
						}
						// A missing "FreqRealList" throws here, before the cache write, so a reply
						// is cached only when every row parsed.
						JSONArray jsonArray = jsonObject.getJSONArray("FreqRealList");
						int length = jsonArray.length();
						List<HighFrequencyInfo> frequencyErroList = new ArrayList<HighFrequencyInfo>();
						for (int i = 0; i < length; i++) {
							HighFrequencyInfo highFrequencyInfo = new HighFrequencyInfo();
							JSONObject ErrorListObject = jsonArray.getJSONObject(i);
							highFrequencyInfo.FrequencyName = ErrorListObject.optString("FrequencyName");
							highFrequencyInfo.TotalNumber = ErrorListObject.optInt("TotalCount");
							highFrequencyInfo.UserTotalCount = ErrorListObject.optInt("UserTotalCount");
							highFrequencyInfo.Type = ErrorListObject.optInt("ExamFrequency");
							highFrequencyInfo.HighFrequencyType = 0;
							frequencyErroList.add(highFrequencyInfo);
						}
						// The raw reply is saved under the key initData reads, so the next launch
						// can show it before the network answers.
						mMySharedPreferences.setValue(ExamApplication.getAccountInfo().userId + "#$$#" + ExamApplication.getAccountInfo().subjectId + "#$$#"
								+ "HighFrequencyActivity_Test", content);
						Message msg = new Message();
						msg.obj = frequencyErroList;
						msg.what = Success_Test;
						mHandler.sendMessage(msg);
					} else {
						// A MsgCode other than 1, a download error or bad JSON each post Failed,
						// which dismisses the dialog and may show the reload view.
						mHandler.sendEmptyMessage(Failed);
					}

				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(Failed);
				}
			}
		}
	}

	/**
	 * Maps the error-section state to the button text and tip. State 0 hides the tip and says buy.
	 * State 1 shows the expiry date in grey and says renew. State -1 shows the tip in red but
	 * keeps its earlier text.
	 */
	private void refreshError() {
		if (mHighFrequencyErro == 0) {
			mTipErroOutdata.setVisibility(View.GONE);
			mBtnErroBuy.setText("购买");
		} else if (mHighFrequencyErro == 1) {
			mTipErroOutdata.setVisibility(View.VISIBLE);
			if (ConfigExam.bNightMode) {
				mTipErroOutdata.setTextColor(Color.parseColor("#61666B"));
			} else {
				mTipErroOutdata.setTextColor(Color.parseColor("#A0A0A0"));
			}
			mTipErroOutdata.setText("有效日期：" + mHighFrequencyErroData);
			// Outside MyBuy mode a bought section hides both the renew button and the tip, even
			// though the text is still set below.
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
			mBtnErroBuy.setText("续费");
		}
	}

	private void refreshTest() {
		if (mHighFrequencyTest == 0) {
			mTipOutdata.setVisibility(View.GONE);
			mBtnTestBuy.setText("购买");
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

	/**
	 * Request code 273 comes from the buy buttons in onClick, and 546 comes from the practice
	 * screens opened by rows and CancelDialog; other codes and results are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 273 && resultCode == Activity.RESULT_OK) {
			// 刷新
			if (data.getBooleanExtra("all", true)) {
				// 按返回的编号刷新对应项
				int intExtra = data.getIntExtra("ExamSiteId", -1);
				if (intExtra == 80001) {
					// 高频考点
					mHighFrequencyTest = 1;
					refreshTest();
					if (mFrequencyTestAdapter != null) {
						mFrequencyTestAdapter.notifyDataSetChanged();
					}
				} else if (intExtra == 80002) {
					// 高频错题
					mHighFrequencyErro = 1;
					refreshError();
					if (mFrequencyErroAdapter != null) {
						mFrequencyErroAdapter.notifyDataSetChanged();
					}
				}
			} else {

				// 购买全部业务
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
		} else if (requestCode == 546 && resultCode == Activity.RESULT_OK) {
			// 刷新
			int userId = ExamApplication.getAccountInfo().userId;
			// Reloads both lists from the server so the done counts reflect the finished practice;
			// the loading dialog is not shown again here.
			Utils.executeTask(new HighFrequencyTestRunnable());
			Utils.executeTask(new HighFrequencyErroRunnable());
		}
	}

	/**
	 * Mirrors HighFrequencyTestRunnable for the error list, reading "FreqErrorList" and item keys
	 * prefixed with Error and saving under the _Erro cache key.
	 */
	class HighFrequencyErroRunnable implements Runnable {
		@Override
		public void run() {
			if (isAdded()) {
				String url = getFrequencyErroUrl();
				try {
					HttpDownload httpDownload = new HttpDownload(url);
					String content = httpDownload.getContent();
					JSONObject jsonObject1 = new JSONObject(content);
					if (jsonObject1.optInt("MsgCode") == 1) {
						mHighFrequencyErroData = jsonObject1.optString("ExpireDate");
						mHighFrequencyErro = jsonObject1.optInt("BuyState");
						mFreqPriceErro = jsonObject1.optDouble("FreqPrice");
						// The same price rule as the exam-point task: zero or below forces state
						// 1, and a missing price (NaN) leaves BuyState as sent.
						if (mFreqPriceErro <= 0) {
							mHighFrequencyErro = 1;
						}
						JSONArray jsonArray1 = jsonObject1.getJSONArray("FreqErrorList");
						int length1 = jsonArray1.length();
						List<HighFrequencyInfo> frequencyErroList = new ArrayList<HighFrequencyInfo>();
						for (int i = 0; i < length1; i++) {
							HighFrequencyInfo highFrequencyInfo = new HighFrequencyInfo();
							JSONObject ErrorListObject = jsonArray1.getJSONObject(i);
							highFrequencyInfo.FrequencyName = ErrorListObject.optString("ErrorName");
							highFrequencyInfo.TotalNumber = ErrorListObject.optInt("ErrorCount");
							highFrequencyInfo.UserTotalCount = ErrorListObject.optInt("UserTotalCount");
							highFrequencyInfo.Type = ErrorListObject.optInt("ErrorType");
							highFrequencyInfo.HighFrequencyType = 1;
							frequencyErroList.add(highFrequencyInfo);
						}
						mMySharedPreferences.setValue(ExamApplication.getAccountInfo().userId + "#$$#" + ExamApplication.getAccountInfo().subjectId + "#$$#"
								+ "HighFrequencyActivity_Erro", content);
						Message msg = new Message();
						msg.obj = frequencyErroList;
						msg.what = Success_Erro;
						mHandler.sendMessage(msg);
						return;
					} else {
						mHandler.sendEmptyMessage(Failed);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(Failed);
				}
			}
		}
	}

	private String getFrequencyErroUrl() {
		// Fills the format string resource with userId first and subjectId second; getString needs
		// the fragment attached, which the task checked before calling this.
		String url = String.format(getString(R.string.url_hight_frequencyjiexi_erro_list), ExamApplication.getAccountInfo().userId, ExamApplication.getAccountInfo().subjectId);
		return url;
	}

	private String getFrequencyTestUrl() {
		// Same argument order as the error URL, with the exam-point resource.
		String url = String.format(getString(R.string.url_hight_frequencyjiexi_real_list), ExamApplication.getAccountInfo().userId, ExamApplication.getAccountInfo().subjectId);
		return url;
	}

	/**
	 * A full-screen dialog without a title. tag set to true means the section is finished, number
	 * is the remaining count shown in the text, and highfrequencyTest is the exam type, 28 or 27,
	 * passed on to the practice screen.
	 */
	class CancelDialog extends Dialog implements android.view.View.OnClickListener {
		TextView tvNegative;
		TextView tvPositive;
		boolean bOver = false;// 判断是否做完题目
		int number = 0;
		HighFrequencyInfo highFrequencyInfo;
		int highfrequencyTest;

		public CancelDialog(boolean tag, int number, HighFrequencyInfo treeElement, int highfrequencyTest) {
			super(mActivity, R.style.upgrade_dialog);
			// requestWindowFeature must come before setContentView, which the platform enforces by
			// throwing if content was already added.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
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
				// The remaining count is shown in orange through Html.fromHtml; for example, 10
				// left renders the 10 colored inside the reminder text.
				tv_Title.setText(Html.fromHtml("提醒您：还剩  <font color='" + "#ff8800" + "'>" + number + " </font>" + "道题<br>" + "马上达到终点，加油！"));
				btn_cacel.setText("取消");
				btn_ok.setText("继续做题");
			}
			setCanceledOnTouchOutside(false);
			// The inner findViewById stores the same two buttons in fields and sets this dialog as
			// their listener; the lookups above only set text.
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
			case R.id.btn_negative:
				// Dismisses through the fragment's field, which holds this dialog because a row
				// click assigns it just before show().
				mCancelDialog.dismiss();
				break;
			case R.id.btn_positive:
				mCancelDialog.dismiss();
				// "Again" restarts the section with IsReset 1 and the full total as the remaining
				// count, for example 40 of 40 gives shengYuTiShu 40. "Continue" keeps IsReset 0
				// with total minus done, for example 40 and 30 give 10.
				if (bOver) {
					Bundle bundle = new Bundle();
					bundle.putString("SubjectID", String.valueOf(ExamApplication.getAccountInfo().subjectId));
					if (highfrequencyTest == 28) {
						bundle.putString("DisplayTitle", "高频考点");
					} else {
						bundle.putString("DisplayTitle", "高频错题");
					}
					bundle.putString("ParseMark", "");
					bundle.putInt("HighFrequencyType", highFrequencyInfo.Type);
					bundle.putInt("ExamType", highfrequencyTest);
					bundle.putInt("IsReset", 1);
					bundle.putBoolean("AnalysisModle", true);
					ExamApplication.shengYuTiShu = highFrequencyInfo.TotalNumber;
					ExamApplication.oldShengYuTiShu = highFrequencyInfo.TotalNumber;
					ExamApplication.currentId0 = highFrequencyInfo.Type;
					ExamApplication.currentId = highFrequencyInfo.Type;
					ExamApplication.tag = 0;
					Intent intent = new Intent(mActivity, DisplayAnalysisActivity.class);
					intent.putExtras(bundle);
					mActivity.startActivityForResult(intent, 546);
					mActivity.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
				} else {
					Bundle bundle = new Bundle();
					bundle.putString("SubjectID", String.valueOf(ExamApplication.getAccountInfo().subjectId));
					if (highfrequencyTest == 28) {
						bundle.putString("DisplayTitle", "高频考点");
					} else {
						bundle.putString("DisplayTitle", "高频错题");
					}
					bundle.putString("ParseMark", "");
					bundle.putInt("HighFrequencyType", highFrequencyInfo.Type);
					bundle.putInt("ExamType", highfrequencyTest);
					bundle.putInt("IsReset", 0);
					bundle.putBoolean("AnalysisModle", true);
					ExamApplication.shengYuTiShu = highFrequencyInfo.TotalNumber - highFrequencyInfo.UserTotalCount;
					ExamApplication.oldShengYuTiShu = highFrequencyInfo.TotalNumber;
					ExamApplication.currentId0 = highFrequencyInfo.Type;
					ExamApplication.currentId = highFrequencyInfo.Type;
					ExamApplication.tag = 0;
					Intent intent = new Intent(mActivity, DisplayAnalysisActivity.class);
					intent.putExtras(bundle);
					mActivity.startActivityForResult(intent, 546);
					mActivity.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
				}
				break;
			default:
				break;
			}
		}

	}

	/**
	 * The buy buttons open the payment screen with ExamSiteId 80001 or 80002 and request code 273,
	 * which onActivityResult matches to mark that section bought.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reLoading:
			onReloading();
			break;
		case R.id.btn_test_buy:
			MobclickAgent.onEvent(mActivity, "V2_5_HighFrequency_testbuy");
			Intent intent = new Intent(mActivity, SecurePayInfo2Activity.class);
			intent.putExtra("ExamSiteId", 80001);
			intent.putExtra("type", "high");
			mActivity.startActivityForResult(intent, 273);
			mActivity.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
			break;
		case R.id.btn_erro_buy:
			MobclickAgent.onEvent(mActivity, "V2_5_HighFrequency_errobuy");
			Intent intent2 = new Intent(mActivity, SecurePayInfo2Activity.class);
			intent2.putExtra("ExamSiteId", 80002);
			intent2.putExtra("type", "high");
			mActivity.startActivityForResult(intent2, 273);
			mActivity.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
			break;

		default:
			break;
		}

	}

	/**
	 * Hides the failure view and runs initData again, which re-reads the cache, shows the loading
	 * dialog and restarts both downloads.
	 */
	private void onReloading() {
		mIncludeNetwork.setVisibility(View.GONE);
		initData();
	}
}
