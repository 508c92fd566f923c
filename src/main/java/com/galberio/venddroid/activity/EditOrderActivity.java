/*
 * Drives the screen where one customer's order is viewed, edited and saved. The Order arrives as a
 * bundle, taken from saved state first and otherwise from the launching intent. setUpOrder stores
 * it in mOrder and fills the customer header, then updateView fills the detail fields and sets
 * which buttons are enabled. Each button starts a child activity with a request code, and
 * onActivityResult routes the returned data back into mOrder by that code before refreshing the
 * view. The order is saved only by the accept button, the back-press dialog or after copying
 * positions, and clearMemory drops every reference once the activity is destroyed.
 */
package com.galberio.venddroid.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galberio.venddroid.R;
import com.galberio.venddroid.activity.base.SellDroidBaseActivity;
import com.galberio.venddroid.core.Logger;
import com.galberio.venddroid.core.exception.BadDiscountException;
import com.galberio.venddroid.core.managers.PermissionManager;
import com.galberio.venddroid.helpers.Formatter;
import com.galberio.venddroid.helpers.StringHelper;
import com.galberio.venddroid.helpers.ViewHelper;
import com.galberio.venddroid.model.Customer;
import com.galberio.venddroid.model.Order;
import com.galberio.venddroid.service.SellDroidGpsService;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Okno realizujace edycje i tworzenie zamowien
 */
public class EditOrderActivity extends SellDroidBaseActivity
{
	// Identyfikatory żądań kierowanych do innych aktywności:
	private static final int REQUEST_CODE_GET_CUSTOMER = 1;
	private static final int REQUEST_CODE_EDIT_PRODUCTS = 2;
	private static final int REQUEST_CODE_EDIT_DELIVERYDATE = 3;
	private static final int REQUEST_CODE_EDIT_DOCTERMIN = 4;
	private static final int REQUEST_CODE_EDIT_OTHERINFO = 5;
	private static final int REQUEST_CODE_EDIT_DISCOUNT = 6;
	private static final int REQUEST_CODE_COPY_POSITIONS = 7;
	private static final int REQUEST_CODE_EDIT_DOCTYPE = 8;
	private static final int REQUEST_CODE_EDIT_PAYMENTTYPE = 9;
	private static final int REQUEST_CODE_VIEW_SALES = 10;

	// Prywatne pola z referencjami do poszczególnych pól formularza:
	private LinearLayout detailsLayout;
	private TextView shortNameView, nameView, addressView, nipView, attView,
			debtLimitView, usedDebtView, remainingView, nettoView, vatView,
			bruttoView, deliveryDateView, deadlineView, docTypeSpinner,
			paymentTypeSpinner, outdatedDebtView;
	private Button acceptButton, otherInfoButton, historyButton, salesButton,
			editOrderButton, paymentButton, photoButton;

	// Obiekt zawierający dane edytowanego zamówienia:
	Order mOrder = null;

	private TextView textViewOtherInfo;

	private TextView textViewDiscount;

	private Button buttonSurveys;
	private TextView viewDocType;
	private String id_customer;

