/*
 * Shows each weights row's value, its weight, as text; every element must be a DocumentNode.
 */
package t3.eldanex.gui.geoindex;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import utils.document.DocumentNode;

/**
 * The weight of a weights row.
 */
class FieldWeightLabelProvider extends ColumnLabelProvider {
	final TextIndexOptionsPanel owner;

	FieldWeightLabelProvider(TextIndexOptionsPanel owner) {
		this.owner = owner;
	}

	@Override
	public String getText(Object element) {
		return String.valueOf(((DocumentNode) element).getValue());
	}
}
