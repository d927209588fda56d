package t3.eldanex.gui.mapping;

import org.eclipse.jface.viewers.TableViewer;

/** The table of SQL columns: its viewer, where the SQL format comes from, and what else shows the columns. */
class ValueTableContext {
	final TableViewer viewer;
	final MappingModel formatProvider;
	/**
	 * In the mapping view this is refreshView, which also updates the status line.
	 */
	final Runnable onRefresh;

	ValueTableContext(TableViewer viewer, MappingModel formatProvider, Runnable onRefresh) {
		this.viewer = viewer;
		this.formatProvider = formatProvider;
		this.onRefresh = onRefresh;
	}

	void refreshAll() {
		onRefresh.run();
	}
}
