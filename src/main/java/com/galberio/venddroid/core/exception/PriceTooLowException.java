package com.galberio.venddroid.core.exception;

/**
 * Thrown when a price would fall below the allowed minimum selling price.
 */
public class PriceTooLowException extends Exception {

	private static final long serialVersionUID = 1L;

	public PriceTooLowException() {
		super();
	}

}
