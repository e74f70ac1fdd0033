package examserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the exam service (test code): sign-in, registration and the account's user info.
 * <ul>
 * <li>/user/login?UserName=&amp;PassWord= (url_login) and /user/login_phone?UserName=&amp;Password=
 * (url_login_phone): plain JSON, MsgCode 1 with the account, else MsgCode &lt; 1 and Msg.</li>
 * <li>/user/account?Param=TRIPLEDES (url_regesit): Param is the app's TripleDES of the URL-encoded
 * "Md5str=..&amp;Action=..&amp;UserName=.." query; Actions Reg, InfoLoginV2, FindPassword,
 * CheckAnswer, ResetPass, ModifyPass. JSON URL-encoded in GBK, S "1"/"0" and ErrMsg
 * (ModifyPass: MsgCode and Msg).</li>
 * <li>/user/msg_result?SubjectParentId=&amp;UserId= (url_user_msg_result): MsgCode -12 when the
 * user's exam subjects include one of that exam, else 1; and NickName.</li>
 * <li>POST /user/msg_ok (url_user_msg_ok), form UserId, ExamSubjects, SubjectLevel, EnterAreaId
 * and optional NickName, CityID: stores them, MsgCode 1.</li>
 * </ul>
 */
public class AccountEndpoints implements Endpoints {
	private final Store store;

	public AccountEndpoints(Store store) {
		this.store = store;
	}

	@Override
	public void routes(ExamServer server) {
		server.on("/user/login", req -> login(req.param("UserName"), req.param("PassWord")));
		server.on("/user/login_phone", req -> login(req.param("UserName"), req.param("Password")));
		server.on("/user/account", this::account);
		server.on("/user/msg_result", this::msgResult);
		server.on("/user/msg_ok", this::msgOk);
	}

	private Reply login(String userName, String password) throws JSONException {
		Account a = store.accountByName(userName);
		if (a == null)
			return Reply.json(msg(-2, "用户不存在"));
		if (!a.passwordMatches(password))
			return Reply.json(msg(-1, "用户名或密码错误"));
		JSONObject o = msg(1, "登录成功");
		o.put("UserID", a.userId);
		o.put("UserName", a.userName);
		o.put("Password", a.md5);
		o.put("NickName", a.nickName);
		o.put("Token", store.newToken(a));
		o.put("Portrait", a.portrait);
		o.put("RegMobile", a.mobile);
		o.put("MobileContext", a.mobileContext);
		o.put("SubjectParentId", examOf(a));
		return Reply.json(o);
	}

	/** The exam of the account's level or first subject, else the first exam of the data. */
	private int examOf(Account a) {
		int exam = store.examOf(a.subjectLevel);
		if (exam == 0 && !a.examSubjects.isEmpty())
			exam = store.examOf(Integer.parseInt(a.examSubjects.split(",")[0].trim()));
		if (exam == 0)
			exam = store.data("exams").optJSONArray("Exams").optJSONObject(0).optInt("SubjectId");
		return exam;
	}

	private Reply account(Request req) throws Exception {
		String plain = URLDecoder.decode(Crypto.decrypt(req.param("Param", "")), "UTF-8");
		Map<String, String> p = new HashMap<String, String>();
		for (String pair : plain.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				p.put(pair.substring(0, eq), pair.substring(eq + 1));
		}
		String action = String.valueOf(p.get("Action"));
		String userName = p.get("UserName");
		switch (action) {
		case "Reg":
			return Reply.gbkEncoded(register(userName, p.get("PassWord"), p.get("PwdConfirm")));
		case "InfoLoginV2":
			return Reply.gbkEncoded(thirdPartyLogin(userName, p.get("InfoID"), p.get("InfoType")));
		case "FindPassword":
			return Reply.gbkEncoded(findPassword(userName));
		case "CheckAnswer":
			return Reply.gbkEncoded(checkAnswer(userName, p.get("Answer")));
		case "ResetPass":
			return Reply.gbkEncoded(resetPassword(userName, p.get("Answer"), p.get("NewPassword")));
		case "ModifyPass":
			return Reply.gbkEncoded(modifyPassword(userName, p.get("OldPassword"), p.get("Password"), p.get("PwdConfirm")));
		default:
			return Reply.gbkEncoded(fail("未知操作 " + action));
		}
	}

