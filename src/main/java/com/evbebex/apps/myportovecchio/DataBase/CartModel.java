/*
 * Keeps cart lines in a local SQLite table, one row per product added to a prelist. Each row holds
 * the id_wishlist and id_product pair plus quantity, price, title and subtitle, all as text.
 * Callers open it, run queries or changes, then close it; db is null until open. The same product
 * can sit in several prelists, so per-product lookup, update and delete match both ids, while
 * deletePreList drops every line of one prelist at once.
 */
package com.evbebex.apps.myportovecchio.DataBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class CartModel {

	public static final String KEY_ROWID = "_id";
	public static final String ID_PRELIST = "id_wishlist";
	public static final String TITRE = "titre";
	public static final String SOUS_TITRE = "sous_titre";
	public static final String ID_PRODUCT = "id_product";
	public static final String QTY = "qty";
	public static final String PRICE = "price";
	private static final String TAG = "CartModel";

	/**
	 * Database creation sql statement
	 */
	private static final String DATABASE_CREATE = "create table CART (_id integer primary key autoincrement, "
			+ "id_wishlist text not null, id_product text not null, titre text not null, sous_titre text not null, price text not null, qty text not null);";

	private static final String DATABASE_NAME = "CARTDB";
	private static final String DATABASE_TABLE = "CART";
	private static final int DATABASE_VERSION = 2;

	private DatabaseHelper DBHelper;
	private SQLiteDatabase db;

	private final Context context;

	/**
	 * Creates CART on first open. A lower installed version makes onUpgrade drop the table, which
	 * erases every cart line.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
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

	public CartModel(Context ctx) {
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
	}

	// ---opens the database---
	public CartModel open() throws SQLException {
		db = DBHelper.getWritableDatabase();
		return this;
	}

	// ---closes the database---
	public void close() {
		DBHelper.close();
	}

	// ---insert product into the database---
	public long insertProduct(String id_wishlist, String id_product, String Qty, String Price, String titre, String sous_titre) {
		// Adds a row without checking for an existing product and prelist pair. Inserting the same
		// pair twice gives two rows, and UpdateProduct and deleteProduct later act on both.
		// Returns the new _id, or -1 when a null value breaks a not-null column.
		ContentValues initialValues = new ContentValues();
		initialValues.put(ID_PRELIST, id_wishlist);
		initialValues.put(ID_PRODUCT, id_product);
		initialValues.put(QTY, Qty);
		initialValues.put(PRICE, Price);
		initialValues.put(TITRE, titre);		
		initialValues.put(SOUS_TITRE, sous_titre);
		return db.insert(DATABASE_TABLE, null, initialValues);
	}

	// ---retrieves all the products---
	public Cursor getAllProducts() {
		// A distinct query grouped by id_product, so each product id appears once across all
		// prelists. The _id, id_wishlist and qty in a group come from one of that product's rows
		// and are not totals; for example, a product in lists 1 and 2 yields a single row.
		final Cursor mCursor = db.query(true, DATABASE_TABLE, new String[] {
				KEY_ROWID, ID_PRELIST,ID_PRODUCT,
				QTY }, null, null, ID_PRODUCT, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}

	// ---retrieves a particular product---
	public Cursor getProduct(String product_id,String Prelist_id) {
		// Returns an empty cursor when the product is not in that prelist, so check getCount
		// before reading.
		final Cursor mCursor = db.query(DATABASE_TABLE, new String[] {
				KEY_ROWID,ID_PRELIST,ID_PRODUCT,
				QTY }, ID_PRODUCT + " = ? AND " + ID_PRELIST + " = ?", new String[]{product_id,Prelist_id}, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	// ---retrieves a particular prelist---
	public Cursor getPreListProducts(String prelist_id) {
		// Returns all seven columns for every line of one prelist.
		final Cursor mCursor = db.query(DATABASE_TABLE, new String[] {
				KEY_ROWID,ID_PRELIST,ID_PRODUCT,
				QTY,TITRE,SOUS_TITRE,PRICE }, ID_PRELIST + "=?",
				new String[] { String.valueOf(prelist_id) }, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	// ---retrieves the quantities and prices of a prelist---
	public Cursor getQuantities(String preList_id) {
		// Returns only qty and price, still as text, for each line of the prelist; any conversion
		// to numbers happens in the caller.
		final Cursor mCursor = db.query(DATABASE_TABLE, new String[] {
				QTY, PRICE }, ID_PRELIST + "=?",
				new String[] { String.valueOf(preList_id) }, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	// ---updates a product---
	public boolean UpdateProduct(String Qty, String product_id, String Prelist_id) {

		final ContentValues initialValues = new ContentValues();
		initialValues.put(QTY, Qty);
		// Both ids must match, so only that prelist's row changes.
		return db.update(DATABASE_TABLE, initialValues, ID_PRODUCT + " = ? AND " + ID_PRELIST + " = ?",
				new String[] { String.valueOf(product_id), Prelist_id }) > 0;

	}

	// ---deletes a particular product---
	public boolean deleteProduct(String product_id, String Prelist_id) {
		// Both ids must match, so the product stays in the other prelists.
		return db.delete(DATABASE_TABLE, ID_PRODUCT + " = ? AND " + ID_PRELIST + " = ?",
				new String[] { String.valueOf(product_id), Prelist_id }) > 0;
	}
	
	// ---deletes the products of a prelist---
	public boolean deletePreList(String prelist_id) {
		// Returns false when the prelist had no lines; WishListAdapter's DeleteTask ignores the
		// result, so an empty prelist is not treated as an error there.
		return db.delete(DATABASE_TABLE, ID_PRELIST + "=?",
				new String[] { String.valueOf(prelist_id) }) > 0;
	}

	// ---deletes all the data---
	public boolean deleteData() {
		// Removes every line of every prelist and returns true only if the table had any rows.
		return db.delete(DATABASE_TABLE, null, null) > 0;
	}
}
