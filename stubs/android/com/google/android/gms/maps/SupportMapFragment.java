// Stand-in for Google Play services maps (stubs/): a support fragment whose view is a plain list
// of what its GoogleMap holds (map type, camera, marker titles, routes); no real map is drawn.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class SupportMapFragment extends Fragment {
	private static final int BACKGROUND = 0xFFF2F0E6;

	// Created with the fragment, so getMap works before and after the view exists.
	private final GoogleMap map = new GoogleMap();

	public SupportMapFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ScrollView scroll = new ScrollView(inflater.getContext());
		scroll.setBackgroundColor(BACKGROUND);
		LinearLayout list = new LinearLayout(inflater.getContext());
		list.setOrientation(LinearLayout.VERTICAL);
		scroll.addView(list);
		map.showIn(list);
		return scroll;
	}

	/**
	 * The library's getMap can return null before the map is ready; this one never does.
	 */
	public GoogleMap getMap() {
		return map;
	}
}
