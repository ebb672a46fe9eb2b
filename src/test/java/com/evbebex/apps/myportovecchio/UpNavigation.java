package com.evbebex.apps.myportovecchio;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * The host's side of Up navigation, which Robolectric leaves out: the activity finishes and the
 * parent's intent is handed to AppHost, which goes back to the parent as Android does
 * (see robolectric.properties).
 */
@Implements(Activity.class)
public class UpNavigation extends ShadowActivity {

	static Intent pending;

	@RealObject
	private Activity real;

	@Implementation
	protected boolean navigateUpTo(Intent upIntent) {
		pending = new Intent(upIntent);
		real.finish();
		return true;
	}
}
