/*
 * Shows one customer's details, taken from a Customer built from the id in the launching intent.
 * Where PermissionManager allows it, the contact fields open mail, browser, dialer and map apps.
 * All views and listeners are set up once in onCreate, and every listener reads the shared
 * mCustomer. The history button passes a copy-positions flag on to the orders screen. When that
 * flag is set, this screen waits for the orders screen's result and then relays it to its own
 * caller through onActivityResult.
 */
package com.galberio.venddroid.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galberio.venddroid.R;
import com.galberio.venddroid.activity.base.SellDroidBaseActivity;
import com.galberio.venddroid.core.Logger;
import com.galberio.venddroid.core.managers.PermissionManager;
import com.galberio.venddroid.helpers.Formatter;
import com.galberio.venddroid.helpers.ViewHelper;
import com.galberio.venddroid.model.Customer;
import com.galberio.venddroid.service.SellDroidGpsService;

public class ViewCustomerDetails extends SellDroidBaseActivity {
    /**
     * Request code used only when the orders screen is started in copy mode; onActivityResult
     * matches on it to pick out that result.
     */
    private static final int REQUEST_CODE_COPY_POSTIONS = 1;
    /**
     * Assigned once in onCreate before any view is filled; every click listener below reads it
     * when the click happens.
     */
    private Customer mCustomer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the extra is missing, id 0 is passed to the Customer constructor as it is, with no
        // check here.
        mCustomer = new Customer(getIntent().getLongExtra(
                "com.galberio.venddroid.id_customer", 0L), this);
        setContentView(R.layout.customer_details);
        TextView textViewFullName = (TextView) findViewById(R.id.textViewFullName);
        textViewFullName.setText(mCustomer.getName1());
        TextView textViewAddress = (TextView) findViewById(R.id.textViewAddress);
        textViewAddress.setText(mCustomer.getCity(this) + " "
                + mCustomer.getAddress() + " " + mCustomer.getPostcode());
        TextView textViewDiscount = (TextView) findViewById(R.id.textViewDiscount);
        // Converts the discount into a whole number of hundredths before formatting, e.g. 12.345
        // moves to 1234.5, and longValue drops the fraction, so Formatter.format2 receives 1234.
        textViewDiscount
                .setText(Formatter.format2(mCustomer.getDiscount()
                        .movePointRight(2).longValue()));
        TextView textViewNip = (TextView) findViewById(R.id.textViewNip);
        textViewNip.setText(mCustomer.getNip());
        TextView textViewShortName = (TextView) findViewById(R.id.textViewShortName);
        textViewShortName.setText(mCustomer.getShortName());
        TextView textViewDebtLimit = (TextView) findViewById(R.id.textViewDebtLimit);
        textViewDebtLimit.setText(Formatter.format2(mCustomer.getDebtlimit()
                .movePointRight(2).longValue()));
        // The view id textViewDebtUsed shows the unpaid amount, which gets the same times-100
        // truncating conversion as the discount.
        TextView textViewNotPayed = (TextView) findViewById(R.id.textViewDebtUsed);
        textViewNotPayed.setText(Formatter.format2(mCustomer.getNotPayed(this)
                .movePointRight(2).longValue()));
        TextView textViewOutDated = (TextView) findViewById(R.id.textViewOutDated);
        textViewOutDated.setText(Formatter.format2(mCustomer
                .getOutDated(this).movePointRight(2).longValue()));
        ViewHelper.setBorderColor(new int[] { R.id.border1 }, this);
        View debtView = findViewById(R.id.tableLayoutDebt);
        // Tapping the debt table opens the vindication screen with the customer's inner id, while
        // the other screens get getId under the same extra key.
        debtView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(ViewCustomerDetails.this,ViewVindicationActivity.class);
                mIntent.putExtra("com.galberio.venddroid.customer_id", mCustomer.getInnerId());
                startActivity(mIntent);
                overridePendingTransition(0, 0);
                
            }
        });

        final TextView textViewEmail = (TextView) findViewById(R.id.textViewEmail);
        textViewEmail.setText(mCustomer.getEmail());
        // The field is disabled by default and enabled only when mail permission is granted, so it
        // looks inactive without that permission.
        textViewEmail.setEnabled(false);
        if (PermissionManager.INSTANCE.canMail(this)) {
            ViewHelper.setTextColorActive(
                    new int[] { textViewEmail.getId() }, this);
            textViewEmail.setEnabled(true);
            // The listener is attached only for a non-null email, so a permitted field with no
            // address is enabled but does nothing when tapped.
            if (mCustomer.getEmail() != null) {
                textViewEmail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent mIntent = new Intent(Intent.ACTION_SEND);
                        // The message/rfc822 type limits the chooser to apps that handle mail
                        // messages.
                        mIntent.setType("message/rfc822");
                        mIntent.putExtra(Intent.EXTRA_EMAIL,
                                new String[] { mCustomer.getEmail() });
                        startActivity(
                                Intent.createChooser(mIntent,
                                        "Wybierz aplikacje."));
                        overridePendingTransition(0, 0);
                    }
                });
            }
        }

        final TextView textViewWWW = (TextView) findViewById(R.id.textViewWWW);
        textViewWWW.setText(mCustomer.getWwwCust());
        textViewWWW.setEnabled(false);
        if (PermissionManager.INSTANCE.canWwwCust(this)) {
            textViewWWW.setEnabled(true);
            ViewHelper.setTextColorActive(
                    new int[] { textViewWWW.getId() }, this);
            if (mCustomer.getWwwCust() != null) {
                textViewWWW.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = textViewWWW.getText().toString();
                        if(!url.startsWith("http://") && !url.startsWith("https://"))
                           url = "http://" + url;                       
                        Intent mIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url));
                        startActivity(
                                Intent.createChooser(mIntent,
                                        "Wybierz aplikacje."));
                        overridePendingTransition(0, 0);
                    }
                });
            }
        }

        final TextView textViewTel1 = (TextView) findViewById(R.id.textViewTel1);
        final TextView textViewTel2 = (TextView) findViewById(R.id.textViewTel2);
        final TextView textViewTel3 = (TextView) findViewById(R.id.textViewTel3);
        textViewTel1.setEnabled(false);
        textViewTel2.setEnabled(false);
        textViewTel3.setEnabled(false);
        if (PermissionManager.INSTANCE.canTelephone(this)) {
            ViewHelper.setTextColorActive(new int[] {
                            textViewTel1.getId(), textViewTel2.getId(),
                            textViewTel3.getId() }, this);
            textViewTel1.setEnabled(true);
            textViewTel2.setEnabled(true);
            textViewTel3.setEnabled(true);
            // Each phone listener reads its own view's text at click time, so it dials whatever
            // the placement block below assigned. An empty slot gives a bare "tel:" URI.
            // ACTION_VIEW on a tel URI opens a dialer and does not place the call.
            textViewTel1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String url = "tel:" + textViewTel1.getText().toString();
                    Intent mIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    startActivity(Intent.createChooser(mIntent,
                            "Wybierz aplikacje."));
                    overridePendingTransition(0, 0);
                }
            });
            textViewTel2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String url = "tel:" + textViewTel2.getText().toString();
                    Intent mIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    startActivity(Intent.createChooser(mIntent,
                            "Wybierz aplikacje."));
                    overridePendingTransition(0, 0);
                }
            });
            textViewTel3.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String url = "tel:" + textViewTel3.getText().toString();
                    Intent mIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    startActivity(Intent.createChooser(mIntent,
                            "Wybierz aplikacje."));
                    overridePendingTransition(0, 0);
                }
            });
        }

        // Placement depends on how many phones exist: with three, all slots are filled; with two,
        // the first and third slots are used and the middle is left empty; with one, only the
        // middle slot is filled. This runs after the listeners are set, which is fine because they
        // read the text only when clicked.
        if (mCustomer.getPhone(2) != null) {
            textViewTel1.setText(mCustomer.getPhone(0));
            textViewTel2.setText(mCustomer.getPhone(1));
            textViewTel3.setText(mCustomer.getPhone(2));
        } else if (mCustomer.getPhone(1) != null) {
            textViewTel1.setText(mCustomer.getPhone(0));
            textViewTel3.setText(mCustomer.getPhone(1));
        } else if (mCustomer.getPhone(0) != null) {
            textViewTel2.setText(mCustomer.getPhone(0));
        }

        TextView textViewGeo = (TextView) findViewById(R.id.textViewGeo);
        textViewGeo.setText(mCustomer.getgeoCust());
        textViewGeo.setEnabled(false);
        if (PermissionManager.INSTANCE.canGeo(this)) {
            ViewHelper.setTextColorActive(
                    new int[] { textViewGeo.getId() }, this);
            textViewGeo.setEnabled(true);
            // Dashes become commas so either separator can be split, e.g. "21.01-52.23" becomes
            // "21.01,52.23", giving g1 "21.01" and g2 "52.23". The URI is then "geo:52.23,21.01
            // (name)", so the two stored parts are swapped when the URI is built.
            String geo = mCustomer.getgeoCust() == null ? "" : mCustomer.getgeoCust().trim().replace("-", ",");
            // A value of two characters or fewer, or one without a separator, counts as no
            // position assigned, and the field switches to the assign action instead.
            if (geo.length() > 2 && geo.contains(",")) {
                final String g1 = geo.substring(0, geo.indexOf(","));
                final String g2 = geo.substring(geo.indexOf(",") + 1);
                textViewGeo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(
                                android.content.Intent.ACTION_VIEW,
                                Uri.parse("geo:" + g2 + "," + g1 + " ("
                                        + mCustomer.getName1() + ")"));
                        startActivity(intent);
                    }
                });
            } else {
                // Replaces the shown value with an assign label; tapping it logs the customer id
                // and starts SellDroidGpsService on the application context, so the service is not
                // tied to this activity.
                textViewGeo.setText("Przypisz");
                textViewGeo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger.info("POZ1",
                                "Przypisywanie pozycji do kontrahenta: "
                                        + mCustomer.getId(), ViewCustomerDetails.this);
                        getApplication().startService(
                                new Intent(getApplication(),SellDroidGpsService.class));
                    }
                });
            }
        }
        TextView textViewOtherInfo = (TextView) findViewById(R.id.textViewOtherInfo);
        textViewOtherInfo.setText(mCustomer.getOtherInfo());

        Button buttonHistory = (Button) findViewById(R.id.buttonHistory);
        buttonHistory.setOnClickListener(new View.OnClickListener() {
            // These are fields of the listener, read from the intent once when the listener is
            // created in onCreate and not on each click; dont_allow defaults to -1.
            boolean copyPositions = getIntent().getBooleanExtra(
                    "com.galberio.venddroid.copy_positions", false);
            long dontAllowId = getIntent().getLongExtra(
                    "com.galberio.venddroid.dont_allow", -1L);

            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(ViewCustomerDetails.this,
                        ViewOrdersActivity.class);
                mIntent.putExtra("com.galberio.venddroid.customer_id",
                        mCustomer.getId());
                mIntent.putExtra(
                        "com.galberio.venddroid.copy_positions",
                        copyPositions);
                // Only in copy mode is dont_allow forwarded and a result awaited; otherwise the
                // orders screen opens with nothing coming back.
                if (this.copyPositions) {
                    mIntent.putExtra("com.galberio.venddroid.dont_allow",
                            dontAllowId);
                    startActivityForResult(mIntent, REQUEST_CODE_COPY_POSTIONS);
                } else
                    startActivity(mIntent);

            }
        });
        Button buttonEdit = (Button) findViewById(R.id.buttonEdit);
        // The enabled state reflects the permission at creation time; the click handler checks the
        // permission again, so a tap never opens the editor without it.
        if (PermissionManager.INSTANCE.canAddCust(this))
            buttonEdit.setEnabled(true);
        else
            buttonEdit.setEnabled(false);
        buttonEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PermissionManager.INSTANCE.canAddCust(ViewCustomerDetails.this)) {
                    Intent startIntent = new Intent(ViewCustomerDetails.this,
                            EditCustomerActivity.class);
                    startIntent.putExtra(
                            "com.galberio.venddroid.customer_id",
                            mCustomer.getId());
                    startActivity(startIntent);
                    overridePendingTransition(0, 0);
                }

            }
        });
        // The title uses getId, the same id handed to the orders and edit screens.
        setTitle("SellDroid - Kontrahent " + mCustomer.getId());

        // Labels and values use the small_font3 size key and the two buttons use button_font1, all
        // applied through ViewHelper after the views are filled.
        ViewHelper.setFontSize(new int[] { R.id.label1, R.id.label2,
                R.id.label3, R.id.label4, R.id.label5, R.id.label6, R.id.label7,
                R.id.label8, R.id.label9, R.id.label10, R.id.label11,
                R.id.label12, R.id.label18, R.id.label14 }, "small_font3",
                this);
        ViewHelper.setFontSize(new int[] { R.id.textViewShortName,
                R.id.textViewFullName, R.id.textViewNip, R.id.textViewAddress,
                R.id.textViewDiscount, R.id.textViewDebtLimit,
                R.id.textViewDebtUsed, R.id.textViewOutDated, R.id.textViewGeo,
                R.id.textViewEmail, R.id.textViewTel1, R.id.textViewTel2,
                R.id.textViewTel3, R.id.textViewOtherInfo, R.id.textViewWWW }, "small_font3",
                this);

        ViewHelper.setFontSize(new int[] { R.id.buttonHistory, R.id.buttonEdit },"button_font1", this);

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK from the copy-mode orders screen passes its data unchanged to this
        // activity's caller and closes this screen. Any other result code leaves the screen open.
        // Unknown request codes go to the superclass.
        switch (requestCode) {
            case REQUEST_CODE_COPY_POSTIONS: {
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK, data);
                    finish();
                    overridePendingTransition(0, 0);
                }
                break;
            }
            default: {
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
        }
    }
}
