package com.galberio.venddroid.helpers;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.galberio.venddroid.R;
import com.galberio.venddroid.contentprovider.SellDroidContentProvider.PREFERENCES_T;

/**
 * Look of views as the preferences set it: font sizes (the preferences columns small_font1..3,
 * big_font1..3, button_font1..3, in sp), the border colour and the active text colour. Ids that
 * the current layout lacks are skipped.
 */
public class ViewHelper {

	/**
	 * Border colour read from the preferences; null until first needed and after clearColor.
	 */
	private static Integer borderColor;

	/**
	 * Reads one column of the preferences row; null when the row or value is missing.
	 */
	private static String readPreference(String column, Context c) {
		Cursor cur = c.getContentResolver().query(PREFERENCES_T.CONTENT_URI,
				new String[] { column }, null, null, null);
		String ret = null;
		if (cur != null) {
			if (cur.moveToFirst() && !cur.isNull(0)) {
				ret = cur.getString(0);
			}
			cur.close();
		}
		return ret;
	}

	/**
	 * @param fontKey preferences column holding the size, e.g. "small_font1"
	 * @return the size in sp, or 0 when the column holds none
	 */
	private static float fontSize(String fontKey, Context c) {
		String v = readPreference(fontKey, c);
		if (v == null || v.length() == 0) {
			return 0;
		}
		return Float.parseFloat(v);
	}

	private static void applyFontSize(View v, float size) {
		if (v instanceof TextView) {
			((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		}
	}

	/**
	 * Sets the text size stored under fontKey on the activity's views with the given ids.
	 */
	public static void setFontSize(int[] ids, String fontKey, Activity activity) {
		float size = fontSize(fontKey, activity);
		if (size <= 0) {
			return;
		}
		for (int id : ids) {
			applyFontSize(activity.findViewById(id), size);
		}
	}

	/**
	 * Sets the text size stored under fontKey on the views with the given ids inside root (e.g. a
	 * list row).
	 */
	public static void setFontSize(int[] ids, String fontKey, View root, Context c) {
		float size = fontSize(fontKey, c);
		if (size <= 0) {
			return;
		}
		for (int id : ids) {
			applyFontSize(root.findViewById(id), size);
		}
	}

	/**
	 * As setFontSize, for EditText views.
	 */
	public static void setFontSizeEdit(int[] ids, String fontKey, Activity activity) {
		float size = fontSize(fontKey, activity);
		if (size <= 0) {
			return;
		}
		for (int id : ids) {
			View v = activity.findViewById(id);
			if (v instanceof EditText) {
				applyFontSize(v, size);
			}
		}
	}

	/**
	 * As setFontSize, for CheckBox views.
	 */
	public static void setFontSizeCheckBox(int[] ids, String fontKey, Activity activity) {
		float size = fontSize(fontKey, activity);
		if (size <= 0) {
			return;
		}
		for (int id : ids) {
			View v = activity.findViewById(id);
			if (v instanceof CheckBox) {
				applyFontSize(v, size);
			}
		}
	}

	/**
	 * Paints the background of the views with the given ids (the border strips) with the border
	 * colour from the preferences (border_color, hex like "cccccc").
	 */
	public static void setBorderColor(int[] ids, Activity activity) {
		if (borderColor == null) {
			String hex = readPreference(PREFERENCES_T.BORDERCOLOR, activity);
			borderColor = hexColorToAndroid(hex == null || hex.length() == 0 ? "cccccc" : hex);
		}
		for (int id : ids) {
			View v = activity.findViewById(id);
			if (v != null) {
				v.setBackgroundColor(borderColor);
			}
		}
	}

	/**
	 * Drops the cached border colour, so the next setBorderColor reads the preferences again.
	 */
	public static void clearColor() {
		borderColor = null;
	}

	/**
	 * @param hex colour as "rrggbb" (a leading '#' is allowed)
	 * @return the opaque Android colour, e.g. "cccccc" gives 0xffcccccc
	 */
	public static int hexColorToAndroid(String hex) {
		if (hex.startsWith("#")) {
			hex = hex.substring(1);
		}
		return 0xff000000 | Integer.parseInt(hex, 16);
	}

	/**
	 * Gives the activity's text views with the given ids the active text colour
	 * (R.color.activeTxColor), e.g. a field that can be tapped.
	 */
	public static void setTextColorActive(int[] ids, Activity activity) {
		int color = activity.getResources().getColor(R.color.activeTxColor);
		for (int id : ids) {
			View v = activity.findViewById(id);
			if (v instanceof TextView) {
				((TextView) v).setTextColor(color);
			}
		}
	}
}
