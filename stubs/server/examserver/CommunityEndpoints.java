package examserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the exam service (test code): the community (posts, replies, praise, badges,
 * search), personal questions and answers, evaluations, feedback, the picture upload and the
 * gender change. Seed data in data/community.json; posts, replies, praises, asks, answers,
 * dialogs, feedback and uploads are state kept here. Pages hold PAGE_SIZE items; every page
 * carries "Pager":{PageIndex,PageCount,TotalSum}.
 * <ul>
 * <li>/community/posts?TopicId=&amp;IsHot=(1 hot, 0 new)&amp;PageIndex=, /community/my_posts?PageIndex=,
 * /community/other_posts?UserId=&amp;PageIndex=, /community/my_answer_posts?PageIndex=,
 * /community/other_answer_posts?UserId=&amp;PageIndex=, /community/search?Key=&amp;PageIndex=:
 * {"S":"1","PostList":[post],"Pager":..}, newest first ("my" is the user of the last request that
 * named one, else the signed-in account). IsApprove 1 once the post was praised.</li>
 * <li>/community/replies?PageIndex=&amp;PostId=&amp;SortType=(0 newest, 1 oldest, 2 most praised):
 * {"S":"1","ReplyList":[reply with orderNum and UserBadges],"Pager":..}; as the app reads them, a
 * reply's author is under ReplyUserId/ReplyUserNickName, the user replied to under UserId/UserNickName.</li>
 * <li>POST (multipart) /community/add_post (UserId, TopicId, NickName, PostTitle, TopicSummary,
 * AudioLen, files ImageFile, VoiceFile) and /community/add_reply (TopicId = the post, ReplyUserId,
 * ReplyUserNickName): {"MsgCode":1,"Msg":..}; an empty title (post) or empty reply gives MsgCode 0.</li>
 * <li>POST /community/post_praise (PostId) and /community/reply_praise (ReplyId): MsgCode 1 the first
 * time, -1 when already praised.</li>
 * <li>/community/badge_list?UserId=: {"S":1,"BadgeList":[{BadgeId,BadgeLevel,BadgeName,BadgeUrl}]}
 * every badge group with the level the user reached (0-3, from their posts, replies and praises);
 * /community/new_badge?UserId=: the badges reached; /community/badge_level?BadgeId=&amp;UserId=:
 * {"S":"1","BadgeModel":..,"BadgeGroupModel":{BadgeGroupIcon1..3,BadgeGroupName,BadgeGroupIntro}}.</li>
 * <li>/ask/my_asks?UserId=&amp;PageIndex=: {"MsgCode":1,"Asks":[..],"Pager":..};
 * /ask/my_replies?UserId=&amp;PageIndex=: the asks the user answered, each with QuestionSource and
 * MyReply; /ask/detail?UserId=&amp;PageIndex=&amp;AskId=: {"MsgCode":1,"QuestionSource","Ask",
 * "Replys","Pager"}; /ask/talk?UserId=&amp;PageIndex=&amp;ReplyId=: the answer and its dialog in
 * "Replys". POST (multipart) /ask/reply (UserId, AskId, ReplyContent, ImageFile1):
 * {"MsgCode":1,"ReplyId":n}; /ask/dialog (UserId, ReplyId, ReplyContent, ImageFile1): MsgCode 1.
 * POST /ask/adopt (UserId, AskId, ReplyId): only the asker adopts, once; MsgCode 1.</li>
 * <li>/ask/evaluations?UserId=&amp;PageIndex=: {"MsgCode":1,"UserReviewList":[..],"PageCount":n}.</li>
 * <li>POST /user/upload_img (multipart UserId, Type, ImageFile1): {"MsgCode":1,"Url":..}; the picture
 * is served at /community/img/&lt;n&gt;.jpg and a "head" upload becomes the account's portrait.
 * POST /user/change_sex (UserId, Gender): MsgCode 1.</li>
 * <li>POST (multipart) /feedback/add (UserId, Content, Score, Contact): MsgCode 1;
 * /feedback/list?UserId=: {"MsgCode":1,"FeedbackList":[{Content,DateStr,ReplyContent}]};
 * /feedback/reply_count: {"MsgCode":1,"ReplyCount":n} the service's replies not yet seen;
 * /feedback/contact?SubjectParentId=&amp;Md5=: {"GetFeedBackContactResult":{"S":"1","QQ":..}};
 * POST /feedback/post?SubjectId=&amp;UserId=&amp;Md5= (JSON body): {"FeedbackResult":{"S":"1"}}.</li>
 * <li>/message/update_state?UserId=&amp;SysMsgId=: marks the message read, MsgCode 1.</li>
 * </ul>
 */
