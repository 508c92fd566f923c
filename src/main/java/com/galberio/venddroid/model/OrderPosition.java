package com.galberio.venddroid.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.galberio.venddroid.contentprovider.SellDroidContentProvider;
import com.galberio.venddroid.core.Constants;
import com.galberio.venddroid.core.exception.BadDiscountException;
import com.galberio.venddroid.core.exception.ChangedPriceException;
import com.galberio.venddroid.core.exception.PriceTooLowException;
import com.galberio.venddroid.core.exception.QuantityTooBigException;
import com.galberio.venddroid.helpers.OrderLimitsHelpers;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Klasa modelu pozycji zlecenia, polaczonej z produktem
 * 
 */
public class OrderPosition extends ModelBase {
	private BigDecimal discount;
	private BigDecimal pricereal;
	private Product mProduct;
	private String magasineid;
	private BigDecimal quantity;
	private String promotion;
	private BigDecimal buyprice;
	private BigDecimal price;
	private BigDecimal costreal;
	private int numer_klienta;
	private BigDecimal vat;
	private boolean changed = false;

	private String otherinfo;

	private BigDecimal minsellprice;

	/**
	 * 
	 * Konstruktor. Tworzy pozycje. Wolane przez zewnetrzna klase
	 * 
	 * Podawane jest id produktu (zeby znalezc go w bazie), ilosc, rabat
	 * domyslny i klient. Pozostale wartosci pozycji startuja od zera.
	 * 
	 * @param id
	 *            id produktu
	 * @param quantity
	 *            ilosc
	 * @param defDiscount
	 *            rabat domyslny
	 * @param c
	 *            klient
	 * @param context
	 *            kontekst
	 */
	public OrderPosition(long id, BigDecimal quantity, BigDecimal defDiscount,
			Customer c, Context context) {
		// The position starts with the given quantity and discount; every other value starts at
		// zero. stripTrailingZeros returns a new value, and that value is discarded here.
		if (quantity == null)
			throw new AssertionError();
		quantity.stripTrailingZeros();
		mProduct = new Product(id, context);
		otherinfo = "";
		
			this.quantity = quantity;
			this.price = BigDecimal.ZERO;
			this.discount = defDiscount;
			this.pricereal = BigDecimal.ZERO;
			this.vat = BigDecimal.ZERO;
			this.costreal = BigDecimal.ZERO;
			this.buyprice = BigDecimal.ZERO;
			this.minsellprice = BigDecimal.ZERO;
			this.promotion = "";		
	}

	/**
	 * Konstruktor wolany z modyfikacji zlecenia
	 * 
	 * @param cur
	 *            kursor z zapytaniem po id zlecenia
	 * @param c
	 *            kontekst
	 */
	public OrderPosition(Cursor cur, Context c, Customer cust) {
		// Database columns hold scaled integers: quantity, discount, vat and min_sell_price use
		// three decimal places, the money columns use two. For example, a stored quantity of 1500
		// reads back as 1.500. These scales must match the ones getMyValues writes with.
		quantity = new BigDecimal(cur.getLong(cur
				.getColumnIndex("quantity"))).movePointLeft(3);
		costreal = new BigDecimal(cur.getLong(cur
				.getColumnIndex("cost_real"))).movePointLeft(2);
		discount = new BigDecimal(cur.getLong(cur
				.getColumnIndex("discount"))).movePointLeft(3);
		price = new BigDecimal(cur.getLong(cur
				.getColumnIndex("price"))).movePointLeft(2);
		vat = new BigDecimal(cur.getLong(cur.getColumnIndex("vat")))
				.movePointLeft(3);
		pricereal = new BigDecimal(cur.getLong(cur
				.getColumnIndex("price_real"))).movePointLeft(2);
		minsellprice = new BigDecimal(cur.getLong(cur
				.getColumnIndex("min_sell_price")))
				.movePointLeft(3);
		buyprice = new BigDecimal(cur.getLong(cur
				.getColumnIndex("buy_price"))).movePointLeft(2);
		magasineid = cur.getString(cur
				.getColumnIndex("id_magasine"));
		promotion = cur.getString(cur
				.getColumnIndex("promotion"));
		otherinfo = cur.getString(cur
				.getColumnIndex("other_info"));
		mProduct = new Product(cur.getString(cur
				.getColumnIndex("product_id")), c);
	}
	
