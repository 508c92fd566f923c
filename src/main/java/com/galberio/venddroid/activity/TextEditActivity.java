/*
 * A full-screen text editor: the caller passes the starting text as an intent extra, the user
 * edits it, and the text comes back in the result intent under the same key.
 */
package com.galberio.venddroid.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galberio.venddroid.R;
import com.galberio.venddroid.activity.base.SellDroidBaseActivity;
import com.galberio.venddroid.helpers.ViewHelper;

/**
 * Free-text editor that returns the edited text under "com.galberio.venddroid.text" with RESULT_OK.
 */
public class TextEditActivity extends SellDroidBaseActivity {

	private EditText mEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.textedit);
		mEdit = (EditText) findViewById(R.id.editText);
		// Saved state takes priority over the intent extra. After a recreation such as a rotation,
		// the user's unsaved edits are kept instead of the original text.
		if (savedInstanceState != null && savedInstanceState.containsKey("com.galberio.venddroid.text")) {
			mEdit.setText(savedInstanceState.getString("com.galberio.venddroid.text"));
		} else {
			mEdit.setText(getIntent().getStringExtra("com.galberio.venddroid.text"));
		}
		Button buttonOk = (Button) findViewById(R.id.buttonOk);
		buttonOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent mIntent = new Intent();
				mIntent.putExtra("com.galberio.venddroid.text", mEdit.getText().toString());
				setResult(Activity.RESULT_OK, mIntent);
				finish();
				// Passing 0, 0 right after finish() turns off the closing animation.
				overridePendingTransition(0, 0);
			}
		});
		
		Button buttonCancel = (Button) findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cancel sets no result, so the caller gets RESULT_CANCELED and keeps its own
				// text.
				finish();
				overridePendingTransition(0, 0);
			}
		});
		
		ViewHelper.setFontSize(new int[]{R.id.buttonCancel,R.id.buttonOk}, "button_font1", this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("com.galberio.venddroid.text", mEdit.getText().toString());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mEdit = null;
	}

	@Override
	public void onBackPressed() {
		// Back behaves like OK, not like Cancel: the edited text is returned with RESULT_OK.
		Intent mIntent = new Intent();
		mIntent.putExtra("com.galberio.venddroid.text", mEdit.getText().toString());
		setResult(Activity.RESULT_OK, mIntent);
		finish();
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
}
