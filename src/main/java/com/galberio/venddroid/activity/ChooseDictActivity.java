/*
 * Menu screen with four buttons. Customers and Products act as a picker: they return RESULT_OK
 * with the extra "com.galberio.venddroid.chosen" set to one of the two constants. Surveys and Adnews
 * open their list screens directly and close this one. Each handler calls
 * overridePendingTransition(0, 0) right after finish so the switch has no animation.
 */
package com.galberio.venddroid.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.galberio.venddroid.R;
import com.galberio.venddroid.activity.base.SellDroidBaseActivity;
import com.galberio.venddroid.helpers.ViewHelper;

public class ChooseDictActivity extends SellDroidBaseActivity {
	
	/**
	 * These are the values written to the "com.galberio.venddroid.chosen" extra. The launching activity
	 * must start this screen for result and compare the extra against them.
	 */
	public static final int CONSTANT_CUSTOMERS = 1;
	public static final int CONSTANT_PRODUCTS = 2;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choosedict);

		// The four buttons get the "button_font1" size before their listeners are set. This does
		// not depend on the order of the lookups below.
		ViewHelper.setFontSize(new int[]{R.id.buttonCustomers,R.id.buttonProducts,R.id.buttonSurveys,R.id.buttonAdnews}, "button_font1", this);

		Button customersButton = (Button) findViewById(R.id.buttonCustomers);
		Button productsButton = (Button) findViewById(R.id.buttonProducts);
		Button buttonSurveys = (Button) findViewById(R.id.buttonSurveys);
		Button buttonAdnews = (Button) findViewById(R.id.buttonAdnews);
	
		customersButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A fresh intent carries only the chosen constant. setResult must run before
				// finish so the caller receives it.
				Intent retData = new Intent();
				retData.putExtra("com.galberio.venddroid.chosen", CONSTANT_CUSTOMERS);
				setResult(RESULT_OK, retData);									
				finish();
				overridePendingTransition(0, 0);
			}
		});

		productsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent retData = new Intent();
				retData.putExtra("com.galberio.venddroid.chosen", CONSTANT_PRODUCTS);
				setResult(RESULT_OK, retData);									
				finish();
				overridePendingTransition(0, 0);
			}
		});
		
		buttonSurveys.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// No setResult is called on this path. A caller that started the screen for result
				// therefore gets Android's default RESULT_CANCELED and no "chosen" extra.
				Intent intent = new Intent(ChooseDictActivity.this,
						ViewSurveysListActivity.class);
				startActivity(intent);
				finish();
				overridePendingTransition(0, 0);
				
			}
		});
		buttonAdnews.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChooseDictActivity.this,
						ViewAdnewsListActivity.class);
				startActivity(intent);
				finish();
				overridePendingTransition(0, 0);
				
			}
		});
	
	}

	@Override
	protected void onStart() {

		super.onStart();
	
	}

}
