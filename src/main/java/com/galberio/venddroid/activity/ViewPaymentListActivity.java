/*
 * Lists recent payments from the payments content provider, lets the user open a payment for
 * editing, and, through a long-press context menu, generates, prints or sends its documents.
 * onCreate builds a QueryManager (myManager); its cursors come back through onChangeQuery, which
 * installs a fresh CursorAdapter. showInfoLong stores the pressed row in selected_id, and the
 * context menu and all its actions load the Payment for that id. generateFiles writes the PDF, TXT
 * and HTML files under the app's external folder. The print paths then use these files: a PDF
 * viewer intent, or the TXT file streamed to a Bluetooth printer.
 */
package com.galberio.venddroid.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Pair;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.iPrint.btConnection;
import com.iPrint.iObject;
import com.iPrint.iPaperType;
import com.iPrint.iPrint;
import com.iPrint.iPrinters;
import com.iPrint.iSettings;
import com.galberio.venddroid.R;
import com.galberio.venddroid.activity.base.SellDroidDictActivity;
import com.galberio.venddroid.contentprovider.SellDroidContentProvider.PAYMENTS_T;
import com.galberio.venddroid.core.Logger;
import com.galberio.venddroid.core.QueryManager;
import com.galberio.venddroid.core.SortingStrategy;
import com.galberio.venddroid.core.managers.PermissionManager;
import com.galberio.venddroid.core.managers.PreferencesManager;
import com.galberio.venddroid.helpers.Formatter;
import com.galberio.venddroid.helpers.PrinterHelper;
import com.galberio.venddroid.helpers.StringHelper;
import com.galberio.venddroid.helpers.ViewHelper;
import com.galberio.venddroid.model.Payment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Sorting, filter components and the top/bottom panels come from the base SellDroidDictActivity;
 * this subclass supplies the payment columns, the day filter and the document actions.
 */
public class ViewPaymentListActivity extends SellDroidDictActivity<PAYMENTS_T.Columns> {
	/**
	 * Size of the date window in days; it is saved in onSaveInstanceState and restored in
	 * onCreate, and it defaults to 8.
	 */
	private int lastDays = 8;
	
	/**
	 * Key under which the day filter is passed to myManager.setOther, so each updateLastDays call
	 * replaces the previous day condition instead of adding another.
	 */
	private final static int QUERY_MANAGER_OTHER_DAYS = 7588;
	private static final int REQUEST_CODE_EDIT_DAYS = 1;
	private static final int REQUEST_CODE_EDIT_PAYMENT = 2;
	
	/**
	 * Id of the last long-pressed row, or -1 until one is pressed; every context-menu action
	 * builds its Payment from this value.
	 */
	private long selected_id = -1;
	
	private TextView textViewDays;
	
	/**
	 * Path of the TXT file, set by printDocumentB and read by print().
	 */
	private String plikTXT;
	private BluetoothAdapter btAdapter;
	/**
	 * Bluetooth printer address, read in printDocumentB and used by print() to connect.
	 */
	private String ipText;
	/**
	 * Printer model padded with ten spaces, so the charAt(0) and charAt(2) checks in
	 * printDocumentB and print() stay within range even for a short or empty model string.
	 */
	private String PrintNo;
	/**
	 * Code page setting; print() checks its first character to choose a line conversion.
	 */
	private String PrintCP;
	
	private Context context = this;
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Default order is newest payment first; the base class needs the QueryManager before the
    	// panels and components are registered.
    	super.onCreate(savedInstanceState, 
    			new QueryManager<PAYMENTS_T.Columns>(PAYMENTS_T.LIST_URI, PAYMENTS_T.Columns.Strategies.DateDesc, this));
    	
    	// Only a saved state restores the window, so a fresh start always goes back to 8 days.
    	if (savedInstanceState != null)
    		lastDays = savedInstanceState.getInt("com.galberio.venddroid.lastdays", 8);
    	else lastDays = 8;
    	
    	setTopPanel(new TopPanel(
    			R.layout.payments_top_panel, 
    			new int[] {
    					R.id.relativeLayoutDocType,
    					R.id.relativeLayoutCustomerName,
    					R.id.relativeLayoutPrice }, 
    			getStrategiesArrayList(),
    			new int[] { R.id.imageViewDocType, R.id.imageViewCustomerName, R.id.imageViewPrice }));
    	
    	setBottomPanel(R.layout.payments_bottom_panel);
    	
    	ViewHelper.setFontSize(new int[] { R.id.editTextNameLike, R.id.textViewDays }, "big_font1", this);
    	ViewHelper.setFontSize(new int[] { R.id.textViewDocTypeH, R.id.textViewDocNumH, R.id.textViewCustomerNameH, R.id.textViewPriceH, R.id.textViewMarkH }, "big_font1", this);
    	
