/*
 * Shows a list of exam sites as an expandable tree in a flat ListView, and lets the user buy or
 * practise each site. The adapter keeps one list of visible nodes and expands or collapses a node
 * by inserting or removing its descendants in place. getView styles each row from the node's
 * level, expansion, IsFree, BuyState and sprint flags. Practice clicks write shared state into
 * static ExamApplication fields and then start the paper or analysis activity, or first show a
 * CancelDialog when a chapter is finished or nearly finished. resetMode must run before rows are
 * drawn so the icon ids match the night-mode setting.
 */
package com.solvito.tiku.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.activity.DisplayAnalysisActivity;
import com.solvito.tiku.activity.DisplayPapersActivity;
import com.solvito.tiku.activity.SecurePayInfo2Activity;
import com.solvito.tiku.info.TreeElementInfo;
import com.solvito.tiku.util.ConfigExam;
import com.solvito.tiku.util.IntentUtil;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyToast;
import com.solvito.zhaobiao.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a mutable list of visible tree rows; each row's getPosition must equal its index in
 * treeElementList, because click listeners look nodes up by that stored index.
 */
public class MyPurchaseTreeViewAdapter extends BaseAdapter {

	/**
	 * Mode values compared against mSynTypeValue: ShuaTi and ZhiNeng launch DisplayPapersActivity
	 * with ExamType 18 and 17, and JieXi launches DisplayAnalysisActivity with ExamType 26.
	 */
	private final int ShuaTi = 0;
	private final int ZhiNeng = 1;
	private final int JieXi = 2;
	private int img_tree_line;
	/**
	 * Most recently shown dialog; CancelDialog.onClick dismisses through this field rather than
	 * through itself.
	 */
	private CancelDialog mCancelDialog;
	/**
	 * Visible rows in display order; expanding and collapsing edit this list directly, so the
	 * caller's list passed in is changed too.
	 */
	private List<TreeElementInfo> treeElementList;
	private Context context;
	private LayoutInflater mInflater;
	private int viewResourceId;
	private boolean mFlag;// 区分我的中的刷题和本地刷题
	/**
	 * Drawable resource ids for the row icon, chosen by resetMode according to night mode.
	 */
	private int img_collapse_second;
	private int img_collapse_first;
	private int img_expand_first;
	private int img_expand_second;
	private int img_leaf_three;
	private int img_leaf_first;
	private int img_leaf_second;
	private int mSynTypeValue;// 区分同步练习和智能练习的值。
	/**
	 * Color resource ids for quantity and caption text, set by resetMode and resolved in getView.
	 */
	private int tv_color;
	private int tv_color_main;

	/**
	 * Stores the rows and mode, then picks night or day resources and copies each top-level node's
	 * BuyState down to its children and grandchildren.
	 */
	public MyPurchaseTreeViewAdapter(Context context, int viewResourceId, List<TreeElementInfo> mList, boolean isFlag,
			int synTypeValie) {

		this.context = context;
		mInflater = LayoutInflater.from(context);
		treeElementList = mList;
		this.viewResourceId = viewResourceId;
		mFlag = isFlag;
		mSynTypeValue = synTypeValie;
		resetMode();
		setData();
	}

	/**
	 * Replaces the rows and mode and repeats the same setup as the constructor; the caller decides
	 * when the list view is told the data changed.
	 */
	public void setList(List<TreeElementInfo> mList, int synTypeValie) {
		treeElementList = mList;
		mSynTypeValue = synTypeValie;
		resetMode();
		setData();
	}

	/**
	 * Pushes each listed node's BuyState down two levels of getChildList, so children and
	 * grandchildren are drawn with the same buy state as their ancestor; a null child list is
	 * skipped.
	 */
	private void setData() {

		for (int i = 0; i < treeElementList.size(); i++) {
			TreeElementInfo treeElementInfo = treeElementList.get(i);
			if (treeElementInfo.getChildList() != null) {
				for (int j = 0; j < treeElementInfo.getChildList().size(); j++) {
					// Uses the public BuyState field of the node being walked, not each child's
					// own value, so any state a child carried before is overwritten.
					treeElementInfo.getChildList().get(j).setBuyState(treeElementInfo.BuyState);
					if (treeElementInfo.getChildList().get(j).getChildList() != null) {
						for (int m = 0; m < treeElementInfo.getChildList().get(j).getChildList().size(); m++) {
							treeElementInfo.getChildList().get(j).getChildList().get(m)
									.setBuyState(treeElementInfo.BuyState);
						}
					}
				}
			}

		}
	}

