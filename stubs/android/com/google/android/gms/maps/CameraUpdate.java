// Stand-in for Google Play services maps (stubs/): a camera move, kept as a target and zoom level.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdate {
	private final LatLng target;
	private final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	LatLng getTarget() {
		return target;
	}

	float getZoom() {
		return zoom;
	}
}
