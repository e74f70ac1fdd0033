/*
 * Shows a paged list of messages fetched as JSON from a server, and lets the user delete a message
 * with a long press. onCreate shows a loading dialog and starts a CommunityMegRunnable for the
 * first page. The runnable downloads and parses that page, then posts a Failed, Success or
 * NextSuccess message to mHandler. The handler updates the shared mCommunityMesInfoList, the
 * adapter, the empty-state view and the pull mode. Pulling up from the end starts another
 * runnable, and mPageOffset picks its page number. Long-pressing a row opens CancelDialog, which
 * removes the row locally and starts MessageDelRunnable to post the deletion.
 */
package com.solvito.tiku.activity;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.CommunityMesgInfo;
import com.solvito.tiku.info.PageModelInfo;
import com.solvito.tiku.util.HttpUtil;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;
import com.solvito.tiku.view.MyToast;
import com.solvito.zhaobiao.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageCenterActivity extends BaseActivity implements OnClickListener {

    /**
     * Wraps mListView1. Its mode switches between DISABLED and PULL_FROM_END to stop or allow
     * next-page loads.
     */
    private PullToRefreshListView mPullToRefreshListView;
    
    private CommunityMegAdapter mCommunityMegAdapter;
    
    /**
     * Backing list for CommunityMegAdapter. Success replaces its contents, NextSuccess appends to
     * it and CancelDialog removes rows from it.
     */
    private List<CommunityMesgInfo> mCommunityMesInfoList;
    
    /**
     * The ListView inside the pull-to-refresh wrapper; the end-of-data footer is attached here.
     */
    private ListView mListView1;
    
    private TextView footerView;
    
    private CheckedTextView mTitleBar;

    private CheckedTextView mCheckedLeft;
    
    /**
     * getTotalSum() decides when paging stops, and getCurrentPageIndex() is the base of every
     * requested page number.
     */
    private PageModelInfo mPageModelInfo;
    
    /**
     * Empty-state view, shown whenever there are no rows to display.
     */
    private RelativeLayout mReMegEmpty;
    
    /**
     * Loading dialog, shown in initDate and dismissed by every handler branch.
     */
    private MyDialog mMyDialog;
    
    // Pages loaded after the first one, counted from getCurrentPageIndex().
    private int mPageOffset = 0;
    
    
	/**
	 * Message codes sent by CommunityMegRunnable: Failed for any error or an S value other than 1,
	 * Success for a first-page load, NextSuccess for a next-page load.
	 */
	private final int Failed = 0x11; 

    private final int Success = 0x22;
    
    private final int NextSuccess = 0x33;
    
 // 处理消息列表加载结果的Handler
    private Handler mHandler = new Handler() {
        // The handler is built with the default constructor while the activity is created on the
        // main thread, so this runs there and may touch views and the list. It cannot run before
        // onCreate returns, so footerView and the refresh listener already exist when the first
        // message arrives.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case Failed:
                mMyDialog.dismiss();
                mPullToRefreshListView.onRefreshComplete();
                MyToast.show(MessageCenterActivity.this, "数据加载失败", 10);
                
                // Rows already loaded are kept on failure, and the empty view appears only if
                // nothing was loaded. mPageOffset is left unchanged, so the next pull-up asks for
                // the same page again.
                if (mCommunityMesInfoList.size() == 0) {
                	mReMegEmpty.setVisibility(View.VISIBLE);
                }
                
                break;
            case Success:

                mMyDialog.dismiss();
                mPullToRefreshListView.onRefreshComplete();
                mReMegEmpty.setVisibility(View.GONE);

                @SuppressWarnings("unchecked")
                final List<CommunityMesgInfo> listCache = (List<CommunityMesgInfo>) msg.obj;
                
                // A non-empty first page replaces all rows. An empty one shows the empty view and
                // leaves the current rows in place.
                if (listCache != null && listCache.size() > 0) {
                	mCommunityMesInfoList.clear();
                	 mCommunityMesInfoList.addAll(listCache);
                     mCommunityMegAdapter.notifyDataSetChanged();
                } else {
                	mReMegEmpty.setVisibility(View.VISIBLE);
                }
                
                // Once the row count reaches the total, pulling is turned off and the footer is
                // shown. The footer is removed before it is re-added so it never appears twice.
                // With a total of 20, 20 rows give DISABLED plus one footer, and 10 rows give
                // PULL_FROM_END and no footer.
                if (mCommunityMesInfoList.size() >= mPageModelInfo.getTotalSum()) {
                    mPullToRefreshListView.setMode(Mode.DISABLED);
                    if (mListView1.getFooterViewsCount() > 0) {
                        mListView1.removeFooterView(footerView);
                    }
                    mListView1.addFooterView(footerView);
                } else {
                    mPullToRefreshListView.setMode(Mode.PULL_FROM_END);
                    if (mListView1.getFooterViewsCount() > 0) {
                        mListView1.removeFooterView(footerView);
                    }
                }
                
                break;
            case NextSuccess :
                mMyDialog.dismiss();
                mPullToRefreshListView.onRefreshComplete();
                mReMegEmpty.setVisibility(View.GONE);
                
                @SuppressWarnings("unchecked")
                List<CommunityMesgInfo> listNext = (List<CommunityMesgInfo>) msg.obj;
                
                if (listNext != null) {
                	 // arg1 carries the offset the runnable used, so the stored offset advances
                	 // only after that page has arrived.
                	 mPageOffset = msg.arg1;
                	 mCommunityMesInfoList.addAll(listNext);
                     mCommunityMegAdapter.notifyDataSetChanged();
                }
                
                // Same end-of-data check as for Success, now counting the appended rows.
                if (mCommunityMesInfoList.size() >= mPageModelInfo.getTotalSum()) {
                    mPullToRefreshListView.setMode(Mode.DISABLED);
                    if (mListView1.getFooterViewsCount() > 0) {
                        mListView1.removeFooterView(footerView);
                    }
                    mListView1.addFooterView(footerView);
                } else {
                    mPullToRefreshListView.setMode(Mode.PULL_FROM_END);
                    if (mListView1.getFooterViewsCount() > 0) {
                        mListView1.removeFooterView(footerView);
                    }
                }
                break;
            }

        };
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messagecenter);
		// findViewById must run before initDate, which sets the adapter on mPullToRefreshListView.
		// The first load starts inside initDate, but its result is handled only after onCreate
		// returns, so the handler later overrides the DISABLED mode set below.
		findViewById();
		initDate();
		initView();
		onRefreshScrollViewListener();
		initFootView();
	}
	
	private void initFootView() {

        // End-of-data footer. It is created once, and the handler adds or removes it.
        footerView = new TextView(this);
        footerView.setTextSize(17);
        footerView.setClickable(false);
        // 15dp of padding on every side, converted to pixels for this screen.
        footerView.setPadding(Utils.dip2px(this, 15), Utils.dip2px(this, 15), Utils.dip2px(this, 15),
                        Utils.dip2px(this, 15));
        footerView.setGravity(Gravity.CENTER);
        footerView.setTextColor(Color.parseColor("#999999"));
        footerView.setText("没有更多数据");
	}

	private void initDate() {
		mMyDialog = new MyDialog(this, R.style.dialog);
		mMyDialog.setTextTip("正在加载");
		mCommunityMesInfoList = new ArrayList<CommunityMesgInfo>();
		mCommunityMegAdapter = new CommunityMegAdapter();
		mPullToRefreshListView.setAdapter(mCommunityMegAdapter);
		mMyDialog.show();
		// 获取消息列表
		mPageModelInfo = new PageModelInfo();
		// mPageModelInfo is created before the task starts because the runnable reads its page
		// index for the URL and the handler reads its total.
		Utils.executeTask(new CommunityMegRunnable(false));
	}

	private void findViewById() {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
		mReMegEmpty = (RelativeLayout) findViewById(R.id.re_meg_empty);
		// getRefreshableView returns the inner ListView, which is where footers attach.
		mListView1 = mPullToRefreshListView.getRefreshableView();
	}

	private void initView() {
		 mTitleBar = (CheckedTextView)findViewById(R.id.title_bar);
        mTitleBar.setText("消息中心");
        
    	 mCheckedLeft = (CheckedTextView)findViewById(R.id.checked_left);
    	 // The left title-bar button acts as back.
    	 mCheckedLeft.setOnClickListener(this);
	}
	
	
	private void onRefreshScrollViewListener() {
        // Paging stays off until the first load reports whether more rows exist.
        mPullToRefreshListView.setMode(Mode.DISABLED);
        mPullToRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down only ends the refresh animation; it does not reload anything.
                mPullToRefreshListView.onRefreshComplete();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            	// Requests the page after mPageOffset. This can fire only while the mode is
            	// PULL_FROM_END, which the handler sets while rows remain.
            	Utils.executeTask(new CommunityMegRunnable(true));
            }
        });
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checked_left:
			onBackTopPressed();
			break;
		}
	}
			
	/**
	 * Downloads and parses one page of messages and reports the result to mHandler.
	 */
	class CommunityMegRunnable implements Runnable {

	    boolean communityNext;
	    
	    int pageOffset;
	    
	    public CommunityMegRunnable(boolean next) {
	        communityNext = next;
	        // pageOffset is fixed when the runnable is built: 0 for a first load, or one past the
	        // stored offset for a next page. With mPageOffset 2, a next load uses offset 3.
	        pageOffset = next ? mPageOffset + 1 : 0;
	    }
	    
		@Override
		public void run() {
			String communityMegUrl = getCommunityMegUrl();
			Log.v("communityMegUrl",  "communityMegUrl = " + communityMegUrl);
			try {
				HttpDownload mHttpDownload = new HttpDownload(communityMegUrl);
				String content = mHttpDownload.getContent();
                Log.v("communityMegUrl", "content = " +content);
				JSONObject jsonObject = new JSONObject(content);
				// Only an S of 1 counts as success, and a missing S reads as 0 and gives Failed. A
				// missing msgs array makes getJSONArray throw, and the catch reports that as
				// Failed.
				if (jsonObject.optInt("S") == 1) {
					JSONArray jsonArray = jsonObject.getJSONArray("msgs");
					List<CommunityMesgInfo> list = new ArrayList<CommunityMesgInfo>();
					for (int i = 0; i < jsonArray.length(); i++) {

						JSONObject jSONObjectItem = jsonArray.getJSONObject(i);
						CommunityMesgInfo communityMesgInfo = new CommunityMesgInfo();
						// optString and optInt return an empty string or 0 for missing fields
						// instead of throwing, so one incomplete item does not fail the page.
						communityMesgInfo.setDateStr(jSONObjectItem
								.optString("DateStr"));
						communityMesgInfo.setMsgContent(jSONObjectItem
								.optString("MsgContent"));
						communityMesgInfo.setSysMsgId(jSONObjectItem
								.optInt("SysMsgId"));
						communityMesgInfo.setUserPhoto(jSONObjectItem
								.optString("UserPhoto"));
						list.add(communityMesgInfo);
					}
					Message msg = new Message();
					msg.obj = list;
					// arg1 returns the offset to the handler, which stores it only for next-page
					// results.
					msg.arg1 = pageOffset;
					if (communityNext) {
					    msg.what = NextSuccess;
					} else {
					    msg.what = Success;
					}
					mHandler.sendMessage(msg);
				} else {
					mHandler.sendEmptyMessage(Failed);
				}

			} catch (Exception e) {
				// Download, JSON and parsing errors all end as Failed, so the dialog and the
				// refresh indicator are cleared.
				mHandler.sendEmptyMessage(Failed);
				e.printStackTrace();
			}
		}
		
		private String getCommunityMegUrl() {
			// The page number sent is getCurrentPageIndex() + 1 + pageOffset, so index 0 asks for
			// page 1 on the first load. Each next-page load asks for the page after the last one
			// loaded.
			return String.format(
					getString(R.string.url_community_msg),
					mPageModelInfo.getCurrentPageIndex() + 1 + pageOffset);
		}
	}
	
	/**
	 * Posts a delete request for one message id and reports the outcome as a toast.
	 */
	class MessageDelRunnable implements Runnable {
        
	    int communityMegID;
	    
	    public MessageDelRunnable(int delId) {
	        communityMegID = delId;
	    }
	    
        @Override
        public void run() {
            // The single MsgId parameter goes into a list as a map with key and value entries, the
            // form handed to HttpUtil.post.
            List<HashMap<String, String>> maPlist = new ArrayList<HashMap<String, String>>();
            HashMap<String, String> MsgIdMap = new HashMap<String, String>();
            // 设置消息ID参数
            MsgIdMap.put("key", "MsgId");
            MsgIdMap.put("value", communityMegID + "");
            maPlist.add(MsgIdMap);
            
            try {
                String result = HttpUtil.post(getString(R.string.url_community_msg_del), maPlist);
                JSONObject jsonObject = new JSONObject(result);

                //{"MsgCode":1}
                if (jsonObject.optInt("MsgCode") == 1) {
                    // Toasts go through runOnUiThread so they are shown on the UI thread.
                    runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            MyToast.show(MessageCenterActivity.this, "删除成功", 10);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            MyToast.show(MessageCenterActivity.this, "删除失败", 10);
                        }
                    });
                }
            } catch (Exception e) {
                // Any network or JSON error is reported as a failed delete.
                e.printStackTrace();
                
                runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        MyToast.show(MessageCenterActivity.this, "删除失败", 10);
                    }
                });
            }
        }
    }
	
	/**
	 * Binds rows of mCommunityMesInfoList to adapter_community_msg_item views and reuses recycled
	 * views through ViewHoder.
	 */
	class CommunityMegAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mCommunityMesInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return mCommunityMesInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the row position, not the message id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHoder viewHoder;

			// Child views are looked up only when a new row is inflated; recycled rows get them
			// back from the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(MessageCenterActivity.this)
						.inflate(R.layout.adapter_community_msg_item, null);

				viewHoder = new ViewHoder();
				viewHoder.ImPhoneHead = (ImageView) convertView
						.findViewById(R.id.phone_head);
				viewHoder.TvMsgContent = (TextView) convertView
						.findViewById(R.id.msg_content);
				viewHoder.TvMsgTime = (TextView) convertView
						.findViewById(R.id.msg_time);

				convertView.setTag(viewHoder);
			} else {
				viewHoder = (ViewHoder) convertView.getTag();
			}

			CommunityMesgInfo communityMesgInfo = mCommunityMesInfoList
					.get(position);
            viewHoder.TvMsgContent
			        .setText(communityMesgInfo.getMsgContent());
			viewHoder.TvMsgTime.setText(communityMesgInfo.getDateStr());
			// The avatar is loaded from the UserPhoto address through the shared
			// ExamApplication.imageLoader.
			ExamApplication.imageLoader.displayImage(communityMesgInfo.getUserPhoto(), viewHoder.ImPhoneHead);
			
			// The listener is replaced on every bind, so a recycled view opens the dialog for its
			// current position. Returning false reports the long press as not consumed.
			convertView.setOnLongClickListener(new OnLongClickListener() {
			    
                @Override
                public boolean onLongClick(View v) {
                    CancelDialog cancelDialog = new CancelDialog(MessageCenterActivity.this, position);
                    cancelDialog.show();
                    return false;
                }
			});
			return convertView;
		}

		class ViewHoder {

			ImageView ImPhoneHead;
			TextView TvMsgContent;
			TextView TvMsgTime;
		}
	}
	
	/**
	 * Confirmation dialog for deleting the row at the position it was given.
	 */
	class CancelDialog extends Dialog implements View.OnClickListener {

        private TextView tvNegative;
        private TextView tvPositive;
        private TextView tvTextTitle;

        private int position;

        public CancelDialog(Activity context, int postion) {
            super(context, R.style.upgrade_dialog);
            // requestWindowFeature has to come before setContentView, because Android rejects
            // feature requests once content has been added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

            setContentView(R.layout.view_cancel_dialog);

            setCanceledOnTouchOutside(false);

            position = postion;
            findViewById();
        }

        private void findViewById() {
            tvNegative = (TextView) findViewById(R.id.btn_negative);
            tvPositive = (TextView) findViewById(R.id.btn_positive);
            tvTextTitle = (TextView) findViewById(R.id.text_title);
            tvNegative.setOnClickListener(this);
            tvPositive.setOnClickListener(this);

            tvTextTitle.setText("确定要删除此条消息吗？");
            tvNegative.setText("取消");
            tvPositive.setText("确定");
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_positive: {
                    // The id is read before the row is removed, since removing first would send
                    // the id of the next row. The row leaves the list at once without waiting for
                    // the server, and a failed delete only shows a toast.
                    Utils.executeTask(new MessageDelRunnable(mCommunityMesInfoList.get(position).getSysMsgId()));
                    mCommunityMesInfoList.remove(position);
                    mCommunityMegAdapter.notifyDataSetChanged();
                    // Removing the last row shows the empty view, the same as an empty load.
                    if (mCommunityMesInfoList.size() == 0) {
                        mReMegEmpty.setVisibility(View.VISIBLE);
                    }
                    dismiss();
                }
                    break;
                case R.id.btn_negative: {
                    dismiss();
                }
                    break;
            }
        }
    }
	
}
