package com.brirezo.Model;

/**
 * Bike-sharing station. The shorter constructors and the no-arg constructor set distance to
 * MAX_DISTANCE when none is known.
 */
public class BikeSharingStation {

	public final static double MAX_DISTANCE = 15000.0;
	public final static String MAIN_XML_TAG = "BIKESHARINGSTATIONS";
	public final static String SINGLE_ELEMENT_XML_TAG = "BIKESHARINGSTATION";

	private String stationName;
	private String address;
	private double distance;
	private double lng;
	private double lat;
	private int freeBikes;
	private int flag;
	private int totalBikes;
	
	/**
	 * Name and address stay null, coordinates and counts stay 0, and only distance gets a value.
	 */
	public BikeSharingStation(){
		distance=MAX_DISTANCE;
	}
	
	public BikeSharingStation(final String stationName, final String address,
			final double lat, final double lng, final int freeBikes,
			final int totalBikes, final double distance) {
		super();
		setStationName(stationName);
		setAddress(address);
		setLat(lat);
		setLng(lng);
		setFreeBikes(freeBikes);
		setTotalBikes(totalBikes);
		setDistance(distance);
	}

	public BikeSharingStation(final String stationName, final String address,
			final double lat, final double lng, final int freeBikes,
			final int totalBikes) {
		this(stationName, address, lat, lng, freeBikes, totalBikes,
				MAX_DISTANCE);
	}
	
	public BikeSharingStation(final String stationName, final String address,
			final double lat, final double lng) {
		this(stationName, address, lat, lng, 0, 0, MAX_DISTANCE);
	}
	
	/**
	 * @param stationName
	 *            the stationName to set
	 */
	public void setStationName(final String stationName) {
		this.stationName = stationName;
	}

	/**
	 * @return the stationName
	 */
	public String getStationName() {
		return stationName;
	}

	/**
	 * @param address
	 *            the address to set
	 */
	public void setAddress(final String address) {
		this.address = address;
	}

	/**
	 * @return the address
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * @param distance
	 *            the distance to set
	 */
	public void setDistance(final double distance) {
		this.distance = distance;
	}

	/**
	 * @return the distance
	 */
	public double getDistance() {
		return distance;
	}

	/**
	 * @return the distance multiplied by 1000, as an int
	 */
	public int getDistanceInMeters() {
		// Truncates toward zero. For example, 1.2345 gives 1234, and the default MAX_DISTANCE
		// gives 15000000, which still fits in an int.
		return (int) (getDistance() * 1000);
	}
	
	/**
	 * @param freeBikes
	 *            the freeBikes to set
	 */
	public void setFreeBikes(final int freeBikes) {
		this.freeBikes = freeBikes;
	}

	/**
	 * @return the freeBikes
	 */
	public int getFreeBikes() {
		return freeBikes;
	}

	/**
	 * @param totalBikes
	 *            the totalBikes to set
	 */
	public void setTotalBikes(final int totalBikes) {
		this.totalBikes = totalBikes;
	}

	/**
	 * @return the totalBikes
	 */
	public int getTotalBikes() {
		return totalBikes;
	}
	/**
	 * No constructor sets flag, so it is 0 until this is called.
	 */
	public void setflag(final int flag) {
		this.flag = flag;
	}

	/**
	 * @return the flag
	 */
	public int getflag() {
		return flag;
	}

	/**
	 * @param lat
	 *            the lat to set
	 */
	public void setLat(Double lat) {
		this.lat = lat;
	}

	/**
	 * @return the lat
	 */
	public double getLat() {
		return lat;
	}
	
	/**
	 * @param lng
	 *            the lng to set
	 */
	public void setLng(final double lng) {
		this.lng = lng;
	}

	/**
	 * @return the lng
	 */
	public double getLng() {
		return lng;
	}
}
