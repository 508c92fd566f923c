package com.galberio.venddroid.core;

import android.app.Application;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Default handler for uncaught exceptions: writes the exception to the logs table through
 * Logger.error (so the next sync sends it) and then hands it on to the handler it replaced.
 */
public class SellDroidExceptionHandler implements Thread.UncaughtExceptionHandler {

	private final Application application;
	private final Thread.UncaughtExceptionHandler previous;

	public SellDroidExceptionHandler(Application app) {
		application = app;
		previous = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			StringWriter sw = new StringWriter();
			ex.printStackTrace(new PrintWriter(sw));
			Logger.error(sw.toString(), application);
		} finally {
			if (previous != null) {
				previous.uncaughtException(thread, ex);
			}
		}
	}

}
