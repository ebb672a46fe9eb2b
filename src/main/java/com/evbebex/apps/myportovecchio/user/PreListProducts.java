/*
 * Shows the products stored in one pre-list, whose id and name arrive as the intent extras "id"
 * and "name", and lets the user check rows, delete the checked ones, or go on to SendingCommand.
 * LoadingTask reads that list's rows through CartModel on a background thread, turns each row into
 * a HashMap with a "checked" flag and builds the adapter, then on the UI thread attaches it. The
 * select, deselect and delete handlers all work on that same mArrayList. DeleteTask removes the
 * checked products from the database and then starts a new LoadingTask, so the screen is rebuilt
 * from storage rather than edited in place.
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
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evbebex.apps.myportovecchio.Adapters.PreListProductsAdapter;
import com.evbebex.apps.myportovecchio.DataBase.CartModel;
import com.evbebex.apps.myportovecchio.R;
import com.evbebex.apps.myportovecchio.Utils.AccountUtils;
import com.evbebex.apps.rsk.widget.TitleBar;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.ArrayList;
import java.util.HashMap;

public class PreListProducts extends Activity {

	private TitleBar mTitleBar;
	private ProgressDialog mProgressDialog;
	private ListView mListView;
	private LinearLayout MenuLayout,PreListButton;
	private ImageButton SelectButton,DeselectButton,DeleteButton;
	/**
	 * Each map holds the keys quantity, product_quantity, id_product, name, description,
	 * prix_promotion and checked; each LoadingTask run replaces the whole list and builds a new
	 * adapter around it.
	 */
	private ArrayList<HashMap<String, Object>> mArrayList;
	public static TextView mPriceTotal;
	private TextView mEmptyText;
	private PreListProductsAdapter mAdapter;
	private HashMap<String, Object> map ;
	/**
	 * Rebuilt on each Delete click with one "&ids[]=<id>" per checked product, e.g. products 4 and
	 * 9 give "&ids[]=4&ids[]=9"; here only its length decides whether the confirmation dialog
	 * appears.
	 */
	private String IDS = "";
	private CartModel mCartModel;
	/**
	 * Assigned by LoadingTask; its row count drives both the empty-text display and the check
	 * before opening SendingCommand.
	 */
	private Cursor mCartCursor;
    public static BadgeView badge;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prelist_product);
		mTitleBar = new TitleBar(this);
		mTitleBar.showTitleBar(true);
		mTitleBar.setDefinationText(getIntent().getStringExtra("name"));
		mTitleBar.mBtnHome.setOnClickListener(mOnActionBarButtonClickListener);
		
		mProgressDialog = new ProgressDialog(this);
		// With cancel disabled, the back key cannot dismiss the dialog while a load is running.
		mProgressDialog.setCancelable(false);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage("Veuillez patienter s'il vous plait ");
		mListView = (ListView)findViewById(R.id.list);
		MenuLayout = (LinearLayout)findViewById(R.id.menu);
		// PreListProductsAdapter refreshes these after every quantity change and delete.
		mPriceTotal = (TextView)findViewById(R.id.total);
		badge = new BadgeView(this, MenuLayout);
		badge.setBadgeBackgroundColor(Color.parseColor("#7c0c2e"));
		mPriceTotal.setText(AccountUtils.TotalPrice(this, getIntent().getStringExtra("id")) + "\u20ac");
		badge.setText(AccountUtils.Total(this, getIntent().getStringExtra("id")));
		badge.show();
		PreListButton = (LinearLayout)findViewById(R.id.prelist); 
		SelectButton = (ImageButton)findViewById(R.id.SelectAll); 
		DeselectButton = (ImageButton)findViewById(R.id.DeselectAll); 
		DeleteButton = (ImageButton)findViewById(R.id.Delete); 
		mEmptyText = (TextView)findViewById(R.id.empty); 
		PreListButton.setOnClickListener(mOnActionBarButtonClickListener);
		
		SelectButton.setOnClickListener(mOnActionBarButtonClickListener);
		DeselectButton.setOnClickListener(mOnActionBarButtonClickListener);
		DeleteButton.setOnClickListener(mOnActionBarButtonClickListener);

		mCartModel = new CartModel(this);

		// The load is asynchronous, and the click handlers rely on mArrayList, mAdapter and
		// mCartCursor having been set by it.
		new LoadingTask().execute();// init Data
	}
	
	public void back(View v) {
		finish();
	}


	
	/**
	 * Shared by the home, prelist, select-all, deselect-all and delete views, and it dispatches on
	 * the clicked view's id.
	 */
	private View.OnClickListener mOnActionBarButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.SelectAll:
				for (int j = 0; j < mArrayList.size(); j++) {
					HashMap<String, Object> BO = mArrayList.get(j);
					BO.put("checked", true);
				}
				// Makes the list redraw from the updated maps, since only the flags changed and
				// not the list itself.
				mAdapter.notifyDataSetChanged();
				// Swaps the two buttons so that only the opposite action is offered.
				SelectButton.setVisibility(View.GONE);
				DeselectButton.setVisibility(View.VISIBLE);
				break;
			case R.id.DeselectAll:
				
				for (int j = 0; j < mArrayList.size(); j++) {
					HashMap<String, Object> BO = mArrayList.get(j);
					BO.put("checked", false);
				}
				mAdapter.notifyDataSetChanged();
				SelectButton.setVisibility(View.VISIBLE);
				DeselectButton.setVisibility(View.GONE);
				break;
			case R.id.Delete:
				
				IDS = "";
				for (int j = 0; j < mArrayList.size(); j++) {
					HashMap<String, Object> BO = mArrayList.get(j);

					// The cast and unboxing hold because LoadingTask gives every row a Boolean
					// "checked" value.
					if ((Boolean) BO.get("checked")) {
						IDS += "&ids[]=" + (String) BO.get("id_product");
					}
				}
				Log.v("Data",IDS);
				// With nothing checked, IDS stays empty and no dialog or delete happens.
				if(IDS.length() > 0){
					
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PreListProducts.this);
					 
					// set dialog message
					alertDialogBuilder
						.setMessage("Souhaitez-vous vraiment supprimer ce(s) produit(s) ?")
						.setCancelable(false)
						.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								dialog.dismiss();
								// DeleteTask reads the "checked" flags again when it runs, so it
								// deletes exactly the rows still checked at that moment.
								new DeleteTask().execute();
							}
						  })
						.setNegativeButton("Annuler",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								// if this button is clicked, just close
								// the dialog box and do nothing
								dialog.dismiss();
							}
						});
		 
						// create alert dialog
						AlertDialog alertDialog = alertDialogBuilder.create();
		 
						// show it
						alertDialog.show();
					
				}
				break;
			case R.id.prelist:
				
				// Uses the cursor from the last load; with zero rows an alert is shown instead of
				// opening SendingCommand.
				if(mCartCursor.getCount() != 0){
					Intent intent = new Intent();
					intent.putExtra("name", getIntent().getStringExtra("name"));
					intent.putExtra("id", getIntent().getStringExtra("id"));
					intent.setClass(PreListProducts.this, SendingCommand.class);
					startActivity(intent);
				}else{
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PreListProducts.this);
					 
					// set dialog message
					alertDialogBuilder
						.setMessage("Liste est vide")
						.setCancelable(false)
						.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								dialog.dismiss();
							}
						  });
						
						// create alert dialog
						AlertDialog alertDialog = alertDialogBuilder.create();
		 
						// show it
						alertDialog.show();
				}
				break;
				
			case R.id.Home:
				NavUtils.navigateUpFromSameTask(PreListProducts.this);
				break;
			default:
				break;
			}
		}
	};
	
	
	/**
	 * Deletes every checked product for this pre-list id within a single open/close of CartModel,
	 * then reloads.
	 */
	private class DeleteTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the UI thread after the deletes, so the reload sees the database without the
			// removed rows.
			new LoadingTask().execute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			mCartModel.open();
			for (int j = 0; j < mArrayList.size(); j++) {
				HashMap<String, Object> BO = mArrayList.get(j);
	
				if ((Boolean) BO.get("checked")) {
					mCartModel.deleteProduct((String) BO.get("id_product"), getIntent().getStringExtra("id"));
				}
			}
			mCartModel.close();
			return null;
		}
	}
	
	private class LoadingTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			mProgressDialog.show();
		}

		@Override
		protected void onPostExecute(Void result) {
			mProgressDialog.dismiss();
			// Attached here rather than in doInBackground because views may only be touched on the
			// UI thread.
			mListView.setAdapter(mAdapter);
			// The empty text is only ever made visible here and is never hidden again.
			if(mCartCursor.getCount() == 0){
				mEmptyText.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			mArrayList = new ArrayList<HashMap<String, Object>>();
			mCartModel.open();
			mCartCursor = mCartModel.getPreListProducts(getIntent().getStringExtra("id"));
			// Any exception while reading ends the loop, but the rows read so far are kept because
			// the adapter is still built in finally.
			try {
				mCartCursor.moveToFirst();
				while (!mCartCursor.isAfterLast()) {

					map = new HashMap<String, Object>();
					map.put("quantity", mCartCursor.getString(mCartCursor
							.getColumnIndex("qty")));
					// A fixed value, not read from the cursor.
					map.put("product_quantity", "100");
					map.put("id_product", mCartCursor.getString(mCartCursor
							.getColumnIndex("id_product")));
					map.put("name", mCartCursor.getString(mCartCursor
							.getColumnIndex("titre")));
					map.put("description", mCartCursor.getString(mCartCursor
							.getColumnIndex("sous_titre")));
					map.put("prix_promotion", mCartCursor.getString(mCartCursor
							.getColumnIndex("price")));
					// Every row starts unchecked after a load, so selections do not survive a
					// delete and reload.
					map.put("checked", false);

					mArrayList.add(map);
					mCartCursor.moveToNext();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mAdapter = new PreListProductsAdapter(PreListProducts.this,
						mArrayList);
				mCartModel.close();
			}

			return null;
		}
	}
}
