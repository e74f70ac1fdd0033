package com.solvito.newer.tiku.group_book.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

/**
 * Base of the newer pages: inflates getContentLayoutId's layout once, injects its views
 * (ButterKnife) and runs initWidget on it, then initData.
 */
public abstract class BaseFragment extends Fragment {
	protected View mRoot;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated, injected and initialised only once. Later calls return the same
		// root, detached from its old parent first, because a view can have only one parent.
		if (mRoot == null) {
			mRoot = inflater.inflate(getContentLayoutId(), container, false);
			ButterKnife.inject(this, mRoot);
			initWidget(mRoot);
			initData();
		} else if (mRoot.getParent() != null) {
			((ViewGroup) mRoot.getParent()).removeView(mRoot);
		}
		return mRoot;
	}

	protected abstract int getContentLayoutId();

	protected void initWidget(View root) {
	}

	protected void initData() {
	}
}
