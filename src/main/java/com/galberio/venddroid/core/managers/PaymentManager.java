package com.galberio.venddroid.core.managers;

import android.content.Context;

import com.galberio.venddroid.model.Customer;
import com.galberio.venddroid.model.Payment;

import java.util.HashMap;
import java.util.Map;

/**
 * Payments of one customer made on one payment screen, one per vindication document.
 */
public class PaymentManager {

	private final Customer mCustomer;

	/**
	 * Payments stored here, by the _id of the vindication document they pay.
	 */
	private final Map<Long, Payment> payments = new HashMap<Long, Payment>();

	public PaymentManager(Customer customer, Context c) {
		if (customer == null || c == null) {
			throw new NullPointerException();
		}
		mCustomer = customer;
	}

	public Customer getCustomer() {
		return mCustomer;
	}

	/**
	 * The payment stored here for the vindication document, or null.
	 */
	public Payment get(long vindicationDocument) {
		return payments.get(vindicationDocument);
	}

	/**
	 * Saves the payment and keeps it for its vindication document.
	 */
	public void update(Payment p, Context c) {
		p.save(c);
		payments.put(p.getVindicationId(), p);
	}

}
