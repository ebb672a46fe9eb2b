/*
 * Loads the list of event categories from Config.IPMO_EVENTS_URL and shows each one as "name
 * (count)". onCreate attaches an adapter to mArrayList and starts EventTask, which downloads and
 * parses the JSON off the main thread behind a progress dialog. On success the rows are added to
 * mArrayList and the list is refreshed. A failed parse shows a toast instead. Tapping a row opens
 * EventsList with that category's id and title.
 */
package com.evbebex.apps.myportovecchio.recent;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evbebex.apps.myportovecchio.R;
import com.evbebex.apps.myportovecchio.Utils.Config;
import com.evbebex.apps.myportovecchio.Utils.ConnectivityUtils;
import com.evbebex.apps.rsk.widget.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsCategories extends Activity {
	private CategoriesAdapter mCategoriesAdapter;
	/**
	 * Written by EventTask's background thread.
	 */
	private String ServerResponce;
	private boolean mErreur;
	private ListView mListView;
	private TitleBar mTitleBar;
	private ProgressDialog mProgressDialog;
	private ArrayList<HashMap<String, String>> mArrayList = new ArrayList<HashMap<String, String>>();
	/**
	 * A new map is built for each JSON element, so the rows in the list never share one instance.
	 */
	private HashMap<String, String> map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_visitor_promo);
		mTitleBar = new TitleBar(this);
		mTitleBar.showTitleBar(true);
		mTitleBar.setDefinationText("Événements");
		mTitleBar.mBtnHome.setOnClickListener(mOnActionBarButtonClickListener);
		mProgressDialog = new ProgressDialog(this);
		// The dialog cannot be cancelled; it stays until onPostExecute dismisses it.
		mProgressDialog.setCancelable(false);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage("Veuillez patienter s'il vous plait ");
		mListView = (ListView) findViewById(R.id.list);
		// The adapter wraps mArrayList, which EventTask fills on the main thread before
		// notifyDataSetChanged.
		mCategoriesAdapter = new CategoriesAdapter(this, mArrayList);
		mListView.setAdapter(mCategoriesAdapter);
		// Started once per onCreate; the list stays empty until the task has finished.
		new EventTask().execute(Config.IPMO_EVENTS_URL);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position indexes mArrayList directly, because the adapter shows that same
				// list in the same order.
				String CategoryId = mArrayList.get(position).get("id");
				Intent intent = new Intent();
				intent.putExtra("id", CategoryId);   
				// The title repeats the row's label, e.g. name "Concerts" with count "4" gives
				// "Concerts (4)".
				intent.putExtra("title",String.format("%s (%s)", mArrayList
								.get(position).get("name"), mArrayList.get(position).get("count")));
				intent.setClass(EventsCategories.this,EventsList.class);
				startActivity(intent);

			}

		});

	}

	public void back(View v) {
		finish();
	}
	
	private View.OnClickListener mOnActionBarButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.Home:
				 NavUtils.navigateUpFromSameTask(EventsCategories.this); 
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Keeps its rows in mRows until onPostExecute, so mArrayList is changed only on the main
	 * thread.
	 */
	private class EventTask extends AsyncTask<String, Void, Void> {
		private ArrayList<HashMap<String, String>> mRows = new ArrayList<HashMap<String, String>>();

		@Override
		protected void onPreExecute() {
			mProgressDialog.show();
		}

		@Override
		protected Void doInBackground(String... params) {

			// The response must be a top-level JSON array.
			ServerResponce = ConnectivityUtils.readFromUrl(params[0], null);
			Log.v("Inscription data", ServerResponce);

			try {
				JSONArray CategoryArray = new JSONArray(ServerResponce);
				for (int i = 0; i < CategoryArray.length(); i++) {
					// Every element needs "nom", "count" and "id"; one missing key throws, and
					// then none of the parsed rows are shown.
					JSONObject CategoryObject = CategoryArray.getJSONObject(i);
					map = new HashMap<String, String>();
					map.put("name", CategoryObject.getString("nom"));
					map.put("count", CategoryObject.getString("count"));
					map.put("id", CategoryObject.getString("id"));

					// Entries are collected in the background and handed to the adapter's list in
					// onPostExecute.
					mRows.add(map);
				}

				return null;
			} catch (JSONException e) {
				// Only a parse failure sets this flag. A toast is shown instead of the list.
				mErreur = true;
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the main thread after doInBackground, so the list can be changed and
			// refreshed here.
			mProgressDialog.dismiss();
			if (mErreur) {
				Toast.makeText(EventsCategories.this,
						"Problème de connexion au serveur", Toast.LENGTH_SHORT)
						.show();

			} else {
				mArrayList.addAll(mRows);
				mCategoriesAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Holds the same list object the activity fills, so added rows appear after
	 * notifyDataSetChanged.
	 */
	public class CategoriesAdapter extends BaseAdapter {
		private Activity activity;
		private ArrayList<HashMap<String, String>> data;
		private LayoutInflater inflater = null;

		public CategoriesAdapter(Activity context,
				ArrayList<HashMap<String, String>> items) {
			activity = context;
			data = items;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the row map; callers read the rows from
			// mArrayList instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Reuses a recycled row view when one is given and inflates list_group only when there
			// is none.
			if (convertView == null)
				convertView = inflater.inflate(R.layout.list_group, null);
			TextView lblListHeader = (TextView) convertView
					.findViewById(R.id.lblListHeader);
			lblListHeader.setText(String.format("%s (%s)", data
					.get(position).get("name"), data.get(position).get("count")));

			return convertView;
		}
	}

}
