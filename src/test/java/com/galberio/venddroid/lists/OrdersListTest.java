package com.galberio.venddroid.lists;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.galberio.venddroid.AppHarness;
import com.galberio.venddroid.R;
import com.galberio.venddroid.activity.EditNumberActivity;
import com.galberio.venddroid.activity.EditOrderActivity;
import com.galberio.venddroid.activity.ViewOrdersActivity;
import com.galberio.venddroid.activity.ViewSentOrderActivity;
import com.galberio.venddroid.contentprovider.SellDroidContentProvider.ORDERSHEADERS;
import com.galberio.venddroid.contentprovider.SellDroidContentProvider.ORDERSPOSITIONS;
import com.galberio.venddroid.contentprovider.SellDroidContentProvider.PRODUCTS;
import com.galberio.venddroid.model.OrderView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.UUID;

import static com.galberio.venddroid.AppHarness.values;
import static com.galberio.venddroid.lists.ListsData.choose;
import static com.galberio.venddroid.lists.ListsData.column;
import static com.galberio.venddroid.lists.ListsData.cr;
import static com.galberio.venddroid.lists.ListsData.file;
import static com.galberio.venddroid.lists.ListsData.longPress;
import static com.galberio.venddroid.lists.ListsData.read;
import static com.galberio.venddroid.lists.ListsData.tapRow;
import static com.galberio.venddroid.lists.ListsData.today;
import static com.galberio.venddroid.lists.ListsData.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrdersListTest {

	private static final String NUMBER = "1/999/" + Calendar.getInstance().get(Calendar.YEAR);

	@Before
	public void seed() {
		ListsData.seed();
	}

	/** The orders list as the main menu's button opens it. */
	private static ViewOrdersActivity orders() throws Exception {
		AppHarness.bindUpdateService();
		Activity menu = AppHarness.startLauncher().get();
		menu.findViewById(R.id.buttonDebt).performClick();
		Intent i = shadowOf(menu).getNextStartedActivity();
		assertEquals(ViewOrdersActivity.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(ViewOrdersActivity.class, i).setup().get();
	}

	/** Generates the documents of order 201 (the list's second row) from its context menu. */
	private static ViewOrdersActivity generated() throws Exception {
		ViewOrdersActivity o = orders();
		choose(o, longPress(o, 1), 2);
		return o;
	}

	@Test
	public void listShowsAndFilters() throws Exception {
		ViewOrdersActivity o = orders();
		assertEquals(Arrays.asList("202", "201"), column(o, R.id.textViewDocNum));
		assertEquals(Arrays.asList("FA", "WZ"), column(o, R.id.textViewDocType));
		assertEquals(Arrays.asList("BETA", "ALFA"), column(o, R.id.textViewCustomerName));
		assertEquals(Arrays.asList("12.30", "60.00"), column(o, R.id.textViewPrice));
		assertEquals(Arrays.asList("x", "o"), column(o, R.id.textViewMark));

		((EditText) o.findViewById(R.id.editTextNameLike)).setText("alf");
		assertEquals(Arrays.asList("201"), column(o, R.id.textViewDocNum));
		((EditText) o.findViewById(R.id.editTextNameLike)).setText("");
		o.findViewById(R.id.textViewMarkH).performClick();
		assertEquals(Arrays.asList("201"), column(o, R.id.textViewDocNum));
		o.findViewById(R.id.textViewMarkH).performClick();
		assertEquals(2, column(o, R.id.textViewDocNum).size());

		// the last 1 day instead of 8 leaves out the order of 3 days ago
		o.findViewById(R.id.textViewDays).performClick();
		Intent edit = shadowOf(o).getNextStartedActivityForResult().intent;
		assertEquals(8, edit.getIntExtra("com.galberio.venddroid.value", 0));
		Activity k = Robolectric.buildActivity(EditNumberActivity.class, edit).setup().get();
		k.findViewById(R.id.buttonBack).performClick();
		k.findViewById(R.id.buttonOne).performClick();
		k.findViewById(R.id.buttonOk).performClick();
		shadowOf(o).receiveResult(edit, shadowOf(k).getResultCode(), shadowOf(k).getResultIntent());
		assertEquals("z ostatnich 1 dni", ((TextView) o.findViewById(R.id.textViewDays)).getText().toString());
		assertEquals(Arrays.asList("201"), column(o, R.id.textViewDocNum));
	}

	@Test
	public void sentOrderOpensReadOnlyAndUnsentForEditing() throws Exception {
		// a fourth figure in thousandths (an inventory keeps a count there)
		cr().update(ORDERSPOSITIONS.CONTENT_URI, values("min_sell_price", 1234), "order_id=202", null);
		ViewOrdersActivity o = orders();
		tapRow(o, 0);
		Intent i = shadowOf(o).getNextStartedActivity();
		assertEquals(ViewSentOrderActivity.class.getName(), i.getComponent().getClassName());
		Activity s = Robolectric.buildActivity(ViewSentOrderActivity.class, i).setup().get();
		assertEquals("BETA", ((TextView) s.findViewById(R.id.textViewCustomerShortName)).getText().toString());
		assertEquals("FA", ((TextView) s.findViewById(R.id.textViewDocumentType)).getText().toString());
		assertEquals("10.00", ((TextView) s.findViewById(R.id.textViewNetto)).getText().toString());
		assertEquals(Arrays.asList("Baton"), column(s, R.id.textViewName));
		assertEquals(Arrays.asList("1.234"), column(s, R.id.textViewQuantity4));
		// the order's dates (stored in seconds), term and payment type, read and passed on
		long day = (today(10) - 3 * ListsData.DAY) * 1000;
		assertEquals(day, new OrderView(202L, s).getDeliveryDate().getTime());
		OrderView passed = new OrderView(i.getBundleExtra("com.galberio.venddroid.order"), s);
		assertEquals(day, passed.getDeliveryDate().getTime());
		assertEquals(day + 7 * ListsData.DAY * 1000, passed.getPaymentDate().getTime());
		assertEquals("P", passed.getPaymentType());

		tapRow(o, 1);
		assertEquals(EditOrderActivity.class.getName(), shadowOf(o).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void generateWritesTheFourDocumentsWithANewInvoiceNumber() throws Exception {
		generated();
		assertEquals(NUMBER, value(ORDERSHEADERS.CONTENT_URI, "invoice_no", "_id=201"));
		assertEquals("1", value(ORDERSHEADERS.CONTENT_URI, "docs_gen_count", "_id=201"));
		String txt = read(file("txt/201.txt"));
		assertTrue(txt, txt.contains("Dokument WZ  " + NUMBER));
		assertTrue(txt, txt.matches("(?s).*Baton .* 4\\.00 .* 49\\.20\n.*"));
		assertTrue(txt, txt.matches("(?s).*Woda .* 2\\.00 .* 10\\.80\n.*"));
		assertTrue(txt, txt.matches("(?s).*Warto\u015b\u0107 faktury: +60\\.00.*"));
		assertTrue(read(file("html/201.html")).contains("Dokument&nbsp;WZ&nbsp;&nbsp;" + NUMBER));
		// rate ids are the places in the fiscal rate list 23%, 8%, ...
		assertTrue(read(file("fis/201.fis")).contains("trline\tnaBaton\tvt0\t"));
		assertTrue(read(file("fis/201.fis")).contains("trline\tnaWoda\tvt1\t"));
		String pdf = Pdf.text(file("pdf/201.pdf"));
		assertTrue(pdf, pdf.contains("Dokument WZ  " + NUMBER));
		assertTrue(pdf, pdf.contains("Woda"));
	}

	@Test
	public void recoveredOrderWithoutLocalCustomerGeneratesItsDocuments() throws Exception {
		// as history recovery leaves an order: sent 3, the customer only by its external id
		ListsData.insert(ORDERSHEADERS.CONTENT_URI, values("_id", 200, "sent", 3, "delivery_date", (int) today(8),
				"doc_type", "WZ", "doc_termin", 7, "description", "", "payment_type", "Z", "payer_id", "K011",
				"order_date", (int) today(8), "customer_id", "K011", "short_name", "ALFA", "name_escaped", "ALFA",
				"invoice_id", "12", "invoice_no", "12/1/2026", "print_count", 0, "docs_gen_count", 0));
		ListsData.position(200, 2, 1000, 500, 540, 8000);
		ViewOrdersActivity o = orders();
		assertEquals("200", column(o, R.id.textViewDocNum).get(2));
		choose(o, longPress(o, 2), 2);
		String txt = read(file("txt/200.txt"));
		assertTrue(txt, txt.contains("Dokument WZ  12/1/2026"));
		assertTrue(txt, txt.contains(new java.text.SimpleDateFormat("d-MM-yyyy").format(new java.util.Date(today(8) * 1000))));
	}

	@Test
	public void printTypeBSendsTheTextToThePrinter() throws Exception {
		ListsData.preferences("print_type", "B", "print_address", "00:11:22:33:44:55");
		ViewOrdersActivity o = generated();
		Dialog generating = ShadowDialog.getLatestDialog();
		choose(o, longPress(o, 1), 1);
		// the print runs on a worker thread behind its own progress dialog
		assertNotSame(generating, ShadowDialog.getLatestDialog());
		File printed = file("printer/00:11:22:33:44:55.txt");
		String out = new String(Files.readAllBytes(printed.toPath()), StandardCharsets.ISO_8859_1);
		String txt = read(file("txt/201.txt"));
		// ESC SI first, then the document's lines in the printer's code page (L: Latin-2)
		assertEquals("\u001b\u000f\n" + new String(txt.getBytes("ISO-8859-2"), StandardCharsets.ISO_8859_1), out);
		assertEquals("1", value(ORDERSHEADERS.CONTENT_URI, "print_count", "_id=201"));
	}

	@Test
	public void printTypePOpensThePdfInAViewer() throws Exception {
		ViewOrdersActivity o = generated();
		choose(o, longPress(o, 1), 1);
		Intent v = shadowOf(o).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, v.getAction());
		assertEquals("application/pdf", v.getType());
		assertEquals("com.dynamixsoftware.printershare", v.getPackage());
		File pdf = new File(v.getData().getPath());
		assertEquals(file("pdf/201.pdf"), pdf);
		assertTrue(Pdf.text(pdf).contains("Dokument WZ  " + NUMBER));
		assertFalse(Pdf.text(pdf).contains("SELLDROID"));
	}

	@Test
	public void sendMailsThePdfToTheCustomer() throws Exception {
		ListsData.cr().update(android.net.Uri.withAppendedPath(com.galberio.venddroid.contentprovider.SellDroidContentProvider.CONTENT_URI,
				"permissions"), values("email", 1), null, null);
		ListsData.cr().update(com.galberio.venddroid.contentprovider.SellDroidContentProvider.CUSTOMERS.CONTENT_URI,
				values("email", "alfa@example.com"), "_id=11", null);
		ViewOrdersActivity o = generated();
		choose(o, longPress(o, 1), 3);
		Intent chooser = shadowOf(o).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		assertEquals(Arrays.asList("alfa@example.com"), Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
		assertEquals(file("pdf/201.pdf"), new File(((android.net.Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()));
	}

	@Test
	public void clearOrderDeletesItsPositions() throws Exception {
		ViewOrdersActivity o = orders();
		choose(o, longPress(o, 1), 4);
		assertEquals("0", value(ORDERSPOSITIONS.CONTENT_URI, "count(*)", "order_id=201"));
		assertEquals("1", value(ORDERSPOSITIONS.CONTENT_URI, "count(*)", "order_id=202"));
		assertEquals(Arrays.asList("12.30", "0.00"), column(o, R.id.textViewPrice));
	}

	@Test
	public void fiscalReceiptStreamsTheFisFileToTheFiscalPrinter() throws Exception {
		// a receipt (IN) of 1 x P2, named with Polish letters, and 1 x P1; the fiscal printer as FindPrinterActivity stores it
		ListsData.header(203, 11, "K011", "ALFA", "IN", "Z", 0, today(11));
		ListsData.position(203, 2, 1000, 500, 540, 8000);
		// P1 at a rate that the fiscal printer does not have (7%)
		ListsData.position(203, 1, 1000, 1000, 1070, 7000);
		cr().update(PRODUCTS.CONTENT_URI, values("name", "Woda źródlana"), "_id=2", null);
		ListsData.preferences("fiskal_type", "B", "fiskal_name", "Kasa", "fiskal_address", "00:11:22:33:44:66");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice kasa = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
		shadowOf(kasa).setName("Kasa");
		shadowOf(adapter).setBondedDevices(Collections.singleton(kasa));
		BluetoothSocket socket = kasa.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"));
		// the printer's reply: an ETX-terminated frame
		shadowOf(socket).getInputStreamFeeder().write("\u00020\tOK\u0003".getBytes(StandardCharsets.US_ASCII));

		ViewOrdersActivity o = orders();
		assertEquals("203", column(o, R.id.textViewDocNum).get(0));
		choose(o, longPress(o, 0), 2);
		Dialog generating = ShadowDialog.getLatestDialog();
		choose(o, longPress(o, 0), 0);
		assertNotSame(generating, ShadowDialog.getLatestDialog());
		assertFalse("socket closed after the receipt", socket.isConnected());
		// an unknown rate is not sent as the first rate (23%)
		assertTrue(read(file("fis/203.fis")).contains("trline\tnaBaton\tvt-1\t"));

		ByteArrayOutputStream expected = new ByteArrayOutputStream();
		for (String line : read(file("fis/203.fis")).split("\n"))
			expected.write(line.getBytes(StandardCharsets.ISO_8859_1));
		InputStream sent = shadowOf(socket).getOutputStreamSink();
		byte[] out = new byte[sent.available()];
		sent.read(out);
		assertEquals(new String(expected.toByteArray(), StandardCharsets.ISO_8859_1), new String(out, StandardCharsets.ISO_8859_1));
		assertTrue(new String(out, StandardCharsets.ISO_8859_1).contains(
				"\u0002trline\tna" + new String("Woda źródlana".getBytes("ISO-8859-2"), StandardCharsets.ISO_8859_1) + "\t"));
		assertEquals("1", value(ORDERSHEADERS.CONTENT_URI, "print_count", "_id=203"));
	}

	@Test
	public void fiscalReceiptWithoutConnectionTellsTheUser() throws Exception {
		ListsData.header(203, 11, "K011", "ALFA", "IN", "Z", 0, today(11));
		ListsData.position(203, 2, 1000, 500, 540, 8000);
		// the fiscal printer is not bonded, so no connection can be made
		ListsData.preferences("fiskal_type", "B", "fiskal_address", "00:11:22:33:44:66");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		ViewOrdersActivity o = orders();
		choose(o, longPress(o, 0), 2);
		choose(o, longPress(o, 0), 0);
		assertEquals("Brak połączenia z drukarką fiskalną.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void generationFailingInTheOrderPathCountsOnce() throws Exception {
		// a line of quantity 0 makes the order's layout fail after the count was raised; the
		// fallback then writes the documents
		ListsData.header(203, 11, "K011", "ALFA", "WZ", "Z", 0, today(11));
		ListsData.position(203, 1, 0, 1000, 0, 23000);
		ViewOrdersActivity o = orders();
		choose(o, longPress(o, 0), 2);
		assertTrue(file("txt/203.txt").exists());
		assertEquals("1", value(ORDERSHEADERS.CONTENT_URI, "docs_gen_count", "_id=203"));
	}
}
