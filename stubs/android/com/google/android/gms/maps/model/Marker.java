/*
 * Stand-in for Google Maps' Marker: the marker made from its options.
 */
package com.google.android.gms.maps.model;

public final class Marker {

	public final MarkerOptions options;

	public Marker(MarkerOptions options) {
		this.options = options;
	}
}
