package examserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the exam service (test code): profile, messages, sign-in days, ranks and
 * rewards. Data in data/profile.json; state (read and deleted notices and system messages, deleted
 * community messages, sign-in days, study alarms, lucky-event chances) kept here.
 * <ul>
 * <li>/profile/alarm (POST ClockTime, IsShock): records a study alarm.</li>
 * <li>/profile/apps, /profile/apps.xml: the recommended apps, grouped (JSON) or flat (XML).</li>
 * <li>/profile/community_msg?Page, /profile/community_msg/del (POST MsgId): community messages.</li>
 * <li>/profile/notice/list|get|read|del|delall: the app notices of a user, with read state.</li>
 * <li>/profile/notice/count?UserId&SubjectParentId (url_noticeaccount_download): NoticeNum, the user's
 * unread notices of that exam, and SysMesNum, the unread system messages.</li>
 * <li>/profile/sysmsg/list|get|del|clear: the system messages of a user, with read state.</li>
 * <li>/profile/sign/is|info|post|gift: the month's sign-in days and the gifts of days 7, 17, 25, 31.</li>
 * <li>/profile/rank?Tag, /profile/rank/lucky?Tag: the rank boards, ordered by count.</li>
 * <li>/profile/bonus/record|money?UserId: a user's lucky-event winnings and coupons.</li>
 * <li>/profile/coupon?SubjectParentId&Mobile: the coupon page (HTML) of the account with that mobile.</li>
 * <li>/profile/paper/ids?SubjectId&Page&Size: the papers of a subject to store for offline use.</li>
 * <li>/profile/audio/list?SubjectId: the audio of a subject's papers, each as
 * /profile/audio/QUALITY/NAME.mp3 (normal, middle, large); the files are served too.</li>
 * <li>/profile/area_subject?UserId: the user's exam area and subjects.</li>
 * <li>/profile/push_tag?Mobile, /profile/lucky/weixin, /profile/lucky/share, /profile/forum.</li>
 * </ul>
 */
public class ProfileEndpoints implements Endpoints {
	private final Store store;
	private final List<String> alarms = new ArrayList<String>();
	private final Set<Integer> deletedCommunityMsgs = new HashSet<Integer>();
	/** per user: notice ids read / deleted */
	private final Map<Integer, Set<Integer>> noticesRead = new HashMap<Integer, Set<Integer>>();
	private final Map<Integer, Set<Integer>> noticesDeleted = new HashMap<Integer, Set<Integer>>();
	/** per user: system message ids read / deleted */
	private final Map<Integer, Set<Integer>> sysRead = new HashMap<Integer, Set<Integer>>();
	private final Map<Integer, Set<Integer>> sysDeleted = new HashMap<Integer, Set<Integer>>();
	/** per user: days signed this month and the day (yyyyMMdd) of the last sign-in */
	private final Map<Integer, Integer> signNum = new HashMap<Integer, Integer>();
	private final Map<Integer, String> lastSign = new HashMap<Integer, String>();
	private int luckyChances;

	public ProfileEndpoints(Store store) {
		this.store = store;
	}

	@Override
	public void routes(ExamServer server) {
		server.on("/profile/alarm", this::alarm);
		server.on("/profile/apps", req -> apps());
		server.on("/profile/apps.xml", req -> appsXml());
		server.on("/profile/community_msg", this::communityMsgs);
		server.on("/profile/community_msg/del", this::communityMsgDel);
		server.on("/profile/notice/list", this::noticeList);
		server.on("/profile/notice/get", this::noticeGet);
		server.on("/profile/notice/read", this::noticeRead);
		server.on("/profile/notice/del", this::noticeDel);
		server.on("/profile/notice/delall", this::noticeDelAll);
		server.on("/profile/notice/count", this::noticeCount);
		server.on("/profile/sysmsg/list", this::sysList);
		server.on("/profile/sysmsg/get", this::sysGet);
		server.on("/profile/sysmsg/del", this::sysDel);
		server.on("/profile/sysmsg/clear", this::sysClear);
		server.on("/profile/sign/is", this::signIs);
		server.on("/profile/sign/info", this::signInfo);
		server.on("/profile/sign/post", this::signPost);
		server.on("/profile/sign/gift", this::signGift);
		server.on("/profile/rank", this::rank);
		server.on("/profile/rank/lucky", this::rankLucky);
		server.on("/profile/bonus/record", this::bonus);
		server.on("/profile/bonus/money", this::bonus);
		server.on("/profile/coupon", this::couponPage);
		server.on("/profile/push_tag", this::pushTag);
		server.on("/profile/lucky/weixin", req -> lucky());
		server.on("/profile/lucky/share", req -> lucky());
		server.on("/profile/paper/ids", this::paperIds);
		server.on("/profile/audio/list", this::audioList);
		server.under("/profile/audio/", this::audioFile);
		server.on("/profile/area_subject", this::areaSubject);
		server.on("/profile/forum", req -> html("交流社区", "<p>欢迎来到招标师交流社区。</p>"));
	}

