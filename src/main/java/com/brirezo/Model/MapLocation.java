/*
 * A named map point that converts degree coordinates to the integer microdegrees GeoPoint takes.
 */
package com.brirezo.Model;

import com.google.android.maps.GeoPoint;

public class MapLocation {
	
	private  GeoPoint point;
	private String name;
	
	public MapLocation(final String name,final double latitude,final double longitude) {
		this.name = name;
		try {
			// Scales by 1E6 and truncates, so 41.9 becomes 41900000; if construction throws, point
			// stays null.
			point = new GeoPoint(	(int) (latitude * 1E6), (int) (longitude * 1E6)	);
		} catch (Exception e) {
		}
	
	}
	
	public GeoPoint getPoint() {
		return point;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}

}
