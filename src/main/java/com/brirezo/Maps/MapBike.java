/*
 * Shows one bike-sharing station on a map, with its address, availability and distance, plus a
 * marker for the user's stored position when one exists. onCreate reads the intent action and the
 * POS index into Costants.bikeSharingStations. For the "bikesharing" action it fills the title and
 * labels, then starts a log request. It adds the user marker when coord() succeeds, then calls
 * init() to add the station marker and centre on it. The image button opens a legend for the two
 * kinds of marker.
 */
package com.brirezo.Maps;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.brirezo.Adapter.Legend;
import com.brirezo.Communicator.ACLog;
import com.brirezo.Model.Costants;
import com.brirezo.Model.MapLocation;
import com.brirezo.Model.MyItemizedOverlay;
import com.brirezo.Model.entrylegend;
import com.brirezo.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.List;

public class MapBike extends MapActivity {
	/**
	 * The user's position, set by coord() only when Costants.pos has both coordinates; null
	 * otherwise.
	 */
	private MapLocation mialoc;
	private MapView mapView;
	MyItemizedOverlay itemizedOverlay;
	/**
	 * Parsed from Costants.pos in coord(). Both stay 0 when no position is stored.
	 */
	double lati = 0, longi = 0;
	LinearLayout linearLayout;
	ZoomControls mZoom;
	entrylegend[] legend;
	Drawable drawable;
	Drawable marker;
	/**
	 * The station location built in init(). It stays null when the action is not "bikesharing" or
	 * a coordinate is 0.
	 */
	private MapLocation point;
	String azione;
	int pos = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maptext);
		Bundle extras = getIntent().getExtras();
		azione = getIntent().getAction();
		// Bundle.getInt gives 0 when POS is absent, which selects the first station.
		pos = extras.getInt("POS");
		TextView via = (TextView) findViewById(R.id.via);
		TextView disp = (TextView) findViewById(R.id.disp);
		TextView dist = (TextView) findViewById(R.id.dist);
		// Only the "bikesharing" action fills the title and labels. Any other action leaves them
		// as the layout defines them.
		if (azione.equals("bikesharing")) {
			this.setTitle("Stazione Bike Sharing " + Costants.bikeSharingStations.get(pos).getStationName().toUpperCase());
			via.setText(Costants.bikeSharingStations.get(pos).getAddress());
			disp.setText(String.format(getString(R.string.available), Costants.bikeSharingStations.get(pos).getFreeBikes(), Costants.bikeSharingStations.get(pos).getTotalBikes()));
			dist.setText(String.format(getString(R.string.distance), Costants.bikeSharingStations.get(pos).getDistanceInMeters()));
		}
						 String log = "http://logs.example/RMob/iPhone-Server/Services/Log.php?id=" + Costants.dev.getid(MapBike.this) + "&service=" + "BikeSharing" + "&so=" + Costants.dev.getOS() + "&rmob=" + Costants.dev.getversion(MapBike.this);
						 // The log request is started and never awaited, and its outcome does not
						 // affect the map.
						 ACLog connlog = new ACLog(log);
						 connlog.start();
			mapView = (MapView) findViewById(R.id.mapview);
			mapView.setBuiltInZoomControls(true);
			mapView.invalidate();
			// The user marker and zoom 14 are applied only when a stored position exists. init()
			// then recentres on the station, so when both exist the station takes the centre.
			if (coord() == 0) {
			Drawable drawable = this.getResources().getDrawable(R.drawable.marker);
			itemizedOverlay = new MyItemizedOverlay(drawable,mapView, this, true);
			OverlayItem overlayItem = new OverlayItem(mialoc.getPoint(),getString(R.string.yourPosition),"");
			itemizedOverlay.addOverlay(overlayItem);
			mapView.getOverlays().add(itemizedOverlay);
			MapController mc = mapView.getController();
			mc.setCenter(mialoc.getPoint());
			mc.setZoom(14);
		}
		init();
		ImageButton mappa = (ImageButton) findViewById(R.id.imagebutton);
		mappa.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {
				loadStation();
			}     	
		});
	} 
	
	public void init () {
		double lat = 0, lon = 0; int id = -1;
		String nome = null;
		if (azione.equals("bikesharing")) {
			lat =  Costants.bikeSharingStations.get(pos).getLat();
			lon = Costants.bikeSharingStations.get(pos).getLng();
			id = R.drawable.bikesharing; nome = Costants.bikeSharingStations.get(pos).getStationName(); 
		}
		// A zero latitude or longitude counts as no coordinates, so no station marker is drawn.
		if (lat != 0 && lon != 0) {
			Drawable drawable = this.getResources().getDrawable(id);
			itemizedOverlay = new MyItemizedOverlay(drawable,mapView, this, false);
			// GeoPoint takes microdegrees, so 45.5 becomes 45500000.
			GeoPoint point = new GeoPoint((int) (lat*1E6),  (int) (lon*1E6));
			this.point = new MapLocation(nome, lat, lon);
			OverlayItem overlayItem = new OverlayItem(point, nome, "");
			itemizedOverlay.addOverlay(overlayItem);
			mapView.getOverlays().add(itemizedOverlay);
			MapController mc = mapView.getController();
			mc.setCenter(point);
		}
	}
	
	public int coord() {
		int erroremapx = 0;
		String latit = Costants.pos.getlat(); 
		String longit = Costants.pos.getlng();
		 // A null coordinate makes this return 1. A non-numeric string throws from parseDouble
		 // instead of returning 1.
		 if (latit != null && longit != null) {
			  lati = Double.parseDouble(latit);
			  longi = Double.parseDouble(longit);
			   // create points according to our preferred formats
			   mialoc = new MapLocation(getString(R.string.yourPosition), lati,longi);
		}
		else erroremapx = 1;
		return erroremapx;
	}
	
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	/**
	 * Always returns null, so callers get no list of locations from this activity.
	 */
	public List<MapLocation> getMapLocations(int stato) {
		return (null);
	}
	/**
	 * Index 0 gives the user's position and index 1 the station. Either may be null if it was
	 * never set, and any other index gives null.
	 */
	public MapLocation getMapPoint(int i) {
		if (i==0)
			return mialoc;
		else if (i==1)
				return point;
		return (null);
	}
	
	/**
	 * Builds a new two-entry legend on each click: the station icon and the user-position marker.
	 */
	private void loadStation() {
		legend = new entrylegend[2];
		legend[0] = new entrylegend(getString(R.string.bike),R.drawable.bikesharing,"stazione");
		legend[1] = new entrylegend(getString(R.string.yourPosition),R.drawable.marker,"attuale");
		new Legend(mapView, legend, this);
	}
		
    @Override
    public void onConfigurationChanged(Configuration newConfig){
    // The configuration change is passed to the superclass, and nothing else in this method
    // changes the views.
    super.onConfigurationChanged(newConfig);
    if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
    }
    else{
    }
    if(newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO){
    }
    else if(newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES){
    }
}
}
