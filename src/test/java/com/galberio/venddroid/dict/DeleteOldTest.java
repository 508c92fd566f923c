/*
 * Checks the delete-old-orders screen reached from the reports menu. It defaults to 8 days and
 * takes a new count from the number keypad. After confirmation it removes orders older than that
 * count, together with their positions, and keeps newer ones. Order dates are seeded in Unix
 * seconds relative to now.
 */
package com.galberio.venddroid.dict;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.galberio.venddroid.R;
import com.galberio.venddroid.contentprovider.SellDroidContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeleteOldTest {

	@Test
	public void removesOrdersOlderThanTheDaysGivenAndKeepsNewer() throws Exception {
		long now = System.currentTimeMillis() / 1000;
		// Order 1 is 20 days old and order 2 is 5 days old; both are marked sent and each has one
		// position.
		DictFlow.row("orders_headers", "_id", 1, "sent", 1, "order_date", now - 20 * 86400, "doc_type", "UZ");
		DictFlow.row("orders_positions", "order_id", 1, "id_product", 1, "quantity", 1000);
		DictFlow.row("orders_headers", "_id", 2, "sent", 1, "order_date", now - 5 * 86400, "doc_type", "UZ");
		DictFlow.row("orders_positions", "order_id", 2, "id_product", 1, "quantity", 2000);

		Activity main = DictFlow.startActiveApp();
		main.findViewById(R.id.buttonReport).performClick();
		Activity reports = DictFlow.next(main).get();
		reports.findViewById(R.id.deleteOldButton).performClick();
		Activity delete = DictFlow.next(reports).get();
		TextView days = delete.findViewById(R.id.textViewDays);
		assertEquals("8 dni.", days.getText().toString());

		// 10 days typed on the number keypad
		days.performClick();
		android.content.Intent req = DictFlow.started(delete);
		Activity keypad = DictFlow.open(req).get();
		// Tapping the days label opened the keypad, and the keys one and zero give 10.
		keypad.findViewById(R.id.buttonOne).performClick();
		keypad.findViewById(R.id.buttonZero).performClick();
		keypad.findViewById(R.id.buttonOk).performClick();
		shadowOf(delete).receiveResult(req, shadowOf(keypad).getResultCode(), shadowOf(keypad).getResultIntent());
		assertEquals("10 dni.", days.getText().toString());

		delete.findViewById(R.id.textViewDelete).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling after the dialog's confirm button lets the deletion finish before the rows are
		// counted.
		DictFlow.idle();
		// With 10 days, the 20-day-old order is removed and the 5-day-old one kept, and the single
		// position left shows that order 1's position went with it.
		assertEquals(0, DictFlow.count(SellDroidContentProvider.ORDERSHEADERS.CONTENT_URI, "_id=1"));
		assertEquals(1, DictFlow.count(SellDroidContentProvider.ORDERSHEADERS.CONTENT_URI, "_id=2"));
		assertEquals(1, DictFlow.count(SellDroidContentProvider.ORDERSPOSITIONS.CONTENT_URI, null));
	}
}
