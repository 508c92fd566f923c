/*
 * Holds one order position line for display, with money in currency units, quantity with three
 * decimals, and tax and the gross unit price derived on request. A position comes from a table row
 * or from a Bundle that toBundle wrote, and both paths turn stored longs into BigDecimal with
 * movePointLeft. The static jsonToContentValues maps an incoming JSON array of positions into
 * table rows without unit conversion.
 */
package com.galberio.venddroid.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PositionView {

    private String name;
    private BigDecimal quantity;
    private BigDecimal priceReal;
    private BigDecimal discount;
    private BigDecimal costWithoutTax;
    private BigDecimal tax;
	private BigDecimal vat;
	private BigDecimal costreal;
	private String promotion;
	private BigDecimal price;
	private BigDecimal buyprice;
	private BigDecimal minsellprice;

    /**
     * Money columns are read as hundredths and quantity as thousandths. costWithoutTax is derived
     * rather than read: price_real 250 and quantity 3000 give 2.50 × 3.000 = 7.50000.
     */
    public PositionView(Cursor cur, Context c) {
        name = cur.getString(cur.getColumnIndex("name"));
        quantity = (new BigDecimal(cur.getLong(cur.getColumnIndex("quantity")))).movePointLeft(3);
        priceReal = (new BigDecimal(cur.getLong(cur.getColumnIndex("price_real")))).movePointLeft(2);
        // Discount and vat are stored in thousandths, as OrderPosition writes them.
        discount = (new BigDecimal(cur.getLong(cur.getColumnIndex("discount")))).movePointLeft(3);
        costWithoutTax = priceReal.multiply(quantity);
        // tax and vat are both read from the vat column.
        tax = (new BigDecimal(cur.getLong(cur.getColumnIndex("vat")))).movePointLeft(3);
		vat = (new BigDecimal(cur.getLong(cur.getColumnIndex("vat")))).movePointLeft(3);
		costreal = new BigDecimal(cur.getLong(cur.getColumnIndex("cost_real"))).movePointLeft(2);
		promotion = cur.getString(cur.getColumnIndex("promotion"));
		price = new BigDecimal(cur.getLong(cur.getColumnIndex("price"))).movePointLeft(2);
		buyprice = new BigDecimal(cur.getLong(cur.getColumnIndex("buy_price"))).movePointLeft(2);
		// The column holds thousandths (an inventory keeps a count in it), and so does the bundle.
		minsellprice = new BigDecimal(cur.getLong(cur.getColumnIndex("min_sell_price"))).movePointLeft(3);
	}
    /**
     * Scales match what toBundle writes, including two places for discount, tax and vat.
     * cost_without_tax is taken as stored rather than recomputed.
     */
    public PositionView(Bundle b, Context c){
        name = b.getString("com.galberio.venddroid.name");
        quantity = (new BigDecimal(b.getLong("com.galberio.venddroid.quantity"))).movePointLeft(3);
        costWithoutTax = (new BigDecimal(b.getLong("com.galberio.venddroid.cost_without_tax"))).movePointLeft(2);
        priceReal = (new BigDecimal(b.getLong("com.galberio.venddroid.price_real"))).movePointLeft(2);
        discount = (new BigDecimal(b.getLong("com.galberio.venddroid.discount"))).movePointLeft(2);
        tax = (new BigDecimal(b.getLong("com.galberio.venddroid.tax"))).movePointLeft(2);
        vat = (new BigDecimal(b.getLong("com.galberio.venddroid.vat"))).movePointLeft(2);
        promotion = b.getString("com.galberio.venddroid.promotion");
        price = (new BigDecimal(b.getLong("com.galberio.venddroid.price"))).movePointLeft(2);
        buyprice = (new BigDecimal(b.getLong("com.galberio.venddroid.buy_price"))).movePointLeft(2);
        minsellprice = (new BigDecimal(b.getLong("com.galberio.venddroid.min_sell_price"))).movePointLeft(3);
        costreal = (new BigDecimal(b.getLong("com.galberio.venddroid.costreal"))).movePointLeft(2);
    }

    /**
     * longValue drops any fraction left after moving the point, so a costWithoutTax of 7.50000
     * becomes 750 and 7.505 also becomes 750.
     */
    public Bundle toBundle(){
        Bundle ret = new Bundle();
        ret.putString("com.galberio.venddroid.name", name);
        ret.putLong("com.galberio.venddroid.quantity", quantity.movePointRight(3).longValue());
        ret.putLong("com.galberio.venddroid.cost_without_tax", costWithoutTax.movePointRight(2).longValue());
        ret.putLong("com.galberio.venddroid.price_real", priceReal.movePointRight(2).longValue());
        ret.putLong("com.galberio.venddroid.discount", discount.movePointRight(2).longValue());
        ret.putLong("com.galberio.venddroid.tax", tax.movePointRight(2).longValue());
        ret.putLong("com.galberio.venddroid.vat", vat.movePointRight(2).longValue());
        ret.putString("com.galberio.venddroid.promotion", promotion);
        ret.putLong("com.galberio.venddroid.price", price.movePointRight(2).longValue());
        ret.putLong("com.galberio.venddroid.buy_price", buyprice.movePointRight(2).longValue());
        ret.putLong("com.galberio.venddroid.min_sell_price", minsellprice.movePointRight(3).longValue());
        ret.putLong("com.galberio.venddroid.costreal", costreal.movePointRight(2).longValue());

        return ret;
    }

    public String getName(){
        return this.name;
    }

    public BigDecimal getQuantity(){
        return quantity;
    }

    /**
     * The numbered getters return, in order: price, quantity, priceReal, discount, costreal, vat,
     * buyprice and minsellprice.
     */
    public BigDecimal getPrice1() {
		return price;
	}
    public BigDecimal getQuantity1() {
		return quantity;
	}
    public BigDecimal getPrice2() {
		return priceReal;
	}
    public BigDecimal getQuantity2() {
		return discount;
	}
    public BigDecimal getPrice3() {
		return costreal;
	}
    public BigDecimal getQuantity3() {
		return vat;
	}
    public BigDecimal getPrice4() {
		return buyprice;
	}
    public BigDecimal getQuantity4() {
		return minsellprice;
	}

    public BigDecimal getCostWithoutTax() {
        return costWithoutTax;
    }

    public BigDecimal getPriceReal() {
        return priceReal;
    }

    /**
     * tax moves two places left and is applied to the line total, rounded half up to cents. With
     * tax 23, quantity 3 and priceReal 2.50 this is 0.23 × 7.50 = 1.725, giving 1.73.
     */
    public BigDecimal getTax(){
        return tax.movePointLeft(2).multiply(quantity.multiply(priceReal)).setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * Rounds per unit. With tax 23 and priceReal 2.50 it is 2.50 + 0.58 = 3.08, so three units
     * give 9.24 while 7.50 plus getTax gives 9.23.
     */
    public BigDecimal getPriceRealB(){
        return priceReal.add(tax.movePointLeft(2).multiply(priceReal).setScale(2, BigDecimal.ROUND_HALF_UP));
    }

	/**
	 * Copies every value as the raw long or string, so the sender must use stored units. A missing
	 * key aborts the whole conversion, and an empty array gives an empty result.
	 */
	public static ContentValues[] jsonToContentValues(JSONArray positions) throws JSONException{
		ContentValues[] ret = new ContentValues[positions.length()];
        for(int counter=0;counter<positions.length(); counter++){
        	JSONObject pos = positions.getJSONObject(counter);
        	ContentValues vals = new ContentValues();
        	vals.put("buy_price", pos.getLong("j"));
        	vals.put("cost_real", pos.getLong("g"));
        	vals.put("discount", pos.getLong("e"));
        	vals.put("min_sell_price", pos.getLong("k"));
        	vals.put("name", pos.getString("l"));
        	vals.put("order_id", pos.getLong("a"));
        	vals.put("other_info", pos.getString("i"));
        	vals.put("price", pos.getLong("d"));
        	vals.put("price_real", pos.getLong("f"));
        	vals.put("product_id", pos.getString("b"));
        	vals.put("quantity", pos.getLong("c"));
        	vals.put("vat", pos.getLong("h"));
			ret[counter] = vals;
        }
		return ret;
	}

	/**
	 * Computed exactly like getTax, from the tax field rather than the vat field.
	 */
	public BigDecimal getVat() {
		return tax.movePointLeft(2).multiply(quantity.multiply(priceReal)).setScale(2, BigDecimal.ROUND_HALF_UP);
	}

	/**
	 * Returns cost_real as stored, not a value computed from priceReal and tax.
	 */
	public BigDecimal getCostWithTax() {
		return costreal;
	}

    public BigDecimal getDiscount() {
        return discount;
    }

    public String getDiscountType() {
        return promotion;
    }
}
