package com.galberio.venddroid.core.exception;

/**
 * Thrown when the device user cannot be given.
 */
public class UserException extends Exception {

	private static final long serialVersionUID = 1L;

	public UserException() {
		super();
	}

}
