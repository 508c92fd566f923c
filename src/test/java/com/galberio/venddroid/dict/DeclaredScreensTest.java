/*
 * Starts two activities directly with the extras they read and checks what they show or return.
 * The rows they need are inserted straight into their tables with DictFlow.row.
 */
package com.galberio.venddroid.dict;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galberio.venddroid.R;
import com.galberio.venddroid.activity.ViewSalesActivity;
import com.galberio.venddroid.activity.ViewSimpleTablePromotions;
import com.galberio.venddroid.contentprovider.SellDroidContentProvider.PROMOTIONS_T;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The screens the manifest declares and no code starts: they run when started with their extras. */
@RunWith(RobolectricTestRunner.class)
public class DeclaredScreensTest {

	@Test
	public void salesListShowsTheCustomersInvoicePositions() {
		DictFlow.row("customers", "_id", 7, "id", "K7", "short_name", "AUTOMAT 7");
		// Only customer 7's position should be listed; the customer_id extra filters out the
		// position for customer 8.
		DictFlow.row("inv_positions", "_id", 1, "id_customer", 7, "inv_date", 1700000000, "product_name", "Woda", "quantity", 2500,
				"price_real", 1999);
		DictFlow.row("inv_positions", "_id", 2, "id_customer", 8, "inv_date", 1700000000, "product_name", "Sok", "quantity", 1000,
				"price_real", 500);
		Activity a = Robolectric.buildActivity(ViewSalesActivity.class,
				new Intent().putExtra("com.galberio.venddroid.customer_id", 7L)).setup().get();
		ListView list = a.findViewById(android.R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Woda", ((TextView) row.findViewById(R.id.textViewName)).getText().toString());
		// The total 49.98 matches quantity 2500 read as 2.5 times price 1999 read as 19.99, which
		// is 49.975 rounded up.
		assertEquals("49.98", ((TextView) row.findViewById(R.id.textViewPriceTotal)).getText().toString());
	}

	@Test
	public void promotionsPickerReturnsTheTappedPromotion() {
		DictFlow.row("promotions", "_id", 9, "id_promotion", 9, "id_customer", 0, "name", "Nabiał -10%", "type", "!");
		// The picker reads its content URI, purpose and header from extras, and the purpose value
		// is passed as it stands.
		Intent in = new Intent().putExtra("com.galberio.venddroid.uri", PROMOTIONS_T.CONTENT_URI.toString())
				.putExtra("com.galberio.venddroid.purpose", 1).putExtra("com.galberio.venddroid.header", "Promocje");
		Activity a = Robolectric.buildActivity(ViewSimpleTablePromotions.class, in).setup().get();
		ListView list = a.findViewById(android.R.id.list);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Nabiał -10%", ((TextView) row.findViewById(R.id.textView)).getText().toString());
		// Tapping the row finishes the picker with RESULT_OK and the promotion's id 9 in the id
		// extra.
		list.performItemClick(row, 0, list.getAdapter().getItemId(0));
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(9L, shadowOf(a).getResultIntent().getLongExtra("com.galberio.venddroid.id", 0));
	}
}
