package examserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import static examserver.PaperEndpoints.normalize;
import static examserver.PaperEndpoints.state;

/**
 * Stand-in for the exam service (test code): answer analysis, feedback and reports.
 * Papers come from data/papers.json, knowledge points from data/paper_lists.json, the seeded asks and
 * the big-data / score-raising offers from data/analysis.json. The users' attempts are the paper
 * endpoints' ({@link PaperEndpoints#of}), collections, wrong answers and notes are {@link CollectionState}'s;
 * this class keeps the feedback and the asks.
 * <ul>
 * <li>POST /analysis/feedback (url_paper_feedback), form QuestionId, FBType, FBContent: stores the
 * feedback, MsgCode 1; MsgCode -1 for an unknown question.</li>
 * <li>/analysis/dynamic?PaperId=&amp;UserId=&amp;UserExamPaperId= (url_all_question_dynamic_data):
 * DynamicDataResult, per question of the paper the attempt's answer and whether it was right,
 * the user's and everyone's answer counts over finished attempts, the most chosen wrong option,
 * the number of asks, the collect state and the note.</li>
 * <li>/analysis/incorrect_by_site, remark_by_site, favor_by_site (and their synbook_ and
 * simulation_ forms)?UserId=&amp;ExamSiteId=: the user's wrong / noted / collected questions of
 * a site of the lists' tree (data/collections.json; 0: all) as one paper with DynamicData (PaperSiteInfoParser); /analysis/
 * search_question?QuestionId=: one question so.</li>
 * <li>/analysis/remove_error?UserId=&amp;RealQuestionId=: removes the wrong answer, MsgCode 1.</li>
 * <li>/analysis/error_count, errorsync_count?UserId=&amp;ExamSiteId=: S 1 and ErrorCount (a site of that tree).</li>
 * <li>/analysis/capacity_report, synbook_report?UserId=&amp;UserExamPaperId=: CapacityReportResult
 * of a finished attempt (S 0 otherwise).</li>
 * <li>/analysis/questions?RealQuestionId=&amp;Page=&amp;Condition= (url_user_question_list): the asks
 * about a question, 10 a page; Condition 0 newest first, 1 unanswered, 2 with a reward (highest
 * first). POST /analysis/ask (url_ask_question), form UserId, RealQuestionId, AskContent.</li>
 * <li>/analysis/bigdata?UserId= (url_exam_bigdata), /analysis/upscore (url_exam_upscore): the
 * offer and its papers; unpaid (OrderState 0) unless a test marked the purchase
 * ("bigdata" / "upscore").</li>
 * </ul>
 */
public class AnalysisEndpoints implements Endpoints {
	/** Feedback received by each stand-in, in order: QuestionId, FBType, FBContent. */
	private static final Map<Store, List<JSONObject>> FEEDBACKS = new WeakHashMap<Store, List<JSONObject>>();
	private final Store store;
	private final List<JSONObject> asks = new ArrayList<JSONObject>();
	private int nextAskId = 7101;

