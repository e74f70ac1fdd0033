/*
 * Adapts a flat list of visible tree rows for a ListView in one of three practice modes, held in
 * mSynTypeValue. getView draws each row and wires two taps. A tap on the row calls
 * notifyExapanded, which splices a node's children into or out of treeElementList and renumbers
 * positions. A tap on the practice button calls openExam, which turns away unbought or expired
 * paid sites, builds the paper screen's extras with the mode's examType, and records the chosen
 * site and a copy of the visible rows in ExamApplication before starting the screen. beginExam
 * reaches the same path by site id.
 */
package com.solvito.tiku.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.info.TreeElementInfo;
import com.solvito.tiku.util.IntentUtil;
import com.solvito.tiku.view.MyToast;
import com.solvito.zhaobiao.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The knowledge-point tree of one practice mode (0 ShuaTi, 1 ZhiNeng, 2 JieXi): one row a
 * visible site, indented by level. Tapping a row with children expands or collapses it; the
 * practice button (and beginExam) opens the site's questions in the mode's paper screen.
 */
public class TreeViewAdapter extends BaseAdapter {
	/**
	 * Mode values compared against mSynTypeValue and the synType arguments. They pick the row's
	 * count text, the ExamType and, for JieXi, the analysis screen.
	 */
	public static final int ShuaTi = 0;
	public static final int ZhiNeng = 1;
	public static final int JieXi = 2;

	protected Context context;
	private int viewResourceId;
	/**
	 * The rows now shown, in display order. Expanding and collapsing insert and remove entries in
	 * place, so this list must be mutable.
	 */
	public List<TreeElementInfo> treeElementList;
	protected int mSynTypeValue;

	public TreeViewAdapter(Context context, int viewResourceId, List<TreeElementInfo> list, boolean isFlag,
			int synTypeValue) {
		this.context = context;
		this.viewResourceId = viewResourceId;
		this.treeElementList = list;
		this.mSynTypeValue = synTypeValue;
	}

	/**
	 * Replaces the rows and mode without calling notifyDataSetChanged, so the list view refreshes
	 * only when the caller triggers it.
	 */
	public void setList(List<TreeElementInfo> list, int synTypeValue) {
		this.treeElementList = list;
		this.mSynTypeValue = synTypeValue;
	}

	/** The paper screen's ExamType for this mode (knowledge points). */
	protected int examType(int synType) {
		// Subclasses override this with other numbers. Here ZhiNeng gives 3, JieXi 36, and any
		// other mode, ShuaTi included, gives 22.
		if (synType == ZhiNeng)
			return 3;
		if (synType == JieXi)
			return 36;
		return 22;
	}

	/** Opens the site EXAMSITEID (searched through the whole tree) in the paper screen of mode SYNTYPE. */
	public void beginExam(int synType, int examSiteId) {
		// An id that matches no node makes the call do nothing.
		TreeElementInfo element = find(treeElementList, examSiteId);
		if (element != null)
			openExam(synType, element);
	}

	private TreeElementInfo find(List<TreeElementInfo> list, int examSiteId) {
		if (list == null)
			return null;
		// Depth first: a node is checked before its descendants, and its whole subtree before its
		// next sibling. Collapsed children are still reached through getChildList, and the first
		// match wins.
		for (TreeElementInfo info : list) {
			if (info.getExamSiteId() == examSiteId)
				return info;
			TreeElementInfo found = find(info.getChildList(), examSiteId);
			if (found != null)
				return found;
		}
		return null;
	}

