/*
 * Checked exception raised when an API request cannot be made.
 */
package com.bridenor.accesspoints.network;

public class BrideNorApiException extends Exception {

	private static final long serialVersionUID = 1L;

	public BrideNorApiException(String message) {
        super(message);
    }

}
