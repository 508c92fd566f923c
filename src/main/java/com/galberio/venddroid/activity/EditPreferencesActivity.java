/*
 * Settings screen that loads stored preferences into form controls, saves some of them the moment
 * they change and the rest only when Save is pressed, then closes itself. Checkboxes and radio
 * buttons write through PreferencesManager at once, while text fields, the seek bar and the
 * licence number are written together in the Save handler. In onStart the activity binds to
 * SellDroidUpdateService, registers itself as its listener and disables the main controls until
 * the service calls unblock; onStop unregisters and unbinds. The default quantity is edited in
 * EditBigDecimalActivity and comes back through onActivityResult. The printer and fiscal device
 * searches share the static findPrinterFiskal to mark which device is being sought.
 */
package com.galberio.venddroid.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galberio.venddroid.R;
import com.galberio.venddroid.activity.base.SellDroidBaseActivity;
import com.galberio.venddroid.core.SellDroidRounder;
import com.galberio.venddroid.core.managers.DeviceInfoManager;
import com.galberio.venddroid.core.managers.InvoiceManager;
import com.galberio.venddroid.core.managers.LicenceManager;
import com.galberio.venddroid.core.managers.PermissionManager;
import com.galberio.venddroid.core.managers.PreferencesManager;
import com.galberio.venddroid.helpers.Helpers;
import com.galberio.venddroid.helpers.ViewHelper;
import com.galberio.venddroid.service.SellDroidUpdateService;

import java.util.Map;

/**
 * Implements the service's Listener so that, once registered through the binder, the update
 * service can call block, unblock, error, showMessage and the other callbacks below.
 */
public class EditPreferencesActivity extends SellDroidBaseActivity implements SellDroidUpdateService.Listener {

