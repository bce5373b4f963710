/*
 * Finds the device position, trying GPS first and falling back to the network provider, and
 * reports progress to the caller's Handler. localizzagps must be called first: it sets up the
 * LocationManager, the internal mHandler and a GPS timer. If no fix arrives within 30 seconds,
 * that timer sends message 5, which switches to network location. On a fix, the coordinates go
 * into Costants.pos, the GPS timer is stopped, a background thread resolves the street through
 * Costants.pos.setVia, and the caller's handler gets message 2 with "Y". If network location is
 * unavailable, the caller's handler gets message 5 instead.
 */
package com.brirezo.Communicator;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.brirezo.Model.Costants;

public class locgps implements LocationListener  {     
	 // timegps notifica mHandler, time notifica hand
	Context c;
    LocationManager locationManager;
    Handler hand, mHandler;
    timer timegps, time;
    public void localizzagps(Context c, Handler hand, timer time) {
    	this.hand = hand;
    	this.time = time;
    	this.c = c;
    	locationManager = (LocationManager) this.c.getSystemService(Context.LOCATION_SERVICE);
    	//  Handler del timer GPS: 2 ferma il timer, 5 passa alla localizzazione di rete
    	mHandler = new Handler() {
    	     public void handleMessage(Message msg) {
    	         switch (msg.what) {
    	         case 2:
		    		 if (timegps.isAlive() && timegps != null && !timegps.isInterrupted()) {
          	    			 timegps.ferma();
         			}
    				 break;
    	         case 5:
	    		     localizzawifi();
	    		     break;
    	         }
    	     }
    	};
		// Created before either branch, so mHandler and ferma always have a timer to refer to,
		// even when GPS is off and it never starts.
		timegps = new timer(mHandler, 1);
    	if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
    		localizzawifi(); //uso scheda di rete
    	}
    	else {
    		// A minimum time and distance of zero ask for every update, and the first usable
    		// update removes the listener.
    		locationManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 0, 0, this);
    		timegps.start();
    	}
    }
    
    public void localizzawifi () {
    	if(!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) { //rete non disponibile: notifica il fallimento
    		// Removes any GPS listener still registered before reporting the failure.
    		locationManager.removeUpdates(this);
    		hand.sendEmptyMessage(5);
    	}
    	else {
    		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
    		// The caller's timer, not timegps, bounds the network attempt. What it signals depends
    		// on the flag and handler the caller gave it.
    		time.start();
    	}
    }
    
    
    
    public void onLocationChanged(Location location) {
    	// Only a non-null location returns 0, so only that case notifies the caller.
    	if (updateWithNewLocation(location)==0) {
            Message m = new Message();
            m.what = 2;  // Se si è trovata la posizione
    		m.obj = "Y";
    		hand.sendMessage(m);
    	}
    }

    public void onProviderDisabled(String provider){
    	// A null location only returns 1, so disabling a provider sends no message.
    	updateWithNewLocation(null);
    }

    public void onProviderEnabled(String provider){
    }
    
    public void onStatusChanged(String provider, int status, Bundle extras){}
    
    private int updateWithNewLocation(Location location) {
		int cambiapos;
    	if (location == null) {
    		 cambiapos = 1;
    	}
    	else 
    	{
	    		// Stops the GPS timer so that it does not switch to network location after a fix
	    		// has already arrived.
	    		mHandler.sendEmptyMessage(2);
	    		locationManager.removeUpdates(this);
	        	Double geoLat = location.getLatitude();
	        	Double geoLng = location.getLongitude();
	        	String lat = geoLat.toString();
	        	String lng = geoLng.toString();
	        	Costants.pos.setlat(lat);
	        	Costants.pos.setlng(lng);	        	
	        	// setVia receives hand and runs on a separate thread, so the location callback
	        	// returns without waiting for it.
	        	Thread t = new Thread() {
        			public void run() {
        				Costants.pos.setVia(hand);
        			};
        		};
        		t.start();
    			cambiapos = 0;
    		}
   return cambiapos;
    }	
	
    
    //SPEGNI SISTEMA DI GEOLOCALIZZAZIONE
    public void ferma () {
    	// Removes the listener for whichever provider is active, and stops the GPS timer if it is
    	// still running.
    	locationManager.removeUpdates(this);
    	if (timegps.isAlive() && timegps != null && !timegps.isInterrupted()) {
   	    	timegps.ferma();
    	}
    }
    
       
    
    public void toast(String messaggio) {
    	Toast.makeText(c, messaggio, Toast.LENGTH_LONG).show();
    	}
}
