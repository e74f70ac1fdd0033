/*
 * Backs a list view that shows a chapter tree of video or handout entries, either for buying and
 * viewing or for downloading, as chosen by mFlag. The visible rows live in treeElementList, a flat
 * list. Expanding or collapsing a row edits that list in place and renumbers each element's stored
 * position, and the click listeners later use that position as their index. getView draws each row
 * from its buy state, upload flag, guide flag and the download state kept in DataSetVadio or
 * DataSetHandout. Taps queue downloads through the download services, open a player or web view,
 * or start payment. The lookups for those screens walk treeElementList0, a snapshot taken when the
 * list is set.
 */
package com.solvito.tiku.chapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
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

public class ChapterBuyTreeViewAdapter1 extends BaseAdapter{
	private LayoutInflater mInflater;

	/**
	 * Rows currently shown, in display order. This is the caller's own list object, not a copy, so
	 * expanding and collapsing rows also changes the caller's list.
	 */
	private List<TreeElementInfo> treeElementList;
	/**
	 * Snapshot of the list as it was when set, holding the same element objects. notifyExapanded
	 * never touches it, so the download-info lookups see only the original top entries and reach
	 * deeper entries through their child lists.
	 */
	private List<TreeElementInfo> treeElementList0;
	/**
	 * Kept as an Activity because the click handlers need startActivityForResult and
	 * overridePendingTransition.
	 */
	private Activity context;
	/**
	 * Set the first time a download is requested off WIFI. The shown code never clears it, so
	 * every later request from this adapter queues at once without the mobile-data warning.
	 */
	private boolean isFirstWorning;
	// icons
	private int img_leaf;
	/**
	 * Drawable ids filled by resetMode. The gray variants are used for rows whose upload flag is
	 * not 1.
	 */
	private int img_collapse_first;
	private int img_expand_first;
	private int img_collapse_second;
	private int img_expand_second;
	private int img_leaf_gray;
	private int img_collapse_first_gray;
	private int img_expand_first_gray;
	private int img_collapse_second_gray;
	private int img_expand_second_gray;
	private int mFlag;// 0:各模块（都有购买过程）;1:下载
	/**
	 * True selects video data, keyed by videoId in DataSetVadio. False selects handout data, keyed
	 * by lectureId turned into a string in DataSetHandout.
	 */
	private boolean isVedio = true;//是否是视频
	/**
	 * Both binders are supplied through the setters. While a binder is null, each queued download
	 * starts its service instead of broadcasting to a running one.
	 */
	private DownloadChapterService.DownloadBinder chapterBinder;
	private DownloadHandoutService.DownloadBinder handoutBinder;
	protected Bundle bundle;
	/**
	 * 
	 * @param context
	 * @param viewResourceId
	 * @param mList
	 * @param bDownload 为0是非下载页面，1为下载页面
	 * @param type 是为视频页面
	 */
	public ChapterBuyTreeViewAdapter1(Activity context, int viewResourceId,
			List<TreeElementInfo> mList, int bDownload,boolean type )
	 {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		treeElementList = mList;
		// References are copied one by one into a fresh list, so later inserts and removals in
		// treeElementList leave the snapshot's order and size unchanged.
		treeElementList0 = new ArrayList<TreeElementInfo>();
		for (int i = 0; i < treeElementList.size(); i++) {
			treeElementList0.add(treeElementList.get(i));
		}
		mFlag = bDownload;
		isVedio = type;
		// resetMode must run before the first getView so the icon ids are set. setData then copies
		// the buy state down the tree.
		resetMode();
		setData();
	}

