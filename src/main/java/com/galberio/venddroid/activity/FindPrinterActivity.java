/*
 * Bonded devices fill one list once, and the receiver fills the other during a scan. Both lists
 * share chooseDevice, which splits the "name\naddress" line that describe builds back into the two
 * settings. The receiver is registered in onCreate and unregistered in onDestroy, where any
 * running discovery is also cancelled. Each press of the scan button empties the found list and
 * starts discovery again.
 */
package com.galberio.venddroid.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galberio.venddroid.R;
import com.galberio.venddroid.activity.base.SellDroidBaseActivity;
import com.galberio.venddroid.core.managers.PreferencesManager;

/**
 * Lists the Bluetooth devices, the bonded ones at once and the others after a scan. A tap puts the
 * device's name and address into the printer settings, or into the fiscal printer settings when
 * EditPreferencesActivity.findPrinterFiskal is 2, and closes the screen.
 */
public class FindPrinterActivity extends SellDroidBaseActivity {

	private BluetoothAdapter btAdapter;
	private ArrayAdapter<String> newDevices;

	/** Adds each device found by the scan that is not bonded yet; says so when none was found. */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Bonded devices are skipped here because onCreate has already put them in the
				// paired list.
				if (device.getBondState() != BluetoothDevice.BOND_BONDED)
					newDevices.add(describe(device));
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
				// Sets back the title that the scan button changed to "scanning" when discovery
				// began.
				setTitle(R.string.select_device);
				// The placeholder goes in only after a scan with no results; it has no line break,
				// so chooseDevice ignores a tap on it.
				if (newDevices.getCount() == 0)
					newDevices.add(getString(R.string.none_found));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findprinter);
		setTitle(R.string.select_device);
		btAdapter = BluetoothAdapter.getDefaultAdapter();

		ArrayAdapter<String> pairedDevices = new ArrayAdapter<String>(this, R.layout.device_name);
		newDevices = new ArrayAdapter<String>(this, R.layout.device_name);
		ListView pairedList = (ListView) findViewById(R.id.paired_devices);
		pairedList.setAdapter(pairedDevices);
		pairedList.setOnItemClickListener(chooseDevice);
		ListView newList = (ListView) findViewById(R.id.new_devices);
		newList.setAdapter(newDevices);
		newList.setOnItemClickListener(chooseDevice);

		for (BluetoothDevice device : btAdapter.getBondedDevices())
			pairedDevices.add(describe(device));
		if (pairedDevices.getCount() == 0)
			pairedDevices.add(getString(R.string.none_paired));

		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		registerReceiver(receiver, filter);

		Button buttonScan = (Button) findViewById(R.id.button_scan);
		buttonScan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setTitle(R.string.scanning);
				newDevices.clear();
				// A discovery already running is cancelled first, so every press starts a fresh
				// scan into the emptied list.
				if (btAdapter.isDiscovering())
					btAdapter.cancelDiscovery();
				btAdapter.startDiscovery();
			}
		});
	}

	/** A list line: the name (or "unknown"), a new line, the address. */
	private String describe(BluetoothDevice device) {
		String name = device.getName();
		// chooseDevice splits this line at the first line break: "Printer\n00:11:22:33:44:55"
		// gives name "Printer" and address "00:11:22:33:44:55".
		return (name == null ? getString(R.string.unknown) : name) + "\n" + device.getAddress();
	}

	private final AdapterView.OnItemClickListener chooseDevice = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String line = ((TextView) view).getText().toString();
			int nl = line.indexOf('\n');
			// the "none paired" / "none found" lines name no device
			if (nl < 0)
				return;
			// A running scan is stopped before the choice is saved and the screen closes.
			btAdapter.cancelDiscovery();
			String name = line.substring(0, nl);
			String address = line.substring(nl + 1);
			// Only the value 2 selects the fiscal printer settings; any other value writes the
			// ordinary printer name and address.
			if (EditPreferencesActivity.findPrinterFiskal == 2) {
				PreferencesManager.INSTANCE.setFiskalName(name, FindPrinterActivity.this);
				PreferencesManager.INSTANCE.setFiskalAddress(address, FindPrinterActivity.this);
			} else {
				PreferencesManager.INSTANCE.setPrintName(name, FindPrinterActivity.this);
				PreferencesManager.INSTANCE.setPrintAddress(address, FindPrinterActivity.this);
			}
			finish();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Discovery is cancelled so no scan keeps running once the screen is gone; unregistering
		// matches the registerReceiver call in onCreate.
		btAdapter.cancelDiscovery();
		unregisterReceiver(receiver);
	}
}
