/*
 * Shows a knowledge point tree as a flat list whose rows are indented by level; the backing list,
 * shared with ArrayAdapter, holds only the rows now visible. Tapping a row with children calls
 * toggle, which either inserts its direct children right after it or removes the run of deeper
 * rows that follows it, then refreshes.
 */
package com.solvito.tiku.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvito.tiku.info.TreeElementReportExamInfo;
import com.solvito.tiku.util.ConfigExam;
import com.solvito.zhaobiao.R;

import java.util.List;

/**
 * A report's breakdown by knowledge point as a tree in a flat list: each row shows a point, its
 * right answers out of its questions and their share; tapping a point with sub-points shows or
 * hides them right below it. The list passed in is changed in place.
 */
public class CapacityReportTreeViewAdapter extends ArrayAdapter<TreeElementReportExamInfo> {
	private final Context context;
	private final int viewResourceId;
	/**
	 * The same list object the superclass holds, so toggle's inserts and removes change what
	 * getCount and getItem return.
	 */
	private final List<TreeElementReportExamInfo> list;
	private int textColor;

	public CapacityReportTreeViewAdapter(Context context, int viewResourceId, List<TreeElementReportExamInfo> list) {
		super(context, viewResourceId, list);
		this.context = context;
		this.viewResourceId = viewResourceId;
		this.list = list;
		resetMode();
	}

	/** Re-reads the night mode; call notifyDataSetChanged after it. */
	public void resetMode() {
		textColor = ConfigExam.bNightMode ? R.color.yj_black_text_night : R.color.yj_black_one;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(viewResourceId, null);
		ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
		TextView caption = (TextView) convertView.findViewById(R.id.caption);
		TextView quantity = (TextView) convertView.findViewById(R.id.quantity);
		ProgressBar progress = (ProgressBar) convertView.findViewById(R.id.progress);

		final TreeElementReportExamInfo element = list.get(position);
		// Level 1 gets no extra indent and each deeper level adds 24 dp, turned into pixels by
		// density, plus a 12 px base; e.g. level 3 at density 2 gives (3 - 1) × 24 × 2 + 12 = 108
		// px.
		int indent = (element.getLevel() - 1) * 24;
		convertView.setPadding((int) (indent * context.getResources().getDisplayMetrics().density) + 12,
				convertView.getPaddingTop(), convertView.getPaddingRight(), convertView.getPaddingBottom());
		caption.setText(element.getExamSiteName());
		caption.setTextColor(context.getResources().getColor(textColor));
		quantity.setText(element.getRightCount() + "/" + element.getTotalCount());
		// The max is at least 1, so a point with no questions shows an empty bar rather than a
		// zero range.
		progress.setMax(Math.max(element.getTotalCount(), 1));
		progress.setProgress(element.getRightCount());
		if (element.getChildList().isEmpty()) {
			icon.setImageResource(ConfigExam.bNightMode ? R.drawable.tree_indicator1_none_night
					: R.drawable.tree_indicator1_none);
			// A recycled row may still carry a parent row's listener, so a leaf clears it.
			convertView.setOnClickListener(null);
		} else {
			if (element.isExpanded())
				icon.setImageResource(ConfigExam.bNightMode ? R.drawable.tree_indicator1_expand_night
						: R.drawable.tree_indicator1_expand);
			else
				icon.setImageResource(ConfigExam.bNightMode ? R.drawable.tree_indicator1_fold_night
						: R.drawable.tree_indicator1_fold);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The index is looked up at click time because rows above may have been
					// expanded or collapsed since this view was bound.
					toggle(list.indexOf(element));
				}
			});
		}
		return convertView;
	}

	private void toggle(int position) {
		TreeElementReportExamInfo element = list.get(position);
		if (element.isExpanded()) {
			element.setExpanded(false);
			// drop every row below it of a deeper level
			while (position + 1 < list.size() && list.get(position + 1).getLevel() > element.getLevel()) {
				list.get(position + 1).setExpanded(false);
				list.remove(position + 1);
			}
		} else {
			element.setExpanded(true);
			// Only the direct children are inserted, right after the element.
			list.addAll(position + 1, element.getChildList());
		}
		notifyDataSetChanged();
	}
}
