/*
 * Screen for entering a payment against one vindication document. The Payment comes from the saved
 * state or the launching intent, and the document details come from the VINDICATION row with the
 * payment's vindication id. The amount still to pay is the document's unpaid value less the unsent
 * payments already recorded for it. Tapping the cash field opens EditBigDecimalActivity, tapping
 * the total copies the whole remaining amount into the payment, and OK returns the payment bundle
 * with RESULT_OK. Amounts are read from the provider as long hundredths and held in the Payment as
 * BigDecimal.
 */
package com.galberio.venddroid.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galberio.venddroid.R;
import com.galberio.venddroid.activity.base.SellDroidBaseActivity;
import com.galberio.venddroid.contentprovider.SellDroidContentProvider;
import com.galberio.venddroid.core.Logger;
import com.galberio.venddroid.helpers.Formatter;
import com.galberio.venddroid.helpers.ViewHelper;
import com.galberio.venddroid.model.Customer;
import com.galberio.venddroid.model.Payment;

import java.math.BigDecimal;

public class PayDocumentActivity extends SellDroidBaseActivity {
	private static final int REQUEST_CODE_EDIT_CASH = 12376;
	/**
	 * Remaining amount in hundredths, e.g. 7500 for 75.00; set once in onCreate and read by the
	 * pay-all click.
	 */
	private long topay;
	private TextView textViewCash;
	private Payment mPayment;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state wins over the intent, so edits made before the activity was recreated are
		// kept.
		if (savedInstanceState != null) {
			mPayment = new Payment(savedInstanceState.getBundle("com.galberio.venddroid.payment"), this);
		} else {
			mPayment = new Payment(getIntent().getBundleExtra("com.galberio.venddroid.payment"), this);
		}
		setContentView(R.layout.pay_document);
		ViewHelper.setFontSize(new int[] {
				R.id.label1, R.id.label2, R.id.label3, R.id.label4, R.id.label5, R.id.label6, R.id.label7,
				R.id.textViewDocument, R.id.textViewPayer, R.id.textViewCustomer, R.id.textViewValue,
				R.id.textViewNotPayed, R.id.textViewPayCust
		}, "small_font3", this);
		ViewHelper.setFontSize(new int[] { R.id.buttonOk }, "button_font1", this);
		ViewHelper.setFontSize(new int[] { R.id.textViewAll, R.id.textViewCash }, "big_font2", this);
		ViewHelper.setBorderColor(new int[] { R.id.border1, R.id.border2 }, this);
		Button buttonOk = (Button) findViewById(R.id.buttonOk);
		buttonOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				Intent res = new Intent();
				// Returns the whole payment, including the edited cash, as a bundle for the
				// caller.
				res.putExtra("com.galberio.venddroid.payment", mPayment.toBundle());
				setResult(RESULT_OK, res);
				finish();
				overridePendingTransition(0, 0);
			}
		});

		textViewCash = (TextView) findViewById(R.id.textViewCash);
		textViewCash.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens the editor with the current cash; the edited value comes back in
				// onActivityResult under REQUEST_CODE_EDIT_CASH.
				EditBigDecimalActivity.editValue(mPayment.getCash(), false, false, true, 2,
						PayDocumentActivity.this, REQUEST_CODE_EDIT_CASH);
			}
		});

		TextView textViewDocument = (TextView) findViewById(R.id.textViewDocument);
		TextView textViewPayer = (TextView) findViewById(R.id.textViewPayer);
		TextView textViewCustomer = (TextView) findViewById(R.id.textViewCustomer);
		TextView textViewValue = (TextView) findViewById(R.id.textViewValue);
		TextView textViewNotPayed = (TextView) findViewById(R.id.textViewNotPayed);
		TextView textViewPayCust = (TextView) findViewById(R.id.textViewPayCust);
		// The payment's vindication row must exist, since its columns are read straight after
		// moveToFirst.
		Cursor cur = getContentResolver().query(SellDroidContentProvider.VINDICATION.CONTENT_URI, null, "_id=?",
				new String[] { Long.toString(mPayment.getVindicationId()) }, null);
		cur.moveToFirst();
		setTitle("SellDroid - windykacja " + cur.getString(cur.getColumnIndex("doc_num")));
		textViewDocument.setText(cur.getString(cur.getColumnIndex("doc_num")));
		textViewPayer
				.setText(new Customer(cur.getLong(cur.getColumnIndex("id_payer")), this)
						.getShortName());
		textViewCustomer.setText(new Customer(cur.getLong(cur.getColumnIndex("id_customer")), this)
				.getShortName());
		textViewValue.setText(Formatter.format2(cur.getLong(cur.getColumnIndex("doc_value"))));
		topay = cur.getLong(cur.getColumnIndex("doc_not_payed"));
		cur.close();
		// wykasuj te z bieżącej płatności
		cur = getContentResolver().query(SellDroidContentProvider.PAYMENTS_T.SUM_URI, null,
				"_id != ? and id_vindication = ? and sent=0",
				new String[] { mPayment.getId() == null ? "-1" : Long.toString(mPayment.getId()),
						Long.toString(mPayment.getVindicationId()) }, null);
		// The row holds the summed cash of the other unsent payments for this document. The
		// current payment is excluded by its id, or -1 is passed when it has no id yet, so its own
		// amount is not subtracted. E.g. doc_not_payed 10000 with 2500 in other unsent payments
		// leaves topay at 7500.
		cur.moveToFirst();
		// With no row, topay stays at the document's unpaid value.
		if (!cur.isAfterLast()) {
			topay -= cur.getLong(cur.getColumnIndex("cash"));
		}
		cur.close();
		textViewNotPayed.setText(Formatter.format2(topay));
		textViewPayCust.setText(mPayment.getCustomer().getShortName());
		// border1 is hidden when nothing remains to pay.
		if (topay == 0) {
			findViewById(R.id.border1).setVisibility(View.INVISIBLE);
		}
		TextView textViewAll = (TextView) findViewById(R.id.textViewAll);
		textViewAll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Copies the full remainder into the payment, e.g. 7500 becomes 75.00; a zero
				// remainder gives BigDecimal.ZERO.
				if (topay != 0) {
					mPayment.setCash(BigDecimal.valueOf(topay).movePointLeft(2));
				} else {
					mPayment.setCash(BigDecimal.ZERO);
				}
				updateView();
			}
		});
		updateView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the edited payment so onCreate can restore it.
		outState.putBundle("com.galberio.venddroid.payment", mPayment.toBundle());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		textViewCash = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the cash editor's result is handled; a cancelled edit keeps the previous cash.
		switch (requestCode) {
			case REQUEST_CODE_EDIT_CASH:
				if (resultCode == RESULT_OK) {
					mPayment.setCash(EditBigDecimalActivity.getValue(data));
					updateView();
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void updateView() {
		// Converts the BigDecimal back to hundredths for Formatter.format2, e.g. 12.34 becomes
		// 1234; longValue drops any digits beyond two decimals.
		textViewCash.setText(Formatter.format2(mPayment.getCash().movePointRight(2).longValue()));
	}

	@Override
	protected void onStart() {
		super.onStart();
		Logger.info("w13", this);
	}
}
