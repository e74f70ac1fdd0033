/*
 * Full-screen advertisement dialog built from the first notice in an AdNoticeList. It loads that
 * notice's picture and shows itself on construction. Tapping the picture opens the ad's target,
 * and the close icon only dismisses.
 */
package com.solvito.newer.tiku.tools;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.solvito.tiku.ExamApplication;
import com.solvito.newer.tiku.bean.AdNoticeList;
import com.solvito.tiku.info.AdIntentType;
import com.solvito.tiku.util.Utils;
import com.solvito.wantiku.R;

public class HomeADInfoDialog extends Dialog implements
		View.OnClickListener{

	private Activity mContext;
	private ImageView image;
	private ImageView close;
	/**
	 * This list must hold at least one notice, because every use reads getNotice().get(0).
	 */
	private AdNoticeList adNoticeList;

	public HomeADInfoDialog(Activity context, AdNoticeList adNoticeList) {
		super(context, R.style.upgrade_dialog);
		mContext = context;
		this.adNoticeList = adNoticeList;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		setContentView(R.layout.dialog_home_ad_info);
		setCanceledOnTouchOutside(false);
		initView();
		show();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		image = (ImageView) findViewById(R.id.image);
		ExamApplication.imageLoader.displayImage(adNoticeList.getNotice().get(0).getPicUrl(), image, Utils.optionAd);
		image.setOnClickListener(this);
		close = (ImageView) findViewById(R.id.close);
		close.setOnClickListener(this);
	}

	/**
	 * Left empty so the back key cannot close the ad. Outside touches are also disabled, so only
	 * the close icon or the image dismisses it.
	 */
	@Override
	public void onBackPressed() {
		// 返回键不关闭广告
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.close:
			dismiss();
			break;
		case R.id.image:
			// Combines the notice's URL, head master id and course id with the current account's
			// title and subject, then dismisses after starting the target. CourseId becomes a
			// String by being concatenated with an empty string.
			AdIntentType type = new AdIntentType();
			type.adUrl = adNoticeList.getNotice().get(0).getUrl();
			type.displayTitle = ExamApplication.getAccountInfo().displayTitle;
			type.subjectId = ExamApplication.getAccountInfo().subjectId;
			type.HeadMasterId = adNoticeList.getNotice().get(0).getHeadMasterId();
			type.CourseId = "" + adNoticeList.getNotice().get(0).getCourseId();

			Utils.startActivityFromAd(mContext, adNoticeList.getNotice().get(0).getAdType(), type, 2);
			dismiss();
			break;
		}
	}
}
