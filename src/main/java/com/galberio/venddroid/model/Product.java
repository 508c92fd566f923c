/*
 * Loads one product row from the provider into fields, serves it through getters, and applies
 * server batches to the products and state tables. A Product is built by local _id, or by external
 * id through productExists, which maps it to the _id first. initFromCursor then turns the stored
 * hundredths into BigDecimal values. The bulk and delete methods each return one JSON
 * acknowledgement per row, built by ack, and Adnews reuses delete and ack. setEan is the one
 * setter that writes back to the provider, addressed by innerId.
 */
package com.galberio.venddroid.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.galberio.venddroid.contentprovider.SellDroidContentProvider;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product with its state row. Prices, VAT and the box count are stored in hundredths, the
 * state in thousandths; the exchange format carries them in the same units.
 */
public class Product {

	/**
	 * Local _id of the row; setEan uses it to address its update.
	 */
	private Long innerId;
	private String id;
	private String name;
	private String description;
	private String ean;
	private String unit;
	private String unitbox;
	private String classification;
	private long group1;
	private long group2;
	private long group3;
	/**
	 * Each of these four is read from hundredths, so it carries two decimals.
	 */
	private BigDecimal countinbox;
	private BigDecimal vat;
	private BigDecimal buyprice;
	private BigDecimal minsellprice;

	/**
	 * Looks the product up by local _id.
	 */
	public Product(long innerId, Context c) {
		// The row is addressed by appending the _id to the products URI, and all columns are read
		// so that initFromCursor can look each one up by name.
		Cursor cur = c.getContentResolver().query(
				Uri.withAppendedPath(SellDroidContentProvider.PRODUCTS.CONTENT_URI,
						Long.toString(innerId)), null, null, null, null);
		// Expects the row to exist: the cursor is read at its first row without checking the
		// result of moveToFirst.
		cur.moveToFirst();
		initFromCursor(cur);
		cur.close();
	}

	/**
	 * Looks the product up by its external id.
	 */
	public Product(String id, Context c) {
		// productExists yields -1 for an unknown external id, and that value is passed on as the
		// local _id.
		this(productExists(id, c), c);
	}

	private void initFromCursor(Cursor cur) {
		innerId = cur.getLong(cur.getColumnIndex("_id"));
		id = cur.getString(cur.getColumnIndex("id"));
		name = cur.getString(cur.getColumnIndex("name"));
		description = cur.getString(cur.getColumnIndex("description"));
		ean = cur.getString(cur.getColumnIndex("ean"));
		unit = cur.getString(cur.getColumnIndex("unit"));
		unitbox = cur.getString(cur.getColumnIndex("unit_box"));
		classification = cur.getString(cur.getColumnIndex("classification"));
		group1 = cur.getLong(cur.getColumnIndex("group1"));
		group2 = cur.getLong(cur.getColumnIndex("group2"));
		group3 = cur.getLong(cur.getColumnIndex("group3"));
		// Turns hundredths into a two-decimal value: a stored 2350 becomes 23.50, because
		// movePointLeft(2) on a scale-0 value gives scale 2.
		countinbox = new BigDecimal(cur.getLong(cur.getColumnIndex("count_in_box"))).movePointLeft(2);
		vat = new BigDecimal(cur.getLong(cur.getColumnIndex("vat"))).movePointLeft(2);
		buyprice = new BigDecimal(cur.getLong(cur.getColumnIndex("buy_price"))).movePointLeft(2);
		minsellprice = new BigDecimal(cur.getLong(cur.getColumnIndex("min_sell_price"))).movePointLeft(2);
	}

	/**
	 * The local _id of the product with this external id, or -1 when there is none.
	 */
	public static long productExists(String id, Context c) {
		// Matches on the external id and reads only the local _id.
		Cursor cur = c.getContentResolver().query(
				SellDroidContentProvider.PRODUCTS.CONTENT_URI, new String[] { "products._id" },
				"products.id = ?", new String[] { id }, null);
		long ret = -1;
		// With several matches the first row returned wins; with none, ret stays -1.
		if (cur.moveToFirst())
			ret = cur.getLong(0);
		cur.close();
		return ret;
	}

