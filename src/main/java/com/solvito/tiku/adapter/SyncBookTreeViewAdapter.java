package com.solvito.tiku.adapter;

import android.content.Context;

import com.solvito.tiku.info.TreeElementInfo;

import java.util.List;

/**
 * The textbook-chapter tree: the knowledge-point tree's rows and actions, opening the chapter
 * papers (ExamType 18 practice, 17 intelligent, 26 analysis).
 */
public class SyncBookTreeViewAdapter extends TreeViewAdapter {

	public SyncBookTreeViewAdapter(Context context, int viewResourceId, List<TreeElementInfo> list, boolean isFlag,
			int synTypeValue) {
		super(context, viewResourceId, list, isFlag, synTypeValue);
	}

	/**
	 * Any synType other than ZhiNeng or JieXi, ShuaTi included, falls through to the practice
	 * paper (18).
	 */
	@Override
	protected int examType(int synType) {
		if (synType == ZhiNeng)
			return 17;
		if (synType == JieXi)
			return 26;
		return 18;
	}
}
