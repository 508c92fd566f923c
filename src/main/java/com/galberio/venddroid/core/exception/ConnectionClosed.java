package com.galberio.venddroid.core.exception;

import java.io.IOException;

/**
 * Thrown by a connection that was closed (for example by the service's CLOSE request) while a
 * call was waiting on it.
 */
public class ConnectionClosed extends IOException {

	private static final long serialVersionUID = 1L;

	public ConnectionClosed() {
		super();
	}

	public ConnectionClosed(String message) {
		super(message);
	}

}
