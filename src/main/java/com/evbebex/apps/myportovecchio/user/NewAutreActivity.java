/*
 * Shows a two-level list of categories and their entries, built from a JSON array that is cached
 * in shared preferences under RecettesInfos and downloaded when that cache is empty. Parsing fills
 * three shared structures: listDataHeader with the names of entries whose id_parent is "11", list
 * with their ids at the same indices, and listDataChild mapping each header name to the entries
 * whose id_parent is that header's id. ListAdapter renders these, and the click listeners read
 * them by group and child position to open MyRecetteActivity; the fixed header row opens
 * MeteoView. The cached and downloaded paths parse the same way, but only the download runs off
 * the main thread behind a progress dialog.
 */
package com.evbebex.apps.myportovecchio.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evbebex.apps.myportovecchio.R;
import com.evbebex.apps.myportovecchio.Utils.Config;
import com.evbebex.apps.myportovecchio.Utils.ConnectivityUtils;
import com.evbebex.apps.myportovecchio.recent.MeteoView;
import com.evbebex.apps.myportovecchio.recent.MyRecetteActivity;
import com.evbebex.apps.rsk.widget.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewAutreActivity extends Activity {

	private TitleBar mTitleBar;

	private View HeaderView;

	private ExpandableListView expListView; // / Expandable Listview
	private SharedPreferences mPrefs;
	private ProgressDialog mProgressDialog;
	/**
	 * Raw JSON text, from either the cache or the last download; ConstarctChild parses it again by
	 * itself.
	 */
	private String ServerResponce;

	/**
	 * Children per header, keyed by header name, so two headers with the same name share one key
	 * and the later list replaces the earlier.
	 */
	HashMap<String, List<HashMap<String, String>>> listDataChild;
	/**
	 * listDataHeader and list are parallel: index i holds the name and the id of the same
	 * top-level entry.
	 */
	List<String> listDataHeader, list; // List Headers
	private ListAdapter adapter;

	/*
	 * Actionbar buttons click listener
	 */
	private View.OnClickListener mOnActionBarButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.Home:
				NavUtils.navigateUpFromSameTask(NewAutreActivity.this);
				break;

			default:
				break;
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_autres);
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage("Chargement en cours...");
		mPrefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		mTitleBar = new TitleBar(this);
		mTitleBar.showTitleBar(true);
		mTitleBar.showDefinitionBar(true);
		mTitleBar.showHomeButton(true);
		mTitleBar.setDefinationText("Les petits plus");
		mTitleBar.mBtnHome.setOnClickListener(mOnActionBarButtonClickListener);

		expListView = (ExpandableListView) findViewById(R.id.list);

		LayoutInflater Inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		HeaderView = Inflater
				.inflate(R.layout.autre_header, null, false);

		// The header row is added before any adapter is set; it sits above the groups and has its
		// own click handler below.
		expListView.addHeaderView(HeaderView);

		// preparing list data
		if (TextUtils.isEmpty(mPrefs.getString("RecettesInfos", null))) {

			new LoadTask().execute(Config.IPMO_RECETTES_URL);

		} else {
			listDataHeader = new ArrayList<String>();
			list = new ArrayList<String>();
			listDataChild = new HashMap<String, List<HashMap<String, String>>>();
			ServerResponce = mPrefs.getString("RecettesInfos", null);
			try {
				JSONArray CatalogueArray = new JSONArray(ServerResponce);
				for (int i = 0; i < CatalogueArray.length(); i++) {
					JSONObject CatalogueObject = CatalogueArray
							.getJSONObject(i);
					String id = CatalogueObject.getString("id_parent");
					// Only entries whose id_parent is "11" become groups; every entry is checked
					// again later by ConstarctChild as a possible child.
					if (id.equals("11")) {
						listDataHeader.add(CatalogueObject.getString("name"));
						list.add(CatalogueObject.getString("id"));
					}

				}
				ConstarctChild();

			} catch (JSONException e) {
				e.printStackTrace();
			}
			// the cached data may not parse, in which case no adapter exists
			if (adapter != null) {
				expListView.setAdapter(adapter);
				int count = adapter.getGroupCount();
				// Counting from 1 and collapsing i - 1 closes groups 0 through count - 1, so every
				// category starts collapsed.
				for (int i = 1; i <= count; i++)
					expListView.collapseGroup(i - 1);
			}
		}

		HeaderView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent0 = new Intent();
				intent0.setClass(NewAutreActivity.this, MeteoView.class);
				startActivity(intent0);

			}

		});

		// Listview Child Click Listener //
		expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

				// Child data is found by mapping the group index to its header name and then
				// taking the child index, the same order ListAdapter uses to draw children.
				Intent intent0 = new Intent();
				intent0.setClass(NewAutreActivity.this, MyRecetteActivity.class);
				intent0.putExtra("name",
						listDataChild.get(listDataHeader.get(groupPosition))
								.get(childPosition).get("name"));
				intent0.putExtra("id",
						listDataChild.get(listDataHeader.get(groupPosition))
								.get(childPosition).get("id"));
				startActivity(intent0);

				return false;
			}

		});

		// Listview Group Click Listener //
		expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {

				// A group with no children has nothing to expand, so it opens MyRecetteActivity
				// with the group's own id and name and returns true to consume the click; groups
				// with children return false and expand normally.
				if (listDataChild.get(listDataHeader.get(groupPosition)).size() == 0) {
					Intent intent0 = new Intent();
					intent0.setClass(NewAutreActivity.this,MyRecetteActivity.class);
					intent0.putExtra("id", list.get(groupPosition));
					intent0.putExtra("name", listDataHeader.get(groupPosition));
					startActivity(intent0);
					return true;
				}
				return false;
			}
		});

	}

	/**
	 * For each header, scans the whole array for entries whose id_parent equals that header's id
	 * and stores each one as a map with name and id, then builds the adapter. For example, an
	 * entry with id "25" and id_parent "11" is a header, and an entry with id_parent "25" becomes
	 * its child. With H headers and N entries this makes H × N comparisons. A JSONException skips
	 * the adapter creation, and both callers check for that before binding.
	 */
	private void ConstarctChild() {

		try {
			int i;
			JSONArray CatalogueArray = new JSONArray(ServerResponce);
			String Id = null;

			for (i = 0; i < listDataHeader.size(); i++) {

				List<HashMap<String, String>> List1 = new ArrayList<HashMap<String, String>>();

				Id = list.get(i);
				Log.v("jsonObject", Id);
				for (int j = 0; j < CatalogueArray.length(); j++) {

					JSONObject CatalogueObject = CatalogueArray.getJSONObject(j);
					String s = CatalogueObject.getString("id_parent");

					if (s.equals(Id)) {

						HashMap<String, String> map = new HashMap<String, String>();

						map.put("name", CatalogueObject.getString("name"));
						map.put("id", CatalogueObject.getString("id"));

						List1.add(map);

					}

				}
				listDataChild.put(listDataHeader.get(i), List1);

			}
			adapter = new ListAdapter(NewAutreActivity.this,
					listDataHeader, listDataChild);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/** On back */
	public void back(View v) {

		finish();

	}

	public class ListAdapter extends BaseExpandableListAdapter {

		private Context _context;
		private List<String> _listDataHeader; // header titles
		// child data keyed by header title
		private HashMap<String, List<HashMap<String, String>>> _listDataChild;
		/**
		 * Holder for the child map being drawn; getChildView overwrites it on every call.
		 */
		HashMap<String, String> BO = new HashMap<String, String>();

		public ListAdapter(Context context, List<String> listDataHeader,
				HashMap<String, List<HashMap<String, String>>> listChildData) {
			this._context = context;
			this._listDataHeader = listDataHeader;
			this._listDataChild = listChildData;

		}

		@Override
		public Object getChild(int groupPosition, int childPosititon) {
			return this._listDataChild.get(this._listDataHeader.get(
					groupPosition)).get(childPosititon);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			// Each child is a map with name and id keys, as built by ConstarctChild.
			BO = (HashMap<String, String>) getChild(groupPosition, childPosition);

			if (convertView == null) {
				LayoutInflater infalInflater = (LayoutInflater) this._context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = infalInflater.inflate(R.layout.wishlist_item,
						null);
			}

			TextView name = (TextView) convertView
					.findViewById(R.id.textView1);

			CheckBox mCheckBox = (CheckBox) convertView
					.findViewById(R.id.image);

			ImageButton DeleteButton = (ImageButton) convertView
					.findViewById(R.id.DeleteButton);

			name.setText(BO.get("name"));
			// INVISIBLE keeps the checkbox's space in the shared wishlist_item layout, while GONE
			// removes the delete button's space entirely.
			mCheckBox.setVisibility(View.INVISIBLE);
			DeleteButton.setVisibility(View.GONE);

			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Counts by header name, so the child map needs a list, possibly empty, for every
			// header; ConstarctChild puts one in for each.
			return this._listDataChild.get(this._listDataHeader.get(
					groupPosition)).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return this._listDataHeader.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return this._listDataHeader.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			String headerTitle = (String) getGroup(groupPosition);
			if (convertView == null) {
				LayoutInflater infalInflater = (LayoutInflater) this._context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = infalInflater.inflate(R.layout.item, null);
			}

			TextView lblListHeader = (TextView) convertView
					.findViewById(R.id.textView1);
			lblListHeader.setText(headerTitle);

			ImageView image = (ImageView) convertView.findViewById(R.id.image);

			// Every group gets the same icon whatever its category.
			image.setImageResource(R.drawable.alert_logo);
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	/**
	 * Downloads and parses in the background, then binds the result on the main thread in
	 * onPostExecute.
	 */
	private class LoadTask extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			mProgressDialog.show();
		}

		@Override
		protected Void doInBackground(String... params) {

			// Fresh collections replace any earlier ones before parsing, so nothing from a
			// previous load carries over.
			listDataHeader = new ArrayList<String>();
			list = new ArrayList<String>();
			listDataChild = new HashMap<String, List<HashMap<String, String>>>();

			ServerResponce = ConnectivityUtils.readFromUrl(params[0], null);
			// The response is cached before it is parsed, so the next launch takes the cached
			// branch in onCreate even if this parse fails.
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString("RecettesInfos", ServerResponce);
			editor.commit();
			Log.v("Recettes data", ServerResponce);
			try {
				JSONArray CatalogueArray = new JSONArray(ServerResponce);
				for (int i = 0; i < CatalogueArray.length(); i++) {
					JSONObject CatalogueObject = CatalogueArray
							.getJSONObject(i);
					String id = CatalogueObject.getString("id_parent");
					if (id.equals("11")) {
						listDataHeader.add(CatalogueObject.getString("name"));
						list.add(CatalogueObject.getString("id"));
					}

				}
				ConstarctChild();

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			// adapter is still null when parsing failed, and in that case a toast is shown instead
			// of a list.
			if (adapter != null) {
				expListView.setAdapter(adapter);
				int count = adapter.getGroupCount();
				for (int i = 1; i <= count; i++)
					expListView.collapseGroup(i - 1); // collapse all categories
			} else
				Toast.makeText(NewAutreActivity.this,
						"Probl?me de connexion au serveur", Toast.LENGTH_SHORT)
						.show();
		}
	}
}
