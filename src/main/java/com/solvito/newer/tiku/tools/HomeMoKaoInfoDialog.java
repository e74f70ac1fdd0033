/*
 * Full-screen dialog announcing the mock-exam match for the current subject, and it shows itself
 * on construction. It displays the exam time taken from the cached mock-exam info. Its button
 * opens MoKaoMatchActivity and closes the dialog.
 */
package com.solvito.newer.tiku.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvito.tiku.ExamApplication;
import com.solvito.newer.tiku.test_activity.MoKaoMatchActivity;
import com.solvito.tiku.util.PreUserManger;
import com.solvito.tiku.util.Utils;
import com.solvito.wantiku.R;

public class HomeMoKaoInfoDialog extends Dialog implements
		View.OnClickListener{

	private Activity mContext;
	private TextView title;
	private ImageView image;
	private TextView info;
	private TextView info2;
	private TextView button;

	public HomeMoKaoInfoDialog(Activity context) {
		super(context, R.style.upgrade_dialog);
		mContext = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		setContentView(R.layout.dialog_home_mokao_info);
		setCanceledOnTouchOutside(true);
		initView();
		show();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		title = (TextView) findViewById(R.id.title);
		image = (ImageView) findViewById(R.id.image);
		info = (TextView) findViewById(R.id.info);
		info2 = (TextView) findViewById(R.id.info2);

		// getMoKaoInfo is keyed by the subject ID as a string and must return info for that
		// subject, since its fields are read without a null check. The start shows month, day and
		// time, while the end shows only the time with a leading dash, so the text reads as a
		// start-to-end span within one day.
		String start = Utils.timeStamp2Date("" + PreUserManger.getPreUserManger().getMoKaoInfo(ExamApplication.getSubjectID() + "").BeginDate, "MM.dd HH:mm");
		String end = Utils.timeStamp2Date("" + PreUserManger.getPreUserManger().getMoKaoInfo(ExamApplication.getSubjectID() + "").EndDate, "-HH:mm");

		info.setText("考试时间" + ":" + start + end);

		button = (TextView) findViewById(R.id.button);
		button.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button:
			// The extra keys SubjectID, ExamFightID, ExamFightPaperID and DisplayTitle must match
			// what MoKaoMatchActivity reads. ExamFightPaperID is filled from the cached info's
			// PaperUpdateDate.
			Intent moKaoMatch = new Intent(mContext, MoKaoMatchActivity.class);
			moKaoMatch.putExtra("SubjectID", ExamApplication.getSubjectID());
			moKaoMatch.putExtra("ExamFightID", ExamApplication.ExamFightID);
			moKaoMatch.putExtra("ExamFightPaperID", PreUserManger.getPreUserManger().getMoKaoInfo(ExamApplication.getSubjectID() + "").PaperUpdateDate);
			moKaoMatch.putExtra("DisplayTitle", "模考大赛");
			mContext.startActivity(moKaoMatch);
			dismiss();
			break;
		}
	}
}
