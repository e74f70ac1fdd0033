package com.solvito.newer.tiku.bean;

import java.util.List;

/**
 * The home screen's notice adverts; the first one is shown in the advert dialog.
 */
public class AdNoticeList {
	/**
	 * Holds the list passed to the constructor as is. It can be null or empty, so a caller showing
	 * the first advert must check both.
	 */
	private List<Notice> Notice;

	public AdNoticeList(List<Notice> notice) {
		Notice = notice;
	}

	public List<Notice> getNotice() {
		return Notice;
	}

	/** One advert: its picture, what a tap opens (AdType, Url) and the teacher or course it names. */
	public static class Notice {
		private String PicUrl;
		private String Url;
		private int AdType;
		private int HeadMasterId;
		private int CourseId;

		public Notice(String picUrl, String url, int adType, int headMasterId, int courseId) {
			PicUrl = picUrl;
			Url = url;
			AdType = adType;
			HeadMasterId = headMasterId;
			CourseId = courseId;
		}

		public String getPicUrl() {
			return PicUrl;
		}

		public String getUrl() {
			return Url;
		}

		public int getAdType() {
			return AdType;
		}

		public int getHeadMasterId() {
			return HeadMasterId;
		}

		public int getCourseId() {
			return CourseId;
		}
	}
}
