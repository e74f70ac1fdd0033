package examserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Stand-in for the exam service (test code): sign-in, registration and the account's user info.
 * <ul>
 * <li>/user/login?UserName=&amp;PassWord= (url_login) and /user/login_phone?UserName=&amp;Password=
 * (url_login_phone): plain JSON, MsgCode 1 with the account, else MsgCode &lt; 1 and Msg (0 for a
 * wrong password: the phone sign-in keeps -1 for a failed request).</li>
 * <li>/user/account?Param=TRIPLEDES (url_regesit): Param is the app's TripleDES of the URL-encoded
 * "Md5str=..&amp;Action=..&amp;UserName=.." query; Actions Reg, InfoLoginV2, FindPassword,
 * CheckAnswer, ResetPass, ModifyPass. JSON URL-encoded in GBK, S "1"/"0" and ErrMsg
 * (ModifyPass: MsgCode and Msg).</li>
 * <li>/user/msg_result?SubjectParentId=&amp;UserId= (url_user_msg_result): MsgCode -12 when the
 * user's exam subjects include one of that exam, else 1; and NickName.</li>
 * <li>POST /user/msg_ok (url_user_msg_ok), form UserId, ExamSubjects, SubjectLevel, EnterAreaId
 * and optional NickName, CityID: stores them, MsgCode 1.</li>
 * <li>POST /user/change_nickname (url_changenickname), form UserId, NickName: MsgCode 1 and the
 * account's nickname changed.</li>
 * <li>/user/forget_psw_vercode?Mobile= (url_phone_forget_psw_vercode): for a registered mobile, issues
 * a 6-digit code and sends it by SMS (Store.sendSms), MsgCode 1; else MsgCode &lt; 1 and Msg.</li>
 * <li>POST /user/vercode_check (url_vercode_check), form Mobile, VerCode: checks the code issued for
 * that mobile (valid 10 minutes, once): MsgCode 1 with Mobile and MobileContext (a token proving the
 * check, for a later binding); -11001 wrong code, -11002 expired, -11003 none issued.</li>
 * <li>POST /user/phone_reset_password (url_phone_reset_password), form Mobile, MobileContext,
 * NewPassword: with the MobileContext of that mobile's checked code (used up), sets the password of
 * the account registered with it, MsgCode 1; else MsgCode &lt; 1 and Msg.</li>
 * <li>/area/province_city_list (url_province_city_list): MsgCode 1 and the AreaModels of data/province_cities.json.</li>
 * <li>/user/phone_vercode?Mobile= (url_phone_vercode): issues and sends a code to any valid mobile.</li>
 * <li>POST /user/login_reg_v2 (url_Login_RegV2): IsOAuth 0 registers UserName (a mobile) with Password
 * once VerCode is right (-11001..-11003 as vercode_check); -12001 if that mobile is already an account's
 * user name, -12002 with that account if another account has it as its mobile. IsOAuth 1 signs in (or
 * creates) the account of the third-party id UserName, NikeName, InfoType. MsgCode 1 with the account.</li>
 * <li>POST /user/bind_phone (url_bindding_phone), form Mobile, MobileContext: with the MobileContext
 * of a checked code, binds the mobile to the account signed in last; with an account's own
 * MobileContext (from a sign-in reply), confirms that account. MsgCode 1.</li>
 * <li>/user/perfect_status?UserId= (url_phone_perfect): MsgCode 1 and StatusList, what the profile
 * lacks: -10001 mobile, -10002 exam subjects, -10003 area, -10004 exam level.</li>
 * <li>POST /user/update_area (url_updata_area), form LocationId, CityID: the area of the account signed
 * in last. POST /user/update_subject (url_updata_subject), form UserId, SubjectIds.</li>
 * <li>/subject/user_parent?SubjectParentId= (url_user_parent_subject): the exam's SubjectEntities
 * (SubjectId, SubjectName, IsSelect for the account signed in last).</li>
 * <li>/subject/user_subjects?SubjectParentId=&amp;UserId= (url_slidingmenu_subject): MsgCode 1 and the
 * SubjectEntities (SubjectId, SubjectName, IsOption, IsSelect 1) that the user chose in that exam.</li>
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
		server.on("/user/change_nickname", this::changeNickname);
		server.on("/user/forget_psw_vercode", this::forgetPasswordCode);
		server.on("/user/vercode_check", this::checkCode);
		server.on("/user/phone_reset_password", this::phoneResetPassword);
		server.on("/area/province_city_list", req -> areaList());
		server.on("/user/phone_vercode", this::phoneCode);
		server.on("/user/login_reg_v2", this::loginRegV2);
		server.on("/user/bind_phone", this::bindPhone);
		server.on("/user/perfect_status", this::perfectStatus);
		server.on("/user/update_area", this::updateArea);
		server.on("/user/update_subject", this::updateSubject);
		server.on("/subject/user_parent", this::parentSubjects);
		server.on("/subject/user_subjects", this::userSubjects);
	}

	private Reply login(String userName, String password) throws JSONException {
		Account a = store.accountByName(userName);
		if (a == null)
			return Reply.json(msg(-2, "用户不存在"));
		if (!a.passwordMatches(password))
			return Reply.json(msg(0, "用户名或密码错误"));
		current = a;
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
		current = a;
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

	/** Codes issued by mobile: the code and when it was issued. */
	private final Map<String, String[]> codes = new HashMap<String, String[]>();
	/** MobileContext tokens of checked codes: token to mobile. */
	private final Map<String, String> checkedMobiles = new HashMap<String, String>();
	private final Random random = new Random();
	private static final long CODE_VALID_MS = 10 * 60 * 1000;

	private Reply changeNickname(Request req) throws JSONException {
		Account a = store.account(req.intParam("UserId", 0));
		if (a == null)
			return Reply.json(msg(-1, "用户不存在"));
		String nick = req.param("NickName", "").trim();
		if (nick.isEmpty())
			return Reply.json(msg(-2, "昵称不能为空"));
		a.nickName = nick;
		return Reply.json(msg(1, "修改成功"));
	}

	private static boolean isMobile(String mobile) {
		return mobile != null && mobile.matches("1\\d{10}");
	}

	/** Issues a new code for the mobile and sends it by SMS. */
	private synchronized void sendCode(String mobile) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(mobile, new String[] { code, String.valueOf(System.currentTimeMillis()) });
		store.sendSms(mobile, "您的验证码是" + code + "，10分钟内有效。");
	}

	private Reply forgetPasswordCode(Request req) throws JSONException {
		String mobile = req.param("Mobile", "").trim();
		if (!isMobile(mobile))
			return Reply.json(msg(-1, "手机号码格式不正确"));
		Account a = store.accountByName(mobile);
		if (a == null || !mobile.equals(a.mobile))
			return Reply.json(msg(-2, "该手机号未注册"));
		sendCode(mobile);
		return Reply.json(msg(1, "验证码已发送"));
	}

	/** Checks and uses up the code issued for the mobile; 1 if right, else the error MsgCode. */
	private synchronized int useCode(String mobile, String code) {
		String[] issued = codes.get(mobile);
		if (issued == null)
			return -11003;
		if (System.currentTimeMillis() - Long.parseLong(issued[1]) > CODE_VALID_MS) {
			codes.remove(mobile);
			return -11002;
		}
		if (!issued[0].equals(code))
			return -11001;
		codes.remove(mobile);
		return 1;
	}

	private Reply checkCode(Request req) throws JSONException {
		String mobile = req.param("Mobile", "").trim();
		int result = useCode(mobile, req.param("VerCode", "").trim());
		if (result != 1)
			return Reply.json(msg(result, codeError(result)));
		String context = UUID.randomUUID().toString().replace("-", "");
		synchronized (this) {
			checkedMobiles.put(context, mobile);
		}
		JSONObject o = msg(1, "验证成功");
		o.put("Mobile", mobile);
		o.put("MobileContext", context);
		return Reply.json(o);
	}

	private Reply phoneResetPassword(Request req) throws JSONException {
		String mobile = req.param("Mobile", "").trim();
		String context = req.param("MobileContext", "");
		String password = req.param("NewPassword", "").trim();
		Account a = store.accountByName(mobile);
		synchronized (this) {
			if (!mobile.equals(checkedMobiles.get(context)))
				return Reply.json(msg(-1, "验证信息无效，请重新获取验证码"));
			if (a == null || !mobile.equals(a.mobile))
				return Reply.json(msg(-2, "该手机号未注册"));
			if (password.length() < 6)
				return Reply.json(msg(0, "密码不能少于6位"));
			checkedMobiles.remove(context);
		}
		a.setPassword(password);
		return Reply.json(msg(1, "密码重置成功"));
	}

	private Reply areaList() throws JSONException {
		JSONObject o = msg(1, "");
		o.put("AreaModels", store.data("province_cities").optJSONArray("AreaModels"));
		return Reply.json(o);
	}

	/** The account that signed in last: the app's session, for requests that name no user. */
	private volatile Account current;

	private Reply phoneCode(Request req) throws JSONException {
		String mobile = req.param("Mobile", "").trim();
		if (!isMobile(mobile))
			return Reply.json(msg(-1, "手机号码格式不正确"));
		sendCode(mobile);
		return Reply.json(msg(1, "验证码已发送"));
	}

	private static String codeError(int code) {
		return code == -11003 ? "请先获取验证码" : code == -11002 ? "验证码已过期，请重新获取" : "验证码不正确";
	}

	/** The reply of a sign-in by phone: MSGCODE, Msg and the account. */
	private JSONObject phoneSignedIn(int msgCode, String text, Account a) throws JSONException {
		current = a;
		JSONObject o = msg(msgCode, text);
		o.put("UserID", a.userId);
		o.put("UserName", a.userName);
		o.put("Password", a.md5 == null ? "" : a.md5);
		o.put("Token", store.newToken(a));
		o.put("MobileContext", a.mobileContext);
		o.put("Portrait", a.portrait);
		o.put("RegMobile", a.mobile);
		return o;
	}

	private Reply loginRegV2(Request req) throws JSONException {
		String userName = req.param("UserName", "").trim();
		String infoType = req.param("InfoType", "");
		if ("1".equals(req.param("IsOAuth"))) {
			if (userName.isEmpty() || infoType.isEmpty())
				return Reply.json(msg(0, "授权信息不完整"));
			Account a = store.accountByThirdParty(infoType, userName);
			if (a == null) {
				a = store.addAccount(infoType + "_" + userName);
				a.nickName = req.param("NikeName", "");
				a.infoType = infoType;
				a.infoId = userName;
			}
			return Reply.json(phoneSignedIn(1, "登录成功", a));
		}
		if (!isMobile(userName))
			return Reply.json(msg(0, "手机号码格式不正确"));
		String password = req.param("Password", "");
		if (password.length() < 6)
			return Reply.json(msg(0, "密码不能少于6位"));
		int code = useCode(userName, req.param("VerCode", "").trim());
		if (code != 1)
			return Reply.json(msg(code, codeError(code)));
		Account a = store.accountByName(userName);
		if (a != null && userName.equalsIgnoreCase(a.userName))
			return Reply.json(msg(-12001, "该手机号已注册，请直接登录"));
		if (a != null)
			return Reply.json(phoneSignedIn(-12002, "该手机号已存在", a));
		a = store.addAccount(userName);
		a.setPassword(password);
		a.mobile = userName;
		a.mobileContext = UUID.randomUUID().toString().replace("-", "");
		return Reply.json(phoneSignedIn(1, "注册成功", a));
	}

	private Reply bindPhone(Request req) throws JSONException {
		String mobile = req.param("Mobile", "").trim();
		String context = req.param("MobileContext", "");
		String checked;
		synchronized (this) {
			checked = checkedMobiles.get(context);
		}
		Account owner = store.accountByName(mobile);
		if (mobile.equals(checked)) {
			Account a = current;
			if (a == null)
				return Reply.json(msg(-1, "请先登录"));
			if (owner != null && owner != a)
				return Reply.json(msg(-2, "该手机号已绑定其他账号"));
			a.mobile = mobile;
			synchronized (this) {
				checkedMobiles.remove(context);
			}
			return Reply.json(msg(1, "绑定成功"));
		}
		if (owner != null && mobile.equals(owner.mobile) && !context.isEmpty()
				&& context.equals(owner.mobileContext)) {
			current = owner;
			return Reply.json(msg(1, "绑定成功"));
		}
		return Reply.json(msg(-1, "验证信息无效，请重新获取验证码"));
	}

	private Reply perfectStatus(Request req) throws JSONException {
		Account a = store.account(req.intParam("UserId", 0));
		if (a == null)
			return Reply.json(msg(-1, "用户不存在"));
		JSONArray status = new JSONArray();
		if (a.mobile.isEmpty())
			status.put(-10001);
		if (a.examSubjects.isEmpty())
			status.put(-10002);
		if (a.enterAreaId == 0)
			status.put(-10003);
		if (a.subjectLevel == 0)
			status.put(-10004);
		JSONObject o = msg(1, "");
		o.put("StatusList", status);
		return Reply.json(o);
	}

	private Reply updateArea(Request req) throws JSONException {
		Account a = current;
		if (a == null)
			return Reply.json(msg(-1, "请先登录"));
		int area = req.intParam("LocationId", -1);
		if (area <= 0)
			return Reply.json(msg(-2, "请选择地区"));
		a.enterAreaId = area;
		a.cityId = Math.max(0, req.intParam("CityID", 0));
		return Reply.json(msg(1, "提交成功"));
	}

	private Reply updateSubject(Request req) throws JSONException {
		Account a = store.account(req.intParam("UserId", 0));
		if (a == null)
			return Reply.json(msg(-1, "用户不存在"));
		String ids = req.param("SubjectIds", "").trim();
		a.examSubjects = "0".equals(ids) ? "" : ids;
		return Reply.json(msg(1, "提交成功"));
	}

	private Reply parentSubjects(Request req) throws JSONException {
		int exam = req.intParam("SubjectParentId", 0);
		JSONArray exams = store.data("exams").optJSONArray("Exams");
		Account a = current;
		for (int i = 0; i < exams.length(); i++) {
			if (exams.optJSONObject(i).optInt("SubjectId") != exam)
				continue;
			JSONArray children = exams.optJSONObject(i).optJSONArray("SubjectEntities");
			JSONArray list = new JSONArray();
			for (int j = 0; j < children.length(); j++) {
				int id = children.optJSONObject(j).optInt("SubjectId");
				boolean selected = a != null && (a.subjectLevel == id
						|| ("," + a.examSubjects.replace(" ", "") + ",").contains("," + id + ","));
				list.put(new JSONObject().put("SubjectId", id)
						.put("SubjectName", children.optJSONObject(j).optString("SubjectName"))
						.put("IsSelect", selected ? 1 : 0));
			}
			JSONObject o = msg(1, "");
			o.put("SubjectEntities", list);
			return Reply.json(o);
		}
		return Reply.json(msg(-1, "考试不存在"));
	}

	private Reply userSubjects(Request req) throws JSONException {
		Account a = store.account(req.intParam("UserId", 0));
		if (a == null)
			return Reply.json(msg(-1, "用户不存在"));
		int exam = req.intParam("SubjectParentId", 0);
		JSONArray list = new JSONArray();
		for (String s : a.examSubjects.split(",")) {
			if (s.trim().isEmpty() || store.examOf(Integer.parseInt(s.trim())) != exam)
				continue;
			JSONObject subject = find(store.data("exams").optJSONArray("Exams"), Integer.parseInt(s.trim()));
			if (subject != null)
				list.put(new JSONObject().put("SubjectId", subject.optInt("SubjectId"))
						.put("SubjectName", subject.optString("SubjectName"))
						.put("IsOption", subject.optInt("IsOption")).put("IsSelect", 1));
		}
		JSONObject o = msg(1, "成功");
		o.put("SubjectEntities", list);
		return Reply.json(o);
	}

	/** The subject of that id in the tree of data/exams.json, or null. */
	private static JSONObject find(JSONArray nodes, int subjectId) {
		for (int i = 0; nodes != null && i < nodes.length(); i++) {
			JSONObject node = nodes.optJSONObject(i);
			if (node.optInt("SubjectId") == subjectId)
				return node;
			JSONObject found = find(node.optJSONArray("SubjectEntities"), subjectId);
			if (found != null)
				return found;
		}
		return null;
	}

	private static JSONObject msg(int code, String text) throws JSONException {
		return new JSONObject().put("MsgCode", code).put("Msg", text);
	}

	private static JSONObject fail(String error) throws JSONException {
		return new JSONObject().put("S", "0").put("ErrMsg", error);
	}
}
