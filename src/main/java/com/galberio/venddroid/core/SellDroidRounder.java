package com.galberio.venddroid.core;

import android.util.Log;

import com.galberio.venddroid.model.Product;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * class that holds rounding helpers.
 * there is no alternative way of handling double rounding. I assume all math is double!
 * 
 * 
 *
 */
public class SellDroidRounder {
	
	/**
	 * rounds double up to 2 digits after .
	 * @param input to be rounded
	 * @return rounded double.
	 */
	public static double round2(double input){
		// Half-up on the cent, for example 2.345 gives 234.5 cents, rounded to 235, so 2.35;
		// binary error may push edge cases one cent the other way.
		return Math.round(input *100)/100D;
	}
	
	public static boolean equal2(double i1,double i2){
		// Values equal to the cent count as equal, for example 1.004 and 1.0 both round to 100.
		return Math.round(i1*100) == Math.round(i2*100);
	}
	
	public static long round(double input){
		return Math.round(input);
	}
	
	public static boolean isLong(double input){
		// True only when the double holds a whole number within long range.
		return round(input)==input;
	}
	
	/**
	 * Strips trailing zeros (and a trailing comma) from a comma-decimal string.
	 */
	public static String trim0(String str) {
		// Strings without a comma are returned unchanged, so "100" keeps its zeros.
		if (!str.contains(",")) return str;
		// split("") yields one element per character; for example "12,500" gives "12,5" and "3,00"
		// gives "3".
		ArrayList<String> dbg = new ArrayList<String>(Arrays.asList(str.split("")));
		for (int i = dbg.size() - 1; i >= 0; i--) {
			if (dbg.get(i).equals("0"))
				dbg.remove(i);
			else {
				if (dbg.get(i).equals(","))
					dbg.remove(i);
				break;
			}
		}
		String output = "";
		for (String s : dbg) {
			output += s;
		}
		Log.e("dev debug", output);
		return output;
	}
	
	/**
	 * Division with rounding (we can't as usual do it in floating point arthmetics).
	 * If remainder of division is less than half divisor, division result is rounded down. Otherwise rounded up.
	 * 
	 * @param divident
	 * @param divisor
	 * @return rounded value of proper division
	 */
	public static long roundDivision(long divident, long divisor){
		// For example 7/2 gives 3 plus 1, so 4, and 5/3 gives 1 plus 1, so 2. This holds for
		// positive divisors; negative dividends give negative remainders.
		return (divident/divisor) + (((divident%divisor)*2 >= divisor)?1:0);
	}
	
	
	public static BigDecimal roundQuantityFor(BigDecimal quantity, Product product) {
		
		// compareTo is used, not equals, so 0.00 also counts as zero.
		if (product.getCountInBox().compareTo(BigDecimal.ZERO) == 0) { // avoid division by 0
			return quantity;
		}
		
		// The ceiling is taken at 6 decimals, not whole boxes, so for example quantity 5 with box
		// 3 gives 1.666667, times 3 is 5.000001.
		final BigDecimal boxes = quantity.divide(product.getCountInBox(), 6, RoundingMode.CEILING);
		
		return boxes.multiply(product.getCountInBox());
	}
}