	/**
	 * Only sets resource ids; rows already on screen keep their look until getView runs again for
	 * them.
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
			tv_color = R.color.yj_gray_two;
			tv_color_main = R.color.yj_black_three;

		} else {
			img_leaf_three = R.drawable.tree_indicator3;
			img_leaf_first = R.drawable.tree_indicator1_none;
			img_leaf_second = R.drawable.tree_indicator2_none;
			img_expand_first = R.drawable.tree_indicator1_expand;
			img_expand_second = R.drawable.tree_indicator2_expand;
			img_collapse_second = R.drawable.tree_indicator2_fold;
			img_collapse_first = R.drawable.tree_indicator1_fold;
			tv_color = R.color.yj_gray_three;
			tv_color_main = R.color.yj_black_three;
		}
	}

	/**
	 * Builds or reuses a row, then sets visibility, icons, texts and colours in a fixed order
	 * where later steps override earlier ones, attaches click handlers, and posts a layout pass
	 * that sizes the vertical connector line.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// ViewHolder pattern: a new row is inflated once and its child views cached in the tag, so
		// recycled rows skip findViewById.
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
			holder.quantity = (TextView) convertView.findViewById(R.id.quantity);
			holder.framControl = convertView.findViewById(R.id.fram_control);
			holder.expireDate = (TextView) convertView.findViewById(R.id.sync_item_ExpireDate);
			holder.tvBuy = (Button) convertView.findViewById(R.id.btn_buy);
			holder.tvTag = (TextView) convertView.findViewById(R.id.sync_item_tag);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every property is reset on each call because a recycled row may still carry the state of
		// a different node.
		Drawable drawable;
		if (ConfigExam.bNightMode) {
			holder.IvLine1.setBackgroundResource(R.color.yj_linebg_night);
			holder.IvLine2.setBackgroundResource(R.color.yj_linebg_night);
			holder.Line3.setBackgroundResource(R.color.yj_linebg_night);
			holder.Line4.setBackgroundResource(R.color.yj_linebg_night);
			if (mSynTypeValue == JieXi) {
				holder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null, null,
						context.getResources().getDrawable(R.drawable.error_look_button), null);
			} else {
				drawable = context.getResources().getDrawable(R.drawable.btn_parctice_normal_night);
				holder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
			}
		} else {
			holder.IvLine1.setBackgroundResource(R.color.yj_linebg_light);
			holder.IvLine2.setBackgroundResource(R.color.yj_linebg_light);
			holder.Line3.setBackgroundResource(R.color.yj_linebg_light);
			holder.Line4.setBackgroundResource(R.color.yj_linebg_light);
			if (mSynTypeValue == JieXi) {
				holder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null, null,
						context.getResources().getDrawable(R.drawable.error_look_button), null);
			} else {
				drawable = context.getResources().getDrawable(R.drawable.btn_practice_normal);
				holder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
			}
		}
		// The next visible row, if any, tells a collapsed deep row whether it is the last row of
		// its group.
		final TreeElementInfo treeElement = treeElementList.get(position);

		TreeElementInfo treeElement1 = null;

		// For the last row position is size - 1, so the condition fails and treeElement1 stays
		// null.
		if (treeElementList.size() - 1 > position) {
			treeElement1 = treeElementList.get(position + 1);
		}

		// Level-1 connectors: an expanded node shows the line running down to its children
		// (IvLine2, Line3), while a collapsed one hides it and shows only Line4.
		if (treeElement.isExpanded()) { // 判断是不是展开状态

			if (treeElement.SiteLevel == 1) {
				holder.IvLine1.setVisibility(View.INVISIBLE);
				holder.IvLine2.setVisibility(View.VISIBLE);
				holder.Line3.setVisibility(View.VISIBLE);
				holder.Line4.setVisibility(View.GONE);
			}

		}
		if (!treeElement.isExpanded()) { // 判断是不是收缩状态

			if (treeElement.SiteLevel == 1) {
				holder.IvLine1.setVisibility(View.INVISIBLE);
				holder.IvLine2.setVisibility(View.INVISIBLE);
				holder.Line3.setVisibility(View.GONE);
				holder.Line4.setVisibility(View.VISIBLE);
			}
		}

		// Rows below level 1 default to a full connector that passes through to the next sibling.
		if (treeElement.SiteLevel != 1) {
			holder.IvLine1.setVisibility(View.VISIBLE);
			holder.IvLine2.setVisibility(View.VISIBLE);
			holder.Line3.setVisibility(View.VISIBLE);
			holder.Line4.setVisibility(View.GONE);
		}

		// A collapsed deep row followed by a level-1 row or by nothing ends its branch, so the
		// downward line is hidden; e.g. a level-2 row at the end of the list gets IvLine1 visible
		// and IvLine2 invisible.
		if (treeElement.SiteLevel != 1 && !treeElement.isExpanded()) { // 判断是不是收缩状态,而且下一条不存在或为一级节点

			if (treeElement1 == null || treeElement1.SiteLevel == 1) {
				holder.IvLine1.setVisibility(View.VISIBLE);
				holder.IvLine2.setVisibility(View.INVISIBLE);
				holder.Line3.setVisibility(View.GONE);
				holder.Line4.setVisibility(View.VISIBLE);
			}

		}

		// Base text colours; the night or day block further down replaces the caption and quantity
		// colours again.
		holder.caption.setTextColor(context.getResources().getColor(tv_color_main));
		holder.quantity.setTextColor(context.getResources().getColor(tv_color));

		// 有子节点的节点加图标
		if (treeElement.isHasChild()) {
			// Expanded or collapsed icon for parents, split only between level 1 and deeper
			// levels.
			if (treeElement.isExpanded()) {
				if (treeElement.getSiteLevel() == 1) {
					holder.icon.setImageResource(img_expand_first); // 展开ICON
																	// 一级
				} else {

					holder.icon.setImageResource(img_expand_second); // 展开ICON 二级
				}
			} else {
				if (treeElement.getSiteLevel() == 1) {
					holder.icon.setImageResource(img_collapse_first); // 收缩ICON
																		// 一级
				} else {
					holder.icon.setImageResource(img_collapse_second); // 收缩ICON
																		// 二级
				}
			}
		} else {
			// Leaves get one icon per depth: level 1, level 2, and one shared icon for any other
			// level.
			if (treeElement.getSiteLevel() == 1) {
				holder.icon.setImageResource(img_leaf_first);
			} else if (treeElement.getSiteLevel() == 2) {
				holder.icon.setImageResource(img_leaf_second);
			} else {
				holder.icon.setImageResource(img_leaf_three);
			}
		}

		// Both listeners capture the node's stored position, not the adapter position argument;
		// the two only agree while notifyExapanded keeps positions renumbered.
		holder.icon
				.setOnClickListener(new TreeElementIconClickListener(context, treeElementList, treeElement.getPosition()));
		holder.framControl
				.setOnClickListener(new TreeElementIconClickListener(context, treeElementList, treeElement.getPosition()));
		int userTotalQuestions = treeElement.getUserTotalQuestions();
		int totalQuestions = treeElement.getTotalQuestions();
		// Fills tv_quantity with done and total counts, in that order.
		String strQuantity = String.format(context.getString(R.string.tv_quantity), userTotalQuestions, totalQuestions);
		holder.quantity.setText(strQuantity);
		holder.caption.setText(treeElement.getExamSiteName());
		holder.tvTag.setVisibility(View.GONE);
		// Level-1 rows choose between buy and practice buttons: IsFree 0 shows practice only,
		// BuyState -1 shows a renew button with an expired tag, 0 shows a buy button, 1 shows
		// practice.
		if (treeElement.getSiteLevel() == 1) {

			if (treeElement.IsFree == 0) {
				// 试题免费
				holder.tvBuy.setVisibility(View.GONE);
				holder.tvPractice.setVisibility(View.VISIBLE);

				holder.tvTag.setVisibility(View.GONE);
				holder.tvTag.setTextColor(Color.parseColor("#99cc00"));
				holder.tvTag.setText("免费体验");
				holder.expireDate.setVisibility(View.GONE);
			} else if (treeElement.getBuyState() == -1) {
				// 过期
				holder.tvBuy.setVisibility(View.VISIBLE);
				holder.tvPractice.setVisibility(View.GONE);
				holder.tvBuy.setText("续费");
				holder.tvTag.setVisibility(View.VISIBLE);
				holder.tvTag.setTextColor(Color.parseColor("#ff5555"));
				holder.tvTag.setText("已过期");
				holder.expireDate.setVisibility(View.GONE);
			} else if (treeElement.getBuyState() == 0) {
				// 未购买
				holder.tvBuy.setVisibility(View.VISIBLE);
				holder.tvPractice.setVisibility(View.GONE);
				holder.tvBuy.setText("购买");
				holder.tvTag.setVisibility(View.GONE);
				holder.expireDate.setVisibility(View.GONE);
			} else if (treeElement.getBuyState() == 1) {
				// 购买
				holder.tvPractice.setVisibility(View.VISIBLE);
				holder.tvTag.setVisibility(View.GONE);
				if (mFlag) {// 我的中的刷题
					holder.tvBuy.setVisibility(View.VISIBLE);
					holder.tvBuy.setText("续费");
					// Only the My-page variant (mFlag true) shows renew plus the expiry date; a
					// non-empty ExpireDate must contain "T", since the text before the first "T"
					// is what gets displayed.
					if (!"".equals(treeElement.getExpireDate())) {
						holder.expireDate.setVisibility(View.VISIBLE);
						String date = treeElement.getExpireDate().substring(0,
								treeElement.getExpireDate().indexOf("T"));
						holder.expireDate.setText("有效期至：" + date);
					}
				} else {
					holder.tvBuy.setVisibility(View.GONE);
					holder.expireDate.setVisibility(View.GONE);
				}
			}
		} else { // 将两行设置为Gone
			// Deeper rows never show the buy button or tag; they always show practice, using a
			// disabled-looking icon when the row is expired or unbought.
			holder.tvTag.setVisibility(View.GONE);
			holder.expireDate.setVisibility(View.GONE);
			if (treeElement.IsFree == 0) {
				// 试题免费
				holder.tvBuy.setVisibility(View.GONE);
				holder.tvPractice.setVisibility(View.VISIBLE);

			} else if (treeElement.getBuyState() == -1) {
				// 过期
				holder.tvBuy.setVisibility(View.GONE);
				holder.tvPractice.setVisibility(View.VISIBLE);
				// Analysis mode uses its own icon set, so each buy state picks between the
				// analysis and practice variants.
				if (mSynTypeValue == JieXi) {
					holder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null, null,
							context.getResources().getDrawable(R.drawable.error_look_button_fail), null);
				} else {
					holder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null, null,
							context.getResources().getDrawable(R.drawable.btn_practice_normal_disable), null);
				}
			} else if (treeElement.getBuyState() == 0) {
				// 未购买
				holder.tvBuy.setVisibility(View.GONE);
				holder.tvPractice.setVisibility(View.VISIBLE);
				if (mSynTypeValue == JieXi) {
					holder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null, null,
							context.getResources().getDrawable(R.drawable.error_look_button_fail), null);
				} else {
					holder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null, null,
							context.getResources().getDrawable(R.drawable.btn_practice_normal_disable), null);
				}
			} else {
				// 购买
				holder.tvBuy.setVisibility(View.GONE);
				holder.tvPractice.setVisibility(View.VISIBLE);
				if (mSynTypeValue == JieXi) {
					holder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null, null,
							context.getResources().getDrawable(R.drawable.error_look_button), null);
				} else {
					holder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null, null,
							context.getResources().getDrawable(R.drawable.btn_practice_normal), null);
				}
			}
		}

		// Final colours by theme; they override earlier tag colours, so the per-branch tvTag
		// colours above never stay in effect.
		if (ConfigExam.bNightMode) {
			if (treeElement.getIsFree() == 1) {
				holder.caption.setTextColor(context.getResources().getColor(tv_color_main));
			} else {
				holder.caption.setTextColor(Color.parseColor("#516c00"));
			}
			holder.quantity.setTextColor(Color.parseColor("#61666b"));
			holder.tvBuy.setTextColor(Color.parseColor("#cccccc"));
			holder.tvBuy.setBackgroundResource(R.drawable.selector_button_yellowround_night);
			holder.tvTag.setTextColor(Color.parseColor("#cc0000"));

		} else {
			if (treeElement.getIsFree() == 1) {
				if (treeElement.BuyState != 1) {
					holder.caption.setTextColor(Color.parseColor("#b8b8b8"));
				} else {

					holder.caption.setTextColor(Color.parseColor("#525252"));
				}

			} else {
				holder.caption.setTextColor(Color.parseColor("#99cc00"));
			}

			holder.quantity.setTextColor(Color.parseColor("#A0A0A0"));
			holder.tvBuy.setTextColor(Color.parseColor("#ffffff"));
			holder.tvBuy.setBackgroundResource(R.drawable.selector_button_yellowround);
			holder.tvTag.setTextColor(Color.parseColor("#ff4444"));

		}
		// Buy or renew opens the payment screen for this site; context must be an Activity because
		// of the casts, and the result returns with request code 273.
		holder.tvBuy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(context, "V2_5_BuyStart");
				Intent intent = new Intent(context, SecurePayInfo2Activity.class);
				intent.putExtra("ExamSiteId", treeElement.getExamSiteId());
				((Activity) context).startActivityForResult(intent, 273);
				((Activity) context).overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
			}
		});
		// Practice click order: sprint rows jump straight to a paper, then locked rows (IsFree 1
		// with BuyState 0 or -1) only show a toast, then ShuaTi may show a CancelDialog, and
		// otherwise the screen for the current mode opens.
		holder.tvPractice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sprint nodes open their site as a paper with ExamType 16, using the signed-in
				// account's subject rather than the node's own.
				if (treeElement.isSprint()) {
					Bundle bundle = new Bundle();
					bundle.putInt("SubjectID", ExamApplication.getAccountInfo().subjectId);
					bundle.putInt("PaperId", treeElement.getExamSiteId());
					bundle.putString("DisplayTitle", "考前冲刺");
					bundle.putInt("ExamType", 16);
					bundle.putString("ParseMark", "PaperResult");

					// Hands the screen a new list holding the same node objects as the visible
					// rows, stored in both static fields.
					ExamApplication.treeElementList0 = new ArrayList<TreeElementInfo>();
					for (int i = 0; i < treeElementList.size(); i++) {
						ExamApplication.treeElementList0.add(treeElementList.get(i));
					}
					ExamApplication.treeElementList = ExamApplication.treeElementList0;

					IntentUtil.startDisplayPapersAcitvity(context, bundle);
					return;
				}
				// IsFree 1 marks a site that has to be bought here, and its BuyState decides which
				// toast appears.
				if ((treeElement.getIsFree() == 1) && (treeElement.getBuyState() == 0)) {
					MyToast.show(context, "未购买，请充值", Toast.LENGTH_SHORT);
					return;
				}

				if ((treeElement.getIsFree() == 1) && (treeElement.getBuyState() == -1)) {
					MyToast.show(context, "已过期，请续费", Toast.LENGTH_SHORT);
					return;
				}

				int userTotalQuestions = treeElement.getUserTotalQuestions();
				int totalQuestions = treeElement.getTotalQuestions();

				// Remaining = total - done. A finished ShuaTi node offers a restart; e.g. total
				// 40, done 30 on a level-1 node gives 10 ≤ 15 with 40 > 15, so a dialog shows 10;
				// total 12, done 5 skips the dialog because total is not above 15.
				if ((mSynTypeValue == ShuaTi) && (totalQuestions - userTotalQuestions == 0)) {
					mCancelDialog = new CancelDialog(context, true, 0, treeElement);
					mCancelDialog.show();
				} else if ((mSynTypeValue == ShuaTi) && (treeElement.getSiteLevel() == 1)
						&& (totalQuestions - userTotalQuestions <= 15) && (totalQuestions > 15)) {
					mCancelDialog = new CancelDialog(context, false, totalQuestions - userTotalQuestions, treeElement);
					mCancelDialog.show();
				} else {

					// Each mode puts a different set of extras into the bundle; JieXi puts
					// SubjectID and ExamSiteId as strings while the other modes put ints, so the
					// receiving screen has to read them with the matching type.
					Bundle bundle = new Bundle();
					if (mSynTypeValue == ShuaTi) {// 同步刷题
						bundle.putInt("SubjectID", treeElement.getSubjectId());
						bundle.putString("DisplayTitle", treeElement.getExamSiteName());
						bundle.putString("ParseMark", "SpecialExercisePaperResult");
						bundle.putInt("ExamSiteId", treeElement.getExamSiteId());
						bundle.putInt("IsReset", 0);
						// Remaining count and total are passed through static fields rather than
						// the bundle; e.g. total 40, done 30 stores 10 and 40.
						ExamApplication.shengYuTiShu = treeElement.TotalQuestions - treeElement.UserTotalQuestions;
						ExamApplication.oldShengYuTiShu = treeElement.TotalQuestions;
						bundle.putInt("ExamType", 18);
						ExamApplication.currentId0 = treeElement.getExamSiteId();
						ExamApplication.currentId = treeElement.getExamSiteId();
						// tag records whether a level-1 chapter (0) or a deeper section (1) was
						// opened.
						if (treeElement.getSiteLevel() == 1) {
							ExamApplication.tag = 0;

						} else {
							ExamApplication.tag = 1;

						}
						Intent intent = new Intent(context, DisplayPapersActivity.class);
						intent.putExtras(bundle);
						ExamApplication.treeElementList0 = new ArrayList<TreeElementInfo>();
						for (int i = 0; i < treeElementList.size(); i++) {
							ExamApplication.treeElementList0.add(treeElementList.get(i));
						}
						ExamApplication.treeElementList = ExamApplication.treeElementList0;
						context.startActivity(intent);
						((Activity) context).overridePendingTransition(R.anim.animation_right_in, R.anim.animation);

					} else if (mSynTypeValue == JieXi) {// 同步解析
						// Analysis mode passes the ids as strings and sets AnalysisModle to open
						// the analysis screen.
						bundle.putString("SubjectID", String.valueOf(treeElement.getSubjectId()));
						bundle.putString("DisplayTitle", treeElement.getExamSiteName());
						bundle.putString("ParseMark", "SpecialExercisePaperResult");
						bundle.putString("ExamSiteId", String.valueOf(treeElement.getExamSiteId()));
						bundle.putInt("IsReset", 0);
						ExamApplication.shengYuTiShu = treeElement.TotalQuestions - treeElement.UserTotalQuestions;
						ExamApplication.oldShengYuTiShu = treeElement.TotalQuestions;
						bundle.putInt("ExamType", 26);
						ExamApplication.currentId0 = treeElement.getExamSiteId();
						ExamApplication.currentId = treeElement.getExamSiteId();
						if (treeElement.getSiteLevel() == 1) {
							ExamApplication.tag = 0;

						} else {
							ExamApplication.tag = 1;

						}
						bundle.putBoolean("AnalysisModle", true);
						Intent intent = new Intent(context, DisplayAnalysisActivity.class);
						intent.putExtras(bundle);
						ExamApplication.treeElementList0 = new ArrayList<TreeElementInfo>();
						for (int i = 0; i < treeElementList.size(); i++) {
							ExamApplication.treeElementList0.add(treeElementList.get(i));
						}
						ExamApplication.treeElementList = ExamApplication.treeElementList0;
						context.startActivity(intent);
						((Activity) context).overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
					} else if (mSynTypeValue == ZhiNeng) {// 同步智能
						// ZhiNeng mode sets neither IsReset nor the static counters, ids or tag.
						bundle.putInt("SubjectID", treeElement.getSubjectId());
						bundle.putString("DisplayTitle", treeElement.getExamSiteName());
						bundle.putString("ParseMark", "SpecialExercisePaperResult");
						bundle.putInt("ExamSiteId", treeElement.getExamSiteId());
						bundle.putInt("ExamType", 17);
						Intent intent = new Intent(context, DisplayPapersActivity.class);
						intent.putExtras(bundle);
						ExamApplication.treeElementList0 = new ArrayList<TreeElementInfo>();
						for (int i = 0; i < treeElementList.size(); i++) {
							ExamApplication.treeElementList0.add(treeElementList.get(i));
						}
						ExamApplication.treeElementList = ExamApplication.treeElementList0;
						context.startActivity(intent);
						((Activity) context).overridePendingTransition(R.anim.animation_right_in, R.anim.animation);

					}
				}
			}
		});

		// 获取布局高度
		final ViewHolder holder1 = holder;

		// Runs after layout so the child views have real heights; it reads visibilities when it
		// runs, so it sees the sprint and tag changes made at the end of getView.
		holder.framControl.post(new Runnable() {
			public void run() {
				int finHeight;
				// -1 means not yet measured; the first measured height is cached on the node and
				// reused on every later bind of that node.
				if (treeElement.getHeight() == -1) {
					// Line height = getHeight minus 20dp minus the icon height; e.g. if 50dp is
					// 100px and 20dp is 40px, with quantity 30, caption 40, no tag and icon 24, it
					// is 170 - 40 - 24 = 106.
					int height = getHeight() - Utils.dip2px(context, 20) - holder1.icon.getHeight();
					finHeight = height;
					treeElement.setHeight(height);
				} else {
					finHeight = treeElement.getHeight();
				}

				ViewGroup.LayoutParams layoutParams = holder1.IvLine2.getLayoutParams();

				// 把高度赋值给布局参数
				layoutParams.height = finHeight;

				// 设置当前 View 的属性
				holder1.IvLine2.setLayoutParams(layoutParams);
			}

			// Estimated row height: 50dp plus quantity and caption heights, plus the tag height
			// only when the tag is visible.
			private int getHeight() {
				int height = Utils.dip2px(context, 50) + holder1.quantity.getHeight()
						+ holder1.caption.getHeight();
				if (holder1.tvTag.getVisibility() == View.VISIBLE)
					height += holder1.tvTag.getHeight();
				return height;

			}

		});

		// Sprint rows hide the count and tag; other rows show the expired tag only for a level-1
		// site that must be bought and has BuyState -1.
		if (treeElement.isSprint()) {//区分是否是考前冲刺，如果是考前冲刺，则不展示文本
			holder.tvTag.setVisibility(View.GONE);
			holder.quantity.setVisibility(View.GONE);
		} else {
			if ((treeElement.IsFree == 1) && (treeElement.BuyState == -1) && (treeElement.SiteLevel == 1)) {// 一级过期显示标签（包括智能、同步、解析）
				holder.tvTag.setVisibility(View.VISIBLE);
			} else {
				holder.tvTag.setVisibility(View.GONE);
			}
			holder.quantity.setVisibility(View.VISIBLE);
		}
		
		// Runs last, so it wins over earlier settings: the first sprint node never shows practice,
		// and a level-1 row whose BuyState is not 1 hides practice even if IsFree is 0; deeper
		// rows keep what was set above.
		if (treeElement.isSprintFirst()) {//考前冲刺的一级节点不展示练习按钮
			holder.tvPractice.setVisibility(View.GONE);
		} else {
			if ((treeElement.SiteLevel == 1) && (treeElement.BuyState == 1)) {
				holder.tvPractice.setVisibility(View.VISIBLE);
			} else if ((treeElement.SiteLevel == 1) && (treeElement.BuyState != 1)) {
				holder.tvPractice.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	// 得到试题的星星个数
	private int GetStars(int per) {
		// Maps a percentage to 0–5 stars in steps of 20; e.g. 45 gives 3 and 100 gives 5, while 0,
		// negatives and values over 100 give 0.
		int stars = 0;
		if (per == 0) {
			stars = 0;
		} else if (per > 0 && per <= 20) {
			stars = 1;
		} else if (per > 20 && per <= 40) {
			stars = 2;
		} else if (per > 40 && per <= 60) {
			stars = 3;
		} else if (per > 60 && per <= 80) {
			stars = 4;
		} else if (per > 80 && per <= 100) {
			stars = 5;
		}
		return stars;

	}

	/**
	 * Cached child views of one row, stored in the row's tag.
	 */
	class ViewHolder {
		TextView caption;
		TextView tvPractice;
		View framControl;
		ImageView icon;
		TextView quantity;
		ImageView IvLine1;
		ImageView IvLine2;
		TextView Line3;
		TextView Line4;
		TextView expireDate;
		Button tvBuy;
		TextView tvTag;

	}

