/*
 * Shows past entries, one row per map in the given list: title, update date, total price with a
 * euro sign, and a checkbox. Tapping the box writes true or false under "checked" in that row's
 * map, so the caller reads the selection from its own list, and each redraw restores the box from
 * that key.
 */
package com.evbebex.apps.myportovecchio.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evbebex.apps.myportovecchio.R;

import java.util.ArrayList;
import java.util.HashMap;

public class HistoriqueAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private Activity activity;
	
	
	/**
	 * Holds the map of the row drawn last; getView overwrites it on every call.
	 */
	HashMap<String, Object> BO = new HashMap<String, Object>();
	private ArrayList<HashMap<String, Object>> data;
	
	public HistoriqueAdapter(Activity activity, ArrayList<HashMap<String, Object>> data) {
		
		this.activity = activity;
		this.data = data;
		inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

		BO = data.get(position);
		if (convertView == null)
			convertView = inflater.inflate(R.layout.historique_item, null);

		TextView Soustitre = (TextView) convertView.findViewById(R.id.textView2);
		TextView titre = (TextView) convertView.findViewById(R.id.textView1);
		TextView price = (TextView) convertView.findViewById(R.id.textprice);
		
		final CheckBox mCheckBox = (CheckBox) convertView.findViewById(R.id.image);
		
		titre.setText((String) BO.get("title"));
		Soustitre.setText((String) BO.get("date_upd"));
		price.setText((String) BO.get("prix_total") + "€");
		
		// Recycled rows reuse the box for other positions, so the listener reads this tag at click
		// time to find the current map.
		mCheckBox.setTag(position);
		mCheckBox.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HashMap<String, Object> BO = data.get((Integer) v.getTag());
				if (((CheckBox) v).isChecked()) {
					
					BO.put("checked", true);
				}
				else {
					BO.put("checked", false);
				}
				
			}
		});
		// setChecked fires no OnClickListener, so restoring the state writes nothing back; each
		// map needs a Boolean under "checked", or the unboxing fails.
		mCheckBox.setChecked((Boolean)BO.get("checked"));
        return convertView;
	}
}
