/* Stand-in for the spinnerwheel library (not the maker's code): told when the current item changes. */
package antistatic.spinnerwheel;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
