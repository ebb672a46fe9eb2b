/*
 * Wraps a single SQLite table of alarms, with every field stored as text, behind open, the queries
 * and updates, and close. Callers must call open first, because db stays null until then and every
 * query, insert, update and delete uses it. Each returned cursor is already moved to its first row
 * and is owned by the caller, who must close it.
 */
package com.evbebex.apps.myportovecchio.DataBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class AlarmModel {

	public static final String KEY_ROWID = "_id";
	public static final String TITLE = "title";
	public static final String DESCRIPTION = "description";
	public static final String TIME = "time";
	public static final String RECCURENCY = "reccurency";
	public static final String SOUND = "sound";
	public static final String ACTIVATED = "activated";
	private static final String TAG = "AlarmModel";

	/**
	 * Database creation sql statement
	 */
	private static final String DATABASE_CREATE = "create table ALARMS (_id integer primary key autoincrement, "
			+ "activated text not null, title text not null, description text not null, time text not null, "
			+ "reccurency text not null, sound text not null);";

	private static final String DATABASE_NAME = "ALARMSDB";
	private static final String DATABASE_TABLE = "ALARMS";
	private static final int DATABASE_VERSION = 2;

	private DatabaseHelper DBHelper;
	private SQLiteDatabase db;

	private final Context context;

	/**
	 * Creates ALARMS on first open. When the installed database has a lower version than
	 * DATABASE_VERSION, onUpgrade drops and recreates the table, so every stored alarm is lost.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// A failing create statement is only printed and not rethrown, so opening still
			// succeeds without the table.
			try {
				db.execSQL(DATABASE_CREATE);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db);
		}
	}

	public AlarmModel(Context ctx) {
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
	}

	// ---opens the database---
	public AlarmModel open() throws SQLException {
		// Opens for writing on each call and returns this so calls can chain, as in new
		// AlarmModel(ctx).open().getAllItems().
		db = DBHelper.getWritableDatabase();
		return this;
	}

	// ---closes the database---
	public void close() {
		// Closes the helper's database while db still refers to it, so open must be called again
		// before any further call.
		DBHelper.close();
	}

	// ---insert an alarm into the database---
	public long insertItem(String title, String description, String time,
			String reccurency, String sound, String Activated) {
		// Returns the new _id, or -1 when SQLite rejects the row, for example when any argument is
		// null, since every column is not null.
		ContentValues initialValues = new ContentValues();
		initialValues.put(TITLE, title);
		initialValues.put(DESCRIPTION, description);
		initialValues.put(TIME, time);
		initialValues.put(RECCURENCY, reccurency);
		initialValues.put(SOUND, sound);
		initialValues.put(ACTIVATED, Activated);
		return db.insert(DATABASE_TABLE, null, initialValues);
	}

	// ---retrieves all the alarms---
	public Cursor getAllItems() {
		// Returns every alarm in no set order. On an empty table moveToFirst fails and the cursor
		// stays before the first row, so check getCount before reading.
		Cursor mCursor = db.query(DATABASE_TABLE, new String[] { KEY_ROWID,
				TITLE, DESCRIPTION, TIME, RECCURENCY, SOUND, ACTIVATED }, null,
				null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}

	// ---retrieves an alarm by title---
	public Cursor getItem(String name) {
		// Matches on title, so several alarms sharing a title all come back; a null name becomes
		// the text "null" through String.valueOf.
		Cursor mCursor = db.query(DATABASE_TABLE, new String[] {
				KEY_ROWID, TITLE, DESCRIPTION, TIME, RECCURENCY, SOUND,
				ACTIVATED }, TITLE + "=?", new String[] { String.valueOf(name) },
				null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	// ---retrieves an alarm by id---
	public Cursor getSpecificItem(int _id) {
		// The id is placed in the clause as a quoted literal; for example, 5 gives _id='5'.
		Cursor mCursor = db.query(DATABASE_TABLE, new String[] {
				KEY_ROWID, TITLE, DESCRIPTION, TIME, RECCURENCY, SOUND,
				ACTIVATED }, KEY_ROWID + "='" + _id + "'", null, null, null,
				null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	// ---updates the sound---
	public boolean UpdateSound(String Sound,int _id) {

		// Returns true when at least one row changed and false when no alarm has that id; the two
		// updates below follow the same rule.
		ContentValues initialValues = new ContentValues();
		initialValues.put(SOUND, Sound);
		return db.update(DATABASE_TABLE, initialValues, KEY_ROWID + "='" + _id + "'", null) > 0;

	}

	// ---updates the recurrence---
	public boolean UpdateRecurrence(String Reccurence,int _id) {

		ContentValues initialValues = new ContentValues();
		initialValues.put(RECCURENCY, Reccurence);
		return db.update(DATABASE_TABLE, initialValues, KEY_ROWID + "='" + _id + "'", null) > 0;

	}

	// ---updates the activated flag---
	public boolean UpdateActivated(String activated,int _id) {

		ContentValues initialValues = new ContentValues();
		initialValues.put(ACTIVATED, activated);
		return db.update(DATABASE_TABLE, initialValues, KEY_ROWID + "='" + _id + "'", null) > 0;

	}

	// ---deletes an alarm by title---
	public boolean deleteAlarm(String name) {
		// Removes every alarm with that title and returns true if at least one was removed.
		return db.delete(DATABASE_TABLE, TITLE + "=?", new String[] { String.valueOf(name) }) > 0;
	}
}
