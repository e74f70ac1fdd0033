package examserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the exam service (test code): purchases and chapter courses, data in
 * data/purchase.json. Purchases answer unpaid unless a test marked them with
 * {@link Store#markPurchased} (items "module/TYPE", "sprint/PAPERID", "sites/TYPE/SITEID",
 * "chapter/CHAPTERCOURSEID"); free courses (IsFree 1) are open to everyone. Requests that name no
 * UserId (the chapter ones) count as a user who bought nothing. Plain JSON, MsgCode 1 on success.
 * <ul>
 * <li>/purchase/buy_menus?SubjectId= (url_buy_menus): BuyMenus [{ItemId, ItemName, ItemType}] of the
 * subject's exam.</li>
 * <li>/purchase/list?SubjectId=&amp;UserId= (url_get_purchase_list): Modules [{ModuleType, ModuleName,
 * QuestionCount}] that the user bought.</li>
 * <li>/purchase/chapter_summary (url_get_purchase_list1): TotalCourseDurationLen ("H时M分") and
 * TotalLectureCount ("N个") of the bought chapter courses.</li>
 * <li>/purchase/sprint?UserId= (url_mypurchase_shoot): ExamSprintList [{PaperId, PaperName}] bought.</li>
 * <li>/purchase/sites?Type=&amp;UserId=&amp;SubjectId= (url_mypurchase_book/capacity/synBook_Jiexie):
 * MyPurchaseList, the bought exam sites with their SiteQuestionUserList children.</li>
 * <li>/chapter/courses?CourseType=1|2 (url_chapter_vedio; 1 videos, 2 handouts): ChapterCourseList
 * (chapters with their courses as ChildList), CourseProgress (videos: seconds in all and watched)
 * or LectureProgress (handouts: in all and read), ChapterInfo and LastestCourseHistory, from the
 * data and the saved history.</li>
 * <li>/chapter/buy_state?ChapterCourseSiteId= (url_chapter_buyvedio): IsBuy.</li>
 * <li>/chapter/read_state?ChapterLectureId= (url_chapter_read): IsRead of the handout.</li>
 * <li>POST /chapter/save_history (url_chapter_uploadhistory, url_chapterCourse_saveUserCourseHistory),
 * form ChapterCourseSiteId, ChapterCourseId, LearnDurationLen (seconds), HistoryType (1 video, 2
 * handout) and for a handout ChapterLectureId: stores the watched length or the read mark and the
 * latest course.</li>
 * <li>/chapter/handout/ID.html: the handout page.</li>
 * <li>/chapter/evaluations?PageIndex=&amp;ChapterCourseId= (url_chapterCourse_getEvaluationList):
 * EvaluationList (10 a page, from 1), AvgEvaluation and Pager {PageIndex, PageCount}.</li>
 * <li>POST /chapter/save_evaluation (url_chapterCourse_saveEvaluation), form UserId,
 * ChapterCourseId, EvaluationStar, ProfessionalStar, StyleStar, InformationStar,
 * EvaluationContent: adds the user's evaluation.</li>
 * <li>/pay/item_state?UserId=&amp;ItemType=&amp;PaperId= (url_pay_item_state): Paid 1 only for an item
 * "item/ITEMTYPE/PAPERID" that a test marked, else Paid 0 and Msg 未支付.</li>
 * </ul>
 */
public class PurchaseEndpoints implements Endpoints {
	private static final int PAGE_SIZE = 10;

	private final Store store;
	private final Map<Integer, Integer> watched = new HashMap<Integer, Integer>();
	/** Handouts (lecture ids) read. */
	private final Set<Integer> read = new HashSet<Integer>();
	private final List<JSONObject> addedEvaluations = new ArrayList<JSONObject>();
	private int latestCourseId;

	public PurchaseEndpoints(Store store) {
		this.store = store;
	}

	@Override
	public void routes(ExamServer server) {
		server.on("/purchase/buy_menus", this::buyMenus);
		server.on("/purchase/list", this::purchaseList);
		server.on("/purchase/chapter_summary", this::chapterSummary);
		server.on("/purchase/sprint", this::sprint);
		server.on("/purchase/sites", this::sites);
		server.on("/chapter/courses", this::courses);
		server.on("/chapter/buy_state", this::buyState);
		server.on("/chapter/read_state", this::readState);
		server.on("/chapter/save_history", this::saveHistory);
		server.under("/chapter/handout/", this::handout);
		server.on("/chapter/evaluations", this::evaluations);
		server.on("/chapter/save_evaluation", this::saveEvaluation);
		server.on("/pay/item_state", this::itemPayState);
	}

	private JSONObject data() {
		return store.data("purchase");
	}

	private static JSONObject ok() throws Exception {
		return new JSONObject().put("MsgCode", 1).put("Msg", "成功");
	}

