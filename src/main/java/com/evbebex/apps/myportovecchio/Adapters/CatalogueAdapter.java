/*
 * Feeds an expandable list of catalogue categories and their items. Group headers are
 * comma-separated strings that are split into a title and a sale flag. Children are string maps,
 * looked up through the exact header string they belong to. Both groups and children are drawn by
 * bind, which reuses or inflates the row layout and then sets the text, an optional logo and the
 * promo marker.
 */
package com.evbebex.apps.myportovecchio.Adapters;

import java.util.HashMap;
import java.util.List;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbebex.apps.myportovecchio.R;

/**
 * CatalogueActivity's groups ("titre,hasSold") and their children ({titre, id, hasSold}), the
 * children keyed by the group's header string. A category with sales shows the promo marker.
 */
public class CatalogueAdapter extends BaseExpandableListAdapter {

	private Context _context;
	private List<String> _listDataHeader; // header titles
	// child data keyed by header title
	private HashMap<String, List<HashMap<String, String>>> _listDataChild;

	/**
	 * The child map needs an entry for each header string, since getChild and getChildrenCount
	 * look it up by the exact header text and call methods on the result.
	 */
	public CatalogueAdapter(Context context, List<String> listDataHeader,
			HashMap<String, List<HashMap<String, String>>> listChildData) {
		this._context = context;
		this._listDataHeader = listDataHeader;
		this._listDataChild = listChildData;
	}

	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		return this._listDataChild.get(this._listDataHeader.get(groupPosition))
				.get(childPosititon);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions within the group, so they no longer match an item once the data
		// changes; hasStableIds returns false to match.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		@SuppressWarnings("unchecked")
		HashMap<String, String> BO = (HashMap<String, String>) getChild(groupPosition, childPosition);
		// Children are indented by three leading spaces and pass 0 for the image, so no logo
		// shows, unlike groups.
		return bind(convertView, "   " + BO.get("titre"), 0, BO.get("hasSold"));
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return this._listDataChild.get(this._listDataHeader.get(groupPosition))
				.size();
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
		// For example, "Vins,3" gives the title "Vins" and the flag "3", which shows the marker. A
		// header with no comma, such as "Vins", falls back to the flag "0".
		String[] header = ((String) getGroup(groupPosition)).split(",");
		return bind(convertView, header[0], R.drawable.catalogue_logo,
				header.length > 1 ? header[1] : "0");
	}

	/**
	 * Each view field is set on every call, including clearing the image and hiding the marker,
	 * because a recycled convertView still carries the previous row's state.
	 */
	private View bind(View convertView, String titre, int image, String hasSold) {
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this._context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.main_item, null);
		}
		((TextView) convertView.findViewById(R.id.textView1)).setText(titre);
		((ImageView) convertView.findViewById(R.id.image)).setImageDrawable(
				image == 0 ? null : _context.getResources().getDrawable(image));
		// A null, empty or "0" flag hides the marker; any other value, such as "2", shows it.
		boolean sold = !TextUtils.isEmpty(hasSold) && !hasSold.equals("0");
		// INVISIBLE rather than GONE keeps the marker's space in the row.
		convertView.findViewById(R.id.Haspromo).setVisibility(sold ? View.VISIBLE : View.INVISIBLE);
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
