/*
 * Collects an error report for one question: the user ticks any of five fixed error types and may
 * add free text, then submits. The tick state lives in the FeedBackInfo objects of
 * mFeddBackInfoList. Row clicks in the adapter flip this state, and the submit check, the button
 * styling and the sent type list all read it. Submitting shows a progress dialog and hands
 * FeedBackRunnable to Utils.executeTask, whose outcome comes back through runOnUiThread. onCreate
 * must look up the views before initView and iniData, since both use the fields that lookup fills.
 */
package com.solvito.tiku.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.util.HttpUtil;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;
import com.solvito.tiku.view.MyToast;
import com.solvito.zhaobiao.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class PaperFeedBackActivity extends BaseActivity implements View.OnClickListener
{
	private CheckedTextView mCheckedLeft;
	private CheckedTextView mTitleBar;
	private ListView mList;
	private int mQuestionID;
	private MyDialog mMyDialog;
	private PaperFeddBackAdapter mPaperFeddBackAdapter;
	private List<FeedBackInfo> mFeddBackInfoList;
	private EditText mEtYiJian;
	private Button mBtnSubmit;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paper_feedback);
		findViewById();
		initView();
		iniData();
		addEditextListener();
	}

	private void addEditextListener()
	{
		mEtYiJian.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Shows the warning on every change while the text is 499 characters or longer. It
				// does not shorten or block the input.
				if (s.length() >= 499)
				{
					MyToast.show(PaperFeedBackActivity.this, "最多500字", 1000);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
	}

	private void findViewById()
	{
		mCheckedLeft = (CheckedTextView) findViewById(R.id.checked_left);
		mTitleBar = (CheckedTextView) findViewById(R.id.title_bar);
		mList = (ListView) findViewById(R.id.MyList);
		mEtYiJian = (EditText) findViewById(R.id.et_yijian);
		mBtnSubmit = (Button) findViewById(R.id.btn_submit);
		mTitleBar.setText("答案与解析反馈");
	}

	private void initView()
	{
		mCheckedLeft.setOnClickListener(PaperFeedBackActivity.this);
		mBtnSubmit.setOnClickListener(PaperFeedBackActivity.this);
		mMyDialog = new MyDialog(PaperFeedBackActivity.this, R.style.dialog, true);
		mMyDialog.setTextTip("正在保存");
		Intent intent = getIntent();
		// Falls back to -1 when the intent has no QuestionId, and that -1 is then sent as the
		// string "-1".
		mQuestionID = intent.getIntExtra("QuestionId", -1);
	}

	private void iniData()
	{
		mFeddBackInfoList = new ArrayList<FeedBackInfo>();
		// The third argument is the id that getStrFBType joins into FBType. Every type starts
		// unticked, so a submit before any row click only shows the choose-a-type toast.
		FeedBackInfo feedBackInfo1 = new FeedBackInfo(false, "答案有问题", 1);
		FeedBackInfo feedBackInfo2 = new FeedBackInfo(false, "答案与解析不符", 2);
		FeedBackInfo feedBackInfo3 = new FeedBackInfo(false, "有错别字", 3);
		FeedBackInfo feedBackInfo4 = new FeedBackInfo(false, "选项有问题", 4);
		FeedBackInfo feedBackInfo5 = new FeedBackInfo(false, "其他", 5);
		mFeddBackInfoList.add(feedBackInfo1);
		mFeddBackInfoList.add(feedBackInfo2);
		mFeddBackInfoList.add(feedBackInfo3);
		mFeddBackInfoList.add(feedBackInfo4);
		mFeddBackInfoList.add(feedBackInfo5);
		mPaperFeddBackAdapter = new PaperFeddBackAdapter();
		mList.setAdapter(mPaperFeddBackAdapter);
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.checked_left:
			onBackTopPressed();
			break;
		case R.id.btn_submit:
			onBtnSubmitClick();
			break;
		default:
			break;
		}

	}

	private void onBtnSubmitClick()
	{
		// The button stays clickable even when it is styled as disabled, so this check is what
		// actually stops a submit with no type ticked.
		boolean isDissable = getDissableState();
		if (isDissable)
		{
			MyToast.show(PaperFeedBackActivity.this, "请选择试题错误类型", 1000);
		} else
		{
			// The dialog is dismissed on both outcomes of FeedBackRunnable, the reply and the
			// exception path.
			mMyDialog.show();
			Utils.executeTask(new FeedBackRunnable());
		}

	}

	class FeedBackRunnable implements Runnable
	{

		@Override
		public void run()
		{
			List<HashMap<String, String>> maPlist = new ArrayList<HashMap<String, String>>();
			String FBType = getStrFBType();
			String FBContent = mEtYiJian.getText().toString();
			HashMap<String, String> QuestionIdMap = new HashMap<String, String>();
			QuestionIdMap.put("key", "QuestionId");
			QuestionIdMap.put("value", mQuestionID + "");
			HashMap<String, String> FBTypeMap = new HashMap<String, String>();
			FBTypeMap.put("key", "FBType");
			FBTypeMap.put("value", FBType + "");
			HashMap<String, String> FBContentMap = new HashMap<String, String>();
			FBContentMap.put("key", "FBContent");
			FBContentMap.put("value", FBContent + "");
			maPlist.add(QuestionIdMap);
			maPlist.add(FBTypeMap);
			maPlist.add(FBContentMap);
			Log.v("AnalysisFeedBack", "QuestionId = " + mQuestionID);
			Log.v("AnalysisFeedBack", "FBType = " + FBType);
			Log.v("AnalysisFeedBack", "FBContent = " + FBContent);
			Log.v("AnalysisFeedBack", "UserID = " + ExamApplication.getAccountInfo().userId);
			try
			{
				// Any exception here, whether from the post or from parsing a reply that is not
				// JSON, goes to the catch. The catch only dismisses the dialog and shows no
				// message.
				String result = HttpUtil.post(getString(R.string.url_paper_feedback), maPlist);
				final JSONObject jsonObject = new JSONObject(result);
				runOnUiThread(new Runnable()
				{

					@Override
					public void run()
					{
						mMyDialog.dismiss();
						// optInt yields 0 when MsgCode is absent or not numeric, so such a reply
						// takes the failure branch. Only 1 counts as success, which closes the
						// screen.
						if (jsonObject.optInt("MsgCode") == 1)
						{
							MyToast.show(PaperFeedBackActivity.this, "提交成功", 1000);
							onBackPressed();
						} else
						{
							MyToast.show(PaperFeedBackActivity.this, "提交失败", 1000);
						}
					}
				});

			} catch (Exception e)
			{
				e.printStackTrace();
				runOnUiThread(new Runnable()
				{

					@Override
					public void run()
					{
						mMyDialog.dismiss();
					}
				});

			}
		}

	}

	/**
	 * Joins the ids of ticked rows in list order, each followed by a comma. For example, with rows
	 * 2 and 4 ticked it returns "2,4,", and with none ticked it returns "". The submit check keeps
	 * the empty case from being sent.
	 */
	public String getStrFBType()
	{
		StringBuffer strBuffer = new StringBuffer();
		for (int i = 0; i < mFeddBackInfoList.size(); i++)
		{
			FeedBackInfo feedBackInfo = mFeddBackInfoList.get(i);
			if (feedBackInfo.bSelect)
			{
				strBuffer.append(feedBackInfo.InfoId);
				strBuffer.append(",");
			}
		}
		return strBuffer.toString();
	}

	class PaperFeddBackAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return mFeddBackInfoList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mFeddBackInfoList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder viewHolder;
			// Inflates a row and its holder only when no recycled view is passed in. Otherwise it
			// reuses the holder stored in the view's tag.
			if (convertView == null)
			{
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(PaperFeedBackActivity.this).inflate(R.layout.adapter_paper_feedback_item, null);
				viewHolder.imageView = (ImageView) convertView.findViewById(R.id.im_check_select);
				viewHolder.textView = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(viewHolder);
			} else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The click listener is set again on every bind, so a recycled row always toggles the
			// item at its current position and never the one it showed before.
			final FeedBackInfo feedBackInfo = mFeddBackInfoList.get(position);
			viewHolder.textView.setText(feedBackInfo.sName);
			if (feedBackInfo.bSelect)
			{
				viewHolder.imageView.setImageResource(R.drawable.download_checkbox_on);
			} else
			{
				viewHolder.imageView.setImageResource(R.drawable.download_checkbox_off);
			}
			convertView.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					feedBackInfo.bSelect = !feedBackInfo.bSelect;
					// Redraws every row so the checkbox image matches the flipped flag. The button
					// background is then updated for the new selection.
					notifyDataSetChanged();
					reFreshSubmitBtn();
				}
			});
			return convertView;
		}

	}

	protected void reFreshSubmitBtn()
	{
		boolean isDissable = getDissableState();
		if (isDissable)
		{
			mBtnSubmit.setBackgroundResource(R.drawable.btn_disable_big);
		} else
		{
			mBtnSubmit.setBackgroundResource(R.drawable.selector_button_blueround_big);
		}

	}

	/**
	 * Returns true only when no item is ticked, stopping at the first ticked one found.
	 */
	private boolean getDissableState()
	{
		boolean isDissable = true;
		for (int i = 0; i < mFeddBackInfoList.size(); i++)
		{
			FeedBackInfo feedBackInfo = mFeddBackInfoList.get(i);
			if (feedBackInfo.bSelect)
			{
				isDissable = false;
				break;
			}
		}
		return isDissable;
	}

	class ViewHolder
	{
		ImageView imageView;
		TextView textView;

	}

	// 反馈类型
	class FeedBackInfo
	{
		/**
		 * Although private, these fields are read and written directly by the outer activity and
		 * its adapter, which Java allows for inner classes.
		 */
		private boolean bSelect;
		private String sName;
		private int InfoId;

		public FeedBackInfo(boolean select, String name, int infoId)
		{
			bSelect = select;
			sName = name;
			InfoId = infoId;
		}

	}

}
