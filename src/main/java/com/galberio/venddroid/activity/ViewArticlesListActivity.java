/*
 * Shows a filterable, sortable product list built on the products content provider. All filtering
 * goes through the inherited QueryManager myManager: where-values for the three group columns and
 * EAN, "other" clause slot 1 for a promotion, and an ordered-today toggle. The selector labels
 * open ViewSimpleTable or a barcode scanner for a result, and onActivityResult writes the returned
 * id into myManager, refreshes the label and calls update. Each update hands a new cursor to
 * onChangeQuery, which builds an adapter showing stock minus already-ordered quantities. Picking a
 * row returns its id to the caller, and onCreate(Bundle, int) must set up myManager before
 * anything else touches it.
 */
package com.galberio.venddroid.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galberio.venddroid.R;
import com.galberio.venddroid.activity.base.SellDroidDictActivity;
import com.galberio.venddroid.contentprovider.SellDroidContentProvider;
import com.galberio.venddroid.core.Constants;
import com.galberio.venddroid.core.QueryManager;
import com.galberio.venddroid.core.SortingStrategy;
import com.galberio.venddroid.core.managers.PreferencesManager;
import com.galberio.venddroid.helpers.Formatter;
import com.galberio.venddroid.helpers.Helpers;
import com.galberio.venddroid.helpers.ViewHelper;
import com.galberio.venddroid.model.Adnews;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Product dictionary screen typed on the PRODUCTS column set, so every filter and sort strategy
 * here names PRODUCTS columns.
 */
