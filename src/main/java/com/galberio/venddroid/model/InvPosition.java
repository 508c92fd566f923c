/*
 * Loads invoice line rows from a JSON array into the INVPOSITIONS content URI with one bulkInsert
 * per call. Key x fills _id, so row ids come from the payload rather than from the table.
 * Quantity, price, discount, real price, real cost and vat are passed through as strings.
 */
package com.galberio.venddroid.model;

import android.content.ContentValues;
import android.content.Context;

import com.galberio.venddroid.contentprovider.SellDroidContentProvider;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvPosition {
	private BigDecimal quantity;
	private BigDecimal costreal;
	private BigDecimal priceReal;
	private InvPosition(){}


	/**
	 * Every listed key is required; a missing one throws JSONException and aborts the batch before
	 * the insert.
	 */
	private static ContentValues jsonToContentValues(JSONObject o) throws JSONException{
		ContentValues mValues = new ContentValues();
		mValues.put("_id", o.getLong("x"));
		mValues.put("inv_id", o.getLong("a"));
		mValues.put("id_customer", o.getLong("k"));
		mValues.put("inv_date", o.getString("l"));
		mValues.put("inv_no",o.getString("m"));
		mValues.put("id_product", o.getLong("b"));
		mValues.put("product_id", o.getString("c"));
		mValues.put("quantity", o.getString("d"));
		mValues.put("price",o.getString("e"));
		mValues.put("discount",o.getString("f"));
		mValues.put("price_real",o.getString("g"));
		mValues.put("cost_real",o.getString("h"));
		mValues.put("vat",o.getString("i"));
		mValues.put("product_name",o.getString("j"));

		return mValues;
	}

	/**
	 * An empty array skips the provider call entirely.
	 */
	public static void bulkUpdate(JSONArray positions,Context c) throws JSONException {
		int length = positions.length();
		if (length > 0) {
			ContentValues[] mValues = new ContentValues[length];
			for (int i = 0; i < length; i++) {
				mValues[i] = jsonToContentValues(positions.getJSONObject(i));
			}
			c.getContentResolver().bulkInsert(SellDroidContentProvider.INVPOSITIONS.CONTENT_URI, mValues);
		}
	}

	public BigDecimal getQuantity() {
		return quantity;
	}
	public BigDecimal getCostWithTax() {
		return costreal;
	}

	public BigDecimal getPriceReal() {
		return priceReal;
	}
}
