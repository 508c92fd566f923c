/*
 * Robolectric tests drive the preferences screen and the printer finder with simulated clicks and
 * activity lifecycle calls, then check what PreferencesManager and the stored settings hold. The
 * first test grants the van-selling permission and the Bluetooth permissions and bonds a fake
 * printer. It then walks main menu, preferences, finder, colour picker and save, and reopens
 * preferences to see every choice read back. Each child screen comes from DictFlow.next, and the
 * parent's controller is paused and stopped before it and restarted and resumed after. The second
 * test opens the finder on its own with the fiscal flag set, and fills the fiscal printer from a
 * discovery broadcast.
 */
package com.galberio.venddroid.dict;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.galberio.venddroid.R;
import com.galberio.venddroid.activity.EditPreferencesActivity;
import com.galberio.venddroid.activity.FindPrinterActivity;
import com.galberio.venddroid.contentprovider.SellDroidContentProvider;
import com.galberio.venddroid.core.managers.PreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void savedSettingsComeBackAfterRestart() throws Exception {
		// Sets vanselling to 1 in the permissions table through the content provider before the
		// app is started.
		ContentValues perm = new ContentValues();
		perm.put("vanselling", 1);
		RuntimeEnvironment.getApplication().getContentResolver().update(SellDroidContentProvider.PERMISSIONS_T.CONTENT_URI, perm, null, null);
		// Robolectric's shadow application grants the runtime Bluetooth permissions directly, so
		// the finder can read bonded devices and start discovery.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		// A fake bonded device with a fixed name and address; the finder lists it as the name, a
		// newline and the address.
		BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(printer).setName("DRUKARKA1");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer));

		Activity main = DictFlow.startActiveApp();
		main.findViewById(R.id.buttonSettings).performClick();
		ActivityController<EditPreferencesActivity> c = DictFlow.next(main);
		EditPreferencesActivity prefs = c.get();
		// Save must already be enabled when the screen opens, before any field is changed.
		assertTrue(prefs.findViewById(R.id.buttonSave).isEnabled());
		((EditText) prefs.findViewById(R.id.editTextAddress)).setText("127.0.0.1");

		// The print type is written as soon as the radio button is clicked, before Save: "B" reads
		// back at once.
		prefs.findViewById(R.id.radioButton2).performClick();
		assertEquals("B", PreferencesManager.INSTANCE.getPrintType(prefs));
		assertTrue(((RadioButton) prefs.findViewById(R.id.radioButton2)).isChecked());
		assertFalse(((RadioButton) prefs.findViewById(R.id.radioButton1)).isChecked());
		// Two clicks in a row: the second choice wins, so the fiscal type ends as "B" with only
		// radioButton22 checked.
		prefs.findViewById(R.id.radioButton21).performClick();
		prefs.findViewById(R.id.radioButton22).performClick();
		assertEquals("B", PreferencesManager.INSTANCE.getFiskalType(prefs));
		assertTrue(((RadioButton) prefs.findViewById(R.id.radioButton22)).isChecked());

		// the finder: the bonded printer is listed and chosen
		prefs.findViewById(R.id.findPrint).performClick();
		// Preferences is paused and stopped before the finder is built, as when another activity
		// covers it.
		c.pause().stop();
		ActivityController<FindPrinterActivity> f = DictFlow.next(prefs);
		ListView paired = f.get().findViewById(R.id.paired_devices);
		assertEquals("DRUKARKA1\n00:11:22:33:44:55", paired.getAdapter().getItem(0));
		// Tapping the paired row finishes the finder; the name and address it chose are checked
		// only after the reopen at the end.
		paired.performItemClick(paired.getAdapter().getView(0, null, paired), 0, 0);
		assertTrue(f.get().isFinishing());
		f.pause().stop().destroy();
		// Preferences comes back through restart and resume, and idle runs the main-looper work
		// that this return posts.
		c.restart().resume();
		DictFlow.idle();

		// the colour
		prefs.findViewById(R.id.textViewBorderColor).performClick();
		c.pause().stop();
		Activity color = DictFlow.next(prefs).get();
		color.findViewById(R.id.color3).performClick();
		assertTrue(color.isFinishing());
		c.restart().resume();
		DictFlow.idle();

		// Save finishes the screen, and destroying its controller makes the reopen below build a
		// fresh activity that reads only stored values.
		prefs.findViewById(R.id.buttonSave).performClick();
		assertTrue(prefs.isFinishing());
		c.pause().stop().destroy();

		// a restart reads everything back from the database
		main.findViewById(R.id.buttonSettings).performClick();
		Activity again = DictFlow.next(main).get();
		assertEquals("127.0.0.1", ((EditText) again.findViewById(R.id.editTextAddress)).getText().toString());
		assertTrue(((RadioButton) again.findViewById(R.id.radioButton2)).isChecked());
		assertEquals("DRUKARKA1", ((EditText) again.findViewById(R.id.editPrintName)).getText().toString());
		assertEquals("00:11:22:33:44:55", ((EditText) again.findViewById(R.id.editPrintAddress)).getText().toString());
		// The border preview is a ColorDrawable whose ARGB value must equal what the colour choice
		// stored.
		assertEquals(0xff0000ff, ((ColorDrawable) again.findViewById(R.id.border1).getBackground()).getColor());
	}

	@Test
	public void finderFillsFiscalPrinterWithDiscoveredDevice() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		// A static flag on EditPreferencesActivity, set before the finder opens; with 2 the chosen
		// device ends up as the fiscal printer, as the last two asserts check.
		EditPreferencesActivity.findPrinterFiskal = 2;
		ActivityController<FindPrinterActivity> f = DictFlow.open(new android.content.Intent(RuntimeEnvironment.getApplication(), FindPrinterActivity.class));
		ListView paired = f.get().findViewById(R.id.paired_devices);
		// With nothing bonded, the paired list holds one item, the none_paired string.
		assertEquals(f.get().getString(R.string.none_paired), paired.getAdapter().getItem(0));

		f.get().findViewById(R.id.button_scan).performClick();
		assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
		BluetoothDevice fiscal = ShadowBluetoothDevice.newInstance("AA:BB:CC:DD:EE:FF");
		shadowOf(fiscal).setName("FISKAL");
		// An ACTION_FOUND broadcast carrying the device stands for a discovery hit; idle delivers
		// it so new_devices gets its first row.
		f.get().sendBroadcast(new android.content.Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, fiscal));
		DictFlow.idle();
		ListView found = f.get().findViewById(R.id.new_devices);
		found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
		assertEquals("FISKAL", PreferencesManager.INSTANCE.getFiskalName(f.get()));
		assertEquals("AA:BB:CC:DD:EE:FF", PreferencesManager.INSTANCE.getFiskalAddress(f.get()));
	}
}
