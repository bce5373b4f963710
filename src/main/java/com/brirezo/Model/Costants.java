/*
 * Global shared state: static lists of stops, parks, bike stations, route steps and path points,
 * plus one shared position object, one device object and string keys. Other classes fill and read
 * these lists directly, and positions in them are passed around as indexes.
 */
package com.brirezo.Model;

import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public interface Costants {

	public static final String URL2 = "http://services.example/RMob/iPhone-Server/Services/";
	
	/**
	 * MyItemizedOverlay and BalloonOverlayView look up stops by the integer before the '#' in an
	 * item's snippet, so the order of this list must stay stable while those items are shown.
	 */
	public static ArrayList<fermate> stops = new ArrayList<fermate>();
	public static ArrayList<parcheggio> parks = new ArrayList<parcheggio>();
	public static ArrayList<BikeSharingStation> bikeSharingStations = new ArrayList<BikeSharingStation>();
	
	public static ArrayList<step> stepatac =  new ArrayList<step>();
	public static ArrayList<step> step =  new ArrayList<step>();
	public static ArrayList<step> infopark =  new ArrayList<step>();
	public static ArrayList<GeoPoint> strada =  new ArrayList<GeoPoint>();
	/**
	 * The 3 is only the initial capacity; the list still grows past it.
	 */
	public static List<MapLocation> locations = new ArrayList<MapLocation>(3);
	
	public static ArrayList<step> stepauto =  new ArrayList<step>();
	public static ArrayList<ArrayList<GeoPoint> > stradauto =  new ArrayList<ArrayList<GeoPoint>>();
	public static List<MapLocation> locauto = new ArrayList<MapLocation>(2);
	
	public static ArrayList<step> stepbus =  new ArrayList<step>();
	public static List<MapLocation> locbus = new ArrayList<MapLocation>(3);
	
	public static ArrayList<step> tempo = new ArrayList<step>();
	
	public static mypos pos = new mypos();
	public  static device dev=new device();
	public static  final String ATACID="ATACID";
	public static  final String PATHID="PATHID";
	public static  final String BUS="BUS";
	public static  final String POS="POS";
	public static  final String POSSTOP="POSSTOP";
	public static  final String POSBUS="POSBUS";
	public static  final String FERMATA="FERMATA";
	public static  final String STOP="STOP";
	public static  final String INFO="UserInfo";
}
