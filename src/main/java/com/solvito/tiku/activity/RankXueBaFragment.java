/*
 * Shows two leaderboards of users ranked by answer correctness in a two-page ViewPager, each page
 * a ListView with a header, a footer and rows for the ranked users. onCreateView builds both pages
 * and their header and footer views first; onActivityCreated then attaches the adapters and starts
 * two background downloads, tagged 20 and 10. GetRankRunnable fetches the JSON, and parser fills
 * the list, subject, date, share image and user rank fields for its tag. It then posts to the UI
 * thread, which pushes the stored data of both pages into the adapters and text views. MyAdapter
 * draws each ranked row and highlights the row whose rank matches the user's own rank.
 */
package com.solvito.tiku.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.ItemRank;
import com.solvito.tiku.util.ConfigExam;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;
import com.solvito.tiku.view.MyToast;
import com.solvito.zhaobiao.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的学霸
 */
public class RankXueBaFragment extends Fragment {
	/**
	 * Runs after onCreateView, so listView1 and listView2 already exist when the adapters are
	 * attached here.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mainActivity = getActivity();
		// Each page gets its own adapter, so the two leaderboards keep separate row lists and
		// highlight targets.
		adapter1 = new MyAdapter();
		adapter2 = new MyAdapter();
		// Starting with empty lists means whichever download finishes first can push both lists
		// into the adapters without a null list.
		list1 = new ArrayList<ItemRank>();
		list2 = new ArrayList<ItemRank>();

		listView1.setAdapter(adapter1);
		listView2.setAdapter(adapter2);
		// A single shared loading dialog covers both requests; it closes on the first completion
		// or failure, whichever comes first.
		myDialog = new MyDialog(mainActivity, R.style.dialog, true);
		myDialog.setTextTip("正在加载");
		myDialog.show();
		// Tag 20 fills page 0 (list1, myRank1, sState1) and tag 10 fills page 1; the tag is also
		// substituted into the request URL.
		Utils.executeTask(new GetRankRunnable(20));
		Utils.executeTask(new GetRankRunnable(10));
	}

	private ListView listView1;
	private ListView listView2;
	private Activity mainActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The night-mode flag picks the highlight colour that parser later writes into the HTML
		// status text, so it must be set before any download finishes.
		mainView = inflater.inflate(R.layout.rank_tiba, null);
		if (ConfigExam.bNightMode)
			color = "#006e15";
		else
			color = "#00951c";
		this.inflater = inflater;
		mViewPager = (ViewPager) mainView.findViewById(R.id.pager);
		listViews = new ArrayList<View>();
		// The same list layout is inflated twice so that each ViewPager page owns a separate view
		// tree.
		if (ConfigExam.bNightMode) {
			view1 = inflater.inflate(R.layout.rank_list_night, null);
			view2 = inflater.inflate(R.layout.rank_list_night, null);
		} else {
			view1 = inflater.inflate(R.layout.rank_list, null);
			view2 = inflater.inflate(R.layout.rank_list, null);
		}

		if (ConfigExam.bNightMode) {
			footerView1 = inflater.inflate(R.layout.rank_footer_night, null);
			footerView2 = inflater.inflate(R.layout.rank_footer_night, null);
		} else {
			footerView1 = inflater.inflate(R.layout.rank_footer, null);
			footerView2 = inflater.inflate(R.layout.rank_footer, null);
		}

		view1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		listView1 = (ListView) view1.findViewById(R.id.list_rank);
		listView2 = (ListView) view2.findViewById(R.id.list_rank);
		view2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		listViews.add(view1);
		listViews.add(view2);
		// The pager adapter serves the two prebuilt views from listViews; instantiateItem returns
		// the view itself as the key, so isViewFromObject can compare by identity.
		mViewPager.setAdapter(new PagerAdapter() {

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(listViews.get(position));
				return listViews.get(position);
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return listViews.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView((View) object);
			}

		});
		// Keeps currentTag equal to the visible page, which getShareUrl reads to choose which
		// share image to return.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				currentTag = position;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		if (ConfigExam.bNightMode) {
			topView1 = inflater.inflate(R.layout.rank_xue_head_night, null);
			topView2 = inflater.inflate(R.layout.rank_xue_head_night, null);
		} else {
			topView1 = inflater.inflate(R.layout.rank_xue_head, null);
			topView2 = inflater.inflate(R.layout.rank_xue_head, null);
		}
		// Each page's header and footer expose the same view ids, so they are looked up separately
		// into the fields suffixed 1 and 2.
		mTextRankState1 = (TextView) footerView1.findViewById(R.id.rank_state);
		mTextRankTime1 = (TextView) footerView1.findViewById(R.id.rank_time);

		mTextTotal1 = (TextView) topView1.findViewById(R.id.tv_totaltirank);
		mTextEvery1 = (TextView) topView1.findViewById(R.id.tv_everytirank);
		mTextTag1 = (TextView) topView1.findViewById(R.id.tv_currentag);
		mTextSubject1 = (TextView) topView1.findViewById(R.id.tv_tag1);

		mTextRankState2 = (TextView) footerView2.findViewById(R.id.rank_state);
		mTextRankTime2 = (TextView) footerView2.findViewById(R.id.rank_time);

		mTextTotal2 = (TextView) topView2.findViewById(R.id.tv_totaltirank);
		mTextEvery2 = (TextView) topView2.findViewById(R.id.tv_everytirank);
		mTextTag2 = (TextView) topView2.findViewById(R.id.tv_currentag);
		mTextSubject2 = (TextView) topView2.findViewById(R.id.tv_tag1);

		// Headers are added before setAdapter runs in onActivityCreated, which older ListView
		// versions require.
		listView1.addHeaderView(topView1);
		listView2.addHeaderView(topView2);

		// Page 0's footer scrolls at the end of the list, while page 1's footer is placed in the
		// page's root LinearLayout under the list instead.
		listView1.addFooterView(footerView1);
		LinearLayout container_root = (LinearLayout) view2
				.findViewById(R.id.container_root);
		container_root.addView(footerView2);

		// Each header shows only the link to the other page: page 0 shows the total link and page
		// 1 shows the daily link.
		mTextEvery1.setVisibility(View.GONE);
		mTextTotal1.setVisibility(View.VISIBLE);

		mTextEvery2.setVisibility(View.VISIBLE);
		mTextTotal2.setVisibility(View.GONE);

		mTextTag1.setText("每日答题正确率");
		mTextTag2.setText("总答题正确率");

		// Clicking the daily link on page 1 sets currentTag and moves the pager to page 0; the
		// total link on page 0 does the reverse.
		mTextEvery2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				currentTag = 0;
				mViewPager.setCurrentItem(currentTag);
			}
		});

		mTextTotal1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				currentTag = 1;
				mViewPager.setCurrentItem(currentTag);
			}
		});
		return mainView;
	}

	private View footerView1;
	private View footerView2;

	private View topView1;
	private View topView2;

	/**
	 * These hold rows built on a worker thread; the UI-thread runnable reads them when it
	 * refreshes the adapters.
	 */
	private List<ItemRank> list1 = null;
	private List<ItemRank> list2 = null;
	private MyAdapter adapter1 = null;
	private MyAdapter adapter2 = null;

