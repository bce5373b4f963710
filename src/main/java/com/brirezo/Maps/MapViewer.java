/*
 * Shows a map in one of two modes chosen by the intent action. For "MoveRome" it centres on the
 * user's position from Costants.pos and draws markers for the stops, parks and bike-sharing
 * stations held in the Costants lists. A scroll followed by a fling then starts StopsAround,
 * ParkAround and BikeSharing requests for the point where the fling began. When handler code 3
 * finds every flag in hm set, only the entries appended since the request are drawn. For "infobus"
 * an ACbus thread fills buspath, handler code 4 draws the route stops and code 5 reports no items.
 * Both modes add markers only after coord() has found a position.
 */
package com.brirezo.Maps;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.brirezo.Adapter.Legend;
import com.brirezo.Communicator.ACLog;
import com.brirezo.Communicator.ACbus;
import com.brirezo.Model.BikeSharingStation;
import com.brirezo.Model.Costants;
import com.brirezo.Model.MapLocation;
import com.brirezo.Model.MyItemizedOverlay;
import com.brirezo.Model.bus;
import com.brirezo.Model.entrylegend;
import com.brirezo.Model.fermate;
import com.brirezo.Model.parcheggio;
import com.brirezo.Model.path;
import com.brirezo.R;
import com.brirezo.Services.BikeSharing;
import com.brirezo.Services.ParkAround;
import com.brirezo.Services.StopsAround;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Visualizza la mappa:
 * -Percorso BUS
 * -Fermate vicine
 * -Parcheggi
 * -Stazioni BikeSharing
 * */

public class MapViewer extends MapActivity implements GestureDetector.OnGestureListener{

	/**
	 * Parsed from Costants.pos by coord(); they stay 0.0 while no position is known.
	 */
	double lati = 0.0;
	double longi = 0.0;
	/**
	 * Set by coord(); handler codes 4 and 5 centre the map on it.
	 */
	private MapLocation mialoc;
	String pathid;
	private MapView mapView;
	/**
	 * Created only in "infobus" mode, so in "MoveRome" the null checks in the handler make codes 4
	 * and 5 do nothing.
	 */
	ProgressDialog progDialog;
	
	//Menu
	entrylegend[] legend;
	LinearLayout linearLayout;
	ZoomControls mZoom;
	ImageButton refresh;
	
	//Percorso
	ArrayList<path> buspath = new ArrayList<path>();
	int position = 0;
	int timeout = 0;
	ArrayList<fermate> stops;
	
    //Handler
    private Handler mHandler;
    int pos = 0;
    int posstop = 0;
    
	//Overlay
	MyItemizedOverlay itemizedOverlay;
	
	//Connessione
	String service = null;
	/**
	 * Each request object stays non-null while its request is pending; onFling starts a new round
	 * only when fermate is null.
	 */
	StopsAround fermate = null;
	ParkAround parcheggi = null;
	BikeSharing bikes = null;
	/**
	 * Completion flags shared with the three services; stopTimeout treats "all true" as finished,
	 * and onFling resets every true flag to false before a new round.
	 */
	public HashMap<String, Boolean> hm = new HashMap<String, Boolean>();
	
	//Extra
	String bus;
	String atacid;
	String azione;
	ArrayList<bus> busarr;
	
	// Viariabili per visualizazzioni su Scroll Map
	boolean scroll = false;
	/**
	 * List sizes captured just before a request. If stops grew from 20 to 27, stopTimeout draws
	 * only indexes 20 to 26.
	 */
	int dimStops = 0;
	int dimParks = 0;
	int dimBikes = 0;
	
	// Variabili preferenze
	boolean prefstops = true;
	boolean prefparks = true;
	boolean prefbikes = true;
	
