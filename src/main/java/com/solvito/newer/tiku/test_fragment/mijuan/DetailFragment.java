/*
 * Fills the product tab from the paper data: name, sale or normal price, expiry, introduction,
 * joined service names and comment count. Taps open the service sheet or switch to the comment or
 * teacher tab. A scroll listener reports each change of page position as a pixel delta to the
 * activity when it implements OnContentScrollListener.
 */
package com.solvito.newer.tiku.test_fragment.mijuan;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solvito.newer.tiku.dialog.BottomMJServiceDialog;
import com.solvito.wantiku.R;

import java.text.DecimalFormat;

/**
 * 商品详情: the paper's name, price, expiry and introduction, its services (tap: the service
 * sheet) and links to the comment and teacher tabs. Reports each scroll step of the page to the
 * activity (OnContentScrollListener), which fades its toolbar.
 */
public class DetailFragment extends MiJuanBaseFragment {

	/** Receives the page's scroll steps in pixels (down positive). */
	public interface OnContentScrollListener {
		void onScrollOffsetY(int offsetY);
	}

	/**
	 * Scroll position last seen, in pixels; it starts at 0, the top of the page.
	 */
	private int mLastScrollY;

	@Override
	protected int getContentLayoutId() {
		return R.layout.fragment_mijuan_detail;
	}

	@Override
	protected void initWidget(View root) {
		final ScrollView scroll = (ScrollView) root.findViewById(R.id.scroll_detail);
		scroll.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
			@Override
			public void onScrollChanged() {
				int y = scroll.getScrollY();
				// Only real changes are reported, as the difference from the last position: moving
				// from 120 to 150 sends 30, and going back to 100 sends -50. mLastScrollY is
				// updated even when the activity is no listener.
				if (y != mLastScrollY && getActivity() instanceof OnContentScrollListener)
					((OnContentScrollListener) getActivity()).onScrollOffsetY(y - mLastScrollY);
				mLastScrollY = y;
			}
		});
		// The scroll listener is added before this return, so deltas are reported even when there
		// is no data to show.
		if (mData == null)
			return;
		((TextView) root.findViewById(R.id.text_mijuan_name)).setText(mData.getTongGuanMiJuanName());
		// The pattern 0.## drops trailing zeros and keeps at most two decimals: 99.0 shows as 99,
		// 99.5 as 99.5, and 99.456 as 99.46.
		DecimalFormat money = new DecimalFormat("0.##");
		TextView price = (TextView) root.findViewById(R.id.text_mijuan_price);
		if (mData.isSale() && mData.getSaleInfo() != null)
			price.setText(getString(R.string.mijuan_sale_price, money.format(mData.getSaleInfo().getSalePrice()),
					money.format(mData.getSaleInfo().getOriPrice())));
		else
			price.setText(getString(R.string.mijuan_price, money.format(mData.getNormalPrice())));
		String expire = mData.getExpireTime();
		((TextView) root.findViewById(R.id.text_mijuan_expire)).setText(expire == null ? ""
				: getString(R.string.mijuan_expire, expire.replace('T', ' ')));
		((TextView) root.findViewById(R.id.text_mijuan_introduce)).setText(mData.getIntroduce());
		StringBuilder services = new StringBuilder();
		// A ' · ' goes between names only, so A, B, C becomes 'A · B · C', and an empty service
		// list leaves the row blank.
		for (int i = 0; i < mData.getServiceList().size(); i++)
			services.append(i == 0 ? "" : " · ").append(mData.getServiceList().get(i).getServiceName());
		TextView serviceRow = (TextView) root.findViewById(R.id.text_mijuan_services);
		serviceRow.setText(services);
		serviceRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BottomMJServiceDialog.show(getFragmentManager(), mData);
			}
		});
		TextView comments = (TextView) root.findViewById(R.id.text_mijuan_comments);
		comments.setText(getString(R.string.mijuan_comment_count, mData.getCommentList().size()));
		comments.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeTab(TabChanger.TAB_COMMENT);
			}
		});
		root.findViewById(R.id.text_mijuan_teachers).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeTab(TabChanger.TAB_TEACHER);
			}
		});
	}
}
