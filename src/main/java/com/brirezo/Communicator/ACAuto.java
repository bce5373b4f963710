/*
 * Requests XML from a preset URL on a background thread, builds a DOM from it and hands it to
 * parseAuto, which fills the caller's step list, point lists and map locations. The Handler
 * receives 3 on success and 1 on any failure. On failure the step at index in the shared
 * Costants.tempo list gets its palina text changed. Connection errors set it to empty and parse
 * errors set it to an error message, so the screen can tell the two apart.
 */
package com.brirezo.Communicator;

import android.os.Handler;

import com.brirezo.Model.Costants;
import com.brirezo.Model.MapLocation;
import com.brirezo.Model.step;
import com.brirezo.Parse.parseAuto;
import com.google.android.maps.GeoPoint;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class ACAuto extends Thread{
	
	ArrayList<step> arr=null;
	ArrayList<ArrayList<GeoPoint>> strada=null;
	List<MapLocation> locations=null;
	int index=0;
	private String URL;
	Handler hand;
	
	/**
	 * The lists are kept by reference and the parser writes into them, so the caller should read
	 * them only after message 3 arrives.
	 */
	public ACAuto(String url, Handler h, ArrayList<step> a, ArrayList<ArrayList<GeoPoint>> s, List<MapLocation> loc, int i){
		URL=url;
		hand=h;
		arr=a;
		strada=s;
		locations=loc;
		index=i;
	}

	public ACAuto(String source, String destination, Handler hand,
			ArrayList<step> a, ArrayList<ArrayList<GeoPoint>> s, List<MapLocation> loc, int i) {
		this.hand=hand;
		arr=a;
		strada=s;
		locations=loc;
		index=i;
	}

	public void run(){
		try{         
			URL url = new URL(URL);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

			urlConnection.setConnectTimeout(60000);
			urlConnection.setRequestMethod("GET");
			// A GET sends no body; with output on, the connection would turn it into a POST.
			urlConnection.setDoOutput(false);
			urlConnection.setDoInput(true);
			urlConnection.connect();
			
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	        DocumentBuilder db = dbf.newDocumentBuilder();

	        // The stream is parsed directly. normalize merges adjacent text nodes, so the parser
	        // sees each element's text as a single node.
	        Document doc = db.parse(urlConnection.getInputStream());
	        doc.normalize(); 
	        
	        parseAuto p=new parseAuto(doc,arr,strada,locations);
			// parseXml signals success with 0; any other value is treated as a parse error.
			if(p.parseXml()==0)
				hand.sendEmptyMessage(3);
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
		}  catch (ParserConfigurationException e) {
			errorparse();
			hand.sendEmptyMessage(1);
		} catch (SAXException e) {
			errorparse();
			hand.sendEmptyMessage(1);
		}
	}
	
	/**
	 * Guarded only by tempo being non-empty, so index must be a valid position in that list. A
	 * null entry there is skipped.
	 */
	public void errorconn(){
		if(Costants.tempo.size()>0){
			step s=Costants.tempo.get(index);
			if(s!=null)
				s.setpalina("");
		}
	}
	
	/**
	 * Marks the step with a fixed error text, unlike errorconn, which blanks it.
	 */
	public void errorparse(){
		if(Costants.tempo.size()>0){
			step s=Costants.tempo.get(index);
			if(s!=null)
				s.setpalina("Errore informazioni");
		}
	}
}
