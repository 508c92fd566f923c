package com.galberio.venddroid.core.exception;

/**
 * Thrown when a quantity is larger than the allowed maximum.
 */
public class QuantityTooBigException extends Exception {

	private static final long serialVersionUID = 1L;

	public QuantityTooBigException() {
		super();
	}

}
