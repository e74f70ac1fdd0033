package com.solvito.tiku.info;

import java.io.Serializable;

/**
 * A notice or system message sent to the user: its id, whether it was read, its title, text and
 * time, and for answer notices the question and reply it is about. Passed to screens as the
 * "msg" extra.
 */
public class AppNotice implements Serializable {
	/**
	 * Every field travels with the object in the "msg" extra, so each must stay serializable; ints
	 * and Strings are.
	 */
	public int ID;
	public int IsRead;
	public int type;
	public String MsgName;
	public String Message;
	public String CreateTime;
	public String WapUrl;
	public int SubjectId;
	public int SubjectParentId;
	public int AskId;
	public int ReplyId;
	public String NickName;
}
