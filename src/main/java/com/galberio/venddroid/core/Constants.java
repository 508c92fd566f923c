package com.galberio.venddroid.core;

import java.math.BigDecimal;

/**
 * class with SellDroid configuration.
 * 
 * Singleton
 * 
 *
 */
public final class Constants {

	/**
	 * contains vending operator nr
	 */
	private int vending_op; 
	
	
	/**
	 * contains customer nr.
	 */
	private int customer_no;

	
	/**
	 * promo nr
	 */
	private int promo_no;
	
	/**
	 * type of machine
	 */
	private int machine_type; 
	
	/** 
	 * singleton, created lazily in synchronized getInstance
	 */
	private static Constants instance;
	
	/* Decimal format constants */
	
	public static final int QUANTITY_PRECISION = 3;
	/**
	 * Prices, discounts, VAT and box counts all share scale 2; quantities alone carry 3 decimals.
	 */
	public static final int PRICE_PRECISION = 2; 
	public static final int DISCOUNT_PRECISION = 2; 
	public static final int VAT_PRECISION = 2;
	public static final int COUNTINBOX_PRECISION = 2;
	/**
	 * This legacy int rounding mode goes to BigDecimal.setScale(int, int); a value ending in
	 * exactly 5 rounds away from zero.
	 */
	public static final int ROUNDING_STRATEGY = BigDecimal.ROUND_HALF_UP;
	
	/**
	 * BD_001 points at this same instance, so both names compare equal by reference too.
	 */
	public static final BigDecimal MIN_PRICE = new BigDecimal("0.01");
	public static final BigDecimal BD_001 = MIN_PRICE;
	public static final BigDecimal BD_100 = BigDecimal.valueOf(100L);
	/**
	 * Discount is bounded just inside plus or minus 100, so a factor of (100 - discount) / 100
	 * never reaches zero.
	 */
	public static final BigDecimal MIN_DISCOUNT = new BigDecimal("-99.99");
	public static final BigDecimal MAX_DISCOUNT = new BigDecimal("99.99");
	/**
	 * Ten nines, which is larger than Integer.MAX_VALUE, so values near this cap must be held as
	 * long or BigDecimal.
	 */
	public static final BigDecimal MAX_NUMBER = new BigDecimal("9999999999");
	
	/**
	 * Private constructor prevents instantiation from other classes
	 */
	private Constants() { 
	}
	
	/**
	 * The fields below have no synchronization; only getInstance is locked.
	 */
	public int getVending(){
		return vending_op;
	}
	public void setVending(int vo){
		vending_op = vo;
	}
	
	public int getCustomer(){
		return customer_no;
	}
	public void setCustomer(int cn){
		customer_no = cn;
	}
	
	public int getPromo(){
		return promo_no;
	}
	public void setPromo(int pn){
		promo_no = pn;
	}
	
	/**
	 * get current type of machine <br>
	 * @return current type of machine
	 */
	public int getMachineType(){
		return machine_type;
	}
	
	/**
	 * set current type of machine <br>
	 * @param mt
	 */
	public void setMachineType(int mt){
		machine_type = mt;
	}
	
	/**
	 * get instance of this class
	 * @return instance of Constants
	 */
	public static synchronized Constants getInstance(){
		// Lazy creation is only safe because the method is synchronized; without it two threads
		// could each build an instance.
		if (instance == null){
			instance = new Constants();
		}
		return instance;
	}
}
