/*
 * Drives the side menu: a list of exam subjects plus fixed rows for settings, personal center,
 * ranking, search, purchases, scoring and exercises, with badges for unread counts. When the
 * activity is created, it shows the subject list cached in shared preferences under the user id,
 * then queues downloads of the fresh list and of the unread counts. Both list sources post a
 * SUECESS message to mHandler, which replaces mListInfo, picks the selected subject and tells the
 * hosting MainActivity to switch content. A downloaded list is written back to that cache as JSON,
 * so refreshLeftList and the next launch can show it without waiting.
 */
package com.solvito.tiku.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.activity.MainActivity;
import com.solvito.tiku.activity.MyPurchaseListActivity;
import com.solvito.tiku.activity.PersonalCenterActivity;
import com.solvito.tiku.activity.ProfileActivity;
import com.solvito.tiku.config.VersionConfig;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.AccountInfo;
import com.solvito.tiku.info.SlidingMenuEaxmListInfo;
import com.solvito.tiku.json.SlidingMenuExamListInfoPare;
import com.solvito.tiku.util.IntentUtil;
import com.solvito.tiku.util.MySharedPreferences;
import com.solvito.tiku.util.StaticMemberUtils;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.HintDialog;
import com.solvito.zhaobiao.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SlidingMenuExamListFragment extends Fragment implements
		View.OnClickListener {
	private static final int NOTIFY = 0;
	private static final String TAG = SlidingMenuExamListFragment.class
			.getSimpleName();
	/**
	 * Kept from onAttach for the adapter's row inflation.
	 */
	public LayoutInflater inflater;
	/**
	 * Backing list for the adapter; it is filled only in mHandler on SUECESS and cleared first, so
	 * two loads never mix.
	 */
	private List<SlidingMenuEaxmListInfo> mListInfo;
	private SlidingMenuExamListAdapter mAdapter;
	private MySharedPreferences mMySharedPreferences;
	private ListView mListView;
	private HintDialog mHintDialog;
	private MainActivity mActivity;
	private RelativeLayout mTextUser;
	private RelativeLayout mPersonalCenterRl;
	private RelativeLayout mRankRl;
	private TextView mTextSearch;
	private TextView mTextQrScore;
	private TextView mTextExcise;
	private TextView mTextPay;
	private TextView mBtnNotifyNumber;
	private TextView mBtnMsgNumber;
	private TextView mRankLine;
	/**
	 * Unread count passed to the profile and personal-center screens under the "number" extra, and
	 * read back from their results.
	 */
	private int messageUnread = 0;
	/**
	 * Raw list JSON most recently read or downloaded.
	 */
	private String mCurrentContent = "";
	/**
	 * Last cached JSON applied to the list, which refreshLeftList compares against.
	 */
	private String mOldContent = "";
	/**
	 * What codes for mHandler messages.
	 */
	private final int SUECESS = 0x111;	
	/**
	 * Posted when the download gives no items; mHandler has no case for it, so the current list
	 * stays.
	 */
	private final int FAILED = 0x222;	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException unless the host is MainActivity, whose switchContent
		// the list relies on; the list and adapter are made here so they exist before onCreateView
		// binds the adapter.
		mActivity = (MainActivity) activity;
		inflater = LayoutInflater.from(mActivity);
		mListInfo = new ArrayList<SlidingMenuEaxmListInfo>();
		mAdapter = new SlidingMenuExamListAdapter();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.left_fragment, null);
		mMySharedPreferences = MySharedPreferences
				.getMySharedPreferences(getActivity());
		mListView = (ListView) view.findViewById(R.id.list_view);
		mTextUser = (RelativeLayout) view.findViewById(R.id.text_user_rl);
		mPersonalCenterRl = (RelativeLayout) view.findViewById(R.id.personal_center_rl);
		mRankRl = (RelativeLayout) view.findViewById(R.id.text_rank_rl);
		mTextPay = (TextView) view.findViewById(R.id.text_pay);
		mTextSearch = (TextView) view.findViewById(R.id.text_search);
		mTextQrScore = (TextView) view.findViewById(R.id.text_qrscore);
		mTextExcise = (TextView) view.findViewById(R.id.text_excise);
		mBtnNotifyNumber = (TextView) view.findViewById(R.id.notify_number);
		mBtnMsgNumber = (TextView) view.findViewById(R.id.msg_number);
		mRankLine = (TextView) view.findViewById(R.id.rank_line);
		mRankRl.setOnClickListener(this);
		mTextUser.setOnClickListener(this);
		mPersonalCenterRl.setOnClickListener(this);
		mTextSearch.setOnClickListener(this);
		mTextPay.setOnClickListener(this);
		mTextQrScore.setOnClickListener(this);
		mTextExcise.setOnClickListener(this);
		mListView.setAdapter(mAdapter);
		return view;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cache key is the user id as a string, the same key CreatBasJson writes; the empty
		// default means nothing is cached.
		mCurrentContent = MySharedPreferences.getMySharedPreferences(mActivity)
				.getValue(ExamApplication.getAccountInfo().userId + "", "");
		mOldContent = mCurrentContent;
		if (!"".equals(mCurrentContent)) {
			SlidingMenuExamListInfoPare slidingMenuExamListInfo = new SlidingMenuExamListInfoPare();
			List<SlidingMenuEaxmListInfo> listInfo = (List<SlidingMenuEaxmListInfo>) slidingMenuExamListInfo
					.parser(mCurrentContent).get("slidingMenuEaxmList");
			Message msg = new Message();
			// Only a non-empty list is shown, which signSelectStatus needs because it may read
			// index 0.
			if (listInfo != null && listInfo.size()>0) {
				StaticMemberUtils.setSlidingMenuExamList(listInfo);
				msg.what = SUECESS;
				msg.obj = listInfo;
				mHandler.sendMessage(msg);
			} 
			// The download runs whether or not the cache was usable, so a stale cache gets
			// replaced.
			Utils.executeTask(new SlidingMenuExamListRunnable( VersionConfig.getSubjectParent(mActivity)));
			}else {
				Utils.executeTask(new SlidingMenuExamListRunnable( VersionConfig.getSubjectParent(mActivity)));
			}
		if (getActivity() != null) {
			Utils.executeTask(new TotalNotify());

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// A tap switches content to the tapped subject, then marks only that row as chosen and
		// redraws.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				mActivity.switchContent(mListInfo.get(position));
				resetHashMap(position);
				mAdapter.notifyDataSetChanged();
			}
		});
	}
	
	public void showFirstDip(){
		// The default of true means the dialog is set up only on the first call ever; the flag is
		// then stored as false.
		if (mMySharedPreferences.getbooleanValue("Is_Personal_First", true)) {
			mHintDialog = new HintDialog(mActivity,R.style.dialog);
			mHintDialog.setCancelable(true);
			mHintDialog.setCanceledOnTouchOutside(true);
			mHintDialog.setImageView(R.drawable.teacher_first_personal_tip);
			mMySharedPreferences.setbooleanValue("Is_Personal_First", false);
		}
	}

	/**
	 * Chooses the subject whose name equals the stored "isSlectExam" value, or else the first one.
	 * The loop does not stop on a match, so with duplicate names each match switches content and
	 * the last one wins. Requires a non-empty list.
	 */
	private void signSelectStatus(List<SlidingMenuEaxmListInfo> listInfo) {
		String selectExam = MySharedPreferences
				.getMySharedPreferences(mActivity).getValue("isSlectExam", "");
		if (!selectExam.equals("")) {
			boolean isSelect = false;
			for (int i = 0; i < listInfo.size(); i++) {
				SlidingMenuEaxmListInfo examTypeInfo = listInfo.get(i);
				if (examTypeInfo.getExamName().equals(selectExam)) {
					resetHashMap(i);
					mActivity.switchContent(examTypeInfo);
					isSelect = true;
				}
			}
			if (!isSelect) {
				resetHashMap(0);
				mActivity.switchContent(listInfo.get(0));
			}
		} else {
			resetHashMap(0);
			mActivity.switchContent(listInfo.get(0));
		}
	}

	/**
	 * Stores the list under the user id in the form that onActivityCreated and refreshLeftList
	 * later parse: MsgCode, Msg and a SubjectEntities array, with each item's select flag written
	 * as 1 or 0. obj_fir and obj_sec are the same object, and if a JSONException stops the build,
	 * whatever was built so far is still stored.
	 */
	public void CreatBasJson(List<SlidingMenuEaxmListInfo> listInfo) {
		JSONObject obj_fir = null;
		JSONObject obj_sec = new JSONObject();
		JSONArray arr = null;
		obj_fir = obj_sec;
		try {
			obj_sec.put("MsgCode", "1");
			obj_sec.put("Msg", "成功");
			arr = new JSONArray();
			for (int i = 0; i < listInfo.size(); i++) {
				SlidingMenuEaxmListInfo info = listInfo.get(i);
				JSONObject obj = new JSONObject();
				obj.put("SubjectId", info.getSubjectID());
				obj.put("SubjectName", info.getExamName());
				obj.put("IsOption", info.getIsOption());
				if (info.isSelect()) {
					obj.put("IsSelect", 1);
				} else {
					obj.put("IsSelect", 0);
				}
				arr.put(obj);
			}
			obj_sec.put("SubjectEntities", arr);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String string = obj_fir.toString();
		MySharedPreferences.getMySharedPreferences(mActivity).setValue(
				ExamApplication.getAccountInfo().userId + "", string);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_excise:
			MobclickAgent.onEvent(mActivity, "MyExercise");
			IntentUtil.startExerciseActivity(mActivity);
			break;
		case R.id.text_rank_rl:
			IntentUtil.startRankActivity(mActivity);
			ExamApplication.homeState = true;
			MobclickAgent.onEvent(mActivity, "Rank");
			break;
		case R.id.personal_center_rl:
			MobclickAgent.onEvent(mActivity, "V2_PersonalCenter");
			// Both this screen and the profile screen start with request code 0 and receive the
			// unread count; onActivityResult reads the updated count back.
			Intent intent1 = new Intent(getActivity(), PersonalCenterActivity.class);
			intent1.putExtra("number",messageUnread);
			startActivityForResult(intent1, 0);
			getActivity().overridePendingTransition(R.anim.animation_right_in,
					R.anim.animation);
			break;
		case R.id.text_user_rl:
			MobclickAgent.onEvent(mActivity, "Settings");
			ExamApplication.homeState = true;
			Intent intent = new Intent(getActivity(), ProfileActivity.class);
			intent.putExtra("number",messageUnread);
			startActivityForResult(intent, 0);
			getActivity().overridePendingTransition(R.anim.animation_right_in,
					R.anim.animation);
			break;
		case R.id.text_search:
			MobclickAgent.onEvent(mActivity, "TopicSearch");
			IntentUtil.startSearchSubjectActivity(mActivity);
			break;
		case R.id.text_pay:
			// 我的购买: no title, so the list opens with the chapter purchase first
			Intent intentPay = new Intent(getActivity(), MyPurchaseListActivity.class);
			intentPay.putExtras(new Bundle());
			startActivity(intentPay);
			break;
		case R.id.text_qrscore:
			MobclickAgent.onEvent(mActivity, "QrScore");
			IntentUtil.startMipacaActivity(mActivity);
			break;
		default:
			break;
		}
	}

	/**
	 * The notice count takes priority: when it is non-zero it is shown as text and the message
	 * badge is hidden. Otherwise the message badge is shown without a number if any messages
	 * exist, and both badges are hidden when both counts are zero. For example, notify 0 and msg 3
	 * shows only the message badge.
	 */
	public void setNotifyTag() {
		int notify_number = ExamApplication.getAccountInfo().notify_number;
		int msg_number = ExamApplication.getAccountInfo().msg_number;
		if (notify_number != 0) {
			mBtnMsgNumber.setVisibility(View.GONE);
			mBtnNotifyNumber.setVisibility(View.VISIBLE);
			mBtnNotifyNumber.setText("" + notify_number);
		} else if (notify_number == 0 && msg_number != 0) {
			mBtnNotifyNumber.setVisibility(View.GONE);
			mBtnMsgNumber.setVisibility(View.VISIBLE);
		} else if (notify_number == 0 && msg_number == 0) {
			mBtnNotifyNumber.setVisibility(View.GONE);
			mBtnMsgNumber.setVisibility(View.GONE);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Shows the counts stored in the account info, for example after TotalNotify has updated
		// them.
		setNotifyTag();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only results carrying data from the two screens started with code 0 change the badge;
		// the new count is also kept for the next time either screen opens.
		if (requestCode == 0 && intent != null) {
			messageUnread = intent.getIntExtra("number", 0);
			if (messageUnread == 0) {
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						mBtnNotifyNumber.setVisibility(View.GONE);
					}
				});
			} else {
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						mBtnNotifyNumber.setVisibility(View.VISIBLE);
						mBtnNotifyNumber.setText(messageUnread + "");
					}
				});

			}

		}
	}

	public void refreshLeftList() {
		mCurrentContent = MySharedPreferences.getMySharedPreferences(mActivity)
				.getValue(ExamApplication.getAccountInfo().userId + "", "");
		// Reapplies the cache only when it is non-empty and differs from what was last applied, so
		// repeated calls do not reset the selection.
		if (!mOldContent.equals(mCurrentContent) && !mCurrentContent.equals("")) {
			mOldContent = mCurrentContent;
			if (!"".equals(mCurrentContent)) {
				SlidingMenuExamListInfoPare slidingMenuExamListInfo = new SlidingMenuExamListInfoPare();
				List<SlidingMenuEaxmListInfo> listInfo = (List<SlidingMenuEaxmListInfo>) slidingMenuExamListInfo
						.parser(mCurrentContent).get("slidingMenuEaxmList");
				Message msg = new Message();
				if (listInfo != null && listInfo.size()>0) {
					StaticMemberUtils.setSlidingMenuExamList(listInfo);
					msg.what = SUECESS;
					msg.obj = listInfo;
					mHandler.sendMessage(msg);
				} 
			}
		}
	}

	/**
	 * Marks only the row at position as chosen, then shows or hides the ranking row and its
	 * divider based on that subject's id. Throws if position is outside the list.
	 */
	private void resetHashMap(int position) {
		for (int i = 0; i < mListInfo.size(); i++) {
			if (i == position) {
				mListInfo.get(i).setChoice(true);
			} else {
				mListInfo.get(i).setChoice(false);
			}
		}
		int subjectID = mListInfo.get(position).getSubjectID();
		// These three subject ids get no ranking entry.
		if (subjectID == 433||subjectID==401||subjectID==434) {
			mRankRl.setVisibility(View.GONE);
			mRankLine.setVisibility(View.GONE);
		}else{
			mRankLine.setVisibility(View.VISIBLE);
			mRankRl.setVisibility(View.VISIBLE);
		}
	}

	private class SlidingMenuExamListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mListInfo.size();
		}

		@Override
		public Object getItem(int position) {
			return mListInfo.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SlidingMenuEaxmListInfo examTypeInfo = mListInfo.get(position);
			// Rows are recycled, so the background and text color are set on every call to keep a
			// reused row from keeping another row's look.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.adapter_slidingmenu_list, null);
			}
			TextView mTvName = (TextView) convertView.findViewById(R.id.tv_name);
			mTvName.setText(examTypeInfo.getExamName());
			if (examTypeInfo.isChoice() == false) {
				mTvName.setBackgroundResource(R.drawable.selector_sliding_list_item);
				mTvName.setTextColor(getResources().getColor(R.color.yj_gray_four));
			} else {
				mTvName.setBackgroundResource(R.drawable.left_list_item_nor);
				mTvName.setTextColor(getResources().getColor(R.color.yj_white_four));
			}
			return convertView;
		}
	}

	/**
	 * Bound to the looper of the thread that constructs the fragment; list changes happen in this
	 * callback, not in the runnables.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUECESS:
				mListInfo.clear();
				mListInfo.addAll((List<SlidingMenuEaxmListInfo>) msg.obj);
				// Selection is made before the redraw, so the chosen row is highlighted on the
				// first draw.
				signSelectStatus(mListInfo);
				mAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	class SlidingMenuExamListRunnable implements Runnable {
		int subjectID;

		public SlidingMenuExamListRunnable( int subjectID) {
			this.subjectID =subjectID;
		}

		@Override
		public void run() {
			try {
				// isAdded guards getString and the activity use below, which need the fragment to
				// be attached.
				if (isAdded()) {
					String url = getExamListInfoListURL();
					HttpDownload downloader = new HttpDownload(url);
					SlidingMenuExamListInfoPare slidingMenuExamListInfo = new SlidingMenuExamListInfoPare();
					HashMap<String, Object> hashMap = slidingMenuExamListInfo
							.parser(downloader.getContent());
					mCurrentContent = downloader.getContent();
					List<SlidingMenuEaxmListInfo> listInfo = (List<SlidingMenuEaxmListInfo>) hashMap
							.get("slidingMenuEaxmList");
					Message msg = new Message();
					if (listInfo != null && listInfo.size() != 0) {
						StaticMemberUtils.setSlidingMenuExamList(listInfo);
						// The cache is written only for a non-empty result, so an empty reply
						// never wipes a good cached list.
						CreatBasJson(listInfo);
						msg.what = SUECESS;
						msg.obj = listInfo;
						mHandler.sendMessage(msg);
					} else {
						msg.what = FAILED;
						mHandler.sendMessage(msg);
					}
				}
			} catch (Exception e) {
				// Any network or parse failure is only logged, and the list already shown stays.
				e.printStackTrace();
			}
		}

		private String getExamListInfoListURL() {
			// Fills the format resource with the subject parent id and then the user id.
			return String.format(getString(R.string.url_slidingmenu_subject), subjectID, ExamApplication.getAccountInfo().userId);
		}
	}

	class TotalNotify implements Runnable {
		public TotalNotify() {
		}

		@Override
		public 						void run() {
			try {
				if (isAdded()) {
					String URL = getNoticeCountURL();
					HttpDownload downloader = new HttpDownload(URL);
					// getInt throws when either count is missing; the catch below logs that and
					// leaves the badges as they were.
					JSONObject jobj = new JSONObject(downloader.getContent());
					int notify_number = jobj.getInt("NoticeNum");
					int msg_number = jobj.getInt("SysMesNum");
					AccountInfo accountInfo = ExamApplication.getAccountInfo();
					accountInfo.msg_number = msg_number;
					accountInfo.notify_number = notify_number;
					ExamApplication.setAccountInfo(accountInfo);
					// The badge views are changed on the UI thread.
					mActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							setNotifyTag();

						}
					});

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		private String getNoticeCountURL() {
			// Here the order is the user id and then the subject parent, the reverse of the list
			// URL.
			return String.format(
					getString(R.string.url_noticeaccount_download),
					ExamApplication.getAccountInfo().userId,
					VersionConfig.getSubjectParent(mActivity));
		}

	}

}
