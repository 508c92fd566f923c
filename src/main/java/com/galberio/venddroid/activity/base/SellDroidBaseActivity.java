package com.galberio.venddroid.activity.base;

import android.app.Activity;

/**
 * Common parent of the app's plain (non-list) screens. The screens use only the Activity API
 * through it; a screen that follows the rotation setting calls Helpers.superviseRotation itself.
 */
public class SellDroidBaseActivity extends Activity {
}
