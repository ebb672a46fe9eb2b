/*
 * Shows a list of events for one category, whose id and title arrive as intent extras "id" and
 * "title". In onCreate, six request URLs are built for six start dates and handed to
 * EventListTask. That task fetches them one after another, parses each JSON array into rows in
 * mArrayList1..6, and then shows the first list. A side menu is built from a menu XML resource by
 * parseXml and lists the six lists with their row counts; tapping a menu row swaps the main list
 * to that data. The two date labels in the menu footer open pickers, and completing the second
 * picker runs EventTask for a from/to range. The tasks share mErreur, map and mProgressDialog, and
 * the menu reads SelectedItem and the six lists.
 */
package com.evbebex.apps.myportovecchio.recent;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.evbebex.apps.myportovecchio.R;
import com.evbebex.apps.myportovecchio.Utils.Config;
import com.evbebex.apps.myportovecchio.Utils.ConnectivityUtils;
import com.evbebex.apps.rsk.widget.ACEDatePicker;
import com.evbebex.apps.rsk.widget.TitleBar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * Also serves as a touch listener whose onTouch consumes every event; gestures on the menu go
 * through gestureListener instead.
 */
public class EventsList  extends Activity implements View.OnTouchListener{
	/**
	 * Shared by both tasks: shown in onPreExecute and dismissed in onPostExecute, so the user
	 * cannot act on the screen while a fetch runs.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * mListView is the main event list; rbmListView is the side menu list, which also carries the
	 * footer with the two date labels.
	 */
	private ListView mListView,rbmListView;
	private TextView mEventTitle;
	private TextView  Date1,Date2,EmptyTitle;
	private View FooterView;
	private EventsAdapter mEventsAdapter;
	
	/**
	 * Filled in onCreate, each with a different date_debut; their order is the order passed to
	 * EventListTask, which decides which of mArrayList1..6 each one fills.
	 */
	private String FirstUrl1,FirstUrl2,FirstUrl3,FirstUrl4,FirstUrl5,FirstUrl6;
	
	private RelativeLayout rbmOutsideView;
	private ImageButton MenuButton;
	private TitleBar mTitleBar;
	private ACEDatePicker dpd1,dpd2;
	View.OnTouchListener gestureListener;
	
	/**
	 * Reset to false by each task's onPreExecute and set to true in doInBackground when JSON
	 * parsing throws; onPostExecute reads it to choose between the error toast and showing the
	 * list.
	 */
	private boolean mErreur; 
	/**
	 * Scratch reference reused by both tasks; each row gets a freshly allocated map, so rows
	 * already added to a list are not overwritten.
	 */
	private HashMap<String, String> map;
	/**
	 * One list per start date, used in menu order 0 to 5. Each row holds the keys name, titre,
	 * time, content and image. EventListTask appends to them, and the menu adapter shows their
	 * sizes.
	 */
	private ArrayList<HashMap<String, String>> mArrayList1=new ArrayList<HashMap<String,String>>();
	private ArrayList<HashMap<String, String>> mArrayList2=new ArrayList<HashMap<String,String>>();
	private ArrayList<HashMap<String, String>> mArrayList3=new ArrayList<HashMap<String,String>>();
	private ArrayList<HashMap<String, String>> mArrayList4=new ArrayList<HashMap<String,String>>();
	private ArrayList<HashMap<String, String>> mArrayList5=new ArrayList<HashMap<String,String>>();
	private ArrayList<HashMap<String, String>> mArrayList6=new ArrayList<HashMap<String,String>>();
	
