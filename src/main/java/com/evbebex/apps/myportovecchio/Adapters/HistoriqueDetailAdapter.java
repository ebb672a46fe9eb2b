/*
 * Lists the lines of one past entry, one row per map in the given list, showing the name, the
 * quantity and the unit price including tax followed by a euro sign. It only reads the maps and
 * keeps no selection state.
 */
package com.evbebex.apps.myportovecchio.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evbebex.apps.myportovecchio.R;

import java.util.ArrayList;
import java.util.HashMap;

public class HistoriqueDetailAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private Activity activity;

	HashMap<String, Object> BO = new HashMap<String, Object>();
	private ArrayList<HashMap<String, Object>> data;

	public HistoriqueDetailAdapter(Activity activity,
			ArrayList<HashMap<String, Object>> data) {

		this.activity = activity;
		this.data = data;
		inflater = (LayoutInflater) this.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return data.size();
	}

	/**
	 * Returns the position, not the row map.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// The values are cast straight to String, so each map must hold Strings under these three
		// keys; a missing price still shows, as "null€".
		BO = data.get(position);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.historique_detail_item,
					null);
		}
		TextView Quantity = (TextView) convertView
				.findViewById(R.id.number);
		TextView titre = (TextView) convertView.findViewById(R.id.order_titre);
		TextView Price = (TextView) convertView.findViewById(R.id.price);

		titre.setText((String) BO.get("name"));
		Quantity.setText((String) BO.get("product_quantity"));
		Price.setText((String) BO.get("unit_price_tax_incl") + "€");

		return convertView;
	}
}
