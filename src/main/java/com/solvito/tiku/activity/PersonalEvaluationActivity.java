/*
 * Shows the account's own reviews as a paged list, fetched as JSON from a URL built from the user
 * id and a page number. PersonalEvaluationRunnable loads the first page and the page count, and
 * LoadMoreRunnalbe appends later pages when the list is scrolled to its end. Both run through
 * Utils.executeTask, parse the same fields and post results to mPersonalEvaluHandler, which is the
 * only code that changes mPersonalEvaluatInfoList and the views. mPageIndext, mPageTotalCount and
 * mLoadingMore link scrolling to loading so that one next-page request runs at a time. Tapping a
 * row opens its comment screen, and a buy button opens a payment screen whose success result marks
 * matching rows as no longer paid.
 */
package com.solvito.tiku.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.PaperXiaoTiInfo;
import com.solvito.tiku.info.PersonalEvaluatInfo;
import com.solvito.tiku.util.ConfigExam;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyToast;
import com.solvito.tiku.view.SubjectListView;
import com.solvito.zhaobiao.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个人中心-我的评价
 */
public class PersonalEvaluationActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener
{
	private SubjectListView mSubjectListView;
	private LinearLayout mEmptyLayout;
	private TextView mEmptyDip;
	private CheckedTextView mCheckedLeft, mCheckedTitleBar;
	private LayoutInflater mInflater;
	private Context mContext;
	private MyPersonalEvaluationAdapter mAdapter;
	private int mPageIndext = 1; // 网络请求的页码，从1开始
	private int mPageTotalCount = 0; // 网络请求总页码
	private boolean mLoadingMore = false; // 是否正在加载下一页
	private List<PersonalEvaluatInfo> mPersonalEvaluatInfoList;
	/**
	 * Set in onScroll to first visible position plus visible count, so it counts every row the
	 * list shows, extra rows included; onScrollStateChanged compares it with the data size.
	 */
	private int mLastItem; // 最后一个Item的位置
	private int mFirstItem;
	private View mFootView;
	/**
	 * Row whose buy button was tapped last; onActivityResult matches other rows against its
	 * ExamSiteId and SubjectId.
	 */
	private PersonalEvaluatInfo currentPersonalQuizInfo;

