package com.galberio.venddroid;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.galberio.venddroid.service.SellDroidUpdateService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric the way the system does: the launcher activity is looked up
 * from the manifest, and bindService calls reach a real SellDroidUpdateService.
 */
public final class AppHarness {

	private AppHarness() {
	}

	/** Creates the update service and lets every bindService of the app connect to it. */
	public static SellDroidUpdateService bindUpdateService() {
		Application app = RuntimeEnvironment.getApplication();
		SellDroidUpdateService service = Robolectric.buildService(SellDroidUpdateService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, SellDroidUpdateService.class), service.onBind(null));
		return service;
	}

	/** The launcher intent that the manifest declares. */
	public static Intent launcherIntent() {
		Application app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
		if (found.isEmpty())
			throw new IllegalStateException("no launcher activity in the manifest");
		return main.setClassName(app, found.get(0).activityInfo.name);
	}

	/** Starts the launcher activity as the system would and runs the main looper until idle. */
	@SuppressWarnings("unchecked")
	public static ActivityController<Activity> startLauncher() throws ClassNotFoundException {
		Intent intent = launcherIntent();
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		ActivityController<Activity> c = (ActivityController<Activity>) Robolectric.buildActivity(cls, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	/** Column/value pairs (Integer or String values) for the provider. */
	public static ContentValues values(Object... kv) {
		ContentValues v = new ContentValues();
		for (int i = 0; i < kv.length; i += 2) {
			if (kv[i + 1] instanceof Integer)
				v.put((String) kv[i], (Integer) kv[i + 1]);
			else
				v.put((String) kv[i], (String) kv[i + 1]);
		}
		return v;
	}
}
