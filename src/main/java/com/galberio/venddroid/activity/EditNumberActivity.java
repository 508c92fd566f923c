/*
 * Shows an on-screen keypad that edits a number of at most eight digits and returns it as an int
 * or a double, depending on the mode extra. Digits live in buffer, pos counts how many are filled,
 * and commaPosition is the index before which the decimal point is drawn, with length+1 meaning no
 * point. The starting value comes from intent extras through setUpFromInt or setUpFromDouble, or
 * from saved state after a rotation. Each key press changes this state and calls update to redraw
 * the number. OK rebuilds the number from the buffer and returns it as the activity result.
 */
package com.galberio.venddroid.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Locale;

import com.galberio.venddroid.R;
import com.galberio.venddroid.activity.base.SellDroidBaseActivity;
import com.galberio.venddroid.helpers.ViewHelper;

public class EditNumberActivity extends  SellDroidBaseActivity {
	public static final int INTEGER_MODE = 1;
	public static final int DOUBLE_MODE = 2;
	private int MODE;
	
	private static final int length = 8;
	/**
	 * When true, the first digit press wipes the starting value so typing replaces it; pressing
	 * back turns this off so the existing value can be edited instead.
	 */
	private boolean clear = false;
	/**
	 * Holds one digit, 0 to 9, per slot; only the first pos entries count.
	 */
	int buffer[]; //buffer
	private int pos; //next position to fill
	/**
	 * Example: with buffer 1,2,5, pos 3 and commaPosition 1, the display reads "1.25".
	 */
	private int commaPosition; // where to show the comma
	/**
	 * A digit is accepted only while pos < commaPosition+precision; with no comma that bound is
	 * length+1+precision, so only length limits input.
	 */
	private int precision; // how much digits after comma
	private boolean minus = false; // can be negative number
	private boolean isMinus = false; // current is negative?
	private TextView numberView; // view to show current number
	
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.editnumber);
		
		numberView = (TextView) findViewById(R.id.textViewNumber);
		pos = 0;
		buffer = new int[length];
		
		// length+1 means no comma
		commaPosition = length+1;
		
		Intent mIntent = getIntent();
		
		MODE = mIntent.getIntExtra("com.galberio.venddroid.mode", INTEGER_MODE);
		
		// The saved bundle restores every field that onSaveInstanceState wrote, so the typed value
		// survives rotation instead of being reset from the intent.
		if (savedInstanceState!=null){
			// we are returning from rotation
			pos = savedInstanceState.getInt("com.galberio.venddroid.pos"); //try to set to saved
			buffer= savedInstanceState.getIntArray("com.galberio.venddroid.buffer");
			commaPosition= savedInstanceState.getInt("com.galberio.venddroid.commaPos");
			clear = savedInstanceState.getBoolean("com.galberio.venddroid.clear");
			precision=savedInstanceState.getInt("com.galberio.venddroid.precision", 2);
			minus = savedInstanceState.getBoolean("com.galberio.venddroid.minus", false);
			isMinus = savedInstanceState.getBoolean("com.galberio.venddroid.isminus", false); 
			
		} else {
			clear = mIntent.getBooleanExtra("com.galberio.venddroid.clear", true);
			precision=mIntent.getIntExtra("com.galberio.venddroid.precision" , 2);
			minus = mIntent.getBooleanExtra("com.galberio.venddroid.minus", false);
			
		
			
			switch (MODE) {
			case INTEGER_MODE:
				setUpFromInt(mIntent.getIntExtra("com.galberio.venddroid.value", 0));
				break;
			case DOUBLE_MODE:
				setUpFromDouble(mIntent.getDoubleExtra("com.galberio.venddroid.value",
						0.));
				break;
			}
		}
		
		int[] digitButtons = { R.id.buttonZero, R.id.buttonOne, R.id.buttonTwo, R.id.buttonThree, R.id.buttonFour, R.id.buttonFive, R.id.buttonSix, R.id.buttonSeven, R.id.buttonEight, R.id.buttonNine };
			
		ViewHelper.setBorderColor(new int[] { R.id.border1 }, this);
		ViewHelper.setFontSize(new int[] { R.id.buttonOk, R.id.buttonBack, R.id.buttonMinus, R.id.buttonDot }, "button_font1", this);
		ViewHelper.setFontSize(new int[] { R.id.textViewNumber }, "big_font3", this);
		ViewHelper.setFontSize(digitButtons, "button_font1", this);
		

		
		for(int i = 0; i<digitButtons.length; i++){
			Button mButton = (Button) findViewById(digitButtons[i]);
			mButton.setOnClickListener(getDigitOnClickListener(i));
		}
	
		Button buttonComma = (Button) findViewById(R.id.buttonDot);
		buttonComma.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The point can be placed only once and only while the buffer has room. It goes at
				// the current pos, so pressing it on empty input gives commaPosition 0 and shows
				// "0.".
				if (pos<length && commaPosition==length+1) {
					commaPosition=pos;
					update();
				}
				
			}
		});
		

		if (MODE==INTEGER_MODE){
			buttonComma.setEnabled(false);
		}else {
			buttonComma.setEnabled(true);
		}

		Button buttonBack = (Button) findViewById(R.id.buttonBack);
		buttonBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (clear){
					clear=false;
				}
				// Back removes things in reverse order: first a point right after the last digit,
				// then the last digit, and on empty input the minus sign.
				if (pos==commaPosition){
					commaPosition=length+1;
					update();
				} else if (pos >0){
					pos--;
					update();
				} else {
					if (isMinus){
						isMinus=false;
					}
					update();
				}
				
			}
		});
		
		Button buttonOK = (Button) findViewById(R.id.buttonOk);
		buttonOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent();
				switch (MODE) {
				case INTEGER_MODE:
					int ret = 0;
					// Digits are folded left to right; for buffer 4,2 and pos 2 the result is
					// 4*10+2 = 42.
					if (pos>0) {
						for (int i=0;i<pos; i++){
							ret *=10;
							ret+=buffer[i];
						}		
					}
					
					if (isMinus) {
						ret = -ret;
					}
					mIntent.putExtra("com.galberio.venddroid.value", ret);
					break;
				case DOUBLE_MODE:
					double retd = 0.;
					if (pos>0){
						for (int i=0;i<pos; i++){
							retd *=10;
							retd+=buffer[i];
						}
						// Example: digits 1,2,5, pos 3 and commaPosition 1 give 125 / 10^2 = 1.25.
						// A point after the last digit, or no point at all, divides by nothing.
						if (commaPosition<pos){
							retd/=Math.pow(10,(pos-commaPosition));
						}
					}
					if (isMinus) {
						retd = -retd;
					}
					mIntent.putExtra("com.galberio.venddroid.value", retd);
					break;
				}
				setResult(RESULT_OK, mIntent);
				EditNumberActivity.this.finish();
				EditNumberActivity.this.overridePendingTransition(0,0);
			}
		});
		
		Button buttonMinus = (Button) findViewById(R.id.buttonMinus);
	
		
		buttonMinus.setEnabled(minus);
		buttonMinus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Minus is accepted only on empty input, and not once the point has been placed at
				// position 0.
				if (pos==0 && commaPosition>0){
					isMinus=true;
					update();
				}
				
			}
		});
		
		// set up the caption
		ViewHelper.setFontSize(new int[] { R.id.textViewCaption }, "small_font3", this);
		
		Intent startIntent = getIntent();
		if (startIntent.hasExtra("com.galberio.venddroid.caption")){
			TextView caption = (TextView) findViewById(R.id.textViewCaption);
			caption.setText(startIntent.getStringExtra("com.galberio.venddroid.caption"));
		}
		
		update();
	}
	
	private View.OnClickListener getDigitOnClickListener(final int i){
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (clear){
					clear=false;
					buffer = new int[length];
					pos=0;
					commaPosition=length+1;
				}
				// A zero typed first is ignored to avoid leading zeros, unless the point is
				// already at position 0, which allows values such as 0.05.
				if (i==0 && pos==0 && commaPosition>0){//do not set leading zeros
					update();
					return;
				}
				if (pos<length && pos<commaPosition+precision){
					buffer[pos++] = i;
					update();
				}
				
			}
		};
	}

	private void update(){
		StringBuilder mBuilder =new StringBuilder();
		
		if (isMinus) mBuilder.append("-");
		
		// A leading 0 is drawn for empty input or when the point comes first, so those cases show
		// "0" and "0.5" rather than "" and ".5".
		if (commaPosition==0 || pos==0)mBuilder.append(0);
		
		for (int i=0;i<pos; i++) {
			if (commaPosition==i) mBuilder.append('.');
			mBuilder.append(buffer[i]);
		}
		
		if (commaPosition==pos) mBuilder.append('.');
		numberView.setText(mBuilder.toString());
	}
		
	private void setUpFromDouble(double num){
		
		if (num<0){
			isMinus=true;
			num = -num;
		}else {
			isMinus = false;
		}
		commaPosition=length+1;
		if (num==0){
			pos = 0;
		} else {
			// Formats the value with precision decimals (a dot in every locale) and splits it into
			// one-character strings. The loop starts at index 1, after the blank, and stops once
			// the buffer is full. A "." element sets commaPosition to the number of digits stored
			// so far, and any other element is parsed as a digit.
			String[] digits = (" " + String.format(Locale.ROOT, "%." + Integer.toString(precision) + "f", num)).split("");
			int j=0;
			for (int i=1; i<digits.length && j<length; i++){
				
				if (digits[i].equals(".")){
					commaPosition=j;
				} else {
					buffer[j++] = Integer.valueOf(digits[i]);
				}
			}
			pos = j;
		}
	}
	
	
	private void setUpFromInt (int num){
		if (num<0){
			isMinus=true;
			num = -num;
		}else {
			isMinus = false;
		}
		if (num== 0) {
			pos = 0;
		} else {
			// The digits are copied from index 1 of the split array, and pos = i-1 is the number
			// of digits copied; numbers with more than length digits are cut short at that
			// count.
			String[] digits = (" " + Integer.toString(num)).split(""); // element 0 is the blank
			int i;
			for (i=1;i<digits.length && i<=length; i++) {
				buffer[i-1] = Integer.valueOf(digits[i]);
			}
			pos = i-1;
		}
		commaPosition = length+1;
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Every key-state field is stored here so that the restore branch in onCreate can rebuild
		// the display after rotation.
		super.onSaveInstanceState(outState);
		outState.putInt("com.galberio.venddroid.pos", pos);
		outState.putInt("com.galberio.venddroid.commaPos", commaPosition);
		outState.putIntArray("com.galberio.venddroid.buffer", buffer);
		outState.putBoolean("com.galberio.venddroid.clear", clear);
		outState.putInt("com.galberio.venddroid.precision", precision);
		outState.putBoolean("com.galberio.venddroid.minus", minus);
		outState.putBoolean("com.galberio.venddroid.isminus", isMinus);
	}

}
