/*
 * Starts a drag of the weights table's selected row and hands over the row's position as text,
 * which FieldDropListener parses back into an int.
 */
package t3.eldanex.gui.geoindex;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.widgets.TableItem;

/**
 * Drags a row of the weights table; the data is the row's index.
 */
class FieldDragListener extends DragSourceAdapter {
	final TextIndexOptionsPanel owner;
	private int dragged = -1;

	FieldDragListener(TextIndexOptionsPanel owner) {
		this.owner = owner;
	}

	@Override
	public void dragStart(DragSourceEvent event) {
		TableItem item = owner.getSelectedItem();
		dragged = item == null ? -1 : owner.fieldTable.indexOf(item);
		// With no row selected, dragged stays -1 and the drag is cancelled.
		event.doit = dragged >= 0;
	}

	@Override
	public void dragSetData(DragSourceEvent event) {
		event.data = String.valueOf(dragged);
	}
}
