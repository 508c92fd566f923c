/*
 * Robolectric tests fill in a survey form built from the SURVEY XML, then check what the app
 * stores and shows. Before each test, seed inserts customer 7 and survey 3. openForm then walks
 * main menu, dictionaries, surveys and machine to reach ViewSurveysDetailsActivity. The first test
 * enters a number through the keypad activity, types a note full of markup characters and attaches
 * a photo from the camera's temporary file. It then sends the form and reopens the saved fill from
 * reports to see each value back. The second test checks that an empty number field opens the
 * keypad with "0" and takes no typing.
 */
package com.galberio.venddroid.dict;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galberio.venddroid.R;
import com.galberio.venddroid.activity.EditBigDecimalActivity;
import com.galberio.venddroid.activity.ViewSurveysDetailsActivity;
import com.galberio.venddroid.contentprovider.SellDroidContentProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Survey 3 for machine AUTOMAT 7: a number field (view id 2), a photo (view id 6), a note (view id
 * 10, its question id 9) and a checkbox, all empty in the survey as it comes from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyTest {

	/**
	 * Each element becomes a question with its controls; the &amp; entities must show as a plain
	 * "&" in the question text, as the first test checks on view 9.
	 */
	static final String SURVEY = "<Items><element><text>Ile sztuk w automacie?</text><textbox name=\"ilosc\" size=\"5\" type=\"integer\"></textbox></element>"
			+ "<element><text>Zdjęcie automatu</text><foto name=\"zdjecie\"></foto></element>"
			+ "<element><text>Uwagi &amp; opis</text><textbox name=\"uwagi\" size=\"20\" type=\"singleline\"/>"
			+ "<checkbox name=\"czysty\" text=\"Czysty &amp; sprawny\" type=\"x\"/></element></Items>";

	@Before
	public void seed() {
		seedCustomer();
		// The survey row, with type and from/to bounds as strings; openForm expects this to be the
		// only survey listed.
		DictFlow.row("surveys", "_id", 3, "id", "S3", "name", "Serwis tygodniowy", "survey_xml", SURVEY, "type", "D",
				"survey_from", "1700000000", "survey_to", "4102444800");
	}

	/** Customer 7, a vending machine (UZ documents). */
	static void seedCustomer() {
		// Every customer column is filled; _id 7 is the row id that openForm passes when it taps
		// the machine.
		ContentValues c = new ContentValues();
		c.put("_id", 7); c.put("id", "K7"); c.put("short_name", "AUTOMAT 7"); c.put("name1", "Automat w szkole"); c.put("name2", "");
		c.put("nip", "1112223344"); c.put("postcode", "00-001"); c.put("city", 0); c.put("address", "Szkolna 1"); c.put("price_group", 1);
		c.put("debt_limit", 0); c.put("debt_delay", 0); c.put("payer_id", "K7"); c.put("id_payer", 7); c.put("default_doc_type", "UZ");
		c.put("default_pay_type", "G"); c.put("default_doc_termin", 7); c.put("delivery_delay", 1); c.put("other_info", "");
		c.put("phone", ""); c.put("email", ""); c.put("discount", 0); c.put("name_escaped", "AUTOMAT 7"); c.put("www_cust", "");
		c.put("geo_cust", "-"); c.put("city_name", "Miasto");
		RuntimeEnvironment.getApplication().getContentResolver().insert(SellDroidContentProvider.CUSTOMERS.CONTENT_URI, c);
	}

	/** From Dictionaries: survey, then machine, then the form. */
	private ViewSurveysDetailsActivity openForm(Activity main) throws Exception {
		main.findViewById(R.id.buttonDict).performClick();
		Activity dict = DictFlow.next(main).get();
		dict.findViewById(R.id.buttonSurveys).performClick();
		Activity surveys = DictFlow.next(dict).get();
		ListView list = surveys.findViewById(android.R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		// The row id passed to the click is the survey's _id, 3, so the listener receives the same
		// id a real tap would give.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 3);
		Activity machines = DictFlow.next(surveys).get();
		ListView ml = machines.findViewById(android.R.id.list);
		// The machine list's first row is tapped with id 7, the seeded customer's _id.
		ml.performItemClick(ml.getAdapter().getView(0, null, ml), 0, 7);
		return (ViewSurveysDetailsActivity) DictFlow.next(machines).get();
	}

	@Test
	public void filledWithNumberAndPhotoIsSentListedAndReopens() throws Exception {
		Activity main = DictFlow.startActiveApp();
		ViewSurveysDetailsActivity form = openForm(main);

		// the number through the keypad
		form.findViewById(2).performClick();
		// The field starts the keypad for result; the keypad is built from that same intent, and
		// its result code and intent are handed back with receiveResult, in the same way as
		// onActivityResult.
		Intent req = DictFlow.started(form);
		Activity keypad = DictFlow.open(req).get();
		keypad.findViewById(R.id.buttonSeven).performClick();
		keypad.findViewById(R.id.buttonOk).performClick();
		shadowOf(form).receiveResult(req, shadowOf(keypad).getResultCode(), shadowOf(keypad).getResultIntent());
		assertEquals("7", ((EditText) form.findViewById(2)).getText().toString());

		// a note with markup characters, under a question whose text holds an entity
		assertEquals("Uwagi & opis", ((TextView) form.findViewById(9)).getText().toString());
		((EditText) form.findViewById(10)).setText("<b> & \"c\"");

		// the photo: pictures/tmp as the camera app writes it; a cancelled capture leaves the field
		File tmp = new File(Environment.getExternalStorageDirectory().getPath() + "/venddroid/pictures/tmp");
		// No camera runs, so the test writes a 640 by 480 JPEG at quality 90 into pictures/tmp
		// under external storage itself.
		FileOutputStream out = new FileOutputStream(tmp);
		Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		Drawable empty = ((ImageView) form.findViewById(6)).getDrawable();
		form.findViewById(6).performClick();
		// A cancelled capture must keep the very same Drawable instance in view 6, hence
		// assertSame rather than assertEquals.
		shadowOf(form).receiveResult(DictFlow.started(form), Activity.RESULT_CANCELED, null);
		assertSame(empty, ((ImageView) form.findViewById(6)).getDrawable());
		form.findViewById(6).performClick();
		Intent camera = DictFlow.started(form);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// RESULT_OK comes with null data, so the picture must be taken from the tmp file, not from
		// the result intent.
		shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);

		form.findViewById(R.id.ankietyWyslij).performClick();
		assertTrue(form.isFinishing());
		Cursor fill = RuntimeEnvironment.getApplication().getContentResolver().query(SellDroidContentProvider.SURVEYSFILL.CONTENT_URI, null, null, null, null);
		// Sending stores exactly one fill row; its survey_xml must hold the typed 7 as textbox
		// content.
		assertEquals(1, fill.getCount());
		fill.moveToFirst();
		String xml = fill.getString(fill.getColumnIndex("survey_xml"));
		fill.close();
		assertTrue(xml, xml.contains(">7</textbox>"));
		// The photo element holds a path under /pictures/ made of fourteen digits and "_mini.jpg".
		assertTrue(xml, xml.matches(".*<foto name=\"zdjecie\">/pictures/\\d{14}_mini\\.jpg</foto>.*"));
		// Exactly one unsent files row of this type is expected, so the photo is queued once.
		assertEquals(1, DictFlow.count(SellDroidContentProvider.FILES_T.CONTENT_URI, "type='A3K7P6' AND sent=0"));

		// Reports / service tasks: listed as still editable, reopens with its values
		main.findViewById(R.id.buttonReport).performClick();
		Activity reports = DictFlow.next(main).get();
		reports.findViewById(R.id.buttonAnkiety).performClick();
		Activity fills = DictFlow.next(reports).get();
		ListView fl = fills.findViewById(android.R.id.list);
		assertEquals(1, fl.getAdapter().getCount());
		android.view.View row = fl.getAdapter().getView(0, null, fl);
		assertEquals("ZMIEŃ", ((TextView) row.findViewById(R.id.textViewWyslany)).getText().toString());
		// The click uses the adapter's item id, as a real tap would.
		fl.performItemClick(row, 0, fl.getAdapter().getItemId(0));
		Activity reopened = DictFlow.next(fills).get();
		assertEquals("7", ((EditText) reopened.findViewById(2)).getText().toString());
		assertEquals("<b> & \"c\"", ((EditText) reopened.findViewById(10)).getText().toString());
		Drawable shown = ((ImageView) reopened.findViewById(6)).getDrawable();
		// On reopening, the photo view holds a BitmapDrawable with a bitmap loaded from the saved
		// picture.
		assertNotNull(((BitmapDrawable) shown).getBitmap());
		reopened.findViewById(6).performClick();
		// A cancelled capture on the reopened form also keeps the shown Drawable instance.
		shadowOf(reopened).receiveResult(DictFlow.started(reopened), Activity.RESULT_CANCELED, null);
		assertSame(shown, ((ImageView) reopened.findViewById(6)).getDrawable());
		assertTrue(reopened.findViewById(R.id.zapiszZmiany).isEnabled());
	}

	@Test
	public void emptyNumberFieldIsTakenAsZero() throws Exception {
		ViewSurveysDetailsActivity form = openForm(DictFlow.startActiveApp());
		// An untouched number field is empty, yet the keypad below receives "0" as its start
		// value.
		assertEquals("", ((EditText) form.findViewById(2)).getText().toString());
		form.findViewById(2).performClick();
		Intent req = DictFlow.started(form);
		assertEquals(EditBigDecimalActivity.class.getName(), req.getComponent().getClassName());
		assertEquals("0", req.getStringExtra("com.galberio.venddroid.value"));
		// The value.id extra carries the field's view id, 2, so the result can be routed back to
		// it; -1 is only the default when the extra is absent.
		assertEquals(2, req.getIntExtra("com.galberio.venddroid.value.id", -1));
		// typing into the field itself is not possible
		assertEquals(null, ((EditText) form.findViewById(2)).getKeyListener());
	}
}
