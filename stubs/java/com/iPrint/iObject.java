/*
 * Stand-in for the outside com.iPrint Bluetooth printing library (not its code): one piece of
 * text of a print job. iPrint.Add copies the text, so the app may re-use the object.
 */
package com.iPrint;

public class iObject {
	String text = "";

	public void Text(String value) {
		text = value;
	}
}
