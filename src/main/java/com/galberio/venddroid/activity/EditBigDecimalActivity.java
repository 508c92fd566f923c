/*
 * Shows a numeric keypad that builds a decimal number one key at a time in a fixed char buffer,
 * then returns it as a plain string in the result intent. Callers start it through editValue,
 * which packs the start value, precision, integer/positive/clear flags and an optional caption or
 * id into extras, and read the answer back with getValue. All key listeners share buffer, nextpos,
 * comapos, digits and clear, and these are saved and restored when the activity is recreated.
 * Every listener edits the buffer and then calls updateView, which shows getStringRepresentation.
 */
package com.galberio.venddroid.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galberio.venddroid.R;
import com.galberio.venddroid.activity.base.SellDroidBaseActivity;
import com.galberio.venddroid.helpers.ViewHelper;

import java.math.BigDecimal;

public class EditBigDecimalActivity extends SellDroidBaseActivity {

	private TextView textViewNum;

	// Buffer for constructing a BigDecimal
	char[] buffer;

	// The next position in the buffer to write
	private int nextpos;

	// Position of the comma in the buffer, -1 if not set
	private int comapos;

	// Number of maximum decimal places
	private int precision;

	/**
	 * When true, the shown value is only a preset: the next digit or comma key empties the buffer
	 * first, so typing replaces the value instead of appending to it.
	 */
	private boolean clear;

	/**
	 * Counts the digit characters in the buffer, not '-' or '.', and the digit key stops once it
	 * reaches MAX_DIGITS.
	 */
	private int digits;
	private static final int MAX_DIGITS = 9;

	/**
	 * initFromString rejects longer strings, and the digit key stops adding once the buffer is
	 * full.
	 */
	private static final int BUFFER_LENGTH = 20;