public class ViewArticlesListActivity extends
		SellDroidDictActivity<SellDroidContentProvider.PRODUCTS.Columns> {

	/**
	 * Request codes that onActivityResult switches on; each must differ from the others and from
	 * any code the base class handles in the default branch.
	 */
	private final static int REQUEST_CODE_GROUP1 = 1732;
	private final static int REQUEST_CODE_GROUP2 = 1733;
	private final static int REQUEST_CODE_GROUP3 = 1734;
	private final static int REQUEST_CODE_PROMOTIONS = 1735;
	private final static int REQUEST_CODE_ADNEWS = 7777;
	private final static int REQUEST_CODE_EAN = 8888;

	/**
	 * Custom result code from the adnews detail screen; only this code, not RESULT_OK, applies a
	 * promotion picked there.
	 */
	private final static int RESULT_CODE_ADNEWS_SELECT = 4000;

	private TextView spinner1;
	private TextView spinner2;
	private TextView spinner3;
	private TextView spinnerPromocje;

	private ImageView eanscanner;
	/**
	 * True while an EAN where-value from a scan is in effect; the scanner icon then clears it
	 * instead of starting a new scan.
	 */
	private boolean ean_active = false;

	private Button gazetkagest;

	/**
	 * Y position recorded on ACTION_DOWN and compared on ACTION_UP to detect a downward swipe.
	 */
	private float oldTouchValue;

	/**
	 * Both the adnews button and the swipe gesture do nothing while this is false, its starting
	 * value.
	 */
	protected boolean czy_gazetka = false;

	/**
	 * Zero means no customer; a non-zero value seeds selected_promotion in onCreate and is
	 * appended to the promotion list URI.
	 */
	protected long numer_klienta = 0;

	/**
	 * When positive at onCreate time it preselects the GROUP3 filter, so it must be set before
	 * onCreate runs to take effect there.
	 */
	protected int numer_typu_dok = 0;

	private SellDroidDictActivity<SellDroidContentProvider.PRODUCTS.Columns>.LikeTextEditor mEditor;

	/**
	 * Minus one means no promotion filter; any other value is the id placed into myManager's
	 * "other" clause slot 1.
	 */
	private long selected_promotion = -1;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// First of all reset EAN restrictons
		if (null != myManager) {
			// Skipped when no manager exists yet; otherwise any EAN restriction left by an earlier
			// scan is dropped before the screen is built.
			myManager
					.clearWhereValue(SellDroidContentProvider.PRODUCTS.Columns.EAN);
			myManager.update();
		}

		// Delegates to the overload with the default bottom panel layout; the overload takes any
		// panel layout id.
		onCreate(savedInstanceState, R.layout.articleslist_bottom_panel);

		final TextView rView = (TextView) findViewById(R.id.textViewMarkerH);

		// Registers a toggle that, when selected, restricts the list to products appearing in
		// orders dated after local midnight today; the ExtraAction recolours the header marker to
		// show the toggle state.
		registerComponent(new IdRestrictor(
				"com.galberio.venddroid.only_ordered",
				R.id.linearLayoutMarker, new QueryManager.IdsRestrictor() {

					@Override
					public String getString() {
						// Today's date with hours, minutes and seconds zeroed gives local
						// midnight; the leftover milliseconds are dropped by the integer division
						// below.
						Date md = new java.util.Date();

						md.setHours(0);
						md.setMinutes(0);
						md.setSeconds(0);

						// order_date is compared in whole seconds: a midnight of 86,400,000 ms
						// becomes 86,400 in the subquery.
						return "_id in (SELECT id_product FROM orders_positions P, orders_headers H WHERE H._id = P.order_id AND H.order_date > "
								+ md.getTime()/1000 + ")";
					}
				}, new ExtraAction() {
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
		
		// Font sizing for the filter widgets is applied after the layout exists, since it looks
		// the views up by id.
		ViewHelper.setFontSize(new int[] { R.id.editTextNameLike,			
				R.id.spinnerFilterGroup1, R.id.spinnerPromocje,	R.id.spinnerFilterGroup2, R.id.spinnerFilterGroup3, }, "small_font1", this);

		// Component state is restored before the single update, so the first query already carries
		// every restored filter.
		loadComponentsState(savedInstanceState);
		myManager.update();

	}

	/**
	 * Must run first: it creates the QueryManager sorted by name ascending, and every later step
	 * reads or changes myManager.
	 */
	protected void onCreate(Bundle savedInstanceState, int pannelId) {
		super.onCreate(
				savedInstanceState,
				new QueryManager<SellDroidContentProvider.PRODUCTS.Columns>(
						SellDroidContentProvider.PRODUCTS.CONTENT_URI,
						SellDroidContentProvider.PRODUCTS.Columns.Strategies.NameAsc,
						this));
		// bindView reads _id, name, state and price1 by column name, so those columns have to stay
		// in the projection.
		myManager
				.addToProjection(SellDroidContentProvider.PRODUCTS.Columns.NAME)
				.addToProjection(SellDroidContentProvider.PRODUCTS.Columns._ID)
				.addToProjection(
						SellDroidContentProvider.PRODUCTS.Columns.STATE)
				.addToProjection(
						SellDroidContentProvider.PRODUCTS.Columns.PRICE1)
				.addToProjection(
						SellDroidContentProvider.PRODUCTS.Columns.SORTERNO);

		
		setBottomPanel(pannelId);

	
		// Each header region pairs with one entry of getTopPanelStrategies in the same order
		// (name, then price), with its sort indicator image.
		setTopPanel(new TopPanel(R.layout.articleslist_top_panel, new int[] {
				R.id.relativeLayoutName, R.id.relativeLayoutPrice },
				getTopPanelStrategies(),
				new int[] { R.id.imageViewName, R.id.imageViewPrice }));
		ViewHelper.setFontSize(new int[] { R.id.textViewNameH,
				R.id.textViewQuantityH, R.id.textViewPriceH,
				R.id.textViewMarkerH }, "big_font1", this);

		spinner1 = (TextView) findViewById(R.id.spinnerFilterGroup1);
		// The label reflects whatever GROUP1 where-value the manager already holds, or the default
		// text when none is set.
		updateSpinner1Text();
		spinner1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// ViewSimpleTable receives the group table URI, a default label, purpose 1 and a
				// header; the chosen id comes back through onActivityResult under
				// REQUEST_CODE_GROUP1.
				Intent mintent = new Intent(ViewArticlesListActivity.this,
						com.galberio.venddroid.activity.ViewSimpleTable.class);
				mintent.putExtra("com.galberio.venddroid.uri",
						SellDroidContentProvider.SimpleTables.GROUP1.getUri()
								.toString());
				mintent.putExtra("com.galberio.venddroid.default",
						"dow. producent");
				mintent.putExtra("com.galberio.venddroid.purpose",
						1);
				mintent.putExtra("com.galberio.venddroid.header",
						"producent");
				startActivityForResult(mintent, REQUEST_CODE_GROUP1);
			}
		});

		spinner2 = (TextView) findViewById(R.id.spinnerFilterGroup2);
		updateSpinner2Text();
		spinner2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent mintent = new Intent(ViewArticlesListActivity.this,
						com.galberio.venddroid.activity.ViewSimpleTable.class);
				mintent.putExtra("com.galberio.venddroid.uri",
						SellDroidContentProvider.SimpleTables.GROUP2.getUri()
								.toString());
				mintent.putExtra("com.galberio.venddroid.default",
						"dow. grupa");
				mintent.putExtra("com.galberio.venddroid.purpose",
						1);
				mintent.putExtra("com.galberio.venddroid.header",
						"grupa asortymentowa");
				startActivityForResult(mintent, REQUEST_CODE_GROUP2);
			}
		});

		spinner3 = (TextView) findViewById(R.id.spinnerFilterGroup3);
		// A positive numer_typu_dok forces the GROUP3 filter to that id; otherwise any GROUP3
		// restriction is removed, so the label set next matches.
		if (numer_typu_dok > 0) {
			myManager
					.setWhereValue(
							SellDroidContentProvider.PRODUCTS.Columns.GROUP3,
							Long.toString(numer_typu_dok));
		} else {
			myManager
					.clearWhereValue(SellDroidContentProvider.PRODUCTS.Columns.GROUP3);
		}

		updateSpinner3Text();
		spinner3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent mintent = new Intent(ViewArticlesListActivity.this,
						com.galberio.venddroid.activity.ViewSimpleTable.class);
				mintent.putExtra("com.galberio.venddroid.uri",
						SellDroidContentProvider.SimpleTables.GROUP3.getUri()
								.toString());
				mintent.putExtra("com.galberio.venddroid.default",
						"dow. rodzaj");
				mintent.putExtra("com.galberio.venddroid.purpose",
						1);
				mintent.putExtra("com.galberio.venddroid.header",
						"rodzaj");
				startActivityForResult(mintent, REQUEST_CODE_GROUP3);
			}
		});

		ViewHelper.setBorderColor(new int[] { R.id.border1 }, this);

		eanscanner = (ImageView) findViewById(R.id.eanscanner);
		// Some bottom panel layouts may not contain the scanner icon, so the listener is attached
		// only when the view exists.
		if (eanscanner != null) {
			eanscanner.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					
					// A second tap while a scan filter is active removes it and restores the plain
					// icon instead of scanning again.
					if (ean_active) {
						myManager
								.clearWhereValue(SellDroidContentProvider.PRODUCTS.Columns.EAN);
						myManager.update();
						eanscanner.setImageResource(R.drawable.camera_mini);
						ean_active = false;
					} else {
						try {
							// Asks an installed ZXing-compatible scanner for a product barcode; if
							// no app handles the action, the exception below shows a toast
							// instead.
							Intent intent = new Intent(
									"com.google.zxing.client.android.SCAN");
							intent.putExtra("SCAN_MODE", "PRODUCT_MODE");
							startActivityForResult(intent, REQUEST_CODE_EAN);
						} catch (ActivityNotFoundException e) {
							Toast.makeText(ViewArticlesListActivity.this,
									"Nie wyskryto skanera kodów.", 2000)
									.show();
						}
					}
				}
			});
		}

		spinnerPromocje = (TextView) findViewById(R.id.spinnerPromocje);
		// The customer number seeds the selected promotion; a list opened without a customer
		// (numer_klienta 0, the products dictionary) starts with no promotion filter.
		if (numer_klienta != 0) {
		selected_promotion = numer_klienta;
		// The subquery keeps only products linked to the promotion: for selected_promotion 12 it
		// reads (select 1 from product_promotion where id_promotion=12 and id_product =_id).
		myManager
		.setOther( 1, "(select 1 from product_promotion where id_promotion="+String.valueOf(selected_promotion)+" and id_product =_id)");
		}
		updateSpinnerPromocje();

		spinnerPromocje.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent mintent = new Intent(ViewArticlesListActivity.this,
						ViewSimpleTable.class);
				// The promotion list URI ends with the customer number, e.g. PLIST_URI plus "/5"
				// for numer_klienta 5, and 0 when there is no customer.
				mintent.putExtra(
						"com.galberio.venddroid.uri",
						SellDroidContentProvider.PROMOTIONS_T.PLIST_URI
								.toString()+ "/"+Long.toString(numer_klienta));
				mintent.putExtra(
						"com.galberio.venddroid.default",
						"towar dow." );
				mintent.putExtra("com.galberio.venddroid.purpose",
						1);
				mintent.putExtra("com.galberio.venddroid.header",
						"lista towarów");
				startActivityForResult(mintent, REQUEST_CODE_PROMOTIONS);
			}
		});

		gazetkagest = (Button) findViewById(R.id.gazetkagest);
		if (gazetkagest != null) {
			gazetkagest.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (czy_gazetka) {
						// AdnewsFindNow yields -1 when no adnews is current, which leads to the
						// alert below instead of opening the details screen.
						long aktualna = com.galberio.venddroid.model.Adnews
								.AdnewsFindNow(getBaseContext());
						if (aktualna != -1) {
							Intent gazetka = new Intent(
									ViewArticlesListActivity.this,
									ViewAdnewsDetailsActivity.class);
							gazetka.putExtra(
									"com.galberio.venddroid.adnews_choose_id",
									aktualna);
							gazetka.putExtra(
									"com.galberio.venddroid.can_down",
									true);
							startActivityForResult(gazetka,
									REQUEST_CODE_ADNEWS);
							overridePendingTransition(R.anim.up_in,
									R.anim.up_out);
						} else {
							AlertDialog alertDialog;
							alertDialog = new AlertDialog.Builder(
									ViewArticlesListActivity.this)
									.create();
							alertDialog.setTitle("Uwaga");
							alertDialog.setMessage("Nie ma aktywnych gazetek.");
							alertDialog.show();
						}
					}
				}
			});
		}

		// Filters by the escaped name column using the text typed into the edit box; registering
		// it lets the base class keep its state under the given key.
		mEditor = new LikeTextEditor(
				"com.galberio.venddroid.like_name",
				SellDroidContentProvider.PRODUCTS.Columns.NAMEESCAPED,
				R.id.editTextNameLike);
		registerComponent(mEditor);

	}

	@Override
	public void onChangeQuery(Cursor c) {
		// A new adapter is built for every cursor the manager delivers, so the ordered totals
		// loaded in its initializer are refreshed on each query change.
		CursorAdapter myAdapter = new CursorAdapter(this, c) {

			private final int okcolor = getResources().getColor(
					R.color.okColor);
			private final int notokcolor = getResources().getColor(
					R.color.notOkColor);
			private final int neutralcolor = getResources().getColor(
					R.color.neutralColor);

			// Maps product id to quantity already ordered; products missing from the map count as
			// zero ordered.
			HashMap<Long, Long> orderedMap = new HashMap<Long, Long>();
			{
				Cursor mCur = ViewArticlesListActivity.this
						.getContentResolver()
						.query(Uri
								.withAppendedPath(
										SellDroidContentProvider.PRODUCTS.CONTENT_URI,
										"ordered"),
								null, null, null, null);
				// On an empty result moveToFirst leaves the cursor after the last row, so the loop
				// body never runs and the map stays empty.
				mCur.moveToFirst();
				while (!mCur.isAfterLast()) {
					orderedMap
							.put(mCur
									.getLong(mCur
											.getColumnIndex("id_product")),
									mCur.getLong(mCur
											.getColumnIndex("ordered")));
					mCur.moveToNext();
				}
				mCur.close();
			}

			@Override
			public View newView(Context context, Cursor cursor, ViewGroup parent) {
				// Fonts are set only when a row view is inflated; recycled rows keep the sizes
				// they already have.
				View mView = LayoutInflater.from(context).inflate(
						R.layout.articleslist_row, parent, false);

				ViewHelper
						.setFontSize(
								new int[] { R.id.textViewName,
										R.id.textViewQuantity,
										R.id.textViewOrderedQuantity,
										R.id.textViewPrice,
										R.id.textViewPriceTotal,
										R.id.textViewMark }, "small_font2",
								mView, ViewArticlesListActivity.this);

				bindView(mView, context, cursor);
				return mView;
			}

			@Override
			public void bindView(View view, Context context, Cursor cursor) {
				// Columns are found by literal name, so they must match the projection set in
				// onCreate(Bundle, int).
				int idCol = cursor
						.getColumnIndex("_id");
				int nameCol = cursor
						.getColumnIndex("name");
				int quantityCol = cursor
						.getColumnIndex("state");
				int priceCol = cursor
						.getColumnIndex("price1");

				String name = cursor.getString(nameCol);
				long quantity = cursor.getLong(quantityCol);
				long price = cursor.getLong(priceCol);

				Long ord = orderedMap.get(cursor.getLong(idCol));
				long ordered = (ord == null) ? 0 : ord;

				TextView textViewName = (TextView) view
						.findViewById(R.id.textViewName);
				TextView textViewQuantity = (TextView) view
						.findViewById(R.id.textViewQuantity);
				TextView textViewPrice = (TextView) view
						.findViewById(R.id.textViewPrice);
				TextView textViewOrderedQuantity = (TextView) view
						.findViewById(R.id.textViewOrderedQuantity);

				// Set text on views
				textViewName.setText(name);
				// Shows stock left after orders: state 10 with 4 ordered shows 6 available and 4
				// ordered.
				textViewQuantity.setText(Formatter.format3(quantity - ordered));
				textViewPrice.setText(Formatter.format2(price));
				textViewOrderedQuantity.setText(Formatter.format3(ordered));

				// Over-ordered rows turn both figures to the not-ok colour, e.g. state 3 with 5
				// ordered shows -2; otherwise only a positive ordered figure is shown in the ok
				// colour.
				if (ordered > quantity) {
					textViewOrderedQuantity.setTextColor(notokcolor);
					textViewQuantity.setTextColor(notokcolor);
				} else {
					textViewQuantity.setTextColor(neutralcolor);
					if (ordered > 0) {
						textViewOrderedQuantity.setTextColor(okcolor);
					} else {
						textViewOrderedQuantity.setTextColor(neutralcolor);
					}
				}
			}
		};

		setListAdapter(myAdapter);

	}

	/**
	 * Each pair holds the ascending and descending strategy for one header, in the order name then
	 * price, matching the top panel regions.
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

	/**
	 * Taps and long taps on rows show nothing on this screen.
	 */
	@Override
	protected void showInfo(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	protected void showInfoLong(AdapterView<?> parent, View view, int position,
			long id) {

	}

	/**
	 * Returns the id of the confirmed row to the calling activity
	 * and closes this list.
	 * 
	 * @param parent
	 *            The AdapterView where the click happened.
	 * @param view
	 *            The view within the AdapterView that was clicked (this will be
	 *            a view provided by the adapter)
	 * @param position
	 *            The position of the view in the adapter.
	 * @param id
	 *            The row id of the item that was clicked.
	 */
	@Override
	protected void returnResult(AdapterView<?> parent, View view, int position,
			long id) {
		Intent retIntent = new Intent();

		retIntent.putExtra("com.galberio.venddroid.result", id);

		setResult(Activity.RESULT_OK, retIntent);
		finish();
		// Passing zero for both animations suppresses the closing transition after finish.
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// When the preference disallows rotation, a landscape orientation in the passed
		// configuration is rewritten to portrait.
		if (!PreferencesManager.INSTANCE
				.getAllowRotation(ViewArticlesListActivity.this)) {
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				newConfig.orientation = Configuration.ORIENTATION_PORTRAIT;
			}
		}
	}

	/**
	 * A null GROUP1 value shows the default label; values set in this class come from
	 * Long.toString, so parsing them as long succeeds.
	 */
	private void updateSpinner1Text() {
		String gr1 = myManager
				.getWhereValue(SellDroidContentProvider.PRODUCTS.Columns.GROUP1);
		if (gr1 == null) {
			gr1 = "dow. producent";
		} else {
			long i = Long.valueOf(gr1);
			gr1 = Helpers.nameForGroup1(i, this);
		}
		spinner1.setText(gr1);
	}

	private void updateSpinner2Text() {
		String gr2 = myManager
				.getWhereValue(SellDroidContentProvider.PRODUCTS.Columns.GROUP2);
		if (gr2 == null) {
			gr2 = "dow. grupa";
		} else {
			long i = Long.valueOf(gr2);
			gr2 = Helpers.nameForGroup2(i, this);
		}
		spinner2.setText(gr2);
	}

	private void updateSpinner3Text() {
		String gr3 = myManager
				.getWhereValue(SellDroidContentProvider.PRODUCTS.Columns.GROUP3);
		if (gr3 == null) {
			gr3 = "dow. rodzaj";
		} else {
			long i = Long.valueOf(gr3);
			gr3 = Helpers.nameForGroup3(i, this);
		}
		spinner3.setText(gr3);
	}

	/**
	 * Shows the default text when no promotion is selected, otherwise the promotion's name looked
	 * up by id.
	 */
	private void updateSpinnerPromocje() {
		String gr = "towar dow.";
		if (selected_promotion != -1) {
			gr = Helpers.nameForPromotions(selected_promotion, this);
		}
		spinnerPromocje.setText(gr);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case REQUEST_CODE_GROUP1:
			if (resultCode == Activity.RESULT_OK) {
				// A missing id extra defaults to 0, which counts as a real id and sets a filter;
				// only a negative id clears the GROUP1 restriction.
				long ret = data
						.getLongExtra(
								"com.galberio.venddroid.id",
								0);

				if (ret >= 0) {
					myManager.setWhereValue(
							SellDroidContentProvider.PRODUCTS.Columns.GROUP1,
							Long.toString(ret));
				} else {
					myManager
							.clearWhereValue(SellDroidContentProvider.PRODUCTS.Columns.GROUP1);
				}
				updateSpinner1Text();
				myManager.update();
			}
			break;
		case REQUEST_CODE_GROUP2:
			if (resultCode == Activity.RESULT_OK) {
				long ret = data
						.getLongExtra(
								"com.galberio.venddroid.id",
								0);

				if (ret >= 0) {
					myManager.setWhereValue(
							SellDroidContentProvider.PRODUCTS.Columns.GROUP2,
							Long.toString(ret));
				} else {
					myManager
							.clearWhereValue(SellDroidContentProvider.PRODUCTS.Columns.GROUP2);
				}
				updateSpinner2Text();
				myManager.update();
			}
			break;
		case REQUEST_CODE_GROUP3:
			if (resultCode == Activity.RESULT_OK) {
				long ret = data
						.getLongExtra(
								"com.galberio.venddroid.id",
								0);

				if (ret >= 0) {
					myManager.setWhereValue(
							SellDroidContentProvider.PRODUCTS.Columns.GROUP3,
							Long.toString(ret));
					// numer_typu_dok follows a chosen group, but a cleared choice leaves its
					// previous value.
					numer_typu_dok = (int) ret;
				} else {
					myManager
							.clearWhereValue(SellDroidContentProvider.PRODUCTS.Columns.GROUP3);
				}
				updateSpinner3Text();
				myManager.update();
			}
			break;
		case REQUEST_CODE_PROMOTIONS:
			if (resultCode == Activity.RESULT_OK) {
				long ret = data
						.getLongExtra(
								"com.galberio.venddroid.id",
								0);

				if (ret >= 0) {
					selected_promotion = ret;

					// The chosen promotion is also stored globally as an int; a negative choice
					// stores -1, which the check below treats as no promotion.
					Constants.getInstance().setPromo((int)selected_promotion);
					
					 myManager
					.setOther( 1, "(select 1 from product_promotion where id_promotion="+String.valueOf(selected_promotion)+" and id_product =_id)");
				} else {
					selected_promotion = -1;
					Constants.getInstance().setPromo((int)selected_promotion);
					myManager
					.clearOther(1);
				}

				// In vending modes 1 and 2 the projection swaps sorter columns: SORTEROK with a
				// positive promotion, SORTERNO otherwise; removing both first means only the
				// chosen one is added back.
				if (Constants.getInstance().getVending() == 1
						|| Constants.getInstance().getVending() == 2) {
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
				updateSpinnerPromocje();
				myManager.update();
			}
			// Logged after every promotion result, including a cancelled picker.
			Log.d("selected_promotion", String.valueOf(selected_promotion));
			break;
		case REQUEST_CODE_ADNEWS:
			if (resultCode == RESULT_CODE_ADNEWS_SELECT) {
				int i = data
						.getIntExtra(
								"com.galberio.venddroid.select_promo",
								0);
				selected_promotion = i;
				updateSpinnerPromocje();

				// Slot 1 is cleared before being set, so the adnews promotion replaces any
				// promotion filter already there.
				myManager.clearOther(1);
				myManager
				.setOther( 1, "(select 1 from product_promotion where id_promotion="+String.valueOf(selected_promotion)+" and id_product =_id)");

				myManager.update();
			}
			break;
		case REQUEST_CODE_EAN:
			// Check if scanner was successful
			if (resultCode == Activity.RESULT_OK) {
				// The scanned text becomes the EAN where-value directly, and the camera icon
				// switches to show that a scan filter is active.
				String ean = data.getStringExtra("SCAN_RESULT");
				data.getStringExtra("SCAN_RESULT_FORMAT");
				myManager
						.setWhereValue(
								SellDroidContentProvider.PRODUCTS.Columns.EAN,
								ean);
				myManager.update();
				ean_active = true;
				eanscanner.setImageResource(R.drawable.camera_mini2);
			} else if (resultCode == Activity.RESULT_CANCELED) {
				Toast toast = Toast.makeText(this,
						"Skanowanie zostało anulowane.", Toast.LENGTH_LONG);
				// A cancelled scan shows its notice near the top, offset 25 across and 400 down.
				toast.setGravity(Gravity.TOP, 25, 400);
				toast.show();
			}
			break;
		default:
			// Any other request code is passed to the base class.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent touchevent) {
		// A swipe counts when the finger lifts more than 300 pixels below where it went down: down
		// at 100 and up at 450 opens the adnews, up at 350 does not.
		if (czy_gazetka) { // Jezeli byla pobrana gazetka :)
			switch (touchevent.getAction()) {
			case MotionEvent.ACTION_DOWN:
				oldTouchValue = touchevent.getY();
				break;
			case MotionEvent.ACTION_UP:
				float currentY = touchevent.getY();
				if (oldTouchValue < currentY - 300) {
					long aktualna = com.galberio.venddroid.model.Adnews
							.AdnewsFindNow(getBaseContext());
					if (aktualna != -1) {
						Intent gazetka = new Intent(
								ViewArticlesListActivity.this,
								ViewAdnewsDetailsActivity.class);
						gazetka.putExtra(
								"com.galberio.venddroid.adnews_choose_id",
								aktualna);
						gazetka.putExtra(
								"com.galberio.venddroid.can_down", true);
						startActivityForResult(gazetka, REQUEST_CODE_ADNEWS);
						overridePendingTransition(R.anim.up_in, R.anim.up_out);
					} else {
						AlertDialog alertDialog;
						alertDialog = new AlertDialog.Builder(
								ViewArticlesListActivity.this).create();
						alertDialog.setTitle("Uwaga");
						alertDialog.setMessage("Nie ma aktywnych gazetek.");
						alertDialog.show();
					}
					// The event is reported as handled only after a qualifying swipe; every other
					// event returns false.
					return true;
				}
				break;

			}
		}
		return false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the scan flag and promotion id are saved here; everything else is left to the base
		// class.
		outState.putBoolean("ean_active", ean_active);
		outState.putLong("selected_promotion", selected_promotion);
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		ean_active = state.getBoolean("ean_active");
		// The scan icon is restored to match the saved flag.
		if (ean_active)
			eanscanner.setImageResource(R.drawable.camera_mini2);
		selected_promotion = state.getLong("selected_promotion");
		// The promotion filter follows the restored choice, not the one onCreate seeded.
		if (selected_promotion != -1)
			myManager.setOther( 1, "(select 1 from product_promotion where id_promotion="+String.valueOf(selected_promotion)+" and id_product =_id)");
		else
			myManager.clearOther(1);
		// The query runs again so the list reflects the restored promotion clause before the label
		// is refreshed.
		myManager.update();
		updateSpinnerPromocje();
	}
}