	private JSONObject data() {
		return store.data("profile");
	}

	private static JSONObject code(int code) throws JSONException {
		return new JSONObject().put("MsgCode", code);
	}

	private static Set<Integer> of(Map<Integer, Set<Integer>> map, int userId) {
		Set<Integer> s = map.get(userId);
		if (s == null) {
			s = new HashSet<Integer>();
			map.put(userId, s);
		}
		return s;
	}

	// ---- alarms ----

	private synchronized Reply alarm(Request req) throws JSONException {
		String time = req.param("ClockTime");
		if (time == null || !time.matches("\\d{2}:\\d{2}"))
			return Reply.json(code(0));
		alarms.add(time + ":" + req.intParam("IsShock", 0));
		return Reply.json(code(1));
	}


	// ---- recommended apps ----

	private Reply apps() throws JSONException {
		JSONObject o = code(1);
		o.put("Apps", data().getJSONArray("AppGroups"));
		return Reply.json(o);
	}

	private Reply appsXml() throws JSONException {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Apps>\n");
		JSONArray groups = data().getJSONArray("AppGroups");
		for (int i = 0; i < groups.length(); i++) {
			JSONArray apps = groups.getJSONObject(i).getJSONArray("GroupApp");
			for (int j = 0; j < apps.length(); j++) {
				JSONObject a = apps.getJSONObject(j);
				sb.append("<App id=\"").append(xml(a.optString("AppId"))).append("\">");
				for (String k : new String[] { "AppName", "AppSize", "AppIconURL", "Version", "DownloadURL", "PackageName" })
					sb.append('<').append(k).append('>').append(xml(a.optString(k))).append("</").append(k).append('>');
				sb.append("</App>\n");
			}
		}
		sb.append("</Apps>\n");
		return text("text/xml; charset=utf-8", sb.toString());
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---- community messages ----

	private synchronized Reply communityMsgs(Request req) throws JSONException {
		int page = Math.max(req.intParam("Page", 1), 1);
		int size = 10;
		JSONArray all = data().getJSONArray("CommunityMsgs");
		List<JSONObject> left = new ArrayList<JSONObject>();
		for (int i = 0; i < all.length(); i++)
			if (!deletedCommunityMsgs.contains(all.getJSONObject(i).getInt("SysMsgId")))
				left.add(all.getJSONObject(i));
		JSONArray msgs = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(left.size(), page * size); i++)
			msgs.put(left.get(i));
		return Reply.json(new JSONObject().put("S", 1).put("msgs", msgs));
	}

	private synchronized Reply communityMsgDel(Request req) throws JSONException {
		int id = req.intParam("MsgId", 0);
		JSONArray all = data().getJSONArray("CommunityMsgs");
		for (int i = 0; i < all.length(); i++)
			if (all.getJSONObject(i).getInt("SysMsgId") == id && deletedCommunityMsgs.add(id))
				return Reply.json(code(1));
		return Reply.json(code(0));
	}

	// ---- app notices ----

	private JSONObject notice(int id) throws JSONException {
		JSONArray all = data().getJSONArray("Notices");
		for (int i = 0; i < all.length(); i++)
			if (all.getJSONObject(i).getInt("ID") == id)
				return all.getJSONObject(i);
		return null;
	}

	private static JSONObject result(String key, boolean ok) throws JSONException {
		return new JSONObject().put(key, new JSONObject().put("S", ok ? "1" : "0"));
	}

