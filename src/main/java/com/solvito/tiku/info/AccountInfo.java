package com.solvito.tiku.info;

/**
 * The signed-in account. ExamApplication fills it from and stores it to the shared preferences;
 * userId is -1 and userGender -1 there when nobody is signed in.
 */
public class AccountInfo {
	/**
	 * -1 when nobody is signed in; uploads send it as UserId.
	 */
	public int userId;
	public String userName;
	public String password;
	public String picUrl;
	public String nickName;
	public String province;
	public String level_groupName;
	public String level_name;
	public int groupID;
	public int userExp;
	public int userScore;
	public int userGender;
	public int level_expcaps;
	public int level_explimit;
	public int level_number;
	public int notify_number;
	public int msg_number;
	public int subjectId;
	public String displayTitle;
	public boolean isTourist; // 游客身份
}
