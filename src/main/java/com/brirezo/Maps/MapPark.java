/*
 * Shows a single car park on a map, with a text panel and, when known, the user's position. The
 * intent action picks the data source ("parcheggi" reads Costants.parks, "infopark" reads
 * Costants.infopark), and the POS extra picks the entry that fills the three text views. coord
 * reads the stored user position; when present, its marker is added and the map is centred on it
 * at zoom 14. init then adds the park marker and re-centres on the park, so the park wins when
 * both exist.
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

public class MapPark extends MapActivity {

	private MapView mapView;
	/**
	 * User position built by coord; returned by getMapPoint(0).
	 */
	private MapLocation mialoc;
	/**
	 * Park location built by init; returned by getMapPoint(1).
	 */
	private MapLocation point;
	double lati=0;
	double longi=0;
	ZoomControls mZoom;
	LinearLayout linearLayout;
	MyItemizedOverlay itemizedOverlay;
	entrylegend[] legend;
	String azione;
	/**
	 * Index into whichever list the action selects.
	 */
	int pos=0;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maptext);

		Bundle params = getIntent().getExtras();
		this.azione=getIntent().getAction();
		this.pos=params.getInt("POS");
		// TextViews
		TextView via=(TextView)this.findViewById(R.id.via);
		TextView disp=(TextView)this.findViewById(R.id.disp);
		TextView dist=(TextView)this.findViewById(R.id.dist);
		if(azione.equals("parcheggi")){
			// Set title
			this.setTitle("Parcheggio "+Costants.parks.get(pos).getnome().toUpperCase());
			// Data
			via.setText(Costants.parks.get(pos).getvia());
			// An empty value or the literal "dati non disponibili" shows the no-data text;
			// otherwise the format is filled with getdisp and getposti.
			if(Costants.parks.get(pos).getdisp().equals("")||Costants.parks.get(pos).getdisp().equals("dati non disponibili")) disp.setText(this.getString(R.string.disponibilita)+" "+this.getString(R.string.noData) );
			else disp.setText(String.format(this.getString(R.string.available),Costants.parks.get(pos).getdisp(),Costants.parks.get(pos).getposti()));
			// The distance string is multiplied by 1000 and truncated: "0.35" gives 350.
			dist.setText(String.format(this.getString(R.string.distance),(int)(Double.parseDouble(Costants.parks.get(pos).getdistanza())*1000)));
		}
		else if(azione.equals("infopark")){
			this.setTitle(this.getString(R.string.park)+" "+Costants.infopark.get(pos).getnome().toUpperCase());
			// For infopark, listadesc entries 0–2 are display text, and entries 3 and 4 are the
			// latitude and longitude that init reads.
			via.setText(Costants.infopark.get(pos).getlistadesc().get(0));
			disp.setText(Costants.infopark.get(pos).getlistadesc().get(1));
			dist.setText(Costants.infopark.get(pos).getlistadesc().get(2));
		}
		String log="http://www.transit-api.example/RMob/iPhone-Server/Services/Log.php?id="+Costants.dev.getid(this)+"&service=Parcheggi&so="+Costants.dev.getOS()+"&rmob="+Costants.dev.getversion(this);
		ACLog connlog= new ACLog(log);
		connlog.start();
		mapView = (MapView) findViewById(R.id.mapview);
		mapView.setBuiltInZoomControls(true);
		mapView.invalidate();
		if(coord()==0)
		{
			Drawable drawable=this.getResources().getDrawable(R.drawable.marker);
			itemizedOverlay = new MyItemizedOverlay(drawable,mapView,this,true);
			OverlayItem overlayItem = new OverlayItem(mialoc.getPoint(), this.getString(R.string.yourPosition),"");
			itemizedOverlay.addOverlay(overlayItem);
			mapView.getOverlays().add(itemizedOverlay);
			MapController mc = mapView.getController();
			mc.setCenter(mialoc.getPoint());
			// Zoom is set only here, so without a user position the map keeps its default zoom.
			mc.setZoom(14);
		}
		// Runs after the user marker, so its setCenter overrides the centring done above.
		init();
		ImageButton mappa = (ImageButton) findViewById(R.id.imagebutton);
		mappa.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				if((azione.equals("parcheggi"))||(azione.equals("infopark")))loadPark();
			}
		});
	}
	public void init()
	{//posiziona il marker del parcheggio e centra la mappa su di esso
		double lat=0;
		double lon=0;
		int id=-1;
		String nome=null;
		// Any other action leaves lat and lon at 0, so no park marker is drawn.
		if(azione.equals("parcheggi")){
			lat=Costants.parks.get(pos).getlat();
			lon=Costants.parks.get(pos).getlng();
			id=R.drawable.park;
			nome=Costants.parks.get(pos).getnome();
		}
		else if(azione.equals("infopark")){
			lat=Double.parseDouble(Costants.infopark.get(pos).getlistadesc().get(3));
			lon=Double.parseDouble(Costants.infopark.get(pos).getlistadesc().get(4));
			id=R.drawable.park;
			nome=Costants.infopark.get(pos).getnome();
		}
		// A latitude or longitude of exactly 0 counts as missing.
		if(lat!=0&&lon!=0){
			Drawable drawable=this.getResources().getDrawable(id);
			itemizedOverlay  = new MyItemizedOverlay(drawable,mapView,this,false);
			// GeoPoint takes microdegrees, truncated by the cast: 45.07 becomes 45070000.
			GeoPoint point = new GeoPoint((int)(lat*1e6),(int)(lon*1e6));
			// Sets the field, not the local GeoPoint of the same name, for getMapPoint.
			this.point = new MapLocation(nome,lat,lon);
			OverlayItem overlayItem = new OverlayItem(point,nome, "");
			itemizedOverlay.addOverlay(overlayItem);
			mapView.getOverlays().add(itemizedOverlay);
			MapController mc = mapView.getController();
			mc.setCenter(point);
		}
	}
	public int coord(){
		//ottiene le coord dell'utente, se disponibili: restituisce 0 in caso di successo, 1 altrimenti
		int esito=0;
		String latit=Costants.pos.getlat();
		String longit=Costants.pos.getlng();			
		// Both strings must be present; text that is not a number makes parseDouble throw.
		if (latit!=null&&longit!=null){
			lati=Double.parseDouble(latit);
			longi=Double.parseDouble(longit);
			mialoc = new MapLocation(this.getString(R.string.yourPosition),lati,longi);
			esito=0;
		}else{
			esito=1;
		}
		return esito;
	}
	protected boolean isRouteDisplayed() {
		return false;
	}
	public List<MapLocation> getMapLocations(int i) {
		return null;
	}
	/**
	 * Index 0 is the user, 1 the park, and any other index null; either point stays null if it was
	 * never set.
	 */
	public MapLocation getMapPoint(int i){
		if (i==0) return mialoc;
		else if (i==1) return point;
		else return null;
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{

		}
		if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
		}
	}

	private void loadPark() {
		// The two entries match the park marker and the user marker placed by this activity.
		legend = new entrylegend[2];
		legend[0] = new entrylegend(this.getString(R.string.park),R.drawable.park,"parcheggio");
		legend[1] = new entrylegend(this.getString(R.string.yourPosition),R.drawable.marker,"attuale");
		new Legend(mapView, legend, this);
	}
}
