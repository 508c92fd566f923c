/*
 * Tests the newspaper viewer on a seeded two-page newspaper whose page images are written to
 * external storage. A swipe or tap is simulated by passing a down event and an up event straight
 * to the activity's onTouchEvent. When the viewer is opened from the dictionaries menu, a tap on
 * the promotion page leaves it open. When it is opened by a vertical swipe in an order's product
 * list, the same tap finishes it with RESULT_SELECT_PROMO, and the list then shows only the
 * promotion's product.
 */
package com.galberio.venddroid.dict;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.galberio.venddroid.R;
import com.galberio.venddroid.activity.EditProductsListActivity;
import com.galberio.venddroid.activity.ViewAdnewsDetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Newspaper 1 of two pages downloaded by file sync; page 2 advertises promotion 9 (product 2).
 */
@RunWith(RobolectricTestRunner.class)
public class AdnewsTest {

	@Before
	public void seed() throws Exception {
		ProductsDictTest.seedProducts();
		SurveyTest.seedCustomer();
		// Promotion 7 covers all three seeded products, with zero discount and price and type P.
		for (int i = 1; i <= 3; i++)
			DictFlow.row("product_promotion", "id_promotion", 7, "id_product", i, "discount", 0, "price", 0, "type", "P");
		// The adnews_xml lists the two page files, and the second page carries promo 9.
		DictFlow.row("adnews", "_id", 1, "id", "G1", "name", "Gazetka grudniowa", "type", "A", "adnews_from", "1577836800",
				"adnews_to", "4102444800", "adnews_xml",
				"<adnews><page file=\"/gazetka/1/1.jpg\"/><page file=\"/gazetka/1/2.jpg\" promo=\"9\"/></adnews>");
		// The page paths in the XML sit under venddroid/files on external storage, so the JPEGs
		// are written where those paths point.
		File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/venddroid/files/gazetka/1");
		dir.mkdirs();
		for (int p = 1; p <= 2; p++) {
			FileOutputStream out = new FileOutputStream(new File(dir, p + ".jpg"));
			// Each page is a real 60 by 80 JPEG, so the viewer has an image to decode into its
			// ImageView.
			Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		}
	}

	private static void touch(Activity a, float x1, float y1, float x2, float y2) {
		// Both events share one down time, and the up comes 100 ms later at the second point, so
		// equal points make a tap and different points a swipe.
		long t = SystemClock.uptimeMillis();
		a.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		a.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x2, y2, 0));
	}

	@Test
	public void opensFromDictionariesList() throws Exception {
		Activity main = DictFlow.startActiveApp();
		main.findViewById(R.id.buttonDict).performClick();
		Activity dict = DictFlow.next(main).get();
		dict.findViewById(R.id.buttonAdnews).performClick();
		Activity list = DictFlow.next(dict).get();
		ListView l = list.findViewById(android.R.id.list);
		assertEquals(1, l.getAdapter().getCount());
		assertEquals("Gazetka grudniowa", ((TextView) l.getAdapter().getView(0, null, l).findViewById(android.R.id.text1)).getText().toString());
		// The last argument is row id 1, the adnews _id.
		l.performItemClick(l.getAdapter().getView(0, null, l), 0, 1);
		Activity paper = DictFlow.next(list).get();
		ViewFlipper pages = paper.findViewById(R.id.viewFlipperAdnews);
		assertEquals(2, pages.getChildCount());
		assertTrue(pages.getChildAt(0) instanceof ImageView);
		// without a product list underneath a promotion page stays open
		touch(paper, 400, 300, 50, 300);
		assertEquals(1, pages.getDisplayedChild());
		// With no product list waiting for a result, a tap on the promotion page leaves the viewer
		// open.
		touch(paper, 200, 300, 200, 300);
		assertFalse(paper.isFinishing());
	}

	@Test
	public void swipeInProductListOpensItAndPromotionPageFiltersTheList() throws Exception {
		Activity main = DictFlow.startActiveApp();
		// new order for AUTOMAT 7, then its product list as the order screen opens it
		main.findViewById(R.id.buttonOrder).performClick();
		Intent custReq = DictFlow.started(main);
		Activity customers = DictFlow.open(custReq).get();
		ListView cl = customers.findViewById(android.R.id.list);
		// Row id 7 picks AUTOMAT 7; its result goes back to the main menu, which then starts the
		// order screen.
		cl.performItemClick(cl.getAdapter().getView(0, null, cl), 0, 7);
		shadowOf(main).receiveResult(custReq, shadowOf(customers).getResultCode(), shadowOf(customers).getResultIntent());
		Activity order = DictFlow.next(main).get();
		order.findViewById(R.id.buttonEditOrder).performClick();
		Activity products = DictFlow.next(order).get();
		assertEquals(EditProductsListActivity.class, products.getClass());
		ListView pl = products.findViewById(android.R.id.list);
		// All three products are listed before any promotion filter is applied.
		assertEquals(3, pl.getAdapter().getCount());

		// A downward vertical swipe on the product list starts the viewer on newspaper 1.
		touch(products, 200, 100, 200, 600);
		Intent req = DictFlow.started(products);
		assertEquals(ViewAdnewsDetailsActivity.class.getName(), req.getComponent().getClassName());
		assertEquals(1L, req.getLongExtra("com.galberio.venddroid.adnews_choose_id", 0));
		Activity paper = DictFlow.open(req).get();
		// Swipe to page 2 and tap it, which finishes the viewer with RESULT_SELECT_PROMO.
		touch(paper, 400, 300, 50, 300);
		touch(paper, 200, 300, 200, 300);
		assertTrue(paper.isFinishing());
		assertEquals(ViewAdnewsDetailsActivity.RESULT_SELECT_PROMO, shadowOf(paper).getResultCode());
		shadowOf(products).receiveResult(req, shadowOf(paper).getResultCode(), shadowOf(paper).getResultIntent());
		// Idling lets the list re-query after the result, so only product 2, the one in promotion
		// 9, remains and the promotion's name is shown.
		DictFlow.idle();
		assertEquals("Nabiał -10%", ((TextView) products.findViewById(R.id.spinnerPromocje)).getText().toString());
		assertEquals(1, pl.getAdapter().getCount());
		assertEquals(2L, pl.getAdapter().getItemId(0));
	}
}
