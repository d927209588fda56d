package t3.eldanex.gui.mapping;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/** A label provider of the mapping panel's tree. */
abstract class TreeLabelProviderBase extends ColumnLabelProvider {
	/**
	 * The panel whose tree these labels are drawn for.
	 */
	final MappingPanel owner;

	TreeLabelProviderBase(MappingPanel owner) {
		this.owner = owner;
	}
}
