package com.galberio.venddroid.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.galberio.venddroid.contentprovider.SellDroidContentProvider;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A survey (service form) from the surveys table. survey_from and survey_to are Unix seconds
 * (as text); an empty one leaves that side open.
 */
public class Survey {

	private long innerId;
	private String name;
	private String surveyxml;
	private String type;
	private String from;
	private String to;

	public Survey(long innerId, Context c) {
		Cursor cur = c.getContentResolver().query(
				Uri.withAppendedPath(SellDroidContentProvider.SURVEYS.CONTENT_URI,
						Long.toString(innerId)), null, null, null, null);
		cur.moveToFirst();
		this.innerId = cur.getLong(cur.getColumnIndex("_id"));
		name = cur.getString(cur.getColumnIndex("name"));
		surveyxml = cur.getString(cur.getColumnIndex("survey_xml"));
		type = cur.getString(cur.getColumnIndex("type"));
		from = cur.getString(cur.getColumnIndex("survey_from"));
		to = cur.getString(cur.getColumnIndex("survey_to"));
		cur.close();
	}

	public String getSurveyxml() {
		return surveyxml;
	}

	long getInnerId() {
		return innerId;
	}

	String getName() {
		return name;
	}

	String getType() {
		return type;
	}

	/**
	 * True while today is within the survey's from-to window.
	 */
	public boolean canDo(Context c) {
		return isNow(from, to);
	}

	/**
	 * Whether now lies between from and to, stored as Unix seconds (read as the survey list reads
	 * them: dots removed, the first ten digits); an empty bound is open.
	 */
	static boolean isNow(String from, String to) {
		long now = System.currentTimeMillis() / 1000;
		return (from == null || from.length() == 0 || seconds(from) <= now)
				&& (to == null || to.length() == 0 || seconds(to) >= now);
	}

	private static long seconds(String s) {
		s = s.replace(".", "");
		return Long.parseLong(s.length() > 10 ? s.substring(0, 10) : s);
	}

	/**
	 * Stores the rows (y _id, x id, a name, b xml, c type, d from, e to) in one bulkInsert and
	 * returns one acknowledgement per row: "x" the local id, "p" the version.
	 */
	public static JSONArray bulkUpdate(JSONArray surveys, Context c) throws JSONException {
		int size = surveys.length();
		JSONArray ret = new JSONArray();
		if (size > 0) {
			ContentValues[] mValues = new ContentValues[size];
			for (int i = 0; i < size; i++) {
				JSONObject o = surveys.getJSONObject(i);
				ContentValues v = new ContentValues();
				v.put("_id", o.getLong("y"));
				v.put("id", o.getString("x"));
				v.put("name", o.getString("a"));
				v.put("survey_xml", o.getString("b"));
				v.put("type", o.getString("c"));
				v.put("survey_from", o.getString("d"));
				v.put("survey_to", o.getString("e"));
				mValues[i] = v;
				ret.put(Product.ack(o.getLong("y"), o.getLong("p")));
			}
			c.getContentResolver().bulkInsert(SellDroidContentProvider.SURVEYS.CONTENT_URI, mValues);
		}
		return ret;
	}

	public static JSONArray deleteSurveys(JSONArray surveys, Context c) throws JSONException {
		return Product.delete(surveys, SellDroidContentProvider.SURVEYS.CONTENT_URI, c);
	}
}
