/*
 * Fetches the alert text for this device on a background thread and delivers it to a Handler. The
 * request URL is built once in the constructor from the device id. run downloads the page through
 * a client that retriveData creates with 20-second timeouts. Only a non-empty response is posted,
 * as the message's obj.
 */
package com.brirezo.Communicator;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.brirezo.Model.Costants;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ACAlert extends Thread{
	
	private String urlString=null;
	String xml = "";
	private Handler hand;
	HttpClient client=null;
	
	public ACAlert(Handler h, Context c){
		// The device id is read from Costants.dev here, on the constructing thread, not later
		// inside run.
		urlString="http://www.transit-app.example/RMob/iPhone-Server/Services/GetAlertText.php?id="+Costants.dev.getid(c)+"&device=android";
		hand=h;
	}
	
	/**
	 * A message goes out only when the body is non-empty and a handler was given, so on any
	 * failure the receiver gets nothing at all.
	 */
	public void run(){
		retriveData();
		Message msg=new Message();
		msg.what=41357;
		
		if(xml!=null && !xml.equals("")){
			msg.obj=xml;
			
			if(hand!=null)
				hand.sendMessage(msg);
		}
	}
	
	/**
	 * Returns 0 on success and 1 on any exception, but run ignores the value and checks xml
	 * instead, which stays "" after a failed download.
	 */
	public int retriveData(){
		setTimeout();
		
		try {
			xml=Utils.RetrievePage(urlString, client);
			return 0;
		} catch (Exception e) {
			return 1;
		}
	}
	
	/**
	 * Each call builds a new client with the same 20-second limit for connecting and for waiting
	 * on socket reads.
	 */
	private void setTimeout(){
		// Millisecondi
		int timeoutSocket = 20000;
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutSocket);
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		client = new DefaultHttpClient(httpParameters);
	}
}
