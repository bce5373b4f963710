/*
 * Downloads the list of parking areas on a background thread and passes it to parsepark.parseall,
 * which fills the caller's parks list. The clear flag is passed to the parser unchanged. The
 * Handler receives 9 on success and 4 on failure. ferma shuts down the client to abort.
 */
package com.brirezo.Communicator;

import android.os.Handler;

import com.brirezo.Model.parcheggio;
import com.brirezo.Parse.parsepark;

import java.util.ArrayList;

import org.apache.http.client.HttpClient;

public class ACPark extends Thread{

	public String urlString=null;
	public String errore="";
	String xml =new String();
	int stop=0;
	
	HttpClient client = Utils.timeout();
	
	Handler hand;
	private ArrayList<parcheggio> parks;
	boolean clear=true;
	

	public ACPark(Handler h, String s, ArrayList<parcheggio> parks, boolean clear) {
		hand=h;
		urlString=s;
		this.parks=parks;
		this.clear=clear;
	}

	public void run(){
		if(myconnect()==1)
			hand.sendEmptyMessage(4);
		else
			hand.sendEmptyMessage(9);
		
	}
	
	private int myconnect() {
		int ret=retriveData();
		if(ret!=1){
			parsepark parser=new parsepark(xml, parks);
			// A non-zero parse result is reported with the same message as a failed download.
			if(parser.parseall(clear)==0)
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
			// Keeps the exception message for callers. Parse failures leave it unchanged.
			errore=e.getMessage();
			return 1;
		}
	}
	
	public void ferma(){
		client.getConnectionManager().shutdown();
	}
}
