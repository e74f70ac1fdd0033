package com.solvito.tiku.json;

/**
 * One recorded live course kept in the local download table: its id, name, download state
 * (a VodDownLoadStatus code as text, "100" while preparing) and the file once downloaded.
 */
public class LiveVod {
	public String vodId;
	public String name;
	/**
	 * Held as text, so compare codes as strings, such as "100" while preparing.
	 */
	public String status;
	public String localPath;
}
