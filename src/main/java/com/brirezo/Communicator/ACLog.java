/*
 * Sends usage-log requests on a background thread, and every exception is swallowed, so the caller
 * gets no result or error. With a plain URL it simply requests that URL. Otherwise it builds a log
 * request from the device id, OS, app version, service, mode, result count and searched street.
 */
package com.brirezo.Communicator;

import android.content.Context;

import com.brirezo.Model.Costants;

public class ACLog extends Thread{

	public String urlString=null;
	public String service=null;
	public int mode=-1;
	public int ris=0;
	public Context c=null;
	String via=null;
	
	public ACLog(String urlString){
		this.urlString=urlString;
	}
	
	public ACLog(String service, int mode, int ris, Context c) {
		this.service=service;
		this.mode=mode;
		this.ris=ris;
		this.c=c;
	}
	
	public ACLog(String service, String via, int mode, int ris, Context c) {
		this.service=service;
		this.mode=mode;
		this.ris=ris;
		this.c=c;
		this.via=via;
	}

	public void run(){
		try{
			if(urlString!=null)
				UtilsLog.RetrievePageLog(urlString);
			else if(service!=null){
				String Mode="";
				
				// Mode 0 replaces any given street with the one from UtilsLog.StreetGoogle. Mode 1
				// keeps the via passed in. Any other mode sends an empty mode value.
				if(mode==0){
					via=UtilsLog.StreetGoogle();
					Mode="Stato%20in%20Luogo";
				}
				else if(mode==1)
					Mode="Moto%20a%20Luogo";
				
				// Nothing is sent when via is null. That happens with the constructor that takes
				// no street and a mode other than 0, or when the street lookup returns null.
				if(via!=null){
					// Values are appended as they are, which is why the mode strings already hold
					// %20 for their spaces.
					String url="http://www.transit-app.example/RMob/iPhone-Server/Services/Log.php" +
							"?id="+Costants.dev.getid(c)+
							"&service="+service+
							"&mode="+Mode+
							"&so="+Costants.dev.getOS()+
							"&rmob="+Costants.dev.getversion(c)+
							"&risCnt="+ris+
							"&search="+via;
					UtilsLog.RetrievePageLog(url);
				}
			}
		}catch(Exception e){}
	}
	
}
