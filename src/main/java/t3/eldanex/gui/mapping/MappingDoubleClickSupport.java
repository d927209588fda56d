/*
 * Double-click support for a mapping viewer that ignores which element was clicked and asks the
 * panel's controller to edit the current selection.
 */
package t3.eldanex.gui.mapping;

import org.eclipse.jface.viewers.ColumnViewer;

import t3.utils.widgets.ViewerDoubleClickSupport;

class MappingDoubleClickSupport extends ViewerDoubleClickSupport {
	final MappingPanel panel;
	final MappingModel model;

	MappingDoubleClickSupport(MappingPanel panel, ColumnViewer viewer, MappingModel model) {
		super(viewer);
		this.panel = panel;
		this.model = model;
	}

	@Override
	protected void onDoubleClick(Object element) {
		panel.controller.editSelected();
	}
}
