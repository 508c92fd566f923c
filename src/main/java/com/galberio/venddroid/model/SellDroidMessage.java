package com.galberio.venddroid.model;

import android.content.ContentValues;
import android.content.Context;

import com.galberio.venddroid.contentprovider.SellDroidContentProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Messages from a server (messages table), tagged with the sender.
 */
public class SellDroidMessage {

	private SellDroidMessage() {
	}

	/**
	 * Stores the rows (x id, a content, b timestamp) with received_from = from and returns one
	 * acknowledgement {"x": id} per row.
	 */
	public static JSONArray bulkInsert(JSONArray messages, String from, Context c) throws JSONException {
		int size = messages.length();
		JSONArray ret = new JSONArray();
		if (size > 0) {
			ContentValues[] mValues = new ContentValues[size];
			for (int i = 0; i < size; i++) {
				JSONObject o = messages.getJSONObject(i);
				ContentValues v = new ContentValues();
				v.put("id", o.getLong("x"));
				v.put("received_from", from);
				v.put("content", o.getString("a"));
				v.put("timestamp", o.getLong("b"));
				mValues[i] = v;
				ret.put(new JSONObject().put("x", o.getLong("x")));
			}
			c.getContentResolver().bulkInsert(SellDroidContentProvider.MESSAGES_T.CONTENT_URI, mValues);
		}
		return ret;
	}
}
