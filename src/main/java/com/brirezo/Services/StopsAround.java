/*
 * Fetches the stops near a position or an address by starting an ACbus download into the shared
 * Costants.stops list, then reacts to its result messages. connect builds the request and a
 * private Handler. When the download ends, that Handler sets the "StopsAround" map entry true,
 * puts a single placeholder entry in the list if it is empty or the connection failed, sends
 * message 3 to the caller's Handler, and starts an ACLog. ferma stops a running download.
 */
package com.brirezo.Services;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.brirezo.Communicator.ACLog;
import com.brirezo.Communicator.ACbus;
import com.brirezo.Model.Costants;
import com.brirezo.Model.fermate;
import com.brirezo.R;

import java.util.HashMap;

public class StopsAround {
	Context c = null;
	Handler mHandler = null;
	Handler hand = null;
	boolean stopsAroundOk = false;
	ACbus bus = null;
	boolean clear = true;
	HashMap<String,Boolean> hm = null;
	public StopsAround(Context c, Handler hand,HashMap<String,Boolean> hm,boolean clear){
		this.c = c;
		this.hand = hand;
		this.hm = hm;
		// Starts the flag false, so the caller sees the search as pending until ok() runs.
		hm.put("StopsAround", false);
		this.clear = clear;
	}

	public void noinfo(String array){
		// When clear is false, the list keeps its contents and no placeholder is added.
		if(array.equals("stops") && clear){
			Costants.stops.clear();
			Costants.stops.add(new fermate(c.getString(R.string.nostops), 0, null, 0, 0));
		}
	}
	public void connerror(String array){
		if(array.equals("stops") && clear){
			Costants.stops.clear();
			Costants.stops.add(new fermate(c.getString(R.string.errorConnect), 0, null, 0, 0));
		}
		hand.sendEmptyMessage(3);
	}
	public void ok(){
		hm.put("StopsAround", true);
	}
	public void connect(String lat, String lng, String dest){
		// 0: download finished, 1: connection error, 3: forward a refresh request
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int risCnt = 0;
				switch (msg.what) {
				case 0: case 1:
					ok();
					// A finished download with no rows gets the "no stops" placeholder, so risCnt
					// stays 0 and the log records zero results.
					if(msg.what ==0 && Costants.stops.size()==0){
						noinfo("stops");
						hand.sendEmptyMessage(3);
					}
					else if(msg.what == 1){
						connerror("stops");
					}
					else{
						risCnt = Costants.stops.size();
						hand.sendEmptyMessage(3);
					}
					ACLog connlog;
					// Around the position: mode 0, which logs the position's street. Around an
					// address: mode 1, which logs that address.
					if(Costants.pos.getDest() != null && Costants.pos.getDest().equals(""))
						connlog = new ACLog("Fermate", 0, risCnt, c);
					else
						connlog = new ACLog("Fermate", Costants.pos.getDest(), 1, risCnt, c);
					connlog.start();
					break;
				case 3:
					// Prefers the handler from Costants.dev and falls back to the caller's handler
					// when it is null.
					if(Costants.dev.getHandler() != null)
						Costants.dev.getHandler().sendEmptyMessage(3);
					else hand.sendEmptyMessage(3);
					break;
				}
			};
		};
		String urlString ="";
		// An empty dest searches by lat and long; otherwise the address string is sent and lat and
		// lng are ignored.
		if(dest.equals(""))
			urlString = "http://www.transit-service.example/RMob/iPhone-Server/"
					+ "Services/StopsAround.php?"
					+ "lat=" + lat + "&long=" + lng;
		else
			urlString = "http://www.transit-service.example/RMob/iPhone-Server/"
					+ "Services/StopsAround.php?start=" + dest;
		bus = new ACbus(null, mHandler, urlString, 1, Costants.stops, clear);
		bus.start();
	}
	public void ferma(){

		// Does nothing before connect or after the download thread has ended.
		if(bus!=null && bus.isAlive()){
			bus.ferma();
		}

	}
	public void clear(){
		Costants.stops.clear();
	}
}
