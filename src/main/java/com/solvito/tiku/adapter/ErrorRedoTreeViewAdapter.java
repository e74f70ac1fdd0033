/*
 * An ArrayAdapter that renders a flattened tree of NoteTreeElementInfo rows for error-question
 * redo and mock tests. treeElementList holds the visible rows in display order: expanding a row
 * inserts its child list after it, collapsing removes the deeper rows that follow it, and both
 * renumber each row's stored position. The constructor and setList both run resetMode, which picks
 * day or night resource ids from ConfigExam.bNightMode, and setData, which copies each top-level
 * row's BuyState down two levels. getView picks button visibility and icons from isLeft, IsFree,
 * BuyState and SiteLevel. Its click handlers start the payment screen or the redo paper screen.
 */
package com.solvito.tiku.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.activity.SecurePayInfo2Activity;
import com.solvito.tiku.info.AccountInfo;
import com.solvito.tiku.info.NoteTreeElementInfo;
import com.solvito.tiku.util.ConfigExam;
import com.solvito.tiku.util.IntentUtil;
import com.solvito.zhaobiao.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ErrorRedoTreeViewAdapter extends ArrayAdapter<NoteTreeElementInfo> {

	/**
	 * The visible rows in display order. notifyExapanded inserts and removes rows in this list,
	 * and getView indexes into it.
	 */
	private List<NoteTreeElementInfo> treeElementList;
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * Layout inflated for every row. It must contain every id that getView looks up, or the holder
	 * fields stay null.
	 */
	private int viewResourceId;
	/**
	 * 0：错题模拟测试 1：错题重做， 2：模拟测试
	 */
	private int isLeft = -1; 
	/**
	 * Resource ids for the tree indicators, connector lines and redo button. They are set only by
	 * resetMode, so a mode change appears only after resetMode runs and the rows are rebound.
	 */
	private  int img_leaf_three;
	private int img_leaf_first;
	private int img_leaf_second;
	private int img_expand_first;
	private int img_expand_second;
	private int img_collapse_second;
	private int img_collapse_first;
	private int img_tree_line;
	private int img_btn_redo;
	
	public ErrorRedoTreeViewAdapter(Context context, int viewResourceId, List<NoteTreeElementInfo> mList,int flag) {
		super(context,viewResourceId, mList);
		this.context = context;
		mInflater = LayoutInflater.from(context);
		treeElementList = mList;
		this.viewResourceId  = viewResourceId;
		this.isLeft = flag;
		resetMode();
		setData();
	}
	
	/**
	 * Re-derives resources and inherited BuyState for the new list but does not call
	 * notifyDataSetChanged itself.
	 */
	public void setList(List<NoteTreeElementInfo> mList, boolean type){
		treeElementList = mList;
		resetMode();
		setData();
	}
	
	/**
	 * Example: a top-level row with BuyState -1 sets -1 on each child and each grandchild. Deeper
	 * levels keep their own value, and rows with a null child list are skipped. Only rows in
	 * treeElementList act as sources, so inheritance comes from whichever rows are in the list
	 * when this runs.
	 */
	private void setData(){
		for (int i = 0; i < treeElementList.size(); i++) {
			NoteTreeElementInfo treeElementInfo = treeElementList
					.get(i);
			if (treeElementInfo.getChildList() != null) {					
				for (int j = 0; j < treeElementInfo
						.getChildList().size(); j++) {
					((NoteTreeElementInfo) treeElementInfo
							.getChildList().get(j)).BuyState = treeElementInfo.BuyState;
					if (((NoteTreeElementInfo) treeElementInfo
							.getChildList().get(j))
							.getChildList() != null) {
						for (int m = 0; m < ((NoteTreeElementInfo) treeElementInfo
								.getChildList().get(j))
								.getChildList().size(); m++) {
							((NoteTreeElementInfo) ((NoteTreeElementInfo) treeElementInfo
									.getChildList().get(j))
									.getChildList().get(m)).BuyState = treeElementInfo.BuyState;
						}
					}
				}
			}
		}

	}
	
	public void resetMode(){
		if(ConfigExam.bNightMode){
			img_leaf_three =  R.drawable.tree_indicator3_night;
			img_leaf_first =  R.drawable.tree_indicator1_none_night;
			img_leaf_second = R.drawable.tree_indicator2_none_night;
			img_expand_first = R.drawable.tree_indicator1_expand_night;
			img_expand_second = R.drawable.tree_indicator2_expand_night;
			img_collapse_second = R.drawable.tree_indicator2_fold_night;
			img_collapse_first = R.drawable.tree_indicator1_fold_night;
			img_tree_line = R.color.yj_linebg_night;
			img_btn_redo = R.drawable.btn_parctice_normal_night;
		}else{
			img_leaf_three =  R.drawable.tree_indicator3;
			img_leaf_first =  R.drawable.tree_indicator1_none;
			img_leaf_second = R.drawable.tree_indicator2_none;
			img_expand_first = R.drawable.tree_indicator1_expand;
			img_expand_second = R.drawable.tree_indicator2_expand;
			img_collapse_second = R.drawable.tree_indicator2_fold;
			img_collapse_first = R.drawable.tree_indicator1_fold;
			img_tree_line = R.color.yj_linebg_light;
			img_btn_redo = R.drawable.btn_practice_normal;
		}
	}

	/**
	 * Uses the ViewHolder pattern: the row view is inflated once and its children are cached in
	 * the tag. Because views are recycled, every visual property below is set again on each bind.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(viewResourceId, null);
			holder = new ViewHolder();
			holder.caption = (TextView) convertView.findViewById(R.id.caption);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.IvLine1 = (ImageView) convertView.findViewById(R.id.line1);
			holder.IvLine2 = (ImageView) convertView.findViewById(R.id.line2);
			holder.Line3 = (TextView) convertView.findViewById(R.id.line3);
			holder.Line4 = (TextView) convertView.findViewById(R.id.line4);
			holder.errorLook = (TextView) convertView.findViewById(R.id.error_look);
			holder.quantity = (TextView) convertView.findViewById(R.id.quantity);
			holder.framControl=convertView.findViewById(R.id.fram_control);
			holder.isFree = (TextView)convertView.findViewById(R.id.isFree);
			holder.btnRedo = (TextView)convertView.findViewById(R.id.btn_redo);
			holder.renew = (TextView)convertView.findViewById(R.id.btn_renew);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Made visible first because the purchase branches below may hide it, and a recycled row
		// would otherwise keep that state.
		holder.btnRedo.setVisibility(View.VISIBLE);
		holder.IvLine1.setBackgroundResource(img_tree_line);
		holder.IvLine2.setBackgroundResource(img_tree_line);
		holder.Line3.setBackgroundResource(img_tree_line);
		holder.Line4.setBackgroundResource(img_tree_line);
		
		// Mode-specific colours. The redo drawable set here may be overridden by the branch chosen
		// below.
		if(!ConfigExam.bNightMode){
			holder.quantity.setTextColor(Color.parseColor("#999999"));
			holder.errorLook.setBackgroundResource(R.drawable.error_collect_look);
			Drawable draw = context.getResources().getDrawable(R.drawable.btn_practice_normal);
			holder.btnRedo.setCompoundDrawablesWithIntrinsicBounds(null, null, draw, null);
			holder.caption.setTextColor(context.getResources().getColor(R.color.yj_black_three));
		}else{
			holder.caption.setTextColor(context.getResources().getColor(R.color.yj_gray_two));
			holder.quantity.setTextColor(Color.parseColor("#61666b"));
			holder.errorLook.setBackgroundResource(R.drawable.error_collect_look_night);
			Drawable draw = context.getResources().getDrawable(R.drawable.btn_parctice_normal_night);
			holder.btnRedo.setCompoundDrawablesWithIntrinsicBounds(null, null, draw, null);
		}
		final NoteTreeElementInfo treeElement = treeElementList.get(position);
		// Error-mode list: no purchase UI. In day mode the redo icon shows as disabled when the
		// row has no errors.
		if (isLeft == 0) {
			holder.renew.setVisibility(View.GONE);
			holder.isFree.setVisibility(View.GONE);
			if(!ConfigExam.bNightMode){
				if (treeElement.ErrorCount == 0) {
					holder.btnRedo.setCompoundDrawablesWithIntrinsicBounds(
							null,
							null,
							context.getResources().getDrawable(R.drawable.btn_practice_normal_disable),
							null);
				}else {
					holder.btnRedo.setCompoundDrawablesWithIntrinsicBounds(
							null,
							null,
							context.getResources().getDrawable(R.drawable.btn_practice_normal),
							null);
				}
			}else{
				holder.btnRedo.setCompoundDrawablesWithIntrinsicBounds(
						null,
						null,
						context.getResources().getDrawable(R.drawable.btn_parctice_normal_night),
						null);
			}
		}else{
			// A row that is not free-tier (IsFree 0) always gets the normal redo icon and no
			// purchase controls.
			if (treeElement.IsFree == 0) {
				holder.isFree.setVisibility(View.GONE);
				holder.renew.setVisibility(View.GONE);
				if(!ConfigExam.bNightMode){
					holder.btnRedo.setCompoundDrawablesWithIntrinsicBounds(
							null,
							null,
							context.getResources().getDrawable(R.drawable.btn_practice_normal),
							null);
				}else{
					holder.btnRedo.setCompoundDrawablesWithIntrinsicBounds(
							null,
							null,
							context.getResources().getDrawable(R.drawable.btn_parctice_normal_night),
							null);
				}
			}else{
				// BuyState 1 shows the normal redo icon. BuyState 0 shows a buy button in place of
				// redo on level-1 rows. BuyState -1 shows the free tag and a renew button on
				// level-1 rows. Both 0 and -1 use the disabled icon.
				if (treeElement.BuyState == 1) {
					holder.isFree.setVisibility(View.GONE);
					holder.renew.setVisibility(View.GONE);
					if(!ConfigExam.bNightMode){
						holder.btnRedo.setCompoundDrawablesWithIntrinsicBounds(
								null,
								null,
								context.getResources().getDrawable(R.drawable.btn_practice_normal),
								null);
					}else{
						holder.btnRedo.setCompoundDrawablesWithIntrinsicBounds(
								null,
								null,
								context.getResources().getDrawable(R.drawable.btn_parctice_normal_night),
								null);
					}
				} else if (treeElement.BuyState == 0) {
					holder.isFree.setVisibility(View.GONE);
					if (treeElement.SiteLevel == 1) {	
						holder.renew.setVisibility(View.VISIBLE);
						holder.btnRedo.setVisibility(View.GONE);
						holder.renew.setText("购买");
					}else {
						holder.renew.setVisibility(View.GONE);
					}
					holder.btnRedo.setCompoundDrawablesWithIntrinsicBounds(
							null,
							null,
							context.getResources().getDrawable(R.drawable.btn_practice_normal_disable),
							null);
				}else if (treeElement.BuyState == -1) {
					if (treeElement.SiteLevel == 1) {
						holder.isFree.setVisibility(View.VISIBLE);
						holder.renew.setVisibility(View.VISIBLE);
						holder.btnRedo.setVisibility(View.GONE);
						holder.renew.setText("续费");
						
					} else {
						holder.isFree.setVisibility(View.GONE);
						holder.renew.setVisibility(View.GONE);
						holder.btnRedo.setVisibility(View.VISIBLE);
					}
					holder.btnRedo.setCompoundDrawablesWithIntrinsicBounds(
							null,
							null,
							context.getResources().getDrawable(R.drawable.btn_practice_normal_disable),
							null);
				}
			}
		}
		
		// Only rows in the 0 or -1 buy state start SecurePayInfo2Activity for a result with their
		// ExamSiteId. The context must be an Activity because it is cast for the launch.
		holder.renew.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (treeElement.BuyState == 0 || treeElement.BuyState == -1) {
					// 购买正式
					MobclickAgent.onEvent(context, "V2_5_BuyStart");
					Intent intent = new Intent(context,
							SecurePayInfo2Activity.class);
					intent.putExtra("ExamSiteId",
							treeElement.ExamSiteId);
					((Activity) context)
							.startActivityForResult(intent, 0x111);
					((Activity) context).overridePendingTransition(R.anim.animation_right_in,R.anim.animation);
				}
			}
		});
		// The following row, if any, decides whether a collapsed child row is the last in its
		// group.
		NoteTreeElementInfo nextTreeElementInfo = null;
		if (treeElementList.size() - 1 > position) {
			nextTreeElementInfo = treeElementList.get(position + 1);
		}

		// Connector lines depend on level and expansion. An expanded level-1 row starts a line
		// downward, while a collapsed one shows only the closing line.
		if (treeElement.isExpanded()&&treeElement.SiteLevel==1) {
			holder.IvLine1.setVisibility(View.INVISIBLE);
			holder.IvLine2.setVisibility(View.VISIBLE);
			holder.Line3.setVisibility(View.VISIBLE);
			holder.Line4.setVisibility(View.GONE);
		}
		if (!treeElement.isExpanded()&&treeElement.SiteLevel==1) {
					holder.IvLine1.setVisibility(View.INVISIBLE);
					holder.IvLine2.setVisibility(View.INVISIBLE);
					holder.Line3.setVisibility(View.GONE);
					holder.Line4.setVisibility(View.VISIBLE);
				}
		// Rows below level 1 default to a through line, and the next check may turn it into a
		// closing line.
		if (treeElement.SiteLevel!=1) {
			holder.IvLine1.setVisibility(View.VISIBLE);
			holder.IvLine2.setVisibility(View.VISIBLE);
			holder.Line3.setVisibility(View.VISIBLE);
			holder.Line4.setVisibility(View.GONE);
		}
		// Example: a collapsed level-2 row followed by a level-1 row, or by nothing, swaps Line3
		// for Line4 so the branch ends there. This check comes last so that it overrides the
		// default above.
		if (treeElement.SiteLevel!=1&&!treeElement.isExpanded()&&(nextTreeElementInfo==null||nextTreeElementInfo.SiteLevel==1)) {
			holder.IvLine1.setVisibility(View.VISIBLE);
			holder.IvLine2.setVisibility(View.INVISIBLE);
			holder.Line3.setVisibility(View.GONE);
			holder.Line4.setVisibility(View.VISIBLE);
		}
		// Redo runs only when the row has errors and is not a free-tier row that is still unpaid.
		// For example, ErrorCount 5 with IsFree 1 and BuyState 0 does nothing. The global
		// AccountInfo title is updated before launch. An isLeft value other than 0, 1 or 2 sends
		// no ExamType.
		holder.btnRedo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (treeElement.ErrorCount != 0 && !(treeElement.IsFree == 1 && treeElement.BuyState != 1)) {
					MobclickAgent.onEvent(context, "ErrorPapersRedo");
					Bundle bundle = new Bundle();
					bundle.putInt("SubjectID", treeElement.SubjectId);
					bundle.putString("DisplayTitle", treeElement.ExamSiteName);
					AccountInfo accountInfo = ExamApplication.getAccountInfo();
					accountInfo.displayTitle = treeElement.ExamSiteName;
					ExamApplication.setAccountInfo(accountInfo);
					if(isLeft == 0){
						bundle.putInt("ExamType", 14);
					}else if(isLeft == 1){
						bundle.putInt("ExamType", 19);
					}else if(isLeft == 2){
						bundle.putInt("ExamType", 33);
					}
					bundle.putInt("ExamSiteId", treeElement.ExamSiteId);
					bundle.putString("ParseMark",
							"ErrorPaperResult");
					IntentUtil.startDisplayPapersForAcitvity(
							((Activity) context), bundle);
					
				}
			}
		});

		// The indicator image reflects expansion state for parents and tree depth for leaves.
		if (treeElement.isHasChild()) {
			if (treeElement.isExpanded()) {
				if(treeElement.SiteLevel==1){
					holder.icon.setImageResource(img_expand_first);
				}else{
					holder.icon.setImageResource(img_expand_second);
				}
				
			} else {
				if(treeElement.SiteLevel==1){
					holder.icon.setImageResource(img_collapse_first);
				}else{
					holder.icon.setImageResource(img_collapse_second);
				}
			}
			// The listeners capture the row's stored position, which notifyExapanded keeps equal
			// to its index after each insert or removal.
			holder.icon.setOnClickListener(new TreeElementIconClickListener(
					context, treeElementList, this, treeElement.getPosition()));
			holder.framControl
					.setOnClickListener(new TreeElementIconClickListener(
							context, treeElementList, this, treeElement
									.getPosition()));
		} else {
			if(treeElement.SiteLevel==1){
				holder.icon.setImageResource(img_leaf_first);
			}else if (treeElement.SiteLevel==2) {
				holder.icon.setImageResource(img_leaf_second);
			}else{
				holder.icon.setImageResource(img_leaf_three);
			}
			// Leaf rows cannot toggle, so their indicator and frame are made non-clickable.
			holder.icon.setClickable(false);
			holder.framControl.setClickable(false);
		}

		// The quantity label is formatted from UserTotalQuestions through a format string
		// resource.
		int totalQuestions = treeElement.UserTotalQuestions;
		int todayQuestionsCount = treeElement.UserTotalQuestions;
		String strQuantity = String.format(context.getString(R.string.tv_erro_redoquantity),totalQuestions);
		holder.quantity.setText(strQuantity);
		holder.caption.setText( treeElement.ExamSiteName);
		// A zero count leaves the quantity label non-clickable.
		if (totalQuestions == 0) {
			holder.quantity.setClickable(false);
		} else {
			holder.quantity.setClickable(true);
			holder.quantity.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
				}
			});
		}

		
		return convertView;
	}

	/**
	 * Caches a row's child views so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView caption;
		TextView quantity;
		ImageView icon;
		ImageView  IvLine1;
		ImageView IvLine2;
		TextView  Line3;
		TextView  Line4;
		TextView errorLook;
		View framControl;
		TextView isFree;
		TextView btnRedo ,renew;
	}
	
	/**
	 * Toggles the row at position and ignores out-of-range positions. It compares getLevel values,
	 * not SiteLevel.
	 */
	public void notifyExapanded(int position) {

		if (treeElementList.size() > position) {
			if (treeElementList.get(position).isExpanded()) {
				treeElementList.get(position).setExpanded(false);
				NoteTreeElementInfo element = treeElementList.get(position);
				int level = element.getLevel();
				// Collapse gathers the contiguous following rows with a greater level and stops at
				// the first row at the same or a shallower level. Example: with rows A(0), B(1),
				// C(2), D(0), collapsing A removes B and C.
				ArrayList<NoteTreeElementInfo> temp = new ArrayList<NoteTreeElementInfo>();

				for (int i = position + 1; i < treeElementList.size(); i++) {
					if (level >= treeElementList.get(i).getLevel()) {
						break;
					}
					temp.add(treeElementList.get(i));
				}
				treeElementList.removeAll(temp);
				// Renumbers the rows after the toggled row so their stored positions match their
				// new indices. Rows before it never move.
				for (int i = position + 1; i < treeElementList.size(); i++) {
					treeElementList.get(i).setPosition(i);
				}
				notifyDataSetChanged();
			} else {
				NoteTreeElementInfo obj = treeElementList.get(position);
				obj.setExpanded(true);
				// Expand inserts only direct children, one level deeper and collapsed, so
				// grandchildren appear only when their parent is expanded. getChildList must
				// return an ArrayList because of the cast.
				int level = obj.getLevel() + 1;
				ArrayList<NoteTreeElementInfo> tempList = (ArrayList<NoteTreeElementInfo>) obj
						.getChildList();
				if (tempList != null) {
					for (int i = 0; i < tempList.size(); i++) {
						NoteTreeElementInfo element = tempList.get(i);
						element.setLevel(level);
						element.setExpanded(false);
						// Example: expanding row 2 with three children puts them at indices 3, 4
						// and 5 and shifts later rows down by three.
						treeElementList.add(position + i + 1, element);
					}

				}
				for (int i = position + 1; i < treeElementList.size(); i++) {
					treeElementList.get(i).setPosition(i);
				}
				notifyDataSetChanged();
			}
		}
	}


	/**
	 * Click handler for a parent row's indicator and frame. It keeps the position captured at bind
	 * time.
	 */
	public class TreeElementIconClickListener implements View.OnClickListener {

		private Context context;
		private List<NoteTreeElementInfo> treeElementList;
		private int position;
		private ErrorRedoTreeViewAdapter treeViewAdapter;

		public TreeElementIconClickListener(Context context,
				List<NoteTreeElementInfo> treeElementList,
				ErrorRedoTreeViewAdapter treeViewAdapter, int position) {
			this.context = context;
			this.treeElementList = treeElementList;
			this.treeViewAdapter = treeViewAdapter;
			this.position = position;
		}

		@Override
		public void onClick(View navLayout) {
			// Toggles only when the stored position is still within the list and that row has
			// children. Otherwise the click is ignored.
			if (position <= treeElementList.size() - 1) {
				if (treeElementList.get(position).isHasChild()) {
					ErrorRedoTreeViewAdapter.this.notifyExapanded(position);
				}
			}
		}

	}
}
