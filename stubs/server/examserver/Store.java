package examserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the exam service (test code): what all endpoint classes share - the made-up data set in
 * stubs/server/data/*.json (read once, not changed), the accounts and the purchases. They keep
 * the rest of their state in their own endpoint classes.
 */
public class Store {
	private final File dataDir;
	private final Map<String, JSONObject> data = new HashMap<String, JSONObject>();
	private final List<Account> accounts = new ArrayList<Account>();
	private final Set<String> purchases = new HashSet<String>();
	private int nextUserId;

	public Store(File dataDir) {
		this.dataDir = dataDir;
		JSONArray list = data("accounts").optJSONArray("Accounts");
		for (int i = 0; i < list.length(); i++) {
			Account a = Account.fromData(list.optJSONObject(i));
			accounts.add(a);
			nextUserId = Math.max(nextUserId, a.userId);
		}
	}

	/** The data file data/NAME.json. */
	public synchronized JSONObject data(String name) {
		JSONObject o = data.get(name);
		if (o == null) {
			try {
				o = new JSONObject(new String(Files.readAllBytes(new File(dataDir, name + ".json").toPath()), "UTF-8"));
			} catch (Exception e) {
				throw new IllegalStateException("stand-in data " + name + ".json: " + e, e);
			}
			data.put(name, o);
		}
		return o;
	}

	public synchronized Account account(int userId) {
		for (Account a : accounts)
			if (a.userId == userId)
				return a;
		return null;
	}

	/** The account whose user name or registered mobile is NAME. */
	public synchronized Account accountByName(String name) {
		if (name == null || name.isEmpty())
			return null;
		for (Account a : accounts)
			if (name.equalsIgnoreCase(a.userName) || name.equals(a.mobile))
				return a;
		return null;
	}

	public synchronized Account accountByThirdParty(String infoType, String infoId) {
		for (Account a : accounts)
			if (a.infoType.equals(infoType) && a.infoId.equals(infoId))
				return a;
		return null;
	}

	public synchronized Account accountByToken(String token) {
		for (Account a : accounts)
			if (!a.token.isEmpty() && a.token.equals(token))
				return a;
		return null;
	}

	public synchronized Account addAccount(String userName) {
		Account a = new Account(++nextUserId, userName, null);
		accounts.add(a);
		return a;
	}

	/** Gives the account a fresh session token and returns it. */
	public synchronized String newToken(Account a) {
		a.token = UUID.randomUUID().toString().replace("-", "");
		return a.token;
	}

	/** The top-level exam (SubjectId of data/exams.json "Exams") that a subject, level or exam id belongs to; 0 if none. */
	public int examOf(int subjectId) {
		JSONArray exams = data("exams").optJSONArray("Exams");
		for (int i = 0; i < exams.length(); i++) {
			JSONObject exam = exams.optJSONObject(i);
			if (contains(exam, subjectId))
				return exam.optInt("SubjectId");
		}
		return 0;
	}

	private static boolean contains(JSONObject node, int subjectId) {
		if (node.optInt("SubjectId") == subjectId)
			return true;
		JSONArray children = node.optJSONArray("SubjectEntities");
		for (int i = 0; children != null && i < children.length(); i++)
			if (contains(children.optJSONObject(i), subjectId))
				return true;
		return false;
	}

	/** Purchases and VIP are unpaid unless a test marks them: only tests call this. */
	public synchronized void markPurchased(int userId, String item) {
		purchases.add(userId + "/" + item);
	}

	public synchronized boolean isPurchased(int userId, String item) {
		return purchases.contains(userId + "/" + item);
	}

	/** Text messages the service sent, by mobile number, oldest first (the phones' inboxes). */
	private final Map<String, List<String>> smsOutbox = new HashMap<String, List<String>>();

	/** Sends a text message to a mobile number. */
	public synchronized void sendSms(String mobile, String text) {
		List<String> inbox = smsOutbox.get(mobile);
		if (inbox == null) {
			inbox = new ArrayList<String>();
			smsOutbox.put(mobile, inbox);
		}
		inbox.add(text);
	}

	/** The last text message sent to a mobile number, or null. */
	public synchronized String lastSms(String mobile) {
		List<String> inbox = smsOutbox.get(mobile);
		return inbox == null || inbox.isEmpty() ? null : inbox.get(inbox.size() - 1);
	}
}
