package com.galberio.venddroid.core.managers;

import android.content.Context;
import android.database.Cursor;

import com.galberio.venddroid.R;
import com.galberio.venddroid.contentprovider.SellDroidContentProvider.PREFERENCES_T;
import com.galberio.venddroid.core.net.SellDroidConnection;

import java.io.IOException;

/**
 * Makes the connections to the company data server (address and port from the preferences
 * table) and to the licence server (address and port from the string resources
 * licence_server_address and licence_server_port). Each connection names the device by its
 * licence number.
 */
public enum ConnectionFactory {
	INSTANCE;

	/** The company data server: server_address and port. */
	public SellDroidConnection getConnection(Context c) throws IOException {
		return fromPreferences(c, PREFERENCES_T.SERVERADDRESS, PREFERENCES_T.PORT);
	}

	/**
	 * The data server chosen by update_kind: 0 (global) server_address/port, anything else
	 * (local) server_address2/port2.
	 */
	public SellDroidConnection getUpdateConnection(Context c) throws IOException {
		if (PreferencesManager.INSTANCE.getUpdateType(c) == 0L)
			return fromPreferences(c, PREFERENCES_T.SERVERADDRESS, PREFERENCES_T.PORT);
		return fromPreferences(c, PREFERENCES_T.SERVERADDRESS2, PREFERENCES_T.PORT2);
	}

	public SellDroidConnection getLicenceConection(Context c) throws IOException {
		return make(c, c.getString(R.string.licence_server_address),
				c.getString(R.string.licence_server_port));
	}

	private SellDroidConnection fromPreferences(Context c, String addressColumn, String portColumn)
			throws IOException {
		Cursor cur = c.getContentResolver().query(PREFERENCES_T.CONTENT_URI,
				new String[] { addressColumn, portColumn }, null, null, null);
		try {
			cur.moveToFirst();
			return make(c, cur.getString(0), cur.getString(1));
		} finally {
			cur.close();
		}
	}

	private SellDroidConnection make(Context c, String address, String port) throws IOException {
		return new SellDroidConnection(address.trim(), Integer.parseInt(port.trim()),
				LicenceManager.INSTANCE.getLicNo(c));
	}
}
