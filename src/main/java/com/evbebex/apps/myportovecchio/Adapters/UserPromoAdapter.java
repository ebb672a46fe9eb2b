/*
 * Binds a list of promotion rows, each a map of string keys, to list item views and lets the user
 * change a row's cart quantity from them. getView fills each row's texts, prices, stars and image
 * from its map, tags each clickable view with the row position, and wires handlers that read the
 * row back by that tag. The quantity handlers set the adapter's CaseNumber and QuantityProduct and
 * then start a ManipulateProductTask. The task copies both, writes the change to the cart database
 * off the main thread, updates the row map, and then refreshes the row's controls and the badge
 * and total held statically by PromotionActivity.
 */
package com.evbebex.apps.myportovecchio.Adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.evbebex.apps.myportovecchio.DataBase.CartModel;
import com.evbebex.apps.myportovecchio.R;
import com.evbebex.apps.myportovecchio.Utils.AccountUtils;
import com.evbebex.apps.myportovecchio.user.PromotionActivity;
import com.evbebex.apps.myportovecchio.user.UserImageZooming;

import java.util.ArrayList;
import java.util.HashMap;

public class UserPromoAdapter extends BaseAdapter {
	private Activity activity;
	/**
	 * Row maps read by key; getView needs isAdded as a Boolean and temps_restant and sous_titre as
	 * non-null strings, or its casts and splits throw.
	 */
	private ArrayList<HashMap<String, Object>> data;
	private LayoutInflater inflater = null;
	/**
	 * Quantity for the next task; each quantity handler sets it just before making one.
	 */
	int QuantityProduct = 1;
	/**
	 * Row map last read by getView or a click handler; it is reassigned on each redraw and on most
	 * taps, so handlers read their row again from the view's tag.
	 */
	HashMap<String, Object> BO = new HashMap<String, Object>();
    // Cases Number
 	private final static int ADD_PRODUCT = 1;
 	private final static int UPDATE_PRODUCT = 2;
 	private final static int DELETE_PRODUCT = 3;
 	/**
 	 * Operation for the next task; the handlers set it before each task is made.
 	 */
 	private int CaseNumber;

	public UserPromoAdapter(Activity a, ArrayList<HashMap<String, Object>> d) {
		activity = a;
		data = d;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return data.size();
	}

