/*
 * Stores gallery images in a separate SQLite database file, one row per image with a category id
 * and a large and a small image reference. Callers open() first and then add rows with
 * insertCategory. They read one category with getAllItems, remove one category with deleteCategory
 * or everything with deleteData, and call close() when done. The db handle is set only by open(),
 * so any data call before it throws a NullPointerException. On a schema version change the helper
 * drops the GALLERY table and recreates it empty.
 */
package com.evbebex.apps.myportovecchio.DataBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class GalleryModel {
    private static final String TAG = "GalleryModel";

    public static final String KEY_ROWID = "_id";
    public static final String ID_CATEGORY = "id_category";
    public static final String BIG_IMAGE = "image_large";
    public static final String SMALL_IMAGE = "image_small";

    private static final String DATABASE_NAME = "GALLERYDB";
    private static final String DATABASE_TABLE = "GALLERY";
    private static final int DATABASE_VERSION = 2;
    /**
     * Category ids are text, so lookups compare strings: "7" and "07" are different categories.
     */
    private static final String DATABASE_CREATE =
            "create table GALLERY (_id integer primary key autoincrement, "
                    + "id_category text not null, "
                    + "image_large text not null, "
                    + "image_small text not null);";

    private final Context context;
    private DatabaseHelper DBHelper;
    private SQLiteDatabase db;

    public GalleryModel(Context ctx)
    {
        this.context = ctx;
        // Creating the helper opens nothing; the file is created on the first open().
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
                // The error is only printed, so open() succeeds even if the table was not created.
                e.printStackTrace();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
            // Recreating the table after dropping it leaves it empty, so cached images must be
            // fetched again after an upgrade.
            onCreate(db);
        }
    }

    public GalleryModel open() throws SQLException
    {
        db = DBHelper.getWritableDatabase();
        return this;
    }

    public void close()
    {
        DBHelper.close();
    }

    /**
     * Adds one image row, not a category record. Calling it several times with the same
     * id_category builds up that category's gallery. Returns the new _id, or -1 when the insert
     * fails, for example because an argument is null.
     */
    public long insertCategory(String id_category, String bigImage, String smallImage) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(ID_CATEGORY, id_category);
        initialValues.put(BIG_IMAGE, bigImage);
        initialValues.put(SMALL_IMAGE, smallImage);
        return db.insert(DATABASE_TABLE, null, initialValues);
    }

    public Cursor getAllItems(String category_id)
    {
        // Only rows of the given category are returned, with columns at indexes 0 to 3 in
        // projection order and no guaranteed row order.
        Cursor mCursor = db.query(DATABASE_TABLE, new String[]{KEY_ROWID , ID_CATEGORY , BIG_IMAGE, SMALL_IMAGE},
                ID_CATEGORY + "=?",
                new String[]{String.valueOf(category_id)}, null, null, null);
        if (mCursor != null) {
            // On an empty result the cursor has no row, so callers check getCount() first and
            // close the cursor themselves.
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public boolean deleteCategory(String category_id)
    {
        // Removes every image of the category and returns true only if at least one row was
        // deleted.
        return db.delete(DATABASE_TABLE, ID_CATEGORY + "=?", new String[]{String.valueOf(category_id)}) > 0;
    }

    public boolean deleteData()
    {
        return db.delete(DATABASE_TABLE, null, null) > 0;
    }
}
