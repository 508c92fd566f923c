package com.galberio.venddroid.dict;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.galberio.venddroid.AppHarness;
import com.galberio.venddroid.contentprovider.SellDroidContentProvider;
import com.galberio.venddroid.contentprovider.sqlhelper.SellDroidSQLiteOpenHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Test steps shared by the dictionary/settings tests: seeding rows and following started screens. */
final class DictFlow {

	private DictFlow() {
	}

	/** Marks the app registered (as SayHello leaves it), binds the service and starts the launcher. */
	static Activity startActiveApp() throws Exception {
		ContentValues cv = new ContentValues();
		cv.put("hello", 1);
		RuntimeEnvironment.getApplication().getContentResolver().update(SellDroidContentProvider.INFO.CONTENT_URI, cv, null, null);
		AppHarness.bindUpdateService();
		return AppHarness.startLauncher().get();
	}

	/** Inserts a row straight into a table (for tables the provider does not insert into). */
	static void row(String table, Object... kv) {
		ContentValues cv = new ContentValues();
		for (int i = 0; i < kv.length; i += 2)
			cv.put((String) kv[i], String.valueOf(kv[i + 1]));
		new SellDroidSQLiteOpenHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().insertOrThrow(table, null, cv);
	}

	static int count(Uri uri, String where) {
		android.database.Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, where, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	/** The intent the activity started last, as the system would receive it. */
	static Intent started(Activity from) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", i);
		return i;
	}

	/** Starts the activity the intent names, as the system would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> ActivityController<T> open(Intent intent) throws Exception {
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		idle();
		return c;
	}

	/** Follows the activity's last started intent. */
	static <T extends Activity> ActivityController<T> next(Activity from) throws Exception {
		return open(started(from));
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
