package com.solvito.newer.tiku.group_book.widget.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list of items: the view type of an item is its layout id,
 * onCreateViewHolder makes the holder for the inflated layout, and each holder binds its item
 * in onBind.
 */
public abstract class RecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerAdapter.CustomViewHolder<T>> {

	protected final Context mContext;
	/**
	 * The adapter keeps its own copy of the items. Later changes to a list passed in are not shown
	 * until replace is called.
	 */
	private final List<T> mDataList = new ArrayList<T>();

	public RecyclerAdapter(Context context) {
		mContext = context;
	}

	/** An adapter that shows these items. */
	public RecyclerAdapter(Context context, List<T> dataList) {
		this(context);
		if (dataList != null)
			mDataList.addAll(dataList);
	}

	/** Shows these items instead of the current ones. */
	public void replace(List<T> dataList) {
		// A null list clears the adapter.
		mDataList.clear();
		if (dataList != null)
			mDataList.addAll(dataList);
		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		// Because the layout id is the view type, items that share a layout share holders.
		return getItemViewType(position, mDataList.get(position));
	}

	/** The layout id of the item's view. */
	protected abstract int getItemViewType(int position, T t);

	protected abstract CustomViewHolder<T> onCreateViewHolder(View rootView, int viewType);

	@Override
	public CustomViewHolder<T> onCreateViewHolder(ViewGroup parent, int viewType) {
		// viewType is inflated directly, so getItemViewType must return a layout resource id.
		View root = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
		return onCreateViewHolder(root, viewType);
	}

	@Override
	public void onBindViewHolder(CustomViewHolder<T> holder, int position) {
		holder.bind(mDataList.get(position));
	}

	@Override
	public int getItemCount() {
		return mDataList.size();
	}

	/** A holder whose views are injected (ButterKnife) and that keeps its bound item in mData. */
	public static abstract class CustomViewHolder<T> extends RecyclerView.ViewHolder {
		protected T mData;

		public CustomViewHolder(View itemView) {
			super(itemView);
			ButterKnife.inject(this, itemView);
		}

		/**
		 * Package-private: only the adapter binds, so mData always matches the item onBind last
		 * received.
		 */
		void bind(T data) {
			mData = data;
			onBind(data);
		}

		protected abstract void onBind(T t);
	}
}
