package com.galberio.venddroid.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.galberio.venddroid.R;
import com.galberio.venddroid.contentprovider.SellDroidContentProvider;

/**
 * Lists the downloaded newspapers (adnews table), the latest first; a tap opens the newspaper in
 * ViewAdnewsDetailsActivity. Started from the dictionaries menu.
 */
public class ViewAdnewsListActivity extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adnews_menu);

		Cursor cur = getContentResolver().query(SellDroidContentProvider.ADNEWS.CONTENT_URI,
				new String[] { "_id", "name", "date(adnews_from, 'unixepoch') || ' - ' || date(adnews_to, 'unixepoch') AS dates" }, null, null, "adnews_from DESC");
		startManagingCursor(cur);
		setListAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, cur,
				new String[] { "name", "dates" }, new int[] { android.R.id.text1, android.R.id.text2 }));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Opened from the list there is no product list underneath, so can_down stays false.
		Intent gazetka = new Intent(this, ViewAdnewsDetailsActivity.class);
		gazetka.putExtra("com.galberio.venddroid.adnews_choose_id", id);
		startActivity(gazetka);
		overridePendingTransition(R.anim.up_in, R.anim.up_out);
	}
}
