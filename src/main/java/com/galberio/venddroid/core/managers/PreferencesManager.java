/*
 * Reads and writes device settings in the single preferences row through the content provider,
 * each getter issuing its own query via SingleRow and each setter its own update. Getters turn
 * NULL into "" or 0 and flags into booleans, where any non-zero value is true; setters wrap one
 * column in ContentValues and hand it to save. load reads the whole row into a map, and
 * getJSONForm builds the preferences-synch payload from that map plus contact columns of the
 * licence table. Nothing is cached, so a value written by a setter is seen by the next getter.
 */
package com.galberio.venddroid.core.managers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.galberio.venddroid.contentprovider.SellDroidContentProvider.LICENCE_T;
import com.galberio.venddroid.contentprovider.SellDroidContentProvider.PREFERENCES_T;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings of the device, kept in the single row of the preferences table.
 * Flags are stored as 0/1.
 */
public enum PreferencesManager {
	INSTANCE;

	/**
	 * Reads one column of the preferences row; NULL reads as "".
	 */
	private String getString(String column, Context c) {
		// A missing row also gives "", so callers such as isUpdateChoiceVisible can trim the
		// result without a null check.
		return SingleRow.getString(PREFERENCES_T.CONTENT_URI, column, c);
	}

	/**
	 * Reads one numeric column of the preferences row; NULL reads as 0.
	 */
	private long getLong(String column, Context c) {
		// A missing row also gives 0.
		return SingleRow.getLong(PREFERENCES_T.CONTENT_URI, column, c);
	}

	private boolean getFlag(String column, Context c) {
		// Any non-zero value counts as set, so a stored 2 reads true just like 1.
		return getLong(column, c) != 0;
	}

	/**
	 * Each setter call is a separate provider update; to change several columns in one write, fill
	 * one ContentValues and call save directly.
	 */
	private void set(String column, String value, Context c) {
		ContentValues values = new ContentValues();
		values.put(column, value);
		save(values, c);
	}

	private void set(String column, long value, Context c) {
		ContentValues values = new ContentValues();
		values.put(column, value);
		save(values, c);
	}

	/**
	 * Flags are always written as 1 or 0, through the long overload of set.
	 */
	private void setFlag(String column, boolean value, Context c) {
		set(column, value ? 1L : 0L, c);
	}

	/**
	 * All columns of the preferences row, keyed by column name.
	 */
	public Map<String, String> load(Context c) {
		// A missing row gives an empty map; otherwise there is one entry per column of the row,
		// holding whatever the cursor's getString returns for it.
		Map<String, String> ret = new HashMap<String, String>();
		// A null projection asks the provider for every column.
		Cursor cur = c.getContentResolver().query(PREFERENCES_T.CONTENT_URI, null, null, null, null);
		if (cur.moveToFirst()) {
			for (int i = 0; i < cur.getColumnCount(); i++) {
				ret.put(cur.getColumnName(i), cur.getString(i));
			}
		}
		cur.close();
		return ret;
	}

	/**
	 * Writes the given columns into the preferences row.
	 */
	public void save(ContentValues values, Context c) {
		// A null selection updates every row, which is the one preferences row; only the keys
		// present in values change.
		c.getContentResolver().update(PREFERENCES_T.CONTENT_URI, values, null, null);
	}

