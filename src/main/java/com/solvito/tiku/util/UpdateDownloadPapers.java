package com.solvito.tiku.util;

import android.content.Context;

import com.solvito.tiku.db.ExamORM;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.json.PaperInfoParser;

/**
 * After a past paper was submitted or saved: downloads the paper again (url, url_past_papers,
 * which now carries the user's answers) and replaces the copy kept on the device for the area
 * and paper, so the next opening shows the new state. A reply that does not parse leaves the
 * kept copy as it is.
 */
public class UpdateDownloadPapers implements Runnable {
	private final String url;
	private final int areaId;
	private final int paperId;
	private final Context context;

	public UpdateDownloadPapers(String url, int areaId, int paperId, Context context) {
		this.url = url;
		this.areaId = areaId;
		this.paperId = paperId;
		// Uses the application context, so a task that outlives the screen does not hold on to it.
		this.context = context.getApplicationContext();
	}

	@Override
	public void run() {
		try {
			// Blocking network work: run it on a worker thread, such as one from
			// Utils.executeTask.
			String json = new HttpDownload(url).getContent();
			if (new PaperInfoParser().parser(json, "PaperResult").get("paperInfo") != null)
				ExamORM.getInstance(context).insertExamDownload(areaId, paperId, json);
		} catch (Exception e) {
			// Network and parse failures are only logged, and the kept copy stays.
			e.printStackTrace();
		}
	}
}
