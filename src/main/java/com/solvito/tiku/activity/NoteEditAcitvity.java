/*
 * Lets the user write or edit a note of up to 500 characters for one question and attach up to
 * four pictures, then saves both through a SOAP web service. Pictures already on the note arrive
 * as parallel path and id lists in the intent extras and are shown without upload. New camera or
 * album pictures are compressed, Base64-encoded and uploaded on background threads as soon as they
 * load. listUrls, markhashMap and the thumbnail row are kept in step, and each path's marker is 0
 * while pending, -1 after a failure, or the server image id. Saving waits until no marker is 0,
 * then sends the text with the deleted and kept ids, and on success writes the remark into the
 * shared paper map and refreshes the analysis screen.
 */
package com.solvito.tiku.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.info.PapersAnalysisUserRemark;
import com.solvito.tiku.json.NoteEditParser;
import com.solvito.tiku.util.ConfigExam;
import com.solvito.tiku.util.HttpUtil;
import com.solvito.tiku.util.StaticMemberUtils;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;
import com.solvito.tiku.view.MyToast;
import com.solvito.tiku.view.NoteCancelDialog;
import com.solvito.zhaobiao.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.xmlpull.v1.XmlPullParserException;

public class NoteEditAcitvity extends BaseActivity implements View.OnClickListener {
	private CheckedTextView mCheckedLeft;
	private CheckedTextView mCheckedSave;
	private EditText mEditText;
	private CheckedTextView mTitleBar;
	private TextView mTextTextCount;
	/**
	 * Shown when the user leaves with note text that differs from the text the screen opened with.
	 */
	private NoteCancelDialog mNoteCancelDialog;
	/**
	 * Progress dialog shown while the note is being posted; every save outcome dismisses it.
	 */
	private MyDialog mMyDialog;
	/**
	 * Note text as received in the extras; leaving and saving compare the current text against it
	 * to detect edits.
	 */
	private String mStrNoteContent;
	private int mUSerId;
	private int mQuestionId;
	private int mPostion;
	/**
	 * Only chooses which "nothing changed" toast saveNoteContent shows.
	 */
	private boolean mIsBianji;
	private PapersAnalysisUserRemark mPapersAnalysisUserRemark;
	private ImageButton takeButton;
	private ImageButton selectButton;
	private LinearLayout mContainImages;
	/**
	 * Number of thumbnails in the row; the take and select buttons refuse a new picture once it
	 * reaches 4.
	 */
	private int picNumber = 0;
	private TextView mTvImageCount;
	private int mRealQuestionId;
	private int mSubjectId;
	public String questionId;
	/**
	 * Side length in pixels of each square thumbnail, a quarter of the screen width.
	 */
	private int view_width;
	private LayoutInflater inflater;
	/**
	 * Target file the camera app writes to; onActivityResult reads it back after TAKE_PHOTO.
	 */
	private File realFile;


