/*
 * Drives the customer list screen under Robolectric against customers that CustomersData seeds
 * before each test, and reads the shown rows through its column helper. The tests cover sorting by
 * name and by NIP, the name filter, the city picker round trip through ViewSimpleTable, and
 * keeping the sort and filter across a recreate. They also cover returning a picked customer to
 * the main menu so that it opens a new order, and the long-press menu that starts navigation.
 * Robolectric starts nothing on its own, so each screen started for a result is built by hand from
 * the recorded intent, and its result is handed back with receiveResult.
 */
package com.galberio.venddroid.customers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galberio.venddroid.AppHarness;
import com.galberio.venddroid.R;
import com.galberio.venddroid.activity.EditOrderActivity;
import com.galberio.venddroid.activity.MainActivity;
import com.galberio.venddroid.activity.ViewCustomersListActivity;
import com.galberio.venddroid.activity.ViewSimpleTable;
import com.galberio.venddroid.contentprovider.SellDroidContentProvider;
import com.galberio.venddroid.model.Order;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import static com.galberio.venddroid.customers.CustomersData.column;
import static com.galberio.venddroid.customers.CustomersData.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomersListTest {

	/**
	 * Runs before each test, so every test starts from the same three seeded customers.
	 */
	@Before
	public void seed() {
		CustomersData.seedCustomers();
	}

	/** The list as the main menu's dictionary opens it (no extras). */
	private Activity browse() {
		// setup() takes the activity through create, start and resume, so the list rows are bound
		// when it is returned.
		return Robolectric.buildActivity(ViewCustomersListActivity.class, new Intent()).setup().get();
	}

	@Test
	public void listShowsCustomersAndSortsBothWays() {
		Activity a = browse();
		// The default order is ascending by name, and the number and city columns line up with the
		// names row by row.
		assertEquals(Arrays.asList("ALFA", "BETA", "GAMMA"), column(a, R.id.textViewName));
		assertEquals(Arrays.asList("K011", "K012", "K013"), column(a, R.id.textViewNum));
		assertEquals(Arrays.asList("Kraków", "Warszawa", "Kraków"), column(a, R.id.textViewCity));

		// The first tap on the name header flips the order to descending and the second tap
		// restores ascending, so the header toggles the direction.
		a.findViewById(R.id.relativeLayoytName).performClick();
		assertEquals(Arrays.asList("GAMMA", "BETA", "ALFA"), column(a, R.id.textViewName));
		a.findViewById(R.id.relativeLayoytName).performClick();
		assertEquals(Arrays.asList("ALFA", "BETA", "GAMMA"), column(a, R.id.textViewName));

		// NIP view: rows show the NIP, sorted by it
		((RadioButton) a.findViewById(R.id.radioButtonNip)).setChecked(true);
		// Checking the NIP radio button swaps the visible column to NIP and orders the rows by it,
		// ascending.
		assertEquals(Arrays.asList("111-11-11-111", "222-22-22-222", "333-33-33-333"), column(a, R.id.textViewNip));
		a.findViewById(R.id.relativeLayoytNip).performClick();
		// After the NIP header tap the names follow the seeded NIPs, so this pins the order the
		// NIP sort gives, not the name order.
		assertEquals(Arrays.asList("BETA", "GAMMA", "ALFA"), column(a, R.id.textViewName));
		// a change saved elsewhere (a sync, another screen) is announced to the list's cursor (customers/view/dict,
		// below the changed URI; Robolectric hands notices only upwards, a device also downwards)
		CustomersData.resolver().update(SellDroidContentProvider.CUSTOMERS.CONTENT_URI, AppHarness.values("short_name", "ALFA 2"), "_id=1", null);
		java.util.List<org.robolectric.shadows.ShadowContentResolver.NotifiedUri> n = shadowOf(CustomersData.resolver()).getNotifiedUris();
		assertEquals(SellDroidContentProvider.CUSTOMERS.CONTENT_URI, n.get(n.size() - 1).uri);
	}

	@Test
	public void sortAndFilterSurviveRotation() {
		// Keeps the controller rather than the activity, because recreate() replaces the activity
		// and c.get() then returns the new one.
		org.robolectric.android.controller.ActivityController<ViewCustomersListActivity> c = Robolectric
				.buildActivity(ViewCustomersListActivity.class, new Intent()).setup();
		c.get().findViewById(R.id.relativeLayoytName).performClick();
		((EditText) c.get().findViewById(R.id.editTextNameLike)).setText("GA");
		// recreate() rebuilds the activity from its saved state; a list holding only GAMMA
		// afterwards shows that the "GA" filter text came back.
		c.recreate();
		assertEquals(Arrays.asList("GAMMA"), column(c.get(), R.id.textViewName));
		((EditText) c.get().findViewById(R.id.editTextNameLike)).setText("");
		assertEquals(Arrays.asList("GAMMA", "BETA", "ALFA"), column(c.get(), R.id.textViewName));
	}

	@Test
	public void nameFilterNarrowsAndEmptyFilterShowsAll() {
		Activity a = browse();
		EditText like = a.findViewById(R.id.editTextNameLike);
		// "GA" keeps GAMMA alone, and an empty text removes the filter instead of matching
		// nothing.
		like.setText("GA");
		assertEquals(Arrays.asList("GAMMA"), column(a, R.id.textViewName));
		like.setText("");
		assertEquals(Arrays.asList("ALFA", "BETA", "GAMMA"), column(a, R.id.textViewName));
	}

	@Test
	public void cityPickedInSimpleTableFiltersAndDefaultClears() {
		Activity a = browse();
		ShadowActivity sa = shadowOf(a);
		// The city spinner is a clickable view that starts ViewSimpleTable for a result rather
		// than opening a dropdown.
		a.findViewById(R.id.spinnerFilterCity).performClick();
		ShadowActivity.IntentForResult pick = sa.getNextStartedActivityForResult();
		assertEquals(ViewSimpleTable.class.getName(), pick.intent.getComponent().getClassName());

		Activity table = Robolectric.buildActivity(ViewSimpleTable.class, pick.intent).setup().get();
		assertEquals("miasto", ((TextView) table.findViewById(R.id.textViewHeader)).getText().toString());
		// There are three customers but only two rows, because each city is listed once.
		assertEquals(Arrays.asList("Kraków", "Warszawa"), column(table, R.id.textView));
		((EditText) table.findViewById(R.id.editTextNameLike)).setText("War");
		assertEquals(Arrays.asList("Warszawa"), column(table, R.id.textView));
		// Tapping a row finishes the picker with its result, which is then delivered to the list
		// by hand.
		tapRow(table, 0);
		assertTrue(table.isFinishing());
		sa.receiveResult(pick.intent, shadowOf(table).getResultCode(), shadowOf(table).getResultIntent());
		// BETA is the one customer in Warszawa, and the spinner label now shows the picked city.
		assertEquals(Arrays.asList("BETA"), column(a, R.id.textViewName));
		assertEquals("Warszawa", ((TextView) a.findViewById(R.id.spinnerFilterCity)).getText().toString());

		// "dow. miasto" in the picker clears the filter
		a.findViewById(R.id.spinnerFilterCity).performClick();
		pick = sa.getNextStartedActivityForResult();
		table = Robolectric.buildActivity(ViewSimpleTable.class, pick.intent).setup().get();
		// Picking the default entry returns a result that removes the city filter, so all three
		// rows return.
		table.findViewById(R.id.textViewDefault).performClick();
		sa.receiveResult(pick.intent, shadowOf(table).getResultCode(), shadowOf(table).getResultIntent());
		assertEquals(3, column(a, R.id.textViewName).size());
	}

	@Test
	public void pickedCustomerStartsNewOrderFromMainMenu() throws Exception {
		// Sets hello=1 in INFO, as DictFlow.startActiveApp does, before the update service is
		// bound and the launcher started.
		ContentValues active = new ContentValues();
		active.put("hello", 1);
		CustomersData.resolver().update(SellDroidContentProvider.INFO.CONTENT_URI, active, null, null);
		AppHarness.bindUpdateService();
		Activity menu = AppHarness.startLauncher().get();
		// The order button opens the customer list for a result, not the order screen directly.
		menu.findViewById(R.id.buttonOrder).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(menu).getNextStartedActivityForResult();
		assertEquals(ViewCustomersListActivity.class.getName(), pick.intent.getComponent().getClassName());

		Activity list = Robolectric.buildActivity(ViewCustomersListActivity.class, pick.intent).setup().get();
		// Row 1 is BETA in the default name order, so the list finishes with BETA's row id 2 in
		// the result extra.
		tapRow(list, 1);
		assertTrue(list.isFinishing());
		assertEquals(2L, shadowOf(list).getResultIntent().getLongExtra("com.galberio.venddroid.result", 0));

		// Once the result is handed back, the main menu starts EditOrderActivity, and the Order
		// rebuilt from its bundle names BETA as the customer.
		shadowOf(menu).receiveResult(pick.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		Intent order = shadowOf(menu).getNextStartedActivity();
		assertEquals(EditOrderActivity.class.getName(), order.getComponent().getClassName());
		assertTrue(menu instanceof MainActivity);
		Order o = new Order(order.getBundleExtra("com.galberio.venddroid.order"), menu);
		assertEquals("BETA", o.getCustomer().getShortName());
	}

	@Test
	public void longPressMenuNavigatesToCustomerWithGeo() {
		Activity a = browse();
		ListView list = a.findViewById(android.R.id.list);
		// Row 2 is GAMMA; showContextMenu returns true when a menu was built, and Robolectric
		// shows that menu as an alert dialog.
		assertTrue(list.getChildAt(2).showContextMenu());
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter items = menu.getListView().getAdapter();
		assertEquals(2, items.getCount());
		assertEquals("Info: GAMMA", items.getItem(0).toString());
		assertEquals("NAWIGUJ/MAPA", items.getItem(1).toString());
		// Item 1 starts an ACTION_VIEW intent whose google.navigation URI is built from GAMMA's
		// seeded position.
		shadowOf(menu).clickOnItem(1);
		Intent nav = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, nav.getAction());
		assertEquals("google.navigation:ll=50.06,19.94", nav.getData().toString());

		// a position without a separator opens nothing
		ContentValues g = new ContentValues();
		// Replaces GAMMA's position (customer 3) with a value whose parts are split by a space.
		g.put("geo_cust", "19.94 50.06");
		CustomersData.resolver().update(SellDroidContentProvider.CUSTOMERS.CONTENT_URI, g, "_id=3", null);
		assertTrue(list.getChildAt(2).showContextMenu());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// getNextStartedActivity pops the queue, so the first navigation intent is already gone
		// and null means the second click started nothing.
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}
}
