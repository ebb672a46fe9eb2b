/*
 * Shows company presentation and contact details in two tabs, both built from one server reply
 * cached in the "MyPrefsFile" preferences under "CompanyInfos". On create, an empty cache starts
 * InfosTask, which downloads from IPMO_INFO_URL behind a modal dialog, stores the reply and then
 * shows the presentation tab. Otherwise the cached text is shown at once. Each tab button replaces
 * the fragment in the container, passing it the same raw ServerResponce, and restyles both buttons
 * to mark the selected one.
 */
package com.evbebex.apps.myportovecchio.user;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.evbebex.apps.myportovecchio.ContactFragment;
import com.evbebex.apps.myportovecchio.PresentationFragment;
import com.evbebex.apps.myportovecchio.R;
import com.evbebex.apps.myportovecchio.Utils.Config;
import com.evbebex.apps.myportovecchio.Utils.ConnectivityUtils;
import com.evbebex.apps.rsk.widget.TitleBar;

public class UserInfoActivity extends FragmentActivity {
	private ProgressDialog mProgressDialog;
	/**
	 * Raw company reply handed to both fragments. It is filled from the cache in onCreate or by
	 * InfosTask, and is null until one of them runs.
	 */
	private String ServerResponce;
	private TitleBar mTitleBar;
	private Button PresentationButton;
	private Button ContactButton;
	SharedPreferences mPrefs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_infos);
		mPrefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);

		mTitleBar = new TitleBar(this);
		mTitleBar.showTitleBar(true);
		mTitleBar.setDefinationText("Plan & Infos");
		mTitleBar.mBtnHome.setOnClickListener(mOnActionBarButtonClickListener);
		mProgressDialog = new ProgressDialog(this);
		// Not cancelable, so the user waits until the download finishes.
		mProgressDialog.setCancelable(false);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage("Veuillez patienter s'il vous plait ");
		PresentationButton = (Button) findViewById(R.id.Presentation);
		ContactButton = (Button) findViewById(R.id.Contact);
		PresentationButton.setOnClickListener(mOnActionBarButtonClickListener);
		ContactButton.setOnClickListener(mOnActionBarButtonClickListener);
		

		
		//If there's no data, then loading it first
		
		if (TextUtils.isEmpty(mPrefs.getString("CompanyInfos", null))) {
			new InfosTask().execute(Config.IPMO_INFO_URL);
		} else {
			ServerResponce = mPrefs.getString("CompanyInfos", null);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			Fragment newFragment = new PresentationFragment().newInstance(ServerResponce);
			ft.replace(R.id.container, newFragment).commit();
			// The first display sets only the backgrounds, so text colours stay as the layout
			// defines until a tab is tapped.
			PresentationButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.presentation_on));
			ContactButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.contact_off));
		}
	}
	
	private View.OnClickListener mOnActionBarButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			switch (v.getId()) {

			case R.id.Presentation:
				// Each tap builds a new fragment that replaces the previous one, so the tabs keep
				// no state between switches.
				Fragment newFragment = new PresentationFragment().newInstance(ServerResponce);
				ft.replace(R.id.container, newFragment).commit();
				PresentationButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.presentation_on));
				ContactButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.contact_off));
				// The selected button gets #9b8a44 and the other #cec085; the contact case swaps
				// the two.
				PresentationButton.setTextColor((Color.parseColor("#9b8a44")));
				ContactButton.setTextColor((Color.parseColor("#cec085")));
				break;
			case R.id.Contact:
				Fragment mFragment = new ContactFragment().newInstance(ServerResponce);
				ft.replace(R.id.container, mFragment).commit();
				ContactButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.contact_on));
				PresentationButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.presentation_off));
				ContactButton.setTextColor((Color.parseColor("#9b8a44")));
				PresentationButton.setTextColor((Color.parseColor("#cec085")));
				break;
			case R.id.Home:
				NavUtils.navigateUpFromSameTask(UserInfoActivity.this);
				break;
			}
		}
	};
	
	public void back(View v) {
		finish();
	}
	


	/*******
	 * Loading the company infos from the server and caching them
	 * 
	 *********/
	private class InfosTask extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			mProgressDialog.show();
		}

		@Override
		protected Void doInBackground(String... urls) {
			ServerResponce = ConnectivityUtils.readFromUrl(urls[0], null);
			Log.v("Inscription data", ServerResponce);
			//Save the data to the preferences
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString("CompanyInfos", ServerResponce);
			editor.commit();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the UI thread, so the dialog, fragment and buttons can be changed here. A
			// screen closed or rotated meanwhile is left alone; one that was left shows it on
			// return.
			if (isFinishing() || isChangingConfigurations()) return;
			mProgressDialog.dismiss();
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			Fragment newFragment = new PresentationFragment().newInstance(ServerResponce);
			// commitAllowingStateLoss keeps the transaction from throwing if the activity's state
			// was saved while the download ran.
			ft.replace(R.id.container, newFragment).commitAllowingStateLoss();
			PresentationButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.presentation_on));
			ContactButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.contact_off));
		}
	}
}
