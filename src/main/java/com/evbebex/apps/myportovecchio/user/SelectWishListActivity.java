/*
 * Lets the user pick one of their saved wish lists and confirm the choice to the caller. On create
 * it opens PreListModel. When the local table is empty, LoadingTask downloads the user's lists,
 * inserts each one into the table and builds the rows; otherwise the rows are read straight from
 * the cursor. Each row is a map with name and id_wishlist, plus a checked flag when the id equals
 * the pre-list id stored through AccountUtils. The footer opens AddWishListActivity, and when it
 * returns with PreListAdded, LoadingFromDataBaseTask rebuilds the rows from the table. finish()
 * returns the product id and position only once a pre-list id is stored, and before that the
 * validate button shows a prompt instead of finishing.
 */
package com.evbebex.apps.myportovecchio.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;

import com.evbebex.apps.myportovecchio.Adapters.SelectWishListAdapter;
import com.evbebex.apps.myportovecchio.DataBase.PreListModel;
import com.evbebex.apps.myportovecchio.R;
import com.evbebex.apps.myportovecchio.Utils.AccountUtils;
import com.evbebex.apps.myportovecchio.Utils.Config;
import com.evbebex.apps.myportovecchio.Utils.ConnectivityUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectWishListActivity extends Activity {


	private ListView mListView;
	/**
	 * The rows behind the adapter. LoadingFromDataBaseTask swaps in a new list, and an adapter
	 * built earlier keeps the old one, which is why every load also builds a fresh adapter.
	 */
	public ArrayList<HashMap<String, Object>> mArrayList;
	private SelectWishListAdapter mWishListAdapter;
	private ProgressDialog mProgressDialog;
	private View HeaderView,FooterView;
	private ImageButton ValidateButton;
	long mInsertPreList;
	private PreListModel mPreListModel;
	private Cursor mCursor;
	private String ServerResponce;
	/**
	 * Scratch map for the row currently being built, shared by the on-create read and both tasks.
	 */
	private HashMap<String, Object> map; 
	/**
	 * Request code for AddWishListActivity, checked in onActivityResult.
	 */
	private static final int REQUEST_CODE=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.activity_select_wishlist);
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage("Chargement en cours..."); 
		mListView=(ListView) findViewById(R.id.list);
		ValidateButton=(ImageButton)findViewById(R.id.prelist);
		// Header and footer are added before any setAdapter call, which older ListView versions
		// require.
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		HeaderView=((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.wishlist_header,null, false);
		FooterView=((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.wishlist_footer,null, false);
		mListView.addHeaderView(HeaderView);
		mListView.addFooterView(FooterView);
		// The footer works as an "add list" row whose result comes back in onActivityResult.
		FooterView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent1=new Intent();
				intent1.setClass(SelectWishListActivity.this, AddWishListActivity.class);
				startActivityForResult(intent1, REQUEST_CODE);
			}
		});

		ValidateButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The choice is judged by the stored pre-list id, not by the ListView's checked
				// position.
				if(TextUtils.isEmpty(AccountUtils.GetPreListId(SelectWishListActivity.this))){
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							SelectWishListActivity.this);
					alertDialogBuilder
					.setMessage("Vous devez choisir une liste avant de valider")
					.setCancelable(false)
					.setPositiveButton("OK",new DialogInterface.OnClickListener() { 
						public void onClick(DialogInterface dialog,int id) {
							dialog.dismiss();

						}
					});

					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show(); 

				}else{

					finish();
					
				}


			}
		});



		mArrayList=new ArrayList<HashMap<String,Object>>();

		mWishListAdapter=new SelectWishListAdapter(SelectWishListActivity.this, mArrayList,true,false);

		// The model is opened before the query, and each branch closes it after reading: the
		// finally below, or LoadingTask when the table is empty.
		mPreListModel=new PreListModel(this);

		mPreListModel.open();

		mCursor=mPreListModel.getAllWishLists();
		
			
		// An empty local table is the only trigger for the network fetch; once any list is cached,
		// later visits read the table alone.
		if(mCursor.getCount()==0){
			new LoadingTask().execute(Config.IPMO_PRELIST_LIST_URL+"&customer="+AccountUtils.GetUserId(SelectWishListActivity.this));
		}else{
			
			try {
				mCursor.moveToFirst();
				
				while(mCursor.isAfterLast()==false){
					// Columns are taken by position: getColumnIndex(getColumnName(n)) resolves
					// back to n, so column 1 is read as the list id and column 2 as the name, and
					// reordering the query's columns would swap them.
					String WhishList_id=mCursor.getString(mCursor.getColumnIndex(mCursor.getColumnName(1)));

					map=new HashMap<String, Object>();
					map.put("name", mCursor.getString(mCursor.getColumnIndex(mCursor.getColumnName(2))));
					map.put("id_wishlist", WhishList_id);
					// Only the matching row gets "checked"; every other row simply lacks the key
					// rather than holding false.
					if(WhishList_id.equals(AccountUtils.GetPreListId(this))){
						map.put("checked", true);
					}
					mArrayList.add(map);
					mCursor.moveToNext();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				mPreListModel.close();
				// Runs even after an exception, so rows read before a failure still appear.
				mWishListAdapter=new SelectWishListAdapter(SelectWishListActivity.this, mArrayList,true,false);
				mListView.setAdapter(mWishListAdapter);
			}
		}

		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});

		Log.v("message in Intent is", ""+getIntent().getIntExtra("position", 0));
	}

	/**
	 * Goes through the overridden finish(), so a result is still set when a pre-list id is stored.
	 */
	public void ShutDown(View v){
		finish();
	}

	/**
	 * Expects a JSON array of objects with id_wishlist and name, inserting each into the table and
	 * adding a row in the same order. A JSONException stops the loop, keeping the inserts and rows
	 * made so far.
	 */
	private class LoadingTask extends AsyncTask<String, Void, Void>{

		@Override
		protected void onPreExecute() {
			mProgressDialog.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			ServerResponce=ConnectivityUtils.readFromUrl(params[0], null);
			Log.v("Inscription data", ServerResponce);
			try {
				
				JSONArray WishListArray=new JSONArray(ServerResponce);				
				
				for(int i=0;i<WishListArray.length();i++){
					JSONObject WishListObject=WishListArray.getJSONObject(i);					

					// The insert comes before the row is built, so the cached table holds every
					// list the screen shows.
					mInsertPreList=mPreListModel.insertItem(WishListObject.getString("id_wishlist"), WishListObject.getString("name"));
					
					String WhishList_id=WishListObject.getString("id_wishlist");
					map=new HashMap<String, Object>();
					map.put("name", WishListObject.getString("name"));
					map.put("id_wishlist", WishListObject.getString("id_wishlist"));
					if(WhishList_id.equals(AccountUtils.GetPreListId(SelectWishListActivity.this))){
						map.put("checked", true);
					}
					mArrayList.add(map);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}finally{
				
				mWishListAdapter=new SelectWishListAdapter(SelectWishListActivity.this, mArrayList,true,false);
				// Closes the model that onCreate opened for this fetch.
				mPreListModel.close();
			}
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			mProgressDialog.dismiss();
			// Attached on the main thread after the background work has built the adapter.
			mListView.setAdapter(mWishListAdapter);
			super.onPostExecute(result);
		}


	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only RESULT_OK is handled, and the PreListAdded extra marks that the add screen created
		// a list.
		switch (resultCode) {
		case RESULT_OK:
			if(requestCode==REQUEST_CODE && data.hasExtra("PreListAdded")){
				Log.v("ActivityResult", "oh yes i did it");
				// Reloads rows from the local table, not from the server.
				new LoadingFromDataBaseTask().execute();
			}
			break;

		default:
			break;
		}

	}
	@Override
	public void finish() {

		// With no stored pre-list id no result is set, so the caller receives the default
		// RESULT_CANCELED.
		if(!TextUtils.isEmpty(AccountUtils.GetPreListId(this))){
			Intent data=new Intent();
			// Echoes the caller's "id_product" extra as PreListAdded and its "position" extra,
			// defaulting to 0, as ItemPosition.
			data.putExtra("PreListAdded", getIntent().getStringExtra("id_product"));
			data.putExtra("ItemPosition", getIntent().getIntExtra("position", 0));
			setResult(RESULT_OK,data);
		}
		
		super.finish();
	}



	/**
	 * Reopens the model, reads every row into a new list with the same checked rule, then closes
	 * the model and builds a new adapter that onPostExecute attaches.
	 */
	private class LoadingFromDataBaseTask extends AsyncTask<Void, Void, Void>{


		@Override
		protected Void doInBackground(Void... params) {
			// A new list rather than clear(), so the adapter still attached keeps its own data
			// until onPostExecute replaces it.
			mArrayList=new ArrayList<HashMap<String,Object>>();
			mPreListModel.open();
			mCursor=mPreListModel.getAllWishLists();
			try {
				mCursor.moveToFirst();
				while(mCursor.isAfterLast()==false){
					map=new HashMap<String, Object>();
					map.put("name", mCursor.getString(mCursor.getColumnIndex(mCursor.getColumnName(2))));
					map.put("id_wishlist", mCursor.getString(mCursor.getColumnIndex(mCursor.getColumnName(1))));

					String WhishList_id=mCursor.getString(mCursor.getColumnIndex(mCursor.getColumnName(1)));
					if(WhishList_id.equals(AccountUtils.GetPreListId(SelectWishListActivity.this))){
						map.put("checked", true);
					}
					mArrayList.add(map);
					mCursor.moveToNext();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				mPreListModel.close();
				mWishListAdapter=new SelectWishListAdapter(SelectWishListActivity.this, mArrayList,true,false);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mListView.setAdapter(mWishListAdapter);
			super.onPostExecute(result);
		}

	}



}
