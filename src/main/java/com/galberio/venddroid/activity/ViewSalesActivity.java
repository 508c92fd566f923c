/*
 * Lists the invoice positions of one customer, whose id comes from the launching intent, using the
 * shared dictionary-activity base. onCreate builds a QueryManager over that customer's positions
 * URI, sorted by name ascending, adds the projected columns and installs a top panel with four
 * sort strategies. It then restores saved component state and calls update on the manager.
 * onChangeQuery wraps each cursor it receives in an adapter whose rows show the product name,
 * quantity, invoice date, unit price and line total, with quantity and price read as scaled
 * integers. The selection and info callbacks are empty, so the list is view-only.
 */
package com.galberio.venddroid.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.galberio.venddroid.R;
import com.galberio.venddroid.activity.base.SellDroidDictActivity;
import com.galberio.venddroid.contentprovider.SellDroidContentProvider;
import com.galberio.venddroid.core.Logger;
import com.galberio.venddroid.core.QueryManager;
import com.galberio.venddroid.core.SortingStrategy;
import com.galberio.venddroid.helpers.ViewHelper;
import com.galberio.venddroid.model.Customer;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * W26
 *
 */
public class ViewSalesActivity extends SellDroidDictActivity<SellDroidContentProvider.INVPOSITIONS.Columns> {
	
	/**
	 * Customer id as a decimal string, used both in the positions URI path and as a query
	 * argument; a missing extra gives "0".
	 */
	private String id;
	
	/**
	 * Hold the values of the row bound most recently; bindView overwrites all three on each call,
	 * so they never carry data from one row to the next.
	 */
	private BigDecimal quantity;
	private BigDecimal priceReal;
	private BigDecimal costWithoutTax;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent mIntent = getIntent();
		id = Long.toString(mIntent.getLongExtra("com.galberio.venddroid.customer_id", 0));
		
		// The URI has the form <customers URI>/<id>/inv/positions, and NameAsc is the sort used
		// before the user picks another.
		super.onCreate(savedInstanceState,
					   new QueryManager<SellDroidContentProvider.INVPOSITIONS.Columns>(Uri.withAppendedPath(SellDroidContentProvider.CUSTOMERS.CONTENT_URI, id+"/inv/positions"), SellDroidContentProvider.INVPOSITIONS.Columns.Strategies.NameAsc, this)
		);
		setTitle("lista sprzeda\u017cy "+(new Customer(mIntent.getLongExtra("com.galberio.venddroid.customer_id", 0), this).getShortName()));
		
		// The projection must cover every column that bindView looks up by name, because
		// getColumnIndex returns -1 for a column the cursor lacks.
		myManager.addToProjection(SellDroidContentProvider.INVPOSITIONS.Columns._ID);
		myManager.addToProjection(SellDroidContentProvider.INVPOSITIONS.Columns.DOCDATE);
		myManager.addToProjection(SellDroidContentProvider.INVPOSITIONS.Columns.INVOICENO);
		myManager.addToProjection(SellDroidContentProvider.INVPOSITIONS.Columns.PRODUCTNAME);
		myManager.addToProjection(SellDroidContentProvider.INVPOSITIONS.Columns.QUANTITY);
		myManager.addToProjection(SellDroidContentProvider.INVPOSITIONS.Columns.PRICEREAL);
		myManager.addToProjection(SellDroidContentProvider.INVPOSITIONS.Columns.PRICE);
		
		setTopPanel(new TopPanel(
					R.layout.sales_list_top,
					new int[]{R.id.relativeLayoutDocDate, R.id.relativeLayoutDocDateP},
					getStrategiesArrayList(),
					new int[]{R.id.imageViewDocDate, R.id.imageViewDocDateP}
		));
		
		ViewHelper.setFontSize(new int[]{R.id.textViewDocDateH} , "big_font1", this);
		ViewHelper.setFontSize(new int[]{R.id.textViewDocNumH, R.id.textViewDocNotPayedH, R.id.textViewDocDatePH, R.id.textViewDelayH} , "small_font2", this);
        
