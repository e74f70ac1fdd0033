/*
 * A ViewPager adapter that builds one DisplayAnalysisView page per PaperXiaoTiInfo and passes each
 * page the shared hashMap, the whole list, its own item and its position. instantiateItem records
 * each live page in hashViews by position, and destroyItem drops it. The refresh methods therefore
 * reach only pages the pager currently holds. refreshDisplayPapersView redraws every tracked page,
 * while the note and number refreshes each target one position. setPaperXiaoTiInfoList swaps in a
 * new list and notifies the pager.
 */
package com.solvito.tiku.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.solvito.tiku.info.PaperXiaoTiInfo;
import com.solvito.tiku.view.DisplayAnalysisView;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DisplayAnalysisAdapter extends PagerAdapter {

	private Activity mActivity;
	private List<PaperXiaoTiInfo> mPaperXiaoTiInfoList;
	/**
	 * Soft references let the garbage collector reclaim a page the pager still holds, so every
	 * lookup through this map must handle a cleared reference.
	 */
	private HashMap<Integer, SoftReference<DisplayAnalysisView>> hashViews = null;
	private HashMap<String, Object> hashMap;
	
	public DisplayAnalysisAdapter(List<PaperXiaoTiInfo> paperXiaoTiInfoList, HashMap<String, Object> hashMap, Activity activity){
		super();
		this.hashMap = hashMap;
		this.mPaperXiaoTiInfoList = paperXiaoTiInfoList;
		this.mActivity = activity;
		hashViews = new HashMap<Integer, SoftReference<DisplayAnalysisView>>();
	}

	@Override
	public int getCount() {
		return mPaperXiaoTiInfoList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key object, so identity comparison
		// is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		DisplayAnalysisView newView = new DisplayAnalysisView(mActivity);
		container.addView(newView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		newView.initview(hashMap, mPaperXiaoTiInfoList, mPaperXiaoTiInfoList.get(position), position);
		// A page built again at the same position replaces the earlier entry.
		hashViews.put(position, new SoftReference<DisplayAnalysisView>(newView));
		return newView;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removing the entry keeps later refreshes from touching a page the pager has detached.
		hashViews.remove(position);
		container.removeView((View)object);			
	}
	
	/**
	 * 刷新View
	 */
	public void refreshDisplayPapersView(int position){
		Iterator<Map.Entry<Integer, SoftReference<DisplayAnalysisView>>> entryKeyIterator = hashViews.entrySet().iterator();
		while (entryKeyIterator.hasNext()) {
			Map.Entry<Integer, SoftReference<DisplayAnalysisView>> e = entryKeyIterator.next();
			SoftReference<DisplayAnalysisView> value = e.getValue();
			// Entries whose referent has already been collected are skipped.
			if(value != null){
				DisplayAnalysisView displayAnalysisView = value.get();
				if(displayAnalysisView != null)
					displayAnalysisView.refreshModeUI();
			}
		}
	}
	
	public void refreshPaperNoteView(int position){
		// Precondition: the page at this position must currently be instantiated, because the
		// lookup result is dereferenced directly.
		DisplayAnalysisView displayAnalysisView = hashViews.get(position).get();
		displayAnalysisView.refreshNoteViewUI();
	}
	
	public void setPaperXiaoTiInfoList(List<PaperXiaoTiInfo> paperXiaoTiInfoList){
		 this.mPaperXiaoTiInfoList = paperXiaoTiInfoList;
		 // PagerAdapter's default getItemPosition leaves existing pages in place, so only the page
		 // count is re-read from the new list.
		 notifyDataSetChanged();
	}
	
	public void refreshPlayVideoState(int currentItem){
		
	}
	
	/**
	 * 刷新小题题号
	 * @param itemPosition
	 */
	public void refreshPaperQuestionNumber(int itemPosition){
		// Same precondition as refreshPaperNoteView: the page at itemPosition must be live.
		DisplayAnalysisView displayAnalysisView = hashViews.get(itemPosition).get();
		displayAnalysisView.refreshNumberUI();
	}
}
