/*
 * Screen for naming a new list that is kept only in the local database. Either the validate or the
 * hide button sends a non-empty name to createList. createList asks PreListModel whether a list
 * with that name already exists and either shows an alert or starts LoadingTask. LoadingTask
 * inserts the list, records it as the current list through AccountUtils and navigates up. The
 * delete button and back() simply finish the screen, while Home navigates up; PreListModel is
 * opened and closed around each use.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

import com.evbebex.apps.myportovecchio.DataBase.PreListModel;
import com.evbebex.apps.myportovecchio.R;
import com.evbebex.apps.myportovecchio.Utils.AccountUtils;
import com.evbebex.apps.rsk.widget.TitleBar;

public class AddWishListActivity extends Activity {

	private TitleBar mTitleBar;
	private ProgressDialog mProgressDialog;
	private EditText mEditText;
	/**
	 * HidingButton does the same as the validate button, but first dismisses the soft keyboard.
	 */
	private ImageButton mAddButton,mDeleteButton,HidingButton;
	private String ServerResponce;
	InputMethodManager imm;
	int Valide = 0;
	private PreListModel mPreListModel;
	long mInsertPreList;
	/**
	 * Holds the name lookup that createList uses to detect a duplicate list.
	 */
	private Cursor mCursor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_wishlist_activity);
		mTitleBar = new TitleBar(this);
		mTitleBar.showTitleBar(true);
		mTitleBar.setDefinationText("Nouvelle Liste");
		mTitleBar.mBtnHome
				.setOnClickListener(mOnActionBarButtonClickListener);
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage("Veuillez patienter s'il vous plait ");
		mEditText = (EditText)findViewById(R.id.editText1);
		mAddButton = (ImageButton) findViewById(R.id.valider);
		mDeleteButton = (ImageButton) findViewById(R.id.delete);
		HidingButton = (ImageButton) findViewById(R.id.hide);
		imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		mAddButton.setOnClickListener(mOnActionBarButtonClickListener); 
		mDeleteButton.setOnClickListener(mOnActionBarButtonClickListener); 
		HidingButton.setOnClickListener(mOnActionBarButtonClickListener); 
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
				AddWishListActivity.this.finish();
				break;
				
			case R.id.valider:
				Log.i("mypalomb", mEditText.getText().toString());
				// An empty name creates nothing; the field is only made focusable again.
				if (mEditText.getText().toString().length()>0){
					createList();
				}
				else
				{
					mEditText.setFocusable(true);
				}
				break;
				
				
			case R.id.hide:
				if (mEditText.getText().toString().length()>0){
					// The keyboard is hidden before createList so that the duplicate alert or the
					// progress dialog is not covered by it.
					imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);;
					createList();
				}
				else
				{
					mEditText.setFocusable(true);
				}
				break;
				
				
				
			case R.id.Home:
				NavUtils.navigateUpFromSameTask(AddWishListActivity.this);
				break;
			
			}
		}
	};
	
	/**
	 * Rejects a name that already exists locally; otherwise it hands the insert to LoadingTask.
	 */
	private void createList ()
	{
		mPreListModel.open();
		// Looks up lists whose name equals the typed text; any returned row counts as a duplicate.
		mCursor = mPreListModel.getWishList(mEditText.getText().toString());
		if (mCursor.getCount() >0 )
		{
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AddWishListActivity.this);
			
			alertDialogBuilder.setMessage("cette liste existe déjà")
									.setCancelable(true)
									.setPositiveButton("OK",new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int id) {
											dialog.dismiss();
										}
									});
				
			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();
			// show it
			alertDialog.show();
	
		}
		else
		{
			// LoadingTask opens the model again inside doInBackground, separately from the close
			// call that follows here.
			new LoadingTask().execute();		
		}
		mPreListModel.close();
	}
	
	/**
	 * Shows a non-cancelable alert whose only action is an Ok button that dismisses it.
	 */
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
	
	/**
	 * Inserts the typed list off the UI thread while a blocking progress dialog is shown; the
	 * String parameters passed to execute are not read.
	 */
	private class LoadingTask extends AsyncTask<String, Void, Void> {
		
		/**
		 * Nothing in this task sets mErreur to true, so onPostExecute goes to the navigate-up
		 * branch after the insert.
		 */
		Boolean mErreur = false;
		
		@Override
		protected void onPreExecute() {
			mProgressDialog.show();
		}
		
		@Override
		protected Void doInBackground(String... params) {
		
			mPreListModel.open();
			// The typed name is stored as both the list id and the list name, because this screen
			// gets no id from a server.
			mInsertPreList = mPreListModel.insertItem(mEditText.getText().toString(), mEditText.getText().toString());
			// The same text becomes the current list id and name in AccountUtils, so screens
			// reading the current list see this new one.
			AccountUtils
					.setPreListId(AddWishListActivity.this, mEditText.getText().toString());
			AccountUtils
					.setPreListName(AddWishListActivity.this, mEditText.getText().toString());
			mPreListModel.close();

			return null;
		}
	
		@Override
		protected void onPostExecute(Void result) {
			// The progress dialog is dismissed before navigating, so it is not left attached to a
			// finished activity.
			mProgressDialog.dismiss();
			if (!mErreur)
			{
				NavUtils.navigateUpFromSameTask(AddWishListActivity.this);
			}
				else {
					showIpmoErreurDialog("", "Problème de connexion au serveur");
				}
				super.onPostExecute(result);
		}
	}
	
	
	/**
	 * A RESULT_OK intent with the PreListAdded extra is returned only when Valide equals 1;
	 * otherwise the caller receives the default result.
	 */
	@Override
	public void finish() {
		// Prepare data intent 
		if (Valide == 1) {
			Intent data = new Intent();
			data.putExtra("PreListAdded", Valide);
			setResult(RESULT_OK, data);
		}
		super.finish();
	}
	
	
}
