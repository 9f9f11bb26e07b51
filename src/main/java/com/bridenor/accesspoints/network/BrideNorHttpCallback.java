/*
 * Receives the finished HTTP request and its result payload.
 */
package com.bridenor.accesspoints.network;

public interface BrideNorHttpCallback {
	
	void method(BrideNorHttpRequest sender, Object payload);

}