	/**
	 * Paths of the shown pictures in display order; index i always matches child i of
	 * mContainImages, which the delete loop in onActivityResult relies on.
	 */
	private ArrayList<String> listUrls = null;
	/**
	 * Maps each shown path to 0 (loading or uploading), -1 (upload or load failed) or a server
	 * image id.
	 */
	private HashMap<String, Integer> markhashMap = null;
	/**
	 * Paths and ids the note had on entry, kept unchanged so saving can tell which ids were
	 * removed.
	 */
	private ArrayList<String> stringArrayList;
	private ArrayList<Integer> integerArrayList;


	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// findViewById must run before the other init steps because they all use the view fields.
		// initData runs before the text watcher is attached, so the initial setText does not
		// trigger the 500-character toast and the counter is set by hand instead.
		super.onCreate(savedInstanceState);
		if(ConfigExam.bNightMode){
			setContentView(R.layout.activity_note_edit_night);
		}else{
			setContentView(R.layout.activity_note_edit);			
		}
		findViewById();
		initView();
		initMember();
		initData();
		initPopupView();
		initEditLisener();
	}

	private void initPopupView() {
		mMyDialog = new MyDialog(this, R.style.dialog, true);
		mMyDialog.setTextTip(getString(R.string.tip_save));

	}

	private void findViewById() {
		mCheckedLeft = (CheckedTextView) findViewById(R.id.checked_left);
		mCheckedSave = (CheckedTextView) findViewById(R.id.checked_save);
		mEditText = (EditText) findViewById(R.id.edit_text);
		mTextTextCount = (TextView) findViewById(R.id.text_text_count);
		mTitleBar = (CheckedTextView) findViewById(R.id.title_bar);
		takeButton = (ImageButton) findViewById(R.id.ib_noteedit_takephoto);
		selectButton = (ImageButton) findViewById(R.id.ib_noteedit_selectphoto);
		mContainImages = (LinearLayout) findViewById(R.id.container_image);
		mTvImageCount = (TextView) findViewById(R.id.text_image_count);
	}

	private void initView() {
		mCheckedLeft.setOnClickListener(this);
		mCheckedSave.setOnClickListener(this);
		takeButton.setOnClickListener(this);
		selectButton.setOnClickListener(this);
	}

	private void initMember() {
		mNoteCancelDialog = new NoteCancelDialog(this);
	}

	@SuppressWarnings("deprecation")
	private void initData() {
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		// For example, a 1080-pixel-wide screen gives 270-pixel thumbnails, so the four allowed
		// pictures fill one row.
		view_width = mDisplayMetrics.widthPixels / 4;
		inflater = getLayoutInflater();
		// The extras must carry NoteContent, paths and idpaths: the code calls length() and size()
		// on them without a null check.
		Bundle bundle = getIntent().getExtras();
		mIsBianji = bundle.getBoolean("IsBianJi", false);
		mStrNoteContent = bundle.getString("NoteContent");
		mSubjectId = bundle.getInt("SubjectId");
		mRealQuestionId = bundle.getInt("RealQuestionId");
		mUSerId = ExamApplication.getAccountInfo().userId;
		mQuestionId = bundle.getInt("QuestionId");
		mPostion = bundle.getInt("position");
		mPapersAnalysisUserRemark = (PapersAnalysisUserRemark) bundle
				.getSerializable("PapersAnalysisUserRemark");
		stringArrayList = bundle.getStringArrayList("paths"); // 缓存的那几张图路径
		integerArrayList = bundle.getIntegerArrayList("idpaths");

		Log.i("TAGG","存在的ID："+integerArrayList.toString());

		// Both collections must exist before the addPicView calls below, which fill them.
		listUrls = new ArrayList<String>();
		markhashMap = new HashMap<String, Integer>();

		String strCount = String.format(getString(R.string.note_text_count),
				mStrNoteContent.length());
		mTextTextCount.setText(strCount);
		mEditText.setText(mStrNoteContent);
		mEditText.setSelection(mStrNoteContent.length());

		// Non-empty incoming text means an existing note, so the title reads as editing; otherwise
		// it reads as adding.
		if (mStrNoteContent.length() > 0) {
			mTitleBar.setText("编辑笔记");
		} else {
			mTitleBar.setText("添加笔记");
		}
		// Restores the note's existing pictures, pairing paths.get(i) with idpaths.get(i);
		// needsUpload false makes addPicView record the id instead of uploading again.
		if (stringArrayList.size() != 0) {
			mContainImages.removeAllViews();
			picNumber = 0;
			for (int i = 0; i < stringArrayList.size(); i++) {
				addPicView(stringArrayList.get(i), integerArrayList.get(i), false);
			}
		}
	}

	private void initEditLisener() {
		mEditText.addTextChangedListener(watcher);
		// Input is hard-capped at 500 characters, so the watcher's toast fires whenever a change
		// leaves the text at that cap.
		mEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				500) });

	}

	private TextWatcher watcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String strCount = String.format(getString(R.string.note_text_count),
					s.length());
			if (s.length() >= 500) {
				MyToast.show(getApplicationContext(), "已达到最大字数", 0);
			}
			mTextTextCount.setText(strCount);
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {

		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checked_left:
			NoteContentClose();
			break;
		// Any marker still 0 means a picture is loading or uploading, so saving is refused until
		// all markers settle to an id or -1.
		case R.id.checked_save:	
			for (int i = 0; i < listUrls.size(); i++) {
				if (markhashMap.get(listUrls.get(i)) == 0) {
					MyToast.show(getApplicationContext(), "请稍后 ,正在上传图片", 0);
					return;
				}
			}
			saveNoteContent();
			break;
		case R.id.ib_noteedit_takephoto:
			if(picNumber >= 4){
				MyToast.show(getApplicationContext(), "最多上传4张图片", 0);
				break;
			}
			// Photos go into an Exam8 folder on external storage, named by the current time to the
			// second, and the camera writes straight to that file through EXTRA_OUTPUT.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				File file = new File(Environment
						.getExternalStorageDirectory()
						+ "/Exam8");
				if (!file.exists()){
					file.mkdir();
				}
				realFile = new File(file, DateFormat.format("yyyy-MM-dd-hh-mm-ss",
						new Date())
						+ ".jpg");
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(realFile));

				startActivityForResult(intent, TAKE_PHOTO);// 采用ForResult打开

			} else {
				MyToast.show(this, "SD卡不可用", 1);
			}
			break;
		case R.id.ib_noteedit_selectphoto:
			if(picNumber >= 4){
				MyToast.show(getApplicationContext(), "最多上传4张图片", 0);
				break;
			}
			// Opens the system picker over the external image store; the chosen Uri is resolved to
			// a file path in onActivityResult.
			Intent i = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

			startActivityForResult(i, SELECT_PHOTO); // 采用ForResult打开
			break;
		}
	}

	/**
	 * Only the text is compared, so removing or adding pictures alone does not bring up the cancel
	 * dialog.
	 */
	private void NoteContentClose() {
		String strNoteContent = mEditText.getText().toString();
		if (strNoteContent.equals(mStrNoteContent)) {
			Utils.hideSoftInputFromWindow(this);
			onBackTopPressed();
		} else {
			mNoteCancelDialog.show();
		}
	}

	public void onBackPressed() {
		String strNoteContent = mEditText.getText().toString();
		if (strNoteContent.equals(mStrNoteContent)) {
			Utils.hideSoftInputFromWindow(this);
			MobclickAgent.onEvent(this, "BackEvent");
			finish();
			// 关闭动画效果
			overridePendingTransition(R.anim.animation, R.anim.animation_right_out);
		} else {

			mNoteCancelDialog.show();
		}
	}

	private void saveNoteContent() {
		String strNoteContent = mEditText.getText().toString();
		// Nothing is sent when both the text and the picture path list equal what the screen
		// opened with; ArrayList.equals compares element by element in order.
		if (strNoteContent.equals(mStrNoteContent)
				&& stringArrayList.equals(listUrls)) {
			if (!mIsBianji) {
				MyToast.show(getApplicationContext(), "你没有添加笔记", 0);
			} else {
				MyToast.show(getApplicationContext(), "你没有做任何修改", 0);
			}

		} else {
			mMyDialog.show();
			saveBianJi();
		}
	}

	/**
	 * Builds two comma-separated id lists and posts them with the text. Ids from the entry list
	 * that no current marker holds are treated as deleted. Current markers other than 0 and -1 are
	 * sent as kept or uploaded. Example: entry ids [5, 7] with current markers {a: 5, b: 12} give
	 * deleted "7" and kept "5,12".
	 */
	private void saveBianJi() {
		String json  = "";
		String uploadIds = "";
		if (integerArrayList == null) {
			integerArrayList= new ArrayList<Integer>();
		}	
		Log.i("TAGG","存在的ID："+integerArrayList.toString());
		for (int i = 0; i < integerArrayList.size(); i++) {
			boolean unDel = false;
			for (int j = 0; j < listUrls.size(); j++) {
				if (integerArrayList.get(i).intValue() == markhashMap.get(listUrls.get(j)).intValue()) {
					unDel = true;
				}
			}
			if (unDel == false) {
				json += integerArrayList.get(i) + ",";
			}
		}

		// Drops the trailing comma left by the loop; an empty string stays empty.
		if (!json.equals("")) {
			json = json.substring(0, json.length() - 1);
		}
		for (int i = 0; i < listUrls.size(); i++) {
			if(markhashMap.get(listUrls.get(i)) == 0 || markhashMap.get(listUrls.get(i)) == -1){
				continue;
			}
			uploadIds += markhashMap.get(listUrls.get(i)) + ",";
		}
		if (!uploadIds.equals("")) {
			uploadIds = uploadIds.substring(0, uploadIds.length() - 1);
		}
		
		Log.i("TAGG","删除的ID："+json);
		// Utils.getNoteJeson packs the real question id, the text and both id lists into the paras
		// string for postNote.
		final String Notejson = Utils.getNoteJeson(mRealQuestionId,mEditText.getText().toString(),json,uploadIds);

		// The SOAP call blocks, so it runs off the UI thread and every result is handed back with
		// runOnUiThread.
		new Thread() {
			@Override
			public void run() {
				try {
					String info = postNote(Notejson);
					try {
						JSONObject jobj = new JSONObject(info);
						// The service reports success with field S equal to "1"; any other value,
						// or a reply that does not parse, ends in the save-failed toast.
						if ("1".equals(jobj.getString("S"))) {
							runOnUiThread(new Runnable() {
								private String markListUrls = "";
								private String markListIds = "";
								@Override
								public void run() {
									mMyDialog.dismiss();
									HashMap<String, Object> hashMap = (HashMap<String, Object>) StaticMemberUtils
											.getPaperMap();
									String strEdit = mEditText.getText()
											.toString();
									if (mPapersAnalysisUserRemark == null) {
										mPapersAnalysisUserRemark = new PapersAnalysisUserRemark();
									}
									mPapersAnalysisUserRemark.setRemark(strEdit);

									// Rebuilds the stored picture lists from the current state,
									// skipping pending (0) and failed (-1) entries, so urls and
									// ids stay aligned by position.
									for (int i = 0; i < listUrls.size(); i++) {
										if(markhashMap.get(listUrls.get(i)) == 0 || markhashMap.get(listUrls.get(i)) == -1){
											continue;
										}
										markListUrls +=listUrls.get(i)+",";
										markListIds +=markhashMap.get(listUrls.get(i))+",";
									}
									// Trims the trailing comma; for example "12," becomes "12",
									// while an empty string is left alone.
									if(markListUrls.length() > 1){
										markListUrls = markListUrls.substring(0,markListUrls.length() - 1);
									}
									if(markListIds.length() > 1){
										markListIds = markListIds.substring(0,markListIds.length() - 1);
									}
									
									mPapersAnalysisUserRemark.setListUrls(markListUrls);
									mPapersAnalysisUserRemark.setListIds(markListIds);
									// The remark is published in the shared paper map under
									// "analysis__ReMark" plus the question id; the analysis screen
									// then redraws the item at mPostion before this screen closes.
									hashMap.put("analysis__ReMark"
											+ mQuestionId,
											mPapersAnalysisUserRemark);
									StaticMemberUtils.getDisplayAnalysisActivity()
											.refreshPapersNoteView(mPostion);
									finish();
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mMyDialog.dismiss();
									MyToast.show(getApplicationContext(), "保存笔记失败", 0);
				
								}
							});
						}
					} catch (Exception e1) {
						e1.printStackTrace();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mMyDialog.dismiss();
								MyToast.show(getApplicationContext(), "保存笔记失败", 0);
			
							}
						});
					}
				} catch (IOException e) {
					e.printStackTrace();
					showSaveFailed();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
					showSaveFailed();
				} catch (Exception e) {
					showSaveFailed();
				}
			}
		}.start();
	}

	/**
	 * Shared failure path for exceptions thrown by postNote; it moves back to the UI thread before
	 * touching the dialog.
	 */
	private void showSaveFailed() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mMyDialog.dismiss();
				MyToast.show(getApplicationContext(), "保存笔记失败", 0);
			}
		});
	}

	/**
	 * Posts the note json over plain HTTP to a URL built from subject, user and question ids plus
	 * a secure code, and reports the parsed result to mHandler as NoteEditSuccess or
	 * NoteEditFailed.
	 */
	class NoteEditRannable implements Runnable {
		String StrNoteContent;
		int SubjectId;
		int RealQuestionId;
		int UserId;
		String json;

		public NoteEditRannable(String json, String strNoteContent,
								int subjectId, int realQuestionId, int UserId) {
			this.StrNoteContent = strNoteContent;
			this.SubjectId = subjectId;
			this.RealQuestionId = realQuestionId;
			this.UserId = UserId;
			this.json = json;
		}

		@Override
		public void run() {
			String Md5 = Utils
					.buildSecureCode("GetArticleList");
			String url = buildNoteEditPapersURL(Md5);
			try {
				String jsonForScore = HttpUtil.postGetString(url, json,
						"UTF-8");
				boolean isSuccess = NoteEditParser.parse(jsonForScore);
				if (!isSuccess) {
					mHandler.sendEmptyMessage(NoteEditFailed);
				} else {
					mHandler.sendEmptyMessage(NoteEditSuccess);
				}
			} catch (Exception e) {
				mHandler.sendEmptyMessage(NoteEditFailed);
				e.printStackTrace();
			}
		}

		private String buildNoteEditPapersURL(String md5) {
			// The URL template takes subject id, user id and question id in that order; the secure
			// code is appended after formatting.
			String url = String.format(getString(R.string.url_question_note),
					SubjectId, UserId, RealQuestionId);
			url += md5;
			return url;
		}
	}

	/**
	 * Runs on the thread that created the activity, so it can update views and finish directly.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case NoteEditSuccess: {
					mNoteCancelDialog.dismiss();
					@SuppressWarnings("unchecked")
					HashMap<String, Object> hashMap = (HashMap<String, Object>) StaticMemberUtils
							.getPaperMap();
					String strEdit = mEditText.getText().toString();

					if (mPapersAnalysisUserRemark == null) {
						mPapersAnalysisUserRemark = new PapersAnalysisUserRemark();
					}
					String ToastStr;
					boolean markPictureCount = false;
					// An empty text with no pictures sets the map entry to null, and the clear
					// message is shown instead of the saved one.
					if (strEdit.equals("") && listUrls.size() == 0 && !markPictureCount){
						mPapersAnalysisUserRemark = null;
						ToastStr = getString(R.string.note_clear);
					}
					else {
						mPapersAnalysisUserRemark.setRemark(strEdit);
						StringBuilder jsonUrl= new StringBuilder("");
						if(jsonUrl.toString().length()>=4){
							String text = jsonUrl.toString().substring(0,jsonUrl.toString().length()-1);
							mPapersAnalysisUserRemark.setListUrls(text);
							
						}
						ToastStr = getString(R.string.note_save_sueccess);
					}
					hashMap.put("analysis__ReMark" + mQuestionId,
							mPapersAnalysisUserRemark);
					StaticMemberUtils.getDisplayAnalysisActivity()
							.refreshPapersNoteView(mPostion);
					MyToast.show(NoteEditAcitvity.this, ToastStr, 1);
					finish();
				}
				break;
				case NoteEditFailed:
					mNoteCancelDialog.dismiss();
					MyToast.show(NoteEditAcitvity.this,
							getString(R.string.note_save_failed), 1);
					break;
			}
		}
	};

	/**
	 * Request and message codes must stay distinct, since onActivityResult and handleMessage
	 * switch on them.
	 */
	private final int NoteEditSuccess = 0x0111;
	private final int NoteEditFailed = 0x0222;
	private final int TAKE_PHOTO = 0x0333;
	private final int SELECT_PHOTO = 0x0444;
	protected final int SHOW_PICTURE = 0x0555;



	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		//用户使用相册后 方法返回指定的图片
		if(requestCode == SELECT_PHOTO && resultCode == RESULT_OK && null != data){
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			//查询指定的图片。
			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			//光标切换
			cursor.moveToFirst();

			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			// 转换地址为字符串
			String picturePath = "file:///"+cursor.getString(columnIndex);
			cursor.close();
			addPicView(picturePath,0,true);

		}// 拍照回来后显示图片
		else if (requestCode == TAKE_PHOTO && resultCode == RESULT_OK) {
			if (realFile != null) {
				String picturePath = "file:///"+realFile.getAbsolutePath();
				addPicView(picturePath,0,true);
			}

		}
		//显示图片
		else if(resultCode == RESULT_OK && requestCode == SHOW_PICTURE){
			//返回数据为字符串集合
			ArrayList<String> stringArrayListExtra = data.getStringArrayListExtra("paths");
			int m = listUrls.size();
			for (int i = 0; i < m; i++) {
				if (!stringArrayListExtra.contains(listUrls.get(i))) {
					markhashMap.remove(listUrls.get(i));
					listUrls.remove(i);
					mContainImages.removeViewAt(i);
					i--;
					m--;
					picNumber--;
				}
			}
			if (picNumber == 0) {
				mTvImageCount.setVisibility(View.GONE);
			}

		}



	}


	/**
	 * Adds one thumbnail and registers its path with marker 0 before loading starts. An existing
	 * picture (needsUpload false) only records picId once the image loads. A new picture is
	 * compressed to a file and uploaded, and its marker becomes the returned ImageId or -1.
	 */
	private void addPicView(String picturePath,Integer picId,boolean needsUpload) {
		View child = inflater.inflate(R.layout.view_image_item, null);
		final ImageView mIvPhoto = (ImageView) child.findViewById(R.id.iv_photo);
		final ProgressBar mPdIcon = (ProgressBar) child.findViewById(R.id.pd_icon);
		final ImageView mIvIcon = (ImageView) child.findViewById(R.id.iv_icon);
		try{
			// Upload parameters go into the field uploadParas, which every later upload thread
			// reads; they hold the question, user and subject ids.
			JSONObject jobj = new JSONObject();
			jobj.put("QuestionId", mRealQuestionId);
			jobj.put("UserId", ExamApplication.getAccountInfo().userId);
			jobj.put("SubjectId", ExamApplication.getAccountInfo().subjectId);
			uploadParas = jobj.toString();
		}catch(JSONException e){
			e.printStackTrace();
		}
		markhashMap.put(picturePath, 0);
		ExamApplication.imageLoader.displayImage(picturePath,mIvPhoto,
				new ImageLoadingListener() {


					@Override
					public void onLoadingStarted(String imageUri, View view)
					{

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
												FailReason failReason)
					{
						// A failed load leaves no pending marker: new pictures become -1, existing
						// ones keep their known id so saving does not count them as deleted.
						markhashMap.put(picturePath, needsUpload ? -1 : picId.intValue());
						mPdIcon.setVisibility(View.GONE);


					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
												  final Bitmap loadedImage)
					{
						if(needsUpload == false){
							markhashMap.remove(picturePath);
							markhashMap.put(picturePath, picId.intValue());
							mPdIcon.setVisibility(View.GONE);
							mIvIcon.setVisibility(View.VISIBLE);
						}
						else{


							final File file = new File(Environment
									.getExternalStorageDirectory().getAbsolutePath()
									+ "/Exam8", DateFormat.format("yyyy-MM-dd-hh-mm-ss",
									new Date())
									+ ".jpg");
							file.getParentFile().mkdir(); // an album picture comes before any photo made the folder
							// The compressed copy is written under the same time-based naming as
							// camera photos, and the upload reads this file rather than the
							// original.
							compressBmpToFile(loadedImage, file);
							new Thread(){
								@Override
								public void run() {
									try {
										String text = getEncodedFileContent(file);
										String info = uploadImage(text,uploadParas);
										try {
											JSONObject jobj = new JSONObject(info);
											if ("1".equals(jobj.getString("S"))) {
												// The server id replaces the 0 marker, which lets
												// the save button proceed and puts the id into the
												// kept list.
												int imageId = jobj.getInt("ImageId");
												markhashMap.remove(picturePath);
												markhashMap.put(picturePath, imageId);
												runOnUiThread(new Runnable() {

													@Override
													public void run() {
														mPdIcon.setVisibility(View.GONE);
														mIvIcon
																.setVisibility(View.VISIBLE);

													}
												});
											} else {
												// -1 stops saving from waiting on this picture and
												// keeps it out of both id lists.
												markhashMap.put(picturePath, -1);
												runOnUiThread(new Runnable() {

													@Override
													public void run() {
														mPdIcon.setVisibility(View.GONE);
														mIvIcon.setVisibility(View.GONE);

													}
												});
											}
										} catch (Exception e1) {
											e1.printStackTrace();
											markhashMap.put(picturePath, -1);
											runOnUiThread(new Runnable() {

												@Override
												public void run() {
													mPdIcon.setVisibility(View.GONE);
													mIvIcon
															.setVisibility(View.GONE);
													MyToast.show(getApplicationContext(), "图片上传失败", 0);

												}
											});

										}
									} catch (IOException e) {
										e.printStackTrace();
										markhashMap.put(picturePath, -1);
									} catch (XmlPullParserException e) {
										e.printStackTrace();
										markhashMap.put(picturePath, -1);
									}catch(Exception e){markhashMap.put(picturePath, -1);}
								}
							}.start();

						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view)
					{

					}
				});
		// The path is added only after the loader call, but the listener cannot see the list, so
		// the order does not affect the markers.
		listUrls.add(picturePath);
		mIvPhoto.setClickable(true);
		mIvPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(NoteEditAcitvity.this,
						GalleryActivity.class);
				// The index is looked up when tapped rather than captured now, because earlier
				// deletions shift positions.
				int index = listUrls.indexOf(picturePath);
				intent.putExtra("index", index);
				intent.putStringArrayListExtra("paths", listUrls);
				intent.putExtra("canDelete", true);
				// The gallery may delete pictures; its returned paths drive the removal loop under
				// SHOW_PICTURE.
				startActivityForResult(intent, SHOW_PICTURE);
				overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
			}
		});
		mContainImages.addView(child, new ViewGroup.LayoutParams(view_width, view_width));
		picNumber++;
		mTvImageCount.setText(picNumber + "/4");
		mTvImageCount.setVisibility(View.VISIBLE);
	}

	//将图片转化为字符串
	public static String getEncodedFileContent(File file) {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		byte[] encode = Base64.encode(getBytesFromInputStream(fis), Base64.DEFAULT);
		String code = null;
		try {
			code = new String(encode, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return code;
	}

	//将文件流吐数据

	public static byte[] getBytesFromInputStream(InputStream in)
	{
		// Copies the stream in 1024-byte chunks until read returns -1. An IOException ends the
		// copy early, and the bytes gathered so far are still returned.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try
		{
			byte buffer[] = new byte[1024];
			int len = 0;
			while ((len = in.read(buffer)) != -1)
			{
				bos.write(buffer, 0, len);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Both streams are closed in finally, so the caller's stream is consumed and closed by
			// this method.
			try
			{
				bos.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			try
			{
				in.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return bos.toByteArray();
	}

	//压缩图片


	@SuppressWarnings("static-access")
	public static void compressBmpToFile(Bitmap bmp, File file)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Re-encodes as JPEG, lowering quality by 10 from 100 while the result exceeds 300 KB, and
		// stops at quality 20 at the lowest. For example, a bitmap still over 300 KB at quality 30
		// is encoded once more at 20 and written as is.
		int options = 100;
		bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
		while (baos.toByteArray().length / 1024 > 300 && options > 20)
		{
			baos.reset();
			options -= 10;
			bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
		}
		try
		{
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(baos.toByteArray());
			fos.flush();
			fos.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Written by addPicView on the UI thread and read by the upload threads; it always carries the
	 * ids of the current question and account.
	 */
	String uploadParas = "";


	// 通过soap连接指定的实例方法
	public String uploadImage(String encodedImage,String paras) throws IOException, XmlPullParserException
	{
		// Builds a SOAP 1.1 request for FileUploadImg with the image text in fs and the JSON ids
		// in paras. The dotNet flag and the MarshalDate registration adapt ksoap2 serialization to
		// the service, and the call blocks until the response arrives.
		String nameSpace="http://tempuri.org/";
		String methodName = "FileUploadImg";
		String SOAP_ACTION=nameSpace+methodName;


		SoapObject request=new SoapObject(nameSpace,methodName);
		request.addProperty("fs",encodedImage);
		request.addProperty("paras", paras);

		SoapSerializationEnvelope envelope= null;
		envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);

		(new MarshalDate()).register(envelope);
		envelope.dotNet=true;
		envelope.bodyOut=request;

		envelope.setOutputSoapObject(request);
		AndroidHttpTransport hts=new AndroidHttpTransport("http://api.upload.example/tiku/UploadImage.asmx");
		hts.call(SOAP_ACTION, envelope);
		Object o=envelope.getResponse();

		// The response is returned as text; callers parse it as JSON with fields S and ImageId.
		return o.toString();
	}
	/**
	 * Same SOAP setup and endpoint as uploadImage, but calls UpdateNoteState with only the note
	 * parameters; saveBianJi parses its JSON reply for S.
	 */
	public String postNote(String paras) throws IOException, XmlPullParserException
	{
		String nameSpace="http://tempuri.org/";
		String methodName = "UpdateNoteState";
		String SOAP_ACTION=nameSpace+methodName;


		SoapObject request=new SoapObject(nameSpace,methodName);
		request.addProperty("paras", paras);

		SoapSerializationEnvelope envelope= null;
		envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);

		(new MarshalDate()).register(envelope);
		envelope.dotNet=true;
		envelope.bodyOut=request;

		envelope.setOutputSoapObject(request);
		AndroidHttpTransport hts=new AndroidHttpTransport("http://api.upload.example/tiku/UploadImage.asmx");
		hts.call(SOAP_ACTION, envelope);
		Object o=envelope.getResponse();

		return o.toString();
	}
}
