/*
 * Shows a paged list of the current user's favorited mock-exam questions for the current subject,
 * opening the analysis screen when a row's button is tapped. onActivityCreated wires views and the
 * dialog, then initData shows any cached first page and, whether or not a cache exists, hands
 * SpacialExamRunnalbe to Utils.executeTask. The runnable advances currentPage0 while building the
 * URL, parses the reply with parserCollect (which also refreshes the shared pager totals) and
 * posts SUECESS for page 1 or SUECESS2 for later pages to mHandler. mHandler replaces or appends
 * mListData, feeds it to the adapter and toggles the empty view and footer; an idle scroll onto
 * the row after the data asks for the next page while fewer than pager.TotalSum items are loaded.
 */
package com.solvito.tiku.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.CollectItem;
import com.solvito.tiku.util.ConfigExam;
import com.solvito.tiku.util.IntentUtil;
import com.solvito.tiku.util.MySharedPreferences;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;
import com.solvito.tiku.view.SubjectListView;
import com.solvito.zhaobiao.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectFragmentMoni extends Fragment implements
		AbsListView.OnScrollListener
{

	private LayoutInflater inflater;
	private Activity mainActivity;
	private MySharedPreferences mMySharedPreferences;
	private MyDialog mMyDialog;
	private LinearLayout mEmpty;
	private TextView mEmptyDip;
	private View mainView;
	// 缓存
	private String valueData = "";

	private SubjectListView mListView;
	private View mFootView;
	private int mFirstItem;
	private int mLastItem;
	/**
	 * List the adapter displays after each load; created empty in findViewById so the scroll check
	 * can read its size before any data arrives.
	 */
	private List<CollectItem> mListData;
	private CollectAdapter collectAdapter;
	
	/**
	 * Last page requested; starts at 0 and is incremented by getFavorURL before each request, so
	 * the first request asks for page 1.
	 */
	public int currentPage0;

	class ViewHolder
	{
		TextView mTvImage, mTvPaperName;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		// Order matters: findViewById must set mListView before initView adds the footer, and
		// initPopupView must create mMyDialog before initData may show it.
		super.onActivityCreated(savedInstanceState);
		mainActivity = getActivity();
		findViewById();
		initView();
		initPopupView();
		initData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		mainView = inflater.inflate(R.layout.activity_error_collectiontwo,
				null);
		// Kept for the adapter's getView, which inflates rows with it.
		this.inflater = inflater;
		return mainView;
	}

	private void initPopupView()
	{
		mMyDialog = new MyDialog(mainActivity, R.style.dialog, true);
		mMyDialog.setTextTip(getString(R.string.tip_areaexam_loading));
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Runs on every start, so a night-mode change takes effect when the fragment becomes
		// visible again.
		if (ConfigExam.bNightMode)
		{
			mainView.findViewById(R.id.container_root).setBackgroundResource(
					R.color.yj_mainbg_night);
		} else
		{
			mainView.findViewById(R.id.container_root).setBackgroundResource(
					R.color.yj_mainbg_light);
		}
	}

	// 找控件 ID
	private void findViewById()
	{

		mListView = (SubjectListView) mainView.findViewById(R.id.detail_list);

		mEmpty = (LinearLayout) mainView.findViewById(R.id.personal_empty);
		mEmptyDip = (TextView) mainView.findViewById(R.id.EmptyDip);
		mEmptyDip.setText("暂无收藏");
		mMySharedPreferences = MySharedPreferences
				.getMySharedPreferences(mainActivity);

		collectAdapter = new CollectAdapter();
		mListData = new ArrayList<CollectItem>();
		mListView.setOnScrollListener(this);
		mListView.setAdapter(collectAdapter);

	}

	private void initView()
	{
		// The footer is attached before the first load and is removed by mHandler once a load
		// succeeds or fails.
		mFootView = LayoutInflater.from(mainActivity).inflate(
				R.layout.load_more, null);
		mListView.addFooterView(mFootView);

	}

	private void initData()
	{

		// 缓存
		pager = new Pager();
		// Key is userId#$$#subjectId#$$#CollectActivityMoniTwo; run() writes page 1 under the same
		// key, so both must stay in step.
		valueData = mMySharedPreferences
				.getValue(
						ExamApplication.getAccountInfo().userId
								+ "#$$#"
								+ ExamApplication.getAccountInfo().subjectId
								+ "#$$#" + "CollectActivityMoniTwo", "");
		
		
		// An empty value means nothing was cached, so the loading dialog covers the wait;
		// otherwise the cached page is shown at once and the download later replaces it through
		// the same SUECESS path.
		if ("".equals(valueData))
		{
			mMyDialog.show();
			Utils.executeTask(new SpacialExamRunnalbe(
					ExamApplication.getAccountInfo().subjectId,
					ExamApplication.getAccountInfo().userId));
		} else
		{
			// 展示
			showCacheMoni(valueData);
			Utils.executeTask(new SpacialExamRunnalbe(
					ExamApplication.getAccountInfo().subjectId,
					ExamApplication.getAccountInfo().userId));
		}

	}

	// 展示缓存
	private void showCacheMoni(String valueDataMoni)
	{
		// Parsing the cache also sets pager, so the load-more check has a TotalSum before the
		// network reply arrives.
		List<CollectItem> SpecialFirstList = parserCollect(valueDataMoni);
		Message msg = new Message();
		msg.what = SUECESS;
		msg.obj = SpecialFirstList;
		mHandler.sendMessage(msg);
	}

	// 解析
	private List<CollectItem> parserCollect(String strResults)
	{
		// 收藏列表
		List<CollectItem> listCC = new ArrayList<CollectItem>();
		try
		{
			// A missing key or a bad type anywhere throws JSONException; null is then returned,
			// and pager keeps its old values.
			JSONArray jArr = new JSONObject(strResults).getJSONArray("FavorList");
			// Each element must carry QuestionId, PaperId, PaperName and OrderNumber; one bad
			// element discards the whole page. An empty FavorList still yields an empty list, not
			// null.
			for (int i = 0; i < jArr.length(); i++)
			{

				CollectItem cItem = new CollectItem();
				cItem.QuestionId = jArr.getJSONObject(i).getInt("QuestionId");
				cItem.PaperId = jArr.getJSONObject(i).getInt("PaperId");
				cItem.PaperName = jArr.getJSONObject(i).getString("PaperName");
				cItem.OrderNumber = jArr.getJSONObject(i).getInt("OrderNumber");
				listCC.add(cItem);

			}

			// 解析分页信息
			JSONObject jObj = new JSONObject(strResults).getJSONObject("Pager");
			pager.PageIndex = jObj.getInt("PageIndex");
			pager.PageCount = jObj.getInt("PageCount");
			pager.TotalSum = jObj.getInt("TotalSum");

			return listCC;

		} catch (JSONException e)
		{
			e.printStackTrace();
			return null;
		}
	}

	// 全真模拟 适配
	public class CollectAdapter extends BaseAdapter
	{
		ViewHolder holder;
		List<CollectItem> mList = null;

		public CollectAdapter()
		{
			mList = new ArrayList<CollectItem>();
		};

		public void setList(List<CollectItem> cItem)
		{
			// Keeps a reference to the list rather than a copy, so later appends to mListData show
			// after notifyDataSetChanged.
			mList = cItem;
		}

		@Override
		public int getCount()
		{
			return mList.size();
		}

		@Override
		public Object getItem(int position)
		{
			// Both getItem and getItemId return the position itself, not the CollectItem.
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent)
		{

			if (convertView == null)
			{
				// Rows are built once and reused; the ViewHolder in the tag saves repeated
				// findViewById calls.
				convertView = inflater.inflate(R.layout.view_collect_two, null);
				holder = new ViewHolder();
				holder.mTvImage = (TextView) convertView
						.findViewById(R.id.tv_look);
				holder.mTvPaperName = (TextView) convertView
						.findViewById(R.id.tv_name);
				convertView.setTag(holder);

			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			final CollectItem cItem = mList.get(position);
			// Renders the question number before the paper name, e.g. OrderNumber 3 gives "(第3题)"
			// followed by PaperName.
			holder.mTvPaperName.setText("(第" + cItem.OrderNumber + "题)"
					+ cItem.PaperName);
			holder.mTvImage.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					CollectItem cItem = mList.get(position);

					Bundle bundle = new Bundle();
					bundle.putInt("SubjectID",
							ExamApplication.getAccountInfo().subjectId);
					bundle.putInt("PaperId", cItem.PaperId);
					bundle.putString("DisplayTitle", "全真模拟");
					bundle.putInt("ExamType", 2);
					bundle.putString("ParseMark", "PaperResult");
					bundle.putInt("QuestionID", cItem.QuestionId);
					bundle.putString("SubjectID",
							ExamApplication.getAccountInfo().subjectId + "");
					bundle.putString("PaperID", cItem.PaperId + "");
					// The analysis flag is added only when the current subject id is 1; other
					// subjects start the screen without it.
					if (Utils.getCurrentSubjectId() == 1)
					{
						bundle.putBoolean("AnalysisModle", true);
					}
					IntentUtil.startDisplayAnalysisActivity(mainActivity,
							bundle);

				}
			});

			return convertView;

		}

	}

	// 分页
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount)
	{
		// Index one past the last visible row; footer rows count here, unlike in mListData.
		mLastItem = firstVisibleItem + visibleItemCount;
		mFirstItem = firstVisibleItem;

	}

	private Pager pager = null;

	class Pager
	{
		public int PageIndex;
		public int PageCount;
		public int TotalSum;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		// 判断滚动到底部
		if ((mLastItem - 1) == mListData.size()
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
		{
			// With 25 items in TotalSum and 30 loaded, no further request is made.
			if (mListData.size() < pager.TotalSum)
			{
				mListView.addFooterView(mFootView);
				refreshLoadMoreList();
			}
		}

	}

	private void refreshLoadMoreList()
	{
		mFootView.setVisibility(View.VISIBLE);
		// The page number is not passed here; getFavorURL increments currentPage0 when the
		// runnable builds its URL.
		Utils.executeTask(new SpacialExamRunnalbe(
				ExamApplication.getAccountInfo().subjectId,
				ExamApplication.getAccountInfo().userId));
	}

	/**
	 * Message codes: SUECESS replaces the list (first page or cache), SUECESS2 appends a later
	 * page, FAILED keeps what is shown.
	 */
	private final int SUECESS = 0X111;
	private final int FAILED = 0X222;
	private final int SUECESS2 = 0X555;

	/**
	 * Created with the no-argument constructor, so messages are handled on the thread that built
	 * the fragment; list and view changes from the runnable go through here.
	 */
	private Handler mHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case SUECESS:
				mMyDialog.dismiss();

				List<CollectItem> SpecialFirstList = (List<CollectItem>) msg.obj;
				// A fresh list replaces the old one, so the network first page overwrites rows
				// shown from the cache instead of doubling them.
				mListData = new ArrayList<CollectItem>();
				if (SpecialFirstList != null)
				{
					mListData.addAll(SpecialFirstList);
				}

				if (mListData.size() == 0)
				{
					mEmpty.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				} else
				{
					mEmpty.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					collectAdapter.setList(mListData);
					collectAdapter.notifyDataSetChanged();
					mFootView.setVisibility(View.GONE);
					mListView.removeFooterView(mFootView);

				}

				break;
			// 加载更多
			case SUECESS2:
				mMyDialog.dismiss();
				List<CollectItem> SpecialFirstList2 = (List<CollectItem>) msg.obj;
				if (SpecialFirstList2 != null)
				{
					// Appends to the existing list, so the order of SUECESS2 messages sets the
					// order of the rows.
					mListData.addAll(SpecialFirstList2);
				}

				if (mListData.size() == 0)
				{
					mEmpty.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				} else
				{
					mEmpty.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					collectAdapter.setList(mListData);
					collectAdapter.notifyDataSetChanged();
					mFootView.setVisibility(View.GONE);
					mListView.removeFooterView(mFootView);

				}

				break;
			case FAILED:
				mMyDialog.dismiss();
				// mListData is never null after findViewById, but the check also covers a fragment
				// whose views were not set up.
				if (mListData == null || mListData.size() == 0)
				{
					mEmpty.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				} else
				{
					mEmpty.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
				}
				mFootView.setVisibility(View.GONE);
				mListView.removeFooterView(mFootView);
				break;

			default:
				break;
			}
		}
	};

	// 获取收藏列表
	class SpacialExamRunnalbe implements Runnable
	{
		int SubjectID;
		int UserID;

		public SpacialExamRunnalbe(int SubjectID, int UserID)
		{
			this.SubjectID = SubjectID;
			this.UserID = UserID;
		}

		@Override
		public void run()
		{
			// Skips the request once the fragment is detached, since getString and the preferences
			// need an attached activity.
			if (!isAdded())
				return;

			String Md5 = Utils.buildSecureCode("GetFavor");
			String url = getFavorURL(Md5);

			HttpDownload downloader = null;
			try
			{
				downloader = new HttpDownload(url);
				String content = downloader.getContent();
				// 解析
				List<CollectItem> SpecialFirstList = null;
				SpecialFirstList = parserCollect(content);// 解析
				if (SpecialFirstList == null)
				{
					if (currentPage0 > 1) currentPage0--;
					mHandler.sendEmptyMessage(FAILED);
					return;
				}
				Message msg = new Message();
				// Only page 1 is cached, as the raw JSON, so the next visit can show it through
				// showCacheMoni.
				if(currentPage0 == 1)
				{
					// 第一页写入缓存
					mMySharedPreferences.setValue(
							ExamApplication.getAccountInfo().userId + "#$$#"
									+ ExamApplication.getAccountInfo().subjectId + "#$$#"
									+ "CollectActivityMoniTwo", content);

					msg.what = SUECESS;
					msg.obj = SpecialFirstList;
					mHandler.sendMessage(msg);
				}
				else
				{
					msg.what = SUECESS2;
					msg.obj = SpecialFirstList;
					mHandler.sendMessage(msg);
				}

			} catch (Exception e)
			{
				// Any network or parsing exception ends up here. A parse error inside
				// parserCollect returns null, which takes the FAILED path above. Either way a
				// failed later page steps currentPage0 back, so the next scroll asks for it again.
				if (currentPage0 > 1) currentPage0--;
				mHandler.sendEmptyMessage(FAILED);
				e.printStackTrace();
			}

		}

		private String getFavorURL(String Md5)
		{
			// Incremented before the isAdded check, so a detached fragment still consumes a page
			// number and gets an empty URL; the arguments must keep the order of the url_favor_two
			// placeholders.
			currentPage0 ++;
			if (!isAdded())
			{
				return "";
			}
			return String.format(getString(R.string.url_favor_two), UserID,
					SubjectID, 30, currentPage0,10);
		}
	}
}
