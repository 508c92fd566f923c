/*
 * Shows a list of promotion rows from the content URI passed in the launching intent, sorted by
 * name ascending and narrowed by a name-matching text field. onCreate builds the QueryManager,
 * sets up the header, bottom panel and default entry, then starts the query. Each query result
 * arrives in onChangeQuery, which installs a new adapter. Either kind of tap sets RESULT_OK and
 * closes the activity with no transition animation.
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
import com.galberio.venddroid.contentprovider.SellDroidContentProvider.PROMOTIONS_T;
import com.galberio.venddroid.contentprovider.SellDroidContentProvider.PROMOTIONS_T.Columns;
import com.galberio.venddroid.contentprovider.SellDroidContentProvider.PROMOTIONS_T.Columns.Strategies;
import com.galberio.venddroid.core.QueryManager;
import com.galberio.venddroid.helpers.ViewHelper;

/**
 * Picker activity for promotions: returns the chosen row id in "com.galberio.venddroid.id", or -1 when
 * the default entry is tapped.
 */
public class ViewSimpleTablePromotions extends SellDroidDictActivity<PROMOTIONS_T.Columns>
{
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
		Intent intent = getIntent();
		// Requires the "com.galberio.venddroid.uri" extra; the query source is built from it before the
		// base onCreate runs.
		Uri uri = Uri.parse(intent.getStringExtra("com.galberio.venddroid.uri"));
		
		super.onCreate(savedInstanceState, new QueryManager<Columns>(
				uri,
				Strategies.NameAsc,
				this));

		{
			// Clears the top container and inflates the custom header into it, so the header
			// TextView can only be looked up after the inflate.
			LinearLayout top = (LinearLayout) findViewById(R.id.top);
			top.removeAllViewsInLayout();
			LayoutInflater.from(this)
			.inflate(R.layout.oneitem_custom_header, top);
			TextView textViewHeader = (TextView) top.findViewById(R.id.textViewHeader);
			textViewHeader.setText(intent.getStringExtra("com.galberio.venddroid.header"));
		}
		
		setBottomPanel(R.layout.viewsimplecolumn_bottom_panel);

		ViewHelper.setBorderColor(new int[]{
				R.id.border1
		}, this);
		
		// Registered before the myManager.update() call at the end of onCreate.
		registerComponent(new LikeTextEditor(
				"com.galberio.venddroid.name_like",
				Columns.NAME,
				R.id.editTextNameLike));
		
		TextView textViewDefault = (TextView) findViewById(R.id.textViewDefault);
		textViewDefault.setText(intent.getStringExtra("com.galberio.venddroid.default"));
		textViewDefault.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent ret = new Intent();
				// Written as a long so a receiver reading a long extra gets -1; an int extra would
				// be stored as an Integer instead.
				ret.putExtra("com.galberio.venddroid.id", -1l);
				ViewSimpleTablePromotions.this.setResult(RESULT_OK, ret);
				ViewSimpleTablePromotions.this.finish();
				ViewSimpleTablePromotions.this.overridePendingTransition(0, 0);
			}
			
		});
		
		ViewHelper.setFontSize(new int[] {
				R.id.textViewHeader,
				R.id.editTextNameLike,
				R.id.textViewDefault,
		}, "big_font1", this);
		
		// Runs the first query once every view is set up; the resulting cursor comes back through
		// onChangeQuery.
		myManager.update();
    }

	@Override
	public void onChangeQuery(Cursor cursor)
	{
		// A new adapter is built for each cursor and replaces the previous one in the list.
		CursorAdapter mAdapter = new CursorAdapter(this, cursor) {

			@Override
			public View newView(Context context, Cursor cursor, ViewGroup parent) {
				View mView = LayoutInflater.from(context)
						.inflate(R.layout.oneitem_custom_list, parent, false);

				ViewHelper.setFontSize(new int[]{R.id.textView}, "small_font2", mView, ViewSimpleTablePromotions.this);
				
				bindView(mView, context, cursor);
				return mView;
			}

			@Override
			public void bindView(View view, Context context, Cursor cursor) {
				TextView tv = (TextView) view.findViewById(R.id.textView);
				// Requires the cursor to contain a "name" column.
				tv.setText(cursor.getString(cursor.getColumnIndex("name")));
			}
			
		};
		
		setListAdapter(mAdapter);
	}

	/**
	 * Short and long taps show nothing; only returnResult acts on a row.
	 */
	@Override
	protected void showInfo(AdapterView<?> parent, View view, int position, long id)
	{		
	}
	
	@Override
	protected void showInfoLong(AdapterView<?> parent, View view, int position, long id) {}


	@Override
	protected void returnResult(AdapterView<?> parent, View view, int position,
			long id) {
		Intent ret = new Intent();
		// For a CursorAdapter the id is the row's _id column value.
		ret.putExtra("com.galberio.venddroid.id", id);
		setResult(RESULT_OK, ret);
		finish();
		// Passing 0, 0 right after finish() turns off the closing animation.
		overridePendingTransition(0, 0);
	}
	
	@Override
	protected void onStart() {
		super.onStart();	    
	}

}
