package com.evbebex.apps.myportovecchio.services;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.util.Log;

import com.evbebex.apps.myportovecchio.DataBase.AlarmModel;

/**
 * Schedules the alert that NewAlerte stored: action "CREATE" with the row's _id as
 * "notificationId". AlarmManager then broadcasts to AlarmReceiver with the alert's id, title,
 * description and sound, repeating by its recurrence.
 */
public class AlarmService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && "CREATE".equals(intent.getAction())) {
			int id = Integer.parseInt(intent.getStringExtra("notificationId"));
			AlarmModel mAlarmModel = new AlarmModel(this);
			mAlarmModel.open();
			Cursor c = mAlarmModel.getSpecificItem(id);
			if (c.getCount() > 0) {
				schedule(id, c.getString(c.getColumnIndex("title")),
						c.getString(c.getColumnIndex("description")),
						c.getString(c.getColumnIndex("time")),
						c.getString(c.getColumnIndex("reccurency")),
						c.getString(c.getColumnIndex("sound")));
			}
			c.close();
			mAlarmModel.close();
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	private void schedule(int id, String title, String msg, String time, String reccurency, String sound) {
		long when;
		try {
			// NewAlerte stores "day-month-year hour-minute" with no padding and the month from 1.
			when = new SimpleDateFormat("d-M-yyyy H-m").parse(time).getTime();
		} catch (ParseException e) {
			Log.e("AlarmService", "bad time: " + time, e);
			return;
		}
		Intent alarm = new Intent(this, AlarmReceiver.class);
		alarm.putExtra("id", (long) id);
		alarm.putExtra("title", title);
		alarm.putExtra("msg", msg);
		alarm.putExtra("sound", sound);
		PendingIntent pi = PendingIntent.getBroadcast(this, id, alarm, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		long interval = interval(reccurency);
		if (interval > 0) {
			am.setRepeating(AlarmManager.RTC_WAKEUP, when, interval, pi);
		} else {
			am.set(AlarmManager.RTC_WAKEUP, when, pi);
		}
	}

	/** The recurrence labels of NewAlerte's and AlarmDetailsActivity's lists; "Une seule fois" is 0. */
	static long interval(String reccurency) {
		if ("Quotidienne".equals(reccurency)) {
			return AlarmManager.INTERVAL_DAY;
		} else if ("Hebdomadaire".equals(reccurency)) {
			return 7 * AlarmManager.INTERVAL_DAY;
		} else if ("Mensuelle".equals(reccurency)) {
			return 30 * AlarmManager.INTERVAL_DAY;
		}
		return 0;
	}
}
