/*
 * Menu of six report and maintenance screens. Every button starts its target activity and then
 * finishes this menu, so pressing back from the target skips this screen. Each finish is followed
 * by overridePendingTransition(0, 0) to suppress the closing animation. Button text sizes come
 * from the "button_font1" setting. The Orders button's label switches when vanselling is
 * permitted.
 */
package com.galberio.venddroid.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.galberio.venddroid.R;
import com.galberio.venddroid.activity.base.SellDroidBaseActivity;
import com.galberio.venddroid.core.managers.PermissionManager;
import com.galberio.venddroid.helpers.ViewHelper;

public class ChooseReportActivity extends SellDroidBaseActivity {

	@Override
	protected void onStart() {
	
		super.onStart();
	
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choosereport);

		final Button buttonOrders = (Button) findViewById(R.id.buttonOrders);
		final Button buttonMessages = (Button) findViewById(R.id.buttonMessages);
		final Button buttonStats = (Button) findViewById(R.id.buttonStats);
		final Button buttonPayments = (Button) findViewById(R.id.buttonPayments);
		final Button buttonDeleteOld = (Button) findViewById(R.id.deleteOldButton);
		final Button buttonAnkiety = (Button) findViewById(R.id.buttonAnkiety);
		// Fonts are applied after the six buttons are looked up. A button id missing from this
		// array keeps its layout size.
		ViewHelper.setFontSize(new int[] { R.id.buttonOrders, R.id.buttonMessages, R.id.buttonStats,R.id.buttonPayments,R.id.deleteOldButton,R.id.buttonAnkiety }, "button_font1", this);

		// Only the label changes here. The Orders button still opens ViewOrdersActivity whether or
		// not the permission check passes.
		if (PermissionManager.INSTANCE.canVanselling(this))
			buttonOrders.setText("faktury");

		buttonOrders.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// startActivity is called before finish so the new screen is queued while this one
				// is still alive. Nothing is passed in the intent.
				final Intent mIntent = new Intent(ChooseReportActivity.this, ViewOrdersActivity.class);
				startActivity(mIntent);
				finish();
				overridePendingTransition(0, 0);

			}
		});

		buttonMessages.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Intent mIntent = new Intent(ChooseReportActivity.this, ViewMessagesActivity.class);
				startActivity(mIntent);
				finish();
				overridePendingTransition(0, 0);

			}
		});

		buttonStats.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Intent mintent = new Intent(ChooseReportActivity.this, ViewStatsActivity.class);
				startActivity(mintent);
				finish();
				overridePendingTransition(0, 0);
	
				
			}
		});
		buttonPayments.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Intent mintent = new Intent(ChooseReportActivity.this, ViewPaymentListActivity.class);
				startActivity(mintent);
				finish();
				overridePendingTransition(0, 0);
	
				
			}

		});
		buttonDeleteOld.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// DeleteOldActivity starts with its own default day count, since no value is
				// passed here.
				final Intent mintent = new Intent(ChooseReportActivity.this, DeleteOldActivity.class);
				startActivity(mintent);
				finish();
				overridePendingTransition(0, 0);
				
			}
		});
		buttonAnkiety.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The surveys screen reached here is viewSurveysfillListActivity, which is
				// distinct from the ViewSurveysListActivity used by the dictionary menu.
				final Intent mintent = new Intent(ChooseReportActivity.this, viewSurveysfillListActivity.class);
				startActivity(mintent);
				finish();
				overridePendingTransition(0, 0);
				
			}
		});

	}
}
