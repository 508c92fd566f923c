package com.galberio.venddroid.helpers;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;

import com.galberio.venddroid.contentprovider.SellDroidContentProvider;
import com.galberio.venddroid.contentprovider.SellDroidContentProvider.CUSTOMERS;
import com.galberio.venddroid.contentprovider.SellDroidContentProvider.LOG_T;
import com.galberio.venddroid.contentprovider.SellDroidContentProvider.MESSAGES_T;
import com.galberio.venddroid.contentprovider.SellDroidContentProvider.ORDERSHEADERS;
import com.galberio.venddroid.contentprovider.SellDroidContentProvider.ORDERSPOSITIONS;
import com.galberio.venddroid.contentprovider.SellDroidContentProvider.PAYMENTS_T;
import com.galberio.venddroid.contentprovider.SellDroidContentProvider.PROMOTIONS_T;
import com.galberio.venddroid.contentprovider.SellDroidContentProvider.SURVEYSFILL;
import com.galberio.venddroid.contentprovider.SellDroidContentProvider.SimpleTables;
import com.galberio.venddroid.core.managers.PreferencesManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Small data and screen helpers used across the activities.
 */
public class Helpers {

	private static final long DAY_SECONDS = 24L * 60L * 60L;

	/**
	 * @return now less the given number of days, in seconds since the epoch
	 */
	private static long cutoff(int days) {
		return new Date().getTime() / 1000L - days * DAY_SECONDS;
	}

	/**
	 * Deletes the log entries already sent (sent=1) that are older than the given number of days.
	 */
	public static void deleteOldLogs(int days, Context c) {
		c.getContentResolver().delete(LOG_T.CONTENT_URI, "sent=1 AND timestamp<?",
				new String[] { Long.toString(cutoff(days)) });
	}

	/**
	 * Deletes data older than the given number of days that needs no more sending: orders and
	 * their positions and payments that were sent or came from the server (sent 1 or 3), sent
	 * survey fills, sent logs and messages.
	 */
	public static void deleteOld(int days, Context c) {
		String[] args = new String[] { Long.toString(cutoff(days)) };
		c.getContentResolver().delete(ORDERSPOSITIONS.CONTENT_URI,
				"order_id IN (SELECT _id FROM orders_headers WHERE sent IN (1,3) AND order_date<?)",
				args);
		c.getContentResolver().delete(ORDERSHEADERS.CONTENT_URI,
				"sent IN (1,3) AND order_date<?", args);
		c.getContentResolver().delete(PAYMENTS_T.CONTENT_URI,
				"sent IN (1,3) AND payment_date<?", args);
		c.getContentResolver().delete(MESSAGES_T.CONTENT_URI, "timestamp<?", args);
		c.getContentResolver().delete(LOG_T.CONTENT_URI, "sent=1 AND timestamp<?", args);
		// surveys_fill.timestamp is text written by SQLite as strftime('%Y%m%d_%H%M%S', 'now'), in
		// UTC.
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		c.getContentResolver().delete(SURVEYSFILL.CONTENT_URI, "sent=1 AND timestamp<?",
				new String[] { f.format(new Date(cutoff(days) * 1000L)) });
	}

	/**
	 * Compacts the database (VACUUM through the provider).
	 */
	public static void vacuum(Context c) {
		c.getContentResolver().insert(SellDroidContentProvider.VACUUM_URI, null);
	}

	/**
	 * @return whether an unread message exists
	 */
	public static boolean newCommunicates(Context c) {
		return exists(MESSAGES_T.CONTENT_URI, "read=0", null, c);
	}

	/**
	 * @return whether an order, payment, new customer or survey fill is not yet sent (sent 0, or 2
	 *         while its sending is unconfirmed)
	 */
	public static boolean isAnythingToSend(Context c) {
		String sel = "sent IN (0,2)";
		return exists(ORDERSHEADERS.CONTENT_URI, sel, null, c)
				|| exists(PAYMENTS_T.CONTENT_URI, sel, null, c)
				|| exists(CUSTOMERS.CONTENT_URI, sel, null, c)
				|| exists(SURVEYSFILL.CONTENT_URI, sel, null, c);
	}

	private static boolean exists(Uri uri, String selection, String[] args, Context c) {
		Cursor cur = c.getContentResolver().query(uri, new String[] { "_id" }, selection, args,
				null);
		if (cur == null) {
			return false;
		}
		boolean ret = cur.getCount() > 0;
		cur.close();
		return ret;
	}

	/**
	 * @return the name in the first row, or "" when there is none
	 */
	private static String name(Uri uri, String selection, String[] args, Context c) {
		Cursor cur = c.getContentResolver().query(uri, new String[] { "name" }, selection, args,
				null);
		String ret = "";
		if (cur != null) {
			if (cur.moveToFirst() && !cur.isNull(0)) {
				ret = cur.getString(0);
			}
			cur.close();
		}
		return ret;
	}

	public static String nameForGroup1(long id, Context c) {
		return name(ContentUris.withAppendedId(SimpleTables.GROUP1.getUri(), id), null, null, c);
	}

	public static String nameForGroup2(long id, Context c) {
		return name(ContentUris.withAppendedId(SimpleTables.GROUP2.getUri(), id), null, null, c);
	}

	public static String nameForGroup3(long id, Context c) {
		return name(ContentUris.withAppendedId(SimpleTables.GROUP3.getUri(), id), null, null, c);
	}

	public static String nameForPromotions(long id, Context c) {
		return name(PROMOTIONS_T.CONTENT_URI, "_id=?", new String[] { Long.toString(id) }, c);
	}

	public static String nameForCity(long id, Context c) {
		return name(SimpleTables.CITIES.getUri(), "_id=?", new String[] { Long.toString(id) }, c);
	}

	/**
	 * @param name city name as typed
	 * @return the _id of the city of that name, or 0 when there is none
	 */
	public static Long numberCity(String name, Context c) {
		Cursor cur = c.getContentResolver().query(SimpleTables.CITIES.getUri(),
				new String[] { "_id" }, "name=?", new String[] { name }, null);
		long ret = 0;
		if (cur != null) {
			if (cur.moveToFirst()) {
				ret = cur.getLong(0);
			}
			cur.close();
		}
		return ret;
	}

	/**
	 * Lets the activity turn with the device only when the preferences allow rotation; otherwise it
	 * keeps the device's natural orientation.
	 */
	public static void superviseRotation(Activity activity) {
		if (PreferencesManager.INSTANCE.getAllowRotation(activity)) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		} else {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		}
	}

	/**
	 * @param price selling value
	 * @param base value the markup is measured against (buy or minimum sell price), not 0
	 * @return markup in percent of base, e.g. 150 over 100 gives 50.0
	 */
	public static double countMarkup(long price, long base) {
		return (price - base) * 100.0 / base;
	}
}
