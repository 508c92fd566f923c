/*
 * Holds one sales order, made of a header and a map of positions keyed by each position's product
 * inner id, and converts it between a content-provider Cursor row, a Bundle, ContentValues and
 * JSON. New orders take their defaults from a Customer, and stored ones are rebuilt from the
 * header row plus a second query for their positions. Most setters raise the changed flag only
 * when the value really differs, and a successful insert or update lowers it again. save chooses
 * between insert and update by whether id is still null. markAsSent and markAsPreSent write only
 * the sent column and need a saved order.
 */
package com.galberio.venddroid.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.galberio.venddroid.contentprovider.SellDroidContentProvider;
import com.galberio.venddroid.core.Constants;
import com.galberio.venddroid.core.Logger;
import com.galberio.venddroid.core.exception.BadDiscountException;
import com.galberio.venddroid.core.exception.UserException;
import com.galberio.venddroid.core.managers.InfoManager;
import com.galberio.venddroid.core.managers.InvoiceManager;
import com.galberio.venddroid.core.managers.PreferencesManager;
import com.galberio.venddroid.core.managers.UserManager;
import com.galberio.venddroid.helpers.StringHelper;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Order implements Document {

    /**
     * Ordering customer: its inner id is stored as id_customer in the database, while toJSON sends
     * its getId value instead.
     */
    private Customer mCustomer;
    private String doctype;
    /**
     * Payment term in days, which getPaymentDate adds to orderdate.
     */
    private int doctermin;
    /**
     * Held in milliseconds here and in the Bundle, but stored in the database as whole seconds.
     */
    private Date deliverydate;
    private String description;
    /**
     * Stays null until the first save, so isSaved and getId both read it.
     */
    private Long id; // id zamówienia nie id klienta
    private String timestamp;
    /**
     * Keyed by the product inner id, so a product appears at most once and putting a position for
     * the same product replaces the old one.
     */
    private Map<Long, OrderPosition> mOrderPositions;
    private String payerid;
    private String paymenttype;
    private Long idpayer; // id klienta płacącego
    /**
     * Numeric text, "-1" until setNewInvoiceId assigns one; getInvoiceId parses it back with
     * Long.valueOf.
     */
    private String invoice_id;
    private String invoice_no; // format: invoice_id/printno/year
    /**
     * 0 means editable, 1 sent, 2 pre-sent; canBeEdited holds only for 0 and isSent only for 1.
     */
    private int sent;
    /**
     * Stored in the database as a long of hundredths, so 12.50 is kept as 1250.
     */
    private BigDecimal defaultDiscount;
    private Date orderdate;
    private long print_count;
    private long docs_gen_count;
    /**
     * Dirty flag raised by setters and position changes, and cleared by saveNew and update.
     */
    private boolean changed = false;
    private Customer mPayer;
    
    /**
     * The cursor must already sit on an orders-header row, because initFromCursor reads it without
     * moving it.
     */
    public Order(Cursor cur, Context context) {
        initFromCursor(cur, context);
    }

    /**
     * Reads the exact key layout that toBudnle writes.
     */
    public Order(Bundle saved, Context c) {
        mOrderPositions = new HashMap<Long,OrderPosition>();

        mCustomer = new Customer(saved.getLong("com.galberio.venddroid.customer"),c);
        mPayer = new Customer(saved.getLong("com.galberio.venddroid.idpayer"),c);
            
        long[] ids = saved.getLongArray("com.galberio.venddroid.ids");
        for(long l : ids) {
            // Adding into the empty map raises changed for every position, so the saved flag read
            // further down must come after this loop to win.
            this.setOrderPosition(new OrderPosition(saved.getBundle(Long.toString(l)),c));
        }

        // The id key is absent for an unsaved order, which leaves id null and keeps isSaved false.
        if (saved.containsKey("com.galberio.venddroid.id"))
            this.id = saved.getLong("com.galberio.venddroid.id");

        this.timestamp = saved.getString("com.galberio.venddroid.timestamp");
        this.doctype = saved.getString("com.galberio.venddroid.doctype");
        this.doctermin = saved.getInt("com.galberio.venddroid.doctermin");
        this.description = saved.getString("com.galberio.venddroid.description");
        this.deliverydate = new Date(saved.getLong("com.galberio.venddroid.deliverydate"));
        this.paymenttype = saved.getString("com.galberio.venddroid.paymenttype");
        this.payerid = saved.getString("com.galberio.venddroid.payerid");
        this.idpayer = saved.getLong("com.galberio.venddroid.idpayer");
        this.invoice_id = saved.getString("com.galberio.venddroid.invoice_id");
        this.invoice_no = saved.getString("com.galberio.venddroid.invoice_no");
        this.sent = saved.getInt("com.galberio.venddroid.sent");
        this.changed = saved.getBoolean("com.galberio.venddroid.changed");
        // toBudnle stores the discount as a plain string, so it parses back without loss of scale.
        this.defaultDiscount = new BigDecimal(saved.getString("com.galberio.venddroid.defaultdiscount"));
        this.orderdate = new Date(saved.getLong("com.galberio.venddroid.order_date"));
        this.print_count = saved.getLong("com.galberio.venddroid.print_count");
        this.docs_gen_count = saved.getLong("com.galberio.venddroid.docs_gen_count");
    }
    
    /**
     * Builds an unsaved order from the customer's defaults, with no id and no positions.
     */
    public Order(Customer customer) {
    	this.mOrderPositions = new HashMap<Long,OrderPosition>();
    	this.mCustomer = customer;
    	this.mPayer = mPayer;
    	this.doctype = customer.getDefaultDocType();
    	if ( this.doctype == null) {
    		this.doctype = "UZ";
    	}
    	this.doctermin = 0;
    	// Delivery is the customer's delay in days after now; for a delay of 2 that adds
    	// 2*86,400,000 = 172,800,000 ms, and the long cast keeps the multiplication from
    	// overflowing int.
    	this.deliverydate = new Date(new Date().getTime() + (long)customer.getDeliveryDelay()*24*60*60*1000);
    	// The timestamp is the date and time joined by an underscore, such as a yyyyMMdd part,
    	// "_", and an HHmmss part.
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HHmmss");
    	this.timestamp = sdf.format(new Date());
    	this.paymenttype = customer.getDefaultPayType();
    	if ( this.paymenttype == null ) {
    		this.paymenttype = "G";
    	}
    	// Payment type "B" is never kept on a new order; it becomes "Z".
    	if ( "B".equals(this.paymenttype) ) {
    		this.paymenttype = "Z";
    	}
    	this.description = "";
    	
    	this.payerid = customer.getDefaultPayerId();
    	this.idpayer = customer.getDefaultIdPayer();
    	
    	// Placeholders meaning no document number yet; invoice_no follows the id/printno/year
    	// layout noted on its field.
    	this.invoice_id = "-1";
    	this.invoice_no = "-1/-1/-1";
    	
    	this.sent = 0;
    	this.defaultDiscount = this.mCustomer.getDiscount();
    	
    	this.orderdate = new Date();
    	
    	this.print_count = 0;
    	this.docs_gen_count = 0;
    }

    /**
     * Loads a stored order by appending its id to the headers URI, then closes the cursor after
     * initFromCursor has read both header and positions.
     */
    public Order(Long id, Context c) {
        ContentResolver mResolver = c.getContentResolver();
        Cursor cur;
        cur = mResolver.query(
                Uri.withAppendedPath(SellDroidContentProvider.ORDERSHEADERS.CONTENT_URI, Long.toString(id)),
                null, null, null, null);
        
        cur.moveToFirst();
        
        initFromCursor(cur, c);
        
        cur.close();
        
    }

    /**
     * Database dates are in seconds and are multiplied by 1000 here; the positions are queried
     * separately by this order's id.
     */
    private void initFromCursor(Cursor cur, Context c) {
        this.id = cur.getLong(cur.getColumnIndex("_id"));
        this.mCustomer = new Customer(cur.getLong(cur.getColumnIndex("id_customer")), c);
        this.mPayer = new Customer (cur.getLong(cur.getColumnIndex("id_payer")),c);
        this.timestamp = cur.getString(cur.getColumnIndex("timestamp"));
        this.doctermin = cur.getInt(cur.getColumnIndex("doc_termin"));
        this.doctype = cur.getString(cur.getColumnIndex("doc_type"));
        this.deliverydate = new Date(cur.getLong(cur.getColumnIndex("delivery_date")) * 1000);
        this.description = cur.getString(cur.getColumnIndex("description"));
        this.paymenttype = cur.getString(cur.getColumnIndex("payment_type"));
        
       
        this.payerid = cur.getString(cur.getColumnIndex("payer_id"));
        
        this.idpayer = cur.getLong(cur.getColumnIndex("id_payer"));
        this.invoice_id = cur.getString(cur.getColumnIndex("invoice_id"));
        this.invoice_no = cur.getString(cur.getColumnIndex("invoice_no"));
        
        this.sent = cur.getInt(cur.getColumnIndex("sent"));
        this.orderdate = new Date(cur.getLong(cur.getColumnIndex("order_date")) * 1000);
        // The column holds hundredths, so 1250 becomes 12.50.
        this.defaultDiscount = new BigDecimal(cur.getLong(cur.getColumnIndex("default_discount"))).movePointLeft(2);
        
        this.print_count = cur.getLong(cur.getColumnIndex("print_count"));
        this.docs_gen_count = cur.getLong(cur.getColumnIndex("docs_gen_count"));
        
        this.mOrderPositions = new HashMap<Long, OrderPosition>();
        ContentResolver mResolver = c.getContentResolver();
        Cursor pCur;
        // Positions are fetched by appending the order id to the positions URI.
        pCur = mResolver.query(
                Uri.withAppendedPath(SellDroidContentProvider.ORDERSPOSITIONS.CONTENT_URI, Long.toString(id)),
                null, null, null, null);

        pCur.moveToFirst();
        
        while(!pCur.isAfterLast()) {
            OrderPosition mPos = new OrderPosition(pCur, c, this.mCustomer);
            // Rows are keyed by product inner id, so a later row for the same product replaces an
            // earlier one.
            this.mOrderPositions.put(mPos.getProduct().getInnerId(), mPos);
            pCur.moveToNext();
        }

        pCur.close();
    }

    
    /**
     * The argument is a product inner id, not a position id; it returns null when that product is
     * not in the order.
     */
    public OrderPosition getOrderPosition(Long id) {
        return mOrderPositions.get(id);
    }
    
    /**
     * Marks the order changed when the product is new or when the incoming position reports its
     * own edits, then clears the position's flag so the same edits are not counted again later.
     */
    public void setOrderPosition(OrderPosition p) {
        if(p == null)
            throw new NullPointerException();
        
        Long innerId = p.getProduct().getInnerId();

        if(mOrderPositions.containsKey(innerId)) {
            if(p.changed()) {
                changed = true;
            }    
        } else {
            changed = true;
        }
        mOrderPositions.put(innerId, p);
        p.setChanged(false);
    }
    
    /**
     * Same bookkeeping as setOrderPosition, plus an "mp" log entry holding the order id and the
     * product's getId value.
     */
    public void setOrderPositionAndLog(OrderPosition p, Context c) {
        if(p == null)
            throw new NullPointerException();
        
        Long innerId = p.getProduct().getInnerId();

        if(mOrderPositions.containsKey(innerId)) {
            if(p.changed()) {
                changed = true;
            }    
        } else {
            changed = true;
        }
        mOrderPositions.put(innerId, p);
        Logger.info("mp", String.format("%d;%s", id, p.getProduct().getId()), c);
        p.setChanged(false);
    }
    
    /**
     * Returns the map's own key set of product inner ids, not a copy.
     */
    public Set<Long> getIds() {
        return this.mOrderPositions.keySet();
    }
    
    /**
     * Raises changed only when a position for that product inner id was actually removed.
     */
    public void clearOrderPosition(long id) {
        if(mOrderPositions.remove(id) != null) {
            changed = true;
        }
    }
    
    @Override
    public Customer getCustomer() {
        return mCustomer;
    }
    
    public Customer getPayer() {
    	return mPayer;
    }
    
    /**
     * Each position is nested under its inner id as a string key, and the ids array lists those
     * keys so the Bundle constructor can find them again.
     */
    public Bundle toBudnle() {
        Bundle ret = new Bundle();
        
        long[] ids = new long [mOrderPositions.size()];
        int counter = 0;
        
        for(OrderPosition p : mOrderPositions.values()) {
            ids[counter++] = p.getProduct().getInnerId();
            ret.putBundle(Long.toString(p.getProduct().getInnerId()), p.toBundle());
        }
        ret.putLongArray("com.galberio.venddroid.ids", ids);
        
        ret.putLong("com.galberio.venddroid.customer", mCustomer.getInnerId());
        
        if(id != null) {
            ret.putLong("com.galberio.venddroid.id", id);
        }
        ret.putString("com.galberio.venddroid.timestamp", timestamp);
        ret.putString("com.galberio.venddroid.doctype", doctype);
        ret.putInt("com.galberio.venddroid.doctermin", doctermin);
        ret.putString("com.galberio.venddroid.description", description);
        ret.putLong("com.galberio.venddroid.deliverydate", deliverydate.getTime());
        ret.putString("com.galberio.venddroid.paymenttype", paymenttype);
        ret.putString("com.galberio.venddroid.payerid", payerid);
        ret.putLong("com.galberio.venddroid.idpayer", idpayer);
        ret.putString("com.galberio.venddroid.invoice_id", invoice_id);
        ret.putString("com.galberio.venddroid.invoice_no", invoice_no);
        ret.putInt("com.galberio.venddroid.sent", sent);
        ret.putBoolean("com.galberio.venddroid.changed", changed);
        ret.putString("com.galberio.venddroid.defaultdiscount", defaultDiscount.toPlainString());
        ret.putLong("com.galberio.venddroid.order_date", orderdate.getTime());
        ret.putLong("com.galberio.venddroid.print_count", this.print_count);
        ret.putLong("com.galberio.venddroid.docs_gen_count", this.docs_gen_count);
        return ret; 
    }
    
    public Set<Long> getProductsIds() {
        return mOrderPositions.keySet();
    }
    
    /**
     * True when the order has no positions at all.
     */
    public boolean isEmpty() {
        return mOrderPositions.isEmpty();
    }
    
    /**
     * Sums over all positions, so an empty order gives zero; getTax and getPriceWithTax follow the
     * same pattern.
     */
    public BigDecimal getPriceWithoutTax() {
        BigDecimal ret = BigDecimal.ZERO;
        
        for(Long id : mOrderPositions.keySet()) {
            ret = ret.add(mOrderPositions.get(id).getCostWithoutTax());
        }
        return ret;
    }
    
    public BigDecimal getTax() {
        BigDecimal ret = BigDecimal.ZERO;
        
        for(Long id : mOrderPositions.keySet()) {
            ret = ret.add(mOrderPositions.get(id).getTax());
        }
        return ret;
    }
    
    public BigDecimal getPriceWithTax() {
        BigDecimal ret = BigDecimal.ZERO;
        
        for(Long id : mOrderPositions.keySet()) {
            ret = ret.add(mOrderPositions.get(id).getCostWithTax());
        }
        return ret;
    }
    
    /**
     * Each quantity is rounded half-up to QUANTITY_PRECISION before being added, so the result is
     * the sum of rounded values.
     */
    public BigDecimal getCountOrder() {
        BigDecimal ret = BigDecimal.ZERO;
        
        for(Long id : mOrderPositions.keySet()) {
            ret = ret.add(mOrderPositions.get(id).getQuantity().setScale(Constants.QUANTITY_PRECISION, BigDecimal.ROUND_HALF_UP));
        }
        return ret;
    }
    
    public static Order fromBundle(Bundle saved, Context c) {
    	return new Order(saved, c);
    }
    
    /**
     * Sets the order date to now on every save, and returns true only when a new row was inserted.
     */
    public boolean save(Context c) {
    	this.orderdate = new Date();
    	if(this.id == null) {
    		// For a new order the discount depends only on the vending mode (60.00 in mode 2, 0.00
    		// otherwise), replacing the value taken from the customer.
    		if (Constants.getInstance().getVending()==2){
    			this.defaultDiscount=new BigDecimal("60.00");
    		}
    		if (Constants.getInstance().getVending()!=2){
    			this.defaultDiscount=new BigDecimal("0.00");
    		}
    		this.saveNew(c);
    		// The total is computed after saveNew so the log line carries the newly assigned id.
    		BigDecimal total = BigDecimal.ZERO;
    		for(OrderPosition oPosition: this.mOrderPositions.values()) {
    			total = total.add(oPosition.getCostWithTax());
    		}
    		Logger.info("znz", String.format("%d;%s;%s", this.id, this.mCustomer.getId(), total.toPlainString()) , c);
    		return true;
    	} else {
    		this.update(c);
    		BigDecimal total = BigDecimal.ZERO;
    		for(OrderPosition oPosition: this.mOrderPositions.values()) {
    			total = total.add(oPosition.getCostWithTax());
    		}
    		Logger.info("zz", String.format("%d;%s;%s", this.id, this.mCustomer.getId(), total.toPlainString()) , c);
    		return false;
    	}
    }
    
    

    /**
     * Takes the next order number, writes the header and then each position under it, and advances
     * the counter only after those writes.
     */
    private void saveNew(Context c) {            	
        ContentValues mValues = this.getMyContentValues();
        
        ContentResolver mResolver = c.getContentResolver();
        this.id = InfoManager.INSTANCE.getNextOrderNum(c);
        // getMyContentValues put the still-null id, so _id is overwritten with the new number.
        mValues.put("_id", this.id);
        mResolver.insert(SellDroidContentProvider.ORDERSHEADERS.CONTENT_URI, mValues);
        
        for(OrderPosition mPosition : this.mOrderPositions.values()) {
            mPosition.save(c, this.id);
        }
        InfoManager.INSTANCE.incNextOrderNum(c);
        this.changed = false;
    }
    
    /**
     * Rewrites the header, then deletes every stored position and saves the current ones, so
     * positions removed from the map disappear from the database.
     */
    private void update(Context c) {
        ContentValues mValues = this.getMyContentValues();
        
        ContentResolver mResolver = c.getContentResolver();
        mResolver.update(SellDroidContentProvider.ORDERSHEADERS.CONTENT_URI,
                mValues, "_id = ?", new String[] {Long.toString(this.id)});
        
        mResolver.delete(Uri.withAppendedPath(SellDroidContentProvider.CONTENT_URI,
                "orders/positions/" + Long.toString(this.id)), null, null);
        for(OrderPosition mPosition : this.mOrderPositions.values()) {
            mPosition.save(c, this.id);
        }
        this.changed = false;
    }
    
    /**
     * Vending modes 1, 2 and 3 force the document type to UZ, IN and SZ and write it back into the
     * field; any other mode keeps the current type.
     */
    private ContentValues getMyContentValues() {
        ContentValues ret = new ContentValues();
        if (Constants.getInstance().getVending()==1){
        	this.doctype="UZ";
        }

        if (Constants.getInstance().getVending()==2){
        	this.doctype="IN";
        }
        
        if (Constants.getInstance().getVending()==3){
        	this.doctype="SZ";
        }

        
        ret.put("id_customer", mCustomer.getInnerId());
        ret.put("doc_type", doctype);
        ret.put("doc_termin", doctermin);
        // Milliseconds become seconds, dropping any sub-second part.
        ret.put("delivery_date",deliverydate.getTime() / 1000);
        ret.put("description", description);
        ret.put("_id", id);
        ret.put("timestamp", timestamp);
        ret.put("payment_type", paymenttype);
        ret.put("payer_id", payerid);
        ret.put("id_payer", idpayer);
        ret.put("invoice_id", invoice_id);
        ret.put("invoice_no", invoice_no);
        ret.put("sent", sent);
        // 12.50 becomes 1250; longValue drops digits past the hundredths, so 12.505 would be
        // stored as 1250.
        ret.put("default_discount", defaultDiscount.movePointRight(2).longValue());
        ret.put("order_date", orderdate.getTime()/1000);
        
        // The customer's id and short name, plus a copy of the name with Polish letters escaped,
        // are duplicated into the header row.
        ret.put("customer_id", mCustomer.getId());
        ret.put("short_name", mCustomer.getShortName());
        ret.put("name_escaped", StringHelper.escapePolishLetters(mCustomer.getShortName()));
        ret.put("print_count", this.print_count);
        ret.put("docs_gen_count", this.docs_gen_count);
        return ret;
    }
    
    /**
     * Dates go out in seconds, and each position adds its own JSON to the positions array.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject ret = new JSONObject();
        
        ret.put("id_customer", mCustomer.getId());
        ret.put("doc_type", doctype);
        ret.put("doc_termin", doctermin);
        ret.put("delivery_date", deliverydate.getTime() / 1000);
        ret.put("description", description);
        ret.put("id", id);
        ret.put("order_date", orderdate.getTime() / 1000);
        ret.put("payer_id",payerid);
        ret.put("default_discount", defaultDiscount);
        ret.put("id_payer",idpayer);
        
        ret.put("invoice_id", invoice_id);
        ret.put("invoice_no", invoice_no);
        
        ret.put("payment_type", paymenttype);
        ret.put("short_name", mCustomer.getShortName());
        
        ret.put("print_count", this.print_count);
        ret.put("docs_gen_count", this.docs_gen_count);
        
                
        JSONArray pArray = new JSONArray();
        for (OrderPosition oPosition : this.mOrderPositions.values()){
        	pArray.put(oPosition.toJSON());        
        }
        ret.put("positions", pArray);
        
        return ret;
    }

    @Override
    public String getDocumentType() {
        return this.doctype;
    }

	/**
	 * A null argument throws NullPointerException; equal text leaves changed untouched.
	 */
	public void setDocumentType(String ndt) {
		if (!ndt.equals(this.doctype)) {
			this.doctype = ndt;
			this.changed = true;
		}
		
	}
	
	public String getPaymentType() {
		return this.paymenttype;
	}

	public void setPaymentType(String npm) {
		if (!npm.equals(this.paymenttype)) {
			this.paymenttype = npm;
			this.changed = true;
		}
		
	}

	/**
	 * Returns a copy so that callers cannot change the stored date.
	 */
	public Date getOrderDate() {
		return new Date(this.orderdate.getTime());
	}

    public Date getDeliveryDate() {
        return new Date(this.deliverydate.getTime());
    }
    
	/**
	 * Keeps the caller's Date object itself; a null argument throws NullPointerException.
	 */
	public void setDeliveryDate(Date nDate) {
		if (! this.deliverydate.equals(nDate)) {
			this.deliverydate = nDate;
			this.changed = true;
		}
	}
	
	public int getDocumentTermin() {
		return this.doctermin;
	}
	
	/**
	 * The term is cast to long before multiplying: 25 days is 2,160,000,000 ms, which exceeds the
	 * int maximum 2,147,483,647; 14 days adds 1,209,600,000 ms to the order date.
	 */
	public Date getPaymentDate() {
		long offset_date =  ((long)this.doctermin) * 24 * 3600 * 1000;
		long doc_date = this.orderdate.getTime();
		long pay_date = doc_date + offset_date;
		return new Date(pay_date);
	}

	public void setDocumentTermin(int ntermin) {
		if (doctermin != ntermin) {
			this.changed = true;
			this.doctermin = ntermin;
		}
	}
	
	public String getDescription() {
		return description;
	}

	/**
	 * The reference test covers both values being null; after that, a null new value or unequal
	 * text counts as a change.
	 */
	public void setDescriprion(String nDescription) {
		if (description != nDescription && (nDescription == null || !nDescription.equals(description))) {
			this.description = nDescription;
			this.changed = true;
		}
	}
	

	public String getPayerId() {
		return payerid;
	}

	public void setPayerId(String nPayerId) {
		// Same null-aware comparison as setDescriprion.
		if (payerid != nPayerId && (nPayerId == null || !nPayerId.equals(payerid))) {
			this.payerid = nPayerId;
			this.changed = true;
		}
	}
	
	public Long getIdPayer() {
		return idpayer;
	}
	
	public void setIdPayer(Long nIdPayer) {
		// The reference test runs before equals, so two equal Long values in different objects
		// still count as unchanged.
		if (idpayer != nIdPayer && (nIdPayer == null || !nIdPayer.equals(idpayer))) {
			this.idpayer = nIdPayer;
			this.changed = true;
		}
	}

    /**
     * Writes only the sent column, so other unsaved edits stay out of the database; an unsaved
     * order throws AssertionError.
     */
    @Override
    public void markAsSent(Context c) {
        if(this.id == null) {
            throw new AssertionError();
        }
        this.sent = 1;
        ContentValues mValues = new ContentValues();
        mValues.put("sent", this.sent);
        ContentResolver mResolver = c.getContentResolver();
        mResolver.update(SellDroidContentProvider.ORDERSHEADERS.CONTENT_URI,
                mValues, "_id = ?", new String[] {Long.toString(this.id)});
    }
    
	@Override
	public void markAsPreSent(Context c) {
		if(this.id == null) {
            throw new AssertionError();
        }
		this.sent = 2;
		ContentValues mValues = new ContentValues();
        mValues.put("sent", this.sent);
        ContentResolver mResolver = c.getContentResolver();
        mResolver.update(SellDroidContentProvider.ORDERSHEADERS.CONTENT_URI,
                mValues, "_id = ?", new String[] {Long.toString(this.id)});
	}
	
    @Override
    public boolean isSent() {
        return (this.sent == 1);
    }

    @Override
    public boolean canBeEdited() {
        return (this.sent == 0);
    }

    /**
     * The array follows HashMap iteration order, which is not the order in which positions were
     * added.
     */
    public OrderPosition[] getOrderPositions() {
        Collection<OrderPosition> morders = this.mOrderPositions.values();
        OrderPosition[] positions = new OrderPosition[morders.size()];
        int i = 0;
        
        for (OrderPosition op : morders) {
            positions[i++] = op;
        }
        
        return positions;
    }

    public boolean isSaved() {
        return this.id != null;
    }

    public boolean changed() {
        return this.changed;
    }

    /**
     * Both bounds are inclusive; changed is raised even when the value is the same as before.
     */
    public boolean setCustomerDiscount(BigDecimal nd) throws BadDiscountException {
    	if(nd == null) {
    		throw new NullPointerException();
    	}
    	if(nd.compareTo(Constants.MIN_DISCOUNT) < 0 || nd.compareTo(Constants.MAX_DISCOUNT) > 0) {
    		throw new BadDiscountException();
    	}
    	
    	this.changed = true;
    	this.defaultDiscount = nd;
    	boolean ret = true;
        for(Long l : mOrderPositions.keySet()) {
            try {
                OrderPosition mpos = mOrderPositions.get(l);
                // only positions without a discount or with the customer discount follow the new value
                if("".equals(mpos.getDiscountType()) ||
                        "K".equals(mpos.getDiscountType())) {
                    mpos.setDiscount(nd);
                    mpos.setDiscountType("K");
                    // Re-applying the customer discount is not counted as an edit of the position
                    // itself.
                    mpos.setChanged(false);
                }
            } catch (Exception e) {
                // A failure on one position is swallowed so the loop can continue; the return
                // value reports it, and the order-level discount stays set.
                ret = false;
            }
        }
        return ret;
    }

    public BigDecimal getCustomerDiscount() {
        return this.defaultDiscount;
    }

    /**
     * Copies another stored order's positions into this one, skipping products already present and
     * giving the new positions the customer's discount.
     */
    public boolean addPositions(long id, Context c) {
        boolean ret = true; // ok
        ContentResolver cr = c.getContentResolver();
        Cursor cur = cr.query(SellDroidContentProvider.ORDERSPOSITIONS.CONTENT_URI,
                null,
                "order_id=?", new String[] {Long.toString(id)}, null);
        
        cur.moveToFirst();
        
        while(!cur.isAfterLast()) {
            String productId = cur.getString(cur.getColumnIndex("product_id"));
            // A negative result is treated as a product that does not exist here, which makes the
            // method return false.
            long pid = Product.productExists(productId, c);
            
            if (pid > -1) {
                if (!this.mOrderPositions.containsKey(pid)) {
                    OrderPosition position;
                    this.mOrderPositions.put(pid, position = new OrderPosition(
                                                        pid,
                                                        new BigDecimal(cur.getLong(cur.getColumnIndex("quantity"))).movePointLeft(3),
                                                        this.mCustomer.getDiscount(),                                                       
                                                        this.mCustomer, 
                                                        c));
                }
            } else  {
                ret = false; //blad
            }
            
            cur.moveToNext();
        }
        cur.close();
        
        return ret;    
    }

    /**
     * Returns -1 for an unsaved order.
     */
    public long getId() {
        return this.id == null ? -1 : this.id;
    }

	public long getPrintCount() {
		return print_count;
	}

	/**
	 * Saves right away, which also resets the order date and inserts the order if it has no id
	 * yet.
	 */
	public void incPrintCount(Context c) {
		++print_count;
		this.save(c);
	}

	public long getDocsGenCount() {
		return docs_gen_count;
	}

	/**
	 * Same immediate save as incPrintCount.
	 */
	public void incDocsGenCount(Context c) {
        ++docs_gen_count;
        this.save(c);
	}

    /**
     * Before any number is assigned this parses "-1" and returns -1.
     */
    public long getInvoiceId() {
        return Long.valueOf(invoice_id);
    }
    
    public String getInvoiceNo() {
    	return invoice_no;
    }
    
    /**
     * Each document type found in doctype increments its own counter and reads it back; if several
     * match, the last match wins, and if none match the id is -1.
     */
    public void setNewInvoiceId(Context c) {
    	try {
    		long idd = -1;
    		if(this.doctype.contains("UZ")) { 
				InvoiceManager.INSTANCE.incFK(c);
				idd = InvoiceManager.INSTANCE.getFK(c);
		    }
		    if(this.doctype.contains("SZ")) { 
				InvoiceManager.INSTANCE.incDD(c);
				idd = InvoiceManager.INSTANCE.getDD(c);
		    }
		    if(this.doctype.contains("IN")) { 
				InvoiceManager.INSTANCE.incPA(c);
				idd = InvoiceManager.INSTANCE.getPA(c);
		    }
		    if(this.doctype.contains("WZ")) { 
				InvoiceManager.INSTANCE.incWZ(c);
				idd = InvoiceManager.INSTANCE.getWZ(c);
		    }
    		this.invoice_id = String.valueOf(UserManager.INSTANCE.getDeviceUser().getId());
    		this.invoice_id = String.valueOf(idd);
    		// getYear counts from 1900, hence the addition; with number 42 and print number 3 the
    		// result is "42/3/" followed by the current year.
    		this.invoice_no = this.invoice_id + "/" + PreferencesManager.INSTANCE.getPrintNo(c) + "/" + String.valueOf(new Date().getYear() + 1900);
    		this.save(c);
		} catch (UserException e) {
			e.printStackTrace();
		}
    }
}
