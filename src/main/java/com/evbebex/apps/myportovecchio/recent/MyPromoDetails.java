/*
 * Shows one promotional offer from the local database, found by the "id" intent extra: title,
 * subtitle with a star rating, time remaining, description, an image gallery pager and a map
 * marker, plus contact, share and favourites buttons. onCreate binds the views, opens the promo
 * cursor and the map, then calls UpDateUI to fill everything from that cursor; onResume repeats
 * UpDateUI once the Resume flag is set. The gallery cursor mGalCursor is shared by UpDateUI, the
 * pull and push buttons and SectionsPagerAdapter. Adding to favourites either goes through a
 * wish-list activity whose result reaches onActivityResult, or runs ManipulateProductTask
 * directly. CaseNumber must be set before that task starts, and a successful insert makes finish()
 * return a result.
 */
package com.evbebex.apps.myportovecchio.recent;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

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
import com.evbebex.apps.myportovecchio.DataBase.GalleryModel;
import com.evbebex.apps.myportovecchio.DataBase.ModelPromo;
import com.evbebex.apps.myportovecchio.R;
import com.evbebex.apps.myportovecchio.Utils.AccountUtils;
import com.evbebex.apps.myportovecchio.user.AjoutPreListActivity;
import com.evbebex.apps.myportovecchio.user.SelectWishListActivity;
import com.evbebex.apps.myportovecchio.user.UserImageZooming;
import com.evbebex.apps.rsk.widget.TitleBar;

public  class MyPromoDetails extends FragmentActivity {
	/**
	 * Passed to both wish-list activities, and matched as 0 in onActivityResult.
	 */
	private static final int REQUEST_CODE = 0;
	
	/**
	 * _Id is the promo row key taken from the intent. Product_id is read from that row's
	 * id_product column and keys the gallery and cart lookups.
	 */
	private String _Id,Product_id;
	private ImageButton mailBtn,webBtn,phoneBtn,PushBtn,PullBtn,ShareBtn,FavorisBtn;
	private String phoneNumber,email,webUrl;
	private int CurrentPage=0;
	/**
	 * Stays false until the first UpDateUI finishes, so the onResume that follows onCreate does
	 * not fill the screen a second time.
	 */
	private boolean Resume;
	private ProgressDialog mProgressDialog;
	
	/**
	 * mProductCursor is opened once in onCreate and read later by UpDateUI and
	 * ManipulateProductTask. mGalCursor is replaced on every UpDateUI.
	 */
	private Cursor mProductCursor,mCartCursor,mGalCursor;
	private ModelPromo mProductModel;
	private CartModel mCartModel;
	private GalleryModel mGalModel;
	private ScrollView mainScrollView;
	private ViewPager mViewPager;
	private ImageView transparentImageView;
	private SectionsPagerAdapter mSectionsPagerAdapter;
	private TextView titre,Soustitre,Description,time;
	
