/*
 * Builds one 300 ms flip-in animation per instance and exposes it through a public field for
 * callers to start on a view.
 */
package daltara;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

/**
 * Animations for flipping one view in place of another.
 */
public class AndroidViewFlipper {

	private static final long FLIP_DURATION = 300;

	/**
	 * Flips a view in: it opens from its vertical centre line while fading in.
	 */
	public Animation animSetFlipInForeward;

	public AndroidViewFlipper() {
		AnimationSet flipIn = new AnimationSet(true);
		// X scales from 0 to 1 while Y stays at 1, both pivoting on the view's own centre, so the
		// view widens out from its middle.
		flipIn.addAnimation(new ScaleAnimation(0.0f, 1.0f, 1.0f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
		flipIn.addAnimation(new AlphaAnimation(0.0f, 1.0f));
		flipIn.setDuration(FLIP_DURATION);
		flipIn.setInterpolator(new AccelerateDecelerateInterpolator());
		animSetFlipInForeward = flipIn;
	}
}
