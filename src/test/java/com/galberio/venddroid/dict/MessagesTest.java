/*
 * Seeds one read and two unread messages. Starting the app opens the unread ones newest first and
 * marks them read, and the reports menu then lists all three.
 */
package com.galberio.venddroid.dict;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.galberio.venddroid.R;
import com.galberio.venddroid.activity.ViewMessagesActivity;
import com.galberio.venddroid.contentprovider.SellDroidContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	@Test
	public void newMessagesOpenAndAreMarkedRead() throws Exception {
		long now = System.currentTimeMillis() / 1000;
		// Timestamps in Unix seconds are a day ago, a minute ago and now, so message 3 sorts first
		// among the new ones.
		DictFlow.row("messages", "id", 1, "received_from", "CENTRALA", "timestamp", now - 86400, "content", "stara", "read", 1);
		DictFlow.row("messages", "id", 2, "received_from", "CENTRALA", "timestamp", now - 60, "content", "Zmiana cen od poniedziałku", "read", 0);
		DictFlow.row("messages", "id", 3, "received_from", "KJM", "timestamp", now, "content", "Nowa wersja", "read", 0);

		// the main menu opens the new ones as soon as the service unblocks it
		Activity main = DictFlow.startActiveApp();
		// The first screen the main menu starts is the messages screen, before any button is
		// pressed.
		Activity news = DictFlow.next(main).get();
		assertEquals(ViewMessagesActivity.class, news.getClass());
		ListView list = news.findViewById(android.R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		TextView newest = list.getAdapter().getView(0, null, list).findViewById(R.id.textViewContent);
		assertEquals("Nowa wersja", newest.getText().toString());
		// Opening the new messages marks both of them read.
		assertEquals(0, DictFlow.count(SellDroidContentProvider.MESSAGES_T.CONTENT_URI, "read=0"));

		// from the reports menu all of them are listed
		main.findViewById(R.id.buttonReport).performClick();
		Activity reports = DictFlow.next(main).get();
		reports.findViewById(R.id.buttonMessages).performClick();
		ListView all = DictFlow.next(reports).get().findViewById(android.R.id.list);
		// The reports list shows all three messages whatever their read flag.
		assertEquals(3, all.getAdapter().getCount());
	}
}
