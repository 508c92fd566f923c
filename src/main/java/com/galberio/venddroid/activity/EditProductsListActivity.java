/*
 * Lists products for one customer's order and lets the user set per-product quantities, keeping
 * the order saved and handed back to the caller as the activity result after every change.
 * onCreate rebuilds the Order from the launching intent or from saved state, pushes customer,
 * vending mode, document type and promo into the Constants singleton, picks one price column from
 * the customer's price group and registers a filter limiting rows to ordered ids. Tapping a row
 * opens EditBigDecimalActivity or EditInventoryPositionActivity, depending on the vending mode.
 * onActivityResult funnels the answer into changeOrderPosition, which saves the order, redraws the
 * header and refreshes the query; onChangeQuery builds the adapter that colours and formats each
 * row.
 */
package com.galberio.venddroid.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galberio.venddroid.R;
import com.galberio.venddroid.activity.base.SellDroidDictActivity;
import com.galberio.venddroid.contentprovider.SellDroidContentProvider;
import com.galberio.venddroid.contentprovider.sqlhelper.SellDroidSQLiteOpenHelper;
import com.galberio.venddroid.core.Constants;
import com.galberio.venddroid.core.Logger;
import com.galberio.venddroid.core.QueryManager;
import com.galberio.venddroid.core.exception.QuantityTooBigException;
import com.galberio.venddroid.core.managers.PreferencesManager;
import com.galberio.venddroid.helpers.Formatter;
import com.galberio.venddroid.helpers.ViewHelper;
import com.galberio.venddroid.model.Order;
import com.galberio.venddroid.model.OrderPosition;
import com.galberio.venddroid.model.Promotion;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Set;

public class EditProductsListActivity extends ViewArticlesListActivity {

	/**
	 * Request codes are all distinct (11, 1111 and editVendQuantity = 111), so each result lands
	 * in its own onActivityResult case.
	 */
	private static final int REQUEST_CODE_ORDER_POSITION_DETAILS = 11;
	private static final int REQUEST_CODE_INVENTORY_POSITION_DETAILS = 1111;
	/**
	 * Every edit writes through this order; it is serialised both into the activity result and
	 * into the saved instance state under the same key.
	 */
	private Order mOrder;
	/**
	 * Position last opened by showInfo; the editVendQuantity result is applied to it, so it must
	 * be set before EditBigDecimalActivity returns. It is kept in the saved state for that.
	 */
	private OrderPosition mPosition;
	private TextView UwArt1;
	private TextView UwArt2;
	private TextView UwArt3;
	/**
	 * Name of the single price column added to the projection in onCreate; bindView finds the
	 * price by this name, so the two must stay in step.
	 */
	private String colName;
	/**
	 * Overwritten for every bound row with that row's promo price or the no-promo marker; only
	 * meaningful within one bindView call.
	 */
	private long priceReal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// First launch reads the order from the intent; on recreation it comes from the bundle
		// written by onSaveInstanceState under the same key.
		if (savedInstanceState == null) {
			Intent mIntent = getIntent();
			mOrder = Order
					.fromBundle(
							mIntent.getBundleExtra("com.galberio.venddroid.order"),
							EditProductsListActivity.this);
		} else {
			mOrder = Order.fromBundle(
					savedInstanceState.getBundle("com.galberio.venddroid.order"),
					EditProductsListActivity.this);
			if (savedInstanceState.containsKey("com.galberio.venddroid.position"))
				mPosition = OrderPosition.fromBundle(
						savedInstanceState.getBundle("com.galberio.venddroid.position"),
						EditProductsListActivity.this);
		}
		// Assigned before super.onCreate and again further down; both read the same customer inner
		// id.
		numer_klienta = mOrder.getCustomer().getInnerId();
		// Defaults to 0 when the extra is absent; the branches below react only to 1, 2 and 3, so
		// 0 leaves the mode label empty and uses the quantity editor on tap.
		Constants.getInstance().setVending(
				getIntent().getIntExtra("com.galberio.venddroid.vend", 0));

