/*
 * Check-state provider that checks a row exactly when its MappingItem is included and never shows
 * the grayed state; every element must be a MappingItem or the cast throws.
 */
package t3.eldanex.gui.mapping;

import org.eclipse.jface.viewers.ICheckStateProvider;

import t3.utils.sqlexport.MappingItem;

class MappingCheckStateProvider implements ICheckStateProvider {
	final MappingPanel panel;
	final MappingModel model;

	MappingCheckStateProvider(MappingPanel panel, MappingModel model) {
		this.panel = panel;
		this.model = model;
	}

	@Override
	public boolean isChecked(Object element) {
		return ((MappingItem) element).isIncluded();
	}

	@Override
	public boolean isGrayed(Object element) {
		return false;
	}

}
