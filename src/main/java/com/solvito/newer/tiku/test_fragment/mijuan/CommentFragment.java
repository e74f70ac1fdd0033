/*
 * Fills the shared list layout with one inflated row per buyer comment from the paper data. When
 * there is no data or the comment list is empty, it shows the no-comment text instead.
 */
package com.solvito.newer.tiku.test_fragment.mijuan;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvito.newer.tiku.bean.TongGuanMiJuanResponse;
import com.solvito.wantiku.R;

/**
 * 评价: the buyers' comments on the paper, or a note that there are none yet.
 */
public class CommentFragment extends MiJuanBaseFragment {

	@Override
	protected int getContentLayoutId() {
		return R.layout.fragment_mijuan_list;
	}

	@Override
	protected void initWidget(View root) {
		LinearLayout list = (LinearLayout) root.findViewById(R.id.layout_mijuan_list);
		TextView empty = (TextView) root.findViewById(R.id.text_mijuan_empty);
		empty.setText(R.string.mijuan_no_comment);
		// The empty text is set before this check, so whichever branch runs, the text view already
		// holds the comment-specific wording.
		if (mData == null || mData.getCommentList().isEmpty()) {
			empty.setVisibility(View.VISIBLE);
			return;
		}
		empty.setVisibility(View.GONE);
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		// Rows are added in list order. In each CreateTime every 'T' is replaced by a space, so a
		// date and a time joined by T read as two words.
		for (TongGuanMiJuanResponse.CommentItem comment : mData.getCommentList()) {
			// Inflating with attachToRoot false gives the row layout params from list without
			// attaching it, so the addView below adds each row exactly once.
			View row = inflater.inflate(R.layout.item_mijuan_comment, list, false);
			((TextView) row.findViewById(R.id.text_comment_user)).setText(comment.UserName);
			((TextView) row.findViewById(R.id.text_comment_content)).setText(comment.Content);
			((TextView) row.findViewById(R.id.text_comment_time)).setText(comment.CreateTime.replace('T', ' '));
			list.addView(row);
		}
	}
}
