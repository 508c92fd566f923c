/*
 * A synchronisation screen in which each button starts SellDroidUpdateService with a different
 * mode extra, some directly and some only after a confirmation or choice dialog. While the
 * activity is started, it binds to the service and registers as its Listener. The service can then
 * disable the controls during a run (block), report progress into the bar and text view, show
 * errors and messages, and re-enable the controls when done (unblock). onStart and onStop pair the
 * bind and unbind, and mBound keeps the gated callbacks from touching views after onStop. An
 * optional radio group stores the preferred update type in PreferencesManager.
 */
package com.galberio.venddroid.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galberio.venddroid.R;
import com.galberio.venddroid.activity.base.SellDroidBaseActivity;
import com.galberio.venddroid.core.managers.PreferencesManager;
import com.galberio.venddroid.helpers.Helpers;
import com.galberio.venddroid.helpers.ViewHelper;
import com.galberio.venddroid.service.SellDroidUpdateService;
import com.galberio.venddroid.service.SellDroidUpdateService.Listener;
import com.galberio.venddroid.service.SellDroidUpdateService.UpdateServiceBinder;

public class UpdateActivity extends SellDroidBaseActivity implements Listener {

	/**
	 * Set in onStart right after bindService and cleared in onStop or when the service
	 * disconnects. block, progress, error and the enabling part of unblock do nothing while it is
	 * false.
	 */
	private boolean mBound = false;
	/**
	 * Recreated on every onStart and nulled in onStop. onServiceConnected compares itself against
	 * this field to ignore callbacks from an earlier connection.
	 */
	private ServiceConnection mConnection;
	/**
	 * Null until the service connects. onStop uses it to unregister this listener.
	 */
	private UpdateServiceBinder mbinder;
	private Button fastSynchButton;
	private Button fullSynchButton;
	private Button sendSynchButton;
	private Button fileSynchButton;
	private Button historyRecoveryButton;
	private Button buttonSendFiles;
	
