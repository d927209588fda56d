/*
 * Shows each weights row's field name; every element the table holds must be a DocumentNode for
 * the cast to work.
 */
package t3.eldanex.gui.geoindex;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import utils.document.DocumentNode;

/**
 * The field name of a weights row.
 */
class FieldNameLabelProvider extends ColumnLabelProvider {
	final TextIndexOptionsPanel owner;

	FieldNameLabelProvider(TextIndexOptionsPanel owner) {
		this.owner = owner;
	}

	@Override
	public String getText(Object element) {
		// The cast fails on any element that is not a DocumentNode.
		return ((DocumentNode) element).getName();
	}
}