	/**
	 * Replaces the rows and modes exactly as the constructor does, but triggers no redraw. The
	 * caller must call notifyDataSetChanged afterwards for the new rows to appear.
	 */
	public void setList(List<TreeElementInfo> mList, int bDownload,boolean type) {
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
	 * Copies each listed entry's BuyState onto its children and grandchildren, so deeper rows
	 * show, and are checked against, the same purchase state as their chapter. Only two levels
	 * below each listed entry are touched, and null child lists are skipped. Example: a chapter
	 * with BuyState -1 makes a child and that child's children report -1 too.
	 */
	private void setData()
	{
		for (int i = 0; i < treeElementList.size(); i++)        //设置左侧树形控件的子数据的购买状态
		{
			TreeElementInfo temp = treeElementList.get(i);
			if(temp.getChildList() != null)
			{
				for (int j = 0; j < temp.getChildList().size(); j++)
				{
					temp.getChildList().get(j).setBuyState(temp.BuyState);
					if(temp.getChildList().get(j).getChildList() != null)
					{
						for (int n = 0; n < temp.getChildList().get(j).getChildList().size(); n++)
						{
							temp.getChildList().get(j).getChildList().get(n).setBuyState(temp.BuyState);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Only assigns resource ids and loads nothing. It is safe to call again before a redraw.
	 */
	public void resetMode() {

		img_leaf = R.drawable.tree_indicator3;
		img_expand_first = R.drawable.tree_indicator1_expand;
		img_expand_second = R.drawable.tree_indicator2_expand;
		img_collapse_second = R.drawable.tree_indicator2_fold;
		img_collapse_first = R.drawable.tree_indicator1_fold;
		img_leaf_gray =R.drawable.tree_indicator1_none_gray;
		img_expand_first_gray = R.drawable.tree_indicator1_expand_gray;
		img_expand_second_gray = R.drawable.tree_indicator2_expand_gray;
		img_collapse_second_gray = R.drawable.tree_indicator2_fold_gray;
		img_collapse_first_gray = R.drawable.tree_indicator1_fold_gray;

	}

	/**
	 * Handles taps on a row's icon and on its frame. A leaf shows its name in a toast; a node with
	 * children is toggled through notifyExapanded. The index is the element's stored position, so
	 * it stays correct only while notifyExapanded keeps positions in step with list indexes.
	 */
	public class TreeElementIconClickListener implements View.OnClickListener {
		private Context context;
		private List<TreeElementInfo> treeElementList;
		private int position;

		public TreeElementIconClickListener(Context mContext,
				List<TreeElementInfo> treeElementList, int position) {
			this.context = mContext;
			this.treeElementList = treeElementList;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// The leaf check reads the list captured when the row was bound, while notifyExapanded
			// works on the adapter's current treeElementList.
			if (!treeElementList.get(position).isHasChild()) {
				MyToast.show(context, treeElementList.get(position)
						.getExamSiteName(), Toast.LENGTH_SHORT);
			} else {
				notifyExapanded(position);
			}
		}
	}

	/**
	 * Caches the row's child views in the convertView tag so recycled rows skip findViewById. A
	 * recycled row keeps whatever the previous row set, so each bind has to reset what it changes.
	 */
	class ViewHolder {
		private TextView caption; 
		private ImageView icon;  
		private ImageView IvLine1;
		private ImageView IvLine2;
		private TextView Line3;
		private TextView Line4;
		private TextView tvPractice;
		private TextView quantity;
		private View framControl;
		private Button tvBuy;
		private TextView tvTag;
	}

	/**
	 * Binds one row in stages whose order matters, because a later stage can overwrite an earlier
	 * one. The stages are: practice-button icon by mode, connector lines, arrow icon, quantity
	 * text, buy info and button state by site level, caption color, row highlight, click handlers,
	 * a posted height fix for the vertical line, and finally the download-mode override of
	 * visibility and quantity text.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_chapterbuy_item, null);
			holder = new ViewHolder();
			holder.caption = (TextView) convertView.findViewById(R.id.caption);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.IvLine1 = (ImageView) convertView.findViewById(R.id.line1);
			holder.IvLine2 = (ImageView) convertView.findViewById(R.id.line2);
			
			holder.Line3 = (TextView) convertView.findViewById(R.id.line3);
			holder.Line4 = (TextView) convertView.findViewById(R.id.line4);
		
			
			holder.tvPractice = (TextView) convertView.findViewById(R.id.btn_practice);
			holder.quantity = (TextView) convertView.findViewById(R.id.quantity);
			holder.framControl=convertView.findViewById(R.id.fram_control);
			holder.tvBuy = (Button) convertView.findViewById(R.id.btn_buy);
			holder.tvTag = (TextView) convertView.findViewById(R.id.sync_item_tag);

			convertView.setTag(holder);
		} 
		else 
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		final TreeElementInfo treeElement = treeElementList.get(position);

			
		// Line backgrounds are reset on every bind, since a recycled view may come from any row.
		holder.IvLine1.setBackgroundResource(R.color.yj_linebg_light);
		holder.IvLine2.setBackgroundResource(R.color.yj_linebg_light);
		holder.Line3.setBackgroundResource(R.color.yj_linebg_light);
		holder.Line4.setBackgroundResource(R.color.yj_linebg_light);
		
		
		
		// 下载状态
		if (mFlag == 1) { 

			// In download mode the practice button reflects download progress. A stored state of
			// 400 gives the plain 已下载 label with the button disabled. An entry already in the
			// download set gets the in-progress icon, and any other entry gets the download icon.
			// The per-buy-state branches further down repeat this same choice.
			Drawable drawable = null;

			if (isVedio)
			{ 
				if (DataSetVadio.getDownloadStateById(treeElement.getVideoId()) == 400)
				{
					Log.v("ChapterTreeViewAdapter", "treeElement.getVideoId() 已下载= " + treeElement.getVideoId());
					
					holder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
					holder.tvPractice.setText("已下载");
					holder.tvPractice.setEnabled(false);

				} 
				else 
				{
					if (!DataSetVadio.hasDownloadInfo(treeElement.getVideoId())) 
					{
						drawable = context.getResources().getDrawable(R.drawable.chapter_download);
						Log.v("ChapterTreeViewAdapter", "未下载= " + treeElement.getVideoId());
					}
					else 
					{
						drawable = context.getResources().getDrawable(R.drawable.chapter_download_over);
						Log.v("ChapterTreeViewAdapter", "下载中= " + treeElement.getVideoId());
					}
					
					holder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
					holder.tvPractice.setText("");
					holder.tvPractice.setEnabled(true);
				}
			}
			else
			{
				// Handout rows look up the download set by the lecture id turned into a string,
				// whereas video rows use the video id.
				if (DataSetHandout.getDownloadStateById(String.valueOf(treeElement.getLectureId())) == 400) 
				{
					holder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
					holder.tvPractice.setText("已下载");
					holder.tvPractice.setEnabled(false);

				}
				else 
				{
					if (!DataSetHandout.hasDownloadInfo(String.valueOf(treeElement.getLectureId())))
					{
						drawable = context.getResources().getDrawable(R.drawable.chapter_download);
					}
					else
					{
						drawable = context.getResources().getDrawable(R.drawable.chapter_download_over);
					}
					holder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
					holder.tvPractice.setText("");
					holder.tvPractice.setEnabled(true);
				}
			}
			
		} 
		else 
		{   
			//购买状态
			if (isVedio) 
			{ 
				// Outside download mode the icon signals playability. A local copy (state 400) is
				// checked first, then BuyState 1 gives the play icon and anything else the
				// disabled one. Only the icon is set here.
				Drawable drawable = null;
				if (DataSetVadio.getDownloadStateById(treeElement.getVideoId()) == 400)//本地状态
				{
					drawable = context.getResources().getDrawable(R.drawable.chapter_play_local);	
				} 
				else 
				{
					if(treeElement.getBuyState() == 1)//表示已支付
					{
						drawable = context.getResources().getDrawable(R.drawable.chapter_play);
					}
					else
					{
						drawable = context.getResources().getDrawable(R.drawable.chapter_play_disable);
					}
				}

				holder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
			}
			else
			{
				Drawable drawable = null;
				if (DataSetHandout.getDownloadStateById(String.valueOf(treeElement.getLectureId())) == 400) 
				{
					drawable = context.getResources().getDrawable(R.drawable.chapter_look_over);

				} 
				else 
				{
					if(treeElement.getBuyState() == 1)//表示已支付
					{
						drawable = context.getResources().getDrawable(R.drawable.chapter_look);
					}
					else
					{
						drawable = context.getResources().getDrawable(R.drawable.chapter_look_disable);
					}
				}
				
				holder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
			}
		}
		
		//显示练题按钮
		if (mFlag == 1) {
			// This visibility is provisional. The site-level branches below and the final
			// download-mode block may change it.
			holder.tvPractice.setVisibility(View.VISIBLE);
		} 
		else 
		{
			holder.tvPractice.setVisibility(View.GONE);
		}
		
		// nextNode stays null on the last row, and the connector logic treats that the same as a
		// following top-level row.
		TreeElementInfo nextNode = null;
		if(treeElementList.size()-1>position)
		{
			nextNode = treeElementList.get(position + 1);
		}
		
		//展开时布局
		if(treeElement.isExpanded()&&treeElement.SiteLevel==1)
		{
			// Connector lines for top-level rows: an expanded row starts the vertical line below
			// it (IvLine2 and Line3), while a collapsed one hides both and shows Line4.
			holder.IvLine1.setVisibility(View.INVISIBLE);
			holder.IvLine2.setVisibility(View.VISIBLE);
			holder.Line3.setVisibility(View.VISIBLE);
			holder.Line4.setVisibility(View.GONE);
		}
		//闭合时布局
		if(!treeElement.isExpanded()&&treeElement.SiteLevel==1)
		{
			holder.IvLine1.setVisibility(View.INVISIBLE);
			holder.IvLine2.setVisibility(View.INVISIBLE);
			holder.Line3.setVisibility(View.GONE);
			holder.Line4.setVisibility(View.VISIBLE);
		}
		//第二级
		if(treeElement.SiteLevel!=1)
		{
			// Rows below the top level draw the line through both halves.
			holder.IvLine1.setVisibility(View.VISIBLE);
			holder.IvLine2.setVisibility(View.VISIBLE);
			holder.Line3.setVisibility(View.VISIBLE);
			holder.Line4.setVisibility(View.GONE);
		}
		//第二级闭合且
		if(treeElement.SiteLevel!=1&&!treeElement.isExpanded()&&(nextNode==null||nextNode.SiteLevel==1))
		{
			// A collapsed sub-row followed by a top-level row, or by nothing, ends the branch: the
			// lower half is hidden and Line4 closes it. This block must come after the generic
			// sub-row block so that it overrides it.
			holder.IvLine1.setVisibility(View.VISIBLE);
			holder.IvLine2.setVisibility(View.INVISIBLE);
			holder.Line3.setVisibility(View.GONE);
			holder.Line4.setVisibility(View.VISIBLE);
		}	
		//展开按钮左侧箭头
		if (treeElement.getIsUpload() == 1) 
		{   
			// The colored icon set is used when the upload flag is 1, the gray set otherwise.
			// Within each set, having children and being expanded choose expand or collapse art,
			// site level 1 picks the first-level art and any other level the second, and leaves
			// get the leaf icon.
			if (treeElement.isHasChild()) 
			{  
				if (treeElement.isExpanded()) 
				{
					if (treeElement.getSiteLevel() == 1) 
					{
						holder.icon.setImageResource(img_expand_first);
					} 
					else 
					{
						holder.icon.setImageResource(img_expand_second);
					}
				} 
				else 
				{
					if (treeElement.getSiteLevel() == 1) 
					{
						holder.icon.setImageResource(img_collapse_first);
					} 
					else 
					{
						holder.icon.setImageResource(img_collapse_second);
					}
				}
			} 
			else 
			{
				holder.icon.setImageResource(img_leaf);
			}
		} 
		else
		{
			if (treeElement.isHasChild())
			{
				if (treeElement.isExpanded()) 
				{
					if (treeElement.getSiteLevel() == 1) 
					{
						holder.icon.setImageResource(img_expand_first_gray);
					} 
					else 
					{
						holder.icon.setImageResource(img_expand_second_gray);
					}
				} 
				else
				{
					if (treeElement.getSiteLevel() == 1) 
					{
						holder.icon.setImageResource(img_collapse_first_gray);
					} 
					else 
					{
						holder.icon.setImageResource(img_collapse_second_gray);
					}
				}
			} 
			else 
			{
				holder.icon.setImageResource(img_leaf_gray);
			}
		}

		// Both the icon and the whole frame toggle the row. New listeners are made on each bind so
		// they capture this element's current stored position and the current list object.
		holder.icon.setOnClickListener(new TreeElementIconClickListener(context,
				treeElementList, treeElement.getPosition()));
		holder.framControl.setOnClickListener(new TreeElementIconClickListener(context,
				treeElementList, treeElement.getPosition()));

		// 练题数，学习人数
		int total = treeElement.getUserTotalQuestions();
		int totalLess = treeElement.getTotalQuestions();
		// Both counts are rounded to the nearest multiple of 60, because 60 / 2 adds 30 before
		// integer division. For example, 89 gives (89+30)/60 = 1 and 90 gives (90+30)/60 = 2.
		String strQuantity = String.format(
				context.getString(R.string.tv_quantity1),
				(total + 60 / 2) / 60, (totalLess + 60 / 2) / 60);
		// 显示学习人数信息
		if (treeElement.getSiteLevel() == 1 && treeElement.getIsGuide() == 1) {
			// Top-level guide rows show only the learner count. Other top-level rows append the
			// count after the question figures.
			strQuantity = treeElement.getLearncount() + "人在学";
		} 
		else if (treeElement.getSiteLevel() == 1) 
		{
			strQuantity += "            " + treeElement.getLearncount()
					+ "人在学";
		}
		
		// Handout rows replace the text with the raw, unrounded counts from tv_quantity2, which
		// discards the learner count. Handout leaves show nothing.
		if (!isVedio) 
		{
			strQuantity = String.format(
					context.getString(R.string.tv_quantity2), total, totalLess);
			if(!treeElement.isHasChild()){
				strQuantity ="";
			}
		}
		
		// A not-uploaded row shows 未上线, overriding every text chosen above.
		if (treeElement.getIsUpload() == 0)
		{
			strQuantity = "未上线";
		}
		
		holder.quantity.setText(strQuantity);

		holder.caption.setText(treeElement.getExamSiteName());  
			
		// Top-level rows carry the purchase controls. The buy button and expiry tag appear only
		// when the price is at least 0.0001, so a zero or negative price hides both.
		if(treeElement.getSiteLevel() == 1)  
		{ 
			if(treeElement.getChapterPrice()-0 < 0.0001)
			{
				holder.tvBuy.setVisibility(View.GONE);
				holder.tvTag.setVisibility(View.GONE);
			}
			else
			{
				holder.tvBuy.setVisibility(View.VISIBLE);
				holder.tvTag.setVisibility(View.VISIBLE);
			}
			
			String strExpaireDate = "有效期至："+treeElement.getExpireDate();
			
			// The expiry line is passed through Html.fromHtml so that an expired chapter (BuyState
			// -1) can carry a red 已过期 marker.
			if(treeElement.getBuyState() == -1)
			{
				strExpaireDate+="    <font color='red'>已过期</font>";
			}
			
			holder.tvTag.setText(Html.fromHtml(strExpaireDate));
			
			// Guide rows (isGuide 1) get their practice icon regardless of purchase, using the
			// same rules as the first stage. The visibility left by the earlier stages is kept.
			if (treeElement.getIsGuide() == 1) //导学标识isGuide为1.表示试听试做  
			{
				if (mFlag == 1) 
				{
					if (isVedio) 
					{ 
						Drawable drawable;
						if (DataSetVadio.getDownloadStateById(treeElement.getVideoId()) == 400)
						{
							Log.v("ChapterTreeViewAdapter", "treeElement.getVideoId() 已下载= " + treeElement.getVideoId());
							
							holder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
							holder.tvPractice.setText("已下载");
							holder.tvPractice.setEnabled(false);

						} 
						else 
						{
							if (!DataSetVadio.hasDownloadInfo(treeElement.getVideoId())) 
							{
								drawable = context.getResources().getDrawable(R.drawable.chapter_download);
								Log.v("ChapterTreeViewAdapter", "未下载= " + treeElement.getVideoId());
							}
							else 
							{
								drawable = context.getResources().getDrawable(R.drawable.chapter_download_over);
								Log.v("ChapterTreeViewAdapter", "下载中= " + treeElement.getVideoId());
							}
							
							holder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
							holder.tvPractice.setText("");
							holder.tvPractice.setEnabled(true);
						}
					}
					else
					{
						if (DataSetHandout.getDownloadStateById(String.valueOf(treeElement.getLectureId())) == 400) 
						{
							//已下载处理
							holder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
							holder.tvPractice.setText("已下载");
							holder.tvPractice.setEnabled(false);

						}
						else 
						{
							Drawable drawable;
							if (!DataSetHandout.hasDownloadInfo(String.valueOf(treeElement.getLectureId())))
							{
								drawable = context.getResources().getDrawable(R.drawable.chapter_download);
							}
							else
							{
								drawable = context.getResources().getDrawable(R.drawable.chapter_download_over);
							}
							holder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
							holder.tvPractice.setText("");
							holder.tvPractice.setEnabled(true);
						}
					}

				} 
				else
				{
					if(!isVedio)
					{
						Drawable drawable;
						if (DataSetHandout.getDownloadStateById(String.valueOf(treeElement.getLectureId())) == 400) 
						{
							drawable = context.getResources().getDrawable(R.drawable.chapter_look_over);

						} 
						else 
						{
							if(treeElement.getBuyState() == 1)//表示已支付
							{
								drawable = context.getResources().getDrawable(R.drawable.chapter_look);
							}
							else
							{
								drawable = context.getResources().getDrawable(R.drawable.chapter_look_disable);
							}
						}
						
						holder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
					}
					else
					{
						Drawable drawable;
						if (DataSetVadio.getDownloadStateById(treeElement.getVideoId()) == 400)//本地状态
						{
							drawable = context.getResources().getDrawable(R.drawable.chapter_play_local);	
						} 
						else 
						{
							if(treeElement.getBuyState() == 1)//表示已支付
							{
								drawable = context.getResources().getDrawable(R.drawable.chapter_play);
							}
							else
							{
								drawable = context.getResources().getDrawable(R.drawable.chapter_play_disable);
							}
						}

						holder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
					}
				}
			}
			else
			{
				// For non-guide top-level rows the buy state decides. BuyState -1 and 0 hide the
				// practice button, and 1 shows it and redraws its icon. Any other value keeps the
				// earlier visibility, which is GONE outside download mode.
				if (treeElement.getBuyState() == -1) 
				{
					holder.tvPractice.setVisibility(View.GONE);
				} 
				else if (treeElement.getBuyState() == 0) 
				{
					holder.tvPractice.setVisibility(View.GONE);
				} 
				else if(treeElement.getBuyState() == 1)
				{
					holder.tvPractice.setVisibility(View.VISIBLE);
					
					if (mFlag == 1) 
					{
						if (isVedio) 
						{ 
							Drawable drawable;
							if (DataSetVadio.getDownloadStateById(treeElement.getVideoId()) == 400)
							{
								holder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
								holder.tvPractice.setText("已下载");
								holder.tvPractice.setEnabled(false);

							} 
							else 
							{
								if (!DataSetVadio.hasDownloadInfo(treeElement.getVideoId())) 
								{
									drawable = context.getResources().getDrawable(R.drawable.chapter_download);
								}
								else 
								{
									drawable = context.getResources().getDrawable(R.drawable.chapter_download_over);
								}
								
								holder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
								holder.tvPractice.setText("");
								holder.tvPractice.setEnabled(true);
							}

						} 
						else 
						{	
							if (DataSetHandout.getDownloadStateById(String.valueOf(treeElement.getLectureId())) == 400) 
							{
								holder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
								holder.tvPractice.setText("已下载");
								holder.tvPractice.setEnabled(false);

							}
							else 
							{
								Drawable drawable;
								if (!DataSetHandout.hasDownloadInfo(String.valueOf(treeElement.getLectureId())))
								{
									drawable = context.getResources().getDrawable(R.drawable.chapter_download);
								}
								else
								{
									drawable = context.getResources().getDrawable(R.drawable.chapter_download_over);
								}
								holder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
								holder.tvPractice.setText("");
								holder.tvPractice.setEnabled(true);
							}
						}

					} 
					else 
					{
						if(!isVedio)
						{
							Drawable drawable;
							if (DataSetHandout.getDownloadStateById(String.valueOf(treeElement.getLectureId())) == 400) 
							{
								drawable = context.getResources().getDrawable(R.drawable.chapter_look_over);

							} 
							else 
							{
								if(treeElement.getBuyState() == 1)//表示已支付
								{
									drawable = context.getResources().getDrawable(R.drawable.chapter_look);
								}
								else
								{
									drawable = context.getResources().getDrawable(R.drawable.chapter_look_disable);
								}
							}
							
							holder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
						}
						else
						{
							Drawable drawable;
							if (DataSetVadio.getDownloadStateById(treeElement.getVideoId()) == 400)//本地状态
							{
								drawable = context.getResources().getDrawable(R.drawable.chapter_play_local);	
							} 
							else 
							{
								if(treeElement.getBuyState() == 1)//表示已支付
								{
									drawable = context.getResources().getDrawable(R.drawable.chapter_play);
								}
								else
								{
									drawable = context.getResources().getDrawable(R.drawable.chapter_play_disable);
								}
							}

							holder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
						}											
					}

				}
			}

		}
		else 
		{   
			// 标识购买买信息
			holder.tvTag.setVisibility(View.GONE);     //有效期字样是否显示
			// Rows below the top level never show the buy button or expiry tag. Their buy state
			// was copied from the chapter by setData.
			holder.tvBuy.setVisibility(View.GONE);	   //购买按钮
			
			// Guide sub-rows always show the practice button. Outside download mode, a handout
			// guide row gets the normal look icon even when unpaid, because no buy-state check is
			// made in that branch.
			if (treeElement.getIsGuide() == 1) //导学标识isGuide为1.表示试听试做
			{
				holder.tvPractice.setVisibility(View.VISIBLE);
				
				if (mFlag == 1) 
				{
					if (isVedio) 
					{ 
						Drawable drawable;
						if (DataSetVadio.getDownloadStateById(treeElement.getVideoId()) == 400)
						{
							Log.v("ChapterTreeViewAdapter", "treeElement.getVideoId() 已下载= " + treeElement.getVideoId());
							
							holder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
							holder.tvPractice.setText("已下载");
							holder.tvPractice.setEnabled(false);

						} 
						else 
						{
							if (!DataSetVadio.hasDownloadInfo(treeElement.getVideoId())) 
							{
								drawable = context.getResources().getDrawable(R.drawable.chapter_download);
								Log.v("ChapterTreeViewAdapter", "未下载= " + treeElement.getVideoId());
							}
							else 
							{
								drawable = context.getResources().getDrawable(R.drawable.chapter_download_over);
								Log.v("ChapterTreeViewAdapter", "下载中= " + treeElement.getVideoId());
							}
							
							holder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
							holder.tvPractice.setText("");
							holder.tvPractice.setEnabled(true);
						}

					}
					else
					{
						if (DataSetHandout.getDownloadStateById(String.valueOf(treeElement.getLectureId())) == 400) 
						{
							//已下载处理
							holder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
							holder.tvPractice.setText("已下载");
							holder.tvPractice.setEnabled(false);

						}
						else 
						{
							Drawable drawable;
							if (!DataSetHandout.hasDownloadInfo(String.valueOf(treeElement.getLectureId())))
							{
								drawable = context.getResources().getDrawable(R.drawable.chapter_download);
							}
							else
							{
								drawable = context.getResources().getDrawable(R.drawable.chapter_download_over);
							}
							holder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
							holder.tvPractice.setText("");
							holder.tvPractice.setEnabled(true);
						}
					}
				}
				else 
				{
					if(!isVedio)
					{
						Drawable drawable;
						if (DataSetHandout.getDownloadStateById(String.valueOf(treeElement.getLectureId())) == 400) 
						{
							drawable = context.getResources().getDrawable(R.drawable.chapter_look_over);

						} 
						else 
						{
							drawable = context.getResources().getDrawable(R.drawable.chapter_look);
						}
						holder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
					}
					else
					{
						Drawable drawable;
						if (DataSetVadio.getDownloadStateById(treeElement.getVideoId()) == 400)//本地状态
						{
							drawable = context.getResources().getDrawable(R.drawable.chapter_play_local);	
						} 
						else 
						{
							if(treeElement.getBuyState() == 1)//表示已支付
							{
								drawable = context.getResources().getDrawable(R.drawable.chapter_play);
							}
							else
							{
								drawable = context.getResources().getDrawable(R.drawable.chapter_play_disable);
							}
						}

						holder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
					}
				}
			}
			else
			{
				// Expired sub-rows stay visible, and tapping them shows the renewal toast from the
				// click handler. Outside download mode their video icon is always the disabled
				// play icon.
				if (treeElement.getBuyState() == -1) 
				{
					//章节过期
					holder.tvPractice.setVisibility(View.VISIBLE);
					
					if (mFlag == 1) 
					{
						if (isVedio) 
						{ 
							Drawable drawable;
							if (DataSetVadio.getDownloadStateById(treeElement.getVideoId()) == 400)
							{
								Log.v("ChapterTreeViewAdapter", "treeElement.getVideoId() 已下载= " + treeElement.getVideoId());
								
								holder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
								holder.tvPractice.setText("已下载");
								holder.tvPractice.setEnabled(false);

							} 
							else 
							{
								if (!DataSetVadio.hasDownloadInfo(treeElement.getVideoId())) 
								{
									drawable = context.getResources().getDrawable(R.drawable.chapter_download);
									Log.v("ChapterTreeViewAdapter", "未下载= " + treeElement.getVideoId());
								}
								else 
								{
									drawable = context.getResources().getDrawable(R.drawable.chapter_download_over);
									Log.v("ChapterTreeViewAdapter", "下载中= " + treeElement.getVideoId());
								}
								
								holder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
								holder.tvPractice.setText("");
								holder.tvPractice.setEnabled(true);
							}
						}
						else
						{
							if (DataSetHandout.getDownloadStateById(String.valueOf(treeElement.getLectureId())) == 400) 
							{
								//已下载处理
								holder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
								holder.tvPractice.setText("已下载");
								holder.tvPractice.setEnabled(false);

							}
							else 
							{
								Drawable drawable;
								if (!DataSetHandout.hasDownloadInfo(String.valueOf(treeElement.getLectureId())))
								{
									drawable = context.getResources().getDrawable(R.drawable.chapter_download);
								}
								else
								{
									drawable = context.getResources().getDrawable(R.drawable.chapter_download_over);
								}
								holder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
								holder.tvPractice.setText("");
								holder.tvPractice.setEnabled(true);
							}
						}
					}
					else 
					{
						if(!isVedio)
						{
							Drawable drawable;
							if (DataSetHandout.getDownloadStateById(String.valueOf(treeElement.getLectureId())) == 400) 
							{
								drawable = context.getResources().getDrawable(R.drawable.chapter_look_over);

							} 
							else 
							{
								if(treeElement.getBuyState() == 1)//表示已支付
								{
									drawable = context.getResources().getDrawable(R.drawable.chapter_look);
								}
								else
								{
									drawable = context.getResources().getDrawable(R.drawable.chapter_look_disable);
								}
							}
							
							holder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
						}
						else
						{
							Drawable drawable = context.getResources().getDrawable(R.drawable.chapter_play_disable);
							holder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
						}
					}

				}
				else
				{
					// Unpaid or not-uploaded sub-rows are drawn like expired ones. Outside
					// download mode the video icon is always the disabled play icon.
					if (treeElement.getBuyState() == 0||treeElement.getIsUpload() == 0)//未上线
					{
						holder.tvPractice.setVisibility(View.VISIBLE);
						
						if (mFlag == 1) 
						{
							if (isVedio) 
							{ 
								Drawable drawable;
								if (DataSetVadio.getDownloadStateById(treeElement.getVideoId()) == 400)
								{
									Log.v("ChapterTreeViewAdapter", "treeElement.getVideoId() 已下载= " + treeElement.getVideoId());
									
									holder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
									holder.tvPractice.setText("已下载");
									holder.tvPractice.setEnabled(false);

								} 
								else 
								{
									if (!DataSetVadio.hasDownloadInfo(treeElement.getVideoId())) 
									{
										drawable = context.getResources().getDrawable(R.drawable.chapter_download);
										Log.v("ChapterTreeViewAdapter", "未下载= " + treeElement.getVideoId());
									}
									else 
									{
										drawable = context.getResources().getDrawable(R.drawable.chapter_download_over);
										Log.v("ChapterTreeViewAdapter", "下载中= " + treeElement.getVideoId());
									}
									
									holder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
									holder.tvPractice.setText("");
									holder.tvPractice.setEnabled(true);
								}
							}
							else
							{
								if (DataSetHandout.getDownloadStateById(String.valueOf(treeElement.getLectureId())) == 400) 
								{
									//已下载处理
									holder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
									holder.tvPractice.setText("已下载");
									holder.tvPractice.setEnabled(false);

								}
								else 
								{
									Drawable drawable;
									if (!DataSetHandout.hasDownloadInfo(String.valueOf(treeElement.getLectureId())))
									{
										drawable = context.getResources().getDrawable(R.drawable.chapter_download);
									}
									else
									{
										drawable = context.getResources().getDrawable(R.drawable.chapter_download_over);
									}
									holder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
									holder.tvPractice.setText("");
									holder.tvPractice.setEnabled(true);
								}
							}
						} 
						else 
						{
							if(!isVedio)
							{
								Drawable drawable;
								if (DataSetHandout.getDownloadStateById(String.valueOf(treeElement.getLectureId())) == 400) 
								{
									drawable = context.getResources().getDrawable(R.drawable.chapter_look_over);

								} 
								else 
								{
									if(treeElement.getBuyState() == 1)//表示已支付
									{
										drawable = context.getResources().getDrawable(R.drawable.chapter_look);
									}
									else
									{
										drawable = context.getResources().getDrawable(R.drawable.chapter_look_disable);
									}
								}
								
								holder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
							}
							else
							{
								Drawable drawable = context.getResources().getDrawable(R.drawable.chapter_play_disable);
								holder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
							}
						}
					} 
					else
					{
					
					//没有过期
						holder.tvPractice.setVisibility(View.VISIBLE);
						
						// Paid, uploaded sub-rows use the full rules: the download state in
						// download mode; otherwise a local copy first, then the paid or disabled
						// icon.
						if (mFlag == 1) 
						{
							if (isVedio) 
							{ 
								Drawable drawable;
								if (DataSetVadio.getDownloadStateById(treeElement.getVideoId()) == 400)
								{
									Log.v("ChapterTreeViewAdapter", "treeElement.getVideoId() 已下载= " + treeElement.getVideoId());
									
									holder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
									holder.tvPractice.setText("已下载");
									holder.tvPractice.setEnabled(false);

								} 
								else 
								{
									if (!DataSetVadio.hasDownloadInfo(treeElement.getVideoId())) 
									{
										drawable = context.getResources().getDrawable(R.drawable.chapter_download);
										Log.v("ChapterTreeViewAdapter", "未下载= " + treeElement.getVideoId());
									}
									else 
									{
										drawable = context.getResources().getDrawable(R.drawable.chapter_download_over);
										Log.v("ChapterTreeViewAdapter", "下载中= " + treeElement.getVideoId());
									}
									
									holder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
									holder.tvPractice.setText("");
									holder.tvPractice.setEnabled(true);
								}
							}
							else
							{
								if (DataSetHandout.getDownloadStateById(String.valueOf(treeElement.getLectureId())) == 400) 
								{
									//已下载处理
									holder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
									holder.tvPractice.setText("已下载");
									holder.tvPractice.setEnabled(false);

								}
								else 
								{
									Drawable drawable;
									if (!DataSetHandout.hasDownloadInfo(String.valueOf(treeElement.getLectureId())))
									{
										drawable = context.getResources().getDrawable(R.drawable.chapter_download);
									}
									else
									{
										drawable = context.getResources().getDrawable(R.drawable.chapter_download_over);
									}
									holder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
									holder.tvPractice.setText("");
									holder.tvPractice.setEnabled(true);
								}
							}
						} 
						else 
						{
							if(!isVedio)
							{
								Drawable drawable;
								if (DataSetHandout.getDownloadStateById(String.valueOf(treeElement.getLectureId())) == 400) 
								{
									drawable = context.getResources().getDrawable(R.drawable.chapter_look_over);

								} 
								else 
								{
									if(treeElement.getBuyState() == 1)//表示已支付
									{
										drawable = context.getResources().getDrawable(R.drawable.chapter_look);
									}
									else
									{
										drawable = context.getResources().getDrawable(R.drawable.chapter_look_disable);
									}
								}
								
								holder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
							}
							else
							{
								Drawable drawable;
								if (DataSetVadio.getDownloadStateById(treeElement.getVideoId()) == 400)//本地状态
								{
									drawable = context.getResources().getDrawable(R.drawable.chapter_play_local);	
								} 
								else 
								{
									if(treeElement.getBuyState() == 1)//表示已支付
									{
										drawable = context.getResources().getDrawable(R.drawable.chapter_play);
									}
									else
									{
										drawable = context.getResources().getDrawable(R.drawable.chapter_play_disable);
									}
								}

								holder.tvPractice.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
							}
						}
					}

				}
			}
					
		}
		
		// Guide rows are always green. Other rows are dark only when BuyState is 1, and gray when
		// unpaid or expired. The highlight step below may turn the caption blue afterwards.
		if(treeElement.getIsGuide() == 0)//设置章节名称字体颜色	
		{
			if(treeElement.BuyState != 1)
			{
				holder.caption.setTextColor(Color.parseColor("#b8b8b8"));
			}else
			{
				holder.caption.setTextColor(Color.parseColor("#525252"));
			}
		}else
		{
			holder.caption.setTextColor(Color.parseColor("#99cc00"));
		}
		
		holder.quantity.setTextColor(Color.parseColor("#A0A0A0"));
		
		
		
		//设置购买按钮背景
        holder.tvBuy.setTextColor(Color.parseColor("#ffffff"));
        holder.tvBuy.setBackgroundResource(R.drawable.selector_button_yellowround);
		// Opens the payment screen for this chapter, passing its site id and whether it is video.
		// The result returns to the hosting activity under request code 273. The Umeng analytics
		// event is recorded before the launch.
		holder.tvBuy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(context, "V2_5_BuyStart");
				Intent intent = new Intent(context, SecurePayInfo2Activity.class);
				intent.putExtra("ExamSiteId", treeElement.getExamSiteId());
				intent.putExtra("chapterType", isVedio);
				context.startActivityForResult(intent, 273);
				context.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
			}
		});
			
		// The highlight is cleared first because the view may be recycled from the highlighted
		// row.
		holder.framControl.setBackgroundColor(Color.parseColor("#00000000"));
		
		// Outside download mode, the row whose site id matches the last one opened is highlighted.
		// Video rows compare against ExamApplication.examidchapter and handout rows against
		// examidchapter1, and a stored 0 highlights nothing. The practice click handler sets these
		// values and calls notifyDataSetChanged, which moves the highlight.
		if(isVedio&&mFlag!=1)
		{
		if(ExamApplication.examidchapter!=0&&treeElement.getExamSiteId()==ExamApplication.examidchapter)
		{
			holder.framControl.setBackgroundColor(Color.parseColor("#FFFFFF"));
			holder.caption.setTextColor(Color.parseColor("#2d83ff"));
		}
		else
		{
			holder.framControl.setBackgroundColor(Color.parseColor("#00000000"));
		}
	
		}else if(mFlag!=1)
		{
				if(ExamApplication.examidchapter1!=0&&treeElement.getExamSiteId()==ExamApplication.examidchapter1)
				{
					holder.framControl.setBackgroundColor(Color.parseColor("#FFFFFF"));
					holder.caption.setTextColor(Color.parseColor("#2d83ff"));
				}
				else
				{
					
					holder.framControl.setBackgroundColor(Color.parseColor("#00000000"));
				}
				
			}
		
		
			
		/**开始练习*/
		holder.tvPractice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Taps are refused, each with a toast, in a fixed order: unpaid first, then
				// expired, then not uploaded. So an unpaid, not-uploaded row reports only the
				// unpaid message.
				if (treeElement.getBuyState() == 0) //未购买
				{
					MyToast.show(context, "未购买，请充值", Toast.LENGTH_SHORT);
					return;
				}
				if (treeElement.getBuyState() == -1) 
				{
					MyToast.show(context, "已过期，请续费", Toast.LENGTH_SHORT);
					return;
				} 
				if (treeElement.getIsUpload() == 0) 
				{
					MyToast.show(context, "未上线", Toast.LENGTH_SHORT);
					return;
				}
				if (isVedio)
				{
					if(mFlag == 1)
					{
						Log.v("DownloadChapterService", "reeElement.getVideoId() = "+treeElement.getVideoId());
												
						// An entry already in the video download set is not queued again.
						if(DataSetVadio.hasDownloadInfo(treeElement.getVideoId()))// 已加入下载
						{
							MyToast.show(context, "已添加至下载列表", Toast.LENGTH_SHORT);
						}
						else// 加入下载列表
						{
							//发意图
							if (!Utils.isNetConnected(context)) {//无网络
								MyToast.show(context, R.string.no_net_work_message, Toast.LENGTH_SHORT);
							}else{
								// Off WIFI, the first request opens the mobile-data dialog, which
								// queues the same entries if the user confirms. Once
								// isFirstWorning is set, later requests on a mobile network queue
								// directly.
								if (!"WIFI".equalsIgnoreCase(Utils.getNetworkType(context))&&!isFirstWorning){//非WIFI
									isFirstWorning=true;
									NetWorkWorningDialog dialog=new NetWorkWorningDialog(context, treeElement, true);
									dialog.show();
								}else{
									// Queues the entry plus its uploaded children and
									// grandchildren. A guide entry queues only itself.
									List<DownloadInfo> list=getDownloadChildList(treeElement);
									for (int i = 0; i < list.size(); i++) 
									{
										DownloadInfo doInfo=list.get(i);
										AddVadioDownloadTask(doInfo.getVideoId(), doInfo.getChapterCourseId(), doInfo.getName(),
												doInfo.getChapterSize(), doInfo.getIntHandoutId(), doInfo.getHandoutURL(), doInfo.getSiteId(), doInfo.getParentSiteId(), doInfo.getSubjectId());
									}
								}
							}
						}
					}
					else if (mFlag == 0)
					{
						{
							// Play mode: the player receives the entries found by chapterCourseId.
							// The current visible list is stored in the static
							// ExamApplication.treeElementChapter before launch, and the highlight
							// id is set afterwards.
							Intent intent = new Intent();
							intent.setClass(context, CCPlayChapterActivity.class);
							int id = treeElement.getChapterCourseId();
							ArrayList<DownloadInfo> downloadInfoList = getListDownloadInfo(id);
							intent.putParcelableArrayListExtra("CCDownloadInfoList",downloadInfoList);
							ExamApplication.treeElementChapter = treeElementList;
							context.startActivity(intent);
							ExamApplication.examidchapter = treeElement.getExamSiteId();
							notifyDataSetChanged();							
							
						}


					}else
					{
						// Any mode other than 0 or 1 starts no activity. It stores the highlight
						// id, refreshes, and sends the entry list in a broadcast with action
						// XuanKeReceiver.
						Intent XuankeIntent = new Intent();
						int id = treeElement.getChapterCourseId();
						ArrayList<DownloadInfo> downloadInfoList = getListDownloadInfo(id);
						XuankeIntent.putParcelableArrayListExtra("CCDownloadInfoList",downloadInfoList);
						Log.v("DownloadChapterService", "downloadInfoList.size() :: "+downloadInfoList.size());
						ExamApplication.examidchapter = treeElement.getExamSiteId();
						notifyDataSetChanged();
						String title = treeElement.getExamSiteName();
						if (treeElement.getParent() != null)
						{
							title = treeElement.getParent().getExamSiteName()+">"+title;
							if (treeElement.getParent().getParent() != null)
							{
								title = treeElement.getParent().getParent().getExamSiteName()+">"+title;
							}
						}
						XuankeIntent.setAction("XuanKeReceiver");
						context.sendBroadcast(XuankeIntent);
					}
				}
				else
				{
					if (mFlag == 1) 
					{
						// Handout downloads follow the same steps as video ones, keyed by the
						// lecture id as a string and queued through AddHandoutDownloadTask.
						if(DataSetHandout.hasDownloadInfo(String.valueOf(treeElement.getLectureId())))// 已加入下载
						{
							MyToast.show(context, "已添加至下载列表", Toast.LENGTH_SHORT);
						}
						else// 加入下载列表
						{
							//发意图
							if (!Utils.isNetConnected(context))//无网络
							{
								MyToast.show(context, R.string.no_net_work_message, Toast.LENGTH_SHORT);
							}
							else
							{
								if (!"WIFI".equalsIgnoreCase(Utils.getNetworkType(context))&&!isFirstWorning){//非WIFI
									isFirstWorning=true;
									NetWorkWorningDialog dialog=new NetWorkWorningDialog(context, treeElement, false);
									dialog.show();
								}else{
									List<DownloadInfo> list=getDownloadChildList(treeElement);
									for (int i = 0; i < list.size(); i++) 
									{
										DownloadInfo doInfo=list.get(i);
										AddHandoutDownloadTask(doInfo.getVideoId(), doInfo.getChapterCourseId(), doInfo.getName(),
												doInfo.getChapterSize(), doInfo.getIntHandoutId(), doInfo.getHandoutURL(), doInfo.getSiteId(), doInfo.getParentSiteId(), doInfo.getSubjectId());
									}
								}
							}
						}
					}
					else
					{
						//显示大纲
						ExamApplication.examidchapter1 = treeElement.getExamSiteId();
						// The highlight id is set and the list refreshed before the web view
						// opens. Its result comes back under request code 546.
						notifyDataSetChanged();
						Intent intent=new Intent(ChapterBuyTreeViewAdapter1.this.context, 
								ChapterWebViewActivity.class);					
						
						int id=treeElement.getLectureId();					
						// Handout entries are found by lecture id rather than by chapterCourseId.
						ArrayList<DownloadInfo> downloadInfoList = getListDownloadInfo1(id);
						
						intent.putParcelableArrayListExtra("CCDownloadInfoList",downloadInfoList);
						
						intent.putExtra("siteId",""+treeElement.getExamSiteId());
						
						// hasChild reports only whether a child list object exists, so an empty
						// child list still sends true.
						if (treeElement.getChildList()!=null)
						{//含有小章节
							intent.putExtra("hasChild", true);
						}else
						{
							intent.putExtra("hasChild", false);
						}
						ChapterBuyTreeViewAdapter1.this.context.startActivityForResult(intent, 546);
						ChapterBuyTreeViewAdapter1.this.context.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);		
					}
				}
			
			}
		});

		// Sizing the vertical line needs measured heights, so the work is posted to run after
		// layout. The first computed height is cached on the element, where -1 means not yet
		// computed, and is reused on later binds even if the row's content changes height.
		holder.framControl.post(new Runnable() {

			@Override
			public void run() 
			{
				int height = -1;
				if(treeElement.getHeight()==-1){ 
					// The line spans the row minus 22dp and the icon. Example: if the helper gives
					// 100 px for 50dp and 44 px for 22dp, with quantity 30, caption 40, no tag and
					// icon 36, the height is 100+30+40-44-36 = 90.
					height = getHeight() - Utils.dip2px(context, 22) - holder.icon.getHeight();
					treeElement.setHeight(height);
				}else{
					height = treeElement.getHeight();
				}
					ViewGroup.LayoutParams  params=holder.IvLine2.getLayoutParams();
					params.height = height;

					
				holder.IvLine2.setLayoutParams(params);
					
			}

			private int getHeight() {
				int height = Utils.dip2px(context, 50)
						+ holder.quantity.getHeight()
						+ holder.caption.getHeight();
				
				// The expiry tag counts only when it is shown, which happens only on priced
				// top-level rows.
				if(holder.tvTag.getVisibility() == View.VISIBLE)
				{
					height += holder.tvTag.getHeight();
				}
				return height;
			}
		});
		
		// Download mode has the final say on the practice button and the quantity text.
		// Not-uploaded rows hide the button and show 未上线. Other rows show the button and the
		// chapter size, which is multiplied by 1024 before ParamsUtil converts it to M for video
		// or K for handouts.
		if(mFlag == 1)
		{
			if(treeElement.getIsUpload() == 0)
			{
				holder.tvPractice.setVisibility(View.GONE);
				holder.quantity.setText("未上线");
			}
			else
			{
				holder.tvPractice.setVisibility(View.VISIBLE);
				if(isVedio)
				{
					holder.quantity.setText(""+ParamsUtil.byteToM(treeElement.getChapterSize()*1024)+" M");
				}
				else
				{
					holder.quantity.setText(""+ParamsUtil.byteToKb(treeElement.getChapterSize()*1024)+" K");
				}
			}
		}
	
		return convertView;
	
	}
	
	/**
	 * 获取课程列表的信息
	 */
	protected ArrayList<DownloadInfo> getListDownloadInfo(int _id) 
	{
		// Collects the snapshot entries that share a chapterCourseId, in tree order. A matching
		// guide top entry is returned alone. A matching top entry brings all its descendants, and
		// consecutive matching top entries are gathered together. A match on a child or grandchild
		// collects that entry and every later descendant of the same top entry. No match gives an
		// empty list.
		ArrayList<DownloadInfo> downloadInfoList = new ArrayList<DownloadInfo>();;
		downloadInfoList.clear();
		boolean isContainCourse = false;
		DownloadInfo downloadInfo = new DownloadInfo();
		for (int i=0; i<treeElementList0.size(); i++)
		{		
			if (_id == treeElementList0.get(i).getChapterCourseId())
			{
				if(treeElementList0.get(i).getIsGuide()==1)//导学标识isGuide为1.表示试教试听
				{
					isContainCourse = true;
					downloadInfo = new DownloadInfo(treeElementList0.get(i).getVideoId(),
							treeElementList0.get(i).getChapterCourseId(),treeElementList0.get(i).getLectureId(), treeElementList0.get(i).getLectureURL(),treeElementList0.get(i).getExamSiteName(),
							treeElementList0.get(i).getExamSiteId(),getParentSiteId(treeElementList0.get(i)),ExamApplication.getSubjectID());
					downloadInfoList.add(downloadInfo);
					return downloadInfoList;
					
				}
				isContainCourse = true;
				downloadInfo = new DownloadInfo(treeElementList0.get(i).getVideoId(),
						treeElementList0.get(i).getChapterCourseId(),treeElementList0.get(i).getLectureId(), treeElementList0.get(i).getLectureURL(),treeElementList0.get(i).getExamSiteName(),
						treeElementList0.get(i).getExamSiteId(),getParentSiteId(treeElementList0.get(i)),ExamApplication.getSubjectID());
				downloadInfoList.add(downloadInfo);
			} 
			else
			{
				// Once anything has matched, the first top entry with a different id ends the walk
				// and returns the list.
				if(isContainCourse)
				{
					return downloadInfoList;
				}
				
				isContainCourse = false;
			}
			List<TreeElementInfo> list = treeElementList0.get(i).getChildList();
			if (list == null || list.size() == 0)
			{
				continue;
			}
			// Example: a top entry with id 5 and children 7 and 9, asked for 7. The top entry is
			// skipped, child 7 sets the flag and is added with its own children, child 9 follows
			// because the flag stays set, and the next top entry returns.
			for (int j=0; j<list.size(); j++)
			{
				if (_id == list.get(j).getChapterCourseId())
				{
					isContainCourse = true;
				}
				downloadInfo = new DownloadInfo(list.get(j).getVideoId(),list.get(j).getChapterCourseId(),
						list.get(j).getLectureId(), list.get(j).getLectureURL(),list.get(j).getExamSiteName(), list.get(j).getExamSiteId(),getParentSiteId(list.get(j)),ExamApplication.getSubjectID());
				if (isContainCourse)
				{					
					downloadInfoList.add(downloadInfo);
				}
				List<TreeElementInfo> list2 = list.get(j).getChildList();
				if (list2 == null || list2.size() == 0)
				{
					continue;
				}
				
				for (int k=0; k<list2.size(); k++)
				{
					if (_id == list2.get(k).getChapterCourseId())
					{
						isContainCourse = true;
					}
					
					downloadInfo = new DownloadInfo(list2.get(k).getVideoId(),list2.get(k).getChapterCourseId(), 
							list2.get(k).getLectureId(),list2.get(k).getLectureURL(),list2.get(k).getExamSiteName(), list2.get(k).getExamSiteId(),getParentSiteId(list2.get(k)),ExamApplication.getSubjectID());
					if (isContainCourse)
					{
						downloadInfoList.add(downloadInfo);
					}

				}
			}
		}
		return downloadInfoList;		
	}

	/**
	 * 获取讲义的信息
	 */
	protected ArrayList<DownloadInfo> getListDownloadInfo1(int _id) 
	{
		// Returns the whole subtree of the first top entry in the snapshot whose own lectureId, or
		// a descendant's, equals _id: the top entry, then its children and grandchildren in tree
		// order. Example: top 10 with children 11 and 12, asked for 12, gives [10, 11, 12].
		ArrayList<DownloadInfo> downloadInfoList = new ArrayList<DownloadInfo>();;
		DownloadInfo downloadInfo = new DownloadInfo();
		for (int i=0; i<treeElementList0.size(); i++)
		{		
			// Clearing at the start of each top entry keeps only the subtree that is being tested.
			downloadInfoList.clear();
			boolean isContainCourse = false;
			if (_id == treeElementList0.get(i).getLectureId())
				{
					isContainCourse = true;
				}

				downloadInfo = new DownloadInfo(treeElementList0.get(i).getVideoId(),
						treeElementList0.get(i).getChapterCourseId(),treeElementList0.get(i).getLectureId(), treeElementList0.get(i).getLectureURL(),treeElementList0.get(i).getExamSiteName(),
						treeElementList0.get(i).getExamSiteId(),getParentSiteId(treeElementList0.get(i)),ExamApplication.getSubjectID());
				
					downloadInfoList.add(downloadInfo);
			
			List<TreeElementInfo> list = treeElementList0.get(i).getChildList();
			if (list == null || list.size() == 0)
			{
				// A top entry without children can match only by its own lecture id.
				if (isContainCourse)
				{
					return downloadInfoList;
				}
				else 
				{
					continue;
				}
			}
			for (int j=0; j<list.size(); j++)
			{
				if (_id == list.get(j).getLectureId())
				{
					isContainCourse = true;
				}
				downloadInfo = new DownloadInfo(list.get(j).getVideoId(),list.get(j).getChapterCourseId(),
						list.get(j).getLectureId(), list.get(j).getLectureURL(),list.get(j).getExamSiteName(), list.get(j).getExamSiteId(),getParentSiteId(list.get(j)),ExamApplication.getSubjectID());
					downloadInfoList.add(downloadInfo);

				
				List<TreeElementInfo> list2 = list.get(j).getChildList();
				if (list2 == null || list2.size() == 0)
				{
					continue;
				}
				
				for (int k=0; k<list2.size(); k++)
				{
					if (_id == list2.get(k).getLectureId())
					{
						isContainCourse = true;
					}
					
					downloadInfo = new DownloadInfo(list2.get(k).getVideoId(),list2.get(k).getChapterCourseId(), 
							list2.get(k).getLectureId(),list2.get(k).getLectureURL(),list2.get(k).getExamSiteName(), list2.get(k).getExamSiteId(),getParentSiteId(list2.get(k)),ExamApplication.getSubjectID());
						downloadInfoList.add(downloadInfo);
	
				}
			}
			if (isContainCourse)
			{
				return downloadInfoList;
			} 
			else
			{
				continue;
			}
		}
		return downloadInfoList;		
	}
	
	
	/**
	 * 获取下载的子列表
	 */
	protected ArrayList<DownloadInfo> getDownloadChildList(TreeElementInfo info) 
	{
		// Builds the download queue for a tapped entry: the entry itself first, then, unless it is
		// a guide entry, its children and grandchildren in tree order. The subject id comes from
		// the account info here, not from ExamApplication.getSubjectID as in the lookups above.
		ArrayList<DownloadInfo> downloadInfoList = new ArrayList<DownloadInfo>();

		DownloadInfo downloadInfo = new DownloadInfo();
		downloadInfo.setVideoId(info.getVideoId());
		downloadInfo.setChapterCourseId(info.getChapterCourseId());
		downloadInfo.setName(info.getExamSiteName());
		downloadInfo.setChapterSize(info.getChapterSize());
		downloadInfo.setHandoutId(info.getLectureId());
		downloadInfo.setHandoutURL(info.getLectureURL());
		downloadInfo.setSiteId(info.getExamSiteId());
		downloadInfo.setParentSiteId(getParentSiteId(info));
		downloadInfo.setSubjectId(ExamApplication.getAccountInfo().subjectId);
		
		downloadInfoList.add(downloadInfo);
		
		if(info.getIsGuide() == 1)
		{
			return downloadInfoList;
		}

		List<TreeElementInfo> treeElementList1 = info.getChildList();	
		Log.v("ChapterTreeViewAdapter", "treeElementList1 :: "+treeElementList1 );
		if(treeElementList1 != null)
		{
		Log.v("ChapterTreeViewAdapter", "treeElementList1 :: "+treeElementList1.size() );
		for (int i = 0; i < treeElementList1.size(); i++) 	// 遍历树	
		{
			downloadInfo = new DownloadInfo();
			TreeElementInfo treeElement1 = treeElementList1.get(i);
			
			// A child with upload flag 0 is skipped together with all its grandchildren, because
			// continue also skips the grandchild walk.
			if(treeElement1.getIsUpload() == 0)//未上线
			{
				continue;
			}
			else
			{
				downloadInfo.setVideoId(treeElement1.getVideoId());
				downloadInfo.setChapterCourseId(treeElement1.getChapterCourseId());
				downloadInfo.setName(treeElement1.getExamSiteName());
				downloadInfo.setChapterSize(treeElement1.getChapterSize());
				downloadInfo.setHandoutId(treeElement1.getLectureId());
				downloadInfo.setHandoutURL(treeElement1.getLectureURL());													
				downloadInfo.setSiteId(treeElement1.getExamSiteId());
				downloadInfo.setParentSiteId(getParentSiteId(treeElement1));
				downloadInfo.setSubjectId(ExamApplication.getAccountInfo().subjectId);
				
				downloadInfoList.add(downloadInfo);							
			}
			

			// Not-uploaded grandchildren are skipped one by one.
			List<TreeElementInfo> treeElementList2 = treeElement1.getChildList();
			Log.v("ChapterTreeViewAdapter", "treeElementList2 :: "+treeElementList2 );
			if (treeElementList2!=null && treeElementList2.size()>0)
			{
				for (int j = 0; j < treeElementList2.size(); j++) // 遍历树
				{
					downloadInfo = new DownloadInfo();
					TreeElementInfo treeElement2 = treeElementList2.get(j);
					if(treeElement2.getIsUpload() == 0)//未上线
					{
						continue;
					}
					else
					{
						downloadInfo.setVideoId(treeElement2.getVideoId());
						downloadInfo.setChapterCourseId(treeElement2.getChapterCourseId());
						downloadInfo.setName(treeElement2.getExamSiteName());
						downloadInfo.setChapterSize(treeElement2.getChapterSize());
						downloadInfo.setHandoutId(treeElement2.getLectureId());
						downloadInfo.setHandoutURL(treeElement2.getLectureURL());					
						downloadInfo.setSiteId(treeElement2.getExamSiteId());
						downloadInfo.setParentSiteId(getParentSiteId(treeElement2));
						downloadInfo.setSubjectId(ExamApplication.getAccountInfo().subjectId);
						
						downloadInfoList.add(downloadInfo);					
					}
					

				}
			}
			
		}
		Log.v("ChapterTreeViewAdapter", "downloadInfoList :: "+downloadInfoList.size() );
		}
		return downloadInfoList;		
	}
	
	private int getParentSiteId(TreeElementInfo parent)
	{
		// Climbs at most two levels. No parent gives the entry's own site id, a parent without a
		// parent gives the parent's, and otherwise the grandparent's. Example: grandchild G under
		// child C under chapter T yields T's site id.
		int parentSiteId = 0;
		if(parent.getParent() == null)
		{
			parentSiteId = parent.getExamSiteId();
		}
		else
		{
			if(parent.getParent().getParent() == null)
			{
				parentSiteId = parent.getParent().getExamSiteId();
			}
			else
			{
				parentSiteId = parent.getParent().getParent().getExamSiteId(); 
			}
		}
		return parentSiteId;
	}
	
	public void notifyExapanded(int position) {
		// A position past the end of the list is ignored.
		if (treeElementList.size() > position) {

			// Collapsing removes the run of rows right after this one whose level is deeper than
			// its own, which covers every expanded descendant, then renumbers the rows that moved
			// up. Example: collapsing A in [A(0), a(1), g(2), a'(1), B(0)] removes a, g and a',
			// and B becomes position 1.
			if (treeElementList.get(position).isExpanded()) {
				treeElementList.get(position).setExpanded(false);
				TreeElementInfo element = treeElementList.get(position);
				ArrayList<TreeElementInfo> temp = new ArrayList<TreeElementInfo>();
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

				ArrayList<TreeElementInfo> tempList;
				// The cast requires a non-null ArrayList child list. The icon listener calls this
				// method only for rows that report children.
				tempList = (ArrayList<TreeElementInfo>) obj.getChildList();

				for (int i = 0; i < tempList.size(); i++) {
					TreeElementInfo element = tempList.get(i);
					element.setLevel(level + 1);
					element.setExpanded(false);
					treeElementList.add(position + i + 1, element);
				}

				// Every row after the insert point is renumbered, since listeners index by stored
				// position. Example: expanding A with two children turns [A, B] into [A, a, a', B]
				// with positions 1, 2, 3 after A. The children are marked collapsed, so
				// grandchildren stay hidden.
				for (int i = position + 1; i < treeElementList.size(); i++) {
					treeElementList.get(i).setPosition(i);
				}

			}
			// Refreshing makes getView redraw arrows and connector lines for the new shape.
			notifyDataSetChanged();
		}

	}
	
	@Override
	public int getCount() {
		// Counts the visible rows only, not the whole tree.
		return treeElementList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the element. The element has to be read from
		// treeElementList.
		return position;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Once set, a queued download is handed to the running service by broadcast instead of
	 * restarting it, as long as the binder is not stopped and reports status 200.
	 */
	public void setChapterBinder(DownloadChapterService.DownloadBinder chapterBinder) {
		this.chapterBinder = chapterBinder;
	}
	public void setHandoutBinder(DownloadHandoutService.DownloadBinder handoutBinder) {
		this.handoutBinder = handoutBinder;
	}
	
	public void AddVadioDownloadTask(String videoId, final int chapterCourseId, String name, 
			final float chapterSize, final int handId, final String handoutURL, final int siteId, final int parentSiteId, final int subjectId)
	{		
	    // The progress text starts at zero of the full size, with the size multiplied by 1024
	    // before conversion to M, the same way the rows show sizes.
	    String progress = ParamsUtil.byteToM(0).concat(" M / ").concat(ParamsUtil.byteToM(chapterSize*1024).concat(" M"));//下载进度比例		
		// 添加至下载列表
		DataSetVadio.addDownloadInfo( new DownloadInfo(videoId,
				0, progress,100, name,
				chapterCourseId, handId, handoutURL, 
				siteId,chapterSize,parentSiteId,subjectId,new Date().getTime()));
		//下载视频
		
		Log.v("DownloadChapterService", "handoutBinder = "+handoutBinder+
				" ,chapterSize = "+chapterSize+ ",progressText = "+progress+
				" ,handoutId = "+handId+ ",handoutURL = "+handoutURL + " , ParentSiteId :: "+parentSiteId+" ,subjectId :: "+subjectId);
		
		// The entry is added to DataSetVadio first, so it is already in the set when the service
		// starts or receives the broadcast. DownloadChapterService is started when there is no
		// binder, it is stopped, or its status is not 200. Otherwise chapter.service.downloading
		// is broadcast.
		if(chapterBinder == null || chapterBinder.isStop() || chapterBinder.getDownloadStatus() != 200)
		{
			Intent intent = new Intent(context,	DownloadChapterService.class);
			intent.putExtra("videoId", videoId);
			context.startService(intent);
		}else
		{
			Intent intent = new Intent("chapter.service.downloading");
			context.sendBroadcast(intent);
		}
		// Refreshing makes the rows re-check DataSetVadio so they can switch to the queued icon.
		notifyDataSetChanged();
				
	}
	
	/**
	 * 下载讲义
	 * @param videoId
	 * @param chapterCourseId
	 * @param name
	 * @param chapterSize
	 * @param handoutId
	 * @param handoutURL
	 * @param siteId
	 * @param parentSiteId
	 * @param subjectId
	 */
	protected void AddHandoutDownloadTask(String videoId, final int chapterCourseId, final String name, 
			final float chapterSize, final int handoutId, final String handoutURL, final int siteId, final int parentSiteId, final int subjectId)
	{							
	    // Same flow as the video task, but with K units and DataSetHandout.
	    String progress = ParamsUtil.byteToKb(0).concat(" K / ").concat(ParamsUtil.byteToKb(chapterSize*1024).concat(" K"));//下载进度比例		
		// 添加至下载列表
		DataSetHandout.addDownloadInfo( new DownloadInfo(videoId,
				0, progress,100, name,
				chapterCourseId, handoutId, handoutURL, 
				siteId,chapterSize,parentSiteId,subjectId,new Date().getTime()));
		Log.v("DownloadChapterService", "handoutBinder = "+handoutBinder+
				" ,chapterSize = "+chapterSize+ ",progressText = "+progress+
				" ,handoutId = "+handoutId+ ",handoutURL = "+handoutURL + " , ParentSiteId :: "+parentSiteId+" ,subjectId :: "+subjectId);
		// The handout service gets the handout id as a string and the URL as extras. A running one
		// is told through the handout.service.downloading broadcast instead.
		if(handoutBinder == null || handoutBinder.isStop() || handoutBinder.getDownloadStatus() != 200)//停止状态或则下载状态不为200都需要开启下载
		{
			Intent intent = new Intent(context,	DownloadHandoutService.class);
			intent.putExtra("handoutId", handoutId+"");
			intent.putExtra("downloadUrl", handoutURL);
			context.startService(intent);
		}else
		{
			Intent intent = new Intent("handout.service.downloading");
			context.sendBroadcast(intent);
		}
		
		notifyDataSetChanged();				
	}
	/**
	 * Full-screen confirmation shown on the first download request off WIFI. Confirming queues the
	 * same entries the tap would have queued, and cancelling queues nothing.
	 */
	class NetWorkWorningDialog extends Dialog implements View.OnClickListener {
		
		TextView tvNegative;
		TextView tvPositive;
		Activity content;
		TreeElementInfo info;
		boolean isVideo;
		public NetWorkWorningDialog(Activity context,TreeElementInfo info,boolean isVideo) {
			super(context, R.style.upgrade_dialog);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// -1 for both sizes is MATCH_PARENT, so the dialog fills the window.
			getWindow().setLayout(-1, -1);
			setContentView(R.layout.view_cancel_dialog);
			TextView title=(TextView)findViewById(R.id.text_title);
			title.setText("您正在使用移动应用网络，继续使用会产生流量费用。还要继续吗？");
			((TextView)findViewById(R.id.text_tixing)).setVisibility(0);
			// Only the buttons close it, not a touch outside.
			this.setCanceledOnTouchOutside(false);
			content=context;
			this.info=info;
			this.isVideo=isVideo;
			findViewById();
		}

		private void findViewById() {
			tvNegative = (TextView) findViewById(R.id.btn_negative);
			tvPositive = (TextView) findViewById(R.id.btn_positive);
			tvNegative.setOnClickListener(this);
			tvPositive.setOnClickListener(this);
			// The btn_negative view carries the continue label and btn_positive the cancel label.
			// onClick switches on the ids, so labels and cases must change together.
			tvNegative.setText("继续下载");
			tvPositive.setText("取消");
		}
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_positive:
				// Cancelling leaves isFirstWorning set, so the next request queues without asking.
				dismiss();
				break;
			case R.id.btn_negative:
				dismiss();
				// The video or handout path was fixed when the dialog was built. Each entry from
				// getDownloadChildList is queued in tree order.
				if (isVideo) {
				
				List<DownloadInfo> list=getDownloadChildList(info);
				for (int i = 0; i < list.size(); i++) 
				{
					DownloadInfo doInfo=list.get(i);
					AddVadioDownloadTask(doInfo.getVideoId(), doInfo.getChapterCourseId(), doInfo.getName(),
							doInfo.getChapterSize(), doInfo.getIntHandoutId(), doInfo.getHandoutURL(), doInfo.getSiteId(), doInfo.getParentSiteId(), doInfo.getSubjectId());
				}
				
				}else{
					
					List<DownloadInfo> list=getDownloadChildList(info);
					for (int i = 0; i < list.size(); i++) 
					{
						DownloadInfo doInfo=list.get(i);
						AddHandoutDownloadTask(doInfo.getVideoId(), doInfo.getChapterCourseId(), doInfo.getName(),
								doInfo.getChapterSize(), doInfo.getIntHandoutId(), doInfo.getHandoutURL(), doInfo.getSiteId(), doInfo.getParentSiteId(), doInfo.getSubjectId());
					}
				}
				break;
			default:
				break;
			}
		}
	}
}
