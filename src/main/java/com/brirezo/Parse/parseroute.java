/*
 * Parses a route reply from the server into step objects plus start and end map locations, all in
 * one call to parse. An EXCEPTION element makes parse store its TYPE text in errore and return 1
 * at once. Otherwise START (only when fromacbus is true) and END overwrite positions 0 and 2 of
 * the caller's location list, and each PLACEMARK becomes a step in arr. The overall METRI and
 * TEMPO values then become the description of the last step. The caller's lists are changed in
 * place; the result is 0 on success and 1 on any caught exception.
 */
package com.brirezo.Parse;

import com.brirezo.Communicator.Utils;
import com.brirezo.Model.MapLocation;
import com.brirezo.Model.step;

import java.io.StringReader;
import java.util.ArrayList;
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



public class parseroute {

	/**
	 * Text of the EXCEPTION/TYPE element from the last parse; it stays empty when there was none.
	 */
	String errore="";
	/**
	 * Kept across PLACEMARK iterations: the LISTDESC setters below act on the step this field
	 * currently references.
	 */
	step s = null;
	int tipo=0;
	String xml;
	public ArrayList<step> arr;
	List<MapLocation> p = null;


	/**
	 * p must already hold at least three elements, because positions 0 and 2 are replaced with set
	 * rather than added.
	 */
	public parseroute( String _xml,int _tipo, ArrayList<step> _arr, List<MapLocation> _p) {
		xml=_xml;
		tipo=_tipo;
		arr=_arr;
		p=_p;

	}
	
