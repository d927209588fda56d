/*
 * Accepts a drop only while the index may be changed and the pointer is over a row. It turns the
 * dragged text back into the source position and finds the target row's position by matching each
 * item's data object by identity. The panel then moves the field there in shift mode.
 */
package t3.eldanex.gui.geoindex;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.widgets.TableItem;

/**
 * Drops a dragged weight row onto another row: the field moves to that place and the ones between
 * shift by one.
 */
class FieldDropListener extends ViewerDropAdapter {
	final TextIndexOptionsPanel owner;
	final Content content;

	FieldDropListener(TextIndexOptionsPanel owner, Viewer viewer, Content content) {
		super(viewer);
		this.owner = owner;
		this.content = content;
	}

	@Override
	public boolean validateDrop(Object target, int operation, TransferData transferType) {
		return !content.isReadOnly() && target != null;
	}

	@Override
	public boolean performDrop(Object data) {
		int from;
		try {
			// Data that is not a number refuses the drop instead of moving anything.
			from = Integer.parseInt(String.valueOf(data));
		} catch (NumberFormatException e) {
			return false;
		}
		Object target = getCurrentTarget();
		for (TableItem item : owner.fieldTable.getItems()) {
			if (item.getData() == target) {
				owner.moveField(from, owner.fieldTable.indexOf(item), TextIndexOptionsPanel.MODE_SHIFT);
				return true;
			}
		}
		return false;
	}
}
