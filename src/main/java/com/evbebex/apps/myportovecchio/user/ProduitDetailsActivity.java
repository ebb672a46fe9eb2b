/*
 * Shows one product from the local product table, picked by the "id" intent extra, and lets a
 * logged-in user add it to the selected pre-list and change its quantity. onCreate loads the
 * product cursor and the stock limit. UpDateUI then fills the views and reads the cart row for
 * this product and pre-list, which decides whether the add button or the quantity controls are
 * shown. One click listener handles every button by view id; each cart change sets CaseNumber and
 * QuantityProduct, then runs ManipulateProductTask, which writes through CartModel in the
 * background and refreshes the quantity, total and badge on the main thread. finish reports
 * RESULT_OK with a "QuantityChanged" extra once any cart write has run.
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.evbebex.apps.myportovecchio.DataBase.CartModel;
import com.evbebex.apps.myportovecchio.DataBase.ProductModel;
import com.evbebex.apps.myportovecchio.InscriptionActivity;
import com.evbebex.apps.myportovecchio.R;
import com.evbebex.apps.myportovecchio.Utils.AccountUtils;
import com.evbebex.apps.rsk.widget.TitleBar;
import com.readystatesoftware.viewbadger.BadgeView;

public class ProduitDetailsActivity extends Activity {
	/**
	 * All three startActivityForResult calls use this code, so onActivityResult cannot tell which
	 * screen returned and relies on the PreListAdded extra instead.
	 */
	private static final int REQUEST_CODE = 0;
	/**
	 * Product row opened in onCreate and read later by UpDateUI, the image click and the
	 * background insert; its columns are read without moving it, so getItem has to return it
	 * already positioned on the product row.
	 */
	private Cursor mProductCursor;
	private Cursor mCartCursor;
	private ProductModel mProductModel;
	private CartModel mCartModel;
	private TextView titre;
	private TextView Soustitre;
	private TextView Description;
	private TextView PrixOrig;
	private TextView QuantityText;
	private TextView TotalPrice;
	private String _Id;
	private String Product_id;
	String PreList_id;
	private ImageView image;
	private TitleBar mTitleBar;
	private ScrollView mScroll;
	private ProgressDialog mProgressDialog;
	private ImageButton AddButton;
	private ImageButton IncrementButton;
	private ImageButton DecrementButton;
	private ImageButton ScrollerButton;
	private RelativeLayout QuantityButton;
	private LinearLayout MenuLayout;
	private BadgeView badge;
	private SharedPreferences mPrefs;
	private LinearLayout PreListButton;
	/**
	 * Quantity of this product in the selected pre-list: 1 until UpDateUI finds a cart row, then
	 * that row's qty, and changed by the buttons and the picker before each task runs.
	 */
	private int QuantityProduct=1;
	private static final int ADD_PRODUCT = 1;
	private static final int UPDATE_PRODUCT = 2;
	private static final int DELETE_PRODUCT = 3;
	/**
	 * Stock ceiling taken from the product's qty column, or 100 when that column is empty; it caps
	 * IncrementQuantity and sets the picker range 0..Qty.
	 */
	private int Qty;
	/**
	 * Set by every ManipulateProductTask run, whatever the case, and read by finish to decide
	 * whether to return a result.
	 */
	private boolean ChangeQuantity;
	/**
	 * False until the first UpDateUI completes, so onResume refreshes only after onCreate has
	 * filled the views.
	 */
	private boolean Resume;
	private int CaseNumber;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mPrefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		
		// A missing or empty User_Id selects the guest layout and any stored id selects the
		// logged-in one; the code below looks up the same view ids in either layout.
		if(TextUtils.isEmpty(mPrefs.getString("User_Id", null))){
			setContentView(R.layout.produit_details_layout);
		}else{
			setContentView(R.layout.activity_favoris_details);
		}
		
		// The title bar's home button uses the shared click listener, which maps R.id.Home to
		// navigating up.
		mTitleBar = new TitleBar(this);
		mTitleBar.showTitleBar(true);
		mTitleBar.setDefinationText("Détails");
		mTitleBar.mBtnHome.setOnClickListener(mOnActionBarButtonClickListener);
		
		
		_Id = getIntent().getStringExtra("id");

		titre = (TextView) findViewById(R.id.titre);
		Soustitre = (TextView) findViewById(R.id.soustitre);
		PrixOrig = (TextView) findViewById(R.id.price_origin);
		Description = (TextView) findViewById(R.id.description);
		image = (ImageView) findViewById(R.id.promotion_image);
		mScroll = (ScrollView) findViewById(R.id.scroll);
		QuantityButton = (RelativeLayout) findViewById(R.id.button);
		AddButton = (ImageButton) findViewById(R.id.addbutton);
		IncrementButton = (ImageButton) findViewById(R.id.IncrementButton);
		DecrementButton = (ImageButton) findViewById(R.id.DecrementButton);
		ScrollerButton = (ImageButton) findViewById(R.id.ScrollButton);
		QuantityText = (TextView) findViewById(R.id.Quanity);
		MenuLayout = (LinearLayout) findViewById(R.id.menu);
		PreListButton = (LinearLayout) findViewById(R.id.ght);
		TotalPrice = (TextView) findViewById(R.id.total);
		
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage("Chargement en cours... ");
		
		
		mProductModel = new ProductModel(this);
		mCartModel = new CartModel(this);
		mProductModel.open();
		// The product is looked up by the intent's id, while every cart read and write below uses
		// the row's id_product instead.
		mProductCursor = mProductModel.getItem(_Id);
		PreListButton.setOnClickListener(mOnActionBarButtonClickListener);
		
		
		// The badge sits over MenuLayout and shows the pre-list total from AccountUtils.Total;
		// UpDateUI and the task both refresh it.
		badge = new BadgeView(this, MenuLayout);
		badge.setBadgeBackgroundColor(Color.parseColor("#7c0c2e"));
		
		
		Product_id = mProductCursor.getString(mProductCursor.getColumnIndex("id_product"));
		
		// parseInt throws NumberFormatException on non-numeric qty text. Example: qty "5" gives
		// Qty 5 and a picker with six entries, 0 to 5.
		if(!TextUtils.isEmpty(mProductCursor.getString(mProductCursor.getColumnIndex("qty")))){
			Qty = Integer.parseInt(mProductCursor.getString(mProductCursor.getColumnIndex("qty")));
		}else{
			Qty = 100;
		}
		
		
		mProductModel.close();
		UpDateUI();
		
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(Resume){
			UpDateUI();
		}
		
	}

	/**
	 * Refreshes every view from the product cursor and the cart: the total and badge only for a
	 * logged-in user, then the image, texts and price, then the cart row that chooses between the
	 * add button and the quantity controls. onResume calls it again, so returning from the list,
	 * picker or sign-up screens shows the current cart state.
	 */
	private void UpDateUI() {
		if(!TextUtils.isEmpty(mPrefs.getString("User_Id", null))){
			TotalPrice.setText(AccountUtils.TotalPrice(ProduitDetailsActivity.this, AccountUtils.GetPreListId(ProduitDetailsActivity.this))+""+"€");
			badge.setText(AccountUtils.Total(ProduitDetailsActivity.this, AccountUtils.GetPreListId(ProduitDetailsActivity.this)));
			badge.show();
		}
		
		
		// AQuery loads largeImage with both memory and file caching enabled.
		new AQuery(ProduitDetailsActivity.this).id(R.id.promotion_image).image(mProductCursor.getString(mProductCursor
				.getColumnIndex("largeImage")), true, true);
		
		// Stripping "amp;" turns an escaped "&amp;" into "&", so "A &amp; B" displays as "A & B".
		titre.setText(mProductCursor.getString(mProductCursor
				.getColumnIndex("titre")).replace("amp;", ""));
		
		
		Soustitre.setText(mProductCursor.getString(mProductCursor
				.getColumnIndex("sous_titre")).replace("amp;", ""));

		
		Description.setText(mProductCursor.getString(mProductCursor
				.getColumnIndex("description")).replace("amp;", ""));
		
		// The price is set only when prix_promotion is non-empty; "12.5" shows as "12.50 €", with
		// the decimal separator of the default locale.
		if(!TextUtils.isEmpty(mProductCursor.getString(mProductCursor
						.getColumnIndex("prix_promotion")))){
		PrixOrig.setText(String.format("%.2f €",
				Double.parseDouble(mProductCursor.getString(mProductCursor
						.getColumnIndex("prix_promotion")))));
		}
		
		mCartModel.open();
		mCartCursor = mCartModel.getProduct(Product_id, AccountUtils.GetPreListId(ProduitDetailsActivity.this));
		// A cart row for this product in the current pre-list means it was already added, so the
		// quantity controls replace the add button and QuantityProduct takes the stored qty, e.g.
		// "3" gives 3.
		if(mCartCursor.getCount() > 0){
			QuantityButton.setVisibility(View.VISIBLE);
			AddButton.setVisibility(View.INVISIBLE);
			PreList_id = mCartCursor.getString(mCartCursor.getColumnIndex("id_wishlist"));
			QuantityProduct = Integer.parseInt(
					mCartCursor.getString(mCartCursor
							.getColumnIndex("qty")));
			QuantityText.setText(mCartCursor.getString(mCartCursor
					.getColumnIndex("qty")));
		}else{
			// With no row the quantity keeps its value (1 on first display) and only the add
			// button is shown.
			PreList_id = AccountUtils.GetPreListId(ProduitDetailsActivity.this);
			QuantityButton.setVisibility(View.INVISIBLE);
			AddButton.setVisibility(View.VISIBLE);
		}
		mCartModel.close();

		
		image.setOnClickListener(mOnActionBarButtonClickListener);
		
		IncrementButton.setOnClickListener(mOnActionBarButtonClickListener);
		DecrementButton.setOnClickListener(mOnActionBarButtonClickListener);
		ScrollerButton.setOnClickListener(mOnActionBarButtonClickListener);
		AddButton.setOnClickListener(mOnActionBarButtonClickListener);
		
		Resume = true;
		
	}

	/**
	 * The single listener for the title bar, image, pre-list bar, quantity buttons, picker and add
	 * button; it branches on the clicked view's id.
	 */
	private View.OnClickListener mOnActionBarButtonClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.Home:
				NavUtils.navigateUpFromSameTask(ProduitDetailsActivity.this);
				break;
			// Tapping the picture opens UserImageZooming with the same largeImage URL.
			case R.id.promotion_image: {
				Intent intent = new Intent();
				intent.putExtra(
								"image",
								mProductCursor
										.getString(mProductCursor
												.getColumnIndex("largeImage")));
				intent.setClass(ProduitDetailsActivity.this,
						UserImageZooming.class);
				startActivity(intent);
					
				
				break;
			}
			// The pre-list bar opens the selected list's products with its name and id, or shows
			// an error dialog when no list is selected.
			case R.id.ght:
				
				if(TextUtils.isEmpty(AccountUtils.GetPreListId(ProduitDetailsActivity.this))){
					AccountUtils.showIpmoErreurDialog(ProduitDetailsActivity.this, "", "Aucune liste selectionnée");
				}else{
					Intent intent1 = new Intent();
					intent1.putExtra("name", AccountUtils.GetPreListName(ProduitDetailsActivity.this));
					intent1.putExtra("id", AccountUtils.GetPreListId(ProduitDetailsActivity.this));
					intent1.setClass(ProduitDetailsActivity.this, PreListProducts.class);
					startActivity(intent1);
					
				}
				
				break;
			case R.id.IncrementButton:
				DecrementQuantity();
				break;
			case R.id.DecrementButton:
				IncrementQuantity();
				break;
			case R.id.ScrollButton:
				final ArrayAdapter<String> arrayAdapter;
				arrayAdapter = new ArrayAdapter<String>(ProduitDetailsActivity.this, android.R.layout.select_dialog_item);
				
				AlertDialog.Builder builderSingle = new AlertDialog.Builder(ProduitDetailsActivity.this);
				
				// Entries run from 0 to Qty inclusive, so Qty 100 gives 101 choices; choosing 0
				// deletes the cart row and any other value overwrites the quantity.
				for(int i = 0 ; i <= Qty ; i++){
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
		                if(QuantityProduct > 0){
		                	CaseNumber = UPDATE_PRODUCT;
		                }else{
		                	CaseNumber = DELETE_PRODUCT;
		                }
		                new ManipulateProductTask().execute();
		                
		            }
		        });
		        builderSingle.show();
				
				
				
				break;
			case R.id.addbutton:
				
				
				// Guests get a prompt that leads to InscriptionActivity, and nothing is written to
				// the cart.
				if (TextUtils.isEmpty(mPrefs.getString("User_Id",
						null))) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							ProduitDetailsActivity.this);

					// set title
					alertDialogBuilder.setTitle("");

					// set dialog message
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
													ProduitDetailsActivity.this,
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

					// create alert dialog
					AlertDialog alertDialog = alertDialogBuilder.create();

					// show it
					alertDialog.show();
				} else {
					// A logged-in user with no selected pre-list picks one first; the add then
					// happens in onActivityResult once the picker returns PreListAdded.
					if(TextUtils.isEmpty(AccountUtils.GetPreListId(ProduitDetailsActivity.this))){
						Intent intent = new Intent();
						intent.setClass(ProduitDetailsActivity.this, SelectWishListActivity.class);
					
						startActivityForResult(intent, REQUEST_CODE);
					}else{
						// When this flag is 1, the user chooses between an existing list and a new
						// one, and both routes come back through onActivityResult.
						if(AccountUtils.GetApplicationIsLeaft(ProduitDetailsActivity.this) == 1){
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
									ProduitDetailsActivity.this);

							// set dialog message
							alertDialogBuilder
									.setMessage(
											"o? voulez-vous envoyer votre sélection")
									.setCancelable(false)
									.setPositiveButton("Liste déjà existante?",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog, int id) {
													dialog.dismiss();
													Intent intent = new Intent();
													intent.setClass(
															ProduitDetailsActivity.this,
															SelectWishListActivity.class);
													
													startActivityForResult(intent, REQUEST_CODE);
												}
											})
									.setNegativeButton("Annuler",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog, int id) {
													dialog.dismiss();
												}
											}).setNeutralButton("Nouvelle liste?",
													new DialogInterface.OnClickListener() {
														
														@Override
														public void onClick(DialogInterface dialog, int which) {
															dialog.dismiss();
															Intent intent = new Intent();
															intent.setClass(
																	ProduitDetailsActivity.this,
																	AjoutPreListActivity.class);
															
															startActivityForResult(intent, REQUEST_CODE);
															
														}
													});

							// create alert dialog
							AlertDialog alertDialog = alertDialogBuilder.create();

							alertDialog.show();
						}else{
							// A pre-list is already selected, so the product is inserted at 1.
							QuantityProduct = 1;
							CaseNumber = ADD_PRODUCT;
							new ManipulateProductTask().execute();
						}
					}
					// Runs after every logged-in tap, whichever branch ran, so the list-choice
					// dialog is not offered on the next tap unless the flag is set to 1 again.
					AccountUtils.setApplicationIsLeaft(ProduitDetailsActivity.this, 0);
				}
				
				break;
			default:
				break;
			}
		}
	};

	// Go Back Button
	public void back(View v) {
		finish();
	}
	
	
	// method increase the quantity of a product
		private void IncrementQuantity() {
			if(QuantityProduct < Qty){
				CaseNumber = UPDATE_PRODUCT;
				QuantityProduct++;
				
				new ManipulateProductTask().execute();
			}
		}

		// method to decrease the quantity of a product
		private void DecrementQuantity() {

			// At 1 the row is deleted rather than set to 0, and QuantityProduct stays 1, so a
			// later add starts from 1; at 0 or below nothing runs.
			if (QuantityProduct > 1) {
				CaseNumber = UPDATE_PRODUCT;
				QuantityProduct--;
				new ManipulateProductTask().execute();
			}else if(QuantityProduct == 1){
				CaseNumber = DELETE_PRODUCT;
				new ManipulateProductTask().execute();
			}

		}
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Acts only on a successful return that carries PreListAdded. It re-reads the selected
			// pre-list and chooses ADD when the product is not in it yet or UPDATE when it is, in
			// both cases with the current QuantityProduct.
			if(resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE ){
				if(data.hasExtra("PreListAdded")){
					Log.v("ActivityResult", "oh yes i did it");
					PreList_id = AccountUtils.GetPreListId(ProduitDetailsActivity.this);
					mCartModel.open();
					Cursor c = mCartModel.getProduct(Product_id, PreList_id);
					if(c.getCount() == 0){
						CaseNumber = ADD_PRODUCT;
					}else{
						CaseNumber = UPDATE_PRODUCT;
					}
					new ManipulateProductTask().execute();
					
					
				}
			}
		}
		
		@Override
		public void finish() {
			// Any cart write during this visit gives the caller RESULT_OK with QuantityChanged set
			// to 2; back(View) also passes through here.
			if(ChangeQuantity){
				Intent data = new Intent();
				data.putExtra("QuantityChanged", UPDATE_PRODUCT);
				setResult(RESULT_OK, data);
			}
			super.finish();
		}
		
