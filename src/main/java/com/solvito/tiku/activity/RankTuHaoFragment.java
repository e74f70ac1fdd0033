/*
 * Shows a money leaderboard for users, with a summary of the viewer's own total and rank.
 * onCreateView inflates the layout and wires two click targets, and onActivityCreated then adds a
 * header, attaches MyAdapter, shows a loading dialog and hands a GetRankRunnable to
 * Utils.executeTask. The runnable downloads JSON, and parser fills the list and the shared fields
 * myRank, sState, sElseMoney and mShareImage; the UI thread then pushes them into the adapter and
 * the summary views. Row taps and the own-bonus area pass a Bundle to the host activity's start
 * method. onCreateView must run first, because it sets inflater and mListView.
 */
package com.solvito.tiku.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.ItemRank;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;
import com.solvito.tiku.view.MyToast;
import com.solvito.zhaobiao.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 排行榜土豪界面
 */
public class RankTuHaoFragment extends Fragment {
	private View mainView;
	private ListView mListView;

	private LayoutInflater inflater;
	private MyAdapter adapter;
	protected MyDialog myDialog;

	private LuckyRankActivity mainActivity;
	private String sSubject;
	/**
	 * Set by parser only when MineRank has a non-zero UserId, so it stays null until such a
	 * response arrives, and the click handler checks for null.
	 */
	private ItemRank myRank;

	private List<ItemRank> list;
	/**
	 * Colour placed in the font tags of the HTML string that parser builds in sState.
	 */
	private String color = "#ff3333";

