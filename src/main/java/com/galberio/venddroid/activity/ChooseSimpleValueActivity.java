/*
 * Generic single-choice list. The caller passes a string-array resource id in
 * "com.galberio.venddroid.values" and a title in "com.galberio.venddroid.title". Tapping a row returns
 * RESULT_OK with that row's string in "com.galberio.venddroid.selected". The class extends ListActivity
 * directly, so styling such as the border colour and fonts is applied by hand.
 */
package com.galberio.venddroid.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galberio.venddroid.R;
import com.galberio.venddroid.helpers.ViewHelper;

public class ChooseSimpleValueActivity extends ListActivity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// If the caller omits the values extra, R.array.DocumentTypes is shown. The array is
		// loaded before setContentView, and the adapter reads it by position.
		final String[] values = getResources().getStringArray(getIntent().getIntExtra("com.galberio.venddroid.values", R.array.DocumentTypes));
		setTitle(getIntent().getStringExtra("com.galberio.venddroid.title"));
		setContentView(R.layout.simple_value);

		setListAdapter(new ArrayAdapter<String>(this, R.layout.one_item_spinner, R.id.textView, values) {
			@Override
			public View getView(final int position, final View convertView, final ViewGroup parent) {
				final View view = super.getView(position, convertView, parent);

				final TextView tv = (TextView) view.findViewById(R.id.textView);
				ViewHelper.setFontSize(new int[] { R.id.textView }, "big_font2", view, ChooseSimpleValueActivity.this);
				tv.setText(values[position]);
				tv.setTextColor(Color.LTGRAY);

				return view;
			}
		});
		ViewHelper.setBorderColor(new int[] { R.id.border1 }, this);
	}

	@Override
	protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
		super.onListItemClick(l, v, position, id);

		final Intent mintent = new Intent();
		// The adapter holds the String array, so getItemAtPosition returns the exact string shown.
		// For example, tapping row 0 returns values[0].
		mintent.putExtra("com.galberio.venddroid.selected", (String) l.getItemAtPosition(position));
		setResult(RESULT_OK, mintent);
		finish();
		overridePendingTransition(0, 0);
	}
}
