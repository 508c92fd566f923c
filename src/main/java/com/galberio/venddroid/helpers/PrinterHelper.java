/*
 * Builds printable texts for sales documents, cash receipts, period sales reports and
 * fiscal-printer command streams, and can lay any of them out as a one-page PDF. Each text builder
 * appends fixed-width columns made with String.format and takes the line break, bold markers and
 * space token as parameters, so one text serves both a printer and a PDF. The PDF methods call a
 * text builder with "\n" and plain spaces and hand the result to textToPdf. Every document builder
 * replaces the static vat accumulator, feeds each position into it, then reads its per-rate totals
 * for the VAT summary, the totals and the amounts in words. The report builders read two SQLite
 * queries and also share the static orderdate field.
 */
package com.galberio.venddroid.helpers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galberio.venddroid.contentprovider.sqlhelper.SellDroidSQLiteOpenHelper;
import com.galberio.venddroid.core.managers.InvoiceManager;
import com.galberio.venddroid.core.managers.PermissionManager;
import com.galberio.venddroid.core.managers.PreferencesManager;
import com.galberio.venddroid.model.Order;
import com.galberio.venddroid.model.OrderPosition;
import com.galberio.venddroid.model.OrderView;
import com.galberio.venddroid.model.Payment;
import com.galberio.venddroid.model.PositionView;

