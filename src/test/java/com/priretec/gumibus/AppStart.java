package com.priretec.gumibus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import java.time.Duration;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Starts the app as Android would: the MAIN/LAUNCHER activity of the manifest, then what it starts. */
public class AppStart {
	/** Starts the launcher activity, lets it hand over, and returns the activity it started (Main). */
	public static Main launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
		String name = found.get(0).activityInfo.name;
		Activity intro = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), main).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return (Main) next(intro);
	}

	/** The screen closed with the storage message instead of failing. */
	public static void closedWithStorageToast(Activity a) {
		assertTrue(a.isFinishing());
		assertEquals("외장 메모리(SDCard) 접근할수 없습니다. \n확인해 주십시오.", ShadowToast.getTextOfLatestToast());
	}

	/** Builds, starts and shows the activity that from last started, and returns it. */
	public static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity a = Robolectric.buildActivity(cls, intent).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			return a;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
