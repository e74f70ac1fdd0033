package com.solvito.tiku.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.activity.SecurePayInfo2Activity;
import com.solvito.tiku.info.NoteTreeElementInfo;
import com.solvito.tiku.util.ConfigExam;
import com.solvito.tiku.util.IntentUtil;
import com.solvito.zhaobiao.R;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for an exam-site tree of the user's questions (collected, noted or wrong): a
 * flattened tree with expand/collapse, the count of the user's questions under each site, a look
 * button that opens those questions in the analysis screen, and buy or renew on paid textbook sites.
 * The subclass gives the count, its text and the analysis screen's exam type for the tab
 * (0 past papers, 1 textbook, 2 mock exams).
 */
public abstract class SiteTreeViewAdapter extends ArrayAdapter<NoteTreeElementInfo> {
	/**
	 * getCount and getItem read this field, not the list handed to the super constructor, so
	 * setList changes what they see.
	 */
	private List<NoteTreeElementInfo> treeElementList;
	private LayoutInflater mInflater;
	private Context context;
	private int viewResourceId;
	private int tag;
	private int img_leaf_first;
	private int img_leaf_second;
	private int img_expand_first;
	private int img_expand_second;
	private int img_collapse_first;
	private int img_collapse_second;
	private int img_tree_line;

	/**
	 * The tag selects the analysis screen's exam type in examType. copyBuyState writes into the
	 * elements of the list passed in.
	 */
	public SiteTreeViewAdapter(Context context, int viewResourceId, List<NoteTreeElementInfo> list, int tag) {
		super(context, viewResourceId, list);
		this.context = context;
		mInflater = LayoutInflater.from(context);
		treeElementList = list;
		this.viewResourceId = viewResourceId;
		this.tag = tag;
		resetMode();
		copyBuyState(treeElementList);
	}

	/** The user's questions of this kind under the site. */
	protected abstract int questionCount(NoteTreeElementInfo element);

	/** The string resource that formats the count. */
	protected abstract int quantityFormat();

	/** The analysis screen's exam type for the tab. */
	protected abstract int examType(int tag);

	/** Shows another list (the caller refreshes the view); the boolean is not used. */
	public void setList(List<NoteTreeElementInfo> list, boolean type) {
		treeElementList = list;
		resetMode();
		copyBuyState(treeElementList);
	}

	/** Sub-sites show their top site's purchase state. */
	private static void copyBuyState(List<NoteTreeElementInfo> list) {
		// Only level-1 sites are roots. Every descendant, shown or not, takes its root's BuyState
		// and loses its own.
		for (NoteTreeElementInfo top : list) {
			if (top.SiteLevel == 1)
				setBuyState(top.getChildList(), top.BuyState);
		}
	}

	private static void setBuyState(List<NoteTreeElementInfo> children, int buyState) {
		// A null child list ends the recursion.
		if (children == null)
			return;
		for (NoteTreeElementInfo child : children) {
			child.BuyState = buyState;
			setBuyState(child.getChildList(), buyState);
		}
	}

	/** Picks day or night resources from ConfigExam.bNightMode. */
	public void resetMode() {
		if (ConfigExam.bNightMode) {
			img_leaf_first = R.drawable.tree_indicator1_none_night;
			img_leaf_second = R.drawable.tree_indicator2_none_night;
			img_expand_first = R.drawable.tree_indicator1_expand_night;
			img_expand_second = R.drawable.tree_indicator2_expand_night;
			img_collapse_first = R.drawable.tree_indicator1_fold_night;
			img_collapse_second = R.drawable.tree_indicator2_fold_night;
			// A colour resource id, applied to the line views as a background resource.
			img_tree_line = R.color.yj_linebg_night;
		} else {
			img_leaf_first = R.drawable.tree_indicator1_none;
			img_leaf_second = R.drawable.tree_indicator2_none;
			img_expand_first = R.drawable.tree_indicator1_expand;
			img_expand_second = R.drawable.tree_indicator2_expand;
			img_collapse_first = R.drawable.tree_indicator1_fold;
			img_collapse_second = R.drawable.tree_indicator2_fold;
			img_tree_line = R.color.yj_linebg_light;
		}
	}

	@Override
	public int getCount() {
		return treeElementList.size();
	}

