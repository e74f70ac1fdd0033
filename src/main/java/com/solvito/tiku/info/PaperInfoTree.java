/*
 * Pairs a paper's numeric id with its paper name.
 */
package com.solvito.tiku.info;

public class PaperInfoTree {
	public int paperId;

	public String paperName;
}
