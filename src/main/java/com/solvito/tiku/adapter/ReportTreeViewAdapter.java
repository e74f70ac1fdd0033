/*
 * Shows a tree of exam sites as a flat list of rows, each with an indicator icon, connector lines,
 * caption, done/total count, progress bar, star rating and an optional practice button. The
 * backing list holds only the visible rows. Expanding a node inserts its children right after it,
 * collapsing removes the deeper rows that follow it, and both renumber the stored positions and
 * refresh the list. Click listeners made in getView carry each element's stored position back into
 * notifyExapanded, so those positions must match list indices. Night or day resources follow
 * ConfigExam.bNightMode.
 */
package com.solvito.tiku.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.solvito.tiku.info.TreeElementInfo;
import com.solvito.tiku.util.ConfigExam;
import com.solvito.tiku.util.IntentUtil;
import com.solvito.tiku.view.MyToast;
import com.solvito.zhaobiao.R;

import java.util.ArrayList;
import java.util.List;

public class ReportTreeViewAdapter extends ArrayAdapter<TreeElementInfo> {

	private int img_collapse_first;
	private int img_collapse_second;
	private int img_expand_first;
	private int img_expand_second;
	private int img_leaf_first;
	private int img_leaf_second;
	private int img_leaf_three;
	private int img_tree_line;
	private int tv_color;
	private int progress_bg;
	/**
	 * The same list is handed to the ArrayAdapter superclass, so rows inserted or removed here
	 * change the count it reports.
	 */
	private List<TreeElementInfo> treeElementList;
	private Context context;
	private LayoutInflater mInflater;
	private int viewResourceId;
	private Drawable progress_drawable;
	private Drawable rating_drawable;

	/**
	 * Chooses whether the practice button is visible; when hidden it is made INVISIBLE, so it
	 * still takes up space.
	 */
	private boolean mFlag;

	public ReportTreeViewAdapter(Context context, int viewResourceId, List<TreeElementInfo> mList, boolean flag) {
		super(context, viewResourceId, mList);
		this.context = context;
		mInflater = LayoutInflater.from(context);
		treeElementList = mList;
		this.viewResourceId = viewResourceId;
		mFlag = flag;
		resetMode();
	}

