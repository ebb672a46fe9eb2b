/*
 * Shows one recipe detail screen loaded from the server. onCreate sets up the title bar and a
 * blocking progress dialog, starts LoadTask with the "id" extra as the category parameter, and
 * binds the views. LoadTask reads the response off the main thread and passes it to RefreshUI on
 * the main thread. RefreshUI fills the title, subtitle and HTML body, puts the image URLs into the
 * ImageUrls list that backs the pager, and wires the call, email and web buttons to the returned
 * contact fields. SectionsPagerAdapter creates one PlaceholderFragment per URL in ImageUrls, and
 * each fragment loads its image with AQuery.
 */
package com.evbebex.apps.myportovecchio.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.evbebex.apps.myportovecchio.R;
import com.evbebex.apps.myportovecchio.Utils.ConnectivityUtils;
import com.evbebex.apps.rsk.widget.TitleBar;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecetteActivity extends FragmentActivity  {


	private CirclePageIndicator mIndicator;
	private ProgressDialog mProgressDialog;
	private TextView Titre,Sous_Titre;
	private WebView Presentation;
	private ViewPager mViewPager;
	private ImageButton mailBtn,webBtn,phoneBtn;
	private TitleBar mTitleBar;
	/**
	 * Filled only by RefreshUI and read by SectionsPagerAdapter; the adapter is attached only
	 * after the list is filled, so getCount sees every downloaded URL.
	 */
	private List<String> ImageUrls=new ArrayList<String>();
	
	/**
	 * Created in onCreate but set on the pager only in RefreshUI, and only when at least one image
	 * URL arrived.
	 */
	private SectionsPagerAdapter mSectionsPagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event);
		mTitleBar =new TitleBar(this);
		mTitleBar.showTitleBar(true);
		mTitleBar.showDefinitionBar(true);
		mTitleBar.showHomeButton(true);
		// The "name" extra only labels the bar; the "id" extra below picks which category the
		// server returns.
		mTitleBar.setDefinationText(getIntent().getStringExtra("name"));
		mTitleBar.mBtnHome.setOnClickListener(mOnActionBarButtonClickListener);
		mProgressDialog = new ProgressDialog(this);
		// Not cancelable, so the user cannot dismiss it while LoadTask runs; onPostExecute
		// dismisses it.
		mProgressDialog.setCancelable(false);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage("Chargement en cours...");
		// The task starts before the views are looked up, which works because onPostExecute runs
		// on the main thread only after onCreate has returned, so the fields are set by then.
		new LoadTask().execute("http://appli.app-host.example/web/recettes.php?id_category="+getIntent().getStringExtra("id"));
		Titre=(TextView)findViewById(R.id.titre);
		Sous_Titre=(TextView)findViewById(R.id.soustitre);
		Presentation=(WebView)findViewById(R.id.presentation);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mIndicator=(CirclePageIndicator)findViewById(R.id.indicator);
		mailBtn=(ImageButton)findViewById(R.id.emailbtn);
		webBtn=(ImageButton)findViewById(R.id.websitebtn);
		phoneBtn=(ImageButton)findViewById(R.id.phonebtn); 
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
	}
	/**
	 * Takes a View argument in the shape Android uses for layout onClick handlers, and just closes
	 * the screen.
	 */
	public void back(View v){
		finish();
	}
	/**
	 * params[0] is the full request URL, and the raw response string goes unchanged to RefreshUI,
	 * which treats null or empty as a connection failure.
	 */
	private class LoadTask extends AsyncTask<String, Void, String>{

		@Override
		protected void onPreExecute() {
			mProgressDialog.show();
		}
		@Override
		protected String doInBackground(String... params) {
			String ServerResponce=ConnectivityUtils.readFromUrl(params[0], null);
			Log.v("Recettes data", ServerResponce);
			return ServerResponce;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			// Runs on the main thread, so RefreshUI may touch views directly.
			RefreshUI(result);
		}
	}

	/**
	 * Only the title bar Home id is acted on, returning to the parent activity declared for this
	 * screen; any other id is ignored.
	 */
	private View.OnClickListener mOnActionBarButtonClickListener=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.Home:
				NavUtils.navigateUpFromSameTask(RecetteActivity.this);
				break;

			default:
				break;

			}

		}


	};

	/**
	 * Expects a JSON object with keys images (array of URL strings), titre, sstitre, contenue
	 * (HTML), tel, email and siteweb. A missing key throws JSONException, which is only printed:
	 * fields set before that key stay set, and later steps, including the button listeners, are
	 * skipped. Null or empty Data shows a toast and disables all three buttons instead.
	 */
	private void RefreshUI(String Data){
		
		if(!TextUtils.isEmpty(Data)){
			JSONObject mObject;
			try {
				mObject = new JSONObject(Data);
				JSONArray mArray=mObject.getJSONArray("images");
				Titre.setText(mObject.getString("titre"));
				// Removes "amp;" so an escaped ampersand shows plainly, e.g. "Fish &amp; chips"
				// becomes "Fish & chips".
				Sous_Titre.setText(mObject.getString("sstitre").replace("amp;", ""));
				// The body is rendered as HTML in UTF-8 with no base URL.
				Presentation.loadDataWithBaseURL(null, mObject.getString("contenue"), "text/html", "utf-8", null);


				// With no images the pager is hidden instead of being given an empty adapter.
				if(mArray.length()>0){
					for(int i=0;i<mArray.length();i++){ 
						ImageUrls.add(mArray.getString(i));
					}
					// Attached after the loop, so the adapter's first getCount already sees the
					// whole list.
					mViewPager.setAdapter(mSectionsPagerAdapter);
					mIndicator.setViewPager(mViewPager); 
					
				}else{
					mViewPager.setVisibility(View.GONE);
				}

				final String phoneNumber=mObject.getString("tel");
				final String email=mObject.getString("email");
				final String webUrl=mObject.getString("siteweb");

				
				phoneBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_CALL);
						// Spaces are removed so "04 95 12 34 56" becomes "tel:0495123456";
						// ACTION_CALL places the call directly, which on Android requires the
						// CALL_PHONE permission.
						intent.setData(Uri.parse("tel:" + phoneNumber.replace(" ", "")));
						startActivity(intent);
					}
				});
				
				mailBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						final Intent intentEmail = new Intent(Intent.ACTION_SEND);
						// EXTRA_EMAIL takes an array of addresses, here holding the single address
						// from the response; the type message/rfc822 steers the chooser toward
						// email apps.
						intentEmail.putExtra(Intent.EXTRA_EMAIL, new String[] {email});
						intentEmail.putExtra(Intent.EXTRA_SUBJECT, "your subject");
						intentEmail.putExtra(Intent.EXTRA_TEXT, "message body");
						intentEmail.setType("message/rfc822");
						startActivity(Intent.createChooser(intentEmail, "Choose an email provider :")); 
					}
				});

				webBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) { 
						Intent WebIntent=new Intent(Intent.ACTION_VIEW,Uri.parse("http://" + webUrl));
						startActivity(WebIntent);
					}

				});

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}else{
			Toast.makeText(this, "Problème de connexion au serveur", Toast.LENGTH_SHORT).show();
			mailBtn.setEnabled(false);
			webBtn.setEnabled(false);
			phoneBtn.setEnabled(false);
		}
	}


	/**
	 * One page per entry of ImageUrls, in list order; FragmentPagerAdapter keeps the created
	 * fragments in the FragmentManager.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return PlaceholderFragment.newInstance(ImageUrls.get(position));
		}

		@Override
		public int getCount() {
			return ImageUrls.size();
		}


	}

	/**
	 * Shows a single image whose URL is kept in the fragment arguments, so it is still available
	 * when the framework re-creates the fragment.
	 */
	public static class PlaceholderFragment extends Fragment {

		/**
		 * The string value does not matter; it is only the bundle key under which newInstance
		 * stores the URL.
		 */
		private static final String ARG_IMAGE_URL = "section_number";
		AQuery mAquery;
		/**
		 * Returns a new instance of this fragment showing the given image URL.
		 */
		public static PlaceholderFragment newInstance(String ImageUrl) {
			PlaceholderFragment fragment = new PlaceholderFragment();
			Bundle args = new Bundle();
			args.putString(ARG_IMAGE_URL, ImageUrl);
			fragment.setArguments(args);
			return fragment;
		}

		/**
		 * The framework re-creates fragments through this empty constructor, so any input must
		 * travel through arguments as newInstance does.
		 */
		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_ads, container, false);
			mAquery=new AQuery(rootView);
			// AQuery loads the URL into section_imge while showing the AdsBar progress view; the
			// two true flags turn on its memory and file caches.
			mAquery.id(R.id.section_imge).progress(R.id.AdsBar).image(getArguments().getString(ARG_IMAGE_URL), true, true);

			return rootView;
		}
	}

}
