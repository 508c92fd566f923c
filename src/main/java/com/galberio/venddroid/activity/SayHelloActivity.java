/*
 * Collects a user's company, name, surname, email and telephone, plus an editable licence number,
 * and hands them to SellDroidUpdateService through a startService intent. While the activity is
 * started, it binds to the same service and registers itself as its Listener. The service then
 * drives block and unblock, which disable and re-enable the form, and showMessage, whose ok button
 * closes the screen. onStop unregisters and unbinds, and mBound gates block, unblock and error so
 * they do nothing afterwards. Before the form is shown, onCreate may replace the stored licence
 * number, and the licence field starts with whatever LicenceManager holds.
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
import android.widget.EditText;
import android.widget.Toast;

import com.galberio.venddroid.R;
import com.galberio.venddroid.activity.base.SellDroidBaseActivity;
import com.galberio.venddroid.core.managers.DeviceInfoManager;
import com.galberio.venddroid.core.managers.LicenceManager;
import com.galberio.venddroid.helpers.Helpers;
import com.galberio.venddroid.helpers.StringHelper;
import com.galberio.venddroid.helpers.ViewHelper;
import com.galberio.venddroid.service.SellDroidUpdateService;
import com.galberio.venddroid.service.SellDroidUpdateService.Listener;
import com.galberio.venddroid.service.SellDroidUpdateService.UpdateServiceBinder;

public class SayHelloActivity extends SellDroidBaseActivity implements Listener {

	/**
	 * True from bindService in onStart until onStop unbinds. onServiceDisconnected also clears it,
	 * and the Listener callbacks check it so they do nothing once the activity is not bound.
	 */
	private boolean mBound;
	/**
	 * Set only when the connection delivers its binder. It is null before that and after onStop,
	 * which is why onStop checks it before unregistering.
	 */
	private UpdateServiceBinder mbinder;
	/**
	 * A fresh instance is made on each onStart. onServiceConnected compares itself against this
	 * field, so a callback for an earlier connection is ignored.
	 */
	private ServiceConnection mConnection;
	
	private EditText editTextCompany;
	private EditText editTextName;
	private EditText editTextSurname;
	private EditText editTextEmail;
	private EditText editTextTelephone;
	
	private EditText editTextLicence;
	
	private Button buttonSend;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.say_hello);
		ViewHelper.setFontSize(new int[]{R.id.buttonSend}, "button_font1", this);
		
		ViewHelper.setFontSize(new int[]{
		R.id.label1,R.id.label2,
		R.id.label3,R.id.label4,
		R.id.label5}, "small_font3", this);
		
		ViewHelper.setFontSize(new int[]{
		R.id.editTextCompany,
		R.id.editTextEmail,
		R.id.editTextName,
		R.id.editTextSurname,
		R.id.editTextTelephone,R.id.editTextLicence
		}, "big_font1", this);
		
		// Replace the default licence number with one derived from the Wi-Fi MAC (or a random string)
		if (LicenceManager.INSTANCE.getLicNo(SayHelloActivity.this).equals("VENDDROID0000000")) {
			// The new number is "VD2-" plus the MAC with colons removed, e.g. AA:BB:CC:DD:EE:FF
			// gives VD2-AABBCCDDEEFF. If the device reports a blank MAC, "X" plus a random string
			// takes its place.
			String liclic = "VD2-";
			String macmac = DeviceInfoManager.INSTANCE.getWifiMac(this).replace(":", "");
			if (macmac.trim().length() == 0) macmac = "X" + DeviceInfoManager.INSTANCE.getRandomStr(11);
			liclic += macmac;
			// Once stored, the number no longer equals the fixed default, so on later launches the
			// check above is false and no new number is generated.
			LicenceManager.INSTANCE.setLicNo(liclic, this);
		}
		
		editTextCompany = (EditText) findViewById(R.id.editTextCompany);
		editTextName = (EditText) findViewById(R.id.editTextName);
		editTextSurname = (EditText) findViewById(R.id.editTextSurname);
		editTextEmail = (EditText) findViewById(R.id.editTextEmail);
		editTextTelephone = (EditText) findViewById(R.id.editTextTelephone);
		editTextLicence = (EditText) findViewById(R.id.editTextLicence);
		
		// The licence field is editable but is not validated; whatever it holds is saved when Send
		// succeeds.
		editTextLicence.setText(LicenceManager.INSTANCE.getLicNo(SayHelloActivity.this));
		
		buttonSend = (Button) findViewById(R.id.buttonSend);
		
		buttonSend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Each field is escaped before validation, so the checks below see the escaped
				// text. They only reject empty strings, so a field containing only spaces passes.
				String company = StringHelper.escape(editTextCompany.getText().toString());
				String name = StringHelper.escape(editTextName.getText().toString());
				String surname = StringHelper.escape(editTextSurname.getText().toString());
				String email = StringHelper.escape(editTextEmail.getText().toString());
				String telephone = StringHelper.escape(editTextTelephone.getText().toString());
				
				// The && chain stops at the first empty field, and a single toast is shown rather
				// than one per field.
				if (validateCompany(company) && validateName(name) && validateSurname(surname) && validateEmail(email) && validateTelephone(telephone)) {
					// The licence text is saved first, and the intent below reads it back from
					// LicenceManager rather than from the field.
					LicenceManager.INSTANCE.setLicNo(String.valueOf(editTextLicence.getText()), SayHelloActivity.this);
					Intent mintent = new Intent(SayHelloActivity.this,SellDroidUpdateService.class);
					mintent.putExtra("com.galberio.venddroid.company", company);
					mintent.putExtra("com.galberio.venddroid.name", name);
					mintent.putExtra("com.galberio.venddroid.surname", surname);
					mintent.putExtra("com.galberio.venddroid.email", email);
					mintent.putExtra("com.galberio.venddroid.telephone", telephone);
					mintent.putExtra("com.galberio.venddroid.lic_no", LicenceManager.INSTANCE.getLicNo(SayHelloActivity.this));
					// The service picks its work from the mode extra, and this screen always sends
					// 4.
					mintent.putExtra("com.galberio.venddroid.mode", 4);
					startService(mintent);
				} else {
					Toast.makeText(SayHelloActivity.this, getResources().getString(R.string.SayHello_FillAllFields_Alert), Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	
	/**
	 * All five validators apply the same rule: false for null or an empty string, true otherwise.
	 */
	private boolean validateCompany(String field) {
		if (field == null)
			return false;
		if (field.length() <= 0)
			return false;

		return true;
	}

	private boolean validateName(String field) {
		if (field == null)
			return false;
		if (field.length() <= 0)
			return false;
		return true;
	}

	private boolean validateSurname(String field) {
		if (field == null)
			return false;
		if (field.length() <= 0)
			return false;
		return true;
	}

	private boolean validateEmail(String field) {
		if (field == null)
			return false;
		if (field.length() <= 0)
			return false;
		return true;
	}

	private boolean validateTelephone(String field) {
		if (field == null)
			return false;
		if (field.length() <= 0)
			return false;
		return true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		editTextCompany = null;
		editTextName  = null;
		editTextSurname  = null;
		editTextEmail = null;
		editTextTelephone = null;
		buttonSend = null;
		
	}

	@Override
	public void block() {
		// Also called from onStart right after binding, so the form starts disabled and is enabled
		// only when the service calls unblock.
		if (mBound) {
			setComponentsState(false);
		}
	}

	@Override
	public void unblock() {
		if (mBound) {
			// Before re-enabling the form, opens ViewMessagesActivity with the "new" flag whenever
			// Helpers.newCommunicates returns true.
			if (Helpers.newCommunicates(this)) {
				Intent mIntent = new Intent(this,ViewMessagesActivity.class);
				mIntent.putExtra("com.galberio.venddroid.new", true);
				startActivity(mIntent);
			}
			setComponentsState(true);
		}
	}

	@Override
	public void showMessage(String message) {
		// This is not gated on mBound. Pressing ok closes the activity with no exit animation, so
		// any message from the service ends this screen.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message).setTitle("")
			.setPositiveButton("ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					SayHelloActivity.this.finish();
					SayHelloActivity.this.overridePendingTransition(0, 0);
				}
			}).show();
	}

	@Override
	public void showMessages() {
	}

	/**
	 * Progress reports and message-list events are ignored on this screen.
	 */
	@Override
	public void progress(int sofar, int total, String text) {
	}

	@Override
	public void error(String msg) {
		// Shows a fixed text instead of msg, and only while bound.
		if (mBound)
			Toast.makeText(SayHelloActivity.this, "Wystąpił błąd. Spróbuj ponownie później.", Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onStart() {
		super.onStart();
		mConnection = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				mBound = false;
				Toast.makeText(SayHelloActivity.this, "USŁUGA AKTUALIZACJI PADŁA :(", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// Registers only if this object is still the current connection. onStop nulls
				// mConnection, so a connect that arrives after stop registers nothing.
				if (mConnection == this) {
					mbinder = (UpdateServiceBinder) service;
					mbinder.register(SayHelloActivity.this);
				}
			}
		};
		Intent mIntent = new Intent(this,SellDroidUpdateService.class);
		bindService(mIntent, mConnection, Context.BIND_AUTO_CREATE);
		// mBound is set as soon as bindService is called, before the service connects, so that the
		// block() below disables the form at once.
		mBound = true;
		block();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The listener is unregistered before unbinding so the service stops calling back. mbinder
		// may still be null if the service never connected.
		if (mBound) {
			if (mbinder != null) {
				mbinder.unregister(this);
				mbinder = null;
			}
			unbindService(mConnection);
			mBound = false;
		}
		mConnection = null;
	}
	
	/**
	 * The licence field is not toggled, so it stays editable while the rest of the form is
	 * blocked.
	 */
	private void setComponentsState(boolean enable) {
		editTextCompany.setEnabled(enable);
		editTextName.setEnabled(enable);
		editTextSurname.setEnabled(enable);
		editTextEmail.setEnabled(enable);
		editTextTelephone.setEnabled(enable);
		buttonSend.setEnabled(enable);
	}
}
