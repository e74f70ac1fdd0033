package examserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the exam service (test code): the home screen. Data in data/home.json;
 * state (adverts a user closed, users who gave praise) kept here.
 * <ul>
 * <li>/home/funcs?SubjectId= (url_slidingmenu_content): MsgCode 1 and the subject's function grid,
 * Funcs [{ExamTypeName, ExamType}] (type 13 marks that chapters exist); MsgCode 0 for a subject
 * without one.</li>
 * <li>/home/ad?SubjectParentId=&amp;SubjectId=&amp;UserId= (url_ad): MsgCode 1 and the exam's advert
 * for that subject (ADId, ADTitle = its picture, IsDel 1 once the user closed it, Url, ADType,
 * CourseId); MsgCode 0 when there is none.</li>
 * <li>POST /home/ad/del, form UserId, ADId (url_ad_del): the user closed that advert, MsgCode 1.</li>
 * <li>/home/lucky_funcs (url_lucky_funcs): MsgCode 1 and the home buttons Funcs [{FuncType 100
 * lucky event / 200 micro-community, FuncHref}]; /home/lucky: the lucky-event page (the app appends
 * &amp;ver=&amp;time=), its links calling the screen's JavaScript bridge
 * LuckyEventActivity.OnAndroidCallback with 200 (排行榜), 501 (我的奖品) and 300 (说明);
 * /html/level_explain (url_level_explain): the page that 说明 opens.</li>
 * <li>/home/praise?UserId= (url_user_praise): S 1, IsPraise (1 once the user praised the app)
 * and Interval (how many uses between two asks).</li>
 * <li>POST /home/praise/over, form UserId (url_praised_over): the user praised the app, S 1.</li>
 * <li>/home/pay?Version=&amp;SubjectParentId= (url_pay): MsgCode 1 and Upgrade 1 when that app
 * version may use the functions (at least MinVersion), else 0.</li>
 * </ul>
 */
public class HomeEndpoints implements Endpoints {
	private final Store store;
	/** per user: ids of the adverts the user closed */
	private final Map<Integer, Set<Integer>> adsClosed = new HashMap<Integer, Set<Integer>>();
	private final Set<Integer> praised = new HashSet<Integer>();

	public HomeEndpoints(Store store) {
		this.store = store;
	}

	@Override
	public void routes(ExamServer server) {
		server.on("/home/funcs", this::funcs);
		server.on("/home/ad", this::ad);
		server.on("/home/ad/del", this::adDel);
		server.on("/home/lucky_funcs", req -> Reply.json(code(1).put("Funcs", data().getJSONArray("LuckyFuncs"))));
		server.on("/home/lucky", req -> html("幸运活动", "<p>每日刮一刮，赢取学习奖励。</p><p>"
				+ "<a href=\"javascript:LuckyEventActivity.OnAndroidCallback(200)\">排行榜</a> "
				+ "<a href=\"javascript:LuckyEventActivity.OnAndroidCallback(501)\">我的奖品</a> "
				+ "<a href=\"javascript:LuckyEventActivity.OnAndroidCallback(300)\">说明</a></p>"));
		server.on("/html/level_explain", req -> html("等级及财富值说明",
				"<p>做题、发帖、回复和签到可得财富值；财富值越多，等级越高。</p>"));
		server.on("/home/praise", this::praise);
		server.on("/home/praise/over", this::praiseOver);
		server.on("/home/pay", this::pay);
	}

	private JSONObject data() {
		return store.data("home");
	}

	private Reply funcs(Request req) throws JSONException {
		int subject = req.intParam("SubjectId", 0);
		JSONArray groups = data().getJSONArray("Funcs");
		for (int i = 0; i < groups.length(); i++) {
			JSONArray ids = groups.getJSONObject(i).getJSONArray("SubjectIds");
			for (int j = 0; j < ids.length(); j++)
				if (ids.getInt(j) == subject)
					return Reply.json(code(1).put("Funcs", groups.getJSONObject(i).getJSONArray("Funcs")));
		}
		return Reply.json(code(0).put("Msg", "该科目暂无功能"));
	}

	private synchronized Reply ad(Request req) throws JSONException {
		int exam = req.intParam("SubjectParentId", 0);
		int subject = req.intParam("SubjectId", 0);
		int user = req.intParam("UserId", 0);
		JSONArray ads = data().getJSONArray("Ads");
		for (int i = 0; i < ads.length(); i++) {
			JSONObject a = ads.getJSONObject(i);
			if (a.getInt("SubjectParentId") != exam || (a.getInt("SubjectId") != 0 && a.getInt("SubjectId") != subject))
				continue;
			int id = a.getInt("ADId");
			return Reply.json(code(1).put("ADId", id).put("ADTitle", a.getString("ADTitle"))
					.put("IsDel", closed(user).contains(id) ? 1 : 0).put("Url", a.getString("Url"))
					.put("ADType", a.getInt("ADType")).put("CourseId", a.optString("CourseId")));
		}
		return Reply.json(code(0).put("Msg", "暂无广告"));
	}

	private synchronized Reply adDel(Request req) throws JSONException {
		int id = req.intParam("ADId", 0);
		JSONArray ads = data().getJSONArray("Ads");
		for (int i = 0; i < ads.length(); i++) {
			if (ads.getJSONObject(i).getInt("ADId") == id) {
				closed(req.intParam("UserId", 0)).add(id);
				return Reply.json(code(1));
			}
		}
		return Reply.json(code(0).put("Msg", "广告不存在"));
	}

	private synchronized Reply praise(Request req) throws JSONException {
		int user = req.intParam("UserId", 0);
		if (store.account(user) == null)
			return Reply.json(new JSONObject().put("S", 0));
		return Reply.json(new JSONObject().put("S", 1).put("IsPraise", praised.contains(user) ? 1 : 0)
				.put("Interval", data().getInt("PraiseInterval")));
	}

	private synchronized Reply praiseOver(Request req) throws JSONException {
		int user = req.intParam("UserId", 0);
		if (store.account(user) == null)
			return Reply.json(new JSONObject().put("S", 0));
		praised.add(user);
		return Reply.json(new JSONObject().put("S", 1));
	}

	private Reply pay(Request req) throws JSONException {
		int version = req.intParam("Version", 0);
		return Reply.json(code(1).put("Upgrade", version >= data().getInt("MinVersion") ? 1 : 0));
	}

	private Set<Integer> closed(int user) {
		Set<Integer> s = adsClosed.get(user);
		if (s == null) {
			s = new HashSet<Integer>();
			adsClosed.put(user, s);
		}
		return s;
	}

	private static JSONObject code(int code) throws JSONException {
		return new JSONObject().put("MsgCode", code);
	}

	private static Reply html(String title, String body) {
		try {
			return Reply.bytes("text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
					+ title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>").getBytes("UTF-8"));
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
