/*
 * Confirmation screen that shows the "name" extra and the current time. On creation it empties the
 * favorites and order-history tables. ShutDown navigates up to the parent screen.
 */
package com.evbebex.apps.myportovecchio.user;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.widget.TextView;

import com.evbebex.apps.myportovecchio.DataBase.FavorisModel;
import com.evbebex.apps.myportovecchio.DataBase.HistoriqueModel;
import com.evbebex.apps.myportovecchio.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ValidationActivity extends Activity
{

	private HistoriqueModel mHistoriquesModel;
	private FavorisModel mFavorisModel;
	private TextView mTextView, TimeView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_validation);
		mFavorisModel = new FavorisModel(this);
		mHistoriquesModel = new HistoriqueModel(this);
		mTextView = (TextView) findViewById(R.id.titre);
		mTextView.setText(getIntent().getStringExtra("name"));
		TimeView = (TextView) findViewById(R.id.time);
		// Uses the device's default locale and time zone, formatted as day/month/year, then hours
		// and minutes.
		String timeStamp = (new SimpleDateFormat("dd/MM/yyyy - HH:mm")).format(Calendar.getInstance().getTime());
		TimeView.setText(timeStamp);
		
		// Each model is opened only for its delete and closed right after. The deletes run on
		// every onCreate, including when the activity is recreated.
		mFavorisModel.open();
		mFavorisModel.deleteData();
		mFavorisModel.close();
		
		mHistoriquesModel.open();
		mHistoriquesModel.deleteOrder();
		mHistoriquesModel.close();
	}

	public void ShutDown(View v)
	{
		NavUtils.navigateUpFromSameTask(this);
	}

}