	private synchronized Reply noticeList(Request req) throws JSONException {
		int user = req.intParam("UserId", 0);
		int exam = req.intParam("SubjectParentId", 0);
		JSONArray all = data().getJSONArray("Notices");
		JSONArray list = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject n = all.getJSONObject(i);
			int id = n.getInt("ID");
			if (n.getInt("SubjectParentId") != exam || of(noticesDeleted, user).contains(id))
				continue;
			list.put(new JSONObject().put("ID", id).put("MsgName", n.getString("MsgName"))
					.put("IsRead", of(noticesRead, user).contains(id) ? 1 : 0));
		}
		JSONObject r = new JSONObject().put("S", "1").put("EntityList", list);
		return Reply.json(new JSONObject().put("GetAppNoticeListV2Result", r));
	}

	private Reply noticeGet(Request req) throws JSONException {
		JSONObject n = notice(req.intParam("ID", 0));
		JSONObject r = new JSONObject().put("S", n == null ? "0" : "1");
		if (n != null)
			r.put("Entity", n);
		return Reply.json(new JSONObject().put("GetAppNoticeResult", r));
	}

	private synchronized Reply noticeRead(Request req) throws JSONException {
		int id = req.intParam("ID", 0);
		boolean ok = notice(id) != null;
		if (ok)
			of(noticesRead, req.intParam("UserId", 0)).add(id);
		return Reply.json(result("UpdateAppNoticeById", ok));
	}

	private synchronized Reply noticeDel(Request req) throws JSONException {
		int id = req.intParam("ID", 0);
		int user = req.intParam("UserId", 0);
		boolean ok = notice(id) != null && of(noticesDeleted, user).add(id);
		return Reply.json(result("DelAppNoticeByIdResult", ok));
	}

	private synchronized Reply noticeDelAll(Request req) throws JSONException {
		int user = req.intParam("UserId", 0);
		int exam = req.intParam("SubjectParentId", 0);
		JSONArray all = data().getJSONArray("Notices");
		for (int i = 0; i < all.length(); i++)
			if (all.getJSONObject(i).getInt("SubjectParentId") == exam)
				of(noticesDeleted, user).add(all.getJSONObject(i).getInt("ID"));
		return Reply.json(result("DelAllAppNoticeResult", true));
	}


	// ---- system messages ----

	private JSONObject sysMsg(int id) throws JSONException {
		JSONArray all = data().getJSONArray("SysMsgs");
		for (int i = 0; i < all.length(); i++)
			if (all.getJSONObject(i).getInt("SysMsgId") == id)
				return all.getJSONObject(i);
		return null;
	}

	private synchronized Reply sysList(Request req) throws JSONException {
		int user = req.intParam("UserId", 0);
		if (store.account(user) == null)
			return Reply.json(code(0));
		JSONArray all = data().getJSONArray("SysMsgs");
		JSONArray list = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject m = all.getJSONObject(i);
			int id = m.getInt("SysMsgId");
			if (of(sysDeleted, user).contains(id))
				continue;
			JSONObject item = new JSONObject(m.toString());
			item.remove("MsgContent");
			item.put("MsgState", of(sysRead, user).contains(id) ? 1 : 0);
			list.put(item);
		}
		return Reply.json(code(1).put("SysMsgList", list));
	}

	private synchronized Reply sysGet(Request req) throws JSONException {
		int user = req.intParam("UserId", 0);
		int id = req.intParam("ID", 0);
		JSONObject m = sysMsg(id);
		if (m == null || store.account(user) == null || of(sysDeleted, user).contains(id))
			return Reply.json(new JSONObject().put("MsgCode", "0"));
		of(sysRead, user).add(id);
		JSONObject d = new JSONObject().put("SysMsgId", id).put("MsgTitle", m.getString("MsgTitle"))
				.put("MsgContent", m.getString("MsgContent")).put("CreateTimeFormat", m.getString("CreateTimeFormat"));
		return Reply.json(new JSONObject().put("MsgCode", "1").put("SysMsgDetail", d));
	}

	private synchronized Reply sysDel(Request req) throws JSONException {
		int user = req.intParam("UserId", 0);
		int id = req.intParam("ID", 0);
		boolean ok = sysMsg(id) != null && store.account(user) != null && of(sysDeleted, user).add(id);
		return Reply.json(new JSONObject().put("MsgCode", ok ? "1" : "0"));
	}

	private synchronized Reply sysClear(Request req) throws JSONException {
		int user = req.intParam("UserId", 0);
		if (store.account(user) == null)
			return Reply.json(code(0));
		JSONArray all = data().getJSONArray("SysMsgs");
		for (int i = 0; i < all.length(); i++)
			of(sysDeleted, user).add(all.getJSONObject(i).getInt("SysMsgId"));
		return Reply.json(code(1));
	}

	// ---- sign-in days ----

	private static String today() {
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
	}

	/** Days signed this month: the count resets when the month changes. */
	private int days(int user) {
		String last = lastSign.get(user);
		if (last == null || !last.substring(0, 6).equals(today().substring(0, 6)))
			return 0;
		return signNum.get(user);
	}

	private synchronized Reply signIs(Request req) throws JSONException {
		int user = req.intParam("UserId", 0);
		return Reply.json(new JSONObject().put("IsSign", today().equals(lastSign.get(user)) ? 1 : 0));
	}

	private synchronized Reply signInfo(Request req) throws JSONException {
		int user = req.intParam("UserId", 0);
		if (store.account(user) == null)
			return Reply.json(code(0));
		String last = lastSign.get(user);
		JSONObject s = new JSONObject().put("SignOnId", user).put("UserId", user)
				.put("SignDate", last == null ? "" : last).put("IsReSign", 0).put("SignNum", days(user));
		return Reply.json(code(1).put("UserSign", s));
	}

	/** A sign-in counts once a day, and only as the next day of the month's count. */
	private synchronized Reply signPost(Request req) throws JSONException {
		int user = req.intParam("UserId", 0);
		int num = req.intParam("SignNum", 0);
		if (store.account(user) == null || today().equals(lastSign.get(user)) || num != days(user) + 1 || num > 31)
			return Reply.json(code(0));
		signNum.put(user, num);
		lastSign.put(user, today());
		return Reply.json(code(1));
	}

	private synchronized Reply signGift(Request req) throws JSONException {
		int user = req.intParam("UserId", 0);
		int num = req.intParam("SignNum", 0);
		JSONObject gift = data().getJSONObject("SignGifts").optJSONObject(String.valueOf(num));
		if (gift == null || store.account(user) == null || days(user) < num)
			return Reply.json(code(0));
		return Reply.json(code(1).put("SignOnGift", gift));
	}


	// ---- ranks ----

	private Reply rank(Request req) throws JSONException {
		JSONObject ranks = data().getJSONObject("Ranks");
		JSONArray board = ranks.getJSONObject("Boards").optJSONArray(String.valueOf(req.intParam("Tag", 0)));
		if (board == null)
			return Reply.notFound(req.path + "?Tag=" + req.param("Tag"));
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (int i = 0; i < board.length(); i++)
			rows.add(board.getJSONObject(i));
		Collections.sort(rows, (a, b) -> b.optInt("Count") - a.optInt("Count"));
		JSONArray list = new JSONArray();
		for (int i = 0; i < rows.size(); i++) {
			JSONObject r = rows.get(i);
			list.put(new JSONObject().put("RankNum", i + 1).put("UserId", r.getInt("UserId"))
					.put("NickName", r.getString("NickName")).put("CountFormat", String.valueOf(r.getInt("Count")))
					.put("PicUrl", ExamServer.BASE + "/img/portrait/" + r.getInt("UserId") + ".png"));
		}
		// The request names no user, so the user's own place is "not ranked" (UserId 0).
		JSONObject mine = new JSONObject().put("UserId", 0).put("RankNum", 0).put("NickName", "").put("CountFormat", "0");
		return Reply.json(new JSONObject().put("RankSubjectName", ranks.getString("RankSubjectName"))
				.put("GenerateDateFormat", ranks.getString("GenerateDateFormat"))
				.put("ShareImgUrl", ranks.getString("ShareImgUrl")).put("MineRank", mine).put("RankList", list));
	}

	private static String money(double m) {
		return String.format(Locale.US, "%.2f", m);
	}

	/** Tag 50: users by total winnings; tag 60: the latest wins. */
	private Reply rankLucky(Request req) throws JSONException {
		int tag = req.intParam("Tag", 0);
		JSONObject lucky = data().getJSONObject("Lucky");
		JSONArray wins = lucky.getJSONArray("Winners");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		if (tag == 50) {
			Map<Integer, JSONObject> byUser = new HashMap<Integer, JSONObject>();
			for (int i = 0; i < wins.length(); i++) {
				JSONObject w = wins.getJSONObject(i);
				JSONObject u = byUser.get(w.getInt("UserId"));
				if (u == null) {
					u = new JSONObject(w.toString()).put("Money", 0.0).put("Count", 0);
					byUser.put(w.getInt("UserId"), u);
					rows.add(u);
				}
				u.put("Money", u.getDouble("Money") + w.getDouble("Money")).put("Count", u.getInt("Count") + 1);
			}
			Collections.sort(rows, (a, b) -> Double.compare(b.optDouble("Money"), a.optDouble("Money")));
		} else if (tag == 60) {
			for (int i = 0; i < wins.length(); i++)
				rows.add(wins.getJSONObject(i));
			Collections.sort(rows, (a, b) -> b.optString("Date").compareTo(a.optString("Date")));
		} else {
			return Reply.notFound(req.path + "?Tag=" + tag);
		}
		JSONArray list = new JSONArray();
		for (int i = 0; i < rows.size(); i++) {
			JSONObject r = rows.get(i);
			list.put(new JSONObject().put("RankNum", i + 1).put("UserId", r.getInt("UserId"))
					.put("NickName", r.getString("NickName")).put("MoneyFormat", money(r.getDouble("Money")))
					.put("PicUrl", ExamServer.BASE + "/img/portrait/" + r.getInt("UserId") + ".png")
					.put("DateFormat", r.getString("Date")).put("UserBonusCount", r.optInt("Count", 1)));
		}
		JSONObject mine = new JSONObject().put("UserId", 0).put("RankNum", 0).put("NickName", "")
				.put("MoneyFormat", "0.00").put("UserMoneyFormat", "0.00").put("DateFormat", "").put("UserBonusCount", 0);
		return Reply.json(new JSONObject().put("RankSubjectName", lucky.getString("RankSubjectName"))
				.put("ShareImgUrl", lucky.getString("ShareImgUrl")).put("MineRank", mine).put("RankList", list));
	}

	// ---- bonus and coupons ----

	private Reply bonus(Request req) throws JSONException {
		int user = req.intParam("UserId", 0);
		Account a = store.account(user);
		if (a == null)
			return Reply.json(code(0));
		JSONObject lucky = data().getJSONObject("Lucky");
		JSONArray wins = lucky.getJSONArray("Winners");
		JSONArray list = new JSONArray();
		double total = 0, max = 0;
		for (int i = 0; i < wins.length(); i++) {
			JSONObject w = wins.getJSONObject(i);
			if (w.getInt("UserId") != user)
				continue;
			list.put(new JSONObject().put("MoneyFormat", money(w.getDouble("Money"))).put("DateFormat", w.getString("Date")));
			total += w.getDouble("Money");
			max = Math.max(max, w.getDouble("Money"));
		}
		JSONObject mine = new JSONObject().put("PicUrl", a.portrait).put("NickName", a.nickName)
				.put("MoneyFormat", money(total)).put("MaxMoneyFormat", money(max)).put("UserMoneyFormat", money(total));
		JSONArray coupons = data().getJSONObject("Coupons").optJSONArray(String.valueOf(user));
		return Reply.json(code(1).put("RankList", list).put("ShareImgUrl", lucky.getString("ShareImgUrl"))
				.put("MineRank", mine).put("Coupons", coupons == null ? new JSONArray() : coupons));
	}

	private Reply couponPage(Request req) throws JSONException {
		Account a = store.accountByName(req.param("Mobile", ""));
		StringBuilder body = new StringBuilder();
		JSONArray coupons = a == null ? null : data().getJSONObject("Coupons").optJSONArray(String.valueOf(a.userId));
		if (coupons == null || coupons.length() == 0) {
			body.append("<p class=\"empty\">暂无优惠券</p>");
		} else {
			body.append("<ul>");
			for (int i = 0; i < coupons.length(); i++) {
				JSONObject c = coupons.getJSONObject(i);
				body.append("<li>").append(xml(c.getString("CouponName"))).append("：满").append(c.getString("MinPayment"))
						.append("元减").append(c.getString("DeductMoney")).append("元，有效期至")
						.append(c.getString("ExpirationDateFormat")).append("</li>");
			}
			body.append("</ul>");
		}
		return html("我的优惠券", body.toString());
	}

	// ---- papers to store offline ----

	private Reply paperIds(Request req) throws JSONException {
		int subject = req.intParam("SubjectId", 0);
		int page = Math.max(req.intParam("Page", 1), 1);
		int size = Math.max(req.intParam("Size", 100), 1);
		JSONArray all = store.data("papers").getJSONArray("Papers");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (int i = 0; i < all.length(); i++)
			if (all.getJSONObject(i).getInt("SubjectId") == subject)
				rows.add(all.getJSONObject(i));
		JSONArray papers = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++)
			papers.put(new JSONObject().put("PaperId", rows.get(i).getInt("PaperId")).put("SubjectId", subject));
		return Reply.json(new JSONObject().put("GetPaperIdsResult", new JSONObject().put("S", "1").put("Papers", papers)));
	}

	// ---- audio to store offline ----

	private Reply audioList(Request req) throws JSONException {
		JSONArray names = data().getJSONObject("Audio").optJSONArray(String.valueOf(req.intParam("SubjectId", 0)));
		if (names == null)
			return Reply.json(new JSONObject().put("S", 0));
		JSONArray list = new JSONArray();
		for (int i = 0; i < names.length(); i++)
			list.put(new JSONObject().put("AudioUrl", ExamServer.BASE + "/profile/audio/normal/" + names.getString(i)));
		return Reply.json(new JSONObject().put("S", 1).put("Size", names.length() * AUDIO_BYTES).put("AudioUrlList", list));
	}

	private static final int AUDIO_BYTES = 2048;

	/** A named audio file of the data, in any of the three qualities: silent MP3-framed bytes. */
	private Reply audioFile(Request req) throws JSONException {
		String[] parts = req.path.substring("/profile/audio/".length()).split("/");
		if (parts.length != 2 || !parts[0].matches("normal|middle|large"))
			return Reply.notFound(req.path);
		JSONObject audio = data().getJSONObject("Audio");
		for (Iterator<String> keys = audio.keys(); keys.hasNext();) {
			JSONArray names = audio.getJSONArray(keys.next());
			for (int i = 0; i < names.length(); i++)
				if (names.getString(i).equals(parts[1])) {
					byte[] b = new byte[AUDIO_BYTES];
					b[0] = (byte) 0xff;
					b[1] = (byte) 0xfb;
					return Reply.bytes("audio/mpeg", b);
				}
		}
		return Reply.notFound(req.path);
	}

	private Reply areaSubject(Request req) throws JSONException {
		Account a = store.account(req.intParam("UserId", 0));
		if (a == null)
			return Reply.json(code(0));
		return Reply.json(code(1).put("UserSubjectAndArea", new JSONObject().put("ExamLocationId", a.enterAreaId)
				.put("ExamSubjects", a.examSubjects).put("SubjectLevel", a.subjectLevel)));
	}

	// ---- others ----

	private Reply pushTag(Request req) throws JSONException {
		JSONArray white = data().getJSONArray("PushWhiteList");
		String mobile = req.param("Mobile", "");
		int exist = 0;
		for (int i = 0; i < white.length(); i++)
			if (white.getString(i).equals(mobile))
				exist = 1;
		return Reply.json(code(1).put("Exist", exist));
	}

	/** Following the WeChat account or sharing the event each gives one more scratch card. */
	private synchronized Reply lucky() throws JSONException {
		luckyChances++;
		return Reply.json(code(1).put("Chances", luckyChances));
	}

	private static Reply html(String title, String body) {
		return text("text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
				+ "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>");
	}

	private static Reply text(String type, String s) {
		try {
			return Reply.bytes(type, s.getBytes("UTF-8"));
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
	private synchronized Reply noticeCount(Request req) throws JSONException {
		int user = req.intParam("UserId", 0);
		int exam = req.intParam("SubjectParentId", 0);
		if (store.account(user) == null)
			return Reply.json(code(0));
		int notices = 0;
		JSONArray all = data().getJSONArray("Notices");
		for (int i = 0; i < all.length(); i++) {
			int id = all.getJSONObject(i).getInt("ID");
			if (all.getJSONObject(i).getInt("SubjectParentId") == exam && !of(noticesDeleted, user).contains(id)
					&& !of(noticesRead, user).contains(id))
				notices++;
		}
		int sysMsgs = 0;
		all = data().getJSONArray("SysMsgs");
		for (int i = 0; i < all.length(); i++) {
			int id = all.getJSONObject(i).getInt("SysMsgId");
			if (!of(sysDeleted, user).contains(id) && !of(sysRead, user).contains(id))
				sysMsgs++;
		}
		return Reply.json(code(1).put("NoticeNum", notices).put("SysMesNum", sysMsgs));
	}
}
