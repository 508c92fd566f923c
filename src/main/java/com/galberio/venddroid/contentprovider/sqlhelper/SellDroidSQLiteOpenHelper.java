/*
 * Creates and migrates the app's local SQLite database through Android's SQLiteOpenHelper, and on
 * construction requests a set of working directories on external storage. The framework calls
 * onCreate once when no database file exists, which builds the full version-6 schema and seeds the
 * single-row settings tables. It calls onUpgrade when the stored version is lower than
 * DATABASE_VERSION, and that method adds columns step by step. Both paths must end with the same
 * schema, so onCreate repeats the ALTER and UPDATE statements of the upgrade steps. The framework
 * runs either callback inside a transaction, so a failing statement leaves the stored version
 * unchanged.
 */
package com.galberio.venddroid.contentprovider.sqlhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.galberio.venddroid.R;
import com.galberio.venddroid.helpers.FileHelper;

import java.util.Locale;

public class SellDroidSQLiteOpenHelper extends SQLiteOpenHelper {

    /**
     * Stored in the database file; raising it makes the framework call onUpgrade with the old
     * number on the next open, so each increase needs a matching guarded block there and the same
     * change in onCreate.
     */
    private static final int DATABASE_VERSION = 6;
    /**
     * A bare file name, so the framework places it in the app's private database directory, apart
     * from the external folders created below.
     */
    private static final String DATABASE_NAME = "venddroid.db";

