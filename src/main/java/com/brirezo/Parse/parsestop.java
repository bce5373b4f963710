/*
 * Parses a bus-stop reply into either new fermate entries (tipo 1) or path points (tipo 4). After
 * the EXCEPTION check, each BUSSTOP element yields a name, stop id, distance, latitude, longitude
 * and the bus lines in its LINESLIST. For tipo 1, a stop whose id is not already in Costants.stops
 * is added to arr, and an ACbus thread is started for it with the handler. Those threads run on
 * after parse returns. The result is 0 on success and 1 on an EXCEPTION or any thrown exception.
 */
package com.brirezo.Parse;

import android.os.Handler;

import com.brirezo.Communicator.ACbus;
import com.brirezo.Communicator.Utils;
import com.brirezo.Model.Costants;
import com.brirezo.Model.fermate;
import com.brirezo.Model.path;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

//-------------------
//Classe che parsa l'xml ricevuto dal server
//-------------------



public class parsestop {

	String errore="";
	fermate stop;
	int tipo=0;
	String xml;
	public ArrayList<path> buspath;
	public ArrayList<fermate> arr;
	Handler handler;


	public parsestop( String _xml,fermate _stop,int _tipo,ArrayList<path> _buspath, ArrayList<fermate>_arr, Handler _handler) {
		xml=_xml;
		stop=_stop;
		tipo=_tipo;
		buspath=_buspath;
		arr=_arr;
		handler=_handler;


	}
	
	
	
	
	
	
	//Metodo per il parsing
	public int parse(boolean clear) {
	
		// Costants.stops is cleared before parsing, only for tipo 1 with clear set, so a failed
		// parse still leaves it empty.
		if (tipo==1 && clear) Costants.stops.clear();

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
						NodeList li= el.getElementsByTagName("STOPNAME");
						Element n=(Element)li.item(0); 
						String nome = Utils.getCharacterDataFromElement(n);

						li= el.getElementsByTagName("ATACID");
						// A missing id element leaves the id as an empty string, not null, so the
						// equals calls below never get a null receiver.
						String id = "";
						if (li.getLength()!=0){
							n=(Element) li.item(0); 
							id = Utils.getCharacterDataFromElement(n);
						}

						li= el.getElementsByTagName("DISTANCE");
						double dist=0;

						if (li.getLength()!=0){
							n=(Element) li.item(0); 
							String dists=Utils.getCharacterDataFromElement(n);
							// A missing element or "?" keeps the value 0; any other non-numeric
							// text throws and fails the whole parse. LAT and LONG below follow the
							// same rule.
							if (!dists.equals("?"))dist=Double.parseDouble(dists);
						}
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


						//Va fatto parsing dei bus alla fermata
						NodeList linee;

						linee= el.getElementsByTagName("LINESLIST");
						// LINESLIST is required: without it el becomes null, the next lookup
						// throws, and the parse ends with 1.
						el = (Element) linee.item(0);


						NodeList linea = el.getElementsByTagName("BUSLINE");
						ArrayList<String> linelist = new ArrayList<String>();

						for (int k = 0; k < linea.getLength(); k++) {

							Element linea1 = (Element) linea.item(k);
							String bus = Utils.getCharacterDataFromElement(linea1);
							linelist.add(bus);}

						//Creiamo la fermata se non e' gia' presente
						if (tipo==1){
							boolean exist=false;
							// The linear scan compares the id with every entry of Costants.stops;
							// it does not look in arr, where the new stops go.
							for(int h=0;h<Costants.stops.size();h++){
							if(id.equals(Costants.stops.get(h).getid()))exist=true;
							}
							if (!exist){
								fermate f=new fermate(nome, dist, id, lat, lng);
								f.setlistabus(linelist);
								arr.add(f);
								f.setflag(0);
								String urlString="http://www.busapp.example/RMob/iPhone-Server/Services/BusesAtStop.php?stopID="+f.getid();
								// Each new stop gets its own thread, passed the stop, handler, a
								// request URL carrying the stop id, mode 2, arr and clear.
								ACbus ac=new ACbus(f, handler, urlString, 2,arr,clear);// Facciamo partire il servizio
								ac.start();	
							}

						}
						else if (tipo==4){

							// tipo 4 keeps only the name and coordinates as a path point; any
							// other tipo adds nothing.
							path p = new path(nome, lat, lng);
							buspath.add(p);

						}



					}
			}

		}catch (Exception e) {
			return 1;
		}


		return ok ? 0 : 1;
	}




}
