/*
 * Lets the user pick a border colour from nine swatches. onCreate pairs each swatch view id with a
 * six-digit hex string, and dealWithColor paints that view with the colour and wires its click. A
 * click stores the hex string through PreferencesManager, calls ViewHelper.clearColor and closes
 * the screen. No result intent is set, so a caller sees the choice only through the stored
 * preference.
 */
package com.galberio.venddroid.activity;

import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import com.galberio.venddroid.R;
import com.galberio.venddroid.activity.base.SellDroidBaseActivity;
import com.galberio.venddroid.core.managers.PreferencesManager;
import com.galberio.venddroid.helpers.ViewHelper;

import java.util.ArrayList;
import java.util.List;

public class ChooseColorActivity extends SellDroidBaseActivity {

	@Override
	protected void onStart() {

		super.onStart();
	
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.choosecolor);
		
		// Each pair links a view id in the choosecolor layout to the hex string that is both drawn
		// and saved for it. The list order only sets the order in which swatches are wired.
		List<Pair<Integer, String>> mcolors = new ArrayList<Pair<Integer, String>>();
		
		mcolors.add(new Pair<Integer, String>(R.id.color1, "ff0000"));
		mcolors.add(new Pair<Integer, String>(R.id.color2, "00ff00"));
		mcolors.add(new Pair<Integer, String>(R.id.color3, "0000ff"));
		mcolors.add(new Pair<Integer, String>(R.id.color4, "ffff00"));
		mcolors.add(new Pair<Integer, String>(R.id.color5, "ff00ff"));
		mcolors.add(new Pair<Integer, String>(R.id.color6, "00ffff"));
		mcolors.add(new Pair<Integer, String>(R.id.color7, "000000"));
		mcolors.add(new Pair<Integer, String>(R.id.color8, "cccccc"));
		mcolors.add(new Pair<Integer, String>(R.id.color9, "ffffff"));
		
		for (final Pair<Integer, String> col : mcolors) {
			dealWithColor(col.first.intValue(), col.second);
		}
		
	}

	/**
	 * The id must exist in the current layout. Otherwise findViewById returns null and
	 * setBackgroundColor throws. The same string is used for painting and for saving, so what the
	 * user sees is what gets stored.
	 */
	private void dealWithColor(final int id, final String color) {
		View mview = findViewById(id);
		mview.setBackgroundColor(ViewHelper.hexColorToAndroid(color));
		mview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// color is captured per swatch, so tapping the color3 view saves "0000ff". The
				// preference is written before clearColor and finish run.
				PreferencesManager.INSTANCE.setBorderColor(color,ChooseColorActivity.this);
				ViewHelper.clearColor();
				finish();
				
			}
		});
		
	}

}
