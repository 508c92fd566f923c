/*
 * Stand-in for the outside com.iPrint Bluetooth printing library (not its code): the print
 * settings the app sets; they are only kept.
 */
package com.iPrint;

public class iSettings {
	private iPaperType paperType;
	private iPrinters printerType;

	public void SetPaperType(iPaperType type) {
		paperType = type;
	}

	public void PrinterType(iPrinters type) {
		printerType = type;
	}
}
