/*
 * Shows either a user's award record or, when launched with "bIsMyBonus", the signed-in user's
 * wallet of awards and coupons. onCreate binds the views, and initData reads the intent extras,
 * shows a loading dialog and starts GetRankRunnable on a background task. That runnable downloads
 * one JSON response, builds both lists with parser and parser1, then on the UI thread fills the
 * header, switches between the empty and list layouts, refreshes both adapters and dismisses the
 * dialog. parser also stores shareImage and cBonus; onClickShare later uses shareImage to download
 * a picture in GetShareRunnable and hand it to ShareUtils.
 */
package com.solvito.tiku.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.json.Bonus;
import com.solvito.tiku.json.Coupon;
import com.solvito.tiku.util.ConfigExam;
import com.solvito.tiku.util.IntentUtil;
import com.solvito.tiku.util.ShareUtils;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;
import com.solvito.tiku.view.MyListView;
import com.solvito.tiku.view.MyToast;
import com.solvito.zhaobiao.R;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BonusRecordActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Shown while the share picture downloads; GetShareRunnable dismisses it on success, on a null
	 * decode and on failure.
	 */
	private MyDialog mShereDialog;
	private CheckedTextView mTitleBar, mShare;
	private CheckedTextView checkZhenti;
	private View mTitleLayout;

	private MyListView mListBonus, mListCoupon;

	private BonusAdapter adapter;
	private CouponAdapter adaptercoupon;
	/**
	 * Replaced wholesale by GetRankRunnable after a successful parse; BonusAdapter reads it by
	 * position.
	 */
	private List<Bonus> list; // 数据列表
	private List<Coupon> listCoupons; // 数据列表
	private LayoutInflater inflater;

	private MyDialog myDialog; // 通用的全屏旋转
	/**
	 * Read from the launching intent; it picks the title, which views stay visible and which URL
	 * getTextBookURL builds.
	 */
	private boolean bIsMyBonus = false;
	private LinearLayout mLinearEarn, mLinearList, mContainLin; // 空记录，获奖记录列表
	private TextView mTvNickName, mTvElseMoney; // 昵称，剩余红包
	private ImageView mIvHead, mIvLoading;
	private Bitmap bitmap;
	/**
	 * Header data filled by parser from the "MineRank" object; the UI runnable reads it only after
	 * parsing has succeeded.
	 */
	public Bonus cBonus;
	public int userId;

	private Bitmap viewBitmap;
	/**
	 * Stays empty until parser stores "ShareImgUrl"; onClickShare refuses to share while it is
	 * empty.
	 */
	private String shareImage = "", contentStr;
	private TextView mTvUserProtocal, mTvHuoJiangTag;
	private AnimationDrawable background;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bonusrecord);
		findViewById();// 初始化组件
		initData();
	}

	private void findViewById() {
		mTitleBar = (CheckedTextView) findViewById(R.id.title_bar);
		mTitleLayout = findViewById(R.id.title_layout);
		checkZhenti = (CheckedTextView) findViewById(R.id.checked_left);
		checkZhenti.setOnClickListener(this);

		mListBonus = (MyListView) findViewById(R.id.list_bonus);
		mListCoupon = (MyListView) findViewById(R.id.list_coupons);
		mIvHead = (ImageView) findViewById(R.id.record_head);
		mTvNickName = (TextView) findViewById(R.id.record_nickname);
		mTvElseMoney = (TextView) findViewById(R.id.record_elsemoney);
		mIvLoading = (ImageView) findViewById(R.id.iv_loading);
		
		// Night mode only changes which loading drawable is used as the spinner background.
		if (ConfigExam.bNightMode) {
			mIvLoading.setBackgroundResource(R.drawable.loading_night);
		} else {
			mIvLoading.setBackgroundResource(R.drawable.loading);
		}
			
		// The cast needs the chosen background resource to be an animation drawable, or it throws
		// ClassCastException.
		background = (AnimationDrawable) mIvLoading.getBackground();
		
		mLinearEarn = (LinearLayout) findViewById(R.id.ll_gotoearn);
		mLinearList = (LinearLayout) findViewById(R.id.ll_list_item);
		mShare = (CheckedTextView) findViewById(R.id.checked_share);
		mContainLin = (LinearLayout) findViewById(R.id.contain_lin);
		mTvUserProtocal = (TextView) findViewById(R.id.tv_useprotocal);
		mTvHuoJiangTag = (TextView) findViewById(R.id.tv_huojiangtag);

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, not just on creation, so the light title, background and divider
		// colours are set again each time the activity becomes visible.
		showWhiteBg();
	}

	private void showWhiteBg() {
		Drawable drawable = getResources().getDrawable(
				R.drawable.back);
		checkZhenti.setCompoundDrawablesWithIntrinsicBounds(drawable, null,
				null, null);
		mTitleBar.setTextColor(getResources().getColor(R.color.yj_black_one));
		mTitleLayout
				.setBackgroundResource(R.color.yj_titlebg_light);
		findViewById(R.id.container_root).setBackgroundResource(
				R.color.yj_mainbg_light);

		findViewById(R.id.view_divider).setBackgroundResource(
				R.color.yj_linebg_light);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		contentStr = "羊年祈福，逢考必过！做个题也能中奖真是醉了！\n"
				+ "万题库带你轻松通关" + getString(R.string.app_paper)
				+ "~";
		mShereDialog = new MyDialog(BonusRecordActivity.this, R.style.dialog);
		mShereDialog.setTextTip("正在生成图片");
		// The intent must carry extras; a missing key gives false for getBoolean and 0 for getInt.
		bIsMyBonus = getIntent().getExtras().getBoolean("bIsMyBonus");
		userId = getIntent().getExtras().getInt("userid");
		myDialog = new MyDialog(BonusRecordActivity.this, R.style.dialog, true);

		myDialog.setTextTip("正在加载数据...");

		// Sharing is hidden in both modes; record mode also hides the protocol link and the coupon
		// list.
		if (bIsMyBonus) {
			mTitleBar.setText("我的钱包");
			mShare.setVisibility(View.GONE);
		} else {
			mTitleBar.setText("获奖记录");
			mShare.setVisibility(View.GONE);
			mTvUserProtocal.setVisibility(View.GONE);
			mListCoupon.setVisibility(View.GONE);
		}

		inflater = getLayoutInflater();
		list = new ArrayList<Bonus>();
		adapter = new BonusAdapter();
		mListBonus.setAdapter(adapter);

		listCoupons = new ArrayList<Coupon>();
		adaptercoupon = new CouponAdapter();
		mListCoupon.setAdapter(adaptercoupon);

		// The dialog is shown before the task starts, and each path of GetRankRunnable ends by
		// dismissing it.
		myDialog.show();
		Utils.executeTask(new GetRankRunnable());
		mShare.setOnClickListener(this);
		mTvUserProtocal.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checked_left:
			onBackTopPressed();
			break;
		case R.id.checked_share:
			onClickShare();
			break;
		case R.id.tv_useprotocal:
			Bundle bundle = new Bundle();
			bundle.putString("Type", "UseProtocal");
			bundle.putString("Url", "http://www.quizhost.example/app/hongbaotan.html");
			IntentUtil.startWebViewActivity(BonusRecordActivity.this, bundle);
			break;
		}
	}

	private class BonusAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;
			// A row is inflated and its text views cached in the tag only when there is no
			// recycled view; recycled rows reuse the cached holder.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_bonus_record, null);
				viewHolder.tvBonusMoney = (TextView) convertView
						.findViewById(R.id.bonus_tv_money);
				viewHolder.tvBonusTime = (TextView) convertView
						.findViewById(R.id.bonus_tv_time);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			Bonus bonus = list.get(position);
			viewHolder.tvBonusMoney.setText(bonus.singlemoney);
			viewHolder.tvBonusTime.setText(bonus.singletime);

			return convertView;
		}
	}

	/**
	 * Shared by both adapters; BonusAdapter fills only the money and time fields.
	 */
	class ViewHolder {
		TextView tvBonusMoney, tvBonusTime, tvCouponName, tvCouponMin,
				tvCouponTime;
	}

	/**
	 * 解析返回的JSON数据，得到获奖记录列表及本人信息
	 */
	public List<Bonus> parser(String jsonStr) throws JSONException {
		// Reads "RankList" into Bonus rows holding the formatted money and date, then
		// "ShareImgUrl" and "MineRank"; any missing key throws JSONException, which aborts the
		// whole load in GetRankRunnable.
		List<Bonus> ll = new ArrayList<Bonus>();
		Bonus b = new Bonus();
		JSONArray jsonArray = new JSONObject(jsonStr)
				.getJSONArray("RankList");
		for (int i = 0; i < jsonArray.length(); i++) {
			b = new Bonus();
			JSONObject jobj = jsonArray.getJSONObject(i);
			b.singlemoney = jobj.getString("MoneyFormat");
			b.singletime = jobj.getString("DateFormat");
			ll.add(b);
		}

		// Side effect: shareImage and cBonus are set here even though only the list is returned.
		shareImage = new JSONObject(jsonStr).getString("ShareImgUrl");

		JSONObject jsonObject = new JSONObject(jsonStr)
				.getJSONObject("MineRank");

		cBonus = new Bonus();
		cBonus.picurl = jsonObject.getString("PicUrl");
		cBonus.nickname = jsonObject.getString("NickName");
		cBonus.singlemoney = jsonObject.getString("MoneyFormat");
		cBonus.maxsingle = jsonObject.getString("MaxMoneyFormat");
		cBonus.elsemoney = jsonObject.getString("UserMoneyFormat");
		return ll;
	}

	/**
	 * Builds one Coupon per entry of the "Coupons" array, keeping all six values as strings; a
	 * missing key throws JSONException.
	 */
	public List<Coupon> parser1(String jsonStr) throws JSONException {
		List<Coupon> ll = new ArrayList<Coupon>();
		Coupon b = new Coupon();
		JSONArray jsonArray = new JSONObject(jsonStr).getJSONArray("Coupons");
		for (int i = 0; i < jsonArray.length(); i++) {
			b = new Coupon();
			JSONObject jobj = jsonArray.getJSONObject(i);
			b.couponid = jobj.getString("CouponId");
			b.couponName = jobj.getString("CouponName");
			b.deductmoney = jobj.getString("DeductMoney");
			b.minPayment = jobj.getString("MinPayment");
			b.expirationDateFormat = jobj.getString("ExpirationDateFormat");
			b.createDateFormat = jobj.getString("CreateDateFormat");

			ll.add(b);
		}
		return ll;
	}

	private class CouponAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listCoupons.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_coupon_record,
						null);
				viewHolder.tvBonusMoney = (TextView) convertView
						.findViewById(R.id.bonus_tv_money);
				viewHolder.tvBonusTime = (TextView) convertView
						.findViewById(R.id.bonus_tv_time);

				viewHolder.tvCouponName = (TextView) convertView
						.findViewById(R.id.item_tv_couponname);
				viewHolder.tvCouponMin = (TextView) convertView
						.findViewById(R.id.item_tv_couponmin);
				viewHolder.tvCouponTime = (TextView) convertView
						.findViewById(R.id.item_tv_couponttime);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			Coupon coupon = listCoupons.get(position);
			// deductmoney and minPayment must be numeric strings; they are shown with two
			// decimals, for example "5" becomes "5.00" and "12.5" becomes "12.50".
			DecimalFormat fnum = new DecimalFormat("0.00");
			viewHolder.tvBonusMoney.setText(fnum.format(Double.parseDouble(coupon.deductmoney)));
			viewHolder.tvBonusTime.setText(coupon.createDateFormat);
			viewHolder.tvCouponName.setText(coupon.couponName);
			// For example, a minPayment of "100" produces the text with "100.00" between the
			// prefix and suffix.
			viewHolder.tvCouponMin.setText("单次消费满"
					+ fnum.format(Double.parseDouble(coupon.minPayment)) + "元可用");
			viewHolder.tvCouponTime.setText("有效期至  "
					+ coupon.expirationDateFormat);

			return convertView;
		}
	}

	/**
	 * Matches onBackPressed except that it logs a different analytics event name.
	 */
	public void onBackTopPressed() {
		MobclickAgent.onEvent(BonusRecordActivity.this, "BackTop");
		finish();
		overridePendingTransition(R.anim.animation,
				R.anim.animation_right_out);
	}

	/**
	 * 返回键监听
	 */
	@Override
	public void onBackPressed() {
		MobclickAgent.onEvent(BonusRecordActivity.this, "BackEvent");
		finish();
		overridePendingTransition(R.anim.animation,
				R.anim.animation_right_out);
	}

	class GetRankRunnable implements Runnable {
		public GetRankRunnable() {

		}

		public void run() {
			String url = getTextBookURL();
			try {
				HttpDownload downloader = new HttpDownload(url);
				String content = downloader.getContent();
				// Both parsers read the same response, and both run before any field is assigned,
				// so a parse failure leaves the earlier lists in place.
				List<Bonus> listCache = parser(content);
				List<Coupon> listCache1 = parser1(content);
				// The fields are replaced before the UI runnable is posted, and that runnable then
				// notifies both adapters.
				list = listCache;
				listCoupons = listCache1;

				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						// An empty award list hides the award tag, an empty coupon list hides the
						// protocol link, and only when both are empty is the earn layout shown in
						// place of the lists.
						if (list.size() == 0) {
							mTvHuoJiangTag.setVisibility(View.GONE);
						}

						if (listCoupons.size() == 0) {
							mTvUserProtocal.setVisibility(View.GONE);
						}

						if (list.size() == 0 && listCoupons.size() == 0) {
							mLinearEarn.setVisibility(View.VISIBLE);
							mLinearList.setVisibility(View.GONE);
						} else {
							mLinearEarn.setVisibility(View.GONE);
							mLinearList.setVisibility(View.VISIBLE);
						}

						ExamApplication.imageLoader.displayImage(cBonus.picurl,
								mIvHead, Utils.optionshead);
						mTvNickName.setText(cBonus.nickname);
						// elsemoney must be numeric; for example "3.5" is displayed as "¥ 3.50".
						mTvElseMoney.setText("¥ "
								+ (new DecimalFormat("0.00")).format(Double.parseDouble(cBonus.elsemoney)));
						adapter.notifyDataSetChanged();
						adaptercoupon.notifyDataSetChanged();
						myDialog.dismiss();

					}
				});
			} catch (Exception e) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						MyToast.show(BonusRecordActivity.this, "加载失败", Toast.LENGTH_SHORT);
						myDialog.dismiss();
					}
				});
				e.printStackTrace();
			}
		}

		/**
		 * The record URL of userId is the default; a "bIsMyBonus" launch switches to the wallet URL
		 * of the signed-in account.
		 */
		private String getTextBookURL() {
			// By default the record URL is formatted with the userId taken from the intent; wallet
			// mode replaces it with the signed-in account's id.
			String url = String.format(getString(R.string.url_bonus_record),
					userId);
			
			if (bIsMyBonus) {
				url = String.format(getString(R.string.url_bonus_mymoney),
						ExamApplication.getAccountInfo().userId);
			}
			return url;
		}

	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * The launching intent's "tag" extra decides the action; a missing "tag" reads as 0, and
	 * values other than 0, 1 or 2 do nothing.
	 */
	public void gotoEarn(View view) {
		// 传递tag 0:返回上一页,1:返回结果并关闭,2:打开抽奖活动页
		switch (getIntent().getExtras().getInt("tag")) {
		case 0:
			onBackPressed();
			break;
		case 1:
			// Hands the launching intent back unchanged as the result with RESULT_OK before
			// closing.
			setResult(RESULT_OK, getIntent());
			finish();
			overridePendingTransition(R.anim.animation,
					R.anim.animation_right_out);
			break;
		case 2:
			Bundle Luckybundle = new Bundle();
			Luckybundle.putString("LuckyURL", ExamApplication.mLuckyUrl);
			// Sets the app-wide homeState flag before opening the lucky-event page; this activity
			// stays open underneath it.
			ExamApplication.homeState = true;
			IntentUtil.startLuckyEventActivity(BonusRecordActivity.this,
					Luckybundle);
			break;
		}

	}

	private void onClickShare() {
		// shareImage comes only from parser, so an empty value means no load has succeeded yet.
		if (shareImage != null && !"".equals(shareImage)) {
			mShereDialog.show();
			Utils.executeTask(new GetShareRunnable(shareImage));
		} else {
			MyToast.show(getApplicationContext(), "分享失败", Toast.LENGTH_SHORT);
		}
	}
	
	class GetShareRunnable implements Runnable {
		/**
		 * Belongs to this runnable instance; each share click creates a new runnable, so the field
		 * starts out null.
		 */
		private Bitmap bitmap;
		String tag;

		public GetShareRunnable(String tag) {
			this.tag = tag;
		}

		public void run() {
			String url = tag;
			try {
				HttpDownload downloader = new HttpDownload();
				InputStream inStream = downloader.getInputStreamFromURL(url);
				if (bitmap != null) {
					bitmap.recycle();
				}
				// decodeStream returns null when the stream cannot be decoded, and the UI branch
				// then shows a failure toast.
				bitmap = BitmapFactory.decodeStream(inStream);

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The progress dialog is dismissed first, so it closes whether sharing
						// starts or fails.
						mShereDialog.dismiss();
						if (bitmap != null) {
							new ShareUtils(BonusRecordActivity.this,
									 contentStr, bitmap, null,
									null).share();
						} else {
							MyToast.show(getApplicationContext(), "分享失败", Toast.LENGTH_SHORT);
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mShereDialog.dismiss();
						MyToast.show(getApplicationContext(), "分享失败", Toast.LENGTH_SHORT);
					}
				});
			}
		}
	}
}
