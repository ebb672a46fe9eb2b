/*
 * Keeps the user's favourite products in their own SQLite database file, with one row per saved
 * product: its ids, quantity, images, texts and two prices, all stored as text. A caller builds
 * the model, calls open() to get a writable handle, and then uses insertItem, getAllItems,
 * getSpecificItem or deleteData before calling close(). Every data method reads the db field that
 * only open() sets, so calling one before open() throws a NullPointerException. The nested helper
 * creates the FAVORIS table on first open. It drops and recreates the table when the stored schema
 * version is older than DATABASE_VERSION.
 */
package com.evbebex.apps.myportovecchio.DataBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class FavorisModel {
    private static final String TAG = "FavorisModel";

    public static final String KEY_ROWID = "_id";
    public static final String ID_FAVORITE_PRODUCT = "id_favorite_product";
    public static final String ID_PRODUCT = "id_product";
    public static final String QTY = "qty";
    public static final String IMAGE = "image";
    public static final String LARGE_IMAGE = "largeImage";
    public static final String TITRE = "titre";
    public static final String DESCRIPTION = "description";
    public static final String SOUS_TITRE = "sous_titre";
    public static final String PRIX_PROMOTION = "prix_promotion";
    public static final String PRIX_ORIG = "prix_orig";

    private static final String DATABASE_NAME = "FAVORISDB";
    private static final String DATABASE_TABLE = "FAVORIS";
    /**
     * Raising this number makes the next open run onUpgrade, which deletes every stored favourite.
     */
    private static final int DATABASE_VERSION = 2;

    /**
     * Every column except _id is NOT NULL, so an insert with any null argument is rejected and
     * insertItem returns -1.
     */
    private static final String DATABASE_CREATE =
            "create table FAVORIS (_id integer primary key autoincrement, "
                    + "id_favorite_product text not null, "
                    + "id_product text not null, "
                    + "qty text not null, "
                    + "image text not null, "
                    + "largeImage text not null, "
                    + "titre text not null, "
                    + "description text not null, "
                    + "sous_titre text not null, "
                    + "prix_promotion text not null, "
                    + "prix_orig text not null);";

    private final Context context;
    private DatabaseHelper DBHelper;
    /**
     * Stays null until open() runs; all reads and writes go through this handle.
     */
    private SQLiteDatabase db;

    public FavorisModel(Context ctx)
    {
        this.context = ctx;
        // Building the helper does not touch the disk; the database file is first created or
        // opened by getWritableDatabase in open().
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
                // A failed CREATE is only printed, not rethrown, so open() still returns normally.
                e.printStackTrace();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            // Dropping and recreating means no favourite survives a version change; there is no
            // column-by-column migration.
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
            onCreate(db);
        }
    }

    public FavorisModel open() throws SQLException
    {
        // Returns this so creation and opening can be chained, as in new FavorisModel(ctx).open().
        db = DBHelper.getWritableDatabase();
        return this;
    }

    public void close()
    {
        // Closing the helper closes the handle it gave to db, so open() must be called again
        // before any further query.
        DBHelper.close();
    }

    /**
     * Maps each argument to its column, with id_favorite going into id_favorite_product. No
     * uniqueness is enforced, so saving the same product twice yields two rows. Returns the new
     * _id, or -1 if the insert failed.
     */
    public long insertItem(String id_favorite, String id_product, String qty, String image, String largeImage,
                           String titre, String description, String sous_titre, String prix_promotion, String prix_orig)
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put(ID_FAVORITE_PRODUCT, id_favorite);
        initialValues.put(ID_PRODUCT, id_product);
        initialValues.put(QTY, qty);
        initialValues.put(IMAGE, image);
        initialValues.put(LARGE_IMAGE, largeImage);
        initialValues.put(TITRE, titre);
        initialValues.put(DESCRIPTION, description);
        initialValues.put(SOUS_TITRE, sous_titre);
        initialValues.put(PRIX_PROMOTION, prix_promotion);
        initialValues.put(PRIX_ORIG, prix_orig);
        return db.insert(DATABASE_TABLE, null, initialValues);
    }
    public Cursor getAllItems()
    {

        // No ORDER BY is given, so callers should not rely on row order; the projection fixes the
        // column indexes, from _id at 0 to prix_orig at 10.
        Cursor mCursor = db.query(DATABASE_TABLE, new String[]{KEY_ROWID, ID_FAVORITE_PRODUCT, ID_PRODUCT, QTY, IMAGE,
                        LARGE_IMAGE, TITRE, DESCRIPTION, SOUS_TITRE, PRIX_PROMOTION, PRIX_ORIG},
                null,
                null, null, null, null);
        if (mCursor != null) {
            // The result of moveToFirst is ignored, so on an empty table the cursor holds no row
            // and callers must check getCount() before reading. The caller owns the returned
            // cursor and must close it.
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor getSpecificItem(String Product_id)
    {
        // Filters on id_product, not id_favorite_product, and a duplicated product returns several
        // rows. The id is bound through ?, so it is passed as a value rather than spliced into the
        // SQL; String.valueOf turns a null id into the text "null".
        Cursor mCursor = db.query(DATABASE_TABLE, new String[]{KEY_ROWID, ID_FAVORITE_PRODUCT, ID_PRODUCT, QTY, IMAGE,
                        LARGE_IMAGE, TITRE, DESCRIPTION, SOUS_TITRE, PRIX_PROMOTION, PRIX_ORIG},
                ID_PRODUCT + "=?",
                new String[]{String.valueOf(Product_id)}, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    public boolean deleteData()
    {
        // A null where clause removes every row; the method returns false when the table was
        // already empty.
        return db.delete(DATABASE_TABLE, null, null) > 0;
    }
}
