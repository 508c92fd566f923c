/*
 * Main menu screen. It resets the current customer and promotion in Constants, styles six buttons
 * and wires them to the order, orders, dictionary, report, sync and settings screens, and shows
 * the last sync time and the user name. While started it binds to SellDroidUpdateService and
 * registers itself as that service's Listener, so the service drives block() and unblock() to
 * disable and re-enable the buttons. The bound flag guards these callbacks and is cleared in
 * onStop, after the listener is unregistered. Two screens are opened for a result and continued in
 * onActivityResult: choosing a customer leads to a new order, and choosing a dictionary leads to
 * the customer or article list. Pressing back asks for confirmation, then starts the service in
 * mode 9 and kills the process.
 */
package com.galberio.venddroid.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.galberio.venddroid.R;
import com.galberio.venddroid.activity.base.SellDroidBaseActivity;
import com.galberio.venddroid.contentprovider.sqlhelper.SellDroidSQLiteOpenHelper;
import com.galberio.venddroid.core.Constants;
import com.galberio.venddroid.core.managers.InfoManager;
import com.galberio.venddroid.core.managers.LicenceManager;
import com.galberio.venddroid.core.managers.PermissionManager;
import com.galberio.venddroid.helpers.Helpers;
import com.galberio.venddroid.helpers.ViewHelper;
import com.galberio.venddroid.model.Customer;
import com.galberio.venddroid.model.Order;
import com.galberio.venddroid.service.SellDroidUpdateService;

import java.util.Date;

/**
 * Główny ekran aplikacji
 */
public class MainActivity extends SellDroidBaseActivity implements SellDroidUpdateService.Listener {
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult, so each must
	 * be distinct.
	 */
	private static final int REQUEST_CODE_CHOOSE_CUSTOMER_FOR_NEW_ORDER = 11;
	private static final int REQUEST_CODE_CHOOSE_CUSTOMER_FOR_VINDICATION = 12;
	private static final int CONSTANT_CHOOSE_DICTIONARY = 1;

	private Button orderButton;
	private Button debtButton;
	private Button dictButton;
	private Button reportButton;
	private Button synchButton;
	private Button settingsButton;
	private TextView synchTimeView;
	private TextView usernameView;

