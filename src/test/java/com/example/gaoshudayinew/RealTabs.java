/*
 * Declares shadows with no overrides for TabActivity, TabHost and TabSpec. The first two extend
 * ShadowActivityGroup and ShadowViewGroup, so the real framework code runs beneath them. One more
 * shadow answers false for every SDK sandbox activity check, so activity starts take the normal
 * path.
 */
package com.example.gaoshudayinew;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Empty shadows (robolectric.properties) that let the framework's own TabActivity, TabHost and
 * TabSpec run, so MainActivity's tabs start their activities as on a device.
 */
public class RealTabs {
	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/**
	 * Named by string with isInAndroidSdk = false, since the class is not in the public SDK that
	 * the tests compile against.
	 */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// No intent is ever treated as a sandbox activity intent.
			return false;
		}
	}
}
