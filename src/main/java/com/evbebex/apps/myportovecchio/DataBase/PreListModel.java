/*
 * Stores pre-lists in one SQLite table whose rows hold a list id and a name. DatabaseHelper
 * creates the table and, when the version changes, drops and recreates it. open must be called
 * before any query, insert or delete, because those use the db field it sets; close releases the
 * helper. Both read methods return cursors already moved to their first row.
 */
package com.evbebex.apps.myportovecchio.DataBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * The user's pre-lists: server lists keep their numeric id, local lists use their name as id.
 * Callers read the list id and name by position, as columns 1 and 2 of getAllWishLists.
 */
public class PreListModel {
    private static final String TAG = "PreListModel";

    public static final String KEY_ROWID = "_id";
    public static final String ID_WISHLIST = "id_wishlist";
    public static final String NAME = "name";

    private static final String DATABASE_NAME = "PRELISTDB";
    private static final String DATABASE_TABLE = "PRELIST";
    /**
     * Raising this number makes onUpgrade run, which drops every stored pre-list.
     */
    private static final int DATABASE_VERSION = 2;
    /**
     * id_wishlist is text, so it can hold both a numeric server id and a local list's name.
     */
    private static final String DATABASE_CREATE =
            "create table PRELIST (_id integer primary key autoincrement, "
                    + "id_wishlist text not null, "
                    + "name text not null);";

    private final Context context;
    private DatabaseHelper DBHelper;
    private SQLiteDatabase db;

    public PreListModel(Context ctx)
    {
        this.context = ctx;
        DBHelper = new DatabaseHelper(context);
    }


    private static class DatabaseHelper extends SQLiteOpenHelper
    {
        DatabaseHelper(Context context){
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db){
            try {
                db.execSQL(DATABASE_CREATE);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            // The table is dropped, not migrated: an upgrade from version 1 to 2 loses all rows.
            db.execSQL("DROP TABLE IF EXISTS PRELIST");
            onCreate(db);
        }
    }

    public PreListModel open() throws SQLException
    {
        db = DBHelper.getWritableDatabase();
        return this;
    }

    public void close()
    {
        DBHelper.close();
    }

    public long insertItem(String id_wishlist, String name) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(ID_WISHLIST, id_wishlist);
        initialValues.put(NAME, name);
        // Returns the new row id, or -1 when the insert fails. Nothing is unique, so the same id
        // or name can be stored twice.
        return db.insert(DATABASE_TABLE, null, initialValues);
    }

    public Cursor getAllWishLists()
    {
        // Callers read by position, so they rely on the column order _id, id_wishlist, name;
        // reordering it breaks them.
        Cursor mCursor = db.query(DATABASE_TABLE, new String[]{KEY_ROWID, ID_WISHLIST, NAME},
                null, null, null, null, null);
        if (mCursor != null) {
            // Lets a caller read row 0 straight away. On an empty table moveToFirst returns false
            // and getCount is 0.
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor getWishList(String name)
    {
        Cursor mCursor = db.query(DATABASE_TABLE, new String[]{KEY_ROWID, ID_WISHLIST, NAME},
                NAME + "=?", new String[]{name}, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public boolean deleteSpecificItem(String id_wishlist)
    {
        // True when at least one row matched; all rows with that id are removed.
        return db.delete(DATABASE_TABLE, ID_WISHLIST + "=?", new String[]{id_wishlist}) > 0;
    }

    public boolean deleteData()
    {
        // Empties the table; it returns true only if it held at least one row.
        return db.delete(DATABASE_TABLE, null, null) > 0;
    }
}