	/**
	 * The settings sent to the server in a preferences synch, under PREFERENCES_T.JSONNames; the
	 * contact data come from the licence table.
	 */
	public JSONObject getJSONForm(Context c) throws JSONException {
		JSONObject ret = new JSONObject();
		// The preference values go out as the text load gives; a column absent from the map gives
		// null, and org.json's put removes the key for a null value, so the JSON then simply lacks
		// that key.
		Map<String, String> prefs = load(c);
		ret.put(PREFERENCES_T.JSONNames.PORT, prefs.get(PREFERENCES_T.PORT));
		ret.put(PREFERENCES_T.JSONNames.SERVERADDRESS, prefs.get(PREFERENCES_T.SERVERADDRESS));
		ret.put(PREFERENCES_T.JSONNames.EANSEARCH, prefs.get(PREFERENCES_T.EANSEARCH));
		ret.put(PREFERENCES_T.JSONNames.BORDERCOLOR, prefs.get(PREFERENCES_T.BORDERCOLOR));
		ret.put(PREFERENCES_T.JSONNames.DEFAULTQUANTITY, prefs.get(PREFERENCES_T.DEFAULTQUANTITY));
		ret.put(PREFERENCES_T.JSONNames.ALLOWROTATION, prefs.get(PREFERENCES_T.ALLOWROTATION));
		ret.put(PREFERENCES_T.JSONNames.BUTTONFONT1, prefs.get(PREFERENCES_T.BUTTONFONT1));
		ret.put(PREFERENCES_T.JSONNames.BUTTONFONT2, prefs.get(PREFERENCES_T.BUTTONFONT2));
		ret.put(PREFERENCES_T.JSONNames.BUTTONFONT3, prefs.get(PREFERENCES_T.BUTTONFONT3));
		ret.put(PREFERENCES_T.JSONNames.SMALLFONT1, prefs.get(PREFERENCES_T.SMALLFONT1));
		ret.put(PREFERENCES_T.JSONNames.SMALLFONT2, prefs.get(PREFERENCES_T.SMALLFONT2));
		ret.put(PREFERENCES_T.JSONNames.SMALLFONT3, prefs.get(PREFERENCES_T.SMALLFONT3));
		ret.put(PREFERENCES_T.JSONNames.BIGFONT1, prefs.get(PREFERENCES_T.BIGFONT1));
		ret.put(PREFERENCES_T.JSONNames.BIGFONT2, prefs.get(PREFERENCES_T.BIGFONT2));
		ret.put(PREFERENCES_T.JSONNames.BIGFONT3, prefs.get(PREFERENCES_T.BIGFONT3));
		ret.put(PREFERENCES_T.JSONNames.PRINTNO, prefs.get(PREFERENCES_T.PRINTNO));
		ret.put(PREFERENCES_T.JSONNames.PRINTSIGN, prefs.get(PREFERENCES_T.PRINTSIGN));
		ret.put(PREFERENCES_T.JSONNames.PRINTNOK, prefs.get(PREFERENCES_T.PRINTNOK));
		ret.put(PREFERENCES_T.JSONNames.SCRWIDTH, prefs.get(PREFERENCES_T.SCRWIDTH));
		ret.put(PREFERENCES_T.JSONNames.SCRHEIGHT, prefs.get(PREFERENCES_T.SCRHEIGHT));

		// Contact data live in the licence table, so a second query fills name, surname, company,
		// telephone and email; with no licence row those keys are left out.
		Cursor cur = c.getContentResolver().query(LICENCE_T.CONTENT_URI,
				new String[] { LICENCE_T.NAME, LICENCE_T.SURNAME, LICENCE_T.COMPANY, LICENCE_T.TELEPHONE, LICENCE_T.EMAIL },
				null, null, null);
		if (cur.moveToFirst()) {
			// The indices follow the projection order above, so reordering one list without the
			// other mixes up the fields.
			ret.put(PREFERENCES_T.JSONNames.NAME, cur.getString(0));
			ret.put(PREFERENCES_T.JSONNames.SURNAME, cur.getString(1));
			ret.put(PREFERENCES_T.JSONNames.COMPANY, cur.getString(2));
			ret.put(PREFERENCES_T.JSONNames.TELEPHONE, cur.getString(3));
			ret.put(PREFERENCES_T.JSONNames.EMAIL, cur.getString(4));
		}
		cur.close();
		return ret;
	}

	/**
	 * The global/local update choice is offered only when a second server is set.
	 */
	public boolean isUpdateChoiceVisible(Context c) {
		// Whitespace-only text counts as unset: "  " trims to length 0 and hides the choice.
		return getString(PREFERENCES_T.SERVERADDRESS2, c).trim().length() > 0;
	}

	/**
	 * 0 = global, anything else = local.
	 */
	public long getUpdateType(Context c) {
		// NULL or a missing row gives 0, which means global.
		return getLong(PREFERENCES_T.UPDATEKIND, c);
	}

	public void setUpdateType(long value, Context c) {
		set(PREFERENCES_T.UPDATEKIND, value, c);
	}

