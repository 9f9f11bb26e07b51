/*
 * Drives the access-point screens through Robolectric the way a user would. Each test seeds app
 * data with TestSupport, opens an activity with open, then reads rows, map lines and started
 * intents through the helpers above the tests. Screens are chained by taking the intent one screen
 * started and opening the next screen with it. This checks the extras passed between screens as
 * well as what each screen shows. Background replies are awaited with TestSupport.waitFor.
 */
package com.bridenor.accesspoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.bridenor.accesspoints.data.AccessPoint;
import com.bridenor.accesspoints.data.ELR;
import com.ecoss_android.directions.DirectionsActivity;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

/** Jobs 9, 10, 11 and 12: ELR results, access points list, map and refine, details, directions. */
@RunWith(RobolectricTestRunner.class)
public class AccessPointScreensTest {

	// 100 m east of access point 1004 (Heaton Norris footbridge steps)
	private static final double[] NEAR_1004 = {388895, 390845};

	/**
	 * CMP1's five access points in start-mileage order, joined with "|" as titles returns them.
	 * Split again, it is also the expected set of map marker titles.
	 */
	private static final String CMP1_BY_MILEAGE = "Heaton Chapel station car park gate|Heaton Norris Lane gate"
			+ "|Heaton Norris footbridge steps|Wellington Road North access|Cheadle Hulme station gate";

	/**
	 * setup takes the activity through create, start and resume and makes it visible, so its views
	 * are ready to read.
	 */
	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static AccessPointListActivity pointsOf(String elr) {
		return open(AccessPointListActivity.class, new Intent().putExtra("elr", elr));
	}

	/**
	 * Fails unless the intent TestSupport.startedIntent reports for the activity targets the given
	 * screen class. The intent is returned so its extras can be checked or used to open that
	 * screen.
	 */
	private static Intent started(Activity activity, Class<?> screen) throws Exception {
		Intent started = TestSupport.startedIntent(activity);
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return started;
	}

	private static List<View> children(View group) {
		List<View> children = new ArrayList<View>();
		for (int i = 0; i < ((ViewGroup) group).getChildCount(); i++) {
			children.add(((ViewGroup) group).getChildAt(i));
		}
		return children;
	}

	private static List<View> rows(Activity activity, int listId) {
		// populateItems makes the ListView build a child row for each adapter item; without it the
		// list has no children to read.
		shadowOf((ListView) activity.findViewById(listId)).populateItems();
		return children(activity.findViewById(listId));
	}

