/*
 * Checks the launcher's main menu in two app states: with nothing registered, and after the info
 * row is marked as greeted. Each test binds the update service through AppHarness before starting
 * the launcher. It then reads the menu's labels and button states and clicks the sync button. The
 * intent that click queues shows which screen comes next: registration while the app is inactive,
 * the update screen once it is active.
 */
package com.galberio.venddroid.start;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.galberio.venddroid.AppHarness;
import com.galberio.venddroid.R;
import com.galberio.venddroid.activity.MainActivity;
import com.galberio.venddroid.activity.SayHelloActivity;
import com.galberio.venddroid.activity.UpdateActivity;
import com.galberio.venddroid.contentprovider.SellDroidContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	/**
	 * The menu buttons whose enabled state follows activation; the sync button is checked on its
	 * own because it stays usable before activation.
	 */
	private static final int[] LOCKED = { R.id.buttonOrder, R.id.buttonDebt, R.id.buttonDict, R.id.buttonReport,
			R.id.buttonSettings };

	@Test
	public void freshInstallShowsInactiveMenuAndSyncOpensRegistration() throws Exception {
		AppHarness.bindUpdateService();
		Activity a = AppHarness.startLauncher().get();
		assertTrue(a instanceof MainActivity);
		// With no sync yet done, the time label shows placeholder text and the user label shows
		// the demo name.
		assertEquals("???", ((TextView) a.findViewById(R.id.mainMenuSynchTimeView)).getText().toString());
		assertEquals("DEMO", ((TextView) a.findViewById(R.id.mainMenuUsernameView)).getText().toString());
		for (int id : LOCKED)
			assertFalse(a.findViewById(id).isEnabled());
		Button synch = a.findViewById(R.id.buttonSynch);
		assertTrue(synch.isEnabled());
		synch.performClick();
		// Robolectric records the started intent without launching the screen, so only its target
		// class can be compared.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(SayHelloActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void activeAppEnablesMenuAndSyncOpensUpdate() throws Exception {
		ContentValues cv = new ContentValues();
		cv.put("hello", 1);
		cv.put("username", "Jan Kowalski");
		// Writing hello=1 into the info row through the content provider marks the app as active;
		// it is done before the launcher starts so the menu is built in that state.
		RuntimeEnvironment.getApplication().getContentResolver().update(SellDroidContentProvider.INFO.CONTENT_URI, cv, null, null);
		AppHarness.bindUpdateService();
		Activity a = AppHarness.startLauncher().get();
		// The user label now shows the username written to the info row instead of the demo name.
		assertEquals("Jan Kowalski", ((TextView) a.findViewById(R.id.mainMenuUsernameView)).getText().toString());
		for (int id : LOCKED)
			assertTrue(a.findViewById(id).isEnabled());
		a.findViewById(R.id.buttonSynch).performClick();
		assertEquals(UpdateActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
