/*
 * Shows one promoted product from the local product table and lets a signed-in user add it to,
 * re-quantify it in, or remove it from the currently selected pre-list kept in a local cart table.
 * onCreate reads the product row named by the "id" extra, and UpDateUI fills the views from that
 * cursor and from the cart row for the current list. View clicks go through one shared listener,
 * which sets CaseNumber and QuantityProduct before starting ManipulateProductTask. That task reads
 * those two fields to write the cart and then refreshes the quantity views, total and badge.
 * Results from list-choosing screens come back through onActivityResult, and finish reports
 * whether any cart write ran.
 */
package com.evbebex.apps.myportovecchio.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.evbebex.apps.myportovecchio.DataBase.CartModel;
import com.evbebex.apps.myportovecchio.DataBase.ProductModel;
import com.evbebex.apps.myportovecchio.InscriptionActivity;
import com.evbebex.apps.myportovecchio.R;
import com.evbebex.apps.myportovecchio.Utils.AccountUtils;
import com.evbebex.apps.rsk.widget.TitleBar;
import com.readystatesoftware.viewbadger.BadgeView;

public class PromoProduitActivity extends Activity {

	private ProgressDialog mProgressDialog;
	private SharedPreferences mPrefs;
	private TextView time, titre, Soustitre, PrixPromo, PrixOrig, Description ,
			QuantityText, TotalPrice;
	private ImageView image;
	private Cursor mCursor, mCartCursor;
	private BadgeView badge;

	private RelativeLayout QuantityButton;
	private ImageButton AddButton, IncrementButton, DecrementButton,
			ScrollerButton;
	private  LinearLayout MenuLayout , PreListButton;
	/**
	 * REQUEST_CODE tags every list-choosing activity started for a result; the other three are the
	 * values CaseNumber takes to pick the cart operation.
	 */
	private static final int REQUEST_CODE = 0 ,ADD_PRODUCT = 1,UPDATE_PRODUCT = 2,DELETE_PRODUCT = 3;
	/**
	 * QuantityProduct is the quantity held for this product in the current list, Qty is the upper
	 * bound for it, and CaseNumber is the pending cart operation read by ManipulateProductTask.
	 */
	private  int QuantityProduct = 1,Qty,CaseNumber;
	/**
	 * Resume becomes true at the end of the first UpDateUI, so later onResume calls redraw;
	 * ChangeQuantity records that at least one cart write ran.
	 */
	private boolean Resume , ChangeQuantity;
	/**
	 * _Id is the key passed in the intent to look up the product row, while Product_id is that
	 * row's id_product column, which keys the cart rows.
	 */
	private String Product_id , _Id;
	String PreList_id;
	
	private TitleBar mTitleBar;

	private ProductModel mProductModel;
	private CartModel  mCartModel;

