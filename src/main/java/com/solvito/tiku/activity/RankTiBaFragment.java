/*
 * Shows two ranking lists, daily (request tag 40) and total (tag 30), each on its own ViewPager
 * page with its own header and footer, using night or day layouts according to
 * ConfigExam.bNightMode. onCreateView builds the pages and finds every header and footer text
 * view. onActivityCreated then creates the adapters, shows a loading dialog and starts one
 * GetRankRunnable per tag. Each task downloads JSON, and parser fills the list, the user's own
 * rank, subject, date, share image and an HTML status line into fragment fields. A UI-thread
 * callback then pushes both lists into their adapters and refreshes the header and footer text.
 * currentTag follows the visible page so getShareUrl returns the matching share image.
 */
package com.solvito.tiku.activity;

import android.annotation.SuppressLint;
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
 * 排行榜
 */
public class RankTiBaFragment extends Fragment {

	private View mainView; // 对应的view
	private ListView listView1; // 每日答题
	private ListView listView2; // 总答题
	private TextView mTextTotal1, mTextEvery1, mTextTag1,mTextSubject1;
	private TextView mTextTotal2, mTextEvery2, mTextTag2,mTextSubject2;
	private View topView1, topView2;
	private View footerView1;
	private View footerView2;
	private List<ItemRank> list1 = null; // 每日答题
	private List<ItemRank> list2 = null; // 总答题
	/**
	 * The user's own entry per list; stays null when the response's MineRank has UserId 0, which
	 * the adapter treats as "no row to highlight".
	 */
	private ItemRank myRank1, myRank2;
	private MyAdapter adapter1 = null; // 每日答题
	private MyAdapter adapter2 = null; // 总答题
	/**
	 * 0 means the daily page, 1 the total page; set by page selection and by header clicks, read
	 * only by getShareUrl.
	 */
	private int currentTag = 0; // 两种
	private TextView mTextRankState1, mTextRankTime1;// 最底部的文字
	private TextView mTextRankState2, mTextRankTime2;// 最底部的文字
	/**
	 * Written by parser on a worker thread and shown in the footers on the UI thread; stay empty
	 * until a response for that tag parses.
	 */
	private String sGenerateDate1 = "", sGenerateDate2 = "";
	/**
	 * HTML markup built by parser with the highlight color, rendered through Html.fromHtml.
	 */
	private String sState1 = "", sState2 = "";
	/**
	 * Reassigned in onCreateView, which runs before any parse, so the status text uses the night
	 * or day highlight.
	 */
	private String color = "#fd4646";// 默认白天模式下颜色
	private MyDialog myDialog = null;
	private ViewPager mViewPager = null;
	private List<View> listViews = null;
	private View view1, view2;
	private LayoutInflater inflater;
	/**
	 * Share image URLs from each response; null until that tag's response parses, so getShareUrl
	 * can return null.
	 */
	private String mShareImage1;
	private String mShareImage2;
	private String sSubject1,sSubject2;

