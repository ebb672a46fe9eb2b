/*
 * Shows the signed-in customer's favourite products in a list. It keeps a local copy in the
 * favourites table and marks each row with whether that product is already in the cart for the
 * currently chosen pre-list. On creation the rows come from the local table through LoadTask, or,
 * when that table is empty, from the server through FavorisTask, which also fills the table;
 * Refresh empties the table and fetches again. The row maps are shared through mArrayList with
 * FavorisAdapter, and their "checked" flag drives select-all, deselect-all and the delete request
 * sent by DeleteTask, which fetches the list again on success. Results from the detail screen
 * reload the rows and recompute the pre-list total and the badge.
 */
package com.evbebex.apps.myportovecchio.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evbebex.apps.myportovecchio.Adapters.FavorisAdapter;
import com.evbebex.apps.myportovecchio.DataBase.CartModel;
import com.evbebex.apps.myportovecchio.DataBase.FavorisModel;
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

public class FavorisActivity extends Activity {
	private ProgressDialog mProgressDialog;
	private TitleBar mTitleBar;
	private ListView mPullRefreshListView;
	/**
	 * Row maps backing the adapter, each holding the favourite's fields under the server's keys
	 * plus "checked", "isAdded" and, when the product is in the cart, "id_wishlist" and
	 * "product_qty". Tasks replace this reference rather than clearing it, so a new adapter is
	 * built after each load.
	 */
	private ArrayList<HashMap<String, Object>> mArrayList;
	private String ServerResponce;
	/**
	 * Query suffix built by the Delete button, one "&ids[]=" pair per checked row, appended to the
	 * delete URL when the user confirms.
	 */
	private String IDS = "";
	/**
	 * Set by FavorisTask when the reply can't be read as the expected JSON; its onPostExecute uses
	 * it to choose between a toast and showing the new rows.
	 */
	private boolean mErreur;
	/**
	 * Scratch row map for the loading loops; each iteration assigns a fresh map before adding it,
	 * so rows never share a map.
	 */
	private HashMap<String, Object> map;
	private FavorisAdapter mFavorisAdapter;
	private LinearLayout MenuLayout;
	private ImageButton SelectButton, DeselectButton, DeleteButton;
	/**
	 * Static, so the total and the badge can be updated without a reference to this activity; both
	 * are reassigned on every onCreate.
	 */
	public static TextView TotalPrice;
	private TextView PreListButton;
	public static BadgeView badge;

	/**
	 * Serves both as the request code for the detail screen and as the add case of
	 * FavorisCaseNumber.
	 */
	private static final int FAVORIS_ADD_PRODUCT = 1;
	private static final int FAVORIS_UPDATE_PRODUCT = 2;
	private FavorisModel mFavorisModel;
	private Cursor mFavorisCursor;

	private CartModel mCartModel;
	private Cursor mCartCursor;

