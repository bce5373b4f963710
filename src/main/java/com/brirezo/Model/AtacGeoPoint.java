/*
 * A map point in microdegree coordinates that also carries two strings, returned unchanged by
 * getStart and getEnd.
 */
package com.brirezo.Model;

import com.google.android.maps.GeoPoint;

public class AtacGeoPoint extends GeoPoint {

	private String inizio;
	private String fine;

	public AtacGeoPoint(int latitudeE6, int longitudeE6,String inizio,String fine) {
		super(latitudeE6, longitudeE6);
		this.inizio=inizio;
		this.fine=fine;
	}

	public String getStart() {
		return inizio;
	}

	public String getEnd() {
		return fine;
	}
	
}
