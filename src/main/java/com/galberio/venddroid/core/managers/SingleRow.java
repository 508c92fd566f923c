package com.galberio.venddroid.core.managers;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Reads one column of a single-row table (preferences, permissions, info_table, invoice) through
 * the content provider; NULL reads as "" or 0.
 */
final class SingleRow {

	private SingleRow() {
	}

	static String getString(Uri uri, String column, Context c) {
		Cursor cur = c.getContentResolver().query(uri, new String[] { column }, null, null, null);
		String ret = "";
		if (cur.moveToFirst() && !cur.isNull(0)) {
			ret = cur.getString(0);
		}
		cur.close();
		return ret;
	}

	static long getLong(Uri uri, String column, Context c) {
		Cursor cur = c.getContentResolver().query(uri, new String[] { column }, null, null, null);
		long ret = 0;
		if (cur.moveToFirst()) {
			ret = cur.getLong(0);
		}
		cur.close();
		return ret;
	}
}
