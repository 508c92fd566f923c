/*
 * Stores one record per type value in the files table, with name, name_mini and a sent status. The
 * code writes three sent values: 0 on creation and in setAllNotSent, 1 in markAsSent, and 2 in
 * markAsPreSent. The type value acts as the key: save, update and both mark methods match rows
 * with "type = ?". Most access goes through the content provider. find, setAllNotSent and
 * getCountFilesToSend instead open the database directly through SellDroidSQLiteOpenHelper and
 * close it before returning.
 */
package com.galberio.venddroid.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galberio.venddroid.contentprovider.SellDroidContentProvider;
import com.galberio.venddroid.contentprovider.sqlhelper.SellDroidSQLiteOpenHelper;

public class FilesToSend {
	private String name;
	private String name_mini;
	private String type;
	private Long sent=0L;

	/**
	 * Reports whether a row with this type exists.
	 */
	public boolean find(Context c){
		SellDroidSQLiteOpenHelper myHelper = new SellDroidSQLiteOpenHelper(c);
		SQLiteDatabase db = myHelper.getReadableDatabase();
		Cursor cur=db.rawQuery("SELECT sent FROM files WHERE type=?", new String[] {type});
		if(cur.getCount()>0){
		cur.close();
		db.close();
			return true;
		}
		else{
			cur.close();
			db.close();
			return false;
		}
	}

	/**
	 * Builds an unsaved record with sent 0; nothing is written until saveNew, save or justSave is
	 * called.
	 */
	public FilesToSend(String name,String name_mini,String type,Context c){
		this.name=name;
		this.name_mini=name_mini;
		this.type=type;
	}

	public void saveNew(Context c) {

		ContentResolver mResolver=c.getContentResolver();
		ContentValues mValues=getMyContentValues();
		mValues.put("name", name);
		mValues.put("name_mini", name_mini);
		mValues.put("type", type);
		mValues.put("sent", sent);
		mResolver.insert(SellDroidContentProvider.FILES_T.CONTENT_URI,mValues);

	}
	/**
	 * Fails immediately with NullPointerException on a null cursor or context, then reads the row
	 * the cursor is already positioned on.
	 */
	public FilesToSend(Cursor it, Context c){
		if(it==null||c==null)throw new NullPointerException();

		name=it.getString(it.getColumnIndex("name"));
		name_mini=it.getString(it.getColumnIndex("name_mini"));
		type=it.getString(it.getColumnIndex("type"));
		sent=it.getLong(it.getColumnIndex("sent"));
	}

	/**
	 * Loads the first row with this type. Calling it with no such row leaves the cursor with no
	 * valid position, so the reads fail; the cursor is closed either way.
	 */
	public FilesToSend(String type,Context c){
		ContentResolver mResolver=c.getContentResolver();
		Cursor mCursor=mResolver.query(SellDroidContentProvider.FILES_T.CONTENT_URI, null, "type = ?", new String[]{type}, null);
		try {
			mCursor.moveToFirst();
			initFromCursor(mCursor);
		} finally {
			mCursor.close();
		}
	}

	/**
	 * Unlike the cursor-and-context constructor, this one does no null check; the caller must
	 * position the cursor.
	 */
	public FilesToSend(Cursor mCursor){
		initFromCursor(mCursor);
	}

	private void initFromCursor(Cursor mCursor){
		name=mCursor.getString(mCursor.getColumnIndex("name"));
		name_mini=mCursor.getString(mCursor.getColumnIndex("name_mini"));
		type=mCursor.getString(mCursor.getColumnIndex("type"));
		sent=mCursor.getLong(mCursor.getColumnIndex("sent"));
	}

	public void save(Context c){
		ContentResolver mResolver=c.getContentResolver();
		// Existence check by type only; the projection needs no other column because just the row
		// count is used.
		Cursor cur=mResolver.query(SellDroidContentProvider.FILES_T.CONTENT_URI, new String[]{"type"}, "type = ?", new String[]{type}, null);
		boolean isInBase=cur.getCount()>0;
		cur.close();
		// An update when a row exists and an insert otherwise, so repeated saves with the same
		// type do not add rows through this path.
		if(isInBase){
			update(mResolver);
		}
		else{
			create(mResolver);
		}
	}

	private void update(ContentResolver mResolver){
		ContentValues mValues=getMyContentValues();
		mResolver.update(SellDroidContentProvider.FILES_T.CONTENT_URI, mValues, "type = ?", new String[] {type});
	}

	private void create(ContentResolver mResolver){
		ContentValues mValues=getMyContentValues();
		mResolver.insert(SellDroidContentProvider.FILES_T.CONTENT_URI,mValues);
	}



	private ContentValues getMyContentValues(){
		ContentValues ret= new ContentValues();
		ret.put("name", name);
		ret.put("name_mini", name_mini);
		ret.put("type", type);
		ret.put("sent",sent);

		return ret;
	}


	public String getName() {
		return name;
	}


	public long getSent() {
		return sent;
	}

	public String getType() {
		return type;
	}



	/**
	 * The field is set before the update so the object and the table agree. If no row has this
	 * type, the update matches nothing but the field still becomes 1.
	 */
	public void markAsSent(Context c){
		sent=1L;
		ContentValues values = new ContentValues();
		values.put("sent",sent);
		ContentResolver resolver=c.getContentResolver();
		resolver.update(SellDroidContentProvider.FILES_T.CONTENT_URI, values, "type = ?",new String[]{type});
	}

	public void markAsPreSent(Context c){
		sent=2L;
		ContentValues values = new ContentValues();
		values.put("sent",sent);
		ContentResolver resolver=c.getContentResolver();
		resolver.update(SellDroidContentProvider.FILES_T.CONTENT_URI, values, "type = ?",new String[]{type});
	}
	/**
	 * find checks directly in the database, and save then repeats the check through the provider.
	 * Either branch ends in an insert when no row with this type exists.
	 */
	public void justSave(Context c){
		if(find(c))
			save(c);
		else
			saveNew(c);
	}

	/**
	 * Resets every row to 0, so getCountFilesToSend then counts all rows.
	 */
	public static void setAllNotSent(Context c){
		SellDroidSQLiteOpenHelper myHelper = new SellDroidSQLiteOpenHelper(c);
		SQLiteDatabase db = myHelper.getReadableDatabase();
		String sql="UPDATE files SET sent=0";
		db.execSQL(sql);
		db.close();
	}

	public static int getCountFilesToSend(Context c){
		SellDroidSQLiteOpenHelper myHelper = new SellDroidSQLiteOpenHelper(c);
		SQLiteDatabase db = myHelper.getReadableDatabase();
		// Counts rows whose sent is anything but 1, so pre-sent rows (2) still count as pending. A
		// NULL sent makes the comparison NULL, so that row is not counted.
		Cursor cur=db.rawQuery("select count(*) from files where sent<>1", null);
		cur.moveToFirst();
		int count=cur.getInt(0);
		cur.close();
		db.close();
		return count;
	}
}
