package com.galberio.venddroid.model;

import android.content.ContentValues;
import android.content.Context;

import com.galberio.venddroid.contentprovider.SellDroidContentProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Debt documents (vindication table). Amounts come in hundredths, dates in seconds.
 */
public class VindicationPosition {

	private VindicationPosition() {
	}

	/**
	 * Stores the rows (x _id, y vindication_id, a id_customer, b id_payer, c doc_num, d doc_value,
	 * e doc_not_payed, f doc_date, g doc_date_p) in one bulkInsert.
	 */
	public static void bulkUpdate(JSONArray rows, Context c) throws JSONException {
		int size = rows.length();
		if (size > 0) {
			ContentValues[] mValues = new ContentValues[size];
			for (int i = 0; i < size; i++) {
				JSONObject o = rows.getJSONObject(i);
				ContentValues v = new ContentValues();
				v.put("_id", o.getLong("x"));
				v.put("vindication_id", o.getLong("y"));
				v.put("id_customer", o.getLong("a"));
				v.put("id_payer", o.getLong("b"));
				v.put("doc_num", o.getString("c"));
				v.put("doc_value", o.getLong("d"));
				v.put("doc_not_payed", o.getLong("e"));
				v.put("doc_date", o.getLong("f"));
				v.put("doc_date_p", o.getLong("g"));
				mValues[i] = v;
			}
			c.getContentResolver().bulkInsert(SellDroidContentProvider.VINDICATION.CONTENT_URI, mValues);
		}
	}
}
