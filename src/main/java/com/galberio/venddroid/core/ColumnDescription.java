package com.galberio.venddroid.core;

import java.util.Map;
import java.util.Set;

/**
 * 
 * This interface is used in query classes.
 *
 * it's named ColumnDescription, because it describes column. It contains all columns of some table. For each column
 * it defines default SortingStrategy, to make sure what sorting order will be used if user does not change it. It has also
 * optimised Set<C>, it defines default projection for queries to this table. To achieve high performance, it can also return
 * Map<C,T> with relatively little size of internal representation array.
 * 
 * 
 * @param <C> this parameter, is an implementation of this interface.
 */
public interface ColumnDescription<C> {
	
	/**
	 * @return column name as a String.
	 */
	String getName();
	
	/**
	 * 
	 * Instance of C implementation for some column name.
	 * 
	 * Used to get design correctness in case of creating map of this columns.
	 * 
	 * @param colName name of column
	 * @return instance of C (like cast)
	 */
	C getForName(String colName);
	
	
	/**
	 * 
	 * Get default sorting strategy
	 * 
	 * @return default sorting strategy
	 */
	SortingStrategy<C> getDefaultSortingStrategy();
	
	/**
	 * Implemented by enum constants, so this is the enum's own name(); QueryManager stores
	 * toString() and reads it back through getForName.
	 */
	String name(); // Enum
	
	/**
	 * internally it's based on array... it's just to optimise memory footprint.
	 * if Map<T, String> is used as often as here it's worth to use internal array.
	 * 
	 * @return map keyed by columns
	 */
	<K> Map<C, K> getOptimisedMap(); 
	

	/**
	 * 
	 * This sets are used in projections, so to avoid creation of lots of strings (which is "heavy" in java).
	 * in case of set, we should use enum.
	 * 
	 * @return set of columns
	 */
	Set<C> getOptimisedSet();
	
}
