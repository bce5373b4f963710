/*
 * Downloads bike-sharing station data on a background thread and passes it to
 * BikeSharingStationsParser, which fills the caller's stations list. The clear flag is passed to
 * the parser unchanged. The Handler receives 10 on success and 6 on failure. ferma shuts down the
 * client to cut a request short.
 */
package com.brirezo.Communicator;

import android.os.Handler;

import com.brirezo.Model.BikeSharingStation;
import com.brirezo.Parse.BikeSharingStationsParser;

import java.util.ArrayList;

import org.apache.http.client.HttpClient;

public class ACBikeSharing extends Thread{

	public String urlString=null;
	public String errore="";
	String xml =new String();
	
	HttpClient client = Utils.timeout();
	
	Handler hand;
	private ArrayList<BikeSharingStation> stations;
	boolean clear=true;

	public ACBikeSharing(Handler h, String s, ArrayList<BikeSharingStation> stations, boolean clear) {
		hand=h;
		urlString=s;
		this.stations=stations;
		this.clear=clear;
	}
	
	public void run(){
		if(myconnect()==1)
			hand.sendEmptyMessage(6);
		else
			hand.sendEmptyMessage(10);
	}
	
	private int myconnect() {
		int ret=retriveData();
		if(ret!=1){
			BikeSharingStationsParser parser=new BikeSharingStationsParser(xml, hand, stations);
			// A non-zero result from the parser is reported the same way as a failed download.
			if(parser.parse(clear)==0)
				return 0;
			else
				return 1;
		}
		return 1;
	}

	public int retriveData(){
		try {
			xml=Utils.RetrievePage(urlString, client);
			return 0;
		} catch (Exception e) {
			// Keeps the exception message for callers. A parse failure leaves errore unchanged.
			errore=e.getMessage();
			return 1;
		}
	}
	
	public void ferma(){
		client.getConnectionManager().shutdown();
	}
}
