// Stand-in for Google Play services maps (stubs/): a marker icon handle; the stand-in map draws no
// icons.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
	BitmapDescriptor() {
	}
}
