package com.galberio.venddroid.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.galberio.venddroid.contentprovider.SellDroidContentProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Newspapers (adnews table). adnews_from and adnews_to are Unix seconds, as for surveys.
 */
public class Adnews {

	private Adnews() {
	}

	/**
	 * The _id of the newspaper valid today (the latest starting one), or -1 when there is none.
	 */
	public static long AdnewsFindNow(Context c) {
		Cursor cur = c.getContentResolver().query(SellDroidContentProvider.ADNEWS.CONTENT_URI,
				new String[] { "_id", "adnews_from", "adnews_to" }, null, null, "adnews_from DESC");
		long ret = -1;
		for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
			if (Survey.isNow(cur.getString(1), cur.getString(2))) {
				ret = cur.getLong(0);
				break;
			}
		}
		cur.close();
		return ret;
	}

	/**
	 * Stores the rows (y _id, x id, a name, b xml, c type, d from, e to) in one bulkInsert and
	 * returns one acknowledgement per row: "x" the local id, "p" the version.
	 */
	public static JSONArray bulkUpdate(JSONArray adnews, Context c) throws JSONException {
		int size = adnews.length();
		JSONArray ret = new JSONArray();
		if (size > 0) {
			ContentValues[] mValues = new ContentValues[size];
			for (int i = 0; i < size; i++) {
				JSONObject o = adnews.getJSONObject(i);
				ContentValues v = new ContentValues();
				v.put("_id", o.getLong("y"));
				v.put("id", o.getString("x"));
				v.put("name", o.getString("a"));
				v.put("adnews_xml", o.getString("b"));
				v.put("type", o.getString("c"));
				v.put("adnews_from", o.getString("d"));
				v.put("adnews_to", o.getString("e"));
				mValues[i] = v;
				ret.put(Product.ack(o.getLong("y"), o.getLong("p")));
			}
			c.getContentResolver().bulkInsert(SellDroidContentProvider.ADNEWS.CONTENT_URI, mValues);
		}
		return ret;
	}

	public static JSONArray deleteAdnews(JSONArray adnews, Context c) throws JSONException {
		return Product.delete(adnews, SellDroidContentProvider.ADNEWS.CONTENT_URI, c);
	}
}
