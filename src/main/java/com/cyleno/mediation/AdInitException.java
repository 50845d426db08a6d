package com.cyleno.mediation;

/**
 * Thrown by AdProvider.init when the instruction's arguments do not fit the provider.
 */
public class AdInitException extends Exception {

	public AdInitException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying failure as the cause.
	 */
	public AdInitException(String message, Throwable t) {
		super(message, t);
	}
}
