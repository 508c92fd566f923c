/*
 * Shows sales and payment totals for a chosen date range, and exports and prints them. onCreate
 * sets the range to today, or restores it from saved state, and calls updateComponents, which
 * queries the content provider and fills the text views. The two date pickers edit the shared
 * startDate and endDate, keep them in order, and run updateComponents again. Generate writes PDF,
 * TXT and HTML reports for that range on a worker thread. Print only reads files already on
 * storage: the PDF goes to an external viewer app, and the TXT goes to a Bluetooth printer, so
 * Print shows the output of the last Generate.
 */
package com.galberio.venddroid.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.iPrint.btConnection;
import com.iPrint.iObject;
import com.iPrint.iPaperType;
import com.iPrint.iPrint;
import com.iPrint.iPrinters;
import com.iPrint.iSettings;
import com.galberio.venddroid.R;
import com.galberio.venddroid.activity.base.SellDroidBaseActivity;
import com.galberio.venddroid.contentprovider.SellDroidContentProvider;
import com.galberio.venddroid.core.SellDroidRounder;
import com.galberio.venddroid.core.managers.PermissionManager;
import com.galberio.venddroid.core.managers.PreferencesManager;
import com.galberio.venddroid.helpers.Formatter;
import com.galberio.venddroid.helpers.Helpers;
import com.galberio.venddroid.helpers.PrinterHelper;
import com.galberio.venddroid.helpers.StringHelper;
import com.galberio.venddroid.helpers.ViewHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Screen for the report. All queries, pickers, exports and saved state share one pair of range
 * bounds.
 */
public class ViewStatsActivity extends SellDroidBaseActivity {

    /**
     * Value views filled by updateComponents. The two date views also open the pickers when
     * tapped.
     */
    private TextView textViewDateS, textViewDateE, textViewOrderCount, textViewPositionCount,
            textViewValue,textViewValueB, textViewMarkupCash, textViewMarkupRelative, textViewPayment,textViewPaymentF,textViewPaymentS;

    /**
     * Range bounds. startDate sits at 00:00:00 and endDate at 23:59:59 of their days. The pickers
     * change only the day, so these times are kept.
     */
    private Date startDate,endDate;

    /**
     * Dialog ids used by showDialog, onCreateDialog and onPrepareDialog to tell the start picker
     * from the end picker.
     */
    private static final int REQUEST_CODE_EDIT_DATES = 117;
    private static final int REQUEST_CODE_EDIT_DATEE = 118;

