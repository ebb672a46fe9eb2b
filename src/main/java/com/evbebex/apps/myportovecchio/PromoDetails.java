/*
 * Shows one promotion from the local promo database, chosen by the "id" intent extra: its image,
 * remaining time, titles, prices and description. The cursor returned by ModelPromo is read in
 * onCreate and kept in a field. A later tap on the image reads the cursor's "largeImage" column to
 * open UserImageZooming. The add button asks whether the user wants to be contacted and, on Ok,
 * opens InscriptionActivity.
 */
package com.evbebex.apps.myportovecchio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.evbebex.apps.myportovecchio.DataBase.ModelPromo;
import com.evbebex.apps.myportovecchio.user.UserImageZooming;
import com.evbebex.apps.rsk.widget.TitleBar;

public class PromoDetails extends Activity {

	private LinearLayout MenuLayout;
	private TitleBar mTitleBar;

	private ModelPromo mModelPromo;
	/**
	 * Row for the promotion on screen. Each read looks up its column by name.
	 */
	private Cursor mCursor;
	private String index;
	


	/**
	 * Dispatches three views by id: the add button, the title bar home button and the promotion
	 * image.
	 */
	private View.OnClickListener mOnActionBarButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.addbutton:
				// Nothing is registered here. The dialog only offers to move to the registration
				// screen.
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						PromoDetails.this);

				// set title
				alertDialogBuilder.setTitle("");
				// set dialog message
				alertDialogBuilder
						.setMessage("Souhaitez-vous ?tre contacté pour vous inscrire?")
						.setCancelable(false)
						.setPositiveButton("Ok",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {

										dialog.dismiss();
										Intent intent = new Intent();
										intent.setClass(
												PromoDetails.this,
												InscriptionActivity.class);
										startActivity(intent);

									}
								})
						.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {

										dialog.dismiss();

									}
								});

				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();

				// show it
				alertDialog.show();

				break;

			case R.id.Home:
				// home button in title bar clicked; go up
				NavUtils.navigateUpFromSameTask(PromoDetails.this);
				
				break;
			// Passes the "largeImage" column, not the "image" column used for the on-screen
			// picture, to the zoom screen under the extra key "image".
			case R.id.promotion_image:
				Intent intent = new Intent();
				intent.putExtra(
						"image",
						mCursor.getString(mCursor
								.getColumnIndex("largeImage")));
				intent.setClass(PromoDetails.this, UserImageZooming.class);
				startActivity(intent);

				break;

			}

		}
	};

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promos_details_activity);

		// Id of the promotion, passed as a string by the caller under "id" and handed to
		// getSpecificItem.
		index = getIntent().getStringExtra("id");
		
		mTitleBar = new TitleBar(this);
		mTitleBar.showTitleBar(true);
		mTitleBar.setDefinationText("Promotions");
		mTitleBar.mBtnHome
				.setOnClickListener(mOnActionBarButtonClickListener);

		mModelPromo = new ModelPromo(this);
		mModelPromo.open();
		mCursor = mModelPromo.getSpecificItem(index);

		AQuery aq = new AQuery(this);
		// Uses the same AQuery flags as elsewhere: memory and file caching are on.
		aq.id(R.id.promotion_image).image(mCursor.getString(mCursor.getColumnIndex("image")), true, true);	
	
		MenuLayout = (LinearLayout) findViewById(R.id.menu);
		
		
		TextView time = (TextView) findViewById(R.id.time);
		// The remaining time is shown exactly as stored, after the "Reste : " prefix.
		time.setText("Reste : "+mCursor.getString(mCursor.getColumnIndex("temps_restant")));
		
		TextView titre = (TextView) findViewById(R.id.promo_titre);
		titre.setText(mCursor.getString(mCursor.getColumnIndex("titre")));
		
		TextView Soustitre = (TextView) findViewById(R.id.promo_soustitre);
		// Removes "amp;" so that HTML-escaped ampersands display plainly, e.g. "A &amp; B" shows
		// as "A & B".
		Soustitre.setText(mCursor.getString(mCursor.getColumnIndex("sous_titre")).replace("amp;", ""));
		
		TextView PrixPromo = (TextView) findViewById(R.id.price_promo);
		// Prices are stored as text. An empty value leaves the view unchanged. Otherwise the text
		// is parsed and shown with two decimals, so "12.5" becomes "12.50 €". String.format uses
		// the default locale, so the decimal separator may be a comma.
		if(!TextUtils.isEmpty(mCursor.getString(mCursor.getColumnIndex("prix_promotion")))){
			PrixPromo.setText(String.format("%.2f €",Double.parseDouble(mCursor.getString(mCursor.getColumnIndex("prix_promotion")))));	
		}
		
		TextView PrixOrig = (TextView) findViewById(R.id.price_origin);
		
		if(!TextUtils.isEmpty(mCursor.getString(mCursor.getColumnIndex("prix_orig")))){
			PrixOrig.setText(String.format("%.2f €",Double.parseDouble(mCursor.getString(mCursor.getColumnIndex("prix_orig")))));
		}
		
		// The strike-through is applied whether or not an original price was set, so that price
		// reads as replaced by the promotional one.
		PrixOrig.setPaintFlags(PrixOrig.getPaintFlags()
				| Paint.STRIKE_THRU_TEXT_FLAG);
		
		TextView Description = (TextView) findViewById(R.id.description);
		// Same "amp;" removal as the subtitle.
		Description.setText(mCursor.getString(mCursor.getColumnIndex("description")).replace("amp;", ""));
		
		mModelPromo.close();


		
		ImageView image = (ImageView) findViewById(R.id.promotion_image);
		ImageButton AddButton = (ImageButton) findViewById(R.id.addbutton);
		image.setOnClickListener(mOnActionBarButtonClickListener);
		AddButton.setOnClickListener(mOnActionBarButtonClickListener);

		// The menu layout is looked up only to be hidden on this screen.
		MenuLayout.setVisibility(View.GONE);

	}

	/**
	 * Closes the activity. It takes a View, as an XML onClick handler does.
	 */
	public void back(View v) {
		finish();
	}

}
