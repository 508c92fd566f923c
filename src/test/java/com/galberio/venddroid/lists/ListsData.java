/*
 * A fixture shared by the list tests. seed writes, through the content provider, the data the
 * class comment describes, and the other static methods read rows back, open screens from the
 * reports menu, read and tap list rows, drive context menus and wait on the main looper and
 * progress dialogs. Amounts are ints in hundredths (10.00 is 1000), quantities in thousandths (4
 * is 4000), and product VAT in hundredths of a percent (23% is 2300) but position VAT in
 * thousandths (23000). Dates are int epoch seconds built from today and DAY.
 */
package com.galberio.venddroid.lists;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galberio.venddroid.activity.ChooseReportActivity;
import com.galberio.venddroid.contentprovider.SellDroidContentProvider;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static com.galberio.venddroid.AppHarness.values;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Data as a sync and earlier work leave it: customers ALFA (11) and BETA (12), products P1 (23%) and
 * P2 (8%), order 201 of ALFA (WZ, cash, unsent, today 10:00: 4 x P1 at 10.00 = 49.20 gross, 2 x P2 at
 * 5.00 = 10.80), order 202 of BETA (FA, transfer, sent, 3 days ago: 1 x P1 = 12.30), ALFA's debt FV/1
 * and an unsent KP 301 of 50.00 paid on it today. The user is a van seller.
 */
final class ListsData {

	/**
	 * Seconds in one day (24 x 3600); rows are dated n days back as today(10) - n * DAY.
	 */
	static final long DAY = 86400L;

	private ListsData() {
	}

