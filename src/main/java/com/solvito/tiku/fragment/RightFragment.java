package com.solvito.tiku.fragment;

import android.graphics.Color;

import com.solvito.tiku.info.PaperXiaoTiInfo;

/**
 * Answer sheet of a finished paper: right answers green, wrong ones red, unanswered grey.
 */
public class RightFragment extends MyFragment {

	@Override
	protected int cellColor(PaperXiaoTiInfo info) {
		// -1 grey, 0 red, any other value green.
		int state = answerState(info);
		if (state == -1) {
			return Color.parseColor("#AAAAAA");
		}
		return state == 0 ? Color.parseColor("#E04B4B") : Color.parseColor("#2DB35C");
	}
}
