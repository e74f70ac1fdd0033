package com.solvito.tiku.view;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvito.tiku.community.AudioRecorder;
import com.solvito.tiku.inter.MyTouch;
import com.solvito.tiku.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The bottom bar of the community screens: a voice and a picture button, and for replies a text
 * box with a send button. The voice/picture panel opens above the bar: tap "开始录音" to record,
 * tap again to stop (the clip then shows as a VadioView); "选择图片" picks a picture from the
 * gallery. Everything goes to the screen through its MyTouch.
 */
public class SendTopicView extends LinearLayout {
	/**
	 * The request code the PickFragment checks before handing a picture to the view.
	 */
	private static final int PICK_IMAGE = 0x51;

	/** Whether the voice/picture panel is open. */
	public boolean hasShow;

	private Activity activity;
	private MyTouch myTouch;
	private String name;
	private String uid;
	private LinearLayout panel;
	private EditText editReply;
	private Button btnRecord;
	private VadioView vadio;
	private ImageView imagePicked;
	private AudioRecorder recorder;
	private String audioPath;
	private long recordStart;
	private String clipName;

	public SendTopicView(Context context) {
		super(context);
	}

	public SendTopicView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** For replies: the reply box answers the user name (id uid) until showMethodManager names another. */
	public void initView(Activity activity, MyTouch myTouch, String name, String uid, ArrayList<View> views) {
		// The hint reads "回复" plus the name, so the reply box is always shown on this path.
		initView(activity, myTouch, "回复" + name, name, uid, views);
	}

