package examserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the exam service (test code): papers. Papers come from data/papers.json,
 * provinces, recommended papers, years and knowledge points from data/paper_lists.json. State: each
 * user's attempts at a paper (UserExamPaperId, the answers saved or submitted, finished or not,
 * the score) and chosen years; collections and wrong answers go to {@link CollectionState}.
 * Other endpoint classes read the attempts through {@link #of(Store)}.
 * <ul>
 * <li>/paper/list (url_getPapers), /paper/area_recommend (url_getPapers1), /paper/area_all
 * (url_getareaPapers1): paged past papers, GetPapersResult / GetAreaPapersResult.</li>
 * <li>/paper/provinces (url_realpaper_all): GetGwyProviceResult; /paper/count (url_realpaper_count):
 * GetRecommendExamPaperBasicCountNewResult.</li>
 * <li>/paper/years (url_chuti_year) and POST /paper/years_save (url_upload_examrange).</li>
 * <li>/paper/simulation (url_exam_simulation): the mock papers, on sale this year; unpaid ones
 * answer OrderState 0.</li>
 * <li>/paper/get (url_past_papers), /paper/sprint (url_exam_sprint_papers): the paper in the form
 * PaperInfoParser reads under PaperResult, with the open attempt's saved answers;
 * /paper/fast, /paper/intelligent, /paper/special: a practice paper of the subject's questions
 * (FastIntelligentPaperResult, IntelligentPaperResult, SpecialExercisePaperResult); so too
 * /paper/fast_brush, /paper/synbook_brush, /paper/synbook_capacity (SpecialExercisePaperResult)
 * and /paper/high_frequency_erro, /paper/high_frequency_real (the reply itself).</li>
 * <li>/paper/erro_redo, /paper/synbook_erro_redo, /paper/simulation_erro_redo ?UserId=&amp;ExamSiteId=:
 * the user's wrong answers under that site of the wrong-answer book (ErrorPaperResult).</li>
 * <li>POST /paper/submit (url_submit_papers): saves the answers; IsSavePaper 1 finishes the attempt
 * and scores it from the answer key (SaveUserPaperResult).</li>
 * <li>/paper/card (url_paper_card): the answer sheet (QUestionsAnswerSheetResult).</li>
 * <li>/paper/report (url_papers_report): PaperReportResult of a finished attempt;
 * /paper/standard_report (url_report): GetReportResult over the user's finished attempts.</li>
 * <li>/paper/collects (url_all_question_collect): each question of the paper, IsFavor 1 or 0;
 * /paper/collect (url_single_question_collect).</li>
 * </ul>
 */
public class PaperEndpoints implements Endpoints {
	private static final Map<Store, PaperEndpoints> INSTANCES = new WeakHashMap<Store, PaperEndpoints>();

	/** One user's attempt at a paper. answers: QuestionId to the options ("A,C") or text. */
	public static class Attempt {
		public final int userExamPaperId;
		public final int userId;
		public final int paperId;
		public final Map<Integer, String> answers = new LinkedHashMap<Integer, String>();
		public boolean finished;
		public double score;
		public long finishedAt;

		Attempt(int userExamPaperId, int userId, int paperId) {
			this.userExamPaperId = userExamPaperId;
			this.userId = userId;
			this.paperId = paperId;
		}
	}

	private final Store store;
	/** The wrong-answer book's tree and the papers' questions. */
	private final CollectionEndpoints book;
	private final List<Attempt> attempts = new ArrayList<Attempt>();
	private final Map<Integer, String> selectedYears = new HashMap<Integer, String>();
	private int nextAttemptId = 50001;

	public PaperEndpoints(Store store) {
		this.store = store;
		this.book = new CollectionEndpoints(store);
		synchronized (INSTANCES) {
			INSTANCES.put(store, this);
		}
	}

	/** The papers endpoints (and their attempts) of the store's server. */
	public static PaperEndpoints of(Store store) {
		synchronized (INSTANCES) {
			return INSTANCES.get(store);
		}
	}

	public synchronized Attempt attempt(int userExamPaperId) {
		for (Attempt a : attempts)
			if (a.userExamPaperId == userExamPaperId)
				return a;
		return null;
	}

	/** The user's attempts, oldest first. */
	public synchronized List<Attempt> attempts(int userId) {
		List<Attempt> list = new ArrayList<Attempt>();
		for (Attempt a : attempts)
			if (a.userId == userId)
				list.add(a);
		return list;
	}

	@Override
	public void routes(ExamServer server) {
		server.on("/paper/list", req -> paperList(req, "GetPapersResult", false, false));
		server.on("/paper/area_recommend", req -> paperList(req, "GetAreaPapersResult", true, true));
		server.on("/paper/area_all", req -> paperList(req, "GetAreaPapersResult", true, false));
		server.on("/paper/provinces", this::provinces);
		server.on("/paper/count", this::count);
		server.on("/paper/years", this::years);
		server.on("/paper/years_save", this::yearsSave);
		server.on("/paper/simulation", this::simulation);
		server.on("/paper/get", req -> paper(req, "PaperResult"));
		server.on("/paper/sprint", req -> paper(req, "PaperResult"));
		server.on("/paper/fast", req -> practice(req, "FastIntelligentPaperResult", 5));
		server.on("/paper/intelligent", req -> practice(req, "IntelligentPaperResult", 10));
		server.on("/paper/special", req -> practice(req, "SpecialExercisePaperResult", 10));
		server.on("/paper/fast_brush", req -> practice(req, "SpecialExercisePaperResult", 10));
		server.on("/paper/synbook_brush", req -> practice(req, "SpecialExercisePaperResult", 10));
		server.on("/paper/synbook_capacity", req -> practice(req, "SpecialExercisePaperResult", 10));
		server.on("/paper/high_frequency_erro", req -> practice(req, "", 10));
		server.on("/paper/high_frequency_real", req -> practice(req, "", 10));
		server.on("/paper/erro_redo", this::redo);
		server.on("/paper/synbook_erro_redo", this::redo);
		server.on("/paper/simulation_erro_redo", this::redo);
		server.on("/paper/submit", this::submit);
		server.on("/paper/card", this::card);
		server.on("/paper/report", this::report);
		server.on("/paper/standard_report", this::standardReport);
		server.on("/paper/collects", this::collects);
		server.on("/paper/collect", this::collect);
	}

	/* ---------- data ---------- */

	private JSONObject extra() {
		return store.data("paper_lists");
	}

	List<JSONObject> papers() {
		JSONArray array = store.data("papers").optJSONArray("Papers");
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++)
			list.add(array.optJSONObject(i));
		return list;
	}

	JSONObject paperById(int paperId) {
		for (JSONObject p : papers())
			if (p.optInt("PaperId") == paperId)
				return p;
		return null;
	}

	/** Papers of the subject: its own, or all papers of the exam when the id is the exam's. */
	private List<JSONObject> papersOf(int subjectId, int examPaperType) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject p : papers()) {
			int s = p.optInt("SubjectId");
			boolean inSubject = subjectId == 0 || s == subjectId || store.examOf(s) == subjectId;
			if (inSubject && (examPaperType == 0 || p.optInt("ExamPaperType") == examPaperType))
				list.add(p);
		}
		return list;
	}

	private int areaOf(JSONObject paper) {
		return extra().optJSONObject("PaperAreas").optInt(String.valueOf(paper.optInt("PaperId")), 0);
	}

	private String typeName(int questionTypeId) {
		JSONArray types = store.data("papers").optJSONArray("QuestionTypes");
		for (int i = 0; i < types.length(); i++)
			if (types.optJSONObject(i).optInt("QuestionTypeId") == questionTypeId)
				return types.optJSONObject(i).optString("Name");
		return "试题";
	}

	private static boolean isChoice(JSONObject question) {
		JSONArray options = question.optJSONArray("Options");
		return options != null && options.length() > 0;
	}

	/** The letters of a choice answer, sorted: "C,A" and "AC" both give "AC". */
	static String normalize(String answer) {
		char[] letters = answer.replaceAll("[^A-Za-z]", "").toUpperCase().toCharArray();
		Arrays.sort(letters);
		return new String(letters);
	}

	/** 2 right, 3 wrong, 1 answered (not scored: subjective), 0 unanswered. */
	static int state(JSONObject question, String answer) {
		if (answer == null || answer.trim().length() == 0)
			return 0;
		if (!isChoice(question))
			return 1;
		return normalize(answer).equals(normalize(question.optString("Answer"))) ? 2 : 3;
	}

	JSONObject site(int examSiteId) {
		JSONArray sites = extra().optJSONArray("ExamSites");
		for (int i = 0; i < sites.length(); i++)
			if (sites.optJSONObject(i).optInt("ExamSiteId") == examSiteId)
				return sites.optJSONObject(i);
		return null;
	}

	int siteOf(int questionId) {
		return extra().optJSONObject("QuestionSites").optInt(String.valueOf(questionId), 0);
	}

	private synchronized Attempt openAttempt(int userId, int paperId) {
		for (Attempt a : attempts)
			if (a.userId == userId && a.paperId == paperId && !a.finished)
				return a;
		Attempt a = new Attempt(nextAttemptId++, userId, paperId);
		attempts.add(a);
		return a;
	}

	/** BODY under the parse mark, or BODY itself for the mark "". */
	private static JSONObject result(String mark, JSONObject body) throws JSONException {
		return mark.isEmpty() ? body : new JSONObject().put(mark, body);
	}

	/* ---------- lists ---------- */

	private Reply paperList(Request req, String mark, boolean byArea, boolean recommendedOnly) throws JSONException {
		int subjectId = req.intParam("SubjectId", 0);
		int userId = req.intParam("UserId", 0);
		int areaId = req.intParam("AreaId", 0);
		int page = Math.max(req.intParam("Page", 1), 1);
		int pageSize = Math.max(req.intParam("PageSize", 10), 1);
		List<Integer> recommended = new ArrayList<Integer>();
		JSONArray rec = extra().optJSONArray("RecommendedPapers");
		for (int i = 0; i < rec.length(); i++)
			recommended.add(rec.optInt(i));

		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject p : papersOf(subjectId, 1)) {
			if (byArea && areaId != 0 && areaOf(p) != areaId)
				continue;
			if (recommendedOnly && !recommended.contains(p.optInt("PaperId")))
				continue;
			list.add(p);
		}
		JSONArray items = new JSONArray();
		for (int i = (page - 1) * pageSize; i < Math.min(list.size(), page * pageSize); i++)
			items.put(listItem(list.get(i), userId));
		JSONObject pager = new JSONObject().put("PageCount", (list.size() + pageSize - 1) / pageSize)
				.put("CurrentPageIndex", page).put("PageSize", pageSize).put("TotalSum", list.size());
		return Reply.json(result(mark, new JSONObject().put("S", "1").put("Pager", pager).put("Papers", items)));
	}

	private synchronized JSONObject listItem(JSONObject p, int userId) throws JSONException {
		int paperId = p.optInt("PaperId");
		int finished = 0, unfinished = 0;
		List<Integer> takers = new ArrayList<Integer>();
		for (Attempt a : attempts) {
			if (a.paperId != paperId)
				continue;
			if (!takers.contains(a.userId) && a.finished)
				takers.add(a.userId);
			if (a.userId == userId) {
				if (a.finished)
					finished++;
				else if (!a.answers.isEmpty())
					unfinished++;
			}
		}
		return new JSONObject().put("PaperId", paperId).put("PaperName", p.optString("PaperName"))
				.put("AreaId", areaOf(p)).put("Year", p.optInt("Year")).put("ExamUserCount", takers.size())
				.put("FinishCount", finished).put("UnFinishCount", unfinished);
	}

	private Reply provinces(Request req) throws JSONException {
		int subjectId = req.intParam("SubjectId", 0);
		JSONArray provinces = extra().optJSONArray("Provinces");
		JSONArray list = new JSONArray();
		for (int i = 0; i < provinces.length(); i++) {
			JSONObject province = provinces.optJSONObject(i);
			int count = 0;
			for (JSONObject p : papersOf(subjectId, 1))
				if (areaOf(p) == province.optInt("ProvinceID"))
					count++;
			list.put(new JSONObject().put("PaperCount", count).put("ProvinceID", province.optInt("ProvinceID"))
					.put("Province", province.optString("Province")));
		}
		return Reply.json(result("GetGwyProviceResult", new JSONObject().put("EntityList", list)));
	}

	private Reply count(Request req) throws JSONException {
		int subjectId = req.intParam("SubjectId", 0);
		int areaId = req.intParam("AreaId", 0);
		JSONArray rec = extra().optJSONArray("RecommendedPapers");
		int all = 0, recommended = 0;
		for (JSONObject p : papersOf(subjectId, 1)) {
			if (areaId != 0 && areaOf(p) != areaId)
				continue;
			all++;
			for (int i = 0; i < rec.length(); i++)
				if (rec.optInt(i) == p.optInt("PaperId"))
					recommended++;
		}
		return Reply.json(result("GetRecommendExamPaperBasicCountNewResult",
				new JSONObject().put("RecommendCount", recommended).put("AllCount", all)));
	}

	private synchronized Reply years(Request req) throws JSONException {
		int userId = req.intParam("UserId", 0);
		List<String> chosen = Arrays.asList(selectedYears.getOrDefault(userId, "").split(","));
		JSONArray years = extra().optJSONArray("Years");
		JSONArray list = new JSONArray();
		for (int i = 0; i < years.length(); i++) {
			int year = years.optInt(i);
			list.put(new JSONObject().put("Year", year).put("IsSelect", chosen.contains(String.valueOf(year)) ? 1 : 0));
		}
		return Reply.json(new JSONObject().put("YearList", list));
	}

	private synchronized Reply yearsSave(Request req) throws JSONException {
		int userId = req.intParam("UserId", 0);
		if (userId <= 0 || store.account(userId) == null)
			return Reply.json(new JSONObject().put("MsgCode", "-1").put("Msg", "用户不存在"));
		selectedYears.put(userId, req.param("UserSelectYear", ""));
		return Reply.json(new JSONObject().put("MsgCode", "1").put("Msg", "保存成功"));
	}

	private synchronized Reply simulation(Request req) throws JSONException {
		int userId = req.intParam("UserId", 0);
		int subjectId = req.intParam("SubjectId", 0);
		JSONArray list = new JSONArray();
		double price = 0;
		boolean paid = true;
		for (JSONObject p : papersOf(subjectId, 2)) {
			JSONObject item = listItem(p, userId);
			int score = 0;
			for (int i = 0; i < p.optJSONArray("Questions").length(); i++)
				score += p.optJSONArray("Questions").optJSONObject(i).optInt("Score");
			boolean free = p.optInt("IsFree") == 1;
			boolean bought = free || store.isPurchased(userId, "paper:" + p.optInt("PaperId"));
			paid &= bought;
			price = Math.max(price, p.optDouble("Price", 0));
			item.put("Average", 0).put("DifficultyFactor", "0.6").put("ExamDuration", p.optString("ExamDuration"))
					.put("IsGenerate", 1).put("IsRecommend", 1).put("Price", p.optInt("Price"))
					.put("QuestionsCount", p.optJSONArray("Questions").length()).put("IsNew", p.optInt("IsNew"))
					.put("Score", String.valueOf(score)).put("SubjectId", p.optInt("SubjectId"))
					.put("OrderState", bought ? 1 : 0).put("ShowDateFormat", term(false)).put("ExpireDateFormat", term(true));
			list.put(item);
		}
		JSONObject body = new JSONObject().put("MsgCode", 1).put("LimitCount", list.length())
				.put("RemainCount", list.length()).put("OrderState", paid ? 1 : 0)
				.put("Explan", "全真模考，按真实考试时长作答").put("ExpireDesc", "").put("Price", price)
				.put("TipUrl", ExamServer.BASE + "/html/simulation_tip").put("StrHtml", "").put("Papers", list);
		return Reply.json(body);
	}

	/** The first (or, with END, the last) moment of this year, the term of a sale, as the list screens parse it. */
	static String term(boolean end) {
		return new SimpleDateFormat(end ? "yyyy-12-31 23:59:59" : "yyyy-01-01 00:00:00").format(new Date());
	}

	/* ---------- papers ---------- */

	private Reply paper(Request req, String mark) throws JSONException {
		int userId = req.intParam("UserId", 0);
		JSONObject p = paperById(req.intParam("PaperId", 0));
		if (p == null)
			return Reply.json(result(mark, new JSONObject().put("S", "0").put("Msg", "试卷不存在")));
		Attempt attempt = openAttempt(userId, p.optInt("PaperId"));
		List<JSONObject> questions = new ArrayList<JSONObject>();
		for (int i = 0; i < p.optJSONArray("Questions").length(); i++)
			questions.add(p.optJSONArray("Questions").optJSONObject(i));
		return Reply.json(result(mark, paperBody(p, questions, attempt)));
	}

	/** A practice paper of the subject's first COUNT choice questions, answered as a new attempt. */
	private Reply practice(Request req, String mark, int count) throws JSONException {
		int userId = req.intParam("UserId", 0);
		List<JSONObject> questions = new ArrayList<JSONObject>();
		JSONObject first = null;
		for (JSONObject p : papersOf(req.intParam("SubjectId", 0), 0)) {
			for (int i = 0; i < p.optJSONArray("Questions").length() && questions.size() < count; i++) {
				JSONObject q = p.optJSONArray("Questions").optJSONObject(i);
				if (isChoice(q) && q.optInt("ContextQuestionId") == 0)
					questions.add(q);
			}
			if (first == null)
				first = p;
		}
		return practicePaper(mark, userId, first, questions);
	}

	/** A redo paper: the user's wrong answers (recorded at submit) under the site of the wrong-answer book. */
	private Reply redo(Request req) throws JSONException {
		int userId = req.intParam("UserId", 0);
		List<JSONObject> questions = new ArrayList<JSONObject>();
		JSONObject first = null;
		for (JSONObject p : papers()) {
			for (int i = 0; i < p.optJSONArray("Questions").length(); i++) {
				JSONObject q = p.optJSONArray("Questions").optJSONObject(i);
				CollectionState.Item wrong = CollectionState.of(store).find(userId, CollectionState.ERROR, q.optInt("QuestionId"));
				if (wrong != null && book.under(wrong, req.intParam("ExamSiteId", 0)))
					questions.add(q);
			}
			if (first == null && !questions.isEmpty())
				first = p;
		}
		return practicePaper("ErrorPaperResult", userId, first, questions);
	}

	/** QUESTIONS as a paper answered as a new attempt at FIRST, their first paper. */
	private Reply practicePaper(String mark, int userId, JSONObject first, List<JSONObject> questions) throws JSONException {
		if (first == null)
			return Reply.json(result(mark, new JSONObject().put("S", "0").put("Msg", "暂无试题")));
		Attempt attempt = openAttempt(userId, first.optInt("PaperId"));
		return Reply.json(result(mark, paperBody(first, questions, attempt)));
	}

	private JSONObject paperBody(JSONObject p, List<JSONObject> questions, Attempt attempt) throws JSONException {
		JSONObject body = new JSONObject().put("S", "1").put("UserExamPaperId", attempt.userExamPaperId);
		body.put("Paper", new JSONObject().put("PaperId", p.optInt("PaperId")).put("PaperName", p.optString("PaperName"))
				.put("AreaId", areaOf(p)).put("QuestionsCount", questions.size()));
		JSONArray contexts = new JSONArray();
		JSONArray materials = p.optJSONArray("Materials");
		for (int i = 0; materials != null && i < materials.length(); i++) {
			JSONObject m = materials.optJSONObject(i);
			contexts.put(new JSONObject().put("ContextQuestionId", m.optInt("ContextQuestionId"))
					.put("FormatContent", m.optString("Content")).put("FormatImages", new JSONArray()));
		}
		body.put("ContextQuestions", contexts);

		Map<Integer, JSONObject> groups = new LinkedHashMap<Integer, JSONObject>();
		int order = 0;
		for (JSONObject q : questions)
			groupOf(groups, q.optInt("QuestionTypeId")).put(question(book.paperOf(q.optInt("QuestionId")), q, ++order));
		body.put("PaperQuestionTypes", new JSONArray(groups.values()));

		JSONArray saved = new JSONArray();
		synchronized (this) {
			for (Map.Entry<Integer, String> e : attempt.answers.entrySet())
				saved.put(new JSONObject().put("QuestionId", e.getKey()).put("UserAnswer", e.getValue()));
		}
		body.put("TkUserAnswerEntityList", saved);
		return body;
	}

	/** The questions of the type's group in GROUPS (titled 一、二、... in order of first use), added if new. */
	JSONArray groupOf(Map<Integer, JSONObject> groups, int type) throws JSONException {
		JSONObject group = groups.get(type);
		if (group == null) {
			String[] numbers = { "一", "二", "三", "四", "五", "六", "七", "八" };
			String name = typeName(type);
			group = new JSONObject().put("QuestionTitle", numbers[Math.min(groups.size(), 7)] + "、" + name)
					.put("QuestionDescription", name).put("ShortTitle", name).put("Questions", new JSONArray());
			groups.put(type, group);
		}
		return group.getJSONArray("Questions");
	}

	/** A question in the form PaperInfoParser reads. */
	JSONObject question(JSONObject p, JSONObject q, int order) throws JSONException {
		JSONArray options = new JSONArray();
		JSONArray raw = q.optJSONArray("Options");
		for (int i = 0; raw != null && i < raw.length(); i++)
			options.put(new JSONObject().put("Key", raw.optJSONObject(i).optString("Key"))
					.put("Value", raw.optJSONObject(i).optString("Content")));
		JSONArray answerArray = new JSONArray();
		if (isChoice(q)) {
			for (char c : normalize(q.optString("Answer")).toCharArray())
				answerArray.put(String.valueOf(c));
		} else {
			answerArray.put(q.optString("Answer"));
		}
		JSONArray sites = new JSONArray();
		JSONObject site = site(siteOf(q.optInt("QuestionId")));
		if (site != null)
			sites.put(new JSONObject().put("ExamSiteId", site.optInt("ExamSiteId"))
					.put("ExamSiteName", site.optString("ExamSiteName")).put("ExamFrequency", 1));
		return new JSONObject().put("QuestionId", q.optInt("QuestionId")).put("RealQuestionId", q.optInt("QuestionId"))
				.put("QuestionTypeId", q.optInt("QuestionTypeId")).put("OrderNumber", order)
				.put("ContextQuestionId", q.optInt("ContextQuestionId")).put("FormatContent", q.optString("Content"))
				.put("FormatImages", q.optJSONArray("Images") == null ? new JSONArray() : q.optJSONArray("Images"))
				.put("RealPaperName", p.optString("PaperName")).put("ExamPaperType", p.optInt("ExamPaperType"))
				.put("AudioUrl", "").put("AudioStart", "").put("AudioEnd", "").put("IsAudio", 0)
				.put("QuestionContentKeyValue", options)
				.put("Answer", new JSONObject().put("AnswerArray", answerArray).put("FormatContent", q.optString("Analysis"))
						.put("FormatImages", new JSONArray()).put("VId", ""))
				.put("ExamSites", sites).put("SynBookExamSites", new JSONArray());
	}

	/* ---------- submitting ---------- */

	private Reply submit(Request req) throws JSONException {
		int userId = req.intParam("UserId", 0);
		JSONObject p = paperById(req.intParam("PaperId", 0));
		JSONObject fail = new JSONObject().put("S", "0");
		if (p == null || store.account(userId) == null)
			return Reply.json(result("SaveUserPaperResult", fail.put("Msg", "试卷或用户不存在")));
		JSONArray list;
		try {
			list = new JSONObject(new String(req.body, "UTF-8")).getJSONObject("Answers").getJSONArray("AnswerList");
		} catch (Exception e) {
			return Reply.json(result("SaveUserPaperResult", fail.put("Msg", "答案格式错误")));
		}
		synchronized (this) {
			Attempt attempt = attempt(req.intParam("UserExamPaperId", 0));
			if (attempt == null || attempt.userId != userId || attempt.paperId != p.optInt("PaperId") || attempt.finished)
				attempt = openAttempt(userId, p.optInt("PaperId"));
			for (int i = 0; i < list.length(); i++) {
				JSONObject item = list.getJSONObject(i);
				String options = item.optString("Options");
				if (options.length() > 0)
					attempt.answers.put(item.optInt("QuestionId"), options);
				else
					attempt.answers.remove(item.optInt("QuestionId"));
			}
			if (req.intParam("IsSavePaper", 0) == 1)
				finish(attempt, p);
			return Reply.json(result("SaveUserPaperResult", new JSONObject().put("S", "1")
					.put("UserExamPaperId", attempt.userExamPaperId).put("UserScore", attempt.score)));
		}
	}

	private void finish(Attempt attempt, JSONObject p) {
		CollectionState collections = CollectionState.of(store);
		int tab = p.optInt("ExamPaperType") == 2 ? 2 : 0;
		double score = 0;
		JSONArray questions = p.optJSONArray("Questions");
		for (int i = 0; i < questions.length(); i++) {
			JSONObject q = questions.optJSONObject(i);
			int state = state(q, attempt.answers.get(q.optInt("QuestionId")));
			if (state == 2)
				score += q.optDouble("Score", 0);
			else if (state == 3)
				collections.add(attempt.userId, CollectionState.ERROR, q.optInt("QuestionId"), tab);
		}
		attempt.score = score;
		attempt.finished = true;
		attempt.finishedAt = System.currentTimeMillis();
	}

	private Reply card(Request req) throws JSONException {
		int userId = req.intParam("UserId", 0);
		JSONObject p = paperById(req.intParam("PaperId", 0));
		if (p == null)
			return Reply.notFound("paper " + req.param("PaperId"));
		Attempt attempt = openAttempt(userId, p.optInt("PaperId"));
		JSONArray list = new JSONArray();
		JSONArray questions = p.optJSONArray("Questions");
		int order = 0;
		for (int i = 0; i < questions.length(); i++) {
			JSONObject q = questions.optJSONObject(i);
			if (!isChoice(q))
				continue;
			JSONArray keys = new JSONArray();
			for (int k = 0; k < q.optJSONArray("Options").length(); k++)
				keys.put(q.optJSONArray("Options").optJSONObject(k).optString("Key"));
			list.put(new JSONObject().put("OrderNumber", ++order).put("QuestionId", q.optInt("QuestionId"))
					.put("QuestionTypeId", q.optInt("QuestionTypeId")).put("QuestionContentKeyValue", keys.toString()));
		}
		return Reply.json(result("QUestionsAnswerSheetResult", new JSONObject().put("UserExamPaperId", attempt.userExamPaperId)
				.put("IsFinished", attempt.finished ? 1 : 0).put("QuestionsEntityList", list)));
	}

	/* ---------- reports ---------- */

	private synchronized Reply report(Request req) throws JSONException {
		Attempt attempt = attempt(req.intParam("UserExamPaperId", 0));
		if (attempt == null || attempt.userId != req.intParam("UserId", 0) || !attempt.finished)
			return Reply.json(result("PaperReportResult", new JSONObject().put("S", "0").put("Msg", "未生成报告")));
		JSONObject p = paperById(attempt.paperId);
		JSONArray questions = p.optJSONArray("Questions");
		double total = 0;
		int right = 0;
		JSONArray cards = new JSONArray();
		Map<Integer, int[]> bySite = new LinkedHashMap<Integer, int[]>(); // site -> total, right
		for (int i = 0; i < questions.length(); i++) {
			JSONObject q = questions.optJSONObject(i);
			total += q.optDouble("Score", 0);
			int state = state(q, attempt.answers.get(q.optInt("QuestionId")));
			if (state == 2)
				right++;
			cards.put(new JSONObject().put("QuestionId", q.optInt("QuestionId")).put("OrderNumber", i + 1)
					.put("ShortTitle", typeName(q.optInt("QuestionTypeId"))).put("AnswerState", state));
			tally(bySite, siteOf(q.optInt("QuestionId")), state);
		}
		List<Attempt> others = new ArrayList<Attempt>();
		double sum = 0;
		int beaten = 0;
		for (Attempt a : attempts) {
			if (a.paperId == attempt.paperId && a.finished) {
				others.add(a);
				sum += a.score;
				if (a.score < attempt.score)
					beaten++;
			}
		}
		JSONObject body = new JSONObject().put("S", "1").put("UserScore", fmt(attempt.score))
				.put("PaperTotalScore", fmt(total)).put("AvgScore", fmt(sum / others.size()))
				.put("BeatCount", String.valueOf(others.size() > 1 ? (double) beaten / (others.size() - 1) : 1.0))
				.put("RigthRatio", String.valueOf((double) right / questions.length()))
				.put("CreateDate", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(attempt.finishedAt)));

		putSiteReport(body, bySite, others, p).put("Questions", cards);
		return Reply.json(result("PaperReportResult", body));
	}

	/** Counts an answer of STATE to a question of knowledge point SITE (0: none) in BYSITE: site to total, right. */
	static void tally(Map<Integer, int[]> bySite, int site, int state) {
		if (site == 0)
			return;
		int[] c = bySite.get(site);
		if (c == null)
			bySite.put(site, c = new int[2]);
		c[0]++;
		if (state == 2)
			c[1]++;
	}

	/**
	 * Puts the knowledge points into a report BODY: ExamSites, the first level with their sub-points
	 * (BYSITE: sub-point to the attempt's total and right answers), and CapabilityCompare, per first
	 * level the attempt's share of right answers against that of the paper's FINISHED attempts.
	 */
	JSONObject putSiteReport(JSONObject body, Map<Integer, int[]> bySite, List<Attempt> finished, JSONObject p)
			throws JSONException {
		JSONArray tree = new JSONArray();
		JSONArray compare = new JSONArray();
		JSONArray sites = extra().optJSONArray("ExamSites");
		for (int i = 0; i < sites.length(); i++) {
			JSONObject parent = sites.optJSONObject(i);
			if (parent.optInt("ParentId") != 0)
				continue;
			JSONArray children = new JSONArray();
			int pt = 0, pr = 0;
			for (int j = 0; j < sites.length(); j++) {
				JSONObject child = sites.optJSONObject(j);
				int[] c = bySite.get(child.optInt("ExamSiteId"));
				if (child.optInt("ParentId") != parent.optInt("ExamSiteId") || c == null)
					continue;
				children.put(new JSONObject().put("ExamSiteId", child.optInt("ExamSiteId"))
						.put("ExamSiteName", child.optString("ExamSiteName")).put("TotalCount", c[0]).put("RightCount", c[1]));
				pt += c[0];
				pr += c[1];
			}
			if (pt == 0)
				continue;
			tree.put(new JSONObject().put("ExamSiteId", parent.optInt("ExamSiteId"))
					.put("ExamSiteName", parent.optString("ExamSiteName")).put("TotalCount", pt).put("RightCount", pr)
					.put("Children", children));
			compare.put(new JSONObject().put("ExamSiteName", parent.optString("ExamSiteName"))
					.put("UserRatio", (double) pr / pt).put("AvgRatio", avgRatio(finished, p, parent.optInt("ExamSiteId"))));
		}
		return body.put("ExamSites", tree).put("CapabilityCompare", compare);
	}

	/** The share of right answers of the attempts on the paper's questions under a first-level point. */
	private double avgRatio(List<Attempt> list, JSONObject p, int parentSite) {
		int t = 0, r = 0;
		JSONArray questions = p.optJSONArray("Questions");
		for (Attempt a : list) {
			for (int i = 0; i < questions.length(); i++) {
				JSONObject q = questions.optJSONObject(i);
				JSONObject site = site(siteOf(q.optInt("QuestionId")));
				if (site == null || site.optInt("ParentId") != parentSite)
					continue;
				t++;
				if (state(q, a.answers.get(q.optInt("QuestionId"))) == 2)
					r++;
			}
		}
		return t == 0 ? 0 : (double) r / t;
	}

	private static String fmt(double d) {
		return d == Math.rint(d) ? String.valueOf((long) d) : String.format("%.1f", d);
	}

	private synchronized Reply standardReport(Request req) throws JSONException {
		int userId = req.intParam("UserId", 0);
		int subjectId = req.intParam("SubjectId", 0);
		List<Integer> paperIds = new ArrayList<Integer>();
		for (JSONObject p : papersOf(subjectId, 0))
			paperIds.add(p.optInt("PaperId"));
		// per user: answered, right (finished attempts of the subject's papers)
		Map<Integer, int[]> users = new LinkedHashMap<Integer, int[]>();
		Map<Integer, int[]> mySites = new HashMap<Integer, int[]>();
		for (Attempt a : attempts) {
			if (!a.finished || !paperIds.contains(a.paperId))
				continue;
			int[] u = users.get(a.userId);
			if (u == null)
				users.put(a.userId, u = new int[2]);
			JSONArray questions = paperById(a.paperId).optJSONArray("Questions");
			for (int i = 0; i < questions.length(); i++) {
				JSONObject q = questions.optJSONObject(i);
				int state = state(q, a.answers.get(q.optInt("QuestionId")));
				if (state == 0)
					continue;
				u[0]++;
				if (state == 2)
					u[1]++;
				if (a.userId == userId) {
					int[] s = mySites.get(siteOf(q.optInt("QuestionId")));
					if (s == null)
						mySites.put(siteOf(q.optInt("QuestionId")), s = new int[2]);
					s[0]++;
					if (state == 2)
						s[1]++;
				}
			}
		}
		int[] me = users.get(userId);
		if (me == null)
			return Reply.json(result("GetReportResult", new JSONObject().put("S", "0").put("Msg", "暂无做题记录")));
		int answerRank = 1, rightRank = 1, sumAnswered = 0, sumRight = 0;
		for (int[] u : users.values()) {
			if (u[0] > me[0])
				answerRank++;
			if (u[1] > me[1])
				rightRank++;
			sumAnswered += u[0];
			sumRight += u[1];
		}
		JSONObject body = new JSONObject().put("S", "1").put("AnswerQuestions", me[0]).put("RightQuestions", me[1])
				.put("AnswerQuestionRank", answerRank).put("AnswerRightQuestionRank", rightRank)
				.put("AvgAnswerQuestions", sumAnswered / users.size()).put("AvgRightrQuestions", sumRight / users.size())
				.put("RightRatio", Math.round(100.0 * me[1] / me[0]) + "%");
		body.put("ExamSites", siteTree(0, subjectId, paperIds, mySites));
		return Reply.json(result("GetReportResult", body));
	}

	private JSONArray siteTree(int parentId, int subjectId, List<Integer> paperIds, Map<Integer, int[]> mySites)
			throws JSONException {
		JSONArray out = new JSONArray();
		JSONArray sites = extra().optJSONArray("ExamSites");
		for (int i = 0; i < sites.length(); i++) {
			JSONObject s = sites.optJSONObject(i);
			if (s.optInt("ParentId") != parentId)
				continue;
			int id = s.optInt("ExamSiteId");
			JSONArray children = siteTree(id, subjectId, paperIds, mySites);
			int total = 0, done = 0, right = 0;
			for (int pid : paperIds) {
				JSONArray questions = paperById(pid).optJSONArray("Questions");
				for (int j = 0; j < questions.length(); j++) {
					JSONObject site = site(siteOf(questions.optJSONObject(j).optInt("QuestionId")));
					if (site != null && (site.optInt("ExamSiteId") == id || site.optInt("ParentId") == id))
						total++;
				}
			}
			for (Map.Entry<Integer, int[]> e : mySites.entrySet()) {
				JSONObject site = site(e.getKey());
				if (site != null && (site.optInt("ExamSiteId") == id || site.optInt("ParentId") == id)) {
					done += e.getValue()[0];
					right += e.getValue()[1];
				}
			}
			out.put(new JSONObject().put("ExamSiteId", id).put("ExamSiteName", s.optString("ExamSiteName"))
					.put("TotalQuestions", total).put("UserTotalQuestions", done).put("UserRightCount", right)
					.put("StartCount", done == 0 ? 0 : Math.round(5.0 * right / done)).put("Children", children));
		}
		return out;
	}

	/* ---------- collecting ---------- */

	private Reply collects(Request req) throws JSONException {
		int userId = req.intParam("UserId", 0);
		JSONObject p = paperById(req.intParam("PaperId", 0));
		JSONArray list = new JSONArray();
		if (p != null) {
			CollectionState collections = CollectionState.of(store);
			JSONArray questions = p.optJSONArray("Questions");
			for (int i = 0; i < questions.length(); i++) {
				int id = questions.optJSONObject(i).optInt("QuestionId");
				list.put(new JSONObject().put("RealQuestionId", id)
						.put("IsFavor", collections.find(userId, CollectionState.FAVOR, id) != null ? 1 : 0));
			}
		}
		return Reply.json(result("QuestionCollectResult", new JSONObject().put("S", "1").put("List", list)));
	}

	private Reply collect(Request req) throws JSONException {
		int userId = req.intParam("UserId", 0);
		int questionId = req.intParam("RealQuestionId", 0);
		JSONObject paper = book.paperOf(questionId);
		if (paper == null || store.account(userId) == null)
			return Reply.json(result("QuestionFavorResult", new JSONObject().put("S", "0")));
		CollectionState collections = CollectionState.of(store);
		if (req.intParam("IsFavor", 0) == 1)
			collections.add(userId, CollectionState.FAVOR, questionId, paper.optInt("ExamPaperType") == 2 ? 2 : 0);
		else
			collections.remove(userId, CollectionState.FAVOR, questionId);
		return Reply.json(result("QuestionFavorResult", new JSONObject().put("S", "1")));
	}
}
