/*
 * Exercises the library layer and the data rules other features rely on, under Robolectric, with a
 * new GlobalData from TestSupport.freshApp before each test. The network tests call HTTPRequest
 * and BrideNorApiRequest against endpoints whose URLs come from the system properties
 * directions.url, contact.url and api.url, so the build must set them. The other tests drive the
 * grid projection, the CSV reader and row parsers, AccessPoint ordering and type flags, and the
 * way GlobalData.updateStorage links points to ELRs. The last test checks the StorageMonitor store
 * and load round trip, both in the in-memory containers and in the files under the app's files
 * directory.
 */
package com.bridenor.accesspoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.bridenor.accesspoints.ProjectionConverter.Coordinate;
import com.bridenor.accesspoints.ProjectionConverter.EllipsoidType;
import com.bridenor.accesspoints.ProjectionConverter.GridReference;
import com.bridenor.accesspoints.ProjectionConverter.ProjectionType;
import com.bridenor.accesspoints.data.AccessPoint;
import com.bridenor.accesspoints.data.ELR;
import com.bridenor.accesspoints.network.BrideNorApiException;
import com.bridenor.accesspoints.network.BrideNorApiRequest;
import com.bridenor.accesspoints.network.BrideNorApiRequestFactory;
import com.bridenor.accesspoints.network.BrideNorHttpRequest.RequestType;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server_requests.HTTPRequest;

