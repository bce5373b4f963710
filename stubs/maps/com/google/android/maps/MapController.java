/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps): only the members that
 * MoveRome calls. Moves and zooms its MapView; safe to call from any thread.
 */
package com.google.android.maps;

public class MapController {

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mapView.center = point;
		mapView.postInvalidate();
	}

	public int setZoom(int zoomLevel) {
		mapView.zoom = Math.max(1, Math.min(21, zoomLevel));
		mapView.postInvalidate();
		return mapView.zoom;
	}
}
