/*
 * Caches the lines of past orders in a separate SQLite database file. Each row is one product line
 * with its order id, name, quantity and unit price, all stored as text. A caller opens the model,
 * adds lines with insertItem, reads the lines of one order with getOrder, removes them with
 * deleteOrder and closes it. The db handle comes only from open(), so earlier data calls throw a
 * NullPointerException. A version change drops and recreates the ORDERS table empty.
 */
package com.evbebex.apps.myportovecchio.DataBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class OrderModel {
    private static final String TAG = "OrderModel";

    public static final String KEY_ROWID = "_id";
    public static final String ID_ORDER = "id_order";
    public static final String NAME = "name";
    public static final String QUANTITY = "product_quantity";
    public static final String PRICE = "unit_price_tax_incl";

    private static final String DATABASE_NAME = "ORDERDB";
    private static final String DATABASE_TABLE = "ORDERS";
    private static final int DATABASE_VERSION = 2;
    /**
     * Quantity and price are text, so totals must be computed after parsing. For example, a
     * quantity of "2" at "9.50" gives 19.0 only once both are converted to numbers.
     */
    private static final String DATABASE_CREATE =
            "create table ORDERS (_id integer primary key autoincrement, "
                    + "id_order text not null, "
                    + "name text not null, "
                    + "product_quantity text not null, "
                    + "unit_price_tax_incl text not null);";

    private final Context context;
    private DatabaseHelper DBHelper;
    private SQLiteDatabase db;

    public OrderModel(Context ctx)
    {
        this.context = ctx;
        // No file is opened here; open() does that on first use.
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
                // A CREATE failure is only printed, so open() still returns normally.
                e.printStackTrace();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            // No data survives an upgrade; the table is rebuilt empty by onCreate.
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
            onCreate(db);
        }
    }

    public OrderModel open() throws SQLException
    {
        db = DBHelper.getWritableDatabase();
        return this;
    }

    public void close()
    {
        DBHelper.close();
    }

    /**
     * Adds one product line. Several lines share the same id_order, and that shared id is what
     * groups them into one order. Returns the new _id, or -1 if a null argument breaks a NOT NULL
     * rule.
     */
    public long insertItem(String id_order, String name, String quantity, String price) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(ID_ORDER, id_order);
        initialValues.put(NAME, name);
        initialValues.put(QUANTITY, quantity);
        initialValues.put(PRICE, price);
        return db.insert(DATABASE_TABLE, null, initialValues);
    }

    public Cursor getOrder(String order_id)
    {
        // Returns every line of the given order, with columns at indexes 0 to 4 in projection
        // order.
        Cursor mCursor = db.query(DATABASE_TABLE, new String[]{KEY_ROWID , ID_ORDER , NAME, QUANTITY, PRICE},
                ID_ORDER + "=?",
                new String[]{String.valueOf(order_id)}, null, null, null);
        if (mCursor != null) {
            // An unknown order gives an empty cursor with no current row; callers check getCount()
            // and close the cursor.
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public boolean deleteOrder(String order_id)
    {
        // Deletes all lines of one order and returns true only if at least one line was removed.
        return db.delete(DATABASE_TABLE, ID_ORDER + "=?", new String[]{String.valueOf(order_id)}) > 0;
    }
}
