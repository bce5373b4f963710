/*
 * Returns a list of map locations, or one location, by integer index.
 */
package com.brirezo.Model;

import java.util.List;

public  interface IOverlable {

	public List<MapLocation> getMapLocations(final int index);
	public MapLocation getMapPoint(final int index);
	
}
