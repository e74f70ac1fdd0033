package com.solvito.tiku.fragment;

import android.graphics.Color;

import com.solvito.tiku.info.PaperXiaoTiInfo;

/**
 * Answer sheet in analysis mode (reloaded each time the menu opens): the questions the user got
 * wrong red, the others blue.
 */
public class JieXiRightFragment extends MyFragment {

	@Override
	protected int cellColor(PaperXiaoTiInfo info) {
		// Only state 0 is red. An unanswered question (-1) is blue like a right one.
		return answerState(info) == 0 ? Color.parseColor("#E04B4B") : Color.parseColor("#2A8CE0");
	}
}
