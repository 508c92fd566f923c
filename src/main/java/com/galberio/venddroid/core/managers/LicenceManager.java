package com.galberio.venddroid.core.managers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.galberio.venddroid.contentprovider.SellDroidContentProvider.LICENCE_T;
import com.galberio.venddroid.core.net.SellDroidConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The licence of this device, kept in the single row of the licence table. The row starts with
 * type 'none' and lic_no 'VENDDROID0000000'; only a licence granted by the licence server
 * (updateLicence) changes the type.
 */
public enum LicenceManager {
	INSTANCE;

	/** Licence number of a device that has not made its own yet. */
	public static final String DEFAULT_LIC_NO = "VENDDROID0000000";

	/** Type of the row while no licence was granted. */
	private static final String TYPE_NONE = "none";

	/** Type of a demo licence. */
	private static final String TYPE_DEMO = "demo";

	private String getString(String column, Context c) {
		Cursor cur = c.getContentResolver().query(LICENCE_T.CONTENT_URI, new String[] { column }, null, null, null);
		String ret = null;
		if (cur.moveToFirst()) {
			ret = cur.getString(0);
		}
		cur.close();
		return ret;
	}

	private String getType(Context c) {
		String type = getString(LICENCE_T.TYPE, c);
		return type == null ? TYPE_NONE : type.trim();
	}

	/**
	 * true only when the licence server granted a licence (of any type, demo too).
	 */
	public boolean hasLicence(Context c) {
		String type = getType(c);
		return type.length() > 0 && !TYPE_NONE.equalsIgnoreCase(type);
	}

	public boolean isLicenceDemo(Context c) {
		return TYPE_DEMO.equalsIgnoreCase(getType(c));
	}

	public String getLicNo(Context c) {
		String licNo = getString(LICENCE_T.LICNO, c);
		return licNo == null ? DEFAULT_LIC_NO : licNo;
	}

	public void setLicNo(String licNo, Context c) {
		ContentValues values = new ContentValues();
		values.put(LICENCE_T.LICNO, licNo);
		c.getContentResolver().update(LICENCE_T.CONTENT_URI, values, null, null);
	}

	/**
	 * Stores the licence the server granted: its type and whatever of the licence data it sent
	 * (keys named as the licence table's columns).
	 */
	public void updateLicence(JSONObject licence, SellDroidConnection connection, Context c) throws JSONException {
		ContentValues values = new ContentValues();
		values.put(LICENCE_T.TYPE, licence.getString("type"));
		String[] texts = new String[] { LICENCE_T.NAME, LICENCE_T.SURNAME, LICENCE_T.EMAIL, LICENCE_T.TELEPHONE,
				LICENCE_T.COMPANY, LICENCE_T.LICNO };
		for (String key : texts) {
			if (licence.has(key)) {
				values.put(key, licence.getString(key));
			}
		}
		// LICENCE_T.CERTVERSION names the telephone column, so the column is named here
		if (licence.has("cert_version")) {
			values.put("cert_version", licence.getLong("cert_version"));
		}
		c.getContentResolver().update(LICENCE_T.CONTENT_URI, values, null, null);
	}

}
