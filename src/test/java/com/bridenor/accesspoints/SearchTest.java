package com.bridenor.accesspoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.bridenor.accesspoints.data.ELR;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 7 and 8: ELR search by text and find near me. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	private static String found(MainActivity main) throws Exception {
		assertEquals(ELRSearchActivity.class.getName(), TestSupport.nextStarted(main));
		ArrayList<String> codes = new ArrayList<String>();
		for (ELR elr : GlobalData.getInstance().getElrSearchData()) {
			codes.add(elr.getCode());
		}
		return codes.toString();
	}

	private static String search(MainActivity main, String term) throws Exception {
		EditText searchBox = (EditText) main.findViewById(R.id.searchBox);
		searchBox.setText(term);
		searchBox.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		return found(main);
	}

	@Test
	public void searchBoxFindsElrsByCodePrefixThenByNameWordPrefixOnce() throws Exception {
		MainActivity main = TestSupport.mainWithRegions("LNW", "SCO");
		assertEquals("[CMP1]", search(main, "stock"));
		assertEquals("[CMP1]", search(main, "CM"));
		// code matches first, then name-word matches (CREWE, COAST, CENTRAL) not already found
		assertEquals("[CMP1, CSW1, ECM8, GCP1]", search(main, "C"));
		assertEquals("[CMP1, CSW1]", search(main, "CREWE"));
		assertEquals("[]", search(main, "KIDSGROVE"));
	}

	@Test
	public void findNearMeListsElrsWithAccessPointsInRangeNearestFirst() throws Exception {
		MainActivity main = TestSupport.mainWithRegions("LNW");
		TestSupport.locateDeviceAt(388795, 390845);
		main.findViewById(R.id.searchButton).performClick();

		assertEquals("[CMP1]", found(main));
		assertTrue(GlobalData.getInstance().getElrSearchData().get(0).getMinDistance() < 1);
	}

	@Test
	public void findNearMeKeepsToTheRangeCircleAndNeedsALocation() throws Exception {
		MainActivity main = TestSupport.mainWithRegions("LNW");
		EditText range = (EditText) main.findViewById(R.id.rangeInput);

		main.localFind(null);
		assertEquals("Cannot obtain current location", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		// 199 m from access points 1002 and 1005, which a range of 0.1 miles (161 m) leaves out
		TestSupport.locateDeviceAt(388795, 390845);
		range.setText("0.1");
		main.localFind(null);
		assertEquals("[CMP1]", found(main));
		assertEquals(0.0, GlobalData.getInstance().getElrSearchData().get(0).getMinDistance(), 1);

		// same northing, 1 km east: inside the northing band but outside the circle
		TestSupport.locateDeviceAt(389795, 390845);
		range.setText("");
		main.localFind(null);
		assertEquals("[]", found(main));
	}
}