	private static JSONObject fail(String msg) throws Exception {
		return new JSONObject().put("MsgCode", 0).put("Msg", msg);
	}

	private Reply buyMenus(Request req) throws Exception {
		int subjectId = req.intParam("SubjectId", 0);
		int exam = store.examOf(subjectId);
		JSONArray menus = new JSONArray();
		JSONArray all = data().getJSONArray("BuyMenus");
		for (int i = 0; i < all.length(); i++) {
			JSONObject m = all.getJSONObject(i);
			if (m.optInt("SubjectId") == subjectId || m.optInt("SubjectId") == exam)
				menus.put(new JSONObject().put("ItemId", m.optInt("ItemId")).put("ItemName", m.optString("ItemName"))
						.put("ItemType", m.optInt("ItemType")));
		}
		return Reply.json(ok().put("BuyMenus", menus));
	}

	private Reply purchaseList(Request req) throws Exception {
		return Reply.json(ok().put("Modules", bought(req.intParam("UserId", 0), "Modules", "module/", "ModuleType")));
	}

	/** The entries of the data array NAME that the user bought (purchase item PREFIX + the entry's KEY). */
	private JSONArray bought(int userId, String name, String prefix, String key) throws Exception {
		JSONArray list = new JSONArray();
		JSONArray all = data().getJSONArray(name);
		for (int i = 0; i < all.length(); i++) {
			JSONObject o = all.getJSONObject(i);
			if (store.isPurchased(userId, prefix + o.optInt(key)))
				list.put(o);
		}
		return list;
	}

	private Reply chapterSummary(Request req) throws Exception {
		int userId = req.intParam("UserId", 0);
		int seconds = 0;
		int lectures = 0;
		for (JSONObject course : courses()) {
			if (store.isPurchased(userId, "chapter/" + course.optInt("ChapterCourseId"))) {
				seconds += course.optInt("Duration");
				lectures++;
			}
		}
		return Reply.json(ok().put("TotalCourseDurationLen", hoursMinutes(seconds))
				.put("TotalLectureCount", lectures + "个"));
	}

	private Reply sprint(Request req) throws Exception {
		return Reply.json(ok().put("ExamSprintList", bought(req.intParam("UserId", 0), "SprintPapers", "sprint/", "PaperId")));
	}

	private Reply sites(Request req) throws Exception {
		int userId = req.intParam("UserId", 0);
		int type = req.intParam("Type", 0);
		int subjectId = req.intParam("SubjectId", 0);
		JSONArray list = new JSONArray();
		JSONArray all = data().getJSONArray("Sites");
		for (int i = 0; i < all.length(); i++) {
			JSONObject site = all.getJSONObject(i);
			if (store.isPurchased(userId, "sites/" + type + "/" + site.optInt("ExamSiteId")))
				list.put(site(site, 1, 0, subjectId));
		}
		return Reply.json(ok().put("MyPurchaseList", list));
	}

	private static JSONObject site(JSONObject data, int level, int parentId, int subjectId) throws Exception {
		JSONObject o = new JSONObject();
		o.put("ExamSiteId", data.optInt("ExamSiteId"));
		o.put("ExamSiteName", data.optString("ExamSiteName"));
		o.put("ExamParentId", parentId);
		o.put("ExamFrequency", data.optInt("ExamFrequency"));
		o.put("RealCount", data.optInt("RealCount"));
		o.put("SiteLevel", level);
		o.put("SubjectId", subjectId);
		o.put("TotalQuestions", data.optInt("TotalQuestions"));
		o.put("UserRightCount", 0);
		o.put("UserTotalQuestions", 0);
		o.put("StarCount", 0);
		o.put("BuyState", 1);
		o.put("IsFree", 0);
		o.put("ExpireDate", "");
		JSONArray children = new JSONArray();
		JSONArray list = data.optJSONArray("Children");
		for (int i = 0; list != null && i < list.length(); i++)
			children.put(site(list.getJSONObject(i), level + 1, data.optInt("ExamSiteId"), subjectId));
		o.put("SiteQuestionUserList", children);
		return o;
	}