	/** Metodo chiamato alla creazione dell'activity */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mappa);
                     
        // Extras are read only in the "infobus" branch.
        Bundle extras = getIntent().getExtras();
        azione = getIntent().getAction();
        
        //Servizi e titolo
        if(azione.equals("MoveRome")){
        	Services();
        	setTitle("Qui intorno");   
        	// Assigns the Costants list itself, not a copy, so entries appended to it later are
        	// reachable through stops.
        	stops = Costants.stops;
        	service = "Mappa";
        }
        
        else if(azione.equals("infobus")) {
        	service = "Fermate%20(Mappa)";
        	atacid = extras.getString("ATACID");
        	bus = extras.getString("BUS");
        	pathid = extras.getString("PATHID");
        	setTitle("Persorso " + bus); 
        	// Indeterminate and not cancelable; the handler only acts while this dialog is
        	// showing.
        	progDialog = ProgressDialog.show(MapViewer.this, "", "Caricamento del percorso...", true, false);
        	
        }
              
        //Handler per la comunicazione con gli altri thread (thread-ACBus)
        mHandler = new Handler(){
        	
        	public void handleMessage(Message msg) {
        		switch (msg.what){
        		
        		//STOPTIMEOUT (Services)
        		case 3:
        			// Posted by the nearby-services requests.
        			stopTimeout();
        			break;
        			
        		//THREAD CONNESSIONE BUS	
        		case 4:
        			// Because the dialog is dismissed here, a repeated code 4 finds it hidden and
        			// does not draw the route again.
        			if(progDialog != null)
        				if(progDialog.isShowing()){
        					path();	
        					progDialog.dismiss();
        					mapView.getController().setCenter(mialoc.getPoint());
        				}
        			break;
        			
        		case 5:
        			if(progDialog != null)
        				if(progDialog.isShowing()){
	        			progDialog.dismiss();
	        			int duration = Toast.LENGTH_LONG;
	        			Toast toast = Toast.makeText(MapViewer.this, getString(R.string.main_no_items), duration);
	        			toast.show();
	        			mapView.getController().setCenter(mialoc.getPoint());
	        			if(azione.equals("infobus")){
	        				// Only the route mode offers a retry after an empty answer.
	        				refresh.setVisibility(View.VISIBLE);
	        			}
        			}
        			break;
        			
        		}
        	}
        };
        
        //Thread secondario registrazione in background log e dev
        String log = "http://server.example/RMob/iPhone-Server/Services/Log.php?id=" + Costants.dev.getid(this) + "&service=" + service + "&so=" + Costants.dev.getOS() + "&rmob=" + Costants.dev.getversion(this);
        // ACLog sends the log request on its own thread, so onCreate does not wait for it.
        ACLog connlog = new ACLog(log);
        connlog.start();
        
        //Menu
        ImageButton mappa = (ImageButton) findViewById(R.id.imagebutton);
        mappa.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    	    	loadLegend();
    		}
    	});
        
        refresh = (ImageButton) findViewById(R.id.refreshbutton);
        refresh.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			// Clearing all overlays also removes the position marker; initconnbus adds it
    			// again and reconnects, and the same dialog is shown again so the code 4 and 5
    			// checks pass.
    			buspath.clear();
    			MapViewer.this.mapView.getOverlays().clear();
    			MapViewer.this.mapView.invalidate();
    	    	refresh.setVisibility(View.INVISIBLE);
    	    	initconnbus();
    	    	MapViewer.this.progDialog.show();
    		}
    	});
        
        //Mappa
        mapView = (MapView) findViewById(R.id.mapview);
		// Starting zoom; init() later lowers it to 14.
		mapView.setBuiltInZoomControls(true);
		mapView.getController().setZoom(16);
		mapView.invalidate();
		
		//Gesti: lo scroll e il fling sulla mappa arrivano a onScroll e onFling
		final GestureDetector gestures = new GestureDetector(this, this);
		mapView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets MapView still pan on the touch, while the detector only
				// observes it and calls onScroll and onFling.
				gestures.onTouchEvent(event);
				return false;
			}
		});
		
		//Decisione del metodo da lanciare per visualizzare la mappa
        if(azione.equals("MoveRome")){
        	// Runs after mapView is looked up, because init and initconnbus both use it.
        	init();
        }
        else if(azione.equals("infobus"))
            initconnbus(); 
    }
	
	
	//Metodo per visualizzare la mappa di aroma 
    public void init(){
    	
        //Set Coordinate
        if(coord() == 0){
        	
        	//Set Overlay iniziali
        	Drawable drawable = this.getResources().getDrawable(R.drawable.marker);
            itemizedOverlay = new MyItemizedOverlay(drawable, mapView, MapViewer.this, true);
        	
        	//Markers del tipo: Posizione 
            OverlayItem overlayItem = new OverlayItem(mialoc.getPoint(), getString(R.string.yourPosition), "");
            itemizedOverlay.addOverlay(overlayItem);
            mapView.getOverlays().add(itemizedOverlay);
            
            //Centro Mappa-Posizione attuale
            MapController mc = mapView.getController();
            mc.setCenter(mialoc.getPoint());
            mapView.getController().setCenter(mialoc.getPoint());
        }
            
        //Indirizzo 
        if(Costants.pos.getDest() != null){     
        	if(!Costants.pos.getDest().equals("")){
        		
                MapController mc = mapView.getController();
	            //Validità di almeno una coordinate. Quindi localizzazione dell'indirizzo
	            double c,d;
	            c= 0.0;
	            d= 0.0;
	            for(int i=0; i<Costants.stops.size(); i++){
	            	c = Costants.stops.get(i).getlat();
            		d = Costants.stops.get(i).getlng();
            		if(c!=0.0 && d!=0.0)
        			break;	
	            }
            	if(c==0.0 && d==0.0)
		            for(int i=0; i<Costants.parks.size(); i++){
		            	c = Costants.parks.get(i).getlat();
	            		d = Costants.parks.get(i).getlng();
	            		if(c!=0.0 && d!=0.0)
	        				break;	
		            }
            	if(c==0.0 && d==0.0)
            		for(int i=0; i<Costants.bikeSharingStations.size(); i++){
            			c = Costants.bikeSharingStations.get(i).getLat();
            			d = Costants.bikeSharingStations.get(i).getLng();
            			if(c!=0.0 && d!=0.0)
            				break;
            		}
            	if(c!=0.0 && d!=0.0){
            		//Occore passare con questo metodo da double a int. No metodi in double
            		GeoPoint p = new GeoPoint((int)(c*1E6),(int)(d*1E6));
                    //Centro Mappa-indirizzo
                    mc.setCenter(p);
                    mapView.getController().setCenter(p);
            	}
        	}
        }
        
        //Zoom mappa
        mapView.getController().setZoom(14);
        
        //Set Overlay Fermate
        Fermate(0,stops.size());
        Parcheggi(0,Costants.parks.size());
        StazioniBikeSharing(0,Costants.bikeSharingStations.size());
    }
    
	//Metodo per visualizzare la mappa con percorso bus 
    public void initconnbus(){
    	
        //Set Coordinate
        if(coord() == 0){
        	
        	//Set Overlay iniziali
        	Drawable drawable = this.getResources().getDrawable(R.drawable.marker);
            itemizedOverlay = new MyItemizedOverlay(drawable, mapView, MapViewer.this, true);
        	
        	//Markers del tipo: Posizione
            OverlayItem overlayItem = new OverlayItem(mialoc.getPoint(), getString(R.string.yourPosition), "");
            itemizedOverlay.addOverlay(overlayItem);
            mapView.getOverlays().add(itemizedOverlay);
            
            //Connessione            
            connect();
        }
    }
    
	public List<MapLocation> getMapLocations(int areaid) {
		return null;
	}
	
	/**
	 * Only id 0 is known; it returns the current position, and any other id returns null.
	 */
	public MapLocation getMapPoint(int id) {
		switch( id ){
		case 0: return mialoc;		
		}
		return null;
	}
	
	public MapView getMapView() {
		return mapView;
	}
	
    //Metodo per visualizzare la Posizione Attuale
	public int coord(){
		
		//Coordinate
		String latit = Costants.pos.getlat();
		String longit = Costants.pos.getlng();
		
		if(latit!=null && longit!=null){
			
			//Latitudine e Longitudine
			lati = Double.parseDouble(latit);
			longi = Double.parseDouble(longit);		
		
			//Posizione temporanea per la INIZIALIZZAZIONE MAPPA
			mialoc = new MapLocation(getString(R.string.yourPosition), lati, longi);
		
			return 0;
		}
		else
			return 1;
	}

	//Distruzione del thread secondario dopo ogni richiesta
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the stops request is stopped here; the park and bike requests are not touched.
		if(fermate != null){	
			fermate.ferma();
			}
	}
        
	/**
	 * MapActivity requires this; false means no route is drawn.
	 */
	protected boolean isRouteDisplayed() {	
		return false;
	}

	/** Metodo per visualizzare le fermate nelle vicinanze */
	public int Fermate(int dimi, int dim){
		
		for(int i=dimi; i<dim; i++){

			//Set Fermate
			fermate stop = stops.get(i);
		
			//Dati Fermata
			String nome = stop.getnome();
			Double lat =  stop.getlat();
			Double lng = stop.getlng();
			
			// lat and lng are Double, so comparing them with 0.0 unboxes them and compares values,
			// not references.
			if(lat!=0.0 && lng!=0.0){
				Drawable drawable = this.getResources().getDrawable(R.drawable.pingiallo);
				itemizedOverlay = new MyItemizedOverlay(drawable, mapView, MapViewer.this, false);
			
				//Markers del tipo: Tutte le fermate
					GeoPoint p = new GeoPoint((int)(lat*1E6),(int)(lng*1E6));
					// The snippet carries the list index and a kind tag, e.g. "5#fermate", so a
					// tapped marker can be traced back to its entry.
					OverlayItem overlayItem = new OverlayItem(p, nome, String.valueOf(i)+"#fermate");
					itemizedOverlay.addOverlay(overlayItem);
					mapView.getOverlays().add(itemizedOverlay);
			}
		}

		// A single redraw after the loop covers every marker added.
		mapView.invalidate();
		return 0;
	}
	
	/** Metodo per visualizzare i parcheggi nelle vicinanze */
	public int Parcheggi(int dimi, int dim){
		
		for(int i=dimi; i<dim; i++){

			//Set Parcheggi
			parcheggio parking =  Costants.parks.get(i);
		
			//Dati Parcheggio
			String nome = parking.getnome();
			Double lat =  parking.getlat();
			Double lng = parking.getlng();

			if(lat!=0.0 && lng!=0.0){
				Drawable drawable = this.getResources().getDrawable(R.drawable.park);
				itemizedOverlay = new MyItemizedOverlay(drawable, mapView, MapViewer.this, false);
			
				
				//Markers del tipo: Tutte i parcheggi
					GeoPoint p = new GeoPoint((int)(lat*1E6),(int)(lng*1E6));
					OverlayItem overlayItem = new OverlayItem(p, nome, String.valueOf(i)+"#parks");
					itemizedOverlay.addOverlay(overlayItem);
					mapView.getOverlays().add(itemizedOverlay);
			}
		}

		mapView.invalidate();
		return 0;
	}
	
	/** Metodo per visualizzare le stazioni di BikeSharing nelle vicinanze */
	public int StazioniBikeSharing(int dimi, int dim){
		
		for(int i=dimi; i<dim; i++){
			//Set Stazioni
			BikeSharingStation station =  Costants.bikeSharingStations.get(i);
		
			//Dati Stazione
			String nome  = station.getStationName();
			Double lat =  station.getLat();
			Double lng = station.getLng();

			if(lat!=0.0 && lng!=0.0){
				Drawable drawable = this.getResources().getDrawable(R.drawable.bikesharing);
				itemizedOverlay = new MyItemizedOverlay(drawable, mapView, MapViewer.this, false);
			
				
				//Markers del tipo: Tutte le Stazioni di BikeSharing
					GeoPoint p = new GeoPoint((int)(lat*1E6),(int)(lng*1E6));
					OverlayItem overlayItem = new OverlayItem(p, nome, String.valueOf(i)+"#bikes");
					itemizedOverlay.addOverlay(overlayItem);
					mapView.getOverlays().add(itemizedOverlay);
			}
		}
		mapView.invalidate();
		return 0;
	}
	
	//Metodo connessione al server
	public int connect(){
		
		//Connessione (Richiesta realtiva agli autobus)
		String urlString = "http://server.example/RMob/iPhone-Server/Services/GetBusPath.php?busLine=" + bus + "&pathID="+ pathid + "&stopID=" + atacid;
		ACbus bus = new ACbus(mHandler,urlString, buspath, 4);
		bus.start();
		return 0;
	}
		
	/** Metodo per la visualizzazione delle fermate del percorso autobus */
	public int path(){
		
		for(int i=0; i< buspath.size(); i++){
		
				//Set Fermate
				path item = buspath.get(i);
				
				//Dati Fermata
				String nome = item.getname();
				double lat =  item.getlat();
				double lng = item.getlng();
				
				
				if(lat!=0.0 && lng!=0.0){
					Drawable drawable = this.getResources().getDrawable(R.drawable.pingiallo);
					itemizedOverlay = new MyItemizedOverlay(drawable, mapView, MapViewer.this, false);
				
					
					//Markers del tipo: Fermate
						GeoPoint p = new GeoPoint((int)(lat*1E6),(int)(lng*1E6));
				        OverlayItem overlayItem = new OverlayItem(p, nome, "");
				        itemizedOverlay.addOverlay(overlayItem);
				        mapView.getOverlays().add(itemizedOverlay);
				}
		}
		return 0;
	}

	public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
        }

        if (newConfig.hardKeyboardHidden != Configuration.HARDKEYBOARDHIDDEN_NO) {
        }

	}
	
	//Mostra la legenda
	private void loadLegend(){
			
		if(azione.equals("MoveRome")){
			
			legend = new entrylegend[4];
			legend[0] = new entrylegend("Fermate Autobus", R.drawable.pingiallo, "autobus");
			legend[1] = new entrylegend("Parcheggi", R.drawable.park, "parcheggio");
			legend[2] = new entrylegend("Stazioni Bike Sharing", R.drawable.bikesharing, "bikesharing");
			legend[3] = new entrylegend(getString(R.string.yourPosition), R.drawable.marker, "attuale");
		
			new Legend(mapView, legend, this);
		}
		else if(azione.equals("infobus")){		
		
			legend = new entrylegend[2];
			legend[0] = new entrylegend("Fermate Autobus", R.drawable.pingiallo, "autobus");
			legend[1] = new entrylegend(getString(R.string.yourPosition), R.drawable.marker, "attuale");
		
			new Legend(mapView, legend, this);
		}
	}
	
	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
		
		// A new round starts only after a scroll and when no stops request is pending.
		if(scroll){
			scroll = false;
			if(fermate == null){
				
				Set<Map.Entry<String, Boolean>> set = hm.entrySet();
				Iterator<Map.Entry<String, Boolean>> i = set.iterator();
			
				while(i.hasNext()){
					Map.Entry<String, Boolean> me = i.next();
					if(me.getValue().equals(true))
						me.setValue(false);
				}
				
				//Coordinate
				GeoPoint p = mapView.getProjection().fromPixels((int)event1.getX(), (int)event1.getY());
				String lat = Double.toString(p.getLatitudeE6()/1.0E6);
				String lng = Double.toString(p.getLongitudeE6()/1.0E6);
				
				connect(lat,lng);	
			}
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent arg0) {}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float distanceX, float distanceY) {
	
		
		// Only the nearby mode arms the fling; the route mode ignores scrolls.
		if(azione.equals("MoveRome")){
			scroll = true;
		System.gc();
		return false;
		}
		return false;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}
	
	public void connect(String lat, String lng){
		
		if(lat != null && lng != null ){
			
			//Inizializzazione dimensioni
			dimStops = Costants.stops.size();
			dimParks = Costants.parks.size();
			dimBikes = Costants.bikeSharingStations.size();
			
			//Creo i servizi nelle vicinanze
			if(prefstops){
				fermate = new StopsAround(this, mHandler, hm, false);
				fermate.connect(lat,lng,"");	
			}
			if(prefparks){
				parcheggi = new ParkAround(this, mHandler, hm, false);
				parcheggi.connect(lat,lng,"");	
			}
			if(prefbikes){
				bikes = new BikeSharing(this, mHandler, hm, false);
				bikes.connect(lat, lng, "");
			}
		}
	}

	/**
	 * ok becomes true only if every flag in hm is true; an empty map leaves it false, so nothing
	 * is drawn.
	 */
	protected void stopTimeout(){
		
		boolean ok = false;
		boolean done;
		for (Object se: hm.keySet()){
			done = hm.get(se);
			if (!done){
				ok = false;
				break;
			}
			else
				ok = true;
		}
		if (ok){
			
			//E' Vietato istanziare un oggetto se prima non ve n'è stato  la deistanziazione quindi l'oggetto viene settato a null
			if(fermate != null)
			{
				// The reference is cleared once the request ends, new stops or not, so the next
				// fling starts a new request.
				fermate = null;
				if(dimStops < Costants.stops.size())
					Fermate(dimStops,Costants.stops.size());
			}
			if(parcheggi != null)
				if(dimParks < Costants.parks.size())
				{
					parcheggi = null;
					Parcheggi(dimParks,Costants.parks.size());
				}
			if(bikes != null)
				if(dimBikes < Costants.bikeSharingStations.size())
				{
					bikes = null;
					StazioniBikeSharing(dimBikes,Costants.bikeSharingStations.size());
				}
		} 
	}
	
	//Settings
	public void Services(){
 
		// Missing preference keys default to true, so all three services are enabled until the
		// user turns one off.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		prefstops = prefs.getBoolean("fermate", true);
		prefparks = prefs.getBoolean("parcheggi", true);
		prefbikes = prefs.getBoolean("bikes", true);
		
		//Se non voglio uno dei tre servizi preparo la hashmap ad essere soddisfatta senza di essi
		if (!prefstops){
			// Removing the key of a disabled service keeps its flag from ever holding back the
			// all-true check in stopTimeout.
			hm.remove("StopsAround");
			fermate = null;
		}
		if (!prefparks){
			hm.remove("ParkAround");
			parcheggi = null;
		}
		if (!prefbikes){
			hm.remove("BikeSharing");
			bikes = null;
		}
	}
}