    /** iPrint Start */
    private String ipText;
    /**
     * Fetched again on every Bluetooth print and left enabled or disabled according to the
     * print-off preference.
     */
    private BluetoothAdapter btAdapter;
    /**
     * The context handed to the iPrint object in print().
     */
    private Context _context = this;
    /**
     * Printer model padded with spaces by print(). It stays null until a connection succeeds, and
     * printDocumentB checks it for that.
     */
    private String PrintNo;
    /**
     * Code-page preference plus one space, so charAt(0) works even when the stored value is empty.
     */
    private String PrintCP;
    /**
     * Path of the TXT report that print() reads line by line. printDocumentB sets it before each
     * print.
     */
    private String plikTXT;
    /** iPrint End */
	private Button buttonGener;
	/**
	 * Both buttons are looked up and wired again on every updateComponents call, not in onCreate.
	 */
	private Button buttonPrint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stats);
        // Font sizes are applied by resource id in three groups: labels, the two date views, and
        // the value views with both buttons.
        ViewHelper.setFontSize(new int[]{
                R.id.label1, R.id.label2, R.id.label3, R.id.label4, R.id.label5, R.id.label6,
                R.id.label7, R.id.label8, R.id.label9, R.id.label10, R.id.label11, R.id.label12, R.id.label14
        }, "small_font3", this);
        ViewHelper.setFontSize(new int[]{
                R.id.textViewDateS, R.id.textViewDateE
        }, "big_font1", this);
        ViewHelper.setFontSize(new int[]{
                R.id.textViewOrderCount, R.id.textViewPositionCount, R.id.textViewValue,R.id.textViewValueB, R.id.textViewMarkupCash, R.id.textViewMarkupRelative,
                R.id.textViewPayment,R.id.textViewPaymentF,R.id.textViewPaymentS,R.id.buttonPrint,R.id.buttonGener}, "small_font3", this);
        // With no saved state the range is today. Only hours, minutes and seconds are reset, so
        // the millisecond part of the current time stays. The division by 1000 in updateComponents
        // drops it.
        if (savedInstanceState == null) {
            startDate = new Date();
            startDate.setHours(0);startDate.setMinutes(0);startDate.setSeconds(0);
            endDate = new Date();
            endDate.setHours(23);endDate.setMinutes(59);endDate.setSeconds(59);
        } else {
            // Restores the epoch-millisecond values written by onSaveInstanceState under the same
            // keys.
            startDate = new Date(savedInstanceState.getLong("com.galberio.venddroid.dates"));
            endDate = new Date(savedInstanceState.getLong("com.galberio.venddroid.datee"));
        }
        textViewDateS = (TextView) findViewById(R.id.textViewDateS);
        textViewDateE = (TextView) findViewById(R.id.textViewDateE);
        textViewOrderCount = (TextView) findViewById(R.id.textViewOrderCount);
        textViewPositionCount = (TextView) findViewById(R.id.textViewPositionCount);
        textViewValue = (TextView) findViewById(R.id.textViewValue);
        textViewValueB = (TextView) findViewById(R.id.textViewValueB);
        textViewMarkupCash = (TextView) findViewById(R.id.textViewMarkupCash);
        textViewMarkupRelative = (TextView) findViewById(R.id.textViewMarkupRelative);
        textViewPayment = (TextView) findViewById(R.id.textViewPayment);
        textViewPaymentF = (TextView) findViewById(R.id.textViewPaymentF);
        textViewPaymentS = (TextView) findViewById(R.id.textViewPaymentS);

        // Each date view opens its own managed dialog. onCreateDialog builds it the first time,
        // and onPrepareDialog resets it before each showing.
        textViewDateS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(REQUEST_CODE_EDIT_DATES);
            }
        });

        textViewDateE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(REQUEST_CODE_EDIT_DATEE);
            }
        });

        // When markup must not be shown, both markup values and their labels 5 and 6 are hidden.
        // updateComponents still computes and sets them.
        if (!PermissionManager.INSTANCE.isMarkupVisible(this)) {
            textViewMarkupCash.setVisibility(View.GONE);
            textViewMarkupRelative.setVisibility(View.GONE);
            findViewById(R.id.label5).setVisibility(View.GONE);
            findViewById(R.id.label6).setVisibility(View.GONE);
        } else {
            textViewMarkupCash.setVisibility(View.VISIBLE);
            textViewMarkupRelative.setVisibility(View.VISIBLE);
            findViewById(R.id.label5).setVisibility(View.VISIBLE);
            findViewById(R.id.label6).setVisibility(View.VISIBLE);
        }

        // The views are filled only after every reference above is looked up, because
        // updateComponents writes to all of them.
        updateComponents();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the view references after the activity is destroyed.
        textViewDateS = null;
        textViewOrderCount = null;
        textViewPositionCount = null;
        textViewValue = null;
        textViewValueB = null;
        textViewMarkupCash = null;
        textViewMarkupRelative = null;
        textViewPayment = null;
        textViewPaymentF = null;
        textViewPaymentS = null;

    }

    /**
     * Refills every figure for the current range. Each query takes the bounds as epoch seconds;
     * for example, 1 500 ms of epoch time becomes the string "1". Order count, position summary,
     * payments and cash summary each open, read and close their own cursor.
     */
    private void updateComponents() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        textViewDateS.setText(sdf.format(startDate));
        textViewDateE.setText(sdf.format(endDate));
        // Both bounds are passed as strings of whole seconds, matching the query arguments the
        // provider receives.
        String start=Long.toString(startDate.getTime()/1000);
        String end=Long.toString(endDate.getTime()/1000);
        // Counts order headers whose date lies in the inclusive range, leaving out those with
        // doc_type 'KP'.
        Cursor cur = this.getContentResolver().query(
                SellDroidContentProvider.ORDERSHEADERS.CONTENT_URI,
                new String[]{
                        "COUNT(_id)"
                },
                "order_date between ? AND ? and doc_type != 'KP'",
                new String[]{
                        start, end
                },
                null);
        cur.moveToFirst();
        textViewOrderCount.setText(Integer.toString(cur.getInt(0)));
        cur.close();
        // The summary URI takes no projection or selection, only the two bounds as arguments. The
        // one row it returns is read by column name.
        cur = this.getContentResolver().query(
                Uri.withAppendedPath(SellDroidContentProvider.CONTENT_URI, "positions/summary"),
                null, null, new String[]{start, end}, null);
        cur.moveToFirst();
        textViewPositionCount.setText(Integer.toString(cur.getInt(cur.getColumnIndex("count"))));
        long preal = cur.getLong(cur.getColumnIndex("price_real"));
        // price_real is shown divided by 1000, while cost_real on the next lines uses divisor 1.
        textViewValue.setText(Formatter.format2(SellDroidRounder.roundDivision(preal, 1000L)));
        long prealb = cur.getLong(cur.getColumnIndex("cost_real"));
        textViewValueB.setText(Formatter.format2(SellDroidRounder.roundDivision(prealb, 1L)));

        long base;
        // Markup type 0 measures the markup against buy_price; any other type measures it against
        // min_sell_price.
        if (PermissionManager.INSTANCE.getMarkupType(this) == 0) {
            base = cur.getLong(cur.getColumnIndex("buy_price"));
        } else {
            base = cur.getLong(cur.getColumnIndex("min_sell_price"));
        }
        // Cash markup is price_real minus the chosen base, with divisor 1000. For example, 125000
        // and 100000 pass 25000.
        textViewMarkupCash.setText(Formatter.format2(SellDroidRounder.roundDivision(preal - base, 1000L)));
        // The relative markup is computed only for a positive base. A base of zero or less leaves
        // the field empty.
        if (base > 0) {
            textViewMarkupRelative.setText(String.format("%.2f%%", Helpers.countMarkup(preal, base)));
        } else {
            textViewMarkupRelative.setText("");
        }
        cur.close();

        // Sums the cash column of payments in the inclusive range. Comparing with >= and <= works
        // the same as BETWEEN above.
        Cursor cur1 = this.getContentResolver().query(
                SellDroidContentProvider.PAYMENTS_T.CONTENT_URI,
                new String[]{
                        "SUM(cash)"
                },
                "payment_date>= ? AND payment_date<= ?",
                new String[]{
                        start, end
                },
                null);
        cur1.moveToFirst();
        long payments = 0;
        // If the cursor has no row, payments stays 0.
        if (!cur1.isAfterLast()) {
            payments = cur1.getLong(0);
        }
        cur1.close();
        textViewPayment.setText(Formatter.format2(payments));

        // Cash-position summary for the same range. Its cost_real, divided by 1, is the second
        // payment figure.
        cur1 = this.getContentResolver().query(
                Uri.withAppendedPath(SellDroidContentProvider.CONTENT_URI, "positions/summary/cash"),
                null, null, new String[]{start, end}, null);
        cur1.moveToFirst();
        long paymentsF = cur1.getLong(cur1.getColumnIndex("cost_real")) / 1L;
        cur1.close();
        textViewPaymentF.setText(Formatter.format2(paymentsF));
        // The total is the payment sum plus the cash-position figure. For example, 300 and 200
        // show 500.
        textViewPaymentS.setText(Formatter.format2(payments + paymentsF));

        buttonGener=(Button)findViewById(R.id.buttonGener);
        // Both buttons depend on the same van-selling permission.
        if (PermissionManager.INSTANCE.canVanselling(this)) {
            buttonGener.setEnabled(true);
        }else{
            buttonGener.setEnabled(false);
        }
        // A new listener replaces the previous one each time the range changes.
        buttonGener.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
        	generateFiles();
            	
            }
        });
        buttonPrint=(Button)findViewById(R.id.buttonPrint);
        if (PermissionManager.INSTANCE.canVanselling(this)) {
            buttonPrint.setEnabled(true);
        }else{
            buttonPrint.setEnabled(false);
        }
        buttonPrint.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// The first character of the print-type preference picks the route: 'P' opens the
            	// PDF in the chosen viewer app, 'B' prints the TXT over Bluetooth through
            	// PrinterHelper.printInBackground, and 'W' opens the PDF in one fixed app. Any
            	// other value does nothing.
            	if(PreferencesManager.INSTANCE.getPrintType(ViewStatsActivity.this).charAt(0)=='P'){printDocumentP();}
            	if(PreferencesManager.INSTANCE.getPrintType(ViewStatsActivity.this).charAt(0)=='B'){
            		PrinterHelper.printInBackground(ViewStatsActivity.this, new Runnable() {
            			public void run() {
            				printDocumentB();
            			}
            		});
            	}
            	if(PreferencesManager.INSTANCE.getPrintType(ViewStatsActivity.this).charAt(0)=='W'){printDocumentW();}
            }
        });

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves both bounds as epoch milliseconds for onCreate to read back.
        outState.putLong("com.galberio.venddroid.dates", startDate.getTime());
        outState.putLong("com.galberio.venddroid.datee", endDate.getTime());
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case REQUEST_CODE_EDIT_DATES: {
                DatePickerDialog dpds = (DatePickerDialog) dialog;
                // Date keeps years as an offset from 1900, while the picker takes the full year,
                // so 1900 is added.
                dpds.updateDate(startDate.getYear() + 1900, startDate.getMonth(), startDate.getDate());
                break;
            }
            case REQUEST_CODE_EDIT_DATEE: {
                DatePickerDialog dpde = (DatePickerDialog) dialog;
                dpde.updateDate(endDate.getYear() + 1900, endDate.getMonth(), endDate.getDate());
                break;
            }
            default:
                super.onPrepareDialog(id, dialog);
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case REQUEST_CODE_EDIT_DATES:
                return new DatePickerDialog(this, mDateSetListener, startDate.getYear() + 1900, startDate.getMonth(), startDate.getDate());
            case REQUEST_CODE_EDIT_DATEE:
                return new DatePickerDialog(this, mDateSetListener2, startDate.getYear() + 1900, startDate.getMonth(), startDate.getDate());
            default:
                return super.onCreateDialog(id);
        }
    }

    /**
     * Start-date listener. It moves the start bound and, when start comes after end, puts end on
     * the same day.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    // The picker gives a full year, so 1900 is subtracted before storing it in
                    // Date. The day is set to 1 first, so a 31st does not roll into the next month.
                    startDate.setDate(1);
                    startDate.setYear(year - 1900);
                    startDate.setMonth(monthOfYear);
                    startDate.setDate(dayOfMonth);
                    // End keeps its 23:59:59 time when copied, so a range pushed onto one day
                    // still covers that whole day.
                    if (startDate.compareTo(endDate) > 0) {
                        endDate.setDate(1);
                        endDate.setYear(startDate.getYear());
                        endDate.setMonth(startDate.getMonth());
                        endDate.setDate(startDate.getDate());
                    }
                    updateComponents();
                }
            };

    /**
     * End-date listener. It uses the same day-first order as the start listener, and when end is
     * earlier than start it pulls start back to end's day.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener2 =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    endDate.setDate(1);
                    endDate.setYear(year - 1900);
                    endDate.setMonth(monthOfYear);
                    endDate.setDate(dayOfMonth);
                    // Start keeps its 00:00:00 time, so choosing the start's own day as end does
                    // not trigger this.
                    if (startDate.compareTo(endDate) > 0) {
                        startDate.setDate(1);
                        startDate.setYear(endDate.getYear());
                        startDate.setMonth(endDate.getMonth());
                        startDate.setDate(endDate.getDate());
                    }
                    updateComponents();
                }
            };

    @Override
    protected void onStart() {
        // Only passes the call on to the superclass.
        super.onStart();
    }




//wywalenie pliku HTML na karte z opcjami
    private void generateFiles() {
        // Progress dialog
        final ProgressDialog dialog = ProgressDialog.show(ViewStatsActivity.this, "", "Generowanie plików. Proszę czekać", true,
                false);
        
        // Runs the file work off the UI thread. The dialog shown above is modal and cannot be
        // cancelled until dismiss below.
        Thread thread = new Thread() {
            @Override
            public void run() {
            	try{
            		//WYGENEROWANIE PLIKU PDF
            		File plikPdf = new File(Environment.getExternalStorageDirectory() + ViewStatsActivity.this.getString(R.string.myfiles) + "pdf/stats.pdf");
            		File plikTxt = new File(Environment.getExternalStorageDirectory() + ViewStatsActivity.this.getString(R.string.myfiles) + "txt/stats.txt");
            		File plikHtml = new File(Environment.getExternalStorageDirectory() + ViewStatsActivity.this.getString(R.string.myfiles) + "html/stats.html");
           		    // Old reports are deleted first, so a failed write does not leave the previous
           		    // range's file in place.
           		    if (plikPdf.exists ()) plikPdf.delete ();
                    if (plikTxt.exists ()) plikTxt.delete ();
        		    if (plikHtml.exists ()) plikHtml.delete ();
                    // PrinterHelper builds the PDF for the current bounds straight into the given
                    // file.
                    PrinterHelper.printToPdf(ViewStatsActivity.this, startDate, endDate,plikPdf);
            		//WYGENEROWANIE PLIKU TXT
            		try {
                		FileWriter fw = new FileWriter(plikTxt);
                		// Ten spaces are appended so charAt(0) works whatever model is stored. A
                		// model starting with 'T' uses the FT layout, and any other uses FI.
                		String PrintNo = PreferencesManager.INSTANCE.getPrintModel(ViewStatsActivity.this) + "          ";           		
                		
                 		// The TXT version uses newline breaks, no bold markers and plain spaces.
                 		// This file is what printDocumentB sends to the printer.
                 		if(PrintNo.charAt(0)=='T')
                		{fw.write(PrinterHelper.printToFileFT(ViewStatsActivity.this, startDate, endDate, "\n", "", "", " "));}
                		else
                		{fw.write(PrinterHelper.printToFileFI(ViewStatsActivity.this, startDate, endDate, "\n", "", "", " "));}
                		
                		// Writing the HTML needs the TXT writer closed first, because the same
                		// variable is reused for the HTML writer.
                		fw.close();	
		               		//WYGENEROWANIE PLIKU HTML
		            		fw = new FileWriter(plikHtml);
		                    fw.write("<html><head>");
		                    fw.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />");
		                    fw.write("<style>body{font-family:courier;}</style>");
		                    fw.write("</head><body>");
		                    // The same report is written again with br breaks, bold tags and
		                    // non-breaking spaces. The page declares UTF-8 and a courier font, so
		                    // columns line up.
		                    if(PrintNo.charAt(0)=='T')
	                		{fw.write(PrinterHelper.printToFileFT(ViewStatsActivity.this, startDate, endDate, "<br/>", "<b>", "</b>", "&nbsp;"));}
	                		else
	                		{fw.write(PrinterHelper.printToFileFI(ViewStatsActivity.this, startDate, endDate, "<br/>", "<b>", "</b>", "&nbsp;"));}

		                    fw.write("</body></html>");
		                    fw.close();
		                } catch (IOException e) {
		                    // An IOException while writing TXT or HTML is only logged and does not
		                    // start the second pass. Other exceptions, such as one from
		                    // printToPdf, go to the outer catch.
		                    e.printStackTrace();
		                }

                    
            	}
            	catch(Exception e){
            		// The retry can fail as the first pass did: its failure is shown, and the
            		// dialog below is still dismissed.
            		try {
	            		//WYGENEROWANIE PLIKU PDF
	            		File plikPdf = new File(Environment.getExternalStorageDirectory() + ViewStatsActivity.this.getString(R.string.myfiles) + "pdf/stats.pdf");
	            		File plikTxt = new File(Environment.getExternalStorageDirectory() + ViewStatsActivity.this.getString(R.string.myfiles) + "txt/stats.txt");
	            		File plikHtml = new File(Environment.getExternalStorageDirectory() + ViewStatsActivity.this.getString(R.string.myfiles) + "html/stats.html");
	            		if (plikPdf.exists ()) plikPdf.delete ();
	                    if (plikTxt.exists ()) plikTxt.delete ();
	        		    if (plikHtml.exists ()) plikHtml.delete ();
	                    PrinterHelper.printToPdf(ViewStatsActivity.this, startDate, endDate,plikPdf);
            		
	            		//WYGENEROWANIE PLIKU TXT
	            		try {
	                		FileWriter fw = new FileWriter(plikTxt);
	                		String PrintNo = PreferencesManager.INSTANCE.getPrintModel(ViewStatsActivity.this) + "          ";           
                		
	                 		if(PrintNo.charAt(0)=='T')
	                		{fw.write(PrinterHelper.printToFileFT(ViewStatsActivity.this, startDate, endDate, "\n", "", "", " "));}
	                		else
	                		{fw.write(PrinterHelper.printToFileFI(ViewStatsActivity.this, startDate, endDate, "\n", "", "", " "));}                		                		                		
	                		fw.close();	
            		
			               		//WYGENEROWANIE PLIKU HTML
			            		fw = new FileWriter(plikHtml);
			                    fw.write("<html><head>");
			                    fw.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />");
			                    fw.write("<style>body{font-family:courier;}</style>");
			                    fw.write("</head><body>");
			                    if(PrintNo.charAt(0)=='T')
		                		{fw.write(PrinterHelper.printToFileFT(ViewStatsActivity.this, startDate, endDate, "<br/>", "<b>", "</b>", "&nbsp;"));}
		                		else
		                		{fw.write(PrinterHelper.printToFileFI(ViewStatsActivity.this, startDate, endDate, "<br/>", "<b>", "</b>", "&nbsp;"));}                		
			                    fw.write("</body></html>");
			                    fw.close();
			                } catch (IOException e1) {
			                    e1.printStackTrace();
			                }
            		} catch (Exception e2) {
            			// The toast has to be posted to the UI thread, because this code runs on
            			// the worker thread.
            			runOnUiThread(new Runnable() {
            				public void run() {
            					Toast.makeText(ViewStatsActivity.this, "Nie udało się wygenerować plików.", Toast.LENGTH_LONG).show();
            				}
            			});
            		}
                    
            	}
            	
                // Runs after either path, so the dialog closes even when both passes fail.
                dialog.dismiss();
            }



        };
        thread.start();
    }

    /**
     * Opens the stored stats.pdf through ACTION_VIEW, limited to one app package. Three known
     * aliases map to two fixed packages, and any other preference value is used as a package name
     * itself.
     */
    private void printDocumentP() {
    	
    	File plikPdf = new File(Environment.getExternalStorageDirectory() + ViewStatsActivity.this.getString(R.string.myfiles) + "pdf/stats.pdf");
    	
        String ProgName=PreferencesManager.INSTANCE.getPrintName(this);
    	
    	Intent i = new Intent(Intent.ACTION_VIEW);
        
    	if(ProgName.equals("AR")){i.setPackage("com.adobe.reader");}
    	else if(ProgName.equals("PrinterShare")){i.setPackage("com.dynamixsoftware.printershare");}
    	else if(ProgName.equals("PS")){i.setPackage("com.dynamixsoftware.printershare");}
    	else {i.setPackage(ProgName);}
    	i.setDataAndType(Uri.fromFile(plikPdf), "application/pdf");
    	// If no installed app matches the set package, startActivity throws
    	// ActivityNotFoundException.
    	startActivity(i);
    }
    
    /**
     * Sends the TXT report to the Bluetooth printer whose address is stored in preferences. Its
     * sleeps block the thread that runs it.
     */
    private void printDocumentB() {      
    	plikTXT = Environment.getExternalStorageDirectory() + ViewStatsActivity.this.getString(R.string.myfiles) +"txt/stats.txt";
            	btAdapter = BluetoothAdapter.getDefaultAdapter();
            
            	if (btAdapter != null) {
            
            		// An adapter that is off is switched on, then given 3 seconds before a
            		// connection is tried.
            		if (btAdapter.isEnabled() == false) {
            			btAdapter.enable();
            			SystemClock.sleep(3000);
            		}
            	
            		ipText = PreferencesManager.INSTANCE.getPrintAddress(this);
            
            		// Addresses of four characters or fewer are skipped, with no print attempt.
            		if (ipText.length() > 4) {
            			try {
            				print();
            				// PrintNo stays null when the printer could not be connected
            				if (PrintNo != null && PrintNo.charAt(1) == '2') 
            				{
            					if(PrintNo.charAt(0)=='T')
            					{
            					SystemClock.sleep(5000);
            					}
            					print();
            					}
            
            			} catch (IOException e) {
            				e.printStackTrace();
            			}
            		}
            		// When the print-off preference is set, Bluetooth is switched off after
            		// printing, even if it was on before.
            		if (PreferencesManager.INSTANCE.getPrintOff(this)) {
            			btAdapter.disable();
            		
            		}
            	
            	}
            	
            
            }
    
    /**
     * Makes one print job. It sets custom-paper text settings, connects to ipText if needed, sends
     * two control characters and then each line of the TXT report in the chosen code page, and
     * disconnects. Nothing is printed when the connection fails.
     */
    private void print() throws IOException {
        iSettings _settings = new iSettings();
    	_settings.SetPaperType(iPaperType.CUSTOM);
    	_settings.PrinterType(iPrinters.GENERIC_TEXT);
        
    	btConnection con = new btConnection();
        // PrintCP is read before connecting, but it is only used inside the connected branch.
        PrintCP=PreferencesManager.INSTANCE.getPrintCP(this)+" ";
    	con.Address(ipText);
    	
    	if (!con.isConnected()) {
    		con.Connect();
    	}
    	
    	// iPrint needs Clear and Start before objects are added, and End before Print.
    	if (con.isConnected()) {
    	
    		iPrint _print = new iPrint( "YOUR_IPRINT_LICENSE_KEY",_context);		
    		_print.Connection(con);
    		
    		_print.Settings(_settings);
            _print.Clear();
            _print.Start();
     
    		iObject _object = new iObject();
    		//Kompresja BT 
    		int firstCode = 27;int secondCode = 15;
    		// The two character codes go out as one object ahead of the report text.
    		_object.Text(Character.toString((char)firstCode) + Character.toString((char)secondCode));
    		_print.Add(_object);
    		
    		//Itemize
    		StringBuilder text = new StringBuilder();
    		try {
    			BufferedReader br = new BufferedReader(new FileReader(plikTXT));
    			String line;
    			while ((line = br.readLine()) != null) {
    				text.append(line);
    				text.append('\n');
    				// Each line is converted by the first code-page character: 'L', 'C', 'W' or
    				// 'M' pick a converter, and anything else only escapes Polish letters.
    				if(PrintCP.charAt(0)=='L'){_object.Text(StringHelper.utfTOlatin(line));}
    				else if(PrintCP.charAt(0)=='C'){_object.Text(StringHelper.utfTOcp852(line));}
    		    	else if(PrintCP.charAt(0)=='W'){_object.Text(StringHelper.utfTOwin(line));}
    		    	else if(PrintCP.charAt(0)=='M'){_object.Text(StringHelper.utfTOmaz(line));}
    		    	else {_object.Text(StringHelper.escapePolishLetters(line));}

    				 _print.Add(_object);
    			}
    			br.close();
    			   
    		} catch (IOException e) {
    			//You'll need to add proper error handling here
    		}
    		
    		// Set only here, after a connection works, which is why printDocumentB can read a
    		// non-null value as success.
    		PrintNo=PreferencesManager.INSTANCE.getPrintModel(this)+"          ";
    		_print.End();
    		
    		// 'T' models wait 2 seconds before Print. After Print every model waits 10 seconds in
    		// all, and 'I' models wait 15.
    		if(PrintNo.charAt(0)=='T')
    		{SystemClock.sleep(2000);}
    		
    		_print.Print();
    		SystemClock.sleep(5000);
    		
    		if(PrintNo.charAt(0)=='I')
        		{SystemClock.sleep(5000);}
    		SystemClock.sleep(5000);
    		
    	}
    	
    	if (con.ErrorMessage().length() > 0) {

    	}

    	// The connection is closed whether or not the job ran.
    	if (con.isConnected()) {
    		con.Disconnect();
    	}
    }

/**
 * Opens the stored stats.pdf in one fixed viewer app, with no package preference read. It throws
 * ActivityNotFoundException if that app is missing.
 */
private void printDocumentW() {
	
	File plikPdf = new File(Environment.getExternalStorageDirectory() + ViewStatsActivity.this.getString(R.string.myfiles) + "pdf/stats.pdf");
	Intent i = new Intent(Intent.ACTION_VIEW);
	i.setPackage("com.dynamixsoftware.printershare");
	i.setDataAndType(Uri.fromFile(plikPdf), "application/pdf");
	startActivity(i);
}    
}