	/**
	 * Set in onActivityResult before ManipulateProductTask starts, and read in that task's
	 * doInBackground to decide whether to insert.
	 */
	private int FavorisCaseNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favoris);

		mTitleBar = new TitleBar(this);
		mTitleBar.showTitleBar(true);
		mTitleBar.setDefinationText("Favoris");
		mTitleBar.showRefreshButton(true);
		mTitleBar.mBtnHome.setOnClickListener(mOnActionBarButtonClickListener);
		mTitleBar.mBtnRefresh.setOnClickListener(mOnActionBarButtonClickListener);
		// One non-cancelable dialog is shared by the tasks: DeleteTask, FavorisTask and LoadTask
		// show it before work and dismiss it afterwards, while ManipulateProductTask never shows
		// it.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage("Veuillez patienter s'il vous plait ");

		mPullRefreshListView = (ListView) findViewById(R.id.list);
		MenuLayout = (LinearLayout) findViewById(R.id.menu);
		PreListButton = (TextView) findViewById(R.id.prelist);
		SelectButton = (ImageButton) findViewById(R.id.SelectAll);
		DeselectButton = (ImageButton) findViewById(R.id.DeselectAll);
		TotalPrice = (TextView) findViewById(R.id.total);
		DeleteButton = (ImageButton) findViewById(R.id.Delete);
		PreListButton.setOnClickListener(mOnActionBarButtonClickListener);
		SelectButton.setOnClickListener(mOnActionBarButtonClickListener);
		DeselectButton.setOnClickListener(mOnActionBarButtonClickListener);
		DeleteButton.setOnClickListener(mOnActionBarButtonClickListener);

		mArrayList = new ArrayList<HashMap<String, Object>>();
		badge = new BadgeView(this, MenuLayout);
		badge.setBadgeBackgroundColor(Color.parseColor("#7c0c2e"));
		mFavorisModel = new FavorisModel(this);
		mCartModel = new CartModel(this);
		// An empty local table means nothing is stored yet, so the server is queried with the
		// customer id; otherwise the stored rows are read without the network.
		mFavorisModel.open();
		mFavorisCursor = mFavorisModel.getAllItems();
		if (mFavorisCursor.getCount() == 0) {
			new FavorisTask()
					.execute(Config.IPMO_FAVORIS_URL + "&customer=" + AccountUtils.GetUserId(this));
		} else {
			new LoadTask().execute();
		}

		// The clicked position indexes mArrayList directly, which matches only while the adapter
		// was built from that same list.
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String ProductId = (String) mArrayList.get(position).get("id_product");
				Intent intent = new Intent();
				intent.putExtra("id", ProductId);
				intent.setClass(FavorisActivity.this, FavorisDetailActivity.class);
				startActivityForResult(intent, FAVORIS_ADD_PRODUCT);
			}
		});

		// The total and badge count come from AccountUtils for the stored pre-list id. They are
		// computed here right away, independently of the list loading in the background.
		TotalPrice.setText(AccountUtils.TotalPrice(this, AccountUtils.GetPreListId(this)) + "€");
		badge.setText(AccountUtils.Total(this, AccountUtils.GetPreListId(this)));
		badge.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private final View.OnClickListener mOnActionBarButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			HashMap<String, Object> BO;
			switch (v.getId()) {
			case R.id.Home:
				NavUtils.navigateUpFromSameTask(FavorisActivity.this);
				break;
			case R.id.refresh:
				Refresh();
				break;
			// Marks every row and swaps the select button for the deselect one;
			// notifyDataSetChanged redraws from the same maps.
			case R.id.SelectAll:
				for (int j = 0; j < mArrayList.size(); j++) {
					BO = mArrayList.get(j);
					BO.put("checked", true);
				}
				mFavorisAdapter.notifyDataSetChanged();
				SelectButton.setVisibility(View.GONE);
				DeselectButton.setVisibility(View.VISIBLE);
				break;
			// Mirror of select-all: clears every flag and brings the select button back.
			case R.id.DeselectAll:
				for (int j = 0; j < mArrayList.size(); j++) {
					BO = mArrayList.get(j);
					BO.put("checked", false);
				}
				mFavorisAdapter.notifyDataSetChanged();
				SelectButton.setVisibility(View.VISIBLE);
				DeselectButton.setVisibility(View.GONE);
				break;
			// Collects the ids of checked rows; for example, with rows "4" and "9" checked IDS
			// becomes "&ids[]=4&ids[]=9". When nothing is checked, no dialog is shown and no
			// request is sent.
			case R.id.Delete:
				IDS = "";
				for (int j = 0; j < mArrayList.size(); j++) {
					BO = mArrayList.get(j);
					// The cast needs "checked" to be present in every row, which each of the three
					// loaders sets to false.
					if((Boolean)BO.get("checked"))
					{
						IDS += "&ids[]="+(String)BO.get("id_favorite_product");
					}
				}
				Log.v("Data",IDS);
				if(IDS.length()>0)
				{
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(FavorisActivity.this);
				alertDialogBuilder.setMessage("Souhaitez-vous réellement supprimer ce(s) favori(s) ?").setCancelable(false)
						.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								// The suffix is appended after the customer id, so the server
								// receives one request listing all chosen favourites.
								new DeleteTask()
										.execute(Config.IPMO_DELETE_FAVORIS_URL + "&customer=" + AccountUtils.GetUserId(FavorisActivity.this)+IDS);
							}
						}).setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});

				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
				}
				break;
			// Opens the product list of the stored pre-list only when an id is stored; an empty id
			// shows an error dialog instead.
			case R.id.prelist:
				if (TextUtils.isEmpty(AccountUtils.GetPreListId(FavorisActivity.this))) {
					AccountUtils.showIpmoErreurDialog(FavorisActivity.this, "", "Aucune liste selectionnée");
				} else {
					Intent intent = new Intent();
					intent.putExtra("name", AccountUtils.GetPreListName(FavorisActivity.this));
					intent.putExtra("id", AccountUtils.GetPreListId(FavorisActivity.this));
					intent.setClass(FavorisActivity.this, PreListProducts.class);
					startActivity(intent);
				}
				break;
			default:
				break;
			}
		}
	};

	public void back(View view) {
		finish();
	}

	/**
	 * Empties the local favourites table before fetching, so FavorisTask's inserts don't pile onto
	 * old rows. If the fetch then fails the table stays empty, and the next onCreate goes back to
	 * the server.
	 */
	private void Refresh() {
		mFavorisModel.open();
		mFavorisModel.deleteData();
		new FavorisTask().execute(Config.IPMO_FAVORIS_URL + "&customer=" + AccountUtils.GetUserId(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// For request code 0 with a "PreListAdded" product id, this checks whether the product is
		// already in the cart for the current pre-list to pick add or update;
		// ManipulateProductTask then works on the row at "ItemPosition", which defaults to 0.
		if (resultCode == RESULT_OK && requestCode == 0) {
			if (data.hasExtra("PreListAdded")) {
				mCartModel.open();
				Cursor c = mCartModel.getProduct(data.getStringExtra("PreListAdded"),
						AccountUtils.GetPreListId(FavorisActivity.this));
				if (c.getCount() > 0) {
					FavorisCaseNumber = FAVORIS_UPDATE_PRODUCT;
				} else {
					FavorisCaseNumber = FAVORIS_ADD_PRODUCT;
				}

				mCartModel.close();
				Log.v("ActivityResult", "oh yes i did it");
				new ManipulateProductTask(data.getStringExtra("PreListAdded"), data.getIntExtra("ItemPosition", 0))
						.execute();
			}
		}
		// FAVORIS_ADD_PRODUCT is the request code the row click uses. A changed quantity is
		// reloaded from the local table, and the total and badge are recomputed.
		if (resultCode == RESULT_OK && requestCode == FAVORIS_ADD_PRODUCT) {
			if (data.hasExtra("QuantityChanged")) {
				mFavorisModel.open();
				new LoadTask().execute();
				TotalPrice.setText(AccountUtils.TotalPrice(this, AccountUtils.GetPreListId(this)) + "€");
				badge.setText(AccountUtils.Total(this, AccountUtils.GetPreListId(this)));
				badge.show();
			}
		}
	}

	/**
	 * Sends the delete request and reads the reply's "valide" value. On 1 it empties the local
	 * table and fetches from the server again; on 0 it shows a not-deleted dialog; a reply that
	 * isn't a JSON object shows a connection dialog.
	 */
	private class DeleteTask extends AsyncTask<String, Void, Void> {

		/**
		 * Stays 0 when parsing fails, but mErreur takes priority in onPostExecute. Values other
		 * than 0 and 1 show nothing.
		 */
		int Valide = 0;
		/**
		 * A flag of this task alone, separate from the activity's mErreur that FavorisTask uses.
		 */
		boolean mErreur = false;

		@Override
		protected void onPreExecute() {
			mProgressDialog.show();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			if (!mErreur) {
				if (Valide == 1) {
					new FavorisTask().execute(Config.IPMO_FAVORIS_URL + "&customer=" + AccountUtils.GetUserId(FavorisActivity.this));
				}
				if (Valide == 0) {
					AccountUtils.showIpmoErreurDialog(FavorisActivity.this, "", "L'article n'est pas supprimée de votre favoris.");
				}
			} else {
				AccountUtils.showIpmoErreurDialog(FavorisActivity.this, "", "Probléme de connexion au serveur.");
			}
		}

		@Override
		protected Void doInBackground(String... params) {
			String ServerResponce = ConnectivityUtils.readFromUrl(params[0], null);
			Log.v("Inscription data", ServerResponce);
			try {
				JSONObject json = new JSONObject(ServerResponce);
				Valide = Integer.parseInt(json.getString("valide"));
				if (Valide == 1) {
					// The table is emptied before the follow-up FavorisTask, so it is rebuilt
					// solely from the server's list after the deletion.
					mArrayList = new ArrayList<HashMap<String, Object>>();
					mFavorisModel.open();
					mFavorisModel.deleteData();
				}
			} catch (JSONException e) {
				mErreur = true;
				e.printStackTrace();
			} finally {
				mFavorisModel.close();
			}
			return null;
		}

	}

	/**
	 * Fetches the favourites as a JSON array, writes each element into the local table and builds
	 * a row for it. Rows collect in mRows and replace mArrayList only on success, so a failed
	 * fetch leaves the previous list on screen.
	 */
	private class FavorisTask extends AsyncTask<String, Void, Void> {
		private ArrayList<HashMap<String, Object>> mRows;

		@Override
		protected void onPreExecute() {
			// Reset on each run because mErreur is an activity field that a previous run may have
			// set.
			mErreur = false;
			mProgressDialog.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			mRows = new ArrayList<HashMap<String, Object>>();
			ServerResponce = ConnectivityUtils.readFromUrl(params[0], null);
			Log.v("Inscription data", ServerResponce);
			mFavorisModel.open();
			mCartModel.open();
			try {
				JSONArray FavorisArray = new JSONArray(ServerResponce);
				for (int i = 0; i < FavorisArray.length(); i++) {
					JSONObject FavorisObject = FavorisArray.getJSONObject(i);
					String Product_id = FavorisObject.getString("id_product");
					// Every element must carry all of these keys. A missing key throws
					// JSONException, which ends the loop, sets mErreur and discards mRows, while
					// elements already inserted stay in the table.
					mFavorisModel.insertItem(FavorisObject.getString("id_favorite_product"), Product_id,
							FavorisObject.getString("qty"), FavorisObject.getString("image"),
							FavorisObject.getString("largeImage"), FavorisObject.getString("titre"),
							FavorisObject.getString("description"), FavorisObject.getString("sous_titre"),
							FavorisObject.getString("prix_promotion"), FavorisObject.getString("prix_orig"));
					map = new HashMap<String, Object>();
					mCartModel.open();
					// The cart is looked up per product for the current pre-list; a non-empty
					// result marks the row as added and copies its wishlist id and cart quantity.
					mCartCursor = mCartModel.getProduct(Product_id,
							AccountUtils.GetPreListId(FavorisActivity.this));
					if (mCartCursor.getCount() > 0) {
						map.put("isAdded", true);
						map.put("id_wishlist",
								mCartCursor.getString(mCartCursor.getColumnIndex("id_wishlist")));
						map.put("product_qty", mCartCursor.getString(mCartCursor.getColumnIndex("qty")));
					} else {
						map.put("isAdded", false);
					}
					map.put("id_favorite_product", FavorisObject.getString("id_favorite_product"));
					map.put("qty", FavorisObject.getString("qty"));
					map.put("id_product", FavorisObject.getString("id_product"));
					map.put("image", FavorisObject.getString("image"));
					map.put("titre", FavorisObject.getString("titre"));
					map.put("sous_titre", FavorisObject.getString("sous_titre"));
					map.put("prix_promotion", FavorisObject.getString("prix_promotion"));
					map.put("prix_orig", FavorisObject.getString("prix_orig"));
					map.put("largeImage", FavorisObject.getString("largeImage"));
					// Rows always start unchecked, so any selection is lost when the list is
					// loaded again.
					map.put("checked", false);
					mRows.add(map);
				}
			} catch (JSONException e) {
				mErreur = true;
				e.printStackTrace();
			} finally {
				mFavorisModel.close();
				mCartModel.close();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			if (mErreur) {
				Toast.makeText(FavorisActivity.this, "Probl?me de connexion au serveur", Toast.LENGTH_SHORT)
						.show();
			} else {
				// The adapter is rebuilt on the new list, so later clicks and checks index the
				// same rows the user sees.
				mArrayList = mRows;
				mFavorisAdapter = new FavorisAdapter(FavorisActivity.this, mArrayList, true);
				mPullRefreshListView.setAdapter(mFavorisAdapter);
			}
		}

	}

	/**
	 * Rebuilds the rows from the local favourites table with the same keys and cart lookup as
	 * FavorisTask, without the network. Any exception is only printed, and whatever rows were
	 * built before it are shown.
	 */
	private class LoadTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			mProgressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The reference is replaced before the loop; the new rows reach the screen only once
			// onPostExecute builds an adapter on them.
			mArrayList = new ArrayList<HashMap<String, Object>>();
			mFavorisModel.open();
			mFavorisCursor = mFavorisModel.getAllItems();
			try {

				// On an empty cursor isAfterLast is already true after moveToFirst, so an empty
				// table gives an empty list.
				mFavorisCursor.moveToFirst();
				while (!mFavorisCursor.isAfterLast()) {
					map = new HashMap<String, Object>();
					String Product_id = mFavorisCursor.getString(mFavorisCursor.getColumnIndex("id_product"));

					mCartModel.open();
					mCartCursor = mCartModel.getProduct(Product_id, AccountUtils.GetPreListId(FavorisActivity.this));
					if (mCartCursor.getCount() > 0) {
						map.put("isAdded", true);
						map.put("id_wishlist",
								mCartCursor.getString(mCartCursor.getColumnIndex("id_wishlist")));
						map.put("product_qty", mCartCursor.getString(mCartCursor.getColumnIndex("qty")));
					} else {
						map.put("isAdded", false);
					}
					map.put("id_favorite_product",
							mFavorisCursor.getString(mFavorisCursor.getColumnIndex("id_favorite_product")));
					map.put("qty", mFavorisCursor.getString(mFavorisCursor.getColumnIndex("qty")));
					map.put("id_product", mFavorisCursor.getString(mFavorisCursor.getColumnIndex("id_product")));
					map.put("image", mFavorisCursor.getString(mFavorisCursor.getColumnIndex("image")));
					map.put("titre", mFavorisCursor.getString(mFavorisCursor.getColumnIndex("titre")));
					map.put("sous_titre",
							mFavorisCursor.getString(mFavorisCursor.getColumnIndex("sous_titre")));
					map.put("prix_promotion",
							mFavorisCursor.getString(mFavorisCursor.getColumnIndex("prix_promotion")));
					map.put("prix_orig", mFavorisCursor.getString(mFavorisCursor.getColumnIndex("prix_orig")));
					map.put("largeImage",
							mFavorisCursor.getString(mFavorisCursor.getColumnIndex("largeImage")));
					map.put("checked", false);
					mArrayList.add(map);
					mFavorisCursor.moveToNext();
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mFavorisModel.close();
				mCartModel.close();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			mFavorisAdapter = new FavorisAdapter(FavorisActivity.this, mArrayList, true);
			mPullRefreshListView.setAdapter(mFavorisAdapter);
		}

	}

	/**
	 * Applies one product's addition to the current pre-list, then rebuilds every row from the
	 * local table with fresh cart flags and refreshes the list, total and badge.
	 */
	private class ManipulateProductTask extends AsyncTask<Void, Void, Void> {
		String Product_id;
		int mPosition;

		public ManipulateProductTask(String product_id, int Position) {
			Product_id = product_id;
			mPosition = Position;
		}

		@Override
		protected Void doInBackground(Void... params) {
			mCartModel.open();
			mFavorisModel.open();
			mFavorisCursor = mFavorisModel.getAllItems();
			// Only FAVORIS_ADD_PRODUCT inserts. FAVORIS_UPDATE_PRODUCT means the product is already in
			// the cart for this pre-list, so it is left as is rather than added twice.
			switch (FavorisCaseNumber) {
			case FAVORIS_ADD_PRODUCT:
				// Inserts with quantity "1" and the price, title and subtitle of the row at
				// mPosition, so mPosition must be a valid index into the current list.
				mCartModel.insertProduct(AccountUtils.GetPreListId(FavorisActivity.this), Product_id, "1",
						(String) mArrayList.get(mPosition).get("prix_promotion"),
						(String) mArrayList.get(mPosition).get("titre"),
						(String) mArrayList.get(mPosition).get("sous_titre"));
				break;
			default:
				;
			}

			// Rows are rebuilt after the insert so the added product's row now reads "isAdded"
			// true with its cart quantity.
			mArrayList = new ArrayList<HashMap<String, Object>>();
			mFavorisCursor.moveToFirst();
			while (!mFavorisCursor.isAfterLast()) {
				map = new HashMap<String, Object>();
				String Product_id = mFavorisCursor.getString(mFavorisCursor.getColumnIndex("id_product"));
				mCartCursor = mCartModel.getProduct(Product_id,
						AccountUtils.GetPreListId(FavorisActivity.this));
				if (mCartCursor.getCount() > 0) {
					map.put("isAdded", true);
					map.put("id_wishlist",
							mCartCursor.getString(mCartCursor.getColumnIndex("id_wishlist")));
					map.put("product_qty", mCartCursor.getString(mCartCursor.getColumnIndex("qty")));
				} else {
					map.put("isAdded", false);
				}
				map.put("id_favorite_product",
						mFavorisCursor.getString(mFavorisCursor.getColumnIndex("id_favorite_product")));
				map.put("qty", mFavorisCursor.getString(mFavorisCursor.getColumnIndex("qty")));
				map.put("id_product", mFavorisCursor.getString(mFavorisCursor.getColumnIndex("id_product")));
				map.put("image", mFavorisCursor.getString(mFavorisCursor.getColumnIndex("image")));
				map.put("titre", mFavorisCursor.getString(mFavorisCursor.getColumnIndex("titre")));
				map.put("sous_titre", mFavorisCursor.getString(mFavorisCursor.getColumnIndex("sous_titre")));
				map.put("prix_promotion",
						mFavorisCursor.getString(mFavorisCursor.getColumnIndex("prix_promotion")));
				map.put("prix_orig", mFavorisCursor.getString(mFavorisCursor.getColumnIndex("prix_orig")));
				map.put("largeImage", mFavorisCursor.getString(mFavorisCursor.getColumnIndex("largeImage")));
				map.put("checked", false);
				mArrayList.add(map);
				mFavorisCursor.moveToNext();
			}
			// The adapter is built here and attached to the list in onPostExecute.
			mFavorisAdapter = new FavorisAdapter(FavorisActivity.this, mArrayList, true);
			mCartModel.close();
			mFavorisModel.close();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The total and badge are recomputed after the insert so they include the product just
			// added.
			mPullRefreshListView.setAdapter(mFavorisAdapter);
			TotalPrice.setText(AccountUtils.TotalPrice(FavorisActivity.this,
					AccountUtils.GetPreListId(FavorisActivity.this)) + "€");
			badge.setText(
					AccountUtils.Total(FavorisActivity.this, AccountUtils.GetPreListId(FavorisActivity.this)));
			badge.show();
			super.onPostExecute(result);
		}
	}

}
