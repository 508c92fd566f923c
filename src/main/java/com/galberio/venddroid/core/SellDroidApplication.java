/*
 * On startup, logs one usage entry through Logger, then installs SellDroidExceptionHandler as the
 * default uncaught-exception handler.
 */
package com.galberio.venddroid.core;

import android.app.Application;

public class SellDroidApplication extends Application{
	
	@Override
    public void onCreate(){
       	super.onCreate();
		Logger.info("u", this); /* just to log application usage... */
        Thread.setDefaultUncaughtExceptionHandler(new SellDroidExceptionHandler(this));
    }

}
