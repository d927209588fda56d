package t3.eldanex.gui.mapping;

/** Whether the user changed a value since it was shown. */
class EditState {
	/**
	 * Starts false; read and set directly within the package.
	 */
	boolean edited;
}