	//Metodo per il parsing
	public int parse(boolean fromacbus) {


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
					    // Returns on the first EXCEPTION, before any list is touched, so the
					    // caller's data stays as it was when the server reports an error.
					    return 1;
					}
				}
			
				//Estraiamo la via di partenza
				if (fromacbus){	
				// The start point is read only when fromacbus is true; otherwise position 0 of p
				// keeps its previous value.
				nodelist = doc.getElementsByTagName("START");
				if (nodelist.getLength()!=0){
					
					    Element val = (Element)nodelist.item(0);
					    NodeList li= val.getElementsByTagName("VIA");
					    Element n=(Element)li.item(0); 
					    String src = Utils.getCharacterDataFromElement(n);
					    
					//Estraiamo la LAT di partenza
					try{
						li= val.getElementsByTagName("LAT");
					    n=(Element)li.item(0); 
					    String lat = Utils.getCharacterDataFromElement(n);
					    
					    //Estraiamo la LONG di partenza
						li= val.getElementsByTagName("LONG");
					    n=(Element)li.item(0); 
					    String lng = Utils.getCharacterDataFromElement(n);
					    
					    p.set(0,new MapLocation(src,Double.parseDouble(lat),Double.parseDouble(lng)));
					}catch(Exception e){
					// A missing or non-numeric LAT/LONG still records the start street, with
					// coordinates 0,0.
					p.set(0,new MapLocation(src,0,0));
					}	
		
				}
				}
				//Estraiamo la via di arrivo
				nodelist = doc.getElementsByTagName("END");
				if (nodelist.getLength()!=0){
					
					    Element val = (Element)nodelist.item(0);
					    NodeList li= val.getElementsByTagName("VIA");
					    Element n=(Element)li.item(0); 
					    String src = Utils.getCharacterDataFromElement(n);
					    
					//Estraiamo la LAT di arrivo
					try{
						li= val.getElementsByTagName("LAT");
					    n=(Element)li.item(0); 
					    String lat = Utils.getCharacterDataFromElement(n);
					    
					    //Estraiamo la LONG di arrivo
						li= val.getElementsByTagName("LONG");
					    n=(Element)li.item(0); 
					    String lng = Utils.getCharacterDataFromElement(n);
			
					    // Unlike the start, a failure here is swallowed and position 2 keeps its
					    // old value, so the end street is not recorded either.
					    p.set(2,new MapLocation(src,Double.parseDouble(lat),Double.parseDouble(lng)));		    
					}catch(Exception e){
					
					}	
		
				}
			
			
				//Prendiamo i placemark
				nodelist = doc.getElementsByTagName("PLACEMARK");
				// arr is cleared only when the reply has at least one PLACEMARK, so a reply
				// without placemarks keeps the previous steps.
				if (nodelist.getLength()!=0){
					arr.clear();
				}
				for (int i = 0; i < nodelist.getLength(); i++) {


					Element el = (Element) nodelist.item(i);
					NodeList li= el.getElementsByTagName("STEP");
					Element n=(Element)li.item(0); 
					String nome = Utils.getCharacterDataFromElement(n);

					String palina="";
					ArrayList<String> linelist = new ArrayList<String>();

					NodeList linee;

					linee= el.getElementsByTagName("LISTDESC");
					// Only tipo 1 creates and appends a step, starting with an empty line list and
					// empty palina that the code below fills in.
					if (tipo==1){
						s= new step(nome, linelist,palina,"bus");
					arr.add(s);
					}

					if (linee.getLength()!=0){

						// el now points at the LISTDESC element, so the lookups that follow search
						// only inside it.
						el = (Element) linee.item(0);


						NodeList linea= el.getElementsByTagName("DESCRIPTION");

						for (int k = 0; k < linea.getLength(); k++) {

							Element linea1 = (Element) linea.item(k);
							String bus = Utils.getCharacterDataFromElement(linea1);
							linelist.add(bus);	
						}

						// The list passed here is the same object given to the step's constructor,
						// now holding one entry per DESCRIPTION text.
						s.setlistadesc(linelist);

						linea= el.getElementsByTagName("PALINA");
						// BUSLINE, DIRECTION, FERMATE, PATHID and STOPID are read only when a
						// PALINA element exists.
						if (linea.getLength()!=0){
							n=(Element)linea.item(0); 
							palina = Utils.getCharacterDataFromElement(n);
							s.setpalina(palina);
							
							linea= el.getElementsByTagName("BUSLINE");
							if (linea.getLength()!=0){
								n=(Element)linea.item(0); 
								String bus = Utils.getCharacterDataFromElement(n);
								s.setbus(bus);
							}
							
							linea= el.getElementsByTagName("DIRECTION");
							if (linea.getLength()!=0){
								n=(Element)linea.item(0); 
								String dir = Utils.getCharacterDataFromElement(n);
								s.setdirezione(dir);
							}
							
							linea= el.getElementsByTagName("FERMATE");
							if (linea.getLength()!=0){
								n=(Element)linea.item(0); 
								// Non-integer FERMATE text throws NumberFormatException, which
								// ends the whole parse with 1.
								int fermate = Integer.parseInt(Utils.getCharacterDataFromElement(n));
								s.setfermate(fermate);
							}
							
							linea= el.getElementsByTagName("PATHID");
							if (linea.getLength()!=0){
								n=(Element)linea.item(0); 
								String path = Utils.getCharacterDataFromElement(n);
								// A "?" value leaves the step's path id as it was; the same rule
								// applies to STOPID below.
								if (!"?".equals(path))s.setpathid(path);
							}
							
							linea= el.getElementsByTagName("STOPID");
							if (linea.getLength()!=0){
								n=(Element)linea.item(0); 
								String stop = Utils.getCharacterDataFromElement(n);
								if (!"?".equals(stop))s.setstopid(stop);
							}
							}
				}
				}
				
				ArrayList<String> desc = new ArrayList<String>();
				
				
				//Estraiamo la distanza di arrivo
				nodelist = doc.getElementsByTagName("METRI");
				if (nodelist.getLength()!=0){
					
					    Element val = (Element)nodelist.item(0);
					    String src = Utils.getCharacterDataFromElement(val);
					   desc.add("Distanza: "+src);
				}
				
				//Estraiamo il tempo di arrivo
				nodelist = doc.getElementsByTagName("TEMPO");
				if (nodelist.getLength()!=0){
					
					    Element val = (Element)nodelist.item(0);
					    String src = Utils.getCharacterDataFromElement(val);
					 desc.add("Tempo previsto: "+src);
				}	
				
				// The summary lines, for example "Distanza: 1200" and "Tempo previsto: 15 min",
				// replace the last step's description. With an empty arr, get(-1) throws and the
				// method returns 1.
				step last= arr.get(arr.size()-1);
				last.setlistadesc(desc);


		}catch (Exception e) {
			return 1;
					}

		return 0;
	}



}