	private TextView mTextRankState;
	private TextView mTextElseMoney;
	/**
	 * Written by parser on the worker side and read on the UI thread only after parser has
	 * returned.
	 */
	private String sState, sElseMoney;
	private String mShareImage;
	private String sGenerateDate;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mainActivity = (LuckyRankActivity) getActivity();
		View topView = inflater.inflate(R.layout.head_lucky, null);
		((ImageView)topView.findViewById(R.id.tv_lucky)).setBackgroundResource(R.drawable.tuhao_tag);
		// The header is added as not selectable and occupies list position 0, so every data row's
		// position is one higher than its index in list.
		mListView.addHeaderView(topView, null, false);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the header; for example, position 3 maps to list.get(2).
				if (position != 0) {
					ItemRank itemRankTmp = list.get(position - 1);
					Bundle bundle = new Bundle();
					// The viewer's own row opens with the same bundle as the ll_mybonus click
					// (userid 0, bIsMyBonus true); any other row passes that user's id.
					if (myRank != null && itemRankTmp.userid == myRank.userid) {
						bundle.putBoolean("bIsMyBonus", true);
						bundle.putInt("userid", 0);
						bundle.putInt("tag", 1);
					} else {
						bundle.putBoolean("bIsMyBonus", false);
						bundle.putInt("userid", itemRankTmp.userid);
						bundle.putInt("tag", 1);
					}
					mainActivity.start(bundle);
				}
			}
		});
		adapter = new MyAdapter();
		mListView.setAdapter(adapter);
		myDialog = new MyDialog(mainActivity, R.style.dialog, true);
		myDialog.setTextTip("正在加载");
		myDialog.show();
		// The value 50 becomes the tag placeholder in the request URL and is also passed to
		// parser.
		Utils.executeTask(new GetRankRunnable(50));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		// The inflater is kept because onActivityCreated and MyAdapter.getView inflate views
		// later.
		mainView = inflater.inflate(R.layout.ranklucky_list, null);
		mListView = (ListView) mainView.findViewById(R.id.list_rank);
		mTextRankState = (TextView) mainView.findViewById(R.id.tv_luckystate);
		mTextElseMoney = (TextView) mainView.findViewById(R.id.tv_luckyelsemoney);
		mainView.findViewById(R.id.ll_mybonus).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("userid", 0);
				bundle.putBoolean("bIsMyBonus", true);
				bundle.putInt("tag", 1);
				mainActivity.start(bundle);
			}
		});
		mainView.findViewById(R.id.tv_gotomoney).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the host activity with a custom exit animation.
				mainActivity.finish();
				mainActivity.overridePendingTransition(R.anim.animation, R.anim.animation_right_out);
			}
		});
		return mainView;
	}

	class GetRankRunnable implements Runnable {
		int tag;

		public GetRankRunnable(int tag) {
			this.tag = tag;
		}

		@Override
		public void run() {
			// Skips the work when the fragment is detached, since getString in getTextBookURL and
			// the views need an attached fragment.
			if(RankTuHaoFragment.this.isAdded()){
				String url = getTextBookURL();
				try {
					HttpDownload downloader = new HttpDownload(url);
					String sRet = downloader.getContent();
					List<ItemRank> listCache = parser(sRet, tag);
					// The fragment-level list is replaced before posting, so the row click handler
					// and the adapter see the same list object.
					list = listCache;
					mainActivity.runOnUiThread(new Runnable() {
						public void run() {
							adapter.setList(list, myRank);
							adapter.notifyDataSetChanged();
							myDialog.dismiss();
							mTextRankState.setText(Html.fromHtml(sState));
							// An empty sElseMoney, which parser sets when there is no own rank or
							// no spare money, hides the line.
							if (!"".equals(sElseMoney)) {
								mTextElseMoney.setText(sElseMoney);
								mTextElseMoney.setVisibility(View.VISIBLE);
							} else {
								mTextElseMoney.setVisibility(View.GONE);
							}
						}
					});
				} catch (Exception e) {
					// A download error, a missing JSON key or an unparsable amount all end here;
					// isAdded is checked again because the fragment may have been detached while
					// the request ran.
					mainActivity.runOnUiThread(new Runnable() {
						public void run() {
							if(RankTuHaoFragment.this.isAdded()){
								MyToast.show(getActivity(), "加载失败", 0);
								myDialog.dismiss();
							}
						}});
					e.printStackTrace();
				}
			}
		}

		private String getTextBookURL() {
			// The tag fills the placeholder in the url_ranklucky_tag string resource.
			return String.format(getString(R.string.url_ranklucky_tag), tag);
		}
	}

	/**
	 * getString, getInt and getJSONObject throw on a missing key, and the exception reaches the
	 * catch in GetRankRunnable.run, which shows the failure toast.
	 */
	public List<ItemRank> parser(String json,int tag) throws Exception {
		List<ItemRank> listCache = new ArrayList<ItemRank>();
		JSONObject jsonObject = new JSONObject(json);
		sSubject = jsonObject.getString("RankSubjectName");
		mShareImage = jsonObject.getString("ShareImgUrl");
		JSONObject jobj = jsonObject.getJSONObject("MineRank");
		// A UserId of 0 in MineRank means the viewer has no entry, and a fixed slogan is shown
		// instead.
		if (jobj.getInt("UserId") != 0) {
			myRank = new ItemRank();
			myRank.userid = jobj.getInt("UserId");
			myRank.number = jobj.getString("MoneyFormat");
			myRank.rank = jobj.getInt("RankNum");
			myRank.username = jobj.getString("NickName");
			myRank.elsemoney = jobj.getString("UserMoneyFormat");
			// The formatted strings are compared as floats. With number "20.00" and elsemoney
			// "12.00", the difference is 8, so the text becomes "可用：12.00元。". With equal values,
			// the difference is below 0.0001 and the line is hidden. A non-numeric string throws
			// NumberFormatException.
			if(Float.parseFloat(myRank.number)-Float.parseFloat(myRank.elsemoney)<0.0001){
				sElseMoney = "";
			}else{
				sElseMoney = "可用："+myRank.elsemoney+"元。";
			} 
			
			// For example, number "20.00" and rank 7 give the total and the rank, each wrapped in
			// a red font tag, for Html.fromHtml to render.
			sState = "我的累计：<font color='"+color+"'>" + myRank.number +"</font>元"
					+ "     " + "位列：<font color='"+color+"'>" + myRank.rank + "</font>名";
		} else {
			sState =  "有钱就是任性，没钱寸步难行。";
			sElseMoney = "";
		}
		// Rows are kept in the order the server sends them; the displayed rank comes from RankNum,
		// not from the row's position.
		JSONArray jsonArray = jsonObject.getJSONArray("RankList");
		for (int i = 0; i < jsonArray.length(); i++) {
			jobj = jsonArray.getJSONObject(i);
			ItemRank item = new ItemRank();
			item.number = jobj.getString("MoneyFormat");
			item.rank = jobj.getInt("RankNum");
			item.userid = jobj.getInt("UserId");
			item.username = jobj.getString("NickName");
			item.picurl = jobj.getString("PicUrl");
			listCache.add(item);
		}
		return listCache;
	}

	/**
	 * Holds its own list reference, replaced by setList; getCount returns 0 until the first
	 * successful load.
	 */
	private final class MyAdapter extends BaseAdapter {
		private List<ItemRank> list = new ArrayList<ItemRank>();
		ViewHolder holder = null;
		private ItemRank itemRankTag;

		public void setList(List<ItemRank> list, ItemRank itemRankTag) {
			this.itemRankTag = itemRankTag;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the ItemRank, so callers look rows up in
			// list instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row reuses the ViewHolder stored in its tag, which avoids repeated
			// findViewById calls.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_rank, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.mBtnRank = (Button) convertView.findViewById(R.id.btn_rank);
				holder.viewLine = convertView.findViewById(R.id.view_line);
				holder.mTvName = (TextView) convertView.findViewById(R.id.tv_name);
				holder.mTvNumber = (TextView) convertView.findViewById(R.id.tv_number);
				holder.mTvLiang = (TextView) convertView.findViewById(R.id.tv_liang);
				holder.circularImage = (ImageView) convertView.findViewById(R.id.cover_user_photo);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ItemRank rankItem = list.get(position);
			holder.mTvName.setText(rankItem.username);
			holder.mTvNumber.setText("" + rankItem.number);
			holder.mTvLiang.setText("元");
			ExamApplication.imageLoader.displayImage(rankItem.picurl, holder.circularImage, Utils.optionshead);
			// Every style is reset before the switch, because a recycled row may still carry a
			// top-three background or colour.
			holder.viewLine.setVisibility(View.GONE);
			holder.mBtnRank.setTextSize(20);
			holder.mBtnRank.setText(rankItem.rank + "");
			ViewGroup.LayoutParams params = holder.mBtnRank.getLayoutParams();
			params.width = Utils.dip2px(mainActivity, 30);
			params.height = Utils.dip2px(mainActivity, 30);
			holder.mBtnRank.setLayoutParams(params);
			holder.mBtnRank.setTextColor(Color.parseColor("#a0a0a0"));
			holder.mTvName.setTextColor(Color.parseColor("#666666"));
			holder.mTvNumber.setTextColor(Color.parseColor("#666666"));
			holder.mTvLiang.setTextColor(Color.parseColor("#a0a0a0"));
			// Ranks 1 to 3 get medal drawables and their own text colours; every other rank gets a
			// transparent background.
			switch (rankItem.rank) {
			case 1:
				holder.mBtnRank.setBackgroundResource(R.drawable.lucky_first);
				holder.mBtnRank.setTextColor(Color.parseColor("#d3a142"));
				break;
			case 2:
				holder.mBtnRank.setBackgroundResource(R.drawable.lucky_second);
				holder.mBtnRank.setTextColor(Color.parseColor("#a0a0a0"));
				break;
			case 3:
				holder.mBtnRank.setBackgroundResource(R.drawable.lucky_third);
				holder.mBtnRank.setTextColor(Color.parseColor("#aa895a"));
				break;
			default:
				holder.mBtnRank.setTextColor(Color.parseColor("#a0a0a0"));
				holder.mBtnRank.setBackgroundColor(Color.parseColor("#00000000"));
				break;
			}
			return convertView;
		}
	}

	class ViewHolder {
		public Button mBtnRank;
		public TextView mTvName;
		public TextView mTvNumber;
		public TextView mTvLiang;
		public View viewLine;
		public ImageView circularImage;
	}

	/**
	 * Returns the ShareImgUrl from the last successful parse, or null before one has completed.
	 */
	public String getShareUrl() {
		return mShareImage;
	}
}
