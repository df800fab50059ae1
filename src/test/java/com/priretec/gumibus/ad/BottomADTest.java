/*
 * Checks the BottomAD image on Main after five seconds of main-looper time. With the server up it
 * is expected to show the first banner AdView saved, tagged 1; with the busads host down it is
 * expected to show a default image. It reuses AdViewTest's reset and tearDown, so the static ad
 * state and cached files are cleared around each test.
 */
package com.priretec.gumibus.ad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import com.priretec.gumibus.AppStart;
import com.priretec.gumibus.Main;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BottomADTest {
	@Before
	public void reset() throws Exception {
		new AdViewTest().reset();
	}

	@After
	public void tearDown() throws Exception {
		new AdViewTest().tearDown();
	}

	@Test
	public void menuShowsBannerSavedByAdViewAfterFiveSeconds() throws Exception {
		Main main = AppStart.launch();
		AdView ad = AdViewTest.find(main.getWindow().getDecorView(), AdView.class);
		// Waits for AdView's first banner, so its banner files are saved before the five seconds
		// run.
		AdViewTest.waitFor(() -> ad.getChildCount() == 1);
		BottomAD bottom = fiveSecondsOn(main);
		assertEquals(0xFFC62828, ((BitmapDrawable) bottom.getDrawable()).getBitmap().getPixel(0, 0));
		assertEquals(1, bottom.getTag());
	}

	@Test
	public void offlineStartShowsDefaultBanner() throws Exception {
		System.setProperty("stub.down", "www.busads.example");
		BottomAD bottom = fiveSecondsOn(AppStart.launch());
		assertEquals(0xFF546E7A, ((BitmapDrawable) bottom.getDrawable()).getBitmap().getPixel(0, 0));
	}

	private static BottomAD fiveSecondsOn(Main main) {
		// idleFor moves the looper clock on by 5 s and runs the delayed posts due in that time
		// without waiting in real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		return AdViewTest.find(main.getWindow().getDecorView(), BottomAD.class);
	}
}