	/**
	 * Only reloads the icon ids and text colour that getView reads for later binds; after a mode
	 * change a caller still needs to refresh the list for visible rows to change.
	 */
	public void resetMode() {

		if (ConfigExam.bNightMode) {
			img_leaf_three = R.drawable.tree_indicator3_night;
			img_leaf_first = R.drawable.tree_indicator1_none_night;
			img_leaf_second = R.drawable.tree_indicator2_none_night;
			img_expand_first = R.drawable.tree_indicator1_expand_night;
			img_expand_second = R.drawable.tree_indicator2_expand_night;
			img_collapse_second = R.drawable.tree_indicator2_fold_night;
			img_collapse_first = R.drawable.tree_indicator1_fold_night;
			progress_bg = R.drawable.bg_lv_progress_night;
			tv_color = R.color.yj_gray_two;
			progress_drawable = context.getResources().getDrawable(R.drawable.layer_list_bg_answer_progress_night);
			rating_drawable = context.getResources().getDrawable(R.drawable.ratingbar_drawable);
		} else {
			img_leaf_three = R.drawable.tree_indicator3;
			img_leaf_first = R.drawable.tree_indicator1_none;
			img_leaf_second = R.drawable.tree_indicator2_none;
			img_expand_first = R.drawable.tree_indicator1_expand;
			img_expand_second = R.drawable.tree_indicator2_expand;
			img_collapse_second = R.drawable.tree_indicator2_fold;
			img_collapse_first = R.drawable.tree_indicator1_fold;
			progress_bg = R.drawable.bg_answer_progress;
			tv_color = R.color.yj_gray_one;
			progress_drawable = context.getResources().getDrawable(R.drawable.layer_list_bg_answer_progress);
			rating_drawable = context.getResources().getDrawable(R.drawable.ratingbar_drawable);
		}

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final TreeElementInfo treeElement;

		if (convertView == null) {
			convertView = mInflater.inflate(viewResourceId, null);

			holder = new ViewHolder();
			holder.caption = (TextView) convertView.findViewById(R.id.caption);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.IvLine1 = (ImageView) convertView.findViewById(R.id.line1);
			holder.IvLine2 = (ImageView) convertView.findViewById(R.id.line2);
			holder.Line3 = (TextView) convertView.findViewById(R.id.line3);
			holder.Line4 = (TextView) convertView.findViewById(R.id.line4);
			holder.tvPractice = (TextView) convertView.findViewById(R.id.btn_practice);
			holder.ratingBar = (RatingBar) convertView.findViewById(R.id.rating);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
			holder.quantity = (TextView) convertView.findViewById(R.id.quantity);
			holder.framControl = convertView.findViewById(R.id.fram_control);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Backgrounds and drawables are set again on every bind, because a recycled row may still
		// carry the other mode's styling.
		if (ConfigExam.bNightMode) {
			holder.IvLine1.setBackgroundResource(R.color.yj_linebg_night);
			holder.IvLine2.setBackgroundResource(R.color.yj_linebg_night);
			holder.Line3.setBackgroundResource(R.color.yj_linebg_night);
			holder.Line4.setBackgroundResource(R.color.yj_linebg_night);

			Drawable drawable = context.getResources().getDrawable(R.drawable.btn_parctice_normal_night);
			holder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);

			holder.progressBar.setBackgroundResource(R.drawable.progress_content_night);
			holder.progressBar.setProgressDrawable(context.getResources().getDrawable(
					R.drawable.layer_list_bg_answer_progress_night));
		} else {
			holder.IvLine1.setBackgroundResource(R.color.yj_linebg_light);
			holder.IvLine2.setBackgroundResource(R.color.yj_linebg_light);
			holder.Line3.setBackgroundResource(R.color.yj_linebg_light);
			holder.Line4.setBackgroundResource(R.color.yj_linebg_light);

			Drawable drawable = context.getResources().getDrawable(R.drawable.btn_practice_normal);
			holder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);

			holder.progressBar.setBackgroundResource(R.drawable.bg_answer_progress);
			holder.progressBar.setProgressDrawable(context.getResources().getDrawable(
					R.drawable.layer_list_bg_answer_progress));
		}

		if (mFlag) {
			holder.tvPractice.setVisibility(View.VISIBLE);
		} else {
			holder.tvPractice.setVisibility(View.INVISIBLE);
		}

		treeElement = treeElementList.get(position);
		TreeElementInfo NextElement = null;
		// NextElement stays null for the last row, which the line logic below treats like a
		// following level-1 row.
		if (treeElementList.size() - 1 > position) {
			NextElement = treeElementList.get(position + 1);
		} // 判断线
		// The four blocks run in order and later ones override earlier ones. A level-1 row shows a
		// line down to its children when expanded and a closing line when collapsed. A deeper row
		// shows the full line unless it is collapsed and ends a branch. For rows A(level 1,
		// expanded), B(level 2), C(level 1), B ends the branch, so IvLine2 is hidden and Line4 is
		// shown.
		if (treeElement.isExpanded() && treeElement.getSiteLevel() == 1) {
			holder.IvLine1.setVisibility(View.INVISIBLE);
			holder.IvLine2.setVisibility(View.VISIBLE);
			holder.Line3.setVisibility(View.VISIBLE);
			holder.Line4.setVisibility(View.GONE);
		}
		if (!(treeElement.isExpanded()) && treeElement.getSiteLevel() == 1) {
			holder.IvLine1.setVisibility(View.INVISIBLE);
			holder.IvLine2.setVisibility(View.INVISIBLE);
			holder.Line3.setVisibility(View.GONE);
			holder.Line4.setVisibility(View.VISIBLE);
		}

