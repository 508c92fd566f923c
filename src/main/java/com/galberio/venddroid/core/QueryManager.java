package com.galberio.venddroid.core;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.galberio.venddroid.core.component.Component;
import com.galberio.venddroid.core.managers.PreferencesManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Manager of queries to ContentProvider, his role is to handle all details
 *  of ordering, filtering and listing.
 * 
 * This class has the right to change displayed elements. It will internally operate on Cursor objects.
 * 
 * It isn't a singleton - there is an instance for each query.
 * 
 * @param <C> type of enumeration that specifies for table which columns can be sorted
 */
public class QueryManager<C extends ColumnDescription<C>> extends Component {

	
	/**
	 * general usecase for separating out some interface. It's used here as controller rather than some contract for external classes.
	 * just provides callback for changed query - so to notify components contained in QueryManager to invoke swapCursor.
	 */
	public interface OnChangeQueryListener { // применимо только для QueryManager
		/**
		 * user want to update cursor. So lets do it
		 * 
		 * @param newCursor new cursor (to replace old)
		 */
		void onChangeQuery(Cursor newCursor);
	}
	
	/**
	 * Restricts query based on ids, is taken into concern. 
	 */
	public interface IdsRestrictor { // применимо только для QueryManager
		/**
		 * Its result is appended raw to the selection and joined with AND.
		 */
		String getString();
	}
	
	private IdsRestrictor mRestrictor;
	
	private OnChangeQueryListener listener;
	
	private Map<C, String> whereMap;
	private Map<C, String> likeMap;
	/**
	 * Extra raw SQL fragments keyed by an int slot, so setting one slot again replaces its
	 * fragment.
	 */
	private Map<Integer, String> otherMap = new HashMap<Integer, String>();
	private SortingStrategy<C> sstrategy;
	private Cursor myCursor;
	private Context context;
	private Set<C> columns;
	private Uri queryUri;
	
	/**
	 * Creates Query Manager for db queries <br>
	 * @param qUri Uri of resource you want to query, can't be null
	 * @param sstrategy strategy for sorting, can't be null
	 * @param context context for resolver, can't be null
	 */
	public QueryManager(Uri qUri,SortingStrategy<C> sstrategy, Context context){
		if(sstrategy==null || qUri==null || context==null){
			throw new IllegalArgumentException();
		}
		queryUri = qUri;
		this.context = context;
		this.sstrategy = sstrategy;
	}
	
	/**
	 * Returns current sorting strategy <br> 
	 * @return current sorting strategy
	 */
	public SortingStrategy<C> getSortingStrategy(){
	   return sstrategy;
	}
	
	/**
	 * Sets new sorting strategy <br>
	 * be aware, it will not update sorting automatically - you should update query manually <br>
	 * @param newSorting new sorting strategy, can't be null
	 */
	public void setSortingStrategy(SortingStrategy<C> newSorting){
		 if(newSorting==null){
			 throw new IllegalArgumentException();
		 }
		sstrategy = newSorting;
	}
	
	/**
	 * Updates query. <br>
	 * <br>
	 * 1. Clears old resources - closes old cursor <br>
	 * 1.1 So this may cause problem to closing handlers <br>
	 * 2. creates new resources - cursor for this query <br>
	 * 3. notify listener
	 */
	public void update(){
		// The old cursor is closed before the query runs, so holders of it must switch to the new
		// one via the listener.
		clearResources();
		queryResources();
		notifyListener();
	}
	
	/**
	 * Callback update method. <br>
	 * Warning - it won't work if you don't use QueryManager.update and set some listener. <br>
	 * It sets pos to 0, so it notifies listener for Cursor in start position. <br>
	 */
	private void notifyListener(){
		 if(listener!=null && myCursor!=null){
			// The cursor is rewound so that listeners always receive it at its first row.
			myCursor.moveToFirst();
			listener.onChangeQuery(myCursor);
		 }
	}

	/**
	 * Sets how to handle change events on db <br>
	 * see OnChangeQueryListener <br>
	 * @param newListener listener which will be notified about changes
	 */
	public void setListener(OnChangeQueryListener newListener){
		 listener = newListener;
	}
	
	/**
	 * performs clean up - clears listeners and closes cursors <br>
	 */
	public void close(){
		 listener = null;
		 clearResources();
	}
	
	
	/**
	 * Suspends Manager <br>
	 * It means unregister observers etc. <br>
	 * After call of this method, changes during pause will be not notified automatically. <br>
	 * preffered call in onPause() method of activity <br>
	 */
	public void suspend(){
		// deactivate and requery are deprecated Cursor calls; wake only has work to do after an
		// update has made a cursor.
		if(myCursor!=null){
			myCursor.deactivate();
		}
	}
	
	
	/**
	 * wakes manager - after calling suspend <br>
	 * It means - just re-register observers. Updates are handled only by called by request (automatically). <br>
	 * preffered call in onResume method of activity <br>
	 */
	public void wake(){
		if(myCursor!=null){
			myCursor.requery();
		}
	}
	
