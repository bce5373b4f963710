/*
 * Two standalone GET helpers, each of which builds its own HttpClient with a 60-second connection
 * timeout. RetrievePageLog sends a request, discards the response and rethrows any errors to its
 * caller. StreetGoogle queries a geocoding service with the shared position in Costants.pos and
 * extracts a street name from the CSV reply. It turns URI, protocol and I/O failures into null.
 * Costants.pos must hold a latitude and longitude before StreetGoogle is called.
 */
package com.brirezo.Communicator;

import com.brirezo.Model.Costants;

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

public class UtilsLog {
/**  Sends a GET request to the given URL, ignoring the response */
public static String RetrievePageLog(String URL) throws URISyntaxException, IOException, ClientProtocolException, RuntimeException {
	String xml = "";
	HttpParams httpParameters = new BasicHttpParams();
	 int timeoutConnection = 60000;
	 // Set the timeout in milliseconds until a connection is established.
	 HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
	 HttpClient client = new DefaultHttpClient(httpParameters); 
	URI uri = null;
	try {
		uri = new URI(URL);
	} catch (URISyntaxException e1) {
		throw e1; 
	}
	HttpGet request = new HttpGet(uri);
	try {
		// The response is neither read nor inspected, so callers learn of failure only through the
		// exceptions.
		client.execute(request);
	} catch (ClientProtocolException e) {
		throw e;
	} catch (IOException e) {
		throw e;
	} finally {
		// The client is this call's own, so closing it frees its connection.
		client.getConnectionManager().shutdown();
	}
	// Still the initial empty string, because nothing is read into it.
	return xml;
}

public static String StreetGoogle() throws URISyntaxException, IOException, ClientProtocolException, RuntimeException {
	String csv = "";
	HttpParams httpParameters = new BasicHttpParams();
	 int timeoutConnection = 60000;
	 // Set the timeout in milliseconds until a connection is established.
	 HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
	 HttpClient client = new DefaultHttpClient(httpParameters); 
	URI uri = null;
	try {
		// Latitude and longitude are inserted as stored strings. A value that is not valid in a
		// URI makes the method return null instead of throwing.
		uri = new URI("http://maps.google.com/maps/geo?q="+Costants.pos.getlat()+","+Costants.pos.getlng()+"&output=csv&hl=it");
	} catch (URISyntaxException e1) {
		return null;
	}
	HttpGet request = new HttpGet(uri);
	try {
		HttpResponse response = client.execute(request);
		HttpEntity entity = response.getEntity();

		if (entity == null)
			return null;
		InputStream instream = entity.getContent();
		try{ 
			StringBuilder b = new StringBuilder(); 
			BufferedReader reader = new BufferedReader(new InputStreamReader(instream), 8192);
			String str;
			while ((str = reader.readLine()) != null) {  
				// Newlines are kept here, but the tokenizer below splits only on double quotes.
				b.append(str).append("\n");  
			}  
			csv = b.toString(); 
			instream.close();
			// the street name is the second token between double quotes
			StringTokenizer st = new StringTokenizer(csv, "\"");
			// For a reply such as 200,8,"Via Roma 1" the tokens are the prefix, then the quoted
			// text. With only one token, the second nextToken throws, and the RuntimeException
			// handler turns that into null.
			if (st.countTokens()>0) {
				st.nextToken();
				String street = st.nextToken();
				// Spaces are percent-encoded so the name can go straight into a URL. Blank or "0"
				// results count as no street.
				street = street.replaceAll(" ", "%20");
				if (street.equals("") || street.equals("%20") || street.equals("0"))
					return null;
				else
					return street;
			}
			else
				return null;
		}  
		catch(IOException ex)  
		{
			instream.close();
			return null;
		}  
		catch(RuntimeException ex)  
		{  
			instream.close();  
			request.abort();  
			return null;
		}
	} catch (ClientProtocolException e) {
		return null;
	} catch (IOException e) {
		return null;
	}
}

}
