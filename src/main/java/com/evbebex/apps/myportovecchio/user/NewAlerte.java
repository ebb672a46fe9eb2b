/*
 * Collects a new alert from a form (title, description, date, time and two spinner choices),
 * stores it through AlarmModel and asks AlarmService to schedule it. The shared click listener
 * checks the two text fields and makes sure no stored alert already uses the title. Only then does
 * it call validate, which builds the time string, inserts the row, reads back its _id and starts
 * the service with action CREATE. The spinner listeners keep Sound and Currency current, and
 * validate reads them at save time.
 */
package com.evbebex.apps.myportovecchio.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.evbebex.apps.myportovecchio.DataBase.AlarmModel;
import com.evbebex.apps.myportovecchio.R;
import com.evbebex.apps.myportovecchio.services.AlarmService;
import com.evbebex.apps.rsk.widget.TitleBar;

public class NewAlerte extends Activity {

	private TitleBar mTitleBar;
	private AlarmModel mAlarmModel;
	private DatePicker dpResult;
	private TimePicker timep;

	private Spinner spinner1, spinner2;
	private EditText mEditText1, mEditText2;

	private ImageButton DeleteButton, AddButton;

	/**
	 * Last spinner selections, written by the two spinner listeners and read by validate; they
	 * stay null until a selection callback has run.
	 */
	String Sound, Currency;

	Integer day, month, year, hour, minute;

	/**
	 * Shared by the delete and confirm buttons and by the title bar's home button, and dispatches
	 * on the clicked view's id.
	 */
	private View.OnClickListener mOnActionBarButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.delete:
				finish();
				break;

			case R.id.valider:
				// The title is checked first, then the description; focus moves to the first empty
				// field and nothing is saved.
				if (TextUtils.isEmpty(mEditText1.getText().toString())) {
					mEditText1.requestFocus();
				} else if (TextUtils.isEmpty(mEditText2.getText().toString())) {
					mEditText2.requestFocus();
				} else {
					mAlarmModel.open();
					// Looks up stored alerts by the entered title, and any count above zero
					// rejects the name.
					Cursor c = mAlarmModel.getItem(mEditText1.getText()
							.toString());
					if (c.getCount() > 0) {
						// The cursor and database are closed on both branches before the dialog or
						// validate runs, because validate opens the model again on its own.
						c.close();
						mAlarmModel.close();
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
								NewAlerte.this);

						alertDialogBuilder
								.setMessage("Ce nom existe déjà")
								.setCancelable(false)
								.setPositiveButton(
										"Ok",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.dismiss();

											}
										});

						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();
					}
					else
					{
						c.close();
						mAlarmModel.close();
						validate();
					}
				}

				break;
			case R.id.Home:
				NavUtils.navigateUpFromSameTask(NewAlerte.this);
				break;

			default:
				break;
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_alert);

		mTitleBar = new TitleBar(this);
		mTitleBar.showTitleBar(true);
		mTitleBar.showDefinitionBar(true);
		mTitleBar.showHomeButton(true);
		mTitleBar.setDefinationText("Nouvelle Alerte");
		mTitleBar.mBtnHome.setOnClickListener(mOnActionBarButtonClickListener);

		mAlarmModel = new AlarmModel(NewAlerte.this);

		spinner1 = (Spinner) findViewById(R.id.spinner1);
		spinner2 = (Spinner) findViewById(R.id.spinner2);

		dpResult = (DatePicker) findViewById(R.id.datePicker1);
		DeleteButton = (ImageButton) findViewById(R.id.delete);
		AddButton = (ImageButton) findViewById(R.id.valider);
		timep = (TimePicker) findViewById(R.id.timePicker1);

		mEditText1 = (EditText) findViewById(R.id.title);
		mEditText2 = (EditText) findViewById(R.id.description);

		DeleteButton.setOnClickListener(mOnActionBarButtonClickListener);
		AddButton.setOnClickListener(mOnActionBarButtonClickListener);

		// Without these listeners Sound and Currency would never be assigned before validate reads
		// them.
		spinner1.setOnItemSelectedListener(new Spinner1OnItemSelectedListener());
		spinner2.setOnItemSelectedListener(new Spinner2OnItemSelectedListener());

	}

	/** On back */
	public void back(View v) {

		finish();

	}

	public class Spinner1OnItemSelectedListener implements
			AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			Sound = parent.getItemAtPosition(pos).toString();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	}

	public class Spinner2OnItemSelectedListener implements
			AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			Currency = parent.getItemAtPosition(pos).toString();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}

	}

	public void validate() {

		// DatePicker months are zero-based, so one is added: month index 2 is stored as 3.
		month = dpResult.getMonth() + 1;
		day = dpResult.getDayOfMonth();
		year = dpResult.getYear();
		hour = timep.getCurrentHour();
		minute = timep.getCurrentMinute();

		Log.v("date is :", day + "/" + month + "/" + year);
		Log.v("time is :", hour + "/" + minute);
		Log.v("sound :", Sound);
		Log.v("currency :", Currency);

		// Fields are joined with dashes and no zero padding, so day 5, month 3, hour 14 and minute
		// 7 give "5-3-<year> 14-7"; this exact shape is what gets stored.
		String Time = day + "-" + month + "-" + year + " " + hour + "-"
				+ minute;
		Log.v("Time :", Time);
		Log.v("Title", mEditText1.getText().toString());
		Log.v("Description", mEditText2.getText().toString());

		mAlarmModel.open();
		// The arguments are passed in this order: title, description, time string, Currency, Sound
		// and the literal "1".
		mAlarmModel.insertItem(mEditText1.getText().toString(), mEditText2
				.getText().toString(), Time, Currency, Sound, "1");
		mAlarmModel.close();

		mAlarmModel.open();
		// The alert just inserted is taken to be the last row of getAllItems, and its _id is
		// passed to the service as a string extra.
		Cursor c = mAlarmModel.getAllItems();
		c.moveToLast();

		Intent cancel = new Intent(this, AlarmService.class);

		cancel.putExtra("notificationId",
				c.getString(c.getColumnIndex("_id")));
		c.close();

		// The service receives the CREATE action together with the notificationId extra set above.
		cancel.setAction("CREATE");
		startService(cancel);

		mAlarmModel.close();

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		// The dialog cannot be cancelled, so the activity finishes only after Ok is pressed.
		alertDialogBuilder.setMessage("Alerte ajoutée").setCancelable(false)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						finish();

					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();

	}

}
