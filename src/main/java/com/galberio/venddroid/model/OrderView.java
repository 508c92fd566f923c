/*
 * Wraps one order header row together with its position rows, their summed amounts and the order's
 * customer, and moves that data between cursor, Bundle and JSON forms. A cursor row goes through
 * initFromCursor, which also queries the customer and the positions and adds up their tax and net
 * cost. Loading by id queries the header first and then follows the same path. A Bundle written by
 * toBundle rebuilds the object, with amounts carried as long hundredths and dates as milliseconds,
 * while the database keeps dates in seconds. The print counter, the document counter and a number
 * drawn from InvoiceManager counters are changed in memory, and save writes the counters back to
 * orders_headers.
 */
package com.galberio.venddroid.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;

import com.galberio.venddroid.contentprovider.SellDroidContentProvider;
import com.galberio.venddroid.contentprovider.sqlhelper.SellDroidSQLiteOpenHelper;
import com.galberio.venddroid.core.exception.UserException;
import com.galberio.venddroid.core.managers.InvoiceManager;
import com.galberio.venddroid.core.managers.PreferencesManager;
import com.galberio.venddroid.core.managers.UserManager;

import java.math.BigDecimal;
import java.sql.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that holds the basic information about an order and provides an unified
 * access to methods that can be used on an order.
 * <p>
 * The informations contained are price, tax, deliverydate, description
 *
 * The class can be constructed from a Cursor for the orderheaders table, from
 * a Bundle, that is the result of toBundle() of an object of orderView class
 * or from an order id. It is then possible to invoke toBundle() to create a
 * bundle that contains the data of an orderView object or to get any of the
 * objects data using the get...() methods. All constructors accept a Context
 * as second parameter as some information that are needed for the object are
 * not contained in the cursor and have to be retrieved from some other place
 * (e.g. the customer or positionsViews)
 */
public class OrderView implements Document {
    public OrderView(Cursor cur, Context context) {
        initFromCursor(cur, context);
    }

    public OrderView(Bundle bundle, Context context) {
        // The array is sized from the stored count, and each position is read from its own nested
        // Bundle keyed by its index. If the count key is missing, getInt gives 0 and the order has
        // no positions.
        views = new PositionView[bundle.getInt("com.galberio.venddroid.length")];
        for (int i = 0; i < views.length; i++)
            views[i] = new PositionView(bundle.getBundle("com.galberio.venddroid." + Integer.toString(i)), context);
        // Amounts arrive as whole hundredths, so a stored 1234 becomes 12.34 with scale 2.
        priceWithoutTax = new BigDecimal(bundle.getLong("com.galberio.venddroid.price_without_tax")).movePointLeft(2);
        priceWithTax = new BigDecimal(bundle.getLong("com.galberio.venddroid.price_with_tax")).movePointLeft(2);
        tax = new BigDecimal(bundle.getLong("com.galberio.venddroid.tax")).movePointLeft(2);
        // The customer is optional and is reloaded by its inner id. Without the key, mCustomer
        // stays null and hasCustomer returns false.
        if (bundle.containsKey("com.galberio.venddroid.customer"))
            mCustomer = new Customer(bundle.getLong("com.galberio.venddroid.customer"), context);
        sent = bundle.getInt("com.galberio.venddroid.sent");
        doctype = bundle.getString("com.galberio.venddroid.doctype");
        // Dates travel in milliseconds, as toBundle writes them.
        deliverydate = new Date(bundle.getLong("com.galberio.venddroid.deliverydate"));
        id = bundle.getLong("com.galberio.venddroid.id");

        orderdate = new Date(bundle.getLong("com.galberio.venddroid.order_date"));
        doctermin = bundle.getInt("com.galberio.venddroid.doctermin");
        paymenttype = bundle.getString("com.galberio.venddroid.payment_type");
        description = bundle.getString("com.galberio.venddroid.description");

        // A missing counter key reads as 0.
        print_count = bundle.getLong("com.galberio.venddroid.print_count");
        docs_gen_count = bundle.getLong("com.galberio.venddroid.docs_gen_count");
        invoice_id = bundle.getString("com.galberio.venddroid.invoice_id");
        invoice_no = bundle.getString("com.galberio.venddroid.invoice_no");
    }