		// Pay type W gives 2, T gives 1, P gives 0; any other value leaves numer_typu_dok at
		// whatever it held before.
		if (mOrder.getCustomer().getDefaultPayType().equals("W"))
			numer_typu_dok = 2;
		if (mOrder.getCustomer().getDefaultPayType().equals("T"))
			numer_typu_dok = 1;
		if (mOrder.getCustomer().getDefaultPayType().equals("P"))
			numer_typu_dok = 0;
		Constants.getInstance().setMachineType(numer_typu_dok);

		// Inflates the layout with the bottom panel; the findViewById calls that follow depend on
		// it.
		super.onCreate(savedInstanceState, R.layout.articleslist_bottom_panel);

		if (PreferencesManager.INSTANCE.getGazetkaGest(this))
			getWindow()
					.setFlags(LayoutParams.FLAG_FULLSCREEN,
							LayoutParams.FLAG_FULLSCREEN);

		// pokazywanie/chowanie akcji w action bar
		getActionBar().hide();

		czy_gazetka = getIntent().getBooleanExtra("com.galberio.venddroid.adnews",
				false);

		numer_klienta = mOrder.getCustomer().getInnerId();
		Constants.getInstance().setCustomer((int) numer_klienta);

		// Promo is keyed by the customer number; onBackPressed resets it to -1, and the projection
		// branches below only act when it is positive.
		Constants.getInstance().setPromo((int) numer_klienta);

		Log.d("DEVB:Activity", "EditProductsListActivity start");

		ViewHelper.setFontSize(new int[] { R.id.editTextNameLike,
				R.id.spinnerFilterGroup1, R.id.spinnerPromocje,
				R.id.spinnerFilterGroup2, R.id.spinnerFilterGroup3, },
				"small_font1", this);
		ViewHelper.setFontSize(new int[] { R.id.textViewArt1,
				R.id.textViewArt2, R.id.textViewArt3, }, "small_font2", this);

		// Sets the result at once so leaving without any edit still returns the order with
		// RESULT_OK.
		saveOrder();
		// PRICE1 is removed first so exactly one price column ends up in the projection. For
		// example, price group 2 adds PRICE2 and stores its name; any group other than 1 or 2
		// falls through to PRICE3.
		myManager.removeFromProjection(SellDroidContentProvider.PRODUCTS.Columns.PRICE1);
		switch (mOrder.getCustomer().getPriceGroup()) {
		case 1: {
			myManager.addToProjection(SellDroidContentProvider.PRODUCTS.Columns.PRICE1);
			colName = SellDroidContentProvider.PRODUCTS.Columns.PRICE1.getName();
			break;
		}
		case 2: {
			myManager.addToProjection(SellDroidContentProvider.PRODUCTS.Columns.PRICE2);
			colName = SellDroidContentProvider.PRODUCTS.Columns.PRICE2.getName();
			break;
		}
		default: {
			myManager.addToProjection(SellDroidContentProvider.PRODUCTS.Columns.PRICE3);
			colName = SellDroidContentProvider.PRODUCTS.Columns.PRICE3.getName();
			break;
		}
		}

		final TextView rView = (TextView) findViewById(R.id.textViewMarkerH);
		// When the marker is selected, rows are limited to ids in the order; the extra action only
		// recolours the marker text to show the toggle state.
		registerComponent(new SellDroidDictActivity.IdRestrictor(
				"com.galberio.venddroid.only_ordered",
				R.id.linearLayoutMarker, new QueryManager.IdsRestrictor() {
					@Override
					public String getString() {
						Set<Long> mids = mOrder.getIds();

						// An empty order yields an always-false clause, so the list shows no rows
						// instead of producing an empty "_id IN ()".
						if (mids.isEmpty()) {
							return "1=2";
						}
						StringBuilder builder = new StringBuilder();
						builder.append("_id IN (");
						// Joins ids with commas and no leading separator, e.g. ids 4 and 9 give
						// "_id IN (4, 9)"; order follows the set's iteration.
						boolean add = false;
						for (Long id : mids) {
							if (add) {
								builder.append(", ");
							} else {
								add = true;
							}
							builder.append(Long.toString(id));
						}
						builder.append(")");

						return builder.toString();
					}
				}, new SellDroidDictActivity.ExtraAction() {
					@Override
					public void action(boolean selected) {
						if (selected) {
							rView.setTextColor(getResources().getColor(
									R.color.activeTxColor));
						} else {
							rView.setTextColor(getResources().getColor(
									R.color.componentTxColor));
						}

					}
				}));

