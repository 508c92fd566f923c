/*
 * Serves one SQLite database, opened through SellDroidSQLiteOpenHelper, as an Android content
 * provider under a single authority. A static UriMatcher turns each request URI into an integer
 * code, and getType, query, insert, update, delete and bulkInsert all switch on that code. query
 * either configures an SQLiteQueryBuilder or runs a fixed aggregate SQL statement. insert, update
 * and delete map the code to a table name, and bulkInsert replays a precompiled INSERT OR REPLACE
 * statement inside a transaction. Returned cursors watch their request URI, and writes notify that
 * URI or, for insert, the new row's URI. The nested classes publish column names, content URIs,
 * short key strings and Columns enums with ORDER BY strategies.
 */
package com.galberio.venddroid.contentprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import com.galberio.venddroid.contentprovider.sqlhelper.SellDroidSQLiteOpenHelper;
import com.galberio.venddroid.core.ColumnDescription;
import com.galberio.venddroid.core.Constants;
import com.galberio.venddroid.core.SortingStrategy;
import com.galberio.venddroid.core.managers.PermissionManager;
import com.galberio.venddroid.helpers.StringHelper;

import java.util.Date;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SellDroidContentProvider extends ContentProvider {

	/**
	 * Authority shared by CONTENT_URI, every matcher registration and every nested CONTENT_URI.
	 * The platform routes a content URI to this provider by its authority, so this text has to
	 * match the authority declared for the provider.
	 */
	private static final String authority = "com.galberio.venddroid.provider";

	/**
	 * Root of every provider URI. The nested classes build their CONTENT_URI values by appending a
	 * path to it, for example customers or orders/headers.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + authority);

	/**
	 * Passing this URI to insert runs SQLite VACUUM on the database instead of adding a row. It
	 * matches the VACUUM code, and no other operation acts on it.
	 */
	public static final Uri VACUUM_URI = Uri.parse("content://" + authority
			+ "/vacuum");

	// codes returned by the UriMatcher
	private static final int CUSTOMERS_DIR = 1;
	/**
	 * Each code must be unique, because all six switch statements below branch on the matched
	 * value. The numbers mean nothing beyond that and are private to this class.
	 */
	private static final int CUSTOMERS_ID = 2;
	private static final int CUSTOMERS_CITIES_DIR = 3;
	private static final int PRODUCTS_DIR = 4;
	private static final int PRODUCTS_ID = 5;
	private static final int GROUP1 = 6;
	private static final int GROUP2 = 7;
	private static final int ORDERS_HEADERS_DIR = 8;
	private static final int ORDERS_HEADERS_ID = 9;
	private static final int ORDERS_POSITIONS_DIR = 10;
	private static final int ORDERS_POSITIONS_FOR_HEADER = 11;
	private static final int VINDICATIONS = 12;
	private static final int VINDICATION_FOR_CUSTOMER = 13;
	private static final int SUM_VINDICATION_FOR_CUSTOMER = 14;
	private static final int SUM_VINDICATION_FOR_CUSTOMER_TIMED_OUT = 15;
	private static final int INFO = 16;
	private static final int ORDERS_SUMMARY = 17;
	private static final int GROUP3 = 18;
	private static final int CITIES = 19;
	private static final int MAGASINES = 20;
	private static final int GROUP1ID = 21;
	private static final int GROUP2ID = 22;
	private static final int GROUP3ID = 23;
	private static final int PRODUCTDISCOUNT = 24;
	private static final int CUSTOMERS_VIEW1 = 25;
	private static final int STATE = 26;
	private static final int PREFERENCES = 27;
	private static final int GROUPDISCOUNT = 28;
	private static final int PRODUCTSORDEREDID = 29;
	private static final int PRODUCTSORDERED = 30;
	private static final int LICENCE = 31;
	private static final int PERMISSONS = 32;
	private static final int MESSAGES = 33;
	private static final int LOGS = 34;
	private static final int COUNTLOGS = 35;
	private static final int POSSUMMARY = 36;
	private static final int VACUUM = 37;
	private static final int PAYMENTS = 38;
	private static final int PAYMENTS_SUM = 39;
	private static final int PAYMENTS_LIST = 40;
	private static final int CUSTOMER_VINDICATION_PAYED = 41;
	private static final int CUSTOMER_OUTDATED_VINDICATION_PAYED = 42;
	private static final int PROMOTIONS = 43;
	private static final int PRODUCTPROMO = 44;
	private static final int PRODUCTPROMOTION = 45;
	private static final int PROMO_COND = 46;
	/**
	 * The codes jump from 46 to 50 here. Only uniqueness matters, because the codes are private
	 * and are read only by the switch statements in this class.
	 */
	private static final int SURVEYS_DIR = 50;
	private static final int SURVEYS_ID = 51;
	private static final int SURVEYSCUST_DIR = 52;
	private static final int ADNEWS_DIR = 53;
	private static final int ADNEWS_ID = 54;
	private static final int SURVEYSFILL_DIR = 55;
	private static final int SURVEYSFILL_ID = 56;
	private static final int INVOICE = 57;
	private static final int FILES = 58;
	private static final int INV_HEADERS_DIR = 59;
	private static final int INV_HEADERS_ID = 60;
	private static final int INV_POSITIONS_DIR = 61;
	private static final int INV_POSITIONS_FOR_HEADER = 62;
	private static final int SALES_FOR_CUSTOMER = 63;
	private static final int PROMOTIONSL = 64;
	private static final int PRODUCTPROMOCJE = 65;
	private static final int POSSUMMARYF = 66;
	private static final int CUSTOMER_VINDICATION_PAYED_NOW = 67;
	private static final int CUSTOMER_VINDICATION_NUM_NOW = 68;
	private static final int AUTOMATCENY = 69;

	/**
	 * The root node returns UriMatcher.NO_MATCH, which is -1, for any URI not registered below.
	 * That value reaches the default branch of each switch.
	 */
	private static final UriMatcher myUriMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);

	static {
		// Registration runs once, when the class loads. A # segment matches one path segment made
		// only of digits, and * matches any single segment.
		myUriMatcher.addURI(authority, "customers", CUSTOMERS_DIR);
		myUriMatcher.addURI(authority, "customers/#", CUSTOMERS_ID);
		myUriMatcher.addURI(authority, "customers/cities", CUSTOMERS_CITIES_DIR);
		myUriMatcher.addURI(authority, "products", PRODUCTS_DIR);
		// products/ordered and products/ordered/# return ordered quantities computed in query, not
		// rows of the products table.
		myUriMatcher.addURI(authority, "products/ordered", PRODUCTSORDERED);
		myUriMatcher.addURI(authority, "products/ordered/#", PRODUCTSORDEREDID);
		myUriMatcher.addURI(authority, "products/#", PRODUCTS_ID);
		// products/group1 to group3 and the bare group1 to group3 paths further down map to the
		// same codes, so both spellings reach the same tables.
		myUriMatcher.addURI(authority, "products/group1", GROUP1);
		myUriMatcher.addURI(authority, "products/group2", GROUP2);
		myUriMatcher.addURI(authority, "products/group3", GROUP3);
		myUriMatcher.addURI(authority, "orders/headers", ORDERS_HEADERS_DIR);
		myUriMatcher.addURI(authority, "orders/headers/#", ORDERS_HEADERS_ID);
		myUriMatcher.addURI(authority, "orders/positions", ORDERS_POSITIONS_DIR);
		myUriMatcher.addURI(authority, "orders/positions/#", ORDERS_POSITIONS_FOR_HEADER);
		myUriMatcher.addURI(authority, "inv/headers", INV_HEADERS_DIR);
		myUriMatcher.addURI(authority, "inv/headers/#", INV_HEADERS_ID);
		myUriMatcher.addURI(authority, "inv/positions", INV_POSITIONS_DIR);
		myUriMatcher.addURI(authority, "inv/positions/#", INV_POSITIONS_FOR_HEADER);
		myUriMatcher.addURI(authority, "info", INFO);
		myUriMatcher.addURI(authority, "vindication", VINDICATIONS);
		myUriMatcher.addURI(authority, "customers/view/dict", CUSTOMERS_VIEW1);
		// Each customer-scoped path is registered twice: with # here for numeric customer ids, and
		// with * further down for any other id text. Both forms share a code, and query reads the
		// id by its distance from the end of the path.
		myUriMatcher.addURI(authority, "customers/#/vindication", VINDICATION_FOR_CUSTOMER);
		myUriMatcher.addURI(authority, "customers/#/vindication/sum", SUM_VINDICATION_FOR_CUSTOMER);
		myUriMatcher.addURI(authority, "customers/#/vindication/sum/timed_out", SUM_VINDICATION_FOR_CUSTOMER_TIMED_OUT);
		myUriMatcher.addURI(authority, "customers/#/vindication/sum/p", CUSTOMER_VINDICATION_PAYED);
		myUriMatcher.addURI(authority, "customers/#/vindication/sum/pn", CUSTOMER_VINDICATION_PAYED_NOW);
		myUriMatcher.addURI(authority, "customers/#/vindication/num/pn", CUSTOMER_VINDICATION_NUM_NOW);
		myUriMatcher.addURI(authority, "customers/#/vindication/sum/timed_out/p", CUSTOMER_OUTDATED_VINDICATION_PAYED);
		myUriMatcher.addURI(authority, "customers/#/inv/positions", SALES_FOR_CUSTOMER);
		// UriMatcher takes the first registered child that fits each segment and does not
		// backtrack. customers/cities and customers/view/dict were added earlier, so they still
		// win over this * pattern. A new fixed customers/... path has to be registered before
		// these lines, or * will capture it.
		myUriMatcher.addURI(authority, "customers/*/vindication", VINDICATION_FOR_CUSTOMER);
		myUriMatcher.addURI(authority, "customers/*/vindication/sum", SUM_VINDICATION_FOR_CUSTOMER);
		myUriMatcher.addURI(authority, "customers/*/vindication/sum/timed_out", SUM_VINDICATION_FOR_CUSTOMER_TIMED_OUT);
		myUriMatcher.addURI(authority, "customers/*/vindication/sum/p", CUSTOMER_VINDICATION_PAYED);
		myUriMatcher.addURI(authority, "customers/*/vindication/sum/pn", CUSTOMER_VINDICATION_PAYED_NOW);
		myUriMatcher.addURI(authority, "customers/*/vindication/num/pn", CUSTOMER_VINDICATION_NUM_NOW);
		myUriMatcher.addURI(authority, "customers/*/vindication/sum/timed_out/p", CUSTOMER_OUTDATED_VINDICATION_PAYED);
		myUriMatcher.addURI(authority, "customers/*/inv/positions", SALES_FOR_CUSTOMER);
		myUriMatcher.addURI(authority, "orders/summary", ORDERS_SUMMARY);
		myUriMatcher.addURI(authority, "group1", GROUP1);
		myUriMatcher.addURI(authority, "group2", GROUP2);
		myUriMatcher.addURI(authority, "group3", GROUP3);
		myUriMatcher.addURI(authority, "group1/#", GROUP1ID);
		myUriMatcher.addURI(authority, "group2/#", GROUP2ID);
		myUriMatcher.addURI(authority, "group3/#", GROUP3ID);
		myUriMatcher.addURI(authority, "magasines", MAGASINES);
		myUriMatcher.addURI(authority, "cities", CITIES);
		myUriMatcher.addURI(authority, "discount/product", PRODUCTDISCOUNT);
		myUriMatcher.addURI(authority, "promo/prod", PRODUCTPROMO);
		myUriMatcher.addURI(authority, "promocje", PRODUCTPROMOCJE);
		myUriMatcher.addURI(authority, "promotion/product", PRODUCTPROMOTION);
		myUriMatcher.addURI(authority, "promotions", PROMOTIONS);
		// The trailing number in promotions/list/# is the customer id. query splices it into the
		// PROMOTIONSL filter.
		myUriMatcher.addURI(authority, "promotions/list/#", PROMOTIONSL);
		myUriMatcher.addURI(authority, "promo_cond", PROMO_COND);
		myUriMatcher.addURI(authority, "state", STATE);
		myUriMatcher.addURI(authority, "preferences", PREFERENCES);
		myUriMatcher.addURI(authority, "discount/group", GROUPDISCOUNT);
		myUriMatcher.addURI(authority, "licence", LICENCE);
		myUriMatcher.addURI(authority, "permissions", PERMISSONS);
		myUriMatcher.addURI(authority, "messages", MESSAGES);
		myUriMatcher.addURI(authority, "logs", LOGS);
		myUriMatcher.addURI(authority, "logs/count", COUNTLOGS);
		myUriMatcher.addURI(authority, "positions/summary", POSSUMMARY);
		// vacuum has no query, update or delete branch. Only insert acts on it.
		myUriMatcher.addURI(authority, "vacuum", VACUUM);
		myUriMatcher.addURI(authority, "payments", PAYMENTS);
		myUriMatcher.addURI(authority, "payments/sum", PAYMENTS_SUM);
		myUriMatcher.addURI(authority, "payments/list", PAYMENTS_LIST);
		myUriMatcher.addURI(authority, "surveys", SURVEYS_DIR);
		myUriMatcher.addURI(authority, "surveys/#", SURVEYS_ID);
		myUriMatcher.addURI(authority, "adnews", ADNEWS_DIR);
		myUriMatcher.addURI(authority, "adnews/#", ADNEWS_ID);
		myUriMatcher.addURI(authority, "surveys/cust", SURVEYSCUST_DIR);
		myUriMatcher.addURI(authority, "surveys/fill", SURVEYSFILL_DIR);
		myUriMatcher.addURI(authority, "surveys/fill/#", SURVEYSFILL_ID);
		myUriMatcher.addURI(authority, "invoice", INVOICE);
		myUriMatcher.addURI(authority, "files", FILES);
		// positions/summary/cash is the POSSUMMARYF form of positions/summary. It is limited to
		// headers whose payment_type is 'Z'.
		myUriMatcher.addURI(authority, "positions/summary/cash", POSSUMMARYF);
		myUriMatcher.addURI(authority, "automatceny", AUTOMATCENY);
	}

	/**
	 * Built in onCreate and used by every operation. Each call asks it for a readable or writable
	 * database instead of keeping a database reference in a field.
	 */
	private SellDroidSQLiteOpenHelper myHelper;

	/**
	 * Returns a MIME type string for the matched code. Multi-row URIs get dir types, and
	 * single-row or single-value URIs get item types. Codes not listed here, such as payments,
	 * logs, preferences or state, return null.
	 */
	@Override
	public String getType(Uri uri) {
		switch (myUriMatcher.match(uri)) {
		case CUSTOMERS_DIR:
			return "vnd.android.cursor.dir/vnd.com.kjm.venddroid.customer";
		case CUSTOMERS_ID:
			return "vnd.android.cursor.item/vnd.com.kjm.venddroid.customer";
		case CUSTOMERS_CITIES_DIR:
			return "vnd.android.cursor.dir/vnd.com.kjm.venddroid.city";
		case PRODUCTS_DIR:
			return "vnd.android.cursor.dir/vnd.com.kjm.venddroid.article";
		case PRODUCTS_ID:
			return "vnd.android.cursor.item/vnd.com.kjm.venddroid.article";
		case GROUP1:
			return "vnd.android.cursor.dir/vnd.com.kjm.venddroid.group1";
		case GROUP2:
			return "vnd.android.cursor.dir/vnd.com.kjm.venddroid.group2";
		case ORDERS_HEADERS_DIR:
			return "vnd.android.cursor.dir/vnd.com.kjm.venddroid.header";
		case ORDERS_HEADERS_ID:
			return "vnd.android.cursor.item/vnd.com.kjm.venddroid.header";
		case ORDERS_POSITIONS_DIR:
			return "vnd.android.cursor.dir/vnd.com.kjm.venddroid.position";
		// Positions filtered by one header still get a dir type, because one order can hold many
		// positions.
		case ORDERS_POSITIONS_FOR_HEADER:
			return "vnd.android.cursor.dir/vnd.com.kjm.venddroid.position";
		case VINDICATIONS:
			return "vnd.android.cursor.dir/vnd.com.kjm.venddroid.vindication";
		case VINDICATION_FOR_CUSTOMER:
			return "vnd.android.cursor.dir/vnd.com.kjm.venddroid.vindication";
		// The vindication sums return a single numeric cell. They therefore get an item type that
		// is not tied to any table.
		case SUM_VINDICATION_FOR_CUSTOMER:
			return "vnd.android.cursor.item/vnd.numeric";
		case SUM_VINDICATION_FOR_CUSTOMER_TIMED_OUT:
			return "vnd.android.cursor.item/vnd.numeric";
		case INFO:
			return "vnd.android.cursor.item/vnd.com.kjm.venddroid.info";
		case ORDERS_SUMMARY:
			return "vnd.android.cursor.dir/vnd.com.kjm.venddroid.summary";
		case GROUP3:
			return "vnd.android.cursor.dir/vnd.com.kjm.venddroid.group3";
		case CITIES:
			return "vnd.android.cursor.dir/vnd.com.kjm.venddroid.city";
		case MAGASINES:
			return "vnd.android.cursor.dir/vnd.com.kjm.venddroid.magasine";
		case SURVEYS_DIR:
			return "vnd.android.cursor.dir/vnd.com.kjm.venddroid.survey";
		case SURVEYS_ID:
			return "vnd.android.cursor.item/vnd.com.kjm.venddroid.survey";
		case SURVEYSCUST_DIR:
			return "vnd.android.cursor.dir/vnd.com.kjm.venddroid.survey";
		case ADNEWS_DIR:
			return "vnd.android.cursor.dir/vnd.com.kjm.venddroid.adnews";
		case ADNEWS_ID:
			return "vnd.android.cursor.item/vnd.com.kjm.venddroid.adnews";
		case SURVEYSFILL_DIR:
			return "vnd.android.cursor.dir/vnd.com.kjm.venddroid.surveysfill";
		case SURVEYSFILL_ID:
			return "vnd.android.cursor.item/vnd.com.kjm.venddroid.surveysfill";
		case INVOICE:
			return "vnd.android.cursor.item/vnd.com.kjm.venddroid.invoice";
		case FILES:
			return "vnd.android.cursor.item/vnd.com.kjm.venddroid.files";
		case INV_HEADERS_DIR:
			return "vnd.android.cursor.dir/vnd.com.kjm.venddroid.invheader";
		case INV_HEADERS_ID:
			return "vnd.android.cursor.item/vnd.com.kjm.venddroid.invheader";
		case INV_POSITIONS_DIR:
			return "vnd.android.cursor.dir/vnd.com.kjm.venddroid.invposition";
		case INV_POSITIONS_FOR_HEADER:
			return "vnd.android.cursor.dir/vnd.com.kjm.venddroid.invposition";
		// Sales for one customer are rows of inv_positions, so they share the invposition dir type
		// with the two position URIs above.
		case SALES_FOR_CUSTOMER:
			return "vnd.android.cursor.dir/vnd.com.kjm.venddroid.invposition";
		default:
			return null;
		}
	}

	/**
	 * Resolves the URI code either to a configured SQLiteQueryBuilder or to a raw SQL statement.
	 * The builder is finished after the switch with a 300-row limit, while raw branches return
	 * early. Branches that fix their own projection, selection or sort overwrite the caller's
	 * values. Raw branches ignore projection and sort, and several take their parameters from
	 * selectionArgs. Every returned cursor is registered for notification on the request URI, and
	 * an unmatched URI yields null.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Log.i("VDroidContentProvider", "query for: " + uri.toString());
		int match = myUriMatcher.match(uri);
		// A readable database is enough here, because no branch of query writes.
		SQLiteDatabase db = myHelper.getReadableDatabase();
		SQLiteQueryBuilder myBuilder = new SQLiteQueryBuilder();
		List<String> segments;
		String id;
		Date md;
		Cursor cur;
		switch (match) {
		// Plain table branches only set the table. The caller's projection, selection, arguments
		// and sort then go to the builder unchanged.
		case CUSTOMERS_DIR:
			myBuilder.setTables("customers");
			break;
		// The id is the last path segment, so customers/42 gives 42. It is added to the builder's
		// WHERE as a quoted literal, and the builder ANDs that clause with any caller selection.
		case CUSTOMERS_ID:
			myBuilder.setTables("customers");
			segments = uri.getPathSegments();
			id = segments.get(segments.size() - 1);
			myBuilder.appendWhere("_id = '" + id + "'");
			break;
		// Returns the distinct city values found in customers. The caller's projection, selection,
		// arguments and sort are all replaced, so callers cannot narrow this list.
		case CUSTOMERS_CITIES_DIR:
			myBuilder.setTables("customers");
			projection = new String[] { "city" };
			selection = null;
			selectionArgs = null;
			sortOrder = "city ASC";
			myBuilder.setDistinct(true);
			break;
		case PRODUCTS_DIR:
			// in vending mode with promotions the promotion prices are joined
			if ((Constants.getInstance().getVending() == 1 || Constants
					.getInstance().getVending() == 2)
					&& Constants.getInstance().getPromo() > 0) {
				// The WHERE below tests columns of product_promotion, so products without a
				// matching type 'P' row are dropped even though the join is LEFT. In this mode the
				// list holds only promoted products. The mode applies when Constants reports
				// vending 1 or 2 and a positive promo value.
				myBuilder.setTables("products LEFT JOIN state USING (_id) LEFT JOIN product_promotion ON products._id = product_promotion.id_product");
				// The value of Constants.getCustomer() is compared with id_promotion. It is
				// spliced into the WHERE as a number.
				int idNo = Constants.getInstance().getCustomer();
				myBuilder.appendWhere("product_promotion.id_promotion = "
						+ idNo + " AND product_promotion.type='P'");
			} else {
				// Outside that mode every product is listed. Its state row is joined by the shared
				// _id when one exists, so stock and price columns are null for products without
				// state.
				myBuilder.setTables("products LEFT JOIN state USING (_id)");
			}
			break;
		// A single product by id, joined to state in the same way as the list.
		case PRODUCTS_ID:
			myBuilder.setTables("products LEFT JOIN state USING (_id)");
			segments = uri.getPathSegments();
			id = segments.get(segments.size() - 1);
			myBuilder.appendWhere("_id = '" + id + "'");
			break;
		// Group lists sort by name when the caller gives no order. A caller's sortOrder still
		// overrides this.
		case GROUP1:
			myBuilder.setTables("group1");
			if (sortOrder == null)
				sortOrder = "name";
			break;
		case GROUP2:
			myBuilder.setTables("group2");
			if (sortOrder == null)
				sortOrder = "name";
			break;
		case ORDERS_HEADERS_DIR:
			myBuilder.setTables("orders_headers");
			break;
		case ORDERS_HEADERS_ID:
			myBuilder.setTables("orders_headers");
			segments = uri.getPathSegments();
			id = segments.get(segments.size() - 1);
			myBuilder.appendWhere("_id = '" + id + "'");
			break;
		case ORDERS_POSITIONS_DIR:
			myBuilder.setTables("orders_positions");
			break;
		// The trailing number is the order header id, so orders/positions/7 lists the positions
		// whose order_id is 7.
		case ORDERS_POSITIONS_FOR_HEADER:
			myBuilder.setTables("orders_positions");
			segments = uri.getPathSegments();
			id = segments.get(segments.size() - 1);
			myBuilder.appendWhere("order_id = '" + id + "'");
			break;
		case VINDICATIONS:
			myBuilder.setTables("vindication");
			break;
		// customers/42/vindication has the segments customers, 42 and vindication, so size minus 2
		// picks 42. The caller's selection and arguments are replaced. A row matches when the
		// customer is either the debtor or the payer.
		case VINDICATION_FOR_CUSTOMER:
			myBuilder.setTables("vindication");
			segments = uri.getPathSegments();
			id = segments.get(segments.size() - 2);
			selection = "id_customer = ? OR id_payer = ?";
			selectionArgs = new String[] { id, id };
			break;
		// Sums the unpaid amounts over the same rows as VINDICATION_FOR_CUSTOMER.
		// customers/42/vindication/sum has four segments, so size minus 3 yields 42. When nothing
		// matches, SUM returns one row holding NULL, so callers get a null cell rather than an
		// empty cursor.
		case SUM_VINDICATION_FOR_CUSTOMER:
			segments = uri.getPathSegments();
			id = segments.get(segments.size() - 3);
			cur = db.rawQuery(
					"SELECT SUM(doc_not_payed) FROM vindication WHERE id_customer = ? OR id_payer = ?",
					new String[] { id, id });
			cur.setNotificationUri(getContext().getContentResolver(), uri);
			return cur;
		// This path has five segments, so size minus 4 picks the id. Only documents whose
		// doc_date_p lies before the current moment are summed. The moment is passed as seconds
		// since the epoch: 86,400,500 ms becomes 86400. doc_date_p therefore has to be stored in
		// seconds for the comparison to mean anything.
		case SUM_VINDICATION_FOR_CUSTOMER_TIMED_OUT:
			segments = uri.getPathSegments();
			id = segments.get(segments.size() - 4);
			cur = db.rawQuery(
					"SELECT SUM(doc_not_payed) FROM vindication WHERE (id_customer = ? OR id_payer = ?) AND doc_date_p < ?",
					new String[] { id, id,
							Long.toString(new Date().getTime() / 1000L) });
			cur.setNotificationUri(getContext().getContentResolver(), uri);
			return cur;
		case INFO:
			myBuilder.setTables("info_table");
			break;
		// Lists order headers, each with the summed cost_real of its positions under the name
		// price. The LEFT JOIN keeps headers that have no positions, and their price is NULL. A
		// non-blank caller selection is appended as raw SQL with its arguments bound, so it may
		// use the H and P aliases. sortOrder is appended as given, and projection is ignored.
		case ORDERS_SUMMARY: {
			String query = "SELECT H._id as _id, H.short_name as short_name, H.name_escaped as name_escaped, H.order_date as order_date, H.doc_type as doc_type, SUM(cost_real) as price, H.sent as sent FROM orders_headers H left join orders_positions P on P.order_id = H._id";
			if (selection != null && !selection.trim().equals(""))
				query = query + " where " + selection;
			// Grouping by H._id gives one row per header. The other grouped columns all come from
			// that same header row, so they add no extra rows.
			query = query + " group by H._id, H.short_name, H.doc_type, H.sent";
			if (sortOrder != null)
				query = query + " ORDER BY " + sortOrder;
			// The statement is logged in two pieces split at character 150. The fixed SELECT alone
			// is longer than 150 characters, so both substrings exist.
			Log.e("devq1 debug", query.substring(0, 150));
			Log.e("devq2 debug", query.substring(150));
			cur = db.rawQuery(query, selectionArgs);
			cur.setNotificationUri(getContext().getContentResolver(), uri);
			return cur;
		}
		// Besides the name default, the rows offered depend on the machine type from Constants.
		// Type 2 limits the list to ids 2 and 3, type 1 limits it to id 1, and any other value
		// shows every row.
		case GROUP3:
			myBuilder.setTables("group3");
			if (sortOrder == null)
				sortOrder = "name";
			if (Constants.getInstance().getMachineType() == 2)
				myBuilder.appendWhere("_id in(2,3)");
			if (Constants.getInstance().getMachineType() == 1)
				myBuilder.appendWhere("_id = 1");
			break;
		case CITIES:
			myBuilder.setTables("city");
			if (sortOrder == null)
				sortOrder = "name";
			break;
		case MAGASINES:
			myBuilder.setTables("magasine");
			break;
		// Returns a single group row by id. Unlike the other id branches, this one replaces the
		// caller's selection with _id = n instead of adding to it, and it drops the caller's
		// arguments.
		case GROUP1ID:
			myBuilder.setTables("group1");
			segments = uri.getPathSegments();
			id = segments.get(segments.size() - 1);
			selection = "_id = " + id;
			selectionArgs = null;
			break;
		case GROUP2ID:
			myBuilder.setTables("group2");
			segments = uri.getPathSegments();
			id = segments.get(segments.size() - 1);
			selection = "_id = " + id;
			selectionArgs = null;
			break;
		case GROUP3ID:
			myBuilder.setTables("group3");
			segments = uri.getPathSegments();
			id = segments.get(segments.size() - 1);
			selection = "_id = " + id;
			selectionArgs = null;
			break;
		case PRODUCTDISCOUNT:
			myBuilder.setTables("product_discount");
			break;
		// Joins each customer to its city row, so the city id comes back as the city name under
		// the alias city. The caller's projection is replaced by these aliased columns. The
		// caller's selection and sort still apply and may use the CU and CI aliases.
		case CUSTOMERS_VIEW1:
			myBuilder.setTables("customers CU LEFT JOIN city CI ON CU.city = CI._id");
			projection = new String[] { "CU._id as _id", "CI.name as city",
					"CU.address as address", "CU.nip as nip", "cu.id as id",
					"CU.short_name as short_name" };
			break;
		case PREFERENCES:
			myBuilder.setTables("preferences");
			break;
		case GROUPDISCOUNT:
			myBuilder.setTables("group_discount");
			break;
		// Returns the ordered quantity for one product across 'UZ' documents. With the vanselling
		// permission, only headers with sent = 0 count. Without it, headers whose order_date is
		// after local midnight today count. bulkInsert writes id_product as NULL for positions, so
		// positions loaded that way never match P.id_product = ?.
		case PRODUCTSORDEREDID:
			segments = uri.getPathSegments();
			id = segments.get(segments.size() - 1);
			// Midnight is built by zeroing the hours, minutes and seconds of the current local
			// time. The leftover milliseconds vanish in the later division by 1000. At
			// 14:35:20.500 the value becomes 00:00:00.500 today, which is passed as that midnight
			// in whole seconds.
			md = new Date();
			md.setHours(0);
			md.setSeconds(0);
			md.setMinutes(0);
			if (PermissionManager.INSTANCE.canVanselling(getContext())) {
				cur = db.rawQuery(
						"SELECT SUM(P.quantity) FROM orders_headers H, orders_positions P WHERE H._id = P.order_id AND H.doc_type='UZ' AND P.id_product = ? AND H.sent=?",
						new String[] { id, Long.toString(0L) });
			} else {
				cur = db.rawQuery(
						"SELECT SUM(P.quantity) FROM orders_headers H, orders_positions P WHERE H._id = P.order_id AND H.doc_type='UZ' AND P.id_product = ? AND H.order_date > ?",
						new String[] { id, Long.toString(md.getTime() / 1000L) });
			}
			cur.setNotificationUri(getContext().getContentResolver(), uri);
			return cur;
		// Uses the same counting rules as the single-product branch. Results are grouped to one
		// row per id_product, with the total under the alias ordered.
		case PRODUCTSORDERED:
			md = new Date();
			md.setHours(0);
			md.setSeconds(0);
			md.setMinutes(0);
			if (PermissionManager.INSTANCE.canVanselling(getContext())) {
				cur = db.rawQuery(
						"SELECT P.id_product as id_product, SUM(P.quantity) as ordered FROM orders_headers H, orders_positions P WHERE H._id = P.order_id AND H.doc_type='UZ' AND H.sent=? GROUP BY P.id_product",
						new String[] { Long.toString(0L) });
			} else {
				cur = db.rawQuery(
						"SELECT P.id_product as id_product, SUM(P.quantity) as ordered FROM orders_headers H, orders_positions P WHERE H._id = P.order_id AND H.doc_type='UZ' AND H.order_date > ? GROUP BY P.id_product",
						new String[] { Long.toString(md.getTime() / 1000L) });
			}
			cur.setNotificationUri(getContext().getContentResolver(), uri);
			return cur;
		case LICENCE:
			myBuilder.setTables("licence");
			break;
		case PERMISSONS:
			myBuilder.setTables("permissions");
			break;
		case MESSAGES:
			myBuilder.setTables("messages");
			break;
		case LOGS:
			myBuilder.setTables("logs");
			break;
		// Counts the logs rows whose SENT is 0 and returns one cell. Every caller argument is
		// ignored.
		case COUNTLOGS:
			cur = db.rawQuery("SELECT COUNT(_id) FROM logs WHERE SENT = 0", null);
			cur.setNotificationUri(getContext().getContentResolver(), uri);
			return cur;
		// Totals the positions of headers whose order_date lies between two bounds, leaving out
		// 'KP' documents. selectionArgs must hold exactly the two bounds, lower then upper, and
		// BETWEEN includes both. Buy, minimum and unit prices are multiplied by quantity, while
		// cost_real is summed as stored.
		case POSSUMMARY:
			cur = db.rawQuery(
					"SELECT COUNT(P._id) as count, SUM(P.buy_price * P.quantity) as buy_price, SUM(P.min_sell_price * P.quantity) as min_sell_price, SUM(P.price_real * P.quantity) as price_real, SUM(P.cost_real) as cost_real FROM orders_positions P WHERE P.order_id IN (SELECT _id FROM orders_headers WHERE order_date BETWEEN ? AND ? AND doc_type != 'KP')",
					selectionArgs);
			cur.setNotificationUri(getContext().getContentResolver(), uri);
			return cur;
		case PAYMENTS:
			myBuilder.setTables("payments");
			break;
		// Returns the paid cash per id_vindication. A non-null caller selection is appended as raw
		// SQL before the GROUP BY, and its arguments are bound. projection and sortOrder are
		// ignored.
		case PAYMENTS_SUM: {
			String query = "SELECT id_vindication, SUM(cash) as cash FROM payments";
			if (selection != null)
				query = query + " where " + selection;
			query = query + " GROUP BY id_vindication";
			Log.i("SellDroidContentProvider", query);
			cur = db.rawQuery(query, selectionArgs);
			cur.setNotificationUri(getContext().getContentResolver(), uri);
			return cur;
		}
		// Lists payments with payer_name exposed as short_name, the column that the payments
		// ShortName sort strategies name. The caller's projection is replaced, while selection and
		// sort still apply to the P alias.
		case PAYMENTS_LIST:
			myBuilder.setTables("payments P");
			projection = new String[] { "P.payer_name as short_name",
					"P._id as _id", "P.cash as cash", "P.doc_type as doc_type",
					"P.invoice_no as invoice_no", "P.doc_num as doc_num",
					"P.sent as sent", "P.payment_date as payment_date" };
			break;
		// Sums the cash paid since local midnight today against any vindication where the customer
		// is debtor or payer. customers/42/vindication/sum/p has five segments, so size minus 4
		// gives 42. payment_date has to be in seconds to compare with the bound.
		case CUSTOMER_VINDICATION_PAYED:
			md = new Date();
			md.setHours(0);
			md.setMinutes(0);
			md.setSeconds(0);
			segments = uri.getPathSegments();
			id = segments.get(segments.size() - 4);
			cur = db.rawQuery(
					"SELECT SUM(cash) FROM payments WHERE id_vindication IN (SELECT _id FROM vindication where id_customer = ? OR id_payer = ?) AND payment_date>=?",
					new String[] { id, id, Long.toString(md.getTime() / 1000L) });
			cur.setNotificationUri(getContext().getContentResolver(), uri);
			return cur;
		// Like the paid-today sum, but only for vindications already past doc_date_p.
		// customers/42/vindication/sum/timed_out/p has six segments, so size minus 5 gives 42. The
		// arguments are the id twice, the current moment in seconds, and then today's midnight in
		// seconds.
		case CUSTOMER_OUTDATED_VINDICATION_PAYED:
			md = new Date();
			md.setHours(0);
			md.setMinutes(0);
			md.setSeconds(0);
			segments = uri.getPathSegments();
			id = segments.get(segments.size() - 5);
			cur = db.rawQuery(
					"SELECT SUM(cash) FROM payments WHERE id_vindication IN (SELECT _id FROM vindication where (id_customer = ? OR id_payer = ?) AND doc_date_p< ?) AND payment_date>=?",
					new String[] { id, id,
							Long.toString(new Date().getTime() / 1000L),
							Long.toString(md.getTime() / 1000L) });
			cur.setNotificationUri(getContext().getContentResolver(), uri);
			return cur;
		case PROMOTIONS:
			myBuilder.setTables("promotions");
			break;
		// Returns the promotion rows for one product and one customer, cheapest first.
		// selectionArgs must be the product id followed by the customer id. projection, selection
		// and sortOrder are ignored.
		case PRODUCTPROMO:
			uri.getPathSegments();
			md = new Date();
			md.setHours(0);
			md.setSeconds(0);
			md.setMinutes(0);
			cur = db.rawQuery(
					"SELECT P.*, H.id_customer FROM promotions H, product_promotion P WHERE H.id_promotion = P.id_promotion AND P.id_product = ? AND H.id_customer = ? ORDER BY P.price",
					selectionArgs);
			cur.setNotificationUri(getContext().getContentResolver(), uri);
			return cur;
		case PRODUCTPROMOTION:
			myBuilder.setTables("product_promotion");
			break;
		case PROMO_COND:
			myBuilder.setTables("promo_cond");
			break;
		case SURVEYS_DIR:
			myBuilder.setTables("surveys");
			break;
		// Returns a single survey by id. The quoted id is added to the builder's WHERE in the same
		// way as the customers/# branch.
		case SURVEYS_ID:
			myBuilder.setTables("surveys");
			segments = uri.getPathSegments();
			id = segments.get(segments.size() - 1);
			myBuilder.appendWhere("_id = '" + id + "'");
			break;
		case SURVEYSCUST_DIR:
			myBuilder.setTables("surveys_cust");
			break;
		case ADNEWS_DIR:
			myBuilder.setTables("adnews");
			break;
		case ADNEWS_ID:
			myBuilder.setTables("adnews");
			segments = uri.getPathSegments();
			id = segments.get(segments.size() - 1);
			myBuilder.appendWhere("_id = '" + id + "'");
			break;
		case SURVEYSFILL_DIR:
			myBuilder.setTables("surveys_fill");
			break;
		case SURVEYSFILL_ID:
			myBuilder.setTables("surveys_fill");
			segments = uri.getPathSegments();
			id = segments.get(segments.size() - 1);
			myBuilder.appendWhere("_id = '" + id + "'");
			break;
		case INVOICE:
			myBuilder.setTables("invoice");
			break;
		case FILES:
			myBuilder.setTables("files");
			break;
		case INV_HEADERS_DIR:
			myBuilder.setTables("inv_headers");
			break;
		case INV_HEADERS_ID:
			myBuilder.setTables("inv_headers");
			segments = uri.getPathSegments();
			id = segments.get(segments.size() - 1);
			myBuilder.appendWhere("_id = '" + id + "'");
			break;
		case INV_POSITIONS_DIR:
			myBuilder.setTables("inv_positions");
			break;
		// Returns the positions of one invoice header: inv/positions/5 adds inv_id = '5' to the
		// WHERE.
		case INV_POSITIONS_FOR_HEADER:
			myBuilder.setTables("inv_positions");
			segments = uri.getPathSegments();
			id = segments.get(segments.size() - 1);
			myBuilder.appendWhere("inv_id = '" + id + "'");
			break;
		// customers/ABC/inv/positions has four segments, so size minus 3 gives ABC.
		// appendWhereEscapeString quotes the id as a literal and doubles any quote inside it, so
		// A'B becomes 'A''B'. This lets text ids from the * registration match as strings.
		case SALES_FOR_CUSTOMER:
			myBuilder.setTables("inv_positions");
			segments = uri.getPathSegments();
			id = segments.get(segments.size() - 3);
			myBuilder.appendWhere("id_customer = ");
			myBuilder.appendWhereEscapeString(id);
			break;
		// Lists promotions of type '!' or 'G' that either have id_customer 0, or have id_customer
		// -9999 and share an id_promotion with a type 'X' row for the customer in the path.
		// appendWhere only concatenates, so the second piece starts with AND to join the first.
		// The id is spliced in as written.
		case PROMOTIONSL:
			myBuilder.setTables("promotions");
			segments = uri.getPathSegments();
			id = segments.get(segments.size() - 1);
			myBuilder.appendWhere("(type='!' OR type='G')");
			myBuilder.appendWhere("AND (id_customer=0 OR (id_customer=-9999 AND id_promotion in(select id_promotion from promotions where type='X' AND id_customer="
					+ id + " group by id_promotion)))");
			break;
		// Returns the lowest positive price per product among type 'P' rows whose promotion has
		// the customer in selectionArgs[0] or id_customer 0. There is one row per product, ordered
		// by that price.
		case PRODUCTPROMOCJE:
			uri.getPathSegments();
			md = new Date();
			md.setHours(0);
			md.setSeconds(0);
			md.setMinutes(0);
			cur = db.rawQuery(
					"SELECT min(P.price) as price, P.id_product FROM promotions H, product_promotion P WHERE H.id_promotion = P.id_promotion AND  P.type='P' AND  (H.id_customer = ? OR H.id_customer = 0) AND P.price>0 GROUP BY id_product ORDER BY P.price",
					selectionArgs);
			cur.setNotificationUri(getContext().getContentResolver(), uri);
			return cur;
		// Returns the same totals as positions/summary, with the extra condition payment_type =
		// 'Z' on the headers. selectionArgs again holds the two order_date bounds.
		case POSSUMMARYF:
			cur = db.rawQuery(
					"SELECT COUNT(P._id) as count, SUM(P.buy_price * P.quantity) as buy_price, SUM(P.min_sell_price * P.quantity) as min_sell_price, SUM(P.price_real * P.quantity) as price_real, SUM(P.cost_real) as cost_real FROM orders_positions P WHERE P.order_id IN (SELECT _id FROM orders_headers WHERE order_date BETWEEN ? AND ? AND doc_type != 'KP' AND payment_type = 'Z')",
					selectionArgs);
			cur.setNotificationUri(getContext().getContentResolver(), uri);
			return cur;
		// Sums the cash paid today for this customer's vindications, counting only payments with
		// sent = 0 and print_count = 0. This path has five segments, so size minus 4 gives the id.
		case CUSTOMER_VINDICATION_PAYED_NOW:
			md = new Date();
			md.setHours(0);
			md.setMinutes(0);
			md.setSeconds(0);
			segments = uri.getPathSegments();
			id = segments.get(segments.size() - 4);
			cur = db.rawQuery(
					"SELECT SUM(cash) FROM payments WHERE id_vindication IN (SELECT _id FROM vindication where id_customer = ? OR id_payer = ?) AND payment_date>=? AND sent=0 and print_count=0",
					new String[] { id, id, Long.toString(md.getTime() / 1000L) });
			cur.setNotificationUri(getContext().getContentResolver(), uri);
			return cur;
		// Returns the highest invoice_id among today's unsent, unprinted payments whose payer
		// column equals the id from the path. customers/42/vindication/num/pn has five segments,
		// so size minus 4 gives 42. With no such payment, the single cell is NULL.
		case CUSTOMER_VINDICATION_NUM_NOW:
			md = new Date();
			md.setHours(0);
			md.setMinutes(0);
			md.setSeconds(0);
			segments = uri.getPathSegments();
			id = segments.get(segments.size() - 4);
			cur = db.rawQuery(
					"SELECT max(invoice_id) FROM payments WHERE payer = ? AND payment_date>=? AND sent=0 and print_count=0",
					new String[] { id, Long.toString(md.getTime() / 1000L) });
			cur.setNotificationUri(getContext().getContentResolver(), uri);
			return cur;
		// Returns, for one customer and one product, the lowest positive promotion price per
		// product_promotion type. selectionArgs must be the customer id followed by the product
		// id. That is the reverse of the order PRODUCTPROMO expects.
		case AUTOMATCENY:
			uri.getPathSegments();
			md = new Date();
			md.setHours(0);
			md.setSeconds(0);
			md.setMinutes(0);
			cur = db.rawQuery(
					"SELECT min(P.price) as price, P.id_product, P.type FROM promotions H, product_promotion P WHERE H.id_promotion = P.id_promotion AND  H.id_customer = ? AND P.price>0 AND  P.id_product = ? GROUP BY id_product, P.type ORDER BY P.price",
					selectionArgs);
			cur.setNotificationUri(getContext().getContentResolver(), uri);
			return cur;
		// Unregistered URIs, which match as -1, land here and return null. So do registered codes
		// without a query branch, such as STATE or VACUUM.
		default:
			Log.e("selldroid", "Wrong URI !");
			Log.e("selldroid", uri.toString());
			Log.e("selldroid", Integer.toString(match));
			return null;
		}
		// The logged text is built without the sort order or the limit, so it can differ from the
		// statement that actually runs below.
		Log.e("devq", myBuilder.buildQuery(projection, selection,
				selectionArgs, null, null, null, null));
		// Every builder-based query is capped at 300 rows, and group by and having are never used.
		// A GROUP3 or CITIES sort default set above is applied here.
		cur = myBuilder.query(db, projection, selection, selectionArgs, null,
				null, sortOrder, "300");
		// Registers the cursor so that a notifyChange on this URI, such as the ones update, delete
		// and bulkInsert send, tells its observers to requery.
		cur.setNotificationUri(getContext().getContentResolver(), uri);
		return cur;
	}

	/**
	 * Only builds the helper. The database file is opened lazily, on the first getReadableDatabase
	 * or getWritableDatabase call. The result is true, because a newly built object is never null.
	 */
	@Override
	public boolean onCreate() {
		myHelper = new SellDroidSQLiteOpenHelper(getContext());
		return myHelper != null;
	}

	/**
	 * Maps the code to a table and, for id URIs, narrows the caller's selection by the id before
	 * deleting. selectionArgs pass through unchanged, so they still bind the caller's own
	 * placeholders. Unlisted codes throw IllegalArgumentException. Returns the number of rows
	 * removed and notifies the request URI.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int match = myUriMatcher.match(uri);
		String table;
		List<String> segments;
		String id;
		switch (match) {
		case CUSTOMERS_DIR:
			table = "customers";
			break;
		case CUSTOMERS_ID:
			table = "customers";
			segments = uri.getPathSegments();
			id = segments.get(segments.size() - 1);
			// The id is prepended, and the caller's selection is wrapped in parentheses so that an
			// OR inside it cannot widen the match. Id 7 with "sent = 0 OR sent = 3" becomes "_ID =
			// 7 AND (sent = 0 OR sent = 3)". _ID still names the _id column, because SQLite
			// ignores case in column names.
			selection = "_ID = " + id
					+ (selection != null ? " AND (" + selection + ")" : "");
			break;
		// Directory URIs delete whatever the caller's selection matches. A null selection removes
		// every row of the table.
		case PRODUCTS_DIR:
			table = "products";
			break;
		case PRODUCTS_ID:
			table = "products";
			segments = uri.getPathSegments();
			id = segments.get(segments.size() - 1);
			selection = "_id = " + id
					+ (selection != null ? " AND (" + selection + ")" : "");
			break;
		case GROUP1:
			table = "group1";
			break;
		case GROUP2:
			table = "group2";
			break;
		case ORDERS_HEADERS_DIR:
			table = "orders_headers";
			break;
		case ORDERS_HEADERS_ID:
			table = "orders_headers";
			segments = uri.getPathSegments();
			id = segments.get(segments.size() - 1);
			selection = "_id = " + id
					+ (selection != null ? " AND (" + selection + ")" : "");
			break;
		case ORDERS_POSITIONS_DIR:
			table = "orders_positions";
			break;
		case ORDERS_POSITIONS_FOR_HEADER:
			table = "orders_positions";
			segments = uri.getPathSegments();
			id = segments.get(segments.size() - 1);
			// For positions, the trailing number is the order id. So this removes every position
			// of one order rather than a single position.
			selection = "order_id = " + id
					+ (selection != null ? " AND (" + selection + ")" : "");
			break;
		case VINDICATIONS:
			table = "vindication";
			break;
		case GROUP3:
			table = "group3";
			break;
		case CITIES:
			table = "city";
			break;
		case MAGASINES:
			table = "magasine";
			break;
		case PRODUCTDISCOUNT:
			table = "product_discount";
			break;
		// state rows can be cleared here and reloaded through bulkInsert. insert and update do not
		// accept this code.
		case STATE:
			table = "state";
			break;
		case GROUPDISCOUNT:
			table = "group_discount";
			break;
		case MESSAGES:
			table = "messages";
			break;
		case LOGS:
			table = "logs";
			break;
		case PAYMENTS:
			table = "payments";
			break;
		case PROMOTIONS:
			table = "promotions";
			break;
		case PRODUCTPROMOTION:
			table = "product_promotion";
			break;
		case PROMO_COND:
			table = "promo_cond";
			break;
		case SURVEYS_DIR:
			table = "surveys";
			break;
		case SURVEYS_ID:
			table = "surveys";
			segments = uri.getPathSegments();
			id = segments.get(segments.size() - 1);
			selection = "_ID = " + id
					+ (selection != null ? " AND (" + selection + ")" : "");
			break;
		case SURVEYSCUST_DIR:
			table = "surveys_cust";
			break;
		case ADNEWS_DIR:
			table = "adnews";
			break;
		case ADNEWS_ID:
			table = "adnews";
			segments = uri.getPathSegments();
			id = segments.get(segments.size() - 1);
			selection = "_ID = " + id
					+ (selection != null ? " AND (" + selection + ")" : "");
			break;
		case SURVEYSFILL_DIR:
			table = "surveys_fill";
			break;
		case SURVEYSFILL_ID:
			table = "surveys_fill";
			segments = uri.getPathSegments();
			id = segments.get(segments.size() - 1);
			selection = "_ID = " + id
					+ (selection != null ? " AND (" + selection + ")" : "");
			break;
		case INVOICE:
			table = "invoice";
			break;
		case FILES:
			table = "files";
			break;
		case INV_HEADERS_DIR:
			table = "inv_headers";
			break;
		case INV_HEADERS_ID:
			table = "inv_headers";
			segments = uri.getPathSegments();
			id = segments.get(segments.size() - 1);
			selection = "_id = " + id
					+ (selection != null ? " AND (" + selection + ")" : "");
			break;
		case INV_POSITIONS_DIR:
			table = "inv_positions";
			break;
		case INV_POSITIONS_FOR_HEADER:
			table = "inv_positions";
			segments = uri.getPathSegments();
			id = segments.get(segments.size() - 1);
			selection = "inv_id = " + id
					+ (selection != null ? " AND (" + selection + ")" : "");
			break;
		// Unlike the numeric id branches, the customer id here may be text from the *
		// registration. DatabaseUtils.sqlEscapeString therefore quotes it before it is placed in
		// the clause.
		case SALES_FOR_CUSTOMER:
			table = "inv_positions";
			segments = uri.getPathSegments();
			id = segments.get(segments.size() - 3);
			selection = "id_customer = " + DatabaseUtils.sqlEscapeString(id)
					+ (selection != null ? " AND (" + selection + ")" : "");
			break;
		default:
			throw new IllegalArgumentException();
		}
		// The writable database is fetched only after the switch, so an unknown URI throws before
		// the database is opened.
		SQLiteDatabase myDatabase = myHelper.getWritableDatabase();
		int count = myDatabase.delete(table, selection, selectionArgs);
		// Observers of the request URI are notified even when count is 0.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * Inserts one row into the table for a directory code and returns the request URI with the new
	 * row id appended: orders/headers plus row 15 gives orders/headers/15. The VACUUM code instead
	 * runs VACUUM and returns null without notifying. Id URIs and unlisted codes throw
	 * IllegalArgumentException.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int match = myUriMatcher.match(uri);
		// The writable database is opened before the switch. A URI that is then rejected still
		// opens it, and VACUUM needs it here.
		SQLiteDatabase myDatabase = myHelper.getWritableDatabase();
		String table;
		switch (match) {
		case CUSTOMERS_DIR:
			table = "customers";
			break;
		case PRODUCTS_DIR:
			table = "products";
			break;
		case GROUP1:
			table = "group1";
			break;
		case GROUP2:
			table = "group2";
			break;
		case ORDERS_HEADERS_DIR:
			table = "orders_headers";
			break;
		case ORDERS_POSITIONS_DIR:
			table = "orders_positions";
			break;
		case VINDICATIONS:
			table = "vindication";
			break;
		case GROUP3:
			table = "group3";
			break;
		case CITIES:
			table = "city";
			break;
		case MAGASINES:
			table = "magasine";
			break;
		case LOGS:
			table = "logs";
			break;
		// VACUUM rebuilds the whole database file. It cannot run inside an open transaction, so it
		// must not be issued while a bulkInsert batch is in progress on the same connection.
		case VACUUM:
			myDatabase.execSQL("vacuum");
			return null;
		case PAYMENTS:
			table = "payments";
			break;
		case SURVEYS_DIR:
			table = "surveys";
			break;
		case SURVEYSCUST_DIR:
			table = "surveys_cust";
			break;
		case ADNEWS_DIR:
			table = "adnews";
			break;
		case SURVEYSFILL_DIR:
			table = "surveys_fill";
			break;
		case INVOICE:
			table = "invoice";
			break;
		case FILES:
			table = "files";
			break;
		case INV_HEADERS_DIR:
			table = "inv_headers";
			break;
		case INV_POSITIONS_DIR:
			table = "inv_positions";
			break;
		default:
			throw new IllegalArgumentException();
		}
		// SQLiteDatabase.insert returns -1 when SQLite rejects the row, for example on a NOT NULL
		// or UNIQUE violation. That result is turned into an SQLException for the caller.
		long rowId = myDatabase.insert(table, null, values);
		if (rowId == -1L)
			throw new SQLException("Failed to insert row into " + uri);
		Uri retUri = ContentUris.withAppendedId(uri, rowId);
		// Notification goes to the new row's URI. Observers registered on the directory URI hear
		// it only if they asked for notifications for descendants.
		getContext().getContentResolver().notifyChange(retUri, null);
		return retUri;
	}

	/**
	 * Uses the same code-to-table mapping as delete, and also accepts info_table, preferences,
	 * licence and permissions, which insert and delete reject. Id URIs prepend the id to the
	 * caller's selection in the same parenthesised form. Returns the changed row count and
	 * notifies the request URI. Unlisted codes throw IllegalArgumentException.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int match = myUriMatcher.match(uri);
		String table;
		List<String> segments;
		String id;
		switch (match) {
		case CUSTOMERS_DIR:
			table = "customers";
			break;
		case CUSTOMERS_ID:
			table = "customers";
			segments = uri.getPathSegments();
			id = segments.get(segments.size() - 1);
			selection = "_id = " + id
					+ (selection != null ? " AND (" + selection + ")" : "");
			break;
		case PRODUCTS_DIR:
			table = "products";
			break;
		case PRODUCTS_ID:
			table = "products";
			segments = uri.getPathSegments();
			id = segments.get(segments.size() - 1);
			selection = "_id = " + id
					+ (selection != null ? " AND (" + selection + ")" : "");
			break;
		case GROUP1:
			table = "group1";
			break;
		case GROUP2:
			table = "group2";
			break;
		case ORDERS_HEADERS_DIR:
			table = "orders_headers";
			break;
		case ORDERS_HEADERS_ID:
			table = "orders_headers";
			segments = uri.getPathSegments();
			id = segments.get(segments.size() - 1);
			selection = "_id = " + id
					+ (selection != null ? " AND (" + selection + ")" : "");
			break;
		case ORDERS_POSITIONS_DIR:
			table = "orders_positions";
			break;
		case ORDERS_POSITIONS_FOR_HEADER:
			table = "orders_positions";
			segments = uri.getPathSegments();
			id = segments.get(segments.size() - 1);
			selection = "order_id = " + id
					+ (selection != null ? " AND (" + selection + ")" : "");
			break;
		case VINDICATIONS:
			table = "vindication";
			break;
		// info has no id form, so callers target rows through their selection alone. A null
		// selection updates every row of info_table.
		case INFO:
			table = "info_table";
			break;
		case GROUP3:
			table = "group3";
			break;
		case CITIES:
			table = "city";
			break;
		case MAGASINES:
			table = "magasine";
			break;
		case PREFERENCES:
			table = "preferences";
			break;
		case LICENCE:
			table = "licence";
			break;
		case PERMISSONS:
			table = "permissions";
			break;
		case MESSAGES:
			table = "messages";
			break;
		case LOGS:
			table = "logs";
			break;
		case PAYMENTS:
			table = "payments";
			break;
		case SURVEYS_DIR:
			table = "surveys";
			break;
		case SURVEYS_ID:
			table = "surveys";
			segments = uri.getPathSegments();
			id = segments.get(segments.size() - 1);
			selection = "_id = " + id
					+ (selection != null ? " AND (" + selection + ")" : "");
			break;
		case SURVEYSCUST_DIR:
			table = "surveys_cust";
			break;
		case ADNEWS_DIR:
			table = "adnews";
			break;
		case ADNEWS_ID:
			table = "adnews";
			segments = uri.getPathSegments();
			id = segments.get(segments.size() - 1);
			selection = "_id = " + id
					+ (selection != null ? " AND (" + selection + ")" : "");
			break;
		case SURVEYSFILL_DIR:
			table = "surveys_fill";
			break;
		case SURVEYSFILL_ID:
			table = "surveys_fill";
			segments = uri.getPathSegments();
			id = segments.get(segments.size() - 1);
			selection = "_id = " + id
					+ (selection != null ? " AND (" + selection + ")" : "");
			break;
		case INVOICE:
			table = "invoice";
			break;
		case FILES:
			table = "files";
			break;
		case INV_HEADERS_DIR:
			table = "inv_headers";
			break;
		case INV_HEADERS_ID:
			table = "inv_headers";
			segments = uri.getPathSegments();
			id = segments.get(segments.size() - 1);
			selection = "_id = " + id
					+ (selection != null ? " AND (" + selection + ")" : "");
			break;
		case INV_POSITIONS_DIR:
			table = "inv_positions";
			break;
		case INV_POSITIONS_FOR_HEADER:
			table = "inv_positions";
			segments = uri.getPathSegments();
			id = segments.get(segments.size() - 1);
			selection = "inv_id = " + id
					+ (selection != null ? " AND (" + selection + ")" : "");
			break;
		// Updates every position of the customer named in the path. The id is quoted in the same
		// way as in delete.
		case SALES_FOR_CUSTOMER:
			table = "inv_positions";
			segments = uri.getPathSegments();
			id = segments.get(segments.size() - 3);
			selection = "id_customer = " + DatabaseUtils.sqlEscapeString(id)
					+ (selection != null ? " AND (" + selection + ")" : "");
			break;
		default:
			throw new IllegalArgumentException();
		}
		// As in delete, the database is opened only after the URI has been accepted.
		SQLiteDatabase myDatabase = myHelper.getWritableDatabase();
		int count = myDatabase.update(table, values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * Writes many rows per call with one precompiled INSERT OR REPLACE statement, so a row whose
	 * key already exists is replaced rather than rejected. Each branch runs in a transaction, and
	 * setTransactionSuccessful is reached only after every row has executed. An exception on any
	 * row therefore rolls the whole batch back in endTransaction. The return value is
	 * values.length, the number of rows offered, not the number of new rows. Unlisted codes throw
	 * UnsupportedOperationException.
	 */
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		int match = myUriMatcher.match(uri);
		SQLiteDatabase myDatabase = myHelper.getWritableDatabase();
		SQLiteStatement insert;
		switch (match) {
		case CUSTOMERS_DIR:
			myDatabase.beginTransaction();
			try {
				// The column list and the bind indexes must stay in step, because index n binds
				// the n-th listed column. This statement has 28 columns, so adding one means
				// renumbering every later bind.
				insert = myDatabase
						.compileStatement("INSERT OR REPLACE INTO customers(_id, id, short_name, name1, name2, nip, postcode, city, address, price_group, debt_limit, debt_delay, payer_id, id_payer, default_doc_type, default_pay_type,default_doc_termin, delivery_delay, other_info, email, phone, discount, name_escaped, www_cust, geo_cust, city_name, status, sent) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
				for (ContentValues v : values) {
					// Each ContentValues must hold every key that is bound. getAsLong and
					// getAsInteger return null for a missing key, and unboxing that null throws,
					// which ends and rolls back the batch.
					insert.bindLong(1, v.getAsLong("_id"));
					insert.bindString(2, v.getAsString("id"));
					insert.bindString(3, v.getAsString("short_name"));
					insert.bindString(4, v.getAsString("name1"));
					insert.bindString(5, v.getAsString("name2"));
					insert.bindString(6, v.getAsString("nip"));
					insert.bindString(7, v.getAsString("postcode"));
					insert.bindLong(8, v.getAsLong("city"));
					insert.bindString(9, v.getAsString("address"));
					insert.bindLong(10, v.getAsInteger("price_group"));
					insert.bindLong(11, v.getAsLong("debt_limit"));
					insert.bindLong(12, v.getAsInteger("debt_delay"));
					insert.bindString(13, v.getAsString("payer_id"));
					insert.bindLong(14, v.getAsInteger("id_payer"));
					insert.bindString(15, v.getAsString("default_doc_type"));
					insert.bindString(16, v.getAsString("default_pay_type"));
					insert.bindLong(17, v.getAsInteger("default_doc_termin"));
					insert.bindLong(18, v.getAsInteger("delivery_delay"));
					insert.bindString(19, v.getAsString("other_info"));
					insert.bindString(20, v.getAsString("email"));
					insert.bindString(21, v.getAsString("phone"));
					insert.bindLong(22, v.getAsLong("discount"));
					// name_escaped is not read from the input. It is derived from short_name with
					// StringHelper.escapePolishLetters, so it follows whatever short_name is
					// loaded.
					insert.bindString(23, StringHelper.escapePolishLetters(v
							.getAsString("short_name")));
					insert.bindString(24, v.getAsString("www_cust"));
					insert.bindString(25, v.getAsString("geo_cust"));
					insert.bindString(26, v.getAsString("city_name"));
					insert.bindLong(27, v.getAsInteger("status"));
					insert.bindLong(28, v.getAsInteger("sent"));
					insert.execute();
				}
				// The statement is closed before the commit is marked. The transaction is still
				// ended in finally, whether or not the loop completed.
				insert.close();
				myDatabase.setTransactionSuccessful();
			} finally {
				myDatabase.endTransaction();
			}
			// Notification happens after endTransaction, so observers requery only once the batch
			// has been committed.
			getContext().getContentResolver().notifyChange(uri, null);
			return values.length;
		case PRODUCTS_DIR:
			myDatabase.beginTransaction();
			try {
				// Products take 16 columns. Stock and prices are not part of products; they arrive
				// separately through the STATE code and are joined back in query.
				insert = myDatabase
						.compileStatement("INSERT OR REPLACE INTO products(_id, id, name, description, ean, ean_box, count_in_box, vat, group1, group2, group3, unit, unit_box, classification, name_escaped, www_prod) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
				for (ContentValues v : values) {
					insert.bindLong(1, v.getAsLong("_id"));
					insert.bindString(2, v.getAsString("id"));
					insert.bindString(3, v.getAsString("name"));
					insert.bindString(4, v.getAsString("description"));
					insert.bindString(5, v.getAsString("ean"));
					insert.bindString(6, v.getAsString("ean_box"));
					insert.bindLong(7, v.getAsLong("count_in_box"));
					insert.bindLong(8, v.getAsLong("vat"));
					insert.bindString(9, v.getAsString("group1"));
					insert.bindString(10, v.getAsString("group2"));
					insert.bindString(11, v.getAsString("group3"));
					insert.bindString(12, v.getAsString("unit"));
					insert.bindString(13, v.getAsString("unit_box"));
					insert.bindString(14, v.getAsString("classification"));
					// Product name_escaped is likewise derived from name rather than taken from
					// the input.
					insert.bindString(15, StringHelper.escapePolishLetters(v
							.getAsString("name")));
					insert.bindString(16, v.getAsString("www_prod"));
					insert.execute();
				}
				insert.close();
				myDatabase.setTransactionSuccessful();
			} finally {
				myDatabase.endTransaction();
			}
			getContext().getContentResolver().notifyChange(uri, null);
			return values.length;
		case GROUP1:
			myDatabase.beginTransaction();
			try {
				// group1 is a two-column id/name table. Replacing by _id lets a reload overwrite a
				// name in place without creating duplicates.
				insert = myDatabase
						.compileStatement("INSERT OR REPLACE INTO group1(_id, name) VALUES(?, ?)");
				for (ContentValues v : values) {
					insert.bindLong(1, v.getAsLong("_id"));
					insert.bindString(2, v.getAsString("name"));
					insert.execute();
				}
				insert.close();
				myDatabase.setTransactionSuccessful();
			} finally {
				myDatabase.endTransaction();
			}
			getContext().getContentResolver().notifyChange(uri, null);
			return values.length;
		case GROUP2:
			myDatabase.beginTransaction();
			try {
				// Uses the same two-column load as group1, for group2.
				insert = myDatabase
						.compileStatement("INSERT OR REPLACE INTO group2(_id, name) VALUES(?, ?)");
				for (ContentValues v : values) {
					insert.bindLong(1, v.getAsLong("_id"));
					insert.bindString(2, v.getAsString("name"));
					insert.execute();
				}
				insert.close();
				myDatabase.setTransactionSuccessful();
			} finally {
				myDatabase.endTransaction();
			}
			getContext().getContentResolver().notifyChange(uri, null);
			return values.length;
		case ORDERS_HEADERS_DIR:
			myDatabase.beginTransaction();
			try {
				// sent is written as the literal 3 for every loaded header. These rows therefore
				// never satisfy the sent = 0 filter of the ordered-quantity queries.
				insert = myDatabase
						.compileStatement("INSERT OR REPLACE INTO orders_headers(sent, _id, delivery_date, doc_type, doc_termin, description, payment_type, customer_id, order_date, payer_id, id_payer, short_name, name_escaped, invoice_id, invoice_no) VALUES(3, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
				for (ContentValues v : values) {
					insert.bindLong(1, v.getAsLong("_id"));
					insert.bindLong(2, v.getAsLong("delivery_date"));
					insert.bindString(3, v.getAsString("doc_type"));
					insert.bindLong(4, v.getAsLong("doc_termin"));
					insert.bindString(5, v.getAsString("description"));
					insert.bindString(6, v.getAsString("payment_type"));
					insert.bindString(7, v.getAsString("customer_id"));
					insert.bindLong(8, v.getAsLong("order_date"));
					insert.bindString(9, v.getAsString("payer_id"));
					insert.bindLong(10, v.getAsLong("id_payer"));
					insert.bindString(11, v.getAsString("short_name"));
					// Header name_escaped is derived from short_name, as it is for customers.
					insert.bindString(12, StringHelper.escapePolishLetters(v
							.getAsString("short_name")));
					insert.bindLong(13, v.getAsLong("invoice_id"));
					insert.bindString(14, v.getAsString("invoice_no"));
					insert.execute();
				}
				insert.close();
				myDatabase.setTransactionSuccessful();
			} finally {
				myDatabase.endTransaction();
			}
			getContext().getContentResolver().notifyChange(uri, null);
			return values.length;
		case ORDERS_POSITIONS_DIR:
			myDatabase.beginTransaction();
			try {
				// No _id is bound here, and id_product is bound as NULL for every row. Positions
				// loaded this way never match the P.id_product = ? test in query.
				insert = myDatabase
						.compileStatement("INSERT OR REPLACE INTO orders_positions(buy_price, cost_real, discount, min_sell_price, name, order_id, other_info, price, price_real, product_id, quantity, vat, id_product) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
				for (ContentValues v : values) {
					insert.bindLong(1, v.getAsLong("buy_price"));
					insert.bindLong(2, v.getAsLong("cost_real"));
					insert.bindLong(3, v.getAsLong("discount"));
					insert.bindLong(4, v.getAsLong("min_sell_price"));
					insert.bindString(5, v.getAsString("name"));
					insert.bindLong(6, v.getAsLong("order_id"));
					insert.bindString(7, v.getAsString("other_info"));
					insert.bindLong(8, v.getAsLong("price"));
					insert.bindLong(9, v.getAsLong("price_real"));
					insert.bindString(10, v.getAsString("product_id"));
					insert.bindLong(11, v.getAsLong("quantity"));
					insert.bindLong(12, v.getAsLong("vat"));
					insert.bindNull(13);
					insert.execute();
				}
				insert.close();
				myDatabase.setTransactionSuccessful();
			} finally {
				myDatabase.endTransaction();
			}
			getContext().getContentResolver().notifyChange(uri, null);
			return values.length;
		case VINDICATIONS:
			myDatabase.beginTransaction();
			try {
				// Both id_customer and id_payer are stored, which lets the per-customer queries
				// match a customer as either debtor or payer. _id and vindication_id are both
				// taken from the input.
				insert = myDatabase
						.compileStatement("INSERT OR REPLACE INTO vindication(id_customer, id_payer, doc_num, doc_value, doc_not_payed, doc_date, doc_date_p, _id, vindication_id) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?)");
				for (ContentValues v : values) {
					insert.bindLong(1, v.getAsLong("id_customer"));
					insert.bindLong(2, v.getAsLong("id_payer"));
					insert.bindString(3, v.getAsString("doc_num"));
					insert.bindLong(4, v.getAsLong("doc_value"));
					insert.bindLong(5, v.getAsLong("doc_not_payed"));
					insert.bindLong(6, v.getAsLong("doc_date"));
					insert.bindLong(7, v.getAsLong("doc_date_p"));
					insert.bindLong(8, v.getAsLong("_id"));
					insert.bindLong(9, v.getAsLong("vindication_id"));
					insert.execute();
				}
				insert.close();
				myDatabase.setTransactionSuccessful();
			} finally {
				myDatabase.endTransaction();
			}
			getContext().getContentResolver().notifyChange(uri, null);
			return values.length;
		case GROUP3:
			myDatabase.beginTransaction();
			try {
				// Uses the same two-column load as group1, for group3.
				insert = myDatabase
						.compileStatement("INSERT OR REPLACE INTO group3(_id, name) VALUES(?, ?)");
				for (ContentValues v : values) {
					insert.bindLong(1, v.getAsLong("_id"));
					insert.bindString(2, v.getAsString("name"));
					insert.execute();
				}
				insert.close();
				myDatabase.setTransactionSuccessful();
			} finally {
				myDatabase.endTransaction();
			}
			getContext().getContentResolver().notifyChange(uri, null);
			return values.length;
		case CITIES:
			myDatabase.beginTransaction();
			try {
				// city rows hold the names that the CUSTOMERS_VIEW1 join substitutes for a
				// customer's city id.
				insert = myDatabase
						.compileStatement("INSERT OR REPLACE INTO city(_id, name) VALUES(?, ?)");
				for (ContentValues v : values) {
					insert.bindLong(1, v.getAsLong("_id"));
					insert.bindString(2, v.getAsString("name"));
					insert.execute();
				}
				insert.close();
				myDatabase.setTransactionSuccessful();
			} finally {
				myDatabase.endTransaction();
			}
			getContext().getContentResolver().notifyChange(uri, null);
			return values.length;
		case MAGASINES:
			myDatabase.beginTransaction();
			try {
				// magasine takes the same id/name load as the group tables.
				insert = myDatabase
						.compileStatement("INSERT OR REPLACE INTO magasine(_id, name) VALUES(?, ?)");
				for (ContentValues v : values) {
					insert.bindLong(1, v.getAsLong("_id"));
					insert.bindString(2, v.getAsString("name"));
					insert.execute();
				}
				insert.close();
				myDatabase.setTransactionSuccessful();
			} finally {
				myDatabase.endTransaction();
			}
			getContext().getContentResolver().notifyChange(uri, null);
			return values.length;
		case PRODUCTDISCOUNT:
			myDatabase.beginTransaction();
			try {
				// Each row pairs id_customer and id_product with a discount, a price, a type
				// string and the discount_blocked flag. All six keys must be present in every
				// ContentValues.
				insert = myDatabase
						.compileStatement("INSERT OR REPLACE INTO product_discount(id_customer, id_product, discount, price, type, discount_blocked) VALUES(?, ?, ?, ?, ?, ?)");
				for (ContentValues v : values) {
					insert.bindLong(1, v.getAsLong("id_customer"));
					insert.bindLong(2, v.getAsLong("id_product"));
					insert.bindLong(3, v.getAsLong("discount"));
					insert.bindLong(4, v.getAsLong("price"));
					insert.bindString(5, v.getAsString("type"));
					insert.bindLong(6, v.getAsLong("discount_blocked"));
					insert.execute();
				}
				insert.close();
				myDatabase.setTransactionSuccessful();
			} finally {
				myDatabase.endTransaction();
			}
			getContext().getContentResolver().notifyChange(uri, null);
			return values.length;
		case STATE:
			myDatabase.beginTransaction();
			try {
				// Loads stock and prices keyed by the product _id. That is the key query uses to
				// LEFT JOIN state onto products.
				insert = myDatabase
						.compileStatement("INSERT OR REPLACE INTO state(_id, buy_price, min_sell_price, price1, price2, price3, state, magasine_id, discount_blocked) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?)");
				for (ContentValues v : values) {
					insert.bindLong(1, v.getAsLong("_id"));
					insert.bindLong(2, v.getAsLong("buy_price"));
					insert.bindLong(3, v.getAsLong("min_sell_price"));
					insert.bindLong(4, v.getAsLong("price1"));
					insert.bindLong(5, v.getAsLong("price2"));
					insert.bindLong(6, v.getAsLong("price3"));
					insert.bindLong(7, v.getAsLong("state"));
					insert.bindLong(8, v.getAsLong("magasine_id"));
					insert.bindLong(9, v.getAsLong("discount_blocked"));
					insert.execute();
				}
				insert.close();
				myDatabase.setTransactionSuccessful();
			} finally {
				myDatabase.endTransaction();
			}
			getContext().getContentResolver().notifyChange(uri, null);
			return values.length;
		case GROUPDISCOUNT:
			myDatabase.beginTransaction();
			try {
				// Links a customer and a group to a discount and a type. All four keys are
				// required.
				insert = myDatabase
						.compileStatement("INSERT OR REPLACE INTO group_discount(id_customer, id_group, discount, type) VALUES(?, ?, ?, ?)");
				for (ContentValues v : values) {
					insert.bindLong(1, v.getAsLong("id_customer"));
					insert.bindLong(2, v.getAsLong("id_group"));
					insert.bindLong(3, v.getAsLong("discount"));
					insert.bindString(4, v.getAsString("type"));
					insert.execute();
				}
				insert.close();
				myDatabase.setTransactionSuccessful();
			} finally {
				myDatabase.endTransaction();
			}
			getContext().getContentResolver().notifyChange(uri, null);
			return values.length;
		case MESSAGES:
			myDatabase.beginTransaction();
			try {
				// messages rows are keyed by the id from the input here, not by _id.
				insert = myDatabase
						.compileStatement("INSERT OR REPLACE INTO messages(id, received_from, content, timestamp) VALUES(?, ?, ?, ?)");
				for (ContentValues v : values) {
					insert.bindLong(1, v.getAsLong("id"));
					insert.bindString(2, v.getAsString("received_from"));
					insert.bindString(3, v.getAsString("content"));
					insert.bindLong(4, v.getAsLong("timestamp"));
					insert.execute();
				}
				insert.close();
				myDatabase.setTransactionSuccessful();
			} finally {
				myDatabase.endTransaction();
			}
			getContext().getContentResolver().notifyChange(uri, null);
			return values.length;
		case PAYMENTS:
			myDatabase.beginTransaction();
			try {
				// sent is fixed at 3 for every loaded payment, so these payments never count in
				// the paid-today sums that require sent = 0.
				insert = myDatabase
						.compileStatement("INSERT OR REPLACE INTO payments(_id, doc_type, cash, payment_date, payer_s, payer_name, vindication_id, doc_num, sent, invoice_id, invoice_no) VALUES(?, ?, ?, ?, ?, ?, ?, ?, 3, ?, ?)");
				for (ContentValues v : values) {
					insert.bindLong(1, v.getAsLong("_id"));
					insert.bindString(2, v.getAsString("doc_type"));
					insert.bindLong(3, v.getAsLong("cash"));
					insert.bindLong(4, v.getAsLong("payment_date"));
					insert.bindString(5, v.getAsString("payer_s"));
					insert.bindString(6, v.getAsString("payer_name"));
					insert.bindString(7, v.getAsString("vindication_id"));
					insert.bindString(8, v.getAsString("doc_num"));
					insert.bindLong(9, v.getAsLong("invoice_id"));
					insert.bindString(10, v.getAsString("invoice_no"));
					insert.execute();
				}
				insert.close();
				myDatabase.setTransactionSuccessful();
			} finally {
				myDatabase.endTransaction();
			}
			getContext().getContentResolver().notifyChange(uri, null);
			return values.length;
		case PROMOTIONS:
			myDatabase.beginTransaction();
			try {
				// Loaded promotions are replaced by id_promotion, because it is also written as
				// _id. The from and to bounds are stored as the strings given.
				insert = myDatabase
						.compileStatement("INSERT OR REPLACE INTO promotions(_id, id_promotion, id_customer, type, name, promotion_from, promotion_to) VALUES(?, ?, ?, ?, ?, ?, ?)");
				for (ContentValues v : values) {
					// the promotion id doubles as the row id
					insert.bindLong(1, v.getAsLong("id_promotion"));
					insert.bindLong(2, v.getAsLong("id_promotion"));
					insert.bindLong(3, v.getAsLong("id_customer"));
					insert.bindString(4, v.getAsString("type"));
					insert.bindString(5, v.getAsString("name"));
					insert.bindString(6, v.getAsString("promotion_from"));
					insert.bindString(7, v.getAsString("promotion_to"));
					insert.execute();
				}
				insert.close();
				myDatabase.setTransactionSuccessful();
			} finally {
				myDatabase.endTransaction();
			}
			getContext().getContentResolver().notifyChange(uri, null);
			return values.length;
		case PRODUCTPROMOTION:
			myDatabase.beginTransaction();
			try {
				// These rows feed the PRODUCTS_DIR promotion join and the three promotion price
				// queries. Those read only rows with a positive price, and most of them read only
				// rows of type 'P'.
				insert = myDatabase
						.compileStatement("INSERT OR REPLACE INTO product_promotion(id_promotion, id_product, discount, price, type, discount_blocked) VALUES(?, ?, ?, ?, ?, ?)");
				for (ContentValues v : values) {
					insert.bindLong(1, v.getAsLong("id_promotion"));
					insert.bindLong(2, v.getAsLong("id_product"));
					insert.bindLong(3, v.getAsLong("discount"));
					insert.bindLong(4, v.getAsLong("price"));
					insert.bindString(5, v.getAsString("type"));
					insert.bindLong(6, v.getAsLong("discount_blocked"));
					insert.execute();
				}
				insert.close();
				myDatabase.setTransactionSuccessful();
			} finally {
				myDatabase.endTransaction();
			}
			getContext().getContentResolver().notifyChange(uri, null);
			return values.length;
		case PROMO_COND:
			myDatabase.beginTransaction();
			try {
				// Each condition row carries its promotion id, a type, a numeric value and
				// quantity, and a condition string.
				insert = myDatabase
						.compileStatement("INSERT OR REPLACE INTO promo_cond(id_promotion, type, value, quantity, condition) VALUES(?, ?, ?, ?, ?)");
				for (ContentValues v : values) {
					insert.bindLong(1, v.getAsLong("id_promotion"));
					insert.bindString(2, v.getAsString("type"));
					insert.bindLong(3, v.getAsLong("value"));
					insert.bindLong(4, v.getAsLong("quantity"));
					insert.bindString(5, v.getAsString("condition"));
					insert.execute();
				}
				insert.close();
				myDatabase.setTransactionSuccessful();
			} finally {
				myDatabase.endTransaction();
			}
			getContext().getContentResolver().notifyChange(uri, null);
			return values.length;
		case SURVEYS_DIR:
			myDatabase.beginTransaction();
			try {
				// Survey definitions, replaced by _id. The survey XML is stored as text in
				// survey_xml.
				insert = myDatabase
						.compileStatement("INSERT OR REPLACE INTO surveys(_id, id, name, survey_xml, type, survey_from, survey_to) VALUES(?, ?, ?, ?, ?, ?, ?)");
				for (ContentValues v : values) {
					insert.bindLong(1, v.getAsLong("_id"));
					insert.bindString(2, v.getAsString("id"));
					insert.bindString(3, v.getAsString("name"));
					insert.bindString(4, v.getAsString("survey_xml"));
					insert.bindString(5, v.getAsString("type"));
					insert.bindString(6, v.getAsString("survey_from"));
					insert.bindString(7, v.getAsString("survey_to"));
					insert.execute();
				}
				insert.close();
				myDatabase.setTransactionSuccessful();
			} finally {
				myDatabase.endTransaction();
			}
			getContext().getContentResolver().notifyChange(uri, null);
			return values.length;
		case SURVEYSCUST_DIR:
			myDatabase.beginTransaction();
			try {
				// Links a survey id, held in id_ankiety, to a customer with a type. No _id is
				// bound.
				insert = myDatabase
						.compileStatement("INSERT OR REPLACE INTO surveys_cust( id_ankiety, id_customer, type) VALUES(?, ?, ?)");
				for (ContentValues v : values) {
					insert.bindLong(1, v.getAsLong("id_ankiety"));
					insert.bindLong(2, v.getAsLong("id_customer"));
					insert.bindString(3, v.getAsString("type"));
					insert.execute();
				}
				insert.close();
				myDatabase.setTransactionSuccessful();
			} finally {
				myDatabase.endTransaction();
			}
			getContext().getContentResolver().notifyChange(uri, null);
			return values.length;
		case ADNEWS_DIR:
			myDatabase.beginTransaction();
			try {
				// adnews rows mirror surveys: _id, id, name, XML body, type and a from/to pair.
				insert = myDatabase
						.compileStatement("INSERT OR REPLACE INTO adnews(_id, id, name, adnews_xml, type, adnews_from, adnews_to) VALUES(?, ?, ?, ?, ?, ?, ?)");
				for (ContentValues v : values) {
					insert.bindLong(1, v.getAsLong("_id"));
					insert.bindString(2, v.getAsString("id"));
					insert.bindString(3, v.getAsString("name"));
					insert.bindString(4, v.getAsString("adnews_xml"));
					insert.bindString(5, v.getAsString("type"));
					insert.bindString(6, v.getAsString("adnews_from"));
					insert.bindString(7, v.getAsString("adnews_to"));
					insert.execute();
				}
				insert.close();
				myDatabase.setTransactionSuccessful();
			} finally {
				myDatabase.endTransaction();
			}
			getContext().getContentResolver().notifyChange(uri, null);
			return values.length;
		case SURVEYSFILL_DIR:
			myDatabase.beginTransaction();
			try {
				// timestamp is bound as a string here, while the customer and survey names and
				// their escaped forms are all taken from the input as given.
				insert = myDatabase
						.compileStatement("INSERT OR REPLACE INTO surveys_fill(_id, sent, timestamp, id_customer, survey_xml, id_ankiety, cust_name, custname_esc, surv_name, survname_esc) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ? )");
				for (ContentValues v : values) {
					insert.bindLong(1, v.getAsLong("_id"));
					insert.bindLong(2, v.getAsLong("sent"));
					insert.bindString(3, v.getAsString("timestamp"));
					insert.bindLong(4, v.getAsLong("id_customer"));
					insert.bindString(5, v.getAsString("survey_xml"));
					insert.bindLong(6, v.getAsLong("id_ankiety"));
					insert.bindString(7, v.getAsString("cust_name"));
					insert.bindString(8, v.getAsString("custname_esc"));
					insert.bindString(9, v.getAsString("surv_name"));
					insert.bindString(10, v.getAsString("survname_esc"));
					insert.execute();
				}
				insert.close();
				myDatabase.setTransactionSuccessful();
			} finally {
				myDatabase.endTransaction();
			}
			getContext().getContentResolver().notifyChange(uri, null);
			return values.length;
		case INVOICE:
			myDatabase.beginTransaction();
			try {
				// The invoice table takes 27 columns of text headers and numeric settings, all of
				// them required in every ContentValues. No _id is bound.
				insert = myDatabase
						.compileStatement("INSERT OR REPLACE INTO invoice(naglowek1, naglowek2, naglowek3, naglowek4, naglowek5, naglowek6, vansel_zam, blok_fk,  blok_pa, blok_dd, blok_wz, blok_kp, blok_kw,  blok_rozl, bez_limit, pop_dok, pop_dr_dok, kas_dok, kas_dr_dok, sprz_minus, nr_fk, nr_pa, nr_dd, nr_wz, nr_za, nr_kp, nr_kw) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
				for (ContentValues v : values) {
					insert.bindString(1, v.getAsString("naglowek1"));
					insert.bindString(2, v.getAsString("naglowek2"));
					insert.bindString(3, v.getAsString("naglowek3"));
					insert.bindString(4, v.getAsString("naglowek4"));
					insert.bindString(5, v.getAsString("naglowek5"));
					insert.bindString(6, v.getAsString("naglowek6"));
					insert.bindLong(7, v.getAsLong("vansel_zam"));
					insert.bindLong(8, v.getAsLong("blok_fk"));
					insert.bindLong(9, v.getAsLong("blok_pa"));
					insert.bindLong(10, v.getAsLong("blok_dd"));
					insert.bindLong(11, v.getAsLong("blok_wz"));
					insert.bindLong(12, v.getAsLong("blok_kp"));
					insert.bindLong(13, v.getAsLong("blok_kw"));
					insert.bindLong(14, v.getAsLong("blok_rozl"));
					insert.bindLong(15, v.getAsLong("bez_limit"));
					insert.bindLong(16, v.getAsLong("pop_dok"));
					insert.bindLong(17, v.getAsLong("pop_dr_dok"));
					insert.bindLong(18, v.getAsLong("kas_dok"));
					insert.bindLong(19, v.getAsLong("kas_dr_dok"));
					insert.bindLong(20, v.getAsLong("sprz_minus"));
					insert.bindLong(21, v.getAsLong("nr_fk"));
					insert.bindLong(22, v.getAsLong("nr_pa"));
					insert.bindLong(23, v.getAsLong("nr_dd"));
					insert.bindLong(24, v.getAsLong("nr_wz"));
					insert.bindLong(25, v.getAsLong("nr_za"));
					insert.bindLong(26, v.getAsLong("nr_kp"));
					insert.bindLong(27, v.getAsLong("nr_kw"));
					insert.execute();
				}
				insert.close();
				myDatabase.setTransactionSuccessful();
			} finally {
				myDatabase.endTransaction();
			}
			getContext().getContentResolver().notifyChange(uri, null);
			return values.length;
		case FILES:
			myDatabase.beginTransaction();
			try {
				// Each file row stores name, name_mini, type and sent. sent is required here,
				// unlike the headers and payments, where it is fixed.
				insert = myDatabase
						.compileStatement("INSERT OR REPLACE INTO files(name, name_mini, type, sent) VALUES(?, ?, ?, ?)");
				for (ContentValues v : values) {
					insert.bindString(1, v.getAsString("name"));
					insert.bindString(2, v.getAsString("name_mini"));
					insert.bindString(3, v.getAsString("type"));
					insert.bindLong(4, v.getAsLong("sent"));
					insert.execute();
				}
				insert.close();
				myDatabase.setTransactionSuccessful();
			} finally {
				myDatabase.endTransaction();
			}
			getContext().getContentResolver().notifyChange(uri, null);
			return values.length;
		case INV_HEADERS_DIR:
			myDatabase.beginTransaction();
			try {
				// The ContentValues keys invoice_id and invoice_no are written to the columns
				// inv_id and inv_no. Callers supply the INVHEADERS INVOICEID and INVOICENO names,
				// while the table stores the values under different names.
				insert = myDatabase
						.compileStatement("INSERT OR REPLACE INTO inv_headers(id, id_customer, customer_id, customer_name, inv_date, inv_type, inv_dpay, payer_id, inv_id, inv_no) VALUES( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
				for (ContentValues v : values) {
					insert.bindLong(1, v.getAsLong("id"));
					insert.bindLong(2, v.getAsLong("id_customer"));
					insert.bindString(3, v.getAsString("customer_id"));
					insert.bindString(4, v.getAsString("customer_name"));
					insert.bindLong(5, v.getAsLong("inv_date"));
					insert.bindString(6, v.getAsString("inv_type"));
					insert.bindLong(7, v.getAsLong("inv_dpay"));
					insert.bindString(8, v.getAsString("payer_id"));
					insert.bindLong(9, v.getAsLong("invoice_id"));
					insert.bindString(10, v.getAsString("invoice_no"));
					insert.execute();
				}
				insert.close();
				myDatabase.setTransactionSuccessful();
			} finally {
				myDatabase.endTransaction();
			}
			getContext().getContentResolver().notifyChange(uri, null);
			return values.length;
		case INV_POSITIONS_DIR:
			myDatabase.beginTransaction();
			try {
				// id_customer is bound as a string. The SALES_FOR_CUSTOMER branches compare it
				// with a quoted literal.
				insert = myDatabase
						.compileStatement("INSERT OR REPLACE INTO inv_positions(_id, inv_id, id_product, product_id, quantity, price, discount, price_real, cost_real, vat, product_name, id_customer, inv_date, inv_no) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
				for (ContentValues v : values) {
					insert.bindLong(1, v.getAsLong("_id"));
					insert.bindLong(2, v.getAsLong("inv_id"));
					insert.bindLong(3, v.getAsLong("id_product"));
					insert.bindString(4, v.getAsString("product_id"));
					insert.bindLong(5, v.getAsLong("quantity"));
					insert.bindLong(6, v.getAsLong("price"));
					insert.bindLong(7, v.getAsLong("discount"));
					insert.bindLong(8, v.getAsLong("price_real"));
					insert.bindLong(9, v.getAsLong("cost_real"));
					insert.bindLong(10, v.getAsLong("vat"));
					insert.bindString(11, v.getAsString("product_name"));
					insert.bindString(12, v.getAsString("id_customer"));
					insert.bindLong(13, v.getAsLong("inv_date"));
					insert.bindString(14, v.getAsString("inv_no"));
					insert.execute();
				}
				insert.close();
				myDatabase.setTransactionSuccessful();
			} finally {
				myDatabase.endTransaction();
			}
			getContext().getContentResolver().notifyChange(uri, null);
			return values.length;
		default:
			// Any other code, including every id URI, is not accepted for bulk loading.
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Holds the column names of customers, its content URIs, and the parallel key strings and
	 * Columns enum. It implements BaseColumns, so it inherits _ID and _COUNT.
	 */
	public static final class CUSTOMERS implements BaseColumns {
		public static final String ID = "id";
		public static final String SHORTNAME = "short_name";
		public static final String NAME1 = "name1";
		public static final String NAME2 = "name2";
		public static final String NIP = "nip";
		public static final String POSTCODE = "postcode";
		public static final String CITY = "city";
		public static final String ADDRESS = "address";
		public static final String PRICEGROUP = "price_group";
		public static final String DEBTLIMIT = "debt_limit";
		public static final String DEBTDELAY = "debt_delay";
		public static final String PAYERID = "payer_id";
		public static final String IDPAYER = "id_payer";
		public static final String DEFAULTDOCTYPE = "default_doc_type";
		public static final String DEFAULTPAYTYPE = "default_pay_type";
		public static final String DEFAULTDOCTERMIN = "default_doc_termin";
		public static final String DELIVERYDELAY = "delivery_delay";
		public static final String OTHERINFO = "other_info";
		public static final String EMAIL = "email";
		public static final String PHONE = "phone";
		public static final String DISCOUNT = "discount";
		public static final String NAMEESCAPED = "name_escaped";
		public static final String WWWCUST = "www_cust";
		public static final String GEOCUST = "geo_cust";
		public static final String CITY_NAME = "city_name";
		public static final String STATUS = "status";
		public static final String SENT = "sent";

		public static final Uri CONTENT_URI = Uri.withAppendedPath(
				SellDroidContentProvider.CONTENT_URI, "customers");
		/**
		 * VIEW1_URI reaches the CUSTOMERS_VIEW1 query, which returns the city name instead of the
		 * city id.
		 */
		public static final Uri VIEW1_URI = Uri.withAppendedPath(
				SellDroidContentProvider.CONTENT_URI, "customers/view/dict");

		/**
		 * Short key strings, one per column constant. VERSION has a key here but no matching
		 * column constant, and NAMEESCAPED has a column but no key.
		 */
		public static final class JSONNames {
			public static final String ID = "x";
			public static final String _ID = "y";
			public static final String SHORTNAME = "a";
			public static final String NAME1 = "b";
			public static final String NAME2 = "c";
			public static final String NIP = "d";
			public static final String POSTCODE = "e";
			public static final String CITY = "f";
			public static final String ADDRESS = "g";
			public static final String PRICEGROUP = "h";
			public static final String DEBTLIMIT = "i";
			public static final String DEBTDELAY = "j";
			public static final String PAYERID = "k";
			public static final String IDPAYER = "v";
			public static final String DEFAULTDOCTYPE = "l";
			public static final String DEFAULTPAYTYPE = "l1";
			public static final String DEFAULTDOCTERMIN = "m";
			public static final String DELIVERYDELAY = "n";
			public static final String OTHERINFO = "o";
			public static final String EMAIL = "r";
			public static final String VERSION = "p";
			public static final String PHONE = "q";
			public static final String DISCOUNT = "s";
			public static final String WWWCUST = "t";
			public static final String GEOCUST = "u";
			public static final String CITY_NAME = "z1";
			public static final String STATUS = "z2";
			public static final String SENT = "z3";
		}
		
		/**
		 * Enum view of the customer columns used through ColumnDescription. Each constant's rep is
		 * the SQL column name, while toString gives the constant name, so the two must not be
		 * confused when building SQL.
		 */
		public static enum Columns implements
				ColumnDescription<Columns> {
			_ID("_id"), ID("id"), SHORTNAME("short_name"), NAME1("name1"), NAME2(
					"name2"), NIP("nip"), POSTCODE("postcode"), CITY("city"), ADDRESS(
					"address"), PRICEGROUP("price_group"), DEBTLIMIT(
					"debt_limit"), DEBTDELAY("debt_delay"), PAYERID("payer_id"), IDPAYER(
					"id_payer"), DEFAULTDOCTYPE("default_doc_type"), DEFAULTPAYTYPE(
					"default_pay_type"), DEFAULTDOCTERMIN("default_doc_termin"), DELIVERYDELAY(
					"delivery_delay"), OTHERINFO("other_info"), NAMEESCAPED(
					"name_escaped"), WWWCUST("www_cust"), GEOCUST("geo_cust"), CITY_NAME(
					"city_name"), STATUS("status"), SENT("sent");
			/**
			 * The SQL column name that getName returns.
			 */
			String rep;

			private Columns(String rep) {
				this.rep = rep;
			}

			public String getName() {
				return rep;
			}

			/**
			 * Returns the Java constant name, such as SHORTNAME rather than short_name. This is
			 * the form getForName expects.
			 */
			public String toString() {
				return super.name();
			}

			/**
			 * valueOf throws IllegalArgumentException for a name that is not a constant, for
			 * example short_name instead of SHORTNAME.
			 */
			public Columns getForName(String n) {
				return Columns.valueOf(n);
			}

			/**
			 * Returns a new, empty EnumSet of these columns for the caller to fill.
			 */
			public Set<Columns> getOptimisedSet() {
				return EnumSet.noneOf(Columns.class);
			}

			/**
			 * Returns a new, empty EnumMap keyed by these columns.
			 */
			public <K> Map<Columns, K> getOptimisedMap() {
				return new EnumMap<Columns, K>(Columns.class);
			}

			/**
			 * Customers sort by the id column ascending unless a caller picks another strategy.
			 */
			public SortingStrategy<Columns> getDefaultSortingStrategy() {
				return Strategies.IdAsc;
			}

			/**
			 * Each constant carries an ORDER BY fragment built from the column names.
			 * FullAddressAsc gives "city ASC, address ASC". There are eight constants, in
			 * ascending and descending pairs.
			 */
			public static enum Strategies implements SortingStrategy<Columns> {
				IdAsc(Columns.ID.getName() + " ASC"), IdDesc(Columns.ID.getName() + " DESC"), 
				NIPAsc(Columns.NIP.getName() + " ASC"), NIPDesc(Columns.NIP.getName() + " Desc"), 
				ShortNameAsc(Columns.SHORTNAME.getName() + " ASC"), ShortNameDesc(Columns.SHORTNAME.getName() + " DESC"), 
				FullAddressAsc(Columns.CITY.getName() + " ASC, " + Columns.ADDRESS.getName() + " ASC"), FullAddressDesc(Columns.CITY.getName() + " DESC, " + Columns.ADDRESS.getName() + " DESC");

				private String rep;

				private Strategies(String rep) {
					this.rep = rep;
				}

				/**
				 * Uses valueOf on the constant name, so fromString(toString()) returns the same
				 * strategy.
				 */
				public SortingStrategy<Columns> fromString(String s) {
					return Strategies.valueOf(s);
				}

				/**
				 * Maps an int back to a strategy by ordinal. With eight constants, 3 gives
				 * NIPDesc, and 8 or more falls back to IdAsc.
				 */
				public SortingStrategy<Columns> fromInt(int i) {
					Strategies[] s = Strategies.values();
					if (i < s.length)
						return s[i];
					else
						return s[0];
				}

				public String toString() {
					return super.name();
				}

				/**
				 * The int form is the ordinal, so fromInt(toInt()) returns the same strategy.
				 * Reordering or inserting constants changes what any previously obtained int maps
				 * to.
				 */
				public int toInt() {
					return ordinal();
				}

				/**
				 * Returns ID, the column behind the default strategy.
				 */
				public Columns getSomeColumn() {
					return ID;
				}

				/**
				 * Returns the ORDER BY fragment itself, in the form a query's sortOrder argument
				 * takes.
				 */
				public String getStringRepresentation() {
					return rep;
				}
			}

		}

	}

	/**
	 * Column names for products plus the state columns joined onto it in query, so one set of
	 * constants serves the joined result.
	 */
	public final static class PRODUCTS implements BaseColumns {
		public static final String ID = "id";
		public static final String NAME = "name";
		public static final String DESCRIPTION = "description";
		public static final String EAN = "ean";
		public static final String EANBOX = "ean_box";
		public static final String COUNTINBOX = "count_in_box";
		public static final String VAT = "vat";
		public static final String GROUP1 = "group1";
		public static final String GROUP2 = "group2";
		public static final String GROUP3 = "group3";
		public static final String UNIT = "unit";
		public static final String UNITBOX = "unit_box";
		public static final String CLASSIFICATION = "classification";
		public static final String NAMEESCAPED = "name_escaped";
		public static final String WWWPROD = "www_prod";
		public static final String MAGASINEID = "magasine_id";

		/**
		 * These come from the state table through the LEFT JOIN in query, not from products
		 * itself.
		 */
		public static final String STATE = "state";
		public static final String BUYPRICE = "buy_price";
		public static final String MINSELLPRICE = "min_sell_price";
		public static final String PRICE1 = "price1";
		public static final String PRICE2 = "price2";
		public static final String PRICE3 = "price3";

		/**
		 * A projection expression rather than a column: it yields the constant 100 under the name
		 * price1.
		 */
		public static final String PRICER = "100 as " + PRICE1;

		/**
		 * The literal 1, usable only as a projection expression.
		 */
		public static final String PROMOTION = "1";

		/**
		 * SORTERNO and SORTEROK supply the sorter column that the NameAsc strategy orders by
		 * first. SORTERNO gives every row 1, so the order falls to name.
		 */
		public static final String SORTERNO = "1 as sorter";
		/**
		 * Among the columns this provider writes to the product-related tables, only
		 * product_promotion has discount. query joins that table only in the promotion branch of
		 * PRODUCTS_DIR.
		 */
		public static final String SORTEROK = "discount as sorter";

		public static final Uri CONTENT_URI = Uri.withAppendedPath(
				SellDroidContentProvider.CONTENT_URI, "products");

		/**
		 * Key strings for product and price fields. STATE_T.JSONNames uses the same strings for
		 * the same fields: j, k, l, m, n, s, t, y and z.
		 */
		public static final class JSONNames {
			public static final String ID = "x";
			public static final String NAME = "a";
			public static final String DESCRIPTION = "b";
			public static final String EAN = "c";
			public static final String EANBOX = "d";
			public static final String UNIT = "e";
			public static final String UNITBOX = "f";
			public static final String COUNTINBOX = "h";
			public static final String VAT = "i";
			public static final String BUYPRICE = "j";
			public static final String MINSELLPRICE = "k";
			public static final String PRICE1 = "l";
			public static final String PRICE2 = "m";
			public static final String PRICE3 = "n";
			public static final String GROUP1 = "o";
			public static final String GROUP2 = "p";
			public static final String GROUP3 = "r";
			public static final String STATE = "s";
			public static final String CLASSIFICATION = "g";
			public static final String WWWPROD = "u";
			public static final String MAGASINEID = "t";
			public static final String VERSION = "z";
			public static final String _ID = "y";
		}

		/**
		 * Besides table columns, this enum holds SQL expressions with aliases: PROMOTION, PRICER,
		 * SORTERNO and SORTEROK. Their getName is SQL text rather than a column name, so they fit
		 * only in a projection.
		 */
		public static enum Columns implements
				ColumnDescription<Columns> {
			_ID("_id"), ID("id"), NAME("name"), STATE("state"), UNIT("unit"), UNITBOX(
					"unit_box"), MINSELLPRICE("min_sell_price"), DESCRIPTION(
					"description"), EAN("ean"), GROUP1("group1"), GROUP2(
					"group2"), EANBOX("ean_box"), COUNTINBOX("count_in_box"), VAT(
					"vat"), BUYPRICE("buy_price"), PRICE1("price1"), PRICE2(
					"price2"), PRICE3("price3"), MAGASINEID("magasine_id"), CLASSIFICATION(
					"classification"), GROUP3("group3"), NAMEESCAPED(
					"name_escaped"), WWWPROD("www_prod"), PROMOTION("1"), PRICER(
					"100 as price1"), SORTERNO("1 as sorter"), SORTEROK(
					"discount as sorter");

			String rep;

			private Columns(String rep) {
				this.rep = rep;
			}

			public String getName() {
				return rep;
			}

			public String toString() {
				return super.name();
			}

			public Columns getForName(String n) {
				return Columns.valueOf(n);
			}

			public Set<Columns> getOptimisedSet() {
				return EnumSet.noneOf(Columns.class);
			}

			public <K> Map<Columns, K> getOptimisedMap() {
				return new EnumMap<Columns, K>(Columns.class);

			}

			/**
			 * Defaults to NameAsc, which needs a sorter column in the projection.
			 */
			public SortingStrategy<Columns> getDefaultSortingStrategy() {
				return Strategies.NameAsc;
			}

			/**
			 * NameAsc expands to " sorter ,name ASC", so a query using it fails unless the
			 * projection includes SORTERNO or SORTEROK. NameDesc sorts by name alone. There are
			 * eight constants.
			 */
			public static enum Strategies implements SortingStrategy<Columns> {
				IDAsc(Columns.ID.getName() + " ASC"), IDDesc(Columns.ID.getName() + " DESC"), NameAsc(
						" sorter ," + Columns.NAME.getName() + " ASC"), NameDesc(Columns.NAME.getName() + " DESC"), StateAsc(
						Columns.STATE.getName() + " ASC"), StateDesc(Columns.STATE.getName() + " DESC"), Price1Asc(
						Columns.PRICE1.getName() + " ASC"), Price1Desc(Columns.PRICE1.getName() + " DESC");

				private String rep;

				private Strategies(String rep) {
					this.rep = rep;
				}

				public SortingStrategy<Columns> fromString(String s) {
					return Strategies.valueOf(s);
				}

				/**
				 * With eight constants, 2 gives NameAsc, and 8 or more falls back to IDAsc.
				 */
				public SortingStrategy<Columns> fromInt(int i) {
					Strategies[] s = Strategies.values();
					if (i < s.length)
						return s[i];
					else
						return s[0];
				}

				public String toString() {
					return super.name();
				}

				public int toInt() {
					return ordinal();
				}

				/**
				 * Returns ID, not the sorter or name column that the default strategy uses.
				 */
				public Columns getSomeColumn() {
					return ID;
				}

				public String getStringRepresentation() {
					return rep;
				}
			}

		}

	}

	/**
	 * Column names and keys for the vindication table. Unlike most of these classes, it does not
	 * implement BaseColumns and declares ID as _id itself.
	 */
	public final static class VINDICATION {
		public static final String ID = "_id";
		public static final String CUSTOMERID = "id_customer";
		public static final String PAYERID = "id_payer";
		public static final String DOCNUM = "doc_num";
		public static final String DOCVALUE = "doc_value";
		public static final String DOCNOTPAYED = "doc_not_payed";
		public static final String DOCDATE = "doc_date";
		public static final String DOCDATEP = "doc_date_p";
		/**
		 * bulkInsert writes vindication_id alongside _id, but this column has no Columns constant.
		 */
		public static final String VINDICATIONID = "vindication_id";

		public static final Uri CONTENT_URI = Uri.withAppendedPath(
				SellDroidContentProvider.CONTENT_URI, "vindication");

		/**
		 * Key strings for the vindication fields, one per column constant.
		 */
		public static final class JSONNames {
			public static final String ID = "x";
			public static final String VINDICATIONID = "y";
			public static final String CUSTOMERID = "a";
			public static final String PAYERID = "b";
			public static final String DOCNUM = "c";
			public static final String DOCVALUE = "d";
			public static final String DOCNOTPAYED = "e";
			public static final String DOCDATE = "f";
			public static final String DOCDATEP = "g";
		}

		/**
		 * Eight constants. ID here is the _id column, unlike the CUSTOMERS and PRODUCTS enums,
		 * where ID is the id column.
		 */
		public static enum Columns implements
				ColumnDescription<Columns> {
			ID("_id"), CUSTOMERID("id_customer"), PAYERID("id_payer"), DOCNUM(
					"doc_num"), DOCVALUE("doc_value"), DOCNOTPAYED(
					"doc_not_payed"), DOCDATE("doc_date"), DOCDATEP("doc_date_p");
			String rep;

			private Columns(String rep) {
				this.rep = rep;
			}

			public String getName() {
				return rep;
			}

			public String toString() {
				return super.name();
			}

			public Columns getForName(String n) {
				return Columns.valueOf(n);
			}

			public Set<Columns> getOptimisedSet() {
				return EnumSet.noneOf(Columns.class);
			}

			public <K> Map<Columns, K> getOptimisedMap() {
				return new EnumMap<Columns, K>(Columns.class);
			}

			/**
			 * Defaults to doc_num ascending.
			 */
			public SortingStrategy<Columns> getDefaultSortingStrategy() {
				return Strategies.DocNumAsc;
			}

			/**
			 * Fourteen constants in ascending and descending pairs, so each even ordinal is
			 * ascending and the next odd one is descending.
			 */
			public static enum Strategies implements SortingStrategy<Columns> {
				IDAsc(Columns.ID.getName() + " ASC"), IDDesc(Columns.ID.getName() + " DESC"), 
				PayerIdAsc(Columns.PAYERID.getName() + " ASC"), PayerIdDesc(Columns.PAYERID.getName() + " DESC"), 
				DocNumAsc(Columns.DOCNUM.getName() + " ASC"), DocNumDesc(Columns.DOCNUM.getName() + " DESC"), 
				DocValueAsc(Columns.DOCVALUE.getName() + " ASC"), DocValueDesc(Columns.DOCVALUE.getName() + " DESC"), 
				DocNotPayedAsc(Columns.DOCNOTPAYED.getName() + " ASC"), DocNotPayedDesc(Columns.DOCNOTPAYED.getName() + " DESC"), 
				DocDateAsc(Columns.DOCDATE.getName() + " ASC"), DocDateDesc(Columns.DOCDATE.getName() + " DESC"), 
				DocDatePAsc(Columns.DOCDATEP.getName() + " ASC"), DocDatePDesc(Columns.DOCDATEP.getName() + " DESC");

				private String rep;

				private Strategies(String rep) {
					this.rep = rep;
				}

				public SortingStrategy<Columns> fromString(String s) {
					return Strategies.valueOf(s);
				}

				/**
				 * With fourteen constants, 5 gives DocNumDesc, and 14 or more falls back to IDAsc.
				 */
				public SortingStrategy<Columns> fromInt(int i) {
					Strategies[] s = Strategies.values();
					if (i < s.length)
						return s[i];
					else
						return s[0];
				}

				public String toString() {
					return super.name();
				}

				public int toInt() {
					return ordinal();
				}

				/**
				 * Returns ID, which here names the _id column.
				 */
				public Columns getSomeColumn() {
					return ID;
				}

				public String getStringRepresentation() {
					return rep;
				}
			}
		}
	}

	/**
	 * Column names of inv_positions, the table that bulkInsert loads and that the
	 * SALES_FOR_CUSTOMER URI filters by customer.
	 */
	public final static class INVPOSITIONS implements BaseColumns {
		public static final String _ID = "_id";
		public static final String INVID = "inv_id";
		public static final String IDPRODUCT = "id_product";
		public static final String PRODUCTID = "product_id";
		public static final String QUANTITY = "quantity";
		public static final String PRICE = "price";
		public static final String DISCOUNT = "discount";
		public static final String PRICEREAL = "price_real";
		public static final String COSTREAL = "cost_real";
		public static final String VAT = "vat";
		public static final String PRODUCTNAME = "product_name";
		/**
		 * id_customer is stored as text and compared with a quoted literal by SALES_FOR_CUSTOMER.
		 */
		public static final String CUSTOMERID = "id_customer";
		public static final String DOCDATE = "inv_date";
		public static final String INVOICENO = "inv_no";

		public static final Uri CONTENT_URI = Uri.withAppendedPath(
				SellDroidContentProvider.CONTENT_URI, "inv/positions");

		/**
		 * Key strings for the invoice position fields, one per column constant.
		 */
		public static final class JSONNames {
			public static final String _ID = "x";
			public static final String INVID = "a";
			public static final String IDPRODUCT = "b";
			public static final String PRODUCTID = "c";
			public static final String QUANTITY = "d";
			public static final String PRICE = "e";
			public static final String DISCOUNT = "f";
			public static final String PRICEREAL = "g";
			public static final String COSTREAL = "h";
			public static final String VAT = "i";
			public static final String PRODUCTNAME = "j";
			public static final String CUSTOMERID = "k";
			public static final String DOCDATE = "l";
			public static final String INVOICENO = "m";
		}

		/**
		 * Fourteen column constants that match the strings above.
		 */
		public static enum Columns implements
				ColumnDescription<Columns> {
			_ID("_id"), INVID("inv_id"), IDPRODUCT("id_product"), PRODUCTID(
					"product_id"), QUANTITY("quantity"), PRICE("price"), DISCOUNT(
					"discount"), PRICEREAL("price_real"), COSTREAL("cost_real"), VAT(
					"vat"), PRODUCTNAME("product_name"), CUSTOMERID("id_customer"), DOCDATE(
					"inv_date"), INVOICENO("inv_no");
			String rep;

			private Columns(String rep) {
				this.rep = rep;
			}

			public String getName() {
				return rep;
			}

			public String toString() {
				return super.name();
			}

			public Columns getForName(String n) {
				return Columns.valueOf(n);
			}

			public Set<Columns> getOptimisedSet() {
				return EnumSet.noneOf(Columns.class);
			}

			public <K> Map<Columns, K> getOptimisedMap() {
				return new EnumMap<Columns, K>(Columns.class);
			}

			/**
			 * Defaults to _id ascending.
			 */
			public SortingStrategy<Columns> getDefaultSortingStrategy() {
				return Strategies.IDAsc;
			}

			/**
			 * Four constants. NameAsc and NameDesc use literal product_name fragments rather than
			 * a Columns name.
			 */
			public static enum Strategies implements SortingStrategy<Columns> {
				IDAsc(Columns._ID.getName() + " ASC"), IDDesc(Columns._ID.getName() + " DESC"), NameAsc(
						"product_name ASC"), NameDesc("product_name Desc");

				private String rep;

				private Strategies(String rep) {
					this.rep = rep;
				}

				public SortingStrategy<Columns> fromString(String s) {
					return Strategies.valueOf(s);
				}

				/**
				 * With four constants, 4 or more falls back to IDAsc.
				 */
				public SortingStrategy<Columns> fromInt(int i) {
					Strategies[] s = Strategies.values();
					if (i < s.length)
						return s[i];
					else
						return s[0];
				}

				public String toString() {
					return super.name();
				}

				public int toInt() {
					return ordinal();
				}

				/**
				 * Returns _ID.
				 */
				public Columns getSomeColumn() {
					return _ID;
				}

				public String getStringRepresentation() {
					return rep;
				}
			}
		}

	}

	/**
	 * Column constants for inv_headers. INVOICEID and INVOICENO name invoice_id and invoice_no,
	 * which are the ContentValues keys bulkInsert reads before writing them into the inv_id and
	 * inv_no columns.
	 */
	public final static class INVHEADERS implements BaseColumns {
		public static final String ID = "id";
		public static final String CUSTOMERID = "id_customer";
		public static final String CUSTOMERSID = "customer_id";
		public static final String CUSTOMERNAME = "customer_name";
		public static final String DOCDATE = "inv_date";
		public static final String DOCTYPE = "inv_type";
		public static final String DOCTERMIN = "inv_dpay";
		public static final String PAYERID = "payer_id";
		public static final String INVOICEID = "invoice_id";
		public static final String INVOICENO = "invoice_no";

		public static final Uri CONTENT_URI = Uri.withAppendedPath(
				SellDroidContentProvider.CONTENT_URI, "inv/headers");

		public static final class JSONNames {
			public static final String ID = "x";
			public static final String CUSTOMERID = "a";
			public static final String CUSTOMERSID = "b";
			public static final String CUSTOMERNAME = "c";
			public static final String DOCDATE = "d";
			public static final String DOCTYPE = "e";
			public static final String DOCTERMIN = "f";
			public static final String PAYERID = "g";
			public static final String INVOICEID = "h";
			public static final String INVOICENO = "i";
		}

		/**
		 * Ten constants. Their reps match the string constants above, including invoice_id and
		 * invoice_no.
		 */
		public static enum Columns implements
				ColumnDescription<Columns> {
			ID("id"), CUSTOMERID("id_customer"), CUSTOMERSID("customer_id"), CUSTOMERNAME(
					"customer_name"), DOCDATE("inv_date"), DOCTYPE("inv_type"), DOCTERMIN(
					"inv_dpay"), PAYERID("payer_id"), INVOICEID("invoice_id"), INVOICENO(
					"invoice_no");
			String rep;

			private Columns(String rep) {
				this.rep = rep;
			}

			public String getName() {
				return rep;
			}

			public String toString() {
				return super.name();
			}

			public Columns getForName(String n) {
				return Columns.valueOf(n);
			}

			public Set<Columns> getOptimisedSet() {
				return EnumSet.noneOf(Columns.class);
			}

			public <K> Map<Columns, K> getOptimisedMap() {
				return new EnumMap<Columns, K>(Columns.class);
			}

			public SortingStrategy<Columns> getDefaultSortingStrategy() {
				return Strategies.IDAsc;
			}

			/**
			 * Six constants. InvDateAsc and InvDateDesc use literal inv_date text, the same column
			 * that DOCDATE names.
			 */
			public static enum Strategies implements SortingStrategy<Columns> {
				IDAsc(Columns.ID.getName() + " ASC"), IDDesc(Columns.ID.getName() + " DESC"), 
				InvDateAsc("inv_date ASC"), InvDateDesc("inv_date Desc"), 
				DocTypeAsc(Columns.DOCTYPE.getName() + " ASC"), DocTypeDesc(Columns.DOCTYPE.getName() + " DESC");

				private String rep;

				private Strategies(String rep) {
					this.rep = rep;
				}

				public SortingStrategy<Columns> fromString(String s) {
					return Strategies.valueOf(s);
				}

				/**
				 * With six constants, 6 or more falls back to IDAsc.
				 */
				public SortingStrategy<Columns> fromInt(int i) {
					Strategies[] s = Strategies.values();
					if (i < s.length)
						return s[i];
					else
						return s[0];
				}

				public String toString() {
					return super.name();
				}

				public int toInt() {
					return ordinal();
				}

				public Columns getSomeColumn() {
					return ID;
				}

				public String getStringRepresentation() {
					return rep;
				}
			}
		}
	}

	/**
	 * Column names of orders_headers, used by the orders URIs and by the ORDERS_SUMMARY join.
	 */
	public final static class ORDERSHEADERS implements BaseColumns {
		public static final String _ID = "_id";
		public static final String TIMESTAMP = "timestamp";
		/**
		 * CUSTOMERID names id_customer, while CUSTOMERSID names customer_id, the column that
		 * bulkInsert fills. They are two separate columns.
		 */
		public static final String CUSTOMERID = "id_customer";
		public static final String DOCTYPE = "doc_type";
		public static final String DOCTERMIN = "doc_termin";
		public static final String DELIVERYDATE = "delivery_date";
		public static final String DESCRIPTION = "description";
		public static final String PAYMENTTYPE = "payment_type";
		public static final String PAYERID = "payer_id";
		public static final String IDPAYER = "id_payer";
		public static final String ORDERDATE = "order_date";
		/**
		 * sent is tested for 0 by the vanselling ordered-quantity queries. bulkInsert writes 3
		 * into it.
		 */
		public static final String SENT = "sent";
		public static final String DEFAULTDISCOUNT = "default_discount";
		public static final String NAMEESCAPED = "name_escaped";
		public static final String CUSTOMERSID = "customer_id";
		public static final String SHORTNAME = "short_name";
		public static final String INVOICEID = "invoice_id";
		public static final String INVOICENO = "invoice_no";
		public static final String PRINTCOUNT = "print_count";
		public static final String DOCSGENCOUNT = "docs_gen_count";

		public static final Uri CONTENT_URI = Uri.withAppendedPath(
				SellDroidContentProvider.CONTENT_URI, "orders/headers");

		/**
		 * Eighteen constants. short_name and order_date have string constants above but no Columns
		 * constant here.
		 */
		public static enum Columns implements
				ColumnDescription<Columns> {
			_ID("_id"), TIMESTAMP("timestamp"), CUSTOMERID("id_customer"), DOCTYPE(
					"doc_type"), DOCTERMIN("doc_termin"), DELIVERYDATE(
					"delivery_date"), DESCRIPTION("description"), PAYMENTTYPE(
					"payment_type"), PAYERID("payer_id"), IDPAYER("id_payer"), SENT(
					"sent"), DEFAULTDISCOUNT("default_discount"), NAMEESCAPED(
					"name_escaped"), CUSTOMERSID("customer_id"), INVOICEID(
					"invoice_id"), INVOICENO("invoice_no"), PRINTCOUNT("print_count"), DOCSGENCOUNT("docs_gen_count");

			String rep;

			private Columns(String rep) {
				this.rep = rep;
			}

			public String getName() {
				return rep;
			}

			public String toString() {
				return super.name();
			}

			public Columns getForName(String n) {
				return Columns.valueOf(n);
			}

			public Set<Columns> getOptimisedSet() {
				return EnumSet.noneOf(Columns.class);
			}

			public <K> Map<Columns, K> getOptimisedMap() {
				return new EnumMap<Columns, K>(Columns.class);
			}

			public SortingStrategy<Columns> getDefaultSortingStrategy() {
				return Strategies.IDAsc;
			}

			/**
			 * PriceAsc and PriceDesc sort by price, which exists only as the SUM alias in
			 * ORDERS_SUMMARY, so they apply to that query. short_name is also returned by that
			 * query.
			 */
			public static enum Strategies implements SortingStrategy<Columns> {
				IDAsc(Columns._ID.getName() + " ASC"), IDDesc(Columns._ID.getName() + " DESC"), 
				ShortNameAsc("short_name ASC"), ShortNameDesc("short_name Desc"), 
				DocTypeAsc(Columns.DOCTYPE.getName() + " ASC"), DocTypeDesc(Columns.DOCTYPE.getName() + " DESC"), 
				PriceAsc("price ASC"), PriceDesc("price DESC");

				private String rep;

				private Strategies(String rep) {
					this.rep = rep;
				}

				public SortingStrategy<Columns> fromString(String s) {
					return Strategies.valueOf(s);
				}

				/**
				 * With eight constants, 8 or more falls back to IDAsc.
				 */
				public SortingStrategy<Columns> fromInt(int i) {
					Strategies[] s = Strategies.values();
					if (i < s.length)
						return s[i];
					else
						return s[0];
				}

				public String toString() {
					return super.name();
				}

				public int toInt() {
					return ordinal();
				}

				public Columns getSomeColumn() {
					return _ID;
				}

				public String getStringRepresentation() {
					return rep;
				}
			}
		}

	}

	/**
	 * Column names of orders_positions. There is no Columns enum, so only these strings are
	 * published.
	 */
	public final static class ORDERSPOSITIONS implements BaseColumns {
		public static final String _ID = "_id";
		public static final String BUYPRICE = "buy_price";
		public static final String COSTREAL = "cost_real";
		public static final String DISCOUNT = "discount";
		public static final String MINSELLPRICE = "min_sell_price";
		public static final String NAME = "name";
		/**
		 * order_id links a position to its header's _id. orders/positions/# filters on it.
		 */
		public static final String ORDERID = "order_id";
		public static final String OTHERINFO = "other_info";
		public static final String PRICE = "price";
		public static final String PRICEREAL = "price_real";
		public static final String PRODUCTID = "product_id";
		/**
		 * id_product is the column the ordered-quantity queries sum by. It is separate from the
		 * product_id text column.
		 */
		public static final String IDPRODUCT = "id_product";
		public static final String QUANTITY = "quantity";
		public static final String VAT = "vat";
		public static final String PROMOTION = "promotion";
		public static final String MAGASINEID = "id_magasine";

		public static final Uri CONTENT_URI = Uri.withAppendedPath(
				SellDroidContentProvider.CONTENT_URI, "orders/positions");
	}

	/**
	 * Column names of info_table, read through the info URI and changed through update. insert and
	 * delete reject this URI.
	 */
	public final static class INFO {
		public static final String NEXTCUSTOMERNUM = "next_customer_num";
		public static final String NEXTORDERNUM = "next_order_num";
		public static final String LASTUPDATEDATE = "last_update_date";
		public static final String NEXTSURVEYCUSTNUM = "next_surveycust_num";
		public static final String NEXTSURVEYSFILLNUM = "next_surveysfill_num";
		public static final String NEXTPAYMENTNUM = "next_payment_num";
		public static final String HELLO = "hello";
		public static final String DEMOCOUNTER = "demo_counter";
		public static final String USERNAME = "username";
		public static final String CUSTOMERSVERSION = "customers_version";
		public static final String PRODUCTSVERSION = "products_version";
		public static final String VINDICATIONVERSION = "vindication_version";

		public static final Uri CONTENT_URI = Uri.withAppendedPath(
				SellDroidContentProvider.CONTENT_URI, "info");
	}

	/**
	 * One constant per two-column id/name table, each with its content URI. CITIES uses the path
	 * cities and MAGASINES uses magasines, which the matcher maps to the city and magasine tables.
	 */
	public static enum SimpleTables {
		GROUP1("group1"), GROUP2("group2"), GROUP3("group3"), CITIES("cities"), MAGASINES(
				"magasines");

		public static final String _ID = "_id";
		public static final String NAME = "name";
		/**
		 * Set once per constant when the enum class loads, and never changed afterwards.
		 */
		private Uri mUri;

		public static final class JSONNames {
			public static final String _ID = "x";
			public static final String NAME = "a";
		}

		/**
		 * Builds the URI by appending the path to the provider root, so GROUP1 gives .../group1.
		 */
		private SimpleTables(String path) {
			mUri = Uri.withAppendedPath(SellDroidContentProvider.CONTENT_URI, path);
		}

		public Uri getUri() {
			return mUri;
		}

		/**
		 * Both simple tables expose just _id and name.
		 */
		public static enum Columns implements
				ColumnDescription<Columns> {
			_ID("_id"), NAME("name");
			String rep;

			private Columns(String rep) {
				this.rep = rep;
			}

			public String getName() {
				return rep;
			}

			public String toString() {
				return super.name();
			}

			public Columns getForName(String n) {
				return Columns.valueOf(n);
			}

			public Set<Columns> getOptimisedSet() {
				return EnumSet.noneOf(Columns.class);
			}

			public <K> Map<Columns, K> getOptimisedMap() {
				return new EnumMap<Columns, K>(Columns.class);
			}

			public SortingStrategy<Columns> getDefaultSortingStrategy() {
				return Strategies.IdAsc;
			}

			/**
			 * Four constants: id ascending and descending, then name ascending and descending.
			 */
			public static enum Strategies implements SortingStrategy<Columns> {
				IdAsc(Columns._ID.getName() + " ASC"), IdDesc(Columns._ID.getName() + " DESC"), 
				NameAsc(Columns.NAME.getName() + " ASC"), NameDesc(Columns.NAME.getName() + " DESC");

				private String rep;

				private Strategies(String rep) {
					this.rep = rep;
				}

				public SortingStrategy<Columns> fromString(String s) {
					return Strategies.valueOf(s);
				}

				/**
				 * With four constants, 4 or more falls back to IdAsc.
				 */
				public SortingStrategy<Columns> fromInt(int i) {
					Strategies[] s = Strategies.values();
					if (i < s.length)
						return s[i];
					else
						return s[0];
				}

				public String toString() {
					return super.name();
				}

				public int toInt() {
					return ordinal();
				}

				public Columns getSomeColumn() {
					return _ID;
				}

				public String getStringRepresentation() {
					return rep;
				}
			}

		}
	}

	/**
	 * Column names for product_discount, which bulkInsert loads under discount/product and a plain
	 * table query reads.
	 */
	public final static class PRODUCTDISCOUNT_T implements BaseColumns {
		public static final String PRODUCTID = "id_product";
		public static final String CUSTOMERID = "id_customer";
		public static final String DISCOUNT = "discount";
		public static final String PRICE = "price";
		public static final String TYPE = "type";
		public static final String DISCOUNTBLOCKED = "discount_blocked";

		public static final Uri CONTENT_URI = Uri.withAppendedPath(
				SellDroidContentProvider.CONTENT_URI, "discount/product");

		public static final class JSONNames {
			public static final String ID = "x";
			public static final String PRODUCTID = "b";
			public static final String CUSTOMERID = "a";
			public static final String DISCOUNT = "c";
			public static final String PRICE = "d";
			public static final String TYPE = "e";
			public static final String DISCOUNTBLOCKED = "f";
		}
	}

	/**
	 * Column names for promo_cond, loaded in bulk and read or cleared by plain table branches.
	 */
	public final static class PROMO_COND_T implements BaseColumns {
		public static final String PROMOTIONID = "id_promotion";
		public static final String TYPE = "type";
		public static final String VALUE = "value";
		public static final String QUANTITY = "quantity";
		public static final String CONDITION = "condition";

		public static final Uri CONTENT_URI = Uri.withAppendedPath(
				SellDroidContentProvider.CONTENT_URI, "promo_cond");

		public static final class JSONNames {
			public static final String ID = "x";
			public static final String PROMOTIONID = "a";
			public static final String CONDITION = "b";
			public static final String TYPE = "c";
			public static final String VALUE = "d";
			public static final String QUANTITY = "e";
		}
	}

	/**
	 * Column names for promotions, whose _id is written as a copy of id_promotion by bulkInsert.
	 */
	public final static class PROMOTIONS_T implements BaseColumns {
		public static final String PROMOTIONID = "id_promotion";
		public static final String NAME = "name";
		public static final String TYPE = "type";
		public static final String PROMOTIONFROM = "promotion_from";
		public static final String PROMOTIONTO = "promotion_to";
		public static final String CUSTOMERID = "id_customer";
		public static final String _ID = "_id";

		public static final Uri CONTENT_URI = Uri.withAppendedPath(
				SellDroidContentProvider.CONTENT_URI, "promotions");

		/**
		 * Needs a customer id appended, as in promotions/list/42, to reach the PROMOTIONSL filter.
		 * The bare path is not registered.
		 */
		public static final Uri PLIST_URI = Uri.withAppendedPath(
				SellDroidContentProvider.CONTENT_URI, "promotions/list");

		public static final class JSONNames {
			public static final String ID = "x";
			public static final String PROMOTIONID = "a";
			public static final String TYPE = "c";
			public static final String PROMOTIONFROM = "d";
			public static final String PROMOTIONTO = "e";
			public static final String CUSTOMERID = "b";
			public static final String NAME = "f";
		}

		/**
		 * This enum marks its overrides explicitly and otherwise behaves like the other Columns
		 * enums.
		 */
		public static enum Columns implements
				ColumnDescription<Columns> {
			_ID("_id"), PROMOTIONID("id_promotion"), NAME("name"), TYPE("type"), CUSTOMERID(
					"id_customer");
			String rep;

			private Columns(String rep) {
				this.rep = rep;
			}

			@Override
			public <K> Map<Columns, K> getOptimisedMap() {
				return new EnumMap<Columns, K>(Columns.class);
			}

			@Override
			public String getName() {
				return rep;
			}

			@Override
			public String toString() {
				return super.name();
			}

			@Override
			public Set<Columns> getOptimisedSet() {
				return EnumSet.noneOf(Columns.class);
			}

			@Override
			public Columns getForName(String n) {
				return Columns.valueOf(n);
			}

			@Override
			public SortingStrategy<Columns> getDefaultSortingStrategy() {
				return Strategies.IdAsc;
			}

			public static enum Strategies implements SortingStrategy<Columns> {
				IdAsc(Columns._ID.getName() + " ASC"), IdDesc(Columns._ID.getName() + " DESC"), 
				NameAsc(Columns.NAME.getName() + " ASC"), NameDesc(Columns.NAME.getName() + " DESC");

				private String rep;

				private Strategies(String rep) {
					this.rep = rep;
				}

				public SortingStrategy<Columns> fromString(String s) {
					return Strategies.valueOf(s);
				}

				public SortingStrategy<Columns> fromInt(int i) {
					Strategies[] s = Strategies.values();
					if (i < s.length)
						return s[i];
					else
						return s[0];
				}

				public String toString() {
					return super.name();
				}

				public int toInt() {
					return ordinal();
				}

				/**
				 * Returns PROMOTIONID rather than _ID, even though the default strategy sorts by
				 * _id.
				 */
				public Columns getSomeColumn() {
					return PROMOTIONID;
				}

				public String getStringRepresentation() {
					return rep;
				}
			}

		}

	}

	/**
	 * Column names of product_promotion, the table that PRODUCTS_DIR joins and the promotion price
	 * queries read.
	 */
	public final static class PRODUCTPROMOTION_T implements BaseColumns {
		public static final String PRODUCTID = "id_product";
		public static final String PROMOTIONID = "id_promotion";
		public static final String DISCOUNT = "discount";
		public static final String PRICE = "price";
		/**
		 * The queries in query read only type 'P' rows here, except the automatceny one, which
		 * returns a row per type.
		 */
		public static final String TYPE = "type";
		public static final String DISCOUNTBLOCKED = "discount_blocked";

		public static final Uri CONTENT_URI = Uri.withAppendedPath(
				SellDroidContentProvider.CONTENT_URI, "promotion/product");

		public static final class JSONNames {
			public static final String ID = "x";
			public static final String PRODUCTID = "b";
			public static final String PROMOTIONID = "a";
			public static final String DISCOUNT = "c";
			public static final String PRICE = "d";
			public static final String TYPE = "e";
			public static final String DISCOUNTBLOCKED = "f";
		}
	}

	/**
	 * Column names for group_discount, loaded in bulk under discount/group.
	 */
	public final static class GROUPDISCOUNT_T implements BaseColumns {
		public static final String GROUPID = "id_group";
		public static final String CUSTOMERID = "id_customer";
		public static final String DISCOUNT = "discount";
		public static final String TYPE = "type";

		public static final Uri CONTENT_URI = Uri.withAppendedPath(
				SellDroidContentProvider.CONTENT_URI, "discount/group");

		public static final class JSONNames {
			public static final String ID = "x";
			public static final String GROUPID = "b";
			public static final String CUSTOMERID = "a";
			public static final String DISCOUNT = "c";
			public static final String TYPE = "d";
		}
	}

	/**
	 * URIs for the three promotion price queries. None of them maps to a table, and their
	 * parameters travel in selectionArgs.
	 */
	public final static class PRODUCTPROMO_T implements BaseColumns {
		public static final String PRODUCTID = "id_product";
		public static final String CUSTOMERID = "id_customer";
		public static final String DISCOUNT = "discount";
		public static final String PRICE = "price";
		public static final String TYPE = "type";
		public static final String DISCOUNTBLOCKED = "discount_blocked";

		/**
		 * promo/prod expects the product id and then the customer id in selectionArgs.
		 */
		public static final Uri CONTENT_URI = Uri.withAppendedPath(
				SellDroidContentProvider.CONTENT_URI, "promo/prod");

		/**
		 * promocje expects only the customer id in selectionArgs.
		 */
		public static final Uri CONTENTALL_URI = Uri.withAppendedPath(
				SellDroidContentProvider.CONTENT_URI, "promocje");
                
                /**
                 * automatceny expects the customer id and then the product id in selectionArgs.
                 */
                public static final Uri CONTENTPRICE_URI = Uri.withAppendedPath(
				SellDroidContentProvider.CONTENT_URI, "automatceny");

	}

	/**
	 * Columns of the state table, keyed by product _id. query joins this table onto products, so
	 * these names also appear in PRODUCTS.
	 */
	public final static class STATE_T implements BaseColumns {
		public static final String _ID = "_id";
		public static final String BUYPRICE = "buy_price";
		public static final String STATE = "state";
		public static final String PRICE1 = "price1";
		public static final String PRICE2 = "price2";
		public static final String PRICE3 = "price3";
		public static final String MINSELLPRICE = "min_sell_price";
		public static final String MAGASINEID = "magasine_id";
		public static final String DISCOUNTBLOCKED = "discount_blocked";

		public static final Uri CONTENT_URI = Uri.withAppendedPath(
				SellDroidContentProvider.CONTENT_URI, "state");

		/**
		 * The keys match the PRODUCTS.JSONNames keys for the same fields, except DISCOUNTBLOCKED.
		 * Its u is the key PRODUCTS uses for WWWPROD.
		 */
		public static final class JSONNames {
			public static final String _ID = "y";
			public static final String BUYPRICE = "j";
			public static final String STATE = "s";
			public static final String PRICE1 = "l";
			public static final String PRICE2 = "m";
			public static final String PRICE3 = "n";
			public static final String MINSELLPRICE = "k";
			public static final String MAGASINEID = "t";
			public static final String VERSION = "z";
			public static final String DISCOUNTBLOCKED = "u";
		}
	}

	/**
	 * No BaseColumns here, because bulkInsert keys messages by id rather than _id.
	 */
	public final static class MESSAGES_T {
		public static final String ID = "id";
		public static final String FROM = "received_from";
		public static final String CONTENT = "content";
		public static final String TIMESTAMP = "timestamp";

		public static final Uri CONTENT_URI = Uri.withAppendedPath(
				SellDroidContentProvider.CONTENT_URI, "messages");

		/**
		 * received_from has a column constant above but no key here.
		 */
		public static final class JSONNames {
			public static final String ID = "x";
			public static final String CONTENT = "a";
			public static final String TIMESTAMP = "b";
		}
	}

	/**
	 * Column names of logs. The logs/count URI counts the rows whose sent is 0.
	 */
	public final static class LOG_T implements BaseColumns {
		public static final String TIMESTAMP = "timestamp";
		public static final String TYPE = "type";
		public static final String CONTENT = "content";
		public static final String SENT = "sent";

		public static final Uri CONTENT_URI = Uri.withAppendedPath(
				SellDroidContentProvider.CONTENT_URI, "logs");

		public static final class JSONNAMES {
			public static final String _ID = "x";
			public static final String TIMESTAMP = "a";
			public static final String TYPE = "b";
			public static final String CONTENT = "c";
		}
	}

	/**
	 * Columns of payments. PAYER is the column CUSTOMER_VINDICATION_NUM_NOW matches. bulkInsert
	 * writes PAYERS and PAYERNAME, and PAYMENTS_LIST exposes payer_name as short_name.
	 */
	public final static class PAYMENTS_T implements BaseColumns {
		public static final String IDVINDICATION = "id_vindication";
		public static final String CASH = "cash";
		public static final String PAYMENTDATE = "payment_date";
		public static final String TIMESTAMP = "timestamp";
		public static final String DOCTYPE = "doc_type";
		public static final String PAYER = "payer";
		public static final String PAYERS = "payer_s";
		public static final String SENT = "sent";
		public static final String PAYERNAME = "payer_name";
		public static final String DOCNUM = "doc_num";
		public static final String INVOICEID = "invoice_id";
		public static final String INVOICENO = "invoice_no";
		public static final String PRINTCOUNT = "print_count";
		public static final String DOCSGENCOUNT = "docs_gen_count";
		public static final String VINDICATIONID = "vindication_id";
		

		public static final Uri CONTENT_URI = Uri.withAppendedPath(
				SellDroidContentProvider.CONTENT_URI, "payments");

		/**
		 * payments/sum returns cash totals grouped by id_vindication.
		 */
		public static final Uri SUM_URI = Uri.withAppendedPath(
				SellDroidContentProvider.CONTENT_URI, "payments/sum");

		/**
		 * payments/list returns the aliased list used by the ShortName sort strategies.
		 */
		public static final Uri LIST_URI = Uri.withAppendedPath(
				SellDroidContentProvider.CONTENT_URI, "payments/list");

		/**
		 * SHORTNAME has no string constant above. It names the short_name alias produced by the
		 * payments list query.
		 */
		public static enum Columns implements
				ColumnDescription<Columns> {
			TIMESTAMP("timestamp"), DOCTYPE("doc_type"), IDVINDICATION(
					"id_vindication"), CASH("cash"), PAYMENTDATE("payment_date"), PAYER(
					"payer"), SENT("sent"), _ID("_id"), SHORTNAME("short_name"), DOCNUM(
					"doc_num"), INVOICEID("invoice_id"), INVOICENO("invoice_no"), PRINTCOUNT("print_count"), DOCSGENCOUNT("docs_gen_count");
			String rep;

			private Columns(String rep) {
				this.rep = rep;
			}

			public String getName() {
				return rep;
			}

			public String toString() {
				return super.name();
			}

			public Columns getForName(String n) {
				return Columns.valueOf(n);
			}

			public Set<Columns> getOptimisedSet() {
				return EnumSet.noneOf(Columns.class);
			}

			public <K> Map<Columns, K> getOptimisedMap() {
				return new EnumMap<Columns, K>(Columns.class);
			}

			public SortingStrategy<Columns> getDefaultSortingStrategy() {
				return Strategies.IDAsc;
			}

			/**
			 * Ten constants. ShortNameDesc is declared before ShortNameAsc, so ordinal 6 is
			 * descending and 7 is ascending, unlike the other pairs.
			 */
			public static enum Strategies implements SortingStrategy<Columns> {
				IDAsc(Columns._ID.getName() + " ASC"), IDDesc(Columns._ID.getName() + " DESC"), 
				DocTypeAsc(Columns.DOCTYPE.getName() + " ASC"), DocTypeDesc(Columns.DOCTYPE.getName() + " DESC"), 
				CashAsc(Columns.CASH.getName() + " ASC"), CashDesc(Columns.CASH.getName() + " DESC"), 
				ShortNameDesc(Columns.SHORTNAME.getName() + " DESC"), ShortNameAsc(Columns.SHORTNAME.getName() + " ASC"),
				DateAsc(Columns.PAYMENTDATE.getName() + " ASC"), DateDesc(Columns.PAYMENTDATE.getName() + " DESC");

				private String rep;

				private Strategies(String rep) {
					this.rep = rep;
				}

				public SortingStrategy<Columns> fromString(String s) {
					return Strategies.valueOf(s);
				}

				/**
				 * With ten constants, 10 or more falls back to IDAsc.
				 */
				public SortingStrategy<Columns> fromInt(int i) {
					Strategies[] s = Strategies.values();
					if (i < s.length)
						return s[i];
					else
						return s[0];
				}

				public String toString() {
					return super.name();
				}

				public int toInt() {
					return ordinal();
				}

				public Columns getSomeColumn() {
					return _ID;
				}

				public String getStringRepresentation() {
					return rep;
				}
			}
		}

		/**
		 * Key strings for payment fields. SENT, PRINTCOUNT and DOCSGENCOUNT have no key.
		 */
		public static final class JSONNames {
			public static final String TIMESTAMP = "a";
			public static final String DOCTYPE = "b";
			public static final String IDVINDICATION = "c";
			public static final String _ID = "x";
			public static final String CASH = "d";
			public static final String PAYMENTDATE = "e";
			public static final String PAYER = "f";
			public static final String PAYERS = "g";
			public static final String VINDICATIONID = "h";
			public static final String DOCNUM = "i";
			public static final String PAYERNAME = "j";
			public static final String INVOICEID = "k";
			public static final String INVOICENO = "l";
		}

	}

	/**
	 * files has no id URI. bulkInsert writes name, name_mini, type and sent.
	 */
	public final static class FILES_T {
		public static final String NAME = "name";
		public static final String NAMEMINI = "name_mini";
		public static final String TYPE = "type";
		public static final String SENT = "sent";

		public static final Uri CONTENT_URI = Uri.withAppendedPath(
				SellDroidContentProvider.CONTENT_URI, "files");
	}

	/**
	 * Columns of the invoice table, loaded in bulk with all 27 values required.
	 */
	public final static class INVOICE_T {
		public static final String NAGLOWEK1 = "naglowek1";
		public static final String NAGLOWEK2 = "naglowek2";
		public static final String NAGLOWEK3 = "naglowek3";
		public static final String NAGLOWEK4 = "naglowek4";
		public static final String NAGLOWEK5 = "naglowek5";
		public static final String NAGLOWEK6 = "naglowek6";
		public static final String NR_FK = "nr_fk";
		public static final String NR_PA = "nr_pa";
		public static final String NR_DD = "nr_dd";
		public static final String NR_WZ = "nr_wz";
		public static final String NR_ZA = "nr_za";
		public static final String NR_KP = "nr_kp";
		public static final String NR_KW = "nr_kw";
		public static final String BLOK_FK = "blok_fk";
		public static final String BLOK_PA = "blok_pa";
		public static final String BLOK_DD = "blok_dd";
		public static final String BLOK_WZ = "blok_wz";
		public static final String BLOK_KP = "blok_kp";
		public static final String BLOK_KW = "blok_kw";
		public static final String BLOK_ROZL = "blok_rozl";
		public static final String BEZ_LIMIT = "bez_limit";
		public static final String POPR_DOK = "pop_dok";
		public static final String POPR_DR_DOK = "pop_dr_dok";
		public static final String KAS_DOK = "kas_dok";
		public static final String KAS_DR_DOK = "kas_dr_dok";
		public static final String VANSEL_ZAM = "vansel_zam";
		public static final String SPRZ_MINUS = "sprz_minus";

		public static final Uri CONTENT_URI = Uri.withAppendedPath(
				SellDroidContentProvider.CONTENT_URI, "invoice");

		/**
		 * These keys repeat the column names verbatim, unlike the short keys of the other classes.
		 */
		public static final class JSONNames {
			public static final String NAGLOWEK1 = "naglowek1";
			public static final String NAGLOWEK2 = "naglowek2";
			public static final String NAGLOWEK3 = "naglowek3";
			public static final String NAGLOWEK4 = "naglowek4";
			public static final String NAGLOWEK5 = "naglowek5";
			public static final String NAGLOWEK6 = "naglowek6";
			public static final String NR_FK = "nr_fk";
			public static final String NR_PA = "nr_pa";
			public static final String NR_DD = "nr_dd";
			public static final String NR_WZ = "nr_wz";
			public static final String NR_ZA = "nr_za";
			public static final String NR_KP = "nr_kp";
			public static final String NR_KW = "nr_kw";
			public static final String BLOK_FK = "blok_fk";
			public static final String BLOK_PA = "blok_pa";
			public static final String BLOK_DD = "blok_dd";
			public static final String BLOK_WZ = "blok_wz";
			public static final String BLOK_KP = "blok_kp";
			public static final String BLOK_KW = "blok_kw";
			public static final String BLOK_ROZL = "blok_rozl";
			public static final String BEZ_LIMIT = "bez_limit";
			public static final String POPR_DOK = "pop_dok";
			public static final String POPR_DR_DOK = "pop_dr_dok";
			public static final String KAS_DOK = "kas_dok";
			public static final String KAS_DR_DOK = "kas_dr_dok";
			public static final String VANSEL_ZAM = "vansel_zam";
			public static final String SPRZ_MINUS = "sprz_minus";
		}
	}

	/**
	 * Columns of the preferences table, read through the preferences URI and changed only by
	 * update.
	 */
	public final static class PREFERENCES_T {
		public static final String PORT = "port";
		public static final String SERVERADDRESS = "server_address";
		public static final String EANSEARCH = "ean_search";
		public static final String BORDERCOLOR = "border_color";
		public static final String DEFAULTQUANTITY = "default_quantity";
		public static final String ALLOWROTATION = "allow_rotation";
		public static final String PORT2 = "port2";
		public static final String SERVERADDRESS2 = "server_address2";
		public static final String BUTTONFONT1 = "button_font1";
		public static final String BUTTONFONT2 = "button_font2";
		public static final String BUTTONFONT3 = "button_font3";

		public static final String SMALLFONT1 = "small_font1";
		public static final String SMALLFONT2 = "small_font2";
		public static final String SMALLFONT3 = "small_font3";
		public static final String BIGFONT1 = "big_font1";
		public static final String BIGFONT2 = "big_font2";
		public static final String BIGFONT3 = "big_font3";

		public static final String SCRWIDTH = "scr_width";
		public static final String SCRHEIGHT = "scr_height";
		public static final String UPDATEKIND = "update_kind";

		public static final String PRINTMODEL = "print_model";
		public static final String PRINTPORT = "print_port";
		public static final String PRINTSIGN = "print_sign";
		public static final String PRINTNO = "print_no";
		public static final String PRINTNOK = "print_nok";
		public static final String PRINTTYPE = "print_type";
		public static final String PRINTNAME = "print_name";
		public static final String PRINTCP = "print_cp";
		public static final String PRINTADDRESS = "print_address";
		public static final String PRINTOFF = "print_off";

		public static final String FISKALTYPE = "fiskal_type";
		public static final String FISKALMODEL = "fiskal_model";
		public static final String FISKALPORT = "fiskal_port";
		public static final String FISKALSIGN = "fiskal_sign";
		public static final String FISKALCP = "fiskal_cp";
		public static final String FISKALNO = "fiskal_no";
		public static final String FISKALNAME = "fiskal_name";
		public static final String FISKALADDRESS = "fiskal_address";
		public static final String FISKALOFF = "fiskal_off";

		public static final String RANDOMCODE = "random_code";
		public static final String GEOTIME = "geo_time";
		public static final String ADNEWSSPEED = "adnews_speed";

		public static final String CZYSCFILTR = "czysc_filtr";
		public static final String LIKEPROC = "like_proc";
		
		public static final String UKRYJMARZE = "ukryj_marze";

		public static final String GAZETKAGEST = "gazetka_gest";

		public final static Uri CONTENT_URI = Uri.withAppendedPath(
				SellDroidContentProvider.CONTENT_URI, "preferences");

		/**
		 * Includes NAME, SURNAME, COMPANY, TELEPHONE and EMAIL keys that have no column constant
		 * in this class; LICENCE_T lists columns with those names. SCRWIDTH and SCRHEIGHT reuse
		 * the column names as keys.
		 */
		public final static class JSONNames {
			public static final String PORT = "a";
			public static final String SERVERADDRESS = "b";
			public static final String EANSEARCH = "c";
			public static final String BORDERCOLOR = "e";
			public static final String DEFAULTQUANTITY = "d";
			public static final String ALLOWROTATION = "k";
			public static final String NAME = "f";
			public static final String SURNAME = "g";
			public static final String COMPANY = "h";
			public static final String TELEPHONE = "j";
			public static final String EMAIL = "i";

			public static final String BUTTONFONT1 = "t";
			public static final String BUTTONFONT2 = "u";
			public static final String BUTTONFONT3 = "w";

			public static final String SMALLFONT1 = "n";
			public static final String SMALLFONT2 = "o";
			public static final String SMALLFONT3 = "p";
			public static final String BIGFONT1 = "q";
			public static final String BIGFONT2 = "r";
			public static final String BIGFONT3 = "s";

			public static final String PRINTNO = "pn";
			public static final String PRINTSIGN = "pp";
			public static final String PRINTNOK = "pk";

			public static final String SCRWIDTH = "scr_width";
			public static final String SCRHEIGHT = "scr_height";

		}

	}

	/**
	 * Columns of licence, updated through the licence URI. insert and delete reject this URI.
	 */
	public final static class LICENCE_T {
		public static final String TELEPHONE = "telephone";
		public static final String COMPANY = "company";
		public static final String EMAIL = "email";
		public static final String NAME = "name";
		public static final String SURNAME = "surname";
		public static final String TYPE = "type";
		public static final String LICNO = "lic_no";
		public static final String CERTVERSION = "telephone";

		public static final Uri CONTENT_URI = Uri.withAppendedPath(
				SellDroidContentProvider.CONTENT_URI, "licence");
	}

	/**
	 * Columns of permissions. update is the only write that accepts this URI.
	 */
	public final static class PERMISSIONS_T {

		public static final String EDITPRICE = "edit_price";
		public static final String EDITDISCOUNT = "edit_discount";
		public static final String EDITCONNECTION = "edit_connection";
		public static final String EDITDEFDISCOUNT = "edit_def_discount";
		public static final String EDITPRICER = "edit_price_r";
		public static final String ORDERONLYBOXES = "order_only_boxes";
		public static final String ORDERONLYCOMPLETE = "order_only_complete";
		public static final String MARKUPTYPE = "markup_type";
		public static final String EDITMARKUP = "edit_markup";
		public static final String SHOWMARKUP = "show_markup";
		public static final String GEO = "geo";
		public static final String MAIL = "email";
		public static final String TELEPHONE = "telephone";
		public static final String WWWPROD = "www_prod";
		public static final String WWWCUST = "www_cust";
		public static final String GPS = "gps";
		public static final String GPSCUST = "gps_cust";
		public static final String PDF = "pdf";
		public static final String PHOTOPROD = "photo_prod";
		public static final String EANPROD = "ean_prod";
		public static final String ADNEWS = "adnews";
		public static final String ADD_CUST = "add_cust";
		public static final String VANSELLING = "vanselling";
		public static final String PROMOTIONS = "promotions";
		public static final String SURVEYS = "surveys";

		public static final Uri CONTENT_URI = Uri.withAppendedPath(
				SellDroidContentProvider.CONTENT_URI, "permissions");

		/**
		 * Each key pairs with the column constant of the same name, except EDITDEFAULTDISCOUNT,
		 * which pairs with EDITDEFDISCOUNT.
		 */
		public static final class JSONNames {

			public static final String EDITPRICE = "b";

			public static final String EDITDISCOUNT = "c";

			public static final String EDITCONNECTION = "a";

			public static final String EDITDEFAULTDISCOUNT = "m";

			public static final String EDITPRICER = "d";

			public static final String ORDERONLYBOXES = "e";

			public static final String ORDERONLYCOMPLETE = "f";

			public static final String MARKUPTYPE = "h";

			public static final String EDITMARKUP = "i";

			public static final String SHOWMARKUP = "g";

			public static final String GEO = "l";

			public static final String MAIL = "k";

			public static final String TELEPHONE = "j";

			public static final String WWWPROD = "p2";

			public static final String WWWCUST = "p1";

			public static final String GPS = "p3";

			public static final String GPSCUST = "p4";

			public static final String PDF = "p5";

			public static final String PHOTOPROD = "p6";

			public static final String EANPROD = "p7";

			public static final String ADNEWS = "p8";

			public static final String ADD_CUST = "r3";

			public static final String VANSELLING = "r2";

			public static final String PROMOTIONS = "r1";

			public static final String SURVEYS = "p9";

		}
	}

	/**
	 * Column names of surveys, reachable by list and by surveys/# id.
	 */
	public final static class SURVEYS implements BaseColumns {
		public static final String ID = "id";
		public static final String NAME = "name";
		public static final String TYPE = "type";
		public static final String SURVEYFROM = "survey_from";
		public static final String SURVEYTO = "survey_to";
		public static final String SURVEYXML = "survey_xml";

		public static final Uri CONTENT_URI = Uri.withAppendedPath(
				SellDroidContentProvider.CONTENT_URI, "surveys");

		/**
		 * Seven constants that match the survey columns, including _id.
		 */
		public static enum Columns implements
				ColumnDescription<Columns> {
			_ID("_id"), ID("id"), NAME("name"), SURVEYXML("survey_xml"), TYPE(
					"type"), SURVEYFROM("survey_from"), SURVEYTO("survey_to");
			String rep;

			private Columns(String rep) {
				this.rep = rep;
			}

			public String getName() {
				return rep;
			}

			public String toString() {
				return super.name();
			}

			public Columns getForName(String n) {
				return Columns.valueOf(n);
			}

			public Set<Columns> getOptimisedSet() {
				return EnumSet.noneOf(Columns.class);
			}

			public <K> Map<Columns, K> getOptimisedMap() {
				return new EnumMap<Columns, K>(Columns.class);
			}

			public SortingStrategy<Columns> getDefaultSortingStrategy() {
				return Strategies.IDAsc;
			}

			/**
			 * Six constants. With six, 6 or more passed to fromInt falls back to IDAsc.
			 */
			public static enum Strategies implements SortingStrategy<Columns> {
				IDAsc(Columns.ID.getName() + " ASC"), IDDesc(Columns.ID.getName() + " DESC"), 
				SURVEYFROMAsc(Columns.SURVEYFROM.getName() + " ASC"), SURVEYFROMDesc(Columns.SURVEYFROM.getName() + " DESC"), 
				NAMEAsc(Columns.NAME.getName() + " ASC"), NAMEDesc(Columns.NAME.getName() + " DESC");

				private String rep;

				private Strategies(String rep) {
					this.rep = rep;
				}

				public SortingStrategy<Columns> fromString(String s) {
					return Strategies.valueOf(s);
				}

				public SortingStrategy<Columns> fromInt(int i) {
					Strategies[] s = Strategies.values();
					if (i < s.length)
						return s[i];
					else
						return s[0];
				}

				public String toString() {
					return super.name();
				}

				public int toInt() {
					return ordinal();
				}

				public Columns getSomeColumn() {
					return ID;
				}

				public String getStringRepresentation() {
					return rep;
				}
			}

		}

		public static final class JSONNames {
			public static final String _ID = "y";
			public static final String ID = "x";
			public static final String NAME = "a";
			public static final String SURVEYXML = "b";
			public static final String TYPE = "c";
			public static final String SURVEYFROM = "d";
			public static final String SURVEYTO = "e";
			public static final String VERSION = "p";
		}
	}

	/**
	 * id_ankiety holds the survey id that SURVEYSCUSTID names.
	 */
	public final static class SURVEYSCUST_T implements BaseColumns {
		public static final String CUSTOMERID = "id_customer";
		public static final String SURVEYSCUSTID = "id_ankiety";
		public static final String TYPE = "type";

		public static final Uri CONTENT_URI = Uri.withAppendedPath(
				SellDroidContentProvider.CONTENT_URI, "surveys/cust");

		public static final class JSONNames {
			public static final String ID = "x";
			public static final String CUSTOMERID = "a";
			public static final String SURVEYSCUSTID = "b";
			public static final String TYPE = "d";
		}
	}

	/**
	 * Columns of surveys_fill. custname_esc and survname_esc are written by bulkInsert exactly as
	 * given, not derived from the names.
	 */
	public final static class SURVEYSFILL implements BaseColumns {
		public static final String _ID = "_id";
		public static final String SENT = "sent";
		public static final String TIMESTAMP = "timestamp";
		public static final String IDCUSTOMER = "id_customer";
		public static final String SURVEYXML = "survey_xml";
		public static final String IDSURVEY = "id_ankiety";
		public static final String TYPE = "type";
		public static final String CUSTNAME = "cust_name";
		public static final String CUSTNAMEESC = "custname_esc";
		public static final String SURVNAME = "surv_name";
		public static final String SURVNAMEESC = "survname_esc";

		public static final Uri CONTENT_URI = Uri.withAppendedPath(
				SellDroidContentProvider.CONTENT_URI, "surveys/fill");
		public static final Uri FIND_URI = Uri.withAppendedPath(
				SellDroidContentProvider.CONTENT_URI, "surveys/#/fill/#");

		/**
		 * Eleven constants. TYPE is listed here, but the bulkInsert statement does not write it.
		 */
		public static enum Columns implements
				ColumnDescription<Columns> {
			_ID("_id"), SENT("sent"), TIMESTAMP("timestamp"), IDCUSTOMER(
					"id_customer"), SURVEYXML("survey_xml"), IDSURVEY(
					"id_ankiety"), TYPE("type"), CUSTNAME("cust_name"), CUSTNAMEESC(
					"custname_esc"), SURVNAME("surv_name"), SURVNAMEESC("survname_esc");
			String rep;

			private Columns(String rep) {
				this.rep = rep;
			}

			public String getName() {
				return rep;
			}

			public String toString() {
				return super.name();
			}

			public Columns getForName(String n) {
				return Columns.valueOf(n);
			}

			public Set<Columns> getOptimisedSet() {
				return EnumSet.noneOf(Columns.class);
			}

			public <K> Map<Columns, K> getOptimisedMap() {
				return new EnumMap<Columns, K>(Columns.class);
			}

			public SortingStrategy<Columns> getDefaultSortingStrategy() {
				return Strategies.IDAsc;
			}

			/**
			 * Eight constants. SUCUSTOMERAsc and SUCUSTOMERDesc sort by cust_name.
			 */
			public static enum Strategies implements SortingStrategy<Columns> {
				IDAsc(Columns._ID.getName() + " ASC"), IDDesc(Columns._ID.getName() + " DESC"), 
				TIMESTAMPAsc(Columns.TIMESTAMP.getName() + " ASC"), TIMESTAMPDesc(Columns.TIMESTAMP.getName() + " DESC"), 
				SUCUSTOMERAsc(Columns.CUSTNAME.getName() + " ASC"), SUCUSTOMERDesc(Columns.CUSTNAME.getName() + " DESC"), 
				SENTAsc(Columns.SENT.getName() + " ASC"), SENTDesc(Columns.SENT.getName() + " DESC");

				private String rep;

				private Strategies(String rep) {
					this.rep = rep;
				}

				public SortingStrategy<Columns> fromString(String s) {
					return Strategies.valueOf(s);
				}

				public SortingStrategy<Columns> fromInt(int i) {
					Strategies[] s = Strategies.values();
					if (i < s.length)
						return s[i];
					else
						return s[0];
				}

				public String toString() {
					return super.name();
				}

				public int toInt() {
					return ordinal();
				}

				public Columns getSomeColumn() {
					return _ID;
				}

				public String getStringRepresentation() {
					return rep;
				}
			}

		}

		public static final class JSONNames {
			public static final String _ID = "y";
			public static final String SENT = "a";
			public static final String TIMESTAMP = "b";
			public static final String IDCUSTOMER = "c";
			public static final String SURVEYXML = "d";
			public static final String VERSION = "p";
			public static final String IDSURVEY = "e";
			public static final String TYPE = "t";
			public static final String CUSTNAME = "cn";
			public static final String CUSTNAMEESC = "cne";
			public static final String SURVNAME = "sn";
			public static final String SURVNAMEESC = "sne";
		}
	}

	/**
	 * Column names of adnews, reachable by list and by adnews/# id.
	 */
	public final static class ADNEWS implements BaseColumns {
		public static final String ID = "id";
		public static final String NAME = "name";
		public static final String TYPE = "type";
		public static final String ADNEWSFROM = "adnews_from";
		public static final String ADNEWSTO = "adnews_to";
		public static final String ADNEWSXML = "adnews_xml";
		public static final String _ID = "_id";

		public static final Uri CONTENT_URI = Uri.withAppendedPath(
				SellDroidContentProvider.CONTENT_URI, "adnews");

		/**
		 * Seven constants that match the adnews columns, including _id.
		 */
		public static enum Columns implements
				ColumnDescription<Columns> {
			_ID("_id"), ID("id"), NAME("name"), ADNEWSXML("adnews_xml"), TYPE(
					"type"), ADNEWSFROM("adnews_from"), ADNEWSTO("adnews_to");
			String rep;

			private Columns(String rep) {
				this.rep = rep;
			}

			public String getName() {
				return rep;
			}

			public String toString() {
				return super.name();
			}

			public Columns getForName(String n) {
				return Columns.valueOf(n);
			}

			public Set<Columns> getOptimisedSet() {
				return EnumSet.noneOf(Columns.class);
			}

			public <K> Map<Columns, K> getOptimisedMap() {
				return new EnumMap<Columns, K>(Columns.class);
			}

			public SortingStrategy<Columns> getDefaultSortingStrategy() {
				return Strategies.IDAsc;
			}

			/**
			 * Four constants. The ascending start-date one is named ADNEWSFROMsc, and fromString
			 * needs that exact spelling.
			 */
			public static enum Strategies implements SortingStrategy<Columns> {
				IDAsc(Columns.ID.getName() + " ASC"), IDDesc(Columns.ID.getName() + " DESC"), 
                                ADNEWSFROMsc(Columns.ADNEWSFROM.getName() + " ASC"), 
                                ADNEWSFROMDesc(Columns.ADNEWSFROM.getName() + " DESC");
				private String rep;

				private Strategies(String rep) {
					this.rep = rep;
				}

				public SortingStrategy<Columns> fromString(String s) {
					return Strategies.valueOf(s);
				}

				public SortingStrategy<Columns> fromInt(int i) {
					Strategies[] s = Strategies.values();
					if (i < s.length)
						return s[i];
					else
						return s[0];
				}

				public String toString() {
					return super.name();
				}

				public int toInt() {
					return ordinal();
				}

				public Columns getSomeColumn() {
					return ID;
				}

				public String getStringRepresentation() {
					return rep;
				}
			}

		}

		public static final class JSONNames {
			public static final String ID = "x";
			public static final String NAME = "a";
			public static final String ADNEWSXML = "b";
			public static final String TYPE = "c";
			public static final String ADNEWSFROM = "d";
			public static final String ADNEWSTO = "e";
			public static final String VERSION = "p";
			public static final String _ID = "y";
		}
	}

}
