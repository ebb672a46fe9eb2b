/*
 * Shows one news item's product details from the local news table and lets the user add it to,
 * change it in or remove it from the currently selected pre-list stored in the local cart table.
 * onCreate reads the item row once and keeps its cursor in mNewsCursor, which UpDateUI, the image
 * click and the background task all read later. Each cart action goes through one shared listener
 * that sets CaseNumber and QuantityProduct and then starts ManipulateProductTask. That task writes
 * the cart in the background and afterwards refreshes the quantity, the total and the badge. A
 * completed task marks ChangeQuantity, so finish hands RESULT_OK back to the caller.
 */
package com.evbebex.apps.myportovecchio.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.TextView;

import com.androidquery.AQuery;
import com.evbebex.apps.myportovecchio.DataBase.CartModel;
import com.evbebex.apps.myportovecchio.DataBase.NewsModel;
import com.evbebex.apps.myportovecchio.R;
import com.evbebex.apps.myportovecchio.Utils.AccountUtils;
import com.evbebex.apps.rsk.widget.TitleBar;
import com.readystatesoftware.viewbadger.BadgeView;

public class NewsDetailActivity extends Activity {

	private static final int REQUEST_CODE = 0;

	/**
	 * Set to true by any completed cart write; only finish reads it, to decide whether the caller
	 * gets a result.
	 */
	private boolean ChangeQuantity;

	private String _Id;

	private TitleBar mTitleBar;
	private ProgressDialog mProgressDialog;
	private TextView titre;
	private TextView Soustitre;
	private TextView PrixOrig;
	private TextView QuantityText;
	private TextView TotalPrice;
	private TextView Description;
	private ImageView image;
	private RelativeLayout QuantityButton;
	private ImageButton AddButton;
	private ImageButton IncrementButton;
	private ImageButton DecrementButton;
	private ImageButton ScrollerButton;
	private LinearLayout MenuLayout;
	private LinearLayout PreListButton;
	private BadgeView badge;

	/**
	 * Set at the end of UpDateUI, which onCreate calls, so onResume re-runs UpDateUI on every
	 * resume, including the first one right after onCreate.
	 */
	private boolean Resume;

	private static final int ADD_PRODUCT = 1;
	private static final int UPDATE_PRODUCT = 2;
	private static final int DELETE_PRODUCT = 3;
	/**
	 * Chooses which write ManipulateProductTask performs and how onPostExecute updates the views;
	 * the task reads it when it runs, so it must be set before execute().
	 */
	private int CaseNumber;
	String PreList_id;
	/**
	 * Quantity for the next cart write, starting at 1; UpDateUI replaces it with the stored
	 * quantity when the product is already in the pre-list.
	 */
	private int QuantityProduct = 1;
	/**
	 * Upper limit for the quantity, taken from the item's qty column, or 100 when that column is
	 * empty.
	 */
	private int Qty;
	private String Product_id;

	private Cursor mNewsCursor;
	private NewsModel mNewsModel;

	private Cursor mCartCursor;
	
	private CartModel mCartModel;

