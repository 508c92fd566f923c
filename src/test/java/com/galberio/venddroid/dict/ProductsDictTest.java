/*
 * Tests filtering the product dictionary list, reached from the main menu through the dictionaries
 * screen. seedProducts, which AdnewsTest also uses, inserts three products with their state rows,
 * two producers, and promotion 9 covering product 2. The test narrows the list by name text,
 * producer and promotion, checking the row count after each step, then deletes one product through
 * its single-item URI.
 */
package com.galberio.venddroid.dict;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galberio.venddroid.R;
import com.galberio.venddroid.activity.ViewArticlesListActivity;
import com.galberio.venddroid.contentprovider.SellDroidContentProvider.PRODUCTS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProductsDictTest {

	static void seedProducts() {
		String[] names = { "MLEKO 1L", "MASLO 200G", "MLEKO 2L" };
		// Producers by product: MLEKO 1L belongs to 1, and MASLO 200G and MLEKO 2L belong to 2.
		long[] producer = { 1, 2, 2 };
		for (int i = 0; i < 3; i++) {
			DictFlow.row("products", "_id", i + 1, "id", "P" + (i + 1), "name", names[i], "name_escaped", names[i], "vat", 2300,
					"group1", producer[i], "group2", 0, "group3", 0, "count_in_box", 0);
			// The state rows share _id with the products, and price1 differs per product: 250, 251
			// and 252.
			DictFlow.row("state", "_id", i + 1, "price1", 250 + i, "price2", 250, "price3", 250, "state", 10000);
		}
		DictFlow.row("group1", "_id", 1, "name", "Mleczarnia A");
		DictFlow.row("group1", "_id", 2, "name", "Mleczarnia B");
		DictFlow.row("promotions", "_id", 9, "id_promotion", 9, "id_customer", 0, "name", "Nabiał -10%", "type", "!");
		// Promotion 9 covers only product 2, with discount 1000.
		DictFlow.row("product_promotion", "id_promotion", 9, "id_product", 2, "discount", 1000, "price", 0, "type", "!");
	}

	private static int rows(Activity a) {
		return ((ListView) a.findViewById(android.R.id.list)).getAdapter().getCount();
	}

	/** Taps the picker's row with the given id and hands its answer back to the list. */
	private static void pick(Activity list, int spinnerId, long rowId) throws Exception {
		// Finds the row's position by scanning item ids for rowId, clicks it with that id and
		// hands the picker's result back; idling lets the list re-query.
		list.findViewById(spinnerId).performClick();
		Intent req = DictFlow.started(list);
		Activity picker = DictFlow.open(req).get();
		ListView pl = picker.findViewById(android.R.id.list);
		int pos = 0;
		while (pl.getAdapter().getItemId(pos) != rowId)
			pos++;
		pl.performItemClick(pl.getAdapter().getView(pos, null, pl), pos, rowId);
		shadowOf(list).receiveResult(req, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		DictFlow.idle();
	}

	@Test
	public void filtersByNameProducerAndPromotion() throws Exception {
		seedProducts();
		Activity main = DictFlow.startActiveApp();
		main.findViewById(R.id.buttonDict).performClick();
		Intent dictReq = DictFlow.started(main);
		Activity dict = DictFlow.open(dictReq).get();
		dict.findViewById(R.id.buttonProducts).performClick();
		// The dictionaries screen returns its choice to the main menu as a result, and the main
		// menu then starts the products list.
		shadowOf(main).receiveResult(dictReq, shadowOf(dict).getResultCode(), shadowOf(dict).getResultIntent());
		Activity list = DictFlow.next(main).get();
		assertEquals(ViewArticlesListActivity.class, list.getClass());
		// opened from the menu the list starts with no promotion filter
		assertEquals("towar dow.", ((TextView) list.findViewById(R.id.spinnerPromocje)).getText().toString());
		assertEquals(3, rows(list));

		((EditText) list.findViewById(R.id.editTextNameLike)).setText("MLEKO");
		DictFlow.idle();
		// "MLEKO" keeps products 1 and 3.
		assertEquals(2, rows(list));

		pick(list, R.id.spinnerFilterGroup1, 2);
		assertEquals("Mleczarnia B", ((TextView) list.findViewById(R.id.spinnerFilterGroup1)).getText().toString());
		// Producer 2 together with "MLEKO" leaves only MLEKO 2L.
		assertEquals(1, rows(list));

		((EditText) list.findViewById(R.id.editTextNameLike)).setText("");
		DictFlow.idle();
		// Clearing the name keeps the producer filter, so products 2 and 3 remain.
		assertEquals(2, rows(list));

		pick(list, R.id.spinnerPromocje, 9);
		assertEquals("Nabiał -10%", ((TextView) list.findViewById(R.id.spinnerPromocje)).getText().toString());
		// Promotion 9 on top of producer 2 leaves product 2 alone.
		assertEquals(1, rows(list));

		// the single-product URI deletes by row id, as it queries
		assertEquals(1, list.getContentResolver().delete(Uri.withAppendedPath(PRODUCTS.CONTENT_URI, "2"), null, null));
		assertEquals(0, DictFlow.count(PRODUCTS.CONTENT_URI, "_id=2"));
	}
}
