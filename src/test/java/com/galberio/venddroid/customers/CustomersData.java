package com.galberio.venddroid.customers;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galberio.venddroid.contentprovider.SellDroidContentProvider.CUSTOMERS;
import com.galberio.venddroid.contentprovider.SellDroidContentProvider.SimpleTables;
import com.galberio.venddroid.contentprovider.SellDroidContentProvider.VINDICATION;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Test data as a sync leaves it (through the provider's bulk inserts, as the update service does),
 * and small readers of what a list screen shows.
 */
final class CustomersData {

	static final long DAY = 86400L;

	private CustomersData() {
	}

	static ContentResolver resolver() {
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	/** Cities 1 Kraków, 2 Warszawa; customers 1 ALFA (Kraków), 2 BETA (Warszawa), 3 GAMMA (Kraków, geo). */
	static void seedCustomers() {
		resolver().bulkInsert(SimpleTables.CITIES.getUri(), new ContentValues[] { city(1, "Kraków"), city(2, "Warszawa") });
		resolver().bulkInsert(CUSTOMERS.CONTENT_URI, new ContentValues[] {
				customer(1, "K011", "ALFA", 1, "Długa 1", "111-11-11-111", ""),
				customer(2, "K012", "BETA", 2, "Krótka 2", "333-33-33-333", ""),
				customer(3, "K013", "GAMMA", 1, "Polna 3", "222-22-22-222", "19.94,50.06") });
	}

	/**
	 * Two debts of ALFA (1): FV/1 150.00 of 200.00 not paid, due 10 days ago; FV/2 50.00, due in 5 days.
	 */
	static void seedDebts() {
		long now = System.currentTimeMillis() / 1000;
		resolver().bulkInsert(VINDICATION.CONTENT_URI, new ContentValues[] {
				debt(501, 1, "FV/1", 20000, 15000, now - 40 * DAY, now - 10 * DAY),
				debt(502, 1, "FV/2", 5000, 5000, now - 2 * DAY, now + 5 * DAY) });
	}

	static ContentValues city(long id, String name) {
		ContentValues v = new ContentValues();
		v.put("_id", id);
		v.put("name", name);
		return v;
	}

	static ContentValues customer(long id, String extId, String shortName, long city, String address, String nip, String geo) {
		ContentValues v = new ContentValues();
		v.put("_id", id);
		v.put("id", extId);
		v.put("short_name", shortName);
		v.put("name1", shortName + " Sp. z o.o.");
		v.put("name2", "");
		v.put("nip", nip);
		v.put("postcode", "30-001");
		v.put("city", city);
		v.put("address", address);
		v.put("price_group", 1);
		v.put("debt_limit", 100000L);
		v.put("debt_delay", 14);
		v.put("payer_id", extId);
		v.put("id_payer", (int) id);
		v.put("default_doc_type", "FA");
		v.put("default_pay_type", "G");
		v.put("default_doc_termin", 14);
		v.put("delivery_delay", 1);
		v.put("other_info", "");
		v.put("email", "");
		v.put("phone", "");
		v.put("discount", 250L);
		v.put("www_cust", "");
		v.put("geo_cust", geo);
		v.put("city_name", "");
		v.put("status", 0);
		v.put("sent", 1);
		return v;
	}

	static ContentValues debt(long id, long customer, String num, long value, long notPayed, long date, long due) {
		ContentValues v = new ContentValues();
		v.put("_id", id);
		v.put("id_customer", customer);
		v.put("id_payer", customer);
		v.put("doc_num", num);
		v.put("doc_value", value);
		v.put("doc_not_payed", notPayed);
		v.put("doc_date", date);
		v.put("doc_date_p", due);
		v.put("vindication_id", id + 9000);
		return v;
	}

	/** The text of view id in every row of the activity's list, in list order. */
	static List<String> column(Activity a, int id) {
		ListView list = a.findViewById(android.R.id.list);
		ListAdapter ad = list.getAdapter();
		List<String> ret = new ArrayList<String>();
		for (int i = 0; i < ad.getCount(); i++) {
			View row = ad.getView(i, null, list);
			ret.add(((TextView) row.findViewById(id)).getText().toString());
		}
		return ret;
	}

	/** Taps row i of the activity's list. */
	static void tapRow(Activity a, int i) {
		ListView list = a.findViewById(android.R.id.list);
		ListAdapter ad = list.getAdapter();
		list.performItemClick(ad.getView(i, null, list), i, ad.getItemId(i));
	}

	/** One column of one row of a table, read straight from the database. */
	static String value(android.net.Uri uri, String column, String where, String... args) {
		Cursor c = resolver().query(uri, new String[] { column }, where, args, null);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}
}
