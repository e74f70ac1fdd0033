package com.solvito.tiku.adapter;

import android.content.Context;

import com.solvito.tiku.info.NoteTreeElementInfo;
import com.solvito.zhaobiao.R;

import java.util.List;

/**
 * List adapter for the exam-site trees of collected questions ("collect") and notes ("note"): the
 * site tree of SiteTreeViewAdapter counting the user's questions under each site. The tab (0 past
 * papers, 1 textbook, 2 mock exams) picks the analysis screen's exam type.
 */
public class NoteTreeViewAdapter extends SiteTreeViewAdapter {
	/** Exam types of the analysis screen by tab: collected questions and notes of one site. */
	private static final int[] COLLECT_TYPES = { 12, 21, 30 };
	private static final int[] NOTE_TYPES = { 11, 23, 31 };

	/**
	 * "note" picks NOTE_TYPES; any other value, null included, picks COLLECT_TYPES.
	 */
	private String type;

	public NoteTreeViewAdapter(Context context, int viewResourceId, List<NoteTreeElementInfo> list, int tag, String type) {
		super(context, viewResourceId, list, tag);
		this.type = type;
	}

	@Override
	protected int questionCount(NoteTreeElementInfo element) {
		// Counts the user's collected or noted questions under the site.
		return element.UserTotalQuestions;
	}

	@Override
	protected int quantityFormat() {
		return R.string.tv_note_quantity;
	}

	@Override
	protected int examType(int tag) {
		// The tag must be 0, 1 or 2; any other value indexes past the array.
		return ("note".equals(type) ? NOTE_TYPES : COLLECT_TYPES)[tag];
	}
}