	/**
	 * Echoed back in the result intent so a caller can tell which value was edited; it stays 0
	 * when no id extra is given.
	 */
	private int id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.editnumber);

		textViewNum = (TextView) findViewById(R.id.textViewNumber);

		Intent startIntent = getIntent();

		// With the default precision of 0, no decimal digit can follow a comma: right after the
		// comma nextpos - comapos is 1, which is greater than 0.
		precision = startIntent.getIntExtra("com.galberio.venddroid.precision", 0);

		// After recreation, the partial entry comes from the saved bundle rather than the start
		// intent, so typed keys survive a rotation.
		if (savedInstanceState != null) {
			buffer = savedInstanceState.getCharArray("com.galberio.venddroid.buffer");
			nextpos = savedInstanceState.getInt("com.galberio.venddroid.nextpos");
			comapos = savedInstanceState.getInt("com.galberio.venddroid.comapos");
			clear = savedInstanceState.getBoolean("com.galberio.venddroid.clear");
			digits = savedInstanceState.getInt("com.galberio.venddroid.digits");
		} else {
			digits = 0;
			// initFromString throws on a null or malformed string, so the start intent must carry
			// a valid value extra.
			initFromString(startIntent.getStringExtra("com.galberio.venddroid.value"));
			clear = startIntent.getBooleanExtra("com.galberio.venddroid.clear", true);
		}

		int[] digitButtons09 = { R.id.buttonZero, R.id.buttonOne, R.id.buttonTwo,
				R.id.buttonThree, R.id.buttonFour, R.id.buttonFive,
				R.id.buttonSix, R.id.buttonSeven, R.id.buttonEight,
				R.id.buttonNine };

		ViewHelper.setFontSize(digitButtons09, "button_font1",
				this);
		ViewHelper.setBorderColor(new int[] { R.id.border1 }, this);

		// The array runs from zero to nine, so index i is also the digit that button enters.
		for (int i = 0; i < digitButtons09.length; i++) {
			Button mbutton = (Button) findViewById(digitButtons09[i]);
			mbutton.setOnClickListener(createDigitAction(i));
		}

		Button buttonComma = (Button) findViewById(R.id.buttonDot);
		buttonComma.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// A second comma is ignored, and so is one with no room left in the buffer.
				if ((nextpos >= BUFFER_LENGTH && !clear) || comapos != -1) {
					return;
				} else {
					if (clear) {
						clear = false;
						nextpos = 0;
						digits = 0;
						comapos = -1;
						updateView();
					}
				}

				// If no digit is entered, enter zero.
				if (nextpos == 0) {
					// A comma on an empty buffer produces "0.", and the inserted zero counts as a
					// digit.
					digits++;
					buffer[nextpos++] = '0';
				}
				if (nextpos == 1 && buffer[0] == '-') {
					// After a lone minus, the comma produces "-0.".
					digits++;
					buffer[nextpos++] = '0';
				}

				// comapos lets the digit key count how many decimal places are already typed.
				comapos = nextpos;
				buffer[nextpos++] = '.';

				updateView();
			}
		});
		// The comma is enabled only when the caller passes integer=false, because the extra
		// defaults to true.
		buttonComma
				.setEnabled(!startIntent.getBooleanExtra("com.galberio.venddroid.integer",
						true));

		Button buttonBack = (Button) findViewById(R.id.buttonBack);
		buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// no clearing required here
				clear = false;

				if (nextpos == 0) {
					return;
				}

				// special behavior for parameters like 0.xx: We clear them if
				// backspace was pressed.
				if (nextpos == 2
						&& (buffer[0] == '0' && buffer[1] == '.' || buffer[0] == '-'
								&& buffer[1] == '0')) {
					// A two-character "0." or "-0" is emptied entirely instead of losing one
					// character, so a bare leading zero never remains.
					comapos = -1;
					nextpos = 0;
					digits = 0;
					updateView();
					return;
				}

				if (nextpos == 3 && buffer[0] == '-' && buffer[1] == '0'
						&& buffer[2] == '.') {
					// "-0." keeps only the minus, and getStringRepresentation then shows it as
					// "-0".
					comapos = -1;
					nextpos = 1;
					digits = 0;
					updateView();
					return;
				}

				// Otherwise the last character is dropped. A removed digit lowers the count, a
				// removed dot lets the comma be typed again, and a removed minus changes no
				// counter.
				if (Character.isDigit(buffer[--nextpos])) {
					digits--;
				} else if (buffer[nextpos] == '.') {
					comapos = -1;
				}

				updateView();
			}
		});

		Button buttonOK = (Button) findViewById(R.id.buttonOk);
		buttonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent rintent = new Intent();
				// This is exactly the text on screen, which may end in '.', such as "12.", and
				// getValue parses it back into a BigDecimal.
				rintent.putExtra("com.galberio.venddroid.value", getStringRepresentation());
				rintent.putExtra("com.galberio.venddroid.value.id", id);

				setResult(RESULT_OK, rintent);
				finish();
				overridePendingTransition(0, 0);
			}
		});

		Button buttonMinus = (Button) findViewById(R.id.buttonMinus);
		buttonMinus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A minus is accepted only as the first character; on a non-empty buffer the key
				// does nothing.
				if (nextpos == 0) {
					clear = false;
					buffer[nextpos++] = '-';
					updateView();
				}
			}
		});
		// positive defaults to true, so the minus key works only when the caller passes
		// positive=false.
		buttonMinus
				.setEnabled(!startIntent.getBooleanExtra("com.galberio.venddroid.positive",
						true));

		ViewHelper.setFontSize(new int[] { R.id.buttonOk, R.id.buttonBack,
				R.id.buttonMinus, R.id.buttonDot },
				"button_font1", this);
		ViewHelper.setFontSize(new int[] { R.id.textViewNumber },
				"big_font3", this);
		ViewHelper.setFontSize(new int[] { R.id.textViewCaption },
				"small_font3", this);

		if ((startIntent.hasExtra("com.galberio.venddroid.caption"))) {
			TextView caption = (TextView) findViewById(R.id.textViewCaption);
			caption.setText(startIntent.getStringExtra("com.galberio.venddroid.caption"));
		}

		if ((startIntent.hasExtra("com.galberio.venddroid.value.id"))) {
			id = startIntent.getExtras().getInt("com.galberio.venddroid.value.id");
		}

		updateView();
	}

	private View.OnClickListener createDigitAction(final int i) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first digit typed after a preset wipes it out.
				if (clear) {
					clear = false;
					nextpos = 0;
					digits = 0;
					comapos = -1;
					updateView();
				}

				// 0 is not allowed at first position
				if (i == 0
						&& (nextpos == 0 || (nextpos == 1 && buffer[0] == '-'))) {
					// A zero key on an empty buffer or after '-' is ignored, so an integer part
					// never starts with 0 and "0." can only come from the comma key.
					return;
				}
				if (nextpos >= BUFFER_LENGTH) {
					return;
				}

				// already too many decimal places
				if (comapos > 0 && nextpos - comapos > precision) {
					// comapos is above 0 only after a comma. For example, with precision 2 and
					// buffer "3.45", comapos is 1 and nextpos is 4, and 4 - 1 = 3 > 2 blocks
					// another digit.
					return;
				}

				// already too many digits
				if (digits >= MAX_DIGITS) {
					return;
				}

				digits++;
				buffer[nextpos++] = Character.forDigit(i, 10);

				updateView();
			}
		};
	}

	private void updateView() {
		textViewNum.setText(getStringRepresentation());
	}

	private String getStringRepresentation() {
		String num;

		// An empty buffer shows as "0" and a lone minus as "-0".
		if (nextpos == 0) {
			num = "0";
		} else if (nextpos == 1 && buffer[0] == '-') {
			num = "-0";
		} else {
			num = String.valueOf(buffer, 0, nextpos);
		}

		return num;
	}

	/**
	 * Initialize the buffer from an String. Decimal places beyond the third
	 * are cut off.
	 * 
	 * @param num
	 *            Value to set.
	 */
	private void initFromString(String num) {

		if (num == null) {
			throw new NullPointerException();
		}

		// cut off decimal places beyond the third
		if (num.indexOf(".") > 0 && num.length() > num.indexOf(".") + 4) {
			// Keeps at most three decimals; for example, "1.23456" has its dot at index 1 and
			// length 7 > 5, so it becomes "1.234".
			num = num.substring(0, num.indexOf(".") + 4);
		}

		// The length check runs after truncation.
		if (num.length() > BUFFER_LENGTH) {
			throw new IllegalArgumentException("String too long: " + num);
		}

		// digits is not reset here, so the caller sets it to 0 before calling.
		comapos = -1;
		buffer = new char[BUFFER_LENGTH];

		for (int i = 0; i < num.length(); i++) {
			switch (num.charAt(i)) {
			case '0':
				// only "0." is allowed as the first two digits
				if (i == 0 && num.length() > 1 && num.charAt(1) != '.') {
					// A leading zero must be followed by '.', so "05" throws while "0.5" is
					// accepted.
					throw new IllegalArgumentException("Bad number format: "
							+ num);
				}

				// special case: When we enter num 0 there is no more allowed
				// and we can reset the buffer as well
				if (num.length() == 1) {
					// A value of exactly "0" becomes an empty buffer, which still shows "0" and
					// lets the first digit replace it.
					nextpos = 0;
					return;
				}
				// fall through

			case '1':
			case '2':
			case '3':
			case '4':
			case '5':
			case '6':
			case '7':
			case '8':
			case '9':
				// Each character is copied to the same index, so buffer positions match string
				// positions.
				buffer[i] = num.charAt(i);
				digits++;
				break;

			case '-':
				if (i != 0) {
					throw new IllegalArgumentException("Bad number format: "
							+ num);
				}

				buffer[i] = num.charAt(i);
				break;

			case '.':
				// comma at first position is not allowed
				if (i == 0 || comapos > -1) {
					// A '.' at index 0, or a second '.', throws.
					throw new IllegalArgumentException("Bad number format: "
							+ num);
				}

				comapos = i;
				buffer[i] = '.';
				break;

			default:
				throw new IllegalArgumentException("Bad number format: " + num);
			}
		}

		// nextpos equals the string length because every character was copied one to one.
		nextpos = num.length();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Saves every buffer-related field so onCreate can restore the entry exactly; precision
		// and id are read from the intent again.
		outState.putCharArray("com.galberio.venddroid.buffer", buffer);
		outState.putInt("com.galberio.venddroid.nextpos", nextpos);
		outState.putInt("com.galberio.venddroid.comapos", comapos);
		outState.putBoolean("com.galberio.venddroid.clear", clear);
		outState.putInt("com.galberio.venddroid.digits", digits);
	}

	/**
	 * In integer mode the value is rounded half up to scale 0, so 2.5 becomes "3" and 2.4 becomes
	 * "2". toPlainString avoids exponent notation, which initFromString would reject.
	 */
	public static void editValue(BigDecimal num, boolean integer,
			boolean positive, boolean clear, int precision, Activity activity,
			int requestCode) {

		if (num == null) {
			throw new NullPointerException();
		}

		BigDecimal decimal = num;

		if (integer) {
			decimal = num.setScale(0, BigDecimal.ROUND_HALF_UP);
		}

		Intent sintent = new Intent(activity, EditBigDecimalActivity.class);
		sintent.putExtra("com.galberio.venddroid.precision", precision);
		sintent.putExtra("com.galberio.venddroid.integer", integer);
		sintent.putExtra("com.galberio.venddroid.value", decimal.toPlainString());
		sintent.putExtra("com.galberio.venddroid.clear", clear);
		sintent.putExtra("com.galberio.venddroid.positive", positive);

		// The result arrives in the caller's onActivityResult under requestCode, with the value
		// extra set only when OK was pressed.
		activity.startActivityForResult(sintent, requestCode);
		activity.overridePendingTransition(0, 0);
	}

	/**
	 * Same as the first overload, and the caption is also shown above the number.
	 */
	public static void editValue(BigDecimal num, boolean integer,
			boolean positive, boolean clear, int precision, Activity activity,
			int requestCode, String caption) {

		if (num == null) {
			throw new NullPointerException();
		}

		BigDecimal decimal = num;

		if (integer) {
			decimal = num.setScale(0, BigDecimal.ROUND_HALF_UP);
		}

		Intent sintent = new Intent(activity, EditBigDecimalActivity.class);
		sintent.putExtra("com.galberio.venddroid.precision", precision);
		sintent.putExtra("com.galberio.venddroid.integer", integer);
		sintent.putExtra("com.galberio.venddroid.value", decimal.toPlainString());
		sintent.putExtra("com.galberio.venddroid.clear", clear);
		sintent.putExtra("com.galberio.venddroid.positive", positive);
		sintent.putExtra("com.galberio.venddroid.caption", caption);

		activity.startActivityForResult(sintent, requestCode);
		activity.overridePendingTransition(0, 0);
	}

	/**
	 * Same as the first overload, and ida is returned in the result under the value.id extra.
	 */
	public static void editValue(BigDecimal num, boolean integer,
			boolean positive, boolean clear, int precision, Activity activity,
			int requestCode, int ida) {

		if (num == null) {
			throw new NullPointerException();
		}

		BigDecimal decimal = num;

		if (integer) {
			decimal = num.setScale(0, BigDecimal.ROUND_HALF_UP);
		}

		Intent sintent = new Intent(activity, EditBigDecimalActivity.class);
		sintent.putExtra("com.galberio.venddroid.precision", precision);
		sintent.putExtra("com.galberio.venddroid.integer", integer);
		sintent.putExtra("com.galberio.venddroid.value", decimal.toPlainString());
		sintent.putExtra("com.galberio.venddroid.clear", clear);
		sintent.putExtra("com.galberio.venddroid.positive", positive);
		sintent.putExtra("com.galberio.venddroid.value.id", ida);

		activity.startActivityForResult(sintent, requestCode);
		activity.overridePendingTransition(0, 0);
	}

	public static BigDecimal getValue(Intent valint) {
		// Throws when the intent has no value extra, because the BigDecimal constructor rejects
		// null.
		return new BigDecimal(valint.getStringExtra("com.galberio.venddroid.value"));
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For request code 111 the returned value is only logged; every other code goes to the
		// superclass.
		switch (requestCode) {

		case 111:
			Log.d("111", data.getExtras().getString("com.galberio.venddroid.value"));

			break;

		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
