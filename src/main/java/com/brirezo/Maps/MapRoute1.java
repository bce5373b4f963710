/*
 * Shows a park-and-ride route on a Google map: a blue car road to the parking marker, yellow bus
 * stops fetched for each bus step, and red walking legs that join the parking, the stops and the
 * arrival marker. onCreate draws the fixed part through Drawpath, which posts to handauto so that
 * initconnbus runs next. initconnbus starts one ACAutoeBus thread for each usable bus step, and
 * each reply reaches mHandler. mHandler counts down connessioni and adds the new stops and a
 * walking leg. prec, buspath, piedi and the counters total, total2 and conta are shared by these
 * methods, and the refresh button resets them all before drawing again.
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
import android.widget.Toast;
import android.widget.ZoomControls;

import com.brirezo.Adapter.Legend;
import com.brirezo.Communicator.ACAutoeBus;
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

public class MapRoute1 extends MapActivity implements GestureDetector.OnGestureListener
{
    MapView mapView;
    ZoomControls mZoom;
    ImageButton refresh;
    List<MapLocation> buspath;
    /**
     * Receives the replies of the ACAutoeBus threads: what 0 adds the stops of a reply, what 1
     * reports a failed connection; created in initconnbus.
     */
    Handler mHandler=null;
    /**
     * Created in Drawpath on the calling thread; only message 0 is handled, and it starts
     * initconnbus.
     */
    Handler handauto=null;
    /**
     * Number of bus-path replies still awaited; counted up in initconnbus and down in mHandler.
     */
    int connessioni=0;
    /**
     * Size of buspath already drawn as yellow pins by getMapLocations, so each call only adds
     * newer stops.
     */
    int total=0;
    /**
     * Size of buspath already searched by precesucc; the next walking leg looks for its end from
     * this index.
     */
    int total2=0;
    /**
     * Index in piedi of the next walking leg to put on the map; each piedi.add is followed by
     * aggiornamappa("piedi"), which draws that leg and advances conta.
     */
    int conta=0;
    ProgressDialog progDialog;
    public List<PathOverlay> piedi=new ArrayList<PathOverlay>();
    /**
     * Start of the next walking leg: first the parking (locations index 1), then the last stop
     * received that is not at (0,0).
     */
    MapLocation prec;
    entrylegend[] legend;
    GeoPoint  startGP;
    /**
     * Most recently started bus-path request thread.
     */
    ACAutoeBus fermate=null;
    /**
     * Previous request thread, handed to the next ACAutoeBus while it is still running; otherwise
     * it keeps the value it already held.
     */
    ACAutoeBus temp=null;


    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mappa);
        this.setTitle(getString(R.string.route)+" "+getString(R.string.autoSection)+"+"+getString(R.string.busSection));
        //setting del caricamento
        progDialog = ProgressDialog.show(this, "", getString(R.string.loadRoute), true, false );
        
        //conn al log
        String log="http://server.example/RMob/iPhone-Server/Services/Log.php?id="+Costants.dev.getid(MapRoute1.this)+"&service=Percorso%20con%20Parcheggio%20(Mappa)&so="+Costants.dev.getOS()+"&rmob="+Costants.dev.getversion(MapRoute1.this);
        // The usage log request is started and not waited on, so the map setup goes on at once.
        ACLog connlog=new ACLog(log);
        connlog.start();
        //INITIALIZE MAP's OBJECT
        mapView=(MapView) findViewById(R.id.mapview);

        //BUTTON ZOOM
        mapView.setBuiltInZoomControls(true);
        mapView.getController().setZoom(16);
        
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
        
        refresh=(ImageButton) findViewById(R.id.refreshbutton);
        refresh.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Counters go back to zero, since initconnbus starts a new empty buspath and every
                // stop and walking leg is drawn again from index 0.
                total2=0;
                total=0;
                connessioni=0;
                conta=0;
                buspath.clear();
                piedi.clear();
                // Clearing all overlays also drops the car road and markers, which Drawpath adds
                // again.
                mapView.getOverlays().clear();
                mapView.invalidate();
                // The dialog is shown again, so that the last reply draws the arrival leg and a
                // failure offers the button again.
                progDialog = ProgressDialog.show(MapRoute1.this, "", getString(R.string.loadRoute), true, false);
                Drawpath(mapView);
                // The button stays hidden until a failed request shows it again in mHandler.
                refresh.setVisibility(View.INVISIBLE);
                                                                                    
            }
        });
        Drawpath(mapView);
    }    
    
    /**
     * Mostra un toast
     * @param messaggio messaggio da mostrare
     */
    public void toast(String messaggio)
    {
        Toast.makeText(MapRoute1.this, messaggio, Toast.LENGTH_LONG).show();
    }

    /**
     * Builds the fixed part (start, car road, parking, arrival) on the UI thread, which alone
     * touches the map, then moves on to initconnbus through handauto. handauto is created here,
     * on the calling thread, so initconnbus runs on that thread's looper.
     */
    public void Drawpath(MapView mMapView01)
    {
        //HANDLER CHE AVVIA LA CONNESSIONE AI PUNTI DEL TRAGITTO CON L'AUTOBUS
        handauto=new Handler() 
        {
            public void handleMessage(Message msg) 
            {
                switch (msg.what)
                {
                case 0:
                    initconnbus();
                    break;
                }
            }
        };
        runOnUiThread(new Runnable()
        {
            public void run() 
            {

                ArrayList<GeoPoint> path=null;
                //*********           PARTENZA          **************************
                Drawable drawable=getResources().getDrawable(R.drawable.marker);
                MyItemizedOverlay itemizedOverlay=new MyItemizedOverlay(drawable,mMapView01,MapRoute1.this, true);
                // Index 0 of Costants.locations is the start, 1 the parking and 2 the arrival.
                MapLocation point=getMapPoint(0);
                OverlayItem overlayItem=new OverlayItem(point.getPoint(), point.getName(),"") ;
                itemizedOverlay.addOverlay(overlayItem);
                mMapView01.getOverlays().add(itemizedOverlay);
                
                //          STRADA
                
                path=Costants.strada;
                // Blue line of width 4 through the points of Costants.strada, the colour the
                // legend gives to the car route.
                mMapView01.getOverlays().add(new PathOverlay(path, 4,Color.BLUE));
                
                // *************     PARCHEGGIO     ****************************
                
                drawable=getResources().getDrawable(R.drawable.park);
                MyItemizedOverlay itemizedOverlay1=new MyItemizedOverlay(drawable,mMapView01,MapRoute1.this, false);
                point=getMapPoint(1);
                OverlayItem overlayItem1=new OverlayItem(point.getPoint(), point.getName(),"") ;
                itemizedOverlay1.addOverlay(overlayItem1);
                mMapView01.getOverlays().add(itemizedOverlay1);
                
                //  ************    ARRIVO  *************************************
                
                drawable=getResources().getDrawable(R.drawable.pinrosso);
                MyItemizedOverlay itemizedOverlay2=new MyItemizedOverlay(drawable,mMapView01,MapRoute1.this, false);
                point=getMapPoint(2);
                OverlayItem overlayItem2=new OverlayItem(point.getPoint(), point.getName(),"") ;
                itemizedOverlay2.addOverlay(overlayItem2);
                mMapView01.getOverlays().add(itemizedOverlay2);
                //NOTIFICA L'HANDLER PER LA CONNESSIONE AL WEBSERVICE E AL DISEGNO DEL PERCORSO PIEDI
               
                startGP=Costants.locations.get(0).getPoint();
                if(startGP !=null){
                mapView.getController().setCenter(startGP);
            }else{
            	handauto.sendEmptyMessage(1);
            }
                // Posting to handauto lets this run finish first; handauto's looper then calls
                // initconnbus on the same thread.
                handauto.sendEmptyMessage(0);
            }
        });
    }

    
    /**
     * Starts one bus-path request for each qualifying step and keeps the progress dialog up until
     * all of them have answered.
     */
    public void initconnbus()
    {
        // A fresh list is handed to every ACAutoeBus thread; mHandler reads the stops from it
        // after each reply.
        buspath=new ArrayList<MapLocation>();
        mHandler=new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                case 0:
                    // Every reply but the last only adds its stops. With 3 requests the first two
                    // replies take connessioni from 3 to 2 to 1, and the third reply takes the
                    // else branch.
                    if(connessioni > 1){
                        connessioni--;
                        aggiornamappa("fermate");
                    }
                    else{
                    connessioni=0;
                    // After a failure has already dismissed the dialog, the final reply adds
                    // neither its stops nor the arrival leg.
                    if (progDialog!= null && progDialog.isShowing())
                    {
                        progDialog.dismiss();
                        aggiornamappa("fermate");
                        // The last leg walks from prec to the arrival; an arrival at (0,0) counts
                        // as having no position and gets no leg.
                        MapLocation succ=Costants.locations.get(2);
                        GeoPoint zero=new GeoPoint(0, 0);
                        if(succ.getPoint().equals(zero) == false){
                            piedi.add(new PathOverlay(prec.getPoint(), succ.getPoint(), 2,Color.RED));
                            aggiornamappa("piedi");
                        }
                    }
                    }
                    break;
                    
                case 1:
                    // Only a failure that finds the dialog still showing closes it, shows the
                    // error and brings back the refresh button.
                    if (progDialog!= null && progDialog.isShowing())
                    {
                        progDialog.dismiss();
                        Toast toast = Toast.makeText(MapRoute1.this, getString(R.string.errorConnect), Toast.LENGTH_LONG);
                        toast.show();
                        refresh.setVisibility(View.VISIBLE);
                    }
                    break;
                }
            }
        };
      //SETTO IL PUNTO DI PARTENZA DELL'HANDLER AUTO
        prec=Costants.locations.get(1);  
        
        //STOP AUTOBUS PERCORSO
        for (int i=0; i<Costants.stepatac.size()-1 ; i++)
        {
            step w= Costants.stepatac.get(i);
            // A step is requested only with a path id, a non-empty stop id and a fermate value
            // other than -1.
            if(w.getpathid()!=null && w.getstopid()!=null && !w.getstopid().equals("") && w.getfermate()!=-1)
            {
                connect(w);
                // The count is complete before any reply is handled, because mHandler runs on this
                // same thread only after initconnbus returns.
                connessioni++;
            }
        }
        // With no request at all, the dialog closes here and the walking leg goes straight from
        // the parking to the arrival.
        if(connessioni==0)
        {
            if (progDialog!= null && progDialog.isShowing())
            {
                progDialog.dismiss();
                MapLocation succ=Costants.locations.get(2);
                GeoPoint zero=new GeoPoint(0, 0);
                if(succ.getPoint().equals(zero) == false)
                {
                    piedi.add(new PathOverlay(prec.getPoint(), succ.getPoint(), 2,Color.RED));
                    aggiornamappa("piedi");
                }
            }
        }   

    }//END initconn

    
    //      CONNESSIONE AL WEBSERVICE PERCORSO BUS
    public int connect(step w)
    {
        String bus=w.getbus();
        String pathid=w.getpathid();
        String stopid=w.getstopid();
        
        if(fermate!=null && fermate.isAlive()==true)
            temp=fermate;
        String urlString="http://server.example/RMob/iPhone-Server/Services/GetBusPath.php?busLine="+bus+"&pathID="+pathid+"&stopID="+stopid;
        fermate=new ACAutoeBus(mHandler, urlString, w, buspath,2,temp);
        fermate.start();
        return 0;
    }

    
    
    /**
     * "fermate" joins and pins the stops added since the last call, "piedi" adds the walking leg
     * at index conta, and any other value only invalidates the map.
     */
    public void aggiornamappa(String req)
    {
        mapView.invalidate(); 
        if(req.equals("fermate"))
        {
            precesucc();
            getMapLocations();
        }else
            if(req.equals("piedi")){
            mapView.getOverlays().add(piedi.get(conta));
            conta++;
            }
    }
    
    /**
     * Adds a walking leg from prec to the first stop from total2 on that is not at (0,0), then
     * moves prec to the last such stop in buspath. For example, with prec at the parking and a
     * reply giving [(0,0), B, C], the leg runs from the parking to B, prec becomes C and total2
     * becomes 3. Expects buspath to have grown since the last call, as buspath.get(total2) needs
     * an entry there.
     */
    public void precesucc()
    {
        if(buspath.size()!=0)
        {
            MapLocation succ=buspath.get(total2);
            GeoPoint zero=new GeoPoint(0, 0);
            int i=total2;
            while(succ.getPoint().equals(zero) ==true && i+1 < buspath.size())
            {
                i++;
                succ=buspath.get(i);
            }
            if(succ.getPoint().equals(zero) == false)
            {
                piedi.add(new PathOverlay(prec.getPoint(), succ.getPoint(), 2,Color.RED));
                prec=buspath.get(buspath.size()-1);
                i=buspath.size()-1;
                // The backward scan goes down to index 0; it stops at succ at the latest.
                while(prec.getPoint().equals(zero) ==true && i>0)
                {
                    i--;
                    prec=buspath.get(i);
                }
                aggiornamappa("piedi");
            }
            // total2 advances even when every new stop was at (0,0) and no leg was drawn, so those
            // stops are not searched again.
            total2=buspath.size();
        }
    }
    
    /**
     * Required by MapActivity; false reports that no route is shown.
     */
    protected boolean isRouteDisplayed() {
        return false;
    }
    
    /**
     * Adds one yellow pin overlay for each stop from index total on, (0,0) ones included, then
     * records the size so a later reply pins only its own stops.
     */
    public void getMapLocations()
    {
        for(int i=total;i<buspath.size();i++)
        {
            Drawable drawable=getResources().getDrawable(R.drawable.pingiallo);
            MyItemizedOverlay itemizedOverlay=new MyItemizedOverlay(drawable,mapView,MapRoute1.this, false);
            OverlayItem overlayItem=new OverlayItem(buspath.get(i).getPoint(),buspath.get(i).getName(),"") ;
            itemizedOverlay.addOverlay(overlayItem);
            mapView.getOverlays().add(itemizedOverlay);
        }
        total=buspath.size();
    }

    
    /**
     * Reads Costants.locations without a range check; this class uses indices 0 to 2.
     */
    public MapLocation getMapPoint(int i){
    return Costants.locations.get(i);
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
     * Builds six legend entries for the colours and markers drawn here and shows them through
     * Legend over the map.
     */
    private void loadLegend()
    {
        legend= new entrylegend[6];

        legend[0]= new entrylegend("Percorso in auto", R.drawable.blu, "auto");
        legend[1]= new entrylegend("Tratti a piedi", R.drawable.rosso, "piedi");
        legend[2]= new entrylegend("Fermate autobus", R.drawable.pingiallo, "autobus");
        legend[3]= new entrylegend("Parcheggio di scambio", R.drawable.park, "partenza");
        legend[4]= new entrylegend("Partenza", R.drawable.marker, "partenza");
        legend[5]= new entrylegend("Arrivo", R.drawable.pinrosso, "arrivo");
    

        new Legend(mapView,legend,MapRoute1.this);

    }

    /**
     * These gesture callbacks are empty or return false.
     */
    public boolean onDown(MotionEvent e) {
        return false;
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        return false;
    }

    public void onLongPress(MotionEvent e) {
        
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        return false;
    }

    public void onShowPress(MotionEvent e) {
        
    }

    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }
}
