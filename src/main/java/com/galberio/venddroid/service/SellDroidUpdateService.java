/*
 * Runs the app's server synchronisation as a started and bound Android service. Each start intent
 * carries a mode number, which onStartCommand turns into a message for a background HandlerThread.
 * There UpdateHandler runs one job at a time (table updates, file download and upload, history
 * recovery, licence calls) and then calls stopSelf with that start's id. Jobs reach the server
 * through the shared field mconnection, which is replaced under connectionLock only while finish
 * is false, so a CLOSE start can close the live connection and keep later steps from opening new
 * ones. Progress, messages and errors go to NotifyListenersHandler, which calls the registered
 * Listener objects, while counter tracks queued jobs to block and unblock them.
 */
package com.galberio.venddroid.service;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.galberio.venddroid.R;
import com.galberio.venddroid.contentprovider.SellDroidContentProvider;
import com.galberio.venddroid.contentprovider.sqlhelper.SellDroidSQLiteOpenHelper;
import com.galberio.venddroid.core.Logger;
import com.galberio.venddroid.core.exception.ConnectionClosed;
import com.galberio.venddroid.core.managers.ConnectionFactory;
import com.galberio.venddroid.core.managers.InfoManager;
import com.galberio.venddroid.core.managers.LicenceManager;
import com.galberio.venddroid.core.managers.PermissionManager;
import com.galberio.venddroid.core.managers.PreferencesManager;
import com.galberio.venddroid.core.net.SellDroidConnection;
import com.galberio.venddroid.helpers.FileHelper;
import com.galberio.venddroid.model.Adnews;
import com.galberio.venddroid.model.Customer;
import com.galberio.venddroid.model.DiscountPosition;
import com.galberio.venddroid.model.FilesToSend;
import com.galberio.venddroid.model.InvHeaders;
import com.galberio.venddroid.model.InvPosition;
import com.galberio.venddroid.model.Order;
import com.galberio.venddroid.model.OrderView;
import com.galberio.venddroid.model.Payment;
import com.galberio.venddroid.model.Product;
import com.galberio.venddroid.model.SellDroidMessage;
import com.galberio.venddroid.model.Survey;
import com.galberio.venddroid.model.Surveysfill;
import com.galberio.venddroid.model.VindicationPosition;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.ClosedByInterruptException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.http.ConnectionClosedException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class SellDroidUpdateService.
 * 
 */
public class SellDroidUpdateService extends Service {

	/**
	 * The Interface Listener.
	 */
	public static interface Listener {

		/**
		 * Progress.
		 * 
		 * @param total
		 *            the total
		 */
		public void progress(int already, int total, String message);

		/**
		 * Unblock.
		 */
		public void unblock();

		/**
		 * Block.
		 */
		public void block();

		/**
		 * Error.
		 * 
		 * @param msg
		 *            the msg
		 */
		public void error(String msg);

		/**
		 * Show message.
		 * 
		 * @param message
		 *            the message
		 */
		public void showMessage(String message);

		/**
		 * Show messages.
		 */
		public void showMessages();

	}

	/**
	 * The Class UpdateStateHandler.
	 */
	private class UpdateStateHandler {

		/** The max. */
		private int max;

		/** The already. */
		private int already;

		/**
		 * Text sent with every progress report of this handler; listeners receive it as the
		 * message argument of Listener.progress.
		 */
		private String name;

		/**
		 * Instantiates a new update state handler.
		 * 
		 * @param max
		 *            the max
		 */
		public UpdateStateHandler(int max, String name) {
			// Total the progress is measured against. It comes from a server count or a local
			// count and can be zero when nothing is to be done.
			this.max = max;
			this.already = 0;
			this.name = name;
		}

		/**
		 * Update state.
		 * 
		 * @param howMuch
		 *            the how much
		 */
		public void updateState(int howMuch) {
			// Progress accumulates, and callers usually pass the number of rows in a page, so
			// already can pass max; updateListeners clamps it on display. Example: max 100 and
			// pages of 40, 40 and 40 give 40, 80 and 120, and the last is shown as 100 of 100.
			// Callers pass 0 right after construction to show the step at zero.
			already += howMuch;
			notifyListeners();
		}

		/**
		 * Notify listeners.
		 */
		private void notifyListeners() {
			// Called on the worker thread. The state is copied into a Message and posted, so
			// listeners run on the thread that owns notifyHandler and not on the worker.
			Message msg = notifyHandler.obtainMessage();
			msg.what = UPDATE_STATE;
			msg.arg1 = already;
			msg.arg2 = max;
			// arg1, arg2 and obj carry already, max and the text; the UPDATE_STATE case of
			// NotifyListenersHandler reads them back from the same slots.
			msg.obj = name;
			notifyHandler.sendMessage(msg);
		}

	}

	/** The myListeners. */
	private Set<Listener> myListeners;

	/** The myBinder. */
	private IBinder myBinder = new UpdateServiceBinder();

	/**
	 * Handed to every bound client by onBind. A client must register its Listener through this
	 * binder to receive progress, block, unblock, error and message calls, and should unregister
	 * it before going away.
	 */
	public final class UpdateServiceBinder extends Binder {

		/**
		 * Register.
		 * 
		 * @param l
		 *            the listener
		 */
		public void register(Listener l) {
			// The set holds each listener once, so registering the same object twice leaves a
			// single entry and a single unregister removes it.
			myListeners.add(l);
			Log.i("SellDroidUpdateService",
					String.format("Bound. Total: %d.", myListeners.size()));
			// counter is read under the same lock that onStartCommand and the worker use to change
			// it. A newly registered listener is unblocked at once only when no job is queued or
			// running; otherwise nothing is called now, and its unblock comes through TRYUNBLOCK
			// when the last job ends.
			synchronized (backgroundHandler) {
				if (counter == 0)
					l.unblock();
			}
		}

		/**
		 * Unregister.
		 * 
		 * @param l
		 *            the listener
		 */
		public void unregister(Listener l) {
			// Removing a listener that was never registered leaves the set unchanged.
			myListeners.remove(l);
			Log.i("SellDroidUpdateService",
					String.format("Unbound. Total: %d.", myListeners.size()));
		}

	}

	/*-------------------------------SERVICE--METHODS------------------------------*/
	@Override
	public IBinder onBind(Intent intent) {
		// Every client gets the same binder object, created together with the service instance.
		return myBinder;
	}

	/** The backgroundHandler. */
	private UpdateHandler backgroundHandler;

	/** The notify handler. */
	private NotifyListenersHandler notifyHandler;

	/** The mconnection. */
	private SellDroidConnection mconnection;

	/**
	 * Guards mconnection and finish together. CLOSE sets finish and closes the connection while
	 * holding it, and every job step checks finish and assigns mconnection while holding it. So a
	 * CLOSE either lands before a new connection is made and stops it, or lands after and closes
	 * it.
	 */
	private Object connectionLock = new Object();

	/** The finish. */
	private boolean finish = false;

	/** The counter. */
	private int counter;

	/* (non-Javadoc)
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// Listeners belong to this service instance only; a newly created instance starts with an
		// empty set.
		myListeners = new HashSet<SellDroidUpdateService.Listener>();
		// Created without a Looper argument, so it binds to the thread running onCreate, which for
		// a Service is the main thread. Every Listener call made from this handler therefore runs
		// there.
		notifyHandler = new NotifyListenersHandler();

		// A single worker thread at background priority runs every job in turn, so two jobs never
		// overlap and each queued job waits for the one before it.
		HandlerThread t = new HandlerThread("SellDroidUpdateServiceThread",
				Process.THREAD_PRIORITY_BACKGROUND);
		t.start();
		// getLooper waits until the thread has prepared its Looper, so backgroundHandler is usable
		// before the first onStartCommand arrives.
		backgroundHandler = new UpdateHandler(t.getLooper());

	}

	/* (non-Javadoc)
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {
		// onCreate starts a new worker thread each time, so this one ends here.
		backgroundHandler.getLooper().quit();
		super.onDestroy();
	}

	/* (non-Javadoc)
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart after the process was killed brings no intent: it carries no work and
		// runs as NO_WORK, which only stops the service again.
		if (intent == null)
			intent = new Intent();

		// CLOSE is handled at once on the calling thread instead of being queued. Queued, it would
		// wait behind the very job it is meant to interrupt.
		if (intent.getIntExtra("com.galberio.venddroid.mode", NO_WORK) == CLOSE) {
			synchronized (connectionLock) {
				Log.e("jdoe debug", "closing connection");
				// finish stays true until the next non-CLOSE start. Any job step that checks it
				// returns or breaks before opening another connection.
				finish = true;
				// Closing the live connection affects the job's network call in progress. The
				// worker's catch blocks only log ConnectionClosed and ConnectionClosedException,
				// so listeners get no error for them.
				if (mconnection != null)
					mconnection.close();
			}
			// A CLOSE start posts no message and leaves counter alone. Listeners are not blocked
			// for it, and no stopSelf call is ever made with this start id.
			return START_NOT_STICKY;
		} else {
			synchronized (connectionLock) {
				// A new job clears any earlier CLOSE, so its steps can open connections again.
				finish = false;
			}

			Message msg = backgroundHandler.obtainMessage();
			msg.what = intent.getIntExtra("com.galberio.venddroid.mode", NO_WORK);
			// The start id travels in arg1 so the worker can call stopSelf with it when the job
			// ends.
			msg.arg1 = startId;

			synchronized (backgroundHandler) {
				// Post-increment: listeners are blocked only when the count moves from zero to
				// one. A job queued behind a running one raises the count without calling block
				// again, and the worker lowers it under the same lock.
				if (counter++ == 0)
					blockListeners();
			}
			// Only SEND_LICENCE_INFO carries data. The form fields are copied from the intent into
			// a map keyed by the private constants, which sendLicenceInfo reads back; a missing
			// extra becomes a null value in the map.
			if (msg.what == SEND_LICENCE_INFO) {
				HashMap<Integer, String> mmap = new HashMap<Integer, String>();
				mmap.put(COMPANY,
						intent.getStringExtra("com.galberio.venddroid.company"));
				mmap.put(NAME, intent.getStringExtra("com.galberio.venddroid.name"));
				mmap.put(SURNAME,
						intent.getStringExtra("com.galberio.venddroid.surname"));
				mmap.put(EMAIL,
						intent.getStringExtra("com.galberio.venddroid.email"));
				mmap.put(TELEPHONE,
						intent.getStringExtra("com.galberio.venddroid.telephone"));
				mmap.put(LICNO,
						intent.getStringExtra("com.galberio.venddroid.lic_no"));

				msg.obj = mmap;
			}

			// Unknown mode numbers, NO_WORK among them, are queued as well. The worker's default
			// branch does nothing with them but still lowers counter and calls stopSelf, so they
			// never leave listeners blocked.
			backgroundHandler.sendMessage(msg);
			// START_STICKY asks Android to recreate the service if its process is killed; the
			// null-intent branch above decides what such a restart does.
			return START_STICKY;
		}
	}

	/**
	 * Unblock listeners.
	 */
	private void unblockListeners() {
		// Called only from the TRYUNBLOCK case, after it has re-checked that counter is zero.
		for (Listener l : myListeners)
			l.unblock();
	}

	/**
	 * Block listeners.
	 */
	private void blockListeners() {
		// Called only from onStartCommand, when the job count leaves zero.
		for (Listener l : myListeners)
			l.block();
	}

