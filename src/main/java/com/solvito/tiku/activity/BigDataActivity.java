/*
 * Shows the list of practice papers for a paid study class, fetched in one request for the current
 * account's user and subject. The request runs through Utils.executeTask. The worker parses the
 * JSON into ExamSprintInfo objects and class fields, then posts a Sucess or Failed message to
 * mHandler, which updates the list, footer, tip image and error view on the main thread. The order
 * state in that response decides what happens on a tap: a toast asking to buy first, nothing at
 * all, or opening the paper screen. Tapping the tip banner opens a web page, and returning from
 * that page starts the request again.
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
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.AdIntentType;
import com.solvito.tiku.info.ExamSprintInfo;
import com.solvito.tiku.util.ConfigExam;
import com.solvito.tiku.util.IntentUtil;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;
import com.solvito.tiku.view.MyToast;
import com.solvito.zhaobiao.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BigDataActivity extends BaseActivity implements OnClickListener {

	private CheckedTextView mCheckedLeft;
	private CheckedTextView mTitleBar;
	private ListView mSubjectListView;
	private MyDialog mMyDialog;
	private ExamPrintAdapter mExamPrintAdapter;
	private List<ExamSprintInfo> mList;
	private ExamSprintInfo mExamSprintInfo;
	/**
	 * Purchase state from the last response: -1 until a response arrives, 0 shows a "buy first"
	 * toast on taps, and any other value lets taps open a paper.
	 */
	private int orderState = -1;
	public String expireDesc;
	private Date endDate;
	private Date beginDate;
	private double price = -1;
	/**
	 * Stays null until a response is parsed, and the handler loads the banner only once it is set.
	 */
	private String tipUrl = null;
	private String tipHref = "";
	private TextView footerView;
	private ImageView mIvTip;
	/**
	 * Screen width in pixels, read in onCreate before any load starts, and used to scale the tip
	 * image.
	 */
	private int view_width;
	private String strHtml;
	private View mViewNetworkErro;
	private Button mReLoading;

	/**
	 * Sucess and Failed are the handler message codes; Sucess is also the request code for the web
	 * page, so onActivityResult can tell it apart.
	 */
	private final int Sucess = 0x111;
	private final int Failed = 0x222;
	/**
	 * Runs on the main thread. The worker sets the class fields before it sends the message, so
	 * they are already filled when this code reads them.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Sucess:
				mMyDialog.dismiss();
				mViewNetworkErro.setVisibility(View.GONE);
				// The list comes from the worker's local listCache, so the worker thread never
				// touches mList itself.
				List<ExamSprintInfo> mExamSprintList = (List<ExamSprintInfo>) msg.obj;
				if (mExamSprintList != null && mExamSprintList.size() != 0) {
					mSubjectListView.setVisibility(View.VISIBLE);
				} else {
					mSubjectListView.setVisibility(View.GONE);
				}

				if (tipUrl != null) {
					UrlCallBack(mIvTip, tipUrl);
				}
				// The footer keeps its old text when the response's expiry description is empty.
				if (expireDesc != null && !"".equals(expireDesc)) {
					footerView.setText("有效期至：" + expireDesc);
				}

				// The adapter reads mList directly, so mList is replaced in place and the adapter
				// is then notified.
				mList.clear();
				mList.addAll(mExamSprintList);
				mExamPrintAdapter.notifyDataSetChanged();

				break;
			case Failed:
				mSubjectListView.setVisibility(View.GONE);
				mViewNetworkErro.setVisibility(View.VISIBLE);
				mMyDialog.dismiss();
				MyToast.show(BigDataActivity.this, "大数据试卷列表加载失败", Toast.LENGTH_LONG);
				break;
			}
		}
	};

	/**
	 * The call order matters: findViewById creates the dialog and list that initData uses, and
	 * initData creates the adapter that onResume later notifies.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exam_bigdata);
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		view_width = mDisplayMetrics.widthPixels;
		findViewById();
		initView();
		initData();
		onItemClickListener();
	}

	/**
	 * Creates the loading dialog and wires the views. The footer is a plain TextView added to the
	 * list, not a layout view.
	 */
	private void findViewById() {
		mMyDialog = new MyDialog(this, R.style.dialog, true);
		mMyDialog.setTextTip("正在加载,请稍后...");
		mCheckedLeft = (CheckedTextView) findViewById(R.id.checked_left);
		mTitleBar = (CheckedTextView) findViewById(R.id.title_bar);
		mSubjectListView = (ListView) findViewById(R.id.subject_list_view);
		footerView = new TextView(this);
		footerView.setTextSize(14);
		footerView.setPadding(Utils.dip2px(this, 15), Utils.dip2px(this, 15),
				Utils.dip2px(this, 15), Utils.dip2px(this, 15));
		mSubjectListView.addFooterView(footerView);
		// The tag lets the item click listener ignore taps on the footer row.
		footerView.setTag("Footer");
		mIvTip = (ImageView) findViewById(R.id.iv_tip);
		mTitleBar.setText("大数据保过班专用");
		mViewNetworkErro = findViewById(R.id.include_network);
		mReLoading = (Button) findViewById(R.id.reLoading);
		mReLoading.setOnClickListener(this);
	}

	/**
	 * Applies night or day colours each time the activity starts. It then refreshes the adapter so
	 * that getView recolours the titles; in night mode getView leaves the title colour alone.
	 */
	@Override
	protected void onStart() {
		if (ConfigExam.bNightMode) {
			findViewById(R.id.ll_layout).setBackgroundResource(
					R.color.yj_mainbg_night);
			findViewById(R.id.include).setBackgroundResource(
					R.color.yj_titlebg_night);
			findViewById(R.id.view_divider).setBackgroundResource(
					R.color.yj_linebg_night);
			mCheckedLeft.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.back_night), null, null, null);
			mTitleBar.setTextColor(getResources().getColor(
					R.color.yj_black_papers_night));
			mSubjectListView.setDivider(getResources().getDrawable(
					R.color.yj_linebg_night));
			mSubjectListView.setDividerHeight(1);
			footerView.setTextColor(Color.parseColor("#999999"));
			mSubjectListView.setBackgroundResource(R.color.yj_mainbg_night);
		} else {
			findViewById(R.id.ll_layout).setBackgroundResource(
					R.color.yj_mainbg_light);
			findViewById(R.id.include).setBackgroundResource(
					R.color.yj_titlebg_light);
			footerView.setTextColor(Color.parseColor("#8E8E8E"));
			findViewById(R.id.view_divider).setBackgroundResource(
					R.color.yj_linebg_light);
			mCheckedLeft.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.back), null, null, null);
			mTitleBar.setTextColor(getResources().getColor(
					R.color.yj_black_one));
			mSubjectListView.setDivider(getResources().getDrawable(
					R.color.yj_linebg_light));
			mSubjectListView.setDividerHeight(1);
			mSubjectListView.setBackgroundResource(R.color.yj_mainbg_light);
		}
		if (mExamPrintAdapter != null) {
			mExamPrintAdapter.notifyDataSetChanged();
		}
		Utils.refeshBackView(this, mCheckedLeft);
		super.onStart();
	}

	private void initView() {
		mCheckedLeft.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mExamPrintAdapter.notifyDataSetChanged();
	}

	/**
	 * Clears the application-wide home flag and closes the dialog so it does not outlive the
	 * window.
	 */
	@Override
	protected void onDestroy() {
		ExamApplication.homeState = false;
		mMyDialog.dismiss();
		super.onDestroy();
	}

	/**
	 * A tap on the row and a tap on its practice button (in getView) follow the same rules. The
	 * row sets the title "大数据班专用" and the button sets "大数据班专用试卷", with exam type 35 and parse mark
	 * PaperResult.
	 */
	private void onItemClickListener() {
		mSubjectListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int postion, long arg3) {
						// Skips the footer row, whose position would be past the end of mList.
						if (!"Footer".equals(arg1.getTag())) {
							if (orderState == 0) {
								MyToast.show(getApplicationContext(), "请先购买",
										Toast.LENGTH_SHORT);
							} else if (orderState == -1) {
							} else {
								// The list has no header, so the row position equals the index in
								// mList.
								mExamSprintInfo = mList.get(postion);
								Bundle bundle = new Bundle();
								bundle.putInt("SubjectID",
										ExamApplication.getAccountInfo().subjectId);
								bundle.putInt("PaperId",
										mExamSprintInfo.getPaperId());
								bundle.putString("DisplayTitle",
										"大数据班专用");
								bundle.putInt("ExamType", 35);
								bundle.putString("ParseMark", "PaperResult");
								IntentUtil.startDisplayPapersAcitvity(
										BigDataActivity.this, bundle);
						}
						}
					}
				});

	}

	/**
	 * The adapter is attached while the list is still empty. The dialog then stays up until the
	 * handler dismisses it on either result.
	 */
	private void initData() {
		mList = new ArrayList<ExamSprintInfo>();
		mExamPrintAdapter = new ExamPrintAdapter();
		mSubjectListView.setAdapter(mExamPrintAdapter);
		mMyDialog.show();
		Utils.executeTask(new ExamSprintRunnable());
	}

	/**
	 * Binds each ExamSprintInfo to a row of adapter_simulation_item and reads mList and orderState
	 * on each call, so a notify after either changes redraws the rows.
	 */
	class ExamPrintAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;
			final ExamSprintInfo examSprintInfo = mList.get(position);
			// Views are inflated only for new rows; recycled rows reuse the ViewHolder kept in the
			// view's tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(BigDataActivity.this).inflate(
						R.layout.adapter_simulation_item, null);
				viewHolder.TvTitle = (TextView) convertView
						.findViewById(R.id.text_title);
				viewHolder.TextDifficulty = (TextView) convertView
						.findViewById(R.id.text_difficulty);
				viewHolder.TvExcise = (TextView) convertView
						.findViewById(R.id.tv_excise);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			int finishCount = examSprintInfo.getFinishCount();
			int unFinishCount = examSprintInfo.getUnFinishCount();

			// Only order state 1 shows the enabled practice icon. State 0 and -1 show the disabled
			// one, but taps still follow the rules in the click listener below.
			if (orderState == 1) {
				Drawable topDrawable = getResources().getDrawable(
						R.drawable.btn_practice_normal);
				viewHolder.TvExcise.setCompoundDrawablesWithIntrinsicBounds(
						null, null, topDrawable, null);
				if (!ConfigExam.bNightMode)
					viewHolder.TvTitle.setTextColor(getResources().getColor(
							R.color.yj_black_three));
			} else {
				Drawable topDrawable = getResources().getDrawable(
						R.drawable.btn_practice_normal_disable);
				viewHolder.TvExcise.setCompoundDrawablesWithIntrinsicBounds(
						null, null, topDrawable, null);
				if (!ConfigExam.bNightMode)
					viewHolder.TvTitle.setTextColor(getResources().getColor(
							R.color.yj_gray_one));
			}

			// Parses the begin and end times into the shared endDate and beginDate fields. A parse
			// failure is printed and leaves those fields as they were.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				endDate = sdf.parse(examSprintInfo.getEndTime());
				beginDate = sdf.parse(examSprintInfo.getBeginTime());
			} catch (ParseException e) {
				e.printStackTrace();
			}

			String strDifficulty = "难度:" + examSprintInfo.getDifficultyFactor();

			viewHolder.TvTitle.setText(examSprintInfo.getPaperName());
			viewHolder.TextDifficulty.setText(strDifficulty);

			// A new listener is set on each bind and captures this row's examSprintInfo, so a
			// recycled row opens the right paper.
			viewHolder.TvExcise.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (orderState == 0) {
						MyToast.show(getApplicationContext(), "请先购买",
								Toast.LENGTH_SHORT);
					} else if (orderState == -1) {

					} else {
						mExamSprintInfo = examSprintInfo;
						Bundle bundle = new Bundle();
						bundle.putInt("SubjectID",
								ExamApplication.getAccountInfo().subjectId);
						bundle.putInt("PaperId", mExamSprintInfo.getPaperId());
						bundle.putString("DisplayTitle",
								"大数据班专用试卷");
						bundle.putInt("ExamType", 35);
						bundle.putString("ParseMark", "PaperResult");
						IntentUtil.startDisplayPapersAcitvity(
								BigDataActivity.this, bundle);
					}
				}
			});

			return convertView;
		}
	}

	class ViewHolder {
		TextView TvTitle;
		TextView TextDifficulty;
		TextView TvExcise;
	}

	/**
	 * Runs off the main thread and reports only through mHandler. Each call fetches a fresh
	 * response and overwrites the order state, price, tip and expiry fields.
	 */
	class ExamSprintRunnable implements Runnable {
		@Override
		public void run() {
			String url = getExamSprintURL();
			try {
				HttpDownload httpDownload = new HttpDownload(url);
				String content = httpDownload.getContent();
				JSONObject jsonObject = new JSONObject(content);
				// Any MsgCode other than 1 falls through to a Failed message.
				if (jsonObject.optInt("MsgCode") == 1) {
					// getInt, getDouble and getString throw if the key is missing. The catch below
					// then sends Failed, and any fields already set keep their new values.
					orderState = jsonObject.getInt("OrderState");
					price = jsonObject.getDouble("Price");
					tipHref = jsonObject.getString("TipHref");
					expireDesc = jsonObject.getString("ExpireDesc");
					tipUrl = jsonObject.getString("TipUrl");
					strHtml = jsonObject.getString("StrHtml");
					// optJSONArray gives null when Papers is missing; the loop then throws and the
					// catch below sends Failed.
					JSONArray jsonArray = jsonObject.optJSONArray("Papers");
					List<ExamSprintInfo> listCache = new ArrayList<>();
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
						// The begin and end times come from the display date fields, which the
						// adapter parses as yyyy-MM-dd HH:mm:ss.
						examSprintInfo.setBeginTime(jsonObjectPaers.optString("ShowDateFormat"));
						examSprintInfo.setEndTime(jsonObjectPaers.optString("ExpireDateFormat"));
						listCache.add(examSprintInfo);
					}
					Message msg = new Message();
					msg.what = Sucess;
					msg.obj = listCache;
					mHandler.sendMessage(msg);
					return ;
				}
				// Reached only when MsgCode is not 1, since the success path returns.
				mHandler.sendEmptyMessage(Failed);
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(Failed);
			}
		}

	/**
	 * Fills the url_exam_bigdata format string with the account's user id, then its subject id, in
	 * that order.
	 */
	private String getExamSprintURL() {
		String url = String
				.format(getString(R.string.url_exam_bigdata),
						ExamApplication.getAccountInfo().userId,
						ExamApplication.getAccountInfo().subjectId);
		return url;
	}

	}

	/**
	 * Loads tipUrl itself rather than the url argument. The banner stays hidden when loading fails
	 * or is cancelled.
	 */
	private void UrlCallBack(ImageView imageview, String RL) {
		ExamApplication.imageLoader.loadImage(tipUrl, Utils.optionsnull,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// For example, a 720x360 image on a 1080-pixel screen gives view_height =
						// 1080 * 360 / 720 = 540. The float cast keeps the product from being
						// divided as integers first.
						int width = loadedImage.getWidth();
						int height = loadedImage.getHeight();
						// scale the tip image to the screen width, keeping its aspect ratio
						int view_height = (int) ((float) (view_width * height) / width);
						imageview.setVisibility(View.VISIBLE);
						@SuppressWarnings("deprecation")
						final ViewGroup.LayoutParams layoutParams = mIvTip
								.getLayoutParams();
						layoutParams.width = view_width;
						layoutParams.height = view_height;
						// The bitmap is set as the background with bounds equal to the new layout
						// size, so it fills the resized view.
						BitmapDrawable bd = new BitmapDrawable(loadedImage);
						@SuppressWarnings("deprecation")
						Rect rect = new Rect(0, 0, view_width, view_height);
						bd.setBounds(rect);
						imageview.setBackgroundDrawable(bd);
						imageview.setLayoutParams(layoutParams);
						// The click listener is set only after an image loads, so a banner that
						// failed to load cannot be tapped.
						mIvTip.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Buyers (order state 1) get no action; any other state opens the
								// purchase page.
								if (orderState != 1) {
									AdIntentType adIntentType = new AdIntentType();
									// tipHref is a MessageFormat pattern: {0} takes the subject
									// id, {1} the user name and {2} the password.
									adIntentType.adUrl = MessageFormat
											.format(tipHref,
													ExamApplication
															.getAccountInfo().subjectId,
													ExamApplication
															.getAccountInfo().userName,
													ExamApplication
															.getAccountInfo().password);
									adIntentType.displayTitle = ExamApplication
											.getAccountInfo().displayTitle;
									adIntentType.subjectId = ExamApplication
											.getAccountInfo().subjectId;
									Intent intentTip = new Intent();
									intentTip.putExtra("Type", "BigData");
									intentTip.putExtra("Url", adIntentType.adUrl);
									intentTip.setClass(BigDataActivity.this,
											WebviewActivity.class);
									// Sucess doubles as the request code, so closing the web page
									// triggers a reload in onActivityResult.
									startActivityForResult(intentTip, Sucess);
									overridePendingTransition(
											R.anim.animation_right_in,
											R.anim.animation);

								}
							}
						});
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
	}

	/**
	 * 
	 * @return 1 有已购买的试卷，0 没有已购买的试卷
	 */
	private int getOrderPaperState() {
		// Returns 1 on the first paper whose order state is 1, so an empty list gives 0. For
		// example, states [0, 1, 0] return 1 at index 1.
		int result = 1;
		for (int i = 0; i < mList.size(); i++) {
			ExamSprintInfo info = mList.get(i);
			// 有已购买的试卷，就返回。
			if (info.getOrderState() == 1) {
				return result;
			}
		}
		result = 0;
		return result;
	}

	/**
	 * Pads single digits to two and wraps the value in red font markup: 7 gives "<font
	 * color='#FF0000'>07</font>" and 12 gives "...12...".
	 */
	public String getStr(long tt) {
		if (tt < 10) {
			return "<font color='#FF0000'>0" + tt + "</font>";
		} else {
			return "<font color='#FF0000'>" + tt + "</font>";
		}
	}

	/**
	 * Handles the back button and the retry button on the network error view.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checked_left:
			onBackTopPressed();
			break;
		case R.id.reLoading:
			onReLoading();
			break;
		default:
			break;
		}

	}

	/**
	 * Hides the error view and shows the dialog before the new request, matching the handler,
	 * which dismisses the dialog on both results.
	 */
	private void onReLoading() {
		mViewNetworkErro.setVisibility(View.GONE);
		mMyDialog.show();
		Utils.executeTask(new ExamSprintRunnable());
	}

	/**
	 * This reload shows no dialog. The handler still dismisses the dialog and then replaces the
	 * list, the footer and the banner.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// reload the list after returning from the tip page
		if (requestCode == this.Sucess ) {
			Utils.executeTask(new ExamSprintRunnable());
		}
	}

}
