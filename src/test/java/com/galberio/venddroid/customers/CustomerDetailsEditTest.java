/*
 * Robolectric tests that drive the customer screens through their intents. Each test seeds cities,
 * customers and debts through the provider, opens the customer list, taps a row or button, takes
 * the intent that the screen started and builds the target activity from it. Assertions read both
 * the widgets and the database rows, so they check what was shown and what was stored.
 */
package com.galberio.venddroid.customers;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.galberio.venddroid.AppHarness;
import com.galberio.venddroid.R;
import com.galberio.venddroid.activity.EditCustomerActivity;
import com.galberio.venddroid.activity.ViewCustomerDetails;
import com.galberio.venddroid.activity.ViewCustomersListActivity;
import com.galberio.venddroid.activity.ViewOrdersActivity;
import com.galberio.venddroid.contentprovider.SellDroidContentProvider.CUSTOMERS;
import com.galberio.venddroid.contentprovider.SellDroidContentProvider.SimpleTables;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static com.galberio.venddroid.customers.CustomersData.column;
import static com.galberio.venddroid.customers.CustomersData.tapRow;
import static com.galberio.venddroid.customers.CustomersData.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomerDetailsEditTest {

	@Before
	public void seed() {
		// Runs before each test; customers 1 to 3 and ALFA's two debts are the fixtures that every
		// assertion below relies on.
		CustomersData.seedCustomers();
		CustomersData.seedDebts();
	}

	private static Activity list() {
		return Robolectric.buildActivity(ViewCustomersListActivity.class, new Intent()).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps row i of the customer list and opens the details screen it asks for. */
	private static Activity details(int row) {
		Activity l = list();
		tapRow(l, row);
		// Under Robolectric the started activity is only recorded, so its intent is taken here and
		// the details screen is built from it.
		Intent i = shadowOf(l).getNextStartedActivity();
		assertEquals(ViewCustomerDetails.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(ViewCustomerDetails.class, i).setup().get();
	}

	@Test
	public void detailsShowDebtFiguresForCustomerWithoutGeo() {
		// Row 0 is ALFA, customer 1.
		Activity d = details(0);
		assertEquals("ALFA", text(d, R.id.textViewShortName));
		// The debt_limit of 100000 is in hundredths: 100000 / 100 = 1000.00.
		assertEquals("1000.00", text(d, R.id.textViewDebtLimit));
		// 200.00 equals both unpaid amounts together, 15000 + 5000 hundredths; the 150.00 below is
		// FV/1 alone, the only one past due.
		assertEquals("200.00", text(d, R.id.textViewDebtUsed));
		assertEquals("150.00", text(d, R.id.textViewOutDated));
		// A discount of 250 in hundredths shows as 2.50.
		assertEquals("2.50", text(d, R.id.textViewDiscount));
		// no geo position yet: the field offers to assign one
		assertEquals("Przypisz", text(d, R.id.textViewGeo));
		// history: the customer's documents
		d.findViewById(R.id.buttonHistory).performClick();
		Intent h = shadowOf(d).getNextStartedActivity();
		assertEquals(ViewOrdersActivity.class.getName(), h.getComponent().getClassName());
		// History is opened with the external id K011, not the row id 1.
		assertEquals("K011", h.getStringExtra("com.galberio.venddroid.customer_id"));
	}

	@Test
	public void positionWithoutSeparatorCountsAsNotAssigned() {
		ContentValues g = new ContentValues();
		// A space where GAMMA's seeded value "19.94,50.06" has a comma.
		g.put("geo_cust", "19.94 50.06");
		// Row _id 3 is GAMMA, listed third, hence details(2).
		CustomersData.resolver().update(CUSTOMERS.CONTENT_URI, g, "_id=3", null);
		assertEquals("Przypisz", text(details(2), R.id.textViewGeo));
	}

	@Test
	public void editedCustomerIsSavedReadyToSend() {
		// Binds a real update service so that any bindService call made while saving connects.
		AppHarness.bindUpdateService();
		Activity d = details(0);
		d.findViewById(R.id.buttonEdit).performClick();
		Intent i = shadowOf(d).getNextStartedActivity();
		assertEquals(EditCustomerActivity.class.getName(), i.getComponent().getClassName());

		Activity e = Robolectric.buildActivity(EditCustomerActivity.class, i).setup().get();
		assertEquals("ALFA", ((EditText) e.findViewById(R.id.editShortName)).getText().toString());
		((EditText) e.findViewById(R.id.editShortName)).setText("alfa nowa");
		((EditText) e.findViewById(R.id.editCityName)).setText("Gdynia");
		assertTrue(e.findViewById(R.id.buttonSave).isEnabled());
		e.findViewById(R.id.buttonSave).performClick();
		// A successful save finishes the edit screen.
		assertTrue(e.isFinishing());

		// The typed "alfa nowa" is stored upper-cased.
		assertEquals("ALFA NOWA", value(CUSTOMERS.CONTENT_URI, "short_name", "_id=1"));
		String city = value(CUSTOMERS.CONTENT_URI, "city", "_id=1");
		// city now holds the id of a Gdynia row while row 1 still reads Kraków, so a new city is
		// added and the old one is not renamed.
		assertEquals("Gdynia", value(SimpleTables.CITIES.getUri(), "name", "_id=?", city));
		assertEquals("Kraków", value(SimpleTables.CITIES.getUri(), "name", "_id=1"));
		// sent 0 and status 3 mark the edited customer as waiting to be sent.
		assertEquals("0", value(CUSTOMERS.CONTENT_URI, "sent", "_id=1"));
		assertEquals("3", value(CUSTOMERS.CONTENT_URI, "status", "_id=1"));
		Activity l = list();
		// The list reads the database again and shows the new name in place of ALFA.
		assertEquals(Arrays.asList("ALFA NOWA", "BETA", "GAMMA"), column(l, R.id.textViewName));
		assertEquals("Gdynia", column(l, R.id.textViewCity).get(0));
	}

	@Test
	public void newCustomerIsSavedAndListed() {
		AppHarness.bindUpdateService();
		Activity l = list();
		l.findViewById(R.id.ButNew).performClick();
		Intent i = shadowOf(l).getNextStartedActivity();
		assertEquals(EditCustomerActivity.class.getName(), i.getComponent().getClassName());
		// The new customer gets its generated external id before anything is saved.
		assertEquals("!!1000001", i.getStringExtra("com.galberio.venddroid.customer_id"));

		Activity e = Robolectric.buildActivity(EditCustomerActivity.class, i).setup().get();
		((EditText) e.findViewById(R.id.editShortName)).setText("Nowy Sklep");
		((EditText) e.findViewById(R.id.editName1)).setText("Nowy Sklep s.c.");
		((EditText) e.findViewById(R.id.editCityName)).setText("Warszawa");
		((EditText) e.findViewById(R.id.editNIP)).setText("444-44-44-444");
		e.findViewById(R.id.buttonSave).performClick();
		assertTrue(e.isFinishing());

		// Typing the existing city name Warszawa reuses city id 2 instead of adding a row.
		assertEquals("2", value(CUSTOMERS.CONTENT_URI, "city", "id=?", "!!1000001"));
		assertEquals("NOWY SKLEP", value(CUSTOMERS.CONTENT_URI, "short_name", "id=?", "!!1000001"));
		assertEquals("0", value(CUSTOMERS.CONTENT_URI, "sent", "id=?", "!!1000001"));
		assertEquals("Nowy Sklep s.c.", value(CUSTOMERS.CONTENT_URI, "name1", "id=?", "!!1000001"));
		l = list();
		// The new customer is listed last, after the three seeded ones.
		assertEquals(Arrays.asList("ALFA", "BETA", "GAMMA", "NOWY SKLEP"), column(l, R.id.textViewName));
		assertEquals("Warszawa", column(l, R.id.textViewCity).get(3));
	}
}