	/**
	 * The product cursor is kept in mCursor after the model is closed, because UpDateUI, the image
	 * click and the cart task all read columns from it later.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promos_details_activity);
		mPrefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);

		_Id = getIntent().getStringExtra("id");

		time = (TextView) findViewById(R.id.time);

		titre = (TextView) findViewById(R.id.promo_titre);

		Soustitre = (TextView) findViewById(R.id.promo_soustitre);

		PrixPromo = (TextView) findViewById(R.id.price_promo);

		PrixOrig = (TextView) findViewById(R.id.price_origin);

		Description = (TextView) findViewById(R.id.description);

		TotalPrice = (TextView) findViewById(R.id.total);

		image = (ImageView) findViewById(R.id.promotion_image);

		QuantityButton = (RelativeLayout) findViewById(R.id.button);

		AddButton = (ImageButton) findViewById(R.id.addbutton);

		IncrementButton = (ImageButton) findViewById(R.id.IncrementButton);

		DecrementButton = (ImageButton) findViewById(R.id.DecrementButton);


		ScrollerButton = (ImageButton) findViewById(R.id.ScrollButton);


		QuantityText = (TextView) findViewById(R.id.Quanity);

		MenuLayout = (LinearLayout) findViewById(R.id.menu);

		PreListButton = (LinearLayout) findViewById(R.id.ght);

		mTitleBar = new TitleBar(this);
		mTitleBar.showTitleBar(true);
		mTitleBar.setDefinationText("Promotions");

		mTitleBar.mBtnHome.setOnClickListener(mOnActionBarButtonClickListener);
		PreListButton.setOnClickListener(mOnActionBarButtonClickListener);

		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage("Chargement en cours... ");

		badge = new BadgeView(this, MenuLayout);
		badge.setBadgeBackgroundColor(Color.parseColor("#7c0c2e"));

		mProductModel = new ProductModel(this);
		mCartModel = new CartModel(this);

		mProductModel.open();
		mCursor = mProductModel.getItem(_Id);
		Product_id = mCursor.getString(mCursor.getColumnIndex("id_product"));
		
		// A non-empty qty column sets the maximum selectable quantity; an empty one falls back to
		// 100, so the scroll picker then offers 0 to 100.
		if(!TextUtils.isEmpty(mCursor.getString(mCursor.getColumnIndex("qty"))))
		{
		Qty = Integer.parseInt(mCursor.getString(mCursor.getColumnIndex("qty"))); }
		else {Qty = 100 ;}
		// UpDateUI sets Resume to true here, so the onResume call that follows onCreate draws the
		// screen a second time.
		UpDateUI();
		
		mProductModel.close();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(Resume)
		UpDateUI();
	}

	/**
	 * Fills the screen from mCursor and from the cart row for this product in the current
	 * pre-list, then attaches the click listener to the cart controls.
	 */
	private void UpDateUI() {

		// With no stored User_Id the cart menu is hidden and no total or badge is computed.
		if (TextUtils.isEmpty(mPrefs.getString("User_Id", null))) {
			MenuLayout.setVisibility(View.GONE);
		} else {
			TotalPrice.setText(String.valueOf(AccountUtils.TotalPrice(this,
					AccountUtils.GetPreListId(this))) + "€");
			badge.setText(AccountUtils.Total(this,
					AccountUtils.GetPreListId(this)));
			badge.show();
		}
		AQuery aq = new AQuery(this);
		aq.id(R.id.promotion_image).image(
				mCursor.getString(mCursor.getColumnIndex("image")), true, true);

		// Removing "amp;" turns an encoded "&amp;" into "&".
		time.setText("Reste : "
				+ mCursor.getString(mCursor.getColumnIndex("temps_restant")).replace("amp;",""));
		
		titre.setText(mCursor.getString(mCursor.getColumnIndex("titre")));
		
		Soustitre
		.setText(mCursor.getString(mCursor.getColumnIndex("sous_titre")).replace("amp;", ""));
		
		// A non-empty promo price is parsed and shown with two decimals, so "12.5" becomes "12.50
		// €" (separator per default locale); an empty value leaves the view unchanged.
		if (!TextUtils.isEmpty(mCursor.getString(mCursor.getColumnIndex("prix_promotion")))) {
		PrixPromo.setText(String.format("%.2f €",
				Double.parseDouble(mCursor.getString(mCursor
						.getColumnIndex("prix_promotion")))).replace("amp;", ""));}
		
		Description.setText(mCursor.getString(mCursor.getColumnIndex("description")));

		if (!TextUtils.isEmpty(mCursor.getString(mCursor.getColumnIndex("prix_orig")))) {
		PrixOrig.setText(String.format("%.2f €",
				Double.parseDouble(mCursor.getString(mCursor
						.getColumnIndex("prix_orig")))));}
		// The strike-through is added even when the original price text was not set.
		PrixOrig.setPaintFlags(PrixOrig.getPaintFlags()
				| Paint.STRIKE_THRU_TEXT_FLAG);

		mCartModel.open();
		mCartCursor = mCartModel.getProduct(Product_id,AccountUtils.GetPreListId(this));
		// A cart row already present means the product is in the list: the quantity control
		// replaces the add button and QuantityProduct is taken from that row.
		if (mCartCursor.getCount() > 0) {
			QuantityButton.setVisibility(View.VISIBLE);
			AddButton.setVisibility(View.INVISIBLE);
			PreList_id = mCartCursor.getString(mCartCursor.getColumnIndex("id_wishlist"));
			QuantityProduct = Integer.parseInt(mCartCursor.getString(mCartCursor.getColumnIndex("qty")));
			QuantityText.setText(mCartCursor.getString(mCartCursor.getColumnIndex("qty")));
		} else {
			// With no cart row, PreList_id falls back to the stored current list id and only the
			// add button is shown.
			PreList_id = AccountUtils.GetPreListId(this);	
			QuantityButton.setVisibility(View.INVISIBLE);
			AddButton.setVisibility(View.VISIBLE);
		}
		mCartModel.close();
		
		image.setOnClickListener(mOnActionBarButtonClickListener);
		IncrementButton.setOnClickListener(mOnActionBarButtonClickListener);
		DecrementButton.setOnClickListener(mOnActionBarButtonClickListener);
		ScrollerButton.setOnClickListener(mOnActionBarButtonClickListener);
		AddButton.setOnClickListener(mOnActionBarButtonClickListener);
		 Resume = true ;
	}

