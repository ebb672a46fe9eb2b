/*
 * Shows the visitor home menu as a four-row list with a text footer. Tapping a row opens the
 * catalogue, promotions, contact or sign-up screen, and a background request may turn on promotion
 * badges for the first two rows. Rows come from three parallel arrays read by the inner adapter,
 * and the home button in the title bar closes the screen.
 */
package com.evbebex.apps.myportovecchio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evbebex.apps.myportovecchio.Utils.Config;
import com.evbebex.apps.myportovecchio.Utils.ConnectivityUtils;
import com.evbebex.apps.myportovecchio.user.CatalogueActivity;
import com.evbebex.apps.rsk.widget.TitleBar;

public class VisitorActivity extends Activity {
	private ListView mListView;
	private TitleBar mTitleBar;
	protected adapter mAdapter;
	private View footerView;
	   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		mListView = (ListView) findViewById(R.id.list);
		
		mTitleBar = new TitleBar(this);
		mTitleBar.showTitleBar(true);
		mTitleBar.showDefinitionBar(false);
		// The listener is an instance field, initialised when the activity is constructed, so it
		// already exists when onCreate runs.
		mTitleBar.mBtnHome.setOnClickListener(mOnActionBarButtonClickListener);
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		footerView = inflater.inflate(R.layout.footer, null,false);
		TextView footertext=(TextView)footerView.findViewById(R.id.footer_text);
		footertext.setText("Bienvenue à iPlaceMyOrder, Faites un tour et inscrivez-vous d?s maintenant, vous serez contacté par un de nos Commerciaux afin d’activer votre compte client");
		// The footer is added before setAdapter, which older Android releases require. It takes
		// list position 4, which no case below handles, so tapping it does nothing.
		mListView.addFooterView(footerView);	
		mAdapter=new adapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					// Positions follow the order of mStrings: 0 Catalogue, 1 Promotions, 2 Contact
					// (InfoActivity), 3 Inscription.
					switch (position) {
					case 0:
						Intent intent = new Intent();	
						intent.setClass(VisitorActivity.this, CatalogueActivity.class);
						startActivity(intent);
						break;
						
					case 1:
						Intent intent2 = new Intent();
						intent2.setClass(VisitorActivity.this, VPromoActivity.class);
						startActivity(intent2);
					break;
					
					case 2:
						Intent intent3 = new Intent();
						intent3.setClass(VisitorActivity.this, InfoActivity.class);
						startActivity(intent3);
						
					break;
					case 3:
						Intent intent4 = new Intent();
						intent4.setClass(VisitorActivity.this, InscriptionActivity.class);
						startActivity(intent4);
						break;
					}
			}
		});
		// Asks the server whether promotions exist. The answer can only turn the badges on, for the
		// first two rows.
		new userTask().execute(Config.IPMO_HASPROMO_URL);
	}
	
	   /**
	    * Adapter for the visitor menu list
	    * */
	   public class adapter extends BaseAdapter {

	       private Activity activity;
	       private LayoutInflater inflater = null;

	       public adapter(Activity context) {
	           activity = context;
	           inflater = (LayoutInflater) activity
	                   .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	       }

	       public int getCount() {
	           // The row count comes from mStrings, so mThumbIds and HasPromos must have at least
	           // as many entries.
	           return mStrings.length;
	       }

	       public Object getItem(int position) {
	           return position;
	       }

	       public long getItemId(int position) {
	           return position;
	       }

	       public View getView(int position, View convertView, ViewGroup parent) {
	           View vi = convertView;

	           if (convertView == null) vi = inflater.inflate(R.layout.main_item, null);
	           TextView city = (TextView) vi.findViewById(R.id.textView1);
	           ImageView flag = (ImageView) vi.findViewById(R.id.image);
	           ImageView HasPromo=(ImageView)vi.findViewById(R.id.Haspromo);
	           city.setText(mStrings[position]);
	           flag.setImageResource(mThumbIds[position]);
	           // The badge is only made visible here and never hidden again. notifyDataSetChanged
	           // after the task rebinds the rows, so a flag set in the background shows up.
	           if(HasPromos[position]==1){
	        	   HasPromo.setVisibility(View.VISIBLE);
	           }
	           return vi;
	       }
	   }
	   private Integer[] mThumbIds = {
	           R.drawable.catalogue_logo,
	           R.drawable.promotions_logo,
	           R.drawable.infos_logo, 
	           R.drawable.inscription_logo,
	   }; 
	   
	   private Integer[] HasPromos ={
			   0,0,0,0
	   };
	   
	   private String[] mStrings = {
	           "Catalogue",
	           "Promotions",
	           "Contact",
	           "Inscription",
	   };

		
		/**
		 * The server response must be a plain integer string. An empty or non-numeric body leaves
		 * HasPromos untouched, and a positive value marks rows 0 and 1.
		 */
		private class userTask extends AsyncTask<String, Void, Void>{

			@Override
			protected Void doInBackground(String... params) {
				// readFromUrl gets the URL and a null second argument. Its result is used
				// directly, so it must not be null.
				String ServerResponce = ConnectivityUtils.readFromUrl(params[0], null);
				if(ServerResponce.length() > 0){
					try {
						// For example, "3" flags rows 0 and 1, while "0" or "-2" leaves every flag
						// at 0.
						if(Integer.parseInt(ServerResponce)>0){
							HasPromos[0]=HasPromos[1]=1;
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// onPostExecute runs on the main thread after the background write, so the redraw
				// sees the new flags.
				mAdapter.notifyDataSetChanged();
			}
			
		}
		
		private View.OnClickListener mOnActionBarButtonClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a click on the view with id Home acts, closing this screen; any other id
				// falls to the empty default.
				switch (v.getId()) {
				case R.id.Home:
					VisitorActivity.this.finish();
					break;

				default:
					break;
				}
			}
		};
}
