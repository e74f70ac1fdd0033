package examserver;

import org.json.JSONObject;

/**
 * Stand-in for the exam service (test code): one user account held in memory. The password is
 * kept as its lower-case hex MD5 (null for an account made by a third-party sign-in).
 */
public class Account {
	public final int userId;
	public String userName;
	public String md5;
	public String nickName = "";
	public String mobile = "";
	public String mobileContext = "";
	public String portrait = "";
	public String question = "";
	public String answer = "";
	public String infoType = "";
	public String infoId = "";
	public String examSubjects = "";
	public int subjectLevel;
	public int enterAreaId;
	public int cityId;
	public String token = "";

	public Account(int userId, String userName, String md5) {
		this.userId = userId;
		this.userName = userName;
		this.md5 = md5;
	}

	/** An account of data/accounts.json (its Password is plain text there). */
	static Account fromData(JSONObject o) {
		Account a = new Account(o.optInt("UserID"), o.optString("UserName"),
				Crypto.md5(o.optString("Password")));
		a.nickName = o.optString("NickName");
		a.mobile = o.optString("RegMobile");
		a.mobileContext = o.optString("MobileContext");
		a.portrait = o.optString("Portrait");
		a.question = o.optString("Question");
		a.answer = o.optString("Answer");
		a.examSubjects = o.optString("ExamSubjects");
		a.subjectLevel = o.optInt("SubjectLevel");
		a.enterAreaId = o.optInt("EnterAreaId");
		a.cityId = o.optInt("CityID");
		return a;
	}

	/**
	 * Whether a password the app sent is this account's: its MD5 in hex (32 or the middle 16
	 * characters, either case), the plain text, or the app's TripleDES encryption of the plain
	 * text (what ChangeNickPasswordActivity keeps after a change).
	 */
	public boolean passwordMatches(String sent) {
		if (sent == null || sent.isEmpty() || md5 == null)
			return false;
		if (sent.equalsIgnoreCase(md5) || sent.equalsIgnoreCase(md5.substring(8, 24))
				|| Crypto.md5(sent).equals(md5))
			return true;
		try {
			return Crypto.md5(Crypto.decrypt(sent)).equals(md5);
		} catch (Exception e) {
			return false;
		}
	}

	/** Sets the password from what the app sent: a 32-character hex MD5 as is, else plain text. */
	public void setPassword(String sent) {
		md5 = sent.matches("[0-9a-fA-F]{32}") ? sent.toLowerCase() : Crypto.md5(sent);
	}
}
