/*
 * Builds one HTTP request on HttpURLConnection and then hands it to a subclass through
 * performRequest. Callers add query and form parameters and set a callback first, then call
 * makeRequest once. The shared requested flag makes later changes and a second send throw.
 * makeRequest builds the URL, checks its protocol, opens the connection, sets the method and the
 * session cookie from GlobalData, and writes any form body. Only then does it call performRequest,
 * which reaches the open connection through getConnection.
 */
package com.bridenor.accesspoints.network;

import android.net.Uri;
import android.util.Log;

import com.bridenor.accesspoints.GlobalData;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

public abstract class BrideNorHttpRequest {
	public static enum RequestType {API_POST, API_GET, API_PUT};
	private static final String LOG_HEADER="BrideNorHttpRequest";

	/**
	 * Only API_POST and API_GET are mapped to a method in makeRequest, so API_PUT fails there.
	 */
	private RequestType requestType;
	private static final String API_POST_STRING = "POST";
	private static final String API_GET_STRING = "GET";
	private static final String HTTP_PROTOCOL = "http";
	private static final String HTTPS_PROTOCOL = "https";
	
	private URL url;
	private HttpURLConnection connection;
	
	private String urlBaseString;
	private HashMap<String, String> postData;
	private HashMap<String, String> getData;
	protected BrideNorHttpCallback callback;
	
	/**
	 * Set once by checkAndSetRequested and never reset, so each instance can send only one
	 * request.
	 */
	private boolean requested=false;
	
	protected BrideNorHttpRequest(String urlString, RequestType type) {
		postData=new HashMap<String, String>();
		getData=new HashMap<String, String>();
		
		urlBaseString=urlString;
		requestType=type;
	}
	
	protected BrideNorHttpRequest(String urlString) {
		this(urlString, RequestType.API_GET);
	}
	
	/**
	 * Joins entries as key=value with '&' between them and encodes only the value with Uri.encode;
	 * keys are written as given. Order follows HashMap iteration, not insertion order. For
	 * example, {q: "a b"} gives "q=a%20b", and an empty map gives an empty string.
	 */
	private String generateQueryString(HashMap<String, String> data) {
		StringBuilder builder=new StringBuilder();
		boolean first=true;
		Set<Entry<String, String>> entries=data.entrySet();
		Iterator<Entry<String, String>> iterator=entries.iterator();
		
		while(iterator.hasNext()) {
			if(!first) {
				builder.append('&');
			} 
			first=false;
			Entry<String, String> entry=iterator.next();
			builder.append(entry.getKey());
			builder.append('=');
			builder.append(Uri.encode(entry.getValue()));
		}	
		
		return builder.toString();
	}
	
	public void makeRequest() throws BrideNorApiException {
		// check and set that this has already been sent
		if(checkAndSetRequested()) {
			// fail
			Log.w(LOG_HEADER, "Sent twice");
			throw new BrideNorApiException("Attempting to send request twice");
		}
		
		StringBuilder urlStringBuilder=new StringBuilder(urlBaseString);
		// The '?' is added only when there are query parameters, so a URL with no GET data stays
		// as it was passed in.
		if(!getData.isEmpty()) {
			urlStringBuilder.append('?');
			urlStringBuilder.append(generateQueryString(getData));
		}
		
		
		Log.w(LOG_HEADER, "url: "+urlStringBuilder.toString());
		try {
			url=new URL(urlStringBuilder.toString());
			// check protocol
			if(!url.getProtocol().equals(HTTP_PROTOCOL) && !url.getProtocol().equals(HTTPS_PROTOCOL)) {
				// exception
				throw new BrideNorApiException("Invalid protocol in URL");
			}
			connection=(HttpURLConnection) url.openConnection();
			
			connection.setDoOutput(true);
			
			// API_PUT reaches the default branch and throws. That exception is caught below and
			// rethrown with the "Request could not be made" prefix.
			switch(requestType) {
			case API_POST:
				connection.setRequestMethod(API_POST_STRING);
				break;
			case API_GET:
				connection.setRequestMethod(API_GET_STRING);
				break;
			default:
				// exception
				throw new BrideNorApiException("Method not yet implemented");
			}
			
			connection.setRequestProperty("Cookie",
			          "CAKEPHP=" + GlobalData.getCookieID() + ";");
			
			// A body is written only when form data exists. Content-Length uses the byte count of
			// the same default-charset encoding that is written.
			if(!postData.isEmpty()) {
				String content=generateQueryString(postData);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				connection.setRequestProperty("Content-Length", Integer.toString(content.getBytes().length));
				
				OutputStream os=connection.getOutputStream();
				os.write(content.getBytes());
				os.close();
			}
		} catch (Exception e) {
			Log.e(LOG_HEADER, "Exception in API constructor: "+e.getStackTrace());
			e.printStackTrace();
			// Without a connection there is no request to perform; the caller is told instead
			throw new BrideNorApiException("Request could not be made: " + e.getMessage());
		}
		
		// Reached only when connection setup succeeded, because every failure above ends in a
		// thrown BrideNorApiException.
		performRequest();
	}
	
	HttpURLConnection getConnection() {
		return connection; 
	}
	
	/**
	 * Subclasses read the response here through getConnection. It runs on the thread that called
	 * makeRequest.
	 */
	abstract void performRequest();
	
	// returns true if the request has already been sent
	protected synchronized boolean checkAndSetRequested() {
		// The read and the write happen under the instance lock, so only the first caller ever
		// sees false.
		boolean value=requested;
		requested=true;
		return value;
	}
	
	public synchronized void addPostData(String key, String value) throws BrideNorApiException {
		// Shares the lock with checkAndSetRequested, so a parameter can't be added while a send is
		// marking itself as started.
		if(requested) {
			throw new BrideNorApiException("Attempt to modify request after it has been sent");
		}
		postData.put(key, value);
	}
	
	public synchronized void addGetData(String key, String value) throws BrideNorApiException {
		if(requested) {
			throw new BrideNorApiException("Attempt to modify request after it has been sent");
		}
		getData.put(key, value);
	}
	
	public synchronized void setCallback(BrideNorHttpCallback value) throws BrideNorApiException {
		if(requested) {
			throw new BrideNorApiException("Attempt to set callback on running request");
		}
		callback=value;
	}
}
