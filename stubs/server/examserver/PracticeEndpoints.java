package examserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the exam service (test code): the practice modes and the choice of exam.
 * Data: data/exams.json (levels and subjects), data/papers.json (papers and questions),
 * data/practice.json (chapter and knowledge-point trees, sprint papers, high-frequency lists and
 * the seeded practice records). State: the users' practice records (seeded, in this class) and
 * the accounts' chosen subjects (Store). Purchases answer unpaid unless a test marked them
 * (items "site/ID", "sprint", "freq/real", "freq/erro").
 * <ul>
 * <li>/practice/exam_levels?UserId=: MsgCode 1, SubjectEntities = the levels of exam 12, each
 * with its subjects (IsSelect 1 for the account's subjects, empty SubjectEntities); with no user
 * (UserId -1, before registration) nothing is selected.</li>
 * <li>POST /practice/update_subjects, form UserId, SubjectIds (comma-separated), SubjectLevel:
 * stores them on the account, MsgCode 1.</li>
 * <li>/practice/exercise_count?SubjectId=&amp;UserId=: GetMyExeciseHistoryResult with
 * HistoryCount (finished records), ErrorCount (wrong answers in them), FavorCount and
 * RemarkCount (none are kept by this area: 0).</li>
 * <li>/practice/purchase_count?UserId=&amp;SubjectId=: MyBuyQuestions, the number of this area's
 * items the user bought.</li>
 * <li>/practice/unfinished and /practice/history ?SubjectId=&amp;UserId=&amp;PageIndex= (10 a
 * page): GetUnfinishedExeciseResult / GetMyExeciseResult with S, PageCount, ExeciseCount and
 * TKUserExamPaperEntityList; S "0" when the user has none.</li>
 * <li>/practice/site_tree and /practice/chapter_tree ?Mode=&amp;UserId=&amp;SubjectId=: the
 * knowledge-point / chapter tree of the subject, MsgCode 1, ExamSiteId/ExamSiteName of the
 * last site (0 and "" here), SiteList with nested SiteList; BuyState 1 when bought.</li>
 * <li>/practice/sprint?UserId=&amp;SubjectId=: the sprint papers of the subject (all when none
 * match) with LimitCount, RemainCount (limit minus papers done), OrderState, Price and tips.</li>
 * <li>/practice/high_frequency and /practice/high_frequency_buy ?Kind=real|erro: FreqRealList or
 * FreqErrorList with BuyState, FreqPrice and ExpireDate; UserTotalCount from the records.</li>
 * <li>/practice/search?SubjectId=&amp;Key=&amp;PageIndex=: the questions of the exam (or of one
 * subject) whose text contains Key, 10 a page: MsgCode 1, TotalCount, QuestionList.</li>
 * </ul>
 */
public class PracticeEndpoints implements Endpoints {
	private static final int EXAM = 12;
	private static final int PAGE = 10;

	private final Store store;
	/** The users' practice records, as in data/practice.json "UserPapers". */
	private final List<JSONObject> records = new ArrayList<JSONObject>();

	public PracticeEndpoints(Store store) {
		this.store = store;
		JSONArray seed = store.data("practice").optJSONArray("UserPapers");
		for (int i = 0; i < seed.length(); i++)
			records.add(seed.optJSONObject(i));
	}

	@Override
	public void routes(ExamServer server) {
		server.on("/practice/exam_levels", this::examLevels);
		server.on("/practice/update_subjects", this::updateSubjects);
		server.on("/practice/exercise_count", this::exerciseCount);
		server.on("/practice/purchase_count", this::purchaseCount);
		server.on("/practice/unfinished", req -> Reply.json(records(req, false, "GetUnfinishedExeciseResult")));
		server.on("/practice/history", req -> Reply.json(records(req, true, "GetMyExeciseResult")));
		server.on("/practice/site_tree", req -> tree(req, "SiteTrees"));
		server.on("/practice/chapter_tree", req -> tree(req, "ChapterTrees"));
		server.on("/practice/sprint", this::sprint);
		server.on("/practice/high_frequency", this::highFrequency);
		server.on("/practice/high_frequency_buy", this::highFrequency);
		server.on("/practice/search", this::search);
	}

	private JSONObject exam() {
		JSONArray exams = store.data("exams").optJSONArray("Exams");
		for (int i = 0; i < exams.length(); i++)
			if (exams.optJSONObject(i).optInt("SubjectId") == EXAM)
				return exams.optJSONObject(i);
		return exams.optJSONObject(0);
	}

	private Reply examLevels(Request req) throws JSONException {
		Account a = store.account(req.intParam("UserId", 0));
		if (a == null && req.intParam("UserId", 0) > 0)
			return Reply.json(msg(-1, "用户不存在"));
		Set<String> chosen = new HashSet<String>(
				Arrays.asList(a == null ? new String[0] : a.examSubjects.replace(" ", "").split(",")));
		JSONArray levels = new JSONArray();
		JSONArray data = exam().optJSONArray("SubjectEntities");
		for (int i = 0; i < data.length(); i++) {
			JSONObject level = data.optJSONObject(i);
			JSONArray subjects = new JSONArray();
			JSONArray list = level.optJSONArray("SubjectEntities");
			for (int j = 0; list != null && j < list.length(); j++) {
				JSONObject s = list.optJSONObject(j);
				subjects.put(new JSONObject().put("SubjectId", s.optInt("SubjectId"))
						.put("SubjectName", s.optString("SubjectName")).put("IsOption", s.optInt("IsOption"))
						.put("IsSelect", chosen.contains(String.valueOf(s.optInt("SubjectId"))) ? 1 : 0)
						.put("SubjectEntities", new JSONArray()));
			}
			levels.put(new JSONObject().put("SubjectId", level.optInt("SubjectId"))
					.put("SubjectName", level.optString("SubjectName")).put("IsOption", level.optInt("IsOption"))
					.put("IsSelect", a != null && level.optInt("SubjectId") == a.subjectLevel ? 1 : 0)
					.put("SubjectEntities", subjects));
		}
		return Reply.json(msg(1, "成功").put("SubjectEntities", levels));
	}

	private Reply updateSubjects(Request req) throws JSONException {
		Account a = store.account(req.intParam("UserId", 0));
		if (a == null)
			return Reply.json(msg(-1, "用户不存在"));
		String subjects = req.param("SubjectIds", "").trim();
		if (subjects.isEmpty())
			return Reply.json(msg(-2, "请选择考试科目"));
		a.examSubjects = subjects;
		a.subjectLevel = req.intParam("SubjectLevel", a.subjectLevel);
		return Reply.json(msg(1, "提交成功"));
	}

	/** The paper of data/papers.json with this id, or null. */
	private JSONObject paper(int paperId) {
		JSONArray papers = store.data("papers").optJSONArray("Papers");
		for (int i = 0; i < papers.length(); i++)
			if (papers.optJSONObject(i).optInt("PaperId") == paperId)
				return papers.optJSONObject(i);
		return null;
	}

	/** Whether a paper of SUBJECT belongs to the requested subject (or exam) id. */
	private boolean inSubject(int subject, int requested) {
		return subject == requested || store.examOf(subject) == requested;
	}

	private synchronized List<JSONObject> userRecords(int userId, int subjectId, Boolean finished) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject r : records) {
			JSONObject p = paper(r.optInt("PaperId"));
			if (r.optInt("UserId") != userId || p == null || !inSubject(p.optInt("SubjectId"), subjectId))
				continue;
			if (finished == null || finished == (r.optInt("IsState") == 1))
				list.add(r);
		}
		return list;
	}

	private Reply exerciseCount(Request req) throws JSONException {
		List<JSONObject> done = userRecords(req.intParam("UserId", 0), req.intParam("SubjectId", 0), true);
		int errors = 0;
		for (JSONObject r : done)
			errors += r.optInt("UserQuestionCount") - r.optInt("RightQuestionsCount");
		JSONObject result = new JSONObject().put("HistoryCount", done.size()).put("ErrorCount", errors)
				.put("FavorCount", 0).put("RemarkCount", 0);
		return Reply.json(new JSONObject().put("GetMyExeciseHistoryResult", result));
	}

	private Reply purchaseCount(Request req) throws JSONException {
		int userId = req.intParam("UserId", 0);
		int count = 0;
		for (String item : new String[] { "sprint", "freq/real", "freq/erro" })
			if (store.isPurchased(userId, item))
				count++;
		for (String trees : new String[] { "SiteTrees", "ChapterTrees" }) {
			JSONObject all = store.data("practice").optJSONObject(trees);
			for (Iterator<String> it = all.keys(); it.hasNext();)
				count += countBought(userId, all.optJSONArray(it.next()));
		}
		return Reply.json(new JSONObject().put("MsgCode", 1).put("MyBuyQuestions", count));
	}

	private int countBought(int userId, JSONArray sites) {
		int n = 0;
		for (int i = 0; sites != null && i < sites.length(); i++) {
			JSONObject s = sites.optJSONObject(i);
			if (store.isPurchased(userId, "site/" + s.optInt("ExamSiteId")))
				n++;
			n += countBought(userId, s.optJSONArray("SiteList"));
		}
		return n;
	}

	private JSONObject records(Request req, boolean finished, String resultName) throws JSONException {
		List<JSONObject> list = userRecords(req.intParam("UserId", 0), req.intParam("SubjectId", 0), finished);
		int page = Math.max(1, req.intParam("PageIndex", 1));
		JSONObject result = new JSONObject().put("S", list.isEmpty() ? "0" : "1")
				.put("PageCount", (list.size() + PAGE - 1) / PAGE).put("ExeciseCount", list.size());
		JSONArray entities = new JSONArray();
		for (int i = (page - 1) * PAGE; i < Math.min(list.size(), page * PAGE); i++) {
			JSONObject r = list.get(i);
			JSONObject p = paper(r.optInt("PaperId"));
			entities.put(new JSONObject().put("PaperId", String.valueOf(r.optInt("PaperId")))
					.put("PaperName", p.optString("PaperName"))
					.put("UserExamPaperId", String.valueOf(r.optInt("UserExamPaperId")))
					.put("IsState", String.valueOf(r.optInt("IsState"))).put("UserScore", r.optString("UserScore"))
					.put("IsGenerate", String.valueOf(r.optInt("IsGenerate")))
					.put("ExamPaperType", p.optInt("ExamPaperType"))
					.put("LastQuestionNumber", String.valueOf(r.optInt("LastQuestionNumber")))
					.put("TkUserAnswerEntityList", "")
					.put("TotalQuestionsCount", String.valueOf(r.optInt("TotalQuestionsCount")))
					.put("RightQuestionsCount", String.valueOf(r.optInt("RightQuestionsCount")))
					.put("CreateDateStr", r.optString("CreateDateStr"))
					.put("UserQuestionCount", String.valueOf(r.optInt("UserQuestionCount"))));
		}
		return new JSONObject().put(resultName, result.put("TKUserExamPaperEntityList", entities));
	}

	private Reply tree(Request req, String trees) throws JSONException {
		int userId = req.intParam("UserId", 0);
		int subjectId = req.intParam("SubjectId", 0);
		JSONArray sites = store.data("practice").optJSONObject(trees).optJSONArray(String.valueOf(subjectId));
		JSONObject o = msg(1, "成功").put("ExamSiteId", 0).put("ExamSiteName", "")
				.put("SiteList", sites(userId, subjectId, sites, 0));
		return Reply.json(o);
	}

	private JSONArray sites(int userId, int subjectId, JSONArray data, int parent) throws JSONException {
		JSONArray list = new JSONArray();
		for (int i = 0; data != null && i < data.length(); i++) {
			JSONObject s = data.optJSONObject(i);
			int id = s.optInt("ExamSiteId");
			list.put(new JSONObject().put("ExamSiteId", id).put("ExamSiteName", s.optString("ExamSiteName"))
					.put("ExamParentId", parent).put("ExamFrequency", s.optInt("ExamFrequency"))
					.put("SubjectId", subjectId).put("RealCount", 0)
					.put("TotalQuestions", s.optInt("TotalQuestions")).put("UserRightCount", 0)
					.put("UserTotalQuestions", 0).put("StarCount", 0)
					.put("IsFree", s.optInt("IsFree"))
					.put("BuyState", store.isPurchased(userId, "site/" + id) ? 1 : 0).put("ExpireDate", "")
					.put("SiteList", sites(userId, subjectId, s.optJSONArray("SiteList"), id)));
		}
		return list;
	}

	private Reply sprint(Request req) throws JSONException {
		int userId = req.intParam("UserId", 0);
		int subjectId = req.intParam("SubjectId", 0);
		JSONObject sprint = store.data("practice").optJSONObject("Sprint");
		JSONArray ids = sprint.optJSONArray("Papers");
		List<JSONObject> papers = new ArrayList<JSONObject>();
		for (int i = 0; i < ids.length(); i++) {
			JSONObject p = paper(ids.optInt(i));
			if (p != null && inSubject(p.optInt("SubjectId"), subjectId))
				papers.add(p);
		}
		if (papers.isEmpty())
			for (int i = 0; i < ids.length(); i++)
				if (paper(ids.optInt(i)) != null)
					papers.add(paper(ids.optInt(i)));
		boolean bought = store.isPurchased(userId, "sprint");
		int done = 0;
		JSONArray list = new JSONArray();
		for (JSONObject p : papers) {
			int finished = 0, unfinished = 0;
			for (JSONObject r : userRecords(userId, p.optInt("SubjectId"), null))
				if (r.optInt("PaperId") == p.optInt("PaperId")) {
					if (r.optInt("IsState") == 1)
						finished++;
					else
						unfinished++;
				}
			if (finished > 0)
				done++;
			list.put(new JSONObject().put("PaperId", p.optInt("PaperId")).put("PaperName", p.optString("PaperName"))
					.put("SubjectId", p.optInt("SubjectId")).put("ExamPaperType", p.optInt("ExamPaperType"))
					.put("ExamDuration", String.valueOf(p.optInt("ExamDuration")))
					.put("QuestionsCount", p.optJSONArray("Questions").length())
					.put("DifficultyFactor", "0.6").put("Score", "100").put("Average", 0)
					.put("ExamUserCount", finished).put("FinishCount", finished).put("UnFinishCount", unfinished)
					.put("IsGenerate", 0).put("IsRecommend", 0).put("AreaId", 0)
					.put("Price", p.optInt("Price")).put("OrderState", bought ? 1 : 0)
					.put("ShowDateFormat", PaperEndpoints.term(false)).put("ExpireDateFormat", PaperEndpoints.term(true)));
		}
		JSONObject o = msg(1, "成功").put("LimitCount", sprint.optInt("LimitCount"))
				.put("RemainCount", Math.max(0, sprint.optInt("LimitCount") - done))
				.put("OrderState", bought ? 1 : 0).put("Price", sprint.optDouble("Price"))
				.put("TipUrl", sprint.optString("TipUrl")).put("StrHtml", sprint.optString("StrHtml"))
				.put("Explan", sprint.optString("Explan")).put("ExpireDesc", sprint.optString("ExpireDesc"))
				.put("TipHref", sprint.optString("TipHref")).put("Papers", list)
				.put("TopicAds", sprint.optJSONArray("TopicAds"));
		return Reply.json(o);
	}

	private Reply highFrequency(Request req) throws JSONException {
		int userId = req.intParam("UserId", 0);
		boolean real = !"erro".equals(req.param("Kind"));
		JSONObject freq = store.data("practice").optJSONObject("HighFrequency");
		boolean bought = store.isPurchased(userId, real ? "freq/real" : "freq/erro");
		int answered = 0;
		for (JSONObject r : userRecords(userId, req.intParam("SubjectId", 0), null))
			answered += r.optInt("UserQuestionCount");
		JSONArray data = freq.optJSONArray(real ? "Real" : "Error");
		JSONArray list = new JSONArray();
		for (int i = 0; i < data.length(); i++) {
			JSONObject d = data.optJSONObject(i);
			int total = d.optInt(real ? "TotalCount" : "ErrorCount");
			JSONObject row = new JSONObject(d.toString());
			row.put("UserTotalCount", Math.min(total, answered));
			list.put(row);
		}
		JSONObject o = msg(1, "成功").put("BuyState", bought ? 1 : 0).put("FreqPrice", freq.optDouble("FreqPrice"))
				.put("ExpireDate", "").put(real ? "FreqRealList" : "FreqErrorList", list);
		return Reply.json(o);
	}

	private Reply search(Request req) throws JSONException {
		int subjectId = req.intParam("SubjectId", EXAM);
		String key = req.param("Key", "").trim();
		int page = Math.max(1, req.intParam("PageIndex", 1));
		JSONArray types = store.data("papers").optJSONArray("QuestionTypes");
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray papers = store.data("papers").optJSONArray("Papers");
		for (int i = 0; i < papers.length(); i++) {
			JSONObject p = papers.optJSONObject(i);
			if (!inSubject(p.optInt("SubjectId"), subjectId))
				continue;
			JSONArray qs = p.optJSONArray("Questions");
			for (int j = 0; j < qs.length(); j++) {
				JSONObject q = qs.optJSONObject(j);
				if (!key.isEmpty() && q.optString("Content").contains(key))
					found.add(q);
			}
		}
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * PAGE; i < Math.min(found.size(), page * PAGE); i++) {
			JSONObject q = found.get(i);
			String typeName = "";
			for (int t = 0; t < types.length(); t++)
				if (types.optJSONObject(t).optInt("QuestionTypeId") == q.optInt("QuestionTypeId"))
					typeName = types.optJSONObject(t).optString("Name");
			list.put(new JSONObject().put("QuestionId", q.optInt("QuestionId")).put("QuestionTypeName", typeName)
					.put("Content", q.optString("Content")));
		}
		return Reply.json(msg(1, "成功").put("TotalCount", found.size()).put("QuestionList", list));
	}

	private static JSONObject msg(int code, String text) throws JSONException {
		return new JSONObject().put("MsgCode", code).put("Msg", text);
	}
}
