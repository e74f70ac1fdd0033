package examserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the exam service (test code): the newer screens (com.solvito.newer.tiku), data in
 * data/newer.json and data/update.json. Plain JSON, S 1 on success. VIP answers unpaid unless a
 * test marked the item "vip" with {@link Store#markPurchased}.
 * <ul>
 * <li>/newer/update/info?VersionCode= (url_update_info): the newest package (data/update.json)
 * with its download Url.</li>
 * <li>/newer/vip/status?UserId= (url_vip_status): IsValid (1 while VIP) and EndTime.</li>
 * <li>/newer/vip/zones (url_vip_zone): NewList (zones marked New) and HistoryList (the others),
 * each {ID, ZoneTitle, ZonePic, DetailCount}.</li>
 * <li>/newer/vip/zone/detail?ZoneId= (url_vip_zone_detail): CourseList of the zone.</li>
 * <li>/newer/vip/course/click?CourseId= (url_vip_course_click): counts one more viewer of the
 * course; answers ID and ClickCount.</li>
 * <li>/newer/vip/note/ID.html: a course's handout page.</li>
 * <li>/newer/headmaster?Type= (url_GetHeadMaster): the teacher who hands out materials.</li>
 * <li>/newer/studyinfo/save?WeChat=&amp;Mobile= (url_SaveWxStudyInfo): keeps the WeChat id
 * (MsgCode 1; an empty id: MsgCode 0 and Msg).</li>
 * <li>/newer/studyinfo/count (url_studyinfo_GetStudyCount): SendCount, the data's count plus
 * the ids saved.</li>
 * <li>/newer/wechat/statistics?UserId=&amp;Position=&amp;Action= (url_wechat_statistics): counts
 * the step.</li>
 * <li>/newer/unlock/chapter, /newer/unlock/papers (url_UnlockChapterNew, url_UnlockPapers):
 * MsgCode 1 once the "add the teacher on WeChat" step of the chapter (position 5) or past-exam
 * (position 4) unlock dialog was reported (action 2), else 0.</li>
 * <li>/newer/mijuan?UserId= (url_TongGuanMiJuan): the pass paper on sale (data passPaper) with
 * IsBuy (1 once a test marked the pay screen's item "item/5/" + its id bought), without its
 * papers and videos.</li>
 * <li>/newer/mijuan/content?Id=&amp;UserId= (url_TongGuanMiJuanContent): the bought pass paper's
 * PaperList and VideoList; S 0 while it is not bought.</li>
 * </ul>
 */
public class NewerEndpoints implements Endpoints {
	private final Store store;
	private final Map<Integer, Integer> extraClicks = new HashMap<Integer, Integer>();
	private final List<String> savedWeChats = new ArrayList<String>();
	private final Map<String, Integer> wechatSteps = new HashMap<String, Integer>();

	public NewerEndpoints(Store store) {
		this.store = store;
	}

	@Override
	public void routes(ExamServer server) {
		server.on("/newer/update/info", this::updateInfo);
		server.on("/newer/vip/status", this::vipStatus);
		server.on("/newer/vip/zones", this::zones);
		server.on("/newer/vip/zone/detail", this::zoneDetail);
		server.on("/newer/vip/course/click", this::courseClick);
		server.under("/newer/vip/note/", this::note);
		server.on("/newer/headmaster", this::headMaster);
		server.on("/newer/studyinfo/save", this::saveStudyInfo);
		server.on("/newer/studyinfo/count", this::studyCount);
		server.on("/newer/wechat/statistics", this::wechatStatistics);
		server.on("/newer/unlock/chapter", req -> unlock(5));
		server.on("/newer/unlock/papers", req -> unlock(4));
		server.on("/newer/mijuan", this::passPaper);
		server.on("/newer/mijuan/content", this::passPaperContent);
	}

	private Reply updateInfo(Request req) throws Exception {
		JSONObject update = store.data("update");
		JSONObject out = ok();
		out.put("VersionCode", update.optInt("VersionCode"));
		out.put("VersionName", update.optString("VersionName"));
		out.put("Description", update.optString("Description"));
		out.put("Url", ExamServer.BASE + "/download/" + update.optString("FileName"));
		return Reply.json(out);
	}

	private Reply vipStatus(Request req) throws Exception {
		boolean vip = store.isPurchased(req.intParam("UserId", -1), "vip");
		JSONObject out = ok();
		out.put("IsValid", vip ? 1 : 0);
		out.put("EndTime", vip ? "2027-12-31" : "");
		return Reply.json(out);
	}

	private synchronized Reply zones(Request req) throws Exception {
		JSONArray newList = new JSONArray();
		JSONArray historyList = new JSONArray();
		JSONArray zones = store.data("newer").getJSONArray("vipZones");
		for (int i = 0; i < zones.length(); i++) {
			JSONObject zone = zones.getJSONObject(i);
			JSONObject item = new JSONObject();
			item.put("ID", zone.getInt("ID"));
			item.put("ZoneTitle", zone.getString("ZoneTitle"));
			item.put("ZonePic", zone.getString("ZonePic"));
			item.put("DetailCount", zone.getJSONArray("Courses").length());
			(zone.optInt("New") == 1 ? newList : historyList).put(item);
		}
		JSONObject out = ok();
		out.put("NewList", newList);
		out.put("HistoryList", historyList);
		return Reply.json(out);
	}

	private synchronized Reply zoneDetail(Request req) throws Exception {
		JSONObject zone = zone(req.intParam("ZoneId", -1));
		if (zone == null)
			return Reply.json(failed("专区不存在"));
		JSONArray courses = new JSONArray();
		JSONArray data = zone.getJSONArray("Courses");
		for (int i = 0; i < data.length(); i++) {
			JSONObject course = new JSONObject(data.getJSONObject(i).toString());
			course.put("ClickCount", clicks(course));
			courses.put(course);
		}
		JSONObject out = ok();
		out.put("CourseList", courses);
		return Reply.json(out);
	}

	private synchronized Reply courseClick(Request req) throws Exception {
		int id = req.intParam("CourseId", -1);
		JSONObject course = course(id);
		if (course == null)
			return Reply.json(failed("课程不存在"));
		Integer n = extraClicks.get(id);
		extraClicks.put(id, n == null ? 1 : n + 1);
		JSONObject out = ok();
		out.put("ID", id);
		out.put("ClickCount", clicks(course));
		return Reply.json(out);
	}

	private Reply note(Request req) throws Exception {
		String name = req.path.substring("/newer/vip/note/".length());
		JSONObject course = name.endsWith(".html") ? course(parseInt(name.substring(0, name.length() - 5))) : null;
		if (course == null)
			return Reply.notFound(req.path);
		String html = "<html><head><meta charset=\"utf-8\"></head><body><h3>" + course.getString("CourseTitle")
				+ "</h3><p>主讲：" + course.getString("HeadMasterName") + "</p></body></html>";
		return Reply.bytes("text/html; charset=utf-8", html.getBytes("UTF-8"));
	}

	private Reply headMaster(Request req) throws Exception {
		JSONObject out = ok();
		out.put("HeadMaster", store.data("newer").getJSONObject("headMaster"));
		return Reply.json(out);
	}

	private synchronized Reply saveStudyInfo(Request req) throws Exception {
		String weChat = req.param("WeChat", "").trim();
		JSONObject out = new JSONObject();
		if (weChat.isEmpty()) {
			out.put("MsgCode", 0);
			out.put("Msg", "请输入微信号");
		} else {
			savedWeChats.add(weChat);
			out.put("MsgCode", 1);
			out.put("Msg", "提交成功");
		}
		return Reply.json(out);
	}

	private synchronized Reply studyCount(Request req) throws Exception {
		JSONObject out = new JSONObject();
		out.put("MsgCode", 1);
		out.put("SendCount", String.valueOf(store.data("newer").optInt("studyInfoSendCount") + savedWeChats.size()));
		return Reply.json(out);
	}

	private synchronized Reply wechatStatistics(Request req) throws Exception {
		String key = req.intParam("Position", 0) + "/" + req.intParam("Action", 0);
		Integer n = wechatSteps.get(key);
		wechatSteps.put(key, n == null ? 1 : n + 1);
		return Reply.json(ok());
	}

	private synchronized Reply unlock(int position) throws JSONException {
		boolean added = wechatSteps.containsKey(position + "/2");
		JSONObject out = new JSONObject();
		out.put("MsgCode", added ? 1 : 0);
		out.put("Msg", added ? "解锁成功" : "请先添加老师微信");
		return Reply.json(out);
	}

	private Reply passPaper(Request req) throws Exception {
		JSONObject paper = store.data("newer").getJSONObject("passPaper");
		JSONObject out = ok();
		for (Iterator<String> keys = paper.keys(); keys.hasNext();) {
			String key = keys.next();
			if (!key.equals("PaperList") && !key.equals("VideoList"))
				out.put(key, paper.get(key));
		}
		boolean bought = store.isPurchased(req.intParam("UserId", -1), "item/5/" + paper.getInt("TongGuanMiJuanId"));
		out.put("IsBuy", bought ? 1 : 0);
		return Reply.json(out);
	}

	private Reply passPaperContent(Request req) throws Exception {
		JSONObject paper = store.data("newer").getJSONObject("passPaper");
		int id = paper.getInt("TongGuanMiJuanId");
		if (parseInt(req.param("Id", "")) != id)
			return Reply.json(failed("没有该密卷").put("msg", "没有该密卷"));
		if (!store.isPurchased(req.intParam("UserId", -1), "item/5/" + id))
			return Reply.json(failed("尚未购买该密卷").put("msg", "尚未购买该密卷"));
		JSONObject out = ok();
		out.put("TongGuanMiJuanId", id);
		out.put("TongGuanMiJuanName", paper.getString("TongGuanMiJuanName"));
		out.put("PaperList", paper.getJSONArray("PaperList"));
		out.put("VideoList", paper.getJSONArray("VideoList"));
		return Reply.json(out);
	}

	private JSONObject zone(int id) throws JSONException {
		JSONArray zones = store.data("newer").getJSONArray("vipZones");
		for (int i = 0; i < zones.length(); i++)
			if (zones.getJSONObject(i).getInt("ID") == id)
				return zones.getJSONObject(i);
		return null;
	}

	private JSONObject course(int id) throws JSONException {
		JSONArray zones = store.data("newer").getJSONArray("vipZones");
		for (int i = 0; i < zones.length(); i++) {
			JSONArray courses = zones.getJSONObject(i).getJSONArray("Courses");
			for (int j = 0; j < courses.length(); j++)
				if (courses.getJSONObject(j).getInt("ID") == id)
					return courses.getJSONObject(j);
		}
		return null;
	}

	private int clicks(JSONObject course) throws JSONException {
		Integer n = extraClicks.get(course.getInt("ID"));
		return course.optInt("ClickCount") + (n == null ? 0 : n);
	}

	private static int parseInt(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static JSONObject ok() throws JSONException {
		JSONObject out = new JSONObject();
		out.put("S", 1);
		out.put("MsgCode", 1);
		return out;
	}

	private static JSONObject failed(String msg) throws JSONException {
		JSONObject out = new JSONObject();
		out.put("S", 0);
		out.put("MsgCode", 0);
		out.put("Msg", msg);
		return out;
	}
}
