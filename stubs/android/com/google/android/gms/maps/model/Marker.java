// Stand-in for Google Play services maps (stubs/): a marker added to the stand-in map.
package com.google.android.gms.maps.model;

public class Marker {
	private final String title;

	/**
	 * Created by the stand-in GoogleMap.
	 */
	public Marker(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
