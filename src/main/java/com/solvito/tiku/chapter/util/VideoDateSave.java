package com.solvito.tiku.chapter.util;

/**
 * Writes the video and handout download records kept in memory to their tables, e.g. before the
 * home screen switches to another exam.
 */
public class VideoDateSave {

	public static void dataSave() {
		// Each call writes its whole map back and replaces its table.
		DataSetVadio.saveData();
		DataSetHandout.saveData();
	}
}
