/*
 * Helpers for subclasses that return null, instead of the platform's default of 0, for SQL NULL
 * cursor columns or absent Bundle keys, so that missing and zero stay distinguishable.
 */
package com.galberio.venddroid.model;

import android.database.Cursor;
import android.os.Bundle;

public abstract class ModelBase {
	
	protected Double getDoubleFromCursor(Cursor c, int pos){
		if(c.isNull(pos))
			return null;
		else
			return new Double(c.getDouble(pos));
	}
	
	protected Integer getIntegerFromCursor(Cursor c, int pos){
		if(c.isNull(pos))
			return null;
		else
			return new Integer(c.getInt(pos));	
	}
	
	/**
	 * containsKey is checked first because getInt on an absent key returns 0, which would hide the
	 * absence.
	 */
	protected Integer intFromBundle(Bundle b, String key){
		if(b.containsKey(key))
			return b.getInt(key);
		else
			return null;
	}
	
	protected Double doubleFromBundle(Bundle b, String key){
		if(b.containsKey(key))
			return b.getDouble(key);
		else
			return null;
	}
}
