/*
 * Holds one filled survey and moves it between the surveys_fill provider table and JSON. A fill is
 * built either from a customer and a survey (unsaved, sent 0) or from a stored row. The find
 * checks query the table for an earlier fill of the same customer and survey before a new one is
 * made. saveNew assigns the row id, save rewrites the row, and markAsPreSent and markAsSent change
 * only sent. toJsonObject serializes a fill for sending, and bulkUpdate stores fills received
 * back, each as sent.
 */
package com.galberio.venddroid.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.galberio.venddroid.contentprovider.SellDroidContentProvider;
import com.galberio.venddroid.core.managers.InfoManager;
import com.galberio.venddroid.helpers.StringHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A filled survey (surveys_fill table) for one customer. sent is 0 (unsent), 2 (being sent)
 * or 1 (sent). New fills are numbered from info_table.next_surveysfill_num.
 */
public class Surveysfill {

	/**
	 * Null until saveNew assigns a number or a row is read; toJsonObject passes it to
	 * JSONObject.put as an object, so a null drops the "y" key.
	 */
	private Long innerId;
	private int sent;
	private String timestamp;
	private long idcustomer;
	private String surveyxml;
	private long idankiety;
	private String type;
	private String custname;
	private String survname;

	/**
	 * Starts from the survey's current XML; innerId and timestamp stay null until the fill is
	 * saved and read back.
	 */
	public Surveysfill(Customer cust, Survey survey, Context c) {
		idcustomer = cust.getInnerId();
		custname = cust.getShortName();
		idankiety = survey.getInnerId();
		survname = survey.getName();
		type = survey.getType();
		surveyxml = survey.getSurveyxml();
		sent = 0;
	}

	public Surveysfill(Cursor cur) {
		initFromCursor(cur);
	}

	public Surveysfill(Cursor cur, Context c) {
		initFromCursor(cur);
	}

	public Surveysfill(long innerId, Context c) {
		Cursor cur = c.getContentResolver().query(
				Uri.withAppendedPath(SellDroidContentProvider.SURVEYSFILL.CONTENT_URI,
						Long.toString(innerId)), null, null, null, null);
		// Moves to the single row that the id-appended URI selects; an unknown id leaves no row,
		// and reading the columns then fails.
		cur.moveToFirst();
		initFromCursor(cur);
		cur.close();
	}

	/**
	 * Each column is looked up by name, so the cursor must hold all nine columns and sit on a row;
	 * a missing column gives index -1 and its getter fails.
	 */
	private void initFromCursor(Cursor cur) {
		innerId = cur.getLong(cur.getColumnIndex("_id"));
		sent = cur.getInt(cur.getColumnIndex("sent"));
		timestamp = cur.getString(cur.getColumnIndex("timestamp"));
		idcustomer = cur.getLong(cur.getColumnIndex("id_customer"));
		surveyxml = cur.getString(cur.getColumnIndex("survey_xml"));
		idankiety = cur.getLong(cur.getColumnIndex("id_ankiety"));
		type = cur.getString(cur.getColumnIndex("type"));
		custname = cur.getString(cur.getColumnIndex("cust_name"));
		survname = cur.getString(cur.getColumnIndex("surv_name"));
	}

	/**
	 * extra is appended as it stands to the selection and must begin with " AND "; only the
	 * customer and survey ids are bound as arguments.
	 */
	private boolean exists(String extra, Context c) {
		Cursor cur = c.getContentResolver().query(SellDroidContentProvider.SURVEYSFILL.CONTENT_URI,
				new String[] { "_id" }, "id_customer = ? AND id_ankiety = ?" + extra,
				new String[] { Long.toString(idcustomer), Long.toString(idankiety) }, null);
		boolean ret = cur.getCount() > 0;
		cur.close();
		return ret;
	}

	/** False when a one-time survey (type J) was already filled for this customer. */
	public boolean findJ(Context c) {
		// Only type J is limited to one fill per customer; any other type passes without a query.
		return !("J".equals(type) && exists("", c));
	}

	/** False when this survey was already filled for this customer today. */
	public boolean findD(Context c) {
		// Matches timestamps whose text begins with SQLite's current UTC date in YYYYMMDD form, so
		// the check only hits timestamps stored in that digit form.
		return !exists(" AND timestamp LIKE strftime('%Y%m%d', 'now') || '%'", c);
	}

	/** False when a fill of this survey for this customer is stuck half-sent (sent=2). */
	public boolean findZ(Context c) {
		// A fill left at 2 (being sent) blocks a new one until it is marked sent.
		return !exists(" AND sent = 2", c);
	}

	public void setXml(String xml) {
		surveyxml = xml;
	}

