/*
 * Shows one product's details from a JSON string passed in the launching Intent's "data" extra.
 * onCreate inflates the layout, sets up the title bar and its home button, looks up the views and
 * builds a non-cancelable progress dialog. It then calls UpDateUI, which parses the JSON and fills
 * the image, title, subtitle, description and price views.
 */
package com.evbebex.apps.myportovecchio.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.evbebex.apps.myportovecchio.R;
import com.evbebex.apps.rsk.widget.TitleBar;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailScanActivity extends Activity {

	private TitleBar mTitleBar;
	private TextView titre,Soustitre,PrixOrig,Description;
	private RelativeLayout QuantityButton;
	private ImageButton AddButton,IncrementButton,DecrementButton;
	private TextView QuantityText;
	private int QuantityProduct = 1;
	private ImageView image;
	private String Product_id,PreList_id;
	private ProgressDialog mProgressDialog;
	private static final int ADD_PRODUCT = 1;
	private static final int UPDATE_PRODUCT = 2;
	private static final int DELETE_PRODUCT = 3;
	private int CaseNumber;
	private static final int REQUEST_CODE = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favoris_details);
		
		mTitleBar = new TitleBar(this);
		mTitleBar.showTitleBar(true);
		mTitleBar.setDefinationText("D\u00e9tails");
		mTitleBar.mBtnHome.setOnClickListener(mOnActionBarButtonClickListener);
		titre = (TextView)findViewById(R.id.titre);
		Soustitre = (TextView)findViewById(R.id.soustitre);
		PrixOrig = (TextView)findViewById(R.id.price_origin);
		Description = (TextView)findViewById(R.id.description);
		image = (ImageView)findViewById(R.id.promotion_image);
		QuantityButton = (RelativeLayout)findViewById(R.id.button);
		AddButton = (ImageButton)findViewById(R.id.addbutton);
		IncrementButton = (ImageButton)findViewById(R.id.IncrementButton);
		DecrementButton = (ImageButton)findViewById(R.id.DecrementButton);
		QuantityText = (TextView)findViewById(R.id.Quanity);
	    mProgressDialog = new ProgressDialog(this);
	    mProgressDialog.setCancelable(false);
	    mProgressDialog.setIndeterminate(true);
	    mProgressDialog.setMessage("Chargement en cours... ");               
	    
		UpDateUI();
	}
	
	private void UpDateUI(){
		 AQuery aq = new AQuery(this);
		 try {
			// A malformed string or a missing key throws JSONException, which is only printed, so
			// views set before the failing key keep their new text and the rest keep the layout's
			// defaults.
			JSONObject mObject = new JSONObject(getIntent().getStringExtra("data"));
			 // AQuery's image(url, memCache, fileCache) loads the picture asynchronously, caching
			 // it both in memory and on file.
			 aq.id(R.id.promotion_image).image(mObject.getString("image"), true, true);
			 titre.setText(mObject.getString("titre"));
			 Soustitre.setText(mObject.getString("sous_titre"));
			 Description.setText(mObject.getString("description"));
			 // The price is shown as received, with only the euro sign appended, so "12.5"
			 // displays as "12.5€" with no rounding or padding.
			 PrixOrig.setText(mObject.getString("prix_promotion")+"\u20ac");
			} catch (JSONException e) {
				e.printStackTrace();
			}
	}
	
	public void back(View v)
	{
		finish();
	}
	

	private View.OnClickListener mOnActionBarButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			
			case R.id.Home:
	        	
				// Home finishes this screen and returns to the parent activity declared for it,
				// within the same task.
				NavUtils.navigateUpFromSameTask(DetailScanActivity.this);
	            break;
			
			default: break;
			}
		}
	};

}