    public OrderView(Long id, Context context) {
        ContentResolver mResolver = context.getContentResolver();
        // The header row is addressed by appending the id to the headers URI.
        Cursor cur = mResolver.query(
                Uri.withAppendedPath(SellDroidContentProvider.ORDERSHEADERS.CONTENT_URI, Long.toString(id)), null, null, null, null);
        // The id must match a header row, because initFromCursor reads columns from the current
        // position. The cursor is closed only after those reads.
        cur.moveToFirst();
        initFromCursor(cur, context);
        cur.close();
    }

    public Bundle toBundle() {
        Bundle ret = new Bundle();
        // Each position goes under its index key, and the count is stored separately so the Bundle
        // constructor knows how many keys to read.
        for (int i = 0; i < views.length; i++)
            ret.putBundle("com.galberio.venddroid." + Integer.toString(i), views[i].toBundle());
        ret.putInt("com.galberio.venddroid.length", views.length);
        // movePointRight(2) followed by longValue drops anything past two decimals, so 12.345
        // becomes 1234.5 and is stored as 1234.
        ret
                .putLong(
                        "com.galberio.venddroid.price_without_tax",
                        priceWithoutTax.movePointRight(2).longValue());
        ret.putLong("com.galberio.venddroid.price_with_tax", priceWithTax.movePointRight(2).longValue());
        ret.putLong("com.galberio.venddroid.tax", tax.movePointRight(2).longValue());
        // Only the customer's inner id is stored, and the receiving constructor loads the rest
        // from the database.
        if (mCustomer != null)
            ret.putLong("com.galberio.venddroid.customer", mCustomer.getInnerId());
        ret.putInt("com.galberio.venddroid.sent", sent);
        ret.putString("com.galberio.venddroid.doctype", doctype);
        ret.putString("com.galberio.venddroid.description", description);
        ret.putString("com.galberio.venddroid.invoice_id", invoice_id);
        ret.putString("com.galberio.venddroid.invoice_no", invoice_no);
        // Dates are written as milliseconds, so both dates must be non-null at this point.
        ret.putLong("com.galberio.venddroid.deliverydate", deliverydate.getTime());
        ret.putLong("com.galberio.venddroid.order_date", orderdate.getTime());
        ret.putInt("com.galberio.venddroid.doctermin", doctermin);
        ret.putString("com.galberio.venddroid.payment_type", paymenttype);
        ret.putLong("com.galberio.venddroid.id", id);
        ret.putLong("com.galberio.venddroid.print_count", print_count);
        ret.putLong("com.galberio.venddroid.docs_gen_count", docs_gen_count);
        return ret;
    }

    public void initFromCursor(Cursor cur, Context context) {
        // Columns are looked up by name, so the cursor must come from the orders headers table or
        // have the same column names.
        id = cur.getLong(cur.getColumnIndex("_id"));
        String sid = cur.getString(cur.getColumnIndex("customer_id"));
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = SellDroidContentProvider.CUSTOMERS.CONTENT_URI;
        // The customer is matched on its string id. With no match, mCustomer keeps its current
        // value, which is null on a new object.
        Cursor custCur = contentResolver
                .query(uri, null, "id = ?", new String[] { sid }, null);
        if (custCur.getCount() > 0) {
            custCur.moveToFirst();
            mCustomer = new Customer(custCur);
        }

        custCur.close();

        // The same lookup runs again on customer_id, and a match replaces the Customer built
        // above.
        String cid = cur.getString(cur.getColumnIndex("customer_id"));
        Cursor ccur = context.getContentResolver().query(SellDroidContentProvider.CUSTOMERS.CONTENT_URI, null, "id=?",
                new String[]{cid}, null);
        if (ccur.getCount() > 0) {
            ccur.moveToFirst();
            mCustomer = new Customer(ccur);
        }
        ccur.close();

        doctype = cur.getString(cur.getColumnIndex("doc_type"));
        description = cur.getString(cur.getColumnIndex("description"));
        // delivery_date and order_date are stored in seconds; the printouts show the order date and
        // the payment term from it.
        deliverydate = new Date(cur.getLong(cur.getColumnIndex("delivery_date")) * 1000);
        orderdate = new Date(cur.getLong(cur.getColumnIndex("order_date")) * 1000);
        // doc_termin is a number of days, and getPaymentDate adds it to the order date.
        doctermin = cur.getInt(cur.getColumnIndex("doc_termin"));
        sent = cur.getInt(cur.getColumnIndex("sent"));
        paymenttype = cur.getString(cur.getColumnIndex("payment_type"));
        print_count = cur.getLong(cur.getColumnIndex("print_count"));
        docs_gen_count = cur.getLong(cur.getColumnIndex("docs_gen_count"));
        invoice_id = cur.getString(cur.getColumnIndex("invoice_id"));
        invoice_no = cur.getString(cur.getColumnIndex("invoice_no"));

        ContentResolver mResolver = context.getContentResolver();
        // Positions are fetched by appending the order id to the positions URI.
        Cursor pCur = mResolver.query(Uri.withAppendedPath(SellDroidContentProvider.ORDERSPOSITIONS.CONTENT_URI,
                Long.toString(id)), null, null, null, null);
        pCur.moveToFirst();
        int size = pCur.getCount();
        views = new PositionView[size];
        // The array is filled from its end, so positions come out in reverse cursor order. With
        // rows r0, r1 and r2, views[2]=r0, views[1]=r1 and views[0]=r2. An empty cursor is already
        // after last, which leaves an empty array and zero totals.
        while (!pCur.isAfterLast()) {
            views[--size] = new PositionView(pCur, context);
            pCur.moveToNext();
        }
        pCur.close();

        // The sums are added onto the current field values, which are zero for a newly built
        // object.
        for (PositionView v : views) {
            tax = tax.add(v.getTax());
            priceWithoutTax = priceWithoutTax.add(v
                    .getCostWithoutTax());
        }
        // The gross total is derived, not read. For example, a net of 10.00 plus tax of 2.30 gives
        // 12.30.
        priceWithTax = tax.add(priceWithoutTax);
    }

