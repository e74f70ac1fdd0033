package com.solvito.tiku.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solvito.tiku.info.AccountInfo;
import com.solvito.tiku.info.PaperDownloadIdInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's local database: the paper JSON downloaded for offline use (one row per paper and exam
 * area) and the accounts that signed in on this device (kept by earlier versions; the newest one
 * is used for the automatic sign-in).
 */
public class ExamORM extends SQLiteOpenHelper {

	private static final String DB_NAME = "exam.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE_PAPER = "exam_download";
	private static final String TABLE_USER = "user";

	/**
	 * One helper for the whole app, built on the application context, so every caller shares one
	 * connection.
	 */
	private static ExamORM instance;

	private ExamORM(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Synchronized so two threads cannot each build an instance.
	 */
	public static synchronized ExamORM getInstance(Context context) {
		if (instance == null) {
			instance = new ExamORM(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The key (area_id, paper_id) allows one row per paper and area. insertExamDownload's
		// replace relies on it.
		db.execSQL("CREATE TABLE " + TABLE_PAPER + " (area_id INTEGER, paper_id INTEGER,"
				+ " paper_json TEXT, PRIMARY KEY (area_id, paper_id))");
		db.execSQL("CREATE TABLE " + TABLE_USER + " (user_name TEXT PRIMARY KEY, password TEXT,"
				+ " login_time INTEGER)");
	}

	/**
	 * Empty: raising DB_VERSION changes no existing table, so schema changes in onCreate reach
	 * only new installs.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Stores the paper's JSON, replacing any copy kept for the same area and paper.
	 */
	public synchronized void insertExamDownload(int areaId, int paperId, String paperJson) {
		ContentValues values = new ContentValues();
		values.put("area_id", areaId);
		values.put("paper_id", paperId);
		values.put("paper_json", paperJson);
		// On a key clash the old row is deleted and the new one is inserted.
		getWritableDatabase().insertWithOnConflict(TABLE_PAPER, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * The stored JSON of the paper, or null when it was never downloaded for this area.
	 */
	public synchronized String queryPapersJson(int paperId, int areaId) {
		Cursor cursor = getReadableDatabase().rawQuery(
				"SELECT paper_json FROM " + TABLE_PAPER + " WHERE paper_id = ? AND area_id = ?",
				new String[] { String.valueOf(paperId), String.valueOf(areaId) });
		try {
			if (cursor.moveToFirst()) {
				return cursor.getString(0);
			}
			return null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Each paper id appears once, even if it was downloaded for several areas. The list is empty
	 * when nothing is stored, and the order is not fixed.
	 */
	public synchronized List<PaperDownloadIdInfo> queryAllPapers() {
		List<PaperDownloadIdInfo> list = new ArrayList<PaperDownloadIdInfo>();
		Cursor cursor = getReadableDatabase().rawQuery(
				"SELECT DISTINCT paper_id FROM " + TABLE_PAPER, null);
		try {
			while (cursor.moveToNext()) {
				PaperDownloadIdInfo info = new PaperDownloadIdInfo();
				info.setPaperId(cursor.getInt(0));
				list.add(info);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * Deletes every downloaded paper.
	 */
	public synchronized void clearCache() {
		// Only the papers; stored accounts remain.
		getWritableDatabase().delete(TABLE_PAPER, null, null);
	}

	/**
	 * The account that signed in most recently, or null when none is stored.
	 */
	public synchronized AccountInfo queryLastUser() {
		// Newest login_time wins. With equal times, any one of them is returned.
		Cursor cursor = getReadableDatabase().rawQuery("SELECT user_name, password FROM "
				+ TABLE_USER + " ORDER BY login_time DESC LIMIT 1", null);
		try {
			if (cursor.moveToFirst()) {
				AccountInfo account = new AccountInfo();
				account.userName = cursor.getString(0);
				account.password = cursor.getString(1);
				return account;
			}
			return null;
		} finally {
			cursor.close();
		}
	}
}