	/**
	 * Clears resources attached to actual query. <br>
	 * Basically should drop existing cursor. <br>
	 */
	private void clearResources(){
		if(myCursor!=null){
			myCursor.close();
			myCursor = null;
		}
	}
	
	/**
	 * Creates resources attached to actual query. <br>
	 * Basically creates cursor, by constructing filtering with actual QueryValues. <br>
	 */
	private void queryResources(){
		
		StringBuilder selection = new StringBuilder();
		String[] selectionArgs = null;
		String[] projection = null;
		
		// The "=?" placeholders fill selectionArgs in the same order the map iterates.
		if(whereMap!=null && !whereMap.isEmpty()){
			selectionArgs = new String[whereMap.size()];
			int i=0;
			for(C key : whereMap.keySet()){
				if(i>0){
					 selection.append(" AND ");
				}
				selection.append(key.getName());
				selection.append("=?");
				selectionArgs[i++] = whereMap.get(key); 
			}
		}
		
		if(likeMap!=null && !likeMap.isEmpty()){
			// LIKE terms need an AND only if equality terms were already written.
			boolean and = selectionArgs!=null;
			for(C key : likeMap.keySet()){
				if(and){
					selection.append(" AND ");
				}else{
				   and = true;
				}
				selection.append(key.getName());
				// This preference decides whether the match is "contains" or "starts with"; a
				// trailing % is always added.
				if(!PreferencesManager.INSTANCE.getLikeProc(context)){
				    selection.append(" like '");
				}else{
					selection.append(" like '%");
				}
				// Quotes are doubled because the value is inlined into the SQL and not bound as an
				// argument.
				String val = likeMap.get(key).replace("'", "''");
				Log.e("dev debug", val);
				selection.append(val);
				selection.append("%'");
				
			}
		}
		
		if(!otherMap.isEmpty()){
			// Selection may still be empty here, so the length decides whether an AND is needed.
			boolean and = selection.length()>0;
			for(int key : otherMap.keySet()){
					if(and){
						selection.append(" AND ");
					}else{
						and = true;
					}
					selection.append(otherMap.get(key));
			}
		}
		
		if(mRestrictor != null){
			if(selection.length()>0){
				selection.append(" AND ");
			}
			selection.append(mRestrictor.getString());
		}
		
		// A null projection asks the provider for all columns.
		if(columns!=null){
			projection = new String[columns.size()];
			int i = 0;
			for(C col : columns){
				projection[i++] = col.getName();
			}
		}
		
		// An empty selection string is passed through when no filters exist.
		myCursor = context.getContentResolver().query(queryUri, projection, selection.toString(), selectionArgs, sstrategy.getStringRepresentation());
		
	}
	
	/**
	 * adds column to list of returned columns within a query. <br>
	 * 
	 * @param col column to be added to query
	 */
	public QueryManager<C> addToProjection(C col){
		if(col==null)throw new IllegalArgumentException();
		if(columns==null){
			// The first column seeds the set through its own optimised factory, which gives the
			// set its type.
			columns = col.getOptimisedSet();
		}
		columns.add(col);
		return this;
	}
	
	/**
	 * removes column from list of returned columns within a query. <br>
	 * removal of column which is not in projection will not raise error <br>
	 * @param col column to be removed
	 */
	public QueryManager<C> removeFromProjection(C col){
		if(columns!=null){
			columns.remove(col);
		}
		return this;
	}
	
	/**
	 * sets eq value on column filter in query. <br>
	 * @param col column to set value for
	 * @param s string representation for value. Can't be null
	 */
	public QueryManager<C> setWhereValue(C col, String s){
		if(col==null || s==null)throw new IllegalArgumentException();
		if(whereMap == null){
			// The map comes from the column itself, so keys share one enum family.
			whereMap = col.getOptimisedMap();
		}
		
		whereMap.put(col, s);
		return this;
	}
	
	/**
	 * sets like value on column filter in query. <br>
	 * @param col column to set value for
	 * @param s string representation for value. Null or empty removes the filter
	 */
	public QueryManager<C> setLikeValue(C col, String s){
		if(col==null)throw new NullPointerException();
		
		if(likeMap == null){
			likeMap = col.getOptimisedMap();
		}
		
		// Empty or null removes the filter, so no column ever gets a bare LIKE '%' term.
		if(s==null || "".equals(s)){
			likeMap.remove(col);
		}else{
		    likeMap.put(col, s);
		}
	
		
		return this;
	}
	
	/**
	 * Empty or null s clears slot i, just as setLikeValue clears a column.
	 */
	public QueryManager<C> setOther(int i, String s){
		if(s==null || s.equals("")){
			otherMap.remove(i);
		}else{
			otherMap.put(i, s); 
		}
		return this;
	}
	
