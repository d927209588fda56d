package t3.eldanex.gui.mapping;

/** The view's content is shown again. */
interface RefreshableViewer {
	/**
	 * MappingView satisfies this and RefreshTarget with one method.
	 */
	void refresh();
}
