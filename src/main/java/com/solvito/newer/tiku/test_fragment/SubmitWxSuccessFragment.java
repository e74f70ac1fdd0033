package com.solvito.newer.tiku.test_fragment;

import android.view.View;

import com.solvito.newer.tiku.group_book.base.BaseFragment;
import com.solvito.wantiku.R;

/**
 * The free-materials success page: the WeChat id was taken; "返回" closes the screen.
 */
public class SubmitWxSuccessFragment extends BaseFragment {

	@Override
	protected int getContentLayoutId() {
		return R.layout.fragment_submit_wx_success;
	}

	@Override
	protected void initWidget(View root) {
		super.initWidget(root);
		// The back button ends the whole hosting activity, not just this fragment.
		root.findViewById(R.id.button_wx_success_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
	}
}