	private void openExam(int synType, TreeElementInfo element) {
		// Paid sites (IsFree 1) open only when bought: buy state 0 means not bought and -1 means
		// expired. Any other state, or IsFree other than 1, passes.
		if (element.getIsFree() == 1 && element.getBuyState() == 0) {
			MyToast.show(context, "未购买，请充值", 0);
			return;
		}
		if (element.getIsFree() == 1 && element.getBuyState() == -1) {
			MyToast.show(context, "已过期，请续费", 0);
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("DisplayTitle", element.getExamSiteName());
		bundle.putString("ParseMark", "SpecialExercisePaperResult");
		bundle.putInt("IsReset", 0);
		bundle.putInt("ExamType", examType(synType));
		if (synType == JieXi) {
			// the analysis screen reads these two as strings
			bundle.putString("SubjectID", String.valueOf(element.getSubjectId()));
			bundle.putString("ExamSiteId", String.valueOf(element.getExamSiteId()));
			bundle.putBoolean("AnalysisModle", true);
		} else {
			bundle.putInt("SubjectID", element.getSubjectId());
			bundle.putInt("ExamSiteId", element.getExamSiteId());
		}
		// Shared state read by the opened screen: the site id twice, tag 0 for a level-1 site and
		// 1 for a deeper one, and a snapshot of the visible rows, so later expanding here does not
		// change what that screen holds.
		ExamApplication.currentId0 = element.getExamSiteId();
		ExamApplication.currentId = element.getExamSiteId();
		ExamApplication.tag = element.getSiteLevel() == 1 ? 0 : 1;
		ExamApplication.treeElementList0 = new ArrayList<TreeElementInfo>(treeElementList);
		ExamApplication.treeElementList = ExamApplication.treeElementList0;
		if (synType == JieXi)
			IntentUtil.startDisplayAnalysisActivity(context, bundle);
		else
			IntentUtil.startDisplayPapersAcitvity(context, bundle);
		// Only an Activity can override the transition. With another context the screen still
		// opens, with the default animation.
		if (context instanceof Activity)
			((Activity) context).overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
	}

	/** Expands the row at POSITION (inserting its children after it) or collapses it. */
	public void notifyExapanded(int position) {
		// Collapsing walks forward over the rows deeper than this one, which are exactly its shown
		// descendants, marks them collapsed, then removes them with one subList clear. For
		// example, a level-1 row at 2 followed by rows of levels 2, 3, 2, 1 loses positions 3 to
		// 5.
		TreeElementInfo element = treeElementList.get(position);
		if (element.isExpanded()) {
			element.setExpanded(false);
			int i = position + 1;
			while (i < treeElementList.size() && treeElementList.get(i).getLevel() > element.getLevel())
				treeElementList.get(i++).setExpanded(false);
			treeElementList.subList(position + 1, i).clear();
		} else if (element.getChildList() != null) {
			// Expanding inserts only direct children, right after the row, each one level deeper
			// and collapsed, so grandchildren appear only when their own parent is opened.
			element.setExpanded(true);
			List<TreeElementInfo> children = element.getChildList();
			for (int i = 0; i < children.size(); i++) {
				children.get(i).setLevel(element.getLevel() + 1);
				children.get(i).setExpanded(false);
				treeElementList.add(position + 1 + i, children.get(i));
			}
		}
		// Positions are renumbered after every change because inserts and removals shift all later
		// rows.
		for (int i = 0; i < treeElementList.size(); i++)
			treeElementList.get(i).setPosition(i);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return treeElementList == null ? 0 : treeElementList.size();
	}

	@Override
	public Object getItem(int position) {
		return treeElementList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(viewResourceId, null);
		final TreeElementInfo element = treeElementList.get(position);
		ImageView icon = (ImageView) convertView.findViewById(R.id.tree_icon);
		TextView name = (TextView) convertView.findViewById(R.id.tree_name);
		TextView count = (TextView) convertView.findViewById(R.id.tree_count);
		TextView practice = (TextView) convertView.findViewById(R.id.tree_practice);
		// The indent grows 30 px per level below 1, so a level-3 row gets 60 px of left padding.
		// The other paddings are kept.
		int indent = (element.getLevel() - 1) * 30;
		convertView.setPadding(indent, convertView.getPaddingTop(), convertView.getPaddingRight(),
				convertView.getPaddingBottom());
		name.setText(element.getExamSiteName());
		if (mSynTypeValue == ZhiNeng)
			count.setText("掌握度：" + element.getStartCount() + "星");
		else
			count.setText(element.getUserTotalQuestions() + "/" + element.getTotalQuestions());
		if (element.isHasChild()) {
			icon.setVisibility(View.VISIBLE);
			icon.setImageResource(element.isExpanded() ? R.drawable.level_image_open : R.drawable.level_image_close);
		} else {
			icon.setVisibility(View.INVISIBLE);
		}
		// Listeners are set again on each bind because convertView is recycled and must act on the
		// row now at this position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (element.isHasChild())
					notifyExapanded(position);
			}
		});
		practice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openExam(mSynTypeValue, element);
			}
		});
		return convertView;
	}
}
