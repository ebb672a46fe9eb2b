/*
 * Binds a list of item maps to rows that show each map's "title" and a checkbox. Every tap on a
 * checkbox is written back into that item's map under "checked", so the list passed in holds the
 * selection.
 */
package com.evbebex.apps.myportovecchio.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evbebex.apps.myportovecchio.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AlertAdapter extends BaseAdapter {
    private Activity activity;
	private ArrayList<HashMap<String, Object>> data;
    private LayoutInflater inflater=null;
    HashMap<String, Object> BO=new HashMap<String, Object>();
    public AlertAdapter(Activity context,ArrayList<HashMap<String, Object>> items) {
        activity = context;
        data=items;
        inflater = (LayoutInflater)activity.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
    	BO=data.get(position);
        View vi = convertView;
        if (convertView == null) vi = inflater.inflate(R.layout.alert_item, null);
        TextView titre=(TextView) vi.findViewById(R.id.textView1);
        final CheckBox mCheckBox=(CheckBox) vi.findViewById(R.id.image);
        titre.setText((String) BO.get("title"));
        // The row position travels in the tag, so the listener fetches the right map even after
        // this row view is recycled for another position.
        mCheckBox.setTag(position);
        mCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, Object> BO=data.get((Integer) v.getTag());
				if(((CheckBox) v).isChecked()){
					BO.put("checked",true);
				}
				else{
					BO.put("checked",false);
				}
			}
		});
        // setChecked does not fire the click listener, so restoring the saved state writes nothing
        // back. Every item must hold a Boolean "checked", because a missing key fails the
        // unboxing.
        mCheckBox.setChecked((Boolean)BO.get("checked"));
        return vi;
    }
}
