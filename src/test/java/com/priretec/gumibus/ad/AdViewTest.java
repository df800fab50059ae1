package com.priretec.gumibus.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.priretec.gumibus.AppStart;
import com.priretec.gumibus.Main;
import com.priretec.gumibus.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowView;

@RunWith(RobolectricTestRunner.class)
public class AdViewTest {
	/** The banner colours of the stand-in's ads 1, 2 and 3. */
	static final List<Integer> BANNER = Arrays.asList(0xFFC62828, 0xFF2E7D32, 0xFF1565C0);
	static final File CACHE = new File("/data/data/com.priretec.gumibus/files");

	/** Forgets the process's ad list and timer (static state outlives a test here) and the cached images. */
	@Before
	@After
	public void reset() throws Exception {
		System.clearProperty("stub.down");
		System.clearProperty("stub.adserver.adversion");
		ShadowView.setUseRealViewAnimations(false);
		Timer timer = (Timer) set(AdView.class, "reloadTimer", null);
		if (timer != null) timer.cancel();
		set(AdView.class, "adHandler", null);
		set(AdHandler.class, "uniqueInstance", null);
		File[] cached = CACHE.listFiles();
		for (int i = 0; cached != null && i < cached.length; i++) cached[i].delete();
	}

	@Test
	public void placedByLayoutShowsSavedBannerThenNextWithEffect() throws Exception {
		ShadowView.setUseRealViewAnimations(true); // as on a device: AdView starts its effect off the UI thread
		Main main = AppStart.launch();
		AdView ad = place(main, layout(1, "circle"));
		waitFor(() -> ad.getChildCount() == 1);
		int k = BANNER.indexOf(shown(ad));
		assertTrue(new File(CACHE, "banner" + (k + 1) + ".png").exists());
		View firstLayout = ad.getChildAt(0);
		main.getWindow().getDecorView().dispatchWindowFocusChanged(true);
		waitFor(() -> ad.getChildAt(0) != firstLayout);
		assertEquals(BANNER.get((k + 1) % 3).intValue(), shown(ad));
		assertTrue(ad.getChildAt(0).getAnimation() instanceof Rotate3dAnimation);
	}

	@Test
	public void unreachableListShowsNothingAndNextReloadTriesAgain() throws Exception {
		System.setProperty("stub.down", "www.adserver.example");
		Main main = AppStart.launch();
		AdView ad = place(main, layout(1, null));
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ad.getChildCount());
		System.clearProperty("stub.down");
		main.getWindow().getDecorView().dispatchWindowFocusChanged(true);
		waitFor(() -> ad.getChildCount() == 1);
	}

	@Test
	public void cachedBannerStaysUntilListVersionRises() throws Exception {
		Main main = AppStart.launch();
		CACHE.mkdirs();
		for (int i = 1; i <= 3; i++) {
			try (FileOutputStream out = new FileOutputStream(new File(CACHE, "banner" + i + ".png"))) {
				Bitmap.createBitmap(new int[480 * 80], 480, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		main.getSharedPreferences("AD", 0).edit().putInt("adversion", 2013020101).commit();
		AdView cached = place(main, null);
		waitFor(() -> cached.getChildCount() == 1);
		assertEquals(0, shown(cached));
		set(AdView.class, "adHandler", null);
		set(AdHandler.class, "uniqueInstance", null);
		System.setProperty("stub.adserver.adversion", "2013020102");
		AdView fresh = place(main, null);
		waitFor(() -> fresh.getChildCount() == 1);
		assertTrue(BANNER.contains(shown(fresh)));
	}

	static AdView place(Main main, AttributeSet attrs) {
		AdView ad = new AdView(main, attrs);
		((ViewGroup) main.findViewById(android.R.id.content)).addView(ad);
		return ad;
	}

	static int shown(AdView ad) {
		return ((BitmapDrawable) ad.getChildAt(0).findViewById(1).getBackground()).getBitmap().getPixel(0, 0);
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	static Object set(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		Object old = f.get(null);
		f.set(null, value);
		return old;
	}

	/**
	 * The attributes of a layout element as aapt compiles it:
	 * {@code <com.priretec.gumibus.ad.AdView xmlns:app="http://schemas.android.com/apk/res/com.priretec.gumibus"
	 * app:reloadInterval="N" app:effect="E"/>} (Robolectric's attribute builder only writes the res-auto
	 * namespace, which AdView does not read).
	 */
	static AttributeSet layout(int reloadInterval, String effect) throws Exception {
		String[] s = {"reloadInterval", "effect", "app", "http://schemas.android.com/apk/res/com.priretec.gumibus",
				"com.priretec.gumibus.ad.AdView", String.valueOf(effect)};
		ByteBuffer strings = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
		ByteBuffer b = ByteBuffer.allocate(2048).order(ByteOrder.LITTLE_ENDIAN);
		int[] offsets = new int[s.length];
		for (int i = 0; i < s.length; i++) {
			offsets[i] = strings.position();
			strings.putShort((short) s[i].length());
			for (char c : s[i].toCharArray()) strings.putChar(c);
			strings.putShort((short) 0);
		}
		if (strings.position() % 4 != 0) strings.putShort((short) 0);
		int attrs = effect == null ? 1 : 2;
		b.putShort((short) 3).putShort((short) 8).putInt(0);
		b.putShort((short) 1).putShort((short) 28).putInt(28 + 4 * s.length + strings.position()).putInt(s.length)
				.putInt(0).putInt(0).putInt(28 + 4 * s.length).putInt(0);
		for (int o : offsets) b.putInt(o);
		b.put(strings.array(), 0, strings.position());
		b.putShort((short) 0x180).putShort((short) 8).putInt(16).putInt(R.attr.reloadInterval).putInt(R.attr.effect);
		node(b, 0x100, 24).putInt(2).putInt(3);
		node(b, 0x102, 36 + 20 * attrs).putInt(-1).putInt(4).putShort((short) 20).putShort((short) 20)
				.putShort((short) attrs).putShort((short) 0).putShort((short) 0).putShort((short) 0);
		b.putInt(3).putInt(0).putInt(-1).putShort((short) 8).put((byte) 0).put((byte) 0x10).putInt(reloadInterval);
		if (effect != null) b.putInt(3).putInt(1).putInt(5).putShort((short) 8).put((byte) 0).put((byte) 3).putInt(5);
		node(b, 0x103, 24).putInt(-1).putInt(4);
		node(b, 0x101, 24).putInt(2).putInt(3);
		b.putInt(4, b.position());
		Object block = Class.forName("android.content.res.XmlBlock").getDeclaredConstructor(byte[].class)
				.newInstance((Object) Arrays.copyOf(b.array(), b.position()));
		java.lang.reflect.Method newParser = block.getClass().getDeclaredMethod("newParser");
		newParser.setAccessible(true);
		XmlResourceParser parser = (XmlResourceParser) newParser.invoke(block);
		parser.next();
		parser.next();
		return parser;
	}

	private static ByteBuffer node(ByteBuffer b, int type, int size) {
		return b.putShort((short) type).putShort((short) 16).putInt(size).putInt(1).putInt(-1);
	}
}
