package com.galberio.venddroid.lists;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import com.galberio.venddroid.R;
import com.galberio.venddroid.activity.EditBigDecimalActivity;
import com.galberio.venddroid.activity.PayDocumentActivity;
import com.galberio.venddroid.activity.ViewPaymentListActivity;
import com.galberio.venddroid.contentprovider.SellDroidContentProvider.PAYMENTS_T;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import static com.galberio.venddroid.lists.ListsData.choose;
import static com.galberio.venddroid.lists.ListsData.column;
import static com.galberio.venddroid.lists.ListsData.file;
import static com.galberio.venddroid.lists.ListsData.fromReports;
import static com.galberio.venddroid.lists.ListsData.longPress;
import static com.galberio.venddroid.lists.ListsData.read;
import static com.galberio.venddroid.lists.ListsData.tapRow;
import static com.galberio.venddroid.lists.ListsData.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PaymentsListTest {

	@Before
	public void seed() {
		ListsData.seed();
	}

	@Test
	public void paymentIsEditedAndItsKPPrinted() throws Exception {
		ListsData.preferences("print_type", "B", "print_address", "00:11:22:33:44:66");
		ViewPaymentListActivity p = fromReports(R.id.buttonPayments);
		assertEquals(Arrays.asList("FV/1"), column(p, R.id.textViewDocNum));
		assertEquals(Arrays.asList("50.00"), column(p, R.id.textViewPrice));

		// 40.00 instead of 50.00 through the payment screen and its keypad
		tapRow(p, 0);
		ShadowActivity.IntentForResult pay = shadowOf(p).getNextStartedActivityForResult();
		assertEquals(PayDocumentActivity.class.getName(), pay.intent.getComponent().getClassName());
		Activity d = Robolectric.buildActivity(PayDocumentActivity.class, pay.intent).setup().get();
		d.findViewById(R.id.textViewCash).performClick();
		Intent edit = shadowOf(d).getNextStartedActivityForResult().intent;
		Activity k = Robolectric.buildActivity(EditBigDecimalActivity.class, edit).setup().get();
		k.findViewById(R.id.buttonFour).performClick();
		k.findViewById(R.id.buttonZero).performClick();
		k.findViewById(R.id.buttonOk).performClick();
		shadowOf(d).receiveResult(edit, shadowOf(k).getResultCode(), shadowOf(k).getResultIntent());
		d.findViewById(R.id.buttonOk).performClick();
		shadowOf(p).receiveResult(pay.intent, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		assertEquals("4000", value(PAYMENTS_T.CONTENT_URI, "cash", "_id=301"));
		assertEquals(Arrays.asList("40.00"), column(p, R.id.textViewPrice));

		// generate, then print the KP
		assertFalse(longPress(p, 0).findItem(0).isEnabled());
		choose(p, longPress(p, 0), 1);
		String number = value(PAYMENTS_T.CONTENT_URI, "invoice_no", "_id=301");
		assertFalse(number.startsWith("-1"));
		String txt = read(file("txt/k301.txt"));
		assertTrue(txt, txt.contains("Dow\u00f3d Wp\u0142aty KP " + number));
		assertTrue(txt, txt.matches("(?s).*dokument-FV/1 +40\\.00\n.*"));
		assertTrue(read(file("html/k301.html")).contains("KP&nbsp;" + number));
		assertTrue(Pdf.text(file("pdf/k301.pdf")).contains("Dowod Wplaty KP " + number));

		// the Bluetooth print waits on the printer behind a progress dialog, off the UI thread
		p.onContextItemSelected(longPress(p, 0).findItem(0));
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
		ListsData.waitForProgress();
		String out = new String(Files.readAllBytes(file("printer/00:11:22:33:44:66.txt").toPath()), StandardCharsets.ISO_8859_1);
		assertEquals("\u001b\u000f\n" + new String(txt.getBytes("ISO-8859-2"), StandardCharsets.ISO_8859_1), out);
		assertEquals("1", value(PAYMENTS_T.CONTENT_URI, "print_count", "_id=301"));
		// edits, generating and printing keep the date the payment was taken
		assertEquals(Long.toString(ListsData.today(9)), value(PAYMENTS_T.CONTENT_URI, "payment_date", "_id=301"));
	}

	@Test
	public void printTypeWOpensTheKPdf() throws Exception {
		ListsData.preferences("print_type", "W");
		ViewPaymentListActivity p = fromReports(R.id.buttonPayments);
		choose(p, longPress(p, 0), 1);
		choose(p, longPress(p, 0), 0);
		Intent v = shadowOf(p).getNextStartedActivity();
		assertEquals("com.dynamixsoftware.printershare", v.getPackage());
		File pdf = new File(v.getData().getPath());
		assertEquals(file("pdf/k301.pdf"), pdf);
		assertTrue(Pdf.text(pdf).contains("dokument-FV/1"));
	}
}