	/**
	 * Toggles the node at a stored list index; the index is fixed when the row is bound, so a
	 * click after the list changes but before a rebind uses the old index.
	 */
	public class TreeElementIconClickListener implements View.OnClickListener {

		private List<TreeElementInfo> treeElementList;
		private Context context;
		private int position;

		public TreeElementIconClickListener(Context mContext, List<TreeElementInfo> treeElementList, int position) {
			this.context = mContext;
			this.treeElementList = treeElementList;
			this.position = position;
		}

		/**
		 * Leaf nodes only show their name in a toast; nodes with children expand or collapse.
		 */
		public void onClick(View v) {
			if (!treeElementList.get(position).isHasChild()) {
				MyToast.show(context, treeElementList.get(position).getExamSiteName(), Toast.LENGTH_SHORT);
				return;
			}
			notifyExapanded(position);
		}
	}

	/**
	 * Full-screen prompt shown before ShuaTi practice: bOver true offers to redo a finished node,
	 * false warns how many questions remain and offers to continue.
	 */
	class CancelDialog extends Dialog implements android.view.View.OnClickListener {

		TextView tvNegative;
		TextView tvPositive;
		boolean bOver = false;
		int number = 0;
		TreeElementInfo treeElement;
		Context content;

		/**
		 * Builds the whole view in the constructor: no title bar, night or day layout, and button
		 * texts chosen by the flag and the node's level.
		 */
		public CancelDialog(Context context, boolean flag, int number, TreeElementInfo treeElemen1) {
			super(context, R.style.upgrade_dialog);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// -1 is MATCH_PARENT, so the dialog window fills the screen in both directions.
			getWindow().setLayout(-1, -1);
			bOver = flag;
			this.number = number;
			treeElement = treeElemen1;
			if (ConfigExam.bNightMode) {
				setContentView(R.layout.view_cancel_dialog_night);
			} else {
				setContentView(R.layout.view_cancel_dialog);
			}
			TextView tv_Title = (TextView) findViewById(R.id.text_title);
			TextView btn_cacel = (TextView) findViewById(R.id.btn_negative);
			TextView btn_ok = (TextView) findViewById(R.id.btn_positive);
			if (flag) {
				if (treeElemen1.getSiteLevel() == 1) {
					tv_Title.setText("恭喜您：本章节已经做完，\n距离成功又进了一步！");

				} else {
					tv_Title.setText("恭喜您：本小节已经做完，\n距离成功又进了一步！");
				}
				btn_cacel.setText("取消");
				btn_ok.setText("再刷一次");
			} else {
				// Shows the remaining count inside a coloured font tag rendered by Html.fromHtml.
				tv_Title.setText(Html.fromHtml("提醒您：还剩  <font color='#ff8800'>" + number
						+ " </font>道题<br>马上达到终点，加油！"));
				btn_cacel.setText("取消");
				btn_ok.setText("继续做题");
			}

			// Touching outside does not close it, so the user must pick one of the two buttons.
			setCanceledOnTouchOutside(false);
			content = context;
			findViewById();
		}

