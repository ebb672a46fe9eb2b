/*
 * Drives the alert screens through AppHost and checks the results in the alarm database, the
 * shadowed AlarmManager and the NotificationManager. newAlert fills in and submits NewAlerte's
 * form, and alarm reads a row back by title. The tests cover creating and scheduling an alert and
 * its notification, refusing duplicate titles and empty fields, editing an alert, and deleting
 * alerts. drain runs after each test so that no background work carries into the next.
 */
package com.evbebex.apps.myportovecchio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.evbebex.apps.myportovecchio.DataBase.AlarmModel;
import com.evbebex.apps.myportovecchio.recent.MeteoView;
import com.evbebex.apps.myportovecchio.services.AlarmReceiver;
import com.evbebex.apps.myportovecchio.user.AlarmDetailsActivity;
import com.evbebex.apps.myportovecchio.user.AlertesActivity;
import com.evbebex.apps.myportovecchio.user.NewAlerte;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** Jobs 31 and 32: alerts and their notification. */
@RunWith(RobolectricTestRunner.class)
public class AlertsTest {

	/**
	 * The Robolectric application context, used to open the alarm database and to reach system
	 * services.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@org.junit.After
	public void drain() {
		AppHost.drain();
	}

	/**
	 * sound and recurrence are spinner positions, not labels. The date is fixed at 5 March 2030,
	 * 09:07; the month is passed 0-based as 2.
	 */
	private static AppHost newAlert(String title, String description, int sound, int recurrence) throws Exception {
		AppHost host = new AppHost();
		host.start(NewAlerte.class);
		host.type("title", title);
		host.type("description", description);
		((DatePicker) host.view("datePicker1")).updateDate(2030, 2, 5);
		((TimePicker) host.view("timePicker1")).setHour(9);
		((TimePicker) host.view("timePicker1")).setMinute(7);
		((Spinner) host.view("spinner1")).setSelection(sound);
		((Spinner) host.view("spinner2")).setSelection(recurrence);
		// Runs posted work, such as the spinners' selection callbacks, before the form is
		// submitted.
		host.settle();
		host.click("valider");
		return host;
	}

	private Cursor alarm(String title) {
		AlarmModel model = new AlarmModel(app);
		model.open();
		Cursor c = model.getItem(title);
		// getCount makes the query run while the database is still open, since the model is closed
		// on the next line.
		c.getCount();
		model.close();
		return c;
	}

	@Test
	public void aNewAlertIsListedScheduledAndNotifies() throws Exception {
		AppHost host = newAlert("Marché", "Acheter du brocciu", 2, 1);
		assertTrue(host.texts().contains("Alerte ajoutée"));
		Cursor row = alarm("Marché");
		// updateDate(2030, 2, 5) with a 0-based month is expected to be stored as "5-3-2030 9-7":
		// the month counted from 1 and nothing padded.
		assertEquals("5-3-2030 9-7", row.getString(row.getColumnIndex("time")));

		// AppHost runs the services the app starts, so the alarm that AlarmService set is already
		// in the shadow.
		ShadowAlarmManager.ScheduledAlarm scheduled = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		Calendar when = Calendar.getInstance();
		when.setTimeInMillis(scheduled.getTriggerAtMs());
		assertEquals(2030, when.get(Calendar.YEAR));
		assertEquals(Calendar.MARCH, when.get(Calendar.MONTH));
		assertEquals(9, when.get(Calendar.HOUR_OF_DAY));
		// Recurrence position 1 is expected to give the weekly interval of seven days.
		assertEquals(7 * AlarmManager.INTERVAL_DAY, scheduled.getIntervalMs());

		Intent fired = shadowOf(scheduled.operation).getSavedIntent();
		assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
		// The receiver is called directly with the saved intent instead of waiting for the trigger
		// time.
		new AlarmReceiver().onReceive(app, fired);
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals("Marché", shadowOf(n).getContentTitle().toString());
		assertEquals("Acheter du brocciu", shadowOf(n).getContentText().toString());
		// Sound position 2 is expected to resolve to the raw resource winner, whose id ends the
		// sound URI.
		assertTrue(n.sound.toString().endsWith("/" + R.raw.winner));
		assertEquals(SplashActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		host.start(AlertesActivity.class);
		assertTrue(host.texts().contains("Marché"));
	}

	@Test
	public void aDuplicateTitleAndAnEmptyFieldAreRefused() throws Exception {
		// The first "Plage" is stored, so the second one with the same title must bring up the
		// refusal dialog.
		newAlert("Plage", "Serviettes", 0, 0);
		AppHost host = newAlert("Plage", "Autre", 0, 0);
		assertTrue(host.texts().contains("Ce nom existe déjà"));
		host.dialogButton(AlertDialog.BUTTON_POSITIVE);
		// Once the dialog is closed, an empty description must store nothing and move focus to the
		// description field.
		host = newAlert("Sans description", "", 0, 0);
		assertEquals(0, alarm("Sans description").getCount());
		assertTrue(host.view("description").hasFocus());
	}

	@Test
	public void detailsChangeActivationSoundAndRecurrence() throws Exception {
		newAlert("Concert", "Jazz", 0, 3);
		Cursor row = alarm("Concert");
		String id = row.getString(row.getColumnIndex("_id"));
		AppHost host = new AppHost();
		host.start(AlarmDetailsActivity.class, "id", id);
		// Tapping the checkbox is expected to switch activation off, stored as "0".
		host.click("checkBox1");
		host.click("layout_sound");
		((AlertDialog) host.dialog()).getListView().performItemClick(null, 1, 1);
		host.settle();
		host.click("layout_reccurence");
		((AlertDialog) host.dialog()).getListView().performItemClick(null, 0, 0);
		host.settle();
		row = alarm("Concert");
		assertEquals("0", row.getString(row.getColumnIndex("activated")));
		assertEquals("Correct", row.getString(row.getColumnIndex("sound")));
		assertEquals("Quotidienne", row.getString(row.getColumnIndex("reccurency")));
	}

	@Test
	public void checkedAlertsAreDeletedAndTheFooterOpensTheWeather() throws Exception {
		newAlert("Un", "1", 0, 0);
		newAlert("Deux", "2", 0, 0);
		AppHost host = new AppHost();
		host.start(AlertesActivity.class);
		// Tapping the first row's image marks "Un" for deletion.
		host.clickInRow(0, "image");
		host.click("Delete");
		host.dialogButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, alarm("Un").getCount());
		assertEquals(1, alarm("Deux").getCount());
		assertTrue(host.texts().contains("Deux"));
		// With only "Deux" left in row 0, row 1 is the list footer, whose tap is expected to open
		// MeteoView.
		host.row(1);
		assertTrue(host.current() instanceof MeteoView);
	}
}
