package unnamed;

/**
 * Told when the tab bar changes size.
 */
public interface TabSizeChangedListener {
	void onSizeChanged(int w, int h, int oldw, int oldh);
}
