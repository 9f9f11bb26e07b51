/*
 * Static factory that builds API requests by joining one base URL with a fixed path.
 * validateRequest and initRequest build POST requests. regionsRequest and regionUpdateRequest use
 * the one-argument constructor, so their request type is set by BrideNorHttpRequest. The private
 * constructor keeps the class from being instantiated.
 */
package com.bridenor.accesspoints.network;

public class BrideNorApiRequestFactory {
	
	/**
	 * Read once when the class loads, from the "api.url" system property with a default; setting
	 * the property later does not change the URLs.
	 */
	private static final String BASE_URL = System.getProperty("api.url", "https://api.railpoints.example");
	private static final String PATH_SESSION_VALID = "/sessionValid";
	private static final String PATH_INIT = "/init";
	private static final String PATH_REGIONS = "/regions";
	private static final String PATH_REGION_UPDATES = "/regionUpdates";
	
	private BrideNorApiRequestFactory(){ }
	
	public static BrideNorApiRequest validateRequest() throws BrideNorApiException {
		StringBuilder sb;
		BrideNorApiRequest request;
		
		sb = new StringBuilder(BASE_URL).append(PATH_SESSION_VALID);
		// Posts to the session check path with no post data.
		request = new BrideNorApiRequest(sb.toString(), BrideNorHttpRequest.RequestType.API_POST);
		
		return request;
	}
	
	public static BrideNorApiRequest initRequest(String userName, String password) throws BrideNorApiException {
		StringBuilder sb;
		BrideNorApiRequest request;
		
		sb = new StringBuilder(BASE_URL).append(PATH_INIT);
		request = new BrideNorApiRequest(sb.toString(), BrideNorHttpRequest.RequestType.API_POST);
		// Sends the credentials as two POST fields named "username" and "password".
		request.addPostData("username", userName);
		request.addPostData("password", password);
		
		return request;
	}
	
	public static BrideNorApiRequest regionsRequest() throws BrideNorApiException {
		StringBuilder sb;
		BrideNorApiRequest request;
		
		sb = new StringBuilder(BASE_URL).append(PATH_REGIONS);
		// Uses the one-argument constructor, so the request type is whatever BrideNorHttpRequest
		// chooses there, and the URL is not logged.
		request = new BrideNorApiRequest(sb.toString());

		return request;
	}
	
	public static BrideNorApiRequest regionUpdateRequest() throws BrideNorApiException {
		StringBuilder sb;
		BrideNorApiRequest request;
		
		sb = new StringBuilder(BASE_URL).append(PATH_REGION_UPDATES);
		// Built the same way as regionsRequest, only with the region updates path.
		request = new BrideNorApiRequest(sb.toString());

		return request;
	}
}
