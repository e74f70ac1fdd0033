/*
 * A ViewPager adapter that builds one DisplayPapersView page per PaperXiaoTiInfo. Each page is
 * initialised with the shared hashMap, the full list and its own item. instantiateItem registers
 * each page in hashViews by position, and destroyItem removes it. refreshDisplayPapersView redraws
 * every live page's mode UI. refreshAnserCartView refreshes the answer card of a single page and
 * swallows the failure when that page is not tracked.
 */
package com.solvito.tiku.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.solvito.tiku.info.PaperXiaoTiInfo;
import com.solvito.tiku.view.DisplayPapersView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DisplayPaperAdapter extends PagerAdapter {

	private Activity mActivity;
	private List<DisplayPapersView> mDisPlayPapersViewList;
	private List<PaperXiaoTiInfo> mPaperXiaoTiInfoList;
	/**
	 * Keyed by pager position. Soft references mean a tracked page can disappear before
	 * destroyItem runs, so readers null-check the referent.
	 */
	private HashMap<Integer, SoftReference<DisplayPapersView>> hashViews = null;
	
	private HashMap<String, Object> hashMap;
	private List<PaperXiaoTiInfo> paperXiaoTiInfoList;
	
	public DisplayPaperAdapter(List<PaperXiaoTiInfo> paperXiaoTiInfoList, HashMap<String, Object> hashMap, Activity activity){
		super();
		this.mPaperXiaoTiInfoList = paperXiaoTiInfoList;
		this.mActivity = activity;
		this.mDisPlayPapersViewList = new ArrayList<DisplayPapersView>();
		this.hashMap = hashMap;
		this.paperXiaoTiInfoList = paperXiaoTiInfoList;
		hashViews = new HashMap<Integer, SoftReference<DisplayPapersView>>();
	}

	@Override
	public int getCount() {
		return mPaperXiaoTiInfoList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		DisplayPapersView newView = new DisplayPapersView(mActivity);
		container.addView(newView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		newView.initview(hashMap, mPaperXiaoTiInfoList, mPaperXiaoTiInfoList.get(position));
		hashViews.put(position, new SoftReference<DisplayPapersView>(newView));
		// Applies the current mode styling straight after initview, so a freshly created page
		// matches pages already on screen.
		newView.refreshModeUI();
		return newView;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Dropped here so later refreshes never reach a detached page.
		hashViews.remove(position);
		container.removeView((View)object);			
	}
	
	/**
	 * 刷新View
	 */
	public void refreshDisplayPapersView(int position){
		// Walks every tracked entry rather than looking up one key, so all live pages get
		// refreshModeUI.
		Iterator<Map.Entry<Integer, SoftReference<DisplayPapersView>>> entryKeyIterator = hashViews.entrySet().iterator();
		while (entryKeyIterator.hasNext()) {
			Map.Entry<Integer, SoftReference<DisplayPapersView>> e = entryKeyIterator.next();
			SoftReference<DisplayPapersView> value = e.getValue();
			if(value != null){
				DisplayPapersView displayPapersView = value.get();
				if(displayPapersView != null)
					displayPapersView.refreshModeUI();
			}
		}
	}
	
	public void refreshAnserCartView(int position){
		// With no entry for position, the lookup yields null and the resulting
		// NullPointerException is caught and printed. A cleared reference is skipped by the null
		// check.
		try{
			DisplayPapersView displayPapersView = hashViews.get(position).get();
			if(displayPapersView != null)
				displayPapersView.refrshAnserCart();
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
}
