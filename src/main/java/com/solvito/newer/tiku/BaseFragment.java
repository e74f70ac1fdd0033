package com.solvito.newer.tiku;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.solvito.wantiku.R;

/**
 * Base of the newer home pages: the page's content (setContentView) under a loading view, and a
 * first-visible call (onFirstUserVisible) once the page is created and shown to the user, so a
 * page in a pager loads its data only when first turned to.
 */
public abstract class BaseFragment extends Fragment {
	private View mContentView;
	private View mLoadingView;
	private boolean mViewCreated;
	private boolean mFirstVisibleDone;

	/** The page's content; call before super.onCreateView. */
	protected void setContentView(View view) {
		mContentView = view;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout root = new FrameLayout(getActivity());
		if (mContentView != null)
			root.addView(mContentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		mLoadingView = inflater.inflate(R.layout.layout_newer_loading, root, false);
		mLoadingView.setVisibility(View.GONE);
		root.addView(mLoadingView);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mViewCreated = true;
		if (getUserVisibleHint())
			firstVisible();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && mViewCreated)
			firstVisible();
	}

	private void firstVisible() {
		if (mFirstVisibleDone)
			return;
		mFirstVisibleDone = true;
		onFirstUserVisible();
	}

	/** Called once, when the page is first shown to the user. */
	public void onFirstUserVisible() {
	}

	/** Shows or hides the loading view over the content. */
	protected void showHideLoading(boolean show) {
		if (mLoadingView != null)
			mLoadingView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/** Shows the content, or keeps its place empty. */
	protected void showContentView(boolean show) {
		if (mContentView != null)
			mContentView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}
}
