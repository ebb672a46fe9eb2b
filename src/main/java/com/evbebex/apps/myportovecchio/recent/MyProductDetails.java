/*
 * Shows one product's details from a local database: the activity looks up the product row by the
 * "id" intent extra and fills the title, the subtitle with a star rating, the description, a map
 * marker and an image gallery pager. Contact, share, gallery-navigation and favourites buttons all
 * go to one shared click listener. The product cursor is loaded once in onCreate and then read by
 * UpDateUI, the listener and the background task. The gallery cursor is re-queried on each
 * UpDateUI and feeds the pager adapter. Adding to a favourites list either runs
 * ManipulateProductTask directly or after a list-picking activity returns; an insert sets
 * ChangeQuantity so finish() reports the change to the caller.
 */
package com.evbebex.apps.myportovecchio.recent;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.evbebex.apps.myportovecchio.DataBase.ProductModel;
import com.evbebex.apps.myportovecchio.R;
import com.evbebex.apps.myportovecchio.Utils.AccountUtils;
import com.evbebex.apps.myportovecchio.user.AjoutPreListActivity;
import com.evbebex.apps.myportovecchio.user.SelectWishListActivity;
import com.evbebex.apps.myportovecchio.user.UserImageZooming;
import com.evbebex.apps.rsk.widget.TitleBar;

public class MyProductDetails extends FragmentActivity {

	/**
	 * CaseNumber value chosen in onActivityResult when the product already has a row in the
	 * selected list; doInBackground leaves the cart unchanged for it.
	 */
	private static final int UPDATE_PRODUCT = 2;

	/**
	 * CaseNumber value that makes doInBackground insert a cart row and set ChangeQuantity.
	 */
	private static final int ADD_PRODUCT = 1;

	/**
	 * Set on the UI thread just before each ManipulateProductTask run and read on the worker
	 * thread in doInBackground.
	 */
	private int CaseNumber;

	/**
	 * Re-read from the pager on every pull/push click, so it only holds the target page between
	 * the read and setCurrentItem.
	 */
	private int CurrentPage = 0;

	/**
	 * Overlay above the map whose touch listener decides which gestures it consumes.
	 */
	private ImageView transparentImageView;
	
	/**
	 * Set true at the end of UpDateUI; onResume refreshes the view only once it is true.
	 */
	private boolean Resume;

	/**
	 * Becomes true after a cart insert; finish() then returns RESULT_OK with the "QuantityChanged"
	 * extra.
	 */
	private boolean ChangeQuantity = false;

	/**
	 * Shared by both list activities, so onActivityResult handles a result from either one the
	 * same way.
	 */
	private static final int REQUEST_CODE = 0;

	private CartModel mCartModel;

	private GalleryModel mGalModel;

	private TextView titre;

	private TextView Soustitre;

	private TextView Description;

	private ViewPager mViewPager;

	private ImageButton PullBtn;

	private ImageButton PushBtn;

	private SharedPreferences mPrefs;

	private ScrollView mainScrollView;

	private ProductModel mProductModel;

	private ProgressDialog mProgressDialog;

	/**
	 * Gallery rows for Product_id; the pager adapter takes its page count and image columns from
	 * it, and pull/push use its count to wrap around.
	 */
	private Cursor mGalCursor;

	private Cursor mCartCursor;

	/**
	 * Single product row that stays in use after the product model is closed.
	 */
	private Cursor mProductCursor;

	private ImageButton mailBtn;

	private ImageButton webBtn;

	private ImageButton phoneBtn;

	private ImageButton ShareBtn;

	private ImageButton FavorisBtn;

	private String webUrl;

	private String phoneNumber;

	private String email;

	private MapView mapView;

	private GoogleMap map;

	private MarkerOptions marker;

	private double Longitude;

	private double Latitude;

	/**
	 * Value of the "id" intent extra, used only to look up the product row; Product_id is that
	 * row's "id_product" column and keys the gallery and cart queries.
	 */
	private String _Id;
	
	private String Product_id;
	
	private TitleBar mTitleBar;
	
