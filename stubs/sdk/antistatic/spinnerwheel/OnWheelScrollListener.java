/* Stand-in for the spinnerwheel library (not the maker's code): told when a scroll starts and ends. */
package antistatic.spinnerwheel;

public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
