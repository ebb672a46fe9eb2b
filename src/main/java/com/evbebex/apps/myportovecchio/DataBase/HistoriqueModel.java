/*
 * Caches the user's order history in its own SQLite database file. Each row is one order with its
 * id, title, update date, paid total, product count, state and a second total, all as text. A
 * caller opens the model, fills it with insertItem, reads every row with getItems, and clears it
 * with deleteOrder before calling close(). The db handle exists only after open(), so any data
 * method called earlier throws a NullPointerException. A schema version change drops and recreates
 * the HISTORIQUE table, losing the cached orders.
 */
package com.evbebex.apps.myportovecchio.DataBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class HistoriqueModel {
    private static final String TAG = "HistoriqueModel";

    public static final String KEY_ROWID = "_id";
    public static final String ID_ORDER = "id_order";
    public static final String TITLE = "title";
    /**
     * Constant names differ from the column names they hold: DATE is date_upd, TOTAL is
     * total_paid_tax_incl and TOTAL_PRICE is prix_total.
     */
    public static final String DATE = "date_upd";
    public static final String TOTAL_PRICE = "prix_total";
    public static final String ORDER_STATE = "order_state";
    public static final String TOTAL = "total_paid_tax_incl";
    public static final String PRODUCT_NUMBER = "nb_products";

    private static final String DATABASE_NAME = "HISTORIQUEDB";
    private static final String DATABASE_TABLE = "HISTORIQUE";
    private static final int DATABASE_VERSION = 2;
    /**
     * The table's column order differs from insertItem's parameters and from the projection in
     * getItems; only the projection order matters to callers that read by index.
     */
    private static final String DATABASE_CREATE =
            "create table HISTORIQUE (_id integer primary key autoincrement, "
                    + "id_order text not null, "
                    + "title text not null, "
                    + "date_upd text not null, "
                    + "total_paid_tax_incl text not null, "
                    + "nb_products text not null, "
                    + "prix_total text not null, "
                    + "order_state text not null);";

    private final Context context;
    private DatabaseHelper DBHelper;
    private SQLiteDatabase db;

    public HistoriqueModel(Context ctx)
    {
        this.context = ctx;
        // No file is opened here; that waits for getWritableDatabase in open().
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
                // A CREATE failure is printed and swallowed, so open() does not report it.
                e.printStackTrace();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            // Drop and recreate: every cached order is lost when DATABASE_VERSION rises.
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
            onCreate(db);
        }
    }

    public HistoriqueModel open() throws SQLException
    {
        db = DBHelper.getWritableDatabase();
        // Returns this so the call can be chained after the constructor.
        return this;
    }

    public void close()
    {
        DBHelper.close();
    }

    /**
     * The last two parameters are order_state and then total_price, the reverse of the table
     * order. Both are text, so swapping them at a call site silently stores each in the other's
     * column. Returns the new _id, or -1 if a null argument breaks a NOT NULL rule.
     */
    public long insertItem(String id_order, String title, String date_upd, String total_paid_tax_incl, String nb_products, String order_state, String total_price) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(ID_ORDER, id_order);
        initialValues.put(TITLE, title);
        initialValues.put(DATE, date_upd);
        initialValues.put(TOTAL, total_paid_tax_incl);
        initialValues.put(PRODUCT_NUMBER, nb_products);
        initialValues.put(ORDER_STATE, order_state);
        initialValues.put(TOTAL_PRICE, total_price);
        return db.insert(DATABASE_TABLE, null, initialValues);
    }

    public Cursor getItems()
    {
        // With no selection all rows are returned. The indexes are _id 0, id_order 1, title 2,
        // date_upd 3, total_paid_tax_incl 4, nb_products 5, prix_total 6 and order_state 7.
        Cursor mCursor = db.query(DATABASE_TABLE, new String[]{KEY_ROWID , ID_ORDER , TITLE, DATE, TOTAL, PRODUCT_NUMBER, TOTAL_PRICE, ORDER_STATE},
                null,
                null, null, null, null);
        if (mCursor != null) {
            // An empty table leaves the cursor without a current row, so callers check getCount()
            // and close the cursor when done.
            mCursor.moveToFirst();
        }
        return mCursor;
    }


    public boolean deleteOrder()
    {
        // Although the name is singular, the null where clause deletes every order; it returns
        // true only if at least one row was removed.
        return db.delete(DATABASE_TABLE, null, null) > 0;
    }
}
