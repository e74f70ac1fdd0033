/*
 * Shows a countdown list of purchasable practice papers, plus a list of linked topic items, for
 * the current account and subject. onCreate finds views, wires listeners and starts
 * ExamSprintRunnable on a background task. That task parses the server JSON into activity fields
 * and a paper list, then posts Sucess or Failed to mHandler. The handler copies the data into the
 * two adapters' lists on the main thread and sets visibility from orderState, remainNumber and the
 * "buy" intent extra. A TIME message then reposts itself every minute to refresh the countdown
 * rows. Buying or opening a web page uses request code 273, and a RESULT_OK under that code marks
 * the order as bought and reloads.
 */
package com.solvito.tiku.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

public class ExamSprintActivity extends BaseActivity implements View.OnClickListener {
	private TextView mTvCount;
	private ImageView mIvTip;
	private CheckedTextView mCheckedLeft, mTitleBar;
	/**
	 * Paper most recently opened from the list, set by both the row click and OnTvExciseClick.
	 */
	private ExamSprintInfo mExamSprintInfo;
	private MyDialog mMyDialog;
	private MyListView mSubjectListView, mSubjectListView2;
	private LinearLayout mLinEmpty;
	private ImageView mImageEmpty;
	private List<ExamSprintInfo> mList;
	/**
	 * mList2 backs ExamAdapter and is only changed on the main thread; mList2Cache is rebuilt by
	 * the background task and copied into mList2 when Sucess arrives.
	 */
	private List<ExamData> mList2, mList2Cache;
	private ExamPrintAdapter mExamPrintAdapter;
	private ExamAdapter mExamPrintAdapter2;
	private int currentPosition = -1;
	@SuppressWarnings("unused")
	private int totalNumber = -1, remainNumber = -1;
	/**
	 * -1 until loaded, 0 when not bought, 1 when bought; row clicks do nothing at -1 and show a
	 * toast at 0.
	 */
	private int orderState = -1;
	private Button mBtnBuy;
	/**
	 * Link opened when the tip image is tapped; empty or literal "null"/"NULL" text means no link.
	 */
	private String tipHref = null;
	private double price = -1;
	private String tipUrl = null;
	private String explan = "";
	private String expireDesc = "";
	/**
	 * Screen width in pixels, used to scale the tip image to full width.
	 */
	private int view_width;
	/**
	 * Written by ExamPrintAdapter.getView for each row it binds, so they hold the times of the
	 * last row parsed; the buy button needs them non-null to build its duration text.
	 */
	private Date endDate, beginDate;
	/**
	 * HTML from the server's StrHtml field, rendered into mTvCount after a successful load.
	 */
	private String strHtml;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exam_sprint);
		// The screen width is read before any image can load, because UrlCallBack sizes the tip
		// image from view_width.
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		view_width = mDisplayMetrics.widthPixels;
		// Views must be found before initView and onItemClickListener attach listeners, and before
		// initData shows the dialog and sets the adapters.
		findViewById();
		initView();
		initData();
		onItemClickListener();
	}

	private void findViewById() {
		// Loading dialog shown by initData and dismissed by either Sucess or Failed.
		mMyDialog = new MyDialog(this, R.style.dialog, true);
		mMyDialog.setTextTip("正在加载,请稍后...");
		mTvCount = (TextView) findViewById(R.id.tip_outdata);
		mCheckedLeft = (CheckedTextView) findViewById(R.id.checked_left);
		mTitleBar = (CheckedTextView) findViewById(R.id.title_bar);
		mSubjectListView = (MyListView) findViewById(R.id.subject_list_view);
		mSubjectListView2 = (MyListView) findViewById(R.id.subject_list_view2);
		mLinEmpty = (LinearLayout) findViewById(R.id.lin_empty);
		mBtnBuy = (Button) findViewById(R.id.btn_test_buy);
		mIvTip = (ImageView) findViewById(R.id.iv_tip);
		mIvTip.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Taps do nothing until the server has supplied a real link.
				if (tipHref == null || "".equals(tipHref) || "null".equals(tipHref) || "NULL".equals(tipHref))
					return;
				startWeb("阅后即焚", tipHref);
			}
		});
		mImageEmpty = (ImageView) findViewById(R.id.sprint_over);
		mTitleBar.setText("阅后即焚");
		// orderState still holds -1 here because loading starts later in onCreate, so without the
		// "buy" extra this always makes the count line visible.
		if (this.getIntent().getBooleanExtra("buy", false)) {
			mTvCount.setText(" ");
		} else if (orderState == 1) {
			mTvCount.setVisibility(View.GONE);
		} else {
			mTvCount.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		// Removing pending TIME messages stops the minute refresh, which otherwise reposts itself
		// indefinitely.
		ExamApplication.homeState = false;
		mHandler.removeMessages(TIME);
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		// Night mode is reapplied on every start so a theme change made in another screen takes
		// effect on return.
		if (ConfigExam.bNightMode) {
			findViewById(R.id.include).setBackgroundResource(R.color.yj_titlebg_night);
			mCheckedLeft.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.back_night),
					null, null, null);
			findViewById(R.id.iv_loading).setBackgroundResource(R.drawable.loading_night);
			mTitleBar.setTextColor(getResources().getColor(R.color.yj_black_papers_night));
			findViewById(R.id.view_divider).setBackgroundResource(R.color.yj_linebg_night);
			findViewById(R.id.rl_layout).setBackgroundResource(R.color.yj_mainbg_night);
			findViewById(R.id.totallayout).setBackgroundResource(android.R.color.transparent);
			((TextView) findViewById(R.id.frequency_test_dip)).setTextColor(Color.parseColor("#CCCCCC"));
			((TextView) findViewById(R.id.tip_outdata)).setTextColor(Color.parseColor("#666666"));
			findViewById(R.id.divider).setBackgroundResource(R.color.yj_linebg_night);
			findViewById(R.id.divider1).setBackgroundResource(R.color.yj_linebg_night);
			findViewById(R.id.divider2).setBackgroundResource(R.color.yj_linebg_night);
			mSubjectListView.setDivider(getResources().getDrawable(R.color.yj_linebg_night));
			mSubjectListView.setDividerHeight(1);
			mSubjectListView.setBackgroundResource(R.color.yj_mainbg_night);
			mSubjectListView2.setDivider(getResources().getDrawable(R.color.yj_linebg_night));
			mSubjectListView2.setDividerHeight(1);
			mSubjectListView2.setBackgroundResource(R.color.yj_mainbg_night);
			findViewById(R.id.ll_content).setBackgroundResource(R.color.yj_mainbg_night);
		} else {
			findViewById(R.id.include).setBackgroundResource(R.color.yj_titlebg_light);
			mCheckedLeft.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.back), null,
					null, null);
			findViewById(R.id.iv_loading).setBackgroundResource(R.drawable.loading);
			mTitleBar.setTextColor(getResources().getColor(R.color.yj_black_one));
			findViewById(R.id.view_divider).setBackgroundResource(R.color.yj_linebg_light);
			findViewById(R.id.rl_layout).setBackgroundResource(R.color.yj_white_one);
			findViewById(R.id.totallayout).setBackgroundResource(R.color.yj_white_one);
			((TextView) findViewById(R.id.frequency_test_dip)).setTextColor(Color.parseColor("#525252"));
			((TextView) findViewById(R.id.tip_outdata)).setTextColor(Color.parseColor("#a09f9f"));
			findViewById(R.id.divider).setBackgroundResource(R.color.yj_white_three);
			findViewById(R.id.divider1).setBackgroundResource(R.color.yj_linebg_light);
			findViewById(R.id.divider2).setBackgroundResource(R.color.yj_linebg_light);
			mSubjectListView.setDivider(getResources().getDrawable(R.color.yj_linebg_light));
			mSubjectListView.setDividerHeight(1);
			mSubjectListView.setBackgroundResource(R.color.yj_mainbg_light);
			mSubjectListView2.setDivider(getResources().getDrawable(R.color.yj_linebg_light));
			mSubjectListView2.setDividerHeight(1);
			mSubjectListView2.setBackgroundResource(R.color.yj_mainbg_light);
			findViewById(R.id.ll_content).setBackgroundResource(R.color.yj_mainbg_light);
		}
		// Rebinding the rows lets getView pick up the current theme's drawables and colours.
		if (mExamPrintAdapter != null)
			mExamPrintAdapter.notifyDataSetChanged();
		if (mExamPrintAdapter2 != null)
			mExamPrintAdapter2.notifyDataSetChanged();
		Utils.refeshBackView(this, mCheckedLeft);
		super.onStart();
	}

	private void initView() {
		mCheckedLeft.setOnClickListener(this);
		mBtnBuy.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mExamPrintAdapter != null)
			mExamPrintAdapter.notifyDataSetChanged();
		if (mExamPrintAdapter2 != null)
			mExamPrintAdapter2.notifyDataSetChanged();
	}

	private void onItemClickListener() {
		mSubjectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Same purchase gate as the row's practice button: the toast shows sold out when
				// remainNumber is 0, and nothing happens before the data has loaded.
				if (orderState == 0) {
					if (remainNumber == 0)
						MyToast.show(getApplicationContext(), "已售罄", 0);
					else
						MyToast.show(getApplicationContext(), "请先购买", 0);
					return;
				}
				if (orderState == -1) {
					return;
				}
				mExamSprintInfo = mList.get(position);
				OnTvExciseClick(mExamSprintInfo);
			}

		});
		mSubjectListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// Topic rows open their linked page directly, with no purchase check.
				startWeb(mList2.get(position).nameTag, mList2.get(position).urlTag);
			}

		});
	}

	/**
	 * The adapters are bound to empty lists first; the lists are filled in place later, so the
	 * adapters never need replacing.
	 */
	private void initData() {
		mList = new ArrayList<ExamSprintInfo>();
		mList2 = new ArrayList<ExamData>();
		mList2Cache = new ArrayList<ExamData>();
		mExamPrintAdapter = new ExamPrintAdapter();
		mExamPrintAdapter2 = new ExamAdapter();
		mSubjectListView.setAdapter(mExamPrintAdapter);
		mSubjectListView2.setAdapter(mExamPrintAdapter2);
		mMyDialog.show();
		// Runs off the main thread; its results reach the UI only through mHandler messages.
		Utils.executeTask(new ExamSprintRunnable());
	}

	private void UrlCallBack(final ImageView imageview, String url) {
		// Loads the image at tipUrl; the view is resized only when loading completes with a
		// bitmap, so a failure leaves the earlier layout unchanged.
		ExamApplication.imageLoader.loadImage(tipUrl, Utils.optionsnull,
				new ImageLoadingListener() {

					public void onLoadingStarted(String imageUri, View view) {
					}

					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					}

					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						if (loadedImage != null) {
							int width = loadedImage.getWidth();
							int height = loadedImage.getHeight();
							// Keeps the aspect ratio at full screen width; for example, a 540×270
							// bitmap on a 1080-pixel screen gives a height of 1080*270/540 = 540.
							int view_height = (int) (((float) (view_width * height)) / width);
							imageview.setVisibility(View.VISIBLE);
							ViewGroup.LayoutParams layoutParams = mIvTip.getLayoutParams();
							layoutParams.width = view_width;
							layoutParams.height = view_height;
							imageview.setImageBitmap(loadedImage);
							imageview.setLayoutParams(layoutParams);
						}
					}

					public void onLoadingCancelled(String imageUri, View view) {

					}
				});

	}

	/**
	 * Uses the same request code 273 as the buy flow, so a RESULT_OK from the web page also
	 * triggers the purchase handling in onActivityResult.
	 */
	protected void startWeb(String title, String url) {
		Intent intent = new Intent();
		intent.putExtra("Type", "ExamSprint");
		intent.putExtra("Title", title);
		intent.putExtra("Url", url);
		intent.setClass(this, WebviewActivity.class);
		startActivityForResult(intent, 273);
	}

	public void OnTvExciseClick(ExamSprintInfo examSprintInfo) {
		mExamSprintInfo = examSprintInfo;
		Bundle bundle = null;
		bundle = new Bundle();
		bundle.putInt("SubjectID", ExamApplication.getAccountInfo().subjectId);
		bundle.putInt("PaperId", mExamSprintInfo.getPaperId());
		bundle.putString("DisplayTitle", "阅后即焚");
		bundle.putInt("ExamType", 16);
		bundle.putString("ParseMark", "PaperResult");
		// The loaded-state flag chooses between the paper display screen and the analysis screen;
		// the analysis path adds the same ids again as strings under its own keys.
		if (VersionConfig.getPapersLoadedState()) {
			IntentUtil.startDisplayPapersAcitvity(ExamSprintActivity.this, bundle);
		} else {
			bundle.putBoolean("AnalysisModle", true);
			bundle.putString("SubjectID", ExamApplication.getAccountInfo().subjectId + "");
			bundle.putString("PaperID", mExamSprintInfo.getPaperId() + "");
			IntentUtil.startDisplayAnalysisActivity(ExamSprintActivity.this, bundle);
		}
	}

	/**
	 * 功能：得到试卷的购买状态
	 * @return int
	 */
	@SuppressWarnings("unused")
	private int getOrderPaperState() {
		// Returns 1 as soon as any paper reports OrderState 1, and otherwise 0; an empty list also
		// gives 0.
		int paperState = 0;
		for (int i = 0; i < mList.size(); i++) {
			ExamSprintInfo sprintPrinter = mList.get(i);
			if (sprintPrinter.getOrderState() == 1) {// 已购买
				paperState = 1;
				break;
			} else {
				paperState = 0;
				continue;
			}
		}
		return paperState;
	}

	/**
	 * The three message codes are 0x111, 0x222 and 0x444, so they never collide.
	 */
	private final int Sucess = 0x111;
	private final int Failed = Sucess << 1;
	private final int TIME = Failed << 1;

	/**
	 * 功能：将数字补齐两位并以红色显示
	 * @param l
	 * @return String
	 */
	public String getStr(long l) {
		// Pads values below 10 with a leading zero, so 5 becomes red "05" while 12 stays red "12";
		// HTML is used because the caller renders it with Html.fromHtml.
		return l < 10 ? "<font color='#FF0000'>" + "0" + l + "</font>" : "<font color='#FF0000'>" + l + "</font>";
	}

	/**
	 * Created on the main thread, so every case here runs on the UI thread and may touch views and
	 * the adapter lists.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case TIME:
				// Reschedules itself first, so the countdown text is rebuilt once a minute until
				// onDestroy removes the message.
				mHandler.sendEmptyMessageDelayed(TIME, 1 * 60 * 1000);
				if (mExamPrintAdapter != null && mList != null && mList.size() != 0) {
					mExamPrintAdapter.notifyDataSetChanged();
				}
				break;
			case Sucess:// 列表成功
				mMyDialog.dismiss();
				// msg.obj is always the listCache built by ExamSprintRunnable.
				List<ExamSprintInfo> mExamSprintList = (List<ExamSprintInfo>) msg.obj;
				// An empty or missing paper list hides the whole content area and shows the empty
				// layout, and the topic list is left as it was.
				if (mExamSprintList == null || mExamSprintList.size() == 0) {
					mLinEmpty.setVisibility(View.VISIBLE);
					findViewById(R.id.ll_content).setVisibility(View.GONE);
				} else {
					mLinEmpty.setVisibility(View.GONE);
					findViewById(R.id.ll_content).setVisibility(View.VISIBLE);
					mList.clear();
					mList.addAll(mExamSprintList);
					mExamPrintAdapter.notifyDataSetChanged();
					mList2.clear();
					// The topic items are copied here, not in the background task, so the
					// adapter's list only changes on the UI thread.
					mList2.addAll(mList2Cache);
					mExamPrintAdapter2.notifyDataSetChanged();
					if (mList2Cache.size() == 0) {
						findViewById(R.id.divider2).setVisibility(View.GONE);
					} else {
						findViewById(R.id.divider2).setVisibility(View.VISIBLE);
					}
				}
				// The check prevents a second ticker chain when a reload delivers another Sucess.
				if (!mHandler.hasMessages(TIME))
					mHandler.sendEmptyMessageDelayed(TIME, 1 * 60 * 1000);
				if (totalNumber != -1 && !getIntent().getBooleanExtra("buy", false) && strHtml != null) {
					mTvCount.setVisibility(View.GONE);
					String source = strHtml;
					mTvCount.setText(Html.fromHtml(source));
				}
				// The buy button shows only for unbought orders, and it turns into a grey,
				// non-clickable sold-out button when remainNumber is 0.
				if (orderState == 0) {// 未购买显示
					mBtnBuy.setVisibility(View.VISIBLE);
					if (remainNumber == 0) {// 已售罄
						if (ConfigExam.bNightMode)
							mBtnBuy.setBackgroundResource(R.drawable.selector_button_grayround_night);
						else
							mBtnBuy.setBackgroundResource(R.drawable.selector_button_grayround);
						mBtnBuy.setClickable(false);
						mBtnBuy.setText("已售罄");
					}
				} else {
					mBtnBuy.setVisibility(View.INVISIBLE);
				}
				// Bought orders without the "buy" extra hide the whole count area; the following
				// steps can still change mTvCount's visibility.
				if (orderState == 1 && !getIntent().getBooleanExtra("buy", false)) {
					mTvCount.setVisibility(View.GONE);
					findViewById(R.id.totallayout).setVisibility(View.GONE);
					findViewById(R.id.divider).setVisibility(View.GONE);
				} else {
					mTvCount.setVisibility(View.VISIBLE);
					findViewById(R.id.totallayout).setVisibility(View.VISIBLE);
					findViewById(R.id.divider).setVisibility(View.VISIBLE);
				}
				if (getIntent().getBooleanExtra("buy", false)) {
					mTvCount.setVisibility(View.VISIBLE);
				}
				// The tip image is fetched only when the server gave a real URL; otherwise the
				// view is removed from layout.
				if (tipUrl == null || "".equals(tipUrl) || "null".equals(tipUrl) || "NULL".equals(tipUrl)) {
					mIvTip.setVisibility(View.GONE);
				} else {
					mIvTip.setVisibility(View.VISIBLE);
					UrlCallBack(mIvTip, tipUrl);
				}
				// These rules run last, so they decide mTvCount's final state: the "buy" extra
				// shows a fixed validity text, and otherwise a bought order hides it.
				if (getIntent().getBooleanExtra("buy", false)) {
					String source = "有效期至："+"本科目官方考试前10分钟";
					mTvCount.setText(source);
				} else if (orderState == 1) {
					mTvCount.setVisibility(View.GONE);
				} else {
					mTvCount.setVisibility(View.VISIBLE);
				}
				break;
			case Failed:
				// The dialog is dismissed here too, so a failed load never leaves it showing.
				mMyDialog.dismiss();
				MyToast.show(ExamSprintActivity.this, "试卷列表加载失败", 1);
				break;
			}
		};
	};

	/**
	 * Binds mList rows, each with a countdown to the paper's expiry and a fire animation placed by
	 * elapsed time.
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

		public View getView(int position, View convertView, ViewGroup parent) {
			// Final so the practice button listener below acts on this row's paper even after the
			// view is recycled.
			final ExamSprintInfo examSprintInfo = mList.get(position);
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(ExamSprintActivity.this).inflate(R.layout.adapter_exam_sprint_item,
						null);
				viewHolder.TvTitle = (TextView) convertView.findViewById(R.id.text_title);
				viewHolder.TextDifficulty = (TextView) convertView.findViewById(R.id.text_difficulty);
				viewHolder.TvExcise = (TextView) convertView.findViewById(R.id.tv_excise);
				viewHolder.gifView = (ImageView) convertView.findViewById(R.id.gif1);
				viewHolder.rlFire = (RelativeLayout) convertView.findViewById(R.id.rl_fire);
				viewHolder.mIvProgress = (ImageView) convertView.findViewById(R.id.iv_progress);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Hidden until the posted runnable has positioned it, so a recycled view never shows
			// the previous row's position.
			viewHolder.gifView.setVisibility(View.INVISIBLE);
			examSprintInfo.getFinishCount();
			examSprintInfo.getUnFinishCount();
			if (ConfigExam.bNightMode)
				viewHolder.mIvProgress.setBackgroundResource(R.drawable.progress_content_night);
			else
				viewHolder.mIvProgress.setBackgroundResource(R.drawable.bg_answer_progress);
			// Bought rows get the normal practice icon and dark title; unbought rows get the
			// disabled icon and grey title.
			if (orderState == 1) {// 已购买，正常显示
				Drawable right = getResources().getDrawable(R.drawable.btn_practice_normal);
				viewHolder.TvExcise.setCompoundDrawablesWithIntrinsicBounds(null, null, right, null);
				if (!ConfigExam.bNightMode)
					viewHolder.TvTitle.setTextColor(getResources().getColor(R.color.yj_black_three));
			} else {// 未购买，灰色显示
				Drawable right = getResources().getDrawable(R.drawable.btn_practice_normal_disable);
				viewHolder.TvExcise.setCompoundDrawablesWithIntrinsicBounds(null, null, right, null);
				if (!ConfigExam.bNightMode)
					viewHolder.TvTitle.setTextColor(getResources().getColor(R.color.yj_gray_one));
			}
			String strDifficulty = "";
			// Both server times must match this pattern, or the parse fails and the row keeps an
			// empty countdown.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				endDate = sdf.parse(examSprintInfo.getEndTime());
				beginDate = sdf.parse(examSprintInfo.getBeginTime());
				// Negative differences are clamped to zero, so an expired paper shows all zeros
				// and hides the content area.
				long diff = endDate.getTime() - new Date().getTime();
				if (diff <= 0) {
					diff = 0;
					findViewById(R.id.ll_content).setVisibility(View.GONE);
				}
				// For example, diff = 90061000 ms gives d = 1, h = 25 % 24 = 1, ms = 1501 % 60 = 1
				// and s = 1; seconds are computed but not shown, which is why a one-minute refresh
				// is enough.
				long s = diff / 1000 % 60;
				long ms = diff / 60000 % 60;
				long h = diff / 3600000 % 24;
				long d = diff / 86400000;
				strDifficulty = "距自动销毁还剩  " + getStr(d) + "天" + getStr(h) + "小时" + getStr(ms) + "分";
				// The gif view's background in the item layout must be an AnimationDrawable, or
				// this cast throws.
				AnimationDrawable animationDrawable = (AnimationDrawable) viewHolder.gifView.getBackground();
				animationDrawable.start();
				final ViewHolder holder = viewHolder;
				// Copied into finals because the endDate and beginDate fields are overwritten when
				// the next row is bound, before the posted runnable runs.
				final Date rowEndDate = endDate, rowBeginDate = beginDate;
				// Posted so it runs after layout, when rlFire reports its real width and height.
				viewHolder.rlFire.post(new Runnable() {

					@Override
					public void run() {
						// For example, with rlFire 600 wide, a 100 s window and 25 s elapsed, left
						// = 600*25/100 = 150.
						int left = (int) (holder.rlFire.getWidth() * (new Date().getTime() - rowBeginDate.getTime()) / (rowEndDate
								.getTime() - rowBeginDate.getTime()));
						// After expiry the animation is pinned to the full width.
						if (new Date().getTime() > rowEndDate.getTime()) {
							left = holder.rlFire.getWidth();
						}
						// The gif is rlFire's full width with its right edge at left, so in the
						// example above it spans -450 to 150 and only the elapsed part shows.
						holder.gifView.layout(left - holder.rlFire.getWidth(), 0, left, holder.rlFire.getHeight());
						holder.gifView.setVisibility(View.VISIBLE);
					}
				});
			} catch (ParseException e) {

				e.printStackTrace();
			}

			viewHolder.TvTitle.setText(examSprintInfo.getPaperName());
			viewHolder.TextDifficulty.setText(Html.fromHtml(strDifficulty));
			// Rebound on every bind, with the same gate as the list item click.
			viewHolder.TvExcise.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (orderState == 0) {
						if (remainNumber == 0)
							MyToast.show(getApplicationContext(), "已售罄", 0);
						else
							MyToast.show(getApplicationContext(), "请先购买", 0);
						return;
					}
					if (orderState == -1) {
						return;
					}
					OnTvExciseClick(examSprintInfo);
				}
			});
			return convertView;
		}
	}

	class ViewHolder {
		TextView TvTitle, TextDifficulty, TvExcise;
		ImageView gifView;
		RelativeLayout rlFire;
		ImageView mIvProgress;
	}

	/**
	 * Binds mList2 topic rows, showing only the title, coloured by the current theme.
	 */
	class ExamAdapter extends BaseAdapter {

		public int getCount() {
			return mList2.size();
		}

		public Object getItem(int position) {
			return mList2.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ExamData examData = mList2.get(position);
			ViewHolder2 viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder2();
				convertView = LayoutInflater.from(ExamSprintActivity.this).inflate(R.layout.adapter_sprint_item, null);
				viewHolder.TvTitle = (TextView) convertView.findViewById(R.id.text_title);
				viewHolder.TvExcise = (TextView) convertView.findViewById(R.id.tv_excise);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder2) convertView.getTag();
			}
			if (ConfigExam.bNightMode) {
				viewHolder.TvTitle.setTextColor(Color.parseColor("#264d87"));
				Drawable right = getResources().getDrawable(R.drawable.exam_right_night);
				viewHolder.TvExcise.setCompoundDrawablesWithIntrinsicBounds(null, null, right, null);
			} else {
				Drawable right = getResources().getDrawable(R.drawable.exam_right_light);
				viewHolder.TvExcise.setCompoundDrawablesWithIntrinsicBounds(null, null, right, null);
				viewHolder.TvTitle.setTextColor(Color.parseColor("#157efb"));
			}
			viewHolder.TvTitle.setText(examData.nameTag);
			return convertView;
		}

	}

	class ViewHolder2 {
		TextView TvTitle, TvExcise;
	}

	/**
	 * One topic item: the title shown in the row and the link opened when it is tapped.
	 */
	class ExamData {
		public String nameTag;
		public String urlTag;
	}

	class ExamSprintRunnable implements Runnable {

		/**
		 * Runs on a background task and writes activity fields that mHandler reads later; the
		 * Sucess message is sent only after every field and both lists are set.
		 */
		public void run() {
			String url = this.getExamSprintURL();
			try {
				HttpDownload httpDownload = new HttpDownload(url);
				String content = httpDownload.getContent();
				JSONObject jsonObject = new JSONObject(content);
				// Only MsgCode 1 counts as success; any other value, including an absent one read
				// as 0, posts Failed.
				int state = jsonObject.optInt("MsgCode");
				if (state == 1) {
					// getInt and getString throw when a key is absent, and the catch below turns
					// that into Failed; fields set before the failing key keep their new values.
					totalNumber = jsonObject.getInt("LimitCount");
					remainNumber = jsonObject.getInt("RemainCount");
					orderState = jsonObject.getInt("OrderState");
					price = jsonObject.getDouble("Price");
					tipUrl = jsonObject.getString("TipUrl");
					strHtml = jsonObject.getString("StrHtml");
					explan = jsonObject.getString("Explan");
					expireDesc = jsonObject.getString("ExpireDesc");
					tipHref = jsonObject.getString("TipHref");
					// optJSONArray gives null for an absent array, and the loops then throw inside
					// the try, so a response without Papers or TopicAds ends in Failed.
					JSONArray jsonArray = jsonObject.optJSONArray("Papers");
					JSONArray jsonArray2 = jsonObject.optJSONArray("TopicAds");
					List<ExamSprintInfo> listCache = new ArrayList<ExamSprintInfo>();
					for (int i = 0; i < jsonArray.length(); i++) {
						ExamSprintInfo examSprintInfo = new ExamSprintInfo();
						JSONObject jsonObjectPaers = jsonArray.getJSONObject(i);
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
						examSprintInfo.setScore(jsonObjectPaers.optString("Score"));
						examSprintInfo.setSubjectId(jsonObjectPaers.optInt("SubjectId"));
						examSprintInfo.setUnFinishCount(jsonObjectPaers.optInt("UnFinishCount"));
						examSprintInfo.setPaperName(jsonObjectPaers.optString("PaperName"));
						examSprintInfo.setOrderState(jsonObjectPaers.optInt("OrderState"));
						examSprintInfo.setExamPaperType(jsonObjectPaers.optInt("ExamPaperType"));
						// The begin and end times come from the formatted date fields, which
						// getView parses with the yyyy-MM-dd HH:mm:ss pattern.
						examSprintInfo.setBeginTime(jsonObjectPaers.optString("ShowDateFormat"));
						examSprintInfo.setEndTime(jsonObjectPaers.optString("ExpireDateFormat"));
						listCache.add(examSprintInfo);
					}
					// A new list is assigned instead of clearing the old one, so the main thread's
					// copy in Sucess reads a completed list.
					mList2Cache = new ArrayList<ExamSprintActivity.ExamData>();
					for (int j = 0; j < jsonArray2.length(); j++) {
						JSONObject jsonObject2 = jsonArray2.getJSONObject(j);
						ExamData examData = new ExamData();
						examData.nameTag = jsonObject2.getString("TipText");
						examData.urlTag = jsonObject2.getString("TipHref");
						mList2Cache.add(examData);
					}
					Message msg = new Message();
					msg.what = Sucess;
					msg.obj = listCache;
					mHandler.sendMessage(msg);
				} else {
					mHandler.sendEmptyMessage(Failed);
				}
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(Failed);
			}
		}

		private String getExamSprintURL() {
			// The string resource is a format template filled with the account's userId and then
			// its subjectId.
			String url = String.format(getString(R.string.url_exam_sprint), ExamApplication.getAccountInfo().userId,
					ExamApplication.getAccountInfo().subjectId);
			return url;
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checked_left:
			onBackTopPressed();
			break;
		case R.id.btn_test_buy:
			// Sold-out is checked first, so even an empty list shows the toast when remainNumber
			// is 0.
			if (remainNumber == 0) {
				MyToast.show(getApplicationContext(), "已售罄", 0);
				return;
			}
			if (mList == null || mList.size() == 0)
				return;
			Intent intent = new Intent(this, SecurePayInfoActivity.class);
			intent.putExtra("Price", price);
			// The first paper's id is sent as the purchase target.
			intent.putExtra("PaperId", mList.get(0).getPaperId());
			intent.putExtra("ItemType", 0);
			intent.putExtra("Explan", explan);
			intent.putExtra("ExpireDesc", expireDesc);
			// The purchase screen opens only after at least one row has been bound and parsed its
			// dates.
			if (endDate == null || beginDate == null)
				return;
			// The duration runs from today to the last parsed end date, formatted like
			// "2024年01月02日 至 …" with the day pattern above.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
			intent.putExtra("duration", new StringBuilder(String.valueOf(sdf.format(new Date()))).append(" 至 ")
					.append(sdf.format(endDate)).toString());
			intent.putExtra("currentExamName", this.getIntent().getExtras().getString("currentExamName"));
			startActivityForResult(intent, 273);
			overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 273 && resultCode == RESULT_OK) {
			// A successful purchase or web page result marks the order as bought locally and hides
			// the buy button; each ExamSprintRunnable started here posts its own Sucess or Failed,
			// which recomputes the UI from the server's values.
			remainNumber--;
			Utils.executeTask(new ExamSprintRunnable());
			orderState = 1;
			if (orderState == 1) {
				mTvCount.setVisibility(View.GONE);
			} else {
				mTvCount.setVisibility(View.VISIBLE);
			}
			mBtnBuy.setVisibility(View.INVISIBLE);
			mExamPrintAdapter.notifyDataSetChanged();
			mExamPrintAdapter2.notifyDataSetChanged();
			Utils.executeTask(new ExamSprintRunnable());
		}
	}
}
