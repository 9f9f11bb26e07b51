/*
 * Drives the launch, login, register and logout screens under Robolectric against the stub server,
 * with each test starting from the reset state that TestSupport.freshApp gives. Tests seed and
 * read the saved session directly in the app's session SharedPreferences under the keys sessionID
 * and lastlogin. They follow screen changes through TestSupport.nextStarted, which idles the main
 * looper until the next activity is started. The register tests check what reached the server by
 * reading the last lines of the registrations file.
 */
package com.bridenor.accesspoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.Menu;
import android.widget.EditText;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1, 2, 3 and 16: launch routing, log in, register and log out. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

	/**
	 * One hour in milliseconds, used to age saved logins to either side of the offline limit that
	 * the launch test pins between 11 and 13 hours.
	 */
	private static final long HOUR = 3600 * 1000L;
	/**
	 * Relative to the working directory; the register tests expect one line per accepted
	 * registration, with the newest last.
	 */
	private static final Path REGISTRATIONS = Paths.get("target/stub-registrations.txt");

	@Before
	public void setUp() throws Exception {
		// A reset before every test, so no session, loaded data or offline flag carries over from
		// the previous one.
		TestSupport.freshApp();
	}

	private static String launch() throws Exception {
		// setup() takes the splash screen through create, start and resume. nextStarted then waits
		// up to ten seconds for the screen it routes to, which covers the background session
		// check.
		return TestSupport.nextStarted(Robolectric.buildActivity(SplashScreenActivity.class).setup().get());
	}

	private static SharedPreferences session() {
		// The same file that login and logout write; mode 0 is MODE_PRIVATE.
		return RuntimeEnvironment.getApplication().getSharedPreferences(GlobalData.getSessionPreferencesFilename(), 0);
	}

	@Test
	public void launchChecksTheSavedSessionWithTheServerAndOpensMain() throws Exception {
		// A session that the server really issued, so the launch-time check against the server
		// accepts it.
		TestSupport.saveSession(TestSupport.signIn(), new Date());
		assertEquals(MainActivity.class.getName(), launch());
	}

	@Test
	public void launchWithoutAValidSessionGoesToLoginAndWithoutNetworkToMainOffline() throws Exception {
		assertEquals(LoginActivity.class.getName(), launch());

		// A well-formed ID that the server never issued is rejected while a network is available.
		TestSupport.saveSession("0123456789abcdef0123456789abcdef", new Date());
		assertEquals(LoginActivity.class.getName(), launch());

		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info, the app sees itself as offline.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// Eleven hours old and offline: accepted without asking the server, and main opens in
		// offline mode.
		TestSupport.saveSession("0123456789abcdef0123456789abcdef", new Date(System.currentTimeMillis() - 11 * HOUR));
		assertEquals(MainActivity.class.getName(), launch());
		assertTrue(GlobalData.getInstance().isOfflineMode());

		// Thirteen hours old is refused even offline, so the limit lies between 11 and 13 hours.
		TestSupport.saveSession("0123456789abcdef0123456789abcdef", new Date(System.currentTimeMillis() - 13 * HOUR));
		assertEquals(LoginActivity.class.getName(), launch());
	}

	@Test
	public void signInSavesTheSessionOpensMainAndIsRememberedAtNextLaunch() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.email)).setText(TestSupport.ACCOUNT);
		((EditText) login.findViewById(R.id.password)).setText(TestSupport.PASSWORD);
		login.findViewById(R.id.sign_in_button).performClick();

		// The sign-in request runs in the background; nextStarted keeps idling the looper until
		// main is started.
		assertEquals(MainActivity.class.getName(), TestSupport.nextStarted(login));
		assertTrue(login.isFinishing());
		String sessionID = session().getString("sessionID", null);
		// The server's session IDs are 32 lowercase hex characters.
		assertTrue(sessionID.matches("[0-9a-f]{32}"));
		assertEquals(sessionID, GlobalData.getCookieID());
		// lastlogin is written as yyyy-MM-dd HH:mm:ss. Allowing a minute either way absorbs the
		// time the sign-in took.
		Date lastLogin = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(session().getString("lastlogin", ""));
		assertTrue(Math.abs(new Date().getTime() - lastLogin.getTime()) < 60000);
		// A second launch finds the remembered session and skips login.
		assertEquals(MainActivity.class.getName(), launch());
	}

	@Test
	public void signInRefusesEmptyFieldsAndWrongPasswords() throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText email = (EditText) login.findViewById(R.id.email);
		final EditText password = (EditText) login.findViewById(R.id.password);

		password.setText(TestSupport.PASSWORD);
		login.findViewById(R.id.sign_in_button).performClick();
		assertEquals(login.getString(R.string.error_field_required), email.getError().toString());
		// login_status staying GONE shows that no sign-in was started for the empty email.
		assertEquals(android.view.View.GONE, login.findViewById(R.id.login_status).getVisibility());

		email.setText(TestSupport.ACCOUNT);
		password.setText("not-the-password");
		login.findViewById(R.id.sign_in_button).performClick();
		// The refusal comes back from the server asynchronously, so the error appears only after
		// some looper turns.
		TestSupport.waitFor(() -> password.getError() != null);
		assertEquals(login.getString(R.string.error_incorrect_password), password.getError().toString());
		assertNull(shadowOf(login).getNextStartedActivity());
		// A refused sign-in saves nothing.
		assertNull(session().getString("sessionID", null));

		login.findViewById(R.id.login_register_link).performClick();
		assertEquals(RegisterActivity.class.getName(), TestSupport.nextStarted(login));
	}

	private static RegisterActivity fillRegisterForm(String name, String jobTitle, String phone) {
		// fields[i] is filled with values[i], so both arrays must keep the same order and length.
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		int[] fields = {R.id.editTextFName, R.id.editTextJob, R.id.editTextCompanyName, R.id.editTextCompanyAddress,
				R.id.editTextComapnyPostCode, R.id.editTextEmailAddress, R.id.editTextPhoneNumber};
		String[] values = {name, jobTitle, "Trackside Ltd", "1 Station Road", "SK4 1AA", "ann@example.com", phone};
		for (int i = 0; i < fields.length; i++) {
			((EditText) register.findViewById(fields[i])).setText(values[i]);
		}
		return register;
	}

	@Test
	public void registerPostsTheFormToTheContactScriptAndReturnsToLogin() throws Exception {
		// The nanoTime suffix makes this run's line unique, so the last line of the file cannot be
		// left over from an earlier run.
		String name = "Ann Example " + System.nanoTime();
		RegisterActivity register = fillRegisterForm(name, "COSS", "0161 000 0000");
		// with the contact script out of reach, the user is told and the form stays
		String contact = System.getProperty("contact.url");
		// Points the app at a script the server lacks; the property is restored in finally, so
		// later tests post to the real script even if the wait fails.
		System.setProperty("contact.url", System.getProperty("api.url") + "/no-such-script.php");
		try {
			register.findViewById(R.id.button1).performClick();
			// The failure is reported by a toast from the background post, so the test waits for
			// any toast.
			TestSupport.waitFor(() -> ShadowToast.shownToastCount() > 0);
		} finally {
			System.setProperty("contact.url", contact);
		}
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Your details could not be sent"));
		assertNull(shadowOf(register).getNextStartedActivity());

		// With contact.url restored, the same filled form posts successfully and returns to login.
		register.findViewById(R.id.button1).performClick();
		assertEquals(LoginActivity.class.getName(), TestSupport.nextStarted(register));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Thank you for registering"));
		List<String> lines = Files.readAllLines(REGISTRATIONS);
		// Fields are joined with | in form order, and company name, address and postcode are
		// merged into one comma-separated company value.
		assertEquals("name=" + name + "|job_title=COSS|company=Trackside Ltd,1 Station Road,SK4 1AA"
				+ "|email=ann@example.com|telephone=0161 000 0000", lines.get(lines.size() - 1));
	}

	@Test
	public void registerListsEveryEmptyFieldAndSendsNothing() throws Exception {
		// Line count before the attempt; a missing file counts as zero.
		long sent = Files.exists(REGISTRATIONS) ? Files.readAllLines(REGISTRATIONS).size() : 0;
		RegisterActivity register = fillRegisterForm("Ann", "", "");
		register.findViewById(R.id.button1).performClick();

		// Each empty field gets its own line ending in a space and a newline, in form order: job
		// title before phone.
		assertEquals("No job title present. \nNo phone number present. \n", ShadowToast.getTextOfLatestToast());
		// Gives any stray background post time to reach the server before the line count is
		// compared.
		Thread.sleep(300);
		assertEquals(sent, Files.exists(REGISTRATIONS) ? Files.readAllLines(REGISTRATIONS).size() : 0);
		assertNull(shadowOf(register).getNextStartedActivity());

		// button2 leaves the form without sending anything.
		register.findViewById(R.id.button2).performClick();
		assertEquals(LoginActivity.class.getName(), TestSupport.nextStarted(register));
	}

	@Test
	public void logOutClearsTheSavedSessionAndClosesMain() throws Exception {
		TestSupport.saveSession(TestSupport.signIn(), new Date());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// RoboMenu is a fake menu; onCreateOptionsMenu fills it so that findItem can find the
		// logout item, and selecting it acts as a user's tap.
		Menu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		main.onOptionsItemSelected(menu.findItem(R.id.logout_menu_option));

		// Logout overwrites sessionID with the fixed value bridenor rather than removing it. The
		// next launch still treats that value as invalid and goes to login.
		assertEquals("bridenor", session().getString("sessionID", null));
		assertTrue(main.isFinishing());
		assertEquals(LoginActivity.class.getName(), launch());
	}
}
