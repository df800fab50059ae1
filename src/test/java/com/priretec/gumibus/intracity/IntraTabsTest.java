/*
 * Drives three tab hosts under Robolectric with the RealTabs shadows installed. Each tab indicator
 * is tapped from the last tab to the first, and the test checks which activity the tab shows and
 * which drawable the tab strip's background was built from. The helpers tab and strip read the
 * host's local activity manager and tab widget after the main looper is idled, and eachTab pairs
 * one expected screen class and one strip drawable with each index. The third test also follows
 * the line-info host's map button and a stop row on the down tab to the old map screen.
 */
package com.priretec.gumibus.intracity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;

import com.priretec.gumibus.Intra_city;
import com.priretec.gumibus.R;
import com.priretec.gumibus.RealTabs;
import com.priretec.gumibus.oldbus.BusUpline;
import com.priretec.gumibus.oldbus.StationMap;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabs.RealActivityGroup.class, RealTabs.RealTabActivity.class, RealTabs.RealTabHost.class,
		RealTabs.RealTabSpec.class, RealTabs.NoSandbox.class})
public class IntraTabsTest {
	/** Taps tab i's indicator and returns the tab's activity. */
	static Activity tab(TabActivity host, int i) {
		host.getTabHost().getTabWidget().getChildTabViewAt(i).performClick();
		// The click only posts the tab change, so idling the main looper runs it before the
		// current activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		return host.getLocalActivityManager().getCurrentActivity();
	}

	/** The drawable the tab strip shows. */
	static int strip(TabActivity host) {
		// Compares the resource id the background was created from rather than the drawable
		// object, so a fresh inflation of the same resource still matches.
		return shadowOf(host.getTabHost().getTabWidget().getBackground()).getCreatedFromResId();
	}

	/** Taps each tab from the last to the first: its screen runs and the strip shows that tab selected. */
	static void eachTab(TabActivity host, List<Class<? extends Activity>> screens, int... strips) {
		// strips[0] is also the strip before any tap, since the host opens on tab 0. Tapping from
		// the last tab down means each tap, including the final tap on tab 0, is a real change of
		// tab whenever there are two or more tabs.
		assertEquals(strips[0], strip(host));
		for (int i = screens.size() - 1; i >= 0; i--) {
			Activity screen = tab(host, i);
			assertEquals(screens.get(i), screen.getClass());
			// Checks that the tab's screen did not finish itself while it was starting.
			assertFalse(screen.isFinishing());
			assertEquals(strips[i], strip(host));
		}
	}

	@Test
	public void inCityTabsRunAndStripFollows() {
		eachTab(Robolectric.buildActivity(GumiBusActivity.class).setup().get(),
				Arrays.asList(BookMark.class, LineSearch.class, StationSearch.class, RouteSearch.class),
				R.drawable.intracity_tabfirst, R.drawable.intracity_tabsecond, R.drawable.intracity_tabthird, R.drawable.intracity_tabforth);
	}

	@Test
	public void topLevelInCityTabsRunAndStripFollows() {
		eachTab(Robolectric.buildActivity(Intra_city.class).setup().get(),
				Arrays.asList(LineSearch.class, LineSearch.class, StationSearch.class, Information.class),
				R.drawable.tabfirst, R.drawable.tabsecond, R.drawable.tabthird, R.drawable.tabforth);
	}

	/** The in-city copy of the old line screen (registered, started by nothing): its three tabs run, and its stops open the old map. */
	@Test
	public void oldLineCopyTabsRunAndOpenTheOldMap() {
		// These extras reach the tabs: the down tab's first row later shows the downline value.
		Intent in = new Intent().putExtra("busline", "5").putExtra("upline", "구미역").putExtra("downline", "인동");
		BusInfoActivity host = Robolectric.buildActivity(BusInfoActivity.class, in).setup().get();
		eachTab(host, Arrays.asList(BusInfo.class, BusUpline.class, BusDownLine.class),
				R.drawable.tab2first, R.drawable.tab2second, R.drawable.tab2third);
		Activity info = host.getLocalActivityManager().getCurrentActivity();
		// Two views' texts are joined here, and the expected value shows that Flow.text ends each
		// view's text with a bar.
		assertEquals("5|일반버스|", Flow.text(info.findViewById(R.id.busnumber)) + Flow.text(info.findViewById(R.id.buskind)));
		info.findViewById(R.id.map).performClick();
		// Only the started intent is checked; the map activity itself is never built.
		assertEquals(StationMap.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());

		// eachTab left the host on tab 0, so this tap switches back to the down-line tab.
		BusDownLine down = (BusDownLine) tab(host, 2);
		assertEquals("인동|기점|", Flow.text(Flow.row(down.getListView(), 0)));
		Flow.tap(down.getListView(), 0);
		Intent map = shadowOf(down).getNextStartedActivity();
		assertEquals(StationMap.class.getName(), map.getComponent().getClassName());
		assertEquals("인동", map.getStringExtra("location"));
	}
}
