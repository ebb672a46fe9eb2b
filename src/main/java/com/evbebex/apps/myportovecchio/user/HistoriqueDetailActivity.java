/*
 * Shows the lines of one order, whose id and heading arrive as the "id" and "name" intent extras
 * from the history list. The OrderModel cache is queried by that id in onCreate. If the cache has
 * no lines, DetailsTask downloads them, stores them and shows them. Otherwise LoadTask reads them
 * from the cursor. Either task closes the cursor and the model when it finishes.
 */
package com.evbebex.apps.myportovecchio.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evbebex.apps.myportovecchio.Adapters.HistoriqueDetailAdapter;
import com.evbebex.apps.myportovecchio.DataBase.OrderModel;
import com.evbebex.apps.myportovecchio.R;
import com.evbebex.apps.myportovecchio.Utils.AccountUtils;
import com.evbebex.apps.myportovecchio.Utils.Config;
import com.evbebex.apps.myportovecchio.Utils.ConnectivityUtils;
import com.evbebex.apps.rsk.widget.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoriqueDetailActivity extends Activity {
	private TitleBar mTitleBar;
	private TextView mTextView;
	private HistoriqueDetailAdapter mDetailAdapter;
	private ProgressDialog mProgressDialog;
    private OrderModel mOrderModel;
    private Cursor mCursor;
    /**
     * Rows for the adapter, each with name, product_quantity and unit_price_tax_incl. Only one of
     * the two tasks fills it.
     */
    private ArrayList<HashMap<String,Object>> mArrayList;
    private HashMap<String,Object> map;
    private String ServerResponce;
    private boolean mErreur;
    private ListView mPullRefreshListView;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_historique_details);
		mTitleBar = new TitleBar(this);
		mTitleBar.showTitleBar(true);
		mTitleBar.setDefinationText("Historique");
	    mTitleBar.mBtnHome.setOnClickListener(mOnActionBarButtonClickListener);
       
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage("Veuillez patienter s'il vous plait ");
         
        mPullRefreshListView = (ListView) findViewById(R.id.list);
        mTextView = (TextView) findViewById(R.id.title);
    	mArrayList = new ArrayList<HashMap<String,Object>>();
        mOrderModel = new OrderModel(this);
        mOrderModel.open();
        // Only the cached lines belonging to the order id passed by the list screen.
        mCursor = mOrderModel.getOrder(getIntent().getStringExtra("id"));
        
       
        // No cached lines for this order means a request with both the customer and the order id.
        // Any cached line means the cache is used as is.
        if (mCursor.getCount() == 0)
        {
        	new DetailsTask().execute(Config.IPMO_ORDERS_DETAIL_URL + "&customer="
        			  + AccountUtils.GetUserId(this) + "&order="
        			  + getIntent().getStringExtra("id"));
        } else {
        	
           new LoadTask().execute();
        }
        // The two leading spaces pad the heading passed by the list screen.
        mTextView.setText("  "+getIntent().getStringExtra("name"));
	}

	public void back(View vw) {
		finish();
	}

	private View.OnClickListener mOnActionBarButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.Home:
				NavUtils.navigateUpFromSameTask(HistoriqueDetailActivity.this);
				break;
			default:
				break;

			}
		}
	};

	private class  DetailsTask   extends AsyncTask<String, Void, Void>
	{
		
		@Override
		protected void onPreExecute()
		{
			mProgressDialog.show();
		}
		
	

		@Override
		protected Void doInBackground(String... params) {
			
			ServerResponce = ConnectivityUtils.readFromUrl(params[0], null);
			Log.v("Favoris data", ServerResponce);
			try {
				// The response must be a JSON array of line objects. A parse error or a missing
				// key sets mErreur and drops the lines already inserted in the cache.
				JSONArray HistoriqueArray = new JSONArray(ServerResponce);
				for (int i = 0; i < HistoriqueArray.length(); i++) {
					JSONObject HistoriqueObject = HistoriqueArray
							.getJSONObject(i);
					map = new HashMap<String, Object>();
					// Each line is stored under the order id from the intent, so the next visit to
					// this order is served from the cache.
					mOrderModel.insertItem(
							getIntent().getStringExtra("id"),
							HistoriqueObject.getString("name"),
							HistoriqueObject.getString("product_quantity"),
							HistoriqueObject.getString("unit_price_tax_incl"));
	                
					// get stores the raw JSON values, while LoadTask stores the cursor's strings.
					// The adapter therefore receives either kind.
					map.put("name",HistoriqueObject.get("name"));
					map.put("product_quantity", HistoriqueObject.get("product_quantity"));
					map.put("unit_price_tax_incl", HistoriqueObject.get("unit_price_tax_incl"));
					mArrayList.add(map);

				}
			} catch (JSONException e) {

				mErreur = true;
				mOrderModel.deleteOrder(getIntent().getStringExtra("id"));

				e.printStackTrace();

			}finally
			{
				// The cursor is not used on this path, but it is closed here together with the
				// model.
				mCursor.close();
				mOrderModel.close();
			}
			return null;
		}
		
		
        protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			// mErreur starts false and is only set by this task, so a single run decides between
			// the toast and the list.
			if(mErreur)
			{
				Toast.makeText(HistoriqueDetailActivity.this, "Probl?me de connexion au serveur", Toast.LENGTH_SHORT).show();
			}
			else
			{
				mDetailAdapter = new HistoriqueDetailAdapter(HistoriqueDetailActivity.this, mArrayList);
				mPullRefreshListView.setAdapter(mDetailAdapter);
			}
		}
	
	}
	
	private class LoadTask extends AsyncTask< Void , Void, Void>
	{

		@Override
		protected void onPreExecute()
		{
			mProgressDialog.show();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try{
				mCursor.moveToFirst();
				while (!mCursor.isAfterLast()) {
					map = new HashMap<String, Object>();
					map.put("name",mCursor.getString(mCursor.getColumnIndex("name")));
					map.put("product_quantity",mCursor.getString(mCursor.getColumnIndex("product_quantity")));
					map.put("unit_price_tax_incl",mCursor.getString(mCursor.getColumnIndex("unit_price_tax_incl")));
					mArrayList.add(map);
					mCursor.moveToNext();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally{
				// The model and the cursor opened in onCreate are closed after one pass over it.
				mCursor.close();
				mOrderModel.close();
			}
			return null;
		}

	    protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
            // The adapter is built even if the cursor loop stopped early, so any rows read before
            // the failure are still shown.
            mDetailAdapter =  new HistoriqueDetailAdapter(HistoriqueDetailActivity.this,mArrayList);
            mPullRefreshListView.setAdapter(mDetailAdapter);
			
		}
	}
}
