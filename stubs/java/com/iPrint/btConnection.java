/*
 * Stand-in for the outside com.iPrint Bluetooth printing library (not its code): a connection to
 * the printer at a Bluetooth address. Connect succeeds when the device's Bluetooth adapter is
 * on and an address is set; otherwise ErrorMessage tells why.
 */
package com.iPrint;

import android.bluetooth.BluetoothAdapter;

public class btConnection {
	private String address = "";
	private boolean connected;
	private String error = "";

	public void Address(String value) {
		address = value;
	}

	String getAddress() {
		return address;
	}

	public boolean isConnected() {
		return connected;
	}

	public void Connect() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null || !adapter.isEnabled()) {
			error = "Bluetooth is off";
		} else if (address == null || address.length() == 0) {
			error = "No printer address";
		} else {
			connected = true;
			error = "";
		}
	}

	public String ErrorMessage() {
		return error;
	}

	public void Disconnect() {
		connected = false;
	}
}
