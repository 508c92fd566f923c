/*
 * Offers a pick list over whichever content URI the intent passes, sorted by name ascending, with
 * a header text and a name filter field on top. Picking a row returns its id, and tapping the
 * default text returns the id -1 instead. Both results come back with RESULT_OK, and the activity
 * then closes with no transition animation.
 */
package com.galberio.venddroid.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galberio.venddroid.R;
import com.galberio.venddroid.activity.base.SellDroidDictActivity;
import com.galberio.venddroid.contentprovider.SellDroidContentProvider;
import com.galberio.venddroid.core.QueryManager;
import com.galberio.venddroid.helpers.ViewHelper;

/**
 * header      - tytul okna, passed to update header TextView
 * default     - parametr widza do dialogu dla deafult TextView
 * uri	       - z jakiego uri ma pobierac
 */
public class ViewSimpleTable extends SellDroidDictActivity<SellDroidContentProvider.SimpleTables.Columns> {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent sintent=getIntent();
		// The content URI comes from the uri extra and is handed straight to the manager as the
		// table to query.
		Uri contentUri = Uri.parse(sintent.getStringExtra("com.galberio.venddroid.uri"));
		super.onCreate(savedInstanceState,
					   new QueryManager<SellDroidContentProvider.SimpleTables.Columns>(contentUri, SellDroidContentProvider.SimpleTables.Columns.Strategies.NameAsc, this)
		);
		
		// Whatever the base layout placed in the top container is removed and replaced by the
		// custom header, whose text comes from the header extra.
		LinearLayout ll=(LinearLayout)findViewById(R.id.top);
		ll.removeAllViewsInLayout();
		LayoutInflater.from(this).inflate(R.layout.oneitem_custom_header, ll);
		TextView header=(TextView)ll.findViewById(R.id.textViewHeader);
		header.setText(sintent.getStringExtra("com.galberio.venddroid.header"));
		
		setBottomPanel(
						R.layout.viewsimplecolumn_bottom_panel
					  );

		ViewHelper.setBorderColor(new int[]{R.id.border1}, this);
		
		// Registers the name filter, tied to the NAME column and the editTextNameLike field under
		// the given key.
		registerComponent(new LikeTextEditor("com.galberio.venddroid.name_like", SellDroidContentProvider.SimpleTables.Columns.NAME,
				R.id.editTextNameLike));
		
		
		//laduj dane do textview default
		TextView textViewDefault = (TextView)findViewById(R.id.textViewDefault);
		textViewDefault.setText(sintent.getStringExtra("com.galberio.venddroid.default"));
		
		textViewDefault.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent ret = new Intent();
				// The long -1 marks the default choice rather than a table row.
				ret.putExtra("com.galberio.venddroid.id", -1l);
				setResult(RESULT_OK, ret);
				finish();
				overridePendingTransition(0, 0);
			}
		});
		
		ViewHelper.setFontSize(new int[]{R.id.textViewHeader, R.id.editTextNameLike, R.id.textViewDefault} , "big_font1", this);
        
		// update runs last, after the header, the bottom panel and the name filter are in place.
		myManager.update();
	}
	
	@Override
	public void onChangeQuery(Cursor c) {
		CursorAdapter mAdapter = new CursorAdapter(this, c){

			@Override
			public View newView(Context context, Cursor cursor, ViewGroup parent) {
		        final LayoutInflater mInflater = LayoutInflater.from(context);
		        final View mView = mInflater.inflate(R.layout.oneitem_custom_list, parent, false);
		        
		        ViewHelper.setFontSize(new int[]{R.id.textView} , "small_font2", mView, ViewSimpleTable.this);
		        
		        bindView(mView, context, cursor);
				return mView;
			}

			@Override
			public void bindView(View view, Context context, Cursor cursor) {
				final TextView tv = (TextView)view.findViewById(R.id.textView);
				// Each row shows only the name column of the cursor.
				tv.setText(cursor.getString(cursor.getColumnIndex("name")));
			}
		};
		
        setListAdapter(mAdapter);
	}
	
	/**
	 * id is the row id from the adapter view; for a CursorAdapter that is the cursor's _id column,
	 * so the caller gets the table id of the picked row.
	 */
	@Override
	protected void returnResult(AdapterView<?> parent, View view, int position, long id) {
		Intent ret = new Intent();
		ret.putExtra("com.galberio.venddroid.id", id);
		setResult(RESULT_OK, ret);
		finish();
		overridePendingTransition(0, 0);
	}

	@Override
	protected void showInfo(AdapterView<?> parent, View view, int position, long id) {		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void showInfoLong(AdapterView<?> parent, View view, int position, long id) {
	}
}