	static ContentResolver cr() {
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	/** Today at the given hour, in seconds. */
	static long today(int hour) {
		// Uses the default time zone; minutes and seconds are zeroed, and the leftover
		// milliseconds are dropped by the integer division below.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		return c.getTimeInMillis() / 1000;
	}

	static void seed() {
		// One city, _id 1, which every seeded customer points to in its city column.
		cr().bulkInsert(SellDroidContentProvider.SimpleTables.CITIES.getUri(), new ContentValues[] {
				values("_id", 1, "name", "Kraków") });
		insert(SellDroidContentProvider.CUSTOMERS.CONTENT_URI, customer(11, "K011", "ALFA"));
		insert(SellDroidContentProvider.CUSTOMERS.CONTENT_URI, customer(12, "K012", "BETA"));
		// One bulkInsert per product: i = 1 gives Baton at 2300 (23%), i = 2 gives Woda at 800
		// (8%).
		for (int i = 1; i <= 2; i++)
			cr().bulkInsert(SellDroidContentProvider.PRODUCTS.CONTENT_URI, new ContentValues[] { values("_id", i, "id", "P" + i,
					"name", i == 1 ? "Baton" : "Woda", "description", "", "ean", "", "ean_box", "", "count_in_box", 0,
					"vat", i == 1 ? 2300 : 800, "group1", "0", "group2", "0", "group3", "0", "unit", "szt", "unit_box", "",
					"classification", "", "name_escaped", i == 1 ? "Baton" : "Woda", "www_prod", "") });
		header(201, 11, "K011", "ALFA", "WZ", "Z", 0, today(10));
		// 4000 x 1000 is 4 x 10.00 = 40.00 net, and 23% on it gives 49.20 (4920); the next line
		// gives 2 x 5.00 = 10.00 at 8%, which is 10.80, so order 201 totals 60.00.
		position(201, 1, 4000, 1000, 4920, 23000);
		position(201, 2, 2000, 500, 1080, 8000);
		// Order 202 is sent (1) and dated three days back, today(10) - 3 * 86400.
		header(202, 12, "K012", "BETA", "FA", "P", 1, today(10) - 3 * DAY);
		position(202, 1, 1000, 1000, 1230, 23000);
		// A debt of 200.00 with 150.00 unpaid, issued 20 days back and due in 5; vindication_id
		// "9501" links it to the payment below.
		insert(SellDroidContentProvider.VINDICATION.CONTENT_URI, values("_id", 501, "id_customer", 11, "id_payer", 11,
				"doc_num", "FV/1", "doc_value", 20000, "doc_not_payed", 15000, "doc_date", (int) (today(10) - 20 * DAY),
				"doc_date_p", (int) (today(10) + 5 * DAY), "vindication_id", "9501"));
		// KP 301 pays 50.00 (5000) on debt 501, unsent; it is tied both by id_vindication 501 and
		// by vindication_id "9501".
		insert(SellDroidContentProvider.PAYMENTS_T.CONTENT_URI, values("_id", 301, "doc_type", "KP", "id_vindication", 501,
				"cash", 5000, "payment_date", (int) today(9), "payer", 11, "payer_s", "K011", "sent", 0, "vindication_id", "9501",
				"payer_name", "ALFA", "doc_num", "FV/1", "invoice_id", -1, "invoice_no", "-1/-1/-1", "print_count", 0,
				"docs_gen_count", 0));
		// The next numbers, 203 and 302, follow the seeded orders 201 and 202 and payment 301.
		ContentValues info = values("next_order_num", 203, "next_payment_num", 302, "hello", 1);
		cr().update(SellDroidContentProvider.INFO.CONTENT_URI, info, null, null);
		// Sets vanselling to 1 through the "permissions" path, which makes the user a van seller.
		cr().update(Uri.withAppendedPath(SellDroidContentProvider.CONTENT_URI, "permissions"), values("vanselling", 1), null, null);
	}

	/**
	 * Each customer is its own payer: id_payer repeats _id and payer_id repeats the external id.
	 */
	static ContentValues customer(int id, String extId, String shortName) {
		return values("_id", id, "id", extId, "short_name", shortName, "name1", shortName + " Sp. z o.o.", "name2", "",
				"nip", "111-11-11-111", "postcode", "30-001", "city", 1, "address", "Długa 1", "price_group", 1, "debt_limit", 0,
				"debt_delay", 14, "payer_id", extId, "id_payer", id, "default_doc_type", "WZ", "default_pay_type", "Z",
				"default_doc_termin", 7, "delivery_delay", 0, "other_info", "", "phone", "", "email", "", "discount", 0,
				"name_escaped", shortName, "www_cust", "", "geo_cust", "", "city_name", "Kraków");
	}

	/**
	 * Order and delivery dates are the same value, cast from long seconds to int.
	 */
	static void header(int id, int customer, String extId, String name, String type, String pay, int sent, long date) {
		insert(SellDroidContentProvider.ORDERSHEADERS.CONTENT_URI, values("_id", id, "sent", sent, "id_customer", customer,
				"id_payer", customer, "delivery_date", (int) date, "doc_type", type, "doc_termin", 7, "description", "",
				"payment_type", pay, "payer_id", extId, "order_date", (int) date, "default_discount", 0, "customer_id", extId,
				"short_name", name, "name_escaped", name, "invoice_id", -1, "invoice_no", "-1/-1/-1", "print_count", 0,
				"docs_gen_count", 0));
	}

	/**
	 * With discount 0, price_real equals price; cost_real is passed in already gross.
	 */
	static void position(int order, int product, int quantity, int price, int cost, int vat) {
		insert(SellDroidContentProvider.ORDERSPOSITIONS.CONTENT_URI, values("order_id", order, "id_product", product,
				"product_id", "P" + product, "quantity", quantity, "price", price, "discount", 0, "price_real", price,
				"cost_real", cost, "vat", vat, "promotion", "", "other_info", "", "id_magasine", "1",
				"name", product == 1 ? "Baton" : "Woda", "min_sell_price", 0, "buy_price", 300));
	}

	static void preferences(Object... kv) {
		// kv alternates column names and values, as AppHarness.values takes them.
		cr().update(Uri.withAppendedPath(SellDroidContentProvider.CONTENT_URI, "preferences"), values(kv), null, null);
	}

	static void insert(Uri uri, ContentValues v) {
		cr().insert(uri, v);
	}

	/** One column of one row, straight from the database. */
	static String value(Uri uri, String column, String where) {
		Cursor c = cr().query(uri, new String[] { column }, where, null, null);
		try {
			// Returns the first row's column as a string, or null when nothing matches; the column
			// may be an expression such as count(*), which reads back as "0" or "1".
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	/** Taps a button of the reports menu and starts the screen it opens. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T fromReports(int button) throws ClassNotFoundException {
		// A fresh reports menu is built each call, so the next started activity is the one this
		// click launched.
		Activity menu = Robolectric.buildActivity(ChooseReportActivity.class).setup().get();
		menu.findViewById(button).performClick();
		Intent i = shadowOf(menu).getNextStartedActivity();
		// The started class is loaded by name and built with the same intent, so its extras carry
		// over; the unchecked cast fails at the caller if T does not match.
		return (T) Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup().get();
	}

	/** The text of view id in every row of the activity's list. */
	static List<String> column(Activity a, int id) {
		ListView list = a.findViewById(android.R.id.list);
		ListAdapter ad = list.getAdapter();
		List<String> ret = new ArrayList<String>();
		for (int i = 0; i < ad.getCount(); i++)
			ret.add(((TextView) ad.getView(i, null, list).findViewById(id)).getText().toString());
		return ret;
	}

	static void tapRow(Activity a, int i) {
		ListView list = a.findViewById(android.R.id.list);
		ListAdapter ad = list.getAdapter();
		list.performItemClick(ad.getView(i, null, list), i, ad.getItemId(i));
	}

	/** Long-presses row i and builds the context menu the list then opens. */
	static ContextMenu longPress(Activity a, int i) {
		ListView list = a.findViewById(android.R.id.list);
		ListAdapter ad = list.getAdapter();
		View row = ad.getView(i, null, list);
		// The long-click listener is called directly, so the list must have one set; the menu info
		// passed next is null, so only this call tells which row was pressed.
		list.getOnItemLongClickListener().onItemLongClick(list, row, i, ad.getItemId(i));
		ContextMenuBuilder menu = new ContextMenuBuilder(a);
		a.onCreateContextMenu(menu, list, null);
		return menu;
	}

	/** Picks a context menu item, confirms the dialog it may open and waits for the work it starts. */
	static void choose(Activity a, ContextMenu menu, int item) {
		MenuItem it = menu.findItem(item);
		// A disabled item fails the test here, before it is selected.
		assertTrue(it.getTitle() + " enabled", it.isEnabled());
		// The dialog shown before the selection is recorded so a new one can be told apart from
		// it.
		Dialog before = ShadowDialog.getLatestDialog();
		a.onContextItemSelected(it);
		idle();
		Dialog d = ShadowDialog.getLatestDialog();
		// ProgressDialog extends AlertDialog, so it must be excluded, or a progress dialog with a
		// button would be clicked as if it asked for confirmation.
		if (d != before && d instanceof android.app.AlertDialog && !(d instanceof android.app.ProgressDialog)
				&& ((android.app.AlertDialog) d).getButton(Dialog.BUTTON_POSITIVE) != null) {
			((android.app.AlertDialog) d).getButton(Dialog.BUTTON_POSITIVE).performClick();
			idle();
		}
		waitForProgress();
	}

	/** Waits until the latest progress dialog (a worker thread's) is dismissed. */
	static void waitForProgress() {
		// Waits at most 20 seconds; each 20 ms sleep lets the worker thread run, and idle then
		// runs the dismiss it posted.
		long end = System.currentTimeMillis() + 20000;
		while (ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog && ShadowDialog.getLatestDialog().isShowing()
				&& System.currentTimeMillis() < end) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			idle();
		}
		// Fails when the deadline passes with the progress dialog still showing; a dialog must
		// have been shown at some point, since the latest dialog is read without a null check.
		assertTrue("work finished", !ShadowDialog.getLatestDialog().isShowing());
	}

	static void idle() {
		// Runs the tasks queued on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A file under the app's folder (R.string.myfiles is /venddroid/). */
	static File file(String path) {
		// For example, file("txt/201.txt") is venddroid/txt/201.txt under external storage.
		return new File(Environment.getExternalStorageDirectory(), "venddroid/" + path);
	}

	static String read(File f) throws Exception {
		// Reads the whole file as UTF-8.
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}
}
