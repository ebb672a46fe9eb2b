/*
 * Shows one promotional product from the local database, picked by the "id" intent extra, with its
 * title, star-rated subtitle, time left, description, image gallery, map marker and contact, share
 * and favourites buttons. onCreate opens the product row, keeps its "id_product" value, then
 * UpDateUI fills every view and loads the gallery cursor that SectionsPagerAdapter pages through.
 * onResume runs UpDateUI again on each return to the foreground. The favourites button either goes
 * through list-picking activities, whose result in onActivityResult picks CaseNumber, or sets
 * CaseNumber itself. Either way ManipulateProductTask then runs on the cart model, and when it
 * inserts it raises ChangeQuantity, which finish reports back to the caller.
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
import com.evbebex.apps.myportovecchio.DataBase.ProductModel;
import com.evbebex.apps.myportovecchio.R;
import com.evbebex.apps.myportovecchio.Utils.AccountUtils;
import com.evbebex.apps.myportovecchio.user.AjoutPreListActivity;
import com.evbebex.apps.myportovecchio.user.SelectWishListActivity;
import com.evbebex.apps.myportovecchio.user.UserImageZooming;
import com.evbebex.apps.rsk.widget.TitleBar;

public class MyProductPromo extends FragmentActivity {
	//variables declarations
		private ViewPager mViewPager;
		private SectionsPagerAdapter mSectionsPagerAdapter;
		private ImageButton mailBtn,webBtn,phoneBtn,ShareBtn,PullBtn,PushBtn,FavorisBtn;
		/**
		 * Starts false and only becomes true after ManipulateProductTask inserts into the cart;
		 * finish reads it to decide whether to return a result.
		 */
		private boolean ChangeQuantity;
		/**
		 * mProductCursor holds the single product row read by UpDateUI and by the task; mGalCursor
		 * holds the gallery rows that the pager adapter indexes by page position.
		 */
		private Cursor mProductCursor,mGalCursor,mCartCursor;
		private CartModel mCartModel;
	    private ProductModel mProductModel;
		private GalleryModel mGalModel;
		private TextView titre,Soustitre,time,Description;
		/**
		 * CurrentPage is the pager index used by the pull and push buttons; CaseNumber chooses the
		 * branch ManipulateProductTask runs, ADD_PRODUCT or UPDATE_PRODUCT.
		 */
		private int CurrentPage,CaseNumber;
		private String email,webUrl,phoneNumber,_Id,Product_id;
		private ScrollView mainScrollView;	
		private MapView mapView;
		private MarkerOptions marker;
		private GoogleMap map; 
		private double Latitude,Longitude;
		/**
		 * Both list activities are started with this same code, so onActivityResult tells their
		 * results apart only by the "PreListAdded" extra.
		 */
		private static final int REQUEST_CODE = 0;
		/**
		 * Equal to the literal 1 that the favourites click handler puts into CaseNumber, so that
		 * path inserts.
		 */
		private static final int ADD_PRODUCT=1;
		private static final int UPDATE_PRODUCT=2;
    	private ImageView transparentImageView;
    	private ProgressDialog mProgressDialog;
    	/**
    	 * Set at the end of UpDateUI; because onCreate calls UpDateUI before the first onResume,
    	 * every onResume, the first one included, refills the views.
    	 */
    	private boolean Resume;
    	private TitleBar mTitleBar;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_mypromo_details);
			ChangeQuantity=false;
			CurrentPage=0;
	        mTitleBar = new TitleBar(this);
	        mTitleBar.showTitleBar(true);
	        mTitleBar.setDefinationText("Bons plans");
	        // The home button shares the click listener below, where its R.id.Home case navigates
	        // up.
	        mTitleBar.mBtnHome.setOnClickListener(mOnActionBarButtonClickListener);
			// Key of the product row; it is passed only to getItem, while cart and gallery lookups
			// use Product_id read from that row.
			_Id = getIntent().getStringExtra("id");	    	
	    	titre = (TextView) findViewById(R.id.titre);
	    	Soustitre = (TextView) findViewById(R.id.soustitre);
	    	Description = (TextView) findViewById(R.id.description);
	    	time = (TextView) findViewById(R.id.time);				
			mainScrollView = (ScrollView) findViewById(R.id.scroll);
			mViewPager = (ViewPager) findViewById(R.id.pager);    	
			mailBtn = (ImageButton) findViewById(R.id.emailbtn);
			webBtn = (ImageButton) findViewById(R.id.websitebtn);
			phoneBtn = (ImageButton) findViewById(R.id.phonebtn);
			ShareBtn =(ImageButton) findViewById(R.id.sharebtn);
			PullBtn =(ImageButton) findViewById(R.id.pull);
			PushBtn =(ImageButton) findViewById(R.id.push);
			FavorisBtn=(ImageButton) findViewById(R.id.favorisbtn);			
	    	transparentImageView = (ImageView) findViewById(R.id.transparent_image);
			mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());			
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setMessage("Chargement en cours... ");
			mProductModel = new ProductModel(this);
			mCartModel = new CartModel(this);
			mGalModel = new GalleryModel(this);
			// The model stays open until Product_id has been read; getString below relies on
			// getItem returning the cursor already on the product's row.
			mProductModel.open();
			mProductCursor = mProductModel.getItem(_Id);	
			
			//Map montage
			 mapView=(MapView) findViewById(R.id.map);
		     // MapView needs the activity lifecycle forwarded to it, which this call and the
		     // onResume, onDestroy and onLowMemory overrides do.
		     mapView.onCreate(savedInstanceState);
		     map = mapView.getMap();
		     map.getUiSettings().setMyLocationButtonEnabled(false);
		     map.getUiSettings().setZoomControlsEnabled(false);
		     // With scroll gestures off the map cannot be panned, so its camera is set only by
		     // UpDateUI.
		     map.getUiSettings().setScrollGesturesEnabled(false);
		     map.setMyLocationEnabled(true);
		     MapsInitializer.initialize(this);			
		     //close and fill all the ui
		     Product_id =mProductCursor.getString(mProductCursor.getColumnIndex("id_product"));
		     mProductModel.close();
			 UpDateUI();

			// listener attachment
		     mailBtn.setOnClickListener(mOnActionBarButtonClickListener);
			 webBtn.setOnClickListener(mOnActionBarButtonClickListener);
			 phoneBtn.setOnClickListener(mOnActionBarButtonClickListener);
			 ShareBtn.setOnClickListener(mOnActionBarButtonClickListener);
			 PullBtn.setOnClickListener(mOnActionBarButtonClickListener);
			 PushBtn.setOnClickListener(mOnActionBarButtonClickListener);
			 FavorisBtn.setOnClickListener(mOnActionBarButtonClickListener);
			 // The return value matters: DOWN and MOVE return false so they are not consumed here,
			 // while UP and any other action return true.
			 transparentImageView.setOnTouchListener(new View.OnTouchListener() {
		            @Override
		            public boolean onTouch(View v, MotionEvent event) {
		                // Let the ScrollView keep intercepting touch events; consume only up and other actions.
		                boolean flag = false;
		                int action = event.getAction();
		                switch (action) {
		                case MotionEvent.ACTION_DOWN:
		                	mainScrollView.requestDisallowInterceptTouchEvent(false);
		                    break;
		                case MotionEvent.ACTION_MOVE:
		                	mainScrollView.requestDisallowInterceptTouchEvent(false);
		                    break;
		                case MotionEvent.ACTION_UP:
		                	mainScrollView.requestDisallowInterceptTouchEvent(false);
		                    flag = true;
		                    break;
		                default:
		                    flag = true;
		                    break;
		                }
		                return flag;
		            }
		        });
		}
		
		   /**
		    * Forwarded after super so the map view is torn down together with the activity.
		    */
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
		        // The map view is resumed before the views are refilled, so the marker and camera
		        // changes in UpDateUI go to a running map.
		        mapView.onResume();
		        super.onResume();
		        if(Resume){
		        	UpDateUI();
		        }
		    }		
		/**
		 * Rebuilds every product view from mProductCursor and reloads the gallery cursor, so it
		 * can run again on resume without stacking markers or leaking the old gallery cursor.
		 */
		private void  UpDateUI(){
			phoneNumber=mProductCursor.getString(mProductCursor.getColumnIndex("phone"));
			email=mProductCursor.getString(mProductCursor.getColumnIndex("email"));
			webUrl=mProductCursor.getString(mProductCursor.getColumnIndex("website"));
	    	int StarNumbers;
	        // The column is checked as a string first, so an empty or missing star count counts as
	        // zero stars.
	        if(!TextUtils.isEmpty(mProductCursor.getString(mProductCursor.getColumnIndex("number_stars")))){
	        	 StarNumbers=mProductCursor.getInt(mProductCursor.getColumnIndex("number_stars"));
	        }
	        else{
	        	StarNumbers=0;
	        }
	        // Three stars, for example, build " ★★★" with a leading space; that string is coloured
	        // and appended after the subtitle text.
	        if(StarNumbers>0){
		        String stars =" ";
		              for(int i=1;i<=StarNumbers;i++)
		              {
		              	stars = stars.concat("★");
		              }
	              // Stripping "amp;" turns an escaped "&amp;" back into "&"; the same rule applies
	              // to the title and the description.
	              Soustitre.setText(mProductCursor.getString(mProductCursor.getColumnIndex("sous_titre")).replace("amp;", ""));
	            Spannable word = new SpannableString(stars);        
	            // The span covers the whole star string, from 0 to its length, so every star gets
	            // the colour while the subtitle keeps its default colour.
	            word.setSpan(new ForegroundColorSpan(Color.parseColor("#097e7a")), 0, word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	            Soustitre.append(word);
	        }
	        else{	        	
	            Soustitre.setText(mProductCursor.getString(mProductCursor.getColumnIndex("sous_titre")).replace("amp;", ""));
	        }
	        // The stored value must look like days, "j", then hours ":" minutes: "2j05:30" splits
	        // into "2" and "05:30", then "05" and "30", giving "Reste : 2j 05hrs 30min"; a value
	        // with no "j" or ":" after it makes the array access throw.
	        String []Array=mProductCursor.getString(mProductCursor.getColumnIndex("temps_restant")).split("j");
	        String []Array2=Array[1].split(":");
	        String Time_Date= String.format("Reste : %sj %shrs %smin", Array[0],Array2[0],Array2[1]);
	    	titre.setText(mProductCursor.getString(mProductCursor.getColumnIndex("titre")).replace("amp;", ""));
	        time.setText(Time_Date);
	        Description.setText(mProductCursor.getString(mProductCursor.getColumnIndex("description")).replace("amp;", ""));
			mGalModel.open();
			// The previous gallery cursor is closed before a new one replaces it, since UpDateUI
			// runs again on each resume.
			if (mGalCursor != null) mGalCursor.close();
			mGalCursor =mGalModel.getAllItems(Product_id);	
			mGalModel.close();
			// The adapter is set only after mGalCursor is loaded, because getCount and getItem
			// read that cursor directly.
			mViewPager.setAdapter(mSectionsPagerAdapter);
			Latitude=mProductCursor.getDouble(mProductCursor.getColumnIndex("latitude"));
	        Longitude=mProductCursor.getDouble(mProductCursor.getColumnIndex("longitude"));
	        LatLng position = new LatLng(Latitude, Longitude);	
	        marker= new MarkerOptions().position(position).icon(BitmapDescriptorFactory.fromResource(R.drawable.pointer));
	        // Clearing first leaves exactly one marker on the map, whatever number of times
	        // UpDateUI has run.
	        map.clear();
	        map.addMarker(marker);			
	        CameraUpdate center=CameraUpdateFactory.newLatLng(position);
	        CameraUpdate zoom=CameraUpdateFactory.zoomTo(10);
	        // The camera jumps to the product at once, and only the change to zoom level 10 is
	        // animated.
	        map.moveCamera(center);
	        map.animateCamera(zoom);
	        // Buttons are only hidden here, never shown again, so a field that empties hides its
	        // button for good; share hangs on webUrl because the URL is the text it sends.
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
		
/////////////////////Back press implementation///////////////////////	 
	   @Override
	    public void finish(){ 	
		   // With no change, setResult is never called, so the caller gets the default
		   // RESULT_CANCELED and no data.
		   if(ChangeQuantity){	 // inform the caller of the changes
	    	Intent data = new Intent();
	    	data.putExtra("QuantityChanged", 2);
	    	setResult(RESULT_OK, data);        
		   }
	    	super.finish(); 
	   }	
		 /**
		  * Takes a View so it can serve as a click handler; it goes through finish so the result
		  * above is still set.
		  */
		 public void back(View v) {
			 finish();
		 }	
			
/////////////////////Header listeners/////////////////////////////
		
		 private View.OnClickListener mOnActionBarButtonClickListener = new View.OnClickListener()
		 {
	            @Override
	            public void onClick(View v)
	            {
	                switch (v.getId())
	                {
	                    case R.id.Home:
	                        NavUtils.navigateUpFromSameTask(MyProductPromo.this);
	                        break;
	                        
	                    case R.id.favorisbtn:
	                    	// With no stored pre-list id the user must first pick a list; the
	                    	// picked list comes back through onActivityResult.
	                    	if(TextUtils.isEmpty(AccountUtils.GetPreListId(MyProductPromo.this))){
								Intent intent= new Intent();
								intent.setClass(MyProductPromo.this, SelectWishListActivity.class);
								startActivityForResult(intent, REQUEST_CODE);
		    				}else{
		    					// When this flag is 1 the user is asked whether to use an existing
		    					// list, make a new one or cancel; both list choices come back
		    					// under REQUEST_CODE.
		    					if(AccountUtils.GetApplicationIsLeaft(MyProductPromo.this)==1){
				    		   		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MyProductPromo.this);
				    		   		alertDialogBuilder
				    		   			.setMessage("où voulez-vous envoyer votre sélection")
				    		   			.setCancelable(false)
				    		   			.setPositiveButton("Liste déjà existante?",new DialogInterface.OnClickListener() {
				    		   				public void onClick(DialogInterface dialog, int id) {
				    		   					dialog.dismiss();
				    		   	    			Intent intent= new Intent();
				    		   	    			intent.setClass(MyProductPromo.this, SelectWishListActivity.class);
				    		   	    			startActivityForResult(intent, REQUEST_CODE);
				    		   				}
				    		   			})
				    				.setNegativeButton("Annuler", new DialogInterface.OnClickListener() {  
				    		      			public void onClick(DialogInterface dialog, int id) {
				    		      				dialog.dismiss();	
				    		      			}
				    		  			})
				    				.setNeutralButton("Nouvelle liste?", new DialogInterface.OnClickListener() {  
				    					public void onClick(DialogInterface dialog, int id) {
				    						dialog.dismiss();
				    			    		Intent intent= new Intent();
				    			    		intent.setClass(MyProductPromo.this, AjoutPreListActivity.class);
				    			    		startActivityForResult(intent, REQUEST_CODE);
				    		  			}
				    		  		});    	
				    		    		AlertDialog alertDialog = alertDialogBuilder.create();
				    		    		alertDialog.show();
		    					}
		    					else{
		    						// Otherwise the product goes straight into the stored pre-list
		    						// as ADD_PRODUCT, with no check for an existing cart row as
		    						// onActivityResult does.
		    						CaseNumber=1;
		    						new ManipulateProductTask().execute();
		    					}
		    				}
		    		        // Runs in every branch, so the next tap skips the dialog unless the
		    		        // flag has become 1 again.
		    		        AccountUtils.setApplicationIsLeaft(MyProductPromo.this,0);
	                        break;
	                        
	                    case R.id.sharebtn:
                			// Only the website URL is shared, which is why the share button hides
                			// along with the web button.
                			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                			sharingIntent.setType("text/plain");
                			sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Partager via ");
                			sharingIntent.putExtra(Intent.EXTRA_TEXT, webUrl);
                			startActivity(Intent.createChooser(sharingIntent, "Partager via "));
	                        break;
	                        
	                    case R.id.pull:
	                    	// Wraps backwards: with 4 images, page 0 goes to page 3, and page 2
	                    	// goes to page 1.
	                    	CurrentPage = mViewPager.getCurrentItem();
	                    	if(CurrentPage==0){
	                    		CurrentPage=mGalCursor.getCount()-1;
	                    	}else if(CurrentPage>0){
	                    		CurrentPage=CurrentPage-1;
	                    	}
	            			mViewPager.setCurrentItem(CurrentPage);
	                        break;
	                        
	                    case R.id.push:
	                    	// Wraps forwards: with 4 images, page 3 goes back to page 0, and page
	                    	// 1 goes to page 2.
	                    	CurrentPage = mViewPager.getCurrentItem();
	                    	if(CurrentPage<mGalCursor.getCount()-1){
	                    		CurrentPage=CurrentPage+1;
	                    	}else if(CurrentPage==mGalCursor.getCount()-1){
	                    		CurrentPage=0;
	                    	}
	            			mViewPager.setCurrentItem(CurrentPage);
	                        break;
	                        
	                    case R.id.emailbtn:
	                    	Intent intentEmail = new Intent(Intent.ACTION_SEND);
				   			intentEmail.putExtra(Intent.EXTRA_EMAIL, new String[] {email});
					   		intentEmail.putExtra(Intent.EXTRA_SUBJECT, "your subject");
					   		intentEmail.putExtra(Intent.EXTRA_TEXT, "message body");
					   		// The message/rfc822 type limits the chooser to apps that handle
					   		// email.
					   		intentEmail.setType("message/rfc822");
					   		startActivity(Intent.createChooser(intentEmail, "Choose an email provider :"));	
	                        break;
	                        
	                    case R.id.websitebtn:                    	
	                    	Uri uri = Uri.parse("http://"+webUrl);
		                    Intent WebIntent = new Intent(Intent.ACTION_VIEW, uri);
		                    startActivity(WebIntent);
	                        break;
	                        
	                    case R.id.phonebtn:
	                   	   // ACTION_DIAL only fills in the dialer and places no call; spaces are
	                   	   // removed, so "12 34" becomes "tel:1234".
	                   	   Intent intent = new Intent(Intent.ACTION_DIAL);
	             		   intent.setData(Uri.parse("tel:"+phoneNumber.replace(" ", "")));
	             		   startActivity(intent);
	                        break;	                    
	                    default:
	                        break;
	                }
	            }
	        };
		 /**
		  * Opens the cart model, does the chosen cart change off the UI thread, closes it, then
		  * shows a confirmation dialog on the UI thread.
		  */
		 private class ManipulateProductTask extends AsyncTask<Void, Void, Void> {
		     @Override
		     protected Void doInBackground(Void...params) {
					mCartModel.open();
					switch(CaseNumber) {
					case ADD_PRODUCT :
						// Inserts into the stored pre-list this product's id, the literal "0", and
						// its phone, title and raw subtitle, read from mProductCursor without the
						// "amp;" stripping.
						mCartModel.insertProduct(AccountUtils.GetPreListId(MyProductPromo.this),Product_id,"0",mProductCursor.getString(mProductCursor.getColumnIndex("phone")),mProductCursor.getString(mProductCursor.getColumnIndex("titre")),mProductCursor.getString(mProductCursor.getColumnIndex("sous_titre")));	
						// Raised only on insertion, so finish returns "QuantityChanged" only after
						// a product was added.
						ChangeQuantity=true;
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
		         AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MyProductPromo.this);
		         alertDialogBuilder.setTitle("");
		         alertDialogBuilder
		         	.setMessage("Article ajouté à vos favoris")
		         	.setCancelable(false)
		         	.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
		             	public void onClick(DialogInterface dialog,int id) {
		                  dialog.dismiss();
		             	}
		             });
		          // create alert dialog
		          AlertDialog alertDialog = alertDialogBuilder.create();
		          // show it
		          alertDialog.show();
		     	}
		 	}	

		 @Override
		 protected void onActivityResult(int requestCode, int resultCode, Intent data)
		 {
			    // Only a successful result for REQUEST_CODE that carries "PreListAdded" leads to a
			    // cart change; any other result is ignored.
			    if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {				    	
			    	if(data.hasExtra("PreListAdded")){
			    		Log.v("ActivityResult","oh yes i did it");
			    		String PreList_id=AccountUtils.GetPreListId(MyProductPromo.this);
			    		mCartModel.open();
						// Zero rows for this product in the chosen pre-list means it is new and
						// gets ADD_PRODUCT; any existing row gives UPDATE_PRODUCT.
						Cursor c=mCartModel.getProduct(Product_id,PreList_id);			
						if(c.getCount()==0){
							CaseNumber=ADD_PRODUCT;
						}else{
							CaseNumber=UPDATE_PRODUCT;
						}
				    	new ManipulateProductTask().execute();
			    	}

			    }
		 }		    