	private double Longitude,Latitude;
	private GoogleMap map;
	private MapView mapView;
	private MarkerOptions marker;
	private TitleBar mTitleBar;
	/**
	 * Set to true in the background task after an insert, and read by finish() to decide whether
	 * to return a result.
	 */
	private boolean ChangeQuantity=false;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_mypromo_details);
			mTitleBar = new TitleBar(this);
			mTitleBar.showTitleBar(true);
			mTitleBar.setDefinationText("Bons plans");
			mTitleBar.mBtnHome.setOnClickListener(mOnActionBarButtonClickListener);
			_Id=getIntent().getStringExtra("id");
			titre=(TextView)findViewById(R.id.titre);
			Soustitre=(TextView)findViewById(R.id.soustitre);
			Description=(TextView)findViewById(R.id.description);
			time = (TextView) findViewById(R.id.time);
			mainScrollView = (ScrollView) findViewById(R.id.scroll);
			mViewPager = (ViewPager) findViewById(R.id.pager);
			mailBtn=(ImageButton)findViewById(R.id.emailbtn);
			webBtn=(ImageButton)findViewById(R.id.websitebtn);
			phoneBtn=(ImageButton)findViewById(R.id.phonebtn);
			ShareBtn=(ImageButton)findViewById(R.id.sharebtn);
			FavorisBtn=(ImageButton)findViewById(R.id.favorisbtn);
			PullBtn=(ImageButton)findViewById(R.id.pull);
			PushBtn=(ImageButton)findViewById(R.id.push);
			transparentImageView = (ImageView) findViewById(R.id.transparent_image);
			// Created here but attached to the pager only in UpDateUI, after mGalCursor is loaded,
			// because getCount and getItem read that cursor.
			mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
			mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setMessage("Chargement en cours... ");
            mProductModel = new ModelPromo(this);
            mCartModel = new CartModel(this);
            mGalModel = new GalleryModel(this);
            mProductModel.open();
		    // Cursor over the single promo row; every later field read for this screen goes
		    // through it.
		    mProductCursor = mProductModel.getSpecificItem(_Id);
		    
		
			 mapView = (MapView) findViewById(R.id.map);
		     // MapView needs the host's lifecycle calls forwarded to it, starting with onCreate
		     // here; onResume, onDestroy and onLowMemory below do the rest.
		     mapView.onCreate(savedInstanceState);
		     map = mapView.getMap();
		     map.getUiSettings().setMyLocationButtonEnabled(false);
		     map.getUiSettings().setZoomControlsEnabled(false);
		     // Scroll gestures are off, so the map cannot be panned and the marker stays where
		     // UpDateUI centres it.
		     map.getUiSettings().setScrollGesturesEnabled(false);
		     map.setMyLocationEnabled(true);
		     // Initialized before UpDateUI uses BitmapDescriptorFactory and CameraUpdateFactory.
		     MapsInitializer.initialize(this);
		     // Product_id is read here because UpDateUI and the cart code need it to query other
		     // tables.
		     Product_id=mProductCursor.getString(mProductCursor.getColumnIndex("id_product"));
		     Log.i("productIdd////////",""+Product_id);
		     mProductModel.close();
		     
		    // First fill of the screen; it also sets Resume so later resumes refresh the screen.
		    UpDateUI();

		    // All buttons share one listener, which branches on the clicked view's id.
		    mailBtn.setOnClickListener(mOnActionBarButtonClickListener);
		    webBtn.setOnClickListener(mOnActionBarButtonClickListener);
		    phoneBtn.setOnClickListener(mOnActionBarButtonClickListener);
		    ShareBtn.setOnClickListener(mOnActionBarButtonClickListener);
		    PullBtn.setOnClickListener(mOnActionBarButtonClickListener);
		    PushBtn.setOnClickListener(mOnActionBarButtonClickListener);
		    FavorisBtn.setOnClickListener(mOnActionBarButtonClickListener);
		   
		    // Every action hands interception back to the ScrollView. DOWN and MOVE return false
		    // so the event is not consumed here, while UP and any other action return true and are
		    // consumed.
		    transparentImageView.setOnTouchListener(new View.OnTouchListener() {

		        @Override
		        public boolean onTouch(View v, MotionEvent event) {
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
	
	
	/**
	 * Forwards the destroy to MapView, as its lifecycle contract requires.
	 */
	@Override public void onDestroy() {
	    super.onDestroy();
	    mapView.onDestroy();
	}
	@Override public void onLowMemory() {
	    super.onLowMemory();
	    mapView.onLowMemory();
	}
	

	@Override
	protected void onResume(){
		// The map is resumed before the activity's own onResume work.
		mapView.onResume();
		super.onResume();
		
		// Skipped on the first resume because onCreate has just called UpDateUI.
		if(Resume){
			UpDateUI();
		}
	}


	/**
	 * Fills all text, the gallery, the map and the button visibility from mProductCursor's current
	 * row; it is called from onCreate and again on each later resume.
	 */
	private void UpDateUI() {
		phoneNumber = mProductCursor.getString(mProductCursor.getColumnIndex("phone"));
		email = mProductCursor.getString(mProductCursor.getColumnIndex("email"));
		webUrl = mProductCursor.getString(mProductCursor.getColumnIndex("website"));
		// If number_stars is null or empty, the count stays 0 and only the subtitle is shown.
		int StarNumbers=0;
		if(!TextUtils.isEmpty(mProductCursor.getString(mProductCursor.getColumnIndex("number_stars")))){
			StarNumbers = mProductCursor.getInt(mProductCursor.getColumnIndex("number_stars"));
	}
		// For example, 3 stars builds " ★★★", with a leading space, coloured #097e7a and appended
		// after the subtitle.
		if(StarNumbers > 0){
			String stars=" ";
			for (int i=1;i<=StarNumbers;i++){
				stars = stars.concat("\u2605");
			}
			// Removing "amp;" turns "&amp;" into "&", for example "A &amp; B" becomes "A & B".
			Soustitre.setText(mProductCursor.getString(mProductCursor.getColumnIndex("sous_titre")).replace("amp;", ""));
			Spannable word =  new SpannableString(stars);
			word.setSpan(new ForegroundColorSpan(Color.parseColor("#097e7a")), 0, word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			Soustitre.append(word);
		}else{
			Soustitre.setText(mProductCursor.getString(mProductCursor.getColumnIndex("sous_titre")).replace("amp;", ""));	
		}
		// temps_restant is expected as days, "j", then hours:minutes. For example "3j05:20" splits
		// into "3" and "05:20", which gives "Reste : 3j 05hrs 20min".
		String[] Array = mProductCursor.getString(mProductCursor.getColumnIndex("temps_restant")).split("j");
		String days = Array[0];
		String[] Array2 = Array[1].split(":");
		String hours = Array2[0];
		String minutes = Array2[1];
		String TimeDate = String.format("Reste : %sj %shrs %smin", days,hours,minutes);
		titre.setText(mProductCursor.getString(mProductCursor.getColumnIndex("titre")));
		time.setText(TimeDate);
		Description.setText(mProductCursor.getString(mProductCursor.getColumnIndex("description")).replace("amp;", ""));
		// The previous gallery cursor is closed and a new one is loaded for Product_id, then the
		// adapter is set again so the pager reads the new cursor's count.
		mGalModel.open();
	    if (mGalCursor != null) mGalCursor.close();
	    mGalCursor = mGalModel.getAllItems(Product_id);
	    mGalModel.close();
		mViewPager.setAdapter(mSectionsPagerAdapter);
		Latitude = mProductCursor.getDouble(mProductCursor.getColumnIndex("latitude"));
		Longitude =mProductCursor.getDouble(mProductCursor.getColumnIndex("longitude"));
		LatLng position = new LatLng(Latitude, Longitude);
		marker = new MarkerOptions()
		.position(position)
		.icon(BitmapDescriptorFactory.fromResource(R.drawable.pointer));
		// Clearing first means repeated UpDateUI calls leave exactly one marker.
		map.clear();
		map.addMarker(marker);
		// The camera jumps to the position at once, then animates to zoom level 14.
		CameraUpdate center = CameraUpdateFactory.newLatLng(position);
		CameraUpdate zoom = CameraUpdateFactory.zoomTo(14);
		map.moveCamera(center);
		map.animateCamera(zoom);
		// A button is hidden when its value is empty. Nothing here makes a button visible again,
		// so a hidden button stays hidden after later refreshes. The share button goes with the
		// website because it shares webUrl.
		if(TextUtils.isEmpty(phoneNumber)){
        	phoneBtn.setVisibility(View.GONE);
        	}
        if(TextUtils.isEmpty(email)){
        	mailBtn.setVisibility(View.GONE);
        	}
        if(TextUtils.isEmpty(webUrl)){
        	webBtn.setVisibility(View.GONE);
        	ShareBtn.setVisibility(View.GONE);
        	}
        Resume=true;
	}
	
	

	
	private View.OnClickListener mOnActionBarButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()){
			case R.id.emailbtn:
				// Opens a chooser of email apps through the message/rfc822 type, with the promo's
				// address as recipient.
				Intent intentEmail = new Intent(Intent.ACTION_SEND);
	            intentEmail.putExtra(Intent.EXTRA_EMAIL,new String[]{email});
	            intentEmail.putExtra(Intent.EXTRA_SUBJECT, "your subject");
	            intentEmail.putExtra(Intent.EXTRA_TEXT, "message body");
	            intentEmail.setType("message/rfc822");
	            startActivity(Intent.createChooser(intentEmail,"Choose an email provider :"));
	            break;
			case R.id.websitebtn:
				Uri uri = Uri.parse("http://"+webUrl);
				Intent WebIntent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(WebIntent);
				break;
			case R.id.phonebtn:
				Intent intent = new Intent(Intent.ACTION_DIAL);
				// Spaces are stripped before dialling; for example "12 34" becomes "tel:1234".
				intent.setData(Uri.parse("tel:"+phoneNumber.replace(" ", "")));
				startActivity(intent);
				break;
			case R.id.pull:
					CurrentPage = mViewPager.getCurrentItem();
					// Pull and push wrap around the gallery from the page shown. With 4 images, pull
					// on page 0 goes to 3 and push on page 3 goes to 0.
					if(CurrentPage==0){
						CurrentPage=mGalCursor.getCount()-1;			 
					}else if(CurrentPage > 0){
						CurrentPage--;
					}
				mViewPager.setCurrentItem(CurrentPage);
						break;
			case R.id.push:
					// With 4 images, push on page 1 moves to page 2.
					CurrentPage = mViewPager.getCurrentItem();
					if(CurrentPage < mGalCursor.getCount()-1){
							CurrentPage++;
					}else if(CurrentPage == mGalCursor.getCount()-1){
							CurrentPage=0;
					}
				mViewPager.setCurrentItem(CurrentPage);
						break;
			case R.id.sharebtn:
				Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
	             sharingIntent.setType("text/plain");
	             sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Partager via ");
	             sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, webUrl);
	             startActivity(Intent.createChooser(sharingIntent, "Partager via "));
				break;
			case R.id.favorisbtn:
				// With no pre-list id stored, the user must first pick a wish list; the choice
				// comes back through onActivityResult.
				if(TextUtils.isEmpty(AccountUtils.GetPreListId(MyPromoDetails.this))){
					Intent intentPre = new Intent();
					intentPre.setClass(MyPromoDetails.this, SelectWishListActivity.class);
					startActivityForResult(intentPre, REQUEST_CODE);
				}else{
					// When the leaft flag is 1, a dialog offers an existing list
					// (SelectWishListActivity) or a new one (AjoutPreListActivity). Both start for
					// a result with REQUEST_CODE.
					if(AccountUtils.GetApplicationIsLeaft(MyPromoDetails.this) == 1){
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MyPromoDetails.this);
				    	alertDialogBuilder.setMessage("où voulez-vous envoyer votre sélection")
				    		.setCancelable(false)
				    		.setPositiveButton("Liste déjà existante?",new DialogInterface.OnClickListener() {
				    			public void onClick(DialogInterface dialog,int id) {
				    				dialog.dismiss();
				    				Intent intentPre = new Intent();
									intentPre.setClass(MyPromoDetails.this, SelectWishListActivity.class);
									startActivityForResult(intentPre, REQUEST_CODE);
				    			}
				    		  })
				    		.setNegativeButton("Annuler",new DialogInterface.OnClickListener() {
				    			public void onClick(DialogInterface dialog,int id) {
				    				dialog.dismiss();
				    			}
				    		  }).setNeutralButton("Nouvelle liste?",new DialogInterface.OnClickListener() {
				    			public void onClick(DialogInterface dialog,int id) {
				    				dialog.dismiss();
				    				Intent intentPre = new Intent();
									intentPre.setClass(MyPromoDetails.this, AjoutPreListActivity.class);
									startActivityForResult(intentPre, REQUEST_CODE);
				    			}
				    		  });
				    		AlertDialog alertDialog = alertDialogBuilder.create();
				    		alertDialog.show();
					}else{
						// With a list already chosen and the flag not 1, the product is added
						// straight away without leaving the screen.
						CaseNumber =ADD_PRODUCT;
						new ManipulateProductTask().execute();
					}
				}
				// Runs after every branch, so the list-choice dialog appears at most once until
				// something sets the flag to 1 again.
				AccountUtils.setApplicationIsLeaft(MyPromoDetails.this, 0);
			break;
			
			case R.id.Home:
				NavUtils.navigateUpFromSameTask(MyPromoDetails.this);
				break;
			
			}}};
		
			/**
			 * Ends the screen through the overridden finish(), so any pending favourites result is
			 * still returned.
			 */
			public void back(View v){
				finish();
			}

			@Override
			protected void onActivityResult(int requestCode, int resultCode, Intent data) {
				// -1 is RESULT_OK and 0 is REQUEST_CODE. Only results carrying the PreListAdded
				// extra go on to the cart step.
				if (resultCode == -1 && requestCode == 0 && data.hasExtra("PreListAdded")){
				
					Log.v("ActivityResult", "oh yes i did it");
					String PreList_id = AccountUtils.GetPreListId(MyPromoDetails.this);
					mCartModel.open();
					// Looks up whether this product is already in the chosen list: no rows selects
					// ADD_PRODUCT, any row selects UPDATE_PRODUCT.
					Cursor c =mCartModel.getProduct(Product_id, PreList_id);
					if(c.getCount()==0){
						CaseNumber = ADD_PRODUCT;
					}else{
						CaseNumber = UPDATE_PRODUCT;
					}
					c.close();
					mCartModel.close();
					new ManipulateProductTask().execute();
				}
			}

			/**
			 * Values for CaseNumber, which tells ManipulateProductTask what to do.
			 */
			private static final int ADD_PRODUCT =1 ;
			private static final int UPDATE_PRODUCT =2 ;
			
			private int CaseNumber;
			
			/**
			 * Runs the cart write off the UI thread. UPDATE_PRODUCT leaves the cart unchanged, and
			 * onPostExecute shows the same "added" dialog in both cases.
			 */
			private class ManipulateProductTask extends AsyncTask<Void, Void, Void> {
				@Override
				protected Void doInBackground(Void... params) {
					mCartModel.open();
					switch (CaseNumber) {
					case ADD_PRODUCT:
						// The cart row takes the current pre-list id, the product id, "0", and the
						// phone, title and subtitle from the promo cursor.
						mCartModel.insertProduct(AccountUtils.GetPreListId(MyPromoDetails.this), Product_id, "0", mProductCursor.getString(mProductCursor.getColumnIndex("phone")), mProductCursor.getString(mProductCursor.getColumnIndex("titre")), mProductCursor.getString(mProductCursor.getColumnIndex("sous_titre")));
						ChangeQuantity = true;
						break;
					case UPDATE_PRODUCT:;
						break;
				}
				mCartModel.close();
				return null;
			}
				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
			    	// Shown on the UI thread once the background write has returned.
			    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MyPromoDetails.this);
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
			
			/**
			 * One gallery page. The image URL is stored under ARG_IMAGE_URL.
			 */
			public static class PlaceholderFragment extends Fragment {
				/**
				 * Argument key under which newInstance stores the image URL and onCreateView reads
				 * it.
				 */
				private static final String ARG_IMAGE_URL = "section_number";
				AQuery mAquery;
		        public static PlaceholderFragment newInstance(String ImageUrl) {
		            PlaceholderFragment fragment = new PlaceholderFragment();
		            Bundle args = new Bundle();
		            args.putString(ARG_IMAGE_URL, ImageUrl);
		            fragment.setArguments(args);
		            return fragment;
		        }

		        public PlaceholderFragment() {
		        }

		        @Override
		        public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		            View rootView = inflater.inflate(R.layout.fragment_ads, container, false);
		            mAquery = new AQuery(rootView);
		            // AQuery shows the AdsBar progress view while the image loads, with memory and
		            // file caching both enabled.
		            mAquery.id(R.id.section_imge).progress(R.id.AdsBar).image(getArguments().getString(ARG_IMAGE_URL),true,true);
		            ImageView imgView = (ImageView) rootView.findViewById(R.id.section_imge);
		            // Tapping the image opens UserImageZooming with the same URL in the "image"
		            // extra.
		            imgView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.putExtra("image", getArguments().getString(ARG_IMAGE_URL));
							intent.setClass(getActivity(), UserImageZooming.class);
							getActivity().startActivity(intent);
						}
					});
		         return rootView;
		     }
		 }
		
		
		/**
		 * Builds one PlaceholderFragment per gallery row and reads mGalCursor directly, so it
		 * works only after UpDateUI has loaded that cursor.
		 */
		public class SectionsPagerAdapter extends FragmentPagerAdapter {

		    public SectionsPagerAdapter(FragmentManager fm) {
		        super(fm);
		    }
		    
		    @Override
		    public Fragment getItem(int position) {
		    	mGalCursor.moveToPosition(position);
		    	Log.v("Image url", mGalCursor.getString(mGalCursor.getColumnIndex("image_small")));
		         return PlaceholderFragment.newInstance("http://"+mGalCursor.getString(mGalCursor.getColumnIndex("image_large")));
		    }

		    @Override
		    public int getCount() {
		    	// The page count is the gallery row count, which is also the bound used by the
		    	// pull and push wrap-around.
		    	return mGalCursor.getCount();
		    }}			
			
			
			/**
			 * If a product was inserted, RESULT_OK is returned with QuantityChanged set to 2.
			 * Otherwise no result is set before finishing.
			 */
			@Override
			public void finish() {
				if(ChangeQuantity){
					Intent data = new Intent();
					data.putExtra("QuantityChanged", 2);
					setResult(RESULT_OK, data);
				}
				super.finish();
			}
				

			
}
