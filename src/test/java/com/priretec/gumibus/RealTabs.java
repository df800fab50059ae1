package com.priretec.gumibus;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/** Shadows that let the real tab hosts run: name them in a test class's @Config(shadows = ...). */
public class RealTabs {
	/**
	 * Robolectric's own shadows replace tab hosts with a stand-in that shows no tab; these let the real TabActivity,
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
}
