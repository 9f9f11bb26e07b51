// Stand-in for Google Play services maps (stubs/): marker settings; only the title is kept, as the
// stand-in map shows markers by title alone.
package com.google.android.gms.maps.model;

public class MarkerOptions {
	private String title;

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		return this;
	}

	public MarkerOptions position(LatLng position) {
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}

	/**
	 * Read by the stand-in GoogleMap.
	 */
	public String getTitle() {
		return title;
	}
}
