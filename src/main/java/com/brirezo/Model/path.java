/*
 * Holds a stop's name, latitude and longitude as set by the constructor; they are read only
 * through the getters.
 */
package com.brirezo.Model;

/**
 * A stop of a bus path, as GetBusPath.php lists them in order.
 */
public class path {
	String name;
	double lat;
	double lng;

	public path(String name, double lat, double lng) {
		this.name = name;
		this.lat = lat;
		this.lng = lng;
	}

	public String getname() {
		return name;
	}

	public double getlat() {
		return lat;
	}

	public double getlng() {
		return lng;
	}
}