	/**
	 * True from bindService in onStart until onStop; block, error and unblock do nothing while it
	 * is false, so service callbacks arriving after onStop leave the UI alone.
	 */
	private boolean bound = false;
	/**
	 * Recreated on every onStart and nulled in onStop; onServiceConnected compares itself to this
	 * field to ignore connections left from an earlier start.
	 */
	private ServiceConnection mconnection;
	private SellDroidUpdateService.UpdateServiceBinder mbinder;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainmenu);
		// Clears the selected customer and promotion so the main menu starts with none chosen; the
		// sync button does the same before leaving.
		Constants.getInstance().setCustomer(0);
		Constants.getInstance().setPromo(0);

		SellDroidSQLiteOpenHelper myHelper = new SellDroidSQLiteOpenHelper(this);
		SQLiteDatabase db = myHelper.getReadableDatabase();
		// Writes every promo_cond row to the debug log under tag "aa", reading columns 0 to 4, so
		// each row must have at least five columns.
		Cursor cur = db.rawQuery("SELECT * FROM promo_cond", null);
		if (cur.getCount() > 0) {
			cur.moveToFirst();
			do {
				Log.d("aa", cur.getString(0) + "--" + cur.getString(1) + "--" + cur.getString(2) + cur.getString(3)
						+ "--" + cur.getString(4));
			} while (cur.moveToNext());
		}
		cur.close();
		db.close();
		ViewHelper.setFontSize(new int[] {
				R.id.buttonOrder, R.id.buttonDebt, R.id.buttonDict, R.id.buttonReport, R.id.buttonSynch,
				R.id.buttonSettings
		}, "button_font1", this);
		ViewHelper.setFontSize(new int[] {
				R.id.mainMenuSynchTimeView, R.id.mainMenuUsernameView, R.id.label1, R.id.label2, R.id.label3,
				R.id.label4
		}, "small_font1", this);

		Helpers.deleteOldLogs(3, this);

		orderButton = (Button) this.findViewById(R.id.buttonOrder);
		debtButton = (Button) this.findViewById(R.id.buttonDebt);
		dictButton = (Button) this.findViewById(R.id.buttonDict);
		reportButton = (Button) this.findViewById(R.id.buttonReport);
		synchButton = (Button) this.findViewById(R.id.buttonSynch);
		settingsButton = (Button) this.findViewById(R.id.buttonSettings);
		synchTimeView = (TextView) this.findViewById(R.id.mainMenuSynchTimeView);
		usernameView = (TextView) this.findViewById(R.id.mainMenuUsernameView);

		// With van-selling permission the order button is relabelled "Sprzedaż"; the click opens
		// the customer picker either way.
		if (PermissionManager.INSTANCE.canVanselling(this)) {
			orderButton.setText("Sprzedaż");
		}
		orderButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent mIntent;
				mIntent = new Intent(MainActivity.this, ViewCustomersListActivity.class);
				// The customer list is opened for a result; the chosen id comes back in
				// onActivityResult and starts an order.
				mIntent.putExtra("com.galberio.venddroid.purpose", 1);
				startActivityForResult(mIntent, REQUEST_CODE_CHOOSE_CUSTOMER_FOR_NEW_ORDER);
				overridePendingTransition(0, 0);
			}
		});

		debtButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent mIntent;
				mIntent = new Intent(MainActivity.this, ViewOrdersActivity.class);
				startActivity(mIntent);
				overridePendingTransition(0, 0);
			}
		});
		dictButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent startIntent = new Intent(MainActivity.this, ChooseDictActivity.class);
				startActivityForResult(startIntent, CONSTANT_CHOOSE_DICTIONARY);
				overridePendingTransition(0, 0);
			}
		});
		reportButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent mIntent = new Intent(MainActivity.this, ChooseReportActivity.class);
				startActivity(mIntent);
				overridePendingTransition(0, 0);
			}
		});
		synchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An active application goes to UpdateActivity, otherwise to SayHelloActivity;
				// both branches first reset the customer and promotion.
				if (InfoManager.INSTANCE.isApplicationActive(MainActivity.this)) {
					Constants.getInstance().setCustomer(0);
					Constants.getInstance().setPromo(0);
					Intent startIntent = new Intent(MainActivity.this, UpdateActivity.class);
					startActivity(startIntent);
					overridePendingTransition(0, 0);
				} else {
					Constants.getInstance().setCustomer(0);
					Constants.getInstance().setPromo(0);
					Intent startIntent = new Intent(MainActivity.this, SayHelloActivity.class);
					startActivity(startIntent);
					overridePendingTransition(0, 0);
				}
			}
		});
		settingsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent startIntent = new Intent(MainActivity.this, EditPreferencesActivity.class);
				startActivity(startIntent);
				overridePendingTransition(0, 0);
			}
		});
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_CODE_CHOOSE_CUSTOMER_FOR_NEW_ORDER:
				if (resultCode == RESULT_OK) {
					// Builds an Order for the customer whose id the list returned under
					// com.galberio.venddroid.result (0 if absent) and hands it to EditOrderActivity as
					// a bundle.
					Intent mIntent = new Intent(this, EditOrderActivity.class);
					mIntent.putExtra("com.galberio.venddroid.order",
							new Order(new Customer(
									data.getLongExtra("com.galberio.venddroid.result", 0), this)).toBudnle());
					startActivity(mIntent);
					overridePendingTransition(0, 0);
				}
				break;
			case CONSTANT_CHOOSE_DICTIONARY:
				if (resultCode == RESULT_OK) {
					int chosen = data.getIntExtra("com.galberio.venddroid.chosen", 0);
					// 1 opens the customer list for browsing, with no purpose extra and no result
					// expected; 2 opens the article list; any other value is ignored.
					switch (chosen) {
						case ChooseDictActivity.CONSTANT_CUSTOMERS:
							Intent startIntent = new Intent(MainActivity.this, ViewCustomersListActivity.class);
							startActivity(startIntent);
							overridePendingTransition(0, 0);
							break;
						case ChooseDictActivity.CONSTANT_PRODUCTS:
							Intent mIntent = new Intent(MainActivity.this, ViewArticlesListActivity.class);
							startActivity(mIntent);
							overridePendingTransition(0, 0);
							break;
						default:
							break;
					}
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		mconnection = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				bound = false;
				Toast.makeText(MainActivity.this, "USŁUGA AKTUALIZACJI PADŁA :(", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onServiceConnected(ComponentName name, final IBinder service) {
				// Only the connection created by the current onStart registers; one replaced by a
				// later onStart or nulled by onStop is not the same object as mconnection and is
				// ignored.
				if (this == mconnection) {
					mbinder = (SellDroidUpdateService.UpdateServiceBinder) service;
					mbinder.register(MainActivity.this);
				}
			}
		};
		Intent mIntent = new Intent(this, SellDroidUpdateService.class);
		bindService(mIntent, mconnection, Context.BIND_AUTO_CREATE);
		// bound is set before block() so the buttons are disabled at once and stay disabled until
		// the service calls unblock().
		bound = true;
		block();
		Date lsd = InfoManager.INSTANCE.getLastUpdateDate(this);
		// A zero timestamp means no sync has been recorded, and "???" is shown instead of a date.
		if (lsd.getTime() == 0) {
			synchTimeView.setText("???");
		} else {
			synchTimeView.setText(lsd.toLocaleString());
		}
		usernameView.setText(InfoManager.INSTANCE.getUserName(this));
		// In demo licence mode each start bumps the demo counter, and the notice is shown only
		// when incDemoCounter returns true.
		if (LicenceManager.INSTANCE.isLicenceDemo(this)) {
			if (InfoManager.INSTANCE.incDemoCounter(this)) {
				Toast.makeText(this, getResources().getString(R.string.demo_notification), Toast.LENGTH_LONG).show();
			}
		}
		// New messages open ViewMessagesActivity on top; unblock() repeats this check when the
		// service finishes.
		if (Helpers.newCommunicates(this)) {
			Intent mIntent2;
			mIntent2 = new Intent(this, ViewMessagesActivity.class);
			mIntent2.putExtra("com.galberio.venddroid.new", true);
			startActivity(mIntent2);
		}
	}

	/**
	 * synchButton is not touched here, so sync stays available while the other buttons are
	 * blocked.
	 */
	private void setComponentsState(final boolean state) {
		orderButton.setEnabled(state);
		debtButton.setEnabled(state);
		dictButton.setEnabled(state);
		reportButton.setEnabled(state);
		settingsButton.setEnabled(state);
	}

	@Override
	public void onBackPressed() {
		new AlertDialog.Builder(this).setMessage("Czy na pewno chcesz opuścić program?").setCancelable(false)
				.setPositiveButton("tak", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						Intent startIntent = new Intent(MainActivity.this, SellDroidUpdateService.class);
						// Mode 9 is passed to the service before finish and killProcess end the
						// whole process; nothing after killProcess runs.
						startIntent.putExtra("com.galberio.venddroid.mode", SellDroidUpdateService.CLOSE);
						startService(startIntent);
						MainActivity.this.finish();
						dialog.cancel();
						overridePendingTransition(0, 0);
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				}).setNegativeButton("nie", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						dialog.cancel();
					}
				}).create().show();
	}

	/**
	 * Listener callback from the update service; disables the menu buttons only while bound.
	 */
	public void block() {
		if (bound) {
			setComponentsState(false);
		}
	}

	/**
	 * Shows the service's error as a long toast, only while bound.
	 */
	public void error(final String message) {
		if (bound) {
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}

	public void progress(final int sofar, final int total, final String text) {
	}

	/**
	 * The OK button closes the dialog and also finishes this activity.
	 */
	public void showMessage(final String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message).setTitle("").setPositiveButton("ok", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				dialog.cancel();
				finish();
				overridePendingTransition(0, 0);
			}
		}).show();
	}

	public void showMessages() {
	}

	/**
	 * Called by the service when its work ends: it opens new messages if there are any, then
	 * re-enables the buttons only if the application is active, otherwise they stay disabled.
	 */
	public void unblock() {
		if (bound) {
			if (Helpers.newCommunicates(this)) {
				Intent mIntent2;
				mIntent2 = new Intent(this, ViewMessagesActivity.class);
				mIntent2.putExtra("com.galberio.venddroid.new", true);
				startActivity(mIntent2);
			}
			setComponentsState(InfoManager.INSTANCE.isApplicationActive(this));
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Also after the service was lost (bound false): the binding stays until it is unbound.
		if (mconnection != null) {
			// The binder is unregistered before unbinding so the service stops calling back;
			// mbinder is still null if the connection never completed.
			if (mbinder != null) {
				mbinder.unregister(this);
				mbinder = null;
			}
			bound = false;
			unbindService(mconnection);
		}
		// Once this is null, any late onServiceConnected from the old connection fails the
		// identity check.
		mconnection = null;
	}
}
