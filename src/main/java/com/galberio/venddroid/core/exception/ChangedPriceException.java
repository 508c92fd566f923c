package com.galberio.venddroid.core.exception;

/**
 * Thrown when a new value was accepted but the price had to be changed with it.
 */
public class ChangedPriceException extends Exception {

	private static final long serialVersionUID = 1L;

	public ChangedPriceException() {
		super();
	}

}