////////////////////////END of  Back and Header  press implementation///////////////////////////		
/////////////////////Main logic for gallery pager viewer/////////////////////////////		
		   public class SectionsPagerAdapter extends FragmentPagerAdapter {
		        /**
		         * One page per gallery row; it reads mGalCursor, which UpDateUI loads before
		         * setting this adapter.
		         */
		        public SectionsPagerAdapter(FragmentManager fm) {
		            super(fm);
		        }

			   @Override
		        public Fragment getItem(int position) {
			    	// The shared cursor is moved to the requested row first, since both reads
			    	// below use its current position.
			    	mGalCursor.moveToPosition(position);
					Log.v("Image url",mGalCursor.getString(mGalCursor.getColumnIndex("image_small")));
		            return PlaceholderFragment.newInstance("http://"+mGalCursor.getString(mGalCursor.getColumnIndex("image_large")));
		        }

		        @Override
		        public int getCount() {
		            // The page count follows the row count of the current gallery cursor.
		            return mGalCursor.getCount();
		        }
		    }
		   
		    public static class PlaceholderFragment extends Fragment {
		        /**
		         * Bundle key that newInstance stores the image URL under and that onCreateView and
		         * the click handler read back.
		         */
		        private static final String ARG_IMAGE_URL = "section_number";
		       	AQuery mAquery;
		        public PlaceholderFragment() {
		        }

		        /**
		         * The image URL travels in the arguments bundle under ARG_IMAGE_URL, so it is
		         * still available when the fragment is recreated.
		         */
		        public static PlaceholderFragment newInstance(String ImageUrl) {
		            PlaceholderFragment fragment = new PlaceholderFragment();
		            Bundle args = new Bundle();
		            args.putString(ARG_IMAGE_URL, ImageUrl);
		            fragment.setArguments(args);
		            return fragment;
		        }

		        @Override
		        public View onCreateView(LayoutInflater inflater, ViewGroup container,
		                Bundle savedInstanceState) {
		            // Inflated without attaching to container, since the pager adds the page view
		            // itself.
		            View rootView = inflater.inflate(R.layout.fragment_ads, container, false);		    			            
		            ImageView imgView =((ImageView) rootView.findViewById(R.id.section_imge));
			        mAquery = new AQuery(rootView);
					// The picture loads into section_imge with the AdsBar view as progress, using
					// AQuery's memory and file caches.
					mAquery.id(R.id.section_imge).progress(R.id.AdsBar).image(getArguments().getString(ARG_IMAGE_URL),true, true);                   
					imgView.setOnClickListener(new View.OnClickListener() { 	        	        	
			               @Override
			               public void onClick(View view) {	            	   
			            	       Intent intent= new Intent();
			                       // The zoom screen gets the same full URL this page loaded,
			                       // under the "image" extra.
			                       intent.putExtra("image", getArguments().getString(ARG_IMAGE_URL));
			    					intent.setClass(getActivity(), UserImageZooming.class);
			    					getActivity().startActivity(intent);
			               }
			        });									
		            return rootView;
		        }
		    }
		    ////////////////////////END of Main logic for gallery pager viewer/////////////////////////////	     
}
