/*
 * Shows the access points of one ELR, named by the "elr" intent extra, in a List, a Map and a
 * Refine tab. onCreate finds the ELR in GlobalData, filters its points with the static refine
 * settings, works out each point's distance from the user's position, sorts the points and fills
 * the list; when Play services are available, mapSetUp puts the same filtered points on the map.
 * The Refine tab stores a type index and a mile range in static fields and restarts the activity,
 * whose onCreate reads them once and then clears them. Tapping a list row or a marker's info
 * window opens AccessPointDetailsActivity with the point and its latitude and longitude.
 */
package com.bridenor.accesspoints;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.bridenor.accesspoints.ProjectionConverter.Coordinate;
import com.bridenor.accesspoints.ProjectionConverter.GridReference;
import com.bridenor.accesspoints.ProjectionConverter.ProjectionType;
import com.bridenor.accesspoints.data.AccessPoint;
import com.bridenor.accesspoints.data.ELR;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.NavigableSet;

public class AccessPointListActivity extends FragmentActivity implements
		LocationListener {

	private static final String LOG_HEADER = "AccessPointListActivity";
	/**
	 * Title text; replaced by the ELR code once the ELR is found.
	 */
	private String elrTitle = "Access Points";
	/**
	 * Play services status, static so the tab listener and MapTypeListener can read it; onCreate
	 * sets it before either of them is attached.
	 */
	private static int resultCode;

	/**
	 * Tab indices; they match the order in which onCreate adds the tabs, which the getChildAt
	 * styling calls rely on.
	 */
	static final int TAB_LIST = 0;
	static final int TAB_MAP = 1;
	static final int TAB_REFINE = 2;

	/**
	 * Also used as the tab tags that onTabChanged compares against.
	 */
	static final String TITLE_LIST = "List";
	static final String TITLE_MAP = "Map";
	static final String TITLE_REFINE = "Refine";

	/**
	 * Set only when onCreate finds exactly one matching ELR; refineSearchAction reads its code to
	 * restart the activity.
	 */
	private ELR elr;

	/**
	 * Last map type picked in the spinner; a label that matches none of the known names leaves it
	 * unchanged.
	 */
	private int mapType = GoogleMap.MAP_TYPE_NORMAL;
	private GoogleMap map;

	/**
	 * Refine settings, static so they survive the restart done by refineSearchAction;
	 * getPointsData reads them during the next onCreate, which zeroes them at its end. typeIndex 0
	 * means any type, while 1, 2 and 3 select "MAP", "MAV" and "MAR".
	 */
	private static long typeIndex = 0;
	private static double startDistance = 0;
	private static double endDistance = 0;

	/**
	 * Filled by getCurrentLocation; onDestroy unregisters this activity from it when it is set.
	 */
	private LocationManager locationManager;
	private String provider;

	/**
	 * Sets up the UI once the Activity has been intialised
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must be requested before setContentView; the custom title layout is then applied right
		// after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.activity_access_point_list);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.activity_title);

		// Shared with the tab listener, which rewrites the title on each tab change.
		final TextView titleTextView = (TextView) findViewById(R.id.title_text);
		titleTextView.setText(elrTitle);

		// The map and the map-type spinner are set up only on ConnectionResult.SUCCESS.
		resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(getApplicationContext());

		final TabHost tabHost = (TabHost) findViewById(R.id.tabhost_listmap);
		tabHost.setup();

		final TextView tabTextList = new TextView(this);
		tabTextList.setText(TITLE_LIST);
		tabTextList.setGravity(Gravity.CENTER);
		tabTextList.setTextColor(Color.rgb(85, 85, 85));
		tabTextList.setTypeface(null, Typeface.BOLD);

		final TextView tabTextMap = new TextView(this);
		tabTextMap.setText(TITLE_MAP);
		tabTextMap.setGravity(Gravity.CENTER);
		tabTextMap.setTextColor(Color.rgb(85, 85, 85));
		tabTextMap.setTypeface(null, Typeface.BOLD);

		final TextView tabTextRefine = new TextView(this);
		tabTextRefine.setText(TITLE_REFINE);
		tabTextRefine.setGravity(Gravity.CENTER);
		tabTextRefine.setTextColor(Color.rgb(85, 85, 85));
		tabTextRefine.setTypeface(null, Typeface.BOLD);

		final TabSpec spec1 = tabHost.newTabSpec(TITLE_LIST);
		spec1.setIndicator(tabTextList);
		spec1.setContent(R.id.tab1_listmap);

		final TabSpec spec2 = tabHost.newTabSpec(TITLE_MAP);
		spec2.setIndicator(tabTextMap);
		spec2.setContent(R.id.tab2_listmap);

		final TabSpec spec3 = tabHost.newTabSpec(TITLE_REFINE);
		spec3.setIndicator(tabTextRefine);
		spec3.setContent(R.id.tab3_listrefine);

		tabHost.addTab(spec1);
		tabHost.addTab(spec2);
		tabHost.addTab(spec3);
		tabHost.setCurrentTab(TAB_LIST);

		/** Defining Tab Change Listener event. This is invoked when tab is changed */
		tabHost.setOnTabChangedListener(new OnTabChangeListener() {
			public void onTabChanged(String tabId) {

				// Both views belong to the custom title layout and are looked up again on each
				// change.
				final Spinner spinner = (Spinner) findViewById(R.id.spinner_title_right);
				final ImageView button = (ImageView) findViewById(R.id.button_title_right);

				// On a tab change the map-type spinner and the right-hand title button are shown
				// for the Map tab and hidden for the other two.
				if (tabId.equals(TITLE_LIST)) {
					titleTextView.setText(elrTitle);
					button.setVisibility(View.GONE);
					spinner.setVisibility(View.GONE);
				}

				else if (tabId.equals(TITLE_MAP)) {
					titleTextView.setText(elrTitle);
					button.setVisibility(View.VISIBLE);
					spinner.setVisibility(View.VISIBLE);
				}

				else if (tabId.equals(TITLE_REFINE)) {
					titleTextView.setText("Refine Search");
					button.setVisibility(View.GONE);
					spinner.setVisibility(View.GONE);
				}

				// Applied after the tab branches, so without Play services the map controls stay
				// hidden after any tab change, the Map tab included.
				if (resultCode != ConnectionResult.SUCCESS) {
					button.setVisibility(View.GONE);
					spinner.setVisibility(View.GONE);
				}

			}
		});

		/* Styling and Formating the Tabs */
		tabHost.getTabWidget().setStripEnabled(false);
		// The getChildAt indices assume the tabs were added in TAB_LIST, TAB_MAP, TAB_REFINE
		// order.
		tabHost.getTabWidget().getChildAt(TAB_LIST).getLayoutParams().height = 60;
		tabHost.getTabWidget().getChildAt(TAB_MAP).getLayoutParams().height = 60;
		tabHost.getTabWidget().getChildAt(TAB_REFINE).getLayoutParams().height = 60;
		tabHost.getTabWidget().getChildAt(TAB_LIST)
				.setBackgroundResource(R.drawable.tab_background_selector);
		tabHost.getTabWidget().getChildAt(TAB_MAP)
				.setBackgroundResource(R.drawable.tab_background_selector);
		tabHost.getTabWidget().getChildAt(TAB_REFINE)
				.setBackgroundResource(R.drawable.tab_background_selector);

		final GlobalData gdata = GlobalData.getInstance();
		final Bundle extras = getIntent().getExtras();

		// The launching intent must carry an "elr" string extra; both ELR lookups depend on it.
		Log.w(LOG_HEADER, "Inited ap list for ELR " + extras.getString("elr"));

		// Probe ELR that carries only the code; subSet from it to itself, with both ends
		// inclusive, yields the elements that compare equal to it under the set's ordering.
		final ELR searchElr = new ELR();
		searchElr.setCode(extras.getString("elr"));

		final NavigableSet<ELR> searchResult = gdata.elrContainer().subSet(
				searchElr, true, searchElr, true);

		// If exactly one ELR matches, use it
		if (searchResult.size() == 1) {
			elr = searchResult.first();

			elrTitle = elr.getCode();
			titleTextView.setText(elrTitle);

			// Filtered by the static refine settings, which are still set here because
			// resetStatics runs last.
			final ArrayList<AccessPoint> pointsData = getPointsData();

			// getCurrentLocation also registers for updates and stores any fresh fix in
			// GlobalData; ll is the fallback when no fix is available right now.
			final Location location = getCurrentLocation();
			final LatLng ll = gdata.getLastKnownLatLng();

			// A position from either source gives real distances; without one every point gets 0
			// and the list is ordered by start miles instead.
			if (location != null || ll != null) {
				Coordinate coordinate = null;

				if (location == null) {
					coordinate = new Coordinate(ll.latitude, ll.longitude);
				} else {
					coordinate = new Coordinate(location.getLatitude(),
							location.getLongitude());
				}

				// The user's position is moved into the same national grid as the points' easting
				// and northing, so the distance below is a plain straight-line distance in grid
				// metres.
				final GridReference gridRef = ProjectionConverter
						.calculateGridReference(coordinate,
								ProjectionType.PROJECTION_NATIONAL_GRID);

				for (final AccessPoint p : pointsData) {
					final double deltaN = Math.abs(p.getNorthing()
							- gridRef.northing);
					final double deltaE = Math.abs(p.getEasting()
							- gridRef.easting);

					// Pythagoras on the grid offsets; for example, deltaN 3000 and deltaE 4000
					// give 5000 metres, which the next step turns into about 3.107 miles.
					final double distance = Math.sqrt(Math.pow(deltaN, 2)
							+ Math.pow(deltaE, 2));

					// Metres to miles
					p.setDistance(0.000621371 * distance);
				}
			} else {
				for (final AccessPoint p : pointsData) {
					p.setDistance(0.0);
				}
			}

			// Same test as above: with no position every distance is 0, so the start-miles order
			// is used instead.
			if (location == null && ll == null) {
				Collections.sort(pointsData,
						AccessPoint.startDistanceComparator);
			}

			else {
				Collections.sort(pointsData,
						AccessPoint.distanceFromUserComparator);
			}

			final ListView listView = (ListView) findViewById(R.id.pointsList);

			Log.w(LOG_HEADER, "Init with " + pointsData.size() + " records.");

			// THIS CODE SNIPPET IS USED TO OPEN THE ACCESS POINT DETAILS PAGE.
			class ClickListener implements OnItemClickListener {

				public void onItemClick(AdapterView<?> parent, View view,
						int pos, long id) {
					Log.w(LOG_HEADER, "Click: " + pos);

					// Point conversion
					final AccessPoint point = pointsData.get(pos);
					// Converts the stored grid position back to latitude and longitude for the
					// details screen.
					final Coordinate location = ProjectionConverter
							.calculateLocation(
									ProjectionType.PROJECTION_NATIONAL_GRID,
									point.getEasting(), point.getNorthing());
					Log.w(LOG_HEADER, "AccessPoint: " + point);
					Log.w(LOG_HEADER, "loc: " + location.latitude + ":"
							+ location.longitude);

					// Create an intent to load the access point details
					final Intent intent = new Intent(AccessPointListActivity.this,
							AccessPointDetailsActivity.class);
					intent.putExtra("point", point);
					intent.putExtra("latitude", location.latitude);
					intent.putExtra("longitude", location.longitude);
					startActivity(intent);
				}
			}

			final ClickListener listener = new ClickListener();
			listView.setOnItemClickListener(listener);
			// The adapter gets pointsData itself, so row positions and pointsData indices stay in
			// step for the click listener.
			listView.setAdapter(new PointListAdapter(this, R.layout.point_cell,
					R.id.pointTitle, pointsData));

		}

		// map is assigned only by mapSetUp, called from here, so code that uses map checks
		// resultCode first.
		if (resultCode == ConnectionResult.SUCCESS) {
			mapSetUp();

			// These labels must match the strings MapTypeListener compares, character for
			// character.
			final String[] mapOptions = { "Normal", "Hybrid", "Satelite",
					"Terrain" };

			final Spinner spinner = (Spinner) findViewById(R.id.spinner_title_right);
			final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					R.layout.spinner_layout, mapOptions);

			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
			spinner.setOnItemSelectedListener(new MapTypeListener());
			spinner.setVisibility(View.VISIBLE);
			// Position 0, "Normal", agrees with the MAP_TYPE_NORMAL that mapSetUp sets.
			spinner.setSelection(0);
		}

		refineSetUp();

		// Runs after both getPointsData calls in this method, for the list and inside mapSetUp, so
		// both see the same refine settings; a later start without refining then shows every
		// point.
		resetStatics();
	}

	/**
	 * Clears the refine options once they have been applied
	 */
	private static void resetStatics() {
		typeIndex = 0;
		startDistance = 0;
		endDistance = 0;
	}

	/**
	 * @return Data for the list of Access Points based on the Refine Options,
	 *         Distance from the User or the Start Miles
	 */
	private ArrayList<AccessPoint> getPointsData() {
		// A new list, so the sorting done in onCreate does not reorder the list returned by
		// elr.getPoints().
		ArrayList<AccessPoint> pointsData = new ArrayList<AccessPoint>(
				elr.getPoints());

		final ArrayList<AccessPoint> refinedPointsData = new ArrayList<AccessPoint>();

		// When all three settings are 0 the copy is returned unfiltered.
		if (typeIndex != 0 || startDistance != 0 || endDistance != 0) {
			for (final AccessPoint ap : pointsData) {
				/*
				 * REFINE OPTIONS
				 */
				if (endDistance > startDistance) {

					if (ap.getStartMiles() >= startDistance
							&& ap.getStartMiles() <= endDistance) {

						// Type filter: index 1 keeps "MAP", 2 keeps "MAV", 3 keeps "MAR" and 0
						// keeps any type; any other index keeps nothing.
						if (typeIndex == 1 && ap.getType().equals("MAP"))
							refinedPointsData.add(ap);
						else if (typeIndex == 2 && ap.getType().equals("MAV"))
							refinedPointsData.add(ap);
						else if (typeIndex == 3 && ap.getType().equals("MAR"))
							refinedPointsData.add(ap);
						else if (typeIndex == 0)
							refinedPointsData.add(ap);
					}

				} else {
					if (typeIndex == 1 && ap.getType().equals("MAP"))
						refinedPointsData.add(ap);
					else if (typeIndex == 2 && ap.getType().equals("MAV"))
						refinedPointsData.add(ap);
					else if (typeIndex == 3 && ap.getType().equals("MAR"))
						refinedPointsData.add(ap);
					else if (typeIndex == 0)
						refinedPointsData.add(ap);
				}
			}

			// Once filtering has run, its result replaces the copy, even when it is empty.
			pointsData = refinedPointsData;
		}

		return pointsData;
	}

	/**
	 * @param view
	 *            Action Button
	 * 
	 *            The Refine search which sets the start and end distance to
	 *            what the user enters
	 */
	public void refineSearchAction(View view) {
		final EditText start = (EditText) findViewById(R.id.editText_refine_startmiles);

		final String sd = start.getText().toString();
		// An empty field, or one that is no number such as a lone "." or "-", leaves the value
		// already held, which is 0 after the previous onCreate reset.
		if (!(sd.equals("")) && sd != null)
			try {
				startDistance = Double.parseDouble(sd);
			} catch (NumberFormatException e) {
				// keep the value held
			}

		System.out.println(startDistance);

		final EditText end = (EditText) findViewById(R.id.editText_refine_endmiles);

		final String ed = end.getText().toString();
		if (!(ed.equals("")) && ed != null)
			try {
				endDistance = Double.parseDouble(ed);
			} catch (NumberFormatException e) {
				// keep the value held
			}

		System.out.println(endDistance);

		// Restarts this activity for the same ELR so the new onCreate filters with the static
		// values just set; finish removes the current instance.
		final Intent intent = new Intent(this, AccessPointListActivity.class);
		intent.putExtra("elr", elr.getCode());
		startActivity(intent);
		finish();

	}

	/**
	 * Sets up the UI for Refine Option
	 */
	private void refineSetUp() {
		final Spinner spinner = (Spinner) findViewById(R.id.spinner_refine_type);
		final ArrayAdapter<CharSequence> adapter = ArrayAdapter
				.createFromResource(this, R.array.type_array,
						android.R.layout.simple_spinner_item);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);

		// Stores the selected access point type
		class SpinnerListener implements OnItemSelectedListener {

			/**
			 * ArrayAdapter uses the position as the item id, so typeIndex follows the order of
			 * entries in R.array.type_array, and getPointsData expects 1, 2 and 3 to be the MAP,
			 * MAV and MAR entries.
			 */
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				// Sets the type depending on the index selected
				// This type is used to filter the list of points to be
				// displayed
				typeIndex = parent.getItemIdAtPosition(pos);
			}

			public void onNothingSelected(AdapterView<?> parent) {
				// Do nothing
			}
		}

		final SpinnerListener listener = new SpinnerListener();
		spinner.setOnItemSelectedListener(listener);
	}

	/**
	 * Sets up the Map UI
	 */
	private void mapSetUp() {
		// Needs the mapLarge fragment in the layout; onCreate calls this only when Play services
		// report success.
		map = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.mapLarge)).getMap();

		map.setMyLocationEnabled(true);
		map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		map.getUiSettings().setAllGesturesEnabled(true);

		final GlobalData gdata = GlobalData.getInstance();
		final Bundle extras = getIntent().getExtras();

		final ELR searchElr = new ELR();
		searchElr.setCode(extras.getString("elr"));

		// Same lookup as in onCreate; here it only decides whether markers are added, while the
		// points themselves come from getPointsData, which reads the field elr.
		final NavigableSet<ELR> searchResult = gdata.elrContainer().subSet(
				searchElr, true, searchElr, true);

		// If exactly one ELR matches, use it
		if (searchResult.size() == 1) {
			final ELR elr = searchResult.first();

			// Uses the static refine settings, which onCreate resets only after this method
			// returns.
			final ArrayList<AccessPoint> pointsData = getPointsData();

			LatLng latLngView = null;

			for (final AccessPoint p : pointsData) {

				final Coordinate location = ProjectionConverter
						.calculateLocation(
								ProjectionType.PROJECTION_NATIONAL_GRID,
								p.getEasting(), p.getNorthing());

				final LatLng latLng = new LatLng(location.latitude,
						location.longitude);
				// Ends as the last point's position, which the camera zooms to.
				latLngView = latLng;

				String accessType = "";

				// A type not listed here gets an empty snippet; each label starts with a newline
				// so that it sits below the title.
				if (p.getType().equals("MA"))
					accessType = "\nAuthorised Access Point";
				else if (p.getType().equals("MAP"))
					accessType = "\nAuthorised Access Point - Pedestrian";
				else if (p.getType().equals("MAR"))
					accessType = "\nAuthorised Access Point - Road-Rail Machines";
				else if (p.getType().equals("MAV"))
					accessType = "\nAuthorised Access Point - Vehicle";

				// The title is the local name, which the info window listener uses to find the
				// point again.
				map.addMarker(new MarkerOptions().title(p.getLocalName())
						.snippet(accessType).position(latLng)
						.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE)));

				// Set again on each loop pass, so only the last listener stays; every one of them
				// searches the same pointsData, so that listener serves all markers.
				map.setOnInfoWindowClickListener(new OnInfoWindowClickListener() {

					@Override
					public void onInfoWindowClick(Marker marker) {

						for (final AccessPoint p : pointsData) {
							// The first point whose local name equals the marker title is opened,
							// so points that share a local name all open the first of them.
							if (marker.getTitle().equals(p.getLocalName())) {

								// Point conversion
								final Coordinate location = ProjectionConverter
										.calculateLocation(
												ProjectionType.PROJECTION_NATIONAL_GRID,
												p.getEasting(), p.getNorthing());

								// Create an intent to load the access point
								// details
								final Intent intent = new Intent(
										AccessPointListActivity.this,
										AccessPointDetailsActivity.class);
								intent.putExtra("point", p);
								intent.putExtra("latitude", location.latitude);
								intent.putExtra("longitude", location.longitude);
								startActivity(intent);

								break;
							}
						}

					}
				});
			}

			// zoom the map camera to the last marker
			if (latLngView != null)
				map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLngView,
						10));

		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.activity_access_point_list, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// getCurrentLocation registered this activity if it found the ELR
		if (locationManager != null) {
			locationManager.removeUpdates(this);
		}
	}

	public void navigateToMap(View view) {
	}

	/**
	 * Refreshes Location and returns current user location
	 * 
	 * @return current user location
	 */
	private Location getCurrentLocation() {

		Location currentLocation = null;
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		final Criteria criteria = new Criteria();
		// Passing false lets getBestProvider return a provider even if it is disabled.
		provider = locationManager.getBestProvider(criteria, false);

		// Registers this activity for updates at least 400 ms and 1 m apart; the listener methods
		// below do nothing, and onDestroy removes the registration.
		locationManager.requestLocationUpdates(provider, 400, 1, this);
		// Can be null when the provider has no cached fix, in which case GlobalData keeps its
		// earlier value.
		currentLocation = locationManager.getLastKnownLocation(provider);

		if (currentLocation != null) {

			final LatLng currentLatLng = new LatLng(
					currentLocation.getLatitude(),
					currentLocation.getLongitude());
			final GlobalData gdata = GlobalData.getInstance();
			gdata.setLastKnownLatLng(currentLatLng);

		}
		return currentLocation;
	}

	/**
	 * Alters the Map Type on Spinner change
	 */
	class MapTypeListener extends Activity implements OnItemSelectedListener {

		/**
		 * Matches on the label text, so the names compared here must equal the mapOptions strings
		 * built in onCreate.
		 */
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {

			final String name = parent.getItemAtPosition(pos).toString();

			if (name.equals("Normal"))
				mapType = GoogleMap.MAP_TYPE_NORMAL;

			else if (name.equals("Hybrid"))
				mapType = GoogleMap.MAP_TYPE_HYBRID;

			else if (name.equals("Satelite"))
				mapType = GoogleMap.MAP_TYPE_SATELLITE;

			else if (name.equals("Terrain"))
				mapType = GoogleMap.MAP_TYPE_TERRAIN;

			// map is only assigned by mapSetUp, which runs only on success.
			if (resultCode == ConnectionResult.SUCCESS) {
				map.setMapType(mapType);
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {
			// Do nothing.
		}

	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * Converter of Access Point data to UI cells
	 * 
	 */
	private class PointListAdapter extends ArrayAdapter<AccessPoint> {

		/**
		 * The same list object the constructor received, so getView reads the rows in the same
		 * order as the click listener.
		 */
		private ArrayList<AccessPoint> entries;
		private int resId;
		private int mainView;
		/**
		 * Cast to Activity in getView to reach its inflater, so the context passed in must be an
		 * Activity.
		 */
		private Context c;

		public PointListAdapter(Context context, int resource,
				int textViewResourceId, ArrayList<AccessPoint> objects) {
			super(context, resource, textViewResourceId, objects);
			entries = objects;
			resId = resource;
			mainView = textViewResourceId;
			c = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when the list passes one in, and inflates resId only
			// otherwise.
			View v = convertView;

			if (v == null) {
				final LayoutInflater vi = ((Activity) c).getLayoutInflater();
				v = vi.inflate(resId, parent, false);
			}

			if (v != null) {
				final AccessPoint entry = entries.get(position);
				final GlobalData gdata = GlobalData.getInstance();

				// Runs for every row shown, registering for updates again and possibly refreshing
				// GlobalData; here its result only decides whether the distance line is visible.
				final Location location = getCurrentLocation();
				final LatLng ll = gdata.getLastKnownLatLng();

				// Get the title
				final TextView titleView = (TextView) v.findViewById(mainView);

				if (titleView != null) {
					if (entry.getLocalName() != null
							&& entry.getLocalName().length() > 0) {
						titleView.setText(entry.getLocalName());
					} else {
						// Rows with a null or empty local name show the numeric code instead.
						titleView.setText(Integer.toString(entry.getCode()));
					}
				} else {
					// Something gone wrong
					Log.e(LOG_HEADER, "Unable to get required UI element");
				}

				// Get the start distance
				final TextView distanceView = (TextView) v
						.findViewById(R.id.distanceText);

				// Get the distance from user
				final TextView locationView = (TextView) v
						.findViewById(R.id.location);

				// Locale-aware number format with up to 4 decimals; for example, 3.106855 shows as
				// 3.1069 in an English locale.
				final NumberFormat f = NumberFormat.getInstance();
				f.setMaximumFractionDigits(4);

				if (locationView != null) {

					// INVISIBLE rather than GONE keeps the row layout the same whether or not a
					// position is known.
					locationView
							.setVisibility((location != null || ll != null) ? View.VISIBLE
									: View.INVISIBLE);

					// With no position known when the list was built, the distance is 0, but this
					// text is hidden then.
					locationView.setText("Dist. " + f.format(entry.getDistance())
							+ " miles");
				}

				if (distanceView != null) {

					distanceView.setText("At "
							+ f.format(entry.getStartMiles()) + " miles");
				}
			}

			return v;
		}
	}
}
