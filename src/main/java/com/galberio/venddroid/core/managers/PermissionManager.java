/*
 * Answers what the device user may do by reading one column at a time from two single-row tables
 * through SingleRow, so every check is a fresh provider query and nothing is cached.
 * updateFromJSON is the only writer here: it copies the server's flags into the permissions row,
 * while the invoice-table flags are only read. A right from the permissions row is granted when
 * its column is non-zero, and a document type is allowed when its blok_* column is zero. With no
 * row at all SingleRow gives 0, so every permissions-row right reads as denied while every
 * document type reads as allowed.
 */
package com.galberio.venddroid.core.managers;

import android.content.ContentValues;
import android.content.Context;

import com.galberio.venddroid.contentprovider.SellDroidContentProvider.INVOICE_T;
import com.galberio.venddroid.contentprovider.SellDroidContentProvider.PERMISSIONS_T;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the user of this device may do. Most rights are the 0/1 columns of the single row of the
 * permissions table (sent by the server in a preferences synch); the document rights come from
 * the invoice table's blok_* (document type blocked) and pop_* (may correct a document) flags,
 * where NULL reads as 0.
 */
public enum PermissionManager {
	INSTANCE;

	/**
	 * Any non-zero value grants the right, not only 1; NULL and a missing row both give 0 and so
	 * deny it.
	 */
	private boolean can(String column, Context c) {
		return SingleRow.getLong(PERMISSIONS_T.CONTENT_URI, column, c) != 0;
	}

	/**
	 * Opposite sense to can(): zero means the document type is not blocked, so NULL or a missing
	 * invoice row allows it.
	 */
	private boolean notBlocked(String column, Context c) {
		return SingleRow.getLong(INVOICE_T.CONTENT_URI, column, c) == 0;
	}

	/**
	 * Stores the permissions the server sent (keys of PERMISSIONS_T.JSONNames).
	 */
	public void updateFromJSON(JSONObject o, Context c) throws JSONException {
		// All values are read before the single update, so a key missing from o or not convertible
		// to int makes getInt throw JSONException and nothing at all is written.
		ContentValues values = new ContentValues();
		values.put(PERMISSIONS_T.EDITCONNECTION, o.getInt(PERMISSIONS_T.JSONNames.EDITCONNECTION));
		values.put(PERMISSIONS_T.EDITPRICE, o.getInt(PERMISSIONS_T.JSONNames.EDITPRICE));
		values.put(PERMISSIONS_T.EDITDISCOUNT, o.getInt(PERMISSIONS_T.JSONNames.EDITDISCOUNT));
		values.put(PERMISSIONS_T.EDITPRICER, o.getInt(PERMISSIONS_T.JSONNames.EDITPRICER));
		values.put(PERMISSIONS_T.ORDERONLYBOXES, o.getInt(PERMISSIONS_T.JSONNames.ORDERONLYBOXES));
		values.put(PERMISSIONS_T.ORDERONLYCOMPLETE, o.getInt(PERMISSIONS_T.JSONNames.ORDERONLYCOMPLETE));
		values.put(PERMISSIONS_T.SHOWMARKUP, o.getInt(PERMISSIONS_T.JSONNames.SHOWMARKUP));
		values.put(PERMISSIONS_T.MARKUPTYPE, o.getInt(PERMISSIONS_T.JSONNames.MARKUPTYPE));
		values.put(PERMISSIONS_T.EDITMARKUP, o.getInt(PERMISSIONS_T.JSONNames.EDITMARKUP));
		values.put(PERMISSIONS_T.TELEPHONE, o.getInt(PERMISSIONS_T.JSONNames.TELEPHONE));
		values.put(PERMISSIONS_T.MAIL, o.getInt(PERMISSIONS_T.JSONNames.MAIL));
		values.put(PERMISSIONS_T.GEO, o.getInt(PERMISSIONS_T.JSONNames.GEO));
		// The default-discount column is filled from the JSON name EDITDEFAULTDISCOUNT, whose
		// constant is named differently from the column constant EDITDEFDISCOUNT.
		values.put(PERMISSIONS_T.EDITDEFDISCOUNT, o.getInt(PERMISSIONS_T.JSONNames.EDITDEFAULTDISCOUNT));
		values.put(PERMISSIONS_T.WWWCUST, o.getInt(PERMISSIONS_T.JSONNames.WWWCUST));
		values.put(PERMISSIONS_T.WWWPROD, o.getInt(PERMISSIONS_T.JSONNames.WWWPROD));
		values.put(PERMISSIONS_T.GPS, o.getInt(PERMISSIONS_T.JSONNames.GPS));
		values.put(PERMISSIONS_T.GPSCUST, o.getInt(PERMISSIONS_T.JSONNames.GPSCUST));
		values.put(PERMISSIONS_T.PDF, o.getInt(PERMISSIONS_T.JSONNames.PDF));
		values.put(PERMISSIONS_T.PHOTOPROD, o.getInt(PERMISSIONS_T.JSONNames.PHOTOPROD));
		values.put(PERMISSIONS_T.EANPROD, o.getInt(PERMISSIONS_T.JSONNames.EANPROD));
		values.put(PERMISSIONS_T.ADNEWS, o.getInt(PERMISSIONS_T.JSONNames.ADNEWS));
		values.put(PERMISSIONS_T.SURVEYS, o.getInt(PERMISSIONS_T.JSONNames.SURVEYS));
		values.put(PERMISSIONS_T.PROMOTIONS, o.getInt(PERMISSIONS_T.JSONNames.PROMOTIONS));
		values.put(PERMISSIONS_T.VANSELLING, o.getInt(PERMISSIONS_T.JSONNames.VANSELLING));
		values.put(PERMISSIONS_T.ADD_CUST, o.getInt(PERMISSIONS_T.JSONNames.ADD_CUST));
		// A null selection updates every row of the table, which here is the one permissions row.
		c.getContentResolver().update(PERMISSIONS_T.CONTENT_URI, values, null, null);
	}

