/*
 * Stand-in for Google Maps' UiSettings: keeps the flags it is given.
 */
package com.google.android.gms.maps;

public class UiSettings {

	public boolean myLocationButtonEnabled = true;
	public boolean zoomControlsEnabled = true;
	public boolean scrollGesturesEnabled = true;

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public void setScrollGesturesEnabled(boolean enabled) {
		scrollGesturesEnabled = enabled;
	}
}
