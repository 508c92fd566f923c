package com.galberio.venddroid.helpers;

import com.galberio.venddroid.core.Constants;

import java.math.BigDecimal;

/**
 * Limits an order position must keep: the real price (price less the discount percentage) may not
 * fall below the minimum sell price, the discount stays within Constants.MIN_DISCOUNT ..
 * MAX_DISCOUNT, and a position's value (quantity times real price) may not exceed
 * Constants.MAX_NUMBER.
 */
public class OrderLimitsHelpers {

	/**
	 * @param quantity new quantity
	 * @param priceReal real price per unit
	 * @return whether the value of the position stays within Constants.MAX_NUMBER
	 */
	public static boolean isQuantityOk(BigDecimal quantity, BigDecimal priceReal) {
		return quantity.multiply(priceReal).abs().compareTo(Constants.MAX_NUMBER) <= 0;
	}

	/**
	 * @param price list price per unit
	 * @param discount discount in percent
	 * @param quantity quantity of the position
	 * @param minSellPrice minimum real price; null means no minimum
	 * @return whether the real price is at least minSellPrice and the position's value fits
	 */
	public static boolean isPriceOk(BigDecimal price, BigDecimal discount,
			BigDecimal quantity, BigDecimal minSellPrice) {
		// The same rounding as OrderPosition.countCosts uses for pricereal.
		BigDecimal real = price.subtract(
				price.multiply(discount.multiply(Constants.BD_001))).setScale(2,
				BigDecimal.ROUND_HALF_UP);
		if (minSellPrice != null && real.compareTo(minSellPrice) < 0) {
			return false;
		}
		return isQuantityOk(quantity, real);
	}

	/**
	 * @param discount new discount in percent
	 * @param price list price per unit
	 * @param quantity quantity of the position
	 * @param minSellPrice minimum real price; null means no minimum
	 * @return whether the discount is within range and keeps the price acceptable
	 */
	public static boolean isDiscountOk(BigDecimal discount, BigDecimal price,
			BigDecimal quantity, BigDecimal minSellPrice) {
		if (discount.compareTo(Constants.MIN_DISCOUNT) < 0
				|| discount.compareTo(Constants.MAX_DISCOUNT) > 0) {
			return false;
		}
		return isPriceOk(price, discount, quantity, minSellPrice);
	}
}
