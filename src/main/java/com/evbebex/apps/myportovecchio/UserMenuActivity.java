/*
 * Main menu: a six-row image list whose taps open the catalogue, promotions, events, saved lists,
 * info and extras screens. On creation it registers for GCM push messages and listens for a local
 * "dispaly" broadcast. userTask asks the server for a promotion count and sets flags in HasPromos,
 * which the adapter reads to show a badge on the first two rows. onDestroy undoes the setup: it
 * cancels a pending server registration, unregisters the receiver and GCM, clears session
 * preferences and calls the delete method of six of the models.
 */
package com.evbebex.apps.myportovecchio;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.evbebex.apps.myportovecchio.DataBase.CatalogueModel;
import com.evbebex.apps.myportovecchio.DataBase.FavorisModel;
import com.evbebex.apps.myportovecchio.DataBase.HistoriqueModel;
import com.evbebex.apps.myportovecchio.DataBase.ModelPromo;
import com.evbebex.apps.myportovecchio.DataBase.NewsModel;
import com.evbebex.apps.myportovecchio.DataBase.PreListModel;
import com.evbebex.apps.myportovecchio.DataBase.ProductModel;
import com.evbebex.apps.myportovecchio.Utils.AccountUtils;
import com.evbebex.apps.myportovecchio.Utils.Config;
import com.evbebex.apps.myportovecchio.Utils.ConnectivityUtils;
import com.evbebex.apps.myportovecchio.recent.EventsCategories;
import com.evbebex.apps.myportovecchio.user.CatalogueActivity;
import com.evbebex.apps.myportovecchio.user.NewAutreActivity;
import com.evbebex.apps.myportovecchio.user.PreListesActivity;
import com.evbebex.apps.myportovecchio.user.PromotionActivity;
import com.evbebex.apps.myportovecchio.user.UserInfoActivity;

public class UserMenuActivity extends Activity {
	/**
	 * Its length sets the row count in adapter.getCount, and mStrings and HasPromos are read at
	 * the same position, so all three need at least this many entries.
	 */
	private Integer[] mThumbIds = {
			R.drawable.itembg1, R.drawable.itembg2,
			R.drawable.itembg3,
			R.drawable.itembg4, R.drawable.itembg5,
			R.drawable.itembg6
	};

	/**
	 * Rows 0 and 1 show the promo badge once userTask hears of promotions.
	 */
	private Boolean[] HasPromos = {
			false, false,
			false,
			false,false,
			false
	};

	private ImageButton LogButton;

	private ListView mListView;
	protected adapter mAdapter;

	SharedPreferences mPrefs;

	/**
	 * Each row gets its label, but the label view is then set to GONE, so only the image from
	 * mThumbIds shows.
	 */
	private String[] mStrings = { "Autour de vous", "Bon plans","\u2026v\u00c8nements", "Mes adresses", "Plan & Infos",
			"Les petits plus" };

	// Model
	private CatalogueModel mCatalogueModel;
	private ProductModel mProductModel;
	private ModelPromo mPromoModel;
	private NewsModel mNewsModel;
	private FavorisModel mFavorisModel;
	private HistoriqueModel mHistoriquesModel;
	private PreListModel mPrelistModel;

