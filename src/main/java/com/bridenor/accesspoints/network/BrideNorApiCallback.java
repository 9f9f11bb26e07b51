/*
 * Receives the finished API request and its response payload.
 */
package com.bridenor.accesspoints.network;

public interface BrideNorApiCallback {

	void method(BrideNorApiRequest sender, Object payload);
	
}