import crl.android.pdfwriter.PDFWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PrinterHelper {

    /**
     * Runs a Bluetooth print on a worker thread behind a progress dialog that cannot be
     * cancelled, as generation runs, so that its connection and waits do not freeze the screen.
     */
    public static void printInBackground(Activity a, final Runnable print) {
        // The dialog is created on the calling thread before the worker starts, so it is already
        // visible while print runs. The fourth argument makes it indeterminate, with no progress
        // value.
        final ProgressDialog dialog = ProgressDialog.show(a, "", "Drukowanie. Proszę czekać", true, false);
        new Thread() {
            @Override
            public void run() {
                try {
                    // print runs off the main thread, so any view changes it makes must be posted
                    // back to the UI thread.
                    print.run();
                } finally {
                    // The finally block dismisses the dialog even when print throws. The exception
                    // still ends the worker thread.
                    dialog.dismiss();
                }
            }
        }.start();
    }

    /**
     * Per-row date reused by both period report builders. It is overwritten for every cursor row,
     * so its value only matters inside one call.
     */
    private static Date orderdate;
	/**
	 * Accumulator shared by every document builder. Each builder assigns a fresh instance before
	 * its position loop, so totals from an earlier call never carry over into the next document.
	 */
	private static cVat vat;
	
    private static String Ipager1 = "====================================================================================================================================";
    
    /**
     * Header pair for the wide layout with a gross unit price column, used when the second
     * character of the print setting is not '1'.
     */
    private static String Iatitle = "                                                                           ~Cena         Cena     Wartość   PODATEK-VAT     Wartość ";
    private static String Iatitle2 = "lp.   Symbol PKWiU        Wyszczególnienie                  Ilość  JM      brutto       bez pod.  bez pod   %       kwota   z podat.";
    private static String Ipager2 = "------------------------------------------------------------------------------------------------------------------------------------";
    /**
     * Header pair for the wide layout with list price and discount columns, used when the second
     * character of the print setting is '1'.
     */
    private static String Ibtitle = "                                                                        Cena     Rabat   Cena z   Wartość   PODATEK-VAT     Wartość ";
    private static String Ibtitle2 = "lp.   Symbol PKWiU        Wyszczególnienie                  Ilość  JM  bez pod.   /%/   rabatem   bez pod   %       kwota   z podat.";
    
    /**
     * The narrow layout frames its table with this line at both the top and the bottom.
     */
    private static String Tpager1 = "================================================================================";
    private static String Ttitle = "                                             Cena    Wartość POD-VAT    Wartość";
    private static String Ttitle2 = "lp. Wyszczególnienie              Ilość  JM bez pod  bez pod %   kwota  z podat";
    private static String Tpager2 = "--------------------------------------------------------------------------------";
    
    /**
     * Narrow report: title1 heads the sales section and title2 heads the receipts section.
     */
    private static String RTpager1 = "================================================================================";
    private static String RTtitle1 = "lp.|   Dokument    |   Data   | Wartość |  Wpłata |   Kontrahent               ";
    private static String RTtitle2 = "lp.|   numer KP    |   Data   | Tytułem      |  Wpłata |  Kontrahent           ";
    private static String RTpager2 = "--------------------------------------------------------------------------------";
    
    /**
     * Wide report: same two sections as the narrow one, with wider value columns.
     */
    private static String RIpager1 = "===================================================================================================";
    private static String RItitle1 = "lp.|      Dokument       |   Data   |   Wartość    |    Wpłata   |  Kontrahent                     ";
    private static String RItitle2 = "lp.|      numer KP       |   Data   | Tytułem      |  Wpłata     |  Kontrahent                     ";
    private static String RIpager2 = "---------------------------------------------------------------------------------------------------";
    
    /**
     * Receipt table frame; KPpager1 also closes the table after its single row.
     */
    private static String KPpager1 = "===============================================================================";
    private static String KPtitle2 = "lp.                    Dotyczy                                  Kasa-Winien";
    private static String KPpager2 = "-------------------------------------------------------------------------------";

    /**
     * Spells a whole number in Polish words by reading digits from the lowest upward. j is the
     * digit's place inside its three-digit group (0 units, 1 tens, 2 hundreds) and rzad is the
     * group index into x. Worked trace for 1215: 5 with tens digit 1 gives " pietnaście" and skips
     * the tens digit, then 2 gives " dwieście", then 1 with group suffix gives " jeden tys.".
     * Result: " jeden tys. dwieście pietnaście ".
     */
    public static String intToPolishString(int b) {
        String[] jednosci = {"", " jeden", " dwa", " trzy", " cztery", " pięć", " sześć", " siedem", " osiem", " dziewięć"};
        String[] nascie = {"dziesięć", " jedenaście", " dwanaście", " trzynaście", " czternaście", " pietnaście", " szesnaście", " siedemnaście", " osiemnaście", " dziewiętnaście"};
        String[] dziesiatki = {"", " dziesięć", " dwadzieścia", " trzydzieści", " czterdzieści", " pięćdziesiąt", " sześćdziesiąt", " siedemdziesiąt", " osiemdziesiąt", " dziewięćdziesiąt"};
        String[] setki = {"", " sto", " dwieście", " trzysta", " czterysta", " pięćset", " sześćset", " siedemset", " osiemset", " dziewięćset"};
        // Group suffixes indexed by rzad: units, thousands, millions and so on.
        String[] x = {"", " tys.", " mln.", " mld.", " bln.", " bld."};

        // The words are prepended, each with its own leading space, so a nonzero result starts
        // with a space and always ends with this trailing one.
        String slownie = " ";
        int rzad = 0;
        int j = 0;
        int liczba = b;
        // The sign is dropped, so -5 and 5 give the same words.
        if (liczba < 0) {
            liczba = -liczba;
        }
        // Zero skips the loop below, so "zero" is the whole result with no surrounding spaces.
        if (liczba == 0) {
            slownie = "zero";
        }

        while (liczba > 0) {
            int koncowka = liczba % 10;
            liczba /= 10;
            // After the division, liczba % 100 holds the group's tens and hundreds digits. The
            // suffix is therefore added unless all three digits are zero. For 1000000 the empty
            // thousands group adds no " tys.".
            if (j == 0 && ((liczba % 100) != 0 || koncowka != 0)) {
                slownie = x[rzad] + slownie;
            }
            // A units word applies only when the tens digit is not 1; a tens digit of 1 forms a
            // teen word instead.
            if (j == 0 && (liczba % 10) != 1) {
                slownie = jednosci[koncowka] + slownie;
            }
            // Teen case: one word covers both digits. The tens digit is consumed here and j jumps
            // to 2, so the next digit read is the hundreds. For 13, the 3 picks " trzynaście" and
            // the loop ends.
            if (j == 0 && (liczba % 10) == 1) {
                slownie = nascie[koncowka] + slownie;
                liczba /= 10;
                j += 2;
                continue;
            }

            // The tens word is prepended in front of the units word already placed; for 45 this
            // yields " czterdzieści pięć ".
            if (j == 1) {
                slownie = dziesiatki[koncowka] + slownie;
            }
            // After the hundreds digit j is reset to -1 so that the j++ below makes it 0, and rzad
            // moves on to the next group's suffix.
            if (j == 2) {
                slownie = setki[koncowka] + slownie;
                j = -1;
                rzad++;
            }
            j++;

        }
        return slownie;
    }

    /**
     * Wide document text for an Order. It has a seller header, the document title, a
     * customer/payer block, one row per position, then either the full VAT summary with amounts in
     * words and a signature block, or just the net total. The trailing replaceAll swaps every
     * space for the caller's space token.
     */
    public static String printToFileFI(Context c, Order order, String newline_code, String bold_start, String bold_end, String space) {
    	// The signer cell is a dotted line to fill in by hand; the other builders print the sign
    	// stored in preferences.
    	String user_name = "...........................";
        // %1$te-%1$tm-%1$tY prints the day without a leading zero, then a two-digit month and a
        // four-digit year.
        String output = "    Sprzedawca:                                                     Data wystawienia: " + String.format("%1$te-%1$tm-%1$tY", order.getOrderDate()) + newline_code;
        output += InvoiceManager.INSTANCE.getNaglowek1(c) + " " + newline_code;
        output += InvoiceManager.INSTANCE.getNaglowek2(c) + " " + newline_code;
        output += InvoiceManager.INSTANCE.getNaglowek3(c) + " " + newline_code;
        output += InvoiceManager.INSTANCE.getNaglowek4(c) + " " + newline_code;
        output += InvoiceManager.INSTANCE.getNaglowek5(c) + " " + newline_code;
        String docType = "";
        // canVanselling switches between issued-document titles and order titles. The four checks
        // run in order FA, WZ, DD, PA and each match overwrites docType, so the last matching code
        // wins. A type with none of them leaves the title empty.
        if (PermissionManager.INSTANCE.canVanselling(c)) {
            if (order.getDocumentType().contains("FA")) docType = "FAKTURA " + order.getInvoiceNo();
            if (order.getDocumentType().contains("WZ")) docType = "Dokument WZ  " + order.getInvoiceNo();
            if (order.getDocumentType().contains("DD")) docType = "Dokument Dostawy  " + order.getInvoiceNo();
            if (order.getDocumentType().contains("PA")) docType = "PARAGON " + order.getInvoiceNo();
        } else {
            if (order.getDocumentType().contains("FA")) docType = "ZAMÓWIENIE do FV " + order.getInvoiceNo();
            if (order.getDocumentType().contains("WZ")) docType = "ZAMÓWIENIE do WZ  " + order.getInvoiceNo();
            if (order.getDocumentType().contains("DD")) docType = "ZAMÓWIENIE do DD  " + order.getInvoiceNo();
            if (order.getDocumentType().contains("PA")) docType = "ZAMÓWIENIE do PA " + order.getInvoiceNo();
        }
        output += "                                                  " + bold_start + docType + bold_end + newline_code
                + newline_code;

        // A customer whose postcode is the placeholder "......" gets the order description in
        // place of the customer and payer address blocks.
        if (order.getCustomer().getPostcode().trim().equals("......")) {
            output += "   Odbiorca/Nabywca/Płatnik:  " + newline_code;
            output += " " + order.getDescription().trim() + newline_code;
            output += " " + newline_code;
        } else {
            // Customer and payer sit side by side in columns padded to 66 and 65 characters. %-66s
            // pads but never cuts, so a longer name pushes the payer text to the right.
            output += "   Odbiorca:               NIP:"
                    + String.format("%1$-13s", order.getCustomer().getNip().trim())
                    + "                         Nabywca/Płatnik:                 NIP:"
                    + String.format("%1$-13s", order.getPayer().getNip().trim()) + newline_code;

            output += "   "
                    + String.format("%1$-66s", order.getCustomer().getName1().trim())
                    + String.format("%1$-65s", order.getPayer().getName1().trim())
                    + newline_code;
            output += "   "
                    + String.format("%1$-66s", order.getCustomer().getName2().trim())
                    + String.format("%1$-65s", order.getPayer().getName2().trim())
                    + newline_code;

            output += "   "
                    + String.format("%1$-66s", order.getCustomer().getPostcode() + " " + order.getCustomer().getCity(c))
                    + String.format("%1$-65s", order.getPayer().getPostcode() + " " + order.getPayer().getCity(c))
                    + newline_code;
            output += "   "
                    + String.format("%1$-66s", order.getCustomer().getAddress().trim())
                    + String.format("%1$-65s", order.getPayer().getAddress().trim())
                    + newline_code;
            output += " " + newline_code;
        }

        // Table frame and headers; the header variant must match the row variant chosen below from
        // the same PrintCP character.
        output += Ipager1 + newline_code;
        // second character of the print setting selects the layout with list price and discount
        String PrintCP = PreferencesManager.INSTANCE.getPrintCP(c);
        // Padding guarantees a character at index 1 even for an empty or one-character setting,
        // which then selects the gross-price layout.
        PrintCP = PrintCP + "          ";
        if(PrintCP.charAt(1)=='1'){ 
        	output += Ibtitle + newline_code;
        	output += Ibtitle2 + newline_code;
        } else {
        	output += Iatitle + newline_code;
        	output += Iatitle2 + newline_code;
        }
        output += Ipager2 + newline_code;

        // Running position number printed as the row's "lp." cell.
        int num = 1;
        // A fresh accumulator, so the summary below holds only this order's positions.
        vat = new cVat();

        for (OrderPosition position : order.getOrderPositions()) {
        	// BigDecimal.compareTo returns -1, 0 or 1, so != -1 means a rate of zero or more.
        	// Zero-rated positions print as numeric rows, and only negative rates print as ZW.
        	if (position.getVat().compareTo(BigDecimal.ZERO)!=-1) {
	            // Each amount is formatted twice: the inner format fixes the decimals and the
	            // outer one pads to the column width. Quantity 2 becomes "  2.00" and is then
	            // right-aligned in 9 characters. %f on a BigDecimal rounds half up, and the
	            // decimal separator follows the device's default locale.
	            output += String.format("%1$3d.", num) + " "
	                    + String.format("%1$-20s", position.getProduct().getClassification().trim()) + " "
	                    + String.format("%1$-30s", position.getProduct().getName().trim()) + " "
	                    + String.format("%1$9s", String.format("%1$6.2f", position.getQuantity()))
	                    + String.format("%1$4s", position.getProduct().getUnit());
	            if(PrintCP.charAt(1)=='1'){ 
	            	output += String.format("%1$9s", String.format("%1$7.2f", position.getPrice()))
	            			+ String.format("%1$7s", String.format("%1$5.2f", position.getDiscount()));
	            } else {
	            	// The gross unit price is derived as line gross divided by quantity, rounded
	            	// half up to 2 places: 24.60 / 2 gives 12.30. A zero quantity makes divide
	            	// throw ArithmeticException, which ends the whole printout. The six spaces
	            	// fill the discount column's width.
	            	output += String.format("%1$10s", String.format("%1$7.2f", position.getCostWithTax().divide(position.getQuantity() , 2, BigDecimal.ROUND_HALF_UP)))
	            			+ "      ";
	            }
	                                    
	            output += String.format("%1$9s", String.format("%1$7.2f", position.getPriceReal()))
	                    + String.format("%1$10s", String.format("%1$8.2f", position.getCostWithoutTax()))
	                    + String.format("%1$6s", String.format("%1$4.2f", position.getVat()))
	                    + String.format("%1$10s", String.format("%1$8.2f", position.getTax()))
	                    + String.format("%1$10s", String.format("%1$8.2f", position.getCostWithTax())) + newline_code;
        	}  else {
        		// negative VAT rate marks a tax-exempt (ZW) position
        		output += String.format("%1$3d.", num) + " "
                        + String.format("%1$-20s", position.getProduct().getClassification().trim()) + " "
                        + String.format("%1$-30s", position.getProduct().getName().trim()) + " "
                        + String.format("%1$9s", String.format("%1$6.2f", position.getQuantity()))
                        + String.format("%1$4s", position.getProduct().getUnit());
	            // Same layout switch as for taxed rows, so both row kinds keep identical column
	            // positions.
	            if(PrintCP.charAt(1)=='1'){ 
	            	output += String.format("%1$9s", String.format("%1$7.2f", position.getPrice()))
	            			+ String.format("%1$7s", String.format("%1$5.2f", position.getDiscount()));
	            } else {
	            	// With no tax, the net real price fills the gross unit price column.
	            	output += String.format("%1$10s", String.format("%1$7.2f", position.getPriceReal()))
	            			+ "      ";
	            }
        		// For exempt rows the rate cell shows "ZW", the tax is printed as 0.00 and the
        		// gross column repeats the net value.
        		output +=  String.format("%1$9s", String.format("%1$7.2f", position.getPriceReal()))
        				+ String.format("%1$10s", String.format("%1$8.2f", position.getCostWithoutTax()))
                        + String.format("%1$6s", "ZW")
                        + String.format("%1$10s", String.format("%1$8.2f", BigDecimal.ZERO))
                        + String.format("%1$10s", String.format("%1$8.2f", position.getCostWithoutTax()))
                        + newline_code;
        	}
        	// Every position, taxed or exempt, is added to the accumulator. The fifth argument
        	// (unit gross price times quantity) is kept only as the first value of a new rate's
        	// wartosc_od_br.
        	vat.add(position.getCostWithoutTax(), position.getVat(), position.getTax(), position.getCostWithTax(),position.getPriceRealB().multiply(position.getQuantity()));
            num++;
        }

        output += Ipager1 + newline_code;
        // Only vanselling users get the VAT summary, the totals in words and the signature block;
        // order printouts end with the net total.
        if (PermissionManager.INSTANCE.canVanselling(c)) {

            // The net total here comes from the order itself, not from the accumulator.
            output +=  " Towary posiadają wymagane atesty                                                       Razem:"
    				+ String.format("%1$11s", String.format("%1$9.2f", order.getPriceWithoutTax())) + newline_code;

            output += "                                                                      __________Szczegółowe rozliczenie podatku VAT___________"
            		 + newline_code;
             output += "                                                                      |Wartość bez VAT| VAT % |  Wartość VAT  | Wartość z VAT |"
            	 		+ newline_code;
             
             // Taxed rates print first, in the order each rate first appeared among the positions;
             // the loop below then adds exempt groups, so ZW rows always come last.
             for (int i=0; i < vat.sam_vat.size(); i++) {
            	 if(vat.sam_vat.get(i).compareTo(BigDecimal.ZERO)!=-1) {
            		 output +=  "                                                                      |" 
            				 + String.format("%1$14s", String.format("%1$9.2f", vat.wartosc_bez_vat.get(i))) + " | "
            				 + String.format("%1$3s", String.format("%1$2.0f", vat.sam_vat.get(i))) + "   |"
            				 + String.format("%1$14s", String.format("%1$9.2f", vat.wartosc_vat.get(i)))	+ " |"
            				 + String.format("%1$14s", String.format("%1$9.2f", vat.wartosc_z_vat.get(i))) + " |" 
            				 + newline_code;
            	 }
             }     
         	// ZW groups hold a tax of zero and a gross equal to net, as kept by cVat.add.
         	for (int i=0; i < vat.sam_vat.size(); i++) {
         		if(vat.sam_vat.get(i).compareTo(BigDecimal.ZERO)==-1) {
         			output +=  "                                                                      |" 
         					+ String.format("%1$14s", String.format("%1$9.2f", vat.wartosc_bez_vat.get(i))) + " | "
         					+ String.format("%1$3s", "ZW") + "   |"
         					+ String.format("%1$14s", String.format("%1$9.2f", vat.wartosc_vat.get(i)))	+ " |"
         					+ String.format("%1$14s", String.format("%1$9.2f", vat.wartosc_z_vat.get(i))) + " |" 
         					+ newline_code;
         		}
         	}
    		BigDecimal netto_wartosc = BigDecimal.ZERO; 
    		BigDecimal vat_wartosc = BigDecimal.ZERO;
    		BigDecimal brutto_wartosc = BigDecimal.ZERO;
    		// Sums over every group, ZW included; ZW adds nothing to the VAT sum and its net to
    		// the gross sum.
    		for (int i=0; i < vat.sam_vat.size(); i++) {
    			netto_wartosc = netto_wartosc.add(vat.wartosc_bez_vat.get(i));
    			vat_wartosc = vat_wartosc.add(vat.wartosc_vat.get(i));
    			brutto_wartosc = brutto_wartosc.add(vat.wartosc_z_vat.get(i));
    		}
    		 // Mixed sources: the net cell uses the order's own net total, while the VAT and gross
    		 // cells use the accumulator sums.
    		 output += "                                                               Razem: |" 
    				 + String.format("%1$14s", String.format("%1$9.2f", order.getPriceWithoutTax())) + " |       |"
    				 + String.format("%1$14s", String.format("%1$9.2f", vat_wartosc)) + " |"
    				 + String.format("%1$14s", String.format("%1$9.2f", brutto_wartosc)) + " |" 
    				 + newline_code;            

            // The amount due shown as the invoice value is the accumulated gross, not a value
            // stored on the order.
            output += "                                                                                     " + bold_start + "Wartość faktury:         "
            		+ String.format("%1$15s", String.format("%1$9.2f", brutto_wartosc)) + bold_end + newline_code;		
    		// Amount in words: intValue truncates to whole złoty, and (value × 100).intValue() %
    		// 100 gives the grosze. For 123.45 this gives " sto dwadzieścia trzy" zł and 12345 %
    		// 100 = 45, " czterdzieści pięć" gr.
    		output += "Słownie:" + intToPolishString(brutto_wartosc.intValue()) + " zł " + intToPolishString((brutto_wartosc.multiply(new BigDecimal(100)).intValue()) % 100) + " gr" + newline_code;
    		// A payment type starting with 'Z' prints the amount as paid in cash; anything else
    		// prints it as still due with a payment date. An empty payment type makes charAt(0)
    		// throw.
    		if(order.getPaymentType().charAt(0)=='Z') {
    			output += "                                                                                " + bold_start + "Zapłacono gotówką:            "
    					+ String.format("%1$15s", String.format("%1$9.2f", brutto_wartosc)) + bold_end + newline_code;
    			output += "Zapłacono słownie:" + intToPolishString(brutto_wartosc.intValue()) + " zł " + intToPolishString((brutto_wartosc.multiply(new BigDecimal(100)).intValue()) % 100) + " gr" + newline_code; 
    		} else {
    			output += "                                                                                " + bold_start + "Pozostało do zapłaty:         "
    					+ String.format("%1$15s", String.format("%1$9.2f", brutto_wartosc)) + bold_end + newline_code;
    			output += "Pozostało do zapłaty słownie:" + intToPolishString(brutto_wartosc.intValue()) + " zł " + intToPolishString((brutto_wartosc.multiply(new BigDecimal(100)).intValue()) % 100) + " gr" + newline_code;
    			output += "                                                  Sposób płatności: ";
    			// Only 'P' is labelled as a transfer; any other code prints as cash, padded to the
    			// same width.
    			if(order.getPaymentType().charAt(0)=='P') output += "PRZELEWEM"; else output += "GOTÓWKĄ  ";     
    			output += "          TERMIN ZAPŁATY:" + String.format("%1$te-%1$tm-%1$tY", order.getPaymentDate()) + newline_code;
    			output += "Od dokumentów opłaconych po terminie naliczamy ustawowe odsetki/    " + newline_code;
    		} 
    		// Closing receipt and signature block; the delivery date printed is the order date.
    		output += "Towary i opakowania po sprawdzeniu ilości i jakości wraz z oryginałem dokumentu odebrałem-"
    			+ newline_code
    			+ " " + newline_code
    			+ "Upoważniony do odbioru dokumentu                  Upoważniony do wystawiania dokumentu              Towar wydał:  ..............."
    			+ newline_code
    			+ " " + newline_code
    			+ "..................................                " + user_name + " " + newline_code
    			+ "   (czytelny podpis odbiorcy)                                                             Data dostawy (wykonania usługi): "
    			+ String.format("%1$te-%1$tm-%1$tY", order.getOrderDate()) + newline_code;

        } else {
            // The net total is right-aligned under the table's value columns.
            output += "                                                                        Razem:"
            		+ String.format("%1$11s", String.format("%1$9.2f", order.getPriceWithoutTax())) + newline_code;
        }
        // replaceAll treats " " as a regex and space as a replacement string, so a '$' or '\' in
        // space has special meaning. The replacement also reaches spaces inside newline_code and
        // the bold markers.
        return output.replaceAll(" ", space);
    }

    /**
     * Narrow counterpart of the wide Order document with the same sections. Empty header lines and
     * empty second names are dropped. Customer and payer print in one block when they have the
     * same id, or stacked one above the other when they differ.
     */
    public static String printToFileFT(Context c, Order order, String newline_code, String bold_start, String bold_end, String space) {
        String output = "    Sprzedawca:                       Data wystawienia: " + String.format("%1$te-%1$tm-%1$tY", order.getOrderDate()) + newline_code;
        output += InvoiceManager.INSTANCE.getNaglowek1(c) + " " + newline_code;
        output += InvoiceManager.INSTANCE.getNaglowek2(c) + " " + newline_code;
        if (!InvoiceManager.INSTANCE.getNaglowek3(c).trim().equals("")) output += InvoiceManager.INSTANCE.getNaglowek3(c) + " " + newline_code;
        if (!InvoiceManager.INSTANCE.getNaglowek4(c).trim().equals("")) output += InvoiceManager.INSTANCE.getNaglowek4(c) + " " + newline_code;
        if (!InvoiceManager.INSTANCE.getNaglowek5(c).trim().equals("")) output += InvoiceManager.INSTANCE.getNaglowek5(c) + " " + newline_code;

        String docType = "";
        if (PermissionManager.INSTANCE.canVanselling(c)) {

            if (order.getDocumentType().contains("FA")) docType = "FAKTURA " + order.getInvoiceNo();
            if (order.getDocumentType().contains("WZ")) docType = "Dokument WZ  " + order.getInvoiceNo();
            if (order.getDocumentType().contains("DD")) docType = "Dokument Dostawy  " + order.getInvoiceNo();
            if (order.getDocumentType().contains("PA")) docType = "PARAGON " + order.getInvoiceNo();
        } else {
            if (order.getDocumentType().contains("FA")) docType = "ZAMÓWIENIE do FV " + order.getInvoiceNo();
            if (order.getDocumentType().contains("WZ")) docType = "ZAMÓWIENIE do WZ  " + order.getInvoiceNo();
            if (order.getDocumentType().contains("DD")) docType = "ZAMÓWIENIE do DD  " + order.getInvoiceNo();
            if (order.getDocumentType().contains("PA")) docType = "ZAMÓWIENIE do PA " + order.getInvoiceNo();
        }
        output += "                          " + bold_start + docType + bold_end + newline_code
                + newline_code;

        // When customer and payer share an id, a single block is printed; otherwise a customer
        // block is followed by a payer block.
        if (order.getCustomer().getId().equals(order.getPayer().getId())) {
            output += "   Odbiorca/Nabywca/Płatnik:     NIP:"
                    + String.format("%1$-13s", order.getCustomer().getNip().trim()) + newline_code;

            output += "   "
                    + String.format("%1$-66s", order.getCustomer().getName1().trim())
                    + newline_code;
            // A blank second name line is left out, so the block shrinks to three lines.
            if (!order.getCustomer().getName2().trim().equals(""))
                output += "   "
                        + String.format("%1$-66s", order.getCustomer().getName2().trim())
                        + newline_code;

            output += "   "
                    + String.format("%1$-66s", order.getCustomer().getPostcode() + " " + order.getCustomer().getCity(c))
                    + newline_code;
            output += "   "
                    + String.format("%1$-66s", order.getCustomer().getAddress().trim())
                    + newline_code;
            output += " " + newline_code;
        } else {
            output += "   Odbiorca:                        NIP:"
                    + String.format("%1$-13s", order.getCustomer().getNip().trim()) + newline_code;
            output += "   "
                    + String.format("%1$-66s", order.getCustomer().getName1().trim())
                    + newline_code;
            if (!order.getCustomer().getName2().trim().equals(""))
                output += "   "
                        + String.format("%1$-66s", order.getCustomer().getName2().trim())
                        + newline_code;
            output += "   "
                    + String.format("%1$-66s", order.getCustomer().getPostcode() + " " + order.getCustomer().getCity(c))
                    + newline_code;
            output += "   "
                    + String.format("%1$-66s", order.getCustomer().getAddress().trim())
                    + newline_code;
            output += " " + newline_code;

            // The payer block uses 65-wide padding, one less than the customer block.
            output += "   Nabywca/Płatnik:                 NIP:"
                    + String.format("%1$-13s", order.getPayer().getNip().trim()) + newline_code;
            output += "   "
                    + String.format("%1$-65s", order.getPayer().getName1().trim())
                    + newline_code;
            if (!order.getPayer().getName2().trim().equals(""))
                output += "   "
                        + String.format("%1$-65s", order.getPayer().getName2().trim())
                        + newline_code;
            output += "   "
                    + String.format("%1$-65s", order.getPayer().getPostcode() + " " + order.getPayer().getCity(c))
                    + newline_code;
            output += "   "
                    + String.format("%1$-65s", order.getPayer().getAddress().trim())
                    + newline_code;

            output += " " + newline_code;
        }

        // The narrow table has no symbol or discount columns, and its header is fixed, with no
        // PrintCP choice.
        output += Tpager1 + newline_code;
        output += Ttitle + newline_code;
        output += Ttitle2 + newline_code;
        output += Tpager2 + newline_code;

        int num = 1;
        vat = new cVat();

        for (OrderPosition position : order.getOrderPositions()) {
        	if (position.getVat().compareTo(BigDecimal.ZERO)!=-1) {
        				// %2d keeps the number cell two characters wide up to 99; position 100
        				// onward widens the row by one character.
        				output += String.format("%1$2d.", num)
        				+ String.format("%1$-30s", position.getProduct().getName().trim())
        				+ String.format("%1$7s", String.format("%1$4.2f", position.getQuantity()))
        				+ String.format("%1$3s", position.getProduct().getUnit());
    			// The VAT rate prints as a whole percent in 3 characters: 8.00 becomes "  8".
    			output += String.format("%1$8s", String.format("%1$5.2f", position.getPriceReal()))
    					+ String.format("%1$9s", String.format("%1$6.2f", position.getCostWithoutTax()))
    					+ String.format("%1$3s", String.format("%1$3.0f", position.getVat()))
    					+ String.format("%1$8s", String.format("%1$6.2f", position.getTax()))
    					+ String.format("%1$9s", String.format("%1$6.2f", position.getCostWithTax()))
    					+ newline_code;
    		}  else {
    			output += String.format("%1$2d.", num)
    				+ String.format("%1$-30s", position.getProduct().getName().trim())
    				+ String.format("%1$7s", String.format("%1$4.2f", position.getQuantity()))
    				+ String.format("%1$3s", position.getProduct().getUnit());
    			// Exempt rows show "ZW", zero tax and the net value again as gross, just like the
    			// wide layout.
    			output += String.format("%1$8s", String.format("%1$5.2f", position.getPriceReal()))
						+ String.format("%1$9s", String.format("%1$6.2f", position.getCostWithoutTax()))
						+ String.format("%1$3s", "ZW")
						+ String.format("%1$8s", String.format("%1$6.2f", BigDecimal.ZERO))
						+ String.format("%1$9s", String.format("%1$6.2f", position.getCostWithoutTax()))
						+ newline_code;
    		}
        	// Same accumulator feed as the wide layout, so both layouts print the same summary
        	// figures.
        	vat.add(position.getCostWithoutTax(), position.getVat(), position.getTax(), position.getCostWithTax(),position.getPriceRealB().multiply(position.getQuantity()));
            num++;
        }
        output += Tpager1 + newline_code;
        // The summary section matches the wide layout but is indented for the narrower page.
        if (PermissionManager.INSTANCE.canVanselling(c)) {
            output +=  " Towary posiadają wymagane atesty          Razem:"
            		+ String.format("%1$11s", String.format("%1$9.2f", order.getPriceWithoutTax())) + newline_code;
            output += "                      __________Szczegółowe rozliczenie podatku VAT____________"
            			+ newline_code;
            output += "                      |Wartość bez VAT| VAT % |  Wartość VAT  | Wartość z VAT |"
            			+ newline_code;
            // Taxed groups first, then exempt groups, each in order of first appearance.
            for (int i=0; i < vat.sam_vat.size(); i++) {
            	if(vat.sam_vat.get(i).compareTo(BigDecimal.ZERO)!=-1) {
            		output +=  "                      |"
            				+ String.format("%1$14s", String.format("%1$9.2f", vat.wartosc_bez_vat.get(i))) + " | "
            				+ String.format("%1$3s", String.format("%1$2.0f", vat.sam_vat.get(i))) + "   |"
            				+ String.format("%1$14s", String.format("%1$9.2f", vat.wartosc_vat.get(i)))	+ " |"
            				+ String.format("%1$14s", String.format("%1$9.2f", vat.wartosc_z_vat.get(i))) + " |"
            				+ newline_code;
            	}
            }
        	for (int i=0; i < vat.sam_vat.size(); i++) {
        		if(vat.sam_vat.get(i).compareTo(BigDecimal.ZERO)==-1) {
        			output +=  "                      |"
        					+ String.format("%1$14s", String.format("%1$9.2f", vat.wartosc_bez_vat.get(i))) + " | "
                            + String.format("%1$3s", "ZW") + "   |"
        					+ String.format("%1$14s", String.format("%1$9.2f", vat.wartosc_vat.get(i)))	+ " |" 
        					+ String.format("%1$14s", String.format("%1$9.2f", vat.wartosc_z_vat.get(i))) + " |"
        					+ newline_code;
        		}
        	}
    		BigDecimal netto_wartosc = BigDecimal.ZERO; 
    		BigDecimal vat_wartosc = BigDecimal.ZERO;
    		BigDecimal brutto_wartosc = BigDecimal.ZERO;
    		for (int i=0; i < vat.sam_vat.size(); i++) {
    			netto_wartosc = netto_wartosc.add(vat.wartosc_bez_vat.get(i));
    			vat_wartosc = vat_wartosc.add(vat.wartosc_vat.get(i));
    			brutto_wartosc = brutto_wartosc.add(vat.wartosc_z_vat.get(i));
    		}  
    		// The net cell comes from the order and the VAT and gross cells from the accumulator,
    		// as in the wide layout.
    		output += "               Razem: |" 
    					+ String.format("%1$14s", String.format("%1$9.2f", order.getPriceWithoutTax())) + " |       |"
    					+ String.format("%1$14s", String.format("%1$9.2f", vat_wartosc)) + " |"
    					+ String.format("%1$14s", String.format("%1$9.2f", brutto_wartosc)) + " |" 
    					+ newline_code;            
    		    		
    		// Here the bold marker comes before the indent, so the leading spaces are in bold as
    		// well.
    		output += bold_start + "                                     Wartość faktury:         "
    				+ String.format("%1$15s", String.format("%1$9.2f", brutto_wartosc)) + bold_end + newline_code;		
    		output += "Słownie:" + intToPolishString(brutto_wartosc.intValue()) + " zł " + intToPolishString((brutto_wartosc.multiply(new BigDecimal(100)).intValue()) % 100) + " gr" + newline_code;
    		// 'Z' means paid in cash; other codes print the amount as due, with the method and
    		// payment date.
    		if(order.getPaymentType().charAt(0)=='Z') {
    			output += bold_start + "                                     ZAPŁACONO GOTÓWKĄ:       "
    					+ String.format("%1$15s", String.format("%1$9.2f", brutto_wartosc)) + bold_end + newline_code; 
    			output += "Zapłacono słownie:" + intToPolishString(brutto_wartosc.intValue()) + " zł " + intToPolishString((brutto_wartosc.multiply(new BigDecimal(100)).intValue()) % 100) + " gr" + newline_code;
    		} else {
    			output += bold_start + "                                Pozostało do zapłaty:         "
    					+ String.format("%1$15s", String.format("%1$9.2f", brutto_wartosc)) + bold_end + newline_code;
    			output += "Poz.do zap.słownie:" + intToPolishString(brutto_wartosc.intValue()) + " zł " + intToPolishString((brutto_wartosc.multiply(new BigDecimal(100)).intValue()) % 100) + " gr" + newline_code;
    			output += "            Sposób płatności: ";
    			if(order.getPaymentType().charAt(0)=='P') output += "PRZELEWEM"; else output += "GOTÓWKĄ  ";     
    			output += "          TERMIN ZAPŁATY:" + String.format("%1$te-%1$tm-%1$tY", order.getPaymentDate()) + newline_code;
    			output += "Od dokumentów opłaconych po terminie naliczamy ustawowe odsetki/    " + newline_code;
    		}               
    		// Short closing text sized for the narrow page.
    		output += "Towary i opak.po sprawdzeniu ilości i jakości wraz z oryginałem dok. odebrałem"
    			+ newline_code
    			+ " " + newline_code
    			+ "   Odebrał:                           Wystawił:                                "
    			+ newline_code
    			+ " " + newline_code;
    		// The signer shown under "Wystawił" is the sign stored in preferences.
    		String user_name = PreferencesManager.INSTANCE.getPrintSign(c);
    		output += ".............................        " + user_name + " " + newline_code
    			+ "(podpis odbiorcy)                  Data dostawy (wykonania usługi): "
    			+ String.format("%1$te-%1$tm-%1$tY", order.getOrderDate()) + newline_code;
        } else {
            // Order printouts without vanselling end with the net total only.
            output += "Razem:" + String.format("%1$11s", String.format("%1$9.2f", order.getPriceWithoutTax())) + newline_code;
        }
        return output.replaceAll(" ", space);
    }

    
    /**
     * Wide document text for an OrderView. The view has no payer, so both address columns print
     * the customer. Rows carry only the name, so there are no symbol, unit or discount columns. It
     * always uses the gross-price header and puts an empty line after each row.
     */
    public static String printToFileFI(Context c, OrderView order, String newline_code, String bold_start, String bold_end, String space) {
        String output = "    Sprzedawca:                                                     Data wystawienia: " + String.format("%1$te-%1$tm-%1$tY", order.getOrderDate()) + newline_code;
        output += InvoiceManager.INSTANCE.getNaglowek1(c) + " " + newline_code;
        output += InvoiceManager.INSTANCE.getNaglowek2(c) + " " + newline_code;
        output += InvoiceManager.INSTANCE.getNaglowek3(c) + " " + newline_code;
        output += InvoiceManager.INSTANCE.getNaglowek4(c) + " " + newline_code;
        output += InvoiceManager.INSTANCE.getNaglowek5(c) + " " + newline_code;
        String docType = "";
        if (PermissionManager.INSTANCE.canVanselling(c)) {
            // Vanselling titles here are letter-spaced; order titles are the same as in the Order
            // version.
            if (order.getDocumentType().contains("FA")) docType = "F A K T U R A  " + order.getInvoiceNo();
            if (order.getDocumentType().contains("WZ")) docType = "Dokument WZ  " + order.getInvoiceNo();
            if (order.getDocumentType().contains("DD")) docType = "Dokument Dostawy  " + order.getInvoiceNo();
            if (order.getDocumentType().contains("PA")) docType = "P A R A G O N  " + order.getInvoiceNo();
        } else {
            if (order.getDocumentType().contains("FA")) docType = "ZAMÓWIENIE do FV " + order.getInvoiceNo();
            if (order.getDocumentType().contains("WZ")) docType = "ZAMÓWIENIE do WZ  " + order.getInvoiceNo();
            if (order.getDocumentType().contains("DD")) docType = "ZAMÓWIENIE do DD  " + order.getInvoiceNo();
            if (order.getDocumentType().contains("PA")) docType = "ZAMÓWIENIE do PA " + order.getInvoiceNo();
        }
        output += "                                                  " + bold_start + docType + bold_end + newline_code
                + newline_code;

        // The "......" postcode placeholder again replaces the address blocks with the
        // description.
        if (order.getCustomer().getPostcode().trim().equals("......")) {
            output += "   Odbiorca/Nabywca/Płatnik:  " + newline_code;
            output += " " + order.getDescription().trim() + newline_code;
            output += " " + newline_code;
        } else {
            // Both the recipient and the payer cells take the customer's NIP, names and address.
            output += "   Odbiorca:               NIP:"
                    + String.format("%1$-13s", order.getCustomer().getNip().trim())
                    + "                         Nabywca/Płatnik:                 NIP:"
                    + String.format("%1$-13s", order.getCustomer().getNip().trim()) + newline_code;

            output += "   "
                    + String.format("%1$-66s", order.getCustomer().getName1().trim())
                    + String.format("%1$-65s", order.getCustomer().getName1().trim())
                    + newline_code;
            output += "   "
                    + String.format("%1$-66s", order.getCustomer().getName2().trim())
                    + String.format("%1$-65s", order.getCustomer().getName2().trim())
                    + newline_code;

            output += "   "
                    + String.format("%1$-66s", order.getCustomer().getPostcode() + " " + order.getCustomer().getCity(c))
                    + String.format("%1$-65s", order.getCustomer().getPostcode() + " " + order.getCustomer().getCity(c))
                    + newline_code;
            output += "   "
                    + String.format("%1$-66s", order.getCustomer().getAddress().trim())
                    + String.format("%1$-65s", order.getCustomer().getAddress().trim())
                    + newline_code;
            output += " " + newline_code;
        }

        // The header is fixed to the gross-price variant; no print setting is read here.
        output += Ipager1 + newline_code;
        output += Iatitle + newline_code;
        output += Iatitle2 + newline_code;
        output += Ipager2 + newline_code;

        int num = 1;
        vat = new cVat();

        // Rows come from the view's position views rather than order positions.
        for (PositionView position : order.getPostionViews()) {
        	// A rate of zero or more gives a numeric row; a negative rate gives a ZW row.
        	if (position.getVat().compareTo(BigDecimal.ZERO)!=-1) {
	            output += String.format("%1$3d.", num)
	            		+ " " + String.format("%1$-30s", position.getName().trim()) + " "
	                    + String.format("%1$9s", String.format("%1$6.2f", position.getQuantity()))
	                    + String.format("%1$9s", String.format("%1$7.2f", position.getPriceReal()))
	                    + String.format("%1$10s", String.format("%1$8.2f", position.getCostWithoutTax()))
	                    + String.format("%1$6s", String.format("%1$4.2f", position.getVat()))
	                    + String.format("%1$10s", String.format("%1$8.2f", position.getTax()))
	                    + String.format("%1$10s", String.format("%1$8.2f", position.getCostWithTax())) + newline_code;
        	}  else {
        		output +=  String.format("%1$3d.", num)
        				+ " " + String.format("%1$-30s", position.getName().trim()) + " "
	                    + String.format("%1$9s", String.format("%1$6.2f", position.getQuantity()))
	                    + String.format("%1$9s", String.format("%1$7.2f", position.getPriceReal()))
	        			+ String.format("%1$10s", String.format("%1$8.2f", position.getCostWithoutTax()))
	                    + String.format("%1$6s", "ZW")
	                    + String.format("%1$10s", String.format("%1$8.2f", BigDecimal.ZERO))
	                    + String.format("%1$10s", String.format("%1$8.2f", position.getCostWithoutTax()))
	                    + newline_code;
        	}
        	// The accumulator feed is the same as for Order, so the summary logic below works
        	// unchanged.
        	vat.add(position.getCostWithoutTax(), position.getVat(), position.getTax(), position.getCostWithTax(),position.getPriceRealB().multiply(position.getQuantity()));
        	// A spacer line after every position, unlike the Order layouts.
        	output += "             " + newline_code;
            num++;
        }

        output += Ipager1 + newline_code;
        // The vanselling gate is the same as for the Order documents.
        if (PermissionManager.INSTANCE.canVanselling(c)) {

            output += " Towary posiadają wymagane atesty                                             Razem:"
            		+ String.format("%1$11s", String.format("%1$9.2f", order.getPriceWithoutTax())) + newline_code;

            output += "                                                                      __________Szczegółowe rozliczenie podatku VAT___________"
            		 + newline_code;
             output += "                                                                      |Wartość bez VAT| VAT % |  Wartość VAT  | Wartość z VAT |"
            	 		+ newline_code;
             
             // Taxed groups first, then ZW groups.
             for (int i=0; i < vat.sam_vat.size(); i++) {
            	 if(vat.sam_vat.get(i).compareTo(BigDecimal.ZERO)!=-1) {
            		 output +=  "                                                                      |" 
            				 + String.format("%1$14s", String.format("%1$9.2f", vat.wartosc_bez_vat.get(i))) + " | "
            				 + String.format("%1$3s", String.format("%1$2.0f", vat.sam_vat.get(i))) + "   |"
            				 + String.format("%1$14s", String.format("%1$9.2f", vat.wartosc_vat.get(i)))	+ " |"
            				 + String.format("%1$14s", String.format("%1$9.2f", vat.wartosc_z_vat.get(i))) + " |" 
            				 + newline_code;
            	 }
             }     
         	for (int i=0; i < vat.sam_vat.size(); i++) {
         		if(vat.sam_vat.get(i).compareTo(BigDecimal.ZERO)==-1) {
         			output +=  "                                                                      |" 
         					+ String.format("%1$14s", String.format("%1$9.2f", vat.wartosc_bez_vat.get(i))) + " | "
         					+ String.format("%1$3s", "ZW") + "   |"
         					+ String.format("%1$14s", String.format("%1$9.2f", vat.wartosc_vat.get(i)))	+ " |"
         					+ String.format("%1$14s", String.format("%1$9.2f", vat.wartosc_z_vat.get(i))) + " |" 
         					+ newline_code;
         		}
         	}
    		BigDecimal netto_wartosc = BigDecimal.ZERO; 
    		BigDecimal vat_wartosc = BigDecimal.ZERO;
    		BigDecimal brutto_wartosc = BigDecimal.ZERO;
    		// The gross sum feeds the invoice value and every amount in words below.
    		for (int i=0; i < vat.sam_vat.size(); i++) {
    			netto_wartosc = netto_wartosc.add(vat.wartosc_bez_vat.get(i));
    			vat_wartosc = vat_wartosc.add(vat.wartosc_vat.get(i));
    			brutto_wartosc = brutto_wartosc.add(vat.wartosc_z_vat.get(i));
    		}  
    		 // This totals line ends with two line breaks, leaving an empty line before the
    		 // invoice value.
    		 output += "                                                               Razem: |" 
    				 + String.format("%1$14s", String.format("%1$9.2f", order.getPriceWithoutTax())) + " |       |"
    				 + String.format("%1$14s", String.format("%1$9.2f", vat_wartosc)) + " |"
    				 + String.format("%1$14s", String.format("%1$9.2f", brutto_wartosc)) + " |" 
    				 + newline_code + newline_code;    

            output += "                                                                                     " + bold_start + "Warto\u0098\u015b\u0107 faktury:         "
            		+ String.format("%1$15s", String.format("%1$9.2f", brutto_wartosc)) + bold_end + newline_code;		
    		output += "Słownie:  " + intToPolishString(brutto_wartosc.intValue()) + " zl " + intToPolishString((brutto_wartosc.multiply(new BigDecimal(100)).intValue()) % 100) + " gr" + newline_code;
    		// 'Z' prints the amount as paid in cash; any other code prints it as due.
    		if(order.getPaymentType().charAt(0)=='Z') {
    			output += "                                                                                "+ bold_start + "Zapłacono gotówką:            "
    					+ String.format("%1$15s", String.format("%1$9.2f", brutto_wartosc)) + bold_end + newline_code;
    			// Same złoty/grosze split as the invoice value line.
    			output += "Zapłacono słownie:" + intToPolishString(brutto_wartosc.intValue()) + " zł " + intToPolishString((brutto_wartosc.multiply(new BigDecimal(100)).intValue()) % 100) + " gr" + newline_code; 
    		} else {
    			// For unpaid documents the raw payment type code is printed in front of the due
    			// date, in place of a method label.
    			output += "                                                                                " + bold_start + "Pozostało do zapłaty:         "
    					+ String.format("%1$15s", String.format("%1$9.2f", brutto_wartosc)) + bold_end + newline_code;
    			// Indent that positions the payment type and due date under the amount due.
    			output += "                                                                    ";
    			output += order.getPaymentType() + "      TERMIN ZAPŁATY:" + String.format("%1$te-%1$tm-%1$tY", order.getPaymentDate()) + newline_code;
    			output += "Pozosta\u0142o do zap\u0088\u0142aty s\u0142ownie:  " + intToPolishString(brutto_wartosc.intValue()) + " zl " + intToPolishString((brutto_wartosc.multiply(new BigDecimal(100)).intValue()) % 100) + " gr" + newline_code;
    		}
    		// This notice prints for every payment type here, not only for unpaid ones.
    		output += "Od dokumentów opłaconych po terminie naliczamy ustawowe odsetki/    " + newline_code;
    			output += "Towary i opakowania po sprawdzeniu ilości i jakości wraz z oryginałem faktury odebrałem-"
    			+ newline_code
    			+ " " + newline_code
    			+ "Upoważniony do odbioru faktury                    Upoważniony do wystawiania faktury                Towar wydał:  ..............."
    			+ newline_code
    			+ " " + newline_code;
    		// Signer from preferences, the same as in the narrow layout.
    		String user_name = PreferencesManager.INSTANCE.getPrintSign(c);
    		output += "..................................                " + user_name + " " + newline_code
    			+ "       (czytelny podpis odbiorcy)                                               Data dostawy (wykonania usługi): "
    			+ String.format("%1$te-%1$tm-%1$tY", order.getOrderDate()) + newline_code;

        } else {
            output += "                                                                        Razem:"
            		+ String.format("%1$11s", String.format("%1$9.2f", order.getPriceWithoutTax())) + newline_code;
        }
        return output.replaceAll(" ", space);
    }
    
    // The PDF holds the same text as the text printout, in the layout the print model picks.
    public static void printToPdf(Context c, Order order, File file) {
        // The print-model preference gets a space appended so charAt(0) works even when it is
        // empty; an empty or non-'T' model produces the wide layout.
        if ((PreferencesManager.INSTANCE.getPrintModel(c) + " ").charAt(0) == 'T')
            textToPdf(printToFileFT(c, order, "\n", "", "", " "), file);
        else
            textToPdf(printToFileFI(c, order, "\n", "", "", " "), file);
    }

    // Writes the lines of a text document onto one A4 page in Courier, sized so the widest line
    // and all lines fit.
    private static void textToPdf(String text, File file) {
        // The outer catch covers IOException from PDF building and from encoding; a missing output
        // file is handled by the inner catch.
        try {
            // 595 × 842 points is an A4 portrait page.
            PDFWriter mPDFWriter = new PDFWriter(595, 842);
            // A monospaced built-in font keeps the fixed-width columns aligned in the PDF.
            mPDFWriter.setFont("Type1", "Courier", "WinAnsiEncoding");

            String[] lines = text.split("\n");
            // Starting at 1 keeps the size division below from dividing by zero when every line is
            // empty.
            int width = 1;
            // The widest line sets the font size: 132 characters give 555 / (0.6 × 132) ≈ 7.0, so
            // size 7; an 80-character line gives 11.5, which is capped to 10.
            for (String line : lines) width = Math.max(width, line.length());
            // A Courier char is 0.6 of the font size wide; margins are 20 points.
            int size = Math.max(1, Math.min(10, (int) (555 / (0.6 * width))));
            // Line spacing is one point more than the font size, unless the lines would not fit in
            // 802 points of height. For 60 lines at size 7, 802 / 60 = 13, so the leading stays 8.
            int leading = Math.max(1, Math.min(size + 1, 802 / Math.max(1, lines.length)));
            // The first baseline sits at 822 − size, one font height below the top margin, and
            // each further line drops by the leading.
            for (int i = 0; i < lines.length; i++) {
                // The standard Courier font has no Polish letters: they are written without accents.
                mPDFWriter.addText(20, 822 - size - i * leading, size, StringHelper.escapePolishLetters(lines[i]));
            }

			// asString returns the whole PDF document as one string, which is then written out in
			// a single call.
			String pdfcontent = mPDFWriter.asString();

			// If the file cannot be opened, the method returns without writing anything and
			// without logging.
			try {
				FileOutputStream pdfFile = new FileOutputStream(file);
				
				// getBytes maps each character to one ISO-8859-2 byte; characters outside that
				// charset become '?'.
				pdfFile.write(pdfcontent.getBytes("ISO-8859-2"));
				pdfFile.close();
			} catch (FileNotFoundException e1) {
			}


		} catch (IOException e) {
			// Other I/O failures are only printed to the log; the caller is not told that no PDF
			// was written.
			e.printStackTrace();
		}

    }

    public static void printToPdf(Context c, OrderView order, File file) {
        // OrderView documents always use the wide layout, whatever the print model setting.
        textToPdf(printToFileFI(c, order, "\n", "", "", " "), file);
    }

    /**
     * Cash receipt text for one payment. It has a seller header, today's date, the title, the
     * customer address, a one-row table with the paid document number and amount, the total in
     * words and signature cells.
     */
    public static String printToFileKP(Context c, Payment payment, String newline_code, String bold_start, String bold_end, String space) {
        String output = InvoiceManager.INSTANCE.getNaglowek1(c) + " " + newline_code;
        output += InvoiceManager.INSTANCE.getNaglowek2(c) + " " + newline_code;
        output += InvoiceManager.INSTANCE.getNaglowek3(c) + " " + newline_code;
        output += InvoiceManager.INSTANCE.getNaglowek4(c) + " " + newline_code;
        output += InvoiceManager.INSTANCE.getNaglowek5(c) + " " + newline_code;
        // The printed date is the current date at the time of printing, not a date stored on the
        // payment.
        output += "                                                           Data: " + String.format("%1$te-%1$tm-%1$tY", Calendar.getInstance().getTime()) + newline_code;
        String docType = "";
        if (PermissionManager.INSTANCE.canVanselling(c)) {
            // The title is appended directly and has no line break of its own; the append that
            // follows ends the line. A type holding neither KP nor KW adds no title.
            if (payment.getDocumentType().contains("KP")) output += "                           Dowód Wpłaty KP " + payment.getInvoiceNo();
            if (payment.getDocumentType().contains("KW")) output += "                           Kasa Wyda KW " + payment.getInvoiceNo();
        } else {
            if (payment.getDocumentType().contains("KP")) output += "                           Dowód Wpłaty KP " + payment.getInvoiceNo();
            if (payment.getDocumentType().contains("KW")) output += "                           Kasa Wyda KW " + payment.getInvoiceNo();
        }
        output += "       " + bold_start + docType + bold_end + newline_code;
        output += " " + newline_code;
        // "Od:" takes the place of the three-space indent on the first name line, so the name
        // columns line up.
        output += "Od:"
                + String.format("%1$-66s", payment.getCustomer().getName1().trim())
                + newline_code;
        // A blank second name line is dropped.
        if (!payment.getCustomer().getName2().trim().equals(""))
            output += "   "
                    + String.format("%1$-66s", payment.getCustomer().getName2().trim())
                    + newline_code;

        output += "   "
                + String.format("%1$-66s", payment.getCustomer().getPostcode() + " " + payment.getCustomer().getCity(c))
                + newline_code;
        output += "   "
                + String.format("%1$-66s", payment.getCustomer().getAddress().trim())
                + newline_code;
        output += " " + newline_code;

        output += KPpager1 + newline_code;
        output += KPtitle2 + newline_code;
        output += KPpager2 + newline_code;

        int num = 1;

        // The post-increment prints 1; a receipt always has exactly this one row.
        output += String.format("%1$3d.  ", num++)
        		+ " dokument-"
                + String.format("%1$-48s", payment.getDocNum())
                + String.format("%1$11s", String.format("%1$7.2f", payment.getCash()))
                + newline_code;
        output += KPpager1 + newline_code;
        // The total repeats the single row's amount.
        output += "                                                          Razem:" + String.format("%1$11s", String.format("%1$9.2f", payment.getCash())) + newline_code;
        output += " " + newline_code;
        // Amount in words using the same złoty/grosze split as the invoices.
        output += "Słownie:" + intToPolishString(payment.getCash().intValue()) + " zł " + intToPolishString((payment.getCash().multiply(new BigDecimal(100)).intValue()) % 100) + " gr " + newline_code;
        output += " " + newline_code;
        output += "Wystawił               Sprawdził     Zatwierdził    Kwotę powyższą otrzymałem" + newline_code;
        output += " " + newline_code;
        // The stored print sign stands in the "Wystawił" cell.
        String user_name = PreferencesManager.INSTANCE.getPrintSign(c);
        output += user_name + "        ..................      ............................. " + newline_code;
        return output.replaceAll(" ", space);
    }

    public static void printToPdf(Context c, Payment payment, File file) {
        // Receipts have a single layout, so the print model is not read.
        textToPdf(printToFileKP(c, payment, "\n", "", "", " "), file);
    }

    public static void printToPdf(Context c, Date startDate, Date endDate, File file) {
        // The same padded first-character test picks the narrow report for 'T' and the wide one
        // otherwise.
        if ((PreferencesManager.INSTANCE.getPrintModel(c) + " ").charAt(0) == 'T')
            textToPdf(printToFileFT(c, startDate, endDate, "\n", "", "", " "), file);
        else
            textToPdf(printToFileFI(c, startDate, endDate, "\n", "", "", " "), file);
    }

    /**
     * Wide period report. The first query sums each non-KP document's positions and lists it, with
     * its value counted as cash when its payment type holds "Z". The second query lists KP
     * receipts. The footer adds the receipts to the cash sales for the overall cash figure. Both
     * queries share one database handle, closed after the second cursor.
     */
    public static String printToFileFI(Context c, Date startDate, Date endDate, String newline_code, String bold_start, String bold_end, String space) {
        String output = "";
        // Bounds are passed as epoch seconds, matching order_date and payment_date, which are read
        // back below as seconds and multiplied by 1000.
        String start = Long.toString(startDate.getTime() / 1000);
        String end = Long.toString(endDate.getTime() / 1000);

        BigDecimal decimal = BigDecimal.ZERO;
        BigDecimal costrealall = BigDecimal.ZERO;
        BigDecimal costrealpay = BigDecimal.ZERO;
        BigDecimal paymentpay = BigDecimal.ZERO;

        // The execution date is the current date; the period bounds follow on the next line.
        output += InvoiceManager.INSTANCE.getNaglowek1(c) + "  Data wykonania: " + String.format("%1$te-%1$tm-%1$tY", Calendar.getInstance().getTime()) + newline_code;
        output += newline_code;
        // getTime() passes milliseconds as a long, which the %t conversions accept as a point in
        // time.
        output += "                   Raport sprzedaży od: " + String.format("%1$te-%1$tm-%1$tY", startDate.getTime()).trim()+ " do: " + String.format("%1$te-%1$tm-%1$tY", endDate.getTime()).trim();
        output += " " + newline_code;
        output += " " + newline_code;

        output += RIpager1 + newline_code;
        output += RItitle1 + newline_code;
        output += RIpager2 + newline_code;

        // A new helper is opened for each report; the database it returns is closed only after
        // both cursors have been read.
        SellDroidSQLiteOpenHelper myHelper = new SellDroidSQLiteOpenHelper(c);
        SQLiteDatabase db = myHelper.getReadableDatabase();

        // BETWEEN includes both bounds. The join with positions and the grouping give one row per
        // document with its summed cost_real, and KP documents are left out because they are
        // reported below.
        Cursor cur = db.rawQuery(
                "SELECT invoice_no, doc_type, short_name, order_date, payment_type, docs_gen_count, "
                        + "sum(cost_real) as cost_real FROM orders_headers h, orders_positions p  where h.order_date between ? AND ? and h.doc_type != 'KP' and h._id=p.order_id  "
                        + "group by invoice_no, doc_type, short_name, order_date, payment_type, docs_gen_count",
                new String[]{start, end});
        // On an empty result moveToFirst leaves the cursor past the last row, so the loop is
        // skipped and the section shows only zero totals.
        cur.moveToFirst();

        orderdate = new Date();
        int num = 1;
        while (cur.isAfterLast() == false) {

            // Stored seconds become the milliseconds that Date expects.
            orderdate = new Date(cur.getLong(cur.getColumnIndex("order_date")) * 1000);

            // amounts are stored in grosze
            BigDecimal p_costreal = new BigDecimal(cur.getLong(cur.getColumnIndex("cost_real")));
            // movePointLeft(2) turns grosze into złoty exactly: 12345 becomes 123.45.
            BigDecimal costreal = p_costreal.movePointLeft(2);
            costrealall = costrealall.add(costreal);
            // contains("Z") matches the letter anywhere in the trimmed type, unlike the documents,
            // which test only the first character.
            if(cur.getString(cur.getColumnIndex("payment_type")).trim().contains("Z")) { 
            	costrealpay = costrealpay.add(costreal);
            }
            // The document cell joins the type and number, padded to 20; longer values are not cut
            // and widen the row.
            output += String.format("%1$3d. ", num)
                    + String.format("%1$-20s", cur.getString(cur.getColumnIndex("doc_type")).trim() + " " + cur.getString(cur.getColumnIndex("invoice_no")).trim()) + "|"
            		+ String.format("%1$te-%1$tm-%1$tY", orderdate) + "|"
                    + String.format("%1$14s", String.format("%1$9.2f", costreal)) + "|";
            if(cur.getString(cur.getColumnIndex("payment_type")).trim().contains("Z")) { 
            	output += String.format("%1$13s", String.format("%1$9.2f", costreal)) + "|";
            } else {
            	// A non-cash document gets a blank cash cell of the same width, so the name column
            	// stays in place.
            	output += String.format("%1$13s", " ") + "|";
            }
            output += String.format("%1$-30s", cur.getString(cur.getColumnIndex("short_name")).trim()) 
                    + newline_code;
            num++;

            // Advancing past the last row sets isAfterLast and ends the loop.
            cur.moveToNext();
        } 
        cur.close();
        output += RIpager2 + newline_code;
        // RAZEM is right-aligned so that the two totals fall under the value and cash columns.
        output += String.format("%1$37s", "RAZEM:") ;
        output += String.format("%1$14s", String.format("%1$9.2f", costrealall)); 
        // The cash column total counts only documents whose payment type held "Z".
        output += "|" + String.format("%1$13s", String.format("%1$9.2f", costrealpay)) + newline_code;
        output += " " + newline_code; 

        output += RIpager1 + newline_code;
        output += RItitle2 + newline_code;
        output += RIpager2 + newline_code;
        
        // The second section lists KP receipts whose payment_date lies in the same period, bounds
        // included.
        cur = db.rawQuery(
                "SELECT *"
                        + "FROM payments  where payment_date between ? AND ? and doc_type = 'KP' ",
                new String[]{start, end});
        cur.moveToFirst();

        orderdate = new Date();
        int num1 = 1;
        while (cur.isAfterLast() == false) {

            // Seconds to milliseconds, as in the sales section.
            orderdate = new Date(cur.getLong(cur.getColumnIndex("payment_date")) * 1000);

            // Cash is stored in grosze and shifted two places, just like cost_real.
            BigDecimal p_costreal = new BigDecimal(cur.getLong(cur.getColumnIndex("cash")));
            BigDecimal costreal = p_costreal.movePointLeft(2);
            paymentpay = paymentpay.add(costreal); 
            // The value column shows "za" with the number of the document the receipt pays, and
            // the amount goes in the cash column.
            output += String.format("%1$3d. ", num1)
            		+ String.format("%1$-20s", cur.getString(cur.getColumnIndex("doc_type")).trim() + " " + cur.getString(cur.getColumnIndex("invoice_no")).trim()) + "|"
            		+ String.format("%1$te-%1$tm-%1$tY", orderdate) + "|"
                    + String.format("%1$14s", "za " + cur.getString(cur.getColumnIndex("doc_num"))) + "|"
                    + String.format("%1$13s", String.format("%1$9.2f", costreal)) + "|"
                    + String.format("%1$-30s", cur.getString(cur.getColumnIndex("payer_name")).trim()) 
                    + newline_code;
            num1++;

            cur.moveToNext();
        }
           
        cur.close();
        // Closing here releases the database handle used by both queries.
        db.close();
        output += RIpager2 + newline_code;
        // The receipts total is aligned under the cash column.
        output += String.format("%1$51s", "RAZEM:") ;
        output += "|" + String.format("%1$13s", String.format("%1$9.2f", paymentpay)) + newline_code;
        output += String.format("%1$51s", "OGÓŁEM GOTÓWKA:") ; 
        // Overall cash is the receipts plus the sales counted as cash above.
        output += "|" + String.format("%1$13s", String.format("%1$9.2f", paymentpay.add(costrealpay))) + newline_code;
        output += " " + newline_code;
        String user_name = PreferencesManager.INSTANCE.getPrintSign(c);
        // Signer from preferences followed by a dotted line for a second signature.
        output += user_name + "        ..................       " + newline_code;

        return output.replaceAll(" ", space);
    }

    
    /**
     * Narrow period report with the same two queries and totals as the wide one. Document cells
     * show only the invoice number, and amounts use narrower columns. The receipts footer pads an
     * empty value cell so its totals sit under the cash column.
     */
    public static String printToFileFT(Context c, Date startDate, Date endDate, String newline_code, String bold_start, String bold_end, String space) {
        String output = "";
        String start = Long.toString(startDate.getTime() / 1000);
        String end = Long.toString(endDate.getTime() / 1000);

        BigDecimal decimal = BigDecimal.ZERO;
        BigDecimal costrealall = BigDecimal.ZERO;
        BigDecimal costrealpay = BigDecimal.ZERO;
        BigDecimal paymentpay = BigDecimal.ZERO;

        // The first header line and the execution date are printed on separate lines to fit the
        // narrow width.
        output += InvoiceManager.INSTANCE.getNaglowek1(c) + newline_code;
        output += "                                     Data wykonania: " + String.format("%1$te-%1$tm-%1$tY", Calendar.getInstance().getTime()) + newline_code;
        output += newline_code;
        output += "Raport sprzedaży od: " + String.format("%1$te-%1$tm-%1$tY", startDate.getTime()).trim()+ " do: " + String.format("%1$te-%1$tm-%1$tY", endDate.getTime()).trim();
        output += " " + newline_code;
        output += " " + newline_code;

        output += RTpager1 + newline_code;
        output += RTtitle1 + newline_code;
        output += RTpager2 + newline_code;

        SellDroidSQLiteOpenHelper myHelper = new SellDroidSQLiteOpenHelper(c);
        SQLiteDatabase db = myHelper.getReadableDatabase();

        // Unlike the wide report, doc_type is not selected or grouped, so the row shows only the
        // invoice number.
        Cursor cur = db.rawQuery(
                "SELECT invoice_no, short_name, order_date, payment_type, docs_gen_count, "
                        + "sum(cost_real) as cost_real FROM orders_headers h, orders_positions p  where h.order_date between ? AND ? and h.doc_type != 'KP' and h._id=p.order_id  "
                        + "group by invoice_no, short_name, order_date, payment_type, docs_gen_count",
                new String[]{start, end});
        cur.moveToFirst();

        orderdate = new Date();
        int num = 1;
        while (cur.isAfterLast() == false) {

            orderdate = new Date(cur.getLong(cur.getColumnIndex("order_date")) * 1000);

            BigDecimal p_costreal = new BigDecimal(cur.getLong(cur.getColumnIndex("cost_real")));
            BigDecimal costreal = p_costreal.movePointLeft(2);
            costrealall = costrealall.add(costreal);
            if(cur.getString(cur.getColumnIndex("payment_type")).trim().contains("Z")) { 
            	costrealpay = costrealpay.add(costreal);
            }
            // Invoice number padded to 14 characters, with amounts in 9-character cells.
            output += String.format("%1$3d. ", num)
            		+ String.format("%1$-14s", cur.getString(cur.getColumnIndex("invoice_no")).trim()) + "|"
                    + String.format("%1$te-%1$tm-%1$tY", orderdate) + "|"
                    + String.format("%1$9s", String.format("%1$6.2f", costreal)) + "|";
            // Cash-column rule as in the wide report: the payment type containing "Z" counts the
            // document as cash.
            if(cur.getString(cur.getColumnIndex("payment_type")).trim().contains("Z")) { 
            	output += String.format("%1$9s", String.format("%1$6.2f", costreal)) + "|";
            } else {
            	output += String.format("%1$9s", " ") + "|";
            }
            output += String.format("%1$-25s", cur.getString(cur.getColumnIndex("short_name")).trim()) 
                    + newline_code;
            num++;

            cur.moveToNext();
        } 
        cur.close();
        output += RTpager2 + newline_code;
        // RAZEM right-aligned in 31 characters ahead of the value and cash totals.
        output += String.format("%1$31s", "RAZEM:") ;
        // The sales total here matches the wide report's figure, shown in the narrower column.
        output += String.format("%1$9s", String.format("%1$6.2f", costrealall));
        output += "|" + String.format("%1$9s", String.format("%1$6.2f", costrealpay)) + newline_code;
        output += " " + newline_code; 

        // Receipts section header for the narrow page.
        output += RTpager1 + newline_code;
        output += RTtitle2 + newline_code;
        output += RTpager2 + newline_code;
        
        // The same receipts query as the wide report.
        cur = db.rawQuery(
                "SELECT *"
                        + "FROM payments  where payment_date between ? AND ? and doc_type = 'KP' ",
                new String[]{start, end});
        cur.moveToFirst();

        orderdate = new Date();
        int num1 = 1;
        while (cur.isAfterLast() == false) {

            orderdate = new Date(cur.getLong(cur.getColumnIndex("payment_date")) * 1000);

            BigDecimal p_costreal = new BigDecimal(cur.getLong(cur.getColumnIndex("cash")));
            BigDecimal costreal = p_costreal.movePointLeft(2);
            paymentpay = paymentpay.add(costreal); 
            // The receipt's "za" document reference fills 14 characters and the amount the
            // 9-character cash column.
            output += String.format("%1$3d. ", num1)
            		+ String.format("%1$-14s", cur.getString(cur.getColumnIndex("invoice_no")).trim()) + "|"
            		+ String.format("%1$te-%1$tm-%1$tY", orderdate) + "|"
                    + String.format("%1$14s", "za " + cur.getString(cur.getColumnIndex("doc_num"))) + "|"
                    + String.format("%1$9s", String.format("%1$6.2f", costreal)) + "|"
                    + String.format("%1$-25s", cur.getString(cur.getColumnIndex("payer_name")).trim()) 
                    + newline_code;
            num1++;

            cur.moveToNext();
        }
           
        cur.close();
        // The database is closed after both sections have been read.
        db.close();
        output += RTpager2 + newline_code;
        output += String.format("%1$31s", "RAZEM:") ;
        // An empty value cell keeps the receipts total in the cash column.
        output += String.format("%1$9s", " ");
        output += "|" + String.format("%1$9s", String.format("%1$6.2f", paymentpay)) + newline_code;
        output += String.format("%1$31s", "OGÓŁEM:") ; 
        output += String.format("%1$9s", " ");
        // Overall figure: receipts plus cash-paid sales.
        output += "|" + String.format("%1$9s", String.format("%1$6.2f", paymentpay.add(costrealpay))) + newline_code;
        output += " " + newline_code;
        // Signer from preferences.
        String user_name = PreferencesManager.INSTANCE.getPrintSign(c);
        output += user_name + "        ..................       " + newline_code;

        return output.replaceAll(" ", space);
    }

    
    /**
     * Builds the fiscal printer command stream for an Order: one opening command, one line command
     * per position and a closing command carrying the gross total. Each command is checksummed and
     * framed on its own. The commands are joined with newline_code. The rate indexes come from the
     * fiscal rate list, which this method writes into preferences before reading it.
     */
    public static String fiskalToFileP(Context c, Order order, String newline_code, String bold_start, String bold_end, String space) {
    	// The rate list is reset on every call, so getVatId always searches this list: 8.00
    	// matches entry 1 and 0.00 matches entry 2.
    	PreferencesManager.INSTANCE.setFiskalSign("2300,800,0,500,10100,10100,10000",c);
    	
        // each fiscal printer command: STX + body + "#" + hex CRC + ETX
        String msg = "trinit\t";
        // Every field is a two-letter prefix followed by its value and ends with a tab; the
        // checksum is taken over these tab-terminated fields.
        msg += "bm0" + "\t";
        // The checksum covers only the command body, one byte per character as it is sent. It is
        // appended after "#" as lowercase hex with no zero padding, and STX/ETX wrap everything
        // afterwards.
        int crc16 = crc16(msg.getBytes(StandardCharsets.ISO_8859_1));
        msg += "#" + Integer.toHexString(crc16);
        msg = ((char) 2) + msg + ((char) 3);
        // The output collects framed commands in the order the printer must receive them: opening,
        // lines, closing.
        String output = msg + newline_code;

        int num = 1;
        // The accumulator supplies the closing total.
        vat = new cVat();

        for (OrderPosition position : order.getOrderPositions()) {
        	// Rates of zero or more get an index looked up in the fixed list; negative (exempt)
        	// rates get the fixed index 6.
        	if (position.getVat().compareTo(BigDecimal.ZERO)!=-1) {
	            msg = "trline" + "\t";
	            // The name is converted by StringHelper.utfTOlatin before its checksum is
	            // computed, so the checksum covers the converted text.
	            msg += "na" + StringHelper.utfTOlatin(position.getProduct().getName().trim()) + "\t";
	            // getVatId returns "-1" when the rate is not in the list.
	            msg += "vt" + getVatId(c, position.getVat().toString()) + "\t";
	            // The price is sent as digits with the point removed, so its scale matters: 12.30
	            // becomes "1230", while 12.3 would become "123".
	            msg += "pr" + position.getPriceRealB().toString().replace(".", "") + "\t";
	            // The quantity keeps its decimals with a comma separator: 1.500 becomes "1,500".
	            msg += "il" + position.getQuantity().toString().replace(".", ",") + "\t";
	            crc16 = crc16(msg.getBytes(StandardCharsets.ISO_8859_1));
	            msg += "#" + Integer.toHexString(crc16);
	            msg = ((char) 2) + msg + ((char) 3);
	            // Each line command is framed and appended as soon as it is built.
	            output += msg + newline_code;
        	} else {
	            msg = "trline" + "\t";
	            msg += "na" + position.getProduct().getName().trim() + "\t";
	            // Exempt positions always use rate index 6 of the list written at the start.
	            msg += "vt6\t";
	            msg += "pr" + position.getPriceRealB().toString().replace(".", "") + "\t";
	            msg += "il" + position.getQuantity().toString().replace(".", ",") + "\t";
	            crc16 = crc16(msg.getBytes(StandardCharsets.ISO_8859_1));
	            msg += "#" + Integer.toHexString(crc16);
	            msg = ((char) 2) + msg + ((char) 3);
	            output += msg + newline_code;
        		
        	}
    		// The position's values are added to the accumulator for the closing total.
    		vat.add(position.getCostWithoutTax(), position.getVat(), position.getTax(), position.getCostWithTax(),position.getPriceRealB().multiply(position.getQuantity()));
        	num++;
        }
		BigDecimal netto_wartosc = BigDecimal.ZERO; 
		BigDecimal vat_wartosc = BigDecimal.ZERO;
		BigDecimal brutto_wartosc = BigDecimal.ZERO;
		BigDecimal brutto_wartosc2 = BigDecimal.ZERO;
		// brutto_wartosc2 sums the gross values kept in wartosc_od_br for each rate.
		for (int i=0; i < vat.sam_vat.size(); i++) {
			netto_wartosc = netto_wartosc.add(vat.wartosc_bez_vat.get(i));
			vat_wartosc = vat_wartosc.add(vat.wartosc_vat.get(i));
			brutto_wartosc = brutto_wartosc.add(vat.wartosc_z_vat.get(i));
			brutto_wartosc2 = brutto_wartosc2.add(vat.wartosc_od_br.get(i));
		}   
    	// The closing command carries the transaction total.
    	msg = "trend\t";
    	// The total is rounded half up to 2 places before the point is removed: 24.605 becomes
    	// 24.61, which is sent as "2461".
    	msg += "to" + brutto_wartosc2.setScale(2, BigDecimal.ROUND_HALF_UP).toString().replace(".", "") + "\t";
        crc16 = crc16(msg.getBytes(StandardCharsets.ISO_8859_1));
        msg += "#" + Integer.toHexString(crc16);
        msg = ((char) 2) + msg + ((char) 3);
        // The closing command is framed and checksummed the same way as the others.
        output += msg + newline_code;
        
        return output.replaceAll(" ", space);
    }

    // 16-bit checksum appended to fiscal printer commands
    static int crc16(byte[] buffer) {
        // Starts from 0, so an empty buffer returns 0 and the command ends with "#0".
        int crc = 0;
        int j;

        for (j = 0; j < buffer.length; j++) {
            // Swaps the two bytes of the 16-bit value; the mask drops bits that the 32-bit int
            // shift pushed above 16.
            crc = (crc >>> 8 | crc << 8) & 0xffff;
            // & 0xFF turns Java's signed byte into 0 to 255, so characters from 128 upward do not
            // set the high bits.
            crc ^= buffer[j] & 0xFF;
            // The three shift-and-XOR steps fold the new byte through the 16-bit value; each mask
            // keeps the result within 16 bits.
            crc ^= (crc & 0xff) >> 4;
            crc ^= (crc << 12) & 0xffff;
            crc ^= ((crc & 0xFF) << 5) & 0xffff;
        }
        // The final mask keeps the result between 0 and 0xffff.
        crc &= 0xffff;

        return crc;
    }

    // index of the VAT rate in the fiscal printer's rate list, "-1" (no rate of the printer) if
    // not found, so that an unknown rate is never sent as the first rate
    static String getVatId(Context c, String vat) {
    	// Stays "-1" when no entry matches.
    	String VatId = "-1";
        // The list is comma-separated; an entry that is not a number makes the BigDecimal
        // constructor throw NumberFormatException.
        String[] VatFis =PreferencesManager.INSTANCE.getFiskalSign(c).split(",");
        // The loop does not stop at a match, so if a rate appears twice the last matching index is
        // returned.
        for (int j = 0; j < VatFis.length; j++) {
        	// List entries are rates in hundredths ("800" is 8%); the rate is compared by value,
        	// whatever its scale ("8.000" matches "800").
        	if(new BigDecimal(VatFis[j]).movePointLeft(2).compareTo(new BigDecimal(vat)) == 0)
        		VatId = String.valueOf(j);
        	}
        return VatId;
    }
        
    // totals grouped by VAT rate; a negative rate means tax-exempt (ZW)
    private static class cVat {
    	/**
    	 * Rate keys; each index also selects the matching entry in the four total lists below,
    	 * which always stay the same length.
    	 */
    	public List<BigDecimal> sam_vat;
    	/**
    	 * Tax per rate; always zero for exempt groups.
    	 */
    	public List<BigDecimal> wartosc_vat;
    	/**
    	 * Gross per rate, equal to net for exempt groups.
    	 */
    	public List<BigDecimal> wartosc_z_vat;
    	/**
    	 * Gross per rate as used for the fiscal closing total; it starts from the first position's
    	 * unit-price gross.
    	 */
    	public List<BigDecimal> wartosc_od_br;
    	/**
    	 * Net per rate, summed over every position at that rate.
    	 */
    	public List<BigDecimal> wartosc_bez_vat;
    	
    	/**
    	 * All five lists start empty, so a document with no positions yields no summary rows and
    	 * zero totals.
    	 */
    	public cVat() {
    		sam_vat = new ArrayList<BigDecimal>();
    		wartosc_vat = new ArrayList<BigDecimal>();
    		wartosc_z_vat = new ArrayList<BigDecimal>();
    		wartosc_od_br = new ArrayList<BigDecimal>();
    		wartosc_bez_vat = new ArrayList<BigDecimal>();
    	}
    	
    	/**
    	 * Adds one position's values to its rate group, creating the group on the first position
    	 * at that rate.
    	 */
    	public void add(BigDecimal bezvat, BigDecimal svat, BigDecimal wvat, BigDecimal zvat,BigDecimal zvatb) {
    		int pos;
    		// contains and indexOf use BigDecimal.equals, which also compares scale, so rates 8
    		// and 8.00 form separate groups.
    		if (sam_vat.contains(svat)) {
    			pos = sam_vat.indexOf(svat);
    			// Negative rate: this group is exempt.
    			if(svat.compareTo(BigDecimal.ZERO)==-1) { 
	    			// For an exempt group only the net grows; tax stays zero, gross equals net,
	    			// and wartosc_od_br adds the net.
	    			wartosc_bez_vat.set(pos,wartosc_bez_vat.get(pos).add(bezvat));
	    			wartosc_vat.set(pos,BigDecimal.ZERO);
	    			wartosc_z_vat.set(pos,wartosc_bez_vat.get(pos).add(wartosc_vat.get(pos)));
	    			wartosc_od_br.set(pos,wartosc_od_br.get(pos).add(bezvat));
    			} else {
	    			wartosc_bez_vat.set(pos,wartosc_bez_vat.get(pos).add(bezvat));
	    			// The tax is recomputed from the whole group's net, not summed per position:
	    			// net 10.00 + 10.05 = 20.05 at 8 gives 1.604, rounded half up to 1.60.
	    			wartosc_vat.set(pos,wartosc_bez_vat.get(pos).multiply(sam_vat.get(pos).movePointLeft(2)).setScale(2, BigDecimal.ROUND_HALF_UP));
	    			wartosc_z_vat.set(pos,wartosc_bez_vat.get(pos).add(wartosc_vat.get(pos)));
	    			// wartosc_od_br is replaced by net plus tax, so from the second position on
	    			// the unit-price gross from the first call is no longer kept.
	    			wartosc_od_br.set(pos,wartosc_bez_vat.get(pos).add(wartosc_vat.get(pos)));
    			}
    		} else {
    			// First exempt position: the passed tax and gross are ignored and the net stands
    			// in for both gross totals.
    			if(svat.compareTo(BigDecimal.ZERO)==-1) { 
    				sam_vat.add(svat);
    				wartosc_z_vat.add(bezvat);
    				wartosc_od_br.add(bezvat);
    				wartosc_bez_vat.add(bezvat);
	    			wartosc_vat.add(BigDecimal.ZERO);
    			} else {
    				// First position at a rate: its own tax and gross are taken as passed, so a
    				// rate with a single position keeps the position's figures exactly.
    				sam_vat.add(svat);
    				wartosc_z_vat.add(zvat);
    				wartosc_od_br.add(zvatb);
    				wartosc_bez_vat.add(bezvat);
	    			wartosc_vat.add(wvat);
    			}
    		}
    	}
    }
}
