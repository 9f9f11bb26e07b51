/*
 * Walks the app screen by screen without typing anything. It opens the launcher activity, waits
 * for that screen to start another and prints the screen's visible text. It then repeats with the
 * started intent until a screen starts nothing.
 */
package com.bridenor.accesspoints;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: does the host's part in Robolectric. It launches the launcher activity named in the
 * manifest, then each activity that the app itself starts, in turn, printing every screen reached.
 * Run with: mvn -q test -Dtest=AppStart (it is not part of the normal test run).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		TestSupport.freshApp();
		Intent next = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		while (next != null) {
			// asSubclass throws ClassCastException if the started component is not an Activity.
			Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			final Activity activity = Robolectric.buildActivity(screen, next).setup().get();
			// A one-element array lets the waitFor lambda store the intent it finds.
			final Intent[] started = new Intent[1];
			try {
				// background work, such as the session check, may start the next screen
				TestSupport.waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
			} catch (AssertionError nothingStarted) {
				// this screen waits for the user
			}
			StringBuilder texts = new StringBuilder();
			collectTexts(activity.getWindow().getDecorView(), texts);
			System.out.println("== Screen: " + screen.getSimpleName() + texts);
			// null when waitFor gave up, which ends the loop.
			next = started[0];
		}
	}

	private static void collectTexts(View view, StringBuilder texts) {
		// A hidden view is skipped together with all its children.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			// An empty EditText prints its hint in brackets instead. TextView is tested before
			// ViewGroup, and other leaf views print nothing.
			CharSequence text = textView.getText().length() == 0 && view instanceof EditText ? "[" + textView.getHint() + "]" : textView.getText();
			if (text != null && text.length() > 0) {
				texts.append("\n   ").append(text);
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
