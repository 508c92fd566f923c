/*
 * Static-only loader (its constructor is private) that turns a JSON array of invoice headers into
 * rows for the INVHEADERS content URI. Each element is converted to ContentValues and the whole
 * batch goes in one bulkInsert. A missing required key throws JSONException before anything is
 * inserted.
 */
package com.galberio.venddroid.model;

import android.content.ContentValues;
import android.content.Context;

import com.galberio.venddroid.contentprovider.SellDroidContentProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvHeaders {
	private InvHeaders() { }

	private static ContentValues jsonToContentValues(JSONObject o) throws JSONException{
		ContentValues mValues = new ContentValues();
		mValues.put("id", o.getLong("x"));
		mValues.put("id_customer", o.getString("a"));
		mValues.put("customer_id", o.getString("b"));
		mValues.put("customer_name", o.getString("c"));
		mValues.put("payer_id",o.getString("g"));
		mValues.put("invoice_no",o.getString("i"));
		mValues.put("inv_type",o.getString("e"));
		mValues.put("invoice_no",o.getString("i"));
		mValues.put("invoice_id",o.getLong("h"));
		mValues.put("inv_dpay",o.getLong("f"));

		// Key d is the only optional field; when it is absent, inv_date is stored as 0 instead of
		// the element being rejected.
		if(o.has("d"))
			mValues.put("inv_date", o.getLong("d"));
		else
			mValues.put("inv_date", 0L);


		return mValues;
	}

	public static void bulkUpdate(JSONArray positions,Context c) throws JSONException {
		int length = positions.length();
		if (length > 0) {
			ContentValues[] mValues = new ContentValues[length];
			for (int i = 0; i < length; i++) {
				mValues[i] = jsonToContentValues(positions.getJSONObject(i));
			}
			c.getContentResolver().bulkInsert(SellDroidContentProvider.INVHEADERS.CONTENT_URI, mValues);
		}
	}
}
