/*
 * Downloads a CSV file and turns each row into an object of type T with the parser it was given.
 * Rows whose object passes validate are added to the collection the caller supplies. The request
 * carries the session cookie taken from GlobalData. Rows are read with the UK_DEFAULT strategy.
 * When the stream ends, the callback gets the payload "done"; on IOException it gets nothing, and
 * rows already added stay in the collection.
 */
package com.bridenor.accesspoints.network;

import android.util.Log;

import com.googlecode.jcsv.CSVStrategy;
import com.googlecode.jcsv.reader.CSVEntryParser;
import com.googlecode.jcsv.reader.CSVReader;
import com.googlecode.jcsv.reader.internal.CSVReaderBuilder;
import com.bridenor.accesspoints.GlobalData;
import com.bridenor.accesspoints.data.AccessPoint;
import com.bridenor.accesspoints.data.Validatable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.Collection;

public class BrideNorCsvDownload<T extends Validatable> extends BrideNorHttpRequest {

	private static final String LOG_HEADER = "BrideNorCsvDownload";
	
	private CSVEntryParser<T> parser;
	/**
	 * Owned by the caller and filled on the thread that runs performRequest.
	 */
	private Collection<T> collection;
	
	protected BrideNorCsvDownload(String urlString, RequestType type, CSVEntryParser<T> parser, Collection<T> collection) {
		super(urlString, type);
		this.parser = parser;
		this.collection = collection;
	}

	@Override
	void performRequest() {
		Log.w(LOG_HEADER, "Making request");
		HttpURLConnection remoteConnection;
		InputStream is;
		String line;
		String contentType;
		T parsedObject;
		
		try {
			remoteConnection = getConnection();
			// Must be set before connect, because request headers cannot be changed once the
			// connection is open.
			remoteConnection.setRequestProperty("Cookie", "CAKEPHP=" + GlobalData.getCookieID() + ";");
			
			remoteConnection.connect();
			contentType = remoteConnection.getContentType();
			Log.w(LOG_HEADER, "Content-type: " + contentType);
			
			is = remoteConnection.getInputStream();
			
			BufferedReader reader =new BufferedReader(new InputStreamReader(is));
			CSVReader<T> objReader = new CSVReaderBuilder<T>(reader)
										.strategy(CSVStrategy.UK_DEFAULT)
										.entryParser(this.parser)
										.build();
			
			// readNext returns null at the end of the stream, which ends the loop.
			while ((parsedObject = objReader.readNext()) != null) {

				// toString may return null; AccessPoint returns text only for the ELR "WCM1". The
				// null check below depends on that.
				line = parsedObject.toString();

				if (null != line) {
					Log.w(LOG_HEADER, line);
				}

				/* If the validation of the current line is complete we add it to our collection */
				if (parsedObject.validate()) {	
					
					// add may return false, for example a TreeSet that already holds an entry
					// comparing equal; the row is then dropped.
					boolean check = collection.add(parsedObject);
					
					try{
							AccessPoint fd = (AccessPoint) parsedObject;
							
							if (fd.getElr().equals("WCM1")){
							System.out.println("alex - " + fd.getType() + " " + fd.getElr() + " "  + fd.getLocalName() + " " + fd.getNorthing());
							System.out.println(check);
						}
					}catch(Exception e){
						
					}
					
					
				}

			}
			reader.close();

			Log.w(LOG_HEADER, "Download complete");
			// Called with no null check, so a callback must be set first;
			// BrideNorCsvDownloadThread.queueDownloadRequest does this before queueing.
			this.callback.method(this, "done");
			
			
			
		} catch (IOException e) {
			Log.e(LOG_HEADER, "Failed to make request: " + e.getMessage());
		}

	}

}