	/**
	 * The {@link android.support.v4.view.PagerAdapter} that will provide
	 * fragments for each of the sections. We use a
	 * {@link android.support.v4.app.FragmentPagerAdapter} derivative, which
	 * will keep every loaded fragment in memory. If this becomes too memory
	 * intensive, it may be best to switch to a
	 * {@link android.support.v4.app.FragmentStatePagerAdapter}.
	 */
	private SectionsPagerAdapter mSectionsPagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myproduct_details);
		mPrefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		mTitleBar = new TitleBar(MyProductDetails.this);
	      mTitleBar.showTitleBar(true);
	      mTitleBar.setDefinationText("Détails");
	      mTitleBar.mBtnHome.setOnClickListener(mOnActionBarButtonClickListener);
		_Id = getIntent().getStringExtra("id");
		titre = (TextView) findViewById(R.id.titre);
		Soustitre = (TextView) findViewById(R.id.soustitre);
		Description = (TextView) findViewById(R.id.description);
		mainScrollView = (ScrollView) findViewById(R.id.scroll);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mailBtn = (ImageButton) findViewById(R.id.emailbtn);
		webBtn = (ImageButton) findViewById(R.id.websitebtn);
		phoneBtn = (ImageButton) findViewById(R.id.phonebtn);
		ShareBtn = (ImageButton) findViewById(R.id.sharebtn);
		PullBtn = (ImageButton) findViewById(R.id.pull);
		PushBtn = (ImageButton) findViewById(R.id.push);
		FavorisBtn = (ImageButton) findViewById(R.id.favorisbtn);
		transparentImageView = (ImageView)findViewById(R.id.transparent_image);
		// Created here but attached only in UpDateUI, after mGalCursor exists, because getCount
		// reads that cursor.
		mSectionsPagerAdapter = new SectionsPagerAdapter(
				getSupportFragmentManager());
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage("Chargement en cours... ");
		mProductModel = new ProductModel(this);
		mCartModel = new CartModel(this);
		mGalModel = new GalleryModel(this);
		// The product model is open only for this lookup and the Product_id read, then closed
		// before UpDateUI.
		mProductModel.open();
		mProductCursor = mProductModel.getItem(_Id);

		mapView = (MapView) findViewById(R.id.map);
		// The MapView needs the activity lifecycle forwarded to it; onResume, onDestroy and
		// onLowMemory below pass it on.
		mapView.onCreate(savedInstanceState);

		// Gets to GoogleMap from the MapView and does initialization stuff
		map = mapView.getMap();
		// Zoom controls and scroll gestures are turned off so the map works as a static preview
		// inside the scroll view.
		map.getUiSettings().setMyLocationButtonEnabled(false);
		map.getUiSettings().setZoomControlsEnabled(false);
		map.getUiSettings().setScrollGesturesEnabled(false);
		map.setMyLocationEnabled(true);

		// Needs to call MapsInitializer before doing any CameraUpdateFactory
		// calls
		MapsInitializer.initialize(this);
		// Read before the model is closed; UpDateUI and the cart code key their queries on it.
		Product_id = mProductCursor.getString(mProductCursor
				.getColumnIndex("id_product"));
		mProductModel.close();
		// Needs the map, Product_id and the adapter to exist, so it runs after they are set up.
		UpDateUI();

		mailBtn.setOnClickListener(mOnActionBarButtonClickListener);
		webBtn.setOnClickListener(mOnActionBarButtonClickListener);
		phoneBtn.setOnClickListener(mOnActionBarButtonClickListener);
		ShareBtn.setOnClickListener(mOnActionBarButtonClickListener);
		PullBtn.setOnClickListener(mOnActionBarButtonClickListener);
		PushBtn.setOnClickListener(mOnActionBarButtonClickListener);
		FavorisBtn.setOnClickListener(mOnActionBarButtonClickListener);
		// ACTION_DOWN and ACTION_MOVE fall through to return false, so those events are not
		// consumed; ACTION_UP and any other action return true. Every branch passes false, so the
		// ScrollView may still intercept drags that start on the map.
		transparentImageView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Let the ScrollView keep intercepting touch events.
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mainScrollView.requestDisallowInterceptTouchEvent(false);
                    break;

                case MotionEvent.ACTION_UP:
                    mainScrollView.requestDisallowInterceptTouchEvent(false);
                    return true;

                case MotionEvent.ACTION_MOVE:
                    mainScrollView.requestDisallowInterceptTouchEvent(false);
                    break;

                default:
                    return true;
                }

                return false;

            }

        });

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mapView.onLowMemory();
	}

	@Override
	protected void onResume() {
		// The map view is resumed before super.onResume.
		mapView.onResume();
		super.onResume();
		// Resume is already true after the UpDateUI call in onCreate, so every onResume, including
		// the first, reloads the views and re-queries the gallery.
		if(Resume)UpDateUI();
		
	}

	/**
	 * Copies the product row into the views, re-queries the gallery, re-attaches the pager,
	 * recenters the map and hides the buttons whose data is empty.
	 */
	private void UpDateUI() {
		phoneNumber = mProductCursor.getString(mProductCursor
				.getColumnIndex("phone"));
		email = mProductCursor.getString(mProductCursor
				.getColumnIndex("email"));
		webUrl = mProductCursor.getString(mProductCursor
				.getColumnIndex("website"));
		// An empty or null number_stars column leaves StarNumbers at 0, so no star string is
		// built.
		int StarNumbers = 0;
		if(!TextUtils.isEmpty(mProductCursor.getString(mProductCursor
				.getColumnIndex("number_stars"))))
		StarNumbers = mProductCursor.getInt(mProductCursor
				.getColumnIndex("number_stars"));
		if (StarNumbers > 0) {
			// The string starts with a space to separate the stars from the subtitle; for
			// StarNumbers 3 the loop gives " ★★★".
			String stars = " ";
			for (int i = 1; i <= StarNumbers; i++) {
				stars = stars.concat("★");
			}
			// Removing "amp;" turns an escaped "&amp;" into "&", e.g. "A &amp; B" becomes "A & B".
			Soustitre.setText(mProductCursor.getString(
					mProductCursor
							.getColumnIndex("sous_titre")).replace(
					"amp;", ""));

			// Only the star string gets the colour span; append keeps the span, so the subtitle
			// text keeps its default colour.
			Spannable word = new SpannableString(stars);
			word.setSpan(new ForegroundColorSpan(Color.parseColor("#097e7a")),
					0, word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			Soustitre.append(word);
		} else {
			Soustitre.setText(mProductCursor.getString(
					mProductCursor
							.getColumnIndex("sous_titre")).replace(
					"amp;", ""));
		}

		titre.setText(mProductCursor.getString(
				mProductCursor.getColumnIndex("titre")).replace(
				"amp;", ""));
		Description
				.setText(mProductCursor.getString(mProductCursor
						.getColumnIndex("description")));
		mGalModel.open();
		// The previous gallery cursor is closed before it is replaced, so repeated refreshes do
		// not keep old cursors open.
		if (mGalCursor != null) mGalCursor.close();
		mGalCursor = mGalModel.getAllItems(Product_id);
		mGalModel.close();
		// Setting the adapter again makes the pager rebuild its pages from the new cursor.
		mViewPager.setAdapter(mSectionsPagerAdapter);
		Latitude = mProductCursor.getDouble(mProductCursor
				.getColumnIndex("latitude"));
		Longitude = mProductCursor.getDouble(mProductCursor
				.getColumnIndex("longitude"));
		LatLng position = new LatLng(Latitude, Longitude);
		this.marker = new MarkerOptions().position(position).icon(
				BitmapDescriptorFactory.fromResource(R.drawable.pointer));
		// Clearing first leaves exactly one marker after repeated refreshes.
		map.clear();
		map.addMarker(marker);
		CameraUpdate center = CameraUpdateFactory.newLatLng(position);
		CameraUpdate zoom = CameraUpdateFactory.zoomTo(10);

		// The camera jumps to the marker at once, then animates to zoom level 10.
		map.moveCamera(center);
		map.animateCamera(zoom);
		// These calls only hide buttons and nothing here shows them again, so a hidden button
		// stays hidden for the activity's life.
		if (TextUtils.isEmpty(phoneNumber))
			phoneBtn.setVisibility(View.GONE);
		if (TextUtils.isEmpty(email))
			mailBtn.setVisibility(View.GONE);
		// Share sends webUrl as its text, so it is hidden together with the website button.
		if (TextUtils.isEmpty(webUrl)) {
			webBtn.setVisibility(View.GONE);
			ShareBtn.setVisibility(View.GONE);
		}
		Resume = true;
		
	}

	/**
	 * Closes through the overridden finish(), so a pending ChangeQuantity result is still
	 * delivered.
	 */
	public void back(View v) {
		finish();
	}

	/**
	 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
	 * one of the sections/tabs/pages.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// getItem is called to instantiate the fragment for the given page.
			// Return a PlaceholderFragment (defined as a static inner class
			// below).
			mGalCursor.moveToPosition(position);
			// The small-image column is only logged; the page shows the large image.
			Log.v("Image url", mGalCursor.getString(mGalCursor
					.getColumnIndex("image_small")));
			return PlaceholderFragment
					.newInstance("http://"
							+ mGalCursor.getString(mGalCursor
									.getColumnIndex("image_large")));

		}

		/**
		 * With no gallery rows the count is 0 and the pager shows no pages.
		 */
		@Override
		public int getCount() {
			// One page per gallery image.
			return mGalCursor.getCount();
		}

	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {
		/**
		 * The fragment argument holding the image URL of the page.
		 */
		private static final String ARG_IMAGE_URL = "section_number";

		AQuery mAquery;

		/**
		 * The URL travels in the arguments bundle, so a fragment recreated by the framework still
		 * knows its image.
		 */
		public static PlaceholderFragment newInstance(String ImageUrl) {
			PlaceholderFragment fragment = new PlaceholderFragment();
			Bundle args = new Bundle();
			args.putString(ARG_IMAGE_URL, ImageUrl);
			fragment.setArguments(args);
			return fragment;
		}

		/**
		 * Fragments need a public no-argument constructor so the framework can re-create them.
		 */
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

			// AQuery shows the AdsBar progress view while the image loads; the two true flags turn
			// on its memory and file caches.
			mAquery.id(R.id.section_imge).progress(R.id.AdsBar)
					.image(getArguments().getString(ARG_IMAGE_URL), true,
							true);
			// A tap opens UserImageZooming with the same URL in the "image" extra.
			imgView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent1 = new Intent();
					intent1.putExtra("image",getArguments()
									.getString(ARG_IMAGE_URL));
					intent1.setClass(getActivity(), UserImageZooming.class);
					getActivity().startActivity(intent1);
				}
			});

			return rootView;
		}
	}

	/**
	 * One listener handles the title bar home button and every action button, dispatching on the
	 * clicked view's id.
	 */
	private View.OnClickListener mOnActionBarButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.emailbtn:

				// EXTRA_EMAIL takes an array of addresses; the message/rfc822 type narrows the
				// chooser to email apps. Subject and body are fixed strings.
				Intent intentEmail = new Intent(Intent.ACTION_SEND);
				intentEmail.putExtra(android.content.Intent.EXTRA_EMAIL,
						new String[] { email });
				intentEmail.putExtra(android.content.Intent.EXTRA_SUBJECT,
						"your subject");
				intentEmail
						.putExtra(android.content.Intent.EXTRA_TEXT, "message body");
				intentEmail.setType("message/rfc822");
				startActivity(Intent.createChooser(intentEmail,
						"Choose an email provider :"));
				break;
			case R.id.websitebtn:
				Uri uri = Uri.parse("http://" + webUrl);
				Intent WebIntent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(WebIntent);
				break;

			case R.id.phonebtn:

				// ACTION_DIAL only pre-fills the dialer, so no call permission is needed; spaces
				// are removed, e.g. "12 34 56" becomes "123456".
				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:"
						+ phoneNumber.replace(" ", "")));
				startActivity(intent);
				break;

			// Steps back with wrap-around: with 5 images, page 0 goes to 4 and page 3 goes to 2.
			case R.id.pull:
				CurrentPage = mViewPager.getCurrentItem();
				if (CurrentPage == 0) {
					CurrentPage = mGalCursor.getCount() - 1;
				} else if (CurrentPage > 0)
					CurrentPage = CurrentPage - 1;
				mViewPager.setCurrentItem(CurrentPage);
				break;
			// Steps forward with wrap-around: with 5 images, page 4 goes to 0 and page 1 goes to
			// 2.
			case R.id.push:
				CurrentPage = mViewPager.getCurrentItem();
				if (CurrentPage < mGalCursor.getCount() - 1)
					CurrentPage = CurrentPage + 1;
				else if (CurrentPage == (mGalCursor.getCount() - 1))
					CurrentPage = 0;
				mViewPager.setCurrentItem(CurrentPage);
				break;
			case R.id.sharebtn:
				 Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
				    sharingIntent.setType("text/plain");
				    sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Partager via ");
				    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,webUrl);
				    startActivity(Intent.createChooser(sharingIntent, "Partager via "));
				break;
			// With no pre-list id stored, the user picks a list first. If GetApplicationIsLeaft
			// returns 1, a dialog offers an existing list, a new list or cancel. Otherwise the
			// product is added straight to the stored list in the background.
			case R.id.favorisbtn:
				if (TextUtils.isEmpty(AccountUtils
						.GetPreListId(MyProductDetails.this))) {
					Intent selectitent = new Intent();
					selectitent.setClass(MyProductDetails.this,
							SelectWishListActivity.class);
					startActivityForResult(selectitent, REQUEST_CODE);
				} else if (AccountUtils.GetApplicationIsLeaft(MyProductDetails.this)==1) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							MyProductDetails.this);

					// set dialog message
					alertDialogBuilder
							.setMessage("où voulez-vous envoyer votre sélection")
							.setCancelable(false)
							.setPositiveButton("Liste déjà existante?",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.dismiss();
											Intent selectitent = new Intent();
											selectitent
													.setClass(
															MyProductDetails.this,
															SelectWishListActivity.class);
											startActivityForResult(selectitent,
													REQUEST_CODE);
										}
									})
							.setNegativeButton("Annuler",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.dismiss();
										}
									})
							.setNeutralButton("Nouvelle liste?",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.dismiss();
											Intent newListIntent = new Intent();
											newListIntent.setClass(MyProductDetails.this,
													AjoutPreListActivity.class);
											startActivityForResult(newListIntent,
													REQUEST_CODE);

										}
									});
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				} else {
					CaseNumber = ADD_PRODUCT;
					new ManipulateProductTask().execute();
				}

				// Runs after every branch, so the next tap skips the dialog unless the flag is set
				// to 1 again.
				AccountUtils.setApplicationIsLeaft(MyProductDetails.this, 0);
				break;
			case R.id.Home:
				// Navigates up to the parent activity declared for this one instead of just
				// finishing.
				NavUtils.navigateUpFromSameTask(MyProductDetails.this);
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Acts only on RESULT_OK for REQUEST_CODE when the result carries "PreListAdded"; any
		// other result leaves the cart unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE) {
				if(data.hasExtra("PreListAdded")){
					Log.v("ActivityResult", "oh yes i did it");
					String PreList_id = AccountUtils.GetPreListId(this);
					mCartModel.open();
					
				// An existing row for this product in the current list selects UPDATE_PRODUCT;
				// zero rows selects ADD_PRODUCT.
				Cursor c = mCartModel.getProduct(Product_id, PreList_id);
					
					if (c.getCount() == 0) {
						CaseNumber = ADD_PRODUCT;
					} else
						CaseNumber = UPDATE_PRODUCT;
					// The lookup cursor and the model are closed here because the task opens the
					// cart model again itself.
					c.close();
					mCartModel.close();

					new ManipulateProductTask().execute();
				}
			}
		}
	}
	@Override
	public void finish() {
		// Prepare data intent 
		if(ChangeQuantity){
	    Intent data = new Intent();
	    data.putExtra("QuantityChanged", 2);
	    // Activity finished ok, return the data
	    setResult(RESULT_OK, data);
		}
	    super.finish();
	} 

	/**
	 * Runs the cart write off the UI thread, then shows the confirmation dialog back on the UI
	 * thread.
	 */
	private class ManipulateProductTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... voids) {

			mCartModel.open();

			// Add the product to the current pre-list
			switch (CaseNumber) {
		
			case ADD_PRODUCT:
				// Reads phone, titre and sous_titre from the shared product cursor on the worker
				// thread and stores them with the current pre-list id and Product_id.
				mCartModel
						.insertProduct(
								AccountUtils
										.GetPreListId(MyProductDetails.this),
								Product_id,
								"0",
								mProductCursor.getString(mProductCursor
										.getColumnIndex("phone")),
								mProductCursor.getString(mProductCursor
										.getColumnIndex("titre")),
								mProductCursor
										.getString(mProductCursor
												.getColumnIndex("sous_titre")));
				// Set only on the insert path, so finish() reports a change only when a row was
				// added.
				ChangeQuantity = true;
				break;
			case UPDATE_PRODUCT:
				break;
			}

			mCartModel.close();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The same confirmation message is shown whichever CaseNumber ran.
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					MyProductDetails.this);

			// set title
			
			alertDialogBuilder.setTitle("");

			// set dialog message
			alertDialogBuilder
					.setMessage("Article ajouté à vos favoris").setCancelable(false)
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// close the dialog
									dialog.dismiss();
								}
							});
			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();
			// show it
			alertDialog.show();
		}
	}
}
