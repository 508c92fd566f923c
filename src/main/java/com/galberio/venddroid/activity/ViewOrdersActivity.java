/*
 * Lists order headers from the provider's orders summary. The list covers the last N days and can
 * be narrowed to one customer or to unsent orders. A tap opens an order for editing or as a
 * read-only view. A long press stores the row id in selected_id, and the context menu and every
 * print, generate and clear action read that id, so showInfoLong must run before any of them.
 * Document generation writes PDF, text, fiscal and HTML files named by order id under external
 * storage. Printing either hands the PDF to a viewer app or streams the text or fiscal file over
 * Bluetooth. Most actions first try to load an Order and fall back to an OrderView if that throws.
 */
package com.galberio.venddroid.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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
import android.widget.EditText;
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
import com.galberio.venddroid.contentprovider.SellDroidContentProvider;
import com.galberio.venddroid.contentprovider.SellDroidContentProvider.ORDERSHEADERS;
import com.galberio.venddroid.contentprovider.SellDroidContentProvider.ORDERSHEADERS.Columns;
import com.galberio.venddroid.contentprovider.sqlhelper.SellDroidSQLiteOpenHelper;
import com.galberio.venddroid.core.Constants;
import com.galberio.venddroid.core.Logger;
import com.galberio.venddroid.core.QueryManager;
import com.galberio.venddroid.core.SortingStrategy;
import com.galberio.venddroid.core.managers.PermissionManager;
import com.galberio.venddroid.core.managers.PreferencesManager;
import com.galberio.venddroid.helpers.Formatter;
import com.galberio.venddroid.helpers.PrinterHelper;
import com.galberio.venddroid.helpers.StringHelper;
import com.galberio.venddroid.helpers.ViewHelper;
import com.galberio.venddroid.model.Customer;
import com.galberio.venddroid.model.Document;
import com.galberio.venddroid.model.Order;
import com.galberio.venddroid.model.OrderView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;
import java.util.UUID;

/**
 * A list activity over order headers that adds per-order file generation, Bluetooth printing and
 * fiscal output on top of the sorting and filtering components of SellDroidDictActivity.
 */
public class ViewOrdersActivity extends SellDroidDictActivity<ORDERSHEADERS.Columns> {

	/**
	 * Request codes that onActivityResult uses to tell the day-count editor apart from the
	 * copy-positions view; any other code goes to the superclass.
	 */
	private final static int REQUEST_CODE_EDIT_DAYS = 1;
	private final static int REQUEST_CODE_COPY_POSITIONS = 2;

	public final static int CONSTANT_CURRENT = 2;
	public final static int CONSTANT_ALL = 1;

	private Context _context;
	/**
	 * Key under which updateLastDays registers the date clause with myManager.setOther; every call
	 * uses this same key.
	 */
	private static final int QUERY_MANAGER_OTHER_DAYS = 129;
	/**
	 * Window of days shown; starts at 8 and is restored from saved state or from
	 * EditNumberActivity.
	 */
	private int lastDays = 8;
	/**
	 * False when the activity is opened for a single customer, which forces showInfo to open
	 * orders read-only.
	 */
	private boolean allowEdit;

	private TextView textViewDays;
	/**
	 * Print model preference followed by ten spaces, so the charAt(0) and charAt(1) checks stay in
	 * range even for a short stored value.
	 */
	private String PrintNo;
	/**
	 * Path of the text file that print() reads; printDocumentB sets it before each call.
	 */
	private String plikTXT;
	/**
	 * Bluetooth connection state that findBT, openBT, sendData and closeBT share for the fiscal
	 * channel; it lives across calls, so a later fiskal call can see a device or socket left by an
	 * earlier one.
	 */
	BluetoothAdapter mBluetoothAdapter;
	BluetoothSocket mmSocket;
	BluetoothDevice mmDevice;
	OutputStream mmOutputStream;
	InputStream mmInputStream;
	Thread workerThread;
	/**
	 * readBuffer collects response bytes until a byte 3 arrives, and readBufferPosition is the
	 * next free index in it.
	 */
	byte[] readBuffer;
	int readBufferPosition;
	int counter;
	/**
	 * Row id of the last long-pressed order, set by showInfoLong; it stays -1 until the first long
	 * press.
	 */
	private long selected_id = -1;
	/**
	 * Bluetooth address that print() connects to; it comes from the print-address or
	 * fiscal-address preference, depending on which path set it.
	 */
	private String ipText;
	/**
	 * Code-page preference followed by one space, so charAt(0) never fails; its first letter picks
	 * the character conversion for each line.
	 */
	private String PrintCP;
	private BluetoothAdapter btAdapter;
	private String plikFIS;
	/**
	 * fiskal_odp holds the last complete response frame from sendData, and fiskal_wyn holds its
	 * tab-separated fields with the first character dropped.
	 */
	public String fiskal_pyt;
	public String fiskal_odp;
	public String[] fiskal_wyn;

