package com.galberio.venddroid.core.managers;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.security.SecureRandom;

/**
 * Identifiers of the device.
 */
public enum DeviceInfoManager {
	INSTANCE;

	private static final String RANDOM_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

	private final SecureRandom random = new SecureRandom();

	/**
	 * The IMEI, or "" when the device has none or it may not be read.
	 */
	public String getImei(Context c) {
		TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null) {
			return "";
		}
		String imei;
		try {
			imei = tm.getDeviceId();
		} catch (SecurityException e) {
			return "";
		}
		return imei == null ? "" : imei;
	}

	/**
	 * The Wi-Fi MAC address ("aa:bb:cc:dd:ee:ff"), or "" when there is none.
	 */
	public String getWifiMac(Context c) {
		WifiManager wm = (WifiManager) c.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wm == null) {
			return "";
		}
		WifiInfo info = wm.getConnectionInfo();
		if (info == null || info.getMacAddress() == null) {
			return "";
		}
		return info.getMacAddress();
	}

	/**
	 * A random string of capital letters and digits.
	 */
	public String getRandomStr(int length) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(RANDOM_CHARS.charAt(random.nextInt(RANDOM_CHARS.length())));
		}
		return sb.toString();
	}

}
