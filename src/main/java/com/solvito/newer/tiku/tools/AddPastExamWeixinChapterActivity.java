package com.solvito.newer.tiku.tools;

/**
 * How to unlock the past exam papers: add the head teacher on WeChat (as for the chapters).
 */
public class AddPastExamWeixinChapterActivity extends AddWeixinChapterActivity {

	@Override
	protected String getTitleText() {
		return "解锁历年真题";
	}

	@Override
	protected String getHeadMasterType() {
		// The head-teacher type filled into the request url; the chapters screen sends "5".
		return "4";
	}
}