	private String sSubject1;
	private String sSubject2;
	/**
	 * Stays null until a response carries a nonzero MineRank UserId, and the adapter then
	 * highlights no row.
	 */
	private ItemRank myRank1;
	private ItemRank myRank2;

	private LayoutInflater inflater;

	private View view1;
	private View view2;

	private TextView mTextTag1;
	private TextView mTextSubject1;
	private TextView mTextRankTime1;
	private TextView mTextRankState1;
	private TextView mTextEvery1;
	private TextView mTextTotal1;

	private TextView mTextTag2;
	private TextView mTextSubject2;
	private TextView mTextRankTime2;
	private TextView mTextRankState2;
	private TextView mTextEvery2;
	private TextView mTextTotal2;

	/**
	 * Index of the page currently shown: 0 for the daily board and 1 for the total board.
	 */
	private int currentTag = 0;
	private String sGenerateDate1 = "";
	private String sGenerateDate2 = "";

	private String sState1 = "";
	private String sState2 = "";

	private String mShareImage1;
	private String mShareImage2;

	/**
	 * Highlight colour inserted into the status HTML; onCreateView overrides it according to night
	 * mode.
	 */
	private String color = "#00951c";

	private MyDialog myDialog = null;

	/**
	 * Downloads and parses one leaderboard on a background thread, selected by tag, then updates
	 * the views on the UI thread.
	 */
	class GetRankRunnable implements Runnable {
		int tag;

