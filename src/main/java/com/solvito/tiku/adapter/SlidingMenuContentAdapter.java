/*
 * Binds a list of SlidingMenuContentInfo to SlidingMenuContentView rows. A recycled row is reused
 * only if it is that view type, and the new info is pushed into it. setMockInfoList swaps the
 * whole list and refreshes the display.
 */
package com.solvito.tiku.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solvito.tiku.info.SlidingMenuContentInfo;
import com.solvito.tiku.view.SlidingMenuContentView;

import java.util.List;

public class SlidingMenuContentAdapter extends BaseAdapter{
	
	private List<SlidingMenuContentInfo> mListMockInfoList;
	private Context mContext;

	public SlidingMenuContentAdapter(List<SlidingMenuContentInfo> listMockInfo, Context context) {
		mListMockInfoList = listMockInfo;
		mContext = context;
	}
	
	public int getCount() {
		return mListMockInfoList.size();
	}

	public Object getItem(int position) {
		return mListMockInfoList.get(position);
	}

	/**
	 * The id is just the index, so ids do not stay with an item when the list is replaced.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		SlidingMenuContentInfo mockInfo = mListMockInfoList.get(position);
		ViewHolder holder = null;
		// A recycled view of any other type is thrown away, since its tag would not be this
		// ViewHolder.
		if(convertView == null || !(convertView instanceof SlidingMenuContentView)){
			// A new view gets its info through the constructor, so setmMockInfo is only needed
			// when a view is reused.
			SlidingMenuContentView view = new SlidingMenuContentView(mContext, mockInfo);
			holder = new ViewHolder();
			holder.view = view;
			view.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			holder.view.setmMockInfo(mockInfo);
		}
        holder.view.setVisibility(View.VISIBLE);
		return holder.view;
	}
	
	class ViewHolder{
		SlidingMenuContentView view;
	}
	
	public void setMockInfoList(List<SlidingMenuContentInfo> listMockInfoList) {
		mListMockInfoList = listMockInfoList;
		notifyDataSetChanged();
	}

}