	public AnalysisEndpoints(Store store) {
		this.store = store;
		JSONArray seeded = store.data("analysis").optJSONArray("Asks");
		try {
			for (int i = 0; i < seeded.length(); i++)
				asks.add(new JSONObject(seeded.optJSONObject(i).toString()));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void routes(ExamServer server) {
		server.on("/analysis/feedback", this::feedback);
		server.on("/analysis/dynamic", this::dynamic);
		server.on("/analysis/incorrect_by_site", req -> bySite(req, CollectionState.ERROR));
		server.on("/analysis/synbook_incorrect_by_site", req -> bySite(req, CollectionState.ERROR));
		server.on("/analysis/simulation_incorrect_by_site", req -> bySite(req, CollectionState.ERROR));
		server.on("/analysis/remark_by_site", req -> bySite(req, CollectionState.NOTE));
		server.on("/analysis/synbook_remark_by_site", req -> bySite(req, CollectionState.NOTE));
		server.on("/analysis/simulation_remark_by_site", req -> bySite(req, CollectionState.NOTE));
		server.on("/analysis/favor_by_site", req -> bySite(req, CollectionState.FAVOR));
		server.on("/analysis/synbook_favor_by_site", req -> bySite(req, CollectionState.FAVOR));
		server.on("/analysis/simulation_favor_by_site", req -> bySite(req, CollectionState.FAVOR));
		server.on("/analysis/search_question", this::searchQuestion);
		server.on("/analysis/remove_error", this::removeError);
		server.on("/analysis/error_count", this::errorCount);
		server.on("/analysis/errorsync_count", this::errorCount);
		server.on("/analysis/capacity_report", this::capacityReport);
		server.on("/analysis/synbook_report", this::capacityReport);
		server.on("/analysis/questions", this::questions);
		server.on("/analysis/ask", this::ask);
		server.on("/analysis/bigdata", req -> offer(req, "BigData", "bigdata"));
		server.on("/analysis/upscore", req -> offer(req, "UpScore", "upscore"));
	}

	/** The feedback that the stand-in of STORE has stored so far. */
	public static List<JSONObject> feedbacks(Store store) {
		synchronized (FEEDBACKS) {
			List<JSONObject> list = FEEDBACKS.get(store);
			return list == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(list);
		}
	}

	/* ---------- data ---------- */

	/** The paper endpoints: papers, knowledge points and the questions in the form PaperInfoParser reads come from them. */
	private PaperEndpoints paperData() {
		return PaperEndpoints.of(store);
	}

	private static List<JSONObject> questionsOf(JSONObject paper) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray qs = paper.optJSONArray("Questions");
		for (int i = 0; i < qs.length(); i++)
			list.add(qs.optJSONObject(i));
		return list;
	}

	/** The question of data/papers.json with that QuestionId, or null. */
	JSONObject question(int questionId) {
		return question(questionId, false);
	}

	private JSONObject question(int questionId, boolean paper) {
		for (JSONObject p : paperData().papers())
			for (JSONObject q : questionsOf(p))
				if (q.optInt("QuestionId") == questionId)
					return paper ? p : q;
		return null;
	}

	private List<PaperEndpoints.Attempt> finishedAttempts() {
		List<PaperEndpoints.Attempt> list = new ArrayList<PaperEndpoints.Attempt>();
		PaperEndpoints papers = PaperEndpoints.of(store);
		if (papers == null)
			return list;
		for (JSONObject p : papers.papers())
			for (PaperEndpoints.Attempt a : attemptsOf(papers, p.optInt("PaperId")))
				list.add(a);
		return list;
	}

	private List<PaperEndpoints.Attempt> attemptsOf(PaperEndpoints papers, int paperId) {
		List<PaperEndpoints.Attempt> list = new ArrayList<PaperEndpoints.Attempt>();
		synchronized (papers) {
			for (Account a : accounts())
				for (PaperEndpoints.Attempt attempt : papers.attempts(a.userId))
					if (attempt.paperId == paperId && attempt.finished)
						list.add(attempt);
		}
		return list;
	}

	/** The stand-in's accounts (ids run on from the seeded 10001). */
	private List<Account> accounts() {
		List<Account> list = new ArrayList<Account>();
		for (int id = 10001; id < 10001 + 1000; id++) {
			Account a = store.account(id);
			if (a == null)
				break;
			list.add(a);
		}
		return list;
	}

	/* ---------- feedback ---------- */

	private Reply feedback(Request req) throws Exception {
		int questionId = req.intParam("QuestionId", -1);
		JSONObject reply = new JSONObject();
		if (question(questionId) == null)
			return Reply.json(reply.put("MsgCode", -1).put("Msg", "试题不存在"));
		JSONObject fb = new JSONObject().put("QuestionId", questionId)
				.put("FBType", req.param("FBType", "")).put("FBContent", req.param("FBContent", ""));
		synchronized (FEEDBACKS) {
			List<JSONObject> list = FEEDBACKS.get(store);
			if (list == null)
				FEEDBACKS.put(store, list = new ArrayList<JSONObject>());
			list.add(fb);
		}
		return Reply.json(reply.put("MsgCode", 1));
	}

	/* ---------- dynamic data ---------- */

	private Reply dynamic(Request req) throws JSONException {
		int userId = req.intParam("UserId", 0);
		JSONObject p = paperData().paperById(req.intParam("PaperId", 0));
		PaperEndpoints papers = PaperEndpoints.of(store);
		PaperEndpoints.Attempt attempt = papers == null ? null : papers.attempt(req.intParam("UserExamPaperId", 0));
		if (p == null || attempt != null && attempt.userId != userId)
			return Reply.json(new JSONObject().put("DynamicDataResult", new JSONObject().put("S", "0")));
		JSONArray list = new JSONArray();
		for (JSONObject q : questionsOf(p))
			list.put(dynamicOf(q, userId, attempt == null ? null : attempt.answers.get(q.optInt("QuestionId"))));
		return Reply.json(new JSONObject().put("DynamicDataResult", new JSONObject().put("S", "1").put("Questions", list)));
	}

	/** The dynamic data of question Q for the user; ANSWER: the user's answer on screen, or null. */
	private JSONObject dynamicOf(JSONObject q, int userId, String answer) throws JSONException {
		int id = q.optInt("QuestionId");
		JSONObject item = new JSONObject().put("QuestionId", id).put("RealQuestionId", id);
		if (answer != null && answer.length() > 0)
			item.put("UserAnswer", answer).put("IsState", state(q, answer) == 3 ? 0 : 1).put("AnswerDuration", 0);
		int mine = 0, mineWrong = 0, total = 0, right = 0;
		Map<String, Integer> wrongOptions = new HashMap<String, Integer>();
		for (PaperEndpoints.Attempt a : finishedAttempts()) {
			String given = a.answers.get(id);
			int s = state(q, given);
			if (s == 0)
				continue;
			total++;
			if (s == 2)
				right++;
			if (s == 3) {
				String key = normalize(given);
				wrongOptions.put(key, wrongOptions.containsKey(key) ? wrongOptions.get(key) + 1 : 1);
			}
			if (a.userId == userId) {
				mine++;
				if (s == 3)
					mineWrong++;
			}
		}
		String errorItem = "";
		int most = 0;
		for (Map.Entry<String, Integer> e : wrongOptions.entrySet())
			if (e.getValue() > most) {
				most = e.getValue();
				errorItem = e.getKey();
			}
		item.put("AnswerCount", mine).put("AnswerErrorCount", mineWrong).put("TotalCount", total)
				.put("RightCount", right).put("ErrorItem", errorItem).put("AskCount", asksOf(id).size());
		CollectionState collections = CollectionState.of(store);
		item.put("IsFavor", collections.find(userId, CollectionState.FAVOR, id) != null ? 1 : 0);
		CollectionState.Item note = collections.find(userId, CollectionState.NOTE, id);
		if (note != null) {
			JSONArray urls = new JSONArray(), ids = new JSONArray();
			for (int imageId : note.imageIds) {
				urls.put(ExamServer.BASE + "/img/note/" + imageId + ".png");
				ids.put(imageId);
			}
			item.put("Remark", new JSONObject().put("Remark", note.noteContent).put("ListUrls", urls).put("ListIds", ids));
		}
		return item;
	}

	/* ---------- questions of a knowledge point ---------- */

	private Reply bySite(Request req, String kind) throws JSONException {
		int userId = req.intParam("UserId", 0);
		int siteId = req.intParam("ExamSiteId", 0);
		List<Integer> ids = new ArrayList<Integer>();
		CollectionEndpoints book = new CollectionEndpoints(store);
		for (CollectionState.Item item : CollectionState.of(store).list(userId, kind))
			if (book.under(item, siteId))
				ids.add(item.questionId);
		return sitePaper(ids, userId, "暂无试题");
	}

	private Reply searchQuestion(Request req) throws JSONException {
		return sitePaper(Collections.singletonList(req.intParam("QuestionId", 0)), req.intParam("UserId", 0), "试题不存在");
	}

	/** The questions IDS as one paper for PaperSiteInfoParser (parse mark ""). */
	private Reply sitePaper(List<Integer> ids, int userId, String empty) throws JSONException {
		Map<Integer, JSONObject> groups = new LinkedHashMap<Integer, JSONObject>();
		JSONArray contexts = new JSONArray(), dynamic = new JSONArray();
		int order = 0;
		for (int id : ids) {
			JSONObject q = question(id), p = question(id, true);
			if (q == null)
				continue;
			paperData().groupOf(groups, q.optInt("QuestionTypeId")).put(paperData().question(p, q, ++order));
			JSONArray materials = p.optJSONArray("Materials");
			for (int i = 0; materials != null && i < materials.length(); i++)
				if (materials.optJSONObject(i).optInt("ContextQuestionId") == q.optInt("ContextQuestionId"))
					contexts.put(new JSONObject().put("ContextQuestionId", q.optInt("ContextQuestionId"))
							.put("FormatContent", materials.optJSONObject(i).optString("Content")).put("FormatImages", new JSONArray()));
			dynamic.put(dynamicOf(q, userId, lastAnswer(userId, id)));
		}
		if (order == 0)
			return Reply.json(new JSONObject().put("S", "0").put("Msg", empty));
		JSONObject body = new JSONObject().put("S", "1").put("UserExamPaperId", 0)
				.put("Paper", new JSONObject().put("PaperId", 0).put("PaperName", "考点试题").put("AreaId", 0).put("QuestionsCount", order))
				.put("ContextQuestions", contexts).put("PaperQuestionTypes", new JSONArray(groups.values()))
				.put("TkUserAnswerEntityList", new JSONArray()).put("DynamicData", dynamic);
		return Reply.json(body);
	}

	/** The user's answer to the question in their last finished attempt, or null. */
	private String lastAnswer(int userId, int questionId) {
		String answer = null;
		for (PaperEndpoints.Attempt a : finishedAttempts())
			if (a.userId == userId && a.answers.containsKey(questionId))
				answer = a.answers.get(questionId);
		return answer;
	}

	/* ---------- wrong answers ---------- */

	private Reply removeError(Request req) throws JSONException {
		boolean removed = CollectionState.of(store).remove(req.intParam("UserId", 0), CollectionState.ERROR,
				req.intParam("RealQuestionId", 0));
		return Reply.json(new JSONObject().put("MsgCode", removed ? 1 : -1));
	}

	private Reply errorCount(Request req) throws JSONException {
		int siteId = req.intParam("ExamSiteId", 0);
		int count = 0;
		CollectionEndpoints book = new CollectionEndpoints(store);
		for (CollectionState.Item item : CollectionState.of(store).list(req.intParam("UserId", 0), CollectionState.ERROR))
			if (book.under(item, siteId))
				count++;
		return Reply.json(new JSONObject().put("S", 1).put("ErrorCount", count));
	}

	/* ---------- capacity report ---------- */

	private Reply capacityReport(Request req) throws JSONException {
		PaperEndpoints papers = PaperEndpoints.of(store);
		PaperEndpoints.Attempt attempt = papers == null ? null : papers.attempt(req.intParam("UserExamPaperId", 0));
		if (attempt == null || attempt.userId != req.intParam("UserId", 0) || !attempt.finished)
			return Reply.json(new JSONObject().put("CapacityReportResult", new JSONObject().put("S", "0").put("Msg", "未生成报告")));
		JSONObject p = papers.paperById(attempt.paperId);
		List<JSONObject> questions = questionsOf(p);
		int right = 0;
		JSONArray cards = new JSONArray();
		Map<Integer, int[]> bySite = new LinkedHashMap<Integer, int[]>();
		for (int i = 0; i < questions.size(); i++) {
			JSONObject q = questions.get(i);
			int state = state(q, attempt.answers.get(q.optInt("QuestionId")));
			if (state == 2)
				right++;
			cards.put(new JSONObject().put("QuestionId", q.optInt("QuestionId")).put("OrderNumber", i + 1).put("AnswerState", state));
			PaperEndpoints.tally(bySite, papers.siteOf(q.optInt("QuestionId")), state);
		}
		List<PaperEndpoints.Attempt> all = attemptsOf(papers, attempt.paperId);
		JSONObject body = new JSONObject().put("S", "1")
				.put("CreateDate", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(attempt.finishedAt)))
				.put("RightAnswerQuestion", right).put("TotalQuestions", questions.size());
		papers.putSiteReport(body, bySite, all, p).put("Questions", cards);
		return Reply.json(new JSONObject().put("CapacityReportResult", body));
	}

