/*
 * Shows stored messages newest first in a list: all of them, or, when the launching intent sets
 * the new-messages flag, only those that were unread at first launch. In that mode the first
 * launch collects the unread ids into an id-list selection, marks those rows read, and then
 * queries them. The selection string is kept in a field and saved in the instance state, so a
 * recreated activity shows the same set. Each row shows the sender, the time and the content taken
 * from the cursor.
 */
package com.galberio.venddroid.activity;

import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.galberio.venddroid.R;
import com.galberio.venddroid.contentprovider.SellDroidContentProvider;
import com.galberio.venddroid.helpers.Helpers;
import com.galberio.venddroid.helpers.ViewHelper;

import java.util.Date;

public class ViewMessagesActivity extends ListActivity {
	private String where;
	public static final int MESSAGES=123;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Cursor cur;
		// In new-messages mode the selection is built only once; when saved state exists, those
		// rows are already marked read, so the saved string is reused instead of asking for read=0
		// again, which would no longer find them.
		if (getIntent().getBooleanExtra("com.galberio.venddroid.new", false) ){
			if(savedInstanceState==null){
				//Create list of all messages to read
			    StringBuilder mbuilder = new StringBuilder();
			    mbuilder.append("_id in(");
			    Cursor cur1 = getContentResolver().query(SellDroidContentProvider.MESSAGES_T.CONTENT_URI, new String[] { "_id" }, "read=0", null, null);
			    cur1.moveToFirst();
			    // add is false only before the first id, so commas go only between ids: unread ids
			    // 4, 7 and 9 give "_id in(4,7,9)".
			    boolean add=false;
			    while (!cur1.isAfterLast()) {
			      if (add) mbuilder.append(",");
			      else add=true;
			      mbuilder.append(cur1.getLong(0));
			      cur1.moveToNext();
			    }
			    cur1.close();
			    mbuilder.append(")");
			    where = mbuilder.toString();
			    
			    //Set their state to read
				ContentValues values = new ContentValues();
				values.put("read", 1);
				// The read flag is set only after the id list is built, so the list holds the set
				// that was unread before this update changed it.
				getContentResolver().update(SellDroidContentProvider.MESSAGES_T.CONTENT_URI, values, where, null);
			}else{
				where = savedInstanceState.getString("com.galberio.venddroid.where");
			}
			cur = getContentResolver()
					.query(SellDroidContentProvider.MESSAGES_T.CONTENT_URI,
								null, //not columns - take all of them
								where,
								null, //not selection args
								"timestamp DESC");
		}else{
			cur = getContentResolver()
					.query(SellDroidContentProvider.MESSAGES_T.CONTENT_URI,
								null, //not columns - take all of them
								null, //not where - take all of them
								null, //not selection args
								"timestamp DESC");
		}
		// The activity takes over the cursor's lifecycle, which is why it is not closed anywhere
		// here.
		startManagingCursor(cur);
		
		setContentView(R.layout.view_messages);
		ViewHelper.setFontSize(new int[]{R.id.header1, R.id.header2, R.id.header3} , "big_font1", ViewMessagesActivity.this);
		
		CursorAdapter madapter = new CursorAdapter(this, cur){
			@Override
			public View newView(Context context, Cursor cursor, ViewGroup parent) {
		        LayoutInflater mInflater = LayoutInflater.from(context);
		        View ret = mInflater.inflate(R.layout.view_messages_row, parent, false);
		        
		        ViewHelper.setFontSize(new int[]{R.id.textViewSender, R.id.textViewTime, R.id.textViewContent} , "small_font2", ret, ViewMessagesActivity.this);
		        
		        bindView(ret, context, cursor);			
				return ret;
			}

			@Override
			public void bindView(View view, Context context, Cursor cursor) {
				TextView sender = (TextView)view.findViewById(R.id.textViewSender);
				TextView data = (TextView)view.findViewById(R.id.textViewTime);
				TextView content = (TextView)view.findViewById(R.id.textViewContent);
				
				sender.setText(cursor.getString(cursor.getColumnIndex("received_from")));
				// timestamp is stored in seconds and multiplied by 1000 to get the milliseconds
				// Date expects, so a stored 60 becomes 60000.
				data.setText(new Date(cursor.getLong(cursor.getColumnIndex("timestamp"))*1000).toLocaleString());
				content.setText(cursor.getString(cursor.getColumnIndex("content")));
			}
		};
		setListAdapter(madapter);
	}

	@Override
	protected void onStart() {
		Helpers.superviseRotation(this);
		super.onStart();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Saved so a restored activity reuses the same id list; outside new-messages mode this
		// stores null, and the restore branch never reads it there.
		outState.putString("com.galberio.venddroid.where", where);
	}
	
	
}