	/**
	 * Pass error.
	 * 
	 * @param e
	 *            the e
	 */
	private void passError(Exception e) {
		// Listeners get only the exception's localized message, which can be null for an exception
		// built without one.
		for (Listener l : myListeners)
			l.error(e.getLocalizedMessage());
	}

	/**
	 * Perform full file synch.
	 * 
	 * @throws IOException
	 * @throws JSONException
	 */
	private void performFullFileSynch() throws IOException, JSONException {
		// Full file synchronisation. The server's file state is cleared with clearFiles, the local
		// base directory is emptied and every local file record is marked unsent; then the fast
		// path downloads and uploads. The first progress step has a total of 1 and reports 0
		// before the clearing and 1 after it.
		Logger.synch("p1s", this);
		UpdateStateHandler ush = new UpdateStateHandler(1,
				"usuwanie starych plik\u00f3w...");
		ush.updateState(0);

		// Returns before anything is cleared when a CLOSE arrived first. The connection is created
		// inside the lock, so a concurrent CLOSE either prevents it or closes it.
		synchronized (connectionLock) {
			if (finish)
				return;
			mconnection = ConnectionFactory.INSTANCE
					.getUpdateConnection(SellDroidUpdateService.this);
		}
		// The server is cleared before the local directory. If clearFiles throws, the local files
		// stay as they were and the job ends through the worker's catch blocks.
		mconnection.clearFiles();
		FileHelper.clearBaseDir(SellDroidUpdateService.this);
		ush.updateState(1);

		// Marking every record unsent here makes the upload at the end of performFastFileSynch
		// send all of them again.
		FilesToSend.setAllNotSent(this);
		Log.d("wwwwwwwwwww", "aaaaaaaaaaaaaaa");
		performFastFileSynch(mconnection);

		Logger.synch("p1k", this);
	}

