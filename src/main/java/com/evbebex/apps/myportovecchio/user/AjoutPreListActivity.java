/*
 * Creates a pre-list on the server and mirrors it locally. On validate, LoadingTask calls the add
 * URL with the user id and the URL-encoded name. If the JSON reply has valide 1, the task fetches
 * the user's lists, takes the last element as the new list, inserts it into PreListModel and marks
 * it current in AccountUtils. The outcome is shown in an alert. After a success, finish returns
 * RESULT_OK carrying the id_product and position extras that the caller supplied.
 */
package com.evbebex.apps.myportovecchio.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.evbebex.apps.myportovecchio.DataBase.PreListModel;
import com.evbebex.apps.myportovecchio.R;
import com.evbebex.apps.myportovecchio.Utils.AccountUtils;
import com.evbebex.apps.myportovecchio.Utils.Config;
import com.evbebex.apps.myportovecchio.Utils.ConnectivityUtils;
import com.evbebex.apps.rsk.widget.TitleBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AjoutPreListActivity extends Activity {
	private TitleBar mTitleBar;
	private ProgressDialog mProgressDialog;
	private EditText mEditText;
	private ImageButton mAddButton,mDeleteButton;
	private String ServerResponce;
	/**
	 * Written by LoadingTask on its background thread and then read by onPostExecute and finish: 1
	 * means the server accepted the list, 0 means it refused it.
	 */
	int Valide = 0;
	private PreListModel mPreListModel;
	long mInsertPreList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_wishlist_activity);
		mTitleBar = new TitleBar(this);
		mTitleBar.showTitleBar(true);
		mTitleBar.setDefinationText("Nouvelle Pre-Liste");
		mTitleBar.mBtnHome
				.setOnClickListener(mOnActionBarButtonClickListener);
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage("Veuillez patienter s'il vous plait ");
		mEditText = (EditText)findViewById(R.id.editText1);
		mAddButton = (ImageButton) findViewById(R.id.valider);
		mDeleteButton = (ImageButton) findViewById(R.id.delete);
		mAddButton.setOnClickListener(mOnActionBarButtonClickListener); 
		mDeleteButton.setOnClickListener(mOnActionBarButtonClickListener); 
		mPreListModel = new PreListModel(this);
	}

	public void back(View v) {
		finish();
	}
	
	private View.OnClickListener mOnActionBarButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			case R.id.delete:
				AjoutPreListActivity.this.finish();
				break;
				
			case R.id.valider:
				// An empty name sends no request; it only makes the field focusable again.
				if (mEditText.getText().toString().length()>0){
				// The customer id and the URL-encoded name are appended to the query string.
				new LoadingTask()
						.execute(Config.IPMO_PRELIST_ADD_URL
								+ "&customer="
								+ AccountUtils
										.GetUserId(AjoutPreListActivity.this)+"&name="+ConnectivityUtils.UrlEncoder(mEditText.getText().toString()));
				}
				else
				{
					mEditText.setFocusable(true);
					
				}
				
				break;
				
			case R.id.Home:
				NavUtils.navigateUpFromSameTask(AjoutPreListActivity.this);
				break;
			
			}
		}
	};
	
	
	void showIpmoErreurDialog(String Title, String Message) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				this);
		alertDialogBuilder.setTitle(Title);
		alertDialogBuilder
				.setMessage(Message)
				.setCancelable(false)
				.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								dialog.dismiss();
							}
						});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	private class LoadingTask extends AsyncTask<String, Void, Void> {
		
		Boolean mErreur = false;
		
		@Override
		protected void onPreExecute() {
			mProgressDialog.show();
		}
		
		@Override
		protected Void doInBackground(String... params) {
			// The raw reply is logged before parsing, so a reply that is not JSON can still be
			// inspected in the log.
			ServerResponce = ConnectivityUtils.readFromUrl(params[0], null);
			Log.v("", ServerResponce);
			try {
				JSONObject ResponceObject = new JSONObject(ServerResponce);
				// A reply missing "valide" throws JSONException and is reported as a connection
				// problem; a value other than 0 or 1 produces no alert at all.
				Valide = ResponceObject.getInt("valide");
				if (Valide == 1 )
				{
					final String NewPreList = ConnectivityUtils.readFromUrl(Config.IPMO_PRELIST_LIST_URL
							+ "&customer="
							+ AccountUtils.GetUserId(AjoutPreListActivity.this), null);
					JSONArray WishListArray = new JSONArray(NewPreList);
					// The last element of the returned array is taken to be the list just added;
					// an empty array gives index -1, getJSONObject throws, and the error branch
					// runs.
					JSONObject WishListObject = WishListArray.getJSONObject(WishListArray.length()-1);
					mPreListModel.open();
					// The server's id_wishlist becomes the local id, unlike AddWishListActivity,
					// which reuses the typed name as the id.
					mInsertPreList = mPreListModel.insertItem(WishListObject.getString("id_wishlist"), WishListObject.getString("name"));
					AccountUtils.setPreListId(AjoutPreListActivity.this, WishListObject.getString("id_wishlist"));
					AccountUtils.setPreListName(AjoutPreListActivity.this, WishListObject.getString("name"));
					mPreListModel.close();
				}
				
			} catch (JSONException e) {
				// Any parse failure in either reply ends up as the "Problème de connexion au
				// serveur" alert.
				mErreur = true;
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mProgressDialog.dismiss();
			// The success and refusal messages are shown only when both replies parsed; a parse
			// error takes the else branch instead.
			if (!mErreur)
			{
			if (Valide==1){
				showIpmoErreurDialog("", "La list est ajoutée.");
				}
			if (Valide==0)
				{
				showIpmoErreurDialog("", "Echec d'ajout de PreList.");
				}
			
			}
				else {
					showIpmoErreurDialog("", "Problème de connexion au serveur");
				}
				super.onPostExecute(result);
		}
	}
	
	
	/**
	 * The extras returned are the caller's own id_product and position (position defaults to 0),
	 * not the id of the new list.
	 */
	@Override
	public void finish() {
		// Prepare data intent 
		if (Valide == 1) {
			Intent data = new Intent();
			data.putExtra("PreListAdded", getIntent().getStringExtra("id_product"));
			data.putExtra("ItemPosition", getIntent().getIntExtra("position",0));
			setResult(RESULT_OK, data);
		}
		super.finish();
	}
	
	
}
