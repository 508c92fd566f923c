/*
 * Shows a customer's open vindication documents and records one cash payment against them. On
 * create it builds a list query on the customer's vindication URI, sorted by default on the due
 * date, with four sortable columns. Each requery creates a new adapter. That adapter first sums
 * the payments made since the start of today for each document, then shows each row's unpaid
 * amount reduced by that sum, along with its dates and days overdue. Tapping the cash field opens
 * an amount editor whose result is kept in cash. The OK button writes a payment row for that
 * amount straight into the database, advances the payment counter and finishes.
 */
package com.galberio.venddroid.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.galberio.venddroid.R;
import com.galberio.venddroid.activity.base.SellDroidDictActivity;
import com.galberio.venddroid.contentprovider.SellDroidContentProvider.CUSTOMERS;
import com.galberio.venddroid.contentprovider.SellDroidContentProvider.PAYMENTS_T;
import com.galberio.venddroid.contentprovider.SellDroidContentProvider.VINDICATION;
import com.galberio.venddroid.contentprovider.sqlhelper.SellDroidSQLiteOpenHelper;
import com.galberio.venddroid.core.Logger;
import com.galberio.venddroid.core.QueryManager;
import com.galberio.venddroid.core.SortingStrategy;
import com.galberio.venddroid.core.managers.InfoManager;
import com.galberio.venddroid.helpers.Formatter;
import com.galberio.venddroid.helpers.ViewHelper;
import com.galberio.venddroid.model.Customer;
import com.galberio.venddroid.model.Payment;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ViewVindicationActivity extends 
		SellDroidDictActivity<VINDICATION.Columns> {
	
	/**
	 * Request code for the amount editor; onActivityResult matches on it to pick up the new cash
	 * value.
	 */
	private static final int REQUEST_CODE_EDIT_CASH = 12376;	
	/**
	 * Customer id as a string, taken from the intent extra (0 if absent); it builds the list URI
	 * and is bound twice into today's payments query.
	 */
	private String id;
	private String new_id;
	private String customer_id;
	private String vindication_id;
	private long payer_id;
	private String cust_name;
	private long vindication_document;
	/**
	 * Written as the doc_type column of the inserted payment.
	 */
	private String doctype = "KW";
	private String invoice_id;
	private String invoice_no;
	private Date	paymentdate;
	/**
	 * Payment amount in currency units; it is stored and displayed in hundredths via
	 * movePointRight(2), so 12.34 becomes 1234.
	 */
	private BigDecimal cash;
	private int sent;
	private String insert_query;
	private String doc_num;
	private long print_count;
	private long docs_gen_count;
	private Payment mPayment;
	private Customer mCustomer;
	private long selected_id;
	private TextView textViewPay1, textViewPay2, textViewPay3, textViewPayCust, textViewCash;

	private boolean changed = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Intent mIntent = getIntent();
		
		// The id must be read before super.onCreate, because the query URI built there is this id
		// plus "/vindication" under the customers URI.
		id = Long.toString(mIntent.getLongExtra("com.galberio.venddroid.customer_id", 0));
		
		super.onCreate(savedInstanceState, new QueryManager<VINDICATION.Columns>(
				Uri.withAppendedPath(CUSTOMERS.CONTENT_URI, id + "/vindication"),
				VINDICATION.Columns.Strategies.DocDatePAsc, this));
		
		this.mCustomer = new Customer(mIntent.getLongExtra("com.galberio.venddroid.customer_id", 0), this);
		
		this.cash = BigDecimal.ZERO;
		this.vindication_document = 1;
		this.sent = 0;
		this.invoice_id = "-1";
		this.invoice_no = "-1/-1/-1";
		// customer_id is later bound as both payer_s and vindication_id in the insert, while
		// payer_id goes in as the payer column.
		this.customer_id = this.mCustomer.getId();
		this.payer_id = this.mCustomer.getInnerId();
		this.vindication_id = "KW";
		this.doc_num = "KW";
		this.cust_name = this.mCustomer.getShortName();
		//Domyślna data zapłaty dzisiaj
		this.print_count = 0;
		this.docs_gen_count = 0;
		// Stored later as whole Unix seconds (getTime()/1000).
		this.paymentdate = new Date();
		
		setTitle(""+this.mCustomer.getShortName());
		
		// These five columns are the ones bindView reads by name; without one, getColumnIndex
		// returns -1 for it.
		myManager.addToProjection(VINDICATION.Columns.ID);
		myManager.addToProjection(VINDICATION.Columns.DOCDATE);
		myManager.addToProjection(VINDICATION.Columns.DOCDATEP);
		myManager.addToProjection(VINDICATION.Columns.DOCNUM);
		myManager.addToProjection(VINDICATION.Columns.DOCNOTPAYED);


		// The three arrays line up by index: header layout i, sorting pair i from
		// getStrategiesArrayList and arrow image i belong to the same column, in the order number,
		// unpaid, date, due date.
		setTopPanel(new TopPanel(
				R.layout.vindicationlist_top_panel, 
				new int[] { 
						R.id.relativeLayoutDocNum,
						R.id.relativeLayoutDocNotPayed,
						R.id.relativeLayoutDocDate,
						R.id.relativeLayoutDocDateP
					}, 
				getStrategiesArrayList(), 
				new int[] { 
						R.id.imageViewDocNum, 
						R.id.imageViewDocNotPayed,
						R.id.imageViewDocDate,
						R.id.imageViewDocDateP,
					}));
		
        ViewHelper.setFontSize(new int [] { 
    			R.id.textViewDocNumH, 
    			R.id.textViewDocNotPayedH,
    			R.id.textViewDocDateH,
    			R.id.textViewDocDatePH,
    			R.id.textViewDelayH,
    			R.id.label6,
    			R.id.label7
    		}, 
    		"big_font1", this);
        
        ViewHelper.setFontSize(new int [] { 
    			R.id.textViewCash, 
    		}, 
    		"big_font2", this);
       
		loadComponentsState(savedInstanceState);
		//Wypełnianie pól
		this.textViewPay1 = (TextView) findViewById(R.id.textViewPay1);
        this.textViewPay2 = (TextView)findViewById(R.id.textViewPay2); 
		this.textViewPay3 = (TextView)findViewById(R.id.textViewPay3); 
		this.textViewPayCust = (TextView)findViewById(R.id.textViewPayCust); 
		this.textViewPayCust.setText(this.mCustomer.getShortName());       
		this.textViewCash = (TextView) findViewById(R.id.textViewCash);
        
        // Opens the shared amount editor with the current cash and REQUEST_CODE_EDIT_CASH; the
        // edited value comes back through onActivityResult.
        this.textViewCash.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				EditBigDecimalActivity.editValue(cash, false, false, true, 2, ViewVindicationActivity.this, REQUEST_CODE_EDIT_CASH);
			}
		});

        Button buttonOk = (Button)findViewById(R.id.buttonOk);
        buttonOk.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent res = new Intent();
				
				// The next payment number is read here and advanced only after the insert, so a
				// throwing execSQL leaves the counter as it was; it is both the row _id and the
				// doc_num suffix, e.g. 57 gives "KW57".
				new_id = Long.toString(InfoManager.INSTANCE.getNextPaymentNum(ViewVindicationActivity.this));
				SellDroidSQLiteOpenHelper myHelper = new SellDroidSQLiteOpenHelper(ViewVindicationActivity.this);
				SQLiteDatabase db = myHelper.getWritableDatabase();
				db.setLocale(Locale.getDefault());
				
				//Wstawia do bazy
				// The payment goes to the document at the top of the list (by default the one due first).
				insert_query = "INSERT OR REPLACE INTO payments(_id, doc_type, cash, payment_date, payer, payer_s, payer_name, vindication_id, id_vindication, doc_num, sent, invoice_no, invoice_id, print_count, docs_gen_count) " +
						"VALUES("+new_id+", '"+doctype+"', "+cash.movePointRight(2).longValue()+", "+paymentdate.getTime()/1000+", "+payer_id+", ?, ?, ?, ?, " + "'" + "KW" + new_id +"'" + ", 0, '', 0, 0, 0)";
				// The four placeholders take the customer id (payer_s), the short name
				// (payer_name), the customer id again (vindication_id) and the id of list row 0
				// (id_vindication). Cash goes in as hundredths, e.g. 25.50 as 2550, and the date
				// as Unix seconds. On an empty list the adapter reports id 0 for row 0.
				db.execSQL(insert_query, new Object[] {customer_id, mCustomer.getShortName(), customer_id, getListAdapter().getItemId(0)});
				myHelper.close();
				
				InfoManager.INSTANCE.incNextPaymentNum(ViewVindicationActivity.this);
				// Requeries the list, which rebuilds the adapter and its paid-today sums, before
				// the activity returns RESULT_OK with an empty intent.
				myManager.update();
				setResult(RESULT_OK, res);
				finish();
				overridePendingTransition(0, 0);
				}
		});
				
		// Runs the first query; onChangeQuery receives the cursor and installs the adapter.
		myManager.update();
	}

	
	
	@Override
	public void onChangeQuery(Cursor c)
	{
		// A fresh adapter is built for every new cursor, so its initializer block reruns the sum
		// of today's payments on each requery.
		android.widget.CursorAdapter mAdapter = new android.widget.CursorAdapter(this, c){
			
			// Maps a vindication row id to the cash paid against it since the start of today, as
			// returned by the sum query.
			private Map<Long, Long> payed = new HashMap<Long, Long>();
			
			{
				//Początek dzisiejszego dnia
				Date d = new Date();
				// Zeroes the time of day so the filter starts at today's beginning; the cutoff is
				// passed in seconds to match payment_date.
				d.setSeconds(0);
				d.setHours(0);
				d.setMinutes(0);
				// Selects payments whose document belongs to this customer either as customer or
				// as payer; each result row supplies one id_vindication and its cash, which fill
				// the map.
				Cursor cur = getContentResolver().query(PAYMENTS_T.SUM_URI, 
						null, 
						"id_vindication IN (SELECT _id FROM vindication WHERE id_customer = ? OR id_payer = ?) and payment_date >= ?", 
						new String[]{id, id, Long.toString(d.getTime()/1000)}, null);
				cur.moveToFirst();
				while(!cur.isAfterLast())
				{
					
					payed.put(cur.getLong(cur.getColumnIndex("id_vindication")), cur.getLong(cur.getColumnIndex("cash")));
					cur.moveToNext();
				}
				
				cur.close();
				TextView tp1 = ViewVindicationActivity.this.textViewPay1, tp2 = ViewVindicationActivity.this.textViewPay2;
				
				// The two summary lines show the customer's paid-today and paid-now totals,
				// formatted to two decimals.
				tp1.setText("Dzisiaj: "+String.format("%.2f", mCustomer.getPayedToday(getBaseContext())));
				tp2.setText("Teraz: "+String.format("%.2f", mCustomer.getPayedNow(getBaseContext())));
			}
			
			@Override
			public View newView(Context context, Cursor cur, ViewGroup parent) {
				
				LayoutInflater inflater = LayoutInflater.from(context); 
		 		View mView = inflater.inflate(R.layout.vindication_list_row, parent,false);
		 		ViewHelper.setFontSize(new int [] { 
		 				R.id.textViewDocNum, 
		    			R.id.textViewDocNotPayed,
		    			R.id.textViewDocDate,
		    			R.id.textViewDocDateP,
		    			R.id.textViewDelay
		    		}, 
		    		"small_font2", mView, ViewVindicationActivity.this);
				// Fills the new row at once through the same bindView used for recycled rows.
				bindView(mView, context, cur);		
				return mView;
			}
			
			

			@Override
			public void bindView(View view, Context context, Cursor cursor) {
				TextView tNum = (TextView)view.findViewById(R.id.textViewDocNum);
				TextView tNP = (TextView)view.findViewById(R.id.textViewDocNotPayed);
				TextView tDat = (TextView)view.findViewById(R.id.textViewDocDate);
				TextView tDatP = (TextView)view.findViewById(R.id.textViewDocDateP);
				TextView tvd = (TextView)view.findViewById(R.id.textViewDelay);
				
				
				// The cash field is rewritten on every row bind, so after a requery it shows the
				// current amount, passed to Formatter.format2 as hundredths.
				ViewVindicationActivity.this.textViewCash.setText(Formatter.format2(cash.movePointRight(2).longValue()));
				
				long id = cursor.getLong(cursor.getColumnIndex("_id"));
				
				SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy");
				
				tNum.setText(cursor.getString(cursor.getColumnIndex("doc_num")));
				long notPayed = cursor.getLong(cursor.getColumnIndex("doc_not_payed"));
				// Deducts today's payments for this document, e.g. doc_not_payed 5000 with 1500
				// paid today shows 3500; documents with no payment today show the stored value.
				if(payed.containsKey(id)) notPayed -= payed.get(id);
				tNP.setText(Formatter.format2(notPayed));
				// Dates are kept in Unix seconds and multiplied by 1000 for Date.
				tDat.setText(sdf.format(new Date(cursor.getLong(cursor.getColumnIndex("doc_date"))*1000)));
				long datep = cursor.getLong(cursor.getColumnIndex("doc_date_p"));
				tDatP.setText(sdf.format(new Date(datep*1000)));
				// Whole days past the due date, truncated: 200000 s after the due moment gives 2,
				// shown in red; a due date less than a day ago or in the future gives 0 or less,
				// so the field is blank.
				long days = (new Date().getTime()/1000 - datep)/86400;
				if(days > 0)
				{
					tvd.setTextColor(Color.RED);
					tvd.setText(Long.toString(days));
				}
				else
				{
					tvd.setTextColor(Color.LTGRAY);
					tvd.setText("");
				}
				// Unlike the days column, the due date turns red as soon as it is not in the
				// future, so a document due a few hours ago has a red date but a blank delay.
				if(cursor.getLong(cursor.getColumnIndex("doc_date_p")) > new Date().getTime()/1000)
				{
					tDatP.setTextColor(Color.LTGRAY);
				}
				else
				{
					tDatP.setTextColor(Color.RED);
				}
			}
			
		};
		
				
		setListAdapter(mAdapter);
		
	}
	
	/**
	 * Row taps and long presses do nothing on this screen; a payment is recorded only through the
	 * OK button.
	 */
	@Override
	protected void returnResult(AdapterView<?> parent, View view, int position,long id) {
	}
	
	@Override
	protected void showInfo(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	protected void showInfoLong(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		    
		switch(requestCode)
		{
		// Only an OK result from the cash editor changes state; other request codes and cancelled
		// edits go straight on to the superclass.
		case REQUEST_CODE_EDIT_CASH:
			if(resultCode == RESULT_OK)
			{
				// The cash field shows the new amount, also when there are no rows to rebind; the
				// requery refreshes the rows.
				this.cash = EditBigDecimalActivity.getValue(data);
				textViewCash.setText(Formatter.format2(cash.movePointRight(2).longValue()));
				myManager.update();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Returns four ascending/descending pairs in the same column order as the top panel arrays in
	 * onCreate, so the two must stay in step.
	 */
	private ArrayList<Pair<SortingStrategy<VINDICATION.Columns>, SortingStrategy<VINDICATION.Columns>>> getStrategiesArrayList()
	{
		ArrayList<Pair<SortingStrategy<VINDICATION.Columns>, SortingStrategy<VINDICATION.Columns>>> ret = new ArrayList<Pair<SortingStrategy<VINDICATION.Columns>,SortingStrategy<VINDICATION.Columns>>>(4);

		ret.add(new Pair<SortingStrategy<VINDICATION.Columns>,SortingStrategy<VINDICATION.Columns>>(VINDICATION.Columns.Strategies.DocNumAsc, VINDICATION.Columns.Strategies.DocNumDesc));
		ret.add(new Pair<SortingStrategy<VINDICATION.Columns>, SortingStrategy<VINDICATION.Columns>>(VINDICATION.Columns.Strategies.DocNotPayedAsc, VINDICATION.Columns.Strategies.DocNotPayedDesc));
		ret.add(new Pair<SortingStrategy<VINDICATION.Columns>, SortingStrategy<VINDICATION.Columns>>(VINDICATION.Columns.Strategies.DocDateAsc, VINDICATION.Columns.Strategies.DocDateDesc));		
		ret.add(new Pair<SortingStrategy<VINDICATION.Columns>, SortingStrategy<VINDICATION.Columns>>(VINDICATION.Columns.Strategies.DocDatePAsc, VINDICATION.Columns.Strategies.DocDatePDesc));		
		return ret;
	}
	
	protected void onStart() {
		Logger.info("w26", this);
		super.onStart();
	}
}
