package com.galberio.venddroid.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.galberio.venddroid.contentprovider.SellDroidContentProvider;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;

/**
 * Warunki promocji (promo_cond) sprawdzane dla zamowienia.
 * 
 * Pozycje zamowienia liczone sa tylko dla towarow nalezacych do promocji
 * (product_promotion). Warunek ma wartosc (value, w groszach) i ilosc
 * (quantity, w tysiecznych, jak ilosci w bazie).
 */
public class Promotion {

	/**
	 * czy wartosc (brutto) towarow promocji w zamowieniu osiaga wartosc z
	 * kazdego warunku promocji
	 */
	public static boolean chceckBonus(Order order, long idPromotion, Context c) {
		return check(order, idPromotion, c, SellDroidContentProvider.PROMO_COND_T.VALUE);
	}

	/**
	 * czy ilosc towarow promocji w zamowieniu osiaga ilosc z kazdego warunku
	 * promocji
	 */
	public static boolean chceckBonus2(Order order, long idPromotion, Context c) {
		return check(order, idPromotion, c, SellDroidContentProvider.PROMO_COND_T.QUANTITY);
	}

	private static boolean check(Order order, long idPromotion, Context c, String column) {
		ContentResolver cr = c.getContentResolver();
		String[] args = new String[] { Long.toString(idPromotion) };

		Set<Long> products = new HashSet<Long>();
		Cursor cur = cr.query(SellDroidContentProvider.PRODUCTPROMOTION_T.CONTENT_URI,
				new String[] { SellDroidContentProvider.PRODUCTPROMOTION_T.PRODUCTID },
				SellDroidContentProvider.PRODUCTPROMOTION_T.PROMOTIONID + " = ?", args, null);
		while (cur.moveToNext()) {
			products.add(cur.getLong(0));
		}
		cur.close();

		// wartosc w groszach, ilosc w tysiecznych
		long value = 0;
		long quantity = 0;
		for (OrderPosition p : order.getOrderPositions()) {
			if (products.contains(p.getProduct().getInnerId())) {
				value += p.getCostWithTax().movePointRight(2).setScale(0, BigDecimal.ROUND_HALF_UP).longValue();
				quantity += p.getQuantity().movePointRight(3).setScale(0, BigDecimal.ROUND_HALF_UP).longValue();
			}
		}
		if (quantity <= 0) {
			return false;
		}
		long have = SellDroidContentProvider.PROMO_COND_T.VALUE.equals(column) ? value : quantity;

		boolean ret = false;
		cur = cr.query(SellDroidContentProvider.PROMO_COND_T.CONTENT_URI,
				new String[] { column },
				SellDroidContentProvider.PROMO_COND_T.PROMOTIONID + " = ?", args, null);
		while (cur.moveToNext()) {
			if (have < cur.getLong(0)) {
				cur.close();
				return false;
			}
			ret = true;
		}
		cur.close();
		return ret;
	}
}