/** Job 17 (library calls) and the data rules the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class LibraryAndRulesTest {

	/**
	 * Replaced in setUp before every test, so containers filled by one test are not seen by the
	 * next; the static HTTPRequest.cookieValue is not covered by this and is restored by the test
	 * that sets it.
	 */
	private GlobalData gdata;

	@Before
	public void setUp() throws Exception {
		gdata = TestSupport.freshApp();
	}

	/** Runs one HTTPRequest call and returns what its listener was handed. */
	private static JSONObject answer(String url, String body) throws Exception {
		// A one-slot array lets the listener lambda store a result that this method can read; a
		// null answer is stored as the string "null" so that the wait below can tell "answered
		// with null" from "not answered yet".
		final Object[] got = new Object[1];
		if (body == null) {
			HTTPRequest.getHTTPRequest(url, json -> got[0] = json == null ? "null" : json);
		} else {
			HTTPRequest.postHTTPRequest(url, body, json -> got[0] = json == null ? "null" : json);
		}
		// The listener is called asynchronously, so reading the slot before this wait would find
		// nothing.
		TestSupport.waitFor(() -> got[0] != null);
		// Turns the "null" marker, or any answer that is not a JSONObject, back into null so that
		// callers can assertNull a failed request.
		return got[0] instanceof JSONObject ? (JSONObject) got[0] : null;
	}

	@Test
	public void httpRequestHandsTheJsonAnswerOrNullToTheListener() throws Exception {
		// The directions URL is a format template that takes the origin and destination latitude
		// and longitude; Locale.US forces a dot as the decimal separator, so 53.4 is never written
		// as 53,4 under another default locale.
		String directions = String.format(Locale.US, System.getProperty("directions.url"), 53.4, -2.2, 53.41, -2.2);
		JSONObject route = answer(directions, null);
		// 1112 m is about the length of 0.01 degrees of latitude, the gap between the two points
		// (53.4 and 53.41 at the same longitude).
		assertEquals(1112, route.getJSONArray("routes").getJSONObject(0).getJSONArray("legs").getJSONObject(0)
				.getJSONObject("distance").getInt("value"));

		String name = "Http Post " + System.nanoTime();
		// A POST whose answer is not JSON reaches the listener as null; the last line of the
		// registrations file must hold the same fields joined by | instead of &, and the nanoTime
		// suffix tells this run's line apart from lines left by earlier runs.
		assertNull(answer(System.getProperty("contact.url"), "name=" + name + "&job_title=COSS&company=Acme&email=a@b.c&telephone=1"));
		List<String> lines = Files.readAllLines(Paths.get("target/stub-registrations.txt"));
		assertEquals("name=" + name + "|job_title=COSS|company=Acme|email=a@b.c|telephone=1", lines.get(lines.size() - 1));

		// An unknown path also yields null, and the next request still gets an answer, which shows
		// a single failure does not stop later calls.
		assertNull(answer(System.getProperty("api.url") + "/no-such-service", null));
		assertNotNull("no answer after a failed request", answer(directions, null));

		// the session cookie goes with each request, so the server accepts it
		HTTPRequest.cookieValue = TestSupport.signIn();
		// The try/finally restores cookieValue even when the assertion fails, because the field is
		// static and every later request in the same JVM reads it.
		try {
			assertEquals("Scotland", answer(System.getProperty("api.url") + "/regions", null).getString("SCO"));
		} finally {
			HTTPRequest.cookieValue = "";
		}
	}

	@Test
	public void projectionConverterMatchesTheOrdnanceSurveyWorkedExample() {
		// Degrees, minutes and seconds become decimal degrees: 52 + 39/60 + 27.2531/3600 is about
		// 52.6575703 N, and 1 + 43/60 + 4.5177/3600 is about 1.7179216 E.
		double lat = 52 + 39 / 60.0 + 27.2531 / 3600, lng = 1 + 43 / 60.0 + 4.5177 / 3600;
		GridReference grid = ProjectionConverter.calculateGridReference(new Coordinate(lat, lng), ProjectionType.PROJECTION_NATIONAL_GRID);
		// A tolerance of 0.005 on eastings and northings in metres is half a centimetre.
		assertEquals(651409.903, grid.easting, 0.005);
		assertEquals(313177.270, grid.northing, 0.005);

		// The inverse is fed the expected grid values rather than the computed ones, and 1e-7
		// degrees is about a centimetre, so the inverse must undo the forward projection to that
		// precision.
		Coordinate back = ProjectionConverter.calculateLocation(ProjectionType.PROJECTION_NATIONAL_GRID, 651409.903, 313177.270);
		assertEquals(lat, back.latitude, 1e-7);
		assertEquals(lng, back.longitude, 1e-7);
		// south of the Irish grid's true origin (53.5 N): Cork
		GridReference cork = ProjectionConverter.calculateGridReference(new Coordinate(51.9, -8.47), ProjectionType.PROJECTION_IRISH_GRID);
		// For Cork only a round trip is checked, at latitude 51.9, which lies south of the grid's
		// origin latitude and so covers points on that side of it.
		assertEquals(51.9, ProjectionConverter.calculateLocation(ProjectionType.PROJECTION_IRISH_GRID, cork.easting, cork.northing).latitude, 1e-7);

		// its Helmert parameters take OSGB36 (Airy 1830) to WGS84 (GRS80): the same point's ETRS89 position, within 5 m
		Coordinate osgb = new Coordinate(lat, lng);
		Coordinate etrs = ProjectionConverter.convertEllipsoidDatum(osgb, EllipsoidType.ELLIPSOID_AIRY1830, EllipsoidType.ELLIPSOID_GRS80);
		// assertSame shows that convertEllipsoidDatum changes the Coordinate it is given and
		// returns that same object, so osgb itself now holds the converted values, and a caller
		// that needs the original must copy it first.
		assertSame(osgb, etrs);
		// The tolerance turns 5 m into degrees: about 111320 m per degree of latitude, and roughly
		// 67600 m per degree of longitude at this latitude (111320 times the cosine of 52.66
		// degrees).
		assertEquals(52 + 39 / 60.0 + 28.8282 / 3600, etrs.latitude, 5 / 111320.0);
		assertEquals(1 + 42 / 60.0 + 57.8663 / 3600, etrs.longitude, 5 / 67600.0);
	}

	@Test
	public void csvReaderHandsEachLinesFieldsThenNullAtTheEnd() throws Exception {
		Path file = Files.createTempFile("csvreader", ".csv");
		// In the first line, the empty field between b and c must come back as an empty string,
		// and the trailing newline must not produce a third row.
		Files.write(file, "a,b,,c\nnext\n".getBytes(StandardCharsets.UTF_8));
		final List<List<String>> calls = new ArrayList<>();
		CsvReader reader = new CsvReader(file.toString());
		// Each parse call reads one line, hands its fields to the callback and returns true; the
		// third call reaches the end of the file and hands null, which is how the caller learns
		// that the input is done.
		for (int i = 0; i < 3; i++) {
			assertTrue(reader.parse(data -> calls.add(data)));
		}
		assertEquals(Arrays.asList(Arrays.asList("a", "b", "", "c"), Arrays.asList("next"), null), calls);
		Files.delete(file);
		// With the file deleted, a new reader's parse returns false and never calls the callback,
		// which the unchanged count of three confirms.
		assertFalse(new CsvReader(file.toString()).parse(data -> calls.add(data)));
		assertEquals(3, calls.size());
	}

	/**
	 * Sets only the fields that the ordering, type and linking rules read; every other field keeps
	 * its AccessPoint default.
	 */
	private static AccessPoint point(int code, String elr, String type, int northing, double startMiles) {
		AccessPoint p = new AccessPoint();
		p.setCode(code);
		p.setElr(elr);
		p.setType(type);
		p.setNorthing(northing);
		p.setStartMiles(startMiles);
		return p;
	}

	private static ELR elr(String code) {
		ELR e = new ELR();
		e.setCode(code);
		return e;
	}

	@Test
	public void accessPointsOrderByNorthingAndClassifyTheirTypes() {
		// compareTo orders by northing first, so low (northing 100) comes before high (northing
		// 200) even though low has the larger startMiles.
		AccessPoint low = point(1, "CMP1", "MA", 100, 3), high = point(2, "CMP1", "MA", 200, 1);
		assertEquals(-1, low.compareTo(high));
		assertEquals(1, high.compareTo(low));
		// The same code gives 0 even at another northing, so code equality is checked before
		// northing, and a TreeSet treats two such points as one.
		assertEquals(0, low.compareTo(point(1, "CMP1", "MA", 500, 0)));
		// at the same northing: HA and HWR after the others, then by code, either way round
		assertEquals(-1, low.compareTo(point(3, "CMP1", "MA", 100, 0)));
		assertEquals(1, point(3, "CMP1", "MA", 100, 0).compareTo(low));
		assertEquals(1, point(4, "CMP1", "HA", 100, 0).compareTo(low));
		assertEquals(1, point(5, "CMP1", "HWR", 100, 0).compareTo(low));
		assertEquals(1, point(6, "CMP1", "HB", 100, 0).compareTo(low));
		// Type outranks code here: an MA point with code 8 still comes before an HA point with
		// code 7 at the same northing.
		assertEquals(-1, point(8, "CMP1", "MA", 100, 0).compareTo(point(7, "CMP1", "HA", 100, 0)));
		// Different codes at one northing never compare as 0, so the TreeSet keeps both points.
		assertEquals(2, new TreeSet<>(Arrays.asList(low, point(3, "CMP1", "MA", 100, 0))).size());

		StringBuilder kinds = new StringBuilder();
		// Each type becomes four flags: A for access point, H for hazard, W for walking route and
		// V for valid. MA and MAP are valid access points, HA and HWR are valid hazards of which
		// only HA is a walking route, and EKB, M and the empty type set no flag at all.
		for (String type : new String[] {"MA", "MAP", "HA", "HWR", "EKB", "M", ""}) {
			AccessPoint p = point(9, "CMP1", type, 0, 0);
			kinds.append(' ').append(type).append(':').append(p.isAccessPoint() ? 'A' : '-').append(p.isHazard() ? 'H' : '-')
					.append(p.isWalkingRoute() ? 'W' : '-').append(p.validate() ? 'V' : '-');
		}
		assertEquals(" MA:A--V MAP:A--V HA:-HWV HWR:-H-V EKB:---- M:---- :----", kinds.toString());

		List<AccessPoint> list = new ArrayList<>(Arrays.asList(low, high));
		// startDistanceComparator orders by startMiles, so high (1 mile) now comes before low (3
		// miles), the reverse of the northing order.
		list.sort(AccessPoint.startDistanceComparator);
		assertEquals(Arrays.asList(high, low), list);
		low.setDistance(0.1);
		high.setDistance(2.5);
		// distanceFromUserComparator uses the distances set just above, so 0.1 sorts before 2.5.
		list.sort(AccessPoint.distanceFromUserComparator);
		assertEquals(Arrays.asList(low, high), list);
	}

	@Test
	public void updateStorageLinksPointsToTheirElrsAndDropsElrsWithoutPoints() {
		ELR cmp = elr("CMP1"), csw = elr("CSW1"), ckg = elr("CKG1");
		AccessPoint gate = point(1, "CMP1", "MA", 100, 0), walk = point(2, "CMP1", "HA", 150, 0);
		AccessPoint steps = point(3, "CSW1", "MAP", 200, 0), onlyHazard = point(4, "CKG1", "HB", 300, 0);
		// A fifth point sits on XXX1, an ELR that is not passed in, and it must end up in no
		// container.
		gdata.updateStorage(new TreeSet<>(Arrays.asList(cmp, csw, ckg)),
				new TreeSet<>(Arrays.asList(gate, walk, steps, onlyHazard, point(5, "XXX1", "MA", 400, 0))));

		// CKG1's only point is of type HB, which lands in neither the points nor the hazards
		// container, so CKG1, left with nothing, is dropped; the HA point goes to the hazard
		// container and to CMP1's hazards rather than its points.
		assertEquals(Arrays.asList(cmp, csw), new ArrayList<>(gdata.elrContainer()));
		assertEquals(Arrays.asList(gate, steps), new ArrayList<>(gdata.pointsContainer()));
		assertEquals(Arrays.asList(walk), new ArrayList<>(gdata.hazardsContainer()));
		assertEquals(Arrays.asList(gate), new ArrayList<>(cmp.getPoints()));
		assertEquals(Arrays.asList(walk), new ArrayList<>(cmp.getHazards()));

		ELR cmpAgain = elr("CMP1");
		AccessPoint gateAgain = point(1, "CMP1", "MA", 100, 0);
		gateAgain.setLocalName("renamed gate");
		// A second call with codes already stored replaces the stored objects instead of keeping
		// the old ones or adding duplicates; steps, which is absent from this call, stays, so the
		// point count is still 2.
		gdata.updateStorage(new TreeSet<>(Arrays.asList(cmpAgain)), new TreeSet<>(Arrays.asList(gateAgain)));
		assertSame(cmpAgain, gdata.elrContainer().first());
		assertEquals(2, gdata.pointsContainer().size());
		assertSame(gateAgain, gdata.pointsContainer().first());
	}

	@Test
	public void csvParsersReadEveryStoredColumnAndRefuseShortRows() {
		AccessPointParser points = new AccessPointParser();
		// Columns read by index: 0 code, 1 ELR, 2 start miles, 5 end miles, 8 type, 10 and 11
		// easting and northing cut to whole metres (388795.9 becomes 388795), and 12 local name;
		// the rest are skipped.
		AccessPoint p = points.parseEntry("1004,CMP1,5.42,LNW,NW102,5.43,1100,CMP1/1004,MAP,SJ8890,388795.9,390845.6,Heaton Norris steps,Manchester".split(","));
		assertEquals("1004 CMP1 5.42 5.43 MAP 388795 390845 Heaton Norris steps", p.getCode() + " " + p.getElr() + " " + p.getStartMiles()
				+ " " + p.getEndMiles() + " " + p.getType() + " " + p.getEasting() + " " + p.getNorthing() + " " + p.getLocalName());
		// A split limit of -1 keeps the trailing empty fields, so the row still has 13 columns;
		// blank columns give 0.0, 0 and null instead of an exception.
		AccessPoint sparse = points.parseEntry("7,CMP1,,,,,,,MA,,,,".split(",", -1));
		assertEquals("0.0 0 null", sparse.getStartMiles() + " " + sparse.getEasting() + " " + sparse.getLocalName());
		// Parsing still succeeds without a type; it is validate that rejects the row.
		assertFalse("a row without a type", points.parseEntry("8,CMP1,,,,,,,,,,,".split(",", -1)).validate());
		// A row too short to hold the columns gives null rather than a half-filled point.
		assertNull(points.parseEntry("1004"));

		ELRParser elrs = new ELRParser();
		// ELR columns: 1 code, 2 sys id, 3 and 4 start and end miles, 5 name, 6 sub zone, and
		// booleans at 9, 10 and 11 for included, SMA and electrification; columns 0, 7 and 8 are
		// skipped.
		ELR e = elrs.parseEntry("LNW,CMP1,5101,0.50,30.75,CREWE TO MANCHESTER,Manchester,D1,OPEN,true,false,true".split(","));
		assertEquals("CMP1 5101 0.5 30.75 CREWE TO MANCHESTER Manchester true false true", e.getCode() + " " + e.getSysId() + " "
				+ e.getStartMiles() + " " + e.getEndMiles() + " " + e.getName() + " " + e.getSubZone() + " " + e.isIncluded() + " "
				+ e.isSma() + " " + e.hasElectrification());
		// The last field is not empty, so a plain split still gives all 12 columns; the blank ones
		// give a null name and false flags.
		ELR sparseElr = elrs.parseEntry("LNW,CSW1,,,,,,,,,,true".split(","));
		assertEquals("null false false true", sparseElr.getName() + " " + sparseElr.isIncluded() + " " + sparseElr.isSma() + " "
				+ sparseElr.hasElectrification());
		assertNull(elrs.parseEntry("LNW"));
	}

	@Test
	public void apiRequestsAreSentOnceAndHttpsAddressesAreTried() throws Exception {
		// A request can be used only once: after makeRequest, sending it again or changing its
		// data or callback throws BrideNorApiException.
		BrideNorApiRequest sent = BrideNorApiRequestFactory.regionsRequest();
		sent.makeRequest();
		assertThrows(BrideNorApiException.class, sent::makeRequest);
		assertThrows(BrideNorApiException.class, () -> sent.addPostData("a", "b"));
		assertThrows(BrideNorApiException.class, () -> sent.addGetData("a", "b"));
		assertThrows(BrideNorApiException.class, () -> sent.setCallback((sender, payload) -> { }));

		// This constructor is opened with setAccessible so that the test can aim a request at any
		// URL instead of going through the factory.
		Constructor<BrideNorApiRequest> make = BrideNorApiRequest.class.getDeclaredConstructor(String.class, RequestType.class);
		make.setAccessible(true);
		// a peer that drops each connection, so the TLS handshake fails at once (the plain-HTTP stub
		// server would wait for a request line while the client waits for its handshake answer)
		final AtomicInteger connections = new AtomicInteger();
		// Port 0 lets the system choose a free port, and binding to loopback keeps the peer local
		// to the test machine.
		try (ServerSocket peer = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			// This accept loop ends when the try block closes the socket and accept throws an
			// IOException.
			new Thread(() -> {
				try {
					while (true) {
						Socket connection = peer.accept();
						connections.incrementAndGet();
						connection.close();
					}
				} catch (IOException closed) {
					// the test is over
				}
			}).start();
			BrideNorApiRequest https = make.newInstance("https://127.0.0.1:" + peer.getLocalPort() + "/regions", RequestType.API_GET);
			final Object[] answered = new Object[1];
			https.setCallback((sender, payload) -> answered[0] = payload);
			// A connection count above zero shows the https address was actually tried, and the
			// failed handshake leaves answered null.
			https.makeRequest();
			assertTrue(connections.get() > 0);
			assertNull(answered[0]);
		}
		// an address the request cannot be made to is reported to the caller
		BrideNorApiRequest ftp = make.newInstance("ftp://127.0.0.1/regions", RequestType.API_GET);
		assertThrows(BrideNorApiException.class, ftp::makeRequest);
	}

	@Test
	public void storedDataComesBackLinkedAndIsEncrypted() throws Exception {
		StorageMonitor monitor = gdata.getStorageMonitor();
		// The secret is set before storeData so that the files are written encrypted; the file
		// check at the end looks for the plain ELR code and region name.
		monitor.setDesSecret("PLACEHOLDER_DES_SECRET");
		gdata.updateStorage(new TreeSet<>(Arrays.asList(elr("CMP1"), elr("CSW1"))), new TreeSet<>(Arrays.asList(
				point(1, "CMP1", "MA", 100, 0), point(2, "CMP1", "HWR", 150, 0), point(3, "CSW1", "MAV", 200, 0))));
		monitor.storeData();
		gdata.addToUpdateContainer("LNW", "2024-5-1");
		monitor.storeUpdateDownloadsData();
		gdata.setRegions(new TreeMap<>(java.util.Map.of("LNW", "London North Western")));
		monitor.storeRegions();
		// The writes must finish before memory is cleared, so that the loads below read complete
		// files.
		TestSupport.drainStorage(gdata);

		// Every in-memory container is emptied, so anything present afterwards can only have come
		// from the files.
		gdata.setLoadedData(new TreeSet<ELR>(), new TreeSet<AccessPoint>(), new TreeSet<AccessPoint>());
		gdata.setRegions(new TreeMap<String, String>());
		gdata.setLoadedUpdateData(new TreeMap<String, String>());
		monitor.loadRegions();
		monitor.loadData();
		// The loads finish asynchronously; the update map and region map each reaching one entry
		// marks the end of the wait.
		TestSupport.waitFor(() -> gdata.updateContainer().size() == 1 && gdata.regions().size() == 1);

		ELR cmp = gdata.elrContainer().first();
		// Two points come back, the MA on CMP1 and the MAV on CSW1, while the HWR point is
		// restored as a hazard.
		assertEquals("CMP1 2 2", cmp.getCode() + " " + gdata.elrContainer().size() + " " + gdata.pointsContainer().size());
		AccessPoint gate = gdata.pointsContainer().first();
		// The loaded point links to the same ELR object that sits in the loaded container, not to
		// a separate copy.
		assertSame(cmp, gate.getElrObject());
		assertEquals(Arrays.asList(gate), new ArrayList<>(cmp.getPoints()));
		assertEquals(2, cmp.getHazards().iterator().next().getCode());
		assertEquals("{LNW=2024-5-1} {LNW=London North Western}", gdata.updateContainer() + " " + gdata.regions());

		File[] files = RuntimeEnvironment.getApplication().getFilesDir().listFiles();
		assertTrue(files.length >= 6);
		for (File f : files) {
			// ISO-8859-1 maps every byte to exactly one char, so encrypted bytes can be searched
			// for the plain strings without decoding errors.
			String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
			assertFalse(f.getName(), text.contains("CMP1") || text.contains("London North Western"));
		}
	}
}
