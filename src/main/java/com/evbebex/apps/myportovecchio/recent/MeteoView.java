/*
 * Shows a daily weather list fetched from a server URL. onCreate sets up the title bar, the
 * progress dialog and the views, then starts MeteoTask. The task reads the JSON array and parses
 * it into mArrayList on a background thread. onPostExecute then dismisses the dialog, reports an
 * error if one occurred and binds the list through a two-line SimpleAdapter.
 */
package com.evbebex.apps.myportovecchio.recent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.evbebex.apps.myportovecchio.R;
import com.evbebex.apps.myportovecchio.Utils.Config;
import com.evbebex.apps.myportovecchio.Utils.ConnectivityUtils;
import com.evbebex.apps.rsk.widget.TitleBar;

/**
 * The weather forecast, read from the shop server: one row a day with its sky and temperatures.
 */
public class MeteoView extends Activity {
	private ProgressDialog mProgressDialog;
	private String ServerResponce;
	private TitleBar mTitleBar;
	private ListView mListView;
	private TextView mEmptyText;
	/**
	 * Filled in doInBackground and read in onPostExecute, which AsyncTask runs only after the
	 * background step ends.
	 */
	private ArrayList<HashMap<String, String>> mArrayList = new ArrayList<HashMap<String, String>>();
	/**
	 * Set when the response is not a valid array, including the empty string that readFromUrl
	 * returns on a failed request.
	 */
	private boolean mErreur;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_visitor_promo);

		mTitleBar = new TitleBar(this);
		mTitleBar.showTitleBar(true);
		mTitleBar.setDefinationText("Météo");
		mTitleBar.mBtnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mProgressDialog = new ProgressDialog(this);
		// The dialog cannot be cancelled, so the screen stays blocked until the task ends.
		mProgressDialog.setCancelable(false);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage("Veuillez patienter s'il vous plait ");
		mListView = (ListView) findViewById(R.id.list);
		mEmptyText = (TextView) findViewById(R.id.empty);

		new MeteoTask().execute(Config.IPMO_METEO_URL);
	}

	public void back(View v) {
		finish();
	}

	private class MeteoTask extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			mProgressDialog.show();
		}

		@Override
		protected Void doInBackground(String... urls) {
			ServerResponce = ConnectivityUtils.readFromUrl(urls[0], null);
			Log.v("Meteo data", ServerResponce);
			try {
				JSONArray MeteoArray = new JSONArray(ServerResponce);
				for (int i = 0; i < MeteoArray.length(); i++) {
					JSONObject MeteoObject = MeteoArray.getJSONObject(i);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("jour", MeteoObject.getString("jour"));
					// For example, ciel "Soleil", temp_min "18" and temp_max "27" give "Soleil
					// 18° / 27°".
					map.put("temps", MeteoObject.getString("ciel") + "  "
							+ MeteoObject.getString("temp_min") + "° / "
							+ MeteoObject.getString("temp_max") + "°");
					mArrayList.add(map);
				}
			} catch (JSONException e) {
				mErreur = true;
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			if (mErreur) {
				Toast.makeText(MeteoView.this, "Problème de connexion au serveur", Toast.LENGTH_LONG).show();
			}
			// The empty text appears whenever no day was parsed, whether or not an error was
			// flagged.
			mEmptyText.setVisibility(mArrayList.size() == 0 ? View.VISIBLE : View.GONE);
			mListView.setAdapter(new SimpleAdapter(MeteoView.this, mArrayList,
					android.R.layout.simple_list_item_2, new String[] { "jour", "temps" },
					new int[] { android.R.id.text1, android.R.id.text2 }));
		}
	}
}