	/** The map stand-in's lines: "Map type: ...", then one per marker title or route. */
	private static List<View> mapLines(FragmentActivity activity, int fragmentId) {
		ViewGroup frame = (ViewGroup) activity.getSupportFragmentManager().findFragmentById(fragmentId).getView();
		return children(((ViewGroup) frame.getChildAt(0)).getChildAt(0));
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	private static String text(View parent, int id) {
		return text(parent.findViewById(id));
	}

	private static String text(Activity activity, int id) {
		return text(activity.findViewById(id));
	}

	private static String titles(Activity list) {
		List<String> titles = new ArrayList<String>();
		for (View row : rows(list, R.id.pointsList)) {
			titles.add(text(row, R.id.pointTitle));
		}
		// Titles are joined in row order, so comparing the string checks order as well as content.
		return String.join("|", titles);
	}

	/** Taps the first row of the ELR's list and opens the details screen from the intent it sends. */
	private static AccessPointDetailsActivity detailsOfFirstPoint(String elr, Intent[] sent) throws Exception {
		AccessPointListActivity list = pointsOf(elr);
		// Rows must exist before performItemClick can reach row 0.
		rows(list, R.id.pointsList);
		shadowOf((ListView) list.findViewById(R.id.pointsList)).performItemClick(0);
		// The intent is handed back through sent[0], so a caller can read the point's latitude and
		// longitude extras.
		sent[0] = started(list, AccessPointDetailsActivity.class);
		return open(AccessPointDetailsActivity.class, sent[0]);
	}

	@Test
	public void findNearMeListsElrsNearestFirstAndATappedRowOpensThatElrsAccessPoints() throws Exception {
		MainActivity main = TestSupport.mainWithRegions("LNW");
		TestSupport.locateDeviceAt(NEAR_1004[0], NEAR_1004[1]);
		((EditText) main.findViewById(R.id.rangeInput)).setText("30");
		// Range 30 with the search button starts ELRSearchActivity; that intent is then opened as
		// the results screen.
		main.findViewById(R.id.searchButton).performClick();
		ELRSearchActivity results = open(ELRSearchActivity.class, started(main, ELRSearchActivity.class));

		List<View> rows = rows(results, R.id.elrListView);
		assertEquals(2, rows.size());
		assertEquals("CMP1", text(rows.get(0), R.id.elrTitle));
		assertEquals("CREWE TO MANCHESTER (VIA STOCKPORT)", text(rows.get(0), R.id.elrName));
		// 100 m is 100 / 1609.344 = 0.0621 miles to four places, the device's distance from CMP1.
		assertEquals("Dist. 0.0621 miles", text(rows.get(0), R.id.elrDist));
		assertEquals("30.7500 miles", text(rows.get(0), R.id.elrLength));
		assertEquals("CSW1", text(rows.get(1), R.id.elrTitle));

		// Tapping the second row must pass that row's ELR, not the first's, to the access-point
		// list.
		shadowOf((ListView) results.findViewById(R.id.elrListView)).performItemClick(1);
		assertEquals("CSW1", started(results, AccessPointListActivity.class).getStringExtra("elr"));
	}

	@Test
	public void anEmptyElrResultShowsItsDialogAndOkClosesTheScreen() throws Exception {
		TestSupport.freshApp();
		ELRSearchActivity results = open(ELRSearchActivity.class, new Intent().putExtra("source", "textfind"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No ELR data could be found for these parameters.", shadowOf(dialog).getMessage().toString());

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the button click posted, so the finish is visible
		// to isFinishing.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(results.isFinishing());
	}

	@Test
	public void accessPointsAreListedNearestFirstAndAMarkerOnTheMapOpensThatPoint() throws Exception {
		TestSupport.mainWithRegions("LNW");
		TestSupport.locateDeviceAt(NEAR_1004[0], NEAR_1004[1]);
		AccessPointListActivity list = pointsOf("CMP1");
		// With the device near 1004, the list is ordered by distance and begins with 1004's title.
		assertEquals("Heaton Norris footbridge steps|Wellington Road North access|Heaton Norris Lane gate"
				+ "|Heaton Chapel station car park gate|Cheadle Hulme station gate", titles(list));
		assertEquals("Dist. 0.0621 miles", text(rows(list, R.id.pointsList).get(0), R.id.location));

		((TabHost) list.findViewById(R.id.tabhost_listmap)).setCurrentTab(AccessPointListActivity.TAB_MAP);
		List<View> lines = mapLines(list, R.id.mapLarge);
		TreeSet<String> markers = new TreeSet<String>();
		View wellington = null;
		// subList(1, ...) skips the map-type line. Marker titles go into a TreeSet because their
		// order on the map is not checked, and the Wellington line is kept so it can be clicked.
		for (View line : lines.subList(1, lines.size())) {
			markers.add(text(line));
			wellington = text(line).equals("Wellington Road North access") ? line : wellington;
		}
		// Six lines: one map-type line plus the five CMP1 markers.
		assertEquals(6, lines.size());
		assertEquals(new TreeSet<String>(List.of(CMP1_BY_MILEAGE.split("\\|"))), markers);

		wellington.performClick();
		AccessPoint point = (AccessPoint) started(list, AccessPointDetailsActivity.class).getSerializableExtra("point");
		// Clicking a marker opens the details of that marker's point, 1005 for Wellington Road
		// North access.
		assertEquals(1005, point.getCode());
	}

	@Test
	public void withoutALocationTheListFollowsStartMileageAndHidesDistances() throws Exception {
		TestSupport.mainWithRegions("LNW");
		AccessPointListActivity list = pointsOf("CMP1");
		// No device location is set here, so the order falls back to start mileage.
		assertEquals(CMP1_BY_MILEAGE, titles(list));
		View first = rows(list, R.id.pointsList).get(0);
		assertEquals("At 4.44 miles", text(first, R.id.distanceText));
		assertEquals(View.INVISIBLE, first.findViewById(R.id.location).getVisibility());
	}

	/** Chooses a type and miles on CMP1's refine tab, presses Refine and returns the reopened list's titles. */
	private static String refine(int type, String startMiles, String endMiles) throws Exception {
		AccessPointListActivity list = pointsOf("CMP1");
		((TabHost) list.findViewById(R.id.tabhost_listmap)).setCurrentTab(AccessPointListActivity.TAB_REFINE);
		((Spinner) list.findViewById(R.id.spinner_refine_type)).setSelection(type);
		// Idling lets the spinner's selection reach the activity before the miles are typed and
		// Refine is pressed.
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) list.findViewById(R.id.editText_refine_startmiles)).setText(startMiles);
		((EditText) list.findViewById(R.id.editText_refine_endmiles)).setText(endMiles);
		list.findViewById(R.id.button_refine_searchButton).performClick();

		// Refine finishes this list and starts a new one for the same ELR; the filtered titles are
		// read from that new screen.
		assertTrue(list.isFinishing());
		Intent again = started(list, AccessPointListActivity.class);
		assertEquals("CMP1", again.getStringExtra("elr"));
		return titles(open(AccessPointListActivity.class, again));
	}

	@Test
	public void refineReopensTheListWithOnlyTheChosenTypeWithinTheMilesThenResets() throws Exception {
		TestSupport.mainWithRegions("LNW");
		// Between 5 and 6 miles, type index 1 leaves only point 1004, which is at 5.3 miles.
		assertEquals("Heaton Norris footbridge steps", refine(1, "5", "6"));
		// A list opened with only the ELR extra shows all five again, so the refine choice does
		// not carry over.
		assertEquals(CMP1_BY_MILEAGE, titles(pointsOf("CMP1")));
		assertEquals("Wellington Road North access", refine(3, "", ""));
		// a lone "." is no number and leaves the start at 0
		assertEquals("Wellington Road North access", refine(3, ".", "6"));
		assertEquals("Heaton Norris Lane gate|Heaton Norris footbridge steps", refine(0, "5", "5.35"));
		// the only vehicle point, 1001, is at 4.44 miles
		assertEquals("", refine(2, "5", "9"));
	}

	@Test
	public void detailsShowThePointItsElrsHazardsNearbyItsMapCompassAndDirections() throws Exception {
		TestSupport.mainWithRegions("LNW", "SCO");
		Location fix = TestSupport.locateDeviceAt(NEAR_1004[0], NEAR_1004[1]);
		Intent[] sent = new Intent[1];
		AccessPointDetailsActivity details = detailsOfFirstPoint("CMP1", sent);
		// The point's position comes from the extras the list sent, and is compared later with the
		// directions intent's end.
		LatLng point = new LatLng(sent[0].getDoubleExtra("latitude", 0), sent[0].getDoubleExtra("longitude", 0));

		assertEquals("ACCESS POINT DETAILS\n\nELR: CMP1\nType: Authorised Access Point - Pedestrian\nCode: 1004"
				+ "\nStarting mileage: 5.3\nEnd mileage: 5.3", text(details, R.id.mapDetails_textView));
		assertEquals("\nADDITIONAL INFORMATION NEARBY", text(details, R.id.mapDetails_title_textView2));
		// and not GCP1's walking route at 5.90 miles
		assertEquals("Red Zone Working Prohibited\n5.7 to 5.95 : Stockport viaduct red zone\n\n"
				+ "Authorised Walking Route\n5.24 to 5.34 : Heaton Norris cess walkway\n\n", text(details, R.id.mapDetails_textView2));
		assertEquals("Heaton Norris footbridge steps", text(mapLines(details, R.id.map).get(1)));

		((Spinner) details.findViewById(R.id.spinner_title_right)).setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(text(mapLines(details, R.id.map).get(0)).startsWith("Map type: Satellite,"));

		float[] results = new float[3];
		// distanceBetween puts the initial bearing from the fix to the point in results[1], in
		// degrees from -180 to 180.
		Location.distanceBetween(fix.getLatitude(), fix.getLongitude(), point.latitude, point.longitude, results);
		details.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION))
				.setValues(new float[] {300, 0, 0}).build());
		float[] m = new float[9];
		((ImageView) details.findViewById(R.id.mapDetails_imageView_arrow)).getImageMatrix().getValues(m);
		// The arrow must point along the bearing relative to the 300° heading: (bearing − 300 +
		// 360) % 360, e.g. a bearing of 90 gives 150. For a rotation, MSKEW_Y and MSCALE_X hold
		// the sine and cosine of the angle. atan2 recovers the angle, which is brought into 0–360
		// and compared within 0.01°.
		double bearing = (results[1] + 360) % 360;
		assertEquals((bearing - 300 + 360) % 360, (Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X])) + 360) % 360, 0.01);

		details.findViewById(R.id.button_title_directions).performClick();
		Intent directions = started(details, DirectionsActivity.class);
		// Directions start at the device fix and end at the point passed to the details screen.
		assertEquals(new LatLng(fix.getLatitude(), fix.getLongitude()), directions.getParcelableExtra("start"));
		assertEquals(point, directions.getParcelableExtra("end"));
	}

	@Test
	public void hazardsMoreThanFiveMilesAwayAreNotListedButOneSpanningThePointIsAndNoArrowShowsWithoutAPosition() throws Exception {
		TestSupport.mainWithRegions("SCO");
		// without a location EGM1's list starts with Croy (36.00 miles); EGM1's hazards are at 42.60,
		// 46.10 and from 30.00 to 47.00
		AccessPointDetailsActivity details = detailsOfFirstPoint("EGM1", new Intent[1]);
		assertTrue(text(details, R.id.mapDetails_textView).contains("Code: 2001"));
		assertEquals("Red Zone Working Prohibited\n30.0 to 47.0 : Glasgow approaches red zone\n\n",
				text(details, R.id.mapDetails_textView2));

		details.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION))
				.setValues(new float[] {300, 0, 0}).build());
		// With no location the arrow stays invisible even after a heading arrives.
		assertEquals(View.INVISIBLE, details.findViewById(R.id.mapDetails_imageView_arrow).getVisibility());
	}

	/** The screen listens for location updates until it is closed. */
	private static void listensUntilClosed(ActivityController<? extends Activity> screen) {
		// The activity itself is the registered listener, so membership in the shadow's listener
		// list is checked before and after pause, stop and destroy.
		LocationManager locations = (LocationManager) screen.get().getSystemService(Context.LOCATION_SERVICE);
		assertTrue(shadowOf(locations).getLocationUpdateListeners().contains(screen.get()));
		screen.pause().stop().destroy();
		assertFalse(shadowOf(locations).getLocationUpdateListeners().contains(screen.get()));
	}

	@Test
	public void screensStopListeningForLocationWhenClosed() throws Exception {
		TestSupport.mainWithRegions("LNW");
		listensUntilClosed(Robolectric.buildActivity(MainActivity.class).setup());

		// Fills the search results with every loaded ELR, so the text-search screen shows rows
		// rather than the empty-result dialog.
		GlobalData.getInstance().setElrSearchData(new ArrayList<ELR>(GlobalData.getInstance().elrContainer()));
		ActivityController<ELRSearchActivity> results = Robolectric.buildActivity(ELRSearchActivity.class,
				new Intent().putExtra("source", "textfind")).setup();
		rows(results.get(), R.id.elrListView);
		listensUntilClosed(results);

		ActivityController<AccessPointListActivity> list = Robolectric.buildActivity(AccessPointListActivity.class,
				new Intent().putExtra("elr", "CMP1")).setup();
		// Rows are built and one is clicked to get a real details intent before this list is
		// closed.
		rows(list.get(), R.id.pointsList);
		shadowOf((ListView) list.get().findViewById(R.id.pointsList)).performItemClick(0);
		Intent details = started(list.get(), AccessPointDetailsActivity.class);
		listensUntilClosed(list);
		listensUntilClosed(Robolectric.buildActivity(AccessPointDetailsActivity.class, details).setup());
	}

	@Test
	public void withoutAFixDirectionsStartFromThePositionTheAppLastStored() throws Exception {
		TestSupport.mainWithRegions("LNW");
		// No device location is set in this test, so the only position is the one stored on
		// GlobalData.
		LatLng stored = new LatLng(53.4195, -2.1690);
		// recorded by an earlier screen; the details screen aims its arrow from it too
		GlobalData.getInstance().setLastKnownLatLng(stored);
		AccessPointDetailsActivity details = detailsOfFirstPoint("CMP1", new Intent[1]);
		details.findViewById(R.id.button_title_directions).performClick();
		assertEquals(stored, started(details, DirectionsActivity.class).getParcelableExtra("start"));
	}

	private static DirectionsActivity directions(LatLng start, LatLng end) throws Exception {
		TestSupport.freshApp();
		DirectionsActivity screen = open(DirectionsActivity.class, new Intent().putExtra("start", start).putExtra("end", end));
		// The reply arrives asynchronously; waitFor returns once the header no longer shows the
		// Finding text.
		TestSupport.waitFor(() -> !text(screen, R.id.directions_header).startsWith("Finding"));
		return screen;
	}

	@Test
	public void directionsShowTheRoutesDistanceDurationStepsAndLine() throws Exception {
		DirectionsActivity screen = directions(new LatLng(53.42, -2.18), new LatLng(53.422, -2.18));
		// One step: the list has one row, and the line has two points, the step's start and the
		// leg's end.
		assertEquals("Distance: 222 m\nDuration: 3 mins", text(screen, R.id.directions_header));
		List<View> steps = rows(screen, R.id.directions_list);
		assertEquals(1, steps.size());
		assertEquals("Head north (222 m)", text(steps.get(0)));
		assertEquals("Route: 2 points", text(mapLines(screen, R.id.directions_map).get(1)));
	}

	@Test
	public void directionsWithNoRouteShowAMessage() throws Exception {
		DirectionsActivity screen = directions(new LatLng(53.42, -2.18), new LatLng(53.42, -2.18));
		assertEquals("No directions available for this access point.", text(screen, R.id.directions_header));
		// callback returned before setting an adapter or adding a polyline, so the map shows only
		// its map-type line.
		assertNull(((ListView) screen.findViewById(R.id.directions_list)).getAdapter());
		assertEquals(1, mapLines(screen, R.id.directions_map).size());
	}
}
