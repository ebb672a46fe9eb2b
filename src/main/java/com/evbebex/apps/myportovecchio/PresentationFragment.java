/*
 * Shows a title, a subtitle, presentation text and an image, all taken from a JSON string passed
 * through fragment arguments under the key "responce".
 */
package com.evbebex.apps.myportovecchio;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidquery.AQuery;

import org.json.JSONException;
import org.json.JSONObject;

public class PresentationFragment extends Fragment {
	String _Data;
	/**
	 * Ignores its own instance and returns a new fragment. Keeping the text in arguments lets it
	 * survive fragment recreation, which a constructor parameter would not.
	 */
	public PresentationFragment newInstance(String Data) {
		PresentationFragment f = new PresentationFragment();
		Bundle args = new Bundle();
		args.putString("responce", Data);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		_Data =  getArguments().getString("responce");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		ViewGroup root = (ViewGroup) inflater.inflate(
				R.layout.presentation_fragment, null);	
		
		AQuery aq = new AQuery(root);

	    TextView Titre = (TextView) root.findViewById(R.id.titre);
	    
	    
	    TextView SousTitre = (TextView) root.findViewById(R.id.soustitre);
	    TextView Presentation = (TextView) root.findViewById(R.id.presentation);
		
		
		// If the JSON does not parse or a key is missing, the exception is logged and the views
		// keep their layout defaults. Keys are read in order, so when "presentation" is missing,
		// the title and subtitle are already filled.
		try {
			JSONObject mObject = new JSONObject(_Data);
			if(mObject != null){
				Titre.setText(mObject.getString("titre"));
				SousTitre.setText(mObject.getString("soustitre"));
				Presentation.setText(mObject.getString("presentation"));	
				// The two true flags ask AQuery to cache the downloaded image in memory and in its
				// file cache.
				aq.id(R.id.company_image).image(mObject.getString("img"), true, true);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return root;

	}

	
}
