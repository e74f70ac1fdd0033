/*
 * Collects a WeChat account from the user to claim study materials and sends it to a server, with
 * behaviour split by the global ExamApplication.ReceiveFreeDocumentType. On setup the fragment
 * starts two background tasks: one fetches a head-master record whose WeChat id is shown and later
 * copied to the clipboard, the other fetches a count for the header. Background runnables pass
 * results to the UI thread through two Handlers keyed by message codes. In type 1, submitting
 * saves the account without reading the reply, then after two seconds opens WeChat and stamps the
 * time so onResume can finish the activity; otherwise the server reply decides between the host's
 * success page and an error toast.
 */
package com.solvito.newer.tiku.test_fragment;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.xiaoneng.xpush.XPush;

import com.solvito.alipay.Keys;
import com.solvito.tiku.ExamApplication;
import com.solvito.newer.tiku.dialog.WxLoadingDialog;
import com.solvito.newer.tiku.group_book.base.BaseFragment;
import com.solvito.newer.tiku.test_activity.WxStudyInfoActivity;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.HeadMasterInfo;
import com.solvito.tiku.json.HeadMasterParser;
import com.solvito.tiku.util.LogUtil;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.util.WeChatStatisticsUtils;
import com.solvito.tiku.view.MyToast;
import com.solvito.wantiku.R;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 微信领取学习资料时填写微信号的页面
 */
