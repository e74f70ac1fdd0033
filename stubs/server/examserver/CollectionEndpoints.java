package examserver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the exam service (test code): collected questions, notes and the wrong-answer book
 * (state in {@link CollectionState}, exam sites in data/collections.json).
 * <ul>
 * <li>/favor/past, /error/past, /note/past ?SubjectId=&amp;UserId= (url_favor, url_error, url_note_topic):
 * {"GetFavorResult"|"GetErrorResult"|"GetNoteResult":{"S":"1","FavorEntityList"|"ErrorList"|"NoteList":[site]}},
 * the past-paper sites under which the user has such questions, with sub-sites in ChildList and the
 * count in FavorCount (collections) or QuestionCount.</li>
 * <li>/favor|error|note/textbook and /favor|error|note/moni (url_collect_textbook, url_error_textbook, ...):
 * {"S":"1","FavorList"|"ErrorList"|"NoteList":[site]} for the textbook and mock tabs, count in QuestionCount.
 * Paid sites carry BuyState 1 only when a test marked the purchase site/&lt;ExamSiteId&gt;.</li>
 * <li>/favor/page, /note/page ?UserId=&amp;SubjectId=&amp;PaperType=(1 past, 30 mock)&amp;PageIndex=&amp;PageSize=
 * (url_favor_two, url_note_two): {"FavorList":[{QuestionId,PaperId,PaperName,OrderNumber}],"Pager":{...}}.</li>
 * <li>POST /note/save?SubjectId=&amp;UserId=&amp;QuestionId= (url_question_note), JSON body with NoteContent:
 * saves (or, when empty, deletes) the note; {"SaveNoteResult":{"S":"1"}}.</li>
 * <li>/pay/site_state?UserId=&amp;ExamSiteId= (url_site_pay_state): Paid 1 only for a purchase a test marked.</li>
 * <li>SOAP on http://api.upload.example/tiku/UploadImage.asmx: FileUploadImg(fs = base64 picture, paras =
 * {QuestionId,UserId,SubjectId}) keeps the picture, {"S":"1","ImageId":n}; UpdateNoteState(paras =
 * {QuestionId,UserId,SubjectId,NoteContent,DelIds,UploadIds}) saves the note's text and pictures, or
 * deletes the note when both are empty, {"S":"1"}. Pictures are served at /note/image/&lt;ImageId&gt;.</li>
 * </ul>
 */
public class CollectionEndpoints implements Endpoints {
	public static final String UPLOAD_HOST = "api.upload.example";
	private static final String[] TABS = { "past", "textbook", "moni" };

	private final Store store;

	public CollectionEndpoints(Store store) {
		this.store = store;
	}

	@Override
	public void routes(ExamServer server) {
		for (int tab = 0; tab < TABS.length; tab++) {
			final int t = tab;
			server.on("/favor/" + TABS[tab], req -> tree(req, CollectionState.FAVOR, t, "GetFavorResult", "FavorEntityList", "FavorList"));
			server.on("/error/" + TABS[tab], req -> tree(req, CollectionState.ERROR, t, "GetErrorResult", "ErrorList", "ErrorList"));
			server.on("/note/" + TABS[tab], req -> tree(req, CollectionState.NOTE, t, "GetNoteResult", "NoteList", "NoteList"));
		}
		server.on("/favor/page", req -> page(req, CollectionState.FAVOR));
		server.on("/note/page", req -> page(req, CollectionState.NOTE));
		server.on("/note/save", this::saveNote);
		server.on("/pay/site_state", this::payState);
		server.under("/note/image/", this::image);
		server.on(UPLOAD_HOST, "/tiku/UploadImage.asmx", this::soap);
	}

	private CollectionState state() {
		return CollectionState.of(store);
	}

	private Reply tree(Request req, String kind, int tab, String resultKey, String pastListKey, String listKey) throws Exception {
		int userId = req.intParam("UserId", 0);
		int subjectId = req.intParam("SubjectId", 0);
		Map<Integer, Integer> counts = new LinkedHashMap<Integer, Integer>();
		for (CollectionState.Item item : state().list(userId, kind)) {
			if (item.tab != tab)
				continue;
			JSONObject site = siteOf(item.questionId, tab);
			while (site != null) {
				int id = site.optInt("ExamSiteId");
				counts.put(id, counts.containsKey(id) ? counts.get(id) + 1 : 1);
				site = site(site.optInt("ParentId"));
			}
		}
		JSONArray list = new JSONArray();
		for (JSONObject site : sites())
			if (site.optInt("ParentId") == 0 && site.optInt("Tab") == tab && counts.containsKey(site.optInt("ExamSiteId"))
					&& covers(subjectId, site.optInt("SubjectId")))
				list.put(node(site, counts, userId, site, tab == 0 && CollectionState.FAVOR.equals(kind) ? "FavorCount" : "QuestionCount"));
		if (tab == 0)
			return Reply.json(new JSONObject().put(resultKey, new JSONObject().put("S", "1").put(pastListKey, list)));
		return Reply.json(new JSONObject().put("S", "1").put(listKey, list));
	}

