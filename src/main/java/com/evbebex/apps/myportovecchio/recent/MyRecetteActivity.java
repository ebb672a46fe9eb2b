/*
 * Shows the details of one place or recipe, loaded as JSON from a web address built from the
 * launching intent's "id" extra. LoadTask fetches the text in the background, and UpDateUI then
 * fills the titles, description, image pager and map marker, and hides contact buttons whose value
 * is empty. The fields UpDateUI sets (phone, email, site, title, subtitle, product id) are read
 * later by the click listener and the cart task, so those actions depend on the load having
 * succeeded first. The favourites button either inserts the item into the current list through
 * ManipulateProductTask or first opens a list-picking screen, whose result comes back through
 * onActivityResult. ImageUrls is shared by the pager adapter and the previous/next buttons.
 */
package com.evbebex.apps.myportovecchio.recent;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.evbebex.apps.myportovecchio.DataBase.CartModel;
import com.evbebex.apps.myportovecchio.R;
import com.evbebex.apps.myportovecchio.Utils.AccountUtils;
import com.evbebex.apps.myportovecchio.Utils.ConnectivityUtils;
import com.evbebex.apps.myportovecchio.user.AjoutPreListActivity;
import com.evbebex.apps.myportovecchio.user.SelectWishListActivity;
import com.evbebex.apps.myportovecchio.user.UserImageZooming;
import com.evbebex.apps.rsk.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyRecetteActivity extends FragmentActivity{
	
	/**
	 * Index of the pager page, read again from mViewPager on every previous/next click before it
	 * is changed.
	 */
	private  int CurrentPage = 0;
	private ImageButton mailBtn ;
	private ImageButton webBtn ;
	private ImageButton phoneBtn ;
	
	private TitleBar mTitleBar;
	private ScrollView mainScrollView ;

	private SectionsPagerAdapter mSectionsPagerAdapter;
	private ProgressDialog mProgressDialog;

	private TextView titre ;
	private TextView Soustitre ;
	private TextView Description ;
	
	/**
	 * Filled by UpDateUI from the JSON keys "tel", "email" and "siteweb"; null until a load has
	 * succeeded.
	 */
	private String phoneNumber ;
	private String email ;
	private String webUrl ;
	private ViewPager mViewPager;
	
	/**
	 * Filled only by UpDateUI from the "images" array; it sets the adapter's page count and the
	 * wrap bounds of the previous/next buttons.
	 */
	private List<String> ImageUrls = new ArrayList<String>();
	
	private GoogleMap map;
    private MapView mapView;
    private MarkerOptions marker;
    private ImageButton ShareBtn;
    private ImageButton FavorisBtn;
    private CartModel mCartModel;
    private Cursor mCartCursor;
    
    /**
     * Used by both list-picking screens; onActivityResult ignores results that carry any other
     * code.
     */
    private static final int REQUEST_CODE = 0 ;
    private static final int UPDATE_PRODUCT = 2;
	private static final int ADD_PRODUCT = 1;
    /**
     * Set just before each ManipulateProductTask run, which reads it on its background thread.
     */
    private int CaseNumber ;
    private ImageView transparentImageView ;
    private String Product_id;
    
    private String Titre;
	private String SSTitre;
    private ImageButton PullBtn;
    private ImageButton PushBtn;
    private double Latitude;
    private double Longitude;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myproduct_details);
		
		mTitleBar = new TitleBar(this);
		mTitleBar.showTitleBar(true);
		mTitleBar.showDefinitionBar(true);
		mTitleBar.showHomeButton(true);
		// The "name" extra gives the bar text, and the "id" extra of the same intent selects the
		// category in the load URL.
		mTitleBar.setDefinationText(getIntent().getStringExtra("name"));
		
		mTitleBar.mBtnHome.setOnClickListener(mOnActionBarButtonClickListener);
		
		titre = (TextView)findViewById(R.id.titre);
		Soustitre = (TextView)findViewById(R.id.soustitre);
		Description = (TextView)findViewById(R.id.description);
		mainScrollView = (ScrollView)findViewById(R.id.scroll);
		mViewPager = (ViewPager)findViewById(R.id.pager);
		mailBtn = (ImageButton)findViewById(R.id.emailbtn);
		webBtn = (ImageButton)findViewById(R.id.websitebtn);
		phoneBtn = (ImageButton)findViewById(R.id.phonebtn);
		ShareBtn = (ImageButton)findViewById(R.id.sharebtn);
		FavorisBtn = (ImageButton)findViewById(R.id.favorisbtn);
		PullBtn = (ImageButton)findViewById(R.id.pull);
		PushBtn = (ImageButton)findViewById(R.id.push);
		transparentImageView = (ImageView)findViewById(R.id.transparent_image);
		
		// Created now but attached to the pager only after the data arrives, because its count
		// comes from ImageUrls, which is empty until then.
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
		
		// Cannot be cancelled by the user; it stays until LoadTask.onPostExecute dismisses it, on
		// success or failure alike.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage("Chargement en cours... ");
		
		mCartModel = new CartModel(this);
		// The result is posted to the main thread, so it cannot be handled before onCreate
		// returns, and map is assigned by then.
		new LoadTask().execute("http://api.recipes.example/web/recettes.php?id_category="+getIntent().getStringExtra("id"));
		mapView = (MapView)findViewById(R.id.map);
		// MapView needs the activity lifecycle forwarded to it; onResume, onLowMemory and
		// onDestroy below do the rest.
		mapView.onCreate(savedInstanceState);
		
		 // The map is display-only: no scrolling, no zoom controls, and the my-location layer is
		 // on without its button.
		 map = ((MapView)findViewById(R.id.map)).getMap();
		 map.getUiSettings().setMyLocationButtonEnabled(false);
	     map.getUiSettings().setZoomControlsEnabled(false);
	     map.getUiSettings().setScrollGesturesEnabled(false);
	     map.setMyLocationEnabled(true);
		
		// Makes BitmapDescriptorFactory and CameraUpdateFactory usable before UpDateUI builds the
		// marker and camera updates.
		MapsInitializer.initialize(this);
		
		mailBtn.setOnClickListener(mOnActionBarButtonClickListener);
		webBtn.setOnClickListener(mOnActionBarButtonClickListener);
		phoneBtn.setOnClickListener(mOnActionBarButtonClickListener);
		ShareBtn.setOnClickListener(mOnActionBarButtonClickListener);
		
		PullBtn.setOnClickListener(mOnActionBarButtonClickListener);
		PushBtn.setOnClickListener(mOnActionBarButtonClickListener);
		
		FavorisBtn.setOnClickListener(mOnActionBarButtonClickListener);
		//Add transparant ImageView on the top of the map to disable the scrolling with the map ...
		
		transparentImageView.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		        // Every branch passes false, so the ScrollView keeps intercepting; returning false
		        // on DOWN and MOVE leaves those events unconsumed by the overlay, while UP and all
		        // other actions are consumed.
		        int action = event.getAction();   
		        switch (action) {
		            case MotionEvent.ACTION_DOWN:
		            	mainScrollView.requestDisallowInterceptTouchEvent(false);
		                return false;

		            case MotionEvent.ACTION_UP:
		                // Allow ScrollView to intercept touch events.
		            	mainScrollView.requestDisallowInterceptTouchEvent(false);
		                return true;

		            case MotionEvent.ACTION_MOVE:
		            	mainScrollView.requestDisallowInterceptTouchEvent(false);
		                return false;

		            default: 
		            return true;
		        }   
		    }
		});
		
	}
	

	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    
	    // MapView is told to release its resources after the activity's own teardown.
	    mapView.onDestroy();
	}
	
	@Override
	public void onLowMemory() {
	    super.onLowMemory();
	    mapView.onLowMemory();
	}
	
	@Override
	protected void onResume() {
		mapView.onResume();
	    super.onResume();
	}
	
	/**
	 * The progress dialog covers the whole request, and UpDateUI is called with any result,
	 * including an empty one.
	 */
	private class LoadTask extends AsyncTask<String, Void, String>{

		@Override
		protected void onPreExecute() {
			mProgressDialog.show();
		}
		
		@Override
		protected String doInBackground(String... params) {
	        String ServerResponce = ConnectivityUtils.readFromUrl(params[0], null);
	        Log.v("Recettes data", ServerResponce);
			return ServerResponce;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			// onPostExecute runs on the main thread, so UpDateUI may touch the views directly.
			UpDateUI(result);
		}
	}
	
	private void UpDateUI(String Data){
		// Also catches a null response. On failure, or on an answer that lacks a key, the
		// contact buttons stay visible but are disabled.
		if(!TextUtils.isEmpty(Data)){
			 try {
				JSONObject mObject = new JSONObject(Data);
			
			 // "images" is read first, so if it is missing none of the texts, the map or the
			 // button visibility below is set.
			 JSONArray mArray = mObject.getJSONArray("images");
			 if(mArray.length()>0){
				 for (int i = 0; i < mArray.length(); i++) {
						ImageUrls.add(mArray.getString(i));
					 
				}
				 // Attached only after the list is filled, so getCount sees every image.
				 mViewPager.setAdapter(mSectionsPagerAdapter);
			}else{
				mViewPager.setVisibility(View.GONE);
			}
			 
			 // Kept in fields for the click handlers and the cart insert that run later.
			 phoneNumber = mObject.getString("tel");
			 email = mObject.getString("email");
			 webUrl = mObject.getString("siteweb");
			 Titre = mObject.getString("titre");
			 SSTitre = mObject.getString("sstitre");
			 Product_id = mObject.getString("id");
			 
			 // Strips the leftover of an escaped ampersand: "A &amp; B" becomes "A & B".
			 Soustitre.setText(mObject.getString("sstitre").replace("amp;", ""));
			 
			 titre.setText(mObject.getString("titre").replace("amp;", ""));
			 // "contenue" is parsed as HTML, so its tags show as styled text instead of raw
			 // markup.
			 Description.setText(Html.fromHtml(mObject.getString("contenue")));
			 mViewPager.setAdapter(mSectionsPagerAdapter);
			 // Map with the place location
			 Latitude =  mObject.getDouble("latitude");
			 Longitude =  mObject.getDouble("longitude");
             LatLng position = new LatLng(Latitude, Longitude);
			 
			 marker = new  MarkerOptions().position(position)
					 		.icon(BitmapDescriptorFactory.fromResource(R.drawable.pointer));
			 map.addMarker(marker);
			 
			 // The camera jumps to the marker first, then animates to zoom level 14.
			 CameraUpdate center =
			            CameraUpdateFactory.newLatLng(position);
			    CameraUpdate zoom = CameraUpdateFactory.zoomTo(14);

			    map.moveCamera(center);
			    map.animateCamera(zoom);
			    if(TextUtils.isEmpty(phoneNumber)){
			    	phoneBtn.setVisibility(View.GONE);
			    }
			    if(TextUtils.isEmpty(email)){
			    	mailBtn.setVisibility(View.GONE);
			    }
			    // Share is hidden along with the site button because it sends only webUrl.
			    if(TextUtils.isEmpty(webUrl)){
			    	webBtn.setVisibility(View.GONE);
			    	ShareBtn.setVisibility(View.GONE);
			    }
			    
		} catch (JSONException e) {
			e.printStackTrace();
		    mailBtn.setEnabled(false);
		    webBtn.setEnabled(false);
		    phoneBtn.setEnabled(false);
		}
		}else{
			Toast.makeText(this, "Problème de connexion au serveur", Toast.LENGTH_SHORT).show();
		    mailBtn.setEnabled(false);
		    webBtn.setEnabled(false);
		    phoneBtn.setEnabled(false);
		    
		}
	}
	
	/**
	 * Closes this screen; the View parameter matches the signature of a layout onClick handler.
	 */
	public void back(View v)   
    {  
        this.finish();
    }
	

	/*
	 * Listener Buttons ...
	 */

	private View.OnClickListener mOnActionBarButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.emailbtn:
            	// The message/rfc822 type and the chooser leave it to the user to pick a mail app;
            	// the recipient comes from the "email" field.
            	Intent intentEmail = new Intent(Intent.ACTION_SEND);
                intentEmail.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                intentEmail.putExtra(Intent.EXTRA_SUBJECT, "your subject");
                intentEmail.putExtra(Intent.EXTRA_TEXT, "message body");

                intentEmail.setType("message/rfc822");
                startActivity(Intent.createChooser(intentEmail, "Choose an email provider :"));
                
            	break;
            case R.id.websitebtn:
            	Uri uri = Uri.parse("http://"+webUrl);
            	Intent WebIntent = new Intent(Intent.ACTION_VIEW, uri);
            	startActivity(WebIntent);
            	break;
            case R.id.phonebtn:
            	Intent intent = new Intent(Intent.ACTION_DIAL);
            	// Spaces are removed, so "04 95 12" becomes "049512"; ACTION_DIAL only opens the
            	// dialer with the number filled in.
            	intent.setData(Uri.parse("tel:"+ phoneNumber.replace(" ", "")));
            	startActivity(intent);
            break;
            
            case R.id.pull:
            	CurrentPage = mViewPager.getCurrentItem();
            	// Wraps backwards from the page shown: with 3 images, page 0 goes to 2, then 2
            	// goes to 1.
            	if(CurrentPage == 0){
    				CurrentPage = ImageUrls.size()-1;
    				
    			}else if(CurrentPage > 0) 
    				CurrentPage --;
    			
    			mViewPager.setCurrentItem(CurrentPage);
            break;
            
            case R.id.push:
            	// Wraps forwards: with 3 images, page 2 goes to 0. With no images, size-1 is -1,
            	// neither branch matches, and the page stays 0.
            	CurrentPage = mViewPager.getCurrentItem();
            	if(CurrentPage < ImageUrls.size()-1){
					CurrentPage ++; 			
				}else if(CurrentPage == ImageUrls.size()-1 ){
					CurrentPage = 0;
				}
				
				mViewPager.setCurrentItem(CurrentPage);
            break;
            case R.id.sharebtn:
            	// Sends only the site address as plain text to the app the user picks.
            	Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            	sharingIntent.setType("text/plain");
            	sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Partager via ");
            	sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, webUrl);
            	startActivity(Intent.createChooser(sharingIntent, "Partager via "));
            	break;
            	
            case R.id.favorisbtn:
            	
            	 // Three paths: with no stored list id, a list is picked first; when
            	 // GetApplicationIsLeaft returns 1, a dialog offers an existing or a new list;
            	 // otherwise the item goes straight into the current list.
            	 if(TextUtils.isEmpty(AccountUtils.GetPreListId(MyRecetteActivity.this))){
            		   
             			Intent wishListIntent = new Intent();
             			wishListIntent.setClass(MyRecetteActivity.this, SelectWishListActivity.class);
             			startActivityForResult(wishListIntent, REQUEST_CODE);
             		   

              	   }else if(AccountUtils.GetApplicationIsLeaft(MyRecetteActivity.this)==1){
          			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MyRecetteActivity.this);
      			// set dialog message
      			alertDialogBuilder
      				.setMessage("où voulez-vous envoyer votre sélection")
      				.setCancelable(false)
      				.setPositiveButton("Liste déjà existante?",new DialogInterface.OnClickListener() {
      					public void onClick(DialogInterface dialog,int id) {
      						dialog.dismiss();
      						Intent intent = new Intent();
                			intent.setClass(MyRecetteActivity.this, SelectWishListActivity.class);
                			startActivityForResult(intent, REQUEST_CODE);
      						
      					}
      				  })
      				.setNegativeButton("Annuler",new DialogInterface.OnClickListener() {
      					public void onClick(DialogInterface dialog,int id) {
      						// if this button is clicked, just close
      						// the dialog box and do nothing
      						dialog.dismiss();
      					}
      				})
      				.setNeutralButton("Nouvelle liste?",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                   	 dialog.dismiss();
                    	 	Intent intent = new Intent();
                			intent.setClass(MyRecetteActivity.this, AjoutPreListActivity.class);
                			startActivityForResult(intent, REQUEST_CODE);
                     }
                 });
      				

      				// create alert dialog
      				AlertDialog alertDialog = alertDialogBuilder.create();

      				// show it
      				alertDialog.show();
          		
          	}else{
          		
          		// The list id is already known here, so the insert can start at once.
          		CaseNumber = ADD_PRODUCT;
				new ManipulateProductTask().execute();
          	}
            	
            	// Runs right after whichever branch was taken, so on the dialog path the flag is
            	// reset before the user answers.
            	AccountUtils.setApplicationIsLeaft(MyRecetteActivity.this,0);
            	break;
            case R.id.Home:
				// Returns to the parent activity declared for this one in the manifest.
				NavUtils.navigateUpFromSameTask(MyRecetteActivity.this);
            	break;

            }
        }
	};
	
	/**
	 * Builds one image fragment per URL, at the same index in ImageUrls.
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
	 * Static with an empty constructor, and its URL passed through the arguments bundle, so the
	 * system can recreate it and still know its image.
	 */
	public static class PlaceholderFragment extends Fragment {
		/**
		 * The fragment argument holding the image URL.
		 */
		private static final String ARG_IMAGE_URL = "section_number";
		/**
		 * Returns a new instance of this fragment for the given image URL.
		 */
		public static PlaceholderFragment newInstance(String ImageUrl) {
			PlaceholderFragment fragment = new PlaceholderFragment();
			Bundle args = new Bundle();
			args.putString(ARG_IMAGE_URL, ImageUrl);
			fragment.setArguments(args);
			return fragment;
		}

		public PlaceholderFragment() {
		}
		AQuery mAquery ;
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_ads,container, false);
			ImageView imgView = (ImageView)rootView.findViewById(R.id.section_imge);
			mAquery = new AQuery(rootView);
			// AQuery loads the URL into section_imge, shows the AdsBar progress view while
			// loading, and the two true flags turn on memory and file caching.
			mAquery.id(R.id.section_imge).progress(R.id.AdsBar).image(getArguments().getString(ARG_IMAGE_URL), true, true);
			
			imgView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A tap opens UserImageZooming, passing the same URL in the "image" extra.
					Intent intent = new Intent();
        			intent.putExtra("image",getArguments().getString(ARG_IMAGE_URL));
        			intent.setClass(getActivity(), UserImageZooming.class);
        			getActivity().startActivity(intent);
					
				}
			});
			return rootView;
		}
	}
	
	/**
	 * Acts only when the result is OK, carries REQUEST_CODE and has the "PreListAdded" extra; it
	 * then checks whether this product is already in the current list.
	 */
	protected void onActivityResult(int requestCode,int resultCode, android.content.Intent data) {
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE
				&& data.hasExtra("PreListAdded")) {
			Log.v("ActivityResult", "oh yes i did it");
			String PreList_id = AccountUtils.GetPreListId(this);
			mCartModel.open();
			Cursor c = mCartModel.getProduct(Product_id, PreList_id);
			// An empty cursor means the product is not yet in the list, so it is added; otherwise
			// the update case is chosen.
			if(c.getCount() == 0){
				CaseNumber = ADD_PRODUCT;
			}else{
				CaseNumber = UPDATE_PRODUCT;
			}
			new ManipulateProductTask().execute();
        	}
		}
	
	
	/**
	 * Opens the cart model, acts on CaseNumber, closes the model, and then shows the same
	 * confirmation after every run.
	 */
	private class ManipulateProductTask extends AsyncTask<Void, Void, Void>{
			

		@Override
		protected Void doInBackground(Void... params) {
			mCartModel.open();
			switch (CaseNumber) 
			{
				case ADD_PRODUCT:
					// The arguments are list id, product id, "0", phone, title and subtitle, in
					// the order insertProduct takes them.
					mCartModel.insertProduct(AccountUtils.GetPreListId(MyRecetteActivity.this),Product_id ,"0",phoneNumber, Titre,SSTitre );
					break;
				default:
	         		break;
			}
			 mCartModel.close();
			
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Built in onPostExecute because the dialog has to be created on the main thread.
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MyRecetteActivity.this);
			alertDialogBuilder.setTitle("");
			alertDialogBuilder.setMessage("Article ajouté à vos favoris")
			.setCancelable(false)
			.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				dialog.dismiss();        						
			}
			});
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();

		 	}
		}
	
	
}