    public SellDroidSQLiteOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        //utworz struktur? katalogow
        String p = Environment.getExternalStorageDirectory().getPath() + context.getString(R.string.myfiles);
        // The resource string is joined to the subfolder names with no separator, so it must end
        // with a path separator for these folders to land inside it; the directories are requested
        // on every construction of the helper, not only when the database is first created.
        FileHelper.createDirs2(p);
        FileHelper.createDirs2(p + "pictures");
        FileHelper.createDirs2(p + "pictures/send");
        FileHelper.createDirs2(p + "pdf");
        FileHelper.createDirs2(p + "fis");
        FileHelper.createDirs2(p + "txt");
        FileHelper.createDirs2(p + "html");

    }

    /**
     * Runs only when no database file exists, so a new install goes straight to version 6 and
     * never passes through onUpgrade.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // 1x zadzia?a przy pierwszym uruchomieniu apki
        db.setLocale(Locale.getDefault());

        // _id is the local row key while id is a separate text code; UNIQUE makes a second insert
        // of the same code fail unless the caller picks a conflict strategy.
        db.execSQL("CREATE TABLE customers (_id INTEGER PRIMARY KEY, id TEXT UNIQUE, short_name TEXT, name1 TEXT, name2 TEXT, nip TEXT, postcode TEXT, city INTEGER, address TEXT, price_group INTEGER, debt_limit INTEGER, debt_delay INTEGER, payer_id TEXT, id_payer INTEGER, default_doc_type TEXT, default_pay_type TEXT, default_doc_termin INTEGER, delivery_delay INTEGER, other_info TEXT, phone TEXT, email TEXT, discount INTEGER, name_escaped TEXT, www_cust TEXT, geo_cust TEXT, city_name TEXT, status INTEGER DEFAULT 0, sent INTEGER DEFAULT 1)");
        db.execSQL("CREATE INDEX customers_id ON customers(id)");
        db.execSQL("CREATE INDEX customers_short_name ON customers(short_name)");
        db.execSQL("CREATE INDEX customers_nip ON customers(nip)");
        db.execSQL("CREATE TABLE city (_id INTEGER PRIMARY KEY, name TEXT);");
        db.execSQL("CREATE TABLE products (_id INTEGER PRIMARY KEY, id TEXT UNIQUE, name TEXT, name_escaped TEXT, description TEXT, ean TEXT, ean_box TEXT, count_in_box INTEGER, vat INTEGER, group1 INTEGER, group2 INTEGER, group3 INTEGER, unit TEXT, unit_box TEXT, classification TEXT, www_prod TEXT)");
        db.execSQL("CREATE TABLE state (_id INTEGER PRIMARY KEY, buy_price INTEGER, min_sell_price INTEGER, price1 INTEGER, price2 INTEGER, price3 INTEGER, state INTEGER, magasine_id INTEGER, discount_blocked INTEGER)");
        db.execSQL("CREATE TABLE group1 (_id INTEGER PRIMARY KEY, name TEXT);");
        db.execSQL("CREATE TABLE group2 (_id INTEGER PRIMARY KEY, name TEXT);");
        db.execSQL("CREATE TABLE group3 (_id INTEGER PRIMARY KEY, name TEXT);");
        db.execSQL("CREATE TABLE magasine (_id INTEGER PRIMARY KEY, name TEXT);");
        db.execSQL("CREATE INDEX products_name ON products (name);");
        db.execSQL("CREATE INDEX products_group1 ON products (group1);");
        db.execSQL("CREATE INDEX products_group2 ON products (group2);");
        db.execSQL("CREATE INDEX products_group3 ON products (group3);");
        // The timestamp default formats the current UTC time as yyyyMMdd_HHmmss text, so these
        // values sort chronologically as plain strings; sent starts at 0 for new rows.
        db.execSQL("CREATE TABLE orders_headers (_id INTEGER PRIMARY KEY, sent INTEGER DEFAULT 0, timestamp TEXT DEFAULT (strftime('%Y%m%d_%H%M%S', 'now')), id_customer INTEGER, id_payer INTEGER, delivery_date INTEGER, doc_type TEXT, doc_termin INTEGER, description TEXT, payment_type TEXT, payer_id TEXT, order_date INTEGER, default_discount INTEGER, customer_id TEXT, short_name TEXT, name_escaped TEXT, invoice_id INTEGER, invoice_no TEXT, print_count INTEGER, docs_gen_count INTEGER);");
        // AUTOINCREMENT keeps position ids from ever being reused after deletions, unlike the
        // plain INTEGER PRIMARY KEY tables, where a freed highest id can be handed out again.
        db.execSQL("CREATE TABLE orders_positions (_id INTEGER PRIMARY KEY AUTOINCREMENT, order_id INTEGER, id_product INTEGER, product_id TEXT, quantity INTEGER, price INTEGER, discount INTEGER, price_real INTEGER, cost_real INTEGER, vat INTEGER, promotion TEXT, other_info TEXT, id_magasine TEXT, name TEXT, min_sell_price INTEGER, buy_price INTEGER);");
        db.execSQL("CREATE TABLE payments (_id INTEGER PRIMARY KEY, timestamp TEXT DEFAULT (strftime('%Y%m%d_%H%M%S', 'now')), doc_type TEXT, id_vindication INTEGER, cash INTEGER, payment_date INTEGER, payer INTEGER, payer_s TEXT, sent INTEGER, vindication_id TEXT, payer_name TEXT, doc_num TEXT, invoice_id INTEGER, invoice_no TEXT, print_count INTEGER, docs_gen_count INTEGER)");

        db.execSQL("CREATE INDEX orders_positions_order_id ON orders_positions(order_id);");
        db.execSQL("CREATE INDEX orders_header_order_date ON orders_headers(order_date)");
        db.execSQL("CREATE INDEX payments_id_vindication ON payments(id_vindication)");

        db.execSQL("CREATE TABLE vindication (_id INTEGER PRIMARY KEY, id_customer INTEGER, id_payer INTEGER, doc_num TEXT, doc_value INTEGER, doc_not_payed INTEGER, doc_date INTEGER, doc_date_p INTEGER, vindication_id TEXT);");
        db.execSQL("CREATE INDEX vindication_customer_id ON vindication(id_customer)");
        db.execSQL("CREATE INDEX vindication_payer_id ON vindication(id_payer)");

        // No primary key, so the same customer and group pair may appear more than once; the
        // composite index also serves lookups by id_customer alone because it is the leading
        // column.
        db.execSQL("CREATE TABLE group_discount (id_customer INTEGER, id_group INTEGER, discount INTEGER, type TEXT)");
        db.execSQL("CREATE INDEX group_discount_index ON group_discount(id_customer, id_group)");

        db.execSQL("CREATE TABLE product_discount(id_customer INTEGER, id_product INTEGER, discount INTEGER, price INTEGER, type TEXT, discount_blocked INTEGER)");
        db.execSQL("CREATE INDEX product_discount_index ON product_discount(id_customer, id_product)");

        db.execSQL("CREATE TABLE product_promotion(id_promotion INTEGER, id_product INTEGER, discount INTEGER, price INTEGER, type TEXT, discount_blocked INTEGER)");
        db.execSQL("CREATE INDEX product_promotion_index ON product_promotion(id_promotion, id_product)");
        db.execSQL("CREATE TABLE promotions(_id INTEGER, id_promotion INTEGER, id_customer INTEGER, name TEXT, type TEXT, promotion_from TEXT, promotion_to TEXT )");
        db.execSQL("CREATE INDEX promotion_index ON promotions(id_customer, id_promotion)");
        db.execSQL("CREATE TABLE promo_cond(id_promotion INTEGER, type TEXT,  value INTEGER, quantity INTEGER, condition TEXT)");
        db.execSQL("CREATE INDEX promo_cond_index ON promo_cond(id_promotion)");

        // The unique pair lets the same id arrive from different senders, while a repeat of an id
        // from the same sender is rejected; read starts at 0.
        db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY, id INTEGER, received_from TEXT, timestamp INTEGER, content TEXT, read INTEGER DEFAULT 0, constraint messages_uniq UNIQUE(id, received_from))");
        db.execSQL("CREATE INDEX messages_timestamp ON messages(timestamp)");

        // Holds a single settings row inserted next; port2 and server_address2 are left out of
        // that insert, so they take their '' defaults.
        db.execSQL("CREATE TABLE preferences (port TEXT, server_address TEXT, port2 TEXT DEFAULT '', server_address2 TEXT DEFAULT '', ean_search INTEGER, ukryj_marze INTEGER, like_proc INTEGER, gazetka_gest INTEGER, czysc_filtr INTEGER, " +
                "default_quantity NUMERIC(10, 2), border_color TEXT, random_code TEXT, allow_rotation INTEGER, update_kind INTEGER, small_font1 INTEGER, small_font2 INTEGER, small_font3 INTEGER, " +
                "button_font1 INTEGER, button_font2 INTEGER, button_font3 INTEGER, big_font1 INTEGER, big_font2 INTEGER, big_font3 INTEGER, adnews_speed INTEGER, geo_time INTEGER, " +
                "print_type TEXT, print_name TEXT, print_address TEXT, print_port INTEGER, print_off INTEGER, print_no TEXT, print_sign TEXT , print_model TEXT , print_cp TEXT,  fiskal_type TEXT, fiskal_name TEXT, fiskal_address TEXT, fiskal_port INTEGER, fiskal_off INTEGER, fiskal_no TEXT, fiskal_sign TEXT , fiskal_model TEXT , fiskal_cp TEXT," +
                " print_nok TEXT)");
        db.execSQL("INSERT INTO preferences(port, server_address, border_color, ukryj_marze, ean_search, like_proc, gazetka_gest, czysc_filtr, default_quantity, random_code, allow_rotation, update_kind, " +
                "small_font1, small_font2, small_font3, button_font1, button_font2, button_font3, big_font1, big_font2, big_font3, adnews_speed, geo_time, " +
                "print_type, print_name, print_address, print_port, print_off, print_no, print_sign, print_model, print_cp, " +
                "fiskal_type, fiskal_name, fiskal_address, fiskal_port, fiskal_off, fiskal_no, fiskal_sign, fiskal_model, fiskal_cp, " +
                "print_nok ) " +
                "VALUES ('7099', 'demo.vendserver.example', 'cccccc', 0, 0, 1, 0, 0, '', 1, 1, 0, 13, 14, 15, 18, 20, 22, 17, 19, 21, 350, 600," +
                " 'P', 'PrinterShare', '', 0, 1, '999', '....', 'I', 'L0', " +
                " 'T', 'Themo', '', 0, 1, '999', '....', 'T', 'L', '999')");


        // Mirrors the version-6 upgrade step so a fresh database gets the same screen columns as
        // an upgraded one, filled with height 800 and width 480.
        db.execSQL("ALTER TABLE preferences ADD COLUMN scr_height INTEGER");
        db.execSQL("ALTER TABLE preferences ADD COLUMN scr_width  INTEGER");
        db.execSQL("UPDATE preferences set scr_height=800, scr_width=480");


        db.execSQL("CREATE TABLE permissions (edit_connection INTEGER, edit_price INTEGER, edit_discount INTEGER, edit_price_r INTEGER, order_only_boxes INTEGER, order_only_complete INTEGER, " +
                "show_markup INTEGER, markup_type INTEGER, edit_markup INTEGER, telephone INTEGER, email INTEGER, geo INTEGER, edit_def_discount INTEGER , www_cust INTEGER, www_prod INTEGER, gps INTEGER, gps_cust INTEGER, pdf INTEGER, " +
                "photo_prod INTEGER, photo_zoom INTEGER," +
                " ean_prod INTEGER, horiz INTEGER, vert INTEGER, adnews INTEGER, surveys INTEGER, promotions INTEGER, vanselling INTEGER, add_cust INTEGER)");

        // Positional insert: the 28 values follow the CREATE column order, so adding or reordering
        // a column there breaks this row; horiz gets 480 and vert 800, matching the screen width
        // and height set above.
        db.execSQL("INSERT INTO permissions VALUES(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 480, 800, 1, 1, 1, 0, 1)");

        db.execSQL("CREATE TABLE info_table (next_order_num INTEGER, customers_version INTEGER, products_version INTEGER, vindication_version INTEGER, last_update_date INTEGER, hello INTEGER, username TEXT, demo_counter INTEGER, last_timestamp INTEGER DEFAULT 0, " +
                "next_payment_num INTEGER, next_survey_num INTEGER, next_surveysfill_num INTEGER, next_surveycust_num INTEGER, next_customer_num INTEGER);");
        // Seeds the single counter row; next_order_num starts at 1 and next_customer_num at
        // 1000001, while last_timestamp, not listed, takes its default 0.
        db.execSQL("INSERT INTO info_table(next_order_num, customers_version, products_version, vindication_version, last_update_date, hello, username, demo_counter, next_payment_num,next_survey_num,next_surveysfill_num, next_surveycust_num, next_customer_num) " +
                "VALUES (1, 0, 0, 0, 0, 0, 'DEMO', 0, 0, 0, 0, 0,1000001)");

        db.execSQL("CREATE TABLE licence (name TEXT, surname TEXT, email TEXT, telephone TEXT, company TEXT, type TEXT, cert_version INTEGER DEFAULT 0)");
        // Seven positional values for the seven columns declared above; lic_no is added only
        // afterwards, so this insert stays valid.
        db.execSQL("INSERT INTO licence VALUES('', '', '', '', '', 'none', 0)");

        db.execSQL("CREATE TABLE logs (_id INTEGER PRIMARY KEY, timestamp INTEGER, content TEXT, type TEXT, sent INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE surveys(_id INTEGER PRIMARY KEY, id TEXT UNIQUE, name TEXT, survey_xml TEXT, type TEXT, survey_from TEXT, survey_to TEXT )");
        db.execSQL("CREATE TABLE surveys_cust (_id INTEGER PRIMARY KEY, id_ankiety INTEGER, id_customer INTEGER, type TEXT)");
        db.execSQL("CREATE TABLE surveys_fill (_id INTEGER PRIMARY KEY, sent INTEGER DEFAULT 0, timestamp TEXT DEFAULT (strftime('%Y%m%d_%H%M%S', 'now')), id_customer INTEGER,  survey_xml TEXT, id_ankiety INTEGER, type TEXT, cust_name TEXT, custname_esc TEXT, surv_name TEXT, survname_esc TEXT);");

        db.execSQL("CREATE TABLE adnews(_id INTEGER PRIMARY KEY, id TEXT UNIQUE, name TEXT, adnews_xml TEXT, type TEXT, adnews_from TEXT, adnews_to TEXT )");

        db.execSQL("CREATE TABLE invoice(naglowek1 TEXT, naglowek2 TEXT, naglowek3 TEXT, naglowek4 TEXT, naglowek5 TEXT, naglowek6 TEXT, vansel_zam INTEGER, blok_fk INTEGER,  " +
                "blok_pa INTEGER, blok_wz INTEGER, blok_dd INTEGER, blok_kp INTEGER, blok_kw INTEGER,  blok_rozl INTEGER, bez_limit INTEGER, pop_dok INTEGER, pop_dr_dok INTEGER, kas_dok INTEGER, kas_dr_dok INTEGER, sprz_minus INTEGER, " +
                "nr_fk INTEGER, nr_pa INTEGER, nr_dd INTEGER, nr_wz INTEGER, nr_za INTEGER, nr_kp INTEGER, nr_kw INTEGER)");
        // Only the six header lines are set; every other invoice column starts as NULL.
        db.execSQL("INSERT INTO invoice(naglowek1,naglowek2,naglowek3,naglowek4,naglowek5,naglowek6) VALUES ('=== WYDRUK TESTOWY ===','Firma Przykladowa sp z o.o.', '00-000 Miasto ul. Przykladowa 1', 'NIP: 123-45-67-890', 'BANK: konto konto konto', '=== WYDRUK TESTOWY ===')");

        //pliki
        db.execSQL("CREATE TABLE files(name TEXT, name_mini TEXT, type TEXT UNIQUE, sent INTEGER)");

        //vansellings
        db.execSQL("CREATE TABLE inv_headers (id INTEGER PRIMARY KEY, id_customer INTEGER, customer_id TEXT, customer_name TEXT, inv_date INTEGER, inv_type TEXT, inv_dpay INTEGER, payer_id TEXT, inv_id INTEGER, inv_no TEXT)");
        // Composite index with id_customer leading, so it serves lookups by customer alone or by
        // customer and date together.
        db.execSQL("CREATE INDEX inv_header_order_date ON inv_headers(id_customer, inv_date)");
        db.execSQL("CREATE TABLE inv_positions (_id INTEGER PRIMARY KEY, id_customer INTEGER, inv_date INTEGER, inv_no TEXT,inv_id INTEGER, id_product INTEGER, " +
            "product_id TEXT, quantity INTEGER, price INTEGER, discount INTEGER, price_real INTEGER, cost_real INTEGER, vat INTEGER, product_name TEXT)");
        db.execSQL("CREATE INDEX inv_positions_order_id ON inv_positions(inv_id);");
        // Lets positions be found per customer and returned already ordered by product_name.
        db.execSQL("CREATE INDEX inv_positions_order_cust ON inv_positions(id_customer, product_name);");

        // Mirrors the version-5 upgrade step; the UPDATE has no WHERE, so it sets lic_no on every
        // licence row, here the single seeded one.
        db.execSQL("ALTER TABLE licence ADD COLUMN lic_no TEXT");
        db.execSQL("UPDATE licence SET lic_no ='VENDDROID0000000' ");

    }

    /**
     * The steps are separate ifs keyed only on oldVersion, so they run cumulatively in ascending
     * order: from version 2 all four blocks run, from version 5 only the last. ALTER TABLE ADD
     * COLUMN fails when the column already exists, so each step must run only once on a given
     * database, which the version guards ensure.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        if (oldVersion < 3) { // Database 1 + 2
            // Existing rows would hold NULL in the new column, so the UPDATE marks every filled
            // survey from before this step as 'J'.
            db.execSQL("ALTER TABLE surveys_fill ADD COLUMN type TEXT");
            db.execSQL("UPDATE surveys_fill set type='J'");
        }
        if (oldVersion < 4) {
            // The four name columns are left NULL on rows written before this step.
            db.execSQL("ALTER TABLE surveys_fill ADD COLUMN cust_name TEXT");
            db.execSQL("ALTER TABLE surveys_fill ADD COLUMN custname_esc TEXT");
            db.execSQL("ALTER TABLE surveys_fill ADD COLUMN surv_name TEXT");
            db.execSQL("ALTER TABLE surveys_fill ADD COLUMN survname_esc TEXT");
        }
        if (oldVersion < 5) {
            // Same statements as at the end of onCreate, so upgraded and fresh databases hold the
            // same licence number.
            db.execSQL("ALTER TABLE licence ADD COLUMN lic_no TEXT");
            db.execSQL("UPDATE licence SET lic_no ='VENDDROID0000000' ");
        }
        if (oldVersion < 6) {
            // Same statements as in onCreate; every preferences row gets height 800 and width 480.
            db.execSQL("ALTER TABLE preferences ADD COLUMN scr_height INTEGER");
            db.execSQL("ALTER TABLE preferences ADD COLUMN scr_width  INTEGER");
            db.execSQL("UPDATE preferences set scr_height=800, scr_width=480");
        }

    }

}
