package com.galberio.venddroid.helpers;

import java.io.UnsupportedEncodingException;

/**
 * Text conversions: cleaning user text, dropping Polish diacritics, and converting text to the
 * code pages of the printers. The utfTO* methods return a String whose chars are the bytes of the
 * code page (0-255), one char per byte.
 */
public class StringHelper {

	private static final String POLISH = "\u0105\u0107\u0119\u0142\u0144\u00f3\u015b\u017a\u017c"
			+ "\u0104\u0106\u0118\u0141\u0143\u00d3\u015a\u0179\u017b";
	private static final String ASCII = "acelnoszzACELNOSZZ";

	/** CP852 bytes of the letters in POLISH, in the same order. */
	private static final int[] CP852 = { 0xA5, 0x86, 0xA9, 0x88, 0xE4, 0xA2, 0x98, 0xAB, 0xBE,
			0xA4, 0x8F, 0xA8, 0x9D, 0xE3, 0xE0, 0x97, 0x8D, 0xBD };

	/** Mazovia bytes of the letters in POLISH, in the same order. */
	private static final int[] MAZOVIA = { 0x86, 0x8D, 0x91, 0x92, 0xA4, 0xA2, 0x9E, 0xA6, 0xA7,
			0x8F, 0x95, 0x90, 0x9C, 0xA5, 0xA3, 0x98, 0xA0, 0xA1 };

	/**
	 * Cleans text typed by the user before it is stored or sent: apostrophes are removed, as the
	 * rest of the code does for values that may end up inside a quoted SQL literal.
	 */
	public static String escape(String s) {
		if (s == null) {
			return null;
		}
		return s.replace("'", "");
	}

	/**
	 * Replaces the Polish letters with their plain ASCII counterparts, e.g. "\u0141\u00f3d\u017a" gives "Lodz".
	 */
	public static String escapePolishLetters(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder ret = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			int p = POLISH.indexOf(ch);
			ret.append(p >= 0 ? ASCII.charAt(p) : ch);
		}
		return ret.toString();
	}

	/** ISO-8859-2 (Latin-2). */
	public static String utfTOlatin(String s) {
		return byCharset(s, "ISO-8859-2");
	}

	/** Windows-1250. */
	public static String utfTOwin(String s) {
		return byCharset(s, "windows-1250");
	}

	/** CP852 (DOS Latin-2). */
	public static String utfTOcp852(String s) {
		return byTable(s, CP852);
	}

	/** Mazovia. */
	public static String utfTOmaz(String s) {
		return byTable(s, MAZOVIA);
	}

	private static String byCharset(String s, String charset) {
		if (s == null) {
			return null;
		}
		try {
			return new String(s.getBytes(charset), "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			return escapePolishLetters(s);
		}
	}

	/**
	 * ASCII stays as it is, Polish letters take the table's byte, any other char becomes '?'.
	 */
	private static String byTable(String s, int[] table) {
		if (s == null) {
			return null;
		}
		StringBuilder ret = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			if (ch < 0x80) {
				ret.append(ch);
			} else {
				int p = POLISH.indexOf(ch);
				ret.append(p >= 0 ? (char) table[p] : '?');
			}
		}
		return ret.toString();
	}
}
