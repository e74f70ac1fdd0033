package com.solvito.tiku.fragment;

import android.graphics.Color;

import com.solvito.tiku.info.PaperXiaoTiInfo;

/**
 * Answer sheet in exercise mode: answered questions blue, the rest grey.
 */
public class BackFragment extends MyFragment {

	@Override
	protected int cellColor(PaperXiaoTiInfo info) {
		// Only answered or not counts, so a wrong answer is blue like a right one.
		return answerState(info) == -1 ? Color.parseColor("#AAAAAA") : Color.parseColor("#2A8CE0");
	}
}