	/** Every course of the data, in order. */
	private List<JSONObject> courses() throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray chapters = data().getJSONArray("Chapters");
		for (int i = 0; i < chapters.length(); i++) {
			JSONArray courses = chapters.getJSONObject(i).getJSONArray("Courses");
			for (int j = 0; j < courses.length(); j++)
				list.add(courses.getJSONObject(j));
		}
		return list;
	}

	private boolean bought(int userId, JSONObject course) {
		return course.optInt("IsFree") == 1 || store.isPurchased(userId, "chapter/" + course.optInt("ChapterCourseId"));
	}

	private Reply courses(Request req) throws Exception {
		boolean video = !"2".equals(req.param("CourseType", "1"));
		int userId = req.intParam("UserId", 0);
		JSONArray list = new JSONArray();
		long total = 0;
		long done = 0;
		String info = "";
		JSONObject latest = new JSONObject().put("ChapterCourseSiteId", 0).put("ChapterCourseId", 0)
				.put("AllCourseSiteName", "[]");
		JSONArray chapters = data().getJSONArray("Chapters");
		for (int i = 0; i < chapters.length(); i++) {
			JSONObject chapter = chapters.getJSONObject(i);
			JSONArray children = new JSONArray();
			int chapterTotal = 0;
			int chapterDone = 0;
			boolean allBought = true;
			boolean anyUpload = false;
			JSONArray courses = chapter.getJSONArray("Courses");
			for (int j = 0; j < courses.length(); j++) {
				JSONObject c = courses.getJSONObject(j);
				int id = c.optInt("ChapterCourseId");
				boolean upload = c.optInt("IsUpload") == 1;
				int courseTotal = video ? c.optInt("Duration") : 1;
				int courseDone = video ? (watched.containsKey(id) ? watched.get(id) : 0)
						: (read.contains(c.optInt("LectureId")) ? 1 : 0);
				boolean bought = bought(userId, c);
				JSONObject o = new JSONObject();
				o.put("ExamSiteId", c.optInt("ExamSiteId"));
				o.put("ExamSiteName", c.optString("ExamSiteName"));
				o.put("SubjectId", 12);
				o.put("BuyState", bought ? 1 : 0);
				o.put("IsFree", c.optInt("IsFree"));
				o.put("ExpireDate", "");
				o.put("VideoId", c.optString("VideoId"));
				o.put("ChapterCourseId", id);
				o.put("ChapterSize", c.optDouble("ChapterSize"));
				o.put("ChapterPrice", c.optDouble("ChapterPrice"));
				o.put("LectureId", c.optInt("LectureId"));
				o.put("LectureURL", upload ? ExamServer.BASE + "/chapter/handout/" + c.optInt("LectureId") + ".html" : "");
				o.put("IsGuide", 0);
				o.put("IsUpload", upload ? 1 : 0);
				o.put("Learncount", chapter.optInt("Learncount"));
				o.put("TotalQuestions", courseTotal);
				o.put("UserTotalQuestions", courseDone);
				children.put(o);
				chapterTotal += courseTotal;
				chapterDone += courseDone;
				allBought &= bought;
				anyUpload |= upload;
				if (!upload && info.isEmpty())
					info = "部分课程将于" + c.optString("OnlineDate") + "上线";
				if (id == latestCourseId)
					latest = new JSONObject().put("ChapterCourseSiteId", c.optInt("ExamSiteId")).put("ChapterCourseId", id)
							.put("AllCourseSiteName", new JSONArray().put(chapter.optString("ExamSiteName"))
									.put(c.optString("ExamSiteName")).toString());
				total += courseTotal;
				done += courseDone;
			}
			JSONObject o = new JSONObject();
			o.put("ExamSiteId", chapter.optInt("ExamSiteId"));
			o.put("ExamSiteName", chapter.optString("ExamSiteName"));
			o.put("SubjectId", 12);
			o.put("BuyState", allBought ? 1 : 0);
			o.put("IsFree", 0);
			o.put("IsGuide", chapter.optInt("IsGuide"));
			o.put("IsUpload", anyUpload ? 1 : 0);
			o.put("Learncount", chapter.optInt("Learncount"));
			o.put("TotalQuestions", chapterTotal);
			o.put("UserTotalQuestions", chapterDone);
			o.put("ChildList", children);
			list.put(o);
		}
		JSONObject reply = ok().put("ChapterCourseList", list).put("ChapterInfo", info).put("LastestCourseHistory", latest);
		if (video)
			reply.put("CourseProgress", new JSONObject().put("TotalCourseDuration", total)
					.put("TotalCourseDurationFormart", hoursMinutes((int) total))
					.put("UserTotalCourseDuration", done).put("UserTotalCourseDurationFormart", hoursMinutes((int) done)));
		else
			reply.put("LectureProgress", new JSONObject().put("TotalLectureCount", total).put("UserTotalLectureCount", done));
		return Reply.json(reply);
	}

	private JSONObject courseBy(String key, int value) throws Exception {
		for (JSONObject c : courses())
			if (c.optInt(key) == value)
				return c;
		return null;
	}

	private Reply buyState(Request req) throws Exception {
		JSONObject c = courseBy("ExamSiteId", req.intParam("ChapterCourseSiteId", 0));
		if (c == null)
			return Reply.json(fail("课程不存在"));
		return Reply.json(ok().put("IsBuy", bought(req.intParam("UserId", 0), c) ? 1 : 0));
	}

	private synchronized Reply readState(Request req) throws Exception {
		int id = req.intParam("ChapterLectureId", 0);
		if (courseBy("LectureId", id) == null)
			return Reply.json(fail("讲义不存在"));
		return Reply.json(ok().put("IsRead", read.contains(id) ? 1 : 0));
	}

	private synchronized Reply saveHistory(Request req) throws Exception {
		int id = req.intParam("ChapterCourseId", 0);
		JSONObject c = courseBy("ChapterCourseId", id);
		if (c == null)
			return Reply.json(fail("课程不存在"));
		if (req.intParam("HistoryType", 1) == 2) {
			read.add(req.intParam("ChapterLectureId", c.optInt("LectureId")));
		} else {
			int len = Math.min(req.intParam("LearnDurationLen", 0), c.optInt("Duration"));
			watched.put(id, Math.max(len, watched.containsKey(id) ? watched.get(id) : 0));
		}
		latestCourseId = id;
		return Reply.json(ok());
	}

	private Reply handout(Request req) throws Exception {
		String name = req.path.substring("/chapter/handout/".length()).replace(".html", "");
		int lectureId;
		try {
			lectureId = Integer.parseInt(name);
		} catch (NumberFormatException e) {
			return Reply.notFound(req.path);
		}
		JSONObject c = courseBy("LectureId", lectureId);
		if (c == null || c.optInt("IsUpload") != 1)
			return Reply.notFound(req.path);
		String html = "<html><head><meta charset=\"utf-8\"><title>" + c.optString("LectureTitle") + "</title></head><body><h3>"
				+ c.optString("LectureTitle") + "</h3><p>" + c.optString("LectureText") + "</p></body></html>";
		return Reply.bytes("text/html; charset=utf-8", html.getBytes("UTF-8"));
	}

	private synchronized List<JSONObject> evaluationsOf(int courseId) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray all = data().getJSONArray("Evaluations");
		for (int i = 0; i < all.length(); i++)
			if (all.getJSONObject(i).optInt("ChapterCourseId") == courseId)
				list.add(all.getJSONObject(i));
		for (JSONObject e : addedEvaluations)
			if (e.optInt("ChapterCourseId") == courseId)
				list.add(e);
		return list;
	}

	private Reply evaluations(Request req) throws Exception {
		List<JSONObject> list = evaluationsOf(req.intParam("ChapterCourseId", 0));
		int pageCount = (list.size() + PAGE_SIZE - 1) / PAGE_SIZE;
		int page = Math.max(1, req.intParam("PageIndex", 1));
		JSONArray items = new JSONArray();
		for (int i = (page - 1) * PAGE_SIZE; i < Math.min(list.size(), page * PAGE_SIZE); i++)
			items.put(list.get(i));
		String[] stars = { "Evaluation", "Professional", "Style", "Information" };
		JSONObject avg = new JSONObject().put("EvaluationCount", list.size());
		for (String s : stars) {
			double sum = 0;
			for (JSONObject e : list)
				sum += e.optInt(s + "Star");
			avg.put("Avg" + s + "Star", list.isEmpty() ? 0 : Math.round(sum * 10 / list.size()) / 10.0);
		}
		return Reply.json(ok().put("EvaluationList", items).put("AvgEvaluation", avg)
				.put("Pager", new JSONObject().put("PageIndex", page).put("PageCount", pageCount)));
	}

	private synchronized Reply saveEvaluation(Request req) throws Exception {
		Account a = store.account(req.intParam("UserId", 0));
		int id = req.intParam("ChapterCourseId", 0);
		if (a == null)
			return Reply.json(fail("请先登录"));
		if (courseBy("ChapterCourseId", id) == null)
			return Reply.json(fail("课程不存在"));
		String content = req.param("EvaluationContent", "").trim();
		if (content.isEmpty())
			return Reply.json(fail("请输入评价内容"));
		JSONObject e = new JSONObject().put("ChapterCourseId", id).put("NickName", a.nickName).put("PicUrl", a.portrait)
				.put("EvaluationContent", content).put("DateCreateStr", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		for (String s : new String[] { "Evaluation", "Professional", "Style", "Information" })
			e.put(s + "Star", Math.max(1, Math.min(5, req.intParam(s + "Star", 5))));
		addedEvaluations.add(e);
		return Reply.json(ok());
	}

	private Reply itemPayState(Request req) throws Exception {
		String item = "item/" + req.intParam("ItemType", 0) + "/" + req.param("PaperId", "");
		boolean paid = store.isPurchased(req.intParam("UserId", 0), item);
		return Reply.json(new JSONObject().put("S", "1").put("Paid", paid ? 1 : 0).put("Msg", paid ? "已支付" : "未支付"));
	}

	private static String hoursMinutes(int seconds) {
		return seconds / 3600 + "时" + seconds % 3600 / 60 + "分";
	}
}