	/**
	 * Konstruktor wolany z bundla
	 * 
	 * @param b
	 *            bundle
	 */
	public OrderPosition(Bundle b, Context c) {
		// Every numeric key must be present and hold a BigDecimal string, or construction fails.
		// The keys match those written by toBundle.
		mProduct = new Product(b.getString("com.galberio.venddroid.id"), c);
		quantity = new BigDecimal(b.getString("com.galberio.venddroid.quantity"));
		costreal = new BigDecimal(b.getString("com.galberio.venddroid.costreal"));
		discount = new BigDecimal(b.getString("com.galberio.venddroid.discount"));
		magasineid = b.getString("com.galberio.venddroid.magasineid");
		price = new BigDecimal(b.getString("com.galberio.venddroid.price"));
		pricereal = new BigDecimal(b.getString("com.galberio.venddroid.pricereal"));
		promotion = b.getString("com.galberio.venddroid.promotion");
		vat = new BigDecimal(b.getString("com.galberio.venddroid.vat"));
		otherinfo = b.getString("com.galberio.venddroid.otherinfo");
		changed = b.getBoolean("com.galberio.venddroid.changed");
		buyprice = new BigDecimal(b.getString("com.galberio.venddroid.buy_price"));
		minsellprice = new BigDecimal(b.getString("com.galberio.venddroid.min_sell_price"));
	}

	/**
	 * pobiera produkt
	 * 
	 * @return produkt
	 */
	public Product getProduct() {
		return mProduct;
	}

	/**
	 * pobiera ilosc
	 * 
	 * @return ilosc
	 */
	public BigDecimal getQuantity() {
		return quantity;
	}

	/**
	 * ustawia ilosc I sprawdza czy da sie przy niej sprzedawac
	 * 
	 * @param newQuantity
	 * @throws QuantityTooBigException
	 */
	public void setQuantity(BigDecimal newQuantity) throws QuantityTooBigException {
		if (newQuantity == null)
			throw new AssertionError();
		// Equality uses compareTo, so 2 and 2.000 count as the same and leave changed untouched.
		if (quantity.compareTo(newQuantity) == 0)
			return;
		// The limit check uses the current pricereal. Costs are recalculated only after the new
		// quantity is accepted.
		if (OrderLimitsHelpers.isQuantityOk(newQuantity,
				this.pricereal)) {
			quantity = newQuantity;
			changed = true;
			countCosts();
		} else
			throw new QuantityTooBigException();

	}

	/**
	 * pobiera cene produktu
	 * 
	 * @return
	 */
	public BigDecimal getPrice() {
		return price;
	}

	/**
	 * pobiera realna cene
	 * 
	 * @return realna cena (cena)
	 */
	public BigDecimal getPriceReal() {
		return pricereal;
	}

	/**
	 * pobiera zmienna VAT
	 * 
	 * @return zmienna VAT
	 */
	public BigDecimal getVat() {
		return vat;
	}

	/**
	 * pobiera realna cene brutto
	 * 
	 * @return realna cena brutto
	 */
	public BigDecimal getPriceRealB() {
		// vat is a percentage. Only the VAT part is rounded to two places before it is added. For
		// example, 8.50 with vat 23 gives 8.50 + 1.96 = 10.46.
		return pricereal.add(vat.movePointLeft(2).multiply(pricereal).setScale(Constants.PRICE_PRECISION,
				BigDecimal.ROUND_HALF_UP));
	}

	public BigDecimal getPrice1() {
		return price;
	}

