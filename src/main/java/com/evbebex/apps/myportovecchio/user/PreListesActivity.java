/*
 * Lists the user's pre-lists from the local PreListModel table, marks the one whose id equals
 * AccountUtils.GetPreListId as checked, and opens PreListProducts for a tapped row. onCreate reads
 * the table synchronously. When AddWishListActivity returns RESULT_OK with "PreListAdded",
 * LoadingFromDataBaseTask reads the table again on a background thread. Refresh instead clears the
 * table and refills it from the server's JSON list through LoadingTask. Each load replaces both
 * mArrayList and mWishListAdapter before the adapter is attached on the UI thread, and the
 * validate button finishes the screen only once a current pre-list id is stored.
 */
package com.evbebex.apps.myportovecchio.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.evbebex.apps.myportovecchio.Adapters.WishListAdapter;
import com.evbebex.apps.myportovecchio.DataBase.PreListModel;
import com.evbebex.apps.myportovecchio.R;
import com.evbebex.apps.myportovecchio.Utils.AccountUtils;
import com.evbebex.apps.myportovecchio.Utils.Config;
import com.evbebex.apps.myportovecchio.Utils.ConnectivityUtils;
import com.evbebex.apps.rsk.widget.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreListesActivity extends Activity {

	private TitleBar mTitleBar;
	public ArrayList<HashMap<String, Object>> mArrayList;
	private WishListAdapter mWishListAdapter;
	private ListView mListView;
	private ProgressDialog mProgressDialog;
	private PreListModel mPreListModel;
	private Cursor mCursor;
	/**
	 * Set by LoadingTask when the server response cannot be parsed as JSON; it decides between the
	 * error toast and attaching the adapter.
	 */
	private boolean mErreur;
	/**
	 * Holds the raw body of the last server call, which is parsed in LoadingTask.
	 */
	private String ServerResponce;
	private View FooterView;
	private HashMap<String, Object> map;
	/**
	 * Ties the result in onActivityResult back to the AddWishListActivity launch from the footer.
	 */
	private static final int REQUEST_CODE = 0;
	private ImageButton ValidateButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prelist);
		mListView = (ListView) findViewById(R.id.list);
		ValidateButton = (ImageButton) findViewById(R.id.prelist);
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mTitleBar = new TitleBar(this);
		mTitleBar.showTitleBar(true);
		mTitleBar.showDefinitionBar(true);
		mTitleBar.showRefreshButton(false);
		mTitleBar.showHomeButton(true);
		mTitleBar.setDefinationText("Mes Adresses");
		mTitleBar.mBtnHome.setOnClickListener(mOnActionBarButtonClickListener);
		mTitleBar.mBtnRefresh
				.setOnClickListener(mOnActionBarButtonClickListener);
		ValidateButton.setOnClickListener(mOnActionBarButtonClickListener);
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage("Chargement en cours...");

		// Adding footer
		LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null parent and added as a list footer, so it scrolls after the last
		// pre-list row and opens AddWishListActivity for a result.
		FooterView = inflater.inflate(R.layout.wishlist_footer,
				null, false);
		mListView.addFooterView(FooterView);
		FooterView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(PreListesActivity.this,
						AddWishListActivity.class);
				startActivityForResult(intent, REQUEST_CODE);
			}
		});

		mArrayList = new ArrayList<HashMap<String, Object>>();
		mWishListAdapter = new WishListAdapter(this, mArrayList, true, true);

		mPreListModel = new PreListModel(this);
		mPreListModel.open();
		mCursor = mPreListModel.getAllWishLists();
		Log.i("mypalom", "" + mCursor.getCount());
		try {
			mCursor.moveToFirst();
			while (!mCursor.isAfterLast()) {
				// Columns are taken by position, with column 1 as the id and column 2 as the name,
				// so reordering the columns in PreListModel's query changes what lands in each
				// key.
				String WhishList_id = mCursor.getString(mCursor
						.getColumnIndex(mCursor.getColumnName(1)));

				map = new HashMap<String, Object>();
				map.put("name", mCursor.getString(mCursor
						.getColumnIndex(mCursor.getColumnName(2))));
				map.put("id_wishlist", WhishList_id);
				// Only the matching row receives a "checked" key; every other row has no such key
				// at all.
				if (WhishList_id.equals(AccountUtils.GetPreListId(this))) {
					map.put("checked", true);
				}
				mArrayList.add(map);
				mCursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs even after a failed read, so the cursor and model are closed and the rows read
			// so far are still shown.
			mCursor.close();
			mPreListModel.close();
			mWishListAdapter = new WishListAdapter(this, mArrayList, true, true);
			mListView.setAdapter(mWishListAdapter);
		}

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The row is read from the adapter on screen, not from a list a reload may be
				// refilling.
				HashMap<String, Object> row = (HashMap<String, Object>) parent.getItemAtPosition(position);
				String Name = (String) row.get("name");
				Intent intent = new Intent();
				intent.putExtra("name", Name);
				intent.putExtra("id",
						(String) row.get("id_wishlist"));
				intent.setClass(PreListesActivity.this, PreListProducts.class);
				startActivity(intent);

			}

		});

	}

	private View.OnClickListener mOnActionBarButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.prelist:
				
				// TextUtils.isEmpty is true for both null and "", so validation needs a non-empty
				// stored pre-list id.
				if (TextUtils.isEmpty(AccountUtils.GetPreListId(PreListesActivity.this))) {

					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							PreListesActivity.this);

					// set dialog message
					alertDialogBuilder
							.setMessage(
									"Vous devez choisir une liste avant de valider")
							.setCancelable(false)
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.dismiss();
										}
									});

					// create alert dialog
					AlertDialog alertDialog = alertDialogBuilder.create();

					// show it
					alertDialog.show();
				} else {
					// A pre-list is already stored, so validating just closes this screen.
					finish();
				}

				break;

			case R.id.Home:
				NavUtils.navigateUpFromSameTask(PreListesActivity.this);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Opens the model and deletes its rows on the UI thread, then LoadingTask fetches the list for
	 * this customer, e.g. user id 42 gives the list URL followed by "&customer=42". The model is
	 * left open for LoadingTask's inserts, and LoadingTask closes it in finally.
	 */
	private void Refresh() {
		mPreListModel.open();
		mPreListModel.deleteData();

		new LoadingTask().execute(Config.IPMO_PRELIST_LIST_URL + "&customer="
				+ AccountUtils.GetUserId(this));
	}

	public void back(View v) {
		finish();
	}

	/*
	 * Implementing TASK ASYNC
	 */

	private class LoadingTask extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			mProgressDialog.show();
		}

		@Override
		protected void onPostExecute(Void result) {
			mProgressDialog.dismiss();
			// On error, the adapter built in finally from any rows already parsed is not attached,
			// so the list keeps its previous content.
			if (mErreur) {
				Toast.makeText(PreListesActivity.this,
						"Probl?me de connexion au serveur", Toast.LENGTH_SHORT)
						.show();
			} else {
				mListView.setAdapter(mWishListAdapter);
			}

			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(String... params) {

			mArrayList = new ArrayList<HashMap<String, Object>>();
			ServerResponce = ConnectivityUtils.readFromUrl(params[0], null);
			Log.v("Inscription data", ServerResponce);

			try {
				// Expects a JSON array of objects, each with "id_wishlist" and "name". Every
				// object is inserted into the local table before it is added to the list, and a
				// missing key throws JSONException and stops the loop, leaving the earlier rows
				// inserted.
				JSONArray WishListArray = new JSONArray(ServerResponce);
				for (int i = 0; i < WishListArray.length(); i++) {
					JSONObject WishListObject = WishListArray.getJSONObject(i);
					mPreListModel.insertItem(WishListObject
							.getString("id_wishlist"), WishListObject
							.getString("name"));

					String WhishList_id = WishListObject.getString("id_wishlist");
					
					map = new HashMap<String, Object>();
					map.put("name", WishListObject.getString("name"));
					map.put("id_wishlist",
							WishListObject.getString("id_wishlist"));
					// Same rule as in onCreate: only the stored current pre-list gets "checked",
					// and the other rows carry no such key.
					if(WhishList_id.equals(AccountUtils.GetPreListId(PreListesActivity.this))){
						map.put("checked", true);
					}
					mArrayList.add(map);
				}
			} catch (JSONException e) {
				mErreur = true;
				e.printStackTrace();
			} finally {
				mWishListAdapter = new WishListAdapter(PreListesActivity.this,
						mArrayList, true, true);
				mPreListModel.close();
			}

			return null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both the result code and the request code must match; a cancelled add causes no reload.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {

			// Reloads only from the local table, relying on AddWishListActivity having already
			// written the new pre-list there.
			if (data.hasExtra("PreListAdded")) {
				Log.v("ActivityResult", "oh yes i did it");
				new LoadingFromDataBaseTask().execute();
			}
		}
	}

	/*
	 * Implementing TASK ASYNC
	 */

	private class LoadingFromDataBaseTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			mArrayList = new ArrayList<HashMap<String, Object>>();
			mPreListModel.open();
			mCursor = mPreListModel.getAllWishLists();
			try {
				mCursor.moveToFirst();
				while (!mCursor.isAfterLast()) {
					
					final String WhishList_id = mCursor.getString(mCursor
							.getColumnIndex(mCursor.getColumnName(1)));

					map = new HashMap<String, Object>();
					map.put("name", mCursor.getString(mCursor
							.getColumnIndex(mCursor.getColumnName(2))));
					map.put("id_wishlist", mCursor.getString(mCursor
							.getColumnIndex(mCursor.getColumnName(1))));
					if(WhishList_id.equals(AccountUtils.GetPreListId(PreListesActivity.this))){
						map.put("checked", true);
					}
					mArrayList.add(map);
					mCursor.moveToNext();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mCursor.close();
				mPreListModel.close();
				mWishListAdapter = new WishListAdapter(PreListesActivity.this,
						mArrayList, true, true);

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Attached on the UI thread because the adapter was built in doInBackground.
			mListView.setAdapter(mWishListAdapter);
			super.onPostExecute(result);
		}
	}
}
