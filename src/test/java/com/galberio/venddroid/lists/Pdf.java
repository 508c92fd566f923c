/*
 * Checks that a PDF file has the layout the app writes and returns the text that its Tj operators
 * draw, one line each. The checks cover the header and trailer, cross-reference offsets that land
 * on objects 1, 2, 3 and on, a single page, and one content stream of exact length. Any failed
 * check fails the calling test through a JUnit assertion.
 */
package com.galberio.venddroid.lists;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Reads a PDF as a viewer would find it: checks its structure and gives the text it shows. */
final class Pdf {

	private Pdf() {
	}

	/** The shown text lines of the page (Latin-2 bytes, as the app writes them), one per line. */
	static String text(File f) throws Exception {
		// Reading the bytes as ISO-8859-1 maps each byte to one char, so string indices equal byte
		// offsets, which the xref and stream-length checks rely on.
		byte[] bytes = Files.readAllBytes(f.toPath());
		String s = new String(bytes, StandardCharsets.ISO_8859_1);
		assertTrue("PDF header", s.startsWith("%PDF-1."));
		assertTrue("PDF end", s.trim().endsWith("%%EOF"));
		Matcher sx = Pattern.compile("startxref\n(\\d+)\n%%EOF").matcher(s);
		assertTrue("startxref", sx.find());
		int xref = Integer.parseInt(sx.group(1));
		assertTrue("xref table", s.startsWith("xref\n0 ", xref));
		// Only in-use entries ending in "n " are matched, so free entries are skipped; the k-th
		// in-use entry must point at object k.
		Matcher entries = Pattern.compile("(\\d{10}) 00000 n ").matcher(s.substring(xref));
		int obj = 1;
		while (entries.find())
			assertTrue("object " + obj, s.startsWith((obj++) + " 0 obj", Integer.parseInt(entries.group(1))));
		assertTrue("one page", s.contains("/Type /Pages /Kids [3 0 R] /Count 1"));
		Matcher stream = Pattern.compile("/Length (\\d+) >>\nstream\n").matcher(s);
		assertTrue("content stream", stream.find());
		int start = stream.end();
		int length = Integer.parseInt(stream.group(1));
		// The data must end exactly where "endstream" begins, e.g. data at 200 with /Length 50
		// needs "endstream" at 250.
		assertTrue("stream length", s.startsWith("endstream", start + length));
		// The stream is decoded again from the raw bytes as Latin-2 so that Polish letters come
		// out right.
		String content = new String(bytes, start, length, "ISO-8859-2");
		StringBuilder text = new StringBuilder();
		// The operand may hold escaped chars such as \) and these are unescaped to the bare char.
		Matcher tj = Pattern.compile("\\(((?:\\\\.|[^\\\\)])*)\\) Tj").matcher(content);
		while (tj.find())
			text.append(tj.group(1).replaceAll("\\\\(.)", "$1")).append('\n');
		// Every content line must close a text object or stroke a line, so any other operator
		// makes the counts differ.
		assertEquals("stream holds only text and lines", content.split("\n").length, count(content, " Tj ET") + count(content, " l S"));
		return text.toString();
	}

	/**
	 * Limit -1 keeps trailing empty pieces, so a match at the very end still counts: "a Tj ET"
	 * splits into two pieces, giving 1.
	 */
	private static int count(String s, String what) {
		return s.split(Pattern.quote(what), -1).length - 1;
	}
}
