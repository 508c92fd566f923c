package com.galberio.venddroid.core;

/**
 * 
 * Strategy of sorting rows in query. <br>
 * It defines: <br>
 * 1. columns to sort (e.g. name, date, if they are ASC, DESC) <br>
 * 2. way of presenting stuff for settings (for instance preference summary can get it via toString) <br>
 * 
 * 
 * @param <C> model's implementation
 */
public interface SortingStrategy<C> {
	/**
	 * returns enum element of model, can be used to getting id's. <br> 
	 * @return some element of model (typesafe cast ;))
	 */
	C getSomeColumn();
	/**
	 * user friendly toString <br>
	 * I can use preference summary for that.<br>
	 * @return basically this method should return something like - mon down, second wed up <br>
	 */
	String toString();
	
	/**
	 * convert your strategy to string representation, so it can be stored in android entities.<br>
	 * <br>
	 * furthermore - convert it to SQL ORDER BY style.<br>
	 * @return dropped ORDER BY and converted to string from your strategy
	 */
	String getStringRepresentation();
	
	/**
	 * get strategy factory by serialization id.<br>
	 * @param severalBits int representation of your strategy.
	 * @return your strategy
	 */
	SortingStrategy<C> fromInt(int severalBits);
	
	/**
	 * converts to several bits . <br>
	 * @return several bits containing strategy. <br>
	 */
	int toInt();
	
	/**
	 * 
	 * get strategy from stringRepresentation
	 * 
	 * @param stringRepresentation also SQL-style stringRepresentation
	 * @return Strategy of this implementation
	 */
	SortingStrategy<C> fromString(String stringRepresentation);
	
	
}