	public boolean setPrice1(BigDecimal p) throws PriceTooLowException {
		if (p == null)
			throw new AssertionError();
		// A price below MIN_PRICE is refused with false rather than an exception. The numbered
		// setters all skip countCosts, so the derived values are not refreshed.
		if (p.compareTo(Constants.MIN_PRICE) < 0)
			return false;
		if (this.price.compareTo(p) == 0)
			return false;
		price = p;
		changed = true;
		return true;
	}

	public BigDecimal getQuantity1() {
		return quantity;
	}

	public void setQuantity11(BigDecimal newQuantity) throws QuantityTooBigException {
		if (newQuantity == null)
			throw new AssertionError();
		if (quantity.compareTo(newQuantity) == 0)
			return;
		quantity = newQuantity;
		changed = true;
	}

	public boolean setQuantity1(BigDecimal newQuantity) throws PriceTooLowException {
		if (newQuantity == null)
			throw new AssertionError();
		if (quantity.compareTo(newQuantity) == 0)
			return false;
		quantity = newQuantity;
		changed = true;
		return true;
	}

	public BigDecimal getPrice2() {
		return pricereal;
	}

	public boolean setPrice2(BigDecimal p) throws PriceTooLowException {
		if (p == null)
			throw new AssertionError();
		if (p.compareTo(Constants.MIN_PRICE) < 0)
			return false;
		if (this.pricereal.compareTo(p) == 0)
			return false;
		pricereal = p;
		changed = true;
		return true;
	}

	public BigDecimal getQuantity2() {
		return discount;
	}

	public boolean setQuantity2(BigDecimal newQuantity) throws PriceTooLowException {
		if (newQuantity == null)
			throw new AssertionError();
		if (discount.compareTo(newQuantity) == 0)
			return false;
		discount = newQuantity;
		changed = true;
		return true;
	}

	public BigDecimal getPrice3() {
		return costreal;
	}

	public boolean setPrice3(BigDecimal p) throws PriceTooLowException {
		if (p == null)
			throw new AssertionError();
		if (p.compareTo(Constants.MIN_PRICE) < 0)
			return false;
		if (this.costreal.compareTo(p) == 0)
			return false;
		costreal = p;
		changed = true;
		return true;
	}

	public BigDecimal getQuantity3() {
		return vat;
	}

	public boolean setQuantity3(BigDecimal newQuantity) throws PriceTooLowException {
		if (newQuantity == null)
			throw new AssertionError();
		if (vat.compareTo(newQuantity) == 0)
			return false;
		vat = newQuantity;
		changed = true;
		return true;
	}

	public BigDecimal getPrice4() {
		return buyprice;
	}

	public boolean setPrice4(BigDecimal p) throws PriceTooLowException {
		if (p == null)
			throw new AssertionError();
		if (p.compareTo(Constants.MIN_PRICE) < 0)
			return false;
		if (this.buyprice.compareTo(p) == 0)
			return false;
		buyprice = p;
		changed = true;
		return true;
	}

	public BigDecimal getQuantity4() {
		return minsellprice;
	}

	public boolean setQuantity4(BigDecimal newQuantity) throws PriceTooLowException {
		if (newQuantity == null)
			throw new AssertionError();
		if (this.minsellprice.compareTo(newQuantity) == 0)
			return false;
		minsellprice = newQuantity;
		changed = true;
		return true;
	}

	/**
	 * ustawia nowe nowy rabat
	 * 
	 * @param nDiscount
	 * @throws PriceTooLowException
	 *             gdy cena zbyt niska by tak sprzedawac
	 */
	public boolean setDiscount(BigDecimal nDiscount) throws PriceTooLowException {
		if (nDiscount == null)
			throw new NullPointerException();
		// An unchanged discount returns false before the limit check runs.
		if (this.discount.compareTo(nDiscount)==0)
			return false;
		// The discount is checked against the product's minimum sell price, not the position's
		// minsellprice.
		if (checkIfDiscountOk(nDiscount)) {
			discount = nDiscount;
			countCosts();
			changed = true;
		} else
			throw new PriceTooLowException();
		return true;
	}

	/**
	 * pobiera rabat
	 * 
	 * @return rabat
	 */
	public BigDecimal getDiscount() {
		return discount;
	}

