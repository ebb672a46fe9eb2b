/*
 * Shows a list of new products, read from a local news table or, when that table is empty or a
 * refresh is asked for, downloaded as a JSON array that is also saved into the table. Three
 * background tasks build mArrayList, one map per product, and mark each product with isAdded and
 * cart fields found in the cart model for the current pre-list. Each task wraps the list in a
 * NewsAdapter, which its onPostExecute attaches to the ListView. The models, cursor, list and
 * adapter are activity fields shared by every task, and each task closes both models when it ends,
 * so the news model has to be reopened before the next read. Results from the detail screen come
 * back through onActivityResult, which either reloads the rows or adds a product to the cart, and
 * then updates the total price and the badge.
 */
package com.evbebex.apps.myportovecchio.user;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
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
import android.widget.Toast;

import com.evbebex.apps.myportovecchio.Adapters.NewsAdapter;
import com.evbebex.apps.myportovecchio.DataBase.CartModel;
import com.evbebex.apps.myportovecchio.DataBase.NewsModel;
import com.evbebex.apps.myportovecchio.R;
import com.evbebex.apps.myportovecchio.Utils.AccountUtils;
import com.evbebex.apps.myportovecchio.Utils.Config;
import com.evbebex.apps.myportovecchio.Utils.ConnectivityUtils;
import com.evbebex.apps.rsk.widget.TitleBar;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NouveautyActivity extends Activity{

	private ListView mPullRefreshListView;
	/**
	 * Scratch row map; each loop builds a new instance per product, so the list entries never
	 * share a map.
	 */
	private HashMap<String, Object> map;
	/**
	 * Raw body of the last server read, parsed as a JSON array by NewsTask.
	 */
	private String ServerResponce;
	/**
	 * Rows behind the adapter. Each task replaces this list instead of clearing it, and the item
	 * click listener reads it by position.
	 */
	private ArrayList<HashMap<String, Object>> mArrayList;
	private NewsModel mNewsModel;
	protected NewsAdapter mAdapter;
	/**
	 * Cursor over every stored product; LoadTask and ManipulateProductTask walk it from first to
	 * last.
	 */
	private Cursor mCursor;
	/**
	 * Public and static, so these hold the views of the most recently created instance of this
	 * activity.
	 */
	public static TextView TotalPrice;
	public static BadgeView badge;
	private LinearLayout MenuLayout;
	private CartModel mCartModel;
	private Cursor mCartCursor;
	/**
	 * Cleared in NewsTask.onPreExecute and set when parsing fails, so onPostExecute shows a toast
	 * instead of attaching the adapter.
	 */
	private boolean mErreur;
	/**
	 * Values for NewsCaseNumber, which onActivityResult picks depending on whether the product is
	 * already in the cart.
	 */
	private static final int NEWS_ADD_PRODUCT = 1;
	private static final int NEWS_UPDATE_PRODUCT = 2;
	/**
	 * Must be set before ManipulateProductTask runs, because its switch reads it on the background
	 * thread.
	 */
	private int NewsCaseNumber;
	private LinearLayout PreListButton;
	private TextView mEmptyText;
	private TitleBar mTitleBar;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_promo);
		
		mTitleBar = new TitleBar(this);
		mTitleBar.showTitleBar(true);
		mTitleBar.showRefreshButton(true);
		mTitleBar.setDefinationText("Nouveautés");
		
		mTitleBar.mBtnHome.setOnClickListener(mOnActionBarButtonClickListener);
		mTitleBar.mBtnRefresh.setOnClickListener(mOnActionBarButtonClickListener);
		
        mPullRefreshListView = (ListView) findViewById(R.id.list);
        MenuLayout = (LinearLayout) findViewById(R.id.menu);
        PreListButton = (LinearLayout) findViewById(R.id.ght);
        TotalPrice = (TextView) findViewById(R.id.total);
        mEmptyText = (TextView) findViewById(R.id.empty);
        

        PreListButton.setOnClickListener(mOnActionBarButtonClickListener);
        
        mNewsModel = new NewsModel(this);
        mCartModel = new CartModel(this);
        mNewsModel.open();
        mCursor = mNewsModel.getAllItems();
        badge = new BadgeView(this, MenuLayout);
        
        badge.setBadgeBackgroundColor(Color.parseColor("#7c0c2e"));
        // An empty table triggers a download from the server; otherwise the rows are rebuilt from
        // what is already stored.
        if(mCursor.getCount() == 0)
        {
        	new NewsTask ().execute(Config.IPMO_NOUVEAUTES_URL);
        }
        else
        {
        	   new LoadTask().execute();
        }
        
        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> av, View v, int position,
					long id) {
				// Position indexes mArrayList. The product id goes to the detail screen as "id",
				// and request code 1 sends its result to the QuantityChanged branch.
				String ProductId = (String) mArrayList.get(position).get("id_product");
				Intent mIntent = new Intent();
				mIntent.putExtra("id", ProductId);
				mIntent.setClass(NouveautyActivity.this, NewsDetailActivity.class);
				startActivityForResult(mIntent, 1);
				
   
			}
		});
        
        // The total comes from AccountUtils for the current pre-list id, with a euro sign
        // appended.
        TotalPrice.setText(AccountUtils.TotalPrice(NouveautyActivity.this, AccountUtils.GetPreListId(NouveautyActivity.this))+"\u20ac");
        badge.setText(AccountUtils.Total(NouveautyActivity.this, AccountUtils.GetPreListId(NouveautyActivity.this)));
        badge.show();

	}
	/**
	 * Downloads the products, stores each one in the news table and builds its display row in the
	 * same pass.
	 */
	private class NewsTask extends AsyncTask<String, Void, Void>
	{

		@Override
		protected void onPreExecute() {
			mErreur = false;
			AccountUtils.ShowDialog(NouveautyActivity.this);
		}
		@Override
		protected Void doInBackground(String... params) {
			// The list is created before the network read, so the adapter built in finally always
			// gets a list, even if it is empty or partial.
			mArrayList = new ArrayList<HashMap<String,Object>>();
			ServerResponce = ConnectivityUtils.readFromUrl(params[0] , null);


			try {
				JSONArray ProductArray = new JSONArray(ServerResponce);
				// getString throws JSONException when a key is missing, which ends the loop. For
				// example, if the second of three products lacks "titre", only the first is
				// stored, mErreur is set and no adapter is attached.
				for(int index = 0 ; index < ProductArray.length() ; index++)
				{
					JSONObject ProductObject = ProductArray.getJSONObject(index);

					String Product_id = ProductObject.getString("id_product").toString();

					mNewsModel.insertItem(Product_id, ProductObject.getString("qty").toString(),
							ProductObject.getString("image").toString(), ProductObject.getString("largeImage").toString(),
							ProductObject.getString("titre").toString(),
							ProductObject.getString("description").toString(),
							ProductObject.getString("sous_titre").toString(),
							ProductObject.getString("prix_promotion").toString(),
							ProductObject.getString("prix_orig").toString()				
							);


					map = new HashMap<String, Object>();

			        // The cart model is opened for every product but closed only once, in the
			        // finally block.
			        mCartModel.open();
			        mCartCursor = mCartModel.getProduct(Product_id, AccountUtils.GetPreListId(NouveautyActivity.this));
					// A cart row matching this product and pre-list means isAdded is true, and its
					// wishlist id and cart quantity are copied into the map.
					if(mCartCursor.getCount() >0)
					{
						map.put("isAdded", true);
						map.put("id_wishlist", mCartCursor.getString(mCartCursor.getColumnIndex("id_wishlist")));
						map.put("product_qty", mCartCursor.getString(mCartCursor.getColumnIndex("qty")));
					}
					else
					{
						map.put("isAdded", false);
					}
					map.put("qty", ProductObject.getString("qty").toString());
					map.put("id_product", Product_id);
					map.put("image", ProductObject.getString("image").toString());
					map.put("titre", ProductObject.getString("titre").toString());
					map.put("sous_titre", ProductObject.getString("sous_titre").toString());
					map.put("prix_promotion", ProductObject.getString("prix_promotion").toString());
					// An empty original price becomes "0" in the row map, while the database copy
					// keeps the raw value.
					if(!TextUtils.isEmpty(ProductObject.getString("prix_orig").toString()))
					{
						map.put("prix_orig", ProductObject.getString("prix_orig").toString());
					}
					else
					{
						map.put("prix_orig", "0");
					}
					map.put("largeImage", ProductObject.getString("largeImage").toString());
					mArrayList.add(map);
				}
			} catch (JSONException e) {
				mErreur = true;
				e.printStackTrace();
			}
			finally
				{
					mCartModel.close();
					mNewsModel.close();
					// The adapter is built on the background thread even after a failure;
					// onPostExecute decides whether to attach it.
					mAdapter = new NewsAdapter(NouveautyActivity.this, mArrayList);
				}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			AccountUtils.DissmissDialog();
			if(mErreur)
			{
				Toast.makeText(NouveautyActivity.this, "Probl?me de connexion au serveur", Toast.LENGTH_SHORT).show();
			}
			else
			{
				mPullRefreshListView.setAdapter(mAdapter);
			}
		}

	}
	
	/**
	 * Reopens the news model, which the last task closed, and empties the table, so it holds only
	 * the products fetched by the new NewsTask.
	 */
	private void Refresh()
	{
		mNewsModel.open();
		mNewsModel.deleteData();
		new NewsTask().execute(Config.IPMO_NOUVEAUTES_URL);
	
	}
	/**
	 * Rebuilds the rows from mCursor without going to the network.
	 */
	private class LoadTask extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected void onPreExecute() {
             AccountUtils.ShowDialog(NouveautyActivity.this);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			mArrayList = new ArrayList<HashMap<String,Object>>();
			try
			{

				// mCursor must come from an open news model before execute. An empty cursor is
				// already after last here, so the loop is skipped and the list stays empty.
				mCursor.moveToFirst();

				while(!mCursor.isAfterLast())
				{
					String Product_id = mCursor.getString(mCursor.getColumnIndex("id_product"));
		
					map = new HashMap<String, Object>();
	
			        mCartModel.open();
			        mCartCursor = mCartModel.getProduct(Product_id, AccountUtils.GetPreListId(NouveautyActivity.this));
					if(mCartCursor.getCount() >0)
					{
						map.put("isAdded", true);
						map.put("id_wishlist", mCartCursor.getString(mCartCursor.getColumnIndex("id_wishlist")));
						map.put("product_qty", mCartCursor.getString(mCartCursor.getColumnIndex("qty")));
					}
					else
					{
						map.put("isAdded", false);
					}
					map.put("qty", mCursor.getString(mCursor.getColumnIndex("qty")));
					map.put("id_product", mCursor.getString(mCursor.getColumnIndex("id_product")));
					map.put("image", mCursor.getString(mCursor.getColumnIndex("image")));
					map.put("titre", mCursor.getString(mCursor.getColumnIndex("titre")));
					map.put("sous_titre", mCursor.getString(mCursor.getColumnIndex("sous_titre")));
					map.put("prix_promotion", mCursor.getString(mCursor.getColumnIndex("prix_promotion")));
					if(!TextUtils.isEmpty(mCursor.getString(mCursor.getColumnIndex("prix_orig"))))
					{
						map.put("prix_orig", mCursor.getString(mCursor.getColumnIndex("prix_orig")));
					}
					else
					{
						map.put("prix_orig", "0");
					}
					map.put("largeImage", mCursor.getString(mCursor.getColumnIndex("largeImage")));
					mArrayList.add(map);
	
					mCursor.moveToNext();
				}
			}
			catch(Exception ex)
			{
				// Any failure while reading leaves a partial list, which is still attached in
				// onPostExecute.
				ex.printStackTrace();
				
			}
			finally
			{
				mAdapter = new NewsAdapter(NouveautyActivity.this, mArrayList);
		        mCartModel.close();
		        mNewsModel.close();
			}

			return null;
		}
		
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			AccountUtils.DissmissDialog();
			
			mPullRefreshListView.setAdapter(mAdapter);
			
			// The empty text is only ever shown here, never hidden again, so it stays visible
			// after later reloads.
			if(mArrayList.size() == 0)
			{
				mEmptyText.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * Closes this screen.
	 */
	public void back(View v)
	{
		finish();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request code 0 carries a PreListAdded product id and an ItemPosition; a cart lookup
		// decides between the add case and the update case.
		if (resultCode == RESULT_OK && requestCode == 0) {
			if (data.hasExtra("PreListAdded")) {

				mCartModel.open();
		        Cursor c = mCartModel.getProduct(data.getStringExtra("PreListAdded"), AccountUtils.GetPreListId(NouveautyActivity.this));
				if(c.getCount() > 0)
				{
		    		NewsCaseNumber = NEWS_UPDATE_PRODUCT;
				}
				else
				{
		    		NewsCaseNumber = NEWS_ADD_PRODUCT;
				}
				mCartModel.close();
				Log.v("ActivityResult", "oh yes i did it");
				// ItemPosition defaults to 0 when missing, which would make the insert use the
				// first row's price and titles.
				new ManipulateProductTask(data.getStringExtra("PreListAdded"), data.getIntExtra("ItemPosition", 0)).execute();
			}
		}
		
		if (resultCode == RESULT_OK && requestCode == 1) {
			if (data.hasExtra("QuantityChanged")) {

				// LoadTask closes the news model in its finally block, so the model is reopened
				// and read again before each reload.
				mNewsModel.open();
				mCursor = mNewsModel.getAllItems();
			       new LoadTask().execute();
			       
			       // Total and badge are updated as soon as LoadTask starts, without waiting for
			       // it to finish.
			       TotalPrice.setText(AccountUtils.TotalPrice(NouveautyActivity.this, AccountUtils.GetPreListId(NouveautyActivity.this))+"\u20ac");
			       badge.setText(AccountUtils.Total(NouveautyActivity.this, AccountUtils.GetPreListId(NouveautyActivity.this)));
			       badge.show();
			       			
			}
		}
	}
	
	/**
	 * Applies the chosen cart change, then rebuilds every row from the news table.
	 */
	private class ManipulateProductTask extends AsyncTask<Void, Void, Void>
	{
		String Product_id;
		int mPosition;
		public ManipulateProductTask(String product_id, int Position)
		{
			Product_id = product_id;
			mPosition = Position;
		}
		@Override
		protected Void doInBackground(Void... arg0) {

	       // Opens both models itself, because the previous task left them closed.
	       mCartModel.open();  
	       mNewsModel.open();
	       mCursor = mNewsModel.getAllItems();

	 
			switch (NewsCaseNumber) {
	        case NEWS_ADD_PRODUCT:

	        	// Inserts quantity "1" with the price and titles of the row at mPosition. This has
	        	// to happen before mArrayList is replaced below.
	        	mCartModel.insertProduct(AccountUtils.GetPreListId(NouveautyActivity.this), Product_id, "1", (String) mArrayList.get(mPosition).get("prix_promotion"), (String) mArrayList.get(mPosition).get("titre"), (String) mArrayList.get(mPosition).get("sous_titre"));
	        	
		 
				break;
	 
	        case NEWS_UPDATE_PRODUCT: //Pas d'update :)
	
	           break;
			}
			// Rebuilding after the insert makes the product just added show isAdded true.
			mArrayList = new ArrayList<HashMap<String,Object>>();
			mCursor.moveToFirst();

			while(!mCursor.isAfterLast())
			{
				String Product_id = mCursor.getString(mCursor.getColumnIndex("id_product"));
	
				map = new HashMap<String, Object>();

		        mCartModel.open();
		        mCartCursor = mCartModel.getProduct(Product_id, AccountUtils.GetPreListId(NouveautyActivity.this));
				if(mCartCursor.getCount() >0)
				{
					map.put("isAdded", true);
					map.put("id_wishlist", mCartCursor.getString(mCartCursor.getColumnIndex("id_wishlist")));
					map.put("product_qty", mCartCursor.getString(mCartCursor.getColumnIndex("qty")));
				}
				else
				{
					map.put("isAdded", false);
				}
				map.put("qty", mCursor.getString(mCursor.getColumnIndex("qty")));
				map.put("id_product", Product_id);
				map.put("image", mCursor.getString(mCursor.getColumnIndex("image")));
				map.put("titre", mCursor.getString(mCursor.getColumnIndex("titre")));
				map.put("sous_titre", mCursor.getString(mCursor.getColumnIndex("sous_titre")));
				map.put("prix_promotion", mCursor.getString(mCursor.getColumnIndex("prix_promotion")));
				if(!TextUtils.isEmpty(mCursor.getString(mCursor.getColumnIndex("prix_orig"))))
				{
					map.put("prix_orig", mCursor.getString(mCursor.getColumnIndex("prix_orig")));
				}
				else
				{
					map.put("prix_orig", "0");
				}
				map.put("largeImage", mCursor.getString(mCursor.getColumnIndex("largeImage")));
				mArrayList.add(map);

				mCursor.moveToNext();
			}

			mAdapter = new NewsAdapter(NouveautyActivity.this, mArrayList);
	        mCartModel.close();
	        mNewsModel.close();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if(mArrayList.size() == 0)
			{
				mEmptyText.setVisibility(View.VISIBLE);
			}
			mPullRefreshListView.setAdapter(mAdapter);
			
		    // Total and badge are recomputed only here, after the cart insert has finished.
		    TotalPrice.setText(AccountUtils.TotalPrice(NouveautyActivity.this, AccountUtils.GetPreListId(NouveautyActivity.this))+"\u20ac");
		    badge.setText(AccountUtils.Total(NouveautyActivity.this, AccountUtils.GetPreListId(NouveautyActivity.this)));
		    badge.show();
			super.onPostExecute(result);
		}
	}
	/**
	 * Shared by the home, refresh and pre-list buttons; the view id selects the action.
	 */
	private View.OnClickListener mOnActionBarButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.Home:
				NavUtils.navigateUpFromSameTask(NouveautyActivity.this);
				break;

			case R.id.refresh:
				Refresh();
				break;
				
			case R.id.ght:
				
				// Opening the pre-list needs a selected pre-list id. Its name and id are passed to
				// PreListProducts; without an id an error dialog is shown.
				if(!(TextUtils.isEmpty(AccountUtils.GetPreListId(NouveautyActivity.this))))
				{
					Intent mIntent = new Intent();
				    mIntent.putExtra("name", AccountUtils.GetPreListName(NouveautyActivity.this));
				    mIntent.putExtra("id", AccountUtils.GetPreListId(NouveautyActivity.this));
				    mIntent.setClass(NouveautyActivity.this, PreListProducts.class);
			        startActivity(mIntent);
				}
				else
				{
					AccountUtils.showIpmoErreurDialog(NouveautyActivity.this, "", "Aucune liste selectionnée");
				}

			}
			
	
		}
	};

}
