/*
 * Opens one shared AlarmModel when the application starts and exposes it through a static field,
 * so other code reuses it. It is closed in onTerminate.
 */
package com.evbebex.apps.myportovecchio;

import android.app.Application;

import com.evbebex.apps.myportovecchio.DataBase.AlarmModel;

public class Ipmo extends Application {
	public static AlarmModel mAlarmModel;

	@Override
	public void onCreate() {
		super.onCreate();
		
		mAlarmModel = new AlarmModel(getApplicationContext());
		mAlarmModel.open();
	}
	
	
	@Override
	public void onTerminate() {
		mAlarmModel.close();
		super.onTerminate();
	}
}
