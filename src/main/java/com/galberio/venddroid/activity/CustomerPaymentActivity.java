/*
 * Adds payment editing to the vindication list for one customer. onCreate builds a PaymentManager
 * for the customer id from the intent, using 0 when the extra is absent. A row click resolves a
 * Payment, taking it from the manager or else from the VINDICATION row with that _id, and sends it
 * as a bundle to PayDocumentActivity. On RESULT_OK the returned bundle is rebuilt into a Payment,
 * passed to pm.update, and myManager.update refreshes the screen.
 */
package com.galberio.venddroid.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.galberio.venddroid.contentprovider.SellDroidContentProvider;
import com.galberio.venddroid.core.Logger;
import com.galberio.venddroid.core.managers.PaymentManager;
import com.galberio.venddroid.model.Customer;
import com.galberio.venddroid.model.Payment;

public class CustomerPaymentActivity extends ViewVindicationActivity {

	public static final int REQUEST_CODE_PAY_DOC = 1;

	private PaymentManager pm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final String id = Long.toString(getIntent().getLongExtra("com.galberio.venddroid.customer_id", 0));

		pm = new PaymentManager(new Customer(Long.valueOf(id), this), this);

	}

	@Override
	protected void showInfo(AdapterView<?> parent, View view, int position, long id) {
		// id is the clicked row id. It doubles as the lookup key for the manager and as the _id
		// in the fallback query.
		Payment p = pm.get(id);

		if (p == null) {
			Cursor it = getContentResolver().query(SellDroidContentProvider.VINDICATION.CONTENT_URI, null, "_id=?",
					new String[] { Long.toString(id) }, null);

			it.moveToFirst();
			p = new Payment(pm.getCustomer(), it);
			// The cursor is closed only after the Payment has been built from its current row.
			it.close();

		}

		final Intent mintent = new Intent(CustomerPaymentActivity.this, PayDocumentActivity.class);
		mintent.putExtra("com.galberio.venddroid.payment", p.toBundle());
		startActivityForResult(mintent, REQUEST_CODE_PAY_DOC);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_PAY_DOC:
			if (resultCode == RESULT_OK) {
				// Only RESULT_OK triggers the update. A cancelled PayDocumentActivity leaves both
				// the manager and the list as they were.
				pm.update(new Payment(data.getBundleExtra("com.galberio.venddroid.payment"), this), this);
				myManager.update();
			}
			break;
		}
		// super is called for every request code, so the base class still receives results for its
		// own requests.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onStart() {
		Logger.info("w4", this);
		super.onStart();
	}

}
