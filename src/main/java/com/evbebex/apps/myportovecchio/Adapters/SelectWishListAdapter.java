/*
 * Shows saved wish lists as rows, each with a name and an optional checkbox and delete button,
 * backed by maps keyed "name", "id_wishlist" and "checked". Ticking a checkbox records that list's
 * id and name through AccountUtils as the current list. If a list is already recorded, a
 * confirmation dialog comes first and then either navigates up or restarts SelectWishListActivity.
 * The delete button, once confirmed, runs DeleteTask, which calls the server. When the reply's
 * "valide" is 1, it removes the list from the local PreListModel and CartModel stores, clears the
 * current list id if it matched, and opens PreListesActivity.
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
import android.util.Log;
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
import com.evbebex.apps.myportovecchio.user.SelectWishListActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectWishListAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater = null;
    /**
     * The rows are the caller's own maps, so every "checked" write made here is visible to the
     * caller through the same objects.
     */
    private ArrayList<HashMap<String, Object>> data;
    private boolean mShowCheckbox;
    private boolean mShowDelete;
    /**
     * Holds the map of the row most recently bound in getView or picked by a delete click; the
     * delete confirmation reads its "id_wishlist" only when OK is pressed.
     */
    HashMap<String, Object> BO = new HashMap<String, Object>();
    private PreListModel mPreListModel;
    private CartModel mCartModel;

    /**
     * This form leaves both flags false, so checkboxes and delete buttons take up space in each
     * row but stay invisible.
     */
    public SelectWishListAdapter(Activity a, ArrayList<HashMap<String, Object>> d) {
        activity = a;
        data = d;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mPreListModel = new PreListModel(activity);
        mCartModel = new CartModel(activity);
    }

    public SelectWishListAdapter(Activity a, ArrayList<HashMap<String, Object>> d, boolean showCheckbox, boolean showDelete) {
        activity = a;
        data = d;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mShowCheckbox = showCheckbox;
        mShowDelete = showDelete;
        mPreListModel = new PreListModel(activity);
        mCartModel = new CartModel(activity);
    }

    public int getCount() {
        return data.size();
    }

    /**
     * Returns the boxed position rather than the row map; code needing the map must index data
     * itself.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder {
        private TextView name;
        private CheckBox mCheckBox;
        private ImageButton DeleteButton;

        /**
         * A missing or non-Boolean "checked" value counts as false. The new listener is attached
         * before setChecked, so a recycled checkbox whose old state differs fires it and writes
         * into this item, not into the row the view showed before.
         */
        public void setCheckbox(boolean show, boolean delete, final HashMap<String, Object> item) {

            // INVISIBLE rather than GONE keeps the controls' space, so rows line up whether or not
            // the flags are set.
            mCheckBox.setVisibility((show) ? View.VISIBLE : View.INVISIBLE);
            DeleteButton.setVisibility((delete) ? View.VISIBLE : View.INVISIBLE);

            Object obj = item.get("checked");
            boolean checked = false;

            if (obj != null && obj instanceof Boolean)
                checked = (Boolean) obj;

            mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    item.put("checked", isChecked);
                }
            });
            mCheckBox.setChecked(checked);

        }
    }

    /**
     * Inflates wishlist_item only when there is no view to reuse; otherwise the ViewHolder stored
     * in the view's tag saves repeating the findViewById lookups.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.wishlist_item, null);
            holder = new ViewHolder();

            holder.name = (TextView) convertView.findViewById(R.id.textView1);
            holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.image);
            holder.DeleteButton = (ImageButton) convertView.findViewById(R.id.DeleteButton);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Recycled rows must point at the position they now show
        holder.mCheckBox.setTag(position);
        holder.DeleteButton.setTag(position);

        BO = data.get(position);

        holder.name.setText((String) BO.get("name"));
        holder.setCheckbox(mShowCheckbox, mShowDelete, BO);

        // The click arrives after the checkbox has toggled, so isChecked() gives the new state.
        // With no current list recorded, the choice applies at once; otherwise it waits for the
        // dialog.
        holder.mCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View arg0) {

                // The row is looked up from the tag at click time, so it follows whatever position
                // the recycled view now shows.
                final HashMap<String, Object> BO = data.get((Integer) arg0.getTag());

                if (TextUtils.isEmpty(AccountUtils.GetPreListId(activity))) {
                    if (((CheckBox) arg0).isChecked()) {
                        BO.put("checked", true);
                        AccountUtils.setPreListId(activity, (String) BO.get("id_wishlist"));
                        AccountUtils.setPreListName(activity, (String) BO.get("name"));
                    } else {
                        BO.put("checked", false);
                        // Unticking stores an empty id, which the isEmpty test above reads as no
                        // current list; the stored name is left unchanged.
                        AccountUtils.setPreListId(activity, "");
                    }
                } else {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

                    alertDialogBuilder
                            .setMessage("Souhaitez-vous vraiment changer de liste ?")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    if (((CheckBox) arg0).isChecked()) {
                                        BO.put("checked", true);
                                        AccountUtils.setPreListId(activity, (String) BO.get("id_wishlist"));
                                        AccountUtils.setPreListName(activity, (String) BO.get("name"));
                                    } else {
                                        BO.put("checked", false);
                                        AccountUtils.setPreListId(activity, "");
                                    }
                                    // After the choice is saved, the screen returns to its parent
                                    // activity rather than staying open.
                                    NavUtils.navigateUpFromSameTask(activity);
                                }
                            })
                            .setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    // Cancel leaves the recorded list untouched, restarts
                                    // SelectWishListActivity and finishes this one, so the toggled
                                    // state on screen is discarded.
                                    BO.put("checked", false);
                                    Intent intent2 = new Intent();
                                    intent2.setClass(activity, SelectWishListActivity.class);
                                    activity.startActivity(intent2);
                                    activity.finish();
                                }

                            });
                    AlertDialog alertDialog = alertDialogBuilder.create();

                    alertDialog.show();
                }
            }
        });

        holder.DeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Writes the shared BO field, so the OK handler below reads whichever row was
                // clicked last.
                BO = data.get((Integer) arg0.getTag());
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

                alertDialogBuilder
                        .setMessage("Souhaitez-vous vraiment supprimer cette liste ?")
                        .setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // The id goes both to the task, for the local delete, and into the
                                // query string; for example, customer 12 and wishlist 7 append
                                // "&customer=12&wishlist=7" to the base URL.
                                new DeleteTask((String) BO.get("id_wishlist")).execute(
                                        Config.IPMO_PRELIST_DELETE_URL +
                                                "&customer=" + AccountUtils.GetUserId(activity) +
                                                "&wishlist=" + BO.get("id_wishlist"));
                            }
                        })
                        .setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }

                        });
                AlertDialog alertDialog = alertDialogBuilder.create();

                alertDialog.show();
            }
        });
        return convertView;
    }

    /**
     * Runs the server delete off the UI thread and mirrors a successful delete in the local stores
     * before moving to PreListesActivity.
     */
    public class DeleteTask extends AsyncTask<String, Void, Void> {

        /**
         * Stays 0 unless the reply parses and carries "valide"; it is set on the background thread
         * and read in onPostExecute.
         */
        int Valide = 0;

        String mPreListId;

        public DeleteTask(String PreList_ID) {
            mPreListId = PreList_ID;
        }

        @Override
        protected void onPreExecute() {
            // The progress dialog opened here is closed in onPostExecute, whatever the outcome.
            AccountUtils.ShowDialog(activity);
        }

        @Override
        protected Void doInBackground(String... params) {
            String ServerResponce = ConnectivityUtils.readFromUrl(params[0], null);
            Log.v("data", ServerResponce);

            // Both stores are opened before parsing and closed in the finally block, so a
            // JSONException still closes them.
            mPreListModel.open();
            mCartModel.open();
            try {
                JSONObject jsonRootObject = new JSONObject(ServerResponce);
                // "valide" is read as a string and parsed, and only the value 1 counts as success.
                Valide = Integer.parseInt(jsonRootObject.getString("valide"));

                if (Valide == 1) {
                    mPreListModel.deleteSpecificItem(mPreListId);
                    mCartModel.deletePreList(mPreListId);

                    // Clears the current list only when it is the one just deleted, so another
                    // selected list stays recorded.
                    if (!TextUtils.isEmpty(AccountUtils.GetPreListId(activity)) && AccountUtils.GetPreListId(activity).equals(mPreListId))
                        AccountUtils.removePreListId(activity);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                mPreListModel.close();
                mCartModel.close();
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            AccountUtils.DissmissDialog();

            // When the delete did not succeed, nothing navigates: the dialog closes and the list
            // stays on screen.
            if (Valide == 1) {
                Intent intent1 = new Intent();
                intent1.setClass(activity, PreListesActivity.class);
                activity.startActivity(intent1);
                activity.finish();
            }
        }
    }


}
