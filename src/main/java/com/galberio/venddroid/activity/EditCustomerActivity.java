/*
 * Loads a customer by the id passed in the start intent, fills nine text fields with its data, and
 * on save writes the edited values back through Customer.save before closing. Saving turns the
 * typed city name into a city number with Helpers.numberCity. When that number is zero or less, a
 * city row is inserted under a new _id, and that id is stored as the city. While
 * started, the activity binds to the update service and registers as its listener. It disables the
 * NIP field and the save button until the service calls unblock, and onStop unregisters and
 * unbinds in that order.
 */
package com.galberio.venddroid.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.galberio.venddroid.R;
import com.galberio.venddroid.activity.base.SellDroidBaseActivity;
import com.galberio.venddroid.contentprovider.sqlhelper.SellDroidSQLiteOpenHelper;
import com.galberio.venddroid.core.managers.PermissionManager;
import com.galberio.venddroid.core.managers.PreferencesManager;
import com.galberio.venddroid.helpers.Helpers;
import com.galberio.venddroid.helpers.StringHelper;
import com.galberio.venddroid.helpers.ViewHelper;
import com.galberio.venddroid.model.Customer;
import com.galberio.venddroid.service.SellDroidUpdateService;

import java.util.Locale;

public class EditCustomerActivity extends SellDroidBaseActivity implements
	SellDroidUpdateService.Listener {
private EditText editShortName, editNIP, editName1, editName2, editPostCode, editCityName, editAdress, editPhone, editEmail;
private Button buttonSave;

private Customer mCustomer;

private SellDroidSQLiteOpenHelper myHelper;
private String insert_query;
private String id_customer;
private Long innerId, numberCity;

/**
 * Set true as soon as bindService is requested, not when the connection arrives; block, unblock
 * and error do nothing while it is false.
 */
private boolean mBound = false; // whether the service is bound or not

private ServiceConnection mConnection;
private SellDroidUpdateService.UpdateServiceBinder mbinder;

/**
 * Used as a request code: a result carrying this code and RESULT_OK stores a new default quantity
 * in preferences.
 */
private static final int editDefaultQuantity = 1;
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setup();
}