    @Override
    public boolean canBeEdited() {
        // An order built here is read-only for callers of the Document interface.
        return false;
    }

    @Override
    public Customer getCustomer() {
        return mCustomer;
    }

    @Override
    public String getDocumentType() {
        return doctype;
    }

    @Override
    public boolean isSent() {
        // Only the stored value 1 counts as sent, and any other number counts as not sent.
        return sent == 1;
    }

    @Override
    public void markAsPreSent(Context context) {
        // Both marking methods throw, so sent state cannot be changed through this type.
        throw new UnsupportedOperationException();
    }

    @Override
    public void markAsSent(Context context) {
        throw new UnsupportedOperationException();
    }

    public String getDescription() {
        return description;
    }

    public BigDecimal getPriceWithoutTax() {
        return priceWithoutTax;
    }

    public BigDecimal getPriceWithTax() {
        return priceWithTax;
    }

    public BigDecimal getTax() {
        return tax;
    }

    public Date getDeliveryDate() {
        return deliverydate;
    }

    public Date getPaymentDate() {
        // The term in days becomes milliseconds, and 24L keeps the product in long arithmetic. For
        // example, a term of 14 days adds 1,209,600,000 ms to the order date.
        return new Date(orderdate.getTime() + doctermin * 24L * 60 * 60 * 1000);
    }

    public Date getOrderDate() {
        // A new Date is returned so that callers cannot change the stored order date.
        return new Date(orderdate.getTime());
    }

    public PositionView[] getPostionViews() {
        // The array is copied, but its PositionView elements are the same objects.
        return views.clone();
    }

    public boolean hasCustomer() {
        return mCustomer != null;
    }

    public static void bulkInsert(JSONObject json, Context context) throws JSONException {
        // An order produces exactly one header row.
        ContentValues[] avalues = new ContentValues[1];
        ContentValues values = new ContentValues();
        // Each short JSON key maps to one column. A missing key makes getLong or getString throw
        // JSONException before anything is written.
        values.put("_id", json.getLong("x"));
        values.put("delivery_date", json.getLong("a"));
        values.put("description", json.getString("d"));
        values.put("doc_termin", json.getLong("c"));
        values.put("doc_type", json.getString("b"));
        values.put("order_date", json.getLong("i"));
        values.put("short_name", json.getString("h"));
        values.put("customer_id", json.getString("f"));
        values.put("payment_type", json.getString("j"));
        values.put("payer_id", json.getString("g"));
        values.put("invoice_id", json.getLong("k"));
        values.put("invoice_no", json.getString("l"));
        values.put("id_payer", json.getLong("p"));
        avalues[0] = values;
        // The positions are converted before any database call, so a malformed array also stops
        // the method with no changes made.
        ContentValues[] avalues2 = PositionView.jsonToContentValues(json.getJSONArray("pos"));
        ContentResolver cr = context.getContentResolver();

        // The order's existing positions are deleted first. Then the header and the new positions
        // are inserted through three separate resolver calls.
        cr.delete(SellDroidContentProvider.ORDERSPOSITIONS.CONTENT_URI,
                "order_id=" + Long.toString(json.getLong("x")), null);
        cr.bulkInsert(SellDroidContentProvider.ORDERSHEADERS.CONTENT_URI, avalues);
        cr.bulkInsert(SellDroidContentProvider.ORDERSPOSITIONS.CONTENT_URI, avalues2);

    }

