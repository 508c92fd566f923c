package com.galberio.venddroid.sync;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.galberio.venddroid.AppHarness;
import com.galberio.venddroid.contentprovider.SellDroidContentProvider;
import com.galberio.venddroid.service.SellDroidUpdateService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import stubs.licence.LicenceServer;
import stubs.server.CompanyServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The stand-in servers on this machine and the steps a user takes to run a sync mode. */
final class SyncRig {

	static final String LIC_NO = "VD2-TESTDEVICE01";

	final File dataFile;
	final CompanyServer server;
	final LicenceServer licence;
	SellDroidUpdateService service;
	private int startId;

	SyncRig() throws Exception {
		dataFile = File.createTempFile("sync-data", ".json");
		dataFile.deleteOnExit();
		Files.copy(Paths.get("stubs/server/sample-data.json"), dataFile.toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		server = new CompanyServer(dataFile);
		server.start(0);
		// the app's licence server setting (res/values/sync.xml) is 127.0.0.1:7098
		licence = new LicenceServer();
		licence.start(Integer.parseInt(RuntimeEnvironment.getApplication().getString(com.galberio.venddroid.R.string.licence_server_port)));
		pointDataServerAt(server.getPort());
		service = AppHarness.bindUpdateService();
	}

	void stop() {
		server.stop();
		licence.stop();
	}

	/** The settings screen's server address and port. */
	static void pointDataServerAt(int port) {
		ContentValues cv = new ContentValues();
		cv.put(SellDroidContentProvider.PREFERENCES_T.SERVERADDRESS, "127.0.0.1");
		cv.put(SellDroidContentProvider.PREFERENCES_T.PORT, String.valueOf(port));
		RuntimeEnvironment.getApplication().getContentResolver().update(SellDroidContentProvider.PREFERENCES_T.CONTENT_URI, cv, null, null);
	}

	/** TEST ONLY: the state LicenceManager.updateLicence leaves after the licence server granted a licence. */
	static void grantedLicence() {
		ContentValues cv = new ContentValues();
		cv.put("type", "full");
		cv.put("lic_no", LIC_NO);
		cv.put("company", "Firma Testowa");
		RuntimeEnvironment.getApplication().getContentResolver().update(SellDroidContentProvider.LICENCE_T.CONTENT_URI, cv, null, null);
		ContentValues info = new ContentValues();
		info.put("hello", 1);
		RuntimeEnvironment.getApplication().getContentResolver().update(SellDroidContentProvider.INFO.CONTENT_URI, info, null, null);
	}

	/** Clicks a button of the screen, confirms the dialog it may open, and runs the job the click starts. */
	void click(Activity a, int buttonId, boolean confirm) throws Exception {
		click(a, buttonId, confirm ? AlertDialog.BUTTON_POSITIVE : 0);
	}

	/** As above, answering the dialog with the given button (0: no dialog). */
	void click(Activity a, int buttonId, int dialogButton) throws Exception {
		View b = a.findViewById(buttonId);
		b.performClick();
		idle();
		if (dialogButton != 0) {
			AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			assertNotNull("no confirm dialog", d);
			d.getButton(dialogButton).performClick();
			idle();
		}
		// the binds of the screens are recorded too: the job is the start that carries a mode
		Intent started;
		do {
			started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			assertNotNull("no service started", started);
		} while (!started.hasExtra("com.galberio.venddroid.mode"));
		run(started, b);
	}

	/** Runs a service start as the system would and waits until the service unblocks the screen. */
	void run(Intent started, View blocked) throws Exception {
		service.onStartCommand(started, 0, ++startId);
		idle();
		long end = System.currentTimeMillis() + 60000;
		while (!blocked.isEnabled()) {
			if (System.currentTimeMillis() > end)
				fail("sync did not end");
			Thread.sleep(20);
			idle();
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static int count(String table, String where) {
		Cursor c = db().query(table, null, where, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	static String value(String table, String column, String where) {
		Cursor c = db().query(table, new String[] { column }, where, null, null, null, null);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	static void delete(String table) {
		db().delete(table, null, null);
	}

	static android.database.sqlite.SQLiteDatabase db() {
		return new com.galberio.venddroid.contentprovider.sqlhelper.SellDroidSQLiteOpenHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
	}
}