		// Runs after registerComponent, so the restrictor registered above is among the components
		// whose saved state is applied.
		loadComponentsState(savedInstanceState);

		UwArt1 = (TextView) findViewById(R.id.textViewArt1);
		UwArt2 = (TextView) findViewById(R.id.textViewArt2);
		UwArt3 = (TextView) findViewById(R.id.textViewArt3);
		// Header shows the customer short name, a red mode label for modes 1 to 3, and the order
		// count or a placeholder when the order is empty.
		UwArt2.setText("");
		if (Constants.getInstance().getVending() == 1)
			UwArt2.setText("Uzupe\u0142nienie");
		if (Constants.getInstance().getVending() == 2)
			UwArt2.setText("Inwentaryzacja");
		if (Constants.getInstance().getVending() == 3)
			UwArt2.setText("Szkody");
		UwArt2.setTextColor(Color.RED);
		UwArt1.setText(mOrder.getCustomer().getShortName());
		if (mOrder.isEmpty()) {
			UwArt3.setText("brak pozycji");
		} else {
			UwArt3.setText(mOrder.getCountOrder().toPlainString());
		}
		// In modes 1 and 2 with a positive promo, both sorter columns are removed before SORTEROK
		// is added, so no column is ever in the projection twice.
		if (Constants.getInstance().getVending() == 1
				|| Constants.getInstance().getVending() == 2) {
			if (Constants.getInstance().getPromo() > 0) {
				myManager
						.removeFromProjection(SellDroidContentProvider.PRODUCTS.Columns.SORTEROK);
				myManager
						.removeFromProjection(SellDroidContentProvider.PRODUCTS.Columns.SORTERNO);
				myManager
						.addToProjection(SellDroidContentProvider.PRODUCTS.Columns.SORTEROK);
			}
		}

