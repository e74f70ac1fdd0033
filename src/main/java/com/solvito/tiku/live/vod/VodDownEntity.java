package com.solvito.tiku.live.vod;

import java.io.Serializable;

/**
 * A copy of one recording download's state that the live download service broadcasts to the
 * download list.
 */
public class VodDownEntity implements Serializable {
	/**
	 * The copy travels as a Serializable. Changing fields changes its serialized form.
	 */
	private static final long serialVersionUID = 1L;
	public int getnStatus;
	public String getVodSubject;
	public int getnPercent;
	public String getDownloadId;
	public long getnLength;
}
