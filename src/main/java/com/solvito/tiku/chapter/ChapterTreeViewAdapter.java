/*
 * Renders a flattened, expandable tree of chapter entries as list rows. Each row shows progress
 * text, tree connector lines, an expand icon and an action button, and their look depends on
 * purchase state, upload state, download mode (mFlag 1) and video versus handout mode.
 * treeElementList holds the rows currently visible. notifyExapanded inserts or removes child rows
 * when an icon or row area is clicked, and renumbers stored positions so the click listeners keep
 * pointing at the right row. Tapping the action button either queues downloads through
 * DataSetVadio or DataSetHandout and a download service, or opens a player, a web view or a
 * broadcast carrying a DownloadInfo list built from the snapshot treeElementList0. Selection is
 * recorded in ExamApplication so the matching row is highlighted on the next repaint.
 */
package com.solvito.tiku.chapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.activity.SecurePayInfo2Activity;
import com.solvito.tiku.chapter.download.DownloadChapterService;
import com.solvito.tiku.chapter.download.DownloadHandoutService;
import com.solvito.tiku.chapter.download.DownloadInfo;
import com.solvito.tiku.chapter.util.DataSetHandout;
import com.solvito.tiku.chapter.util.DataSetVadio;
import com.solvito.tiku.chapter.util.ParamsUtil;
import com.solvito.tiku.info.TreeElementInfo;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyToast;
import com.solvito.zhaobiao.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * List adapter over TreeElementInfo rows. getView reads download state from DataSetVadio or
 * DataSetHandout on each bind, so a row reflects changed download state only once the adapter is
 * notified and the row is rebound.
 */
public class ChapterTreeViewAdapter extends BaseAdapter {

	/**
	 * Drawable ids for the expand icon of rows whose isUpload is 1: leaf, expanded and collapsed
	 * variants, split by site level 1 versus deeper; assigned in resetMode.
	 */
	private int img_leaf;
	private int img_expand_first;
	private int img_expand_second;
	private int img_collapse_second;
	private int img_collapse_first;

	/**
	 * Gray counterparts of the icons above, used by getView for any row whose isUpload is not 1.
	 */
	private int img_leaf_gray;
	private int img_expand_first_gray;
	private int img_expand_second_gray;
	private int img_collapse_second_gray;
	private int img_collapse_first_gray;

	private LayoutInflater mInflater;
	/**
	 * Rows currently shown, in display order; public and mutated in place by notifyExapanded,
	 * which inserts children after their parent or removes the run of deeper rows beneath it.
	 */
	public List<TreeElementInfo> treeElementList;
	/**
	 * Copy of the list as handed to the constructor or setList; expand and collapse never change
	 * it, so getListDownloadInfo and getListDownloadInfo1 walk the tree from its original rows and
	 * reach children through getChildList.
	 */
	private List<TreeElementInfo> treeElementList0;
	private Activity context;
	/**
	 * 1 puts every row into download mode (download icons, size text, a tap queues downloads);
	 * with 0 a tap on a video row opens the player; any other value makes that tap send a
	 * broadcast instead.
	 */
	private int mFlag;
	/**
	 * Chooses between the video path (videoId keys, DataSetVadio, play icons, player) and the
	 * handout path (lectureId turned into a string, DataSetHandout, look icons, web view).
	 */
	private boolean isVedio = true;

	/**
	 * Set the first time a download is requested on a non-WIFI connection; from then on such
	 * downloads start without NetWorkWorningDialog for the life of this adapter.
	 */
	private boolean isFirstWorning = false;
	/**
	 * Binders supplied by setChapterBinder and setHandoutBinder; when one is null, stopped or
	 * reports a status other than 200, AddVadioDownloadTask or AddHandoutDownloadTask starts the
	 * service instead of broadcasting to it.
	 */
	private DownloadChapterService.DownloadBinder chapterBinder;
	private DownloadHandoutService.DownloadBinder handoutBinder;
	protected Bundle bundle;
	protected static final String myposition = null;

