/*
 * Turns a route answer into caller-owned containers: arr gets one step per instruction, strada
 * gets the path points, and locations gets the start at index 0 and the destination at index 1.
 * parseJson reads a JSON directions answer and expands each step's encoded polyline with
 * decodePoints. parsekml reads route data from a KML DOM held in doc. Both build each step's
 * description in the desc field, which afterwards refers to the list of the latest step.
 */
package com.brirezo.Parse;

import android.util.Log;

import com.brirezo.Model.MapLocation;
import com.brirezo.Model.step;
import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class parsegoogle{

	String json = "";
	ArrayList<step> arr = null;
	ArrayList<String> desc = null;
	List<MapLocation> locations = null;
	ArrayList<GeoPoint> strada = null;
	String src ="";
	String dest ="";
	
	Document doc = null;

	public parsegoogle(String json,String src,String dest,ArrayList<step> arr,ArrayList<GeoPoint> strada, List<MapLocation> locations) {
			this.json = json;
			this.src = src;
			this.dest = dest;
			this.arr =arr;
			this.strada = strada;
			this.locations = locations;
    	}
		
	/**
	 * Returns 1 for text that is not JSON, for a ZERO_RESULTS status and for any exception while
	 * reading. Returns 0 on success and for any other non-OK status, which leaves the containers
	 * untouched. Only the first leg of the first route is read.
	 */
	public int parseJson(){
		int result=1;
		
		JSONObject jObject;
		
		try {
			 jObject = new JSONObject(json);
		}
		catch(JSONException j){
			return result;
		}
		
		try{
			JSONArray routesArray;
			JSONArray legs;
			String status = jObject.getString("status");
			if (!status.equals("OK")) {
				if (status.equals("ZERO_RESULTS")) {
					// The field now points at a new list; the list the caller passed in is not
					// emptied.
					strada=new ArrayList<GeoPoint>();
					if(desc!=null)
						desc.clear();
					arr.clear();
					return 1;
				}
				else
					return 0;
			}
			routesArray = jObject.getJSONArray("routes");

			if (routesArray.length() > 0) {

				legs = routesArray.getJSONObject(0).getJSONArray("legs");
				if (legs.length() > 0) {
					arr.clear();
					
					String addr = legs.getJSONObject(0).getString("start_address");
					String addrdest = legs.getJSONObject(0).getString("end_address");
					
					String startLocationLat = legs.getJSONObject(0).getJSONObject("start_location").getString("lat");	
					String startLocationLng = legs.getJSONObject(0).getJSONObject("start_location").getString("lng");
					locations.set(0, new MapLocation(addr, Double.parseDouble(startLocationLat), Double.parseDouble(startLocationLng)));
					GeoPoint startGP = new GeoPoint((int)((Double.parseDouble(startLocationLat))*(1E6)),(int)((Double.parseDouble(startLocationLng))*(1E6)));
					// strada is built in order: the leg start, then for each step its start point,
					// its decoded polyline points and its end point, so neighbouring points can
					// repeat.
					strada.add(startGP);
					
					JSONArray steps = legs.getJSONObject(0).getJSONArray("steps");
					
					for(int i=0;i<steps.length();i++){
						
						desc = new ArrayList<String>();
						
						JSONObject step =  steps.getJSONObject(i);
						
						String instruction = step.getString("html_instructions");

						// desc is filled only after the step is built with it, e.g. distance "1.2
						// km" and duration "3 mins" give "1.2 km per 3 mins".
						step w = new step(instruction,desc,"","google");
						arr.add(w);
						
						// A step without distance or duration keeps an empty description rather
						// than failing the parse.
						try{
							String distance = step.getJSONObject("distance").getString("text");
							String tempo = step.getJSONObject("duration").getString("text");
							if(desc!=null){
								
								desc.add(distance+" per "+tempo);
							}
						}
						catch(Exception e){}
						
						String startLocationLat1 = step.getJSONObject("start_location").getString("lat");	
						String startLocationLng1 = step.getJSONObject("start_location").getString("lng");
						
						GeoPoint gp1 = new GeoPoint((int)((Double.parseDouble(startLocationLat1))*(1E6)),(int)((Double.parseDouble(startLocationLng1))*(1E6)));
						strada.add(gp1);
						
						// A missing polyline only leaves out the step's intermediate points.
						try{
							String polyline = step.getJSONObject("polyline").getString("points");
							decodePoints(polyline,strada);
						}
						catch(Exception e){}
						
						String endLocationLat = step.getJSONObject("end_location").getString("lat");	
						String endLocationLng = step.getJSONObject("end_location").getString("lng");
						GeoPoint gp2 = new GeoPoint((int)((Double.parseDouble(endLocationLat))*(1E6)),(int)((Double.parseDouble(endLocationLng))*(1E6)));
						strada.add(gp2);
					}
				
					String endLocationLat = legs.getJSONObject(0).getJSONObject("end_location").getString("lat");	
					String endLocationLng = legs.getJSONObject(0).getJSONObject("end_location").getString("lng");
					locations.set(1, new MapLocation(addrdest, Double.parseDouble(endLocationLat), Double.parseDouble(endLocationLng)));
						
						
						// The leg totals use the raw value fields joined with "-" and go onto the
						// last step's description, e.g. 5234 and 780 give "5234-780"; with no
						// steps desc is null, unless an earlier call set it, and nothing is added.
						try{
							String distance = legs.getJSONObject(0).getJSONObject("distance").getString("value");
							String tempo = legs.getJSONObject(0).getJSONObject("duration").getString("value");
							if(desc!=null){
								desc.add(desc.size(),distance+"-"+tempo);
							}
						}
						catch(Exception e){}						
						
					
				}
			}
			return 0;
		
		} 
		catch (Exception e){
			Log.v("EX",e.getMessage());
			return 1;
		} 	
	}

	/**
	 * Each value is a run of characters minus 63, read five bits at a time while bit 0x20 marks a
	 * continuation. A set low bit means negative, and each value is a delta added to the running
	 * lat or lng in 1e-5 degrees. E.g. "A" gives b=2 and delta +1, while "@" gives delta -1.
	 * Multiplying by 10 yields microdegrees for GeoPoint.
	 */
	public static ArrayList<GeoPoint> decodePoints(String encoded_points, ArrayList<GeoPoint> points){
		try{
		        int index = 0; 
		        int lat = 0, lng = 0;
		        while (index < encoded_points.length()){
		            int b, shift=0, result=0;

		            do {
		                b = encoded_points.charAt(index++)-63; 
		                result |=(b & 0x1f)<<shift; shift+=5;
		            }
		            while(b >= 0x20);
		            int dlat=((result & 1)!=0? ~(result >> 1) : (result >> 1))+lat;
		            lat=dlat;
		            shift = 0;
		            result = 0;

		            do{
		                b = encoded_points.charAt(index++)-63;
		                result |= (b & 0x1f) << shift;shift += 5;
		            }
		            while (b >= 0x20);

		            int dlng = ((result & 1)!=0 ? ~(result >> 1) : (result >> 1)) + lng;
		            lng=dlng;
		            GeoPoint g = new GeoPoint(lat*10, lng*10);
		            points.add(g);	
		        }
		}
		catch(Exception e)
		{
			// A truncated string throws inside the loop; points decoded before that stay in the
			// returned list.
			e.printStackTrace();
		}
	    return points;
	}
	
	/**
	 * Each character minus 63 is one zoom level, e.g. "B" gives 3; an empty string gives an empty
	 * array.
	 */
	public static int[] decodeZoomLevels(String encodedZoomLevels){
	    final int[] out = new int[encodedZoomLevels.length()];
	    int index = 0;
	    for (final char c : encodedZoomLevels.toCharArray()){
	        out[index++] = c - 63;
	    }
	    return out;
	}
	
	/**
	 * Returns 0 on success and 1 on any exception. The first Placemark's address names the start
	 * and the second-to-last one's the destination. A Placemark named "Strada" adds its
	 * description to the last step and draws the path; every other Placemark becomes a step.
	 */
	public int parsekml(){
        //Code for parsing KML File.
		int result=1;

        try{
			String addr="";
			String addrdest="";

        	NodeList nodes1 = doc.getElementsByTagName("Placemark");
        	if(nodes1.getLength()!=0)  
				arr.clear();
	            for (int i = 0; i < nodes1.getLength(); i++) { 
	                Element element = (Element) nodes1.item(i); 
	                NodeList name = element.getElementsByTagName("name"); 
	                Element line = (Element) name.item(0); 
	                String nome = getCharacterDataFromElement(line);
	                
	                if(i==0){
	                	name = element.getElementsByTagName("address"); 
		                line = (Element) name.item(0); 
	                	addr = getCharacterDataFromElement(line);
	                }
	                
	                if(i==nodes1.getLength()-2){
	                	name = element.getElementsByTagName("address"); 
		                line = (Element) name.item(0); 
	                	addrdest = getCharacterDataFromElement(line);
	                }
	                
	                if(nome.equals("Strada")){
	                	
	                	name = ((Element) nodes1.item(i)).getElementsByTagName("description"); 
		                if(name.getLength()!=0){
		                	desc = new ArrayList<String>();
		                	line = (Element) name.item(0); 
		                	String metri = getCharacterDataFromElement(line);
		                	desc.add(metri);
		                	// Needs a step already in arr, otherwise get(-1) throws and the method
		                	// returns 1.
		                	step last = arr.get(arr.size()-1); 
		                	last.setlistadesc(desc);
		                }
	                		
	                		if(doc.getElementsByTagName("GeometryCollection").getLength()>0){
		                		// Three first-child hops reach the coordinates text of the first
		                		// GeometryCollection: space-separated "lng,lat" pairs in KML
		                		// order. E.g. "12.49,41.89 12.50,41.90" gives a start at lat
		                		// 41.89, lng 12.49.
		                		String path = doc.getElementsByTagName("GeometryCollection").item(0).getFirstChild().getFirstChild().getFirstChild().getNodeValue();
			                	String[] pairs = path.split(" ");
			                	String[] lngLat = pairs[0].split(","); 
			                	
			                	GeoPoint startGP = new GeoPoint((int)((Double.parseDouble(lngLat[1]))*(1E6)),(int)((Double.parseDouble(lngLat[0]))*(1E6)));
			                	
			                	locations.set(0, new MapLocation(addr, Double.parseDouble(lngLat[1]), Double.parseDouble(lngLat[0])));
			                	
			                    strada.add(startGP);
			                    for (int k2 = 1; k2<pairs.length; k2++) { 
			                          lngLat = pairs[k2].split(",");
			                           GeoPoint gp2 = new GeoPoint((int)((Double.parseDouble(lngLat[1]))*(1E6)),(int)((Double.parseDouble(lngLat[0]))*(1E6)));
			                            strada.add(gp2);
			                    }
			                    
			                    // lngLat still holds the last pair from the loop, or the first
			                    // pair when there is only one, so the destination is the path's
			                    // last point.
			                    locations.set(1, new MapLocation(addrdest, Double.parseDouble(lngLat[1]), Double.parseDouble(lngLat[0])));
		                	}
	                }
	                else
	                {
		                name = ((Element) nodes1.item(i)).getElementsByTagName("description"); 
		                if(name.getLength()!=0){
		                	desc = new ArrayList<String>();
		                	line = (Element) name.item(0); 
		                	String metri = getCharacterDataFromElement(line);
		                	desc.add(metri);
		                }
		                else
		                	desc = new ArrayList<String>();
		                step w = new step(nome,desc,"","google");
		                arr.add(w);
	                }
	            }
	    }
        catch(Exception e){
                return result;
        }
        return 0;
	}
	
	/**
	 * Returns "?" when the first child is not character data; otherwise the regex replacements
	 * apply anywhere in the text and each <br/> becomes " - ", e.g. "a<br/>b" gives "a - b".
	 */
	public String getCharacterDataFromElement(Element e) {
		Node child = e.getFirstChild();

		String s = "?";

			if (child instanceof CharacterData) {
				CharacterData cd = (CharacterData) child;
				s= cd.getData();
				s = s.replaceAll("&#39;", "\'");
				s = s.replaceAll("&#160;", "");
				s = s.replaceAll("vai", "prosegui per");
				s = s.replaceAll("<br/>", " - ");
			}
		
		return s;
	}
}