		public GetRankRunnable(int tag) {
			this.tag = tag;
		}

		@Override
		public void run() {
			// Skips the request when the fragment is detached, because getString in getTextBookURL
			// needs an attached fragment.
			if (isAdded()) {
				String url = getTextBookURL();
				try {
					HttpDownload downloader = new HttpDownload(url);
					String content = downloader.getContent();
					List<ItemRank> listCache = parser(content, tag);
					// Only tags 20 and 10 store a list; for any other tag the parsed list is
					// discarded and only the views are refreshed.
					if (tag == 20) {
						list1 = listCache;
					} else if (tag == 10) {
						list2 = listCache;
					}
					// The UI update rebinds both pages, not just this tag's page, so a page whose
					// request has not finished yet stays empty until its own completion runs.
					mainActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// The fragment may detach while the request is in flight; returning
							// here avoids touching views and the dialog after that.
							if (!isAdded())
								return;
							adapter1.setList(list1, myRank1);
							adapter2.setList(list2, myRank2);
							adapter1.notifyDataSetChanged();
							adapter2.notifyDataSetChanged();
							mTextSubject1.setText(sSubject1);
							mTextSubject2.setText(sSubject2);
							myDialog.dismiss();

							mTextRankTime1.setText(sGenerateDate1);
							// The status strings contain font tags, so Html.fromHtml renders the
							// rank and percentage in the highlight colour.
							mTextRankState1.setText(Html.fromHtml(sState1));

							mTextRankTime2.setText(sGenerateDate2);
							mTextRankState2.setText(Html.fromHtml(sState2));
						}
					});
				} catch (final Exception e) {
					// Any failure while downloading or parsing, including a missing JSON key,
					// shows a toast and closes the loading dialog; previously shown data is left
					// as it was.
					mainActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (isAdded()) {
								MyToast.show(getActivity(), "加载失败", 0);
								myDialog.dismiss();
							}
						}
					});
					e.printStackTrace();
				}
			}
		}

		/**
		 * 按排行类型拼接请求地址
		 */
		private String getTextBookURL() {
			// For example, a format string containing %d with tag 20 gives a URL that ends in the
			// value 20.
			return String.format(getString(R.string.url_rank_tag), tag);
		}
	}

	/**
	 * Parses one leaderboard response. As a side effect it fills the subject, date, share image,
	 * user rank and status fields for the given tag, then returns the rows of RankList in server
	 * order. Any missing key throws a JSONException to the caller.
	 */
	public List<ItemRank> parser(String content, int tag) throws Exception {
		List<ItemRank> listCache = new ArrayList<ItemRank>();
		JSONObject jsonObject = new JSONObject(content);
		if (tag == 20) {

			sSubject1 = jsonObject.getString("RankSubjectName");
			sGenerateDate1 = jsonObject.getString("GenerateDateFormat");
			mShareImage1 = jsonObject.getString("ShareImgUrl");

			JSONObject jobj1 = jsonObject.getJSONObject("MineRank");
			// A MineRank UserId of 0 means the user has no rank on this board, so myRank1 is left
			// unchanged and an encouragement message is shown instead.
			if (jobj1.getInt("UserId") != 0) {
				myRank1 = new ItemRank();
				myRank1.userid = jobj1.getInt("UserId");
				myRank1.number = jobj1.getString("CountFormat");
				myRank1.rank = jobj1.getInt("RankNum");
				myRank1.username = jobj1.getString("NickName");
				// Ranks 10 and above lose the place number. For example, number "85.5" and rank 3
				// in day mode give 你的昨日正确率是<font color='#00951c'>85.5</font>%，恭喜获得第<font
				// color='#00951c'>3</font>名。
				if (myRank1.rank <= 10)
					sState1 = "你的昨日正确率是<font color='" + color + "'>"
							+ myRank1.number + "</font>%，恭喜获得第<font color='"
							+ color + "'>" + myRank1.rank + "</font>名。";
				else
					sState1 = "你的昨日正确率是<font color='" + color + "'>"
							+ myRank1.number + "</font>%，继续努力。";
			} else {
				sState1 = "燃烧你的小宇宙，赶快去做题。";
			}

		} else if (tag == 10) {

			// Same as the tag 20 branch, except that for ranks above 10 the total-board message
			// still states the place number instead of only encouraging.
			JSONObject jobj = jsonObject.getJSONObject("MineRank");

			sSubject2 = jsonObject.getString("RankSubjectName");
			sGenerateDate2 = jsonObject.getString("GenerateDateFormat");
			mShareImage2 = jsonObject.getString("ShareImgUrl");
			if (jobj.getInt("UserId") != 0) {
				myRank2 = new ItemRank();
				myRank2.number = jobj.getString("CountFormat");
				myRank2.rank = jobj.getInt("RankNum");
				myRank2.userid = jobj.getInt("UserId");
				myRank2.username = jobj.getString("NickName");

				if (myRank2.rank <= 10)
					sState2 = "你的总正确率是<font color='" + color + "'>"
							+ myRank2.number + "</font>%，恭喜获得第<font color='"
							+ color + "'>" + myRank2.rank + "</font>名。";
				else
					sState2 = "你的总正确率是<font color='" + color + "'>"
							+ myRank2.number + "</font>%，当前排名第"
							+ myRank2.rank + "名。";
			} else {
				sState2 = "燃烧你的小宇宙，赶快去做题。";
			}
		}
		// RankList is read for every tag; rows carry PicUrl for the avatar, which the MineRank
		// entry does not read.
		JSONArray jsonArray = jsonObject.getJSONArray("RankList");

		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jobj = jsonArray.getJSONObject(i);
			ItemRank itemRank = new ItemRank();
			itemRank.number = jobj.getString("CountFormat");
			itemRank.rank = jobj.getInt("RankNum");
			itemRank.userid = jobj.getInt("UserId");
			itemRank.username = jobj.getString("NickName");
			itemRank.picurl = jobj.getString("PicUrl");
			listCache.add(itemRank);
		}
		return listCache;
	}

	private View mainView;

	@Override
	public void onStart() {
		super.onStart();
		// Sets the pager background each time the fragment starts, so it follows the night-mode
		// flag as it stands at that moment.
		if (ConfigExam.bNightMode) {
			mainView.findViewById(R.id.pager).setBackgroundResource(
					R.color.yj_mainbg_night);
		} else {
			mainView.findViewById(R.id.pager).setBackgroundResource(
					R.color.yj_mainbg_light);
		}
	}

	private ViewPager mViewPager;
	private List<View> listViews = null;

	/**
	 * Returns the share image URL of the visible page; it is null until that page's response has
	 * been parsed.
	 */
	public String getShareUrl() {
		return currentTag == 0 ? mShareImage1 : mShareImage2;
	}

	/**
	 * Binds ItemRank rows to list items and highlights the row whose rank equals the user's own
	 * rank, when that rank is nonzero and at most 10.
	 */
	private final class MyAdapter extends BaseAdapter {

		private List<ItemRank> list;
		ViewHolder holder = null;

		/**
		 * The user's own rank entry for this board, set together with the list; it is null when
		 * the response had no rank for the user.
		 */
		private ItemRank itemRankTag;

		public MyAdapter() {
			list = new ArrayList<ItemRank>();
		}

		/**
		 * Stores the list reference without copying it; the caller must call notifyDataSetChanged
		 * afterwards for the change to show.
		 */
		public void setList(List<ItemRank> list, ItemRank itemRank) {
			this.itemRankTag = itemRank;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		/**
		 * Returns the position rather than the ItemRank; getView reads rows from list directly.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// New rows are inflated according to the current night-mode flag; recycled rows keep
			// the layout they were inflated with.
			if (convertView == null) {
				if (ConfigExam.bNightMode) {
					convertView = inflater.inflate(R.layout.item_rank_night,
							null);
				} else {
					convertView = inflater.inflate(R.layout.item_rank, null);
				}
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.mBtnRank = (Button) convertView
						.findViewById(R.id.btn_rank);
				holder.viewLine = convertView.findViewById(R.id.view_line);
				holder.mTvName = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.mTvNumber = (TextView) convertView
						.findViewById(R.id.tv_number);
				holder.mTvLiang = (TextView) convertView
						.findViewById(R.id.tv_liang);
				holder.circularImage = (ImageView) convertView
						.findViewById(R.id.cover_user_photo);
				holder.mIvTag = (ImageView) convertView
						.findViewById(R.id.iv_arrow);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The rank number is shown as text on the button, and the percentage sign goes in its
			// own text view after the number.
			final ItemRank itemRank = list.get(position);
			holder.mBtnRank.setText(new StringBuilder(String
					.valueOf(itemRank.rank)).toString());
			holder.mTvName.setText(itemRank.username);
			holder.mIvTag.setVisibility(View.INVISIBLE);
			holder.mTvNumber.setText(new StringBuilder(String
					.valueOf(itemRank.number)).toString());
			holder.mTvLiang.setText("%");
			// Loads the avatar asynchronously through the application's shared image loader, with
			// Utils.optionshead as display options.
			ExamApplication.imageLoader.displayImage(itemRank.picurl,
					holder.circularImage, Utils.optionshead);
			// Ranks 1 to 5 get a graded colour for the side line and the rank text; every other
			// rank gets the default pair.
			if (ConfigExam.bNightMode) {
				switch (itemRank.rank) {
				case 1:
					holder.viewLine.setBackgroundColor(Color
							.parseColor("#058a47"));
					holder.mBtnRank.setTextColor(Color.parseColor("#058a47"));
					break;
				case 2:
					holder.viewLine.setBackgroundColor(Color
							.parseColor("#09732c"));
					holder.mBtnRank.setTextColor(Color.parseColor("#09732c"));
					break;
				case 3:
					holder.viewLine.setBackgroundColor(Color
							.parseColor("#075f17"));
					holder.mBtnRank.setTextColor(Color.parseColor("#075f17"));
					break;
				case 4:
					holder.viewLine.setBackgroundColor(Color
							.parseColor("#35570b"));
					holder.mBtnRank.setTextColor(Color.parseColor("#35570b"));
					break;
				case 5:
					holder.viewLine.setBackgroundColor(Color
							.parseColor("#3f4e08"));
					holder.mBtnRank.setTextColor(Color.parseColor("#3f4e08"));
					break;
				default:
					holder.viewLine.setBackgroundColor(Color
							.parseColor("#131c1c"));
					holder.mBtnRank.setTextColor(Color.parseColor("#666666"));
					break;
				}

				// The highlight matches by rank value, not by user id, so every row that shares
				// the user's rank is highlighted.
				if (itemRankTag != null && itemRankTag.rank != 0
						&& itemRankTag.rank <= 10)
					if (itemRank.rank == itemRankTag.rank) {
						// Ranks 1, 2 and 3 get their own medal background, and ranks 4 to 10 share
						// a common one; the rank text turns white over it.
						switch (itemRankTag.rank) {
						case 1:
							holder.mBtnRank
									.setBackgroundResource(R.drawable.rankxuejin);
							break;
						case 2:
							holder.mBtnRank
									.setBackgroundResource(R.drawable.rankxueyin);
							break;
						case 3:
							holder.mBtnRank
									.setBackgroundResource(R.drawable.rankxuetong);
							break;
						default:
							holder.mBtnRank
									.setBackgroundResource(R.drawable.rankxuenor);
							break;
						}
						holder.mTvName.setTextColor(Color.parseColor("#006e15"));
						holder.mTvNumber.setTextColor(Color
								.parseColor("#006e15"));
						holder.mTvLiang.setTextColor(Color
								.parseColor("#006e15"));
						holder.mBtnRank.setTextColor(Color
								.parseColor("#ffffff"));
					} else {
						// Every branch that does not highlight resets the text colours and clears
						// the button background, because a recycled view may still carry a
						// previous highlight.
						holder.mTvName.setTextColor(Color.parseColor("#666666"));
						holder.mTvNumber.setTextColor(Color
								.parseColor("#666666"));
						holder.mTvLiang.setTextColor(Color
								.parseColor("#a0a0a0"));
						holder.mBtnRank.setBackgroundColor(Color
								.parseColor("#00000000"));
					}
				else {
					holder.mTvName.setTextColor(Color.parseColor("#666666"));
					holder.mTvNumber.setTextColor(Color.parseColor("#666666"));
					holder.mTvLiang.setTextColor(Color.parseColor("#a0a0a0"));
					holder.mBtnRank.setBackgroundColor(Color
							.parseColor("#00000000"));
				}
			} else {
				// The day palette mirrors the night branch with lighter colours, and its highlight
				// colour #00951c matches the day value of color.
				switch (itemRank.rank) {
				case 1:
					holder.viewLine.setBackgroundColor(Color
							.parseColor("#006633"));
					holder.mBtnRank.setTextColor(Color.parseColor("#006633"));
					break;
				case 2:
					holder.viewLine.setBackgroundColor(Color
							.parseColor("#009933"));
					holder.mBtnRank.setTextColor(Color.parseColor("#009933"));
					break;
				case 3:
					holder.viewLine.setBackgroundColor(Color
							.parseColor("#2ec200"));
					holder.mBtnRank.setTextColor(Color.parseColor("#2ec200"));
					break;
				case 4:
					holder.viewLine.setBackgroundColor(Color
							.parseColor("#78d20e"));
					holder.mBtnRank.setTextColor(Color.parseColor("#78d20e"));
					break;
				case 5:
					holder.viewLine.setBackgroundColor(Color
							.parseColor("#abd20e"));
					holder.mBtnRank.setTextColor(Color.parseColor("#abd20e"));
					break;
				default:
					holder.viewLine.setBackgroundColor(Color
							.parseColor("#cccccc"));
					holder.mBtnRank.setTextColor(Color.parseColor("#a0a0a0"));
					break;
				}
				if (itemRankTag != null && itemRankTag.rank != 0
						&& itemRankTag.rank <= 10)
					if (itemRank.rank == itemRankTag.rank) {
						switch (itemRankTag.rank) {
						case 1:
							holder.mBtnRank
									.setBackgroundResource(R.drawable.rankxuejin);
							break;
						case 2:
							holder.mBtnRank
									.setBackgroundResource(R.drawable.rankxueyin);
							break;
						case 3:
							holder.mBtnRank
									.setBackgroundResource(R.drawable.rankxuetong);
							break;
						default:
							holder.mBtnRank
									.setBackgroundResource(R.drawable.rankxuenor);
							break;
						}

						holder.mTvName.setTextColor(Color.parseColor("#00951c"));
						holder.mTvNumber.setTextColor(Color
								.parseColor("#00951c"));
						holder.mTvLiang.setTextColor(Color.parseColor("#00951c"));
						holder.mBtnRank.setTextColor(Color
								.parseColor("#ffffff"));
					} else {
						holder.mTvName.setTextColor(Color.parseColor("#666666"));
						holder.mTvNumber.setTextColor(Color
								.parseColor("#666666"));
						holder.mTvLiang.setTextColor(Color
								.parseColor("#a0a0a0"));
						holder.mBtnRank.setBackgroundColor(Color
								.parseColor("#00000000"));
					}
				else {
					holder.mTvName.setTextColor(Color.parseColor("#666666"));
					holder.mTvNumber.setTextColor(Color.parseColor("#666666"));
					holder.mTvLiang.setTextColor(Color.parseColor("#a0a0a0"));
					holder.mBtnRank.setBackgroundColor(Color
							.parseColor("#00000000"));
				}
			}

			return convertView;
		}
	}

	/**
	 * Caches a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder {
		public TextView mTvName;
		public TextView mTvNumber;
		public TextView mTvLiang;
		public ImageView circularImage;
		public Button mBtnRank;
		public ImageView mIvTag;
		public View viewLine;
	}
}
