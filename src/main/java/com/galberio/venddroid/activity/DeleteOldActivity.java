/*
 * Lets the user choose an age in days and delete older data. The day count defaults to 8 and
 * survives recreation through the saved instance state. Tapping the days field opens
 * EditNumberActivity for result with the current value and mode 1, and onActivityResult stores the
 * new number and redraws the label. Tapping delete shows a confirmation dialog; on the positive
 * answer, Helpers.deleteOld runs with the current days and then Helpers.vacuum.
 */
package com.galberio.venddroid.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galberio.venddroid.R;
import com.galberio.venddroid.helpers.Helpers;
import com.galberio.venddroid.helpers.ViewHelper;

public class DeleteOldActivity extends Activity {
	/**
	 * This code is only matched in onActivityResult. Any other request code falls through the
	 * switch untouched.
	 */
	private static final int REQUEST_CODE_EDIT_DAYS = 93218;
	
	private TextView textViewDays;
	private TextView textViewDelete;
	
	/**
	 * This value is shared by the label, the edit request and the delete call. It must be
	 * refreshed with updateView after every change.
	 */
	private int days;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.delete_old);
		
		if (savedInstanceState != null) {
			// The day count is restored after rotation. It falls back to 8 if the key is missing.
			days = savedInstanceState.getInt("com.galberio.venddroid.days", 8);
		} else 
			days = 8;
		
		textViewDays = (TextView) findViewById(R.id.textViewDays);
		textViewDelete = (TextView) findViewById(R.id.textViewDelete);
		
		textViewDays.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Intent mintent = new Intent(DeleteOldActivity.this, EditNumberActivity.class);
				mintent.putExtra("com.galberio.venddroid.value", days);
				mintent.putExtra("com.galberio.venddroid.mode", EditNumberActivity.INTEGER_MODE);
				startActivityForResult(mintent, REQUEST_CODE_EDIT_DAYS);
			}
		});
		
		textViewDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// setCancelable(false) stops the back key or an outside tap from closing the
				// dialog. Only the two buttons can dismiss it.
				new AlertDialog.Builder(DeleteOldActivity.this).setMessage("Czy jeste\u015b pewien?").setCancelable(false).setPositiveButton("tak", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						dialog.cancel();
						// days is read at the moment of confirmation, so an edit made just before
						// deleting is used. vacuum runs only after deleteOld returns.
						Helpers.deleteOld(days, DeleteOldActivity.this);
						Helpers.vacuum(DeleteOldActivity.this);
					}
				}).setNegativeButton("nie", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
							dialog.cancel();
					}
				}).create().show();
			}
		});
		
		ViewHelper.setBorderColor(new int[] { R.id.border1, R.id.border2 }, this);
		ViewHelper.setFontSize(new int[] { R.id.label1 }, "big_font1", this);
		ViewHelper.setFontSize(new int[] { R.id.textViewDays, R.id.textViewDelete }, "big_font2", this);
		
		updateView();
		
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("com.galberio.venddroid.days", days);
	}
	
	private void updateView() {
		// With days = 8 the label reads "8 dni.".
		textViewDays.setText(String.format("%d dni.", days));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_EDIT_DAYS:
			if (resultCode == RESULT_OK) {
				// If the editor returns RESULT_OK without the value extra, days resets to 8.
				days = data.getIntExtra("com.galberio.venddroid.value", 8);
				updateView();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
}
