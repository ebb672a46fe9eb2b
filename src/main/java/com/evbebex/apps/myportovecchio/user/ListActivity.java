/*
 * Shows a fixed menu of four rows, each an icon and a label, and opens a different screen for the
 * tapped row. onCreate sets up the title bar, binds the inner adapter to the list and maps click
 * positions 0 to 3 onto activities. The adapter reads labels and icons from two parallel arrays by
 * that same position, so the arrays, getCount and the click switch must keep the same length and
 * order.
 */
package com.evbebex.apps.myportovecchio.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evbebex.apps.myportovecchio.R;
import com.evbebex.apps.rsk.widget.TitleBar;

public class ListActivity extends Activity {
	
	private ListView mListView;
	private TitleBar mTitleBar;
	protected adapter mAdapter;
	/**
	 * Only the title bar's home button is given this listener; it navigates up to the parent
	 * activity declared for this screen instead of simply finishing.
	 */
	private View.OnClickListener mOnActionBarButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.Home:
				NavUtils.navigateUpFromSameTask(ListActivity.this);
				break;

			default:
				break;
			}

		}

	};
	/**
	 * Icon for each row, indexed by list position; index i must pair with label i in mStrings and
	 * with case i in the click switch below.
	 */
	private Integer[] mThumbIds = { R.drawable.favoris_logo,
			R.drawable.prelist_logo, R.drawable.prelist_add_logo,
			R.drawable.historique_logo, };
	private String[] mStrings = { "favoris", "pré-listes", "nouvelle pré-liste",
			"historique" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		mListView=(ListView)findViewById(R.id.list);
		mTitleBar = new TitleBar(this);
		mTitleBar.showTitleBar(true);
		mTitleBar.showDefinitionBar(true);
		mTitleBar.showHomeButton(true);
		mTitleBar.setDefinationText("Listes");
		mTitleBar.mBtnHome.setOnClickListener(mOnActionBarButtonClickListener);
		mAdapter = new adapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Position is the row index from the adapter, so position 2, the third label,
				// opens AddWishListActivity; any other position does nothing.
				switch (position) {
				case 0:
					Intent intent0=new Intent();
					intent0.setClass(ListActivity.this,FavorisActivity.class);
					startActivity(intent0);
					break;
				case 1:
					Intent intent1=new Intent();
					intent1.setClass(ListActivity.this,PreListesActivity.class);
					startActivity(intent1);
					break;
				case 2:
					Intent intent2=new Intent();
					intent2.setClass(ListActivity.this,AddWishListActivity.class);
					startActivity(intent2);
					break;
				case 3:
					Intent intent3=new Intent();
					intent3.setClass(ListActivity.this,HistoriqueActivity.class);
					startActivity(intent3);
					break;
				default:
					break;
				}
				
			}
			
		});

	}

	/** On back */
	public void back(View v) {

		finish();

	}

	/**
	 * Fixed-size adapter: both the item and the id are just the position, and each row is filled
	 * from mStrings and mThumbIds at that index.
	 */
	public class adapter extends BaseAdapter {

		private Activity activity;
		private LayoutInflater inflater = null;

		
		public adapter(Activity a) {
			activity = a;
			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {

			// Hard-coded to the four entries in mStrings and mThumbIds; a larger value would index
			// past those arrays in getView.
			return 4;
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
			// A recycled row is reused when the list supplies one, and main_item is inflated only
			// for new rows; both views are refilled below, so no stale text or icon remains.
			if (convertView == null)
				vi = inflater.inflate(R.layout.main_item, null);
			

			TextView city = (TextView) vi.findViewById(R.id.textView1);
			ImageView flag = (ImageView) vi.findViewById(R.id.image);
			

			city.setText(mStrings[position]);
			flag.setImageResource(mThumbIds[position]);
			return vi;

		}

	}

}
