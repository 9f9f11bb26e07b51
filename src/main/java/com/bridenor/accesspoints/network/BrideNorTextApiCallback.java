/*
 * Callback base that keeps the request it serves, so subclasses can reach that request's
 * HttpURLConnection through getConnection while handling the response.
 */
package com.bridenor.accesspoints.network;

import java.net.HttpURLConnection;

public abstract class BrideNorTextApiCallback implements BrideNorHttpCallback {
	private BrideNorApiRequest apiRequest;
	public HttpURLConnection getConnection() {
		return apiRequest.getConnection();
	}
	
	public BrideNorTextApiCallback(BrideNorApiRequest request) {
		apiRequest=request;
	}
	
	@Override
	public abstract void method(BrideNorHttpRequest request, Object data);
}