	public void back(View v) {
		finish();
	}

	/**
	 * Raises the quantity by one and writes it only while it is below Qty, so with Qty 3 a
	 * quantity of 3 stays at 3.
	 */
	private void IncrementQuantity()
	{
		if(QuantityProduct < Qty)
		{
			CaseNumber = UPDATE_PRODUCT;
			QuantityProduct ++;
			new ManipulateProductTask().execute();
		}
	}

	/**
	 * Above 1 the quantity drops by one and is written; at exactly 1 the cart row is deleted
	 * instead, leaving QuantityProduct at 1.
	 */
	private void DecrementQuantity()
	{
		
		if(QuantityProduct >1)
		{
			CaseNumber = UPDATE_PRODUCT;
			QuantityProduct --;
			new ManipulateProductTask().execute();
		}
		else if (QuantityProduct == 1)
		{
			CaseNumber = DELETE_PRODUCT;
			new ManipulateProductTask().execute();
		}
	}


	/**
	 * Single handler for all clickable views; the view id picks the action.
	 */
	private View.OnClickListener mOnActionBarButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Opens the zoom screen with the largeImage column of the product row.
			case R.id.promotion_image:
				Intent intent = new Intent();
				intent.putExtra(
								"image",
								mCursor.getString(mCursor
										.getColumnIndex("largeImage")));
				intent.setClass(PromoProduitActivity.this,
						UserImageZooming.class);
				startActivity(intent);
				break;

