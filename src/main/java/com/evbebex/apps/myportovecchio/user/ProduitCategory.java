/*
 * Shows the products of one category, whose id and title arrive as the intent extras "id" and
 * "name". onCreate first reads the local product table. When it has no rows for the category,
 * ProductTask downloads them as a JSON array, caches each product and its gallery images, and
 * builds the list rows. Otherwise LoadTask builds the rows from the cached table. Every task marks
 * each row as added or not by looking the product up in the cart model under the list id from
 * AccountUtils.GetPreListId. The tasks share mArrayList, map, the cursors and mProductAdapter as
 * activity fields, build a new adapter on the worker thread and attach it in onPostExecute.
 */
package com.evbebex.apps.myportovecchio.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evbebex.apps.myportovecchio.Adapters.ProductAdapter;
import com.evbebex.apps.myportovecchio.DataBase.CartModel;
import com.evbebex.apps.myportovecchio.DataBase.GalleryModel;
import com.evbebex.apps.myportovecchio.DataBase.ProductModel;
import com.evbebex.apps.myportovecchio.R;
import com.evbebex.apps.myportovecchio.Utils.AccountUtils;
import com.evbebex.apps.myportovecchio.Utils.Config;
import com.evbebex.apps.myportovecchio.Utils.ConnectivityUtils;
import com.evbebex.apps.myportovecchio.recent.MyProductDetails;
import com.evbebex.apps.myportovecchio.recent.MyProductPromo;
import com.evbebex.apps.rsk.widget.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProduitCategory extends Activity{

	private TextView mEmptyText;
	private ListView mPullRefreshListView;
	private LinearLayout MenuLayout ;
	/**
	 * Rows backing the list, one map per product. The loaders replace it with a fresh list, and
	 * row clicks index into whatever list it currently holds, so it must match the adapter on
	 * screen.
	 */
	private ArrayList<HashMap<String, Object>> mArrayList = new ArrayList<HashMap<String, Object>>();
	private ProductAdapter mProductAdapter;

	private ProductModel mProductModel;	
	private Cursor mProductCursor;
	private GalleryModel mGalModel;

	private ProgressDialog mProgressDialog;
	private TitleBar mTitleBar;

	/**
	 * Scratch row shared by all tasks; each loop pass allocates a new map before filling it, so
	 * rows never share an instance.
	 */
	private HashMap<String, Object> map;
	private SharedPreferences mPrefs;

	/**
	 * Raw body of the last category fetch, parsed by ProductTask as a JSON array.
	 */
	private String ServerResponce;

	private CartModel mCartModel;
	private Cursor mCartCursor;
	//Promo Case 
	private int PromoCaseNumber;
	private static final int PROMO_ADD_PRODUCT	  = 1;
	private static final int PROMO_UPDATE_PRODUCT = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPrefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);

		// Layout depends on the stored "User_Id": null or empty gives produit_layout, otherwise
		// activity_promo, whose ght button opens the selected list.
		if(TextUtils.isEmpty(mPrefs.getString("User_Id", null))){
			setContentView(R.layout.produit_layout);
		}else{
			setContentView(R.layout.activity_promo);
			findViewById(R.id.ght).setOnClickListener(mOnActionBarButtonClickListener);
		}

		mTitleBar = new TitleBar(ProduitCategory.this);
		mTitleBar.showTitleBar(true);
		mTitleBar.showRefreshButton(true);
		mTitleBar.setDefinationText(getIntent().getStringExtra("name"));
		mTitleBar.mBtnHome.setOnClickListener(mOnActionBarButtonClickListener);
		mTitleBar.mBtnRefresh.setOnClickListener(mOnActionBarButtonClickListener);


		mProgressDialog = new ProgressDialog(ProduitCategory.this);
		// Not cancelable, so the user waits until a task dismisses it in onPostExecute.
		mProgressDialog.setCancelable(false);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage("Veuillez patienter s'il vous plait ");

		mPullRefreshListView = (ListView) findViewById(R.id.list);
		MenuLayout = (LinearLayout) findViewById(R.id.menu);

		mEmptyText = (TextView) findViewById(R.id.empty);
		mProductAdapter = new ProductAdapter(ProduitCategory.this, mArrayList);
		mArrayList = new ArrayList<HashMap<String, Object>>();

		mProductModel = new ProductModel(ProduitCategory.this);
		mCartModel = new CartModel(ProduitCategory.this);
		mGalModel = new GalleryModel(this);

		// On a cache hit the model is closed here and LoadTask reopens it. On a miss it stays open
		// for ProductTask, which inserts into it and closes it in its finally block.
		mProductModel.open();
		mProductCursor = mProductModel.getCategoryItems(getIntent().getStringExtra("id"));
		if(mProductCursor.getCount() == 0){
			// URL is the configured base with "&id_category=" and the category id appended, e.g.
			// id 7 gives base + "&id_category=7".
			new ProductTask().execute(Config.IPMO_PRODUCT_CATEGORY_URL+"&id_category="+getIntent().getStringExtra("id"));
		}else{
			mProductModel.close();	
			new LoadTask().execute();
		}
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes mArrayList, which holds the same rows the current adapter was
				// built from, because each task builds its adapter from the list it just filled.
				String ProductId = (String) mArrayList.get(position).get("id_product");
				Intent intent = new Intent();
				intent.putExtra("id", ProductId);
				// A null or empty "hasSold" opens MyProductDetails, anything else MyProductPromo.
				// Request code 1 routes the answer to the reload branch of onActivityResult.
				if(TextUtils.isEmpty((String) mArrayList.get(position).get("hasSold"))){
					intent.setClass(ProduitCategory.this, MyProductDetails.class);
				}else{
					intent.setClass(ProduitCategory.this, MyProductPromo.class);
				}

				startActivityForResult(intent, 1);
			}
		});
	}

	

	@Override
	protected void onResume() {
		super.onResume();
	}

	private View.OnClickListener mOnActionBarButtonClickListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.refresh:
				Refresh();
				break;		
			case R.id.ght:				
				// Opening the selected list needs a list id; without one an error dialog is shown
				// instead.
				if (!TextUtils.isEmpty(AccountUtils.GetPreListId(ProduitCategory.this))) {
					Intent intent = new Intent();
					intent.putExtra("name",AccountUtils.GetPreListName(ProduitCategory.this));
					intent.putExtra("id",AccountUtils.GetPreListId(ProduitCategory.this));
					intent.setClass(ProduitCategory.this, PreListProducts.class); 
					startActivity(intent);
				} else {
					AccountUtils.showIpmoErreurDialog(ProduitCategory.this, "",
							"Aucune liste selectionn\u00e9e");
				}
				break;
			case R.id.Home:
				// Returns to the parent activity declared for this screen, ending this task's
				// stack entry.
				NavUtils.navigateUpFromSameTask(ProduitCategory.this);
				break;
			}
		}
	};

	/**
	 * ProductTask appends to mArrayList, so a new list is started first to avoid duplicate rows;
	 * the rows on screen keep theirs until ProductTask sets its adapter.
	 * Deleting the category's cached rows stops the new fetch from stacking onto old entries.
	 * ProductTask closes the model that is opened here.
	 */
	private void Refresh() {
		mArrayList = new ArrayList<HashMap<String, Object>>();
		mProductModel.open();
		mProductModel.deleteCategory(getIntent().getStringExtra("id"));
		new ProductTask().execute(Config.IPMO_PRODUCT_CATEGORY_URL+"&id_category="+getIntent().getStringExtra("id"));
	}



	/**
	 * Takes a View so it can serve as an android:onClick handler; it simply finishes the activity.
	 */
	public void back (View v){
		this.finish();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A result carrying "PreListAdded" holds a product id. Whether the cart already has it
		// under the selected list picks PromoCaseNumber, then ManipulateProductTask runs with the
		// row position from "ItemPosition", default 0.
		if(resultCode == RESULT_OK && requestCode == 0){
			if(data.hasExtra("PreListAdded")){
				Log.v("ActivityResult", "oh yes i did it");

				mCartModel.open();
				Cursor c = mCartModel.getProduct(data.getStringExtra("PreListAdded"), AccountUtils.GetPreListId(ProduitCategory.this));
				if(c.getCount() > 0){
					PromoCaseNumber = PROMO_UPDATE_PRODUCT;
				}else{
					PromoCaseNumber = PROMO_ADD_PRODUCT;
				}
				mCartModel.close();

				new ManipulateProductTask(data.getStringExtra("PreListAdded"), data.getIntExtra("ItemPosition", 0)).execute();
			}
		}

		// Results from row taps (request code 1) flagged "QuantityChanged" rebuild the rows from
		// the cache, so cart quantities and added flags are read again.
		if(resultCode == RESULT_OK && requestCode == 1){
			if(data.hasExtra("QuantityChanged")){
				new LoadTask().execute();
			}
		}

	}

	/**
	 * In the add case inserts the product into the selected list with quantity "1" and the price,
	 * title and subtitle of row mPosition. It then rebuilds every row from the cached category so
	 * the added flags reflect the insert. mPosition must index the list as it was when the result
	 * arrived.
	 */
	private class ManipulateProductTask extends AsyncTask<Void, Void, Void>{

		String Product_id;
		int mPosition;
		public ManipulateProductTask(String product_id, int Position) {

			Product_id = product_id;
			mPosition = Position;
		}
		@Override
		protected Void doInBackground(Void... params) {
			mCartModel.open();
			mProductModel.open();

			mProductCursor = mProductModel.getCategoryItems(getIntent().getStringExtra("id"));

			switch (PromoCaseNumber) {
			case PROMO_ADD_PRODUCT:
				mCartModel.insertProduct(AccountUtils.GetPreListId(ProduitCategory.this), Product_id, "1", 
						(String) mArrayList.get(mPosition).get("prix_promotion"),(String) mArrayList.get(mPosition).get("titre"),
						(String) mArrayList.get(mPosition).get("sous_titre"));
				break;

			case PROMO_UPDATE_PRODUCT:
				break;
			}
			// Replaced only after the insert above has read the old row at mPosition; swapping the
			// order would read from an empty list.
			mArrayList = new ArrayList<HashMap<String,Object>>();

			mProductCursor.moveToFirst();
			while(!mProductCursor.isAfterLast()){
				String Product_id = mProductCursor.getString(mProductCursor.getColumnIndex("id_product"));


				map = new HashMap<String, Object>();

				// Reopened on each pass and closed once after the loop, at the end of
				// doInBackground.
				mCartModel.open();
				mCartCursor = mCartModel.getProduct(Product_id, AccountUtils.GetPreListId(ProduitCategory.this));

				// Any matching cart row marks the product as added and copies its id_wishlist and
				// cart quantity into the row as product_qty.
				if(mCartCursor.getCount() > 0){
					map.put("isAdded", true);
					map.put("id_wishlist", mCartCursor.getString(mCartCursor.getColumnIndex("id_wishlist")));
					map.put("product_qty", mCartCursor.getString(mCartCursor.getColumnIndex("qty")));
				}else{
					map.put("isAdded", false);
				}
				mCartCursor.close();

				map.put("qty",mProductCursor.getString(mProductCursor.getColumnIndex("qty")));
				map.put("id_product",Product_id);
				map.put("image",mProductCursor.getString(mProductCursor.getColumnIndex("image")));
				map.put("titre",mProductCursor.getString(mProductCursor.getColumnIndex("titre")));
				map.put("sous_titre",mProductCursor.getString(mProductCursor.getColumnIndex("sous_titre")));
				map.put("prix_promotion",mProductCursor.getString(mProductCursor.getColumnIndex("prix_promotion")));
				// A null or empty original price becomes "0", so the adapter always gets a value;
				// "" gives "0", "12.50" stays "12.50".
				if(!TextUtils.isEmpty(mProductCursor.getString(mProductCursor.getColumnIndex("prix_orig")))){
					map.put("prix_orig",mProductCursor.getString(mProductCursor.getColumnIndex("prix_orig")));
				}else{
					map.put("prix_orig","0");
				}
				map.put("largeImage",mProductCursor.getString(mProductCursor.getColumnIndex("largeImage")));
				map.put("phone",mProductCursor.getString(mProductCursor.getColumnIndex("phone")));
				map.put("number_stars",mProductCursor.getString(mProductCursor.getColumnIndex("number_stars")));
				map.put("hasSold",mProductCursor.getString(mProductCursor.getColumnIndex("hasSold")));


				mArrayList.add(map);

				mProductCursor.moveToNext();
			}
			// Built on the worker thread but attached only in onPostExecute, which runs on the UI
			// thread.
			mProductAdapter = new ProductAdapter(ProduitCategory.this, mArrayList);
			mCartModel.close();
			mProductModel.close();

			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			mPullRefreshListView.setAdapter(mProductAdapter);
			super.onPostExecute(result);
		}	
	}


	/**
	 * Fetches the category from the server, caches it and builds rows. It appends to mArrayList,
	 * which onCreate and Refresh start empty.
	 */
	private class ProductTask extends AsyncTask<String, Void, Void>{

		@Override
		protected void onPreExecute() {

			mProgressDialog.show();
		}
		@Override
		protected Void doInBackground(String... params) {

			// The response is logged before parsing, and a failed read reaches the parse below.
			ServerResponce = ConnectivityUtils.readFromUrl(params[0], null);
			Log.v("Inscription data",ServerResponce);
			mGalModel.open();
			try {

				// A top-level array of product objects is expected. A JSONException at any point
				// ends the loop; rows and cache entries already written stay, and finally still
				// builds the adapter.
				JSONArray ProductArray = new JSONArray(ServerResponce);

				for(int i = 0; i < ProductArray.length() ; i++){

					JSONObject ProductObject = ProductArray.getJSONObject(i);
					// The product's gallery rows are deleted before reinsertion, so a refetch does
					// not duplicate images.
					mGalModel.deleteCategory(ProductObject.getString("id_product"));
					String Product_id = ProductObject.getString("id_product");
					JSONArray mArray1 = ProductObject.getJSONArray("images_meduim");
					JSONArray mArray2 = ProductObject.getJSONArray("images_large");

					// Both branches store the same fields except the fourth argument:
					// temps_restant is kept only when hasSold is non-empty, otherwise "" is
					// stored.
					if(!TextUtils.isEmpty(ProductObject.getString("hasSold"))){
						mProductModel.insertItem(getIntent().getStringExtra("id"), 
								Product_id,
								ProductObject.getString("qty"), 
								ProductObject.getString("temps_restant"),
								ProductObject.getString("image"),
								ProductObject.getString("largeImage"),
								ProductObject.getString("titre"),
								ProductObject.getString("description"),
								ProductObject.getString("sous_titre"),
								ProductObject.getString("prix_promotion"),
								ProductObject.getString("prix_orig"), 
								ProductObject.getString("hasSold"), 
								ProductObject.getString("phone"), 
								ProductObject.getString("number_stars"),
								ProductObject.getString("website"),
								ProductObject.getString("email"),
								ProductObject.getString("latitude"),
								ProductObject.getString("longitude"));
					}else{
						mProductModel.insertItem(getIntent().getStringExtra("id"), 
								Product_id,
								ProductObject.getString("qty"), 
								"",
								ProductObject.getString("image"),
								ProductObject.getString("largeImage"),
								ProductObject.getString("titre"),
								ProductObject.getString("description"),
								ProductObject.getString("sous_titre"),
								ProductObject.getString("prix_promotion"),
								ProductObject.getString("prix_orig"), 
								ProductObject.getString("hasSold"), 
								ProductObject.getString("phone"), 
								ProductObject.getString("number_stars"),
								ProductObject.getString("website"),
								ProductObject.getString("email"),
								ProductObject.getString("latitude"),
								ProductObject.getString("longitude"));
					}

					// Same row shape and cart lookup as LoadTask, but filled from the JSON object
					// instead of the cursor.
					map = new HashMap<String, Object>();

					mCartModel.open();
					mCartCursor = mCartModel.getProduct(Product_id, AccountUtils.GetPreListId(ProduitCategory.this));

					if(mCartCursor.getCount() > 0){
						map.put("isAdded", true);
						map.put("id_wishlist", mCartCursor.getString(mCartCursor.getColumnIndex("id_wishlist")));
						map.put("product_qty", mCartCursor.getString(mCartCursor.getColumnIndex("qty")));
					}else{
						map.put("isAdded", false);
					}
					mCartCursor.close();

					map.put("qty",ProductObject.getString("qty"));
					map.put("id_product",Product_id);
					map.put("image",ProductObject.getString("image"));
					map.put("titre",ProductObject.getString("titre"));
					map.put("sous_titre",ProductObject.getString("sous_titre"));
					map.put("prix_promotion",ProductObject.getString("prix_promotion"));
					if(!TextUtils.isEmpty(ProductObject.getString("prix_orig"))){
						map.put("prix_orig",ProductObject.getString("prix_orig"));
					}else{
						map.put("prix_orig","0");
					}
					map.put("largeImage",ProductObject.getString("largeImage"));
					map.put("hasSold",ProductObject.getString("hasSold"));
					map.put("phone",ProductObject.getString("phone"));
					map.put("number_stars",ProductObject.getString("number_stars"));


					mArrayList.add(map);


					// Pairs the j-th medium image with the j-th large one, bounded by the medium
					// array. If the large array is shorter, getString throws and ends the whole
					// parse.
					for(int j=0; j < mArray1.length() ; j++){
						mGalModel.insertCategory(ProductObject.getString("id_product"), mArray2.getString(j), mArray1.getString(j));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}finally{
				// Closes all three models and builds the adapter even after a parse failure, so
				// partial results are still shown.
				mProductModel.close();
				mCartModel.close();
				mGalModel.close();
				mProductAdapter = new ProductAdapter(ProduitCategory.this, mArrayList);
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			mPullRefreshListView.setAdapter(mProductAdapter);

			// The empty text is shown when nothing was parsed, though the (empty) adapter is still
			// attached above.
			if(mArrayList.size() == 0){
				mEmptyText.setVisibility(View.VISIBLE);
			}
		}	
	}

	/**
	 * Rebuilds the rows from the cached category without any network access.
	 */
	private class LoadTask extends AsyncTask<Void,Void,Void>{

		@Override
		protected void onPreExecute() {

			mProgressDialog.show();
		}
		@Override
		protected Void doInBackground(Void... params) {

			mProductModel.open();
			mProductCursor = mProductModel.getCategoryItems(getIntent().getStringExtra("id"));
			// A fresh list makes a reload replace the rows instead of appending to them.
			mArrayList = new ArrayList<HashMap<String,Object>>();
			try {
				mProductCursor.moveToFirst();
				while(!mProductCursor.isAfterLast()){
					String Product_id = mProductCursor.getString(mProductCursor.getColumnIndex("id_product"));


					map = new HashMap<String, Object>();

					mCartModel.open();
					mCartCursor = mCartModel.getProduct(Product_id, AccountUtils.GetPreListId(ProduitCategory.this));

					if(mCartCursor.getCount() > 0){
						map.put("isAdded", true);
						map.put("id_wishlist", mCartCursor.getString(mCartCursor.getColumnIndex("id_wishlist")));
						map.put("product_qty", mCartCursor.getString(mCartCursor.getColumnIndex("qty")));
					}else{
						map.put("isAdded", false);
					}
					mCartCursor.close();

					map.put("qty",mProductCursor.getString(mProductCursor.getColumnIndex("qty")));
					map.put("id_product",Product_id);
					map.put("image",mProductCursor.getString(mProductCursor.getColumnIndex("image")));
					map.put("titre",mProductCursor.getString(mProductCursor.getColumnIndex("titre")));
					map.put("sous_titre",mProductCursor.getString(mProductCursor.getColumnIndex("sous_titre")));
					map.put("prix_promotion",mProductCursor.getString(mProductCursor.getColumnIndex("prix_promotion")));
					if(!TextUtils.isEmpty(mProductCursor.getString(mProductCursor.getColumnIndex("prix_orig")))){
						map.put("prix_orig",mProductCursor.getString(mProductCursor.getColumnIndex("prix_orig")));
					}else{
						map.put("prix_orig","0");
					}
					map.put("largeImage",mProductCursor.getString(mProductCursor.getColumnIndex("largeImage")));
					map.put("hasSold",mProductCursor.getString(mProductCursor.getColumnIndex("hasSold")));
					map.put("phone",mProductCursor.getString(mProductCursor.getColumnIndex("phone")));
					map.put("number_stars",mProductCursor.getString(mProductCursor.getColumnIndex("number_stars")));


					mArrayList.add(map);

					mProductCursor.moveToNext();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				mProductModel.close();
				mCartModel.close();
				mProductAdapter = new ProductAdapter(ProduitCategory.this, mArrayList);

			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			// With no rows the adapter is not attached, so the list keeps what it showed before
			// and the empty text appears.
			if(mArrayList.size() == 0){
				mEmptyText.setVisibility(View.VISIBLE);
			}else{
				mPullRefreshListView.setAdapter(mProductAdapter);
			}
		}	
	}
}
