package t3.eldanex.gui.geoindex;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

/**
 * The "Remove weight" button is on while one weight row is selected.
 */
class FieldTableSelectionListener extends SelectionAdapter {
	final TextIndexOptionsPanel owner;
	final ToolItem removeButton;

	FieldTableSelectionListener(TextIndexOptionsPanel owner, ToolItem removeButton) {
		this.owner = owner;
		this.removeButton = removeButton;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Also turns the button off again when the selection is cleared.
		removeButton.setEnabled(owner.getSelectedItem() != null);
	}
}
