package t3.eldanex.gui.index.editing;

import java.util.function.Consumer;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;

import utils.document.DocumentNode;

/**
 * Edits the weight of a text index field (a field node whose value is the weight). Only whole
 * numbers from 1 to 99999 are taken; after a change the listener is told.
 */
public class WeightEditingSupport extends EditingSupport {

	private final ColumnViewer viewer;
	private final Consumer<Void> changed;

	public WeightEditingSupport(ColumnViewer viewer, Consumer<Void> changed) {
		super(viewer);
		this.viewer = viewer;
		this.changed = changed;
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		// A new editor for each edit. The viewer's control must be a Composite, as a table or tree
		// is.
		return new TextCellEditor((org.eclipse.swt.widgets.Composite) viewer.getControl());
	}

	@Override
	protected boolean canEdit(Object element) {
		return element instanceof DocumentNode;
	}

	@Override
	protected Object getValue(Object element) {
		// The editor edits text, so the number is given as a string.
		return String.valueOf(((DocumentNode) element).getValue());
	}

	@Override
	protected void setValue(Object element, Object value) {
		int weight;
		try {
			// Spaces around the number are allowed: " 12 " gives 12.
			weight = Integer.parseInt(String.valueOf(value).trim());
		} catch (NumberFormatException e) {
			// Text that is not a whole number leaves the weight as it was, and the listener is not
			// told.
			return;
		}
		// Only 1 to 99999 is kept. 0, negatives and 100000 or more are dropped without a message.
		if (weight <= 0 || weight >= 100000) {
			return;
		}
		((DocumentNode) element).setValue(weight);
		// The row is refreshed before the listener hears of the change.
		viewer.update(element, null);
		changed.accept(null);
	}
}
