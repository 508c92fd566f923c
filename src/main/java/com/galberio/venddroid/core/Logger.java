package com.galberio.venddroid.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.galberio.venddroid.contentprovider.SellDroidContentProvider;
import com.galberio.venddroid.helpers.StringHelper;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * provides loggging functions <br>
 * currently generates AndroidLogging and sql table insert <br>
 * 
 * 
 */
public class Logger {
	
	/**
	 * The stored type is 's' followed by the text, while the content column stays empty.
	 */
	public static void synch(String content,Context ctx){
		//AndroidLogging
		Log.e("selldroid Logger synch", content);
		
		//SQL insert
		insert("",'s'+content,ctx);
	}
	
	public static void info(String content,Context ctx){
		//AndroidLogging
		Log.e("selldroid Logger info", content);
		
		//SQL insert
		insert("",'i'+content,ctx);
	}
	
	/**
	 * Logs into database and Androidlogging, specified as type 'info',
	 * 'filename' is stored as the entry content.
	 */
	public static void info(String content, String filename, Context ctx){
		//AndroidLogging
		Log.e("selldroid Logger info", content);
		
		//SQL insert
		insert(filename,'i'+content,ctx);
	}
	
	/**
	 * Unlike info and synch, the message goes to the content column and the type is just "e".
	 */
	public static void error(String content, Context ctx){
		//AndroidLogging
		Log.e("selldroid Logger error", content);
		
		//SQL insert
		insert(content,"e",ctx);
	}
	
	/**
	 * Pass contents to database. 
	 * 
	 * @param content
	 * @param description
	 * @param ctx
	 */
	private static void insert(String content,String description,Context ctx){
		ContentValues values = new ContentValues();
		values.put("content", StringHelper.escape(content));
		values.put("type", description);
		// Stored in whole seconds since the epoch; for example 1500 ms gives 1.
		values.put("timestamp", new Date().getTime() / 1000); //division - we dont need ms
		ctx.getContentResolver().insert(SellDroidContentProvider.LOG_T.CONTENT_URI, values);
	}
	
	/**
	 * Ids are read with getLong and appended as numbers, so the IN list holds only digits.
	 */
	public static void acceptSent(JSONArray ids,Context ctx) throws JSONException{

		ContentValues values = new ContentValues();
		values.put("sent", 1);
		StringBuilder where = new StringBuilder();
		where.append("_id IN(");
		// True once the first id is written; later ids then get a comma first.
		boolean afterFirst = false;
		for(int i=0;i<ids.length();i++){
			if(afterFirst){
				where.append(",");
			}else{
				afterFirst=true;
			}
			where.append(ids.getLong(i));
		}
		where.append(")");
		// An empty array yields "_id IN()", which SQLite accepts and matches no rows.
		ctx.getContentResolver().update(SellDroidContentProvider.LOG_T.CONTENT_URI, values, where.toString(), null);
		
	}
	
	
	/**
	 * select log entries for synch, limited to 60 <br>
	 * just read where sent=0 <br>
	 * @return json encoded logs portion in format: {x=id,a=timestamp,b=type,c=content}, null if there are none
	 * @throws JSONException
	 */
	public static JSONArray getLogPortion(Context ctx) throws JSONException{
		JSONArray out = null;
		Cursor c = ctx.getContentResolver().query(SellDroidContentProvider.LOG_T.CONTENT_URI, null, "sent=0", null, "_id");
		int i=0;
		c.moveToFirst();
        if(!c.isAfterLast()){
        	out = new JSONArray();
        }
		// Stops after 60 rows: the break comes once i has passed 58, after the 60th object is
		// added.
		while(!c.isAfterLast()){
			JSONObject jj = new JSONObject();
			jj.put("x", c.getLong(c.getColumnIndex("_id")));
			jj.put("a", c.getLong(c.getColumnIndex("timestamp")));
			jj.put("b", c.getString(c.getColumnIndex("type")));
			jj.put("c", c.getString(c.getColumnIndex("content")));
			out.put(jj);
			c.moveToNext();
			if(i++>58)break;//to control message size
		}
		c.close();
		
		return out;
	}
	
	
	/**
	 * Depends on the provider answering the "count" path with one row whose first column is a
	 * number.
	 */
	public static long getLogCount(Context ctx){
		Cursor c = ctx.getContentResolver().query(Uri.withAppendedPath(SellDroidContentProvider.LOG_T.CONTENT_URI, "count"),
				null, null, null, null);
		c.moveToFirst();
		long answ = c.getLong(0);
		c.close();
		return answ;
	}
	
}
