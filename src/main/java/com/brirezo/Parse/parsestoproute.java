/*
 * Extracts the part of a bus line's stop list that a route step travels along. After the usual
 * EXCEPTION check, it scans BUSSTOP elements for the one whose id equals currentStep's stop id. It
 * then appends that stop and the following ones, up to the step's stop count, to buspath as
 * MapLocation points. Only the first matching stop starts this walk, and the scan ends after it.
 * The result is 0 on success and 1 on an EXCEPTION or any thrown exception.
 */
package com.brirezo.Parse;

import android.os.Handler;

import com.brirezo.Communicator.Utils;
import com.brirezo.Model.MapLocation;
import com.brirezo.Model.step;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

//-------------------
//Classe che parsa l'xml ricevuto dal server
//-------------------



public class parsestoproute {

	String errore="";
	step currentStep;
	int tipo=0;
	String xml;
	/**
	 * The caller's list; this class only appends to it and never clears it.
	 */
	public List<MapLocation> buspath;
	Handler handler;


	public parsestoproute( String _xml,step _currentStep,List<MapLocation> _buspath, Handler _handler) {
		xml=_xml;
		currentStep=_currentStep;
		buspath=_buspath;
		handler=_handler;


	}
	
	
	
	
	
	//Metodo per il parsing
	public int parse() {
		
		boolean ok=true;


		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		    DocumentBuilder db = dbf.newDocumentBuilder();
		    InputSource is = new InputSource();
		    is.setCharacterStream(new StringReader(xml));

		    Document doc = db.parse(is); 

			NodeList nodelist;
			//Controlliamo eventuali errori
				nodelist = doc.getElementsByTagName("EXCEPTION");
				if (nodelist.getLength()!=0){
					for (int i = 0; i < nodelist.getLength(); i++) {
					    Element val = (Element)nodelist.item(i);
					    NodeList li= val.getElementsByTagName("TYPE");
					    Element n=(Element)li.item(0); 
					    errore=Utils.getCharacterDataFromElement(n);
					    ok=false;
					    break;
					}
				}
			
			if (ok){
				
				
				//Prendiamo le fermate
					nodelist = doc.getElementsByTagName("BUSSTOP");
					for (int i = 0; i < nodelist.getLength(); i++) {


						Element el = (Element) nodelist.item(i);
						
						NodeList li= el.getElementsByTagName("ATACID");
						String id = "";
						if (li.getLength()!=0){
							Element n=(Element) li.item(0); 
							id = Utils.getCharacterDataFromElement(n);
						}
						
						if (id.equals(currentStep.getstopid())){ //PARTIAMO DA QUESTA FERMATA
							
							//numero di fermate da percorrere
							int fermate=currentStep.getfermate();
							
							// i now points at the stop after the match, while el still holds the
							// matching stop, so the first inner pass records the match itself.
							i++;
							
							//se non abbiamo fermate sufficienti, mettiamo il numero massimo di fermate
							if ((nodelist.getLength()-i)<=fermate)fermate=(nodelist.getLength()-i);
							
							// With 10 stops, a match at index 3 and fermate 4: i becomes 4, 6
							// stops remain, fermate stays 4, and k runs 0 to 4, adding indices 3
							// to 7. A match at index 8 gives i=9 with 1 remaining, so fermate
							// becomes 1 and indices 8 and 9 are added.
							for(int k=0;k<=fermate;k++){
						
						
						//Prendiamo i dettagli della fermata 
						li= el.getElementsByTagName("STOPNAME");
						Element n=(Element)li.item(0); 
						String nome = Utils.getCharacterDataFromElement(n);


						li= el.getElementsByTagName("LAT");
						double lat=0;

						if (li.getLength()!=0){
							n=(Element) li.item(0); 
							String lati=Utils.getCharacterDataFromElement(n);
							if (!lati.equals("?"))lat=Double.parseDouble(lati);
						}
						li= el.getElementsByTagName("LONG");
						double lng=0;

						if (li.getLength()!=0){
							n=(Element) li.item(0); 
							String longi=Utils.getCharacterDataFromElement(n);
							if (!longi.equals("?"))lng=Double.parseDouble(longi);
						}

						// Stops left at 0 by a missing or "?" coordinate are skipped, so buspath
						// can gain fewer points than stops walked.
						if (lat!=0 && lng!=0)
						buspath.add(new MapLocation(nome, lat, lng));
						
						// el moves to the next stop before i advances; an index past the end gives
						// null, which the capped count never reads.
						el= (Element) nodelist.item(i);
						i++;
							}
						
						// Leaves the outer loop after the first match, because i has already moved
						// past the walked stops.
						break; 
					}
					}
			}

		}catch (Exception e) {
			return 1;
		}


		return ok ? 0 : 1;
	}




}