        final TextView textViewMark = (TextView)findViewById(R.id.textViewMarkH);
        
        // Padding here matters because printDocumentB reads PrintNo before print() ever sets it
        // again.
        PrintNo = (PreferencesManager.INSTANCE.getPrintModel(this)+"          ");
        
        // Toggle restriction that limits the list to rows with sent = 0; its extra action
        // recolours the mark header so the user can see whether the filter is on.
        registerComponent(new IdRestrictor("com.galberio.venddroid.only_not_sent", R.id.textViewMarkH,
        		new QueryManager.IdsRestrictor(){
					@Override
					public String getString() {
						return "sent = 0";
					}
        		}, new ExtraAction(){
					@Override
					public void action(boolean state) {			
						if (state)
							textViewMark.setTextColor(getResources().getColor(R.color.activeTxColor));
						else
							textViewMark.setTextColor(getResources().getColor(R.color.componentTxColor));		
					}
        		}));
        // Filters rows by a LIKE match of the typed text against the customer short name column.
        registerComponent(new LikeTextEditor("com.galberio.venddroid.namelike",
        		PAYMENTS_T.Columns.SHORTNAME, R.id.editTextNameLike));
        
        textViewDays = (TextView)findViewById(R.id.textViewDays);
        
        textViewDays.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the number editor with the current window; the result comes back in
				// onActivityResult under REQUEST_CODE_EDIT_DAYS.
				Intent mintent = new Intent(ViewPaymentListActivity.this, EditNumberActivity.class);
				mintent.putExtra("com.galberio.venddroid.mode", 1);
				mintent.putExtra("com.galberio.venddroid.value", lastDays);