	private JSONObject node(JSONObject site, Map<Integer, Integer> counts, int userId, JSONObject top, String countKey) throws Exception {
		int id = site.optInt("ExamSiteId");
		JSONObject o = new JSONObject();
		o.put("ExamSiteId", id);
		o.put("ExamSiteName", site.optString("ExamSiteName"));
		o.put("SiteLevel", site.optInt("SiteLevel"));
		o.put("SubjectId", site.optInt("SubjectId"));
		o.put("IsFree", site.optInt("IsFree"));
		o.put("BuyState", store.isPurchased(userId, "site/" + top.optInt("ExamSiteId")) ? 1 : 0);
		o.put(countKey, counts.get(id));
		JSONArray children = new JSONArray();
		for (JSONObject child : sites())
			if (child.optInt("ParentId") == id && counts.containsKey(child.optInt("ExamSiteId")))
				children.put(node(child, counts, userId, top, countKey));
		o.put("ChildList", children);
		return o;
	}

	private Reply page(Request req, String kind) throws Exception {
		int userId = req.intParam("UserId", 0);
		int subjectId = req.intParam("SubjectId", 0);
		int paperType = req.intParam("PaperType", 1) == 30 ? 2 : 1;
		int pageIndex = Math.max(1, req.intParam("PageIndex", 1));
		int pageSize = Math.max(1, req.intParam("PageSize", 10));
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (CollectionState.Item item : state().list(userId, kind)) {
			JSONObject paper = paperOf(item.questionId);
			if (paper == null || paper.optInt("ExamPaperType") != paperType || !covers(subjectId, paper.optInt("SubjectId")))
				continue;
			JSONArray questions = paper.optJSONArray("Questions");
			int order = 0;
			for (int i = 0; i < questions.length(); i++)
				if (questions.optJSONObject(i).optInt("QuestionId") == item.questionId)
					order = i + 1;
			rows.add(new JSONObject().put("QuestionId", item.questionId).put("PaperId", paper.optInt("PaperId"))
					.put("PaperName", paper.optString("PaperName")).put("OrderNumber", order));
		}
		JSONArray list = new JSONArray();
		for (int i = (pageIndex - 1) * pageSize; i < rows.size() && i < pageIndex * pageSize; i++)
			list.put(rows.get(i));
		JSONObject pager = new JSONObject().put("PageIndex", pageIndex)
				.put("PageCount", (rows.size() + pageSize - 1) / pageSize).put("TotalSum", rows.size());
		return Reply.json(new JSONObject().put("FavorList", list).put("Pager", pager));
	}

	private Reply saveNote(Request req) throws Exception {
		int userId = req.intParam("UserId", 0);
		int questionId = req.intParam("QuestionId", 0);
		JSONObject body = new JSONObject(new String(req.body, "UTF-8"));
		boolean saved = store.account(userId) != null && paperOf(questionId) != null;
		if (saved)
			setNote(userId, questionId, body.optString("NoteContent"), null);
		return Reply.json(new JSONObject().put("SaveNoteResult", new JSONObject().put("S", saved ? "1" : "0")));
	}

	/** Saves the note's text and pictures; an empty note is deleted. */
	private void setNote(int userId, int questionId, String content, List<Integer> imageIds) {
		CollectionState.Item note = state().find(userId, CollectionState.NOTE, questionId);
		List<Integer> images = imageIds != null ? imageIds : note != null ? note.imageIds : new ArrayList<Integer>();
		if (content.trim().isEmpty() && images.isEmpty()) {
			state().remove(userId, CollectionState.NOTE, questionId);
			return;
		}
		if (note == null)
			note = state().add(userId, CollectionState.NOTE, questionId, tabOf(questionId));
		note.noteContent = content;
		if (imageIds != null) {
			note.imageIds.clear();
			note.imageIds.addAll(imageIds);
		}
	}

	private Reply payState(Request req) throws Exception {
		boolean paid = store.isPurchased(req.intParam("UserId", 0), "site/" + req.intParam("ExamSiteId", 0));
		return Reply.json(new JSONObject().put("S", "1").put("Paid", paid ? 1 : 0).put("Msg", paid ? "已支付" : "未支付"));
	}

	private Reply image(Request req) {
		String id = req.path.substring("/note/image/".length()).replaceFirst("\\..*$", "");
		byte[] picture = id.matches("\\d+") ? state().image(Integer.parseInt(id)) : null;
		return picture == null ? Reply.notFound(req.path) : Reply.bytes("image/jpeg", picture);
	}

