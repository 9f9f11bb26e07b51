/*
 * Shared helpers for the Robolectric tests: each test calls freshApp first, which starts the stub
 * server if needed and then empties the GlobalData singleton. It drains the storage monitor before
 * clearing, so work queued by the previous test cannot refill the new state. waitFor underlies
 * startedIntent, nextStarted and mainWithRegions: it turns the main looper, checks the condition
 * and sleeps, giving up after ten seconds. The server is reached through the system properties
 * api.url and stub.port.
 */
package com.bridenor.accesspoints;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.bridenor.accesspoints.data.AccessPoint;
import com.bridenor.accesspoints.data.ELR;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.CookieHandler;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Starts the stub server once per JVM and resets the app's process-wide state between tests. */
final class TestSupport {

	/**
	 * Credentials that the stub server's data accepts, as the sign-in tests expect.
	 */
	static final String ACCOUNT = "worker@example.com";
	static final String PASSWORD = "trackside";

	private TestSupport() {
	}

	/** Starts the stub server on the port the build's settings point the app at. */
	static synchronized void startStubServer() throws IOException {
		// The stub.running system property is the once-per-JVM flag, and it outlives individual
		// test classes. The method is synchronized so that two callers cannot both start the
		// server.
		if (System.getProperty("stub.running") == null) {
			try {
				// The port comes from the stub.port system property, 18480 when it is unset; the
				// data folder is relative to the working directory.
				StubServer.start(Integer.getInteger("stub.port", 18480), Paths.get("stubs/data"));
			} catch (BindException e) {
				// a stub server is already listening there
			}
			// Set even after a BindException, so later calls do not try to bind again.
			System.setProperty("stub.running", "true");
		}
	}

	/**
	 * Sets the host's clock to the real date (Robolectric's starts in 1970), waits for pending
	 * storage work, then empties GlobalData as a new process would have it.
	 */
	static GlobalData freshApp() throws Exception {
		startStubServer();
		SystemClock.setCurrentTimeMillis(new Date().getTime());
		GlobalData gdata = GlobalData.getInstance();
		// Queued requests from the previous test finish here, before the containers they would
		// write to are emptied below.
		drainStorage(gdata);
		// Robolectric builds a new Application for each test, while GlobalData lives for the whole
		// JVM, so its context must be replaced every time.
		gdata.setContext(RuntimeEnvironment.getApplication());
		gdata.setLoadedData(new TreeSet<ELR>(), new TreeSet<AccessPoint>(), new TreeSet<AccessPoint>());
		gdata.setLoadedUpdateData(new TreeMap<String, String>());
		gdata.setBrideNorUpdateData(new TreeMap<String, String>());
		gdata.setRegions(new TreeMap<String, String>());
		gdata.setWordMap(new TreeMap<String, TreeSet<ELR>>());
		gdata.setElrSearchData(new ArrayList<ELR>());
		gdata.setLastKnownLatLng(null);
		gdata.setOfflineMode(false);
		// Clearing both the app's cookie ID and the JVM-wide CookieHandler stops an earlier test's
		// session from being sent.
		GlobalData.setCookieID("");
		CookieHandler.setDefault(null);
		return gdata;
	}

	/**
	 * Returns once the storage monitor has run every request queued so far. It waits for two of
	 * the monitor's empty-queue wake-ups, as the first may come from a check made just before.
	 */
	static void drainStorage(GlobalData gdata) throws InterruptedException {
		StorageMonitor monitor = gdata.getStorageMonitor();
		// Each wait holds the monitor's lock, as Object.wait requires, and ends after ten seconds
		// even without a wake-up, so a stalled monitor costs up to twenty seconds rather than
		// failing.
		for (int i = 0; i < 2; i++) {
			synchronized (monitor) {
				monitor.wait(10000);
			}
		}
	}

	/** Signs in on the stub server as LoginActivity does and hands the session to GlobalData. */
	static String signIn() throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("api.url") + "/init").openConnection();
		// setDoOutput makes HttpURLConnection send a POST with the body written below.
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(("username=" + ACCOUNT + "&password=" + PASSWORD).getBytes());
		}
		// A header such as sid=abc; Path=/ splits on = and ; into sid, abc, and so on, so index 1
		// is the value abc.
		String sessionID = connection.getHeaderField("Set-Cookie").split("[=;]")[1];
		// Requests the app makes afterwards carry this session, as they would after LoginActivity.
		GlobalData.setCookieID(sessionID);
		return sessionID;
	}

	/**
	 * Opens the main screen signed in, downloads the regions through it and waits until their
	 * data is stored and searchable.
	 */
	static MainActivity mainWithRegions(String... codes) throws Exception {
		final GlobalData gdata = freshApp();
		signIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// as a user would, let the screen's stored-data load run before downloading
		drainStorage(gdata);
		for (final String code : codes) {
			main.downloadRegion(code, null);
			// A key in updateContainer marks that region's download as recorded.
			waitFor(() -> gdata.updateContainer().containsKey(code));
		}
		// the download callback queues its last storage request just after recording the date
		Thread.sleep(100);
		drainStorage(gdata);
		return main;
	}

	/** Saves a session as a successful login does. */
	static void saveSession(String sessionID, Date lastLogin) {
		// commit writes synchronously, so the session is on disk before the next launch reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences(GlobalData.getSessionPreferencesFilename(), 0).edit()
				.putString("sessionID", sessionID)
				.putString("lastlogin", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(lastLogin))
				.commit();
	}

	/** The ELRs' codes, in the order given. */
	static ArrayList<String> codes(Iterable<ELR> elrs) {
		ArrayList<String> codes = new ArrayList<String>();
		for (ELR elr : elrs) {
			codes.add(elr.getCode());
		}
		return codes;
	}

	/** Waits for the activity to start another one and returns the intent it started it with. */
	static Intent startedIntent(final Activity activity) throws Exception {
		// A one-element array lets the lambda store the intent, since a lambda cannot assign a
		// captured local.
		final Intent[] started = new Intent[1];
		// getNextStartedActivity removes the intent from Robolectric's queue, so each start can be
		// fetched only once.
		waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}

	/** Waits for the activity to start another one and returns that one's class name. */
	static String nextStarted(Activity activity) throws Exception {
		// Assumes the started intent is explicit; an intent without a component has no class name.
		return startedIntent(activity).getComponent().getClassName();
	}

	/** Gives the device a GPS fix at the given National Grid point and returns it. */
	static Location locateDeviceAt(double easting, double northing) {
		// Converts the National Grid easting and northing into latitude and longitude for the fix.
		ProjectionConverter.Coordinate place = ProjectionConverter.calculateLocation(
				ProjectionConverter.ProjectionType.PROJECTION_NATIONAL_GRID, easting, northing);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(place.latitude);
		fix.setLongitude(place.longitude);
		fix.setAccuracy(10);
		LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Robolectric records this as the last known location and passes it to registered
		// listeners.
		shadowOf(locationManager).simulateLocation(fix);
		return fix;
	}

	/** Runs the main looper until the condition holds, failing after ten seconds. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// idle runs every task posted to the main thread so far, including callbacks from
			// background work; that work itself runs in real time, hence the sleep below.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// The condition is checked before the deadline, so one met on the final pass still
			// counts.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			Thread.sleep(20);
		}
	}
}
