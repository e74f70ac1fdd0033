package com.solvito.tiku.info;

/**
 * Where the last studied course sits in the chapter tree: index is the path of its parent
 * rows ("" top level, "i" a child, "i,j" a grandchild) and courseid the site id.
 */
public class CurrentLocation {
	/**
	 * This is a text path, not numbers: "2,5" means parent row 2, then its child row 5.
	 */
	public String index;
	public int courseid;
}