	public ViewOrdersActivity() {
		// Stored so the iPrint constructor inside print() gets the activity as its context.
		_context = this;
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The base class receives a query manager over the orders/summary URI, with descending id
		// as the starting sort.
		super.onCreate(
				savedInstanceState,
				new QueryManager<SellDroidContentProvider.ORDERSHEADERS.Columns>(
						Uri.withAppendedPath(
								SellDroidContentProvider.CONTENT_URI,
								"orders/summary"),
						SellDroidContentProvider.ORDERSHEADERS.Columns.Strategies.IDDesc,
						this)
				);

		// The layout ids, the sort pairs from getStrategiesArrayList and the arrow image ids are
		// matched by position, so all three must keep the order doc type, number, customer, price.
		setTopPanel(new TopPanel(R.layout.orderlist_top_panel,
				new int[] { R.id.relativeLayoutDocType,
						R.id.relativeLayoutDocNum,
						R.id.relativeLayoutCustomerName,
						R.id.relativeLayoutPrice },
				getStrategiesArrayList(),
				new int[] { R.id.imageViewDocType, R.id.imageViewDocNum,
						R.id.imageViewCustomerName, R.id.imageViewPrice }));

		setBottomPanel(R.layout.orderslist_bottom_panel);

		ViewHelper.setFontSize(
				new int[] { R.id.textViewDocTypeH, R.id.textViewDocNumH,
						R.id.textViewCustomerNameH, R.id.textViewPriceH,
						R.id.textViewMarkH }, "big_font1", this);
		ViewHelper.setFontSize(new int[] { R.id.editTextNameLike,
				R.id.textViewDays }, "big_font1", this);
		// Read once here so that printDocumentB can check the model letters before print()
		// refreshes the value.
		PrintNo = PreferencesManager.INSTANCE.getPrintModel(this) + "          ";
		Intent startIntent = getIntent();
		// Customer mode restricts the query to that customer's id, locks the name filter and puts
		// the customer's short name in the title. Orders opened from here are never editable.
		if (startIntent.hasExtra("com.galberio.venddroid.customer_id")) {
			allowEdit = false;
			myManager
					.setWhereValue(
							SellDroidContentProvider.ORDERSHEADERS.Columns.CUSTOMERSID,
							startIntent
									.getStringExtra("com.galberio.venddroid.customer_id"));
			EditText etm = (EditText) findViewById(R.id.editTextNameLike);
			etm.setEnabled(false);
			etm.setFocusable(false);
			Customer mCustomer = new Customer(
					startIntent.getStringExtra("com.galberio.venddroid.customer_id"),
					this);
			setTitle("lista dokumentów " + mCustomer.getShortName());
		} else {
			allowEdit = true;
			// Without a customer, the name field becomes a LIKE filter on the escaped name column,
			// and its state is saved under the given key.
			registerComponent(new LikeTextEditor(
					"com.galberio.venddroid.order_name",
					SellDroidContentProvider.ORDERSHEADERS.Columns.NAMEESCAPED,
					R.id.editTextNameLike));
		}
		ViewHelper.setBorderColor(new int[] { R.id.border1 }, this);
		final TextView textViewMark = (TextView) findViewById(R.id.textViewMarkH);
		// Toggling the mark header adds the clause sent = 0, which shows only unsent orders. The
		// extra action recolours the header to show whether the filter is on.
		registerComponent(new IdRestrictor("com.galberio.venddroid.only_not_sent",
				R.id.textViewMarkH, new QueryManager.IdsRestrictor() {

					@Override
					public String getString() {
						return "sent = 0";
					}
				}, new ExtraAction() {

					@Override
					public void action(boolean selected) {
						if (selected)
							textViewMark.setTextColor(getResources().getColor(
									R.color.activeTxColor));
						else
							textViewMark.setTextColor(getResources().getColor(
									R.color.componentTxColor));
					}
				}));
		loadComponentsState(savedInstanceState);
		// The saved day count wins over the default of 8; loadComponentsState above has already
		// restored the filter components.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey("com.galberio.venddroid.last_days"))
			lastDays = savedInstanceState.getInt("com.galberio.venddroid.last_days");
		else
			lastDays = 8;
		textViewDays = (TextView) findViewById(R.id.textViewDays);
		// Tapping the days label opens the number editor in mode 1 with the current value; the
		// answer comes back under REQUEST_CODE_EDIT_DAYS.
		textViewDays.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mintent = new Intent(ViewOrdersActivity.this,
						EditNumberActivity.class);
				mintent.putExtra("com.galberio.venddroid.mode", 1);
				mintent.putExtra("com.galberio.venddroid.value", lastDays);
				startActivityForResult(mintent, REQUEST_CODE_EDIT_DAYS);
			}
		});

		// The date clause must be registered before myManager.update runs the first query, or the
		// list would not be limited by date.
		updateLastDays();
		ViewHelper.setBorderColor(new int[] { R.id.border1, R.id.border2 },
				this);
		myManager.update();
	}

	@Override
	public void onChangeQuery(final Cursor cursor) {

		// A new adapter is built for every cursor the query manager delivers; the columns are read
		// by name from the summary query.
		CursorAdapter mAdapter = new CursorAdapter(this, cursor) {

			@Override
			public View newView(Context context, Cursor cursor, ViewGroup parent) {
				View mView = LayoutInflater.from(context).inflate(
						R.layout.orderslist_row, parent, false);
				ViewHelper.setFontSize(
						new int[] { R.id.textViewDocType, R.id.textViewDocNum,
								R.id.textViewKPNum, R.id.textViewCustomerName,
								R.id.textViewPrice, R.id.textViewMark,
								R.id.textViewDate }, "small_font2",
						mView, ViewOrdersActivity.this);

				// The new row is filled at once from the cursor's current position.
				bindView(mView, context, cursor);
				return mView;
			}

			@Override
			public void bindView(View view, Context context, Cursor cursor) {
				TextView tvType = (TextView) view
						.findViewById(R.id.textViewDocType);
				TextView tvNum = (TextView) view
						.findViewById(R.id.textViewDocNum);
				TextView tvName = (TextView) view
						.findViewById(R.id.textViewCustomerName);
				TextView tvPrice = (TextView) view
						.findViewById(R.id.textViewPrice);
				TextView tvMark = (TextView) view
						.findViewById(R.id.textViewMark);
				TextView tvd = (TextView) view.findViewById(R.id.textViewDate);
				tvType.setText(cursor.getString(cursor
						.getColumnIndex("doc_type")));
				tvNum.setText(cursor.getString(cursor.getColumnIndex("_id")));
				tvName.setText(cursor.getString(cursor
						.getColumnIndex("short_name")));
				// The price column is a long that Formatter.format2 turns into display text.
				tvPrice.setText(Formatter.format2(cursor.getLong(cursor
						.getColumnIndex("price"))));
				// order_date holds seconds since the epoch, so it is multiplied by 1000 for Date;
				// for example 1,700,000,000 becomes 1,700,000,000,000 ms and is shown in the
				// device locale.
				tvd.setText(new Date(cursor.getLong(cursor
						.getColumnIndex("order_date")) * 1000)
						.toLocaleString());
				// Sent flag: 0 shows "o", 2 shows "?", and every other value, including 1, shows
				// "x".
				switch (cursor.getInt(cursor.getColumnIndex("sent"))) {
				case 0:
					tvMark.setText("o");
					break;
				case 2:
					tvMark.setText("?");
					break;
				default:
					tvMark.setText("x");
				}
			}
		};

		setListAdapter(mAdapter);
	}

	/**
	 * Intentionally empty: picking a row in result mode returns nothing from this screen.
	 */
	@Override
	protected void returnResult(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	protected void showInfo(AdapterView<?> parent, View view, int position,
			long id) {
		// Clears the shared customer, promo and vending selections before an order screen opens.
		Constants.getInstance().setCustomer(0);
		Constants.getInstance().setPromo(0);
		Constants.getInstance().setVending(0);
		// Reloads the full header row by id; the code assumes the row exists, since moveToFirst is
		// not checked.
		Cursor cur = getContentResolver().query(
				ORDERSHEADERS.CONTENT_URI,
				null,
				"_id=?",
				new String[] { Long.toString(id) }, null);
		cur.moveToFirst();
		boolean canBeEdited;
		// Only unsent orders start as editable.
		if(cur.getLong(cur.getColumnIndex("sent"))==0)
		{
			canBeEdited = true;
		}
		else
		{canBeEdited = false;}
		// Without the canPOPR_DR_DOK permission, an order that has been printed at least once is
		// locked. For example, sent 0 and print_count 1 without the permission gives false.
		if(PermissionManager.INSTANCE.canPOPR_DR_DOK(this))
		{
			canBeEdited = true & canBeEdited;
		}
		else
		{
			if(cur.getLong(cur.getColumnIndex("print_count"))<1)
			{
				canBeEdited = true & canBeEdited;
			}
			else
			{
				canBeEdited = true & false;
			}
		}
		// Without canPOPR_DOK, an order whose documents were ever generated (docs_gen_count of 1
		// or more) is locked in the same way.
		if(PermissionManager.INSTANCE.canPOPR_DOK(this))
		{
			canBeEdited = true & canBeEdited;
		}
		else
		{
			if(cur.getLong(cur.getColumnIndex("docs_gen_count"))<1)
			{
				canBeEdited = true & canBeEdited;
			}
			else
			{canBeEdited = false & canBeEdited;}
		}
		// When editing is allowed, the cached PDF is deleted so that a stale document cannot be
		// printed after changes, and the order is opened in EditOrderActivity.
		if (allowEdit&&canBeEdited) {
			Order mOrder = new Order(cur, this);
			File plikPdf = new File(Environment
				      .getExternalStorageDirectory() + getString(R.string.myfiles) + "pdf/"+String.valueOf(mOrder.getId())+".pdf");
				    if(plikPdf.exists()){
				    	plikPdf.delete();
				    }
			Intent mIntent = new Intent(this, EditOrderActivity.class);
			mIntent.putExtra("com.galberio.venddroid.order",
					mOrder.toBudnle());
			startActivity(mIntent);
			overridePendingTransition(0, 0);
		} else {
			// Read-only path. The copy_positions flag from this activity's intent is passed on,
			// and when it is set the sent-order view is started for a result so the chosen
			// positions can come back through onActivityResult.
			OrderView mOrder = new OrderView(cur, this);
			Intent mIntent = new Intent(this, ViewSentOrderActivity.class);
			mIntent.putExtra("com.galberio.venddroid.order",
					mOrder.toBundle());
			boolean copyPositions = getIntent().getBooleanExtra(
					"com.galberio.venddroid.copy_positions", false);
			mIntent.putExtra("com.galberio.venddroid.copy_positions",
					copyPositions);
			if (copyPositions) {
				mIntent.putExtra("com.galberio.venddroid.dont_allow",
						getIntent().getLongExtra(
								"com.galberio.venddroid.dont_allow", -1L));
				startActivityForResult(mIntent, REQUEST_CODE_COPY_POSITIONS);
			} else
				startActivity(mIntent);
			overridePendingTransition(0, 0);
		}
		// Closed only after the Order or OrderView has been built from it.
		cur.close();

	}

	/**
	 * Builds the sort pairs, each holding the ascending then the descending strategy, in header
	 * column order: doc type, number, customer name, price.
	 */
	private ArrayList<Pair<SortingStrategy<ORDERSHEADERS.Columns>, SortingStrategy<ORDERSHEADERS.Columns>>> getStrategiesArrayList() {
		ArrayList<Pair<SortingStrategy<ORDERSHEADERS.Columns>, SortingStrategy<ORDERSHEADERS.Columns>>> ret = new ArrayList<Pair<SortingStrategy<ORDERSHEADERS.Columns>, SortingStrategy<ORDERSHEADERS.Columns>>>(
				4);
		ret.add(new Pair<SortingStrategy<ORDERSHEADERS.Columns>, SortingStrategy<ORDERSHEADERS.Columns>>(
				Columns.Strategies.DocTypeAsc, Columns.Strategies.DocTypeDesc));
		ret.add(new Pair<SortingStrategy<ORDERSHEADERS.Columns>, SortingStrategy<ORDERSHEADERS.Columns>>(
				Columns.Strategies.IDAsc, Columns.Strategies.IDDesc));
		ret.add(new Pair<SortingStrategy<ORDERSHEADERS.Columns>, SortingStrategy<ORDERSHEADERS.Columns>>(
				Columns.Strategies.ShortNameAsc,
				Columns.Strategies.ShortNameDesc));
		ret.add(new Pair<SortingStrategy<ORDERSHEADERS.Columns>, SortingStrategy<ORDERSHEADERS.Columns>>(
				Columns.Strategies.PriceAsc, Columns.Strategies.PriceDesc));

		return ret;
	}

	@Override
	protected void onStart() {
		Logger.info("w21", this);
		super.onStart();
	}

	/**
	 * Shows the window and registers the clause order_date > cutoff, where cutoff is local
	 * midnight today minus lastDays days in seconds. With lastDays 8 the cutoff is midnight minus
	 * 691,200 seconds, so today and the 8 days before it are listed.
	 */
	private void updateLastDays() {
		textViewDays.setText(String.format("z ostatnich %d dni", lastDays));
		// count the days from the start of today
		Date mDate = new Date();
		// Clearing minutes, seconds and hours makes the window start at a day boundary;
		// milliseconds vanish in the division by 1000.
		mDate.setMinutes(0);
		mDate.setSeconds(0);
		mDate.setHours(0);
		// lastDays * 24 * 60 * 60 is computed as an int before it is subtracted, so the value
		// stays exact only while lastDays is at most 24,855.
		myManager.setOther(
				QUERY_MANAGER_OTHER_DAYS,
				String.format("order_date > %d", (mDate.getTime() / 1000 - lastDays
						* 24 * 60 * 60)));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_EDIT_DAYS:
			if (resultCode == Activity.RESULT_OK) {
				// Without the extra, 8 is used; the clause is rebuilt and the list requeried.
				lastDays = data.getIntExtra("com.galberio.venddroid.value", 8);
				updateLastDays();
				myManager.update();
			}
			break;
		case REQUEST_CODE_COPY_POSITIONS:
			if (resultCode == Activity.RESULT_OK) {
				// A successful copy from the sent-order view is passed straight to this activity's
				// caller, and the list closes without animation.
				setResult(Activity.RESULT_OK, data);
				finish();
				overridePendingTransition(0, 0);
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the day window across recreation; onCreate reads it back.
		outState.putInt("com.galberio.venddroid.last_days", lastDays);
	}

	@Override
	protected void showInfoLong(AdapterView<?> parent, View view, int position,
			long id) 
		{
		// Only records the id; onCreateContextMenu and the actions chosen from it read
		// selected_id.
		selected_id = id;
		}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Item ids 0 to 4 match their group ids and are handled in onContextItemSelected. czy
		// enables "Generuj dokumenty" and "Wyzeruj zamówienie", and czyPA picks receipt over plain
		// print.
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle("Wybierz");
		try{
		// Any exception while loading or checking an Order sends the work to the OrderView branch,
		// which builds the same menu with slightly different rules.
		Order order = new Order(selected_id, this);
		File plikPdf = new File(Environment
			      .getExternalStorageDirectory() + getString(R.string.myfiles) + "pdf/"+String.valueOf(order.getId())+".pdf");
		boolean czy =false;
		boolean czyPA =false;
		boolean contains = order.getDocumentType().contains("UZ"); 
		// Document types are matched with contains on the type string, and the first matching
		// branch wins. For UZ, generation needs no canPOPR_DOK and a generation count of 0.
		if (PermissionManager.INSTANCE.canFK(this)
				& contains) {
			czy = !PermissionManager.INSTANCE.canPOPR_DOK(this)
					& (order.getDocsGenCount() == 0);
		} else 
		if (order.getDocumentType().contains("WZ") & PermissionManager.INSTANCE.canWZ(this)) {
			// By operator precedence this reads as (no canPOPR_DOK and count 0) or canPOPR_DOK, so
			// the result is true when the user holds the permission or nothing was generated yet.
			czy = !PermissionManager.INSTANCE.canPOPR_DOK(this)
					& (order.getDocsGenCount() == 0)||PermissionManager.INSTANCE.canPOPR_DOK(this);
		}
		else 
		if (order.getDocumentType().contains("SZ") & PermissionManager.INSTANCE.canDD(this)) {
			czy = !PermissionManager.INSTANCE.canPOPR_DOK(this)
					& (order.getDocsGenCount() == 0)||PermissionManager.INSTANCE.canPOPR_DOK(this);	
		}
		else 

		if (order.getDocumentType().contains("IN") & PermissionManager.INSTANCE.canPA(this)) {
			// For IN with canPA, the receipt item is offered only while the order has never been
			// printed.
			czy = !PermissionManager.INSTANCE.canPOPR_DOK(this)
					& (order.getDocsGenCount() == 0);
			if(order.getPrintCount()==0)
			{
				czyPA = true;
			}
		}
		
		// canPOPR_DOK overrides every branch above and always allows generation and clearing.
		if(PermissionManager.INSTANCE.canPOPR_DOK(this))
		{
			czy=true;
		}
		// Both print items depend on the generated PDF. A receipt needs czyPA, and plain print is
		// offered only when czyPA is false, so at most one of the two is enabled.
		if(!plikPdf.exists()){
			menu.add(0, 0, 0, "Drukuj paragon").setEnabled(false);
		}
		else
		{
			menu.add(0, 0, 0, "Drukuj paragon").setEnabled(czyPA);
		}
		if(!plikPdf.exists()){
			menu.add(1, 1, 0, "Drukuj").setEnabled(false);
		}
		else
		{
			menu.add(1, 1, 0, "Drukuj").setEnabled(!czyPA);
		}
		menu.add(2, 2, 0, "Generuj dokumenty").setEnabled(czy);
		// Enabled only with an existing PDF and the mail permission; choosing it mails that PDF.
		if(plikPdf.exists() & PermissionManager.INSTANCE.canMail(this)){
		menu.add(3, 3, 0, "Wyślij");
		}else{
			menu.add(3, 3, 0, "Wyślij").setEnabled(false);
		}
		// Clearing positions also requires the order itself to report that it can be edited.
		if(!order.canBeEdited()){
			menu.add(4, 4, 0, "Wyzeruj zamówienie").setEnabled(false);	
		}
		else
		{
		menu.add(4, 4, 0, "Wyzeruj zamówienie").setEnabled(czy);		
		}
		}
		
		catch (Exception e) {
			// Fallback with an OrderView. Here WZ and SZ lack the "or canPOPR_DOK" term, although
			// the override below gives the same final czy, and IN sets czyPA without checking the
			// print count.
			OrderView order = new OrderView(selected_id, this);
			File plikPdf = new File(Environment
				      .getExternalStorageDirectory() + getString(R.string.myfiles) + "pdf/"+String.valueOf(order.getId())+".pdf");
			boolean czy =false;
			boolean czyPA =false;
	
			if (order.getDocumentType().contains("UZ")
					& PermissionManager.INSTANCE.canFK(this)) {
				czy = !PermissionManager.INSTANCE.canPOPR_DOK(this)
						& (order.getDocsGenCount() == 0);
			} else 
			if (order.getDocumentType().contains("WZ") & PermissionManager.INSTANCE.canWZ(this)) {
				czy = !PermissionManager.INSTANCE.canPOPR_DOK(this)
						& (order.getDocsGenCount() == 0);
			}
			else 
			if (order.getDocumentType().contains("SZ") & PermissionManager.INSTANCE.canDD(this)) {
				czy = !PermissionManager.INSTANCE.canPOPR_DOK(this)
						& (order.getDocsGenCount() == 0);	
			}
			else 
			
	
			if (order.getDocumentType().contains("IN") & PermissionManager.INSTANCE.canPA(this)) {
				czy = !PermissionManager.INSTANCE.canPOPR_DOK(this)
						& (order.getDocsGenCount() == 0);
				czyPA =true;
			}
			
			if(PermissionManager.INSTANCE.canPOPR_DOK(this))
			{
				czy=true;
			}
			if(!plikPdf.exists()){
				menu.add(0, 0, 0, "Drukuj paragon").setEnabled(false);
			}
			else
			{
				menu.add(0, 0, 0, "Drukuj paragon").setEnabled(czyPA);
			}
			if(!plikPdf.exists()){
				menu.add(1, 1, 0, "Drukuj").setEnabled(false);
			}
			else
			{
				menu.add(1, 1, 0, "Drukuj").setEnabled(!czyPA);
			}
			menu.add(2, 2, 0, "Generuj dokumenty").setEnabled(czy);
			if(plikPdf.exists() & PermissionManager.INSTANCE.canMail(this)){
			menu.add(3, 3, 0, "Wyślij");
			}else{
				menu.add(3, 3, 0, "Wyślij").setEnabled(false);
			}
			if(!order.canBeEdited()){
				menu.add(4, 4, 0, "Wyzeruj zamówienie").setEnabled(false);	
			}
			else
			{
			menu.add(4, 4, 0, "Wyzeruj zamówienie").setEnabled(czy);		
			}
		}

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			// The print count is raised before printing, so it grows even when the Bluetooth path
			// later fails or the fiscal type is not 'B'. The fiscal-type preference must not be
			// empty, because charAt(0) is read.
			incPrint();
			if (PreferencesManager.INSTANCE.getFiskalType(this).charAt(0)=='B')
			{
				PrinterHelper.printInBackground(this, new Runnable() {
					public void run() {
						fiskalDocumentB();
					}
				});
			}
			return true;
		case 1:
			incPrint();
			
			// The first letter of the print type picks the route: P opens the PDF through the
			// configured viewer package, B streams the text file over Bluetooth, W opens the PDF
			// with a fixed package.
			if (PreferencesManager.INSTANCE.getPrintType(this).charAt(0)=='P')
			{
				printDocumentP();
			}
			if (PreferencesManager.INSTANCE.getPrintType(this).charAt(0)=='B')
			{
				PrinterHelper.printInBackground(this, new Runnable() {
					public void run() {
						printDocumentB();
					}
				});
			}
			if (PreferencesManager.INSTANCE.getPrintType(this).charAt(0)=='W')
			{
				printDocumentW();
			}
			return true;
		case 2:
			// Users without canPOPR_DOK may generate only once (the menu disables the item once
			// the count is above 0), so they must confirm first. Users with the permission
			// generate at once.
			if (!PermissionManager.INSTANCE.canPOPR_DOK(this)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Masz uprawnienia tylko do jednorazowego generowania dokumentów. Tej operacji nie można powtórzyć. Jesteś pewien?")
						.setCancelable(false)
						.setPositiveButton("Tak",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
										generateFiles();
									}
								})
						.setNegativeButton("Nie",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
				return true;
			}
			generateFiles();
			return true;
		case 3:
			sendDocument();
			return true;
		case 4:
			// Confirmation before deleteOrderPosition, which removes every position of the
			// selected order.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Chcesz usunąc pozycje zamówienia ??? Tej operacji nie można cofnąć. Jesteś pewien?")
					.setCancelable(false)
					.setPositiveButton("Tak",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
									deleteOrderPosition();
								}
							})
					.setNegativeButton("Nie",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
			return true;
		default:
			return false;
		}
	}


	/**
	 * Runs generation on a worker thread behind a progress dialog that cannot be cancelled; the
	 * dialog is dismissed after either path finishes, also when the fallback path throws.
	 */
	private void generateFiles() //Tworzenie pdfów
	{
		final ProgressDialog dialog = ProgressDialog.show(ViewOrdersActivity.this,
		    "", "Generowanie plików. Proszę czekać", true, false);
		Thread thread = new Thread() {

			@Override
			public void run() {

			// Set once the Order path has raised the generation count, so that the fallback
			// does not raise it a second time.
			boolean counted = false;
			try {
				try {
				    // The generation count rises before any file is written, so a failure later
				    // still uses up the one allowed generation; an invoice id is assigned only
				    // when the order has none (-1).
				    Order order = new Order(selected_id, ViewOrdersActivity.this);
				    order.incDocsGenCount(ViewOrdersActivity.this);
				    counted = true;
				    if(order.getInvoiceId()==-1)				    	
				    {
				    	order.setNewInvoiceId(ViewOrdersActivity.this);
				    }
				    File plikPdf = new File(Environment
				      .getExternalStorageDirectory() + getString(R.string.myfiles) + "pdf/"+String.valueOf(order.getId())+".pdf");
				    File plikTxt = new File(Environment
				    	      .getExternalStorageDirectory() + getString(R.string.myfiles) + "txt/"+String.valueOf(order.getId())+".txt");
				    File plikFis = new File(Environment
				    	      .getExternalStorageDirectory() + getString(R.string.myfiles) + "fis/"+String.valueOf(order.getId())+".fis");
				    File plikHtml = new File(Environment
				    	      .getExternalStorageDirectory() + getString(R.string.myfiles) + "html/"+String.valueOf(order.getId())+".html");
				    // Old outputs for this id are removed so that each of the four files reflects
				    // the current order.
				    if(plikPdf.exists()){
				    	plikPdf.delete();
				    }
				    if(plikTxt.exists()){
				    	plikTxt.delete();
				    }
				    if(plikFis.exists()){
				    	plikFis.delete();
				    }
				    if(plikHtml.exists()){
				    	plikHtml.delete();
				    }
				    // The PDF comes first; the txt, fis and HTML files follow in their own try
				    // block, so an IOException there leaves the PDF in place.
				    PrinterHelper.printToPdf(ViewOrdersActivity.this, order, plikPdf);
				    try{
				    	FileWriter fw = new FileWriter(plikTxt);
				    	String PrintModel = PreferencesManager.INSTANCE.getPrintModel(ViewOrdersActivity.this)+"          ";
				    	// A model starting with 'T' uses the FT text layout, and any other model
				    	// uses FI. The same choice is repeated for the HTML body.
				    	if(PrintModel.charAt(0)=='T')
				    	{
				    		fw.write(PrinterHelper.printToFileFT(ViewOrdersActivity.this,order,"\n","","", " "));
				    	}else
				    	{
				    		fw.write(PrinterHelper.printToFileFI(ViewOrdersActivity.this,order,"\n","","", " "));
				    	}
			    		fw.close();
			    		// The fis file is the input that fiskal() later streams line by line to
			    		// the fiscal device.
			    		fw = new FileWriter(plikFis);
			    		fw.write(PrinterHelper.fiskalToFileP(ViewOrdersActivity.this, order,"\n","","", " "));
			    		fw.close();
			    		// The HTML copy reuses the text layout with br line breaks, bold tags and
			    		// non-breaking spaces in a monospace font.
			    		fw = new FileWriter(plikHtml);
			    		fw.write("<html><head>");
			    		fw.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />");
			    		fw.write("<style>body{font-family:courier;}</style>");
			    		fw.write("</head><body>");
				    	if(PrintModel.charAt(0)=='T')
				    	{
				    		fw.write(PrinterHelper.printToFileFT(ViewOrdersActivity.this,order,"<br/>","<b>","</b>", "&nbsp;"));
				    	}else
				    	{
				    		fw.write(PrinterHelper.printToFileFI(ViewOrdersActivity.this,order,"<br/>","<b>","</b>", "&nbsp;"));
				    	}
			    		fw.write("</body></html>");
			    		fw.close();
			    	}catch (IOException e) {
						e.printStackTrace();						
					}
				   }
				catch (Exception e) {
				// The OrderView fallback always uses the FI layout whatever the model, and writes
				// no fis file, although the stale one is still deleted.
				OrderView order = new OrderView(selected_id, ViewOrdersActivity.this);
				if (!counted)
					order.incDocsGenCount(ViewOrdersActivity.this);
				if(order.getInvoiceId()==-1)				    	
			    {
			    	order.setNewInvoiceId(ViewOrdersActivity.this);
			    }
				File plikPdf = new File(Environment
				      .getExternalStorageDirectory() + getString(R.string.myfiles) + "pdf/"+String.valueOf(order.getId())+".pdf");
				File plikTxt = new File(Environment
			    	      .getExternalStorageDirectory() + getString(R.string.myfiles) + "txt/"+String.valueOf(order.getId())+".txt");
				File plikFis = new File(Environment
			    	      .getExternalStorageDirectory() + getString(R.string.myfiles) + "fis/"+String.valueOf(order.getId())+".fis");
			    File plikHtml = new File(Environment
			    	      .getExternalStorageDirectory() + getString(R.string.myfiles) + "html/"+String.valueOf(order.getId())+".html");
			    if(plikPdf.exists()){
			    	plikPdf.delete();
			    }
			    if(plikTxt.exists()){
			    	plikTxt.delete();
			    }
			    if(plikFis.exists()){
			    	plikFis.delete();
			    }
			    if(plikHtml.exists()){
			    	plikHtml.delete();
			    }
			    PrinterHelper.printToPdf(ViewOrdersActivity.this, order, plikPdf);
			    try{
			    	FileWriter fw = new FileWriter(plikTxt);
			    	String PrintModel = PreferencesManager.INSTANCE.getPrintModel(ViewOrdersActivity.this)+"          ";
			    	if(PrintModel.charAt(0)=='T')
			    	{
			    		fw.write(PrinterHelper.printToFileFI(ViewOrdersActivity.this,order,"\n","","", " "));
			    	}else
			    	{
			    		fw.write(PrinterHelper.printToFileFI(ViewOrdersActivity.this,order,"\n","","", " "));
			    	}
		    		fw.close();
		    		fw = new FileWriter(plikHtml);
		    		fw.write("<html><head>");
		    		fw.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />");
		    		fw.write("<style>body{font-family:courier;}</style>");
		    		fw.write("</head><body>");
			    	if(PrintModel.charAt(0)=='T')
			    	{
			    		fw.write(PrinterHelper.printToFileFI(ViewOrdersActivity.this,order,"<br/>","<b>","</b>", "&nbsp;"));
			    	}else
			    	{
			    		fw.write(PrinterHelper.printToFileFI(ViewOrdersActivity.this,order,"<br/>","<b>","</b>", "&nbsp;"));
			    	}
		    		fw.write("</body></html>");
		    		fw.close();
		    	 }catch (IOException e1) {
						e1.printStackTrace();						
					}
			}
			
			} finally {
			dialog.dismiss();
			}
			}
		}; 
		thread.start();
	}

	/** Shows a print failure to the user from the worker thread. */
	private void showError(final String message)
	{
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(ViewOrdersActivity.this, message, Toast.LENGTH_LONG).show();
			}
		});
	}
	

	private void deleteOrderPosition() {
		// Deletes every position row of the order with raw SQL built from the numeric id; the
		// header row stays in place.
		Order order = new Order(selected_id, this);
		SellDroidSQLiteOpenHelper myHelper = new SellDroidSQLiteOpenHelper(this);
		SQLiteDatabase db = myHelper.getReadableDatabase();
		
		db.execSQL("delete from orders_positions WHERE order_id="+String.valueOf(order.getId()));
		db.close();
		myManager.update();
	}
	
	/**
	 * Opens the order PDF with ACTION_VIEW, limited to one package. The print-name values "AR",
	 * "PrinterShare" and "PS" map to fixed package names, and any other value is used as the
	 * package name itself.
	 */
	private void printDocumentP() //drukowanie pdf
	{
	 try{   
		Order order = new Order(selected_id, ViewOrdersActivity.this);
	    File plikPdf = new File(Environment
	      .getExternalStorageDirectory() + getString(R.string.myfiles) + "pdf/"+String.valueOf(order.getId())+".pdf");
	    String ProgName = PreferencesManager.INSTANCE
				.getPrintName(ViewOrdersActivity.this);
	    Intent i = new Intent(Intent.ACTION_VIEW);
	    if(ProgName.equals("AR")){
	    i.setPackage("com.adobe.reader");
	    }
	    else if(ProgName.equals("PrinterShare")){
	    	i.setPackage("com.dynamixsoftware.printershare");
	    }
	    else if(ProgName.equals("PS")){
	    	i.setPackage("com.dynamixsoftware.printershare");
	    }
	    else{
	    	i.setPackage(ProgName);
	    }
	    i.setDataAndType(Uri.fromFile(plikPdf), "application/pdf");
	    startActivity(i);
	    }
	 catch (Exception e) {
		 // Reached when Order loading fails or no activity handles the intent; it retries with an
		 // OrderView and a fixed package, and a second failure is not caught.
		 OrderView order = new OrderView(selected_id, ViewOrdersActivity.this);
		    File plikPdf = new File(Environment
		      .getExternalStorageDirectory() + getString(R.string.myfiles) + "pdf/"+String.valueOf(order.getId())+".pdf");
    	 Intent i = new Intent(Intent.ACTION_VIEW);
    	 i.setPackage("com.dynamixsoftware.printershare");
    	 i.setDataAndType(Uri.fromFile(plikPdf), "application/pdf");
    	 startActivity(i);
	}

	}

	/**
	 * Mails the order's PDF to the order's customer through the chooser; an order that fails to
	 * load as an Order is read as an OrderView, as in the context menu.
	 */
	private void sendDocument() //wysyłanie pdf
	{
		Document order;
		try{
			order = new Order(selected_id, ViewOrdersActivity.this);
		}
		catch (Exception e) {
			order = new OrderView(selected_id, ViewOrdersActivity.this);
		}
		File plikPdf = new File(Environment
			.getExternalStorageDirectory() + getString(R.string.myfiles) + "pdf/"+String.valueOf(selected_id)+".pdf");
		mailDocument(order.getCustomer(), plikPdf);
	}

	/**
	 * Bluetooth text printing. The adapter is switched on if needed, with a 6 s wait. The print
	 * address must be longer than 4 characters. The adapter is switched off afterwards when the
	 * print-off preference is set. The menu click runs all of this on a worker thread.
	 */
	private void printDocumentB() //drukowanie bluetooth
	{
		Order order = new Order(selected_id, ViewOrdersActivity.this);    
	    plikTXT = Environment
	      .getExternalStorageDirectory() + getString(R.string.myfiles) + "txt/"+String.valueOf(order.getId())+".txt";
	    btAdapter = BluetoothAdapter.getDefaultAdapter();
		if (btAdapter != null){
				if (!btAdapter.isEnabled()){
					btAdapter.enable(); 
					SystemClock.sleep(3000);
					SystemClock.sleep(3000);
				}
				ipText = PreferencesManager.INSTANCE.getPrintAddress(this); 
				if (ipText.length() > 4) {
					try {
						print();
						// A '2' as the second model character prints the document twice; models
						// starting with 'T' wait another 10 s between the copies.
						if (PrintNo.charAt(1)=='2'){
							if (PrintNo.charAt(0)=='T'){
								SystemClock.sleep(5000);}
							if (PrintNo.charAt(0)=='T'){
								SystemClock.sleep(5000);}
							print();
							}
							} catch (IOException e) {
							e.printStackTrace();
							}
							}
				if (PreferencesManager.INSTANCE.getPrintOff(this)){
					btAdapter.disable(); 
					}
			}
	}
		

	/**
	 * Builds one iPrint job over a btConnection to ipText. If the connection cannot be made,
	 * nothing is sent and the user is shown why. Otherwise it sends a prefix of chars 27 and 15,
	 * then every line of plikTXT.
	 */
	private void print() throws IOException { //drukowanie bluetooth
		final iSettings _settings = new iSettings();
		_settings.SetPaperType(iPaperType.CUSTOM);
		_settings.PrinterType(iPrinters.GENERIC_TEXT);
		final btConnection con = new btConnection();
		PrintCP = PreferencesManager.INSTANCE
				.getPrintCP(ViewOrdersActivity.this)+" ";
		con.Address(ipText);
		if (!con.isConnected())
			con.Connect();
		if (con.isConnected()) {
			iPrint _print = new iPrint("YOUR_IPRINT_LICENSE_KEY", this._context);
			_print.Connection(con);
			_print.Settings(_settings);
			_print.Clear();
			_print.Start();
			iObject _object = new iObject();
			char esc = (char) 27;
			char lSC = (char) 15;
			_object.Text(Character.toString(esc)+Character.toString(lSC));
			_print.Add(_object);
			StringBuilder text = new StringBuilder();
			try {
				BufferedReader br = new BufferedReader(new FileReader(plikTXT));
				String line;
	 			// Each line is converted by the first code-page letter (L, C, W or M, otherwise
	 			// Polish letters are escaped) and added to the job. readLine drops the line ends.
	 			while ((line = br.readLine()) != null) {
					text.append(line);
					text.append('\n');
					if (PrintCP.charAt(0)=='L'){
						_object.Text(StringHelper.utfTOlatin(line));
						}
					else if (PrintCP.charAt(0)=='C'){
						_object.Text(StringHelper.utfTOcp852(line));}
					else if (PrintCP.charAt(0)=='W'){
						_object.Text(StringHelper.utfTOwin(line));}
					else if (PrintCP.charAt(0)=='M'){
						_object.Text(StringHelper.utfTOmaz(line));}
					else
						_object.Text(StringHelper.escapePolishLetters(line));
					_print.Add(_object);
				}
				br.close();
			} catch (IOException e) {
				// nie znaleziono pliku
			}
			// A missing text file is ignored, so the job then carries only the control prefix.
			// PrintNo is reread here for the waits below.
			PrintNo = PreferencesManager.INSTANCE.getPrintModel(this)+"          ";
			_print.End();
			// Fixed waits around the job: 4 s before Print for 'T' models, then 20 s for all
			// models plus 10 s more for 'I' models, before disconnecting.
			if(PrintNo.charAt(0)=='T')
			{
				SystemClock.sleep(2000);
			}
			if(PrintNo.charAt(0)=='T')
			{
				SystemClock.sleep(2000);
			}
			_print.Print();
			SystemClock.sleep(5000);
			SystemClock.sleep(5000);
			if(PrintNo.charAt(0)=='I')
			{
				SystemClock.sleep(5000);
			}
			if(PrintNo.charAt(0)=='I')
			{
				SystemClock.sleep(5000);
			}
			SystemClock.sleep(5000);
			SystemClock.sleep(5000);
			}
		if (con.ErrorMessage().length() != 0) {
			showError("Brak połączenia z drukarką: " + con.ErrorMessage());
		}
		if (con.isConnected())
			con.Disconnect();
	}

	/**
	 * Always opens the PDF with the same fixed package; on any exception it retries through
	 * OrderView, and a failure there is not caught.
	 */
	private void printDocumentW() //drukowanie
	{
    try{
    	Order order = new Order(selected_id, ViewOrdersActivity.this);    
	    File plikPdf = new File(Environment
	      .getExternalStorageDirectory() + getString(R.string.myfiles) + "pdf/"+String.valueOf(order.getId())+".pdf");
    	 Intent i = new Intent(Intent.ACTION_VIEW);
    	 i.setPackage("com.dynamixsoftware.printershare");
    	 i.setDataAndType(Uri.fromFile(plikPdf), "application/pdf");
    	 startActivity(i);
	    }
	 catch (Exception e) {
		    OrderView order = new OrderView(selected_id, ViewOrdersActivity.this);
		    File plikPdf = new File(Environment
		      .getExternalStorageDirectory() + getString(R.string.myfiles) + "pdf/"+String.valueOf(order.getId())+".pdf");
    	 Intent i = new Intent(Intent.ACTION_VIEW);
    	 i.setPackage("com.dynamixsoftware.printershare");
    	 i.setDataAndType(Uri.fromFile(plikPdf), "application/pdf");
    	 startActivity(i);
	}

	}

	/**
	 * Raises the stored print count, using OrderView when an Order cannot be loaded.
	 */
	private void incPrint() //Zwiększanie ilości wydruków
	{
    try{
    	Order order = new Order(selected_id, ViewOrdersActivity.this);    
	    order.incPrintCount(ViewOrdersActivity.this);
	    }
	 catch (Exception e) {
		    OrderView order = new OrderView(selected_id, ViewOrdersActivity.this);	    
	    order.incPrintCount(ViewOrdersActivity.this);
	}

	}
	/**
	 * Fiscal counterpart of printDocumentB: it uses the fis file, the fiscal address and the
	 * fiscal-off preference, and sends a single pass.
	 */
	private void fiskalDocumentB() //drukowanie bluetooth
	{
		Order order = new Order(selected_id, ViewOrdersActivity.this);    
	    plikFIS = Environment
	      .getExternalStorageDirectory() + getString(R.string.myfiles) + "fis/"+String.valueOf(order.getId())+".fis";
	    btAdapter = BluetoothAdapter.getDefaultAdapter();
		if (btAdapter != null){
				if (!btAdapter.isEnabled()){
					btAdapter.enable(); 
					SystemClock.sleep(3000);
					SystemClock.sleep(3000);
				}
				ipText = PreferencesManager.INSTANCE.getFiskalAddress(this);
				if (ipText.length() > 4) {
					try {
						fiskal();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (PreferencesManager.INSTANCE.getFiskalOff(this)) {
					btAdapter.disable(); 
				}
		}
	}

	/**
	 * Opens the raw RFCOMM channel and sends the fis file one line at a time. findBT picks the
	 * bonded device at the address in ipText. Without a connection the user is told and nothing
	 * is sent; the socket is closed after the file is sent or fails to read.
	 */
	private void fiskal() throws IOException {
		try {
			findBT();
			openBT();
		} catch (IOException ex) {
		}
		if (mmSocket == null || !mmSocket.isConnected()) {
			showError("Brak połączenia z drukarką fiskalną.");
			return;
		}
		PrintCP = PreferencesManager.INSTANCE
				.getFiskalCP(ViewOrdersActivity.this)
				+ " ";
		StringBuilder text = new StringBuilder();
		try{ 
			 BufferedReader br = new BufferedReader(new FileReader(plikFIS));
			 String line;
			 while ((line = br.readLine()) != null) {
				 text.append(line);
				 // 'L' sends the line unchanged
				 if (PrintCP.charAt(0)!='L'){
					 if (PrintCP.charAt(0)=='C'){
						line = StringHelper.utfTOcp852(line);
					 }else if (PrintCP.charAt(0)=='W'){
						line = StringHelper.utfTOwin(line);
					 }else if (PrintCP.charAt(0)=='M'){
						line = StringHelper.utfTOmaz(line);
					 } else{
						 line = StringHelper.escapePolishLetters(line);
					 }
				 }
				 // Each line goes out without its line end, and sendData waits about 3 s per line.
				 sendData(line);
				 }	
			 br.close();
			 closeBT();
			 }catch (IOException e) {
				 // On a read failure it waits 10 s, then closes the streams and socket.
				 PrintNo = PreferencesManager.INSTANCE.getPrintModel(this)+"          ";
				 SystemClock.sleep(5000);
				 SystemClock.sleep(5000);
				 try {
					closeBT();
				} catch (IOException e2) {
				}
			}
	}
	/**
	 * Picks the first bonded device whose address equals ipText and leaves mmDevice unchanged
	 * if none matches. If the adapter is off, it only asks the system to enable it (request code
	 * 0, which reaches the superclass in onActivityResult) and carries on without waiting.
	 */
	void findBT() {
		try {
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (!mBluetoothAdapter.isEnabled()) {
				final Intent enableBluetooth = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				runOnUiThread(new Runnable() {
					public void run() {
						startActivityForResult(enableBluetooth, 0);
					}
				});
			}
			Set<BluetoothDevice> pairedDevices = mBluetoothAdapter
					.getBondedDevices();
			if (pairedDevices.size() > 0) {
				for (BluetoothDevice device : pairedDevices) {
					if (device.getAddress().equals(ipText)) {
						mmDevice = device;
						break;
					}
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Open connect to the printer
	void openBT() throws IOException {
		// With no device found, mmDevice is null, the NullPointerException is logged, and both
		// streams stay as they were.
		try {
			UUID uuid = UUID
					.fromString("00001101-0000-1000-8000-00805f9b34fb"); // Standard
																			// SerialPortService
																			// ID
			mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
			mmSocket.connect();
			mmOutputStream = mmSocket.getOutputStream();
			mmInputStream = mmSocket.getInputStream();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Send data to printer and read output pattern
	void sendData(String msg) throws IOException {
		// Writes the line one byte per char (the code-page conversions give chars 0-255), then
		// waits 3 s before checking for a reply.
		try {
			mmOutputStream.write(msg.getBytes("ISO-8859-1"));
			SystemClock.sleep(1500);
			SystemClock.sleep(1500);
			// Read output pattern
			readBufferPosition = 0;
			// A fresh 1024-byte buffer per call; a reply of more than 1024 bytes before a byte 3
			// overflows it and ends in the generic handler.
			readBuffer = new byte[1024]; // buffer for data from printer

			// === Read response
			int bytesAvailable = mmInputStream.available();
			// Only bytes already available are read; a reply arriving later is picked up by the
			// next call's check, not this one.
			if (bytesAvailable > 0) {
				byte[] packetBytes = new byte[bytesAvailable];
				mmInputStream.read(packetBytes);

				for (int i = 0; i < bytesAvailable; i++) {

					byte b = packetBytes[i];
					// Byte 3 closes a frame: the bytes collected so far become fiskal_odp as
					// ASCII, and collection starts over for any later frame in the same read.
					if (b == 3) {
						byte[] encodedBytes = new byte[readBufferPosition];
						System.arraycopy(readBuffer, 0, encodedBytes, 0,
								encodedBytes.length);
						String data = new String(encodedBytes, "US-ASCII");
						readBufferPosition = 0;
						fiskal_odp = data;
					} else {
						readBuffer[readBufferPosition++] = b;
					}
				}
			}
				// Drops the first character and splits on tabs. For example, a frame of char 2,
				// "A", tab, "B" gives ["A", "B"]. Without any frame, the previous fiskal_odp is
				// reused, or null ends in the handler.
				fiskal_wyn = fiskal_odp.substring(1).split(String.valueOf('\t'));
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// close connection
	void closeBT() throws IOException {
		// Closes output, input, then the socket; an exception on any of them, including null
		// fields when nothing was opened, skips the closes after it.
		try {
			mmOutputStream.close();
			mmInputStream.close();
			mmSocket.close();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
