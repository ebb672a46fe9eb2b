/*
 * Shows company information in two tabs, Presentation and Contact, by swapping fragments in the
 * container view. Both tabs build their fragment from the same JSON text. That text comes from
 * shared preferences under "CompanyInfos" when it is present. Otherwise InfosTask downloads it
 * from Config.IPMO_INFO_URL, stores it in preferences and then opens the Presentation tab.
 * ServerResponce is the one field that the click listener, onCreate and the task all read when
 * they create a fragment.
 */
package com.evbebex.apps.myportovecchio;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.evbebex.apps.myportovecchio.Utils.Config;
import com.evbebex.apps.myportovecchio.Utils.ConnectivityUtils;
import com.evbebex.apps.rsk.widget.TitleBar;

public class InfoActivity extends FragmentActivity {
	private TitleBar mTitleBar;
	private ProgressDialog mProgressDialog;
	private Button PresentationButton;
	private Button ContactButton;
	/**
	 * Raw JSON text taken from the cache or the server. InfosTask writes it on the background
	 * thread, and it is read on the UI thread afterwards.
	 */
	private String ServerResponce;
	SharedPreferences mPrefs;

	/**
	 * One listener serves the two tab buttons and the title bar home button, dispatched by view
	 * id. Each tab case replaces the container's fragment and swaps the background drawables and
	 * text colors, so the tapped tab looks selected and the other looks idle.
	 */
	private View.OnClickListener mOnActionBarButtonClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			switch (v.getId()) {
			case R.id.Presentation:
				// newInstance is called on a throwaway instance and returns a second fragment that
				// carries the text in its arguments.
				Fragment newFragment = new PresentationFragment()
						.newInstance(ServerResponce);
				ft.replace(R.id.container, newFragment).commit();
				PresentationButton.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.presentation_on));
				ContactButton.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.presentation_off));
				PresentationButton.setTextColor(Color.parseColor("#9b8a44"));
				ContactButton.setTextColor(Color.parseColor("#cec085"));
				break;

			case R.id.Contact:
				Fragment mFragment = new ContactFragment()
						.newInstance(ServerResponce);
				ft.replace(R.id.container, mFragment).commit();
				ContactButton.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.presentation_on));
				PresentationButton.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.presentation_off));
				ContactButton.setTextColor(Color.parseColor("#9b8a44"));
				PresentationButton.setTextColor(Color.parseColor("#cec085"));
				break;

			// Home only closes this activity, going back to whatever started it.
			case R.id.Home:
				finish();

				break;

			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_infos);
		mPrefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		mTitleBar = new TitleBar(this);
		mTitleBar.showTitleBar(true);
		mTitleBar.setDefinationText("Infos");
		mTitleBar.mBtnHome.setOnClickListener(mOnActionBarButtonClickListener);
		
		 mProgressDialog = new ProgressDialog(this);
		 mProgressDialog.setCancelable(false);
		 mProgressDialog.setIndeterminate(true);
		 mProgressDialog.setMessage("Veuillez patienter s'il vous plait ");
		 
		 PresentationButton = (Button) findViewById(R.id.Presentation);
		ContactButton = (Button) findViewById(R.id.Contact);
		
		PresentationButton.setOnClickListener(mOnActionBarButtonClickListener);
		ContactButton.setOnClickListener(mOnActionBarButtonClickListener);
		
		// A missing value and an empty value both start a download. Once the text is stored, later
		// launches reuse it and do not contact the server.
		if(TextUtils.isEmpty(mPrefs.getString("CompanyInfos", null))){
			new InfosTask().execute(Config.IPMO_INFO_URL);
		}else{
			ServerResponce = mPrefs.getString("CompanyInfos", null);
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			Fragment newFragment = new PresentationFragment()
					.newInstance(ServerResponce);
			ft.replace(R.id.container, newFragment).commit();
			// Only the text colors are set on this path. The button backgrounds keep the drawables
			// they had at inflation.
			PresentationButton.setTextColor(Color.parseColor("#9b8a44"));
			ContactButton.setTextColor(Color.parseColor("#cec085"));
			
		}
		

	}

	public void back(View v) {
		finish();
	}
	

	/**
	 * Downloads the info JSON while a progress dialog that cannot be cancelled covers the screen.
	 * It then caches the text and shows the Presentation tab.
	 */
	private class InfosTask extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			mProgressDialog.show();

		}

		@Override
		protected Void doInBackground(String... args) {

			// Runs off the UI thread. The result goes into the shared field so that onPostExecute
			// can build the fragment from it.
			ServerResponce = ConnectivityUtils.readFromUrl(args[0], null);
			
			Log.v("Inscription data", ServerResponce);
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString("CompanyInfos", ServerResponce);
			// commit writes synchronously, which does not block the UI because this code runs in
			// doInBackground.
			editor.commit();

			return null;

		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);
			
			mProgressDialog.dismiss();
			// Same display steps as the cached branch in onCreate, run on the UI thread after the
			// dialog is dismissed.
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			Fragment newFragment = new PresentationFragment()
					.newInstance(ServerResponce);
			ft.replace(R.id.container, newFragment).commit();
			PresentationButton.setTextColor(Color.parseColor("#9b8a44"));
			ContactButton.setTextColor(Color.parseColor("#cec085"));

		}

	}

}
