/*
 * Requests driving directions as JSON for two free-text places, in Italian, from the Google
 * Directions web service. It reads the whole body into a string and passes it to parsegoogle,
 * which fills the caller's step list, point list and map locations. On success the Handler
 * receives the caller-chosen type; on any failure it receives 1. Failures also mark the step at
 * index in the shared Costants.tempo list. Connection errors blank its palina, while parse and
 * other errors set it to the localized error message.
 */
package com.brirezo.Communicator;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.brirezo.Model.Costants;
import com.brirezo.Model.MapLocation;
import com.brirezo.Model.step;
import com.brirezo.Parse.parsegoogle;
import com.brirezo.R;
import com.google.android.maps.GeoPoint;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ACgoogle extends Thread{
	
	String src=null;
	String dest=null;
	ArrayList<step> arr=null;
	ArrayList<GeoPoint> strada=null;
	List<MapLocation> locations=null;
	int type=0;
	int index=0;
	Handler hand;
	Context c;
	
	/**
	 * type is stored only to be sent as the success code, and index chooses the step in
	 * Costants.tempo to mark on failure.
	 */
	public ACgoogle(Context context,String source, String destination, Handler hand, ArrayList<step> a, ArrayList<GeoPoint> s, List<MapLocation> loc, int t, int i){
		src=source;
		dest=destination;
		this.hand=hand;
		arr=a;
		strada=s;
		locations=loc;
		type=t;
		index=i;
		this.c=context;
	}

	public void run(){
		// Encoding escapes spaces and reserved characters in the place names, so "Via Roma 1"
		// becomes "Via%20Roma%201" in the query.
		String inizio = Uri.encode(src);
        String arrivo =Uri.encode(dest);

        StringBuilder urlString = new StringBuilder();
        urlString.append("http://maps.googleapis.com/maps/api/directions/json?&hl=it");
        urlString.append("&origin=");
        urlString.append(inizio);
        urlString.append("&destination=");
        urlString.append(arrivo);
        urlString.append("&sensor=false");
        
		try{         
			URL url = new URL(urlString.toString());
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

			// Only the connect timeout is set, at 60 seconds.
			urlConnection.setConnectTimeout(60000);
			urlConnection.setRequestMethod("GET");
			// Together with hl=it in the query, this asks for Italian text in the returned
			// instructions.
			urlConnection.setRequestProperty("Accept-Language", "it-IT");
			// A GET sends no body; with output on, the connection would turn it into a POST.
			urlConnection.setDoOutput(false);
			urlConnection.setDoInput(true);
			urlConnection.connect();

	        // Create a new input stream and get the data      
	        BufferedReader in = new BufferedReader(
	                                new InputStreamReader(urlConnection.getInputStream()));
	   
	        StringBuilder json = new StringBuilder();
	        String inputLine;
	        // readLine drops line breaks. JSON text holds no raw line breaks inside strings, so
	        // joining the lines keeps the document valid.
	        while ((inputLine = in.readLine()) != null) 
	            json.append(inputLine);
			
	        // The source and destination text are passed along with the body.
	        parsegoogle p=new parsegoogle(json.toString(),src,dest,arr,strada,locations);
			if(p.parseJson()==0)
				hand.sendEmptyMessage(type);
			else{
				errorparse();
				hand.sendEmptyMessage(1);
			}
			
			urlConnection.disconnect();
		}
		catch (MalformedURLException e) {  
			errorconn();
			hand.sendEmptyMessage(1);
		}catch (IOException e) {
			errorconn();
			hand.sendEmptyMessage(1);
		}catch (Exception e) {
			errorparse();
			hand.sendEmptyMessage(1);
		}
	}
	
	/**
	 * Requires a non-empty tempo and a valid index and skips a null entry. It blanks the palina
	 * text.
	 */
	public void errorconn(){
		if(Costants.tempo.size()>0){
			step s=Costants.tempo.get(index);
			if(s!=null)
				s.setpalina("");
		}
	}
	
	/**
	 * Reads the message from the stored Context, so a Context must be supplied to the constructor.
	 */
	public void errorparse(){
		if(Costants.tempo.size()>0){
			step s=Costants.tempo.get(index);
			if(s!=null)
				s.setpalina(c.getString(R.string.errorInfo));
		}
	}
}