	private ContentValues getMyContentValues() {
		ContentValues v = new ContentValues();
		v.put("sent", sent);
		v.put("id_customer", idcustomer);
		v.put("survey_xml", surveyxml);
		v.put("id_ankiety", idankiety);
		v.put("type", type);
		v.put("cust_name", custname);
		v.put("custname_esc", StringHelper.escapePolishLetters(custname));
		v.put("surv_name", survname);
		v.put("survname_esc", StringHelper.escapePolishLetters(survname));
		return v;
	}

	/**
	 * Inserts the fill under the next survey-fill number and advances that number.
	 */
	public void saveNew(Context c) {
		// The number is read first so the row is inserted under it, and it is advanced only after
		// insert returns; if insert throws, the same number is offered again.
		innerId = InfoManager.INSTANCE.getNextSurveysFillNum(c);
		ContentValues v = getMyContentValues();
		v.put("_id", innerId);
		c.getContentResolver().insert(SellDroidContentProvider.SURVEYSFILL.CONTENT_URI, v);
		InfoManager.INSTANCE.incNextSurveysFillNum(c);
	}

	public void save(Context c) {
		// Rewrites every column from getMyContentValues, but not _id or timestamp, matched by
		// innerId, so innerId must already be set.
		c.getContentResolver().update(SellDroidContentProvider.SURVEYSFILL.CONTENT_URI,
				getMyContentValues(), "_id = ?", new String[] { Long.toString(innerId) });
	}

	/**
	 * Updates only the sent column in the row, leaving the XML and names as stored.
	 */
	private void setSent(int nSent, Context c) {
		sent = nSent;
		ContentValues v = new ContentValues();
		v.put("sent", sent);
		c.getContentResolver().update(SellDroidContentProvider.SURVEYSFILL.CONTENT_URI, v,
				"_id = ?", new String[] { Long.toString(innerId) });
	}

	public void markAsPreSent(Context c) {
		setSent(2, c);
	}

	public void markAsSent(Context c) {
		setSent(1, c);
	}

	public boolean isSent() {
		return sent == 1;
	}

	public boolean isPreSent() {
		return sent == 2;
	}

	/**
	 * Only unsent fills (0) can be edited; half-sent (2) and sent (1) are locked.
	 */
	public boolean canBeEdited() {
		return sent == 0;
	}

	public long getIdAnkieta() {
		return idankiety;
	}

	public long getId_customer() {
		return idcustomer;
	}

	public long getCustomerId() {
		return idcustomer;
	}

	public String getCustName() {
		return custname;
	}

	public String getSurveyxml() {
		return surveyxml;
	}

	/**
	 * Keys follow SURVEYSFILL.JSONNames: y _id, a sent, b timestamp, c id_customer, d xml,
	 * e survey, t type, cn/cne customer name (plain/escaped), sn/sne survey name.
	 */
	public JSONObject toJsonObject(Context c) throws JSONException {
		JSONObject ret = new JSONObject();
		ret.put("y", innerId);
		ret.put("a", sent);
		ret.put("b", timestamp);
		ret.put("c", idcustomer);
		ret.put("d", surveyxml);
		ret.put("e", idankiety);
		ret.put("t", type);
		ret.put("cn", custname);
		ret.put("cne", StringHelper.escapePolishLetters(custname));
		ret.put("sn", survname);
		ret.put("sne", StringHelper.escapePolishLetters(survname));
		return ret;
	}

	/**
	 * Stores fills recovered from the server (keys as in toJsonObject) as sent.
	 */
	public static void bulkUpdate(JSONArray fills, Context c) throws JSONException {
		int size = fills.length();
		// An empty array makes no provider call at all.
		if (size > 0) {
			ContentValues[] mValues = new ContentValues[size];
			for (int i = 0; i < size; i++) {
				JSONObject o = fills.getJSONObject(i);
				ContentValues v = new ContentValues();
				v.put("_id", o.getLong("y"));
				// Every recovered fill is stored as sent whatever its own "a" value, so
				// canBeEdited is false for it.
				v.put("sent", 1);
				v.put("timestamp", o.getString("b"));
				v.put("id_customer", o.getLong("c"));
				v.put("survey_xml", o.getString("d"));
				v.put("id_ankiety", o.getLong("e"));
				v.put("cust_name", o.getString("cn"));
				v.put("custname_esc", o.getString("cne"));
				v.put("surv_name", o.getString("sn"));
				v.put("survname_esc", o.getString("sne"));
				mValues[i] = v;
			}
			c.getContentResolver().bulkInsert(SellDroidContentProvider.SURVEYSFILL.CONTENT_URI, mValues);
		}
	}
}