	@Override
	public NoteTreeElementInfo getItem(int position) {
		return treeElementList.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(viewResourceId, null);
			holder = new ViewHolder();
			holder.caption = (TextView) convertView.findViewById(R.id.caption);
			holder.quantity = (TextView) convertView.findViewById(R.id.quantity);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.line1 = (ImageView) convertView.findViewById(R.id.line1);
			holder.line2 = (ImageView) convertView.findViewById(R.id.line2);
			holder.line3 = (TextView) convertView.findViewById(R.id.line3);
			holder.line4 = (TextView) convertView.findViewById(R.id.line4);
			holder.look = (TextView) convertView.findViewById(R.id.error_look);
			holder.framControl = convertView.findViewById(R.id.fram_control);
			holder.isFree = (TextView) convertView.findViewById(R.id.isFree);
			holder.renew = (TextView) convertView.findViewById(R.id.btn_renew);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final NoteTreeElementInfo element = treeElementList.get(position);
		// The next row decides whether this row closes its branch; the last row has none.
		NoteTreeElementInfo next = position + 1 < treeElementList.size() ? treeElementList.get(position + 1) : null;
		bindTree(holder, element, next, img_tree_line);
		if (ConfigExam.bNightMode) {
			holder.caption.setTextColor(context.getResources().getColor(R.color.yj_gray_two));
			holder.quantity.setTextColor(Color.parseColor("#61666b"));
			holder.look.setBackgroundResource(R.drawable.error_collect_look_night);
		} else {
			holder.caption.setTextColor(context.getResources().getColor(R.color.yj_black_three));
			holder.quantity.setTextColor(Color.parseColor("#999999"));
			holder.look.setBackgroundResource(R.drawable.error_collect_look);
		}
		holder.caption.setText(element.ExamSiteName);
		holder.quantity.setText(String.format(context.getString(quantityFormat()), questionCount(element)));
		bindBuy(holder.look, holder.isFree, holder.renew, element);
		// Listeners are set again on every bind because rows are recycled across elements.
		holder.renew.setOnClickListener(new BuyClickListener(context, element));
		holder.look.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no questions, or on a locked paid site, the tap does nothing; a locked
				// sub-site still shows the button.
				if (questionCount(element) == 0 || (element.IsFree == 1 && element.BuyState != 1))
					return;
				openAnalysis(context, element, examType(tag));
			}
		});
		bindIcon(holder.icon, holder.framControl, element, img_leaf_first, img_leaf_second, img_expand_first,
				img_expand_second, img_collapse_first, img_collapse_second, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The index is looked up at click time because rows above may have changed
						// since this bind.
						notifyExapanded(treeElementList.indexOf(element));
					}
				});
		return convertView;
	}

	/** Opens the analysis of the user's questions of one site. */
	private static void openAnalysis(Context context, NoteTreeElementInfo element, int examType) {
		Bundle bundle = new Bundle();
		// The subject and site ids go as strings, the exam type as an int.
		bundle.putString("SubjectID", ExamApplication.getAccountInfo().subjectId + "");
		bundle.putString("ExamSiteId", element.ExamSiteId + "");
		bundle.putInt("ExamType", examType);
		bundle.putString("DisplayTitle", element.ExamSiteName);
		bundle.putString("ParseMark", "");
		IntentUtil.startDisplayAnalysisActivity(context, bundle);
	}

	/**
	 * Paid sites (IsFree 1): BuyState 1 bought, 0 not bought (a top site offers 购买), -1 expired
	 * (a top site offers 续费). The look button shows only where the questions can be opened.
	 */
	private static void bindBuy(View look, TextView isFree, TextView renew, NoteTreeElementInfo element) {
		boolean locked = element.IsFree == 1 && element.BuyState != 1;
		// Locked top sites hide look in favour of buy or renew; locked sub-sites keep it visible.
		look.setVisibility(locked && element.SiteLevel == 1 ? View.GONE : View.VISIBLE);
		// The isFree label shows only on expired top sites.
		isFree.setVisibility(element.IsFree == 1 && element.BuyState == -1 && element.SiteLevel == 1 ? View.VISIBLE : View.GONE);
		if (locked && element.SiteLevel == 1) {
			renew.setVisibility(View.VISIBLE);
			renew.setText(element.BuyState == -1 ? "续费" : "购买");
		} else {
			renew.setVisibility(View.GONE);
		}
	}

	/** The connector lines: an open top site starts a branch, the last row of a branch closes it. */
	private static void bindTree(ViewHolder holder, NoteTreeElementInfo element, NoteTreeElementInfo next, int line) {
		holder.line1.setBackgroundResource(line);
		holder.line2.setBackgroundResource(line);
		holder.line3.setBackgroundResource(line);
		holder.line4.setBackgroundResource(line);
		if (element.SiteLevel == 1) {
			holder.line1.setVisibility(View.INVISIBLE);
			holder.line2.setVisibility(element.isExpanded() ? View.VISIBLE : View.INVISIBLE);
			holder.line3.setVisibility(element.isExpanded() ? View.VISIBLE : View.GONE);
			holder.line4.setVisibility(element.isExpanded() ? View.GONE : View.VISIBLE);
		} else {
			// A sub-site closes its branch when it is collapsed and the next row is a top site or
			// there is none. For rows A(1) B(2) C(2) D(1), C closes and B does not.
			boolean last = !element.isExpanded() && (next == null || next.SiteLevel == 1);
			holder.line1.setVisibility(View.VISIBLE);
			holder.line2.setVisibility(last ? View.INVISIBLE : View.VISIBLE);
			holder.line3.setVisibility(last ? View.GONE : View.VISIBLE);
			holder.line4.setVisibility(last ? View.VISIBLE : View.GONE);
		}
	}

	private static void bindIcon(ImageView icon, View framControl, NoteTreeElementInfo element, int leafFirst, int leafSecond,
			int expandFirst, int expandSecond, int collapseFirst, int collapseSecond, View.OnClickListener toggle) {
		boolean top = element.SiteLevel == 1;
		if (element.isHasChild()) {
			if (element.isExpanded())
				icon.setImageResource(top ? expandFirst : expandSecond);
			else
				icon.setImageResource(top ? collapseFirst : collapseSecond);
			icon.setOnClickListener(toggle);
			framControl.setOnClickListener(toggle);
		} else {
			icon.setImageResource(top ? leafFirst : leafSecond);
			icon.setOnClickListener(null);
			framControl.setOnClickListener(null);
			// setOnClickListener(null) leaves a recycled view clickable; clearing that lets taps
			// reach the list row.
			icon.setClickable(false);
			framControl.setClickable(false);
		}
	}

	/** Expands or collapses the site at this index of the flat list. */
	public void notifyExapanded(int position) {
		expand(treeElementList, position);
		notifyDataSetChanged();
	}

	/** Removes a site's shown descendants, or inserts its children collapsed below it; renumbers positions. */
	private static void expand(List<NoteTreeElementInfo> list, int position) {
		// An index of -1, from indexOf of an element no longer listed, is ignored.
		if (position < 0 || position >= list.size())
			return;
		NoteTreeElementInfo element = list.get(position);
		if (element.isExpanded()) {
			element.setExpanded(false);
			List<NoteTreeElementInfo> shown = new ArrayList<NoteTreeElementInfo>();
			// Descendants are the following rows of a deeper level, up to the first row of the
			// same or a higher level.
			for (int i = position + 1; i < list.size() && list.get(i).getLevel() > element.getLevel(); i++)
				shown.add(list.get(i));
			// Removed descendants keep their expanded flag, but expanding sets children collapsed
			// again, so a subtree always reopens one level deep.
			list.subList(position + 1, position + 1 + shown.size()).clear();
		} else if (element.getChildList() != null) {
			element.setExpanded(true);
			List<NoteTreeElementInfo> children = element.getChildList();
			for (int i = 0; i < children.size(); i++) {
				// Levels come from the parent, overriding the children's own: children of a
				// level-1 site become level 2.
				children.get(i).setLevel(element.getLevel() + 1);
				children.get(i).setExpanded(false);
				list.add(position + 1 + i, children.get(i));
			}
		}
		// Positions are renumbered after every change so they match list indexes.
		for (int i = 0; i < list.size(); i++)
			list.get(i).setPosition(i);
	}

	/** Buy or renew: opens payment for the site; the result comes back to the screen with request code 0x111. */
	private static class BuyClickListener implements View.OnClickListener {
		private Context context;
		private NoteTreeElementInfo element;

		BuyClickListener(Context context, NoteTreeElementInfo element) {
			this.context = context;
			this.element = element;
		}

		@Override
		public void onClick(View v) {
			// Only not bought (0) and expired (-1) open payment. The context must be an Activity
			// to start it for a result.
			if (element.BuyState == 0 || element.BuyState == -1) {
				Intent intent = new Intent(context, SecurePayInfo2Activity.class);
				intent.putExtra("ExamSiteId", element.ExamSiteId);
				((Activity) context).startActivityForResult(intent, 0x111);
				((Activity) context).overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
			}
		}
	}

	private static class ViewHolder {
		TextView caption;
		TextView quantity;
		ImageView icon;
		ImageView line1;
		ImageView line2;
		TextView line3;
		TextView line4;
		TextView look;
		View framControl;
		TextView isFree;
		TextView renew;
	}
}
