/*
 * Robolectric shadows. The empty subclasses for TabHost, TabSpec and TabActivity add no behaviour
 * of their own, so the framework code runs for intent tabs. The sandbox check and the getParent
 * override let each tab's activity start embedded in its TabActivity and see that activity as its
 * parent.
 */
package com.brirezo;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Pass-through shadows, named in robolectric.properties, that let TabHost start each tab's activity
 * as a device does (stock Robolectric keeps only bookkeeping for intent tabs).
 */
public class TabShadows {

	@Implements(TabHost.class)
	public static class TabHostShadow extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class TabSpecShadow {
	}

	@Implements(TabActivity.class)
	public static class TabActivityShadow extends ShadowActivityGroup {
	}

	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class SandboxShadow {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context c, Intent i) {
			// Returning false for every intent keeps tab activities on the ordinary start path.
			return false;
		}
	}

	@Implements(Activity.class)
	public static class ActivityShadow extends ShadowActivity {
		@Implementation
		protected Activity getParent() {
			// mParent is read directly, so an activity embedded by the tab host reports its host.
			// Without a parent set, it falls back to the stock answer.
			Activity parent = ReflectionHelpers.getField(realActivity, "mParent");
			return parent != null ? parent : super.getParent();
		}
	}
}
