/*
 * Turns a server XML reply into parcheggio beans. parseall makes one bean per PARK element and
 * appends it to the list given to the list constructor; parseone fills the bean given to the other
 * constructor from the first PARK element. Both hand the work for each element to parse. Each
 * entry point first looks for an EXCEPTION element and, if one exists, stores the text of its
 * first TYPE child in errore and reports failure. Every method returns 0 on success and 1 on any
 * failure, malformed XML included, because each exception is caught and turned into 1.
 */
package com.brirezo.Parse;

import com.brirezo.Communicator.Utils;
import com.brirezo.Model.Costants;
import com.brirezo.Model.parcheggio;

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



public class parsepark {

	/**
	 * Text of the server's EXCEPTION/TYPE element from the last parse; it stays empty when the
	 * reply held no EXCEPTION.
	 */
	String errore="";
	int tipo=0;
	String xml;
	parcheggio park;
	ArrayList<parcheggio> parks = null;


	public parsepark( String _xml,parcheggio _park) {
		xml=_xml;
		park=_park;

	}

	public parsepark( String _xml,ArrayList<parcheggio> _parks) {
		xml=_xml;
		parks=_parks;

	}
	
	/**
	 * When clear is true, the shared Costants.parks list is emptied before parsing, whatever the
	 * outcome, while parsed beans go into the parks field. A PARK element that fails in parse
	 * stops the loop, so beans already added stay in the list while the method returns 1.
	 */
	public int parseall(boolean clear){


		boolean ok=true;
		if (clear) Costants.parks.clear();

		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		    DocumentBuilder db = dbf.newDocumentBuilder();
		    InputSource is = new InputSource();
		    is.setCharacterStream(new StringReader(xml));

		    Document doc = db.parse(is); 

			NodeList nodelist;
			
			//Controlliamo eventuali errori
				nodelist = doc.getElementsByTagName("EXCEPTION");
				// Only the first EXCEPTION is read, because the loop breaks after one pass.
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
				//Prendiamo i parcheggi
						nodelist = doc.getElementsByTagName("PARK");
						if (nodelist.getLength()!=0){
						
							for (int i = 0; i < nodelist.getLength(); i++) {
								
								// A fresh bean for each element, so a bean whose parse fails is
								// never added to the list.
								parcheggio park=new parcheggio();
								if (parse(i,nodelist,park)==1){ok=false; break;} else { parks.add(park);}

							}
						}
				
			}

		}catch (Exception e) {
			return 1;
		}

		return ok ? 0 : 1;
	}


	
	/**
	 * Reads only the first PARK element into the constructor's bean; with no PARK element the bean
	 * is left untouched and 0 is returned.
	 */
	public int parseone() {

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
				//Prendiamo il parcheggio
					nodelist = doc.getElementsByTagName("PARK");
					// The && short-circuit runs parse only when at least one PARK element exists,
					// so item(0) is never asked of an empty list.
					if (nodelist.getLength()!=0 && parse(0, nodelist, park)==1){
						ok=false;
					}
			}

		}catch (Exception e) {
			return 1;
		}

		return ok ? 0 : 1;
	}


	//Parsing di un singolo parcheggio
	public int parse(int i, NodeList nodelist, parcheggio park) {


		// Every lookup assumes its element exists: a missing PARKNAME, VIA, LAT, LONG, POSTI or
		// DISTANCE, or non-numeric LAT/LONG text, throws and returns 1. Because the setters run at
		// the end, such a failure leaves the bean's other fields unchanged, except the
		// availability, which is set earlier.
		try {
		//Estraiamo il nome del parcheggio
		Element el = (Element) nodelist.item(i);
		NodeList li= el.getElementsByTagName("PARKNAME");
		Element n=(Element)li.item(0); 
		String nome = Utils.getCharacterDataFromElement(n);

		//Estraiamo la via
		li= el.getElementsByTagName("VIA");
		n=(Element)li.item(0); 
		String via = Utils.getCharacterDataFromElement(n);
		
		
		//Estraiamo la latitudine
		li= el.getElementsByTagName("LAT");
		n=(Element)li.item(0); 
		String lati = Utils.getCharacterDataFromElement(n);
		double lat=Double.parseDouble(lati);
		
		//Estraiamo la longitudine
		li= el.getElementsByTagName("LONG");
		n=(Element)li.item(0); 
		String longi = Utils.getCharacterDataFromElement(n);
		double lng=Double.parseDouble(longi);
		
		//Estraiamo i posti
		li= el.getElementsByTagName("POSTI");
		n=(Element)li.item(0); 
		String posti = Utils.getCharacterDataFromElement(n);
		
		//Estraiamo la disponibilità
		li= el.getElementsByTagName("DISPONIBILITA");
		// DISPONIBILITA is optional; when it is absent the availability becomes an empty string
		// instead of failing the parse.
		if (li.getLength()!=0){
		n=(Element)li.item(0); 
		String disp = Utils.getCharacterDataFromElement(n);
		park.setdisp(disp);
		}else {
			park.setdisp("");
		}
		
		//Estraiamo la distanza
		li= el.getElementsByTagName("DISTANCE");
		n=(Element)li.item(0); 
		String dist = Utils.getCharacterDataFromElement(n);
		
		//Passiamo tutti i valori al bean del parcheggio
		park.setlat(lat);
		park.setlng(lng);
		park.setvia(via);
		// The name is stored upper-cased, so "Piazza Nuova" becomes "PIAZZA NUOVA".
		park.setnome(nome.toUpperCase());
		park.setposti(posti);
		park.setdistanza(dist);


		}catch (Exception e) {
			return 1;
					}

		
		return 0;
	}


	

}
