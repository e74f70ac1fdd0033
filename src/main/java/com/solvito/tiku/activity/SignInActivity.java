/*
 * Shows a 31-cell daily sign-in calendar and lets the user record today's sign-in. On start, two
 * tasks fetch data for the current user: whether today is already signed, and how many days are
 * signed. Their results set the sign button and mark the first SignNum cells with the signed
 * image. Signing, from the button or by tapping the next unsigned cell, posts SignNum+1. On
 * success it advances the shared signInfo, caches the status in preferences and shows a popup over
 * the new cell. Cells 6, 16, 24 and 30 use other images, and reaching one also fetches and shows a
 * gift dialog.
 */
package com.solvito.tiku.activity;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.SignInfo;
import com.solvito.tiku.util.ActivityLogoutUtils;
import com.solvito.tiku.util.HttpUtil;
import com.solvito.tiku.util.MySharedPreferences;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.HintDialog;
import com.solvito.tiku.view.MyDialog;
import com.solvito.tiku.view.MyToast;
import com.solvito.zhaobiao.R;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Cell buttons indexed 0 to 30; index i is the (i+1)th signed day, and the first SignNum
	 * entries show their picSels image.
	 */
	private ImageButton[] imgBtns = null;
	private ImageButton imgBtnExit = null;
	private Button btnSign = null;
	/**
	 * Sign state from the last successful parserSign. While it is null, sign() refuses and
	 * showPopUp skips signing. PostSignRunnable increments its SignNum only after a successful
	 * post.
	 */
	private SignInfo signInfo = null;
	/**
	 * Per-cell unsigned and signed drawables filled in findViewById, with the same indexing as
	 * imgBtns.
	 */
	private int[] picNors = null;
	private int[] picSels = null;
	/**
	 * Holds the most recently created popup; each showPopUp call replaces it.
	 */
	private PopupWindow popupWindow;
	private LayoutInflater inflater;
	private HintDialog mHintDialog;
	private CheckedTextView mCheckedLeft,mCheckedTitleBar;
	private View mRelin,mIncludeNetwork;
	private Button mReLoading;
	/**
	 * Loading dialog shown during the two fetches; only GetSignRunnable dismisses it, in its
	 * finally block.
	 */
	private MyDialog mMyDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signin);
		// Views must be bound before the fetch tasks start, because their UI callbacks write to
		// btnSign, imgBtns and the two container views.
		findViewById();
		inflater = LayoutInflater.from(this.getApplicationContext());
		mMyDialog=new MyDialog(this, R.style.dialog, true);
		mMyDialog.setTextTip("正在获取签到信息");
		mMyDialog.show();
		// The two fetches run independently and both toggle mRelin and mIncludeNetwork, so
		// whichever posts its UI update last decides which of the two is visible.
		Utils.executeTask(new GetSignTagRunnable());
		Utils.executeTask(new GetSignRunnable());
	}

	/**
	 * Fetches whether the user has signed today and sets the button to match; any failure disables
	 * the button and shows the network error view.
	 */
	class GetSignTagRunnable implements Runnable{

		@Override
		public void run() {
			String url = String.format(getString(R.string.url_issigned), ExamApplication.getAccountInfo().userId);			
			try {
				HttpDownload download = new HttpDownload(url);
				JSONObject jobj = new JSONObject(download.getContent());
				// getInt throws if IsSign is missing or not numeric, which takes the catch branch
				// below.
				final int intExtra = jobj.getInt("IsSign");
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Values other than 1 and 0 leave the button as it was but are still
						// cached below.
						if (intExtra == 1) {// 已签到
							btnSign.setEnabled(false);
							btnSign.setText("已签到");
							btnSign.setBackgroundResource(R.drawable.sign_btn_disable);
						} else if (intExtra == 0) {// 未签到
							btnSign.setEnabled(true);//可以签到
							btnSign.setText("签到");
							btnSign.setBackgroundResource(R.drawable.selector_btn_sign);
						}
						//保存签到的最新的状态
						SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd");
						int userId = ExamApplication.getAccountInfo().userId;
						// Cached value has the form userId;yyyyMMdd;IsSign, e.g. user 42 not yet
						// signed gives "42;", today's date, then ";0".
						String signInfo = userId + ";";
						signInfo += sdf.format(new Date());
						signInfo += ";";
						signInfo += intExtra;
						MySharedPreferences.getMySharedPreferences(SignInActivity.this).setValue("sign", signInfo);
						mRelin.setVisibility(View.VISIBLE);
						mIncludeNetwork.setVisibility(View.GONE);										
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						btnSign.setEnabled(false);
						btnSign.setText("获取状态失败");
						btnSign.setBackgroundResource(R.drawable.sign_btn_disable);	
						mRelin.setVisibility(View.GONE);
						mIncludeNetwork.setVisibility(View.VISIBLE);						
					}
				});				
			}
		}
		
	}
	
	/**
	 * Fetches the signed-day count and marks those cells; the loading dialog is closed whether
	 * this succeeds or fails.
	 */
	class GetSignRunnable implements Runnable{

		@Override
		public void run() {
			String url = String.format(getString(R.string.url_getsigninfo), ExamApplication.getAccountInfo().userId);
			try {
				HttpDownload download = new HttpDownload(url);	
				Log.v("GetSignInfo", "Content = "+download.getContent());
				boolean b = parserSign(download.getContent());
				// A false result covers both a MsgCode other than 1 and malformed JSON; signInfo
				// then keeps any earlier value.
				if (!b) {
					runOnUiThread(new Runnable() {						
						@Override
						public void run() {
							MyToast.show(getApplicationContext(), "获取签到信息失败", Toast.LENGTH_SHORT);
							mRelin.setVisibility(View.GONE);
							mIncludeNetwork.setVisibility(View.VISIBLE);
						}
					});
				}else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {							
							// Marks cells 0 through SignNum-1 as signed, e.g. SignNum 3 marks
							// cells 0, 1 and 2; the other cells keep the image from the layout.
							for(int i = 0 ; i < signInfo.SignNum ; i++){
								imgBtns[i].setImageBitmap(BitmapFactory.decodeResource(getResources(), picSels[i]));
							}
							mRelin.setVisibility(View.VISIBLE);
							mIncludeNetwork.setVisibility(View.GONE);
						}
					});									
				}
			} catch (Exception e) {
				runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						mRelin.setVisibility(View.GONE);
						mIncludeNetwork.setVisibility(View.VISIBLE);
					}
				});
				e.printStackTrace();
			}finally{
				runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						mMyDialog.dismiss();
					}
				});
			}
		}
		
	}
	
	/**
	 * Returns true only when MsgCode is 1 and every UserSign field parses. A fresh SignInfo is
	 * assigned before the field reads, so an error partway leaves signInfo partly filled.
	 */
	public boolean parserSign(String str){
		JSONObject jobj;
		JSONObject jsonUser = null;
		try {
			jobj = new JSONObject(str);
			int code = jobj.getInt("MsgCode");
			if (code == 1) {					
				jsonUser = jobj.getJSONObject("UserSign");
				signInfo = new SignInfo();
				signInfo.SignDate = jsonUser.getString("SignDate");
				signInfo.SignOnId = jsonUser.getInt("SignOnId");
				signInfo.UserId = jsonUser.getInt("UserId");
				signInfo.IsReSign = jsonUser.getInt("IsReSign");
				signInfo.SignNum = jsonUser.getInt("SignNum");							
				return true;			
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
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
	}
		
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityLogoutUtils.getInstance().remove(this);
	}

	/**
	 * Binds views, builds the image tables and attaches listeners; onCreate calls it before
	 * anything that reads these fields.
	 */
	private void findViewById() {
		mCheckedLeft=(CheckedTextView) findViewById(R.id.checked_left);
		mCheckedLeft.setOnClickListener(this);
		mCheckedTitleBar=(CheckedTextView) findViewById(R.id.title_bar);
		mCheckedTitleBar.setText("签到");		
		imgBtnExit = (ImageButton) findViewById(R.id.ib_exit);
		this.imgBtnExit.setOnClickListener(this);
		btnSign = (Button) findViewById(R.id.btn_sign);
		this.btnSign.setOnClickListener(this);
		Utils.refeshBackView(this, mCheckedLeft);
		imgBtns = new ImageButton[31];
		picNors = new int[31];
		picSels = new int[31];
		for(int i = 0 ; i < picNors.length ; i++){
			picNors[i] = R.drawable.signing;
			picSels[i] = R.drawable.signed;
		}
		// Cells 6, 16, 24 and 30 (days 7, 17, 25 and 31) get distinct images; showPopUp and the
		// reward check in PostSignRunnable test the same four indices.
		picNors[6] = R.drawable.little_kitty;
		picSels[6] = R.drawable.little_kitty_open;
		picNors[16] = R.drawable.little_kitty;
		picSels[16] = R.drawable.little_kitty_open;
		picNors[24] = R.drawable.little_kitty;
		picSels[24] = R.drawable.little_kitty_open;
		picNors[30] = R.drawable.big_kitty;
		picSels[30] = R.drawable.big_kitty_open;
		imgBtns[0] = (ImageButton) findViewById(R.id.ib1);
		imgBtns[1] = (ImageButton) findViewById(R.id.ib2);
		imgBtns[2] = (ImageButton) findViewById(R.id.ib3);
		imgBtns[3] = (ImageButton) findViewById(R.id.ib4);
		imgBtns[4] = (ImageButton) findViewById(R.id.ib5);
		imgBtns[5] = (ImageButton) findViewById(R.id.ib6);
		imgBtns[6] = (ImageButton) findViewById(R.id.ib7);
		imgBtns[7] = (ImageButton) findViewById(R.id.ib8);
		imgBtns[8] = (ImageButton) findViewById(R.id.ib9);
		imgBtns[9] = (ImageButton) findViewById(R.id.ib10);
		imgBtns[10] = (ImageButton) findViewById(R.id.ib11);
		imgBtns[11] = (ImageButton) findViewById(R.id.ib12);
		imgBtns[12] = (ImageButton) findViewById(R.id.ib13);
		imgBtns[13] = (ImageButton) findViewById(R.id.ib14);
		imgBtns[14] = (ImageButton) findViewById(R.id.ib15);
		imgBtns[15] = (ImageButton) findViewById(R.id.ib16);
		imgBtns[16] = (ImageButton) findViewById(R.id.ib17);
		imgBtns[17] = (ImageButton) findViewById(R.id.ib18);
		imgBtns[18] = (ImageButton) findViewById(R.id.ib19);
		imgBtns[19] = (ImageButton) findViewById(R.id.ib20);
		imgBtns[20] = (ImageButton) findViewById(R.id.ib21);
		imgBtns[21] = (ImageButton) findViewById(R.id.ib22);
		imgBtns[22] = (ImageButton) findViewById(R.id.ib23);
		imgBtns[23] = (ImageButton) findViewById(R.id.ib24);
		imgBtns[24] = (ImageButton) findViewById(R.id.ib25);
		imgBtns[25] = (ImageButton) findViewById(R.id.ib26);
		imgBtns[26] = (ImageButton) findViewById(R.id.ib27);
		imgBtns[27] = (ImageButton) findViewById(R.id.ib28);
		imgBtns[28] = (ImageButton) findViewById(R.id.ib29);
		imgBtns[29] = (ImageButton) findViewById(R.id.ib30);
		imgBtns[30] = (ImageButton) findViewById(R.id.ib31);
		for (int i = 0; i < imgBtns.length; i++) {
			// Copied to a final local so each listener keeps its own index.
			final int index = i;
			imgBtns[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showPopUp(imgBtns[index],index);
				}
			});
		}
		mRelin=findViewById(R.id.Re_lin);
		mIncludeNetwork=findViewById(R.id.include_network);
		mReLoading=(Button) findViewById(R.id.reLoading);
		mReLoading.setOnClickListener(this);
	}
	
	private void showPopUp(View v, int dex) {
		LinearLayout layout = new LinearLayout(SignInActivity.this);
		int width;
		int height;
		int x;
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		if (dex == 6 || dex == 16 || dex == 24 || dex == 30) {
			layout.setBackgroundResource(R.drawable.sign_score_kitty);
			width = 167;
			height = 168;
			popupWindow = new PopupWindow(layout, width, height);
			// Horizontal offset that centers the popup on the cell, e.g. width 153 over a
			// 100-pixel cell gives x = 26, so the popup starts 26 pixels left of it; the y value
			// passed below places its bottom at the cell's top.
			x = (width - v.getWidth()) / 2;
		}else {
			width = 153;
			height = 130;
			popupWindow = new PopupWindow(layout, width, height);
			x = (width-v.getWidth())/2;
			layout.setBackgroundResource(R.drawable.sign_jingyan);	
		}
		popupWindow.setFocusable(true);
		// 点击焦点外的区域时使popupwindow消失
		popupWindow.setOutsideTouchable(true);	
		// 设置背景
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0]-x, location[1]-popupWindow.getHeight());

		// dex equals SignNum only for the first unsigned cell: with SignNum 3, cells 0–2 are
		// signed and tapping cell 3 signs. When PostSignRunnable calls this after success, SignNum
		// is already dex+1 and the button is disabled, so the toast branch runs instead.
		if (signInfo != null && btnSign.isEnabled() && signInfo.SignNum == dex) {
			sign();
		} else if (!btnSign.isEnabled() && signInfo != null ) {
			MyToast.show(getApplicationContext(), "已签到", Toast.LENGTH_SHORT);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checked_left:
			onBackTopPressed();
			break;
		case R.id.ib_exit:
			onBackPressed();
			break;
		case R.id.btn_sign:
			sign();
			break;
		case R.id.reLoading:
			onReLoading();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Retries both fetches from the network error view's reload button, hiding that view until a
	 * result arrives.
	 */
	private void onReLoading() {
		mIncludeNetwork.setVisibility(View.GONE);
		mMyDialog.show();
		Utils.executeTask(new GetSignTagRunnable());
		Utils.executeTask(new GetSignRunnable());
	}

	/**
	 * Disabling the button before posting blocks further button clicks and makes showPopUp's sign
	 * condition false, so a second post cannot start while one is running.
	 */
	private void sign() {
		if (signInfo == null) {
			MyToast.show(getApplicationContext(), "获取签到信息失败", Toast.LENGTH_SHORT);
		}else {
			btnSign.setEnabled(false);
			btnSign.setText("签到中...");
			Utils.executeTask(new PostSignRunnable());
		}
	}
	
	class PostSignRunnable implements Runnable{

		@Override
		public void run() {
			String url = String.format(getString(R.string.url_postsign));
			try {
				List<HashMap<String, String>> parameters = new ArrayList<HashMap<String, String>>();
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("key", "UserId");
				map.put("value", ExamApplication.getAccountInfo().userId + "");
				HashMap<String, String> map2 = new HashMap<String, String>();
				map2.put("key", "SignNum");
				// Sends the day number being signed, one past the count already signed, e.g.
				// SignNum 3 posts 4.
				map2.put("value", (signInfo.SignNum+1) + "");
				parameters.add(map);
				parameters.add(map2);
				String b = HttpUtil.post(url, parameters);		
				JSONObject jobj = new JSONObject(b);
				int status = jobj.getInt("MsgCode");
				if (status == 1) {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// The increment happens here on the UI thread, after the server
							// accepted the post, so signInfo advances only on success.
							signInfo.SignNum = signInfo.SignNum+1;
							for(int i = 0 ; i < signInfo.SignNum ; i++){
								imgBtns[i].setImageBitmap(BitmapFactory.decodeResource(getResources(), picSels[i]));
							}
							//保存签到的最新的状态
							SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd");
							int userId = ExamApplication.getAccountInfo().userId;
							String signInfo = userId + ";";
							signInfo += sdf.format(new Date());
							signInfo += ";";
							int status = 1;
							signInfo += status;
							MySharedPreferences.getMySharedPreferences(SignInActivity.this).setValue("sign", signInfo);
							// Index of the cell just signed, e.g. SignNum now 4 gives dex 3.
							int dex = SignInActivity.this.signInfo.SignNum-1;
							showPopUp(SignInActivity.this.imgBtns[dex], dex);
							// Reward cells fetch the gift on another task. In that case the button
							// text changes only when the task ends, through its finally block.
							if (dex == 6 || dex == 16 || dex == 24 || dex == 30) {//签到奖励
								Utils.executeTask(new Runnable() {
									
									@Override
									public void run() {
										// Uses the already incremented count, so reaching cell 6
										// requests the gift for SignNum 7.
										String url = String.format(ExamApplication.getInstance().getString(R.string.url_getsignlibao), ExamApplication.getAccountInfo().userId,SignInActivity.this.signInfo.SignNum);
										try {
											HttpDownload download=new HttpDownload(url);
											final String url_content = download.getContent();
											// A missing SignOnGift object or field throws and
											// lands in the catch below.
											final String giftname = new JSONObject(url_content).getJSONObject("SignOnGift").getString("GiftName");
											final String giftcontent = new JSONObject(url_content).getJSONObject("SignOnGift").getString("GiftContent");
											runOnUiThread(new Runnable() {
												
												@Override
												public void run() {
													mHintDialog = new HintDialog(SignInActivity.this,R.style.dialog);
													mHintDialog.setCancelable(true);
													mHintDialog.setCanceledOnTouchOutside(true);
													View inflate = inflater.inflate(R.layout.sign, null);
													TextView mTvGiftName = (TextView) inflate.findViewById(R.id.tv_GiftName);
													TextView mTvGiftContent = (TextView) inflate.findViewById(R.id.tv_GiftContent);
													mHintDialog.setContentView(inflate);
													mTvGiftName.setText(Html.fromHtml(giftname));
													mTvGiftContent.setText(Html.fromHtml(giftcontent));
													mHintDialog.show();
												}
											});
										} catch (Exception e) {
											// Returning from catch still runs finally, so the
											// button text changes even when the gift fetch or
											// parse fails; only the dialog is skipped.
											return;
										}finally{
											runOnUiThread(new Runnable() {
												
												@Override
												public void run() {
													btnSign.setText("已签到");
													btnSign.setBackgroundResource(R.drawable.sign_btn_disable);
												}
											});
										}
									}
								
								});
							}else {
								btnSign.setText("已签到");
								btnSign.setBackgroundResource(R.drawable.sign_btn_disable);
							}							
						}
					});					
				}else {
					// A MsgCode other than 1 re-enables the button so the user can retry; signInfo
					// is unchanged.
					runOnUiThread(new Runnable() {						
						@Override
						public void run() {
							MyToast.show(getApplicationContext(), "签到失败", Toast.LENGTH_SHORT);
							btnSign.setEnabled(true);
							btnSign.setText("签到");
							btnSign.setBackgroundResource(R.drawable.selector_btn_sign);
						}
					});					
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A network or parse failure resets the button the same way as a rejected post.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						MyToast.show(getApplicationContext(), "签到失败", Toast.LENGTH_SHORT);
						btnSign.setEnabled(true);
						btnSign.setText("签到");
						btnSign.setBackgroundResource(R.drawable.selector_btn_sign);
					}
				});
			}
		}
		
	}

}