	private Activity mainActivity;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mainActivity = getActivity();
		adapter1 = new MyAdapter();
		adapter2 = new MyAdapter();
		// Both lists start empty so the first callback, which hands both lists to the adapters,
		// never passes null while the other download is still running.
		list1 = new ArrayList<ItemRank>();
		list2 = new ArrayList<ItemRank>();
		listView1.setAdapter(adapter1);
		listView2.setAdapter(adapter2);
		myDialog = new MyDialog(mainActivity, R.style.dialog, true);
		myDialog.setTextTip("正在加载");
		// Closed by whichever task finishes first, whether it succeeds or fails.
		myDialog.show();
		// The tag picks the parser branch and is formatted into the request URL.
		Utils.executeTask(new GetRankRunnable(40));
		Utils.executeTask(new GetRankRunnable(30));
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.rank_tiba, null);
		// Must be set before parser builds the status strings, which embed it.
		if (ConfigExam.bNightMode) {
			color = "#d13838";
		} else {
			color = "#fd4646";
		}
		this.inflater = inflater;
		mViewPager = (ViewPager) mainView.findViewById(R.id.pager);
		listViews = new ArrayList<View>();
		// Each page, header and footer is inflated separately because a view can have only one
		// parent.
		if (ConfigExam.bNightMode) {
			view1 = inflater.inflate(R.layout.rank_list_night, null);
			view2 = inflater.inflate(R.layout.rank_list_night, null);
		} else {
			view1 = inflater.inflate(R.layout.rank_list, null);
			view2 = inflater.inflate(R.layout.rank_list, null);
		}
		view1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		listView1 = (ListView) view1.findViewById(R.id.list_rank);
		listView2 = (ListView) view2.findViewById(R.id.list_rank);
		if (ConfigExam.bNightMode) {
			footerView1 = inflater.inflate(R.layout.rank_footer_night, null);
			footerView2 = inflater.inflate(R.layout.rank_footer_night, null);
		} else {
			footerView1 = inflater.inflate(R.layout.rank_footer, null);
			footerView2 = inflater.inflate(R.layout.rank_footer, null);
		}
		view2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		listViews.add(view1);
		listViews.add(view2);
		// instantiateItem re-adds a pre-inflated page and returns the view itself as the key, so
		// isViewFromObject compares by identity; destroyItem only detaches it, and listViews keeps
		// it for reuse.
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
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Keeps currentTag in step with swipes as well as header clicks.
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
			topView1 = inflater.inflate(R.layout.rank_head_night, null);
			topView2 = inflater.inflate(R.layout.rank_head_night, null);
		} else {
			topView1 = inflater.inflate(R.layout.rank_head, null);
			topView2 = inflater.inflate(R.layout.rank_head, null);
		}
		// 脚，两个排行榜不同的底部显示时间与底部文字
		mTextRankState1 = (TextView) footerView1.findViewById(R.id.rank_state);
		mTextRankTime1 = (TextView) footerView1.findViewById(R.id.rank_time);
		// 头部区域
		mTextTotal1 = (TextView) topView1.findViewById(R.id.tv_totaltirank);
		mTextEvery1 = (TextView) topView1.findViewById(R.id.tv_everytirank);
		mTextTag1 = (TextView) topView1.findViewById(R.id.tv_currentag);
		mTextSubject1 = (TextView) topView1.findViewById(R.id.tv_tag1);


		// 脚，两个排行榜不同的底部显示时间与底部文字
		mTextRankState2 = (TextView) footerView2.findViewById(R.id.rank_state);
		mTextRankTime2 = (TextView) footerView2.findViewById(R.id.rank_time);
		// 头部区域
		mTextTotal2 = (TextView) topView2.findViewById(R.id.tv_totaltirank);
		mTextEvery2 = (TextView) topView2.findViewById(R.id.tv_everytirank);
		mTextTag2 = (TextView) topView2.findViewById(R.id.tv_currentag);
		mTextSubject2 = (TextView) topView2.findViewById(R.id.tv_tag1);

		// Headers are added here, before onActivityCreated sets the adapters.
		listView1.addHeaderView(topView1);
		listView2.addHeaderView(topView2);
		// The daily footer scrolls with the list rows, while the total footer sits in the page's
		// container_root layout outside the list.
		listView1.addFooterView(footerView1);
		((LinearLayout) (view2.findViewById(R.id.container_root))).addView(footerView2);
		// Each header shows only the control for the other page: the daily page shows the total
		// control and the total page shows the daily control.
		mTextEvery1.setVisibility(View.GONE);
		mTextTotal1.setVisibility(View.VISIBLE);
		mTextEvery2.setVisibility(View.VISIBLE);
		mTextTotal2.setVisibility(View.GONE);
		mTextTag1.setText("每日答题量");
		mTextTag2.setText("总答题量");
		// 点击每日答题
		mTextEvery2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentTag = 0;
				mViewPager.setCurrentItem(0);
			}
		});
		// 点击总答题
		mTextTotal1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentTag = 1;
				mViewPager.setCurrentItem(1);
			}
		});

		return mainView;
	}

	/**
	 * Throws if the content is not valid JSON or a required key is missing, and the caller treats
	 * that as a failed load. Besides returning the rows, it writes the subject, date, share image,
	 * own rank and status line for its tag as side effects. A tag other than 40 or 30 skips those
	 * fields but still parses RankList.
	 */
	public List<ItemRank> parser(String content,int tag) throws Exception {
		ItemRank itemRank = null;
		List<ItemRank> listCache = new ArrayList<ItemRank>();
		JSONObject jsonObject = new JSONObject(content);
		JSONArray jsonArray;
		JSONObject jobj;

		if (tag == 40) { // 每日
			sSubject1 = jsonObject.getString("RankSubjectName");
			sGenerateDate1 = jsonObject.getString("GenerateDateFormat");
			JSONObject jobj1 = jsonObject.getJSONObject("MineRank");
			mShareImage1 = jsonObject.getString("ShareImgUrl");
			// UserId 0 means the user has no own entry, so the encouragement text is shown
			// instead.
			if (jobj1.getInt("UserId") != 0) {
				myRank1 = new ItemRank();
				myRank1.userid = jobj1.getInt("UserId");
				myRank1.number = jobj1.getString("CountFormat");
				myRank1.rank = jobj1.getInt("RankNum");
				myRank1.username = jobj1.getString("NickName");
				// Top 10 uses the same threshold as the adapter highlight. For example, rank 3
				// with CountFormat "120" in day mode wraps both 120 and 3 in font color #fd4646,
				// while rank 11 shows only the count and an encouraging ending.
				if (myRank1.rank <= 10) {
					sState1 = "你的昨日答题量是" + "<font color='" + color
							+ "'>" + myRank1.number + "</font>"
							+ "道，恭喜获得第" + "<font color='" + color
							+ "'>" + myRank1.rank + "</font>" + "名。";
				} else {
					sState1 = "你的昨日答题量是" + "<font color='" + color
							+ "'>" + myRank1.number
							+ "</font>" + "道，继续努力。";
				}
			} else {
				sState1 = "燃烧你的小宇宙，赶快去做题。";

			}
		} else if (tag == 30) {// 总量
			jobj = jsonObject.getJSONObject("MineRank");
			sSubject2 = jsonObject.getString("RankSubjectName");
			sGenerateDate2 = jsonObject.getString("GenerateDateFormat");
			mShareImage2 = jsonObject.getString("ShareImgUrl");
			if (jobj.getInt("UserId") != 0) {
				myRank2 = new ItemRank();
				myRank2.number = jobj.getString("CountFormat");
				myRank2.rank = jobj.getInt("RankNum");
				myRank2.userid = jobj.getInt("UserId");
				myRank2.username = jobj.getString("NickName");
				if (myRank2.rank <= 10) {
					sState2 = "你的总答题量是" + "<font color='" + color + "'>"
							+ myRank2.number + "</font>" + "道，恭喜获得第"
							+ "<font color='" + color + "'>" + myRank2.rank
							+ "</font>" + "名。";
				} else {
					// Above the top 10, the total list still states the rank, but as plain text
					// without the highlight color.
					sState2 = "你的总答题量是" + "<font color='" + color + "'>"
							+ myRank2.number + "</font>" + "道，当前排名第"
							+ myRank2.rank + "名。";
				}
			}else{
				sState2 = "燃烧你的小宇宙，赶快去做题。";
			}
		}

		// Only the list rows carry PicUrl; the own-rank object does not read it.
		jsonArray = jsonObject.getJSONArray("RankList");
		for (int i = 0; i < jsonArray.length(); i++) {
			jobj = jsonArray.getJSONObject(i);
			itemRank = new ItemRank();
			itemRank.number = jobj.getString("CountFormat");
			itemRank.rank = jobj.getInt("RankNum");
			itemRank.userid = jobj.getInt("UserId");
			itemRank.username = jobj.getString("NickName");
			itemRank.picurl = jobj.getString("PicUrl");
			listCache.add(itemRank);
		}
		return listCache;

	}

	@Override
	public void onStart() {
		super.onStart();
		if (ConfigExam.bNightMode) {
			mainView.findViewById(R.id.pager).setBackgroundResource(R.color.yj_mainbg_night);
		} else {
			mainView.findViewById(R.id.pager).setBackgroundResource(R.color.yj_mainbg_light);
		}
	}

	class GetRankRunnable implements Runnable {
		/**
		 * 40 for the daily list, 30 for the total list.
		 */
		int tag;

		public GetRankRunnable(int tag) {
			this.tag = tag;
		}

		@Override
		public void run() {
			// Checked once before the request. Both UI callbacks check isAdded() again, so a
			// fragment detached while the download runs is left untouched.
			if(isAdded()) {
				// getString needs an attached fragment, so the URL is built only after the isAdded
				// check.
				String url = getTextBookURL();
				try {
					HttpDownload downloader = new HttpDownload(url);
					String content = downloader.getContent();
					// parser writes the shared fields from this worker thread, and the UI callback
					// below reads them afterwards.
					List<ItemRank> listCache = parser(content, tag);
					// Only this tag's list is replaced. The callback still refreshes both
					// adapters, with the other list holding either its earlier result or the
					// initial empty list.
					if (tag == 40) {
						list1 = listCache;
					} else if (tag == 30) {
						list2 = listCache;
					}
					mainActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!isAdded()) {
								return;
							}
							// A null own rank passed to the adapter means no row is highlighted.
							adapter1.setList(list1, myRank1);
							adapter2.setList(list2, myRank2);
							adapter1.notifyDataSetChanged();
							adapter2.notifyDataSetChanged();
							mTextSubject1.setText(sSubject1);
							mTextSubject2.setText(sSubject2);
							myDialog.dismiss();
							mTextRankTime1.setText(sGenerateDate1);
							mTextRankState1.setText(Html.fromHtml(sState1));

							mTextRankTime2.setText(sGenerateDate2);
							mTextRankState2.setText(Html.fromHtml(sState2));
						}
					});
				} catch (Exception e) {
					// Any failure in download or parsing shows a toast and closes the dialog,
					// leaving the lists as they were.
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

		private String getTextBookURL() {
			// The string resource is a format pattern that takes the tag as its argument.
			return String.format(getString(R.string.url_rank_tag), tag);
		}
	}

	// 适配器
	private final class MyAdapter extends BaseAdapter {
		/**
		 * setList replaces this reference with the caller's list rather than copying it.
		 */
		private List<ItemRank> list = new ArrayList<ItemRank>();
		private ItemRank itemRankTag;
		/**
		 * Shared across calls but only meaningful within a single getView.
		 */
		ViewHolder holder = null;

		public void setList(List<ItemRank> list, ItemRank itemRank) {
			itemRankTag = itemRank;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the ItemRank.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				if (ConfigExam.bNightMode) {
					convertView = inflater.inflate(R.layout.item_rank_night,
							null);
				} else {
					convertView = inflater.inflate(R.layout.item_rank, null);
				}
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.mBtnRank = (Button) convertView.findViewById(R.id.btn_rank);
				holder.viewLine = convertView.findViewById(R.id.view_line);
				holder.mTvName = (TextView) convertView.findViewById(R.id.tv_name);
				holder.mTvNumber = (TextView) convertView.findViewById(R.id.tv_number);
				holder.mTvLiang = (TextView) convertView.findViewById(R.id.tv_liang);
				holder.circularImage = (ImageView) convertView.findViewById(R.id.cover_user_photo);
				holder.mIvTag = (ImageView) convertView.findViewById(R.id.iv_arrow);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ItemRank itemRank = list.get(position);

			holder.mBtnRank.setText(itemRank.rank + "");
			holder.mTvName.setText(itemRank.username);
			holder.mTvNumber.setText("" + itemRank.number);
			holder.mIvTag.setVisibility(View.INVISIBLE);

			ExamApplication.imageLoader.displayImage(itemRank.picurl, holder.circularImage, Utils.optionshead);

			if (ConfigExam.bNightMode) {

				// Ranks 1 to 5 each get their own line and number color, and every other rank gets
				// the gray default.
				switch (itemRank.rank) {
				case 1:
					holder.viewLine.setBackgroundColor(Color.parseColor("#bf000f"));
					holder.mBtnRank.setTextColor(Color.parseColor("#bf000f"));
					break;
				case 2:
					holder.viewLine.setBackgroundColor(Color.parseColor("#cc2900"));
					holder.mBtnRank.setTextColor(Color.parseColor("#cc2900"));
					break;
				case 3:
					holder.viewLine.setBackgroundColor(Color.parseColor("#b34700"));
					holder.mBtnRank.setTextColor(Color.parseColor("#b34700"));
					break;
				case 4:
					holder.viewLine.setBackgroundColor(Color.parseColor("#a96500"));
					holder.mBtnRank.setTextColor(Color.parseColor("#a96500"));
					break;
				case 5:
					holder.viewLine.setBackgroundColor(Color.parseColor("#9b7c00"));
					holder.mBtnRank.setTextColor(Color.parseColor("#9b7c00"));
					break;
				default:
					holder.viewLine.setBackgroundColor(Color.parseColor("#131c1c"));
					holder.mBtnRank.setTextColor(Color.parseColor("#666666"));
					break;
				}

				// The user's row is found by matching rank numbers, only when the own rank is
				// between 1 and 10. For example, own rank 2 gives the row ranked 2 the tikuyin
				// background, red name, number and unit, and white rank text. Own rank 12
				// highlights no row. If two rows share the matching rank, both are highlighted.
				if (itemRankTag != null && itemRankTag.rank != 0 && itemRankTag.rank <= 10) {
					if(itemRank.rank == itemRankTag.rank) {
						switch (itemRankTag.rank) {
							case 1:
								holder.mBtnRank.setBackgroundResource(R.drawable.tikujin);
								break;
							case 2:
								holder.mBtnRank.setBackgroundResource(R.drawable.tikuyin);
								break;
							case 3:
								holder.mBtnRank.setBackgroundResource(R.drawable.tikutong);
								break;
							default:
								holder.mBtnRank.setBackgroundResource(R.drawable.tikunor);
								break;
						}
						holder.mTvName.setTextColor(Color.parseColor("#d13838"));
						holder.mTvNumber.setTextColor(Color.parseColor("#d13838"));
						holder.mTvLiang.setTextColor(Color.parseColor("#d13838"));

						holder.mBtnRank.setTextColor(Color.parseColor("#ffffff"));
					}else{
						holder.mTvName.setTextColor(Color.parseColor("#666666"));
						holder.mTvNumber.setTextColor(Color.parseColor("#666666"));
						holder.mTvLiang.setTextColor(Color.parseColor("#a0a0a0"));
						holder.mBtnRank.setBackgroundColor(Color.parseColor("#00000000"));
					}
				}else{
					holder.mTvName.setTextColor(Color.parseColor("#666666"));
					holder.mTvNumber.setTextColor(Color.parseColor("#666666"));
					holder.mTvLiang.setTextColor(Color.parseColor("#a0a0a0"));
					holder.mBtnRank.setBackgroundColor(Color.parseColor("#00000000"));
				}
			} else {
				// Day mode follows the same structure as night mode, with brighter rank colors and
				// #fd4646 as the highlight.
				switch (itemRank.rank) {
				case 1:
					holder.viewLine.setBackgroundColor(Color.parseColor("#ff0000"));
					holder.mBtnRank.setTextColor(Color.parseColor("#ff0000"));
					break;
				case 2:
					holder.viewLine.setBackgroundColor(Color.parseColor("#ff3300"));
					holder.mBtnRank.setTextColor(Color.parseColor("#ff3300"));
					break;
				case 3:
					holder.viewLine.setBackgroundColor(Color.parseColor("#ff6600"));
					holder.mBtnRank.setTextColor(Color.parseColor("#ff6600"));
					break;
				case 4:
					holder.viewLine.setBackgroundColor(Color.parseColor("#ff9900"));
					holder.mBtnRank.setTextColor(Color.parseColor("#ff9900"));
					break;
				case 5:
					holder.viewLine.setBackgroundColor(Color.parseColor("#ffcc00"));
					holder.mBtnRank.setTextColor(Color.parseColor("#ffcc00"));
					break;
				default:
					holder.viewLine.setBackgroundColor(Color.parseColor("#cccccc"));
					holder.mBtnRank.setTextColor(Color.parseColor("#a0a0a0"));
					break;
				}

				if (itemRankTag != null && itemRankTag.rank != 0 && itemRankTag.rank <= 10 ) {
					if(itemRank.rank == itemRankTag.rank) {
						switch (itemRankTag.rank) {
							case 1:
								holder.mBtnRank.setBackgroundResource(R.drawable.tikujin);
								break;
							case 2:
								holder.mBtnRank.setBackgroundResource(R.drawable.tikuyin);
								break;
							case 3:
								holder.mBtnRank.setBackgroundResource(R.drawable.tikutong);
								break;
							default:
								holder.mBtnRank.setBackgroundResource(R.drawable.tikunor);
								break;
						}
						holder.mTvName.setTextColor(Color.parseColor("#fd4646"));
						holder.mTvNumber.setTextColor(Color.parseColor("#fd4646"));
						holder.mTvLiang.setTextColor(Color.parseColor("#fd4646"));

						holder.mBtnRank.setTextColor(Color.parseColor("#ffffff"));
					}else{
						holder.mTvName.setTextColor(Color.parseColor("#666666"));
						holder.mTvNumber.setTextColor(Color.parseColor("#666666"));
						holder.mTvLiang.setTextColor(Color.parseColor("#a0a0a0"));
						holder.mBtnRank.setBackgroundColor(Color.parseColor("#00000000"));

					}

				}else{
					holder.mTvName.setTextColor(Color.parseColor("#666666"));
					holder.mTvNumber.setTextColor(Color.parseColor("#666666"));
					holder.mTvLiang.setTextColor(Color.parseColor("#a0a0a0"));
					holder.mBtnRank.setBackgroundColor(Color.parseColor("#00000000"));
				}
			}
			return convertView;
		}
	}

	/**
	 * Caches a row's child views so getView avoids repeated findViewById calls on recycled rows.
	 */
	class ViewHolder {
		public TextView mTvName;
		public TextView mTvNumber;
		public TextView mTvLiang;
		public Button mBtnRank;
		public View viewLine;
		public ImageView circularImage;
		public ImageView mIvTag;
	}

	/**
	 * Picks the share image of the visible page; null if that page's data has not loaded yet.
	 */
	public String getShareUrl() {
		return currentTag == 0 ? mShareImage1 : mShareImage2;
	}
}
