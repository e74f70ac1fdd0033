// Stand-in for the unserved Gensee SDK: one recording in the download list.
package com.gensee.download;

public class VodDownLoadEntity {
	String downLoadId;
	String nickName;
	String vodSubject;
	int nStatus;
	int nPercent;
	long nLength;

	public String getDownLoadId() {
		return downLoadId;
	}

	public String getNickName() {
		return nickName;
	}

	public String getVodSubject() {
		return vodSubject;
	}

	public int getnStatus() {
		return nStatus;
	}

	public int getnPercent() {
		return nPercent;
	}

	public long getnLength() {
		return nLength;
	}
}
