// Stand-in for Google Play services maps (stubs/): the points of a line (e.g. a route) to add to
// the stand-in map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PolylineOptions {
	private final ArrayList<LatLng> points = new ArrayList<LatLng>();

	public PolylineOptions add(LatLng... points) {
		this.points.addAll(Arrays.asList(points));
		return this;
	}

	/**
	 * Read by the stand-in GoogleMap.
	 */
	public List<LatLng> getPoints() {
		return points;
	}
}