	/**
	 * true: LIKE '%value%', false: LIKE 'value%'.
	 */
	public boolean getLikeProc(Context c) {
		// NULL reads as false, the prefix-only LIKE.
		return getFlag(PREFERENCES_T.LIKEPROC, c);
	}

	public void setLikeProc(boolean value, Context c) {
		setFlag(PREFERENCES_T.LIKEPROC, value, c);
	}

	public boolean getEanSearch(Context c) {
		return getFlag(PREFERENCES_T.EANSEARCH, c);
	}

	public void setEanSearch(boolean value, Context c) {
		setFlag(PREFERENCES_T.EANSEARCH, value, c);
	}

	public boolean getAllowRotation(Context c) {
		return getFlag(PREFERENCES_T.ALLOWROTATION, c);
	}

	public void setAllowRotation(boolean value, Context c) {
		setFlag(PREFERENCES_T.ALLOWROTATION, value, c);
	}

	public boolean getGazetkaGest(Context c) {
		return getFlag(PREFERENCES_T.GAZETKAGEST, c);
	}

	public void setGazetkaGest(boolean value, Context c) {
		setFlag(PREFERENCES_T.GAZETKAGEST, value, c);
	}

	public boolean getCzyscFiltr(Context c) {
		return getFlag(PREFERENCES_T.CZYSCFILTR, c);
	}

	public void setCzyscFiltr(boolean value, Context c) {
		setFlag(PREFERENCES_T.CZYSCFILTR, value, c);
	}

	public boolean getUkryjMarze(Context c) {
		return getFlag(PREFERENCES_T.UKRYJMARZE, c);
	}

	public void setUkryjMarze(boolean value, Context c) {
		setFlag(PREFERENCES_T.UKRYJMARZE, value, c);
	}

	/**
	 * Default quantity of a new order position; an empty value reads as 0.
	 */
	public BigDecimal getDefaultQuantity(Context c) {
		// Example: " 2.5 " trims to "2.5" and gives 2.5, while "" or only spaces give ZERO; text
		// that is not a number makes the BigDecimal constructor throw NumberFormatException.
		String value = getString(PREFERENCES_T.DEFAULTQUANTITY, c);
		if (value.trim().length() == 0) {
			return BigDecimal.ZERO;
		}
		return new BigDecimal(value.trim());
	}

	/**
	 * toPlainString keeps the stored text free of exponent notation, e.g. new BigDecimal("1E+1")
	 * is stored as "10", which getDefaultQuantity parses back to the same value; a null value
	 * throws NullPointerException.
	 */
	public void setDefaultQuantity(BigDecimal value, Context c) {
		set(PREFERENCES_T.DEFAULTQUANTITY, value.toPlainString(), c);
	}

	public void setBorderColor(String color, Context c) {
		set(PREFERENCES_T.BORDERCOLOR, color, c);
	}

	public int getAdnewsSpeed(Context c) {
		// Read through getLong and narrowed to int, whereas setAdnewsSpeed writes the value as a
		// String; the screen width and height are paired the same way.
		return (int) getLong(PREFERENCES_T.ADNEWSSPEED, c);
	}

	public void setAdnewsSpeed(String value, Context c) {
		set(PREFERENCES_T.ADNEWSSPEED, value, c);
	}

	/**
	 * Lifetime of the GPS service in seconds.
	 */
	public long getGeoTime(Context c) {
		return getLong(PREFERENCES_T.GEOTIME, c);
	}

	public int getScrW(Context c) {
		return (int) getLong(PREFERENCES_T.SCRWIDTH, c);
	}

	public void setScrW(String value, Context c) {
		set(PREFERENCES_T.SCRWIDTH, value, c);
	}

	public int getScrH(Context c) {
		return (int) getLong(PREFERENCES_T.SCRHEIGHT, c);
	}

	public void setScrH(String value, Context c) {
		set(PREFERENCES_T.SCRHEIGHT, value, c);
	}

	// printer

	public String getPrintType(Context c) {
		// Printer settings are text columns read with "" for NULL, so an unset printer type comes
		// back as an empty string.
		return getString(PREFERENCES_T.PRINTTYPE, c);
	}

