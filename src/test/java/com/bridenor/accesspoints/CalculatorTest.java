/*
 * Exercises both sighting-distance calculators through their views, and the SightingDistance
 * tables directly. Wheel tests choose items by their visible labels with pick, which looks the
 * text up in the wheel's rows and clicks that row. They then read the result text views. The
 * classic calculator is driven by typing into its fields and firing the Done action. Each test
 * starts from TestSupport.freshApp, so no answer carries over between tests.
 */
package com.bridenor.accesspoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import daltara.SightingDistance;
import daltara.SightingDistance.UnitType;
import daltara.SightingDistanceCalculator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import spinner_wheel.WheelView;

/** Jobs 13 and 14: the wheel and classic sighting-distance calculators, and the tables they read. */
@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

	/**
	 * Labels of the main wheel's items as the wheel shows them; ALL is their full order when no
	 * answer hides any.
	 */
	private static final String SPEED = "Maximum Speed", ALONE = "Is IWA or Coss working alone",
			DOWN_TOOLS = "Stop work and down tools", SAFETY = "Time to reach a position of safety",
			DIRECTIONS = "Additional directions the site lookout is looking", LOOKOUTS = "Number of distance lookouts",
			DISTANCE = "Sighting Distance";
	private static final List<String> ALL = Arrays.asList(SPEED, ALONE, DOWN_TOOLS, SAFETY, DIRECTIONS, LOOKOUTS, DISTANCE);

	@Before
	public void setUp() throws Exception {
		TestSupport.freshApp();
	}

	private static MainActivity calculatorTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(0);
		return main;
	}

	private static List<String> items(Activity activity, int wheelId) {
		// A wheel's rows are the TextView children of its first child, a LinearLayout.
		LinearLayout list = (LinearLayout) ((WheelView) activity.findViewById(wheelId)).getChildAt(0);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			texts.add(((TextView) list.getChildAt(i)).getText().toString());
		}
		return texts;
	}

	/** Taps the wheel's item showing the text, as a user does. */
	private static void pick(Activity activity, int wheelId, String text) {
		int index = items(activity, wheelId).indexOf(text);
		// Fails with the text in the message if the wheel does not show it, e.g. an item hidden by
		// an earlier answer.
		assertTrue(text + " not on the wheel", index >= 0);
		((LinearLayout) ((WheelView) activity.findViewById(wheelId)).getChildAt(0)).getChildAt(index).performClick();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void wheelCalculatorGivesTimeAndSightingDistanceSumsClearsAndFlipsBack() {
		MainActivity main = calculatorTab();
		View tab1 = main.findViewById(R.id.tab1);
		assertEquals(View.VISIBLE, tab1.getVisibility());
		// swap_calc hides the classic calculator's tab1 and shows the wheel calculator; the press
		// near the end swaps back.
		main.findViewById(R.id.swap_calc).performClick();
		assertEquals(View.GONE, tab1.getVisibility());
		assertEquals("Sighting Distance Calculator", text(main, R.id.title_text));

		int wheel = R.id.calc_spinner_main, detail = R.id.calc_spinner_detail;
		pick(main, wheel, SPEED);
		// The detail wheel offers the choices for the item just picked on the main wheel.
		pick(main, detail, "60");
		assertEquals("60", text(main, R.id.calc_maximum_speed_textview));
		pick(main, wheel, ALONE);
		pick(main, detail, "Yes");
		// Working alone hides down tools, directions and lookouts; answering No brings all seven
		// back.
		assertEquals(Arrays.asList(SPEED, ALONE, SAFETY, DISTANCE), items(main, wheel));
		pick(main, detail, "No");
		assertEquals(ALL, items(main, wheel));
		pick(main, wheel, DIRECTIONS);
		pick(main, detail, "Yes");
		// a flat 10 s stands in for the lookouts then
		assertEquals(Arrays.asList(SPEED, ALONE, DOWN_TOOLS, SAFETY, DIRECTIONS, DISTANCE), items(main, wheel));
		pick(main, wheel, DOWN_TOOLS);
		pick(main, detail, "10");
		pick(main, wheel, SAFETY);
		pick(main, detail, "15");
		// The time updates as each answer changes, before Sighting Distance is picked.
		assertEquals("35", text(main, R.id.calc_time_textview));
		pick(main, wheel, DISTANCE);
		// 10 + 15 + 10 for both directions = 35 s; 60 mph, 35 s -> metres row 55-60, column 31-35: 950
		assertEquals("35", text(main, R.id.calc_time_textview));
		assertEquals("950", text(main, R.id.calc_sighting_distance_textview));

		main.findViewById(R.id.calc_sum_button).performClick();
		String summary = ShadowToast.getTextOfLatestToast();
		// The summary toast starts with the speed and names each answer with its value. (?s) lets
		// . cross line breaks, and saf\w* accepts any ending of the word.
		assertTrue(summary, summary.startsWith("Maximum Speed =60"));
		assertTrue(summary, summary.contains("down tools (10)") && summary.matches("(?s).*position of saf\\w* \\(15\\).*"));
		assertTrue(summary, summary.contains("both directions yes") && summary.contains("working alone no"));

		pick(main, wheel, ALONE);
		pick(main, detail, "Yes");
		// Clear is pressed while working alone is Yes, and must bring back the items that answer
		// hid.
		main.findViewById(R.id.calc_clear_button).performClick();
		assertEquals("", text(main, R.id.calc_time_textview));
		assertEquals("", text(main, R.id.calc_sighting_distance_textview));
		assertEquals(ALL, items(main, wheel));
		// every answer is back to zero, so the next result counts none of them
		pick(main, wheel, DISTANCE);
		assertEquals("0", text(main, R.id.calc_time_textview));
		// 0 mph and 0 s fall in the tables' first cell, 40 m, as sightingDistanceForUnits with 0
		// and 0 shows below.
		assertEquals("40", text(main, R.id.calc_sighting_distance_textview));

		// Clear with the first item already chosen: the speed wheel takes a choice at once
		pick(main, wheel, SPEED);
		main.findViewById(R.id.calc_clear_button).performClick();
		pick(main, detail, "60");
		assertEquals("60", text(main, R.id.calc_maximum_speed_textview));
		// looking in one direction, each distance lookout adds 5 s: 10 + 15 + 3 * 5 = 40 s; at 60 mph, 1100 m
		pick(main, wheel, DOWN_TOOLS);
		pick(main, detail, "10");
		pick(main, wheel, SAFETY);
		pick(main, detail, "15");
		pick(main, wheel, LOOKOUTS);
		pick(main, detail, "3");
		pick(main, wheel, DISTANCE);
		assertEquals("40", text(main, R.id.calc_time_textview));
		assertEquals("1100", text(main, R.id.calc_sighting_distance_textview));

		main.findViewById(R.id.swap_calc).performClick();
		assertEquals(View.VISIBLE, tab1.getVisibility());
		assertEquals("Calculator", text(main, R.id.title_text));
	}

	@Test
	public void standaloneWheelCalculatorCountsAFlatTenSecondsWhenWorkingAlone() {
		SightingDistanceCalculator calc = Robolectric.buildActivity(SightingDistanceCalculator.class).setup().get();
		int wheel = R.id.calc_spinner_main, detail = R.id.calc_spinner_detail;
		// The main wheel starts on Maximum Speed, so a detail pick with no main pick sets the
		// speed.
		pick(calc, detail, "100");
		pick(calc, wheel, ALONE);
		pick(calc, detail, "Yes");
		assertEquals(Arrays.asList(SPEED, ALONE, SAFETY, DISTANCE), items(calc, wheel));
		pick(calc, wheel, DISTANCE);
		// 100 mph, 10 s -> metres row 96-100, first column: 700
		assertEquals("10", text(calc, R.id.calc_time_textview));
		assertEquals("700", text(calc, R.id.calc_sighting_distance_textview));

		// Clear brings back every item; looking one way, the distance lookouts count 5 s each
		calc.findViewById(R.id.calc_clear_button).performClick();
		assertEquals(ALL, items(calc, wheel));
		pick(calc, wheel, LOOKOUTS);
		pick(calc, detail, "2");
		pick(calc, wheel, SAFETY);
		pick(calc, detail, "25");
		// Clear reset down tools to 0, so the time is 2 × 5 + 25 = 35 s.
		assertEquals("35", text(calc, R.id.calc_time_textview));
	}

	private static void enter(Activity activity, int id, String value) {
		EditText box = (EditText) activity.findViewById(id);
		box.setText(value);
		// Fires the Done action the keyboard sends after typing; each enter is followed by a check
		// of what that action updated.
		box.onEditorAction(EditorInfo.IME_ACTION_DONE);
	}

	@Test
	public void classicCalculatorConvertsYardsAndChainsShowsRequiredDistanceAndClears() {
		MainActivity main = calculatorTab();
		enter(main, R.id.yardsEdit, "44");
		// At 22 yards to the chain, 44 yards is 2.0 chains and 3 chains is 66.0 yards.
		assertEquals("2.0", text(main, R.id.chainsEdit));
		enter(main, R.id.chainsEdit, "3");
		assertEquals("66.0", text(main, R.id.yardsEdit));

		enter(main, R.id.speedEdit, "60");
		enter(main, R.id.timeEdit, "35");
		assertEquals("Required distance:\n950 metres\n1040 yards", text(main, R.id.sightingDistance));

		main.findViewById(R.id.clearButton).performClick();
		for (int id : new int[] {R.id.yardsEdit, R.id.chainsEdit, R.id.speedEdit, R.id.timeEdit}) {
			assertEquals("", text(main, id));
		}
		// Clear leaves the label and two empty lines where the metres and yards were.
		assertEquals("Required distance:\n\n", text(main, R.id.sightingDistance));
	}

	@Test
	public void classicCalculatorShowsMilesAndWarnsOnceWhileTheWarningIsOpen() {
		MainActivity main = calculatorTab();
		enter(main, R.id.speedEdit, "80");
		enter(main, R.id.timeEdit, "45");
		assertEquals("Required distance:\n1650 metres\n1 mile", text(main, R.id.sightingDistance));
		enter(main, R.id.speedEdit, "125");
		// 2600 m matches 2760 yards in the yards table, shown as 1 mile (1760 yards) and 1000
		// yards.
		assertEquals("Required distance:\n2600 metres\n1 mile, 1000 yards", text(main, R.id.sightingDistance));

		enter(main, R.id.speedEdit, "126");
		// 126 mph is past the tables' 125 mph limit, so a warning dialog opens and the previous
		// result stays.
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(warning.isShowing());
		assertEquals(main.getString(R.string.toast_speed_warning), shadowOf(warning).getMessage().toString());
		enter(main, R.id.timeEdit, "46");
		// While that warning is open, another out-of-range entry does not open a second one.
		assertSame(warning, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Required distance:\n2600 metres\n1 mile, 1000 yards", text(main, R.id.sightingDistance));

		warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		enter(main, R.id.speedEdit, "60");
		// Time is still 46 s, past the 45 s limit, so once the warning is dismissed, entering 60
		// opens a new warning.
		assertNotSame(warning, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void sightingDistanceRoundsUpToBandsClampsLowValuesAndRejectsValuesBeyondTheTables() {
		SightingDistance sd = new SightingDistance();
		// first row (up to 5 mph), first column (up to 15 s)
		assertEquals(40, sd.sightingDistanceForUnits(UnitType.UNIT_METRES, 15, 5));
		assertEquals(40, sd.sightingDistanceForUnits(UnitType.UNIT_METRES, 0, 0));
		// Negative time and speed are clamped to the first cell as well.
		assertEquals(40, sd.sightingDistanceForUnits(UnitType.UNIT_METRES, -5, -10));
		// 6 mph and 16 s round up to the 10 mph row and 20 s column
		assertEquals(100, sd.sightingDistanceForUnits(UnitType.UNIT_METRES, 16, 6));
		// metres and yards come from their own tables
		assertEquals(120, sd.sightingDistanceForUnits(UnitType.UNIT_METRES, 21, 10));
		assertEquals(140, sd.sightingDistanceForUnits(UnitType.UNIT_YARDS, 21, 10));
		// the limits are inclusive
		assertEquals(2600, sd.sightingDistanceForUnits(UnitType.UNIT_METRES, 45, 125));
		assertEquals(2760, sd.sightingDistanceForUnits(UnitType.UNIT_YARDS, 45, 125));
		// One step past either limit gives -1 rather than the last row or column.
		assertEquals(-1, sd.sightingDistanceForUnits(UnitType.UNIT_METRES, 46, 125));
		assertEquals(-1, sd.sightingDistanceForUnits(UnitType.UNIT_YARDS, 45, 126));
	}
}
