/*
 * Binds a list of product maps to list rows and lets the user change each product's cart quantity.
 * getView fills a row from the map at its position, tags the row's clickable views with that
 * position, and attaches listeners that fetch the map again by tag when tapped. A quantity tap
 * sets the shared CaseNumber and QuantityProduct fields and then starts a ManipulateProductTask.
 * That task copies both fields, writes the change through a CartModel in the background, updates
 * the same map and then refreshes the row's views. Other taps dial the product's phone number or
 * open a zoomed image screen.
 */
package com.evbebex.apps.myportovecchio.Adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.evbebex.apps.myportovecchio.DataBase.CartModel;
import com.evbebex.apps.myportovecchio.R;
import com.evbebex.apps.myportovecchio.Utils.AccountUtils;
import com.evbebex.apps.myportovecchio.user.UserImageZooming;

import java.util.ArrayList;
import java.util.HashMap;

public class ProductAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * The caller's list is kept by reference, and the cart task writes into the row maps it holds,
	 * so keys such as "isAdded" and "product_qty" change in place and are seen by later redraws.
	 */
	private ArrayList<HashMap<String, Object>> data;
	private LayoutInflater inflater=null;
	/**
	 * getView and the dial, step and image taps each reassign this to the map of the row they
	 * handle, so it holds only the last row touched; the scroller dialog uses a local variable
	 * instead.
	 */
	HashMap<String, Object> BO = new HashMap<String, Object>();
	/**
	 * Quantity the next task will write. A tap sets it just before building the task, and the task
	 * copies it at construction.
	 */
	int QuantityProduct=1;
	private SharedPreferences mPrefs;
	/**
	 * Which of the three operations below the next task runs. Like QuantityProduct, it must be set
	 * before the task is constructed.
	 */
	private int CaseNumber;
	private final static int ADD_PRODUCT=1;
	private final static int UPDATE_PRODUCT=2;
	private final static int DELETE_PRODUCT=3;

	public ProductAdapter(Activity a,ArrayList<HashMap<String, Object>> d) {
		activity = a;
		data=d;
		inflater=(LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mPrefs = activity.getSharedPreferences("MyPrefsFile",Context.MODE_PRIVATE);
	}

	public int getCount() {
		return data.size();
	}

	/**
	 * Returns the position itself rather than the row's map, so an item lookup yields an Integer.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A recycled convertView is rebound, and product_item is inflated only when none is given.
	 * Every view is looked up again on each call.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi=convertView;

		BO = data.get(position);

		if(convertView==null){
			vi = inflater.inflate(R.layout.product_item, null);
		}
		// A new holder is built on every call. The listeners and tasks below capture it, so they
		// update the row view that this call bound.
		final ViewHolder viewHolder = new ViewHolder();
		viewHolder.Soustitre=(TextView)vi.findViewById(R.id.favoris_soustitre); // subtitle
		viewHolder.titre=(TextView)vi.findViewById(R.id.favoris_titre); // title
		viewHolder.PrixOrig=(TextView)vi.findViewById(R.id.price_origin);

		viewHolder.image=(ImageView)vi.findViewById(R.id.favoris_image); // thumb image
		viewHolder.mCheckBox = (CheckBox)vi.findViewById(R.id.check); 

		
		viewHolder.AddButton=(ImageButton)vi.findViewById(R.id.addbutton);
		viewHolder.QuantityButton=(RelativeLayout)vi.findViewById(R.id.button);
		viewHolder.IncrementButton=(ImageButton)vi.findViewById(R.id.IncrementButton);
		viewHolder.DecrementButton=(ImageButton)vi.findViewById(R.id.DecrementButton);
		viewHolder.ScrollerButton=(ImageButton)vi.findViewById(R.id.ScrollButton);

		ImageView HasProImage= (ImageView)vi.findViewById(R.id.favoris_cell);
		ImageView PromoImage= (ImageView)vi.findViewById(R.id.Haspromo);


		viewHolder.QuantityText=(TextView)vi.findViewById(R.id.Quanity);
		AQuery  aqFavoris = new AQuery(vi);


		// AQuery loads the thumbnail URL; the two true flags ask it to use its memory and file
		// caches.
		aqFavoris.id(R.id.favoris_image).image((String) BO.get("image"), true, true);

		// "isAdded" must be present as a Boolean, because unboxing a missing value throws. A
		// non-empty "hasSold" shows the promo badge, and otherwise the badge is removed from
		// layout.
		int Visibility2 = (Boolean)BO.get("isAdded") ? View.VISIBLE : View.INVISIBLE ;
		int Visibility3 = TextUtils.isEmpty((String) BO.get("hasSold"))? View.GONE : View.VISIBLE ;
		HasProImage.setVisibility(Visibility2);
		// The quantity controls show only for a row in the cart; the add button, which dials,
		// stays.
		viewHolder.QuantityButton.setVisibility(Visibility2);
		PromoImage.setVisibility(Visibility3);
		// A row in the cart shows its cart quantity, which the +/- buttons count from.
		String s = (Boolean)BO.get("isAdded") ? (String) BO.get("product_qty") : "1";
		viewHolder.QuantityText.setText(s);
		
		// The checkbox is hidden on every row.
		viewHolder.mCheckBox.setVisibility(View.INVISIBLE);

		// Setting all values in listview
		String sousT = (String) BO.get("sous_titre");
		// "sous_titre" must be non-null. Removing "amp;" turns "&amp;" into "&".
		viewHolder.Soustitre.setText(sousT.replace("amp;", ""));

		// append one star per rating point to the title
		int StarNumbers = !TextUtils.isEmpty((String) BO.get("number_stars")) ? Integer.parseInt((String) BO.get("number_stars")):0 ;
		// For number_stars "3" and titre "Pizza", the title becomes "Pizza ★★★". An empty or
		// missing value gives 0 and the plain title, while a non-numeric value throws from
		// parseInt.
		if (StarNumbers > 0){
			String titre = String.format("%s ", (String) BO.get("titre"));
			for(int i=1; i <= StarNumbers ; i++){
				titre=titre.concat("★");
			}
			viewHolder.titre.setText(titre);
		}else{
			viewHolder.titre.setText((String) BO.get("titre"));
		}

		// Each clickable view carries its row position, so the listeners below fetch the row's map
		// at tap time.
		viewHolder.image.setTag(position);

		viewHolder.IncrementButton.setTag(position);
		viewHolder.DecrementButton.setTag(position);
		viewHolder.ScrollerButton.setTag(position);

		viewHolder.AddButton.setTag(position);

		

		// Offers a pick list from 0 up to the row's stock "qty" inclusive, or 0 to 100 when qty is
		// empty. Picking 0 deletes the product from the cart, and any other value updates it.
		viewHolder.ScrollerButton.
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final HashMap<String, Object> BO = data.get((Integer)v.getTag());
				AlertDialog.Builder builderSingle = new AlertDialog.Builder(activity);
				final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(activity, android.R.layout.select_dialog_item);

				// For example, qty "5" yields the entries 0 through 5, six in all.
				if(!TextUtils.isEmpty((String) BO.get("qty"))){
					for (int i=0;i<=Integer.parseInt((String) BO.get("qty"));i++){
						arrayAdapter.add(Integer.toString(i));
					}
				}else{
					for (int i=0;i<101;i++){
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
						// The labels start at 0 and count up, so the parsed label equals the
						// chosen index.
						QuantityProduct=Integer.parseInt(strName);
						if(QuantityProduct>0){
							CaseNumber=UPDATE_PRODUCT;
							new ManipulateProductTask(viewHolder,BO).execute();
						}else{
							CaseNumber=DELETE_PRODUCT;
							new ManipulateProductTask(viewHolder,BO).execute();
						}
					}
				});
				builderSingle.show();
			}
		});

		viewHolder.AddButton.
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dials the row's phone number with its spaces removed, so "12 34" becomes
				// tel:1234. When phone is empty the tap does nothing.
				BO = data.get((Integer)v.getTag());
				if(!TextUtils.isEmpty((String) BO.get("phone"))){
					Intent callIntent = new Intent(Intent.ACTION_DIAL);
					callIntent.setData(Uri.parse("tel:"+((String) BO.get("phone")).replace(" ", "")));
					activity.startActivity(callIntent);
				}
			}
		});

		viewHolder.IncrementButton.
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// This handler lowers the shown quantity by one. Above 1 it updates the cart to
				// the smaller count, at exactly 1 it deletes the product, and at 0 or below it
				// does nothing.
				BO = data.get((Integer)v.getTag());
				// The count is read from the row's text, which the previous completed task or
				// getView last set.
				QuantityProduct=Integer.parseInt(viewHolder.QuantityText.getText().toString());
				if(QuantityProduct>1) {
					CaseNumber=UPDATE_PRODUCT;
					QuantityProduct--;
					new ManipulateProductTask(viewHolder,BO).execute();
				}else if(QuantityProduct==1){
					CaseNumber=DELETE_PRODUCT;
					new ManipulateProductTask(viewHolder,BO).execute();
				}
			}
		});
		viewHolder.DecrementButton.
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// This handler raises the shown quantity by one while it is below the stock "qty",
				// or below 100 when qty is empty. That ceiling matches the top of the scroller's
				// list, so with qty "3" and 3 shown, the tap does nothing.
				BO = data.get((Integer)v.getTag());
				QuantityProduct=Integer.parseInt(viewHolder.QuantityText.getText().toString());
				if(!TextUtils.isEmpty((String) BO.get("qty"))){
					if(QuantityProduct < Integer.parseInt((String) BO.get("qty"))){
						CaseNumber=UPDATE_PRODUCT;
						QuantityProduct++;
						new ManipulateProductTask(viewHolder,BO).execute();
					}
				}else{
					if(QuantityProduct<100) {
						CaseNumber=UPDATE_PRODUCT;
						QuantityProduct++;
						new ManipulateProductTask(viewHolder,BO).execute();
					}
				}
			}
		});
		
		viewHolder.image.
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens UserImageZooming with the row's "largeImage" URL under the extra "image".
				BO = data.get((Integer)v.getTag());
				Intent k=new Intent();
				k.putExtra("image",(String)BO.get("largeImage"));
				k.setClass(activity, UserImageZooming.class);
				activity.startActivity(k);
			}
		});
		
		return vi;
	}

	
	/**
	 * Performs one cart change. It disables the row's step and scroller buttons, writes to the
	 * cart in the background and mirrors the change into the row's map. On the main thread it then
	 * updates the views and re-enables the buttons, so those buttons cannot start another task
	 * until this one finishes.
	 */
	public class ManipulateProductTask extends AsyncTask<Void, Void, Void>
	{
		// The tap's operation and quantity are copied when the task is made, and the task
		// opens a cart model of its own, so later taps and redraws do not change them.
		int CaseNumber = ProductAdapter.this.CaseNumber, QuantityProduct = ProductAdapter.this.QuantityProduct;
		/**
		 * Each task has its own CartModel, which doInBackground opens and then closes after the
		 * switch.
		 */
		CartModel mCartModel = new CartModel(activity);
		ViewHolder viewHolder=null;
		HashMap<String, Object> BO = new HashMap<String, Object>();

		public ManipulateProductTask(ViewHolder mViewHolder,HashMap<String, Object> mBO){
			viewHolder=mViewHolder;
			BO=mBO;
		}
		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			viewHolder.ScrollerButton.setEnabled(false);
			viewHolder.DecrementButton.setEnabled(false);
			viewHolder.IncrementButton.setEnabled(false);
		}
		@Override
		protected Void doInBackground(Void... params) 
		{
			mCartModel.open();
			switch (CaseNumber) {
			// Cart entries are addressed by the product id together with the list id from
			// AccountUtils.GetPreListId.
			case ADD_PRODUCT:
				mCartModel.insertProduct(AccountUtils.GetPreListId(activity), (String) BO.get("id_product"), Integer.toString(QuantityProduct), (String) BO.get("prix_promotion"), (String) BO.get("titre"), (String) BO.get("sous_titre"));
				BO.put("isAdded", true);
				BO.put("id_wishlist",AccountUtils.GetPreListId(activity));
				BO.put("product_qty", Integer.toString(QuantityProduct));
				break;
			case UPDATE_PRODUCT:
				mCartModel.UpdateProduct(Integer.toString(QuantityProduct),(String) BO.get("id_product"), AccountUtils.GetPreListId(activity));
				BO.put("product_qty", Integer.toString(QuantityProduct));
				break;
			case DELETE_PRODUCT:
				mCartModel.deleteProduct((String) BO.get("id_product"), AccountUtils.GetPreListId(activity));
				// On delete, product_qty keeps the tapped quantity (0 from the pick list, 1 from
				// the lowering button) while isAdded becomes false. A later redraw therefore shows
				// "1" and hides the quantity controls.
				BO.put("product_qty", Integer.toString(QuantityProduct));
				BO.put("isAdded", false);
				break;
			default:
				break;
			}
			mCartModel.close();
			return null;
		}
		@Override
		protected void onPostExecute(Void result) 
		{
			// Only the affected views change here; the map was already updated, so a later redraw
			// of this position shows the same state.
			switch (CaseNumber) {
			case ADD_PRODUCT:
				viewHolder.QuantityButton.setVisibility(View.VISIBLE);
				viewHolder.AddButton.setVisibility(View.INVISIBLE);
				break;
			case UPDATE_PRODUCT:
				// The +/- handlers read their starting count from this text on the next tap.
				viewHolder.QuantityText.setText(Integer.toString(QuantityProduct));
				break;
			case DELETE_PRODUCT:
				viewHolder.QuantityButton.setVisibility(View.GONE);
				viewHolder.AddButton.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			viewHolder.ScrollerButton.setEnabled(true);
			viewHolder.DecrementButton.setEnabled(true);
			viewHolder.IncrementButton.setEnabled(true);
			super.onPostExecute(result);
		}

	}

	/**
	 * Groups one row's views so the listeners and the task can reach them together.
	 */
	private static class ViewHolder
	{    
		ImageView image;

		TextView Soustitre;
		TextView titre;
		TextView PrixOrig;

		CheckBox mCheckBox; 

		ImageButton AddButton;
		RelativeLayout QuantityButton;
		ImageButton IncrementButton;
		ImageButton DecrementButton;
		ImageButton ScrollerButton;
		TextView QuantityText;
	}
}
