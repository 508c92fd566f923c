/*
 * Lists the products that this order's customer had in sent orders within a chosen date range, and
 * lets the user change their quantities in the current order. onCreate builds the product query
 * and restores the order and range, then picks the price column from the customer's price group
 * and registers an "only ordered" filter. updateComponents turns the range into a subquery and
 * re-runs the query, and onChangeQuery then builds a row adapter for each new cursor. Tapping a
 * row opens the position editor, and its result goes through changeOrderPosition. That method
 * saves the order, refreshes the result intent and queries again.
 */
package com.galberio.venddroid.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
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
import android.widget.DatePicker;
import android.widget.TextView;

import com.galberio.venddroid.R;
import com.galberio.venddroid.activity.base.SellDroidDictActivity;
import com.galberio.venddroid.contentprovider.SellDroidContentProvider;
import com.galberio.venddroid.core.Logger;
import com.galberio.venddroid.core.QueryManager;
import com.galberio.venddroid.core.SortingStrategy;
import com.galberio.venddroid.core.managers.PreferencesManager;
import com.galberio.venddroid.helpers.Formatter;
import com.galberio.venddroid.helpers.ViewHelper;
import com.galberio.venddroid.model.Order;
import com.galberio.venddroid.model.OrderPosition;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

public class ProductListHistoryActivity extends
		SellDroidDictActivity<SellDroidContentProvider.PRODUCTS.Columns> {

	/**
	 * Request code for the position editor, matched in onActivityResult.
	 */
	private static final int REQUEST_CODE_ORDER_POSITION_DETAILS = 11;

	/**
	 * Dialog ids passed to showDialog, one for each range bound; onCreateDialog and
	 * onPrepareDialog switch on them.
	 */
	private static final int REQUEST_CODE_EDIT_DATES = 117;
	private static final int REQUEST_CODE_EDIT_DATEE = 118;

	/**
	 * Order being edited, read from the intent or saved state. It is changed by
	 * changeOrderPosition and handed back to the caller through setResult in saveOrder.
	 */
	private Order mOrder;

	/**
	 * Range bounds, changed in place by the date listeners. At creation the start is set to
	 * 00:00:00 and the end to 23:59:59; the pickers change only the day, so these times are kept.
	 */
	private Date startDate;
	private Date endDate;

	private TextView textViewDateS;
	private TextView textViewDateE;
	/**
	 * Name of the price column chosen in onCreate; bindView looks it up in the cursor.
	 */
	private String colName;

	@Override
	protected void returnResult(AdapterView<?> parent, View view, int position,
			long id) {
		return;
	}

	@Override
	protected void showInfoLong(AdapterView<?> parent, View view, int position,
			long id) {
	}

	/**
	 * Date.setYear takes the year minus 1900. If the new start is after the end, the end takes the
	 * start's day but keeps its own 23:59:59 time. Example: start 10-05 00:00 against end 08-05
	 * 23:59:59 makes the end 10-05 23:59:59, so the range is never inverted.
	 */
	private DatePickerDialog.OnDateSetListener mStartDateSetListener =
    new DatePickerDialog.OnDateSetListener()  {
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                int dayOfMonth) {
			// Day 1 first, so that a month or year lacking the current day does not roll over.
			startDate.setDate(1);
			startDate.setYear(year - 1900);
			startDate.setMonth(monthOfYear);
			startDate.setDate(dayOfMonth);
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
	 * Mirror of the start listener: if the new end falls before the start, the start takes the
	 * end's day and keeps its 00:00:00 time. The query is then rebuilt.
	 */
	private DatePickerDialog.OnDateSetListener mEndDateSetListener =
		    new DatePickerDialog.OnDateSetListener()  {
		        public void onDateSet(DatePicker view, int year, int monthOfYear,
		                int dayOfMonth) {
					endDate.setDate(1);
					endDate.setYear(year - 1900);
					endDate.setMonth(monthOfYear);
					endDate.setDate(dayOfMonth);
					if (startDate.compareTo(endDate) > 0) {
						startDate.setDate(1);
						startDate.setYear(endDate.getYear());
						startDate.setMonth(endDate.getMonth());
						startDate.setDate(endDate.getDate());
					}
					updateComponents();
			}
	};

	/**
	 * The order of steps matters: dates and mOrder must exist before updateComponents and the
	 * restrictor use them, and loadComponentsState runs before the first updateComponents so
	 * restored filters apply to the first query.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,
				new QueryManager<SellDroidContentProvider.PRODUCTS.Columns>(
						SellDroidContentProvider.PRODUCTS.CONTENT_URI,
						SellDroidContentProvider.PRODUCTS.Columns.Strategies.NameAsc,
						this));

		myManager
				.addToProjection(SellDroidContentProvider.PRODUCTS.Columns.NAME)
				.addToProjection(SellDroidContentProvider.PRODUCTS.Columns._ID)
				.addToProjection(SellDroidContentProvider.PRODUCTS.Columns.STATE)
				.addToProjection(
						SellDroidContentProvider.PRODUCTS.Columns.PRICE1)
				.addToProjection(SellDroidContentProvider.PRODUCTS.Columns.SORTERNO);

		setBottomPanel(R.layout.products_history_bottompanel);
		setTopPanel(new TopPanel(R.layout.articleslist_top_panel, new int[] {
				R.id.relativeLayoutName, R.id.relativeLayoutPrice },
				getTopPanelStrategies(), new int[] { R.id.imageViewName,
						R.id.imageViewPrice }));
		ViewHelper.setFontSize(new int[] { R.id.textViewNameH,
				R.id.textViewQuantityH, R.id.textViewPriceH, R.id.textViewMarkerH }, "big_font1", this);
		ViewHelper.setFontSize(new int[] { R.id.textViewStartDay,
				R.id.textViewEndDay }, "big_font2", this);
		ViewHelper.setBorderColor(new int[] { R.id.border1 }, this);

		if (savedInstanceState == null) {
			mOrder = Order.fromBundle(getIntent().getBundleExtra(
					"com.galberio.venddroid.order"), this);
			// default range: the last seven days
			startDate = new Date();
			// 60*60*24*7*1000 = 604,800,000 ms, seven days, which still fits in an int.
			startDate = new Date(startDate.getTime() - 60 * 60 * 24 * 7 * 1000);
			startDate.setHours(0);
			startDate.setMinutes(0);
			startDate.setSeconds(0);
			endDate = new Date();
			endDate.setHours(23);
			endDate.setMinutes(59);
			endDate.setSeconds(59);
		} else {
			mOrder = Order.fromBundle(savedInstanceState
					.getBundle("com.galberio.venddroid.order"), this);
			// Restores the millisecond values written in onSaveInstanceState.
			startDate = new Date(savedInstanceState
					.getLong("com.galberio.venddroid.dates"));
			endDate = new Date(savedInstanceState
					.getLong("com.galberio.venddroid.datee"));
		}
		
		textViewDateS = (TextView) findViewById(R.id.textViewStartDay);
		textViewDateE = (TextView) findViewById(R.id.textViewEndDay);
		
		textViewDateS.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                showDialog(REQUEST_CODE_EDIT_DATES);
			}
		});
		
		textViewDateE.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                showDialog(REQUEST_CODE_EDIT_DATEE);
			}
		});

		ViewHelper.setFontSize(new int[] { R.id.editTextNameLike,
				R.id.spinnerFilterGroup1, R.id.spinnerPromocje,
				R.id.spinnerFilterGroup2, R.id.spinnerFilterGroup3 }, "small_font1", this);
		// Sets RESULT_OK with the order right away, so the caller gets the order back even if
		// nothing is edited.
		saveOrder();

		// PRICE1 was only a placeholder in the projection. Price group 1 uses PRICE1, 2 uses
		// PRICE2, and any other value, including 0, uses PRICE3.
		myManager.removeFromProjection(SellDroidContentProvider.PRODUCTS.Columns.PRICE1);
		switch (mOrder.getCustomer().getPriceGroup()) {
		case 1:
			myManager.addToProjection(SellDroidContentProvider.PRODUCTS.Columns.PRICE1);
			colName = SellDroidContentProvider.PRODUCTS.Columns.PRICE1.getName();
			break;
		case 2:
			myManager.addToProjection(SellDroidContentProvider.PRODUCTS.Columns.PRICE2);
			colName = SellDroidContentProvider.PRODUCTS.Columns.PRICE2.getName();
			break;
		default:
			myManager.addToProjection(SellDroidContentProvider.PRODUCTS.Columns.PRICE3);
			colName = SellDroidContentProvider.PRODUCTS.Columns.PRICE3.getName();
			break;
		}

		final TextView rView = (TextView) findViewById(R.id.textViewMarkerH);
		// The restrictor yields a clause like "_id IN (4, 7, 12)" from the order's product ids.
		// With no ids it returns "1=2", which matches no row, because "_id IN ()" is not valid
		// SQL. The extra action colours the marker header while the filter is on.
		registerComponent(new IdRestrictor(
				"com.galberio.venddroid.only_ordered", R.id.linearLayoutMarker,
				new QueryManager.IdsRestrictor() {

					public String getString() {
						Set<Long> mids = mOrder.getIds();
						if (mids.isEmpty())
							return "1=2";
						StringBuilder builder = new StringBuilder();
						builder.append("_id IN (");
						boolean add = false;
						for (Long id : mids) {
							if (add)
								builder.append(", ");
							else
								add = true;
							builder.append(Long.toString(id));
						}
						builder.append(")");
						return builder.toString();

					}
				}, new ExtraAction() {

					public void action(boolean selected) {
						if (selected)
							rView.setTextColor(getResources().getColor(
									R.color.activeTxColor));
						else
							rView.setTextColor(getResources().getColor(
									R.color.componentTxColor));
					}
				}));

		loadComponentsState(savedInstanceState);
		updateComponents();
	}

	/**
	 * If the product has no position in the order yet, a new one is made with the default quantity
	 * and the customer's discount. The list position is passed along so the editor can send it
	 * back for restoring the selection.
	 */
	@Override
	protected void showInfo(AdapterView<?> parent, View view, int position,
			long id) {
		Intent mIntent = new Intent(this, EditOrderPositionActivity.class);
		OrderPosition op = mOrder.getOrderPosition(id);
		if (op == null) {
			op = new OrderPosition(
					id,
					PreferencesManager.INSTANCE.getDefaultQuantity(this),
					mOrder.getCustomerDiscount(),
					mOrder.getCustomer(),
					this);
		}
		Bundle mPos = op.toBundle();
		mIntent.putExtra("com.galberio.venddroid.position", mPos);
		mIntent.putExtra("com.galberio.venddroid.customer_id", mOrder
				.getCustomer().getId());
		mIntent.putExtra("com.galberio.venddroid.listview.pos", position);

		startActivityForResult(mIntent, REQUEST_CODE_ORDER_POSITION_DETAILS);

		// Zero arguments turn off the transition animation.
		overridePendingTransition(0, 0);

	}

	/**
	 * The returned list position is applied only if it lies in 0..count-1, since the list may have
	 * shrunk after the query was re-run.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_ORDER_POSITION_DETAILS:
			if (resultCode == RESULT_OK) {
				Bundle b = data.getExtras();
				changeOrderPosition(OrderPosition.fromBundle(b, this));
				if (b.getInt("com.galberio.venddroid.listview.pos") >= 0 &&
						getListView().getCount() > b.getInt("com.galberio.venddroid.listview.pos"))
					getListView().setSelection(
							b.getInt("com.galberio.venddroid.listview.pos"));
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * A quantity of exactly zero (compareTo, so 0.000 counts) removes the position; any other
	 * value stores it. The order is then saved and the result intent refreshed. The query runs
	 * again so rows recolour.
	 */
	private void changeOrderPosition(OrderPosition o) {
		if (o.getQuantity().compareTo(BigDecimal.ZERO) == 0)
			mOrder.clearOrderPosition(o.getProduct().getInnerId());
		else
			mOrder.setOrderPositionAndLog(o, this);
		mOrder.save(this);
		saveOrder();

		myManager.update();
	}

	/**
	 * Each call replaces the previous result, so the caller always receives the latest order.
	 */
	private void saveOrder() {
		Intent mIntent = new Intent();
		mIntent.putExtra("com.galberio.venddroid.order", mOrder.toBudnle());
		setResult(RESULT_OK, mIntent);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("com.galberio.venddroid.dates", startDate.getTime());
		outState.putLong("com.galberio.venddroid.datee", endDate.getTime());
		outState.putBundle("com.galberio.venddroid.order", mOrder.toBudnle());
	}

	@Override
	public void onChangeQuery(Cursor c) {
		// A new adapter is built for each cursor the manager delivers.
		CursorAdapter myAdapter = new CursorAdapter(this, c) {
			private final int okcolor = getResources().getColor(R.color.okColor);
			private final int notokcolor = getResources().getColor(
					R.color.notOkColor);
			private final int neutralcolor = getResources().getColor(R.color.neutralColor);
			
			HashMap<Long, Long> orderedMap = new HashMap<Long, Long>();

			{
				// Runs once per adapter: it loads product id to ordered quantity from the
				// "ordered" path of PRODUCTS into orderedMap. Products missing from the map count
				// as 0 ordered.
				Cursor mCur = getContentResolver().query(
						Uri.withAppendedPath(SellDroidContentProvider.PRODUCTS.CONTENT_URI,
								"ordered"), null, null, null, null);
				mCur.moveToFirst();
				while (!mCur.isAfterLast()) {
					orderedMap.put(
							mCur.getLong(mCur
									.getColumnIndex("id_product")),
							mCur.getLong(mCur.getColumnIndex("ordered")));
					mCur.moveToNext();
				}
				mCur.close();
			}

			@Override
			public View newView(Context context, Cursor cursor, ViewGroup parent) {
				View mView = LayoutInflater.from(context).inflate(
						R.layout.articleslist_row, parent, false);
				ViewHelper.setFontSize(new int[] { R.id.textViewName,
								R.id.textViewQuantity,
								R.id.textViewOrderedQuantity,
								R.id.textViewPrice, R.id.textViewPriceTotal,
								R.id.textViewMark }, "small_font2", mView, ProductListHistoryActivity.this);
				bindView(mView, context, cursor);
				return mView;
			}

			@Override
			public void bindView(View view, Context context, Cursor cursor) {
				// The price column is looked up by colName, so it follows the column put in the
				// projection in onCreate.
				int idCol = cursor.getColumnIndex("_id");
				int nameCol = cursor.getColumnIndex("name");
				int quantityCol = cursor.getColumnIndex("state");
				int priceCol = cursor.getColumnIndex(colName);

				Long id = cursor.getLong(idCol);
				String name = cursor.getString(nameCol);
				long quantity = cursor.getLong(quantityCol);
				long price = cursor.getLong(priceCol);
				BigDecimal ammount;
				// The order's quantity for this product, or zero if the order has no position for
				// it.
				if (mOrder.getOrderPosition(id) == null)
					ammount = BigDecimal.ZERO;
				else
					ammount = mOrder.getOrderPosition(id).getQuantity();

				Long ord =orderedMap.get(id);
				long ordered = (ord==null?0L:ord);

				TextView textViewName = (TextView) view
						.findViewById(R.id.textViewName);
				TextView textViewQuantity = (TextView) view
						.findViewById(R.id.textViewQuantity);
				TextView textViewPrice = (TextView) view
						.findViewById(R.id.textViewPrice);
				TextView textViewOrderedQuantity = (TextView) view
						.findViewById(R.id.textViewOrderedQuantity);
				// Rows in the order are red (notOk) when ordered exceeds state and green (ok)
				// otherwise. Rows not in the order use the neutral colour.
				if (ammount.compareTo(BigDecimal.ZERO) > 0) {
					if (ordered > quantity) {
						textViewOrderedQuantity.setTextColor(notokcolor);
						textViewQuantity.setTextColor(notokcolor);
						textViewPrice.setTextColor(notokcolor);
						textViewName.setTextColor(notokcolor);
					} else {
						textViewOrderedQuantity.setTextColor(okcolor);
						textViewQuantity.setTextColor(okcolor);
						textViewPrice.setTextColor(okcolor);
						textViewName.setTextColor(okcolor);
					}
				} else {
					textViewOrderedQuantity.setTextColor(neutralcolor);
					textViewQuantity.setTextColor(neutralcolor);
					textViewPrice.setTextColor(neutralcolor);					
					textViewName.setTextColor(neutralcolor);					
				}

				textViewName.setText(name);
				// The amount is scaled by 1000 before being combined with the cursor values.
				// Example: state 10000, ordered 3000 and amount 2.5 give 10000 - 3000 + 2500 =
				// 9500.
				textViewQuantity.setText(Formatter.format3(quantity - ordered
						+ ammount.movePointRight(3).longValue()));
				textViewPrice.setText(Formatter.format2(price));
				textViewOrderedQuantity.setText(Formatter.format3(ammount
						.movePointRight(3).longValue()));

			}
		};
		setListAdapter(myAdapter);
	}

	/**
	 * Each pair is the ascending and descending strategy for one header column, in the same order
	 * as the layout ids given to TopPanel: name, then price.
	 */
	private ArrayList<Pair<SortingStrategy<SellDroidContentProvider.PRODUCTS.Columns>, SortingStrategy<SellDroidContentProvider.PRODUCTS.Columns>>> getTopPanelStrategies() {
		ArrayList<Pair<SortingStrategy<SellDroidContentProvider.PRODUCTS.Columns>, SortingStrategy<SellDroidContentProvider.PRODUCTS.Columns>>> ret = new ArrayList<Pair<SortingStrategy<SellDroidContentProvider.PRODUCTS.Columns>, SortingStrategy<SellDroidContentProvider.PRODUCTS.Columns>>>(
				3);

		ret.add(new Pair<SortingStrategy<SellDroidContentProvider.PRODUCTS.Columns>, SortingStrategy<SellDroidContentProvider.PRODUCTS.Columns>>(
				SellDroidContentProvider.PRODUCTS.Columns.Strategies.NameAsc,
				SellDroidContentProvider.PRODUCTS.Columns.Strategies.NameDesc));
		ret.add(new Pair<SortingStrategy<SellDroidContentProvider.PRODUCTS.Columns>, SortingStrategy<SellDroidContentProvider.PRODUCTS.Columns>>(
				SellDroidContentProvider.PRODUCTS.Columns.Strategies.Price1Asc,
				SellDroidContentProvider.PRODUCTS.Columns.Strategies.Price1Desc));
		return ret;
	}

	@Override
	protected void onStart() {
		super.onStart();
		Logger.info("w30", this);
	}

	/**
	 * Rebuilds the date labels and the range subquery, then re-runs the product query; the date
	 * listeners call it after every change.
	 */
	private void updateComponents() {

		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
		textViewDateS.setText("od " + sdf.format(startDate));
		textViewDateE.setText("do " + sdf.format(endDate));

		// restrict to products from this customer's sent orders within the date range
		myManager
				.setOther(
						9283,
						"id in (SELECT product_id FROM orders_positions"
								+ " WHERE order_id IN (SELECT _id FROM orders_headers"
								+ " WHERE order_date <= " + endDate.getTime()
								/ 1000 + " AND order_date >= "
								+ startDate.getTime() / 1000 
								+ " AND sent!=0 AND customer_id = '"
								+ mOrder.getCustomer().getId() + "'))");
		// order_date is compared in seconds: getTime()/1000 turns 1,700,000,000,999 ms into
		// 1,700,000,000. Both ends are inclusive, and the end's 23:59:59 time takes in the whole
		// last day.
		myManager.update();	
	}
	
	/**
	 * Runs before every display. The dialog is built only once by onCreateDialog, so this step is
	 * what makes the picker open at the current bound after later changes.
	 */
	@Override
	 protected void onPrepareDialog(int id, Dialog dialog) {
         switch (id) {
         case REQUEST_CODE_EDIT_DATES:
                 DatePickerDialog dpds = (DatePickerDialog) dialog;
                 dpds.updateDate(startDate.getYear() + 1900, startDate.getMonth() , startDate.getDate());
                 break;
         case REQUEST_CODE_EDIT_DATEE:
        	 DatePickerDialog dpde = (DatePickerDialog) dialog;
             dpde.updateDate(endDate.getYear() + 1900, endDate.getMonth() , endDate.getDate());
             break;
         default:
                 super.onPrepareDialog(id, dialog);
                 break;
         }
	 }
	 
	/**
	 * Called once per id. Date's month is 0-based, as DatePickerDialog expects, while the year
	 * needs 1900 added back.
	 */
	@Override
     protected Dialog onCreateDialog(int id)
	 {
         switch (id) {
         case REQUEST_CODE_EDIT_DATES:
                 return new DatePickerDialog(this, mStartDateSetListener, startDate.getYear() + 1900,
                 		startDate.getMonth() , startDate.getDate());
         case REQUEST_CODE_EDIT_DATEE:
        	 	return new DatePickerDialog(this, mEndDateSetListener, startDate.getYear() + 1900,
                 		startDate.getMonth() , startDate.getDate());
         default:
                 return super.onCreateDialog(id);
         }
	 }
}
