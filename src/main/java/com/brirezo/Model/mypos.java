/*
 * Holds the user's position as strings, plus a street text and a destination. setVia fills the
 * street from UtilsLog and then posts a message to an optional handler.
 */
package com.brirezo.Model;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.brirezo.Communicator.UtilsLog;

public class mypos {
	
	private String lat = null;
	private String lng = null;
	private String via = "";
	private String dest = "";

	public mypos() {
		this.lat = null;
		this.lng = null;
	}

	public mypos(String lat, String lng) {
		this.lat = lat;
		this.lng = lng;
	}
	
	public String getlat() {
		return lat;
	}

	public void setlat(String lat) {
		this.lat = lat;
	}

	public String getlng() {
		return lng;
	}

	public void setlng(String lng) {
		this.lng = lng;
	}

	public String getVia() {
		return via;
	}
	
	public void resetVia() {
		via = "";
	}

	/**
	 * Overwrites the street too, so getVia returns the destination until setVia or resetVia runs.
	 */
	public void setDest(String via){
		this.via = via;
		this.dest = via;
	}
	
	public String getDest(){
		// Stored unencoded; every read percent-encodes it for a query, spaces as %20.
		return Uri.encode(this.dest);
	}

	
	public void setVia(Handler hand) {
		try {
		this.via = UtilsLog.StreetGoogle();
		this.via = this.via.replaceAll("%20", " ");
		// For "Main St, 12, City" this keeps "Main St,12". If the second part is missing or is not
		// a number, only "Main St" stays.
		String[] token= this.via.split(",");
		 if(token.length>0)
		try {
			this.via = token[0];
			int nr = Integer.parseInt(token[1].trim());
			this.via += ","+nr;
		} catch (Exception e) {
		}
		
		} catch (Exception e) {
			// Any failure while fetching or cleaning up the street leaves it empty.
			this.via="";
		}
		
		// The message is sent whether or not a street was found.
		if(hand != null) {
			Message m = new  Message();
			m.what = 2;
			m.obj = "N";
			hand.sendMessage(m);
		}
	}
}