public class CommunityEndpoints implements Endpoints {
	public static final int PAGE_SIZE = 10;
	private static final String BASE = ExamServer.BASE;

	private final Store store;
	private final List<JSONObject> posts = new ArrayList<JSONObject>();
	private final List<JSONObject> replies = new ArrayList<JSONObject>();
	private final List<JSONObject> asks = new ArrayList<JSONObject>();
	private final List<JSONObject> askReplies = new ArrayList<JSONObject>();
	/** Follow-up messages of an answer (ReplyId of the answer to its dialog). */
	private final Map<Integer, List<JSONObject>> dialogs = new HashMap<Integer, List<JSONObject>>();
	private final Set<Integer> praisedPosts = new HashSet<Integer>();
	private final Set<Integer> praisedReplies = new HashSet<Integer>();
	private final List<JSONObject> feedback = new ArrayList<JSONObject>();
	private final Map<Integer, byte[]> images = new HashMap<Integer, byte[]>();
	private final Map<Integer, Integer> genders = new HashMap<Integer, Integer>();
	private final Set<String> readMessages = new HashSet<String>();
	private int nextId = 1000;
	private int currentUser;

	public CommunityEndpoints(Store store) {
		this.store = store;
		JSONObject data = store.data("community");
		copy(data.optJSONArray("Posts"), posts);
		copy(data.optJSONArray("Replies"), replies);
		copy(data.optJSONArray("Asks"), asks);
		copy(data.optJSONArray("AskReplies"), askReplies);
		copy(data.optJSONArray("Feedback"), feedback);
	}

	private static void copy(JSONArray from, List<JSONObject> to) {
		try {
			for (int i = 0; from != null && i < from.length(); i++)
				to.add(new JSONObject(from.optJSONObject(i).toString()));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void routes(ExamServer server) {
		server.on("/community/posts", req -> postPage(req, topicPosts(req)));
		server.on("/community/my_posts", req -> postPage(req, postsBy(user(req, null))));
		server.on("/community/other_posts", req -> postPage(req, postsBy(req.intParam("UserId", 0))));
		server.on("/community/my_answer_posts", req -> postPage(req, postsAnsweredBy(user(req, null))));
		server.on("/community/other_answer_posts", req -> postPage(req, postsAnsweredBy(req.intParam("UserId", 0))));
		server.on("/community/search", req -> postPage(req, search(req.param("Key", ""))));
		server.on("/community/replies", this::replyPage);
		server.on("/community/add_post", this::addPost);
		server.on("/community/add_reply", this::addReply);
		server.on("/community/post_praise", req -> praise(praisedPosts, posts, "PostId", req.intParam("PostId", 0)));
		server.on("/community/reply_praise", req -> praise(praisedReplies, replies, "ReplyId", req.intParam("ReplyId", 0)));
		server.on("/community/badge_list", req -> badges(req.intParam("UserId", 0), false));
		server.on("/community/new_badge", req -> badges(req.intParam("UserId", 0), true));
		server.on("/community/badge_level", this::badgeLevel);
		server.under("/community/img/", this::image);
		server.on("/ask/my_asks", this::myAsks);
		server.on("/ask/my_replies", this::myReplies);
		server.on("/ask/detail", this::askDetail);
		server.on("/ask/talk", this::talk);
		server.on("/ask/reply", req -> askReply(req, false));
		server.on("/ask/dialog", req -> askReply(req, true));
		server.on("/ask/adopt", this::adopt);
		server.on("/ask/evaluations", this::evaluations);
		server.on("/user/upload_img", this::uploadImage);
		server.on("/user/change_sex", this::changeSex);
		server.on("/feedback/add", this::addFeedback);
		server.on("/feedback/post", this::postFeedback);
		server.on("/feedback/list", this::feedbackList);
		server.on("/feedback/reply_count", this::replyCount);
		server.on("/feedback/contact", this::contact);
		server.on("/message/update_state", this::messageRead);
	}

	private List<JSONObject> dialog(int replyId) {
		List<JSONObject> d = dialogs.get(replyId);
		return d == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(d);
	}

	/* ---------- who is asking ---------- */

	/** The user a request names (UserId), remembered as the current user; else the current one. */
	private synchronized int user(Request req, String field) {
		String v = field != null ? field : req.param("UserId");
		if (v != null) {
			try {
				currentUser = Integer.parseInt(v.trim());
				return currentUser;
			} catch (NumberFormatException e) {
				// fall through
			}
		}
		if (currentUser != 0)
			return currentUser;
		for (int id = 10001; id < 10100; id++) {
			Account a = store.account(id);
			if (a != null && !a.token.isEmpty())
				return id;
		}
		return 10001;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	private String nickOf(int userId, String given) {
		Account a = store.account(userId);
		if (given != null && !given.isEmpty())
			return given;
		return a == null ? "" : a.nickName;
	}

	private String portraitOf(int userId) {
		Account a = store.account(userId);
		if (a != null)
			return a.portrait;
		return store.data("community").optJSONObject("Portraits").optString(userId + "", "");
	}

	/* ---------- posts ---------- */

	private synchronized List<JSONObject> topicPosts(Request req) {
		String topic = req.param("TopicId", "");
		boolean hot = "1".equals(req.param("IsHot"));
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject p : posts)
			if ((topic.isEmpty() || topic.equals(p.optInt("TopicId") + "")) && (!hot || p.optInt("IsHot") == 1))
				list.add(p);
		return list;
	}

	private synchronized List<JSONObject> postsBy(int userId) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject p : posts)
			if (p.optInt("UserId") == userId)
				list.add(p);
		return list;
	}