	/**
	 * Returns the row map shown at that position.
	 */
	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order rather than products.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		BO = data.get(position);
		View vi = convertView;
		// A recycled row view is reused; only a null one is inflated.
		if (convertView == null)
			vi = inflater.inflate(R.layout.promotions_item, null);
		final ViewHolder viewHolder = new ViewHolder();
		viewHolder.time = ((TextView) vi.findViewById(R.id.time));
		viewHolder.Soustitre = ((TextView) vi.findViewById(R.id.promo_soustitre));
		viewHolder.titre = ((TextView) vi.findViewById(R.id.promo_titre));
		viewHolder.PrixPromo = ((TextView) vi.findViewById(R.id.price_promo));
		viewHolder.PrixOrig = ((TextView) vi.findViewById(R.id.price_origin));
		viewHolder.image = (ImageView) vi.findViewById(R.id.promotion_image);
		ImageView imagePromo = (ImageView) vi.findViewById(R.id.Haspromo);
		viewHolder.AddButton = (ImageButton) vi.findViewById(R.id.addbutton);
		viewHolder.QuantityButton = (RelativeLayout) vi.findViewById(R.id.button);
		viewHolder.IncrementButton = (ImageButton) vi.findViewById(R.id.IncrementButton);
  		viewHolder.DecrementButton = (ImageButton) vi.findViewById(R.id.DecrementButton);
  		viewHolder.ScrollerButton = (ImageButton) vi.findViewById(R.id.ScrollButton);
  		viewHolder.QuantityText = (TextView) vi.findViewById(R.id.Quanity);
		AQuery aq = new AQuery(vi);
		aq.id(R.id.promotion_image).image((String) BO.get("image"), true, true);
		// Unboxing isAdded throws if the key is missing, so every row map must carry it.
		int Visibility1 = (boolean) BO.get("isAdded") ? View.VISIBLE : View.INVISIBLE;
        int Visibility2 = (boolean) BO.get("isAdded")? View.GONE : View.VISIBLE;
        // A row already in the cart shows its stored product_qty; any other row starts at 1.
        String quantityText = (boolean) BO.get("isAdded") ? (String) BO.get("product_qty") : "1";
        imagePromo.setVisibility(Visibility1);
        // The quantity controls show only for a row in the cart; the add button, which dials,
        // stays.
        viewHolder.QuantityButton.setVisibility(Visibility1);
        // The +/- handlers count from this text, so it shows the row's cart quantity.
        viewHolder.QuantityText.setText(quantityText);
        // temps_restant must hold a 'j' followed by hours:minutes, e.g. "3j12:45" splits into "3"
        // and "12:45", then "12" and "45", giving "Reste : 3j 12hrs 45min"; without a 'j' or ':'
        // the index into the split throws.
        String[] Array = ((String) BO.get("temps_restant")).split("j");
        String[] Array2 = Array[1].split(":");
		String TimeDate = String.format("Reste : %sj %shrs %smin",Array[0], Array2[0], Array2[1]);
        viewHolder.time.setText(TimeDate);
        String sousT = (String) BO.get("sous_titre");
        // Strips "amp;" so an escaped "&amp;" shows as "&".
        viewHolder.Soustitre.setText(sousT.replace("amp;", ""));
        // An empty price shows no text.
        viewHolder.PrixPromo.setText("");
        viewHolder.PrixOrig.setText("");
        if(!TextUtils.isEmpty((String) BO.get("prix_promotion"))){
            // The price is parsed as a double and shown with two decimals in the default locale,
            // e.g. "12.5" gives 12.50; a non-numeric string throws NumberFormatException.
            viewHolder.PrixPromo.setText(String.format("%.2f €", Double.parseDouble((String) BO.get("prix_promotion"))));
        }
        if(!TextUtils.isEmpty((String) BO.get("prix_orig"))){
            viewHolder.PrixOrig.setText(String.format("%.2f €", Double.parseDouble((String) BO.get("prix_orig"))));
            viewHolder.PrixOrig.setPaintFlags(viewHolder.PrixOrig.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        // number_stars adds that many stars after the title, e.g. "3" gives "Titre ★★★"; empty or
        // zero shows the bare title, and a non-numeric value throws.
        int StarNumbers = 0;
        if(!TextUtils.isEmpty((String) BO.get("number_stars"))){
        	StarNumbers = Integer.parseInt((String) BO.get("number_stars"));
	    }
        if (StarNumbers > 0) {
				String titre = String.format("%s ", (String) BO.get("titre"));
				for (int i = 1; i <= StarNumbers; i++) {
					titre = titre.concat("★");
				}
				viewHolder.titre.setText(titre);
		}
        else{
        	viewHolder.titre.setText((String) BO.get("titre"));
        }
        // Each clickable view carries its row position, so a handler finds its own row even after
        // the field BO has moved on to another row.
        viewHolder.image.setTag(position);
        viewHolder.IncrementButton.setTag(position);
  		viewHolder.DecrementButton.setTag(position);
  		viewHolder.ScrollerButton.setTag(position);
  		viewHolder.AddButton.setTag(position);
        viewHolder.AddButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					BO = data.get((Integer) v.getTag());
					// Opens the dialer with the row's number, spaces removed, without placing the
					// call; an empty phone does nothing.
					if(!TextUtils.isEmpty((String) BO.get("phone"))){
			    		   Intent intent = new Intent(Intent.ACTION_DIAL);
			               intent.setData(Uri.parse("tel:"+((String) BO.get("phone")).replace(" ", "")));
			               activity.startActivity(intent);
					}
		        	}
				});
        viewHolder.ScrollerButton.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					// A local map shadows the field, so the dialog's later pick still acts on this
					// row.
					final HashMap<String, Object> BO = data.get((Integer) v.getTag());
					AlertDialog.Builder builderSingle = new AlertDialog.Builder(activity);

		        	final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(activity,
		                    android.R.layout.select_dialog_item);
			        	// Choices run from 0 to the row's qty inclusive, e.g. qty "5" lists 0 to
			        	// 5; with no qty they run from 0 to 100.
			        	if(!TextUtils.isEmpty((String) BO.get("qty"))){
							for (int i = 0; i <= Integer.parseInt((String) BO.get("qty")); i++) {
							arrayAdapter.add(Integer.toString(i));
							}
			        	}
			        	else{
							for (int i = 0; i < 101; i++) {
							arrayAdapter.add(Integer.toString(i));

							}
			        	}
		        	builderSingle.setNegativeButton("Annuler",
		        			new DialogInterface.OnClickListener() {
					                @Override
					                public void onClick(DialogInterface dialog, int which) {
					                    dialog.dismiss();
					                }
		        			});
		        	builderSingle.setAdapter(arrayAdapter,
	                        new DialogInterface.OnClickListener() {
	                            @Override
	                            public void onClick(DialogInterface dialog, int which) {
	                                String strName = arrayAdapter.getItem(which);
	                                QuantityProduct = Integer.parseInt(strName);
	                                // Picking 0 removes the product from the cart; any other value
	                                // becomes its new quantity.
	                                if(QuantityProduct > 0){
	                                	// CaseNumber and QuantityProduct are adapter fields that
	                                	// the task copies when it is made, so they must be set
	                                	// before it is made.
	                                	CaseNumber = UPDATE_PRODUCT;
	                                	new ManipulateProductTask(viewHolder,BO).execute();
	                                }
	                                else{
	                                	CaseNumber = DELETE_PRODUCT;
	                                	new ManipulateProductTask(viewHolder,BO).execute();
	                                }
	                            }
	                        });
		        			builderSingle.show();
					}
				});
        
        viewHolder.image.setOnClickListener(new OnClickListener() {				
				public void onClick(View v) {
					BO = data.get((Integer) v.getTag());
					Intent intent = new Intent();
					intent.putExtra("image",(String) BO.get("largeImage"));
					intent.setClass(activity, UserImageZooming.class);
					activity.startActivity(intent);  	
		        	}
				});
        // This handler lowers the quantity: above 1 it subtracts one, at exactly 1 it deletes the
        // product, and below 1 it does nothing.
        viewHolder.IncrementButton.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							BO = data.get((Integer) v.getTag());
							// The current quantity comes from the shown text, which getView and
							// onPostExecute keep equal to the row's cart quantity.
							QuantityProduct = Integer.parseInt(viewHolder.QuantityText.getText().toString());
	        				if(QuantityProduct > 1){
	        					CaseNumber = UPDATE_PRODUCT;
	        					QuantityProduct = QuantityProduct - 1;
	        					new ManipulateProductTask(viewHolder,BO).execute();
	        				}
	        				else if(QuantityProduct == 1){
	                		CaseNumber = DELETE_PRODUCT;
	                		new ManipulateProductTask(viewHolder,BO).execute();
	        				}
						}
  		});
 		// This handler raises the quantity by one while it stays below the row's qty, or below 100
 		// when qty is empty, e.g. at 4 with qty "5" it sets 5 and at 5 it does nothing.
 		viewHolder.DecrementButton.setOnClickListener(new OnClickListener() {
  			public void onClick(View v) {
  				QuantityProduct = Integer.parseInt(viewHolder.QuantityText.getText().toString());
  				BO = data.get((Integer) v.getTag());
  				if(!TextUtils.isEmpty((String) BO.get("qty"))){
  					if(QuantityProduct < Integer.parseInt((String) BO.get("qty"))){
  						CaseNumber = UPDATE_PRODUCT;
  						QuantityProduct = QuantityProduct + 1;
  						new ManipulateProductTask(viewHolder,BO).execute();
  					}
  				}
  				else{
  					if(QuantityProduct < 100){
  						CaseNumber = UPDATE_PRODUCT;
  						QuantityProduct = QuantityProduct + 1;
  						new ManipulateProductTask(viewHolder,BO).execute();
          			}
  				}
  			}
  		});
		return vi;
	}	
	/**
	 * Groups one row's views so the handlers and the task can reach them; getView builds a new one
	 * on each call.
	 */
	private static class ViewHolder {
  		  ImageButton AddButton,DecrementButton,IncrementButton,ScrollerButton;
  		  RelativeLayout QuantityButton;
  		  TextView Soustitre,time,PrixPromo,titre,PrixOrig,QuantityText;
  		  ImageView image;
  		 }
	/**
	 * Runs one cart change for a row.
	 */
	public class ManipulateProductTask extends AsyncTask<Void, Void, Void>{
 		// The tap's operation and quantity are copied when the task is made, and the task
 		// opens a cart model of its own, so later taps and redraws do not change them.
 		int CaseNumber = UserPromoAdapter.this.CaseNumber, QuantityProduct = UserPromoAdapter.this.QuantityProduct;
 		/**
 		 * Each task has its own cart model, opened and closed within doInBackground.
 		 */
 		CartModel mCartModel = new CartModel(activity);
 		ViewHolder viewHolder = null;
 		HashMap<String, Object> mBO = new HashMap<String, Object>();
 		public ManipulateProductTask(ViewHolder mViewHolder, HashMap<String, Object> BO) {
 				viewHolder = mViewHolder;
 				// mBO is the same map object held in data, so the task's puts change what getView
 				// shows on the next redraw.
 				mBO = BO;
 		  }

 		@Override
 		protected void onPreExecute() {
 			super.onPreExecute();
 			// Quantity controls stay disabled until onPostExecute, so this row cannot start a
 			// second change while one is running.
 			viewHolder.ScrollerButton.setEnabled(false);
 			viewHolder.DecrementButton.setEnabled(false);
 			viewHolder.IncrementButton.setEnabled(false);
 		}
 		@Override
 		protected Void doInBackground(Void... params) {
 			// The model must be opened before any cart call and is closed after the switch.
 			mCartModel.open();
 			switch (CaseNumber) {
 			case ADD_PRODUCT:
 				mCartModel.insertProduct(AccountUtils.GetPreListId(activity), 
 								(String) mBO.get("id_product"),
 								Integer.toString(QuantityProduct),
 								(String) mBO.get("prix_promotion"),
 								(String) mBO.get("titre"),
 								(String) mBO.get("sous_titre"));
 				mBO.put("isAdded", true);
 				mBO.put("id_wishlist", AccountUtils.GetPreListId(activity));
 				mBO.put("product_qty", Integer.toString(QuantityProduct));
 				break;
 			case UPDATE_PRODUCT:
 				// UpdateProduct takes the quantity, the product id and the list id, in that order.
 				mCartModel.UpdateProduct(Integer.toString(QuantityProduct), (String) mBO.get("id_product"), AccountUtils.GetPreListId(activity));
 				mBO.put("product_qty", Integer.toString(QuantityProduct));
 				break;
 			case DELETE_PRODUCT:
 				mCartModel.deleteProduct((String) mBO.get("id_product"), AccountUtils.GetPreListId(activity));
 				// After a delete the row keeps its last quantity but isAdded is false, so getView
 				// shows "1" next time.
 				mBO.put("product_qty", Integer.toString(QuantityProduct));
 				mBO.put("isAdded", false);
 			default:
 				break;
 				}
 			mCartModel.close();
 			return null;
 		}

 		@Override
 		protected void onPostExecute(Void result) {
 				// Updates only the views of the row that started the task, using the copied
 				// CaseNumber.
 				switch (CaseNumber) {
 				case ADD_PRODUCT:
 						viewHolder.QuantityButton.setVisibility(View.VISIBLE);
 						viewHolder.AddButton.setVisibility(View.INVISIBLE);
 					break;
 				case UPDATE_PRODUCT:
 					viewHolder.QuantityText.setText(Integer.toString(QuantityProduct));
 					break;
 				case DELETE_PRODUCT:
 					// Hides the quantity controls and brings back the add button.
 					viewHolder.QuantityButton.setVisibility(android.widget.RelativeLayout.GONE);
 					viewHolder.AddButton.setVisibility(View.VISIBLE);
 					break;
 					}
 				viewHolder.ScrollerButton.setEnabled(true);
 				viewHolder.DecrementButton.setEnabled(true);
 				viewHolder.IncrementButton.setEnabled(true);
 				// Badge and total are read from the cart for the current list id and written to
 				// PromotionActivity's static views, which must exist before any task finishes.
 				PromotionActivity.badge.setText(AccountUtils.Total(activity, AccountUtils.GetPreListId(activity)));
 				PromotionActivity.TotalPrice.setText(String.valueOf(AccountUtils.TotalPrice(activity, AccountUtils.GetPreListId(activity))) + "€");
 				PromotionActivity.badge.show();
 				super.onPostExecute(result);
 				}
 	  }
}