public class SubmitWxStudyFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Set only in onAttach when the host is a WxStudyInfoActivity; otherwise it stays null and
	 * jumpToSuccessPage does nothing.
	 */
	WxStudyInfoActivity mStudyInfoActivity;
	private Button mSubmitWx;

	/**
	 * SUCC and FAIL are handled by mHandler4, while SAVE_WX_SUCCESS and SAVE_WX_FAILED are handled
	 * by mWxHandler.
	 */
	private static final int FAIL = 1;
	private static final int SUCC = 0;
	private int mScreenHeight;

	private static final int SAVE_WX_SUCCESS = 3;
	private static final int SAVE_WX_FAILED = 4;

	ScrollView mScrollView;
	LinearLayout mTopView;
	
	ImageView topImage;
	
	
	private EditText mEditWxAccount;

	private WxLoadingDialog mDialog;

	private WxHandler mWxHandler;
    
    private LinearLayout numlayout; 
    
    LinearLayout numlayout1; 

	private boolean flag = false;
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof WxStudyInfoActivity) {
			mStudyInfoActivity = (WxStudyInfoActivity) context;
		}
	}
	
	private int mTopMargin = 25;
	
	/**
	 * Zero means this fragment has not launched WeChat; the click path sets it just before
	 * startActivity.
	 */
	private long openweixinTime =0;

	@Override
	public void onResume() {
		super.onResume();
		// Reset to zero after the check, so only the first resume after launching WeChat can end
		// the activity. Example: launched at t, resumed at t+5000, and 5000 > 10, so the result is
		// RESULT_OK and the activity finishes.
		if(openweixinTime!=0){
			if(System.currentTimeMillis()-openweixinTime>10){
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
			}
			openweixinTime = 0;
		}
	}
	
	@Override
	protected int getContentLayoutId() {
		return R.layout.fragment_submit_wx_study;
	}

	@Override
	protected void initWidget(View root) {
		super.initWidget(root);
		mSubmitWx = (Button) root.findViewById(R.id.button_submit_wx);
		people_num = (TextView)root.findViewById(R.id.people_num);
		people_num1 = (TextView)root.findViewById(R.id.people_num1);
		topImage = (ImageView)root.findViewById(R.id.image_wx_banner);
		root.findViewById(R.id.image_wx_banner);
		mSubmitWx.setOnClickListener(this);
		mEditWxAccount = (EditText) root.findViewById(R.id.edit_wx_account);
		if (ExamApplication.ReceiveFreeDocumentType==1) {
			mEditWxAccount.setVisibility(View.VISIBLE);
		} else {
			mEditWxAccount.setVisibility(View.VISIBLE);
		}
		// Created once here and shown only during the two-second delay before WeChat opens.
		mDialog = new WxLoadingDialog(getContext());
		
		mScrollView = (ScrollView) root.findViewById(R.id.scroll_submit_wx);
		mTopView = (LinearLayout) root.findViewById(R.id.ll_top_view);
		
		numlayout = (LinearLayout) root.findViewById(R.id.numlayout);
		
		numlayout1 = (LinearLayout) root.findViewById(R.id.numlayout1);
		
		teacher_info = (TextView) root.findViewById(R.id.teacher_info);
		
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager windowMgr = (WindowManager) getActivity()
				.getSystemService(Context.WINDOW_SERVICE);
		windowMgr.getDefaultDisplay().getMetrics(dm);
		mScreenHeight = dm.heightPixels;
		
		// Both tasks run off the UI thread; a tap before HeadMasterRunnable finishes sees a null
		// mHeadMasterInfo and, in type 1, gets the out-of-stock toast.
		Utils.executeTask(new GetStudyCountRunnable());
		Utils.executeTask(new HeadMasterRunnable());

		// Created with the no-argument constructor, so it posts to the looper of the thread
		// running initWidget; SaveWxRequest only starts from a click, after this assignment.
		mWxHandler = new WxHandler();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_submit_wx:

			
			if (ExamApplication.ReceiveFreeDocumentType==1) {
				String wxAccount = mEditWxAccount.getText().toString().trim();
				if (TextUtils.isEmpty(wxAccount)) {
					Toast.makeText(getContext(), "请输入微信号", Toast.LENGTH_SHORT)
							.show();
					break;
				}
				
				// Passing false means the reply is not parsed and no message reaches mWxHandler,
				// so this path never shows the success page.
				Utils.executeTask(new SaveWxRequest(wxAccount, "",false));

				// 复制老师微信号到剪贴板
				ClipboardManager cm = (ClipboardManager) getActivity()
						.getSystemService(Context.CLIPBOARD_SERVICE);
				// The copy happens before the masterId check below, so a record with masterId 0
				// still puts its weChat value on the clipboard.
				if (cm != null && mHeadMasterInfo != null) {
					cm.setText(mHeadMasterInfo.weChat);
				}
				
				if (mHeadMasterInfo == null || mHeadMasterInfo.masterId==0) {
					MyToast.show(getActivity(), "资料库存已抢光", Toast.LENGTH_LONG);
					return;
				}
				
				mDialog.show();
				// Runs on the main thread after 2000 ms, while the loading dialog stays shown.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						
						WeChatStatisticsUtils.getInstence().execute(XPush.mContext, 12 , 1);
						
						// 通过WXAPIFactory工厂，获取IWXAPI的实例
						final IWXAPI api = WXAPIFactory.createWXAPI(
								ExamApplication.getInstance(), Keys.APP_ID);
						// 将该app注册到微信
						api.registerApp(Keys.APP_ID);

						// A WeChat SDK level below this fixed threshold is treated as WeChat not
						// being installed.
						boolean isPaySupported = api.getWXAppSupportAPI() >= 570425345;

						if (!isPaySupported) {
							mDialog.dismiss();
							MyToast.show(getActivity(), "检查是否安装微信", Toast.LENGTH_LONG);
							return;
						}

						Intent intent = new Intent();
						ComponentName cmp = new ComponentName(
								"com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
						intent.setAction(Intent.ACTION_MAIN);
						intent.addCategory(Intent.CATEGORY_LAUNCHER);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setComponent(cmp);
						// Stamped before launching so onResume can recognise the return from
						// WeChat.
						openweixinTime = System.currentTimeMillis();
						mDialog.dismiss();
						// The fragment may have been detached during the delay; the dialog is
						// dismissed either way.
						if (isAdded()) {
							getActivity().startActivity(intent);
						}
					}
				}, 2000);
			} else {
				MobclickAgent.onEvent(getActivity(), "btn_get_study_data_receice");
				String wxAccount = mEditWxAccount.getText().toString().trim();
				if (TextUtils.isEmpty(wxAccount)) {
					Toast.makeText(getContext(), "请输入微信号", Toast.LENGTH_SHORT)
							.show();
					break;
				}
				// Passing true makes SaveWxRequest parse the reply and report through mWxHandler.
				Utils.executeTask(new SaveWxRequest(wxAccount, "", true));
			}
			break;

		default:
			break;
		}
	}

	private void jumpToSuccessPage() {
		if (mStudyInfoActivity != null) {
			mStudyInfoActivity.switchToSuccessPage();
		}
	}

	private HeadMasterInfo mHeadMasterInfo = null;
	private TextView teacher_info;
	class HeadMasterRunnable implements Runnable {

		@Override
		public void run() {
			if(!isAdded()){
				return;
			}
			final String url = String.format(
					getString(R.string.url_GetHeadMaster), "14");
			Log.v("HeadMaster", "url = " + url);
			try {
				HttpDownload httpDownload = new HttpDownload(url);
				String content = httpDownload.getContent();
				Log.v("HeadMaster", "content = " + content);
				// Written on the worker thread and read later on the UI thread by the posted
				// runnable and by onClick.
				mHeadMasterInfo = HeadMasterParser.parse(content);
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// A null record or a masterId of 0 both hide the teacher line.
						if(mHeadMasterInfo==null || mHeadMasterInfo.masterId==0){
							teacher_info.setVisibility(View.GONE);
						} else {
							teacher_info.setText("老师微信号“" + mHeadMasterInfo.weChat + "”");
							teacher_info.setVisibility(View.VISIBLE);
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	class SaveWxRequest implements Runnable {
		private String mWxAccount;
		private String mMobile;
		/**
		 * Shadows the fragment's own flag field; only this copy controls whether the reply is
		 * parsed.
		 */
		private boolean flag = false;
		public SaveWxRequest(String wxAccount, String mobile,boolean flag) {
			this.mWxAccount = wxAccount;
			this.mMobile = mobile;
			this.flag = flag;
		}
		@Override
		public void run() {
			final String url = String.format(
					getString(R.string.url_SaveWxStudyInfo), mWxAccount,
					mMobile);
			try {
				HttpDownload download = new HttpDownload(url);
				String content = download.getContent();
				// MsgCode 1 means success; any other code sends the server's Msg text as the
				// failure reason.
				if(flag){
				JSONObject jsonObject = new JSONObject(content);
				LogUtil.print("SaveWxRequest", "content "+content);
				int msgCode = jsonObject.getInt("MsgCode");
				Message message = Message.obtain();
				if (msgCode == 1) {
					message.what = SAVE_WX_SUCCESS;
					mWxHandler.sendMessage(message);
				} else {
					message.what = SAVE_WX_FAILED;
					message.obj = jsonObject.getString("Msg");
					mWxHandler.sendMessage(message);
				}
			}
			} catch (Exception e) {
				// Any exception, from the download, JSON parsing or a missing MsgCode, reports
				// failure with the default text, even when flag is false.
				e.printStackTrace();
				Message message = Message.obtain();
				message.what = SAVE_WX_FAILED;
				message.obj = "提交微信号失败";
				mWxHandler.sendMessage(message);
			}
		}

	}

	private class WxHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SAVE_WX_SUCCESS:
				MobclickAgent.onEvent(getActivity(), "ziliao_submit_success");
				jumpToSuccessPage();
				break;
			case SAVE_WX_FAILED:
				String failedReason = (String) msg.obj;
				// An empty or null reason falls back to the default message.
				if(TextUtils.isEmpty(failedReason)){
					failedReason = "提交微信号失败";
				}
				Toast.makeText(getContext(), failedReason, Toast.LENGTH_LONG)
						.show();
				break;
			}
		}

	}

	TextView people_num;
	TextView people_num1;
	
	private String peopleNum = "";
	
	/**
	 * Initialised when the fragment is constructed, so it binds to that thread's looper.
	 */
	Handler mHandler4 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case SUCC:
				
				// Type 1 shows numlayout without filling a count; otherwise the count row appears
				// only for a positive number. Example: SendCount "37" shows "37", while "0" or ""
				// hides numlayout1.
				if (ExamApplication.ReceiveFreeDocumentType==1) {
					numlayout1.setVisibility(View.GONE);
					numlayout.setVisibility(View.VISIBLE);
				} else {
					numlayout.setVisibility(View.GONE);
					// peopleNum comes from optString, so an empty or non-numeric SendCount is
					// treated as zero.
					int peoplenum = 0;
					try {
						peoplenum = Integer.parseInt(peopleNum);
					} catch (NumberFormatException e) {
						peoplenum = 0;
					}
					if (peoplenum>0) {
						numlayout1.setVisibility(View.VISIBLE);
						people_num1.setText(peopleNum);
					} else {
						numlayout1.setVisibility(View.GONE);
					}
				}

				break;
			case FAIL:
				break;

			}
		}
	};

	private class GetStudyCountRunnable implements Runnable {

		@Override
		public void run() {
			try {
				String url = getString(R.string.url_studyinfo_GetStudyCount);
				HttpDownload download = new HttpDownload(url);
				String content = download.getContent();
				JSONObject jsonObject = new JSONObject(content);
				// optInt returns 0 when MsgCode is absent, which goes to FAIL; peopleNum is
				// assigned before the message is sent so the handler reads the new value.
				if (jsonObject.optInt("MsgCode") == 1) {
					peopleNum = jsonObject.optString("SendCount");
					mHandler4.sendEmptyMessage(SUCC);
				} else {
					mHandler4.sendEmptyMessage(FAIL);
				}
			} catch (Exception e) {
				// FAIL is ignored by mHandler4, so on any error both count rows keep the
				// visibility set in the layout.
				mHandler4.sendEmptyMessage(FAIL);
			}
		}
	}

}