	    		startActivityForResult(mintent, REQUEST_CODE_EDIT_DAYS);				
			}
        });
        
        // The day condition must be set before loadComponentsState and myManager.update(), so the
        // first query is already limited to the window.
        updateLastDays();
        
        ViewHelper.setBorderColor(new int[] { R.id.border1, R.id.border2 }, this);

        loadComponentsState(savedInstanceState);
        
        myManager.update();
    }
    
	@Override
   	public void onChangeQuery(Cursor c) {
    	// A new adapter is built for every cursor the manager delivers, so the list always shows
    	// the current filter and sort.
    	final CursorAdapter mAdapter = new CursorAdapter(this, c) {
   			
   			@Override
   			public View newView(Context context, Cursor cursor, ViewGroup parent) {
   				LayoutInflater li = LayoutInflater.from(context);

   				View mView = li.inflate(R.layout.paymentlist_row, parent, false);

   				ViewHelper.setFontSize(new int[] { R.id.textViewDocType, R.id.textViewDocNum, R.id.textViewKPNum, R.id.textViewCustomerName, R.id.textViewPrice, R.id.textViewDate, R.id.textViewMark },
   						"small_font2", mView, ViewPaymentListActivity.this);

   				// Binds the row as soon as it is inflated, so the font sizes and values are set
   				// before the view is returned.
   				this.bindView(mView, context, cursor);

   				return mView;
   			}

   			@Override
   			public void bindView(View view, Context context, Cursor cursor) {
   				final TextView tvType = (TextView)view.findViewById(R.id.textViewDocType);
   				final TextView tvNum = (TextView)view.findViewById(R.id.textViewDocNum);
   				final TextView tvKPNum = (TextView)view.findViewById(R.id.textViewKPNum);
   				final TextView tvName = (TextView)view.findViewById(R.id.textViewCustomerName);
   				final TextView tvPrice = (TextView)view.findViewById(R.id.textViewPrice);
   				final TextView tvMark = (TextView)view.findViewById(R.id.textViewMark);
   				final TextView tvDate = (TextView)view.findViewById(R.id.textViewDate);
   				
   				// The first column shows the row _ID; doc_type and invoice_no share the second
   				// line, joined by a space.
   				tvType.setText(cursor.getString(cursor.getColumnIndex(android.provider.BaseColumns._ID)));
   				tvNum.setText(cursor.getString(cursor.getColumnIndex("doc_num")));
   				tvKPNum.setText(
   						""+cursor.getString(cursor.getColumnIndex("doc_type"))+" "+cursor.getString(cursor.getColumnIndex("invoice_no")));
   				tvName.setText(cursor.getString(cursor.getColumnIndex("short_name")));
   				tvPrice.setText(Formatter.format2(cursor.getLong(cursor.getColumnIndex("cash"))));

   				// Sent flag as shown in the mark column: 0 gives "o", 2 gives "?", and any other
   				// value gives "x".
   				switch (cursor.getInt(cursor.getColumnIndex("sent"))) {
   				case 0:
   					tvMark.setText("o"); break;
   				case 2:
   					tvMark.setText("?"); break;
   				default:
   					tvMark.setText("x");
   				}
   				
   				// payment_date is stored in seconds, so it is multiplied by 1000 for Date; for
   				// example 1000 becomes 1,000,000 ms.
   				tvDate.setText((new Date(cursor.getLong(cursor.getColumnIndex("payment_date")) * 1000)).toLocaleString());
   			}
    	};

    	this.setListAdapter(mAdapter);
	}

	@Override
	protected void returnResult(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	protected void showInfo(AdapterView<?> parent, View view, int position, long id) {
		Intent sintent = new Intent(this, PayDocumentActivity.class);
		
		// Reloads the full payment row by _id (id) from the content URI, because the list cursor
		// carries only the displayed columns.
		Cursor cur = getContentResolver().query(PAYMENTS_T.CONTENT_URI, null, "_id=?", new String[] { Long.toString(id) }, null);
    	
		cur.moveToFirst();
		
		// Editing starts out allowed only for payments that are not yet sent (sent == 0); the next
		// two permission checks can only narrow this.
		boolean canBeEdited = (cur.getLong(cur.getColumnIndex("sent")) == 0);
		
		// Without POPR_DR_DOK permission, a payment that has been printed even once (print_count
		// >= 1) can no longer be edited.
		if (PermissionManager.INSTANCE.canPOPR_DR_DOK(this)) {
			canBeEdited = canBeEdited & true;
		} else {
			if (cur.getLong(cur.getColumnIndex("print_count")) < 1)
				canBeEdited = canBeEdited & true;
			else
				canBeEdited = canBeEdited & false;
		}
		
		// Without POPR_DOK permission, a payment whose documents were already generated
		// (docs_gen_count >= 1) is locked. For example sent 0, print_count 0, docs_gen_count 1 and
		// no POPR_DOK leaves it read-only.
		if (PermissionManager.INSTANCE.canPOPR_DOK(this)) {
			canBeEdited = canBeEdited & true;
		} else {
			if (cur.getLong(cur.getColumnIndex("docs_gen_count")) < 1)
				canBeEdited = canBeEdited & true;
			else
				canBeEdited = canBeEdited & false;
		}
		
		if (canBeEdited){
			Payment mp=new Payment(cur,this);
			// Deletes the old PDF before editing, so the Print and Send items, which are enabled
			// only when this file exists, stay off until documents are generated again.
			File plikPdf = new File(Environment.getExternalStorageDirectory()+getString(R.string.myfiles)+"pdf/k" + mp.getId() + ".pdf");
			if (plikPdf.exists()) {
				plikPdf.delete();
			}
			cur.close();
			sintent.putExtra("com.galberio.venddroid.payment", mp.toBundle());
			
			startActivityForResult(sintent, REQUEST_CODE_EDIT_PAYMENT);
			
			overridePendingTransition(0, 0);
		}
		
		cur.close();
	}
	
	@Override
	protected void showInfoLong(AdapterView<?> parent, View view, int position, long id) {
		// A long press only records the row id; the context menu is built later from this id.
		selected_id = id;
	}
	
    @Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        
     menu.setHeaderTitle("Wybierz");	
    
     // The catch branch runs the same menu-building steps again, so a failure on the first pass
     // leads to one more attempt on an emptied menu.
     try {
       	      Payment payment = new Payment(Long.valueOf(selected_id),this);
       	      File plikPdf = new File(Environment.getExternalStorageDirectory() + getString (R.string.myfiles) + "pdf/k" + payment.getId() + ".pdf");
       	      // Print (item 0) is shown disabled when no generated PDF exists for this payment.
       	      if (!plikPdf.exists()){
       	    	  menu.add(0,0,0,"Drukuj").setEnabled(false);
       	      }else{
       	    	  menu.add(0,0,0,"Drukuj");
       	      }
      
       	      boolean czy=false;
       	      
       	      // For a KP document with KP permission, or a KW document with KW permission,
       	      // generation is allowed only to users without POPR_DOK and only while docs_gen_count
       	      // is 0. A type that matches "KP" never reaches the KW check.
       	      if (payment.getDocumentType().contains("KP")&(PermissionManager.INSTANCE.canKP(this))){
       	    	  czy=(!PermissionManager.INSTANCE.canPOPR_DOK(this)&(payment.getDocsGenCount()==0));
       	      }else if (payment.getDocumentType().contains("KW")&(PermissionManager.INSTANCE.canKW(this))){
       	    	  czy=(!PermissionManager.INSTANCE.canPOPR_DOK(this)&(payment.getDocsGenCount()==0));
	    	  }
    	  // POPR_DOK overrides the above and always enables generation. For example, a KP payment
    	  // generated once is disabled for a KP-only user but enabled for a POPR_DOK user.
    	  if (PermissionManager.INSTANCE.canPOPR_DOK(this)){
    		  czy=true;
 	      }
       	 menu.add(1,1,0,"Generuj dokumenty").setEnabled(czy);
       	 
       	 // Send (item 2) requires both an existing PDF and the mail permission; otherwise it is
       	 // added disabled.
       	 if ((plikPdf.exists())&(PermissionManager.INSTANCE.canMail(this))) {
       		 menu.add(2,2,0,"Wyślij");
    	  }else{
    		  menu.add(2,2,0,"Wyślij").setEnabled(false);    
	      }
        } catch (Exception e) {
       	      // Items the failed pass added are dropped, so the retry does not add them twice.
       	      menu.clear();
       	      Payment payment = new Payment(Long.valueOf(selected_id),this);
       	      File plikPdf = new File(Environment.getExternalStorageDirectory() + getString (R.string.myfiles) + "pdf/k" + payment.getId() + ".pdf");
       	      if (!plikPdf.exists()){
       	    	  menu.add(0,0,0,"Drukuj").setEnabled(false);
       	      }else{
       	    	  menu.add(0,0,0,"Drukuj");
       	      }
      
       	      boolean czy=false;
       	      
       	      if (payment.getDocumentType().contains("KP")&PermissionManager.INSTANCE.canKP(this)){
       	    	  czy=(!PermissionManager.INSTANCE.canPOPR_DOK(this)&(payment.getDocsGenCount()==0));
       	      }else if (payment.getDocumentType().contains("KW")&PermissionManager.INSTANCE.canKW(this)){
       	    	  czy=(!PermissionManager.INSTANCE.canPOPR_DOK(this)&(payment.getDocsGenCount()==0));
	    	  }
    	  if (PermissionManager.INSTANCE.canPOPR_DOK(this)){
    		  czy=true;
 	      }
       	 menu.add(1,1,0,"Generuj dokumenty").setEnabled(czy);
       	 
       	 if ((plikPdf.exists())&(PermissionManager.INSTANCE.canMail(this))) {
       		 menu.add(2,2,0,"Wyślij");
    	  }else{
    		  menu.add(2,2,0,"Wyślij").setEnabled(false);    
	      }
        }
    }
    
    @Override
	public boolean onContextItemSelected(MenuItem item) {

     // Item ids match those given in onCreateContextMenu: 0 print, 1 generate, 2 send.
     switch (item.getItemId()) {
    	case 0:
    		incPrint();
    		// The print count is raised before dispatching, whatever the print type. The first
    		// character of the print type chooses the path: P opens the PDF, B prints the TXT over
    		// Bluetooth, and W opens the PDF through a fixed package.
    		if(PreferencesManager.INSTANCE.getPrintType(this).charAt(0)=='P') printDocumentP(); 
    		if(PreferencesManager.INSTANCE.getPrintType(this).charAt(0)=='B') {
    			PrinterHelper.printInBackground(this, new Runnable() {
    				public void run() {
    					printDocumentB();
    				}
    			});
    		}
    		if(PreferencesManager.INSTANCE.getPrintType(this).charAt(0)=='W') printDocumentW();
    		
    		return true;
    	case 1:
    		// Users without POPR_DOK may generate only once (see onCreateContextMenu), so they
    		// must confirm first; only the positive button runs generateFiles.
    		if (!PermissionManager.INSTANCE.canPOPR_DOK(this)){
    			AlertDialog.Builder builder = new AlertDialog.Builder(this);
    			builder.setMessage("Masz uprawnienia tylko do jednorazowego generowania dokumentów. Tej operacji nie można powtórzyć. Jesteś pewien?")
    			       .setCancelable(false)
    			       .setPositiveButton("Tak", new DialogInterface.OnClickListener() {
    			           @Override
							public void onClick(DialogInterface dialog, int id) {
    			        	   dialog.cancel();
    			        	   generateFiles();
    			           }
    			       })
    				   .setNegativeButton("Nie", new DialogInterface.OnClickListener() {
    			           @Override
							public void onClick(DialogInterface dialog, int id) {
    			                dialog.cancel();
    			           }
    			       });
    			AlertDialog alert = builder.create();
    			alert.show();
    		}else{
    			generateFiles();
    		}
    		return true;
    	case 2:
    		// Mails the payment's k<id>.pdf to its customer through the chooser.
    		Payment payment = new Payment(Long.valueOf(selected_id),this);
    		File plikPdf = new File(Environment.getExternalStorageDirectory() + getString (R.string.myfiles) + "pdf/k" + payment.getId() + ".pdf");
    		mailDocument(payment.getCustomer(), plikPdf);
    		return true;
     }
     
     return false;	
    }
    
    /**
     * Runs on a background thread behind a progress dialog that cannot be cancelled; the dialog is
     * dismissed when the thread's run method finishes.
     */
    private void generateFiles(){
		final ProgressDialog dialog = ProgressDialog.show(	this, "", "Generowanie plików. Proszę czekać", true, false);
		// The catch branch repeats the whole sequence once; it counts the generation only when the
		// first pass failed before counting it.
		Thread thread = new Thread() {
			@Override
                   public void run() {
				boolean counted = false;
				try{
					Payment payment1 = new Payment(Long.valueOf(selected_id),ViewPaymentListActivity.this);
					// The generation counter is raised before the files are written; this is the
					// count that showInfo and the context menu check.
					payment1.incDocsGenCount(ViewPaymentListActivity.this);
					counted = true;
	  				  	// A payment with invoice id -1 has no number yet, so a new one is assigned
	  				  	// before it goes into the documents.
	  				  	if (payment1.getInvoiceId()==-1)
		  				  	payment1.setNewInvoiceId(ViewPaymentListActivity.this);	
					File plikPdf = new File(Environment.getExternalStorageDirectory()+getString(R.string.myfiles)+"pdf/k" + payment1.getId() + ".pdf");
					File plikTxt = new File(Environment.getExternalStorageDirectory()+getString(R.string.myfiles)+"txt/k" + payment1.getId() + ".txt");
					File plikHtml = new File(Environment.getExternalStorageDirectory()+getString(R.string.myfiles)+"html/k" + payment1.getId() + ".html");
					// Old files are deleted first, so each format is written fresh for the current
					// payment data.
					if (plikPdf.exists()) plikPdf.delete();
					if (plikTxt.exists()) plikTxt.delete();
					if (plikHtml.exists()) plikHtml.delete();
					PrinterHelper.printToPdf(ViewPaymentListActivity.this, payment1, plikPdf);
					//TXT and HTML
				    try {
					    FileWriter fw = new FileWriter(plikTxt);
					    // The plain text uses a newline as the line break, no bold markers and a
					    // normal space; printDocumentB later sends this file line by line.
					    fw.write(PrinterHelper.printToFileKP(ViewPaymentListActivity.this, payment1, "\n", "", "", " "));
					    fw.close();
					    
					    fw = new FileWriter(plikHtml);
					    fw.write("<html><head>");
					    fw.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />");
					    fw.write("<style>body{font-family:courier;}</style>");
					    fw.write("</head><body>");
					    // The same generator, given br tags, bold tags and a non-breaking space,
					    // produces the HTML body, wrapped in a UTF-8 head with a monospace font.
					    fw.write(PrinterHelper.printToFileKP(ViewPaymentListActivity.this, payment1, "<br/>", "<b>", "</b>", "&nbsp;"));
					    fw.write("</body></html>");
					    fw.close();

				    } catch (IOException e) {e.printStackTrace();}
				}catch(Exception e){
					// The retry can fail as the first pass did: its failure is shown, and the dialog
					// below is still dismissed.
					try{
						Payment payment1 = new Payment(Long.valueOf(selected_id),ViewPaymentListActivity.this);
						if (!counted) payment1.incDocsGenCount(ViewPaymentListActivity.this);
			  			  if (payment1.getInvoiceId()==-1) payment1.setNewInvoiceId(ViewPaymentListActivity.this);	
			  			  	File plikPdf = new File(Environment.getExternalStorageDirectory()+getString(R.string.myfiles)+"pdf/k" + payment1.getId() + ".pdf");			
			  			  	File plikTxt = new File(Environment.getExternalStorageDirectory()+getString(R.string.myfiles)+"txt/k" + payment1.getId() + ".txt");
			  			  	File plikHtml = new File(Environment.getExternalStorageDirectory()+getString(R.string.myfiles)+"html/k" + payment1.getId() + ".html");
			  			  	if (plikPdf.exists()) plikPdf.delete();
			  			  	if (plikTxt.exists()) plikTxt.delete();
			  			  	if (plikHtml.exists()) plikHtml.delete();
			  			  	PrinterHelper.printToPdf(ViewPaymentListActivity.this, payment1, plikPdf);
			  			   //TXT and HTML
							    try {
								    FileWriter fw = new FileWriter(plikTxt);
								    fw.write(PrinterHelper.printToFileKP(ViewPaymentListActivity.this, payment1, "\n", "", "", " "));
								    fw.close();
							    
								    fw = new FileWriter(plikHtml);
								    fw.write("<html><head>");
								    fw.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />");
								    fw.write("<style>body{font-family:courier;}</style>");
								    fw.write("</head><body>");
								    fw.write(PrinterHelper.printToFileKP(ViewPaymentListActivity.this, payment1, "<br/>", "<b>", "</b>", "&nbsp;"));
								    fw.write("</body></html>");
								    fw.close();
							    } catch (IOException e1) {e1.printStackTrace();}
					}catch(Exception e2){
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(ViewPaymentListActivity.this, "Nie udało się wygenerować dokumentów.", Toast.LENGTH_LONG).show();
							}
						});
					}
				}
				// Reached after either branch, so the dialog closes once the files are written.
				dialog.dismiss();
			}
		};
		thread.start();
    }
    
    //---print document---
    private void printDocumentP() {
    	// Opens the generated k<id>.pdf with ACTION_VIEW. The configured program name picks the
    	// target package: two short names map to fixed packages, and any other value is used as a
    	// package name directly. On any exception it retries with a fixed package.
    	try{
    	      Payment payment = new Payment(Long.valueOf(selected_id),this);
    	      File plikPdf = new File(Environment.getExternalStorageDirectory() + getString (R.string.myfiles) + "pdf/k" + payment.getId() + ".pdf");
    	      String ProgName=PreferencesManager.INSTANCE.getPrintName(this);
    	      Intent i = new Intent(Intent.ACTION_VIEW);
    	      if (ProgName.equals("AR")) {i.setPackage("com.adobe.reader");}
    	      else if (ProgName.equals("PrinterShare")) {i.setPackage("com.dynamixsoftware.printershare");}
    	      else if (ProgName.equals("PS")) {i.setPackage("com.dynamixsoftware.printershare");}
		      else i.setPackage(ProgName);	
    	      // The file URI and the "application/pdf" type tell the target app to open this file.
    	      i.setDataAndType(Uri.fromFile(plikPdf), "application/pdf");
    	      startActivity(i);
        }catch (Exception e) 
    	{ 
      	      Payment payment = new Payment(Long.valueOf(selected_id),this);
      	      File plikPdf = new File(Environment.getExternalStorageDirectory() + getString (R.string.myfiles) + "pdf/k" + payment.getId() + ".pdf");
      	      Intent i = new Intent(Intent.ACTION_VIEW);
      	      i.setPackage("com.dynamixsoftware.printershare");     	    
      	      i.setDataAndType(Uri.fromFile(plikPdf), "application/pdf");
      	      startActivity(i);
    	}
    }
    
    /**
     * Prints the generated TXT file to the Bluetooth printer at the configured address, turning
     * Bluetooth on first if needed. Nothing happens when the device has no Bluetooth adapter.
     */
    private void printDocumentB()
    {
		Payment payment = new Payment(Long.valueOf(selected_id),this);
		plikTXT=(Environment.getExternalStorageDirectory()+getString(R.string.myfiles)+"txt/k"+payment.getId()+".txt");  
		// Sets the shared field that print() and the later disable step use.
		btAdapter = BluetoothAdapter.getDefaultAdapter();
	    
	    if (btAdapter!=null) {

	    // After enable() the code waits 6 seconds in total, so the adapter can come up before a
	    // connection is tried.
	    if (!btAdapter.isEnabled()) {
	    	btAdapter.enable();
	        SystemClock.sleep(3000);
	        
	        //drukarka włączona
	        SystemClock.sleep(3000);
	    }
	    
	    ipText = PreferencesManager.INSTANCE.getPrintAddress(this);
	    
	    // Addresses of four characters or fewer are treated as unset, and nothing is printed.
	    if (ipText.length()>4) {
	    	try {
	    		print();
	    		//drukuj więcej?
	    		if (PrintNo.charAt(2)=='2') {
					  if (PrintNo.charAt(0)=='T') {SystemClock.sleep(5000);}
					  if (PrintNo.charAt(0)=='T') {SystemClock.sleep(5000);}
					  //drukuj drugi egzemplarz
					  print();
	    		}
	    		} catch  (IOException e) {e.printStackTrace();}
	    }
	    		    
	    // The power-off preference turns Bluetooth off again after printing, even if Bluetooth was
	    // already on before.
	    if (PreferencesManager.INSTANCE.getPrintOff(this)){
    		btAdapter.disable();
	    }
	    }
    }
    
    /**
     * Connects to the address in ipText, sends an ESC and SI control pair, then sends the TXT file
     * one line at a time after converting it for the configured code page, and prints. The
     * connection is always disconnected at the end, even when connecting failed.
     */
    private void print() throws IOException {
    		  		  	iSettings settings = new iSettings();
    			  		settings.SetPaperType(iPaperType.CUSTOM);
    			  		settings.PrinterType(iPrinters.GENERIC_TEXT);
    			  		
    			  		btConnection con = new btConnection();
    			  		PrintCP = PreferencesManager.INSTANCE.getPrintCP(this);
    			  		con.Address(ipText);
    			  		// Connect is tried only once; if it fails, the printing block is skipped.
    			  		if(!con.isConnected())
    			  		{
    			  			con.Connect();       
    			  		}
	  			  		if(con.isConnected())
	  			  		{
	  			  			iPrint printer = new iPrint("YOUR_IPRINT_LICENSE_KEY",context);
	  			  			printer.Connection(con);
	  			  			printer.Settings(settings);
	  			  			printer.Clear();
	  			  			printer.Start();
	  			  			
	  			  			iObject printObject = new iObject();
	  			  			int escapeCode = 0x1B; // Escape
	  			  			int modeCode = 0x0F;// SI
	  			  			
	  			  			// The control pair goes first, so it applies to all the text lines
	  			  			// that follow.
	  			  			printObject.Text(Character.toString((char)escapeCode) + Character.toString((char)modeCode));
	  			  			printer.Add(printObject);

	  			  		StringBuilder text = new StringBuilder();
					  	try {
							  String line;
							  BufferedReader br = new BufferedReader(new FileReader(plikTXT));
							  // A read error stops the loop quietly, and whatever lines were
							  // already added are still printed.
							  while ((line = br.readLine()) != null) {
								  text.append(line);
								  text.append('\n');
								  // The first character of the code page setting picks the
								  // converter: L, C, W or M; any other value escapes Polish
								  // letters instead.
								  if (PrintCP.charAt(0)=='L') {printObject.Text(StringHelper.utfTOlatin(line));}
				    		    	else if (PrintCP.charAt(0)=='C') {printObject.Text(StringHelper.utfTOcp852(line));}
				    		    	else if (PrintCP.charAt(0)=='W') {printObject.Text(StringHelper.utfTOwin(line));}
				    		    	else if (PrintCP.charAt(0)=='M') {printObject.Text(StringHelper.utfTOmaz(line));}
				    		    	else {printObject.Text(StringHelper.escapePolishLetters(line));}
				    		    	printer.Add(printObject);
							  }
							  br.close();
	  				      }
				      	  catch (IOException e) {}
 
					  	// The fixed sleeps after End and after Print give the printer time to take
					  	// and print the data before the connection is closed.
					  	printer.End(); 

					  	//czekać na koniec drukowania
			        	SystemClock.sleep(5000);
			        	SystemClock.sleep(5000);

			        	// Output is sent only after End, and only while the connection was
			        	// established.
			        	printer.Print(); 
			        	
			        	//drukowanie
			        	SystemClock.sleep(5000);
			        	SystemClock.sleep(5000);

			        	// PrintNo is refreshed from preferences, padded again; models starting
			        	// with 'I' wait another 10 seconds.
			        	PrintNo = (PreferencesManager.INSTANCE.getPrintModel(this)+"          ");
			        	
			        	if (PrintNo.charAt(0)=='I') {SystemClock.sleep(5000);}
			        	if (PrintNo.charAt(0)=='I') {SystemClock.sleep(5000);}
		
		//czekać na druk następnego dokumentu lub wyjście 
		SystemClock.sleep(5000);
    	SystemClock.sleep(5000);
	  			  		}
	  			  		con.ErrorMessage().length();
	  			  		// Disconnect also runs on the path where no connection was made.
	  			  		con.Disconnect(); 
    }
    
    /**
     * Opens the payment's pdf/k<id>.pdf with a fixed viewer package, and retries the same intent once
     * on any exception.
     */
    private void printDocumentW() {
    	try{
    	      Payment payment = new Payment(Long.valueOf(selected_id),this);
    	      File plikPdf = new File(Environment.getExternalStorageDirectory() + getString (R.string.myfiles) + "pdf/k" + payment.getId() + ".pdf");
    	      Intent i = new Intent(Intent.ACTION_VIEW);
    	      i.setPackage("com.dynamixsoftware.printershare");
    	      i.setDataAndType(Uri.fromFile(plikPdf), "application/pdf");
    	      startActivity(i);
        }catch (Exception e) 
    	{ 
      	      Payment payment = new Payment(Long.valueOf(selected_id),this);
      	      File plikPdf = new File(Environment.getExternalStorageDirectory() + getString (R.string.myfiles) + "pdf/k" + payment.getId() + ".pdf");
      	      Intent i = new Intent(Intent.ACTION_VIEW);
      	      i.setPackage("com.dynamixsoftware.printershare");
      	      i.setDataAndType(Uri.fromFile(plikPdf), "application/pdf");
      	      startActivity(i);
    	}
    }
    //---print document  ---
    
    private void incPrint(){
    	  // Raises the stored print count of the selected payment; this count is what showInfo
    	  // checks to lock editing. On an exception it tries once more.
    	  try{
    	    Payment payment = new Payment(Long.valueOf(selected_id),this);
    	    payment.incPrintCount(this);
    	  }catch(Exception e){
    	    Payment payment = new Payment(Long.valueOf(selected_id),this);
    	    payment.incPrintCount(this);
    	  }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	
    	// Stored under the same key that onCreate reads, so the window survives recreation.
    	outState.putInt("com.galberio.venddroid.lastdays", lastDays);
    }
    
    /**
     * Updates the label and the day condition. Callers must call myManager.update() for the list
     * to change.
     */
    private void updateLastDays() {
    	this.textViewDays.setText(String.format("z ostatnich %d dni", lastDays));

    	
    	// Clearing the hours, minutes and seconds gives local midnight today, so the window is
    	// counted in whole days.
    	Date mDate = new Date();
    	mDate.setMinutes(0);
    	mDate.setSeconds(0);
    	mDate.setHours(0);
    	
    	// The condition keeps payments after midnight minus lastDays days in seconds; with
    	// lastDays 8 that is 8*24*60*60 = 691,200 seconds before today's midnight.
    	myManager.setOther(QUERY_MANAGER_OTHER_DAYS,
    			String.format("P.payment_date > %d", mDate.getTime() / 1000 - lastDays * 24 * 60 * 60));
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		switch (requestCode) {
		case REQUEST_CODE_EDIT_DAYS:
	    	if (resultCode == RESULT_OK) {
	    		// A missing value falls back to 8 days; the filter is rebuilt and the query
	    		// re-run.
	    		this.lastDays = data.getIntExtra("com.galberio.venddroid.value", 8);
	    		
	    		updateLastDays();
	    		
	    		myManager.update();
	    	} 
			break;
		case REQUEST_CODE_EDIT_PAYMENT:
	    	if (resultCode == RESULT_OK) {
	    		
	    		// The editor sends the payment back as a bundle; it is saved and the list reloaded
	    		// only if it reports a change.
	    		final Payment mPayment = new Payment(data.getBundleExtra("com.galberio.venddroid.payment"), this);
	    		
	    		if (mPayment.changed()) {
	    		
		    		mPayment.save(this);

	    			
	    			myManager.update();
	    		}
	    	}
	    break;
	    default:
		super.onActivityResult(requestCode, resultCode, data);
		return;
		}
	}
	
	/**
	 * Each pair is an ascending/descending strategy for one header, in the same order as the three
	 * layout ids given to TopPanel: ID, short name, date.
	 */
	private ArrayList<Pair<SortingStrategy<PAYMENTS_T.Columns>, SortingStrategy<PAYMENTS_T.Columns>>> getStrategiesArrayList() {
		final ArrayList<Pair<SortingStrategy<PAYMENTS_T.Columns>, SortingStrategy<PAYMENTS_T.Columns>>> ret = 
			new ArrayList<Pair<SortingStrategy<PAYMENTS_T.Columns>, SortingStrategy<PAYMENTS_T.Columns>>>();
	ret.add(new Pair<SortingStrategy<PAYMENTS_T.Columns>, SortingStrategy<PAYMENTS_T.Columns>>(PAYMENTS_T.Columns.Strategies.IDAsc, PAYMENTS_T.Columns.Strategies.IDDesc));
	ret.add(new Pair<SortingStrategy<PAYMENTS_T.Columns>, SortingStrategy<PAYMENTS_T.Columns>>(PAYMENTS_T.Columns.Strategies.ShortNameAsc, PAYMENTS_T.Columns.Strategies.ShortNameDesc));
	ret.add(new Pair<SortingStrategy<PAYMENTS_T.Columns>, SortingStrategy<PAYMENTS_T.Columns>>(PAYMENTS_T.Columns.Strategies.DateAsc, PAYMENTS_T.Columns.Strategies.DateDesc));
	return ret;
	}
	
    @Override
    protected void onStart() {
    	// Logs the screen start before the base onStart runs.
    	Logger.info("w22", this);
    	
    	super.onStart();
    }
}