	/**
	 * hint: the hint of the reply box; null shows no reply box (a new post is written in the screen's
	 * own fields). Touching one of views closes the panel.
	 */
	public void initView(Activity activity, MyTouch myTouch, String hint, String name, String uid, ArrayList<View> views) {
		this.activity = activity;
		this.myTouch = myTouch;
		this.name = name;
		this.uid = uid;
		// Clears any earlier bar and panel, so initView can run again without doubling them.
		removeAllViews();
		setOrientation(VERTICAL);
		Context context = getContext();
		int pad = Utils.dip2px(context, 8);

		LinearLayout bar = new LinearLayout(context);
		bar.setOrientation(HORIZONTAL);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setPadding(pad, pad, pad, pad);
		bar.setBackgroundColor(Color.parseColor("#F7F7F7"));
		Button btnTools = new Button(context);
		btnTools.setText("语音/图片");
		bar.addView(btnTools);
		editReply = new EditText(context);
		editReply.setHint(hint);
		bar.addView(editReply, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		Button btnSend = new Button(context);
		btnSend.setText("发送");
		bar.addView(btnSend);
		// Without a hint the reply box and send button are hidden. The bar then only holds the
		// voice/picture button.
		if (hint == null) {
			editReply.setVisibility(GONE);
			btnSend.setVisibility(GONE);
		}

		panel = new LinearLayout(context);
		panel.setOrientation(VERTICAL);
		panel.setPadding(pad, pad, pad, pad);
		panel.setVisibility(GONE);
		LinearLayout row = new LinearLayout(context);
		row.setGravity(Gravity.CENTER_VERTICAL);
		btnRecord = new Button(context);
		btnRecord.setText("开始录音");
		row.addView(btnRecord);
		vadio = new VadioView(context);
		vadio.setVisibility(GONE);
		row.addView(vadio);
		panel.addView(row);
		LinearLayout row2 = new LinearLayout(context);
		row2.setGravity(Gravity.CENTER_VERTICAL);
		Button btnImage = new Button(context);
		btnImage.setText("选择图片");
		row2.addView(btnImage);
		imagePicked = new ImageView(context);
		imagePicked.setVisibility(GONE);
		row2.addView(imagePicked, new LayoutParams(Utils.dip2px(context, 60), Utils.dip2px(context, 60)));
		panel.addView(row2);
		TextView tip = new TextView(context);
		tip.setTextColor(Color.parseColor("#999999"));
		tip.setText("点击录音，再次点击结束");
		panel.addView(tip);

		// The panel is added before the bar, so it opens above the bar.
		addView(panel);
		addView(bar);

		btnTools.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasShow) {
					closeView();
				} else {
					clearSoft();
					panel.setVisibility(VISIBLE);
					hasShow = true;
				}
			}
		});
		btnSend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The trimmed text is sent even when empty; the MyTouch gets the name and uid last
				// set.
				SendTopicView.this.myTouch.post(editReply.getText().toString().trim(), SendTopicView.this.name,
						SendTopicView.this.uid);
			}
		});
		btnRecord.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A non-null recorder means a clip is being recorded. A failed start leaves it
				// null, so the next tap tries again.
				if (recorder == null) {
					startRecord();
				} else {
					stopRecord();
				}
			}
		});
		vadio.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the path of the last clip kept; it is null again after clearFocus, when
				// the bar is hidden.
				SendTopicView.this.myTouch.down(vadio, audioPath);
			}
		});
		btnImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pickImage();
			}
		});
		if (views != null) {
			for (View view : views) {
				view.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, android.view.MotionEvent event) {
						// Returns false so the touched view still handles its own touch after the
						// panel closes.
						if (hasShow)
							closeView();
						return false;
					}
				});
			}
		}
	}

	private void startRecord() {
		myTouch.down();
		clipName = "topic_" + System.currentTimeMillis();
		recorder = new AudioRecorder(clipName);
		try {
			recorder.start();
			// The start time is taken only once recording has begun, so the measured length leaves
			// out setup.
			recordStart = System.currentTimeMillis();
			btnRecord.setText("结束录音");
		} catch (Exception e) {
			recorder = null;
			MyToast.show(getContext(), "无法录音", 0);
		}
	}

	private void stopRecord() {
		// The recorder is cleared before stop, so a failing stop still leaves the button ready to
		// record anew.
		AudioRecorder r = recorder;
		recorder = null;
		btnRecord.setText("开始录音");
		// Whole seconds, truncated: 1.9s gives 1, 0.8s gives 0 and is refused as too short.
		int time = (int) ((System.currentTimeMillis() - recordStart) / 1000);
		try {
			r.stop();
		} catch (Exception e) {
			// A failing stop is shown as too short, and audioPath keeps the earlier clip.
			MyToast.show(getContext(), "录音时间太短", 0);
			return;
		}
		if (time < 1) {
			MyToast.show(getContext(), "录音时间太短", 0);
			return;
		}
		// This must name the same file AudioRecorder wrote for clipName.
		audioPath = clipPath(clipName);
		vadio.setVisibility(VISIBLE);
		vadio.timeToWidth(time);
		myTouch.sendTime(vadio, time);
		myTouch.sendAudio(audioPath);
	}

	/** Where AudioRecorder writes a clip: external storage, my/NAME.amr. */
	private static String clipPath(String clipName) {
		return new File(Environment.getExternalStorageDirectory(), "my/" + clipName + ".amr").getAbsolutePath();
	}

	private void pickImage() {
		// A View gets no activity results, so a headless fragment starts the picker and receives
		// its answer.
		FragmentManager fm = activity.getFragmentManager();
		PickFragment fragment = new PickFragment();
		fragment.owner = this;
		fm.beginTransaction().add(fragment, "send_topic_pick").commitAllowingStateLoss();
		// The fragment must be attached before it can call startActivityForResult, so the add is
		// run at once.
		fm.executePendingTransactions();
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		fragment.startActivityForResult(intent, PICK_IMAGE);
	}

	/** The picture came back from the gallery: copy it into the app's cache and show it. */
	void onImagePicked(Uri uri) {
		try {
			// A new name for each pick, so a later picture does not overwrite the file already
			// shown.
			File file = new File(getContext().getCacheDir(), "topic_" + System.currentTimeMillis() + ".jpg");
			InputStream in = getContext().getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;)
				out.write(buffer, 0, n);
			in.close();
			out.close();
			imagePicked.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
			imagePicked.setVisibility(VISIBLE);
			myTouch.setImgUrl(file.getAbsolutePath());
		} catch (Exception e) {
			MyToast.show(getContext(), "图片读取失败", 0);
		}
	}

	/** Receives the gallery's answer for the view. */
	public static class PickFragment extends Fragment {
		SendTopicView owner;

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// owner is a plain field and is not restored if the fragment is recreated. A recreated
			// fragment drops the picture.
			if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null
					&& data.getData() != null && owner != null)
				owner.onImagePicked(data.getData());
			// The fragment removes itself after every answer, so each pick adds a fresh one.
			getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
		}
	}

	/** Closes the voice/picture panel. */
	public void closeView() {
		panel.setVisibility(GONE);
		hasShow = false;
	}

	/** Hides the soft keyboard. */
	public void clearSoft() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindowToken(), 0);
	}

	/** After a reply was sent: empties the reply box, drops the clip and picture, closes the panel. */
	@Override
	public void clearFocus() {
		super.clearFocus();
		// clearFocus can run before initView, while the fields are still null.
		if (editReply == null)
			return;
		editReply.setText("");
		editReply.clearFocus();
		audioPath = null;
		vadio.setVisibility(GONE);
		imagePicked.setVisibility(GONE);
		closeView();
		clearSoft();
	}

	/** Makes the reply box answer the user name (id uid) and opens the keyboard on it. */
	public void showMethodManager(String name, String uid) {
		this.name = name;
		this.uid = uid;
		// Needs initView first, since editReply is made there.
		editReply.setHint("回复" + name);
		editReply.requestFocus();
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editReply, InputMethodManager.SHOW_IMPLICIT);
	}
}
