/*
 * Keeps a local SQLite table of products, storing every field as text, and offers insert, lookup
 * by category, lookup by product id and delete operations over it. The constructor only builds the
 * nested helper. The database handle is obtained by open(), so open() must run before any query or
 * write, and close() ends that use. The helper creates the table from DATABASE_CREATE and, when
 * the stored version is older, drops and recreates it.
 */
package com.evbebex.apps.myportovecchio.DataBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class ProductModel {
	
	/**
	 * Column names used by inserts and queries; they must match the literal names spelled out in
	 * DATABASE_CREATE, which does not use these constants.
	 */
	public static final String KEY_ROWID = "_id";
	public static final String ID_CATEGORY = "id_category";
	public static final String ID_PRODUCT = "id_product";
	public static final String QTY = "qty";
	public static final String TIME = "temps_restant";
	public static final String IMAGE= "image";
	public static final String LARGE_IMAGE= "largeImage";
	public static final String TITRE= "titre";
	public static final String DESCRIPTION= "description";
	public static final String SOUS_TITRE = "sous_titre";
	public static final String PRIX_PROMOTION = "prix_promotion";
	public static final String PRIX_ORIG = "prix_orig";
	public static final String HAS_SOLD = "hasSold";
	public static final String PHONE = "phone";
	public static final String STARS = "number_stars";
	public static final String WEBSITE = "website";
	public static final String EMAIL = "email";
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longitude";

	private static final String TAG = "ProductModel";

	private static final String DATABASE_NAME = "PRODUCTDB";
	private static final String DATABASE_TABLE = "PRODUCTS";
	/**
	 * Raising this number makes the helper run onUpgrade on existing databases, which discards
	 * every stored product.
	 */
	private static final int DATABASE_VERSION = 3;

	private DatabaseHelper DBHelper;
	/**
	 * Null until open() runs; every query, insert and delete method dereferences it.
	 */
	private SQLiteDatabase db;
	private final Context context;

	/**
	 * Database creation sql statement
	 */
	private static final String DATABASE_CREATE = "create table "
			+ DATABASE_TABLE
			+ " (_id integer primary key autoincrement, id_category text not null, id_product text not null, qty text not null, temps_restant text not null, image text not null, largeImage text not null, titre text not null, description text not null, sous_titre text not null, prix_promotion text not null, hasSold text not null, phone text not null, number_stars text not null, website text not null, email text not null, latitude text not null, longitude text not null, prix_orig text not null);";

	public ProductModel(Context ctx) {
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
	}

// ---opens the database---
	public ProductModel open() throws SQLException {
		// On first use the helper's onCreate builds the table; onUpgrade runs instead when the
		// stored version is lower than DATABASE_VERSION.
		db = DBHelper.getWritableDatabase();
		return this;
	}

// ---closes the database---
	public void close() {
		// The db field still holds the closed handle afterwards, so open() must be called again
		// before any further query or write.
		DBHelper.close();
	}

// ---insert a product into the database---
	public long insertItem(String id_category, String id_product, String qty, String temps_restant, String image, String largeImage, String titre, String description, String sous_titre, String prix_promotion, String prix_orig, String hasSold, String phone, String stars, String website, String email, String latitude, String longitude) {
		// Every column is declared not null, so a null argument makes the insert fail, and
		// SQLiteDatabase.insert then returns -1 instead of the new row id.
		ContentValues initialValues = new ContentValues();
		initialValues.put(ID_CATEGORY, id_category);
		initialValues.put(ID_PRODUCT, id_product);
		initialValues.put(QTY, qty);
		initialValues.put(TIME, temps_restant);
		initialValues.put(IMAGE, image);
		initialValues.put(LARGE_IMAGE, largeImage);
		initialValues.put(TITRE, titre);
		initialValues.put(DESCRIPTION, description);
		initialValues.put(SOUS_TITRE, sous_titre);
		initialValues.put(PRIX_PROMOTION, prix_promotion);
		initialValues.put(HAS_SOLD, hasSold);
		initialValues.put(PRIX_ORIG, prix_orig);
		initialValues.put(PHONE, phone);
		initialValues.put(STARS, stars);
		initialValues.put(WEBSITE, website);
		initialValues.put(EMAIL, email);
		initialValues.put(LATITUDE, latitude);
		initialValues.put(LONGITUDE, longitude);
		return db.insert(DATABASE_TABLE, null, initialValues);
	}
	
	public Cursor getCategoryItems(String category_id) {
		// The projection lists IMAGE before TIME, unlike the insert order, so read columns by name
		// with getColumnIndex rather than by position. String.valueOf leaves a string unchanged
		// but turns null into the text "null".
		Cursor mCursor = db.query(DATABASE_TABLE, new String[] { KEY_ROWID,
				ID_CATEGORY, ID_PRODUCT, QTY, IMAGE, TIME, LARGE_IMAGE, TITRE, DESCRIPTION, SOUS_TITRE, PRIX_PROMOTION, HAS_SOLD, PRIX_ORIG, PHONE, STARS, WEBSITE, EMAIL, LATITUDE, LONGITUDE }, ID_CATEGORY + "=?", new String[] { String.valueOf(category_id) }, null, null, null);
		if (mCursor != null) {
			// Puts the cursor on the first row so the caller can read at once; when nothing
			// matches there is no row to read, so check getCount first. The caller must close the
			// cursor.
			mCursor.moveToFirst();
		}
		return mCursor;

	}
	
	/**
	 * Uses the same projection as getCategoryItems but filters on id_product; if several rows
	 * share a product id, the cursor holds all of them and starts at the first.
	 */
	public Cursor getItem(String product_id) {
		Cursor mCursor = db.query(DATABASE_TABLE, new String[] { KEY_ROWID,
				ID_CATEGORY, ID_PRODUCT, QTY, IMAGE, TIME, LARGE_IMAGE, TITRE, DESCRIPTION, SOUS_TITRE, PRIX_PROMOTION, HAS_SOLD, PRIX_ORIG, PHONE, STARS, WEBSITE, EMAIL, LATITUDE, LONGITUDE }, ID_PRODUCT + "=?", new String[] { String.valueOf(product_id) }, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}

// ---deletes all products of a category---
	public boolean deleteCategory(String category_id) {
		// True only when at least one row matched: a category with 4 stored rows gives a count of
		// 4 and true, and an unknown category gives 0 and false.
		return db.delete(DATABASE_TABLE, ID_CATEGORY + "=?", new String[] { String.valueOf(category_id) }) > 0;
	}
	
	public boolean deleteData() {
		// A null where clause removes every row; the method returns false when the table was
		// already empty.
		return db.delete(DATABASE_TABLE, null, null) > 0;
	}
	
	

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			// A null cursor factory selects the default cursors; the name picks the database file
			// and the version decides whether onUpgrade runs.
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
			// The table is dropped before onCreate runs because the create statement has no IF NOT
			// EXISTS and would fail on an existing table.
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db);
		}
	}
}
