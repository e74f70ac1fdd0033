package com.solvito.tiku.json;

import java.io.Serializable;

/**
 * One topic of the banner: its title and the address of its picture.
 */
public class Topics implements Serializable {
	public String title;
	public String imageUrl;
}
