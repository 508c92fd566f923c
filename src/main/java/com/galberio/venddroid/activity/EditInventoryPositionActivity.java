/*
 * Shows one order position's product details and lets the user edit up to four price and quantity
 * pairs, its notes and the product's EAN. The position, customer and document-type number arrive
 * in the launching intent, or in the saved state after a rotation. Each tappable field starts an
 * editor activity for a result, and onActivityResult applies the returned value through the
 * position's setters. When a setter reports a change, the position's discount type becomes "E".
 * updateView then redraws every field and reloads promotional prices for this customer and product
 * from the content provider. Confirming returns the position bundle together with the caller's
 * list row index.
 */
package com.galberio.venddroid.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galberio.venddroid.R;
import com.galberio.venddroid.activity.base.SellDroidBaseActivity;
import com.galberio.venddroid.contentprovider.SellDroidContentProvider;
import com.galberio.venddroid.core.Constants;
import com.galberio.venddroid.core.Logger;
import com.galberio.venddroid.core.SellDroidRounder;
import com.galberio.venddroid.core.exception.BadDiscountException;
import com.galberio.venddroid.core.exception.ChangedPriceException;
import com.galberio.venddroid.core.exception.PriceTooLowException;
import com.galberio.venddroid.core.exception.QuantityTooBigException;
import com.galberio.venddroid.core.managers.PermissionManager;
import com.galberio.venddroid.helpers.StringHelper;
import com.galberio.venddroid.helpers.ViewHelper;
import com.galberio.venddroid.model.Customer;
import com.galberio.venddroid.model.OrderPosition;

import java.math.BigDecimal;

/**
 * Editing screen whose only working state is mPosition: every edit writes into it, and it is what
 * is saved on rotation and returned to the caller.
 */
public class EditInventoryPositionActivity extends SellDroidBaseActivity {
	// pozycja
	private OrderPosition mPosition;
	// kontrachent
	private Customer mCustomer;

	
	 /**
	  * Document-type number, 0 when absent. updateView hides rows and relabels columns when it is
	  * 1 or 2.
	  */
	 private int numer_typu_dok;
	 /**
	  * Box count derived by the quantity edits; it is recomputed with every accepted quantity or
	  * box edit.
	  */
	 private double boxcount;
	 /**
	  * Read once in onCreate from PermissionManager.onlyFullBoxes; when both this and zps are set,
	  * this one decides the rounding.
	  */
	 private boolean zpo;
	 /**
	  * Read once in onCreate from PermissionManager.onlyComplete; it rounds up to whole pieces,
	  * and only when zpo is off.
	  */
	 private boolean zps;
	 /**
	  * Product's count in a box as a float; zero makes the quantity edit skip all box arithmetic.
	  */
	 private float mnoznik;
	


	 
     private TextView  textPrice1;
	 private TextView  textPrice2;
	 private TextView  textPrice3;
	 private TextView  textPrice4;
	 private TextView textViewlab1;
	 private TextView textViewlab2;
	 private LinearLayout LLView2;
	 private LinearLayout LLView3;
	 private LinearLayout LLView4;
	 private LinearLayout LLViewP1;
	 private LinearLayout LLViewP2;

	
	// pola tekstowe
	private TextView textViewName;
	private TextView textViewId;
	private TextView textViewVat;

	private TextView textViewEan;
	private TextView textViewGroup;
	private TextView textViewKind;
	private TextView textViewType;
	private TextView textViewCount;
	private TextView textViewCount1;
	private TextView textViewCount2;
	private TextView textViewCount3;
	private TextView textViewCount4;
	private TextView textViewPrice;
	private TextView textViewPrice1;
	private TextView textViewPrice2;
	private TextView textViewPrice3;
	private TextView textViewPrice4;
	private TextView textViewDPrice;
	private TextView textViewDiscount;
	private TextView textViewOtherInfo;
	private TextView textViewBoxCount;
	private TextView textViewDType;
	private TextView textViewMarkup;
	private TextView textViewMarkupLabel;



	// request code dla edytowanych pol
	private final static int REQUEST_CODE_EDIT_QUANTITY = 1;
	/**
	 * Request codes must stay distinct from each other and from the literal 8888 and 9999 codes,
	 * because onActivityResult dispatches on them alone; rows use 11/21/31/41 for quantities and
	 * 12/22/32/42 for prices.
	 */
	private final static int REQUEST_CODE_EDIT_OTHERINFO = 2;
	private final static int REQUEST_CODE_EDIT_DISCOUNT = 3;
	private final static int REQUEST_CODE_EDIT_BOXQUANTITY = 4;
	private final static int REQUEST_CODE_EDIT_PRICE = 5;
	private final static int REQUEST_CODE_EDIT_RPRICE = 6;
	private final static int REQUEST_CODE_EDIT_QUANTITY1 = 11;
	private final static int REQUEST_CODE_EDIT_QUANTITY2 = 21;
	private final static int REQUEST_CODE_EDIT_QUANTITY3 = 31;
	private final static int REQUEST_CODE_EDIT_QUANTITY4 = 41;
	private final static int REQUEST_CODE_EDIT_PRICE1 = 12;
	private final static int REQUEST_CODE_EDIT_PRICE2 = 22;
	private final static int REQUEST_CODE_EDIT_PRICE3 = 32;
	private final static int REQUEST_CODE_EDIT_PRICE4 = 42;
	private final static int REQUEST_CODE_EDIT_MARKUP = 7;
	private String textMarza;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before any findViewById or font sizing below, or those lookups
		// return null.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editinventoryposition);

