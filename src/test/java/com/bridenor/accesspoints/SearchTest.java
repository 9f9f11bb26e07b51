/*
 * Checks ELR search from MainActivity: text typed into the search box, and find near me by device
 * position and range. Every search is expected to start ELRSearchActivity and to leave its result
 * list in GlobalData, which the helpers read. Device positions are given as easting and northing
 * through TestSupport.locateDeviceAt, and distances come back from each ELR's getMinDistance in
 * metres. One test finds the background location tracker thread and interrupts its sleeps, so that
 * pause and resume can be observed without waiting out the tracker's 20 second pauses.
 */
package com.bridenor.accesspoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.bridenor.accesspoints.data.ELR;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 7 and 8: ELR search by text and find near me. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	private static String found(MainActivity main) throws Exception {
		// Every search must start ELRSearchActivity; the ELR codes are then read from GlobalData,
		// not from the started activity.
		assertEquals(ELRSearchActivity.class.getName(), TestSupport.nextStarted(main));
		return TestSupport.codes(GlobalData.getInstance().getElrSearchData()).toString();
	}

	/** The last search's ELRs as ELRSearchActivity orders them, each with its distance in km. */
	private static String nearestFirst(MainActivity main) throws Exception {
		found(main);
		ArrayList<ELR> elrs = new ArrayList<ELR>(GlobalData.getInstance().getElrSearchData());
		// ELRComparableDistance is an inner class, so an ELRSearchActivity instance is made only
		// to create the comparator.
		Collections.sort(elrs, new ELRSearchActivity().new ELRComparableDistance());
		ArrayList<String> shown = new ArrayList<String>();
		for (ELR elr : elrs) {
			// getMinDistance is in metres, so dividing by 1000 gives km; Locale.UK fixes the dot,
			// turning 41,150 m into 41.2.
			shown.add(elr.getCode() + String.format(Locale.UK, " %.1f", elr.getMinDistance() / 1000));
		}
		return shown.toString();
	}

	private static void enter(MainActivity main, String term) {
		EditText searchBox = (EditText) main.findViewById(R.id.searchBox);
		searchBox.setText(term);
		// Firing the search action directly reaches the same handler that the keyboard's search
		// key would.
		searchBox.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	private static String search(MainActivity main, String term) throws Exception {
		enter(main, term);
		return found(main);
	}

	@Test
	public void searchBoxFindsElrsByCodePrefixThenByNameWordPrefixOnce() throws Exception {
		MainActivity main = TestSupport.mainWithRegions("LNW", "SCO");
		// Lower-case stock still finds CMP1, so matching ignores case.
		assertEquals("[CMP1]", search(main, "stock"));
		assertEquals("[CMP1]", search(main, "CM"));
		// code matches first, then name-word matches (CREWE, COAST, CENTRAL) not already found
		assertEquals("[CMP1, CSW1, ECM8, GCP1]", search(main, "C"));
		assertEquals("[CMP1, CSW1]", search(main, "CREWE"));
		// A word that appears in no ELR name gives an empty list, but the results screen still
		// opens.
		assertEquals("[]", search(main, "KIDSGROVE"));
	}

	@Test
	public void findNearMeListsElrsWithAccessPointsInRangeNearestFirst() throws Exception {
		MainActivity main = TestSupport.mainWithRegions("LNW");
		TestSupport.locateDeviceAt(388795, 390845);
		main.findViewById(R.id.searchButton).performClick();

		assertEquals("[CMP1]", found(main));
		// From here CMP1's nearest access point is under a metre away.
		assertTrue(GlobalData.getInstance().getElrSearchData().get(0).getMinDistance() < 1);

		// beside CSW1's access point 1011, then beside CMP1's 1007, then back: each search, by
		// range or by text, measures from where the user is now
		((EditText) main.findViewById(R.id.rangeInput)).setText("30");
		TestSupport.locateDeviceAt(365337, 351921);
		main.findViewById(R.id.searchButton).performClick();
		assertEquals("[CSW1 0.0, CMP1 41.2]", nearestFirst(main));
		TestSupport.locateDeviceAt(387590, 386599);
		main.findViewById(R.id.searchButton).performClick();
		assertEquals("[CMP1 0.0, CSW1 37.2]", nearestFirst(main));
		TestSupport.locateDeviceAt(365337, 351921);
		// A text search also measures from the current position, so CMP1 is again 41.2 km away, as
		// after the first move.
		enter(main, "CMP1");
		assertEquals("[CMP1 41.2]", nearestFirst(main));
	}

	/** Cuts the location tracker's 20 s pauses short until the condition holds. */
	private static void skipPauses(final Thread tracker, final Callable<Boolean> condition) throws Exception {
		TestSupport.waitFor(() -> {
			StackTraceElement[] stack = tracker.getStackTrace();
			// The tracker is interrupted only when its top frame is sleep, so its waits for a fix
			// (WAITING) are left alone.
			if (stack.length > 0 && stack[0].getMethodName().equals("sleep")) {
				tracker.interrupt();
			}
			return condition.call();
		});
	}

	@Test
	public void locationTrackingStopsWhileMainIsAwayAndStartsAgainWhenItReturns() throws Exception {
		TestSupport.freshApp();
		// Threads that already exist are skipped, so a tracker left running by an earlier test is
		// not picked up.
		final Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		final Thread[] tracker = new Thread[1];
		TestSupport.waitFor(() -> {
			for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
				if (!before.contains(thread.getKey()) && Arrays.toString(thread.getValue()).contains("LocationTracker")) {
					tracker[0] = thread.getKey();
				}
			}
			return tracker[0] != null;
		});
		final LocationManager locations = (LocationManager) main.get().getSystemService(Context.LOCATION_SERVICE);
		// the main screen and the tracker, which then waits for a fix
		TestSupport.waitFor(() -> shadowOf(locations).getLocationUpdateListeners().size() == 2
				&& tracker[0].getState() == Thread.State.WAITING);

		// Pausing leaves one listener; once its pause is cut short the tracker is back in WAITING,
		// and resuming brings the count back to two.
		main.pause();
		assertEquals(1, shadowOf(locations).getLocationUpdateListeners().size());
		skipPauses(tracker[0], () -> tracker[0].getState() == Thread.State.WAITING);
		main.resume();
		skipPauses(tracker[0], () -> shadowOf(locations).getLocationUpdateListeners().size() == 2);
	}

	@Test
	public void findNearMeKeepsToTheRangeCircleAndNeedsALocation() throws Exception {
		MainActivity main = TestSupport.mainWithRegions("LNW");
		EditText range = (EditText) main.findViewById(R.id.rangeInput);

		// With no fix the search shows a toast and starts no activity.
		main.localFind(null);
		assertEquals("Cannot obtain current location", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		// 199 m from access points 1002 and 1005, which a range of 0.1 miles (161 m) leaves out
		TestSupport.locateDeviceAt(388795, 390845);
		// 0.1 miles is about 161 m, shorter than the 199 m to the nearby points, so CMP1 is found
		// only through a closer point.
		range.setText("0.1");
		main.localFind(null);
		assertEquals("[CMP1]", found(main));
		// A tolerance of 1 m around 0 means the device stands on one of CMP1's points.
		assertEquals(0.0, GlobalData.getInstance().getElrSearchData().get(0).getMinDistance(), 1);

		// same northing, 1 km east: inside the northing band but outside the circle
		TestSupport.locateDeviceAt(389795, 390845);
		// An empty field also falls back to the default range, as the lone dot does below, and
		// neither reaches a point from 1 km east.
		range.setText("");
		main.localFind(null);
		assertEquals("[]", found(main));
		// a lone "." is no number, so the default range is used
		range.setText(".");
		main.localFind(null);
		assertEquals("[]", found(main));
	}
}