		// Saved component state is restored before update, so the query is issued only after any
		// saved settings are back in place.
		loadComponentsState(savedInstanceState);
		myManager.update();
	}
	
	@Override
	public void onChangeQuery(Cursor c) {
		CursorAdapter mAdapter = new CursorAdapter(this, c){
			private Map<Long, Long> payed;
			{
				payed=new HashMap<Long, Long>();
				
				// Hours, minutes and seconds are zeroed but milliseconds are left; dividing
				// getTime by 1000 drops them, so the bound is local midnight in epoch seconds, the
				// same unit bindView assumes for inv_date.
				Date d = new Date();
				d.setSeconds(0);
				d.setHours(0);
				d.setMinutes(0);
				
				Cursor cur = getContentResolver().query(SellDroidContentProvider.INVPOSITIONS.CONTENT_URI, null, "id_customer = ? and inv_date >= ?", new String[]{id, Long.toString(d.getTime()/1000)}, null);
				cur.moveToFirst();
				while(!cur.isAfterLast()){
					payed.put(cur.getLong(cur.getColumnIndex("_id")), cur.getLong(cur.getColumnIndex("quantity")));
					cur.moveToNext();
				}
				cur.close();
			}
			
			@Override
			public View newView(Context context, Cursor cursor, ViewGroup parent) {
		        final LayoutInflater mInflater = LayoutInflater.from(context);
		        final View mView = mInflater.inflate(R.layout.sales_list_row, parent, false);
		        
		        ViewHelper.setFontSize(new int[]{R.id.textViewQuantity, R.id.textViewOrderedQuantity, R.id.textViewPrice, R.id.textViewPriceTotal} , "small_font2", mView, ViewSalesActivity.this);
		        ViewHelper.setFontSize(new int[]{R.id.textViewName} , "big_font1", mView, ViewSalesActivity.this);
		        
		        bindView(mView, context, cursor);
				return mView;
			}

			@Override
			public void bindView(View view, Context context, Cursor cursor) {
				final TextView tName = (TextView)view.findViewById(R.id.textViewName);
				final TextView tQuantity = (TextView)view.findViewById(R.id.textViewQuantity);
				// This view shows the invoice date, not a quantity, whatever its id suggests.
				final TextView tDate = (TextView)view.findViewById(R.id.textViewOrderedQuantity);
				final TextView tPrice = (TextView)view.findViewById(R.id.textViewPrice);
				final TextView tTotal = (TextView)view.findViewById(R.id.textViewPriceTotal);
				
				// quantity is stored in thousandths and price_real in hundredths. For example,
				// 2500 and 1999 give 2.500 and 19.99, whose product 49.97500 is rounded half up to
				// the line total 49.98.
				quantity = new BigDecimal(cursor.getLong(cursor.getColumnIndex("quantity"))).movePointLeft(3);
				priceReal = new BigDecimal(cursor.getLong(cursor.getColumnIndex("price_real"))).movePointLeft(2);
				costWithoutTax = priceReal.multiply(quantity).setScale(2, RoundingMode.HALF_UP);
				
				final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
				tName.setText(cursor.getString(cursor.getColumnIndex("product_name")));
				tQuantity.setText(quantity.toPlainString());
				// inv_date is in seconds, so it is multiplied by 1000 before it becomes a Date and
				// is printed as day.month.year.
				tDate.setText(sdf.format(new Date(cursor.getLong(cursor.getColumnIndex("inv_date"))*1000)));
				tPrice.setText(priceReal.toPlainString());
				tTotal.setText(costWithoutTax.toPlainString());
			}
		};
		
		setListAdapter(mAdapter);
	}
	
	/**
	 * Tapping a row returns no result and shows nothing, because returnResult, showInfo and
	 * showInfoLong all have empty bodies here.
	 */
	@Override
	protected void returnResult(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	protected void showInfo(AdapterView<?> parent, View view, int position, long id) {	
	}

	/**
	 * Builds the four sort choices for the top panel in the order IDAsc, IDDesc, NameAsc,
	 * NameDesc, with each pair holding the same strategy in both slots.
	 */
	private ArrayList<Pair<SortingStrategy<SellDroidContentProvider.INVPOSITIONS.Columns>, SortingStrategy<SellDroidContentProvider.INVPOSITIONS.Columns>>> getStrategiesArrayList() {
		final ArrayList<Pair<SortingStrategy<SellDroidContentProvider.INVPOSITIONS.Columns>, SortingStrategy<SellDroidContentProvider.INVPOSITIONS.Columns>>> ret = new ArrayList<Pair<SortingStrategy<SellDroidContentProvider.INVPOSITIONS.Columns>, SortingStrategy<SellDroidContentProvider.INVPOSITIONS.Columns>>>(4);
		ret.add(new Pair<SortingStrategy<SellDroidContentProvider.INVPOSITIONS.Columns>, SortingStrategy<SellDroidContentProvider.INVPOSITIONS.Columns>>(SellDroidContentProvider.INVPOSITIONS.Columns.Strategies.IDAsc, SellDroidContentProvider.INVPOSITIONS.Columns.Strategies.IDAsc));
		ret.add(new Pair<SortingStrategy<SellDroidContentProvider.INVPOSITIONS.Columns>, SortingStrategy<SellDroidContentProvider.INVPOSITIONS.Columns>>(SellDroidContentProvider.INVPOSITIONS.Columns.Strategies.IDDesc, SellDroidContentProvider.INVPOSITIONS.Columns.Strategies.IDDesc));
		ret.add(new Pair<SortingStrategy<SellDroidContentProvider.INVPOSITIONS.Columns>, SortingStrategy<SellDroidContentProvider.INVPOSITIONS.Columns>>(SellDroidContentProvider.INVPOSITIONS.Columns.Strategies.NameAsc, SellDroidContentProvider.INVPOSITIONS.Columns.Strategies.NameAsc));
		ret.add(new Pair<SortingStrategy<SellDroidContentProvider.INVPOSITIONS.Columns>, SortingStrategy<SellDroidContentProvider.INVPOSITIONS.Columns>>(SellDroidContentProvider.INVPOSITIONS.Columns.Strategies.NameDesc, SellDroidContentProvider.INVPOSITIONS.Columns.Strategies.NameDesc));
		
		return ret;
	}

	@Override
	protected void showInfoLong(AdapterView<?> parent, View view, int position, long id) {
		return;
	}
	
	@Override
	protected void onStart() {
		// Logs the tag "w26" for this activity before the base onStart runs.
		Logger.info("w26", this);
		super.onStart();
	}
}