	/**
	 * konwertuje do bundla
	 * 
	 * @return bundle
	 */
	public Bundle toBundle() {
		Bundle mBundle = new Bundle();
		mBundle.putString("com.galberio.venddroid.id", mProduct.getId());
		mBundle.putString("com.galberio.venddroid.quantity", quantity.toPlainString());
		mBundle.putString("com.galberio.venddroid.costreal", costreal.toPlainString());
		mBundle.putString("com.galberio.venddroid.discount", discount.toPlainString());
		mBundle.putString("com.galberio.venddroid.price", price.toPlainString());
		mBundle.putString("com.galberio.venddroid.pricereal", pricereal.toPlainString());
		mBundle.putString("com.galberio.venddroid.vat", vat.toPlainString());
		mBundle.putString("com.galberio.venddroid.buy_price", buyprice.toPlainString());
		mBundle.putString("com.galberio.venddroid.min_sell_price", minsellprice.toPlainString());

		mBundle.putString("com.galberio.venddroid.promotion", promotion);
		mBundle.putString("com.galberio.venddroid.magasineid", magasineid);
		mBundle.putString("com.galberio.venddroid.otherinfo", otherinfo);
		mBundle.putBoolean("com.galberio.venddroid.changed", changed);
		return mBundle;
	}

	/**
	 * robi z bundla nowe pole
	 * 
	 * @param b
	 *            bundle
	 * @return nowo utworzone pole zlecenia
	 */
	public static OrderPosition fromBundle(Bundle b, Context c) {
		return new OrderPosition(b, c);
	}

	/**
	 * zapisuje do bazy
	 * 
	 * @param c
	 *            kontekst
	 */
	public void save(Context c, long id) {
		ContentResolver mResolver = c.getContentResolver();
		ContentValues mValues = getMyValues(id);
		mResolver.insert(
				SellDroidContentProvider.ORDERSPOSITIONS.CONTENT_URI, mValues);
		// save always inserts and never updates. changed is cleared only after the insert call
		// returns.
		changed = false;
	}
	
	/**
	 * 
	 * pobiera wartosci ContentValues
	 * 
	 * @return ContentValues
	 */
	private ContentValues getMyValues(long id) {
		ContentValues ret = new ContentValues();
		// Each value is scaled back to an integer to mirror the cursor constructor. Rounding is
		// HALF_UP at the column's scale, so a quantity of 1.2345 is stored as 1235 and reads back
		// as 1.235.
		ret.put("quantity", quantity.movePointRight(3).setScale(0,
				BigDecimal.ROUND_HALF_UP).longValue());
		ret.put("price",
				price.movePointRight(2).setScale(0, BigDecimal.ROUND_HALF_UP)
						.longValue());
		ret.put("discount", discount
				.movePointRight(3).setScale(0, BigDecimal.ROUND_HALF_UP)
				.longValue());
		ret.put("price_real", pricereal
				.movePointRight(2).setScale(0, BigDecimal.ROUND_HALF_UP)
				.longValue());
		ret.put("vat", vat.movePointRight(3)
				.setScale(0, BigDecimal.ROUND_HALF_UP).longValue());
		ret.put("cost_real", costreal.movePointRight(2).setScale(0,
				BigDecimal.ROUND_HALF_UP).longValue());
		ret.put("min_sell_price", minsellprice.movePointRight(3)
				.setScale(0, BigDecimal.ROUND_HALF_UP).longValue());
		ret.put("buy_price",
				buyprice.movePointRight(2).setScale(0, BigDecimal.ROUND_HALF_UP)
						.longValue());
		ret.put("product_id", mProduct.getId());
		ret.put("promotion", promotion);
		ret.put("id_magasine", magasineid);
		ret.put("order_id", id);
		ret.put("other_info", otherinfo);
		ret.put("id_product", mProduct.getInnerId());
		ret.put("name", mProduct.getName());
		return ret;
	}

