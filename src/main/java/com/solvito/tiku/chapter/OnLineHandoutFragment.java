package com.solvito.tiku.chapter;

/**
 * The chapter handouts that are not online yet, as OnLineVedioFragment lists the videos.
 */
public class OnLineHandoutFragment extends OnLineVedioFragment {

	/** The course type of url_chapter_vedio: "2" handouts. */
	@Override
	protected String getCourseType() {
		// Only this type differs; the loading, the leaf filter and the empty texts come from the
		// video fragment.
		return "2";
	}
}
