/*
 * Shows a favorite product read from the local favorites database by the "id" extra and lets the
 * user add it to, re-quantify it in, or remove it from the currently selected pre-list kept
 * through CartModel. onCreate reads the favorite row, its product id and the quantity cap Qty,
 * then UpDateUI fills the views and shows either the add button or the quantity controls depending
 * on whether the product is already in that pre-list. One click listener dispatches by view id,
 * sets CaseNumber and QuantityProduct, and starts a ManipulateProductTask that writes the cart off
 * the UI thread and then updates the views, total and badge. Pre-list choice happens in activities
 * started for result, after which onActivityResult adds or updates the product.
 */
package com.evbebex.apps.myportovecchio.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.evbebex.apps.myportovecchio.DataBase.FavorisModel;
import com.evbebex.apps.myportovecchio.R;
import com.evbebex.apps.myportovecchio.Utils.AccountUtils;
import com.evbebex.apps.rsk.widget.TitleBar;
import com.readystatesoftware.viewbadger.BadgeView;

public class FavorisDetailActivity extends Activity {

	private TitleBar mTitleBar;
	private TextView titre,Soustitre,PrixOrig,Description,TotalPrice,PreListButton;
	private RelativeLayout QuantityButton;
	private LinearLayout MenuLayout;
	/**
	 * Set by every completed cart write; finish reads it to decide whether to return a result to
	 * the caller.
	 */
	private boolean ChangeQuantity;
	private ImageButton AddButton,IncrementButton,DecrementButton,ScrollerButton;
	private TextView QuantityText;
	/**
	 * Quantity shown and written to the cart; it starts at 1, so a plain add inserts one unit.
	 */
	private int QuantityProduct = 1;
	private Cursor mFavorisCursor,mCartCursor;
	private FavorisModel mFavorisModel;
	private BadgeView badge;
	private ImageView image;
	private CartModel mCartModel;
	/**
	 * Filled from the cart row or the current selection; ManipulateProductTask instead re-reads
	 * the selected pre-list id from AccountUtils on each write.
	 */
	String PreList_id;
	private String _Id,Product_id; 
	private ProgressDialog mProgressDialog;
	private static final int ADD_PRODUCT = 1;
	private static final int UPDATE_PRODUCT = 2;
	private static final int DELETE_PRODUCT = 3;
	/**
	 * Chooses what the next ManipulateProductTask does; it is read in both doInBackground and
	 * onPostExecute, so it must be set before execute and not changed while a task runs.
	 */
	private int CaseNumber;
	private static final int REQUEST_CODE = 0;
	/**
	 * Upper bound for QuantityProduct, taken from the favorite's "qty" column, or 100 when that
	 * column is empty.
	 */
	private int Qty;
	/**
	 * Stays false until UpDateUI has run once, so the onResume that follows onCreate does not
	 * refresh a second time.
	 */
	private boolean Resume;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favoris_details);
		
		mTitleBar = new TitleBar(this);
		mTitleBar.showTitleBar(true);
		mTitleBar.setDefinationText("D\u00e9tails");
		mTitleBar.mBtnHome.setOnClickListener(mOnActionBarButtonClickListener);
		_Id = getIntent().getStringExtra("id");
		titre = (TextView)findViewById(R.id.titre);
		Soustitre = (TextView)findViewById(R.id.soustitre);
		PrixOrig = (TextView)findViewById(R.id.price_origin);
		Description = (TextView)findViewById(R.id.description);
		image = (ImageView)findViewById(R.id.promotion_image);
		QuantityButton = (RelativeLayout)findViewById(R.id.button);
		AddButton = (ImageButton)findViewById(R.id.addbutton);
		IncrementButton = (ImageButton)findViewById(R.id.IncrementButton);
		DecrementButton = (ImageButton)findViewById(R.id.DecrementButton);
		ScrollerButton = (ImageButton)findViewById(R.id.ScrollButton);
		QuantityText = (TextView)findViewById(R.id.Quanity);
		TotalPrice = (TextView)findViewById(R.id.total);
		MenuLayout = (LinearLayout)findViewById(R.id.menu);
		PreListButton = (TextView)findViewById(R.id.prelist);
		 mProgressDialog = new ProgressDialog(this);
		    mProgressDialog.setCancelable(false);
		    mProgressDialog.setIndeterminate(true);
		    mProgressDialog.setMessage("Chargement en cours... ");
		mFavorisModel = new FavorisModel(this);
		mCartModel = new CartModel(this);
		mFavorisModel.open();
		mFavorisCursor = mFavorisModel.getSpecificItem(_Id); 
		PreListButton.setOnClickListener(mOnActionBarButtonClickListener);
		badge = new BadgeView(this, MenuLayout);
		badge.setBadgeBackgroundColor(Color.parseColor("#7c0c2e"));
		Product_id = mFavorisCursor.getString(mFavorisCursor.getColumnIndex("id_product"));
		// TextUtils.isEmpty is true for both null and "", so either gives Qty 100; "5" gives Qty
		// 5.
		if(!TextUtils.isEmpty(mFavorisCursor.getString(mFavorisCursor.getColumnIndex("qty"))))
		Qty = Integer.parseInt(mFavorisCursor.getString(mFavorisCursor.getColumnIndex("qty")));
		else Qty = 100;
		mFavorisModel.close();
	    
	    
		
		UpDateUI();
	}
	
	private void UpDateUI(){
		
		// Total price and badge count are computed for the selected pre-list each time the screen
		// refreshes.
		TotalPrice.setText(AccountUtils.TotalPrice(this, AccountUtils.GetPreListId(this))+"\u20ac");
		badge.setText(AccountUtils.Total(this, AccountUtils.GetPreListId(this)));
		badge.show();
		AQuery aq = new AQuery(this);
		
		aq.id(R.id.promotion_image).image(mFavorisCursor.getString(mFavorisCursor.getColumnIndex("largeImage")), true, true);
		titre.setText(mFavorisCursor.getString(mFavorisCursor.getColumnIndex("titre")));
		Soustitre.setText(mFavorisCursor.getString(mFavorisCursor.getColumnIndex("sous_titre")));
		// The strike-through flag is ORed into the existing paint flags so flags already set on
		// the view are kept.
		PrixOrig.setPaintFlags(PrixOrig.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		Description.setText(mFavorisCursor.getString(mFavorisCursor.getColumnIndex("description")));
		
		// When present, the price is parsed and printed with two decimals, e.g. "12.5" becomes
		// "12.50 €"; String.format uses the default locale, so the separator can be a comma. When
		// empty, the layout's text remains.
		if(!TextUtils.isEmpty(mFavorisCursor.getString(mFavorisCursor.getColumnIndex("prix_promotion"))))
			PrixOrig.setText(String.format("%.2f \u20ac", Double.parseDouble(mFavorisCursor.getString(mFavorisCursor.getColumnIndex("prix_promotion")))));
		
		mCartModel.open();
		
		// Looks up this product in the selected pre-list to decide which controls to show.
		mCartCursor = mCartModel.getProduct(Product_id, AccountUtils.GetPreListId(this));
		
		// Product already in the list: its row supplies the list id and quantity, e.g. qty "3"
		// sets QuantityProduct to 3 and the counter to "3".
		if(mCartCursor.getCount()>0)
		{
			QuantityButton.setVisibility(RelativeLayout.VISIBLE);
			AddButton.setVisibility(View.INVISIBLE);
			PreList_id = mCartCursor.getString(mCartCursor.getColumnIndex("id_wishlist"));
			QuantityProduct = Integer.parseInt(mCartCursor.getString(mCartCursor.getColumnIndex("qty")));
			QuantityText.setText(mCartCursor.getString(mCartCursor.getColumnIndex("qty")));
		}
		else
		{
			// Not in the list yet: the selected pre-list becomes the target and only the add
			// button is visible.
			PreList_id = AccountUtils.GetPreListId(this);
			QuantityButton.setVisibility(RelativeLayout.INVISIBLE);
			AddButton.setVisibility(View.VISIBLE);
		}
		mCartCursor.close();
		mCartModel.close();
		
		image.setOnClickListener(mOnActionBarButtonClickListener);
		IncrementButton.setOnClickListener(mOnActionBarButtonClickListener);
		DecrementButton.setOnClickListener(mOnActionBarButtonClickListener);
		ScrollerButton.setOnClickListener(mOnActionBarButtonClickListener);
		AddButton.setOnClickListener(mOnActionBarButtonClickListener);
		Resume =true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(Resume)
			UpDateUI();
	}
	
	public void back(View v)
	{
		finish();
	}
	
	private void IncrementQuantity()
	{
		// Raises the quantity only while below the cap, e.g. with Qty 5 a tap at 5 does nothing.
		if(QuantityProduct < Qty){
		CaseNumber = UPDATE_PRODUCT;
		QuantityProduct++;
		new ManipulateProductTask().execute();
		}
	}
	
private void DecrementQuantity()
	{
		// Above 1 the quantity drops by one; at exactly 1 the cart row is deleted instead, leaving
		// QuantityProduct at 1 for a later add.
		if(QuantityProduct > 1){
		CaseNumber = UPDATE_PRODUCT;
		QuantityProduct--;
		new ManipulateProductTask().execute();
		}else if(QuantityProduct == 1)
		{
			CaseNumber = DELETE_PRODUCT;
			new ManipulateProductTask().execute();
		}
	}
	private View.OnClickListener mOnActionBarButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			
			// Opens the zoom screen with the favorite's large image URL.
			case R.id.promotion_image:
	        	
				Intent intent1 = new Intent();
				intent1.putExtra("image", mFavorisCursor.getString(mFavorisCursor.getColumnIndex("largeImage")));
				intent1.setClass(FavorisDetailActivity.this, UserImageZooming.class);
                startActivity(intent1);
	            break;
			case R.id.prelist:
	        	
				// Without a selected pre-list an error dialog is shown; otherwise the list's
				// products screen opens with its name and id.
				if(TextUtils.isEmpty(AccountUtils.GetPreListId(FavorisDetailActivity.this)))
					AccountUtils.showIpmoErreurDialog(FavorisDetailActivity.this, "", "Aucune Pr\u00e9-Liste selectionn\u00e9");
				else
				{
					Intent intent2 = new Intent();
					intent2.putExtra("name", AccountUtils.GetPreListName(FavorisDetailActivity.this));
					intent2.putExtra("id", AccountUtils.GetPreListId(FavorisDetailActivity.this));
					intent2.setClass(FavorisDetailActivity.this, PreListProducts.class);
					startActivity(intent2);
				}
	            break;
			case R.id.IncrementButton:
				DecrementQuantity();
				break;
			case R.id.DecrementButton:
				IncrementQuantity();
				break;
			case R.id.ScrollButton:
				
				final AlertDialog.Builder builderSingle = new AlertDialog.Builder(FavorisDetailActivity.this);
				final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(FavorisDetailActivity.this, android.R.layout.select_dialog_item);
				
				// Offers every value from 0 to Qty inclusive, so Qty 3 lists "0" to "3"; picking 0
				// deletes the product, any other value updates it.
				for(int i=0;i<=Qty;i++)
					arrayAdapter.add(Integer.toString(i));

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
				        if(QuantityProduct > 0)
				        CaseNumber = UPDATE_PRODUCT;
				        else CaseNumber = DELETE_PRODUCT;
				        
				    	new ManipulateProductTask().execute();
				       
				    }
				});
				builderSingle.show();
				
				break;
			case R.id.addbutton:
				// Three branches: no pre-list selected opens the selector for a result; a
				// GetApplicationIsLeaft value of 1 asks whether to use an existing or a new list;
				// otherwise the product is inserted at once.
				if(TextUtils.isEmpty(AccountUtils.GetPreListId(FavorisDetailActivity.this)))
				{
					Intent intent = new Intent();
					intent.setClass(FavorisDetailActivity.this, SelectWishListActivity.class);
					startActivityForResult(intent, REQUEST_CODE);
				}
				
				else if(AccountUtils.GetApplicationIsLeaft(FavorisDetailActivity.this) == 1)
				{
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(FavorisDetailActivity.this);
					alertDialogBuilder.setMessage("o? voulez-vous envoyer votre s\u00e9lection")
					.setCancelable(false)
					.setPositiveButton("Liste d\u00e9j\u00e0 existante?",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							dialog.dismiss();
							
							Intent intent = new Intent();
							intent.setClass(FavorisDetailActivity.this, SelectWishListActivity.class);
							startActivityForResult(intent, REQUEST_CODE);
						}
					  })
					.setNegativeButton("Annuler",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							dialog.dismiss();
						}
					})
					.setNeutralButton("Nouvelle liste?", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent intent = new Intent();
							intent.setClass(FavorisDetailActivity.this, AjoutPreListActivity.class);
							startActivityForResult(intent, REQUEST_CODE);
							
						}
					});


					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				}
				
				else
				{
					CaseNumber = ADD_PRODUCT;
					new ManipulateProductTask().execute();
				}
				// Reset after whichever branch ran, so the existing-or-new-list dialog is offered
				// at most once until the flag is set to 1 again.
				AccountUtils.setApplicationIsLeaft(FavorisDetailActivity.this, 0);
				break;
			case R.id.Home:
	        	
				NavUtils.navigateUpFromSameTask(FavorisDetailActivity.this);
	            break;
			
			default: break;
			}
		}
	};
	
	
	/**
	 * Performs the single cart write chosen by CaseNumber on a background thread, opening and
	 * closing the cart model around it, then mirrors the result in the views.
	 */
	private class ManipulateProductTask extends AsyncTask<Void, Void, Void> {
		
	    @Override
	    protected Void doInBackground(Void... params) {
	    	
	    	mCartModel.open();
	    	
	    	switch (CaseNumber) {
			case ADD_PRODUCT:
				// The inserted row copies price, title and subtitle from the favorite cursor along
				// with the current QuantityProduct.
				mCartModel.insertProduct(AccountUtils.GetPreListId(FavorisDetailActivity.this),Product_id,Integer.toString(QuantityProduct),mFavorisCursor.getString(mFavorisCursor.getColumnIndex("prix_promotion")),mFavorisCursor.getString(mFavorisCursor.getColumnIndex("titre")),mFavorisCursor.getString(mFavorisCursor.getColumnIndex("sous_titre")));
				break;
			case UPDATE_PRODUCT:
				mCartModel.UpdateProduct(Integer.toString(QuantityProduct),Product_id, AccountUtils.GetPreListId(FavorisDetailActivity.this));
				break;
			case DELETE_PRODUCT:
				mCartModel.deleteProduct(Product_id, AccountUtils.GetPreListId(FavorisDetailActivity.this));
				break;
			}
	    	
	    	mCartModel.close();
	    	// Set for every case, so any insert, update or delete makes finish report a change.
	    	ChangeQuantity = true;
	        return null;
	    }

	    protected void onPostExecute(Void result){
	    	 mProgressDialog.dismiss();
	    	 
	    	 switch (CaseNumber) {
				case ADD_PRODUCT:
					QuantityButton.setVisibility(RelativeLayout.VISIBLE);
					AddButton.setVisibility(View.INVISIBLE);
					break;
				case UPDATE_PRODUCT:
					QuantityText.setText(Integer.toString(QuantityProduct));
					break;
				case DELETE_PRODUCT:
					// GONE removes the quantity controls from layout space, unlike the INVISIBLE
					// that UpDateUI uses.
					QuantityButton.setVisibility(RelativeLayout.GONE);
					AddButton.setVisibility(View.VISIBLE);
					break;
			}
	    	 
	    	// Totals are recomputed after the write so price and badge match the stored cart.
	    	TotalPrice.setText(AccountUtils.TotalPrice(FavorisDetailActivity.this, AccountUtils.GetPreListId(FavorisDetailActivity.this))+"\u20ac");
	 		badge.setText(AccountUtils.Total(FavorisDetailActivity.this, AccountUtils.GetPreListId(FavorisDetailActivity.this)));
	 		badge.show();
	    	super.onPostExecute(result);
	    }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only a RESULT_OK answer to REQUEST_CODE that carries "PreListAdded" triggers a write;
		// other results are ignored.
		if(resultCode == RESULT_OK)
			switch (requestCode) {
			
			case REQUEST_CODE:
				
				if(data.hasExtra("PreListAdded"))
				{
					Log.v("ActivityResult", "oh yes i did it");
					PreList_id = AccountUtils.GetPreListId(this);
					mCartModel.open();
					// A product not yet in the newly selected list is inserted with the current
					// QuantityProduct; otherwise its row is updated to that quantity.
					Cursor c = mCartModel.getProduct(Product_id, PreList_id);
					if(c.getCount() == 0)
						CaseNumber = ADD_PRODUCT;
						else
							CaseNumber = UPDATE_PRODUCT;
						new ManipulateProductTask().execute();
				}
				break;

			default:
				break;
				
				
			}
	}
	
	@Override
	public void finish() {
		
		// Without any cart write the activity keeps the default result, RESULT_CANCELED; after one
		// it returns RESULT_OK with "QuantityChanged" set to 2.
		if(ChangeQuantity)
		{
			Intent data = new Intent();
			data.putExtra("QuantityChanged", 2);
			setResult(RESULT_OK, data);
		}
		
		super.finish();
	}

}
