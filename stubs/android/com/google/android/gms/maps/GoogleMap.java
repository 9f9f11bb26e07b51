// Stand-in for Google Play services maps (stubs/): keeps the markers, routes, map type and camera
// it is given and lists them as text lines in its fragment's view; no real map is drawn. Tapping a
// marker's line acts as a tap on its info window.
package com.google.android.gms.maps;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Locale;

public class GoogleMap {
	public static final int MAP_TYPE_NONE = 0;
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_TERRAIN = 3;
	public static final int MAP_TYPE_HYBRID = 4;

	private static final String[] MAP_TYPE_NAMES = { "None", "Normal", "Satellite", "Terrain",
			"Hybrid" };
	private static final int TEXT_COLOUR = 0xFF202020;

	private final UiSettings uiSettings = new UiSettings();
	// One entry per line of the view, in the order added: a Marker, or a route's label.
	private final ArrayList<Object> shapes = new ArrayList<Object>();
	private int mapType = MAP_TYPE_NORMAL;
	private CameraUpdate camera;
	private OnInfoWindowClickListener infoWindowClickListener;

	// The fragment's list view, or null until the fragment's view exists.
	private LinearLayout list;
	private TextView header;

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	GoogleMap() {
	}

	public void setMapType(int type) {
		mapType = type;
		updateHeader();
	}

	/**
	 * The library's map shows the device location layer here and throws SecurityException without
	 * location permission.
	 */
	public void setMyLocationEnabled(boolean enabled) {
		// There is no location layer to show.
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/**
	 * Position, snippet and icon are dropped, whereas the library's markers keep them.
	 */
	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options.getTitle());
		shapes.add(marker);
		showShape(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		String label = "Route: " + options.getPoints().size() + " points";
		shapes.add(label);
		showShape(label);
		return new Polyline();
	}

	/**
	 * Takes effect at once; the library's map moves the camera gradually.
	 */
	public void animateCamera(CameraUpdate update) {
		camera = update;
		updateHeader();
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	/**
	 * Shows this map in the given list, replacing what the list held.
	 */
	void showIn(LinearLayout list) {
		this.list = list;
		list.removeAllViews();
		header = newLine();
		list.addView(header);
		updateHeader();
		for (Object shape : shapes) {
			showShape(shape);
		}
	}

	private void showShape(Object shape) {
		if (list == null) {
			return;
		}
		TextView line = newLine();
		if (shape instanceof Marker) {
			final Marker marker = (Marker) shape;
			line.setText(marker.getTitle());
			line.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is read at tap time, so the latest one set gets the tap.
					if (infoWindowClickListener != null) {
						infoWindowClickListener.onInfoWindowClick(marker);
					}
				}
			});
		} else {
			line.setText((String) shape);
		}
		list.addView(line);
	}

	private void updateHeader() {
		if (header == null) {
			return;
		}
		String text = "Map type: " + (mapType >= 0 && mapType < MAP_TYPE_NAMES.length
				? MAP_TYPE_NAMES[mapType] : String.valueOf(mapType));
		if (camera != null) {
			text += String.format(Locale.US, ", centre %.5f, %.5f, zoom %.1f",
					camera.getTarget().latitude, camera.getTarget().longitude, camera.getZoom());
		}
		header.setText(text);
	}

	private TextView newLine() {
		TextView line = new TextView(list.getContext());
		line.setTextColor(TEXT_COLOUR);
		line.setPadding(16, 12, 16, 12);
		return line;
	}
}
