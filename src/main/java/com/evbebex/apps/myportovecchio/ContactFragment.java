/*
 * Displays four contact fields from a JSON string passed in the fragment arguments under
 * "responce". newInstance stores the string, onCreate copies it to _Data, and onCreateView parses
 * it into the address, phone, email and website views.
 */
package com.evbebex.apps.myportovecchio;

import org.json.JSONException;
import org.json.JSONObject;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows the contact fields of the company object that InfoActivity and UserInfoActivity read from
 * ws_info.
 */
public class ContactFragment extends Fragment {
	String _Data;

	/**
	 * This is an instance method, so the caller needs a ContactFragment to call it on; it returns
	 * a new fragment, not this one.
	 */
	public ContactFragment newInstance(String Data) {
		ContactFragment f = new ContactFragment();
		Bundle args = new Bundle();
		args.putString("responce", Data);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_Data = getArguments().getString("responce");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		ViewGroup root = (ViewGroup) inflater.inflate(
				R.layout.contact_fragment, null);

		TextView Adresse = (TextView) root.findViewById(R.id.adresse);
		TextView Phone = (TextView) root.findViewById(R.id.phone);
		TextView Email = (TextView) root.findViewById(R.id.email);
		TextView Website = (TextView) root.findViewById(R.id.website);

		// A parse failure or a missing key is only logged. Fields set before the failure keep
		// their text, and the rest keep the layout's text.
		try {
			JSONObject mObject = new JSONObject(_Data);
			Adresse.setText(mObject.getString("adresse"));
			Phone.setText(mObject.getString("phone"));
			Email.setText(mObject.getString("email"));
			Website.setText(mObject.getString("website"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return root;
	}
}
