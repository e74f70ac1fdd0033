/*
 * Saves the position a user reached in a chapter video while offline, through one shared
 * SQLiteOpenHelper that init creates once.
 */
package com.solvito.tiku.chapter.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Play progress recorded while offline, in a SQLite table (one row per user and course, the
 * latest position wins).
 */
public class DataOfflinePlayer {
	private static final String TABLE = "offlineplayer";
	private static SQLiteOpenHelper dbHelper;

	/**
	 * Must run before insertofflineData, which otherwise finds dbHelper null. Later calls keep the
	 * first helper, which is built on the application context.
	 */
	public static synchronized void init(Context context) {
		if (dbHelper == null) {
			dbHelper = new SQLiteOpenHelper(context.getApplicationContext(), "offline_player.db", null, 1) {
				@Override
				public void onCreate(SQLiteDatabase db) {
					// Only userId and chapterCourseId form the key, so subjectId and siteId are
					// not part of a row's identity.
					db.execSQL("CREATE TABLE " + TABLE + " (userId INTEGER, subjectId INTEGER,"
							+ " siteId INTEGER, chapterCourseId INTEGER, currentPosition INTEGER,"
							+ " PRIMARY KEY (userId, chapterCourseId))");
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			};
		}
	}

	public static synchronized void insertofflineData(OfflinePlayerInfo info) {
		ContentValues values = new ContentValues();
		values.put("userId", info.getUserId());
		values.put("subjectId", info.getSubjectId());
		values.put("siteId", info.getSiteId());
		values.put("chapterCourseId", info.getChapterCourseId());
		values.put("currentPosition", info.getCurrentPosition());
		// CONFLICT_REPLACE deletes the existing row for the same user and course before inserting
		// this one.
		dbHelper.getWritableDatabase().insertWithOnConflict(TABLE, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}
}