	private Reply soap(Request req) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(req.body));
		Element body = (Element) doc.getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Body").item(0);
		Element call = null;
		for (Node n = body.getFirstChild(); n != null && call == null; n = n.getNextSibling())
			if (n instanceof Element)
				call = (Element) n;
		String method = call.getLocalName();
		JSONObject paras = new JSONObject(text(call, "paras"));
		int userId = paras.optInt("UserId");
		int questionId = paras.optInt("QuestionId");
		JSONObject result = new JSONObject().put("S", "0");
		if (store.account(userId) == null || paperOf(questionId) == null) {
			result.put("Msg", "题目或用户不存在");
		} else if ("FileUploadImg".equals(method)) {
			byte[] picture = Base64.getMimeDecoder().decode(text(call, "fs"));
			result.put("S", "1").put("ImageId", state().addImage(picture));
		} else if ("UpdateNoteState".equals(method)) {
			CollectionState.Item note = state().find(userId, CollectionState.NOTE, questionId);
			List<Integer> images = new ArrayList<Integer>();
			if (note != null)
				images.addAll(note.imageIds);
			images.removeAll(ids(paras.optString("DelIds")));
			for (Integer id : ids(paras.optString("UploadIds")))
				if (!images.contains(id) && state().image(id) != null)
					images.add(id);
			setNote(userId, questionId, paras.optString("NoteContent"), images);
			result.put("S", "1");
		} else {
			result.put("Msg", "未知方法 " + method);
		}
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<" + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>"
				+ escape(result.toString()) + "</" + method + "Result></" + method + "Response>"
				+ "</soap:Body></soap:Envelope>";
		return Reply.bytes("text/xml; charset=utf-8", xml.getBytes("UTF-8"));
	}

	private static String text(Element call, String name) {
		Node n = call.getElementsByTagNameNS("*", name).item(0);
		return n == null ? "" : n.getTextContent();
	}

	private static List<Integer> ids(String csv) {
		List<Integer> ids = new ArrayList<Integer>();
		for (String s : csv.split(","))
			if (s.trim().matches("\\d+"))
				ids.add(Integer.valueOf(s.trim()));
		return ids;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private List<JSONObject> sites() {
		JSONArray array = store.data("collections").optJSONArray("Sites");
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++)
			list.add(array.optJSONObject(i));
		return list;
	}

	private JSONObject site(int examSiteId) {
		for (JSONObject site : sites())
			if (site.optInt("ExamSiteId") == examSiteId)
				return site;
		return null;
	}

	/** The question's site on TAB, or null. */
	private JSONObject siteOf(int questionId, int tab) {
		JSONArray ids = store.data("collections").optJSONObject("QuestionSites").optJSONArray(String.valueOf(questionId));
		for (int i = 0; ids != null && i < ids.length(); i++) {
			JSONObject site = site(ids.optInt(i));
			if (site != null && site.optInt("Tab") == tab)
				return site;
		}
		return null;
	}

	/** Whether the saved ITEM lies under site SITEID (0: any) of its tab's tree, the tree the lists show. */
	boolean under(CollectionState.Item item, int siteId) {
		for (JSONObject site = siteOf(item.questionId, item.tab); site != null; site = site(site.optInt("ParentId")))
			if (site.optInt("ExamSiteId") == siteId)
				return true;
		return siteId == 0;
	}

	/** The tab a question is noted from when it has no saved item yet: mock papers 2, else past papers 0. */
	private int tabOf(int questionId) {
		JSONObject paper = paperOf(questionId);
		return paper != null && paper.optInt("ExamPaperType") == 2 ? 2 : 0;
	}

	/** The paper that holds the question (a practice paper gathers questions of several). */
	JSONObject paperOf(int questionId) {
		JSONArray papers = store.data("papers").optJSONArray("Papers");
		for (int i = 0; i < papers.length(); i++) {
			JSONArray questions = papers.optJSONObject(i).optJSONArray("Questions");
			for (int j = 0; j < questions.length(); j++)
				if (questions.optJSONObject(j).optInt("QuestionId") == questionId)
					return papers.optJSONObject(i);
		}
		return null;
	}

	/** Whether SUBJECT (an exam, level or subject id of data/exams.json) is or contains SITESUBJECT. */
	private boolean covers(int subject, int siteSubject) {
		if (subject == siteSubject)
			return true;
		JSONObject node = find(store.data("exams").optJSONArray("Exams"), subject);
		return node != null && find(node.optJSONArray("SubjectEntities"), siteSubject) != null;
	}

	private static JSONObject find(JSONArray nodes, int subjectId) {
		for (int i = 0; nodes != null && i < nodes.length(); i++) {
			JSONObject node = nodes.optJSONObject(i);
			if (node.optInt("SubjectId") == subjectId)
				return node;
			JSONObject inner = find(node.optJSONArray("SubjectEntities"), subjectId);
			if (inner != null)
				return inner;
		}
		return null;
	}
}
