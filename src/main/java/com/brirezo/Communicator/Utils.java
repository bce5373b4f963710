/*
 * Static helpers for network access and display text. RetrievePage downloads a URL's body with a
 * caller-supplied HttpClient, and timeout() can build that client with 60-second connect and read
 * limits. getCharacterDataFromElement reads the text of a DOM element's first child.
 * calcTimeAndDistance and timeDistance format travel time and distance as Italian labels. The
 * methods share no state and can be called in any order.
 */
package com.brirezo.Communicator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.StringTokenizer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Utils { 
	/**  Downloads the page at the given URL and returns its content without line breaks */
	public static String RetrievePage(String URL, HttpClient httpclient) throws URISyntaxException, IOException, ClientProtocolException, RuntimeException {
		// Stays empty when the response has no entity, so in that case callers get "" rather than
		// null.
		String xml = "";
		URI uri = null;
		try {
			uri = new URI(URL);
		} catch (URISyntaxException e1) {
			throw e1; 
		}
		HttpGet request = new HttpGet(uri);
		try {
			HttpResponse response = httpclient.execute(request);
			HttpEntity entity = response.getEntity();

			if (entity != null) {
				InputStream instream = entity.getContent();
				try{ 
					StringBuilder b = new StringBuilder(); 
					BufferedReader reader = new BufferedReader(new InputStreamReader(instream), 8192);
					String str;
					// readLine strips line terminators, so the lines are joined with nothing
					// between them.
					while ((str = reader.readLine()) != null) {  
						b.append(str);  
					}  
					xml = b.toString(); 
					instream.close();
				}  
				catch(IOException ex)  
				{
					// The stream is closed on both failure paths before rethrowing, but only a
					// runtime failure also aborts the request.
					instream.close();
					throw ex;
				}  
				catch(RuntimeException ex)  
				{  
					instream.close();  
					request.abort();  
					throw ex;
				}
			}
		} catch (ClientProtocolException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		}
		return xml;
	}
	
	
	public static String getCharacterDataFromElement(Element e) {
	    Node child = e.getFirstChild();
	    // Returned when the element has no first child or the first child is not text, for example
	    // when it starts with a nested element.
	    String data = "?";
	    if (child instanceof CharacterData) {
	      CharacterData cd = (CharacterData) child;
	      data = cd.getData();
	    }
	    return data;
	}
	
	/**
	 * timegoogle must be "meters-seconds", and an empty string counts as zero for both. minuti
	 * adds minutes and distatac adds meters. Any failure, such as a missing '-', a non-numeric
	 * part or a null timegoogle, is caught below and gives "?".
	 */
	public static String calcTimeAndDistance(int minuti, String timegoogle, int distatac) {
		String timeToReturn;
		try {

		String distanza = "0";
		int t = 0;
		if (!timegoogle.equals("")) {
		StringTokenizer st = new StringTokenizer(timegoogle, "-");
		distanza = st.nextToken();
		t = Integer.parseInt(st.nextToken());
		}
		String distance;
		// Total meters scaled to kilometres: "800-60" with distatac 120 is 920 m, which gives
		// 0.92.
		double dist = (Integer.parseInt(distanza) + distatac)*0.001; //km
		if (dist >= 1) {
			int km = (int) dist;
			int metri;
			double meters = (dist - km);
			// 1500 + 250 m give dist 1.75, so this prints "1km 750metri".
			meters = meters*1000;
			metri = (int) meters;
			// Rounds the leftover metres to the nearest whole metre.
			if ((meters - metri)>=0.5) {
				metri++;
			}
			distance = " Distanza: " + km + "km " + metri + "metri";
		}
		else {
			int metri;
			// Under one kilometre the value becomes truncated tenths: 0.92 gives 9.2, which is
			// cast to 9 and printed as "0.9 km".
			double meters = dist*10;
			metri = (int) meters;
			if (dist - metri>=50) {
				metri++;
			}
			distance = " Distanza: " + (metri/10.0) + " km";
		}
		// Seconds become minutes, minuti is added, and the sum becomes hours: 600 s with minuti 5
		// gives 15 min, which is 0.25 h.
		double temp =   (t*0.0166666666666667 + minuti)*(1/60.); //t*0.0166666666666667 -> secondi di google in minuti
		if (temp>=1) {
			int h = (int) temp;
			// The leftover fraction of an hour as whole minutes, truncated. A zero remainder
			// leaves only the hour label.
			int minutes = (int) ((temp - h)/(1/60.));
			timeToReturn = "Tempo: " + h + "h ";
			if (minutes > 0)
				timeToReturn += minutes + " min";
		}
		else {
			// Converts back to minutes, so 0.25 h gives 15. The count rounds up when the fraction
			// is at least one half, so 14.6 prints 15.
			double min = (temp)/(1/60.);
			double round = 0;
			int minutes = (int) min;
			round = (min - ((int) min))*100;
			if (round >= 50) {
				minutes++;
			}
			timeToReturn = "Tempo: " + minutes + " min";
		}
		// The time label comes first, then the distance label, which already starts with a space.
		timeToReturn += " " + distance;
		}
		catch(Exception e) { timeToReturn = "?";}

		return timeToReturn;
		}
	
	// HttpClient with connection and socket timeouts
	public static HttpClient timeout () {
		 // Both limits are 60 seconds, so a stalled connect or read fails with an exception
		 // instead of waiting without end.
		 int timeoutConnection = 60000;
		 HttpParams httpParameters = new BasicHttpParams();
		 // Set the timeout in milliseconds until a connection is established.
		 HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		 // Set the default socket timeout (SO_TIMEOUT) 
		 // in milliseconds which is the timeout for waiting for data.
		 int timeoutSocket = 60000;
		 HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		 HttpClient client = new DefaultHttpClient(httpParameters); 
		 return client; 
	}
	
	public static String timeDistance(String t, String d) {
		// Joins values that are already formatted, without parsing them.
		return "Tempo: " + t + " - Distanza: " + d;
	}
}
