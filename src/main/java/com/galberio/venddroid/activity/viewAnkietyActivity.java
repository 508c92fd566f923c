/*
 * Empty activity with no behavior beyond what Activity itself provides.
 */
package com.galberio.venddroid.activity;

import android.app.Activity;

public class viewAnkietyActivity  extends Activity   {
}
