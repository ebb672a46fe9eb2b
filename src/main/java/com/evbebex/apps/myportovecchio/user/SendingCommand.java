/*
 * Submits the list named by the "id" intent extra as an order, using two server requests in a row.
 * On a "valider" click it reads that list's cart rows through CartModel and joins them into a
 * products string of "id_product,qty" pairs separated by "p". SendingTask sends that string to the
 * add-to-list URL. When its JSON reply has "valide" equal to 1, it starts ValidatioTask with the
 * user's message. When that reply is also 1, the stored list id is removed, ValidationActivity
 * opens with the same "name" and this screen finishes. One shared progress dialog is shown before
 * the first request and dismissed at whichever step ends the chain.
 */
package com.evbebex.apps.myportovecchio.user;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evbebex.apps.myportovecchio.DataBase.CartModel;
import com.evbebex.apps.myportovecchio.R;
import com.evbebex.apps.myportovecchio.Utils.AccountUtils;
import com.evbebex.apps.myportovecchio.Utils.Config;
import com.evbebex.apps.myportovecchio.Utils.ConnectivityUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SendingCommand extends Activity{

	/**
	 * Reassigned on every send click from a freshly opened CartModel; it is only read inside that
	 * click.
	 */
	private Cursor mCartCursor;
	private TextView mTextView;
	private EditText mEditText;
	private CartModel mCartModel;
	/**
	 * Raw reply text, written on the background thread by whichever task ran last and parsed right
	 * after.
	 */
	private String ServerResponce;
	private Button SendButton;
	private ImageButton EraseButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_command);
		mTextView = (TextView) findViewById(R.id.titre);
		// Both intent extras are read throughout: "name" is the title and is passed on to
		// ValidationActivity, and "id" selects the cart rows and is sent as the wishlist parameter
		// in both requests.
		mTextView.setText(getIntent().getStringExtra("name"));
		mEditText = (EditText) findViewById(R.id.editText1);
		SendButton = (Button) findViewById(R.id.valider);
		EraseButton = (ImageButton) findViewById(R.id.delete);
		SendButton.setOnClickListener(mOnActionBarButtonClickListener);
		EraseButton.setOnClickListener(mOnActionBarButtonClickListener);
		mCartModel = new CartModel(this);
	}

	private View.OnClickListener mOnActionBarButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.valider:
				// For example, rows (12,2) and (7,1) build "12,2p7,1p", which is trimmed below to
				// "12,2p7,1".
				String Parametre = "";
				mCartModel.open();
				mCartCursor = mCartModel.getPreListProducts(getIntent().getStringExtra("id"));
				try {
					// With no rows, isAfterLast is already true, so the loop is skipped and the
					// request still goes out with an empty products value.
					mCartCursor.moveToFirst();
					while (!mCartCursor.isAfterLast()) {
							Parametre = Parametre +mCartCursor.getString(mCartCursor.getColumnIndex("id_product"))+","+mCartCursor.getString(mCartCursor.getColumnIndex("qty"))+"p";
						mCartCursor.moveToNext();
					}
				} catch (Exception e) {
					// A failure while reading is only logged, because the finally block still
					// closes the model and sends whatever pairs were collected.
					e.printStackTrace();
				} finally {
					mCartModel.close();
					// Drop the trailing "p" separator, if any
					String products = Parametre.length() > 0 ? Parametre.substring(0, Parametre.length()-1) : Parametre;
					new SendingTask().execute(Config.IPMO_ADD_TOPRELIST_URL+"&customer="+AccountUtils.GetUserId(SendingCommand.this)+"&wishlist="+getIntent().getStringExtra("id")+"&products="+products);
					Log.v("tootal param", Parametre);
				}
				
				if(mEditText.getText().toString().length()==0){
					mEditText.setText("");
				}
				break;
			// Closes the screen without sending anything.
			case R.id.delete:
				finish();
				break;
			}
			
		}
	};
	
	/**
	 * Closes the screen; the View parameter lets it serve as a layout click handler.
	 */
	public void ShutDown(View v){
		finish();
	}
	
	private class SendingTask extends AsyncTask<String, Void, Void> {
		/**
		 * Both fields are set in doInBackground and read in onPostExecute on the UI thread. A
		 * reply that is not JSON, or has no "valide" key, sets mErreur.
		 */
		int valide = 0;
		boolean mErreur = false;
		@Override
		protected void onPreExecute() {
			AccountUtils.ShowDialog(SendingCommand.this);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Only valide == 1 goes on to the order request. Otherwise the dialog is closed here.
			if (!mErreur) {
				if (valide==1) {
					// The free-text message is URL-encoded because it goes into the query string,
					// and customer and wishlist match the first request.
					new ValidatioTask().execute(Config.IPMO_FAVORIS_ORDER_URL+"&customer="+AccountUtils.GetUserId(SendingCommand.this)+
							"&wishlist="+getIntent().getStringExtra("id")+"&msg="+ConnectivityUtils.UrlEncoder(mEditText.getText().toString()));
				} else {
					AccountUtils.DissmissDialog();
				}
			} else {
				AccountUtils.DissmissDialog();
				AccountUtils.showIpmoErreurDialog(SendingCommand.this, "", "Probléme de connexion au serveur.");
			}
		}

		@Override
		protected Void doInBackground(String... urls) {
			ServerResponce = ConnectivityUtils.readFromUrl(urls[0], null);
			try {
				JSONObject jObj = new JSONObject(ServerResponce);
				valide = Integer.parseInt(jObj.getString("valide"));
					
			} catch (JSONException e) {
				mErreur = true;
				e.printStackTrace();
			}
			return null;
		}
	}
	
	private class ValidatioTask extends AsyncTask<String, Void, Void> {
		int valide = 0;
		boolean mErreur = false;

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Dismissed first in every case, which closes the dialog opened in
			// SendingTask.onPreExecute.
			AccountUtils.DissmissDialog();
			if (!mErreur) {
				// Any other valide value leaves the user on this screen with no message.
				if (valide==1) {
					Intent intent1 = new Intent();
			        intent1.setClass(SendingCommand.this,ValidationActivity.class);
			        intent1.putExtra("name", getIntent().getStringExtra("name"));
			        startActivity(intent1);
			        finish();
				}
			} else {
				AccountUtils.showIpmoErreurDialog(SendingCommand.this, "", "Probléme de connexion au serveur.");
			}
		}

		@Override
		protected Void doInBackground(String... urls) {
			ServerResponce = ConnectivityUtils.readFromUrl(urls[0], null);
			try {
				JSONObject jObj = new JSONObject(ServerResponce);
				valide = Integer.parseInt(jObj.getString("valide"));
				// The stored list id is dropped only on success, so a refused order keeps it for
				// another try.
				if(valide == 1){
					AccountUtils.removePreListId(SendingCommand.this);
				}
					
			} catch (JSONException e) {
				mErreur = true;
				e.printStackTrace();
			}
			return null;
		}
	}
}
