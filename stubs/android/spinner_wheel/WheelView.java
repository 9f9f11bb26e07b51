// Stand-in for the wheel widget library (stubs/): shows the adapter's items as a plain scrolling
// list with the current item in bold on a highlight, scrolled into view; tapping an item makes it
// current. No wheel is drawn and there is no fling or snapping.
package spinner_wheel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import spinner_wheel.adapters.ArrayWheelAdapter;

public class WheelView extends ScrollView {
	private static final int TEXT_COLOUR = 0xFF202020;
	private static final int HIGHLIGHT = 0xFFFFE08A;

	private final LinearLayout items;
	private final ArrayList<OnWheelChangedListener> changingListeners =
			new ArrayList<OnWheelChangedListener>();
	private int currentItem;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		items = new LinearLayout(context);
		items.setOrientation(LinearLayout.VERTICAL);
		addView(items);
	}

	/**
	 * Replaces the items. The current index is kept, clamped into the new range, and no listener
	 * is called.
	 */
	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		items.removeAllViews();
		int count = adapter.getItemsCount();
		for (int i = 0; i < count; i++) {
			final int index = i;
			TextView item = new TextView(getContext());
			item.setText(adapter.getItemText(i));
			item.setTextColor(TEXT_COLOUR);
			item.setPadding(16, 12, 16, 12);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentItem(index);
				}
			});
			items.addView(item);
		}
		currentItem = Math.max(0, Math.min(currentItem, count - 1));
		markCurrentItem();
	}

	/**
	 * Makes the item at index current and tells the changing listeners. An index out of range or
	 * equal to the current one does nothing.
	 */
	public void setCurrentItem(int index) {
		if (index < 0 || index >= items.getChildCount() || index == currentItem) {
			return;
		}
		int oldValue = currentItem;
		currentItem = index;
		markCurrentItem();
		// A copy, as a listener may add listeners.
		for (OnWheelChangedListener listener :
				new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, oldValue, index);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private void markCurrentItem() {
		for (int i = 0; i < items.getChildCount(); i++) {
			TextView item = (TextView) items.getChildAt(i);
			boolean current = i == currentItem;
			item.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
			item.setBackgroundColor(current ? HIGHLIGHT : Color.TRANSPARENT);
		}
		showCurrentItem();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		showCurrentItem();
	}

	/** Scrolls the current item to the middle, or as near as the list allows. */
	private void showCurrentItem() {
		View item = items.getChildAt(currentItem);
		if (item != null) {
			scrollTo(0, item.getTop() - (getHeight() - item.getHeight()) / 2);
		}
	}
}
