/*
 * Shows each product map as a list row with a checkbox, a quantity counter and buttons, and lets
 * taps change that product's quantity in the cart store. Each quantity handler sets the adapter's
 * CaseNumber and QuantityProduct and then starts a ManipulateProductTask. The task copies both
 * values, writes to CartModel in the background, and updates the row's map. It then refreshes the
 * row and the static total and badge views on PreListProducts. A delete ends by restarting
 * PreListProducts with the same name and id extras.
 */
package com.evbebex.apps.myportovecchio.Adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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
import com.evbebex.apps.myportovecchio.user.PreListProducts;

import java.util.ArrayList;
import java.util.HashMap;

public class PreListProductsAdapter extends BaseAdapter
{
	

	private Activity activity;

	/**
	 * Rows are used in place, so the checkbox and the task change the caller's maps directly.
	 * getView needs "name", "description" and "quantity" as Strings and "checked" as a Boolean; a
	 * null "checked" fails when unboxed.
	 */
	private ArrayList<HashMap<String, Object>> data;
	private LayoutInflater inflater = null;
	/**
	 * These codes are what CaseNumber holds; both doInBackground and onPostExecute switch on them.
	 */
	private static final int ADD_PRODUCT = 1;
	private static final int UPDATE_PRODUCT = 2;
	private static final int DELETE_PRODUCT = 3;
	/**
	 * CaseNumber and QuantityProduct are adapter fields that ManipulateProductTask copies when it
	 * is created, so each click sets both before creating it.
	 */
	private int CaseNumber;
	int QuantityProduct = 1;
	/**
	 * getView, the add handler and the raise handler all overwrite this field with a row's map.
	 * The scroller and lowering handlers use a final local map instead, so their dialogs keep the
	 * row they were opened for.
	 */
	HashMap<String, Object> mBO = new HashMap<String, Object>();
	/**
	 * The inflater is taken from the activity once and reused for every row.
	 */
	public PreListProductsAdapter(Activity mActivity, ArrayList<HashMap<String, Object>> mData)
	{
		activity = mActivity;
		data = mData;
		inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

	}

	
	public int getCount()
	{
		return data.size();
	}

	
	/**
	 * Returns the position, not the row's map; callers that want the data must index the list
	 * themselves.
	 */
	public Object getItem(int position)
	{
		return position;
	}

	
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View vi, final ViewGroup parent)
	{
		mBO = data.get(position);
		// A new holder is made on every call and is never stored on the view, so all views are
		// looked up again even when a row is recycled.
		final ViewHolder viewHolder = new ViewHolder();
		if (vi == null)
		{
			vi = inflater.inflate(R.layout.prelist_product_item, null);
		}
		TextView Soustitre = (TextView) vi.findViewById(R.id.favoris_soustitre);
		TextView titre = (TextView) vi.findViewById(R.id.favoris_titre);
		
		viewHolder.mCheckBox = (CheckBox) vi.findViewById(R.id.check);
		viewHolder.AddButton = (ImageButton) vi.findViewById(R.id.addbutton);
		viewHolder.QuantityButton = (RelativeLayout) vi.findViewById(R.id.button);
		viewHolder.IncrementButton = (ImageButton) vi.findViewById(R.id.IncrementButton);
		viewHolder.DecrementButton = (ImageButton) vi.findViewById(R.id.DecrementButton);
		viewHolder.ScrollerButton = (ImageButton) vi.findViewById(R.id.ScrollButton);
		viewHolder.QuantityText = (TextView) vi.findViewById(R.id.Quanity);
		
		// Removing "amp;" turns an escaped "&amp;" into "&", so "A &amp; B" shows as "A & B".
		titre.setText(((String) mBO.get("name")).replace("amp;", ""));
		Soustitre.setText(((String) mBO.get("description")).replace("amp;", ""));
		// Binding the checkbox from the map keeps a recycled view from showing the previous row's
		// state.
		viewHolder.mCheckBox.setChecked((Boolean) mBO.get("checked"));
		viewHolder.AddButton.setVisibility(View.VISIBLE);
		viewHolder.QuantityButton.setVisibility(View.VISIBLE);
		// The +/- handlers count from this text, so it shows the row's cart quantity.
		viewHolder.QuantityText.setText((String) mBO.get("quantity"));
		
		// Every view gets its position as a tag, so each handler reads the row from data at click
		// time rather than capturing it here.
		viewHolder.IncrementButton.setTag(position);
		viewHolder.DecrementButton.setTag(position);
		viewHolder.ScrollerButton.setTag(position);
		viewHolder.AddButton.setTag(position);
		viewHolder.mCheckBox.setTag(position);
		
		viewHolder.mCheckBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				  // The new check state is written back into the row map so that the next getView
				  // for this position shows it.
				  HashMap<String, Object> BO = data.get((Integer) v.getTag());
				   boolean checked = ((CheckBox) v).isChecked();
				   if (checked)
					  BO.put("checked", true);
				  else
					  BO.put("checked", false);
			}});
		viewHolder.mCheckBox.setChecked((Boolean) mBO.get("checked"));
		viewHolder.AddButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mBO = data.get((Integer) v.getTag());
				// The dial runs only when "prix_promotion" is non-empty, and spaces are removed,
				// so "04 95 12 34" dials "tel:04951234".
				if (!TextUtils.isEmpty((String) mBO.get("prix_promotion"))) {
					Intent intent = new Intent(Intent.ACTION_DIAL);
					intent.setData(Uri.parse("tel:"
							+ ((String) mBO.get("prix_promotion")).replace(" ",
									"")));
					activity.startActivity(intent);
				}
			}
		});

		viewHolder.ScrollerButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final HashMap<String, Object> mBO = data.get((Integer) v.getTag());
				AlertDialog.Builder builderSingle = new AlertDialog.Builder(
						activity);
				final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
						activity, android.R.layout.select_dialog_item);
				// The loop adds 101 choices, "0" to "100", so the tapped index equals the quantity
				// picked.
				for (int i = 0; i < 101; i++)
					arrayAdapter.add(Integer.toString(i));

				builderSingle.setNegativeButton("Annuler",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

							}
						});

				builderSingle.setAdapter(arrayAdapter,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String strName = arrayAdapter.getItem(which);
								QuantityProduct = Integer.parseInt(strName);
								// A positive pick updates the quantity straight away, while a pick
								// of 0 asks first and then deletes.
								if (QuantityProduct > 0) {
									CaseNumber = UPDATE_PRODUCT;
									new ManipulateProductTask(viewHolder, mBO)
											.execute();

								} else {
									AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
											activity);
									alertDialogBuilder
											.setMessage(
													"Souhaitez-vous vraiment supprimer ce(s) produit(s) ?")
											.setCancelable(false)
											.setPositiveButton(
													"OK",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int id) {
															// The operation is set only when OK is pressed, and
															// the task copies QuantityProduct at that moment.
															CaseNumber = DELETE_PRODUCT;
															new ManipulateProductTask(
																	viewHolder,
																	mBO)
																	.execute();
															dialog.dismiss();

														}
													})
											.setNegativeButton(
													"Annuler",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int id) {
															dialog.dismiss();
														}
													});

									AlertDialog alertDialog = alertDialogBuilder
											.create();

									alertDialog.show();

								}
							}
						});
				builderSingle.show();
			}
		});
		// Increment button lowers the quantity, asking before removal at 1

		viewHolder.IncrementButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final HashMap<String, Object> mBO = data.get((Integer) v.getTag());
				// The count is read from the row's text, not from the map, so that text must parse
				// as an int.
				QuantityProduct = Integer.parseInt(viewHolder.QuantityText.getText()
					.toString());
				
				// With the text at 3, the task gets UPDATE with 2; at 1 a confirmation leads to
				// DELETE; at 0 or below nothing happens.
				if (QuantityProduct > 1) 
				{
					CaseNumber = UPDATE_PRODUCT;
					QuantityProduct--;
					new ManipulateProductTask(viewHolder, mBO)
							.execute();
				} else if (QuantityProduct == 1) 
				{
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							activity);
					alertDialogBuilder
							.setMessage(
									"Souhaitez-vous vraiment supprimer ce(s) produit(s) ?")
							.setCancelable(false)
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											CaseNumber = DELETE_PRODUCT;
											new ManipulateProductTask(
													viewHolder, mBO).execute();
											dialog.dismiss();
										}
									})
							.setNegativeButton("Annuler",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.dismiss();
										}
									});

					AlertDialog alertDialog = alertDialogBuilder.create();

					alertDialog.show();
				}
			}
		});
		
		// Decrement button raises the quantity up to the product's stock

		viewHolder.DecrementButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mBO = data.get((Integer) v.getTag());
				
				QuantityProduct = Integer.parseInt(viewHolder.QuantityText.getText()
					.toString());

			// The stock limit comes from the "product_quantity" string. With the text at 4 and a
			// stock of 5, the task updates to 5; at 5 the tap does nothing.
			if (QuantityProduct < Integer.parseInt((String) mBO
					.get("product_quantity"))) {
				CaseNumber = UPDATE_PRODUCT;
				QuantityProduct++;
				new ManipulateProductTask(viewHolder, mBO).execute();
			}
			}
		});

		return vi;
	}

	public class ManipulateProductTask extends AsyncTask<Void, Void, Void> {

		// The tap's operation and quantity are copied when the task is made, and the task
		// opens a cart model of its own, so later taps and redraws do not change them.
		int CaseNumber = PreListProductsAdapter.this.CaseNumber, QuantityProduct = PreListProductsAdapter.this.QuantityProduct;
		/**
		 * The model is built when the task is constructed, but it is opened and closed only inside
		 * doInBackground.
		 */
		CartModel mCartModel = new CartModel(activity);
		ViewHolder viewHolder = null;
		HashMap<String, Object> mBO = new HashMap<String, Object>();

		public ManipulateProductTask(final ViewHolder mViewHolder,
				HashMap<String, Object> BO) {
			this.viewHolder = mViewHolder;
			this.mBO = BO;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Only these three controls are disabled, so a second tap on them cannot start another
			// task until onPostExecute turns them back on.
			viewHolder.ScrollerButton.setEnabled(false);
			viewHolder.DecrementButton.setEnabled(false);
			viewHolder.IncrementButton.setEnabled(false);
		}

		@Override
		protected Void doInBackground(Void... params) {
			mCartModel.open();
			// The map writes below run off the UI thread, on the same map that getView reads when
			// it rebinds the row. Every store call is keyed by the launching intent's "id" extra
			// together with the row's "id_product".
			switch (CaseNumber) {
			case ADD_PRODUCT:
				mCartModel.insertProduct(
						activity.getIntent().getStringExtra("id"),
						(String) mBO.get("id_product"),
						Integer.toString(QuantityProduct),
						(String) mBO.get("prix_promotion"),
						(String) mBO.get("name"),
						(String) mBO.get("description")
						);
				mBO.put("isAdded", true);
				mBO.put("product_qty", Integer.toString(QuantityProduct));
				break;
			case UPDATE_PRODUCT:
				mCartModel.UpdateProduct(Integer.toString(QuantityProduct),
						(String) mBO.get("id_product"), activity.getIntent().getStringExtra("id"));
				mBO.put("product_qty", Integer.toString(QuantityProduct));
				// getView shows "quantity" when the row is rebound.
				mBO.put("quantity", Integer.toString(QuantityProduct));
				break;
			case DELETE_PRODUCT:
				mCartModel.deleteProduct((String) mBO.get("id_product"), activity.getIntent().getStringExtra("id"));
				// After a delete, the map keeps the last quantity and marks the product as not
				// added.
				mBO.put("product_qty", Integer.toString(QuantityProduct));
				mBO.put("isAdded", false);
				break;
			}
			mCartModel.close();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// This runs on the UI thread, so it applies to the row's views the change already
			// stored in the background.
			switch (CaseNumber) {
			case ADD_PRODUCT:
				viewHolder.QuantityButton.setVisibility(View.VISIBLE);
				viewHolder.AddButton.setVisibility(View.INVISIBLE);
				
				break;
			case UPDATE_PRODUCT:
			
				viewHolder.QuantityText.setText(Integer
						.toString(QuantityProduct));
				break;
			case DELETE_PRODUCT:
				viewHolder.QuantityButton.setVisibility(View.GONE);
				viewHolder.AddButton.setVisibility(View.VISIBLE);
			
				// The screen reopens PreListProducts with the same name and id extras and finishes
				// itself, so the list is rebuilt from the store without the deleted product.
				Intent intent = new Intent();
				intent.putExtra("name", activity.getIntent().getStringExtra("name"));
				intent.putExtra("id", activity.getIntent().getStringExtra("id"));
				intent.setClass(activity, PreListProducts.class);
				activity.startActivity(intent);
				activity.finish();
				break;
			}
			// The controls are turned back on whatever the case was, including when no case
			// matched.
			viewHolder.ScrollerButton.setEnabled(true);
			viewHolder.DecrementButton.setEnabled(true);
			viewHolder.IncrementButton.setEnabled(true);
			
			// The total and the badge are recomputed through AccountUtils for this list id, then
			// written into static views on PreListProducts, which must exist when the task
			// finishes.
			PreListProducts.mPriceTotal.setText(AccountUtils.TotalPrice(activity,activity.getIntent().getStringExtra("id")) + "€");
		PreListProducts.badge.setText(AccountUtils.Total(activity,activity.getIntent().getStringExtra("id")));
		PreListProducts.badge.show();
			super.onPostExecute(result);
		}

	}

	/**
	 * getView fills these references for one row, and the handlers and ManipulateProductTask use
	 * them to change that row's views.
	 */
	private static class ViewHolder {

		ImageButton AddButton;
	
		RelativeLayout QuantityButton;
		public	ImageButton IncrementButton;
		public	ImageButton DecrementButton;
		public	ImageButton ScrollerButton;
		public	TextView QuantityText;
		public	CheckBox mCheckBox;
	}

}
