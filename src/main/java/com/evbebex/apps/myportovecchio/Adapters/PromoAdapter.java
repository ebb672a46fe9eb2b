/*
 * Binds a list of promotion maps to list rows showing remaining time, title, subtitle, promotional
 * and struck-through original prices, and a thumbnail. getView fills a row from the map at its
 * position and tags the image and button with that position. Tapping the image opens
 * UserImageZooming with the large image URL. Tapping the button asks in a dialog whether to open
 * InscriptionActivity.
 */
package com.evbebex.apps.myportovecchio.Adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.evbebex.apps.myportovecchio.InscriptionActivity;
import com.evbebex.apps.myportovecchio.R;
import com.evbebex.apps.myportovecchio.user.UserImageZooming;

import java.util.ArrayList;
import java.util.HashMap;

public class PromoAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<HashMap<String, Object>> data;
	private LayoutInflater inflater=null;
	/**
	 * getView and the image tap each reassign this to the map of the row they handle, so it holds
	 * only the last row touched.
	 */
	HashMap<String, Object> BO = new HashMap<String, Object>();

	public PromoAdapter(Activity a,ArrayList<HashMap<String, Object>> d) {
		activity = a;
		data=d;
		inflater=(LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return data.size();
	}

	/**
	 * Returns the position itself rather than the row's map.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi=convertView;

		BO = data.get(position);

		// A recycled convertView is rebound, and promotions_item is inflated only when none is
		// given.
		if(convertView==null)
			vi = inflater.inflate(R.layout.promotions_item, null);

		TextView time = (TextView)vi.findViewById(R.id.time); // remaining time
		TextView Soustitre=(TextView)vi.findViewById(R.id.promo_soustitre); // subtitle
		TextView titre=(TextView)vi.findViewById(R.id.promo_titre); // title
		TextView PrixPromo=(TextView)vi.findViewById(R.id.price_promo); // promotional price
		TextView PrixOrig=(TextView)vi.findViewById(R.id.price_origin); // original price

		ImageView image=(ImageView)vi.findViewById(R.id.promotion_image); // thumb image

		ImageButton AddButton=(ImageButton)vi.findViewById(R.id.addbutton);


		AQuery  aqPromotions = new AQuery(vi);

		// AQuery loads the thumbnail URL using its memory and file caches.
		aqPromotions.id(R.id.promotion_image).image((String) BO.get("image"), true, true);

		

		// The value is appended after the label through its string form, whatever type it has.
		time.setText("Reste : "+BO.get("temps_restant"));


		// Setting all values in listview
		titre.setText(((String) BO.get("titre")).replace("amp;", ""));
		// "titre" and "sous_titre" must be non-null. Removing "amp;" turns "&amp;" into "&".
		Soustitre.setText(((String) BO.get("sous_titre")).replace("amp;", ""));
		
		// Each price is shown only when its string is non-empty. It is parsed as a double and
		// formatted to two decimals plus a fixed suffix, so "12.5" becomes "12.50" followed by the
		// suffix. The format uses the default locale, so the decimal separator may be a comma; a
		// non-numeric string throws.
		if (!TextUtils.isEmpty((String) BO.get("prix_promotion"))){
			PrixPromo.setText(String.format("%.2f \u00c4", Double.parseDouble((String) BO.get("prix_promotion")))); 
		}
		
		if (!TextUtils.isEmpty((String) BO.get("prix_orig"))){
			PrixOrig.setText(String.format("%.2f \u00c4", Double.parseDouble((String) BO.get("prix_orig")))); 
			// OR-ing in the strike-through flag keeps the other paint flags already set on the
			// view.
			PrixOrig.setPaintFlags(PrixOrig.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		}
		
		// The image listener uses this tag to fetch its row's map when tapped.
		image.setTag(position);
		AddButton.setTag(position);
		image.
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				BO = data.get((Integer)v.getTag());
				Intent k=new Intent();
				// UserImageZooming receives the URL under "image", as from ProductAdapter.
				k.putExtra("image",(String)BO.get("largeImage"));
				k.setClass(activity, UserImageZooming.class);
				activity.startActivity(k);
			}
		});

		AddButton.
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog cannot be dismissed by back or an outside touch, so the user must
				// choose Ok, which closes it and opens InscriptionActivity, or Annuler, which only
				// closes it.
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

				// set title
				alertDialogBuilder.setTitle("");

				// set dialog message
				alertDialogBuilder
				.setMessage("Souhaitez-vous \u00cdtre contact\u00c8 pour vous inscrire?")
				.setCancelable(false)
				.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						// open the registration screen
						dialog.dismiss();
						Intent k=new Intent();
						k.setClass(activity, InscriptionActivity.class);
						activity.startActivity(k);
					}
				})
				.setNegativeButton("Annuler",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						// if this button is clicked, just close
						// the dialog box and do nothing
						dialog.dismiss();
					}
				});

				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();

				// show it
				alertDialog.show();
			}
		});

		return vi;
	}
}