	public QueryManager<C> clearLikeValue(C col){
		if(likeMap!=null){
			likeMap.remove(col);
		}
		return this;
	}
	
	public QueryManager<C> clearWhereValue(C col){
		if(whereMap!=null){
			whereMap.remove(col);
		}
		return this;
	}
	
	public QueryManager<C> clearOther(int i){
		otherMap.remove(i); 
		return this;
	}
	
	/**
	 * Restores QueryManager state. <br>
	 * Do not overwrite anything if in is null - so won't break state. <br>
	 * @param in bundle to read state from, can be null
	 */
	@Override
	public void restoreState(Bundle in) {
		if(in != null){
			// fromInt is called on the current strategy; the key must hold an int that the same
			// type wrote. A missing key reads as 0.
			sstrategy = sstrategy.fromInt(in.getInt("com.galberio.venddroid.sortingStrategy"));
			String[] values =
			in.getStringArray("com.galberio.venddroid.values");
			String[] keys =
			in.getStringArray("com.galberio.venddroid.keys");
			if(keys!=null && values!=null){
				// Any column of the model serves only as a factory for the map and for getForName
				// lookups.
				C someColumn = sstrategy.getSomeColumn();
				whereMap = someColumn.getOptimisedMap();
				for(int i=0;i<keys.length;i++){
					// keys and values are taken as equal in length; saveState writes them in
					// pairs.
					whereMap.put(someColumn.getForName(keys[i]), values[i]);
				}
			}
			keys = in.getStringArray("com.galberio.venddroid.like_keys");
			values = in.getStringArray("com.galberio.venddroid.like_values");
			if(keys!=null && values!=null){
				C someColumn = sstrategy.getSomeColumn();
				likeMap = someColumn.getOptimisedMap();
				for(int i=0;i<keys.length;i++){
					// Null values are stored as empty strings; queryResources then emits a LIKE
					// term matching any value.
					if(values[i]==null){
						values[i]="";
					}
					likeMap.put(someColumn.getForName(keys[i]), values[i]);
				}
			}
			int[] ikeys = in.getIntArray("com.galberio.venddroid.others_int");
			values = in.getStringArray("com.galberio.venddroid.others_str");
			if(ikeys!=null && values!=null){
				for(int i=0;i<ikeys.length;i++){
					otherMap.put(ikeys[i], values[i]);
				}
			}
		}
	}

	/**
	 * Stores QueryManager state. <br>
	 * Do not modify out if values in object are null. <br>
	 * @param out bundle to store state to, not null
	 */
	@Override
	public void saveState(Bundle out) {
		// Keys are written with toString(), which getForName must reverse in restoreState.
		out.putInt("com.galberio.venddroid.sortingStrategy", sstrategy.toInt());
		if(whereMap!=null){
			int i=whereMap.size();
			String keys[] = new String[i];
			String values[] = new String[i];
			for(C col: whereMap.keySet()){
				// Filling from the end keeps keys[j] and values[j] paired; only the order is
				// reversed.
				keys[--i]=col.toString();
				values[i]=whereMap.get(col);
			}
			out.putStringArray("com.galberio.venddroid.keys", keys);
			out.putStringArray("com.galberio.venddroid.values", values);	
		}
		// Unlike whereMap, an empty likeMap writes nothing, so restoreState leaves the old LIKE
		// filters untouched.
		if(likeMap!=null && !likeMap.isEmpty()){
			int i=likeMap.size();
			String keys[] = new String[i];
			String values[] = new String[i];
			for(C col: likeMap.keySet()){
				keys[--i]=col.toString();
				values[i]=likeMap.get(col);
			}
			out.putStringArray("com.galberio.venddroid.like_keys", keys);
			out.putStringArray("com.galberio.venddroid.like_values", values);
		}
		if(!otherMap.isEmpty()){
			int i=otherMap.size();
			int keys[] = new int[i];
			String values[] = new String[i];
			for(int col: otherMap.keySet()){
				keys[--i]=col;
				values[i]=otherMap.get(col);
			}
			out.putStringArray("com.galberio.venddroid.others_str", values);
			out.putIntArray("com.galberio.venddroid.others_int", keys);
		}
		
	}

	/**
	 * Sets restrictor for queries <br>
	 * @param nRestrictor new restrictor to save, can be null
	 */
	public void setRestrictor(IdsRestrictor nRestrictor) {
		mRestrictor = nRestrictor;
		
	}

	public String getWhereValue(C col) {
		if(col == null){
			throw new NullPointerException();
		}
		if(whereMap == null){
			return null;
		}
		return whereMap.get(col);
	}
	
	public String getLikeValue(C col) {
		if(col == null){
			throw new NullPointerException();
		}
		if(likeMap == null){
			return null;
		}
		return likeMap.get(col);
	}
	
	public String getOther(int nr) {
		// otherMap is set at construction and never null, so this branch never runs.
		if(otherMap == null){
			return null;
		}
		
		
		return otherMap.get(nr);
	}
	
}