	// Listener przypisywany do kontrolki wybierającej datę dostawy:
	private OnDateSetListener mDateSetListener = new OnDateSetListener()
	{
		// Receives the picker's year, zero-based month and day. The java.util.Date constructor
		// counts years from 1900, hence the subtraction, which is undone by the +1900 in
		// onCreateDialog. setUpOrder is rerun so the new date is shown.
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth)
		{
			mOrder.setDeliveryDate(new Date(year - 1900, monthOfYear,
					dayOfMonth));
			setUpOrder(mOrder);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.d("SEBA:Activity", "EditOrderActivity start");
		setContentView(R.layout.neworder);
		ViewHelper.setFontSize(new int[]
		{ R.id.textViewCustomerShortName, R.id.textViewCustomerName,
				R.id.textViewCustAtt, R.id.textViewCustomerAddress,
				R.id.textViewNip, R.id.textViewCustomerNip }, "small_font2",
				this);
		ViewHelper.setFontSize(new int[]
		{ R.id.label5, R.id.label6, R.id.label7, R.id.label8, R.id.label9,
				R.id.label10, R.id.label11, R.id.label12 }, "small_font3", this);
		ViewHelper.setFontSize(new int[]
		{ R.id.textViewDeadline, R.id.textViewDeliveryDate,
				R.id.textViewDiscount, R.id.textViewDeadline,
				R.id.textViewTypeDoc, R.id.textViewOtherInfo }, "big_font2",
				this);
		ViewHelper.setFontSize(new int[]
		{ R.id.buttonEditOtherInfo, R.id.buttonAcceptOrder,
				R.id.buttonEditOrder, R.id.buttonSalesHistory,
				R.id.buttonSurveys }, "button_font1", this);
		// Przypisanie komponentów:
		setUpComponents();

		// Saved state takes priority over the intent extra so that edits made before the activity
		// was recreated are kept. Both sources use the same bundle key that onSaveInstanceState
		// writes.
		if (savedInstanceState != null
				&& savedInstanceState.getBundle("com.galberio.venddroid.order") != null)
		{
			setUpOrder(Order.fromBundle(savedInstanceState
					.getBundle("com.galberio.venddroid.order"), this));
		} else
		{
			// Odtworzenie danych edytowanego zamówienia:
			Intent mIntent = getIntent();

			setUpOrder(Order.fromBundle(mIntent
					.getBundleExtra("com.galberio.venddroid.order"), this));
		}
		// Aktywnosc nowego/edytora zlecenia

		Button editOrderButton = (Button) findViewById(R.id.buttonEditOrder);
		// Opens the products list in mode 1 with the adnews flag set. The history and sales
		// buttons below open the same activity in modes 2 and 3. All three share
		// REQUEST_CODE_EDIT_PRODUCTS, so their results are handled alike: mOrder is replaced with
		// the returned bundle.
		editOrderButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent mIntent = new Intent(EditOrderActivity.this,
						EditProductsListActivity.class);
				mIntent.putExtra("com.galberio.venddroid.order", mOrder.toBudnle());
				mIntent.putExtra("com.galberio.venddroid.vend", 1);
				mIntent.putExtra("com.galberio.venddroid.adnews", true);
				startActivityForResult(mIntent, REQUEST_CODE_EDIT_PRODUCTS);
				overridePendingTransition(0, 0);
			}
		});
		// Aktywnosc historii/ewidencji sprzedazy

		Button historyButton = (Button) findViewById(R.id.buttonProductsHistory);
		historyButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent mIntent = new Intent(EditOrderActivity.this,
						EditProductsListActivity.class);
				mIntent.putExtra("com.galberio.venddroid.order", mOrder.toBudnle());
				mIntent.putExtra("com.galberio.venddroid.vend", 2);
				startActivityForResult(mIntent, REQUEST_CODE_EDIT_PRODUCTS);
				overridePendingTransition(0, 0);
			}
		});
		// Aktywnosc ewidencji towarow

		Button salesButton = (Button) findViewById(R.id.buttonSalesHistory);
		salesButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent mIntent = new Intent(EditOrderActivity.this,
						EditProductsListActivity.class);
				mIntent.putExtra("com.galberio.venddroid.order", mOrder.toBudnle());
				mIntent.putExtra("com.galberio.venddroid.vend", 3);

				startActivityForResult(mIntent, REQUEST_CODE_EDIT_PRODUCTS);
				overridePendingTransition(0, 0);
			}
		});
		// acceptButton is the field bound by setUpComponents, which must run before this line. The
		// order is saved before the screen closes. The GPS service is started on the application
		// context only when the permission manager allows it.
		acceptButton.setOnClickListener(new OnClickListener()
		{

			public void onClick(View view)
			{
				mOrder.save(EditOrderActivity.this);
				if (PermissionManager.INSTANCE.canGps(EditOrderActivity.this))
				{
					getApplication().startService(
							new Intent(getApplication(),
									SellDroidGpsService.class));
				}
				EditOrderActivity.this.finish();
				overridePendingTransition(0, 0);
			}
		});

		// Zmiana daty dostawy niedostepna przy sprzedazy obwoznej

		deliveryDateView.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				if (!PermissionManager.INSTANCE
						.canVanselling(EditOrderActivity.this))
				{
					// showDialog with this id is answered by onCreateDialog, which builds a date
					// picker seeded from the order's current delivery date.
					showDialog(REQUEST_CODE_EDIT_DELIVERYDATE);
				}
			}
		});
		// aktywnosc numeru DOK

		deadlineView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Edits the document term through EditNumberActivity in mode 1. The result comes
				// back as an int under the same value key and defaults to 1 when that extra is
				// missing.
				Intent mIntent = new Intent(EditOrderActivity.this,
						EditNumberActivity.class);
				mIntent.putExtra("com.galberio.venddroid.mode", 1);
				mIntent.putExtra("com.galberio.venddroid.value",
						mOrder.getDocumentTermin());
				mIntent.putExtra("com.galberio.venddroid.caption", "licznik");
				startActivityForResult(mIntent,
						REQUEST_CODE_EDIT_DOCTERMIN);
				overridePendingTransition(0, 0);
			}
		});
		// Aktywnosc Dane wewnetrzne - Komentarz wewnetrzny

		otherInfoButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Passes the current description to the editor. The returned text is escaped with
				// StringHelper before it is stored.
				Intent mIntent = new Intent(EditOrderActivity.this,
						TextEditActivity.class);
				mIntent.putExtra("com.galberio.venddroid.text", mOrder
						.getDescription());
				startActivityForResult(mIntent,
						REQUEST_CODE_EDIT_OTHERINFO);
				overridePendingTransition(0, 0);
			}
		});
		Button paymentButton = (Button) findViewById(R.id.buttonPayment);
		paymentButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Opens the customer's payments, keyed by the customer's inner id, without waiting
				// for a result.
				Intent mIntent = new Intent(EditOrderActivity.this,
						CustomerPaymentActivity.class);
				mIntent.putExtra("com.galberio.venddroid.customer_id", mOrder
						.getCustomer().getInnerId());
				startActivity(mIntent);
				overridePendingTransition(0, 0);
			}
		});
		Button photoButton = (Button) findViewById(R.id.buttonPhoto);
		photoButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{

				Intent nintent = new Intent(EditOrderActivity.this,
						ViewSurveysDetailsActivity.class);
				nintent.putExtra("com.galberio.venddroid.surveys_choose_customer_id",
						mOrder.getCustomer().getInnerId());
				// The survey id sent by this button is fixed at 7 and is passed as a long extra.
				long
				argPhoto = 7;
				nintent.putExtra("com.galberio.venddroid.surveys_choose_id",
						argPhoto);

				startActivity(nintent);
				overridePendingTransition(0, 0);
			}
		});

		// Rodzaj dokumentu i platnosci wybierane z listy (wynik: requesty 8 i 9)
		viewDocType.setOnClickListener(chooseValue(R.array.DocumentTypes, "Wybierz rodzaj dokumentu", REQUEST_CODE_EDIT_DOCTYPE));
		paymentTypeSpinner.setOnClickListener(chooseValue(R.array.PaymentTypes, "Wybierz rodzaj płatności", REQUEST_CODE_EDIT_PAYMENTTYPE));

		ViewHelper.setBorderColor(new int[]
		{ R.id.border1, R.id.border2, R.id.border3, R.id.border4, R.id.border5 }, this);
		// Tapping the orders area opens the customer's details in copy mode and passes this
		// order's id as dont_allow. The chosen order's id returns under
		// REQUEST_CODE_COPY_POSITIONS.
		View mview = findViewById(R.id.linearLayoutShowOrders);
		mview.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent mintent = new Intent(EditOrderActivity.this,
						ViewCustomerDetails.class);
				mintent.putExtra("com.galberio.venddroid.id_customer",
						mOrder.getCustomer().getInnerId());
				mintent.putExtra("com.galberio.venddroid.copy_positions", true);
				mintent.putExtra("com.galberio.venddroid.dont_allow", mOrder
						.getId());
				startActivityForResult(mintent, REQUEST_CODE_COPY_POSITIONS);
				overridePendingTransition(0, 0);
			}

		});
		// Edycja rabatu tylko przy odpowiednim uprawnieniu
		if (PermissionManager.INSTANCE.canEditDefaultDiscount(this))
		{
			// The listener is attached only with the discount permission, so without it the
			// discount field can only be read. The edited value returns under
			// REQUEST_CODE_EDIT_DISCOUNT.
			textViewDiscount.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					EditBigDecimalActivity.editValue(mOrder
							.getCustomerDiscount(), false, false, true, 2,
							EditOrderActivity.this,
							REQUEST_CODE_EDIT_DISCOUNT, "pozostała gotówka");
				}
			});
		}
		// The surveys button starts disabled. It is enabled and wired only when the survey
		// permission is present.
		buttonSurveys = (Button) findViewById(R.id.buttonSurveys);
		buttonSurveys.setEnabled(false);
		if (PermissionManager.INSTANCE.canSurveys(this))
		{
			buttonSurveys.setEnabled(true);
			buttonSurveys.setOnClickListener(new OnClickListener()
			{

				public void onClick(View view)
				{
					Intent mi = new Intent(EditOrderActivity.this,
							ViewSurveysListActivity.class);
					mi.putExtra("com.galberio.venddroid.id_customer",
							mOrder.getCustomer().getInnerId());
					startActivity(mi);
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data)
	{
		// Request codes not listed here are passed to the base class. Each case acts only on
		// RESULT_OK, except choosing a customer, where any other result closes this screen.
		switch (requestCode)
		{
		case REQUEST_CODE_GET_CUSTOMER:
			if (resultCode == RESULT_OK)
			{
				// Starts a new Order for the chosen customer id, read with a default of 0 when the
				// extra is missing. It replaces whatever mOrder held before.
				setUpOrder(new Order(new Customer(data.getLongExtra(
						"com.galberio.venddroid.result", 0L), this)));
			} else
			{
				finish();
				overridePendingTransition(0, 0);
			}
			break;
		case REQUEST_CODE_EDIT_PRODUCTS:
			if (resultCode == RESULT_OK)
			{
				// The child activity returns the whole edited order, which replaces mOrder
				// outright and is not merged with it.
				setUpOrder(Order.fromBundle(data
						.getBundleExtra("com.galberio.venddroid.order"), this));
			}
			break;
		case REQUEST_CODE_EDIT_DOCTERMIN:
			if (resultCode == RESULT_OK)
			{
				mOrder.setDocumentTermin(data.getIntExtra(
						"com.galberio.venddroid.value", 1));
				setUpOrder(mOrder);
			}
			break;
		case REQUEST_CODE_EDIT_OTHERINFO:
			if (resultCode == RESULT_OK)
			{
				// The view is refreshed so the description field shows the new text.
				mOrder.setDescriprion(StringHelper.escape(data
						.getStringExtra("com.galberio.venddroid.text")));
				updateView();
			}
			break;
		case REQUEST_CODE_EDIT_DISCOUNT:
			if (resultCode == RESULT_OK)
			{
				try
				{
					// setCustomerDiscount can throw BadDiscountException for a rejected value;
					// that shows the error toast and skips updateView. A false return shows a
					// toast "OK" before the view is refreshed.
					if (!mOrder.setCustomerDiscount(EditBigDecimalActivity
							.getValue(data)))
					{
						Toast.makeText(EditOrderActivity.this, "OK", Toast.LENGTH_LONG).show();
					}
					updateView();
				} catch (BadDiscountException e)
				{
					Toast.makeText(this, "Wartosc gotówki niepoprawna.", Toast.LENGTH_LONG)
							.show();
				}
			}
			break;
		case REQUEST_CODE_COPY_POSITIONS:
			if (resultCode == RESULT_OK)
			{
				// Copies positions from the order whose id came back, using -1 when the id is
				// absent. A false result only warns that some positions were skipped. The order is
				// saved before the products list opens, so the copied positions stay stored even
				// if that list returns without RESULT_OK.
				if (!mOrder.addPositions(
						data.getLongExtra("com.galberio.venddroid.id", -1), this))
				{
					Toast
							.makeText(
									this,
									"Nie wszystkie pozycje mogły zostać dodane.",
									Toast.LENGTH_LONG).show();
				}
				mOrder.save(this);
				updateView();
				Intent mIntent = new Intent(this, EditProductsListActivity.class);
				mIntent.putExtra("com.galberio.venddroid.order", mOrder.toBudnle());
				startActivityForResult(mIntent, REQUEST_CODE_EDIT_PRODUCTS);
				overridePendingTransition(0, 0);
			}
			break;
		case REQUEST_CODE_EDIT_DOCTYPE:
			if (resultCode == RESULT_OK)
			{
				// The document and payment types arrive as the selected string. updateView reads
				// the document type to choose the label and the enabled buttons.
				mOrder.setDocumentType(data
						.getStringExtra("com.galberio.venddroid.selected"));
				updateView();
			}

			break;
		case REQUEST_CODE_EDIT_PAYMENTTYPE:
			if (resultCode == RESULT_OK)
			{
				mOrder.setPaymentType(data
						.getStringExtra("com.galberio.venddroid.selected"));
				updateView();
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Fills the customer header from nOrder, then assigns mOrder before calling updateView, which
	 * reads only the field. Calling updateView before the assignment would show the previous
	 * order. A null nOrder or customer fails at the first getter.
	 */
	private void setUpOrder(Order nOrder)
	{
		Customer mCustomer = nOrder.getCustomer();
		shortNameView.setText(mCustomer.getShortName());
		addressView.setText(mCustomer.getPostcode() + " "
				+ mCustomer.getCity(this) + " " + mCustomer.getAddress());
		nipView.setText(mCustomer.getNip());
		attView.setText(mCustomer.getAtt());

		mOrder = nOrder;
		nameView.setText(mOrder.getCustomer().getName1());
		updateView();
	}

	private OnClickListener chooseValue(final int values, final String title, final int requestCode)
	{
		return new OnClickListener()
		{
			public void onClick(View v)
			{
				Intent mIntent = new Intent(EditOrderActivity.this, ChooseSimpleValueActivity.class);
				mIntent.putExtra("com.galberio.venddroid.values", values);
				mIntent.putExtra("com.galberio.venddroid.title", title);
				startActivityForResult(mIntent, requestCode);
				overridePendingTransition(0, 0);
			}
		};
	}

	private void updateView()
	{
		paymentTypeSpinner.setText(mOrder.getPaymentType());
		// Handles two states. An empty order hides the price details and keeps the three
		// product-list buttons enabled; accept and the description button are enabled only if the
		// order was saved before. A non-empty order shows the details and enables the product-list
		// buttons according to its document type.
		if (mOrder.isEmpty())
		{
			if (mOrder.isSaved())
			{
				otherInfoButton.setEnabled(true);
				acceptButton.setEnabled(true);
				editOrderButton.setEnabled(true);
				historyButton.setEnabled(true);
				salesButton.setEnabled(true);
			} else
			{
				acceptButton.setEnabled(false);
				otherInfoButton.setEnabled(false);
				editOrderButton.setEnabled(true);
				historyButton.setEnabled(true);
				salesButton.setEnabled(true);
			}
			detailsLayout.setVisibility(View.INVISIBLE);
			viewDocType.setText("Wybierz rodzaj dokumentu");
			viewDocType.setTextColor(Color.RED);
			// The customer's trimmed note is shown as HTML in an alert whenever updateView runs
			// and the note is not blank, so it appears again after every edit that refreshes the
			// view.
			if (!mOrder.getCustomer().getOtherInfo().trim().equals(""))
			{
				String DescInfo = "";
				DescInfo += mOrder.getCustomer().getOtherInfo().trim() + "<br/>";
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(mOrder.getCustomer().getShortName()
						+ " - do wykonania:");
				builder.setMessage(Html.fromHtml(DescInfo));
				builder.show();
			}

		} else
		{
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
			acceptButton.setEnabled(true);
			otherInfoButton.setEnabled(true);
			detailsLayout.setVisibility(View.VISIBLE);
			deliveryDateView.setText(sdf.format(mOrder.getDeliveryDate()));
			deadlineView.setText(Integer.toString(mOrder.getDocumentTermin()));
			// The discount is shifted two decimal places and then truncated to a long before it is
			// passed to Formatter.format2. For example, 0.15 becomes 15 and 0.125 becomes 12.
			textViewDiscount.setText(Formatter.format2(mOrder
					.getCustomerDiscount().movePointRight(2).longValue()));
			if (textViewOtherInfo != null)
			{
				textViewOtherInfo.setText(mOrder.getDescription());
			}
			// All three product-list buttons are disabled first and then re-enabled by substrings
			// of the document type. A type containing none of UZ, IN or SZ leaves all three off.
			editOrderButton.setEnabled(false);
			historyButton.setEnabled(false);
			salesButton.setEnabled(false);
			if (mOrder.getDocumentType().contains("UZ"))
			{
				editOrderButton.setEnabled(true);
			}
			if (mOrder.getDocumentType().contains("IN"))
			{
				historyButton.setEnabled(true);
			}
			if (mOrder.getDocumentType().contains("SZ"))
			{
				salesButton.setEnabled(true);
			}
			// The label checks run in the order UZ, IN, SZ, so when a type contains several codes
			// the last match wins. A type with none of them keeps the label it already had.
			if (mOrder.getDocumentType().contains("UZ"))
			{
				viewDocType.setText("Uzupełnienie");
			}
			if (mOrder.getDocumentType().contains("IN"))
			{
				viewDocType.setText("Inwentaryzacja");
			}
			if (mOrder.getDocumentType().contains("SZ"))
			{
				viewDocType.setText("Szkody");
			}
			viewDocType.setTextColor(Color.RED);
			// The term is shown red when it is below the customer's default term and green
			// otherwise. For example, 7 against a default of 14 is red, and 14 against 14 is
			// green.
			if (mOrder.getDocumentTermin() < mOrder.getCustomer()
					.getDefaultDocTermin())
			{
				deadlineView.setTextColor(Color.RED);
			} else
			{
				deadlineView.setTextColor(Color.GREEN);
			}
			if (!mOrder.getCustomer().getOtherInfo().trim().equals(""))
			{
				String DescInfo = "";
				DescInfo += mOrder.getCustomer().getOtherInfo().trim() + "<br/>";
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(mOrder.getCustomer().getShortName()
						+ " - do wykonania:");
				builder.setMessage(Html.fromHtml(DescInfo));
				builder.show();
			}
		}
	}

	/**
	 * Stores the order under the key that onCreate reads first, so a recreated activity gets back
	 * the edited order. Nothing is stored when mOrder is null.
	 */
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if (mOrder != null)
		{
			outState.putBundle("com.galberio.venddroid.order", mOrder.toBudnle());
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		clearMemory();
	}

	/**
	 * Called only from onDestroy; afterwards mOrder and the view fields are all null.
	 */
	private void clearMemory()
	{
		mOrder = null;
		shortNameView = null;
		nameView = null;
		addressView = null;
		nipView = null;
		attView = null;
		debtLimitView = null;
		usedDebtView = null;
		remainingView = null;
		detailsLayout = null;
		acceptButton = null;
		nettoView = null;
		vatView = null;
		bruttoView = null;
		deliveryDateView = null;
		deadlineView = null;
		docTypeSpinner = null;
		paymentTypeSpinner = null;
		textViewOtherInfo = null;
		otherInfoButton = null;
		outdatedDebtView = null;
		textViewDiscount = null;
		historyButton = null;
		salesButton = null;
		editOrderButton = null;
		paymentButton = null;
		viewDocType = null;
	}

	/**
	 * Binds the fields to views in the neworder layout. onCreate calls it before the order is
	 * loaded and before listeners are attached, because setUpOrder and those listeners dereference
	 * these fields.
	 */
	private void setUpComponents()
	{
		detailsLayout = (LinearLayout) findViewById(R.id.linearLayoutPriceDetails);
		shortNameView = (TextView) findViewById(R.id.textViewCustomerShortName);
		nameView = (TextView) findViewById(R.id.textViewCustomerName);
		addressView = (TextView) findViewById(R.id.textViewCustomerAddress);
		nipView = (TextView) findViewById(R.id.textViewCustomerNip);
		attView = (TextView) findViewById(R.id.textViewCustAtt);
		acceptButton = (Button) findViewById(R.id.buttonAcceptOrder);
		nettoView = (TextView) findViewById(R.id.textViewNetto);
		vatView = (TextView) findViewById(R.id.textViewVat);
		bruttoView = (TextView) findViewById(R.id.textViewBrutto);
		deliveryDateView = (TextView) findViewById(R.id.textViewDeliveryDate);
		deadlineView = (TextView) findViewById(R.id.textViewDeadline);
		textViewOtherInfo = (TextView) findViewById(R.id.textViewOtherInfo);
		otherInfoButton = (Button) findViewById(R.id.buttonEditOtherInfo);
		textViewDiscount = (TextView) findViewById(R.id.textViewDiscount);
		historyButton = (Button) findViewById(R.id.buttonProductsHistory);
		salesButton = (Button) findViewById(R.id.buttonSalesHistory);
		editOrderButton = (Button) findViewById(R.id.buttonEditOrder);
		paymentButton = (Button) findViewById(R.id.buttonPayment);
		photoButton = (Button) findViewById(R.id.buttonPhoto);
		viewDocType = (TextView) findViewById(R.id.textViewTypeDoc);
		paymentTypeSpinner = (TextView) findViewById(R.id.spinnerPaymentType);
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		switch (id)
		{
		case REQUEST_CODE_EDIT_DELIVERYDATE:
			// Converts the stored Date back into the picker's arguments by adding 1900 to getYear.
			// The month stays zero-based on both sides.
			Date mDeliveryDate = mOrder.getDeliveryDate();
			return new DatePickerDialog(this, mDateSetListener, mDeliveryDate
					.getYear()
					+ 1900, mDeliveryDate.getMonth(), mDeliveryDate.getDate());
		default:
			return super.onCreateDialog(id);
		}
	}

	@Override
	public void onBackPressed()
	{
		// && binds before ||. The window therefore closes without asking when the order is empty
		// and was never saved, or when it has no changes. Otherwise a dialog offers three choices:
		// save, stay, or leave without saving.
		if (mOrder.isEmpty() && !mOrder.isSaved() || !mOrder.changed())
		{
			// Brak zmian do zapisania - zamykamy okno
			finish();
			overridePendingTransition(0, 0);
		} else
		{
			// Wyskakujące okienko z pytaniem...
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder
					.setMessage("Próbujesz wyjść z okienka nie zapisując zmian.")
					.setCancelable(false).setPositiveButton("Zapisz",
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,
										int id)
								{
									mOrder.save(EditOrderActivity.this);
									EditOrderActivity.this.finish();
									dialog.cancel();
									overridePendingTransition(0, 0);
								}
							}).setNegativeButton("Anuluj",
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,
										int id)
								{
									dialog.cancel();
								}
							}).setNeutralButton("Nie zapisuj",
							new android.content.DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,
										int which)
								{
									EditOrderActivity.this.finish();
									dialog.cancel();
									overridePendingTransition(0, 0);
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	@Override
	protected void onStart()
	{
		Logger.info("w8", this);
		super.onStart();
		if (mOrder != null)
		{
			mOrder.getCustomer();
		}
	}
}
