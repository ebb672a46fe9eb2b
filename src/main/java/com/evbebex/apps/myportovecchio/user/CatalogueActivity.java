/*
 * Shows categories in an expandable list where each category with id_parent "2" is a group and its
 * direct subcategories are the children. On first open, LoadTask fills the list from the local
 * CatalogueModel table; if the table is empty, CategoryTask downloads the JSON list instead and
 * also stores every row in the table. Refresh empties the table and downloads again. Both tasks
 * rebuild the shared fields listDataHeader, list and listDataChild on a worker thread and hand
 * them to a new CatalogueAdapter in onPostExecute. Tapping a childless group or any child opens
 * ProduitCategory with that category's name and id.
 */
package com.evbebex.apps.myportovecchio.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.evbebex.apps.myportovecchio.Adapters.CatalogueAdapter;
import com.evbebex.apps.myportovecchio.DataBase.CatalogueModel;
import com.evbebex.apps.myportovecchio.R;
import com.evbebex.apps.myportovecchio.Utils.Config;
import com.evbebex.apps.myportovecchio.Utils.ConnectivityUtils;
import com.evbebex.apps.rsk.widget.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CatalogueActivity extends Activity
{
 
	

    /**
     * Raw JSON text of the last download, kept so ConstarctChild can parse it a second time.
     */
    private String ServerResponce;
	private TitleBar mTitleBar;

	private ProgressDialog mProgressDialog;

    /**
     * Set only by CategoryTask; LoadTask neither resets nor reads it.
     */
    private boolean mErreur;
    ExpandableListView expListView;
    CatalogueAdapter listAdapter;
    /**
     * Group labels of the form titre,hasSold, where an empty hasSold becomes 0. For example, titre
     * Plage with an empty hasSold gives Plage,0.
     */
    List<String> listDataHeader;
    /**
     * Category ids in the same order as listDataHeader, used to find each group's children and to
     * open a group.
     */
    List<String> list;
    /**
     * Child rows keyed by group label. Two groups with the same label share one key, so the later
     * child list replaces the earlier one.
     */
    HashMap<String, List<HashMap<String,String>>> listDataChild;
    List<HashMap<String,String>> List1,List2,List3,List4,List5,List6;
    HashMap<String,String> map1,map2,map3,map4,map5,map6;
    private CatalogueModel mCatalogueModel;
    /**
     * Read in onCreate and walked later by LoadTask and ConstarctChildFromCursor, after onCreate
     * has returned.
     */
    private Cursor mCatalogueCursor;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catalogue);

       
        mTitleBar = new TitleBar(this);
		mTitleBar.showTitleBar(true);
		mTitleBar.setDefinationText("Autour de vous");
        mTitleBar.showRefreshButton(true);
        mTitleBar.mBtnHome.setOnClickListener(mOnActionBarButtonClickListener);
		mTitleBar.mBtnRefresh.setOnClickListener(mOnActionBarButtonClickListener);

        mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage("Veuillez patienter s'il vous plait ");


        expListView = (ExpandableListView) findViewById(R.id.list);
        expListView.setGroupIndicator(null);
        mCatalogueModel = new CatalogueModel(this);
        // The model is opened here and closed in the finally block of whichever task runs.
        mCatalogueModel.open();
        mCatalogueCursor = mCatalogueModel.getAllItems();
        // An empty table triggers a download; otherwise groups are built from the stored rows
        // without using the network.
        if (mCatalogueCursor.getCount() == 0) new CategoryTask().execute(Config.IPMO_CATEGORIES_URL);
        else new LoadTask().execute();


        expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                // A group with no children has nothing to expand, so the tap is consumed and opens
                // ProduitCategory. It passes the label text before the first comma (Plage from
                // Plage,0) and the id at the same index. Otherwise, returning false lets the list
                // expand or collapse the group.
                if (listDataChild.get(listDataHeader.get(groupPosition)).size() == 0){
                    String[] Name = listDataHeader.get(groupPosition).split(",");
                    Intent data = new Intent();
                    data.putExtra("name", Name[0]);
                    data.putExtra("id",list.get(groupPosition));
                    data.setClass(CatalogueActivity.this,ProduitCategory.class);
                    startActivity(data);
                    return true;
                } else return false;
            }
        });


        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                Intent data = new Intent();
                // Child maps carry titre and id, which are passed on as the name and id extras.
                data.putExtra("name", listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition).get("titre"));
                data.putExtra("id",listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition).get("id"));
                data.setClass(CatalogueActivity.this,ProduitCategory.class);
                startActivity(data);
                return false;
            }
        });
        
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void back(View v) {
        finish();
    }

    /**
     * The model is reopened first because the earlier task closed it in finally. CategoryTask
     * needs it open to insert fresh rows once deleteData has emptied the table.
     */
    private void Refresh(){
        mCatalogueModel.open();
        mCatalogueModel.deleteData();
        new CategoryTask().execute(Config.IPMO_CATEGORIES_URL);
    }

	private View.OnClickListener mOnActionBarButtonClickListener = new View.OnClickListener()
	{

		public void onClick(View v)
		{

			switch (v.getId())
			{
				case R.id.Home:
					NavUtils.navigateUpFromSameTask(CatalogueActivity.this);
					break;
				case R.id.refresh:
                    Refresh();
					break;
			}

		}
	};

    

    private class CategoryTask extends AsyncTask<String, Void, Void>
    {
        @Override
        protected void onPreExecute()
        {
            // Cleared before each download so an earlier failure does not raise a new toast.
            mErreur = false;
            mProgressDialog.show();

        }

        @Override
        protected Void doInBackground(String... params) {
            // Fresh collections are created on every run, so a refresh replaces the previous
            // groups instead of appending to them.
            listDataHeader = new ArrayList<String>();
            list = new ArrayList<String>();
            listDataChild = new HashMap<String, List<HashMap<String,String>>>();
            List1 = new ArrayList<HashMap<String,String>>();
            List2 = new ArrayList<HashMap<String,String>>();
            List3 = new ArrayList<HashMap<String,String>>();
            List4 = new ArrayList<HashMap<String,String>>();
            List5 = new ArrayList<HashMap<String,String>>();
            List6 = new ArrayList<HashMap<String,String>>();

            ServerResponce = ConnectivityUtils.readFromUrl(params[0],null);
            Log.v("Inscription data", ServerResponce);
            try {
                // Every element needs id_category, id_parent, titre, hasSold and level_depth. A
                // missing key throws, sets mErreur, skips ConstarctChild and drops the groups
                // collected so far. Rows inserted before the failure stay in the table.
                JSONArray CatalogueArray = new JSONArray(ServerResponce);
                for (int i=0; i < CatalogueArray.length(); i++){
                    JSONObject CatalogueObject = CatalogueArray.getJSONObject(i);
                    mCatalogueModel.insertCategory(CatalogueObject.getString("id_category"),CatalogueObject.getString("id_parent"),
                            CatalogueObject.getString("titre"),CatalogueObject.getString("hasSold"),CatalogueObject.getString("level_depth"));
                    // Only direct children of category 2 become groups. Deeper rows are stored,
                    // but they reach the list only as children found by ConstarctChild.
                    if (CatalogueObject.getString("id_parent").equals("2")) {
                        if (TextUtils.isEmpty(CatalogueObject.getString("hasSold")))
                            listDataHeader.add(CatalogueObject.getString("titre") + ",0");
                        else
                            listDataHeader.add(CatalogueObject.getString("titre") + "," + CatalogueObject.getString("hasSold"));

                        list.add(CatalogueObject.getString("id_category"));
                    }
                }
                ConstarctChild();
            } catch (JSONException e) {
                mErreur = true;
                listDataHeader.clear();
                e.printStackTrace();
            } finally {
                mCatalogueModel.close();
            }



            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The adapter is still built; after a failure it has no groups.
            if (mErreur) Toast.makeText(CatalogueActivity.this, "Probl?me de connexion au serveur", Toast.LENGTH_SHORT).show();
            listAdapter = new CatalogueAdapter(CatalogueActivity.this, listDataHeader, listDataChild);
            expListView.setAdapter(listAdapter);
            mProgressDialog.dismiss();
        }
    }

    private class LoadTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected void onPreExecute()
        {

            mProgressDialog.show();

        }

        @Override
        protected Void doInBackground(Void... params) {
            listDataHeader = new ArrayList<String>();
            listDataChild = new HashMap<String, List<HashMap<String,String>>>();
            list = new ArrayList<String>();
            List1 = new ArrayList<HashMap<String,String>>();
            List2 = new ArrayList<HashMap<String,String>>();
            List3 = new ArrayList<HashMap<String,String>>();
            List4 = new ArrayList<HashMap<String,String>>();
            List5 = new ArrayList<HashMap<String,String>>();
            List6 = new ArrayList<HashMap<String,String>>();

            try {
                mCatalogueCursor.moveToFirst();

                while (!mCatalogueCursor.isAfterLast()) {
                    // Uses the same grouping rule as CategoryTask, read from stored rows. Any
                    // exception is only printed, and whatever groups were built so far are kept.
                    if (mCatalogueCursor.getString(mCatalogueCursor.getColumnIndex("id_parent")).equals("2")) {
                        if (TextUtils.isEmpty(mCatalogueCursor.getString(mCatalogueCursor.getColumnIndex("hasSold"))))
                            listDataHeader.add(mCatalogueCursor.getString(mCatalogueCursor.getColumnIndex("titre")) + ",0");
                        else
                            listDataHeader.add(mCatalogueCursor.getString(mCatalogueCursor.getColumnIndex("titre")) + "," + mCatalogueCursor.getString(mCatalogueCursor.getColumnIndex("hasSold")));

                        list.add(mCatalogueCursor.getString(mCatalogueCursor.getColumnIndex("id_category")));
                    }
                    mCatalogueCursor.moveToNext();
                }
                ConstarctChildFromCursor();
            } catch (Exception e){
                e.printStackTrace();
            } finally {
                mCatalogueModel.close();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            listAdapter = new CatalogueAdapter(CatalogueActivity.this, listDataHeader, listDataChild);
            expListView.setAdapter(listAdapter);
            mProgressDialog.dismiss();
        }

    }

    /**
     * For each group, scans the whole response again and collects the rows whose id_parent equals
     * the group's id, so only one level below each group appears and the cost is groups times
     * rows. A JSONException is printed, and the groups after the failing one get no entry in
     * listDataChild.
     */
    private void ConstarctChild(){
        try {
            JSONArray CatalogueArray = new JSONArray(ServerResponce);
            for (int i=0; i < listDataHeader.size(); i++) {
                List<HashMap<String,String>> List1 = new ArrayList<HashMap<String,String>>();
                String Id = list.get(i);
                Log.v("jsonObject", Id);
                for (int j = 0; j < CatalogueArray.length(); j++) {
                    JSONObject CatalogueObject = CatalogueArray.getJSONObject(j);
                    if (CatalogueObject.getString("id_parent").equals(Id)) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("titre", CatalogueObject.getString("titre"));
                        map.put("id", CatalogueObject.getString("id_category"));
                        map.put("hasSold",CatalogueObject.getString("hasSold"));
                        List1.add(map);
                    }
                }
                listDataChild.put(listDataHeader.get(i),List1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cursor version of ConstarctChild. It rewinds the same cursor with moveToFirst for each
     * group, so it must run after the header loop has finished with the cursor.
     */
    private void ConstarctChildFromCursor(){
        try {
            for (int i=0; i < listDataHeader.size(); i++) {
                List<HashMap<String,String>> List1 = new ArrayList<HashMap<String,String>>();
                String Id = list.get(i);
                Log.v("jsonObject", Id);
                mCatalogueCursor.moveToFirst();
                while (!mCatalogueCursor.isAfterLast()) {
                    if (mCatalogueCursor.getString(mCatalogueCursor.getColumnIndex("id_parent")).equals(Id)) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("titre", mCatalogueCursor.getString(mCatalogueCursor.getColumnIndex("titre")));
                        map.put("id", mCatalogueCursor.getString(mCatalogueCursor.getColumnIndex("id_category")));
                        map.put("hasSold", mCatalogueCursor.getString(mCatalogueCursor.getColumnIndex("hasSold")));
                        List1.add(map);
                    }
                    mCatalogueCursor.moveToNext();
                }
                listDataChild.put(listDataHeader.get(i), List1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
