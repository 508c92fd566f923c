package com.galberio.venddroid.core.managers;

import android.content.ContentValues;
import android.content.Context;

import com.galberio.venddroid.contentprovider.SellDroidContentProvider.INFO;

import java.util.Date;

/**
 * State of this installation, kept in the single row of info_table: whether the application was
 * activated (hello), the last update date, the user name, the demo counter and the next local
 * numbers of orders, payments, customers and survey fills.
 */
public enum InfoManager {
	INSTANCE;

	private long getLong(String column, Context c) {
		return SingleRow.getLong(INFO.CONTENT_URI, column, c);
	}

	private void setLong(String column, long value, Context c) {
		ContentValues values = new ContentValues();
		values.put(column, value);
		c.getContentResolver().update(INFO.CONTENT_URI, values, null, null);
	}

	private void inc(String column, Context c) {
		setLong(column, getLong(column, c) + 1, c);
	}

	/**
	 * true once the registration (licence info) was sent.
	 */
	public boolean isApplicationActive(Context c) {
		return getLong(INFO.HELLO, c) != 0;
	}

	public void setApplicationActive(Context c) {
		setLong(INFO.HELLO, 1, c);
	}

	/**
	 * Date of the last finished update; the epoch (0) means never.
	 */
	public Date getLastUpdateDate(Context c) {
		// stored in seconds
		return new Date(getLong(INFO.LASTUPDATEDATE, c) * 1000L);
	}

	public void setLastUpdateDate(Context c, Date date) {
		setLong(INFO.LASTUPDATEDATE, date.getTime() / 1000L, c);
	}

	public String getUserName(Context c) {
		return SingleRow.getString(INFO.CONTENT_URI, INFO.USERNAME, c);
	}

	/**
	 * Counts one more start in demo mode.
	 * @return true when the start was counted (the demo notice is then shown)
	 */
	public boolean incDemoCounter(Context c) {
		ContentValues values = new ContentValues();
		values.put(INFO.DEMOCOUNTER, getLong(INFO.DEMOCOUNTER, c) + 1);
		return c.getContentResolver().update(INFO.CONTENT_URI, values, null, null) > 0;
	}

	// orders

	public long getNextOrderNum(Context c) {
		return getLong(INFO.NEXTORDERNUM, c);
	}

	public void setNextOrderNum(long value, Context c) {
		setLong(INFO.NEXTORDERNUM, value, c);
	}

	public void incNextOrderNum(Context c) {
		inc(INFO.NEXTORDERNUM, c);
	}

	// payments

	public long getNextPaymentNum(Context c) {
		return getLong(INFO.NEXTPAYMENTNUM, c);
	}

	public void setNextPaymentNum(long value, Context c) {
		setLong(INFO.NEXTPAYMENTNUM, value, c);
	}

	public void incNextPaymentNum(Context c) {
		inc(INFO.NEXTPAYMENTNUM, c);
	}

	// customers

	public long getNextCustomerNum(Context c) {
		return getLong(INFO.NEXTCUSTOMERNUM, c);
	}

	public void setNextCustomerNum(long value, Context c) {
		setLong(INFO.NEXTCUSTOMERNUM, value, c);
	}

	public void incNextCustomerNum(Context c) {
		inc(INFO.NEXTCUSTOMERNUM, c);
	}

	// survey fills

	public long getNextSurveysFillNum(Context c) {
		return getLong(INFO.NEXTSURVEYSFILLNUM, c);
	}

	public void setNextSurveysFillNum(long value, Context c) {
		setLong(INFO.NEXTSURVEYSFILLNUM, value, c);
	}

	public void incNextSurveysFillNum(Context c) {
		inc(INFO.NEXTSURVEYSFILLNUM, c);
	}

}