	private ConnectivityUtils Utils=new ConnectivityUtils();
	/**
	 * Index of the menu row shown as checked and in bold. It starts at 0 because the first list is
	 * shown after loading. myOnItemClick changes it, and the end-date picker sets it to 6.
	 */
	private int SelectedItem=0;
	/**
	 * Bounds of the range chosen with the two pickers. FirstDate also sets the earliest date the
	 * end picker allows.
	 */
	private Date FirstDate=new Date(),SecondDate=new Date();
	/**
	 * Filled by parseXml; the menu adapter is only installed when this list is non-empty.
	 */
	private ArrayList<RibbonMenuItem> menuItems;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_events_list);
		mTitleBar=new TitleBar(this);
    	mTitleBar.showTitleBar(true);
    	mTitleBar.setDefinationText("Événements");
    	mTitleBar.mBtnHome.setOnClickListener(mOnActionBarButtonClickListener);
		// Indeterminate and not cancelable, so it stays up until a task's onPostExecute dismisses
		// it.
		mProgressDialog=new ProgressDialog(this);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage("Veuillez patienter s'il vous plait ");
		
		mListView=(ListView) findViewById(R.id.list);
		rbmListView=(ListView) findViewById(R.id.rbm_listview);
		
		mEventTitle=(TextView) findViewById(R.id.eventTitle);
		EmptyTitle=(TextView) findViewById(R.id.empty);
		MenuButton=(ImageButton) findViewById(R.id.Shut);
		rbmOutsideView=(RelativeLayout) findViewById(R.id.menuLayout);
		
		mEventTitle.setText(getIntent().getStringExtra("title"));
		// The list shows nothing until EventListTask has filled mArrayList1 and hands it over.
		mEventsAdapter=new EventsAdapter(this, new ArrayList<HashMap<String,String>>());
		mListView.setAdapter(mEventsAdapter);
		// Added before any adapter is set on rbmListView, as ListView requires on older Android
		// versions, so the date labels sit below the menu rows.
		FooterView=((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.event_footer, null, false);
		rbmListView.addFooterView(FooterView);
		
		Date1=(TextView) FooterView.findViewById(R.id.date1);
		Date2=(TextView) FooterView.findViewById(R.id.date2);
		// sd formats the date_debut parameter of the six start URLs; sd1 gives the long day form
		// shown in the footer labels.
		final SimpleDateFormat sd=new SimpleDateFormat("dd-MM-yyyy");
		final SimpleDateFormat sd1=new SimpleDateFormat("EEEE dd MMMM yyyy");
		
		// Truncated to midnight today and then moved to the locale's first day of the current
		// week. For example, on a Thursday with Monday as the first day, cal becomes the Monday of
		// the same week.
		Calendar cal=Calendar.getInstance();
    	//get de debut du jour
    	cal.set(Calendar.HOUR_OF_DAY, 0);
    	cal.clear(Calendar.MINUTE);
    	cal.clear(Calendar.SECOND);
    	cal.clear(Calendar.MILLISECOND);
    	//get de debut de la semaine
    	cal.set(Calendar.DAY_OF_WEEK,cal.getFirstDayOfWeek());
		// FirstUrl1 uses today's date. FirstUrl2 adds 86400000 ms (24 × 60 × 60 × 1000), which
		// formats to tomorrow's date.
		FirstUrl1=String.format("%s&id_categorie=%s&date_debut=%s", Config.IPMO_EVENTLIST_URL,getIntent().getStringExtra("id"),sd.format(new Date()));
		FirstUrl2=String.format("%s&id_categorie=%s&date_debut=%s", Config.IPMO_EVENTLIST_URL,getIntent().getStringExtra("id"),sd.format(new Date(new Date().getTime()+86400000L)));
	    // Start of the current week; the add below advances cal by seven days, giving the start of
	    // next week for FirstUrl4.
	    FirstUrl3=String.format("%s&id_categorie=%s&date_debut=%s", Config.IPMO_EVENTLIST_URL,getIntent().getStringExtra("id"),sd.format(cal.getTimeInMillis()));
	    cal.add(Calendar.WEEK_OF_YEAR,1);
	    FirstUrl4=String.format("%s&id_categorie=%s&date_debut=%s", Config.IPMO_EVENTLIST_URL,getIntent().getStringExtra("id"),sd.format(cal.getTimeInMillis()));
	    
	    // Midnight on day 1 of the current month, used for FirstUrl5. Adding one month gives the
	    // first day of next month for FirstUrl6, and Calendar rolls December over into January of
	    // the next year.
	    Calendar cal1=Calendar.getInstance();
    	//get de debut du jour
    	cal1.set(Calendar.HOUR_OF_DAY, 0);
    	cal1.clear(Calendar.MINUTE);
    	cal1.clear(Calendar.SECOND);
    	cal1.clear(Calendar.MILLISECOND);
    	cal1.set(Calendar.DATE, 1);
    	FirstUrl5=String.format("%s&id_categorie=%s&date_debut=%s", Config.IPMO_EVENTLIST_URL,getIntent().getStringExtra("id"),sd.format(cal1.getTimeInMillis()));
		cal1.add(Calendar.MONTH, 1);
		FirstUrl6=String.format("%s&id_categorie=%s&date_debut=%s", Config.IPMO_EVENTLIST_URL,getIntent().getStringExtra("id"),sd.format(cal1.getTimeInMillis()));
		
		Log.i("MyPalomb", FirstUrl1);
		Log.i("MyPalomb", FirstUrl2);
		Log.i("MyPalomb", FirstUrl3);
		Log.i("MyPalomb", FirstUrl4);
		Log.i("MyPalomb", FirstUrl5);
		Log.i("MyPalomb", FirstUrl6);
		// Argument order matters: doInBackground reads params[0] to params[5] into mArrayList1 to
		// mArrayList6, which menu positions 0 to 5 display.
		new EventListTask().execute(FirstUrl1,FirstUrl2,FirstUrl3,FirstUrl4,FirstUrl5,FirstUrl6);
		// Reads the row from whichever adapter is current. Because the shown code adds no header
		// to mListView, the click position equals the data index.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				Intent intent1=new Intent();
    			// The row's content is the whole event object serialized as JSON; EventDetails
    			// receives it together with the name.
    			intent1.putExtra("content",mEventsAdapter.data.get(position).get("content"));
    			intent1.putExtra("name",mEventsAdapter.data.get(position).get("name"));
    			intent1.setClass(EventsList.this,EventDetails.class);
    			startActivity(intent1);
			}
		});
		
		MenuButton.setOnClickListener(mOnActionBarButtonClickListener);
		// Runs synchronously here. EventListTask's onPostExecute is posted to the main thread and
		// cannot run before onCreate returns, so menuItems is ready when it builds the menu
		// adapter.
		parseXml(R.menu.ribbon_menu);
		Date1.setOnClickListener(mOnActionBarButtonClickListener);
		Date2.setOnClickListener(mOnActionBarButtonClickListener);
		// The labels start at today and tomorrow; FirstDate holds the moment the activity was
		// created until the first picker changes it.
		Date1.setText("DU:  "+sd1.format(new Date()));
		Date2.setText("AU:  "+sd1.format(new Date(new Date().getTime()+86400000L)));
		
		// Both the grey area around the menu and the menu list route touches through the detector:
		// a tap selects the row under the finger, and a right swipe closes the menu.
		gestureDetector = new GestureDetector(this,new MyGestureDetector());
	    gestureListener = new View.OnTouchListener() {
	           public boolean onTouch(View v, MotionEvent event) {
	                    return gestureDetector.onTouchEvent(event);
	                }};
        rbmOutsideView.setOnTouchListener(gestureListener);
        rbmListView.setOnTouchListener(gestureListener);
	}
	////////////////////////Gesture///////////////////////
    private GestureDetector gestureDetector;  
    /**
     * Measured in pixels and pixels per second. A swipe needs more than 120 px of horizontal
     * travel, at most 250 px of vertical drift and a horizontal speed above 200.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
	    @Override
	    public boolean onSingleTapUp(MotionEvent e) {
	           // Maps the tap to a menu position. Only positions 0 to 5 change the list; any other
	           // value, such as the footer or INVALID_POSITION (-1), falls to the default branch
	           // of myOnItemClick.
	           int pos = rbmListView.pointToPosition((int)e.getX(), (int)e.getY());
	           myOnItemClick(pos);
	           return false;
	    }
	    @Override
	    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
	        try {
	            // For example, a drag from x=100 to x=300 with 50 px of vertical drift is a right
	            // swipe and hides the menu if fast enough. The reverse drag counts as a left
	            // swipe, which does nothing. Any exception is swallowed and the fling is reported
	            // as unhandled.
	            if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
	                return false;
	            if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
	                //swipe left
	            } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
	                //swipe right
	            	hideMenu();
	            }
	        } catch (Exception e) {
	        }
	        return false;
	    }

	    @Override
	    public boolean onDown(MotionEvent e) {
	      return true;
	    }
	}
	/**
	 * The views become visible first, so the slide-in animation has something to draw.
	 */
	public void showMenu() {
    	rbmOutsideView.setVisibility(View.VISIBLE);
    	rbmListView.setVisibility(View.VISIBLE);
    	rbmListView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rbm_in_from_left));
    }
	/**
	 * Visibility is set to GONE before the slide-out animation starts.
	 */
	public void hideMenu() {
    	rbmOutsideView.setVisibility(View.GONE);
    	rbmListView.setVisibility(View.GONE);
    	rbmListView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rbm_out_to_left));
    }
	/**
	 * Rebuilds the menu adapter on every toggle, so the counts and the checked row reflect the
	 * current lists and SelectedItem. Visibility of the outside view decides whether to show or
	 * hide.
	 */
	public void toggleMenu() {
    	if (menuItems != null && menuItems.size() > 0) {
    		rbmListView.setAdapter(new Adapter());
    	}
    	if (rbmOutsideView.getVisibility() == View.GONE) {
    		showMenu();
    	} else {
    		hideMenu();
    	}
    }

	/**
	 * Closes this activity.
	 */
	public void back(View v) {
		finish();
	}
	
	/**
	 * id and icon hold integer resource ids parsed from the menu XML; text holds the resolved
	 * title.
	 */
	class RibbonMenuItem {
		int id;
		String text;
		int icon;
	}
    /**
     * Walks the compiled menu XML and makes one RibbonMenuItem per item tag. References in the XML
     * come back as "@" followed by a decimal id, which is stripped and parsed. A missing attribute
     * or a non-numeric value throws and is caught below; items added before the failure stay in
     * menuItems.
     */
    private void parseXml(final int menu) {
    	menuItems = new ArrayList<RibbonMenuItem>();
		try {
			XmlResourceParser xpp = getResources().getXml(menu);
			// Moves past the START_DOCUMENT event before the loop reads event types.
			xpp.next();
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG && xpp.getName().equals("item")) {
					String textId = xpp.getAttributeValue("http://schemas.android.com/apk/res/android", "title");
					String iconId = xpp.getAttributeValue("http://schemas.android.com/apk/res/android", "icon");
					String resId = xpp.getAttributeValue("http://schemas.android.com/apk/res/android", "id");
					RibbonMenuItem item = new RibbonMenuItem();
					item.id = Integer.valueOf(resId.replace("@", ""));
					item.text = resourceIdToString(textId);
					item.icon = Integer.valueOf(iconId.replace("@", ""));
					menuItems.add(item);
				}
				eventType = xpp.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * A title with "@" is treated as a string resource reference: every "@" is removed and the
     * rest is looked up as a string id. A literal title is returned unchanged.
     */
    private String resourceIdToString(String text) {
    	if (text.contains("@")) {
    		String id = text.replace("@", "");
    		text = getResources().getString(Integer.valueOf(id));
    	}
    	return text;
    }
    
    /**
     * Menu adapter: one row per menuItems entry, labelled with that entry's title and the size of
     * the matching event list.
     */
    private class Adapter extends BaseAdapter {
    	
    	private LayoutInflater inflater;
    	
    	public Adapter() {
    		inflater = LayoutInflater.from(EventsList.this);
    	}

		@Override
		public int getCount() {
			return menuItems.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
	    	// A recycled view is reused only when it is not a TextView, because reuse reads the
	    	// ViewHolder from its tag.
	    	if (convertView == null || convertView instanceof TextView) {
	    		convertView = inflater.inflate(R.layout.rbm_item, null);
	    		holder = new ViewHolder();
	    		holder.image = (ImageView) convertView.findViewById(R.id.rbm_item_icon);
	    		holder.text = (TextView) convertView.findViewById(R.id.rbm_item_text);
	    		holder.mCheckBox=(CheckBox) convertView.findViewById(R.id.check);
	    		convertView.setTag(holder);
	    	} else {
	    		holder = (ViewHolder) convertView.getTag();
	    	}
	    	// Positions 0 to 5 take the size of mArrayList1 to mArrayList6; any further menu item
	    	// shows 0. For example, a title "X" with 3 rows becomes "X (3)".
	    	int Number=0;
	    	switch (position) {
			case 0:
				Number=mArrayList1.size();
				break;
			case 1:
				Number=mArrayList2.size();
				break;
			case 2:
				Number=mArrayList3.size();
				break;
			case 3:
				Number=mArrayList4.size();
				break;
			case 4:
				Number=mArrayList5.size();
				break;
			case 5:
				Number=mArrayList6.size();
				break;
			default:
				break;
			}
	    	holder.image.setImageResource(menuItems.get(position).icon);
	    	holder.text.setText(String.format("%s (%d)",menuItems.get(position).text,Number));
	    	// The row whose index equals SelectedItem is checked and bold; every other row is
	    	// unchecked and light. The typeface is loaded from assets on each call.
	    	if (SelectedItem==position) {
	    		holder.mCheckBox.setChecked(true);
	    		holder.text.setTypeface(Typeface.createFromAsset(getAssets(), "Fonts/HelveticaNeue-Bold.otf"));
			}else {
				holder.mCheckBox.setChecked(false);
				holder.text.setTypeface(Typeface.createFromAsset(getAssets(), "Fonts/HelveticaNeue Light.ttf"));
			}
			return convertView;
		}
		
		class ViewHolder {
			ImageView image;
			TextView text;
			CheckBox mCheckBox;
		}
    }  
	
	
    /**
     * Fetches the six start-date URLs on a background thread and fills mArrayList1 to mArrayList6.
     * onPostExecute then refreshes the menu counts and shows the first list.
     */
    private class EventListTask extends AsyncTask<String, Void, Void>{
    	@Override
    	protected void onPreExecute() {
    		mErreur=false;
    		mProgressDialog.show();
    	}
		@Override
		protected Void doInBackground(String... params) {
			// The requests run one after another, so the total wait is the sum of all six.
			String Response1=ConnectivityUtils.readFromUrl(params[0], null);
			String Response2=ConnectivityUtils.readFromUrl(params[1], null);
			String Response3=ConnectivityUtils.readFromUrl(params[2], null);
			String Response4=ConnectivityUtils.readFromUrl(params[3], null);
			String Response5=ConnectivityUtils.readFromUrl(params[4], null);
			String Response6=ConnectivityUtils.readFromUrl(params[5], null);
			Log.v("Inscription data", Response1);
			// One try covers all six arrays: the first JSONException stops parsing there and sets
			// mErreur, and the lists already filled keep their rows.
			try {
				JSONArray CategoryArray1=new JSONArray(Response1);
				JSONArray CategoryArray2=new JSONArray(Response2);
				JSONArray CategoryArray3=new JSONArray(Response3);
				JSONArray CategoryArray4=new JSONArray(Response4);
				JSONArray CategoryArray5=new JSONArray(Response5);
				JSONArray CategoryArray6=new JSONArray(Response6);
				int i;
				// Starts at index 1, so element 0 of the response is never made into a row; an
				// array of length 4 yields 3 rows. name comes from titre, titre from sous_titre,
				// time from date_fin, and content is the whole object.
				for ( i = 1; i < CategoryArray1.length(); i++) {
					JSONObject CategoryObject	= CategoryArray1.getJSONObject(i);	
					JSONArray mArray=CategoryObject.getJSONArray("images_medium");
					map=new HashMap<String,String>();
					map.put("name", CategoryObject.getString("titre"));
					map.put("titre", CategoryObject.getString("sous_titre"));
					map.put("time", CategoryObject.getString("date_fin"));
					map.put("content", CategoryObject.toString());
					// Only the first medium image is kept; with no images the key holds "", which
					// EventsAdapter passes on to AQuery.
					if (mArray.length()>0)
					 map.put("image",mArray.getString(0) );
					else
					map.put("image","");
					mArrayList1.add(map);
				}
				// Same row mapping, from the second response into mArrayList2; the remaining loops
				// repeat it for lists 3 to 6.
				for ( i = 1; i < CategoryArray2.length(); i++) {
					JSONObject CategoryObject	= CategoryArray2.getJSONObject(i);	
					JSONArray mArray=CategoryObject.getJSONArray("images_medium");
					map=new HashMap<String,String>();
					map.put("name", CategoryObject.getString("titre"));
					map.put("titre", CategoryObject.getString("sous_titre"));
					map.put("time", CategoryObject.getString("date_fin"));
					map.put("content", CategoryObject.toString());
					if (mArray.length()>0)
					 map.put("image",mArray.getString(0) );
					else
					map.put("image","");
					mArrayList2.add(map);
				}
				for ( i = 1; i < CategoryArray3.length(); i++) {
					JSONObject CategoryObject	= CategoryArray3.getJSONObject(i);	
					JSONArray mArray=CategoryObject.getJSONArray("images_medium");
					map=new HashMap<String,String>();
					map.put("name", CategoryObject.getString("titre"));
					map.put("titre", CategoryObject.getString("sous_titre"));
					map.put("time", CategoryObject.getString("date_fin"));
					map.put("content", CategoryObject.toString());
					if (mArray.length()>0)
					 map.put("image",mArray.getString(0) );
					else
					map.put("image","");
					mArrayList3.add(map);
				}
				for ( i = 1; i < CategoryArray4.length(); i++) {
					JSONObject CategoryObject	= CategoryArray4.getJSONObject(i);	
					JSONArray mArray=CategoryObject.getJSONArray("images_medium");
					map=new HashMap<String,String>();
					map.put("name", CategoryObject.getString("titre"));
					map.put("titre", CategoryObject.getString("sous_titre"));
					map.put("time", CategoryObject.getString("date_fin"));
					map.put("content", CategoryObject.toString());
					if (mArray.length()>0)
					 map.put("image",mArray.getString(0) );
					else
					map.put("image","");
					mArrayList4.add(map);
				}
				for ( i = 1; i < CategoryArray5.length(); i++) {
					JSONObject CategoryObject	= CategoryArray5.getJSONObject(i);	
					JSONArray mArray=CategoryObject.getJSONArray("images_medium");
					map=new HashMap<String,String>();
					map.put("name", CategoryObject.getString("titre"));
					map.put("titre", CategoryObject.getString("sous_titre"));
					map.put("time", CategoryObject.getString("date_fin"));
					map.put("content", CategoryObject.toString());
					if (mArray.length()>0)
					 map.put("image",mArray.getString(0) );
					else
					map.put("image","");
					mArrayList5.add(map);
				}
				for ( i = 1; i < CategoryArray6.length(); i++) {
					JSONObject CategoryObject	= CategoryArray6.getJSONObject(i);	
					JSONArray mArray=CategoryObject.getJSONArray("images_medium");
					map=new HashMap<String,String>();
					map.put("name", CategoryObject.getString("titre"));
					map.put("titre", CategoryObject.getString("sous_titre"));
					map.put("time", CategoryObject.getString("date_fin"));
					map.put("content", CategoryObject.toString());
					if (mArray.length()>0)
					 map.put("image",mArray.getString(0) );
					else
					map.put("image","");
					mArrayList6.add(map);
				}
			} catch (JSONException e) {
				mErreur=true;
				e.printStackTrace();
			}
	
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			// Rebuilt even when mErreur is set, so the menu counts show whatever was parsed before
			// the failure.
			if (menuItems != null && menuItems.size() > 0) {
	    		rbmListView.setAdapter(new Adapter());
	    	}
			// On error the main list keeps its previous adapter; otherwise it shows mArrayList1,
			// which matches SelectedItem's initial value of 0.
			if (mErreur) {
				Toast.makeText(EventsList.this, "Probl\ufffdme de connexion au serveur", Toast.LENGTH_SHORT).show();
			}else {
				// The first range is shown once filled; the menu adapter was already replaced above.
				mEventsAdapter=new EventsAdapter(EventsList.this, mArrayList1);
				mListView.setAdapter(mEventsAdapter);
				if (mArrayList1.size()==0)
					EmptyTitle.setVisibility(View.VISIBLE);
				else
					EmptyTitle.setVisibility(View.GONE);
			}
		}
    }
    
    /**
     * Shows one event row per map in data. It keeps the list it is given rather than a copy of it,
     * so rows added later to that list change what it reports.
     */
    public class EventsAdapter extends BaseAdapter{
		private Activity activity;
		private ArrayList<HashMap<String, String>> data;
		private LayoutInflater inflater=null;
		public EventsAdapter(Activity a,ArrayList<HashMap<String, String>> d) {
			activity = a;
			data=d;
			inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			}
	
		@Override
		public int getCount() {
			return data.size();
		}
	
		@Override
		public Object getItem(int position) {
			// Returns the position, not the row; callers read data directly, as the click listener
			// in onCreate does.
			return position;
		}
	
		@Override
		public long getItemId(int position) {
			return position;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi=convertView;
			// Inflates only when there is no recycled view; a recycled row is refilled in place.
			if(convertView==null){
				vi = inflater.inflate(R.layout.event_item, null);
			}
			
			// A new AQuery bound to this row, used below to load the event image.
			AQuery aq=new AQuery(vi);
			TextView titre=(TextView) vi.findViewById(R.id.titre);
			TextView Soustitre=(TextView) vi.findViewById(R.id.soustitre);
			TextView time=(TextView) vi.findViewById(R.id.time);   
			// Strips every "amp;", so "A &amp; B" shows as "A & B". Any other "amp;" in the text
			// is removed too.
			titre.setText(data.get(position).get("name").replace("amp;", ""));
			Soustitre.setText(data.get(position).get("titre").replace("amp;", ""));
			time.setText(data.get(position).get("time"));
			// Loads the URL into the row's image with both the memory and the file cache enabled.
			aq.id(R.id.event_image).image(data.get(position).get("image"),true,true);
			return vi;
		}
		}

  
  
 	/**
 	 * Called with the position under a tap in the menu; switches the main list to the matching
 	 * stored list.
 	 */
 	private void myOnItemClick(int position) {
 		Log.i("Item clicked", " "+position);
 		// Set before the switch, so an out-of-range position such as -1 is recorded too, and the
 		// next rebuild of the menu then checks no row.
 		SelectedItem=position;
 		// Each case installs a new adapter over the chosen list, shows the empty label when that
 		// list has no rows, and closes the menu.
 		switch (position) {
		case 0:
			mEventsAdapter=new EventsAdapter(this, mArrayList1);
			mListView.setAdapter(mEventsAdapter);
			if (mArrayList1.size()==0)
				EmptyTitle.setVisibility(View.VISIBLE);
			else
				EmptyTitle.setVisibility(View.GONE);
			hideMenu();
			break;
		case 1:
			mEventsAdapter=new EventsAdapter(this, mArrayList2);
			mListView.setAdapter(mEventsAdapter);
			if (mArrayList2.size()==0)
				EmptyTitle.setVisibility(View.VISIBLE);
			else
				EmptyTitle.setVisibility(View.GONE);
			hideMenu();
			break;
		case 2:
			mEventsAdapter=new EventsAdapter(this, mArrayList3);
			mListView.setAdapter(mEventsAdapter);
			if (mArrayList3.size()==0)
				EmptyTitle.setVisibility(View.VISIBLE);
			else
				EmptyTitle.setVisibility(View.GONE);
			hideMenu();
			break;
		case 3:
			mEventsAdapter=new EventsAdapter(this, mArrayList4);
			mListView.setAdapter(mEventsAdapter);
			if (mArrayList4.size()==0)
				EmptyTitle.setVisibility(View.VISIBLE);
			else
				EmptyTitle.setVisibility(View.GONE);
			hideMenu();
			break;
		case 4:
			mEventsAdapter=new EventsAdapter(this, mArrayList5);
			mListView.setAdapter(mEventsAdapter);
			if (mArrayList5.size()==0)
				EmptyTitle.setVisibility(View.VISIBLE);
			else
				EmptyTitle.setVisibility(View.GONE);
			hideMenu();
			break;
		case 5:
			mEventsAdapter=new EventsAdapter(this, mArrayList6);
			mListView.setAdapter(mEventsAdapter);
			if (mArrayList6.size()==0)
				EmptyTitle.setVisibility(View.VISIBLE);
			else
				EmptyTitle.setVisibility(View.GONE);
			hideMenu();
			break;

		default:
			break;
		}
 	}
    
    /**
     * Shared by the menu button, the two footer date labels and the title bar's home button; it
     * dispatches on the clicked view's id.
     */
    private View.OnClickListener mOnActionBarButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View mView) {
        	switch (mView.getId()) {
			case R.id.Shut:
				toggleMenu();
				break;
			case R.id.date1:
		    	CreateFirstPicker();
				break;
			case R.id.date2:
		    	CreateSecondPicker();
				break;
			case R.id.Home:
				// Goes to the parent activity declared for this activity.
				NavUtils.navigateUpFromSameTask(EventsList.this); 
				break;
			default:
				break;
			}
        }
    };
    
  //Picker
   	private void CreateFirstPicker() {
        // Process to get Current Date
           final Calendar c = Calendar.getInstance();
           // The picker opens on today's date.
           c.setTime(new Date());
           int mYear = c.get(Calendar.YEAR);
           int mMonth = c.get(Calendar.MONTH);
           int mDay = c.get(Calendar.DAY_OF_MONTH);
         
           // Launch Date Picker Dialog
           dpd1 = new ACEDatePicker(this,
                   new DatePickerDialog.OnDateSetListener() {
                       public void onDateSet(DatePicker view, int year,
                               int monthOfYear, int dayOfMonth) {
                           // sd must match the form produced by ConstructTimeString; otherwise
                           // parse throws, the exception is caught below, and the labels stay
                           // unchanged.
                           final  SimpleDateFormat sd=new SimpleDateFormat("dd/MM/yyyy");
         					final  SimpleDateFormat sd1=new SimpleDateFormat("EEEE dd MMMM yyyy");
         					try {
         						// Formatting and reparsing truncates now to midnight. For example,
         						// at 15:30 this yields 00:00 today, which becomes the earliest
         						// date the picker allows.
         						view.setMinDate(sd.parse(sd.format(System.currentTimeMillis())).getTime());
                            // DatePicker months are 0-based, so 1 is added before building the
                            // date string.
                            String Datestring=Utils.ConstructTimeString(year, monthOfYear+1, dayOfMonth);
                            FirstDate=sd.parse(Datestring);
                            Log.i("ACE H\u00efTEL", Datestring);
                            // A day before today resets both labels to today and tomorrow and sets
                            // FirstDate to the current moment, including its time of day.
                            if (FirstDate.getTime()<sd.parse(sd.format(System.currentTimeMillis())).getTime()) {
                            	Date1.setText("DU:  "+sd1.format(System.currentTimeMillis()));
        						Date2.setText("AU:  "+sd1.format(new Date(System.currentTimeMillis()+86400000L)));
        						FirstDate=new Date();
								
							}else {
								
								// A valid start becomes midnight of the chosen day. The end label
								// moves to the next day, while SecondDate and the list stay as
								// they were until the end picker is used.
								FirstDate=sd.parse(Datestring);
								Date1.setText("DU:  "+sd1.format(FirstDate));
								Date2.setText("AU:  "+sd1.format(new Date(FirstDate.getTime()+86400000L)));
								
								
							}
                           } catch (ParseException e) {
							e.printStackTrace();
						}
                   }
               }, mYear, mMonth, mDay);
           dpd1.show();
   	}
    private void CreateSecondPicker() {
        // Process to get Current Date
           final Calendar c1 = Calendar.getInstance();
           // The end picker also opens on today's date, not on FirstDate.
           c1.setTime(new Date());
           int mYear1 = c1.get(Calendar.YEAR);
           int mMonth1 = c1.get(Calendar.MONTH);
           int mDay1 = c1.get(Calendar.DAY_OF_MONTH);
         
           // Launch Date Picker Dialog
           dpd2 = new ACEDatePicker(this,
                   new DatePickerDialog.OnDateSetListener() {
                       public void onDateSet(DatePicker view1, int year,
                               int monthOfYear, int dayOfMonth) {
                           final  SimpleDateFormat sd=new SimpleDateFormat("dd/MM/yyyy");
         					final  SimpleDateFormat sd2=new SimpleDateFormat("yyyy-MM-dd");
         					final  SimpleDateFormat sd1=new SimpleDateFormat("EEEE dd MMMM yyyy");
	                       String FirstUrl;	
	                        try {
	                        	// The earliest end allowed is one day after FirstDate.
	                        	view1.setMinDate(FirstDate.getTime()+86400000L);
	                            String Datestring=Utils.ConstructTimeString(year, monthOfYear+1, dayOfMonth);
	                            SecondDate=sd.parse(Datestring);
	                            Log.i("ACE H\u00efTEL", Datestring);
	                            // An end at most one day after FirstDate, including an earlier
	                            // one, becomes the next day at midnight. With FirstDate at
	                            // midnight on day D, picking D or D+1 gives D+1, while picking D+3
	                            // keeps D+3.
	                            if ((SecondDate.getTime()- FirstDate.getTime())<=86400000L) {
									SecondDate=sd.parse(sd.format(FirstDate.getTime()+86400000L));
								}else {
									SecondDate=sd.parse(Datestring);
								}
								Date2.setText("AU:  "+sd1.format(SecondDate));
								// This URL formats both dates as yyyy-MM-dd and adds date_fin,
								// unlike the six start-date URLs, which use dd-MM-yyyy.
								FirstUrl=String.format("%s&id_categorie=%s&date_debut=%s&date_fin=%s", Config.IPMO_EVENTLIST_URL,getIntent().getStringExtra("id"),sd2.format(FirstDate),sd2.format(SecondDate));
								Log.i("ACE H\u00efTEL URL", FirstUrl);
								hideMenu();
								// 6 matches none of the menu positions 0 to 5, so no row is
								// checked when the menu is next rebuilt.
								SelectedItem=6;
							    new EventTask().execute(FirstUrl);
							} catch (ParseException e) {
								e.printStackTrace();
							}
                   }
               }, mYear1, mMonth1, mDay1);
           dpd2.show();
    }
    
    /**
     * Fetches the single range URL and shows the result. It leaves mArrayList1..6 and the menu
     * counts untouched.
     */
    private class EventTask extends AsyncTask<String, Void, Void>{
    	/**
    	 * Belongs to this task instance, so each range request starts from an empty list.
    	 */
    	private ArrayList<HashMap<String, String>> mArrayList=new ArrayList<HashMap<String,String>>();
    	@Override
    	protected void onPreExecute() {
    		mErreur=false;
    		mProgressDialog.show();
    	}
		@Override
		protected Void doInBackground(String... params) {
			// If the fetch gives text that is not a JSON array, the parse below throws, mErreur is
			// set, and the previous list stays on screen.
			String Response1=ConnectivityUtils.readFromUrl(params[0], null);
			
			Log.v("Inscription data", Response1);
			try {
				JSONArray CategoryArray1=new JSONArray(Response1);
				// Starts at index 1 and maps each row the same way as EventListTask.
				for (int i = 1; i < CategoryArray1.length(); i++) {
					JSONObject CategoryObject	= CategoryArray1.getJSONObject(i);	
					JSONArray mArray=CategoryObject.getJSONArray("images_medium");
					map=new HashMap<String,String>();
					map.put("name", CategoryObject.getString("titre"));
					map.put("titre", CategoryObject.getString("sous_titre"));
					map.put("time", CategoryObject.getString("date_fin"));
					map.put("content", CategoryObject.toString());
					if (mArray.length()>0)
					 map.put("image",mArray.getString(0) );
					else
					map.put("image","");
					mArrayList.add(map);
				}
			} catch (JSONException e) {
				mErreur=true;
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Unlike EventListTask, this does not rebuild the menu adapter.
			mProgressDialog.dismiss();
			if (mErreur) {
				Toast.makeText(EventsList.this, "Probl\ufffdme de connexion au serveur", Toast.LENGTH_SHORT).show();
			}else {
				mEventsAdapter=new EventsAdapter(EventsList.this, mArrayList);
				mListView.setAdapter(mEventsAdapter);
				if (mArrayList.size()==0)
					EmptyTitle.setVisibility(View.VISIBLE);
				else
					EmptyTitle.setVisibility(View.GONE);
			}
		}
    }
	/**
	 * Consumes every touch event given to this listener; ACTION_UP is matched but nothing is done
	 * for it.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The mask drops the pointer index bits, so the action compares equal regardless of which
		// pointer it came from.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		   case MotionEvent.ACTION_UP:
		       break;
		 }
		return true;
	}

}
