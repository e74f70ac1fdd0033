/*
 * Builds the answer card as an expandable list: each section name in parentList is a group header,
 * and its one child is a five-column grid of that section's questions from cartMap. NumberAdapter
 * draws each number as a circle coloured by answerState. A tap goes to onQuestionClick, which asks
 * a report screen to open the analysis, turns the analysis screen, or finds the question's page in
 * the paper's page list from StaticMemberUtils and turns the paper to it.
 * setPaperAnswerCartMemeber swaps both collections together and refreshes.
 */
package com.solvito.tiku.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.solvito.tiku.activity.CapacityReportActivity;
import com.solvito.tiku.activity.PapersReportActivity;
import com.solvito.tiku.info.PaperAnswerCartInfo;
import com.solvito.tiku.info.PaperXiaoTiInfo;
import com.solvito.tiku.listener.OnPagePosition;
import com.solvito.tiku.util.ConfigExam;
import com.solvito.tiku.util.StaticMemberUtils;
import com.solvito.tiku.util.Utils;

import java.util.List;
import java.util.Map;

/**
 * The answer card: one group per section (parentList, in order), each with a grid of its
 * questions' numbers coloured by state (unanswered 0, answered 1, right 2, wrong 3, as Utils
 * sets them). On an answer card (isAnswerCard) a number turns the open paper to that question;
 * on a report it opens the question's analysis through the report screen's
 * startAsynsisPapers(PaperAnswerCartInfo); on the analysis's sheet it turns the analysis to it.
 */
public class PaperAnswerCartAdapter extends BaseExpandableListAdapter {
	/**
	 * Values of PaperAnswerCartInfo.answerState that NumberAdapter colours.
	 */
	private static final int UNANSWERED = 0;
	private static final int ANSWERED = 1;
	private static final int RIGHT = 2;
	private static final int WRONG = 3;

	/**
	 * True on the answer card of an open paper; false on a report or the analysis sheet, which
	 * changes what a tapped number does.
	 */
	private final boolean isAnswerCard;
	private List<String> parentList;
	/**
	 * Keyed by the section names in parentList; a name missing from the map gives an empty grid,
	 * since NumberAdapter counts a null list as 0.
	 */
	private Map<String, List<PaperAnswerCartInfo>> cartMap;
	private final int examType;
	private final Context mContext;

	public PaperAnswerCartAdapter(boolean isAnswerCard, List<String> parentList,
			Map<String, List<PaperAnswerCartInfo>> cartMap, int examType, Context context) {
		this.isAnswerCard = isAnswerCard;
		this.parentList = parentList;
		this.cartMap = cartMap;
		this.examType = examType;
		this.mContext = context;
	}

	/**
	 * Both are replaced at once so group names and grids stay matched.
	 */
	public void setPaperAnswerCartMemeber(List<String> parentList, Map<String, List<PaperAnswerCartInfo>> cartMap) {
		this.parentList = parentList;
		this.cartMap = cartMap;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return parentList == null ? 0 : parentList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every group has exactly one child, the grid of all its numbers.
		return 1; // the group's grid of numbers
	}

