package t3.eldanex.gui.mapping;

/** The view's commands. */
interface MappingActions {
	void refreshView();

	void reloadMappings();
}
