/*
 * Saves and reads the position reached in each video, by video id, in its own SQLite file. The
 * constructor opens the writable database once, and every method uses that connection until Close.
 */
package com.solvito.tiku.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The play positions of chapter videos, in a SQLite table keyed by video id.
 */
public class DataHelper {
	private static final String TABLE = "vediotime";
	private final SQLiteOpenHelper helper;
	private final SQLiteDatabase db;

	public DataHelper(Context context) {
		helper = new SQLiteOpenHelper(context.getApplicationContext(), "vedio_time.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (vid TEXT PRIMARY KEY, len TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		db = helper.getWritableDatabase();
	}

	/** The saved position of the video, or null if none was saved. */
	public VedioTime getVedioTime(String vid) {
		Cursor cursor = db.query(TABLE, new String[] { "len" }, "vid = ?", new String[] { vid },
				null, null, null);
		try {
			if (cursor.moveToFirst()) {
				// vid is the primary key, so at most one row can match.
				return new VedioTime(vid, cursor.getString(0));
			}
			return null;
		} finally {
			cursor.close();
		}
	}

	public void insertVedioTime(VedioTime time) {
		ContentValues values = new ContentValues();
		values.put("vid", time.getVid());
		values.put("len", time.getLen());
		// vid is the primary key, so inserting an id that is already saved adds no row and insert
		// returns -1. For an id that already has a row, use updateVedioTime.
		db.insert(TABLE, null, values);
	}

	public void updateVedioTime(VedioTime time) {
		ContentValues values = new ContentValues();
		values.put("len", time.getLen());
		// Changes no row when the id was never inserted.
		db.update(TABLE, values, "vid = ?", new String[] { time.getVid() });
	}

	public void Close() {
		helper.close();
	}
}
