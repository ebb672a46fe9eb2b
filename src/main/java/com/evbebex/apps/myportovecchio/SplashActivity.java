/*
 * Shows a splash screen and then opens a menu screen. With no network, it opens UserMenuActivity
 * straight away when promotions are cached, and otherwise asks the user to open Wi-Fi settings.
 * With a network, SplashTask waits SplashTime and then fetches a JSON object. If its "img" field
 * parses, the image is shown and a second thread waits SplashTime again before opening
 * UserMenuActivity; on a parse failure, the cached promotion count picks the next screen.
 */
package com.evbebex.apps.myportovecchio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.androidquery.AQuery;
import com.evbebex.apps.myportovecchio.DataBase.ModelPromo;
import com.evbebex.apps.myportovecchio.Utils.Config;
import com.evbebex.apps.myportovecchio.Utils.ConnectivityUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {
	protected int SplashTime = 4000; // time to display the splash screen in milliseconds


	/**
	 * Created only after a successful fetch; it holds the second SplashTime pause so the fetched
	 * image stays on screen before the menu opens.
	 */
	private Thread SplashT; // Thread to display the activity

	/**
	 * Cached promotion rows, read once in onCreate; their count decides the offline path and the
	 * target after a failed fetch.
	 */
	private Cursor mCursor;
	private ModelPromo mModelPromo;

	AQuery aq;

	private String ImageUrl;
	String ServerResponce;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		aq = new AQuery(this);
		mModelPromo = new ModelPromo(this);
		mModelPromo.open();
		mCursor = mModelPromo.getAllItems();

		if (!ConnectivityUtils.isConnectedToNetwork(SplashActivity.this)) {
			if (mCursor.getCount()==0) {
				showNoNetworkDialog("La connexion au r\u00c8seau n'est pas disponible");
			} else {
				finish();
				Intent registerIntent = new Intent();
				registerIntent.setClass(SplashActivity.this,
						UserMenuActivity.class);
				startActivity(registerIntent);
			}

		} else {
			if (ConnectivityUtils.isConnectedToNetwork(SplashActivity.this)) {
				new SplashTask().execute(Config.IPMO_RANDOM_PUB_URL);
			}
		}


		mModelPromo.close();
	}

	/**
	 * The dialog cannot be cancelled, so Ok is the only way out: it closes the splash and opens
	 * the system Wi-Fi settings.
	 */
	void showNoNetworkDialog(String Message) {
		// set title
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("");
		// set dialog message
		alertDialogBuilder
				.setMessage(Message)
				.setCancelable(false)
				.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								SplashActivity.this.finish();
								startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
							}
						});
		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();

	}

	private class SplashTask extends AsyncTask<String, Void, Void> {

		Boolean mErreur = false;

		@Override
		protected Void doInBackground(String... params) {
			try {
				// wait must hold the monitor of the object it is called on, or it throws
				// IllegalMonitorStateException; nothing notifies this object, so the call is a
				// timed pause of SplashTime (4000 ms) before the request.
				synchronized (this) {

					wait(SplashTime); // delay
				}
			} catch (InterruptedException ex) {
			}
			ServerResponce = ConnectivityUtils.readFromUrl(params[0], null);

			Log.v("Inscription data", ServerResponce);
			JSONObject ResponceObject;
			try {
				ResponceObject = new JSONObject(ServerResponce);
				// getString throws JSONException when "img" is absent, so a missing key takes the
				// same error path as an unparsable body.
				ImageUrl = ResponceObject.getString("img");
			} catch (JSONException e) {
				mErreur = true;
				e.printStackTrace();
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (!mErreur) {

				// AQuery loads the image into imageView and shows progressBar1 while it loads; the
				// two true flags turn on its memory and file caches.
				aq.id(R.id.imageView).progress(R.id.progressBar1)
				.image(ImageUrl, true, true);

				SplashT = new Thread() {
					@Override
					public void run() {
						try {
							synchronized (this) {

								// Wait given period of time
								wait(SplashTime);
							}

						} catch (InterruptedException ex) {

						}

						finally {
							// Because this is in finally, the menu still opens if the wait is
							// interrupted. Counting both pauses, the splash lasts at least 8000 ms
							// plus the request time.
							finish();

							// Run next activity
							Intent registerIntent = new Intent();
							registerIntent.setClass(SplashActivity.this,
									UserMenuActivity.class);
							startActivity(registerIntent);

						}
					}
				};
				SplashT.start();
			}
			else if (mErreur) {
				// When the response cannot be parsed, the target depends on cached promotions.
				// With none it goes to UserMenuActivity, and with some it goes to VisitorActivity.
				if (mCursor.getCount()==0) {
					if (!isFinishing()) {
						finish();
				        Intent registerIntent = new Intent();
						registerIntent.setClass(SplashActivity.this, UserMenuActivity.class);
				        startActivity(registerIntent);
					}
				} else {
					finish();
			        Intent registerIntent = new Intent();
					registerIntent.setClass(SplashActivity.this, VisitorActivity.class);
			        startActivity(registerIntent);
				}

			}	
		}
	}

}