    /**
     * Positions are held in reverse cursor order when loaded from a cursor, and in Bundle index
     * order otherwise.
     */
    private PositionView[] views;
    private BigDecimal priceWithoutTax = BigDecimal.ZERO;
    private BigDecimal priceWithTax = BigDecimal.ZERO;
    private BigDecimal tax = BigDecimal.ZERO;
    private Customer mCustomer;
    /**
     * Holds the raw sent flag, where 1 means sent.
     */
    private int sent;
    private String doctype;
    private long id;
    private Date deliverydate;
    private Date orderdate;
    /**
     * Holds the payment term in days.
     */
    private int doctermin;
    private String description;
    private String paymenttype;

    private long print_count, docs_gen_count;
    private String invoice_id, invoice_no;

    /**
     * Packs the two counters under their column names.
     */
    private ContentValues getMyContentValues() {
        ContentValues ret = new ContentValues();
        ret.put("print_count", print_count);
        ret.put("docs_gen_count", docs_gen_count);

        return ret;
    }

    /*
     * Writes the print and document counters of this order directly into the
     * orders_headers table.
     */
    private void save(Context context) {
        // The helper opens the database directly instead of going through the content provider.
        // The UPDATE is built from three long values and changes only the row whose _id equals
        // this order's id.
        SellDroidSQLiteOpenHelper myHelper = new SellDroidSQLiteOpenHelper(context);
        SQLiteDatabase db = myHelper.getReadableDatabase();
        db.execSQL("UPDATE orders_headers SET docs_gen_count="
                + String.valueOf(docs_gen_count) + ", print_count="
                + String.valueOf(print_count) + " WHERE _id="
                + String.valueOf(this.getId()));
        db.close();


    }

    public long getId() {
        return id;
    }

    public String getPaymentType() {
        return paymenttype;
    }

    public long getPrintCount() {
        return print_count;
    }

    /**
     * The count is raised in memory and written at once, so the database and the object stay equal
     * after each call.
     */
    public void incPrintCount(Context context) {
        print_count += 1;
        this.save(context);
    }

    public long getDocsGenCount() {
        return docs_gen_count;
    }

    public void incDocsGenCount(Context context) {
        docs_gen_count += 1;
        this.save(context);
    }

    public long getInvoiceId() {
        // Parses the stored string. A null or non-numeric value throws NumberFormatException.
        return Long.valueOf(invoice_id);
    }

    public String getInvoiceNo() {
        return invoice_no;
    }

    public void setNewInvoiceId(Context context) {
        long idd = -1;
        try {

            // Each document type substring advances its own counter and takes the new value. If
            // several match, the last matching check decides idd, and if none match, idd stays -1.
            if (doctype.contains("UZ")) {
                InvoiceManager.INSTANCE.incFK(context);
                idd = InvoiceManager.INSTANCE.getFK(context);
            }
            if (doctype.contains("SZ")) {
                InvoiceManager.INSTANCE.incDD(context);
                idd = InvoiceManager.INSTANCE.getDD(context);
            }
            if (doctype.contains("IN")) {
                InvoiceManager.INSTANCE.incPA(context);
                idd = InvoiceManager.INSTANCE.getPA(context);
            }
            if (doctype.contains("WZ")) {
                InvoiceManager.INSTANCE.incWZ(context);
                idd = InvoiceManager.INSTANCE.getWZ(context);
            }

            invoice_id = String.valueOf(UserManager.INSTANCE.getDeviceUser().getId());
            invoice_id = String.valueOf(idd);
            // The number is built as id, print number and calendar year joined by slashes. For
            // example, idd 57 with print number 3 gives "57/3/" followed by the four-digit year,
            // because getYear counts from 1900.
            invoice_no = this.invoice_id
                    + "/"
                    + PreferencesManager.INSTANCE.getPrintNo(context)
                    + "/"
                    + String.valueOf((new java.util.Date().getYear() + 1900));
            this.save(context);
        } catch (UserException e) {
            e.printStackTrace();
        }
    }

}