	/**
	 * zmienia pozycje na JSONObject
	 * 
	 * @return JSONObject
	 * @throws JSONException 
	 */
	public JSONObject toJSON() throws JSONException {
		JSONObject ret = new JSONObject();
		// The JSON output uses two decimals for money, discount and vat, and three for quantity.
		// vat therefore loses its third database decimal here.
		ret.put("cost_real", costreal.setScale(Constants.PRICE_PRECISION,
				BigDecimal.ROUND_HALF_UP).toPlainString());
		ret.put("discount", discount.setScale(Constants.DISCOUNT_PRECISION,
				BigDecimal.ROUND_HALF_UP).toPlainString());
		ret.put("id_magasine", magasineid);
		ret.put("price", price.setScale(Constants.PRICE_PRECISION, BigDecimal.ROUND_HALF_UP)
				.toPlainString());
		ret.put("price_real", pricereal.setScale(Constants.PRICE_PRECISION,
				BigDecimal.ROUND_HALF_UP).toPlainString());
		ret.put("product_id", mProduct.getId());
		ret.put("promotion", promotion);
		ret.put("quantity", quantity.setScale(Constants.QUANTITY_PRECISION,
				BigDecimal.ROUND_HALF_UP).toPlainString());
		ret.put("vat", vat.setScale(Constants.VAT_PRECISION, BigDecimal.ROUND_HALF_UP)
				.toPlainString());
		ret.put("other_info", otherinfo);
		ret
				.put("min_sell_price", minsellprice.setScale(Constants.PRICE_PRECISION,
						BigDecimal.ROUND_HALF_UP).toPlainString());
		ret.put("buy_price", buyprice.setScale(Constants.PRICE_PRECISION,
				BigDecimal.ROUND_HALF_UP).toPlainString());
		ret.put("name", mProduct.getName());
		return ret;
	}

	/**
	 * pobiera koszt realny
	 * 
	 * @return koszt realny
	 */
	public BigDecimal getCostReal() {
		return costreal;
	}

	/**
	 * funkcja daje koszt bez vatu
	 * 
	 * @return
	 */
	public BigDecimal getCostWithoutTax() {
		return pricereal.multiply(this.quantity).setScale(Constants.PRICE_PRECISION,
				BigDecimal.ROUND_HALF_UP);
	}

	/**
	 * funkcja daje kwote vatu
	 * 
	 * @return
	 */
	public BigDecimal getTax() {
		// VAT amount = pricereal * quantity * vat%, rounded to two places. For example, 8.50 * 2 *
		// 0.23 = 3.91.
		return pricereal.multiply(
				this.quantity.multiply(vat.multiply(Constants.BD_001)))
				.setScale(Constants.PRICE_PRECISION, BigDecimal.ROUND_HALF_UP);
	}

	/**
	 * funkcja daje koszt z vatem
	 * 
	 * @return
	 */
	public BigDecimal getCostWithTax() {
		// The gross cost is the stored costreal, which is refreshed only by countCosts.
		return this.costreal;
	}

	/**
	 * ustawia inne informacje w bazie
	 * 
	 * @param nInfo
	 *            nowe informacje
	 */
	public void setOtherInfo(String nInfo) {
		// This check treats two nulls, or identical strings, as no change. A null nInfo replacing
		// text does count as a change.
		if (otherinfo != nInfo
				&& (otherinfo == null || !otherinfo.equals(nInfo))) {
			this.otherinfo = nInfo;
			changed = true;
		}
	}

	/**
	 * pobiera inne informacje z bazy
	 * 
	 * @return other_info
	 */
	public String getOtherInfo() {
		return otherinfo;
	}

	/**
	 * liczy wszystkie koszty dla pozycji
	 */
	private void countCosts() {
		// The discount is a percentage, applied through Constants.BD_001. For example, price 10.00
		// with discount 15 gives pricereal 10.00 - 1.50 = 8.50. costreal then adds the tax from
		// getTax, so with quantity 2 and vat 23 it becomes 17.00 + 3.91 = 20.91. pricereal must be
		// set before costreal, because getTax reads it.
		pricereal = price.subtract(
				price.multiply(discount.multiply(Constants.BD_001))).setScale(Constants.PRICE_PRECISION,
				BigDecimal.ROUND_HALF_UP); 
		costreal = pricereal.multiply(quantity).add(getTax()).setScale(Constants.PRICE_PRECISION,
				BigDecimal.ROUND_HALF_UP);
	}