		if (treeElement.getSiteLevel() != 1) {
			holder.IvLine1.setVisibility(View.VISIBLE);
			holder.IvLine2.setVisibility(View.VISIBLE);
			holder.Line3.setVisibility(View.VISIBLE);
			holder.Line4.setVisibility(View.GONE);
		}

		if (treeElement.getSiteLevel() != 1 && !(treeElement.isExpanded())) {
			if (NextElement == null || NextElement.getSiteLevel() == 1) {
				holder.IvLine1.setVisibility(View.VISIBLE);
				holder.IvLine2.setVisibility(View.INVISIBLE);
				holder.Line3.setVisibility(View.GONE);
				holder.Line4.setVisibility(View.VISIBLE);
			}
		}

		holder.caption.setTextColor(context.getResources().getColor(tv_color));
		holder.quantity.setTextColor(context.getResources().getColor(tv_color));

		// Only rows with children get click handlers, on both the icon and the frame, so either
		// one toggles expansion.
		if (treeElement.isHasChild()) {
			if (treeElement.isExpanded()) {
				if (treeElement.getSiteLevel() == 1) {
					holder.icon.setImageResource(img_expand_first);
				} else {
					holder.icon.setImageResource(img_expand_second);
				}

			} else {
				if (treeElement.getSiteLevel() == 1) {
					holder.icon.setImageResource(img_collapse_first);
				} else {
					holder.icon.setImageResource(img_collapse_second);
				}

			}
			// The listener gets the element's stored position rather than this getView position,
			// which is why notifyExapanded renumbers after every change.
			holder.icon.setOnClickListener(new TreeElementIconClickListener(context, treeElementList, this, treeElement
					.getPosition()));
			holder.framControl.setOnClickListener(new TreeElementIconClickListener(context, treeElementList, this,
					treeElement.getPosition()));
		} else {
			if (treeElement.getSiteLevel() == 1) {
				holder.icon.setImageResource(img_leaf_first);
			} else if (treeElement.getSiteLevel() == 2) {
				holder.icon.setImageResource(img_leaf_second);
			} else {
				holder.icon.setImageResource(img_leaf_three);
			}

		}

		int DoneCount = treeElement.getUserTotalQuestions();
		int TotalCount = treeElement.getTotalQuestions();
		// Dividing by at least 1 avoids division by zero. With 0 questions the progress is 0, and
		// with 3 done of 8 the integer percentage is 300 / 8 = 37.
		int percentTotal = Math.max(TotalCount, 1);
		String strQuantity = String.format(context.getString(R.string.tv_quantity), DoneCount, TotalCount);
		holder.progressBar.setProgress(DoneCount * 100 / percentTotal);

		int startCount = GetStars(treeElement.getStartCount());

