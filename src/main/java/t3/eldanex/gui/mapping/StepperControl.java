package t3.eldanex.gui.mapping;

/** Moves through a list of items one at a time. */
abstract class StepperControl {
	/**
	 * The current position; moveTo is given the position to go to.
	 */
	int index;

	abstract void moveTo(int index);
}