	private ProgressBar mBar;
	private TextView textViewUpdateInfo;
	/**
	 * Made visible when the controls are disabled and hidden when they are enabled; see
	 * setActiveComponentsState.
	 */
	private TableLayout tableLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update);
		
		ViewHelper.setFontSize(new int[]{R.id.buttonFastSynch, R.id.buttonFullSynch, R.id.buttonSendSynch, 
				                         R.id.buttonFileSynch, R.id.buttonSendFiles, R.id.buttonHistoryRecovery}, "button_font1", this);
		ViewHelper.setFontSize(new int[]{R.id.textViewUpdateInfo}, "small_font3", this);
		
		mBar = (ProgressBar) findViewById(R.id.progressBarUpdate);
		textViewUpdateInfo = (TextView) findViewById(R.id.textViewUpdateInfo);
		
		tableLayout = (TableLayout) findViewById(R.id.tableLayoutRows);
		
		fastSynchButton = (Button) findViewById(R.id.buttonFastSynch);
		fullSynchButton = (Button) findViewById(R.id.buttonFullSynch);
		sendSynchButton = (Button) findViewById(R.id.buttonSendSynch);
		fileSynchButton = (Button) findViewById(R.id.buttonFileSynch);
		buttonSendFiles = (Button) findViewById(R.id.buttonSendFiles);
		historyRecoveryButton = (Button) findViewById(R.id.buttonHistoryRecovery);
		
		// These two modes start immediately with no confirmation. getListenerForMode builds their
		// click handlers.
		sendSynchButton.setOnClickListener(getListenerForMode(SellDroidUpdateService.SEND_UPDATE));
		fastSynchButton.setOnClickListener(getListenerForMode(SellDroidUpdateService.FAST_UPDATE));
		
		
		historyRecoveryButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// History recovery is refused while Helpers reports data still to send. Only when
				// nothing is pending does the confirmation appear, and only its positive button
				// starts GET_HISTORY.
				if (Helpers.isAnythingToSend(UpdateActivity.this)) {
					Toast.makeText(UpdateActivity.this, "Przed rozpoczęciem przywracania historii należy wysłać wszystkie zamówienia.", Toast.LENGTH_LONG).show();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(UpdateActivity.this);
					// setCancelable(false) means the back key or an outside touch cannot dismiss
					// the dialog, so the user must press one of its buttons.
					builder.setMessage("Jesteś pewien?").setCancelable(false).setPositiveButton("Tak", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							Intent startIntent = new Intent(UpdateActivity.this,SellDroidUpdateService.class);
							startIntent.putExtra("com.galberio.venddroid.mode", SellDroidUpdateService.GET_HISTORY);
							startService(startIntent);
						}
					}).setNegativeButton("Nie", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					}); AlertDialog alert = builder.create(); alert.show();
				}
			}
		});
		
		
		// A full update always asks for confirmation first; the negative button only closes the
		// dialog.
		fullSynchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(UpdateActivity.this);
				builder.setMessage("Jesteś pewien?").setCancelable(false)
				.setPositiveButton("Tak", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						Intent startIntent = new Intent(UpdateActivity.this,SellDroidUpdateService.class);
						startIntent.putExtra("com.galberio.venddroid.mode", SellDroidUpdateService.FULL_UPDATE);
						startService(startIntent);
					}}).setNegativeButton("Nie", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
		
		
		// The positive button starts SYNCH_FILES_FAST, the neutral one starts SYNCH_FILES_FULL,
		// and the negative one just closes the dialog, so no mode is sent without a choice.
		fileSynchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(UpdateActivity.this);
					builder.setMessage("Pamiętaj, że do przesyłania plików konieczne jest wydajne łącze internetowe. Operacja może zając dłuższy czas.")
					       .setCancelable(false)
					       .setPositiveButton("przyrostowa synchronizacja", new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					        	   dialog.cancel();
									Intent startIntent = new Intent(UpdateActivity.this,SellDroidUpdateService.class);
									startIntent.putExtra("com.galberio.venddroid.mode", SellDroidUpdateService.SYNCH_FILES_FAST);
									startService(startIntent);
					           }
					       }).setNeutralButton("pełna synchronizacja", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
									Intent startIntent = new Intent(UpdateActivity.this,SellDroidUpdateService.class);
									startIntent.putExtra("com.galberio.venddroid.mode", SellDroidUpdateService.SYNCH_FILES_FULL);
									startService(startIntent);
								}		
							}).setNegativeButton("anuluj", new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					                dialog.cancel();
					           }
					       });
					AlertDialog alert = builder.create();
					alert.show();
			}
		});
		
		
		
		// The same three-way dialog as the file synch button, but it starts SEND_FILES_FAST or
		// SEND_FILES_FULL.
		buttonSendFiles.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(UpdateActivity.this);
					builder.setMessage("Pamiętaj, że do przesyłania plików konieczne jest wydajne łącze internetowe. Operacja może zając dłuższy czas.")
					       .setCancelable(false)
					       .setPositiveButton("przyrostowa synchronizacja", new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					        	   dialog.cancel();
									Intent startIntent = new Intent(UpdateActivity.this,SellDroidUpdateService.class);
									startIntent.putExtra("com.galberio.venddroid.mode", SellDroidUpdateService.SEND_FILES_FAST);
									startService(startIntent);
					           }
					       }).setNeutralButton("pełna synchronizacja", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
									Intent startIntent = new Intent(UpdateActivity.this,SellDroidUpdateService.class);
									startIntent.putExtra("com.galberio.venddroid.mode", SellDroidUpdateService.SEND_FILES_FULL);
									startService(startIntent);
								}		
							}).setNegativeButton("anuluj", new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					                dialog.cancel();
					           }
					       });
					AlertDialog alert = builder.create();
					alert.show();
			}
		});
		
		
		// These three views are looked up whether or not the choice is visible, because
		// setActiveComponentsState enables and disables them in every case.
		rg = (RadioGroup) findViewById(R.id.radioButtonGroupChangeView); 
		local = (RadioButton) findViewById(R.id.radioButtonLocal); 
		global = (RadioButton) findViewById(R.id.radioButtonGlobal); 
		
		// Update type 0 is global, anything else is local
		if (PreferencesManager.INSTANCE.isUpdateChoiceVisible(UpdateActivity.this)) {
			rg.setVisibility(View.VISIBLE);
			// The saved choice is checked before the listener is attached, so restoring it does
			// not write it back. Example: a stored type of 1 checks local, and tapping global then
			// stores 0.
			if (PreferencesManager.INSTANCE.getUpdateType(UpdateActivity.this) == 0L) {
				global.setChecked(true);
			} else {
				local.setChecked(true);
			}
			rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// Any checked id other than the global button stores 1, so this screen only
					// ever writes 0 or 1.
					PreferencesManager.INSTANCE.setUpdateType(checkedId == R.id.radioButtonGlobal ? 0L : 1L, UpdateActivity.this);
				}
			});
		}
	}
	
	private RadioButton local;
	private RadioButton global;
	private RadioGroup rg;

	/**
	 * Each call returns a new handler that captures mode, so each button starts the service with
	 * its own mode and shows no dialog.
	 */
	private View.OnClickListener getListenerForMode(final int mode) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				Intent startIntent = new Intent(UpdateActivity.this,SellDroidUpdateService.class);
				startIntent.putExtra("com.galberio.venddroid.mode", mode);
				startService(startIntent);
			}
		};
	}

	@Override
	protected void onStart() {
		super.onStart();
		mConnection = new ServiceConnection() {
			public void onServiceDisconnected(ComponentName name) {
				mBound = false;
				Toast.makeText(UpdateActivity.this, "USŁUGA AKTUALIZACJI PADŁA :(", Toast.LENGTH_LONG).show();
			}
			public void onServiceConnected(ComponentName name, IBinder service) {
				// A connection that onStop has already replaced or cleared fails this test, so a
				// late callback does not register a stopped activity.
				if (mConnection == this) {
					mbinder = (UpdateServiceBinder) service;
					mbinder.register(UpdateActivity.this);
				}
			}
		};
		Intent mIntent = new Intent(this, SellDroidUpdateService.class);
		bindService(mIntent, mConnection, Context.BIND_AUTO_CREATE);
		// Marked bound before the connection completes so the block() below disables the controls
		// at once. They stay disabled until the service calls unblock.
		mBound = true;
		block();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// mbinder is null if the service never connected. Unregistering before the unbind stops
		// the callbacks first.
		if (mBound) {
			if (mbinder != null) {
				mbinder.unregister(this);
				mbinder = null;
			}
			unbindService(mConnection);
			mBound = false;
		}
		// Clearing the field makes any pending onServiceConnected fail its identity check.
		mConnection = null;
	}

	@Override
	public void block() {
		if (mBound) {
			setActiveComponentsState(false);
		}
	}

	@Override
	public void unblock() {
		// The new-messages check runs even when not bound; only re-enabling the controls depends
		// on mBound.
		if (Helpers.newCommunicates(this)) {
			Intent mIntent = new Intent(this, ViewMessagesActivity.class);
			mIntent.putExtra("com.galberio.venddroid.new", true);
			startActivity(mIntent);
		}
		if (mBound) {
			setActiveComponentsState(true);
		}
	}

	/**
	 * All six buttons and the three radio views are toggled together, even when the radio group is
	 * hidden.
	 */
	private void setActiveComponentsState(boolean enable) {
		fastSynchButton.setEnabled(enable);
		fullSynchButton.setEnabled(enable);
		sendSynchButton.setEnabled(enable);
		fileSynchButton.setEnabled(enable);
		historyRecoveryButton.setEnabled(enable);
		buttonSendFiles.setEnabled(enable);
		rg.setEnabled(enable);
		local.setEnabled(enable);
		global.setEnabled(enable);
		
		if (enable) {
			tableLayout.setVisibility(View.INVISIBLE);
		} else {
			tableLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void progress(int sofar, int total, String text) {
		if (mBound) {
			// The max is set before the progress so the bar clamps sofar against the new total
			// rather than the old one. For example, with an old max of 100, a report of 300 of 500
			// would otherwise show as 100.
			mBar.setMax(total);
			mBar.setProgress(sofar);
			textViewUpdateInfo.setText(text);
		}
	}

	@Override
	public void error(String msg) {
		// Shows the service's own message text, and only while bound.
		if (mBound)
			Toast.makeText(UpdateActivity.this, msg, Toast.LENGTH_LONG).show();
	}

	@Override
	public void showMessage(String message) {
		// Unlike block and progress, this dialog is not gated on mBound. Pressing ok only closes
		// the dialog and leaves the screen open.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message).setTitle("")
				.setPositiveButton("ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).show();

	}

	/**
	 * Message-list events are ignored on this screen.
	 */
	@Override
	public void showMessages() {
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	    fastSynchButton = null;
	    fullSynchButton = null;
	    sendSynchButton = null;
	    buttonSendFiles = null;
	    mBar = null;
	    textViewUpdateInfo = null;
	    tableLayout = null;
	}
	
}