	/**
	 * Non-null only while a server registration started by Push is running; onPostExecute clears
	 * it, so onDestroy only cancels a task still in flight.
	 */
	private AsyncTask<Void, Void, Void> mRegisterTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usermenu);

		mCatalogueModel = new CatalogueModel(this);
		mProductModel = new ProductModel(this);
		mPromoModel = new ModelPromo(this);
		mNewsModel = new NewsModel(this);
		mFavorisModel = new FavorisModel(this);
		mHistoriquesModel = new HistoriqueModel(this);
		mPrelistModel = new PreListModel(this);
		
		mListView = (ListView) findViewById(R.id.list);
		LogButton = (ImageButton) findViewById(R.id.LogOut);

		LogButton.setOnClickListener(mOnActionBarButtonClickListener);
		
		mAdapter = new adapter(this);
		mListView.setAdapter(mAdapter);

		
		mPrefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);


		Push();

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// The position maps straight to a row: 0 catalogue, 1 promotions, 2 events, 3
				// saved lists, 4 user info, 5 extras.
				switch (position) {
				case 0:
					Intent catalogIntent = new Intent();
					catalogIntent.setClass(UserMenuActivity.this,
							CatalogueActivity.class);
					startActivity(catalogIntent);
					break;

				case 1:
					Intent Promotion = new Intent();
					Promotion.setClass(UserMenuActivity.this,
							PromotionActivity.class);
					startActivity(Promotion);

					break;

				case 2:
					Intent News = new Intent();
					News.setClass(UserMenuActivity.this,
							EventsCategories.class);
					startActivity(News);
					break;

				case 3:
					Intent PreLists = new Intent();
					PreLists.setClass(UserMenuActivity.this,
							PreListesActivity.class);
					startActivity(PreLists);
					break;

				case 4:
					Intent userInfo = new Intent();
					userInfo.setClass(UserMenuActivity.this,
							UserInfoActivity.class);
					startActivity(userInfo);
					break;
					
				case 5:
					Intent Autre = new Intent();
					Autre.setClass(UserMenuActivity.this,
							NewAutreActivity.class);
					startActivity(Autre);
					break;
					
				case 6:
					Intent OtherActivity = new Intent();
					OtherActivity.setClass(UserMenuActivity.this, NewAutreActivity.class);
					startActivity(OtherActivity);
					break;
					
				default:
					break;

				}

			}
		});

		new userTask().execute(Config.IPMO_HASPROMO_URL);
	}

	private View.OnClickListener mOnActionBarButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {

			case R.id.LogOut:

				// Logs out first, then returns to the parent activity that the manifest declares
				// for this one.
				AccountUtils.LogOut(UserMenuActivity.this);
				NavUtils.navigateUpFromSameTask(UserMenuActivity.this);
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		// Cancel AsyncTask
		if (mRegisterTask != null) {
			mRegisterTask.cancel(true);
		}

		try {
			// Unregister Broadcast Receiver
			unregisterReceiver(mHandleMessageReceiver);
			// Unregister GCM
			GCMRegistrar.onDestroy(this);

		} catch (Exception e) {
			// Ignored: the receiver may not be registered
		}

		AccountUtils.setApplicationIsLeaft(this, 1);
		
		// Putting null for a key removes it from the preferences. The company and recipe entries
		// are always cleared; the two user ids stay only when "Remembered" holds a non-empty
		// string.
		SharedPreferences mPrefs = getSharedPreferences("MyPrefsFile",MODE_PRIVATE);
		SharedPreferences.Editor editto = mPrefs.edit();
		editto.putString("CompanyInfos", null);
		editto.putString("RecettesInfos", null);
		if (TextUtils.isEmpty(mPrefs.getString("Remembered", null))) {
			editto.putString("User_Id", null);
			editto.putString("User_Id2", null);
		}

		// commit writes synchronously, so the cleared values are stored before the activity is
		// torn down.
		editto.commit();
		AccountUtils.setApplicationIsLeaft(this, 1);

		// DataBase Deletion
		mCatalogueModel. open();
		mCatalogueModel.deleteData();
		mCatalogueModel. close();

		mProductModel. open();
		mProductModel.deleteData();
		mProductModel. close();

		mPromoModel. open();
		mPromoModel.deleteData();
		mPromoModel. close();

		mNewsModel. open();
		mNewsModel.deleteData();
		mNewsModel. close();

		mFavorisModel. open();
		mFavorisModel.deleteData();
		mFavorisModel. close();

		mHistoriquesModel. open();
		mHistoriquesModel.deleteOrder();
		mHistoriquesModel. close();

		super.onDestroy();
	}


	//************************ Push Notifications *******************************************
	private void Push() {

		// These GCMRegistrar checks throw when the device cannot use GCM or the manifest lacks the
		// required entries, which stops onCreate here.
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);

		// Registered here and unregistered in onDestroy; it fires for broadcasts whose action is
		// "dispaly".
		registerReceiver(mHandleMessageReceiver, new IntentFilter(
				"dispaly"));
		final String regId = GCMRegistrar.getRegistrationId(this);

		// An empty registration id means the device has not yet registered with GCM; register only
		// starts that request and does not wait for the result.
		if (regId.equals("")) {
			// Automatically registers application on startup.
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
		} else {
			// Device is already registered on GCM, check server.
			if (GCMRegistrar.isRegisteredOnServer(this)) {
				// Skips registration.
				Log.v("iPMO", "Already registered with GCM");
			} else {
				// Register with the server off the UI thread;
				// onDestroy() cancels the task.
				final Context context = this;
				mRegisterTask = new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						ServerUtilities.register(context, regId);
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						mRegisterTask = null;
					}

				};
				mRegisterTask.execute(null, null, null);
			}
		}
	}


	/**
	 * GCM Receiver, for receiving GCM push notifications
	 * */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Waking up mobile if it is sleeping
			WakeLocker.acquire(getApplicationContext());
			// The toast only says that a message arrived; nothing in the intent is read.
			Toast.makeText(getApplicationContext(), "New Message: ", Toast.LENGTH_LONG)
							.show();

			// Releasing wake lock
			WakeLocker.release();
		}
	};

	/**
	 * Rows are built from mThumbIds, mStrings and HasPromos by position; getItem and getItemId
	 * both return the position itself.
	 */
	public class adapter extends BaseAdapter {

		private Activity activity;
		private LayoutInflater inflater = null;

		public adapter(Activity a) {
			activity = a;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {

			return mThumbIds.length;
		}

		@Override
		public Object getItem(int position) {

			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View vi = convertView;
			// Recycled row views are reused and only missing ones are inflated; every field is set
			// again below, so a reused row keeps no image or badge from another row.
			if (convertView == null)
				vi = inflater.inflate(R.layout.catalogue_item, null);

			TextView city = (TextView) vi.findViewById(R.id.textView1); 
			ImageView flag = (ImageView) vi.findViewById(R.id.image); 
			

			
			ImageView HasPromo = (ImageView) vi.findViewById(R.id.Haspromo);

			city.setText(mStrings[position]);
			city.setVisibility(View.GONE);
			flag.setImageResource(mThumbIds[position]);
			HasPromo.setTag(position);
			// INVISIBLE rather than GONE keeps the badge's space, so a row has the same layout
			// whether or not it is flagged.
			HasPromo.setVisibility(HasPromos[position] ? View.VISIBLE
					: View.INVISIBLE);

			
			
			return vi;
		}
	}

	private class userTask extends AsyncTask<String, Void, Void> {
		String ServerResponce = null;

		@Override
		protected Void doInBackground(String... params) {
			// Runs on a background thread and writes HasPromos directly; the rows only change once
			// onPostExecute refreshes the adapter.
			ServerResponce = ConnectivityUtils.readFromUrl(
					params[0], null);
			// The body must be a plain integer; anything else is printed and changes nothing. A
			// count above zero, for example "3", marks rows 0 and 1 as having promotions.
			if (ServerResponce.length()>0) {
				try {
					if (Integer.parseInt(ServerResponce)>0) {
						HasPromos[0] = HasPromos[1] = true;	
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Redraws the rows on the UI thread so getView reads any badge flags set in
			// doInBackground.
			mAdapter.notifyDataSetChanged();
		}
	}
}
