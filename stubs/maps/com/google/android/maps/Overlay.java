/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps): only the members that
 * MoveRome calls. Something drawn over the map, which may take the taps on it.
 */
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** Returns true when the tap at p was taken by this overlay. */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