		private void findViewById() {
			tvNegative = (TextView) findViewById(R.id.btn_negative);
			tvPositive = (TextView) findViewById(R.id.btn_positive);
			tvNegative.setOnClickListener(this);
			tvPositive.setOnClickListener(this);

		}

		/**
		 * Negative just closes; positive closes and then opens practice, with context and
		 * treeElementList taken from the adapter.
		 */
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_negative:
				// Closes the dialog held in the adapter field, which is this dialog as long as no
				// newer one was created.
				mCancelDialog.dismiss();
				break;

			case R.id.btn_positive:
				mCancelDialog.dismiss();

				// Redo branch: the same lock checks as the practice click, then the mode's screen
				// opens with IsReset 1.
				if (bOver) {
					Bundle bundle = new Bundle();
					if ((treeElement.getIsFree() == 1) && (treeElement.getBuyState() == 0)) {
						MyToast.show(context, "未购买，请充值", Toast.LENGTH_SHORT);
						return;
					}

					if ((treeElement.getIsFree() == 1) && (treeElement.getBuyState() == -1)) {
						MyToast.show(context, "已过期，请续费", Toast.LENGTH_SHORT);
						return;
					}
					if (mSynTypeValue == ShuaTi) {
						bundle.putInt("SubjectID", treeElement.getSubjectId());
						bundle.putString("DisplayTitle", treeElement.getExamSiteName());
						bundle.putString("ParseMark", "SpecialExercisePaperResult");
						bundle.putInt("ExamSiteId", treeElement.getExamSiteId());
						// IsReset 1 asks for a fresh run, so the remaining count is set to the
						// full total; e.g. total 40 stores 40 instead of 40 - done.
						bundle.putInt("IsReset", 1);
						ExamApplication.shengYuTiShu = treeElement.TotalQuestions;
						ExamApplication.oldShengYuTiShu = treeElement.TotalQuestions;
						bundle.putInt("ExamType", 18);
						ExamApplication.currentId0 = treeElement.getExamSiteId();
						ExamApplication.currentId = treeElement.getExamSiteId();
						if (treeElement.getSiteLevel() == 1) {
							ExamApplication.tag = 0;

						} else {
							ExamApplication.tag = 1;

						}
						Intent intent = new Intent(context, DisplayPapersActivity.class);
						intent.putExtras(bundle);
						ExamApplication.treeElementList0 = new ArrayList<TreeElementInfo>();
						for (int i = 0; i < treeElementList.size(); i++) {
							ExamApplication.treeElementList0.add(treeElementList.get(i));
						}
						ExamApplication.treeElementList = ExamApplication.treeElementList0;
						context.startActivity(intent);
						((Activity) context).overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
					} else if (mSynTypeValue == ZhiNeng) {
						bundle.putInt("SubjectID", treeElement.getSubjectId());
						bundle.putString("DisplayTitle", treeElement.getExamSiteName());
						bundle.putString("ParseMark", "SpecialExercisePaperResult");
						bundle.putInt("ExamSiteId", treeElement.getExamSiteId());
						bundle.putInt("ExamType", 17);
						Intent intent = new Intent(context, DisplayPapersActivity.class);
						intent.putExtras(bundle);
						ExamApplication.treeElementList0 = new ArrayList<TreeElementInfo>();
						for (int i = 0; i < treeElementList.size(); i++) {
							ExamApplication.treeElementList0.add(treeElementList.get(i));
						}
						ExamApplication.treeElementList = ExamApplication.treeElementList0;
						context.startActivity(intent);
						((Activity) context).overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
					} else if (mSynTypeValue == JieXi) {
						bundle.putString("SubjectID", String.valueOf(treeElement.getSubjectId()));
						bundle.putString("DisplayTitle", treeElement.getExamSiteName());
						bundle.putString("ParseMark", "SpecialExercisePaperResult");
						bundle.putString("ExamSiteId", String.valueOf(treeElement.getExamSiteId()));
						bundle.putInt("IsReset", 1);
						ExamApplication.shengYuTiShu = treeElement.TotalQuestions;
						ExamApplication.oldShengYuTiShu = treeElement.TotalQuestions;
						bundle.putInt("ExamType", 26);
						ExamApplication.currentId0 = treeElement.getExamSiteId();
						ExamApplication.currentId = treeElement.getExamSiteId();
						if (treeElement.getSiteLevel() == 1) {
							ExamApplication.tag = 0;

						} else {
							ExamApplication.tag = 1;

						}
						bundle.putBoolean("AnalysisModle", true);
						Intent intent = new Intent(context, DisplayAnalysisActivity.class);
						intent.putExtras(bundle);
						ExamApplication.treeElementList0 = new ArrayList<TreeElementInfo>();
						for (int i = 0; i < treeElementList.size(); i++) {
							ExamApplication.treeElementList0.add(treeElementList.get(i));
						}
						ExamApplication.treeElementList = ExamApplication.treeElementList0;
						context.startActivity(intent);
						((Activity) context).overridePendingTransition(R.anim.animation_right_in, R.anim.animation);

					}
				} else {
					// Continue branch: repeats the normal practice launch with IsReset 0 and the
					// real remaining count.
					Bundle bundle = new Bundle();
					if ((treeElement.getIsFree() == 1) && (treeElement.getBuyState() == 0)) {
						MyToast.show(context, "未购买，请充值", Toast.LENGTH_SHORT);
						return;
					}

					if ((treeElement.getIsFree() == 1) && (treeElement.getBuyState() == -1)) {
						MyToast.show(context, "已过期，请续费", Toast.LENGTH_SHORT);
						return;
					}
					// Here ShuaTi and ZhiNeng start through IntentUtil.startDisplayPapersAcitvity
					// with the bundle, while JieXi builds its own intent.
					if (mSynTypeValue == ShuaTi) {// 同步刷题
						bundle.putInt("SubjectID", treeElement.getSubjectId());
						bundle.putString("DisplayTitle", treeElement.getExamSiteName());
						bundle.putString("ParseMark", "SpecialExercisePaperResult");
						bundle.putInt("ExamSiteId", treeElement.getExamSiteId());
						bundle.putInt("IsReset", 0);
						ExamApplication.shengYuTiShu = treeElement.TotalQuestions - treeElement.UserTotalQuestions;
						ExamApplication.oldShengYuTiShu = treeElement.TotalQuestions;
						bundle.putInt("ExamType", 18);
						ExamApplication.currentId0 = treeElement.getExamSiteId();
						ExamApplication.currentId = treeElement.getExamSiteId();
						if (treeElement.getSiteLevel() == 1) {
							ExamApplication.tag = 0;

						} else {
							ExamApplication.tag = 1;

						}
						ExamApplication.treeElementList0 = new ArrayList<TreeElementInfo>();
						for (int i = 0; i < treeElementList.size(); i++) {
							ExamApplication.treeElementList0.add(treeElementList.get(i));
						}
						ExamApplication.treeElementList = ExamApplication.treeElementList0;
						IntentUtil.startDisplayPapersAcitvity(context, bundle);
					} else if (mSynTypeValue == JieXi) {
						bundle.putString("SubjectID", String.valueOf(treeElement.getSubjectId()));
						bundle.putString("DisplayTitle", treeElement.getExamSiteName());
						bundle.putString("ParseMark", "SpecialExercisePaperResult");
						bundle.putString("ExamSiteId", String.valueOf(treeElement.getExamSiteId()));
						bundle.putInt("IsReset", 0);
						ExamApplication.shengYuTiShu = treeElement.TotalQuestions - treeElement.UserTotalQuestions;
						ExamApplication.oldShengYuTiShu = treeElement.TotalQuestions;
						bundle.putInt("ExamType", 26);
						ExamApplication.currentId0 = treeElement.getExamSiteId();
						ExamApplication.currentId = treeElement.getExamSiteId();
						if (treeElement.getSiteLevel() == 1) {
							ExamApplication.tag = 0;

						} else {
							ExamApplication.tag = 1;

						}
						bundle.putBoolean("AnalysisModle", true);
						Intent intent = new Intent(context, DisplayAnalysisActivity.class);
						intent.putExtras(bundle);
						ExamApplication.treeElementList0 = new ArrayList<TreeElementInfo>();
						for (int i = 0; i < treeElementList.size(); i++) {
							ExamApplication.treeElementList0.add(treeElementList.get(i));
						}
						ExamApplication.treeElementList = ExamApplication.treeElementList0;
						context.startActivity(intent);
						((Activity) context).overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
					} else if (mSynTypeValue == ZhiNeng) {// 同步智能
						bundle.putInt("SubjectID", treeElement.getSubjectId());
						bundle.putString("DisplayTitle", treeElement.getExamSiteName());
						bundle.putString("ParseMark", "SpecialExercisePaperResult");
						bundle.putInt("ExamSiteId", treeElement.getExamSiteId());
						bundle.putInt("ExamType", 17);
						ExamApplication.treeElementList0 = new ArrayList<TreeElementInfo>();
						for (int i = 0; i < treeElementList.size(); i++) {
							ExamApplication.treeElementList0.add(treeElementList.get(i));
						}
						ExamApplication.treeElementList = ExamApplication.treeElementList0;
						IntentUtil.startDisplayPapersAcitvity(context, bundle);
					}
				}
				break;
			}

		}
	}

	/**
	 * Toggles the node at a list index and refreshes the view; an index at or past the end is
	 * ignored.
	 */
	public void notifyExapanded(int position) { // 刷新TreeView的得函数
		if (treeElementList.size() > position) {
			if (treeElementList.get(position).isExpanded()) {// 如果树节点是展开得，则进行收起操作

				treeElementList.get(position).setExpanded(false);

				TreeElementInfo element = treeElementList.get(position);

				// Collapsing removes every following row deeper than this node, at any depth,
				// stopping at the first row whose level is the same or higher.
				ArrayList<TreeElementInfo> temp = new ArrayList<TreeElementInfo>();
				for (int i = position + 1; i < treeElementList.size(); i++) {
					if (element.getLevel() >= treeElementList.get(i).getLevel()) {
						break;
					}
					temp.add(treeElementList.get(i));// 将要收起的树节点放入临时列表中
				}
				// removeAll matches by equals, so rows must be distinct objects for only the
				// collapsed subtree to go.
				treeElementList.removeAll(temp);// 从显示列表中删除

				// Rows after the removed block move up, so their stored positions are rewritten to
				// match their new indexes.
				for (int i = position + 1; i < treeElementList.size(); i++) {
					treeElementList.get(i).setPosition(i);
					// 由于删除了子树，导致列表项目的排列发生了变化，因此不要忘记刷新position
				}

				notifyDataSetChanged();
				return;
			} else {// 点击父节点，展开子节点
				// Expanding inserts only the direct children, each collapsed and one level deeper;
				// e.g. a level-1 node at index 3 with two children puts them at 4 and 5 at level
				// 2, and renumbers the rows that were at 4 onward.
				TreeElementInfo obj = treeElementList.get(position);
				obj.setExpanded(true);
				int level = obj.getLevel();
				level++;
				// The child list must be an ArrayList and non-null, or the cast or the loop fails.
				ArrayList<TreeElementInfo> tempList = (ArrayList<TreeElementInfo>) obj.getChildList();
				for (int i = 0; i < tempList.size(); i++) {
					TreeElementInfo element = tempList.get(i);
					// Setting each child collapsed keeps the flat list consistent, since their own
					// children are not inserted here.
					element.setLevel(level);
					element.setExpanded(false);
					treeElementList.add(position + i + 1, element);
				}
				for (int i = position + 1; i < treeElementList.size(); i++) {
					treeElementList.get(i).setPosition(i);
				}
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Row count is the number of currently visible tree nodes.
	 */
	@Override
	public int getCount() {

		return treeElementList.size();
	}

	/**
	 * Returns the position itself, boxed, rather than the node.
	 */
	@Override
	public Object getItem(int arg0) {

		return arg0;
	}

	/**
	 * Ids are just positions, so they change whenever rows are inserted or removed.
	 */
	@Override
	public long getItemId(int arg0) {

		return arg0;
	}

}
