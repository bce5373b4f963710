/*
 * Turns an XML string of bike-sharing stations into BikeSharingStation objects appended to the
 * list given to the constructor. parse builds a DOM from the string, walks each BIKESHARINGSTATION
 * element and reads seven child tags through the chain of getCharacterDataFromElement overloads.
 * That chain goes from a NodeList to its first Element, then to that element's first child, then
 * to its text. parse can first clear the shared Costants.bikeSharingStations list, while the
 * stations list itself is only appended to.
 */
package com.brirezo.Parse;

import android.os.Handler;

import com.brirezo.Model.BikeSharingStation;
import com.brirezo.Model.Costants;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class BikeSharingStationsParser {

		BikeSharingStation bss;
		ArrayList<BikeSharingStation> stations;
		String xml = "";
		String errore = "";
		int tipo = 0;
		Handler hand;

		public BikeSharingStationsParser(String xml, Handler hand, ArrayList<BikeSharingStation> stations) {
			this.xml = xml;
			this.hand = hand;
			this.stations = stations;
		}

		/**
		 * Returns 0 when the whole document was read and 1 on any exception, which is swallowed;
		 * stations built before the failing one stay in the list, so a caller seeing 1 may still
		 * find a partial result.
		 */
		public int parse(boolean clear) {

			int result = 1;

			// With clear, empties the shared list in Costants first; without it (a map loading
			// more stations) the new ones are added after those already there.
			if (clear) Costants.bikeSharingStations.clear();
			/*
			 * Try to parse the XML
			 */
			try {

				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance(); 
				DocumentBuilder db = dbf.newDocumentBuilder(); 
				InputSource is = new InputSource(); 
				is.setCharacterStream(new StringReader(xml));

				Document doc = db.parse(is); 
				NodeList nodes = doc.getElementsByTagName("BIKESHARINGSTATION"); 

				/*
				 * Apparently there is information to parse
				 */
				if (nodes.getLength() > 0) {
					// A station missing a tag makes item(0) null and the Element overload throw; a
					// tag whose first child is not text yields "?", which Double.valueOf or
					// Integer.valueOf reject, so either case ends the loop through the catch.
					for (int i = 0; i < nodes.getLength(); i++) {

						Element element = (Element) nodes.item(i); 

						BikeSharingStation bs = new BikeSharingStation();

						NodeList stationName = element.getElementsByTagName("STATIONNAME");
						bs.setStationName(getCharacterDataFromElement(stationName));
						
						NodeList address = element.getElementsByTagName("ADDRESS");
						bs.setAddress(getCharacterDataFromElement(address));
						
						NodeList distance = element.getElementsByTagName("DISTANCE");
						bs.setDistance(Double.valueOf(getCharacterDataFromElement(distance)));
						
						NodeList lat = element.getElementsByTagName("LAT");
						bs.setLat(Double.valueOf(getCharacterDataFromElement(lat)));
						
						NodeList lng = element.getElementsByTagName("LONG");
						bs.setLng(Double.valueOf(getCharacterDataFromElement(lng)));
						
						NodeList freeBikes = element.getElementsByTagName("FREEBIKES");
						bs.setFreeBikes(Integer.valueOf(getCharacterDataFromElement(freeBikes)));
						
						NodeList totalBikes = element.getElementsByTagName("TOTALBIKES");
						bs.setTotalBikes(Integer.valueOf(getCharacterDataFromElement(totalBikes)));
						
						stations.add(bs);
					}
				}

				result = 0;
			}
			catch (Exception e) {
			}
			return result;
		}

		/**
		 * Only the first matching tag counts, e.g. a station with two STATIONNAME children gets
		 * the first name.
		 */
		public static String getCharacterDataFromElement(NodeList nd) {
			Element e = (Element) nd.item(0);
			return getCharacterDataFromElement(e);
		}

		public static String getCharacterDataFromElement(Element e) {
			Node child = e.getFirstChild();

			return getCharacterDataFromElement(child);
		}

		/**
		 * Returns the node's text when it is character data (a text or CDATA node), else "?",
		 * which includes a null child from an empty element.
		 */
		public static String getCharacterDataFromElement(Node child) {

			String data = "?";

			if (child instanceof CharacterData) {
				CharacterData cd = (CharacterData) child;
				data = cd.getData();
			}

			return data;
		}

	}
