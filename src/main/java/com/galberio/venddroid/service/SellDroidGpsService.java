/*
 * Started, unbindable service that waits for GPS fixes, logs the coordinates of the second one
 * through Logger, and then stops itself. A one-second handler timer limits its lifetime to the
 * preference's geo time in ticks, stopping the service if no usable fix arrives in time. onDestroy
 * cancels both the timer and the location updates.
 */
package com.galberio.venddroid.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.galberio.venddroid.core.Logger;
import com.galberio.venddroid.core.managers.PreferencesManager;

public class SellDroidGpsService extends Service {

	LocationListener locationListener;
	LocationManager locationManager;

	Handler serviceHandler;
	// remaining service lifetime in one-second timer ticks
	long loccounter = 30;
	// number of location fixes to wait for; the last one is logged
	long ile_pomiarow = 2;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		locationListener = new mylocationlistener();

		// Zero minimum time and distance asks for every fix the provider produces.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);

		// Replaces the default 30; a value of 0 or less never equals 0 after decrementing, so then
		// only a fix stops the service.
		loccounter = PreferencesManager.INSTANCE.getGeoTime(this);

		serviceHandler = new Handler();
		serviceHandler.postDelayed(new timer(), 1000);

		Log.d("onCreate", getClass().getName());
	}

	@Override
	public void onDestroy() {

		// Removes the pending tick, which the timer keeps reposting even after stopSelf.
		serviceHandler.removeCallbacksAndMessages(null);
		locationManager.removeUpdates(locationListener);
		locationListener = null;
		locationManager = null;
	}

	private class mylocationlistener implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {
			if (location != null) {
				
				// With ile_pomiarow 2, the first fix only counts down to 1 and the second is
				// logged as "longitude;latitude"; null fixes are not counted.
				if (ile_pomiarow == 1) {
					double pLong = location.getLongitude();
					double pLat = location.getLatitude();
					Logger.info("GPS1", String.valueOf(pLong) + ";" + String.valueOf(pLat), SellDroidGpsService.this);
					Log.d("Pozycja: ", String.valueOf(pLong) + "," + String.valueOf(pLat));
									
					stopSelf();
				}							
				ile_pomiarow -= 1;
			}
		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

	}

	class timer implements Runnable {
		@Override
		public void run() {
			// With 30 ticks the service stops after about 30 seconds; the repost below still runs
			// and is cancelled in onDestroy.
			loccounter -= 1;
			if (loccounter == 0)
				stopSelf();
			serviceHandler.postDelayed(this, 1000);
		}
	}
}
