/*
 * Takes the place of Robolectric's TabHost and TabSpec shadows when a test config names it; the
 * nested shadow declares nothing, and the outer one adds nothing to ShadowViewGroup.
 */
package com.bridenor.accesspoints;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host setting: Robolectric's own TabHost shadow keeps tabs in a list and never adds their
 * indicators to the TabWidget. These pass-through shadows let the real TabHost run, as on a device.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
