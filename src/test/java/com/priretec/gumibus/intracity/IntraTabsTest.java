package com.priretec.gumibus.intracity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;

import com.priretec.gumibus.Intra_city;
import com.priretec.gumibus.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntraTabsTest {
	/** The drawable the tab strip shows. */
	static int strip(TabActivity host) {
		return shadowOf(host.getTabHost().getTabWidget().getBackground()).getCreatedFromResId();
	}

	/** Selects each tab from the last to the first: its screen runs and the strip shows that tab selected. */
	static void eachTab(TabActivity host, List<Class<? extends Activity>> screens, int... strips) {
		assertEquals(strips[0], strip(host));
		for (int i = screens.size() - 1; i >= 0; i--) {
			Activity screen = RouteSearchTest.tab(host, i, screens.get(i)).get();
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
}