/**
 * CaseNumber selects the cart operation: ADD_PRODUCT inserts, UPDATE_PRODUCT updates the quantity,
 * and DELETE_PRODUCT deletes. It is a field that both doInBackground and onPostExecute read, so it
 * must be set before execute() and keep its value until the task has finished.
 */
private class ManipulateProductTask extends AsyncTask<Void, Void, Void>{



		/**
		 * Opens the cart model, applies the operation chosen by CaseNumber, then closes it. Each
		 * case targets the pre-list id stored by AccountUtils, not the PreList_id field. The
		 * insert copies the price, title and subtitle from the product cursor, so the cart row
		 * holds them.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			mCartModel.open();
			switch (CaseNumber) {
			case ADD_PRODUCT:
				
				mCartModel.insertProduct(AccountUtils.GetPreListId(ProduitDetailsActivity.this), Product_id, Integer.toString(QuantityProduct), mProductCursor.getString(mProductCursor.getColumnIndex("prix_promotion")), mProductCursor.getString(mProductCursor.getColumnIndex("titre")), mProductCursor.getString(mProductCursor.getColumnIndex("sous_titre")));
				break;
			case UPDATE_PRODUCT:
				mCartModel.UpdateProduct(Integer.toString(QuantityProduct), Product_id, AccountUtils.GetPreListId(ProduitDetailsActivity.this));
				break;
			case DELETE_PRODUCT:
				mCartModel.deleteProduct(Product_id, AccountUtils.GetPreListId(ProduitDetailsActivity.this));
				break;
			default:
				break;
			}
			
			mCartModel.close();
			ChangeQuantity =true;
			return null;
		}

		/**
		 * Runs on the main thread after the write. ADD swaps the add button for the quantity
		 * controls, UPDATE only shows the new number, and DELETE hides the controls with GONE,
		 * which frees their space unlike the INVISIBLE used in UpDateUI, and shows the add button
		 * again. The total and badge are recomputed from the cart in every case.
		 */
		@Override
		protected void onPostExecute(Void result) {
			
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
			TotalPrice.setText(AccountUtils.TotalPrice(ProduitDetailsActivity.this, AccountUtils.GetPreListId(ProduitDetailsActivity.this))+""+"€");
			badge.setText(AccountUtils.Total(ProduitDetailsActivity.this, AccountUtils.GetPreListId(ProduitDetailsActivity.this)));
			badge.show();
			super.onPostExecute(result);
		}
		
	}

}
