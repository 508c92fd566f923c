package com.galberio.venddroid.core.exception;

/**
 * Thrown when a discount lies outside the allowed range or does not fit the price.
 */
public class BadDiscountException extends Exception {

	private static final long serialVersionUID = 1L;

	public BadDiscountException() {
		super();
	}

}
