package com.galberio.venddroid.core.managers;

import android.content.ContentValues;
import android.content.Context;

import com.galberio.venddroid.contentprovider.SellDroidContentProvider.INVOICE_T;

/**
 * Document settings, kept in the single row of the invoice table: the header lines printed on
 * documents and the last number given for each document type (FK invoice, PA receipt, DD, WZ,
 * KP and KW cash documents). NULL columns read as "" and 0.
 */
public enum InvoiceManager {
	INSTANCE;

	private String getString(String column, Context c) {
		return SingleRow.getString(INVOICE_T.CONTENT_URI, column, c);
	}

	private long getLong(String column, Context c) {
		return SingleRow.getLong(INVOICE_T.CONTENT_URI, column, c);
	}

	/**
	 * Advances the counter of one document type by one.
	 */
	private void inc(String column, Context c) {
		ContentValues values = new ContentValues();
		values.put(column, getLong(column, c) + 1);
		c.getContentResolver().update(INVOICE_T.CONTENT_URI, values, null, null);
	}

	public String getNaglowek1(Context c) {
		return getString(INVOICE_T.NAGLOWEK1, c);
	}

	public String getNaglowek2(Context c) {
		return getString(INVOICE_T.NAGLOWEK2, c);
	}

	public String getNaglowek3(Context c) {
		return getString(INVOICE_T.NAGLOWEK3, c);
	}

	public String getNaglowek4(Context c) {
		return getString(INVOICE_T.NAGLOWEK4, c);
	}

	public String getNaglowek5(Context c) {
		return getString(INVOICE_T.NAGLOWEK5, c);
	}

	public long getFK(Context c) {
		return getLong(INVOICE_T.NR_FK, c);
	}

	public String getFKs(Context c) {
		return String.valueOf(getFK(c));
	}

	public void incFK(Context c) {
		inc(INVOICE_T.NR_FK, c);
	}

	public long getPA(Context c) {
		return getLong(INVOICE_T.NR_PA, c);
	}

	public String getPAs(Context c) {
		return String.valueOf(getPA(c));
	}

	public void incPA(Context c) {
		inc(INVOICE_T.NR_PA, c);
	}

	public long getDD(Context c) {
		return getLong(INVOICE_T.NR_DD, c);
	}

	public String getDDs(Context c) {
		return String.valueOf(getDD(c));
	}

	public void incDD(Context c) {
		inc(INVOICE_T.NR_DD, c);
	}

	public long getWZ(Context c) {
		return getLong(INVOICE_T.NR_WZ, c);
	}

	public String getWZs(Context c) {
		return String.valueOf(getWZ(c));
	}

	public void incWZ(Context c) {
		inc(INVOICE_T.NR_WZ, c);
	}

	public long getKP(Context c) {
		return getLong(INVOICE_T.NR_KP, c);
	}

	public String getKPs(Context c) {
		return String.valueOf(getKP(c));
	}

	public void incKP(Context c) {
		inc(INVOICE_T.NR_KP, c);
	}

	public long getKW(Context c) {
		return getLong(INVOICE_T.NR_KW, c);
	}

	public String getKWs(Context c) {
		return String.valueOf(getKW(c));
	}

	public void incKW(Context c) {
		inc(INVOICE_T.NR_KW, c);
	}

}