		Logger.info("w9", EditInventoryPositionActivity.this);
		ViewHelper.setFontSize(new int[] { R.id.textViewProductName },
				"big_font1", EditInventoryPositionActivity.this);
		ViewHelper.setFontSize(new int[] { R.id.textViewProductId,
				R.id.textViewProductVat, R.id.textViewProductEan,
				R.id.textViewProductGroup, R.id.textViewProductType,
				R.id.textViewProductKind, R.id.label1, R.id.label2, 
				R.id.label3, R.id.label4, R.id.label5,
				R.id.label6, R.id.textViewOtherInfoLabel, R.id.textViewOtherInfo },
				"small_font3", EditInventoryPositionActivity.this);
		ViewHelper.setFontSize(new int[] {R.id.textViewPrice1,R.id.textViewPrice2,R.id.textViewPrice3,R.id.textViewPrice4,R.id.textViewCount1,R.id.textViewCount2,R.id.textViewCount3,R.id.textViewCount4 },
				"big_font2", EditInventoryPositionActivity.this);		
		
		ViewHelper.setFontSize(new int[] { R.id.buttonOk,

		R.id.buttonEditOtherInfo }, "button_font1",
				EditInventoryPositionActivity.this);

		// pobieranie bundle
		if (savedInstanceState != null
				&& savedInstanceState
						.getBundle("com.galberio.venddroid.position") != null) {
			mPosition = OrderPosition.fromBundle(
					savedInstanceState
							.getBundle("com.galberio.venddroid.position"),
					this);
			// zeby ekran sie poprawnie obracal:
			mCustomer = new Customer(savedInstanceState.getLong(
					"com.galberio.venddroid.customer_id", 0), this);
			
			numer_typu_dok = savedInstanceState.getInt("com.galberio.venddroid.numer.typu.dok", 0);			
		
		
		
		} else {
			// First launch: the position bundle, customer id and document type are all read from
			// the extras the caller set.
			Intent mIntent = getIntent();
			mPosition = OrderPosition.fromBundle(mIntent
					.getBundleExtra("com.galberio.venddroid.position"),
					this);
			mCustomer = new Customer(
					mIntent.getStringExtra("com.galberio.venddroid.customer_id"),
					this);
			numer_typu_dok = mIntent.getIntExtra("com.galberio.venddroid.numer.typu.dok", 0);

		}

		textViewName = (TextView) this.findViewById(R.id.textViewProductName);
		textViewId = (TextView) this.findViewById(R.id.textViewProductId);
		textViewVat = (TextView) this.findViewById(R.id.textViewProductVat);
		textViewEan = (TextView) this.findViewById(R.id.textViewProductEan);
		textViewGroup = (TextView) this.findViewById(R.id.textViewProductGroup);
		textViewKind = (TextView) this.findViewById(R.id.textViewProductKind);
		textViewType = (TextView) this.findViewById(R.id.textViewProductType);
		textViewMarkup = (TextView) this.findViewById(R.id.textViewMarkup);
		textViewMarkupLabel = (TextView) this
				.findViewById(R.id.textViewMarkupLabel);

		textViewName.setText(mPosition.getProduct().getName());
		textViewId.setText(mPosition.getProduct().getId());
		textViewVat.setText(mPosition.getProduct().getVat().toPlainString());


