/*
 * Opens the help screen from the in-city menu, checks its text, and checks that touching the
 * homepage view sends a view intent to the city's site.
 */
package com.priretec.gumibus.intracity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.priretec.gumibus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InformationTest {
	@Test
	public void showsHelpAndTouchingHomepageOpensIt() throws Exception {
		Information help = (Information) Flow.click(Flow.start(), R.id.menu04);
		assertTrue(((TextView) help.findViewById(R.id.helptext)).getText().toString().contains("정류장검색"));
		long now = SystemClock.uptimeMillis();
		// Only ACTION_DOWN is sent, so the view must start the intent on touch down rather than on
		// a full click.
		help.findViewById(R.id.homepage).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Intent web = shadowOf(help).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(Uri.parse("http://bis.gumi.go.kr"), web.getData());
	}
}
