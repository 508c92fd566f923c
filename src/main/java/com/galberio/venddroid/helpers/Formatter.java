package com.galberio.venddroid.helpers;

/**
 * Formats amounts kept as whole numbers of hundredths or thousandths, e.g. format2(7500) gives
 * "75.00" and format3(2500) gives "2.500".
 */
public class Formatter {

	/**
	 * @param hundredths value times 100
	 * @return value with two decimals and a dot
	 */
	public static String format2(long hundredths) {
		return format(hundredths, 100L, 2);
	}

	/**
	 * @param thousandths value times 1000
	 * @return value with three decimals and a dot
	 */
	public static String format3(long thousandths) {
		return format(thousandths, 1000L, 3);
	}

	private static String format(long value, long scale, int digits) {
		StringBuilder ret = new StringBuilder();
		if (value < 0) {
			ret.append('-');
			value = -value;
		}
		ret.append(value / scale);
		ret.append('.');
		String frac = Long.toString(value % scale);
		for (int i = frac.length(); i < digits; i++) {
			ret.append('0');
		}
		ret.append(frac);
		return ret.toString();
	}
}
