/*
 * Holds one download entry's ids, name, size, progress and state, and carries it between screens
 * as a Parcel. An entry is built one of three ways: empty, from the ids when a chapter is queued,
 * or with every field when DownloadInfoStore reads a row or createFromParcel reads a parcel.
 * writeToParcel, createFromParcel and the full constructor keep the same field order, and that
 * shared order is what lets an entry make the round trip through a parcel intact.
 */
package com.solvito.tiku.chapter.download;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One chapter video (with its handout) as the player and the download store see it. status is the
 * download state: 100 waiting, 200 downloading, 400 finished. Parcelable so that lists of it can
 * be passed to the player screens.
 */
public class DownloadInfo implements Parcelable {
	private String videoId;
	private int progress;
	private String progressText;
	private int status;
	private String name;
	private int chapterCourseId;
	private int handoutId;
	private String handoutURL;
	private int siteId;
	private float chapterSize;
	private int parentSiteId;
	private int subjectId;
	private long createTime;

	public DownloadInfo() {
	}

	/**
	 * progress, progressText, status, chapterSize and createTime keep their defaults (0, null, 0,
	 * 0, 0). A status of 0 is also what the stores report for an id that was never queued, so a
	 * caller has to set the status before the store can find the entry as waiting (100).
	 */
	public DownloadInfo(String videoId, int chapterCourseId, int handoutId, String handoutURL,
			String name, int siteId, int parentSiteId, int subjectId) {
		this.videoId = videoId;
		this.chapterCourseId = chapterCourseId;
		this.handoutId = handoutId;
		this.handoutURL = handoutURL;
		this.name = name;
		this.siteId = siteId;
		this.parentSiteId = parentSiteId;
		this.subjectId = subjectId;
	}

	public DownloadInfo(String videoId, int chapterCourseId, int handoutId, String handoutURL,
			String name, int siteId, int parentSiteId, int subjectId, float chapterSize) {
		this(videoId, chapterCourseId, handoutId, handoutURL, name, siteId, parentSiteId, subjectId);
		this.chapterSize = chapterSize;
	}

	/**
	 * The arguments follow the field order, and createFromParcel depends on that because it passes
	 * its reads straight into this constructor. createTime has no setter, so this constructor is
	 * the only way to give it a value.
	 */
	public DownloadInfo(String videoId, int progress, String progressText, int status, String name,
			int chapterCourseId, int handoutId, String handoutURL, int siteId, float chapterSize,
			int parentSiteId, int subjectId, long createTime) {
		this.videoId = videoId;
		this.progress = progress;
		this.progressText = progressText;
		this.status = status;
		this.name = name;
		this.chapterCourseId = chapterCourseId;
		this.handoutId = handoutId;
		this.handoutURL = handoutURL;
		this.siteId = siteId;
		this.chapterSize = chapterSize;
		this.parentSiteId = parentSiteId;
		this.subjectId = subjectId;
		this.createTime = createTime;
	}

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public int getProgress() {
		return progress;
	}

	public String getProgressText() {
		return progressText;
	}

	public int getStatus() {
		return status;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getChapterCourseId() {
		return chapterCourseId;
	}

	public void setChapterCourseId(int chapterCourseId) {
		this.chapterCourseId = chapterCourseId;
	}

	/**
	 * The handout id as text, the form the handout files and the download store are keyed by.
	 */
	public String getHandoutId() {
		return String.valueOf(handoutId);
	}

	/**
	 * The numeric id, which DownloadInfoStore writes to its INTEGER handoutId column.
	 */
	public int getIntHandoutId() {
		return handoutId;
	}

	public void setHandoutId(int handoutId) {
		this.handoutId = handoutId;
	}

	public String getHandoutURL() {
		return handoutURL;
	}

	public void setHandoutURL(String handoutURL) {
		this.handoutURL = handoutURL;
	}

	public int getSiteId() {
		return siteId;
	}

	public void setSiteId(int siteId) {
		this.siteId = siteId;
	}

	public float getChapterSize() {
		return chapterSize;
	}

	public void setChapterSize(float chapterSize) {
		this.chapterSize = chapterSize;
	}

	public int getParentSiteId() {
		return parentSiteId;
	}

	public void setParentSiteId(int parentSiteId) {
		this.parentSiteId = parentSiteId;
	}

	public int getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}

	public long getCreateTime() {
		return createTime;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here must match the read order in createFromParcel. Most neighbouring
		// fields are ints, so swapping, say, handoutId and siteId here would not fail but would
		// swap their values on the reading side.
		dest.writeString(videoId);
		dest.writeInt(progress);
		dest.writeString(progressText);
		dest.writeInt(status);
		dest.writeString(name);
		dest.writeInt(chapterCourseId);
		dest.writeInt(handoutId);
		dest.writeString(handoutURL);
		dest.writeInt(siteId);
		dest.writeFloat(chapterSize);
		dest.writeInt(parentSiteId);
		dest.writeInt(subjectId);
		dest.writeLong(createTime);
	}

	public static final Parcelable.Creator<DownloadInfo> CREATOR = new Parcelable.Creator<DownloadInfo>() {
		@Override
		public DownloadInfo createFromParcel(Parcel source) {
			// Java evaluates arguments left to right, so these reads run in the same order that
			// writeToParcel wrote them.
			return new DownloadInfo(source.readString(), source.readInt(), source.readString(),
					source.readInt(), source.readString(), source.readInt(), source.readInt(),
					source.readString(), source.readInt(), source.readFloat(), source.readInt(),
					source.readInt(), source.readLong());
		}

		@Override
		public DownloadInfo[] newArray(int size) {
			return new DownloadInfo[size];
		}
	};

	public void setStatus(int status) {
		this.status = status;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public void setProgressText(String progressText) {
		this.progressText = progressText;
	}
}
