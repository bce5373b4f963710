/*
 * Fills caller-owned route containers from an already parsed directions XML Document: arr receives
 * steps, strada receives one point list per route segment, and locations receives the start at
 * index 0 and the arrival at index 1. parseXml is the entry point. It adds a first step holding
 * total time and distance, sets both locations through locationSet, adds one step per step
 * element, then feeds each geopoint element to addGeopoint, which splits the path into segments.
 * Text is read through getCharacterDataFromElement, which rewrites a few entity strings and the
 * word "vai".
 */
package com.brirezo.Parse;

import android.util.Log;

import com.brirezo.Model.AtacGeoPoint;
import com.brirezo.Model.MapLocation;
import com.brirezo.Model.step;
import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class parseAuto{

		private ArrayList<step> arr = null;
		private Document doc = null;
		private ArrayList<ArrayList<GeoPoint>> strada = null;
		private List<MapLocation> locations = null;
		private static final String pro ="prosegui per ";

		public parseAuto(Document doc,ArrayList<step> arr,ArrayList<ArrayList<GeoPoint>> strada, List<MapLocation> locations) { 
			this.doc = doc;
			this.arr =arr;
			this.strada = strada;
			this.locations = locations;
		}
		
		/**
		 * The replacements are regular expressions matched against any substring, so "vai" is
		 * rewritten even inside a longer word; e.g. "vai dritto" becomes "prosegui per dritto".
		 * Returns "?" when the first child is not character data.
		 */
		private static String getCharacterDataFromElement(Element e) {
			Node child = e.getFirstChild();

			String s = "?";

				if (child instanceof CharacterData) {
					CharacterData cd = (CharacterData) child;
					s= cd.getData();
					s = s.replaceAll("&#39;", "\'");
					s = s.replaceAll("&#160;", "");
					s = s.replaceAll("vai", "prosegui per");
					s = s.replaceAll("<br/>Map data &#169;2011 Tele Atlas", "");
				}
			
			return s;
		}

		/**
		 * Returns 0 on success and 1 after any exception, which is only logged; items already
		 * added to arr, strada and locations stay there.
		 */
		public int parseXml(){
			int result=1;

			try{
				NodeList nodes;
				Element element;


				String indicazione = null;
				ArrayList<String> dati = new ArrayList<String>();

				//tempo totale
				element = (Element) doc.getElementsByTagName("tempo").item(0);
				dati.add(getCharacterDataFromElement(element));

				//distanza totale
				element = (Element) doc.getElementsByTagName("distanza_totale").item(0);
				dati.add(getCharacterDataFromElement(element));
	
				arr.add(new step("",dati,"","google"));
				
				//parsing partenza
				element = (Element) doc.getElementsByTagName("partenza").item(0);
				locationSet(element,true);
				
				
				//parsing arrivo
				element = (Element) doc.getElementsByTagName("arrivo").item(0);
				locationSet(element,false);

				//indicazioni
				nodes = doc.getElementsByTagName("step");
				int n=nodes.getLength();
				for(int i=0;i<n;i++){
					element = (Element) nodes.item(i); //i-esimo step
					NodeList ind = element.getElementsByTagName("indicazioni"); //indicazioni
					dati = new ArrayList<String>();
					
					//se presenti indicazioni
					if(ind.getLength()!=0){
						Element aux = (Element) ind.item(0); // prendo le indicazioni
						indicazione = getCharacterDataFromElement(aux);
					}
					
					//aggiungo distanza
					element = (Element) nodes.item(i); //i-esimo step
					NodeList distanza = element.getElementsByTagName("distanza");
					element = (Element) distanza.item(0);
					// Each distance gets the fixed prefix, e.g. "300 m" becomes "prosegui per 300
					// m".
					dati.add(pro.concat(getCharacterDataFromElement(element)));

					arr.add(new step(indicazione,dati,"","google"));
				}
				
				//printing list
				for(String s : dati){
					Log.e(s,"scrivere");
				}

				nodes = doc.getElementsByTagName("geopoint");
				n=nodes.getLength();
				
				for(int i=0;i<n;i++){
					//parsing geopoint
				element = (Element) nodes.item(i); //i-esimo geopoint
				addGeopoint(element);
				}
				
				result=0;
			}
			catch(Exception e){
				Log.e("cosa?", e.getMessage());
				result=1;
			}
			return result;

		}
		
		/**
		 * A point labelled fine closes the last segment and, at the same coordinates, opens a new
		 * one. A point labelled only inizio closes the previous segment, if any, and opens a new
		 * one starting with itself. Any other point goes onto the last segment, and creates the
		 * first segment when strada is empty. Coordinates become microdegrees truncated toward
		 * zero, e.g. 12.5 gives 12500000.
		 */
		private void addGeopoint(Element e) {
			int n = strada.size();
			
			Node child = e.getElementsByTagName("lat").item(0).getFirstChild();
			String lat = child.getNodeValue();
			child = e.getElementsByTagName("lon").item(0).getFirstChild();
			String lon = child.getNodeValue();
			NodeList inizio = e.getElementsByTagName("inizio");
			NodeList fine = e.getElementsByTagName("fine");
			
			// With fine and no segment yet, n-1 is -1 and get throws; parseXml catches it and
			// reports 1.
			if (fine.getLength()==1) {
				AtacGeoPoint f = new AtacGeoPoint((int)(Double.parseDouble(lat)*1e6), (int)(Double.parseDouble(lon)*1e6), null, fine.item(0).getFirstChild().getNodeValue());
				strada.get(n-1).add(f);
				strada.add(new ArrayList<GeoPoint>());
				if (inizio.getLength()==1) {
					AtacGeoPoint i = new AtacGeoPoint((int)(Double.parseDouble(lat)*1e6), (int)(Double.parseDouble(lon)*1e6), inizio.item(0).getFirstChild().getNodeValue(), null);
					strada.get(n).add(i);
				} else {
					GeoPoint gp = new GeoPoint((int)((Double.parseDouble(lat))*(1E6)),(int)((Double.parseDouble(lon))*(1E6)));
					strada.get(n).add(gp);
				}
				return;
			} else {
				if (inizio.getLength()==1) {
					AtacGeoPoint i = new AtacGeoPoint((int)(Double.parseDouble(lat)*1e6), (int)(Double.parseDouble(lon)*1e6), inizio.item(0).getFirstChild().getNodeValue(), null);
					if(n>0){
						strada.get(n-1).add(i);
					}
					strada.add(new ArrayList<GeoPoint>());
					strada.get(n).add(i);
				} else{
					GeoPoint gp = new GeoPoint((int)((Double.parseDouble(lat))*(1E6)),(int)((Double.parseDouble(lon))*(1E6)));
					if (n==0) {
						strada.add(new ArrayList<GeoPoint>());
						strada.get(0).add(gp);
					} else {
						strada.get(n-1).add(gp);
					}
					return;
				}
			}
		}

		/**
		 * locations must already hold two entries, since set replaces index 0 or 1 and throws on a
		 * shorter list. The name is the first child of the partenza or arrivo element, read as
		 * text.
		 */
		private void locationSet(Element element, boolean start) {
			
			Node child = element.getElementsByTagName("lat").item(0).getFirstChild();
			String lat = child.getNodeValue();
			
			child = element.getElementsByTagName("lon").item(0).getFirstChild();
			String lon = child.getNodeValue();
			
			if (start) {
				locations.set(0, new MapLocation(getCharacterDataFromElement(element), Double.parseDouble(lat), Double.parseDouble(lon)));
			} else {
				locations.set(1, new MapLocation(getCharacterDataFromElement(element), Double.parseDouble(lat), Double.parseDouble(lon)));
			}
		}
	}
