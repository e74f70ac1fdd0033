package com.solvito.tiku.chapter.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solvito.tiku.chapter.download.DownloadInfo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Download entries the user has queued or downloaded, keyed by one of their ids (keyOf). The
 * entries live in memory while the app runs and are kept in the table "downloadinfo" of their own
 * database, whose primary key is that id's column: init loads them, addDownloadInfo stores a new
 * one at once, and saveData writes every entry back (so progress and state changed in memory are
 * kept). DataSetVadio (by video id) and DataSetHandout (by handout id) each hold one.
 */
abstract class DownloadInfoStore {

	private static final int DB_VERSION = 1;
	private static final String TABLE = "downloadinfo";

	private final String dbName;
	private final String keyColumn;
	/**
	 * Insertion order is the queue order: entries load oldest first, and new ones are appended.
	 * Putting an existing key again keeps its place, so getNextWaiting depends on this ordering.
	 */
	private final Map<String, DownloadInfo> downloadInfoMap = new LinkedHashMap<String, DownloadInfo>();
	private SQLiteOpenHelper dbHelper;

	DownloadInfoStore(String dbName, String keyColumn) {
		this.dbName = dbName;
		this.keyColumn = keyColumn;
	}

	/** The id the entry is kept under, the value of keyColumn. */
	abstract String keyOf(DownloadInfo info);

	/**
	 * Only the key column gets PRIMARY KEY. In the handout store this gives "videoId TEXT, ...
	 * handoutId INTEGER PRIMARY KEY", so CONFLICT_REPLACE replaces by handout id.
	 */
	private String primaryKey(String column) {
		return column.equals(keyColumn) ? " PRIMARY KEY" : "";
	}

	/**
	 * Every method is synchronized because the handout service updates entries from a worker
	 * thread while screens read them.
	 */
	synchronized void init(Context context) {
		if (dbHelper == null) {
			// onUpgrade does nothing, so a schema change made here reaches only newly created
			// databases.
			dbHelper = new SQLiteOpenHelper(context.getApplicationContext(), dbName, null, DB_VERSION) {
				@Override
				public void onCreate(SQLiteDatabase db) {
					db.execSQL("CREATE TABLE " + TABLE + " (videoId TEXT" + primaryKey("videoId")
							+ ", progress INTEGER, progressText TEXT, status INTEGER, name TEXT,"
							+ " chapterCourseId INTEGER, handoutId INTEGER" + primaryKey("handoutId")
							+ ", handoutURL TEXT, siteId INTEGER, chapterSize REAL,"
							+ " parentSiteId INTEGER, subjectId INTEGER, createTime INTEGER)");
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			};
		}
		// Calling init again reloads from the table; changes made in memory and not yet saved are
		// dropped.
		downloadInfoMap.clear();
		// The oldest entries come first, and that order becomes the map's queue order.
		Cursor cursor = dbHelper.getReadableDatabase().query(TABLE, null, null, null, null, null,
				"createTime ASC");
		try {
			while (cursor.moveToNext()) {
				DownloadInfo info = new DownloadInfo(
						cursor.getString(cursor.getColumnIndex("videoId")),
						cursor.getInt(cursor.getColumnIndex("progress")),
						cursor.getString(cursor.getColumnIndex("progressText")),
						cursor.getInt(cursor.getColumnIndex("status")),
						cursor.getString(cursor.getColumnIndex("name")),
						cursor.getInt(cursor.getColumnIndex("chapterCourseId")),
						cursor.getInt(cursor.getColumnIndex("handoutId")),
						cursor.getString(cursor.getColumnIndex("handoutURL")),
						cursor.getInt(cursor.getColumnIndex("siteId")),
						cursor.getFloat(cursor.getColumnIndex("chapterSize")),
						cursor.getInt(cursor.getColumnIndex("parentSiteId")),
						cursor.getInt(cursor.getColumnIndex("subjectId")),
						cursor.getLong(cursor.getColumnIndex("createTime")));
				downloadInfoMap.put(keyOf(info), info);
			}
		} finally {
			cursor.close();
		}
	}

	synchronized void addDownloadInfo(DownloadInfo info) {
		// Written at once, so a new entry is kept even if saveData never runs.
		downloadInfoMap.put(keyOf(info), info);
		store(info);
	}

	synchronized boolean hasDownloadInfo(String id) {
		return downloadInfoMap.containsKey(id);
	}

	/**
	 * The download state of the entry, or 0 when it was never queued.
	 */
	synchronized int getDownloadStateById(String id) {
		DownloadInfo info = downloadInfoMap.get(id);
		if (info == null) {
			return 0;
		}
		return info.getStatus();
	}

	synchronized int getDownloadFinishNumber() {
		int number = 0;
		for (DownloadInfo info : downloadInfoMap.values()) {
			if (info.getStatus() == 400) {// 已下载
				number++;
			}
		}
		return number;
	}

	synchronized void saveData() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			// Delete and re-insert happen in one transaction. The table ends up exactly the map;
			// if an insert throws, the transaction ends unsuccessful and the old rows stay.
			db.delete(TABLE, null, null);
			for (DownloadInfo info : downloadInfoMap.values()) {
				db.insert(TABLE, null, toValues(info));
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * The entry of this id that is still waiting (status 100), or null.
	 */
	synchronized DownloadInfo getWaitingById(String id) {
		DownloadInfo info = downloadInfoMap.get(id);
		return info != null && info.getStatus() == 100 ? info : null;
	}

	/**
	 * The first entry still waiting (status 100), or null.
	 */
	synchronized DownloadInfo getNextWaiting() {
		// The first waiting entry in map order, which is the oldest queued one.
		for (DownloadInfo info : downloadInfoMap.values()) {
			if (info.getStatus() == 100) {
				return info;
			}
		}
		return null;
	}

	/**
	 * Sets an entry's state and progress and stores it.
	 */
	synchronized void updateDownloadInfo(DownloadInfo info, int status, int progress, String progressText) {
		info.setStatus(status);
		info.setProgress(progress);
		info.setProgressText(progressText);
		store(info);
	}

	private void store(DownloadInfo info) {
		// Replaces the row holding the same value in this store's key column.
		dbHelper.getWritableDatabase().insertWithOnConflict(TABLE, null, toValues(info),
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	private static ContentValues toValues(DownloadInfo info) {
		ContentValues values = new ContentValues();
		values.put("videoId", info.getVideoId());
		values.put("progress", info.getProgress());
		values.put("progressText", info.getProgressText());
		values.put("status", info.getStatus());
		values.put("name", info.getName());
		values.put("chapterCourseId", info.getChapterCourseId());
		values.put("handoutId", info.getIntHandoutId());
		values.put("handoutURL", info.getHandoutURL());
		values.put("siteId", info.getSiteId());
		values.put("chapterSize", info.getChapterSize());
		values.put("parentSiteId", info.getParentSiteId());
		values.put("subjectId", info.getSubjectId());
		values.put("createTime", info.getCreateTime());
		return values;
	}
}
