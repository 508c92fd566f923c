/*
 * Drives each sync mode end to end through the app's own screens, against the company data server
 * and licence server that SyncRig runs on this machine. After each run it checks the database,
 * toasts, dialogs and what the servers recorded. Every test gets a fresh rig from @Before: a
 * copied sample data file, settings pointed at the data server and a bound update service. @After
 * stops both servers. Tests that need a licence write it with SyncRig.grantedLicence; the others
 * reach the licence server unlicensed and expect its refusal.
 */
package com.galberio.venddroid.sync;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galberio.venddroid.R;
import com.galberio.venddroid.activity.EditPreferencesActivity;
import com.galberio.venddroid.activity.SayHelloActivity;
import com.galberio.venddroid.activity.UpdateActivity;
import com.galberio.venddroid.activity.ViewSalesActivity;
import com.galberio.venddroid.contentprovider.SellDroidContentProvider.CUSTOMERS;
import com.galberio.venddroid.contentprovider.SellDroidContentProvider.MESSAGES_T;
import com.galberio.venddroid.contentprovider.SellDroidContentProvider.ORDERSHEADERS;
import com.galberio.venddroid.contentprovider.SellDroidContentProvider.ORDERSPOSITIONS;
import com.galberio.venddroid.contentprovider.SellDroidContentProvider.PAYMENTS_T;
import com.galberio.venddroid.contentprovider.SellDroidContentProvider.PRODUCTS;
import com.galberio.venddroid.contentprovider.SellDroidContentProvider.PROMOTIONS_T;
import com.galberio.venddroid.contentprovider.SellDroidContentProvider.STATE_T;
import com.galberio.venddroid.contentprovider.SellDroidContentProvider.SURVEYS;
import com.galberio.venddroid.contentprovider.SellDroidContentProvider.VINDICATION;
import com.galberio.venddroid.core.managers.InfoManager;
import com.galberio.venddroid.core.managers.LicenceManager;
import com.galberio.venddroid.model.Customer;
import com.galberio.venddroid.model.FilesToSend;
import com.galberio.venddroid.model.Order;
import com.galberio.venddroid.model.OrderPosition;
import com.galberio.venddroid.model.Payment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.math.BigDecimal;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.licence.LicenceServer;
import stubs.server.CompanyServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

	/**
	 * One rig per test; it owns both servers and the bound service that the clicks hand their jobs
	 * to.
	 */
	private SyncRig rig;
	private Context app;

	@Before
	public void start() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The licence server listens on the port from the app's resources, so that port must be
		// free when each test starts.
		rig = new SyncRig();
	}

	@After
	public void stop() {
		rig.stop();
	}

	/**
	 * Builds the update screen through its whole lifecycle, then drains the main looper so work it
	 * posted while starting has run before any button is pressed.
	 */
	private UpdateActivity updateScreen() {
		UpdateActivity a = Robolectric.buildActivity(UpdateActivity.class).setup().get();
		SyncRig.idle();
		return a;
	}

	@Test
	public void registrationShowsTheRefusalAndActivatesTheApp() throws Exception {
		Activity hello = Robolectric.buildActivity(SayHelloActivity.class).setup().get();
		SyncRig.idle();
		// The registration screen pre-fills the licence number; only its prefix is asserted here,
		// and later it must match what the licence server received.
		String licNo = ((EditText) hello.findViewById(R.id.editTextLicence)).getText().toString();
		assertTrue(licNo.startsWith("VD2-"));
		((EditText) hello.findViewById(R.id.editTextCompany)).setText("Firma");
		((EditText) hello.findViewById(R.id.editTextName)).setText("Jan");
		((EditText) hello.findViewById(R.id.editTextSurname)).setText("Kowalski");
		((EditText) hello.findViewById(R.id.editTextEmail)).setText("jan@example.com");
		((EditText) hello.findViewById(R.id.editTextTelephone)).setText("500100200");
		// No confirm dialog comes before this job; the server's answer is shown afterwards in an
		// alert dialog, which shadowMessage reads.
		rig.click(hello, R.id.buttonSend, false);

		assertEquals(LicenceServer.REGISTERED, shadowMessage());
		assertTrue(InfoManager.INSTANCE.isApplicationActive(app));
		// Registration makes the app active without granting a licence; the two are separate
		// states.
		assertFalse(LicenceManager.INSTANCE.hasLicence(app));
		// registrations keeps the raw request bodies the licence server got; the first is parsed
		// to check the form fields arrived.
		JSONObject form = new JSONObject(rig.licence.registrations.get(0));
		assertEquals("Firma", form.getString("company"));
		assertEquals(licNo, form.getString("lic_no"));
	}

	@Test
	public void withoutLicenceAnUpdateStopsAtTheRefusal() throws Exception {
		UpdateActivity a = updateScreen();
		// With no licence row, the fast update asks the licence server first and ends on its
		// refusal toast, so no customers are written.
		rig.click(a, R.id.buttonFastSynch, false);
		assertEquals(LicenceServer.REFUSAL, ShadowToast.getTextOfLatestToast());
		assertEquals(0, SyncRig.count("customers", null));
		assertEquals(0, rig.server.state().length() - 1); // no device reached the data server
	}

	@Test
	public void settingsLicenceButtonShowsTheRefusal() throws Exception {
		Activity prefs = Robolectric.buildActivity(EditPreferencesActivity.class).setup().get();
		SyncRig.idle();
		// The settings screen's licence button sends the same request and ends on the same
		// refusal, still leaving no licence.
		rig.click(prefs, R.id.buttonLic, false);
		assertEquals(LicenceServer.REFUSAL, ShadowToast.getTextOfLatestToast());
		assertFalse(LicenceManager.INSTANCE.hasLicence(app));
	}

	@Test
	public void fullUpdateFillsTheTablesFromTheDataFile() throws Exception {
		SyncRig.grantedLicence();
		UpdateActivity a = updateScreen();
		// true answers the confirm dialog that the full update opens before its job starts.
		rig.click(a, R.id.buttonFullSynch, true);
		// A null latest toast means no toast was shown at all, so the job reported no error.
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		// The expected row counts come from the sample data file the rig copied for this test.
		assertEquals(3, SyncRig.count("customers", null));
		// Only the first 13 characters of name1 are compared, so whatever the stored name holds
		// after them does not matter.
		assertEquals("Hurtownia Ola", SyncRig.value("customers", "name1", "id='K002'").substring(0, 13));
		assertEquals(3, SyncRig.count("products", null));
		assertEquals(3, SyncRig.count("state", null));
		assertEquals(2, SyncRig.count("vindication", null));
		assertEquals(1, SyncRig.count("promotions", null));
		assertEquals(1, SyncRig.count("surveys", null));
		// Filtering on the sender counts only messages that came from the server.
		assertEquals(1, SyncRig.count("messages", "received_from='CENTRALA'"));
		assertTrue(InfoManager.INSTANCE.getLastUpdateDate(app).getTime() > 0);
	}

	@Test
	public void salesListShowsASyncedInvoicePositionInItsScale() throws Exception {
		SyncRig.grantedLicence();
		rig.click(updateScreen(), R.id.buttonFullSynch, true);
		// The extra selects the customer with local row id 1 from the full update.
		Activity sales = Robolectric.buildActivity(ViewSalesActivity.class,
				new Intent().putExtra("com.galberio.venddroid.customer_id", 1L)).setup().get();
		ListView list = sales.findViewById(android.R.id.list);
		// populateItems lays out the list's rows so getChildAt returns views without a real layout
		// pass.
		org.robolectric.Shadows.shadowOf(list).populateItems();
		// 10 pieces at 1.99 (quantity in thousandths, money in hundredths)
		assertEquals("10.000", ((TextView) list.getChildAt(0).findViewById(R.id.textViewQuantity)).getText().toString());
		// 10 pieces × 1.99 = 19.90; the screen shows quantity with three decimals and money with
		// two.
		assertEquals("19.90", ((TextView) list.getChildAt(0).findViewById(R.id.textViewPriceTotal)).getText().toString());
	}

	@Test
	public void fastUpdateAppliesChangesAndDeletions() throws Exception {
		SyncRig.grantedLicence();
		UpdateActivity a = updateScreen();
		rig.click(a, R.id.buttonFullSynch, true);
		assertEquals(3, SyncRig.count("customers", null));

		JSONObject data = new JSONObject(new String(Files.readAllBytes(rig.dataFile.toPath()), StandardCharsets.UTF_8));
		JSONObject p1 = data.getJSONArray("products").getJSONObject(0);
		// Changes fields a and z of the first product in place, and the next lines add delete
		// lists for customer 3 and product 2.
		p1.put("a", "Woda gazowana 0,5l").put("z", 2);
		data.put("customers_delete", new JSONArray().put(3));
		data.put("products_delete", new JSONArray().put(2));
		Files.write(rig.dataFile.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
		// Puts the file's modification time 5 seconds ahead of now; the test relies on the
		// rewritten file counting as later than the full update just run.
		rig.dataFile.setLastModified(System.currentTimeMillis() + 5000);

		rig.click(a, R.id.buttonFastSynch, false);
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		// After the fast update, T001 carries the new name, products drop from 3 to 2 and
		// customers from 3 to 2, with K003 the customer removed.
		assertEquals("Woda gazowana 0,5l", SyncRig.value("products", "name", "id='T001'"));
		assertEquals(2, SyncRig.count("products", null));
		assertEquals(2, SyncRig.count("customers", null));
		assertEquals(0, SyncRig.count("customers", "id='K003'"));
	}

	@Test
	public void sendDeliversOrderPaymentAndNewCustomerAndHistoryBringsThemBack() throws Exception {
		SyncRig.grantedLicence();
		UpdateActivity a = updateScreen();
		rig.click(a, R.id.buttonFullSynch, true);

		// an order, a payment of a debt and a new customer, saved as the screens save them
		Customer ala = new Customer(1, app);
		Order order = new Order(ala);
		// One order position for customer row 1, built and saved through the model classes as a
		// screen would.
		order.setOrderPosition(new OrderPosition(1, new BigDecimal("2"), BigDecimal.ZERO, ala, app));
		order.save(app);
		// The payment is built from the customer's debt row; the cursor is closed once Payment has
		// been constructed from it.
		Cursor debt = SyncRig.db().rawQuery("SELECT * FROM vindication WHERE id_customer=1", null);
		debt.moveToFirst();
		Payment pay = new Payment(ala, debt);
		debt.close();
		// 12.30 reaches the server as the text "12.30" and is stored locally as 1230, in
		// hundredths.
		pay.setCash(new BigDecimal("12.30"));
		pay.save(app);
		// A new customer takes the next customer number as its _id and "!!" plus that number as
		// its codes, with sent=0. The counter is then incremented so the next new customer gets
		// its own number.
		long custId = InfoManager.INSTANCE.getNextCustomerNum(app);
		ContentValues cust = new ContentValues();
		cust.put("_id", custId);
		cust.put("id", "!!" + custId);
		cust.put("short_name", "NOWY SKLEP");
		cust.put("name1", "Nowy Sklep");
		cust.put("id_payer", custId);
		cust.put("payer_id", "!!" + custId);
		cust.put("status", 3);
		cust.put("sent", 0);
		app.getContentResolver().insert(CUSTOMERS.CONTENT_URI, cust);
		InfoManager.INSTANCE.incNextCustomerNum(app);

		rig.click(a, R.id.buttonSendSynch, false);
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		// The server files everything the device sent under the licence number the rig granted.
		CompanyServer.Device d = rig.server.device(SyncRig.LIC_NO);
		assertEquals(1, d.orders.size());
		// The order reaches the server under the customer's code K001, not under its local row id
		// 1.
		assertEquals("K001", d.orders.firstEntry().getValue().getString("id_customer"));
		assertEquals(1, d.orders.firstEntry().getValue().getJSONArray("positions").length());
		assertEquals(1, d.payments.size());
		assertEquals("12.30", d.payments.firstEntry().getValue().getString("d"));
		assertEquals(1, d.newCustomers.size());
		assertEquals("NOWY SKLEP", d.newCustomers.firstEntry().getValue().getString("a"));
		// After sending, the order header and the payment are marked with sent=1.
		assertEquals(1, SyncRig.count("orders_headers", "sent=1"));
		assertEquals(1, SyncRig.count("payments", "sent=1"));

		// lost locally, then recovered from the server
		SyncRig.delete("orders_positions");
		SyncRig.delete("orders_headers");
		SyncRig.delete("payments");
		// History recovery is confirmed through its dialog and rebuilds the deleted rows from the
		// server, marking the headers with sent=3.
		rig.click(a, R.id.buttonHistoryRecovery, true);
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		assertEquals(1, SyncRig.count("orders_headers", "sent=3"));
		assertEquals(1, SyncRig.count("orders_positions", null));
		assertEquals(1, SyncRig.count("payments", "cash=1230"));
		// the recovered payment keeps its KP number and is read with its customer
		Payment back = new Payment(pay.getId(), app);
		assertEquals(pay.getInvoiceNo(), back.getInvoiceNo());
		assertEquals("K001", back.getCustomer().getId());
	}

	@Test
	public void fileSyncDownloadsAndUploadsFiles() throws Exception {
		SyncRig.grantedLicence();
		String ext = Environment.getExternalStorageDirectory().getPath();
		// A photo and its mini version under the app's files folder, registered in the files table
		// so the file sync uploads both.
		File photo = new File(ext + app.getString(R.string.myfiles) + "pictures/p1.jpg");
		photo.getParentFile().mkdirs();
		Files.write(photo.toPath(), new byte[] { 1, 2, 3 });
		Files.write(new File(photo.getParentFile(), "p1_mini.jpg").toPath(), new byte[] { 4 });
		new FilesToSend("/pictures/p1.jpg", "/pictures/p1_mini.jpg", "FP1", app).saveNew(app);

		UpdateActivity a = updateScreen();
		rig.click(a, R.id.buttonFileSynch, true);
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		// The download lands under the root folder's docs directory.
		File got = new File(ext + app.getString(R.string.root_folder) + "/docs/cennik.txt");
		assertTrue(got.isFile());
		assertTrue(new String(Files.readAllBytes(got.toPath()), StandardCharsets.UTF_8).startsWith("Cennik testowy"));
		assertNotNull(rig.server.uploadedFile("/pictures/p1.jpg"));
		assertNotNull(rig.server.uploadedFile("/pictures/p1_mini.jpg"));
		// After the sync, every row in the files table is marked with sent=1.
		assertEquals(0, SyncRig.count("files", "sent<>1"));

		// a full send clears the server's files, so the photo sent above goes again
		Files.write(photo.toPath(), new byte[] { 9 });
		// The neutral dialog button picks the full send; rewriting the photo to the single byte 9
		// proves it was uploaded again.
		rig.click(a, R.id.buttonSendFiles, android.app.AlertDialog.BUTTON_NEUTRAL);
		assertEquals(9, rig.server.uploadedFile("/pictures/p1.jpg")[0]);
	}

	@Test
	public void aStickyRestartWithoutIntentDoesNoWork() throws Exception {
		UpdateActivity a = updateScreen();
		// runs as no work: the screen is blocked, then unblocked
		rig.run(null, a.findViewById(R.id.buttonFastSynch));
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aWrongPortEndsInAnErrorShown() throws Exception {
		SyncRig.grantedLicence();
		int closed;
		// Opening and closing a socket on port 0 gives a port the system just handed out and that
		// nothing is expected to listen on now.
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		SyncRig.pointDataServerAt(closed);
		UpdateActivity a = updateScreen();
		rig.click(a, R.id.buttonFastSynch, false);
		String toast = ShadowToast.getTextOfLatestToast();
		assertNotNull(toast);
		// The error toast must name the unreachable port.
		assertTrue(toast, toast.contains(String.valueOf(closed)));
		// The screen is unblocked again after the failure, so the user can retry.
		assertTrue(a.findViewById(R.id.buttonFastSynch).isEnabled());
	}

	/**
	 * Returns the message of the latest alert dialog, failing the test if no dialog was shown.
	 */
	private static String shadowMessage() {
		android.app.AlertDialog d = (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertNotNull("no message shown", d);
		return org.robolectric.Shadows.shadowOf(d).getMessage().toString();
	}
}
