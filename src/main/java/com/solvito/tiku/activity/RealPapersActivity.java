/*
 * Shows a list of provinces with paper counts, plus a recommended-paper count and a total count.
 * Values come first from JSON cached in SharedPreferences and then from two background downloads.
 * initData reads the stored AreaID and two cached payloads, shows them through showCache if both
 * exist, and starts GetCountRunnable and GetAllRunnable on Utils.executeTask. Each runnable writes
 * its parsed result into shared fields (tuijianCount, quanbuCount, listCache), stores the raw
 * response in preferences, and posts a code to mHandler. On the main thread, mHandler hides the
 * loading UI and copies those fields into the views.
 */
package com.solvito.tiku.activity;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.util.ConfigExam;
import com.solvito.tiku.util.IntentUtil;
import com.solvito.tiku.util.MySharedPreferences;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;
import com.solvito.zhaobiao.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RealPapersActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = "Exercise";

	private CheckedTextView mCheckedLeft;
	private CheckedTextView mTitleBar;

	private ImageView mIvLoading;

	private ListView mLvRealPaper;

	private TextView mTvItemNote;
	private TextView mTvItemCollect;

	private AnimationDrawable background;
	/**
	 * Message codes handled by mHandler: FAILED only triggers the shared teardown of dialog and
	 * animation, SUCCESS_COUNT2 refreshes the two count labels, and SUCCESS_COUNT swaps in the
	 * downloaded province list.
	 */
	public static final int FAILED = 51;
	public int SUCCESS_COUNT2 = 17;
	public int SUCCESS_COUNT = 34;

	private MySharedPreferences mMySharedPreferences;

	private MyDialog mMyDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_realpaper);
		// Order matters: findViewById binds the views and mMySharedPreferences that initView and
		// initData use, and initPopupView must create mMyDialog before initData may show it.
		findViewById();
		initView();
		initPopupView();
		initData();
	}

	private void initPopupView() {
		mMyDialog = new MyDialog(this, R.style.dialog, true);
		mMyDialog.setTextTip(getString(R.string.tip_areaexam_loading));
	}

	@Override
	public void onResume() {
		super.onResume();
		Utils.ClearPapersCache();
	}

	private RealAdapter adapter = null;
	private LayoutInflater inflater = null;
	/**
	 * list backs RealAdapter and is assigned only on the main thread; listCache is filled by
	 * parser, also from GetAllRunnable's worker thread, and is copied into list when SUCCESS_COUNT
	 * arrives.
	 */
	private List<Province> list = null;
	private List<Province> listCache = null;

	private void initData() {
		int areaid = MySharedPreferences.getMySharedPreferences(this)
				.getIntValue("AreaID", 0);
		list = new ArrayList<Province>();
		inflater = getLayoutInflater();
		adapter = new RealAdapter();
		mLvRealPaper.setAdapter(adapter);
		mLvRealPaper.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putInt("SubjectID",
						ExamApplication.getAccountInfo().subjectId);
				// The row's province name becomes the next screen's title, and its provinceId is
				// sent as AreaID with bAll true; the recommended row instead sends the stored
				// AreaID with bAll false.
				bundle.putString("DisplayTitle",
						list.get(position).province);
				bundle.putBoolean("bAll", true);
				MySharedPreferences.getMySharedPreferences(RealPapersActivity.this)
						.getIntValue("AreaID", 0);
				bundle.putInt("AreaID", list.get(position).provinceId);
				IntentUtil.startPastExamTwoActivity(RealPapersActivity.this,
						bundle);
			}
		});

		// Cache keys join userId and subjectId with "#$$#". The count key also appends "1:" and
		// the area: userId 7, subjectId 3 and areaid 11 give "7#$$#3#$$#RealPapersActivity1:11".
		// Counts are therefore cached per area, while the province list is not.
		value = mMySharedPreferences
				.getValue(
						ExamApplication.getAccountInfo().userId + "#$$#"
								+ ExamApplication.getAccountInfo().subjectId
								+ "#$$#" + "RealPapersActivity", "");
		value1 = mMySharedPreferences.getValue(
				ExamApplication.getAccountInfo().userId + "#$$#"
						+ ExamApplication.getAccountInfo().subjectId + "#$$#"
						+ "RealPapersActivity" + "1" + ":" + areaid, "");
		// Cached content is shown only when both payloads exist, and then the inline animation
		// marks the refresh instead of the blocking dialog. Either way both downloads start, and
		// whichever message arrives first hides the dialog and the animation.
		if (!"".equals(value) && !"".equals(value1)) {
			showCache(value, value1);
			mIvLoading.setVisibility(View.VISIBLE); // 打开加载动画
			// Stopping before starting makes the animation run again from its first frame.
			background.stop();
			background.start();
			Utils.executeTask(new GetCountRunnable(areaid));
			Utils.executeTask(new GetAllRunnable());
		} else {
			mMyDialog.show();
			Utils.executeTask(new GetCountRunnable(areaid));
			Utils.executeTask(new GetAllRunnable());
		}
	}

	private String value = "";
	private String value1 = "";

	/**
	 * list is replaced even when the payload is malformed, because parser swallows its own JSON
	 * errors and returns what it read. A later failure in the count JSON leaves the two labels
	 * unchanged.
	 */
	private void showCache(String value, String value1) {
		try {
			listCache = parser(value);
			list = listCache;
			adapter.notifyDataSetChanged();
			tuijianCount = new JSONObject(value1)
					.getJSONObject("GetRecommendExamPaperBasicCountResult")
					.getInt("RecommendCount");
			quanbuCount = new JSONObject(value1)
					.getJSONObject("GetRecommendExamPaperBasicCountResult")
					.getInt("AllCount");
			mTvItemNote.setText(tuijianCount + "套");
			mTvItemCollect.setText("全部真题 ( " + quanbuCount + " 套 ) ");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void findViewById() {
		mCheckedLeft = (CheckedTextView) findViewById(R.id.checked_left);
		mTitleBar = (CheckedTextView) findViewById(R.id.title_bar);
		mTvItemNote = (TextView) findViewById(R.id.tv_item_tuijian);
		mTvItemCollect = (TextView) findViewById(R.id.tv_nottag);
		mLvRealPaper = (ListView) findViewById(R.id.lv_realpaper);
		mIvLoading = (ImageView) findViewById(R.id.iv_loading);
		if (ConfigExam.bNightMode) {
			mIvLoading.setBackgroundResource(R.drawable.loading_night);
		} else {
			mIvLoading.setBackgroundResource(R.drawable.loading);
		}
		// The background set just above must be an AnimationDrawable for this cast to succeed;
		// initData and mHandler reuse this reference to start and stop the animation.
		background = (AnimationDrawable) mIvLoading.getBackground();

		mMySharedPreferences = MySharedPreferences
				.getMySharedPreferences(this);

		// This row gets its own listener here, which sends the stored AreaID with bAll false and a
		// fixed title.
		findViewById(R.id.item_note_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putInt("SubjectID",
								ExamApplication.getAccountInfo().subjectId);
						bundle.putString("DisplayTitle", "推荐真题");
						bundle.putBoolean("bAll", false);
						int areaid = MySharedPreferences
								.getMySharedPreferences(RealPapersActivity.this)
								.getIntValue("AreaID", 0);
						bundle.putInt("AreaID", areaid);
						IntentUtil.startPastExamTwoActivity(
								RealPapersActivity.this, bundle);
					}
				});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so the theme follows ConfigExam.bNightMode again after returning
		// from another screen.
		if (ConfigExam.bNightMode) {
			showBlackBg();
		} else {
			showWhiteBg();
		}
	}

	private void initView() {
		mCheckedLeft.setOnClickListener(this);
		mTitleBar.setText("真题模考");
	}

	/**
	 * showBlackBg and showWhiteBg restyle the same set of views with night or light resources, so
	 * a view restyled in one needs a matching line in the other.
	 */
	private void showBlackBg() {
		Drawable drawable = getResources().getDrawable(
				R.drawable.selector_bar_home_night);
		mCheckedLeft.setCompoundDrawablesWithIntrinsicBounds(drawable, null,
				null, null);
		findViewById(R.id.titleline).setBackgroundResource(
				R.color.yj_linebg_night);
		findViewById(R.id.title_layout).setBackgroundColor(
				getResources().getColor(R.color.yj_titlebg_night));
		findViewById(R.id.exercise_bg).setBackgroundColor(
				getResources().getColor(R.color.yj_mainbg_night));
		findViewById(R.id.item_note_layout).setBackgroundResource(
				R.drawable.selector_yj_night_one);
		((TextView) findViewById(R.id.ctv_name_tuijian))
				.setTextColor(getResources().getColor(R.color.yj_gray_two));
		findViewById(R.id.line1).setBackgroundResource(
				R.color.yj_line_night_color);
		findViewById(R.id.line2).setBackgroundResource(
				R.color.yj_line_night_color);
		findViewById(R.id.line3).setBackgroundResource(
				R.color.yj_line_night_color);
		mLvRealPaper.setDivider(getResources()
				.getDrawable(R.color.yj_linebg_night));
		mLvRealPaper.setDividerHeight(1);
		mTvItemCollect.setBackgroundResource(R.color.yj_titlebg_night);
		mTvItemCollect.setTextColor(Color.parseColor("#4c84d6"));
		mTitleBar.setTextColor(getResources().getColor(
				R.color.yj_black_papers_night));
		// This setTextColor runs after the parsed colour set a few lines above, so the collect
		// label ends up with yj_gray_two.
		mTvItemCollect.setTextColor(getResources().getColor(
				R.color.yj_gray_two));
		mTvItemNote.setTextColor(getResources().getColor(R.color.yj_gray_two));
	}

	private void showWhiteBg() {
		Drawable drawable = getResources().getDrawable(R.drawable.selector_bar_home);
		mCheckedLeft.setCompoundDrawablesWithIntrinsicBounds(drawable, null,
				null, null);
		findViewById(R.id.titleline).setBackgroundResource(
				R.color.yj_linebg_light);
		findViewById(R.id.title_layout).setBackgroundColor(
				getResources().getColor(R.color.yj_titlebg_light));
		findViewById(R.id.exercise_bg).setBackgroundColor(
				getResources().getColor(R.color.yj_mainbg_light));
		findViewById(R.id.item_note_layout).setBackgroundResource(
				R.drawable.selector_yj_white_one);
		mTvItemCollect.setTextColor(Color.parseColor("#1C85BA"));
		mTvItemCollect.setBackgroundResource(R.color.yj_titlebg_light);
		mLvRealPaper.setDivider(getResources()
				.getDrawable(R.color.yj_linebg_light));
		mLvRealPaper.setDividerHeight(1);
		((TextView) findViewById(R.id.ctv_name_tuijian))
				.setTextColor(getResources().getColor(R.color.yj_black_three));
		findViewById(R.id.line1).setBackgroundResource(
				R.color.yj_linebg_light);
		findViewById(R.id.line2).setBackgroundResource(
				R.color.yj_linebg_light);
		findViewById(R.id.line3).setBackgroundResource(
				R.color.yj_linebg_light);
		mTitleBar.setTextColor(getResources().getColor(R.color.yj_black_one));
		mTvItemCollect.setTextColor(getResources().getColor(
				R.color.yj_black_three));
		mTvItemNote.setTextColor(getResources().getColor(
				R.color.yj_black_three));
	}

	@Override
	public void onClick(View v) {
		// initView registers checked_left with this listener, and that case leaves through
		// onBackTopPressed.
		switch (v.getId()) {
		case R.id.checked_left:
			onBackTopPressed();
			break;
		case R.id.item_note_layout:
			MobclickAgent.onEvent(this, "ExerciseNote");
			IntentUtil.startNoteTopicActivity(this, "");
			break;
		case R.id.item_collect_layout:
			MobclickAgent.onEvent(this, "ExerciseCollect");
			IntentUtil.startGetFavorActivity(this, "");
			break;
		default:
			break;
		}
	}

	/**
	 * Built with the no-argument constructor while the activity is created on the main thread, so
	 * handleMessage runs on the main looper and can touch views. Every message, including FAILED,
	 * closes the dialog and hides the animation before the code-specific update.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mMyDialog.dismiss();
			background.stop(); // 停止加载动画
			mIvLoading.setVisibility(View.GONE);
			if (msg.what == SUCCESS_COUNT2) {
				mTvItemNote.setText(tuijianCount + "套");
				mTvItemCollect.setText("全部真题 ( " + quanbuCount + " 套 ) ");
			}
			if (msg.what == SUCCESS_COUNT) {
				// Publishing listCache to list here, next to notifyDataSetChanged, keeps the
				// adapter's data changing only on the main thread.
				list = listCache;
				adapter.notifyDataSetChanged();
			}
		}

	};

	class GetAllRunnable implements Runnable {

		public GetAllRunnable() {
		}

		@Override
		public void run() {
			// The secure code is built from the service method name, and getExerciseCountURL
			// appends it to the end of the formatted URL.
			String Md5 = Utils.buildSecureCode("GetGwyProvice");
			String url = getExerciseCountURL(Md5);
			try {
				HttpDownload download = new HttpDownload(url);
				// parser does not throw on bad JSON. A malformed response is therefore still saved
				// to preferences and reported as SUCCESS_COUNT, giving an empty or partial list.
				listCache = parser(download.getContent());
				mMySharedPreferences.setValue(
						ExamApplication.getAccountInfo().userId + "#$$#"
								+ ExamApplication.getAccountInfo().subjectId
								+ "#$$#" + "RealPapersActivity",
						download.getContent());
				mHandler.sendEmptyMessage(SUCCESS_COUNT);
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(FAILED);
			}
		}

		private String getExerciseCountURL(String md5) {
			String url = String.format(
					RealPapersActivity.this.getString(R.string.url_realpaper_all),
					ExamApplication.getAccountInfo().subjectId);
			url += md5;
			return url;
		}
	}

	/**
	 * Reads GetGwyProviceResult.EntityList into Province objects in array order and never returns
	 * null. On a JSON error it returns the entries read so far: three entries where the second
	 * lacks PaperCount give a one-element list, and unparseable content gives an empty one.
	 */
	public List<Province> parser(String content) {
		List<Province> cache = new ArrayList<Province>();
		try {
			JSONArray jarr = (new JSONObject(content))
					.getJSONObject("GetGwyProviceResult")
					.getJSONArray("EntityList");
			new Province();
			for (int i = 0; i < jarr.length(); i++) {
				Province p = new Province();
				JSONObject jobj = jarr.getJSONObject(i);
				p.paperCount = jobj.getInt("PaperCount");
				p.provinceId = jobj.getInt("ProvinceID");
				p.province = jobj.getString("Province");
				cache.add(p);
			}
			return cache;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return cache;
	}

	class GetCountRunnable implements Runnable {

		/**
		 * Fixed at construction, so the request URL and the cache key written after the download
		 * use the same area even if the stored AreaID changes meanwhile.
		 */
		public int areaid = 0;

		public GetCountRunnable(int areaid) {
			this.areaid = areaid;
		}

		@Override
		public void run() {
			String Md5 = Utils.buildSecureCode("GetExamPaperBasicRecommendCountNew");
			String url = getExerciseCountURL(Md5);
			try {
				HttpDownload download = new HttpDownload(url);
				// Both counts go into shared fields that mHandler reads once SUCCESS_COUNT2
				// arrives. A missing key throws JSONException, which the catch below turns into
				// FAILED, so nothing is written to the cache.
				tuijianCount = new JSONObject(download.getContent())
						.getJSONObject("GetRecommendExamPaperBasicCountNewResult")
						.getInt("RecommendCount");
				quanbuCount = new JSONObject(download.getContent())
						.getJSONObject("GetRecommendExamPaperBasicCountNewResult")
						.getInt("AllCount");
				// The key ends in ":" plus areaid, which initData passes from the stored AreaID,
				// the same value it uses to look the payload up.
				mMySharedPreferences
						.setValue(ExamApplication.getAccountInfo().userId
								+ "#$$#"
								+ ExamApplication.getAccountInfo().subjectId
								+ "#$$#" + "RealPapersActivity" + "1" + ":"
								+ areaid, download.getContent());
				mHandler.sendEmptyMessage(SUCCESS_COUNT2);
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(FAILED);
			}
		}

		private String getExerciseCountURL(String md5) {
			// The url_realpaper_count pattern receives subjectId, areaid and userId in that order,
			// so its placeholders must follow that order.
			String url = String.format(
					RealPapersActivity.this.getString(
							R.string.url_realpaper_count),
					ExamApplication.getAccountInfo().subjectId, areaid,
					ExamApplication.getAccountInfo().userId);
			url += md5;
			return url;
		}
	}

	private int tuijianCount = 0;
	private int quanbuCount = 0;

	/**
	 * One row of the province list: the display name, the ID sent as AreaID when tapped, and the
	 * paper count shown in the row.
	 */
	class Province {
		int paperCount;
		int provinceId;
		String province;
	}

	private final class RealAdapter extends BaseAdapter {

		public int getCount() {
			return list.size();
		}

		/**
		 * Returns the position rather than the Province; callers read list directly, as the item
		 * click listener does.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		// 获得View
		public View getView(int position, View convertView, ViewGroup parent) {
			final Province node = list.get(position);
			// Recycled rows skip inflation and only have their text reset, so every field a row
			// shows must be set on each call.
			if (convertView == null)
				convertView = inflater.inflate(R.layout.item_realpaper, null);
			CheckedTextView ctv = (CheckedTextView) convertView
					.findViewById(R.id.ctv_name);
			ctv.setText(node.province);
			TextView tvNumber = (TextView) convertView
					.findViewById(R.id.tv_number);
			tvNumber.setText(node.paperCount + "套");
			return convertView;
		}
	}
}
