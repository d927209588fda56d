package t3.eldanex.gui.mapping;

/** Something that is brought up to date from a timer. */
interface RefreshTarget {
	/**
	 * Runs each time the timer fires, so it should stay cheap.
	 */
	void refresh();
}
