/*
 * Shows and edits one stored alarm, identified by the "id" string extra parsed to an int. onCreate
 * reads the alarm's recurrence, sound, description and activated flag from AlarmModel into the
 * views, then closes both the cursor and the model. Tapping the recurrence or sound row opens a
 * pick list whose choice updates the label and the database row. Toggling the checkbox stores "1"
 * or "0" in the activated field. Each write opens the model, runs one update call and closes it
 * again.
 */
package com.evbebex.apps.myportovecchio.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evbebex.apps.myportovecchio.DataBase.AlarmModel;
import com.evbebex.apps.myportovecchio.R;
import com.evbebex.apps.rsk.widget.TitleBar;

public class AlarmDetailsActivity extends Activity {

	private TitleBar mTitleBar;
	private TextView mRecurrencyText,mSoundText,mDescriptionText;
	private LinearLayout mSoundLayout,mRecurrencyLayout,mDescriptionLayout;
	private CheckBox mCheckBox;
	private AlarmModel mAlarmModel;
	private Cursor mCursor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_details);
		mTitleBar = new TitleBar(this);
		mTitleBar.showTitleBar(true);
		mTitleBar.showDefinitionBar(true);
		mTitleBar.showHomeButton(true);
		mTitleBar.setDefinationText("Mes Alertes");
		mTitleBar.mBtnHome
				.setOnClickListener(mOnActionBarButtonClickListener);
		
		Log.v("id", getIntent().getStringExtra("id"));
		
		mAlarmModel = new AlarmModel(this);
		mAlarmModel.open();
		// The "id" extra must be a numeric string; Integer.parseInt throws NumberFormatException
		// for anything else, for example "abc".
		mCursor = mAlarmModel.getSpecificItem(Integer.parseInt(getIntent().getStringExtra("id")));
		mRecurrencyText=(TextView)findViewById(R.id.recurrence);
		mSoundText=(TextView)findViewById(R.id.sonnerie);
		mDescriptionText=(TextView)findViewById(R.id.description);
		mCheckBox=(CheckBox)findViewById(R.id.checkBox1);
		mRecurrencyLayout=(LinearLayout)findViewById(R.id.layout_reccurence);
		mSoundLayout=(LinearLayout)findViewById(R.id.layout_sound);
		mDescriptionLayout=(LinearLayout)findViewById(R.id.layout_description);
		
		Log.v("title", mCursor.getString(mCursor.getColumnIndex("title")));
		Log.v("time", mCursor.getString(mCursor.getColumnIndex("time")));
		Log.v("activated", mCursor.getString(mCursor.getColumnIndex("activated")));
		mRecurrencyText.setText(mCursor.getString(mCursor.getColumnIndex("reccurency")));
		mSoundText.setText(mCursor.getString(mCursor.getColumnIndex("sound")));
		mDescriptionText.setText(mCursor.getString(mCursor.getColumnIndex("description")));
		
		// The activated flag is compared as text, so only "1" checks the box; "0" or any other
		// stored value, such as "true", leaves it unchecked.
		if (mCursor.getString(mCursor.getColumnIndex("activated")).equals("1"))
			mCheckBox.setChecked(true);
		else 
			mCheckBox.setChecked(false);
			
		// The model is closed here, so every later listener has to reopen it before writing.
		mCursor.close();
		mAlarmModel.close();
	
		// The description row gets no listener, so on this screen the description can be viewed
		// but not edited.
		mRecurrencyLayout.setOnClickListener(mOnActionBarButtonClickListener);
		mSoundLayout.setOnClickListener(mOnActionBarButtonClickListener);
		
		mCheckBox.setOnClickListener(
		        new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		                //current checked state of checkbox
		                if (((CheckBox) v).isChecked()) {
		                    mAlarmModel.open();
		                	mAlarmModel.UpdateActivated("1",Integer.parseInt(getIntent().getStringExtra("id")));
		                	mAlarmModel.close();
		                } else {
		                    mAlarmModel.open();
		                	mAlarmModel.UpdateActivated("0",Integer.parseInt(getIntent().getStringExtra("id")));
		                	mAlarmModel.close();
		                }
		                 }
		            }
		        );
	}

	public void back(View v) {
		finish();
	}
	
	private View.OnClickListener mOnActionBarButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			case R.id.layout_reccurence:
				AlertDialog.Builder builderSingle = new AlertDialog.Builder(AlarmDetailsActivity.this);

	            // The four recurrence choices are the French labels, and the label text itself is
	            // what gets stored.
	            final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(AlarmDetailsActivity.this, android.R.layout.select_dialog_item);
	            arrayAdapter.add("Quotidienne");
	            arrayAdapter.add("Hebdomadaire");
	            arrayAdapter.add("Mensuelle");
	            arrayAdapter.add("Une seule fois");
	            builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                // "which" is the tapped position; for example, 1 selects "Hebdomadaire", which
	                // is written both to the label and to the alarm row.
	                mRecurrencyText.setText(arrayAdapter.getItem(which));
	                mAlarmModel.open();
		            mAlarmModel.UpdateRecurrence((String)arrayAdapter.getItem(which),Integer.parseInt(getIntent().getStringExtra("id")));
		        	mAlarmModel.close();
	                    
	                    
	                }
	            });
	            builderSingle.show();
				break;
				
			case R.id.layout_sound:

				AlertDialog.Builder builder = new AlertDialog.Builder(AlarmDetailsActivity.this);
	            final ArrayAdapter<String> arrayAdapter1 = new ArrayAdapter<String>(AlarmDetailsActivity.this, android.R.layout.select_dialog_item);
	          	// These three names must stay identical to the strings AlarmReceiver compares, or
	          	// the notification gets no matching sound.
	          	arrayAdapter1.add("Buzzer");
	          	arrayAdapter1.add("Correct");
	          	arrayAdapter1.add("Winner");
	       	
	            builder.setAdapter(arrayAdapter1, new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                mSoundText.setText(arrayAdapter1.getItem(which));
	                mAlarmModel.open();
		            // The chosen sound name is stored as plain text, and AlarmReceiver later
		            // receives it as the "sound" extra and maps it to a raw resource.
		            mAlarmModel.UpdateSound((String)arrayAdapter1.getItem(which),Integer.parseInt(getIntent().getStringExtra("id")));
		        	mAlarmModel.close();
	                    
	                }
	            });
	            builder.show();
				
				break;

				
				
			// Home leaves through the parent activity rather than finishing this one.
			case R.id.Home:
				NavUtils.navigateUpFromSameTask(AlarmDetailsActivity.this);
				break;
			
			}
		}
	};
}
