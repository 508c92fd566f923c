/*
 * Models one cash-payment document tied to a customer and a vindication document. Money is held as
 * BigDecimal and persisted as a long count of hundredths. A Payment can be built from a table row,
 * from a Bundle written by toBundle, from a customer plus a vindication row for a new entry, or by
 * loading its id. save inserts the row on first call and updates it after that, then numbers the
 * payment through setKPId when invoice_id is still negative. toJsonObject serialises one saved
 * payment, and bulkUpdate bulk-inserts incoming JSON rows through the same content provider table.
 */
package com.galberio.venddroid.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.galberio.venddroid.contentprovider.SellDroidContentProvider;
import com.galberio.venddroid.core.Constants;
import com.galberio.venddroid.core.Logger;
import com.galberio.venddroid.core.exception.UserException;
import com.galberio.venddroid.core.managers.InfoManager;
import com.galberio.venddroid.core.managers.InvoiceManager;
import com.galberio.venddroid.core.managers.PreferencesManager;
import com.galberio.venddroid.core.managers.UserManager;
import com.galberio.venddroid.helpers.Formatter;

import java.math.BigDecimal;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Payment implements Document {

    public Payment(Cursor cur, Context c){
        initPayment(cur, c);
    }
	
	/**
	 * Reverses toBundle. The id is set only when its key is present, so an unsaved payment comes
	 * back with a null id and its next save inserts. Cash is read from hundredths, so 1234 becomes
	 * 12.34. A missing paymentdate key yields Bundle's default of 0 (the epoch), and the customer
	 * is reloaded by its inner id.
	 */
	public Payment (Bundle b, Context c) {
		if (b == null || c == null) { throw new NullPointerException();}
		if (b.containsKey("com.galberio.venddroid.id")){
			id = b.getLong("com.galberio.venddroid.id");
		}
		doctype = b.getString("com.galberio.venddroid.doctype");
		cash = (new BigDecimal(b.getLong("com.galberio.venddroid.cash"))).movePointLeft(2);
		vindication_document = b.getLong("com.galberio.venddroid.vindicationdocument");
		mCustomer = new Customer(b.getLong("com.galberio.venddroid.customer"), c);
		sent = b.getInt("com.galberio.venddroid.sent");
		changed = b.getBoolean("com.galberio.venddroid.changed");
		vindication_id = b.getString("com.galberio.venddroid.vindication_id");
		customer_id = b.getString("com.galberio.venddroid.customer_id");
		doc_num = b.getString("com.galberio.venddroid.doc_num");
		cust_name = b.getString("com.galberio.venddroid.cust_name");
		paymentdate = new Date(b.getLong("com.galberio.venddroid.paymentdate"));
		invoice_id = b.getString("com.galberio.venddroid.invoice_id");
		invoice_no = b.getString("com.galberio.venddroid.invoice_no");
		print_count = b.getLong("com.galberio.venddroid.print_count");
		docs_gen_count = b.getLong("com.galberio.venddroid.docs_gen_count");
	}
	
	/**
	 * Builds a new payment for the vindication row under cur. It has zero cash and a current date,
	 * and its id is left null so save inserts it. invoice_id "-1" makes that first save call
	 * setKPId to number it.
	 */
	public Payment(Customer c, Cursor cur) {
		if (c == null){
			throw new NullPointerException();
		}
		mCustomer = c;
        cash = BigDecimal.ZERO;
		vindication_document = cur.getLong(cur.getColumnIndex("_id"));
		sent = 0;
		customer_id = mCustomer.getId();
		vindication_id = cur.getString(cur.getColumnIndex("vindication_id"));
		doc_num = cur.getString(cur.getColumnIndex("doc_num"));
		cust_name = c.getShortName();
		invoice_id = "-1";
		invoice_no = "-1/-1/-1";
		print_count = 0;
		docs_gen_count = 0;
		paymentdate = new Date();
	}
	
	/**
	 * Loads the single row whose _id matches and hands it to initPayment before closing the
	 * cursor.
	 */
	public Payment (Long id, Context c) {
		ContentResolver mResolver = c.getContentResolver();
		Cursor cur = mResolver.query(SellDroidContentProvider.PAYMENTS_T.CONTENT_URI, null, "_id=?", new String[]{Long.toString(id)}, null);
		cur.moveToFirst();
		initPayment(cur, c);
		cur.close();
	}

	/**
	 * changed starts false because every field mirrors the stored row. Cash and dates are
	 * converted back from their stored units.
	 */
	private void initPayment(Cursor cursor, Context c) {
		if (cursor == null || c == null){throw new NullPointerException();}
		id = cursor.getLong(cursor.getColumnIndex("_id"));
		doctype = cursor.getString(cursor.getColumnIndex("doc_type"));
		cash = (new BigDecimal(cursor.getLong(cursor.getColumnIndex("cash")))).movePointLeft(2);
		vindication_document = cursor.getLong(cursor.getColumnIndex("id_vindication"));
		// A payment brought back by history recovery has no inner payer id, only the customer's id.
		mCustomer = cursor.isNull(cursor.getColumnIndex("payer")) ? new Customer(cursor.getString(cursor.getColumnIndex("payer_s")), c)
				: new Customer(cursor.getLong(cursor.getColumnIndex("payer")),c);
		sent = cursor.getInt(cursor.getColumnIndex("sent"));
		changed = false;
		vindication_id = cursor.getString(cursor.getColumnIndex("vindication_id"));
		customer_id = cursor.getString(cursor.getColumnIndex("payer_s"));
		doc_num = cursor.getString(cursor.getColumnIndex("doc_num"));
		cust_name = cursor.getString(cursor.getColumnIndex("payer_name"));
		print_count = cursor.getLong(cursor.getColumnIndex("print_count"));
		docs_gen_count = cursor.getLong(cursor.getColumnIndex("docs_gen_count"));
		invoice_id = cursor.getString(cursor.getColumnIndex("invoice_id"));
		invoice_no = cursor.getString(cursor.getColumnIndex("invoice_no"));
		// payment_date is stored in seconds.
		paymentdate = new Date(cursor.getLong(cursor.getColumnIndex("payment_date")) * 1000);
	}

	/**
	 * Defaults to "KP" only for payments made with the Customer constructor; the cursor and Bundle
	 * paths overwrite it.
	 */
	private String doctype = "KP";
	public BigDecimal getCash() {
		return cash;
	}


	public long getVindicationId(){
		return vindication_document;
	}

	@Override
	public Customer getCustomer(){
		return mCustomer;
	}
	
	/**
	 * Persisted and bundled as movePointRight(2).longValue(), which drops digits past two
	 * decimals, so 12.345 is stored as 1234.
	 */
	private BigDecimal cash;
	private long vindication_document;
	private Customer mCustomer;
	/**
	 * 0 means unsent, 1 is set by markAsSent and 2 by markAsPreSent. Only 1 counts for isSent, and
	 * only 0 allows editing.
	 */
	private int sent;
	/**
	 * Set by setCash and setPaymentDate, and cleared by save and initPayment.
	 */
	private boolean changed = false;
	private String vindication_id;
	private String customer_id;
	private String doc_num;
	private String cust_name;
	private Date paymentdate;
	private String invoice_id;
	private String invoice_no;
	private long print_count;
	private long docs_gen_count;
	
	/**
	 * Boxed so that null can mark a payment not yet saved; saveNew fills it from the payment
	 * counter.
	 */
	private Long id;
	
	/**
	 * Rejects null, any zero value and anything above Constants.MAX_NUMBER. compareTo ignores
	 * scale, so 0.00 also counts as zero. Negative amounts pass.
	 */
	public void setCash(BigDecimal ncash){
		if (ncash == null){
			throw new NullPointerException();
		}
    if(ncash.compareTo(BigDecimal.ZERO) == 0){
        throw new IllegalArgumentException();
    }
    if(ncash.compareTo(Constants.MAX_NUMBER) > 0){
        throw new IllegalArgumentException();
    }
		this.cash = ncash;
		this.changed = true;
	}
	
	/**
	 * Both conditions must hold. A pre-sent payment (sent 2) or one with any generated document is
	 * read-only.
	 */
	@Override
	public boolean canBeEdited(){
		return (sent == 0) & (docs_gen_count == 0);
	}

    @Override
    public boolean isSent(){
        return sent == 1;
    }

    /**
     * Sets the flag in memory and in the sent column of the row with this id, so the payment must
     * already be saved.
     */
    @Override
    public void markAsSent(Context c) {
        sent = 1;
        ContentValues values = new ContentValues();
        values.put("sent", sent);
        c.getContentResolver().update(SellDroidContentProvider.PAYMENTS_T.CONTENT_URI, values, "_id=?", new String[]{Long.toString(id)});
    }
    @Override
    public void markAsPreSent(Context c) {
        sent = 2;
        ContentValues values = new ContentValues();
        values.put("sent", sent);
        c.getContentResolver().update(SellDroidContentProvider.PAYMENTS_T.CONTENT_URI, values, "_id=?", new String[]{Long.toString(id)});
    }

	/**
	 * Inserts or updates, writes a log line, and then numbers the payment if invoice_id is
	 * negative. setKPId calls save again, by which time invoice_id holds the number it chose.
	 */
	public void save(Context c) {
		if (this.id == null){
			saveNew(c);
		} else {
			saveOld(c);
		}
        // Joins id, customer id and cash with semicolons; cash goes to the formatter as
        // hundredths.
        Logger.info("zp",  this.id + ";" +
                this.mCustomer.getId() + ";" +
                Formatter.format2(this.cash.movePointRight(2).longValue()), c);
		if (getInvoiceId()<0) setKPId(c);
		this.changed = false;
	}

	/**
	 * The id is taken from the counter before the insert, and the counter is advanced only after
	 * the insert call returns.
	 */
	private void saveNew(Context c) {
		this.id = InfoManager.INSTANCE.getNextPaymentNum(c);
		ContentValues values = getMyContentValues();
		c.getContentResolver().insert(
				SellDroidContentProvider.PAYMENTS_T.CONTENT_URI, values);
		InfoManager.INSTANCE.incNextPaymentNum(c);
		
	}

	private void saveOld(Context c) {
		ContentValues values = getMyContentValues();
		c.getContentResolver().update(
				SellDroidContentProvider.PAYMENTS_T.CONTENT_URI, values, "_id=?",
				new String[] { Long.toString(id) });
		
	}

	/**
	 * Writes both payer (the customer's inner numeric id) and payer_s (its string id).
	 * payment_date goes in as seconds.
	 */
	private ContentValues getMyContentValues() {
		ContentValues values = new ContentValues();
		values.put("_id", this.id);
		values.put("doc_type", doctype);
		values.put("cash", cash.movePointRight(2).longValue());
		values.put("id_vindication", this.vindication_document);
		// stored in seconds; the date the payment was taken, kept through later saves
		values.put("payment_date", paymentdate.getTime()/1000);
		values.put("payer", mCustomer.getInnerId());
		values.put("sent", sent);
		values.put("vindication_id", vindication_id);
		values.put("payer_s", customer_id);
		values.put("payer_name", cust_name);
		values.put("doc_num", doc_num);
		values.put("print_count", print_count);
		values.put("docs_gen_count", docs_gen_count);
		values.put("invoice_id", invoice_id);
		values.put("invoice_no", invoice_no);
		return values;
	}
	
	/**
	 * paymentdate goes in as milliseconds, unlike the seconds kept in the table. A null date is
	 * skipped.
	 */
	public Bundle toBundle(){
		Bundle ret = new Bundle();
		if (id != null) {ret.putLong("com.galberio.venddroid.id", id);}
		ret.putString("com.galberio.venddroid.doctype", doctype);
		ret.putLong("com.galberio.venddroid.cash", cash.movePointRight(2).longValue());
		ret.putLong("com.galberio.venddroid.vindicationdocument", vindication_document);
		ret.putLong("com.galberio.venddroid.customer", mCustomer.getInnerId());
		ret.putInt("com.galberio.venddroid.sent",  sent);
		ret.putBoolean("com.galberio.venddroid.changed", changed);
		ret.putString("com.galberio.venddroid.vindication_id", vindication_id);
		ret.putString("com.galberio.venddroid.customer_id", customer_id);
		ret.putString("com.galberio.venddroid.doc_num", doc_num);
		ret.putString("com.galberio.venddroid.cust_name", cust_name);
		if (paymentdate != null) {ret.putLong("com.galberio.venddroid.paymentdate", paymentdate.getTime());}
		ret.putLong("com.galberio.venddroid.print_count", print_count);
		ret.putLong("com.galberio.venddroid.docs_gen_count", docs_gen_count);
		ret.putString("com.galberio.venddroid.invoice_id", invoice_id);
		ret.putString("com.galberio.venddroid.invoice_no", invoice_no);
		return ret;
	}

	/**
	 * Requires a saved payment. The date is read back from the table in seconds rather than taken
	 * from paymentdate, and the name comes from the Customer rather than cust_name.
	 */
	public JSONObject toJsonObject(Context c) throws JSONException{
		if (id == null) throw new IllegalStateException();
		JSONObject ret = new JSONObject();
		ret.put("x", id);
		ret.put("d", cash.toPlainString());
		ret.put("b", doctype);
		ret.put("f", mCustomer.getId());
		ContentResolver cr = c.getContentResolver();
		Cursor cur = cr.query(SellDroidContentProvider.PAYMENTS_T.CONTENT_URI, new String[]{"payment_date"}, "_id=?", new String[]{Long.toString(id)}, null);
		cur.moveToFirst();
		ret.put("e", cur.getLong(0));
		cur.close();
		ret.put("k", invoice_id);
		ret.put("l",invoice_no);
		ret.put("c", vindication_document);
		ret.put("h", vindication_id);
		ret.put("g", customer_id);
		ret.put("i", doc_num);
		ret.put("j", mCustomer.getShortName());
		return ret;
	}

	public boolean changed() {
		return this.changed;
	}

	public Long getId() {
		return this.id;
	}

	@Override
	public String getDocumentType() {
		return "KP";
	}

	/**
	 * All rows are converted before anything is written, so a JSONException on any element leaves
	 * the table untouched. An empty array returns before touching the provider.
	 */
	public static void bulkUpdate (JSONArray ja, Context c) throws JSONException{
		int length = ja.length();
    if (length == 0) return;
		ContentValues[] vals = new ContentValues[length];
		for(int counter = 0; counter < ja.length(); counter++){
			vals[counter] = jsonToContentValues(ja.getJSONObject(counter));
		}
		c.getContentResolver().bulkInsert(SellDroidContentProvider.PAYMENTS_T.CONTENT_URI, vals);
	}

	/**
	 * cash and payment_date are copied unchanged, so the sender must supply hundredths and
	 * seconds. No payer, sent, id_vindication or counter columns are put.
	 */
	private static ContentValues jsonToContentValues(JSONObject o)
			throws JSONException {
		ContentValues ret = new ContentValues();
		ret.put("_id", o.getLong("x"));
		ret.put("payer_s", o.getString("a"));
		ret.put("vindication_id", o.getString("c"));
		ret.put("doc_num", o.getString("d"));
		ret.put("cash", o.getLong("f"));
		ret.put("payment_date", o.getLong("b"));
		ret.put("payer_name", o.getString("g"));
		ret.put("doc_type", o.getString("h"));
		ret.put("invoice_id", o.getString("k"));
		ret.put("invoice_no", o.getString("l"));
		return ret;
	}

  public long getPrintCount(){
      return print_count;
  }
  /**
   * Saves the whole payment, which also numbers it if invoice_id is still negative.
   */
  public void incPrintCount(Context c){
      print_count++;
      save(c);
  }
  public long getDocsGenCount(){
      return docs_gen_count;
  }
  public void incDocsGenCount(Context c){
      docs_gen_count++;
      save(c);
  }

  /**
   * Parses the stored string; the "-1" set for new payments gives -1, meaning not numbered yet.
   */
  public long getInvoiceId(){
      return Long.valueOf(invoice_id);
  }
  public String getInvoiceNo(){
      return invoice_no;
  }

    /**
     * For an unnumbered payment, draws the next number from the KP or KW counter according to
     * doctype, incrementing first and then reading, so the counter holds the last number issued.
     * If doctype contains neither, idd stays negative. An already numbered payment keeps its
     * number, but invoice_no is rebuilt.
     */
    public void setNewInvoiceId(Context c) {
        try {
            long idd = getInvoiceId();
            if (idd < 0) {
                if (doctype.contains("KP")) {
                    InvoiceManager.INSTANCE.incKP(c);
                    idd = InvoiceManager.INSTANCE.getKP(c);
                }
                if (doctype.contains("KW")) {
                    InvoiceManager.INSTANCE.incKW(c);
                    idd = InvoiceManager.INSTANCE.getKW(c);
                }
            }
            invoice_id = String.valueOf(UserManager.INSTANCE.getDeviceUser().getId());
            invoice_id = String.valueOf(idd);

            // getYear counts years since 1900, so adding 1900 gives the full year. Number 7
            // becomes "7/" + getPrintNoK + "/" + that year.
            invoice_no = invoice_id + "/"
                    + PreferencesManager.INSTANCE.getPrintNoK(c) + "/"
                    + String.valueOf(new Date().getYear() + 1900);
            save(c);
        } catch (UserException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prefers the customer-specific number from getKPidNow and falls back to the global KP counter
     * only when that is negative. invoice_no is then built as in setNewInvoiceId and saved.
     */
    public void setKPId(Context c){
        try {
            long idd = getInvoiceId();
			if (idd < 0){
                idd = getKPidNow(c).longValueExact();
            }
            if (idd < 0) {
                InvoiceManager.INSTANCE.incKP(c);
                idd = InvoiceManager.INSTANCE.getKP(c);
            }
            invoice_id = String.valueOf(UserManager.INSTANCE.getDeviceUser().getId());
            invoice_id = String.valueOf(idd);

            invoice_no = invoice_id + "/"
                    + PreferencesManager.INSTANCE.getPrintNoK(c) + "/"
                    + String.valueOf(new Date().getYear() + 1900);
            save(c);
        } catch (UserException e) {
            e.printStackTrace();
        }
    }

    /**
     * Queries the customer path built from the inner id plus "/vindication/num/pn" and takes
     * column 0 of the first row.
     */
    public BigDecimal getKPidNow(Context c) {
        ContentResolver resolver = c.getContentResolver();
        Cursor cur = resolver.query(Uri.withAppendedPath(SellDroidContentProvider.CUSTOMERS.CONTENT_URI, Long.toString(this.getCustomer().getInnerId()) + "/vindication/num/pn"), null, null, null, null);
        cur.moveToFirst();
        BigDecimal kpIdNow = new BigDecimal(cur.getLong(0));
        Log.e("devuser.debug", Long.toString(cur.getLong(0)));
        cur.close();
        return kpIdNow;
    }

    /**
     * Returns a copy, so callers cannot change the stored date through it.
     */
    public Date getPaymentDate() {
        return new Date(paymentdate.getTime());
    }

	/**
	 * Date.equals compares millisecond values, so passing the same instant does not mark the
	 * payment changed.
	 */
	public void setPaymentDate(Date nDate) {
		if (!this.paymentdate.equals(nDate)) {
			this.paymentdate = nDate;
			changed = true;
		}
	}

	public String getDocNum() {
		return doc_num;
	}
}
