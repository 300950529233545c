package com.melvelia.ps.locationsdk;

/**
 * Thrown when the location SDK is given a bad argument or option.
 */
public class QxRuntimeException extends RuntimeException {
	public QxRuntimeException(String message) {
		super(message);
	}
}
