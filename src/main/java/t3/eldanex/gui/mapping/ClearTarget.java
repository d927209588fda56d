package t3.eldanex.gui.mapping;

/** A view whose selection can be cleared. */
interface ClearTarget {
	void clearSelection();
}
