package examserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the exam service (test code): each user's collected questions, notes (text and
 * uploaded pictures) and wrong answers, kept in memory for one {@link Store}. Other endpoint classes
 * that save or remove one (collecting from a paper or the analysis, submitting answers) use
 * {@link #of(Store)} and the add/remove methods, so the lists of CollectionEndpoints show the change.
 * A question's tab (0 past papers, 1 textbook, 2 mock exams) is where it was saved from.
 */
public class CollectionState {
	public static final String FAVOR = "favor";
	public static final String ERROR = "error";
	public static final String NOTE = "note";

	private static final Map<Store, CollectionState> STATES = new WeakHashMap<Store, CollectionState>();

	/** One saved question of a user: a collection, a wrong answer or a note. */
	public static class Item {
		public final int userId;
		public final String kind;
		public final int questionId;
		public final int tab;
		public String noteContent = "";
		public final List<Integer> imageIds = new ArrayList<Integer>();

		Item(int userId, String kind, int questionId, int tab) {
			this.userId = userId;
			this.kind = kind;
			this.questionId = questionId;
			this.tab = tab;
		}
	}

	private final List<Item> items = new ArrayList<Item>();
	private final Map<Integer, byte[]> images = new LinkedHashMap<Integer, byte[]>();
	private int nextImageId = 1;

	public static synchronized CollectionState of(Store store) {
		CollectionState state = STATES.get(store);
		if (state == null) {
			state = new CollectionState();
			JSONArray seed = store.data("collections").optJSONArray("Seed");
			for (int i = 0; seed != null && i < seed.length(); i++) {
				JSONObject o = seed.optJSONObject(i);
				Item item = state.add(o.optInt("UserId"), o.optString("Kind"), o.optInt("QuestionId"), o.optInt("Tab"));
				item.noteContent = o.optString("NoteContent", "");
			}
			STATES.put(store, state);
		}
		return state;
	}

	/** Saves a question of KIND for the user (once per question); returns the saved item. */
	public synchronized Item add(int userId, String kind, int questionId, int tab) {
		Item item = find(userId, kind, questionId);
		if (item == null) {
			item = new Item(userId, kind, questionId, tab);
			items.add(item);
		}
		return item;
	}

	/** Removes the user's question of KIND; false if it was not saved. */
	public synchronized boolean remove(int userId, String kind, int questionId) {
		for (Iterator<Item> it = items.iterator(); it.hasNext();) {
			Item item = it.next();
			if (item.userId == userId && item.kind.equals(kind) && item.questionId == questionId) {
				it.remove();
				return true;
			}
		}
		return false;
	}

	public synchronized Item find(int userId, String kind, int questionId) {
		for (Item item : items)
			if (item.userId == userId && item.kind.equals(kind) && item.questionId == questionId)
				return item;
		return null;
	}

	/** The user's items of KIND, oldest first. */
	public synchronized List<Item> list(int userId, String kind) {
		List<Item> list = new ArrayList<Item>();
		for (Item item : items)
			if (item.userId == userId && item.kind.equals(kind))
				list.add(item);
		return list;
	}

	/** Keeps an uploaded picture and returns its id. */
	public synchronized int addImage(byte[] picture) {
		int id = nextImageId++;
		images.put(id, picture);
		return id;
	}

	public synchronized byte[] image(int imageId) {
		return images.get(imageId);
	}
}