	/**
	 * Message codes that route worker results in mPersonalEvaluHandler: the Current codes are for
	 * the first-page load and the Next codes for appended pages.
	 */
	private final int CurrentSuccess = 0x11;
	private final int CurrentFailed = 0x22;
	private final int NextSuccess = 0x33;
	private final int NextFailed = 0x44;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mContext = this;
		// Both layouts must supply the same view ids, because findViewById looks them up without
		// regard to the mode.
		if (ConfigExam.bNightMode)
		{
			setContentView(R.layout.activity_quiz_list_night);
		}
		else
		{
			setContentView(R.layout.activity_quiz_list);
		}
		// Order matters: views must be found before initView wires them, and the adapter must be
		// set before initData can post a result.
		findViewById();
		initView();
		initListener();
		initData();
	}

	private void findViewById()
	{
		this.mCheckedLeft = (CheckedTextView) findViewById(R.id.checked_left);
		this.mCheckedTitleBar = (CheckedTextView) findViewById(R.id.title_bar);
		this.mSubjectListView = (SubjectListView) findViewById(R.id.personal_quiz_list);
		this.mEmptyLayout = (LinearLayout) findViewById(R.id.personal_empty);
		this.mEmptyDip = (TextView) findViewById(R.id.EmptyDip);
		mEmptyDip.setText("暂无评价");
	}

	private void initView()
	{
		this.mSubjectListView.setOnScrollListener(this);
		// The footer is added before setAdapter, which older ListView versions require.
		mFootView = LayoutInflater.from(this).inflate(R.layout.load_more, null);
		this.mSubjectListView.addFooterView(mFootView);
		this.mCheckedTitleBar.setText(R.string.personal_my_evaluation);
		this.mInflater = getLayoutInflater();
		// The adapter reads this same list instance, so the handler changes it with clear and
		// addAll and never replaces it.
		mPersonalEvaluatInfoList = new ArrayList<PersonalEvaluatInfo>();
		mAdapter = new MyPersonalEvaluationAdapter();
		this.mSubjectListView.setAdapter(mAdapter);
	}

	private void initListener()
	{
		this.mCheckedLeft.setOnClickListener(this);
		this.mSubjectListView.setFocusable(true);
		mSubjectListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
			{
				// Positions are treated as one ahead of the data index, so position 1 picks item
				// 0; positions past the data, such as the footer row, are ignored.
				if (position - 1 >= mPersonalEvaluatInfoList.size())
				{
					return;
				}

				Intent intent = new Intent();
				intent.setClass(PersonalEvaluationActivity.this, CCPlayCommentActivity.class);

				// Only the question id, video id and paper id are copied into the info passed to
				// the comment screen under the key PaperXiaoTiInfo.
				PaperXiaoTiInfo paperXiaoTiInfo = new PaperXiaoTiInfo();
				PersonalEvaluatInfo personalEvaluatInfo = PersonalEvaluationActivity.this.mPersonalEvaluatInfoList
						.get(position - 1);
				paperXiaoTiInfo.setRealQuestionId(personalEvaluatInfo.getQuestionId());
				paperXiaoTiInfo.setVid(personalEvaluatInfo.getVId());
				paperXiaoTiInfo.setPaperId(personalEvaluatInfo.getPaperId());
				Bundle bundle = new Bundle();
				bundle.putSerializable("PaperXiaoTiInfo", paperXiaoTiInfo);
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
			}
		});
	}

	private void initData()
	{
		// The refresh indicator stays until the handler calls onRefreshComplete on CurrentSuccess
		// or CurrentFailed.
		this.mSubjectListView.pullRefreshGoing();
		Utils.executeTask(new PersonalEvaluationRunnable());
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.checked_left:
			onBackTopPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * Caches a row's child views in its tag so a reused row skips repeated findViewById calls.
	 */
	class ViewHolder
	{
		TextView mTime, mContent, mSource, subjectName;
		RatingBar mScore;
		LinearLayout mLinBuyService;
		Button mBtnBuyService;
	}

	class MyPersonalEvaluationAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return mPersonalEvaluatInfoList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			final PersonalEvaluatInfo info = mPersonalEvaluatInfoList.get(position);
			ViewHolder holder;
			// A view is inflated only when none is offered for reuse, so a reused row keeps the
			// layout of the mode it was first inflated in.
			if (convertView == null)
			{
				if (ConfigExam.bNightMode)
				{
					convertView = mInflater.inflate(R.layout.view_personal_evaluation_item_night, null);
				}
				else
				{
					convertView = mInflater.inflate(R.layout.view_personal_evaluation_item, null);
				}

				holder = new ViewHolder();
				holder.mTime = (TextView) convertView.findViewById(R.id.tv_personal_evaluation_time);
				holder.mContent = (TextView) convertView.findViewById(R.id.tv_personal_evaluation_content);
				holder.mScore = (RatingBar) convertView.findViewById(R.id.tv_personal_evaluation_score);
				holder.mSource = (TextView) convertView.findViewById(R.id.tv_personal_evaluation_source);
				holder.subjectName = (TextView) convertView.findViewById(R.id.tv_subject_name);
				// 购买服务
				holder.mLinBuyService = (LinearLayout) convertView.findViewById(R.id.lin_buy_service);
				holder.mBtnBuyService = (Button) convertView.findViewById(R.id.btn_buy_service);

				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			holder.mTime.setText(info.getCreateDateFormat());
			holder.mContent.setText(info.getMsgContent());
			holder.mScore.setRating(info.getStarLevel());
			// 保证用户无法移动评分条
			holder.mScore.setFocusable(false);

			holder.mSource.setText(info.getPaperName() + " 第" + info.getOrderNumber() + "题");
			holder.subjectName.setText(info.getSubjectName());

			// 不付费时隐藏购买服务
			if (info.getIsToll() == 0)
			{
				holder.mLinBuyService.setVisibility(View.GONE);
			}
			else
			{
				holder.mLinBuyService.setVisibility(View.VISIBLE);
			}
			// A new listener is set on every bind so a reused row's button acts on the info now
			// shown, captured through the final info variable.
			holder.mBtnBuyService.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(PersonalEvaluationActivity.this, SecurePayInfo2Activity.class);
					currentPersonalQuizInfo = info;
					intent.putExtra("ExamSiteId", info.getExamSiteId());
					intent.putExtra("subjectId", info.getSubjectId());
					// The request code must match the 0x111 check in onActivityResult.
					startActivityForResult(intent, 0x111);
					overridePendingTransition(R.anim.animation_right_in, R.anim.animation);

				}
			});
			return convertView;
		}
	}

	/**
	 * A Handler built with no Looper uses the thread that creates the activity, so every list and
	 * view change happens there and the workers only post messages.
	 */
	private Handler mPersonalEvaluHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case CurrentSuccess:
				mSubjectListView.onRefreshComplete();
				// The first page replaces whatever was shown before, and the empty layout appears
				// only when the new list has no rows.
				mPersonalEvaluatInfoList.clear();
				mPersonalEvaluatInfoList.addAll((List<PersonalEvaluatInfo>) msg.obj);
				mAdapter.notifyDataSetChanged();
				if (mPersonalEvaluatInfoList.size() == 0)
				{
					mEmptyLayout.setVisibility(View.VISIBLE);
				}
				else
				{
					mEmptyLayout.setVisibility(View.GONE);
				}
				break;
			case CurrentFailed:
				mSubjectListView.onRefreshComplete();
				// On failure the rows already shown stay in place, but the empty layout is still
				// shown over them.
				mEmptyLayout.setVisibility(View.VISIBLE);
				MyToast.show(PersonalEvaluationActivity.this, "数据加载失败", Toast.LENGTH_LONG);
				break;
			// Later pages are appended and never replace the list. The footer spinner shown by
			// refreshLoadMoreList is hidden on success and on failure.
			case NextSuccess:
				mLoadingMore = false;
				mFootView.setVisibility(View.GONE);
				mPersonalEvaluatInfoList.addAll((List<PersonalEvaluatInfo>) msg.obj);
				mAdapter.notifyDataSetChanged();
				break;
			// After a failure the footer is hidden and mPageIndext goes back to the last loaded
			// page, so the failed page is requested again on the next scroll.
			case NextFailed:
				mLoadingMore = false;
				mPageIndext = mPageIndext - 1;
				mFootView.setVisibility(View.GONE);
				MyToast.show(PersonalEvaluationActivity.this, "数据加载失败", Toast.LENGTH_LONG);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// For example, with first visible position 5 and 7 rows visible, mLastItem becomes 12.
		mLastItem = firstVisibleItem + visibleItemCount;
		this.mFirstItem = firstVisibleItem;

	}

	// 滑动到底部且还有下一页时加载更多
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		// The minus two allows for the two rows besides the data. With 10 items and mLastItem 12,
		// 12 - 2 equals 10, so the end has been reached, but loading starts only once scrolling
		// stops.
		if (mLastItem - 2 == mPersonalEvaluatInfoList.size() && scrollState == SCROLL_STATE_IDLE)
		{
			// At page 1 of 3, page 2 is requested; at page 3 of 3 nothing more is loaded, and a
			// request already running blocks another.
			if (!mLoadingMore && mPageIndext < mPageTotalCount)
			{
				refreshLoadMoreList();
			}
		}

	}

	private void refreshLoadMoreList()
	{
		// The page number goes up before the request is sent, and it is rolled back on
		// NextFailed. A failed page is therefore retried on the next scroll, not skipped.
		this.mLoadingMore = true;
		this.mPageIndext = this.mPageIndext + 1;
		mFootView.setVisibility(View.VISIBLE);
		Utils.executeTask(new LoadMoreRunnalbe());
	}

	class LoadMoreRunnalbe implements Runnable
	{
		@Override
		public void run()
		{
			// The URL uses mPageIndext as refreshLoadMoreList has already raised it, so it
			// requests the next page.
			String url = getPersonnalEvaluation();
			try
			{
				HttpDownload httpDownload = new HttpDownload(url);
				String strResult = httpDownload.getContent();

				JSONObject jsonObject = new JSONObject(strResult);
				// Only MsgCode 1 counts as success; any other code is reported as NextFailed and
				// the page number is rolled back.
				if (jsonObject.optInt("MsgCode") == 1)
				{
					List<PersonalEvaluatInfo> personalEvaluatInfoList = new ArrayList<PersonalEvaluatInfo>();
					JSONArray jsonArray = jsonObject.getJSONArray("UserReviewList");
					JSONObject jsonUserReview;
					JSONObject JsonObjectChapterInfo;
					for (int i = 0; i < jsonArray.length(); i++)
					{
						jsonUserReview = jsonArray.getJSONObject(i);
						PersonalEvaluatInfo personalEvaluatInfo = new PersonalEvaluatInfo();
						personalEvaluatInfo.setCreateDateFormat(jsonUserReview.optString("CreateDateFormat"));
						personalEvaluatInfo.setMsgContent(jsonUserReview.optString("MsgContent"));
						personalEvaluatInfo.setOrderNumber(jsonUserReview.optInt("OrderNumber"));
						personalEvaluatInfo.setPaperId(jsonUserReview.optInt("PaperId"));
						personalEvaluatInfo.setPaperName(jsonUserReview.optString("PaperName"));
						personalEvaluatInfo.setQuestionId(jsonUserReview.optInt("QuestionId"));
						// StarLevel is read as a string and parsed, so a value that is not a
						// number throws and the whole page is reported as NextFailed.
						personalEvaluatInfo.setStarLevel(Float.parseFloat(jsonUserReview.optString("StarLevel")));
						personalEvaluatInfo.setSubjectName(jsonUserReview.optString("SubjectName"));
						personalEvaluatInfo.setVId(jsonUserReview.optString("VId"));
						personalEvaluatInfo.setVideoCommentId(jsonUserReview.optInt("VideoCommentId"));

						// 购买服务专用
						JsonObjectChapterInfo = jsonUserReview.getJSONObject("ChapterInfo");
						personalEvaluatInfo.setIsToll(JsonObjectChapterInfo.optInt("IsToll")); // 是否为付费课程
						personalEvaluatInfo.setExamSiteId(JsonObjectChapterInfo.optInt("ExamSiteId")); // 考季ID
						personalEvaluatInfo.setSubjectId(JsonObjectChapterInfo.optInt("SubjectId")); // 学科ID

						personalEvaluatInfoList.add(personalEvaluatInfo);
					}
					Message msg = new Message();
					msg.what = NextSuccess;
					msg.obj = personalEvaluatInfoList;
					// The parsed page goes to the handler as msg.obj, where it is appended on the
					// handler's thread.
					mPersonalEvaluHandler.sendMessage(msg);
				}
				else
				{
					mPersonalEvaluHandler.sendEmptyMessage(NextFailed);
				}

			}
			catch (Exception e)
			{
				mPersonalEvaluHandler.sendEmptyMessage(NextFailed);
				e.printStackTrace();
			}
		}

		private String getPersonnalEvaluation()
		{
			// The resource template is filled with the user id first and the page number second.
			return String.format(getString(R.string.url_user_evaluation),
					ExamApplication.getAccountInfo().userId, mPageIndext);
		}
	}

	class PersonalEvaluationRunnable implements Runnable
	{

		@Override
		public void run()
		{
			// Called only from initData, while mPageIndext is still 1, so this fetches the first
			// page.
			String url = getPersonnalEvaluation();
			try
			{
				HttpDownload httpDownload = new HttpDownload(url);
				String strResult = httpDownload.getContent();
				JSONObject jsonObject = new JSONObject(strResult);
				List<PersonalEvaluatInfo> personalEvaluatInfoList = new ArrayList<PersonalEvaluatInfo>();
				if (jsonObject.optInt("MsgCode") == 1)
				{
					JSONArray jsonArray = jsonObject.getJSONArray("UserReviewList");
					JSONObject jsonUserReview;
					JSONObject JsonObjectChapterInfo;
					for (int i = 0; i < jsonArray.length(); i++)
					{
						jsonUserReview = jsonArray.getJSONObject(i);
						PersonalEvaluatInfo personalEvaluatInfo = new PersonalEvaluatInfo();
						personalEvaluatInfo.setCreateDateFormat(jsonUserReview.optString("CreateDateFormat"));
						personalEvaluatInfo.setMsgContent(jsonUserReview.optString("MsgContent"));
						personalEvaluatInfo.setOrderNumber(jsonUserReview.optInt("OrderNumber"));
						personalEvaluatInfo.setPaperId(jsonUserReview.optInt("PaperId"));
						personalEvaluatInfo.setPaperName(jsonUserReview.optString("PaperName"));
						personalEvaluatInfo.setQuestionId(jsonUserReview.optInt("QuestionId"));
						personalEvaluatInfo.setStarLevel(Float.parseFloat(jsonUserReview.optString("StarLevel")));
						personalEvaluatInfo.setSubjectName(jsonUserReview.optString("SubjectName"));
						personalEvaluatInfo.setVId(jsonUserReview.optString("VId"));
						personalEvaluatInfo.setVideoCommentId(jsonUserReview.optInt("VideoCommentId"));

						// 购买服务专用
						JsonObjectChapterInfo = jsonUserReview.getJSONObject("ChapterInfo");
						personalEvaluatInfo.setIsToll(JsonObjectChapterInfo.optInt("IsToll")); // 是否为付费课程
						personalEvaluatInfo.setExamSiteId(JsonObjectChapterInfo.optInt("ExamSiteId")); // 考季ID
						personalEvaluatInfo.setSubjectId(JsonObjectChapterInfo.optInt("SubjectId")); // 学科ID

						personalEvaluatInfoList.add(personalEvaluatInfo);
					}
					// The page count is read only here and only on success; if the first load
					// fails it stays 0 and scrolling never loads more.
					mPageTotalCount = jsonObject.optInt("PageCount");
					Message msg = new Message();
					msg.obj = personalEvaluatInfoList;
					msg.what = CurrentSuccess;
					mPersonalEvaluHandler.sendMessage(msg);
				}
				else
				{
					mPersonalEvaluHandler.sendEmptyMessage(CurrentFailed);
				}

			}
			catch (Exception e)
			{
				// Any parse or network exception is reported the same way as a failing MsgCode.
				mPersonalEvaluHandler.sendEmptyMessage(CurrentFailed);
				e.printStackTrace();
			}

		}

		private String getPersonnalEvaluation()
		{
			return String.format(getString(R.string.url_user_evaluation),
					ExamApplication.getAccountInfo().userId, mPageIndext);
		}

	}

	// 处理购买服务
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result for request 0x111 changes rows; any other result leaves them as
		// they are.
		if (requestCode == 0x111 && resultCode == RESULT_OK)
		{
			for (int i = 0; i < mPersonalEvaluatInfoList.size(); i++)
			{
				// Every row with the same ExamSiteId and SubjectId as the bought row has IsToll
				// cleared, which hides its buy button; three reviews from one subject all change
				// after one purchase.
				if (mPersonalEvaluatInfoList.get(i).getExamSiteId() == currentPersonalQuizInfo.getExamSiteId()
						&& mPersonalEvaluatInfoList.get(i).getSubjectId() == currentPersonalQuizInfo.getSubjectId())
				{
					mPersonalEvaluatInfoList.get(i).setIsToll(0);
					mAdapter.notifyDataSetChanged();
				}
			}

		}
		else
		{
			return;
		}
	}
}
