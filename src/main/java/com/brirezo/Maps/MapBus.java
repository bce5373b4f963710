/*
 * Shows a bus route on a map: a start marker, an arrival marker, a yellow pin for each bus stop
 * the server returns, and red walking segments linking start, stop groups and arrival. Drawpath
 * places the two fixed markers and centres the map, then initconnbus starts one ACAutobus request
 * per eligible step, all sharing the buspath list and mHandler. Each success message calls
 * aggiornamappa, which draws only the stops added since the previous pass, tracked by the cursors
 * total and total2, while prec holds the point the next walking segment starts from. A failed
 * request reveals the refresh button, which resets this state and starts over.
 */
package com.brirezo.Maps;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.brirezo.Adapter.Legend;
import com.brirezo.Communicator.ACAutobus;
import com.brirezo.Communicator.ACLog;
import com.brirezo.Model.Costants;
import com.brirezo.Model.MapLocation;
import com.brirezo.Model.MyItemizedOverlay;
import com.brirezo.Model.entrylegend;
import com.brirezo.Model.step;
import com.brirezo.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

public class MapBus extends MapActivity implements GestureDetector.OnGestureListener {

	List<MapLocation> buspath;
	MapView mapView;
	GeoPoint startGP;
	ProgressDialog progDialog;
	Handler mHandler = null;
	/**
	 * Number of requests still awaiting a reply; the handler counts it down.
	 */
	int connessioni = 0;
	ZoomControls mZoom;
	ImageButton refresh;
	LinearLayout linearLayout;
	/**
	 * Start point of the next walking segment; begins at locbus index 0 and moves to the last stop
	 * with coordinates.
	 */
	MapLocation prec;
	/**
	 * How many entries of buspath already have a pin on the map.
	 */
	int total = 0;
	/**
	 * Index in buspath from which precesucc looks for the next stop to walk to.
	 */
	int total2 = 0;
	/**
	 * How many PathOverlays from piedi are already on the map.
	 */
	int conta = 0;
	public List<PathOverlay> piedi = new ArrayList<PathOverlay>();
	/**
	 * Most recent request thread; temp receives it when it is still running as the next one
	 * starts.
	 */
	ACAutobus fermate = null;
	ACAutobus temp = null;
	entrylegend[] legend;

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.mappa);
		// Fires a usage-log request on its own thread, carrying device id, OS and app version,
		// before the map is set up.
		String log="http://www.transit-api.example/RMob/iPhone-Server/Services/Log.php?id="+Costants.dev.getid(this)+"&service=Percorso%20con%20Bus%20(Mappa)&so="+Costants.dev.getOS()+"&rmob="+Costants.dev.getversion(this);
		ACLog connlog= new ACLog(log);
		connlog.start();
		mapView = (MapView) findViewById(R.id.mapview);
		mapView.setBuiltInZoomControls(true);
		mapView.getController().setZoom(16);
		mapView.invalidate();
		ImageButton mappa = (ImageButton) findViewById(R.id.imagebutton);
		mappa.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				loadLegend();
			}
		});
		refresh=(ImageButton) findViewById(R.id.refreshbutton);
		refresh.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// Resets the drawing cursors, the segment count and the pending-request count, so
				// the next drawing starts from an empty map and asks for the stops again.
				total2=0;
				total=0;
				connessioni=0;
				conta=0;
				buspath.clear();
				piedi.clear();
				mapView.getOverlays().clear();
				mapView.invalidate();
				// Drawpath shows a new progress dialog and re-adds the two fixed markers cleared
				// just above; requests restart only when the start point exists.
				if(Drawpath(mapView)==1) initconnbus();
				// The button is shown again only when a request fails.
				refresh.setVisibility(View.INVISIBLE);
			}
		});
		if(Drawpath(mapView)==1) initconnbus();// viene generato il primo percorso, nel caso in cui ci sono coord corrette viene aggiornata la GUI
		
	}//onCreate

	public void toast(String messaggio){// metodo per stampare i Toast
		Toast toast=Toast.makeText(this,messaggio, Toast.LENGTH_LONG);
		toast.show();
		return;
	}

	public int Drawpath(MapView mMapView01){// metodo per disegnare il percorso sulla mappa, se 
		//viene appellato si presume che siano state controllate le locations da parte di GetPathBus
		int esito=0;
		this.setTitle(getString(R.string.route)+" "+getString(R.string.busSection));
		// The dialog cannot be cancelled by the user and stays until the handler or initconnbus
		// dismisses it.
		progDialog = ProgressDialog.show(this,"",getString(R.string.loadRoute), true,false);

		//piazzare i marker
		Drawable drawable = this.getResources().getDrawable(R.drawable.marker);
		MyItemizedOverlay itemizedOverlay = new MyItemizedOverlay(drawable,mapView,this,true);
		// Index 0 of locbus is drawn as the start (marker icon) and index 2 as the arrival (red
		// pin), matching the legend; index 1 is not read here.
		OverlayItem overlayItem = new OverlayItem(Costants.locbus.get(0).getPoint(), Costants.locbus.get(0).getName(),"");
		itemizedOverlay.addOverlay(overlayItem);
		mMapView01.getOverlays().add(itemizedOverlay);
		drawable= this.getResources().getDrawable(R.drawable.pinrosso);
		MyItemizedOverlay itemizedOverlay1 = new MyItemizedOverlay(drawable,mapView,this,false);
		OverlayItem overlayItem1 = new OverlayItem(Costants.locbus.get(2).getPoint(), Costants.locbus.get(2).getName(),"");
		itemizedOverlay1.addOverlay(overlayItem1);
		mMapView01.getOverlays().add(itemizedOverlay1);
		this.startGP = Costants.locbus.get(0).getPoint();
		// Returns 1 only with a non-null start point, which is the condition under which callers
		// go on to initconnbus.
		if (this.startGP != null){
			mapView.getController().setCenter(startGP);
			esito=1;
		}
		return esito;
	}

	public void initconnbus(){
		// This list is handed to every request thread and read by precesucc and getMapLocations.
		buspath= new ArrayList<MapLocation>();
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg){
				// The handler runs on the thread that created it, so no reply is handled in the
				// middle of the loop below and connessioni holds its full count before the first
				// message.
				switch (msg.what) {
				case 0: //niente eccezioni nella connessione
					// More replies are outstanding, so only what has arrived so far is drawn. With
					// 3 requests, the first two replies take connessioni from 3 to 2 to 1, and the
					// third reaches the else branch.
					if (connessioni>1) {
						connessioni--;
						aggiornamappa("fermate");
					}
					else{
						connessioni=0;
						// The dialog check limits the closing segment to one pass; if an error has
						// already dismissed the dialog, the last success draws nothing.
						if (progDialog != null && progDialog.isShowing()) {
							progDialog.dismiss();
							aggiornamappa("fermate");
							MapLocation succ = Costants.locbus.get(2);
							GeoPoint zero = new GeoPoint(0,0);
							// A point at (0,0) is treated as having no coordinates, and no walking
							// segment is drawn to it.
							if (!succ.getPoint().equals(zero)){
								piedi.add(new PathOverlay(prec.getPoint(), succ.getPoint(), 2, Color.RED));
								aggiornamappa("piedi");
							}
						}
					}
					break;
				case 1: //errore di connessione
					// Only an error that arrives while the dialog is still showing produces the
					// toast and the refresh button.
					if (progDialog != null && progDialog.isShowing()) {
						progDialog.dismiss();
						int duration = Toast.LENGTH_LONG;
						Toast toast = Toast.makeText(MapBus.this,MapBus.this.getString(R.string.errorConnect), duration);
						toast.show();
						// Shown again so the user can retry.
						refresh.setVisibility(View.VISIBLE);
					}
					break;
				default:
					break;
				}
			}};
		MapLocation succ = null;
		prec = Costants.locbus.get(0);
		step w;
		// With an empty stepbus the bound is -1, and the loop does not run.
		for (int i=0; i<Costants.stepbus.size()-1; i++){//esclude l'ultimo step
			w=Costants.stepbus.get(i);
			// A step is requested only when it has a path id, a non-empty stop id and a fermate
			// value other than -1.
			if (w.getpathid() != null && w.getstopid() != null && !w.getstopid().equals("") && w.getfermate()!=-1) {
				connect(w);
				connessioni++;
			}
		}
		// No step needed a request, so the route is a single walking segment from start straight
		// to arrival.
		if (connessioni==0 && progDialog != null && progDialog.isShowing()) {
			progDialog.dismiss();
			succ = Costants.locbus.get(2);
			GeoPoint zero = new GeoPoint(0,0);
			if (!succ.getPoint().equals(zero)){
				piedi.add(new PathOverlay(prec.getPoint(), succ.getPoint(), 2, Color.RED));
				aggiornamappa("piedi");
			}
			}
	}

	public int connect(step w){
		String bus = w.getbus();
		String pathid = w.getpathid();
		String stopid = w.getstopid(); 
		// A previous request still running is passed to the new thread as temp.
		if (fermate != null && fermate.isAlive()) temp=fermate;
		String urlString = "http://www.transit-api.example/RMob/iPhone-Server/Services/GetBusPath.php?busLine="+bus+"&pathID="+pathid+"&stopID="+stopid;
		// Every thread gets the same handler and the same buspath list, and its outcome arrives as
		// message 0 or 1.
		fermate = new ACAutobus(this, mHandler, urlString, w, buspath, 2, temp);
		fermate.start();//viene lanciato il thread
		return 0;
		}

	/**
	 * "fermate" draws the walking segment to the newly arrived stops and then their pins; "piedi"
	 * adds the next pending segment. Each append to piedi is followed at once by a "piedi" call,
	 * so conta indexes the segment just added.
	 */
	public void aggiornamappa(String req){
		mapView.invalidate();
		if (req.equals("fermate")) {//in questo caso il metodo aggiorna la GUI per quanto riguarda le fermate da segnalare su autobus
			precesucc();
			getMapLocations();
		}
		else if (req.equals("piedi"))
		{
			mapView.getOverlays().add(piedi.get(conta));
			conta++;
		}
}

	/**
	 * Example: total2=0 and 5 stops arrive, with stop 0 at (0,0). succ becomes stop 1, a segment
	 * runs from prec to stop 1, prec becomes stop 4, and total2 becomes 5. A later batch of stops
	 * 5–7 then gets a segment from stop 4 to stop 5.
	 */
	public void precesucc(){
		if (buspath.size() != 0){
			MapLocation succ = buspath.get(total2);
			GeoPoint zero = new GeoPoint(0,0);
			int i = total2;
			while (succ.getPoint().equals(zero) && i+1<buspath.size()) succ= buspath.get(++i);
			if (!succ.getPoint().equals(zero)){
				piedi.add(new PathOverlay(prec.getPoint(), succ.getPoint(), 2, Color.RED));
				prec = buspath.get(buspath.size()-1);
				i = buspath.size()-1;
				while (prec.getPoint().equals(zero) && i>0) prec = buspath.get(--i);
				aggiornamappa("piedi");
			}
			// Moves past every stop, even when none had coordinates, so the same stops are not
			// scanned again.
			total2 = buspath.size();
		}
	}
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	public void getMapLocations(){
		// Pins only indices total through size-1: with total=5 and 8 stops, stops 5, 6 and 7 get
		// pins.
		for (int i=total; i<buspath.size(); i++){
			Drawable drawable= this.getResources().getDrawable(R.drawable.pingiallo);
			MyItemizedOverlay itemizedOverlay1 = new MyItemizedOverlay(drawable,mapView,this,false);
			OverlayItem overlayItem1 = new OverlayItem(buspath.get(i).getPoint(), buspath.get(i).getName(),"");
			itemizedOverlay1.addOverlay(overlayItem1);
			mapView.getOverlays().add(itemizedOverlay1);
		}
		total = buspath.size();
	}

	public MapView getMapView() {
		return this.mapView;
	}

	/**
	 * Each gesture callback in this class returns false or does nothing, so no gesture is consumed
	 * here.
	 */
	public boolean onDown(MotionEvent e) {
		return false;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}
	public void onLongPress(MotionEvent e) {
		//viene lasciato libero solo per eventuali controlli
	}
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}
	public void onShowPress(MotionEvent e) {
		//viene lasciato libero solo per eventuali controlli
	}
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{

		}
		if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
		}
	}

	private void loadLegend() {
		// The four entries match the overlays drawn by this activity: red walking segments, yellow
		// stop pins, start marker and arrival pin.
		legend = new entrylegend[4];
		legend[0] = new entrylegend("Tratti a piedi",R.drawable.rosso,"piedi");
		legend[1] = new entrylegend("Fermate autobus",R.drawable.pingiallo,"autobus");
		legend[2] = new entrylegend("Partenza",R.drawable.marker,"partenza");
		legend[3] = new entrylegend("Arrivo",R.drawable.pinrosso,"arrivo");
		new Legend(mapView, legend, this);
	}

}
