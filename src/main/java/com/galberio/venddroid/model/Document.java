/*
 * Contract for a customer document that tracks its sending state and whether it is editable.
 */
package com.galberio.venddroid.model;

import android.content.Context;

public interface Document
{
	void markAsSent(Context c);
	void markAsPreSent(Context c);
	Customer getCustomer();
	String getDocumentType();
	boolean canBeEdited();
	boolean isSent();
}
