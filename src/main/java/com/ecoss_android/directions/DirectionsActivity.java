/*
 * Builds a directions URL from the two LatLng extras and requests it with this activity as the
 * listener, so the reply arrives in callback. From that JSON it fills the header, the step list
 * and the map. Only the first route's first leg is used. A reply without routes shows a message
 * and leaves the list and map empty.
 */
package com.ecoss_android.directions;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bridenor.accesspoints.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import server_requests.HTTPListener;
import server_requests.HTTPRequest;

/**
 * Shows walking directions from the "start" to the "end" LatLng extras: the route's total
 * distance and duration, its steps as a list, and the route on the map.
 */
public class DirectionsActivity extends FragmentActivity implements HTTPListener {

	private GoogleMap map;
	private TextView header;
	private ListView stepList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_directions);

		header = (TextView) findViewById(R.id.directions_header);
		stepList = (ListView) findViewById(R.id.directions_list);
		map = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.directions_map)).getMap();

		// Both extras are required: a missing one is null, and the format call below dereferences
		// it.
		LatLng start = getIntent().getParcelableExtra("start");
		LatLng end = getIntent().getParcelableExtra("end");
		header.setText("Finding directions...");
		// Locale.US keeps a decimal point in the coordinates whatever the device language
		String url = String.format(Locale.US, HTTPRequest.directonsURL,
				start.latitude, start.longitude, end.latitude, end.longitude);
		// The header keeps its "Finding directions..." text until callback replaces it with the
		// result or the no-route message.
		HTTPRequest.getHTTPRequest(url, this);
	}

	@Override
	public void callback(JSONObject json) throws JSONException {
		// A null reply, a missing "routes" array and an empty one all end here.
		JSONArray routes = json == null ? null : json.optJSONArray("routes");
		if (routes == null || routes.length() == 0) {
			header.setText("No directions available for this access point.");
			return;
		}
		// From here on, a missing key throws JSONException out of callback instead of showing the
		// message.
		JSONObject leg = routes.getJSONObject(0).getJSONArray("legs").getJSONObject(0);
		header.setText("Distance: " + leg.getJSONObject("distance").getString("text")
				+ "\nDuration: " + leg.getJSONObject("duration").getString("text"));

		JSONArray steps = leg.getJSONArray("steps");
		ArrayList<String> instructions = new ArrayList<String>();
		PolylineOptions route = new PolylineOptions();
		// Each step adds its start location, and the leg's end closes the line, so n steps give n
		// + 1 points; one step gives a two-point line.
		for (int i = 0; i < steps.length(); i++) {
			JSONObject step = steps.getJSONObject(i);
			// fromHtml strips the markup from the instruction, and the step's distance text is
			// appended in brackets, e.g. "Head north (222 m)".
			instructions.add(Html.fromHtml(step.getString("html_instructions")).toString()
					+ " (" + step.getJSONObject("distance").getString("text") + ")");
			route.add(toLatLng(step.getJSONObject("start_location")));
		}
		route.add(toLatLng(leg.getJSONObject("end_location")));
		stepList.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, instructions));
		map.addPolyline(route);
		// The camera centres on the leg's start, where the walk begins, at zoom 15.
		map.animateCamera(CameraUpdateFactory.newLatLngZoom(
				toLatLng(leg.getJSONObject("start_location")), 15));
	}

	private static LatLng toLatLng(JSONObject location) throws JSONException {
		return new LatLng(location.getDouble("lat"), location.getDouble("lng"));
	}
}
