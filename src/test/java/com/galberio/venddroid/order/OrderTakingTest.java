/*
 * Drives order entry through the app's screens, with the customer, products, stock, product list,
 * promotion condition and user permissions seeded into the content provider before each test. The
 * default locale is set to pl_PL for each test and restored afterwards. Screens are chained by
 * hand: child builds the activity that a parent started last, returnTo feeds its result back, and
 * click, press, edit and keypad perform taps on top of these. Outcomes are read back from the
 * provider, where prices are stored x100 and quantities and discounts x1000, e.g. quantity 2000
 * for 2 pieces and price 1000 for 10.00.
 */
package com.galberio.venddroid.order;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Locale;

import com.galberio.venddroid.AppHarness;
import com.galberio.venddroid.R;
import com.galberio.venddroid.activity.ChooseSimpleValueActivity;
import com.galberio.venddroid.activity.EditBigDecimalActivity;
import com.galberio.venddroid.activity.EditNumberActivity;
import com.galberio.venddroid.activity.EditOrderActivity;
import com.galberio.venddroid.activity.EditOrderPositionActivity;
import com.galberio.venddroid.activity.EditProductsListActivity;
import com.galberio.venddroid.activity.ProductListHistoryActivity;
import com.galberio.venddroid.activity.TextEditActivity;
import com.galberio.venddroid.activity.ViewCustomerDetails;
import com.galberio.venddroid.activity.ViewCustomersListActivity;
import com.galberio.venddroid.activity.ViewOrdersActivity;
import com.galberio.venddroid.activity.ViewSentOrderActivity;
import com.galberio.venddroid.contentprovider.SellDroidContentProvider;
import com.galberio.venddroid.model.Customer;
import com.galberio.venddroid.model.Order;
import com.galberio.venddroid.model.OrderPosition;
import com.galberio.venddroid.service.SellDroidGpsService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.galberio.venddroid.AppHarness.values;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Order taking as a user does it: customer AUTOMAT 5 (inner id 5), two of its three products in its
 * product list (promotion 5, type P), stock and prices in state.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderTakingTest {

	/**
	 * Set in seed and used by the tests and by the non-static helpers.
	 */
	private Application app;
	private ContentResolver cr;

	/**
	 * The locale found before the test, so that restoreLocale can put it back and the pl_PL or US
	 * setting does not leak into other tests.
	 */
	private Locale locale;

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	@Before
	public void seed() {
		// the app formats numbers for a Polish device (decimal comma)
		locale = Locale.getDefault();
		// Screens then format with a decimal comma, which is why expected texts such as "9,00" and
		// "6,6" use one.
		Locale.setDefault(new Locale("pl", "PL"));
		app = RuntimeEnvironment.getApplication();
		cr = app.getContentResolver();
		ContentValues c = new ContentValues();
		// Inner _id 5 is what the promotion rows and new Customer(5, app) refer to, and "K5" is
		// the id stored on orders.
		c.put("_id", 5); c.put("id", "K5"); c.put("short_name", "AUTOMAT 5"); c.put("name1", "Automat przy dworcu");
		c.put("name2", ""); c.put("nip", "1112223344"); c.put("postcode", "00-001"); c.put("city", 0); c.put("address", "Dworcowa 1");
		c.put("price_group", 1); c.put("debt_limit", 0); c.put("debt_delay", 0); c.put("payer_id", "K5"); c.put("id_payer", 5);
		c.put("default_doc_type", "UZ"); c.put("default_pay_type", "G"); c.put("default_doc_termin", 7); c.put("delivery_delay", 1);
		c.put("other_info", ""); c.put("phone", ""); c.put("email", ""); c.put("discount", 0); c.put("name_escaped", "AUTOMAT 5");
		c.put("www_cust", ""); c.put("geo_cust", "-"); c.put("city_name", "Miasto");
		cr.insert(SellDroidContentProvider.CUSTOMERS.CONTENT_URI, c);
		// The three products have the same prices and stock; price1 1000 is 10.00 and
		// min_sell_price 500 is 5.00.
		for (int i = 1; i <= 3; i++) {
			bulk(SellDroidContentProvider.PRODUCTS.CONTENT_URI, "_id", i, "id", "P" + i, "name", "Baton " + i, "description", "opis",
					"ean", "590000000000" + i, "ean_box", "", "count_in_box", 0, "vat", 2300, "group1", "0", "group2", "0", "group3", "0",
					"unit", "szt", "unit_box", "", "classification", "", "name_escaped", "Baton " + i, "www_prod", "");
			bulk(SellDroidContentProvider.STATE_T.CONTENT_URI, "_id", i, "buy_price", 300, "min_sell_price", 500, "price1", 1000,
					"price2", 1000, "price3", 1000, "state", 10000, "magasine_id", 1, "discount_blocked", 0);
		}
		// the machine's product list (promotion = customer inner id) and its condition: 5 pieces, 1.00 zl
		bulk(SellDroidContentProvider.PROMOTIONS_T.CONTENT_URI, "id_promotion", 5, "id_customer", 5, "type", "X", "name", "AUTOMAT 5",
				"promotion_from", "", "promotion_to", "");
		// Only products 1 and 2 enter the customer's list, so that list shows two rows and the
		// third appears only under "towar dow.".
		for (int i = 1; i <= 2; i++)
			bulk(SellDroidContentProvider.PRODUCTPROMOTION_T.CONTENT_URI, "id_promotion", 5, "id_product", i, "discount", i, "price", 0,
					"type", "P", "discount_blocked", 0);
		bulk(SellDroidContentProvider.PROMO_COND_T.CONTENT_URI, "id_promotion", 5, "type", "I", "value", 100, "quantity", 5000, "condition", "");
		// a user allowed to edit prices and discounts
		ContentValues perm = new ContentValues();
		perm.put("edit_price", 1); perm.put("edit_discount", 1); perm.put("edit_price_r", 1);
		cr.update(Uri.withAppendedPath(SellDroidContentProvider.CONTENT_URI, "permissions"), perm, null, null);
		ContentValues info = new ContentValues();
		info.put("hello", 1);
		info.put("username", "Jan Kowalski");
		cr.update(SellDroidContentProvider.INFO.CONTENT_URI, info, null, null);
	}

	@Test
	public void newOrderFromMainMenuIsSavedUnsentAndReopens() throws Exception {
		AppHarness.bindUpdateService();
		Activity menu = AppHarness.startLauncher().get();
		menu.findViewById(R.id.buttonOrder).performClick();
		// AUTOMAT 5 is the only customer seeded, so it is row 0.
		Activity customers = child(menu, ViewCustomersListActivity.class);
		click(customers, 0);
		// The chosen customer goes back to the menu, which then starts the order screen.
		EditOrderActivity order = (EditOrderActivity) child(returnTo(menu, customers), EditOrderActivity.class);
		assertEquals("AUTOMAT 5", text(order, R.id.textViewCustomerShortName));
		assertEquals("Wybierz rodzaj dokumentu", text(order, R.id.textViewTypeDoc));

		// quantities of two products through the keypad
		order.findViewById(R.id.buttonEditOrder).performClick();
		Intent listIntent = shadowOf(order).getNextStartedActivity();
		// A controller is kept so that the list can be taken through pause, stop and destroy after
		// back, before its result is read.
		ActivityController<EditProductsListActivity> listC = Robolectric.buildActivity(EditProductsListActivity.class, listIntent).setup();
		EditProductsListActivity list = listC.get();
		assertEquals(2, list.getListView().getCount());
		keypad(list, 0, "2");
		keypad(list, 1, "3");
		// 2 + 3 = 5 pieces, shown with three decimals.
		assertEquals("5.000", text(list, R.id.textViewArt3));
		list.onBackPressed();
		listC.pause().stop().destroy();
		// promotion 5 met by quantity (5 pieces), not by value (prices are 0 in a refill)
		assertEquals("Spe\u0142ni\u0142e\u015b warunki promocji nr:  : 5 ", ShadowToast.getTextOfLatestToast());
		// The list was built directly rather than through child, so its result is delivered here
		// by hand.
		shadowOf(order).receiveResult(listIntent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());

		// document type from the list: Inwentaryzacja leaves only its product list open, then back to Uzupelnienie
		for (int row : new int[] { 1, 0 }) {
			order.findViewById(R.id.textViewTypeDoc).performClick();
			Activity types = child(order, ChooseSimpleValueActivity.class);
			assertEquals(3, ((ListView) types.findViewById(android.R.id.list)).getCount());
			click(types, row);
			returnTo(order, types);
			assertEquals(row == 1, order.findViewById(R.id.buttonProductsHistory).isEnabled());
			assertEquals(row == 0, order.findViewById(R.id.buttonEditOrder).isEnabled());
		}
		assertEquals("Uzupe\u0142nienie", text(order, R.id.textViewTypeDoc));

		// term through the number keypad: it shows the value it was given and returns it
		order.findViewById(R.id.textViewDeadline).performClick();
		Activity num = child(order, EditNumberActivity.class);
		// Pressing 1 then 4 enters 14.
		press(num, R.id.buttonOne, R.id.buttonFour, R.id.buttonOk);
		returnTo(order, num);
		order.findViewById(R.id.textViewDeadline).performClick();
		num = child(order, EditNumberActivity.class);
		assertEquals("14", text(num, R.id.textViewNumber));
		press(num, R.id.buttonOk);
		// In the default mode the keypad returns its value as an int extra.
		assertEquals(14, shadowOf(num).getResultIntent().getIntExtra("com.galberio.venddroid.value", 0));
		returnTo(order, num);

		// a note, then accept
		order.findViewById(R.id.buttonEditOtherInfo).performClick();
		Activity note = child(order, TextEditActivity.class);
		((EditText) note.findViewById(R.id.editText)).setText("zostawic przy wejsciu");
		press(note, R.id.buttonOk);
		returnTo(order, note);
		order.findViewById(R.id.buttonAcceptOrder).performClick();
		// Accepting closes the order screen and starts services; the loop skips other started
		// services until it finds the GPS one, and service stays null if none was started.
		assertTrue(order.isFinishing());
		Intent service;
		while ((service = shadowOf(app).getNextStartedService()) != null
				&& !SellDroidGpsService.class.getName().equals(service.getComponent().getClassName()))
			;
		assertTrue(service != null);

		Cursor h = cr.query(SellDroidContentProvider.ORDERSHEADERS.CONTENT_URI, null, null, null, null);
		// No other order was seeded in this test, so the new one is the only header.
		assertEquals(1, h.getCount());
		h.moveToFirst();
		long id = h.getLong(h.getColumnIndex("_id"));
		assertEquals("UZ", h.getString(h.getColumnIndex("doc_type")));
		// sent 0 means the order is kept locally, not yet sent.
		assertEquals(0, h.getInt(h.getColumnIndex("sent")));
		assertEquals(14, h.getInt(h.getColumnIndex("doc_termin")));
		assertEquals("zostawic przy wejsciu", h.getString(h.getColumnIndex("description")));
		assertEquals("K5", h.getString(h.getColumnIndex("customer_id")));
		h.close();
		// Rows are sorted by product_id, so P1 comes first: 2 and 3 pieces stored x1000.
		assertEquals("P1=2000 P2=3000 ", positions(id, "quantity"));

		// it reopens from the orders list with the same content
		menu.findViewById(R.id.buttonDebt).performClick();
		Activity orders = child(menu, ViewOrdersActivity.class);
		click(orders, 0);
		Activity reopened = child(orders, EditOrderActivity.class);
		assertEquals("Uzupe\u0142nienie", text(reopened, R.id.textViewTypeDoc));
		assertEquals("14", text(reopened, R.id.textViewDeadline));
		assertEquals("zostawic przy wejsciu", text(reopened, R.id.textViewOtherInfo));
		// The order handed to the reopened screen carries the same 5-piece total.
		assertEquals("5.000", Order.fromBundle(reopened.getIntent().getBundleExtra("com.galberio.venddroid.order"), app)
				.getCountOrder().toPlainString());
	}

	@Test
	public void gpsServiceLogsTheSecondFix() {
		// Without the permission granted, the service could not register for GPS fixes.
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// Only onCreate runs; the service's start command is never delivered.
		Robolectric.buildService(SellDroidGpsService.class).create();
		shadowOf(lm).simulateLocation(fix(21.0, 52.0));
		shadowOf(lm).simulateLocation(fix(21.5, 52.5));
		// The fixes are delivered on the main looper, so it is idled before the logs are read.
		shadowOf(Looper.getMainLooper()).idle();
		Cursor l = cr.query(Uri.withAppendedPath(SellDroidContentProvider.CONTENT_URI, "logs"), null, "type = ?", new String[] { "iGPS1" }, null);
		// Two fixes produce one iGPS1 row, and it carries the second fix as longitude;latitude.
		assertEquals(1, l.getCount());
		l.moveToFirst();
		assertEquals("21.5;52.5", l.getString(l.getColumnIndex("content")));
		l.close();
	}

	@Test
	public void historyListEditsPricesWithinLimits() throws Exception {
		// The sent order 100 holds P1, which the history list then offers.
		long sent = earlierSentOrder();
		ContentValues pref = new ContentValues();
		// default_quantity 2 is why the position opens with a count of 2.
		pref.put("default_quantity", "2");
		cr.update(Uri.withAppendedPath(SellDroidContentProvider.CONTENT_URI, "preferences"), pref, null, null);
		// count_in_box is stored x100, so 600 means 6 pieces per box.
		cr.update(SellDroidContentProvider.PRODUCTS.CONTENT_URI, values("count_in_box", 600), "_id = 1", null);
		Intent hi = new Intent(app, ProductListHistoryActivity.class)
				.putExtra("com.galberio.venddroid.order", new Order(new Customer(5, app)).toBudnle());
		ProductListHistoryActivity history = Robolectric.buildActivity(ProductListHistoryActivity.class, hi).setup().get();
		// Order 100 holds only P1, so the history has one row.
		assertEquals(1, history.getListView().getCount());
		click(history, 0);
		Activity pos = child(history, EditOrderPositionActivity.class);
		assertEquals("2", text(pos, R.id.textViewCount));
		// Price 10 less a 10 % discount gives a real price of 10 x 0.90 = 9,00.
		edit(pos, R.id.textViewPrice, R.id.buttonOne, R.id.buttonZero);
		edit(pos, R.id.textViewDiscount, R.id.buttonOne, R.id.buttonZero);
		assertEquals("9,00", text(pos, R.id.textViewRPrice));
		// the real price keypad keeps "9.00": erase it, then type 3
		edit(pos, R.id.textViewRPrice, R.id.buttonBack, R.id.buttonBack, R.id.buttonBack, R.id.buttonBack, R.id.buttonThree);
		assertEquals("Cena realizacji nie mo\u017ce by\u0107 ni\u017csza ni\u017c 5,00z\u0142", ShadowToast.getTextOfLatestToast());
		assertEquals("9,00", text(pos, R.id.textViewRPrice));
		// P1 comes in boxes of 6: 1.1 boxes are 6.6 pieces
		edit(pos, R.id.textViewBoxCount, R.id.buttonOne, R.id.buttonDot, R.id.buttonOne);
		assertEquals("6,6", text(pos, R.id.textViewCount));
		press(pos, R.id.buttonOk);
		assertEquals("6.6", OrderPosition.fromBundle(shadowOf(pos).getResultIntent().getExtras(), app).getQuantity()
				.stripTrailingZeros().toPlainString());
		// Returning the position to the history list stores it under a new unsent order.
		returnTo(history, pos);

		// The earlier order 100 is excluded, which leaves the header just created.
		Cursor h = cr.query(SellDroidContentProvider.ORDERSHEADERS.CONTENT_URI, null, "_id != ?", new String[] { Long.toString(sent) }, null);
		h.moveToFirst();
		long id = h.getLong(h.getColumnIndex("_id"));
		assertEquals(0, h.getInt(h.getColumnIndex("sent")));
		h.close();
		// 6.6 x 9.00 = 59.40; a new position starts with VAT 0 (OrderPosition's constructor), so gross = net
		assertEquals("P1=1000 ", positions(id, "price"));
		assertEquals("P1=10000 ", positions(id, "discount"));
		assertEquals("P1=900 ", positions(id, "price_real"));
		assertEquals("P1=5940 ", positions(id, "cost_real"));
		assertEquals("P1=6600 ", positions(id, "quantity"));
	}

	@Test
	public void copiesPositionsOfAnEarlierOrder() throws Exception {
		// Order 100 carries P1 at quantity 4000, which is 4 pieces.
		long sent = earlierSentOrder();
		EditOrderActivity order = Robolectric.buildActivity(EditOrderActivity.class, new Intent(app, EditOrderActivity.class)
				.putExtra("com.galberio.venddroid.order", new Order(new Customer(5, app)).toBudnle())).setup().get();
		// customer -> its orders -> the sent order -> copy positions; each screen relays the id back
		order.findViewById(R.id.linearLayoutShowOrders).performClick();
		Activity details = child(order, ViewCustomerDetails.class);
		details.findViewById(R.id.buttonHistory).performClick();
		Activity orders = child(details, ViewOrdersActivity.class);
		click(orders, 0);
		Activity sentOrder = child(orders, ViewSentOrderActivity.class);
		sentOrder.findViewById(R.id.buttonCopyPositions).performClick();
		// The copy result is relayed from the innermost screen outwards: sent order to orders, to
		// details, to the order screen.
		returnTo(order, returnTo(details, returnTo(orders, sentOrder)));
		// After the copy, the order screen opens its product list at once.
		assertEquals(EditProductsListActivity.class.getName(), shadowOf(order).getNextStartedActivity().getComponent().getClassName());
		Cursor h = cr.query(SellDroidContentProvider.ORDERSHEADERS.CONTENT_URI, null, "_id != ?", new String[] { Long.toString(sent) }, null);
		h.moveToFirst();
		long id = h.getLong(h.getColumnIndex("_id"));
		h.close();
		// The new order gets the 4 pieces of P1 copied from order 100.
		assertEquals("P1=4000 ", positions(id, "quantity"));
	}

	@Test
	public void productListKeepsPromotionAndOpenKeypadAcrossRecreation() {
		Intent li = new Intent(app, EditProductsListActivity.class)
				.putExtra("com.galberio.venddroid.order", new Order(new Customer(5, app)).toBudnle())
				.putExtra("com.galberio.venddroid.vend", 3);
		ActivityController<EditProductsListActivity> c = Robolectric.buildActivity(EditProductsListActivity.class, li).setup();
		assertEquals(2, c.get().getListView().getCount());
		// "towar dow." in the promotion picker shows all three products, also after a rotation
		c.get().findViewById(R.id.spinnerPromocje).performClick();
		Intent pick = shadowOf(c.get()).getNextStartedActivityForResult().intent;
		// An id of -1 picks "towar dow."; the result is fed in by hand because the picker is never
		// built.
		shadowOf(c.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("com.galberio.venddroid.id", -1L));
		// The picker choice must survive recreation, which this checks.
		c.recreate();
		assertEquals("towar dow.", text(c.get(), R.id.spinnerPromocje));
		assertEquals(3, c.get().getListView().getCount());
		// the quantity keypad's answer reaches a list recreated while it was open
		click(c.get(), 0);
		Activity k = child(c.get(), EditBigDecimalActivity.class);
		press(k, R.id.buttonTwo, R.id.buttonOk);
		// The list is recreated while the keypad is open; its answer is then handed to the new
		// instance.
		c.recreate();
		returnTo(c.get(), k);
		assertEquals("2.000", text(c.get(), R.id.textViewArt3));
	}

	@Test
	public void numberKeypadInDecimalModeShowsAndReturnsItsValue() {
		// The US locale gives a decimal dot for this test only, and @After restores the previous
		// default.
		Locale.setDefault(Locale.US); // a device with a decimal dot
		Activity num = Robolectric.buildActivity(EditNumberActivity.class, new Intent(app, EditNumberActivity.class)
				.putExtra("com.galberio.venddroid.mode", EditNumberActivity.DOUBLE_MODE)
				.putExtra("com.galberio.venddroid.value", 12.5)).setup().get();
		assertEquals("12.50", text(num, R.id.textViewNumber));
		press(num, R.id.buttonOk);
		// In DOUBLE_MODE the value comes back as a double extra.
		assertEquals(12.5, shadowOf(num).getResultIntent().getDoubleExtra("com.galberio.venddroid.value", 0), 0);
	}

	// ---- helpers ----

	private long earlierSentOrder() {
		// Dates are in seconds; order_date is set one day before delivery_date.
		long now = System.currentTimeMillis() / 1000;
		ContentValues h = new ContentValues();
		h.put("_id", 100); h.put("sent", 1); h.put("id_customer", 5); h.put("id_payer", 5); h.put("delivery_date", now);
		h.put("doc_type", "UZ"); h.put("doc_termin", 0); h.put("description", ""); h.put("payment_type", "G"); h.put("payer_id", "K5");
		h.put("order_date", now - 24 * 3600); h.put("default_discount", 0); h.put("customer_id", "K5"); h.put("short_name", "AUTOMAT 5");
		h.put("name_escaped", "AUTOMAT 5"); h.put("invoice_id", -1); h.put("invoice_no", "-1/-1/-1"); h.put("print_count", 0); h.put("docs_gen_count", 0);
		cr.insert(SellDroidContentProvider.ORDERSHEADERS.CONTENT_URI, h);
		insert(SellDroidContentProvider.ORDERSPOSITIONS.CONTENT_URI, "order_id", 100, "id_product", 1, "product_id", "P1", "quantity", 4000,
				"price", 1000, "discount", 0, "price_real", 1000, "cost_real", 4920, "vat", 23000, "promotion", "", "other_info", "",
				"id_magasine", "1", "name", "Baton 1", "min_sell_price", 5000, "buy_price", 300);
		// the app's next order number goes past the stored one
		ContentValues info = new ContentValues();
		info.put("next_order_num", 101);
		cr.update(SellDroidContentProvider.INFO.CONTENT_URI, info, null, null);
		// The fixed _id 100 is returned so that tests can exclude this order when looking for the
		// new one.
		return 100;
	}

	private void insert(Uri uri, Object... kv) {
		cr.insert(uri, values(kv));
	}

	/**
	 * Goes through bulkInsert with a one-row array, unlike insert.
	 */
	private void bulk(Uri uri, Object... kv) {
		cr.bulkInsert(uri, new ContentValues[] { values(kv) });
	}

	/**
	 * Builds a string such as "P1=2000 P2=3000 ", sorted by product_id, with a trailing space and
	 * each value read as a long.
	 */
	private String positions(long orderId, String column) {
		Cursor c = cr.query(SellDroidContentProvider.ORDERSPOSITIONS.CONTENT_URI, null, "order_id = ?",
				new String[] { Long.toString(orderId) }, "product_id");
		StringBuilder b = new StringBuilder();
		while (c.moveToNext())
			b.append(c.getString(c.getColumnIndex("product_id"))).append('=').append(c.getLong(c.getColumnIndex(column))).append(' ');
		c.close();
		return b.toString();
	}

	private static Location fix(double lon, double lat) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLongitude(lon);
		l.setLatitude(lat);
		// The fix is stamped with the current time.
		l.setTime(System.currentTimeMillis());
		return l;
	}

	/** Starts the activity that parent started last, as the system would. */
	private static Activity child(Activity parent, Class<? extends Activity> cls) {
		// Peeking first lets the class be asserted without consuming the intent; getNext then
		// consumes it, so the next call sees the following start.
		Intent i = shadowOf(parent).peekNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, shadowOf(parent).getNextStartedActivity()).setup().get();
	}

	/** Hands child's result back to parent and returns parent. */
	private static Activity returnTo(Activity parent, Activity child) {
		// The child must have finished; its result is delivered against its own intent, and idling
		// then runs the work the parent posts.
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		return parent;
	}

	private static void click(Activity list, int row) {
		ListView lv = (ListView) list.findViewById(android.R.id.list);
		// populateItems creates the rows so that performItemClick has a view to click.
		shadowOf(lv).populateItems();
		shadowOf(lv).performItemClick(row);
	}

	private static void press(Activity a, int... buttons) {
		for (int b : buttons)
			a.findViewById(b).performClick();
	}

	/** Taps a field, types on the keypad it opens and accepts. */
	private static void edit(Activity a, int field, int... keys) {
		a.findViewById(field).performClick();
		Activity k = child(a, EditBigDecimalActivity.class);
		press(k, keys);
		press(k, R.id.buttonOk);
		returnTo(a, k);
	}

	/** Taps a product row and enters its quantity on the keypad. */
	private static void keypad(Activity list, int row, String digit) {
		click(list, row);
		Activity k = child(list, EditBigDecimalActivity.class);
		// The digit indexes buttons 0 to 3 only, so any other digit throws
		// ArrayIndexOutOfBoundsException.
		press(k, new int[] { R.id.buttonZero, R.id.buttonOne, R.id.buttonTwo, R.id.buttonThree }[Integer.parseInt(digit)], R.id.buttonOk);
		returnTo(list, k);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