	private JSONObject register(String userName, String password, String confirm) throws JSONException {
		if (userName == null || userName.isEmpty() || password == null || password.isEmpty())
			return fail("用户名和密码不能为空");
		if (!password.equals(confirm))
			return fail("两次输入的密码不一致");
		if (store.accountByName(userName) != null)
			return fail("该用户名已被注册");
		Account a = store.addAccount(userName);
		a.setPassword(password);
		return signedIn(a);
	}

	private JSONObject thirdPartyLogin(String userName, String infoId, String infoType) throws JSONException {
		if (infoId == null || infoId.isEmpty() || infoType == null)
			return fail("授权信息不完整");
		Account a = store.accountByThirdParty(infoType, infoId);
		if (a == null) {
			String name = userName;
			if (store.accountByName(name) != null)
				name = userName + "_" + infoType;
			a = store.addAccount(name);
			a.nickName = userName;
			a.infoType = infoType;
			a.infoId = infoId;
		}
		return signedIn(a);
	}

	private JSONObject signedIn(Account a) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("S", "1");
		o.put("UserID", a.userId);
		o.put("UserName", a.userName);
		o.put("PassWord", a.md5 == null ? "" : a.md5);
		o.put("Token", store.newToken(a));
		return o;
	}

	private JSONObject findPassword(String userName) throws JSONException {
		Account a = store.accountByName(userName);
		if (a == null)
			return fail("用户不存在");
		if (a.question.isEmpty())
			return fail("该用户未设置密码提示问题");
		JSONObject o = new JSONObject();
		o.put("S", "1");
		o.put("UserName", a.userName);
		o.put("Question", a.question);
		o.put("Answer", a.answer);
		return o;
	}

	private JSONObject checkAnswer(String userName, String answer) throws JSONException {
		Account a = store.accountByName(userName);
		if (a == null)
			return fail("用户不存在");
		if (a.answer.isEmpty() || !a.answer.equals(answer))
			return fail("答案不正确");
		return new JSONObject().put("S", "1");
	}

	private JSONObject resetPassword(String userName, String answer, String newPassword) throws JSONException {
		Account a = store.accountByName(userName);
		if (a == null)
			return fail("用户不存在");
		if (a.answer.isEmpty() || !a.answer.equals(answer))
			return fail("答案不正确");
		if (newPassword == null || newPassword.isEmpty())
			return fail("新密码不能为空");
		a.setPassword(newPassword);
		return new JSONObject().put("S", "1");
	}

	private JSONObject modifyPassword(String userName, String oldPassword, String password, String confirm)
			throws JSONException {
		Account a = store.accountByName(userName);
		if (a == null)
			return msg(-2, "用户不存在");
		if (!a.passwordMatches(oldPassword))
			return msg(-1, "原密码错误");
		if (password == null || password.isEmpty() || !password.equals(confirm))
			return msg(0, "两次输入的密码不一致");
		a.setPassword(password);
		return msg(1, "修改成功");
	}

	private Reply msgResult(Request req) throws JSONException {
		Account a = store.account(req.intParam("UserId", 0));
		if (a == null)
			return Reply.json(msg(-1, "用户不存在"));
		int exam = req.intParam("SubjectParentId", 0);
		boolean complete = false;
		for (String s : a.examSubjects.split(","))
			if (!s.trim().isEmpty() && store.examOf(Integer.parseInt(s.trim())) == exam)
				complete = true;
		JSONObject o = complete ? msg(-12, "用户信息已完善") : msg(1, "用户信息未完善");
		o.put("NickName", a.nickName);
		return Reply.json(o);
	}

	private Reply msgOk(Request req) throws JSONException {
		Account a = store.account(req.intParam("UserId", 0));
		if (a == null)
			return Reply.json(msg(-1, "用户不存在"));
		String subjects = req.param("ExamSubjects", "").trim();
		if (subjects.isEmpty())
			return Reply.json(msg(-2, "请选择考试科目"));
		a.examSubjects = subjects;
		a.subjectLevel = req.intParam("SubjectLevel", a.subjectLevel);
		a.enterAreaId = req.intParam("EnterAreaId", a.enterAreaId);
		a.cityId = req.intParam("CityID", a.cityId);
		if (req.param("NickName") != null)
			a.nickName = req.param("NickName");
		return Reply.json(msg(1, "提交成功"));
	}

	private static JSONObject msg(int code, String text) throws JSONException {
		return new JSONObject().put("MsgCode", code).put("Msg", text);
	}

	private static JSONObject fail(String error) throws JSONException {
		return new JSONObject().put("S", "0").put("ErrMsg", error);
	}
}
