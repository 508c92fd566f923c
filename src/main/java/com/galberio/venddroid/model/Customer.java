/*
 * Holds one customer record and moves it between three forms: JSON objects with short keys from
 * sync payloads, rows of the customers table behind the content provider, and the fields here.
 * Constructors fill the fields from JSON, from a row looked up by `_id` or by the `id` column, or
 * from a cursor the caller has positioned. getMyContentValues turns the fields back into a row for
 * save, saveNew and bulkUpdate. Money is stored as a long count of hundredths and held as a
 * BigDecimal with two decimals. The debt methods read sums from sub-paths under the customer's
 * URI.
 */
package com.galberio.venddroid.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.galberio.venddroid.contentprovider.SellDroidContentProvider;
import com.galberio.venddroid.core.managers.InfoManager;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Customer {

	private Long innerId;
	private Long idpayer;
	private String defaultdoctype;
	private String defaultpaytype;
	private int defaultdoctermin;
	private int deliverydelay;
	/**
	 * Filled lazily by getCity from the cities table and then kept for the life of the object;
	 * city_name below is instead copied straight from the record.
	 */
	private String cityName;
	private String city_name;
	private String id;
	private String shortname;
	private String name1;
	private String name2;
	private String nip;
	private String postcode;
	private long city;
	private BigDecimal debtlimit;
	private String payerid;
	private String otherinfo;
	private String address;
	private int pricegroup;
	private String email;
	private String phone;
	private String wwwcust;
	private String geocust;
	private int debtdelay;
	private int status;
	private int sent;
	private BigDecimal discount;

	public Customer(JSONObject json) throws JSONException {
		// Every getX call throws JSONException when its key is missing, so a payload must carry
		// all of these keys; the acknowledgement key "p" is not read here.
		this.innerId = json.getLong("y");
		this.id = json.getString("x");
		this.shortname = json.getString("a");
		this.name1 = json.getString("b");
		this.name2 = json.getString("c");
		this.nip = json.getString("d");
		this.postcode = json.getString("e");
		this.city = json.getLong("f");
		this.address = json.getString("g");
		this.pricegroup = json.getInt("h");
		// amounts are transferred as hundredths
		this.debtlimit = new BigDecimal(json.getLong("i")).movePointLeft(2);
		this.debtdelay = json.getInt("j");
		this.payerid = json.getString("k");
		this.idpayer = json.getLong("v");
		this.defaultdoctype = json.getString("l");
		this.defaultpaytype = json.getString("l1");
		this.defaultdoctermin = json.getInt("m");
		this.deliverydelay = json.getInt("n");
		this.otherinfo = json.getString("o");
		this.email = json.getString("r");
		this.phone = json.getString("q");
		// Same hundredths scaling as the debt limit, so 1250 becomes 12.50.
		this.discount = new BigDecimal(json.getLong("s")).movePointLeft(2);
		this.wwwcust = json.getString("t");
		this.geocust = json.getString("u");
		this.city_name = json.getString("z1");
		this.status = json.getInt("z2");
		this.sent = json.getInt("z3");
	}

	public Customer(long id, Context c) {
		ContentResolver mResolver = c.getContentResolver();
		// The row `_id` is appended to the URI, and the single returned row is read; the finally
		// block closes the cursor even if reading a column throws.
		Cursor mCursor = mResolver.query(Uri.withAppendedPath(
				SellDroidContentProvider.CUSTOMERS.CONTENT_URI,
				Long.toString(id)), null, null, null, null);
		try {
			mCursor.moveToFirst();
			initFromCursor(mCursor);
		} finally {
			mCursor.close();
		}
	}

	public Customer(String id, Context c) {
		ContentResolver mResolver = c.getContentResolver();
		// Looks the customer up by the `id` column rather than `_id`; only the first matching row
		// is read.
		Cursor mCursor = mResolver.query(
				SellDroidContentProvider.CUSTOMERS.CONTENT_URI,
				null, "id = ?", new String[] {id}, null);
		try {
			mCursor.moveToFirst();
			initFromCursor(mCursor);
		} finally {
			mCursor.close();
		}
	}

	/**
	 * The caller owns the cursor and must have moved it onto a row; it is read at its current
	 * position and not closed here.
	 */
	public Customer(Cursor c) {
		initFromCursor(c);
	}

	private void initFromCursor(Cursor mCursor) {
		innerId = mCursor.getLong(mCursor
				.getColumnIndex("_id"));
		id = mCursor.getString(mCursor
				.getColumnIndex("id"));
		shortname = mCursor
				.getString(mCursor
						.getColumnIndex("short_name"));
		name1 = mCursor.getString(mCursor
				.getColumnIndex("name1"));
		name2 = mCursor.getString(mCursor
				.getColumnIndex("name2"));
		nip = mCursor.getString(mCursor
				.getColumnIndex("nip"));
		postcode = mCursor.getString(mCursor
				.getColumnIndex("postcode"));
		city = mCursor.getLong(mCursor
				.getColumnIndex("city"));
		address = mCursor
				.getString(mCursor
						.getColumnIndex("address"));
		pricegroup = mCursor
				.getInt(mCursor
						.getColumnIndex("price_group"));
		// Reverses the hundredths storage, so a stored 50000 becomes 500.00.
		debtlimit = new BigDecimal(
				mCursor.getLong(mCursor
						.getColumnIndex("debt_limit")))
				.movePointLeft(2);
		debtdelay = mCursor
				.getInt(mCursor
						.getColumnIndex("debt_delay"));
		payerid = mCursor
				.getString(mCursor
						.getColumnIndex("payer_id"));
		idpayer = mCursor
				.getLong(mCursor
						.getColumnIndex("id_payer"));
		defaultdoctype = mCursor
				.getString(mCursor
						.getColumnIndex("default_doc_type"));
		defaultpaytype = mCursor
				.getString(mCursor
						.getColumnIndex("default_pay_type"));
		defaultdoctermin = mCursor
				.getInt(mCursor
						.getColumnIndex("default_doc_termin"));
		deliverydelay = mCursor
				.getInt(mCursor
						.getColumnIndex("delivery_delay"));
		otherinfo = mCursor
				.getString(mCursor
						.getColumnIndex("other_info"));
		email = mCursor
				.getString(mCursor
						.getColumnIndex("email"));
		phone = mCursor
				.getString(mCursor
						.getColumnIndex("phone"));
		discount = (new BigDecimal(
				mCursor.getLong(mCursor
						.getColumnIndex("discount"))))
				.movePointLeft(2);
		wwwcust = mCursor
				.getString(mCursor
						.getColumnIndex("www_cust"));
		geocust = mCursor
				.getString(mCursor
						.getColumnIndex("geo_cust"));
		city_name = mCursor
				.getString(mCursor
						.getColumnIndex("city_name"));
		status = mCursor
				.getInt(mCursor
						.getColumnIndex("status"));
		sent = 	mCursor
				.getInt(mCursor
						.getColumnIndex("sent"));
	}

	public Customer(Customer c, Cursor cur) {
		if (c == null)
			throw new NullPointerException();
		sent = 0;
	}

	/**
	 * Writes one column straight to the provider by `_id`; the matching field is not updated, so
	 * after setShortName getShortName still returns the old value.
	 */
	private void setString(String name, String value, Context c) {
		ContentValues mval = new ContentValues();
		mval.put(name, value);
		save(mval, c);
	}

	public void save(ContentValues mval, Context c) {
		c.getContentResolver().update(
				SellDroidContentProvider.CUSTOMERS.CONTENT_URI, mval,
				"_id = ?",
				new String[] { Long.toString(innerId) });
	}

	/**
	 * Checks whether a row with this `_id` exists, then updates that row or inserts a new one.
	 * With an `_id` that is not yet present, the full set of values is inserted under that `_id`.
	 */
	public void save(Context c) {
		ContentResolver mResolver = c.getContentResolver();
		Cursor cur = mResolver
				.query(SellDroidContentProvider.CUSTOMERS.CONTENT_URI,
						new String[] { "_id" },
						"_id = ?",
						new String[] { Long.toString(innerId) }, null);
		boolean isInBase = (cur.getCount() > 0);
		cur.close();
		if (isInBase) {
			update(mResolver);
		} else {
			create(mResolver);
		}
	}

	private void update(ContentResolver mResolver) {
		ContentValues mValues = getMyContentValues();

		mResolver.update(SellDroidContentProvider.CUSTOMERS.CONTENT_URI,
				mValues, "_id = ?",
				new String[] { Long.toString(innerId) });
	}

	/**
	 * Gives the record a fresh `_id` from the counter in InfoManager and a placeholder code and
	 * short name. With a counter of 57 the row gets `_id` 57 and id "!!57". The counter is
	 * advanced only after the insert call returns, so an exception from insert leaves it
	 * unchanged.
	 */
	public void saveNew(Context c) {
		ContentValues mValues;
		ContentResolver mResolver;

		mValues = getMyContentValues();
		mResolver = c.getContentResolver();
		innerId = InfoManager.INSTANCE.getNextCustomerNum(c);
		mValues.put("_id", innerId);
		mValues.put("id", "!!"+innerId.toString());
		mValues.put("short_name", ".....NOWY");
		mResolver.insert(SellDroidContentProvider.CUSTOMERS.CONTENT_URI,
				mValues);
		InfoManager.INSTANCE.incNextCustomerNum(c);
	}

	/**
	 * Writes only identity, names, address, contact, payer, city name, status and sent; price
	 * group, debt, discount and document defaults are not included. Throws IllegalStateException
	 * when the code `id` is null.
	 */
	public JSONObject toJsonObject(Context c) throws JSONException {
		if (id == null)
			throw new IllegalStateException();
		JSONObject ret = new JSONObject();
		ret.put("y", innerId);
		ret.put("x", id);
		ret.put("a", shortname);
		ret.put("b", name1);
		ret.put("c", name2);
		ret.put("d", nip);
		ret.put("e", postcode);
		ret.put("f", city);
		ret.put("g", address);
		ret.put("k", payerid);
		ret.put("v", idpayer);
		ret.put("o", otherinfo);
		ret.put("r", email);
		ret.put("q", phone);
		ret.put("z1", city_name);
		ret.put("z2", status);
		ret.put("z3", sent);

		return ret;
	}

	/**
	 * Sets both the sent and status columns of the row to 1, but only the in-memory sent field;
	 * the status field keeps its old value.
	 */
	public void markAsSent(Context c) {
		sent = 1;
		ContentValues values = new ContentValues();
		values.put("sent", sent);
		values.put("status", sent);
		c.getContentResolver().update(
				SellDroidContentProvider.CUSTOMERS.CONTENT_URI,
				values,
				"_id=?",
				new String[] { Long.toString(innerId) });
	}


	/**
	 * Marks the row with sent = 2 and leaves the status column unchanged.
	 */
	public void markAsPreSent(Context c) {
		sent = 2;
		ContentValues values = new ContentValues();
		values.put("sent", sent);
		c.getContentResolver().update(
				SellDroidContentProvider.CUSTOMERS.CONTENT_URI,
				values,
				"_id=?",
				new String[] { Long.toString(innerId) });
	}

	private void create(ContentResolver mResolver) {
		ContentValues mValues;
		mValues = getMyContentValues();
		mResolver.insert(SellDroidContentProvider.CUSTOMERS.CONTENT_URI,
				mValues);
	}

	/**
	 * Converts money back to hundredths: 1234.56 becomes 123456. longValue drops any further
	 * digits, so 1.239 becomes 123.
	 */
	ContentValues getMyContentValues() {
		ContentValues ret = new ContentValues();
		ret.put("_id", innerId);
		ret.put("id", id);
		ret.put("short_name", shortname);
		ret.put("name1", name1);
		ret.put("name2", name2);
		ret.put("nip", nip);
		ret.put("postcode", postcode);
		ret.put("city", city);
		ret.put("address", address);
		ret.put("price_group", pricegroup);
		ret.put("debt_limit", debtlimit
				.movePointRight(2).longValue());
		ret.put("debt_delay", debtdelay);
		ret.put("payer_id", payerid);
		ret.put("id_payer", idpayer);
		ret.put("default_doc_type",
				defaultdoctype);
		ret.put("default_pay_type",
				defaultpaytype);
		ret.put("default_doc_termin",
				defaultdoctermin);
		ret.put("delivery_delay",
				deliverydelay);
		ret.put("other_info", otherinfo);
		ret.put("email", email);
		ret.put("phone", phone);
		ret.put("discount", discount
				.movePointRight(2).longValue());
		ret.put("www_cust", wwwcust);
		ret.put("geo_cust", geocust);
		ret.put("city_name", city_name);
		ret.put("status", status);
		ret.put("sent", sent);
		return ret;
	}

	public String getId() {
		return id;
	}

	public String getShortName() {
		return shortname;
	}

	/**
	 * Returns the blocking marker only when the default pay type is exactly "B", otherwise an
	 * empty string, never null.
	 */
	public String getAtt() {
		String att = "";
		if ("B".equals(defaultpaytype)) {
			att = "!!!BLOKADA!!!";
		}
		return att;
	}

	public void setShortName(String ShortName, Context c) {
		setString("short_name", ShortName, c);
	}

	public String getPostcode() {
		return postcode;
	}

	/**
	 * Queries the cities table only on the first call; a missing city row caches an empty string,
	 * so later calls return "" without querying again.
	 */
	public String getCity(Context c) {
		if (cityName == null) {
			Cursor cur = c.getContentResolver().query(
					SellDroidContentProvider.SimpleTables.CITIES.getUri(), new String[] { "name" },
					"_id=?", new String[] { Long.toString(city) }, null);
			cur.moveToFirst();
			if (cur.isAfterLast())
				{cityName = "";}
			else {
				cityName = cur.getString(cur.getColumnIndex("name"));}
			cur.close();
		}
		return cityName;
	}

	public String getCityName() {
		return city_name;
	}
	
	public String getAddress() {
		return address;
	}

	public BigDecimal getDebtlimit() {
		return debtlimit;
	}

	public String getNip() {
		return nip;
	}

	public int getPriceGroup() {
		return pricegroup;
	}

	public String getDefaultDocType() {
		return defaultdoctype;
	}

	public String getDefaultPayType() {
		return defaultpaytype;
	}

	public int getDefaultDocTermin() {
		return defaultdoctermin;
	}

	public int getStatus() {
		return status;
	}

	public int getSent() {
		return sent;
	}
	
	/**
	 * The stored int is widened to long.
	 */
	public long getDeliveryDelay() {
		return deliverydelay;
	}

	public String getName1() {
		return name1;
	}

	public String getName2() {
		return name2;
	}

	/**
	 * Parses each JSON customer first and then sends all rows in a single bulkInsert, so a parse
	 * error throws before anything is written. Each acknowledgement pairs the record's `_id` under
	 * "x" with the "p" value copied from the input item. Empty input writes nothing and returns an
	 * empty array.
	 */
	public static JSONArray bulkUpdate(JSONArray customers, Context c)
			throws JSONException {
		int size = customers.length();
		JSONArray ret = new JSONArray();
		if (size > 0) {
			ContentValues[] mValues = new ContentValues[size];
			for (int i = 0; i < size; i++) {
				JSONObject acc = new JSONObject();
				JSONObject jCust = customers.getJSONObject(i);
				Customer mCust = new Customer(jCust);
				mValues[i] = mCust.getMyContentValues();
				acc.put("x", mCust.innerId);
				acc.put("p", jCust.getLong("p"));
				ret.put(acc);
			}
			c.getContentResolver().bulkInsert(
					SellDroidContentProvider.CUSTOMERS.CONTENT_URI, mValues);
		}
		return ret;
	}

	/**
	 * Builds one IN clause from the "y" values; for inputs 3, 7 and 9 the selection is "_id
	 * IN(3,7,9)". Since getLong yields numbers, only digits reach the clause. Each acknowledgement
	 * uses "p" = 0. Empty input deletes nothing and returns an empty array.
	 */
	public static JSONArray deleteCustomers(JSONArray customers, Context c)
			throws JSONException {
		int size = customers.length();
		JSONArray ret = new JSONArray();
		if (size > 0) {
			StringBuilder mBuilder = new StringBuilder();
			mBuilder.append("_id IN(");
			for (int i = 0; i < size; i++) {
				JSONObject acc = new JSONObject();
				JSONObject jCust = customers.getJSONObject(i);
				if (i > 0) {
					mBuilder.append(",");
				}
				mBuilder.append(jCust.getLong("y"));
				acc.put("x", jCust.getLong("y"));
				acc.put("p", 0);
				ret.put(acc);
			}
			mBuilder.append(")");
			c.getContentResolver().delete(
					SellDroidContentProvider.CUSTOMERS.CONTENT_URI,
					mBuilder.toString(), null);
		}
		return ret;
	}

	public Long getInnerId() {
		return innerId;
	}

	public String getDefaultPayerId() {
		return payerid;
	}
	
	public Long getDefaultIdPayer() {
		return idpayer;
	}

	/**
	 * Subtracts the "p" sum from the overall vindication sum, both read as hundredths from the
	 * first column of the first row. For 150000 and 20000 the result is 1500.00 - 200.00 =
	 * 1300.00.
	 */
	public BigDecimal getNotPayed(Context c) {
		Cursor cur = c.getContentResolver().query(
				Uri.withAppendedPath(
						SellDroidContentProvider.CUSTOMERS.CONTENT_URI,
						Long.toString(innerId) + "/vindication/sum"), null,
				null, null, null);
		cur.moveToFirst();
		BigDecimal not_payed = (new BigDecimal(cur.getLong(0))).movePointLeft(2);
		cur.close();
		
		cur = c.getContentResolver().query(
				Uri.withAppendedPath(
						SellDroidContentProvider.CUSTOMERS.CONTENT_URI,
						Long.toString(innerId) + "/vindication/sum/p"), null,
				null, null, null);
		
		cur.moveToFirst();
		not_payed = not_payed.subtract((new BigDecimal(cur.getLong(0))).movePointLeft(2));
		Log.e("customer.debug", Long.toString(cur.getLong(0)));
		cur.close();
		
		return not_payed;
	}

	/**
	 * Same subtraction as getNotPayed but over the timed_out sums. A null `_id` raises
	 * AssertionError before any query.
	 */
	public BigDecimal getOutDated(Context c) {
		if (innerId == null) {
			throw new AssertionError();
		}
		Cursor cur = c.getContentResolver().query(
				Uri.withAppendedPath(
						SellDroidContentProvider.CUSTOMERS.CONTENT_URI,
						Long.toString(innerId) + "/vindication/sum/timed_out"), null,
				null, null, null);
		cur.moveToFirst();
		BigDecimal outdated = (new BigDecimal(cur.getLong(0))).movePointLeft(2);
		cur.close();
		
		cur = c.getContentResolver().query(
				Uri.withAppendedPath(
						SellDroidContentProvider.CUSTOMERS.CONTENT_URI,
						Long.toString(innerId) + "/vindication/sum/timed_out/p"), null,
				null, null, null);
		cur.moveToFirst();
		 
		outdated = outdated.subtract((new BigDecimal(cur.getLong(0))).movePointLeft(2));
		cur.close();
		
		return outdated;
	}

	/**
	 * Returns the "p" sum alone, which getNotPayed subtracts from the total.
	 */
	public BigDecimal getPayedToday(Context c) {
		Cursor cur = c.getContentResolver().query(
				Uri.withAppendedPath(
						SellDroidContentProvider.CUSTOMERS.CONTENT_URI,
						Long.toString(innerId) + "/vindication/sum/p"), null,
				null, null, null);
		cur.moveToFirst();
		BigDecimal payed_today = (new BigDecimal(cur.getLong(0))).movePointLeft(2);
		Log.e("customer.debug", Long.toString(cur.getLong(0)));
		cur.close();
		return payed_today;
	}

	/**
	 * Reads the separate "pn" sum with the same hundredths scaling.
	 */
	public BigDecimal getPayedNow(Context c) {
		Cursor cur = c.getContentResolver().query(
				Uri.withAppendedPath(
						SellDroidContentProvider.CUSTOMERS.CONTENT_URI,
						Long.toString(innerId) + "/vindication/sum/pn"), null,
				null, null, null);
		cur.moveToFirst();
		BigDecimal payed_now = (new BigDecimal(cur.getLong(0))).movePointLeft(2);
		Log.e("customer.debug", Long.toString(cur.getLong(0)));
		cur.close();
		return payed_now;
	}

	/**
	 * Index nr is zero based. For "123,456" the list is "123" and "456", so nr 1 gives "456".
	 * Parts other than the first are not trimmed, so "123, 456" gives " 456". An empty or blank
	 * phone leaves one empty entry, so even nr 0 returns null.
	 */
	public String getPhone(int nr) {
		String tmp = phone.trim();
		ArrayList <String> phones = new ArrayList <String>();
		// phone numbers are stored comma separated
		while (-1 < tmp.indexOf(","))
			{
			phones.add(tmp.substring(0, tmp.indexOf(",")));
			tmp = tmp.substring(tmp.indexOf(",")+1);
			}
		phones.add(tmp);
		if (nr >= phones.size()) {
			return null;
		}
		if (phones.get(phones.size() - 1).length() == 0) {
			return null;
		} else {
			return phones.get(nr);
		}
	}

	public String getPhone() {
		return phone;
	}

	/**
	 * Treats a blank email as absent: returns null for whitespace only, otherwise the trimmed
	 * text.
	 */
	public String getEmail() {
		if (email.trim().length() == 0)
			{return null;}
		else
			{return email.trim();}
	}

	public BigDecimal getDiscount() {
		return discount;
	}

	public String getOtherInfo() {
		return otherinfo;
	}

	/**
	 * Same blank-to-null rule as getEmail.
	 */
	public String getWwwCust() {
		if (wwwcust.trim().length() == 0)
			{return null;}
		else
			{return wwwcust.trim();}
	}

	/**
	 * Same blank-to-null rule as getEmail.
	 */
	public String getgeoCust() {
		if (geocust.trim().length() == 0)
			{return null;}
		else
			{return geocust.trim();}
	}

}
