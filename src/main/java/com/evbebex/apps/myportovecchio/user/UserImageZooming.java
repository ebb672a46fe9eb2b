/*
 * Shows one image full screen, loading the URL from the "image" intent extra into the snoop view
 * with AQuery while progressBar1 shows progress, under a title bar labelled "Détails". The title
 * bar's home button navigates up to the parent activity.
 */
package com.evbebex.apps.myportovecchio.user;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.View;

import com.androidquery.AQuery;
import com.evbebex.apps.myportovecchio.DataBase.ModelPromo;
import com.evbebex.apps.myportovecchio.R;
import com.evbebex.apps.rsk.widget.TitleBar;

public class UserImageZooming extends Activity{
	private TitleBar mTitleBar;
	private ModelPromo mModelPromo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zooming_activity);
		mTitleBar = new TitleBar(this);
		mTitleBar.showTitleBar(true);
		mTitleBar.setDefinationText("Détails");
		mTitleBar.mBtnHome.setOnClickListener(mOnActionBarButtonClickListener);
		mModelPromo = new ModelPromo(this);
		mModelPromo.open();
		AQuery mAQuery = new AQuery(this);
		// The two true flags let AQuery cache the bitmap in memory and in a file, so reopening the
		// same URL can skip the download.
		mAQuery.id(R.id.snoop).progress(R.id.progressBar1).image(getIntent().getStringExtra("image"), true,
				true);
		mModelPromo.close();
	}
	
	
	private View.OnClickListener mOnActionBarButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.Home:
					NavUtils.navigateUpFromSameTask(UserImageZooming.this);
					break;
			}
		}
	};
	
	/**
	 * Closes the screen; the View parameter lets a layout click handler call it.
	 */
	public void back(View v){
		finish();
	}
}
