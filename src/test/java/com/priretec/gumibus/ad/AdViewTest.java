/*
 * Tests the menu's AdView: its first banner and the cached bannerN.png file, the turn to the next
 * banner with a Rotate3dAnimation, the retry after an unreachable list, and the static reload
 * timer that follows window focus. AdView and AdHandler keep static state across tests, so reset
 * clears it by reflection before and after every test. The helpers find, shown, waitFor, get and
 * set are shared with BottomADTest and Start.
 */
package com.priretec.gumibus.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.priretec.gumibus.AppStart;
import com.priretec.gumibus.Main;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowView;

@RunWith(RobolectricTestRunner.class)
public class AdViewTest {
	/** The banner colours of the stand-in's ads 1, 2 and 3. */
	static final List<Integer> BANNER = Arrays.asList(0xFFC62828, 0xFF2E7D32, 0xFF1565C0);
	/**
	 * The app's files directory as Robolectric lays it out; banners are cached there as
	 * banner1.png to banner3.png.
	 */
	static final File CACHE = new File("/data/data/com.priretec.gumibus/files");

	/**
	 * Waits for the ad loads that earlier starts of Main left running, then forgets the process's ad list and
	 * timer (static state outlives a test here) and the cached images, and
	 * runs view animations as a device does: the menu's AdView starts its effect off the UI thread, which
	 * Robolectric's own animation runner does not allow.
	 */
	@Before
	public void reset() throws Exception {
		System.clearProperty("stub.down");
		System.clearProperty("stub.adserver.adversion");
		ShadowView.setUseRealViewAnimations(true);
		// Joins every thread whose class is nested in AdView (its name starts with "AdView$"),
		// waiting up to 20 s each, so a load left from an earlier test cannot write into this
		// test's fields or cache.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().startsWith(AdView.class.getName() + "$")) t.join(20000);
		}
		// set returns the field's old value, so the timer taken out of the field can still be
		// cancelled.
		Timer timer = (Timer) set(AdView.class, "reloadTimer", null);
		if (timer != null) timer.cancel();
		set(AdView.class, "adHandler", null);
		set(AdHandler.class, "uniqueInstance", null);
		// listFiles returns null when the directory does not exist yet, which the loop condition
		// covers.
		File[] cached = CACHE.listFiles();
		for (int i = 0; cached != null && i < cached.length; i++) cached[i].delete();
	}

	@After
	public void tearDown() throws Exception {
		reset();
		ShadowView.setUseRealViewAnimations(false);
	}

	@Test
	public void menuShowsSavedBannerThenNextWithEffect() throws Exception {
		Main main = AppStart.launch();
		AdView ad = find(main.getWindow().getDecorView(), AdView.class);
		waitFor(() -> ad.getChildCount() == 1);
		// k is 0 to 2, so k + 1 is the file number: pixel 0xFF2E7D32 gives k = 1 and banner2.png.
		int k = BANNER.indexOf(shown(ad));
		assertTrue(new File(CACHE, "banner" + (k + 1) + ".png").exists());
		View firstLayout = ad.getChildAt(0);
		// Regaining window focus makes the AdView move on, so the test waits until the child view
		// is replaced.
		main.getWindow().getDecorView().dispatchWindowFocusChanged(true);
		waitFor(() -> ad.getChildAt(0) != firstLayout);
		// The next banner wraps around: k = 2 gives (2 + 1) % 3 = 0, the first colour.
		assertEquals(BANNER.get((k + 1) % 3).intValue(), shown(ad));
		assertTrue(ad.getChildAt(0).getAnimation() instanceof Rotate3dAnimation);
	}

	@Test
	public void unreachableListShowsNothingAndNextReloadTriesAgain() throws Exception {
		System.setProperty("stub.down", "www.adserver.example");
		Main main = AppStart.launch();
		AdView ad = find(main.getWindow().getDecorView(), AdView.class);
		// Nothing is expected to appear, so instead of waitFor the test sleeps a fixed 1.5 s and
		// runs the queued main-looper work before checking.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ad.getChildCount());
		System.clearProperty("stub.down");
		main.getWindow().getDecorView().dispatchWindowFocusChanged(true);
		waitFor(() -> ad.getChildCount() == 1);
	}

	@Test
	public void cachedBannerStaysUntilListVersionRises() throws Exception {
		CACHE.mkdirs();
		for (int i = 1; i <= 3; i++) {
			try (FileOutputStream out = new FileOutputStream(new File(CACHE, "banner" + i + ".png"))) {
				// The int array is all zeros, so every pixel of the saved images is 0, which shown
				// reads at 481 and no downloaded banner colour matches.
				Bitmap.createBitmap(new int[480 * 80], 480, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		// With this stored list version the cached files are expected to be shown; at 484 the list
		// version is raised by one and a downloaded banner is expected instead.
		RuntimeEnvironment.getApplication().getSharedPreferences("AD", 0).edit().putInt("adversion", 2013020101).commit();
		AdView cached = find(AppStart.launch().getWindow().getDecorView(), AdView.class);
		waitFor(() -> cached.getChildCount() == 1);
		assertEquals(0, shown(cached));
		set(AdView.class, "adHandler", null);
		set(AdHandler.class, "uniqueInstance", null);
		System.setProperty("stub.adserver.adversion", "2013020102");
		AdView fresh = find(AppStart.launch().getWindow().getDecorView(), AdView.class);
		waitFor(() -> fresh.getChildCount() == 1);
		assertTrue(BANNER.contains(shown(fresh)));
	}

	@Test
	public void reloadTimerStopsWhenTheMenuLosesFocusAndRestartsWithIt() throws Exception {
		View decor = AppStart.launch().getWindow().getDecorView();
		decor.dispatchWindowFocusChanged(false);
		assertNull(get(AdView.class, "reloadTimer"));
		decor.dispatchWindowFocusChanged(true);
		assertNotNull(get(AdView.class, "reloadTimer"));
	}

	/** The first view of the given class in the tree, as the activity's layout placed it. */
	public static <T extends View> T find(View v, Class<T> c) {
		// Depth-first and in child order, so the first match in layout order wins; returns null
		// when nothing matches.
		if (c.isInstance(v)) return c.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), c);
			if (found != null) return found;
		}
		return null;
	}

	static int shown(AdView ad) {
		// Child 0 is the banner currently shown; the view with id 1 inside it carries the banner
		// bitmap, and its top-left pixel is the banner's colour.
		return ((BitmapDrawable) ad.getChildAt(0).findViewById(1).getBackground()).getBitmap().getPixel(0, 0);
	}

	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 400 rounds of 50 ms, about 20 s in all; the final assert fails the test if the
		// condition never held.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	static Object get(Class<?> c, String name) throws Exception {
		// Reads a static field by swapping in null and putting the old value straight back.
		Object value = set(c, name, null);
		set(c, name, value);
		return value;
	}

	static Object set(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		// The null target works only for static fields; an instance field would throw here.
		Object old = f.get(null);
		f.set(null, value);
		return old;
	}
}