	/* ---------- asks ---------- */

	private synchronized List<JSONObject> asksOf(int realQuestionId) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject a : asks)
			if (a.optInt("RealQuestionId") == realQuestionId)
				list.add(a);
		return list;
	}

	private Reply questions(Request req) throws JSONException {
		int condition = req.intParam("Condition", 0);
		int page = Math.max(req.intParam("Page", 1), 1);
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject a : asksOf(req.intParam("RealQuestionId", 0))) {
			if (condition == 1 && a.optInt("ReplyCount") > 0 || condition == 2 && a.optInt("RewardScore") <= 0)
				continue;
			list.add(a);
		}
		Collections.sort(list, (a, b) -> condition == 2 && a.optInt("RewardScore") != b.optInt("RewardScore")
				? b.optInt("RewardScore") - a.optInt("RewardScore") : b.optString("CreateDate").compareTo(a.optString("CreateDate")));
		int pageSize = 10;
		JSONArray items = new JSONArray();
		for (int i = (page - 1) * pageSize; i < Math.min(list.size(), page * pageSize); i++) {
			JSONObject a = list.get(i);
			Account asker = store.account(a.optInt("UserId"));
			items.put(new JSONObject().put("AskId", a.optInt("AskId")).put("UserId", a.optInt("UserId"))
					.put("AskContent", a.optString("AskContent")).put("CreateDateFormat", a.optString("CreateDate"))
					.put("Portrait", asker == null ? "" : asker.portrait)
					.put("NickName", asker == null ? "" : asker.nickName.isEmpty() ? asker.userName : asker.nickName)
					.put("ReplyCount", String.valueOf(a.optInt("ReplyCount"))).put("AskState", a.optInt("AskState"))
					.put("RewardScore", a.optInt("RewardScore")).put("ImageList", a.optJSONArray("ImageList")));
		}
		JSONObject pager = new JSONObject().put("PageIndex", page).put("PageCount", (list.size() + pageSize - 1) / pageSize)
				.put("TotalSum", list.size());
		return Reply.json(new JSONObject().put("MsgCode", 1).put("Pager", pager).put("Asks", items));
	}

	private Reply ask(Request req) throws JSONException {
		int userId = req.intParam("UserId", 0);
		int questionId = req.intParam("RealQuestionId", 0);
		String content = req.param("AskContent", "").trim();
		if (store.account(userId) == null || question(questionId) == null || content.isEmpty())
			return Reply.json(new JSONObject().put("MsgCode", -1).put("Msg", "提问失败"));
		synchronized (this) {
			asks.add(new JSONObject().put("AskId", nextAskId++).put("UserId", userId).put("RealQuestionId", questionId)
					.put("AskContent", content).put("CreateDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
					.put("ReplyCount", 0).put("AskState", 0).put("RewardScore", 0).put("ImageList", new JSONArray()));
		}
		return Reply.json(new JSONObject().put("MsgCode", 1));
	}

	/* ---------- big data and score-raising papers ---------- */

	private Reply offer(Request req, String name, String item) throws JSONException {
		int userId = req.intParam("UserId", 0);
		JSONObject offer = store.data("analysis").optJSONObject(name);
		int orderState = store.isPurchased(userId, item) ? 1 : 0;
		PaperEndpoints papers = PaperEndpoints.of(store);
		JSONArray list = new JSONArray();
		JSONArray ids = offer.optJSONArray("PaperIds");
		for (int i = 0; i < ids.length(); i++) {
			JSONObject p = paperData().paperById(ids.optInt(i));
			if (p == null)
				continue;
			int finished = 0, unfinished = 0, takers = 0;
			if (papers != null) {
				takers = attemptsOf(papers, p.optInt("PaperId")).size();
				for (PaperEndpoints.Attempt a : papers.attempts(userId))
					if (a.paperId == p.optInt("PaperId")) {
						if (a.finished)
							finished++;
						else if (!a.answers.isEmpty())
							unfinished++;
					}
			}
			double total = 0;
			for (JSONObject q : questionsOf(p))
				total += q.optDouble("Score", 0);
			list.put(new JSONObject().put("PaperId", p.optInt("PaperId")).put("PaperName", p.optString("PaperName"))
					.put("SubjectId", p.optInt("SubjectId")).put("AreaId", 0).put("ExamPaperType", p.optInt("ExamPaperType"))
					.put("QuestionsCount", questionsOf(p).size()).put("Score", String.valueOf((int) total))
					.put("ExamDuration", String.valueOf(p.optInt("ExamDuration"))).put("DifficultyFactor", "0.6")
					.put("Average", 0).put("ExamUserCount", takers).put("FinishCount", finished).put("UnFinishCount", unfinished)
					.put("IsGenerate", 1).put("IsRecommend", 1).put("Price", (int) offer.optDouble("Price"))
					.put("OrderState", orderState).put("ShowDateFormat", offer.optString("ShowDate"))
					.put("ExpireDateFormat", offer.optString("ExpireDate")));
		}
		JSONObject reply = new JSONObject().put("MsgCode", 1).put("OrderState", orderState).put("Price", offer.optDouble("Price"))
				.put("TipHref", offer.optString("TipHref")).put("ExpireDesc", offer.optString("ExpireDesc"))
				.put("TipUrl", offer.optString("TipUrl")).put("StrHtml", offer.optString("StrHtml")).put("Papers", list);
		if (offer.has("LimitCount"))
			reply.put("LimitCount", offer.optInt("LimitCount")).put("RemainCount", offer.optInt("RemainCount"))
					.put("Explan", offer.optString("Explan")).put("TopicAds", offer.optJSONArray("TopicAds"));
		return Reply.json(reply);
	}
}
