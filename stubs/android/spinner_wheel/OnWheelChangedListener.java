// Stand-in for the wheel widget library (stubs/): told when a WheelView's current item changes.
package spinner_wheel;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
