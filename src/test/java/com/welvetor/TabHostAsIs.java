package com.welvetor;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost run its own code under Robolectric (robolectric.properties names it). Robolectric's own
 * TabHost shadow puts the tab views beside the tab bar, where they draw over the screen and take no taps.
 */
@Implements(TabHost.class)
public class TabHostAsIs extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
