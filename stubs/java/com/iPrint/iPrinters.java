/*
 * Stand-in for the outside com.iPrint Bluetooth printing library (not its code): only the printer
 * type constant the app uses.
 */
package com.iPrint;

public enum iPrinters {
	GENERIC_TEXT
}
