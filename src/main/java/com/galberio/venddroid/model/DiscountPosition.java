/*
 * Looks up the discount that applies to one customer and product, and loads discount, promotion,
 * condition and group rows from JSON arrays into the app's content provider. A lookup goes through
 * getDiscountFor into the private constructor. The constructor queries several provider tables in
 * a fixed fallback order and copies the first matching row into the fields through initFromCursor.
 * When nothing matches, the fields keep their defaults: zero discount, zero price, empty type and
 * not blocked. Money values are stored as longs scaled by 100 and read back with movePointLeft(2).
 * Each bulk method converts every JSON element into ContentValues first and then inserts the whole
 * batch with one bulkInsert call.
 */
package com.galberio.venddroid.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.galberio.venddroid.contentprovider.SellDroidContentProvider;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscountPosition {

	/**
	 * Stays zero when no table has a matching row, so callers get "no discount" rather than null.
	 */
	private BigDecimal discount=BigDecimal.ZERO;
	private BigDecimal price=BigDecimal.ZERO;
	private String type="";
	private boolean blocked=false;

	public BigDecimal getDiscount(){
		return discount;
	}

	public BigDecimal getPrice() {
		return price;
	}
	public String getType() {
		return type;
	}

	/**
	 * Lookup order for the customer-specific promotion: if a row exists, it is used as is. The one
	 * exception is a type "U" row with zero discount, whose discount is taken from a product
	 * discount or a group discount instead. With no customer promotion, the order is: promotion
	 * for customer 0, then product discount for the customer, then for customer 0, then group
	 * discount for the customer, then for customer 0. The first hit wins.
	 */
	private DiscountPosition(Customer cust, Product prod,Context cont) {
		ContentResolver mResolver=cont.getContentResolver();
		//если есть промо по прайс листу
		Cursor cur=mResolver.query(SellDroidContentProvider.PRODUCTPROMO_T.CONTENT_URI,null,null,new String[]{Long.toString(prod.getInnerId()),Long.toString(cust.getInnerId())},null);
		if(cur.getCount()>0){
			cur.moveToFirst();
			initFromCursor(cur);

			//если в промо по прайс листу стоит блоиоровка
			if(getType().equals("U")){
				if(getDiscount().compareTo(BigDecimal.ZERO)==0){
					cur.close();
					//если установлена скидка на товар
					cur=mResolver.query(SellDroidContentProvider.PRODUCTDISCOUNT_T.CONTENT_URI,null,
							"id_product=? AND id_customer=?",
							new String[]{Long.toString(prod.getInnerId()),Long.toString(cust.getInnerId())},
							null);
					if(cur.getCount()>0){
						cur.moveToFirst();
						// Only the discount is replaced here; price, type and blocked stay as
						// loaded from the promotion row. For example, a stored 1250 becomes 12.50.
						discount = new BigDecimal(cur.getLong(cur.getColumnIndex("discount"))).movePointLeft(2);
						cur.close();
					}
					else{
						cur.close();
						// Group discounts are keyed by the product's getGroup1Id, not by the
						// product id.
						cur=mResolver.query(SellDroidContentProvider.GROUPDISCOUNT_T.CONTENT_URI,null,
								"id_group=? AND id_customer=?",
								new String[]{Long.toString(prod.getGroup1Id()),Long.toString(cust.getInnerId())},
								null);
						if(cur.getCount()>0){
							cur.moveToFirst();
							discount = new BigDecimal(cur.getLong(cur.getColumnIndex("discount"))).movePointLeft(2);
							cur.close();
						}
						cur.close();
					}
				}
				else {
					//Если скидка в промо по прайс листу серый цвет
					cur.close();
				}
			}
			else{
				cur.close();
			}
		}
		else{
			////Если нет прайс листа по клиенту и товару
			cur.close();
			// проверяем прайс лист по нулевому клиенту
			cur=mResolver.query(SellDroidContentProvider.PRODUCTPROMO_T.CONTENT_URI,null,null,new String[]{Long.toString(prod.getInnerId()),Long.toString(0)},null);
			// Customer id 0 serves as the fallback row shared by all customers when no
			// customer-specific row exists.
			if(cur.getCount()>0){
				// если есть по нулевому клиенту
				cur.moveToFirst();
				initFromCursor(cur);
				cur.close();
				return;
			}
			else{
				cur.close();
				//если нет смотрим скидки
				cur=mResolver.query(SellDroidContentProvider.PRODUCTDISCOUNT_T.CONTENT_URI,null,
						"id_product=? AND id_customer=?",
						new String[]{Long.toString(prod.getInnerId()),Long.toString(cust.getInnerId())},
						null);
				if(cur.getCount()>0){
					//если есть скидки
					cur.moveToFirst();
					initFromCursor(cur);
					cur.close();
					return;
				}else{
					//если нет скидок
					cur.close();
					cur=mResolver.query(SellDroidContentProvider.PRODUCTDISCOUNT_T.CONTENT_URI,null,
							"id_product=? AND id_customer=?",
							new String[]{Long.toString(prod.getInnerId()),Long.toString(0)},
							null);
					if(cur.getCount()>0){
						// если есть скидка по нулевому клиенту по товару
						cur.moveToFirst();
						initFromCursor(cur);

						cur.close();
						return;
					}else{
						//если нет скидки по нулевому клиенту по товару
						cur.close();
						//проверяем скидку на группу
						cur=mResolver.query(SellDroidContentProvider.GROUPDISCOUNT_T.CONTENT_URI,null,
								"id_group=? AND id_customer=?",
								new String[]{Long.toString(prod.getGroup1Id()),Long.toString(cust.getInnerId())},
								null);
						if(cur.getCount()>0){
							//если скидка на группу есть
							cur.moveToFirst();
							// Group rows are written by jsonGroupToContentValues without price or
							// discount_blocked. If the table lacks those columns, initFromCursor
							// leaves price at zero and blocked at false.
							initFromCursor(cur);
							cur.close();
							return;
						}else{
							//если скидки на группу нет
							cur.close();
							//проверяем скидку на группу по нулевому клиенту
							cur=mResolver.query(SellDroidContentProvider.GROUPDISCOUNT_T.CONTENT_URI,null,
									"id_group=? AND id_customer=?",
									new String[]{Long.toString(prod.getGroup1Id()),Long.toString(0)},
									null);
							if(cur.getCount()>0){
								//если скидка на группу по нулевому клиенту есть
								cur.moveToFirst();
								initFromCursor(cur);
							}
							cur.close();
						}
					}
				}
			}

		}
	}

	/**
	 * Expects the cursor to already be on a row. The discount and type columns are always read,
	 * while price and discount_blocked are read only when getColumnIndex finds them (not -1). A
	 * stored price of 1999 becomes 19.99.
	 */
	private void initFromCursor(Cursor cur){
		int indP=cur.getColumnIndex("price");
		discount = new BigDecimal(cur.getLong(cur.getColumnIndex("discount"))).movePointLeft(2);
		if(indP>=0)
			price = new BigDecimal(cur.getLong(cur.getColumnIndex("price"))).movePointLeft(2);
		int indexD=cur.getColumnIndex("discount_blocked");
		if(indexD>=0){
			// Only a stored value of exactly 1 counts as blocked; 0, 2 or any other value gives
			// false.
			blocked=cur.getLong(indexD)==1;
		}
		type=cur.getString(cur.getColumnIndex("type"));
	}

	/**
	 * Maps the short JSON keys to product-discount columns: a customer, b product, c discount, d
	 * price, e type. Key f becomes discount_blocked: 0 only for the exact string "N", and 1 for
	 * any other string. A missing key throws JSONException.
	 */
	private static ContentValues jsonProductToContentValues(JSONObject o) throws JSONException{
		ContentValues mValues=new ContentValues();
		mValues.put("id_customer", o.getLong("a"));
		mValues.put("discount", o.getLong("c"));
		mValues.put("type", o.getString("e"));
		mValues.put("price",o.getLong("d"));
		mValues.put("id_product",o.getLong("b"));
		mValues.put("discount_blocked", o.getString("f").equals("N")?0:1);
		return mValues;
	}
	/**
	 * All elements are converted before bulkInsert, so one malformed element throws and nothing
	 * from the batch is inserted. An empty array makes no provider call.
	 */
	public static void bulkProductDiscountUpdate(JSONArray discounts,Context c) throws JSONException {
		int length = discounts.length();
		if (length > 0) {
			ContentValues[] mValues = new ContentValues[length];
			for (int i = 0; i < length; i++) {
				mValues[i] = jsonProductToContentValues(discounts.getJSONObject(i));
			}
			c.getContentResolver().bulkInsert(SellDroidContentProvider.PRODUCTDISCOUNT_T.CONTENT_URI, mValues);
		}
	}

	/**
	 * Same key layout as jsonProductToContentValues, except that key a fills id_promotion instead
	 * of id_customer.
	 */
	private static ContentValues jsonProductPToContentValues(JSONObject o) throws JSONException{
		ContentValues mValues=new ContentValues();
		mValues.put("id_promotion", o.getLong("a"));
		mValues.put("discount", o.getLong("c"));
		mValues.put("type", o.getString("e"));
		mValues.put("price",o.getLong("d"));
		mValues.put("id_product",o.getLong("b"));
		mValues.put("discount_blocked", o.getString("f").equals("N")?0:1);
		return mValues;
	}
	public static void bulkProductPromotionUpdate(JSONArray discounts,Context c) throws JSONException {
		int length = discounts.length();
		if (length > 0) {
			ContentValues[] mValues = new ContentValues[length];
			for (int i = 0; i < length; i++) {
				mValues[i] = jsonProductPToContentValues(discounts.getJSONObject(i));
			}
			c.getContentResolver().bulkInsert(SellDroidContentProvider.PRODUCTPROMOTION_T.CONTENT_URI, mValues);
		}
	}

	/**
	 * Promotion header row. The validity bounds d and e are stored as strings without parsing.
	 */
	private static ContentValues jsonPromotionsToContentValues(JSONObject o) throws JSONException{
		ContentValues mValues=new ContentValues();
		mValues.put("id_promotion", o.getLong("a"));
		mValues.put("id_customer", o.getLong("b"));
		mValues.put("type", o.getString("c"));
		mValues.put("name",o.getString("f"));
		mValues.put("promotion_from",o.getString("d"));
		mValues.put("promotion_to",o.getString("e"));
		return mValues;
	}

	/**
	 * Condition row for a promotion: a promotion id, b condition, c type, d value, e quantity.
	 */
	private static ContentValues jsonPromoCondToContentValues(JSONObject o) throws JSONException{
		ContentValues mValues=new ContentValues();
		mValues.put("id_promotion", o.getLong("a"));
		mValues.put("type", o.getString("c"));
		mValues.put("condition", o.getString("b"));
		mValues.put("value",o.getLong("d"));
		mValues.put("quantity",o.getLong("e"));
		return mValues;
	}

	public static void bulkPromotionsUpdate(JSONArray discounts,Context c) throws JSONException {
		int length = discounts.length();
		if (length > 0) {
			ContentValues[] mValues = new ContentValues[length];
			for (int i = 0; i < length; i++) {
				mValues[i] = jsonPromotionsToContentValues(discounts.getJSONObject(i));
			}
			c.getContentResolver().bulkInsert(SellDroidContentProvider.PROMOTIONS_T.CONTENT_URI, mValues);
		}
	}


	public static void bulkPromoCondUpdate(JSONArray discounts,Context c) throws JSONException {
		int length = discounts.length();
		if (length > 0) {
			ContentValues[] mValues = new ContentValues[length];
			for (int i = 0; i < length; i++) {
				mValues[i] = jsonPromoCondToContentValues(discounts.getJSONObject(i));
			}
			c.getContentResolver().bulkInsert(SellDroidContentProvider.PROMO_COND_T.CONTENT_URI, mValues);
		}
	}

	/**
	 * Group discount rows carry only customer, discount, type and group, with no price or blocked
	 * flag.
	 */
	private static ContentValues jsonGroupToContentValues(JSONObject o) throws JSONException{
		ContentValues mValues=new ContentValues();
		mValues.put("id_customer", o.getLong("a"));
		mValues.put("discount", o.getLong("c"));
		mValues.put("type", o.getString("d"));
		mValues.put("id_group",o.getLong("b"));
		return mValues;
	}
	public static void bulkGroupDiscountUpdate(JSONArray discounts,Context c) throws JSONException {
		int length = discounts.length();
		if (length > 0) {
			ContentValues[] mValues = new ContentValues[length];
			for (int i = 0; i < length; i++) {
				mValues[i] = jsonGroupToContentValues(discounts.getJSONObject(i));
			}
			c.getContentResolver().bulkInsert(SellDroidContentProvider.GROUPDISCOUNT_T.CONTENT_URI, mValues);
		}
	}

	/**
	 * Every call runs fresh provider queries on the calling thread; no result is cached between
	 * calls.
	 */
	public static DiscountPosition getDiscountFor(Customer c, Product p, Context context) {
		return new DiscountPosition(c, p, context);
	}

	public boolean isBlocked() {
		return blocked;
	}
}
