/*
 * Builds a CSV download for one region and file type. The URL is BASE_URL, then the region, then
 * "/", then the file name. makeRegionDownload creates a GET BrideNorCsvDownload with the caller's
 * parser and collection; queueing and running it are left to the caller.
 */
package com.bridenor.accesspoints.network;

import android.util.Log;

import com.googlecode.jcsv.reader.CSVEntryParser;
import com.bridenor.accesspoints.data.Validatable;

import java.util.Collection;

public class BrideNorDownloadFactory {

	public static enum FileType {
		FILE_TYPE_CORE,
		FILE_TYPE_ELR_LOOKUP,
		FILE_TYPE_FREETEXT,
		FILE_TYPE_SUBZONE_CODE,
		FILE_TYPE_SUBZONE_LOOKUP
	}
	
	private static final String LOG_HEADER = "BrideNorDownloadFactory";
	
	private BrideNorDownloadFactory() {}
	
	/**
	 * Fixed at class load from the "api.url" property, with "/regions/" appended.
	 */
	private static final String BASE_URL = System.getProperty("api.url", "https://api.railpoints.example") + "/regions/";
	
	/**
	 * Indexed by FileType.ordinal, so the order here must match the enum's declaration order. For
	 * example, FILE_TYPE_FREETEXT has ordinal 2, which selects "freetext".
	 */
	private static final String[] fileNames = { 
		"core_data",
		"elr_lookup",
		"freetext",
		"subzone_code",
		"subzone_lookup"
	};
	
	public static <T extends Validatable> BrideNorCsvDownload<T> makeRegionDownload(String region,
																		  FileType type,
																		  CSVEntryParser<T> parser,
																		  Collection<T> collection) {
		String fileName = fileNames[type.ordinal()];
		
		// The region is appended exactly as given, so region "north" with FILE_TYPE_CORE gives
		// BASE_URL + "north/core_data".
		String urlString = new StringBuilder().append(BASE_URL)
				.append(region).append("/").append(fileName).toString();
		
		Log.w(LOG_HEADER, "URL String: " + urlString);
		
		BrideNorCsvDownload<T> download = new BrideNorCsvDownload<T>(urlString, BrideNorHttpRequest.RequestType.API_GET, parser, collection);
			
		return download;
	}
	
}