private void setup() {
	setContentView(R.layout.editcustomer);
	ViewHelper.setFontSize(new int[] { R.id.buttonSave }, "button_font1", this);
	ViewHelper.setFontSize(new int[] { R.id.label1, R.id.label2, R.id.label3, R.id.label4, R.id.label5, R.id.label6, R.id.label7, R.id.label8, R.id.label9 }, "small_font3", this);

	ViewHelper.setFontSize(new int[] { R.id.editShortName, R.id.editNIP, R.id.editName1, R.id.editName2 }, "big_font2", this);
	ViewHelper.setFontSize(new int[] { R.id.editPostCode, R.id.editCityName, R.id.editAdress, R.id.editPhone, R.id.editEmail }, "big_font2", this);

	editShortName = (EditText) findViewById(R.id.editShortName);
	editNIP = (EditText) findViewById(R.id.editNIP);
	editName1 = (EditText) findViewById(R.id.editName1);
	editName2 = (EditText) findViewById(R.id.editName2);

	editPostCode = (EditText) findViewById(R.id.editPostCode);
	editCityName = (EditText) findViewById(R.id.editCityName);
	editAdress = (EditText) findViewById(R.id.editAdress);
	editPhone = (EditText) findViewById(R.id.editPhone);
	editEmail = (EditText) findViewById(R.id.editEmail);

	Intent startIntent = getIntent();

	// Only innerId and id_customer are kept from this lookup; the customer is read again from the
	// same intent id when saving.
	Customer mCustomer= new Customer(startIntent.getStringExtra("com.galberio.venddroid.customer_id"),
			this);

	innerId = mCustomer.getInnerId();
	id_customer=mCustomer.getId();

	editShortName.setText(mCustomer.getShortName());
	editNIP.setText(mCustomer.getNip());
	editName1.setText(mCustomer.getName1());
	editName2.setText(mCustomer.getName2());

	editPostCode.setText(mCustomer.getPostcode());
	editCityName.setText(mCustomer.getCityName());
	editAdress.setText(mCustomer.getAddress());
	editPhone.setText(mCustomer.getPhone());
	editEmail.setText(mCustomer.getEmail());
	buttonSave = (Button) findViewById(R.id.buttonSave);
	
	buttonSave.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
						
				 // Apostrophes are stripped from the city name here and from every saved field
				 // below, so the name can sit inside the single-quoted literal of the insert
				 // statement.
				 numberCity = Helpers.numberCity(
					editCityName.getText().toString().replace("'", ""), EditCustomerActivity.this);
			
			
				Intent startIntent = getIntent();

				// Rebuilt from the start intent's id, so the save goes to the same record that
				// filled the form.
				Customer mCustomer= new Customer(startIntent.getStringExtra("com.galberio.venddroid.customer_id"),
						EditCustomerActivity.this);

			ContentValues mvals = new ContentValues();
				// If numberCity returns 5, city becomes 5; a result of 0 or less means no match,
				// and the typed name is inserted as a new city.
				if (numberCity > 0) {
					mvals.put("city", numberCity);
				} else {
					// unknown city: add it under a new id (the customer's inner id may be a city's id already)
					SellDroidSQLiteOpenHelper myHelper = new SellDroidSQLiteOpenHelper(EditCustomerActivity.this);
					SQLiteDatabase db = myHelper.getWritableDatabase();
					db.setLocale(Locale.getDefault());
				
					
					 // SQLite gives the new row its _id, which is then looked up by the name.
					 insert_query = "INSERT INTO city(name) VALUES(?)";
					db.execSQL(insert_query, new Object[] { editCityName.getText().toString().replace("'", "") });
					db.close();
					
					mvals.put("city", Helpers.numberCity(editCityName.getText().toString().replace("'", ""), EditCustomerActivity.this));
				}

				// short_name is upper-cased, and name_escaped holds the same upper-cased text
				// passed through escapePolishLetters.
				mvals.put("short_name", editShortName.getText().toString().toUpperCase().replace("'", ""));
				mvals.put("nip", editNIP.getText().toString().replace("'", ""));
				mvals.put("name_escaped",
						StringHelper.escapePolishLetters(editShortName.getText().toString().toUpperCase().replace("'", "")));
				mvals.put("name1", editName1.getText().toString().replace("'", ""));
				mvals.put("name2", editName2.getText().toString().replace("'", ""));

				mvals.put("postcode", editPostCode.getText().toString().replace("'", ""));
				mvals.put("city_name", editCityName.getText().toString().replace("'", ""));
				mvals.put("address", editAdress.getText().toString().replace("'", ""));
				mvals.put("phone", editPhone.getText().toString().replace("'", ""));
				mvals.put("email", editEmail.getText().toString().replace("'", ""));
				// Every save writes sent "0" and status "3", whatever the fields hold.
				mvals.put("sent","0");

				mvals.put("status", "3");

			mCustomer.save(mvals, EditCustomerActivity.this);
			// Calling overridePendingTransition(0,0) right after finish closes the screen without
			// an exit animation.
			EditCustomerActivity.this.finish();
			EditCustomerActivity.this.overridePendingTransition(0,0);
		}
	});

		
		
	}
	

	@Override
	protected void onStart() {
		super.onStart();

		Helpers.superviseRotation(this);
		updateViews();

		// A new connection is built on each start; onServiceConnected registers only if this
		// object is still the current mConnection, so a callback that arrives after onStop has
		// cleared it is ignored.
		mConnection = new ServiceConnection() { // returned when binding to the
												// service
			@Override
			public void onServiceDisconnected(ComponentName name) {
				mBound = false;
				// With mBound false, a later onStop skips unregister and unbind for this lost
				// connection.
				mConnection = null;
				Toast.makeText(EditCustomerActivity.this, "USŁUGA AKTUALIZACJI PADŁA :(",
						Toast.LENGTH_LONG).show();
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				if (mConnection == this){
					mbinder = (SellDroidUpdateService.UpdateServiceBinder) service;
					mbinder.register(EditCustomerActivity.this);
				} 
				
			}
		};

		Intent mIntent = new Intent(this, SellDroidUpdateService.class);
		bindService(mIntent, mConnection, Context.BIND_AUTO_CREATE);
		mBound = true;

		// mBound is already true here, so the NIP field and save button are disabled right away
		// and stay so until the service calls unblock.
		block();

		ViewHelper.setBorderColor(new int[] { R.id.border1, R.id.border2 }, this);
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Unregister comes before unbind, so the service stops calling this listener before the
		// connection is released.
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

	@Override
	public void block() {
		if (mBound) {
			setActiveComponentsState(false);
		}
	}

	@Override
	public void unblock() {
		if (mBound) {
			// When there are new messages, ViewMessagesActivity is opened with the "new" flag
			// before the controls are re-enabled.
			if (Helpers.newCommunicates(this)) {
				Intent mIntent = new Intent(this, ViewMessagesActivity.class);
				mIntent.putExtra("com.galberio.venddroid.new", true);
				startActivity(mIntent);
			}
			setActiveComponentsState(true);
		}
	}

	private void setActiveComponentsState(boolean b) {


		// Only the NIP field and the save button are toggled; the other fields stay editable.
		PermissionManager.INSTANCE.canEditConnection(this);
		editNIP.setEnabled(b);
		buttonSave.setEnabled(b);
	}

	@Override
	public void error(String s) {
		if (mBound) {
			Toast.makeText(this, s, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void progress(int sofar, int total, String text) {
		// no action
	}

	@Override
	public void showMessages() {
		// no action
	}

	@Override
	public void showMessage(String s) {
		// Shows the service text in a dialog whose only button closes it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(s).setTitle("").setPositiveButton("ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}).show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		editShortName = null;
		editNIP=null;
		editName1=null;
		editName2= null;

		editPostCode=null;
		editCityName=null;
		editAdress= null;
		editPhone=null;
		editEmail=null;
		}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		// The value is read back with EditBigDecimalActivity.getValue and stored through
		// PreferencesManager.
		case editDefaultQuantity:
			if (resultCode == RESULT_OK) {
				PreferencesManager.INSTANCE.setDefaultQuantity(EditBigDecimalActivity.getValue(data), this);
			}
			break;

		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
		updateViews();
	}

	private void updateViews() {
	

	}

}
