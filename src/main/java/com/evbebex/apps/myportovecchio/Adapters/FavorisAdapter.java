/*
 * Shows favourite products as rows with a price, an optional selection checkbox, and either an add
 * button or a quantity control, and turns each tap into a cart insert, update or delete. A click
 * handler sets the shared operation code and quantity, then starts a ManipulateProductTask that
 * copies them. The task runs the change on a CartModel off the main thread, updates the row's map
 * in data, and finally redraws the row's controls and refreshes the price total and badge held by
 * FavorisActivity. Adding with an empty list id, or when GetApplicationIsLeaft returns 1, can
 * instead hand the product to another activity through startActivityForResult.
 */
package com.evbebex.apps.myportovecchio.Adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evbebex.apps.myportovecchio.DataBase.CartModel;
import com.evbebex.apps.myportovecchio.R;
import com.evbebex.apps.myportovecchio.Utils.AccountUtils;
import com.evbebex.apps.myportovecchio.user.AjoutPreListActivity;
import com.evbebex.apps.myportovecchio.user.FavorisActivity;
import com.evbebex.apps.myportovecchio.user.SelectWishListActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class FavorisAdapter extends BaseAdapter {
    private Activity activity;
	private ArrayList<HashMap<String, Object>> data;
    private LayoutInflater inflater=null;
    /**
     * QuantityProduct and CaseNumber are shared by all rows. Each click sets them just before
     * starting a task, and the task copies them when it is created.
     */
    int QuantityProduct=1;
	/**
	 * Operation codes read by the switch in ManipulateProductTask, in both its background step and
	 * its result step.
	 */
	private static final int ADD_PRODUCT = 1;
	private static final int UPDATE_PRODUCT = 2;
	private static final int DELETE_PRODUCT = 3;
	/**
	 * Reassigned on every getView and on each +/- click; the add button and the picker keep the
	 * tapped row in a local of their own.
	 */
	HashMap<String, Object> BOHashMap=new HashMap<String, Object>();
	private int CaseNumber;
	/**
	 * Only the three-argument constructor sets this. The two-argument one leaves it false, which
	 * hides the checkbox on every row.
	 */
	private boolean mShowCheckbox;
	
	public FavorisAdapter(Activity context,ArrayList<HashMap<String, Object>> items) {
        activity = context;
        data=items;
        inflater = (LayoutInflater)activity.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
	
	public FavorisAdapter(Activity context,ArrayList<HashMap<String, Object>> items,boolean showCheckbox) {
        activity = context;
        data=items;
        inflater = (LayoutInflater)activity.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mShowCheckbox=showCheckbox;
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Holds the views a task must change after its work ends. getView builds a new one for each
     * bind, and the click listeners and tasks keep it through their closures.
     */
    private static class ViewHolder {
    	ImageButton AddButton, IncrementButton, DecrementButton,ScrollerButton;
    	RelativeLayout QuantityButton;
    	TextView QuantityText;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
    	BOHashMap = data.get(position);
        View vi = convertView;
    	if (convertView == null)  vi = inflater.inflate(R.layout.favoris_item, null);
    		final ViewHolder viewHolder = new ViewHolder();
	        TextView titre=(TextView) vi.findViewById(R.id.favoris_titre);
	        TextView PrixOrig=(TextView) vi.findViewById(R.id.price_origin);
	        viewHolder.AddButton=(ImageButton)vi.findViewById(R.id.addbutton);
	        viewHolder.QuantityButton=(RelativeLayout)vi.findViewById(R.id.button);
	        viewHolder.IncrementButton=(ImageButton)vi.findViewById(R.id.IncrementButton);
	        viewHolder.DecrementButton=(ImageButton)vi.findViewById(R.id.DecrementButton);
	        viewHolder.ScrollerButton=(ImageButton)vi.findViewById(R.id.ScrollButton);
	        viewHolder.QuantityText=(TextView)vi.findViewById(R.id.Quanity);
	        final CheckBox mCheckBox=(CheckBox) vi.findViewById(R.id.check);
	        // An item already in the list shows its quantity control and its stored "product_qty".
	        // Otherwise the add button shows and the quantity reads "1". Every item must hold a
	        // Boolean "isAdded".
	        int Visibility1 = (Boolean) BOHashMap.get("isAdded") ? View.VISIBLE
					: View.INVISIBLE;
	        int Visibility2 = (Boolean) BOHashMap.get("isAdded") ? View.INVISIBLE
					: View.VISIBLE;
	        String Quantity= (Boolean) BOHashMap.get("isAdded") ? (String) BOHashMap.get("product_qty")
					: "1";
			viewHolder.QuantityButton.setVisibility(Visibility1);
			viewHolder.AddButton.setVisibility(Visibility2);
			viewHolder.QuantityText.setText(Quantity);
			
	        titre.setText((String) BOHashMap.get("titre"));
	        // The promotion price string is parsed and then formatted in the default locale, so
	        // "12.5" becomes "12.50 €", or "12,50 €" under a French locale. A non-numeric price
	        // throws.
	        PrixOrig.setText(String.format("%.2f €",Double.parseDouble((String) BOHashMap.get("prix_promotion"))));
	        mCheckBox.setChecked((Boolean)BOHashMap.get("checked"));
	        mCheckBox.setVisibility(mShowCheckbox? View.VISIBLE : View.INVISIBLE);
	        
	        // Each clickable view carries its row position, which the listeners use to fetch the
	        // current map from data rather than the map bound here.
	        viewHolder.IncrementButton.setTag(position);
	        viewHolder.DecrementButton.setTag(position);
	        viewHolder.AddButton.setTag(position);
	        mCheckBox.setTag(position);
	        viewHolder.ScrollerButton.setTag(position);
	        
	        mCheckBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HashMap<String, Object> BO = data.get((Integer) v.getTag());
					if(((CheckBox) v).isChecked()){
						BO.put("checked",true);
					}
					else{
						BO.put("checked",false);
					}
				}
			});
	        
	    viewHolder.AddButton.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					final HashMap<String, Object> BOHashMap = data.get((Integer) v.getTag());
					// With an empty list id the product cannot be stored yet, so the user picks a
					// wish list in SelectWishListActivity, which receives the product id and the
					// row position.
					if(TextUtils.isEmpty(AccountUtils.GetPreListId(activity))){
						Intent intent=new Intent();
						intent.setClass(activity, SelectWishListActivity.class);
						intent.putExtra("id_product",(String) BOHashMap.get("id_product"));
						intent.putExtra("position", (Integer) v.getTag());
						activity.startActivityForResult(intent,0);
				    }else{
				    	// When the flag equals 1, a dialog lets the user pick an existing list
				    	// (positive button), make a new one in AjoutPreListActivity (neutral
				    	// button) or cancel. Otherwise the product goes straight into the current
				    	// list with quantity 1.
				    	if(AccountUtils.GetApplicationIsLeaft(activity)==1){
					    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
							// set dialog message
							alertDialogBuilder
								.setMessage("o? voulez-vous envoyer votre sélection")
								.setCancelable(false)
								.setPositiveButton("Liste déjà existante?",new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int id) {
										dialog.dismiss();
							    		Intent intent=new Intent();
										intent.setClass(activity, SelectWishListActivity.class);
										intent.putExtra("id_product",(String) BOHashMap.get("id_product"));
										intent.putExtra("position", (Integer) v.getTag());
										activity.startActivityForResult(intent,0);
									}
								  })
								.setNegativeButton("Annuler",new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int id) {
										dialog.dismiss();
									}
								})
								.setNeutralButton("Nouvelle liste?", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int id) {
										dialog.dismiss();
										Intent intent=new Intent();
										intent.setClass(activity, AjoutPreListActivity.class);
										intent.putExtra("id_product",(String) BOHashMap.get("id_product"));
										intent.putExtra("position", (Integer) v.getTag());
										activity.startActivityForResult(intent,0);
									}
								});
								
							AlertDialog alertDialog = alertDialogBuilder.create();
							alertDialog.show();
				    	}
				    	else{
				    		 QuantityProduct=1;
				    		 CaseNumber=ADD_PRODUCT;
				    		 new ManipulateProductTask(viewHolder, BOHashMap).execute();
				    	}
			    	}
				   // The flag is cleared after every tap, whichever branch ran, so the choice
				   // dialog appears again only if something sets it back to 1.
				   AccountUtils.setApplicationIsLeaft(activity,0);
				}	
			});
	    
			viewHolder.IncrementButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							BOHashMap = data.get((Integer) v.getTag());
							QuantityProduct = Integer.parseInt(viewHolder.QuantityText.getText().toString());
							// This button lowers the quantity read from the row's text. A shown
							// "3" becomes an update to 2, a shown "1" becomes a delete, and a
							// value below 1 does nothing.
							if(QuantityProduct>1){
						    	CaseNumber=UPDATE_PRODUCT;
					    		QuantityProduct--;
					    		new ManipulateProductTask(viewHolder,BOHashMap).execute();
							}
							else if(QuantityProduct==1){
								CaseNumber=DELETE_PRODUCT;
								 new ManipulateProductTask(viewHolder,BOHashMap).execute();
							}
						}
			});
    		
			viewHolder.DecrementButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							QuantityProduct = Integer.parseInt(viewHolder.QuantityText.getText().toString());
							BOHashMap = data.get((Integer) v.getTag());
							// This button raises the quantity by one, capped by the item's stock
							// "qty" when present. With "qty" "5", a shown "4" becomes 5 and a
							// shown "5" stays. Without "qty" the count stops at 101.
							if(!TextUtils.isEmpty((String) BOHashMap.get("qty"))){
							if(QuantityProduct<Integer.parseInt((String) BOHashMap.get("qty"))){
								CaseNumber=UPDATE_PRODUCT;
								QuantityProduct++;
								 new ManipulateProductTask(viewHolder,BOHashMap).execute();
							}
							}
							else{
								if(QuantityProduct<101){
								CaseNumber=UPDATE_PRODUCT;
								QuantityProduct++;
								 new ManipulateProductTask(viewHolder,BOHashMap).execute();
								}
							}
						}
			});
			
			viewHolder.ScrollerButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								 final HashMap<String, Object> BOHashMap = data.get((Integer) v.getTag());
								 final AlertDialog.Builder builderSingle = new AlertDialog.Builder(activity);
								 final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(activity, android.R.layout.select_dialog_item);
								 // The picker offers 0 up to "qty" inclusive, for example 0 to 5
								 // for "5", or 0 to 100 when "qty" is empty. A non-numeric "qty"
								 // throws.
								 if(!TextUtils.isEmpty((String) BOHashMap.get("qty"))){
										for(int i=0;i<=Integer.parseInt((String) BOHashMap.get("qty"));i++){
											arrayAdapter.add(Integer.toString(i));
										}
								 }
								 else{
									    for(int i=0;i<101;i++){
									     arrayAdapter.add(Integer.toString(i));
									}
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
											// Picking 0 removes the product from the list. Any
											// other value replaces its stored quantity.
											if(QuantityProduct>0){
												CaseNumber=UPDATE_PRODUCT;
											    new ManipulateProductTask(viewHolder,BOHashMap).execute();
											}
											else{
												CaseNumber=DELETE_PRODUCT;
												 new ManipulateProductTask(viewHolder,BOHashMap).execute();
											}
										}
						});
								builderSingle.show();
							}
			});

			return vi;
    }
    
    /**
     * Runs one cart change per tap. The quantity controls are locked on the main thread, the
     * database work and map updates run in the background, and the row and totals are redrawn once
     * the work ends.
     */
    public class ManipulateProductTask extends AsyncTask<Void, Void, Void> {
    	// The tap's operation and quantity are copied when the task is made, and the task
    	// opens a cart model of its own, so later taps and redraws do not change them.
    	int CaseNumber = FavorisAdapter.this.CaseNumber, QuantityProduct = FavorisAdapter.this.QuantityProduct;
    	CartModel mCartModel = new CartModel(activity);
    	ViewHolder viewHolder = null;
    	HashMap<String, Object> mBO=new HashMap<String, Object>();
    	public ManipulateProductTask(ViewHolder mViewHolder,HashMap<String, Object> Bo){
    		this.viewHolder=mViewHolder;
    		// mBO is the same map object held in data, so the flags and quantity written here
    		// carry into the next getView for that row.
    		this.mBO=Bo;
    	}
    	@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Only the quantity controls are locked while the task runs; the add button stays
			// enabled.
			viewHolder.ScrollerButton.setEnabled(false);
			viewHolder.DecrementButton.setEnabled(false);
			viewHolder.IncrementButton.setEnabled(false);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The model is opened and closed within this one call, and every case breaks out to
			// the close.
			mCartModel.open();
			switch (CaseNumber) {
			case ADD_PRODUCT:
				mCartModel.insertProduct(AccountUtils.GetPreListId(activity),(String) mBO.get("id_product"), Integer.toString(QuantityProduct),(String) mBO.get("prix_promotion"),(String) mBO.get("titre"),(String) mBO.get("sous_titre"));
				// Marking the map as added, with its list id and quantity, makes the next bind of
				// this row show the quantity control.
				mBO.put("isAdded", true);
				mBO.put("id_wishlist",AccountUtils.GetPreListId(activity));
				mBO.put("product_qty",Integer.toString(QuantityProduct));
				break;
			case UPDATE_PRODUCT:
				 mCartModel.UpdateProduct(Integer.toString(QuantityProduct),(String) mBO.get("id_product"), AccountUtils.GetPreListId(activity));
				 mBO.put("product_qty",Integer.toString(QuantityProduct));
				break;
			case DELETE_PRODUCT:
				mCartModel.deleteProduct((String) mBO.get("id_product"), AccountUtils.GetPreListId(activity));
				// After a delete the map keeps the chosen quantity, 0 from the picker or 1 from
				// the button. Because "isAdded" is false, the row shows "1" on its next bind.
				mBO.put("product_qty",Integer.toString(QuantityProduct));
				mBO.put("isAdded", false);
				break;
			default:
				break;
			}
			mCartModel.close();
			return null;
		}

		protected void onPostExecute(Void result) {
			switch (CaseNumber) {
			case ADD_PRODUCT:
				viewHolder.QuantityButton.setVisibility(View.VISIBLE);
				viewHolder.AddButton.setVisibility(View.INVISIBLE);
				break;
			case UPDATE_PRODUCT:
				viewHolder.QuantityText.setText(Integer.toString(QuantityProduct));
				break;
			case DELETE_PRODUCT:
				viewHolder.QuantityButton.setVisibility(View.GONE);
				viewHolder.AddButton.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			// The controls are re-enabled whatever case ran, including an unknown code.
			viewHolder.ScrollerButton.setEnabled(true);
			viewHolder.DecrementButton.setEnabled(true);
			viewHolder.IncrementButton.setEnabled(true);
			// The totals are recomputed for the current list id through AccountUtils and written
			// into views held statically by FavorisActivity. That activity must have set those
			// views before any task ends.
			FavorisActivity.TotalPrice.setText(AccountUtils.TotalPrice(activity, AccountUtils.GetPreListId(activity))+ "€");
			FavorisActivity.badge.setText(AccountUtils.Total(activity, AccountUtils.GetPreListId(activity)));
			FavorisActivity.badge.show();
			super.onPostExecute(result);
		}   	
    }
}