	/**
	 * Download half of file synchronisation over connection c. One update-info call supplies two
	 * counts. Then two loops, deletion and download, each fetch one entry per request until the
	 * server's reply contains finished, and each entry is acknowledged with acceptFile after it is
	 * handled locally. The method ends by uploading pending local files.
	 */
	private void performFastFileSynch(SellDroidConnection c)
			throws IOException, JSONException {

		UpdateStateHandler ush = new UpdateStateHandler(1, "pobieranie danych...");
		ush.updateState(0);
		// updateInfo must hold files_delete_count and filesCount; a missing key throws
		// JSONException, which the worker reports to listeners as an error.
		JSONObject updateInfo = new JSONObject(c.getUpdateInfo());
		ush.updateState(1);

		// Server paths are appended straight to this root, and resolveUnderRoot adds no separator
		// between them.
		String root = Environment.getExternalStorageDirectory().getPath()
				+ this.getString(R.string.root_folder);


		String s = Environment.getExternalStorageDirectory().getPath()
				+ this.getString(R.string.myfiles );

		// A local variable that shadows the field counter; the job count guarded by
		// backgroundHandler is not changed here.
		int counter = updateInfo.getInt("files_delete_count");
		// The count only sizes the progress bar and decides whether the loop runs at all; the loop
		// itself stops only on a finished reply. So a count of zero skips deletion entirely.
		if (counter > 0) {
			UpdateStateHandler ush1 = new UpdateStateHandler(counter,
					"Usuwanie starych plik\u00f3w");
			ush1.updateState(0);
			while (true) {
				// Each reply holds one entry at index 0 of files_delete. Its x value is the local
				// path and its y value is echoed back in the acknowledgement.
				JSONObject ftd = new JSONObject(c.getFilesToDelete());
				if (ftd.has("finished"))
					break;
				ftd = ftd.getJSONArray("files_delete").getJSONObject(0);
				// A server path with a .. segment throws IOException here, ending the whole job
				// before this entry is acknowledged.
				FileHelper.deleteFile(resolveUnderRoot(root, ftd.getString("x")));
				JSONArray ja = new JSONArray();
				JSONObject jo = new JSONObject();
				// The acknowledgement is a one-element array with p set to 0 and x set to the
				// entry's y. It is sent only after deleteFile has returned.
				jo.put("p", 0);
				jo.put("x", ftd.getInt("y"));
				ja.put(jo);
				c.acceptFile(ja);
				ush1.updateState(1);
			}
		}

		counter = updateInfo.getInt("filesCount");
		if (counter > 0) {
			UpdateStateHandler ush1 = new UpdateStateHandler(counter,
					"Pobieranie plik\u00f3w");
			ush1.updateState(0);
			while (true) {
				// In download entries, z is the path, x identifies the file for getFile and is
				// echoed as x, and y is echoed as p in the acknowledgement.
				JSONObject ftd = new JSONObject(c.getFiles());
				if (ftd.has("finished"))
					break;
				ftd = ftd.getJSONArray("file").getJSONObject(0);
				String path = resolveUnderRoot(root, ftd.getString("z"));

				// Parent folders are created first. The stream opens with append set to false, so
				// an existing file at the path is overwritten.
				FileHelper.createDirs(path);
				File nf = new File(path);
				FileOutputStream fos = new FileOutputStream(nf, false);
				// The finally block closes the stream even when the transfer fails. A partial file
				// then stays on disk, and the exception ends the job before acceptFile is called.
				try {
					c.getFile(ftd.getInt("x")).writeTo(fos);
				} finally {
					fos.close();
				}

				// thumbnail for adnews images

				if (path.contains("gazetka")) {
					// Any downloaded path containing gazetka gets a reduced copy next to it, named
					// with .min.jpg appended. Each side is divided by 3.2 and truncated, so 1600 x
					// 1200 gives 500 x 375.
					Bitmap b2 = BitmapFactory.decodeStream(nf.toURL()
							.openStream());
					Log.d("miniatura", path);
					Bitmap bm = Bitmap.createScaledBitmap(b2,
							(int) ((float) b2.getWidth() / 3.2),
							(int) ((float) b2.getHeight() / 3.2), true);
					// The full-size bitmap is recycled as soon as the scaled copy exists, freeing
					// its pixels before compression.
					b2.recycle();
					// Failures while writing the thumbnail are only printed; the downloaded file
					// is still acknowledged below.
					try {
						FileOutputStream out = new FileOutputStream(path
								+ ".min.jpg");
						// Written as JPEG at quality 90, whatever the source format.
						bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
						out.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				JSONArray ja = new JSONArray();
				JSONObject jo = new JSONObject();
				jo.put("p", ftd.getInt("y"));
				jo.put("x", ftd.getInt("x"));
				ja.put(jo);
				c.acceptFile(ja);
				ush1.updateState(1);
			}
		}
		// The upload uses the field mconnection; both callers of this method pass that same field
		// as c.
		performFastFileSend(mconnection);
	}

	/**
	 * Splits name on forward and back slashes and throws IOException if any segment is exactly ..,
	 * then returns plain concatenation. Example: img/a.jpg gives root followed by img/a.jpg, while
	 * img/../x.jpg or ..\x.jpg throws. Segments such as ..x or . pass unchanged, and an
	 * absolute-looking name is still just appended to root.
	 */
	private static String resolveUnderRoot(String root, String name)
			throws IOException {
		for (String segment : name.split("[/\\\\]")) {
			if (segment.equals(".."))
				throw new IOException("Invalid file path: " + name);
		}
		return root + name;
	}

	/**
	 * Entry for SYNCH_FILES_FAST. It takes an update connection unless a CLOSE is pending, then
	 * runs the download and upload path without clearing anything first.
	 */
	private void performFastFileSynch() throws IOException, JSONException {

		Logger.synch("p2s", this);
		synchronized (connectionLock) {
			if (finish)
				return;
			mconnection = ConnectionFactory.INSTANCE
					.getUpdateConnection(SellDroidUpdateService.this);
		}
		performFastFileSynch(mconnection);

		Logger.synch("p2k", this);
	}

	/**
	 * Entry for SEND_FILES_FULL. Like the full file synch it clears the server and local file
	 * state, but afterwards it only uploads; nothing is downloaded.
	 */
	private void performFullFileSend() throws IOException, JSONException {
		Logger.synch("p1s", this);

		synchronized (connectionLock) {
			if (finish)
				return;
			mconnection = ConnectionFactory.INSTANCE
					.getUpdateConnection(SellDroidUpdateService.this);
		}
		mconnection.clearFiles();
		FileHelper.clearBaseDir(SellDroidUpdateService.this);
		// The server's list was cleared, so every file, sent or not, is sent again.
		FilesToSend.setAllNotSent(this);

		performFastFileSend(mconnection);

		Logger.synch("p1k", this);
	}

	/**
	 * Uploads every row of the files table whose sent column is not 1, in query order, reading
	 * SQLite directly instead of going through the content provider. Columns 0 and 1 are each
	 * passed to sendFile together with the myfiles root, and column 2 builds the FilesToSend
	 * record that tracks the row's state.
	 */
	private void performFastFileSend(SellDroidConnection c) throws IOException,
			JSONException {

		// The progress total comes from FilesToSend.getCountFilesToSend, counted apart from the
		// query below; updateListeners clamps any overshoot.
		UpdateStateHandler ush = new UpdateStateHandler(
				FilesToSend.getCountFilesToSend(this), "Wysy\u0142anie plik\u00f3w");
		ush.updateState(0);

		String s = Environment.getExternalStorageDirectory().getPath()
				+ this.getString(R.string.root_folder);

		String rootmf = Environment.getExternalStorageDirectory().getPath()
				+ this.getString(R.string.myfiles);

		SellDroidSQLiteOpenHelper myHelper = new SellDroidSQLiteOpenHelper(this);
		SQLiteDatabase db = myHelper.getReadableDatabase();
		Cursor cur = db.rawQuery("SELECT * FROM files where sent <> 1", null);
		// moveToFirst runs only when the cursor has rows, so an empty result skips the do-while
		// completely.
		if (cur.getCount() > 0) {
			cur.moveToFirst();
			do {
				// A failure on one row is only logged, and the loop goes on with the next row.
				// That row keeps whatever marks were set before the failure, and progress does not
				// advance for it.
				try {
					Log.d("sending file ", cur.getString(0) + "--"
							+ cur.getString(1) + "--" + cur.getString(2) + "--"
							+ cur.getString(3));
					FilesToSend f = new FilesToSend(cur.getString(2), this);
					// The record is marked pre-sent before either upload. It is marked sent and
					// saved only after both sendFile calls return, so a failure in the second
					// upload leaves it without the sent mark.
					f.markAsPreSent(this);
					c.sendFile(cur.getString(0), rootmf);
					c.sendFile(cur.getString(1), rootmf);
					f.markAsSent(this);
					f.save(this);
					ush.updateState(1);
				} catch (Exception e) {
					Log.d("b\u0142ad pliku", cur.getString(0) + "--"
							+ cur.getString(1) + "--" + cur.getString(2) + "--"
							+ cur.getString(3));
				}
			} while (cur.moveToNext());
		}
		cur.close();
		// Each call opens the database through a new SellDroidSQLiteOpenHelper and closes it here.
		db.close();

	};

	/**
	 * Entry for SEND_FILES_FAST: uploads pending files, with no clearing and no download.
	 */
	private void performFastFileSend() throws IOException, JSONException {
		Logger.synch("p2s", this);

		synchronized (connectionLock) {
			if (finish)
				return;
			mconnection = ConnectionFactory.INSTANCE
					.getUpdateConnection(SellDroidUpdateService.this);
		}
		performFastFileSend(mconnection);

		Logger.synch("p2k", this);
	}

	/**
	 * Pass message.
	 * 
	 * @param s
	 *            the s
	 */
	private void passMessage(String s) {
		// Runs on the notify thread for SINGLEMESSAGE, which sendLicenceInfo posts when the
		// server's reply contains msg.
		for (Listener l : myListeners)
			l.showMessage(s);
	}

	/**
	 * Update simple table.
	 * 
	 * @param what
	 *            the what
	 * @param rows
	 *            the rows
	 * @return the long
	 * @throws JSONException
	 *             the JSON exception
	 */
	private long updateSimpleTable(SellDroidContentProvider.SimpleTables what,
			JSONArray rows)
			throws JSONException {

		// Writes one page of a lookup table with a single bulkInsert: each row's x becomes _id and
		// its a becomes name. The last row's x is returned as the lastId for the next page
		// request, so rows with x 1 to 50 return 50. An empty array makes the final
		// getJSONObject(-1) throw JSONException.
		Uri uri = what.getUri();
		ContentResolver mResolver = getContentResolver();
		ContentValues[] values = new ContentValues[rows.length()];

		for (int i = 0; i < rows.length(); i++) {
			JSONObject o = rows.getJSONObject(i);
			ContentValues mValues = new ContentValues();
			// x is read as a string for the _id column here but as a long for the return value.
			String id = o.getString("x");
			mValues.put("_id", id);
			mValues.put("name", o.getString("a"));
			values[i] = mValues;
		}

		mResolver.bulkInsert(uri, values);
		return rows.getJSONObject(rows.length() - 1).getLong("x");
	}

	/**
	 * Describes each two-column lookup table. count is the updateInfo key that sizes the progress
	 * bar, finished is the key whose presence ends paging, array is the key of a page's rows and
	 * table is the content provider target. getUpdateString fetches one page, given the last id
	 * stored so far.
	 */
	private enum SimpleTableUpdateDetails {
		GROUP1("group1Count", "group1_finished", "group1",
				SellDroidContentProvider.SimpleTables.GROUP1) {

			@Override
			public String getUpdateString(SellDroidConnection c, long lastId)
					throws IOException {
				return c.receiveGroup1(lastId);
			}

		},
		GROUP2("group2Count", "group2_finished", "group2",
				SellDroidContentProvider.SimpleTables.GROUP2) {

			@Override
			public String getUpdateString(SellDroidConnection c, long lastId)
					throws IOException {
				return c.receiveGroup2(lastId);
			}

		},
		GROUP3("group3Count", "group3_finished", "group3",
				SellDroidContentProvider.SimpleTables.GROUP3) {

			@Override
			public String getUpdateString(SellDroidConnection c, long lastId)
					throws IOException {
				return c.receiveGroup3(lastId);
			}

		},
		CITIES("citiesCount", "cities_finished", "cities",
				SellDroidContentProvider.SimpleTables.CITIES) {

			@Override
			public String getUpdateString(SellDroidConnection c, long lastId)
					throws IOException {
				return c.receiveCities(lastId);
			}

		},
		MAGASINES("magasinesCount", "magasines_finished", "magasines",
				SellDroidContentProvider.SimpleTables.MAGASINES) {

			@Override
			public String getUpdateString(SellDroidConnection c, long lastId)
					throws IOException {
				return c.receiveMagasines(lastId);
			}

		};

		public final String count;

		public final String finished;

		public final String array;

		public final SellDroidContentProvider.SimpleTables table;

		/**
		 * The parameters come in the order count, finished, array, table; each string must match
		 * the server's JSON key exactly, or getInt, has or getJSONArray will miss it.
		 */
		SimpleTableUpdateDetails(String c, String f, String a,
				SellDroidContentProvider.SimpleTables t) {
			this.count = c;
			this.finished = f;
			this.table = t;
			this.array = a;
		}

		public abstract String getUpdateString(SellDroidConnection c,
				long lastId) throws IOException;
	}

	/**
	 * Key names for the paged tables that have their own update methods. Unlike
	 * SimpleTableUpdateDetails it carries no fetch method or table, so each update method calls
	 * its own connection method. MESSAGES has an empty count key because updateMessages never
	 * reads a count.
	 */
	private enum TableUpdateDetails {
		VINDICATION("vindicationCount", "vindication_finished", "vindication"), INVHEADERS(
				"invheadersCount", "invheaders_finished", "invheaders"), INVPOSITIONS(
				"invpositionsCount", "invpositions_finished", "invpositions"), GROUPDISCOUNTS(
				"groupDiscountCount", "group_discount_finished",
				"group_discounts"), CUSTOMERS("customersCount",
				"customers_finished", "customers"), PRODUCTS("productsCount",
				"products_finished", "products"), STATE("stateCount",
				"state_finished", "state"), PRODUCTDISCOUNTS(
				"productDiscountCount", "product_discount_finished",
				"product_discount"), PRODUCTPROMOTIONS(
				"productPromotionCount", "product_promotion_finished",
				"product_promotion"), PROMOTIONS("promotionsCount",
				"promotions_finished", "promotions"), PROMO_COND(
				"promoCondCount", "promocond_finished", "promocond"), MESSAGES(
				"", "finished_messages", "messages"), SURVEYS("surveysCount",
				"surveys_finished", "surveys"), ADNEWS("adnewsCount",
				"adnews_finished", "adnews");

		public final String array;

		public final String finished;

		public final String count;

		/**
		 * Parameters are count, finished, array, in the same order as the constant declarations
		 * above.
		 */
		TableUpdateDetails(String c, String f, String a) {
			this.array = a;
			this.finished = f;
			this.count = c;
		}

	}

	/** The Constant NO_WORK. */
	public static final int NO_WORK = 0;

	/** The Constant FAST_UPDATE. */
	public static final int FAST_UPDATE = 1;

	/** The Constant FULL_UPDATE. */
	public static final int FULL_UPDATE = 2;

	/** The Constant SEND_UPDATE. */
	public static final int SEND_UPDATE = 3;

	/** The Constant SEND_LICENCE_INFO. */
	public static final int SEND_LICENCE_INFO = 4;

	/** The Constant GET_LICENCE. */
	public static final int GET_LICENCE = 5;

	/**
	 * Mode numbers come from the intent extra com.galberio.venddroid.mode and become Message.what
	 * on the worker, so they must stay distinct from one another.
	 */
	public static final int SYNCH_FILES_FULL = 7;

	public static final int SYNCH_FILES_FAST = 6;

	public static final int SEND_FILES_FULL = 11;

	public static final int SEND_FILES_FAST = 10;

	/**
	 * CLOSE is handled directly in onStartCommand and never reaches UpdateHandler.
	 */
	public static final int CLOSE = 9;

	/** The Constant GET_HISTORY. */
	public static final int GET_HISTORY = 8;

	/** The Constant UPDATE_STATE. */
	public static final int UPDATE_STATE = 100;

	/**
	 * SINGLEMESSAGE, ERROR and TRYUNBLOCK, together with UPDATE_STATE, are what codes for
	 * notifyHandler only; the worker never receives them.
	 */
	public static final int SINGLEMESSAGE = 777;

	public static final int ERROR = 666;

	public static final int TRYUNBLOCK = 888;

	/**
	 * Keys of the map built in onStartCommand for SEND_LICENCE_INFO and read in sendLicenceInfo;
	 * they need only be distinct from one another.
	 */
	private static final int COMPANY = 1;

	private static final int NAME = 2;

	private static final int LICNO = 9;

	private static final int SURNAME = 3;

	private static final int TELEPHONE = 5;

	private static final int EMAIL = 4;

	/**
	 * The Class UpdateHandler.
	 */
	private final class UpdateHandler extends Handler {

		/**
		 * Instantiates a new update backgroundHandler.
		 * 
		 * @param l
		 *            the l
		 */
		public UpdateHandler(Looper l) {
			// Bound to the worker thread's Looper, so handleMessage runs there, one message at a
			// time.
			super(l);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.Handler#handleMessage(android.os.Message)
		 */
		@Override
		public void handleMessage(Message msg) {

			// Every mode ends at the same tail below the try: counter is lowered and stopSelf is
			// called whether the job succeeded, failed or did nothing.
			try {

				switch (msg.what) {
				case FAST_UPDATE:
					performFastUpdate();
					// The date is recorded whenever performFastUpdate returns normally, which
					// includes its early returns after a CLOSE.
					InfoManager.INSTANCE.setLastUpdateDate(
							SellDroidUpdateService.this, new Date());
					break;
				case FULL_UPDATE:
					performFullUpdate();
					InfoManager.INSTANCE.setLastUpdateDate(
							SellDroidUpdateService.this, new Date());
					break;
				case SYNCH_FILES_FAST:
					performFastFileSynch();
					break;
				case SYNCH_FILES_FULL:
					performFullFileSynch();
					break;
				case SEND_FILES_FAST:
					performFastFileSend();
					break;
				case SEND_FILES_FULL:
					performFullFileSend();
					break;
				case GET_HISTORY:
					recoverHistory();
					break;
				// SEND_UPDATE uploads without downloading tables. On the licence connection it
				// checks the licence only when there is none or a demo one, then fetches messages.
				// It then switches to the main connection to post orders, payments, surveys and
				// new customers, fetch messages, send logs and synchronise preferences.
				case SEND_UPDATE:
					synchronized (connectionLock) {
						// break here leaves the switch, not just the synchronized block, so the
						// rest of the job is skipped while a CLOSE is pending.
						if (finish)
							break;
						mconnection = ConnectionFactory.INSTANCE
								.getLicenceConection(SellDroidUpdateService.this);
					}
					if (!LicenceManager.INSTANCE
							.hasLicence(SellDroidUpdateService.this)
							|| LicenceManager.INSTANCE
									.isLicenceDemo(SellDroidUpdateService.this))
						getLicenceOrThrow(mconnection);
					updateMessages(mconnection, "KJM");
					synchronized (connectionLock) {
						if (finish)
							break;
						mconnection = ConnectionFactory.INSTANCE
								.getConnection(SellDroidUpdateService.this);
					}
					sendPendingOrders(mconnection);
					sendPendingPayments(mconnection);
					sendPendingSurveys(mconnection);
					sendNewCustomers(mconnection);
					updateMessages(mconnection, "CENTRALA");
					sendLogs(mconnection);
					synchPrefs(mconnection);
					break;
				case SEND_LICENCE_INFO:
					// msg.obj is the map built in onStartCommand, cast without a check. The
					// application is marked active whenever sendLicenceInfo returns without
					// throwing, including its early return after a CLOSE.
					sendLicenceInfo((Map<Integer, String>) msg.obj);
					InfoManager.INSTANCE.setApplicationActive(SellDroidUpdateService.this);
					break;
				// GET_LICENCE always fetches the licence, unlike SEND_UPDATE, which does so only
				// without a full licence. A reply with no licence throws, which skips the message
				// and preference steps.
				case GET_LICENCE:
					synchronized (connectionLock) {
						if (finish)
							break;
						mconnection = ConnectionFactory.INSTANCE
								.getLicenceConection(SellDroidUpdateService.this);
					}
					getLicenceOrThrow(mconnection);
					updateMessages(mconnection, "KJM");
					synchronized (connectionLock) {
						if (finish)
							break;
						mconnection = ConnectionFactory.INSTANCE
								.getUpdateConnection(SellDroidUpdateService.this);

					}
					updateMessages(mconnection, "CENTRALA");
					synchPrefs(mconnection);
					break;
				// NO_WORK and any unknown code end up here and do nothing.
				default:
					super.handleMessage(msg);
				}
			} catch (IllegalStateException e) {
			} catch (ConnectionClosedException e) {
				// IllegalStateException, InterruptedException and ClosedByInterruptException end
				// the job silently, and the two closed-connection types are only logged; none of
				// them reaches the listeners.
				Log.e("selldroid debug", "apache connection closed");
			} catch (ConnectionClosed e) {
				Log.e("selldroid debug", "SellDroid connection closed");
			} catch (InterruptedException e) {
			} catch (ClosedByInterruptException e) {
			} catch (Exception e) {
				// Any other failure is written to the app log through Logger.error and posted to
				// notifyHandler as ERROR, which passes its message to every Listener.error.
				e.printStackTrace();
				Logger.error(e.toString(), SellDroidUpdateService.this);
				Message mmsg = notifyHandler.obtainMessage();
				mmsg.obj = e;
				mmsg.what = ERROR;
				notifyHandler.sendMessage(mmsg);
			}
			// this is the UpdateHandler itself, the same object as backgroundHandler, so this lock
			// is the one onStartCommand and the binder use.
			synchronized (this) {
				// When the last queued job ends, unblocking is only requested. The notify side
				// re-checks counter, because a new start may have raised it again before the
				// message is handled.
				if (--counter == 0) {
					Message mmsg = notifyHandler.obtainMessage();
					mmsg.what = TRYUNBLOCK;
					notifyHandler.sendMessage(mmsg);
				}
			}
			// The stop takes effect only if this is the latest start id, so while later starts are
			// queued the service keeps running.
			SellDroidUpdateService.this
					.stopSelf(msg.arg1);
		}

	}

	/**
	 * The Class NotifyListenersHandler.
	 */
	private final class NotifyListenersHandler extends Handler {

		/**
		 * Runs on the thread that created notifyHandler, so every Listener call and every pass
		 * over myListeners in these cases happens on that single thread.
		 */
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_STATE:
				// obj is the progress text set by UpdateStateHandler.
				updateListeners(msg.arg1, msg.arg2, (String) msg.obj);
				break;
			case SINGLEMESSAGE:
				passMessage((String) msg.obj);
				break;
			case ERROR:
				passError((Exception) msg.obj);
				break;
			case TRYUNBLOCK:
				// counter is read under the worker's lock, but unblockListeners runs after the
				// lock is released, so listener code never holds up the worker's decrement.
				boolean unblock = false;
				synchronized (backgroundHandler) {
					if (counter == 0)
						unblock = true;
				}
				if (unblock)
					unblockListeners();
				break;
			default:
			}
		}

	}

	/*-----------------------SERVICE------------------------*/

	/**
	 * Perform full update.
	 * 
	 * @throws IOException
	 * @throws JSONException
	 * @throws Exception
	 */
	private void performFullUpdate() throws IOException, JSONException,
			Exception {
		// Full update. After a licence check when there is no licence or only a demo one, it
		// switches to the main connection, posts pending local records, calls prepareFullUpdate
		// and reads updateInfo. updateSmallRelations rebuilds the lookup tables, and the
		// customers, products, state, surveys and adnews tables are each emptied before their
		// download. Preferences, logs and messages from both connections follow, and vacuum runs
		// last.
		Log.i("selldroid info", "Starting full update.");
		Log.i("selldroid info", new Date().toLocaleString());
		Logger.synch("s1s", this);
		if (!LicenceManager.INSTANCE.hasLicence(this)
				|| LicenceManager.INSTANCE.isLicenceDemo(this)) {
			synchronized (connectionLock) {
				if (finish)
					return;
				mconnection = ConnectionFactory.INSTANCE
						.getLicenceConection(SellDroidUpdateService.this);
			}
			// getLicenceOrThrow throws when the server returns no licence, so nothing is posted or
			// downloaded without one.
			getLicenceOrThrow(mconnection);
		}
		synchronized (connectionLock) {
			if (finish)
				return;
			mconnection = ConnectionFactory.INSTANCE
					.getConnection(SellDroidUpdateService.this);
		}

		// Local records are posted before any table is cleared or downloaded, and before
		// getUpdateInfo is read.
		sendPendingOrders(mconnection);
		sendPendingPayments(mconnection);
		sendPendingSurveys(mconnection);
		sendNewCustomers(mconnection);
		
		// prepareFullUpdate is called only on this path, after the uploads and before
		// getUpdateInfo; the fast update never calls it.
		mconnection.prepareFullUpdate();

		Log.i("selldroid info", "Receiving update info.");

		String sUpdateInfo = mconnection.getUpdateInfo();

		Log.i("selldroid info", "Received update info: ");
		Log.i("selldroid info", sUpdateInfo);
		JSONObject updateInfo = new JSONObject(sUpdateInfo);

		updateSmallRelations(mconnection, updateInfo);

		ContentResolver mres = getContentResolver();
		// Each table is deleted right before its own download, so a failure partway through leaves
		// the later tables untouched and the current one partly filled.
		mres.delete(SellDroidContentProvider.CUSTOMERS.CONTENT_URI, null, null);
		updateCustomers(mconnection, updateInfo);
		mres.delete(SellDroidContentProvider.PRODUCTS.CONTENT_URI, null, null);
		updateProducts(mconnection, updateInfo);
		mres.delete(SellDroidContentProvider.STATE_T.CONTENT_URI, null, null);
		updateState(mconnection, updateInfo);
		mres.delete(SellDroidContentProvider.SURVEYS.CONTENT_URI, null, null);
		updateSurveys(mconnection, updateInfo);
		mres.delete(SellDroidContentProvider.ADNEWS.CONTENT_URI, null, null);
		updateAdnews(mconnection, updateInfo);
		synchPrefs(mconnection);
		sendLogs(mconnection);
		updateMessages(mconnection, "CENTRALA");
		// The licence connection replaces the main one in mconnection for the last message fetch;
		// the two fetches store their messages under different sender labels.
		synchronized (connectionLock) {
			if (finish)
				return;
			mconnection = ConnectionFactory.INSTANCE
					.getLicenceConection(SellDroidUpdateService.this);
		}
		updateMessages(mconnection, "KJM");

		vacuum();
		Logger.synch("s1k", this);
		Log.i("selldroid info", "Finished full update.");
		Log.i("selldroid info", new Date().toLocaleString());
	}

	/**
	 * Perform fast update.
	 * 
	 * @throws Exception
	 *             the exception
	 */
	private void performFastUpdate() throws IOException, JSONException,
			Exception {
		// Fast update: the same licence check, uploads and lookup-table rebuild as the full
		// update, but without prepareFullUpdate. Instead of emptying the large tables, it first
		// applies the server's deletions and then its changes, table by table, for customers,
		// products, state, surveys and adnews.
		Log.i("selldroid info", "Starting fast update.");
		Log.i("selldroid info", new Date().toLocaleString());
		Logger.synch("s2s", this);
		if (!LicenceManager.INSTANCE.hasLicence(this)
				|| LicenceManager.INSTANCE.isLicenceDemo(this)) {
			synchronized (connectionLock) {
				if (finish)
					return;
				mconnection = ConnectionFactory.INSTANCE
						.getLicenceConection(SellDroidUpdateService.this);
			}
			getLicenceOrThrow(mconnection);
		}
		synchronized (connectionLock) {
			if (finish)
				return;
			mconnection = ConnectionFactory.INSTANCE
					.getConnection(SellDroidUpdateService.this);
		}

		sendPendingOrders(mconnection);
		sendPendingPayments(mconnection);
		sendPendingSurveys(mconnection);
		sendNewCustomers(mconnection);

		Log.i("selldroid info", "Receiving update info.");

		String sUpdateInfo = mconnection.getUpdateInfo();

		Log.i("selldroid info", "Received update info: ");
		Log.i("selldroid info", sUpdateInfo);
		JSONObject updateInfo = new JSONObject(sUpdateInfo);

		updateSmallRelations(mconnection, updateInfo);

		// For each table the delete step runs before the matching update step.
		deleteCustomers(mconnection, updateInfo);
		updateCustomers(mconnection, updateInfo);
		deleteProducts(mconnection, updateInfo);
		updateProducts(mconnection, updateInfo);
		deleteState(mconnection, updateInfo);
		updateState(mconnection, updateInfo);
		deleteSurveys(mconnection, updateInfo);
		updateSurveys(mconnection, updateInfo);
		deleteAdnews(mconnection, updateInfo);
		updateAdnews(mconnection, updateInfo);
		synchPrefs(mconnection);
		sendLogs(mconnection);
		updateMessages(mconnection, "CENTRALA");
		synchronized (connectionLock) {
			if (finish)
				return;
			mconnection = ConnectionFactory.INSTANCE
					.getLicenceConection(SellDroidUpdateService.this);
		}
		updateMessages(mconnection, "KJM");

		vacuum();
		Logger.synch("s2k", this);
		Log.i("selldroid info", "Finished fast update.");
		Log.i("selldroid info", new Date().toLocaleString());
	}

	/**
	 * The only real work is an insert with null values at VACUUM_URI; its result is ignored, and
	 * the progress shows 0 of 1 before and 1 of 1 after.
	 */
	private void vacuum() {
		Logger.synch("v", this);
		UpdateStateHandler ush = new UpdateStateHandler(1, "Porz\u0105dki...");
		ush.updateState(0);
		getContentResolver().insert(SellDroidContentProvider.VACUUM_URI, null);
		ush.updateState(1);
	}

	/**
	 * Uploads stored log entries in portions. Each portion from Logger.getLogPortion is sent, the
	 * server's reply array goes to Logger.acceptSent, and the loop ends when getLogPortion returns
	 * null. With a log count of zero nothing is sent at all.
	 */
	private void sendLogs(SellDroidConnection mconnection)
			throws IOException, JSONException {
		Logger.synch("ls", this);
		Log.i("selldroid info", "sending logs");

		long toSent = Logger.getLogCount(this);
		if (toSent > 0) {
			// The long count is cast to int for the progress total.
			UpdateStateHandler mHandler = new UpdateStateHandler((int) toSent,
					"Wysy\u0142anie log\u00f3w.");
			mHandler.updateState(0);

			JSONArray marray = Logger.getLogPortion(this);
			JSONArray ok;
			while (null != marray) {
				// The reply is parsed as an array and handed to acceptSent unchanged; progress
				// advances by the reply's length, not the portion's.
				ok = new JSONArray(mconnection.sendLogs(marray));
				Logger.acceptSent(ok, this);
				mHandler.updateState(ok.length());
				marray = Logger.getLogPortion(this);
			}
		}

		Log.i("selldroid info", "finished sending logs");
		Logger.synch("lk", this);

	}

	private void updateMessages(SellDroidConnection updateConnection,
			SellDroidConnection licenceConnection) throws IOException,
			JSONException {

		UpdateStateHandler mHandler = new UpdateStateHandler(2,
				"Pobieranie komunikat\u00f3w.");
		mHandler.updateState(0);
		updateMessages(updateConnection, "CENTRALA");
		mHandler.updateState(1);
		updateMessages(licenceConnection, "KJM");
		mHandler.updateState(1);
	}

	/**
	 * Update messages.
	 * 
	 * @param conn
	 *            the connection
	 * @param from
	 *            the sender stored with the messages
	 */
	private void updateMessages(SellDroidConnection conn, String from)
			throws IOException, JSONException {
		// Pages messages from conn until a reply contains finished_messages. Each page is inserted
		// by SellDroidMessage.bulkInsert with the from label, and the array it returns is sent
		// back through acceptMessages. No count is read and no progress is reported.
		Log.i("selldroid info", "downloading messages");

		JSONObject part = null;
		JSONArray accept;
		while (true) {
			part = new JSONObject(conn.getMessages());
			if (part.has(TableUpdateDetails.MESSAGES.finished)) {
				break;
			}
			accept = SellDroidMessage.bulkInsert(
					part.getJSONArray(TableUpdateDetails.MESSAGES.array), from,
					this);
			conn.acceptMessages(accept);
		}
		Log.i("selldroid info", "finished downloading messages");
	}

	/**
	 * Delete products.
	 * 
	 * @param mConnection
	 *            the m connection
	 * @param updateInfo
	 *            the update info
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 * @throws JSONException
	 *             the JSON exception
	 */
	private void deleteProducts(SellDroidConnection mConnection,
			JSONObject updateInfo) throws IOException, JSONException {
		// Applies the server's product deletions page by page. products_delete_count only sizes
		// the progress bar, and pages arrive until one contains finished. Product.deleteProducts
		// removes the rows and returns the array acknowledged through acceptProducts. The other
		// delete methods below repeat this loop with their own keys.
		Log.i("selldroid info", "Deleting products.");

		UpdateStateHandler mHandler = new UpdateStateHandler(
				updateInfo.getInt("products_delete_count"), "Usuwanie starych produkt\u00f3w.");
		mHandler.updateState(0);

		JSONObject part;
		JSONArray products;
		JSONArray accept;

		while (true) {
			part = new JSONObject(mConnection.receiveDeleteProducts());
			if (part.has("finished")) {
				break;
			}
			products = part.getJSONArray("products_delete");
			accept = Product.deleteProducts(products, this);
			mConnection.acceptProducts(accept);
			mHandler.updateState(products.length());
		}
	}

	/**
	 * Same loop for state rows, keyed state_delete_count and state_delete. Product.deleteState
	 * removes them, and acceptState, the call the state update also uses, acknowledges them.
	 */
	private void deleteState(SellDroidConnection mConnection,
			JSONObject updateInfo) throws IOException, JSONException {

		Log.i("selldroid info", "Deleting products.");

		UpdateStateHandler mHandler = new UpdateStateHandler(
				updateInfo.getInt("state_delete_count"), "Usuwanie starych stan\u00f3w.");
		mHandler.updateState(0);

		JSONObject part;
		JSONArray state;
		JSONArray accept;

		while (true) {
			part = new JSONObject(mConnection.receiveDeleteState());
			if (part.has("finished")) {
				break;
			}
			state = part.getJSONArray("state_delete");
			accept = Product.deleteState(state, this);
			mConnection.acceptState(accept);
			mHandler.updateState(state.length());
		}
	}

	/**
	 * Same loop keyed customers_delete_count and customers_delete; Customer.deleteCustomers
	 * removes the rows and acceptCustomers acknowledges them.
	 */
	private void deleteCustomers(SellDroidConnection mConnection,
			JSONObject updateInfo) throws IOException, JSONException {
		Log.i("selldroid info", "Deleting customers.");

		UpdateStateHandler mHandler = new UpdateStateHandler(
				updateInfo.getInt("customers_delete_count"), "Usuwanie starych kontrahent\u00f3w.");
		mHandler.updateState(0);

		JSONObject part;
		JSONArray state;
		JSONArray accept;

		while (true) {
			part = new JSONObject(mConnection.receiveDeleteCustomers());
			if (part.has("finished")) {
				break;
			}
			state = part.getJSONArray("customers_delete");
			accept = Customer.deleteCustomers(state, this);
			mConnection.acceptCustomers(accept);
			mHandler.updateState(state.length());
		}
	}

	/**
	 * Same loop keyed surveys_delete_count and surveys_delete; Survey.deleteSurveys removes the
	 * rows and acceptSurveys acknowledges them.
	 */
	private void deleteSurveys(SellDroidConnection mConnection,
			JSONObject updateInfo) throws IOException, JSONException {
		Log.i("selldroid info", "Deleting surveys.");

		UpdateStateHandler mHandler = new UpdateStateHandler(
				updateInfo.getInt("surveys_delete_count"), "Usuwanie starych ankiet.");
		mHandler.updateState(0);

		JSONObject part;
		JSONArray state;
		JSONArray accept;

		while (true) {
			part = new JSONObject(mConnection.receiveDeleteSurveys());
			if (part.has("finished")) {
				break;
			}
			state = part.getJSONArray("surveys_delete");
			accept = Survey.deleteSurveys(state, this);
			mConnection.acceptSurveys(accept);
			mHandler.updateState(state.length());
		}
	}

	/**
	 * Same loop keyed adnews_delete_count and adnews_delete; Adnews.deleteAdnews removes the rows
	 * and acceptAdnews acknowledges them.
	 */
	private void deleteAdnews(SellDroidConnection mConnection,
			JSONObject updateInfo) throws IOException, JSONException {
		Log.i("selldroid info", "Deleting adnews.");

		UpdateStateHandler mHandler = new UpdateStateHandler(
				updateInfo.getInt("adnews_delete_count"), "Usuwanie starych gazetek.");
		mHandler.updateState(0);

		JSONObject part;
		JSONArray state;
		JSONArray accept;

		while (true) {
			part = new JSONObject(mConnection.receiveDeleteAdnews());
			if (part.has("finished")) {
				break;
			}
			state = part.getJSONArray("adnews_delete");
			accept = Adnews.deleteAdnews(state, this);
			mConnection.acceptAdnews(accept);
			mHandler.updateState(state.length());
		}
	}

	/**
	 * Update products.
	 * 
	 * @param mConnection
	 *            the m connection
	 * @param updateInfo
	 *            the update info
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 * @throws JSONException
	 *             the JSON exception
	 */
	private void updateProducts(SellDroidConnection mConnection,
			JSONObject updateInfo) throws IOException, JSONException {
		// Downloads product changes page by page until a reply contains products_finished.
		// Product.bulkUpdateProducts stores each page and returns the array acknowledged with
		// acceptProducts. receiveProducts takes no position argument, unlike the lastId loops
		// further down, so only the finished key stops the loop.
		Log.i("selldroid info", "Updating products.");

		UpdateStateHandler mHandler = new UpdateStateHandler(
				updateInfo.getInt(TableUpdateDetails.PRODUCTS.count), "Aktualizacja bazy produkt\u00f3w.");
		mHandler.updateState(0);

		JSONObject part;
		JSONArray products;
		JSONArray accept;

		while (true) {
			part = new JSONObject(mConnection.receiveProducts());
			if (part.has(TableUpdateDetails.PRODUCTS.finished)) {
				break;
			}
			products = part
					.getJSONArray(TableUpdateDetails.PRODUCTS.array);
			accept = Product.bulkUpdateProducts(products, this);
			mConnection.acceptProducts(accept);
			mHandler.updateState(products.length());
		}
	}

	/**
	 * Same shape for state rows: receiveState pages, Product.bulkUpdateState stores them, and
	 * acceptState acknowledges, until state_finished appears.
	 */
	private void updateState(SellDroidConnection mConnection,
			JSONObject updateInfo) throws IOException, JSONException {
		Log.i("selldroid info", "Updating state.");

		UpdateStateHandler mHandler = new UpdateStateHandler(
				updateInfo.getInt(TableUpdateDetails.STATE.count), "Aktualizacja stan\u00f3w.");
		mHandler.updateState(0);

		JSONObject part;
		JSONArray state;
		JSONArray accept;

		while (true) {
			part = new JSONObject(mConnection.receiveState());
			if (part.has(TableUpdateDetails.STATE.finished)) {
				break;
			}
			state = part.getJSONArray(TableUpdateDetails.STATE.array);
			accept = Product.bulkUpdateState(state, this);
			mConnection.acceptState(accept);
			mHandler.updateState(state.length());
		}
	}

	/**
	 * Update customers.
	 * 
	 * @param mConnection
	 *            the m connection
	 * @param updateInfo
	 *            the update info
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 * @throws JSONException
	 *             the JSON exception
	 */
	private void updateCustomers(SellDroidConnection mConnection,
			JSONObject updateInfo) throws IOException, JSONException {
		// Same shape for customers: Customer.bulkUpdate stores each page and acceptCustomers
		// acknowledges it, until customers_finished appears.
		Log.i("selldroid info", "Updating customers.");

		UpdateStateHandler mHandler = new UpdateStateHandler(
				updateInfo.getInt(TableUpdateDetails.CUSTOMERS.count),
				"Aktualizacja bazy kontrahent\u00f3w.");
		mHandler.updateState(0);
		JSONObject part;
		JSONArray customers;
		JSONArray accept;

		while (true) {
			part = new JSONObject(mConnection.receiveCustomers());
			if (part.has(TableUpdateDetails.CUSTOMERS.finished)) {
				break;
			}
			customers = part
					.getJSONArray(TableUpdateDetails.CUSTOMERS.array);
			accept = Customer.bulkUpdate(customers, this);
			mConnection.acceptCustomers(accept);
			mHandler.updateState(customers.length());
		}
	}

	/**
	 * Same shape for surveys: Survey.bulkUpdate stores each page and acceptSurveys acknowledges
	 * it, until surveys_finished appears.
	 */
	private void updateSurveys(SellDroidConnection mConnection,
			JSONObject updateInfo) throws IOException, JSONException {
		Log.i("selldroid info", "Updating surveys.");

		UpdateStateHandler mHandler = new UpdateStateHandler(
				updateInfo.getInt(TableUpdateDetails.SURVEYS.count),
				"Aktualizacja bazy serwis\u00f3w.");
		mHandler.updateState(0);
		JSONObject part;
		JSONArray surveys;
		JSONArray accept;

		while (true) {
			part = new JSONObject(mConnection.receiveSurveys());
			if (part.has(TableUpdateDetails.SURVEYS.finished)) {
				break;
			}
			surveys = part
					.getJSONArray(TableUpdateDetails.SURVEYS.array);
			accept = Survey.bulkUpdate(surveys, this);
			mConnection.acceptSurveys(accept);
			mHandler.updateState(surveys.length());
		}
	}

	private long updateSurveys(JSONArray array) throws JSONException {
		int size = array.length();
		Survey.bulkUpdate(array, this);
		if (size == 0) {
			return 0;
		} else
			return array.getJSONObject(size - 1).getLong("x");
	}

	/**
	 * Same shape for adnews: Adnews.bulkUpdate stores each page and acceptAdnews acknowledges it,
	 * until adnews_finished appears.
	 */
	private void updateAdnews(SellDroidConnection mConnection,
			JSONObject updateInfo) throws IOException, JSONException {
		Log.i("selldroid info", "Updating adnews.");

		UpdateStateHandler mHandler = new UpdateStateHandler(
				updateInfo.getInt(TableUpdateDetails.ADNEWS.count),
				"Aktualizacja bazy gazetek.");
		mHandler.updateState(0);
		JSONObject part;
		JSONArray adnews;
		JSONArray accept;

		while (true) {
			part = new JSONObject(mConnection.receiveAdnews());
			if (part.has(TableUpdateDetails.ADNEWS.finished)) {
				break;
			}
			adnews = part
					.getJSONArray(TableUpdateDetails.ADNEWS.array);
			accept = Adnews.bulkUpdate(adnews, this);
			mConnection.acceptAdnews(accept);
			mHandler.updateState(adnews.length());
		}
	}

	/**
	 * Update invheaders.
	 * 
	 * @param h
	 *            the progress handler
	 * @param mConnection
	 *            the m connection
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 * @throws JSONException
	 *             the JSON exception
	 */
	private void updateInvHeaders(UpdateStateHandler h,
			SellDroidConnection mConnection) throws IOException, JSONException {
		// Pages InvHeaders rows by position. lastId starts at 0, each request passes it, and after
		// a page is stored it becomes the x of that page's last row. The array key is read before
		// the finished check, so the final reply must carry the invheaders array too.
		long lastId = 0;
		while (true) {
			String vinstr = mConnection.receiveInvHeaders(lastId);
			JSONObject part = new JSONObject(vinstr);
			JSONArray mVind = part
					.getJSONArray(TableUpdateDetails.INVHEADERS.array);
			if (part.has(TableUpdateDetails.INVHEADERS.finished)) {
				break;
			}
			lastId = updateInvHeaders(mVind);
			h.updateState(mVind.length());
		}
	}

	/**
	 * Stores the page with InvHeaders.bulkUpdate. It returns the last row's x, so rows with x up
	 * to 300 give 300, and an empty page gives 0.
	 */
	private long updateInvHeaders(JSONArray vinds) throws JSONException {
		int size = vinds.length();
		InvHeaders.bulkUpdate(vinds, this);
		if (size == 0) {
			return 0;
		} else
			return vinds.getJSONObject(size - 1).getLong("x");
	}

	/**
	 * Update invpositions.
	 * 
	 * @param h
	 *            the progress handler
	 * @param mConnection
	 *            the m connection
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 * @throws JSONException
	 *             the JSON exception
	 */
	private void updateInvPositions(UpdateStateHandler h,
			SellDroidConnection mConnection) throws IOException, JSONException {

		// Same position paging for InvPosition rows under the invpositions keys, with the array
		// again read before the finished check.
		long lastId = 0;
		while (true) {
			String vinstr = mConnection.receiveInvPositions(lastId);
			JSONObject part = new JSONObject(vinstr);
			JSONArray mVind = part
					.getJSONArray(TableUpdateDetails.INVPOSITIONS.array);
			if (part.has(TableUpdateDetails.INVPOSITIONS.finished)) {
				break;
			}
			lastId = updateInvPositions(mVind);
			h.updateState(mVind.length());
		}
	}

	/**
	 * Stores the page with InvPosition.bulkUpdate and returns the last row's x, or 0 for an empty
	 * page.
	 */
	private long updateInvPositions(JSONArray vinds) throws JSONException {
		int size = vinds.length();
		InvPosition.bulkUpdate(vinds, this);
		if (size == 0) {
			return 0;
		} else
			return vinds.getJSONObject(size - 1).getLong("x");
	}

	/**
	 * Update vindication.
	 * 
	 * @param h
	 *            the progress handler
	 * @param mConnection
	 *            the m connection
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 * @throws JSONException
	 *             the JSON exception
	 */
	private void updateVindication(UpdateStateHandler h,
			SellDroidConnection mConnection) throws IOException, JSONException {

		// Same position paging for VindicationPosition rows under the vindication keys.
		long lastId = 0;
		while (true) {
			String vinstr = mConnection.receiveVindication(lastId);
			JSONObject part = new JSONObject(vinstr);
			JSONArray mVind = part
					.getJSONArray(TableUpdateDetails.VINDICATION.array);
			if (part.has(TableUpdateDetails.VINDICATION.finished)) {
				break;
			}
			lastId = updateVindication(mVind);
			h.updateState(mVind.length());
		}
	}

	/**
	 * Stores the page with VindicationPosition.bulkUpdate and returns the last row's x, or 0 for
	 * an empty page.
	 */
	private long updateVindication(JSONArray vinds) throws JSONException {
		int size = vinds.length();
		VindicationPosition.bulkUpdate(vinds, this);
		if (size == 0) {
			return 0;
		} else
			return vinds.getJSONObject(size - 1).getLong("x");
	}

	/**
	 * Update product discount.
	 * 
	 * @param h
	 *            the progress handler
	 * @param mConnection
	 *            the m connection
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 * @throws JSONException
	 *             the JSON exception
	 */
	private void updateProductDiscount(UpdateStateHandler h,
			SellDroidConnection mConnection) throws IOException, JSONException {
		// Same position paging for product discounts; the array is read before the finished check,
		// as in the loops above.
		long lastId = 0;
		while (true) {
			JSONObject part = new JSONObject(
					mConnection.receiveProductDiscout(lastId));
			JSONArray array = part
					.getJSONArray(TableUpdateDetails.PRODUCTDISCOUNTS.array);
			if (part.has(TableUpdateDetails.PRODUCTDISCOUNTS.finished)) {
				break;
			}
			lastId = updateProductDiscount(array);
			h.updateState(array.length());
		}
	}

	/**
	 * Stores the page with DiscountPosition.bulkProductDiscountUpdate and returns the last row's
	 * x, or 0 when the page is empty.
	 */
	private long updateProductDiscount(JSONArray array) throws JSONException {
		int size = array.length();
		DiscountPosition.bulkProductDiscountUpdate(array, this);
		if (size == 0) {
			return 0;
		} else
			return array.getJSONObject(size - 1).getLong("x");
	}

	/**
	 * Update product promotion.
	 * 
	 * @param h
	 *            the progress handler
	 * @param mConnection
	 *            the m connection
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 * @throws JSONException
	 *             the JSON exception
	 */
	private void updateProductPromotion(UpdateStateHandler h,
			SellDroidConnection mConnection) throws IOException, JSONException {
		// Same position paging for product promotions under the product_promotion keys.
		long lastId = 0;
		while (true) {
			JSONObject part = new JSONObject(
					mConnection.receiveProductPromotion(lastId));
			JSONArray array = part
					.getJSONArray(TableUpdateDetails.PRODUCTPROMOTIONS.array);
			if (part.has(TableUpdateDetails.PRODUCTPROMOTIONS.finished)) {
				break;
			}
			lastId = updateProductPromotion(array);
			h.updateState(array.length());
		}
	}

	/**
	 * Stores the page with DiscountPosition.bulkProductPromotionUpdate and returns the last row's
	 * x, or 0 when empty.
	 */
	private long updateProductPromotion(JSONArray array) throws JSONException {
		int size = array.length();
		DiscountPosition.bulkProductPromotionUpdate(array, this);
		if (size == 0) {
			return 0;
		} else
			return array.getJSONObject(size - 1).getLong("x");
	}

	/**
	 * Update promotions.
	 * 
	 * @param h
	 *            the progress handler
	 * @param mConnection
	 *            the m connection
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 * @throws JSONException
	 *             the JSON exception
	 */
	private void updatePromotions(UpdateStateHandler h,
			SellDroidConnection mConnection) throws IOException, JSONException {
		// Same position paging for promotions under the promotions keys.
		long lastId = 0;
		while (true) {
			JSONObject part = new JSONObject(
					mConnection.receivePromotions(lastId));
			JSONArray array = part
					.getJSONArray(TableUpdateDetails.PROMOTIONS.array);
			if (part.has(TableUpdateDetails.PROMOTIONS.finished)) {
				break;
			}
			lastId = updatePromotions(array);
			h.updateState(array.length());
		}
	}

	/**
	 * Stores the page with DiscountPosition.bulkPromotionsUpdate and returns the last row's x, or
	 * 0 when empty.
	 */
	private long updatePromotions(JSONArray array) throws JSONException {
		int size = array.length();
		DiscountPosition.bulkPromotionsUpdate(array, this);
		if (size == 0) {
			return 0;
		} else
			return array.getJSONObject(size - 1).getLong("x");
	}

	/**
	 * Update promo condition.
	 * 
	 * @param h
	 *            the progress handler
	 * @param mConnection
	 *            the m connection
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 * @throws JSONException
	 *             the JSON exception
	 */
	private void updatePromoCond(UpdateStateHandler h,
			SellDroidConnection mConnection) throws IOException, JSONException {
		// Same position paging for promo conditions under the promocond keys.
		long lastId = 0;
		while (true) {
			JSONObject part = new JSONObject(
					mConnection.receivePromoCond(lastId));
			JSONArray array = part
					.getJSONArray(TableUpdateDetails.PROMO_COND.array);
			if (part.has(TableUpdateDetails.PROMO_COND.finished)) {
				break;
			}
			lastId = updatePromoCond(array);
			h.updateState(array.length());
		}
	}

	/**
	 * Stores the page with DiscountPosition.bulkPromoCondUpdate and returns the last row's x, or 0
	 * when empty.
	 */
	private long updatePromoCond(JSONArray array) throws JSONException {
		int size = array.length();
		DiscountPosition.bulkPromoCondUpdate(array, this);
		if (size == 0) {
			return 0;
		} else
			return array.getJSONObject(size - 1).getLong("x");
	}

	/**
	 * Update group discount.
	 * 
	 * @param h
	 *            the progress handler
	 * @param mConnection
	 *            the m connection
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 * @throws JSONException
	 *             the JSON exception
	 */
	private void updateGroupDiscount(UpdateStateHandler h,
			SellDroidConnection mConnection) throws IOException, JSONException {
		// Same position paging for group discounts under the group_discounts keys.
		long lastId = 0;
		while (true) {
			JSONObject part = new JSONObject(
					mConnection.receiveGroupDiscout(lastId));
			JSONArray array = part
					.getJSONArray(TableUpdateDetails.GROUPDISCOUNTS.array);
			if (part.has(TableUpdateDetails.GROUPDISCOUNTS.finished)) {
				break;
			}
			lastId = updateGroupDiscount(array);
			h.updateState(array.length());
		}
	}

	/**
	 * Stores the page with DiscountPosition.bulkGroupDiscountUpdate and returns the last row's x,
	 * or 0 when empty.
	 */
	private long updateGroupDiscount(JSONArray array) throws JSONException {
		int size = array.length();
		DiscountPosition.bulkGroupDiscountUpdate(array, this);
		if (size == 0) {
			return 0;
		} else
			return array.getJSONObject(size - 1).getLong("x");
	}

	/**
	 * Update listeners.
	 * 
	 * @param total
	 *            the total
	 */
	private void updateListeners(int state, int total, String text) {
		// Clamps the count so listeners never see progress above the total: 130 against 120 is
		// shown as 120 of 120, and any positive count against a total of 0 is shown as 0 of 0.
		if (state > total)
			state = total;
		Log.i("SellDroidUpdateService updateListeners",
				Integer.toString(state) + ":" + Integer.toString(total));
		for (Listener l : myListeners)
			l.progress(state, total, text);
	}

	/**
	 * Update simple table.
	 * 
	 * @param d
	 *            the table details
	 * @param h
	 *            the progress handler
	 * @param mConnection
	 *            the m connection
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 * @throws JSONException
	 *             the JSON exception
	 */
	private void updateSimpleTable(SimpleTableUpdateDetails d,
			UpdateStateHandler h, SellDroidConnection mConnection)
			throws IOException, JSONException {

		// Pages a lookup table through d. lastId starts at 0 and becomes the x of each stored
		// page's last row, and progress advances by the page length. Here the finished check comes
		// before the array is read, so the last reply needs no rows.
		long lastId = 0;
		while (true) {
			String updateString = d.getUpdateString(mConnection, lastId);
			JSONObject updateObject = new JSONObject(updateString);
			if (updateObject.has(d.finished)) {
				break;
			}
			JSONArray array = updateObject.getJSONArray(d.array);
			lastId = updateSimpleTable(d.table, array);
			h.updateState(array.length());
		}
	}

	/**
	 * Send new licence request.
	 * 
	 * @param mmap
	 *            the mmap
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 * @throws JSONException
	 *             the JSON exception
	 */
	private void sendLicenceInfo(Map<Integer, String> mmap) throws IOException,
			JSONException {
		// Sends the licence form as a JSON object with fixed key names on the licence connection.
		// A licence in the reply is stored through LicenceManager.updateLicence, and a msg is
		// posted as SINGLEMESSAGE for the listeners; a reply with neither key is accepted without
		// any notice.
		Log.i("selldroid info", "starting request for new licence");
		Log.i("selldroid info", new Date().toLocaleString());
		synchronized (connectionLock) {
			if (finish)
				return;
			mconnection = ConnectionFactory.INSTANCE
					.getLicenceConection(SellDroidUpdateService.this);
		}
		JSONObject mobj = new JSONObject();
		mobj.put("company", mmap.get(COMPANY));
		mobj.put("name", mmap.get(NAME));
		mobj.put("surname", mmap.get(SURNAME));
		mobj.put("email", mmap.get(EMAIL));
		mobj.put("telephone", mmap.get(TELEPHONE));
		mobj.put("lic_no", mmap.get(LICNO));

		String resp = mconnection.sendLicenceInfo(mobj);
		Log.i("selldroid info", "got: " + resp);
		JSONObject response = new JSONObject(resp);
		if (response.has("licence"))
			LicenceManager.INSTANCE.updateLicence(
					response.getJSONObject("licence"), mconnection, this);
		if (response.has("msg")) {
			Message msg = notifyHandler.obtainMessage();
			msg.what = SINGLEMESSAGE;
			msg.obj = response.get("msg");
			notifyHandler.sendMessage(msg);
		}
		Log.i("selldroid info", "finished");
		Log.i("selldroid info", new Date().toLocaleString());
	}

	/**
	 * Gets the licence or throws when the server gives none.
	 * 
	 * @param conn
	 *            the connection
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 * @throws JSONException
	 *             the JSON exception
	 * @throws Exception
	 */
	private void getLicenceOrThrow(SellDroidConnection conn)
			throws IOException, JSONException, Exception {
		// Fetches the licence on conn and stores it through LicenceManager.updateLicence. With no
		// licence in the reply it throws, using the server's msg as the exception text when
		// present, so the worker reports it through ERROR and the job stops there.
		Log.i("selldroid info", "Checking new licence...");
		Log.i("selldroid info", new Date().toLocaleString());
		UpdateStateHandler ust = new UpdateStateHandler(1,
				"Pobieram informacje licencyjne.");
		ust.updateState(0);
		String resp = conn.getLicence();
		Log.i("selldroid info", "got:");
		Log.i("selldroid info", resp);
		JSONObject response = new JSONObject(resp);
		if (response.has("licence")) {
			LicenceManager.INSTANCE.updateLicence(
					response.getJSONObject("licence"), conn,
					SellDroidUpdateService.this);
			// Progress reaches 1 of 1 only on success; on failure the bar stays at 0 when the
			// error arrives.
			ust.updateState(1);
			Log.i("delldroid info", "finished");
			Log.i("selldroid info", new Date().toLocaleString());
		} else if (response.has("msg")) {
			throw new Exception(response.getString("msg"));
		} else
			throw new Exception("Brak licencji!");

	}

	/**
	 * Synch prefs.
	 * 
	 * @param mconnection
	 *            the mconnection
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 * @throws JSONException
	 *             the JSON exception
	 */
	private void synchPrefs(SellDroidConnection mconnection) throws IOException,
			JSONException {
		// Sends the local preferences as JSON and hands the server's reply to
		// PermissionManager.updateFromJSON. It is one call each way, shown as a one-step progress
		// bar.
		Logger.synch("ps", this);
		UpdateStateHandler ust = new UpdateStateHandler(1, "Synchronizuj\u0119 ustawienia.");
		ust.updateState(0);
		PermissionManager.INSTANCE.updateFromJSON(
				new JSONObject(mconnection.synchPrefs(PreferencesManager.INSTANCE.getJSONForm(this))),
				this);
		ust.updateState(1);
		Logger.synch("pk", this);
	}

	/**
	 * Recover history.
	 * 
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 * @throws JSONException
	 *             the JSON exception
	 */
	private void recoverHistory() throws IOException, JSONException {
		// Entry for GET_HISTORY. A single getHistoryInfo call supplies counts and starting ids,
		// then payments, orders and surveys are fetched in that order on the update connection.
		// The first progress bar is shown at 0 and never advanced; each recover method reports its
		// own bar after it.
		Logger.synch("hs", this);
		UpdateStateHandler ust = new UpdateStateHandler(1, "Pobieram informacje o histori.");
		ust.updateState(0);
		synchronized (connectionLock) {
			if (finish)
				return;
			mconnection = ConnectionFactory.INSTANCE
					.getUpdateConnection(SellDroidUpdateService.this);
		}
		JSONObject historyInfo = new JSONObject(mconnection.getHistoryInfo());
		recoverPayments(mconnection, historyInfo);
		recoverOrders(mconnection, historyInfo);
		recoverSurveys(mconnection, historyInfo);
		Logger.synch("hk", this);
	}

	/**
	 * Recover payments.
	 * 
	 * @param conn
	 *            the conn
	 * @param info
	 *            the info
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 * @throws JSONException
	 *             the JSON exception
	 */
	private void recoverPayments(SellDroidConnection conn, JSONObject info)
			throws IOException, JSONException {
		// Starts at payment_id and moves forward by the length of each page: a start of 100 and a
		// page of 20 rows make the next request 120. A null payment_id ends the step right after
		// showing 0 progress, and the loop stops when payments_finished appears.
		Logger.synch("hos", this);
		UpdateStateHandler ust = new UpdateStateHandler(
				info.getInt("payments_count"), "Pobieram p\u0142atno\u015bci.");
		ust.updateState(0);
		if (info.isNull("payment_id"))
			return;
		long next_id = info.getLong("payment_id");
		JSONObject ret;
		JSONArray ja;

		while (true) {
			ret = new JSONObject(conn.getPayments(next_id));
			if (ret.has("payments_finished")) {
				Logger.synch("hok", this);
				break;
			}
			ja = ret.getJSONArray("payments");
			Payment.bulkUpdate(ja, this);
			ust.updateState(ja.length());
			next_id += ja.length();
		}
	}

	/**
	 * Recover surveys.
	 * 
	 * @param conn
	 *            the conn
	 * @param info
	 *            the info
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 * @throws JSONException
	 *             the JSON exception
	 */
	private void recoverSurveys(SellDroidConnection conn, JSONObject info)
			throws IOException, JSONException {
		// Same as the payments step with survey_id, surveysh and surveysh_finished;
		// Surveysfill.bulkUpdate stores each page.
		Logger.synch("hss", this);
		UpdateStateHandler ust = new UpdateStateHandler(
				info.getInt("surveys_count"), "Pobieram serwisy.");
		ust.updateState(0);
		if (info.isNull("survey_id"))
			return;
		long next_id = info.getLong("survey_id");
		JSONObject ret;
		JSONArray ja;

		while (true) {
			ret = new JSONObject(conn.getSurveys(next_id));
			if (ret.has("surveysh_finished")) {
				Logger.synch("hsk", this);
				break;
			}
			ja = ret.getJSONArray("surveysh");
			Surveysfill.bulkUpdate(ja, this);
			ust.updateState(ja.length());
			next_id += ja.length();
		}
	}

	/**
	 * Recover orders.
	 * 
	 * @param conn
	 *            the conn
	 * @param info
	 *            the info
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 * @throws JSONException
	 *             the JSON exception
	 */
	private void recoverOrders(SellDroidConnection conn, JSONObject info)
			throws IOException, JSONException {
		// Fetches one order per request. i starts at order_id and is incremented after every call,
		// the final finished one included. Each order goes to OrderView.bulkInsert and advances
		// progress by 1.
		Logger.synch("hzs", this);
		UpdateStateHandler ust = new UpdateStateHandler(
				info.getInt("orders_count"), "Pobieram zam\u00f3wienia.");
		ust.updateState(0);
		if (info.isNull("order_id"))
			return;
		long i = info.getLong("order_id");
		JSONObject ret;
		JSONObject order;

		while (true) {
			ret = new JSONObject(conn.getOrder(i++));
			if (ret.has("finished")) {
				Logger.synch("hzk", this);
				break;
			}
			order = ret.getJSONObject("order");
			OrderView.bulkInsert(order, this);

			ust.updateState(1);
		}
	}

	/**
	 * Posts orders the server has not yet received. getExpectedNumbers gives expected_order_id;
	 * the row one below it is set to sent 1 only if it has sent 2, and every row with _id at or
	 * above it is posted in ascending order. Example: expected 15 with local rows up to 17 settles
	 * row 14 if its sent is 2, then posts 15, 16 and 17.
	 */
	private void sendPendingOrders(SellDroidConnection mConnection)
			throws IOException, JSONException {
		Logger.synch("wzzs", this);
		retry: while (true) {
			String fromServer = mConnection.getExpectedNumbers();
			JSONObject synch = new JSONObject(fromServer);

			ContentValues values = new ContentValues();
			values.put("sent", 1);
			ContentResolver mResolver = getContentResolver();

			getContentResolver().update(
					SellDroidContentProvider.ORDERSHEADERS.CONTENT_URI, values,
					"_id = ? and sent=2",
					new String[] { Long.toString(synch
							.getLong("expected_order_id") - 1) });
			Cursor mCursor = mResolver.query(
					SellDroidContentProvider.ORDERSHEADERS.CONTENT_URI, null, "_id >= ?",
					new String[] { Long.toString(synch
							.getLong("expected_order_id")) }, "_id ASC");
			// On an empty cursor moveToFirst leaves it after the last row, so the loop does not
			// run.
			mCursor.moveToFirst();
			Order mOrder;
			while (!mCursor.isAfterLast()) {
				mOrder = new Order(mCursor, SellDroidUpdateService.this);
				// Each order is marked pre-sent before posting and marked sent only when postOrder
				// returns something other than null.
				mOrder.markAsPreSent(SellDroidUpdateService.this);
				// A null reply restarts the step from fresh expected numbers. The step repeats
				// until every remaining row has been answered, and rows the server now counts as
				// received are not posted again.
				if (null == mConnection
						.postOrder(mOrder.toJSON())) {
					// no answer: fetch the expected numbers again and retry
					mCursor.close();
					continue retry;
				} else {
					mOrder.markAsSent(SellDroidUpdateService.this);
					mCursor.moveToNext();
				}
			}
			mCursor.close();
			Logger.synch("wzzk", this);
			break;
		}
	}

	/**
	 * Same scheme as the order upload, driven by expected_payment_id and the payments table; each
	 * payment is built from the cursor row and serialised with toJsonObject.
	 */
	private void sendPendingPayments(SellDroidConnection mConnection)
			throws IOException, JSONException {
		Logger.synch("wpps", this);

		retry: while (true) {
			String fromServer = mConnection.getExpectedNumbers();
			Log.e("jdoe debug", fromServer);
			JSONObject synch = new JSONObject(fromServer);
			ContentValues values = new ContentValues();
			values.put("sent", 1);
			ContentResolver mResolver = getContentResolver();
			getContentResolver().update(
					SellDroidContentProvider.PAYMENTS_T.CONTENT_URI, values,
					"_id = ? and sent=2",
					new String[] { Long.toString(synch
							.getLong("expected_payment_id") - 1) });
			Cursor mCursor = mResolver.query(
					SellDroidContentProvider.PAYMENTS_T.CONTENT_URI, null, "_id >= ?",
					new String[] { Long.toString(synch
							.getLong("expected_payment_id")) }, "_id ASC");
			mCursor.moveToFirst();
			Payment mPayment;
			while (!mCursor.isAfterLast()) {
				mPayment = new Payment(mCursor, SellDroidUpdateService.this);
				mPayment.markAsPreSent(SellDroidUpdateService.this);
				if (null == mConnection.postPayment(mPayment
						.toJsonObject(SellDroidUpdateService.this))) {
					mCursor.close();
					continue retry;
				} else {
					mPayment.markAsSent(SellDroidUpdateService.this);
					mCursor.moveToNext();
				}
			}
			mCursor.close();
			Logger.synch("wppk", this);
			break;
		}
	}

	private void sendNewCustomers(SellDroidConnection mConnection)
			throws IOException, JSONException {
		// Same scheme with expected_newcust_id, but with two differences. The row one below the
		// expected id is set to sent 1 whatever its current value, and the query also picks rows
		// with sent 2 or status 3 below the expected id. All of them are posted in _id order.
		Logger.synch("wppc1", this);
		retry: while (true) {
			String fromServer = mConnection.getExpectedNumbers();
			Log.e("jdoe debug", fromServer);
			JSONObject synch = new JSONObject(fromServer);
			ContentValues values = new ContentValues();
			values.put("sent", 1);
			ContentResolver mResolver = getContentResolver();
			getContentResolver().update(
					SellDroidContentProvider.CUSTOMERS.CONTENT_URI, values,
					"_id == ? ",
					new String[] { Long.toString(synch
							.getLong("expected_newcust_id") - 1) });
			Cursor mCursor = mResolver.query(
					SellDroidContentProvider.CUSTOMERS.CONTENT_URI, null, "_id >= ? or sent=2 or status=3 ",
					new String[] { Long.toString(synch
							.getLong("expected_newcust_id")) }, "_id ASC");
			mCursor.moveToFirst();
			Customer mCustomer;
			while (!mCursor.isAfterLast()) {
				mCustomer = new Customer(mCursor);
				mCustomer.markAsPreSent(SellDroidUpdateService.this);
				if (null == mConnection.postNewCust(mCustomer
						.toJsonObject(SellDroidUpdateService.this))) {
					mCursor.close();
					continue retry;
				} else {
					mCustomer.markAsSent(SellDroidUpdateService.this);
					mCursor.moveToNext();
				}
			}
			mCursor.close();
			Logger.synch("wppc2", this);
			break;
		}
	}

	private void sendPendingSurveys(SellDroidConnection mConnection)
			throws IOException, JSONException {
		// Same scheme with expected_survey_id and the surveysfill table. Each successful post also
		// logs the customer id, the survey id and the expected id read at the start of that pass.
		Logger.synch("wppsus", this);

		retry: while (true) {
			String fromServer = mConnection.getExpectedNumbers();
			Log.e("jdoe debug", fromServer);
			JSONObject synch = new JSONObject(fromServer);
			ContentValues values = new ContentValues();
			values.put("sent", 1);
			ContentResolver mResolver = getContentResolver();
			getContentResolver().update(
					SellDroidContentProvider.SURVEYSFILL.CONTENT_URI, values,
					"_id = ? and sent=2",
					new String[] { Long.toString(synch
							.getLong("expected_survey_id") - 1) });
			Cursor mCursor = mResolver.query(
					SellDroidContentProvider.SURVEYSFILL.CONTENT_URI, null, "_id >= ? ",
					new String[] { Long.toString(synch
							.getLong("expected_survey_id")) }, "_id ASC");
			mCursor.moveToFirst();
			Surveysfill mSurveysfill;
			while (!mCursor.isAfterLast()) {
				mSurveysfill = new Surveysfill(mCursor, SellDroidUpdateService.this);
				mSurveysfill.markAsPreSent(SellDroidUpdateService.this);
				if (null == mConnection.postSurveyFill(mSurveysfill
						.toJsonObject(SellDroidUpdateService.this))) {
					mCursor.close();
					continue retry;
				} else {
					mSurveysfill.markAsSent(SellDroidUpdateService.this);
					Logger.info("wppsu", String.format("%s;%s;%s",
							mSurveysfill.getCustomerId(),
							mSurveysfill.getIdAnkieta(), synch.getLong("expected_survey_id")), this);
					mCursor.moveToNext();
				}
			}
			mCursor.close();
			Logger.synch("wppsuk", this);
			break;
		}
	}

	/**
	 * Stores the server's next expected ids for orders, payments, survey fills and new customers
	 * through InfoManager. Then it rebuilds each lookup, discount, promotion and invoice table by
	 * deleting all rows and paging them in again, with one progress bar per table sized from
	 * updateInfo. Each table's delete comes right before its download.
	 */
	private void updateSmallRelations(SellDroidConnection mConnection,
			JSONObject updateInfo) throws IOException, JSONException {
		ContentResolver mResolver = getContentResolver();
		// These use the same key names that the send methods read from getExpectedNumbers.
		InfoManager.INSTANCE.setNextOrderNum(
				updateInfo.getLong("expected_order_id"), this);
		InfoManager.INSTANCE.setNextPaymentNum(
				updateInfo.getLong("expected_payment_id"), this);
		InfoManager.INSTANCE.setNextSurveysFillNum(
				updateInfo.getLong("expected_survey_id"), this);
		InfoManager.INSTANCE.setNextCustomerNum(
				updateInfo.getLong("expected_newcust_id"), this);
		Log.i("selldroid info", "Updating group1");
		UpdateStateHandler mHandler = new UpdateStateHandler(
				updateInfo.getInt(SimpleTableUpdateDetails.GROUP1.count),
				"Aktualizacja grup towarowych (grupa 1)...");
		mHandler.updateState(0);
		// Clearing first means the paged download rebuilds the table from empty; a failure midway
		// leaves it partly filled.
		mResolver.delete(SellDroidContentProvider.SimpleTables.GROUP1.getUri(), null, null);
		updateSimpleTable(SimpleTableUpdateDetails.GROUP1, mHandler, mConnection);
		Log.i("selldroid info", "Updating group2");
		mHandler = new UpdateStateHandler(
				updateInfo.getInt(SimpleTableUpdateDetails.GROUP2.count),
				"Aktualizacja grup towarowych (grupa 2)...");
		mHandler.updateState(0);
		mResolver.delete(SellDroidContentProvider.SimpleTables.GROUP2.getUri(), null, null);
		updateSimpleTable(SimpleTableUpdateDetails.GROUP2, mHandler, mConnection);
		Log.i("selldroid info", "Updating group3");
		mHandler = new UpdateStateHandler(
				updateInfo.getInt(SimpleTableUpdateDetails.GROUP3.count),
				"Aktualizacja grup towarowych (grupa 3)...");
		mHandler.updateState(0);
		mResolver.delete(SellDroidContentProvider.SimpleTables.GROUP3.getUri(), null, null);
		updateSimpleTable(SimpleTableUpdateDetails.GROUP3, mHandler, mConnection);
		Log.i("selldroid info", "Updating magasines");
		mHandler = new UpdateStateHandler(
				updateInfo.getInt(SimpleTableUpdateDetails.MAGASINES.count),
				"Aktualizacja magazyn\u00f3w...");
		mHandler.updateState(0);
		mResolver.delete(SellDroidContentProvider.SimpleTables.MAGASINES.getUri(), null, null);
		updateSimpleTable(SimpleTableUpdateDetails.MAGASINES, mHandler, mConnection);
		Log.i("selldroid info", "Updating cities");
		mHandler = new UpdateStateHandler(
				updateInfo.getInt(SimpleTableUpdateDetails.CITIES.count),
				"Aktualizacja automat\u00f3w...");
		mHandler.updateState(0);
		mResolver.delete(SellDroidContentProvider.SimpleTables.CITIES.getUri(), null, null);
		updateSimpleTable(SimpleTableUpdateDetails.CITIES, mHandler, mConnection);
		Log.i("selldroid info", "Updating vindication");
		// From here on the tables use their own update methods and the TableUpdateDetails keys
		// instead of SimpleTableUpdateDetails.
		mHandler = new UpdateStateHandler(
				updateInfo.getInt(TableUpdateDetails.VINDICATION.count),
				"Aktualizacja windykacji...");
		mHandler.updateState(0);
		mResolver.delete(SellDroidContentProvider.VINDICATION.CONTENT_URI, null, null);
		updateVindication(mHandler, mConnection);
		Log.i("selldroid info", "Updating product_discount");
		mHandler = new UpdateStateHandler(
				updateInfo.getInt(TableUpdateDetails.PRODUCTDISCOUNTS.count),
				"Aktualizacja automat\u00f3w1...");
		mHandler.updateState(0);
		mResolver.delete(SellDroidContentProvider.PRODUCTDISCOUNT_T.CONTENT_URI, null, null);
		updateProductDiscount(mHandler, mConnection);
		Log.i("selldroid info", "Updating group_discount");
		mHandler = new UpdateStateHandler(
				updateInfo.getInt(TableUpdateDetails.GROUPDISCOUNTS.count),
				"Aktualizacja automat\u00f3w2...");
		mHandler.updateState(0);
		mResolver.delete(SellDroidContentProvider.GROUPDISCOUNT_T.CONTENT_URI, null, null);
		updateGroupDiscount(mHandler, mConnection);
		Log.i("selldroid info", "Updating product_promotion");
		mHandler = new UpdateStateHandler(
				updateInfo.getInt(TableUpdateDetails.PRODUCTPROMOTIONS.count),
				"Aktualizacja automat\u00f3w3...");
		mHandler.updateState(0);
		mResolver.delete(SellDroidContentProvider.PRODUCTPROMOTION_T.CONTENT_URI, null, null);
		updateProductPromotion(mHandler, mConnection);
		Log.i("selldroid info", "Updating promotions");
		mHandler = new UpdateStateHandler(
				updateInfo.getInt(TableUpdateDetails.PROMOTIONS.count),
				"Aktualizacja automat\u00f3w4...");
		mHandler.updateState(0);
		mResolver.delete(SellDroidContentProvider.PROMOTIONS_T.CONTENT_URI, null, null);
		updatePromotions(mHandler, mConnection);
		Log.i("selldroid info", "Updating promo_cond");
		mHandler = new UpdateStateHandler(
				updateInfo.getInt(TableUpdateDetails.PROMO_COND.count),
				"Aktual. zawarto\u015bci ...");
		mHandler.updateState(0);
		mResolver.delete(SellDroidContentProvider.PROMO_COND_T.CONTENT_URI, null, null);
		updatePromoCond(mHandler, mConnection);
		Log.i("selldroid info", "Updating invheaders");
		// Headers are loaded before positions, and each table is emptied right before its own
		// download.
		mHandler = new UpdateStateHandler(
				updateInfo.getInt(TableUpdateDetails.INVHEADERS.count),
				"Aktualizacja naglowkow ...");
		mHandler.updateState(0);
		mResolver.delete(SellDroidContentProvider.INVHEADERS.CONTENT_URI, null, null);
		updateInvHeaders(mHandler, mConnection);
		Log.i("selldroid info", "Updating invpositions");
		mHandler = new UpdateStateHandler(
				updateInfo.getInt(TableUpdateDetails.INVPOSITIONS.count),
				"Aktualizacja pozycji ...");
		mHandler.updateState(0);
		mResolver.delete(SellDroidContentProvider.INVPOSITIONS.CONTENT_URI, null, null);
		updateInvPositions(mHandler, mConnection);
	}
}