		// Applies the projection changes made above.
		myManager.update();
	}

	@Override
	protected void showInfo(AdapterView<?> parent, View view, int position,
			long id) {
		// Outside mode 2, extras go onto this activity's own intent rather than a new one; the
		// list position stored there is read back in the editVendQuantity branch.
		if (Constants.getInstance().getVending() != 2) {
			Intent mIntent = getIntent();
			mPosition = mOrder.getOrderPosition(id);
			// A product not yet in the order gets a fresh position with the default quantity and
			// the order's customer discount.
			if (mPosition == null) {
				mPosition = new OrderPosition(id,
						PreferencesManager.INSTANCE
								.getDefaultQuantity(EditProductsListActivity.this),
						mOrder.getCustomerDiscount(), mOrder.getCustomer(),
						EditProductsListActivity.this);
			}
			Bundle mPos = mPosition.toBundle();
			mIntent.putExtra("com.galberio.venddroid.position", mPos);
			mIntent.putExtra("com.galberio.venddroid.customer_id", mOrder.getCustomer()
					.getId());
			mIntent.putExtra("com.galberio.venddroid.listview.pos", position);
			// Quantity is passed rounded to three decimals, half up, e.g. 1.23456 becomes 1.235.
			EditBigDecimalActivity.editValue(mPosition.getQuantity().setScale(
					3, BigDecimal.ROUND_HALF_UP), true, false, true, 3, this,
					EditProductsListActivity.editVendQuantity, "ilo\u015b\u0107 dla: \n"
							+ mPosition.getProduct().getName());

		} else {
			// Mode 2 sends the position, customer id, list position and document type to the
			// inventory editor; its answer returns under REQUEST_CODE_INVENTORY_POSITION_DETAILS.
			Intent mIntent = new Intent(EditProductsListActivity.this,
					EditInventoryPositionActivity.class);
			mPosition = mOrder.getOrderPosition(id);
			if (mPosition == null) {
				mPosition = new OrderPosition(id,
						PreferencesManager.INSTANCE
								.getDefaultQuantity(EditProductsListActivity.this),
						mOrder.getCustomerDiscount(), mOrder.getCustomer(),
						EditProductsListActivity.this);
			}
			Bundle mPos = mPosition.toBundle();
			mIntent.putExtra("com.galberio.venddroid.position", mPos);
			mIntent.putExtra("com.galberio.venddroid.customer_id", mOrder.getCustomer()
					.getId());
			mIntent.putExtra("com.galberio.venddroid.listview.pos", position);
			mIntent.putExtra("com.galberio.venddroid.numer.typu.dok", numer_typu_dok);
			startActivityForResult(mIntent,
					EditProductsListActivity.REQUEST_CODE_INVENTORY_POSITION_DETAILS);

		}
		// Suppresses the transition animation for the screen change.
		overridePendingTransition(0, 0);
	}

	static final private int editVendQuantity = 111;

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (requestCode) {
		// The returned bundle replaces the product's position in the order. The list position is
		// restored only when it lies in 0..count-1, e.g. position 7 with 5 rows is skipped.
		case REQUEST_CODE_ORDER_POSITION_DETAILS: {
			if (resultCode == RESULT_OK) {
				Bundle b = data.getExtras();
				changeOrderPosition(OrderPosition.fromBundle(b,
						EditProductsListActivity.this));
				Log.e("devA debug", "przed zmiana poz");
				if (b.getInt("com.galberio.venddroid.listview.pos") >= 0
						&& getListView().getCount() > b
								.getInt("com.galberio.venddroid.listview.pos")) {
					getListView().setSelection(
							b.getInt("com.galberio.venddroid.listview.pos"));
					Log.e("devA debug", "po zmianie poz");
				}
				// With the clear-filter preference on, the name filter is emptied after an
				// accepted edit.
				if (PreferencesManager.INSTANCE
						.getCzyscFiltr(EditProductsListActivity.this)) {
					EditText etm = (EditText) findViewById(R.id.editTextNameLike);
					etm.setText("");
				}
			}
			break;
		}

		// Applies the entered amount to mPosition. On QuantityTooBigException the order is left
		// unchanged and a toast is shown, but the filter-clearing step below still runs.
		case editVendQuantity: {
			if (resultCode == RESULT_OK) {

				try {
					BigDecimal ile = EditBigDecimalActivity.getValue(data);
					mPosition.setQuantity11(ile);
					changeOrderPosition(mPosition);
					// The position comes from this activity's own intent extras, written there by
					// showInfo.
					getListView().setSelection(
							getIntent().getExtras().getInt(
									"com.galberio.venddroid.listview.pos"));

				} catch (QuantityTooBigException e) {
					Toast.makeText(EditProductsListActivity.this,
							"Nowa ilo\u015b\u0107 jest zbyt duza!", Toast.LENGTH_LONG)
							.show();
				}
				if (PreferencesManager.INSTANCE
						.getCzyscFiltr(EditProductsListActivity.this)) {
					EditText etm = (EditText) findViewById(R.id.editTextNameLike);
					etm.setText("");
				}
			}
			break;
		}

		// Handles the inventory editor's answer the same way as the position-details case: replace
		// the position, restore the list position if it is in range, and optionally clear the
		// filter.
		case REQUEST_CODE_INVENTORY_POSITION_DETAILS: {
			if (resultCode == RESULT_OK) {
				Bundle b = data.getExtras();
				changeOrderPosition(OrderPosition.fromBundle(b,
						EditProductsListActivity.this));
				Log.e("devA debug", "przed zmiana poz");
				if (b.getInt("com.galberio.venddroid.listview.pos") >= 0
						&& getListView().getCount() > b
								.getInt("com.galberio.venddroid.listview.pos")) {
					getListView().setSelection(
							b.getInt("com.galberio.venddroid.listview.pos"));
					Log.e("devA debug", "po zmianie poz");
				}
				if (PreferencesManager.INSTANCE
						.getCzyscFiltr(EditProductsListActivity.this)) {
					EditText etm = (EditText) findViewById(R.id.editTextNameLike);
					etm.setText("");
				}

			}
			break;
		}
		// Any other request code is left to the base activity.
		default: {
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}

		}
	}

	/**
	 * Stores the position, saves the order, then refreshes the activity result, so the caller
	 * always receives the latest order.
	 */
	private void changeOrderPosition(OrderPosition orderPosition) {
		// zapisywanie zamowienia
		mOrder.setOrderPositionAndLog(orderPosition,
				EditProductsListActivity.this);
		mOrder.save(EditProductsListActivity.this);
		saveOrder();

		UwArt1 = (TextView) findViewById(R.id.textViewArt1);
		UwArt2 = (TextView) findViewById(R.id.textViewArt2);
		UwArt3 = (TextView) findViewById(R.id.textViewArt3);
		UwArt2.setText("");
		if (Constants.getInstance().getVending() == 1)
			UwArt2.setText("Uzupe\u0142nienie");
		if (Constants.getInstance().getVending() == 2)
			UwArt2.setText("Inwentaryzacja");
		if (Constants.getInstance().getVending() == 3)
			UwArt2.setText("Szkody");
		UwArt2.setTextColor(Color.RED);
		UwArt1.setText(mOrder.getCustomer().getShortName());
		if (mOrder.isEmpty()) {
			UwArt3.setText("brak pozycji");
		} else {
			UwArt3.setText(mOrder.getCountOrder().toPlainString());
		}
		// Unlike onCreate, only mode 2 is handled here, and both branches apply: SORTEROK when
		// promo is positive, otherwise SORTERNO.
		if (Constants.getInstance().getVending() == 2) {
			if (Constants.getInstance().getPromo() > 0) {
				myManager
						.removeFromProjection(SellDroidContentProvider.PRODUCTS.Columns.SORTERNO);
				myManager
						.removeFromProjection(SellDroidContentProvider.PRODUCTS.Columns.SORTEROK);
				myManager
						.addToProjection(SellDroidContentProvider.PRODUCTS.Columns.SORTEROK);
			} else {
				myManager
						.removeFromProjection(SellDroidContentProvider.PRODUCTS.Columns.SORTERNO);
				myManager
						.removeFromProjection(SellDroidContentProvider.PRODUCTS.Columns.SORTEROK);
				myManager
						.addToProjection(SellDroidContentProvider.PRODUCTS.Columns.SORTERNO);
			}
		}
		myManager.update();
	}

	/**
	 * Only sets the result; the activity keeps running until finish is called.
	 */
	private void saveOrder() {
		Intent mIntent = new Intent();
		mIntent.putExtra("com.galberio.venddroid.order", mOrder.toBudnle());
		setResult(RESULT_OK, mIntent);
	}

	// backup
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBundle("com.galberio.venddroid.order", mOrder.toBudnle());
		if (mPosition != null)
			outState.putBundle("com.galberio.venddroid.position", mPosition.toBundle());
	}

	@Override
	public void onChangeQuery(Cursor cursor) {
		// A new adapter is built for every cursor; its initializer below reloads the ordered
		// amounts and promo prices each time.
		CursorAdapter myAdapter = new CursorAdapter(
				EditProductsListActivity.this, cursor) {
			private final int okcolor = EditProductsListActivity.this
					.getResources().getColor(R.color.okColor);
			private final int notokcolor = EditProductsListActivity.this
					.getResources().getColor(R.color.notOkColor);
			private final int neutralcolor = EditProductsListActivity.this
					.getResources().getColor(R.color.neutralColor);
			private final int blackcolor = EditProductsListActivity.this
					.getResources().getColor(R.color.BlackColor);
			// Maps product id to ordered amount, read from the products "ordered" path; a later
			// row with the same id overwrites an earlier one.
			HashMap<Long, Long> orderedMap = new HashMap<Long, Long>();
			// Maps product id to promo price, queried with the customer number as the only
			// selection argument.
			HashMap<Long, Long> promoMap;

			{
				Cursor mCur = getContentResolver().query(
						Uri.withAppendedPath(
								SellDroidContentProvider.PRODUCTS.CONTENT_URI,
								"ordered"), null, null, null, null);
				// On an empty cursor isAfterLast is already true, so the loop body never runs.
				mCur.moveToFirst();
				while (!mCur.isAfterLast()) {
					orderedMap.put(mCur.getLong(mCur
							.getColumnIndex("id_product")), mCur
							.getLong(mCur
									.getColumnIndex("ordered")));
					mCur.moveToNext();
				}
				mCur.close();

				promoMap = new HashMap<Long, Long>();

				Cursor mCur1 = getContentResolver().query(
						SellDroidContentProvider.PRODUCTPROMO_T.CONTENTALL_URI,
						null, null,
						new String[] { Long.toString(numer_klienta) }, null);
				mCur1.moveToFirst();
				while (!mCur1.isAfterLast()) {
					promoMap.put(mCur1.getLong(mCur1
							.getColumnIndex("id_product")), mCur1
							.getLong(mCur1
									.getColumnIndex("price")));
					mCur1.moveToNext();
				}
				mCur1.close();

			}

			@Override
			public View newView(Context context, Cursor cursor, ViewGroup parent) {

				LayoutInflater inflater = LayoutInflater.from(context);
				View mView = inflater.inflate(R.layout.articleslist_row,
						parent, false);
				ViewHelper.setFontSize(new int[] { R.id.textViewName,
						R.id.textViewQuantity,
						R.id.textViewOrderedQuantity,
						R.id.textViewPrice, R.id.textViewPriceTotal,
						R.id.textViewMark }, "small_font2", mView,
						EditProductsListActivity.this);

				// A new row is bound as soon as it is inflated, so it is filled in even before the
				// adapter's own bind call.
				bindView(mView, context, cursor);
				return mView;
			}

			// These fields are shared across rows and overwritten on each bindView, so they hold
			// only the current row's values.
			BigDecimal ammount;
			long ordered;
			long price;
			Long id;
			Long ord;

			@Override
			public void bindView(View view, Context context, Cursor cursor) {

				int idCol = cursor.getColumnIndex("_id");
				int nameCol = cursor.getColumnIndex("name");
				int quantityCol = cursor.getColumnIndex("state");
				int priceCol = cursor
						.getColumnIndex(EditProductsListActivity.this.colName);
				
				long quantity = 0;

				id = cursor.getLong(idCol);
				String name = cursor.getString(nameCol);
				quantity = cursor.getLong(quantityCol);
				price = cursor.getLong(priceCol);

				// The amount is the order's quantity for this product, or zero when the product is
				// not in the order.
				if (mOrder.getOrderPosition(id) == null) {
					ammount = BigDecimal.ZERO;
				} else {
					ammount = mOrder.getOrderPosition(id).getQuantity();
				}

				ord = orderedMap.get(id);
				if (ord == null) {
					ordered = 0;
				} else {
					ordered = ord;
				}

				TextView textViewName = (TextView) view
						.findViewById(R.id.textViewName);
				TextView textViewQuantity = (TextView) view
						.findViewById(R.id.textViewQuantity);
				TextView textViewPrice = (TextView) view
						.findViewById(R.id.textViewPrice);
				TextView textViewOrderedQuantity = (TextView) view
						.findViewById(R.id.textViewOrderedQuantity);
				TextView textViewPriceR = (TextView) view
						.findViewById(R.id.textViewPriceTotal);

				// 9999999 marks a product without a promotional price
				Long priceR1 = promoMap.get(id);
				priceReal = priceR1 == null ? 9999999 : priceR1;

				// Mode 2 hides stock and price and replaces the stock with 99999999, so the
				// ordered > quantity test below marks a row only when ordered exceeds that value.
				if (Constants.getInstance().getVending() == 2) {
					textViewPrice.setVisibility(View.INVISIBLE);
					textViewQuantity.setVisibility(View.INVISIBLE);
					quantity = 99999999;
				}
				if (Constants.getInstance().getVending() == 1) {
					textViewPrice.setVisibility(View.INVISIBLE);
					textViewPriceR.setVisibility(View.INVISIBLE);
				}
				if (Constants.getInstance().getVending() == 3) {
					textViewPrice.setVisibility(View.INVISIBLE);
					textViewQuantity.setVisibility(View.INVISIBLE);
					textViewPriceR.setVisibility(View.INVISIBLE);
				}
				// Rows with a nonzero amount get notokcolor when ordered exceeds stock and okcolor
				// otherwise; rows without an amount stay neutral.
				if (ammount.compareTo(BigDecimal.ZERO) != 0) {
					if (ordered > quantity) {
						textViewOrderedQuantity.setTextColor(notokcolor);
						textViewQuantity.setTextColor(notokcolor);
						textViewName.setTextColor(notokcolor);
					} else {
						textViewOrderedQuantity.setTextColor(okcolor);
						textViewQuantity.setTextColor(okcolor);
						textViewName.setTextColor(okcolor);
					}
				} else {
					textViewOrderedQuantity.setTextColor(neutralcolor);
					textViewQuantity.setTextColor(neutralcolor);
					textViewName.setTextColor(neutralcolor);
				}
				textViewPrice.setTextColor(neutralcolor);

				// For example, price 500 with promo 450 colours the total okcolor. Price 400 with
				// promo 450 also gives okcolor, via the second test, which additionally blacks the
				// price. With no promo, the marker value keeps the second test false.
				if (price > priceReal) {
					textViewPriceR.setTextColor(okcolor);
				} else {
					textViewPriceR.setTextColor(blackcolor);
				}
				if (price < (priceReal) && priceReal < 9999999) {
					textViewPriceR.setTextColor(okcolor);
					textViewPrice.setTextColor(blackcolor);
				}
				// A discount type containing "E" overrides the name colour with okcolor.
				if (mOrder.getOrderPosition(id) != null)
					if (mOrder.getOrderPosition(id).getDiscountType()
							.contains("E"))
						textViewName.setTextColor(okcolor);

				textViewName.setText(name);
				// The amount is moved three places to match the long quantities, e.g. 2.5 becomes
				// 2500; with stock 10000 and ordered 3000, the shown stock is 10000 - 3000 + 2500
				// = 9500.
				textViewQuantity.setText(Formatter.format3(quantity - ordered
						+ ammount.movePointRight(3).longValue()));
				textViewPrice.setText(Formatter.format2(price));
				textViewOrderedQuantity.setText(Formatter
						.format3(ammount.movePointRight(3).longValue()));
				// Shows the promo price, or the marker value when the product has no promo price.
				textViewPriceR.setText(Formatter.format2(priceReal));
			}
		};

		setListAdapter(myAdapter);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Logs the "w11" tag each time the activity starts.
		Logger.info("w11", EditProductsListActivity.this);
	}

	@Override
	protected void onDestroy() {

		// Reads the promotions for this customer's inner id or id 0 and runs both bonus checks on
		// each one against the final order.
		SellDroidSQLiteOpenHelper myHelper = new SellDroidSQLiteOpenHelper(
				EditProductsListActivity.this);
		SQLiteDatabase db = myHelper.getReadableDatabase();
		Cursor cur = db
				.rawQuery(
						"SELECT id_promotion FROM promotions where (id_customer="
								+ mOrder.getCustomer().getInnerId()
								+ " or id_customer=0) ", null);
		String promocjeW = "";
		String promocjeI = "";
		if (cur.getCount() > 0) {
			cur.moveToFirst();
			do {
				long prom = cur.getLong(0);
				if (Promotion.chceckBonus(mOrder, prom,
						EditProductsListActivity.this)) {
					// Ids are appended with a trailing space, so one id like "5 " already has
					// length 2 and passes the length > 1 test below.
					promocjeW = promocjeW + String.valueOf(prom) + " ";
				}
				if (Promotion.chceckBonus2(mOrder, prom,
						EditProductsListActivity.this)) {
					promocjeI = promocjeI + String.valueOf(prom) + " ";
				}
			} while (cur.moveToNext());
		}

		// The cursor and database are closed before the toast, and super.onDestroy is called last.
		cur.close();
		db.close();

		if (promocjeW.length() > 1 || promocjeI.length() > 1) {
			Toast.makeText(
					EditProductsListActivity.this,
					"Spe\u0142ni\u0142e\u015b warunki promocji nr: " + promocjeW + " : "
							+ promocjeI, 1000).show();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {

		// Resets the shared promo to -1 and restores SORTERNO as the only sorter column before
		// leaving, so the projection no longer carries this screen's sorting.
		Constants.getInstance().setPromo(-1);
		myManager
				.removeFromProjection(SellDroidContentProvider.PRODUCTS.Columns.SORTERNO);
		myManager
				.removeFromProjection(SellDroidContentProvider.PRODUCTS.Columns.SORTEROK);
		myManager
				.addToProjection(SellDroidContentProvider.PRODUCTS.Columns.SORTERNO);
		myManager.update();

		// The caller receives whatever result saveOrder last set.
		finish();
		overridePendingTransition(0, 0);

	}

}
