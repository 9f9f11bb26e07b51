/*
 * Drives MainActivity and SettingsActivity under Robolectric against the stub server to check
 * region syncing, the updates-available banner, loading stored data at start and the settings
 * list. Most tests start from TestSupport.freshApp, often with a signed-in session. Downloads,
 * update checks and storage run off the main thread, so each step waits on a condition or drains
 * pending storage work before it asserts. Two helpers reach into MainActivity by reflection,
 * calling its static checkForUpdates and reading its static updateRequiredList, so the date
 * comparison can be tested with chosen maps and no network.
 */
package com.bridenor.accesspoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.text.format.Time;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4, 5, 6 and 15: syncing regions, the updates banner, stored data and the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class RegionsTest {

	/**
	 * Waits until the adapter holds the stub server's two regions, then has the shadow lay out the
	 * rows so that getChildAt returns views.
	 */
	private static ListView regionList(final MainActivity main) throws Exception {
		final ListView list = (ListView) main.findViewById(R.id.listView1);
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
		shadowOf(list).populateItems();
		return list;
	}

	@Test
	public void syncDownloadsTheSelectedRegionAndMakesItSearchable() throws Exception {
		final GlobalData gdata = TestSupport.freshApp();
		TestSupport.signIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.drainStorage(gdata);
		ListView list = regionList(main);
		// The row view is kept across the sync so the test can check afterwards that its selection
		// marker was cleared.
		View row = list.getChildAt(0);
		assertEquals("London North Western", ((TextView) row.findViewById(R.id.titleView)).getText().toString());

		// Selecting the row shows its greenpolo marker, and this is the selection the download
		// button acts on.
		shadowOf(list).performItemClick(0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.greenpoloView).getVisibility());
		main.findViewById(R.id.downloadButton).performClick();
		TestSupport.waitFor(() -> gdata.updateContainer().containsKey("LNW"));
		// The pause and the drain let the writes started by the download finish before the
		// containers and the elrdata file are checked.
		Thread.sleep(100);
		TestSupport.drainStorage(gdata);

		// CKG1 has no access point, so it is dropped
		assertEquals("[CMP1, CSW1]", TestSupport.codes(gdata.elrContainer()).toString());
		assertEquals(View.INVISIBLE, row.findViewById(R.id.greenpoloView).getVisibility());
		// The stored date uses Time's fields as they are, so the month is zero-based: a download
		// in the twelfth month is stored with month 11.
		Time today = new Time(Time.getCurrentTimezone());
		today.setToNow();
		assertEquals(today.year + "-" + today.month + "-" + today.monthDay, gdata.updateContainer().get("LNW"));
		assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "elrdata").length() > 0);

		main.textFind("STOCKPORT");
		assertEquals(ELRSearchActivity.class.getName(), TestSupport.nextStarted(main));
		assertEquals("[CMP1]", TestSupport.codes(gdata.getElrSearchData()).toString());
	}

	@Test
	public void downloadDoesNothingWithoutASelectedRowOrOffline() throws Exception {
		GlobalData gdata = TestSupport.freshApp();
		TestSupport.signIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = regionList(main);
		// With no row selected this click must start nothing; the empty containers at the end
		// cover this click as well as the offline one.
		main.findViewById(R.id.downloadButton).performClick();

		gdata.setOfflineMode(true);
		shadowOf(list).performItemClick(1);
		main.findViewById(R.id.downloadButton).performClick();
		assertEquals("Offline mode active - download unavailable", ShadowToast.getTextOfLatestToast());
		// Gives any download started by mistake time to store data before the test checks that
		// nothing was stored.
		Thread.sleep(500);
		assertTrue(gdata.elrContainer().isEmpty());
		assertTrue(gdata.updateContainer().isEmpty());
	}

	@Test
	public void updatesBannerShowsWhenTheServerChangedARegionAfterItsDownloadAndGoesToSync() throws Exception {
		GlobalData gdata = GlobalData.getInstance();
		TestSupport.mainWithRegions("LNW").finish();
		// a download older than the server's last change of the region
		gdata.addToUpdateContainer("LNW", "2020-0-1");
		gdata.getStorageMonitor().storeUpdateDownloadsData();
		TestSupport.drainStorage(gdata);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The update check runs in the background, so the test waits for the banner on the second
		// tab; the first tab's banner is visible by then too.
		TestSupport.waitFor(() -> main.findViewById(R.id.tabTwoUpdatesAvailable).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, main.findViewById(R.id.tabOneUpdatesAvailable).getVisibility());

		main.findViewById(R.id.tabTwoUpdatesAvailableButton).performClick();
		// The banner's button switches the tab host to the settings tab.
		assertEquals(MainActivity.TAB_SETTINGS, ((TabHost) main.findViewById(R.id.tabhost)).getCurrentTab());
	}

	private static TreeMap<String, String> dates(String region, String date) {
		TreeMap<String, String> dates = new TreeMap<String, String>();
		dates.put(region, date);
		return dates;
	}

	/** Runs MainActivity's update check on stored download dates and the server's change dates. */
	@SuppressWarnings("unchecked")
	private static String regionsToUpdate(TreeMap<String, String> stored, TreeMap<String, String> server) throws Exception {
		GlobalData gdata = GlobalData.getInstance();
		// Both maps go into the shared GlobalData instance, which checkForUpdates reads.
		gdata.setLoadedUpdateData(stored);
		gdata.setBrideNorUpdateData(server);
		Method check = MainActivity.class.getDeclaredMethod("checkForUpdates");
		check.setAccessible(true);
		// checkForUpdates is static, hence the null receiver; its result is left in the static
		// updateRequiredList.
		check.invoke(null);
		Field result = MainActivity.class.getDeclaredField("updateRequiredList");
		result.setAccessible(true);
		return ((List<String>) result.get(null)).toString();
	}

	@Test
	public void withoutTheServersDatesTheUpdateCheckWaitsWithoutSpinning() throws Exception {
		TestSupport.freshApp();
		// no session, so the server refuses the dates and they never come
		Robolectric.buildActivity(MainActivity.class).setup();
		// Gives the activity time to start its update thread before the thread states are sampled.
		Thread.sleep(200);
		int checks = 0;
		for (Map.Entry<Thread, StackTraceElement[]> check : Thread.getAllStackTraces().entrySet()) {
			if (Arrays.toString(check.getValue()).contains("UpdateThread.run")) {
				boolean sleeps = false;
				// Samples the state up to 100 times, a millisecond apart; a thread that pauses
				// between checks is seen TIMED_WAITING at least once, while a busy loop would stay
				// RUNNABLE.
				for (int i = 0; i < 100 && !sleeps; i++) {
					sleeps = check.getKey().getState() == Thread.State.TIMED_WAITING;
					Thread.sleep(1);
				}
				assertTrue("an update check spins", sleeps);
				checks++;
			}
		}
		// Requires that at least one update thread was found, otherwise the loop above would pass
		// without checking anything.
		assertTrue(checks > 0);
	}

	@Test
	public void updateCheckComparesTheStoredZeroBasedMonthWithTheServersDate() throws Exception {
		TestSupport.freshApp();
		// Stored months are zero-based and the server's are one-based, so a stored month 11 with
		// the same day matches the server's month 12, while an earlier stored day or month needs
		// an update.
		TreeMap<String, String> server = dates("LNW", "2026-12-16");
		assertEquals("[]", regionsToUpdate(dates("LNW", "2026-11-16"), server));
		assertEquals("[LNW]", regionsToUpdate(dates("LNW", "2026-11-15"), server));
		assertEquals("[LNW]", regionsToUpdate(dates("LNW", "2026-10-16"), server));
		assertEquals("[]", regionsToUpdate(dates("LNW", "2026-12-16"), server));
		// The comparison crosses a year: a stored month 11 of one year is older than the server's
		// month 1 of the next.
		assertEquals("[LNW]", regionsToUpdate(dates("LNW", "2025-11-31"), dates("LNW", "2026-01-01")));
		// a region the server does not list is skipped
		assertEquals("[]", regionsToUpdate(dates("SCO", "2020-0-1"), server));
	}

	@Test
	public void storedRegionsAreLoadedAndSearchableAtTheNextStart() throws Exception {
		TestSupport.mainWithRegions("LNW").finish();
		// The alert seen so far is remembered so that the end of the test can show no new no-data
		// alert appeared once stored data was found.
		AlertDialog noDataAlert = ShadowAlertDialog.getLatestAlertDialog();
		// Memory starts empty while the files written by the previous step remain, so whatever is
		// found must have been loaded from storage.
		final GlobalData gdata = TestSupport.freshApp();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waiting on a name word in the word map means the loaded data has also been indexed for
		// text search.
		TestSupport.waitFor(() -> gdata.getWordMap().containsKey("STOCKPORT"));

		assertEquals("[CMP1, CSW1]", TestSupport.codes(gdata.elrContainer()).toString());
		assertEquals(5, gdata.elrContainer().first().getPoints().size());
		main.textFind("STOCKPORT");
		assertEquals(ELRSearchActivity.class.getName(), TestSupport.nextStarted(main));
		assertSame(noDataAlert, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void withNoStoredDataTheNoDataAlertShowsAndTheSyncTabOpens() throws Exception {
		TestSupport.freshApp();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

		assertEquals("No data present", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals(MainActivity.TAB_SETTINGS, ((TabHost) main.findViewById(R.id.tabhost)).getCurrentTab());
	}

	@Test
	public void settingsScreenListsTheStoredRegionsAndDownloadsTheTappedOne() throws Exception {
		final GlobalData gdata = TestSupport.freshApp();
		TestSupport.signIn();
		// the main screen lists the server's regions and stores them
		regionList(Robolectric.buildActivity(MainActivity.class).setup().get());
		TestSupport.drainStorage(gdata);
		// The regions in memory are cleared and reloaded so that the settings list is built from
		// what was stored.
		gdata.setRegions(new TreeMap<String, String>());
		gdata.getStorageMonitor().loadRegions();
		TestSupport.drainStorage(gdata);

		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		ListView list = (ListView) settings.findViewById(R.id.listView1);
		shadowOf(list).populateItems();
		assertEquals("Scotland", ((TextView) list.getChildAt(1).findViewById(R.id.titleView)).getText().toString());
		// A tap in the settings list starts that region's download at once; EDINBURGH in the word
		// map and EGM1 among the ELRs show that Scotland's data arrived.
		shadowOf(list).performItemClick(1);
		TestSupport.waitFor(() -> gdata.getWordMap().containsKey("EDINBURGH"));
		assertTrue(TestSupport.codes(gdata.elrContainer()).contains("EGM1"));
	}
}
