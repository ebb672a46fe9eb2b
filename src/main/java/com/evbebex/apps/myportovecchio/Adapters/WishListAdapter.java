/*
 * Shows the user's prelists as rows built from a list of maps, each map holding "name" and
 * "id_wishlist" and optionally a Boolean "checked". getView binds a row and wires up two controls.
 * The checkbox chooses the current prelist, which is saved through AccountUtils, and asks for
 * confirmation when one is already set. The delete button confirms, then runs DeleteTask.
 * DeleteTask calls the server URL, removes the prelist and its cart rows from PreListModel and
 * CartModel, clears the current prelist if it was the deleted one, and reopens PreListesActivity.
 * The adapter keeps the caller's list itself, so any "checked" change is made in the caller's
 * maps.
 */
package com.evbebex.apps.myportovecchio.Adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.NavUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evbebex.apps.myportovecchio.DataBase.CartModel;
import com.evbebex.apps.myportovecchio.DataBase.PreListModel;
import com.evbebex.apps.myportovecchio.R;
import com.evbebex.apps.myportovecchio.Utils.AccountUtils;
import com.evbebex.apps.myportovecchio.Utils.Config;
import com.evbebex.apps.myportovecchio.Utils.ConnectivityUtils;
import com.evbebex.apps.myportovecchio.user.PreListesActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class WishListAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<HashMap<String, Object>> data;
	private LayoutInflater inflater = null;
	private boolean mShowCheckbox;
	private PreListModel mPreListModel;
	private CartModel mCartModel;
	private boolean mShowDelete;
	/**
	 * The row getView binds last; the listeners read their own row through the view tag.
	 */
	HashMap<String, Object> BO = new HashMap<String, Object>();

	/**
	 * With this constructor mShowCheckbox and mShowDelete stay false, so setCheckbox makes every
	 * row's checkbox and delete button INVISIBLE.
	 */
	public WishListAdapter(Activity a, ArrayList<HashMap<String, Object>> d) {
		activity = a;
		data = d;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mPreListModel = new PreListModel(activity);
		mCartModel = new CartModel(activity);
	}

	public WishListAdapter(Activity a, ArrayList<HashMap<String, Object>> d,
			boolean ShowCheckbox, boolean ShowDelete) {
		activity = a;
		data = d;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mShowCheckbox = ShowCheckbox;
		mShowDelete = ShowDelete;
		mPreListModel = new PreListModel(activity);
		mCartModel = new CartModel(activity);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	/**
	 * Returns the row map shown at that position.
	 */
	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	/**
	 * The position is used as the id, so a row's id shifts when rows are added or removed before
	 * it.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row keeps its ViewHolder in the view tag, so the findViewById lookups run
		// only when a row is first inflated.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.wishlist_item, null);
			holder = new ViewHolder();

			holder.name = (TextView) convertView.findViewById(R.id.textView1);
			holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.image);
			holder.DeleteButton = (ImageButton) convertView
					.findViewById(R.id.DeleteButton);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		// recycled rows must point at the current position
		holder.mCheckBox.setTag(position);
		holder.DeleteButton.setTag(position);
		BO = data.get(position);
		holder.name.setText((String) BO.get("name"));
		// Visibility and checked state come from the adapter flags and this row's "checked" entry;
		// for example, a map with no "checked" key is shown unchecked.
		holder.setCheckbox(mShowCheckbox, mShowDelete, BO);
		holder.mCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				final HashMap<String, Object> BO = data.get((Integer) v.getTag());
				// When onClick runs, the click has already toggled the box, so isChecked is the
				// new state. If no prelist is saved yet, the change applies at once: checking
				// saves this row's id and name, and unchecking saves an empty id but leaves the
				// saved name.
				if (TextUtils.isEmpty(AccountUtils.GetPreListId(activity))) {
					if (((CheckBox) v).isChecked()) {
						BO.put("checked", true);
						AccountUtils.setPreListId(activity,
								(String) BO.get("id_wishlist"));
						AccountUtils.setPreListName(activity,
								(String) BO.get("name"));

					} else {
						BO.put("checked", false);
						AccountUtils.setPreListId(activity, "");
					}
				} else {
					// A prelist is already current, so the change waits for the dialog, while the
					// box already shows the new state.
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							activity);

					// set dialog message
					alertDialogBuilder
							.setMessage("Souhaitez-vous vraiment changer de liste ?")
							.setCancelable(false)
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.dismiss();

											// OK applies the same rule as the branch without a
											// dialog, then leaves this screen through NavUtils to
											// its parent.
											if (((CheckBox) v).isChecked()) {
												BO.put("checked", true);
												AccountUtils
														.setPreListId(
																activity,
																(String) BO.get("id_wishlist"));
												AccountUtils.setPreListName(
														activity,
														(String) BO.get("name"));

											} else {
												BO.put("checked", false);
												AccountUtils.setPreListId(
														activity, "");
											}
											NavUtils.navigateUpFromSameTask(activity);
											}
									})
							.setNegativeButton("Annuler",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.dismiss();
											// Cancel leaves the saved prelist as it was and marks
											// this row unchecked. It then replaces this activity
											// with a new PreListesActivity rather than resetting
											// the box in place.
											BO.put("checked", false);
											Intent intent2 = new Intent();
											intent2.setClass(activity,
													PreListesActivity.class);
											activity.startActivity(intent2);
											activity.finish();
										}
									});

					// create alert dialog
					AlertDialog alertDialog = alertDialogBuilder.create();

					// show it
					alertDialog.show();

				}

			}
		});
		holder.DeleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {

				final HashMap<String, Object> BO = data.get((Integer) v.getTag());
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						activity);

				// set dialog message
				alertDialogBuilder
						.setMessage("Souhaitez-vous vraiment supprimer cette liste ?")
						.setCancelable(false)
						.setPositiveButton("Ok",
								new DialogInterface.OnClickListener() {
									// The URL appends the customer and list ids to
									// IPMO_PRELIST_DELETE_URL; for example, user "12" and list "7"
									// add "&customer=12&wishlist=7".
									public void onClick(DialogInterface dialog,
											int id) {
										// The id is that of the row whose delete was tapped.
										new DeleteTask((String) BO.get("id_wishlist"))
												.execute(Config.IPMO_PRELIST_DELETE_URL
														+ "&customer="
														+ AccountUtils
																.GetUserId(activity)
														+ "&wishlist="
														+ BO.get("id_wishlist"));
									}
								})
						.setNegativeButton("Annuler",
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

			}
		});
		return convertView;
	}

	/**
	 * Caches one row's views. setCheckbox runs on every bind, so visibility, checked state and the
	 * change listener follow the row being shown.
	 */
	public class ViewHolder {
		private TextView name;
		private CheckBox mCheckBox;
		private ImageButton DeleteButton;

		public void setCheckbox(boolean ShowCheck, boolean ShowDeletebutton,
				final HashMap<String, Object> item) {
			int CheckVisibility = ShowCheck ? View.VISIBLE : View.INVISIBLE;
			int DeleteButtonvisibility = ShowDeletebutton ? View.VISIBLE
					: View.INVISIBLE;
			mCheckBox.setVisibility(CheckVisibility);
			DeleteButton.setVisibility(DeleteButtonvisibility);
			// Only a Boolean counts here: a missing entry or a String such as "true" reads as
			// unchecked.
			Object checked = item.get("checked");
			boolean bChecked = checked != null && checked instanceof Boolean ? (Boolean) checked
					: false;

			// The listener is replaced before setChecked. That way the call below writes this
			// row's own value back into item, and not into the map of the row this view showed
			// before it was recycled.
			mCheckBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							item.put("checked", isChecked);

						}
					});
			mCheckBox.setChecked(bChecked);
		}
	}

	/**
	 * Takes the delete URL as its single execute argument and the prelist id through the
	 * constructor; the URL drives only the server call, and the id drives the local deletes.
	 */
	public class DeleteTask extends AsyncTask<String, Void, Void> {
		int Valide = 0;
		String mPreListId;
		public DeleteTask(String PreList_ID) {
			mPreListId =PreList_ID;
		}

		/**
		 * Runs on the UI thread before doInBackground; the progress dialog it shows is closed in
		 * onPostExecute.
		 */
		protected void onPreExecute() {
			AccountUtils.ShowDialog(activity);

		}

		// automatically done on worker thread (separate from UI thread)
		protected Void doInBackground(final String... args) {
			// The list is deleted on the server, then here, whatever the server answers: a list
			// made on this device alone is unknown to the server.
			ConnectivityUtils.readFromUrl(args[0], null);
			// Both models are opened before their deletes and closed at the end; the prelist row
			// is removed first, then every cart row with that id_wishlist.
			mPreListModel.open();
			mCartModel.open();
			mPreListModel.deleteSpecificItem(mPreListId);
			mCartModel.deletePreList(mPreListId);
			// The saved current prelist is cleared only when it is this one; for example, with
			// current "7", deleting "7" clears it and deleting "8" keeps it.
			if(!TextUtils.isEmpty(AccountUtils.GetPreListId(activity))&&AccountUtils.GetPreListId(activity).equals(mPreListId))
			{
				AccountUtils.removePreListId(activity);
			}
			mPreListModel.close();
			mCartModel.close();
			return null;
		}

		// can use UI thread here
		protected void onPostExecute(final Void unused) {
			AccountUtils.DissmissDialog();
			// The adapter's data is not updated; instead a new PreListesActivity is opened and the
			// current activity is finished.
			Intent intent1 = new Intent();
			intent1.setClass(activity, PreListesActivity.class);
			activity.startActivity(intent1);
			activity.finish();			
		}
	}
}
