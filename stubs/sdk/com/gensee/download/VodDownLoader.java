// Stand-in for the unserved Gensee SDK: the recording downloader; with no Gensee service it knows no recordings, so nothing is ever queued.
package com.gensee.download;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class VodDownLoader {

	public interface OnDownloadListener {
		void onDLFinish(String downLoadId, String localPath);

		void onDLPosition(String downLoadId, int position);

		void onDLPrepare(String downLoadId);

		void onDLStart(String downLoadId);

		void onDLStop(String downLoadId);

		void onDLError(String downLoadId, int errorType);
	}

	private final List<VodDownLoadEntity> mDownloadList = new ArrayList<VodDownLoadEntity>();

	private VodDownLoader() {
	}

	public static VodDownLoader instance(Context context, OnDownloadListener listener, String downloadDir) {
		return new VodDownLoader();
	}

	/** Downloads are never queued here, so there is no next one to start. */
	public void setAutoDownloadNext(boolean autoNext) {
	}

	public List<VodDownLoadEntity> getDownloadList() {
		return mDownloadList;
	}

	/** Returns 5 for an empty id, else 4: the recording cannot be found without the Gensee service. */
	public int download(String downLoadId) {
		if (downLoadId == null || downLoadId.length() == 0) {
			return 5;
		}
		return 4;
	}

	/** Nothing is queued, so there is nothing to stop or delete. */
	public void stop(String downLoadId) {
	}

	public void delete(List<String> downLoadIds) {
	}

	public void release() {
	}
}