	/**
	 * pobiera realna cene towaru
	 * 
	 * @return realna cena towaru
	 */
	public BigDecimal getRealPrice()
	{
		return this.pricereal;
	}

	/**
	 * pobiera cene towaru z vatem
	 * 
	 * @return cena realna towaru z vatem
	 */
	public BigDecimal getRealPriceB() {
		// Unlike getPriceRealB, the rounding here happens after the addition. The two methods can
		// differ by a cent for the same values.
		return pricereal.add(
				pricereal.multiply(vat.multiply(Constants.BD_001))).setScale(
				Constants.PRICE_PRECISION, BigDecimal.ROUND_HALF_UP);
	}

	/**
	 * 
	 * ustawia cene za jednostke produktu
	 * 
	 * @param p
	 *            nowa cena
	 * @return czy sie udalo
	 * @throws PriceTooLowException
	 *             gdy cena zbyt niska by tak sprzedawac
	 */
	public boolean setPrice(BigDecimal p) throws PriceTooLowException {
		if (p == null)
			throw new AssertionError();
		if (p.compareTo(Constants.MIN_PRICE) < 0)
			return false;
		if (price.compareTo(p) == 0)
			return false;
		
		if (checkIfPriceOk(p)) {
			price = p;
			countCosts();
			changed = true;
		} else
			throw new PriceTooLowException();
		return true;
	}
	
	private boolean checkIfPriceOk(BigDecimal p) {
		if (p == null)
			throw new AssertionError();
		// The position's own minsellprice takes priority over the product's, and the product's
		// value is used only when it is null. getMinSellPrice follows the same rule.
		return OrderLimitsHelpers.isPriceOk(p, discount,
				quantity,
				(minsellprice == null) ? mProduct.getMinSellPrice()
						: minsellprice);
	}
	
	private boolean checkIfDiscountOk(BigDecimal d) {
		if (d == null)
			throw new AssertionError();
		return OrderLimitsHelpers.isDiscountOk(d, price,
				quantity,
				mProduct.getMinSellPrice());
	}


	/**
	 * ustawia nowa cene za szt - używane do opcji rabat od ceny
	 * 
	 * @param npr
	 *            nowa real price
	 * @throws PriceTooLowException
	 *             gdy nie da sie tak sprzedawac
	 * @throws ChangedPriceException
	 *             gdy zmieniono cene
	 * @throws BadDiscountException
	 *             gdy zmiana ceny poskutkowala zlym rabatem
	 */
	public boolean setPriceReal(BigDecimal npr) throws PriceTooLowException,
			ChangedPriceException, BadDiscountException {
		if (npr == null)
			throw new AssertionError();
	
		if (npr.compareTo(pricereal) == 0)
			return false;
		// The real price must be at least the product's minimum sell price and
		// Constants.MIN_PRICE; otherwise an exception is thrown and nothing changes.
		if ((npr.compareTo(mProduct.getMinSellPrice()) < 0)
				|| (npr.compareTo(Constants.MIN_PRICE) < 0)) {
			throw new PriceTooLowException();
		}
		// With a zero list price no percentage can be computed, since
		// calculateDiscountForRealPrice would divide by zero. So rp becomes both the price and the
		// real price, and the discount is cleared. This branch does not set changed and does not
		// recompute costreal.
		if (price.compareTo(BigDecimal.ZERO) == 0) {
			this.discount = BigDecimal.ZERO;
			price = npr;
			pricereal = npr;
			return true;
		}
		BigDecimal old_pricereal = pricereal;
		BigDecimal old_discount = discount;
		boolean over = calculateDiscountForRealPrice(npr);
		// changed is set before the exception, because calculateDiscountForRealPrice has already
		// overwritten price, pricereal and discount.
		if (over) {
			changed = true;
			throw new ChangedPriceException();
		}
		// After a successful recalculation, true is returned only if the rounded pricereal or
		// discount actually moved. This matters because a new real price can round to the same
		// values.
		if (old_pricereal.compareTo(pricereal) == 0
				&& old_discount.compareTo(discount) == 0)
			return false;
		changed = true;
		return true;
	}

