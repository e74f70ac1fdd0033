package com.solvito.newer.tiku.test_fragment.mijuan;

import android.os.Bundle;
import android.support.annotation.IntDef;

import com.solvito.newer.tiku.bean.TongGuanMiJuanResponse;
import com.solvito.newer.tiku.group_book.base.BaseFragment;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A tab of the pass-paper detail: reads the paper (PAPER_DATA, as PassPaperActivity passes it)
 * from its arguments, and can ask its activity to show another tab.
 */
public abstract class MiJuanBaseFragment extends BaseFragment {

	/** The host that switches tabs. */
	public interface TabChanger {
		/**
		 * Tab indexes 0 to 2, as the host activity interprets them in changeTab.
		 */
		int TAB_DETAIL = 0;
		int TAB_COMMENT = 1;
		int TAB_TEACHER = 2;

		/** A tab index: TAB_DETAIL, TAB_COMMENT or TAB_TEACHER. */
		@IntDef({TAB_DETAIL, TAB_COMMENT, TAB_TEACHER})
		@Retention(RetentionPolicy.SOURCE)
		@interface Tab {
		}

		void changeTab(@Tab int tabIndex);
	}

	/**
	 * The argument key. Its value must be a TongGuanMiJuanResponse, or the cast in onCreate
	 * throws.
	 */
	static final String PAPER_DATA = "PAPER_DATA";

	protected TongGuanMiJuanResponse mData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, mData stays null; subclasses check for that and show their empty
		// state.
		if (getArguments() != null)
			mData = (TongGuanMiJuanResponse) getArguments().getSerializable(PAPER_DATA);
	}

	/**
	 * Does nothing when the activity is not a TabChanger, including when the fragment is detached
	 * and getActivity() is null.
	 */
	protected void changeTab(@TabChanger.Tab int tabIndex) {
		if (getActivity() instanceof TabChanger)
			((TabChanger) getActivity()).changeTab(tabIndex);
	}
}
