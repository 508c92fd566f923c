/*
 * Stand-in for the outside com.iPrint Bluetooth printing library (not its code). Instead of a
 * printer it appends every printed job to a file per printer address:
 * <dir>/<address>.txt, where <dir> is the system property "iprint.dir" or else
 * <external storage>/venddroid/printer. Each Add is one line; the chars of the text (already in
 * the printer's code page, one char per byte) are written as bytes.
 */
package com.iPrint;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class iPrint {
	private btConnection connection;
	private final StringBuilder job = new StringBuilder();

	public iPrint(String licenceKey, Context context) {
	}

	public void Connection(btConnection con) {
		connection = con;
	}

	public void Settings(iSettings settings) {
	}

	public void Clear() {
		job.setLength(0);
	}

	public void Start() {
	}

	public void Add(iObject object) {
		job.append(object.text).append('\n');
	}

	public void End() {
	}

	public void Print() {
		if (connection == null || !connection.isConnected())
			return;
		String dir = System.getProperty("iprint.dir");
		File folder = dir != null ? new File(dir)
				: new File(Environment.getExternalStorageDirectory(), "venddroid/printer");
		folder.mkdirs();
		File out = new File(folder, connection.getAddress() + ".txt");
		try {
			FileOutputStream fos = new FileOutputStream(out, true);
			fos.write(job.toString().getBytes("ISO-8859-1"));
			fos.close();
		} catch (IOException e) {
			Log.w("iPrint", "cannot write " + out, e);
		}
	}
}
