/*
 * Shows the signed-in customer's order history in a list and lets the user open, select, deselect
 * and delete orders. In onCreate the cached order rows from HistoriqueModel decide the path: an
 * empty cache starts HistoriqueTask, which downloads the orders, stores them in the cache and
 * shows them, while a filled cache starts LoadTask, which only reads the cursor. The fields
 * mArrayList, mAdapter, map and mErreur are shared by these tasks and the click listener. The
 * refresh button and a successful DeleteTask both clear the cache and run HistoriqueTask again.
 * Tapping a row opens HistoriqueDetailActivity for that order.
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
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.evbebex.apps.myportovecchio.Adapters.HistoriqueAdapter;
import com.evbebex.apps.myportovecchio.DataBase.HistoriqueModel;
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

public class HistoriqueActivity extends Activity {
	private TitleBar mTitleBar;
	private HistoriqueAdapter mAdapter;
	private ProgressDialog mProgressDialog;
	private HistoriqueModel mHistoriqueModel;
	private Cursor mCursor;
	/**
	 * Rows behind the list. Each map holds id_order, title, date_upd, prix_total and a Boolean
	 * "checked" that the select, deselect and delete buttons read and write in place.
	 */
	private ArrayList<HashMap<String, Object>> mArrayList;
	private HashMap<String, Object> map;
	private String ServerResponce;
	private boolean mErreur;
	private ListView mPullRefreshListView;
	/**
	 * Query suffix built by the delete button and read later, when the user confirms in the dialog
	 * callback.
	 */
	private String IDS = "";
	private ImageButton SelectButton,DeselectButton,DeleteButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_historique);
		mTitleBar = new TitleBar(this);
		mTitleBar.showTitleBar(true);
		mTitleBar.showRefreshButton(true);
		mTitleBar.setDefinationText("Historique");
		mTitleBar.mBtnHome.setOnClickListener(mOnActionBarButtonClickListener);
		mTitleBar
				.mBtnRefresh.setOnClickListener(mOnActionBarButtonClickListener);

		SelectButton = (ImageButton)   findViewById(R.id.SelectAll);
		DeselectButton = (ImageButton) findViewById(R.id.DeselectAll);
		DeleteButton = (ImageButton)   findViewById(R.id.Delete);
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage("Veuillez patienter s'il vous plait ");
		mHistoriqueModel = new HistoriqueModel(this);
		mPullRefreshListView = (ListView) findViewById(R.id.list);
		mArrayList = new ArrayList<HashMap<String, Object>>();
		mAdapter = new HistoriqueAdapter(this, mArrayList);
		mHistoriqueModel.open();
		// The model opened just above stays open until LoadTask closes it, or until HistoriqueTask
		// reopens and closes it.
		mCursor = mHistoriqueModel.getItems();

		SelectButton.setOnClickListener(mOnActionBarButtonClickListener);
		DeselectButton.setOnClickListener(mOnActionBarButtonClickListener);
       	DeleteButton.setOnClickListener(mOnActionBarButtonClickListener);
		
		// An empty cache means nothing was stored for this customer yet, so the orders come from
		// the server. Otherwise the cached rows are read without any network call.
		if (mCursor.getCount() == 0) {
			 new HistoriqueTask().execute(Config.IPMO_ORDERS_URL
			 + "&customer=" + AccountUtils.GetUserId(this));
		} else {
			new LoadTask().execute();
		}

		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {

				// position indexes mArrayList, which the tasks swap in together with the adapter
				// that the list currently shows.
				String OrderId = (String) mArrayList.get(position).get("id_order");
				Intent intent = new Intent();
				intent.putExtra("id", OrderId);
				// The detail screen shows this string as its heading. For example, title
				// "Commande" and date_upd "2020-05-01" give "Commande   2020-05-01", with three
				// spaces between them.
				intent.putExtra("name", (String) mArrayList.get(position).get(
						"title")
						+ "   "
						+ (String) mArrayList.get(position).get("date_upd"));
				intent.setClass(HistoriqueActivity.this,
						HistoriqueDetailActivity.class);
				startActivity(intent);
			}
		});

	}

	public void back(View vw) {
		finish();
	}

	/**
	 * One listener serves the title bar and the three selection buttons and dispatches on the view
	 * id.
	 */
	private View.OnClickListener mOnActionBarButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.refresh:
				Refresh();
				break;

			case R.id.Home:
				NavUtils.navigateUpFromSameTask(HistoriqueActivity.this);
				break;
			
			case R.id.SelectAll:
				//select all objects
				for (int i = 0; i < mArrayList.size(); i++) {
					HashMap<String, Object> BO = mArrayList.get(i);
					BO.put("checked", true);
				}
				// The maps were changed in place, so the adapter is only told to redraw. The
				// visibility swap below then offers the opposite action.
				mAdapter.notifyDataSetChanged();
				SelectButton.setVisibility(View.GONE);
				DeselectButton.setVisibility(View.VISIBLE);

				break;
	            case R.id.DeselectAll:
				//deselect all objects
				for (int i = 0; i < mArrayList.size(); i++) {
					HashMap<String, Object> BO = mArrayList.get(i);
					BO.put("checked", false);
				}
				mAdapter.notifyDataSetChanged();
	          	SelectButton.setVisibility(View.VISIBLE);
				DeselectButton.setVisibility(View.GONE);
				
				break;
	       case R.id.Delete:
				//delete the checked orders
				IDS = "";
				for (int i = 0; i < mArrayList.size(); i++) {
					HashMap<String, Object> BO = mArrayList.get(i);
					if ((Boolean)BO.get("checked")) {
						  // Every row is created with "checked" set to false, so the cast never
						  // sees null. For example, checked orders 12 and 15 give
						  // "&ids[]=12&ids[]=15".
						  IDS += "&ids[]="+(String)BO.get("id_order");
					}
				}
				Log.v("Data",IDS);
				// With nothing checked the suffix stays empty, and no dialog or request follows.
				if(IDS.length()>0){		
				//alert
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						HistoriqueActivity.this);
				alertDialogBuilder.setMessage("Souhaitez-vous r\u00e9ellement supprimer cette(s) commande(s) ?")
						.setCancelable(false).setPositiveButton("Ok",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.dismiss();
										// The customer id and the collected ids are appended to
										// the delete URL only when Ok is pressed.
										new DeleteTask().execute(Config.IPMO_DELETE_ORDER_URL+"&customer="+AccountUtils.GetUserId(HistoriqueActivity.this)
														+ IDS);
									}
								})
						.setNegativeButton("Annuler",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.dismiss();
									}
								});

				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
				}


				break;
		
			default:
				break;

			}
		}
	};

	/**
	 * The cached orders are deleted first, so after the new download the cache holds only the
	 * server's current answer.
	 */
	private void Refresh() {
		mHistoriqueModel.open();
		mHistoriqueModel.deleteOrder();
		new HistoriqueTask().execute(Config.IPMO_ORDERS_URL + "&customer="
				+ AccountUtils.GetUserId(this));
	}

	private class HistoriqueTask extends AsyncTask<String, Void, Void> {
		private ArrayList<HashMap<String, Object>> mRows;

		@Override
		protected void onPreExecute() {
			// The flag is shared with the activity and is reset before each fetch, so an earlier
			// failure is not reported again.
			mErreur = false;
			mProgressDialog.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			// A fresh list on each fetch, so rows are never appended to the previous result. It
			// replaces mArrayList only once the whole answer is read.
			mRows = new ArrayList<HashMap<String, Object>>();
			mHistoriqueModel.open();
			ServerResponce = ConnectivityUtils.readFromUrl(params[0], null);

			Log.v("Favoris data", ServerResponce);
			try {
				JSONArray HistoriqueArray = new JSONArray(ServerResponce);
				for (int i = 0; i < HistoriqueArray.length(); i++) {
					JSONObject HistoriqueObject = HistoriqueArray
							.getJSONObject(i);
					map = new HashMap<String, Object>();
					// Each order is written to the cache with seven fields, but only four of them,
					// plus the checked flag, go into the displayed row.
					mHistoriqueModel.insertItem(
							HistoriqueObject.getString("id_order"),
							HistoriqueObject.getString("title"),
							HistoriqueObject.getString("date_upd"),
							HistoriqueObject
									.getString("total_paid_tax_incl"),
							HistoriqueObject.getString("nb_products"),
							HistoriqueObject.getString("order_state"),
							HistoriqueObject.getString("prix_total"));
					map.put("id_order",
							HistoriqueObject.getString("id_order"));
					map.put("title", HistoriqueObject.getString("title"));
					map.put("date_upd", HistoriqueObject.getString("date_upd"));
					map.put("prix_total",
							HistoriqueObject.getString("prix_total"));
					map.put("checked", false);
					mRows.add(map);

				}
			} catch (JSONException e) {

				// On a parse error or a missing key mRows is discarded, and the list keeps showing
				// its previous rows.
				mErreur = true;

				e.printStackTrace();

			}finally
			{
				// Runs on success and on failure, so the model opened above is always closed
				// again.
				mHistoriqueModel.close();
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			if(mErreur)
			{
				Toast.makeText(HistoriqueActivity.this, "Probl?me de connexion au serveur", Toast.LENGTH_SHORT).show();
			}
			else
			{
				// The list and the adapter are replaced together, so click positions and checked
				// flags refer to the rows now shown.
				mArrayList = mRows;
				mAdapter = new HistoriqueAdapter(HistoriqueActivity.this, mArrayList);
				mPullRefreshListView.setAdapter(mAdapter);
			}
		}

	}

	private class LoadTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			mProgressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// This reads the cursor taken in onCreate, one map per row, with every row unchecked.
			mArrayList = new ArrayList<HashMap<String, Object>>();
			try{
				mCursor.moveToFirst();
				while (!mCursor.isAfterLast()) {
					map = new HashMap<String, Object>();
					map.put("id_order", mCursor.getString(mCursor.getColumnIndex("id_order")));
					map.put("title",mCursor.getString(mCursor.getColumnIndex("title")));
					map.put("date_upd",mCursor.getString(mCursor.getColumnIndex("date_upd")));
					map.put("prix_total",mCursor.getString(mCursor.getColumnIndex("prix_total")));
					map.put("checked", false);
					mArrayList.add(map);
					mCursor.moveToNext();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally{
				// The adapter is built here on the background thread, even when reading failed
				// partway, and is attached on the UI thread in onPostExecute.
				mHistoriqueModel.close();
				mAdapter = new HistoriqueAdapter(HistoriqueActivity.this,
						mArrayList);
			}
			return null;
			
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			mPullRefreshListView.setAdapter(mAdapter);
		}

	}

	private class DeleteTask extends AsyncTask<String, Void, Void> {
		/**
		 * Value of "valide" in the server reply. Only 1 and 0 lead to a visible outcome.
		 */
		int Valide = 0;
		/**
		 * This flag belongs to this task and is separate from the activity's mErreur.
		 */
		boolean mErreur = false;

		@Override
		protected void onPreExecute() {
			mProgressDialog.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			String ServerResponce = ConnectivityUtils.readFromUrl(params[0],
					null);
			Log.v("Inscription data", ServerResponce);

			try {
				JSONObject getResponse = new JSONObject(ServerResponce);
				Valide = getResponse.getInt("valide");
				// Only a confirmed deletion clears the cache, which forces the next fetch to
				// reload everything.
				if (Valide == 1) {
					mHistoriqueModel.open();
					mHistoriqueModel.deleteOrder();
				}
			} catch (JSONException e) {
				mErreur = true;
				e.printStackTrace();
				return null;
			}finally
			{
			 mHistoriqueModel.close();
			}

			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			// On a confirmed deletion the orders are reloaded from the server. On a refused
			// deletion, or on a reply that cannot be parsed, an error dialog is shown.
			if (!mErreur) {
				if (Valide == 1)
					new HistoriqueTask().execute(Config.IPMO_ORDERS_URL+ "&customer="+ AccountUtils.GetUserId(HistoriqueActivity.this));
				if (Valide == 0)
					AccountUtils.showIpmoErreurDialog(HistoriqueActivity.this, "","La commande n'est pas supprim\u00e9e de votre Historique.");
			} else {
				AccountUtils.showIpmoErreurDialog(HistoriqueActivity.this, "","Probl\u00e9me de connexion au serveur.");
			}
		}
	}

}
