/*
 * Wraps a title bar that is already inflated in an activity's layout. The constructor looks up its
 * bars, buttons and label by id once, and later calls reuse those references: the show methods
 * switch one piece between visible and gone, and setDefinationText replaces the label. The
 * activity's content view must already hold these ids when the constructor runs.
 */
package com.evbebex.apps.rsk.widget;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evbebex.apps.myportovecchio.R;

public class TitleBar {
	
	private final Activity mActivity;
	
	protected RelativeLayout mActionBar;
	protected RelativeLayout mDefinitionBar;
	protected LinearLayout mHomeBar;
	
	public ImageButton mBtnHome;
	protected ImageButton mBtnBack;
	public ImageButton mBtnRefresh;
	
	protected TextView mDifinationText;
	
	
	/**
	 * Each lookup result is cast directly, so a view with a matching id but another widget type
	 * throws ClassCastException here.
	 */
	public TitleBar(Activity activity) {
		mActivity = activity;
		mActionBar = (RelativeLayout) mActivity.
									findViewById(R.id.Action_Bar);
		mDefinitionBar = (RelativeLayout) mActivity.
									findViewById(R.id.DefinitionLayout);
		mHomeBar = (LinearLayout) mActivity.
									findViewById(R.id.Home_Sep);
		
		mBtnHome = (ImageButton) mActivity.
									findViewById(R.id.Home);
		mBtnBack = (ImageButton)mActivity.
				                     findViewById(R.id.Back);
		mBtnRefresh = (ImageButton) mActivity.
									findViewById(R.id.refresh);
		mDifinationText= (TextView) mActivity.findViewById(R.id.textView1);
	}
	
	public void showTitleBar(boolean show) {
		// GONE rather than INVISIBLE, so a hidden bar also gives up its layout space.
		int visibility = show? View.VISIBLE : View.GONE;
		mActionBar.setVisibility(visibility);
	}
	
	public void showRefreshButton(boolean show) {
		int visibility = show? View.VISIBLE : View.GONE;
		mBtnRefresh.setVisibility(visibility);
	}
	
	public void showHomeButton(boolean show) {
		int visibility = show? View.VISIBLE : View.GONE;
		mBtnHome.setVisibility(visibility);
	}
	
	public void showDefinitionBar(boolean show) {
		int visibility = show? View.VISIBLE : View.GONE;
		mDefinitionBar.setVisibility(visibility);
	}

	public void showBackButton(boolean show) {
		int visibility = show? View.VISIBLE : View.GONE;
		mBtnBack.setVisibility(visibility);
	}
	
	public void setDefinationText(String Text) {
		mDifinationText.setText(Text);
	}
}
