/*
 * Callback that ignores every result and payload.
 */
package com.bridenor.accesspoints.network;

public class BrideNorDownloadCallback implements BrideNorHttpCallback {

	@Override
	public void method(BrideNorHttpRequest sender, Object payload) {
		// intentionally empty
	}

}
