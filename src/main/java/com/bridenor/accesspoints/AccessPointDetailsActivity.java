/*
 * Shows one access point received through intent extras: a text summary, the hazards and walking
 * routes on the same ELR near its mileage, a map marker, and a compass arrow pointing from the
 * user toward it. In onCreate the user's position comes from the location provider's last fix,
 * else from the position stored in GlobalData, and the bearing to the point is computed from it.
 * Location updates then recompute that bearing. Orientation sensor events, received only between
 * onResume and onPause, subtract the device heading from it to turn the arrow. The map, the
 * map-type spinner and the directions button are set up only when Google Play services report
 * success.
 */
package com.bridenor.accesspoints;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.Spinner;
import android.widget.TextView;

import com.ecoss_android.directions.DirectionsActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.bridenor.accesspoints.data.AccessPoint;

/**
 * Acts as both the location listener and the sensor listener, so the two groups of callbacks below
 * write and read the same fields.
 */
public class AccessPointDetailsActivity extends FragmentActivity implements
		LocationListener, SensorEventListener {
	private final static String LOG_HEADER = "AccessPointDetailsActivity";
	private GoogleMap map;
	private int mapType = GoogleMap.MAP_TYPE_NORMAL;
	private double latitude;
	private double longitude;
	private String provider;
	/**
	 * Play services status from onCreate. It is static, so all instances share it, and
	 * MapTypeListener checks it before touching the map.
	 */
	private static int result;
	/**
	 * Latest fix, or null until a provider has one; its nullness, together with cll, decides
	 * whether the arrow may be shown.
	 */
	private Location currentlocation;
	private GlobalData gdata;
	private LocationManager locationManager;
	/**
	 * Stored position from GlobalData, read only in onCreate when there is no fix; it stays null
	 * otherwise.
	 */
	private LatLng cll;
	/**
	 * Origin of the bearing and of the directions request; both are 0 until a position is known.
	 */
	private double cLat = 0;
	private double cLng = 0;
	// direction arrow pointing towards the access point
	private ImageView arrowImageView;
	/**
	 * Filled by Location.distanceBetween: index 0 is the distance in metres, 1 the initial bearing
	 * and 2 the final bearing, both in degrees from -180 to 180.
	 */
	private float[] bearingresults;
	/**
	 * Initial bearing from the user to the point, normalised to 0 to 360 degrees.
	 */
	private double bearing = 0.0;
	/**
	 * Arrow rotation in degrees, 0 to 360, taken from bearing minus the device heading.
	 */
	private double angle = 0.0;
	private double tempangle = 0.0;
	private SensorManager mSensorManager;
	private Sensor mCompass;
	private GeomagneticField geoField;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_access_point_details);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.activity_title);
		TextView titleTextView = (TextView) findViewById(R.id.title_text);
		titleTextView.setText("Access Point");
		arrowImageView = (ImageView) findViewById(R.id.mapDetails_imageView_arrow);
		// The arrow is hidden until a position is known.
		arrowImageView.setVisibility(View.INVISIBLE);
		// collect the data
		gdata = GlobalData.getInstance();
		Bundle extras = getIntent().getExtras();
		AccessPoint point = (AccessPoint) extras.getSerializable("point");
		latitude = extras.getDouble("latitude");
		longitude = extras.getDouble("longitude");
		// getCurrentLocation also registers for updates and stores any fix in GlobalData, so it
		// must run before cll is read below.
		currentlocation = getCurrentLocation();
		if (currentlocation == null) {
			// adapt to last known location
			cll = gdata.getLastKnownLatLng();
			if (!(cll == null)) {
				arrowImageView.setVisibility(View.VISIBLE);
				cLat = cll.latitude;
				cLng = cll.longitude;
			} else {
				// With neither a fix nor a stored position, the bearing is measured from 0,0, and
				// the arrow stays hidden until a fix comes.
				cLat = 0;
				cLng = 0;
			}

		} else {
			arrowImageView.setVisibility(View.VISIBLE);
		   cLat = currentlocation.getLatitude();
		   cLng = currentlocation.getLongitude();
		}
		// calculation the direction and angle
		// and for compass
		bearingresults = new float[3];
		Location.distanceBetween(cLat, cLng, latitude, longitude,
				bearingresults);
		// decide the bearing
		System.out.println(bearingresults[0]);
		System.out.println(bearingresults[1]);
		System.out.println(bearingresults[2]);
		// update the bearing
		bearing = 0;
		// Negative bearings get 360 added to fit 0 to 360, so -45 becomes 315 while 30 stays 30.
		if (bearingresults[1] < 0) {
			bearing = bearingresults[1] + 360;
		} else {
			bearing = bearingresults[1];
		}

		// get the heading for compass
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// TYPE_ORIENTATION reports the azimuth in degrees in values[0]; the listener is registered
		// in onResume, not here.
		mCompass = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

		// When no point was passed, the builder stays empty and the details view is set to blank
		// text.
		StringBuilder s = new StringBuilder();
		if (point != null) {
			titleTextView.setText(point.getElr());
			TextView deatailsTextView = (TextView) findViewById(R.id.mapDetails_title_textView);
			deatailsTextView.setText(point.getLocalName());
			s.append("ACCESS POINT DETAILS" + "\n\n");
			s.append("ELR: " + point.getElr());
			// A type code not listed here adds no Type line to the summary.
			if (point.getType().equals("MA")) {
				s.append("\nType: Authorised Access Point");
			} else if (point.getType().equals("MAP")) {
				s.append("\nType: Authorised Access Point - Pedestrian");
			} else if (point.getType().equals("MAR")) {
				s.append("\nType: Authorised Access Point - Road-Rail Machines");
			} else if (point.getType().equals("MAV")) {
				s.append("\nType: Authorised Access Point - Vehicle");
			} else if (point.getType().equals("HWR")) {
				s.append("\nType: Hazard");
			} else if (point.getType().equals("HA")) {
				s.append("\nType: Walking Route");
			}
			s.append("\nCode: " + point.getCode() + "\nStarting mileage: "
					+ point.getStartMiles() + "\nEnd mileage: "
					+ point.getEndMiles());

			// set range
			double range = 5;
			double rangeStart = point.getStartMiles() - range;
			double rangeEnd = point.getEndMiles() + range;
			String s2 = "";

			// Only entries that share the point's ELR and are typed HA or HWR are collected. Each
			// adds a label from the hazard lookup, its mileage range and its name.
			for (AccessPoint ac : gdata.hazardsContainer()) {

				if (ac.getElr().equals(point.getElr())) {
					if (ac.getType().equals("HA") || ac.getType().equals("HWR")) {
						// It starts or ends in the range, or spans all of it
						if ((ac.getStartMiles() >= rangeStart && ac
								.getStartMiles() <= rangeEnd)
								|| (ac.getEndMiles() >= rangeStart && ac
										.getEndMiles() <= rangeEnd)
								|| (ac.getStartMiles() < rangeStart && ac
										.getEndMiles() > rangeEnd)) {
							s2 = s2 + GlobalData.getHazardLookup().get(ac.getType())
							+ "\n" + ac.getStartMiles() + " to "
							+ ac.getEndMiles() + " : " + ac.getLocalName()
							+ "\n\n";
						}

					}
				}

			}

			// The nearby heading and text are filled only if at least one entry matched; otherwise
			// those views keep what the layout gives them.
			if (!(s2.equals(""))) {
				TextView deatailsTitleTextView2 = (TextView) findViewById(R.id.mapDetails_title_textView2);
				deatailsTitleTextView2.setText("\nADDITIONAL INFORMATION NEARBY");
				TextView deatailsTextView2 = (TextView) findViewById(R.id.mapDetails_textView2);
				deatailsTextView2.setText(s2);
			}
		}

		TextView deatailsTextView = (TextView) findViewById(R.id.mapDetails_textView);
		deatailsTextView.setText(s.toString());

		result = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(getApplicationContext());
		// get the layout and change the layout for map;
		if (result == ConnectionResult.SUCCESS) {
			String[] mapTypeOptions = { "Normal", "Hybrid", "Satelite",
					"Terrain" };
			Spinner spinner = (Spinner) findViewById(R.id.spinner_title_right);
			ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
					this, R.layout.spinner_layout, mapTypeOptions);
			spinnerArrayAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(spinnerArrayAdapter);
			spinner.setOnItemSelectedListener(new MapTypeListener());
			spinner.setVisibility(View.VISIBLE);
			// Selecting position 0 fires MapTypeListener with "Normal", which matches the default
			// mapType.
			spinner.setSelection(0);

			ImageView imageview = (ImageView) findViewById(R.id.button_title_right);
			imageview.setVisibility(View.VISIBLE);
			ImageView directions = (ImageView) findViewById(R.id.button_title_directions);
			directions.setVisibility(View.VISIBLE);
			directions.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// cLat and cLng are read when the button is clicked, so the request uses the
					// most recent fix delivered to onLocationChanged.
					Intent startDirectionsActivity = new Intent(
							getApplicationContext(), DirectionsActivity.class);
					// Directions run from the user's position (the current fix, else the
					// stored one the arrow uses) to the access point.
					startDirectionsActivity.putExtra("start", new LatLng(cLat, cLng));
					startDirectionsActivity.putExtra("end", new LatLng(
							latitude, longitude));
					startActivity(startDirectionsActivity);
				}

			});
			LatLng latLng = new LatLng(latitude, longitude);

			map = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();
			// Shows the device's own position dot alongside the point's marker.
			map.setMyLocationEnabled(true);
			map.setMapType(mapType);
			String accessType = "";
			// The snippet names only the four access types; any other type leaves it empty.
			if (point.getType().equals("MA")) {
				accessType = "\nAuthorised Access Point";
			} else if (point.getType().equals("MAP")) {
				accessType = "\nAuthorised Access Point - Pedestrian";
			} else if (point.getType().equals("MAR")) {
				accessType = "\nAuthorised Access Point - Road-Rail Machines";
			} else if (point.getType().equals("MAV")) {
				accessType = "\nAuthorised Access Point - Vehicle";
			}
			Marker ap = map.addMarker(new MarkerOptions()
					.title(point.getLocalName())
					.snippet(accessType)
					.position(latLng)
					.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE)));
			UiSettings settings = map.getUiSettings();
			settings.setAllGesturesEnabled(true);
			// Centres the camera on the access point at zoom 16.
			map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16f));
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_access_point_details, menu);
		return true;
	}

	public void onDestroy() {
		super.onDestroy();
		// getCurrentLocation registered this activity in onCreate
		locationManager.removeUpdates(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Orientation events arrive only while the activity is in the foreground; each one rotates
		// the arrow again using the latest bearing.
		mSensorManager.registerListener(this, mCompass,
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	public void onPause() {
		super.onPause();
		mSensorManager.unregisterListener(this);
	}

	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Picks the best provider for default Criteria, allowing one that is disabled (the false
	 * argument). It asks for updates at most every 400 ms or 1 m and returns that provider's last
	 * fix, storing it in GlobalData when present. It also sets locationManager, which onDestroy
	 * needs.
	 */
	private Location getCurrentLocation() {
		// obtain the best location provider
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		provider = locationManager.getBestProvider(criteria, false);
		// register with the location manager to receive location updates
		// from the selected provider
				locationManager.requestLocationUpdates(provider, 400, 1, this);
		currentlocation = locationManager.getLastKnownLocation(provider);
		// put coordinates in the shared global data
		if (!(currentlocation == null)) {
			LatLng currentLatLng = new LatLng(currentlocation.getLatitude(),
					currentlocation.getLongitude());
			GlobalData gdata = GlobalData.getInstance();
			gdata.setLastKnownLatLng(currentLatLng);
		}
		return currentlocation;
	}

	@Override
	public void onLocationChanged(Location location) {
		currentlocation = location;
		if (!(currentlocation == null)) {
			if (!arrowImageView.isShown()) {
				arrowImageView.setVisibility(View.VISIBLE);
			}
			LatLng currentLatLng = new LatLng(currentlocation.getLatitude(),
					currentlocation.getLongitude());
			gdata.setLastKnownLatLng(currentLatLng);
			cLat = currentlocation.getLatitude();
			cLng = currentlocation.getLongitude();
			// and for compass
			bearingresults = new float[3];
			Location.distanceBetween(cLat, cLng, latitude, longitude,
					bearingresults);
			// decide the bearing
			System.out.println(bearingresults[0]);
			System.out.println(bearingresults[1]);
			System.out.println(bearingresults[2]);
			// update the bearing
			bearing = 0;
			if (bearingresults[1] < 0) {
				bearing = bearingresults[1] + 360;
			} else {
				bearing = bearingresults[1];
			}
		} else {
			// With a null location, the arrow stays visible only if onCreate found a stored
			// position.
			if (cll == null) {
				if (arrowImageView.isShown()) {
					arrowImageView.setVisibility(View.INVISIBLE);
				}
			} else {
				if (!arrowImageView.isShown()) {
					arrowImageView.setVisibility(View.VISIBLE);
				}
			}

		}
		// magnetic field at the current location
		geoField = new GeomagneticField(
				Double.valueOf(location.getLatitude()).floatValue(),
				Double.valueOf(location.getLongitude()).floatValue(), Double
						.valueOf(location.getAltitude()).floatValue(),
				System.currentTimeMillis());

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Get the heading and round the angle
		float azimuth = Math.round(event.values[0]);
		tempangle = bearing - azimuth;
		System.out.println("tempangle: " + tempangle);
		if (tempangle < 0) {
			angle = tempangle + 360;
		} else {
			angle = tempangle;
		}
		updateArrowAngle(angle);

	}

	/**
	 * Rotates the arrow with an image matrix about half the drawable's width and height, so it
	 * turns in place. The scale type must be MATRIX for setImageMatrix to take effect.
	 */
	private void updateArrowAngle(double angle) {
		// Shown only once a position is known; before that the bearing is from 0,0
		if (!arrowImageView.isShown() && (currentlocation != null || cll != null)) {
			arrowImageView.setVisibility(View.VISIBLE);
		}
		// rotate the arrow around its centre
		Matrix mat = new Matrix();
		arrowImageView.setScaleType(ScaleType.MATRIX);
		mat.postRotate((float) angle,
				(arrowImageView.getDrawable().getBounds().width() / 2),
				(arrowImageView.getDrawable().getBounds().height() / 2));
		arrowImageView.setImageMatrix(mat);
	}

	/**
	 * Maps spinner labels to map types. The labels must equal the strings in mapTypeOptions
	 * exactly, or mapType stays unchanged.
	 */
	class MapTypeListener extends Activity implements OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			String name = parent.getItemAtPosition(pos).toString();
			if (name.equals("Normal")) {
				mapType = GoogleMap.MAP_TYPE_NORMAL;
			} else if (name.equals("Hybrid")) {
				mapType = GoogleMap.MAP_TYPE_HYBRID;
			} else if (name.equals("Satelite")) {
				mapType = GoogleMap.MAP_TYPE_SATELLITE;
			} else if (name.equals("Terrain")) {
				mapType = GoogleMap.MAP_TYPE_TERRAIN;
			}
			// Writes the outer activity's mapType and map; map is set only on SUCCESS, which this
			// check mirrors.
			if (result == ConnectionResult.SUCCESS) {
				map.setMapType(mapType);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

}
