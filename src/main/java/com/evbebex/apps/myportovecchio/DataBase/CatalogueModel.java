/*
 * Stores catalogue categories in a local SQLite table, each with its own id, parent id, title,
 * depth and a hasSold flag, all kept as text. Callers open it, insert categories or read them all
 * back, and can clear the table with deleteData. Parent ids and depths are stored as given and
 * never checked here.
 */
package com.evbebex.apps.myportovecchio.DataBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class CatalogueModel {

	public static final String KEY_ROWID = "_id";
	public static final String ID_CATEGORY = "id_category";
	public static final String ID_PARENT = "id_parent";
	public static final String TITRE = "titre";
	public static final String HASSOLD = "hasSold";
	public static final String LEVEL_DEPTH = "level_depth";
	private static final String TAG = "CatalogueModel";

	/**
	 * Database creation sql statement
	 */
	private static final String DATABASE_CREATE =
	        "create table CATALOGUE (_id integer primary key autoincrement, "
			+ "id_category text not null, id_parent text not null, titre text not null, "
	        + "level_depth text not null, hasSold text not null);";

	private static final String DATABASE_NAME = "CATALOGUEDB";
	private static final String DATABASE_TABLE = "CATALOGUE";
	/**
	 * Raising this runs onUpgrade on existing installs, which drops the table and re-runs onCreate.
	 */
	private static final int DATABASE_VERSION = 2;

	private DatabaseHelper DBHelper;
	private SQLiteDatabase db;

	private final Context context;

	/**
	 * Creates CATALOGUE on first open; on an upgrade it drops and recreates the table, so every
	 * stored category is lost.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// A failing create statement is only printed, so opening still succeeds without the
			// table.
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

	public CatalogueModel(Context ctx) {
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
	}

	// ---opens the database---
	public CatalogueModel open() throws SQLException {
		// Opens for writing and returns this so a query can be chained onto it; db is null until
		// this runs.
		db = DBHelper.getWritableDatabase();
		return this;
	}

	// ---closes the database---
	public void close() {
		DBHelper.close();
	}

	// ---insert category into the database---
	public long insertCategory(String id_category, String id_parent, String Titre, String HasSold,String Level_depth) {
		// The argument order differs from the column order in the create statement, since hasSold
		// comes before the level depth here. Returns the new _id, or -1 if a null breaks a
		// not-null column.
		ContentValues initialValues = new ContentValues();
		initialValues.put(ID_CATEGORY, id_category);
		initialValues.put(ID_PARENT, id_parent);
		initialValues.put(TITRE, Titre);
		initialValues.put(HASSOLD, HasSold);
		initialValues.put(LEVEL_DEPTH, Level_depth);
		return db.insert(DATABASE_TABLE, null, initialValues);
	}

	// ---retrieves all the categories---
	public Cursor getAllItems() {
		// No orderBy is passed, so rows come back in no set order; on an empty table moveToFirst
		// fails and the cursor stays before the first row.
		Cursor mCursor = db.query(DATABASE_TABLE, new String[] { KEY_ROWID,
				ID_CATEGORY, ID_PARENT, TITRE, HASSOLD, LEVEL_DEPTH }, null,
				null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}
	
	// ---deletes all the data---
	public boolean deleteData() {
		// Empties the whole table and returns false if it was already empty.
		return db.delete(DATABASE_TABLE, null, null) > 0;
	}
}
