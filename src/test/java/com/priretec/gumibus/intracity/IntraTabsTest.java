package com.priretec.gumibus.intracity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;

import com.priretec.gumibus.Intra_city;
import com.priretec.gumibus.R;
import com.priretec.gumibus.oldbus.BusUpline;
import com.priretec.gumibus.oldbus.StationMap;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {IntraTabsTest.RealActivityGroup.class, IntraTabsTest.RealTabActivity.class, IntraTabsTest.RealTabHost.class,
		IntraTabsTest.RealTabSpec.class, IntraTabsTest.NoSandbox.class})
public class IntraTabsTest {
	/**
	 * Robolectric's own shadows replace tab hosts with a stand-in that starts no tab; these let the real TabActivity,
	 * TabHost and LocalActivityManager run. NoSandbox answers the SDK-sandbox check of the platform's launch path,
	 * which needs a system context that Robolectric's ActivityThread lacks: a tab's activity is never sandboxed.
	 */
	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealActivityGroup {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	/** Taps tab i's indicator and returns the tab's activity. */
	static Activity tab(TabActivity host, int i) {
		host.getTabHost().getTabWidget().getChildTabViewAt(i).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return host.getLocalActivityManager().getCurrentActivity();
	}

	/** The drawable the tab strip shows. */
	static int strip(TabActivity host) {
		return shadowOf(host.getTabHost().getTabWidget().getBackground()).getCreatedFromResId();
	}

	/** Taps each tab from the last to the first: its screen runs and the strip shows that tab selected. */
	static void eachTab(TabActivity host, List<Class<? extends Activity>> screens, int... strips) {
		assertEquals(strips[0], strip(host));
		for (int i = screens.size() - 1; i >= 0; i--) {
			Activity screen = tab(host, i);
			assertEquals(screens.get(i), screen.getClass());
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
		Intent in = new Intent().putExtra("busline", "5").putExtra("upline", "구미역").putExtra("downline", "인동");
		BusInfoActivity host = Robolectric.buildActivity(BusInfoActivity.class, in).setup().get();
		eachTab(host, Arrays.asList(BusInfo.class, BusUpline.class, BusDownLine.class),
				R.drawable.tab2first, R.drawable.tab2second, R.drawable.tab2third);
		Activity info = host.getLocalActivityManager().getCurrentActivity();
		assertEquals("5|일반버스|", Flow.text(info.findViewById(R.id.busnumber)) + Flow.text(info.findViewById(R.id.buskind)));
		info.findViewById(R.id.map).performClick();
		assertEquals(StationMap.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());

		BusDownLine down = (BusDownLine) tab(host, 2);
		assertEquals("인동|기점|", Flow.text(Flow.row(down.getListView(), 0)));
		Flow.tap(down.getListView(), 0);
		Intent map = shadowOf(down).getNextStartedActivity();
		assertEquals(StationMap.class.getName(), map.getComponent().getClassName());
		assertEquals("인동", map.getStringExtra("location"));
	}
}
