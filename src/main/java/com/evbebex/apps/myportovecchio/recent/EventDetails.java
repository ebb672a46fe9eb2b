/*
 * Shows one event's details from the JSON string passed in the "content" extra. onCreate binds the
 * views, prepares a MapView whose scroll gestures are off, then calls UpDateUI. UpDateUI fills
 * ImageUrls, which the image pager reads, sets the texts, drops a marker on the map, and hides the
 * contact buttons whose field is empty. A single click listener handles the title-bar home button,
 * email, website, phone, share and the two image arrows, switching on the view id. The MapView
 * lifecycle is forwarded from onResume, onLowMemory and onDestroy.
 */
package com.evbebex.apps.myportovecchio.recent;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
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
import com.evbebex.apps.myportovecchio.R;
import com.evbebex.apps.myportovecchio.user.UserImageZooming;
import com.evbebex.apps.rsk.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventDetails extends FragmentActivity {
   private ScrollView mainScrollView;
	private ViewPager mViewPager;
	private String SSTitre;
    private TitleBar mTitleBar;
	private SectionsPagerAdapter  mSectionsPagerAdapter;
	private ImageButton phoneBtn, mailBtn, webBtn, ShareBtn, FavorisBtn,PullBtn,PushBtn;
	private TextView titre, Soustitre, Description;
	private String phoneNumber, email, webUrl;
	private String Titre;
	private	MarkerOptions marker;
	private ImageView transparentImageView;
    private MapView mapView;
    private GoogleMap map;
    private double Latitude,Longitude;
    /**
     * Scratch index for the arrow buttons; each click reloads it from the pager before changing
     * it.
     */
    private int CurrentPage = 0;
    /**
     * Written only by UpDateUI and read by SectionsPagerAdapter; it must hold the URLs before the
     * adapter is attached, because getCount returns its size.
     */
    private List<String> ImageUrls = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myproduct_details);
	     mTitleBar = new TitleBar(this);
	     mTitleBar.showTitleBar(true);
	     mTitleBar.showDefinitionBar(true);
	     mTitleBar.showHomeButton(true);
         mTitleBar.setDefinationText(getIntent().getStringExtra("name"));
         mTitleBar.mBtnHome.setOnClickListener(mOnActionBarButtonClickListener);
		
		titre = (TextView) findViewById(R.id.titre);
		Soustitre = (TextView) findViewById(R.id.soustitre);
		Description = (TextView) findViewById(R.id.description);
		mainScrollView = (ScrollView) findViewById(R.id.scroll);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mailBtn = (ImageButton) findViewById(R.id.emailbtn);
		webBtn = (ImageButton) findViewById(R.id.websitebtn);
		phoneBtn = (ImageButton) findViewById(R.id.phonebtn);
		ShareBtn = (ImageButton) findViewById(R.id.sharebtn);
		FavorisBtn = (ImageButton) findViewById(R.id.favorisbtn);
		PullBtn = (ImageButton) findViewById(R.id.pull);
		PushBtn = (ImageButton) findViewById(R.id.push);
		transparentImageView = (ImageView) findViewById(R.id.transparent_image);
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
		
		
        mapView = (MapView) findViewById(R.id.map);
        // The MapView needs its own onCreate with the saved state before getMap is called on it.
        mapView.onCreate(savedInstanceState);
        map = mapView.getMap();
        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(false);
        // With scroll gestures off, a drag over the map does not pan it, so the page can still
        // scroll.
        map.getUiSettings().setScrollGesturesEnabled(false);
        map.setMyLocationEnabled(true);
        MapsInitializer.initialize(this);

		mailBtn.setOnClickListener(mOnActionBarButtonClickListener);
		webBtn.setOnClickListener(mOnActionBarButtonClickListener);
		phoneBtn.setOnClickListener(mOnActionBarButtonClickListener);
		ShareBtn.setOnClickListener(mOnActionBarButtonClickListener);
		PullBtn.setOnClickListener(mOnActionBarButtonClickListener);
		PushBtn.setOnClickListener(mOnActionBarButtonClickListener);
		
		FavorisBtn.setVisibility(View.INVISIBLE);
				
 
		// Every branch lets the ScrollView intercept touches again. DOWN and MOVE return false, so
		// the ImageView's own handling still runs; UP and other actions are consumed.
		transparentImageView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;
			    switch (event.getAction())
			    {
			      case MotionEvent.ACTION_DOWN:
			        mainScrollView.requestDisallowInterceptTouchEvent(false);
			        result = false;
			        break;
			      case MotionEvent.ACTION_MOVE:
			        mainScrollView.requestDisallowInterceptTouchEvent(false);
			        result = false;
			        break;
			      case MotionEvent.ACTION_UP:
			        mainScrollView.requestDisallowInterceptTouchEvent(false);
			        result = true;
			        break;
			      default:
			    	result = true;
			      break;

			    }
			  return result;
			}
		});
 
		
		
		// A null or empty extra leaves the layout's default texts and buttons unchanged.
		UpDateUI(getIntent().getStringExtra("content"));

	}
	
	  public void back(View v){
		    finish();
	    }
	
	    @Override
	    public void onDestroy() {
	        super.onDestroy();
	        // Forwarded after super so the map view is released along with the activity.
	        mapView.onDestroy();
	    }
	 
	    @Override
	    public void onLowMemory() {
	        super.onLowMemory();
	        mapView.onLowMemory();
	    }
	      
	    @Override
	    protected void onResume() {
	        // The map view resumes before the activity's own onResume.
	        mapView.onResume();
	        super.onResume();
	    }
	    
	/**
	 * Parses the event JSON and fills the screen. getString and getDouble throw JSONException on a
	 * missing key; the catch only prints it, so every step after the failing key is skipped and
	 * the buttons below stay visible.
	 */
	private void UpDateUI(String Data) {
		boolean empty = TextUtils.isEmpty(Data);
		try {
			if (!empty) {

				JSONObject mObject = new JSONObject(Data);
				JSONArray  mArray = mObject.getJSONArray("images_big");
				    // With no images the pager is hidden, and ImageUrls stays empty.
				    if(mArray.length()>0){
				    	for (int i=0;i<mArray.length();i++){
				    		ImageUrls.add(mArray.getString(i));
				    	}
						mViewPager.setAdapter(mSectionsPagerAdapter);

				    }else{
				    	mViewPager.setVisibility(View.GONE);
				    }
				 
				phoneNumber = mObject.getString("phone");
				email = mObject.getString("email");
				webUrl = mObject.getString("website");
				Titre = mObject.getString("titre");
				SSTitre = mObject.getString("sous_titre");
				// Strips "amp;" so an escaped ampersand shows as "&", e.g. "A &amp; B" becomes "A
				// & B".
				Soustitre.setText(SSTitre.replace("amp;", ""));
				titre.setText(Titre);
				Description.setText(mObject.getString("description"));
				mViewPager.setAdapter(mSectionsPagerAdapter);

				
				 // The map is filled last, after the texts, so a missing coordinate does not keep
				 // the texts from showing.
				 Latitude= mObject.getDouble("latitude");
				 Longitude = mObject.getDouble("longitude");
		            
					LatLng position = new LatLng(Latitude, Longitude);
					marker = new MarkerOptions().position(position)
					           .icon(BitmapDescriptorFactory.fromResource(R.drawable.pointer));
					map.addMarker(marker);
					CameraUpdate center =	CameraUpdateFactory.newLatLng(position);
					// The camera jumps to the marker at once, then animates to zoom level 10.
					CameraUpdate zoom = CameraUpdateFactory.zoomTo(10);
					map.moveCamera(center);
					map.animateCamera(zoom);

						
				if (TextUtils.isEmpty(phoneNumber)) {
					phoneBtn.setVisibility(View.GONE);
				}
				if (TextUtils.isEmpty(email)) {
					mailBtn.setVisibility(View.GONE);
				}
				// Share is hidden with the website button because the shared text is webUrl.
				if (TextUtils.isEmpty(webUrl)) {
					webBtn.setVisibility(View.GONE);
					ShareBtn.setVisibility(View.GONE);
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Shared by the title-bar home button and the action buttons.
	 */
	private View.OnClickListener mOnActionBarButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.emailbtn:
				Intent intentEmail = new Intent(Intent.ACTION_SEND);
				intentEmail.putExtra(Intent.EXTRA_EMAIL,
						new String[] { email });
				intentEmail.putExtra(Intent.EXTRA_SUBJECT, "your subject");
				intentEmail.putExtra(Intent.EXTRA_TEXT, "message body");
				intentEmail.setType("message/rfc822");
				startActivity(Intent.createChooser(intentEmail,
						"Choose an email provider :"));
				break;
			case R.id.websitebtn:
				Intent WebIntent = new Intent(Intent.ACTION_VIEW, Uri
						.parse("http://" + webUrl));
				startActivity(WebIntent);
				break;
			case R.id.phonebtn:
				Intent intent = new Intent(Intent.ACTION_DIAL);
				// Spaces are removed before the dial URI is built: "04 95 12" becomes
				// "tel:049512".
				intent.setData(Uri.parse("tel:"+ phoneNumber.replace(" ", "")));
				startActivity(intent);
				break;
			case R.id.pull:
				CurrentPage = mViewPager.getCurrentItem();
				// The arrows wrap around from the page shown. With 3 images, pull from 0 goes to 2
				// and push from 2 goes to 0.
				if(CurrentPage ==0){
				     CurrentPage = ImageUrls.size()-1;
				}else if (CurrentPage > 0){
					CurrentPage = CurrentPage-1;
				}
				mViewPager.setCurrentItem(CurrentPage);
				
				break;
			case R.id.push:
				CurrentPage = mViewPager.getCurrentItem();
				// Mirror of pull: with 3 images, push from page 1 goes to 2, and from page 2 goes
				// back to 0.
				if(CurrentPage < ImageUrls.size()-1){
					CurrentPage = CurrentPage+1;
				}else if (CurrentPage == ImageUrls.size()-1){
					CurrentPage = 0;
				}
				mViewPager.setCurrentItem(CurrentPage);
				
				break;

			case R.id.sharebtn:
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Partager via ");
				// Only the website text is shared; the subject is a fixed label.
				sharingIntent.putExtra(Intent.EXTRA_TEXT, webUrl);
				startActivity(Intent.createChooser(sharingIntent,
						"Partager via "));

				break;
				
		    case R.id.Home:
			     // Goes to the parent activity declared for this one, not simply back.
			     NavUtils.navigateUpFromSameTask(EventDetails.this); 
			break;	

			default:
				break;
			}
		}
	};

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {
		/**
		 * The fragment argument holding the image URL for a fragment.
		 */
		private static final String ARG_IMAGE_URL = "section_number";
		/**
		 * Set up again each time the fragment's view is created.
		 */
		AQuery mAquery;

		/**
		 * Returns a new instance of this fragment for the given image URL.
		 */
		public static PlaceholderFragment newInstance(String ImageUrl) {
			// The URL goes into the fragment arguments, which Android restores when it re-creates
			// the fragment, so the image can be reloaded.
			PlaceholderFragment fragment = new PlaceholderFragment();
			Bundle args = new Bundle();
			args.putString(ARG_IMAGE_URL, ImageUrl);
			fragment.setArguments(args);
			return fragment;
		}

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_ads, container,
					false);
			ImageView imgView = (ImageView) rootView
					.findViewById(R.id.section_imge);
			mAquery = new AQuery(rootView);
			// AQuery shows the AdsBar progress view while it loads the URL into the image; the two
			// true flags turn on its memory and file caches.
			mAquery.id(R.id.section_imge)
					.progress(R.id.AdsBar)
					.image(getArguments().getString(ARG_IMAGE_URL), true,
							true);
			imgView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A tap opens UserImageZooming with the same URL in the "image" extra.
					Intent intent = new Intent();
					intent.putExtra("image", getArguments().getString(ARG_IMAGE_URL));
					intent.setClass(getActivity(),UserImageZooming.class);
					getActivity().startActivity(intent);
				}
			});

			return rootView;
		}
	}
	/**
	 * An inner, non-static class, so that getItem and getCount can read the activity's ImageUrls.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// getItem is called to instantiate the fragment for the given page.
			return PlaceholderFragment.newInstance(ImageUrls.get(position));
		}

		@Override
		public int getCount() {
			return ImageUrls.size();
		}

	}

}
