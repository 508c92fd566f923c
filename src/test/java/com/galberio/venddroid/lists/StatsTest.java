/*
 * Drives the statistics screen, opened from the reports menu, over the data that ListsData.seed
 * stores before each test. One test reads the period counts and totals while the start and end
 * dates are picked. Another generates the report files, opens the PDF and then prints over
 * Bluetooth. The last checks that a failed generation still ends in an error toast. The helper
 * pick works through the date dialog that a tapped view opens, and text reads a TextView.
 */
package com.galberio.venddroid.lists;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.TextView;

import com.galberio.venddroid.R;
import com.galberio.venddroid.activity.ViewStatsActivity;
import com.galberio.venddroid.contentprovider.SellDroidContentProvider.PAYMENTS_T;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;

import static com.galberio.venddroid.AppHarness.values;
import static com.galberio.venddroid.lists.ListsData.file;
import static com.galberio.venddroid.lists.ListsData.fromReports;
import static com.galberio.venddroid.lists.ListsData.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StatsTest {

	@Before
	public void seed() {
		ListsData.seed();
	}

	private static String text(ViewStatsActivity s, int id) {
		return ((TextView) s.findViewById(id)).getText().toString();
	}

	/** Picks a day (days ago) in the date dialog that tapping the view opens. */
	private static void pick(ViewStatsActivity s, int view, int daysAgo) {
		s.findViewById(view).performClick();
		// The dialog is taken as the latest one shown, so the click must open it before this line
		// runs.
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar c = Calendar.getInstance();
		// Calendar.add rolls across month and year ends, e.g. 5 days back from the 3rd lands in
		// the previous month.
		c.add(Calendar.DAY_OF_MONTH, -daysAgo);
		d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		d.getButton(Dialog.BUTTON_POSITIVE).performClick();
		// Idling the looper lets the screen recount for the new date before the caller asserts.
		ListsData.idle();
	}

	@Test
	public void periodStatisticsCountTheOrdersAndPayments() throws Exception {
		ViewStatsActivity s = fromReports(R.id.buttonStats);
		// today: order 201 (4 x 10.00 + 2 x 5.00 net, 60.00 gross, cash) and the KP of 50.00
		assertEquals("1", text(s, R.id.textViewOrderCount));
		assertEquals("2", text(s, R.id.textViewPositionCount));
		// Net is 4 x 10.00 + 2 x 5.00 = 50.00, and the gross 60.00 is read from the next field.
		assertEquals("50.00", text(s, R.id.textViewValue));
		assertEquals("60.00", text(s, R.id.textViewValueB));
		// The payment fields show 50.00 from the KP and 60.00 from the cash order, and their sum
		// of 110.00.
		assertEquals("50.00", text(s, R.id.textViewPayment));
		assertEquals("60.00", text(s, R.id.textViewPaymentF));
		assertEquals("110.00", text(s, R.id.textViewPaymentS));

		// from 5 days ago: order 202 of 3 days ago too
		pick(s, R.id.textViewDateS, 5);
		// Order 202 adds one order, one position, 10.00 net and 12.30 gross, so net becomes 60.00
		// and gross 72.30.
		assertEquals("2", text(s, R.id.textViewOrderCount));
		assertEquals("3", text(s, R.id.textViewPositionCount));
		assertEquals("60.00", text(s, R.id.textViewValue));
		assertEquals("72.30", text(s, R.id.textViewValueB));

		// a day 10 days ago (the start follows the end back): nothing
		pick(s, R.id.textViewDateE, 10);
		// Only the day 10 days ago is covered, and the seed has nothing on it, so every count and
		// sum is zero.
		assertEquals("0", text(s, R.id.textViewOrderCount));
		assertEquals("0", text(s, R.id.textViewPositionCount));
		assertEquals("0.00", text(s, R.id.textViewValue));
		assertEquals("0.00", text(s, R.id.textViewValueB));
		assertEquals("0.00", text(s, R.id.textViewPayment));
		assertEquals("0.00", text(s, R.id.textViewPaymentS));
	}

	@Test
	public void reportIsGeneratedAndOpensAsPdf() throws Exception {
		ViewStatsActivity s = fromReports(R.id.buttonStats);
		pick(s, R.id.textViewDateS, 5);
		s.findViewById(R.id.buttonGener).performClick();
		// Generation runs behind a progress dialog, so the files are read only after it has
		// finished.
		ListsData.waitForProgress();
		String txt = read(file("txt/stats.txt"));
		assertTrue(txt, txt.contains("Raport sprzeda\u017cy"));
		// (?s) lets the regex span lines, and columns are split by '|'; the FA row leaves empty
		// the column where the WZ row repeats 60.00.
		assertTrue(txt, txt.matches("(?s).*WZ -1/-1/-1 .*\\| +60\\.00\\| +60\\.00\\|ALFA.*"));
		assertTrue(txt, txt.matches("(?s).*FA -1/-1/-1 .*\\| +12\\.30\\| +\\|BETA.*"));
		// 72.30 = 60.00 + 12.30 across both rows.
		assertTrue(txt, txt.matches("(?s).*RAZEM:\\s+72\\.30\\|\\s+60\\.00\n.*"));
		assertTrue(read(file("html/stats.html")).contains("ALFA"));

		// Under the seeded print type, printing opens the PDF in a viewer through ACTION_VIEW.
		s.findViewById(R.id.buttonPrint).performClick();
		Intent v = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, v.getAction());
		File pdf = new File(v.getData().getPath());
		assertEquals(file("pdf/stats.pdf"), pdf);
		String shown = Pdf.text(pdf);
		assertTrue(shown, shown.contains("ALFA") && shown.contains("BETA") && shown.contains("72.30"));

		// the Bluetooth print waits on the printer behind a progress dialog, off the UI thread
		ListsData.preferences("print_type", "B", "print_address", "00:11:22:33:44:77");
		s.findViewById(R.id.buttonPrint).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
		ListsData.waitForProgress();
		// The Bluetooth output lands in a file named after the printer address.
		assertTrue(read(file("printer/00:11:22:33:44:77.txt")).contains("Raport sprzeda"));
	}

	@Test
	public void failedReportClosesItsDialog() throws Exception {
		// a KP of today stored without an invoice number
		ListsData.cr().insert(PAYMENTS_T.CONTENT_URI, values("_id", 302, "doc_type", "KP", "cash", 2000,
				"payment_date", (int) ListsData.today(11), "payer_s", "K011", "payer_name", "ALFA", "vindication_id", "9501", "doc_num", "FV/1"));
		// The screen is opened after the insert, so today's period includes the KP with no invoice
		// number.
		ViewStatsActivity s = fromReports(R.id.buttonStats);
		s.findViewById(R.id.buttonGener).performClick();
		ListsData.waitForProgress();
		// The toast is checked after waitForProgress, so the failure path closes the dialog and
		// reports the error.
		assertEquals("Nie uda\u0142o si\u0119 wygenerowa\u0107 plik\u00f3w.", ShadowToast.getTextOfLatestToast());
	}
}