	public ChapterTreeViewAdapter(Activity context, int viewResourceId,
			List<TreeElementInfo> mList, int bDownload, boolean type) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		treeElementList = mList;
		// The copy is element by element, so the snapshot shares TreeElementInfo objects with the
		// live list; expanded, level, position, height and BuyState set on an element are seen
		// through both.
		treeElementList0 = new ArrayList<TreeElementInfo>();
		for (int i = 0; i < treeElementList.size(); i++) {
			treeElementList0.add(treeElementList.get(i));
		}
		mFlag = bDownload;
		isVedio = type;
		// resetMode fills the icon ids getView reads; setData then copies purchase state into
		// child rows so their buttons and caption colours follow the parent.
		resetMode();
		setData();

	}

	/**
	 * Replaces the data with the same steps as the constructor and re-reads both flags; it does
	 * not call notifyDataSetChanged, so the new rows appear only once the caller notifies or the
	 * list rebinds.
	 */
	public void setList(List<TreeElementInfo> mList, int bDownload, boolean type) {
		treeElementList = mList;
		treeElementList0 = new ArrayList<TreeElementInfo>();
		for (int i = 0; i < treeElementList.size(); i++) {
			treeElementList0.add(treeElementList.get(i));
		}
		mFlag = bDownload;
		isVedio = type;

		resetMode();
		setData();
	}

	/**
	 * Iterates treeElementList as it stands: each listed row's BuyState field is copied onto its
	 * children and their children, two levels down; rows further down keep their own value.
	 * Example: a row with BuyState 1 and children A and B, where A has A1, leaves A, B and A1 all
	 * at 1.
	 */
	private void setData() {
		for (int i = 0; i < treeElementList.size(); i++) {
			TreeElementInfo tree = treeElementList.get(i);
			if (tree.getChildList() != null) {
				for (int j = 0; j < tree.getChildList().size(); j++) {
					tree.getChildList().get(j).setBuyState(tree.BuyState);
					if (tree.getChildList().get(j).getChildList() != null) {
						for (int m = 0; m < tree.getChildList().get(j)
								.getChildList().size(); m++) {
							tree.getChildList().get(j).getChildList().get(m)
									.setBuyState(tree.BuyState);
						}
					}
				}
			}
		}
	}

	/**
	 * Public so a caller can restore the default icon ids; it only assigns fields and does not
	 * refresh the list.
	 */
	public void resetMode() {
		img_leaf = R.drawable.tree_indicator3;
		img_expand_first = R.drawable.tree_indicator1_expand;
		img_expand_second = R.drawable.tree_indicator2_expand;
		img_collapse_second = R.drawable.tree_indicator2_fold;
		img_collapse_first = R.drawable.tree_indicator1_fold;

		img_leaf_gray = R.drawable.tree_indicator1_none_gray;
		img_expand_first_gray = R.drawable.tree_indicator1_expand_gray;
		img_expand_second_gray = R.drawable.tree_indicator2_expand_gray;
		img_collapse_second_gray = R.drawable.tree_indicator2_fold_gray;
		img_collapse_first_gray = R.drawable.tree_indicator1_fold_gray;
	}

	/**
	 * Holds the row's child views on the convertView tag so a recycled row skips the findViewById
	 * lookups.
	 */
	class ViewHolder {
		TextView caption, quantity, tvTag, tvPractice, Line3, Line4;
		Button tvBuy;
		ImageView icon, IvLine1, IvLine2;
		ProgressBar progressBar;
		View framControl;
	}

	/**
	 * Binds one row in stages: line colours, a first choice of action-button icon, connector lines
	 * and expand icon, quantity text, then a second choice of button visibility and icon by site
	 * level, guide flag and BuyState, caption colour and highlight, three click listeners and a
	 * posted height calculation. Later stages overwrite earlier ones, so a change to the button
	 * has to go in the branch that runs last for that row kind, and the closing mFlag 1 block wins
	 * over all of them.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A recycled row keeps every view setting from its previous item, which is why each
		// visibility, text, colour and drawable below is set on every bind.
		if (convertView == null) {
			convertView = mInflater
					.inflate(R.layout.adapter_chapter_item, null);
			holder = new ViewHolder();
			holder.caption = (TextView) convertView.findViewById(R.id.caption);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.IvLine1 = (ImageView) convertView.findViewById(R.id.line1);
			holder.IvLine2 = (ImageView) convertView.findViewById(R.id.line2);
			holder.Line3 = (TextView) convertView.findViewById(R.id.line3);
			holder.Line4 = (TextView) convertView.findViewById(R.id.line4);
			holder.tvPractice = (TextView) convertView
					.findViewById(R.id.btn_practice);
			holder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.progress);
			holder.quantity = (TextView) convertView
					.findViewById(R.id.quantity);
			holder.framControl = convertView.findViewById(R.id.fram_control);
			holder.tvBuy = (Button) convertView.findViewById(R.id.btn_buy);
			holder.tvTag = (TextView) convertView
					.findViewById(R.id.sync_item_tag);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// position indexes the live visible list, so it already reflects any expansion above this
		// row.
		final TreeElementInfo treeElement = treeElementList.get(position);
		// Connector lines get the light line colour on each bind before their visibility is
		// decided below.
		holder.IvLine1.setBackgroundResource(R.color.yj_linebg_light);
		holder.IvLine2.setBackgroundResource(R.color.yj_linebg_light);
		holder.Line3.setBackgroundResource(R.color.yj_linebg_light);
		holder.Line4.setBackgroundResource(R.color.yj_linebg_light);
		// First pass at the action button. In download mode a download state of 400 clears the
		// icon, shows the 已下载 label and disables the button; otherwise the icon tells whether the
		// data set already holds an entry for this id (chapter_download_over) or not
		// (chapter_download), with empty text and the button enabled.
		if (mFlag == 1) {
			Drawable drawable = null;
			if (isVedio) {
				if (DataSetVadio.getDownloadStateById(treeElement.getVideoId()) == 400) {

					Log.v("ChapterTreeViewAdapter",
							"treeElement.getVideoId() 已下载= "
									+ treeElement.getVideoId());
					holder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(
							null, null, null, null);
					holder.tvPractice.setText("已下载");
					holder.tvPractice.setEnabled(false);
				} else {
					if (!DataSetVadio.hasDownloadInfo(treeElement.getVideoId())) {
						drawable = context.getResources().getDrawable(
								R.drawable.chapter_download);
						Log.v("ChapterTreeViewAdapter",
								"未下载= " + treeElement.getVideoId());
					} else {
						drawable = context.getResources().getDrawable(
								R.drawable.chapter_download_over);
						Log.v("ChapterTreeViewAdapter",
								"下载中= " + treeElement.getVideoId());
					}
					holder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(
							null, null, drawable, null);
					holder.tvPractice.setText("");
					holder.tvPractice.setEnabled(true);

				}
			} else {
				// DataSetHandout is queried with the int lectureId turned into a string through +
				// "", while DataSetVadio gets the videoId as it is.
				if (DataSetHandout.getDownloadStateById(treeElement
						.getLectureId() + "") == 400) {
					holder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(
							null, null, null, null);
					holder.tvPractice.setText("已下载");
					holder.tvPractice.setEnabled(false);
				} else {
					if (!DataSetHandout.hasDownloadInfo(treeElement
							.getLectureId() + "")) {
						drawable = context.getResources().getDrawable(
								R.drawable.chapter_download);

					} else {
						drawable = context.getResources().getDrawable(
								R.drawable.chapter_download_over);
					}
					holder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(
							null, null, drawable, null);
					holder.tvPractice.setText("");
					holder.tvPractice.setEnabled(true);
				}
			}
		} else {
			// Outside download mode the button has empty text and is enabled; a download state of
			// 400 picks the local-play icon, otherwise BuyState 1 picks the normal play icon and
			// any other value the disabled one.
			holder.tvPractice.setText("");
			holder.tvPractice.setEnabled(true);
			if (isVedio) {
				Drawable drawable = null;
				if (DataSetVadio.getDownloadStateById(treeElement.getVideoId()) == 400) {
					drawable = context.getResources().getDrawable(
							R.drawable.chapter_play_local);
				} else {
					if (treeElement.getBuyState() == 1) {
						drawable = context.getResources().getDrawable(
								R.drawable.chapter_play);
					} else {
						drawable = context.getResources().getDrawable(
								R.drawable.chapter_play_disable);
					}
				}
				holder.tvPractice
						.setCompoundDrawablesWithIntrinsicBounds(null, null,
								drawable, null);
			} else {
				// The same three-way choice for handouts, using the look icons.
				Drawable drawable = null;

				if (DataSetHandout.getDownloadStateById(treeElement
						.getLectureId() + "") == 400) {
					drawable = context.getResources().getDrawable(
							R.drawable.chapter_look_over);
				} else {
					if (treeElement.getBuyState() == 1) {
						drawable = context.getResources().getDrawable(
								R.drawable.chapter_look);
					} else {
						drawable = context.getResources().getDrawable(
								R.drawable.chapter_look_disable);
					}
				}
				holder.tvPractice
						.setCompoundDrawablesWithIntrinsicBounds(null, null,
								drawable, null);
			}
		}
		// The progress bar's background and layered progress drawable are set on each bind; the
		// progress value itself is set after the quantity text.
		holder.progressBar
				.setBackgroundResource(R.drawable.bg_answer_progress);
		holder.progressBar
				.setProgressDrawable(context.getResources().getDrawable(
						R.drawable.layer_list_bg_answer_progress));
		// Initial button visibility by mode; the per-level branches below and the closing mFlag 1
		// block can override it.
		if (mFlag == 1) {
			holder.tvPractice.setVisibility(View.VISIBLE);
		} else {
			holder.tvPractice.setVisibility(View.GONE);
		}
		// The next row, or null for the last row, decides whether a deeper row closes its branch.
		TreeElementInfo treeElement1 = null;
		// size() - 1 > position holds for every row except the last, so get(position + 1) stays in
		// range.
		if (treeElementList.size() - 1 > position) {
			treeElement1 = treeElementList.get(position + 1);
		}
		// Connector lines for a level-1 row: when expanded, IvLine2 and Line3 show so the line
		// runs down to the children; when collapsed only Line4 shows.
		if (treeElement.isExpanded() && treeElement.SiteLevel == 1) {
			holder.IvLine1.setVisibility(View.INVISIBLE);
			holder.IvLine2.setVisibility(View.VISIBLE);
			holder.Line3.setVisibility(View.VISIBLE);
			holder.Line4.setVisibility(View.GONE);
		}
		if (!treeElement.isExpanded() && treeElement.SiteLevel == 1) {
			holder.IvLine1.setVisibility(View.INVISIBLE);
			holder.IvLine2.setVisibility(View.INVISIBLE);
			holder.Line3.setVisibility(View.GONE);
			holder.Line4.setVisibility(View.VISIBLE);

		}
		// Rows deeper than level 1 show lines above and below; the next check swaps that for a
		// closing shape (IvLine2 hidden, Line4 shown) when the row is collapsed and ends its
		// branch, meaning the next row is level 1 or there is none. Example: for rows [chapter L1,
		// section L2, chapter L1] the section is followed by a level-1 row, so it gets the closing
		// shape.
		if (treeElement.SiteLevel != 1) {
			holder.IvLine1.setVisibility(View.VISIBLE);
			holder.IvLine2.setVisibility(View.VISIBLE);
			holder.Line3.setVisibility(View.VISIBLE);
			holder.Line4.setVisibility(View.GONE);
		}
		if (treeElement.SiteLevel != 1 && !treeElement.isExpanded()
				&& (treeElement1 == null || (treeElement1.SiteLevel == 1))) {
			holder.IvLine1.setVisibility(View.VISIBLE);
			holder.IvLine2.setVisibility(View.INVISIBLE);
			holder.Line3.setVisibility(View.GONE);
			holder.Line4.setVisibility(View.VISIBLE);
		}

		// Expand icon: isUpload 1 picks the coloured set and any other value the gray set; within
		// a set a row with children gets expanded or collapsed art by level (1 versus deeper), and
		// a childless row gets the leaf icon.
		if (treeElement.getIsUpload() == 1) {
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
			} else {
				holder.icon.setImageResource(img_leaf);
			}
		} else {
			if (treeElement.isHasChild()) {
				if (treeElement.isExpanded()) {
					if (treeElement.getSiteLevel() == 1) {
						holder.icon.setImageResource(img_expand_first_gray);
					} else {
						holder.icon.setImageResource(img_expand_second_gray);
					}
				} else {
					if (treeElement.getSiteLevel() == 1) {
						holder.icon.setImageResource(img_collapse_first_gray);
					} else {
						holder.icon.setImageResource(img_collapse_second_gray);
					}
				}
			} else {
				holder.icon.setImageResource(img_leaf_gray);
			}
		}

		// Both the icon and the whole row area toggle expansion. The listener stores
		// treeElement.getPosition(), not the adapter position, so it depends on stored positions
		// matching list indices, which notifyExapanded restores for the rows after the one it
		// changes.
		holder.icon.setOnClickListener(new TreeElementIconClickListener(context,
				treeElementList, treeElement.getPosition()));
		holder.framControl
				.setOnClickListener(new TreeElementIconClickListener(context,
						treeElementList, treeElement.getPosition()));
		// Each count is rounded to the nearest multiple of 60, halves going up, through (n + 30) /
		// 60 in integer division. Example: 150 done and 89 total give 3 and 1. This is the
		// video-mode text; handout mode replaces it below.
		int hadDoProblemCount = treeElement.getUserTotalQuestions();
		int allProblemCount = treeElement.getTotalQuestions();
		String strQuantity = String.format(
				context.getString(R.string.tv_quantity1),
				(hadDoProblemCount + 30) / 60, (allProblemCount + 30) / 60);

		// Level-1 rows add the learner count: a guide row shows only the count, while a non-guide
		// row appends it after padding spaces to the rounded figures.
		if (treeElement.getSiteLevel() == 1 && treeElement.getIsGuide() == 1) {
			strQuantity = treeElement.getLearncount() + "人在学";
		} else if (treeElement.getSiteLevel() == 1) {
			strQuantity = strQuantity + "            "
					+ treeElement.getLearncount() + "人在学";
		}
		// In handout mode the text is rebuilt from tv_quantity2 with the raw counts, which drops
		// the learner count; rows without children get empty text.
		if (!isVedio) {
			strQuantity = String.format(
					context.getString(R.string.tv_quantity2),
					hadDoProblemCount, allProblemCount);
			if (!treeElement.isHasChild()) {
				strQuantity = "";
			}
		}

		// Guide rows hide the progress bar with INVISIBLE, which keeps its space; the posted
		// height calculation counts the bar whenever it is not GONE.
		if (treeElement.getIsGuide() == 1) {
			holder.progressBar.setVisibility(View.INVISIBLE);
		} else {
			holder.progressBar.setVisibility(View.VISIBLE);
		}

		// isUpload 0 replaces whatever text was built above.
		if (treeElement.getIsUpload() == 0) {
			strQuantity = "未上线";
		}
		holder.quantity.setText(strQuantity);
		// Done over total as a percentage in integer arithmetic; Math.max keeps the divisor at
		// least 1, so a zero total does not divide by zero. Example: 30 of 120 gives 25, and 0 of
		// 0 gives 0.
		holder.progressBar.setProgress(hadDoProblemCount * 100
				/ Math.max(allProblemCount, 1));// 做完的题/总题数*100
		holder.quantity.setText(strQuantity);
		// The tag starts hidden on each bind; only the expired level-1 branch shows it.
		holder.tvTag.setVisibility(View.GONE);
		holder.caption.setText(treeElement.getExamSiteName());
		// Second pass by row kind. For a level-1 row: a guide row shows the action button;
		// BuyState -1 shows the buy button labelled 续费 and the red 已过期 tag; BuyState 0 shows the
		// buy button labelled 购买; BuyState 1 shows the action button with the mode-specific icons.
		if (treeElement.getSiteLevel() == 1) {
			if (treeElement.getIsGuide() == 1) {
				holder.tvBuy.setVisibility(View.GONE);
				holder.tvPractice.setVisibility(View.VISIBLE);
				holder.tvTag.setVisibility(View.GONE);
				holder.tvTag.setTextColor(Color.parseColor("#99cc00"));

				// Guide rows repeat the mode-specific icon choice of the first pass, so their icon
				// follows the same rules as other rows in the same mode.
				if (mFlag == 1) {
					if (isVedio) {
						if (DataSetVadio.getDownloadStateById(treeElement
								.getVideoId()) == 400) {
							Log.v("ChapterTreeViewAdapter",
									"treeElement.getVideoId() 已下载= "
											+ treeElement.getVideoId());
							holder.tvPractice
									.setCompoundDrawablesWithIntrinsicBounds(
											null, null, null, null);
							holder.tvPractice.setText("已下载");
							holder.tvPractice.setEnabled(false);
						} else {
							Drawable drawable = null;
							if (!DataSetVadio.hasDownloadInfo(treeElement
									.getVideoId())) {
								drawable = context.getResources().getDrawable(
										R.drawable.chapter_download);
								Log.v("ChapterTreeViewAdapter",
										"未下载= " + treeElement.getVideoId());
							} else {
								drawable = context.getResources().getDrawable(
										R.drawable.chapter_download_over);
								Log.v("ChapterTreeViewAdapter",
										"下载中= " + treeElement.getVideoId());
							}
							holder.tvPractice
									.setCompoundDrawablesWithIntrinsicBounds(
											null, null, drawable, null);
							holder.tvPractice.setText("");
							holder.tvPractice.setEnabled(true);

						}
					} else {
						if (DataSetHandout.getDownloadStateById(treeElement
								.getLectureId() + "") == 400) {
							holder.tvPractice
									.setCompoundDrawablesWithIntrinsicBounds(
											null, null, null, null);
							holder.tvPractice.setText("已下载");
							holder.tvPractice.setEnabled(false);
						} else {
							Drawable drawable = null;
							if (!DataSetHandout.hasDownloadInfo(treeElement
									.getLectureId() + "")) {
								drawable = context.getResources().getDrawable(
										R.drawable.chapter_download);

							} else {
								drawable = context.getResources().getDrawable(
										R.drawable.chapter_download_over);
							}
							holder.tvPractice
									.setCompoundDrawablesWithIntrinsicBounds(
											null, null, drawable, null);
							holder.tvPractice.setText("");
							holder.tvPractice.setEnabled(true);
						}
					}
				} else {
					if (!isVedio) {
						Drawable drawable = null;
						if (DataSetHandout.getDownloadStateById(treeElement
								.getLectureId() + "") == 400) {
							drawable = context.getResources().getDrawable(
									R.drawable.chapter_look_over);
						} else {
							if (treeElement.getBuyState() == 1) {
								drawable = context.getResources().getDrawable(
										R.drawable.chapter_look);
							} else {
								drawable = context.getResources().getDrawable(
										R.drawable.chapter_look_disable);
							}
						}
						holder.tvPractice
								.setCompoundDrawablesWithIntrinsicBounds(null,
										null, drawable, null);

					} else {
						Drawable drawable = null;
						if (DataSetVadio.getDownloadStateById(treeElement
								.getVideoId()) == 400) {
							drawable = context.getResources().getDrawable(
									R.drawable.chapter_play_local);
						} else {
							if (treeElement.getBuyState() == 1) {
								drawable = context.getResources().getDrawable(
										R.drawable.chapter_play);
							} else {
								drawable = context.getResources().getDrawable(
										R.drawable.chapter_play_disable);
							}
						}
						holder.tvPractice
								.setCompoundDrawablesWithIntrinsicBounds(null,
										null, drawable, null);
					}
				}
			} else if (treeElement.getBuyState() == -1) {
				holder.tvBuy.setVisibility(View.VISIBLE);
				holder.tvPractice.setVisibility(View.GONE);
				holder.tvBuy.setText("续费");
				holder.tvTag.setVisibility(View.VISIBLE);
				holder.tvTag.setTextColor(Color.parseColor("#FF4444"));
				holder.tvTag.setText("已过期");
			} else {
				// Only BuyState 1 reaches the action button here, so within this branch the
				// getBuyState() == 1 tests pick the normal play or look icon.
				if (treeElement.getBuyState() == 0) {
					holder.tvBuy.setVisibility(View.VISIBLE);
					holder.tvPractice.setVisibility(View.GONE);
					holder.tvBuy.setText("购买");
				} else if (treeElement.getBuyState() == 1) {
					holder.tvBuy.setVisibility(View.GONE);
					holder.tvPractice.setVisibility(View.VISIBLE);

					if (mFlag == 1) {
						if (isVedio) {
							if (DataSetVadio.getDownloadStateById(treeElement
									.getVideoId()) == 400) {
								holder.tvPractice
										.setCompoundDrawablesWithIntrinsicBounds(
												null, null, null, null);
								holder.tvPractice.setText("已下载");
								holder.tvPractice.setEnabled(false);
							} else {
								Drawable drawable = null;
								if (!DataSetVadio.hasDownloadInfo(treeElement
										.getVideoId())) {
									drawable = context.getResources()
											.getDrawable(
													R.drawable.chapter_download);
								} else {
									drawable = context
											.getResources()
											.getDrawable(
													R.drawable.chapter_download_over);
								}
								holder.tvPractice
										.setCompoundDrawablesWithIntrinsicBounds(
												null, null, drawable, null);
								holder.tvPractice.setText("");
								holder.tvPractice.setEnabled(true);

							}
						} else {
							if (DataSetHandout.getDownloadStateById(treeElement
									.getLectureId() + "") == 400) {
								holder.tvPractice
										.setCompoundDrawablesWithIntrinsicBounds(
												null, null, null, null);
								holder.tvPractice.setText("已下载");
								holder.tvPractice.setEnabled(false);
							} else {
								Drawable drawable = null;
								if (!DataSetHandout.hasDownloadInfo(treeElement
										.getLectureId() + "")) {
									drawable = context.getResources()
											.getDrawable(
													R.drawable.chapter_download);

								} else {
									drawable = context
											.getResources()
											.getDrawable(
													R.drawable.chapter_download_over);
								}
								holder.tvPractice
										.setCompoundDrawablesWithIntrinsicBounds(
												null, null, drawable, null);
								holder.tvPractice.setText("");
								holder.tvPractice.setEnabled(true);
							}
						}
					} else {
						if (!isVedio) {
							Drawable drawable = null;
							if (DataSetHandout.getDownloadStateById(treeElement
									.getLectureId() + "") == 400) {
								drawable = context.getResources().getDrawable(
										R.drawable.chapter_look_over);
							} else {
								if (treeElement.getBuyState() == 1) {
									drawable = context.getResources()
											.getDrawable(R.drawable.chapter_look);
								} else {
									drawable = context.getResources()
											.getDrawable(
													R.drawable.chapter_look_disable);
								}
							}
							holder.tvPractice
									.setCompoundDrawablesWithIntrinsicBounds(
											null, null, drawable, null);
						} else {
							Drawable drawable = null;
							if (DataSetVadio.getDownloadStateById(treeElement
									.getVideoId()) == 400) {
								drawable = context.getResources().getDrawable(
										R.drawable.chapter_play_local);
							} else {
								if (treeElement.getBuyState() == 1) {
									drawable = context.getResources()
											.getDrawable(R.drawable.chapter_play);
								} else {
									drawable = context
											.getResources()
											.getDrawable(
													R.drawable.chapter_play_disable);
								}
							}
							holder.tvPractice
									.setCompoundDrawablesWithIntrinsicBounds(
											null, null, drawable, null);
						}
					}
				}
			}
		} else {

			// Rows below level 1 hide the buy button in every branch and show the action button at
			// this stage; only its icon varies.
			if (treeElement.getIsGuide() == 1) {
				holder.tvBuy.setVisibility(View.GONE);
				holder.tvPractice.setVisibility(View.VISIBLE);
				if (mFlag == 1) {
					if (isVedio) {
						if (DataSetVadio.getDownloadStateById(treeElement
								.getVideoId()) == 400) {
							Log.v("ChapterTreeViewAdapter",
									"treeElement.getVideoId() 已下载= "
											+ treeElement.getVideoId());
							holder.tvPractice
									.setCompoundDrawablesWithIntrinsicBounds(
											null, null, null, null);
							holder.tvPractice.setText("已下载");
							holder.tvPractice.setEnabled(false);
						} else {
							Drawable drawable = null;
							if (!DataSetVadio.hasDownloadInfo(treeElement
									.getVideoId())) {
								drawable = context.getResources().getDrawable(
										R.drawable.chapter_download);
								Log.v("ChapterTreeViewAdapter",
										"未下载= " + treeElement.getVideoId());
							} else {
								drawable = context.getResources().getDrawable(
										R.drawable.chapter_download_over);
								Log.v("ChapterTreeViewAdapter",
										"下载中= " + treeElement.getVideoId());
							}
							holder.tvPractice
									.setCompoundDrawablesWithIntrinsicBounds(
											null, null, drawable, null);
							holder.tvPractice.setText("");
							holder.tvPractice.setEnabled(true);

						}
					} else {
						if (DataSetHandout.getDownloadStateById(treeElement
								.getLectureId() + "") == 400) {
							holder.tvPractice
									.setCompoundDrawablesWithIntrinsicBounds(
											null, null, null, null);
							holder.tvPractice.setText("已下载");
							holder.tvPractice.setEnabled(false);
						} else {
							Drawable drawable = null;
							if (!DataSetHandout.hasDownloadInfo(treeElement
									.getLectureId() + "")) {
								drawable = context.getResources().getDrawable(
										R.drawable.chapter_download);

							} else {
								drawable = context.getResources().getDrawable(
										R.drawable.chapter_download_over);
							}
							holder.tvPractice
									.setCompoundDrawablesWithIntrinsicBounds(
											null, null, drawable, null);
							holder.tvPractice.setText("");
							holder.tvPractice.setEnabled(true);
						}
					}
				} else {
					// A guide row below level 1 in handout mode gets the look icon when the
					// download state is not 400, without checking BuyState.
					if (!isVedio) {
						Drawable drawable = null;
						if (DataSetHandout.getDownloadStateById(treeElement
								.getLectureId() + "") == 400) {
							drawable = context.getResources().getDrawable(
									R.drawable.chapter_look_over);
						} else {
							drawable = context.getResources().getDrawable(
									R.drawable.chapter_look);
						}
						holder.tvPractice
								.setCompoundDrawablesWithIntrinsicBounds(null,
										null, drawable, null);

					} else {
						Drawable drawable = null;
						if (DataSetVadio.getDownloadStateById(treeElement
								.getVideoId()) == 400) {
							drawable = context.getResources().getDrawable(
									R.drawable.chapter_play_local);
						} else {
							if (treeElement.getBuyState() == 1) {
								drawable = context.getResources().getDrawable(
										R.drawable.chapter_play);
							} else {
								drawable = context.getResources()
										.getDrawable(
												R.drawable.chapter_play_disable);
							}
						}
						holder.tvPractice
								.setCompoundDrawablesWithIntrinsicBounds(null,
										null, drawable, null);
					}
				}

			} else if (treeElement.getBuyState() == -1) {
				// Expired rows below level 1 keep the action button. Outside download mode the
				// video icon is fixed to the disabled play icon, while handouts still go through
				// the look-icon choice.
				holder.tvBuy.setVisibility(View.GONE);
				holder.tvPractice.setVisibility(View.VISIBLE);

				if (mFlag == 1) {
					if (isVedio) {
						if (DataSetVadio.getDownloadStateById(treeElement
								.getVideoId()) == 400) {
							Log.v("ChapterTreeViewAdapter",
									"treeElement.getVideoId() 已下载= "
											+ treeElement.getVideoId());
							holder.tvPractice
									.setCompoundDrawablesWithIntrinsicBounds(
											null, null, null, null);
							holder.tvPractice.setText("已下载");
							holder.tvPractice.setEnabled(false);
						} else {
							Drawable drawable = null;
							if (!DataSetVadio.hasDownloadInfo(treeElement
									.getVideoId())) {
								drawable = context.getResources().getDrawable(
										R.drawable.chapter_download);
								Log.v("ChapterTreeViewAdapter",
										"未下载= " + treeElement.getVideoId());
							} else {
								drawable = context.getResources().getDrawable(
										R.drawable.chapter_download_over);
								Log.v("ChapterTreeViewAdapter",
										"下载中= " + treeElement.getVideoId());
							}
							holder.tvPractice
									.setCompoundDrawablesWithIntrinsicBounds(
											null, null, drawable, null);
							holder.tvPractice.setText("");
							holder.tvPractice.setEnabled(true);

						}
					} else {
						if (DataSetHandout.getDownloadStateById(treeElement
								.getLectureId() + "") == 400) {
							holder.tvPractice
									.setCompoundDrawablesWithIntrinsicBounds(
											null, null, null, null);
							holder.tvPractice.setText("已下载");
							holder.tvPractice.setEnabled(false);
						} else {
							Drawable drawable = null;
							if (!DataSetHandout.hasDownloadInfo(treeElement
									.getLectureId() + "")) {
								drawable = context.getResources().getDrawable(
										R.drawable.chapter_download);

							} else {
								drawable = context.getResources().getDrawable(
										R.drawable.chapter_download_over);
							}
							holder.tvPractice
									.setCompoundDrawablesWithIntrinsicBounds(
											null, null, drawable, null);
							holder.tvPractice.setText("");
							holder.tvPractice.setEnabled(true);
						}
					}
				} else {
					if (!isVedio) {
						Drawable drawable = null;
						if (DataSetHandout.getDownloadStateById(treeElement
								.getLectureId() + "") == 400) {
							drawable = context.getResources().getDrawable(
									R.drawable.chapter_look_over);
						} else {
							if (treeElement.getBuyState() == 1) {
								drawable = context.getResources().getDrawable(
										R.drawable.chapter_look);
							} else {
								drawable = context.getResources().getDrawable(
										R.drawable.chapter_look_disable);
							}
						}
						holder.tvPractice
								.setCompoundDrawablesWithIntrinsicBounds(null,
										null, drawable, null);
					} else {
						Drawable drawable = context.getResources().getDrawable(
								R.drawable.chapter_play_disable);
						holder.tvPractice
								.setCompoundDrawablesWithIntrinsicBounds(null,
										null, drawable, null);
					}
				}

			} else {
				// Remaining rows below level 1 split on being bought (BuyState not 0) and
				// uploaded; in the other case, outside download mode, video rows get the disabled
				// play icon.
				if (treeElement.getBuyState() != 0
						&& treeElement.getIsUpload() != 0) {
					holder.tvBuy.setVisibility(View.GONE);
					holder.tvPractice.setVisibility(View.VISIBLE);

					if (mFlag == 1) {
						if (isVedio) {
							if (DataSetVadio.getDownloadStateById(treeElement
									.getVideoId()) == 400) {
								Log.v("ChapterTreeViewAdapter",
										"treeElement.getVideoId() 已下载= "
												+ treeElement.getVideoId());
								holder.tvPractice
										.setCompoundDrawablesWithIntrinsicBounds(
												null, null, null, null);
								holder.tvPractice.setText("已下载");
								holder.tvPractice.setEnabled(false);
							} else {
								Drawable drawable = null;
								if (!DataSetVadio.hasDownloadInfo(treeElement
										.getVideoId())) {
									drawable = context.getResources()
											.getDrawable(
													R.drawable.chapter_download);
									Log.v("ChapterTreeViewAdapter",
											"未下载= " + treeElement.getVideoId());
								} else {
									drawable = context
											.getResources()
											.getDrawable(
													R.drawable.chapter_download_over);
									Log.v("ChapterTreeViewAdapter",
											"下载中= " + treeElement.getVideoId());
								}
								holder.tvPractice
										.setCompoundDrawablesWithIntrinsicBounds(
												null, null, drawable, null);
								holder.tvPractice.setText("");
								holder.tvPractice.setEnabled(true);

							}
						} else {
							if (DataSetHandout.getDownloadStateById(treeElement
									.getLectureId() + "") == 400) {
								holder.tvPractice
										.setCompoundDrawablesWithIntrinsicBounds(
												null, null, null, null);
								holder.tvPractice.setText("已下载");
								holder.tvPractice.setEnabled(false);
							} else {
								Drawable drawable = null;
								if (!DataSetHandout.hasDownloadInfo(treeElement
										.getLectureId() + "")) {
									drawable = context.getResources()
											.getDrawable(
													R.drawable.chapter_download);

								} else {
									drawable = context
											.getResources()
											.getDrawable(
													R.drawable.chapter_download_over);
								}
								holder.tvPractice
										.setCompoundDrawablesWithIntrinsicBounds(
												null, null, drawable, null);
								holder.tvPractice.setText("");
								holder.tvPractice.setEnabled(true);
							}
						}
					} else {
						if (!isVedio) {
							Drawable drawable = null;
							if (DataSetHandout.getDownloadStateById(treeElement
									.getLectureId() + "") == 400) {
								drawable = context.getResources().getDrawable(
										R.drawable.chapter_look_over);
							} else {
								if (treeElement.getBuyState() == 1) {
									drawable = context.getResources()
											.getDrawable(R.drawable.chapter_look);
								} else {
									drawable = context.getResources()
											.getDrawable(
													R.drawable.chapter_look_disable);
								}
							}
							holder.tvPractice
									.setCompoundDrawablesWithIntrinsicBounds(
											null, null, drawable, null);
						} else {
							Drawable drawable = null;
							if (DataSetVadio.getDownloadStateById(treeElement
									.getVideoId()) == 400) {
								drawable = context.getResources().getDrawable(
										R.drawable.chapter_play_local);
							} else {
								if (treeElement.getBuyState() == 1) {
									drawable = context.getResources()
											.getDrawable(R.drawable.chapter_play);
								} else {
									drawable = context
											.getResources()
											.getDrawable(
													R.drawable.chapter_play_disable);
								}
							}
							holder.tvPractice
									.setCompoundDrawablesWithIntrinsicBounds(
											null, null, drawable, null);
						}
					}

				} else {
					holder.tvBuy.setVisibility(View.GONE);
					holder.tvPractice.setVisibility(View.VISIBLE);
					if (mFlag == 1) {
						if (isVedio) {
							if (DataSetVadio.getDownloadStateById(treeElement
									.getVideoId()) == 400) {
								Log.v("ChapterTreeViewAdapter",
										"treeElement.getVideoId() 已下载= "
												+ treeElement.getVideoId());
								holder.tvPractice
										.setCompoundDrawablesWithIntrinsicBounds(
												null, null, null, null);
								holder.tvPractice.setText("已下载");
								holder.tvPractice.setEnabled(false);
							} else {
								Drawable drawable = null;
								if (!DataSetVadio.hasDownloadInfo(treeElement
										.getVideoId())) {
									drawable = context.getResources()
											.getDrawable(
													R.drawable.chapter_download);
									Log.v("ChapterTreeViewAdapter",
											"未下载= " + treeElement.getVideoId());
								} else {
									drawable = context
											.getResources()
											.getDrawable(
													R.drawable.chapter_download_over);
									Log.v("ChapterTreeViewAdapter",
											"下载中= " + treeElement.getVideoId());
								}
								holder.tvPractice
										.setCompoundDrawablesWithIntrinsicBounds(
												null, null, drawable, null);
								holder.tvPractice.setText("");
								holder.tvPractice.setEnabled(true);

							}
						} else {
							if (DataSetHandout.getDownloadStateById(treeElement
									.getLectureId() + "") == 400) {
								holder.tvPractice
										.setCompoundDrawablesWithIntrinsicBounds(
												null, null, null, null);
								holder.tvPractice.setText("已下载");
								holder.tvPractice.setEnabled(false);
							} else {
								Drawable drawable = null;
								if (!DataSetHandout.hasDownloadInfo(treeElement
										.getLectureId() + "")) {
									drawable = context.getResources()
											.getDrawable(
													R.drawable.chapter_download);

								} else {
									drawable = context
											.getResources()
											.getDrawable(
													R.drawable.chapter_download_over);
								}
								holder.tvPractice
										.setCompoundDrawablesWithIntrinsicBounds(
												null, null, drawable, null);
								holder.tvPractice.setText("");
								holder.tvPractice.setEnabled(true);
							}
						}
					} else {
						if (!isVedio) {
							Drawable drawable = null;
							if (DataSetHandout.getDownloadStateById(treeElement
									.getLectureId() + "") == 400) {
								drawable = context.getResources().getDrawable(
										R.drawable.chapter_look_over);
							} else {
								if (treeElement.getBuyState() == 1) {
									drawable = context.getResources()
											.getDrawable(R.drawable.chapter_look);
								} else {
									drawable = context.getResources()
											.getDrawable(
													R.drawable.chapter_look_disable);
								}
							}
							holder.tvPractice
									.setCompoundDrawablesWithIntrinsicBounds(
											null, null, drawable, null);
						} else {
							Drawable drawable = context.getResources()
									.getDrawable(
											R.drawable.chapter_play_disable);
							holder.tvPractice
									.setCompoundDrawablesWithIntrinsicBounds(
											null, null, drawable, null);
						}
					}
				}
			}
		}
		// Caption colour: green for guide rows, gray for rows whose BuyState is not 1, dark
		// otherwise; the highlight below can still turn it blue.
		if (treeElement.getIsGuide() == 0) {
			if (treeElement.BuyState != 1) {
				holder.caption.setTextColor(Color.parseColor("#b8b8b8"));
			} else {
				holder.caption.setTextColor(Color.parseColor("#525252"));
			}
		} else {
			holder.caption.setTextColor(Color.parseColor("#99cc00"));
		}
		// Quantity, buy-button and tag colours and the buy-button background are reset on each
		// bind so a recycled row does not carry another item's styling.
		holder.quantity.setTextColor(Color.parseColor("#A0A0A0"));
		holder.tvBuy.setTextColor(Color.parseColor("#ffffff"));
		holder.tvBuy
				.setBackgroundResource(R.drawable.selector_button_yellowround);
		holder.tvTag.setTextColor(Color.parseColor("#ff4444"));

		// The buy button logs the analytics event, then opens SecurePayInfo2Activity for this
		// entry's ExamSiteId with the video/handout flag, as a result request with code 273 and a
		// slide-in animation.
		holder.tvBuy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(context, "V2_5_BuyStart");
				Intent intent = new Intent(context,
						SecurePayInfo2Activity.class);

				intent.putExtra("ExamSiteId", treeElement.getExamSiteId());
				intent.putExtra("chapterType", isVedio);
				context.startActivityForResult(intent, 273);
				context.overridePendingTransition(R.anim.animation_right_in,
						R.anim.animation);

			}
		});

		// Row background defaults to transparent. Outside download mode, the row whose ExamSiteId
		// equals the id stored in ExamApplication gets a white background and a blue caption:
		// video mode compares with examidchapter, handout mode with examidchapter1, and 0 in
		// either matches no row. The action button writes these fields and calls
		// notifyDataSetChanged, which moves the highlight.
		holder.framControl.setBackgroundColor(Color.parseColor("#00000000"));

		if (isVedio && mFlag != 1) {
			if (ExamApplication.examidchapter != 0
					&& treeElement.getExamSiteId() == ExamApplication.examidchapter) {
				holder.framControl.setBackgroundColor(Color
						.parseColor("#FFFFFF"));
				holder.caption.setTextColor(Color.parseColor("#2d83ff"));
			} else {
				holder.framControl.setBackgroundColor(Color
						.parseColor("#00000000"));

			}
		} else {
			if (mFlag != 1) {
				if (ExamApplication.examidchapter1 != 0
						&& treeElement.getExamSiteId() == ExamApplication.examidchapter1) {
					holder.framControl.setBackgroundColor(Color
							.parseColor("#FFFFFF"));
					holder.caption.setTextColor(Color.parseColor("#2d83ff"));
				} else {
					holder.framControl.setBackgroundColor(Color
							.parseColor("#00000000"));

				}
			}
		}

		// The action button checks in order: BuyState 0, BuyState -1 and isUpload 0, each ending
		// in a toast; only a row that passes all three acts by mode.
		holder.tvPractice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (treeElement.getBuyState() == 0) {
					MyToast.show(context, "未购买，请充值", 0);
				} else if (treeElement.getBuyState() == -1) {
					MyToast.show(context, "已过期，请续费", 0);
				} else {
					if (treeElement.getIsUpload() == 0) {
						MyToast.show(context, "未上线", 0);
					} else {
						if (isVedio) {
							// Video download request: an id already held by DataSetVadio only
							// toasts; with no network it toasts; on WIFI, or once the warning has
							// been shown, it queues the row and its uploaded descendants;
							// otherwise it opens the warning dialog, whose continue button queues
							// the same list.
							if (mFlag == 1) {
								Log.v("DownloadChapterService",
										"reeElement.getVideoId() = "
												+ treeElement.getVideoId());
								if (DataSetVadio.hasDownloadInfo(treeElement
										.getVideoId())) {
									MyToast.show(context, "已添加至下载列表", 0);
								} else {
									// Connectivity is checked before the network type, so nothing
									// is queued and no warning appears while offline.
									if (!Utils.isNetConnected(context)) {
										MyToast.show(context,
												R.string.no_net_work_message, 0);
									} else {
										// The type is compared with WIFI ignoring case; any other
										// reported type goes down the warning path.
										if ("WIFI".equalsIgnoreCase(Utils
												.getNetworkType(context))
												|| isFirstWorning) {
											// AddVadioDownloadTask runs once per entry, so each
											// entry registers itself, signals or starts the
											// service, broadcasts and triggers a repaint on its
											// own.
											List<DownloadInfo> downloadInfoList = getDownloadChildList(treeElement);
											for (int i = 0; i < downloadInfoList
													.size(); i++) {
												DownloadInfo downloadInfo = downloadInfoList
														.get(i);
												AddVadioDownloadTask(
														downloadInfo
																.getVideoId(),
														downloadInfo
																.getChapterCourseId(),
														downloadInfo.getName(),
														downloadInfo
																.getChapterSize(),
														downloadInfo
																.getIntHandoutId(),
														downloadInfo
																.getHandoutURL(),
														downloadInfo
																.getSiteId(),
														downloadInfo
																.getParentSiteId(),
														downloadInfo
																.getSubjectId());
											}

										} else {
											// The flag is set before the user answers, so choosing
											// cancel in the dialog still suppresses the warning
											// for later requests.
											isFirstWorning = true;
											NetWorkWorningDialog dialog = new NetWorkWorningDialog(
													context, treeElement, true);
											dialog.show();
										}

									}

								}

							} else if (mFlag == 0) {
								// Playback: the intent carries the DownloadInfo list built from
								// the snapshot for this chapterCourseId, and the course id and the
								// live row list are stored in ExamApplication before the activity
								// starts; examidchapter is then set and the list repainted so this
								// row is highlighted.
								Intent intent = new Intent();
								intent.setClass(context,
										CCPlayChapterActivity.class);
								// The value passed as examSiteId is the chapterCourseId, which is
								// what getListDownloadInfo matches on.
								int examSiteId = treeElement.getChapterCourseId();
								ArrayList<DownloadInfo> downloadInfoList = getListDownloadInfo(examSiteId);
								intent.putParcelableArrayListExtra(
										"CCDownloadInfoList", downloadInfoList);
								ExamApplication.positionChapter = treeElement
										.getChapterCourseId();
								ExamApplication.treeElementChapter = treeElementList;
								context.startActivity(intent);
								ExamApplication.examidchapter = treeElement
										.getExamSiteId();
								notifyDataSetChanged();
							} else {
								// Any other mFlag value: the same kind of DownloadInfo list goes
								// out in a broadcast with action XuanKeReceiver instead of
								// starting an activity, and the highlight is updated the same way.
								Intent XuankeIntent = new Intent();
								int examSiteId = treeElement.getChapterCourseId();
								ArrayList<DownloadInfo> downloadInfoList = getListDownloadInfo(examSiteId);
								XuankeIntent.putParcelableArrayListExtra(
										"CCDownloadInfoList", downloadInfoList);
								Log.v("DownloadChapterService",
										"downloadInfoList.size() :: "
												+ downloadInfoList.size());
								ExamApplication.examidchapter = treeElement
										.getExamSiteId();
								notifyDataSetChanged();
								String treepath = treeElement.getExamSiteName();
								if (treeElement.getParent() != null) {
									treepath = treeElement.getParent()
											.getExamSiteName()
											+ ">"
											+ treepath;
									if (treeElement.getParent().getParent() != null) {
										treepath = treeElement.getParent()
												.getParent().getExamSiteName()
												+ ">" + treepath;
									}
								}
								XuankeIntent.setAction("XuanKeReceiver");
								context.sendBroadcast(XuankeIntent);
							}
						} else {
							// Handout download follows the same steps as video, keyed on the
							// lectureId string in DataSetHandout, queued through
							// AddHandoutDownloadTask and warned about through the dialog with
							// isVideo false.
							if (mFlag == 1) {

								if (DataSetHandout.hasDownloadInfo(treeElement
										.getLectureId() + "")) {
									MyToast.show(context, "已添加至下载列表", 0);
								} else {
									if (!Utils.isNetConnected(context)) {
										MyToast.show(context,
												R.string.no_net_work_message, 0);
									} else {
										if ("WIFI".equalsIgnoreCase(Utils
												.getNetworkType(context))
												|| isFirstWorning) {
											List<DownloadInfo> downloadInfoList = getDownloadChildList(treeElement);
											for (int i = 0; i < downloadInfoList
													.size(); i++) {
												DownloadInfo downloadInfo = downloadInfoList
														.get(i);
												AddHandoutDownloadTask(
														downloadInfo
																.getVideoId(),
														downloadInfo
																.getChapterCourseId(),
														downloadInfo.getName(),
														downloadInfo
																.getChapterSize(),
														downloadInfo
																.getIntHandoutId(),
														downloadInfo
																.getHandoutURL(),
														downloadInfo
																.getSiteId(),
														downloadInfo
																.getParentSiteId(),
														downloadInfo
																.getSubjectId());

											}
										} else {
											isFirstWorning = true;
											NetWorkWorningDialog dialog = new NetWorkWorningDialog(
													context, treeElement, false);
											dialog.show();
										}
									}

								}

							} else {
								// Handout viewing for every mFlag other than 1: highlight through
								// examidchapter1, then open ChapterWebViewActivity with the list
								// from getListDownloadInfo1, the site id as a string and hasChild,
								// which is true for any non-null child list, even an empty one;
								// the result request uses code 546.
								ExamApplication.examidchapter1 = treeElement
										.getExamSiteId();
								notifyDataSetChanged();
								Intent intent = new Intent(context,
										ChapterWebViewActivity.class);
								// The lectureId goes to getListDownloadInfo1, which matches on
								// lectureId.
								int examSiteId = treeElement.getLectureId();
								ArrayList<DownloadInfo> downloadInfoList = getListDownloadInfo1(examSiteId);
								intent.putParcelableArrayListExtra(
										"CCDownloadInfoList", downloadInfoList);
								intent.putExtra("siteId", treeElement
										.getExamSiteId() + "");
								intent.putExtra("hasChild", treeElement
										.getChildList() == null ? false : true);
								context.startActivityForResult(intent, 546);
								context.overridePendingTransition(
										R.anim.animation_right_in,
										R.anim.animation);
							}
						}

					}
				}

			}
		});

		// Runs after the row is laid out, so child views report real heights. IvLine2's length is
		// computed once per element and cached in TreeElementInfo, with -1 meaning not yet
		// computed: the estimated row height minus 22dp and the icon height. Example at 2 pixels
		// per dp: 100 + quantity 30 + caption 40 + progress bar 8 = 178, minus 44 and an icon of
		// 48, gives 86 pixels.
		holder.framControl.post(new Runnable() {

			@Override
			public void run() {
				int height = 0;
				// Once cached, the stored value is reused, so later changes to text or visibility
				// in the row leave the line length as it was.
				if (treeElement.getHeight() == -1) {
					height = getHeight() - Utils.dip2px(context, 22)
							- holder.icon.getHeight();
					treeElement.setHeight(height);
				} else {
					height = treeElement.getHeight();
				}
				ViewGroup.LayoutParams params = holder.IvLine2
						.getLayoutParams();
				params.height = height;
				holder.IvLine2.setLayoutParams(params);
			}

			// Row height estimate: a fixed 50dp plus caption and quantity, plus the tag only when
			// VISIBLE and the progress bar whenever it is not GONE, so an INVISIBLE bar still
			// counts.
			private int getHeight() {
				int x = Utils.dip2px(context, 50) + holder.quantity.getHeight()
						+ holder.caption.getHeight();
				if (holder.tvTag.getVisibility() == View.VISIBLE) {
					x += holder.tvTag.getHeight();
				}
				if (holder.progressBar.getVisibility() != View.GONE) {
					x += holder.progressBar.getHeight();
				}

				return x;
			}

		});

		// Final download-mode overrides: no progress bar, the action button hidden for rows not
		// uploaded, and the quantity text replaced by 未上线 or by the size text.
		if (mFlag == 1) {
			holder.progressBar.setVisibility(View.GONE);

			if (treeElement.getIsUpload() == 0) {
				holder.tvPractice.setVisibility(View.GONE);
				holder.quantity.setText("未上线");
			} else {
				holder.tvPractice.setVisibility(View.VISIBLE);
				if (isVedio) {
					// chapterSize is multiplied by 1024.0 and formatted with byteToM and an M
					// suffix for video, or byteToKb and a K suffix for handouts.
					holder.quantity.setText(ParamsUtil
							.byteToM(treeElement.getChapterSize() * 1024.0)
							+ " M");
				} else {
					holder.quantity.setText(ParamsUtil
							.byteToKb(treeElement.getChapterSize() * 1024.0)
							+ " K");
				}

			}
		}

		return convertView;
	}

	/**
	 * Builds the DownloadInfo list handed to the handout viewer. It walks the snapshot one
	 * top-level row at a time, adding the row, its children and grandchildren in pre-order, and
	 * stops after the first group holding a row whose lectureId equals the argument. The list is
	 * cleared at the start of each group, so the result is that whole group; with no match it is
	 * the last group, and an empty snapshot gives an empty list. Example: groups A(A1, A2) and
	 * B(B1) with the id on A2 give [A, A1, A2].
	 */
	protected ArrayList<DownloadInfo> getListDownloadInfo1(int examSiteId) {
		ArrayList<DownloadInfo> downloadInfoList = new ArrayList<DownloadInfo>();
		DownloadInfo downloadInfo0 = new DownloadInfo();
		DownloadInfo downloadInfo1;
		DownloadInfo downloadInfo2;
		boolean isHasList = false;

		for (int m0 = 0; m0 < treeElementList0.size(); m0++) {
			downloadInfoList.clear();
			if (examSiteId == treeElementList0.get(m0).getLectureId()) {
				isHasList = true;
			}
			// Each entry carries the top site id from getParentSiteId and the subject id from
			// ExamApplication.getSubjectID().
			downloadInfo0 = new DownloadInfo(
					treeElementList0.get(m0).getVideoId(),
					treeElementList0.get(m0).getChapterCourseId(),
					treeElementList0.get(m0).getLectureId(),
					treeElementList0.get(m0).getLectureURL(),
					treeElementList0.get(m0).getExamSiteName(), treeElementList0
							.get(m0).getExamSiteId(),
					getParentSiteId(treeElementList0.get(m0)),
					ExamApplication.getSubjectID());
			downloadInfoList.add(downloadInfo0);
			List<TreeElementInfo> treeElementList1 = treeElementList0.get(m0)
					.getChildList();
			if (treeElementList1 != null
					&& (treeElementList1.size() != 0)) {
				for (int m1 = 0; m1 < treeElementList1.size(); m1++) {
					if (examSiteId == treeElementList1.get(m1).getLectureId()) {
						isHasList = true;
					}
					downloadInfo1 = new DownloadInfo(treeElementList1.get(m1)
							.getVideoId(),
							treeElementList1.get(m1).getChapterCourseId(),
							treeElementList1.get(m1).getLectureId(),
							treeElementList1.get(m1).getLectureURL(),
							treeElementList1.get(m1).getExamSiteName(),
							treeElementList1.get(m1).getExamSiteId(),
							getParentSiteId(treeElementList1.get(m1)),
							ExamApplication.getSubjectID());
					downloadInfoList.add(downloadInfo1);
					List<TreeElementInfo> treeElementList2 = treeElementList1
							.get(m1).getChildList();
					if (treeElementList2 != null
							&& (treeElementList2.size() != 0)) {
						for (int m2 = 0; m2 < treeElementList2.size(); m2++) {
							if (examSiteId == treeElementList2.get(m2)
									.getLectureId()) {
								isHasList = true;
							}

							downloadInfo2 = new DownloadInfo(
									treeElementList2.get(m2).getVideoId(),
									treeElementList2.get(m2)
											.getChapterCourseId(),
									treeElementList2.get(m2).getLectureId(),
									treeElementList2.get(m2).getLectureURL(),
									treeElementList2.get(m2).getExamSiteName(),
									treeElementList2.get(m2).getExamSiteId(),
									getParentSiteId(treeElementList2.get(m2)),
									ExamApplication.getSubjectID());
							downloadInfoList.add(downloadInfo2);
						}
					}
				}
			}
			// The break comes after the whole group has been collected, so rows after the match in
			// the same group are kept.
			if (isHasList) {
				break;
			}

		}

		return downloadInfoList;
	}

	/**
	 * Builds the playback list for a chapterCourseId from the snapshot. When the first match is a
	 * top-level guide row, that row alone is returned. Otherwise entries are collected in
	 * pre-order from the first matching row to the end of its top-level group; the scan stops at
	 * the next top-level row that does not match, and no match gives an empty list. Example:
	 * A(A1(A1a, A1b), A2), B with the id on A1b gives A1b, then A2 and its children.
	 */
	protected ArrayList<DownloadInfo> getListDownloadInfo(int examSiteId) {
		ArrayList<DownloadInfo> downloadInfoList = new ArrayList<DownloadInfo>();
		DownloadInfo downloadInfo0 = new DownloadInfo();
		DownloadInfo downloadInfo1;
		DownloadInfo downloadInfo2;
		boolean isHasList = false;
		for (int m0 = 0; m0 < treeElementList0.size(); m0++) {
			if (examSiteId == treeElementList0.get(m0).getChapterCourseId()) {
				if (treeElementList0.get(m0).getIsGuide() == 1) {
					// a guide entry is returned on its own
					downloadInfo0 = new DownloadInfo(treeElementList0.get(m0)
							.getVideoId(), treeElementList0.get(m0)
							.getChapterCourseId(), treeElementList0.get(m0)
							.getLectureId(), treeElementList0.get(m0)
							.getLectureURL(), treeElementList0.get(m0)
							.getExamSiteName(), treeElementList0.get(m0)
							.getExamSiteId(), getParentSiteId(treeElementList0.get(m0)),
							ExamApplication.getSubjectID());
					downloadInfoList.add(downloadInfo0);
					return downloadInfoList;
				}
				isHasList = true;

			} else {
				if (isHasList) {
					break;
				}

			}
			// A top-level row is added only when it matches; a non-matching one after a match has
			// already ended the scan above.
			if (isHasList) {
				downloadInfo0 = new DownloadInfo(treeElementList0.get(m0)
						.getVideoId(), treeElementList0.get(m0)
						.getChapterCourseId(), treeElementList0.get(m0)
						.getLectureId(), treeElementList0.get(m0)
						.getLectureURL(), treeElementList0.get(m0)
						.getExamSiteName(), treeElementList0.get(m0)
						.getExamSiteId(), getParentSiteId(treeElementList0.get(m0)),
						ExamApplication.getSubjectID());
				downloadInfoList.add(downloadInfo0);
			}
			List<TreeElementInfo> treeElementList1 = treeElementList0.get(m0)
					.getChildList();
			if (treeElementList1 != null
					&& (treeElementList1.size() != 0)) {
				for (int m1 = 0; m1 < treeElementList1.size(); m1++) {
					if (examSiteId == treeElementList1.get(m1)
							.getChapterCourseId()) {
						isHasList = true;
					}
					downloadInfo1 = new DownloadInfo(treeElementList1.get(m1)
							.getVideoId(),
							treeElementList1.get(m1).getChapterCourseId(),
							treeElementList1.get(m1).getLectureId(),
							treeElementList1.get(m1).getLectureURL(),
							treeElementList1.get(m1).getExamSiteName(),
							treeElementList1.get(m1).getExamSiteId(),
							getParentSiteId(treeElementList1.get(m1)),
							ExamApplication.getSubjectID());
					// Child and grandchild entries are built for every row but added only once a
					// match has been seen, which is how rows before the match are skipped.
					if (isHasList) {
						downloadInfoList.add(downloadInfo1);
					}
					List<TreeElementInfo> treeElementList2 = treeElementList1
							.get(m1).getChildList();
					if (treeElementList2 != null
							&& (treeElementList2.size() != 0)) {
						for (int m2 = 0; m2 < treeElementList2.size(); m2++) {
							if (examSiteId == treeElementList2.get(m2)
									.getChapterCourseId()) {
								isHasList = true;
							}

							downloadInfo2 = new DownloadInfo(
									treeElementList2.get(m2).getVideoId(),
									treeElementList2.get(m2)
											.getChapterCourseId(),
									treeElementList2.get(m2).getLectureId(),
									treeElementList2.get(m2).getLectureURL(),
									treeElementList2.get(m2).getExamSiteName(),
									treeElementList2.get(m2).getExamSiteId(),
									getParentSiteId(treeElementList2.get(m2)),
									ExamApplication.getSubjectID());
							if (isHasList) {
								downloadInfoList.add(downloadInfo2);
							}
						}
					}
				}
			}

		}
		return downloadInfoList;
	}

	/**
	 * Lists what one download request queues: the row itself, then, unless it is a guide row, each
	 * child whose isUpload is not 0 followed by that child's own children whose isUpload is not 0.
	 * A child with isUpload 0 is skipped together with all its children, and nothing below
	 * grandchildren is visited. Example: row R with children C1 (isUpload 0, child D) and C2
	 * (uploaded, uploaded child E) gives [R, C2, E].
	 */
	protected ArrayList<DownloadInfo> getDownloadChildList(
			TreeElementInfo treeElementInfo) {
		ArrayList<DownloadInfo> downloadInfoList = new ArrayList<DownloadInfo>();

		DownloadInfo downloadInfo = new DownloadInfo();
		downloadInfo.setVideoId(treeElementInfo.getVideoId());
		downloadInfo.setChapterCourseId(treeElementInfo.getChapterCourseId());
		downloadInfo.setName(treeElementInfo.getExamSiteName());
		downloadInfo.setChapterSize(treeElementInfo.getChapterSize());
		downloadInfo.setHandoutId(treeElementInfo.getLectureId());
		downloadInfo.setHandoutURL(treeElementInfo.getLectureURL());
		downloadInfo.setSiteId(treeElementInfo.getExamSiteId());
		downloadInfo.setParentSiteId(getParentSiteId(treeElementInfo));
		downloadInfo.setSubjectId(ExamApplication.getAccountInfo().subjectId);

		downloadInfoList.add(downloadInfo);
		// A guide row is queued alone, without its children.
		if (treeElementInfo.getIsGuide() == 1) {
			return downloadInfoList;
		}
		List<TreeElementInfo> treeElementList1 = treeElementInfo.getChildList();

		Log.v("ChapterTreeViewAdapter", "treeElementList1 :: "
				+ treeElementList1);
		if (treeElementList1 == null) {
			return downloadInfoList;
		}
		Log.v("ChapterTreeViewAdapter",
				"treeElementList1 :: " + treeElementList1.size());

		// construct tree data list
		for (int i = 0; i < treeElementList1.size(); i++) {
			DownloadInfo downloadInfo1 = new DownloadInfo();
			TreeElementInfo treeElementInfo1 = treeElementList1.get(i);
			if (treeElementInfo1.getIsUpload() != 0) {
				downloadInfo1.setVideoId(treeElementInfo1.getVideoId());
				downloadInfo1.setChapterCourseId(treeElementInfo1
						.getChapterCourseId());
				downloadInfo1.setName(treeElementInfo1.getExamSiteName());
				downloadInfo1.setChapterSize(treeElementInfo1.getChapterSize());
				downloadInfo1.setHandoutId(treeElementInfo1.getLectureId());
				downloadInfo1.setHandoutURL(treeElementInfo1.getLectureURL());
				downloadInfo1.setSiteId(treeElementInfo1.getExamSiteId());
				downloadInfo1.setParentSiteId(getParentSiteId(treeElementInfo1));
				downloadInfo1
						.setSubjectId(ExamApplication.getAccountInfo().subjectId);
				downloadInfoList.add(downloadInfo1);

				List<TreeElementInfo> treeElementList2 = treeElementInfo1
						.getChildList();
				Log.v("ChapterTreeViewAdapter", "treeElementList2 :: "
						+ treeElementList2);
				if (treeElementList2 != null) {
					for (int j = 0; j < treeElementList2.size(); j++) {
						DownloadInfo downloadInfo2 = new DownloadInfo();
						TreeElementInfo treeElementInfo2 = treeElementList2
								.get(j);
						if (treeElementInfo2.getIsUpload() != 0) {
							downloadInfo2.setVideoId(treeElementInfo2
									.getVideoId());
							downloadInfo2.setChapterCourseId(treeElementInfo2
									.getChapterCourseId());
							downloadInfo2.setName(treeElementInfo2
									.getExamSiteName());
							downloadInfo2.setChapterSize(treeElementInfo2
									.getChapterSize());
							downloadInfo2.setHandoutId(treeElementInfo2
									.getLectureId());
							downloadInfo2
									.setHandoutURL(treeElementInfo2.getLectureURL());
							downloadInfo2.setSiteId(treeElementInfo2
									.getExamSiteId());
							downloadInfo2
									.setParentSiteId(getParentSiteId(treeElementInfo2));
							downloadInfo2
									.setSubjectId(ExamApplication.getAccountInfo().subjectId);
							downloadInfoList.add(downloadInfo2);
						}
					}
				}
			}
		}

		Log.v("ChapterTreeViewAdapter",
				"downloadInfoList :: " + downloadInfoList.size());
		return downloadInfoList;
	}

	/**
	 * Returns the ExamSiteId of the highest ancestor within two steps: the row's own id when it
	 * has no parent, the parent's when the parent has none, otherwise the grandparent's; it never
	 * looks further up. Example: a section under a chapter under a root returns the root's id.
	 */
	private int getParentSiteId(TreeElementInfo treeElementInfo) {
		int parentSiteId = 0;
		if (treeElementInfo.getParent() == null) {
			parentSiteId = treeElementInfo.getExamSiteId();
		} else if (treeElementInfo.getParent().getParent() == null) {
			parentSiteId = treeElementInfo.getParent().getExamSiteId();
		} else {
			parentSiteId = treeElementInfo.getParent().getParent()
					.getExamSiteId();
		}
		return parentSiteId;
	}

	/**
	 * Toggles the row at position in the visible list; a position at or beyond size() is ignored.
	 * Collapsing removes the contiguous run of following rows whose level is greater than this
	 * row's, which takes out open grandchildren as well. Expanding inserts the direct children
	 * after the row with level one higher and expanded false, so a re-expanded branch always opens
	 * one level deep. Either way the stored positions after the row are rewritten to the new
	 * indices and the list is refreshed.
	 */
	public void notifyExapanded(int position) {
		if (treeElementList.size() > position) {
			if (treeElementList.get(position).isExpanded() == true) {
				treeElementList.get(position).setExpanded(false);
				TreeElementInfo element = treeElementList.get(position);
				ArrayList<TreeElementInfo> temp = new ArrayList<TreeElementInfo>();
				// Example: rows [A L1 expanded, A1 L2, A2 L2, B L1]; collapsing A at 0 collects A1
				// and A2, stops at B, and B's position becomes 1.
				for (int i = position + 1; i < treeElementList.size()
						&& element.getLevel() < treeElementList.get(i)
								.getLevel(); i++) {
					temp.add(treeElementList.get(i));
				}
				treeElementList.removeAll(temp);
				for (int i = position + 1; i < treeElementList.size(); i++) {
					treeElementList.get(i).setPosition(i);
				}
			} else {
				TreeElementInfo obj = treeElementList.get(position);
				obj.setExpanded(true);
				int level = obj.getLevel();
				int nextLevel = level + 1;
				// The cast needs getChildList() to return an ArrayList; the icon listener calls
				// this only for rows whose isHasChild() is true.
				ArrayList<TreeElementInfo> tempList = (ArrayList<TreeElementInfo>) obj
						.getChildList();
				for (int i = 0; i < tempList.size(); i++) {
					TreeElementInfo element = tempList.get(i);
					element.setLevel(nextLevel);
					element.setExpanded(false);
					// Example: expanding a level-1 row at position 2 with three children puts them
					// at 3, 4 and 5 with level 2, and every later row moves down by three.
					treeElementList.add(position + i + 1, element);
				}
				for (int i = position + 1; i < treeElementList.size(); i++) {
					treeElementList.get(i).setPosition(i);
				}
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Click handler for the expand icon and the row area. A childless row just toasts its name;
	 * otherwise expansion is toggled through the adapter. It reads the row by the position and the
	 * list reference captured at bind time, which is the adapter's treeElementList unless setList
	 * has replaced it since.
	 */
	public class TreeElementIconClickListener implements View.OnClickListener {
		private Context context;
		private int position;
		private List<TreeElementInfo> treeElementList;

		public TreeElementIconClickListener(Context mContext,
				List<TreeElementInfo> treeElementList, int position) {
			context = mContext;
			this.treeElementList = treeElementList;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (treeElementList.get(position).isHasChild() == false) {
				MyToast.show(context, treeElementList.get(position)
						.getExamSiteName(), 0);
			} else {
				notifyExapanded(position);
			}
		}
	}

	@Override
	public int getCount() {
		// Counts visible rows only, so the count changes with each expand or collapse.
		return treeElementList.size();
	}

	/**
	 * getItem returns the position boxed as an Integer rather than the TreeElementInfo, and
	 * getItemId likewise returns the position.
	 */
	@Override
	public Object getItem(int arg0) {
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	public void setChapterBinder(DownloadChapterService.DownloadBinder binder) {
		chapterBinder = binder;
	}

	public void setHandoutBinder(DownloadHandoutService.DownloadBinder binder) {
		handoutBinder = binder;
	}

	/**
	 * Queues one video download: registers a DownloadInfo in DataSetVadio with a progress text of
	 * zero over the full size and the current time, then broadcasts chapter.service.downloading
	 * when a binder is set, isStop() is false and getDownloadStatus() is 200, or else starts
	 * DownloadChapterService with the videoId. Finally it broadcasts chapter.chapter.start with
	 * flag 0 and repaints.
	 */
	public void AddVadioDownloadTask(String videoId, int chapterCourseId,
			String name, float chapterSize, int handId, String handoutURL,
			int siteId, int parentSiteId, int subjectId) {

		// Progress text joins byteToM of 0 and byteToM of chapterSize times 1024.0 as "<done> M /
		// <total> M".
		String progressText = ParamsUtil.byteToM(0.0).concat(" M / ")
				.concat(ParamsUtil.byteToM(chapterSize * 1024.0).concat(" M"));

		// The entry is registered before the service is signalled, and the repaint at the end
		// finds it through hasDownloadInfo, so the row shows the in-progress icon and a second tap
		// only toasts.
		DataSetVadio.addDownloadInfo(new DownloadInfo(videoId, 0, progressText,
				100, name, chapterCourseId, handId, handoutURL, siteId,
				chapterSize, parentSiteId, subjectId, new Date().getTime()));

		Log.v("DownloadChapterService", "handoutBinder = " + handoutBinder
				+ " ,chapterSize = " + chapterSize + ",progressText = "
				+ progressText + " ,handoutId = " + handId
				+ ",handoutURL = " + handoutURL + " , ParentSiteId :: "
				+ parentSiteId + " ,subjectId :: " + subjectId);
		if (chapterBinder != null && !chapterBinder.isStop()
				&& chapterBinder.getDownloadStatus() == 200) {
			Intent intent = new Intent("chapter.service.downloading");
			context.sendBroadcast(intent);
		} else {
			Intent service = new Intent(context, DownloadChapterService.class);// 通知开启服务
			service.putExtra("videoId", videoId);
			context.startService(service);
		}

		Intent intent = new Intent("chapter.chapter.start");
		intent.putExtra("flag", 0);
		context.sendBroadcast(intent);
		notifyDataSetChanged();
	}

	/**
	 * Handout counterpart: K units, DataSetHandout, the handout binder, DownloadHandoutService
	 * started with the handoutId as a string and the download URL, and flag 1 on the
	 * chapter.chapter.start broadcast.
	 */
	protected void AddHandoutDownloadTask(String videoId, int chapterCourseId,
			String name, float chapterSize, int handoutId, String handoutURL,
			int siteId, int parentSiteId, int subjectId) {
		String progressText = ParamsUtil.byteToKb(0.0).concat(" K / ")
				.concat(ParamsUtil.byteToKb(chapterSize * 1024.0).concat(" K"));
		// 讲义下载
		DataSetHandout.addDownloadInfo(new DownloadInfo(videoId, 0,
				progressText, 100, name, chapterCourseId, handoutId, handoutURL,
				siteId, chapterSize, parentSiteId, subjectId,
				new Date().getTime()));
		Log.v("DownloadChapterService", "handoutBinder = " + handoutBinder
				+ " ,chapterSize = " + chapterSize + ",progressText = "
				+ progressText + " ,handoutId = " + handoutId
				+ ",handoutURL = " + handoutURL + " , ParentSiteId :: "
				+ parentSiteId + " ,subjectId :: " + subjectId);
		if (handoutBinder != null && !handoutBinder.isStop()
				&& handoutBinder.getDownloadStatus() == 200) {
			Intent intent = new Intent("handout.service.downloading");
			context.sendBroadcast(intent);
		} else {

			Intent service = new Intent(context, DownloadHandoutService.class);
			service.putExtra("handoutId", handoutId + "");
			service.putExtra("downloadUrl", handoutURL);
			context.startService(service);
		}

		Intent intent = new Intent("chapter.chapter.start");
		intent.putExtra("flag", 1);
		context.sendBroadcast(intent);

		notifyDataSetChanged();
	}

	/**
	 * Full-screen confirmation shown before the first download on a non-WIFI connection; it keeps
	 * the row and the video flag so its continue button queues exactly what the action button
	 * would have.
	 */
	class NetWorkWorningDialog extends Dialog implements View.OnClickListener {
		Activity content;
		TextView tvNegative, tvPositive;
		TreeElementInfo treeElementInfo;
		boolean isVideo;

		public NetWorkWorningDialog(Activity context,
				TreeElementInfo treeElementInfo, boolean isVideo) {
			super(context, R.style.upgrade_dialog);
			// requestWindowFeature is called before setContentView, the order Dialog requires for
			// window features.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			setContentView(R.layout.view_cancel_dialog);
			((TextView) findViewById(R.id.text_title))
					.setText("您正在使用移动应用网络，继续使用会产生流量费用。还要继续吗？");
			((TextView) findViewById(R.id.text_tixing)).setVisibility(View.VISIBLE);
			// Touching outside does not close it; only one of the two buttons does.
			setCanceledOnTouchOutside(false);
			content = context;
			this.treeElementInfo = treeElementInfo;
			this.isVideo = isVideo;
			findViewById();
		}

		/**
		 * Not Dialog.findViewById(int), which it calls: this helper binds and labels the two
		 * buttons. btn_negative gets the continue label and btn_positive the cancel label, and
		 * onClick follows that mapping.
		 */
		private void findViewById() {
			tvNegative = (TextView) findViewById(R.id.btn_negative);
			tvPositive = (TextView) findViewById(R.id.btn_positive);
			tvNegative.setOnClickListener(this);
			tvPositive.setOnClickListener(this);
			tvNegative.setText("继续下载");
			tvPositive.setText("取消");
		}

		@Override
		public void onClick(View v) {
			// btn_negative dismisses and queues the row and its uploaded descendants from
			// getDownloadChildList, as video or handout downloads by isVideo; btn_positive only
			// dismisses. isFirstWorning was set when the dialog opened, so either choice keeps the
			// warning from reappearing.
			switch (v.getId()) {
			case R.id.btn_negative:

				dismiss();
				Log.v("NetWorkWorningDialog", "isVideo:: " + isVideo);
				if (isVideo) {
					Log.v("NetWorkWorningDialog", "isVideo");
					List<DownloadInfo> downloadInfoList = getDownloadChildList(treeElementInfo);
					for (int i = 0; i < downloadInfoList.size(); i++) {
						DownloadInfo downloadInfo = downloadInfoList.get(i);
						AddVadioDownloadTask(downloadInfo.getVideoId(),
								downloadInfo.getChapterCourseId(),
								downloadInfo.getName(),
								downloadInfo.getChapterSize(),
								downloadInfo.getIntHandoutId(),
								downloadInfo.getHandoutURL(),
								downloadInfo.getSiteId(),
								downloadInfo.getParentSiteId(),
								downloadInfo.getSubjectId());
					}
				} else {
					List<DownloadInfo> downloadInfoList = getDownloadChildList(treeElementInfo);
					for (int i = 0; i < downloadInfoList.size(); i++) {
						DownloadInfo downloadInfo = downloadInfoList.get(i);
						AddHandoutDownloadTask(downloadInfo.getVideoId(),
								downloadInfo.getChapterCourseId(),
								downloadInfo.getName(),
								downloadInfo.getChapterSize(),
								downloadInfo.getIntHandoutId(),
								downloadInfo.getHandoutURL(),
								downloadInfo.getSiteId(),
								downloadInfo.getParentSiteId(),
								downloadInfo.getSubjectId());
					}
				}
				break;
			case R.id.btn_positive:
				dismiss();
				break;
			}
		}
	}
}