	public Long getInnerId() {
		return innerId;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getEan() {
		return ean;
	}

	public String getUnit() {
		return unit;
	}

	public String getUnitBox() {
		return unitbox;
	}

	public String getClassification() {
		return classification;
	}

	public long getGroup1Id() {
		return group1;
	}

	public BigDecimal getCountInBox() {
		return countinbox;
	}

	public BigDecimal getVat() {
		return vat;
	}

	public BigDecimal getBuyPrice() {
		return buyprice;
	}

	public BigDecimal getMinSellPrice() {
		return minsellprice;
	}

	public String getGroup1(Context c) {
		return groupName(SellDroidContentProvider.SimpleTables.GROUP1, group1, c);
	}

	public String getGroup2(Context c) {
		return groupName(SellDroidContentProvider.SimpleTables.GROUP2, group2, c);
	}

	public String getGroup3(Context c) {
		return groupName(SellDroidContentProvider.SimpleTables.GROUP3, group3, c);
	}

	/**
	 * The group's name, or an empty string when the group is not in the table.
	 */
	private static String groupName(SellDroidContentProvider.SimpleTables t, long groupId, Context c) {
		// A group id with no row, such as 0, gives the empty string.
		Cursor cur = c.getContentResolver().query(t.getUri(), new String[] { "name" },
				"_id = ?", new String[] { Long.toString(groupId) }, null);
		String ret = "";
		if (cur.moveToFirst())
			ret = cur.getString(0);
		cur.close();
		return ret;
	}

	public void setEan(Context c, String nEan) {
		// The field changes before the update, so this object shows the new EAN even when the
		// provider updates no row.
		ean = nEan;
		ContentValues values = new ContentValues();
		values.put("ean", nEan);
		c.getContentResolver().update(
				Uri.withAppendedPath(SellDroidContentProvider.PRODUCTS.CONTENT_URI,
						Long.toString(innerId)), values, null, null);
	}

	/**
	 * Stores the rows in one bulkInsert and returns one acknowledgement per row: the local id as
	 * "x" and the row's version as "p".
	 */
	public static JSONArray bulkUpdateProducts(JSONArray products, Context c) throws JSONException {
		int size = products.length();
		JSONArray ret = new JSONArray();
		if (size > 0) {
			ContentValues[] mValues = new ContentValues[size];
			for (int i = 0; i < size; i++) {
				JSONObject o = products.getJSONObject(i);
				ContentValues v = new ContentValues();
				// "y" is the local _id the row is stored under and "x" the external id; the other
				// letters map to columns exactly as written here.
				v.put("_id", o.getLong("y"));
				v.put("id", o.getString("x"));
				v.put("name", o.getString("a"));
				v.put("description", o.getString("b"));
				v.put("ean", o.getString("c"));
				v.put("ean_box", o.getString("d"));
				v.put("unit", o.getString("e"));
				v.put("unit_box", o.getString("f"));
				v.put("classification", o.getString("g"));
				v.put("count_in_box", o.getLong("h"));
				v.put("vat", o.getLong("i"));
				v.put("group1", o.getString("o"));
				v.put("group2", o.getString("p"));
				v.put("group3", o.getString("r"));
				v.put("www_prod", o.getString("u"));
				mValues[i] = v;
				// Here the version comes from "z", while Adnews takes it from "p"; in both cases
				// the acknowledgement names it "p".
				ret.put(ack(o.getLong("y"), o.getLong("z")));
			}
			c.getContentResolver().bulkInsert(SellDroidContentProvider.PRODUCTS.CONTENT_URI, mValues);
		}
		return ret;
	}

	public static JSONArray bulkUpdateState(JSONArray state, Context c) throws JSONException {
		int size = state.length();
		JSONArray ret = new JSONArray();
		if (size > 0) {
			ContentValues[] mValues = new ContentValues[size];
			for (int i = 0; i < size; i++) {
				JSONObject o = state.getJSONObject(i);
				ContentValues v = new ContentValues();
				// A state row is stored under the same local _id "y" as its product. Prices stay
				// in the hundredths and the state in the thousandths they arrive in.
				v.put("_id", o.getLong("y"));
				v.put("buy_price", o.getLong("j"));
				v.put("min_sell_price", o.getLong("k"));
				v.put("price1", o.getLong("l"));
				v.put("price2", o.getLong("m"));
				v.put("price3", o.getLong("n"));
				v.put("state", o.getLong("s"));
				v.put("magasine_id", o.getLong("t"));
				v.put("discount_blocked", o.getLong("u"));
				mValues[i] = v;
				ret.put(ack(o.getLong("y"), o.getLong("z")));
			}
			c.getContentResolver().bulkInsert(SellDroidContentProvider.STATE_T.CONTENT_URI, mValues);
		}
		return ret;
	}

	public static JSONArray deleteProducts(JSONArray products, Context c) throws JSONException {
		return delete(products, SellDroidContentProvider.PRODUCTS.CONTENT_URI, c);
	}

	public static JSONArray deleteState(JSONArray state, Context c) throws JSONException {
		return delete(state, SellDroidContentProvider.STATE_T.CONTENT_URI, c);
	}

	/**
	 * Deletes the rows whose _id is a row's "y"; each acknowledgement carries "p" 0.
	 */
	static JSONArray delete(JSONArray rows, Uri uri, Context c) throws JSONException {
		JSONArray ret = new JSONArray();
		for (int i = 0; i < rows.length(); i++) {
			long y = rows.getJSONObject(i).getLong("y");
			// Issues one delete per row, and each row gets an acknowledgement whether or not a row
			// was removed.
			c.getContentResolver().delete(uri, "_id = ?", new String[] { Long.toString(y) });
			ret.put(ack(y, 0));
		}
		return ret;
	}

	/**
	 * "x" carries the local _id and "p" the version, which is 0 for deletions.
	 */
	static JSONObject ack(long x, long p) throws JSONException {
		JSONObject acc = new JSONObject();
		acc.put("x", x);
		acc.put("p", p);
		return acc;
	}
}