		holder.ratingBar.setRating(startCount);
		holder.quantity.setText(strQuantity);
		holder.caption.setText(treeElement.getExamSiteName());
		// Each bind replaces the listener, so a recycled row always opens the paper for the
		// element it shows now.
		holder.tvPractice.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("SubjectID", treeElement.getSubjectId());
				bundle.putInt("ExamType", 3);
				bundle.putString("DisplayTitle", treeElement.getExamSiteName());
				bundle.putString("ParseMark", "SpecialExercisePaperResult");
				bundle.putInt("ExamSiteId", treeElement.getExamSiteId());
				IntentUtil.startDisplayPapersAcitvity(context, bundle);
			}
		});

		return convertView;

	}

	/**
	 * Maps a 0–100 score to 0–5 stars in steps of 20, with upper bounds included: 20 gives 1, 21
	 * gives 2, and 45 gives 3. Zero, negative values and values above 100 all give 0.
	 */
	private int GetStars(int data) {
		if (data == 0) {
			return 0;
		}
		if ((0 < data) && (data <= 20)) {
			return 1;
		}
		if ((20 < data) && (data <= 40)) {
			return 2;
		}
		if ((40 < data) && (data <= 60)) {
			return 3;
		}
		if ((60 < data) && (data <= 80)) {
			return 4;
		}
		if ((80 < data) && (data <= 100)) {
			return 5;
		}
		return 0;
	}

	/**
	 * Only the upper bound of position is checked; a position past the end does nothing. The
	 * branch depends on the current expanded flag, which is flipped before the list is changed.
	 */
	public void notifyExapanded(int position) {
		if (treeElementList.size() <= position) {
			return;
		}
		if (treeElementList.get(position).isExpanded() == true) { // 收起已展开的项目
			treeElementList.get(position).setExpanded(false);
			TreeElementInfo element = treeElementList.get(position);
			ArrayList<TreeElementInfo> temp = new ArrayList<TreeElementInfo>();
			int level = element.getLevel();
			int i = position + 1;
			// 计算出所有需要移除的子项目
			while (i < treeElementList.size() && level < treeElementList.get(i).getLevel()) {
				temp.add(treeElementList.get(i));
				i++;
			}
			treeElementList.removeAll(temp);

			// Rows before position keep their numbers. For example, collapsing row 2 (level 1)
			// with level-2 rows at 3 and 4 removes both, and the old row 5 is renumbered to 3.
			for (i = position + 1; i < treeElementList.size(); i++) {
				treeElementList.get(i).setPosition(i);
			}
			notifyDataSetChanged();

		} else { // 展开未展开的项目
			TreeElementInfo obj = treeElementList.get(position);
			obj.setExpanded(true);
			int level = obj.getLevel();
			int RealGrade = level + 1;
			// Requires getChildList to return an ArrayList, because of the cast. Children are
			// stored on the node and not in the visible list while it is collapsed.
			ArrayList<TreeElementInfo> tempList = (ArrayList<TreeElementInfo>) obj.getChildList();
			for (int i = 0; i < tempList.size(); i++) {
				TreeElementInfo element = tempList.get(i);
				// Each child is given its parent's level plus one and is marked collapsed, so
				// expanding a node again shows only its direct children even if they were expanded
				// before.
				element.setLevel(RealGrade);
				element.setExpanded(false);
				// Children go in at position+1, position+2 and so on, in their stored order.
				treeElementList.add(position + i + 1, element);
			}
			for (int i = position + 1; i < treeElementList.size(); i++) {
				treeElementList.get(i).setPosition(i);
			}
			notifyDataSetChanged();

		}
	}

	/**
	 * Caches the child views found once at inflation, so recycled rows skip the findViewById
	 * calls.
	 */
	class ViewHolder {
		TextView caption;
		ImageView icon;
		ImageView IvLine1;
		ImageView IvLine2;
		TextView Line3;
		TextView Line4;
		TextView tvPractice;
		RatingBar ratingBar;
		ProgressBar progressBar;
		TextView quantity;
		View framControl;

	}

	/**
	 * Reads the list when the click happens, not when the row is bound, so it sees the current
	 * state of the element at the stored position.
	 */
	public class TreeElementIconClickListener implements View.OnClickListener {

		private ReportTreeViewAdapter treeViewAdapter;
		private Context context;
		private List<TreeElementInfo> treeElementList;
		private int position;

		public TreeElementIconClickListener(Context context, List<TreeElementInfo> treeElementList,
				ReportTreeViewAdapter treeViewAdapter, int position) {
			this.context = context;
			this.treeElementList = treeElementList;
			this.treeViewAdapter = treeViewAdapter;
			this.position = position;
		}

		public void onClick(View v) {
			// leaf: show its name; otherwise toggle expansion
			if (!treeElementList.get(position).isHasChild()) {
				MyToast.show(context, treeElementList.get(position).getExamSiteName(), 0);
			} else {
				// Calls the enclosing adapter instead of the stored treeViewAdapter field. getView
				// passes this, so both are the same object.
				ReportTreeViewAdapter.this.notifyExapanded(position);
			}
		}
	}

}
