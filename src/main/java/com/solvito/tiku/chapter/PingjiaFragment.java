/*
 * Shows one chapter course's comments as a paged pull-to-refresh list, under a header of average
 * star ratings. A background EvaluationListRunnable downloads one page of JSON and parses the
 * comments. It writes the averages and paging into fragment fields, then posts a message to
 * mHandler, which updates the list, visibility, pull mode and header on the main thread.
 * onCreateView must run first to find views; onActivityCreated then builds the adapter, starts the
 * first load, adds the header and registers the receiver. Pull-down, the reload button, loadData
 * and the "PingjiaReceiver" broadcast restart from a fresh PageModelInfo; pull-up asks for the
 * next page.
 */
package com.solvito.tiku.chapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.PageModelInfo;
import com.solvito.tiku.info.PlayCommentInfo;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyToast;
import com.solvito.zhaobiao.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PingjiaFragment extends Fragment implements OnClickListener {

	private Button btnPingjiaAssess;

	private PullToRefreshListView mPullToRefreshListView;
	private View mIncludeNetwork;
	private List<PlayCommentInfo> mPlayCommentInfoList;
	private PlayCommentAdapter mPlayCommentAdapter;
	private LayoutInflater inflater;

	private TextView mTvEmpty;

	private ProgressBar mPrLoading;
	private Button mReLoading;
	private String mCurrentCorserId;

	/**
	 * Message codes sent by EvaluationListRunnable: SUCCESS replaces the list, SuCCESS_Next
	 * appends a page, Erro reports a failed or rejected load.
	 */
	private final int SUCCESS = 0x11;
	private final int SuCCESS_Next = 0x22;
	private final int Erro = 0x222;

	private PageModelInfo mPageModelInfo;

	private ImageView mImDataEmptyDip;

	private TextView mTvZlTiGongDip;
	private TextView mTvZyNengliScore;
	private TextView mTvKtFengCaiScore;
	private TextView mTvZlTiGongScore;
	private TextView mTvZyNengliDip;
	private TextView mTvKtFengCaiDip;
	private ListView mListView;
	private RatingBar mRatingZyNengliResult;
	private RatingBar mRatingKtFengCaiResult;
	private RatingBar mRatingZlTiGongResult;

	private TextView mTvCommentNumber;

	private RatingBar mRatingCommentResult;

	private TextView mPingjiaCommentScroe;

	/**
	 * The averages and EvaluationCount below are written on the worker thread before it sends its
	 * message, and are read by mHandler and reFreshHeadView afterwards.
	 */
	private float AvgInformationStar;

	private float AvgStyleStar;

	private float AvgProfessionalStar;

	private float AvgEvaluationStar;
	private int EvaluationCount;
	private PingjiaReceiver mPingjiaReceiver;
	/**
	 * Created with no Looper argument, so it is bound to the thread constructing the fragment and
	 * runs these UI updates there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			List<PlayCommentInfo> listCache;
			switch (msg.what) {
			case SUCCESS:
				mPrLoading.setVisibility(View.GONE);
				mPullToRefreshListView.onRefreshComplete();
				mIncludeNetwork.setVisibility(View.GONE);
				listCache = (List<PlayCommentInfo>) msg.obj;
				// An empty page leaves the previous items in the list; the empty text shows only
				// when the server reported no evaluations at all.
				if (listCache == null || listCache.size() == 0) {
					// 没有数据
					if (EvaluationCount == 0) {
						mTvEmpty.setVisibility(View.VISIBLE);
						mPullToRefreshListView.setVisibility(View.GONE);
					}else{
						mTvEmpty.setVisibility(View.GONE);
						mPullToRefreshListView.setVisibility(View.VISIBLE);
					}
				} else {
					// Clear then addAll, so a first-page result replaces everything already shown
					// instead of appending.
					mPlayCommentInfoList.clear();
					mPlayCommentInfoList.addAll(listCache);
					mPullToRefreshListView.setVisibility(View.VISIBLE);
				}
				// Once the list holds getTotalSum items, pull-up is turned off with
				// PULL_FROM_START; otherwise BOTH lets the user pull up for another page.
				if (mPlayCommentInfoList.size() >= mPageModelInfo
						.getTotalSum()) {
					mPullToRefreshListView.setMode(Mode.PULL_FROM_START);
				} else {
					mPullToRefreshListView.setMode(Mode.BOTH);
				}
				reFreshHeadView();
				mPlayCommentAdapter.notifyDataSetChanged();
				break;
			// Appends the next page; the header is not redrawn here, so it keeps the averages
			// shown at the last SUCCESS.
			case SuCCESS_Next:
				mPrLoading.setVisibility(View.GONE);
				mPullToRefreshListView.onRefreshComplete();
				listCache = (List<PlayCommentInfo>) msg.obj;
				if (listCache != null)
					mPlayCommentInfoList.addAll(listCache);
				if (mPlayCommentInfoList.size() >= mPageModelInfo
						.getTotalSum()) {
					mPullToRefreshListView.setMode(Mode.PULL_FROM_START);
				} else {
					mPullToRefreshListView.setMode(Mode.BOTH);
				}
				mPlayCommentAdapter.notifyDataSetChanged();
				break;
			// With no known evaluations the network-error layout and its reload button replace the
			// list; otherwise the items already loaded stay visible.
			case Erro:
				MyToast.show(getActivity(), "数据加载失败", 100);
				mPrLoading.setVisibility(View.GONE);
				mPullToRefreshListView.onRefreshComplete();
				if (EvaluationCount == 0) {
					mTvEmpty.setVisibility(View.GONE);
					mIncludeNetwork.setVisibility(View.VISIBLE);
					mPullToRefreshListView.setVisibility(View.GONE);
				}else {
					mTvEmpty.setVisibility(View.GONE);
					mIncludeNetwork.setVisibility(View.GONE);
					mPullToRefreshListView.setVisibility(View.VISIBLE);
				}

				break;
			}
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initAdapter must come before initData because mHandler writes into mPlayCommentInfoList.
		// Header fields are set in initHeadView before any handler message can run, since those
		// messages are handled only after this method returns.
		initAdapter();
		initData();
		initHeadView();
		registReceiver();
		mPullToRefreshListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase refreshView) {
						initData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase refreshView) {
						Log.v("onPullUpToRefresh",
								"pageIndex = "
										+ mPageModelInfo.getCurrentPageIndex());
						// Requests the page after the one the last response reported in
						// Pager.PageIndex, with NextEvaluation true so the result is appended.
						Utils.executeTask(new EvaluationListRunnable(true,
								mPageModelInfo.getCurrentPageIndex() + 1,
								mCurrentCorserId));
					}

				});
	}

	/**
	 * The non-null check keeps the receiver from being registered twice for one fragment;
	 * onDestroy unregisters it.
	 */
	private void registReceiver() {
		if (mPingjiaReceiver != null) {
			return;
		}
		mPingjiaReceiver = new PingjiaReceiver();
		getActivity().registerReceiver(mPingjiaReceiver,
				new IntentFilter("PingjiaReceiver"));
	}

	/**
	 * Caches a row's child views in the row's tag so recycled rows skip findViewById.
	 */
	class ViewHolder {
		ImageView imageHeader;
		TextView tvUserName;
		TextView tvCommentContent;
		TextView tvCommentData;
	}

	class PlayCommentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mPlayCommentInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return mPlayCommentInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row position doubles as the id, since comments carry no id of their own here.
			return position;
		}

		/**
		 * Inflates a row only when no recycled convertView is offered, then fills name, content,
		 * date and avatar from the comment at this position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.adapter_paly_comment_item, null);
				viewHolder.imageHeader = (ImageView) convertView
						.findViewById(R.id.user_header);
				viewHolder.tvUserName = (TextView) convertView
						.findViewById(R.id.user_name);
				viewHolder.tvCommentContent = (TextView) convertView
						.findViewById(R.id.comment_content);
				viewHolder.tvCommentData = (TextView) convertView
						.findViewById(R.id.comment_data);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			PlayCommentInfo playCommentInfo = mPlayCommentInfoList
					.get(position);
			viewHolder.tvUserName.setText(playCommentInfo.getUsername());
			viewHolder.tvCommentContent.setText(playCommentInfo
					.getCommentContent());
			viewHolder.tvCommentData.setText(playCommentInfo.getCommentData());
			ExamApplication.imageLoader.displayImage(
					playCommentInfo.getUserheadURL(), viewHolder.imageHeader,
					Utils.optionshead);

			return convertView;
		}

	}

	/**
	 * Needs mPullToRefreshListView, so it runs only after onCreateView.
	 */
	private void initAdapter() {
		mPlayCommentInfoList = new ArrayList<PlayCommentInfo>();
		mPlayCommentAdapter = new PlayCommentAdapter();
		mPullToRefreshListView.setAdapter(mPlayCommentAdapter);
	}

	/**
	 * Inflates the rating header and adds it above the comments, keeping references to its rating
	 * bars and labels for reFreshHeadView.
	 */
	private void initHeadView() {
		mListView = mPullToRefreshListView.getRefreshableView();
		View headView = inflater.inflate(R.layout.item_pingjia_ringbar_head,
				null);
		mListView.addHeaderView(headView);
		// 获取控件
		mPingjiaCommentScroe = (TextView) headView
				.findViewById(R.id.pingjia_comment_scroe);
		mTvCommentNumber = (TextView) headView
				.findViewById(R.id.tv_comment_number);
		mRatingCommentResult = (RatingBar) headView
				.findViewById(R.id.rating_comment_result);
		mRatingZyNengliResult = (RatingBar) headView
				.findViewById(R.id.rating_zyNengli_result);
		mRatingKtFengCaiResult = (RatingBar) headView
				.findViewById(R.id.rating_ktFengCai_result);
		mRatingZlTiGongResult = (RatingBar) headView
				.findViewById(R.id.rating_zlTiGong_result);
		mTvZyNengliScore = (TextView) headView
				.findViewById(R.id.tv_zyNengli_score);
		mTvZyNengliDip = (TextView) headView.findViewById(R.id.tv_zyNengli_dip);
		mTvKtFengCaiScore = (TextView) headView
				.findViewById(R.id.tv_ktFengCai_score);
		mTvKtFengCaiDip = (TextView) headView
				.findViewById(R.id.tv_ktFengCai_dip);
		mTvZlTiGongScore = (TextView) headView
				.findViewById(R.id.tv_zlTiGong_score);
		mTvZlTiGongDip = (TextView) headView.findViewById(R.id.tv_zlTiGong_dip);
	}

	/**
	 * Copies the latest averages into the header. For example, AvgProfessionalStar 4.5 gives the
	 * text "4.5分", and getTextDip((int) 4.5) = getTextDip(4) gives "推荐".
	 */
	protected void reFreshHeadView() {
		mPingjiaCommentScroe.setText(AvgEvaluationStar + "");
		mRatingCommentResult.setRating(AvgEvaluationStar);
		mRatingZyNengliResult.setRating(AvgProfessionalStar);
		mRatingKtFengCaiResult.setRating(AvgStyleStar);
		mRatingZlTiGongResult.setRating(AvgInformationStar);
		mTvCommentNumber.setText("共" + EvaluationCount + "次");
		mTvZyNengliScore.setText(AvgProfessionalStar + "分");
		mTvKtFengCaiScore.setText(AvgStyleStar + "分");
		mTvZlTiGongScore.setText(AvgInformationStar + "分");
		mTvZyNengliDip.setText(getTextDip((int) AvgProfessionalStar));
		mTvKtFengCaiDip.setText(getTextDip((int) AvgStyleStar));
		mTvZlTiGongDip.setText(getTextDip((int) AvgInformationStar));
	}

	/**
	 * Maps a whole-star value from 0 to 5 to a label; any other value leaves the empty string.
	 */
	protected String getTextDip(int ratingResult) {
		String textDip = "";
		switch (ratingResult) {
		case 0:
			textDip = "评价";
			break;
		case 1:
			textDip = "很差";
			break;
		case 2:
			textDip = "较差";
			break;
		case 3:
			textDip = "还行";
			break;
		case 4:
			textDip = "推荐";
			break;
		case 5:
			textDip = "力荐";
			break;
		}
		return textDip;
	}

	/**
	 * A new PageModelInfo resets paging, so every call reloads from the first page. The progress
	 * bar shows and the list hides until mHandler receives the result.
	 */
	private void initData() {
		mPageModelInfo = new PageModelInfo();
		mPrLoading.setVisibility(View.VISIBLE);
		mTvEmpty.setVisibility(View.GONE);
		mPullToRefreshListView.setVisibility(View.GONE);

		Log.v("PingjiaFragment", "initData");
		Utils.executeTask(new EvaluationListRunnable(false, mPageModelInfo
				.getCurrentPageIndex(), mCurrentCorserId));

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept for the adapter's rows and the header inflated later.
		this.inflater = inflater;
		View view = inflater.inflate(R.layout.activity_pingjia_fragment, null);
		btnPingjiaAssess = (Button) view.findViewById(R.id.btn_pingjia_assess);
		mPullToRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.list);
		btnPingjiaAssess.setOnClickListener(this);

		mPrLoading = (ProgressBar) view.findViewById(R.id.loading_progress);
		mTvEmpty = (TextView) view.findViewById(R.id.tv_pingjia_empty);
		mIncludeNetwork = view.findViewById(R.id.include_network);
		mImDataEmptyDip = (ImageView) view.findViewById(R.id.im_data_empty_dip);
		mImDataEmptyDip.setVisibility(View.GONE);
		mReLoading = (Button) view.findViewById(R.id.reLoading);
		// Hides the network-error layout and starts a fresh first-page load.
		mReLoading.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mIncludeNetwork.setVisibility(View.GONE);
				initData();
			}
		});
		return view;
	}

	@Override
	public void onDestroy() {
		// Unregisters only when registReceiver actually ran, so destroying before
		// onActivityCreated does not try to unregister a null receiver.
		if (mPingjiaReceiver != null) {
			getActivity().unregisterReceiver(mPingjiaReceiver);
		}
		super.onDestroy();
	}

	/**
	 * Loads one page on a background thread through Utils.executeTask. NextEvaluation chooses
	 * between replacing the list and appending to it; pageIndex and CorserId fill the request URL.
	 */
	class EvaluationListRunnable implements Runnable {
		boolean NextEvaluation;
		String CorserId;
		int pageIndex;

		public EvaluationListRunnable(boolean NextEvaluation, int pageIndex,
				String CorserId) {
			this.NextEvaluation = NextEvaluation;
			this.pageIndex = pageIndex;
			this.CorserId = CorserId;
		}

		@Override
		public void run() {
			String urlEnvaluation = getEnvaluationUrl();
			Log.v("PingjiaFragment", "urlEnvaluation = " + urlEnvaluation);
			try {
				HttpDownload httpDownload = new HttpDownload(urlEnvaluation);
				String content = httpDownload.getContent();
				Log.v("PingjiaFragment", "content = " + content);
				// Any failure here or below, such as a bad download or JSON parse error, lands in
				// the catch and is reported as Erro.
				JSONObject jsonObject = new JSONObject(content);
				int MsgCode = jsonObject.optInt("MsgCode");
				// Only MsgCode 1 is treated as success; any other code, including a missing one
				// that optInt reads as 0, sends Erro.
				if (MsgCode == 1) {
					List<PlayCommentInfo> playCommentInfoListCache = new ArrayList<PlayCommentInfo>();
					JSONArray jsonArray = jsonObject
							.getJSONArray("EvaluationList");
					int length = jsonArray.length();
					for (int i = 0; i < length; i++) {
						JSONObject jsonObjectPingjiaInfo = jsonArray
								.getJSONObject(i);
						PlayCommentInfo mPlayCommentInfo = new PlayCommentInfo();
						// optString yields an empty string for a missing field, so one incomplete
						// comment still produces a row.
						String EvaluationContent = jsonObjectPingjiaInfo
								.optString("EvaluationContent");
						String DateCreatedStr = jsonObjectPingjiaInfo
								.optString("DateCreateStr");
						String PicUrl = jsonObjectPingjiaInfo
								.optString("PicUrl");
						String NickName = jsonObjectPingjiaInfo
								.optString("NickName");
						mPlayCommentInfo.setCommentContent(EvaluationContent);// 评论内容
						mPlayCommentInfo.setCommentData(DateCreatedStr);// 评论日期
						mPlayCommentInfo.setUserheadURL(PicUrl);// 用户头像
						mPlayCommentInfo.setUsername(NickName);// 用户名
						playCommentInfoListCache.add(mPlayCommentInfo);
					}
					Message msg = new Message();
					msg.obj = playCommentInfoListCache;
					if (NextEvaluation) {
						msg.what = SuCCESS_Next;
					} else
						msg.what = SUCCESS;
					// The message is built first but sent only after AvgEvaluation and Pager
					// parse. If either object is missing, getJSONObject throws and the whole page
					// is dropped as Erro.
					JSONObject jsonPageAvg = jsonObject
							.getJSONObject("AvgEvaluation");
					EvaluationCount = jsonPageAvg.optInt("EvaluationCount");
					AvgEvaluationStar = (float) jsonPageAvg
							.optDouble("AvgEvaluationStar");
					AvgProfessionalStar = (float) jsonPageAvg
							.optDouble("AvgProfessionalStar");
					AvgStyleStar = (float) jsonPageAvg
							.optDouble("AvgStyleStar");
					AvgInformationStar = (float) jsonPageAvg
							.optDouble("AvgInformationStar");

					JSONObject jsonPageModel = jsonObject
							.getJSONObject("Pager");
					// Stores the server's page index; the next pull-up adds one to it.
					mPageModelInfo.setCurrentPageIndex(jsonPageModel
							.optInt("PageIndex"));
					mPageModelInfo
							.setPageCount(jsonPageModel.optInt("PageCount"));
					mHandler.sendMessage(msg);
				} else {
					mHandler.sendEmptyMessage(Erro);
				}
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(Erro);
			}

		}

		/**
		 * The URL template takes the page index first and the course id second, in that order.
		 */
		private String getEnvaluationUrl() {
			return String.format(
					getString(R.string.url_chapterCourse_getEvaluationList),
					pageIndex, CorserId);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens ChapterPingjiaAcitvity for the current course id, passed as the "ChapterCourseId"
		// extra.
		case R.id.btn_pingjia_assess:
			Intent intent = new Intent();
			intent.setClass(getActivity(), ChapterPingjiaAcitvity.class);
			intent.putExtra("ChapterCourseId", mCurrentCorserId);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * Only records the id as a string; nothing loads until onActivityCreated or loadData calls
	 * initData.
	 */
	public void initChapterCourseId(int mChapterCourseId) {
		Log.v("PingjiaFragment", "initChapterCourseId = " + mChapterCourseId);
		this.mCurrentCorserId = mChapterCourseId+"";
	}

	/**
	 * Switches to another course and reloads its first page right away.
	 */
	public void loadData(int currentChapterCourseId) {
		this.mCurrentCorserId = currentChapterCourseId+"";
		initData();
	}

	/**
	 * 收到 "PingjiaReceiver" 广播后重新加载评价列表
	 */
	private class PingjiaReceiver extends BroadcastReceiver {

		/**
		 * Runs on the main thread because it was registered without a Handler, so initData can
		 * touch views directly.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.v("PingjiaFragment", "PingjiaReceiver");
			initData();
		}
	}
}