	/** LifeCycle-callbacks */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favoris_details);

		mTitleBar = new TitleBar(this);
		mTitleBar.showTitleBar(true);
		mTitleBar.setDefinationText("Détails");
		mTitleBar.mBtnHome.setOnClickListener(mOnActionBarButtonClickListener);

		// Key passed to NewsModel.getSpecificItem to look up the item row below.
		_Id = getIntent().getStringExtra("id");

		titre = (TextView) findViewById(R.id.titre);
		Soustitre = (TextView) findViewById(R.id.soustitre);
		PrixOrig = (TextView) findViewById(R.id.price_origin);
		Description = (TextView) findViewById(R.id.description);

		image = (ImageView) findViewById(R.id.promotion_image);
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

		mNewsModel = new NewsModel(this);
		mCartModel = new CartModel(this);
		mNewsModel.open();
		mNewsCursor = mNewsModel.getSpecificItem(_Id);

		PreListButton.setOnClickListener(mOnActionBarButtonClickListener);

		badge = new BadgeView(this, MenuLayout);
		badge.setBadgeBackgroundColor(Color.parseColor("#7c0c2e"));

		// Product key used for every cart lookup and write in this activity.
		Product_id = mNewsCursor.getString(mNewsCursor.getColumnIndex("id_product"));

		if (!TextUtils.isEmpty(mNewsCursor.getString(mNewsCursor.getColumnIndex("qty")))) {
			Qty = Integer.parseInt(mNewsCursor.getString(mNewsCursor.getColumnIndex("qty")));
		} else {
			// An empty qty limits the product to 100; the quantity picker then lists "0" through
			// "100".
			Qty = 100;
		}

		// Only the model is closed here; mNewsCursor stays referenced and is read again by
		// UpDateUI, the image click and ManipulateProductTask.
		mNewsModel.close();

		UpDateUI();

	}

	/**
	 * Refreshes the whole screen from mNewsCursor and from the cart row for Product_id in the
	 * current pre-list, then re-attaches the shared click listener to the product controls.
	 */
	private void UpDateUI() {

		TotalPrice.setText(String.valueOf(AccountUtils.TotalPrice(this, AccountUtils.GetPreListId(this))) + "€");
		badge.setText(AccountUtils.Total(this, AccountUtils.GetPreListId(this)));
		badge.show();

		AQuery aq = new AQuery(this);

		aq.id(R.id.promotion_image).image(mNewsCursor.getString(mNewsCursor.getColumnIndex("largeImage")), true, true);

		// Removing "amp;" turns "&amp;" into "&", so "A &amp; B" shows as "A & B".
		titre.setText(mNewsCursor.getString(mNewsCursor.getColumnIndex("titre")).replace("amp;", ""));

		Soustitre.setText(mNewsCursor.getString(mNewsCursor.getColumnIndex("sous_titre")).replace("amp;", ""));

		Description.setText(mNewsCursor.getString(mNewsCursor.getColumnIndex("description")).replace("amp;", ""));

		// Prices show two decimals in the default locale, so "12.5" becomes "12.50 €", and an
		// empty prix_orig shows "0.00 €".
		if (!TextUtils.isEmpty(mNewsCursor.getString(mNewsCursor.getColumnIndex("prix_orig")))) {
			PrixOrig.setText(String.format("%.2f €",
					Double.parseDouble(mNewsCursor.getString(mNewsCursor.getColumnIndex("prix_orig")))));
		} else {
			PrixOrig.setText(String.format("%.2f €", Double.parseDouble("0")));
		}

		mCartModel.open();

		mCartCursor = mCartModel.getProduct(Product_id, AccountUtils.GetPreListId(this));

		// A matching cart row means the product is already in this pre-list, so the quantity
		// controls replace the add button and QuantityProduct takes the stored quantity, for
		// example 3.
		if (mCartCursor.getCount() > 0) {

			QuantityButton.setVisibility(View.VISIBLE);
			AddButton.setVisibility(View.INVISIBLE);
			PreList_id = mCartCursor.getString(mCartCursor.getColumnIndex("id_wishlist"));
			QuantityProduct = Integer.parseInt(mCartCursor.getString(mCartCursor.getColumnIndex("qty")));
			QuantityText.setText(mCartCursor.getString(mCartCursor.getColumnIndex("qty")));
		} else {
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

		Resume = true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (Resume) {
			UpDateUI();
		}

	}

	/** Clickable methods */
	public void back(View v) {
		finish();
	}

	/** Listener-callbacks */
	private View.OnClickListener mOnActionBarButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.Home:
				NavUtils.navigateUpFromSameTask(NewsDetailActivity.this);
				break;
			case R.id.promotion_image:
				Intent intent = new Intent();
				intent.putExtra("image", mNewsCursor.getString(mNewsCursor.getColumnIndex("largeImage")));
				intent.setClass(NewsDetailActivity.this, UserImageZooming.class);
				startActivity(intent);
				break;
			case R.id.addbutton:
				// With no pre-list selected, the user first picks one, and the cart write then
				// happens in onActivityResult.
				if (TextUtils.isEmpty(AccountUtils.GetPreListId(NewsDetailActivity.this))) {
					Intent intent2 = new Intent();

					intent2.setClass(NewsDetailActivity.this, SelectWishListActivity.class);
					startActivityForResult(intent2, REQUEST_CODE);

				} else {

					// When GetApplicationIsLeaft returns 1, the user chooses between an existing
					// list, a new list or cancel; both list choices come back through
					// onActivityResult.
					if (AccountUtils.GetApplicationIsLeaft(NewsDetailActivity.this) == 1) {
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(NewsDetailActivity.this);

						// set dialog message
						alertDialogBuilder.setMessage("o? voulez-vous envoyer votre sélection").setCancelable(false)
								.setPositiveButton("Liste déjà existante?", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.dismiss();
										Intent intent = new Intent();
										intent.setClass(NewsDetailActivity.this, SelectWishListActivity.class);
										startActivityForResult(intent, REQUEST_CODE);

									}
								}).setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.dismiss();
									}
								}).setNeutralButton("Nouvelle liste?", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.dismiss();
										Intent intent2 = new Intent();
										intent2.setClass(NewsDetailActivity.this, AjoutPreListActivity.class);
										startActivityForResult(intent2, REQUEST_CODE);
									}
								});

						// create alert dialog
						AlertDialog alertDialog = alertDialogBuilder.create();

						// show it
						alertDialog.show();
					} else {
						// A newly added product always starts at quantity 1, whatever
						// QuantityProduct held before.
						QuantityProduct = 1;
						CaseNumber = ADD_PRODUCT;
						new ManipulateProductTask().execute();
					}
				}
				// Runs after every add click on any path, so later clicks go straight to the
				// direct add unless the flag is set back to 1 elsewhere.
				AccountUtils.setApplicationIsLeaft(NewsDetailActivity.this, 0);
				break;
			case R.id.IncrementButton:
				DecrementQuantity();
				break;
			case R.id.DecrementButton:
				IncrementQuantity();
				break;
			case R.id.ScrollButton:
				AlertDialog.Builder builderSingle = new AlertDialog.Builder(NewsDetailActivity.this);
				final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(NewsDetailActivity.this,
						android.R.layout.select_dialog_item);

				// The bound is inclusive, so Qty = 5 offers six entries, "0" to "5".
				for (int i = 0; i <= Qty; i++) {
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
						// Picking "0" deletes the cart row, and any higher number overwrites the
						// stored quantity.
						QuantityProduct = Integer.parseInt(strName);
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
				// Opens the product list of the selected pre-list, or shows an error dialog when
				// none is selected.
				if (TextUtils.isEmpty(AccountUtils.GetPreListId(NewsDetailActivity.this))) {
					AccountUtils.showIpmoErreurDialog(NewsDetailActivity.this, "", "Aucune liste selectionnée");
				} else {
					Intent intent3 = new Intent();
					intent3.putExtra("name", AccountUtils.GetPreListName(NewsDetailActivity.this));
					intent3.putExtra("id", AccountUtils.GetPreListId(NewsDetailActivity.this));
					intent3.setClass(NewsDetailActivity.this, PreListProducts.class);
					startActivity(intent3);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Raises the quantity by one and writes it, but does nothing once it reaches Qty; with Qty =
	 * 4, a quantity of 4 stays 4.
	 */
	private void IncrementQuantity() {
		if (QuantityProduct < Qty) {
			CaseNumber = UPDATE_PRODUCT;
			QuantityProduct = QuantityProduct + 1;
			new ManipulateProductTask().execute();
		}
	}

	/**
	 * Lowers the quantity by one and writes it; at 1 it deletes the cart row instead and leaves
	 * QuantityProduct at 1. Below 1 nothing happens.
	 */
	private void DecrementQuantity() {
		if (QuantityProduct > 1) {
			CaseNumber = UPDATE_PRODUCT;
			QuantityProduct = QuantityProduct - 1;
			new ManipulateProductTask().execute();
		} else if (QuantityProduct == 1) {
			CaseNumber = DELETE_PRODUCT;
			new ManipulateProductTask().execute();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// All three launched activities share REQUEST_CODE, so only the PreListAdded extra
			// decides whether a list was chosen or created.
			if (requestCode == REQUEST_CODE && data.hasExtra("PreListAdded")) {
				Log.v("ActivityResult", "oh yes i did it");
				PreList_id = AccountUtils.GetPreListId(this);
				mCartModel.open();
				// The pre-list id is read again because the launched activity may have changed it.
				// An existing row for the product leads to an update rather than a second insert.
				Cursor c = mCartModel.getProduct(Product_id, PreList_id);
				if (c.getCount() == 0) {
					CaseNumber = ADD_PRODUCT;
				} else {
					CaseNumber = UPDATE_PRODUCT;
				}
				new ManipulateProductTask().execute();
			}
		}
	}

	@Override
	public void finish() {

		// Both back() and the default back key reach this override. The result with
		// QuantityChanged = 2 is set only after at least one cart write.
		if (ChangeQuantity) {
			Intent data = new Intent();
			data.putExtra("QuantityChanged", 2);
			setResult(Activity.RESULT_OK, data);
		}

		super.finish();
	}

	/** Async-Tasks */
	private class ManipulateProductTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... arg0) {
			mCartModel.open();
			switch (CaseNumber) {
			case ADD_PRODUCT:
				// The insert stores prix_promotion as the price, while the screen shows prix_orig.
				mCartModel.insertProduct(AccountUtils.GetPreListId(NewsDetailActivity.this), Product_id,
						Integer.toString(QuantityProduct),
						mNewsCursor.getString(mNewsCursor.getColumnIndex("prix_promotion")),
						mNewsCursor.getString(mNewsCursor.getColumnIndex("titre")),
						mNewsCursor.getString(mNewsCursor.getColumnIndex("sous_titre")));
				break;
			case UPDATE_PRODUCT:
				// Update and delete both target the row matching Product_id and the current
				// pre-list id.
				mCartModel.UpdateProduct(Integer.toString(QuantityProduct), Product_id, AccountUtils.GetPreListId(NewsDetailActivity.this));
				break;
			case DELETE_PRODUCT:
				mCartModel.deleteProduct(Product_id, AccountUtils.GetPreListId(NewsDetailActivity.this));
				break;
			}
			mCartModel.close();
			// Set whichever case ran, including when CaseNumber matched none of them.
			ChangeQuantity = true;
			return null;
		}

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
				// Hides the quantity controls and brings back the add button, so the product can
				// be added again starting from quantity 1.
				QuantityButton.setVisibility(View.GONE);
				AddButton.setVisibility(View.VISIBLE);
				break;
			}

			// The total and badge are recomputed after every write, so they reflect the cart row
			// just changed.
			TotalPrice.setText(String.valueOf(AccountUtils.TotalPrice(NewsDetailActivity.this,
					AccountUtils.GetPreListId(NewsDetailActivity.this))) + "€");
			badge.setText(AccountUtils.Total(NewsDetailActivity.this, AccountUtils.GetPreListId(NewsDetailActivity.this)));
			badge.show();

			super.onPostExecute(result);
		}
	}
}