		// listener dla skanowania ean
		textViewEan.setText(mPosition.getProduct().getEan());
		// EAN scanning is offered only with the canEanProd permission; otherwise the EAN text
		// stays plain and does not react to taps.
		if (PermissionManager.INSTANCE.canEanProd(this)) {
			ViewHelper.setTextColorActive(new int[] { textViewEan.getId() },
					this);
			textViewEan.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Starts the external barcode scanner by intent action; the result comes
						// back in onActivityResult under request code 8888.
						Intent intent = new Intent(
								"com.google.zxing.client.android.SCAN");
						intent.putExtra("SCAN_MODE", "PRODUCT_MODE");
						startActivityForResult(intent, 8888);
					} catch (ActivityNotFoundException anfe) {
						Toast toast = Toast
								.makeText(
										EditInventoryPositionActivity.this,
										"Nie wyskryto skanera kodów.",
										2000);
						toast.show();
					}
				}
			});
		}

		
		
		
		textViewGroup.setText(mPosition.getProduct().getGroup1(this));

		textViewKind.setText(mPosition.getProduct().getGroup2(this));
		textViewType.setText(mPosition.getProduct().getGroup3(this));
		
	    

		textViewOtherInfo = (TextView) this.findViewById(R.id.textViewOtherInfo);
		textViewPrice1 = (TextView) this.findViewById(R.id.textViewPrice1);
		textViewPrice2 = (TextView) this.findViewById(R.id.textViewPrice2);
		textViewPrice3 = (TextView) this.findViewById(R.id.textViewPrice3);
		textViewPrice4 = (TextView) this.findViewById(R.id.textViewPrice4);	
		textViewCount1 = (TextView) this.findViewById(R.id.textViewCount1);
		textViewCount2 = (TextView) this.findViewById(R.id.textViewCount2);
		textViewCount3 = (TextView) this.findViewById(R.id.textViewCount3);		
		textViewCount4 = (TextView) this.findViewById(R.id.textViewCount4);	
		
		LLView2 = (LinearLayout) this.findViewById(R.id.LLView2);
		LLView3 = (LinearLayout) this.findViewById(R.id.LLView3);
		LLView4= (LinearLayout) this.findViewById(R.id.LLView4);

		LLViewP1 = (LinearLayout) this.findViewById(R.id.borderP1);
		LLViewP2= (LinearLayout) this.findViewById(R.id.borderP2);
		
		textPrice1= (TextView) this.findViewById(R.id.textPrice1);
		textPrice2= (TextView) this.findViewById(R.id.textPrice2);
		textPrice3= (TextView) this.findViewById(R.id.textPrice3);
		textPrice4= (TextView) this.findViewById(R.id.textPrice4);
		
		textViewlab1= (TextView) this.findViewById(R.id.textViewlab1);
		textViewlab2= (TextView) this.findViewById(R.id.textViewlab2);
		
		// Cached as a float so the box arithmetic in onActivityResult can divide and multiply
		// doubles directly.
		mnoznik = mPosition.getProduct().getCountInBox().floatValue();
		
		zpo= PermissionManager.INSTANCE.onlyFullBoxes(EditInventoryPositionActivity.this);
		zps= PermissionManager.INSTANCE.onlyComplete(EditInventoryPositionActivity.this);
		// przycisk ok
		Button buttonOk = (Button) this.findViewById(R.id.buttonOk);
		// Returns the current position plus the list row index copied from the launching intent (0
		// if absent), so the caller can tell which row to replace.
		buttonOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent mIntent = new Intent();
				mIntent.putExtras(mPosition.toBundle());
				mIntent.putExtra("com.galberio.venddroid.listview.pos", getIntent()
						.getIntExtra("com.galberio.venddroid.listview.pos", 0));
				setResult(RESULT_OK, mIntent);
				finish();
				overridePendingTransition(0,0);

			}
		});

		// przycik edycji uwag
		Button buttonOtherInfo = (Button) this
				.findViewById(R.id.buttonEditOtherInfo);
		// Opens the text editor prefilled with the current notes; the result is stored in
		// onActivityResult under REQUEST_CODE_EDIT_OTHERINFO.
		buttonOtherInfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent mIntent = new Intent(EditInventoryPositionActivity.this,
						TextEditActivity.class);
				mIntent.putExtra("com.galberio.venddroid.text",
						mPosition.getOtherInfo());

				startActivityForResult(mIntent,
						EditInventoryPositionActivity.REQUEST_CODE_EDIT_OTHERINFO);
				overridePendingTransition(0,0);
				
				
			}
		});

		// wyswietlanie okienka z informaciami o produkcie
		View iview = findViewById(R.id.linearLayoutShowInfo);
		// Shows the product description rendered as HTML in a dialog titled with the trimmed
		// product name.
		iview.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String DescInfo = mPosition.getProduct().getDescription().trim();
				AlertDialog.Builder builder = new AlertDialog.Builder(EditInventoryPositionActivity.this);
				builder.setTitle(mPosition.getProduct().getName().trim());
				builder.setMessage(Html.fromHtml(DescInfo));
				builder.show();
			}
		});

		//
		// listenery dla edytowania pol
		//
		textViewPrice1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each price field opens EditBigDecimalActivity with the row's current price,
				// scale argument 2 and its own request code, so the result lands in the matching
				// setPriceN branch.
				EditBigDecimalActivity.editValue(mPosition.getPrice1(), false, true, false, 2,
						EditInventoryPositionActivity.this, REQUEST_CODE_EDIT_PRICE1,"cena1");
			}
		});
		textViewPrice2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EditBigDecimalActivity.editValue(mPosition.getPrice2(), false, true, false, 2,
						EditInventoryPositionActivity.this, REQUEST_CODE_EDIT_PRICE2,"cena2");
			}
		});
		textViewPrice3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EditBigDecimalActivity.editValue(mPosition.getPrice3(), false, true, false, 2,
						EditInventoryPositionActivity.this, REQUEST_CODE_EDIT_PRICE3,"cena3");
			}
		});
		textViewPrice4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EditBigDecimalActivity.editValue(mPosition.getPrice4(), false, true, false, 2,
						EditInventoryPositionActivity.this, REQUEST_CODE_EDIT_PRICE4,"cena4");
			}
		});
		
		
		
		
	
		textViewCount1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					// Quantity fields use different flag arguments and scale 3 from the price
					// fields, and return under the QUANTITYn request codes.
					EditBigDecimalActivity.editValue(mPosition.getQuantity1(), true, true, true, 3,
							EditInventoryPositionActivity.this, REQUEST_CODE_EDIT_QUANTITY1,"ilość1");
				
			}
		});
	
		
		
		textViewCount2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					EditBigDecimalActivity.editValue(mPosition.getQuantity2(), true, true, true, 3,
							EditInventoryPositionActivity.this,REQUEST_CODE_EDIT_QUANTITY2,"ilość2");
				
				
			}
		});
		
		
		textViewCount3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					EditBigDecimalActivity.editValue(mPosition.getQuantity3(), true, true, true, 3,
							EditInventoryPositionActivity.this,REQUEST_CODE_EDIT_QUANTITY3,"ilość3");
				
				
			}
		});
		
		textViewCount4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					EditBigDecimalActivity.editValue(mPosition.getQuantity4(), true, true, true, 3,
							EditInventoryPositionActivity.this, REQUEST_CODE_EDIT_QUANTITY4,"ilość4");
				
				
			}
		});
		
		
		// Runs only after every view reference above is assigned and mCustomer is set, since
		// updateView writes to all of them and queries by customer id.
		updateView();
		ViewHelper.setBorderColor(new int[] { R.id.border0, R.id.borderC1,
				R.id.borderP1, R.id.borderC2, R.id.borderP2, R.id.borderC3,
				R.id.borderP3, R.id.borderC4, R.id.borderP4 },
				EditInventoryPositionActivity.this);
	}
	
	

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keys must match those read back in onCreate; the customer is saved by inner id, which is
		// what the restore path expects.
		super.onSaveInstanceState(outState);
		outState.putBundle("com.galberio.venddroid.position", mPosition.toBundle());
		outState.putLong("com.galberio.venddroid.customer_id",
				mCustomer.getInnerId());
		outState.putInt("com.galberio.venddroid.numer.typu.dok", numer_typu_dok);
	}

	private void updateView() {
		// Prices are formatted to two decimals; quantities to three decimals, then passed through
		// SellDroidRounder.trim0.
		textViewPrice1.setText(String.format("%.2f", mPosition.getPrice1()));
		textViewCount1.setText(SellDroidRounder.trim0(String.format("%.3f",mPosition.getQuantity1().doubleValue())));
		
		textViewPrice2.setText(String.format("%.2f", mPosition.getPrice2()));
		textViewCount2.setText(SellDroidRounder.trim0(String.format("%.3f",mPosition.getQuantity2().doubleValue())));
		
		textViewPrice3.setText(String.format("%.2f", mPosition.getPrice3()));
		textViewCount3.setText(SellDroidRounder.trim0(String.format("%.3f",mPosition.getQuantity3().doubleValue())));
		
		textViewPrice4.setText(String.format("%.2f", mPosition.getPrice4()));
		textViewCount4.setText(SellDroidRounder.trim0(String.format("%.3f",mPosition.getQuantity4().doubleValue())));
		
	    
		
		// Promo prices reset to "0.00" on every redraw, so a type with no row in the cursor below
		// shows zero.
		textPrice1.setText("0.00");
		textPrice2.setText("0.00");
		textPrice3.setText("0.00");
		textPrice4.setText("0.00");
		
		
		// Document type 1 keeps only the first row; INVISIBLE keeps the hidden rows' space in the
		// layout.
		if (numer_typu_dok==1)
		{
			
			LLView2.setVisibility(View.INVISIBLE);
			LLView3.setVisibility(View.INVISIBLE);
			LLView4.setVisibility(View.INVISIBLE);
	
		}
		
		// Document type 2 keeps two rows, hides the first two promo prices and their borders, and
		// renames the column labels.
		if (numer_typu_dok==2)
		{
			LLView3.setVisibility(View.INVISIBLE);
			LLView4.setVisibility(View.INVISIBLE);
			textPrice1.setVisibility(View.INVISIBLE);
			textPrice2.setVisibility(View.INVISIBLE);
			LLViewP1.setVisibility(View.INVISIBLE);
			LLViewP2.setVisibility(View.INVISIBLE);
			textViewlab1.setText("Miarka");
			textViewlab2.setText("Dodat.\n(gram)");
		}
		
		
		Cursor mCur = null;
		
		// No projection or selection is passed; the customer and product inner ids go in as
		// selection arguments, and the provider behind CONTENTPRICE_URI decides how they are used.
		mCur = this.getContentResolver().query(SellDroidContentProvider.PRODUCTPROMO_T.CONTENTPRICE_URI, null, null, new String[] {
			Long.toString(mCustomer.getInnerId().longValue()), Long.toString(mPosition.getProduct().getInnerId().longValue()) }, null);

	
	// On an empty cursor moveToFirst fails and isAfterLast is true, so the loop is skipped and all
	// promo prices stay "0.00".
	mCur.moveToFirst();
				while (!mCur.isAfterLast())
				{
					// The "type" column picks which of the four promo fields a row fills; if
					// several rows share a type, the last one read wins.
					if (mCur.getString(mCur.getColumnIndex("type")).equals("1"))
					{
						
						// Prices are stored as whole minor units: a stored 1250 becomes 12.50
						// after moving the decimal point two places left.
						textPrice1.setText(new BigDecimal(mCur.getLong(mCur.getColumnIndex("price"))).movePointLeft(2).toString());
						
					}
					if (mCur.getString(mCur.getColumnIndex("type")).equals("2"))
					{
						
						textPrice2.setText(new BigDecimal(mCur.getLong(mCur.getColumnIndex("price"))).movePointLeft(2).toString());
						
					}

					if (mCur.getString(mCur.getColumnIndex("type")).equals("3"))
					{
						
						textPrice3.setText(new BigDecimal(mCur.getLong(mCur.getColumnIndex("price"))).movePointLeft(2).toString());
						
					}
					if (mCur.getString(mCur.getColumnIndex("type")).equals("4"))
					{
						
						textPrice4.setText(new BigDecimal(mCur.getLong(mCur.getColumnIndex("price"))).movePointLeft(2).toString());
						
					}
					mCur.moveToNext();
				}
				// Closed after each redraw because updateView runs again after every activity
				// result.
				mCur.close();
				
				
		if (textViewOtherInfo != null)
			textViewOtherInfo.setText(mPosition.getOtherInfo());

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		BigDecimal ile;
		switch (requestCode) {
		case REQUEST_CODE_EDIT_QUANTITY:
			if (resultCode == RESULT_OK) {
				try {
					ile = EditBigDecimalActivity.getValue(data);
					
					Log.d("Mnożnik ", String.valueOf(mnoznik));
					// With no box size, the typed quantity is stored as is and the box count
					// simply equals it.
					if (mnoznik!=0.0) {

					if (zpo) {
							// Full-boxes rule: pieces are turned into whole boxes, rounding up.
							// For example, 7 pieces with 6 per box gives 1.1667, which is not
							// whole, so Math.round(1.6667) gives 2 boxes and the quantity becomes
							// 12.
							double aa=ile.doubleValue()/(mnoznik);
							if (aa!= (int)aa) {aa= Math.round(0.5+aa);}
							BigDecimal ile_calych_opakowan = new BigDecimal(aa);
							Log.d("pelne boxy Ile ", ile.toString());
							Log.d("pelne boxy ile_calych_opakowan ", String.valueOf(ile_calych_opakowan.intValue()));
							boxcount = ile_calych_opakowan.doubleValue();
							// Multiplies by the BigDecimal count in box rather than the float
							// mnoznik, so the stored quantity uses the product's own value.
							ile_calych_opakowan = ile_calych_opakowan.multiply(mPosition.getProduct().getCountInBox());
							mPosition.setQuantity(SellDroidRounder.roundQuantityFor(ile_calych_opakowan, mPosition.getProduct()));
							
					}
					else {
	                   if (zps) {
		
	  							// Whole-pieces rule: a fractional count is rounded up, so 7.2
	  							// becomes Math.round(7.7) = 8. The box count is then 8 divided by
	  							// the box size.
	  							double aa = ile.doubleValue();
	  							if (aa!= (int)aa) {aa= Math.round(0.5+aa);}
	  							boxcount = aa/(mnoznik);
	  							BigDecimal ile_sztuk= new BigDecimal(aa);
	  							Log.d("pelne sztuki Ile ", ile.toString());
	  							Log.d("pelne sztuki ile_calych_opakowan ", String.valueOf(ile_sztuk.intValue()));
	  							mPosition.setQuantity(SellDroidRounder.roundQuantityFor(ile_sztuk, mPosition.getProduct()));
				
	                   } else {
	                	   // Neither rule applies: the quantity is kept as typed, and the box
	                	   // count is its fractional share of a box.
	                	   boxcount = ile.doubleValue()/(mnoznik);	
	                	   mPosition.setQuantity(SellDroidRounder.roundQuantityFor(ile, mPosition.getProduct()));
					}
	         	   }
					}else{

					mPosition.setQuantity(SellDroidRounder.roundQuantityFor(ile, mPosition.getProduct()));
					boxcount = ile.doubleValue();
					}

				} catch (QuantityTooBigException e) {
					Toast toast = Toast.makeText(this,
							"Nowa ilość jest zbyt duża!",
							Toast.LENGTH_LONG);
					toast.show();
				}
			}
			break;
			
		case REQUEST_CODE_EDIT_QUANTITY1:
			if (resultCode == RESULT_OK) {
				ile = EditBigDecimalActivity.getValue(data);
				try {
					// A true return means the setter changed the value, which marks the discount
					// type "E"; a too-low price is reported through rpriceTooLow.
					if (mPosition.setQuantity1(ile))
						mPosition.setDiscountType("E");
				} catch (PriceTooLowException e) {
					rpriceTooLow();
				
					
				}
				
				
			}
			break;
			
		case REQUEST_CODE_EDIT_QUANTITY2:
			if (resultCode == RESULT_OK) {
				ile = EditBigDecimalActivity.getValue(data);
				try {
					if (mPosition.setQuantity2(ile))
						mPosition.setDiscountType("E");
				} catch (PriceTooLowException e) {
					rpriceTooLow();
				
					
				}
				
				
			}
			break;
			
		case REQUEST_CODE_EDIT_QUANTITY3:
			
			if (resultCode == RESULT_OK) {
				ile = EditBigDecimalActivity.getValue(data);
				try {
					if (mPosition.setQuantity3(ile))
						mPosition.setDiscountType("E");
				} catch (PriceTooLowException e) {
					rpriceTooLow();
				
					
				}
				
				
			}
			break;
			
		case REQUEST_CODE_EDIT_QUANTITY4:
			if (resultCode == RESULT_OK) {
				ile = EditBigDecimalActivity.getValue(data);
				try {
					if (mPosition.setQuantity4(ile))
						mPosition.setDiscountType("E");
				} catch (PriceTooLowException e) {
					rpriceTooLow();
				
					
				}
				
				
			}
			break;

		case REQUEST_CODE_EDIT_OTHERINFO:
			if (resultCode == RESULT_OK) {
				// The edited notes are escaped with StringHelper.escape before being stored, so
				// the position never holds the raw text.
				mPosition.setOtherInfo(StringHelper.escape(data
						.getStringExtra("com.galberio.venddroid.text")));
			}
			break;
		case REQUEST_CODE_EDIT_DISCOUNT:
			if (resultCode == RESULT_OK) {
				BigDecimal rd = EditBigDecimalActivity.getValue(data);
				// A discount outside MIN_DISCOUNT..MAX_DISCOUNT is rejected before reaching the
				// position, and the same rpriceTooLow toast is shown.
				if (rd.compareTo(Constants.MAX_DISCOUNT) > 0
						|| rd.compareTo(Constants.MIN_DISCOUNT) < 0) {
					rpriceTooLow();
				} else {
					try {
						// A discount in range can still be refused by setDiscount through
						// PriceTooLowException, which gets its own message.
						if (mPosition.setDiscount(rd)) {
							Log.e("jdoe debug", "!!!");
							mPosition.setDiscountType("E");
						}
					} catch (PriceTooLowException e) {
					
						Toast toast = Toast.makeText(this,
								"Nieprawidłowy upust!",
								Toast.LENGTH_LONG);
						toast.show();
						
						
					}
				}
			}
			break;
		case REQUEST_CODE_EDIT_BOXQUANTITY:
			if (resultCode == RESULT_OK) {
				BigDecimal ile_boxow = EditBigDecimalActivity.getValue(data);
				try {
					// Full boxes with a whole box size: boxes are rounded up and multiplied by the
					// box size, then rounded up again. For example, 2.3 boxes at 6 per box gives 3
					// boxes and a quantity of 18.
					if (zpo) {
							
						    if(mnoznik==(int)mnoznik){
							   double aa = ile_boxow.doubleValue();
								if (aa!= (int)aa) {aa= Math.round(aa+0.5);}
	                            boxcount = aa;		
								aa= aa*(mnoznik);			
								if (aa!= (int)aa) {aa= Math.round(0.5+aa);}  // ZAOKRAGLENIE
								mPosition.setQuantity(new BigDecimal(aa));
							} else {
	                            // With a fractional box size only the box count is rounded up; the
	                            // quantity is its exact product, so 3 boxes at 2.5 per box gives
	                            // 7.5.
	                            double aa = ile_boxow.doubleValue();
								if (aa!= (int)aa) {aa= Math.round(0.5+aa);}
	                            boxcount = aa;	
								mPosition.setQuantity(new BigDecimal(aa*(mnoznik)));
							} 
				    } else {
				    	if (zps){
							// Whole pieces: boxes times box size is rounded up to whole pieces.
							// For example, 1.2 × 6 gives 7.199…, which becomes 8, and the box
							// count is then 8/6.
							double aa = ile_boxow.doubleValue();
						    aa= aa*(mnoznik);
							if (aa!= (int)aa) {aa= Math.round(0.5+aa);}  // ZAOKRAGLENIE
				            mPosition.setQuantity(new BigDecimal(aa));
	                	    boxcount = aa/(mnoznik);	
				    	} else	{
						// No rounding rule: the box count is kept as typed and the quantity is
						// built from the double product, keeping its full binary expansion.
						boxcount = ile_boxow.doubleValue();
						mPosition.setQuantity(new BigDecimal(boxcount*(mnoznik)));}
			
				    }
					
				} catch (QuantityTooBigException e) {
					Toast toast = Toast.makeText(this,
							"Nowa ilość jest zbyt duza!",
							Toast.LENGTH_LONG);
					toast.show();
				}
			}
			break;
		case REQUEST_CODE_EDIT_PRICE:
			if (resultCode == RESULT_OK) {
				BigDecimal rd = EditBigDecimalActivity.getValue(data);
				try {
					if (mPosition.setPrice(rd))
						mPosition.setDiscountType("E");
				} catch (PriceTooLowException e) {
					rpriceTooLow();
					
				}
			}
			break;
		case REQUEST_CODE_EDIT_PRICE1:
			if (resultCode == RESULT_OK) {
				BigDecimal rd = EditBigDecimalActivity.getValue(data);
				try {
					if (mPosition.setPrice1(rd))
						mPosition.setDiscountType("E");
				} catch (PriceTooLowException e) {
					rpriceTooLow();
					
				}
			}
			break;
		case REQUEST_CODE_EDIT_PRICE2:
			if (resultCode == RESULT_OK) {
				BigDecimal rd = EditBigDecimalActivity.getValue(data);
				try {
					if (mPosition.setPrice2(rd))
						mPosition.setDiscountType("E");
				} catch (PriceTooLowException e) {
					rpriceTooLow();
					
				}
			}
			break;
		case REQUEST_CODE_EDIT_PRICE3:
			if (resultCode == RESULT_OK) {
				BigDecimal rd = EditBigDecimalActivity.getValue(data);
				try {
					if (mPosition.setPrice3(rd))
						mPosition.setDiscountType("E");
				} catch (PriceTooLowException e) {
					rpriceTooLow();
					
				}
			}
			break;
		case REQUEST_CODE_EDIT_PRICE4:
			if (resultCode == RESULT_OK) {
				BigDecimal rd = EditBigDecimalActivity.getValue(data);
				try {
					if (mPosition.setPrice4(rd))
						mPosition.setDiscountType("E");
				} catch (PriceTooLowException e) {
					rpriceTooLow();
					
				}
			}
			break;
		case REQUEST_CODE_EDIT_RPRICE:
			if (resultCode == RESULT_OK) {
				BigDecimal newValue = EditBigDecimalActivity.getValue(data);
				// Prices below Constants.MIN_PRICE never reach setPriceReal.
				if (newValue.compareTo(Constants.MIN_PRICE) < 0) {
					Toast toast = Toast.makeText(this,
							"Cena musi być dodatnia!",
							Toast.LENGTH_LONG);
					toast.show();
				} else {
					try {
						// The inner try handles outcomes where the position still accepted or
						// adjusted the price. A ChangedPriceException still marks the discount
						// type "E", while a too-low price escapes to the outer catch.
						try {
							if (mPosition.setPriceReal(newValue))
								mPosition.setDiscountType("E");
						} catch (ChangedPriceException e) {
							mPosition.setDiscountType("E");
							Toast toast = Toast.makeText(this,
									"Nastąpiła zmiana ceny.",
									Toast.LENGTH_LONG);
							toast.show();
						} catch (BadDiscountException e) {
							Toast toast = Toast.makeText(this,
									"Nieprawidłowa cena realizacji.",
									Toast.LENGTH_LONG);
							toast.show();
						}
					} catch (PriceTooLowException e) {
						rpriceTooLow();
						
					}
				}
			}
			break;
		case REQUEST_CODE_EDIT_MARKUP:
			if (resultCode == RESULT_OK) {
				BigDecimal nm = EditBigDecimalActivity.getValue(data);

				try {
					// Any failure other than a changed price, including the division by zero when
					// the markup entered is 100, ends in the "Niepoprawna marża!" toast.
					setMarkup(nm);
				}

				catch (ChangedPriceException e) {
					mPosition.setDiscountType("E");
					Toast toast = Toast.makeText(this, "Nastąpiła zmiana ceny.",
							Toast.LENGTH_LONG);
					toast.show();
				} catch (Exception f) {
					Toast toast = Toast.makeText(this, "Niepoprawna marża!",
							Toast.LENGTH_LONG);
					toast.show();
				}
			}
			break;
		// Results for code 9999 are deliberately ignored apart from the common redraw below.
		case 9999:
			break;
		case 8888:
			if (resultCode == RESULT_OK) {
				// The scanner returns the code in SCAN_RESULT. Only the "Tak" answer writes it to
				// the product, through setEan, and logs it.
				final String ean = data.getStringExtra("SCAN_RESULT");
				data.getStringExtra("SCAN_RESULT_FORMAT");
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setCancelable(true);
				builder.setTitle("Zapisać nowy EAN?");
				builder.setInverseBackgroundForced(true);
				builder.setPositiveButton("Tak",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mPosition.getProduct().setEan(
										EditInventoryPositionActivity.this, ean);
								Logger.info(
										"EAN",
										"NOWY EAN - produkt: "
												+ mPosition.getProduct()
														.getId() + ", ean: "
												+ ean, EditInventoryPositionActivity.this);
								Toast toast = Toast
										.makeText(
												EditInventoryPositionActivity.this,
												"EAN zostanie wysłany z zamówieniami w celu potwierdzenia.",
												2000);
								toast.show();
							}
						});
				builder.setNegativeButton("Nie",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			} else if (resultCode == RESULT_CANCELED) {
				Toast toast = Toast.makeText(this,
						"Skanowanie zostało anulowane.",
						Toast.LENGTH_LONG);
				// The cancel toast is shown at the top of the screen, offset from the edge.
				toast.setGravity(Gravity.TOP, 25, 400);
				toast.show();
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
		this.updateView();
	}

	/**
	 * Shared message for any too-low price or discount; its formatted limit is the constant 0.0,
	 * so it always reads 0.00.
	 */
	private void rpriceTooLow() {
		Toast toast = Toast.makeText(this, String.format(
				"Cena realizacji nie może być niższa niż %.2fzł",
				0.0),
				Toast.LENGTH_LONG);
		toast.show();
	}

	@Override
	public void onBackPressed() {
		// Unchanged positions close at once. Otherwise a dialog offers to save (same result as
		// OK), stay (Anuluj), or close without setting a result, which the caller receives as the
		// default RESULT_CANCELED.
		if (mPosition.changed()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(
					"Próbujesz wyjść z okienka nie zapisując zmian.")
					.setCancelable(false)
					.setPositiveButton("Zapisz",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									Intent mIntent = new Intent();
									mIntent.putExtras(mPosition.toBundle());
									mIntent.putExtra(
											"com.galberio.venddroid.listview.pos",
											getIntent()
													.getIntExtra(
															"com.galberio.venddroid.listview.pos",
															0));
									setResult(RESULT_OK, mIntent);
									finish();
									dialog.cancel();
									overridePendingTransition(0,0);

								}
							})
					.setNegativeButton("Anuluj",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							})
					.setNeutralButton("Nie zapisuj",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
									dialog.cancel();
									overridePendingTransition(0,0);

								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			finish();
			overridePendingTransition(0,0);

		}

	}

	/**
	 * Markup is the margin as a percentage of the realised price: 100 × (real − base) / real, to
	 * two decimals, half up. Markup type 0 uses the buy price as base; other types use the minimum
	 * sell price. For example, real 100 and base 80 gives 20.00. A zero getPrice returns zero
	 * before any division.
	 */
	private BigDecimal getMarkup() {
		if (mPosition.getPrice().compareTo(BigDecimal.ZERO) == 0)
			return BigDecimal.ZERO;
		else if ((PermissionManager.INSTANCE.getMarkupType(this) == 0)) {
			return ((BigDecimal.valueOf(100))
					.multiply(mPosition.getRealPrice().subtract(mPosition
							.getProduct().getBuyPrice())))
					.divide(mPosition.getRealPrice(), 2,
							BigDecimal.ROUND_HALF_UP);
		} else {
			return ((BigDecimal.valueOf(100))
					.multiply(mPosition.getRealPrice().subtract(mPosition
							.getProduct().getMinSellPrice())))
					.divide(mPosition.getRealPrice(), 2,
							BigDecimal.ROUND_HALF_UP);
		}

	}

	/**
	 * The inverse of getMarkup: price = 100 × base / (100 − markup), rounded half up to two
	 * decimals, using the same base choice. For example, base 80 and markup 20 gives 8000 / 80 =
	 * 100.00, which is passed to setPriceReal, whose exceptions propagate to onActivityResult.
	 */
	private void setMarkup(BigDecimal nm) throws PriceTooLowException,
			ChangedPriceException, BadDiscountException {
		BigDecimal newPriceR;
		if (PermissionManager.INSTANCE.getMarkupType(this) == 0)
			newPriceR = (BigDecimal.valueOf(100))
					.multiply(mPosition.getProduct().getBuyPrice())
					.divide(BigDecimal.valueOf(100).subtract(nm), 2,
							BigDecimal.ROUND_HALF_UP);
		else
			newPriceR = (BigDecimal.valueOf(100))
					.multiply(mPosition.getProduct().getMinSellPrice())
					.divide(BigDecimal.valueOf(100).subtract(nm), 2,
							BigDecimal.ROUND_HALF_UP);
		mPosition.setPriceReal(newPriceR);

	}

	@Override
	protected void onStart() {
		// Adds nothing beyond the base class start-up.
		super.onStart();
	}

}
