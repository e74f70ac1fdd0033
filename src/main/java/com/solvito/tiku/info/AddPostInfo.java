package com.solvito.tiku.info;

/**
 * A community post or reply being sent: its texts, the recorded audio length and the paths of the
 * picture and voice files to upload. The reply fields are only sent with a reply.
 */
public class AddPostInfo {
	/**
	 * Until set, text fields are null and TopicId and AudioLen are 0. A plain post leaves the
	 * reply fields null.
	 */
	private int TopicId;
	private String NickName;
	private String PostTitle;
	private String TopicSummary;
	private int AudioLen;
	/**
	 * Text, although TopicId is a number.
	 */
	private String ReplyUserId;
	private String ReplyUserNickName;
	/**
	 * Local file paths, not addresses.
	 */
	private String ImageFile;
	private String VoiceFile;

	public int getTopicId() {
		return TopicId;
	}

	public void setTopicId(int topicId) {
		TopicId = topicId;
	}

	public String getNickName() {
		return NickName;
	}

	public void setNickName(String nickName) {
		NickName = nickName;
	}

	public String getPostTitle() {
		return PostTitle;
	}

	public void setPostTitle(String postTitle) {
		PostTitle = postTitle;
	}

	public String getTopicSummary() {
		return TopicSummary;
	}

	public void setTopicSummary(String topicSummary) {
		TopicSummary = topicSummary;
	}

	public int getAudioLen() {
		return AudioLen;
	}

	public void setAudioLen(int audioLen) {
		AudioLen = audioLen;
	}

	public String getReplyUserId() {
		return ReplyUserId;
	}

	public void setReplyUserId(String replyUserId) {
		ReplyUserId = replyUserId;
	}

	public String getReplyUserNickName() {
		return ReplyUserNickName;
	}

	public void setReplyUserNickName(String replyUserNickName) {
		ReplyUserNickName = replyUserNickName;
	}

	public String getImageFile() {
		return ImageFile;
	}

	public void setImageFile(String imageFile) {
		ImageFile = imageFile;
	}

	public String getVoiceFile() {
		return VoiceFile;
	}

	public void setVoiceFile(String voiceFile) {
		VoiceFile = voiceFile;
	}
}
