/*
 * Builds a survey form from SAX parse events and later writes the form's answers back as XML. Each
 * element tag becomes an inflated table row. The control tags inside it create views in that row
 * and append a slot to the parallel lists names, types and params. The control gets its values
 * slot when its text arrives in characters or, for an empty control, at its end tag. Element
 * boundaries are kept as marker entries in the same lists, and each view's id is its list index,
 * which is how setValues finds the views again; set must run before parsing, and toXML reads the
 * finished lists.
 */
package com.galberio.venddroid.model;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.galberio.venddroid.R;
import com.galberio.venddroid.activity.EditBigDecimalActivity;
import com.galberio.venddroid.helpers.ViewHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLSurveyHandler extends DefaultHandler {

	private TableLayout tablelayout;
	private Activity activity;
	private LayoutInflater inflater;

	/**
	 * Parallel lists indexed alike: names, types and params always grow together, and values
	 * trails them by at most one slot while a control's text is still open.
	 */
	public ArrayList<String> names;
	public ArrayList<String> types;
	public ArrayList<String> values;
	public ArrayList<String> params;
	/**
	 * Counts completed element rows.
	 */
	public int elementy = 0;

	/**
	 * Views of the row being built; each control reference points to the most recently created
	 * control of its kind, which is the one characters fills.
	 */
	private TableRow tableRow;
	private TextView ask;
	private LinearLayout tableRowRow;
	private EditText editText;
	private CheckBox checkBox;
	private RadioButton radio;
	private RadioGroup radioGroup;
	private DatePicker datePicker;
	private ImageView imageView;
	/**
	 * View id, equal to the list index, of the photo last tapped; set after the camera is
	 * launched.
	 */
	public int clickedPhoto = 0;
	// true from a control's start tag to its end tag, while its text may still arrive in pieces
	private boolean inControl = false;

	/**
	 * Must run before parsing: it stores the views used to build rows and starts the four lists
	 * empty, so a handler reused for a second file starts over.
	 */
	public void set(Activity act, LayoutInflater infl, TableLayout tab, String file) {
		activity = act;
		inflater = infl;
		tablelayout = tab;

		names = new ArrayList<String>();
		values = new ArrayList<String>();
		types = new ArrayList<String>();
		params = new ArrayList<String>();

		Log.d("XMLHandler", "Inicjacja");
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		Log.d("XMLHandler", "StartElement:" + localName);
		// An element adds a marker entry to all four lists, values included, so no control is
		// pending after it.
		if (localName.equalsIgnoreCase("element")) {
			tableRow = (TableRow) inflater.inflate(R.layout.ankietyrow, null);
			ask = (TextView) tableRow.findViewById(R.id.ask);
			tableRowRow = (LinearLayout) tableRow.findViewById(R.id.ankietyRowRow);

			// A fresh group per row keeps radio buttons of different rows from unchecking each
			// other.
			radioGroup = new RadioGroup(activity);
			names.add("element");
			values.add("");
			types.add("");
			params.add("");

		} else if (localName.equalsIgnoreCase("text")) {
			addText();
		} else if (localName.equalsIgnoreCase("textbox")) {
			String name = attributes.getValue("name");
			// A missing or non-numeric size throws NumberFormatException out of startElement,
			// which ends the parse.
			int size = Integer.parseInt(attributes.getValue("size"));
			String type = attributes.getValue("type");
			addTextBox(name, size, type);
		} else if (localName.equalsIgnoreCase("checkbox")) {
			String name = attributes.getValue("name");
			String text = attributes.getValue("text");
			String type = attributes.getValue("type");
			addCheckBox(name, text, type);
		} else if (localName.equalsIgnoreCase("radiobutton")) {
			String name = attributes.getValue("name");
			String text = attributes.getValue("text");
			String type = attributes.getValue("type");
			addRadioButton(name, text, type);
		} else if (localName.equalsIgnoreCase("date")) {
			String name = attributes.getValue("name");
			addDate(name);
		} else if (localName.equalsIgnoreCase("foto")) {
			String name = attributes.getValue("name");
			addFoto(name);
		}

		// Only the control branches leave types one longer than values; element markers and
		// unknown tags keep them equal, so inControl stays false for those.
		inControl = types.size() > values.size();
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Cleared first so the empty call below, and any whitespace after this tag, never appends
		// to a stored value.
		inControl = false;
		if (localName.equalsIgnoreCase("element")) {

			// The group is added after the row's other controls, so the radio buttons always show
			// last in the row.
			if (radioGroup.getChildCount() > 0) {
				tableRowRow.addView(radioGroup);
			}
			tablelayout.addView(tableRow);

			ViewHelper.setFontSize(new int[] { ask.getId() }, "small_font3", activity);

			elementy++;
			ask = null;
			editText = null;
			checkBox = null;
			radio = null;
			datePicker = null;
			imageView = null;
			
			// Closing marker; toXML turns it back into the element end tag.
			names.add("/element");
			values.add("");
			types.add("");
			params.add("");

		} else if (types.size() > values.size()) {
			// a control closed without any text still takes its value slot
			characters(new char[0], 0, 0);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// SAX may split one text node into several calls (e.g. at an entity). A later piece is
		// joined to the value stored so far, and the control is set again from the whole text.
		String value = new String(ch, start, length);
		int ktory = types.size();
		if (ktory > 0)
			ktory = ktory - 1;
		else {
			return;
		}
		// Sizes equal while inControl means this control already stored an earlier piece; that
		// piece is taken back out and prefixed, so pieces "ab" and "c" end as the single value
		// "abc".
		if (inControl && types.size() == values.size())
			value = values.remove(ktory) + value;

		// only the last added control that has no value yet receives the text
		if (types.size() > values.size()) {
			// types holds the very literals used in these comparisons, so identity matching with
			// == finds them; a type string made at runtime would match no branch and get no value.
			if (types.get(ktory) == "text") {
				ask.setText(value);
				values.add(value);
			} else if (types.get(ktory) == "textbox") {
				editText.setText(value);
				values.add(value);
			} else if (types.get(ktory) == "checkbox") {
				// Any text containing "true" checks the box, so "true" and " true " both do;
				// anything else, including the empty text of an empty tag, unchecks it.
				boolean odp = value.contains("true");
				checkBox.setChecked(odp);
				values.add(value);
			} else if (types.get(ktory) == "radiobutton") {
				boolean odp = value.contains("true");
				radio.setChecked(odp);
				values.add(value);
			} else if (types.get(ktory) == "date") {
				// Expects day-month-year: month 03 gives Calendar.MONTH 2, since Calendar counts
				// months from 0. Unparsable text leaves the picker at its default but is still
				// stored.
				SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
				Date d;

				try {
					d = formatter.parse(value);
				Calendar cal = Calendar.getInstance();
				cal.setTime(d);

				datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);
				} catch (Exception e) {
					
				}
				values.add(value);
			} else if (types.get(ktory) == "foto") {
				if (value.trim().length() > 0) {
					// The file is looked up under the myfiles folder of external storage; a read
					// error or an empty name shows the camera icon instead.
					File nf = new File(Environment.getExternalStorageDirectory().getPath() + activity.getString(R.string.myfiles) + value);
					try (InputStream in = nf.toURL().openStream()) {
						Bitmap b2 = BitmapFactory.decodeStream(in);
						imageView.setImageBitmap(b2);
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
						imageView.setImageResource(R.drawable.camera);
					}
				} else {
					imageView.setImageResource(R.drawable.camera);
				}
				values.add(value);
			}

		}
	}

	// view ids are the indexes of the controls in the lists
	private void addText() {
		// Text entries have no name or params; the row's question view takes this entry's index as
		// its id.
		int ktory = names.size();
		ask.setId(ktory);
		types.add("text");
		names.add("");
		params.add("");
	}

	private void addTextBox(String name, int size, String type) {
		editText = new EditText(activity);

		// type must be present; singleline and multiline are typed directly, while integer and
		// decimal replace the keyboard with a separate editor opened on click.
		if (type.equalsIgnoreCase("singleline")) {
			editText.setInputType(InputType.TYPE_CLASS_TEXT);
		} else if (type.equalsIgnoreCase("multiline")) {
			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			editText.setSingleLine(false);

		} else if (type.equalsIgnoreCase("integer")) {
			editText.setKeyListener(null);
			editText.setFocusable(false);
			editText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EditText vv = (EditText) v;
					BigDecimal d;
					try {
						// Empty or non-numeric text starts the editor at 0.
						d = new BigDecimal(vv.getText().toString());
					} catch (Exception e) {
						d = new BigDecimal("0");
					}
					// Passes request code 111 and this field's id, which is its list index.
					EditBigDecimalActivity.editValue(d,true,false,true,3,activity,111, vv.getId());
				}
			});
		} else if (type.equalsIgnoreCase("decimal")) {
			editText.setKeyListener(null);
			editText.setFocusable(false);
			editText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EditText vv = (EditText) v;
					BigDecimal d;
					try {
						d = new BigDecimal(vv.getText().toString());
					} catch (Exception e) {
						d = new BigDecimal("0");
					}
					EditBigDecimalActivity.editValue(d,false,false,true,2,activity,111, vv.getId());
				}
			});
		}
		int ktory = names.size();
		ViewHelper.setFontSizeEdit(new int[] { editText.getId() }, "big_font3", activity);
		editText.setId(ktory);
		names.add(name);
		types.add("textbox");
		// The attributes are kept as escaped XML text so toXML can write the tag back.
		params.add("name=\"" + escape(names.get(ktory)) + "\" size=\"" + String.valueOf(size) + "\" type=\"" + escape(type) + "\"");

		tableRowRow.addView(editText);
	}

	private void addCheckBox(String name, String text, String type) {
		checkBox = new CheckBox(activity);
		checkBox.setText(text);
		int ktory = names.size();
		types.add("checkbox");
		names.add(name);
		params.add("name=\"" + escape(names.get(ktory)) + "\" text=\"" + escape(text) + "\" type=\"" + escape(type) + "\"");
		checkBox.setId(ktory);
		tableRowRow.addView(checkBox);
		ViewHelper.setFontSizeCheckBox(new int[] { checkBox.getId() }, "big_font1", activity);
	}

	private void addRadioButton(String name, String text, String type) {
		radio = new RadioButton(activity);
		radio.setText(text);
		int ktory = names.size();
		types.add("radiobutton");
		names.add(name);
		params.add("name=\"" + escape(names.get(ktory)) + "\" text=\"" + escape(text) + "\" type=\"" + escape(type) + "\"");
		radio.setId(ktory);
		// Radio buttons go into the row's group rather than the row, so within one element the
		// user can check only one of them.
		radioGroup.addView(radio);

		
		ViewHelper.setFontSize(new int[] { radio.getId() }, "small_font3", activity);
	}

	private void addDate(String name) {

		datePicker = new DatePicker(activity);
		int ktory = names.size();
		types.add("date");
		names.add(name);
		params.add("name=\"" + escape(names.get(ktory)) + "\"");
		datePicker.setId(ktory);
		tableRowRow.addView(datePicker);

		ViewHelper.setFontSize(new int[] { datePicker.getId() }, "small_font3", activity);

	}

	private void addFoto(String name) {
		imageView = new ImageView(activity);
		int ktory = names.size();
		types.add("foto");
		names.add(name);
		params.add("name=\"" + escape(names.get(ktory)) + "\"");
		imageView.setId(ktory);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String myfiles = Environment.getExternalStorageDirectory().getPath()+activity.getString(R.string.myfiles);

				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes its picture to pictures/tmp under the myfiles folder, with
				// request code 9999; clickedPhoto then records which image was tapped.
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(myfiles + "pictures/" + "tmp")));
				activity.startActivityForResult(cameraIntent, 9999);
				clickedPhoto = v.getId();
			}
		});
		tableRowRow.addView(imageView);
	}

	/**
	 * Copies each input view's current state into values, finding views by id through the
	 * activity, so the table must be shown in that activity. text and foto entries keep the values
	 * they were parsed with.
	 */
	public void setValues() {
		for (int i = 0; i < names.size(); i++) {
			if (types.get(i) == "textbox") {
				EditText tt = (EditText) activity.findViewById(i);
				values.set(i, tt.getText().toString());
			} else if (types.get(i) == "checkbox") {
				CheckBox tt = (CheckBox) activity.findViewById(i);
				values.set(i, String.valueOf(tt.isChecked()));
			} else if (types.get(i) == "radiobutton") {
				RadioButton tt = (RadioButton) activity.findViewById(i);
				values.set(i, String.valueOf(tt.isChecked()));
			} else if (types.get(i) == "date") {
				DatePicker tt = (DatePicker) activity.findViewById(i);
				// getMonth counts from 0, hence +1; no zero padding, so day 7 of March gives
				// "7-3-" plus the year.
				values.set(i, String.valueOf(tt.getDayOfMonth()) + "-" + String.valueOf(tt.getMonth() + 1) + "-" + (String.valueOf(tt.getYear())));
			}
		}
	}

	/**
	 * Values are escaped here; params hold attribute values escaped when they were stored.
	 */
	public String toXML() {
		String odp = "";
		// setValues runs first so the output carries what the user entered, not the parsed text.
		setValues();
		odp = "<Items>";
		for (int i = 0; i < names.size(); i++) {
			if (names.get(i) == "element") {
				odp = odp + "<element>";
			} else if (names.get(i) == "/element") {
				odp = odp + "</element>";
			} else {
				// A checked checkbox named c gives <checkbox name="c" text="..."
				// type="...">true</checkbox>; a question gives <text >...</text>, since its params
				// are empty.
				odp = odp + "<" + types.get(i) + " "+ params.get(i) + ">" + escape(values.get(i)) + "</" + types.get(i) + ">";
			}
		}

		odp = odp + "</Items>";
		Log.d("AAA",odp);
		return odp;

	}

	/** Text as XML content or a double-quoted attribute value; null gives "null". */
	private static String escape(String s) {
		// & is replaced first so the entities added by the later replaces are not escaped again:
		// a<"b" gives a&lt;&quot;b&quot;.
		return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

}
