/*
 * Shows a list of promotions stored in a local promo table, downloading them from the server when
 * the table is empty or on refresh. Each row is also marked with whether its product is already in
 * the currently selected pre-list (the cart). Three AsyncTasks each rebuild mArrayList and
 * mPromoAdapter on a background thread, then attach the adapter in onPostExecute. They share the
 * mCursor, mCartCursor, map and mArrayList fields, so only one task should run at a time.
 * PromotionTask fills the table from JSON; LoadTask rebuilds from the table; ManipulateProductTask
 * first adds a product to the cart and then rebuilds.
 */
package com.evbebex.apps.myportovecchio.user;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evbebex.apps.myportovecchio.Adapters.UserPromoAdapter;
import com.evbebex.apps.myportovecchio.DataBase.CartModel;
import com.evbebex.apps.myportovecchio.DataBase.GalleryModel;
import com.evbebex.apps.myportovecchio.DataBase.ModelPromo;
import com.evbebex.apps.myportovecchio.R;
import com.evbebex.apps.myportovecchio.Utils.AccountUtils;
import com.evbebex.apps.myportovecchio.Utils.Config;
import com.evbebex.apps.myportovecchio.Utils.ConnectivityUtils;
import com.evbebex.apps.myportovecchio.recent.MyPromoDetails;
import com.evbebex.apps.rsk.widget.TitleBar;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotionActivity extends Activity {
	private ProgressDialog mProgressDialog;
	private TitleBar mTitleBar;
	private ListView mPullRefreshListView;
	private TextView mEmptyText;
	/**
	 * One map per list row, keyed by column name. Each task assigns a new list instead of clearing
	 * this one, so an adapter built earlier keeps the list it was given.
	 */
	private ArrayList<HashMap<String, Object>> mArrayList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Set only when PromotionTask hits a JSONException, and reset in its onPreExecute.
	 */
	private boolean mErreur;
	long mInsertPromos;
	boolean mDeleteData;
	private GalleryModel mGalModel;
	private String ServerResponce;
	private ModelPromo mModelPromo;
	private Cursor mCursor;
	private UserPromoAdapter mPromoAdapter;
	/**
	 * Scratch row map reused by every task loop; each iteration assigns a fresh HashMap before
	 * filling it.
	 */
	private HashMap<String, Object> map;
	private CartModel mCartModel;
	private Cursor mCartCursor;
	/**
	 * Static, so each new instance of this activity replaces the views other classes reach through
	 * these fields.
	 */
	public static TextView TotalPrice;
	public static BadgeView badge;
	/**
	 * Set in onActivityResult just before ManipulateProductTask starts. Only PROMO_ADD_PRODUCT
	 * inserts anything; PROMO_UPDATE_PRODUCT falls to the default branch, which only rebuilds the
	 * rows.
	 */
	private int PromoCaseNumber;
	private static final int PROMO_ADD_PRODUCT = 1;
	private static final int PROMO_UPDATE_PRODUCT = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_promo);
		mTitleBar = new TitleBar(this);
		mTitleBar.showTitleBar(true);
		mTitleBar.showRefreshButton(true);
		mTitleBar.setDefinationText("Bons plans");

		mTitleBar.mBtnHome.setOnClickListener(mOnActionBarButtonClickListener);
		mTitleBar.mBtnRefresh
				.setOnClickListener(mOnActionBarButtonClickListener);

		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage("Veuillez patienter s'il vous plait ");
		mPullRefreshListView = (ListView) findViewById(R.id.list);

		mEmptyText = (TextView) findViewById(R.id.empty);
		// UserPromoAdapter refreshes these after every quantity change.
		TotalPrice = (TextView) findViewById(R.id.total);
		findViewById(R.id.ght).setOnClickListener(mOnActionBarButtonClickListener);
		badge = new BadgeView(this, findViewById(R.id.menu));
		badge.setBadgeBackgroundColor(Color.parseColor("#7c0c2e"));
		// The total and the badge count are both computed for the pre-list id returned by
		// AccountUtils.GetPreListId.
		TotalPrice.setText(AccountUtils.TotalPrice(this, AccountUtils.GetPreListId(this)) + "\u20ac");
		badge.setText(AccountUtils.Total(this, AccountUtils.GetPreListId(this)));
		badge.show();

		mModelPromo = new ModelPromo(this);
		mCartModel = new CartModel(this);
		mGalModel = new GalleryModel(this);
		// In the empty branch the model stays open for PromotionTask, whose finally block closes
		// it. Otherwise it is closed here and LoadTask reopens it.
		mModelPromo.open();
		mCursor = mModelPromo.getAllItems();
		if (mCursor.getCount() == 0) {
			new PromotionTask().execute(Config.IPMO_PROMOTIONS_URL);
		} else {
			mModelPromo.close();
			new LoadTask().execute();
			Log.v("Total is",
					AccountUtils.Total(this,
							AccountUtils.GetPreListId(this)));
		}

		// Details are opened with request code 1, so a result carrying QuantityChanged reloads the
		// list in onActivityResult.
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The row is read from the adapter on screen, not from a list a task may be
				// refilling.
				String ProductId = (String) ((HashMap<String, Object>) parent.getItemAtPosition(position)).get(
						"id_product");
				Log.e("//////////////////////", "hahowa id : " + ProductId);
				Intent intent = new Intent();
				intent.putExtra("id", ProductId);
				intent.setClass(PromotionActivity.this, MyPromoDetails.class);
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
			Intent intent;
			switch (v.getId()) {

			// Opening the pre-list requires a selected list id; an empty id shows an error dialog
			// instead.
			case R.id.ght:
				if (TextUtils.isEmpty(AccountUtils.GetPreListId(PromotionActivity.this))) {
					AccountUtils.showIpmoErreurDialog(PromotionActivity.this,
							"", "Aucune liste selectionn\u00e9e");
				} else {
					intent = new Intent();
					intent.putExtra("name",
							AccountUtils.GetPreListName(PromotionActivity.this));
					intent.putExtra("id",
							AccountUtils.GetPreListId(PromotionActivity.this));
					intent.setClass(PromotionActivity.this,
							PreListProducts.class);
					startActivity(intent);
				}
				break;

			case R.id.Home:
				NavUtils.navigateUpFromSameTask(PromotionActivity.this);
				break;

			case R.id.refresh:
				Refresh();
				break;
			}
		}
	};

	public void back(View v) {
		finish();
	}

	/**
	 * The table is wiped before the download starts. If the download fails before any insert, the
	 * table stays empty, so the next onCreate sees zero rows and downloads again.
	 */
	private void Refresh() {
		mModelPromo.open();
		mModelPromo.deleteData();
		new PromotionTask().execute(Config.IPMO_PROMOTIONS_URL);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Expects the product id in PreListAdded and the row index in ItemPosition, which defaults
		// to 0. The cart lookup decides whether the product is added or only refreshed.
		if (resultCode == RESULT_OK && requestCode == 0
				&& data.hasExtra("PreListAdded")) {

			mCartModel.open();
			Cursor c = mCartModel.getProduct(
					data.getStringExtra("PreListAdded"),
					AccountUtils.GetPreListId(PromotionActivity.this));
			if (c.getCount() > 0) {
				PromoCaseNumber = PROMO_UPDATE_PRODUCT;
			} else {
				PromoCaseNumber = PROMO_ADD_PRODUCT;
			}
			mCartModel.close();

			Log.v("ActivityResult", "oh yes i did it");
			new ManipulateProductTask(data.getStringExtra("PreListAdded"),
					data.getIntExtra("ItemPosition", 0)).execute();
		}
		// Only a request-code-1 result flagged QuantityChanged reloads the rows; other results
		// change nothing.
		if (resultCode == RESULT_OK && requestCode == 1
				&& data.hasExtra("QuantityChanged")) {
			mModelPromo.open();
			new LoadTask().execute();

		}
	}

	/**
	 * Inserts a product into the cart when PromoCaseNumber says so, then rebuilds every row so the
	 * new cart state is shown.
	 */
	private class ManipulateProductTask extends AsyncTask<Void, Void, Void> {
		String Product_id;
		int mPosition;

		public ManipulateProductTask(String Product_id, int Position) {
			super();
			this.Product_id = Product_id;
			this.mPosition = Position;
		}

		@Override
		protected Void doInBackground(Void... params) {
			mCartModel.open();
			mModelPromo.open();
			// The promo cursor is taken before the insert, but each row's cart lookup happens
			// afterwards. The product just inserted therefore comes out with isAdded true.
			mCursor = mModelPromo.getAllItems();
			switch (PromoCaseNumber) {
			case PROMO_ADD_PRODUCT:
				// Uses quantity "1" and takes the price and titles from mArrayList at mPosition.
				// That index must refer to the list as it was last built. For example, position 2
				// takes the third row's prix_promotion.
				mCartModel.insertProduct(
						AccountUtils.GetPreListId(PromotionActivity.this),
						Product_id,
						"1",
						(String) mArrayList.get(mPosition).get("prix_promotion"),
						(String) mArrayList.get(mPosition).get("titre"),
						(String) mArrayList.get(mPosition).get("sous_titre"));
				break;
			default:
				break;
			}

			// Same row layout as LoadTask: cart fields (isAdded, id_wishlist, product_qty) come
			// from the cart table, and the rest come from the promo table.
			mArrayList = new ArrayList<HashMap<String, Object>>();
			mCursor.moveToFirst();
			while (!mCursor.isAfterLast()) {
				map = new HashMap<String, Object>();
				String Product_id = mCursor.getString(mCursor
						.getColumnIndex("id_product"));
				mCartCursor = mCartModel
						.getProduct(
								Product_id,
								AccountUtils
										.GetPreListId(PromotionActivity.this));
				if (mCartCursor.getCount() > 0) {
					map.put("isAdded", true);
					map.put("id_wishlist", mCartCursor.getString(mCartCursor
							.getColumnIndex("id_wishlist")));
					map.put("product_qty", mCartCursor.getString(mCartCursor
							.getColumnIndex("qty")));
				} else {
					map.put("isAdded", false);
				}
				map.put("id_product", Product_id);
				map.put("qty", mCursor.getString(mCursor.getColumnIndex("qty")));
				map.put("temps_restant", mCursor.getString(mCursor
						.getColumnIndex("temps_restant")));
				map.put("image", mCursor.getString(mCursor
						.getColumnIndex("image")));
				map.put("titre", mCursor.getString(mCursor
						.getColumnIndex("titre")));
				map.put("sous_titre", mCursor.getString(mCursor
						.getColumnIndex("sous_titre")));
				map.put("prix_promotion", mCursor.getString(mCursor
						.getColumnIndex("prix_promotion")));
				map.put("prix_orig", mCursor.getString(mCursor
						.getColumnIndex("prix_orig")));
				map.put("largeImage", mCursor.getString(mCursor
						.getColumnIndex("largeImage")));
				map.put("number_stars", mCursor.getString(mCursor
						.getColumnIndex("number_stars")));
				map.put("phone", mCursor.getString(mCursor
						.getColumnIndex("phone")));
				mArrayList.add(map);
				mCursor.moveToNext();
			}
			// The adapter is only built here. It is attached on the UI thread in onPostExecute.
			mPromoAdapter = new UserPromoAdapter(PromotionActivity.this,
					mArrayList);
			mCartModel.close();
			mModelPromo.close();

			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			mPullRefreshListView.setAdapter(mPromoAdapter);
			super.onPostExecute(result);
		}

	}

	/**
	 * Rebuilds the rows purely from the local promo table, with no network access.
	 */
	private class LoadTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			mModelPromo.open();
			mCursor = mModelPromo.getAllItems();
			mArrayList = new ArrayList<HashMap<String, Object>>();

			try {
				mCursor.moveToFirst();

				while (!mCursor.isAfterLast()) {
					map = new HashMap<String, Object>();
					String Product_id = mCursor.getString(mCursor
							.getColumnIndex("id_product"));
					// The cart model is opened once per row but closed only once, in the finally
					// block.
					mCartModel.open();
					mCartCursor = mCartModel.getProduct(Product_id,
							AccountUtils.GetPreListId(PromotionActivity.this));
					if (mCartCursor.getCount() > 0) {
						map.put("isAdded", true);
						map.put("id_wishlist", mCartCursor
								.getString(mCartCursor
										.getColumnIndex("id_wishlist")));
						map.put("product_qty", mCartCursor
								.getString(mCartCursor.getColumnIndex("qty")));
					} else {
						map.put("isAdded", false);
					}

					map.put("id_product", Product_id);
					map.put("qty",
							mCursor.getString(mCursor.getColumnIndex("qty")));
					map.put("temps_restant", mCursor.getString(mCursor
							.getColumnIndex("temps_restant")));
					map.put("image",
							mCursor.getString(mCursor.getColumnIndex("image")));
					map.put("titre",
							mCursor.getString(mCursor.getColumnIndex("titre")));
					map.put("sous_titre", mCursor.getString(mCursor
							.getColumnIndex("sous_titre")));
					map.put("prix_promotion", mCursor.getString(mCursor
							.getColumnIndex("prix_promotion")));
					map.put("prix_orig", mCursor.getString(mCursor
							.getColumnIndex("prix_orig")));
					map.put("largeImage", mCursor.getString(mCursor
							.getColumnIndex("largeImage")));
					map.put("number_stars", mCursor.getString(mCursor
							.getColumnIndex("number_stars")));
					map.put("phone", mCursor.getString(mCursor
							.getColumnIndex("phone")));
					mArrayList.add(map);
					mCursor.moveToNext();
				}

			} catch (Exception e) {
				// Any exception stops the loop. The finally block still builds the adapter from
				// the rows collected so far, so a partial list is shown.
				e.printStackTrace();
			} finally {
				mPromoAdapter = new UserPromoAdapter(PromotionActivity.this,
						mArrayList);
				mCartModel.close();
				mModelPromo.close();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mPullRefreshListView.setAdapter(mPromoAdapter);
			// An empty table shows the empty-text view; a non-empty one sets the same adapter a
			// second time.
			if (mArrayList.size() == 0) {
				mEmptyText.setVisibility(View.VISIBLE);
			} else {
				mPullRefreshListView.setAdapter(mPromoAdapter);
			}

		}

	}

	/**
	 * Downloads the promotions from the URL in params[0]. It replaces the gallery images of each
	 * product, inserts each promo into the table and builds the rows in the same pass.
	 */
	private class PromotionTask extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			// clear the error of an earlier failed download
			mErreur = false;
			mProgressDialog.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			mArrayList = new ArrayList<HashMap<String, Object>>();
			ServerResponce = ConnectivityUtils.readFromUrl(params[0], null);
			Log.v("Inscription data", ServerResponce);
			mGalModel.open();
			try {

				// The body must be a JSON array of objects. A missing key or an invalid body
				// throws JSONException and stops the loop. Promos already inserted stay in the
				// table, but onPostExecute then only shows a toast and does not attach the
				// adapter.
				JSONArray PromoArray = new JSONArray(ServerResponce);
				for (int i = 0; i < PromoArray.length(); i++) {
					JSONObject PromoObject = PromoArray.getJSONObject(i);
					String Product_id = PromoObject.getString("id_product");

					// Gallery rows for the product are deleted before reinsertion, so a repeated
					// download does not duplicate its images.
					mGalModel.deleteCategory(PromoObject
							.getString("id_product"));
					JSONArray mArray1 = PromoObject
							.getJSONArray("images_meduim");
					JSONArray mArray2 = PromoObject.getJSONArray("images_large");
					map = new HashMap<String, Object>();
					// The insert's return value is kept in mInsertPromos but never checked.
					mInsertPromos = mModelPromo.insertItem(PromoObject
							.getString("id_product"), PromoObject
							.getString("qty"), PromoObject
							.getString("temps_restant"), PromoObject
							.getString("image"), PromoObject
							.getString("largeImage"), PromoObject
							.getString("titre"), PromoObject
							.getString("description"), PromoObject
							.getString("sous_titre"), PromoObject
							.getString("prix_promotion"), PromoObject
							.getString("prix_orig"), PromoObject
							.getString("phone"), PromoObject
							.getString("number_stars"), PromoObject
							.getString("website"), PromoObject
							.getString("email"), PromoObject
							.getString("latitude"), PromoObject
							.getString("longitude"));
					mCartModel.open();
					mCartCursor = mCartModel
							.getProduct(Product_id,
									AccountUtils
											.GetPreListId(PromotionActivity.this));
					if (mCartCursor.getCount() > 0) {
						map.put("isAdded", true);
						map.put("id_wishlist", mCartCursor
								.getString(mCartCursor
										.getColumnIndex("id_wishlist")));
						map.put("product_qty", mCartCursor
								.getString(mCartCursor.getColumnIndex("qty")));
					} else {
						map.put("isAdded", false);
					}
					map.put("id_product", Product_id);
					// Unlike the stored promo, the row map leaves out description, website, email
					// and the coordinates.
					map.put("qty", PromoObject.getString("qty"));
					map.put("temps_restant",
							PromoObject.getString("temps_restant"));
					map.put("image", PromoObject.getString("image"));
					map.put("titre", PromoObject.getString("titre"));
					map.put("sous_titre", PromoObject.getString("sous_titre"));
					map.put("prix_promotion",
							PromoObject.getString("prix_promotion"));
					map.put("prix_orig", PromoObject.getString("prix_orig"));
					map.put("largeImage", PromoObject.getString("largeImage"));
					map.put("phone", PromoObject.getString("phone"));
					map.put("number_stars",
							PromoObject.getString("number_stars"));
					mArrayList.add(map);
					// Pairs the j-th large image with the j-th medium one, using the medium count
					// as the bound. With 3 medium and 2 large images, j = 2 throws JSONException
					// and the whole download counts as failed.
					for (int j = 0; j < mArray1.length(); j++) {
						mGalModel
								.insertCategory(PromoObject
										.getString("id_product"), mArray2
										.getString(j), mArray1.getString(j));
					}
				}
			} catch (JSONException e) {
				mErreur = true;
				e.printStackTrace();
			} finally {
				mPromoAdapter = new UserPromoAdapter(PromotionActivity.this,
						mArrayList);
				// Closes the promo model that was opened by onCreate or Refresh before this task
				// started.
				mModelPromo.close();
				mCartModel.close();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			// On failure the list keeps its previous adapter and only a short toast is shown.
			if (mErreur) {
				Toast.makeText(PromotionActivity.this,
						"Probl?me de connexion au serveur", Toast.LENGTH_SHORT)
						.show();
			} else {
				mPullRefreshListView.setAdapter(mPromoAdapter);
				if (mArrayList.size() == 0) {
					mEmptyText.setVisibility(View.VISIBLE);
				}

			}

		}

	}

}