	private CheckBox checkBoxEan;
	private CheckBox checkBoxOrientation;
	private CheckBox checkLikeProc;
	private CheckBox checkGazetkaGest;
	private CheckBox checkCzyscFiltr;
	private CheckBox checkUkryjMarze;
	private CheckBox checkPrintOff;
	private CheckBox checkFiskalOff;
	private TextView textViewColor;
	private TextView textViewDefaultQ;
	private TextView textViewNrFA;
	private TextView textViewNrWZ;
	private TextView textViewNrDD;
	private TextView textViewNrPA;
	private TextView textViewNrKP;
	private TextView textViewNrKW;
	private TextView textViewMAC;
	private EditText textViewLIC;
	private TextView textViewImei;
	private Button buttonLic;
	private EditText editTextAddress;
	private EditText editTextPort;
	private EditText editTextAddress2;
	private EditText editTextPort2;
	private EditText editPrintName;
	private EditText editPrintAddress;
	private EditText editPrintPort;
	private EditText editPrintModel;
	private EditText editPrintCP;
	private EditText editFiskalName;
	private EditText editFiskalAddress;
	private EditText editFiskalPort;
	private EditText editFiskalModel;
	private EditText editFiskalCP;
	private EditText editText1;
	private EditText editText2;
	private Button buttonSave;
	private Button buttonProg;
	private Button findPrint;
	private Button findFiskal;
	private SeekBar adnewsspeed;
	private RadioButton radioButton1;
	private RadioButton radioButton2;
	private RadioButton radioButton3;
	private RadioButton radioButton21;
	private RadioButton radioButton22;
	private RadioButton radioButton23;
	private String editPrintType;
	private String editFiskalType;
	private BluetoothAdapter btAdapter;
	/**
	 * Set to 1 by the printer search handler and to 2 by the fiscal search handler just before
	 * FindPrinterActivity starts. Being static, the last value persists across instances of this
	 * activity.
	 */
	public static int findPrinterFiskal = 1;
    /**
     * A request code, not a quantity: passed to EditBigDecimalActivity.editValue and matched in
     * onActivityResult to recognise the default-quantity result.
     */
    private static final int editDefaultQuantity = 1;
    /**
     * Held between onServiceConnected and onStop so the activity can unregister itself from the
     * service before unbinding.
     */
    private SellDroidUpdateService.UpdateServiceBinder mbinder;
    private ServiceConnection mConnection;
	/**
	 * True from the bindService call in onStart until onStop or a service disconnect; every
	 * service callback checks it so calls arriving after unbinding are ignored.
	 */
	private boolean mBound = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setup();
    }
    
    private void setup() {
        // Two layouts are possible; the null checks on editTextAddress2 and editTextPort2 below
        // cover a layout without the second server fields, since findViewById returns null for
        // missing ids.
        if(PreferencesManager.INSTANCE.isUpdateChoiceVisible(this)) {
            setContentView(R.layout.editpreferences2);
        } else {
            setContentView(R.layout.editpreferences);
        }

		// Each group of view ids gets the font size stored under its style key: buttons, labels,
		// then input fields.
		ViewHelper.setFontSize(new int[]{
			R.id.buttonLic,
			R.id.buttonSave,
			R.id.findPrint,
			R.id.findFiskal,
			R.id.buttonProg
		}, "button_font1", this);

		ViewHelper.setFontSize(new int[]{
			R.id.label1,
			R.id.label2,
			R.id.label3,
			R.id.label4,
			R.id.label13,
			R.id.label14,
			R.id.label15,
			R.id.label16,
			R.id.label17,
			R.id.label18,
			R.id.label23,
			R.id.label24,
			R.id.label25,
			R.id.label26,
			R.id.label27,
			R.id.label28,
			R.id.textView1,
			R.id.textView2,
			R.id.textView3,
			R.id.textView4,
			R.id.textView5,
			R.id.textView6,
			R.id.textViewNrFA,
			R.id.textViewNrWZ,
			R.id.textViewNrDD,
			R.id.textViewNrPA,
			R.id.textViewNrKP,
			R.id.textViewNrKW,
			R.id.adnewsspeedlabel,
			R.id.maclabel,
			R.id.imeilabel
		}, "small_font3", this);

		ViewHelper.setFontSize(new int[]{
			R.id.editTextAddress,
			R.id.editTextPort,
			R.id.editTextAddress2,
			R.id.editTextPort2,
			R.id.checkBoxEan,
			R.id.checkBoxOrientation,
			R.id.checkLikeProc,
			R.id.checkCzyscFiltr,
			R.id.checkGazetkaGest,
			R.id.checkUkryjMarze,
			R.id.textViewDefaultQuantity,
			R.id.radioButton1,
			R.id.radioButton2,
			R.id.radioButton3,
			R.id.radioButton21,
			R.id.radioButton22,
			R.id.radioButton23,
			R.id.editPrintName,
			R.id.editPrintAddress,
			R.id.editPrintPort,
			R.id.checkPrintOff,
			R.id.editPrintModel,
			R.id.editPrintCP,
			R.id.editText1,
			R.id.editText2,
			R.id.editFiskalName,
			R.id.editFiskalAddress,
			R.id.editFiskalPort,
			R.id.checkFiskalOff,
			R.id.editFiskalModel,
			R.id.editFiskalCP,
			R.id.textViewBorderColor,
			R.id.textViewImei,
			R.id.textViewMAC,
			R.id.textViewLIC
		}, "big_font2", this);

		
		textViewColor = (TextView)findViewById(R.id.textViewBorderColor);
		
		editTextAddress = (EditText)findViewById(R.id.editTextAddress);
        editTextPort = (EditText)findViewById(R.id.editTextPort);
		editTextAddress2 = (EditText)findViewById(R.id.editTextAddress2);
        editTextPort2 = (EditText)findViewById(R.id.editTextPort2);
		
		// Server and device fields are first filled from this map; the device and screen fields
		// are filled again further down from PreferencesManager getters, and those later values
		// are what the user sees.
		Map<String, String> prefs = PreferencesManager.INSTANCE.load(this);
		editTextAddress.setText(prefs.get("server_address"));
			
		editTextPort.setText(prefs.get("port"));
		
		// The second server pair is only read and saved when the layout contains it; this check is
		// repeated in the Save handler and in setActiveComponentsState.
		if (editTextAddress2 != null) {
			editTextAddress2.setText(prefs.get("server_address2"));
			
			editTextPort2.setText(prefs.get("port2"));
        }

		editPrintName = (EditText)findViewById(R.id.editPrintName);
		editPrintName.setText (prefs.get("print_name"));
		editPrintAddress = (EditText)findViewById(R.id.editPrintAddress);
		editPrintAddress.setText (prefs.get("print_address"));
		editPrintPort = (EditText)findViewById(R.id.editPrintPort);
		editPrintPort.setText(prefs.get("print_port"));
		editPrintModel = (EditText)findViewById(R.id.editPrintModel);
		editPrintModel.setText(prefs.get("print_model"));
		editPrintCP = (EditText)findViewById(R.id.editPrintCP);
		editPrintCP.setText(prefs.get("print_cp"));

		editFiskalName = (EditText)findViewById(R.id.editFiskalName);
		editFiskalName.setText (prefs.get("fiskal_name"));
		editFiskalAddress = (EditText)findViewById(R.id.editFiskalAddress);
		editFiskalAddress.setText(prefs.get("fiskal_address"));
		editFiskalPort = (EditText)findViewById(R.id.editFiskalPort);
		editFiskalPort.setText(prefs.get("fiskal_port"));
		editFiskalModel = (EditText)findViewById(R.id.editFiskalModel);
		editFiskalModel.setText(prefs.get("fiskal_model"));
		editFiskalCP = (EditText)findViewById(R.id.editFiskalCP);
		editFiskalCP.setText(prefs.get("fiskal_cp"));

		editText1 = (EditText)findViewById(R.id.editText1);
		editText1.setText(prefs.get("scr_width"));
		editText2 = (EditText)findViewById(R.id.editText2);
		editText2.setText(prefs.get("scr_height"));
		
		
		buttonSave = (Button)findViewById(R.id.buttonSave);
		// Save writes every text-based setting, the seek bar and the licence number, then closes
		// the screen. Leaving by any other route discards these edits, but checkbox and radio
		// changes are already stored by their own listeners.
		buttonSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ContentValues mvals = new ContentValues();
				mvals.put("server_address", editTextAddress.getText().toString());
				mvals.put("port", editTextPort.getText().toString());
				
				if (editTextAddress2 != null) {
					mvals.put("server_address2", editTextAddress2.getText().toString());
					mvals.put("port2", editTextPort2.getText().toString());
                }
				
				// Both server pairs go through a single save call as one ContentValues batch; the
				// remaining values use individual setters.
				PreferencesManager.INSTANCE.save(mvals, EditPreferencesActivity.this);
				
				// The seek bar progress, 0 to 1000, is stored as a string, e.g. progress 250
				// becomes "250".
				PreferencesManager.INSTANCE.setAdnewsSpeed(String.valueOf(adnewsspeed.getProgress()), EditPreferencesActivity.this);
				
				PreferencesManager.INSTANCE.setPrintName(String.valueOf(editPrintName.getText()), EditPreferencesActivity.this);
				PreferencesManager.INSTANCE.setPrintAddress(String.valueOf(editPrintAddress.getText()), EditPreferencesActivity.this);
				PreferencesManager.INSTANCE.setPrintPort(String.valueOf(editPrintPort.getText()), EditPreferencesActivity.this);
				PreferencesManager.INSTANCE.setPrintModel(String.valueOf(editPrintModel.getText()), EditPreferencesActivity.this);
				PreferencesManager.INSTANCE.setPrintCP(String.valueOf(editPrintCP.getText()), EditPreferencesActivity.this);
				// Reads the stored flag rather than the checkbox; the checkPrintOff listener has
				// already written the current box state, so the two agree. When set, Bluetooth is
				// switched off if an adapter exists and is enabled.
				if (PreferencesManager.INSTANCE.getPrintOff(EditPreferencesActivity.this)) {
					btAdapter = BluetoothAdapter.getDefaultAdapter();
					if (btAdapter != null)
						if (btAdapter.isEnabled()) btAdapter.disable();
				}
				
				PreferencesManager.INSTANCE.setFiskalName(String.valueOf(editFiskalName.getText()), EditPreferencesActivity.this);
				PreferencesManager.INSTANCE.setFiskalAddress(String.valueOf(editFiskalAddress.getText()), EditPreferencesActivity.this);
				PreferencesManager.INSTANCE.setFiskalPort(String.valueOf(editFiskalPort.getText()), EditPreferencesActivity.this);
				PreferencesManager.INSTANCE.setFiskalModel(String.valueOf(editFiskalModel.getText()), EditPreferencesActivity.this);
				PreferencesManager.INSTANCE.setFiskalCP(String.valueOf(editFiskalCP.getText()), EditPreferencesActivity.this);
				
				// Same Bluetooth shutdown for the fiscal-off flag; if the printer branch already
				// disabled the adapter, isEnabled is false here and nothing more happens.
				if (PreferencesManager.INSTANCE.getFiskalOff(EditPreferencesActivity.this)) {
					btAdapter = BluetoothAdapter.getDefaultAdapter();
					if (btAdapter != null)
						if (btAdapter.isEnabled()) btAdapter.disable();
				}
				
				PreferencesManager.INSTANCE.setScrH(String.valueOf(editText2.getText()), EditPreferencesActivity.this);
				PreferencesManager.INSTANCE.setScrW(String.valueOf(editText1.getText()), EditPreferencesActivity.this);
				
				// The licence number is taken from the editable field, so a manual edit replaces
				// the value generated in setup.
				LicenceManager.INSTANCE.setLicNo(String.valueOf(textViewLIC.getText()), EditPreferencesActivity.this);
				
				EditPreferencesActivity.this.finish();
                // Zero animation ids make the activity close without a transition.
                overridePendingTransition(0, 0);
			}
		});

		// Only the port field is gated by the connection-edit permission; setActiveComponentsState
		// applies the same permission again whenever the service blocks or unblocks the screen.
		if (!PermissionManager.INSTANCE.canEditConnection(this))
			editTextPort.setEnabled(false);

		checkBoxEan = (CheckBox)findViewById(R.id.checkBoxEan);
		// The initial state is set before the listener is attached, so loading the stored value
		// does not write it back.
		checkBoxEan.setChecked(PreferencesManager.INSTANCE.getEanSearch(this));
		checkBoxEan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PreferencesManager.INSTANCE.setEanSearch(isChecked, EditPreferencesActivity.this);
			}
		});
		
		checkBoxOrientation = (CheckBox)findViewById(R.id.checkBoxOrientation);
		checkBoxOrientation.setChecked(PreferencesManager.INSTANCE.getAllowRotation(this));
		checkBoxOrientation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PreferencesManager.INSTANCE.setAllowRotation(isChecked, EditPreferencesActivity.this);
				// Rotation rules are applied again at once so the new setting takes effect on this
				// screen without reopening it.
				Helpers.superviseRotation(EditPreferencesActivity.this);	
			}
		});
		
		checkLikeProc = (CheckBox)findViewById(R.id.checkLikeProc);
		checkLikeProc.setChecked(PreferencesManager.INSTANCE.getLikeProc(this));
		checkLikeProc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PreferencesManager.INSTANCE.setLikeProc(isChecked, EditPreferencesActivity.this);	
			}
		});
		
		checkGazetkaGest = (CheckBox)findViewById(R.id.checkGazetkaGest);
		checkGazetkaGest.setChecked(PreferencesManager.INSTANCE.getGazetkaGest(this));
		checkGazetkaGest.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PreferencesManager.INSTANCE.setGazetkaGest(isChecked, EditPreferencesActivity.this);	
			}
		});

		checkCzyscFiltr = (CheckBox)findViewById(R.id.checkCzyscFiltr);
		checkCzyscFiltr.setChecked(PreferencesManager.INSTANCE.getCzyscFiltr(this));
		checkCzyscFiltr.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PreferencesManager.INSTANCE.setCzyscFiltr(isChecked, EditPreferencesActivity.this);	
			}
		});
		
		checkUkryjMarze = (CheckBox)findViewById(R.id.checkUkryjMarze);
		checkUkryjMarze.setChecked(PreferencesManager.INSTANCE.getUkryjMarze(this));
		checkUkryjMarze.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PreferencesManager.INSTANCE.setUkryjMarze(isChecked, EditPreferencesActivity.this);	
			}
		});

		textViewDefaultQ = (TextView)findViewById(R.id.textViewDefaultQuantity);
		textViewDefaultQ.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the decimal editor with the current default quantity and a flag from the
				// permission manager; the result returns to onActivityResult under the
				// editDefaultQuantity request code.
				EditBigDecimalActivity.editValue(PreferencesManager.INSTANCE.getDefaultQuantity(EditPreferencesActivity.this), PermissionManager.INSTANCE.onlyComplete(EditPreferencesActivity.this), true, true, 3, EditPreferencesActivity.this, EditPreferencesActivity.editDefaultQuantity, "ilość");
			}
		});
		
		
		buttonLic = (Button)findViewById(R.id.buttonLic);
		buttonLic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Starts the update service with mode 5 in the extra. This button does not bind;
				// any feedback reaches the screen through the connection made in onStart.
				Intent startIntent = new Intent(EditPreferencesActivity.this, SellDroidUpdateService.class);
        		startIntent.putExtra("com.galberio.venddroid.mode", 5);

        		startService(startIntent);
			}
		});
		
		buttonProg = (Button)findViewById(R.id.buttonProg);
		buttonProg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = "http://prog.example";
		        if(!url.startsWith("http://") && !url.startsWith("https://"))
		            url = "http://" + url;
		        Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		        // A chooser lets the user pick which app opens the page, even when a default
		        // browser is set.
		        startActivity(Intent.createChooser(mIntent, "Wybierz aplikacje."));
			}
		});
		
		// The colour chooser runs as a separate activity. When the user returns, onStart runs
		// again and setBorderColor repaints the borders with any new colour.
		textViewColor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(EditPreferencesActivity.this, ChooseColorActivity.class);
				EditPreferencesActivity.this.startActivity(mIntent);				
			}
		});
		
		findPrint = (Button)findViewById(R.id.findPrint);
		findPrint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The search opens only when radioButton2, the 'B' print type, is selected; with
				// any other type the click does nothing.
				if (radioButton2.isChecked()) {
					findPrinterFiskal = 1;
					Intent mIntent = new Intent(EditPreferencesActivity.this, FindPrinterActivity.class);
					EditPreferencesActivity.this.startActivity(mIntent);
					EditPreferencesActivity.this.overridePendingTransition(0,0);
				}
			}
		});
		
		findFiskal = (Button)findViewById(R.id.findFiskal);
		findFiskal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fiscal counterpart of the printer search: it requires radioButton22 ('B') and
				// marks the search with 2 instead of 1.
				if (radioButton22.isChecked()) {
				findPrinterFiskal = 2;
				Intent mIntent = new Intent(EditPreferencesActivity.this, FindPrinterActivity.class);
				EditPreferencesActivity.this.startActivity(mIntent);
				EditPreferencesActivity.this.overridePendingTransition(0,0);
				}
			}
		});

        adnewsspeed = (SeekBar)findViewById(R.id.adnewsspeed);
        // The range is set before the stored progress is applied, so values up to 1000 are not
        // clipped to the default maximum.
        adnewsspeed.setMax(1000);
        adnewsspeed.setProgress(PreferencesManager.INSTANCE.getAdnewsSpeed(this));

        textViewImei = (TextView)findViewById(R.id.textViewImei);
        textViewImei.setText(DeviceInfoManager.INSTANCE.getImei(this));
        
        textViewNrFA = (TextView)findViewById(R.id.textViewNrFA);
        // The document number fields are display-only; nothing in this screen writes them back.
        textViewNrFA.setText(InvoiceManager.INSTANCE.getFKs(this));

		textViewNrWZ = (TextView)findViewById(R.id.textViewNrWZ);
        textViewNrWZ.setText(InvoiceManager.INSTANCE.getWZs(this));

		textViewNrDD = (TextView)findViewById(R.id.textViewNrDD);
        textViewNrDD.setText(InvoiceManager.INSTANCE.getDDs(this));

		textViewNrPA = (TextView)findViewById(R.id.textViewNrPA);
        textViewNrPA.setText(InvoiceManager.INSTANCE.getPAs(this));

		textViewNrKP = (TextView)findViewById(R.id.textViewNrKP);
        textViewNrKP.setText(InvoiceManager.INSTANCE.getKPs(this));

		textViewNrKW = (TextView)findViewById(R.id.textViewNrKW);
        textViewNrKW.setText(InvoiceManager.INSTANCE.getKWs(this));
		
		textViewMAC = (TextView)findViewById(R.id.textViewMAC);
        textViewMAC.setText(DeviceInfoManager.INSTANCE.getWifiMac(this));
		
		// While the stored licence still equals the fixed default, a new number is built from
		// "VD2-" and the Wi-Fi MAC with colons removed, so six colon-separated pairs become "VD2-"
		// followed by twelve characters. It is stored at once, not on Save.
		if (LicenceManager.INSTANCE.getLicNo(this).equals("VENDDROID0000000")) {
			String liclic = "VD2-";
			String macmac = DeviceInfoManager.INSTANCE.getWifiMac(this).replace(":", "");
			liclic = liclic + macmac;
			LicenceManager.INSTANCE.setLicNo(String.valueOf(liclic), this);
		}
		
		textViewLIC = (EditText)findViewById(R.id.textViewLIC);
		textViewLIC.setText(LicenceManager.INSTANCE.getLicNo(this));
        
        editPrintType = PreferencesManager.INSTANCE.getPrintType(this);
        radioButton1 = (RadioButton)findViewById(R.id.radioButton1);
        // getPrintType must return at least one character, since charAt(0) is read; only 'P', 'B'
        // and 'W' select a button. The state is set before the listener is attached, so loading
        // does not trigger a write.
        if (editPrintType.charAt(0) == 'P') radioButton1.setChecked(true);
        // The three print-type buttons are kept mutually exclusive by hand: each listener stores
        // its own letter and unchecks the other two.
        radioButton1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!isChecked) return;
				PreferencesManager.INSTANCE.setPrintType(Character.toString ('P'), EditPreferencesActivity.this);
				radioButton2.setChecked(false);
				radioButton3.setChecked(false);
			}
		});
        
        radioButton2 = (RadioButton)findViewById(R.id.radioButton2);
        if (editPrintType.charAt(0) == 'B') radioButton2.setChecked(true);
        // Without the vanselling permission the 'B' and 'W' types cannot be picked by tapping, but
        // a stored 'B' or 'W' still shows as checked.
        if (!PermissionManager.INSTANCE.canVanselling(this))
        	radioButton2.setClickable(false);
        radioButton2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!isChecked) return;
				PreferencesManager.INSTANCE.setPrintType(Character.toString ('B'), EditPreferencesActivity.this);
				radioButton1.setChecked(false);
				radioButton3.setChecked(false);
			}
		});

        radioButton3 = (RadioButton)findViewById(R.id.radioButton3);
        if (editPrintType.charAt(0) == 'W') radioButton3.setChecked(true);
        if (!PermissionManager.INSTANCE.canVanselling(this))
        	radioButton3.setClickable(false);
        radioButton3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!isChecked) return;
				PreferencesManager.INSTANCE.setPrintType(Character.toString ('W'), EditPreferencesActivity.this);
				radioButton1.setChecked(false);
				radioButton2.setChecked(false);
			}
		});
        
        // The fiscal type follows the same one-letter rules and exclusion scheme as the print type
        // above, using radioButton21 to radioButton23.
        editFiskalType = PreferencesManager.INSTANCE.getFiskalType(EditPreferencesActivity.this);
        radioButton21 = (RadioButton)findViewById(R.id.radioButton21);
        if (editFiskalType.charAt(0) == 'P') radioButton21.setChecked(true);
        radioButton21.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!isChecked) return;
				PreferencesManager.INSTANCE.setFiskalType(Character.toString ('P'), EditPreferencesActivity.this);
				radioButton22.setChecked(false);
				radioButton23.setChecked(false);
			}
		});
        
        radioButton22 = (RadioButton)findViewById(R.id.radioButton22);
        if (editFiskalType.charAt(0) == 'B') radioButton22.setChecked(true);
        if (!PermissionManager.INSTANCE.canVanselling(this))
        	radioButton22.setClickable(false);
        radioButton22.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!isChecked) return;
				PreferencesManager.INSTANCE.setFiskalType(Character.toString ('B'), EditPreferencesActivity.this);
				radioButton21.setChecked(false);
				radioButton23.setChecked(false);
			}
		});

        radioButton23 = (RadioButton)findViewById(R.id.radioButton23);
        if (editFiskalType.charAt(0) == 'W') radioButton23.setChecked(true);
        if (!PermissionManager.INSTANCE.canVanselling(this))
        	radioButton23.setClickable(false);
        radioButton23.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!isChecked) return;
				PreferencesManager.INSTANCE.setFiskalType(Character.toString ('W'), EditPreferencesActivity.this);
				radioButton21.setChecked(false);
				radioButton22.setChecked(false);
			}
		});
       
        // These getters overwrite the values first loaded from the prefs map, so the typed
        // PreferencesManager accessors decide what the fields show.
        editPrintName.setText(PreferencesManager.INSTANCE.getPrintName(this));
        editPrintAddress.setText(PreferencesManager.INSTANCE.getPrintAddress(this));
        editPrintPort.setText(PreferencesManager.INSTANCE.getPrintPort(this));
        editPrintModel.setText(PreferencesManager.INSTANCE.getPrintModel(this));
        editPrintCP.setText(PreferencesManager.INSTANCE.getPrintCP(this));
        editFiskalName.setText(PreferencesManager.INSTANCE.getFiskalName(this));
        editFiskalAddress.setText(PreferencesManager.INSTANCE.getFiskalAddress(this));
        editFiskalPort.setText(PreferencesManager.INSTANCE.getFiskalPort(this));
        editFiskalModel.setText(PreferencesManager.INSTANCE.getFiskalModel(this));
        editFiskalCP.setText(PreferencesManager.INSTANCE.getFiskalCP(this));
        // Screen width and height are held as ints and shown as decimal strings; Save sends the
        // field text back through setScrW and setScrH.
        editText1.setText(Integer.toString(PreferencesManager.INSTANCE.getScrW(this)));
        editText2.setText(Integer.toString(PreferencesManager.INSTANCE.getScrH(this)));

        checkPrintOff = (CheckBox)findViewById(R.id.checkPrintOff);
        checkPrintOff.setChecked(PreferencesManager.INSTANCE.getPrintOff(this));
        checkPrintOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Written as soon as the box changes; the Save handler reads this stored flag to
				// decide whether to switch off Bluetooth.
				PreferencesManager.INSTANCE.setPrintOff(isChecked, EditPreferencesActivity.this);
			}
		});
        
        checkFiskalOff = (CheckBox)findViewById(R.id.checkFiskalOff);
        checkFiskalOff.setChecked(PreferencesManager.INSTANCE.getFiskalOff(this));
        checkFiskalOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PreferencesManager.INSTANCE.setFiskalOff(isChecked, EditPreferencesActivity.this);
			}
		});
    }

	@Override
	protected void onStart() {
		super.onStart();

		Helpers.superviseRotation(this);	
		// Refreshes the default quantity display every time the screen becomes visible, including
		// after returning from another activity.
		updateViews();
		// FindPrinterActivity stores the chosen device directly, so the fields show it on return.
		editPrintName.setText(PreferencesManager.INSTANCE.getPrintName(this));
		editPrintAddress.setText(PreferencesManager.INSTANCE.getPrintAddress(this));
		editFiskalName.setText(PreferencesManager.INSTANCE.getFiskalName(this));
		editFiskalAddress.setText(PreferencesManager.INSTANCE.getFiskalAddress(this));

        // A new connection object is created on each start, and onStop clears the field, so
        // callbacks can tell the current connection from an old one.
        mConnection = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {
            	// After a disconnect, mBound is false, so onStop skips unbindService and all later
            	// listener callbacks are ignored.
            	mBound = false;
            	mConnection = null;
            	Toast.makeText(EditPreferencesActivity.this, "USŁUGA AKTUALIZACJI PADŁA :(", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
            	// Only the connection currently stored in mConnection may register; a late
            	// callback for a connection from an earlier start is ignored.
            	if (mConnection == this) {
            		mbinder = (SellDroidUpdateService.UpdateServiceBinder)service;
            		mbinder.register(EditPreferencesActivity.this);
            	}
            }
        };
        
		Intent mIntent = new Intent(this, SellDroidUpdateService.class);
		bindService(mIntent, mConnection, BIND_AUTO_CREATE);
		// mBound is set right after bindService, before the connection is established, so block()
		// can disable the controls at once. They stay disabled until the service calls unblock.
		mBound = true;
		block();
		
		// Applied on every start so a colour picked in ChooseColorActivity shows after returning.
		ViewHelper.setBorderColor(new int[]{
			R.id.border1,
			R.id.border2,
		}, this);
	}

	@Override
	public void block() {
		// Ignored when not bound, so a callback arriving after onStop does not touch the controls.
		if(mBound)
			setActiveComponentsState(false);
	}

	@Override
	public void unblock() {
		if(mBound) {
            // Before re-enabling the controls, opens the messages screen with the "new" flag when
            // Helpers reports new communications.
            if(Helpers.newCommunicates(this)) {
            	Intent mIntent = new Intent(this, ViewMessagesActivity.class);
            	mIntent.putExtra("com.galberio.venddroid.new", true);
                this.startActivity(mIntent);
            }
			setActiveComponentsState(true);
		}
	}

	/**
	 * b enables or disables the listed controls together. The port fields also need the
	 * connection-edit permission, combined with a non-short-circuit AND, so a user without it
	 * never gets them enabled, even on unblock.
	 */
	private void setActiveComponentsState(boolean b) {
		boolean c = PermissionManager.INSTANCE.canEditConnection(this);
		editTextPort.setEnabled(b & c);
		if(editTextPort2 != null) editTextPort2.setEnabled(b & c);
		textViewDefaultQ.setEnabled(b);
		buttonSave.setEnabled(b);
		findPrint.setEnabled(b);
		findFiskal.setEnabled(b);
		textViewColor.setEnabled(b);
		checkBoxOrientation.setEnabled(b);
		checkLikeProc.setEnabled(b);
		checkGazetkaGest.setEnabled(b);
		checkCzyscFiltr.setEnabled(b);
		checkUkryjMarze.setEnabled(b);
		buttonProg.setEnabled(b);
		buttonLic.setEnabled(b);
	}

	@Override
	public void error(String string) {
		// Shown only while bound, so errors delivered after unbinding produce no toast.
		if(mBound) {
			Toast.makeText(this, string, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void progress(int sofar, int total, String text) {
	}

	@Override
	public void showMessage(String string) {
		// Shows the service's text in an untitled dialog whose only button dismisses it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(string)
               .setTitle("")
               .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                   }
               });
        builder.show();
	}

	@Override
	public void showMessages() {
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Drops references to these views once the activity is destroyed.
		editTextAddress = null;
		editTextPort = null;
		checkBoxEan = null;
		checkLikeProc = null;
		checkGazetkaGest = null;
		checkCzyscFiltr = null;
		checkUkryjMarze = null;
		checkBoxOrientation = null;
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the default-quantity request is handled here; any other request code falls through
        // to the superclass.
        switch (requestCode) {
        	case editDefaultQuantity:
		        if (resultCode == RESULT_OK)
				{
		        	// The new value is read from the result intent only when the editor returned
		        	// RESULT_OK; a cancel leaves the stored quantity unchanged.
		        	PreferencesManager.INSTANCE.setDefaultQuantity(EditBigDecimalActivity.getValue(data), this);
				}
				break;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
        // Runs for every result, including a cancel, so the label always matches the stored value.
        updateViews();
    }

	private void updateViews()
    {
		// Formats to three decimals in the default locale, e.g. 1.5 becomes "1.500", then passes
		// the text through SellDroidRounder.trim0 before display.
		textViewDefaultQ.setText(SellDroidRounder.trim0(String.format("%.3f", PreferencesManager.INSTANCE.getDefaultQuantity(this))));
    }
	
	@Override
    protected void onStop() {
        super.onStop();
        // Unregisters from the binder before unbinding so the service stops calling back. The
        // connection field is then cleared so a late onServiceConnected for it fails the identity
        // check.
        if(mBound) {
        	if (mbinder != null) {
        		mbinder.unregister(this);
        		mbinder = null;
        	}
        	unbindService(mConnection);
        	mBound = false;
        }
        mConnection = null;
    }
}
