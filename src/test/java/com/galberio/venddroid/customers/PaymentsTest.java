/*
 * Tests recording customer payments against the debts seeded by CustomersData, in two ways. One is
 * cash typed on the debts screen reached from the customer's details; the other is a whole
 * document paid from the customer payment list. Each test checks the stored PAYMENTS_T row, where
 * the amount is kept in hundredths and sent stays 0. It also checks that the amount left to pay
 * and the debt on the details screen drop by the paid sum. Child screens, such as the number
 * keypad, are built from the recorded intent and their results handed back by hand.
 */
package com.galberio.venddroid.customers;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.galberio.venddroid.R;
import com.galberio.venddroid.activity.CustomerPaymentActivity;
import com.galberio.venddroid.activity.EditBigDecimalActivity;
import com.galberio.venddroid.activity.PayDocumentActivity;
import com.galberio.venddroid.activity.ViewCustomerDetails;
import com.galberio.venddroid.activity.ViewVindicationActivity;
import com.galberio.venddroid.contentprovider.SellDroidContentProvider.PAYMENTS_T;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import static com.galberio.venddroid.customers.CustomersData.column;
import static com.galberio.venddroid.customers.CustomersData.tapRow;
import static com.galberio.venddroid.customers.CustomersData.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {

	/**
	 * Runs before each test; as the first test reads them, ALFA's debts are FV/1 at 150.00 and
	 * FV/2 at 50.00.
	 */
	@Before
	public void seed() {
		CustomersData.seedCustomers();
		CustomersData.seedDebts();
	}

	private static Activity detailsOfAlfa() {
		// The details screen reads the extra id_customer, while the debts and payment screens read
		// customer_id.
		Intent i = new Intent().putExtra("com.galberio.venddroid.id_customer", 1L);
		return Robolectric.buildActivity(ViewCustomerDetails.class, i).setup().get();
	}

	/** Opens the debts screen from the customer's details, as a tap on the debt table does. */
	private static Activity debts() {
		Activity d = detailsOfAlfa();
		// The debt table is clickable, and tapping it starts ViewVindicationActivity with a plain
		// intent that is rebuilt here as the system would.
		d.findViewById(R.id.tableLayoutDebt).performClick();
		Intent i = shadowOf(d).getNextStartedActivity();
		assertEquals(ViewVindicationActivity.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(ViewVindicationActivity.class, i).setup().get();
	}

	/** Types the keys on the real number keypad that a tap opened and hands its result back. */
	private static void keypad(Activity caller, int... keys) {
		// Must run straight after the tap that opened the keypad, because it pops the next intent
		// started for a result. The keys are button ids pressed in order, so four then zero gives
		// 40 before OK returns the value.
		ShadowActivity.IntentForResult edit = shadowOf(caller).getNextStartedActivityForResult();
		assertEquals(EditBigDecimalActivity.class.getName(), edit.intent.getComponent().getClassName());
		Activity k = Robolectric.buildActivity(EditBigDecimalActivity.class, edit.intent).setup().get();
		for (int key : keys)
			k.findViewById(key).performClick();
		k.findViewById(R.id.buttonOk).performClick();
		shadowOf(caller).receiveResult(edit.intent, shadowOf(k).getResultCode(), shadowOf(k).getResultIntent());
	}

	@Test
	public void cashPaymentIsStoredAndLowersWhatIsLeftToPay() {
		Activity v = debts();
		assertEquals(Arrays.asList("FV/1", "FV/2"), column(v, R.id.textViewDocNum));
		assertEquals(Arrays.asList("150.00", "50.00"), column(v, R.id.textViewDocNotPayed));
		// Only FV/1 shows a delay, of 10; the FV/2 field is empty.
		assertEquals(Arrays.asList("10", ""), column(v, R.id.textViewDelay));
		assertEquals("ALFA", ((TextView) v.findViewById(R.id.textViewPayCust)).getText().toString());

		v.findViewById(R.id.textViewCash).performClick();
		keypad(v, R.id.buttonFour, R.id.buttonZero);
		// Idles the main looper so that work posted after the keypad result runs before the cash
		// label is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("40.00", ((TextView) v.findViewById(R.id.textViewCash)).getText().toString());
		v.findViewById(R.id.buttonOk).performClick();
		// OK stores the payment and finishes the screen.
		assertTrue(v.isFinishing());

		// 40.00 is stored as 4000 in the cash column.
		assertEquals("4000", value(PAYMENTS_T.CONTENT_URI, "cash", "payer=1"));
		assertEquals("0", value(PAYMENTS_T.CONTENT_URI, "sent", "payer=1"));
		v = debts();
		// The 40.00 came off FV/1 (150.00 − 40.00 = 110.00) and FV/2 is unchanged; the details
		// debt falls from 200.00 to 160.00.
		assertEquals(Arrays.asList("110.00", "50.00"), column(v, R.id.textViewDocNotPayed));
		assertEquals("Dzisiaj: 40.00", ((TextView) v.findViewById(R.id.textViewPay1)).getText().toString());
		assertEquals("Teraz: 40.00", ((TextView) v.findViewById(R.id.textViewPay2)).getText().toString());
		assertEquals("160.00", ((TextView) detailsOfAlfa().findViewById(R.id.textViewDebtUsed)).getText().toString());

		// BETA has no documents: the cash field still shows the amount typed
		v = Robolectric.buildActivity(ViewVindicationActivity.class, new Intent().putExtra("com.galberio.venddroid.customer_id", 2L)).setup().get();
		v.findViewById(R.id.textViewCash).performClick();
		keypad(v, R.id.buttonTwo, R.id.buttonZero);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("20.00", ((TextView) v.findViewById(R.id.textViewCash)).getText().toString());
	}

	@Test
	public void documentPaymentIsStoredAndLowersWhatIsLeftToPay() {
		// the order screen opens the payments with the customer's inner id
		Intent start = new Intent().putExtra("com.galberio.venddroid.customer_id", 1L);
		Activity p = Robolectric.buildActivity(CustomerPaymentActivity.class, start).setup().get();
		// Row 0 is FV/1, and tapping it starts PayDocumentActivity for a result.
		tapRow(p, 0);
		ShadowActivity.IntentForResult pay = shadowOf(p).getNextStartedActivityForResult();
		assertEquals(PayDocumentActivity.class.getName(), pay.intent.getComponent().getClassName());

		Activity d = Robolectric.buildActivity(PayDocumentActivity.class, pay.intent).setup().get();
		assertEquals("FV/1", ((TextView) d.findViewById(R.id.textViewDocument)).getText().toString());
		assertEquals("150.00", ((TextView) d.findViewById(R.id.textViewNotPayed)).getText().toString());
		// Tapping textViewAll copies the whole unpaid 150.00 into the cash field.
		d.findViewById(R.id.textViewAll).performClick();
		assertEquals("150.00", ((TextView) d.findViewById(R.id.textViewCash)).getText().toString());
		d.findViewById(R.id.buttonOk).performClick();
		shadowOf(p).receiveResult(pay.intent, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());

		// The payment is tied to the document through id_vindication 501 and stored as 15000; FV/1
		// drops to 0.00 and ALFA's debt to the 50.00 left on FV/2.
		assertEquals("15000", value(PAYMENTS_T.CONTENT_URI, "cash", "id_vindication=501"));
		assertEquals("0", value(PAYMENTS_T.CONTENT_URI, "sent", "id_vindication=501"));
		assertEquals(Arrays.asList("0.00", "50.00"), column(p, R.id.textViewDocNotPayed));
		assertEquals("50.00", ((TextView) detailsOfAlfa().findViewById(R.id.textViewDebtUsed)).getText().toString());
	}
}