	public void setPrintType(String value, Context c) {
		set(PREFERENCES_T.PRINTTYPE, value, c);
	}

	public String getPrintName(Context c) {
		return getString(PREFERENCES_T.PRINTNAME, c);
	}

	public void setPrintName(String value, Context c) {
		set(PREFERENCES_T.PRINTNAME, value, c);
	}

	public String getPrintAddress(Context c) {
		return getString(PREFERENCES_T.PRINTADDRESS, c);
	}

	public void setPrintAddress(String value, Context c) {
		set(PREFERENCES_T.PRINTADDRESS, value, c);
	}

	public String getPrintPort(Context c) {
		return getString(PREFERENCES_T.PRINTPORT, c);
	}

	public void setPrintPort(String value, Context c) {
		set(PREFERENCES_T.PRINTPORT, value, c);
	}

	public String getPrintModel(Context c) {
		return getString(PREFERENCES_T.PRINTMODEL, c);
	}

	public void setPrintModel(String value, Context c) {
		set(PREFERENCES_T.PRINTMODEL, value, c);
	}

	public String getPrintCP(Context c) {
		return getString(PREFERENCES_T.PRINTCP, c);
	}

	public void setPrintCP(String value, Context c) {
		set(PREFERENCES_T.PRINTCP, value, c);
	}

	public boolean getPrintOff(Context c) {
		return getFlag(PREFERENCES_T.PRINTOFF, c);
	}

	public void setPrintOff(boolean value, Context c) {
		setFlag(PREFERENCES_T.PRINTOFF, value, c);
	}

	public String getPrintNo(Context c) {
		// These three values are also sent to the server by getJSONForm.
		return getString(PREFERENCES_T.PRINTNO, c);
	}

	public String getPrintNoK(Context c) {
		return getString(PREFERENCES_T.PRINTNOK, c);
	}

	public String getPrintSign(Context c) {
		return getString(PREFERENCES_T.PRINTSIGN, c);
	}

	// fiscal printer

	public String getFiskalType(Context c) {
		// Fiscal printer settings follow the same pattern as the printer ones, in their own FISKAL
		// columns.
		return getString(PREFERENCES_T.FISKALTYPE, c);
	}

	public void setFiskalType(String value, Context c) {
		set(PREFERENCES_T.FISKALTYPE, value, c);
	}

	public String getFiskalName(Context c) {
		return getString(PREFERENCES_T.FISKALNAME, c);
	}

	public void setFiskalName(String value, Context c) {
		set(PREFERENCES_T.FISKALNAME, value, c);
	}

	public String getFiskalAddress(Context c) {
		return getString(PREFERENCES_T.FISKALADDRESS, c);
	}

	public void setFiskalAddress(String value, Context c) {
		set(PREFERENCES_T.FISKALADDRESS, value, c);
	}

	public String getFiskalPort(Context c) {
		return getString(PREFERENCES_T.FISKALPORT, c);
	}

	public void setFiskalPort(String value, Context c) {
		set(PREFERENCES_T.FISKALPORT, value, c);
	}

	public String getFiskalModel(Context c) {
		return getString(PREFERENCES_T.FISKALMODEL, c);
	}

	public void setFiskalModel(String value, Context c) {
		set(PREFERENCES_T.FISKALMODEL, value, c);
	}

	public String getFiskalCP(Context c) {
		return getString(PREFERENCES_T.FISKALCP, c);
	}

	public void setFiskalCP(String value, Context c) {
		set(PREFERENCES_T.FISKALCP, value, c);
	}

	public boolean getFiskalOff(Context c) {
		// Reads false when NULL, like the other flags.
		return getFlag(PREFERENCES_T.FISKALOFF, c);
	}

	public void setFiskalOff(boolean value, Context c) {
		setFlag(PREFERENCES_T.FISKALOFF, value, c);
	}

	public String getFiskalSign(Context c) {
		return getString(PREFERENCES_T.FISKALSIGN, c);
	}

	public void setFiskalSign(String value, Context c) {
		set(PREFERENCES_T.FISKALSIGN, value, c);
	}

}
