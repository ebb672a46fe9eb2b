/*
 * Shows one promotion from the local promo table, picked by the "id" extra, and lets the user add
 * it to the selected pre-list in the cart table, change its quantity there, or remove it. onCreate
 * reads the promo row into mCursor, and later code reads that same cursor for display, image zoom
 * and inserts. UpDateUI checks whether the cart already holds the product and shows either the add
 * button or the quantity controls. Each cart change first sets CaseNumber and QuantityProduct and
 * then starts ManipulateProductTask, which writes in the background and refreshes the total and
 * badge on the UI thread. finish reports a change to the caller once any task has run.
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
import com.evbebex.apps.myportovecchio.DataBase.ModelPromo;
import com.evbebex.apps.myportovecchio.R;
import com.evbebex.apps.myportovecchio.Utils.AccountUtils;
import com.evbebex.apps.rsk.widget.TitleBar;
import com.readystatesoftware.viewbadger.BadgeView;

public class UserPromoDetails extends Activity {

	private TextView titre, Soustitre, PrixPromo, PrixOrig, Description, QuantityText, TotalPrice, time;
	private ImageView image;
	private RelativeLayout QuantityButton;
	private ImageButton AddButton, IncrementButton, DecrementButton, ScrollerButton;
	/**
	 * Quantity the next task writes. It starts at 1 and is replaced by the cart row's "qty" when
	 * the product is already in the list.
	 */
	private int QuantityProduct = 1;
	private Cursor mCursor, mCartCursor;
	private CartModel mCartModel;
	private ModelPromo mModelPromo;
	private String Product_id, _Id;
	String PreList_id;
	private ProgressDialog mProgressDialog;
	/**
	 * Selects ADD_PRODUCT, UPDATE_PRODUCT or DELETE_PRODUCT for the next ManipulateProductTask.
	 * Both doInBackground and onPostExecute read it, so it has to be set before execute().
	 */
	private int CaseNumber;
	/**
	 * Resume becomes true at the end of UpDateUI, so the onResume that follows onCreate does not
	 * refresh a second time. ChangeQuantity is set after any write and decides the result in
	 * finish.
	 */
	private boolean Resume, ChangeQuantity;
	/**
	 * Upper bound for the quantity, taken from the promo "qty" column.
	 */
	private int Qty;
	private BadgeView badge;
	private LinearLayout MenuLayout, PreListButton;
	private static final int ADD_PRODUCT = 1;
	private TitleBar mTitleBar;
	private static final int UPDATE_PRODUCT = 2;
	private static final int DELETE_PRODUCT = 3;
	private static final int REQUEST_CODE = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promos_details_activity);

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

		mModelPromo = new ModelPromo(this);
		mCartModel = new CartModel(this);

		mModelPromo.open();

		// The cursor is read without any move call, so it must already sit on the promo row or the
		// getString calls throw.
		mCursor = mModelPromo.getSpecificItem(_Id);
		Product_id = mCursor.getString(mCursor.getColumnIndex("id_product"));
		// An empty stock value falls back to 100. Non-numeric text would make parseInt throw.
		if (TextUtils.isEmpty(mCursor.getString(mCursor.getColumnIndex("qty")))) {
			Qty = 100;
		} else {
			Qty = Integer.parseInt(mCursor.getString(mCursor.getColumnIndex("qty")));
		}

		// Runs while the promo model is still open, then the model is closed.
		UpDateUI();
		mModelPromo.close();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// False on first start because onCreate has just refreshed. On later resumes, for example
		// after the zoom or list screens, the cart state is reloaded.
		if (Resume) {

			UpDateUI();
		}
	}

	@SuppressWarnings("deprecation")
	private void UpDateUI() {
		// Total and badge are computed for the currently selected pre-list id.
		TotalPrice.setText(AccountUtils.TotalPrice(this, AccountUtils.GetPreListId(this)) + "€");
		badge.setText(AccountUtils.Total(UserPromoDetails.this, AccountUtils.GetPreListId(UserPromoDetails.this)));
		badge.show();
		AQuery aq = new AQuery(this);
		aq.id(R.id.promotion_image)
				.image(mCursor.getString(mCursor.getColumnIndex("image")), true, true);
		time.setText("Reste : " + mCursor.getString(mCursor.getColumnIndex("temps_restant")));
		// Drops "amp;" so "&amp;" shows as "&", e.g. "A &amp; B" becomes "A & B".
		titre.setText(mCursor.getString(mCursor.getColumnIndex("titre")).replace("amp;", ""));
		Soustitre.setText(mCursor.getString(mCursor.getColumnIndex("sous_titre")).replace("amp;", ""));
		// Formats with two decimals in the default locale, e.g. "12.5" gives "12.50 €", or "12,50
		// €" under a French locale. An empty value leaves the view's existing text.
		if (!TextUtils.isEmpty(mCursor.getString(mCursor.getColumnIndex("prix_promotion")))) {
			PrixPromo
					.setText(String.format(
							"%.2f €",
							Double.parseDouble(mCursor.getString(mCursor
									.getColumnIndex("prix_promotion")))));
		}
		Description.setText(mCursor.getString(mCursor.getColumnIndex("description")).replace("amp;", ""));
		if (!TextUtils.isEmpty(mCursor.getString(mCursor.getColumnIndex("prix_orig")))) {
			PrixOrig.setText(String.format(
							"%.2f €",
							Double.parseDouble(mCursor.getString(mCursor
									.getColumnIndex("prix_orig")))));
		}
		// The strike-through is applied even when no original price was set.
		PrixOrig.setPaintFlags(PrixOrig.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		mCartModel.open();
		// A row for this product and the selected list means the product is already in that list.
		mCartCursor = mCartModel.getProduct(Product_id, AccountUtils.GetPreListId(this));
		if (mCartCursor.getCount() > 0) {
			QuantityButton.setVisibility(View.VISIBLE);
			AddButton.setVisibility(View.INVISIBLE);
			PreList_id = mCartCursor.getString(mCartCursor.getColumnIndex("id_wishlist"));
			// A non-numeric "qty" in the cart row would throw here.
			QuantityProduct = Integer.parseInt(mCartCursor.getString(mCartCursor.getColumnIndex("qty")));
			QuantityText.setText(mCartCursor.getString(mCartCursor.getColumnIndex("qty")));
		} else {
			// No cart row, so the selected list id is kept and only the add button is offered.
			PreList_id = AccountUtils.GetPreListId(this);
			QuantityButton.setVisibility(View.INVISIBLE);
			AddButton.setVisibility(View.VISIBLE);
		}
		mCartModel.close();
		// Listeners are set again on every refresh, and all of them share the single dispatcher
		// below, which switches on the view id.
		image.setOnClickListener(mOnActionBarButtonClickListener);
		IncrementButton.setOnClickListener(mOnActionBarButtonClickListener);
		DecrementButton.setOnClickListener(mOnActionBarButtonClickListener);
		ScrollerButton.setOnClickListener(mOnActionBarButtonClickListener);
		AddButton.setOnClickListener(mOnActionBarButtonClickListener);
		Resume = true;
	}

	public void back(View v) {
		finish();
	}

	private View.OnClickListener mOnActionBarButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.promotion_image:

				Intent i = new Intent();
				i.putExtra("image",
						mCursor.getString(mCursor.getColumnIndex("largeImage")));
				i.setClass(UserPromoDetails.this, UserImageZooming.class);
				startActivity(i);
				break;
			case R.id.addbutton:
				// No list selected yet: a list picker opens for a result, and onActivityResult
				// then performs the add.
				if (TextUtils.isEmpty(AccountUtils.GetPreListId(UserPromoDetails.this))) {
					Intent k = new Intent();
					k.setClass(UserPromoDetails.this, SelectWishListActivity.class);
					startActivityForResult(k, REQUEST_CODE);
				} else if (AccountUtils.GetApplicationIsLeaft(UserPromoDetails.this) == 1) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(UserPromoDetails.this);
					alertDialogBuilder
							.setMessage("o? voulez-vous envoyer votre sélection")
							.setCancelable(false)
							.setPositiveButton("Liste déjà existante?",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.dismiss();
											Intent l = new Intent();
											l.setClass(UserPromoDetails.this, SelectWishListActivity.class);
											startActivityForResult(l, REQUEST_CODE);
										}
									})
							.setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							})
							.setNeutralButton("Nouvelle liste?", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
									Intent j = new Intent();
									j.setClass(UserPromoDetails.this, AjoutPreListActivity.class);
									startActivityForResult(j, REQUEST_CODE);
								}
							});
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				} else {
					// Otherwise the product is added at once with quantity 1.
					QuantityProduct = 1;
					CaseNumber = ADD_PRODUCT;
					new ManipulateProductTask().execute();
				}
				// The flag is reset to 0 after every add-button press, whichever branch ran, so
				// the choice dialog appears only until it is set again elsewhere.
				AccountUtils.setApplicationIsLeaft(UserPromoDetails.this, 0);
				break;
			case R.id.IncrementButton:
				DecrementQuantity();
				break;
			case R.id.DecrementButton:
				IncrementQuantity();
				break;
			case R.id.ScrollButton:
				AlertDialog.Builder builderSingle = new AlertDialog.Builder(UserPromoDetails.this);
				final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
						UserPromoDetails.this, android.R.layout.select_dialog_item);
				// Entries run from 0 to Qty inclusive, e.g. Qty 3 gives "0","1","2","3". The list
				// index therefore equals the number shown.
				for (int k = 0; k <= Qty; k++) {
					arrayAdapter.add(Integer.toString(k));
				}

				builderSingle.setNegativeButton("Annuler",
						new DialogInterface.OnClickListener() {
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
						// Choosing 0 deletes the product, and any other number updates it.
						if (QuantityProduct > 0) {
							CaseNumber = UPDATE_PRODUCT;
						} else {
							CaseNumber = DELETE_PRODUCT;
						}
						new ManipulateProductTask().execute();
					}
				});
				builderSingle.show();
				break;
			case R.id.ght:
				// The list's products screen opens only when a list is selected.
				if (TextUtils.isEmpty(AccountUtils.GetPreListId(UserPromoDetails.this))) {
					AccountUtils.showIpmoErreurDialog(UserPromoDetails.this, "", "Aucune liste selectionnée");
				} else {
					Intent k1 = new Intent();
					k1.putExtra("name", AccountUtils.GetPreListName(UserPromoDetails.this));
					k1.putExtra("id", AccountUtils.GetPreListId(UserPromoDetails.this));
					k1.setClass(UserPromoDetails.this, PreListProducts.class);
					startActivity(k1);
				}
				break;
			case R.id.Home:
				NavUtils.navigateUpFromSameTask(UserPromoDetails.this);
				break;
			}
		}
	};

	/**
	 * Stops at Qty, e.g. with Qty 5 and a quantity of 5 nothing happens and no task runs.
	 */
	private void IncrementQuantity() {
		if (QuantityProduct < Qty) {
			CaseNumber = UPDATE_PRODUCT;
			QuantityProduct++;
			new ManipulateProductTask().execute();
		}
	}

	/**
	 * At 1 the product is deleted instead of dropping to 0. QuantityProduct stays 1, which later
	 * adds reuse. Below 1 nothing happens.
	 */
	private void DecrementQuantity() {
		if (QuantityProduct > 1) {
			CaseNumber = UPDATE_PRODUCT;
			QuantityProduct--;
			new ManipulateProductTask().execute();
		} else if (QuantityProduct == 1) {
			CaseNumber = DELETE_PRODUCT;
			new ManipulateProductTask().execute();
		}
	}

	/**
	 * Reads the activity's CaseNumber, QuantityProduct and Product_id in the background and
	 * updates the views in onPostExecute.
	 */
	private class ManipulateProductTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			mCartModel.open();
			switch (CaseNumber) {
			case ADD_PRODUCT:
				// Price, title and subtitle are copied from the promo row in mCursor.
				mCartModel.insertProduct(
						AccountUtils.GetPreListId(UserPromoDetails.this),
						Product_id,
						Integer.toString(QuantityProduct),
						mCursor.getString(mCursor
								.getColumnIndex("prix_promotion")),
						mCursor.getString(mCursor
								.getColumnIndex("titre")),
						mCursor.getString(mCursor
								.getColumnIndex("sous_titre")));
				break;
			case UPDATE_PRODUCT:
				mCartModel.UpdateProduct(Integer.toString(QuantityProduct),
						Product_id, AccountUtils.GetPreListId(UserPromoDetails.this));
				break;
			case DELETE_PRODUCT:
				mCartModel.deleteProduct(Product_id, AccountUtils.GetPreListId(UserPromoDetails.this));
				break;
			}
			mCartModel.close();
			// Set after every run, so finish reports a change even if the write was a delete.
			ChangeQuantity = true;
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mProgressDialog.dismiss();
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
			}
			// The total and badge are recomputed after the write so they reflect the new cart
			// contents.
			TotalPrice.setText(AccountUtils.TotalPrice(UserPromoDetails.this, AccountUtils.GetPreListId(UserPromoDetails.this)) + "€");
			badge.setText(AccountUtils.Total(UserPromoDetails.this, AccountUtils.GetPreListId(UserPromoDetails.this)));
			badge.show();
			super.onPostExecute(result);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Only a result carrying "PreListAdded" leads to a write.
			if (requestCode == REQUEST_CODE) {
				if (data.hasExtra("PreListAdded")) {
					Log.v("ActivityResult", "oh yes i did it");
					// Re-read because the picker or new-list screen may have changed the selected
					// list.
					PreList_id = AccountUtils.GetPreListId(this);
					mCartModel.open();
					Cursor c = mCartModel.getProduct(Product_id, PreList_id);
					// No row in that list means add, otherwise update. An add inserts the current
					// QuantityProduct, which is not reset to 1 here.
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
		// The extra holds UPDATE_PRODUCT (2). With no change, the default result is left in
		// place.
		if (ChangeQuantity) {
			Intent data = new Intent();
			data.putExtra("QuantityChanged", UPDATE_PRODUCT);
			setResult(RESULT_OK, data);
		}
		super.finish();
	}
}