	@Override
	public Object getGroup(int groupPosition) {
		return parentList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return cartMap.get(parentList.get(groupPosition));
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Only a recycled TextView is reused; the padding, size and colour are set again each
		// time, so a night mode change shows on refresh.
		TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
		int padding = Utils.dip2px(mContext, 10);
		tv.setPadding(padding, padding, padding, padding / 2);
		tv.setTextSize(15);
		tv.setTextColor(ConfigExam.bNightMode ? Color.parseColor("#8a8a8a") : Color.parseColor("#333333"));
		String name = parentList.get(groupPosition);
		tv.setText(name);
		// practice without sections has one group named ""
		tv.setVisibility(name.length() == 0 ? View.GONE : View.VISIBLE);
		return tv;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		final List<PaperAnswerCartInfo> list = cartMap.get(parentList.get(groupPosition));
		// A new grid for each bind, measured with a very large AT_MOST height so it lays out all
		// its rows at full height instead of scrolling inside the outer list; e.g. 23 questions in
		// 5 columns give 5 rows.
		GridView grid = new GridView(mContext) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				// all rows, inside the list
				super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
						MeasureSpec.AT_MOST));
			}
		};
		grid.setNumColumns(5);
		int spacing = Utils.dip2px(mContext, 10);
		grid.setHorizontalSpacing(spacing);
		grid.setVerticalSpacing(spacing);
		grid.setPadding(spacing, spacing / 2, spacing, spacing);
		grid.setAdapter(new NumberAdapter(list));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid position is the index in the section's list, since NumberAdapter shows
				// the list in order.
				onQuestionClick(list.get(position));
			}
		});
		return grid;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private void onQuestionClick(PaperAnswerCartInfo info) {
		// Off the answer card, the context decides: either report screen opens the analysis of
		// this question; any other context is taken to be the analysis sheet.
		if (!isAnswerCard) {
			// the report screens open the analysis
			if (mContext instanceof PapersReportActivity)
				((PapersReportActivity) mContext).startAsynsisPapers(info);
			else if (mContext instanceof CapacityReportActivity)
				((CapacityReportActivity) mContext).startAsynsisPapers(info);
			else {
				// the analysis's sheet: turn the analysis behind it, then close the sheet
				StaticMemberUtils.getDisplayAnalysisActivity().onAnserCartPosition(info.qustionId);
				((Activity) mContext).finish();
			}
			return;
		}
		// Searches for the question's page index; the answer card page and section description
		// pages hold no question but still take pages, so the index counts them. E.g. pages
		// [description, q7, q8] with qustionId 8 give position 2.
		int position = -1;
		List<PaperXiaoTiInfo> pages = StaticMemberUtils.getPaperXiaoTiInfoList();
		for (int i = 0; pages != null && i < pages.size(); i++) {
			PaperXiaoTiInfo page = pages.get(i);
			if (!page.isIsAnswerCart() && !page.isIsDeDescription() && page.getQuestionId() == info.qustionId) {
				position = i;
				break;
			}
		}
		// With no matching page or no page list at all, the tap does nothing.
		if (position < 0)
			return;
		// When the card lives inside the paper screen itself (it implements OnPagePosition), it
		// turns the page in place and stays open.
		if (mContext instanceof OnPagePosition) {
			((OnPagePosition) mContext).onPagePosition(position);
		} else {
			// the answer card screen: turn the paper screen behind it, then close the card
			Activity paperActivity = StaticMemberUtils.getDisplayPapersActivity();
			if (paperActivity instanceof OnPagePosition)
				((OnPagePosition) paperActivity).onPagePosition(position);
			if (mContext instanceof Activity)
				((Activity) mContext).finish();
		}
	}

	private class NumberAdapter extends BaseAdapter {
		private final List<PaperAnswerCartInfo> list;

		NumberAdapter(List<PaperAnswerCartInfo> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each number cell is 40 dp high and fills its column's width.
			TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
			tv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					Utils.dip2px(mContext, 40)));
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(15);
			PaperAnswerCartInfo info = list.get(position);
			tv.setText(String.valueOf(info.orderNumber));
			GradientDrawable bg = new GradientDrawable();
			bg.setShape(GradientDrawable.OVAL);
			int color;
			// Answered is blue, right is green and wrong is red; these fills are used only for
			// states other than UNANSWERED.
			switch (info.answerState) {
			case ANSWERED:
				color = Color.parseColor("#3d8ae6");
				break;
			case RIGHT:
				color = Color.parseColor("#3cb371");
				break;
			case WRONG:
				color = Color.parseColor("#e64c3d");
				break;
			default:
				color = 0;
				break;
			}
			// Unanswered gets a ring: a day or night fill with a 1 dp grey outline and grey text;
			// the other states get a solid fill with white text.
			if (info.answerState == UNANSWERED) {
				bg.setColor(ConfigExam.bNightMode ? Color.parseColor("#2b2b2b") : Color.WHITE);
				bg.setStroke(Utils.dip2px(mContext, 1), Color.parseColor("#bbbbbb"));
				tv.setTextColor(ConfigExam.bNightMode ? Color.parseColor("#8a8a8a") : Color.parseColor("#666666"));
			} else {
				bg.setColor(color);
				tv.setTextColor(Color.WHITE);
			}
			tv.setBackgroundDrawable(bg);
			return tv;
		}
	}
}
