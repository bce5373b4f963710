/*
 * Downloads bus-stop data on a background thread, with tipo choosing parser, target and reply.
 * Tipo 1 parses stops with parsestop and replies 0 or 1. Tipo 2 parses the buses of fermata with
 * parsebus and sets its flag to 1 on success and 2 on failure. Tipo 3 empties that stop's bus list
 * before parsing and sets no flag. Tipo 2 and 3 always reply 3. Tipo 4 refills buspath and replies
 * 4 on success and 5 on failure.
 */
package com.brirezo.Communicator;

import android.os.Handler;

import com.brirezo.Model.bus;
import com.brirezo.Model.fermate;
import com.brirezo.Model.path;
import com.brirezo.Parse.parsebus;
import com.brirezo.Parse.parsestop;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.client.HttpClient;

public class ACbus extends Thread{

	fermate fermata=null;
	bus currentBus=null;
	public String urlString=null;
	public String errore="";
	int tipo=0;
	int position=0;
	String xml=new String();
	int stop=0;
	boolean clear=true;

	InputStream instream=null;
	
	HttpClient client = Utils.timeout();
	
	Handler hand;
	public ArrayList<bus> busarr;
	public ArrayList<fermate> arr;
	public ArrayList<path> buspath;
	
	//costruttore Bus
	public ACbus(Handler h, String s,int t, ArrayList<bus> b, fermate f) {
		hand=h;
		urlString=s;
		tipo = t;
		busarr=b;
		fermata=f;
	}

	public ACbus(Handler h,String s, ArrayList<path> p,int t) {
		hand=h;
		urlString=s;
		tipo = t;
		buspath=p;
	}

	public ACbus(fermate fer,Handler h, String s, int t, ArrayList<fermate> a, boolean clear) {
		fermata=fer;
		hand=h;
		urlString=s;
		tipo = t;
		arr=a;
		this.clear=clear;
	}

	public void run() {
		if(tipo==1){
			if(myconnect()==1){
				// Flag 2 marks the stop as failed for the receiver, because message 1 carries no
				// detail.
				if(fermata!=null)	
					fermata.setflag(2);	
				hand.sendEmptyMessage(1);
			}
			else
				hand.sendEmptyMessage(0);
		}
		else if(tipo==2 || tipo==3){
			if(myconnect()==1){
				if(tipo==2){
					if(fermata!=null)
						fermata.setflag(2);
				}
			}
			// Sent whatever the outcome, so for tipo 2 the receiver learns the result from the
			// stop's flag, which is 1 or 2.
			hand.sendEmptyMessage(3);
		}
		else if(tipo==4){
			if(myconnect()==1)
				hand.sendEmptyMessage(5);
			else
				hand.sendEmptyMessage(4);
		}
	}

	private int myconnect() {
		int ret=retriveData();
		if(ret!=1){
			if(tipo==1){
				parsestop parse=new parsestop(xml,fermata,tipo,buspath,arr,hand);
				if(parse.parse(clear)==0)
					return 0;
			}
			else if(tipo==2){
				parsebus parse=new parsebus(xml,fermata);
				if(parse.parse()==0){
					// The success flag is set here, in the same branch as the parse, while the
					// failure flag is set in run.
					fermata.setflag(1);
					return 0;
				}
			}
			else if(tipo==3){
				// Clearing first means the parser rebuilds the stop's bus list from scratch
				// instead of adding to old entries.
				fermata.getbusarr().clear();
				parsebus parse=new parsebus(xml,fermata);
				if(parse.parse()==0)
					return 0;
			}
			else if(tipo==4){
				// Removing a list's own contents from itself leaves it empty, so the path is
				// rebuilt. parse is also called with false.
				buspath.removeAll(buspath);
				parsestop parse=new parsestop(xml,fermata,tipo,buspath,arr,hand);
				if(parse.parse(false)==0)
					return 0;
			}
		}
		
		return 1;
	}

	public int retriveData(){
		// Failures return 1 without recording a message, unlike ACPark and ACBikeSharing.
		try {
			xml=Utils.RetrievePage(urlString, client);
			return 0;
		} catch (Exception e) {
			return 1;
		}
	}
	
	public void ferma(){
		client.getConnectionManager().shutdown();
	}
}
