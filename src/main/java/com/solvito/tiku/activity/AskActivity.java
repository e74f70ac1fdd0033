/*
 * Shows one question's source, content and exam point above a paged list of user questions about
 * it, which is fetched from a server and can be filtered by three conditions. Each load runs a
 * Runnable that builds a URL from the user id, the question id, mPageIndext and mCondition, parses
 * the JSON reply into AskQuestionInfo objects and posts them to mAskQuestionHandler. The handler
 * then updates mAskQuestionInfoList and the adapter on the UI thread. A first-page load replaces
 * the list, and scrolling to the end appends the next page until the server's page count is
 * reached. onResume always restarts at page one under the default condition, and leaving under
 * that condition returns the server's total question count to the caller.
 */
package com.solvito.tiku.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.AskQuestionInfo;
import com.solvito.tiku.info.PaperXiaoTiInfo;
import com.solvito.tiku.util.ActivityLogoutUtils;
import com.solvito.tiku.util.ConfigExam;
import com.solvito.tiku.util.IntentUtil;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.ExamTextView;
import com.solvito.tiku.view.MyToast;
import com.solvito.tiku.view.SubjectListView;
import com.solvito.zhaobiao.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 提问界面
 */
public class AskActivity extends BaseActivity implements OnClickListener,
		OnScrollListener {
	private CheckedTextView mCheckedLeft;
	private CheckedTextView mCheckedTitleBar;
	private TextView mTvSelect;
	private SubjectListView mSubjectListView;
	private Context mContext;
	private AskQuestionAdapter mAskQuestionAdapter;
	/**
	 * Backing list for the adapter. It is created in initView, replaced on a first-page load and
	 * appended to on later pages, and it is changed only from the handler or the filter clicks,
	 * all on the UI thread.
	 */
	private List<AskQuestionInfo> mAskQuestionInfoList;

	private TextView mTvQuestionOrigin;// 来源名称
	private TextView mTvQuestionContent;// 题目内容
	private ExamTextView mTvQuestionContent1;// 含图片的题目内容
	private TextView mTvQuestionPoint;// 考点
	private TextView mEmptyDip;

	private View mFootView;
	private int mFirstItem;
	/**
	 * One past the last visible row position, written by onScroll and compared with the list size
	 * in onScrollStateChanged to decide when to page.
	 */
	private int mLastItem;
	private int startNumber = -1;
	private int endNumber = -1;
	// 选择弹出菜单布局
	private PopupWindow mPopWindown;
	// 筛选无人回答
	private TextView mTvAskOfferReward;
	// 筛选高额悬赏
	private TextView mAskAnswered;
	private int mPageIndext = 1;// 第一页开始
	private int mCondition = 0;// 0-最新 1-无人回答 2-高额悬赏
	/**
	 * Set only by a first-page reply; LoadMoreRunnalbe leaves it alone, so it bounds paging until
	 * the next first-page load.
	 */
	private int mPageTotalCount = 0;// 总查询页数
	/**
	 * The server's TotalSum from the latest successful reply of either kind; it is handed back to
	 * the caller on exit when mCondition is 0.
	 */
	private int mQustionAllCount = 0;// 提问总数
	// 当前小题信息
	private PaperXiaoTiInfo mPaperXiaoTiInfo;
	// 我要提问按钮
	private Button mBtnAsk;
	
	/**
	 * Message codes that the two runnables post to mAskQuestionHandler: the Current pair answers a
	 * first-page load and the Next pair a next-page load.
	 */
	private final int CurrentSuccess = 0x11;
	private final int CurrentFailed = 0x22;
	private final int NextSuccess = 0x33;
	private final int NextFailed = 0x44;
	
	/**
	 * Created as a field while the activity is constructed on the main thread, so the no-argument
	 * Handler binds to the main Looper. The runnables post their results here and the views are
	 * changed only in this method.
	 */
	private Handler mAskQuestionHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CurrentSuccess:
				// 加载当前第一页数据
				mSubjectListView.onRefreshComplete();
				// Clearing and refilling the same list instance the adapter reads lets
				// notifyDataSetChanged be enough; the empty-state text appears only when the reply
				// held no asks.
				mAskQuestionInfoList.clear();
				mAskQuestionInfoList.addAll((List<AskQuestionInfo>) msg.obj);
				mAskQuestionAdapter.notifyDataSetChanged();
				if (mAskQuestionInfoList.size() == 0) {
					mEmptyDip.setVisibility(View.VISIBLE);
				}
				else {
					mEmptyDip.setVisibility(View.GONE);
				}
				break;
			// A failed first-page load stops the refresh indicator and shows a toast, but keeps
			// whatever rows are already listed.
			case CurrentFailed:
				// 加载当前第一页数据失败
				mSubjectListView.onRefreshComplete();
				MyToast.show(AskActivity.this,
						"数据加载失败", Toast.LENGTH_LONG);
				break;
			// Appends the next page after the rows already shown and hides the footer spinner that
			// refreshLoadMoreList made visible.
			case NextSuccess:
				// 加载下一页数据成功
				mFootView.setVisibility(View.GONE);
				mAskQuestionInfoList.addAll((List<AskQuestionInfo>) msg.obj);
				mAskQuestionAdapter.notifyDataSetChanged();
				break;
			// On failure the advance made by refreshLoadMoreList is undone and the footer is
			// hidden, so the same page is requested again.
			case NextFailed:
				// 加载下一页数据失败
				mPageIndext--;
				mFootView.setVisibility(View.GONE);
				MyToast.show(AskActivity.this,
						"数据加载失败", Toast.LENGTH_LONG);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (ConfigExam.bNightMode) {
			setContentView(R.layout.activity_ask_night);
		} else {
			setContentView(R.layout.activity_ask);
		}
		startNumber = this.getIntent().getExtras().getInt("number");
		mContext = this;
		// Order matters: initView reads mPaperXiaoTiInfo and wires the views looked up in
		// findViewById, and the list and adapter it creates are used by the pop-up's filter
		// clicks. No data is loaded here; onResume does that.
		initMemeber();
		findViewById();
		initView();
		initPopWindow();
		initListener();
	}

	/**
	 * 设置监听事件
	 */
	private void initListener() {
		// listview的点击事件
		mSubjectListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// List positions run one ahead of mAskQuestionInfoList, so row n maps to item n-1,
				// and a position at or past the list size is ignored. With 10 items the footer
				// sits at position 11, giving index 10, so the click returns.
				if (arg2 - 1 >= mAskQuestionInfoList.size()) {
					return;
				}
				AskQuestionInfo askQuestionInfo = mAskQuestionInfoList
						.get(arg2 - 1);
				Intent intent = new Intent();
				intent.setClass(AskActivity.this,
						PersonalQuizDetailActivity.class);
				intent.putExtra("AskId", askQuestionInfo.getAskID());
				intent.putExtra("UserId", askQuestionInfo.getUserId());
				intent.putExtra("Nick", askQuestionInfo.getAskUserName());
				startActivity(intent);
				overridePendingTransition(R.anim.animation_right_in,
						R.anim.animation);
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initMemeber() {
		// The starting Intent must carry a PaperXiaoTiInfo extra, because initView and every URL
		// builder dereference it.
		mPaperXiaoTiInfo = (PaperXiaoTiInfo) getIntent().getExtras().get(
				"PaperXiaoTiInfo");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Coming back from any screen resets the filter to the full list and reloads page one, so
		// a filter chosen in the pop-up does not survive leaving and returning.
		mCondition = 0;// 全部的提问列表
		mPageIndext = 1;// 第一页开始
		initData();
	}

	@Override
	protected void onDestroy() {
		// super.onDestroy removes this activity from ExamApplication.mActivityList, and the next
		// line also drops it from ActivityLogoutUtils.
		super.onDestroy();
		// 在管理类中移除本项节
		ActivityLogoutUtils.getInstance().remove(this);
	}

	private void findViewById() {
		mCheckedLeft = (CheckedTextView) findViewById(R.id.checked_left);
		mCheckedTitleBar = (CheckedTextView) findViewById(R.id.title_bar);
		mSubjectListView = (SubjectListView) findViewById(R.id.detail_list);
		// The load-more footer is inflated without a parent and attached to the list in initView;
		// refreshLoadMoreList and the handler toggle its visibility.
		mFootView = LayoutInflater.from(this).inflate(
				R.layout.load_more, null);
		mTvQuestionOrigin = (TextView) findViewById(R.id.tv_question_origin);
		mTvQuestionContent = (TextView) findViewById(R.id.tv_question_content);
		mTvQuestionContent1 = (ExamTextView) findViewById(R.id.tv_question_content1);
		mTvQuestionPoint = (TextView) findViewById(R.id.tv_question_point);
		mEmptyDip = (TextView) findViewById(R.id.empty_dip);
		mCheckedTitleBar.setText("提问");
		mTvSelect = (TextView) findViewById(R.id.suggest_submit);
		mTvSelect.setText("筛选");
		mTvSelect.setVisibility(View.VISIBLE);
		mBtnAsk = (Button) findViewById(R.id.btn_ask);// 我要提问按钮
	}

	/**
	 * 初始化界面
	 */
	public void initView() {
		mCheckedLeft.setOnClickListener(this);
		mTvSelect.setOnClickListener(this);
		mBtnAsk.setOnClickListener(this);
		// This activity listens to scrolling so it can detect the end of the list for paging. The
		// footer is added before setAdapter, the order addFooterView needs on older Android
		// releases.
		mSubjectListView.setOnScrollListener(this);
		mSubjectListView.addFooterView(mFootView);
		// 选择的数据
		mTvQuestionOrigin.setText(mPaperXiaoTiInfo.getRealPaperName());
		// Content with an <img tag goes to ExamTextView, which is initialised with the context
		// before it receives the raw markup; other content is rendered with Html.fromHtml in the
		// plain TextView. Only one of the two views stays visible.
		if (mPaperXiaoTiInfo.getFormatContent().contains("<img ")) {
			mTvQuestionContent.setVisibility(View.GONE);
			mTvQuestionContent1.setVisibility(View.VISIBLE);
			mTvQuestionContent1.init(mContext);
			mTvQuestionContent1.setText(mPaperXiaoTiInfo.getFormatContent());
		} else {
			mTvQuestionContent.setText(Html.fromHtml(mPaperXiaoTiInfo
					.getFormatContent()));
			mTvQuestionContent1.setVisibility(View.GONE);
			mTvQuestionContent.setVisibility(View.VISIBLE);
		}
		mTvQuestionPoint.setText(mPaperXiaoTiInfo.getExamSiteName());
		// 提问列表
		mAskQuestionInfoList = new ArrayList<AskQuestionInfo>();
		mAskQuestionAdapter = new AskQuestionAdapter();
		mSubjectListView.setAdapter(mAskQuestionAdapter);
	}

	/**
	 * 初始化弹出的pop菜单
	 */
	private void initPopWindow() {
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.pop_ask_select_view, null, false);
		// The last argument makes the pop-up focusable, and with a transparent background drawable
		// and outside touches enabled, a tap outside it dismisses it.
		mPopWindown = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		mPopWindown.setFocusable(true);
		mPopWindown.setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		mPopWindown.setBackgroundDrawable(dw);
		mPopWindown.update();
		mTvAskOfferReward = (TextView) view
				.findViewById(R.id.ask_offer_reward);// 无人回答
		mAskAnswered = (TextView) view.findViewById(R.id.ask_answered);// 高额悬赏
		// 进行跳转数据
		mTvAskOfferReward.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mContext, "V2_AskSelect0Reply");
				// Switching to condition 1 clears the rows first, so the previous filter's list is
				// not shown while page one reloads.
				mPageIndext = 1;// 第一页
				mCondition = 1;// 无人回答
				mAskQuestionInfoList.clear();
				mAskQuestionAdapter.notifyDataSetChanged();
				initData();
			}
		});
		// 高额悬赏
		mAskAnswered.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mContext, "V2_AskSelectHighReward");
				// Unlike the other filter, the current rows are not cleared here; they stay until
				// the CurrentSuccess reply replaces them.
				mPageIndext = 1;
				mCondition = 2;
				mAskQuestionAdapter.notifyDataSetChanged();
				initData();
			}
		});
	}

	/**
	 * 显示选择条件Pop
	 */
	private void showSelectPop() {
		mPopWindown.showAsDropDown(mTvSelect);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Shows the pull-refresh indicator, then runs the first-page task. The task fetches
		// whatever page mPageIndext and mCondition name when it builds its URL, so callers set
		// both first.
		mSubjectListView.pullRefreshGoing();
		Utils.executeTask(new AskQuestionRunnalbe());
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.checked_left:
			onBackTopPressed();
			break;
		case R.id.btn_ask:
			MobclickAgent.onEvent(mContext, "V2_AskMyQuiz");
			Intent intent = new Intent(this, MyAskActivity.class);
			intent.putExtra("data", mPaperXiaoTiInfo);
			startActivity(intent);
			overridePendingTransition(R.anim.animation_right_in,
					R.anim.animation);
			break;
		case R.id.suggest_submit:
			MobclickAgent.onEvent(mContext, "V2_AskSelectPop");
			showSelectPop();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 提问列表适配器
	 */
	class AskQuestionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Counts data items only; the list's extra rows are not part of the adapter.
			return mAskQuestionInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return mAskQuestionInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A row is inflated only when no recycled view is given, using the layout for the
			// current night-mode setting, and its child views are cached in a ViewHolder tag that
			// recycled rows reuse.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				if (ConfigExam.bNightMode) {
					convertView = LayoutInflater.from(AskActivity.this).inflate(
							R.layout.adapter_ask_question_item_night, null);
				} else {
					convertView = LayoutInflater.from(AskActivity.this).inflate(
							R.layout.adapter_ask_question_item, null);
				}
				viewHolder.tvAskData = (TextView) convertView
						.findViewById(R.id.tv_question_data);
				viewHolder.tvAskContent = (TextView) convertView
						.findViewById(R.id.tv_quetion_content);
				viewHolder.tvUserName = (TextView) convertView
						.findViewById(R.id.tv_user_name);
				viewHolder.tvAskNumber = (TextView) convertView
						.findViewById(R.id.tv_question_number);
				viewHolder.imUserHeader = (ImageView) convertView
						.findViewById(R.id.im_user_header);
				viewHolder.imQuestionPhoto = (ImageView) convertView
						.findViewById(R.id.tv_question_image);
				viewHolder.tvQuestionAccept = (TextView) convertView
						.findViewById(R.id.question_accept);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final AskQuestionInfo askQuestionInfo = mAskQuestionInfoList
					.get(position);
			viewHolder.tvAskData.setText(askQuestionInfo.getAskData());
			// Blank or whitespace-only ask text hides the text view instead of leaving an empty
			// line.
			if (!askQuestionInfo.getAskContent().trim().equals("")) {
				viewHolder.tvAskContent.setVisibility(View.VISIBLE);
				viewHolder.tvAskContent
						.setText(askQuestionInfo.getAskContent());
			} else {
				viewHolder.tvAskContent.setVisibility(View.GONE);
			}
			viewHolder.tvUserName.setText(askQuestionInfo.getAskUserName());
			viewHolder.tvAskNumber.setText(askQuestionInfo
					.getAskQuestinoNumber());
			ExamApplication.imageLoader.displayImage(
					askQuestionInfo.getAskUserHeader(),
					viewHolder.imUserHeader, Utils.optionshead);
			// An empty photo string, which the loaders store when ImageList is empty, hides the
			// image view.
			if (!"".equals(askQuestionInfo.getAskContentPhoto())) {
				ExamApplication.imageLoader.displayImage(
						askQuestionInfo.getAskContentPhoto(),
						viewHolder.imQuestionPhoto, Utils.options);
				viewHolder.imQuestionPhoto.setVisibility(View.VISIBLE);
			} else {
				viewHolder.imQuestionPhoto.setVisibility(View.GONE);
			}
			// AskState 1 shows the accept label; any other value hides it.
			if (askQuestionInfo.getQuestionAccept() == 1) {
				viewHolder.tvQuestionAccept.setVisibility(View.VISIBLE);
			} else {
				viewHolder.tvQuestionAccept.setVisibility(View.GONE);
			}
			// 显示图片
			viewHolder.imQuestionPhoto.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The listener is replaced on every bind, so a recycled row opens the photo of
					// the item it now shows, captured in the final askQuestionInfo.
					Bundle bundle = new Bundle();
					bundle.putString("previewURL",
							askQuestionInfo.getAskContentPhoto());
					IntentUtil.startPreviewPictureActivity(
							AskActivity.this, bundle);
				}
			});
			return convertView;
		}
	}

	/**
	 * 列表项控件缓存
	 */
	class ViewHolder {
		ImageView imQuestionPhoto;// 提问图片
		ImageView imUserHeader;// 用户头像
		TextView tvAskData;// 提问时间
		TextView tvAskContent;// 提问内容
		TextView tvUserName;// 提问用户昵称
		TextView tvAskNumber;// 回答数量
		TextView tvQuestionAccept;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Counts list rows rather than data items, so the rows beyond the data are included.
		mLastItem = firstVisibleItem + visibleItemCount;
		mFirstItem = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Paging fires only when scrolling stops with the two rows beyond the data at the end in
		// view. With 10 items, firstVisibleItem 5 and 7 visible rows give mLastItem 12, and 12 - 2
		// = 10 matches. It then loads only while mPageIndext is below the page count: page 2 of 3
		// loads page 3, but page 3 of 3 stops.
		if (mLastItem - 2 == mAskQuestionInfoList.size()
				&& scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			if (mPageIndext < mPageTotalCount) {
				refreshLoadMoreList();
			}
			
		}
	}

	/**
	 * 加载下一页数据
	 */
	private void refreshLoadMoreList() {
		// The index is advanced before the task starts because LoadMoreRunnalbe builds its URL
		// from mPageIndext; NextFailed undoes this step.
		mPageIndext++;
		mFootView.setVisibility(View.VISIBLE);
		Utils.executeTask(new LoadMoreRunnalbe());
	}

	/**
	 * 第一页数据
	 */
	class AskQuestionRunnalbe implements Runnable {

		@Override
		public void run() {
			// The URL is built on the task's thread from the current mPageIndext and mCondition.
			String url = getAskQuestionURL();
			try {
				HttpDownload httpDownload = new HttpDownload(url);
				JSONObject jsonObject = new JSONObject(
						httpDownload.getContent());
				// Only MsgCode 1 counts as success. Anything else, including a missing code
				// (optInt gives 0), is reported as CurrentFailed.
				if (jsonObject.optInt("MsgCode") == 1) {
					JSONObject jsonObjectPage = jsonObject
							.getJSONObject("Pager");
					// The page fields come from the server's Pager object and are written directly
					// from the task's thread; mPageIndext follows the page the server says it
					// returned.
					mPageIndext = jsonObjectPage.optInt("PageIndex");
					mPageTotalCount = jsonObjectPage.optInt("PageCount");
					mQustionAllCount = jsonObjectPage.optInt("TotalSum");
					JSONArray jsonArray = jsonObject.getJSONArray("Asks");
					List<AskQuestionInfo> askQuestionInfoList = new ArrayList<AskQuestionInfo>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObjectAsk = jsonArray.getJSONObject(i);
						AskQuestionInfo askQuestionInfo = new AskQuestionInfo();
						askQuestionInfo.setAskContent(jsonObjectAsk
								.optString("AskContent"));
						askQuestionInfo.setAskData(jsonObjectAsk
								.optString("CreateDateFormat"));
						askQuestionInfo.setAskUserHeader(jsonObjectAsk
								.optString("Portrait"));
						askQuestionInfo.setAskUserName(jsonObjectAsk
								.optString("NickName"));
						askQuestionInfo
								.setAskQuestinoNumber(jsonObjectAsk
										.optString("ReplyCount"));
						askQuestionInfo.setQuestionAccept(jsonObjectAsk
								.optInt("AskState"));
						// AskId, UserId and RewardScore use getInt, so a missing or non-numeric
						// value throws and lands in the catch, dropping the whole page as
						// CurrentFailed. The text fields use optString, which falls back to an
						// empty string.
						askQuestionInfo.setAskID(jsonObjectAsk
								.getInt("AskId"));
						askQuestionInfo.setUserId(jsonObjectAsk
								.getInt("UserId"));
						askQuestionInfo.setRewardScore(jsonObjectAsk
								.getInt("RewardScore"));
						// 图片数据的加载
						askQuestionInfo.setAskContentPhoto("");
						// The photo starts as the empty string and each ImageList entry overwrites
						// it. Only the last URL is kept, and an empty array leaves it empty, which
						// the adapter reads as no photo.
						JSONArray jsonArrayPhoto = jsonObjectAsk
								.getJSONArray("ImageList");
						for (int j = 0; j < jsonArrayPhoto.length(); j++) {
							askQuestionInfo.setAskContentPhoto(jsonArrayPhoto
									.getString(j));
						}
						askQuestionInfoList.add(askQuestionInfo);
					}
					// The parsed list travels to the handler in msg.obj.
					Message msg = new Message();
					msg.obj = askQuestionInfoList;
					msg.what = CurrentSuccess;
					mAskQuestionHandler.sendMessage(msg);
				} else {
					// 返回状态不是成功
					mAskQuestionHandler.sendEmptyMessage(CurrentFailed);
				}
			} catch (Exception e) {
				// 获取数据异常
				mAskQuestionHandler.sendEmptyMessage(CurrentFailed);
				e.printStackTrace();
			}
		}

		/**
		 * 获取提问的url地址 获取所有问题的URL
		 */
		private String getAskQuestionURL() {
			// Fills the url_user_question_list format with the user id, question id, page index
			// and condition, in that order.
			int realQuestionID = mPaperXiaoTiInfo.getRealQuestionId();
			return String.format(
					getString(R.string.url_user_question_list),
					ExamApplication.getAccountInfo().userId, realQuestionID,
					mPageIndext, mCondition);
		}

	}

	/**
	 * 第1页以后的数据
	 */
	class LoadMoreRunnalbe implements Runnable {

		@Override
		public void run() {
			String url = getAskQuestionURL();
			try {
				HttpDownload httpDownload = new HttpDownload(url);
				JSONObject jsonObject = new JSONObject(
						httpDownload.getContent());
				if (jsonObject.optInt("MsgCode") == 1) {
					JSONObject jsonObjectPage = jsonObject
							.getJSONObject("Pager");
					// Unlike the first-page loader, this keeps mPageTotalCount and refreshes only
					// the page index and the total count.
					mPageIndext = jsonObjectPage.optInt("PageIndex");
					mQustionAllCount = jsonObjectPage.optInt("TotalSum");
					List<AskQuestionInfo> askQuestionInfoList = new ArrayList<AskQuestionInfo>();
					JSONArray jsonArray = jsonObject.getJSONArray("Asks");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObjectAsk = jsonArray.getJSONObject(i);
						AskQuestionInfo askQuestionInfo = new AskQuestionInfo();
						askQuestionInfo.setAskContent(jsonObjectAsk
								.optString("AskContent"));
						askQuestionInfo.setAskData(jsonObjectAsk
								.optString("CreateDateFormat"));
						askQuestionInfo.setAskUserHeader(jsonObjectAsk
								.optString("Portrait"));
						askQuestionInfo.setAskUserName(jsonObjectAsk
								.optString("NickName"));
						askQuestionInfo
								.setAskQuestinoNumber(jsonObjectAsk
										.optString("ReplyCount"));
						askQuestionInfo.setQuestionAccept(jsonObjectAsk
								.optInt("AskState"));
						askQuestionInfo.setAskID(jsonObjectAsk
								.getInt("AskId"));
						askQuestionInfo.setUserId(jsonObjectAsk
								.getInt("UserId"));
						askQuestionInfo.setRewardScore(jsonObjectAsk
								.getInt("RewardScore"));
						// 图片数据的加载
						askQuestionInfo.setAskContentPhoto("");
						JSONArray jsonArrayPhoto = jsonObjectAsk
								.getJSONArray("ImageList");
						for (int j = 0; j < jsonArrayPhoto.length(); j++) {
							askQuestionInfo.setAskContentPhoto(jsonArrayPhoto
									.getString(j));
						}
						askQuestionInfoList.add(askQuestionInfo);
					}
					Message msg = new Message();
					msg.what = NextSuccess;
					msg.obj = askQuestionInfoList;
					mAskQuestionHandler.sendMessage(msg);
				} else {
					// 返回状态不是成功
					mAskQuestionHandler.sendEmptyMessage(NextFailed);
				}
			} catch (Exception e) {
				// 数据获取异常
				mAskQuestionHandler.sendEmptyMessage(NextFailed);
				e.printStackTrace();
			}
		}

		/**
		 * 获取提问的url地址 获取所有问题的URL
		 */
		private String getAskQuestionURL() {
			int realQuestionID = mPaperXiaoTiInfo.getRealQuestionId();
			return String.format(
					getString(R.string.url_user_question_list),
					ExamApplication.getAccountInfo().userId, realQuestionID,
					mPageIndext, mCondition);
		}
	}

	@Override
	public void onBackTopPressed() {
		MobclickAgent.onEvent(this, "BackTop");
		// Only the unfiltered list reports back: the starting Intent is reused with number set to
		// the latest TotalSum and RESULT_OK. Under a filter no result is set, so the caller gets
		// the default RESULT_CANCELED.
		if (mCondition == 0) {
			Intent intent = this.getIntent();
			intent.putExtra("number", mQustionAllCount);
			this.setResult(RESULT_OK, intent);
		}
		finish();
		overridePendingTransition(R.anim.animation,
				R.anim.animation_right_out);
	}

	@Override
	public void onBackPressed() {
		MobclickAgent.onEvent(this, "BackEvent");
		// Same result handling as onBackTopPressed, applied to the system back key.
		if (mCondition == 0) {
			Intent intent = this.getIntent();
			intent.putExtra("number", mQustionAllCount);
			this.setResult(RESULT_OK, intent);
		}
		finish();
		overridePendingTransition(R.anim.animation,
				R.anim.animation_right_out);
	}
}
