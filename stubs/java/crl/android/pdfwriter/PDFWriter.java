/*
 * Stand-in for the outside crl.android.pdfwriter PDF library (not its code): a small writer of a
 * valid one-page PDF holding text. asString returns the file with one char
 * per byte (the caller picks the byte encoding), so the xref offsets count chars.
 */
package crl.android.pdfwriter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PDFWriter {
	private final int pageWidth;
	private final int pageHeight;
	private final List<String> fonts = new ArrayList<String>();
	private final StringBuilder content = new StringBuilder();

	public PDFWriter(int pageWidth, int pageHeight) {
		this.pageWidth = pageWidth;
		this.pageHeight = pageHeight;
	}

	/** Later text uses this font until the next call. */
	public void setFont(String subType, String baseFont, String encoding) {
		fonts.add("<< /Type /Font /Subtype /" + subType + " /BaseFont /" + baseFont
				+ " /Encoding /" + encoding + " >>");
	}

	public void addText(int left, int bottom, int fontSize, String text) {
		if (fonts.isEmpty())
			setFont("Type1", "Courier", "WinAnsiEncoding");
		content.append("BT /F").append(fonts.size()).append(' ').append(fontSize).append(" Tf ")
				.append(left).append(' ').append(bottom).append(" Td (")
				.append(text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)"))
				.append(") Tj ET\n");
	}

	public String asString() {
		StringBuilder fontRefs = new StringBuilder();
		for (int i = 0; i < fonts.size(); i++)
			fontRefs.append("/F").append(i + 1).append(' ').append(5 + i).append(" 0 R ");
		List<String> objects = new ArrayList<String>();
		objects.add("<< /Type /Catalog /Pages 2 0 R >>");
		objects.add("<< /Type /Pages /Kids [3 0 R] /Count 1 >>");
		objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + pageWidth + " " + pageHeight
				+ "] /Resources << /Font << " + fontRefs + ">> >> /Contents 4 0 R >>");
		objects.add("<< /Length " + content.length() + " >>\nstream\n" + content + "endstream");
		objects.addAll(fonts);

		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		List<Integer> offsets = new ArrayList<Integer>();
		for (int i = 0; i < objects.size(); i++) {
			offsets.add(pdf.length());
			pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
		}
		int xref = pdf.length();
		pdf.append("xref\n0 ").append(objects.size() + 1).append('\n');
		pdf.append("0000000000 65535 f \n");
		for (int offset : offsets)
			pdf.append(String.format(Locale.US, "%010d 00000 n \n", offset));
		pdf.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\n");
		pdf.append("startxref\n").append(xref).append("\n%%EOF\n");
		return pdf.toString();
	}
}