	public boolean canEditConnection(Context c) {
		return can(PERMISSIONS_T.EDITCONNECTION, c);
	}

	public boolean canEditPrice(Context c) {
		return can(PERMISSIONS_T.EDITPRICE, c);
	}

	public boolean canEditDiscount(Context c) {
		return can(PERMISSIONS_T.EDITDISCOUNT, c);
	}

	public boolean canEditPriceR(Context c) {
		return can(PERMISSIONS_T.EDITPRICER, c);
	}

	public boolean canEditDefaultDiscount(Context c) {
		return can(PERMISSIONS_T.EDITDEFDISCOUNT, c);
	}

	/**
	 * Quantities are whole boxes only.
	 */
	public boolean onlyFullBoxes(Context c) {
		return can(PERMISSIONS_T.ORDERONLYBOXES, c);
	}

	/**
	 * Quantities are whole units only.
	 */
	public boolean onlyComplete(Context c) {
		return can(PERMISSIONS_T.ORDERONLYCOMPLETE, c);
	}

	public boolean isMarkupVisible(Context c) {
		return can(PERMISSIONS_T.SHOWMARKUP, c);
	}

	/**
	 * 0 = markup counted on the buy price.
	 */
	public int getMarkupType(Context c) {
		// Returns the raw column value narrowed to int rather than a 0/1 test; NULL or a missing
		// row gives 0, the buy-price markup.
		return (int) SingleRow.getLong(PERMISSIONS_T.CONTENT_URI, PERMISSIONS_T.MARKUPTYPE, c);
	}

	public boolean canEditMarkup(Context c) {
		return can(PERMISSIONS_T.EDITMARKUP, c);
	}

	public boolean canTelephone(Context c) {
		return can(PERMISSIONS_T.TELEPHONE, c);
	}

	public boolean canMail(Context c) {
		return can(PERMISSIONS_T.MAIL, c);
	}

	public boolean canGeo(Context c) {
		return can(PERMISSIONS_T.GEO, c);
	}

	public boolean canWwwCust(Context c) {
		return can(PERMISSIONS_T.WWWCUST, c);
	}

	public boolean canGps(Context c) {
		return can(PERMISSIONS_T.GPS, c);
	}

	public boolean canPhotoProd(Context c) {
		return can(PERMISSIONS_T.PHOTOPROD, c);
	}

	public boolean canEanProd(Context c) {
		return can(PERMISSIONS_T.EANPROD, c);
	}

	public boolean canSurveys(Context c) {
		return can(PERMISSIONS_T.SURVEYS, c);
	}

	public boolean canVanselling(Context c) {
		return can(PERMISSIONS_T.VANSELLING, c);
	}

	public boolean canAddCust(Context c) {
		return can(PERMISSIONS_T.ADD_CUST, c);
	}

	// documents (invoice table)

	public boolean canFK(Context c) {
		// canFK through canKW read the invoice row, not the permissions row, so updateFromJSON
		// never changes them.
		return notBlocked(INVOICE_T.BLOK_FK, c);
	}

	public boolean canPA(Context c) {
		return notBlocked(INVOICE_T.BLOK_PA, c);
	}

	public boolean canDD(Context c) {
		return notBlocked(INVOICE_T.BLOK_DD, c);
	}

	public boolean canWZ(Context c) {
		return notBlocked(INVOICE_T.BLOK_WZ, c);
	}

	public boolean canKP(Context c) {
		return notBlocked(INVOICE_T.BLOK_KP, c);
	}

	public boolean canKW(Context c) {
		return notBlocked(INVOICE_T.BLOK_KW, c);
	}

	/**
	 * May edit or generate again a document whose documents were already generated.
	 */
	public boolean canPOPR_DOK(Context c) {
		// Unlike the blok_* flags, a non-zero value here grants the right, so NULL or a missing
		// invoice row denies it.
		return SingleRow.getLong(INVOICE_T.CONTENT_URI, INVOICE_T.POPR_DOK, c) != 0;
	}

	/**
	 * May edit a document that was already printed.
	 */
	public boolean canPOPR_DR_DOK(Context c) {
		// Read the same way as canPOPR_DOK: non-zero grants, 0 or NULL denies.
		return SingleRow.getLong(INVOICE_T.CONTENT_URI, INVOICE_T.POPR_DR_DOK, c) != 0;
	}

}
