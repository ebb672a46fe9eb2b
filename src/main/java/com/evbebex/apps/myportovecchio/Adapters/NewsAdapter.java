/*
 * Shows products as rows with image, title, subtitle and original price, and lets the user put
 * each one in a saved list and change its quantity. Each row's map carries its state: "isAdded"
 * chooses between the add button and the quantity controls, and "product_qty" fills the quantity.
 * A tap sets the shared CaseNumber and QuantityProduct fields and starts a ManipulateProductTask,
 * which copies them, writes the change through CartModel under the current pre-list id, updates
 * the same map, then refreshes the row and NouveautyActivity's totals. Adding may instead open
 * another activity for result.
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
import com.evbebex.apps.myportovecchio.user.AjoutPreListActivity;
import com.evbebex.apps.myportovecchio.user.NouveautyActivity;
import com.evbebex.apps.myportovecchio.user.SelectWishListActivity;
import com.evbebex.apps.myportovecchio.user.UserImageZooming;

import java.util.ArrayList;
import java.util.HashMap;

public class NewsAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private Activity activity;
	/**
	 * Operation for the next ManipulateProductTask, one of the three constants below; each tap
	 * sets it just before creating the task.
	 */
	private int CaseNumber;

	private static final int ADD_PRODUCT = 1;
	private static final int UPDATE_PRODUCT = 2;
	private static final int DELETE_PRODUCT = 3;

	/**
	 * Row map of the last getView call, or of the last tapped image, increment or decrement
	 * button, since those listeners reassign it too.
	 */
	HashMap<String, Object> BO = new HashMap<String, Object>();
	private ArrayList<HashMap<String, Object>> data;

	/**
	 * Quantity for the next task; the tap handler sets it before the task copies it.
	 */
	int QuantityProduct = 1;

	public NewsAdapter(Activity activity,
			ArrayList<HashMap<String, Object>> data) {

		this.activity = activity;
		this.data = data;

		inflater = (LayoutInflater) this.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

	public View getView(int position, View convertView, ViewGroup parent) {

		BO = data.get(position);

		if (convertView == null)
			convertView = inflater.inflate(R.layout.news_item, null);

		// A fresh holder per call, not stored on the view; each listener closes over the holder of
		// the call that made it, so its task updates that row view.
		final ViewHolder viewHolder = new ViewHolder();

		TextView Soustitre = (TextView) convertView
				.findViewById(R.id.favoris_soustitre);
		TextView titre = (TextView) convertView.findViewById(R.id.favoris_titre);
		TextView PrixOrig = (TextView) convertView
				.findViewById(R.id.price_origin);

		ImageView image = (ImageView) convertView.findViewById(R.id.favoris_image);
		final CheckBox mCheckBox = (CheckBox) convertView
				.findViewById(R.id.check);
		AQuery mQuery = new AQuery(convertView);
		// AQuery loads the map's image URL into the ImageView with its memory and file caches on.
		mQuery.id(R.id.favoris_image).image((String) BO.get("image"),
				true, true);

		// Removing "amp;" turns an encoded ampersand back into "&": "A &amp; B" shows as "A & B".
		// Titles must be non-null.
		titre.setText(((String) BO.get("titre")).replace("amp;", ""));
		Soustitre.setText(((String) BO.get("sous_titre")).replace("amp;", ""));

		// Parses prix_orig as a double and shows two decimals in the default locale, e.g. "12.5"
		// becomes "12.50 €", or "12,50 €" under a French locale; a non-numeric value throws.
		PrixOrig.setText(String.format("%.2f €",
				Double.parseDouble((String) BO.get("prix_orig"))));

		mCheckBox.setVisibility(View.GONE);

		viewHolder.AddButton = (ImageButton) convertView
				.findViewById(R.id.addbutton);
		viewHolder.QuantityButton = (RelativeLayout) convertView
				.findViewById(R.id.button);
		viewHolder.IncrementButton = (ImageButton) convertView
				.findViewById(R.id.IncrementButton);
		viewHolder.DecrementButton = (ImageButton) convertView
				.findViewById(R.id.DecrementButton);
		viewHolder.ScrollerButton = (ImageButton) convertView
				.findViewById(R.id.ScrollButton);

		viewHolder.QuantityText = (TextView) convertView
				.findViewById(R.id.Quanity);

		// isAdded must be a non-null Boolean; true shows the quantity controls and hides the add
		// button, false the reverse.
		int Visibility1 = (Boolean) BO.get("isAdded") ? View.VISIBLE
				: View.INVISIBLE;
		int Visibility2 = (Boolean) BO.get("isAdded") ? View.INVISIBLE
				: View.VISIBLE;

		// Added rows show their stored product_qty string, which the increment and decrement
		// handlers later parse.
		String s = (Boolean) BO.get("isAdded") ? (String) BO.get("product_qty") : "1";

		viewHolder.QuantityButton.setVisibility(Visibility1);
		viewHolder.AddButton.setVisibility(Visibility2);
		viewHolder.QuantityText.setText(s);

		// Each clickable view carries its position so the listeners fetch the current row map at
		// tap time.
		image.setTag(position);
		viewHolder.IncrementButton.setTag(position);
		viewHolder.DecrementButton.setTag(position);
		viewHolder.ScrollerButton.setTag(position);
		viewHolder.AddButton.setTag(position);

		image.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				BO = data.get((Integer) v.getTag());
				Intent i = new Intent();
				i.putExtra("image", (String) BO.get("largeImage"));
				i.setClass(activity, UserImageZooming.class);
				activity.startActivity(i);
			}
		});

		viewHolder.AddButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				final HashMap<String, Object> BO = data.get((Integer) v.getTag());
				// With no pre-list id, the user first picks a list in SelectWishListActivity; the
				// product id and position go along so the result can be tied to this row. All
				// three startActivityForResult calls here use request code 0.
				if (TextUtils.isEmpty((AccountUtils.GetPreListId(activity)))) {
					Intent i = new Intent();
					i.setClass(activity, SelectWishListActivity.class);
					i.putExtra("id_product", (String) BO.get("id_product"));
					i.putExtra("position", (Integer) v.getTag());
					activity.startActivityForResult(i, 0);
				} else {

					// When this returns 1, a dialog offers an existing list, a new list through
					// AjoutPreListActivity, or cancel; otherwise the product is added at once to
					// the current pre-list.
					if (AccountUtils.GetApplicationIsLeaft(activity) == 1) {

						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
								activity);
						alertDialogBuilder
								.setMessage(
										"o? voulez-vous envoyer votre sélection")
								.setCancelable(false)
								.setPositiveButton("Liste déjà existante?",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.dismiss();
												Intent i = new Intent();
												i.setClass(
														activity,
														SelectWishListActivity.class);
												i.putExtra(
														"id_product",
														(String) BO.get("id_product"));
												i.putExtra("position", (Integer) v.getTag());
												activity.startActivityForResult(
														i, 0);
											}
										});
						alertDialogBuilder.setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});

						alertDialogBuilder.setNeutralButton("Nouvelle liste?",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.dismiss();
										Intent i = new Intent();
										i.setClass(activity,
												AjoutPreListActivity.class);
										i.putExtra("id_product",
												(String) BO.get("id_product"));
										i.putExtra("position", (Integer) v.getTag());
										activity.startActivityForResult(i, 0);

									}
								});
						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();

					} else {
						// A row that is not in the cart shows 1, which is what is added.
						QuantityProduct = 1;
						CaseNumber = ADD_PRODUCT;
						new ManipulateProductTask(viewHolder, BO)
								.execute();
					}

				}

				// Runs after every branch, right after the dialog is shown too, so the value is
				// reset to 0 on each tap whatever the user then picks.
				AccountUtils.setApplicationIsLeaft(activity, 0);

			}
		});

		viewHolder.ScrollerButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				final HashMap<String, Object> BO = data.get((Integer) v.getTag());
				final AlertDialog.Builder builderSingle = new AlertDialog.Builder(
						activity);
				final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
						activity, android.R.layout.select_dialog_item);

				// The choices run from 0 to qty inclusive, e.g. qty "3" gives 0, 1, 2, 3; with no
				// qty they run from 0 to 100. A non-numeric qty throws.
				if (TextUtils.isEmpty((String) BO.get("qty")) == false) {
					for (int i = 0; i <= Integer.parseInt((String) BO.get("qty")); i++) {
						arrayAdapter.add(Integer.toString(i));
					}

				} else {
					for (int i = 0; i < 101; i++) {
						arrayAdapter.add(Integer.toString(i));
					}
				}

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

							public void onClick(DialogInterface dialog,
									int which) {
								String strName = arrayAdapter.getItem(which);

								// The chosen item is parsed back to its number; 0 removes the
								// product, any other value replaces the quantity.
								QuantityProduct = Integer.parseInt(strName);

								if (QuantityProduct > 0) {
									CaseNumber = UPDATE_PRODUCT;
									new ManipulateProductTask(viewHolder,
											BO).execute();
								} else {
									CaseNumber = DELETE_PRODUCT;
									new ManipulateProductTask(viewHolder,
											BO).execute();
								}
							}
						});

				builderSingle.show();
			}
		});

		viewHolder.IncrementButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				BO = data.get((Integer) v.getTag());
				// This handler lowers the quantity shown: "3" becomes an update to 2, while "1"
				// deletes the product; zero or less does nothing.
				QuantityProduct = Integer.parseInt(viewHolder.QuantityText
						.getText().toString());
				if (QuantityProduct > 1) {
					CaseNumber = UPDATE_PRODUCT;
					QuantityProduct--;
					new ManipulateProductTask(viewHolder, BO).execute();
				} else if (QuantityProduct == 1) {
					CaseNumber = DELETE_PRODUCT;
					new ManipulateProductTask(viewHolder, BO).execute();
				}

			}
		});
		viewHolder.DecrementButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				BO = data.get((Integer) v.getTag());
				QuantityProduct = Integer.parseInt(viewHolder.QuantityText
						.getText().toString());

				// This handler raises the shown quantity by one, up to qty when the map has one,
				// e.g. qty "5" stops at 5, otherwise up to 100.
				if (TextUtils.isEmpty((String) BO.get("qty")) == false) {
					if (QuantityProduct < Integer.parseInt((String) BO.get("qty"))) {
						CaseNumber = UPDATE_PRODUCT;
						QuantityProduct++;
						new ManipulateProductTask(viewHolder, BO).execute();
					}
				} else if (QuantityProduct < 100) {
					CaseNumber = UPDATE_PRODUCT;
					QuantityProduct++;
					new ManipulateProductTask(viewHolder, BO).execute();
				}
			}
		});

		return convertView;
	}

	/**
	 * Applies one cart change, with the CaseNumber and QuantityProduct set for it.
	 */
	public class ManipulateProductTask extends AsyncTask<Void, Void, Void> {

		// The tap's operation and quantity are copied when the task is made, and the task
		// opens a cart model of its own, so later taps and redraws do not change them.
		int CaseNumber = NewsAdapter.this.CaseNumber, QuantityProduct = NewsAdapter.this.QuantityProduct;
		CartModel mCartModel = new CartModel(activity);
		ViewHolder viewHolder = null;
		/**
		 * Holds the row map passed in, not a copy, so the puts in doInBackground change the
		 * adapter's data and later redraws show the new state.
		 */
		HashMap<String, Object> mBO = new HashMap<String, Object>();

		public ManipulateProductTask(ViewHolder mViewHolder,
				HashMap<String, Object> BO) {
			viewHolder = mViewHolder;
			mBO = BO;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The three quantity controls stay disabled until onPostExecute, so they cannot start
			// another change on this row view meanwhile; the add button stays enabled.
			viewHolder.ScrollerButton.setEnabled(false);
			viewHolder.DecrementButton.setEnabled(false);
			viewHolder.IncrementButton.setEnabled(false);
		}

		@Override
		protected Void doInBackground(Void... params) {
			mCartModel.open();
			switch (CaseNumber) {
			case ADD_PRODUCT:
				// Adds the product to the current pre-list with prix_promotion as its price, then
				// marks the map as added with its list id and quantity.
				mCartModel.insertProduct(
						AccountUtils.GetPreListId(activity),
						(String) mBO.get("id_product"),
						Integer.toString(QuantityProduct),
						(String) mBO.get("prix_promotion"),
						(String) mBO.get("titre"),
						(String) mBO.get("sous_titre"));
				mBO.put("isAdded", true);
				mBO.put("id_wishlist",
						AccountUtils.GetPreListId(activity));
				mBO.put("product_qty", Integer.toString(QuantityProduct));

				break;
			case UPDATE_PRODUCT:
				mCartModel.UpdateProduct(
						Integer.toString(QuantityProduct),
						(String) mBO.get("id_product"), AccountUtils.GetPreListId(activity));
				mBO.put("product_qty", Integer.toString(QuantityProduct));
				break;

			// Removes the product and marks the map not added; product_qty keeps the last
			// quantity, which getView ignores while isAdded is false.
			case DELETE_PRODUCT:
				mCartModel.deleteProduct((String) mBO.get("id_product"), AccountUtils.GetPreListId(activity));
				mBO.put("product_qty", Integer.toString(QuantityProduct));
				mBO.put("isAdded", false);
				break;

			default:
				break;
			}
			mCartModel.close();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// Back on the UI thread, only the parts of the row view that the operation changes are
			// updated; an add leaves the quantity text as it was.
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
				break;

			default:
				break;
			}
			viewHolder.ScrollerButton.setEnabled(true);
			viewHolder.DecrementButton.setEnabled(true);
			viewHolder.IncrementButton.setEnabled(true);

			// Totals are recomputed for the current pre-list id and written to NouveautyActivity's
			// static TotalPrice and badge views, which must be set whenever a task finishes.
			NouveautyActivity.TotalPrice.setText(AccountUtils.TotalPrice(
					activity, AccountUtils.GetPreListId(activity)) + "€");

			NouveautyActivity.badge.setText(AccountUtils.Total(activity,
					AccountUtils.GetPreListId(activity)));

			NouveautyActivity.badge.show();

			super.onPostExecute(result);
		}
	}

	/**
	 * Groups one row view's controls for ManipulateProductTask; QuantityButton holds the quantity
	 * controls shown once a product is added.
	 */
	private static class ViewHolder {

		ImageButton AddButton;
		RelativeLayout QuantityButton;
		ImageButton IncrementButton;
		ImageButton DecrementButton;
		ImageButton ScrollerButton;
		TextView QuantityText;

	}
}
