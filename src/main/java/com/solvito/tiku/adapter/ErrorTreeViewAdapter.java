package com.solvito.tiku.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvito.tiku.info.NoteTreeElementInfo;
import com.solvito.tiku.util.ConfigExam;
import com.solvito.zhaobiao.R;

import java.util.List;

/**
 * List adapter for the exam-site tree of the wrong-answer book: a flattened tree with
 * expand/collapse, the number of wrong questions under each site, a look button that opens them in
 * the analysis screen, and buy or renew on paid textbook sites. The tab (0 past papers, 1 textbook,
 * 2 mock exams) picks the analysis screen's exam type.
 */
public class ErrorTreeViewAdapter extends ArrayAdapter<NoteTreeElementInfo> {
	/** Exam types of the analysis screen by tab: the wrong questions of one site. */
	private static final int[] ERROR_TYPES = { 10, 20, 32 };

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

	public ErrorTreeViewAdapter(Context context, int viewResourceId, List<NoteTreeElementInfo> list, int tag) {
		super(context, viewResourceId, list);
		this.context = context;
		mInflater = LayoutInflater.from(context);
		treeElementList = list;
		this.viewResourceId = viewResourceId;
		this.tag = tag;
		resetMode();
		NoteTreeViewAdapter.copyBuyState(treeElementList);
	}

	/** Shows another list (the caller refreshes the view); the boolean is not used. */
	public void setList(List<NoteTreeElementInfo> list, boolean type) {
		treeElementList = list;
		resetMode();
		NoteTreeViewAdapter.copyBuyState(treeElementList);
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
		NoteTreeViewAdapter.ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(viewResourceId, null);
			holder = new NoteTreeViewAdapter.ViewHolder();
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
			holder = (NoteTreeViewAdapter.ViewHolder) convertView.getTag();
		}
		final NoteTreeElementInfo element = treeElementList.get(position);
		NoteTreeElementInfo next = position + 1 < treeElementList.size() ? treeElementList.get(position + 1) : null;
		NoteTreeViewAdapter.bindTree(holder, element, next, img_tree_line);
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
		holder.quantity.setText(String.format(context.getString(R.string.tv_erro_quantity), element.ErrorCount));
		NoteTreeViewAdapter.bindBuy(holder.look, holder.isFree, holder.renew, element);
		holder.renew.setOnClickListener(new NoteTreeViewAdapter.BuyClickListener(context, element));
		holder.look.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (element.ErrorCount == 0 || (element.IsFree == 1 && element.BuyState != 1))
					return;
				NoteTreeViewAdapter.openAnalysis(context, element, ERROR_TYPES[tag]);
			}
		});
		NoteTreeViewAdapter.bindIcon(holder.icon, holder.framControl, element, img_leaf_first, img_leaf_second,
				img_expand_first, img_expand_second, img_collapse_first, img_collapse_second,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NoteTreeViewAdapter.expand(treeElementList, treeElementList.indexOf(element));
						notifyDataSetChanged();
					}
				});
		return convertView;
	}
}
