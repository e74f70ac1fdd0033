/*
 * Fills one row per knowledge point with the user's ratio and the average ratio, each shown as a
 * rounded percentage in text and in a progress bar. The ratios are read as fractions of 1.
 * resetMode picks the name colour from the night mode flag, and getView applies it to each row it
 * binds.
 */
package com.solvito.tiku.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvito.tiku.info.CapabilityReportCompareInfo;
import com.solvito.tiku.util.ConfigExam;
import com.solvito.zhaobiao.R;

import java.util.List;

/**
 * A report's comparison: per knowledge point the user's share of right answers against the
 * average of all users, as percentages and bars.
 */
public class CapacityCompareTreeViewAdapter extends ArrayAdapter<CapabilityReportCompareInfo> {
	private final Context context;
	private final int viewResourceId;
	/**
	 * A colour resource id, not a colour value; getView resolves it for each row.
	 */
	private int textColor;

	public CapacityCompareTreeViewAdapter(Context context, int viewResourceId, List<CapabilityReportCompareInfo> list) {
		super(context, viewResourceId, list);
		this.context = context;
		this.viewResourceId = viewResourceId;
		resetMode();
	}

	/** Re-reads the night mode; call notifyDataSetChanged after it. */
	public void resetMode() {
		textColor = ConfigExam.bNightMode ? R.color.yj_black_text_night : R.color.yj_black_one;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(viewResourceId, null);
		TextView name = (TextView) convertView.findViewById(R.id.tv_compare_name);
		TextView user = (TextView) convertView.findViewById(R.id.tv_compare_user);
		TextView avg = (TextView) convertView.findViewById(R.id.tv_compare_avg);
		ProgressBar userBar = (ProgressBar) convertView.findViewById(R.id.progress_compare_user);
		ProgressBar avgBar = (ProgressBar) convertView.findViewById(R.id.progress_compare_avg);
		CapabilityReportCompareInfo info = getItem(position);
		// Fraction to whole percent, e.g. 0.456 × 100 = 45.6, rounded to 46; the same number feeds
		// the text and the bar.
		int userPercent = Math.round(info.getUserRatio() * 100);
		int avgPercent = Math.round(info.getAvgRatio() * 100);
		name.setText(info.getExamSiteName());
		name.setTextColor(context.getResources().getColor(textColor));
		user.setText(context.getString(R.string.report_compare_user, userPercent));
		avg.setText(context.getString(R.string.report_compare_avg, avgPercent));
		userBar.setProgress(userPercent);
		avgBar.setProgress(avgPercent);
		return convertView;
	}
}
