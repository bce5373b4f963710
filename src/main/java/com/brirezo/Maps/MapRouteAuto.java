/*
 * Shows a car route on a Google map, with each segment of Costants.stradauto coloured by its
 * traffic state and with start and arrival markers. onCreate logs the visit on an ACLog thread,
 * sets zoom 15, wires the legend button and calls Drawpath. Drawpath adds all the overlays on the
 * UI thread and centres the map on the first entry of Costants.locauto.
 */
package com.brirezo.Maps;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.brirezo.Adapter.Legend;
import com.brirezo.Communicator.ACLog;
import com.brirezo.Model.AtacGeoPoint;
import com.brirezo.Model.Costants;
import com.brirezo.Model.IOverlable;
import com.brirezo.Model.MapLocation;
import com.brirezo.Model.entrylegend;
import com.brirezo.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;

import java.util.ArrayList;
import java.util.List;

public class MapRouteAuto extends MapActivity implements GestureDetector.OnGestureListener, IOverlable{
    MapView mapView;
    ZoomControls mZoom;
    entrylegend[] legend;
    /**
     * Start point used to centre the map.
     */
    GeoPoint  startGP;
    
    
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mappa);
        //conn al log
        String log="http://server.example/RMob/iPhone-Server/Services/Log.php?id="+Costants.dev.getid(MapRouteAuto.this)+"&service=Percorso%20con%20Auto%20(Mappa)&so="+Costants.dev.getOS()+"&rmob="+Costants.dev.getversion(MapRouteAuto.this);
        // The usage log request is started and not waited on.
        ACLog connlog=new ACLog(log);
        connlog.start();


        //INITIALIZE MAP's OBJECT
        mapView=(MapView) findViewById(R.id.mapview);
        
        //BUTTON ZOOM
        mapView.setBuiltInZoomControls(true);
        mapView.getController().setZoom(15);
        mapView.invalidate();

        //IMAGEBUTTON
        ImageButton mappa=(ImageButton) findViewById(R.id.imagebutton);
        mappa.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                loadLegend();
            }
        });
        //DISEGNO DEL PERCORSO IN AUTO
        
        Drawpath(mapView);
    }
    

    /**
     * Mostra un toast
     * @param messaggio messaggio da mostrare
     */
    public void toast(String messaggio)
    {
        Toast.makeText(MapRouteAuto.this, messaggio, Toast.LENGTH_LONG).show();
    }

    public void Drawpath(MapView mMapView01)
    {
        this.setTitle("Percorso Auto");
        // Runs on the UI thread, which alone touches the map's overlays and centre.
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                //SEZIONE PER DISEGNAERE IL PERCORSO IN AUTO
            	int n=Costants.stradauto.size();
            	for(int i=0;i<n;i++){
            		ArrayList<GeoPoint> aux=Costants.stradauto.get(i);
                if(aux.size()>0)
                {
                    // If the first point is an AtacGeoPoint, its getStart() holds the traffic
                    // state: "scorrevole" is green, "intenso" is gold and "congestionato" is red.
                    // Any other value (traffic not monitored) is blue, like segments of plain
                    // GeoPoints; null leaves the segment undrawn.
                    if(aux.get(0) instanceof AtacGeoPoint)
                    {
                        AtacGeoPoint p=(AtacGeoPoint) aux.get(0);
                        String cnd=p.getStart();
                        if(cnd!=null)
                        {
                            if (cnd.equals("scorrevole")){
                          mMapView01.getOverlays().add(new PathOverlay(aux, 4,Color.GREEN));
                            }
                            else if(cnd.equals("intenso")){
                                mMapView01.getOverlays().add(new PathOverlay(aux,  4,Color.rgb(255, 215, 0)));
                            }
                            else if(cnd.equals("congestionato")){
                                mMapView01.getOverlays().add(new PathOverlay(aux, 4,Color.RED));
                            }
                            else{
                                mMapView01.getOverlays().add(new PathOverlay(aux, 4,Color.BLUE));
                            }
                        }
                    }else{
                        mMapView01.getOverlays().add(new PathOverlay(aux, 4,Color.BLUE));
                    }
                }
            }
                //DISEGNA PUNTO DI PARTENZA E D'ARRIVO
                mMapView01.getOverlays().add(new PointOverlay(MapRouteAuto.this,R.drawable.marker,MapRouteAuto.this,0));
                mMapView01.getOverlays().add(new PointOverlay(MapRouteAuto.this,R.drawable.pinrosso,MapRouteAuto.this,1));

                //SetCenter
                startGP=Costants.locauto.get(0).getPoint();
                if(startGP !=null)
                mapView.getController().setCenter(startGP);
                mMapView01.invalidate();

            }
        });
        
        
    }

    /**
     * Reads Costants.locauto without a range check.
     */
    public MapLocation getMapPoint(int i){
    	return Costants.locauto.get(i);
    }
    
    
    
    /**
     * Only passes the change to the superclass; the orientation and keyboard branches are empty.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);


        if (newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE) {
        } else if (newConfig.orientation==Configuration.ORIENTATION_PORTRAIT) {
        }

        if (newConfig.hardKeyboardHidden==Configuration.HARDKEYBOARDHIDDEN_NO)
        {
        } else if (newConfig.hardKeyboardHidden==Configuration.HARDKEYBOARDHIDDEN_YES) {
        }
    }

    /**
     * Six legend entries, one for each traffic colour used in Drawpath plus the start and arrival
     * markers, shown by Legend over the map.
     */
    private void loadLegend()
    {
        legend= new entrylegend[6];

        legend[0]= new entrylegend(" Traffico non monitorato", R.drawable.blu, "stimato");
        legend[1]= new entrylegend(" Traffico scorrevole", R.drawable.verde, "scorrevole");
        legend[2]= new entrylegend(" Traffico intenso", R.drawable.giallo, "intenso");
        legend[3]= new entrylegend(" Traffico congestionato", R.drawable.rosso, "congestionato");
        legend[4]= new entrylegend(" Partenza", R.drawable.marker, "partenza");
        legend[5]= new entrylegend(" Arrivo", R.drawable.pinrosso, "arrivo");
     

        new Legend(mapView,legend,MapRouteAuto.this);

    }







    /**
     * Required by MapActivity; false reports that no route is shown.
     */
    protected boolean isRouteDisplayed()
    {
        return false;
    }






    /**
     * These gesture callbacks are empty or return false.
     */
    public boolean onDown(MotionEvent e)
    {
        return false;
    }






    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        return false;
    }






    public void onLongPress(MotionEvent e)
    {

    }






    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        return false;
    }






    public void onShowPress(MotionEvent e)
    {

    }






    public boolean onSingleTapUp(MotionEvent e)
    {
        return false;
    }






    /**
     * Returns null for every index.
     */
    public List<MapLocation> getMapLocations(int i)
    {
        return null;
    }






}
