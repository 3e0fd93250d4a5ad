/*
 * Robolectric shadows that add no behaviour of their own, so TabHost, TabSpec and TabActivity run
 * the framework's code. SandboxAuthorityShadow answers false for every intent, so no started
 * activity is handled as an SDK sandbox activity.
 */
package PrivaNor.com;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's part for tabs: empty shadows that replace Robolectric's recording ones, so that the
 * framework's own TabHost and LocalActivityManager start each tab's activity as a device does.
 */
public class HostShadows {
	@Implements(TabHost.class)
	public static class TabHostShadow extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class TabSpecShadow {
	}

	@Implements(TabActivity.class)
	public static class TabActivityShadow extends ShadowActivity {
	}

	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class SandboxAuthorityShadow {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// Returns false whatever the context or intent.
			return false;
		}
	}
}
