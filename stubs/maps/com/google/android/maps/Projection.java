/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps): only the members that
 * MoveRome calls. Turns screen pixels of a MapView into points and back.
 */
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {

	GeoPoint fromPixels(int x, int y);

	Point toPixels(GeoPoint in, Point out);
}
