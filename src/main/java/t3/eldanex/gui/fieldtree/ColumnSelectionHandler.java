package t3.eldanex.gui.fieldtree;

import org.eclipse.jface.viewers.ColumnViewer;

import t3.utils.widgets.MongoAppController;

/**
 * Calls {@link SchemaPanel#handleSelection()} when a value in the column viewer is chosen.
 */
class ColumnSelectionHandler extends MongoAppController {
    final SchemaPanel owner;
    ColumnSelectionHandler(SchemaPanel owner, ColumnViewer viewer) {
        // The viewer is handed to the superclass, which calls onChosen when a value is chosen.
        super(viewer);
        this.owner = owner;
    }
	@Override
	protected void onChosen(Object selectedValue) {
		// The chosen value is ignored. The panel reads its own selection.
		this.owner.handleSelection();
	}
}