	/**
	 * liczy rabat dla realnej ceny towaru. Jesli rabat wychodzi poza
	 * dozwolony zakres, cena jest ustawiana na realna, a rabat zerowany.
	 * 
	 * @param rp
	 *            podana realna cena
	 * @return czy zamiast rabatu zmieniono cene
	 * @throws PriceTooLowException
	 *             gdy nie da sie tak sprzedawac
	 * @throws BadDiscountException
	 *             gdy zmiana poskutkowala zlym rabatem
	 */
	private boolean calculateDiscountForRealPrice(BigDecimal rp)
			throws PriceTooLowException, BadDiscountException {
		// The percentage discount that would turn price into rp, kept at scale 20 so the range
		// check below sees an unrounded value. For example, price 10.00 and rp 8.50 gives (1.50 /
		// 10.00) * 100 = 15.
		BigDecimal n = price.subtract(rp).divide(price, 20, BigDecimal.ROUND_HALF_UP).multiply(
				Constants.BD_100);

		// If the implied discount falls outside MIN_DISCOUNT..MAX_DISCOUNT, the list price itself
		// is replaced by rp and the discount is cleared. This happens only if rp passes the price
		// check with a zero discount. The true return tells the caller that the price changed
		// instead of the discount.
		if (n.compareTo(Constants.MAX_DISCOUNT) > 0
				|| n.compareTo(Constants.MIN_DISCOUNT) < 0) {
			BigDecimal npr = rp.setScale(Constants.PRICE_PRECISION, BigDecimal.ROUND_HALF_UP);
			if (OrderLimitsHelpers.isPriceOk(npr, BigDecimal.ZERO, quantity,
					mProduct.getMinSellPrice())) {
				pricereal = rp.setScale(Constants.PRICE_PRECISION, BigDecimal.ROUND_HALF_UP);
				price = pricereal;
				discount = BigDecimal.ZERO;
				return true;
			} else
				throw new PriceTooLowException();
		} else {
			// The discount is rounded to two places before the check. setDiscount then runs its
			// own check and calls countCosts, which recalculates pricereal from price and this
			// rounded discount. Because of that, pricereal can differ from rp by a cent.
			n = n.setScale(Constants.DISCOUNT_PRECISION, BigDecimal.ROUND_HALF_UP);
			if (OrderLimitsHelpers.isDiscountOk(n, price, quantity,
					mProduct.getMinSellPrice()))
				setDiscount(n);
			else
				throw new BadDiscountException();

		}
		return false;

	}

	/**
	 * pobiera rodzaj promocji i blokade zmiany rabatu
	 * 
	 * @return rodzaj promocji
	 */
	public String getDiscountType() {
		return promotion;
	}

	/**
	 * ustawia rodzaj promocji, jesli nie jest to to czego reka nie dotyka
	 * 
	 * @param nType
	 *            nowy dodzaj promocji
	 */
	public void setDiscountType(String nType) {
		// Once the promotion is "B" it can no longer be changed through this method. A null
		// promotion would fail on the equals call.
		if (!("B".equals(promotion))) {
			if (promotion.equals(nType))
				return;
			changed = true;
			promotion = nType;
		}
	}

	/**
	 * pobiera czy zostala zmieniona
	 * 
	 */
	public boolean changed() {
		return changed;
	}

	/**
	 * ustawia czy byla zmieniona
	 * 
	 * @param b
	 *            czy zmieniona
	 */
	public void setChanged(boolean b) {
		changed = b;
	}

	public BigDecimal getMinSellPrice() {
		return(minsellprice==null)?mProduct.getMinSellPrice():minsellprice;
	}

}
