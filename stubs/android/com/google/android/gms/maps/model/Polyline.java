// Stand-in for Google Play services maps (stubs/): a handle for a line added to the stand-in map;
// the map shows the line as a text line giving its point count.
package com.google.android.gms.maps.model;

public class Polyline {
}
