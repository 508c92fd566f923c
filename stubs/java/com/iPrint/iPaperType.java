/*
 * Stand-in for the outside com.iPrint Bluetooth printing library (not its code): only the paper
 * type constant the app uses.
 */
package com.iPrint;

public enum iPaperType {
	CUSTOM
}
