/*
 * Lists promotions from the local ModelPromo table, or from the server when that table is empty.
 * onCreate opens the model and reads all rows. LoadTask turns the cached rows into maps, while
 * PromotionTask downloads a JSON array, stores each entry in the model and builds the same maps.
 * Both tasks replace mArrayList and close the cursor and the model when done; LoadTask always
 * calls PopulateList afterwards, and PromotionTask does so unless parsing failed. Tapping a row
 * passes its id_product to PromoDetails, and the refresh button clears the table and downloads
 * again.
 */
package com.evbebex.apps.myportovecchio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evbebex.apps.myportovecchio.Adapters.PromoAdapter;
import com.evbebex.apps.myportovecchio.DataBase.ModelPromo;
import com.evbebex.apps.myportovecchio.Utils.AccountUtils;
import com.evbebex.apps.myportovecchio.Utils.Config;
import com.evbebex.apps.myportovecchio.Utils.ConnectivityUtils;
import com.evbebex.apps.rsk.widget.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VPromoActivity extends Activity {
	private ListView mPullRefreshListView;
	private TitleBar mTitleBar;
	/**
	 * One map per promotion with the keys id_product, qty, temps_restant, image, titre,
	 * sous_titre, prix_promotion, prix_orig and largeImage; a map's index matches its row
	 * position, which the click listener relies on.
	 */
	private ArrayList<HashMap<String, Object>> mArrayList;
	private ProgressDialog mProgressDialog;
	private HashMap<String, Object> map;
	private TextView mEmptyText;
	private Cursor mCursor;

	private ModelPromo mModelPromo;
	private PromoAdapter mPromoAdapter;

	private String ServerResponce;
	private boolean mErreur;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_visitor_promo);

		mTitleBar = new TitleBar(this);
		mTitleBar.showTitleBar(true);
		mTitleBar.showRefreshButton(true);
		mTitleBar.setDefinationText("Promotions");

		mTitleBar.mBtnHome.setOnClickListener(mOnActionBarButtonClickListener);
		mTitleBar.mBtnRefresh
		.setOnClickListener(mOnActionBarButtonClickListener);

		// Shown for each download and dismissed when it ends; it cannot be cancelled, so the
		// screen waits until the request returns.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage("Veuillez patienter s'il vous plait ");

		mPullRefreshListView = (ListView) findViewById(R.id.list);

		mEmptyText = (TextView) findViewById(R.id.empty);

		mModelPromo = new ModelPromo(this);

		mModelPromo.open();

		mCursor = mModelPromo.getAllItems();

		// An empty cache triggers a download; otherwise the stored rows are shown without any
		// request.
		if (mCursor.getCount() == 0) {
			new PromotionTask().execute(Config.IPMO_PROMOTIONS_URL);
		} else {
			new LoadTask().execute();
		}

		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Both tasks store String values, so the cast holds; PromoDetails receives the id
				// under the key "id".
				String ProductId = (String) mArrayList.get(position).get("id_product");
				Intent registerIntent = new Intent();
				registerIntent.putExtra("id", ProductId);
				registerIntent.setClass(VPromoActivity.this, PromoDetails.class);
				startActivity(registerIntent);

			}
		});
	}

	public void back(View view) {
		finish();
	}

	private View.OnClickListener mOnActionBarButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.Home:
				finish();
				break;
			case R.id.refresh:
				Refresh();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Builds a new adapter over the current mArrayList each time, so the list shows what the last
	 * finished task produced.
	 */
	private void PopulateList() {

		mPromoAdapter = new PromoAdapter(VPromoActivity.this, mArrayList);
		mPullRefreshListView.setAdapter(mPromoAdapter);
		mPromoAdapter.notifyDataSetChanged();

		if (mArrayList.size() == 0) {
			mEmptyText.setVisibility(View.VISIBLE);
		}
	}

	private void Refresh() {
		// The previous task closed the model in its finally block, so it must be reopened before
		// deleteData and the new download, which closes it again.
		mModelPromo.open();
		mModelPromo.deleteData();
		new PromotionTask().execute(Config.IPMO_PROMOTIONS_URL);
	}

	private class PromotionTask extends AsyncTask<String, Void, Void> {
		boolean mErreur = false;

		@Override
		protected void onPreExecute() {
			mProgressDialog.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			// A new list is made for each download; entries parsed before a failure stay in it,
			// but only the error dialog is shown.
			mArrayList = new ArrayList<HashMap<String, Object>>();
			ServerResponce = ConnectivityUtils.readFromUrl(params[0], null);
			Log.v("Inscription data", ServerResponce);
			try {
				// Each element must carry every key stored below. A missing one makes getString
				// throw, which flags the whole fetch as an error and shows the dialog instead of a
				// partial list. Each promo is kept in ModelPromo, where PromoDetails reads it.
				JSONArray PromoArray = new JSONArray(ServerResponce);
				for (int i = 0; i < PromoArray.length(); i++) {
					JSONObject PromoObject = PromoArray.getJSONObject(i);
					mModelPromo.insertItem(PromoObject.getString("id_product"),
							PromoObject.getString("qty"), PromoObject.getString("temps_restant"),
							PromoObject.getString("image"), PromoObject.getString("largeImage"),
							PromoObject.getString("titre"), PromoObject.getString("description"),
							PromoObject.getString("sous_titre"), PromoObject.getString("prix_promotion"),
							PromoObject.getString("prix_orig"), PromoObject.getString("phone"),
							PromoObject.getString("number_stars"), PromoObject.getString("website"),
							PromoObject.getString("email"), PromoObject.getString("latitude"),
							PromoObject.getString("longitude"));

					map = new HashMap<String, Object>();
					map.put("id_product", PromoObject.getString("id_product"));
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
					mArrayList.add(map);
				}

			} catch (JSONException e) {
				mErreur = true;
				e.printStackTrace();
			} finally {
				// Runs on success and on failure alike, closing the cursor from onCreate and the
				// model connection.
				mCursor.close();
				mModelPromo.close();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Dismissed before either outcome, so the dialog closes whether the list or the error
			// is shown.
			mProgressDialog.dismiss();
			if (!mErreur) {
				PopulateList();
			} else {
				AccountUtils.showIpmoErreurDialog(VPromoActivity.this, "",
						"Probl\u00e9me de connexion au serveur.");
			}
			super.onPostExecute(result);
		}
	}

	private class LoadTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			mArrayList = new ArrayList<HashMap<String, Object>>();
			try {
				// Walks the cursor from the first row until past the last; with zero rows
				// isAfterLast is true at once and the list stays empty.
				mCursor.moveToFirst();
				while (!mCursor.isAfterLast()) {
					map = new HashMap<String, Object>();
					map.put("id_product", mCursor.getString(mCursor
							.getColumnIndex("id_product")));
					map.put("qty",
							mCursor.getString(mCursor.getColumnIndex("qty")));
					map.put("temps_restant", mCursor.getString(mCursor
							.getColumnIndex("temps_restant")));
					map.put("image", mCursor.getString(mCursor
							.getColumnIndex("image")));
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
					mArrayList.add(map);
					mCursor.moveToNext();
				}
			} catch (Exception e) {
				e.printStackTrace();

			} finally {
				mCursor.close();
				mModelPromo.close();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			PopulateList();
		}
	}
}
