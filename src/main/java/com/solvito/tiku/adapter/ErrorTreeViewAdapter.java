package com.solvito.tiku.adapter;

import android.content.Context;

import com.solvito.tiku.info.NoteTreeElementInfo;
import com.solvito.zhaobiao.R;

import java.util.List;

/**
 * List adapter for the exam-site tree of the wrong-answer book: the site tree of SiteTreeViewAdapter
 * counting the wrong questions under each site. The tab (0 past papers, 1 textbook, 2 mock exams)
 * picks the analysis screen's exam type.
 */
public class ErrorTreeViewAdapter extends SiteTreeViewAdapter {
	/** Exam types of the analysis screen by tab: the wrong questions of one site. */
	private static final int[] ERROR_TYPES = { 10, 20, 32 };

	public ErrorTreeViewAdapter(Context context, int viewResourceId, List<NoteTreeElementInfo> list, int tag) {
		super(context, viewResourceId, list, tag);
	}

	@Override
	protected int questionCount(NoteTreeElementInfo element) {
		// Counts the site's wrong questions.
		return element.ErrorCount;
	}

	@Override
	protected int quantityFormat() {
		return R.string.tv_erro_quantity;
	}

	@Override
	protected int examType(int tag) {
		// The tag must be 0, 1 or 2; any other value indexes past ERROR_TYPES.
		return ERROR_TYPES[tag];
	}
}