	private synchronized List<JSONObject> postsAnsweredBy(int userId) {
		Set<Integer> ids = new HashSet<Integer>();
		for (JSONObject r : replies)
			if (r.optInt("UserId") == userId)
				ids.add(r.optInt("PostId"));
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject p : posts)
			if (ids.contains(p.optInt("PostId")))
				list.add(p);
		return list;
	}

	private synchronized List<JSONObject> search(String key) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		String k = key.trim();
		for (JSONObject p : posts)
			if (!k.isEmpty() && (p.optString("PostTitle").contains(k) || p.optString("PostDetail").contains(k)))
				list.add(p);
		return list;
	}

	private static List<JSONObject> sortedNewest(List<JSONObject> list) {
		List<JSONObject> sorted = new ArrayList<JSONObject>(list);
		Collections.sort(sorted, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				int c = b.optString("DateCreateStr").compareTo(a.optString("DateCreateStr"));
				return c != 0 ? c : b.optInt("PostId") - a.optInt("PostId");
			}
		});
		return sorted;
	}

	private synchronized Reply postPage(Request req, List<JSONObject> list) throws JSONException {
		List<JSONObject> sorted = sortedNewest(list);
		JSONArray page = new JSONArray();
		int index = Math.max(req.intParam("PageIndex", 1), 1);
		for (JSONObject p : page(sorted, index))
			page.put(postJson(p));
		return Reply.json(new JSONObject().put("S", "1").put("PostList", page).put("Pager", pager(index, sorted.size())));
	}

	private JSONObject postJson(JSONObject p) throws JSONException {
		int postId = p.optInt("PostId");
		int replyCount = 0;
		for (JSONObject r : replies)
			if (r.optInt("PostId") == postId)
				replyCount++;
		JSONObject o = new JSONObject(p.toString());
		o.put("PhotoUrl", portraitOf(p.optInt("UserId")));
		o.put("ReplyCount", replyCount);
		o.put("ApproveCount", p.optInt("ApproveCount"));
		o.put("IsApprove", praisedPosts.contains(postId) ? 1 : 0);
		o.put("SubjectParentId", 12);
		o.put("DateUpdateStr", p.optString("DateCreateStr"));
		o.put("ClientVersion", "");
		o.put("ClientSystemInfo", "");
		return o;
	}

	private static <T> List<T> page(List<T> list, int index) {
		int from = Math.min((index - 1) * PAGE_SIZE, list.size());
		return list.subList(from, Math.min(from + PAGE_SIZE, list.size()));
	}

	private static JSONObject pager(int index, int total) throws JSONException {
		int count = Math.max((total + PAGE_SIZE - 1) / PAGE_SIZE, 1);
		return new JSONObject().put("PageIndex", index).put("PageCount", count).put("TotalSum", total);
	}

	private synchronized Reply replyPage(Request req) throws JSONException {
		int postId = req.intParam("PostId", 0);
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject r : replies)
			if (r.optInt("PostId") == postId)
				list.add(r);
		// floors in the order of replying
		Map<Integer, Integer> floors = new HashMap<Integer, Integer>();
		for (int i = 0; i < list.size(); i++)
			floors.put(list.get(i).optInt("ReplyId"), i + 1);
		final int sort = req.intParam("SortType", 0);
		if (sort == 0)
			Collections.reverse(list);
		else if (sort == 2)
			Collections.sort(list, new Comparator<JSONObject>() {
				public int compare(JSONObject a, JSONObject b) {
					return b.optInt("ReplyApproveCount") - a.optInt("ReplyApproveCount");
				}
			});
		int index = Math.max(req.intParam("PageIndex", 1), 1);
		JSONArray page = new JSONArray();
		for (JSONObject r : page(list, index)) {
			JSONObject o = new JSONObject(r.toString());
			o.put("orderNum", floors.get(r.optInt("ReplyId")));
			o.put("ReplyUserId", r.optInt("UserId")).put("ReplyUserNickName", r.optString("UserNickName"));
			o.put("UserId", r.optInt("ReplyUserId")).put("UserNickName", r.optString("ReplyUserNickName"));
			o.put("PhotoUrl", portraitOf(r.optInt("UserId")));
			o.put("ReplyApproveCount", r.optInt("ReplyApproveCount"));
			o.put("IsApprove", praisedReplies.contains(r.optInt("ReplyId")) ? 1 : 0);
			o.put("UserBadges", badgeArray(r.optInt("UserId"), true));
			o.put("ClientVersion", "");
			o.put("SubjectName", "");
			o.put("ClientSystemInfo", "");
			page.put(o);
		}
		return Reply.json(new JSONObject().put("S", "1").put("ReplyList", page).put("Pager", pager(index, list.size())));
	}

	private synchronized Reply addPost(Request req) throws Exception {
		Multipart form = Multipart.of(req);
		int userId = user(req, form.field("UserId"));
		String title = form.field("PostTitle", "").trim();
		if (title.isEmpty())
			return Reply.json(msg(0, "标题不能为空"));
		JSONObject p = new JSONObject();
		int id = ++nextId;
		p.put("PostId", id);
		p.put("TopicId", Integer.parseInt(form.field("TopicId", "0").trim()));
		p.put("UserId", userId);
		p.put("NickName", nickOf(userId, form.field("NickName")));
		p.put("PostTitle", title);
		p.put("PostDetail", form.field("TopicSummary", ""));
		p.put("PicUrl", keepFile(form, "ImageFile"));
		p.put("AudioUrl", keepFile(form, "VoiceFile"));
		p.put("AudioLen", Integer.parseInt(form.field("AudioLen", "0").trim()));
		p.put("IsHot", 0);
		p.put("IsRecommend", 0);
		p.put("IsEssence", 0);
		p.put("DateCreateStr", now());
		p.put("SubjectName", "");
		posts.add(p);
		return Reply.json(msg(1, "发帖成功").put("PostId", id));
	}

	private synchronized Reply addReply(Request req) throws Exception {
		Multipart form = Multipart.of(req);
		int userId = user(req, form.field("UserId"));
		int postId = Integer.parseInt(form.field("TopicId", "0").trim());
		boolean found = false;
		for (JSONObject p : posts)
			found |= p.optInt("PostId") == postId;
		if (!found)
			return Reply.json(msg(-1, "帖子不存在"));
		String content = form.field("TopicSummary", "");
		String image = keepFile(form, "ImageFile");
		String audio = keepFile(form, "VoiceFile");
		if (content.trim().isEmpty() && image.isEmpty() && audio.isEmpty())
			return Reply.json(msg(0, "回复不能为空"));
		JSONObject r = new JSONObject();
		int id = ++nextId;
		r.put("ReplyId", id);
		r.put("PostId", postId);
		r.put("UserId", userId);
		r.put("UserNickName", nickOf(userId, form.field("NickName")));
		r.put("ReplyUserId", Integer.parseInt(form.field("ReplyUserId", "0").trim()));
		r.put("ReplyUserNickName", form.field("ReplyUserNickName", ""));
		r.put("ReplyContent", content);
		r.put("ImageUrl", image);
		r.put("AudioUrl", audio);
		r.put("AudioLen", Integer.parseInt(form.field("AudioLen", "0").trim()));
		r.put("DateStr", now());
		replies.add(r);
		return Reply.json(msg(1, "回复成功").put("ReplyId", id));
	}

	/** A sent file kept for serving; its URL, or "" when none was sent. */
	private String keepFile(Multipart form, String name) {
		byte[] data = form.file(name);
		if (data == null || data.length == 0)
			return "";
		int id = ++nextId;
		images.put(id, data);
		return BASE + "/community/img/" + id + (name.startsWith("Voice") ? ".amr" : ".jpg");
	}

	private synchronized Reply image(Request req) {
		String name = req.path.substring("/community/img/".length());
		int dot = name.indexOf('.');
		try {
			byte[] data = images.get(Integer.parseInt(dot < 0 ? name : name.substring(0, dot)));
			if (data != null)
				return Reply.bytes(name.endsWith(".amr") ? "audio/amr" : "image/jpeg", data);
		} catch (NumberFormatException e) {
			// not ours
		}
		return Reply.notFound(req.path);
	}

	private synchronized Reply praise(Set<Integer> praised, List<JSONObject> items, String key, int id)
			throws JSONException {
		for (JSONObject item : items) {
			if (item.optInt(key) != id)
				continue;
			if (!praised.add(id))
				return Reply.json(msg(-1, "已经赞过了"));
			String count = key.equals("PostId") ? "ApproveCount" : "ReplyApproveCount";
			item.put(count, item.optInt(count) + 1);
			return Reply.json(msg(1, "点赞成功"));
		}
		return Reply.json(msg(0, "内容不存在"));
	}

	/* ---------- badges ---------- */

	/** The level (0-3) of a badge group that the user reached. */
	private int badgeLevel(JSONObject group, int userId) {
		int n = 0;
		String counts = group.optString("Counts");
		if (counts.equals("Posts")) {
			for (JSONObject p : posts)
				if (p.optInt("UserId") == userId)
					n++;
		} else if (counts.equals("Replies")) {
			for (JSONObject r : replies)
				if (r.optInt("UserId") == userId)
					n++;
		} else {
			for (JSONObject p : posts)
				if (p.optInt("UserId") == userId)
					n += p.optInt("ApproveCount");
			for (JSONObject r : replies)
				if (r.optInt("UserId") == userId)
					n += r.optInt("ReplyApproveCount");
		}
		JSONArray levels = group.optJSONArray("Levels");
		int level = 0;
		for (int i = 0; i < levels.length(); i++)
			if (n >= levels.optInt(i))
				level = i + 1;
		return level;
	}

	private static String badgeIcon(int badgeId, int level) {
		return BASE + "/img/badge/" + badgeId + "_" + level + ".png";
	}

	private synchronized JSONArray badgeArray(int userId, boolean reachedOnly) throws JSONException {
		JSONArray groups = store.data("community").optJSONArray("BadgeGroups");
		JSONArray list = new JSONArray();
		for (int i = 0; i < groups.length(); i++) {
			JSONObject g = groups.optJSONObject(i);
			int level = badgeLevel(g, userId);
			if (reachedOnly && level == 0)
				continue;
			list.put(new JSONObject().put("BadgeId", g.optInt("BadgeId")).put("BadgeLevel", level)
					.put("BadgeName", g.optString("BadgeGroupName")).put("BadgeUrl", badgeIcon(g.optInt("BadgeId"), level)));
		}
		return list;
	}

	private Reply badges(int userId, boolean reachedOnly) throws JSONException {
		return Reply.json(new JSONObject().put("S", 1).put("BadgeList", badgeArray(userId, reachedOnly)));
	}

	private synchronized Reply badgeLevel(Request req) throws JSONException {
		int badgeId = req.intParam("BadgeId", 0);
		int userId = req.intParam("UserId", 0);
		JSONArray groups = store.data("community").optJSONArray("BadgeGroups");
		for (int i = 0; i < groups.length(); i++) {
			JSONObject g = groups.optJSONObject(i);
			if (g.optInt("BadgeId") != badgeId)
				continue;
			int level = badgeLevel(g, userId);
			JSONObject o = new JSONObject().put("S", "1");
			o.put("BadgeModel", new JSONObject().put("BadgeId", badgeId).put("BadgeLevel", level)
					.put("BadgeName", g.optString("BadgeGroupName")).put("BadgeUrl", badgeIcon(badgeId, level)));
			o.put("BadgeGroupModel", new JSONObject().put("BadgeGroupIcon1", badgeIcon(badgeId, 1))
					.put("BadgeGroupIcon2", badgeIcon(badgeId, 2)).put("BadgeGroupIcon3", badgeIcon(badgeId, 3))
					.put("BadgeGroupName", g.optString("BadgeGroupName")).put("BadgeGroupIntro", g.optString("BadgeGroupIntro")));
			return Reply.json(o);
		}
		return Reply.json(new JSONObject().put("S", "0").put("Msg", "勋章不存在"));
	}

	/* ---------- personal questions ---------- */

	private JSONObject askById(int askId) {
		for (JSONObject a : asks)
			if (a.optInt("AskId") == askId)
				return a;
		return null;
	}

	private JSONObject askReplyById(int replyId) {
		for (JSONObject r : askReplies)
			if (r.optInt("ReplyId") == replyId)
				return r;
		return null;
	}

	private JSONObject askJson(JSONObject a) throws JSONException {
		JSONObject o = new JSONObject(a.toString());
		int count = 0;
		for (JSONObject r : askReplies)
			if (r.optInt("AskId") == a.optInt("AskId"))
				count++;
		o.put("ReplyCount", count);
		o.put("replyCount", count);
		o.put("AskState", a.optInt("AcceptedReplyId") != 0 ? 1 : 0);
		o.put("Portrait", portraitOf(a.optInt("UserId")));
		Account account = store.account(a.optInt("UserId"));
		o.put("UserScore", 0);
		o.put("UserExpValueFormat", account == null ? "Lv1" : "Lv2");
		return o;
	}

	private JSONObject askReplyJson(JSONObject r) throws JSONException {
		JSONObject o = new JSONObject(r.toString());
		JSONObject ask = askById(r.optInt("AskId"));
		o.put("IsAccept", ask != null && ask.optInt("AcceptedReplyId") == r.optInt("ReplyId") ? 1 : 0);
		o.put("ReplyDialogCount", dialog(r.optInt("ReplyId")).size());
		o.put("Portrait", portraitOf(r.optInt("UserId")));
		return o;
	}

	private synchronized Reply myAsks(Request req) throws JSONException {
		int userId = user(req, null);
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = asks.size() - 1; i >= 0; i--)
			if (asks.get(i).optInt("UserId") == userId)
				list.add(asks.get(i));
		int index = Math.max(req.intParam("PageIndex", 1), 1);
		JSONArray page = new JSONArray();
		for (JSONObject a : page(list, index))
			page.put(askJson(a));
		return Reply.json(msg(1, "").put("Asks", page).put("Pager", pager(index, list.size())));
	}

	private synchronized Reply myReplies(Request req) throws JSONException {
		int userId = user(req, null);
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (int i = askReplies.size() - 1; i >= 0; i--)
			if (askReplies.get(i).optInt("UserId") == userId && askById(askReplies.get(i).optInt("AskId")) != null)
				mine.add(askReplies.get(i));
		int index = Math.max(req.intParam("PageIndex", 1), 1);
		JSONArray page = new JSONArray();
		for (JSONObject r : page(mine, index)) {
			JSONObject o = askJson(askById(r.optInt("AskId")));
			o.put("MyReply", askReplyJson(r));
			page.put(o);
		}
		return Reply.json(msg(1, "").put("Asks", page).put("Pager", pager(index, mine.size())));
	}

	private synchronized Reply askDetail(Request req) throws JSONException {
		user(req, null);
		JSONObject ask = askById(req.intParam("AskId", 0));
		if (ask == null)
			return Reply.json(msg(0, "问题不存在"));
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject r : askReplies)
			if (r.optInt("AskId") == ask.optInt("AskId"))
				list.add(r);
		int index = Math.max(req.intParam("PageIndex", 1), 1);
		JSONArray page = new JSONArray();
		for (JSONObject r : page(list, index))
			page.put(askReplyJson(r));
		JSONObject o = msg(1, "");
		o.put("QuestionSource", ask.optJSONObject("QuestionSource") == null ? "null" : ask.optJSONObject("QuestionSource"));
		o.put("Ask", askJson(ask));
		o.put("Replys", page);
		o.put("Pager", pager(index, list.size()));
		return Reply.json(o);
	}

	private synchronized Reply talk(Request req) throws JSONException {
		user(req, null);
		JSONObject answer = askReplyById(req.intParam("ReplyId", 0));
		if (answer == null)
			return Reply.json(msg(0, "回答不存在"));
		List<JSONObject> list = new ArrayList<JSONObject>();
		list.add(askReplyJson(answer));
		for (JSONObject d : dialog(answer.optInt("ReplyId")))
			list.add(d);
		int index = Math.max(req.intParam("PageIndex", 1), 1);
		JSONArray page = new JSONArray();
		for (JSONObject d : page(list, index))
			page.put(d);
		return Reply.json(msg(1, "").put("Replys", page).put("Pager", pager(index, list.size())));
	}

	/** A reply to an ask (form AskId) or, DIALOG, a line of the dialog under a reply (form ReplyId). */
	private synchronized Reply askReply(Request req, boolean dialog) throws Exception {
		Multipart form = Multipart.of(req);
		int userId = user(req, form.field("UserId"));
		JSONObject target = dialog ? askReplyById(Integer.parseInt(form.field("ReplyId", "0").trim()))
				: askById(Integer.parseInt(form.field("AskId", "0").trim()));
		if (target == null)
			return Reply.json(msg(0, dialog ? "回答不存在" : "问题不存在"));
		String content = form.field("ReplyContent", "");
		String image = keepFile(form, "ImageFile1");
		if (content.trim().isEmpty() && image.isEmpty())
			return Reply.json(msg(0, "内容不能为空"));
		if (!dialog) {
			JSONObject r = new JSONObject();
			int id = ++nextId;
			r.put("ReplyId", id).put("AskId", target.optInt("AskId")).put("UserId", userId).put("NickName", nickOf(userId, null));
			r.put("UserExpValue", 0).put("UserExpValueFormat", "Lv1").put("ReplyContent", content);
			r.put("ImageList", image.isEmpty() ? new JSONArray() : new JSONArray().put(image));
			r.put("CreateDate", now()).put("CreateDateFormat", now());
			askReplies.add(r);
			return Reply.json(msg(1, "提交成功").put("ReplyId", id));
		}
		JSONObject d = new JSONObject();
		d.put("ReplyId", ++nextId).put("UserId", userId).put("NickName", nickOf(userId, null));
		d.put("Portrait", portraitOf(userId)).put("UserExpValue", 0).put("IsAccept", 0);
		d.put("ReplyContent", content).put("ReplyDialogCount", 0);
		d.put("ImageList", image.isEmpty() ? new JSONArray() : new JSONArray().put(image));
		d.put("CreateDate", now()).put("CreateDateFormat", now());
		List<JSONObject> list = dialogs.get(target.optInt("ReplyId"));
		if (list == null)
			dialogs.put(target.optInt("ReplyId"), list = new ArrayList<JSONObject>());
		list.add(d);
		return Reply.json(msg(1, "提交成功"));
	}

	private synchronized Reply adopt(Request req) throws JSONException {
		int userId = user(req, null);
		JSONObject ask = askById(req.intParam("AskId", 0));
		JSONObject answer = askReplyById(req.intParam("ReplyId", 0));
		if (ask == null || answer == null || answer.optInt("AskId") != ask.optInt("AskId"))
			return Reply.json(msg(0, "回答不存在"));
		if (ask.optInt("UserId") != userId)
			return Reply.json(msg(-1, "只有提问者可以采纳"));
		if (ask.optInt("AcceptedReplyId") != 0)
			return Reply.json(msg(-2, "已经采纳过回答"));
		ask.put("AcceptedReplyId", answer.optInt("ReplyId"));
		return Reply.json(msg(1, "采纳成功"));
	}

	private synchronized Reply evaluations(Request req) throws JSONException {
		int userId = user(req, null);
		JSONArray all = store.data("community").optJSONArray("Evaluations");
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < all.length(); i++)
			if (all.optJSONObject(i).optInt("UserId") == userId)
				list.add(all.optJSONObject(i));
		int index = Math.max(req.intParam("PageIndex", 1), 1);
		JSONArray page = new JSONArray();
		for (JSONObject e : page(list, index))
			page.put(e);
		return Reply.json(msg(1, "").put("UserReviewList", page)
				.put("PageCount", Math.max((list.size() + PAGE_SIZE - 1) / PAGE_SIZE, 1)));
	}

	/* ---------- profile ---------- */

	private synchronized Reply uploadImage(Request req) throws Exception {
		Multipart form = Multipart.of(req);
		int userId = user(req, form.field("UserId"));
		String url = keepFile(form, "ImageFile1");
		if (url.isEmpty())
			return Reply.json(msg(0, "没有图片"));
		Account a = store.account(userId);
		if ("head".equals(form.field("Type")) && a != null)
			a.portrait = url;
		return Reply.json(msg(1, "上传成功").put("Url", url));
	}

	private synchronized Reply changeSex(Request req) throws JSONException {
		int userId = user(req, null);
		int gender = req.intParam("Gender", -1);
		if (store.account(userId) == null || gender < 0)
			return Reply.json(msg(0, "修改失败"));
		genders.put(userId, gender);
		return Reply.json(msg(1, "修改成功"));
	}

	/* ---------- feedback and messages ---------- */

	private synchronized Reply addFeedback(Request req) throws Exception {
		Multipart form = Multipart.of(req);
		int userId = user(req, form.field("UserId"));
		JSONObject f = new JSONObject();
		f.put("UserId", userId).put("Content", form.field("Content", "")).put("Score", form.field("Score", ""));
		f.put("Contact", form.field("Contact", "")).put("DateStr", now()).put("ReplyContent", "");
		feedback.add(f);
		return Reply.json(msg(1, "反馈成功"));
	}

	private synchronized Reply postFeedback(Request req) throws Exception {
		int userId = user(req, null);
		JSONObject f = new JSONObject();
		f.put("UserId", userId).put("Content", new String(req.body, "UTF-8")).put("Score", "").put("Contact", "");
		f.put("DateStr", now()).put("ReplyContent", "");
		feedback.add(f);
		return Reply.json(new JSONObject().put("FeedbackResult", new JSONObject().put("S", "1")));
	}

	private synchronized Reply feedbackList(Request req) throws JSONException {
		int userId = user(req, null);
		JSONArray list = new JSONArray();
		for (int i = feedback.size() - 1; i >= 0; i--) {
			JSONObject f = feedback.get(i);
			if (f.optInt("UserId") != userId)
				continue;
			list.put(new JSONObject().put("Content", f.optString("Content")).put("DateStr", f.optString("DateStr"))
					.put("ReplyContent", f.optString("ReplyContent")));
			if (!f.optString("ReplyContent").isEmpty())
				f.put("ReplySeen", true);
		}
		return Reply.json(msg(1, "").put("FeedbackList", list));
	}

	private synchronized Reply replyCount(Request req) throws JSONException {
		int userId = user(req, null);
		int n = 0;
		for (JSONObject f : feedback)
			if (f.optInt("UserId") == userId && !f.optString("ReplyContent").isEmpty() && !f.optBoolean("ReplySeen"))
				n++;
		return Reply.json(msg(1, "").put("ReplyCount", n));
	}

	private Reply contact(Request req) throws JSONException {
		String qq = store.data("community").optJSONObject("FeedbackContact").optString(req.param("SubjectParentId", ""), "");
		JSONObject result = qq.isEmpty() ? new JSONObject().put("S", "0") : new JSONObject().put("S", "1").put("QQ", qq);
		return Reply.json(new JSONObject().put("GetFeedBackContactResult", result));
	}

	private synchronized Reply messageRead(Request req) throws JSONException {
		int userId = user(req, null);
		readMessages.add(userId + "/" + req.intParam("SysMsgId", 0));
		return Reply.json(msg(1, "已读"));
	}

	private static JSONObject msg(int code, String text) throws JSONException {
		return new JSONObject().put("MsgCode", code).put("Msg", text);
	}

	/** A multipart/form-data body: its text fields and files; falls back to the plain form. */
	static class Multipart {
		final Map<String, String> fields = new LinkedHashMap<String, String>();
		final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();

		static Multipart of(Request req) throws Exception {
			Multipart m = new Multipart();
			m.fields.putAll(req.query);
			m.fields.putAll(req.form);
			byte[] body = req.body;
			String text = new String(body, "ISO-8859-1");
			if (!text.startsWith("--"))
				return m;
			String boundary = text.substring(0, text.indexOf("\r\n"));
			int pos = 0;
			while (true) {
				int start = text.indexOf(boundary, pos);
				if (start < 0)
					break;
				int headStart = start + boundary.length();
				if (text.startsWith("--", headStart))
					break;
				headStart += 2;
				int headEnd = text.indexOf("\r\n\r\n", headStart);
				int next = text.indexOf("\r\n" + boundary, headEnd);
				if (headEnd < 0 || next < 0)
					break;
				String head = text.substring(headStart, headEnd);
				String name = between(head, "name=\"", "\"");
				byte[] data = new byte[next - headEnd - 4];
				System.arraycopy(body, headEnd + 4, data, 0, data.length);
				if (head.contains("filename=\""))
					m.files.put(name, data);
				else
					m.fields.put(name, new String(data, "UTF-8"));
				pos = next + 2;
			}
			return m;
		}

		private static String between(String s, String a, String b) {
			int i = s.indexOf(a);
			if (i < 0)
				return "";
			i += a.length();
			return s.substring(i, s.indexOf(b, i));
		}

		String field(String name) {
			return fields.get(name);
		}

		String field(String name, String def) {
			String v = fields.get(name);
			return v == null ? def : v;
		}

		byte[] file(String name) {
			return files.get(name);
		}
	}
}
