package com.solvito.tiku.json;

/**
 * One topic of the banner: its title and the address of its picture.
 */
public class Topics {
	/**
	 * Plain public fields with no checks; both stay null until set.
	 */
	public String title;
	public String imageUrl;
}
