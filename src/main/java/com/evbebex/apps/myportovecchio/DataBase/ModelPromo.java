/*
 * Keeps promotion offers in a separate SQLite database file. Each row holds the product id,
 * quantity, remaining time, images, texts, both prices, phone, star count, website, email and
 * coordinates, all stored as text. A caller opens the model and adds offers with insertItem. It
 * reads them all with getAllItems or one product's with getSpecificItem, wipes the table with
 * deleteData, and closes the model. Every data method needs the db handle from open(), otherwise
 * it throws a NullPointerException. A schema version change drops and recreates the PROMOTIONS
 * table empty.
 */
package com.evbebex.apps.myportovecchio.DataBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class ModelPromo {
    /**
     * Used only in the upgrade warning, so log filters must match this text rather than the class
     * name.
     */
    private static final String TAG = "PromoModel";

    public static final String KEY_ROWID = "_id";
    public static final String ID_PRODUCT = "id_product";
    public static final String QTY = "qty";
    public static final String TIME = "temps_restant";
    public static final String IMAGE = "image";
    public static final String LARGE_IMAGE = "largeImage";
    public static final String TITRE = "titre";
    public static final String DESCRIPTION = "description";
    public static final String SOUS_TITRE = "sous_titre";
    public static final String PRIX_PROMOTION = "prix_promotion";
    public static final String PRIX_ORIG = "prix_orig";
    public static final String PHONE = "phone";
    public static final String STARS = "number_stars";
    public static final String WEBSITE = "website";
    public static final String EMAIL = "email";
    /**
     * Coordinates are stored as text, so callers must parse them, for example with
     * Double.parseDouble, before any numeric use.
     */
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";

    private static final String DATABASE_NAME = "IPMODB";
    private static final String DATABASE_TABLE = "PROMOTIONS";
    private static final int DATABASE_VERSION = 2;
    /**
     * prix_orig is last in the table but follows prix_promotion in insertItem and in both
     * projections. Values are matched by column name, so the table order does not matter to
     * callers. All 16 data columns are NOT NULL.
     */
    private static final String DATABASE_CREATE =
            "create table PROMOTIONS (_id integer primary key autoincrement, "
                    + "id_product text not null, "
                    + "qty text not null, "
                    + "temps_restant text not null, "
                    + "image text not null, "
                    + "largeImage text not null, "
                    + "titre text not null, "
                    + "description text not null, "
                    + "sous_titre text not null, "
                    + "prix_promotion text not null, "
                    + "phone text not null, "
                    + "number_stars text not null, "
                    + "website text not null, "
                    + "email text not null, "
                    + "latitude text not null, "
                    + "longitude text not null, "
                    + "prix_orig text not null);";

    private final Context context;
    private DatabaseHelper DBHelper;
    private SQLiteDatabase db;

    public ModelPromo(Context ctx)
    {
        this.context = ctx;
        // The helper only records the name and version; the file is created on the first open().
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
                // A failure to create the table is printed, not rethrown, so open() still returns.
                e.printStackTrace();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            // No migration is attempted: any version change discards all stored promotions.
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
            onCreate(db);
        }
    }

    public ModelPromo open() throws SQLException
    {
        // Returns this so the constructor and open() can be chained.
        db = DBHelper.getWritableDatabase();
        return this;
    }

    public void close()
    {
        // Closes the handle held in db; reopen before any further query.
        DBHelper.close();
    }

    /**
     * Takes 16 string arguments, one per column. A null in any of them violates NOT NULL, so the
     * insert fails and returns -1 instead of the new _id. Nothing stops the same product from
     * being inserted twice.
     */
    public long insertItem(String id_product, String qty, String temps_restant, String image, String largeImage,
                           String titre, String description, String sous_titre, String prix_promotion,
                           String prix_orig, String phone, String stars, String website,
                           String email, String latitude, String longitude) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(ID_PRODUCT, id_product);
        initialValues.put(QTY, qty);
        initialValues.put(TIME, temps_restant);
        initialValues.put(IMAGE, image);
        initialValues.put(LARGE_IMAGE, largeImage);
        initialValues.put(TITRE, titre);
        initialValues.put(DESCRIPTION, description);
        initialValues.put(SOUS_TITRE, sous_titre);
        initialValues.put(PRIX_PROMOTION, prix_promotion);
        initialValues.put(PRIX_ORIG, prix_orig);
        initialValues.put(PHONE, phone);
        initialValues.put(STARS, stars);
        initialValues.put(WEBSITE, website);
        initialValues.put(EMAIL, email);
        initialValues.put(LATITUDE, latitude);
        initialValues.put(LONGITUDE, longitude);
        return db.insert(DATABASE_TABLE, null, initialValues);
    }

    public Cursor getAllItems()
    {
        // Seventeen columns are returned, in the projection order: _id at 0, id_product at 1,
        // temps_restant at 3, prix_orig at 10 and longitude at 16. Callers reading by index rely
        // on this order, and no row order is guaranteed.
        Cursor mCursor = db.query(DATABASE_TABLE, new String[]{KEY_ROWID, ID_PRODUCT, QTY, TIME,
                        IMAGE, LARGE_IMAGE, TITRE, DESCRIPTION, SOUS_TITRE, PRIX_PROMOTION,
                        PRIX_ORIG, PHONE, STARS, WEBSITE, EMAIL, LATITUDE, LONGITUDE},
                null,
                null, null, null, null);
        if (mCursor != null) {
            // When there are no promotions the cursor has no current row, so check getCount()
            // before reading, and close the cursor afterwards.
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor getSpecificItem(String Product_id)
    {
        // Uses the same projection as getAllItems, filtered on id_product through a bound ? value.
        // A product inserted twice comes back as two rows, with the cursor placed on the first.
        Cursor mCursor = db.query(DATABASE_TABLE, new String[]{KEY_ROWID, ID_PRODUCT, QTY, TIME, IMAGE, LARGE_IMAGE, TITRE, DESCRIPTION, SOUS_TITRE, PRIX_PROMOTION, PRIX_ORIG,
                        PHONE, STARS, WEBSITE, EMAIL, LATITUDE, LONGITUDE},
                ID_PRODUCT + "=?",
                new String[]{String.valueOf(Product_id)}, null, null, null);
        if (mCursor != null) {
            // The moveToFirst result is ignored; an unknown id gives an empty cursor, not null.
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    public boolean deleteData()
    {
        // Deletes every promotion; returns false if the table held none.
        return db.delete(DATABASE_TABLE, null, null) > 0;
    }
}
