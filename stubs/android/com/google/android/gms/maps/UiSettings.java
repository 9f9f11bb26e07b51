// Stand-in for Google Play services maps (stubs/): the stand-in map has no gestures, so the
// settings are accepted and ignored.
package com.google.android.gms.maps;

public class UiSettings {
	UiSettings() {
	}

	public void setAllGesturesEnabled(boolean enabled) {
	}
}
