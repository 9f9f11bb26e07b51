/*
 * Makes an HTTP request and passes its whole response body as one String to the callback.
 * IOExceptions are logged, and the callback is then not called.
 */
package com.bridenor.accesspoints.network;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

public class BrideNorApiRequest extends BrideNorHttpRequest {

	private static final String LOG_HEADER = "BrideNorApiRequest";
	
	/**
	 * This constructor logs the URL; the one-argument constructor below does not.
	 */
	protected BrideNorApiRequest(String urlString, RequestType type) {
		super(urlString, type);
		
		Log.w(LOG_HEADER, "Api Request: " + urlString);
	}
	
	protected BrideNorApiRequest(String urlString) throws BrideNorApiException {
		super(urlString);		
	}

	protected void performRequest() {
		HttpURLConnection remoteConnection;
		InputStream is;
		StringBuilder sb;
		BufferedReader reader;
		String line;
		String contentType;
		
		try {
			remoteConnection = getConnection();
			remoteConnection.connect();
			contentType = remoteConnection.getContentType();
			Log.w(LOG_HEADER, "Content-type: " + contentType);
			
			is = remoteConnection.getInputStream();
			sb = new StringBuilder();
			reader = new BufferedReader( new InputStreamReader(is) );
			
			// readLine drops line endings, so a body of "a\nb" reaches the callback as "ab".
			while ((line = reader.readLine()) != null) {
				sb.append( line );
			}
			reader.close();
			
			Log.w(LOG_HEADER, sb.toString());
			
			// The callback may be unset, in which case the response is only logged.
			if (this.callback != null) {
				this.callback.method(this, sb.toString());
			}
			
		} catch (IOException e) {
			Log.e(LOG_HEADER, "Failed to make request: " + e.getMessage());
		}
		
	}

}
