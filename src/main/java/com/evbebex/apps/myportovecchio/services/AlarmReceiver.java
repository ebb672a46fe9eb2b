/*
 * Turns an alarm broadcast into a visible notification. It reads the id, message, title and sound
 * name from the intent extras and maps the sound name to one of three raw audio resources. It then
 * posts an auto-cancelling notification that opens SplashActivity when tapped. The intent's id
 * becomes the notification id, so a later broadcast carrying the same id replaces the earlier
 * notification instead of adding one.
 */
package com.evbebex.apps.myportovecchio.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.evbebex.apps.myportovecchio.R;
import com.evbebex.apps.myportovecchio.SplashActivity;

public class AlarmReceiver extends BroadcastReceiver{
	
	/**
	 * Assigned only when the sound extra matches one of the three names below; otherwise it keeps
	 * its previous value, which is null on a fresh receiver, and the notification plays that.
	 */
	Uri sound;
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		long id = intent.getLongExtra("id", 0);
		String msg=intent.getStringExtra("msg");
		String title=intent.getStringExtra("title");
		String Sound=intent.getStringExtra("sound");
		
		// Matching is exact and case-sensitive against the same three names offered by the sound
		// picker in AlarmDetailsActivity.
		if(Sound.equals("Correct"))
			
        	sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.correct);
        else if(Sound.equals("Buzzer"))
        	sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.buzzer);
        else if(Sound.equals("Winner"))
        	sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.winner);
		
		
		
		Intent emptyIntent = new Intent(context, SplashActivity.class);
		// Request code 0 and flags 0 are used for every alarm, so all these notifications open
		// SplashActivity through the same kind of pending intent.
		PendingIntent pi = PendingIntent.getActivity(context, 0,
		        emptyIntent, 0);
		
		// construit le builder de notification
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
		        .setContentTitle(title)
		        .setContentText(msg)
		        .setSmallIcon(R.drawable.ic_launcher)
		        .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
		        .setSound(sound)
		        .setContentIntent(pi)
				.setAutoCancel(true)
		        ;
		
		// creation de la notification et del'envoyer
		NotificationManager mNotifyMgr =(NotificationManager)context. getSystemService(Context.NOTIFICATION_SERVICE);
		// The long id is narrowed to int, so large ids wrap; for example 4294967297 (2^32 + 1)
		// becomes notification id 1.
		mNotifyMgr.notify((int)id, mBuilder.build());
	    }

}
