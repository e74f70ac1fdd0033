/*
 * Shows and edits the signed-in user's profile. It seeds the avatar, nickname and gender from the
 * account held by ExamApplication and sends each row tap to a handler. A new avatar comes from the
 * gallery picker, which crops into tempFile, or from the camera: the photo is saved to tempFile,
 * then a separate crop step writes tempFileCache. Both paths end in onActivityResult, which
 * uploads the file and, when the server replies with MsgCode 1, stores the returned Url in the
 * account. A gender change is posted by a worker task that updates the account on the UI thread;
 * nickname and password edits go to ChangeNickPasswordActivity.
 */
package com.solvito.tiku.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.img.ImgInterface;
import com.solvito.tiku.img.ImgListener;
import com.solvito.tiku.img.ImgUpLoader;
import com.solvito.tiku.info.AccountInfo;
import com.solvito.tiku.util.ActivityLogoutUtils;
import com.solvito.tiku.util.ConfigExam;
import com.solvito.tiku.util.HttpUtil;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;
import com.solvito.tiku.view.MyToast;
import com.solvito.zhaobiao.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the back button and for the avatar, nickname and password
 * rows.
 */
public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener{
	
	private CheckedTextView mCheckedLeft;
	private CheckedTextView mCheckedTitleBar; // 标题
	private ImageView cover_user_photo;
	private RadioButton rbFemale;
	private RadioButton rbMale;
	private TextView mTvNickName;
	private RadioGroup rg;
	private RelativeLayout headLayout;
	private RelativeLayout nickLayout;
	private RelativeLayout pwdLayout;
	
	//裁剪完以后的文件
	private File tempFileCache;
	
	private MyDialog mMyDialog;
	
	/**
	 * Set only after a successful avatar upload; both back paths then return RESULT_OK so the
	 * caller can refresh the avatar.
	 */
	protected boolean isChangedImage;
	protected int TO_INFO=17;
	/**
	 * The request codes are all distinct, which is how onActivityResult tells apart the picker,
	 * camera, crop and edit screens.
	 */
	private int SELECT_PHOTO = 0x111;
	
	  //  sd存取文件
	private File tempFile = null;
	protected int TAKE_PHOTO = 0x222;
	private int TAKE_SELECT = 0x333;
	private int CHANGE_NICKNAME = 0x444;
	private int CHANGE_PASSWORD = 0x555;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the file paths if the activity is recreated while the camera or crop screen is
		// open; without this, the result handler would have no file to upload.
		if (savedInstanceState != null && savedInstanceState.getString("tempFile") != null) {
			tempFile = new File(savedInstanceState.getString("tempFile"));
		}
		if (savedInstanceState != null && savedInstanceState.getString("tempFileCache") != null) {
			tempFileCache = new File(savedInstanceState.getString("tempFileCache"));
		}
		// A global flag picks the night layout, so both layouts must define every id that
		// findViewById reads.
		if (ConfigExam.bNightMode) {
			setContentView(R.layout.activity_personalinfo_night);
		} else {
			setContentView(R.layout.activity_personalinfo);
		}
		findViewById();
		initView();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only non-null paths are stored, under the same keys that onCreate reads back.
		if (tempFile != null) {
			outState.putString("tempFile", tempFile.getAbsolutePath());
		}
		if (tempFileCache != null) {
			outState.putString("tempFileCache", tempFileCache.getAbsolutePath());
		}
	}
	
	@Override
	protected void onStart(){
		super.onStart();
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		ActivityLogoutUtils.getInstance().remove(this);
	}

	/**
	 * Binds the views, fills them from the account if one exists and wires the row listeners.
	 */
	private void findViewById() {
		mCheckedLeft = (CheckedTextView) findViewById(R.id.checked_left);
		mCheckedTitleBar = (CheckedTextView) findViewById(R.id.title_bar);
		mCheckedTitleBar.setText("个人资料");
		cover_user_photo = (ImageView)findViewById(R.id.cover_user_photo);
		
		rg = (RadioGroup)findViewById(R.id.rg_sex);
		
		headLayout = (RelativeLayout)findViewById(R.id.container_head_layout);
		headLayout.setOnClickListener(this);
		
		nickLayout = (RelativeLayout)findViewById(R.id.container_nickname_layout);
		nickLayout.setOnClickListener(this);
		
		mMyDialog = new MyDialog(this, R.style.dialog, true);
		mMyDialog.setTextTip("正在修改");
		
		pwdLayout = (RelativeLayout)findViewById(R.id.container_password_layout);
		pwdLayout.setOnClickListener(this);
		
		mTvNickName = (TextView)findViewById(R.id.nick_name);
		
		rbFemale = (RadioButton)findViewById(R.id.rb_female);
		rbMale = (RadioButton)findViewById(R.id.rb_male);
		AccountInfo accountInfo = ExamApplication.getAccountInfo();
		if(accountInfo != null){
			// Gender 0 checks female and 1 checks male; any other value leaves both buttons
			// unchecked.
			int gender = accountInfo.userGender;
			if(gender == 0){
				rbFemale.setChecked(true);
			}else if(gender == 1){
				rbMale.setChecked(true);
			}
			mTvNickName.setText(accountInfo.nickName);
			ExamApplication.imageLoader.displayImage(accountInfo.picUrl,cover_user_photo, Utils.optionshead);
		}
		
		// This listener is attached after the initial setChecked calls, so seeding the buttons
		// does not post a gender change. Each user change shows the dialog, and the task dismisses
		// it on every outcome.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				mMyDialog.show();
				// Any state other than female checked sends 1.
				if(rbFemale.isChecked()){
					Utils.executeTask(new ChangeNickName(0));
				}else{
					Utils.executeTask(new ChangeNickName(1));
				}
			}
		});
	}
	
	public void initView(){
		mCheckedLeft.setOnClickListener(this);
	}
	
	@Override
	public void onBackPressed() {
		MobclickAgent.onEvent(this, "BackEvent");
		// Without an upload, no result is set and Android's default RESULT_CANCELED is returned.
		if(isChangedImage){
			setResult(RESULT_OK);
		}
		finish();
		overridePendingTransition(R.anim.animation, R.anim.animation_right_out);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.checked_left:
			if(isChangedImage){
				setResult(RESULT_OK);
			}
			onBackTopPressed();
			break;
		case R.id.container_head_layout:
			new AlertDialog.Builder(this).setItems(new String[]{"拍照","从相册选取"}, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Index 0 is the camera item and index 1 is the gallery item, matching the
					// order of the items array.
					if(which == 1){
						selectPic();
					}else{
						  String status=Environment.getExternalStorageState();
				            //判断是否有SD卡
				        if(status.equals(Environment.MEDIA_MOUNTED)){
				            File filepath = new File(Environment.getExternalStorageDirectory()+"/Exam8");
				            if(!filepath.exists()){
				                filepath.mkdir();
				            }
				            tempFile = new File(filepath,DateFormat.format("yyyy-MM-dd-hh-mm-ss", new Date())+".jpg");
				            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				            // EXTRA_OUTPUT makes the camera write the full image to tempFile, so
				            // the result handler reads that file rather than the returned Intent.
				            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
				            startActivityForResult(intent, TAKE_PHOTO);
				        }else{
				            MyToast.show(PersonalInfoActivity.this, "SD卡不可用", Toast.LENGTH_LONG);
				        }
					}
					dialog.dismiss();
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
			break;
		case R.id.container_nickname_layout:
			Intent intent = new Intent(this,ChangeNickPasswordActivity.class);
			// The "type" extra tells the shared edit screen which field to change, and the request
			// code tells this screen which result came back.
			intent.putExtra("type", "nick");
			startActivityForResult(intent, CHANGE_NICKNAME);
			overridePendingTransition(R.anim.animation_right_in,R.anim.animation);
			break;
		case R.id.container_password_layout:
			Intent intent1 = new Intent(this,ChangeNickPasswordActivity.class);
			intent1.putExtra("type", "password");
			startActivityForResult(intent1, CHANGE_PASSWORD);
			overridePendingTransition(R.anim.animation_right_in,R.anim.animation);
			break;
	}
	}
	
	/**
	 * Asks the gallery picker for a square crop written straight to tempFile, so no separate crop
	 * step follows this path.
	 */
	protected void selectPic() {
            File filepath = new File(Environment.getExternalStorageDirectory()+"/Exam8");
            if(!filepath.exists()){
                filepath.mkdir();
            }
            tempFile = new File(filepath,DateFormat.format("yyyy-MM-dd-hh-mm-ss", new Date())+".jpg");
		    Intent intent1 = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	        intent1.setType("image/*");
	        intent1.putExtra("crop", "true");
	        intent1.putExtra("aspectX", 1);
	        intent1.putExtra("aspectY", 1);
	        intent1.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
	        intent1.putExtra("outputFormat", "JPEG");
	        startActivityForResult(intent1, SELECT_PHOTO);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The gallery result must carry data, while the camera result is accepted without it
		// because its image is already in tempFile.
		if (requestCode == SELECT_PHOTO && resultCode == RESULT_OK && data != null) {
			uploadImg(getString(R.string.url_upload_img), tempFile.getAbsoluteFile(), cover_user_photo);
		}else if (requestCode == TAKE_PHOTO && resultCode == RESULT_OK) {
            // A camera photo is cropped first, and only the crop's TAKE_SELECT result triggers the
            // upload.
            Uri uri=Uri.fromFile(tempFile);             
            startPhotoZoom(uri);
        }else if(requestCode == TAKE_SELECT && resultCode == RESULT_OK){
        	uploadImg(getString(R.string.url_upload_img), tempFileCache.getAbsoluteFile(), cover_user_photo);
        }else if(requestCode == CHANGE_NICKNAME && resultCode == RESULT_OK){
        	// Reads the nickname back from the account rather than from the returned Intent.
        	mTvNickName.setText(ExamApplication.getAccountInfo().nickName);
        }else if (requestCode == CHANGE_PASSWORD) {
		}
	}

	/**
	 * Hands the file path, the "head" tag and the target view to ImgUpLoader; the JSON reply is
	 * checked in complete.
	 */
	private void uploadImg(String url,
			File file, final ImageView view) {
		ImgInterface imgUpLoader = new ImgUpLoader();
		imgUpLoader.imgUpLoad("head", file.getAbsolutePath(), view,
				new ImgListener() {

					@Override
					public void error(String errorStr) {
						MyToast.show(getApplicationContext(),
								"上传失败", Toast.LENGTH_SHORT);
					}

					@Override
					public void complete(String result, String imgUrl) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							// Only MsgCode 1 counts as success; any other code, or a reply that
							// fails to parse, shows the failure toast.
							int msgCode = jsonObject.getInt("MsgCode");
							if(msgCode == 1){
								MyToast.show(getApplicationContext(),
										"上传成功", Toast.LENGTH_SHORT);
								isChangedImage = true;
								AccountInfo getmAccoutInfo = ExamApplication
										.getAccountInfo();
								// The Url from the reply replaces picUrl, and setAccountInfo
								// stores the changed account back.
								getmAccoutInfo.picUrl = jsonObject.getString("Url");
								ExamApplication.setAccountInfo(getmAccoutInfo);
							}else{
								MyToast.show(getApplicationContext(),
										"上传失败", Toast.LENGTH_SHORT);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							MyToast.show(getApplicationContext(),
									"上传失败", Toast.LENGTH_SHORT);
						}
					}

					@Override
					public void begin() {
					}
				});
	}

	
	/**
	 * Starts the system crop action on the camera photo with a 1:1 aspect and a 100 by 100 output,
	 * written to a new file in the same Exam8 folder.
	 */
	public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 100);
        intent.putExtra("outputY", 100);
        File filepath = new File(Environment.getExternalStorageDirectory()+"/Exam8");
        // tempFileCache is saved in onSaveInstanceState, so the TAKE_SELECT result can still find
        // this file after recreation.
        tempFileCache = new File(filepath,DateFormat.format("yyyy-MM-dd-hh-mm-ss", new Date())+".jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFileCache));
        intent.putExtra("outputFormat", "JPEG");// 图片格式
        intent.putExtra("return-data", true);
        startActivityForResult(intent, TAKE_SELECT);
        
     }
	
	
			/**
			 * Posts the chosen gender, 0 or 1 as set by the radio listener, together with the user
			 * id.
			 */
			class ChangeNickName implements Runnable{
	
				int sex;
				public ChangeNickName(int sex) {
					this.sex = sex;
				}
				@Override
				public void run() {
					String url=buildChangeSexURL();
					 // The form fields are a list of key/value maps, sent with Gender first and
					 // then UserId.
					 List<HashMap<String, String>> params = new ArrayList<HashMap<String,String>>();
					HashMap<String, String> map0=new HashMap<String, String>();
					map0.put("key", "UserId");
					map0.put("value", ExamApplication.getAccountInfo().userId+"");
					HashMap<String, String> map1=new HashMap<String, String>();
					map1.put("key", "Gender");
					map1.put("value", sex+"");
					params.add(map1);
					params.add(map0);
					try {
						// This runs through Utils.executeTask, so the dialog, toasts and account
						// changes are done only inside runOnUiThread.
						String jsonForScore=HttpUtil.post(url, params);
						JSONObject obj=new JSONObject(jsonForScore);
						final int msgcode=obj.getInt("MsgCode");
						if(msgcode==1){
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									mMyDialog.dismiss();
									MyToast.show(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT);
									AccountInfo getmAccoutInfo = ExamApplication
											.getAccountInfo();
									// The local account changes only after the server confirms
									// with MsgCode 1.
									getmAccoutInfo.userGender = sex;
									ExamApplication.setAccountInfo(getmAccoutInfo);
								}
							});
						}else{
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									mMyDialog.dismiss();
									MyToast.show(getApplicationContext(), "修改失败", Toast.LENGTH_SHORT);
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								mMyDialog.dismiss();
								MyToast.show(getApplicationContext(), "修改失败", Toast.LENGTH_SHORT);
							}
						});
						
					}
				}
				private String buildChangeSexURL() {
					// With no arguments, the URL resource is returned unchanged, provided it holds
					// no format specifiers.
					return String.format(getString(R.string.url_changesex));
				}
				
			}
}
