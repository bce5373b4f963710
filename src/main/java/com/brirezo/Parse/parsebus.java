/*
 * Reads the XML arrivals answer for a bus stop and reports it to a fermate object. parse builds a
 * DOM from the string. If the server sent any EXCEPTION element, its TYPE text is kept in errore
 * and w is flagged with 2; otherwise each BUSATSTOP element becomes one setbus call with line
 * number, minutes left, stops left, path id, start and end. A parse error also flags w with 2.
 */
package com.brirezo.Parse;

import com.brirezo.Communicator.Utils;
import com.brirezo.Model.fermate;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class parsebus{

	fermate w;
	String xml = "";
	String errore="";

	public parsebus(String xml, fermate w) { 
		this.xml = xml;
		this.w = w;
	}

	/**
	 * Returns 0 when every bus was passed to w and 1 otherwise; buses handed to setbus before a
	 * failure are not withdrawn.
	 */
	public int parse(){
		int result = 1;
		try{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance(); 
			DocumentBuilder db = dbf.newDocumentBuilder(); 
			InputSource is = new InputSource(); 
			is.setCharacterStream(new StringReader(xml));
			Document doc = db.parse(is); 
			NodeList nodes = doc.getElementsByTagName("EXCEPTION");

			// the first exception reported by the server aborts the parsing
			for (int i = 0; i < nodes.getLength(); i++) { 
				Element element = (Element) nodes.item(i); 

				NodeList name = element.getElementsByTagName("TYPE"); 
				Element line = (Element) name.item(0); 
				errore = Utils.getCharacterDataFromElement(line);
				w.setflag(2);
				return 1;
			}

			nodes = doc.getElementsByTagName("BUSATSTOP");

			// iterate the buses at the stop
			for (int i = 0; i < nodes.getLength(); i++) { 
				Element element = (Element) nodes.item(i); 
				Element line;
				String t;

				NodeList name = element.getElementsByTagName("LINENUMBER"); 
				// A missing tag leaves each string field at "?".
				String num = "?";
				if(name.getLength()!=0){
					line = (Element) name.item(0);
					num = Utils.getCharacterDataFromElement(line);
				}

				name = element.getElementsByTagName("TIMELEFT"); 
				// -1 marks a missing TIMELEFT tag or "?" text; any other non-numeric text makes
				// parseInt throw, which sends the method to the catch and flags w with 2.
				int time = -1;
				if(name.getLength()!=0){
					line = (Element) name.item(0);
					t = Utils.getCharacterDataFromElement(line);
					if(!t.equals("?"))
						time = Integer.parseInt(t);
				}

				name = element.getElementsByTagName("STOPSLEFT"); 
				int stop = -1;
				if(name.getLength()!=0){
					line = (Element) name.item(0);
					t = Utils.getCharacterDataFromElement(line);
					if(!t.equals("?"))
						stop = Integer.parseInt(t);
				}

				name = element.getElementsByTagName("PATHID"); 
				String pathid = "?";
				if(name.getLength()!=0){
					line = (Element) name.item(0);
					pathid = Utils.getCharacterDataFromElement(line);
				}

				name = element.getElementsByTagName("START"); 
				String start = "?";
				if(name.getLength()!=0){
					line = (Element) name.item(0);
					start = Utils.getCharacterDataFromElement(line);
				}

				name = element.getElementsByTagName("END"); 
				String end = "?";
				if(name.getLength()!=0){
					line = (Element) name.item(0);
					end = Utils.getCharacterDataFromElement(line);
				}

				w.setbus(num,time,stop,pathid,start,end);
			}

			result=0;

		}
		catch(Exception e){
			w.setflag(2);
			result = 1;
		}
		return result;
	}


}