			case R.id.addbutton:
				// Without a stored User_Id the user is only offered the registration screen.
				if (TextUtils.isEmpty(mPrefs.getString("User_Id", null))) {

					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							PromoProduitActivity.this);
					alertDialogBuilder.setTitle("");
					alertDialogBuilder
							.setMessage(
									"Souhaitez-vous ?tre contacté pour vous inscrire?")
							.setCancelable(false)
							.setPositiveButton("Ok",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.dismiss();
											Intent intent = new Intent();
											intent.setClass(
													PromoProduitActivity.this,
													InscriptionActivity.class);
											startActivity(intent);
										}
									})
							.setNegativeButton("Cancel",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.dismiss();
										}
									});
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				} else {
					
					// With no current list the user must choose one first; the choice returns
					// through onActivityResult.
					if (TextUtils.isEmpty(AccountUtils.GetPreListId(PromoProduitActivity.this))) {
						
						 Intent intent2 = new	Intent(); 
						 intent2.setClass(PromoProduitActivity.this, SelectWishListActivity.class);
						 startActivityForResult(intent2, REQUEST_CODE);
					}
				 else { 
					 
				 // When this flag is 1 the user chooses between an existing list and a new one
				 // instead of adding at once; both paths come back through onActivityResult.
				 if (AccountUtils.GetApplicationIsLeaft(PromoProduitActivity.this) == 1) {

						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
								PromoProduitActivity.this);
						alertDialogBuilder
								.setMessage("o? voulez-vous envoyer votre sélection")
								.setCancelable(false)
								.setPositiveButton("Liste déjà existante?",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.dismiss();
												Intent intent2 = new Intent();
												intent2.setClass(
														PromoProduitActivity.this,
														SelectWishListActivity.class);
												startActivityForResult(intent2, REQUEST_CODE);
											}
										})
								.setNegativeButton("Annuler",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.dismiss();
											}
										})
								.setNeutralButton("Nouvelle liste?",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.dismiss();
												Intent intent2 = new Intent();
												intent2.setClass(
														PromoProduitActivity.this,
														AjoutPreListActivity.class);
												startActivityForResult(intent2, REQUEST_CODE);
											}
										});
						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();
					} else {
						// A direct add always starts at quantity 1.
						QuantityProduct = 1;
						CaseNumber = ADD_PRODUCT;
						new ManipulateProductTask().execute();
					}
						 }
						// The flag is cleared after any add-button click by a signed-in user, so
						// the choice dialog appears only once until something sets it back to 1.
						AccountUtils.setApplicationIsLeaft(PromoProduitActivity.this, 0);
				}
				break;
			case R.id.IncrementButton:	
				DecrementQuantity();
			    break;
			case R.id.DecrementButton:
				IncrementQuantity();
				break;
			case R.id.ScrollButton:

			    // Builds a pick list from 0 to Qty inclusive, that is Qty + 1 entries; Qty 3 gives
			    // 0, 1, 2, 3.
			    AlertDialog.Builder builderSingle = new AlertDialog.Builder(PromoProduitActivity.this);
			    final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(PromoProduitActivity.this, android.R.layout.select_dialog_item);
			    	for(int i=0; i<= Qty; i++)
			    	{
				        arrayAdapter.add(Integer.toString(i));
			    	}
			    builderSingle.setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog, int which) {
			                dialog.dismiss();
			            }
			        });

			    builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog, int which) {
			                
			                String strName = arrayAdapter.getItem(which);
			                QuantityProduct = Integer.parseInt(strName);
			                
			                // Choosing 0 deletes the cart row, and any larger value rewrites the
			                // stored quantity.
			                if(QuantityProduct > 0)
			    			{
			    				CaseNumber = UPDATE_PRODUCT;
			    			}
			    			else
			    			{
			    				CaseNumber = DELETE_PRODUCT;
			    			}
			                new ManipulateProductTask().execute();
			            }
			        });
			    builderSingle.show();
			    
			    break;
			case R.id.ght:   
				
			    // Opens the current list's product screen, or shows an error when no list is
			    // selected.
			    if(TextUtils.isEmpty(AccountUtils.GetPreListId(PromoProduitActivity.this)))
			    { 
			    	AccountUtils.showIpmoErreurDialog(PromoProduitActivity.this, "", "Aucune liste selectionnée");
			    } else
			    {
				Intent intent2 = new Intent();
				intent2.putExtra("name", AccountUtils.GetPreListName(PromoProduitActivity.this));
				intent2.putExtra("id", AccountUtils.GetPreListId(PromoProduitActivity.this));
				intent2.setClass(PromoProduitActivity.this,
						PreListProducts.class);
				startActivity(intent2);
			    }
				break;
				
			case R.id.Home:
				NavUtils.navigateUpFromSameTask(PromoProduitActivity.this);
				break;

			default:
				break;
			}

		}
	};

	/**
	 * Runs the cart write chosen by CaseNumber off the UI thread, then updates the views to match.
	 * Because it reads the activity's CaseNumber and QuantityProduct fields, callers must set both
	 * before execute and must not change them before onPostExecute runs.
	 */
	private class ManipulateProductTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {

			mCartModel.open();

			switch (CaseNumber) {
			case ADD_PRODUCT:
				// The add stores the promo price, title and subtitle read from the product cursor
				// along with the quantity.
				mCartModel.insertProduct(AccountUtils.GetPreListId(PromoProduitActivity.this), Product_id,
						Integer.toString(QuantityProduct), mCursor
								.getString(mCursor
										.getColumnIndex("prix_promotion")),
						 mCursor.getString(mCursor.getColumnIndex("titre")) ,mCursor.getString(mCursor.getColumnIndex("sous_titre")));
				break;

			case UPDATE_PRODUCT:
				mCartModel.UpdateProduct(Integer.toString(QuantityProduct),
						Product_id, AccountUtils.GetPreListId(PromoProduitActivity.this));
				break;

			case DELETE_PRODUCT:
				mCartModel.deleteProduct(Product_id, AccountUtils.GetPreListId(PromoProduitActivity.this));
				break;
			default:
				break;
			}

			mCartModel.close();
			// Set on every run, including an unknown CaseNumber, so finish reports a change.
			ChangeQuantity = true;
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mProgressDialog.dismiss();
			
			// ADD shows the quantity control, UPDATE only refreshes the number, and DELETE hides
			// the control and brings back the add button.
			switch (CaseNumber) {
			case ADD_PRODUCT:
				QuantityText.setText(Integer.toString(QuantityProduct));
				QuantityButton.setVisibility(View.VISIBLE);
				AddButton.setVisibility(View.INVISIBLE);
				break;

			case UPDATE_PRODUCT:
				QuantityText.setText(Integer.toString(QuantityProduct));
				break;

			case DELETE_PRODUCT:
				QuantityButton.setVisibility(View.GONE);
				AddButton.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			// The total and badge are recomputed for the current list after every operation.
			TotalPrice.setText(String.valueOf(AccountUtils.TotalPrice(PromoProduitActivity.this , AccountUtils.GetPreListId(PromoProduitActivity.this)))+"€");
			badge.setText(AccountUtils.Total(PromoProduitActivity.this , AccountUtils.GetPreListId(PromoProduitActivity.this)));
			badge.show();
			super.onPostExecute(result);
		}
	}

	/**
	 * Handles the return from the list-choosing and list-creating screens started with
	 * REQUEST_CODE.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
 
	    if (resultCode == RESULT_OK) {
	    	
	        if (requestCode == REQUEST_CODE) {
	        	
	            // Acts only when the returned data carries "PreListAdded"; the freshly stored
	            // current list id becomes PreList_id.
	            if(data.hasExtra("PreListAdded")){
	               
	                Log.v("ActivityResult", "oh yes i did it"); 
	                
	                PreList_id = AccountUtils.GetPreListId(PromoProduitActivity.this);
	                 
					mCartModel.open();
					Cursor c = mCartModel.getProduct(Product_id,PreList_id);
					
					// The product is inserted when that list does not hold it yet, otherwise its
					// row is rewritten with the current QuantityProduct.
					if (c.getCount() == 0) {
						CaseNumber = ADD_PRODUCT;
					} else {
						CaseNumber = UPDATE_PRODUCT;
					}
	                  
					new ManipulateProductTask().execute();
	            }
	        }
	    }
	}
	@Override
	public void finish() {
		
		// When any cart write ran, the caller receives RESULT_OK with "QuantityChanged" set to 2;
		// otherwise no result is set here.
		if(ChangeQuantity)
		{
			Intent data = new Intent();
			data.putExtra("QuantityChanged", 2);
			setResult(RESULT_OK, data);
		}
		super.finish();
		}
}
