/*
 * Keeps downloaded live-course recordings in a SQLite table with one row per vodId, opened through
 * an SQLiteOpenHelper. queryByVodId reads a row into a LiveVod and UpdateVodId rewrites its other
 * columns. No code here inserts rows, so an update only changes a row that is already stored.
 */
package com.solvito.tiku.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solvito.tiku.json.LiveVod;

/**
 * The recorded live courses queued for download, in a SQLite table keyed by recording id.
 */
public class DatabaseUtil {
	private static final String TABLE = "livevod";
	private final SQLiteOpenHelper helper;

	public DatabaseUtil(Context context) {
		// The helper holds the application context, not the caller's. The database is at version 1
		// and onUpgrade does nothing.
		helper = new SQLiteOpenHelper(context.getApplicationContext(), "live_vod.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// The primary key allows at most one row per vodId. The other columns may hold
				// null.
				db.execSQL("CREATE TABLE " + TABLE
						+ " (vodId TEXT PRIMARY KEY, name TEXT, status TEXT, localPath TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/** The recording with this id, or null if it is not in the table. */
	public LiveVod queryByVodId(String vodId) {
		// Passing null columns returns all four. They are then read by name, not by position.
		Cursor cursor = helper.getReadableDatabase().query(TABLE, null, "vodId = ?",
				new String[] { vodId }, null, null, null);
		try {
			// An id with no matching row leaves the cursor empty, so the method returns null.
			if (!cursor.moveToFirst()) {
				return null;
			}
			LiveVod vod = new LiveVod();
			vod.vodId = cursor.getString(cursor.getColumnIndex("vodId"));
			vod.name = cursor.getString(cursor.getColumnIndex("name"));
			vod.status = cursor.getString(cursor.getColumnIndex("status"));
			vod.localPath = cursor.getString(cursor.getColumnIndex("localPath"));
			return vod;
		} finally {
			// This runs on both returns, including the early null one.
			cursor.close();
		}
	}

	public void UpdateVodId(LiveVod vod, String vodId) {
		ContentValues values = new ContentValues();
		values.put("name", vod.name);
		values.put("status", vod.status);
		values.put("localPath", vod.localPath);
		// The vodId argument picks the row and vod.vodId is never written, so the key stays the
		// same. An id that is not stored updates zero rows without an error.
		helper.getWritableDatabase().update(TABLE, values, "vodId = ?", new String[] { vodId });
	}
}
